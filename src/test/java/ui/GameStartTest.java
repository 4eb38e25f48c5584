/*
 * Starts a fresh game on an empty temporary save folder with no steps, so the window closes once
 * the board is up and the opening curtain has gone, then checks the state the new game begins in.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GameStartTest {
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	@Test
	public void aNewGameLoadsAndShowsTheFirstWorldWithItsStarterLayout() {
		GameRun run = GameRun.play(save.getRoot().getPath());

		GameScreen game = run.game;
		assertEquals("the game round is on", 1, game.lastRound);
		assertEquals(0, game.currentLevel);
		// The grid is indexed row first, as in GameRun.find: row 13, column 35.
		assertEquals("the starter storage stands", "str-0", game.world.tileGrid.cells[13][35].data.levelKey);
		assertTrue(game.world.tileGrid.cells[13][35].placed);
		assertEquals("the tutorial gave its coins", 1000, game.randomizer.counts[300]);
	}
}
