package ui;

import com.badlogic.gdx.math.Polygon;

/**
 * Holds a fixed table of 18 outline polygons, indexed by the number that findShape pulls out of a
 * "dc-" name.
 */
public class ShapeLibrary2 {
	private Polygon [] shapes;
	
	public ShapeLibrary2() {
		// The size must match the highest index assigned below plus one. findShape treats any
		// index at or above this length as "no shape".
		shapes = new Polygon [18];
		// Each array is a flat list of x, y pairs, read in vertex order. Shapes 0 to 10 share
		// their first two vertices, (128, 0) and (256, 64) or (256, 63), and close near (0, 63).
		shapes[0] = new Polygon (new float [] 
		{
			128, 0,
			256, 64,
			215, 99,
			158, 128,
			195, 182,
			207, 218,
			198, 226,
			174, 212,
			174, 235,
			167, 238,
			160, 286,
			142, 320,
			130, 320,
			108, 299,
			76, 299,
			59, 305,
			37, 307,
			32, 302,
			40, 275,
			23, 257,
			40, 202,
			36, 189,
			48, 175,
			71, 161,
			94, 158,
			81, 121,
			36, 99,
			0, 63
		});
		shapes[1] = new Polygon (new float [] 
		{
			128, 0,//t
			256, 64,//r
			215, 99,//l
			201, 147,//l
			214, 152,//l
			222, 177,//l
			221, 202,//l
			200, 225,//l
			205, 254,//t
			205, 284,//l
			195, 301,//l
			178, 310,//l
			144, 299,//l
			98, 307,//t
			96, 319,//t
			89, 326,//t
			45, 319,//l
			35, 311,//l
			37, 269,//t
			47, 267,//t
			52, 240,//r
			43, 206,//r
			44, 193,//l
			62, 164,//l
			84, 152,//l
			77, 118,//l
			37, 99,//l
			0, 64//l
		});
		shapes[2] = new Polygon (new float [] 
		{
			128, 0,//t
			256, 64,//r
			212, 100,//l
			191, 112,//l
			197, 125,//l
			222, 175,//t
			230, 222,//t
			243, 219,//t
			262, 185,//t
			268, 184,//t
			258, 238,//t
			229, 270,//t
			178, 279,//t
			179, 312,//l
			164, 343,//l
			130, 343,//l
			111, 332,//l
			92, 301,//l
			73, 252,//l
			63, 188,//l
			88, 124,//l
			37, 98,//l
			0, 64//l
		});
		shapes[3] = new Polygon (new float [] 
		{
			128, 0,//t
			256, 64,//r
			215, 99,//l
			170, 122,//l
			200, 146,//l
			211, 165,//l
			223, 205,//t
			214, 213,//t
			182, 205,//t
			195, 250,//t
			169, 272,//t
			139, 258,//t
			128, 282,//l
			91, 281,//r
			86, 306,//r
			61, 306,//r
			46, 283,//l
			49, 256,//l
			36, 248,//l
			26, 203,//l
			33, 151,//l
			45, 139,//l
			80, 120,//l
			35, 98,//l
			0, 64//l
		});
		shapes[4] = new Polygon (new float [] 
		{
			128, 0,//t
			256, 64,//r
			215, 99,//l
			185, 115,//l
			186, 150,//l
			181, 172,//l
			190, 196,//t
			207, 250,//t
			190, 255,//t
			156, 234,//t
			152, 237,//t
			160, 253,//t
			158, 270,//r
			154, 270,//r
			143, 270,//r
			74, 211,//r
			59, 219,//r
			48, 212,//r
			31, 190,//r
			39, 175,//r
			24, 151,//r
			25, 125,//r
			36, 98,//r
			0, 64//r
		});
		shapes[5] = new Polygon (new float [] 
		{
			128, 0,//t
			257, 63,//r
			214, 100,//l
			184, 115,//l
			198, 124,//l
			205, 133,//l
			209, 147,//l
			208, 157,//t
			220, 165,//t
			208, 183,//t
			218, 201,//t
			229, 210,//t
			241, 213,//t
			257, 204,//t
			255, 233,//t
			238, 271,//t
			211, 293,//t
			181, 296,//t
			150, 286,//t
			131, 271,//t
			127, 265,//l
			107, 267,//l
			87, 288,//l
			86, 307,//t
			74, 308,//r
			68, 284,//r
			67, 256,//r
			59, 250,//t
			50, 241,//r
			52, 235,//r
			41, 219,//r
			36, 198,//r
			41, 182,//r
			35, 162,//l
			49, 139,//l
			88, 132,//l
			81, 120,//l
			37, 99,//l
			0, 63//l
		});
		shapes[6] = new Polygon (new float [] 
		{
			128, 0,//t
			256, 63,//r
			213, 101,//l
			190, 113,//l
			196, 128,//l
			194, 139,//l
			170, 147,//l
			177, 156,//l
			200, 147,//t
			203, 163,//t
			234, 158,//t
			217, 189,//t
			249, 202,//t
			232, 214,//t
			204, 222,//t
			185, 223,//t
			176, 233,//t
			185, 240,//t
			182, 245,//l
			209, 265,//l
			203, 271,//l
			182, 282,//l
			169, 283,//l
			180, 296,//l
			159, 298,//l
			166, 312,//t
			163, 313,//t
			124, 298,//t
			108, 281,//t
			95, 275,//t
			95, 295,//t
			74, 307,//t
			64, 306,//r
			64, 279,//r
			83, 265,//r
			80, 261,//r
			74, 262,//r
			64, 254,//r
			66, 245,//r
			56, 233,//r
			52, 222,//r
			44, 239,//t
			36, 221,//r
			38, 200,//r
			35, 198,//r
			24, 213,//r
			20, 207,//r
			25, 159,//r
			45, 140,//r
			73, 129,//r
			92, 130,//r
			85, 122,//l
			39, 99,//l
			0, 63//l
		});
		shapes[7] = new Polygon (new float [] 
		{
			128, 0,//t
			256, 63,//r
			213, 101,//l
			183, 116,//l
			196, 121,//l
			207, 134,//l
			209, 149,//t
			220, 163,//t
			210, 181,//t
			219, 194,//t
			220, 201,//t
			234, 209,//t
			245, 209,//t
			256, 201,//t
			255, 230,//t
			247, 253,//t
			229, 275,//t
			208, 287,//t
			184, 291,//t
			158, 284,//t
			140, 272,//t
			129, 260,//t
			110, 262,//t
			97, 274,//t
			84, 297,//t
			78, 293,//t
			71, 275,//t
			72, 248,//l
			66, 247,//l
			58, 241,//l
			60, 237,//l
			36, 210,//r
			43, 193,//r
			45, 174,//r
			39, 165,//l
			51, 142,//l
			73, 132,//l
			92, 133,//l
			84, 122,//l
			35, 98,//l
			0, 63//l
		});
		shapes[8] = new Polygon (new float [] 
		{
			128, 0,//t
			256, 63,//r
			213, 101,//l
			182, 116,//l
			204, 124,//l
			224, 141,//l
			242, 173,//t
			253, 184,//t
			265, 193,//t
			279, 194,//t
			279, 220,//t
			270, 240,//t
			257, 253,//t
			240, 262,//t
			222, 264,//t
			201, 261,//t
			180, 251,//t
			173, 261,//t
			167, 260,//t
			159, 251,//t
			134, 259,//l
			105, 262,//l
			86, 284,//l
			77, 282,//l
			73, 276,//l
			72, 248,//l
			61, 247,//l
			53, 238,//l
			56, 231,//l
			47, 219,//r
			39, 198,//r
			44, 183,//r
			41, 160,//r
			52, 141,//r
			72, 132,//r
			92, 134,//r
			85, 122,//l
			38, 99,//l
			0, 63//l
		});
		shapes[9] = new Polygon (new float [] 
		{
			128, 0,//t
			256, 63,//r
			213, 101,//l
			183, 117,//l
			195, 134,//l
			207, 169,//t
			211, 157,//t
			220, 148,//t
			236, 152,//t
			247, 164,//t
			250, 183,//t
			245, 201,//t
			235, 211,//t
			211, 214,//t
			219, 230,//t
			219, 247,//t
			211, 259,//t
			196, 266,//t
			178, 264,//t
			168, 255,//t
			161, 265,//t
			157, 278,//t
			144, 276,//t
			140, 271,//l
			132, 293,//l
			116, 279,//l
			112, 291,//l
			103, 294,//r
			83, 291,//r
			70, 285,//r
			63, 259,//r
			71, 250,//r
			59, 225,//r
			50, 221,//r
			42, 212,//r
			33, 185,//r
			36, 163,//r
			48, 151,//l
			88, 134,//l
			80, 119,//l
			37, 98,//l
			0, 63//l
		});
		shapes[10] = new Polygon (new float [] 
		{
			128, 0,//t
			256, 64,//r
			215, 99,//l
			218, 114,//l
			186, 179,//l
			196, 193,//t
			196, 234,//t
			189, 256,//t
			179, 275,//l
			170, 289,//l
			168, 312,//l
			164, 321,//l
			148, 305,//l
			129, 312,//l
			102, 311,//l
			76, 304,//l
			66, 296,//l
			54, 308,//l
			48, 322,//t
			46, 330,//t
			35, 316,//t
			37, 290,//t
			49, 277,//t
			40, 259,//t
			35, 238,//t
			38, 206,//t
			49, 182,//t
			43, 168,//l
			47, 137,//l
			55, 108,//l
			37, 98,//l
			0, 63//l
		});
		// Shape 11 has 29 vertices. The scaling loops for shapes 15 and 16 rely on that count.
		shapes[11] = new Polygon (new float [] 
		{
			133, 0,//t
			257, 69,//r
			258, 106,//t
			267, 116,//t
			271, 127,//t
			277, 132,//t
			279, 154,//t
			272, 161,//t
			265, 186,//t
			256, 206,//t
			257, 208,//t
			241, 235,//t
			237, 233,//t
			217, 253,//t
			196, 269,//t
			196, 276,//t
			170, 286,//r
			161, 282,//r
			129, 282,//r
			126, 286,//r
			82, 265,//r
			82, 252,//r
			72, 232,//r
			61, 226,//r
			62, 209,//r
			71, 201,//r
			88, 150,//r
			48, 131,//r
			2, 68//l
		});
		// Shape 12 has 11 vertices. The scaling loops for shapes 13 and 14 rely on that count.
		shapes[12] = new Polygon (new float [] 
		{
			137, 0,	//t
			265, 71,//r
			254, 96,//t
			237, 105,//t
			219, 137,//t
			223, 161,//t
			201, 173,//r
			129, 304,//r
			26, 104,//r
			9, 95,//r
			0, 66//l
		});
		// shapes 13 to 16 are shapes 12 and 11 scaled up; the vertices are scaled before the polygon is built
		float [] shape13 = new float [] 
		{
			137, 0,	//t
			265, 71,//r
			254, 96,//t
			237, 105,//t
			219, 137,//t
			223, 161,//t
			201, 173,//r
			129, 304,//r
			26, 104,//r
			9, 95,//r
			0, 66//l
		};
		// The bound is 11 vertices times 2 coordinates, so every x and y is doubled. For example,
		// (137, 0) becomes (274, 0). Changing shape13's vertex count without this bound leaves
		// some points unscaled or overruns the array.
		for (int i = 0; i < 11 * 2; i++) {
			shape13[i] *= 2;
		}
		// Build the polygon only after scaling, so it receives the scaled coordinates.
		shapes[13] = new Polygon (shape13);
		float [] shape14 = new float [] 
		{
			137, 0,	//t
			265, 71,//r
			254, 96,//t
			237, 105,//t
			219, 137,//t
			223, 161,//t
			201, 173,//r
			129, 304,//r
			26, 104,//r
			9, 95,//r
			0, 66//l
		};
		// Tripling gives (265, 71) becoming (795, 213). The bound must stay at 22 to match
		// shape14's length.
		for (int i = 0; i < 11 * 2; i++) {
			shape14[i] *= 3;
		}
		shapes[14] = new Polygon (shape14);
		float [] shape15 = new float [] 
		{
			133, 0,//t
			257, 69,//r
			258, 106,//t
			267, 116,//t
			271, 127,//t
			277, 132,//t
			279, 154,//t
			272, 161,//t
			265, 186,//t
			256, 206,//t
			257, 208,//t
			241, 235,//t
			237, 233,//t
			217, 253,//t
			196, 269,//t
			196, 276,//t
			170, 286,//r
			161, 282,//r
			129, 282,//r
			126, 286,//r
			82, 265,//r
			82, 252,//r
			72, 232,//r
			61, 226,//r
			62, 209,//r
			71, 201,//r
			88, 150,//r
			48, 131,//r
			2, 68//l
		};
		// The bound is 29 vertices times 2, which is 58 floats. For example, (133, 0) becomes
		// (266, 0).
		for (int i = 0; i < 29 * 2; i++) {
			shape15[i] *= 2;
		}
		shapes[15] = new Polygon (shape15);
		float [] shape16 = new float [] 
		{
			133, 0,//t
			257, 69,//r
			258, 106,//t
			267, 116,//t
			271, 127,//t
			277, 132,//t
			279, 154,//t
			272, 161,//t
			265, 186,//t
			256, 206,//t
			257, 208,//t
			241, 235,//t
			237, 233,//t
			217, 253,//t
			196, 269,//t
			196, 276,//t
			170, 286,//r
			161, 282,//r
			129, 282,//r
			126, 286,//r
			82, 265,//r
			82, 252,//r
			72, 232,//r
			61, 226,//r
			62, 209,//r
			71, 201,//r
			88, 150,//r
			48, 131,//r
			2, 68//l
		};
		// Tripling gives (279, 154) becoming (837, 462). The bound must equal shape16's length.
		for (int i = 0; i < 29 * 2; i++) {
			shape16[i] *= 3;
		}
		shapes[16] = new Polygon (shape16);
		// A 16 by 16 square with its corner at the origin.
		shapes[17] = new Polygon (new float [] 
		{
			0, 0,
			16, 0,
			16, 16,
			0, 16,
		});
	}
	
	/** Looks up a shape by the number in a name containing "dc-"; returns null when there is none. */
	public Polygon find(String name) {
		int index;
		// Names without "dc-" return null before any parsing, so they never reach parseInt.
		if (name.contains("dc-")) {
			// All non-digit characters are stripped, so "dc-3" yields 3. If no digits remain, or
			// the digits exceed the int range, parseInt throws NumberFormatException rather than
			// returning null.
			index = Integer.parseInt(GameScreen.NON_DIGITS.matcher(name).replaceAll(""));
		}
		else {
			return null;
		}
		// Only the upper bound is checked. Numbers of 18 or more give null.
		if (index < shapes.length) {
			return shapes[index];
		}
		return null;
	}
}
