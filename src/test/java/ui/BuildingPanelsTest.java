package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import java.awt.event.KeyEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuildingPanelsTest {
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	@Test
	public void theStorageShowsItsCapacityRefusesAnUpgradeWithoutTheGoodsAndAPaidOneRaisesIt() {
		GameRun run = GameRun.play(save.getRoot().getPath(),
				// the starter storage stands under the top bar: the board is dragged down first
				r -> r.press(640, 300),
				r -> r.moveTo(640, 400),
				r -> r.moveTo(640, 550),
				r -> r.release(),
				r -> r.click(storage(r).mainImage, 0.5f, 0.3f),
				r -> {
					assertTrue(r.game.storage.shown);
					assertTrue("its capacity", r.game.storage.infoLabel.getText().endsWith(": 500"));
					r.click(r.game.storage.actionPanel.upgradeButton.icon);
				},
				r -> {
					assertTrue("the missing goods are shown", r.game.npcState.shown);
					assertEquals("no upgrade started", 0L, storage(r).data.timer);
					// top() takes the last-drawn resourcex, the one over any other panel.
					r.click(GameRun.top(r.game.camera.stage, "resourcex"));
				},
				r -> {
					// the four goods the upgrade asks, as a few productions would have brought them
					for (int goods = 100; goods < 104; goods++) r.game.randomizer.addValue(goods, 200);
					r.click(storage(r).mainImage, 0.5f, 0.3f);
				},
				r -> r.click(r.game.storage.actionPanel.upgradeButton.icon),
				r -> {
					assertEquals("the goods are paid", 0, r.game.randomizer.counts[103]);
					assertNotEquals("the upgrade runs", 0L, storage(r).data.timer);
					// its build time has passed
					storage(r).data.timer = r.game.world.now - 1;
				});

		assertEquals(2, storage(run).data.choice);
		// The 500 of the first level is part of this total.
		assertEquals("the capacity of both levels", 700, run.game.randomizer.total);
	}

	@Test
	public void aPressOnTheStoragesUpgradeLetGoOffItPaysNothingAndAClickStillDoes() {
		Vector2 middle = new Vector2();
		GameRun run = GameRun.play(save.getRoot().getPath(),
				// the starter storage stands under the top bar: the board is dragged down first
				r -> r.press(640, 300),
				r -> r.moveTo(640, 400),
				r -> r.moveTo(640, 550),
				r -> r.release(),
				r -> {
					// the four goods the upgrade asks, as a few productions would have brought them
					for (int goods = 100; goods < 104; goods++) r.game.randomizer.addValue(goods, 200);
					r.click(storage(r).mainImage, 0.5f, 0.3f);
				},
				r -> {
					Image button = r.game.storage.actionPanel.upgradeButton.background;
					// The middle is taken in the button's own space, then turned in place into
					// stage and then window coordinates, as press() takes them.
					middle.set(button.getWidth() / 2, button.getHeight() / 2);
					button.getStage().stageToScreenCoordinates(button.localToStageCoordinates(middle));
					r.press((int) middle.x, (int) middle.y);
				},
				// the player thinks better of it: slides off the button and lets go on the panel
				r -> r.moveTo((int) middle.x, (int) middle.y - 150),
				r -> r.release(),
				r -> {
					assertEquals("no goods paid", 200, r.game.randomizer.counts[103]);
					assertEquals("no upgrade started", 0L, storage(r).data.timer);
					// The same button still takes an ordinary click, so only the press let go off
					// it was dropped.
					r.click(r.game.storage.actionPanel.upgradeButton.icon);
				});

		assertEquals("a click still pays", 0, run.game.randomizer.counts[103]);
		assertNotEquals(0L, storage(run).data.timer);
	}

	@Test
	public void thePaintRaidsMarkedBuildingIsSparedWithTheItemsOrCleanedAfterItIsPainted() {
		int[] item = new int[1];
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-1")),
				r -> r.click(GameRun.image(r.game.camera.stage, "resourceupgrade"), 0.95f, 0.1f),
				r -> r.click(GameRun.image(r.game.level.stage, "build")),
				r -> {
					// its build time has passed: the raid marks an idle production building
					building(r).data.timer = r.game.world.now - 1;
				},
				// the tutorial's mission, to build it, pays
				r -> r.await(() -> r.game.gameEffects.achievements.visible),
				r -> r.click(GameRun.top(r.game.camera.stage, "resourcex")),
				// and the story talks on into the laboratory
				GameRun.SPEAKER, GameRun.TAP_SPEAKER, GameRun.SPEAKER, GameRun.TAP_SPEAKER,
				r -> r.key(KeyEvent.VK_P),
				r -> {
					CellIndex marked = r.game.world.loaderOne.tile;
					// The cells are compared as "row,col" text, so a failure shows both.
					assertEquals("the raid marks it", r.find("rb-100").row + "," + r.find("rb-100").col, marked.row + "," + marked.col);
					// the two items (8) that spare it, held as the game's rewards grant them
					r.game.randomizer.addValue(8, 2);
					r.click(building(r).mainImage, 0.5f, 0.3f);
				},
				r -> r.click(GameRun.top(r.game.camera.stage, "resourceupgrade")),
				r -> {
					assertNull("spared: the raid is off", r.game.world.loaderOne);
					assertEquals(-1, building(r).data.index);
					assertEquals(0, r.game.randomizer.counts[8]);
					r.key(KeyEvent.VK_P);
				},
				r -> {
					// the raid's time has run out with no raider come
					r.game.world.loaderOne.expireTime = r.game.world.now - 5001;
				},
				r -> {
					assertNull(r.game.world.loaderOne);
					// The cleaning item is index plus 5, so paints 0, 1 and 2 ask for items 5, 6
					// and 7. An index of -1 means unpainted.
					item[0] = building(r).data.index + 5;
					assertTrue("painted", item[0] >= 5);
					// the three items (5 to 7, by its paint) that clean it, held as the game's rewards grant them
					r.game.randomizer.addValue(item[0], 3);
					r.click(building(r).mainImage, 0.5f, 0.3f);
				},
				r -> r.click(GameRun.top(r.game.camera.stage, "resourceupgrade")));

		assertEquals("cleaned", -1, building(run).data.index);
		assertEquals(0, run.game.randomizer.counts[item[0]]);
		// The panel is gone once the cleaning is paid.
		assertFalse(run.game.loadState.panelVisible);
	}

	@Test
	public void aSpeedUpPaidIn302SparesOrCleansThePaintRaidsBuildingAndLeavesTheItemsHeld() {
		int[] item = new int[1];
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-1")),
				r -> r.click(GameRun.image(r.game.camera.stage, "resourceupgrade"), 0.95f, 0.1f),
				r -> r.click(GameRun.image(r.game.level.stage, "build")),
				r -> {
					// its build time has passed: the raid marks an idle production building
					building(r).data.timer = r.game.world.now - 1;
				},
				// the tutorial's mission, to build it, pays
				r -> r.await(() -> r.game.gameEffects.achievements.visible),
				r -> r.click(GameRun.top(r.game.camera.stage, "resourcex")),
				// and the story talks on into the laboratory
				GameRun.SPEAKER, GameRun.TAP_SPEAKER, GameRun.SPEAKER, GameRun.TAP_SPEAKER,
				r -> r.key(KeyEvent.VK_P),
				r -> {
					assertEquals("the raid marks it", r.find("rb-100").row + "," + r.find("rb-100").col,
							r.game.world.loaderOne.tile.row + "," + r.game.world.loaderOne.tile.col);
					// both the two items (8) that spare it and the 302 that speed it up, held as the game's rewards grant them
					r.game.randomizer.addValue(8, 2);
					// The 302 given is exactly what computeDuration asks here, so a paid speed-up
					// brings it back to 0.
					r.game.randomizer.addValue(302, r.game.randomizer.computeDuration(8, building(r).data.choice * 2));
					r.click(building(r).mainImage, 0.5f, 0.3f);
				},
				r -> r.click(GameRun.top(r.game.camera.stage, "buyspeed")),
				r -> r.click(GameRun.top(r.game.camera.stage, "resourcestart")),
				r -> {
					assertNull("spared: the raid is off", r.game.world.loaderOne);
					assertEquals(-1, building(r).data.index);
					assertEquals("the speed-up is paid in 302", 0, r.game.randomizer.counts[302]);
					assertEquals("the items are still held", 2, r.game.randomizer.counts[8]);
					r.key(KeyEvent.VK_P);
				},
				r -> {
					// the raid's time has run out with no raider come
					r.game.world.loaderOne.expireTime = r.game.world.now - 5001;
				},
				r -> {
					assertNull(r.game.world.loaderOne);
					item[0] = building(r).data.index + 5;
					assertTrue("painted", item[0] >= 5);
					// the three items that clean it and the 302 that speed it up, held as the game's rewards grant them
					r.game.randomizer.addValue(item[0], 3);
					// This is the same as above, with the cleaning item and three times choice.
					r.game.randomizer.addValue(302, r.game.randomizer.computeDuration(item[0], building(r).data.choice * 3));
					r.click(building(r).mainImage, 0.5f, 0.3f);
				},
				r -> r.click(GameRun.top(r.game.camera.stage, "buyspeed")),
				r -> r.click(GameRun.top(r.game.camera.stage, "resourcestart")));

		assertEquals("cleaned", -1, building(run).data.index);
		assertEquals("the speed-up is paid in 302", 0, run.game.randomizer.counts[302]);
		assertEquals("the items are still held", 3, run.game.randomizer.counts[item[0]]);
		assertFalse(run.game.loadState.panelVisible);
	}

	private static Cell2 storage(GameRun run) {
		// The starter storage stands at row 13, column 35.
		return run.game.world.tileGrid.cells[13][35];
	}

	private static Cell2 building(GameRun run) {
		CellIndex at = run.find("rb-100");
		return run.game.world.tileGrid.cells[at.row][at.col];
	}
}
