/*
 * Opens the build menu through the bottom bar and resourceupgrade, builds rb-100, and checks its
 * coin cost and running timer. A second test forces the timer into the past and checks that the
 * game finishes the build and raises its choice by one.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuildTest {
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	@Test
	public void aBuildingPickedInTheBuildMenuIsPlacedAndStartedForCoins() {
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-1")),
				r -> r.click(GameRun.image(r.game.camera.stage, "resourceupgrade"), 0.95f, 0.1f),
				r -> r.click(GameRun.image(r.game.level.stage, "build")));

		assertEquals("the tutorial's 1000 coins less the building's 250", 750, run.game.randomizer.counts[300]);
		CellIndex at = run.find("rb-100");
		TileState built = run.game.world.tileGrid.cells[at.row][at.col].data;
		assertEquals("rb-100", built.levelKey);
		// The timer holds an end time on world.now's scale, so a running build has one later than
		// now.
		assertTrue("its build timer runs", built.timer > run.game.world.now);
	}

	@Test
	public void aBuildWhoseTimeIsUpFinishesOnTheBoardAndRaisesTheLevel() {
		int[] level = new int[1];
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-1")),
				r -> r.click(GameRun.image(r.game.camera.stage, "resourceupgrade"), 0.95f, 0.1f),
				r -> r.click(GameRun.image(r.game.level.stage, "build")),
				r -> {
					CellIndex at = r.find("rb-100");
					TileState built = r.game.world.tileGrid.cells[at.row][at.col].data;
					// The level is read before finishing so the raise can be checked as exactly
					// one.
					level[0] = built.choice;
					// the build time has passed
					built.timer = r.game.world.now - 1;
				});

		CellIndex at = run.find("rb-100");
		TileState built = run.game.world.tileGrid.cells[at.row][at.col].data;
		// A finished build clears its timer to 0 rather than keeping the past end time.
		assertEquals(0L, built.timer);
		assertEquals(level[0] + 1, built.choice);
	}
}
