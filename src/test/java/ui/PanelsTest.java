/*
 * Opens two panels from the bottom bar with real mouse clicks: the shop, where a real-money buy
 * must add no crystals and leave no purchase pending, and the settings, where the music slider is
 * clicked at its left end.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PanelsTest {
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	@Test
	public void theShopOpensFromTheBottomBarAndARealMoneyBuyGrantsNothing() {
		// With more than one resourcex image shown, GameRun.top takes the last one the tree walk
		// meets, which is drawn over the others.
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-3")),
				r -> {
					assertTrue("the shop is open", r.game.progressState.visible);
					r.click(GameRun.image(r.game.camera.stage, "buyspeed"));
				},
				r -> r.click(GameRun.top(r.game.camera.stage, "resourcex")));

		assertFalse("the close button shut it", run.game.progressState.visible);
		// Crystals start at zero in a new game, so any grant would show here.
		assertEquals("billing answers unpaid: no crystals", 0, run.game.randomizer.counts[302]);
		for (SaveData.Purchase purchase : run.game.settings.purchases) {
			assertFalse(purchase.pending);
		}
	}

	@Test
	public void theSettingsSlideTheMusicOff() {
		// Fraction 0 of the slider's width aims at its left end, which the assertions expect to
		// set the music volume to zero.
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-4")),
				r -> r.click(GameRun.image(r.game.camera.stage, "slidered"), 0f, 0.5f),
				r -> r.click(GameRun.top(r.game.camera.stage, "resourcex")));

		assertEquals(0f, run.game.saveManager.musicVolume, 0f);
		assertFalse(run.game.effectTables[run.game.difficulty].isPlaying());
		assertFalse(run.game.zoomState.visible);
	}
}
