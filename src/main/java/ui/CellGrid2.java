/*
 * Holds a fixed 25-by-56 grid of Cell2 objects, indexed [column][row], and controls which of them
 * are shown as the board view scrolls. The constructor creates every cell up front and hands each
 * one its row's group from the board, so later calls only reset, rebuild or toggle existing cells.
 * revealCell rebuilds a single cell with an image, reset wipes every cell's state and the board's
 * tile positions, and updateVisibility reads the board's view offsets and pixel tables to turn on
 * cells near the visible window and set each row group's visibility. Every method reads the stored
 * board, so refreshBoard has to run when the level's board changes, or they keep working on the
 * old one.
 */
package ui;

//------------------------------------------------------------------------------
// Grid used internally by the game
//------------------------------------------------------------------------------
public class CellGrid2 {
    
    private GameScreen game;
    public Cell2[][] cells;
    private int columnCount;
    private TileBoard board;
    
    public CellGrid2(GameScreen gameRef, int columns, TileBoard tileBoard, int layerId) {
        // The array is [x][y]: the first index is one of 25 columns and the second one of 56 rows,
        // and every loop and bounds check below uses these same literal sizes.
        cells = new Cell2[25][56];
        game = gameRef;
        columnCount = columns;
        board = tileBoard;
        
        for (int y = 0; y < 56; y ++) {
            for (int x = 0; x < 25; x ++) {
                // Each cell gets the group of its own row, since columnGroups is indexed by y,
                // which lets updateVisibility hide a whole row by toggling that one group.
                cells[x][y] = new Cell2(
                        game,
                        board.columnGroups[y],
                        x,
                        y,
                        board,
                        layerId);
            }
        }
        
    }
    
    /**
     * updateVisibility only ever passes true to cells, so hiding cells is left to this method.
     */
    public void hideAll() {
        for (int y = 0; y < 56; y ++) {
            for (int x = 0; x < 25; x ++) {
                cells[x][y].updateVisibility(false);
            }
        }
    }
    
    public void revealCell(final int x, final int y, String imageName) {
        // Coordinates outside the grid are ignored without error, so callers may pass neighbours
        // of edge cells without checking.
        if (x > -1 && y > -1 && x < 25 && y < 56) {
            cells[x][y].reset(true, true);
            cells[x][y].build(x, y, columnCount, imageName);
        }
    }
    
    public void reset() {
        for (int y = 0; y < 56; y ++) {
            for (int x = 0; x < 25; x ++) {
                cells[x][y].reset(true, true);
                cells[x][y].locked = false;
                cells[x][y].busy = false;
                cells[x][y].reserveY = 0;
                cells[x][y].buildingType = -1;
                // data is replaced with a new TileState rather than cleared, so any code still
                // holding the old object no longer shares state with this cell.
                cells[x][y].data = null;
                cells[x][y].data = new TileState();
            }
        }
        
        // Runs after every cell has been cleared, emptying the board's record of tile positions as
        // well.
        board.cellPositions.clearTiles();
    }
    
    /**
     * Repoints the grid at the current level's board; the cells keep whatever board they were
     * given when constructed.
     */
    public void refreshBoard() {
        board = game.level.board;
    }
    
