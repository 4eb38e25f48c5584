/*
 * Runs the game's per-frame loop and its staged startup on one shared GameScreen. create builds
 * that GameScreen and an AssetLoader and links them both ways, so it must run before any other
 * method. advancePhase is then called repeatedly: calls 0 to 7 each build one batch of cameras,
 * panels and controllers, and call 8 runs cleanup and returns true. render advances timers, reacts
 * to tier increases, cycles the three background tracks, dispatches on lastRound, then clears the
 * screen and draws the stages. When isHovering is set, render calls stepState to move lastRound
 * one step through the round transition, and updateTitle sets the window title from lastRound.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.GL20;

public class GameScreen2 {
	public int phase = 0;
	public GameScreen game;
	public FadeOverlay hud;
	public AssetLoader ticker;
	/**
	 * Highest tier seen so far; starting at 0 means the first tier reading is only recorded, with
	 * no offer refresh or level-up panel.
	 */
	private int lastTier = 0;
	public GameScreen2() {
		
	} // End GameScreen2()

	public void dispose() {
		game.stage.dispose();
		if( game.level != null ) {    				
			game.level.dispose();
		}
		ticker.dispose();
	} // End dispose()

	public void render() {
		float delta = Gdx.graphics.getDeltaTime();
		// All three offsets accumulate elapsed seconds, one delta per frame.
		game.offsetX += delta;
		game.offsetY += delta;
		game.offsetZ += delta;

	    // updateTitle clears canAct, so the title is set once each time canAct is raised.
	    if ( game.canAct) {
	    	updateTitle();
	    }
	    game.update();
	    int tier = game.randomizer.computeTier();
	    // Example: lastTier 0 and tier 2 only records 2; a later tier 3 refreshes offers for 3 and
	    // updates or creates the level-up panel.
	    if( tier > lastTier ) {
	    	if( lastTier > 0 ) {
	    		game.resourceState.refreshOffers( tier );
	    	}
	    	// An existing panel is reused and given the new tier; otherwise one is created.
	    	if( lastTier > 0 && game.guideState != null ) {
	    		game.guideState.setLevel( tier );
	    	} else if( lastTier > 0 ) {
	    		game.guideState = new LevelUpPanel( game, tier );
	    	}
	    	lastTier = tier;
	    }
	    if( game.tutorial.pending && game.settings.remindersEnabled && game.game.isActive() ) {
	    	game.tutorial.execute();
	    }
		// When the current track has stopped and music volume is above zero, the next of the three
		// tracks starts, wrapping 2 to 0; volume is reapplied to all three so a changed setting
		// takes effect.
		if ( !game.effectTables[ game.difficulty ].isPlaying() && game.saveManager.musicVolume > 0 ) {
			if ( game.isLoading && !game.isBlocked && game.settings.cycleEffects ) {
				game.difficulty++;
				if( game.difficulty == 3 ) {
					game.difficulty = 0;
				}
				for( int i = 0; i < 3; i++ ) {
					game.effectTables[ i ].setVolume( game.saveManager.musicVolume );
				}
				// Not looping, so the track ends and a later frame's check moves on to the next
				// one.
				game.effectTables[ game.difficulty ].setLooping( false );
				game.effectTables[ game.difficulty ].play(); 
			}
		}		

		// now is stamped every frame. ReelIntro measures the time since the last flash
		// against this value.
		game.world.now = System.currentTimeMillis();

	    // Round 1 updates the level, 20 toggles the fade, 21 updates the fade overlay; any other
	    // round does nothing here.
	    switch( game.lastRound ) {
			case 1:
				game.level.update();
				break;
			case 20:
				hud.toggleFade();
				break;
			case 21:
				hud.update();
				break;
			default:
				break;
		}

		// The cameras exist only after advancePhase has built the level and overlayTexture.
		if( game.level != null && game.level.camera != null ) {
			game.level.camera.update();
			game.overlayTexture.update();
		}
		GL20 gl20 = Gdx.gl;
	    
		gl20.glClearColor( 0, 0, 0, 1 );
		gl20.glClear( 16640 ); // color and depth buffer bits
	    // While the hud is pending, only game.stage is drawn below; otherwise the UI stage, level
	    // and camera stage are drawn first, in that order, beneath it.
	    if( !game.hud.pending ) {
			game.uiStage.act( delta );
			game.uiStage.draw(); 
			game.level.render( delta );

			game.camera.stage.act( delta );
			game.camera.stage.draw();
		}
		
		game.stage.act( delta );
		game.stage.draw();
		gl20.glEnable( 3042 ); // blend
		// isHovering asks for one transition step; stepState clears it, so each request advances
		// lastRound by exactly one step.
		if( game.isHovering ) {
			stepState();
		}
	}

	public void startGame() {
		// Round and target step both start at 1, the in-game round.
		game.lastRound = 1;
		game.lastStep = 1;
		game.isReady = false;
		game.createStages(); 
		// The back key is caught by the app instead of being passed on to the system.
		Gdx.input.setCatchKey( Input.Keys.BACK, true );		
		
		game.updateViewport();
	}

	public void cleanup() {
		game.loadGame( false );
				
		System.gc(); 		
	}

	public void create( int w ) {
		game = new GameScreen( w );
		game.screen = this;
		ticker = new AssetLoader(); 
		game.saveManager = ticker;
		ticker.game = game;
	     
	}
	/**
	 * Each call runs one case, then increments phase. Order matters: case 2 attaches panels to the
	 * stage built by StageHolder in case 1, case 3 calls createHandlers on the object made in case
	 * 2, and case 7 uses the level camera and the loaded atlas.
	 */
	public boolean advancePhase() {
		boolean complete = false;
		switch( phase ) {
			case 0:
	    		// Example: a 1280 by 720 view gives a ratio of about 1.778, a camera about 565.3
	    		// by 318 units wide, centred at about (282.7, 159).
	    		float aspectRatio = (float)game.viewWidth / (float)game.viewHeight;
	    		game.backgroundTexture = new OrthographicCamera( 318 * aspectRatio, 318 );
	    		game.backgroundTexture.position.set( 318 * aspectRatio / 2, 318 / 2, 0 );
	    		game.uiStage.getViewport().setCamera( game.backgroundTexture );

				break;
			case 1:
				game.level = new LevelScreen( game ); 
				game.spriteManager = new CharacterController( game );
				game.mapView = new ContourTable();
				game.harvestState = new GlyphTable();
				game.missionTracker = new StatueShapes();
				game.bonusState = new ShapeLibrary();
				game.decorState = new ShapeLoader();
				game.timerState = new ShapeTable();
				game.unitState = new ShapeLibrary2();

				game.shop = new PolygonShapes();
				
				// One unit per pixel, centred so the bottom-left corner sits at the origin; case 7
				// gives this camera to game.stage.
				game.overlayTexture = new OrthographicCamera( game.viewWidth, game.viewHeight );
				game.overlayTexture.position.set( game.viewWidth / 2, game.viewHeight / 2, 0 );
				game.camera = new StageHolder( game );
				break;
			case 2:
				game.achievements = new StagePanel( game, game.camera.stage );
				game.inventory = new UpgradePanel7( game, game.camera.stage ); 
				game.storage = new UpgradePanel8( game, game.camera.stage );
				game.exhibit = new UpgradePanel9( game, game.camera.stage );
				game.rewardState = new UpgradePanel11( game, game.camera.stage );
				game.dungeonState = new UpgradePanel3( game, game.camera.stage );
				game.helperState = new UpgradePanel2( game, game.camera.stage );
				game.specialState = new SectorManager( game, game.camera.stage );
				break;
			case 3:
				game.specialState.createHandlers();
				game.researchState = new InventoryPanel( game, game.camera.stage );
				game.itemState = new UpgradePanel6( game, game.camera.stage );
				game.bossState = new UpgradePanel( game, game.camera.stage );
				game.randomizer = new ResourceStore( game );
				game.loadState = new UpgradePanel4( game, game.camera.stage );
				game.craftState = new PanelManager( game, game.camera.stage );
				game.gameEffects = new QuestManager( game ); 
				break;
			case 4:
				game.eventState = new ShopWindow( game );
				game.npcState = new MissionPanel2( game, game.camera.stage );
				break;
			case 5:
				game.trapState = new ItemSelectPanel( game, game.camera.stage );
				game.progressState = new ShopPanel( game, game.camera.stage );
				break;
			case 6:
				game.battleState = new ReinforcementSet( game );
				game.zoomState = new UpgradePanel12( game, game.camera.stage );
				game.gameState = new MessageBanner( game, game.camera.stage );
				game.trophyState = new GameController( game, game.camera.stage );
				                      
				game.config = new GiftPanel( game, game.camera.stage );
				game.cameraState = new MissionListPanel( game, game.camera.stage );				
				game.eventManager = new StageManager( game );
				break;
			case 7:
				game.stage.getViewport().setCamera( game.overlayTexture );
				game.level.camera.update();
				// The level camera is updated first so its current zoom is what both scales take.
				game.uiScale = game.level.camera.zoom;
    			game.worldScale = game.uiScale;
				game.resetCamera();
				game.rootGroup = new Group();
				game.stageHelper.createMarker( ticker.atlas.findRegion( "cursor" ), game.rootGroup );

				// Example: a view height of 720 gives a scale of 468.
				game.stageHelper.setScale( 0.65f * game.viewHeight );
				hud = new FadeOverlay();
				hud.init( game );		
				// Stored on game too, since render checks game.hud.pending.
				game.hud = hud;

				game.chestState = new DreamFactoryController( game );
				game.monsterState = new CinemaPlayer( game );
				game.subState = new CinemaPlayer( game );
				break;
			case 8:
				cleanup();
				complete = true;
				break;
			default:
				break;
		}

        // Phase keeps counting after completion; later calls hit the default case and do nothing.
        this.phase++;	
		return complete;
	} // End advancePhase()
	// moves the round from 0 (menu) or 1 (game) through 20 and 21 to the requested step
	private void stepState() {
		// Example from the menu with lastStep 1: 0 becomes 20 (lastTurn 0), then 21 with the level
		// started and the board not cleared, then 1. Any lastRound other than 0, 1, 20 or 21 is
		// left unchanged.
		switch( game.lastRound ) {
		case 0:   			
			game.lastRound = 20;
			game.lastTurn = 0;	
			break;
		case 1:
			game.lastRound = 20;
			game.lastTurn = 1;		
			break;
		case 20:
			game.lastRound = 21;

			// Only a round entered from the game (lastTurn 1) unloads and clears the old board.
			if ( game.lastTurn == 1 ) {

				game.level.unloadAll();
				game.level.clearBoard();
			}
			// The level is started and loaded only when the target step is the game round.
			if( game.lastStep == 1 ) {
				game.cameraState.cooldown = 5;

				game.level.startLevel();    
				game.refreshInput();    	

				game.level.changeLevel( game.selectedIndex, false );
				game.level.update();  
			}
			break;
		case 21:    		
			game.lastRound = game.lastStep; 
			break;
		}
		// Only rounds 0 and 1 set a title; the transition rounds keep the previous one.
		updateTitle();
		game.isHovering = false;
	} // End stepState()
	private void updateTitle() {
		if (game.lastRound == 0) {    			
			game.game.setTitle( "Main Menu" );
		}
		if ( game.lastRound == 1) {
			game.game.setTitle( "Game:" + game.currentLevel + ":" + game.currentWorld );
		}    		
		game.canAct = false;
	} // End updateTitle()
} // End class GameScreen2
