package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpecialsTest {
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	@Test
	public void aShieldBuiltFromTheSpecialsTabEndsByItselfWhenItsTimeIsUp() throws Exception {
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> {
					// as the story's unlock and sneakres lines would: the shield enabled and its tab
					// shown, and the acorns, walnuts and gold of its build and its first shield
					r.game.specialState.enabled[4] = true;
					r.game.eventState.showCategory(3);
					r.game.randomizer.counts[101] += 500;
					r.game.randomizer.counts[104] += 500;
					r.game.randomizer.counts[300] += 1100;
					r.game.randomizer.counts[111] += 10;
				},
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-1")),
				// the shield's card is the fifth: drag the cards left to bring it into view
				r -> r.press(1000, 400),
				r -> r.moveTo(300, 400),
				r -> r.release(),
				r -> r.click(GameRun.top(r.game.camera.stage, "resourceupgrade"), 0.95f, 0.1f),
				r -> r.click(GameRun.image(r.game.level.stage, "build")),
				r -> {
					CellIndex at = r.find("sp-4");
					// the build time has passed
					r.game.world.tileGrid.cells[at.row][at.col].data.timer = r.game.world.now - 1;
				},
				r -> r.click(GameRun.image(r.game.camera.stage, "experience")),
				// the level-up panel folds away
				r -> { },
				r -> { },
				r -> {
					// A tap on the finished shield opens its panel, whose start button raises it.
					CellIndex at = r.find("sp-4");
					r.click(r.game.world.tileGrid.cells[at.row][at.col].mainImage);
				},
				r -> r.click(GameRun.image(r.game.camera.stage, "resourcestart")),
				r -> {
					assertTrue("the shield is up", r.game.isFlagged);
					CellIndex at = r.find("sp-4");
					// the shield's time has passed
					r.game.world.tileGrid.cells[at.row][at.col].data.lastTime = r.game.world.now - 1;
				},
				r -> {
					CellIndex at = r.find("sp-4");
					r.click(r.game.world.tileGrid.cells[at.row][at.col].mainImage);
				});

		CellIndex at = run.find("sp-4");
		Cell2 shield = run.game.world.tileGrid.cells[at.row][at.col];
		// When the shield ends, lastTime is set back to 0, the cell is unlocked and the banner
		// shows the done text.
		assertFalse("the shield is down", run.game.isFlagged);
		assertFalse(shield.locked);
		assertEquals(0L, shield.data.lastTime);
		assertTrue("its panel opens again", run.game.specialState.active);
		assertTrue(banner(run).contains(run.game.settings.shieldDoneText));
	}

	@Test
	public void aSpecialWhoseResearchIsNotDoneIsNotPlacedFromItsCardAndAResearchedOneIs() {
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> {
					// as the laboratory story's unlock and buildtype lines would: only the lab enabled,
					// and the specials tab shown
					r.game.specialState.enabled[0] = true;
					r.game.eventState.showCategory(3);
				},
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-1")),
				// the third card, the auto-harvester's, whose research is not done
				r -> r.click(GameRun.all(r.game.camera.stage, "resourceupgrade").get(2), 0.95f, 0.1f),
				r -> {
					// The card of an unresearched special places no ghost and leaves the tab open,
					// so another card can still be tapped.
					assertNull("no ghost", r.game.level.board.selectedCell);
					assertTrue("the tab stays open", r.game.eventState.isOpen);
					// The first card is the lab's, the only special enabled above.
					r.click(GameRun.image(r.game.camera.stage, "resourceupgrade"), 0.95f, 0.1f);
				});

		CellIndex ghost = run.game.level.board.selectedCell;
		assertNotNull("the lab's card places it", ghost);
		// The ghost shares the lab's row, so the card placed the lab itself.
		assertEquals(run.find("sp-0").row, ghost.row);
	}

	@Test
	public void theLabsPanelStillSelectsAndStartsAfterTheMissingItemsPopupCloses() {
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> {
					// as the laboratory story's lines would: the lab enabled, the specials tab shown,
					// and two research items open, the cloud removal and (as a later story line) rb-104
					r.game.specialState.enabled[0] = true;
					r.game.eventState.showCategory(3);
					r.game.specialState.boardHandler.finishResearch(4, 0);
					r.game.specialState.boardHandler.finishResearch(0, 104);
				},
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-1")),
				r -> r.click(GameRun.image(r.game.camera.stage, "resourceupgrade"), 0.95f, 0.1f),
				r -> r.click(GameRun.image(r.game.level.stage, "build")),
				r -> {
					CellIndex at = r.find("sp-0");
					// the build time has passed
					r.game.world.tileGrid.cells[at.row][at.col].data.timer = r.game.world.now - 1;
				},
				r -> {
					CellIndex at = r.find("sp-0");
					r.click(r.game.world.tileGrid.cells[at.row][at.col].mainImage);
				},
				// Start on the first item, with none of its goods
				r -> r.clickExposed(GameRun.image(r.game.camera.stage, "buyspeed")),
				r -> {
					assertTrue("the missing items are shown", r.game.npcState.shown);
					// After this popup closes, a tap on another item must still select it in the
					// panel.
					r.click(GameRun.top(r.game.camera.stage, "resourcex"));
				},
				r -> r.clickExposed(GameRun.image(r.game.camera.stage, "unchecked")),
				r -> {
					// the cloud removal's goods, as a few productions would have brought them
					r.game.randomizer.addValue(100, 25);
					r.game.randomizer.addValue(101, 25);
					r.game.randomizer.addValue(103, 20);
					r.clickExposed(GameRun.image(r.game.camera.stage, "buyspeed"));
				});

		// One running research is kept for each world, indexed by the current level.
		PositionState running = run.game.specialState.boardHandler.activeSlots[run.game.currentLevel];
		assertNotNull("a research runs", running);
		// The same (4, 0) pair that finishResearch opened above.
		assertEquals("the cloud removal, picked after the popup", 4, running.originY);
		assertEquals(0, running.originX);
		assertFalse("the panel closed", run.game.specialState.active);
	}

	@Test
	public void theCloudMarkerFromTheItemBagIsPlacedAndUsedUp() {
		GameRun run = GameRun.play(save.getRoot().getPath(),
				// a reward grants it, as LevelScreen.grantReward does
				r -> r.game.randomizer.addValue(120, 1),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-2")),
				r -> r.click(GameRun.image(r.game.camera.stage, "rewardspeed")));

		assertEquals(0, run.game.randomizer.counts[120]);
		// The cell the marker went to is kept for each world; a row of -1 means none was placed,
		// as the next test checks.
		CellIndex marker = run.game.world.savedCells[run.game.currentLevel];
		assertEquals(15, run.game.world.tileGrid.cells[marker.row][marker.col].data.mark);
		assertFalse("the bag closed", run.game.trapState.shown);
	}

	@Test
	public void theCloudMarkerFromTheItemBagInACloudlessEventWorldIsKept() throws Exception {
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> {
					// the tutorial's mission is paid and the story stands at step10's startevent line
					// (the squirrel world), as a saved game resumes it; a dropcrystals line has run, so
					// a world's first visit grants three cloud markers
					r.game.gameEffects.removeQuest(r.game.gameEffects.quests.get(0));
					// The story is found by its name's place in storyNames, so reordering the list
					// does not change this step.
					r.game.monsterState.loadStory(Arrays.asList(CinemaPlayer.storyNames).indexOf("step10"), true);
					r.game.monsterState.resumeAt(7);
					r.game.level.loaded = true;
				},
				r -> r.await(() -> r.game.eventManager.isEnabled(3)),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-6")),
				r -> r.click(GameRun.image(r.game.camera.stage, "ev-3")),
				r -> r.await(() -> r.game.currentLevel == 5 && r.game.lastRound == 1),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-2")),
				r -> r.click(GameRun.image(r.game.camera.stage, "rewardspeed")));

		// the squirrel world has no first marker of its own, no second squad and no cloud: the
		// search finds no place, so nothing is placed or used up and a notice says so
		assertEquals(5, run.game.currentLevel);
		assertEquals(-1, run.game.world.savedCells[5].row);
		assertEquals(3, run.game.randomizer.counts[120]);
		assertTrue(banner(run).contains(run.game.settings.hasPending));
	}

	@Test
	public void thePortalSendsTheResourceTappedInItsStripUpToTheLastUnlockedOne() throws Exception {
		// The portal's strip in display order: the goods 100 to 106, then 5 and 6.
		int[] strip = {100, 101, 102, 103, 104, 105, 106, 5, 6};
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> {
					// as the story's unlock lines would: the portal enabled and its tab shown, and the
					// goods of its build
					r.game.specialState.enabled[1] = true;
					r.game.eventState.showCategory(3);
					for (int id : strip) r.game.randomizer.counts[id] += 500;
					r.game.randomizer.counts[300] += 5000;
				},
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-1")),
				r -> r.click(GameRun.all(r.game.camera.stage, "resourceupgrade").get(1), 0.95f, 0.1f),
				r -> r.click(GameRun.image(r.game.level.stage, "build")),
				r -> {
					CellIndex at = r.find("sp-1");
					// the build time has passed; nine goods unlocked, and three of the portal's currency
					r.game.world.tileGrid.cells[at.row][at.col].data.timer = r.game.world.now - 1;
					// Counts are set after the build, so what the build spent does not shift the
					// numbers checked below.
					for (int id : strip) {
						r.game.randomizer.unlocked[id] = true;
						// 102 holds none, so a Send on it must send nothing and spend no currency.
						r.game.randomizer.counts[id] = id == 102 ? 0 : 100;
					}
					// Three currency items allow exactly three sends; a fourth Send finds none.
					r.game.randomizer.counts[190] = 3;
				},
				r -> r.click(GameRun.image(r.game.camera.stage, "experience")),
				// the level-up panel folds away
				r -> { },
				r -> { },
				r -> {
					CellIndex at = r.find("sp-1");
					r.click(r.game.world.tileGrid.cells[at.row][at.col].mainImage);
				},
				r -> r.click(icon(r, 102)),
				r -> r.clickExposed(GameRun.image(r.game.camera.stage, "buyspeed")),
				r -> {
					assertTrue(banner(r).contains(r.game.settings.nothingToSendText));
					assertEquals(3, r.game.randomizer.counts[190]);
					// a tap left of the icon's middle, then Send with the gauge at half
					r.click(icon(r, 104), 0.25f, 0.5f);
				},
				r -> r.clickExposed(GameRun.image(r.game.camera.stage, "buyspeed")),
				r -> {
					// Half of 104's 100 left; 103, which comes before it in the strip, is
					// untouched; one currency item was spent.
					assertEquals(50, r.game.randomizer.counts[104]);
					assertEquals(100, r.game.randomizer.counts[103]);
					assertEquals(2, r.game.randomizer.counts[190]);
					// 105, 5 and 6 are tapped in turn; only the last tap, on 6, decides what is
					// sent, so 5 keeps its 100.
					r.click(icon(r, 105));
				},
				r -> r.click(icon(r, 5)),
				r -> r.click(icon(r, 6)),
				r -> r.clickExposed(GameRun.image(r.game.camera.stage, "buyspeed")),
				r -> {
					assertEquals("the last one is sent", 50, r.game.randomizer.counts[6]);
					assertEquals(100, r.game.randomizer.counts[5]);
					assertEquals(1, r.game.randomizer.counts[190]);
				},
				// the last currency item is spent; with none left, Send sends nothing
				r -> r.clickExposed(GameRun.image(r.game.camera.stage, "buyspeed")),
				r -> r.clickExposed(GameRun.image(r.game.camera.stage, "buyspeed")));

		assertEquals(0, run.game.randomizer.counts[190]);
		// Each send halves the count, 100 to 50 to 25, and the Send with no currency left keeps
		// 25.
		assertEquals(25, run.game.randomizer.counts[6]);
	}

	/** The icon of that resource in the portal's strip. */
	private static Image icon(GameRun run, int resource) {
		for (Image icon : GameRun.all(run.game.camera.stage, "rs-" + resource)) {
			// Other images on the stage can carry the same rs- name, so only the one inside the
			// strip's group counts.
			if (icon.isDescendantOf(run.game.specialState.battleHandler.mainGroup)) return icon;
		}
		throw new AssertionError("no rs-" + resource + " in the strip");
	}

	private static String banner(GameRun run) throws Exception {
		// The banner's field is read by name, so renaming it makes these checks throw
		// NoSuchFieldException.
		Field text = MessageBanner.class.getDeclaredField("text");
		text.setAccessible(true);
		// String.valueOf turns a null text into "null", so the contains checks fail rather than
		// throw.
		return String.valueOf(text.get(run.game.gameState));
	}
}
