/*
 * Detects and runs merges of matching tiles on a 25-row by 56-column staggered grid. select checks
 * whether a tile dropped at a position lands on or touches matching tiles. It flood-fills the
 * connected group into merged and highlights it when at least three tiles take part. commitMerge
 * flies every group tile to the drop cell, and checkFinish does nothing until those animations
 * end, then clears the cells, credits rewards and leaves a blank effect tile at the drop spot. The
 * merged and selected arrays and the anchor and start coordinates carry state between these calls.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class MergeController {

	private GameScreen game;
	private TileBoard board;
	/**
	 * Size of the group found by select; it must exceed 2 for a merge, and checkFinish sizes the
	 * reward from it.
	 */
	private int count;
	/**
	 * levelKey of the dragged tile; flood only joins cells whose levelKey equals it.
	 */
	private String matchKey;

	public boolean active=false;
	private boolean merging=false;


	/**
	 * anchor is the dragged tile's own cell, skipped by flood and highlightMerged; start is the
	 * drop cell where the group gathers, kept again in mergeRow/mergeCol for checkFinish.
	 */
	private int anchorRow, anchorCol;
	private int startRow, startCol;
	private int mergeRow, mergeCol;

	/**
	 * valid means select found a group of three or more; direct means the drop cell was not a
	 * placed flagged tile and the match came from its neighbours.
	 */
	public boolean valid=false;
	public boolean direct=false;

	private int pendingRows=0;
	private int pendingCols=0;

	/**
	 * Indexed [row][col]; merged holds the group found by flood, selected the cells checkFinish
	 * restores when no merge is running.
	 */
	public boolean[][] merged=new boolean[25][56];
	public boolean[][] selected=new boolean[25][56];



	public MergeController(GameScreen game, TileBoard board){
		this.game=game; this.board=board;

	}

	// Recursively marks matching neighbours on the staggered grid; odd columns shift the row by one.
	private void flood(int row, int col) {
		int r, c;
		// For an even column in is 0, so the cells checked are (row, col±1) and (row-1, col±1);
		// for an odd column they are (row+1, col±1) and (row, col±1). Cells in the same column are
		// never visited.
		int in = (col % 2);
		r = row + in; c = col + 1;
		if (r < 25) {
			if (c < 56) {
				if (!board.tileGrid.cells[r][c].busy) {
					TileState state = board.tileGrid.cells[r][c].data;
					if (state.flagged){
						if (r < 25 && r > -1 && c < 56 && c > -1 && board.tileGrid.cells[r][c].placed)
							if (!merged[r][c])
								if (r != anchorRow || c != anchorCol)
									if (state.levelKey.equals(matchKey)) {
										// Marking before recursing stops the search from
										// re-entering this cell through a loop; count grows by one
										// for each newly joined cell.
										merged[r][c] = true;

										flood(r, c);
										count++;
									}
					}
				}
			}
		}
		r = row - 1 + in; c = col + 1;
		if (r > -1) {
			if (c < 56) {
				if (!board.tileGrid.cells[r][c].busy) {
					TileState state = board.tileGrid.cells[r][c].data;
					if (state.flagged){
						if (r < 25 && r > -1 && c < 56 && c > -1 && board.tileGrid.cells[r][c].placed)
							if (!merged[r][c])
								if (r != anchorRow || c != anchorCol)
									if (state.levelKey.equals(matchKey)) {
										merged[r][c] = true;

										flood(r, c);
										count++;
									}
					}
				}
			}
		}
		r = row + in; c = col - 1;
		if (r < 25) {
			if (c > -1) {
				if (!board.tileGrid.cells[r][c].busy) {
					TileState state = board.tileGrid.cells[r][c].data;
					if (state.flagged)
					if (r < 25 && r > -1 && c < 56 && c > -1 && board.tileGrid.cells[r][c].placed)
						if (!merged[r][c])
							if (r != anchorRow || c != anchorCol)
								if (state.levelKey.equals(matchKey)) {
									merged[r][c] = true;

									flood(r, c);
									count++;
								}
				}
			}
		}
		r = row - 1 + in; c = col - 1;
		if (r > -1) {
			if (c > -1) {
				if (!board.tileGrid.cells[r][c].busy) {
					TileState state = board.tileGrid.cells[r][c].data;
					if (state.flagged){
						if (r < 25 && r > -1 && c < 56 && c > -1 && board.tileGrid.cells[r][c].placed)
							if (!merged[r][c])
								if (r != anchorRow || c != anchorCol)
									if (state.levelKey.equals(matchKey)) {
										merged[r][c] = true;

										flood(r, c);
										count++;
									}
					}
				}
			}
		}
	}

	/**
	 * tile gives the drop cell and the data dropped there, existing gives the dragged tile's own
	 * cell and its levelKey; results land in valid, direct, count and merged.
	 */
	public void select(Cell2 tile, Cell2 existing) {
		direct = false;
		valid=false;

		// Only a tile that is neither placed nor dragging, or any tile of rank 3, is checked;
		// otherwise valid and direct stay false.
		if ((!tile.placed && !tile.dragging) || tile.data.rank==3) {
			matchKey = existing.data.levelKey;
			// Dropped onto a placed flagged cell: valid only if its levelKey matches, and direct
			// stays false.
			if (board.tileGrid.cells[tile.tileX][tile.tileY].placed && board.tileGrid.cells[tile.tileX][tile.tileY].data.flagged) {
				if (tile.data.levelKey.equals(matchKey))
					valid = true;
			} else {
				// Otherwise the same four staggered neighbours as flood are checked, skipping the
				// dragged tile's own cell; any match makes the drop direct.
				int in=tile.tileY % 2;
				if (tile.tileX + in < 25 && tile.tileY + 1 < 56 && !board.tileGrid.cells[tile.tileX + in][tile.tileY + 1].busy)
					if (board.tileGrid.cells[tile.tileX + in][tile.tileY + 1].data.flagged)
						if (board.tileGrid.cells[tile.tileX + in][tile.tileY + 1].placed)
							if (!(existing.tileX == tile.tileX + in && existing.tileY == tile.tileY + 1))
								if (board.tileGrid.cells[tile.tileX + in][tile.tileY + 1].data.levelKey.equals(existing.data.levelKey))
									valid = true;
				if (tile.tileX - 1 + in > -1 && tile.tileY + 1 < 56 )
					if (!board.tileGrid.cells[tile.tileX - 1 + in][tile.tileY + 1].busy)
						if (board.tileGrid.cells[tile.tileX - 1 + in][tile.tileY + 1].data.flagged)
							if (board.tileGrid.cells[tile.tileX - 1 + in][tile.tileY + 1].placed)
								if (!(existing.tileX == tile.tileX + in - 1 && existing.tileY == tile.tileY + 1))
									if (board.tileGrid.cells[tile.tileX - 1 + in][tile.tileY + 1].data.levelKey.equals(existing.data.levelKey))
										valid = true;
				if (tile.tileX + in < 25 && tile.tileY - 1 > -1)
					if (!board.tileGrid.cells[tile.tileX + in][tile.tileY - 1].busy)
						if (board.tileGrid.cells[tile.tileX + in][tile.tileY - 1].data.flagged)
							if (board.tileGrid.cells[tile.tileX + in][tile.tileY - 1].placed)
								if (!(existing.tileX == tile.tileX + in && existing.tileY == tile.tileY - 1))
									if (board.tileGrid.cells[tile.tileX + in][tile.tileY - 1].data.levelKey.equals(existing.data.levelKey))
										valid = true;
				if (tile.tileX - 1 + in > -1 && tile.tileY - 1 > -1)
					if (!board.tileGrid.cells[tile.tileX-1+in][tile.tileY - 1].busy)
						if (board.tileGrid.cells[tile.tileX-1+in][tile.tileY - 1].data.flagged)
							if (board.tileGrid.cells[tile.tileX-1+in][tile.tileY - 1].placed)
								if (!(existing.tileX == tile.tileX - 1 + in && existing.tileY == tile.tileY - 1))
									if (board.tileGrid.cells[tile.tileX - 1 + in][tile.tileY - 1].data.levelKey.equals(existing.data.levelKey))
										valid = true;
				if (valid)
					direct = true;
			}


			if (valid) {

				for (int j = 0; j < 56; j++)
					for (int k = 0; k < 25; k++)
						merged[k][j] = false;

				merged[tile.tileX][tile.tileY] = true;
				// A non-direct drop starts at 2, the tile under the drop plus the dragged one; a
				// direct drop starts at 1. Flood then adds each connected match, so a direct drop
				// beside two separate matches gives 1+2=3.
				count = 1;

				if (!direct)
					count++;

				anchorRow = existing.tileX;
				anchorCol = existing.tileY;
				startRow = tile.tileX;
				startCol = tile.tileY;

				flood(tile.tileX, tile.tileY);
				// Dropping a tile back onto its own cell would count it twice, so one is taken
				// off.
				if (!direct)
					if (startRow == anchorRow && startCol == anchorCol)
						count--;

				// Groups of two or fewer clear valid, so no merge is offered.
				if (count > 2) {
					highlightMerged();
				} else {
					valid = false;
				}

			}
		}

	}

	/**
	 * Sets hovered on every group cell except the anchor cell.
	 */
	public void highlightMerged(){

		for (int j = 0; j < 56; j++)
			for (int k = 0; k <  25; k++)
				if (merged[k][j])
					if (k != anchorRow || j != anchorCol) {
						board.tileGrid.cells[k][j].setHovered(true);

					}

	}

	public void commitMerge() {

		active = true;
		merging = true;

		int cx, cy;

		board.tapHighlight.addAction(Actions.fadeOut(0.125f));

		mergeRow = startRow;
		mergeCol = startCol;

		// Direct drop: the dragged tile's cell is cleared now and a new tile of the matched key is
		// built at the drop cell, its image placed where the drag ended so it animates from there.
		if (direct) {
			int start1x = (int) board.tileGrid.cells[anchorRow][anchorCol].dragGroup.getX();
			int start1y = (int) board.tileGrid.cells[anchorRow][anchorCol].dragGroup.getY();

			board.tileGrid.cells[anchorRow][anchorCol].reset(true, true);

			board.tileGrid.cells[anchorRow][anchorCol].notifyBoard();
			board.tileGrid.cells[startRow][startCol].build(startRow, startCol, 1, this.matchKey);
			board.tileGrid.cells[startRow][startCol].updateVisibility(true);
			board.tileGrid.cells[startRow][startCol].mainImage.setX(start1x);
			board.tileGrid.cells[startRow][startCol].mainImage.setY(start1y);

			cx = board.tileGrid.cells[startRow][startCol].originX;
			cy = board.tileGrid.cells[startRow][startCol].originY;

			// A running loaderFour bound to a cell being cleared is expired; checkFinish repeats
			// this check for every cell it clears.
			if (board.loaderFour!=null)
				if (board.loaderFour.running)
					if (board.loaderFour.cell.row==anchorRow && board.loaderFour.cell.col==anchorCol)
						board.loaderFour.expire();

		}

		else{

			// Not direct: the dragged tile keeps its cell until checkFinish; its image moves to
			// the drag position and it joins merged so it flies with the group.
			cx = board.tileGrid.cells[startRow][startCol].originX;
			cy = board.tileGrid.cells[startRow][startCol].originY;

			board.tileGrid.cells[anchorRow][anchorCol].mainImage.setX(board.tileGrid.cells[anchorRow][anchorCol].dragGroup.getX());
			board.tileGrid.cells[anchorRow][anchorCol].mainImage.setY(board.tileGrid.cells[anchorRow][anchorCol].dragGroup.getY());

			merged[anchorRow][anchorCol] = true;

		}

		// Each group cell flies to the drop cell's origin (cx, cy); checkFinish waits for these
		// actions.
		for (int j = 56-1; j > -1; j--) {
			for (int k = 0; k < 25; k++) {
				if (merged[k][j]){
					board.tileGrid.cells[k][j].flyTo(cx,cy,anchorRow,anchorCol);
				}
			}
		}

		game.saveManager.playSound("merge");

	}

	/**
	 * Each branch returns without change while any involved cell still has actions on its
	 * dragGroup, so the method must be called again until all are idle.
	 */
	public void checkFinish() {

		if (merging) {
			boolean error = false;
			for (int j = 0; j < 56; j++) {
				for (int k = 0; k <  25; k++) {
					if (merged[k][j])
						if (board.tileGrid.cells[k][j].dragGroup.getActions().size != 0) {
							error = true;
							break;
						}
				}
				if (error)
					break;
			}
			if (!error) {


				// In the non-direct case commitMerge left the dragged tile's cell intact, so it is
				// cleared here.
				if (!direct) {
					board.tileGrid.cells[anchorRow][anchorCol].reset(true, true);
					board.tileGrid.cells[anchorRow][anchorCol].notifyBoard();
					if (board.loaderFour!=null)
						if (board.loaderFour.running)
							if (board.loaderFour.cell.row==anchorRow && board.loaderFour.cell.col==anchorCol)
								board.loaderFour.expire();
				}
				merging = false;
				int level = -1;
				// Each group cell is cleared and frees one resource slot; the level comes from the
				// first group cell in column-major order, read from game.world.tileGrid with
				// non-digits stripped, and parseInt throws NumberFormatException if no digits
				// remain.
				for (int j = 0; j < 56; j++) {
					for (int k = 0; k <  25; k++) {
						if (merged[k][j]) {
							board.tileGrid.cells[k][j].reset(true, true);
							board.tileGrid.cells[k][j].notifyBoard();
							game.resourceState.resourceCount--;
							game.resourceState.freeSlotCount++;
							if (level == -1) {
								String nums = game.NON_DIGITS.matcher(game.world.tileGrid.cells[k][j].data.levelKey).replaceAll("");
								level = Integer.parseInt(nums);
							}
							if (board.loaderFour!=null)
								if (board.loaderFour.running)
									if (board.loaderFour.cell.row==k && board.loaderFour.cell.col==j)
										board.loaderFour.expire();
						}
					}
				}

				// Rewards grow with group size beyond two: a group of 4 adds 10 under the level
				// and 2 under 301. level stays -1 only if no cell was merged, and is then clamped
				// to 0.
				game.randomizer.addValue(Math.max(0, level), Math.max(0, 5 * (count - 2)));
				game.randomizer.addValue(301,Math.max(0,(count-2)));

				// The drop cell becomes a blank tile showing the effect for the same level and
				// amount.
				board.tileGrid.cells[mergeRow][mergeCol].build(mergeRow, mergeCol,1, "blank");
				board.tileGrid.cells[mergeRow][mergeCol].setEffect(level, Math.max(0, 5 * (count - 2)));

				if (level>199 && level<204)
					game.level.progress.setBottomButtonState(2,true);

				game.gameEffects.onItemCollected(13);
			}
		} else {
			// No merge running: once the selected cells stop moving they return to their stored
			// positions and the controller goes idle.
			boolean error = false;
			for (int j = 0; j < 56; j++) {
				for (int k = 0; k <  25; k++) {
					if (selected[k][j])
						if (board.tileGrid.cells[k][j].dragGroup.getActions().size != 0) {
							error = true;
							break;
						}
				}
				if (error)
					break;
			}
			if (!error) {

				for (int j = 0; j < 56; j++) {
					for (int k = 0; k <  25; k++) {
						if (selected[k][j]) {
							board.tileGrid.cells[k][j].restorePosition();
						}
					}
				}

				active = false;
				valid = false;
				board.hideTiles();
			}
		}
	}

}
