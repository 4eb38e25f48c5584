/*
 * Builds a creature out of scene2d Images and animates it as it moves between a spot beside the
 * view and a tile on the board. The constructor loads each part from the atlas for the given
 * variant, lays the parts out and stacks them. After that, update is called once per frame. It
 * moves bodyGroup and shadowLayer through a 300-sample path, runs the handler chosen by mode and
 * by whether currentStage has reached mode yet, and then steps the eye frames. startMove or
 * requestFastExit sets the target and mode. The handlers move both layers between parentLayer and
 * the target row's column group, and updateCommonAnimation drives wings, legs, tail, head, ears,
 * blinks, bucket and paint drops.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.Random;

/**
 * Not an Actor itself: it owns bodyGroup, shadowLayer and effectLayer and places them into groups
 * that belong to the screen and the board.
 */
public class CreatureActor
{
  private Image leftEar;
  /**
   * Eight wing frames per side, all at the same place; the flap shows only the frame at
   * currentWingFrame and hides the rest.
   */
  private Image leftWings[] = new Image[8];
  private Image rightEar;
  private Image rightWings[] = new Image[8];
  /**
   * Four eye frames per side; the blink code shows only the frame whose index equals the blink
   * frame, so a frame of -1 hides the eye.
   */
  private Image leftEyes[] = new Image[4];
  private Image rightEyes[] = new Image[4];
  private Image head;
  private Group headGroup;
  private Image body;
  private Image tail;
  private Image frontLeftLeg;
  private Image frontRightLeg;
  private Image backLeftLeg;
  private Image backRightLeg;
  /**
   * Wing frame index, kept in 0..7; it moves in steps of wingStep (+1 or -1) once every
   * wingFrameTime seconds.
   */
  private int currentWingFrame = 0;
  private int wingStep = 1;
  private float wingFrameTime = 0.125f;
  private float wingTimer = 0;
  /**
   * Stage the creature has reached within the current mode; update picks the working handler when
   * this equals mode and the travel handler otherwise. The values set here are 0, 2, 4, 5, 6 and
   * 7.
   */
  public int currentStage = 0;
  public Group bodyGroup;
  private Group effectLayer;
  /**
   * Path positions sampled at 300 evenly spaced spline parameters; only x and y are written.
   */
  private Vector3 timeline[] = new Vector3[300];
  private Vector3 catchupTimeline[] = new Vector3[300];
  /**
   * True while update is moving the layers along timeline; cleared once the index passes 299.
   */
  private boolean activeTimeline = false;
  /**
   * Set by startMove and requestFastExit and cleared by update once currentStage equals mode;
   * startMove ignores calls while it is set.
   */
  public boolean busy = false;
  private Image shadow;
  public int variant;
  /**
   * Receives effectLayer and holds bodyGroup and shadowLayer while the creature travels between
   * rows.
   */
  private Group parentLayer;
  /**
   * Holds only the shadow so it can be moved and faded on its own; update keeps its position equal
   * to bodyGroup's.
   */
  private Group shadowLayer;
  /**
   * Tile the creature currently sits on; set from the target when it joins the target row. It
   * decides which way it turns and which row floor the shadow follows.
   */
  public int zoneX;
  public int zoneY;
  private int targetX;
  private int targetY;
  /**
   * The *Blinking flags run the reverse animation (frame 3 down to -1) and the *BlinkOn flags run
   * the forward one (up to 3); the delays are seconds per frame step.
   */
  private boolean rightBlinking = false;
  private boolean leftBlinking = false;
  private boolean leftBlinkOn = false;
  private boolean rightBlinkOn = false;
  private int leftBlinkFrame = 0;
  private int rightBlinkFrame = 0;
  private float leftBlinkDelay = 0.125f;
  private float rightBlinkDelay = 0.125f;
  private float leftBlinkTime;
  private float rightBlinkTime;
  /**
   * Sub-step inside the current handler; startMove, requestFastExit and each stage change reset it
   * to 0.
   */
  private int stageStep = 0;
  public int mode;
  /**
   * Seconds accumulated against waitTime during the pauses between blink cycles.
   */
  private float idleTimerInit = 0;
  /**
   * Sub-step of the blink cycles, shared by updateIdle and the working-stage part of
   * updateCommonAnimation; the arrival handlers reset it to 0.
   */
  private int stageTick = 0;
  /**
   * Chooses which eye does the slow blink in the idle cycle; redrawn from random after each cycle.
   */
  private boolean leanLeft;
  private float waitTime;
  private TileBoard level;
  private GameScreen screen;
  /**
   * Spline parameters i/300, so the last sample uses 299/300 and stops just short of the exact
   * path end.
   */
  private float[] catchupTValues = new float[300];
  private Random random;
  /**
   * Six control points for a non-continuous Catmull-Rom spline, which runs from point 1 to point
   * 4. The builders copy point 1 into point 0 and point 4 into point 5 so the curve starts and
   * ends exactly on them.
   */
  private Vector2 pathPoints[] = new Vector2[6];
  private Vector2 tv;
  private CatmullRomSpline<Vector2> path;
  /**
   * Rough path length in pixels: vertical plus horizontal distance plus 256; it sets pathSpeed.
   */
  private int catchupTotal;
  private int timelineIndex;
  /**
   * Y thresholds in parent coordinates: climbing above exitFloorY moves the creature onto
   * parentLayer, and dropping below exitCeilingY moves it into the target row.
   */
  private int exitFloorY;
  private int exitCeilingY;
  /**
   * Seconds the whole timeline should take; update advances the index by delta / pathSpeed * 300
   * per frame.
   */
  private float pathSpeed;
  private Image paintBucket;
  /**
   * Colour index used to tint the target tile; -1 means none. Arrival handlers flip the creature
   * instantly instead of turning it whenever this is not -1.
   */
  private int paintType = -1;
  /**
   * Largest fall, in pixels, of a paint drop; set by setPaint to 80% of the target tile's height.
   */
  private int dripDistance;
  /**
   * Pool of 16 drop images that live in the target row's group; a drop with no running actions is
   * free for reuse.
   */
  private Image paintSplashes[] = new Image[16];
  /**
   * Makes update step the timeline index downward, playing the path backwards.
   */
  private boolean fastForward = false;
  /**
   * Keeps updateFade from queuing its fade-out more than once.
   */
  private boolean fadedOut = false;
  public Image accessory;
  /**
   * When set, the accessory does not swing while travelling.
   */
  private boolean accessoryStatic = false;

