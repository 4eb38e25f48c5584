package ui;

import java.lang.reflect.Array;

public class PlacementGrid {
	private TileBoard map;

	public CellIndex[][] indices = cellIndexGrid(25, 56);
	private CellIndex[][] savedTiles = cellIndexGrid(25, 56);

	public PlacementGrid (GameScreen game, TileBoard map) {
		this.map = map;
		clearTiles();
	}

	// записывает -1 в ячейки, занимаемые шаблоном state в позиции x, y (нечётные строки сдвинуты)
	private void markFootprint (int x, int y, TileState state, CellIndex[][] grid) {
		// Odd rows are staggered. shift grows on each odd absolute row, each column also moves one
		// row down (row + y + col), and every second column on an even row steps x back one.
		// Nothing checks bounds, so the footprint must stay inside 25x56.
		int offset = y % 2;
		int shift = 0;

		for (int row = 0; row < state.cap; row++) {
			int sub = (y + row) % 2;

			if (sub != 0) {
				shift += 1;
			}

			for (int col = 0; col < state.count; col++) {
				int xOffset = sub == 0 && col % 2 != 0 ? -1 : 0;
				int xAdjust = (x + col - shift) + offset - (col / 2);

				grid[xAdjust + xOffset][row + y + col].row = -1;
			}
		}
	}

	// сбрасывает все тайлы в -1 (пустой)
	public void clearTiles () {
		for (int col = 0; col < 25; col++) {
			for (int row = 0; row < 56; row++) {
				indices[col][row] = new CellIndex(-1, -1);
				savedTiles[col][row] = new CellIndex(-1, -1);
			}
		}
	}

	// сбрасывает в -1 ячейки основной сетки, занимаемые шаблоном pattern
	public void markTiles (int x, int y, TileState pattern) {
		markFootprint(x, y, pattern, indices);
	}

	// проверяет, можно ли разместить постройку p в позиции x, y
	public boolean canPlace (int x, int y, Cell2 p) {
		boolean result = true;
		int checkX = x - p.data.count / 2;
		int checkY = y;

		// The horizontal bounds are x - count/2 >= 0 and x + count/2 <= 24, and the vertical bound
		// is y + cap <= 55 and y + cap + count - 2 <= 55. For example, count 3 at x 1 gives checkX 0 and passes.
		if (checkX < 0) {
			result = false;
		}

		if (x + p.data.count / 2 > 24) {
			result = false;
		}

		if (checkY + p.data.cap > 55 || checkY + p.data.cap + p.data.count - 2 > 55) {
			result = false;
		}

		if (result) {
			// A one-cell building checks only tiles[x][y]. It skips the overlay and the copy.
			if (p.data.count == 1 && p.data.cap == 1) {
				if (indices[x][y].row != -1) {
					result = false;
				}
			}
			else {
				// Values are copied, not references, so freeing the building's own cells below
				// leaves tiles untouched.
				for (int col = 0; col < 25; col++) {
					for (int row = 0; row < 56; row++) {
						savedTiles[col][row].row = indices[col][row].row;
						savedTiles[col][row].col = indices[col][row].col;
					}
				}

				// во временной копии освобождается текущее место самой постройки
				markFootprint(p.tileX, p.tileY, p.data, savedTiles);

				int offset = y % 2;
				int shift = 0;

				for (int row = 0; row < p.data.cap; row++) {
					int sub = (y + row) % 2;

					if (sub != 0) {
						shift += 1;
					}

					for (int col = 0; col < p.data.count; col++) {
						int xOffset = sub == 0 && col % 2 != 0 ? -1 : 0;
						int xAdjust = (x + col - shift) + offset - (col / 2);

						// A cell is rejected if the copy still holds an occupant there, or if its
						// overlay cell is not blocked.
						if (savedTiles[xAdjust + xOffset][row + y + col].row != -1 || !map.overlayGrid.cells[xAdjust + xOffset][row + y + col].active) {
							return false;
						}
					}
				}
			}
		}

		return result;
	}

	// создаёт двумерную сетку объектов CellIndex с указанными размерами
	private CellIndex[][] cellIndexGrid (int width, int height) {
		@SuppressWarnings("unchecked")
		final CellIndex[][] grid = (CellIndex[][]) Array.newInstance(CellIndex.class, new int[] {width, height});

		return grid;
	}
}
