/*
 * Owns a fixed 25 by 56 grid of GridItem objects, indexed first by column (0..24) and then by row
 * (0..55), as revealNearFocus shows. It switches their visibility for the whole grid or around the
 * focus board's view window. syncFocus swaps the focus for the current level board, and later
 * revealNearFocus calls use that board.
 */
package ui;

public class CellGrid {
	public GridItem[][] cells = new GridItem[25][56];

	private GameScreen context;

	private int depth;
	private TileBoard focus;

	// Instantiation function
	public CellGrid(GameScreen context, int id, TileBoard focus, int row) {
		this.context = context;
		this.depth = id;
		this.focus = focus;

		for (int i = 55; i > -1; i--) {
			for (int j = 24; j > -1; j--) {
				// Each item gets the focus board's ground layer and the same row argument.
				cells[j][i] = new GridItem(this.context, this.focus.groundLayer,
						j, i, this.focus, row);
			}
		}
	}

	public void hideAll() {
		int i = 0;

		do
			if (i < 56) {
				int j = 0;
				do
					if (j < 25) {
						cells[j][i].setShown(false);
						j++;
					} else {
						i++;
						break;
					}
				while (true);
			} else {
				return;
			}
		while (true);
	}

	public void refreshAll() {

		for (int i = 0; i < 56; i++) {
			for (int j = 0; j < 25; j++) {
				cells[j][i].reset();
			}
		}
	}

	public void syncFocus() {
		focus = context.level.board;
	}

	public void revealNearFocus() {
		// Rows run from visibleRows+3 down to -2 and columns from visibleCols down to 0, offset by
		// the view. Example: viewRow 0 and visibleRows 10 visit rows 13..-2, and the out-of-range
		// -1 and -2 are skipped.
		int i = this.focus.visibleRows + 3;

		do
			if (i > -3) {
				int j;
				if (this.focus.viewRow + i >= 0
						&& this.focus.viewRow + i < 56)
					j = this.focus.visibleCols;
				else {
					i--;
					continue;
				}
				do
					if (j > -1) {
						if (this.focus.viewCol + j >= 0
								&& this.focus.viewCol + j < 25) {
							GridItem grid_item;
							grid_item = cells[(this.focus.viewCol + j)][(this.focus.viewRow + i)];

							// Only active items are shown; inactive ones keep their current
							// visibility.
							if (grid_item.active) {
								
								cells[(this.focus.viewCol + j)][(this.focus.viewRow + i)].show();
							}
						}
						j--;
					} else {
						i--;
						break;
					}
				while (true);
			} else {
				return;
			}
		while (true);
	}
}