  /**
   * Needs screen.saveManager.atlas to hold regions named by part and variant; the wing regions are
   * shared by every variant. The creature starts in mode 0, stage 0, so the next update runs the
   * idle settle.
   */
  public CreatureActor(GameScreen screen, Group parentLayer, int variant, TileBoard level)
  {
    this.screen = screen;
    this.level = level;
    this.parentLayer = parentLayer;
    shadowLayer = new Group();
    bodyGroup = new Group();
    this.variant = variant;
    // Fixed seed: every creature draws the same leanLeft sequence, while the other random choices
    // come from screen.seededRandom.
    random = new Random(1);
    for (int i = 0; i < 300; i++)
    {
      timeline[i] = new Vector3();
      catchupTimeline[i] = new Vector3();
    }
    for (int i = 0; i < 6; i++)
    {
      pathPoints[i] = new Vector2();
    }
    tv = new Vector2(0, 0);
    // Built once over pathPoints; the path builders overwrite the coordinates of these six vectors
    // and then resample.
    path = new CatmullRomSpline<Vector2>(pathPoints, false);
    for (int i = 0; i < 300; i++)
    {
      // Example: i = 150 gives t = 0.5, the middle of the spline.
      catchupTValues[i] = (float) i / 300.0f;
    }
    // Stage 1: create body and head groups
    body = new Image(this.screen.saveManager.atlas.findRegion("body-" + variant));
    // Children are added back to front here; applyZIndices later sets the final stacking.
    bodyGroup.addActor(body);
    headGroup = new Group();
    bodyGroup.addActor(headGroup);
    // Stage 2: create ears, head, blink eyes
    rightEar = new Image(this.screen.saveManager.atlas.findRegion("rightear-" + variant));
    headGroup.addActor(rightEar);
    head = new Image(this.screen.saveManager.atlas.findRegion("head-" + variant));
    headGroup.addActor(head);
    leftEar = new Image(this.screen.saveManager.atlas.findRegion("leftear-" + variant));
    headGroup.addActor(leftEar);
    for (int i = 0; i < 4; i++)
    {
      rightEyes[i] = new Image(this.screen.saveManager.atlas.findRegion("righteye-" + variant + "-" + i));
      headGroup.addActor(rightEyes[i]);
      leftEyes[i] = new Image(this.screen.saveManager.atlas.findRegion("lefteye-" + variant + "-" + i));
      headGroup.addActor(leftEyes[i]);
    }
    // Stage 3: create tail, legs, wings
    tail = new Image(this.screen.saveManager.atlas.findRegion("tail-" + variant));
    bodyGroup.addActor(tail);
    frontLeftLeg = new Image(this.screen.saveManager.atlas.findRegion("frontleft-" + variant));
    bodyGroup.addActor(frontLeftLeg);
    frontRightLeg = new Image(this.screen.saveManager.atlas.findRegion("frontright-" + variant));
    bodyGroup.addActor(frontRightLeg);
    backLeftLeg = new Image(this.screen.saveManager.atlas.findRegion("backleft-" + variant));
    bodyGroup.addActor(backLeftLeg);
    backRightLeg = new Image(this.screen.saveManager.atlas.findRegion("backright-" + variant));
    bodyGroup.addActor(backRightLeg);
    for (int i = 0; i < 8; i++)
    {
      leftWings[i] = new Image(this.screen.saveManager.atlas.findRegion("leftwing-" + i));
      bodyGroup.addActor(leftWings[i]);
      rightWings[i] = new Image(this.screen.saveManager.atlas.findRegion("rightwing-" + i));
      bodyGroup.addActor(rightWings[i]);
      leftWings[i].setVisible(false);
      rightWings[i].setVisible(false);
    }
    // Stage 4: centre body and create shadow
    body.setX(-body.getWidth() / 2);
    body.setY(-body.getHeight() / 2);
    bodyGroup.setOrigin(body.getX() + body.getWidth() / 2, body.getY() + body.getHeight() / 2);
    shadow = new Image(this.screen.saveManager.atlas.findRegion("resourceshadow"));
    shadow.setOrigin(shadow.getWidth() / 2, shadow.getHeight() / 2);
    shadowLayer.addActor(shadow);
    shadow.setVisible(true);
    // Scales the shadow to twice the body width and keeps its aspect ratio. Example: a 100x40
    // shadow and a 120-wide body give 240x96.
    shadow.setHeight(shadow.getHeight() * body.getWidth() * 2 / shadow.getWidth());
    shadow.setWidth(body.getWidth() * 2);
    // The body's centre is at 0 and shadow width is twice body width, so this is 0 - 120 for the
    // example above: the shadow is centred under the body.
    shadow.setX(body.getX() + body.getWidth() / 2 - (shadow.getWidth() - body.getWidth()));
    // Aligns the shadow's top edge with the body's top; update moves shadow.y along the path.
    shadow.setY(body.getY() + body.getHeight() - shadow.getHeight());
    // Stage 5: position all parts relative to body
    layoutParts();
    // Wing frame 0 matches currentWingFrame's starting value.
    leftWings[0].setVisible(true);
    rightWings[0].setVisible(true);
    // Stage 6: create effect layer
    effectLayer = new Group();
    // The effect layer goes straight into parentLayer, so it does not move, flip or fade with
    // bodyGroup.
    this.parentLayer.addActor(effectLayer);
    // Stage 7: z-index layout
    applyZIndices();
    currentStage = 0;
    mode = 0;
  }

  /**
   * Offsets are in pixels from the body's lower-left corner, since the body sits at (-width/2,
   * -height/2). Ears and eyes are inside headGroup, so they use absolute head-local values. Only
   * variants 5 and 6 get positions here; any other variant leaves its parts where the Image
   * constructor put them.
   */
  private void layoutParts()
  {
    if (variant != 5)
    {
      if (variant == 6)
      {
        // Variant 6 layout
        // Stage 1: head group and tail
        headGroup.setX(body.getX() - 81);
        headGroup.setY(body.getY() + 3);
        headGroup.setOrigin(134, 39);
        tail.setX(body.getX() + 100);
        tail.setY(body.getY() + 29);
        tail.setOrigin(4, 4);
        // Stage 2: legs
        frontRightLeg.setX(body.getX() + 6);
        frontRightLeg.setY(body.getY() - 19);
        frontRightLeg.setOrigin(14, 34);
        frontLeftLeg.setX(body.getX() + 36);
        frontLeftLeg.setY(body.getY() - 29);
        frontLeftLeg.setOrigin(18, 39);
        backRightLeg.setX(body.getX() + 45);
        backRightLeg.setY(body.getY() - 15);
        backRightLeg.setOrigin(24, 50);
        backLeftLeg.setX(body.getX() + 73);
        backLeftLeg.setY(body.getY() - 24);
        backLeftLeg.setOrigin(28, 58);
        // Stage 3: wings
        for (int i = 0; i < 8; i++)
        {
          // Each wing frame sits one pixel lower than the one before, so frame 7 is 7 px below
          // frame 0.
          leftWings[i].setX(body.getX() + 74);
          leftWings[i].setY(body.getY() + 33 - i);
          rightWings[i].setX(body.getX() - 4);
          rightWings[i].setY(body.getY() + 36 - i);
        }
        // Stage 4: ears and eyes
        leftEar.setX(128);
        leftEar.setY(107);
        leftEar.setOrigin(7, 14);
        rightEar.setX(40);
        rightEar.setY(135);
        rightEar.setOrigin(32, 4);
        for (int i = 0; i < 4; i++)
        {
          leftEyes[i].setX(80);
          leftEyes[i].setY(62);
          rightEyes[i].setX(42);
          rightEyes[i].setY(77);
          // Eyes start hidden; the blink animations pick the frame to show.
          leftEyes[i].setVisible(false);
          rightEyes[i].setVisible(false);
        }
      }
    }
    else
    {
      // Variant 5 layout
      // Stage 1: head group and tail
      headGroup.setX(body.getX() - 98);
      headGroup.setY(body.getY() + 9);
      headGroup.setOrigin(95, 20);
      tail.setX(body.getX() + 5);
      tail.setY(body.getY() + 14);
      tail.setOrigin(61, 11);
      // Stage 2: legs
      frontRightLeg.setX(body.getX() - 14);
      frontRightLeg.setY(body.getY() - 15);
      frontRightLeg.setOrigin(24, 34);
      frontLeftLeg.setX(body.getX() + 2);
      frontLeftLeg.setY(body.getY() - 25);
      frontLeftLeg.setOrigin(14, 40);
      backRightLeg.setX(body.getX() + 20);
      backRightLeg.setY(body.getY() - 31);
      backRightLeg.setOrigin(34, 69);
      backLeftLeg.setX(body.getX() + 31);
      backLeftLeg.setY(body.getY() - 39);
      backLeftLeg.setOrigin(27, 76);
      // Stage 3: wings
      for (int i = 0; i < 8; i++)
      {
        leftWings[i].setX(body.getX() + 28);
        leftWings[i].setY(body.getY() + 28 - i);
        rightWings[i].setX(body.getX() - 30);
        rightWings[i].setY(body.getY() + 28 - i);
      }
      // Stage 4: ears and eyes
      leftEar.setX(94);
      leftEar.setY(69);
      leftEar.setOrigin(18, 20);
      rightEar.setX(33);
      rightEar.setY(110);
      rightEar.setOrigin(26, 9);
      for (int i = 0; i < 4; i++)
      {
        leftEyes[i].setX(49);
        leftEyes[i].setY(41);
        rightEyes[i].setX(10);
        rightEyes[i].setY(54);
        leftEyes[i].setVisible(false);
        rightEyes[i].setVisible(false);
      }
    }
  }

  /**
   * Clearing actions before removal stops queued actions from acting on the image. The null check
   * lets dispose run on parts that are already gone.
   */
  private void removeImage(Image img)
  {
    if (img != null)
    {
      img.clearActions();
      img.setVisible(false);
      img.remove();
    }
  }

  /**
   * Starts the forward eye-frame animation on both eyes and stops the
   * reverse one.
   *
   * @param delay time in seconds between each blink frame advance
   */
  private void startBlink(float delay)
  {
    // Forward animation: the frame index is not reset, so from -1 it climbs through 0..3 and stays
    // on 3.
    leftBlinkDelay = delay;
    rightBlinkDelay = delay;
    leftBlinkOn = true;
    rightBlinkOn = true;
    leftBlinking = false;
    rightBlinking = false;
  }

  /**
   * Advances the left-eye blink animation by one frame tick. Cycles through the
   * four eye frames and sets visibility accordingly.
   *
   * @param delta time elapsed since the last update call
   */
  private void updateLeftBlink(float delta)
  {
    // The frame advances once the timer passes the delay, and the overshoot is dropped. Example:
    // with a 0.125 s delay at 60 fps, the timer passes 0.125 after 8 frames (0.133 s), so four
    // steps from -1 take about 0.53 s.
    leftBlinkTime += delta;
    if (leftBlinkTime > leftBlinkDelay)
    {
      leftBlinkFrame++;
      // Reaching 4 clamps to 3 and ends the animation, leaving the last frame shown.
      if (leftBlinkFrame >= 4)
      {
        leftBlinkOn = false;
        leftBlinkFrame = 3;
      }
      leftBlinkTime = 0;
    }
    for (int i = 0; i < 4; i++)
    {
      if (i == leftBlinkFrame)
      {
        leftEyes[i].setVisible(true);
      }
      else
      {
        leftEyes[i].setVisible(false);
      }
    }
    // While idle in mode 0, frame 1 is drawn as well as the animated frame, so the eye is never
    // fully hidden.
    if (currentStage == 0 && mode == 0)
    {
      leftEyes[1].setVisible(true);
    }
  }

