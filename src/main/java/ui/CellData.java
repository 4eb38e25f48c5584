/*
 * Mutable per-cell record of level, grid position, lock flag and timing state.
 */
package ui;

public class CellData {
    public byte level;
    public int gridX;
    public int gridY;
    public boolean locked = false;
    public long startTime = 0L;
    public boolean done = false;
}
