/*
 * Plays a scripted game run in which the tutorial's build pays a first reward, and the
 * laboratory's dialogue then unlocks a special building whose finished build pays a second. Each
 * step acts in turn on the shared run, and the assertions check the story position, the coin count
 * and the open dialogue.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoryTest {
	/**
	 * Each run gets a fresh save folder, so saved progress from another test can't leak in.
	 */
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	@Test
	public void theTutorialLeadsIntoTheLaboratoryWhoseMissionIsPaidAfterItsDialogueClosed() {
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-1")),
				r -> r.click(GameRun.image(r.game.camera.stage, "resourceupgrade"), 0.95f, 0.1f),
				r -> r.click(GameRun.image(r.game.level.stage, "build")),
				r -> {
					// Setting the timer before the world's current time makes the build count as
					// finished without waiting for it.
					CellIndex at = r.find("rb-100");
					// the build time has passed
					r.game.world.tileGrid.cells[at.row][at.col].data.timer = r.game.world.now - 1;
				},
				REWARD, COLLECT,
				GameRun.SPEAKER, GameRun.TAP_SPEAKER,
				// the laboratory speaks, then closes its dialogue and waits on its mission
				GameRun.SPEAKER, GameRun.TAP_SPEAKER,
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-1")),
				// the build menu opens on the special buildings the laboratory unlocked
				r -> r.click(GameRun.image(r.game.camera.stage, "resourceupgrade"), 0.95f, 0.1f),
				r -> r.click(GameRun.image(r.game.level.stage, "build")),
				r -> {
					CellIndex at = r.find("sp-0");
					r.game.world.tileGrid.cells[at.row][at.col].data.timer = r.game.world.now - 1;
				},
				REWARD, COLLECT,
				GameRun.SPEAKER);

		GameScreen game = run.game;
		assertEquals("laboratory", CinemaPlayer.storyNames[game.monsterState.cinemaIndex]);
		// 1000 - 250 - 25 = 725, and 725 + 2 × 300 = 1325.
		assertEquals("1000 coins, less 250 for the farm and 25 for the research house, plus two rewards of 300", 1325, game.randomizer.counts[300]);
		assertTrue("the laboratory speaks after its mission", game.craftState.visible);
	}

	/**
	 * Waits until the reward panel shows, so that COLLECT clicks its close button only once the
	 * panel is open.
	 */
	private static final GameRun.Step REWARD = r -> r.await(() -> r.game.gameEffects.achievements.visible);

	private static final GameRun.Step COLLECT = r -> r.click(GameRun.top(r.game.camera.stage, "resourcex"));
}
