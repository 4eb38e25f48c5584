/*
 * Builds a farm in a first game run, then starts a second run on the same save folder and checks
 * that the coins, the farm and its build timer come back from the save.
 */
package ui;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveTest {
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	@Test
	public void quittingAndStartingAgainBringsTheGameBack() {
		GameRun first = GameRun.play(save.getRoot().getPath(),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-1")),
				r -> r.click(GameRun.image(r.game.camera.stage, "resourceupgrade"), 0.95f, 0.1f),
				r -> r.click(GameRun.image(r.game.level.stage, "build")));
		// The first run's game is still readable after its window has closed, so the farm's cell
		// and timer are taken from it.
		CellIndex at = first.find("rb-100");
		long timer = first.game.world.tileGrid.cells[at.row][at.col].data.timer;

		GameRun second = GameRun.play(save.getRoot().getPath());

		// 1000 starting coins less the farm's build cost.
		assertEquals(750, second.game.randomizer.counts[300]);
		TileState restored = second.game.world.tileGrid.cells[at.row][at.col].data;
		assertEquals("rb-100", restored.levelKey);
		assertEquals(timer, restored.timer);
		assertEquals("the starter storage stands once", "str-0", second.game.world.tileGrid.cells[13][35].data.levelKey);
	}
}
