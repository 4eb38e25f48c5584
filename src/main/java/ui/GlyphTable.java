/*
 * Returns one shared diamond polygon for every texture name; find ignores its argument.
 */
package ui;

import com.badlogic.gdx.math.Polygon;

public class GlyphTable {

	private Polygon shape;

	public GlyphTable() {
		shape = new Polygon(new float[] {128,0,256,64,128,128,0,64});
	}

	public Polygon find(String texture) {
		return(shape);
	}

}
