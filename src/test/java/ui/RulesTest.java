/*
 * Checks the time and amount formatting and the goods store's rules: adding, spending, storage
 * limits and the listed save format.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The counting and formatting rules the panels and the save rest on. */
public class RulesTest {
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	/**
	 * Built directly with no window, enough for the formatting calls; the store tests run inside a
	 * game instead.
	 */
	private final GameScreen game = new GameScreen(1);

	@Test
	public void timesAndAmountsAreShownShort() {
		// 3725 s is 1 h, 2 min and 5 s; under an hour the hours drop out, as 125 s shows 2:05.
		assertEquals("1:02:05", game.formatTime(3725));
		assertEquals("2:05", game.formatTime(125));
		assertEquals("0:00", game.formatTime(0));
		assertEquals("999", game.formatCompact(999));
		assertEquals("1.2k", game.formatCompact(1234));
		// 1050 is 1.05 thousand yet shows as 1k, with no trailing .0.
		assertEquals("1k", game.formatCompact(1050));
	}

	/** A store of the running game's own: its HUD is up. */
	@Test
	public void goodsAreAddedSpentWithoutGoingNegativeAndCheckedAgainstStorage() {
		GameRun.play(save.getRoot().getPath(), r -> storeRules(r.game), r -> savedGoods(r.game));
	}

	private static void storeRules(GameScreen game) {
		ResourceStore store = new ResourceStore(game);
		store.addValue(100, 30);
		store.addValue(100, -5);
		assertEquals("a negative amount is ignored", 30, store.counts[100]);
		assertTrue(store.canAfford(100, 30, 0, 0, 0, 0, 0, 0));
		assertFalse(store.canAfford(100, 31, 0, 0, 0, 0, 0, 0));
		store.consume(100, 50);
		assertEquals("spending clamps at zero", 0, store.counts[100]);

		// A storage total of 10 limits goods such as 100, while coins (300) pass past it.
		store.total = 10;
		assertTrue(store.isAvailable(100, 10));
		assertFalse("storage is full past its total", store.isAvailable(100, 11));
		assertTrue("coins need no storage", store.isAvailable(300, 11));
	}

	private static void savedGoods(GameScreen game) {
		ResourceStore store = new ResourceStore(game);
		store.addValue(0, 3);
		store.addValue(118, 7);
		ResourceStore loaded = new ResourceStore(game);
		loaded.addValue(5, 9);
		loaded.decodeListed(store.encodeListed());
		assertEquals(3, loaded.counts[0]);
		assertEquals(7, loaded.counts[118]);
		// Decoding replaces the whole store: the 9 added before the decode are gone because the
		// saved list holds none of good 5.
		assertEquals("a world without goods saved starts empty", 0, loaded.counts[5]);

		loaded.addValue(5, 9);
		// A string of one space also empties the store.
		loaded.decodeListed(" ");
		assertEquals(0, loaded.counts[5]);
	}
}
