/*
 * Builds an animated pet figure from texture-atlas pieces in scene2d groups. rebuildAppearance
 * creates and places a type's parts and must run before the per-frame code. Each frame, update
 * plays chatter sounds and, by state and nextState, runs a sleeping head bob, an idle loop of
 * blinks, bounce, leg wiggle, tail and wings, or a talking loop with mouth and head motion. speak
 * and setState change that pair; waking hands a pending message to the host's bar once timers
 * expire. Side 1 mirrors the parts group by negative x-scale, while label and bar get mirrored
 * coordinates by hand.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Interpolation;

/**
 * The constructor builds only the three groups and the eight wing frames. The ring, eyes, legs,
 * nameplate and other parts exist only after the first rebuildAppearance call, so setState,
 * update, the position getters, hideNameplate and setPetScale read null fields until then. Nothing
 * is attached to the parent group until setActive(true) runs.
 */
public class PetView {
    /**
     * Shared game object: this view reads the atlas, the seeded random source, the camera width,
     * the label texts and the message bar from it, and plays sounds through it.
     */
    private GameScreen host;
    /**
     * Receives the parts, label and bar groups through setActive; dispose hides this group and
     * removes it from its own parent as well.
     */
    private Group parent;
    /**
     * Compared with 1 in the constructor and for progress-bar placement, and with 0 for the label;
     * 1 mirrors the parts horizontally and places label and bar at mirrored x positions, 0 leaves
     * them unmirrored.
     */
    private int side;
    /**
     * Holds the ring, halo, nameplate slices, body parts, wing frames and headGroup. setPosition
     * moves it; its scale is (-1, 1) for side 1, or whatever setPetScale sets.
     */
    private Group flipGroup;
    /**
     * Passed to the name label as its target group; it is never mirrored, which is why the label's
     * x is worked out by hand for side 1.
     */
    private Group effectGroup;
    /**
     * Contains the head image at its local (0, 0) plus eyes, eyebrows, ears, mouth and beard, so
     * rotating or moving this group carries the whole face. Its origin, set per type, is the pivot
     * for the sleep tilt, the nods and the wake-up motion.
     */
    private Group headGroup;
    private Image headImage;
    private Image mouthTopImage;
    private Image mouthBottomImage;
    private Image rightEyebrow;
    private Image leftEyebrow;
    private Image rightEarImage;
    private Image leftEarImage;
    private Image bodyImage;
    private Image tailImage;
    private Image backLeftImage;
    private Image backRightImage;
    private Image frontLeftImage;
    private Image frontRightImage;
    private BitmapLabel nameLabel;
    private Image nameplateLeft;
    private Image nameplateMiddle;
    private Image nameplateRight;
    private Image haloImage;
    public Image ringImage;
    /**
     * Timing of playBounce: the body grows to squashScale over 0.6 s, holds 0.125 s, then returns
     * to 1 over 0.5 s, a 1.225 s cycle before the next one can start.
     */
    private float squashDuration = 0.6F;
    private float stretchDuration = 0.5F;
    private float pauseDelay = 0.125F;
    private float squashScale = 1.0175F;
    /**
     * Created on the first rebuildAppearance call that asks for it and kept afterwards; while the
     * pet sleeps, a click on it zeroes the sleep countdown.
     */
    public ClickableImage progressBar;
    /**
     * Parent of the progress bar, attached to and detached from the parent group alongside the
     * other two groups; null until a bar is created.
     */
    private Group barGroup;
    /**
     * Non-null only after a rebuild with bearded set; both beard images sit inside headGroup.
     */
    public Image beardTopImage;
    public Image beardBottomImage;
    /**
     * Four frames per eye. At most one is visible: the frame index climbs toward 3 while opening
     * and falls to -1, where all four are hidden, while closing.
     */
    private Image[] rightEyes = new Image[4];
    private Image[] leftEyes = new Image[4];
    /**
     * Twelve entries, the same count as the type values 0 to 11 that rebuildAppearance lays out
     * and as the length of chatterCounts.
     */
    public static final String[] petNames = new String[]{"owl", "boar", "squirrel", "cat", "fox", "skunk", "monkey", "dog", "rabbit", "hamster", "guineapig", "unicorn"};
    /**
     * Holds the last value passed to setActive.
     */
    public boolean active = false;
    /**
     * Animation flags per eye. The start methods set them in pairs, and each step method clears
     * its own flag when its frame index reaches the end of the range.
     */
    private boolean rightEyeClosing = false;
    private boolean leftEyeClosing = false;
    private boolean rightEyeOpening = false;
    private boolean leftEyeOpening = false;
    /**
     * Accumulate frame time and are set back to zero, not reduced, on each frame advance, so each
     * eye frame lasts at least one interval plus part of a tick.
     */
    private float rightEyeTimer;
    private float leftEyeTimer;
    /**
     * Current eye frame, from -1 (all hidden) to 3. Starts at 0, so the first opening begins with
     * frame 0 shown.
     */
    private int leftEyeFrame = 0;
    private int rightEyeFrame = 0;
    /**
     * Seconds per eye frame; overwritten by startEyesOpening and startDoubleBlink, with 0.0325 and
     * 0.04 in the idle cycle.
     */
    private float leftEyeInterval = 0.125F;
    private float rightEyeInterval = 0.125F;
    /**
     * Idle cycle: idlePhase 0 starts opening, 1 waits for it and starts closing, 2 waits for that
     * and draws idleDuration, 3 counts idleTimer up to it and returns to 0.
     */
    private float idleDuration;
    private float idleTimer = 0.0F;
    private int idlePhase = 0;
    /**
     * Eight wing images created in the constructor; updateWingFlap keeps at most one of them
     * visible, stepping wingFrame by wingStep each wingInterval seconds.
     */
    private Image[] wingFrames = new Image[8];
    private int wingFrame = 0;
    private int wingStep = 1;
    private float wingInterval = 0.125F;
    private float wingTimer = 0.0F;
    /**
     * State codes follow the order of stateNames: 0, 1 and 2. When state equals nextState, update
     * runs the loop for that state; when they differ, update moves toward nextState.
     */
    private int state = 2;
    private int nextState = 2;
    /**
     * Sleep countdown set by setStateWithTimer, then reused by updateDeparture for its 0.6 s and
     * 0.125 s delays before the bubble appears.
     */
    private float stateTimer;
    /**
     * Step of updateDeparture, 0 or 1; speak resets it to 0.
     */
    private int actionStep = 0;
    /**
     * Message shown by updateDeparture when the wake-up delays end.
     */
    private String pendingMessage;
    /**
     * Set by setPetScale; while true, update skips the click check and the chatter sounds.
     */
    private boolean scaled = false;
    /**
     * Read by rebuildAppearance, so changing mini, bearded or angry takes effect at the next
     * rebuild. mini also speeds the wing flap, and bearded also drives the lower beard in
     * playIdleActions.
     */
    public boolean mini = false;
    public boolean bearded = false;
    public boolean angry = false;
    /**
     * Both arrays hold the same twelve values, each type 0 to 11 exactly once.
     */
    public static final int[] petOrder = new int[]{3, 7, 8, 9, 10, 2, 1, 4, 5, 6, 0, 11};
    public static final int[] rockPetOrder = new int[]{3, 7, 8, 9, 10, 2, 1, 4, 5, 6, 0, 11};
    public static final String[] stateNames = new String[]{"sleep", "talk", "idle"};
    /**
     * Chatter sound timing: chatterTimer counts up to chatterInterval, then the next clip of the
     * current type is played and a new interval is drawn.
     */
    private float chatterTimer;
    private float chatterInterval;
    private int chatterIndex;
    /**
     * Number of chatter clips per type, indexed by type. Sound keys are the type, a dash and an
     * index below this count, for example "4-3" for type 4 with its four clips.
     */
    public static final int[] chatterCounts = new int[]{3, 2, 2, 3, 4, 2, 3, 3, 3, 3, 3, 2};
    /**
     * Set by rebuildAppearance and used in atlas region names, sound keys and the per-type
     * switches; values 0 to 11 have layouts.
     */
    public int type;

    /**
     * Stores the code, then applies side effects for 0 and 1. Any other value is stored as is and
     * leaves nextState alone, so an earlier nextState of 1 still leads update into the wake-up
     * path. Needs the parts from rebuildAppearance.
     */
    public void setState(int newState) {
        this.state = newState;
        switch(this.state) {
            // Sleeping: nextState is matched, so update runs only the head bob, with no countdown,
            // until speak or setNextState asks for something else.
            case 0:
                this.nextState = newState;

                // Shows just frame 3, the frame the opening sequence ends on, for both eyes.
                for(int i = 0; i < 4; ++i) {
                    this.leftEyes[i].setVisible(i == 3);
                }

                for(int i = 0; i < 4; ++i) {
                    this.rightEyes[i].setVisible(i == 3);
                }

                // Sleep pose: head tilted to -15 degrees and front legs to 10 and -55.
                // playHeadTilt later rocks the head between -15 and -23 from here.
                this.headGroup.setRotation(-15.0F);
                this.frontRightImage.setRotation(10.0F);
                this.frontLeftImage.setRotation(-55.0F);
                return;
            // 1 is not stored directly: state becomes 2 and nextState 1, so update goes through
            // updateDeparture, which sets state to 1 only after its delay and shows the pending
            // bubble. The head is set upright at once.
            case 1:
                this.state = 2;
                this.nextState = 1;
                this.headGroup.setRotation(0.0F);
            default:
        }
    }

    /**
     * The timer is kept only for state 0 and zeroed otherwise. Example: setStateWithTimer(0, 5)
     * followed by speak(msg) bobs the head for 5 s, plays the wake sound, runs the talking loop
     * for 0.6 s and then shows msg.
     */
    public void setStateWithTimer(int newState, float timer) {
        this.stateTimer = newState == 0 ? timer : 0.0F;
        this.setState(newState);
    }

    /**
     * Detaching clears the parts and label groups of all children and actions, so after
     * setActive(false) the pet shows nothing until rebuildAppearance recreates and reattaches the
     * parts; setActive(true) alone reattaches only the emptied groups.
     */
    public void setActive(boolean isActive) {
        this.active = isActive;
        if (!isActive) {
            this.flipGroup.clear();
            this.flipGroup.setVisible(false);
            this.flipGroup.remove();
            this.effectGroup.clear();
            this.effectGroup.setVisible(false);
            this.effectGroup.remove();
            // The bar group is only hidden and detached, not cleared, so the progress bar stays
            // inside it.
            if (this.barGroup != null) {
                this.barGroup.setVisible(false);
                this.barGroup.remove();
            }
        } else {
            // hasParent checks keep a repeated call from adding the groups twice.
            if (!this.flipGroup.hasParent()) {
                this.parent.addActor(this.flipGroup);
            }

            if (!this.effectGroup.hasParent()) {
                this.parent.addActor(this.effectGroup);
            }

            // Resets each group to opaque white, so a tint or fade left on it earlier does not
            // carry over.
            this.flipGroup.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            this.flipGroup.setVisible(true);
            this.effectGroup.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            this.effectGroup.setVisible(true);
            if (this.barGroup != null) {
                if (!this.barGroup.hasParent()) {
                    this.parent.addActor(this.barGroup);
                }

                this.barGroup.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                this.barGroup.setVisible(true);
            }

        }
    }

    /**
     * Moves the whole parts group; the label and bar groups are not moved, and getAbsoluteY reads
     * back this y.
     */
    public void setPosition(int x, int y) {
        this.flipGroup.setX((float)x);
        this.flipGroup.setY((float)y);
    }

    /**
     * Changes the parts group's position among the parent's children; an index past the child
     * count moves it to the front.
     */
    public void setDepth(int zIndex) {
        this.flipGroup.setZIndex(zIndex);
    }

