/*
 * Exercises the board's camera and its world switching. A two-finger pinch, sent straight to Gdx's
 * input processor, must clamp mainCamera.zoom between 0.375 and 1. A long mouse drag must stop the
 * camera at the board's left and top edges. A second test unlocks and opens another world, then
 * switches back and compares snapshots of every placed tile taken by buildings. It also checks
 * that a locked world's button only shows info.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BoardViewTest {
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	@Test
	public void aPinchZoomsTheBoardWithinItsRangeAndADragPansItUpToTheEdges() {
		GameRun run = GameRun.play(save.getRoot().getPath(),
				// two fingers on a touch screen, as the game's own input processor gets them
				r -> {
					// The fingers start 80 pixels apart, and pointers 0 and 1 keep their ids
					// through the drags and lifts.
					Gdx.input.getInputProcessor().touchDown(600, 360, 0, 0);
					Gdx.input.getInputProcessor().touchDown(680, 360, 1, 0);
				},
				r -> {
					// Now 480 apart, six times the start, well past the closest zoom, so the clamp
					// alone sets the value.
					Gdx.input.getInputProcessor().touchDragged(400, 360, 0);
					Gdx.input.getInputProcessor().touchDragged(880, 360, 1);
				},
				r -> {
					assertEquals("spread six times apart: held at the closest zoom", 0.375f, r.game.mainCamera.zoom, 0f);
					// 40 apart, half the start distance, which the clamp holds at the widest zoom.
					Gdx.input.getInputProcessor().touchDragged(620, 360, 0);
					Gdx.input.getInputProcessor().touchDragged(660, 360, 1);
				},
				r -> {
					assertEquals("pinched to half: held at the widest zoom", 1f, r.game.mainCamera.zoom, 0f);
					Gdx.input.getInputProcessor().touchUp(620, 360, 0, 0);
					Gdx.input.getInputProcessor().touchUp(660, 360, 1, 0);
				},
				// a mouse drag right and down, longer than the way to the board's left and top edges
				r -> r.press(150, 150),
				r -> r.moveTo(250, 200),
				r -> r.moveTo(450, 300),
				r -> r.moveTo(800, 500),
				r -> r.moveTo(1150, 650),
				r -> r.release());

		// The drag goes 1000 pixels right and 500 down, more than the room to the edges, so only
		// the clamp decides where the camera ends.
		GameScreen game = run.game;
		assertEquals("stopped at the left edge", game.viewWidth / 2, game.mainCamera.position.x, 0f);
		assertEquals("stopped at the top edge", game.world.rowYs[55] - game.viewHeight / 2, game.mainCamera.position.y, 0f);
	}

	@Test
	public void anUnlockedWorldLoadsThroughTheFadeAndSwitchingBackBringsTheFirstBoardBack() {
		List<String> first = new ArrayList<>();
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-1")),
				r -> r.click(GameRun.image(r.game.camera.stage, "resourceupgrade"), 0.95f, 0.1f),
				r -> r.click(GameRun.image(r.game.level.stage, "build")),
				r -> {
					// The snapshot is taken after the build click, so the new building is part of
					// what must come back.
					first.addAll(buildings(r.game));
					// the second world is open, as tapping its gate building in the first world opens it
					r.game.level.progress.worldUnlocked[1] = true;
					r.click(GameRun.image(r.game.camera.stage, "ui-bottom-0"));
				},
				r -> r.click(GameRun.image(r.game.camera.stage, "world-1")),
				r -> r.await(() -> r.game.currentLevel == 1 && r.game.lastRound == 1),
				r -> {
					assertEquals("the second world's own statue", "statue-1", r.game.world.tileGrid.cells[12][27].data.levelKey);
					// Any difference in a cell's position, key, choice or timer makes the lists
					// unequal.
					assertNotEquals(first, buildings(r.game));
					r.click(GameRun.image(r.game.camera.stage, "ui-bottom-0"));
				},
				r -> r.click(GameRun.image(r.game.camera.stage, "world-0")),
				r -> r.await(() -> r.game.currentLevel == 0 && r.game.lastRound == 1),
				r -> {
					// List equality is ordered, so the same buildings must stand in the same cells
					// with the same choice and timer.
					assertEquals("the first board as it was, the new building too", first, buildings(r.game));
					r.click(GameRun.image(r.game.camera.stage, "ui-bottom-0"));
				},
				r -> r.click(GameRun.image(r.game.camera.stage, "worldu-2")));

		// worldu-2 belongs to a world not unlocked here; clicking it raises bossState and leaves
		// currentLevel at 0.
		assertTrue("a locked world only shows its info", run.game.bossState.active);
		assertEquals(0, run.game.currentLevel);
	}

	/** Every placed building of the board, where it stands, its level and its build timer. */
	private static List<String> buildings(GameScreen game) {
		List<String> placed = new ArrayList<>();
		Cell2[][] cells = game.world.tileGrid.cells;
		// Walks the grid's own lengths row by row, so two snapshots of the same board list cells
		// in the same order.
		for (int row = 0; row < cells.length; row++) {
			for (int col = 0; col < cells[row].length; col++) {
				TileState data = cells[row][col].data;
				if (cells[row][col].placed) placed.add(row + "," + col + " " + data.levelKey + " " + data.choice + " " + data.timer);
			}
		}
		return placed;
	}
}
