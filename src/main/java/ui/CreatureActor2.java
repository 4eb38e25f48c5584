/*
 * Builds a winged creature from three scene2d groups and moves them along a sampled Catmull-Rom
 * path. The groups are a shadow, a layered body of atlas images, and a matching skeleton rig. The
 * constructor loads the images for one variant, lays them out, and mirrors the body and skeleton
 * horizontally. A call to start, startRunAway or startPortal then sets a target state and fills
 * 750 path samples. From then on, update must run every frame: it advances the sample index,
 * drives the wing, ear, limb and eye animations, and re-places the hitboxes. The skeleton copies
 * the body's position and rotations only while exiting is set, which playExitEffect turns on. When
 * a run ends with the score below the goal, update calls reset, which starts a new random path.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.Arrays;
import java.util.Random;

import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class CreatureActor2 {

    /**
     * shadowGroup, bodyGroup and skeletonGroup are the top-level groups that setInStage adds and
     * removes together. headGroup sits inside bodyGroup and skeletonHeadGroup inside
     * skeletonGroup, so ears and eyes turn with the head around its own origin.
     */
    private Group shadowGroup;
    public Group bodyGroup;
    private Group skeletonGroup;
    private Group headGroup;
    private Group skeletonHeadGroup;

    private Image headImage;
    /**
     * Set once in the constructor, truncated to an int; syncHitboxes uses it to shift the head
     * hitbox when the body is mirrored.
     */
    private int headWidth;
    private Image rightEarImage;
    private Image leftEarImage;
    private Image tailImage;
    private Image bodyImage;
    private Image frontLeftImage;
    private Image frontRightImage;
    private Image backLeftImage;
    private Image backRightImage;

    /**
     * Vertices are in the local pixel space of the body and head images; syncHitboxes moves,
     * rotates and scales these polygons every update.
     */
    public Polygon bodyHitbox;
    public Polygon headHitbox;

    /**
     * Four frames per eye. The blink and close updaters show only the image whose index equals the
     * current frame, and frame -1 shows none.
     */
    private Image[] leftEyeImages = new Image[4];
    private Image[] rightEyeImages = new Image[4];

    /**
     * Eight wing frames per side, with one pair visible at a time. wingIndex moves by wingStep
     * every wingFrameTime seconds and bounces at both ends.
     */
    private Image[] leftWingImages = new Image[8];
    private Image[] rightWingImages = new Image[8];
    private int wingIndex = 0;
    private int wingStep = 1;
    private float wingFrameTime = 0.125f;
    private float wingTimer = 0;

    private Image skeletonHeadImage;
    private Image skeletonRightEarImage;
    private Image skeletonLeftEarImage;
    private Image skeletonTailImage;
    private Image skeletonBodyImage;
    private Image skeletonFrontLeftImage;
    private Image skeletonFrontRightImage;
    private Image skeletonBackLeftImage;
    private Image skeletonBackRightImage;
    private Image skeletonWingImage;

    private Image shadowImage;

    /**
     * The animation code reacts to state 1 and 2; targetState 2 lets update call reset at the
     * path's end, and 4 triggers the portal fade. busy clears whenever the two are equal.
     */
    public int state = 1;
    public int targetState;

    /**
     * Used as the atlas name suffix, as the layoutParts case, and to choose the tail swing and
     * chatter sound.
     */
    public int variant;

    /**
     * pathLength works as the seconds needed to cross all 750 samples at unscaled speed, because
     * update advances pathIndex by delta / pathLength * 750 each frame.
     */
    private CatmullRomSpline<Vector2> path;
    private Vector2 currentPoint;
    private int pathIndex;
    private float pathLength;
    private Vector2[] waypoints;

    /**
     * Allocated once; each path init overwrites only x and y. sampleT holds t = i / 750, so the
     * last sample is at t = 749/750 and the spline's very end at t = 1 is never sampled.
     */
    private Vector3[] pathSamples = new Vector3[750];
    /**
     * Stays false until startTimer passes startDelay; until then update only counts time and runs
     * the animations.
     */
    public boolean pathStarted = false;
    /**
     * Set by every start method. start ignores calls while it is true, so reset clears it before
     * starting again.
     */
    public boolean busy = false;
    /**
     * The closing flags run the updaters that count an eye frame down to -1, and the blinking
     * flags run those that count it up to 3. startFlap and startLeftBlink switch between the two
     * modes.
     */
    private boolean rightEyeClosing = false;
    private boolean leftEyeClosing = false;
    private boolean rightBlinking = false;
    private boolean leftBlinking = false;
    private int leftEyeFrame = 0;
    private int rightEyeFrame = 0;
    private float leftEyeTimer;
    private float rightEyeTimer;
    private float leftEyeInterval = 0.125f;
    private float rightEyeInterval = 0.125f;
    /**
     * Used by step 3 of the actionStep cycle in updateAnimation.
     */
    private float pauseTimer = 0f;
    private float pauseDuration;
    private int actionStep = 0;
    private float[] sampleT = new float[750];

    /**
     * When true, update moves pathIndex downward with floor instead of upward with ceil. Both path
     * inits set it back to false.
     */
    private boolean reversed = false;
    /**
     * update divides the frame step by 3 while this is set and exiting is not; speedUp sets it and
     * initRandomPath and reset clear it.
     */
    public boolean slowed = false;
    public boolean exiting = false;

    /**
     * startDelay comes from start, which reset feeds with the controller's cooldown. startRunAway
     * and startPortal keep whatever delay was last stored.
     */
    private float startTimer = 0;
    private float startDelay = 0;

    /**
     * Makes sure the chatter sound plays once per run; reset clears it.
     */
    private boolean sfxPlayed = false;
    /**
     * Keeps the portal fade from being queued again on later frames. None of the shown resets
     * clear it.
     */
    private boolean portalFading = false;
    /**
     * Applied in update only when neither divide-by-3 slowdown applies.
     */
    private float speedScale = 1f;

    private GameScreen context;
    private TileBoard board;
    private Group parentLayer;
    private HuntStage controller;
    /**
     * Sum of the horizontal and vertical gaps between consecutive control points, recomputed by
     * each path init.
     */
    private int rawLength;

    /**
     * The factor compounds: two calls give 1.75 * 1.75 = 3.0625 until resetSpeed restores 1.
     */
    public void multiplySpeed() {
        speedScale = speedScale * 1.75f;
    }

    /**
     * Every image comes from the atlas by part name plus variant. Plain parts go into bodyGroup
     * and "sk-" parts into skeletonGroup, in the same order, so the two rigs share a layout.
     */
    public CreatureActor2(GameScreen context, Group parentLayer, int variant, TileBoard board, final HuntStage controller) {

        this.context = context;
        this.board = board;
        this.parentLayer = parentLayer;
        this.controller = controller;

        shadowGroup = new Group();
        bodyGroup = new Group();
        skeletonGroup = new Group();

        this.variant = variant;

        // Sample vectors are created once here and reused by every path init.
        for (int i = 0; i < 750; i++) {
            pathSamples[i] = new Vector3();
        }

        for (int i = 0; i < 750; i++) {
            sampleT[i] = i / 750f;
        }

        bodyImage = new Image(context.saveManager.atlas.findRegion("body-" + this.variant));
        bodyGroup.addActor(bodyImage);

        skeletonBodyImage = new Image(context.saveManager.atlas.findRegion("sk-body-" + this.variant));
        skeletonGroup.addActor(skeletonBodyImage);

        headGroup = new Group();
        bodyGroup.addActor(headGroup);

        skeletonHeadGroup = new Group();
        skeletonGroup.addActor(skeletonHeadGroup);

        // Within headGroup the draw order follows the add order. The right ear goes behind the
        // head, the left ear in front, and the eyes after both, on top. applyZOrder never changes
        // the order inside headGroup.
        rightEarImage = new Image(context.saveManager.atlas.findRegion("rightear-" + this.variant));
        headGroup.addActor(rightEarImage);
        headImage = new Image(context.saveManager.atlas.findRegion("head-" + this.variant));
        headGroup.addActor(headImage);
        headWidth = (int) headImage.getWidth();

        leftEarImage = new Image(context.saveManager.atlas.findRegion("leftear-" + this.variant));
        headGroup.addActor(leftEarImage);

        for (int j = 0; j < 4; j++) {
            rightEyeImages[j] = new Image(context.saveManager.atlas.findRegion("righteye-" + this.variant + "-" + j));
            headGroup.addActor(rightEyeImages[j]);

            leftEyeImages[j] = new Image(context.saveManager.atlas.findRegion("lefteye-" + this.variant + "-" + j));
            headGroup.addActor(leftEyeImages[j]);
        }

        skeletonRightEarImage = new Image(context.saveManager.atlas.findRegion("sk-rightear-" + this.variant));
        skeletonHeadGroup.addActor(skeletonRightEarImage);
        skeletonHeadImage = new Image(context.saveManager.atlas.findRegion("sk-head-" + this.variant));
        skeletonHeadGroup.addActor(skeletonHeadImage);
        skeletonLeftEarImage = new Image(context.saveManager.atlas.findRegion("sk-leftear-" + this.variant));
        skeletonHeadGroup.addActor(skeletonLeftEarImage);

        tailImage = new Image(context.saveManager.atlas.findRegion("tail-" + this.variant));
        bodyGroup.addActor(tailImage);
        skeletonTailImage = new Image(context.saveManager.atlas.findRegion("sk-tail-" + this.variant));
        skeletonGroup.addActor(skeletonTailImage);

        // The add order here only sets the initial draw order; applyZOrder later gives each limb,
        // wing, tail and body its own index.
        frontLeftImage = new Image(context.saveManager.atlas.findRegion("frontleft-" + this.variant));

        bodyGroup.addActor(frontLeftImage);

        frontRightImage = new Image(context.saveManager.atlas.findRegion("frontright-" + this.variant));
        bodyGroup.addActor(frontRightImage);

        skeletonFrontLeftImage = new Image(context.saveManager.atlas.findRegion("sk-frontleft-" + this.variant));
        skeletonGroup.addActor(skeletonFrontLeftImage);

        skeletonFrontRightImage = new Image(context.saveManager.atlas.findRegion("sk-frontright-" + this.variant));
        skeletonGroup.addActor(skeletonFrontRightImage);

        backLeftImage = new Image(context.saveManager.atlas.findRegion("backleft-" + this.variant));
        bodyGroup.addActor(backLeftImage);
        backRightImage = new Image(context.saveManager.atlas.findRegion("backright-" + this.variant));
        bodyGroup.addActor(backRightImage);

        skeletonBackLeftImage = new Image(context.saveManager.atlas.findRegion("sk-backleft-" + this.variant));
        skeletonGroup.addActor(skeletonBackLeftImage);

        skeletonBackRightImage = new Image(context.saveManager.atlas.findRegion("sk-backright-" + this.variant));
        skeletonGroup.addActor(skeletonBackRightImage);

        // Wing regions carry no variant suffix, so every variant shares the same eight frames. All
        // start hidden, and frame 0 is shown once layout is done.
        for (int i = 0; i < 8; i++) {
            leftWingImages[i] = new Image(context.saveManager.atlas.findRegion("leftwing-" + i));
            bodyGroup.addActor(leftWingImages[i]);
            rightWingImages[i] = new Image(context.saveManager.atlas.findRegion("rightwing-" + i));
            bodyGroup.addActor(rightWingImages[i]);
            leftWingImages[i].setVisible(false);
            rightWingImages[i].setVisible(false);
        }

        // The skeleton has one static wing image and no wing frames.
        skeletonWingImage = new Image(context.saveManager.atlas.findRegion("sk-wing"));
        skeletonGroup.addActor(skeletonWingImage);

        // Centres the body on the group's (0,0). For a width of 200 the x becomes -100.
        bodyImage.setX(-bodyImage.getWidth() / 2);
        bodyImage.setY(-bodyImage.getHeight() / 2);

        // With the body centred, this origin works out to (0,0): for example -100 + 200/2 = 0.
        // Rotation and the -1 mirror therefore turn the group about the body's centre.
        bodyGroup.setOrigin(bodyImage.getX() + bodyImage.getWidth() / 2, bodyImage.getY() + bodyImage.getHeight() / 2);

        // Five-point outline with one corner cut. For a 200x100 body the points are (0,0),
        // (170,0), (200,25), (200,100) and (0,100).
        bodyHitbox = new Polygon(new float[]{0, 0, bodyImage.getWidth() * 0.85f, 0, bodyImage.getWidth(), bodyImage.getHeight() * 0.25f, bodyImage.getWidth(), bodyImage.getHeight(), 0, bodyImage.getHeight()});
        bodyHitbox.setOrigin(bodyImage.getWidth() / 2, bodyImage.getHeight() / 2);

        // Eight-point outline that trims all four corners of the head rectangle by a fifth to a
        // quarter of each side.
        headHitbox = new Polygon(new float[]{headImage.getWidth() * 0.2f, 0, headImage.getWidth() * 0.75f, 0, headImage.getWidth(), headImage.getHeight() * 0.25f, headImage.getWidth(), headImage.getHeight() * 0.75f, headImage.getWidth() * 0.75f, headImage.getHeight(), headImage.getWidth() * 0.25f, headImage.getHeight(), 0, headImage.getHeight() * 0.75f, 0, headImage.getHeight() * 0.2f});
        headHitbox.setOrigin(headImage.getWidth() / 2, headGroup.getHeight() / 2);

        // The shadow is scaled to twice the body width and keeps its aspect ratio. A 100x40 shadow
        // under a 200-wide body becomes 400x160.
        shadowImage = new Image(context.saveManager.atlas.findRegion("resourceshadow"));
        shadowImage.setOrigin(shadowImage.getWidth() / 2, shadowImage.getHeight() / 2);
        shadowGroup.addActor(shadowImage);

        shadowImage.setVisible(true);
        shadowImage.setHeight(shadowImage.getHeight() * bodyImage.getWidth() * 2 / shadowImage.getWidth());
        shadowImage.setWidth(bodyImage.getWidth() * 2);
        // When the shadow is exactly twice the body width, this centres it. For example, -100 +
        // 100 - (400 - 200) = -200 gives a span of -200 to 200.
        shadowImage.setX(bodyImage.getX() + bodyImage.getWidth() / 2 - (shadowImage.getWidth() - bodyImage.getWidth()));
        // Lines the shadow's top edge up with the body's top edge; update then drops shadowGroup
        // 192 pixels below the body.
        shadowImage.setY(bodyImage.getY() + bodyImage.getHeight() - shadowImage.getHeight());

        // Layout has to run before frame 0 is shown and before z-ordering, because it places every
        // wing frame and hides the eyes.
        layoutParts();

        leftWingImages[0].setVisible(true);
        rightWingImages[0].setVisible(true);

        applyZOrder();

        // The creature begins in state 1 with target 2, so busy is not cleared until a start call
        // changes the target.
        state = 1;
        targetState = 2;

        // Both rigs are mirrored together so the skeleton keeps lining up with the body when it is
        // shown.
        bodyGroup.setScale(-1f, 1f);
        skeletonGroup.setScale(-1f, 1f);

    }

    /**
     * The body polygon follows the group position plus the image offset and copies the group's x
     * scale, so a mirrored group mirrors the polygon about its centre origin.
     */
    private void syncHitboxes() {

        bodyHitbox.setPosition(bodyGroup.getX() + bodyImage.getX(), bodyGroup.getY() + bodyImage.getY());
        bodyHitbox.setRotation(bodyGroup.getRotation() + bodyImage.getRotation());
        bodyHitbox.setScale(bodyGroup.getScaleX(), 1f);

        // Under a negative x scale, the head image's local (0,0) lands on its right edge in stage
        // space. Subtracting headWidth moves the point back to the left edge before the mirrored
        // polygon is placed.
        Vector2 headPoint = headImage.localToStageCoordinates(new Vector2(0, 0));
        if (bodyGroup.getScaleX() != 1f) {
            headPoint.x -= headWidth;
        }

        headHitbox.setPosition(headPoint.x, headPoint.y);
        headHitbox.setScale(bodyGroup.getScaleX(), 1f);

    }

    /**
     * Tolerates null, so dispose can call it on fields that are already cleared.
     */
    private void removeImage(Image img) {
        if (img != null) {
            img.clearActions();
            img.setVisible(false);
            img.remove();
        }
    }

    /**
     * Despite the name, this arms both eyes. It starts the upward frame run and cancels any
     * downward one.
     */
    private void startLeftBlink(float interval) {
        leftEyeInterval = interval;
        rightEyeInterval = interval;
        leftBlinking = true;
        rightBlinking = true;
        leftEyeClosing = false;
        rightEyeClosing = false;
    }

    /**
     * Each interval moves the frame up one step. The timer resets to 0, so any overshoot is
     * dropped. A step from frame 3 reaches 4, which clamps back to 3 and ends the run. Starting
     * from -1 that takes five steps; at 0.0325 s per step and 60 fps, each step needs two frames,
     * so about ten frames in all.
     */
    private void updateLeftBlink(float delta) {
        leftEyeTimer = leftEyeTimer + delta;
        if (leftEyeTimer > leftEyeInterval) {
            leftEyeFrame = leftEyeFrame + 1;
            if (leftEyeFrame >= 4) {
                leftBlinking = false;
                leftEyeFrame = 3;
            }
            leftEyeTimer = 0;
        }
        for (int i = 0; i < 4; i++) {
            if (i == leftEyeFrame) {
                leftEyeImages[i].setVisible(true);
            } else {
                leftEyeImages[i].setVisible(false);
            }
        }
        // When both state and target are 0, frame 1 is forced visible on top of whatever frame the
        // loop chose.
        if (state == 0 && targetState == 0) {
            leftEyeImages[1].setVisible(true);
        }
    }

    private void updateRightBlink(float delta) {
        rightEyeTimer = rightEyeTimer + delta;
        if (rightEyeTimer > rightEyeInterval) {
            rightEyeFrame = rightEyeFrame + 1;
            if (rightEyeFrame >= 4) {
                rightBlinking = false;
                rightEyeFrame = 3;
            }
            rightEyeTimer = 0;
        }
        for (int i = 0; i < 4; i++) {
            if (i == rightEyeFrame) {
                rightEyeImages[i].setVisible(true);
            } else {
                rightEyeImages[i].setVisible(false);
            }
        }
        if (state == 0 && targetState == 0) {
            rightEyeImages[1].setVisible(true);
        }
    }

    /**
     * Builds a fixed-shape path from the left of the view to one map tile, with a loop in the
     * middle. It fills the samples and resets the run counters.
     */
    private void initStraightPath() {

        Vector2[] controlPoints = new Vector2[8];

        int startX = (int) (context.mainCamera.position.x - context.viewWidth / 2);
        int startY = (int) (context.mainCamera.position.y - context.viewHeight / 2);

        // Starts three body widths left of the view's left edge. nextInt(6) - 3 gives -3 to 2, so
        // the height lies between 384 below and 256 above the camera centre.
        controlPoints[0] = new Vector2(startX - bodyImage.getWidth() * 3f, context.mainCamera.position.y + (context.seededRandom.nextInt(6) - 3) * 128);
        // libGDX's open Catmull-Rom spline runs only from the second point to the second-to-last
        // point. Repeating the first and last points makes the curve actually start and end on
        // them.
        controlPoints[1] = controlPoints[0];

        // the path ends at a fixed tile of the map
        int endX = (int) context.world.tileGrid.cells[19][38].mainImage.getX();
        int endY = (int) (context.world.tileGrid.cells[19][38].mainImage.getY() + context.world.tileGrid.cells[19][38].mainImage.getHeight() * 3f * 0.45f);

        // Midpoint between the view's bottom-left corner and the end tile.
        int midX = startX + (endX - startX) / 2;
        int midY = startY + (endY - startY) / 2;

        // Points 2 to 5 trace a diamond of side 256 above the midpoint, ending back on it, which
        // makes the curve loop once before heading to the tile.
        controlPoints[2] = new Vector2(midX + 4 * 64, midY + 4 * 64);
        controlPoints[3] = new Vector2(midX, midY + 8 * 64);
        controlPoints[4] = new Vector2(midX - 4 * 64, midY + 4 * 64);
        controlPoints[5] = new Vector2(midX, midY);
        controlPoints[6] = new Vector2(endX, endY);
        controlPoints[7] = controlPoints[6];

        path = new CatmullRomSpline<Vector2>(controlPoints, false);
        currentPoint = new Vector2();

        // Each sampled point is truncated to an int, then shifted 256 right and 128 up before it
        // is stored.
        for (int i = 0; i < 750; i++) {
            path.valueAt(currentPoint, sampleT[i]);
            pathSamples[i].x = (int) currentPoint.x + 4 * 64;
            pathSamples[i].y = (int) currentPoint.y + 2 * 64;
        }

        // This is a Manhattan length over the control polygon; duplicated points add nothing. It
        // sets the pace rather than the exact arc length.
        rawLength = 0;

        for (int i = 1; i < 8; i++) {
            rawLength = rawLength + (int) Math.abs(controlPoints[i].x - controlPoints[i - 1].x);
            rawLength = rawLength + (int) Math.abs(controlPoints[i].y - controlPoints[i - 1].y);
        }

        // For example, a rawLength of 2560 gives 2560 / 256 * 0.375 = 3.75.
        pathLength = (float) rawLength / 256 * 0.375f;

        pathStarted = false;
        pathIndex = 0;

        startTimer = 0;
        reversed = false;

    }

    /**
     * Builds a path from off the left edge, through three to six of the eight waypoints, to off
     * the right edge. It also clears the slow and exit flags.
     */
    private void initRandomPath() {

        slowed = false;
        exiting = false;

        // Fisher-Yates shuffle of 0 to 7 using an unseeded Random, so this order is not
        // reproducible from the seeded generator.
        int[] indices = new int[8];
        for (int i = 0; i < 8; i++) {
            indices[i] = i;
        }
        Random random = new Random();

        for (int i = indices.length - 1; i > 0; i--) {
            int index = random.nextInt(i + 1);
            // The XOR swap would zero the element if both indices were equal, which is why it is
            // skipped in that case.
            if (index != i) {
                indices[i] ^= indices[index];
                indices[index] ^= indices[i];
                indices[i] ^= indices[index];
            }
        }

        // Takes the first 3 to 6 shuffled indices and sorts them, so waypoints are always visited
        // in rising index order. Any index up to 7 can be chosen, so waypoints must hold at least
        // eight entries.
        int numPoints = context.seededRandom.nextInt(4) + 3;
        // The extra four slots hold the doubled start and the doubled end. For 4 waypoints the
        // array has 8 slots, and index ends at 7.
        Vector2[] controlPoints = new Vector2[numPoints + 4];
        int[] selectedPoints = new int[numPoints];
        for (int i = 0; i < numPoints; i++) {
            selectedPoints[i] = indices[i];
        }
        Arrays.sort(selectedPoints);

        int startX = (int) (context.mainCamera.position.x - context.viewWidth / 2);
        int startY = (int) (context.mainCamera.position.y - context.viewHeight / 2);

        controlPoints[0] = new Vector2(startX - bodyImage.getWidth() * 3f, context.mainCamera.position.y + (context.seededRandom.nextInt(6) - 3) * 128);
        controlPoints[1] = controlPoints[0];
        int index = 2;
        Vector2 waypoint;
        for (int i = 0; i < numPoints; i++) {
            waypoint = waypoints[selectedPoints[i]];
            // Waypoints are offsets from the view's bottom-left corner at the time the path is
            // built.
            controlPoints[index] = new Vector2(waypoint.x + startX, waypoint.y + startY);
            index = index + 1;
        }

        // Ends three body widths past the right edge, at a random height picked the same way as
        // the start.
        int endX = (int) (context.mainCamera.position.x + context.viewWidth / 2 + bodyImage.getWidth() * 3f);
        float endY = context.mainCamera.position.y + (context.seededRandom.nextInt(6) - 3) * 128;

        controlPoints[index] = new Vector2(endX, endY);
        index = index + 1;
        controlPoints[index] = controlPoints[index - 1];

        path = new CatmullRomSpline<Vector2>(controlPoints, false);
        currentPoint = new Vector2();

        for (int i = 0; i < 750; i++) {
            path.valueAt(currentPoint, sampleT[i]);
            pathSamples[i].x = (int) currentPoint.x + 4 * 64;
            pathSamples[i].y = (int) currentPoint.y + 2 * 64;
        }

        rawLength = 0;

        // index is the last filled slot, so the loop covers every gap; the final duplicated gap
        // adds 0.
        for (int i = 1; i < index; i++) {

            rawLength = rawLength + (int) Math.abs(controlPoints[i].x - controlPoints[i - 1].x);
            rawLength = rawLength + (int) Math.abs(controlPoints[i].y - controlPoints[i - 1].y);
        }
        pathLength = (float) rawLength / 256 * 0.375f;

        pathStarted = false;
        pathIndex = 0;

        startTimer = 0;
        reversed = false;

    }

    /**
     * Drives every per-frame animation: wing frames, ear and limb sways, and the eye cycle. It
     * runs even before the path has started.
     */
    private void updateAnimation(float delta) {

        // Frames run 0 through 7, then 6 back down to 0, then up from 1 again, so the end frames
        // are never shown twice in a row. Each frame lasts a little over 0.125 s, since the
        // overshoot is dropped.
        wingTimer = wingTimer + delta;
        if (wingTimer > wingFrameTime) {
            wingTimer = 0;
            leftWingImages[wingIndex].setVisible(false);
            rightWingImages[wingIndex].setVisible(false);
            wingIndex = wingIndex + wingStep;
            if (wingIndex == 8) {
                wingIndex = 6;
                wingStep = -1;
            }
            if (wingIndex < 0) {
                wingIndex = 1;
                wingStep = 1;
            }
            leftWingImages[wingIndex].setVisible(true);
            rightWingImages[wingIndex].setVisible(true);
        }

        // In state 1, once the left eye's frame 3 is visible and no run is active, a slow downward
        // run starts at 0.4 s per frame.
        if (state == 1 && !leftBlinking && !rightBlinking && leftEyeImages[3].isVisible() && !leftEyeClosing && !rightEyeClosing) {
            startFlap(0.4f);
        }

        if (state == 2 || state == 1) {

            // A new sway is queued only after both ears finish. The right ear lags by 0.25 s, so a
            // left cycle lasts 3.875 s and a right cycle 4.125 s.
            if (leftEarImage.getActions().size == 0 && rightEarImage.getActions().size == 0) {

                leftEarImage.addAction(sequence(delay(0), rotateTo(15, 1.75f, Interpolation.sine), rotateTo(0, 2.125f, Interpolation.sineOut)));
                rightEarImage.addAction(sequence(delay(0.25f), rotateTo(10, 1.75f, Interpolation.sine), rotateTo(0, 2.125f, Interpolation.sineOut)));

            }

            // Four-step cycle: 0 starts a fast upward run, 1 waits for it and starts a downward
            // run at 0.04 s per frame, 2 waits for that to end and picks a pause, and 3 waits out
            // the pause.
            switch (actionStep) {
                case 0:

                    startLeftBlink(0.0325f);
                    actionStep++;

                    break;
                case 1:
                    if (!leftBlinking && !rightBlinking) {
                        startFlap(0.04f);
                        actionStep++;

                    }
                    break;
                case 2:
                    if (!rightEyeClosing && !leftEyeClosing) {
                        pauseTimer = 0;
                        // nextFloat is in [0, 1), so the pause lies between 1.5 and 3 seconds.
                        pauseDuration = context.seededRandom.nextFloat() * 1.5f + 1.5f;
                        actionStep++;
                    }
                    break;
                case 3:
                    pauseTimer = pauseTimer + delta;
                    if (pauseTimer > pauseDuration) {
                        actionStep = 0;
                    }
                    break;
            }
        }

        if (state == 1) {

            // Head sway of ±3 degrees, requeued every 4 seconds.
            if (headGroup.getActions().size == 0) {
                headGroup.addAction(sequence(rotateTo(3, 2f), rotateTo(-3, 2f)));
            }

            if (tailImage.getActions().size == 0) {
                if (variant == 5) {
                    // Variant 5 gets a smaller, quicker tail swing: 7 degrees over 1.75 s, against
                    // 25 degrees over 3.25 s for the others.
                    tailImage.addAction(sequence(rotateTo(7, 0.5f), rotateTo(-7, 1.25f)));
                } else {
                    tailImage.addAction(sequence(rotateTo(25, 1.5f), rotateTo(-25, 1.75f)));
                }
            }

            if (frontLeftImage.getActions().size == 0) {
                // Each leg's preset angle equals the last angle its sequence ends on, so requeuing
                // causes no visible jump. Here that is -15, then 0, 15 and back to -15, for 1.5 s
                // per cycle.
                frontLeftImage.setRotation(-15f);
                frontLeftImage.addAction(sequence(rotateTo(0, 0.5f), sequence(rotateTo(15, 0.5f), rotateTo(-15, .5f))));
            }
            if (frontRightImage.getActions().size == 0) {
                frontRightImage.setRotation(10f);
                frontRightImage.addAction(sequence(rotateTo(0, 0.5f), sequence(rotateTo(-10, 0.5f), rotateTo(10, .5f))));
            }

            if (backRightImage.getActions().size == 0) {
                backRightImage.setRotation(-5f);
                backRightImage.addAction(sequence(rotateTo(0, 0.5f), sequence(rotateTo(5, 0.5f), rotateTo(-5, .5f))));
            }

            if (backLeftImage.getActions().size == 0) {
                backLeftImage.setRotation(10f);
                backLeftImage.addAction(sequence(rotateTo(0, 0.5f), sequence(rotateTo(-10, 0.5f), rotateTo(10, .5f))));
            }

        }

    }

    /**
     * Starts the downward frame run on both eyes at the given step time and cancels any upward
     * run.
     */
    private void startFlap(float interval) {
        leftEyeInterval = interval;
        rightEyeInterval = interval;
        leftEyeClosing = true;
        rightEyeClosing = true;
        leftBlinking = false;
        rightBlinking = false;
    }

    /**
     * Counts the frame down one step per interval. At -1 the run stops, and since no index matches
     * -1, all four images end up hidden.
     */
    private void updateLeftEyeClose(float delta) {

        leftEyeTimer = leftEyeTimer + delta;
        if (leftEyeTimer > leftEyeInterval) {
            leftEyeFrame = leftEyeFrame - 1;
            if (leftEyeFrame <= -1) {
                leftEyeClosing = false;
                leftEyeFrame = -1;
            }
            leftEyeTimer = 0;
        }
        for (int i = 0; i < 4; i++) {
            if (i == leftEyeFrame) {
                leftEyeImages[i].setVisible(true);
            } else {
                leftEyeImages[i].setVisible(false);
            }
        }
        if (state == 0 && targetState == 0) {
            leftEyeImages[1].setVisible(true);
        }
    }

    private void updateRightEyeClose(float delta) {
        rightEyeTimer = rightEyeTimer + delta;
        if (rightEyeTimer > rightEyeInterval) {
            rightEyeFrame = rightEyeFrame - 1;
            if (rightEyeFrame <= -1) {
                rightEyeClosing = false;
                rightEyeFrame = -1;
            }
            rightEyeTimer = 0;
        }
        for (int i = 0; i < 4; i++) {
            if (i == rightEyeFrame) {
                rightEyeImages[i].setVisible(true);
            } else {
                rightEyeImages[i].setVisible(false);
            }
        }
        if (state == 0 && targetState == 0) {
            rightEyeImages[1].setVisible(true);
        }
    }

    /**
     * Offsets are hand-tuned for variants 5 and 6. Head, tail, legs and wings are placed relative
     * to the body's bottom-left corner, while ears and eyes use headGroup coordinates. Any other
     * variant matches no case and keeps default positions and origins.
     */
    private void layoutParts() {

        switch (variant) {

            case 5:

                headGroup.setX(bodyImage.getX() - 98);
                headGroup.setY(bodyImage.getY() + 9);
                headGroup.setOrigin(95, 20);

                tailImage.setX(bodyImage.getX() + 5);
                tailImage.setY(bodyImage.getY() + 14);
                tailImage.setOrigin(61, 11);

                frontRightImage.setX(bodyImage.getX() - 14);
                frontRightImage.setY(bodyImage.getY() - 15);
                frontRightImage.setOrigin(24, 34);

                frontLeftImage.setX(bodyImage.getX() + 2);
                frontLeftImage.setY(bodyImage.getY() - 25);
                frontLeftImage.setOrigin(14, 40);

                backRightImage.setX(bodyImage.getX() + 20);
                backRightImage.setY(bodyImage.getY() - 31);
                backRightImage.setOrigin(34, 69);

                backLeftImage.setX(bodyImage.getX() + 31);
                backLeftImage.setY(bodyImage.getY() - 39);
                backLeftImage.setOrigin(27, 76);

                for (int i = 0; i < 8; i++) {
                    leftWingImages[i].setX(bodyImage.getX() + 28);
                    // Each wing frame sits one pixel lower than the one before it, so frame 7 is 7
                    // pixels below frame 0.
                    leftWingImages[i].setY(bodyImage.getY() + 28 - i);
                    rightWingImages[i].setX(bodyImage.getX() - 30);
                    rightWingImages[i].setY(bodyImage.getY() + 28 - i);
                }

                leftEarImage.setX(94);
                leftEarImage.setY(69);
                leftEarImage.setOrigin(18, 20);
                rightEarImage.setX(33);
                rightEarImage.setY(110);
                rightEarImage.setOrigin(26, 9);

                for (int i = 0; i < 4; i++) {
                    leftEyeImages[i].setX(49);
                    leftEyeImages[i].setY(41);
                    rightEyeImages[i].setX(10);
                    rightEyeImages[i].setY(54);
                    // Eyes start hidden; the frame updaters make one visible once a run begins.
                    leftEyeImages[i].setVisible(false);
                    rightEyeImages[i].setVisible(false);
                }
                break;

            case 6:

                headGroup.setX(bodyImage.getX() - 81);
                headGroup.setY(bodyImage.getY() + 3);
                headGroup.setOrigin(134, 39);

                tailImage.setX(bodyImage.getX() + 100);
                tailImage.setY(bodyImage.getY() + 29);
                tailImage.setOrigin(4, 4);

                frontRightImage.setX(bodyImage.getX() + 6);
                frontRightImage.setY(bodyImage.getY() - 19);
                frontRightImage.setOrigin(14, 34);

                frontLeftImage.setX(bodyImage.getX() + 36);
                frontLeftImage.setY(bodyImage.getY() - 29);
                frontLeftImage.setOrigin(18, 39);

                backRightImage.setX(bodyImage.getX() + 45);
                backRightImage.setY(bodyImage.getY() - 15);
                backRightImage.setOrigin(24, 50);

                backLeftImage.setX(bodyImage.getX() + 73);
                backLeftImage.setY(bodyImage.getY() - 24);
                backLeftImage.setOrigin(28, 58);

                for (int i = 0; i < 8; i++) {
                    leftWingImages[i].setX(bodyImage.getX() + 74);
                    leftWingImages[i].setY(bodyImage.getY() + 33 - i);
                    rightWingImages[i].setX(bodyImage.getX() - 4);
                    rightWingImages[i].setY(bodyImage.getY() + 36 - i);
                }

                leftEarImage.setX(128);
                leftEarImage.setY(107);
                leftEarImage.setOrigin(7, 14);
                rightEarImage.setX(40);
                rightEarImage.setY(135);
                rightEarImage.setOrigin(32, 4);
                for (int i = 0; i < 4; i++) {
                    leftEyeImages[i].setX(80);
                    leftEyeImages[i].setY(62);
                    rightEyeImages[i].setX(42);
                    rightEyeImages[i].setY(77);
                    leftEyeImages[i].setVisible(false);
                    rightEyeImages[i].setVisible(false);
                }
                break;
        }

        // After the variant layout, the skeleton parts copy the body parts' origins and positions,
        // so the two rigs overlap exactly when they turn.
        bodyImage.setOrigin(bodyImage.getWidth() / 2, bodyImage.getHeight() / 2);

        skeletonHeadGroup.setOrigin(headGroup.getOriginX(), headGroup.getOriginY());
        skeletonTailImage.setOrigin(tailImage.getOriginX(), tailImage.getOriginY());
        skeletonBodyImage.setOrigin(bodyImage.getOriginX(), bodyImage.getOriginY());
        skeletonFrontRightImage.setOrigin(frontRightImage.getOriginX(), frontRightImage.getOriginY());
        skeletonFrontLeftImage.setOrigin(frontLeftImage.getOriginX(), frontLeftImage.getOriginY());
        skeletonBackRightImage.setOrigin(backRightImage.getOriginX(), backRightImage.getOriginY());
        skeletonBackLeftImage.setOrigin(backLeftImage.getOriginX(), backLeftImage.getOriginY());
        skeletonLeftEarImage.setOrigin(leftEarImage.getOriginX(), leftEarImage.getOriginY());
        skeletonRightEarImage.setOrigin(rightEarImage.getOriginX(), rightEarImage.getOriginY());

        skeletonHeadGroup.setPosition(headGroup.getX(), headGroup.getY());
        skeletonHeadImage.setPosition(headImage.getX(), headImage.getY());
        skeletonRightEarImage.setPosition(rightEarImage.getX(), rightEarImage.getY());
        skeletonLeftEarImage.setPosition(leftEarImage.getX(), leftEarImage.getY());

        skeletonBodyImage.setPosition(bodyImage.getX(), bodyImage.getY());
        skeletonTailImage.setPosition(tailImage.getX(), tailImage.getY());

        skeletonBackRightImage.setPosition(backRightImage.getX(), backRightImage.getY());
        skeletonBackLeftImage.setPosition(backLeftImage.getX(), backLeftImage.getY());
        skeletonFrontRightImage.setPosition(frontRightImage.getX(), frontRightImage.getY());
        skeletonFrontLeftImage.setPosition(frontLeftImage.getX(), frontLeftImage.getY());

    }

    /**
     * Moves the creature along its samples, then runs the animations, eye updates and hitbox sync
     * in that order, and finally, while exiting, copies the body's pose onto the skeleton.
     */
    public void update(float delta) {

        if (pathStarted) {
            // Past the last sample, nothing moves. The creature restarts only when the score is
            // below the kill goal, the target is 2 and no dialog is open (-1); otherwise it waits
            // at the end.
            if (pathIndex > 749) {
                if (controller.scoreMeter.filled < controller.killGoal) {
                    if (targetState == 2) {
                        if (context.level.activeDialog == -1) {
                            reset();
                        }
                    }
                }
            } else {

                // The position is set from the current index before the index advances, so what is
                // drawn lags one step behind. The shadow sits 192 pixels lower.
                shadowGroup.setX(pathSamples[pathIndex].x);
                shadowGroup.setY(pathSamples[pathIndex].y - 3 * 64);
                bodyGroup.setX(pathSamples[pathIndex].x);
                bodyGroup.setY(pathSamples[pathIndex].y);
                float adjustedDelta = delta;

                // The two divide-by-3 slowdowns exclude each other through exiting. speedScale
                // applies only when neither changed the step: with slowed set and a scale of 1.75,
                // the step is just delta / 3.
                if (slowed && !exiting) {
                    adjustedDelta = adjustedDelta / 3;
                }

                if (exiting && skeletonGroup.hasActions()) {
                    adjustedDelta = adjustedDelta / 3;
                }

                if (adjustedDelta == delta) {
                    adjustedDelta = adjustedDelta * speedScale;
                }

                // For an integer index, ceil(i + x) equals i + ceil(x), so a forward move advances
                // at least one sample per frame. With pathLength 3.75 at 60 fps, x is about 3.33,
                // so the step is 4 and a run takes about 188 frames. Reversed moves use floor and
                // clamp at 0.
                pathIndex = (int) ((reversed) ? (Math.floor(pathIndex - adjustedDelta / pathLength * 750)) : Math.ceil(pathIndex + adjustedDelta / pathLength * 750));
                if (pathIndex < 0) {
                    pathIndex = 0;
                }
                if (!sfxPlayed) {
                    // The chatter plays once, after the first 10 percent of samples (index 75).
                    // The clip is picked at random from the count PetView keeps for the variant's
                    // group.
                    if (pathIndex > 75) {
                        if (variant == 5) {
                            context.saveManager.playSound("2-" + context.seededRandom.nextInt(PetView.chatterCounts[2]));
                        }
                        if (variant == 6) {
                            context.saveManager.playSound("1-" + context.seededRandom.nextInt(PetView.chatterCounts[1]));
                        }

                        sfxPlayed = true;
                    }
                }

                if (targetState == 4) {
                    if (!portalFading) {
                        // Past 80 percent of the samples (600), the body and shadow fade over 0.85
                        // s and the portal sound plays.
                        if (pathIndex > 0.8f * 750) {
                            bodyGroup.addAction(fadeOut(0.85f));
                            shadowGroup.addAction(fadeOut(0.85f));
                            portalFading = true;
                            context.saveManager.playSound("portalstart");
                        }
                    }
                }

            }
        } else {
            // Before the path starts, only the delay timer runs. Once it passes startDelay, the
            // next frame begins moving from index 0.
            startTimer = startTimer + delta;
            if (startTimer > startDelay) {
                pathStarted = true;
            }

        }

        updateAnimation(delta);
        // Each start sets state to 1, so busy clears on the next update only when the target is
        // also 1.
        if (state == targetState) {
            busy = false;
        }

        // These run after updateAnimation, so a run armed by actionStep this frame takes its first
        // step in the same frame.
        if (leftEyeClosing) {
            updateLeftEyeClose(delta);
        }
        if (rightEyeClosing) {
            updateRightEyeClose(delta);
        }
        if (leftBlinking) {
            updateLeftBlink(delta);
        }
        if (rightBlinking) {
            updateRightBlink(delta);
        }

        // Runs after the move, so the hitboxes match the position set this frame.
        syncHitboxes();

        // Outside the exit effect, the skeleton stays wherever resetPosition left it. During the
        // exit, it copies the body's position and each part's rotation.
        if (exiting) {

            skeletonGroup.setPosition(bodyGroup.getX(), bodyGroup.getY());
            skeletonHeadGroup.setRotation(headGroup.getRotation());
            skeletonGroup.setRotation(bodyGroup.getRotation());
            skeletonLeftEarImage.setRotation(leftEarImage.getRotation());
            skeletonRightEarImage.setRotation(rightEarImage.getRotation());
            skeletonBodyImage.setRotation(bodyImage.getRotation());
            skeletonTailImage.setRotation(tailImage.getRotation());
            skeletonFrontRightImage.setRotation(frontRightImage.getRotation());
            skeletonFrontLeftImage.setRotation(frontLeftImage.getRotation());
            skeletonBackRightImage.setRotation(backRightImage.getRotation());
            skeletonBackLeftImage.setRotation(backLeftImage.getRotation());
        }

    }

    /**
     * Parks the body and skeleton 500 pixels left of the origin, at half the view height. It
     * clears their queued actions and restores their colour, which undoes fades. The skeleton's
     * mirrored scale is restored because the exit effect rescales it.
     */
    public void resetPosition() {
        bodyGroup.clearActions();
        bodyGroup.setColor(GameScreen.colorWhiteD);
        bodyGroup.setPosition(-500, context.level.viewHeight / 2);
        skeletonGroup.clearActions();
        skeletonGroup.setColor(GameScreen.colorWhiteD);
        skeletonGroup.setScale(-1f, 1f);
        skeletonGroup.setPosition(-500, context.level.viewHeight / 2);
        shadowGroup.setColor(GameScreen.colorWhiteD);

    }

    /**
     * Runs even while busy. It targets state 3 on a new random path, then parks the creature.
     * pathStarted is cleared, so it waits out the last stored startDelay before moving.
     */
    public void startRunAway() {
        busy = true;
        targetState = 3;
        state = 1;
        initRandomPath();
        resetPosition();
        context.saveManager.playSound("1-1");
    }

    /**
     * Ignored while busy. delay is the number of seconds update waits before moving along the new
     * path.
     */
    public void start(int targetState, float delay) {
        if (!busy) {
            startDelay = delay;
            busy = true;
            this.targetState = targetState;
            state = 1;
            initRandomPath();
        }
    }

    /**
     * Runs even while busy. It targets state 4, which makes update fade the creature out at 80
     * percent of the fixed path.
     */
    public void startPortal() {
        busy = true;
        targetState = 4;
        state = 1;
        initStraightPath();
        context.saveManager.playSound("1-0");
    }

    public void fadeOutAll() {
        shadowGroup.addAction(fadeOut(0.5f));
        bodyGroup.addAction(fadeOut(0.5f));
        skeletonGroup.addAction(fadeOut(0.5f));
    }

    /**
     * Converts the path position to screen pixels. It subtracts the view's left edge and scales by
     * the ratio of camera width to view width.
     */
    public int getTargetScreenX() {
        // Looks ahead by the sample distance covered in 0.140625 seconds (0.375 squared). Near the
        // end of the path this index is held at the last sample, 749.
        int targetIndex = Math.min(749, (int) Math.ceil(pathIndex + 0.375f * 0.375f / pathLength * 750));
        return (int) (pathSamples[targetIndex].x - (context.mainCamera.position.x - context.level.viewWidth / 2)) * context.camera.width / context.level.viewWidth;
    }

    public int getTargetScreenY() {
        int targetIndex = Math.min(749, (int) Math.ceil(pathIndex + 0.375f * 0.375f / pathLength * 750));
        // The y conversion scales to a fixed 720-pixel height, not the camera size. For a view
        // height of 1440, a world offset of 720 maps to 360.
        return (int) (pathSamples[targetIndex].y - (context.mainCamera.position.y - context.level.viewHeight / 2)) * 720 / context.level.viewHeight;
    }

    public int getScreenX() {
        // Uses the current group position rather than a look-ahead sample, and casts the whole
        // scaled result at the end.
        return (int) ((bodyGroup.getX() - (context.mainCamera.position.x - context.level.viewWidth / 2)) * context.camera.width / context.level.viewWidth);
    }

    public int getScreenY() {
        return (int) ((bodyGroup.getY() - (context.mainCamera.position.y - context.level.viewHeight / 2)) * 720 / context.level.viewHeight);
    }

    /**
     * Detaches and nulls every image first, then hides each group, clears its actions and removes
     * it from its parent. The instance cannot be drawn again afterwards.
     */
    public void dispose() {

        removeImage(leftEarImage);
        leftEarImage = null;
        removeImage(rightEarImage);
        rightEarImage = null;
        removeImage(headImage);
        headImage = null;

        removeImage(skeletonLeftEarImage);
        skeletonLeftEarImage = null;
        removeImage(skeletonRightEarImage);
        skeletonRightEarImage = null;
        removeImage(skeletonHeadImage);
        skeletonHeadImage = null;

        removeImage(bodyImage);
        bodyImage = null;
        removeImage(tailImage);
        tailImage = null;
        removeImage(skeletonBodyImage);
        skeletonBodyImage = null;
        removeImage(skeletonTailImage);
        skeletonTailImage = null;

        removeImage(backLeftImage);
        backLeftImage = null;
        removeImage(backRightImage);
        backRightImage = null;
        removeImage(frontLeftImage);
        frontLeftImage = null;
        removeImage(frontRightImage);
        frontRightImage = null;

        removeImage(skeletonBackLeftImage);
        skeletonBackLeftImage = null;
        removeImage(skeletonBackRightImage);
        skeletonBackRightImage = null;
        removeImage(skeletonFrontLeftImage);
        skeletonFrontLeftImage = null;
        removeImage(skeletonFrontRightImage);
        skeletonFrontRightImage = null;

        for (int i = 0; i < 4; i++) {
            removeImage(leftEyeImages[i]);
            leftEyeImages[i] = null;
            removeImage(rightEyeImages[i]);
            rightEyeImages[i] = null;
        }

        for (int i = 0; i < 8; i++) {
            removeImage(leftWingImages[i]);
            leftWingImages[i] = null;
            removeImage(rightWingImages[i]);
            rightWingImages[i] = null;
        }
        removeImage(skeletonWingImage);
        skeletonWingImage = null;

        removeImage(shadowImage);
        shadowImage = null;

        if (shadowGroup != null) {
            // clear drops the shadow group's children and actions together.
            shadowGroup.clear();
            shadowGroup.setVisible(false);
            if (shadowGroup.hasParent()) {
                shadowGroup.remove();
            }
        }

        if (headGroup != null) {
            headGroup.clearActions();
            headGroup.setVisible(false);
            if (headGroup.hasParent()) {
                headGroup.remove();
            }
        }

        if (bodyGroup != null) {
            bodyGroup.clearActions();
            bodyGroup.setVisible(false);
            if (bodyGroup.hasParent()) {
                bodyGroup.remove();
            }
        }

        if (skeletonHeadGroup != null) {
            skeletonHeadGroup.clearActions();
            skeletonHeadGroup.setVisible(false);
            if (skeletonHeadGroup.hasParent()) {
                skeletonHeadGroup.remove();
            }
        }
        if (skeletonGroup != null) {
            skeletonGroup.clearActions();
            skeletonGroup.setVisible(false);
            if (skeletonGroup.hasParent()) {
                skeletonGroup.remove();
            }
        }

    }

    public void resetSpeed() {
        speedScale = 1f;
    }

    /**
     * busy must be false before start is called, or start would ignore the request. The cooldown
     * from the controller becomes the delay before the next run.
     */
    public void reset() {
        resetPosition();
        slowed = false;
        exiting = false;
        pathIndex = 0;
        pathStarted = false;
        busy = false;
        sfxPlayed = false;
        start(2, controller.advanceCooldown());
    }

    /**
     * Despite the name, this sets slowed, which makes update divide the step by 3 until the next
     * path init or reset.
     */
    public void speedUp() {
        slowed = true;
    }

    /**
     * Stored as given and read by initRandomPath, so it must be set before start or startRunAway.
     * The entries are offsets from the view's bottom-left corner, and at least eight are needed.
     */
    public void setWaypoints(Vector2[] waypoints) {
        this.waypoints = waypoints;
    }

    public void setInStage(boolean inStage) {

        // Adding checks only bodyGroup's parent. The order shadow, body, skeleton puts the
        // skeleton on top and the shadow underneath.
        if (inStage) {
            if (!bodyGroup.hasParent()) {

                board.overlayLayer.addActor(shadowGroup);
                board.overlayLayer.addActor(bodyGroup);
                board.overlayLayer.addActor(skeletonGroup);

            }
        } else {
            shadowGroup.remove();
            bodyGroup.remove();
            skeletonGroup.remove();
        }

    }

    /**
     * scene2d's setZIndex does nothing when an actor has no parent. So the three top-level values
     * take effect only after setInStage; there, the large numbers clamp to the end of the layer in
     * shadow, body, skeleton order. Inside the groups, right-side limbs and wings sit behind the
     * body, and left-side parts and the head sit in front.
     */
    public void applyZOrder() {

        if (bodyGroup != parentLayer) {

            shadowGroup.setZIndex(1000);
            bodyGroup.setZIndex(1001);
            skeletonGroup.setZIndex(1005);

            frontRightImage.setZIndex(5);
            backRightImage.setZIndex(6);
            for (int i = 0; i < 8; i++) {
                rightWingImages[i].setZIndex(7);
            }
            tailImage.setZIndex(12);
            bodyImage.setZIndex(15);
            frontLeftImage.setZIndex(17);
            backLeftImage.setZIndex(18);
            for (int i = 0; i < 8; i++) {
                leftWingImages[i].setZIndex(19);
            }
            headGroup.setZIndex(29);

            skeletonFrontRightImage.setZIndex(5);
            skeletonBackRightImage.setZIndex(6);
            skeletonTailImage.setZIndex(12);
            skeletonBodyImage.setZIndex(15);
            skeletonFrontLeftImage.setZIndex(17);
            skeletonBackLeftImage.setZIndex(18);
            skeletonWingImage.setZIndex(19);
            skeletonHeadGroup.setZIndex(29);
        }

    }

    /**
     * Sets exiting, so update starts copying the body pose onto the skeleton and slows the step by
     * 3 while skeleton actions run. The body blinks twice, 0.25 s per blink, then fades over 0.5
     * s. The shadow waits 0.5 s and then fades.
     */
    public void playExitEffect() {

        exiting = true;

        shadowGroup.addAction(sequence(delay(0.25f * 2), fadeOut(0.5f)));
        bodyGroup.addAction(sequence(repeat(2, sequence(fadeOut(0.09f), delay(0.035f), fadeIn(0.09f), delay(0.035f))), fadeOut(0.5f)));

        // With the body centred, the x term is 1.5 * 0 = 0 and y is -h/2 + 0.75h = 0.25h. For a
        // body height of 100, the pulse scales about a point 25 pixels above the group centre.
        skeletonGroup.setOrigin(1.5f * (bodyImage.getX() + bodyImage.getOriginX()), bodyImage.getY() + 1.5f * bodyImage.getOriginY());
        // The skeleton starts fully transparent, so it shows only during the pulses. Its third
        // pulse ends in a 0.5 s fade, which makes the whole effect last 1.09 s.
        skeletonGroup.setColor(1, 1, 1, 0);
        skeletonGroup.addAction(sequence(repeat(2, sequence(parallel(scaleTo(-1.375f, 1.375f, 0.09f), fadeIn(0.09f)), delay(0.035f), parallel(scaleTo(-1f, 1f, 0.09f), fadeOut(0.09f)), delay(0.035f))), sequence(parallel(scaleTo(-1.375f, 1.375f, 0.09f), fadeIn(0.09f)), parallel(scaleTo(-1f, 1f, 0.09f), fadeOut(0.5f)))));

    }

}
