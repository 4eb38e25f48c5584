/*
 * Mutable row and column pair filled by its one constructor.
 */
package ui;

public class CellIndex {
    public int row = 0;
    public int col = 0;
    public CellIndex(int row, int col) {
        this.row = row;
        this.col = col;
    }
}