    /**
     * Replaces each per-type part with fresh images for petType, honoring mini, bearded and angry,
     * then lays out nameplate, label and parts and sets drawing order. The ring, halo, wing
     * frames, headGroup, label and progress bar are reused across calls; the rest are removed and
     * recreated. withProgressBar matters only while no bar exists, and withHalo false removes an
     * existing halo.
     */
    public void rebuildAppearance(int petType, boolean withProgressBar, boolean withHalo) {
        this.chatterTimer = 0.0F;
        // The first chatter interval after a rebuild is 0.5 to 1 s; later ones are 1.5 to 3.5 s.
        // chatterIndex is not reset here, so the clip sequence carries on.
        this.chatterInterval = this.host.seededRandom.nextFloat() / 2.0F + 0.5F;
        this.type = petType;
        // Mini pets use 0.55 of the atlas size; the scale is applied through setSize on each part,
        // not through the group scale.
        float scale = this.mini ? 0.55F : 1.0F;
        int i;

        // Wing frames are created once in the constructor, so only their width is adjusted here,
        // for example 84 * 0.55 = 46.2 for mini. They are reattached if setActive(false) detached them.
        for(i = 0; i < 8; ++i) {
            this.wingFrames[i].setWidth(84.0F * scale);
            if (!this.wingFrames[i].hasParent()) {
                this.flipGroup.addActor(this.wingFrames[i]);
            }
        }

        // The halo is created and tinted once, then only reattached on later calls; asking for no
        // halo hides, detaches and drops it.
        if (withHalo) {
            if (this.haloImage == null) {
                this.haloImage = new Image(this.host.saveManager.atlas.findRegion("circle"));
                this.haloImage.setColor(0.33333334F, 0.65882355F, 0.8666667F, 1.0F);
                this.flipGroup.addActor(this.haloImage);
            } else if (!this.haloImage.hasParent()) {
                this.flipGroup.addActor(this.haloImage);
            }
        } else if (this.haloImage != null) {
            this.haloImage.setVisible(false);
            this.haloImage.remove();
            this.haloImage = null;
        }

        // The ring is created once and never replaced, so its size from the atlas region stays the
        // same for all types; most of the layout below is measured from it.
        if (this.ringImage == null) {
            this.ringImage = new Image(this.host.saveManager.atlas.findRegion("d-ring"));
            this.flipGroup.addActor(this.ringImage);
        } else if (!this.ringImage.hasParent()) {
            this.flipGroup.addActor(this.ringImage);
        }

        // The halo is 98% of the ring size, for example 294 by 294 for a 300 by 300 ring, and is
        // centered on it further down.
        if (this.haloImage != null) {
            this.haloImage.setWidth(this.ringImage.getWidth() * 0.98F);
            this.haloImage.setHeight(this.ringImage.getHeight() * 0.98F);
        }

        // mini is checked last, so a mini bearded pet shows the mini label.
        String displayName = this.host.settings.petLabels[this.type];
        if (this.bearded) {
            displayName = this.host.settings.beardedLabel;
        }

        if (this.mini) {
            displayName = this.host.settings.miniLabel;
        }

        // The label is created once and only retargeted with new text on later rebuilds.
        if (this.nameLabel == null) {
            this.nameLabel = new BitmapLabel(displayName, this.host.saveManager.atlas, this.effectGroup);
        } else {
            this.nameLabel.setText(displayName, this.host.saveManager.atlas, this.effectGroup);
        }

        // The shadow is offset two units vertically and not at all horizontally.
        this.nameLabel.shadowOffsetX = 0.0F;
        this.nameLabel.shadowOffsetY = 2.0F;
        // headGroup is reattached after setActive(false) cleared the parts group; its own children
        // survive that clear and are replaced below.
        if (!this.headGroup.hasParent()) {
            this.flipGroup.addActor(this.headGroup);
        }

        // Old slices are dropped because new ones are cut below on every rebuild.
        if (this.nameplateLeft != null) {
            this.nameplateLeft.setVisible(false);
            this.nameplateLeft.remove();
            this.nameplateLeft = null;
        }

        if (this.nameplateMiddle != null) {
            this.nameplateMiddle.setVisible(false);
            this.nameplateMiddle.remove();
            this.nameplateMiddle = null;
        }

        if (this.nameplateRight != null) {
            this.nameplateRight.setVisible(false);
            this.nameplateRight.remove();
            this.nameplateRight = null;
        }

        // The nameplate is cut into left, middle and right slices; the middle slice stretches with the name.
        TextureRegion plateRegion = this.host.saveManager.atlas.findRegion("d-nameplate");
        // From the region's left edge: the left slice is columns 0 to 75, the middle slice the two
        // columns 75 and 76, the right slice 76 to 151, all 48 high. The middle slice is stretched
        // to the width chosen below.
        TextureRegion sliceRegion = new TextureRegion(plateRegion.getTexture(), plateRegion.getRegionX(), plateRegion.getRegionY(), 76, 48);
        this.nameplateLeft = new Image(sliceRegion);
        this.flipGroup.addActor(this.nameplateLeft);
        sliceRegion = new TextureRegion(plateRegion.getTexture(), plateRegion.getRegionX() + 76 - 1, plateRegion.getRegionY(), 2, 48);
        this.nameplateMiddle = new Image(sliceRegion);
        this.flipGroup.addActor(this.nameplateMiddle);
        sliceRegion = new TextureRegion(plateRegion.getTexture(), plateRegion.getRegionX() + 76, plateRegion.getRegionY(), 76, 48);
        this.nameplateRight = new Image(sliceRegion);
        this.flipGroup.addActor(this.nameplateRight);
        // Middle width is 0 for names up to 131.75 wide, leaving a 152-wide plate; otherwise 1.2
        // times the name width, truncated, minus 153, or ring width minus 153 for names wider than
        // the ring. Example: a 150-wide name gives 180 - 153 = 27, a 179-wide plate.
        if (this.nameLabel.getTextWidth() > 131.75F) {
            if (this.nameLabel.getTextWidth() > this.ringImage.getWidth()) {
                this.nameplateMiddle.setWidth(this.ringImage.getWidth() - 153.0F);
            } else {
                this.nameplateMiddle.setWidth((float)((int)(this.nameLabel.getTextWidth() * 1.2F) - 153));
            }
        } else {
            this.nameplateMiddle.setWidth(0.0F);
        }

        // Each part follows the same pattern: any old image is hidden, stripped of actions,
        // detached and dropped, then a new one is built from the type's atlas region, scaled for
        // mini and added to its group. Without the removal the old part would stay drawn beside
        // the new one.
        if (this.tailImage != null) {
            this.tailImage.setVisible(false);
            this.tailImage.clear();
            this.tailImage.remove();
            this.tailImage = null;
        }

        this.tailImage = new Image(this.host.saveManager.atlas.findRegion("d-tail-" + this.type));
        if (scale != 1.0F) {
            this.tailImage.setSize(this.tailImage.getWidth() * scale, this.tailImage.getHeight() * scale);
        }

        this.flipGroup.addActor(this.tailImage);
        if (this.bodyImage != null) {
            this.bodyImage.setVisible(false);
            this.bodyImage.clear();
            this.bodyImage.remove();
            this.bodyImage = null;
        }

        this.bodyImage = new Image(this.host.saveManager.atlas.findRegion("d-body-" + this.type));
        if (scale != 1.0F) {
            this.bodyImage.setSize(this.bodyImage.getWidth() * scale, this.bodyImage.getHeight() * scale);
        }

        this.flipGroup.addActor(this.bodyImage);
        if (this.headImage != null) {
            this.headImage.setVisible(false);
            this.headImage.clear();
            this.headImage.remove();
            this.headImage = null;
        }

        // angry picks the red head region instead of the plain one.
        if (!this.angry) {
            this.headImage = new Image(this.host.saveManager.atlas.findRegion("d-head-" + this.type));
        } else {
            this.headImage = new Image(this.host.saveManager.atlas.findRegion("d-redhead-" + this.type));
        }

        if (scale != 1.0F) {
            this.headImage.setSize(this.headImage.getWidth() * scale, this.headImage.getHeight() * scale);
        }

        // Face parts go into headGroup; body parts go straight into the parts group.
        this.headGroup.addActor(this.headImage);
        if (this.backLeftImage != null) {
            this.backLeftImage.setVisible(false);
            this.backLeftImage.clear();
            this.backLeftImage.remove();
            this.backLeftImage = null;
        }

        this.backLeftImage = new Image(this.host.saveManager.atlas.findRegion("d-backleft-" + this.type));
        if (scale != 1.0F) {
            this.backLeftImage.setSize(this.backLeftImage.getWidth() * scale, this.backLeftImage.getHeight() * scale);
        }

        this.flipGroup.addActor(this.backLeftImage);
        if (this.backRightImage != null) {
            this.backRightImage.setVisible(false);
            this.backRightImage.clear();
            this.backRightImage.remove();
            this.backRightImage = null;
        }

        this.backRightImage = new Image(this.host.saveManager.atlas.findRegion("d-backright-" + this.type));
        if (scale != 1.0F) {
            this.backRightImage.setSize(this.backRightImage.getWidth() * scale, this.backRightImage.getHeight() * scale);
        }

        this.flipGroup.addActor(this.backRightImage);
        if (this.frontLeftImage != null) {
            this.frontLeftImage.setVisible(false);
            this.frontLeftImage.clear();
            this.frontLeftImage.remove();
            this.frontLeftImage = null;
        }

        this.frontLeftImage = new Image(this.host.saveManager.atlas.findRegion("d-frontleft-" + this.type));
        if (scale != 1.0F) {
            this.frontLeftImage.setSize(this.frontLeftImage.getWidth() * scale, this.frontLeftImage.getHeight() * scale);
        }

        this.flipGroup.addActor(this.frontLeftImage);
        if (this.frontRightImage != null) {
            this.frontRightImage.setVisible(false);
            this.frontRightImage.clear();
            this.frontRightImage.remove();
            this.frontRightImage = null;
        }

        this.frontRightImage = new Image(this.host.saveManager.atlas.findRegion("d-frontright-" + this.type));
        if (scale != 1.0F) {
            this.frontRightImage.setSize(this.frontRightImage.getWidth() * scale, this.frontRightImage.getHeight() * scale);
        }

        this.flipGroup.addActor(this.frontRightImage);
        if (this.mouthTopImage != null) {
            this.mouthTopImage.setVisible(false);
            this.mouthTopImage.clear();
            this.mouthTopImage.remove();
            this.mouthTopImage = null;
        }

        this.mouthTopImage = new Image(this.host.saveManager.atlas.findRegion("d-mouthtop-" + this.type));
        if (scale != 1.0F) {
            this.mouthTopImage.setSize(this.mouthTopImage.getWidth() * scale, this.mouthTopImage.getHeight() * scale);
        }

        this.headGroup.addActor(this.mouthTopImage);
        if (this.mouthBottomImage != null) {
            this.mouthBottomImage.setVisible(false);
            this.mouthBottomImage.clear();
            this.mouthBottomImage.remove();
            this.mouthBottomImage = null;
        }

        this.mouthBottomImage = new Image(this.host.saveManager.atlas.findRegion("d-mouthbottom-" + this.type));
        if (scale != 1.0F) {
            this.mouthBottomImage.setSize(this.mouthBottomImage.getWidth() * scale, this.mouthBottomImage.getHeight() * scale);
        }

        this.headGroup.addActor(this.mouthBottomImage);
        if (this.beardTopImage != null) {
            this.beardTopImage.setVisible(false);
            this.beardTopImage.clear();
            this.beardTopImage.remove();
            this.beardTopImage = null;
        }

        if (this.beardBottomImage != null) {
            this.beardBottomImage.setVisible(false);
            this.beardBottomImage.clear();
            this.beardBottomImage.remove();
            this.beardBottomImage = null;
        }

        // Beard images are created only for bearded pets and are not resized for mini.
        if (this.bearded) {
            this.beardTopImage = new Image(this.host.saveManager.atlas.findRegion("d-beardtop-" + this.type));
            this.headGroup.addActor(this.beardTopImage);
            this.beardBottomImage = new Image(this.host.saveManager.atlas.findRegion("d-beardbottom-" + this.type));
            this.headGroup.addActor(this.beardBottomImage);
        }

        if (this.leftEyebrow != null) {
            this.leftEyebrow.setVisible(false);
            this.leftEyebrow.clear();
            this.leftEyebrow.remove();
            this.leftEyebrow = null;
        }

        // Type 11 gets no eyebrows, and its layout case below never touches them, while the cases
        // for types 0 to 10 all do, so these fields must be non-null for those types. Bearded pets
        // use the gray eyebrow regions.
        if (this.type != 11) {
            if (!this.bearded) {
                this.leftEyebrow = new Image(this.host.saveManager.atlas.findRegion("d-lefteyebrow-" + this.type));
            } else {
                this.leftEyebrow = new Image(this.host.saveManager.atlas.findRegion("d-leftgrayeyebrow-" + this.type));
            }

            if (scale != 1.0F) {
                this.leftEyebrow.setSize(this.leftEyebrow.getWidth() * scale, this.leftEyebrow.getHeight() * scale);
            }

            this.headGroup.addActor(this.leftEyebrow);
        }

        if (this.rightEyebrow != null) {
            this.rightEyebrow.setVisible(false);
            this.rightEyebrow.clear();
            this.rightEyebrow.remove();
            this.rightEyebrow = null;
        }

        if (this.type != 11) {
            if (!this.bearded) {
                this.rightEyebrow = new Image(this.host.saveManager.atlas.findRegion("d-righteyebrow-" + this.type));
            } else {
                this.rightEyebrow = new Image(this.host.saveManager.atlas.findRegion("d-rightgrayeyebrow-" + this.type));
            }

            if (scale != 1.0F) {
                this.rightEyebrow.setSize(this.rightEyebrow.getWidth() * scale, this.rightEyebrow.getHeight() * scale);
            }

            this.headGroup.addActor(this.rightEyebrow);
        }

        if (this.leftEarImage != null) {
            this.leftEarImage.setVisible(false);
            this.leftEarImage.clear();
            this.leftEarImage.remove();
            this.leftEarImage = null;
        }

        this.leftEarImage = new Image(this.host.saveManager.atlas.findRegion("d-leftear-" + this.type));
        if (scale != 1.0F) {
            this.leftEarImage.setSize(this.leftEarImage.getWidth() * scale, this.leftEarImage.getHeight() * scale);
        }

        this.headGroup.addActor(this.leftEarImage);
        if (this.rightEarImage != null) {
            this.rightEarImage.setVisible(false);
            this.rightEarImage.clear();
            this.rightEarImage.remove();
            this.rightEarImage = null;
        }

        this.rightEarImage = new Image(this.host.saveManager.atlas.findRegion("d-rightear-" + this.type));
        if (scale != 1.0F) {
            this.rightEarImage.setSize(this.rightEarImage.getWidth() * scale, this.rightEarImage.getHeight() * scale);
        }

        this.headGroup.addActor(this.rightEarImage);
        // Region names end with a frame number 0 to 3 appended to the prefix; angry uses the
        // red-eye regions.
        String leftEyePrefix;
        String rightEyePrefix;
        if (!this.angry) {
            leftEyePrefix = "d-lefteye-" + this.type + "-";
            rightEyePrefix = "d-righteye-" + this.type + "-";
        } else {
            leftEyePrefix = "d-leftredeye-" + this.type + "-";
            rightEyePrefix = "d-rightredeye-" + this.type + "-";
        }

        // Both eyes are rebuilt in one loop with all four frames added to headGroup; the layout
        // case below hides them and the blink code picks the visible frame.
        for(i = 0; i < 4; ++i) {
            if (this.rightEyes[i] != null) {
                this.rightEyes[i].setVisible(false);
                this.rightEyes[i].clear();
                this.rightEyes[i].remove();
                this.rightEyes[i] = null;
            }

            this.rightEyes[i] = new Image(this.host.saveManager.atlas.findRegion(rightEyePrefix + i));
            if (scale != 1.0F) {
                this.rightEyes[i].setSize(this.rightEyes[i].getWidth() * scale, this.rightEyes[i].getHeight() * scale);
            }

            this.headGroup.addActor(this.rightEyes[i]);
            if (this.leftEyes[i] != null) {
                this.leftEyes[i].setVisible(false);
                this.leftEyes[i].clear();
                this.leftEyes[i].remove();
                this.leftEyes[i] = null;
            }

            this.leftEyes[i] = new Image(this.host.saveManager.atlas.findRegion(leftEyePrefix + i));
            if (scale != 1.0F) {
                this.leftEyes[i].setSize(this.leftEyes[i].getWidth() * scale, this.leftEyes[i].getHeight() * scale);
            }

            this.headGroup.addActor(this.leftEyes[i]);
        }

        // The nameplate sits 18 units up and the ring starts 1.25 plate heights above it: 18 + 48
        // × 1.25 = 78. The ring's x is 1.5% of the camera width, 12 for an 800-wide camera.
        this.nameplateLeft.setY(18.0F);
        this.nameplateMiddle.setY(18.0F);
        this.nameplateRight.setY(18.0F);
        this.ringImage.setX(this.host.camera.width * 0.015F);
        this.ringImage.setY(this.nameplateLeft.getY() + this.nameplateLeft.getHeight() * 1.25F);
        if (this.haloImage != null) {
            // Centers the halo on the ring: with a 300 ring and a 294 halo, the halo's x is ring x
            // + 150 - 147, so ring x + 3.
            this.haloImage.setX(this.ringImage.getX() + this.ringImage.getWidth() / 2.0F - this.haloImage.getWidth() / 2.0F);
            this.haloImage.setY(this.ringImage.getY() + this.ringImage.getHeight() / 2.0F - this.haloImage.getHeight() / 2.0F);
        }

        // The middle slice is centered on the ring's center and truncated to a whole unit, and the
        // end slices butt against it. Example: ring x 12, width 300 and middle width 0 give middle
        // x 162, left slice 86 to 162, right slice 162 to 238.
        this.nameplateMiddle.setX((float)((int)(this.ringImage.getX() + this.ringImage.getWidth() / 2.0F - this.nameplateMiddle.getWidth() / 2.0F)));
        this.nameplateLeft.setX(this.nameplateMiddle.getX() - this.nameplateLeft.getWidth());
        this.nameplateRight.setX(this.nameplateMiddle.getX() + this.nameplateMiddle.getWidth());
        float labelScale = 1.0F;

        float plateWidth;
        BitmapLabel label;
        // Shrinks the label by 0.05 per step until its text is at most 90% of the plate width; the
        // loop ends only if setScale3 reduces what getTextWidth reports. For the 179-wide plate
        // above, a 150-wide name already fits under 161.1 and no step runs.
        for(plateWidth = this.nameplateLeft.getWidth() + this.nameplateMiddle.getWidth() + this.nameplateRight.getWidth(); this.nameLabel.getTextWidth() > plateWidth * 0.9F; this.nameLabel.setScale3(labelScale, labelScale)) {
            labelScale -= 0.05F;
        }

        label = this.nameLabel;
        // Glyph and shadow colors come from the host's shared palette.
        Color color = GameScreen.colorWhiteC;
        label.setGlyphColor(color.r, color.g, color.b, color.a);
        label = this.nameLabel;
        color = GameScreen.colorTeal;
        label.setShadowColor(color.r, color.g, color.b, color.a);
        float anchorX;
        float offsetX;
        // The label lives in the unmirrored label group, so for side 1 its x is mirrored by hand:
        // camera width minus plate center minus half the text. Example: width 800, plate center
        // 162, text 100 gives 588, centering the text at 638, where the mirrored parts group draws
        // the plate. Side 0 centers on 162, giving 112.
        if (this.side == 0) {
            label = this.nameLabel;
            anchorX = this.nameplateMiddle.getX() + this.nameplateMiddle.getWidth() / 2.0F;
            offsetX = this.nameLabel.getTextWidth() / 2.0F;
        } else {
            label = this.nameLabel;
            anchorX = (float)this.host.camera.width;
            offsetX = this.nameplateMiddle.getX() + this.nameplateMiddle.getWidth() / 2.0F + this.nameLabel.getTextWidth() / 2.0F;
        }

        label.layoutX(anchorX - offsetX);
        // The y is the point 72.5% up the middle slice, 18 + 48 × 0.725 = 52.8, less the label's
        // maximum glyph height scaled by the factor the fit loop chose.
        this.nameLabel.layoutY(this.nameplateMiddle.getY() + this.nameplateMiddle.getHeight() * 0.725F - this.nameLabel.getMaxHeight() * labelScale);
        // Per-type layout. Body offsets come from the ring; legs, wings, tail and headGroup mostly
        // from the body (types 0 and 1 take several from the ring); face parts from the head image
        // at headGroup's origin. Each setOrigin is the pivot for that part's rotations and scales.
        // Every case hides all eye frames, so the blink code starts with none shown, and then
        // assigns z-indexes.
        switch(this.type) {
            case 0:
                // Type 0: wings, left eyebrow and both ears are hidden, and updateNormal and
                // updateTalk skip its wing flap. Its head group pivots at the head image's center.
                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setVisible(false);
                }

                this.headGroup.setOrigin(this.headImage.getWidth() / 2.0F, this.headImage.getHeight() / 2.0F);
                this.leftEyebrow.setVisible(false);
                this.leftEarImage.setVisible(false);
                this.rightEarImage.setVisible(false);
                this.tailImage.setX(this.ringImage.getX() + 38.0F);
                this.tailImage.setY(this.ringImage.getY() - 29.0F);
                this.bodyImage.setX(this.ringImage.getX() + 37.0F);
                this.bodyImage.setY(this.ringImage.getY() + 10.0F);
                this.bodyImage.setOrigin(this.bodyImage.getWidth() / 2.0F, this.bodyImage.getHeight() / 2.0F);
                this.headImage.setX(0.0F);
                this.headImage.setY(0.0F);
                this.headGroup.setX(this.ringImage.getX() + 20.0F);
                this.headGroup.setY(this.ringImage.getY() + 77.0F);
                this.backLeftImage.setX(this.ringImage.getX() + 128.0F);
                this.backLeftImage.setY(this.ringImage.getY() + 0.0F);
                this.backRightImage.setX(this.ringImage.getX() + 90.0F);
                this.backRightImage.setY(this.ringImage.getY() - 2.0F);
                this.frontLeftImage.setX(this.ringImage.getX() + 147.0F);
                this.frontLeftImage.setY(this.ringImage.getY() + 40.0F);
                this.frontLeftImage.setOrigin(13.0F, 73.0F);
                this.frontRightImage.setX(this.ringImage.getX() + 23.0F);
                this.frontRightImage.setY(this.ringImage.getY() + 11.0F);
                this.frontRightImage.setOrigin(50.0F, 104.0F);
                this.mouthTopImage.setX(this.headImage.getX() + 110.0F);
                this.mouthTopImage.setY(this.headImage.getY() + 69.0F);
                this.mouthBottomImage.setX(this.headImage.getX() + 110.0F);
                this.mouthBottomImage.setY(this.headImage.getY() + 69.0F);
                this.leftEyebrow.setX(this.headImage.getX() + 17.0F);
                this.leftEyebrow.setY(this.headImage.getY() + 117.0F);
                this.rightEyebrow.setX(this.headImage.getX() + 17.0F);
                this.rightEyebrow.setY(this.headImage.getY() + 117.0F);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setX(this.headImage.getX() + 122.0F);
                    this.leftEyes[i].setY(this.headImage.getY() + 81.0F);
                    this.rightEyes[i].setX(this.headImage.getX() + 62.0F);
                    this.rightEyes[i].setY(this.headImage.getY() + 76.0F);
                    this.leftEyes[i].setVisible(false);
                    this.rightEyes[i].setVisible(false);
                }

