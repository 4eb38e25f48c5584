/*
 * Draws and drives one winged pet on a tile board, built from scene2d images. A body group holds
 * the body, head, ears, eyes, tail, legs and eight wing frames, and a separate shadow group holds
 * the shadow. updateMove is the per-frame entry: it steps the pet along a pre-sampled Catmull-Rom
 * path, then dispatches on mode and state to the idle, takeoff, fly-up and landing handlers, which
 * advance a shared phase counter and switch state between sitting (0), flying (2) and hovering
 * (4). moveToTile or moveToMode starts a trip and is refused while busy is set or when the
 * requested mode equals the current state. The groups move between the given parent while airborne
 * and the board's column group for the current row while on a tile, and board cells are read and
 * locked to decide how long the pet hovers. showDream adds a pulsing cloud with a result image
 * above the head.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.Random;

/**
 * updateMove is the only public method that advances the animation, so it must be called every
 * frame with the frame time in seconds, the same unit the action durations use.
 */
public class PetActor
{
	//fields
	public int dreamIndex;
	public int tileX, tileY; //occupied cell in the game board

	public int homeTileX, homeTileY; //pets home cell in the game board
	public int destTileX, destTileY; //hold the cell that pet needs to be moved		
	/**
	 * Sub-step inside whichever handler the current mode and state select. Each handler counts it
	 * up from 0, and moveToMode, moveToTile and the state switches reset it to 0 so the next
	 * handler starts at its first step.
	 */
	private int phase; 

	/**
	 * Current sample in particlesA while replaying; updateMove advances it in proportion to frame
	 * time and ends the replay once it passes the 300 samples.
	 */
	private int pathIndex;

	/**
	 * Seconds a full path replay takes, set by computePath as 0.75 s per 256 px of pathDistance; a
	 * reversed return replay reuses the last value.
	 */
	private float pathLength;

	/**
	 * Rough path length in pixels: the vertical plus horizontal distance to the destination's
	 * entry point, plus 256.
	 */
	private int pathDistance;

	/**
	 * Height the body group must climb past before the pet leaves the tile's column group for the
	 * free-flying parent; computePath puts it 38 below the path's cruising height.
	 */
	private int landY;
	/**
	 * Height the body group must drop below on descent before it counts as arrived and moves into
	 * the destination row's column group; 217 above the destination's resting y, raised by half
	 * the cell height on tall cells.
	 */
	private int cutoffY;

	public Image resultImage; //result image inside the dream cloud
	/**
	 * Octagon matching the result image in the cloud, placed in the body group's parent
	 * coordinates by showDream; set to null when the dream ends, fades or is cleared.
	 */
	public Polygon resultEffect;

    /**
     * Head rotation in degrees while sitting; the constructor overrides the default of 40 for
     * several pet types, and updateIdle and resetPose rotate the head to it.
     */
    public int tiltAngle = 40;

	//eye animations
	private Image leftEyes[] = new Image[4], rightEyes[] = new Image[4];

	//wing animations
	private Image leftWings[] = new Image[8], rightWings[] = new Image[8];
	/**
	 * The three cloud puffs of the dream, created by showDream and nulled by clearDream; null
	 * entries mean no dream is shown.
	 */
	private Image dreamImages[] = new Image[3];
	/**
	 * Visible wing frame (0 to 7) and the direction it steps, so the flap ping-pongs through the
	 * eight images.
	 */
	private int wingFrame = 0, wingStep = 1; 
	/**
	 * Seconds between wing frame changes, and the time gathered since the last change.
	 */
	private float wingInterval = 0.125f, wingTimer = 0;

	//movement
	public int state = 0; //0 = sitting, 2 = flying, 4 = hovering over the target tile
	/**
	 * Sampled path positions, 300 per trip, of which only x and y are used; computePath fills it
	 * and prepareMove reverses it for a return trip.
	 */
	private Vector3 particlesA[] = new Vector3[300];
	/**
	 * Scratch copy that prepareMove uses to reverse particlesA.
	 */
	private Vector3 particlesB[] = new Vector3[300];

	/**
	 * True while updateMove is still stepping through particlesA.
	 */
	private boolean replaying = false;

	/**
	 * Set when a move starts and cleared once the pet settles (idle at home, or the takeoff pose
	 * finished at the target); moveToMode and moveToTile do nothing while it is set.
	 */
	public boolean busy = false;

	/**
	 * When set, that eye steps its frames down toward -1 once per interval; the reverse methods
	 * clear it on reaching -1.
	 */
	private boolean rightEyeBusy = false, leftEyeBusy = false;

	/**
	 * When set, that eye steps its frames up to 3; the animate methods clear it on reaching frame
	 * 3.
	 */
	private boolean rightEyeAnimating = false, leftEyeAnimating = false;

	//frames for eyes
	private int leftEyeFrame = 0, rightEyeFrame = 0;

	/**
	 * Seconds per eye frame, changed for each blink phase, e.g. 0.37 for the slow idle blink and
	 * 0.0325 for the quick hover blink.
	 */
	private float leftEyeInterval = 0.125f, rightEyeInterval = 0.125f;
	private float leftEyeTimer, rightEyeTimer;
	/**
	 * Time since the current blink wait began, compared against idleDelay.
	 */
	private float idleTimer = 0;
	/**
	 * Step of the blink cycle run by updateIdle while sitting and by animateWings while hovering.
	 * The two cycles give the steps different meanings but share this counter, and updateFlyUp
	 * resets it to 0 at takeoff.
	 */
	private int idleStep = 0;
	private float idleDelay;
	/**
	 * Which eye the next idle blink uses; drawn again from random after each cycle.
	 */
	private boolean flipLeft;
	/**
	 * Set whenever prepareMove computes a new path; the next move with mode 0 then replays that
	 * path reversed and clears it.
	 */
	private boolean pendingReset = false;

	//spline parameter for each path sample
	private float progressTable[] = new float[300];
	/**
	 * Six Catmull-Rom control points; computePath duplicates the first and last so the curve
	 * starts at the pet and ends on the landing point.
	 */
	private Vector2[] pathPoints = new Vector2[6];
	//per-pet width factors for placing the result outline when flipped
	private float[] scaleFactors = new float[] {2.1f, 2.4f, 2.05f, 2.18f, 1.85f, 1, 1, 1, 2.125f, 1, 1, 1};

	private boolean unusedFlag = false;

	/**
	 * Body position recorded the first time a path is computed while sitting, with -1 meaning not
	 * yet recorded; flights to a target start their path from here.
	 */
	private int startX = -1, startY = -1;

	/**
	 * When true, updateFlyUp does not lock the target cell, and updateMove's hover check sends the
	 * pet home instead of keeping it hovering. moveToMode, moveToTile and applyTarget reset it to
	 * false.
	 */
	public boolean skipWait = false;
	//reference for game and board
	private GameScreen game;
	private TileBoard mapData;	

	/**
	 * parent holds the pet while airborne; otherwise shadowGroup and bodyGroup sit in the board's
	 * column group for the current row. bodyGroup's origin is the body centre, so flips and tilts
	 * pivot there.
	 */
	private com.badlogic.gdx.scenes.scene2d.Group parent, shadowGroup, bodyGroup;

	public int petType;

    /**
     * Fixed seed, so every pet gets the same sequence of idle blink eye choices; the other random
     * timings use game.seededRandom.
     */
    private Random random;

	private Vector2 tempPoint;

	/**
	 * Spline over pathPoints, sampled only in computePath.
	 */
	private CatmullRomSpline<Vector2> path;

	public Image body; 

	private Group headGroup;
	private Image rightEar, head, hair;
	/**
	 * Head half width, width and a seventh of the width, truncated to ints in the constructor;
	 * updateShadowPoints offsets the head outline by them.
	 */
	private int headHalfWidth; 
	private int headWidth; 
	private int headOffsetY;

	private Image frontLeftLeg, frontRightLeg, backLeftLeg, backRightLeg, tail, leftEar;	

	/**
	 * Outlines of the body and head, kept in the body group's parent coordinates by
	 * updateShadowPoints.
	 */
	public Polygon bodyOutline;
	public Polygon headOutline;

	private Image shadow; //shadow for main pet	

	/**
	 * updateMove runs state handlers only for mode 0 and 4; any other value runs none.
	 */
	public int mode;
	//mode
	/*
	 * 0 = return to the home tile
	 * 4 = fly to a target tile
	 * */

