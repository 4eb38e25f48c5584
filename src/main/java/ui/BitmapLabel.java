/*
 * Draws a string as one scene2d Image per character plus a matching shadow Image, both added to a
 * caller-supplied Group. setText rebuilds the two parallel image arrays from atlas regions chosen
 * through GlyphMapper and records each glyph's unscaled size. It then places glyphs left to right
 * with layoutX and aligns them vertically with layoutY. Most loops stop at the first null glyph,
 * so the filled prefix must stay contiguous and match the text length.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class BitmapLabel {
	/**
	 * Arrays are indexed by character position, so text may hold at most 164 characters.
	 */
	public Image glyphImages[] = new Image[164];
	private TextureRegion glyphRegions[] = new TextureRegion[164];
	public Image shadowImages[] = new Image[164];
	public float shadowRed;
	public float shadowGreen;
	public float shadowBlue;
	public float shadowAlpha;
	public float shadowOffsetX;
	public float shadowOffsetY;
	private TextureRegion shadowRegions[] = new TextureRegion[164];
	private float glyphX[] = new float[164];
	private float glyphY[] = new float[164];
	public float glyphWidths[] = new float[164];
	private float glyphHeights[] = new float[164];
	public boolean adjustColons;
	private GlyphMapper charMapper;
	private String text;
	private float offsetX;
	private float offsetY;
	public float letterSpacing;
	public float scaleX;
	public float scaleY;
	public float alpha;
	public float red;
	public float green;
	public float blue;
	
	public BitmapLabel(String text, TextureAtlas font, Group g) {
		this.adjustColons = false;
		this.charMapper = new GlyphMapper();
		this.text = text;
		this.offsetX = 0;
		this.offsetY = 0;
		this.letterSpacing = 0;
		for (int i = 0; i<glyphImages.length; i++) {
			glyphX[i] = 0;
			glyphY[i] = 0;
		}
		scaleX = 1;
		scaleY = 1;
		setText(this.text, font, g);
	}
	
	/**
	 * Takes the tallest unscaled glyph height times scaleY, e.g. heights 20 and 24 with scaleY 2
	 * give 48; empty text gives 0.
	 */
	public float getMaxHeight() {
		float maxHeight = 0;
		for (int i=0; i<glyphImages.length; i++) {
			if (glyphImages[i] != null) {
				float storedHeight=0;
				storedHeight=glyphHeights[i];	
				if (storedHeight>maxHeight) {
					maxHeight = storedHeight;
				}
			}
			else {
				break;
			}
		}
		maxHeight *= scaleY;
		return maxHeight;
	}
	
	public float getScaleX () {
		return scaleX;
	}
	
	public float getTextWidth() {
		float totalWidth=0;
		int i;
		int length = text.length();
		for (i=0; i<length-1; i++) {
			totalWidth += glyphWidths[i] * scaleX;
		}
		// After the loop i is length-1, so earlier widths are summed and rounded up and the last
		// width is added unrounded: widths 10.4, 10.4 and 8 give ceil(20.8)+8 = 29. Empty text
		// leaves i at 0 and adds the zeroed glyphWidths[0], giving 0. letterSpacing is not
		// counted.
		return ((float)Math.ceil(totalWidth)+glyphWidths[i]*scaleX);
	}
	
	public float getOffsetY() {
		return offsetY;
	}
	
	public void setGlyphColor(float r, float g, float b, float a) {
		alpha = a;
		red = r;
		blue = b;
		green = g;
		for (int i=0; i<glyphImages.length; i++) {
			if (glyphImages[i] != null) {
				// Spaces keep their slot in the layout but get alpha 0 so they draw nothing.
				if (text.charAt(i) != ' ') {
					glyphImages[i].setColor(r,g,b,a);
				}
				else {
					glyphImages[i].setColor(r,g,b,0);
				}
			}
			else {
				break;
			}
		}		
	}
	
	public void setScale3(float sx, float sy) {
		scaleX = sx;
		scaleY = sy;
		for (int i=0; i<glyphImages.length; i++) {
			if(glyphImages[i] != null && i<text.length()) {
				glyphImages[i].setScale(sx, sy);
				// Shadows take the same scale so they keep matching their glyphs.
				shadowImages[i].setScale(sx, sy);
			}
			else {
				break;
			}
		}
	}
	
	public void setShadowColor(float r, float g, float b, float a) {
		shadowAlpha = a;
		shadowRed = r;
		shadowBlue = b;
		shadowGreen = g;
		for (int i=0; i<glyphImages.length; i++) {
			if (glyphImages[i] != null) {
				if (text.charAt(i) != ' ') {
					shadowImages[i].setColor(r,g,b,a);
				}
				else {
					shadowImages[i].setColor(r,g,b,0);
				}
			}
			else {
				break;
			}
		}		
	}
	
	public void setText(String text, TextureAtlas font, Group g) {
		this.text = text;
		// Old actors are detached from their group, and all sizes are zeroed so slots past the new
		// text read as 0.
		for (int i = 0; i<glyphImages.length; i++) {
			glyphWidths[i] = 0;
			glyphHeights[i] = 0;
			if (glyphImages[i] != null) {
			glyphImages[i].remove();
			glyphImages[i] = null;
			shadowImages[i].remove();
			shadowImages[i] = null;
			}
		}
		for (int i = 0; i<this.text.length(); i++) {
			char currentChar = this.text.charAt(i);
			String newName = charMapper.getRegionName(currentChar);
			glyphRegions[i] = font.findRegion(newName);
			glyphImages[i] = new Image(glyphRegions[i]);
			g.addActor(glyphImages[i]);
			glyphWidths[i] = glyphImages[i].getWidth();
			glyphHeights[i] = glyphImages[i].getHeight();
			// The shadow uses the same region as its glyph; only offset and colour tell them
			// apart.
			shadowRegions[i] = font.findRegion(newName);
			shadowImages[i] = new Image(shadowRegions[i]);
			g.addActor(shadowImages[i]);
		}
		// layoutY reads glyphImages[0], so it runs only when there is at least one glyph.
		layoutX(offsetX);
		if (this.text.length() > 0) {
			layoutY(offsetY);
		}
	}
	
	public void setLabelVisible(boolean visible) {
		for (int i=0; i<glyphImages.length; i++) {
			if (glyphImages[i] != null && i < text.length()) {
				glyphImages[i].setVisible(visible);
				shadowImages[i].setVisible(visible);
				// Spaces stay hidden even when the label is shown.
				if (text.charAt(i) == ' ') {
					glyphImages[i].setVisible(false);
					shadowImages[i].setVisible(false);
				}
				// Hiding also cancels running actions on both images.
				if (!visible) {
					glyphImages[i].clearActions();
					shadowImages[i].clearActions();
				}
			}
			else {
				break;
			}
		}
	}
	

	
	public void layoutX(float startOffsetX) {
		float currentOffsetX = startOffsetX;
		offsetX = startOffsetX;
		for (int i=0; i<glyphImages.length; i++) {
			if (glyphImages[i] != null) {
				//normalGlyphs
				glyphImages[i].setX((int)Math.ceil(currentOffsetX));
				// Each x is rounded up to a whole pixel, while the advance accumulates unrounded,
				// e.g. width 10.5, spacing 2 and start 0 give x = 0, 13, 25.
				shadowImages[i].setX((int)Math.ceil(currentOffsetX-shadowOffsetX));
				currentOffsetX += ((float)(glyphWidths[i]*scaleX)+letterSpacing);
			}
			else {
				break;
			}
		}
	}
	
	public void layoutY(float startOffsetY) {
		offsetY = startOffsetY;
		float maxHeight = startOffsetY + getMaxHeight();
		// The bottom edge comes from the first glyph's unscaled height against the scaled maximum:
		// offset 0 and heights 20 give normalY 0, and bigY = ceil(20 - 17.6) = 3 for raised
		// colons.
		int normalY = (int)Math.ceil(maxHeight - glyphImages[0].getHeight());
		int bigY = (int)Math.ceil(maxHeight - glyphImages[0].getHeight()*0.88f);
		int normalShadowY = (int)(normalY-shadowOffsetY);
		// A raised colon's shadow moves up by the same amount as the colon itself.
		int bigShadowY = normalShadowY - (normalY-bigY);
		
		for (int i=0; i<glyphImages.length; i++) {
			if (glyphImages[i] != null) {
				// colons are raised when adjustColons is set
				if (adjustColons==true && text.charAt(i) == ':') {
					glyphImages[i].setY((int)bigY);
					shadowImages[i].setY(bigShadowY);
				}
				else {
					glyphImages[i].setY(normalY);
					shadowImages[i].setY(normalShadowY);
				}
			}
			else {
				break;
			}
		}
	}
	
	public void setLayer(int layer) {
		// shadows are stacked from the given layer, glyphs above all of them
		int firstIndex = layer;
		// All glyphs share one index beyond the range used by up to 164 shadow indices, so they
		// sort above the shadows.
		int secondIndex = layer + glyphImages.length + 1;
		
		for (int i=0; i<glyphImages.length; i++) {
			if (glyphImages[i] != null) {
				shadowImages[i].setZIndex(firstIndex + i);
			}
			else {
				break;
			}
		}
		for (int i=0; i<glyphImages.length; i++) {
			if (glyphImages[i] != null) {
				glyphImages[i].setZIndex(secondIndex);
			}
			else {
				break;
			}
		}
	}

}