                // setZIndex values above a group's child count move the actor to the front, so for
                // these large values the stacking follows the order of the calls: tail, ring, left
                // front leg, body, back legs, right front leg, head group. Index 0 puts the head
                // image at the back of headGroup.
                this.tailImage.setZIndex(50);
                this.ringImage.setZIndex(110);
                this.frontLeftImage.setZIndex(112);
                this.bodyImage.setZIndex(120);
                this.backLeftImage.setZIndex(122);
                this.backRightImage.setZIndex(124);
                this.frontRightImage.setZIndex(126);
                this.headGroup.setZIndex(150);
                this.headImage.setZIndex(0);
                this.mouthBottomImage.setZIndex(30);
                this.mouthTopImage.setZIndex(40);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setZIndex(50);
                    this.rightEyes[i].setZIndex(50);
                }
                break;
            // Type 1: the lower mouth is hidden, and the upper mouth is the part playIdleActions
            // animates for this type.
            case 1:
                this.mouthBottomImage.setVisible(false);
                // In this case only the head pivot is multiplied by scale; the other offsets are
                // fixed.
                this.headGroup.setOrigin(69.0F * scale, 81.0F * scale);
                this.bodyImage.setX(this.ringImage.getX() + 54.0F);
                this.bodyImage.setY(this.ringImage.getY() + 17.0F);
                this.bodyImage.setOrigin(this.bodyImage.getWidth() / 2.0F, this.bodyImage.getHeight() / 2.0F);

                // Wing frames share an x and sit one unit lower per index, so frame 7 is 7 units
                // below frame 0.
                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setX(this.bodyImage.getX() - 29.0F);
                    this.wingFrames[i].setY(this.bodyImage.getY() + 47.0F - (float)i);
                }

                this.tailImage.setX(this.bodyImage.getX() - 27.0F);
                this.tailImage.setY(this.bodyImage.getY() + 15.0F);
                this.tailImage.setOrigin(31.0F, 3.0F);
                this.headImage.setX(0.0F);
                this.headImage.setY(0.0F);
                this.headGroup.setX(this.ringImage.getX() + 20.0F);
                this.headGroup.setY(this.ringImage.getY() + 77.0F);
                this.backLeftImage.setX(this.bodyImage.getX() + 24.0F);
                this.backLeftImage.setY(this.bodyImage.getY() - 2.0F);
                this.backLeftImage.setOrigin(21.0F, 40.0F);
                this.backRightImage.setX(this.bodyImage.getX() + 0.0F);
                this.backRightImage.setY(this.bodyImage.getY() - 10.0F);
                this.backRightImage.setOrigin(24.0F, 42.0F);
                this.frontLeftImage.setX(this.bodyImage.getX() + 79.0F);
                this.frontLeftImage.setY(this.bodyImage.getY() - 3.0F);
                this.frontLeftImage.setOrigin(9.0F, 36.0F);
                this.frontRightImage.setX(this.bodyImage.getX() + 52.0F);
                this.frontRightImage.setY(this.bodyImage.getY() - 8.0F);
                this.frontRightImage.setOrigin(16.0F, 41.0F);
                this.mouthTopImage.setX(this.headImage.getX() + 74.0F);
                this.mouthTopImage.setY(this.headImage.getY() - 8.0F);
                this.mouthTopImage.setOrigin(52.0F, 0.0F);
                this.leftEyebrow.setX(this.headImage.getX() + 102.0F);
                this.leftEyebrow.setY(this.headImage.getY() + 90.0F);
                this.leftEyebrow.setOrigin(15.0F, 21.0F);
                this.rightEyebrow.setX(this.headImage.getX() + 20.0F);
                this.rightEyebrow.setY(this.headImage.getY() + 83.0F);
                this.rightEyebrow.setOrigin(27.0F, 25.0F);
                this.leftEarImage.setX(this.headImage.getX() + 116.0F);
                this.leftEarImage.setY(this.headImage.getY() + 111.0F);
                this.leftEarImage.setOrigin(6.0F, 14.0F);
                this.rightEarImage.setX(this.headImage.getX() - 43.0F);
                this.rightEarImage.setY(this.headImage.getY() + 97.0F);
                this.rightEarImage.setOrigin(52.0F, 13.0F);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setX(this.headImage.getX() + 110.0F);
                    this.leftEyes[i].setY(this.headImage.getY() + 76.0F);
                    this.rightEyes[i].setX(this.headImage.getX() + 27.0F);
                    this.rightEyes[i].setY(this.headImage.getY() + 66.0F);
                    this.leftEyes[i].setVisible(false);
                    this.rightEyes[i].setVisible(false);
                }

                // The eight wing frames are stacked between body and right back leg, at 121 to
                // 128, in call order.
                this.ringImage.setZIndex(110);
                this.tailImage.setZIndex(111);
                this.frontLeftImage.setZIndex(112);
                this.backLeftImage.setZIndex(113);
                this.bodyImage.setZIndex(120);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setZIndex(121 + i);
                }

                this.backRightImage.setZIndex(131);
                this.frontRightImage.setZIndex(136);
                this.headGroup.setZIndex(150);
                this.leftEarImage.setZIndex(5);
                this.headImage.setZIndex(10);
                this.rightEarImage.setZIndex(15);
                this.mouthTopImage.setZIndex(30);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setZIndex(50);
                    this.rightEyes[i].setZIndex(50);
                }

                this.leftEyebrow.setZIndex(101);
                this.rightEyebrow.setZIndex(102);
                break;
            // Types 2 to 11 hide both mouth images here; playIdleActions shows the lower mouth
            // briefly while talking.
            case 2:
                this.mouthTopImage.setVisible(false);
                this.mouthBottomImage.setVisible(false);
                this.headGroup.setOrigin(89.0F, 49.0F);
                this.bodyImage.setX(this.ringImage.getX() + 64.0F);
                this.bodyImage.setY(this.ringImage.getY() + 18.0F);
                this.bodyImage.setOrigin(this.bodyImage.getWidth() / 2.0F, this.bodyImage.getHeight() / 2.0F);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setX(this.bodyImage.getX() - 65.0F);
                    this.wingFrames[i].setY(this.bodyImage.getY() + 60.0F - (float)i);
                }

                this.tailImage.setX(this.bodyImage.getX() - 73.0F);
                this.tailImage.setY(this.bodyImage.getY() + 10.0F);
                this.tailImage.setOrigin(76.0F, 22.0F);
                this.headImage.setX(0.0F);
                this.headImage.setY(0.0F);
                this.headGroup.setX(this.bodyImage.getX() - 8.0F);
                this.headGroup.setY(this.bodyImage.getY() + 69.0F);
                this.backLeftImage.setX(this.bodyImage.getX() + 45.0F);
                this.backLeftImage.setY(this.bodyImage.getY() - 11.0F);
                this.backLeftImage.setOrigin(11.0F, 32.0F);
                this.backRightImage.setX(this.bodyImage.getX() + 3.0F);
                this.backRightImage.setY(this.bodyImage.getY() - 20.0F);
                this.backRightImage.setOrigin(11.0F, 41.0F);
                this.frontLeftImage.setX(this.bodyImage.getX() + 73.0F);
                this.frontLeftImage.setY(this.bodyImage.getY() + 36.0F);
                this.frontLeftImage.setOrigin(7.0F, 39.0F);
                this.frontRightImage.setX(this.bodyImage.getX() + 17.0F);
                this.frontRightImage.setY(this.bodyImage.getY() + 53.0F);
                this.frontRightImage.setOrigin(16.0F, 36.0F);
                this.mouthBottomImage.setX(this.headImage.getX() + 67.0F);
                this.mouthBottomImage.setY(this.headImage.getY() - 2.0F);
                this.mouthBottomImage.setOrigin(49.0F, 15.0F);
                this.leftEyebrow.setX(this.headImage.getX() + 113.0F);
                this.leftEyebrow.setY(this.headImage.getY() + 91.0F);
                this.leftEyebrow.setOrigin(9.0F, 15.0F);
                this.rightEyebrow.setX(this.headImage.getX() + 41.0F);
                this.rightEyebrow.setY(this.headImage.getY() + 87.0F);
                this.rightEyebrow.setOrigin(36.0F, 18.0F);
                this.leftEarImage.setX(this.headImage.getX() + 109.0F);
                this.leftEarImage.setY(this.headImage.getY() + 116.0F);
                this.leftEarImage.setOrigin(12.0F, 12.0F);
                this.rightEarImage.setX(this.headImage.getX() - 7.0F);
                this.rightEarImage.setY(this.headImage.getY() + 87.0F);
                this.rightEarImage.setOrigin(34.0F, 25.0F);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setX(this.headImage.getX() + 106.0F);
                    this.leftEyes[i].setY(this.headImage.getY() + 61.0F);
                    this.rightEyes[i].setX(this.headImage.getX() + 36.0F);
                    this.rightEyes[i].setY(this.headImage.getY() + 58.0F);
                    this.leftEyes[i].setVisible(false);
                    this.rightEyes[i].setVisible(false);
                }

                this.ringImage.setZIndex(110);
                this.tailImage.setZIndex(111);
                this.backLeftImage.setZIndex(113);
                this.frontLeftImage.setZIndex(114);
                this.bodyImage.setZIndex(120);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setZIndex(121 + i);
                }

                this.backRightImage.setZIndex(131);
                this.frontRightImage.setZIndex(132);
                this.headGroup.setZIndex(150);
                this.leftEarImage.setZIndex(5);
                this.headImage.setZIndex(10);
                this.rightEarImage.setZIndex(15);
                this.mouthTopImage.setZIndex(30);
                this.mouthBottomImage.setZIndex(35);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setZIndex(50);
                    this.rightEyes[i].setZIndex(50);
                }

                this.leftEyebrow.setZIndex(101);
                this.rightEyebrow.setZIndex(102);
                break;
            // Type 3 multiplies its offsets and origins by scale, so the layout shrinks along with
            // the mini parts.
            case 3:
                this.mouthTopImage.setVisible(false);
                this.mouthBottomImage.setVisible(false);
                this.headGroup.setOrigin(108.0F * scale, 52.0F * scale);
                // The body shifts right as it shrinks: full size puts it 56 from the ring, mini
                // 1.45 × 56 = 81.2.
                this.bodyImage.setX(this.ringImage.getX() + (2.0F - scale) * 56.0F);
                this.bodyImage.setY(this.ringImage.getY() + 17.0F * scale);
                this.bodyImage.setOrigin(this.bodyImage.getWidth() / 2.0F, this.bodyImage.getHeight() / 2.0F);

                for(i = 0; i < 8; ++i) {
                    // Full size uses x -60 and y +54 from the body; mini uses -27.5 and +27.5,
                    // which is 50 × 0.55.
                    if (scale == 1.0F) {
                        this.wingFrames[i].setX(this.bodyImage.getX() - 60.0F);
                        this.wingFrames[i].setY(this.bodyImage.getY() + 54.0F * scale - (float)i);
                    } else {
                        this.wingFrames[i].setX(this.bodyImage.getX() - 50.0F * scale);
                        this.wingFrames[i].setY(this.bodyImage.getY() + 50.0F * scale - (float)i);
                    }
                }

                this.tailImage.setX(this.bodyImage.getX() - 49.0F * scale);
                this.tailImage.setY(this.bodyImage.getY() + 7.0F * scale);
                this.tailImage.setOrigin(66.0F * scale, 5.0F * scale);
                this.headImage.setX(0.0F);
                this.headImage.setY(0.0F);
                this.headGroup.setX(this.bodyImage.getX() - 15.0F * scale);
                this.headGroup.setY(this.bodyImage.getY() + 64.0F * scale);
                this.backLeftImage.setX(this.bodyImage.getX() + 50.0F * scale);
                this.backLeftImage.setY(this.bodyImage.getY() + 1.0F * scale);
                this.backLeftImage.setOrigin(17.0F * scale, 55.0F * scale);
                this.backRightImage.setX(this.bodyImage.getX() + 9.0F * scale);
                this.backRightImage.setY(this.bodyImage.getY() - 7.0F * scale);
                this.backRightImage.setOrigin(17.0F * scale, 55.0F * scale);
                this.frontLeftImage.setX(this.bodyImage.getX() + 66.0F * scale);
                this.frontLeftImage.setY(this.bodyImage.getY() - 10.0F * scale);
                this.frontLeftImage.setOrigin(13.0F * scale, 54.0F * scale);
                this.frontRightImage.setX(this.bodyImage.getX() + 49.0F * scale);
                this.frontRightImage.setY(this.bodyImage.getY() - 12.0F * scale);
                this.frontRightImage.setOrigin(13.0F * scale, 54.0F * scale);
                this.mouthBottomImage.setX(this.headImage.getX() + 58.0F * scale);
                this.mouthBottomImage.setY(this.headImage.getY() - 4.0F * scale);
                this.mouthBottomImage.setOrigin(58.0F * scale, 12.0F * scale);
                this.leftEyebrow.setX(this.headImage.getX() + 125.0F * scale);
                this.leftEyebrow.setY(this.headImage.getY() + 122.0F * scale);
                this.leftEyebrow.setOrigin(9.0F * scale, 5.0F * scale);
                this.rightEyebrow.setX(this.headImage.getX() + 52.0F * scale);
                this.rightEyebrow.setY(this.headImage.getY() + 112.0F * scale);
                this.rightEyebrow.setOrigin(13.0F * scale, 5.0F * scale);
                // The right eyebrow starts rotated 15 degrees for this type; no other case sets a
                // rotation.
                this.rightEyebrow.setRotation(15.0F);
                // Beard offsets are fixed and not multiplied by scale.
                if (this.bearded) {
                    this.beardTopImage.setX(this.headImage.getX() + 1.0F);
                    this.beardTopImage.setY(this.headImage.getY() - 23.0F);
                    this.beardBottomImage.setX(this.headImage.getX() + 71.0F);
                    this.beardBottomImage.setY(this.headImage.getY() - 53.0F);
                }

                this.leftEarImage.setX(this.headImage.getX() + 104.0F * scale);
                this.leftEarImage.setY(this.headImage.getY() + 120.0F * scale);
                this.leftEarImage.setOrigin(22.0F * scale, 15.0F * scale);
                this.rightEarImage.setX(this.headImage.getX() + 3.0F * scale);
                this.rightEarImage.setY(this.headImage.getY() + 96.0F * scale);
                this.rightEarImage.setOrigin(34.0F * scale, 25.0F * scale);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setX(this.headImage.getX() + 128.0F * scale);
                    this.leftEyes[i].setY(this.headImage.getY() + 51.0F * scale);
                    this.rightEyes[i].setX(this.headImage.getX() + 43.0F * scale);
                    this.rightEyes[i].setY(this.headImage.getY() + 41.0F * scale);
                    this.leftEyes[i].setVisible(false);
                    this.rightEyes[i].setVisible(false);
                }

                this.ringImage.setZIndex(110);
                this.tailImage.setZIndex(111);
                this.backLeftImage.setZIndex(113);
                this.frontLeftImage.setZIndex(114);
                this.bodyImage.setZIndex(120);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setZIndex(121 + i);
                }

                this.backRightImage.setZIndex(131);
                this.frontRightImage.setZIndex(132);
                this.headGroup.setZIndex(150);
                this.leftEarImage.setZIndex(5);
                this.headImage.setZIndex(10);
                this.rightEarImage.setZIndex(15);
                this.mouthTopImage.setZIndex(30);
                this.mouthBottomImage.setZIndex(35);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setZIndex(50);
                    this.rightEyes[i].setZIndex(50);
                }

                this.leftEyebrow.setZIndex(101);
                this.rightEyebrow.setZIndex(102);
                // Only the upper beard gets a z-index here; the lower one keeps the position it
                // was added at.
                if (this.beardTopImage != null) {
                    this.beardTopImage.setZIndex(105);
                }
                break;
            case 4:
                this.mouthTopImage.setVisible(false);
                this.mouthBottomImage.setVisible(false);
                this.headGroup.setOrigin(108.0F, 40.0F);
                this.bodyImage.setX(this.ringImage.getX() + 59.0F);
                this.bodyImage.setY(this.ringImage.getY() + 13.0F);
                this.bodyImage.setOrigin(this.bodyImage.getWidth() / 2.0F, this.bodyImage.getHeight() / 2.0F);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setX(this.bodyImage.getX() - 58.0F);
                    this.wingFrames[i].setY(this.bodyImage.getY() + 56.0F - (float)i);
                }

                this.tailImage.setX(this.bodyImage.getX() - 61.0F);
                this.tailImage.setY(this.bodyImage.getY() + 13.0F);
                this.tailImage.setOrigin(61.0F, 16.0F);
                this.headImage.setX(0.0F);
                this.headImage.setY(0.0F);
                this.headGroup.setX(this.bodyImage.getX() - 33.0F);
                this.headGroup.setY(this.bodyImage.getY() + 72.0F);
                this.backLeftImage.setX(this.bodyImage.getX() + 36.0F);
                this.backLeftImage.setY(this.bodyImage.getY() + 6.0F);
                this.backLeftImage.setOrigin(17.0F, 28.0F);
                this.backRightImage.setX(this.bodyImage.getX() + 1.0F);
                this.backRightImage.setY(this.bodyImage.getY() - 8.0F);
                this.backRightImage.setOrigin(17.0F, 28.0F);
                this.frontLeftImage.setX(this.bodyImage.getX() + 78.0F);
                this.frontLeftImage.setY(this.bodyImage.getY() - 2.0F);
                this.frontLeftImage.setOrigin(14.0F, 64.0F);
                this.frontRightImage.setX(this.bodyImage.getX() + 53.0F);
                this.frontRightImage.setY(this.bodyImage.getY() - 5.0F);
                this.frontRightImage.setOrigin(9.0F, 53.0F);
                this.mouthBottomImage.setX(this.headImage.getX() + 100.0F);
                this.mouthBottomImage.setY(this.headImage.getY() - 3.0F);
                this.mouthBottomImage.setOrigin(31.0F, 13.0F);
                this.leftEyebrow.setX(this.headImage.getX() + 139.0F);
                this.leftEyebrow.setY(this.headImage.getY() + 123.0F);
                this.leftEyebrow.setOrigin(20.0F, 10.0F);
                this.rightEyebrow.setX(this.headImage.getX() + 57.0F);
                this.rightEyebrow.setY(this.headImage.getY() + 116.0F);
                this.rightEyebrow.setOrigin(15.0F, 10.0F);
                this.leftEarImage.setX(this.headImage.getX() + 130.0F);
                this.leftEarImage.setY(this.headImage.getY() + 118.0F);
                this.leftEarImage.setOrigin(20.0F, 21.0F);
                this.rightEarImage.setX(this.headImage.getX() + 25.0F);
                this.rightEarImage.setY(this.headImage.getY() + 116.0F);
                this.rightEarImage.setOrigin(31.0F, 19.0F);

                // Angry eye regions get their own offsets for type 4: 3 units further right for
                // the left eye and 5 for the right.
                for(i = 0; i < 4; ++i) {
                    if (!this.angry) {
                        this.leftEyes[i].setX(this.headImage.getX() + 139.0F);
                        this.leftEyes[i].setY(this.headImage.getY() + 71.0F);
                        this.rightEyes[i].setX(this.headImage.getX() + 51.0F);
                        this.rightEyes[i].setY(this.headImage.getY() + 63.0F);
                    } else {
                        this.leftEyes[i].setX(this.headImage.getX() + 142.0F);
                        this.leftEyes[i].setY(this.headImage.getY() + 71.0F);
                        this.rightEyes[i].setX(this.headImage.getX() + 56.0F);
                        this.rightEyes[i].setY(this.headImage.getY() + 63.0F);
                    }

                    this.leftEyes[i].setVisible(false);
                    this.rightEyes[i].setVisible(false);
                }

                this.ringImage.setZIndex(110);
                this.tailImage.setZIndex(111);
                this.backLeftImage.setZIndex(113);
                this.frontLeftImage.setZIndex(114);
                this.bodyImage.setZIndex(120);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setZIndex(121 + i);
                }

                this.backRightImage.setZIndex(131);
                this.frontRightImage.setZIndex(132);
                this.headGroup.setZIndex(150);
                this.leftEarImage.setZIndex(5);
                this.headImage.setZIndex(10);
                this.rightEarImage.setZIndex(15);
                this.mouthTopImage.setZIndex(30);
                this.mouthBottomImage.setZIndex(35);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setZIndex(50);
                    this.rightEyes[i].setZIndex(50);
                }

                this.leftEyebrow.setZIndex(101);
                this.rightEyebrow.setZIndex(102);
                break;
            case 5:
                this.mouthTopImage.setVisible(false);
                this.mouthBottomImage.setVisible(false);
                this.headGroup.setOrigin(98.0F, 40.0F);
                this.bodyImage.setX(this.ringImage.getX() + 74.0F);
                this.bodyImage.setY(this.ringImage.getY() + 14.0F);
                this.bodyImage.setOrigin(this.bodyImage.getWidth() / 2.0F, this.bodyImage.getHeight() / 2.0F);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setX(this.bodyImage.getX() - 66.0F);
                    this.wingFrames[i].setY(this.bodyImage.getY() + 56.0F - (float)i);
                }

                this.tailImage.setX(this.bodyImage.getX() - 61.0F);
                this.tailImage.setY(this.bodyImage.getY() + 13.0F);
                this.tailImage.setOrigin(61.0F, 16.0F);
                this.headImage.setX(0.0F);
                this.headImage.setY(0.0F);
                this.headGroup.setX(this.bodyImage.getX() - 17.0F);
                this.headGroup.setY(this.bodyImage.getY() + 74.0F);
                this.backLeftImage.setX(this.bodyImage.getX() + 40.0F);
                this.backLeftImage.setY(this.bodyImage.getY() + 4.0F);
                this.backLeftImage.setOrigin(25.0F, 58.0F);
                this.backRightImage.setX(this.bodyImage.getX() - 1.0F);
                this.backRightImage.setY(this.bodyImage.getY() - 5.0F);
                this.backRightImage.setOrigin(25.0F, 58.0F);
                this.frontLeftImage.setX(this.bodyImage.getX() + 79.0F);
                this.frontLeftImage.setY(this.bodyImage.getY() + 40.0F);
                this.frontLeftImage.setOrigin(6.0F, 34.0F);
                this.frontRightImage.setX(this.bodyImage.getX() + 21.0F);
                this.frontRightImage.setY(this.bodyImage.getY() + 40.0F);
                this.frontRightImage.setOrigin(7.0F, 30.0F);
                this.mouthBottomImage.setX(this.headImage.getX() + 76.0F);
                this.mouthBottomImage.setY(this.headImage.getY() - 4.0F);
                this.mouthBottomImage.setOrigin(51.0F, 15.0F);
                this.leftEyebrow.setX(this.headImage.getX() + 123.0F);
                this.leftEyebrow.setY(this.headImage.getY() + 122.0F);
                this.leftEyebrow.setOrigin(14.0F, 11.0F);
                this.rightEyebrow.setX(this.headImage.getX() + 49.0F);
                this.rightEyebrow.setY(this.headImage.getY() + 120.0F);
                this.rightEyebrow.setOrigin(26.0F, 13.0F);
                this.leftEarImage.setX(this.headImage.getX() + 123.0F);
                this.leftEarImage.setY(this.headImage.getY() + 113.0F);
                this.leftEarImage.setOrigin(20.0F, 21.0F);
                this.rightEarImage.setX(this.headImage.getX() + 3.0F);
                this.rightEarImage.setY(this.headImage.getY() + 106.0F);
                this.rightEarImage.setOrigin(31.0F, 19.0F);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setX(this.headImage.getX() + 122.0F);
                    this.leftEyes[i].setY(this.headImage.getY() + 69.0F);
                    this.rightEyes[i].setX(this.headImage.getX() + 41.0F);
                    this.rightEyes[i].setY(this.headImage.getY() + 62.0F);
                    this.leftEyes[i].setVisible(false);
                    this.rightEyes[i].setVisible(false);
                }

                this.ringImage.setZIndex(110);
                this.tailImage.setZIndex(111);
                this.backLeftImage.setZIndex(113);
                this.frontLeftImage.setZIndex(114);
                this.bodyImage.setZIndex(120);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setZIndex(121 + i);
                }

                this.backRightImage.setZIndex(131);
                this.frontRightImage.setZIndex(132);
                this.headGroup.setZIndex(150);
                this.leftEarImage.setZIndex(5);
                this.headImage.setZIndex(10);
                this.rightEarImage.setZIndex(15);
                this.mouthTopImage.setZIndex(30);
                this.mouthBottomImage.setZIndex(35);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setZIndex(50);
                    this.rightEyes[i].setZIndex(50);
                }

                this.leftEyebrow.setZIndex(101);
                this.rightEyebrow.setZIndex(102);
                break;
            case 6:
                this.mouthTopImage.setVisible(false);
                this.mouthBottomImage.setVisible(false);
                this.headGroup.setOrigin(95.0F, 46.0F);
                this.bodyImage.setX(this.ringImage.getX() + 67.0F);
                this.bodyImage.setY(this.ringImage.getY() + 34.0F);
                this.bodyImage.setOrigin(this.bodyImage.getWidth() / 2.0F, this.bodyImage.getHeight() / 2.0F);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setX(this.bodyImage.getX() - 54.0F);
                    this.wingFrames[i].setY(this.bodyImage.getY() + 58.0F - (float)i);
                }

                this.tailImage.setX(this.bodyImage.getX() - 70.0F);
                this.tailImage.setY(this.bodyImage.getY() + 20.0F);
                this.tailImage.setOrigin(94.0F, 5.0F);
                this.headImage.setX(0.0F);
                this.headImage.setY(0.0F);
                this.headGroup.setX(this.bodyImage.getX() - 11.0F);
                this.headGroup.setY(this.bodyImage.getY() + 59.0F);
                this.backLeftImage.setX(this.bodyImage.getX() + 50.0F);
                this.backLeftImage.setY(this.bodyImage.getY() - 19.0F);
                this.backLeftImage.setOrigin(17.0F, 36.0F);
                this.backRightImage.setX(this.bodyImage.getX() - 2.0F);
                this.backRightImage.setY(this.bodyImage.getY() - 25.0F);
                this.backRightImage.setOrigin(22.0F, 45.0F);
                this.frontLeftImage.setX(this.bodyImage.getX() + 58.0F);
                this.frontLeftImage.setY(this.bodyImage.getY() - 12.0F);
                this.frontLeftImage.setOrigin(9.0F, 84.0F);
                this.frontRightImage.setX(this.bodyImage.getX() - 42.0F);
                this.frontRightImage.setY(this.bodyImage.getY() - 6.0F);
                this.frontRightImage.setOrigin(64.0F, 87.0F);
                this.mouthBottomImage.setX(this.headImage.getX() + 32.0F);
                this.mouthBottomImage.setY(this.headImage.getY() - 5.0F);
                this.mouthBottomImage.setOrigin(64.0F, 19.0F);
                this.leftEyebrow.setX(this.headImage.getX() + 116.0F);
                this.leftEyebrow.setY(this.headImage.getY() + 125.0F);
                this.leftEyebrow.setOrigin(10.0F, 8.0F);
                this.rightEyebrow.setX(this.headImage.getX() + 35.0F);
                this.rightEyebrow.setY(this.headImage.getY() + 120.0F);
                this.rightEyebrow.setOrigin(20.0F, 11.0F);
                this.leftEarImage.setX(this.headImage.getX() + 105.0F);
                this.leftEarImage.setY(this.headImage.getY() + 101.0F);
                this.leftEarImage.setOrigin(21.0F, 23.0F);
                this.rightEarImage.setX(this.headImage.getX() - 31.0F);
                this.rightEarImage.setY(this.headImage.getY() + 79.0F);
                this.rightEarImage.setOrigin(39.0F, 35.0F);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setX(this.headImage.getX() + 112.0F);
                    this.leftEyes[i].setY(this.headImage.getY() + 99.0F);
                    this.rightEyes[i].setX(this.headImage.getX() + 40.0F);
                    this.rightEyes[i].setY(this.headImage.getY() + 92.0F);
                    this.leftEyes[i].setVisible(false);
                    this.rightEyes[i].setVisible(false);
                }

                this.ringImage.setZIndex(110);
                this.tailImage.setZIndex(111);
                this.backLeftImage.setZIndex(113);
                this.frontLeftImage.setZIndex(114);
                this.bodyImage.setZIndex(120);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setZIndex(121 + i);
                }

                this.backRightImage.setZIndex(131);
                this.frontRightImage.setZIndex(132);
                this.headGroup.setZIndex(150);
                this.leftEarImage.setZIndex(5);
                this.headImage.setZIndex(10);
                this.rightEarImage.setZIndex(15);
                this.mouthTopImage.setZIndex(30);
                this.mouthBottomImage.setZIndex(35);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setZIndex(50);
                    this.rightEyes[i].setZIndex(50);
                }

                this.leftEyebrow.setZIndex(101);
                this.rightEyebrow.setZIndex(102);
                break;
            case 7:
                this.mouthTopImage.setVisible(false);
                this.mouthBottomImage.setVisible(false);
                this.headGroup.setOrigin(99.0F, 43.0F);
                this.bodyImage.setX(this.ringImage.getX() + 66.0F);
                this.bodyImage.setY(this.ringImage.getY() + 11.0F);
                this.bodyImage.setOrigin(this.bodyImage.getWidth() / 2.0F, this.bodyImage.getHeight() / 2.0F);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setX(this.bodyImage.getX() - 53.0F);
                    this.wingFrames[i].setY(this.bodyImage.getY() + 53.0F - (float)i);
                }

                this.tailImage.setX(this.bodyImage.getX() - 67.0F);
                this.tailImage.setY(this.bodyImage.getY() + 25.0F);
                this.tailImage.setOrigin(69.0F, 12.0F);
                this.headImage.setX(0.0F);
                this.headImage.setY(0.0F);
                this.headGroup.setX(this.bodyImage.getX() - 15.0F);
                this.headGroup.setY(this.bodyImage.getY() + 65.0F);
                this.backLeftImage.setX(this.bodyImage.getX() + 32.0F);
                this.backLeftImage.setY(this.bodyImage.getY() + 2.0F);
                this.backLeftImage.setOrigin(8.0F, 27.0F);
                this.backRightImage.setX(this.bodyImage.getX() + 0.0F);
                this.backRightImage.setY(this.bodyImage.getY() - 5.0F);
                this.backRightImage.setOrigin(8.0F, 27.0F);
                this.frontLeftImage.setX(this.bodyImage.getX() + 60.0F);
                this.frontLeftImage.setY(this.bodyImage.getY() - 1.0F);
                this.frontLeftImage.setOrigin(8.0F, 46.0F);
                this.frontRightImage.setX(this.bodyImage.getX() + 35.0F);
                this.frontRightImage.setY(this.bodyImage.getY() - 2.0F);
                this.frontRightImage.setOrigin(9.0F, 43.0F);
                this.mouthBottomImage.setX(this.headImage.getX() + 51.0F);
                this.mouthBottomImage.setY(this.headImage.getY() - 3.0F);
                this.mouthBottomImage.setOrigin(55.0F, 20.0F);
                this.leftEyebrow.setX(this.headImage.getX() + 127.0F);
                this.leftEyebrow.setY(this.headImage.getY() + 141.0F);
                this.leftEyebrow.setOrigin(8.0F, 9.0F);
                this.rightEyebrow.setX(this.headImage.getX() + 53.0F);
                this.rightEyebrow.setY(this.headImage.getY() + 135.0F);
                this.rightEyebrow.setOrigin(14.0F, 10.0F);
                this.leftEarImage.setX(this.headImage.getX() + 103.0F);
                this.leftEarImage.setY(this.headImage.getY() + 100.0F);
                this.leftEarImage.setOrigin(24.0F, 57.0F);
                this.rightEarImage.setX(this.headImage.getX() - 27.0F);
                this.rightEarImage.setY(this.headImage.getY() + 86.0F);
                this.rightEarImage.setOrigin(43.0F, 85.0F);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setX(this.headImage.getX() + 114.0F);
                    this.leftEyes[i].setY(this.headImage.getY() + 61.0F);
                    this.rightEyes[i].setX(this.headImage.getX() + 40.0F);
                    this.rightEyes[i].setY(this.headImage.getY() + 56.0F);
                    this.leftEyes[i].setVisible(false);
                    this.rightEyes[i].setVisible(false);
                }

                this.ringImage.setZIndex(110);
                this.tailImage.setZIndex(111);
                this.backLeftImage.setZIndex(113);
                this.frontLeftImage.setZIndex(114);
                this.bodyImage.setZIndex(120);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setZIndex(121 + i);
                }

                this.frontRightImage.setZIndex(131);
                this.backRightImage.setZIndex(132);
                this.headGroup.setZIndex(150);
                this.leftEarImage.setZIndex(5);
                this.headImage.setZIndex(10);
                this.rightEarImage.setZIndex(15);
                this.mouthTopImage.setZIndex(30);
                this.mouthBottomImage.setZIndex(35);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setZIndex(50);
                    this.rightEyes[i].setZIndex(50);
                }

                this.leftEyebrow.setZIndex(101);
                this.rightEyebrow.setZIndex(102);
                break;
            case 8:
                this.mouthTopImage.setVisible(false);
                this.mouthBottomImage.setVisible(false);
                this.headGroup.setOrigin(122.0F, 27.0F);
                this.bodyImage.setX(this.ringImage.getX() + 55.0F);
                this.bodyImage.setY(this.ringImage.getY() + 36.0F);
                this.bodyImage.setOrigin(this.bodyImage.getWidth() / 2.0F, this.bodyImage.getHeight() / 2.0F);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setX(this.bodyImage.getX() - 46.0F);
                    this.wingFrames[i].setY(this.bodyImage.getY() + 52.0F - (float)i);
                }

                this.tailImage.setX(this.bodyImage.getX() - 30.0F);
                this.tailImage.setY(this.bodyImage.getY() + 7.0F);
                this.tailImage.setOrigin(29.0F, 17.0F);
                this.headImage.setX(0.0F);
                this.headImage.setY(0.0F);
                this.headGroup.setX(this.bodyImage.getX() - 18.0F);
                this.headGroup.setY(this.bodyImage.getY() + 67.0F);
                this.backLeftImage.setX(this.bodyImage.getX() + 27.0F);
                this.backLeftImage.setY(this.bodyImage.getY() - 26.0F);
                this.backLeftImage.setOrigin(14.0F, 58.0F);
                this.backRightImage.setX(this.bodyImage.getX() + 0.0F);
                this.backRightImage.setY(this.bodyImage.getY() - 33.0F);
                this.backRightImage.setOrigin(14.0F, 58.0F);
                this.frontLeftImage.setX(this.bodyImage.getX() + 60.0F);
                this.frontLeftImage.setY(this.bodyImage.getY() - 2.0F);
                this.frontLeftImage.setOrigin(12.0F, 59.0F);
                this.frontRightImage.setX(this.bodyImage.getX() + 36.0F);
                this.frontRightImage.setY(this.bodyImage.getY() - 2.0F);
                this.frontRightImage.setOrigin(12.0F, 67.0F);
                this.mouthBottomImage.setX(this.headImage.getX() + 53.0F);
                this.mouthBottomImage.setY(this.headImage.getY() - 2.0F);
                this.mouthBottomImage.setOrigin(64.0F, 13.0F);
                this.leftEyebrow.setX(this.headImage.getX() + 144.0F);
                this.leftEyebrow.setY(this.headImage.getY() + 136.0F);
                this.leftEyebrow.setOrigin(8.0F, 5.0F);
                this.rightEyebrow.setX(this.headImage.getX() + 57.0F);
                this.rightEyebrow.setY(this.headImage.getY() + 133.0F);
                this.rightEyebrow.setOrigin(13.0F, 9.0F);
                this.leftEarImage.setX(this.headImage.getX() + 0.0F);
                this.leftEarImage.setY(this.headImage.getY() + 117.0F);
                this.leftEarImage.setOrigin(143.0F, 18.0F);
                this.rightEarImage.setX(this.headImage.getX() - 104.0F);
                this.rightEarImage.setY(this.headImage.getY() + 59.0F);
                this.rightEarImage.setOrigin(150.0F, 71.0F);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setX(this.headImage.getX() + 133.0F);
                    this.leftEyes[i].setY(this.headImage.getY() + 62.0F);
                    this.rightEyes[i].setX(this.headImage.getX() + 42.0F);
                    this.rightEyes[i].setY(this.headImage.getY() + 59.0F);
                    this.leftEyes[i].setVisible(false);
                    this.rightEyes[i].setVisible(false);
                }

                this.ringImage.setZIndex(110);
                this.tailImage.setZIndex(111);
                this.backLeftImage.setZIndex(113);
                this.frontLeftImage.setZIndex(114);
                this.bodyImage.setZIndex(120);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setZIndex(121 + i);
                }

                this.frontRightImage.setZIndex(131);
                this.backRightImage.setZIndex(132);
                this.headGroup.setZIndex(150);
                this.leftEarImage.setZIndex(5);
                this.headImage.setZIndex(10);
                this.rightEarImage.setZIndex(15);
                this.mouthTopImage.setZIndex(30);
                this.mouthBottomImage.setZIndex(35);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setZIndex(50);
                    this.rightEyes[i].setZIndex(50);
                }

                this.leftEyebrow.setZIndex(101);
                this.rightEyebrow.setZIndex(102);
                break;
            // Types 9 and 10 hide the tail, and wagTail never animates either type.
            case 9:
                this.mouthTopImage.setVisible(false);
                this.mouthBottomImage.setVisible(false);
                this.tailImage.setVisible(false);
                this.headGroup.setOrigin(112.0F, 61.0F);
                this.bodyImage.setX(this.ringImage.getX() + 56.0F);
                this.bodyImage.setY(this.ringImage.getY() + 1.0F);
                this.bodyImage.setOrigin(this.bodyImage.getWidth() / 2.0F, this.bodyImage.getHeight() / 2.0F);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setX(this.bodyImage.getX() - 46.0F);
                    this.wingFrames[i].setY(this.bodyImage.getY() + 66.0F - (float)i);
                }

                this.headImage.setX(0.0F);
                this.headImage.setY(0.0F);
                this.headGroup.setX(this.bodyImage.getX() - 41.0F);
                this.headGroup.setY(this.bodyImage.getY() + 75.0F);
                this.backLeftImage.setX(this.bodyImage.getX() + 45.0F);
                this.backLeftImage.setY(this.bodyImage.getY() - 1.0F);
                this.backLeftImage.setOrigin(14.0F, 47.0F);
                this.backRightImage.setX(this.bodyImage.getX() - 1.0F);
                this.backRightImage.setY(this.bodyImage.getY() - 1.0F);
                this.backRightImage.setOrigin(14.0F, 47.0F);
                this.frontLeftImage.setX(this.bodyImage.getX() + 92.0F);
                this.frontLeftImage.setY(this.bodyImage.getY() + 37.0F);
                this.frontLeftImage.setOrigin(13.0F, 37.0F);
                this.frontRightImage.setX(this.bodyImage.getX() + 33.0F);
                this.frontRightImage.setY(this.bodyImage.getY() + 34.0F);
                this.frontRightImage.setOrigin(11.0F, 37.0F);
                this.mouthBottomImage.setX(this.headImage.getX() + 93.0F);
                this.mouthBottomImage.setY(this.headImage.getY() - 3.0F);
                this.mouthBottomImage.setOrigin(41.0F, 17.0F);
                this.leftEyebrow.setX(this.headImage.getX() + 140.0F);
                this.leftEyebrow.setY(this.headImage.getY() + 147.0F);
                this.leftEyebrow.setOrigin(13.0F, 10.0F);
                this.rightEyebrow.setX(this.headImage.getX() + 57.0F);
                this.rightEyebrow.setY(this.headImage.getY() + 138.0F);
                this.rightEyebrow.setOrigin(20.0F, 13.0F);
                this.leftEarImage.setX(this.headImage.getX() + 150.0F);
                this.leftEarImage.setY(this.headImage.getY() + 146.0F);
                this.leftEarImage.setOrigin(17.0F, 12.0F);
                this.rightEarImage.setX(this.headImage.getX() - 4.0F);
                this.rightEarImage.setY(this.headImage.getY() + 138.0F);
                this.rightEarImage.setOrigin(48.0F, 13.0F);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setX(this.headImage.getX() + 140.0F);
                    this.leftEyes[i].setY(this.headImage.getY() + 76.0F);
                    this.rightEyes[i].setX(this.headImage.getX() + 43.0F);
                    this.rightEyes[i].setY(this.headImage.getY() + 73.0F);
                    this.leftEyes[i].setVisible(false);
                    this.rightEyes[i].setVisible(false);
                }

                this.ringImage.setZIndex(110);
                this.tailImage.setZIndex(111);
                this.backLeftImage.setZIndex(113);
                this.frontLeftImage.setZIndex(114);
                this.bodyImage.setZIndex(120);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setZIndex(121 + i);
                }

                this.frontRightImage.setZIndex(131);
                this.backRightImage.setZIndex(132);
                this.headGroup.setZIndex(150);
                this.leftEarImage.setZIndex(5);
                this.headImage.setZIndex(10);
                this.rightEarImage.setZIndex(15);
                this.mouthTopImage.setZIndex(30);
                this.mouthBottomImage.setZIndex(35);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setZIndex(50);
                    this.rightEyes[i].setZIndex(50);
                }

                this.leftEyebrow.setZIndex(101);
                this.rightEyebrow.setZIndex(102);
                break;
            // Type 10 sets the eyebrows visible explicitly. Its wing frames sit 176 above the
            // body, higher than any other type's.
            case 10:
                this.mouthTopImage.setVisible(false);
                this.mouthBottomImage.setVisible(false);
                this.tailImage.setVisible(false);
                this.leftEyebrow.setVisible(true);
                this.rightEyebrow.setVisible(true);
                this.headGroup.setOrigin(118.0F, 41.0F);
                this.bodyImage.setX(this.ringImage.getX() + 15.0F);
                this.bodyImage.setY(this.ringImage.getY() + 19.0F);
                this.bodyImage.setOrigin(this.bodyImage.getWidth() / 2.0F, this.bodyImage.getHeight() / 2.0F);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setX(this.bodyImage.getX() - 20.0F);
                    this.wingFrames[i].setY(this.bodyImage.getY() + 176.0F - (float)i);
                }

                this.headImage.setX(0.0F);
                this.headImage.setY(0.0F);
                this.headGroup.setX(this.bodyImage.getX() + 18.0F);
                this.headGroup.setY(this.bodyImage.getY() + 67.0F);
                this.backLeftImage.setX(this.bodyImage.getX() + 126.0F);
                this.backLeftImage.setY(this.bodyImage.getY() - 5.0F);
                this.backLeftImage.setOrigin(13.0F, 18.0F);
                this.backRightImage.setX(this.bodyImage.getX() + 55.0F);
                this.backRightImage.setY(this.bodyImage.getY() - 12.0F);
                this.backRightImage.setOrigin(16.0F, 21.0F);
                this.frontLeftImage.setX(this.bodyImage.getX() + 141.0F);
                this.frontLeftImage.setY(this.bodyImage.getY() + 45.0F);
                this.frontLeftImage.setOrigin(11.0F, 12.0F);
                this.frontRightImage.setX(this.bodyImage.getX() + 73.0F);
                this.frontRightImage.setY(this.bodyImage.getY() + 40.0F);
                this.frontRightImage.setOrigin(13.0F, 11.0F);
                this.mouthBottomImage.setX(this.headImage.getX() + 89.0F);
                this.mouthBottomImage.setY(this.headImage.getY() - 1.0F);
                this.mouthBottomImage.setOrigin(27.0F, 14.0F);
                this.leftEyebrow.setX(this.headImage.getX() + 145.0F);
                this.leftEyebrow.setY(this.headImage.getY() + 121.0F);
                this.leftEyebrow.setOrigin(9.0F, 10.0F);
                this.rightEyebrow.setX(this.headImage.getX() + 47.0F);
                this.rightEyebrow.setY(this.headImage.getY() + 121.0F);
                this.rightEyebrow.setOrigin(17.0F, 11.0F);
                this.leftEarImage.setX(this.headImage.getX() + 143.0F);
                this.leftEarImage.setY(this.headImage.getY() + 120.0F);
                this.leftEarImage.setOrigin(6.0F, 19.0F);
                this.rightEarImage.setX(this.headImage.getX() - 2.0F);
                this.rightEarImage.setY(this.headImage.getY() + 101.0F);
                this.rightEarImage.setOrigin(23.0F, 41.0F);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setX(this.headImage.getX() + 136.0F);
                    this.leftEyes[i].setY(this.headImage.getY() + 73.0F);
                    this.rightEyes[i].setX(this.headImage.getX() + 37.0F);
                    this.rightEyes[i].setY(this.headImage.getY() + 66.0F);
                    this.leftEyes[i].setVisible(false);
                    this.rightEyes[i].setVisible(false);
                }

                // Here the body is placed before the back-left and front-left legs, so it is drawn
                // under them, unlike types 1 to 9.
                this.ringImage.setZIndex(110);
                this.tailImage.setZIndex(111);
                this.bodyImage.setZIndex(112);
                this.backLeftImage.setZIndex(113);
                this.frontLeftImage.setZIndex(114);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setZIndex(121 + i);
                }

                this.frontRightImage.setZIndex(131);
                this.backRightImage.setZIndex(132);
                this.headGroup.setZIndex(150);
                this.leftEarImage.setZIndex(7);
                this.headImage.setZIndex(10);
                this.rightEarImage.setZIndex(15);
                this.mouthTopImage.setZIndex(30);
                this.mouthBottomImage.setZIndex(35);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setZIndex(50);
                    this.rightEyes[i].setZIndex(50);
                }

                this.leftEyebrow.setZIndex(101);
                this.rightEyebrow.setZIndex(102);
                break;
            // Type 11 has no eyebrows, so none are placed; its ears and wings are drawn over the
            // face.
            case 11:
                this.mouthTopImage.setVisible(false);
                this.mouthBottomImage.setVisible(false);
                this.headGroup.setOrigin(64.0F, 41.0F);
                this.bodyImage.setX(this.ringImage.getX() + 50.0F);
                this.bodyImage.setY(this.ringImage.getY() + 32.0F);
                this.bodyImage.setOrigin(this.bodyImage.getWidth() / 2.0F, this.bodyImage.getHeight() / 2.0F);

                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setX(this.bodyImage.getX() - 28.0F);
                    this.wingFrames[i].setY(this.bodyImage.getY() + 38.0F - (float)i);
                }

                this.tailImage.setX(this.bodyImage.getX() - 53.0F);
                this.tailImage.setY(this.bodyImage.getY() + 13.0F);
                this.tailImage.setOrigin(54.0F, 21.0F);
                this.headImage.setX(0.0F);
                this.headImage.setY(0.0F);
                this.headGroup.setX(this.bodyImage.getX() + 16.0F);
                this.headGroup.setY(this.bodyImage.getY() + 22.0F);
                this.backLeftImage.setX(this.bodyImage.getX() + 28.0F);
                this.backLeftImage.setY(this.bodyImage.getY() - 28.0F);
                this.backLeftImage.setOrigin(15.0F, 80.0F);
                this.backRightImage.setX(this.bodyImage.getX() - 2.0F);
                this.backRightImage.setY(this.bodyImage.getY() - 33.0F);
                this.backRightImage.setOrigin(15.0F, 80.0F);
                this.frontLeftImage.setX(this.bodyImage.getX() + 83.0F);
                this.frontLeftImage.setY(this.bodyImage.getY() - 28.0F);
                this.frontLeftImage.setOrigin(12.0F, 57.0F);
                this.frontRightImage.setX(this.bodyImage.getX() + 58.0F);
                this.frontRightImage.setY(this.bodyImage.getY() - 31.0F);
                this.frontRightImage.setOrigin(12.0F, 62.0F);
                this.mouthBottomImage.setX(this.headImage.getX() + 102.0F);
                this.mouthBottomImage.setY(this.headImage.getY() - 3.0F);
                this.mouthBottomImage.setOrigin(27.0F, 14.0F);
                this.rightEarImage.setX(this.headImage.getX() - 16.0F);
                this.rightEarImage.setY(this.headImage.getY() + 81.0F);
                this.rightEarImage.setOrigin(23.0F, 41.0F);
                this.leftEarImage.setX(this.headImage.getX() + 27.0F);
                this.leftEarImage.setY(this.headImage.getY() + 82.0F);
                this.leftEarImage.setOrigin(2.0F, 148.0F);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setX(this.headImage.getX() + 141.0F);
                    this.leftEyes[i].setY(this.headImage.getY() + 71.0F);
                    this.rightEyes[i].setX(this.headImage.getX() + 52.0F);
                    this.rightEyes[i].setY(this.headImage.getY() + 62.0F);
                    this.leftEyes[i].setVisible(false);
                    this.rightEyes[i].setVisible(false);
                }

                this.ringImage.setZIndex(110);
                this.tailImage.setZIndex(111);
                this.backLeftImage.setZIndex(113);
                this.frontLeftImage.setZIndex(114);
                this.bodyImage.setZIndex(116);
                this.frontRightImage.setZIndex(131);
                this.backRightImage.setZIndex(132);
                this.headGroup.setZIndex(150);

                // Wings for this type go above the head group, at 151 to 158.
                for(i = 0; i < 8; ++i) {
                    this.wingFrames[i].setZIndex(151 + i);
                }

                this.headImage.setZIndex(10);
                this.mouthTopImage.setZIndex(30);
                this.mouthBottomImage.setZIndex(35);

                for(i = 0; i < 4; ++i) {
                    this.leftEyes[i].setZIndex(50);
                    this.rightEyes[i].setZIndex(50);
                }

                this.leftEarImage.setZIndex(55);
                this.rightEarImage.setZIndex(60);
        }

        // The bar is made once, as wide as the ring and as tall as the ring plus two plate heights
        // (ring height + 96 with 48-high slices); its size is not updated on later rebuilds.
        if (this.progressBar == null && withProgressBar) {
            this.barGroup = new Group();
            this.progressBar = new ClickableImage(this.host.saveManager.atlas.findRegion("white"), this.barGroup, this.host.stageHelper, (int)this.ringImage.getWidth(), (int)(this.ringImage.getHeight() + this.nameplateLeft.getHeight() * 2.0F));
        }

        if (this.progressBar != null) {
            this.progressBar.moveToGroup(this.barGroup);
            // For side 1 the bar's x mirrors the ring's span: 800 - 12 - 300 = 488, covering 488
            // to 788 where the mirrored ring appears.
            if (this.side == 1) {
                this.progressBar.setImageX(this.host.camera.width - (int)this.ringImage.getX() - this.progressBar.getImageWidth());
            } else {
                this.progressBar.setImageX((int)this.ringImage.getX());
            }

            // The bar's y lines up with the nameplate's y of 18.
            this.progressBar.setImageY((int)this.nameplateLeft.getY());
            this.progressBar.setImageVisible(true);
        }

        // Order among the parent's children: parts group, then label group, then bar group.
        this.flipGroup.setZIndex(100);
        this.effectGroup.setZIndex(200);
        if (this.barGroup != null) {
            this.barGroup.setZIndex(300);
        }

        // The nameplate slices go in front of the body parts within the parts group.
        this.nameplateLeft.setZIndex(300);
        this.nameplateMiddle.setZIndex(301);
        this.nameplateRight.setZIndex(302);
        this.nameLabel.setLayer(100);
        // With a bar present its group is raised again, to 500.
        if (this.progressBar != null) {
            this.barGroup.setZIndex(500);
            this.progressBar.setImageZ(100);
        }

    }

    /**
     * Builds the groups and wing frames only; rebuildAppearance has to run before update.
     */
    public PetView(GameScreen host, Group parent, int side) {
        this.host = host;
        this.parent = parent;
        this.side = side;
        this.flipGroup = new Group();
        // The origin is the camera's horizontal center, using integer division; with the -1
        // x-scale for side 1, an x of 100 is drawn at 700 on an 800-wide camera.
        this.flipGroup.setOrigin((float)(this.host.camera.width / 2), 0.0F);
        this.effectGroup = new Group();
        if (this.side == 1) {
            this.flipGroup.setScale(-1.0F, 1.0F);
        }

        // headGroup is added here once; rebuildAppearance adds it again only if setActive(false)
        // detached it.
        this.headGroup = new Group();
        this.flipGroup.addActor(this.headGroup);

        // Wing frames start hidden and at full width; rebuildAppearance rescales and positions
        // them.
        for(int i = 0; i < 8; ++i) {
            this.wingFrames[i] = new Image(this.host.saveManager.atlas.findRegion("rightwing-" + i));
            this.wingFrames[i].setWidth(84.0F);
            this.flipGroup.addActor(this.wingFrames[i]);
            this.wingFrames[i].setVisible(false);
        }

    }

    /**
     * Talking animation, called every frame by updateTalk. Each part gets a new sequence only once
     * its previous one has finished, so these loops restart back to back instead of piling up. A
     * jitter of 0 to 0.1 s varies the mouth timing.
     */
    private void playIdleActions() {
        float jitter;
        // Type 1 only: the upper mouth squeezes to 95% width while rising 3 units, then returns,
        // 0.85 to 1.0 s per cycle depending on jitter. The scale is reset first so each cycle
        // starts from 1.
        if (!this.mouthTopImage.hasActions() && this.type == 1) {
            jitter = this.host.seededRandom.nextFloat() / 10.0F;
            this.mouthTopImage.setScale(1.0F, 1.0F);
            this.mouthTopImage.addAction(Actions.parallel(Actions.sequence(Actions.scaleTo(0.95F, 0.995F, 0.35F + jitter), Actions.delay(0.2F), Actions.scaleTo(1.0F, 1.0F, 0.2F), Actions.delay(0.1F)), Actions.sequence(Actions.moveBy(0.0F, 3.0F, jitter + 0.3F), Actions.delay(0.2F), Actions.moveBy(0.0F, -3.0F, jitter + 0.2F), Actions.delay(0.1F))));
        }

        if (!this.mouthBottomImage.hasActions()) {
            switch(this.type) {
                case 0:
                    // Type 0: the lower mouth drops 3 units and comes back over 0.5 s, then
                    // control falls through to the break shared with type 1.
                    this.mouthBottomImage.addAction(Actions.sequence(Actions.moveBy(0.0F, -3.0F, 0.1F), Actions.delay(0.2F), Actions.moveBy(0.0F, 3.0F, 0.1F), Actions.delay(0.1F)));
                case 1:
                default:
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    // Types 2 to 11: the lower mouth is shown, hidden again after 0.25 to 0.35 s,
                    // then kept hidden 0.125 s before the next cycle shows it again.
                    this.mouthBottomImage.setVisible(true);
                    jitter = this.host.seededRandom.nextFloat() / 10.0F;
                    this.mouthBottomImage.addAction(Actions.sequence(Actions.delay(jitter + 0.25F), Actions.visible(false), Actions.delay(0.125F)));
                    if (this.bearded) {
                        // Bearded pets drop the lower beard 3 units instantly, hold it as long as
                        // the mouth shows, then snap it back. Only the mouth's action state gates
                        // this, so a beard sequence starts with each mouth cycle.
                        this.beardBottomImage.addAction(Actions.sequence(Actions.moveBy(0.0F, -3.0F), Actions.delay(jitter + 0.25F), Actions.moveBy(0.0F, 3.0F), Actions.delay(0.125F)));
                    }
            }
        }

        if (!this.headGroup.hasActions()) {
            // Head nod: rotates 2 degrees and rises 5 units over 0.5 s, holds 0.25 s, then
            // reverses, 1.25 s in all.
            this.headGroup.addAction(Actions.parallel(Actions.sequence(Actions.rotateBy(2.0F, 0.5F), Actions.delay(0.25F), Actions.rotateBy(-2.0F, 0.5F)), Actions.sequence(Actions.moveBy(0.0F, 5.0F, 0.5F), Actions.delay(0.25F), Actions.moveBy(0.0F, -5.0F, 0.5F))));
        }

        this.playBounce();
    }

    /**
     * Runs any active eye steps first, then advances the idle phase: open, close, rest 3 to 5.5 s,
     * repeat. Phases 1 and 2 wait until both eyes have finished before moving on.
     */
    private void updateIdleCycle(float delta) {
        if (this.leftEyeClosing) {
            this.stepLeftEyeClose(delta);
        }

        if (this.rightEyeClosing) {
            this.stepRightEyeClose(delta);
        }

        if (this.leftEyeOpening) {
            this.stepLeftEyeOpen(delta);
        }

        if (this.rightEyeOpening) {
            this.stepRightEyeOpen(delta);
        }

        switch(this.idlePhase) {
            case 0:
                this.startEyesOpening(0.0325F);
                ++this.idlePhase;
                break;
            case 1:
                if (this.leftEyeOpening || this.rightEyeOpening) {
                    return;
                }

                this.startDoubleBlink(0.04F);
                ++this.idlePhase;
                break;
            case 2:
                if (this.leftEyeClosing || this.rightEyeClosing) {
                    return;
                }

                this.idleTimer = 0.0F;
                // Rest between blinks: 3.0 s plus up to 2.5 s.
                this.idleDuration = this.host.seededRandom.nextFloat() * 2.5F + 3.0F;
                ++this.idlePhase;
                return;
            case 3:
                this.idleTimer += delta;
                if (this.idleTimer > this.idleDuration) {
                    // Back to phase 0, which starts a new opening on the next call.
                    this.idlePhase = 0;
                    return;
                }
        }

    }

    /**
     * Switches both eyes to opening at the given seconds per frame, cancelling any closing. Frame
     * indexes are kept, so opening continues from wherever they stand.
     */
    private void startEyesOpening(float interval) {
        this.leftEyeInterval = interval;
        this.rightEyeInterval = interval;
        this.leftEyeOpening = true;
        this.rightEyeOpening = true;
        this.leftEyeClosing = false;
        this.rightEyeClosing = false;
    }

    /**
     * Advances one frame once the timer passes the interval; reaching 4 stops the opening and
     * clamps to 3. Example at 60 ticks per second and 0.0325 s: each advance takes two ticks, so
     * opening from -1 needs five advances, about 10 ticks.
     */
    private void stepLeftEyeOpen(float delta) {
        this.leftEyeTimer += delta;
        if (this.leftEyeTimer > this.leftEyeInterval) {
            ++this.leftEyeFrame;
            if (this.leftEyeFrame >= 4) {
                this.leftEyeOpening = false;
                this.leftEyeFrame = 3;
            }

            this.leftEyeTimer = 0.0F;
        }

        // Shows only the current frame; at -1, before the first advance, all four stay hidden.
        for(int i = 0; i < 4; ++i) {
            if (i == this.leftEyeFrame) {
                this.leftEyes[i].setVisible(true);
            } else {
                this.leftEyes[i].setVisible(false);
            }
        }

    }

    /**
     * Same as stepLeftEyeOpen, on the right eye's fields.
     */
    private void stepRightEyeOpen(float delta) {
        this.rightEyeTimer += delta;
        if (this.rightEyeTimer > this.rightEyeInterval) {
            ++this.rightEyeFrame;
            if (this.rightEyeFrame >= 4) {
                this.rightEyeOpening = false;
                this.rightEyeFrame = 3;
            }

            this.rightEyeTimer = 0.0F;
        }

        for(int i = 0; i < 4; ++i) {
            if (i == this.rightEyeFrame) {
                this.rightEyes[i].setVisible(true);
            } else {
                this.rightEyes[i].setVisible(false);
            }
        }

    }

    /**
     * Idle loop, state 2: eye cycle, leg wiggle, body bounce, wing flap for every type but 0, and
     * tail wag for the types wagTail handles.
     */
    private void updateNormal(float delta) {
        this.updateIdleCycle(delta);
        this.wiggleFront();
        this.playBounce();
        if (this.type != 0) {
            this.updateWingFlap(delta);
        }

        this.wagTail();
    }

    /**
     * Sleeping loop: head tilt plus body bounce, each restarted once its previous sequence ends.
     */
    private void playHeadBob() {
        this.playHeadTilt();
        this.playBounce();
    }

    /**
     * Talking loop, state 1: playIdleActions' mouth, head and bounce motion plus the eye cycle,
     * leg wiggle, tail wag and, except for type 0, the wing flap.
     */
    private void updateTalk(float delta) {
        this.playIdleActions();
        this.updateIdleCycle(delta);
        this.wiggleFront();
        this.wagTail();
        if (this.type != 0) {
            this.updateWingFlap(delta);
        }

    }

    /**
     * Transition toward talking, run while nextState is 1 and state differs. Step 0 waits out the
     * sleep countdown if asleep, or starts a 0.125 s delay if idle; step 1 plays the talking loop
     * until stateTimer drops below zero, shows the pending message and sets state to nextState,
     * which ends the transition.
     */
    private void updateDeparture(float delta) {
        switch(this.actionStep) {
            case 0:
                // While asleep the head keeps bobbing and the countdown runs; a progress bar click
                // in update zeroes it, so waking follows on the next call.
                if (this.state == 0) {
                    this.playHeadBob();
                    this.stateTimer -= delta;
                    if (this.stateTimer < 0.0F) {
                        // Wake-up: this type's clip 0 plays, the head rises and falls by 1/16 of
                        // its height while rotating back to 0 over 0.6 s, and the front legs swing
                        // 16 degrees and back. clearActions first stops the sleeping tilt so it
                        // cannot fight the rotateTo.
                        this.host.saveManager.playSound(this.type + "-0");
                        this.headGroup.clearActions();
                        this.headGroup.addAction(Actions.parallel(Actions.sequence(Actions.moveBy(0.0F, this.headImage.getHeight() * 0.0625F, 0.3F), Actions.moveBy(0.0F, -this.headImage.getHeight() * 0.0625F, 0.3F)), Actions.rotateTo(0.0F, 0.6F)));
                        this.frontLeftImage.addAction(Actions.sequence(Actions.rotateBy(16.0F, 0.45F, Interpolation.sine), Actions.rotateBy(-16.0F, 0.45F, Interpolation.sine)));
                        this.frontRightImage.addAction(Actions.sequence(Actions.rotateBy(16.0F, 0.5F, Interpolation.sine), Actions.rotateBy(-16.0F, 0.5F, Interpolation.sine), Actions.delay(0.95F)));
                        // A further 0.6 s of talking animation before the message shows. state
                        // stays 0 until then, so the state == 2 check below does not fire in this
                        // same call.
                        this.stateTimer = 0.6F;
                        ++this.actionStep;
                    }
                }

                // An idle pet waits only 0.125 s before the bubble.
                if (this.state == 2) {
                    this.stateTimer = 0.125F;
                    ++this.actionStep;
                }
                break;
            // Once the bubble is shown state equals nextState, so update stops calling this
            // method; actionStep stays 1 until speak resets it.
            case 1:
                this.updateTalk(delta);
                this.stateTimer -= delta;
                if (this.stateTimer < 0.0F) {
                    // The bubble is anchored at the ring's upper right, in parts-group
                    // coordinates, with the side passed along.
                    this.host.craftState.bar.show(this.pendingMessage, this.getBubbleX(), this.getBubbleY(), this.side);
                    this.state = this.nextState;
                }
        }

    }

    /**
     * Starts both front-leg sequences together, and only once both have finished, which keeps them
     * in step. The left leg nets 0 degrees over 3.6 s; the right goes 4 degrees out and back over
     * 3 s then rests 0.95 s, so a full cycle is 3.95 s.
     */
    private void wiggleFront() {
        if (!this.frontLeftImage.hasActions() && !this.frontRightImage.hasActions()) {
            this.frontLeftImage.addAction(Actions.sequence(Actions.rotateBy(8.0F, 0.95F, Interpolation.sine), Actions.rotateBy(-2.0F, 0.35F, Interpolation.sine), Actions.rotateBy(3.0F, 0.5F, Interpolation.sine), Actions.rotateBy(-3.0F, 0.5F, Interpolation.sine), Actions.rotateBy(2.0F, 0.35F, Interpolation.sine), Actions.rotateBy(-8.0F, 0.95F, Interpolation.sine)));
            this.frontRightImage.addAction(Actions.sequence(Actions.rotateBy(4.0F, 1.5F, Interpolation.sine), Actions.rotateBy(-4.0F, 1.5F, Interpolation.sine), Actions.delay(0.95F)));
        }

    }

    /**
     * Types 3, 7 and 11 only: swings to 10, 0, -10 and 0 degrees, one second each. rotateTo uses
     * absolute angles, so the tail ends at 0 whatever angle it started from.
     */
    private void wagTail() {
        if ((this.type == 3 || this.type == 7 || this.type == 11) && !this.tailImage.hasActions()) {
            this.tailImage.addAction(Actions.sequence(Actions.rotateTo(10.0F, 1.0F), Actions.rotateTo(0.0F, 1.0F), Actions.rotateTo(-10.0F, 1.0F), Actions.rotateTo(0.0F, 1.0F)));
        }

    }

    /**
     * Mini pets run the wing clock 1.5 times faster. Each elapsed interval hides the current
     * frame, steps to the next and shows it.
     */
    private void updateWingFlap(float delta) {
        float timer;
        if (!this.mini) {
            timer = this.wingTimer;
        } else {
            timer = this.wingTimer;
            delta *= 1.5F;
        }

        this.wingTimer = timer + delta;
        if (this.wingTimer > this.wingInterval) {
            this.wingTimer = 0.0F;
            this.wingFrames[this.wingFrame].setVisible(false);
            // Frames run 0, 1, …, 7, 6, …, 0, 1, …: 14 steps per round trip, about 1.9 s at 60
            // ticks per second, since each 0.125 s frame lasts 8 ticks.
            this.wingFrame += this.wingStep;
            // Ping-pong through the wing frames.
            if (this.wingFrame == 8) {
                this.wingFrame = 6;
                this.wingStep = -1;
            }

            if (this.wingFrame < 0) {
                this.wingFrame = 1;
                this.wingStep = 1;
            }

            this.wingFrames[this.wingFrame].setVisible(true);
        }

    }

    /**
     * Switches both eyes to closing at the given seconds per frame, cancelling any opening.
     */
    private void startDoubleBlink(float interval) {
        this.leftEyeInterval = interval;
        this.rightEyeInterval = interval;
        this.leftEyeClosing = true;
        this.rightEyeClosing = true;
        this.leftEyeOpening = false;
        this.rightEyeOpening = false;
    }

    /**
     * Steps the frame down once the timer passes the interval; reaching -1 stops closing with all
     * frames hidden. From 3 it takes four advances; at 0.04 s and 60 ticks per second each advance
     * needs three ticks, about 0.2 s in all.
     */
    private void stepLeftEyeClose(float delta) {
        this.leftEyeTimer += delta;
        if (this.leftEyeTimer > this.leftEyeInterval) {
            --this.leftEyeFrame;
            if (this.leftEyeFrame <= -1) {
                this.leftEyeClosing = false;
                this.leftEyeFrame = -1;
            }

            this.leftEyeTimer = 0.0F;
        }

        for(int i = 0; i < 4; ++i) {
            if (i == this.leftEyeFrame) {
                this.leftEyes[i].setVisible(true);
            } else {
                this.leftEyes[i].setVisible(false);
            }
        }

    }

    /**
     * Same as stepLeftEyeClose, on the right eye's fields.
     */
    private void stepRightEyeClose(float delta) {
        this.rightEyeTimer += delta;
        if (this.rightEyeTimer > this.rightEyeInterval) {
            --this.rightEyeFrame;
            if (this.rightEyeFrame <= -1) {
                this.rightEyeClosing = false;
                this.rightEyeFrame = -1;
            }

            this.rightEyeTimer = 0.0F;
        }

        for(int i = 0; i < 4; ++i) {
            if (i == this.rightEyeFrame) {
                this.rightEyes[i].setVisible(true);
            } else {
                this.rightEyes[i].setVisible(false);
            }
        }

    }

    /**
     * Scales the whole parts group around the ring's center, replacing any earlier scale,
     * including side 1's -1 x-scale. Marks the view as scaled, which switches off chatter sounds
     * and the click check in update. The label and bar groups are not scaled.
     */
    public void setPetScale(float scale) {
        this.scaled = true;
        this.flipGroup.setOrigin(this.ringImage.getX() + this.ringImage.getWidth() / 2.0F, this.ringImage.getY() + this.ringImage.getHeight() / 2.0F);
        this.flipGroup.setScale(scale, scale);
    }

    /**
     * Sets the target state directly, without the side effects of setState or speak.
     */
    public void setNextState(int next) {
        this.nextState = next;
    }

    /**
     * Per-frame entry point. Unless scaled, it handles the sleep click and chatter sounds; then,
     * if state and nextState match, it runs that state's loop, otherwise it moves toward
     * nextState.
     */
    public void update(float delta) {
        if (!this.scaled) {
            // pollClick runs only while asleep with a bar present; zeroing the timer makes the
            // wake-up path fire next time it runs, provided nextState is 1.
            if (this.state == 0 && this.progressBar != null && this.progressBar.pollClick()) {
                this.stateTimer = 0.0F;
            }

            // Sleeping zeroes the timer every frame, so no chatter plays while asleep.
            this.chatterTimer += delta;
            if (this.state == 0) {
                this.chatterTimer = 0.0F;
            }

            if (this.chatterTimer > this.chatterInterval) {
                this.chatterTimer = 0.0F;
                // Later intervals are 1.5 to 3.5 s.
                this.chatterInterval = this.host.seededRandom.nextFloat() * 2.0F + 1.5F;
                ++this.chatterIndex;
                // The index is incremented before playing, so a new view's first clip is index 1;
                // type 0 with 3 clips plays 1, 2, 0, 1 and so on.
                if (this.chatterIndex > chatterCounts[this.type] - 1) {
                    this.chatterIndex = 0;
                }

                this.host.saveManager.playSound(this.type + "-" + this.chatterIndex);
            }
        }

        if (this.state == this.nextState) {
            switch(this.state) {
                case 0:
                    this.playHeadBob();
                    break;
                case 1:
                    this.updateTalk(delta);
                    break;
                case 2:
                    this.updateNormal(delta);
            }
        } else {
            // Only nextState 1 and 2 act here; 2 switches straight to idle with no transition, and
            // any other target leaves both fields as they are and animates nothing.
            switch(this.nextState) {
                case 1:
                    this.updateDeparture(delta);
                    break;
                case 2:
                    this.state = 2;
            }
        }

    }

    /**
     * Ring's upper right at 90% of its width, in parts-group coordinates without the group's
     * position; ring x 12 and width 300 give 282.
     */
    public int getBubbleX() {
        return (int)(this.ringImage.getX() + this.ringImage.getWidth() * 0.9F);
    }

    /**
     * Top of the ring: its y of 78 plus the ring height, with 48-high slices.
     */
    public int getBubbleY() {
        return (int)(this.ringImage.getY() + this.ringImage.getHeight());
    }

    /**
     * Ring height plus 1.25 plate heights, which equals the ring's top minus the nameplate's
     * 18-unit offset.
     */
    public int getLabelY() {
        return (int)(this.ringImage.getHeight() + this.nameplateLeft.getHeight() * 1.25F);
    }

    /**
     * Ring width, truncated to an int.
     */
    public int getRingWidth() {
        return (int)this.ringImage.getWidth();
    }

    /**
     * Returns the same value as getRingWidth.
     */
    public int getBodyWidth() {
        return (int)this.ringImage.getWidth();
    }

    /**
     * Ring bottom in the parent's coordinates: group y plus ring y, for example 200 + 78 = 278.
     */
    public int getAbsoluteY() {
        return (int)(this.flipGroup.getY() + this.ringImage.getY());
    }

    /**
     * Queued only when the body has no running action, so calls during a cycle do nothing and the
     * bounce repeats back to back. The body's origin is its center, so it grows evenly around it.
     */
    public void playBounce() {
        if (!this.bodyImage.hasActions()) {
            this.bodyImage.addAction(Actions.sequence(Actions.scaleTo(this.squashScale, this.squashScale, this.squashDuration, Interpolation.pow2Out), Actions.delay(this.pauseDelay), Actions.scaleTo(1.0F, 1.0F, this.stretchDuration, Interpolation.pow2In)));
        }

    }

    /**
     * Rocks the head 8 degrees back and returns over 3 s; the rotation is relative, so from the
     * sleep pose it swings between -15 and -23.
     */
    public void playHeadTilt() {
        if (!this.headGroup.hasActions()) {
            this.headGroup.addAction(Actions.sequence(Actions.rotateBy(-8.0F, 1.5F), Actions.rotateBy(8.0F, 1.5F)));
        }

    }

    /**
     * Hides the label and the three slices; the next rebuildAppearance creates new slices, which
     * start visible.
     */
    public void hideNameplate() {
        this.nameLabel.setLabelVisible(false);
        this.nameplateLeft.setVisible(false);
        this.nameplateMiddle.setVisible(false);
        this.nameplateRight.setVisible(false);
    }

    /**
     * Tears down the groups, including the parent passed to the constructor. The group fields are
     * null afterwards, so the view cannot be reused: setActive, setPosition, setDepth and
     * rebuildAppearance would throw NullPointerException.
     */
    public void dispose() {
        this.parent.setVisible(false);
        this.parent.clearActions();
        this.parent.remove();
        this.parent = null;
        this.flipGroup.setVisible(false);
        this.flipGroup.clearActions();
        this.flipGroup.remove();
        this.flipGroup = null;
        this.effectGroup.setVisible(false);
        this.effectGroup.clearActions();
        this.effectGroup.remove();
        this.effectGroup = null;
        if (this.barGroup != null) {
            this.barGroup.setVisible(false);
            this.barGroup.clearActions();
            this.barGroup.remove();
            this.barGroup = null;
        }

        this.headGroup.setVisible(false);
        this.headGroup.clearActions();
        this.headGroup.remove();
        this.headGroup = null;
    }

    /**
     * Queues a message for the wake-up path. If already talking, the bubble is shown at once and
     * update keeps the talking loop; otherwise it appears after updateDeparture's delays.
     * actionStep goes back to 0 so a new transition starts from its first step.
     */
    public void speak(String message) {
        this.actionStep = 0;
        this.nextState = 1;
        this.pendingMessage = message;
        if (this.state == 1) {
            this.host.craftState.bar.show(message, this.getBubbleX(), this.getBubbleY(), this.side);
        }

    }
}
