/*
 * Draws and animates a winged, multi-part creature in a libGDX scene2d scene, built from atlas
 * images placed in a body group with a separate shadow group. The creature moves by sampling a
 * Catmull-Rom spline into 300 fixed points and stepping an index through them in proportion to
 * frame time. `update` is the single per-frame entry point. It moves the groups along the path,
 * then runs a handler chosen by `action` (the requested behaviour) and `state` (the current
 * phase), with `stage` and `idleStep` as sub-steps. `busy` clears once `state` equals `action`,
 * and `startMove` is ignored until then. Eye frames play forward or in reverse under flag pairs,
 * and wing frames loop back and forth.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.Arrays;
import java.util.Random;

import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class CreatureView {

    /**
     * Grid position the creature occupies. `updateTakeOff` copies the target into it once a flight
     * passes sample 220, and `currentY` indexes `map.rowYs` and `map.columnGroups`.
     */
    public int currentX;
    public int currentY;
    /**
     * Destination cell set by `startMove`, used for tile lookups and anchors, and compared with
     * `currentX` to choose which way the body faces.
     */
    private int targetX;
    private int targetY;
    /**
     * Sub-step within the active handler. `startMove` and every state change reset it to 0.
     */
    private int stage;
    /**
     * Curve for entry and portal flights, rebuilt on each call to those builders.
     */
    private CatmullRomSpline<Vector2> spline;
    /**
     * Index into `pathPoints`, normally 0 to 299 while moving. Handlers react at 50, 150, 220, 240
     * and past 299.
     */
    private int progress;
    /**
     * Sum of horizontal and vertical gaps between control points, plus a fixed 256 in the target
     * and hop builders.
     */
    private int pathLength;
    /**
     * Seconds to cover the path: 0.75 s per 256 units of `pathLength`, so a length of 1024 gives 3
     * s.
     */
    private float pathDuration;
    private float rightEyeTimer;
    private float leftEyeTimer;
    /**
     * Random pause of 3.0 to 5.5 s between idle winks or state-4 blinks.
     */
    private float waitTime;
    /**
     * Chooses which eye winks during idle, redrawn from the instance's own seeded `random`.
     */
    private boolean useLeft;
    /**
     * Offsets supplied by `setHopPoints`. `buildEntryPath` reads indices 0 to 7, so at least eight
     * are needed.
     */
    private Vector2[] hopPoints;
    private float soundTimer;
    private float soundInterval;
    /**
     * Height the body must rise above before `updateTakeOff` lifts both groups into the parent
     * group. Each path builder sets it to 256 − 38 above the anchor's vertical value.
     */
    private int landY;
    private Image[] leftEyes;
    private Image[] rightEyes;
    private Image[] leftWings;
    private Image[] rightWings;
    /**
     * Current wing image and the direction (+1 or −1) the loop is stepping.
     */
    private int wingFrame;
    private int wingStep;
    private float wingInterval;
    private float wingTimer;
    /**
     * Current phase. The shown code uses 0, 2, 4 and 5, and sets it to 6 or 7 when those flights
     * finish.
     */
    public int state;
    /**
     * Preallocated samples reused by every path builder. Only x and y are written.
     */
    private Vector3[] pathPoints;
    private Vector3[] scratchPoints;
    /**
     * When true, `update` places both groups at `pathPoints[progress]` each frame.
     */
    private boolean animating;
    /**
     * Set when a move begins and cleared in `update` once `state` equals `action`.
     */
    public boolean busy;
    /**
     * Reverse flags step an eye's frame down to −1, which hides it. Blinking flags step it up to
     * 3, then stop.
     */
    private boolean rightEyeReverse;
    private boolean leftEyeReverse;
    private boolean rightEyeBlinking;
    private boolean leftEyeBlinking;
    private int leftEyeFrame;
    private int rightEyeFrame;
    private float leftEyeInterval;
    private float rightEyeInterval;
    private float idleTimer;
    private int idleStep;
    /**
     * Uniform spline parameters i / 300, so the last sample is at t ≈ 0.9967, just short of the
     * curve's end.
     */
    private float[] pathT;
    /**
     * Six shared vectors that `hopPath` holds directly, so rewriting them in place reshapes
     * `hopPath` without building a new spline.
     */
    private Vector2[] controlPoints;
    /**
     * While true, the accessory swing in state 2 is not queued.
     */
    private boolean shadowPaused;
    /**
     * When true, `progress` walks backwards and is clamped at 0.
     */
    private boolean reversed;
    /**
     * Makes the settle fade-out get queued only once.
     */
    private boolean fadingOut;
    /**
     * Makes the portal fade and sound start only once.
     */
    private boolean portalStarted;
    private GameScreen world;
    private TileBoard map;
    /**
     * Kept apart from `bodyGroup` so `updateZOrder` can put the shadow directly behind the body in
     * the same parent.
     */
    private Group shadowGroup;
    private Group parentGroup;
    public Group bodyGroup;
    /**
     * Picks the per-variant atlas regions, the layout offsets in `layoutParts` for 7, 8 and 9, the
     * tail wag and the chatter sound set.
     */
    public int variant;
    /**
     * Seeded with 1, so each instance draws the same eye-choice sequence. Other randomness comes
     * from `world.seededRandom`.
     */
    private Random random;
    /**
     * Scratch vector that spline sampling writes into.
     */
    private Vector2 tempPoint;
    private CatmullRomSpline<Vector2> hopPath;
    private Image bodyImage;
    private Group headGroup;
    private Image head;
    private Image leftEar;
    private Image backLeft;
    private Image tail;
    private Image frontLeft;
    private Image frontRight;
    private Image backRight;
    private Image rightEar;
    private Image shadowImage;
    /**
     * Requested behaviour. `update` dispatches on 0, 4, 5, 6 and 7, and values 1 to 3 do nothing.
     */
    public int action;
    public Image accessory;

    /**
     * Builds every part from atlas regions in child order: body, head group (right ear, head, left
     * ear, eye frames), tail, four legs, then wing frames. It then centres the body on the group
     * origin, sizes the shadow, and runs `layoutParts` and `updateZOrder`. It starts in state 0
     * with action 0, which is the idle behaviour.
     */
    public CreatureView(GameScreen world, Group parentGroup, int variant, TileBoard map) {
        this.wingFrame = 0;
        this.wingStep = 1;
        this.wingInterval = 0.125F;
        this.wingTimer = 0.0F;
        this.state = 0;
        this.pathPoints = new Vector3[300];
        this.scratchPoints = new Vector3[300];
        this.animating = false;
        this.busy = false;
        this.rightEyeReverse = false;
        this.leftEyeReverse = false;
        this.rightEyeBlinking = false;
        this.leftEyeBlinking = false;
        this.leftEyeFrame = 0;
        this.rightEyeFrame = 0;
        this.leftEyeInterval = 0.125F;
        this.rightEyeInterval = 0.125F;
        this.idleTimer = 0.0F;
        this.idleStep = 0;
        this.pathT = new float[300];
        this.controlPoints = new Vector2[6];
        this.shadowPaused = false;
        this.reversed = false;
        this.fadingOut = false;
        this.portalStarted = false;
        this.leftEyes = new Image[4];
        this.rightEyes = new Image[4];
        this.leftWings = new Image[8];
        this.rightWings = new Image[8];
        this.world = world;
        this.map = map;
        this.parentGroup = parentGroup;
        this.shadowGroup = new Group();
        this.bodyGroup = new Group();
        this.variant = variant;
        // The fixed seed makes the `useLeft` choices repeat identically from run to run.
        this.random = new Random(1L);

        int index;
        // Samples are allocated once here and overwritten by each path builder, so moving
        // allocates no new points.
        for(index = 0; index < 300; ++index) {
            this.pathPoints[index] = new Vector3();
            this.scratchPoints[index] = new Vector3();
        }

        for(index = 0; index < 6; ++index) {
            this.controlPoints[index] = new Vector2();
        }

        this.tempPoint = new Vector2(0.0F, 0.0F);
        // The spline keeps this control-point array. `buildTargetPath` and `buildHopPath` edit the
        // points, then sample `hopPath` directly.
        this.hopPath = new CatmullRomSpline<>(this.controlPoints, false);

        for(index = 0; index < 300; ++index) {
            this.pathT[index] = (float)index / 300.0F;
        }

        this.bodyImage = new Image(this.world.saveManager.atlas.findRegion("body-" + this.variant));
        this.bodyGroup.addActor(this.bodyImage);
        // Ears and eyes live in the head group so that tilting or moving the head carries them
        // along.
        this.headGroup = new Group();
        this.bodyGroup.addActor(this.headGroup);
        this.rightEar = new Image(this.world.saveManager.atlas.findRegion("rightear-" + this.variant));
        this.headGroup.addActor(this.rightEar);
        this.head = new Image(this.world.saveManager.atlas.findRegion("head-" + this.variant));
        // Scene2d draws children in insertion order, so the right ear sits behind the head and the
        // left ear in front of it.
        this.headGroup.addActor(this.head);
        this.leftEar = new Image(this.world.saveManager.atlas.findRegion("leftear-" + this.variant));
        this.headGroup.addActor(this.leftEar);

        // Four frames per eye. The blink code shows only the frame matching the current index.
        for(index = 0; index < 4; ++index) {
            this.rightEyes[index] = new Image(this.world.saveManager.atlas.findRegion("righteye-" + this.variant + "-" + index));
            this.headGroup.addActor(this.rightEyes[index]);
            this.leftEyes[index] = new Image(this.world.saveManager.atlas.findRegion("lefteye-" + this.variant + "-" + index));
            this.headGroup.addActor(this.leftEyes[index]);
        }

        this.tail = new Image(this.world.saveManager.atlas.findRegion("tail-" + this.variant));
        this.bodyGroup.addActor(this.tail);
        this.frontLeft = new Image(this.world.saveManager.atlas.findRegion("frontleft-" + this.variant));
        this.bodyGroup.addActor(this.frontLeft);
        this.frontRight = new Image(this.world.saveManager.atlas.findRegion("frontright-" + this.variant));
        this.bodyGroup.addActor(this.frontRight);
        this.backLeft = new Image(this.world.saveManager.atlas.findRegion("backleft-" + this.variant));
        this.bodyGroup.addActor(this.backLeft);
        this.backRight = new Image(this.world.saveManager.atlas.findRegion("backright-" + this.variant));
        this.bodyGroup.addActor(this.backRight);

        // Wing regions carry no variant in their names, so every variant shares them. All are
        // hidden here, and frame 0 is shown after layout.
        for(index = 0; index < 8; ++index) {
            this.leftWings[index] = new Image(this.world.saveManager.atlas.findRegion("leftwing-" + index));
            this.bodyGroup.addActor(this.leftWings[index]);
            this.rightWings[index] = new Image(this.world.saveManager.atlas.findRegion("rightwing-" + index));
            this.bodyGroup.addActor(this.rightWings[index]);
            this.leftWings[index].setVisible(false);
            this.rightWings[index].setVisible(false);
        }

        // Centring the body image on (0,0) puts the group's position at the body's centre, so path
        // points locate the body's middle.
        this.bodyImage.setX(-this.bodyImage.getWidth() / 2.0F);
        this.bodyImage.setY(-this.bodyImage.getHeight() / 2.0F);
        this.bodyGroup.setOrigin(this.bodyImage.getX() + this.bodyImage.getWidth() / 2.0F, this.bodyImage.getY() + this.bodyImage.getHeight() / 2.0F);
        this.shadowImage = new Image(this.world.saveManager.atlas.findRegion("resourceshadow"));
        this.shadowImage.setOrigin(this.shadowImage.getWidth() / 2.0F, this.shadowImage.getHeight() / 2.0F);
        this.shadowGroup.addActor(this.shadowImage);
        this.shadowImage.setVisible(true);
        // The height is set before the width because it scales by the old width. For a 100×40
        // shadow and a 150-wide body, the height becomes 40·150·2/100 = 120 and the width 300.
        this.shadowImage.setHeight(this.shadowImage.getHeight() * this.bodyImage.getWidth() * 2.0F / this.shadowImage.getWidth());
        this.shadowImage.setWidth(this.bodyImage.getWidth() * 2.0F);
        // With the body at x = −75 and width 150, this gives −75 + 75 − 150 = −150, so the
        // 300-wide shadow spans −150 to 150, centred under the body.
        this.shadowImage.setX(this.bodyImage.getX() + this.bodyImage.getWidth() / 2.0F - (this.shadowImage.getWidth() - this.bodyImage.getWidth()));
        this.shadowImage.setY(this.bodyImage.getY() + this.bodyImage.getHeight() - this.shadowImage.getHeight());
        // Layout must come before showing wing frame 0 and before ordering, because `layoutParts`
        // hides the eye frames and the z-order settles part stacking.
        this.layoutParts();
        this.leftWings[0].setVisible(true);
        this.rightWings[0].setVisible(true);
        this.updateZOrder();
        this.state = 0;
        this.action = 0;
    }

    /**
     * Detaches one part. Null entries are skipped, so `dispose` can run over partly built arrays.
     */
    private void removeImage(Image image) {
        if (image != null) {
            image.clearActions();
            image.setVisible(false);
            image.remove();
        }
    }

    /**
     * Plays both eyes forward from their current frame, for example −1 → 0 → 1 → 2 → 3, with one
     * step per `interval`. Reverse flags are cleared so the two directions never fight over the
     * same frame.
     */
    private void startBlink(float interval) {
        this.rightEyeInterval = interval;
        this.leftEyeInterval = interval;
        this.rightEyeBlinking = true;
        this.leftEyeBlinking = true;
        this.leftEyeReverse = false;
        this.rightEyeReverse = false;
    }

    /**
     * Advances one frame each time the timer exceeds the interval. At 0.125 s a full 0-to-3
     * opening takes just over 0.5 s. Reaching 4 clamps back to 3 and ends the blink.
     */
    private void updateLeftEyes(float delta) {
        this.leftEyeTimer += delta;
        if (this.leftEyeTimer > this.leftEyeInterval) {
            ++this.leftEyeFrame;
            if (this.leftEyeFrame >= 4) {
                this.leftEyeBlinking = false;
                this.leftEyeFrame = 3;
            }

            this.leftEyeTimer = 0.0F;
        }

        // Only the frame equal to the index is shown. At −1 no frame matches and the eye
        // disappears.
        for(int index = 0; index < 4; ++index) {
            if (index == this.leftEyeFrame) {
                this.leftEyes[index].setVisible(true);
            } else {
                this.leftEyes[index].setVisible(false);
            }
        }

        // While idling on the ground, frame 1 stays visible on top of whichever frame is current.
        if (this.state == 0 && this.action == 0) {
            this.leftEyes[1].setVisible(true);
        }

    }

    /**
     * Same forward stepping as `updateLeftEyes`, on the right-eye images and fields.
     */
    private void updateRightEyes(float delta) {
        this.rightEyeTimer += delta;
        if (this.rightEyeTimer > this.rightEyeInterval) {
            ++this.rightEyeFrame;
            if (this.rightEyeFrame >= 4) {
                this.rightEyeBlinking = false;
                this.rightEyeFrame = 3;
            }

            this.rightEyeTimer = 0.0F;
        }

        for(int index = 0; index < 4; ++index) {
            if (index == this.rightEyeFrame) {
                this.rightEyes[index].setVisible(true);
            } else {
                this.rightEyes[index].setVisible(false);
            }
        }

        if (this.state == 0 && this.action == 0) {
            this.rightEyes[1].setVisible(true);
        }

    }

    /**
     * Used when action 4 has been reached. It tilts the body 45° against its facing: scaleX −1
     * gives +45°, and 1 gives −45°. It also raises and tilts the head, then waits in stage 1 until
     * the body's actions finish.
     */
    private void updateTurning(float delta) {
        if (this.stage == 0) {
            float scaleX = this.bodyGroup.getScaleX();
            this.bodyGroup.addAction(Actions.rotateTo(-1.0F * scaleX * 45.0F, 0.5F));
            // Clearing first stops the head sway from `updateAnimations` from adding extra
            // rotation to this tilt.
            this.headGroup.clearActions();
            this.headGroup.addAction(Actions.parallel(Actions.rotateTo(45.0F, 0.5F), Actions.moveBy(0.0F, 20.0F, 0.5F)));
            ++this.stage;
        }

        // Stage 2 has no steps of its own, so after the tilt only the looping part animations keep
        // running.
        if (this.stage == 1) {
            if (this.bodyGroup.getActions().size == 0) {
                ++this.stage;
            }
        }

        this.updateAnimations(delta);
    }

    /**
     * Idle behaviour for action 0 in state 0. Stage 0 crouches: body down 10, head down 8, tail
     * and wings down 14, legs down 10 and turned 20°, all over 0.75 s. Stage 1 waits, then opens
     * the eyes. Stage 2 loops the ear twitches, tail wag and winks.
     */
    private void updateIdle(float delta) {
        // Wings keep flapping only until the loop comes back to frame 0, so they come to rest
        // folded on that frame.
        if (this.wingFrame != 0) {
            this.updateAnimations(delta);
        }

        switch (this.stage) {
            case 0:
                this.bodyImage.addAction(Actions.moveBy(0.0F, -10.0F, 0.75F));
                this.headGroup.clearActions();
                this.headGroup.addAction(Actions.parallel(Actions.moveBy(0.0F, -8.0F, 0.75F), Actions.rotateTo(40.0F, 0.75F)));
                this.tail.addAction(Actions.moveBy(0.0F, -14.0F, 0.75F));

                for(int index = 0; index < 8; ++index) {
                    this.rightWings[index].addAction(Actions.moveBy(0.0F, -14.0F, 0.75F));
                    this.leftWings[index].addAction(Actions.moveBy(0.0F, -14.0F, 0.75F));
                }

                this.frontRight.clearActions();
                this.frontRight.addAction(Actions.parallel(Actions.moveBy(0.0F, -10.0F, 0.75F), Actions.rotateTo(20.0F, 0.75F)));
                this.frontLeft.clearActions();
                this.frontLeft.addAction(Actions.parallel(Actions.moveBy(0.0F, -10.0F, 0.75F), Actions.rotateTo(20.0F, 0.75F)));
                this.backRight.clearActions();
                this.backRight.addAction(Actions.parallel(Actions.moveBy(0.0F, -10.0F, 0.75F), Actions.rotateTo(20.0F, 0.75F)));
                this.backLeft.clearActions();
                this.backLeft.addAction(Actions.parallel(Actions.moveBy(0.0F, -10.0F, 0.75F), Actions.rotateTo(20.0F, 0.75F)));
                ++this.stage;
                break;
            // Waits for the body's 0.75 s crouch to finish before opening the eyes and choosing
            // which eye winks first.
            case 1:
                if (this.bodyImage.hasActions()) {
                    return;
                }

                this.startBlink(0.125F);
                ++this.stage;
                this.idleStep = 0;
                this.useLeft = this.random.nextInt(100) > 49;
                break;
            case 2:
                // A new ear twitch is queued only when both ears are still. It waits 1 to 3 s,
                // then dips one random ear to −14° and eases it back over 1.5 s.
                if (this.leftEar.getActions().size == 0 && this.rightEar.getActions().size == 0) {
                    Image ear = this.world.seededRandom.nextInt(100) > 49 ? this.leftEar : this.rightEar;
                    ear.addAction(Actions.sequence(Actions.delay(this.world.seededRandom.nextFloat() * 2.0F + 1.0F), Actions.rotateTo(-14.0F, 0.5F, Interpolation.pow2In), Actions.rotateTo(0.0F, 1.5F, Interpolation.sine)));
                }

                // The tail swings to 15° over 2.45–3.95 s and to −15° over 2.65–4.15 s, and is
                // queued again each time the swing runs out.
                if (this.tail.getActions().size == 0) {
                    this.tail.addAction(Actions.sequence(Actions.rotateTo(15.0F, this.world.seededRandom.nextFloat() * 1.5F + 2.45F), Actions.rotateTo(-15.0F, this.world.seededRandom.nextFloat() * 1.5F + 2.65F)));
                }

                // One eye closes and reopens after a random pause
                if (!this.leftEyeReverse && !this.rightEyeReverse && !this.leftEyeBlinking && !this.rightEyeBlinking) {
                    // The guard above lets `idleStep` advance only between eye animations. Closing
                    // uses a reverse pass at 0.37 s per frame, reopening uses a forward pass at
                    // the same rate, and then a new eye is chosen.
                    switch (this.idleStep) {
                        case 0:
                            this.waitTime = this.world.seededRandom.nextFloat() * 2.5F + 3.0F;
                            ++this.idleStep;
                            this.idleTimer = 0.0F;
                            break;
                        case 1:
                            this.idleTimer += delta;
                            // Once the pause ends, only the chosen eye starts closing from frame 3
                            // down to −1, about 1.5 s at 0.37 s per frame.
                            if (this.idleTimer > this.waitTime) {
                                if (this.useLeft) {
                                    this.leftEyeInterval = 0.37F;
                                    this.leftEyeReverse = true;
                                } else {
                                    this.rightEyeInterval = 0.37F;
                                    this.rightEyeReverse = true;
                                }

                                ++this.idleStep;
                            }
                            break;
                        case 2:
                            if (!this.leftEyeReverse && !this.rightEyeReverse) {
                                if (this.useLeft) {
                                    this.leftEyeInterval = 0.37F;
                                    this.leftEyeBlinking = true;
                                } else {
                                    this.rightEyeInterval = 0.37F;
                                    this.rightEyeBlinking = true;
                                }

                                ++this.idleStep;
                            }
                            break;
                        // After the reopening pass ends, the cycle restarts with a new pause and a
                        // fresh left-or-right draw.
                        case 3:
                            if (!this.leftEyeBlinking && !this.rightEyeBlinking) {
                                this.idleStep = 0;
                                this.useLeft = this.random.nextInt(100) > 49;
                            }
                    }

                    return;
                }
                break;
            default:
                return;
        }

    }

    /**
     * Used when action 5 has been reached. It only lets the wings finish their loop to frame 0.
     */
    private void updateWaiting(float delta) {
        if (this.wingFrame != 0) {
            this.updateAnimations(delta);
        }

    }

    /**
     * Action 0 builds the hop-away path and every other action builds the path to the target cell.
     * Both write into `pathPoints`, and `update` then follows them from index 0.
     */
    private void beginMove() {
        if (this.action == 0) {
            this.buildHopPath();
        } else {
            this.buildTargetPath();
        }

        this.animating = true;
        this.progress = 0;
    }

    /**
     * Builds an eight-point flight that enters left of the view, loops above the midpoint and ends
     * at the fixed grid cell [20][33]. Movement does not start here: `update` turns on `animating`
     * once the chatter timer passes its interval.
     */
    private void buildPortalPath() {
        Vector2[] points = new Vector2[8];
        // Left and bottom edges of the visible area, taken from the camera centre minus half the
        // view size.
        int left = (int)(this.world.mainCamera.position.x - (float)(this.world.viewWidth / 2));
        int bottom = (int)(this.world.mainCamera.position.y - (float)(this.world.viewHeight / 2));
        // Starts three body widths left of the view, at camera height plus one of −384, −256,
        // −128, 0, 128 or 256.
        points[0] = new Vector2((float)left - this.bodyImage.getWidth() * 3.0F, this.world.mainCamera.position.y + (float)((this.world.seededRandom.nextInt(6) - 3) * 128));
        // Duplicating the end points makes the non-looping Catmull-Rom curve start exactly at
        // points[0] and end exactly at points[7]. The curve only passes through points[1] to
        // points[6].
        points[1] = points[0];
        int portalX = (int)this.world.world.tileGrid.cells[20][33].mainImage.getX();
        // The end sits above the cell's image by 1.35 times its height (3 × 0.45).
        int portalY = (int)(this.world.world.tileGrid.cells[20][33].mainImage.getY() + this.world.world.tileGrid.cells[20][33].mainImage.getHeight() * 3.0F * 0.45F);
        int midX = left + (portalX - left) / 2;
        int midY = bottom + (portalY - bottom) / 2;
        // Points 2 to 5 trace a loop around the midpoint: 256 right and up, 512 above, 256 left
        // and up, then back down to the midpoint itself.
        points[2] = new Vector2((float)(midX + 256), (float)(midY + 256));
        points[3] = new Vector2((float)midX, (float)(midY + 512));
        points[4] = new Vector2((float)(midX - 256), (float)(midY + 256));
        points[5] = new Vector2((float)midX, (float)midY);
        points[6] = new Vector2((float)portalX, (float)portalY);
        points[7] = points[6];
        this.spline = new CatmullRomSpline<>(points, false);
        this.tempPoint = new Vector2();

        int index;
        // Samples are shifted 256 right and 128 up before being stored.
        for(index = 0; index < 300; ++index) {
            this.spline.valueAt(this.tempPoint, this.pathT[index]);
            Vector3 point = this.pathPoints[index];
            Vector2 sample = this.tempPoint;
            point.x = (int)sample.x + 256;
            point.y = (int)sample.y + 128;
        }

        this.pathLength = 0;

        // The duplicated ends add zero, so the length is the summed gaps between the distinct
        // points. A total of 2048 gives 0.75 × 8 = 6 s.
        for(index = 1; index < 8; ++index) {
            this.pathLength += (int)Math.abs(points[index].x - points[index - 1].x);
            this.pathLength += (int)Math.abs(points[index].y - points[index - 1].y);
        }

        this.pathDuration = 0.75F * ((float)this.pathLength / 256.0F);
        // Movement is left off here. `update` turns it on when the chatter timer passes its
        // interval.
        this.animating = false;
        this.progress = 0;
        this.reversed = false;
    }

    /**
     * Builds a flight from left of the view to right of it, passing through three to six hop
     * points chosen at random. `update` starts it after the chatter interval, as it does for the
     * portal path.
     */
    private void buildEntryPath() {
        int[] order = new int[8];

        int index;
        for(index = 0; index < 8; ++index) {
            order[index] = index;
        }

        // The shuffle uses an unseeded generator, so which hop points are picked varies, while the
        // count and the end heights come from `world.seededRandom`.
        Random shuffleRandom = new Random();

        // Shuffle the hop point indices
        for(index = 7; index > 0; --index) {
            // The swap is skipped when both indices match, because an XOR swap of a slot with
            // itself would zero it.
            int swapIndex = shuffleRandom.nextInt(index + 1);
            if (swapIndex != index) {
                order[swapIndex] ^= order[index];
                order[index] ^= order[swapIndex];
                order[swapIndex] ^= order[index];
            }
        }

        // Picks 3 to 6 hop points. The array gets two duplicated ends on each side, so a count of
        // 4 gives 8 points.
        int count = this.world.seededRandom.nextInt(4) + 3;
        Vector2[] points = new Vector2[count + 4];
        int[] chosen = new int[count];

        for(index = 0; index < count; ++index) {
            chosen[index] = order[index];
        }

        // Sorting makes the creature visit the chosen points in ascending index order rather than
        // shuffled order.
        Arrays.sort(chosen);
        int left = (int)(this.world.mainCamera.position.x - (float)(this.world.viewWidth / 2));
        // Hop points are offsets from the view's left edge and from 256 above its bottom edge.
        int bottom = (int)(this.world.mainCamera.position.y - (float)(this.world.viewHeight / 2) + 256.0F);
        points[0] = new Vector2((float)left - this.bodyImage.getWidth() * 3.0F, this.world.mainCamera.position.y + (float)((this.world.seededRandom.nextInt(6) - 3) * 128));
        points[1] = points[0];

        int pointIndex = 2;
        // After this loop `pointIndex` equals count + 2, the slot for the first copy of the exit
        // point.
        for(index = 0; index < count; ++index) {
            Vector2 hopPoint = this.hopPoints[chosen[index]];
            points[pointIndex] = new Vector2(hopPoint.x + (float)left, hopPoint.y + (float)bottom);
            ++pointIndex;
        }

        // Exits three body widths past the view's right edge at a fresh random height.
        points[pointIndex] = new Vector2((float)((int)(this.world.mainCamera.position.x + (float)(this.world.viewWidth / 2) + this.bodyImage.getWidth() * 3.0F)), this.world.mainCamera.position.y + (float)((this.world.seededRandom.nextInt(6) - 3) * 128));
        points[pointIndex + 1] = points[pointIndex];

        this.spline = new CatmullRomSpline<>(points, false);
        this.tempPoint = new Vector2();

        // Sampling matches the portal path: each point is shifted 256 right and 128 up.
        for(index = 0; index < 300; ++index) {
            this.spline.valueAt(this.tempPoint, this.pathT[index]);
            Vector3 point = this.pathPoints[index];
            Vector2 sample = this.tempPoint;
            point.x = (int)sample.x + 256;
            point.y = (int)sample.y + 128;
        }

        this.pathLength = 0;

        for(index = 1; index < count + 4; ++index) {
            this.pathLength += (int)Math.abs(points[index].x - points[index - 1].x);
            this.pathLength += (int)Math.abs(points[index].y - points[index - 1].y);
        }

        this.pathDuration = 0.75F * ((float)this.pathLength / 256.0F);
        this.animating = false;
        this.progress = 0;
        this.reversed = false;
    }

    /**
     * Used for action 4 before it is reached. State 0 undoes the idle crouch, closes the eyes,
     * fades in from transparent and turns toward the target. It waits to rise above `landY`, flies
     * in state 2, and on nearing the end joins the target row's column group in state 4.
     */
    private void updateTakeOff(float delta) {
        switch (this.state) {
            case 0:
                switch (this.stage) {
                    case 0:
                        // A reverse pass at 0.08 s per frame closes both eyes in about a third of
                        // a second.
                        this.startReverseBlink(0.08F);
                        this.idleStep = 0;
                        this.bodyImage.addAction(Actions.moveBy(0.0F, 10.0F, 0.75F));
                        this.headGroup.addAction(Actions.parallel(Actions.moveBy(0.0F, 8.0F, 0.75F), Actions.rotateTo(0.0F, 0.75F)));
                        this.tail.addAction(Actions.moveBy(0.0F, 14.0F, 0.75F));

                        for (int index = 0; index < 8; ++index) {
                            this.rightWings[index].addAction(Actions.moveBy(0.0F, 14.0F, 0.75F));
                            this.leftWings[index].addAction(Actions.moveBy(0.0F, 14.0F, 0.75F));
                        }

                        this.frontRight.clearActions();
                        this.frontRight.addAction(Actions.parallel(Actions.moveBy(0.0F, 10.0F, 0.75F), Actions.rotateTo(0.0F, 0.75F)));
                        this.frontLeft.clearActions();
                        this.frontLeft.addAction(Actions.parallel(Actions.moveBy(0.0F, 10.0F, 0.75F), Actions.rotateTo(0.0F, 0.75F)));
                        this.backRight.clearActions();
                        this.backRight.addAction(Actions.parallel(Actions.moveBy(0.0F, 10.0F, 0.75F), Actions.rotateTo(0.0F, 0.75F)));
                        this.backLeft.clearActions();
                        this.backLeft.addAction(Actions.parallel(Actions.moveBy(0.0F, 10.0F, 0.75F), Actions.rotateTo(0.0F, 0.75F)));
                        // Alpha is forced to 0 first, so both groups fade in from invisible even
                        // if they were already showing.
                        this.bodyGroup.setColor(1.0F, 1.0F, 1.0F, 0.0F);
                        this.bodyGroup.addAction(Actions.fadeIn(1.0F));
                        this.shadowGroup.setColor(1.0F, 1.0F, 1.0F, 0.0F);
                        this.shadowGroup.addAction(Actions.fadeIn(1.0F));
                        // Moving right or staying in the same column flips to scaleX −1, and
                        // moving left flips to 1. No flip is queued if the body already faces that
                        // way.
                        if (this.targetX >= this.currentX) {
                            if (this.bodyGroup.getScaleX() == 1.0F) {
                                this.bodyGroup.addAction(Actions.scaleTo(-1.0F, 1.0F, 0.75F));
                            }
                        } else if (this.bodyGroup.getScaleX() == -1.0F) {
                            this.bodyGroup.addAction(Actions.scaleTo(1.0F, 1.0F, 0.75F));
                        }

                        this.updateAnimations(delta);
                        ++this.stage;
                        break;
                    default:
                        // The body rises along the target path while this waits. Once it is above
                        // `landY`, both groups move to the parent group so they draw above the map
                        // rows during flight.
                        if (this.bodyGroup.getY() > (float)this.landY) {
                            this.shadowGroup.remove();
                            this.parentGroup.addActor(this.shadowGroup);
                            this.bodyGroup.remove();
                            this.parentGroup.addActor(this.bodyGroup);
                            this.state = 2;
                            this.stage = 0;
                        }
                }
                break;
            case 1:
            case 3:
            default:
                break;
            case 2:
                this.updateAnimations(delta);
                // At sample 221, near the end of the descent, the creature takes the target cell
                // as its position. It moves into that row's column group so it layers with the
                // row's tiles, and it reorders its parts.
                if (this.progress > 220) {
                    this.currentX = this.targetX;
                    this.currentY = this.targetY;
                    this.shadowGroup.remove();
                    this.map.columnGroups[this.currentY].addActor(this.shadowGroup);
                    this.bodyGroup.remove();
                    this.map.columnGroups[this.currentY].addActor(this.bodyGroup);
                    this.map.columnGroups[this.currentY].setVisible(true);
                    this.updateZOrder();
                    this.state = 4;
                }
        }

    }

    /**
     * Used for action 0 when state is not 0. In state 2 it follows the hop-away path, and once the
     * path ends it returns to state 0 and, if the body is still left of the view's right edge,
     * slides it right. State 4 first sets up the head and body, then moves to state 2.
     */
    private void updateArrival(float delta) {
        switch (this.state) {
            case 0:
            case 1:
            case 3:
            default:
                break;
            case 2:
                this.updateAnimations(delta);
                // `progress` is above 299 only during the frame it passes the end, because the
                // next `update` resets it to 0.
                if (this.progress > 299) {
                    this.stage = 0;
                    this.state = 0;
                    if (this.world.mainCamera.position.x + (float)(this.world.viewWidth / 2) > this.bodyGroup.getX()) {
                        // Slides by 6912 minus the camera x, taking that distance divided by
                        // `visibleCols` × 256, then doubled, in seconds. With the camera at 3456
                        // and 6 columns this is 3456 / 1536 × 2 = 4.5 s.
                        int distance = (int)(6912.0F - this.world.mainCamera.position.x);
                        this.bodyGroup.addAction(Actions.moveBy((float)distance, 0.0F, (float)distance / (float)(this.map.visibleCols * 256) * 2.0F));
                    }
                }
                break;
            case 4:
                this.updateAnimations(delta);
                if (this.stage == 0) {
                    this.headGroup.clearActions();
                    // Lowers the head by the 20 that `updateTurning` raised it and levels its
                    // tilt.
                    this.headGroup.addAction(Actions.parallel(Actions.rotateTo(0.0F, 0.5F), Actions.moveBy(0.0F, -20.0F, 0.5F)));
                    if (this.targetX >= this.currentX) {
                        if (this.bodyGroup.getScaleX() != 1.0F) {
                            this.bodyGroup.addAction(Actions.rotateTo(0.0F, 0.5F));
                        } else {
                            this.bodyGroup.addAction(Actions.parallel(Actions.scaleTo(-1.0F, 1.0F, 0.75F), Actions.rotateTo(0.0F, 0.5F)));
                        }
                    } else if (this.bodyGroup.getScaleX() != -1.0F) {
                        this.bodyGroup.addAction(Actions.rotateTo(0.0F, 0.5F));
                    } else {
                        this.bodyGroup.addAction(Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.75F), Actions.rotateTo(0.0F, 0.5F)));
                    }

                    ++this.stage;
                }

                // Whatever the stage, the same frame moves on to state 2 and lifts both groups
                // into the parent group.
                this.stage = 0;
                this.state = 2;
                this.shadowGroup.remove();
                this.parentGroup.addActor(this.shadowGroup);
                this.bodyGroup.remove();
                this.parentGroup.addActor(this.bodyGroup);
        }

    }

    /**
     * Used for action 5 before it is reached. From state 0 or 4 it lifts into the parent group,
     * resets the head and faces scaleX 1. In state 2 it fades the body early on and switches to
     * state 5 when `progress` is back at 0.
     */
    private void updateSettle(float delta) {
        switch (this.state) {
            case 0:
            case 4:
                this.stage = 0;
                this.state = 2;
                this.shadowGroup.remove();
                this.parentGroup.addActor(this.shadowGroup);
                this.bodyGroup.remove();
                this.parentGroup.addActor(this.bodyGroup);
                this.updateAnimations(delta);
                this.headGroup.clearActions();
                this.headGroup.addAction(Actions.parallel(Actions.rotateTo(0.0F, 0.5F), Actions.moveBy(0.0F, -20.0F, 0.5F)));
                this.bodyGroup.addAction(Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.75F), Actions.rotateTo(0.0F, 0.5F)));
                break;
            case 1:
            case 3:
            default:
                break;
            case 2:
                if (this.stage == 0) {
                    this.bodyGroup.addAction(Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.75F), Actions.rotateTo(0.0F, 0.5F)));
                    ++this.stage;
                }

                this.updateAnimations(delta);
                // `fadingOut` makes the 0.75 s fade get queued once, on the first frame the index
                // is under 50.
                if (this.progress < 50 && !this.fadingOut) {
                    this.bodyGroup.addAction(Actions.fadeOut(0.75F));
                    this.fadingOut = true;
                }

                // `update` resets `progress` to 0 in the frame after the path passes 299, which
                // makes this the arrival check.
                if (this.progress == 0) {
                    this.stage = 0;
                    this.state = 5;
                }
        }

    }

    /**
     * Runs the looping part animations. The wings run in every state. State 2 adds an eye close
     * and the accessory swing, state 4 adds ear flicks and a blink cycle, and both add head sway,
     * tail wag and leg paddling. Each loop is queued again only when the part has no actions left.
     */
    private void updateAnimations(float delta) {
        this.wingTimer += delta;
        // Wing frames play forward and back in a ping-pong loop
        if (this.wingTimer > this.wingInterval) {
            // The current frame is hidden before stepping so that only one wing frame shows per
            // side.
            this.wingTimer = 0.0F;
            this.leftWings[this.wingFrame].setVisible(false);
            this.rightWings[this.wingFrame].setVisible(false);
            this.wingFrame += this.wingStep;
            // Stepping past 7 jumps to 6 and reverses, and stepping below 0 jumps to 1 and goes
            // forward. The order is 0…7, 6…0, 1…, fourteen frames, or 1.75 s per cycle at 0.125 s.
            if (this.wingFrame == 8) {
                this.wingFrame = 6;
                this.wingStep = -1;
            }

            if (this.wingFrame < 0) {
                this.wingFrame = 1;
                this.wingStep = 1;
            }

            this.leftWings[this.wingFrame].setVisible(true);
            this.rightWings[this.wingFrame].setVisible(true);
        }

        if (this.state == 2) {
            // Once a forward blink has left frame 3 showing and no eye pass is running, the eyes
            // are closed with a slow 0.4 s-per-frame reverse pass.
            if (!this.leftEyeBlinking && !this.rightEyeBlinking && this.leftEyes[3].isVisible() && !this.leftEyeReverse && !this.rightEyeReverse) {
                this.startReverseBlink(0.4F);
            }

            // The accessory rocks between 30° and −30°, half a second each way.
            if (this.accessory != null && !this.shadowPaused && !this.accessory.hasActions()) {
                this.accessory.addAction(Actions.sequence(Actions.rotateTo(30.0F, 0.5F), Actions.rotateTo(-30.0F, 0.5F)));
            }
        }

        if (this.state == 4) {
            if (this.leftEar.getActions().size == 0 && this.rightEar.getActions().size == 0) {
                // The two ears flick 15° and 10° with a 0.25 s offset, then ease back over 2.125
                // s.
                this.leftEar.addAction(Actions.sequence(Actions.delay(0.0F), Actions.rotateTo(15.0F, 1.75F, Interpolation.sine), Actions.rotateTo(0.0F, 2.125F, Interpolation.sineOut)));
                this.rightEar.addAction(Actions.sequence(Actions.delay(0.25F), Actions.rotateTo(10.0F, 1.75F, Interpolation.sine), Actions.rotateTo(0.0F, 2.125F, Interpolation.sineOut)));
            }

            // Blink cycle: a fast open at 0.0325 s per frame, a close at 0.04, then a random 3 to
            // 5.5 s pause before starting again.
            switch (this.idleStep) {
                case 0:
                    this.startBlink(0.0325F);
                    ++this.idleStep;
                    break;
                case 1:
                    if (!this.rightEyeBlinking && !this.leftEyeBlinking) {
                        this.startReverseBlink(0.04F);
                        ++this.idleStep;
                    }
                    break;
                case 2:
                    if (!this.leftEyeReverse && !this.rightEyeReverse) {
                        this.idleTimer = 0.0F;
                        this.waitTime = this.world.seededRandom.nextFloat() * 2.5F + 3.0F;
                        ++this.idleStep;
                    }
                    break;
                case 3:
                    this.idleTimer += delta;
                    if (this.idleTimer > this.waitTime) {
                        this.idleStep = 0;
                    }
            }
        }

        // Each leg is snapped to its start angle and then swung through 0 to the opposite angle
        // and back to the start. Refilling only empty action lists keeps one swing per part
        // running.
        if (this.state == 2 || this.state == 4) {
            if (this.headGroup.getActions().size == 0) {
                this.headGroup.addAction(Actions.sequence(Actions.rotateTo(3.0F, 2.0F), Actions.rotateTo(-3.0F, 2.0F)));
            }

            if (this.tail.getActions().size == 0) {
                // Variant 5 wags through ±7° over 1.75 s, and the others through ±25° over 3.25 s.
                if (this.variant == 5) {
                    this.tail.addAction(Actions.sequence(Actions.rotateTo(7.0F, 0.5F), Actions.rotateTo(-7.0F, 1.25F)));
                } else {
                    this.tail.addAction(Actions.sequence(Actions.rotateTo(25.0F, 1.5F), Actions.rotateTo(-25.0F, 1.75F)));
                }
            }

            if (this.frontLeft.getActions().size == 0) {
                this.frontLeft.setRotation(-15.0F);
                this.frontLeft.addAction(Actions.sequence(Actions.rotateTo(0.0F, 0.5F), Actions.sequence(Actions.rotateTo(15.0F, 0.5F), Actions.rotateTo(-15.0F, 0.5F))));
            }

            if (this.frontRight.getActions().size == 0) {
                this.frontRight.setRotation(10.0F);
                this.frontRight.addAction(Actions.sequence(Actions.rotateTo(0.0F, 0.5F), Actions.sequence(Actions.rotateTo(-10.0F, 0.5F), Actions.rotateTo(10.0F, 0.5F))));
            }

            if (this.backRight.getActions().size == 0) {
                this.backRight.setRotation(-5.0F);
                this.backRight.addAction(Actions.sequence(Actions.rotateTo(0.0F, 0.5F), Actions.sequence(Actions.rotateTo(5.0F, 0.5F), Actions.rotateTo(-5.0F, 0.5F))));
            }

            if (this.backLeft.getActions().size == 0) {
                this.backLeft.setRotation(10.0F);
                this.backLeft.addAction(Actions.sequence(Actions.rotateTo(0.0F, 0.5F), Actions.sequence(Actions.rotateTo(-10.0F, 0.5F), Actions.rotateTo(10.0F, 0.5F))));
            }
        }

    }

    /**
     * Closes both eyes from their current frame down to −1. Forward flags are cleared so both
     * directions never run together.
     */
    private void startReverseBlink(float interval) {
        this.leftEyeInterval = interval;
        this.rightEyeInterval = interval;
        this.leftEyeReverse = true;
        this.rightEyeReverse = true;
        this.leftEyeBlinking = false;
        this.rightEyeBlinking = false;
    }

    /**
     * Counts the frame down once per interval. From 3 the frames go 2, 1, 0, −1, and at −1 every
     * left-eye image is hidden and the reverse pass ends.
     */
    private void updateLeftEyesReverse(float delta) {
        this.leftEyeTimer += delta;
        if (this.leftEyeTimer > this.leftEyeInterval) {
            --this.leftEyeFrame;
            if (this.leftEyeFrame <= -1) {
                this.leftEyeReverse = false;
                this.leftEyeFrame = -1;
            }

            this.leftEyeTimer = 0.0F;
        }

        for(int index = 0; index < 4; ++index) {
            if (index == this.leftEyeFrame) {
                this.leftEyes[index].setVisible(true);
            } else {
                this.leftEyes[index].setVisible(false);
            }
        }

        if (this.state == 0 && this.action == 0) {
            this.leftEyes[1].setVisible(true);
        }

    }

    /**
     * Same reverse stepping as `updateLeftEyesReverse`, on the right-eye images and fields.
     */
    private void updateRightEyesReverse(float delta) {
        this.rightEyeTimer += delta;
        if (this.rightEyeTimer > this.rightEyeInterval) {
            --this.rightEyeFrame;
            if (this.rightEyeFrame <= -1) {
                this.rightEyeReverse = false;
                this.rightEyeFrame = -1;
            }

            this.rightEyeTimer = 0.0F;
        }

        for(int index = 0; index < 4; ++index) {
            if (index == this.rightEyeFrame) {
                this.rightEyes[index].setVisible(true);
            } else {
                this.rightEyes[index].setVisible(false);
            }
        }

        if (this.state == 0 && this.action == 0) {
            this.rightEyes[1].setVisible(true);
        }

    }

    /**
     * Places the parts for variants 7, 8 and 9 using pixel offsets from the centred body image.
     * Origins set the pivot each part rotates around. Ear and eye positions are absolute within
     * the head group, and every other variant gets no placement here.
     */
    private void layoutParts() {
        switch (this.variant) {
            case 7:
                this.headGroup.setX(this.bodyImage.getX() - 95.0F);
                this.headGroup.setY(this.bodyImage.getY() - 20.0F);
                this.headGroup.setOrigin(108.0F, 79.0F);
                this.tail.setX(this.bodyImage.getX() + 26.0F);
                this.tail.setY(this.bodyImage.getY() + 13.0F);
                this.tail.setOrigin(51.0F, 12.0F);
                this.frontRight.setX(this.bodyImage.getX() - 2.0F);
                this.frontRight.setY(this.bodyImage.getY() - 23.0F);
                this.frontRight.setOrigin(16.0F, 40.0F);
                this.frontLeft.setX(this.bodyImage.getX() + 14.0F);
                this.frontLeft.setY(this.bodyImage.getY() - 32.0F);
                this.frontLeft.setOrigin(18.0F, 40.0F);
                this.backRight.setX(this.bodyImage.getX() + 14.0F);
                this.backRight.setY(this.bodyImage.getY() - 19.0F);
                this.backRight.setOrigin(31.0F, 50.0F);
                this.backLeft.setX(this.bodyImage.getX() + 36.0F);
                this.backLeft.setY(this.bodyImage.getY() - 32.0F);
                this.backLeft.setOrigin(31.0F, 53.0F);

                // Each wing frame sits one pixel lower than the one before (y minus index), so
                // frame 7 is 7 pixels below frame 0.
                for(int index = 0; index < 8; ++index) {
                    this.leftWings[index].setX(this.bodyImage.getX() + 57.0F);
                    this.leftWings[index].setY(this.bodyImage.getY() + 23.0F - (float)index);
                    this.rightWings[index].setX(this.bodyImage.getX() - 36.0F);
                    this.rightWings[index].setY(this.bodyImage.getY() + 23.0F - (float)index);
                }

                this.leftEar.setX(110.0F);
                this.leftEar.setY(89.0F);
                this.leftEar.setOrigin(23.0F, 19.0F);
                this.rightEar.setX(43.0F);
                this.rightEar.setY(126.0F);
                this.rightEar.setOrigin(20.0F, 10.0F);

                // Eye frames are hidden after placement, and the blink code decides which one
                // shows.
                for(int index = 0; index < 4; ++index) {
                    this.leftEyes[index].setX(52.0F);
                    this.leftEyes[index].setY(51.0F);
                    this.rightEyes[index].setX(8.0F);
                    this.rightEyes[index].setY(68.0F);
                    this.leftEyes[index].setVisible(false);
                    this.rightEyes[index].setVisible(false);
                }
                break;
            case 8:
                this.headGroup.setX(this.bodyImage.getX() - 98.0F);
                this.headGroup.setY(this.bodyImage.getY() - 7.0F);
                this.headGroup.setOrigin(90.0F, 35.0F);
                this.tail.setX(this.bodyImage.getX() + 45.0F);
                this.tail.setY(this.bodyImage.getY() + 28.0F);
                this.tail.setOrigin(14.0F, 10.0F);
                this.frontRight.setX(this.bodyImage.getX() - 13.0F);
                this.frontRight.setY(this.bodyImage.getY() - 16.0F);
                this.frontRight.setOrigin(21.0F, 35.0F);
                this.frontLeft.setX(this.bodyImage.getX() + 1.0F);
                this.frontLeft.setY(this.bodyImage.getY() - 23.0F);
                this.frontLeft.setOrigin(16.0F, 37.0F);
                this.backRight.setX(this.bodyImage.getX() + 16.0F);
                this.backRight.setY(this.bodyImage.getY() - 18.0F);
                this.backRight.setOrigin(25.0F, 60.0F);
                this.backLeft.setX(this.bodyImage.getX() + 16.0F);
                this.backLeft.setY(this.bodyImage.getY() - 23.0F);
                this.backLeft.setOrigin(25.0F, 60.0F);

                for(int index = 0; index < 8; ++index) {
                    this.leftWings[index].setX(this.bodyImage.getX() + 20.0F);
                    this.leftWings[index].setY(this.bodyImage.getY() + 34.0F - (float)index);
                    this.rightWings[index].setX(this.bodyImage.getX() - 40.0F);
                    this.rightWings[index].setY(this.bodyImage.getY() + 27.0F - (float)index);
                }

                this.leftEar.setX(94.0F);
                this.leftEar.setY(82.0F);
                this.leftEar.setOrigin(20.0F, 16.0F);
                this.rightEar.setX(36.0F);
                this.rightEar.setY(112.0F);
                this.rightEar.setOrigin(21.0F, 7.0F);

                for(int index = 0; index < 4; ++index) {
                    this.leftEyes[index].setX(46.0F);
                    this.leftEyes[index].setY(41.0F);
                    this.rightEyes[index].setX(8.0F);
                    this.rightEyes[index].setY(54.0F);
                    this.leftEyes[index].setVisible(false);
                    this.rightEyes[index].setVisible(false);
                }
                break;
            case 9:
                this.headGroup.setX(this.bodyImage.getX() - 110.0F);
                this.headGroup.setY(this.bodyImage.getY() - 22.0F);
                this.headGroup.setOrigin(123.0F, 70.0F);
                this.tail.setX(this.bodyImage.getX() + 58.0F);
                this.tail.setY(this.bodyImage.getY() + 34.0F);
                this.tail.setOrigin(4.0F, 3.0F);
                this.frontRight.setX(this.bodyImage.getX() - 18.0F);
                this.frontRight.setY(this.bodyImage.getY() - 54.0F);
                this.frontRight.setOrigin(33.0F, 72.0F);
                this.frontLeft.setX(this.bodyImage.getX() + 8.0F);
                this.frontLeft.setY(this.bodyImage.getY() - 57.0F);
                this.frontLeft.setOrigin(19.0F, 75.0F);
                this.backRight.setX(this.bodyImage.getX() + 13.0F);
                this.backRight.setY(this.bodyImage.getY() - 12.0F);
                this.backRight.setOrigin(24.0F, 47.0F);
                this.backLeft.setX(this.bodyImage.getX() + 13.0F);
                this.backLeft.setY(this.bodyImage.getY() - 17.0F);
                this.backLeft.setOrigin(27.0F, 47.0F);

                for(int index = 0; index < 8; ++index) {
                    this.leftWings[index].setX(this.bodyImage.getX() + 40.0F);
                    this.leftWings[index].setY(this.bodyImage.getY() + 21.0F - (float)index);
                    this.rightWings[index].setX(this.bodyImage.getX() - 23.0F);
                    this.rightWings[index].setY(this.bodyImage.getY() + 20.0F - (float)index);
                }

                this.leftEar.setX(127.0F);
                this.leftEar.setY(74.0F);
                this.leftEar.setOrigin(16.0F, 28.0F);
                this.rightEar.setX(38.0F);
                this.rightEar.setY(118.0F);
                this.rightEar.setOrigin(30.0F, 16.0F);

                for(int index = 0; index < 4; ++index) {
                    this.leftEyes[index].setX(69.0F);
                    this.leftEyes[index].setY(75.0F);
                    this.rightEyes[index].setX(33.0F);
                    this.rightEyes[index].setY(92.0F);
                    this.leftEyes[index].setVisible(false);
                    this.rightEyes[index].setVisible(false);
                }
                break;
            default:
                break;
        }

    }

    public void setViewVisible(boolean visible) {
        this.shadowGroup.setVisible(visible);
        this.bodyGroup.setVisible(visible);
    }

    /**
     * Puts the shadow and then the body at the front of their parent. Scene2d moves any child
     * given an index past the child count to the end. It then stacks parts inside the body group
     * from back to front.
     */
    public void updateZOrder() {
        if (this.bodyGroup != this.parentGroup) {
            this.shadowGroup.setZIndex(1000);
            this.bodyGroup.setZIndex(1001);
            // Indices run upward in call order, so each part lands in front of the earlier ones:
            // right legs and wings, tail, body, accessory, left legs and wings, then the head.
            this.frontRight.setZIndex(5);
            this.backRight.setZIndex(6);

            int index;
            for(index = 0; index < 8; ++index) {
                this.rightWings[index].setZIndex(7);
            }

            this.tail.setZIndex(12);
            this.bodyImage.setZIndex(15);
            if (this.accessory != null) {
                this.accessory.setZIndex(16);
            }

            this.frontLeft.setZIndex(17);
            this.backLeft.setZIndex(18);

            for(index = 0; index < 8; ++index) {
                this.leftWings[index].setZIndex(19);
            }

            this.headGroup.setZIndex(29);
        }

    }

    /**
     * Per-frame entry point. It moves along the path or runs the chatter timer, then the action
     * handler, then the `busy` check, then the eye passes. The order matters because handlers read
     * the freshly advanced `progress` and set eye flags that take effect the same frame.
     */
    public void update(float delta) {
        if (this.animating) {
            // The reset happens one frame after the index passes 299. Handlers checking for "past
            // 299" get exactly that one frame to react.
            if (this.progress > 299) {
                this.animating = false;
                this.progress = 0;
            } else {
                this.shadowGroup.setX(this.pathPoints[this.progress].x);
                this.shadowGroup.setY(this.pathPoints[this.progress].y);
                this.bodyGroup.setX(this.pathPoints[this.progress].x);
                this.bodyGroup.setY(this.pathPoints[this.progress].y);
                if (!this.reversed) {
                    // Steps by delta / pathDuration × 300, rounded up. With a 3 s path at 1/60 s
                    // per frame the step is 1.67, so the index goes 0 → 2 → 4 and the path ends in
                    // about 2.5 s rather than 3.
                    this.progress = (int)Math.ceil((double)((float)this.progress + delta / this.pathDuration * 300.0F));
                } else {
                    // When reversed, the step is rounded down, and the clamp below keeps the index
                    // from going below 0.
                    this.progress = (int)Math.floor((double)((float)this.progress - delta / this.pathDuration * 300.0F));
                }

                if (this.progress < 0) {
                    this.progress = 0;
                }

                // While taking off from the ground, the shadow image is offset down by the body's
                // height above its row, so it stays on the ground. The offset is capped at −256.
                if (this.action == 4 && this.state == 0) {
                    float shadowY = -(this.bodyGroup.getY() - (float)this.map.rowYs[this.currentY]);
                    if (shadowY < -256.0F) {
                        shadowY = -256.0F;
                    }

                    this.shadowImage.setY(shadowY);
                }

                // While hopping away from idle, the shadow is kept at ground level the same way.
                // Variant 1 counts an extra half body height.
                if (this.action == 0 && this.state == 0) {
                    float heightAboveRow = this.bodyGroup.getY() - (float)this.map.rowYs[this.currentY];
                    if (this.variant == 1) {
                        heightAboveRow += this.bodyImage.getHeight() / 2.0F;
                    }

                    this.shadowImage.setY(-heightAboveRow + this.bodyImage.getHeight() - this.shadowImage.getHeight() + 64.0F);
                }

                // Keep the shadow from dropping below the target row
                float shadowBottom = this.shadowGroup.getY() + this.shadowImage.getY();
                // For action 5 this clamp only applies from sample 150 on, so during the first
                // half of a settle the shadow may go below the row.
                int rowY = this.world.world.rowYs[this.targetY];
                if (shadowBottom < (float)rowY && (this.action != 5 || this.progress >= 150)) {
                    this.shadowGroup.setY((float)rowY - this.shadowImage.getY());
                }
            }
        } else if (this.action == 6 || this.action == 7) {
            // Actions 6 and 7 wait here until the chatter interval passes. They then play one
            // sound from the variant's set and turn on path movement.
            this.soundTimer += delta;
            if (this.soundTimer > this.soundInterval) {
                // Variants 9, 7 and 8 use sound sets 6, 4 and 5, each with a random index below
                // the matching `PetView.chatterCounts` entry. Other variants play nothing.
                if (this.variant == 9) {
                    this.world.saveManager.playSound("6-" + this.world.seededRandom.nextInt(PetView.chatterCounts[6]));
                }

                if (this.variant == 7) {
                    this.world.saveManager.playSound("4-" + this.world.seededRandom.nextInt(PetView.chatterCounts[4]));
                }

                if (this.variant == 8) {
                    this.world.saveManager.playSound("5-" + this.world.seededRandom.nextInt(PetView.chatterCounts[5]));
                }

                this.animating = true;
            }
        }

        // Each action runs one handler once its state matches it and another while it is still on
        // the way.
        switch (this.action) {
            case 0:
                if (this.state == this.action) {
                    this.updateIdle(delta);
                } else {
                    this.updateArrival(delta);
                }
                break;
            case 1:
            case 2:
            case 3:
            default:
                break;
            case 4:
                if (this.state == this.action) {
                    this.updateTurning(delta);
                } else {
                    this.updateTakeOff(delta);
                }
                break;
            case 5:
                if (this.state == this.action) {
                    this.updateWaiting(delta);
                } else {
                    this.updateSettle(delta);
                }
                break;
            case 6:
            case 7:
                this.updateAnimations(delta);
                // An entry or portal flight is done once its path passes its end. The state then
                // takes the action's value, which also clears `busy` below.
                if (this.state == 2 && this.progress > 299) {
                    this.stage = 0;
                    this.state = this.action;
                    this.animating = false;
                }

                // Past sample 240 of the portal flight, both groups fade out over 0.85 s and the
                // portal sound plays once.
                if (this.action == 7 && !this.portalStarted && (float)this.progress > 240.0F) {
                    this.bodyGroup.addAction(Actions.fadeOut(0.85F));
                    this.shadowGroup.addAction(Actions.fadeOut(0.85F));
                    this.portalStarted = true;
                    this.world.saveManager.playSound("portalstart");
                }
        }

        if (this.state == this.action) {
            this.busy = false;
        }

        if (this.leftEyeReverse) {
            this.updateLeftEyesReverse(delta);
        }

        if (this.rightEyeReverse) {
            this.updateRightEyesReverse(delta);
        }

        if (this.leftEyeBlinking) {
            this.updateLeftEyes(delta);
        }

        if (this.rightEyeBlinking) {
            this.updateRightEyes(delta);
        }

    }

    /**
     * Starts the entry flight: action 6 in state 2, with a new random path, the chatter delay,
     * both groups in the parent group, and the body facing scaleX −1. Movement begins only once
     * `update` has counted past `interval`.
     */
    public void startHop(float interval) {
        this.busy = true;
        this.action = 6;
        this.state = 2;
        this.buildEntryPath();
        this.soundTimer = 0.0F;
        this.soundInterval = interval;
        this.shadowGroup.remove();
        this.parentGroup.addActor(this.shadowGroup);
        this.bodyGroup.remove();
        this.parentGroup.addActor(this.bodyGroup);
        this.bodyGroup.setScale(-1.0F, 1.0F);
    }

    /**
     * Fills the six shared control points for a flight to the target cell, then samples `hopPath`
     * into `pathPoints` without offsets. Here the anchor's `row` field serves as the horizontal
     * value and `col` as the vertical one.
     */
    public void buildTargetPath() {
        CellIndex anchor = this.getTileAnchor(this.targetX, this.targetY);
        // For an anchor vertical value of 600, `landY` becomes 600 + 256 − 38 = 818.
        this.landY = anchor.col + 256 - 38;
        // Body at (0, 500) with anchor (1000, 600): |856 − 500| + |872 − 0| + 256 = 1484, so the
        // duration is 0.75 × 1484 / 256 ≈ 4.35 s.
        this.pathLength = (int)Math.abs((float)(anchor.col + 256) - this.bodyGroup.getY());
        this.pathLength += (int)Math.abs((float)(anchor.row - 128) - this.bodyGroup.getX());
        this.pathLength += 256;
        this.pathDuration = 0.75F * ((float)this.pathLength / 256.0F);
        // The flight starts one full view width left of the camera centre, at the body's current
        // height, and is duplicated so the curve starts exactly there.
        this.controlPoints[0].x = this.world.mainCamera.position.x - (float)this.world.viewWidth;
        this.controlPoints[0].y = this.bodyGroup.getY();
        this.controlPoints[1].x = this.controlPoints[0].x;
        this.controlPoints[1].y = this.controlPoints[0].y;
        // The path climbs to 256 above the anchor within 128 units, then cruises at that height to
        // 128 left of the anchor.
        this.controlPoints[2].x = this.controlPoints[0].x + 128.0F;
        this.controlPoints[2].y = (float)(anchor.col + 256);
        this.controlPoints[3].x = (float)(anchor.row - 128);
        this.controlPoints[3].y = this.controlPoints[2].y;
        int offsetX;
        int offsetY;
        // Action 4 lands 128 left of the anchor and at the cell height plus 128 above it. Other
        // actions land half the cell width left and half its height up.
        if (this.action == 4) {
            offsetX = -128;
        } else {
            offsetX = -(this.map.tileGrid.cells[this.targetX][this.targetY].width / 2);
        }

        if (this.action == 4) {
            offsetY = this.map.tileGrid.cells[this.targetX][this.targetY].height + 128;
        } else {
            offsetY = this.map.tileGrid.cells[this.targetX][this.targetY].height / 2;
        }

        // The vertical landing offset is never less than 21.
        int clampedOffsetY = offsetY;
        if (offsetY < 21) {
            clampedOffsetY = 21;
        }

        this.controlPoints[4].x = (float)(anchor.row + offsetX);
        this.controlPoints[4].y = (float)(anchor.col + clampedOffsetY);
        this.controlPoints[5].x = this.controlPoints[4].x;
        this.controlPoints[5].y = this.controlPoints[4].y;

        for(int index = 0; index < 300; ++index) {
            this.hopPath.valueAt(this.tempPoint, this.pathT[index]);
            Vector3 point = this.pathPoints[index];
            Vector2 sample = this.tempPoint;
            point.x = (int)sample.x;
            point.y = (int)sample.y;
        }

    }

    /**
     * Starts a move to the given cell with the given action. It does nothing while another move is
     * in progress, so a request arriving mid-move is dropped rather than queued.
     */
    public void startMove(int column, int row, int newAction) {
        if (!this.busy) {
            this.busy = true;
            this.stage = 0;
            this.targetX = column;
            this.targetY = row;
            this.action = newAction;
            this.beginMove();
        }
    }

    /**
     * Starts the portal flight the same way `startHop` starts the entry flight, with action 7 and
     * the path from `buildPortalPath`.
     */
    public void startPortal(float interval) {
        this.busy = true;
        this.action = 7;
        this.state = 2;
        this.buildPortalPath();
        this.soundTimer = 0.0F;
        this.soundInterval = interval;
        this.shadowGroup.remove();
        this.parentGroup.addActor(this.shadowGroup);
        this.bodyGroup.remove();
        this.parentGroup.addActor(this.bodyGroup);
        this.bodyGroup.setScale(-1.0F, 1.0F);
    }

    /**
     * Returns a point for a grid cell. Odd rows give column x + 128, and even rows give column x,
     * because of the shift below. For column x 512, row 3 gives 640 and row 4 gives 512.
     */
    public CellIndex getTileAnchor(int column, int row) {
        int columnX = this.map.columnXs[column];
        int x = columnX;
        // Even rows are shifted half a tile to the left
        if (row % 2 == 0) {
            x = columnX - 128;
        }

        // The second value is the row's y + 106.
        return new CellIndex(x + 128, 64 + this.map.rowYs[row] + 42);
    }

    /**
     * Removes every part image, clears and detaches the groups, and nulls the part references. The
     * part fields are null afterwards, so the instance must not be updated or laid out again.
     */
    public void dispose() {
        this.removeImage(this.leftEar);
        this.leftEar = null;
        this.removeImage(this.rightEar);
        this.rightEar = null;
        this.removeImage(this.head);
        this.head = null;
        this.removeImage(this.bodyImage);
        this.bodyImage = null;
        this.removeImage(this.tail);
        this.tail = null;
        this.removeImage(this.backLeft);
        this.backLeft = null;
        this.removeImage(this.backRight);
        this.backRight = null;
        this.removeImage(this.frontLeft);
        this.frontLeft = null;
        this.removeImage(this.frontRight);
        this.frontRight = null;

        int index;
        for(index = 0; index < 4; ++index) {
            this.removeImage(this.leftEyes[index]);
            this.leftEyes[index] = null;
            this.removeImage(this.rightEyes[index]);
            this.rightEyes[index] = null;
        }

        for(index = 0; index < 8; ++index) {
            this.removeImage(this.leftWings[index]);
            this.leftWings[index] = null;
            this.removeImage(this.rightWings[index]);
            this.rightWings[index] = null;
        }

        this.removeImage(this.shadowImage);
        this.shadowImage = null;
        // The groups are cleared and hidden as well as removed, so nothing from this creature
        // stays drawable even if another reference to a group remains.
        if (this.shadowGroup != null) {
            this.shadowGroup.clear();
            this.shadowGroup.setVisible(false);
            if (this.shadowGroup.hasParent()) {
                this.shadowGroup.remove();
            }
        }

        if (this.headGroup != null) {
            this.headGroup.clear();
            this.headGroup.setVisible(false);
            if (this.headGroup.hasParent()) {
                this.headGroup.remove();
            }
        }

        if (this.bodyGroup != null) {
            this.bodyGroup.clear();
            this.bodyGroup.setVisible(false);
            if (this.bodyGroup.hasParent()) {
                this.bodyGroup.remove();
            }
        }

    }

    /**
     * Builds the flight away from the current spot. It gives a small hop, climbs 256 above the
     * target anchor's height, then flies level to three body widths past the view's right edge.
     * The result is sampled into `pathPoints` like the target path.
     */
    public void buildHopPath() {
        // As in `buildTargetPath`, `row` holds the horizontal value (the exit x) and `col` the
        // vertical one (the target anchor's height).
        CellIndex exitPoint = new CellIndex((int)(this.world.mainCamera.position.x + (float)(this.world.viewWidth / 2) + this.bodyImage.getWidth() * 3.0F), this.getTileAnchor(this.targetX, this.targetY).col);
        this.landY = exitPoint.col + 256 - 38;
        this.pathLength = (int)Math.abs((float)(exitPoint.col + 256) - this.bodyGroup.getY());
        this.pathLength += (int)Math.abs((float)(exitPoint.row - 128) - this.bodyGroup.getX());
        this.pathLength += 256;
        this.pathDuration = 0.75F * ((float)this.pathLength / 256.0F);
        this.controlPoints[0].x = this.bodyGroup.getX();
        this.controlPoints[0].y = this.bodyGroup.getY();
        this.controlPoints[1].x = this.controlPoints[0].x;
        this.controlPoints[1].y = this.controlPoints[0].y;
        // The target cell's size sets the first bump: half its width across and half its height
        // up, with at least 21 up.
        Cell2 cell = this.map.tileGrid.cells[this.targetX][this.targetY];
        int halfWidth = cell.width / 2;
        int halfHeight = cell.height / 2;
        int clampedHalfHeight = halfHeight;
        if (halfHeight < 21) {
            clampedHalfHeight = 21;
        }

        float flightY = (float)(exitPoint.col + 256);
        this.controlPoints[2].x = this.controlPoints[0].x + (float)halfWidth;
        this.controlPoints[2].y = this.controlPoints[0].y + (float)clampedHalfHeight;
        // 128 units past the start, the path is already at cruising height, which makes the climb
        // steep.
        this.controlPoints[3].x = this.controlPoints[0].x + 128.0F;
        this.controlPoints[3].y = flightY;
        // The exit point is duplicated so the curve ends exactly on it.
        this.controlPoints[4].x = (float)exitPoint.row;
        this.controlPoints[4].y = flightY;
        this.controlPoints[5].x = this.controlPoints[4].x;
        this.controlPoints[5].y = flightY;

        for(int index = 0; index < 300; ++index) {
            this.hopPath.valueAt(this.tempPoint, this.pathT[index]);
            Vector3 point = this.pathPoints[index];
            Vector2 sample = this.tempPoint;
            point.x = (int)sample.x;
            point.y = (int)sample.y;
        }

    }

    /**
     * Replaces any current accessory with the region for `id`. It is mirrored horizontally, pivots
     * on its centre, and is placed at an offset from the front-left leg. Because it is a child of
     * `bodyGroup`, it moves and flips with the body.
     */
    public void setAccessory(int id) {
        if (this.accessory != null) {
            this.accessory.clear();
            this.accessory.setVisible(false);
            this.accessory.remove();
        }

        this.accessory = new Image(this.world.saveManager.atlas.findRegion("rs-" + id));
        this.accessory.setOrigin(this.accessory.getWidth() / 2.0F, this.accessory.getHeight() / 2.0F);
        this.accessory.setScale(-1.0F, 1.0F);
        this.bodyGroup.addActor(this.accessory);
        this.accessory.setX(this.frontLeft.getX() - 38.0F);
        this.accessory.setY(this.frontLeft.getY() - 50.0F);
        // Reordering slots the new image between the body and the left legs.
        this.updateZOrder();
    }

    /**
     * Stores the array as given. `buildEntryPath` later reads indices 0 to 7 as offsets from the
     * view's left edge and from 256 above its bottom edge.
     */
    public void setHopPoints(Vector2[] points) {
        this.hopPoints = points;
    }
}