    // Update visibility for items that come into view during scrolling
    public void updateVisibility() {
        
        // Reveal newly visible buildings
        int startX;
        int startY;
        // In the loops below, col is an offset added to viewRow and so picks a row (y), while row
        // is an offset added to viewCol and so picks a column (x).
        boolean visible;
        
        // Rows before the view
        for (int col = -11; col < 0; col ++) {
            // The first pass covers the 11 rows above the view, viewRow-11 to viewRow-1, whose
            // tall buildings may still reach down into it.
            startY = board.viewRow;
            if (startY + col >= 0 && startY + col < 56) {
                // Becomes true when any cell in this row is shown and then decides the row group's
                // visibility.
                visible = false;
                for (int row = -2; row < 0; row ++) {
                    startX = board.viewCol;
                    if (startX + row >= 0 && startX + row < 25 &&
                            cells[startX + row][startY + col].placed) {
                        // A cell above the view counts only if its row's y plus its height plus a
                        // 128 margin passes the y of the first visible row; e.g. rowYs 100 and
                        // height 200 give 428, shown if rowYs[viewRow] is 400 but not if it is
                        // 450.
                        if (board.rowYs[startY + col] + cells[startX + row][startY + col].height + 128 > board.rowYs[startY]) {
                            // Compare right edge with the edge of the visible columns
                            if (cells[startX + row][startY + col].originX + cells[startX + row][startY + col].width > 
                                    board.columnXs[board.visibleCols]) {
                                cells[startX + row][startY + col].updateVisibility(true);
                                visible = true;
                            }
                        }
                    }
                }
                // Columns inside the view need only the height test.
                for (int row = 0; row < board.visibleCols; row ++) {
                    startX = board.viewCol;
                    if (startX + row >= 0 && startX + row < 25 &&
                            cells[startX + row][startY + col].placed) {
                        if (board.rowYs[startY + col] + cells[startX + row][startY + col].height + 128 > board.rowYs[startY]) {
                            cells[startX + row][startY + col].updateVisibility(true);
                            visible = true;
                        }
                    }
                }
                // The two columns past the right edge are shown only when their originX also lies
                // left of columnXs[visibleCols + viewCol].
                for (int row = board.visibleCols; row < board.visibleCols + 2; row ++) {
                    startX = board.viewCol;
                    if (startX + row >= 0 && startX + row < 25 &&
                            cells[startX + row][startY + col].placed) {
                        if (board.rowYs[startY + col] + cells[startX + row][startY + col].height + 128 > board.rowYs[startY]) {
                            // Compare origins with right edge
                            if (cells[startX + row][startY + col].originX < board.columnXs[board.visibleCols + startX]) {
                                cells[startX + row][startY + col].updateVisibility(true);
                                visible = true;
                            }
                        }
                    }
                }
                // Hides the whole row group when no cell in it qualified in this pass, whatever
                // the cells' own flags.
                board.columnGroups[board.viewRow + col].setVisible(visible);
            }
        }
        
        // Main
        for (int col = 0; col < board.visibleRows + 2; col ++) {
            // The second pass covers visibleRows + 2 rows starting at viewRow, so two rows below
            // the view are prepared too.
            startY = board.viewRow;
            if (startY + col >= 0 && startY + col < 56) {
                visible = false;
                for (int row = -2; row < 0; row ++) {
                    startX = board.viewCol - 0;
                    // Only the lower bound is checked because row is negative here; this test uses
                    // a 512 margin on the right edge instead of the height test.
                    if (startX + row >= 0 && 
                            cells[startX + row][startY + col].placed) {
                        // Compare right edge, with a margin, with the edge of the visible columns
                        if (cells[startX + row][startY + col].originX + cells[startX + row][startY + col].width +
                                512 > board.columnXs[board.visibleCols]) {
                            cells[startX + row][startY + col].updateVisibility(true);
                            visible = true;
                        }
                    }
                }
                // Starting at -1 overlaps the loop above, so the column just left of the view is
                // shown whenever it has a placed cell, whatever the margin test gave; the range
                // also runs one column past the right edge.
                for (int row = -1; row < board.visibleCols + 1; row ++) {
                    startX = board.viewCol;
                    if (startX + row >= 0 && startX + row < 25 &&
                            cells[startX + row][startY + col].placed) {
                        // Always show buildings on visible columns
                        cells[startX + row][startY + col].updateVisibility(true);
                        visible = true;
                    }
                }
                // One column beyond the visible ones
                for (int row = board.visibleCols + 1; row < board.visibleCols + 2; row ++) {
                    
                    startX = board.viewCol;
                    // Only the upper bound is checked because row is positive; this column,
                    // visibleCols + 1 past viewCol, is shown only if its origin is left of
                    // columnXs[visibleCols + viewCol].
                    if (startX + row < 25 &&
                            cells[startX + row][startY + col].placed) {
                        if (cells[startX + row][startY + col].originX < board.columnXs[board.visibleCols + startX]) {
                            cells[startX + row][startY + col].updateVisibility(true);
                            visible = true;
                        }
                    }
                }
                board.columnGroups[board.viewRow + col].setVisible(visible);
            }
        }
                
    }
    
}