	public PetActor(GameScreen game, com.badlogic.gdx.scenes.scene2d.Group parent, int petType, TileBoard mapData, int slot)
	{
		this.game = game;
		this.mapData = mapData;
		this.parent = parent;
        // Index into game.world.squads, used by showDream and clearDream.
        this.slot = slot;

		shadowGroup = new Group();
		bodyGroup = new Group();
		this.petType = petType;

        // Per-type sitting head tilt; types with no line here keep 40.
        if(petType == 3)
            tiltAngle = 24;

        if(petType == 4)
            tiltAngle = 2;

        if(petType == 9)
            tiltAngle = -8;

        if(petType == 7)
            tiltAngle = -4;

        if(petType == 8)
            tiltAngle = 2;

        if(petType == 11)
            tiltAngle = 0;

        if(petType == 5)
            tiltAngle = 16;

        //init
		random = new Random(1);
		// Preallocates the sample vectors so computePath only writes into them.
		for (int i = 0; i < 300; i++) {
			particlesA[i] = new Vector3();
			particlesB[i] = new Vector3();
		}//for

		//init path points
		for (int i = 0; i < 6; i++) {
			pathPoints[i] = new Vector2();
		}//for

		//temporary path
		tempPoint = new Vector2(0, 0);

		//path through the control points
		path = new CatmullRomSpline<Vector2>(pathPoints, false);

		// Uniform spline parameters 0, 1/300 … 299/300. The value 1 is never sampled, so the last
		// sample sits just short of the landing point.
		for (int i = 0; i < 300; i++) {
			progressTable[i] = i / 300f;
		}//for

		//init pet body
		bodyGroup.addActor(body = new Image(game.saveManager.atlas.findRegion("body-" + this.petType)));
		//init pet face
		headGroup = new Group();
		bodyGroup.addActor(this.headGroup); //add face(body, eyes,ear)
		//right ear
		headGroup.addActor(rightEar = new Image(game.saveManager.atlas.findRegion("rightear-" + this.petType)));

		//face/head
		headGroup.addActor(head = new Image(game.saveManager.atlas.findRegion("head-" + this.petType)));
		// Cached head sizes; e.g. a 140 px wide head gives 70, 140 and 20.
		headHalfWidth = (int) head.getWidth() / 2;
		headWidth = (int) head.getWidth();
		headOffsetY = (int) head.getWidth() / 7;		

		//hair_11
		if (this.petType == 11) {
			headGroup.addActor(hair = new Image(game.saveManager.atlas.findRegion("hair-" + this.petType)));
		}

		//left ear
		headGroup.addActor(leftEar = new Image(game.saveManager.atlas.findRegion("leftear-" + this.petType)));

		// Four frames per eye, all added to headGroup; visibility decides which frame shows.
		for (int i = 0; i < 4; i++) {
			//add right eyes
			rightEyes[i] = new Image(game.saveManager.atlas.findRegion("righteye-" + this.petType + "-" + i));
			headGroup.addActor(rightEyes[i]);

			//add left eyes
			leftEyes[i] = new Image(game.saveManager.atlas.findRegion("lefteye-" + this.petType + "-" + i));
			headGroup.addActor(leftEyes[i]);
		}//for

		//init tail
		bodyGroup.addActor(tail = new Image(game.saveManager.atlas.findRegion("" + "tail-" + this.petType)));

		//init legs
		bodyGroup.addActor(frontLeftLeg = new Image(game.saveManager.atlas.findRegion("frontleft-" + this.petType)));
		bodyGroup.addActor(frontRightLeg = new Image(game.saveManager.atlas.findRegion("frontright-" + this.petType)));
		bodyGroup.addActor(backLeftLeg = new Image(game.saveManager.atlas.findRegion("backleft-" + this.petType)));
		bodyGroup.addActor(backRightLeg = new Image(game.saveManager.atlas.findRegion("backright-" + this.petType)));

		//init 8 wings
		for (int i = 0; i < 8; i++) {
			// Wing regions carry no type suffix, so every pet type shares them; they start hidden
			// and animateWings shows one pair at a time.
			leftWings[i] = new Image(game.saveManager.atlas.findRegion("leftwing-" + i));
			bodyGroup.addActor(leftWings[i]);

			rightWings[i] = new Image(game.saveManager.atlas.findRegion("rightwing-" + i));
			bodyGroup.addActor(rightWings[i]);

			leftWings[i].setVisible(false);
			rightWings[i].setVisible(false);
		}//for		

		//center the parts around group
		body.setX(-body.getWidth() / 2);
		// Centring the body puts the body group's own (0,0) at the body centre, which the origin
		// below, the shadow and every layoutParts offset rely on.
		body.setY(-body.getHeight() / 2);

		//set origin of the body group at the body centre
		bodyGroup.setOrigin(body.getX() + body.getWidth() / 2, body.getY() + body.getHeight() / 2);

		//outline of the body
		bodyOutline = new Polygon(new float[] { 0, 0, 
				body.getWidth() * 0.85f, 0, 
				body.getWidth(), body.getHeight() * 0.25f, 										
				body.getWidth(), body.getHeight(), 
				0, body.getHeight(), });

		// Origin at the polygon centre, so setRotation and setScale(-1,1) in updateShadowPoints
		// turn and mirror it about the body centre.
		bodyOutline.setOrigin(body.getWidth() / 2, body.getHeight() / 2);

		//outline of the head
		headOutline = new Polygon(new float[]{head.getWidth() * 0.2f, 0,
				head.getWidth() * 0.75f, 0, 
				head.getWidth(), head.getHeight() * 0.25f, 										
				head.getWidth(), head.getHeight() * 0.75f, 
				head.getWidth() * 0.75f, head.getHeight(),  
				head.getWidth() * 0.25f, head.getHeight(),
				0, head.getHeight() * 0.75f,
				0, head.getHeight() * 0.2f});

		// Origin x at the head centre; the y comes from headGroup's height, not the head image's.
		headOutline.setOrigin(head.getWidth() / 2, headGroup.getHeight() / 2);

		// The shadow is scaled to twice the body width while keeping its aspect ratio: e.g. a
		// 100x40 region and an 80 px body give 160x64.
		shadow = new Image(game.saveManager.atlas.findRegion("resourceshadow"));
		shadow.setOrigin(shadow.getWidth() / 2, shadow.getHeight() / 2);
		shadowGroup.addActor(shadow);
		shadow.setVisible(true);
		shadow.setHeight(shadow.getHeight() * body.getWidth() * 2 / shadow.getWidth());
		shadow.setWidth(body.getWidth() * 2);
		// The body spans -w/2 to w/2, so x = 0 - (2w - w) = -w, which centres the 2w-wide shadow
		// under the body; the next line lines up its top with the body top.
		shadow.setX((body.getX() + body.getWidth() / 2) - (shadow.getWidth() - body.getWidth()));
		shadow.setY((body.getY() + body.getHeight()) - shadow.getHeight());

		// Must follow the body centring, since every part offset is taken from body.getX and
		// body.getY; type 1 also overrides the shadow y set just above.
		layoutParts();

		//initial wing frame
		leftWings[0].setVisible(true);
		// Frame 0 matches wingFrame's initial value, which keeps updateIdle from flapping while
		// sitting.
		rightWings[0].setVisible(true);

		updateZOrder();

		// Applies the sitting pose instantly and sets phase 2, so the first updateIdle goes
		// straight to idle behaviour instead of playing the sit-down; it uses tileY, still 0 here,
		// to pick the column group.
		resetPose(); //reset to start pose

		// Sitting at home, so updateMove will run updateIdle.
		state = 0; //sit
		mode = 0;
	}//function

	//hide and detach a part
	private void hideImage(Image image)
	{
		// Actions are cleared before removal so no pending tween keeps running on the detached
		// image.
		image.clearActions();
		image.setVisible(false);
		image.remove();
	}//function hideImage

	/**
	 * Starts the forward frame run on both eyes at the given interval and cancels any reverse run
	 * on either.
	 */
	private void startLeftEyeBlink(float interval)
	{
		leftEyeInterval = interval;
		rightEyeInterval = interval;
		leftEyeAnimating = true;
		rightEyeAnimating = true;
		leftEyeBusy = false;
		rightEyeBusy = false;
	}

	/**
	 * Advances the left eye one frame each time the timer passes the interval, stopping on frame 3
	 * and clearing leftEyeAnimating; at 0.125 s, from frame 0 it reaches 3 after a little over
	 * 0.375 s. Then shows only the current frame.
	 */
	private void animateLeftEyes(float delta)
	{
		leftEyeTimer += delta;
		if(leftEyeTimer > leftEyeInterval) 
		{			
			leftEyeFrame++;
			if(leftEyeFrame >= 4) {
				leftEyeAnimating = false;
				leftEyeFrame = 3;
			}//if
			leftEyeTimer = 0;
		}//if

		for(int i = 0; i < 4; i++)
		{
			if(i == leftEyeFrame) leftEyes[i].setVisible(true);
			else leftEyes[i].setVisible(false);
		}//for

		// While sitting at home, frame 1 is forced visible as well as the current frame.
		if(state == 0 && mode == 0)
			leftEyes[1].setVisible(true);
	}//function animateLeftEyes

	/**
	 * Mirror of animateLeftEyes for the right eye.
	 */
	private void animateRightEyes(float delta)
	{
		rightEyeTimer += delta;
		if(rightEyeTimer > rightEyeInterval) 
		{			
			rightEyeFrame++;
			if(rightEyeFrame >= 4) {
				rightEyeAnimating = false;
				rightEyeFrame = 3;
			}//if
			rightEyeTimer = 0;
		}//if

		for(int i = 0; i < 4; i++)
		{
			if(i == rightEyeFrame) rightEyes[i].setVisible(true);
			else rightEyes[i].setVisible(false);
		}//for

		if(state == 0 && mode == 0)
			rightEyes[1].setVisible(true);
	}//function animateRightEyes

	/**
	 * Runs the home sitting sequence. Phase 0 starts the sit-down tweens; phase 1 waits for them
	 * and starts a blink; phase 2 keeps looping ear wiggles, tail swings and a timed blink on one
	 * eye.
	 */
	private void updateIdle(float delta)
	{		
		// Wings keep flapping only until animateWings lands on frame 0, where they then stay while
		// sitting.
		if(wingFrame != 0)
			animateWings(delta);			

		switch(phase)
		{
		case 0: //anim when pets sit
			// These offsets (-10 body, -8 head, -14 tail and wings, -10 legs) match what resetPose
			// applies instantly and what updateFlyUp reverses at takeoff, so all three must change
			// together.
			body.addAction(Actions.moveBy(0, -10, 0.75f));
			headGroup.clearActions();
			headGroup.addAction(Actions.parallel(Actions.moveBy(0, -8, 0.75f), Actions.rotateTo(tiltAngle, 0.75f)));
			tail.addAction(Actions.moveBy(0, -14, 0.75f));

			for(int i = 0; i < 8; i++)
			{
				rightWings[i].addAction(Actions.moveBy(0, -14, 0.75f));
				leftWings[i].addAction(Actions.moveBy(0, -14, 0.75f));
			}//for

			frontRightLeg.clearActions();
			frontRightLeg.addAction(Actions.parallel(Actions.moveBy(0, -10, 0.75f), Actions.rotateTo(20, 0.75f)));
			frontLeftLeg.clearActions();
			frontLeftLeg.addAction(Actions.parallel(Actions.moveBy(0, -10, 0.75f), Actions.rotateTo(20, 0.75f)));
			backRightLeg.clearActions();
			backRightLeg.addAction(Actions.parallel(Actions.moveBy(0, -10, 0.75f), Actions.rotateTo(20, 0.75f)));			
			backLeftLeg.clearActions();
			backLeftLeg.addAction(Actions.parallel(Actions.moveBy(0, -10, 0.75f), Actions.rotateTo(20, 0.75f)));
			phase++;
			break;
		case 1: //blink - reverse by opening eyelids, 0.125

			//check if body is idle too
			if(!body.hasActions())
			{
				// Sit-down counts as finished when the body tween ends; the head and legs use the
				// same 0.75 s.
				startLeftEyeBlink(0.125f);
				phase++;
				idleStep = 0;
				flipLeft = random.nextInt(100) > 49;
			}//if

			break;	
		case 2: //is idle	
			// The pet counts as settled from here, so a new move may start.
			busy = false;

			//wiggle ear
			if(!leftEar.hasActions() && !rightEar.hasActions())
			{
				// Re-armed only when neither ear is moving: one ear, picked 50/50, waits 1 to 3 s,
				// tilts to -14 degrees and eases back to 0.
				Image eartemp = (game.seededRandom.nextInt(100) > 49) ? leftEar : rightEar;
				eartemp.addAction(Actions.sequence(Actions.delay(1f + (game.seededRandom.nextFloat() * 2f)), Actions.rotateTo(-14, 0.5f, Interpolation.pow2In), Actions.rotateTo(0, 1.5f, Interpolation.sine)));
			}//if

			if(!tail.hasActions())
			{
				// Tail sways to 15 and then to -15 degrees, the two legs lasting 2.45–3.95 s and
				// 2.65–4.15 s, and restarts whenever it finishes.
				tail.addAction(Actions.sequence(Actions.rotateTo(15, 1.5f * game.seededRandom.nextFloat() + 2.45f), Actions.rotateTo(-15, 1.5f * game.seededRandom.nextFloat() + 2.65f)));
			}//if

			//armed for next move
			if(leftEyeBusy || rightEyeBusy || leftEyeAnimating || rightEyeAnimating) break;

			// Idle blink: step 0 picks a 3–5.5 s wait; step 1 waits, then starts the chosen eye's
			// reverse run at 0.37 s per frame; step 2 waits for that and runs the eye forward
			// again; step 3 waits for that and picks a new eye.
			switch(idleStep){
			case 0: idleDelay = 3f + game.seededRandom.nextFloat() * 2.5f; idleStep++; idleTimer = 0;
			break;

			case 1: idleTimer += delta; if(idleTimer > idleDelay)
			{
				if(flipLeft)
				{ leftEyeInterval = 0.37f; leftEyeBusy = true; }

				else
				{ rightEyeInterval = 0.37f; rightEyeBusy = true; }

				idleStep++;
			}//if

			break;
			case 2: if(leftEyeBusy || rightEyeBusy) break; 

			if(flipLeft) 
			{
				leftEyeInterval = 0.37f; leftEyeAnimating = true;
			}//if

			else
			{
				rightEyeInterval = 0.37f; rightEyeAnimating = true;
			}//if

			idleStep++;
			break;
			case 3: if(leftEyeAnimating || rightEyeAnimating) break;
			idleStep = 0;
			flipLeft = random.nextInt(100) > 49;
			break;
			}//switch

			break;
		}//switch
	}//function updateIdle	