  /**
   * Advances the right-eye blink animation by one frame tick. Cycles through the
   * four eye frames and sets visibility accordingly.
   *
   * @param delta time elapsed since the last update call
   */
  private void updateRightBlink(float delta)
  {
    // Same timing as updateLeftBlink, driven by the right eye's own timer and delay.
    rightBlinkTime += delta;
    if (rightBlinkTime > rightBlinkDelay)
    {
      rightBlinkFrame++;
      if (rightBlinkFrame >= 4)
      {
        rightBlinkOn = false;
        rightBlinkFrame = 3;
      }
      rightBlinkTime = 0;
    }
    for (int i = 0; i < 4; i++)
    {
      if (i == rightBlinkFrame)
      {
        rightEyes[i].setVisible(true);
      }
      else
      {
        rightEyes[i].setVisible(false);
      }
    }
    // Same idle rule as the left eye: frame 1 stays visible in mode 0, stage 0.
    if (currentStage == 0 && mode == 0)
    {
      rightEyes[1].setVisible(true);
    }
  }

  /**
   * Idle behaviour for mode 0: settles the body down, then twitches the ears,
   * wags the tail and blinks at random intervals.
   *
   * @param delta time elapsed since the last update call
   */
  private void updateIdle(float delta)
  {
    // The flap only runs until it lands on frame 0, so an idle creature finishes its flap and then
    // holds frame 0.
    if (currentWingFrame != 0)
    {
      updateCommonAnimation(delta);
    }
    switch (stageStep)
    {
    case 0:
      // Lowers the parts by 10, 8 and 14 px over 0.75 s; the arrival handlers raise them by the
      // same amounts, so one full cycle brings them back to the layout.
      body.addAction(Actions.moveBy(0, -10, 0.75f));
      headGroup.clearActions();
      headGroup.addAction(Actions.parallel(Actions.moveBy(0, -8, 0.75f), Actions.rotateTo(40, 0.75f)));
      tail.addAction(Actions.moveBy(0, -14, 0.75f));
      for (int i = 0; i < 8; i++)
      {
        rightWings[i].addAction(Actions.moveBy(0, -14, 0.75f));
        leftWings[i].addAction(Actions.moveBy(0, -14, 0.75f));
      }
      frontRightLeg.clearActions();
      frontRightLeg.addAction(Actions.parallel(Actions.moveBy(0, -10, 0.75f), Actions.rotateTo(20, 0.75f)));
      frontLeftLeg.clearActions();
      frontLeftLeg.addAction(Actions.parallel(Actions.moveBy(0, -10, 0.75f), Actions.rotateTo(20, 0.75f)));
      backRightLeg.clearActions();
      backRightLeg.addAction(Actions.parallel(Actions.moveBy(0, -10, 0.75f), Actions.rotateTo(20, 0.75f)));
      backLeftLeg.clearActions();
      backLeftLeg.addAction(Actions.parallel(Actions.moveBy(0, -10, 0.75f), Actions.rotateTo(20, 0.75f)));
      stageStep++;
      break;
    case 1:
      // Waits until the body's settle move has finished.
      if (body.hasActions())
      {
        return;
      }
      startBlink(0.125f);
      stageStep++;
      stageTick = 0;
      // leanLeft uses the fixed-seed random, not the screen's.
      leanLeft = (random.nextInt(100) > 49);
      break;
    case 2:
      // Ear twitches only start when neither ear is moving: after a 1 to 3 s delay, one ear tips
      // to -14 degrees in 0.5 s and eases back in 1.5 s.
      if (leftEar.getActions().size == 0 && rightEar.getActions().size == 0)
      {
        Image currentEar = (screen.seededRandom.nextInt(100) > 49) ? leftEar : rightEar;
        currentEar.addAction(Actions.sequence(Actions.delay(screen.seededRandom.nextFloat() * 2.0f + 1.0f), Actions.rotateTo(-14, 0.5f, Interpolation.pow2In), Actions.rotateTo(0, 1.5f, Interpolation.sine)));
      }
      if (tail.getActions().size == 0)
      {
        // Tail swings to 15 degrees over 2.45 to 3.95 s, then to -15 over 2.65 to 4.15 s, and is
        // restarted as soon as it goes idle.
        tail.addAction(Actions.sequence(Actions.rotateTo(15, screen.seededRandom.nextFloat() * 1.5f + 2.45f), Actions.rotateTo(-15, screen.seededRandom.nextFloat() * 1.5f + 2.65f)));
      }
      // The idle cycle pauses while any blink runs, so each tick moves on only after the previous
      // animation is done.
      if (leftBlinking || rightBlinking)
      {
        return;
      }
      if (leftBlinkOn || rightBlinkOn)
      {
        return;
      }
      // Tick 0 picks a pause of 3.0 to 5.5 s; tick 1 waits it out and then starts a slow reverse
      // blink (0.37 s per frame) on the chosen eye.
      if (stageTick == 0)
      {
        waitTime = screen.seededRandom.nextFloat() * 2.5f + 3.0f;
        stageTick++;
        idleTimerInit = 0;
        return;
      }
      if (stageTick == 1)
      {
        idleTimerInit += delta;
        if (idleTimerInit > waitTime)
        {
          if (leanLeft)
          {
            leftBlinkDelay = 0.37f;
            leftBlinking = true;
          }
          else
          {
            rightBlinkDelay = 0.37f;
            rightBlinking = true;
          }
          stageTick++;
        }
        return;
      }
      // Tick 2 opens the same eye again with a forward blink at the same speed.
      if (stageTick == 2)
      {
        if (leftBlinking || rightBlinking)
        {
          return;
        }
        if (leanLeft)
        {
          leftBlinkDelay = 0.37f;
          leftBlinkOn = true;
        }
        else
        {
          rightBlinkDelay = 0.37f;
          rightBlinkOn = true;
        }
        stageTick++;
        return;
      }
      // Tick 3 waits for that forward blink, then resets the cycle and redraws leanLeft; stageStep
      // stays 2, so the cycle repeats.
      if (stageTick != 3)
      {
        return;
      }
      if (leftBlinkOn || rightBlinkOn)
      {
        return;
      }
      stageTick = 0;
      leanLeft = (random.nextInt(100) > 49);
      break;
    }
  }

  /**
   * Tilts the body and head once the creature has reached its working stage
   * (mode 4), then keeps the common animation running.
   *
   * @param delta time elapsed since the last update call
   */
  private void updateLeapStart(float delta)
  {
    switch (stageStep)
    {
    case 0:
      // Tilts 45 degrees away from the facing direction. scaleX -1 gives +45 and scaleX 1 gives
      // -45.
      float angle = bodyGroup.getScaleX() * -1;
      bodyGroup.addAction(Actions.rotateTo(angle * 45, 0.5f));
      headGroup.clearActions();
      // Head tilts to 45 and rises 20 px; updateExit and updateFade undo this with rotateTo(0) and
      // moveBy(0, -20).
      headGroup.addAction(Actions.parallel(Actions.rotateTo(45, 0.5f), Actions.moveBy(0, 20, 0.5f)));
      stageStep++;
      break;
    case 1:
      // Step 2 has no case, so once the tilt ends only updateCommonAnimation keeps running.
      if (bodyGroup.getActions().size == 0)
      {
        stageStep++;
      }
      break;
    }
    updateCommonAnimation(delta);
  }

  /**
   * Keeps the wing flap running in mode 7 once the creature is no longer on
   * its first wing frame.
   *
   * @param delta time elapsed since the last update call
   */
  private void updateWingsOnly(float delta)
  {
    // Same rule as in idle: the flap stops once it returns to frame 0.
    if (currentWingFrame != 0)
    {
      updateCommonAnimation(delta);
    }
  }

  /**
   * Tilts the body and head once the creature has reached its working stage
   * in mode 6. Same animation as {@link #updateLeapStart}.
   *
   * @param delta time elapsed since the last update call
   */
  private void updateHopReturn(float delta)
  {
    switch (stageStep)
    {
    case 0:
      float angle = bodyGroup.getScaleX() * -1;
      bodyGroup.addAction(Actions.rotateTo(angle * 45, 0.5f));
      headGroup.clearActions();
      headGroup.addAction(Actions.parallel(Actions.rotateTo(45, 0.5f), Actions.moveBy(0, 20, 0.5f)));
      stageStep++;
      break;
    case 1:
      if (bodyGroup.getActions().size == 0)
      {
        stageStep++;
      }
      break;
    }
    updateCommonAnimation(delta);
  }

  /**
   * Working stage of mode 5; uses the same animation as mode 4.
   *
   * @param delta time elapsed since the last update call
   */
  private void updateHopIdle(float delta)
  {
    updateLeapStart(delta);
  }

