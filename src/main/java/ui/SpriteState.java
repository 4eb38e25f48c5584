/*
 * Plain data record for a sprite, holding a kind, two-element index and bound arrays, cell
 * position and origin, scale, size and depth. The constructor sets highIndices and lowBounds to -1
 * and highBounds to 1, leaving lowIndices at 0.
 */
package ui;

import com.badlogic.gdx.math.Vector2;

public class SpriteState {

    public int kind;
    public int[] lowIndices = new int[2];
    public int[] highIndices = new int[2];
    public int[] lowBounds = new int[2];
    public int[] highBounds = new int[2];

    public CellIndex position = new CellIndex(0, 0);
    public CellIndex origin = new CellIndex(0, 0);
    public Vector2 scale = new Vector2(1.0f, 1.0f);

    public float width, height;
    public float depth;

    public SpriteState() {
        this.highIndices[0] = -1;
        this.lowBounds[0] = -1;
        this.highIndices[1] = -1;
        this.lowBounds[1] = -1;
        this.highBounds[0] = 1;
        this.highBounds[1] = 1;
    }

}