	/**
	 * Runs at the target once mode and state are both 4: tilts the body group 45 degrees and lifts
	 * the head, then, when the tilt ends, either stays hovering or heads home.
	 */
	private void updateTakeoff(float delta)
	{		
		if(phase == 0)
		{		
			// Tilt sign follows facing: scaleX -1 gives +45 and scaleX 1 gives -45.
			float scaleX = bodyGroup.getScaleX() * -1;
			bodyGroup.addAction(Actions.rotateTo(45 * scaleX, 0.5f));		

			headGroup.clearActions();
			headGroup.addAction(Actions.parallel(Actions.rotateTo(45, 0.5f), Actions.moveBy(0, 20, 0.5f)));
			phase++;			
		}//if

		if(phase == 1)
		{
			if(!bodyGroup.hasActions())
			{
				// The takeoff pose is complete, so new moves are accepted again.
				busy = false;

				// Stays (phase 2, wings only) while the cell has a lastTime with a rank other than
				// 5, a running timer, or skipWait is set; otherwise moveToMode(0) starts the trip
				// home at once.
				Cell2 cell = game.world.tileGrid.cells[tileX][tileY];
				TileState data = cell.data;

				//keep waiting on a running building, else fly home
				if((data.lastTime != 0 && data.rank != 5) || data.timer != 0 || skipWait)
				{
					phase++;
				}//if

				else
				{
					moveToMode(0);
				}//else
			}//if
		}//if

		// Wings flap in every phase, including phase 2, where nothing else happens here.
		animateWings(delta);
	}//function updateTakeoff()

	/**
	 * Picks the path for the new trip and starts replaying it from sample 0.
	 */
	private void prepareMove()
	{
		//fly back along the reversed previous path
		if(pendingReset && mode == 0)
		{
			// Copying and then writing back in reverse gives particlesA[0] the old particlesA[299]
			// and particlesA[299] the old particlesA[0], so the return starts where the last trip
			// ended.
			for(int i = 0; i < 300; i++)
			{
				particlesB[i].x = particlesA[i].x;
				particlesB[i].y = particlesA[i].y;
			}//for

			for(int i = 300 - 1, a = 0; a < 300; a++, i--)
			{
				particlesA[a].x = particlesB[i].x;
				particlesA[a].y = particlesB[i].y;
			}//for

			replaying = true;
			pendingReset = false;

			// Only cutoffY is recomputed for a reversed path; landY and pathLength keep the values
			// from the last computePath.
			CellIndex pos = computeTilePosition(destTileX, destTileY);
			cutoffY = pos.col + 217;
		}

		else
		{
			// Any other move builds a fresh path and marks it for reversal on the next return
			// home.
			computePath();
			replaying = true;
			pendingReset = true;
		}

		pathIndex = 0;
	}//function prepareMove

	/**
	 * Handles the trip home (mode 0) until the pet sits. From hovering (state 4) it turns toward
	 * the destination, unlocks the cell and climbs past landY into the parent. While flying (state
	 * 2) it drops into the destination row's column group, then sits once below cutoffY.
	 */
	private void updateLanding(float delta)
	{
		switch(state)
		{
		case 2: //end land on tile only if near the tile pos OR just past
			animateWings(delta);
			// Arrival triggers when the body is below cutoffY, or when its x is inside the 256 px
			// span that starts at the home column's x.
			if(phase == 0 && (bodyGroup.getY() < cutoffY || (bodyGroup.getX() > game.world.columnXs[homeTileX] && bodyGroup.getX() < (game.world.columnXs[homeTileX] + 256))) 	)				
			{

				// In the row's column group the pet is drawn with that row, and updateZOrder moves
				// it to the end of that group's children.
				this.tileX = destTileX;
				this.tileY = destTileY;

				shadowGroup.remove();
				mapData.columnGroups[tileY].addActor(shadowGroup);

				bodyGroup.remove();
				mapData.columnGroups[tileY].addActor(bodyGroup);
				mapData.columnGroups[tileY].setVisible(true);
				updateZOrder();
				phase++;
			}//if

			if(phase == 1)
			{
				// State 0 with mode 0 hands control to updateIdle at phase 0, which plays the
				// sit-down.
				if(bodyGroup.getY() < cutoffY) {
					phase = 0; state = 0;
				}
			}//if

			break;
		case 4: //if getting ready for flight

			animateWings(delta);

			// Faces toward the destination: moving right scales to -1 unless already flipped,
			// moving left scales to 1; the takeoff tilt is undone either way.
			if(phase == 0)
			{				
				headGroup.clearActions();
				headGroup.addAction(Actions.parallel(Actions.rotateTo(0, 0.5f), Actions.moveBy(0, -20, 0.5f)));
				shadow.addAction(Actions.fadeIn(0.25f));

				if(destTileX > tileX)
				{
					if(bodyGroup.getScaleX() != 1){
						bodyGroup.addAction(Actions.rotateTo(0, 0.5f)); 
					}//if
					else {
						bodyGroup.addAction(Actions.parallel(Actions.scaleTo(-1, 1, 0.75f), Actions.rotateTo(0, 0.5f)));
					}//else
				}//if

				else
				{
					if(bodyGroup.getScaleX() != -1){
						bodyGroup.addAction(Actions.rotateTo(0, 0.5f)); 
					}//if
					else {
						bodyGroup.addAction(Actions.parallel(Actions.scaleTo(1, 1, 0.75f), Actions.rotateTo(0, 0.5f)));
					}//else
				}//else

				Cell2 cell = game.world.tileGrid.cells[tileX][tileY];

				// Releases the hover lock on the cell being left and sets its baseScale to 0.75.
				cell.locked = false; cell.baseScale = 0.75f;

				phase++;
			}//if

			// Once the body climbs above landY, the pet moves to the parent and flies (state 2).
			if(bodyGroup.getY() > landY)
			{
				phase = 0; state = 2;
				shadowGroup.remove();
				parent.addActor(shadowGroup);
				bodyGroup.remove(); 
				parent.addActor(bodyGroup);
			}//if
			break;
		}//switch
	}//function updateLanding()