  /**
   * Builds the path for the current mode and starts playing it from the
   * beginning.
   */
  private void startTimeline()
  {
    // Mode 0 leads away to beside the view; every other mode leads to the target tile. Both fill
    // timeline before playback starts.
    if (mode == 0)
    {
      buildPathToDoor();
    }
    else
    {
      buildPathToSpot();
    }
    activeTimeline = true;
    // Starts at the first sample; update clears activeTimeline itself when the index passes 299.
    timelineIndex = 0;
  }

  /**
   * Handles leaving for mode 0. A creature in a working stage turns back and
   * is moved to the parent layer; once the path has finished it walks off to
   * the side of the view.
   *
   * @param delta time elapsed since the last update call
   */
  private void updateExit(float delta)
  {
    switch (currentStage)
    {
      case 2:
        updateCommonAnimation(delta);
        // update has already stopped the timeline when the index passes 299. Returning to stage 0
        // equals mode 0, so idle runs next and busy clears.
        if (timelineIndex > 299)
        {
          stageStep = 0;
          currentStage = 0;
          // Only when the camera's right edge is still right of the creature does it walk further
          // right, by 6912 minus the camera x. Duration is that offset divided by one view width
          // of columns (visibleCols * 256 px), times 2. Example: camera x 2000 and 8 columns give
          // 4912 px over 4.8 s.
          if (screen.mainCamera.position.x + screen.viewWidth / 2 > bodyGroup.getX())
          {
            int walkOffset = (int) (6912.0f - screen.mainCamera.position.x);
            bodyGroup.addAction(Actions.moveBy(walkOffset, 0, (float) walkOffset / (level.visibleCols * 256) * 2.0f));
          }
        }
        break;
      case 4:
      case 5:
      case 6:
        updateCommonAnimation(delta);
        if (stageStep == 0)
        {
          // Undoes the working-stage head tilt and lift.
          headGroup.clearActions();
          headGroup.addAction(Actions.parallel(Actions.rotateTo(0, 0.5f), Actions.moveBy(0, -20, 0.5f)));
          Action dir;
          // Without paint it turns toward the target side: for targetX >= zoneX it flips to -1
          // only if scaleX is exactly 1, otherwise it just straightens. With paint it only
          // straightens.
          if (paintType == -1)
          {
            if (targetX >= zoneX)
            {
              if (bodyGroup.getScaleX() != 1)
              {
                dir = Actions.rotateTo(0, 0.5f);
              }
              else
              {
                dir = Actions.parallel(Actions.scaleTo(-1, 1, 0.75f), Actions.rotateTo(0, 0.5f));
              }
            }
            else if (bodyGroup.getScaleX() != -1)
            {
              dir = Actions.rotateTo(0, 0.5f);
            }
            else
            {
              dir = Actions.parallel(Actions.scaleTo(1, 1, 0.75f), Actions.rotateTo(0, 0.5f));
            }
          }
          else
          {
            dir = Actions.rotateTo(0, 0.5f);
          }
          bodyGroup.addAction(dir);
          stageStep++;
        }
        // The stage changes in this same frame, so the turn block runs only once.
        stageStep = 0;
        currentStage = 2;
        // Remove then add puts each layer last in parentLayer, so it draws over the board rows
        // while travelling.
        shadowLayer.remove();
        parentLayer.addActor(shadowLayer);
        bodyGroup.remove();
        parentLayer.addActor(bodyGroup);
        break;
    }
  }

