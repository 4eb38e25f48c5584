/*
 * Stores twelve fixed outline polygons, built once in the constructor, and returns one when given
 * a name. find accepts only names containing "statue-", turns the rest of the name into an index,
 * and returns the polygon at that index or null. The stored Polygon instances are returned
 * directly rather than copied, so every caller shares them, and any change one caller makes is
 * seen by the others.
 */
package ui;

import com.badlogic.gdx.math.Polygon;

public class StatueShapes {
	
	/**
	 * Indexed 0 to 11; find maps a parsed number to a slot in this array.
	 */
	private Polygon[] statueShapes;
	
	public StatueShapes() {
		// Each array lists x, y vertex pairs in order, which libGDX Polygon keeps as local
		// vertices. All twelve begin at (128, 0) with a second vertex near (256, 64), and end at x
		// 0 with y 63 or 64. Only the vertices in between differ from shape to shape.
		this.statueShapes = new Polygon[12];
		this.statueShapes[0] = new Polygon(new float[] { 128f, 0f,  256f, 64f,  215f, 99f,  158f, 128f,  195f, 182f,  207f, 218f,  198f, 226f,  174f, 212f,  174f, 235f,  167f, 238f,  160f, 286f,  142f, 320f,  130f, 320f,  108f, 299f,  76f, 299f,  59f, 305f,  37f, 307f,  32f, 302f,  40f, 275f,  23f, 257f,  40f, 202f,  36f, 189f,  48f, 175f,  71f, 161f,  94f, 158f,  81f, 121f,  36f, 99f,  0f, 63f }); 
		this.statueShapes[1] = new Polygon(new float[] { 128f, 0f, 256f, 64f,  215f, 99f,  201f, 147f,  214f, 152f,  222f, 177f,  221f, 202f,  200f, 225f,  205f, 254f,  205f, 284f,  195f, 301f,  178f, 310f,  144f, 299f,  98f, 307f,  96f, 319f,  89f, 326f,  45f, 319f,  35f, 311f,  37f, 269f,  47f, 267f,  52f, 240f,  43f, 206f,  44f, 193f,  62f, 164f,  84f, 152f,  77f, 118f,  37f, 99f,  0f, 64f });
		this.statueShapes[2] = new Polygon(new float[] { 128f, 0f, 256f, 64f,  212f, 100f,  191f, 112f,  197f, 125f,  222f, 175f,  230f, 222f,  243f, 219f,  262f, 185f,  268f, 184f,  258f, 238f,  229f, 270f,  178f, 279f,  179f, 312f,  164f, 343f,  130f, 343f,  111f, 332f,  92f, 301f,  73f, 252f,  63f, 188f,  88f, 124f,  37f, 98f,  0f, 64f }); 
		this.statueShapes[3] = new Polygon(new float[] { 128f, 0f, 256f, 64f,  215f, 99f,  170f, 122f,  200f, 146f,  211f, 165f,  223f, 205f,  214f, 213f,  182f, 205f,  195f, 250f,  169f, 272f,  139f, 258f,  128f, 282f,  91f, 281f,  86f, 306f,  61f, 306f,  46f, 283f,  49f, 256f,  36f, 248f,  26f, 203f,  33f, 151f,  45f, 139f,  80f, 120f,  35f, 98f,  0f, 64f }); 
		this.statueShapes[4] = new Polygon(new float[] { 128f, 0f, 256f, 64f,  215f, 99f,  185f, 115f,  186f, 150f,  181f, 172f,  190f, 196f,  207f, 250f,  190f, 255f,  156f, 234f,  152f, 237f,  160f, 253f,  158f, 270f,  154f, 270f,  143f, 270f,  74f, 211f,  59f, 219f,  48f, 212f,  31f, 190f,  39f, 175f,  24f, 151f,  25f, 125f,  36f, 98f,  0f, 64f }); 
		this.statueShapes[5] = new Polygon(new float[] { 128f, 0f,  257f, 63f,  214f, 100f,  184f, 115f,  198f, 124f,  205f, 133f,  209f, 147f,  208f, 157f,  220f, 165f,  208f, 183f,  218f, 201f,  229f, 210f,  241f, 213f,  257f, 204f,  255f, 233f,  238f, 271f,  211f, 293f,  181f, 296f,  150f, 286f,  131f, 271f,  127f, 265f,  107f, 267f,  87f, 288f,  86f, 307f,  74f, 308f,  68f, 284f,  67f, 256f,  59f, 250f,  50f, 241f,  52f, 235f,  41f, 219f,  36f, 198f,  41f, 182f,  35f, 162f,  49f, 139f,  88f, 132f,  81f, 120f,  37f, 99f,  0f, 63f }); 
		this.statueShapes[6] = new Polygon(new float[] { 128f, 0f,  256f, 63f,  213f, 101f,  190f, 113f,  196f, 128f,  194f, 139f,  170f, 147f,  177f, 156f,  200f, 147f,  203f, 163f,  234f, 158f,  217f, 189f,  249f, 202f,  232f, 214f,  204f, 222f,  185f, 223f,  176f, 233f,  185f, 240f,  182f, 245f,  209f, 265f,  203f, 271f,  182f, 282f,  169f, 283f,  180f, 296f,  159f, 298f,  166f, 312f,  163f, 313f,  124f, 298f,  108f, 281f,  95f, 275f,  95f, 295f,  74f, 307f,  64f, 306f,  64f, 279f,  83f, 265f,  80f, 261f,  74f, 262f,  64f, 254f,  66f, 245f,  56f, 233f,  52f, 222f,  44f, 239f,  36f, 221f,  38f, 200f,  35f, 198f,  24f, 213f,  20f, 207f,  25f, 159f,  45f, 140f,  73f, 129f,  92f, 130f,  85f, 122f,  39f, 99f,  0f, 63f }); 
		this.statueShapes[7] = new Polygon(new float[] { 128f, 0f,  256f, 63f,  213f, 101f,  183f, 116f,  196f, 121f,  207f, 134f,  209f, 149f,  220f, 163f,  210f, 181f,  219f, 194f,  220f, 201f,  234f, 209f,  245f, 209f,  256f, 201f,  255f, 230f,  247f, 253f,  229f, 275f,  208f, 287f,  184f, 291f,  158f, 284f,  140f, 272f,  129f, 260f,  110f, 262f,  97f, 274f,  84f, 297f,  78f, 293f,  71f, 275f,  72f, 248f,  66f, 247f,  58f, 241f,  60f, 237f,  36f, 210f,  43f, 193f,  45f, 174f,  39f, 165f,  51f, 142f,  73f, 132f,  92f, 133f,  84f, 122f,  35f, 98f,  0f, 63f }); 
		this.statueShapes[8] = new Polygon(new float[] { 128f, 0f,  256f, 63f,  213f, 101f,  182f, 116f,  204f, 124f,  224f, 141f,  242f, 173f,  253f, 184f,  265f, 193f,  279f, 194f,  279f, 220f,  270f, 240f,  257f, 253f,  240f, 262f,  222f, 264f,  201f, 261f,  180f, 251f,  173f, 261f,  167f, 260f,  159f, 251f,  134f, 259f,  105f, 262f,  86f, 284f,  77f, 282f,  73f, 276f,  72f, 248f,  61f, 247f,  53f, 238f,  56f, 231f,  47f, 219f,  39f, 198f,  44f, 183f,  41f, 160f,  52f, 141f,  72f, 132f,  92f, 134f,  85f, 122f,  38f, 99f,  0f, 63f }); 
		this.statueShapes[9] = new Polygon(new float[] { 128f, 0f,  256f, 63f,  213f, 101f,  183f, 117f,  195f, 134f,  207f, 169f,  211f, 157f,  220f, 148f,  236f, 152f,  247f, 164f,  250f, 183f,  245f, 201f,  235f, 211f,  211f, 214f,  219f, 230f,  219f, 247f,  211f, 259f,  196f, 266f,  178f, 264f,  168f, 255f,  161f, 265f,  157f, 278f,  144f, 276f,  140f, 271f,  132f, 293f,  116f, 279f,  112f, 291f,  103f, 294f,  83f, 291f,  70f, 285f,  63f, 259f,  71f, 250f,  59f, 225f,  50f, 221f,  42f, 212f,  33f, 185f,  36f, 163f,  48f, 151f,  88f, 134f,  80f, 119f,  37f, 98f,  0f, 63f }); 
		this.statueShapes[10] = new Polygon(new float[] { 128f, 0f,  256f, 64f,  215f, 99f,  218f, 114f,  186f, 179f,  196f, 193f,  196f, 234f,  189f, 256f,  179f, 275f,  170f, 289f,  168f, 312f,  164f, 321f,  148f, 305f,  129f, 312f,  102f, 311f,  76f, 304f,  66f, 296f,  54f, 308f,  48f, 322f,  46f, 330f,  35f, 316f,  37f, 290f,  49f, 277f,  40f, 259f,  35f, 238f,  38f, 206f,  49f, 182f,  43f, 168f,  47f, 137f,  55f, 108f,  37f, 98f,  0f, 63f }); 
		this.statueShapes[11] = new Polygon(new float[] { 128f, 0f,  256f, 64f,  215f, 99f,  190f, 111f,  208f, 112f,  222f, 120f,  228f, 130f,  227f, 135f,  220f, 137f,  215f, 144f,  219f, 180f,  208f, 202f,  216f, 213f,  210f, 219f,  221f, 243f,  200f, 243f,  169f, 232f,  163f, 223f,  179f, 267f,  169f, 273f,  150f, 266f,  120f, 295f,  100f, 301f,  72f, 302f,  47f, 333f,  33f, 331f,  44f, 293f,  15f, 268f,  2f, 237f,  4f, 216f,  9f, 208f,  11f, 193f,  2f, 180f,  3f, 153f,  10f, 137f,  38f, 122f,  77f, 131f,  66f, 113f,  37f, 98f,  0f, 64f });
	}
	
	/**
	 * Returns null for names without "statue-" anywhere in them. The check uses contains rather
	 * than a prefix test, so the marker may appear at any position.
	 */
	public Polygon find(String name) {
		if(!name.contains("statue-")) return null;
		// Removes every match of GameScreen.NON_DIGITS and parses what remains with
		// Integer.parseInt. If nothing parsable remains, or the number exceeds int range, this
		// throws NumberFormatException instead of returning null.
		int x = Integer.parseInt(GameScreen.NON_DIGITS.matcher(name).replaceAll(""));										
		// Indices 0 to 11 return the matching shape; for example, a remainder of "11" gives the
		// last polygon, and "12" or higher gives null.
		return (x < this.statueShapes.length) ? this.statueShapes[x] : null;
	}
}
