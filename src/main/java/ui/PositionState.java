/*
 * Plain mutable record with no methods: the constructor sets originX and originY, lastDirection
 * starts at -1, seed at zero, and both four-slot arrays start as zeros.
 */
package ui;

public class PositionState {
    int mode;
    int depth;
    int lastDirection = -1;
    int[] rowCounts = new int[4];
    int[] colCounts = new int[4];
    long seed = 0;
    int originX;
    int originY;

    public PositionState(int x, int y) {
        this.originX = x;
        this.originY = y;
    }
}
