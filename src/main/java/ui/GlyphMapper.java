package ui;

/**
 * Maps a character to the name of its glyph region in the atlas: "ch-" plus the character code,
 * for printable ASCII (32 to 126). Any other character is drawn with the space glyph.
 */
public class GlyphMapper {

	public String getRegionName(char c) {
		if (c < 32 || c > 126) {
			c = ' ';
		}
		// For example, 'A' gives "ch-65", and a tab or any non-ASCII character gives "ch-32".
		return "ch-" + (int) c;
	}
}