  /**
   * Handles arriving for mode 4. The creature stands up and fades in, moves to
   * the parent layer while travelling, drops into the target row, then starts
   * colouring the target tile and enters its working stage.
   *
   * @param delta time elapsed since the last update call
   */
  private void updateSlideOut(float delta)
  {
    switch (currentStage)
    {
      case 0:
        if (stageStep != 0)
        {
          // After the stand-up frame, waits until the path has lifted the creature above
          // exitFloorY before moving it onto parentLayer.
          if (bodyGroup.getY() > exitFloorY)
          {
            shadowLayer.remove();
            parentLayer.addActor(shadowLayer);
            bodyGroup.remove();
            parentLayer.addActor(bodyGroup);
            currentStage = 2;
            stageStep = 0;
          }
          return;
        }
        // Reverse blink at 0.08 s per frame as it wakes.
        startBothBlink(0.08f);
        stageTick = 0;
        // Raises the parts by the amounts updateIdle lowered them.
        body.addAction(Actions.moveBy(0, 10, 0.75f));
        headGroup.addAction(Actions.parallel(Actions.moveBy(0, 8, 0.75f), Actions.rotateTo(0, 0.75f)));
        tail.addAction(Actions.moveBy(0, 14, 0.75f));
        for (int i = 0; i < 8; i++)
        {
          rightWings[i].addAction(Actions.moveBy(0, 14, 0.75f));
          leftWings[i].addAction(Actions.moveBy(0, 14, 0.75f));
        }
        frontRightLeg.clearActions();
        frontRightLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));
        frontLeftLeg.clearActions();
        frontLeftLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));
        backRightLeg.clearActions();
        backRightLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));
        backLeftLeg.clearActions();
        backLeftLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));
        // Both layers start fully transparent and fade in over 1 s.
        bodyGroup.setColor(1, 1, 1, 0);
        bodyGroup.addAction(Actions.fadeIn(1.0f));
        shadowLayer.setColor(1, 1, 1, 0);
        shadowLayer.addAction(Actions.fadeIn(1.0f));
        if (paintType != -1)
        {
          // With paint the creature is flipped at once, with no turning action.
          bodyGroup.setScale(-1, 1);
        }
        else
        {
          // Turns toward the target: targetX >= zoneX means facing scaleX -1, smaller means 1.
          if (targetX >= zoneX)
          {
            if (bodyGroup.getScaleX() == 1)
            {
              bodyGroup.addAction(Actions.scaleTo(-1, 1, 0.75f));
            }
          }
          else if (bodyGroup.getScaleX() == -1)
          {
            bodyGroup.addAction(Actions.scaleTo(1, 1, 0.75f));
          }
        }
        updateCommonAnimation(delta);
        break;
      case 2:
        updateCommonAnimation(delta);
        // Step 1 is the frame after joining the row. It enters working stage 4 and tints the
        // target tile's mainImage to slotColors[paintType] over 4 s after 1 s. This expects
        // setPaint or an accessory setter to have made paintType non-negative.
        if (stageStep != 0)
        {
          currentStage = 4;
          stageStep = 0;
          ColorAction ca = new ColorAction();
          ca.setEndColor(screen.slotColors[paintType]);
          ca.setDuration(4.0f);
          level.tileGrid.cells[targetX][targetY].mainImage.addAction(Actions.sequence(Actions.delay(1.0f), ca));
          return;
        }
        // Waits until the path drops the creature below exitCeilingY.
        if (!(bodyGroup.getY() < exitCeilingY))
        {
          return;
        }
        // The creature now belongs to the target tile, and its layers join that row's column
        // group.
        zoneX = targetX;
        zoneY = targetY;
        shadowLayer.remove();
        level.columnGroups[zoneY].addActor(shadowLayer);
        bodyGroup.remove();
        level.columnGroups[zoneY].addActor(bodyGroup);
        level.columnGroups[zoneY].setVisible(true);
        // Called after the move so the shadow and body stack above that row's existing children.
        applyZIndices();
        break;
      default:
        // Other stages return here, so the stageStep increment below only follows stages 0 and 2.
        return;
    }
    stageStep++;
  }

  /**
   * Handles arriving for mode 5. The creature stands up and fades in, moves to
   * the parent layer while travelling and joins the target row near the end
   * of the path.
   *
   * @param delta time elapsed since the last update call
   */
  private void updateRunIn(float delta)
  {
    switch (currentStage)
    {
      case 0:
        if (stageStep == 0)
        {
          startBothBlink(0.08f);
          stageTick = 0;
          body.addAction(Actions.moveBy(0, 10, 0.75f));
          headGroup.addAction(Actions.parallel(Actions.moveBy(0, 8, 0.75f), Actions.rotateTo(0, 0.75f)));
          tail.addAction(Actions.moveBy(0, 14, 0.75f));
          for (int i = 0; i < 8; i++)
          {
            rightWings[i].addAction(Actions.moveBy(0, 14, 0.75f));
            leftWings[i].addAction(Actions.moveBy(0, 14, 0.75f));
          }
          frontRightLeg.clearActions();
          frontRightLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));
          frontLeftLeg.clearActions();
          frontLeftLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));
          backRightLeg.clearActions();
          backRightLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));
          backLeftLeg.clearActions();
          backLeftLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));
          bodyGroup.setColor(1, 1, 1, 0);
          bodyGroup.addAction(Actions.fadeIn(1.0f));
          shadowLayer.setColor(1, 1, 1, 0);
          shadowLayer.addAction(Actions.fadeIn(1.0f));
          if (paintType != -1)
          {
            bodyGroup.setScale(-1, 1);
          }
          else
          {
            if (targetX >= zoneX)
            {
              if (bodyGroup.getScaleX() == 1)
              {
                bodyGroup.addAction(Actions.scaleTo(-1, 1, 0.75f));
              }
            }
            else if (bodyGroup.getScaleX() == -1)
            {
              bodyGroup.addAction(Actions.scaleTo(1, 1, 0.75f));
            }
          }
          updateCommonAnimation(delta);
          stageStep++;
        }
        else
        {
          if (bodyGroup.getY() > exitFloorY)
          {
            shadowLayer.remove();
            parentLayer.addActor(shadowLayer);
            bodyGroup.remove();
            parentLayer.addActor(bodyGroup);
            currentStage = 2;
            stageStep = 0;
          }
        }
        break;
      case 2:
        updateCommonAnimation(delta);
        // Joins the target row once the path is past sample 220 of 300, about 73% along, with no
        // height check; then goes straight to working stage 5.
        if (timelineIndex > 220)
        {
          zoneX = targetX;
          zoneY = targetY;
          shadowLayer.remove();
          level.columnGroups[zoneY].addActor(shadowLayer);
          bodyGroup.remove();
          level.columnGroups[zoneY].addActor(bodyGroup);
          level.columnGroups[zoneY].setVisible(true);
          applyZIndices();
          currentStage = 5;
        }
        break;
    }
  }

  /**
   * Handles leaving for mode 7. A creature that is not yet travelling moves to
   * the parent layer and turns back; while travelling it fades out near the
   * end of the reversed path and then enters its final stage.
   *
   * @param delta time elapsed since the last update call
   */
  private void updateFade(float delta)
  {
    switch (currentStage)
    {
      case 2:
        // The first travel frame straightens and unflips the body.
        if (stageStep == 0)
        {
          bodyGroup.addAction(Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.75f), Actions.rotateTo(0, 0.5f)));
          stageStep++;
        }
        updateCommonAnimation(delta);
        // Under backward playback the index falls toward 0; below 50 the body fades out over 0.75
        // s, once.
        if (timelineIndex < 50 && !fadedOut)
        {
          bodyGroup.addAction(Actions.fadeOut(0.75f));
          fadedOut = true;
        }
        // update clamps the index at 0, so reaching the start ends the exit in stage 7, which
        // equals mode 7 and clears busy.
        if (timelineIndex == 0)
        {
          stageStep = 0;
          currentStage = 7;
        }
        return;
      // Idle and working stages move to travelling: the layers go back to parentLayer, and the
      // head and body lose any tilt, lift or flip.
      case 0:
      case 4:
      case 5:
      case 6:
        break;
      default:
        // Stage 7 and any other stage return here, leaving the creature as it is.
        return;
    }
    stageStep = 0;
    currentStage = 2;
    shadowLayer.remove();
    parentLayer.addActor(shadowLayer);
    bodyGroup.remove();
    parentLayer.addActor(bodyGroup);
    updateCommonAnimation(delta);
    headGroup.clearActions();
    headGroup.addAction(Actions.parallel(Actions.rotateTo(0, 0.5f), Actions.moveBy(0, -20, 0.5f)));
    bodyGroup.addAction(Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.75f), Actions.rotateTo(0, 0.5f)));
  }

  /**
   * Handles arriving for mode 6. The creature stands up and fades in, moves to
   * the parent layer while travelling, drops into the target row and then
   * enters its working stage.
   *
   * @param delta time elapsed since the last update call
   */
  private void updateWalkIn(float delta)
  {
    switch (currentStage)
    {
      case 0:
        if (stageStep == 0)
        {
          startBothBlink(0.08f);
          stageTick = 0;
          body.addAction(Actions.moveBy(0, 10, 0.75f));
          headGroup.addAction(Actions.parallel(Actions.moveBy(0, 8, 0.75f), Actions.rotateTo(0, 0.75f)));
          tail.addAction(Actions.moveBy(0, 14, 0.75f));
          for (int i = 0; i < 8; i++)
          {
            rightWings[i].addAction(Actions.moveBy(0, 14, 0.75f));
            leftWings[i].addAction(Actions.moveBy(0, 14, 0.75f));
          }
          frontRightLeg.clearActions();
          frontRightLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));
          frontLeftLeg.clearActions();
          frontLeftLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));
          backRightLeg.clearActions();
          backRightLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));
          backLeftLeg.clearActions();
          backLeftLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));
          bodyGroup.setColor(1, 1, 1, 0);
          bodyGroup.addAction(Actions.fadeIn(1.0f));
          shadowLayer.setColor(1, 1, 1, 0);
          shadowLayer.addAction(Actions.fadeIn(1.0f));
          if (targetX >= zoneX)
          {
            if (bodyGroup.getScaleX() == 1)
            {
              bodyGroup.addAction(Actions.scaleTo(-1, 1, 0.75f));
            }
          }
          else if (bodyGroup.getScaleX() == -1)
          {
            bodyGroup.addAction(Actions.scaleTo(1, 1, 0.75f));
          }
          updateCommonAnimation(delta);
          stageStep++;
          return;
        }
        // After the stand-up frame, waits to rise above exitFloorY before moving onto parentLayer.
        if (!(bodyGroup.getY() > exitFloorY))
        {
          return;
        }
        shadowLayer.remove();
        parentLayer.addActor(shadowLayer);
        bodyGroup.remove();
        parentLayer.addActor(bodyGroup);
        currentStage = 2;
        break;
      case 2:
        updateCommonAnimation(delta);
        // Step 0 waits to drop below exitCeilingY and then joins the target row; on the next frame
        // step 1 enters working stage 6.
        if (stageStep == 0)
        {
          if (!(bodyGroup.getY() < exitCeilingY))
          {
            return;
          }
          zoneX = targetX;
          zoneY = targetY;
          shadowLayer.remove();
          level.columnGroups[zoneY].addActor(shadowLayer);
          bodyGroup.remove();
          level.columnGroups[zoneY].addActor(bodyGroup);
          level.columnGroups[zoneY].setVisible(true);
          applyZIndices();
          stageStep++;
          return;
        }
        currentStage = 6;
        break;
      default:
        return;
    }
    // Reached after each stage change in this handler, so every new stage begins at step 0.
    stageStep = 0;
  }

  /**
   * Shared per-frame animation: flaps the wings, blinks, twitches the ears,
   * swings the paint bucket and accessory, throws paint drops while painting
   * and keeps the head, tail and legs moving.
   *
   * @param delta time elapsed since the last update call
   */
  private void updateCommonAnimation(float delta)
  {
    // Wing frames bounce between the ends: 0,1,...,7,6,...,1,0,1... Overshooting to 8 becomes 6
    // and reverses; going below 0 becomes 1 and reverses. That is 14 steps of 0.125 s, or 1.75 s
    // per flap.
    wingTimer += delta;
    if (wingTimer > wingFrameTime)
    {
      wingTimer = 0;
      // The old frame is hidden before the index moves so only one frame per side is visible.
      leftWings[currentWingFrame].setVisible(false);
      rightWings[currentWingFrame].setVisible(false);
      currentWingFrame += wingStep;
      if (currentWingFrame == 8)
      {
        currentWingFrame = 6;
        wingStep = -1;
      }
      if (currentWingFrame < 0)
      {
        currentWingFrame = 1;
        wingStep = 1;
      }
      leftWings[currentWingFrame].setVisible(true);
      rightWings[currentWingFrame].setVisible(true);
    }
    if (currentStage == 2)
    {
      // While travelling, eyes left open on frame 3 are stepped back down slowly (0.4 s per
      // frame), but only if no other blink is running.
      if (!leftBlinkOn && !rightBlinkOn && leftEyes[3].isVisible())
      {
        if (!leftBlinking && !rightBlinking)
        {
          startBothBlink(0.4f);
        }
      }
      // Bucket and swinging accessory rock between 30 and -30 degrees, 0.5 s each way, restarting
      // when idle.
      if (paintBucket != null && !paintBucket.hasActions())
      {
        paintBucket.addAction(Actions.sequence(Actions.rotateTo(30, 0.5f), Actions.rotateTo(-30, 0.5f)));
      }
      if (accessory != null && !accessoryStatic && !accessory.hasActions())
      {
        accessory.addAction(Actions.sequence(Actions.rotateTo(30, 0.5f), Actions.rotateTo(-30, 0.5f)));
      }
    }
    if (currentStage == 4 || currentStage == 5 || currentStage == 6)
    {
      // Both ears sway together, the right starting 0.25 s later, and restart only when both have
      // stopped.
      if (leftEar.getActions().size == 0 && rightEar.getActions().size == 0)
      {
        leftEar.addAction(Actions.sequence(Actions.delay(0.0f), Actions.rotateTo(15.0f, 1.75f, Interpolation.sine), Actions.rotateTo(0, 2.125f, Interpolation.sineOut)));
        rightEar.addAction(Actions.sequence(Actions.delay(0.25f), Actions.rotateTo(10.0f, 1.75f, Interpolation.sine), Actions.rotateTo(0, 2.125f, Interpolation.sineOut)));
      }
      // Working-stage blink cycle: a fast forward blink (0.0325 s per frame), then a reverse one
      // (0.04 s), then a pause of 3.0 to 5.5 s, then back to tick 0.
      switch (stageTick)
      {
        case 0:
          startBlink(0.0325f);
          stageTick++;
          break;
        case 1:
          if (leftBlinkOn || rightBlinkOn)
          {
            break;
          }
          startBothBlink(0.04f);
          stageTick++;
          break;
        case 2:
          if (leftBlinking || rightBlinking)
          {
            break;
          }
          idleTimerInit = 0;
          waitTime = screen.seededRandom.nextFloat() * 2.5f + 3.0f;
          stageTick++;
          break;
        case 3:
          idleTimerInit += delta;
          if (idleTimerInit > waitTime)
          {
            stageTick = 0;
          }
          break;
      }
      if (paintBucket != null && currentStage == 4)
      {
        // The bucket swings 45 degrees either side of the body's current tilt, 0.7 s each way; the
        // paint sound plays once per new swing.
        float dir = bodyGroup.getRotation();
        if (!paintBucket.hasActions())
        {
          paintBucket.addAction(Actions.sequence(Actions.rotateTo(dir + 45.0f, 0.7f, Interpolation.sine), Actions.rotateTo(dir - 45.0f, 0.7f, Interpolation.sine)));
          screen.saveManager.playSound("paint");
        }
        // at most one free drop is launched per frame while the bucket swings back
        boolean drop = false;
        // A drop is only thrown while the body has no actions, so not during tilting, turning or
        // fading, and only on the swing's lower half, where the bucket's rotation is below the
        // body's.
        for (int i = 0; i < 16 && !drop && !bodyGroup.hasActions() && paintBucket.getRotation() < dir; i++)
        {
          if (paintSplashes[i].hasActions())
          {
            continue;
          }
          // Drops live in the row group, so the bucket's bodyGroup-local position is offset by
          // bodyGroup's position. The group's rotation and flip are not applied.
          paintSplashes[i].setX(paintBucket.getX() + paintBucket.getWidth() + bodyGroup.getX());
          paintSplashes[i].setY(paintBucket.getY() + paintBucket.getHeight() * 0.8f + bodyGroup.getY());
          paintSplashes[i].setVisible(true);
          // Resets scale and, below, colour and alpha, because a reused drop ends its last run at
          // scale 1 and faded to alpha 0.
          paintSplashes[i].setScale(0, 0);
          // A grey tint of 0.85 to 1.0 at 0.75 alpha varies the drops' shade.
          float value = screen.seededRandom.nextFloat() * 0.15f + 0.85f;
          int randomDistanceX = screen.seededRandom.nextInt(256) - 128;
          int dir2 = (randomDistanceX > 128) ? -1 : 1;
          paintSplashes[i].setColor(value, value, value, 0.75f);
          // First 0.25 s: grow to 0.25 and shift half a bucket width. Then over 1 s: spin up to 19
          // degrees, grow to full size, drift -128..127 px sideways, and fall 40% to 100% of
          // dripDistance, fading in the last 0.3 s. Example: dripDistance 160 gives a fall of 64
          // to 160 px.
          paintSplashes[i].addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(dir2 * 0.25f, 0.25f, 0.25f), Actions.moveBy(paintBucket.getWidth() / 2.0f, 0.0f, 0.25f)), Actions.parallel(Actions.rotateBy(screen.seededRandom.nextInt(20), 1.0f), Actions.scaleTo(dir2, 1.0f, 1.0f, Interpolation.pow2Out), Actions.moveBy(randomDistanceX, 0.0f, 1.0f), Actions.moveBy(0.0f, -dripDistance * (screen.seededRandom.nextFloat() * 0.6f + 0.4f), 1.0f, Interpolation.pow2In), Actions.sequence(Actions.delay(0.7f), Actions.fadeOut(0.3f, Interpolation.fade)))));
          drop = true;
        }
      }
    }
    if (currentStage == 2 || currentStage == 4 || currentStage == 5 || currentStage == 6)
    {
      // The head sways ±3 degrees except in stage 4, where it holds the working tilt.
      if (headGroup.getActions().size == 0)
      {
        if (currentStage != 4)
        {
          headGroup.addAction(Actions.sequence(Actions.rotateTo(3, 2.0f), Actions.rotateTo(-3, 2.0f)));
        }
      }
      if (tail.getActions().size == 0)
      {
        if (variant == 5)
        {
          tail.addAction(Actions.sequence(Actions.rotateTo(7, 0.5f), Actions.rotateTo(-7, 1.25f)));
        }
        else
        {
          tail.addAction(Actions.sequence(Actions.rotateTo(25, 1.5f), Actions.rotateTo(-25, 1.75f)));
        }
      }
      // Each leg is snapped to a start angle and its sequence ends on that same angle, so
      // restarting when idle loops smoothly. Example: front-left -15, then 0, 15, -15.
      if (frontLeftLeg.getActions().size == 0)
      {
        frontLeftLeg.setRotation(-15);
        frontLeftLeg.addAction(Actions.sequence(Actions.rotateTo(0, 0.5f), Actions.sequence(Actions.rotateTo(15, 0.5f), Actions.rotateTo(-15, 0.5f))));
      }
      if (frontRightLeg.getActions().size == 0)
      {
        frontRightLeg.setRotation(10);
        frontRightLeg.addAction(Actions.sequence(Actions.rotateTo(0, 0.5f), Actions.sequence(Actions.rotateTo(-10, 0.5f), Actions.rotateTo(10, 0.5f))));
      }
      if (backRightLeg.getActions().size == 0)
      {
        backRightLeg.setRotation(-5);
        backRightLeg.addAction(Actions.sequence(Actions.rotateTo(0, 0.5f), Actions.sequence(Actions.rotateTo(5, 0.5f), Actions.rotateTo(-5, 0.5f))));
      }
      if (backLeftLeg.getActions().size == 0)
      {
        backLeftLeg.setRotation(10);
        backLeftLeg.addAction(Actions.sequence(Actions.rotateTo(0, 0.5f), Actions.sequence(Actions.rotateTo(-10, 0.5f), Actions.rotateTo(10, 0.5f))));
      }
    }
  }

  /**
   * Starts the reverse eye-frame animation on both eyes and stops the
   * forward one.
   *
   * @param delay time in seconds between each blink frame advance
   */
  private void startBothBlink(float delay)
  {
    // Reverse animation: from the current frame down to -1, where no eye frame shows.
    leftBlinkDelay = delay;
    rightBlinkDelay = delay;
    leftBlinking = true;
    rightBlinking = true;
    leftBlinkOn = false;
    rightBlinkOn = false;
  }

  /**
   * Steps the left-eye frames backwards until no frame is shown.
   *
   * @param delta time elapsed since the last update call
   */
  private void updateLeftBlinkReverse(float delta)
  {
    // Same timing rule as the forward blink. Example: a 0.4 s delay from frame 3 needs four steps,
    // about 1.6 s, to hide the eye.
    leftBlinkTime += delta;
    if (leftBlinkTime > leftBlinkDelay)
    {
      leftBlinkFrame--;
      if (leftBlinkFrame <= -1)
      {
        leftBlinking = false;
        leftBlinkFrame = -1;
      }
      leftBlinkTime = 0;
    }
    for (int i = 0; i < 4; i++)
    {
      if (i == leftBlinkFrame)
      {
        leftEyes[i].setVisible(true);
      }
      else
      {
        leftEyes[i].setVisible(false);
      }
    }
    // Idle in mode 0 keeps frame 1 drawn even after the reverse animation has hidden the others.
    if (currentStage == 0 && mode == 0)
    {
      leftEyes[1].setVisible(true);
    }
  }

  /**
   * Steps the right-eye frames backwards until no frame is shown.
   *
   * @param delta time elapsed since the last update call
   */
  private void updateRightBlinkReverse(float delta)
  {
    // Mirror of updateLeftBlinkReverse for the right eye.
    rightBlinkTime += delta;
    if (rightBlinkTime > rightBlinkDelay)
    {
      rightBlinkFrame--;
      if (rightBlinkFrame <= -1)
      {
        rightBlinking = false;
        rightBlinkFrame = -1;
      }
      rightBlinkTime = 0;
    }
    for (int i = 0; i < 4; i++)
    {
      if (i == rightBlinkFrame)
      {
        rightEyes[i].setVisible(true);
      }
      else
      {
        rightEyes[i].setVisible(false);
      }
    }
    if (currentStage == 0 && mode == 0)
    {
      rightEyes[1].setVisible(true);
    }
  }

  /**
   * Loads a custom accessory image from the asset atlas and attaches it to
   * the body group as the accessory layer. Replaces any existing accessory.
   *
   * @param name region name of the accessory to load
   */
  public void setAccessoryImage(String name)
  {
    // A paintType of 0 makes the arrival handlers flip at once, and makes updateSlideOut tint the
    // tile with slotColors[0].
    paintType = 0;
    if (accessory != null)
    {
      // Actor.clear drops the old image's actions and listeners before it is taken off the stage.
      accessory.clear();
      accessory.setVisible(false);
      accessory.remove();
    }
    accessory = new Image(screen.saveManager.atlas.findRegion(name));
    // Centring the origin makes the -1 scale mirror the image in place. No position is set, so it
    // sits at bodyGroup's (0,0), the body's centre.
    accessory.setOrigin(accessory.getWidth() / 2, accessory.getHeight() / 2);
    accessory.setScale(-1, 1);
    bodyGroup.addActor(accessory);
    applyZIndices();
    // Set after the image exists so this accessory stays still while travelling.
    accessoryStatic = true;
  }

  /**
   * Loads an accessory image scaled by a factor and attaches it to the body
   * group as the accessory layer. Replaces any existing accessory.
   *
   * @param type region type index appended to the "rk-" prefix
   * @param scale uniform scale multiplier for the accessory dimensions
   */
  public void setScaledAccessory(int type, float scale)
  {
    paintType = 0;
    if (accessory != null)
    {
      accessory.clear();
      accessory.setVisible(false);
      accessory.remove();
    }
    accessory = new Image(screen.saveManager.atlas.findRegion("rk-" + type));
    // Width and height are scaled before the origin is set, so the origin is the centre of the
    // scaled size. Example: scale 0.5 on a 100x80 region gives 50x40 with origin (25, 20).
    accessory.setWidth(accessory.getWidth() * scale);
    accessory.setHeight(accessory.getHeight() * scale);
    accessory.setOrigin(accessory.getWidth() / 2, accessory.getHeight() / 2);
    accessory.setScale(-1, 1);
    bodyGroup.addActor(accessory);
    // Placed 38 px left of and 50 px below the front-left leg. accessoryStatic is left unchanged,
    // so this accessory swings unless setAccessoryImage set the flag earlier.
    accessory.setX(frontLeftLeg.getX() - 38);
    accessory.setY(frontLeftLeg.getY() - 50);
    applyZIndices();
  }

  /**
   * Assigns z-indices to the shadow, body group and all body parts so they
   * layer correctly.
   */
  public void applyZIndices()
  {
    // setZIndex orders an actor among its parent's children, and an index past the end moves it to
    // the top. So the shadow goes to the top of its parent and bodyGroup above it.
    if (bodyGroup != parentLayer)
    {
      shadowLayer.setZIndex(1000);
      bodyGroup.setZIndex(1001);
      // Calls run in rising order so each part lands above the ones before it, back to front:
      // right legs, right wings, tail, body, bucket and accessory, left legs, left wings, head.
      frontRightLeg.setZIndex(5);
      backRightLeg.setZIndex(6);
      for (int i = 0; i < 8; i++)
      {
        rightWings[i].setZIndex(7);
      }
      tail.setZIndex(12);
      body.setZIndex(15);
      if (paintBucket != null)
      {
        paintBucket.setZIndex(16);
      }
      if (accessory != null)
      {
        accessory.setZIndex(16);
      }
      frontLeftLeg.setZIndex(17);
      backLeftLeg.setZIndex(18);
      for (int i = 0; i < 8; i++)
      {
        leftWings[i].setZIndex(19);
      }
      headGroup.setZIndex(29);
      // Places the effect layer within parentLayer, not inside bodyGroup.
      effectLayer.setZIndex(50);
    }
  }

  /**
   * Moves the creature along its path, keeps the shadow on the floor, then
   * runs the handler for the current mode and the eye animations.
   *
   * @param delta time elapsed since the last update call
   */
  public void update(float delta)
  {
    if (activeTimeline)
    {
      if (timelineIndex > 299)
      {
        activeTimeline = false;
        timelineIndex = 0;
      }
      else
      {
        // The layers are placed at the current sample before the index moves, so sample 0 is shown
        // on the first frame.
        shadowLayer.setX(timeline[timelineIndex].x);
        shadowLayer.setY(timeline[timelineIndex].y);
        bodyGroup.setX(timeline[timelineIndex].x);
        bodyGroup.setY(timeline[timelineIndex].y);
        // Samples to advance this frame. ceil forwards and floor backwards always move at least
        // one sample. Example: pathSpeed 3 s at 60 fps gives x = 1.67, so the index goes 0, 2,
        // 4..., reaching the end in 150 frames (2.5 s).
        float x = delta;
        x /= pathSpeed;
        x = x * 300;
        timelineIndex = (int) (fastForward ? Math.floor(timelineIndex - x) : Math.ceil(timelineIndex + x));
        // Backward playback stops at 0, which updateFade watches for.
        if (timelineIndex < 0)
        {
          timelineIndex = 0;
        }
        if ((mode == 4 || mode == 5 || mode == 6) && currentStage == 0)
        {
          // While arriving in stage 0, the shadow's local Y is set to the current row's Y minus
          // the creature's Y, so it stays on that floor. It is never more than 256 px below.
          // Example: body at 900, row at 500 gives -400, clamped to -256.
          float kx = -(bodyGroup.getY() - level.rowYs[zoneY]);
          if (kx < -256)
          {
            kx = -256;
          }
          shadow.setY(kx);
        }
        if (mode == 0 && currentStage == 0)
        {
          // While leaving from idle, the shadow follows the current row's floor plus 64 px;
          // variant 1 adds half the body height.
          int yMod = level.rowYs[zoneY];
          float ky = bodyGroup.getY() - yMod;
          if (variant == 1)
          {
            ky += body.getHeight() / 2;
          }
          shadow.setY(-ky + body.getHeight() - shadow.getHeight() + 64);
        }
        // World Y of the shadow; if it would sink below the target row's Y, the layer is raised
        // onto that floor. During mode 7 this only applies in the later half of the samples, index
        // 150 and up.
        float above = shadowLayer.getY() + shadow.getY();
        int floorY = screen.world.rowYs[targetY];
        if (above < floorY)
        {
          if (mode != 7 || timelineIndex >= 150)
          {
            shadowLayer.setY(floorY - shadow.getY());
          }
        }
      }
    }
    // Modes 1 to 3 have no case, so they only move along the path and blink.
    switch (mode)
    {
      case 0:
        if (currentStage == mode)
        {
          updateIdle(delta);
        }
        else
        {
          updateExit(delta);
        }
        break;
      case 4:
        if (currentStage == mode)
        {
          updateLeapStart(delta);
        }
        else
        {
          updateSlideOut(delta);
        }
        break;
      case 5:
        if (currentStage == mode)
        {
          updateHopIdle(delta);
        }
        else
        {
          updateRunIn(delta);
        }
        break;
      case 6:
        if (currentStage == mode)
        {
          updateHopReturn(delta);
        }
        else
        {
          updateWalkIn(delta);
        }
        break;
      case 7:
        if (currentStage == mode)
        {
          updateWingsOnly(delta);
        }
        else
        {
          updateFade(delta);
        }
        break;
    }
    // Working stages count as done: the creature accepts a new startMove.
    if (currentStage == mode)
    {
      busy = false;
    }
    // Blink animations run after the handlers so flags set this frame already step now.
    if (leftBlinking)
    {
      updateLeftBlinkReverse(delta);
    }
    if (rightBlinking)
    {
      updateRightBlinkReverse(delta);
    }
    if (leftBlinkOn)
    {
      updateLeftBlink(delta);
    }
    if (rightBlinkOn)
    {
      updateRightBlink(delta);
    }
  }

  /**
   * Builds the path from beside the view to the target tile; its end point
   * depends on the current mode.
   */
  public void buildPathToSpot()
  {
    // tileToPosition returns x in row and y in col. The path waits 256 px above the tile and 128
    // px to its left before descending.
    CellIndex pos = tileToPosition(targetX, targetY);
    int baseY = pos.col + 256;
    int baseX = pos.row - 128;
    exitFloorY = baseY - 38;

    // Example: 300 px vertical and 700 px horizontal give 1256 px; at 0.75 s per 256 px, pathSpeed
    // is about 3.68 s.
    catchupTotal = (int) Math.abs(baseY - bodyGroup.getY());
    catchupTotal += (int) Math.abs(baseX - bodyGroup.getX());
    catchupTotal += 256;
    pathSpeed = (float) catchupTotal / 256 * 0.75f;

    // Starts one full view width left of the camera centre, half a view beyond the left edge, at
    // the current height. It curves 128 px right down to baseY and then across to the point above
    // the tile.
    pathPoints[0].x = screen.mainCamera.position.x - screen.viewWidth;
    pathPoints[0].y = bodyGroup.getY();
    pathPoints[1].x = pathPoints[0].x;
    pathPoints[1].y = pathPoints[0].y;
    pathPoints[2].x = pathPoints[0].x + 128;
    pathPoints[2].y = baseY;
    pathPoints[3].x = baseX;
    pathPoints[3].y = baseY;
    // Thresholds: exitFloorY is 38 px and exitCeilingY 39 px below baseY.
    exitCeilingY = pos.col + 217;
    Cell2 cell = level.tileGrid.cells[targetX][targetY];
    int tx;
    int ty;
    // End point by mode: 5 ends 128 px left and a tile height plus 128 above; 6 ends half a tile
    // width minus 512 across and 896 below; others end half a tile left and half its height above.
    if (mode == 5)
    {
      tx = -128;
    }
    else if (mode == 6)
    {
      tx = cell.width / 2 - 512;
    }
    else
    {
      tx = -(cell.width / 2);
    }
    if (mode == 5)
    {
      ty = cell.height + 128;
    }
    else if (mode == 6)
    {
      ty = -896;
    }
    else
    {
      ty = cell.height / 2;
    }
    // Every mode except 6 ends at least 21 px above the tile position.
    if (ty < 21 && mode != 6)
    {
      ty = 21;
    }
    pathPoints[4].x = pos.row + tx;
    pathPoints[4].y = pos.col + ty;
    pathPoints[5].x = pathPoints[4].x;
    pathPoints[5].y = pathPoints[4].y;
    for (int i = 0; i < 300; i++)
    {
      path.valueAt(tv, catchupTValues[i]);
      // Samples are truncated to whole pixels.
      timeline[i].x = (int) tv.x;
      timeline[i].y = (int) tv.y;
    }
  }

  /**
   * Initiates movement toward a new target position if not already busy.
   * Sets target coordinates, marks the creature as busy, and calls
   * {@link #startTimeline()} to build the path.
   *
   * @param x    target zone column index
   * @param y    target zone row index
   * @param mode animation mode to play
   */
  public void startMove(int x, int y, int mode)
  {
    // Calls made while busy are dropped. currentStage is not reset, so the first handler chosen
    // depends on the stage the creature is in.
    if (busy == false)
    {
      busy = true;
      stageStep = 0;
      targetX = x;
      targetY = y;
      this.mode = mode;
      startTimeline();
    }
  }

  /**
   * Converts a zone grid index to a pixel position. Odd rows are shifted
   * sideways by half a tile and a fixed vertical offset is added.
   *
   * @param x zone column index
   * @param y zone row index
   * @return the pixel position for the tile
   */
  public CellIndex tileToPosition(int x, int y)
  {
    // Even rows keep the column X, since 128 is taken away and then added back; odd rows move 128
    // px right. Y is the row Y plus 106. Example: columnXs[3] = 768 with y = 1 gives x 896.
    int ax = level.columnXs[x];
    if (y % 2 == 0)
    {
      ax -= 128;
    }
    ax += 128;
    int ay = level.rowYs[y] + 64;
    ay += 42;
    return new CellIndex(ax, ay);
  }

  /**
   * Removes all parts from the stage and drops the references to them.
   */
  public void dispose()
  {
    // Each part is removed and its reference cleared; removeImage tolerates parts that are already
    // null.
    removeImage(leftEar);
    leftEar = null;
    removeImage(rightEar);
    rightEar = null;
    removeImage(head);
    head = null;
    removeImage(body);
    body = null;
    removeImage(tail);
    tail = null;
    removeImage(backLeftLeg);
    backLeftLeg = null;
    removeImage(backRightLeg);
    backRightLeg = null;
    removeImage(frontLeftLeg);
    frontLeftLeg = null;
    removeImage(frontRightLeg);
    frontRightLeg = null;
    for (int i = 0; i < 4; i++)
    {
      removeImage(leftEyes[i]);
      leftEyes[i] = null;
      removeImage(rightEyes[i]);
      rightEyes[i] = null;
    }
    for (int i = 0; i < 8; i++)
    {
      removeImage(leftWings[i]);
      leftWings[i] = null;
      removeImage(rightWings[i]);
      rightWings[i] = null;
    }
    removeImage(shadow);
    shadow = null;
    // Groups are emptied of children and actions, hidden and detached if they still have a parent.
    if (shadowLayer != null)
    {
      shadowLayer.clear();
      shadowLayer.setVisible(false);
      if (shadowLayer.hasParent())
      {
        shadowLayer.remove();
      }
    }
    if (headGroup != null)
    {
      headGroup.clear();
      headGroup.setVisible(false);
      if (headGroup.hasParent())
      {
        headGroup.remove();
      }
    }
    if (bodyGroup != null)
    {
      bodyGroup.clear();
      bodyGroup.setVisible(false);
      if (bodyGroup.hasParent())
      {
        bodyGroup.remove();
      }
    }
  }

  /**
   * Switches to mode 7, playing the current path backwards.
   */
  public void requestFastExit()
  {
    // No busy check and no new path: update now plays the existing timeline backwards from the
    // current index, and updateFade handles the exit until stage 7.
    busy = true;
    stageStep = 0;
    mode = 7;
    fastForward = true;
  }

  /**
   * Builds the path from the current position to beside the view, at the
   * height of the target tile.
   */
  public void buildPathToDoor()
  {
    // The end point is three body widths past the view's right edge, at the target tile's height.
    CellIndex pos = new CellIndex((int) (screen.mainCamera.position.x + screen.viewWidth / 2 + body.getWidth() * 3), tileToPosition(targetX, targetY).col);
    int baseY = pos.col + 256;
    int baseX = pos.row;

    exitFloorY = baseY - 38;
    // Same length estimate as buildPathToSpot, but the horizontal part is measured to 128 px short
    // of baseX.
    catchupTotal = (int) Math.abs(baseY - bodyGroup.getY());
    catchupTotal += (int) Math.abs(baseX - 128 - bodyGroup.getX());
    catchupTotal += 256;
    pathSpeed = (float) catchupTotal / 256 * 0.75f;
    // Starts at the current position and rises by half the tile size (at least 21 px up) before
    // curving 128 px right to baseY and out to the end point.
    pathPoints[0].x = bodyGroup.getX();
    pathPoints[0].y = bodyGroup.getY();
    pathPoints[1].x = pathPoints[0].x;
    pathPoints[1].y = pathPoints[0].y;
    Cell2 cell = level.tileGrid.cells[targetX][targetY];
    int tx = cell.width / 2;
    int ty = cell.height / 2;
    if (ty < 21)
    {
      ty = 21;
    }
    pathPoints[2].x = pathPoints[0].x + tx;
    pathPoints[2].y = pathPoints[0].y + ty;
    pathPoints[3].x = pathPoints[0].x + 128;
    pathPoints[3].y = baseY;
    pathPoints[4].x = baseX;
    pathPoints[4].y = baseY;
    exitCeilingY = pos.col + 217;
    pathPoints[5].x = pathPoints[4].x;
    pathPoints[5].y = pathPoints[4].y;
    for (int i = 0; i < 300; i++)
    {
      path.valueAt(tv, catchupTValues[i]);
      // Truncated to whole pixels, as in buildPathToSpot.
      timeline[i].x = (int) tv.x;
      timeline[i].y = (int) tv.y;
    }
  }

  /**
   * Gives the creature a paint bucket of the given colour and prepares the
   * paint drops in the target row.
   *
   * @param id paint colour index
   */
  public void setPaint(int id)
  {
    // Uses targetX and targetY, so it belongs after startMove has set the target.
    paintType = id;
    if (paintBucket != null)
    {
      // Any previous bucket is stripped of actions and listeners and taken off the stage.
      paintBucket.clear();
      paintBucket.setVisible(false);
      paintBucket.remove();
    }
    paintBucket = new Image(screen.saveManager.atlas.findRegion("paintbucket-" + id));
    // The pivot the bucket swings around during painting.
    paintBucket.setOrigin(45, 116);
    bodyGroup.addActor(paintBucket);
    // Placed 38 px left of and 100 px below the front-left leg, in bodyGroup coordinates.
    paintBucket.setX(frontLeftLeg.getX() - 38);
    paintBucket.setY(frontLeftLeg.getY() - 100);
    for (int i = 0; i < 16; i++)
    {
      paintSplashes[i] = new Image(screen.saveManager.atlas.findRegion("paint-" + paintType));
      // A new pool of 16 drops goes into the target row's group in screen.world, where the drop
      // positions are computed, and starts hidden.
      screen.world.columnGroups[targetY].addActor(paintSplashes[i]);
      paintSplashes[i].setOrigin(paintSplashes[i].getWidth() / 2, paintSplashes[i].getHeight() / 2);
      paintSplashes[i].setVisible(false);
    }
    // Example: a tile 200 px high gives a dripDistance of 160.
    dripDistance = (int) (level.tileGrid.cells[targetX][targetY].height * 0.8f);
    // Restacks so the new bucket sits above the body and below the front-left leg.
    applyZIndices();
  }
}
