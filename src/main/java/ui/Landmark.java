package ui;

/**
 * A hotspot: nine neighbouring cells that bounce together, the sampled cell first. Cells outside
 * the grid are stored as (-1, -1).
 */
public class Landmark {
    public int id;
    public CellIndex[] neighbors = new CellIndex[9];

    /**
     * Only the nine references are dropped. The id is kept, and the array keeps its length of
     * nine.
     */
    public void clear() {
        for (int i = 0; i < 9; i++) {
            this.neighbors[i] = null;
        }
    }
}
