/*
 * Supplies outline polygons for eight shapes, picked by a name that must contain "rk-" and whose
 * remaining characters give the index. The constructor fills the table once, and find rebuilds it
 * before each lookup, then returns a new Polygon over the chosen outline's vertices. Each outline
 * is a flat x,y vertex list, and entries 6 and 7 are enlarged by half after being built.
 */
package ui;

import com.badlogic.gdx.math.Polygon;

public class ShapeLoader {

    /**
     * Eight outlines, indexed 0 to 7 by the number that find parses.
     */
    private Polygon[] shapes;

    public ShapeLoader() {
        this.shapes = new Polygon[8];
        this.initShapes();
    }

    private void initShapes() {
        // Each array alternates x and y, so this outline has seven vertices, starting at (111, 0).
        this.shapes[0] = new Polygon(new float[]{111.0F, 0.0F, 210.0F, 37.0F, 184.0F, 130.0F, 149.0F, 160.0F, 85.0F, 156.0F, 27.0F, 126.0F, 0.0F, 45.0F});
        this.shapes[1] = new Polygon(new float[]{77.0F, 0.0F, 200.0F, 17.0F, 224.0F, 40.0F, 207.0F, 100.0F, 187.0F, 117.0F, 182.0F, 160.0F, 168.0F, 182.0F, 143.0F, 188.0F, 113.0F, 188.0F, 72.0F, 170.0F, 63.0F, 140.0F, 54.0F, 133.0F, 20.0F, 112.0F, 24.0F, 100.0F, 21.0F, 88.0F, 8.0F, 80.0F, 0.0F, 35.0F});
        this.shapes[2] = new Polygon(new float[]{108.0F, 0.0F, 217.0F, 64.0F, 215.0F, 106.0F, 204.0F, 118.0F, 130.0F, 146.0F, 111.0F, 146.0F, 83.0F, 130.0F, 61.0F, 113.0F, 8.0F, 85.0F, 5.0F, 62.0F});
        this.shapes[3] = new Polygon(new float[]{99.0F, 0.0F, 143.0F, 0.0F, 256.0F, 50.0F, 256.0F, 58.0F, 157.0F, 106.0F, 135.0F, 139.0F, 118.0F, 147.0F, 94.0F, 147.0F, 83.0F, 132.0F, 62.0F, 122.0F, 54.0F, 97.0F, 14.0F, 85.0F, 0.0F, 55.0F});
        this.shapes[4] = new Polygon(new float[]{111.0F, 0.0F, 228.0F, 18.0F, 248.0F, 59.0F, 237.0F, 90.0F, 208.0F, 103.0F, 197.0F, 121.0F, 172.0F, 135.0F, 133.0F, 126.0F, 126.0F, 107.0F, 116.0F, 135.0F, 85.0F, 147.0F, 78.0F, 147.0F, 42.0F, 114.0F, 33.0F, 75.0F, 20.0F, 82.0F, 8.0F, 80.0F, 0.0F, 63.0F});
        this.shapes[5] = new Polygon(new float[]{128.0F, 0.0F, 257.0F, 63.0F, 213.0F, 100.0F, 185.0F, 115.0F, 206.0F, 133.0F, 210.0F, 157.0F, 220.0F, 165.0F, 210.0F, 181.0F, 219.0F, 203.0F, 236.0F, 212.0F, 257.0F, 205.0F, 257.0F, 243.0F, 236.0F, 272.0F, 209.0F, 293.0F, 180.0F, 296.0F, 144.0F, 283.0F, 125.0F, 264.0F, 108.0F, 268.0F, 84.0F, 308.0F, 72.0F, 308.0F, 61.0F, 250.0F, 38.0F, 216.0F, 36.0F, 194.0F, 39.0F, 154.0F, 49.0F, 138.0F, 87.0F, 131.0F, 80.0F, 120.0F, 38.0F, 99.0F, 0.0F, 62.0F});
        this.shapes[6] = new Polygon(new float[]{64.0F, 0.0F, 121.0F, 18.0F, 122.0F, 32.0F, 105.0F, 59.0F, 107.0F, 70.0F, 58.0F, 87.0F, 49.0F, 73.0F, 31.0F, 62.0F, 23.0F, 70.0F, 13.0F, 58.0F, 20.0F, 53.0F, 4.0F, 49.0F, 19.0F, 21.0F, 40.0F, 5.0F});
        // Scales outline 6 by 1.5 through the array the polygon returns, so (64, 0) becomes (96,
        // 0), then wraps the scaled array in a new Polygon.
        float[] vertices = this.shapes[6].getVertices();

        int i;
        for (i = 0; i < vertices.length; ++i) {
            vertices[i] *= 1.5F;
        }

        this.shapes[6] = new Polygon(vertices);
        this.shapes[7] = new Polygon(new float[]{78.0F, 0.0F, 144.0F, 28.0F, 124.0F, 49.0F, 104.0F, 122.0F, 112.0F, 140.0F, 88.0F, 151.0F, 74.0F, 147.0F, 73.0F, 131.0F, 63.0F, 128.0F, 57.0F, 87.0F, 47.0F, 58.0F, 0.0F, 35.0F});
        // Outline 7 gets the same 1.5 scaling, so (144, 28) becomes (216, 42).
        vertices = this.shapes[7].getVertices();

        for (i = 0; i < vertices.length; ++i) {
            vertices[i] *= 1.5F;
        }

        this.shapes[7] = new Polygon(vertices);
    }

    public Polygon find(String name) {
        // A name without "rk-" returns null before any parsing.
        if (!name.contains("rk-")) {
            return null;
        }
        // Deletes every match of GameScreen.NON_DIGITS and parses what is left; parseInt throws
        // NumberFormatException when nothing parsable remains.
        int index = Integer.parseInt(GameScreen.NON_DIGITS.matcher(name).replaceAll(""));
        Polygon shape = null;
        // An index of 8 or more returns null.
        if (index < this.shapes.length) {
            // Rebuild so the returned copy starts from fresh vertices
            initShapes();
            shape = new Polygon(this.shapes[index].getVertices());
        }
        return shape;
    }
}
