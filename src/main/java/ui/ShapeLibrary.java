/*
 * Keeps a fixed table of outline polygons, each a flat list of x, y vertex pairs in the polygon's
 * own coordinates, and looks one up by the number embedded in a name. The array has twelve slots,
 * but the constructor fills only indexes 0 to 3.
 */
package ui;

import com.badlogic.gdx.math.Polygon;

public class ShapeLibrary {
	private Polygon[] shapes;

	public ShapeLibrary() {
		shapes = new Polygon[12];
		shapes[0] = new Polygon(new float[] { 125, 0, 235, 60, 221, 81, 222, 137,
				233, 145, 235, 161, 194, 214, 173, 253, 175, 285,
				167, 297, 149, 303, 138, 299, 131, 271, 96, 254, 62, 264, 
				51, 248, 46, 227, 32, 225, 20, 211, 28, 175, 4, 155, 24, 130, 
				26, 86, 9, 63});
		shapes[1] = new Polygon(new float[] { 80, 0, 122, 9, 150, 27, 155, 42,
				149, 81, 152, 130, 161, 149, 159, 163, 147, 178,
				130, 192, 132, 205, 123, 216, 102, 226, 62, 226, 
				40, 212, 34, 199, 39, 187, 16, 174, 8, 156, 17, 116, 13, 43, 
				25, 21, 59, 4});
		shapes[2] = new Polygon(new float[] { 137, 0, 170, 23, 183, 51, 180, 150,
				188, 172, 188, 195, 153, 227, 151, 250, 137, 263,
				104, 272, 74, 272, 47, 262, 34, 250, 28, 221, 5, 201, 
				0, 183, 7, 140, 3, 48, 37, 0});
		shapes[3] = new Polygon(new float[] { 94, 0, 176, 38, 180, 92, 173, 119,
				175, 190, 186, 212, 186, 235, 168, 255, 143, 270,
				123, 273, 119, 284, 106, 296, 81, 296, 64, 286, 
				60, 275, 16, 255, 0, 228, 9, 165,6, 85, 6, 39});
	}
	// names look like "str-<n>"; the digits pick the shape
	public Polygon find(String name) {
		// A null name throws NullPointerException here. Names without the prefix give null before
		// any parsing.
		if (!name.contains("str-")) return null;
		// Whatever the pattern matches is removed and the rest is parsed as the index. If nothing
		// is left, Integer.parseInt throws NumberFormatException.
		int i = Integer.parseInt(GameScreen.NON_DIGITS.matcher(name).replaceAll(""));
		// An index of 2 returns shapes[2]. An index from 4 to 11 returns a null slot. An index of
		// 12 or more takes the else branch and returns null.
		if (i < shapes.length) return shapes[i];
		else return null;
	}
}