	/**
	 * Handles the outbound trip (mode 4) until hovering: in state 0 it plays the stand-up and
	 * climb, and in state 2 it descends into the target row, then sets state 4 so updateTakeoff
	 * takes over.
	 */
	private void updateFlyUp(float delta)
	{
		switch(state)
		{
		case 0://set tween when take off first time
			//takeoff stage 2 : wait until above tile
			if(phase != 0) 
			{
				// Takeoff phase 1: wait until the body has climbed past landY, then fly free in
				// the parent and fade any dream.
				if(bodyGroup.getY() > landY) {	
					shadowGroup.remove();
					parent.addActor(shadowGroup);
					bodyGroup.remove(); 
					parent.addActor(bodyGroup);
					state = 2;
					phase = 0;	
					fadeOutDream();
				}//if

				return;
			}//if

			// Takeoff phase 0, run once: raising parts by +10, +8 and +14 exactly undoes the sit
			// offsets from updateIdle and resetPose.
			game.saveManager.playSound("takeoff");
			// Both eyes run in reverse at 0.08 s per frame.
			startEyeHold(0.08f);

			//restart the hover blink cycle
			idleStep = 0;

			body.addAction(Actions.moveBy(0, 10, 0.75f));
			headGroup.addAction(Actions.parallel(Actions.moveBy(0, 8, 0.75f), Actions.rotateTo(0, 0.75f)));
			tail.addAction(Actions.moveBy(0, 14, 0.75f));

			for(int i = 0; i < 8; i++)
			{
				rightWings[i].addAction(Actions.moveBy(0, 14, 0.75f));
				leftWings[i].addAction(Actions.moveBy(0, 14, 0.75f));
			}//for

			frontRightLeg.clearActions();
			frontRightLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));
			frontLeftLeg.clearActions();
			frontLeftLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));
			backRightLeg.clearActions();
			backRightLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));			
			backLeftLeg.clearActions();
			backLeftLeg.addAction(Actions.parallel(Actions.moveBy(0, 10, 0.75f), Actions.rotateTo(0, 0.75f)));

			// Faces the destination with scaleX -1 for right or the same column and 1 for left; no
			// tween is added when it already faces that way.
			if(destTileX >= tileX)
			{
				if(bodyGroup.getScaleX() == 1){
					bodyGroup.addAction(Actions.scaleTo(-1, 1, 0.75f));
				}//if
			}//if

			else
			{
				if(bodyGroup.getScaleX() == -1){
					bodyGroup.addAction(Actions.scaleTo(1, 1, 0.75f));
				}//if		
			}//else

			animateWings(delta);
			phase++;
			break;

		case 2:		
			animateWings(delta);

			// The frame after arriving: become hovering (state 4), and lock the cell if its
			// building runs, unless skipWait is set.
			if(phase != 0)
			{
				phase = 0;
				state = 4;

				Cell2 cell = game.world.tileGrid.cells[tileX][tileY];
				TileState data = cell.data;

				if(data.lastTime != 0 || data.timer != 0)
				{
					if(!skipWait)
						cell.locked = true;
				}//if

				return;
			}//if

			//move pos of pet to tile pos
			if(bodyGroup.getY() < cutoffY)
			{
				// Below the cutoff: the destination becomes the current tile and the pet joins
				// that row's column group.
				this.tileX = destTileX;
				this.tileY = destTileY;
				shadowGroup.remove();
				mapData.columnGroups[tileY].addActor(shadowGroup);
				bodyGroup.remove();
				mapData.columnGroups[tileY].addActor(bodyGroup);
				mapData.columnGroups[tileY].setVisible(true);
				updateZOrder();
				phase++;
			}//if

			break;
		}//switch
	}//function updateFlyUp()

	/**
	 * Flaps the wings and, while airborne, also drives flight-only motion: the eye run while
	 * flying, the ear and blink cycle while hovering, and looping tail, leg and (flying only) head
	 * sways.
	 */
	private void animateWings(float delta)
	{
		wingTimer += delta;

		// Frames ping-pong: stepping past 7 jumps to 6 and reverses, and stepping below 0 jumps to
		// 1, so each end frame shows once; a full cycle 0→7→0 is 14 steps, 1.75 s at 0.125 s.
		if(wingTimer > wingInterval)
		{
			wingTimer = 0;		

			leftWings[wingFrame].setVisible(false);
			rightWings[wingFrame].setVisible(false);

			wingFrame += wingStep;

			if(wingFrame == 8)
			{
				wingFrame = 6;
				wingStep = -1;
			}//if

			if(wingFrame < 0)
			{
				wingFrame = 1;
				wingStep = 1;
			}//if

			leftWings[wingFrame].setVisible(true);
			rightWings[wingFrame].setVisible(true);
		}//if

		// While flying, once the forward eye run has ended on frame 3 and no reverse run is
		// active, a slow reverse run at 0.4 s per frame starts.
		if(state == 2) //do blink frames until idle
		{			
			if(!this.leftEyeAnimating && !this.rightEyeAnimating && leftEyes[3].isVisible())
			{
				if(!leftEyeBusy && !rightEyeBusy)
				{
					startEyeHold(0.4f);
				}
			}
		}

		// While hovering, both ears swing once, the right one 0.25 s behind, and get a new
		// sequence only when both have finished.
		if(state == 4)
		{
			if(!leftEar.hasActions() && !rightEar.hasActions()) //first sequence of flight
			{
				leftEar.addAction(Actions.sequence(Actions.delay(0f), Actions.rotateTo(15, 1.75f, Interpolation.sine), Actions.rotateTo(0, 2.125f, Interpolation.sineOut)));
				rightEar.addAction(Actions.sequence(Actions.delay(0.25f), Actions.rotateTo(10, 1.75f, Interpolation.sine), Actions.rotateTo(0, 2.125f, Interpolation.sineOut)));
			}//if

			//blink cycle while hovering
			switch(idleStep)
			{		
			// Hover blink: a quick forward run at 0.0325 s per frame, then a reverse run at 0.04
			// s, then a 3–5.5 s pause before repeating.
			case 0: //setup blink
				startLeftEyeBlink(0.0325f);
				idleStep++;
				break;
			case 1: //wait for blink to finish
				if(!(leftEyeAnimating || rightEyeAnimating))
				{				
					startEyeHold(0.04f);
					idleStep++;
				}//if 

				break;
			case 2: //wait for eyes to get to stage thats not busy, then set wait until next turn
				if(leftEyeBusy || rightEyeBusy) break;
				idleTimer = 0;
				idleDelay = 3 + (game.seededRandom.nextFloat() * 2.5f);
				idleStep++;
				break;
			case 3: //wait before the next blink
				idleTimer += delta;
				if(idleTimer > idleDelay)
					idleStep = 0;
				break;			
			}//switch
		}//if
		//flying or hovering
		if(state == 2 || state == 4)
		{
			// Head sway only while flying; hovering keeps the head at the angle updateTakeoff set.
			if(!headGroup.hasActions() && state != 4)
			{
				headGroup.addAction(Actions.sequence(Actions.rotateTo(3, 2f), Actions.rotateTo(-3, 2f)));
			}//if

			if(!tail.hasActions())
			{
				if(petType == 5) {
					tail.addAction(Actions.sequence(Actions.rotateTo(7, 0.5f), Actions.rotateTo(-7, 1.25f)));
				}//if
				else
					tail.addAction(Actions.sequence(Actions.rotateTo(25, 1.5f), Actions.rotateTo(-25, 1.75f)));
			}//if

			// Each leg snaps to one extreme, tweens through 0 to the other and back, and is
			// re-armed whenever its sequence ends; type 5 gets a smaller, faster tail swing than
			// the others.
			if(!frontLeftLeg.hasActions())
			{
				frontLeftLeg.setRotation(-15);
				frontLeftLeg.addAction(Actions.sequence(Actions.rotateTo(0, 0.5f),
						Actions.sequence(Actions.rotateTo(15, 0.5f), Actions.rotateTo(-15, 0.5f))));
			}//if

			if(!frontRightLeg.hasActions())
			{
				frontRightLeg.setRotation(10);
				frontRightLeg.addAction(Actions.sequence(Actions.rotateTo(0, 0.5f), 
						Actions.sequence(Actions.rotateTo(-10, 0.5f), Actions.rotateTo(10, 0.5f))));
			}//if

			if(!backRightLeg.hasActions())
			{
				backRightLeg.setRotation(-5);
				backRightLeg.addAction(Actions.sequence(Actions.rotateTo(0, 0.5f), 
						Actions.sequence(Actions.rotateTo(5, 0.5f), Actions.rotateTo(-5, 0.5f))));
			}//if

			if(!backLeftLeg.hasActions())
			{
				backLeftLeg.setRotation(10);
				backLeftLeg.addAction(Actions.sequence(Actions.rotateTo(0, 0.5f), 
						Actions.sequence(Actions.rotateTo(-10, 0.5f), Actions.rotateTo(10, 0.5f))));
			}//if
		}//if		
	}//function animateWings()

	//set eye hold interval and flags
	private void startEyeHold(float interval)
	{
		// Starts the reverse frame run on both eyes and stops any forward run, so at most one
		// direction runs per eye.
		this.leftEyeInterval = interval;
		this.rightEyeInterval = interval;
		this.leftEyeBusy = true; 
		this.rightEyeBusy = true; 
		this.leftEyeAnimating = false;
		this.rightEyeAnimating = false;
	}

	//left eyes reversed eye lids
	private void reverseLeftEyes(float delta)
	{
		// Steps the left eye down one frame per interval; at -1 no frame is visible and
		// leftEyeBusy clears. E.g. from frame 3 at 0.4 s it needs four steps, about 1.6 s.
		leftEyeTimer += delta;
		if(leftEyeTimer > leftEyeInterval) 
		{						
			leftEyeFrame--;

			if(leftEyeFrame <= -1) {
				leftEyeBusy = false;
				leftEyeFrame = -1;
			}//if

			leftEyeTimer = 0;
		}//if

		for(int i = 0; i < 4; i++)
		{
			if(i == leftEyeFrame) leftEyes[i].setVisible(true);
			else leftEyes[i].setVisible(false);
		}//for

		// Frame 1 stays visible while sitting at home, as in animateLeftEyes.
		if(state == 0 && mode == 0)
			leftEyes[1].setVisible(true);
	}//function reverseLeftEyes

	//right eyes
	private void reverseRightEyes(float delta)
	{
		// Mirror of reverseLeftEyes for the right eye.
		rightEyeTimer += delta;
		if(rightEyeTimer > rightEyeInterval) 
		{			
			rightEyeFrame--;
			if(rightEyeFrame <= -1) {
				rightEyeBusy = false;
				rightEyeFrame = -1;
			}//if
			rightEyeTimer = 0;
		}//if

		for(int i = 0; i < 4; i++)
		{
			if(i == rightEyeFrame) rightEyes[i].setVisible(true);
			else rightEyes[i].setVisible(false);
		}//for

		if(state == 0 && mode == 0) 
			rightEyes[1].setVisible(true);
	}//function reverseRightEyes

	//place parts of the pet
	private void layoutParts()
	{
		// Places each part for this petType relative to the centred body, whose getX and getY are
		// -w/2 and -h/2, and sets the pivots that the rotation tweens turn around. Ear and eye
		// coordinates are inside headGroup. Wing frame i sits i pixels below frame 0. All eye
		// frames start hidden.
		switch(this.petType)
		{
		case 0:

			// E.g. for a 100x60 body, body.getX() is -50, so the head group's left edge sits at
			// -114.
			headGroup.setX(body.getX() - 64);
			headGroup.setY(body.getY() + 31);
			headGroup.setOrigin(99, 31);

			tail.setX(body.getX() + 65);
			tail.setY(body.getY() - 5);
			tail.setOrigin(2, 22); //origin of the tail

			frontRightLeg.setX(body.getX() + 4);
			frontRightLeg.setY(body.getY() - 6);
			frontRightLeg.setOrigin(5, 37);


			frontLeftLeg.setX(body.getX() + 15);
			frontLeftLeg.setY(body.getY() - 20);
			frontLeftLeg.setOrigin(8, 44);

			backRightLeg.setX(body.getX() + 30);
			backRightLeg.setY(body.getY() - 6);
			backRightLeg.setOrigin(10, 30);

			backLeftLeg.setX(body.getX() + 45);
			backLeftLeg.setY(body.getY() - 21);
			backLeftLeg.setOrigin(11, 37);

			for(int i = 0; i < 8; i++)
			{
				leftWings[i].setX(body.getX() + 38);
				leftWings[i].setY((body.getY() + 13) - i);

				rightWings[i].setX(body.getX() - 45);
				rightWings[i].setY((body.getY() + 8) - i);
			}//for

			leftEar.setX(77);
			leftEar.setY(68);
			leftEar.setOrigin(15, 13);

			rightEar.setX(16);
			rightEar.setY(95);
			rightEar.setOrigin(26, 9);

			for(int i = 0; i < 4; i++)
			{
				leftEyes[i].setX(41); leftEyes[i].setY(27);
				rightEyes[i].setX(5); rightEyes[i].setY(38);

				leftEyes[i].setVisible(false); rightEyes[i].setVisible(false);
			}//for 
			break;

		case 1:

			// Type 1 lowers the shadow so that its top sits at the body's vertical centre instead
			// of its top.
			shadow.setY(body.getY() + body.getHeight()/2 - shadow.getHeight());

			headGroup.setX(body.getX() - 81);
			headGroup.setY(body.getY() + 29);		
			headGroup.setOrigin(108, 29);

			tail.setX(body.getX() + 56);
			tail.setY(body.getY() + 19);		
			tail.setOrigin(3, 17);

			frontRightLeg.setX(body.getX() + 5);
			frontRightLeg.setY(body.getY() - 9);
			frontRightLeg.setOrigin(8, 49);

			frontLeftLeg.setX(body.getX() + 12);
			frontLeftLeg.setY(body.getY() - 23);
			frontLeftLeg.setOrigin(10, 50);

			backRightLeg.setX(body.getX() + 28);
			backRightLeg.setY(body.getY() - 12);
			backRightLeg.setOrigin(15, 44);

			backLeftLeg.setX(body.getX() + 45);
			backLeftLeg.setY(body.getY() - 22);
			backLeftLeg.setOrigin(13, 46);

			for(int i = 0; i < 8; i++)
			{
				leftWings[i].setX(body.getX() + 39);
				leftWings[i].setY((body.getY() + 28) - i);

				rightWings[i].setX(body.getX() - 45);
				rightWings[i].setY((body.getY() + 20) - i);
			}//for

			leftEar.setX(84); 
			leftEar.setY(70);
			leftEar.setOrigin(34,46);

			rightEar.setX(14); 
			rightEar.setY(107);
			rightEar.setOrigin(55,21);


			for(int i = 0; i < 4; i++)
			{
				leftEyes[i].setX(47); leftEyes[i].setY(38);
				rightEyes[i].setX(6); rightEyes[i].setY(48); 

				leftEyes[i].setVisible(false); rightEyes[i].setVisible(false);
			}//for 
			break;

		case 2:

			headGroup.setX(body.getX() - 74);
			headGroup.setY(body.getY() + 10);		
			headGroup.setOrigin(88, 23);

			tail.setX(body.getX() + 36);
			tail.setY(body.getY() + 16);		
			tail.setOrigin(7, 8);

			frontRightLeg.setX(body.getX() - 15);
			frontRightLeg.setY(body.getY() - 2);
			frontRightLeg.setOrigin(27, 31);

			frontLeftLeg.setX(body.getX() - 3);
			frontLeftLeg.setY(body.getY() - 4);
			frontLeftLeg.setOrigin(29, 32);

			backRightLeg.setX(body.getX() + 16);
			backRightLeg.setY(body.getY() - 27);
			backRightLeg.setOrigin(22, 45);

			backLeftLeg.setX(body.getX() + 16);
			backLeftLeg.setY(body.getY() - 27);
			backLeftLeg.setOrigin(23, 46);

			for(int i = 0; i < 8; i++)
			{
				leftWings[i].setX(body.getX() + 24);
				leftWings[i].setY((body.getY() + 8) - i);

				rightWings[i].setX(body.getX() - 42);
				rightWings[i].setY((body.getY() + 10) - i);
			}//for

			leftEar.setX(73); leftEar.setY(61);
			leftEar.setOrigin(8, 21);

			rightEar.setX(21); 
			rightEar.setY(79); //absolute
			rightEar.setOrigin(6, 6);

			for(int i = 0; i < 4; i++)
			{
				leftEyes[i].setX(35); leftEyes[i].setY(25);
				rightEyes[i].setX(0); rightEyes[i].setY(38);

				leftEyes[i].setVisible(false); rightEyes[i].setVisible(false);
			}//for 
			break;

		case 3:

			headGroup.setX(body.getX() - 71);
			headGroup.setY(body.getY() + 2);		
			headGroup.setOrigin(96, 35);

			tail.setX(body.getX() + 44);
			tail.setY(body.getY() + 38);		
			tail.setOrigin(11, 6);

			frontRightLeg.setX(body.getX() + 1);
			frontRightLeg.setY(body.getY() + 17);
			frontRightLeg.setOrigin(13, 23);

			frontLeftLeg.setX(body.getX() + 19);
			frontLeftLeg.setY(body.getY() - 2);
			frontLeftLeg.setOrigin(13, 23);

			backRightLeg.setX(body.getX() + 13);
			backRightLeg.setY(body.getY() - 13);
			backRightLeg.setOrigin(26, 54);

			backLeftLeg.setX(body.getX() + 37);
			backLeftLeg.setY(body.getY() - 22);
			backLeftLeg.setOrigin(26, 56);

			for(int i = 0; i < 8; i++)
			{
				leftWings[i].setX(body.getX() + 32);
				leftWings[i].setY((body.getY() + 22) - i);

				rightWings[i].setX(body.getX() - 32);
				rightWings[i].setY((body.getY() + 22) - i);
			}//for

			leftEar.setX(77); 
			leftEar.setY(72); //absolute pos
			leftEar.setOrigin(15, 16);

			rightEar.setX(24); 
			rightEar.setY(104);
			rightEar.setOrigin(24, 5);

			for(int i = 0; i < 4; i++)
			{
				leftEyes[i].setX(40); leftEyes[i].setY(36);
				rightEyes[i].setX(7); rightEyes[i].setY(54);

				leftEyes[i].setVisible(false); rightEyes[i].setVisible(false);
			}//for 
			break;

		case 4:

			headGroup.setX(body.getX() - 41);
			headGroup.setY(body.getY() + 11);		
			headGroup.setOrigin(110, 26);

			tail.setX(body.getX() + 104);
			tail.setY(body.getY() + 17);		
			tail.setOrigin(9, 22);

			frontRightLeg.setX(body.getX() + 17);
			frontRightLeg.setY(body.getY() + 19);
			frontRightLeg.setOrigin(8, 14);

			frontLeftLeg.setX(body.getX() + 61);
			frontLeftLeg.setY(body.getY() + 13);
			frontLeftLeg.setOrigin(7, 12);

			backRightLeg.setX(body.getX() + 38);
			backRightLeg.setY(body.getY() + 1);
			backRightLeg.setOrigin(8, 13);

			backLeftLeg.setX(body.getX() + 71);
			backLeftLeg.setY(body.getY() - 12);
			backLeftLeg.setOrigin(9, 15);

			for(int i = 0; i < 8; i++)
			{
				leftWings[i].setX(body.getX() + 86);
				leftWings[i].setY((body.getY() + 85) - i);

				rightWings[i].setX(body.getX() - 21);
				rightWings[i].setY((body.getY() + 95) - i);
			}//for

			leftEar.setX(82); leftEar.setY(74);
			leftEar.setOrigin(21, 27);

			rightEar.setX(18); 
			rightEar.setY(106);       
			rightEar.setOrigin(34, 13);

			for(int i = 0; i < 4; i++)
			{
				leftEyes[i].setX(50); leftEyes[i].setY(46);
				rightEyes[i].setX(6); rightEyes[i].setY(60);

				leftEyes[i].setVisible(false); rightEyes[i].setVisible(false);
			}//for 
			break;	 

		case 5:

			headGroup.setX(body.getX() - 98);
			headGroup.setY(body.getY() + 9);		
			headGroup.setOrigin(95, 20);

			tail.setX(body.getX() + 5);
			tail.setY(body.getY() + 14);		
			tail.setOrigin(61, 11);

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

			for(int i = 0; i < 8; i++)
			{
				leftWings[i].setX(body.getX() + 28);
				leftWings[i].setY((body.getY() + 28) - i);

				rightWings[i].setX(body.getX() - 30);
				rightWings[i].setY((body.getY() + 28) - i);
			}//for

			leftEar.setX(94); 
			leftEar.setY(69); //absolute pos
			leftEar.setOrigin(18, 20);

			rightEar.setX(33); 
			rightEar.setY(110); //absolute
			rightEar.setOrigin(26, 9);

			for(int i = 0; i < 4; i++)
			{
				leftEyes[i].setX(49); leftEyes[i].setY(41);
				rightEyes[i].setX(10); rightEyes[i].setY(54);

				leftEyes[i].setVisible(false); rightEyes[i].setVisible(false);
			}//for 
			break;

		case 6:

			headGroup.setX(body.getX() - 81);
			headGroup.setY(body.getY() + 3);		
			headGroup.setOrigin(134, 39);

			tail.setX(body.getX() + 100);
			tail.setY(body.getY() + 29);		
			tail.setOrigin(4, 4);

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

			for(int i = 0; i < 8; i++)
			{
				leftWings[i].setX(body.getX() + 74);
				leftWings[i].setY((body.getY() + 33) - i);

				rightWings[i].setX(body.getX() - 4);
				rightWings[i].setY((body.getY() + 36) - i);
			}//for

			leftEar.setX(128); leftEar.setY(107);
			
			leftEar.setOrigin(7, 14);

			rightEar.setX(40); 
			rightEar.setY(135); //absolute
			rightEar.setOrigin(32,4);

			for(int i = 0; i < 4; i++)
			{
				leftEyes[i].setX(80); leftEyes[i].setY(62);
				rightEyes[i].setX(42); rightEyes[i].setY(77);

				leftEyes[i].setVisible(false); rightEyes[i].setVisible(false);
			}//for 
			break;		

		case 7:

			headGroup.setX(body.getX() - 95);
			headGroup.setY(body.getY() - 20);		
			headGroup.setOrigin(108, 79);

			tail.setX(body.getX() + 26);
			tail.setY(body.getY() + 13);		
			tail.setOrigin(51, 12);

			frontRightLeg.setX(body.getX() - 2);
			frontRightLeg.setY(body.getY() - 23);
			frontRightLeg.setOrigin(16, 40);

			frontLeftLeg.setX(body.getX() + 14);
			frontLeftLeg.setY(body.getY() - 32);
			frontLeftLeg.setOrigin(18, 40);

			backRightLeg.setX(body.getX() + 14);
			backRightLeg.setY(body.getY() - 19);
			backRightLeg.setOrigin(31, 50);

			backLeftLeg.setX(body.getX() + 36);
			backLeftLeg.setY(body.getY() - 32);
			backLeftLeg.setOrigin(31, 53);

			for(int i = 0; i < 8; i++)
			{
				leftWings[i].setX(body.getX() + 57);
				leftWings[i].setY((body.getY() + 23) - i);

				rightWings[i].setX(body.getX() - 36);
				rightWings[i].setY((body.getY() + 23) - i);
			}//for

			leftEar.setX(110); leftEar.setY(89);
			leftEar.setOrigin(23, 19);

			rightEar.setX(43); 
			rightEar.setY(126); //absolute
			rightEar.setOrigin(20, 10);

			for(int i = 0; i < 4; i++)
			{
				leftEyes[i].setX(52); leftEyes[i].setY(51);
				rightEyes[i].setX(8); rightEyes[i].setY(68);

				leftEyes[i].setVisible(false); rightEyes[i].setVisible(false);
			}//for 
			break;

		case 8:

			headGroup.setX(body.getX() - 98);
			headGroup.setY(body.getY() - 7);
			headGroup.setOrigin(90, 35);

			tail.setX(body.getX() + 45);
			tail.setY(body.getY() + 28);
			tail.setOrigin(14, 10);

			frontRightLeg.setX(body.getX() - 13);
			frontRightLeg.setY(body.getY() - 16);
			frontRightLeg.setOrigin(21, 35);

			frontLeftLeg.setX(body.getX() + 1);
			frontLeftLeg.setY(body.getY() - 23);
			frontLeftLeg.setOrigin(16, 37);

			backRightLeg.setX(body.getX() + 16);
			backRightLeg.setY(body.getY() - 18);
			backRightLeg.setOrigin(25, 60);

			backLeftLeg.setX(body.getX() + 16);
			backLeftLeg.setY(body.getY() - 23);
			backLeftLeg.setOrigin(25, 60);

			for(int i = 0; i < 8; i++)
			{
				leftWings[i].setX(body.getX() + 20);
				leftWings[i].setY((body.getY() + 34) - i);

				rightWings[i].setX(body.getX() - 40);
				rightWings[i].setY((body.getY() + 27) - i);
			}//for

			leftEar.setX(94); leftEar.setY(82);
			leftEar.setOrigin(20, 16);

			rightEar.setX(36); 
			rightEar.setY(112);
			rightEar.setOrigin(21, 7);

			for(int i = 0; i < 4; i++)
			{
				leftEyes[i].setX(46); leftEyes[i].setY(41);
				rightEyes[i].setX(8); rightEyes[i].setY(54);              

				leftEyes[i].setVisible(false); rightEyes[i].setVisible(false);
			}//for 
			break;

		case 9:

			headGroup.setX(body.getX() - 110);
			headGroup.setY(body.getY() - 22);		
			headGroup.setOrigin(123, 70);

			tail.setX(body.getX() + 58);
			tail.setY(body.getY() + 34);		
			tail.setOrigin(4, 3);

			frontRightLeg.setX(body.getX() - 18);
			frontRightLeg.setY(body.getY() - 54);
			frontRightLeg.setOrigin(33, 72);

			frontLeftLeg.setX(body.getX() + 8);
			frontLeftLeg.setY(body.getY() - 57);
			frontLeftLeg.setOrigin(19, 75);

			backRightLeg.setX(body.getX() + 13);
			backRightLeg.setY(body.getY() - 12);
			backRightLeg.setOrigin(24, 47);

			backLeftLeg.setX(body.getX() + 13);
			backLeftLeg.setY(body.getY() - 17);
			backLeftLeg.setOrigin(27, 47);

			for(int i = 0; i < 8; i++)
			{
				leftWings[i].setX(body.getX() + 40);
				leftWings[i].setY((body.getY() + 21) - i);

				rightWings[i].setX(body.getX() - 23);
				rightWings[i].setY((body.getY() + 20) - i);
			}//for

			leftEar.setX(127); leftEar.setY(74);
			leftEar.setOrigin(16, 28);

			rightEar.setX(38); 
			rightEar.setY(118);
			rightEar.setOrigin(30, 16);

			for(int i = 0; i < 4; i++)
			{
				leftEyes[i].setX(69); leftEyes[i].setY(75);
				rightEyes[i].setX(33); rightEyes[i].setY(92);              

				leftEyes[i].setVisible(false); rightEyes[i].setVisible(false);
			}//for 
			break;	 

		case 11:

			headGroup.setX(body.getX() - 98);
			headGroup.setY(body.getY() - 13);		
			headGroup.setOrigin(122, 70);

			tail.setX(body.getX() + 67);
			tail.setY(body.getY() + 43);		
			tail.setOrigin(4, 12);

			frontRightLeg.setX(body.getX() + 8);
			frontRightLeg.setY(body.getY() - 29);
			frontRightLeg.setOrigin(19, 47);

			frontLeftLeg.setX(body.getX() + 24);
			frontLeftLeg.setY(body.getY() - 30);
			frontLeftLeg.setOrigin(12, 47);

			backRightLeg.setX(body.getX() + 33);
			backRightLeg.setY(body.getY() - 16);
			backRightLeg.setOrigin(18, 71);

			backLeftLeg.setX(body.getX() + 53);
			backLeftLeg.setY(body.getY() - 21);
			backLeftLeg.setOrigin(18, 71);

			for(int i = 0; i < 8; i++)
			{
				leftWings[i].setX(body.getX() + 40);
				leftWings[i].setY((body.getY() + 42) - i);

				rightWings[i].setX(body.getX() - 23);
				rightWings[i].setY((body.getY() + 20) - i);
			}//for

			leftEar.setX(118); leftEar.setY(93);
			leftEar.setOrigin(11, 13);

			// Type 11 hides the right ear and places the hair, which the constructor creates only
			// for this type.
			rightEar.setVisible(false);

			hair.setX(5);
			hair.setY(87);

			for(int i = 0; i < 4; i++)
			{
				leftEyes[i].setX(64); leftEyes[i].setY(63);
				rightEyes[i].setX(19); rightEyes[i].setY(78);              

				leftEyes[i].setVisible(false); rightEyes[i].setVisible(false);
			}//for 
			break;		

		}//switch
	}//function layoutParts()

	/**
	 * Hides or shows pet and shadow together without detaching them.
	 */
	public void setShown(boolean show)
	{
		shadowGroup.setVisible(show);
		bodyGroup.setVisible(show);
	}//function setShown

	//restore the draw order of the groups and parts
	public void updateZOrder()
	{

		if(bodyGroup == parent) return;

		// An index past the child count moves an actor to the end of its parent's children, so
		// these two calls draw the shadow and then the pet over everything else in their group.
		shadowGroup.setZIndex(1000);
		bodyGroup.setZIndex(1001);

		// Parts are set in rising index order, from the far legs and wings up to the head; indices
		// above the child count, such as 28, move a part to the top.
		frontRightLeg.setZIndex(5);

		backRightLeg.setZIndex(6);

		for(int i = 0; i < 8; i++) rightWings[i].setZIndex(7);

		tail.setZIndex(12);

		// Type 4 draws its back left leg behind the body; other types draw both left legs over it.
		if(petType != 4)
		{
			body.setZIndex(15);
			frontLeftLeg.setZIndex(16);
			backLeftLeg.setZIndex(17);
		}//if

		else
		{
			backLeftLeg.setZIndex(15);
			body.setZIndex(16);
			frontLeftLeg.setZIndex(17);
		}//else

		for(int i = 0; i < 8; i++) leftWings[i].setZIndex(18);

		headGroup.setZIndex(28);

		//hair above the head, left ear above the hair
		if(hair != null) {

			// Hair goes to the top of headGroup, then type 11's left ear over the hair.
			hair.setZIndex(50); 
			if(petType == 11) leftEar.setZIndex(60);
		}//if
	}//function

	/**
	 * Shows a fresh dream cloud holding result image index above the head for about 17 s: a 1.5 s
	 * grow, three 4.5 s pulse rounds, a 1.5 s wait and a 0.5 s fade.
	 */
	public void showDream(int index)
	{
		dreamIndex = index;
		// clearDream sets the squad inactive, so marking it active must come after this call.
		clearDream();

		game.world.squads[slot].active = true;

		//dream clouds
		for(int i = 0; i < 3; i++)
		{
			// Each puff starts transparent at scale 0 and pulses around its own centre.
			dreamImages[i] = new Image(game.saveManager.atlas.findRegion("dream-" + i));
			bodyGroup.addActor(dreamImages[i]);

			dreamImages[i].setColor(1, 1, 1, 0);
			dreamImages[i].setScale(0);
			dreamImages[i].setOrigin(dreamImages[i].getWidth() / 2, dreamImages[i].getHeight() / 2);			
			dreamImages[i].addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0.75f), Actions.scaleTo(1f, 1f, 1.5f, Interpolation.sine)), 
					Actions.delay(2.5f), Actions.scaleTo(0.8f, 0.8f, 0.5f), Actions.scaleTo(1f, 1f, 1.5f, Interpolation.sine), 
					Actions.delay(2.5f), Actions.scaleTo(0.8f, 0.8f, 0.5f), Actions.scaleTo(1f, 1f, 1.5f, Interpolation.sine),
					Actions.delay(2.5f), Actions.scaleTo(0.8f, 0.8f, 0.5f), Actions.scaleTo(1f, 1f, 1.5f, Interpolation.sine),
					Actions.delay(1.5f), Actions.fadeOut(0.5f)));
		}//for


		// The outline is reused if still set, and only repositioned below.
		if(this.resultEffect == null)
		{
			this.resultEffect = new Polygon(new float[]{43, 0, 98, 0, 127, 38, 118, 90, 79, 115, 21, 97, 0, 47, 6, 29});
		}//if

		//result image
		resultImage = new Image(game.saveManager.atlas.findRegion("" + "rs-" + this.dreamIndex));
		bodyGroup.addActor(resultImage);	

		//scale down image to fit the cloud
		int initialWidth = (int) (dreamImages[2].getWidth() * 0.65f);
		// Fits the image inside 65% of the large puff's width and 50% of its height: landscape
		// images scale to the width, others to the height. E.g. a 200x160 puff and a 100x50 image
		// give 130x65, and a 40x80 image gives 40x80.
		int initialHeight = (int) (dreamImages[2].getHeight() * 0.5f);		

		float originalWidth = resultImage.getWidth();
		float originalHeight = resultImage.getHeight();

		if(originalWidth > originalHeight)
		{            

			resultImage.setWidth(initialWidth);
			resultImage.setHeight((initialWidth / originalWidth) * originalHeight);
		}//if

		else
		{ 
			resultImage.setWidth((initialHeight / originalHeight) * originalWidth);
			resultImage.setHeight(initialHeight);
		}//else

		//set positions
		if(this.petType == 4) dreamImages[0].setX(headGroup.getX());
		else dreamImages[0].setX(headGroup.getX() - head.getWidth() * 0.125f);

		// Puff 0 sits over the head (lower for type 3, not shifted left for type 4); puffs 1 and 2
		// step up and left from it.
		if(this.petType == 3) dreamImages[0].setY(body.getY() + head.getHeight() * 0.7f);
		else dreamImages[0].setY(body.getY() + head.getHeight() * 0.9f);
		dreamImages[1].setX(dreamImages[0].getX() - 13);
		dreamImages[1].setY(dreamImages[0].getY() + 25);
		dreamImages[2].setX(dreamImages[0].getX() - 19);
		dreamImages[2].setY(dreamImages[0].getY() + 39);

		// Centres the result at 52% across and 48% up the large puff.
		resultImage.setX(dreamImages[2].getX() + dreamImages[2].getWidth() * 0.52f - resultImage.getWidth() / 2);
		resultImage.setY(dreamImages[2].getY() + dreamImages[2].getHeight() * 0.48f - resultImage.getHeight() / 2);

		resultImage.setOrigin(resultImage.getWidth() / 2, resultImage.getHeight() / 2);
		resultImage.setScale(0);

		// Same timeline as the puffs; the final step drops resultEffect once the image has faded.
		resultImage.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0.75f), Actions.scaleTo(1f, 1f, 1.5f, Interpolation.sine)), 
				Actions.delay(2.5f), Actions.scaleTo(0.8f, 0.8f, 0.5f), Actions.scaleTo(1f, 1f, 1.5f, Interpolation.sine), 
				Actions.delay(2.5f), Actions.scaleTo(0.8f, 0.8f, 0.5f), Actions.scaleTo(1f, 1f, 1.5f, Interpolation.sine),
				Actions.delay(2.5f), Actions.scaleTo(0.8f, 0.8f, 0.5f), Actions.scaleTo(1f, 1f, 1.5f, Interpolation.sine),
				Actions.delay(1.5f), Actions.fadeOut(0.5f), Actions.run(new Runnable(){ public void run(){ resultEffect = null; }})));


		// Placed by adding the group position to the large puff's local position, without applying
		// the group's scale.
		this.resultEffect.setPosition(bodyGroup.getX() + dreamImages[2].getX(), bodyGroup.getY() + dreamImages[2].getY());        

		// When flipped, the outline is mirrored and shifted right by the puff width times a
		// per-type factor: type 0 uses 2.1 widths, types 7, 9 and 11 multiply their factor of 1 by
		// 2.74, 2.87 or 2.82, and type 8 uses 2.125 × 1.23 ≈ 2.61.
		if(bodyGroup.getScaleX() != 1)
		{
			if(this.petType == 9 || this.petType == 11 || this.petType == 7 || this.petType == 8)
			{
				if(this.petType == 9) {
					this.resultEffect.setPosition(bodyGroup.getX() + dreamImages[2].getX() + (dreamImages[2].getWidth() * (scaleFactors[this.petType]) * 2.87f), bodyGroup.getY() + dreamImages[2].getY());
					this.resultEffect.setScale(-1, 1);
				}//if

				if(this.petType == 11){
					this.resultEffect.setPosition(bodyGroup.getX() + dreamImages[2].getX() + (dreamImages[2].getWidth() * (scaleFactors[this.petType]) * 2.82f), bodyGroup.getY() + dreamImages[2].getY());
					this.resultEffect.setScale(-1, 1);
				}//if

				if(this.petType == 7){
					this.resultEffect.setPosition(bodyGroup.getX() + dreamImages[2].getX() + (dreamImages[2].getWidth() * (scaleFactors[this.petType]) * 2.74f), bodyGroup.getY() + dreamImages[2].getY());
					this.resultEffect.setScale(-1, 1);
				}//if

				if(this.petType == 8)
				{    
					this.resultEffect.setPosition(bodyGroup.getX() + dreamImages[2].getX() + (dreamImages[2].getWidth() * (scaleFactors[this.petType] * 1.23f)), bodyGroup.getY() + dreamImages[2].getY());
					this.resultEffect.setScale(-1, 1);
				}//if

				return;
			}//if

			else
			{
				this.resultEffect.setPosition(bodyGroup.getX() + dreamImages[2].getX() + (dreamImages[2].getWidth() * scaleFactors[this.petType]), bodyGroup.getY() + dreamImages[2].getY());
				this.resultEffect.setScale(-1, 1);
			}//else				
		}//if
	}//function showDream

	/**
	 * Removes the puffs and result image at once, marks this pet's squad entry inactive and drops
	 * the outline; with no dream shown, only the flag and outline change.
	 */
	public void clearDream()
	{
		game.world.squads[slot].active = false;

		if(resultImage != null)
		{
			resultImage.clear();
			resultImage.setVisible(false);
			resultImage.remove(); resultImage = null;
		}//if

		for(int i = 0; i < 3; i++)
		{
			if(dreamImages[i] != null)
			{
				dreamImages[i].clear();
				dreamImages[i].setVisible(false);
				dreamImages[i].remove(); dreamImages[i] = null;
			}//if
		}//for

		this.resultEffect = null;
	}//function clearDream()

	/**
	 * Per-frame driver, in a fixed order: path position first, then the state handler, then the
	 * eye frames, then the hover check that may start the trip home.
	 */
	public void updateMove(float delta)
	{
		//if replaying the path
		if(replaying)
		{		
			// The replay ends once the index passes the last of the 300 samples; the last position
			// written stays in place.
			if(pathIndex > 300 - 1)
			{
				replaying = false;
				pathIndex = 0;
			}//if

			else
			{
				// The shadow group follows the pet; the shadow image's own y then keeps it near
				// the ground.
				shadowGroup.setX(particlesA[pathIndex].x);
				shadowGroup.setY(particlesA[pathIndex].y);
				bodyGroup.setX(particlesA[pathIndex].x);
				bodyGroup.setY(particlesA[pathIndex].y);
				
				// Advances 300 samples per pathLength seconds, rounded up so at least one sample
				// passes per frame; pathLength 3 s at delta 1/60 gives 1.67, rounded to 2, so the
				// 300 samples take 150 frames, 2.5 s.
				pathIndex = (int) Math.ceil(pathIndex + delta/pathLength * 300);

				// Cancels the body's height above the row so the shadow stays at the row's y, but
				// never more than 256 below the group.
				if(mode == 4 && state == 0)
				{
					float shy = -(bodyGroup.getY() - mapData.rowYs[tileY]);
					if(shy < -256) shy = -256;
					shadow.setY(shy);
				}//if

				// Going home, shadow y = -(bodyY - rowY) + bodyHeight - shadowHeight + 64, with
				// type 1 taking a further half body height off.
				if(mode == 0 && state == 0)
				{
					float shy = bodyGroup.getY() - mapData.rowYs[tileY];
					if(petType == 1) shy += body.getHeight() / 2;
					shadow.setY(-shy + body.getHeight() - shadow.getHeight() + 64);
				}//if

				//keep the shadow from dropping below the target row
				if(shadowGroup.getY() + shadow.getY() < game.world.rowYs[destTileY] && (mode != 0 || pathIndex >= 150)) shadowGroup.setY(game.world.rowYs[destTileY] - shadow.getY()); 
			}//else

		}//if

		switch(this.mode)
		{
		// Mode picks the trip; a state equal to the mode means the trip's end state is reached
		// (sitting at home, or hovering at the target).
		case 0: if(state == mode) updateIdle(delta); else updateLanding(delta); break;
		case 4:	if(state == mode) updateTakeoff(delta); else updateFlyUp(delta); break;
		}//switch

		// Reverse eye runs are processed before forward runs each frame.
		if(leftEyeBusy) reverseLeftEyes(delta);
		if(rightEyeBusy) reverseRightEyes(delta);

		if(leftEyeAnimating) animateLeftEyes(delta);
		if(rightEyeAnimating) animateRightEyes(delta);	

		// Hovering ends with a trip home unless the placed cell's building still runs: nonzero
		// rank, a lastTime or timer, no skipWait, and for rank 5 a running timer. moveToMode
		// ignores this while busy is still set.
		if(state == 4)
		{
			Cell2 cell = game.world.tileGrid.cells[tileX][tileY];

			if(cell.placed)
			{
				TileState data = cell.data;

				//keep hovering while the building is still running
				if(data.rank != 0 && (data.lastTime != 0 || data.timer != 0) && !skipWait && (data.rank != 5 || data.timer != 0))
				{
					return;
				}//if
			}//if

			moveToMode(0); 
		}//if
	}//function update

	//update outline polygons
	public void updateShadowPoints()
	{
		// The body outline follows the group position plus the body offset, the combined rotation
		// and the group's flip.
		bodyOutline.setPosition(bodyGroup.getX() + body.getX(), bodyGroup.getY() + body.getY());
		bodyOutline.setRotation(bodyGroup.getRotation() + body.getRotation());
		bodyOutline.setScale(bodyGroup.getScaleX(), 1);

		//for head need to get current positions on stage
		Vector2 p = head.localToStageCoordinates(new Vector2(0, 0));

		// The head outline corner comes from the head's stage position, shifted by head-size
		// amounts that depend on sitting, pet type and facing; sitting types 9 and 11 shift a
		// further half head width and 20 down.
		if(state == 0){
			if(petType != 4)
			{
				p.x -= headHalfWidth;
				p.y += headOffsetY;
			}//if
			else
			{
				if(bodyGroup.getScaleX() != 1)
					p.x -= headWidth; 
			}//else
		}//if

		else
		{
			if(bodyGroup.getScaleX() != 1)
				p.x -= headWidth; 
		}//else

		if(state == 0) {
			if(petType == 9 || petType == 11) {

				if(bodyGroup.getScaleX() == 1)
					this.headOutline.setPosition(p.x + head.getWidth()/2, p.y - 20);              
				else
					this.headOutline.setPosition(p.x - head.getWidth()/2, p.y - 20);
			}//if

			else
				this.headOutline.setPosition(p.x, p.y);
		}//if
		else
		{
			this.headOutline.setPosition(p.x, p.y);
		}//else

		// Mirrors the head outline with the body's facing.
		this.headOutline.setScale(bodyGroup.getScaleX(), 1);
	}//function updateShadowPoints()

	/**
	 * Builds the six control points of a trip to destTileX and destTileY and samples 300 integer
	 * positions into particlesA; also sets landY, cutoffY, pathDistance and pathLength.
	 */
	public void computePath()
	{
		// The destination's resting position; here and in prepareMove its row field is used as x
		// and its col field as y.
		CellIndex startTilePos = this.computeTilePosition(destTileX, destTileY);

		// Horizontal lead of 128 px in the direction of travel.
		int destColumnOffset = 0;
		if(destTileX < tileX) destColumnOffset = -128;
		else destColumnOffset = 128;

		// Cruise height is 256 above the current body when moving to a lower-index row, else 256
		// above the destination; tall cells (cap > 1) add half the cell height.
		int enterPointY = 0;
		if(destTileY < tileY) enterPointY = (int) (bodyGroup.getY() + 256);
		else enterPointY = startTilePos.col + 256;

		Cell2 cell = mapData.tileGrid.cells[destTileX][destTileY];

		if(cell.data.cap > 1) {
			enterPointY += cell.height / 2;
		}//if

		// landY is 38 below cruise height, so the climb counts as done just before the level
		// stretch.
		landY = enterPointY - 38;          

		// E.g. 512 px vertical and 256 px horizontal give 512 + 256 + 256 = 1024, so pathLength =
		// 1024 / 256 × 0.75 = 3 s.
		pathDistance = (int) Math.abs((startTilePos.col + 256) - bodyGroup.getY());
		pathDistance += (int) Math.abs(startTilePos.row - destColumnOffset - (bodyGroup.getX())); 

		pathDistance += 256;

		//init path s points
		pathLength = ((float) pathDistance / 256) * 0.75f; //0.75f is speed here

		//remember the sitting position
		if(state == 0 && startX == -1)
		{
			startX = (int) (bodyGroup.getX());
			startY = (int) (bodyGroup.getY());
		}//if

		//go back to base pos when flying
		if(mode == 4 && startX != -1)
		{
			// Outbound flights start from the remembered seat, not the current position.
			pathPoints[0].x = startX;
			pathPoints[0].y = startY;
		}//if

		else
		{
			pathPoints[0].x = bodyGroup.getX();
			pathPoints[0].y = bodyGroup.getY();
		}//else

		// Duplicating the end control points makes the non-looping spline pass through points 1 to
		// 4, so it starts exactly at the pet.
		pathPoints[1].x = pathPoints[0].x; pathPoints[1].y = pathPoints[0].y;

		// Point 2 climbs to cruise height 128 px ahead; point 3 is level above the destination, or
		// 128 px before it when heading left.
		pathPoints[2].x = pathPoints[0].x + destColumnOffset; pathPoints[2].y = enterPointY;

		//if new position is left 
		if(destTileX < tileX)
		{
			pathPoints[3].x = startTilePos.row - destColumnOffset; pathPoints[3].y = enterPointY;
		}//if    

		else {
			pathPoints[3].x = startTilePos.row; pathPoints[3].y = enterPointY;
		}//else		


		// cutoffY is 217 above the destination's resting y, with half the cell height added for
		// tall cells.
		cutoffY = startTilePos.col + 217;

		int landingSafetyX = 0;
		int landingY = startTilePos.col;

		//add extra cutoff length
		cell = mapData.tileGrid.cells[destTileX][destTileY];
		if(cell.data.cap > 1) {
			cutoffY += cell.height / 2;
		}//if	

		int landTileHeight = 0;

		// Outbound trips land half a cell width to the side, left of centre when heading right and
		// right of it when heading left, and at least 21 px up.
		if(mode == 4)
		{
			//land beside the tile centre
			landingSafetyX = -(cell.width / 2);
			if(destTileX < tileX) landingSafetyX = -landingSafetyX;

			landTileHeight = cell.height/2; 

			if(landTileHeight < 21) {
				landTileHeight = 21;
			}//if
		}//if

		//add on safety and trim landing point by differece
		if(mode == 4)
		{
			// The cell data's phase value is then subtracted when heading left, or its progress
			// value added when heading right; applyTarget uses the same values to place a restored
			// hovering pet.
			if(destTileX < tileX) {

				pathPoints[4].x = startTilePos.row + landingSafetyX - game.world.tileGrid.cells[destTileX][destTileY].data.phase; 
			}//if

			else {
				pathPoints[4].x = startTilePos.row + landingSafetyX + game.world.tileGrid.cells[destTileX][destTileY].data.progress;    
			}//else
		}//if

		else {
			// Trips home land on the tile's resting position.
			pathPoints[4].x = startTilePos.row + landingSafetyX;
		}//else 

		pathPoints[4].y = landingY + landTileHeight;

		pathPoints[5].x = pathPoints[4].x; pathPoints[5].y = pathPoints[4].y;

		//sample the path
		for(int i = 0; i < 300; i++)
		{
			// Samples are truncated to whole pixels.
			path.valueAt(tempPoint, progressTable[i]);
			particlesA[i].x = (int) tempPoint.x;
			particlesA[i].y = (int) tempPoint.y;
		}//for
	}//function computePath

	//parent/actor to top of z-order
	public void bringToFront()
	{
		// Moves the shadow and then the pet to the end of their current parent's children, so both
		// draw last.
		shadowGroup.setZIndex(1000);
		bodyGroup.setZIndex(1001);
	}//function bringToFront

	public void moveToMode(int moveMode)
	{
		// Ignored while a move runs or when the mode equals the current state, e.g. moveToMode(0)
		// while sitting; mode values 0 and 4 line up with the sitting and hovering states.
		if(busy || moveMode == state) return;
		busy = true;
		phase = 0; //reset phase so it starts at 0 on start
		this.mode = moveMode;
		// A return always targets the home tile.
		if(moveMode == 0)
		{
			this.destTileX = this.homeTileX;
			this.destTileY = this.homeTileY;
		}//if
		skipWait = false;
		// phase is reset before prepareMove so the mode's handler starts at its first step on the
		// next updateMove.
		prepareMove();
	}//function moveToMode

	public void moveToTile(int x, int y, int moveMode)
	{
		// Same guard as moveToMode; a shown dream starts fading before the pet leaves.
		if(busy || moveMode == state) return;
		if(resultImage != null) fadeOutDream();
		busy = true;
		phase = 0; //reset phase so it starts at 0 on start
		this.destTileX = x;    	
		this.destTileY = y;
		this.mode = moveMode;
		skipWait = false;
		prepareMove();
	}//function moveToTile

	public void fadeInAll()
	{
		// Pet and shadow stay invisible for 0.585 s, then fade in over 0.065 s.
		bodyGroup.setColor(1, 1, 1, 0);
		bodyGroup.addAction(Actions.sequence(Actions.delay(0.585f), Actions.fadeIn(0.065f)));

		shadow.setColor(1, 1, 1, 0);
		shadow.addAction(Actions.sequence(Actions.delay(0.585f), Actions.fadeIn(0.065f)));
	}//function fadeInAll

	/**
	 * Swaps the dream's running tweens for a 0.5 s fade; the images stay attached until clearDream
	 * or disposeParts, while the outline is dropped at once.
	 */
	public void fadeOutDream()
	{
		for(int i = 0; i < 3; i++)
		{
			if(dreamImages[i] != null) 
			{
				dreamImages[i].clearActions();
				dreamImages[i].addAction(Actions.fadeOut(0.5f));
			}//if
		}//for

		if(resultImage != null)
		{
			resultImage.clearActions();
			resultImage.addAction(Actions.fadeOut(0.5f));
		}//if

		this.resultEffect = null;
	}//function fadeOutDream

	public CellIndex computeTilePosition(int i, int j)
	{
		// Odd rows sit 128 px right of even rows: a column x of 512 gives 512 on row 2 and 640 on
		// row 3; y is the row's y plus 106.
		int x = mapData.columnXs[i];
		if(j % 2 == 0) {
			x -= 128;
		}//if
		x += 128;
		return new CellIndex(x, mapData.rowYs[j] + 64 + 42); //row y plus offset
	}//function computeTilePosition

	/**
	 * Detaches and nulls every part image, the dream images and the shadow, then empties and
	 * removes the three groups. The update, layout and placement methods dereference these fields,
	 * so none of them may run on this pet afterwards.
	 */
	public void disposeParts()
	{        
		hideImage(leftEar); leftEar = null;
		hideImage(rightEar); rightEar = null;
		hideImage(head); head = null;
		if(hair != null) {
			hideImage(hair); hair = null;
		}//if
		hideImage(body); body = null;
		hideImage(tail); tail = null;

		hideImage(backLeftLeg); backLeftLeg = null;
		hideImage(backRightLeg); backRightLeg = null;
		hideImage(frontLeftLeg); frontLeftLeg = null;
		hideImage(frontRightLeg); frontRightLeg = null;

		if(resultImage != null) {
			hideImage(resultImage); resultImage = null;
		}

		for(int i = 0; i < 4; i++)
		{
			hideImage(leftEyes[i]); leftEyes[i] = null; 
			hideImage(rightEyes[i]); rightEyes[i] = null; 
		}//for

		for(int i = 0; i < 8; i++)
		{
			hideImage(leftWings[i]); leftWings[i] = null; 
			hideImage(rightWings[i]); rightWings[i] = null; 
		}//for

		for(int i = 0; i < 3; i++)
		{
			if(dreamImages[i] != null) {
				hideImage(dreamImages[i]); 
				dreamImages[i] = null; 
			}//if
		}//for        

		hideImage(shadow); shadow = null;

		if(shadowGroup != null) {
			shadowGroup.clear();
			shadowGroup.setVisible(false);
			if(shadowGroup.hasParent()) shadowGroup.remove(); 
		}//if

		if(headGroup != null) {
			headGroup.clear();
			headGroup.setVisible(false);
			if(headGroup.hasParent()) headGroup.remove();	    
		}//if

		if(bodyGroup != null) {

			bodyGroup.clear();
			bodyGroup.setVisible(false);
			if(bodyGroup.hasParent()) bodyGroup.remove();	    
		}//if
	}//function dispose

	public void setHomeTile(int tx, int ty)
	{
		// Sets only the return target; the pet does not move until a return trip or applyTarget.
		this.homeTileX = tx; this.homeTileY = ty;
	}

	/**
	 * Snaps the pet onto tile (tx, ty) with the same position rule as computeTilePosition and puts
	 * pet and shadow into that row's column group.
	 */
	public void placeAtTile(int tx, int ty)
	{
		tileX = tx; tileY = ty;
		int x = mapData.columnXs[tx];
		if(ty % 2 == 0) {
			x -= 128;
		}//if
		x += 128;

		bodyGroup.setX(x);
		bodyGroup.setY(mapData.rowYs[ty] + 64 + 42);		

		//set start position of shadow at base of the pet
		shadowGroup.setX(bodyGroup.getX());
		// This reduces to the row's y: e.g. a body at 406 and a row at 300 give 406 - 106 = 300.
		shadowGroup.setY(bodyGroup.getY() - (bodyGroup.getY() - mapData.rowYs[tileY]));

		shadowGroup.remove(); 
		mapData.columnGroups[tileY].addActor(shadowGroup);

		shadow.setY(32);

		bodyGroup.remove(); 
		mapData.columnGroups[tileY].addActor(bodyGroup);
		mapData.columnGroups[tileY].setVisible(true);
	}//function

	/**
	 * Restores a pet into a resting position without animating: state 0 seats it at home, and
	 * state 4 places it in the air beside target tile (tx, ty) under mode 4 and state 2, so
	 * updateFlyUp's state 2 branch handles it next.
	 */
	public void applyTarget(int tx, int ty, int state, float flip)
	{                

		this.tileX = tx;
		this.tileY = ty;

		// A flip of 0 keeps the current facing.
		if(flip != 0) bodyGroup.setScale(flip, 1);

		// Inside this switch, state is the argument and this.state is the pet's own state.
		switch(state)
		{
		case 0: 
			// Parts are already lowered while sitting at home, or before a takeoff has started.
			boolean seated = this.state == 0 && (this.mode == 0 ? phase != 0 : phase == 0);
			// Seated pets go straight to idle phase 2; others get the sitting offsets from
			// resetPose, which also sets phase 2, so the offsets are applied once.
			placeAtTile(homeTileX, homeTileY);
			phase = 0; this.state = 0;
			this.mode = 0; if(seated) phase = 2; else resetPose(); skipWait = false;
			break;
		case 4:			
			skipWait = false;
			placeAtTile(this.tileX, this.tileY);

			//set pet initial data        	
			this.mode = state;
			this.state = 2; 

			// Random starting wing frame, with only that pair made visible.
			wingFrame = game.seededRandom.nextInt(8);
			wingTimer = 0;

			for(int i = 0; i < 8; i++)
			{
				leftWings[i].setVisible(i == wingFrame);
				rightWings[i].setVisible(i == wingFrame);
			}//for

			// Same side offset as computePath's landing point: half the cell width times flip,
			// minus the cell data's phase when flip is 1, plus its progress otherwise.
			if(flip == 1) {
				bodyGroup.setX(bodyGroup.getX() + ((mapData.tileGrid.cells[tileX][tileY].width/2) * flip) - game.world.tileGrid.cells[tileX][tileY].data.phase);    
			}//if   

			else {
				bodyGroup.setX(bodyGroup.getX() + ((mapData.tileGrid.cells[tileX][tileY].width/2) * flip) + game.world.tileGrid.cells[tileX][tileY].data.progress);
			}//else

			// Raised by half the cell height, as computePath's landing y is for tall cells.
			bodyGroup.setY(bodyGroup.getY() + mapData.tileGrid.cells[tileX][tileY].height/2);

			Cell2 cell = game.world.tileGrid.cells[tileX][tileY];
			TileState data = cell.data;

			// A running building locks the cell, as updateFlyUp does on arrival.
			if(data.lastTime != 0 || data.timer != 0) {
				cell.locked = true;
			}//if

			// The shadow shifts by scaleX × 76.8 px (left when scaleX is -1) and 121.6 px down,
			// then is kept from going below the row's y.
			shadowGroup.setX(shadowGroup.getX() - (-bodyGroup.getScaleX() * 76.8f));
			shadowGroup.setY(shadowGroup.getY() - 121.6f);

			if(((shadowGroup.getY() + shadow.getY()) < game.world.rowYs[tileY])) {
				this.shadowGroup.setY(game.world.rowYs[tileY] - shadow.getY());
			}//if

			break;
		}//switch
	}//function

	/**
	 * Applies the sitting pose at once: the same offsets updateIdle tweens at sit-down, the head
	 * at tiltAngle, the legs at 20 degrees, the ears level and both eyes on frame 3 with no eye
	 * run. Parts move by relative amounts, so this must run only while they are in the raised
	 * pose.
	 */
	public void resetPose()
	{    	
		body.moveBy(0, -10);
		headGroup.moveBy(0, -8); 
        headGroup.setRotation(tiltAngle);
		tail.moveBy(0, -14);

		frontLeftLeg.setRotation(30);
		backLeftLeg.setRotation(30);

		frontRightLeg.moveBy(0, -10);  frontRightLeg.setRotation(20);
		frontLeftLeg.moveBy(0, -10); frontLeftLeg.setRotation(20);
		backRightLeg.moveBy(0, -10); backRightLeg.setRotation(20);
		backLeftLeg.moveBy(0, -10); backLeftLeg.setRotation(20);

		for(int i = 0; i < 8; i++)
		{
			rightWings[i].moveBy(0, -14);
			leftWings[i].moveBy(0, -14);
		}//for    

		leftEar.setRotation(0); rightEar.setRotation(0);

		this.leftEyeAnimating = false; this.rightEyeAnimating = false;
		this.leftEyeBusy = false; this.rightEyeBusy = false;

		leftEyes[3].setVisible(true); rightEyes[3].setVisible(true);

		// Phase 2 makes updateIdle skip the sit-down animation.
		phase = 2;

		//set shadow into position by default
		shadowGroup.remove(); 
		// Pet and shadow join the column group of the current tileY.
		mapData.columnGroups[tileY].addActor(shadowGroup);

		bodyGroup.remove(); 
		mapData.columnGroups[tileY].addActor(bodyGroup);
		mapData.columnGroups[tileY].setVisible(true);
	}//function resetPose

	/**
	 * Index into game.world.squads, set once in the constructor.
	 */
	private int slot;
}//class
