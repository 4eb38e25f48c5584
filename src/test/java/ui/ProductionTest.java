/*
 * Builds a farm from the bottom bar's build tab, starts its first recipe from its panel and
 * collects the goods. Instead of waiting out the build and the production, a step sets the timer
 * or lastTime one unit before world.now, so the game takes that time as passed on its next check.
 */
package ui;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProductionTest {
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	@Test
	public void aFinishedFarmStartsARecipeFromItsPanelAndTheCollectGivesTheGoods() {
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-1")),
				r -> r.click(GameRun.image(r.game.camera.stage, "resourceupgrade"), 0.95f, 0.1f),
				r -> r.click(GameRun.image(r.game.level.stage, "build")),
				r -> {
					// The farm's cell depends on where the game placed it, so the grid is searched
					// for its key.
					CellIndex at = r.find("rb-100");
					// the build time has passed
					r.game.world.tileGrid.cells[at.row][at.col].data.timer = r.game.world.now - 1;
				},
				// a tap on the ground under the building opens its panel
				r -> r.click(GameRun.image(r.game.level.stage, "rb-100"), 0.5f, 0.25f),
				r -> r.click(r.game.achievements.slots[0].progress.background),
				r -> {
					CellIndex at = r.find("rb-100");
					TileState farm = r.game.world.tileGrid.cells[at.row][at.col].data;
					// 1000 starting coins, 250 for the build (750 left in SaveTest) and 20 for the
					// recipe: 730.
					assertEquals("the first recipe's 20 coins are spent", 730, r.game.randomizer.counts[300]);
					// The production ends 120 000 units of world.now from now, allowing 1000
					// either way for frames between the click and this check.
					assertEquals(r.game.world.now + 120_000L, farm.lastTime, 1000L);
					// the production time has passed
					farm.lastTime = r.game.world.now - 1;
				},
				r -> r.click(GameRun.image(r.game.level.stage, "rb-100"), 0.5f, 0.25f));

		assertEquals("the recipe's two mushrooms", 2, run.game.randomizer.counts[100]);
		assertEquals("and its experience", 1, run.game.randomizer.counts[301]);
	}
}
