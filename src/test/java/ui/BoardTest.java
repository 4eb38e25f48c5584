/*
 * Drives a game through GameRun.play with a list of steps and checks four things: pet dreams,
 * moving and merging piles, placing a building, and removing a raid rock. Each step is a lambda
 * acting on the run. The assertions read one step's effects in the next, so arrays declared before
 * play carry cells and counts from step to step. The helpers cells, ground and freeNextTo turn the
 * tile grid into cell coordinates, and those back into the ground actors that clicks and drags
 * target. A later play on the same temporary folder reopens the saved game, and that is how
 * persistence is checked.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BoardTest {
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	/**
	 * Does nothing, so placed between active steps it only spaces them out in the sequence.
	 */
	private static final GameRun.Step WAIT = r -> {
	};

	/** Dreams wait for some experience: the PLUS debug key gives 48. */
	private static final GameRun.Step EXPERIENCE = r -> r.game.level.stage.keyDown(Input.Keys.PLUS);

	/** Taps the first pet that shows a dream. */
	private static final GameRun.Step TAP_DREAM = r -> {
		// Scans squads in list order and only the first unitCount units of each. A unit counts as
		// dreaming when its state is 0 and it has a resultEffect, and only the first such unit is
		// clicked.
		for (AnimalSquad squad : r.game.world.squads) {
			for (int i = 0; i < squad.unitCount; i++) {
				if (squad.units[i].state == 0 && squad.units[i].resultEffect != null) {
					r.click(squad.units[i].body);
					return;
				}
			}
		}
		// Failing here stops a run without a dream at the tap itself, rather than at a later, less
		// clear assertion.
		throw new AssertionError("no pet dreams");
	};

	/** The cells holding a building whose name starts so, in board order. */
	private static List<int[]> cells(GameRun run, String prefix) {
		List<int[]> found = new ArrayList<>();
		Cell2[][] cells = run.game.world.tileGrid.cells;
		// Row-major over a fixed 25 by 56 grid, so the list is ordered by row, then column: a pile
		// at (3,40) comes before one at (4,2).
		for (int row = 0; row < 25; row++) {
			for (int col = 0; col < 56; col++) {
				if (cells[row][col].placed && cells[row][col].data.levelKey.startsWith(prefix)) found.add(new int[] {row, col});
			}
		}
		return found;
	}

	/** The ground tile of a cell, which the mouse presses and drags to. */
	private static Actor ground(GameRun run, int[] cell) {
		// Reads the overlay grid, not the tile grid, at the same row and column.
		return run.game.world.overlayGrid.cells[cell[0]][cell[1]].sprite;
	}

	/** A free ground cell touching the given one, and not touching the one (if any) to keep away from. */
	private static int[] freeNextTo(GameRun run, int[] cell, int[] away) {
		// Neighbours depend on column parity. For (10,5), odd is 1 and the candidates are (11,6),
		// (10,6), (11,4), (10,4); for (10,4) they are (10,5), (9,5), (10,3), (9,3).
		int odd = cell[1] % 2;
		for (int[] next : new int[][] {{cell[0] + odd, cell[1] + 1}, {cell[0] - 1 + odd, cell[1] + 1}, {cell[0] + odd, cell[1] - 1}, {cell[0] - 1 + odd, cell[1] - 1}}) {
			// A candidate must be an active overlay cell with nothing placed on the tile grid, and
			// more than 2 apart from away in summed row and column distance. The first one that
			// passes, in the order above, is returned.
			if (run.game.world.overlayGrid.cells[next[0]][next[1]].active && !run.game.world.tileGrid.cells[next[0]][next[1]].placed
					&& (away == null || Math.abs(next[0] - away[0]) + Math.abs(next[1] - away[1]) > 2)) return next;
		}
		throw new AssertionError("no free cell next to " + Arrays.toString(cell));
	}

	@Test
	public void onANewGameThePetsDreamAndATappedDreamDropsAPile() {
		// EXPERIENCE comes first because dreams wait for experience; the waits before and after
		// TAP_DREAM space the tap from the pile check.
		GameRun run = GameRun.play(save.getRoot().getPath(), EXPERIENCE, WAIT, WAIT, WAIT, TAP_DREAM, WAIT, WAIT);

		assertEquals("one pile dropped", 1, cells(run, "rs-").size());
	}

	@Test
	public void pilesPickedUpByLongPressSlideBackFromATakenTileMoveToAFreeOneAndMergeByThree() {
		// Arrays outside the steps carry cells between lambdas, since lambdas can only capture
		// effectively final locals.
		int[][] piles = new int[3][];
		int[] moved = new int[2];
		int[] before = new int[2];
		GameRun run = GameRun.play(save.getRoot().getPath(), EXPERIENCE, WAIT, WAIT, TAP_DREAM, WAIT, WAIT, WAIT, TAP_DREAM, WAIT,
				WAIT, WAIT, TAP_DREAM, WAIT, WAIT,
				r -> {
					// toArray fills piles in board order only when the list holds at most three
					// entries; the three taps are expected to give exactly three.
					cells(r, "rs-100").toArray(piles);
					// piles[1] is already taken, so this drop must be refused.
					r.drag(ground(r, piles[0]), ground(r, piles[1]));
				},
				r -> {
					// String forms compare positions and their order, which int[] equality by
					// reference would not.
					assertEquals("dropped on a taken tile, it slid back", Arrays.deepToString(piles), Arrays.deepToString(cells(r, "rs-100").toArray()));
					// Next to piles[1] but kept away from piles[2], so this move pairs only two
					// piles and the merge is left to the last drag.
					int[] free = freeNextTo(r, piles[1], piles[2]);
					System.arraycopy(free, 0, moved, 0, 2);
					r.drag(ground(r, piles[0]), ground(r, free));
				},
				r -> {
					assertFalse("it left its tile", r.game.world.tileGrid.cells[piles[0][0]][piles[0][1]].placed);
					assertEquals("rs-100", r.game.world.tileGrid.cells[moved[0]][moved[1]].data.levelKey);
					// Counts are read just before the merging drag, so the final asserts measure
					// only its effect: if counts[100] is 12 here, it must be 17 afterwards.
					before[0] = r.game.randomizer.counts[100];
					before[1] = r.game.randomizer.counts[301];
					// Dropping the third pile beside moved, which already touches piles[1], brings
					// all three together.
					r.drag(ground(r, piles[2]), ground(r, freeNextTo(r, moved, null)));
				},
				WAIT, WAIT);

		assertTrue("the three piles merged", cells(run, "rs-100").isEmpty());
		assertEquals("five of the kind are counted", before[0] + 5, run.game.randomizer.counts[100]);
		assertEquals("and one experience", before[1] + 1, run.game.randomizer.counts[301]);
	}

	@Test
	public void aBuildingStillBeingPlacedIsDraggedWithItsButtonsAndIsNotSavedUnbuilt() {
		int[] to = new int[2];
		// The bottom button, then the resourceupgrade image clicked at 0.95 and 0.1 of its size,
		// start a placement whose cell is selectedCell.
		GameRun.play(save.getRoot().getPath(),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-1")),
				r -> r.click(GameRun.image(r.game.camera.stage, "resourceupgrade"), 0.95f, 0.1f),
				r -> {
					int[] from = {r.game.world.selectedCell.row, r.game.world.selectedCell.col};
					System.arraycopy(freeNextTo(r, from, null), 0, to, 0, 2);
					r.drag(ground(r, from), ground(r, to));
				},
				r -> {
					assertEquals("the placement followed the drag", Arrays.toString(to), Arrays.toString(new int[] {r.game.world.selectedCell.row, r.game.world.selectedCell.col}));
					assertTrue("with its build buttons", r.game.world.tileGrid.cells[to[0]][to[1]].placeholderShown);
				});

		// Reopening the same folder shows only what the first run saved. No rb- building and coins
		// still at 1000 in counts[300] mean nothing was charged or stored.
		GameRun again = GameRun.play(save.getRoot().getPath());
		assertTrue("nothing unbought was saved", cells(again, "rb-").isEmpty());
		assertEquals(1000, again.game.randomizer.counts[300]);
	}

	@Test
	public void aRaidRockComesBackAfterARestartAndOneRemovedInItsThreeStepsIsGoneFromTheBoardAndTheSave() {
		int[] rock = new int[2];
		// The S key followed by ten steps leaves one rk- rock on the board, and its cell is kept
		// for the later runs.
		GameRun.play(save.getRoot().getPath(), r -> r.game.level.stage.keyDown(Input.Keys.S), WAIT, WAIT, WAIT, WAIT, WAIT, WAIT, WAIT,
				WAIT, WAIT, r -> {
					System.arraycopy(cells(r, "rk-").get(0), 0, rock, 0, 2);
					assertTrue("it landed", r.game.world.tileGrid.cells[rock[0]][rock[1]].mainImage.isVisible());
				});

		List<GameRun.Step> steps = new ArrayList<>();
		steps.add(r -> {
			// Exactly one rock, on the same cell, after the reload.
			assertEquals("the rock came back", Arrays.deepToString(new int[][] {rock}), Arrays.deepToString(cells(r, "rk-").toArray()));
			// removing it costs goods a new game has not gathered yet: they are added as a merge adds them
			for (int kind = 107; kind < 111; kind++) r.game.randomizer.addValue(kind, 300);
			r.game.randomizer.addValue(300, 2000);
		});
		// Each of the three removal steps clicks the rock, presses the action button, checks that
		// a timer started, then forces the timer past now so the step ends without waiting.
		for (int step = 0; step < 3; step++) {
			// rock is filled by the first run before these lambdas execute, so they read its final
			// cell.
			steps.add(r -> r.click(ground(r, rock)));
			steps.add(r -> r.click(r.game.rewardState.upgradeButtons.actionButton.icon));
			steps.add(r -> {
				TileState state = r.game.world.tileGrid.cells[rock[0]][rock[1]].data;
				assertTrue("a pet is at work on it", state.timer > r.game.world.now);
				// the removal time has passed
				state.timer = r.game.world.now - 1;
			});
			steps.addAll(Arrays.asList(WAIT, WAIT, WAIT));
			// a tap beside it closes the level-up panel that the step's experience may have opened,
			// which holds the board's taps until it has shrunk away
			steps.add(r -> r.click(ground(r, freeNextTo(r, rock, null))));
			steps.addAll(Arrays.asList(WAIT, WAIT));
		}
		// The list becomes an array because play takes its steps as a trailing array.
		GameRun removed = GameRun.play(save.getRoot().getPath(), steps.toArray(new GameRun.Step[0]));
		assertTrue("gone from the board", cells(removed, "rk-").isEmpty());

		// A third run on the same folder checks that the removal reached the save.
		assertTrue("and from the save", cells(GameRun.play(save.getRoot().getPath()), "rk-").isEmpty());
	}
}
