/*
 * Runs an aiming mini-game: a crosshair image loops along a closed Catmull-Rom path sampled once
 * in the constructor, while one or two CreatureActor2 hunters move between anchor points taken
 * from the same control points. Each update frame advances the hunters, picks the first hunter
 * whose hitbox touches sightCircle, moves the crosshair, and lets the timer bar fire six
 * SpinnerEffect volleys at that target. When all six volleys report finished, the targeted hunter
 * is hit and scoreMeter grows. Reaching killGoal either ends the stage with a run-away sequence
 * (level 5) or hands control to the phased finish in updateFinish.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class HuntStage {
    /**
     * PATH_POINTS control points define the spline. SAMPLE_POINTS and CIRCLE_SEGS must stay equal,
     * because samplePoints is sized by SAMPLE_POINTS but filled by a loop bounded by CIRCLE_SEGS,
     * and updateAim wraps by SAMPLE_POINTS.
     */
    private static final int PATH_POINTS    = 15;
    private static final int SAMPLE_POINTS  = 750;
    private static final int CIRCLE_SEGS    = 750;
    private static final int SPINNER_COUNT  = 6;
    private static final int ANCHOR_COUNT   = 8;
    /**
     * updateAim divides by PATH_SPEED, so the raw step per frame is delta / 150 * 750, which is
     * delta * 5 samples before it is rounded up.
     */
    private static final float PATH_SPEED   = 150.0F;
    private static final Color ALERT_COLOR  = new Color(1, 0.25F, 0.25F, 1.0F);

    private GameScreen game;

    /**
     * Only two slots exist, so the hunterCount given to the constructor must be 1 or 2. Loops over
     * live hunters use hunterCount, while dispose null-checks both slots.
     */
    public CreatureActor2[] hunters;
    private int hunterCount;
    public int killGoal;

    /**
     * The crosshair's hit area in world coordinates. updateAim moves it each frame and
     * updateTargets tests it.
     */
    public Circle sightCircle;

    private Vector2[] pathPoints;
    private Vector2[] anchorPoints;
    /**
     * Precomputed crosshair positions: each is a spline point minus half the image size, so it can
     * go straight to setPosition as the lower-left corner.
     */
    private Vector3[] samplePoints;
    private CatmullRomSpline<Vector2> pathSpline;

    private Image crosshairImage;
    private int halfWidth;
    private int halfHeight;

    private SpinnerEffect[] volleys;

    private BattleButton timerBar;
    public ResourceBar3 scoreMeter;

    private int levelId;
    private boolean alerted;
    private boolean hadTarget;
    /**
     * Index into hunters of the current target, or -1 when there is none. updateTargets recomputes
     * it every frame.
     */
    private int targetIndex;
    private float cooldown;

    private BattleBanner bonusBar;
    private float finishTimer;
    private int finishPhase;
    private boolean finishing;
    /**
     * Current index into samplePoints, kept within 0..SAMPLE_POINTS-1 by the wrap in updateAim.
     */
    private int pathIndex;

    /**
     * Builds the crosshair, path, hunters, volleys and meters in that order, since later
     * placements read sizes from objects already created. levelId picks the volley textures and
     * the ending, and killGoal is the score that ends the hunt.
     */
    public HuntStage(GameScreen game, int hunterCount, int levelId, int killGoal) {
        hunters = new CreatureActor2[2];
        pathPoints = new Vector2[PATH_POINTS];
        anchorPoints = new Vector2[ANCHOR_COUNT];
        samplePoints = new Vector3[SAMPLE_POINTS];
        pathIndex = 0;

        targetIndex = -1;
        alerted = false;
        volleys = new SpinnerEffect[SPINNER_COUNT];
        cooldown = 0F;
        hadTarget = false;
        finishing = false;
        finishTimer = 0F;
        finishPhase = 0;

        this.game = game;
        this.hunterCount = hunterCount;
        this.levelId = levelId;
        this.killGoal = killGoal;

        crosshairImage = new Image(game.saveManager.atlas.findRegion("crosshairs"));
        halfWidth = (int)crosshairImage.getWidth() / 2;
        halfHeight = (int)crosshairImage.getHeight() / 2;
        crosshairImage.setOrigin(halfWidth, halfHeight);
        crosshairImage.addAction(Actions.forever(Actions.rotateBy(-360.0F, 4.0F)));
        game.camera.stage.addActor(crosshairImage);

        float shortSide = game.level.viewHeight;
        // Scales the image half-width from the 720-unit-high stage to the view height, then
        // shrinks it to 77%. For a 100-wide image and viewHeight 720 the radius is 50 * 1 * 0.77 =
        // 38.5.
        sightCircle = new Circle(0.0F, 0.0F, crosshairImage.getWidth() / 2.0F * shortSide / 720.0F * 0.77F);

        for (int i = 0; i < PATH_POINTS; i++) {
            pathPoints[i] = new Vector2();
        }
        // The spline holds these Vector2 objects, so filling their coordinates below changes the
        // curve without rebuilding it.
        pathSpline = new CatmullRomSpline<>(pathPoints, false);

        // A non-continuous Catmull-Rom curve runs from the second to the second-to-last control
        // point. Duplicating points 0/1 and 13/14 therefore makes the curve start and end at
        // (centerX, 504), closing the loop. Points 8, 9, 11 and 12 reuse earlier coordinates, so
        // the path crosses itself.
        int centerX = game.camera.width / 2;
        pathPoints[0].x = (float)(centerX);
        pathPoints[0].y = 504.0F;
        pathPoints[1].x = (float)(centerX);
        pathPoints[1].y = 504.0F;
        // anchorPoints receive copies of the eight distinct positions, in a different order.
        // Copying keeps the scaling below from moving the spline's own points.
        anchorPoints[3] = new Vector2(pathPoints[0]);

        pathPoints[2].x = (float)(game.camera.width / 2 + 72);
        pathPoints[2].y = 432.0F;
        anchorPoints[5] = new Vector2(pathPoints[2]);

        pathPoints[3].x = (float)(game.camera.width / 2 - 72);
        pathPoints[3].y = 288.0F;
        anchorPoints[2] = new Vector2(pathPoints[3]);

        pathPoints[4].x = (float)(game.camera.width / 2);
        pathPoints[4].y = 216.0F;
        anchorPoints[4] = new Vector2(pathPoints[4]);

        pathPoints[5].x = (float)(game.camera.width / 2 + 72);
        pathPoints[5].y = 288.0F;
        anchorPoints[6] = new Vector2(pathPoints[5]);

        pathPoints[6].x = (float)(game.camera.width / 2 - 72);
        pathPoints[6].y = 432.0F;
        anchorPoints[1] = new Vector2(pathPoints[6]);

        pathPoints[7].x = (float)(game.camera.width / 2 - 216.0F);
        pathPoints[7].y = 360.0F;
        anchorPoints[0] = new Vector2(pathPoints[7]);

        pathPoints[8].x = pathPoints[3].x;
        pathPoints[8].y = pathPoints[3].y;

        pathPoints[9].x = pathPoints[2].x;
        pathPoints[9].y = pathPoints[2].y;

        pathPoints[10].x = (float)(game.camera.width / 2 + 216.0F);
        pathPoints[10].y = 360.0F;
        anchorPoints[7] = new Vector2(pathPoints[10]);

        pathPoints[11].x = pathPoints[5].x;
        pathPoints[11].y = pathPoints[5].y;

        pathPoints[12].x = pathPoints[6].x;
        pathPoints[12].y = pathPoints[6].y;

        pathPoints[13].x = pathPoints[0].x;
        pathPoints[13].y = pathPoints[0].y;

        pathPoints[14].x = pathPoints[0].x;
        pathPoints[14].y = pathPoints[0].y;

        // scale anchors from stage units to view units
        for (int i = 0; i < ANCHOR_COUNT; i++) {
            // For example, with a camera width of 1280 and a viewWidth of 640, x is halved, so an
            // anchor at 712 becomes 356. y uses the fixed 720-unit stage height instead.
            anchorPoints[i].x = anchorPoints[i].x * game.level.viewWidth / game.camera.width;
            anchorPoints[i].y = anchorPoints[i].y * game.level.viewHeight / 720F;
        }

        // Parameters i / 750 run from 0 to just below 1, so t = 1 is never sampled. The last
        // sample sits one step before the start point, which lets the index wrap without a
        // repeated frame.
        float[] interval = new float[CIRCLE_SEGS];
        for (int i = 0; i < CIRCLE_SEGS; i++) {
            interval[i] = i / (float)CIRCLE_SEGS;
        }

        Vector2 point = new Vector2();
        for (int i = 0; i < CIRCLE_SEGS; i++) {
            pathSpline.valueAt(point, interval[i]);
            // The spline coordinates are truncated to whole units before the half-size offset is
            // subtracted.
            samplePoints[i] = new Vector3((int)point.x - halfWidth, (int)point.y - halfHeight, 0.0F);
        }

        for (int i = 0; i < hunterCount; i++) {
            hunters[i] = new CreatureActor2(game, game.world.overlayLayer, levelId, game.world, this);
            hunters[i].setWaypoints(anchorPoints);
            // Every hunter shares the scaled anchors as waypoints. The second start argument is 0
            // for the first hunter and 3 for the second.
            hunters[i].start(2, (float)i * 3.0F);
            hunters[i].setInStage(true);
        }

        // update counts this down to zero each frame, and advanceCooldown raises it again.
        cooldown = 3.0F;
        timerBar = new BattleButton(game);
        timerBar.setX((int)(game.camera.width - timerBar.getSize() * 1.0F));
        timerBar.setY(20);

        // Level 6 alternates 221 and 222 across the four top volleys; every other level uses 220
        // for all six.
        int[] questIndices = {221, 222, 221, 222};
        int j;
        if (levelId == 6) {
            for (j = 0; j < 4; j++) {
                // The top four volleys sit at x = width / 5 * j along y 720. With a 1280-wide
                // camera that is 0, 256, 512 and 768.
                volleys[j] = new SpinnerEffect(game, questIndices[j], game.camera.width / 5 * j, 720);
            }
            // The last two start just past the left and right edges at y 576. Their placement uses
            // volleys[0]'s width, so volleys[0] must be created first.
            volleys[4] = new SpinnerEffect(game, 220, -volleys[0].getWidth(), 576);
            volleys[5] = new SpinnerEffect(game, 220, game.camera.width + volleys[0].getWidth(), 576);
        } else {
            for (j = 0; j < 4; j++) {
                volleys[j] = new SpinnerEffect(game, 220, game.camera.width / 5 * j, 720);
            }
            volleys[4] = new SpinnerEffect(game, 220, -volleys[0].getWidth(), 576);
            volleys[5] = new SpinnerEffect(game, 220, game.camera.width + volleys[0].getWidth(), 576);
        }

        scoreMeter = new ResourceBar3(game, game.camera.stage.getRoot(), levelId, this.killGoal);
        scoreMeter.moveX(game.camera.width - scoreMeter.getFrameWidth());
        scoreMeter.moveY(720 - scoreMeter.getIconSize());

        bonusBar = new BattleBanner(game);

        game.world.hintsEnabled = false;
        game.world.canSelect = false;
    }

    /**
     * Scratch vectors for hitsCircle. Being static, they are reused by every instance and every
     * call.
     */
    private static final Vector2 tmpCenter = new Vector2();
    private static final Vector2 tmpPointA = new Vector2();
    private static final Vector2 tmpPointB = new Vector2();

    /**
     * Drives the ending for levels other than 5, one phase at a time. Phase 0 waits 1.375 s and
     * resets the timer, and phase 1 runs once on the very next frame. Counted from that reset, the
     * portal starts at 1.5 s, the fade-out at 10 s and eventManager.advance at 21 s. From phase 5
     * on, no case matches and only the timer grows.
     */
    private void updateFinish(float delta) {
        finishTimer += delta;
        // the timer keeps running from phase 1 on, so later thresholds are cumulative
        switch (finishPhase) {
            case 0:
                if (finishTimer > 1.375F) {
                    finishTimer = 0.0F;
                    finishPhase++;
                }
                break;
            case 1:
                game.world.tileGrid.cells[19][38].data.choice = 3;
                game.level.focusCamera(17, 45);
                finishPhase++;
                break;
            case 2:
                if (finishTimer > 1.5F) {
                    hunters[0].startPortal();
                    game.world.tileGrid.cells[19][38].data.choice = 2;
                    finishPhase++;
                }
                break;
            case 3:
                if (finishTimer > 10.0F) {
                    hunters[0].fadeOutAll();
                    finishPhase++;
                }
                break;
            case 4:
                if (finishTimer > 21.0F) {
                    game.eventManager.advance();
                    finishPhase++;
                }
        }
    }

    /**
     * Recolours the crosshair only when the target state flips, using alerted as last frame's
     * state, so the 0.2 s colour action is not restarted every frame. Once killGoal is reached,
     * the colour is left as it is. The method then steps along the sampled path and maps the
     * crosshair centre into world space.
     */
    private void updateAim(float delta) {
        if (scoreMeter.filled < killGoal) {
            if (targetIndex == -1) {
                if (alerted) {
                    crosshairImage.clearActions();
                    crosshairImage.addAction(Actions.color(GameScreen.colorWhiteD, 0.2F));
                }
            } else if (!alerted) {
                crosshairImage.clearActions();
                crosshairImage.addAction(Actions.color(ALERT_COLOR, 0.2F));
            }
        }
        alerted = targetIndex != -1;
        // pathIndex is an int and ceil rounds any positive fraction up, so a frame with delta > 0
        // advances at least one sample. At delta 1/60 the raw step is 0.083, so the index moves
        // one sample per frame and a full loop takes 750 frames.
        pathIndex = (int)Math.ceil(pathIndex + delta / PATH_SPEED * SAMPLE_POINTS);
        // Wraps the index: 750 becomes 0 and 751 becomes 1.
        if (pathIndex > SAMPLE_POINTS - 1) {
            pathIndex -= SAMPLE_POINTS;
        }
        crosshairImage.setPosition(samplePoints[pathIndex].x, samplePoints[pathIndex].y);
        // Adds the half size back to get the crosshair centre, then scales stage units by
        // viewHeight / 720 on both axes. It finally offsets by the camera position minus half the
        // view, so the circle follows the scrolled world.
        sightCircle.setPosition(
                (samplePoints[pathIndex].x + halfWidth) * game.level.viewHeight / 720.0F + game.mainCamera.position.x - game.level.viewWidth / 2,
                (samplePoints[pathIndex].y + halfHeight) * game.level.viewHeight / 720.0F + game.mainCamera.position.y - game.level.viewHeight / 2);
    }

    /**
     * Counts a hit when any polygon edge passes within the radius of the centre, including the
     * closing edge from the last vertex back to the first (the i == 0 case). If no edge does, a
     * centre inside the polygon still counts, which covers a circle lying wholly inside.
     * Intersector is given the squared radius.
     */
    public static boolean hitsCircle(Polygon poly, Circle circle) {
        float[] vertices = poly.getVertices();
        tmpCenter.set(circle.x, circle.y);
        float radiusSq = circle.radius * circle.radius;
        for(int i = 0; i < vertices.length; i += 2) {
            if (i == 0) {
                if(Intersector.intersectSegmentCircle(tmpPointA.set(vertices[vertices.length - 2], vertices[vertices.length - 1]), tmpPointB.set(vertices[i], vertices[i + 1]), tmpCenter, radiusSq)) {
                    return true;
                }
            } else if(Intersector.intersectSegmentCircle(tmpPointA.set(vertices[i - 2], vertices[i - 1]), tmpPointB.set(vertices[i], vertices[i + 1]), tmpCenter, radiusSq)) {
                return true;
            }
        }
        return poly.contains(circle.x, circle.y);
    }

    /**
     * Targets the lowest-index hunter that has started its path, is not exiting, and has a body or
     * head hitbox touching sightCircle. Nothing is targeted once killGoal is reached. The 'yes'
     * sound plays only on the first frame a target appears, with hadTarget holding the previous
     * frame's result.
     */
    public void updateTargets() {
        targetIndex = -1;
        if (scoreMeter.filled < killGoal) {
            for (int i = 0; i < hunterCount && targetIndex == -1; i++) {
                if (hunters[i].pathStarted && !hunters[i].exiting &&
                        (hitsCircle(hunters[i].bodyHitbox, sightCircle) || hitsCircle(hunters[i].headHitbox, sightCircle))) {
                    targetIndex = i;
                }
            }
        }
        if (targetIndex != -1) {
            if (!hadTarget) {
                game.saveManager.playSound("yes");
            }
            hadTarget = true;
            return;
        }
        hadTarget = false;
    }

    /**
     * Adds 3 seconds and returns the result, with two overrides: a single hunter always gets 0,
     * and a reached killGoal always gets 5. For example, 1.2 becomes 4.2 with two hunters.
     */
    public float advanceCooldown() {
        cooldown += 3.0F;
        if (hunterCount == 1) {
            cooldown = 0.0F;
        }
        if (scoreMeter.filled >= killGoal) {
            cooldown = 5.0F;
        }
        return cooldown;
    }

    /**
     * Removes the crosshair from the stage and releases the bars, volleys, hunters and meters,
     * nulling each field. update must not be called afterwards.
     */
    public void dispose() {
        crosshairImage.clearActions();
        crosshairImage.setVisible(false);
        crosshairImage.remove();
        crosshairImage = null;

        timerBar.dispose();
        timerBar = null;

        for (int i = 0; i < SPINNER_COUNT; i++) {
            if (volleys[i] != null) {
                volleys[i].hide();
                volleys[i] = null;
            }
        }

        for (int i = 0; i < 2; i++) {
            if (hunters[i] != null) {
                hunters[i].dispose();
                hunters[i] = null;
            }
        }

        if (bonusBar != null) {
            bonusBar.clear();
            bonusBar = null;
        }

        scoreMeter.dispose();
        scoreMeter = null;
    }

    /**
     * Per-frame entry point. Hunters and the meter animate in every mode, but once finishing is
     * set only updateFinish runs. Otherwise targets are chosen before the crosshair moves, so the
     * hit test uses last frame's sightCircle position.
     */
    public void update(float delta) {
        for (int i = 0; i < hunterCount; i++) {
            hunters[i].update(delta);
        }
        scoreMeter.animate();

        if (finishing) {
            updateFinish(delta);
            return;
        }

        cooldown -= delta;
        if (cooldown < 0.0F) {
            cooldown = 0.0F;
        }

        updateTargets();
        updateAim(delta);

        // Releases a popup once it reports itself inactive, such as the FlashEffect created below
        // for level 6.
        if (game.level.popup != null && !game.level.popup.active) {
            game.level.popup.dispose();
            game.level.popup = null;
        }

        // All six volleys are started at the same hunter slot, and the hit lands only when every
        // one has finished. The exiting check stops a second hit on a hunter that is already
        // leaving.
        boolean allDone = true;
        for (int i = 0; i < SPINNER_COUNT; i++) {
            if (volleys[i].active) {
                volleys[i].update(delta);
            }
            if (!volleys[i].finished) {
                allDone = false;
            }
        }

        if (allDone && !hunters[volleys[0].slot].exiting) {
            game.saveManager.playSound("battlehit");
            hunters[volleys[0].slot].playExitEffect();
            scoreMeter.increment();

            // On level 6, the third and sixth hits trigger a flash and speed up hunter 0.
            if ((scoreMeter.filled == 3 || scoreMeter.filled == 6) && levelId == 6) {
                game.level.popup = new FlashEffect(game, game.camera.stage, false);
                hunters[0].multiplySpeed();
            }

            // scoreMeter grows by one per hit, so this equality catches exactly the frame the goal
            // is met.
            if (scoreMeter.filled == killGoal) {
                timerBar.finish();
                if (levelId == 5) {
                    // Level 5 ends here: surviving hunters run away. The parallel action fades the
                    // crosshair over 0.5 s while a 2 s delay runs beside it before
                    // eventManager.advance.
                    bonusBar.show(levelId, killGoal, 1.5F);
                    for (int i = 0; i < hunterCount; i++) {
                        if (!hunters[i].exiting) {
                            hunters[i].startRunAway();
                        }
                    }
                    crosshairImage.addAction(Actions.parallel(
                        Actions.fadeOut(0.5F),
                        Actions.sequence(
                            Actions.delay(2.0F),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    game.eventManager.advance();
                                }
                            })
                        )
                    ));
                } else {
                    // Other levels switch to updateFinish from the next frame on, which then owns
                    // the remaining timing.
                    finishing = true;
                    finishPhase = 0;
                    crosshairImage.addAction(Actions.parallel(
                        Actions.fadeOut(0.5F),
                        Actions.sequence(Actions.delay(2.0F))
                    ));
                    scoreMeter.fadeOut(0.5F);
                    hunters[0].resetPosition();
                }
            }

            // Resetting finished to false is what stops allDone from firing again on the next
            // frame; slot -1 marks that no hunter is targeted.
            for (int i = 0; i < SPINNER_COUNT; i++) {
                volleys[i].active = false;
                volleys[i].finished = false;
                volleys[i].slot = -1;
            }
        }

        // When the timer bar's update returns true while a target exists, that hunter is sped up
        // and all six volleys launch from its screen position toward its target screen position.
        // With no target, the 'resmissing' sound plays instead, and nothing happens while
        // craftState is visible.
        if (timerBar.update(delta, targetIndex != -1)) {
            if (!game.craftState.visible) {
                if (targetIndex != -1) {
                    game.saveManager.playSound("battlebolts");
                    hunters[targetIndex].speedUp();
                    for (int i = 0; i < SPINNER_COUNT; i++) {
                        volleys[i].start(targetIndex, hunters[targetIndex].getScreenX(), hunters[targetIndex].getScreenY(),
                                hunters[targetIndex].getTargetScreenX(), hunters[targetIndex].getTargetScreenY());
                    }
                } else {
                    game.saveManager.playSound("resmissing");
                }
            }
        }
    }
}
