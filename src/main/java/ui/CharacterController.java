/*
 * Configures and plays an opening view: buildState turns a byte key into a SpriteState, and
 * applyState uses that state to drive the shared GameScreen. applyState locks input and selection,
 * places the camera on the state's tile position, derives the world's view row and column from the
 * camera, and then queues cursor and overlay animations.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.math.Interpolation;

public class CharacterController {

	public static final String[] worldNames = 
		{
			"step2a",
			"step2b",
			"step3a",
			"foxboarworld",
			"boarfoxworld"
		}
	;

	private GameScreen game;
	
	public CharacterController(GameScreen game) {
		this.game = game;
	}
	
	/** Build a state configuration for the given key; unknown keys get an unfilled state. */
	public SpriteState buildState(byte key) {
		SpriteState state = new SpriteState();
		
		// Keys 100 to 102 share one setup; any other key returns early, so it also skips the
		// common scale and size values set after the switch.
		switch (key) {
		case 100:
		case 101:
		case 102:
			state.kind = 0;
			state.lowIndices[0] = 0;
			state.lowIndices[1] = 0;
			state.highIndices[0] = 12;
			state.lowBounds[0] = 24;
			state.highIndices[1] = 14;
			state.lowBounds[1] = 28;
			state.highBounds[0] = 8;
			state.highBounds[1] = 8;
			state.position.row = 4;
			state.position.col = 28;
			// For key 100 this gives origin.row 11 against position.row 4, so applyState animates
			// the cursor.
			state.origin.row = state.highIndices[0] - 1;
			state.origin.col = 28;
			break;
		case 103:
			state.kind = 5;
			state.lowIndices[0] = 6;
			state.highIndices[0] = 13;
			state.lowBounds[0] = 26;
			state.highBounds[0] = 2;
			state.position.row = 6;
			state.position.col = 28;
			state.origin.row = state.highIndices[0] - 3;
			state.origin.col = 28;
			break;
		case 104:
			state.kind = 1;
			state.lowIndices[0] = 7;
			state.highIndices[0] = 13;
			state.lowBounds[0] = 25;
			state.highBounds[0] = 2;
			state.lowIndices[0] = 7;
			state.highIndices[0] = 10;
			state.lowBounds[0] = 25;
			state.highBounds[0] = 2;
			state.position.row = 0;
			state.position.col = 28;
			// Origin equals position here, so applyState queues no cursor move for key 104.
			state.origin.row = 0;
			state.origin.col = 28;
			break;
		default:
			return state;
		}
		// All built states get scale 1, so applyState skips the overlay branch; width sets the
		// cursor move duration.
		state.scale.x = 1f;
		state.scale.y = 1f;
		state.width = 2f;
		state.height = 1f;
		state.depth = 1f;
		return state;
	}
	
	public void applyState(SpriteState state) {

		game.world.inputEnabled = false;
		game.world.canSelect = false;
		game.world.updateVisibleRange();
		
		// Tile coordinates map to pixels: row 4 gives x 1024 and col 28 gives y 28*128/2 = 1792,
		// each raised to at least half the view size.
		game.mainCamera.position.x = state.position.row * 256;
		if (game.mainCamera.position.x < game.level.viewWidth/2) {
			game.mainCamera.position.x = game.level.viewWidth/2;
		}
		game.mainCamera.position.y = state.position.col * 128 / 2;
		if (game.mainCamera.position.y < game.level.viewHeight/2) {
			game.mainCamera.position.y = game.level.viewHeight/2;
		}
		
		game.world.viewCol = (int) ((game.mainCamera.position.x - game.level.viewWidth/2) / 256.0f);
		game.world.viewRow = (int) ((game.mainCamera.position.y - game.level.viewHeight/2) / 128.0f * 2.0f);

		game.world.showBackground();
		game.world.hideTiles();

		// The cursor starts at the camera centre, then after 0.5 s eases to the origin tile
		// centre, for example x 11*256+128 = 2944.
		if (state.origin.row != state.position.row || state.origin.col != state.position.col) {
			final int appearedx = state.origin.row * 256 + 128;
			final int appearedy = state.origin.col * 128 / 2;
			game.level.cursor.setPosition(
				game.mainCamera.position.x, 
				game.mainCamera.position.y
			);
			game.level.cursor.addAction(
				Actions.sequence(
					Actions.delay(0.5f),
					Actions.moveTo(
						appearedx,
						appearedy,
						state.width,
						Interpolation.pow2Out
					)
				)
			);
		}
		
		game.mainCamera.zoom = state.scale.x;
		if (game.mainCamera.zoom != 1 || state.scale.y != 1) {
			game.level.overlay.setX(game.mainCamera.zoom);
			game.level.overlay.addAction(
				Actions.sequence(
					Actions.delay(state.depth + 0.5f),
					Actions.moveTo(
						state.scale.y,
						0f,
						state.height
					)
				)
			);
			
		}

		game.chestState.setTimeScale(game.level.selectedIndex);
		
	}
		
}
