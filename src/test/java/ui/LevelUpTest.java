/*
 * Raises the player's level with a key press in a running game, taps the level-up panel shut and
 * checks which research items the new level unlocks.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LevelUpTest {
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	@Test
	public void aLevelRiseShowsThePanelWhichATapClosesAndUnlocksTheItemsOfTheNewLevel() {
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> {
					// Checked before the key press, so the unlock checked at the end comes from
					// the rise and not from a new game.
					assertTrue(r.game.specialState.boardHandler.isLocked(0, 0));
					// the first commit's MINUS key: 5000 XP, level 1 to 14
					r.key(KeyEvent.VK_MINUS);
				},
				r -> {
					assertEquals(14, r.game.randomizer.computeTier());
					assertNotNull("the level-up panel shows", r.game.guideState);
					r.click(GameRun.image(r.game.camera.stage, "experience"));
				},
				r -> { },
				r -> { });

		// The two empty steps each let half a second pass, so the panel has about a second and a
		// half after the tap to close before the window does.
		assertNull("a tap closed it", run.game.guideState);
		for (int item = 0; item < 5; item++) {
			assertFalse("level 9 items are unlocked at 14", run.game.specialState.boardHandler.isLocked(0, item));
		}
		assertTrue("a level 20 item is not", run.game.specialState.boardHandler.isLocked(0, 107));
	}
}
