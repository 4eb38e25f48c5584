/*
 * Plays an intro in which three creature views hop between eight points and then launch. The
 * constructor turns off world input, hints and selection, slides the level cursor from the main
 * camera position to a fixed point, queues a boss action and builds scaled hop points for the
 * movers. update does nothing while the cursor still moves, then compares seconds since
 * world.lightShowStart, using world.now stamped each frame by GameScreen2.render, against a launch
 * window. Once launched and all movers settle, it completes the wait and restores input once;
 * release disposes the movers.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

public class ReelIntro {
	public CreatureView[] movers = new CreatureView[3];
	/**
	 * Filled from pts in a shuffled index order, not in the order the pts entries are built.
	 */
	private Vector2[] points = new Vector2[8];
	private GameScreen game;
	private boolean retreating = false;
	private boolean launched = false;
	public boolean awaitingReward = true;
	private float lowThreshold;
	private float highThreshold;
	public ReelIntro( GameScreen game ) {
		this.game = game;
		// seconds since the last flash between which the movers may launch
		lowThreshold = game.world.lightShowDelay + 1.8f + 2.25f - 1f;
		// low is the delay plus 3.05 s and high is low plus 5.25 s; example: a delay of 2 gives a
		// window from 5.05 s to 10.3 s.
		highThreshold = lowThreshold + 10f - 4.75f;
		game.world.inputEnabled = false;
		game.world.hintsEnabled = false;
		game.world.canSelect = false;
		
		// Destination is (5248, 2496).
		float destinationX = 164 * 32;
		float destinationY = 76 * 32;
		// The distance is truncated to an int, then turned into 0.125 s per 256 units; example: a
		// distance of 1024 gives 0.5 s.
		float duration = Math.abs( (int)Math.sqrt( Math.pow( game.mainCamera.position.x - destinationX, 2 ) + Math.pow( game.mainCamera.position.y - destinationY, 2 ) ) / 256f * 0.125f );
		game.level.cursor.setPosition( game.mainCamera.position.x,  game.mainCamera.position.y );
		game.level.cursor.addAction( Actions.moveTo( destinationX, destinationY, duration, Interpolation.pow2Out ));
		
		game.bossState.actionPending = true;
		game.bossState.actionType = -1;
		game.bossState.targetCell = new CellIndex( 19, 38 );		
		
		game.level.overlay.setPosition( game.mainCamera.zoom, 0 );
		// The overlay slides its x from the camera zoom value to 1 over the same duration as the
		// cursor.
		game.level.overlay.addAction( Actions.moveTo( 1, 0, duration, Interpolation.pow2Out )); 
	    
		Vector2[] pts;
		pts = new Vector2[8];
		for( int i = 0; i < 8; i++ ) {
			pts[ i ] = new Vector2();
		}
		
		// Points are laid out around the camera centre in a 720-high reference space, then copied
		// into points.
		pts[0].x = game.camera.width / 2;
		pts[0].y = 504;
		points[3] = new Vector2( pts[ 0 ]);
		
		pts[1].x = game.camera.width / 2 + 72;
		pts[1].y = 432;	
		points[5] = new Vector2( pts[ 1 ]);
		pts[2].x = game.camera.width / 2 - 72;
		pts[2].y = 288;
		points[2] = new Vector2( pts[ 2 ]);	
		
		pts[3].x = game.camera.width / 2;
		pts[3].y = 216;
		points[4] = new Vector2( pts[ 3 ]);
		pts[4].x = game.camera.width / 2 + 72;
		pts[4].y = 288;
		points[6] = new Vector2( pts[ 4 ]);
		pts[5].x = game.camera.width / 2 - 72;
		pts[5].y = 432;
		points[1] = new Vector2( pts[ 5 ]);
		
		pts[6].x = game.camera.width / 2 - 216;
		pts[6].y = 360;
		points[0] = new Vector2( pts[ 6 ]);
		pts[7].x = game.camera.width / 2 + 216;
		pts[7].y = 360;
		points[7] = new Vector2( pts[ 7 ]);	
		// scale the layout points to the level view size
		for( int i = 0; i < 8; i++ ) {
			// Example: camera width 1280 and level view width 640 halve every x; y scales by level
			// view height over 720.
			points[ i ].x = points[ i ].x * game.level.viewWidth / game.camera.width;
			points[ i ].y = points[ i ].y * game.level.viewHeight / 720f;
		}
		movers[0] = new CreatureView( game, game.world.overlayLayer, 7, game.world );
		movers[1] = new CreatureView( game, game.world.overlayLayer, 8, game.world  );
		movers[2] = new CreatureView( game, game.world.overlayLayer, 9, game.world  );

		for( int i = 0; i < 3;i++ ) {
			movers[i].setHopPoints( points );
			movers[i].setViewVisible( true );
		}
	} // End ReelIntro()
    /**
     * True only when every mover's state equals its action, meaning none is mid-move.
     */
    private boolean allSettled(){
        boolean v=true;
        for(int i=0;i<3;i++){
            if(movers[i].state!=movers[i].action) v=false;
        }
        return v;
    }
	/**
	 * Movers are null afterwards, so update must not run after release.
	 */
	public void release() {
		for( int i = 0; i < 3; i++ ) {


            movers[i].dispose();

			movers[i] = null;
		}
	} // End release()
	public void update( float delta ) {
		if( !game.level.cursor.hasActions()) {
			// now and lightShowStart are in milliseconds; elapsed is in seconds.
			float elapsed = (float) ( ( game.world.now - game.world.lightShowStart ) / 1000f );
			// Past the window without a launch, the retreat flag is cleared so hops can start
			// again if elapsed later falls below the low threshold.
			if( elapsed > highThreshold && !launched ) {
				retreating = false;
			}
			// The launch happens once, only inside the window and only after all movers have
			// stopped.
			if( elapsed > lowThreshold && elapsed < highThreshold
					&& allSettled()) {

				if( !launched ) {
					launched = true;
					for( int i = 0; i < 3; i++ ) {
						movers[i].startPortal( i * 1 );
					}			
				}  
			}
			else if( elapsed < lowThreshold && !retreating ) {
				// The flag keeps the hops from restarting every frame.
				retreating = true; 				
				
				for( int i = 0; i < 3; i++ ) {
					movers[i].startHop( i * 1 );
				}
			}
			for( int i = 0; i < 3; i++ ) {
				// Only movers still mid-action are stepped.
				if(movers[i].state!=movers[i].action) movers[i].update( delta );
			}
			// awaitingReward makes this run once: the wait completes and input, hints and
			// selection come back.
			if( launched && allSettled() && awaitingReward ) {
				game.monsterState.completeWait( 10 );
				awaitingReward = false;
				game.world.inputEnabled = true;
				game.world.hintsEnabled = true;
				game.world.canSelect = true; 
			}
		} // End if( no pending actions )
	} // update()
	
} // End class ReelIntro
