/*
 * Tracks up to sixteen board cells: add stores a row and column in the first slot whose row is -1,
 * or drops them if none is free, and releaseFinished restores each stored cell once its drag group
 * has no actions left, freeing its slot.
 */
package ui;

public class EffectQueue {

	private TileBoard owner;
	private CellIndex slots[] = new CellIndex[16];

	public EffectQueue(TileBoard t) {
		owner = t;
		for (int i=0;i<16;i++) {
			slots[i] = new CellIndex(-1,-1);
		}
	}

	public void add(int row, int col) {
		boolean inserted = false;
		for (int i=0;i<16 && !inserted;i++) {
			if (slots[i].row == -1) {
				slots[i].row = row;
				slots[i].col = col;
				inserted = true;
			}
		}
	}

	public void releaseFinished() {
		for (int i=0;i<16;i++) {
			if (slots[i].row != -1) {
				Cell2 p = owner.tileGrid.cells[slots[i].row][slots[i].col];
				// A null cell, or one without a drag group, stays queued and is checked again on
				// the next call.
				if (p != null && p.dragGroup != null && !p.dragGroup.hasActions()) {
					owner.tileGrid.cells[slots[i].row][slots[i].col].restorePosition();
					slots[i].row = -1;
				}
			}
		}
	}

}
