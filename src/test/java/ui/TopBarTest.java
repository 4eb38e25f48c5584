package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import java.lang.reflect.Field;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TopBarTest {
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	@Test
	public void aCollectedProductionRaisesItsCounterWithAPopUpAndEachPlusOpensTheShopOnItsTab() throws Exception {
		// A one-element array, because the steps are lambdas and can only capture effectively
		// final locals; it carries the effect from before the click into the next step.
		Object[] popUp = new Object[1];
		GameRun run = GameRun.play(save.getRoot().getPath(),
				// each plus button opens the shop on its tab, shown by that tab's lit button: coins on
				// the gem packs, crystals on the rewards, goods on the upgrades
				r -> r.click(GameRun.all(r.game.camera.stage, "plus").get(0)),
				r -> {
					GameRun.image(r.game.camera.stage, "shopgoldb-l");
					r.click(GameRun.top(r.game.camera.stage, "resourcex"));
				},
				r -> r.click(GameRun.all(r.game.camera.stage, "plus").get(1)),
				r -> {
					GameRun.image(r.game.camera.stage, "shopgemb-l");
					r.click(GameRun.top(r.game.camera.stage, "resourcex"));
				},
				r -> r.click(GameRun.all(r.game.camera.stage, "plus").get(2)),
				r -> {
					GameRun.image(r.game.camera.stage, "resb-l");
					r.click(GameRun.top(r.game.camera.stage, "resourcex"));
				},
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-1")),
				r -> r.click(GameRun.image(r.game.camera.stage, "resourceupgrade"), 0.95f, 0.1f),
				r -> r.click(GameRun.image(r.game.level.stage, "build")),
				r -> {
					TileState built = building(r).data;
					built.timer = r.game.world.now - 1;
					// its first recipe has run its time (the recipe's start button lies under the
					// panel's placeholder labels): the game sets these when it starts one
					built.tier = 0;
					built.lastTime = r.game.world.now - 1;
				},
				r -> {
					assertEquals("the goods counter", "0", counter(r.game, 2));
					popUp[0] = building(r).effect;
					r.click(building(r).mainImage, 0.5f, 0.3f);
				},
				r -> {
					Cell2 building = building(r);
					// A new effect object must replace the old one, so a stale pop-up left from
					// earlier can't pass.
					assertNotSame(popUp[0], building.effect);
					assertEquals("+2", drawn(building.effect.group));
					assertSame("it rises over the board", r.game.level.stage, building.effect.group.getStage());
				});

		assertEquals("the recipe's two goods", 2, run.game.randomizer.counts[100]);
		assertEquals("2", counter(run.game, 2));
		assertFalse("no shop left open", run.game.progressState.visible);
	}

	private static Cell2 building(GameRun run) {
		// Looked up again on each call, so every step gets the cell as the grid now holds it.
		CellIndex at = run.find("rb-100");
		return run.game.world.tileGrid.cells[at.row][at.col];
	}

	/** The count a counter of the top bar shows (0 coins, 1 crystals, 2 goods). */
	private static String counter(GameScreen game, int bar) throws Exception {
		Field bars = ShopPanel2.class.getDeclaredField("buttons");
		bars.setAccessible(true);
		Field label = ResourceBar.class.getDeclaredField("countLabel");
		label.setAccessible(true);
		// The counter's label is private, so it is read by reflection through the hints panel's
		// bar array, indexed 0 to 2.
		return ((ImageText) label.get(((ResourceBar[]) bars.get(game.level.hints))[bar])).getText();
	}

	/** The text the glyph images of the group draw, each from its "ch-<code>" region. */
	private static String drawn(Group group) {
		StringBuilder text = new StringBuilder();
		for (Actor actor : group.getChildren()) {
			if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable) {
				String region = ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion()).name;
				// Region names carry a decimal character code: "ch-43" appends '+', so the glyphs
				// "ch-43" and "ch-50" read "+2". Images from other regions are skipped.
				if (region.startsWith("ch-")) text.append((char) Integer.parseInt(region.substring(3)));
			}
		}
		return text.toString();
	}
}
