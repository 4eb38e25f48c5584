package ui;

/**
 * Row and column pair for a grid position.
 */
public class CellIndex {
    int row = 0;
    int col = 0;
    public CellIndex(int row, int col) {
        this.row = row;
        this.col = col;
    }
}
