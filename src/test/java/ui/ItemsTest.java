package ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ItemsTest {
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	@Test
	public void aSpinSpendsATokenAndGrantsItsPrizeAndWithNoneItIsRefused() {
		// Filled while the game runs, so the end can show the refused spin added no round.
		int[] rounds = new int[6];
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> {
					// the wheels are open and the player holds a token, as the research that opens
					// them and a gift's token would have done
					r.game.specialState.boardHandler.finishResearch(4, 1);
					r.game.randomizer.addValue(191, 1);
					r.click(GameRun.image(r.game.camera.stage, "ui-bottom-5"));
				},
				r -> r.clickExposed(GameRun.image(r.game.camera.stage, "mg-1")),
				r -> r.clickExposed(GameRun.image(r.game.camera.stage, "bigblue")),
				r -> {
					assertEquals("the token is spent", 0, r.game.randomizer.counts[191]);
					// the three wheels turn for 9 to 11 s, and each prize shows 1.75 s more over the buttons
					r.idle(13.5f);
				},
				r -> {
					assertTrue("the prize is granted", goods(r.game) > 0);
					// Snapshot of the round counts after the one paid spin, before the spin that
					// has no token.
					System.arraycopy(r.game.wheelGame.counts, 0, rounds, 0, 6);
					// The token count is zero now, so this spin must be refused.
					r.clickExposed(GameRun.image(r.game.camera.stage, "bigred"));
				},
				r -> assertTrue("the refusal is told", r.game.gameState.busy));

		assertArrayEquals("no further round", rounds, run.game.wheelGame.counts);
		// Index 3 counts the three wheels' rounds and index 2 the two wheels', as the next test
		// checks.
		assertEquals(1, rounds[3]);
		assertEquals(0, run.game.randomizer.counts[191]);
	}

	@Test
	public void theFirstMinigameOfTheRowIsTheTwoWheelsAndASpinPlaysIt() {
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> {
					// the wheels are open and the player holds a token, as the research that opens
					// them and a gift's token would have done
					r.game.specialState.boardHandler.finishResearch(4, 1);
					r.game.randomizer.addValue(191, 1);
					r.click(GameRun.image(r.game.camera.stage, "ui-bottom-5"));
				},
				r -> r.clickExposed(GameRun.image(r.game.camera.stage, "mg-0")),
				r -> {
					assertTrue("its game opens", r.game.wheelGame.active);
					r.clickExposed(GameRun.image(r.game.camera.stage, "bigblue"));
				});

		assertEquals("a round of the two wheels", 1, run.game.wheelGame.counts[2]);
	}

	@Test
	public void aGiftInTheItemBagOpensIntoItsRewards() {
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> {
					// a gift in the bag, as a wheel's consolation prize gives one, with four goods
					// unlocked by the story, as its unlock lines do
					r.game.randomizer.addValue(200, 1);
					// Only the ids 100 to 103 are unlocked; the checks at the end read four reward
					// slots.
					for (int goods = 100; goods < 104; goods++) r.game.randomizer.unlocked[goods] = true;
					r.click(GameRun.image(r.game.camera.stage, "ui-bottom-2"));
				},
				r -> r.clickExposed(GameRun.top(r.game.camera.stage, "buyspeed")),
				r -> {
					assertTrue("the gift opens", r.game.config.shown);
					r.idle(3);
				},
				r -> r.click(GameRun.top(r.game.camera.stage, "resourcex")));

		assertFalse(run.game.config.shown);
		assertEquals("the gift is used", 0, run.game.randomizer.counts[200]);
		for (int i = 0; i < 4; i++) {
			assertTrue(run.game.config.rewards.amounts[i] > 0);
			// Equality holds only because none of the rewarded goods were held before the gift
			// opened.
			assertEquals(run.game.config.rewards.amounts[i], run.game.randomizer.counts[run.game.config.rewards.iconIds[i]]);
		}
	}

	/** All goods and consolation items held. */
	private static int goods(GameScreen game) {
		// Ids 200 and 201 are the consolation items, and the goods run from 100 to 106 inclusive.
		int held = game.randomizer.counts[200] + game.randomizer.counts[201];
		for (int goods = 100; goods < 107; goods++) held += game.randomizer.counts[goods];
		return held;
	}
}
