/*
 * Draws a string as a row of scene2d Image actors, one per character, each cut from a TextureAtlas
 * region whose name GlyphMapper picks. setText rebuilds the actors, records each glyph's unscaled
 * width and height, then re-applies the stored position. setX steps along the row by scaled
 * widths, and setY sits every glyph on one shared line worked out from the tallest glyph. The
 * color, scale, visibility and layer calls walk the actors until the first null slot, so they
 * reach only the current text. Every array is sized for 384 characters.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ImageText {
	
	/**
	 * Holds one actor per character index. A null slot marks the end of the current text, and most
	 * loops here stop there.
	 */
	public Image[] images = new Image[384];
	private TextureRegion[] glyphs = new TextureRegion[384];
	
	private float[] offsetX= new float[384];
	private float[] offsetY = new float[384];

	/**
	 * Unscaled glyph widths. setX and getTextWidth use them as the horizontal step after
	 * multiplying by scaleX.
	 */
	float[] advances = new float[384];
	private float[] heights = new float[384];
	
	private float posX;
	private float posY;
	public float red;
	public float green;
	public float blue;
	public float alpha;
	private float scaleY = 1;
	
	float scaleX = 1;
	public boolean raiseColon = false;
	private String text;
	private GlyphMapper charNames = new GlyphMapper();
	
	public ImageText(String text,  TextureAtlas atlas4,Group group) {
		
		this.text = text;
		this.posX = 0;
		this.posY = 0;
		
		for(int i=0;i<images.length;i++) {
			 offsetX[i] = 0;
			 offsetY[i] = 0;
		}
		
		setText(this.text,atlas4,group);

	}

	/**
	 * Takes the largest unscaled height among live glyphs and multiplies it by scaleY. For
	 * example, heights 20 and 24 at scaleY 0.85 give 20.4.
	 */
	public float getTextHeight() {
		float result = 0;
		for(int i=0;i<384;i++) { 
			if(images[i]==null) {
				break;
			}
			if(heights[i]>result)
				result = heights[i];
		}
		result = result * scaleY;
		return result;
	}

	public float getScaleX(){
		return scaleX;
	}
	
	public String getText() {
		return text;
	}

	/**
	 * Adds the scaled widths of every character but the last, rounds that up, then adds the last
	 * width. For example, "ab" with widths 10 and 12 at scale 0.85 gives ceil(8.5) + 10.2 = 19.2.
	 * For empty text the loop never runs and advances[0], cleared by setText, gives 0.
	 */
	public float getTextWidth() {
		
		int max = text.length();
		float result = 0;

		int i;
		for(i=0;i<max-1;i++) {
			result = result + (advances[i] * scaleX);
		}
		result = (float) Math.ceil(result) + (advances[i] * scaleX);
		
	    return result;
	}

	public float getX() {
		return posX;
	}

	public float getY() {
		return posY;
	}
		
	/**
	 * Drops every actor and zeroes the metrics but keeps text, so later loops find slot 0 null and
	 * do nothing.
	 */
	public void clearText() {
		
		int i;
		
		for(i=0;i<images.length;i++) {
			advances[i] = 0;
			heights[i] = 0;
			if(images[i] != null) {
				images[i].clear();
				images[i].setVisible(false);
		    	images[i].remove();
				images[i] = null;
			}
				
		}
	}
	
	/**
	 * A space gets alpha 0, so its glyph stays unseen even while visible. setText builds fresh
	 * actors without reapplying these stored values, so a caller must recolor after each setText.
	 */
	public void setColor3(float r,float g,float b,float a) {
		
		alpha = a;
		red = r;
		blue= b;
		green = g;
		
		for(int i=0;i<384;i++) { 
			if(images[i]==null) {
				break;
			}
			if(text.charAt(i) != ' ')
				images[i].setColor(r, g, b, a);
			else
				images[i].setColor(r, g, b, 0);
		}
		
	}
	
	/**
	 * Only sets each actor's scale. Spacing reads scaleX in setX, so the row is re-spaced only by
	 * a later setX.
	 */
	public void setScale2(float scaleX,float scaleY) {
		
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		
		for(int i=0;i<384;i++) {
			if(images[i] == null) {
				break;
			}
			if(i>=text.length()) {
				break;
			}
			images[i].setScale(this.scaleX, this.scaleY);
		}
	}
	
	/**
	 * A full rebuild: each old actor leaves its group, and new ones start with the actor's default
	 * color and scale.
	 */
	public void setText(String value, TextureAtlas atlas4, Group group) {
		
		char[] c;
		int i;
    			
		this.text = value;
		
		// remove old actors
		for(i=0;i<images.length;i++) {
			advances[i] = 0;
			heights[i] = 0;
			if(images[i] != null) {
				images[i].remove();
				images[i] = null;
			}
		}
		
		// add new ones
		for(i=0;i<text.length();i++) {
			
			c = text.toCharArray();	
							
			String name = charNames.getRegionName(c[i]);
			
			glyphs[i]= atlas4.findRegion(name);
			images[i] = new Image(glyphs[i]);
			group.addActor(images[i]);
			
			// Scale does not change getWidth, so these stay unscaled whatever scale was set
			// before.
			advances[i] = images[i].getWidth();
			heights[i] =  images[i].getHeight();	
		}
		
		// Lay the new characters out at the stored X and Y position.
		setX(posX);
		setY(posY);
		
	}

	/**
	 * Spaces stay hidden whatever value is. Hiding also drops any pending actions on each glyph.
	 */
	public void setTextVisible(boolean value) {
		
		for(int i=0;i<384;i++) {
			if(images[i] == null) {
				break;
			}
			if(i>=text.length()) {
				break;
			}
			
			images[i].setVisible(value);
			if(text.charAt(i)==' ') {
				images[i].setVisible(false);
			}
			if(!value) {
				images[i].clearActions();
			}
			
		}
		
	}
	
	public void setX(float value) {
		
		posX = value;
		float pos = posX;

		for(int i=0;i<384;i++) { 
			if(images[i]==null) {
				break;
			}

			// Each glyph is rounded up to a whole pixel, but the running pos stays fractional, so
			// rounding does not build up. At posX 10 with width 7 and scale 0.85, glyphs land at
			// 10, 16 and 22.
			images[i].setX((int) Math.ceil(pos));
						
			pos = pos + (advances[i] * scaleX);
			
		}		
		
	}
	
	public void setY(float value) {
		
		posY = value;
		// Empty text has no images[0], so there is nothing to place.
		if(images[0]==null) {
			return;
		}

		float lowerY = value + getTextHeight();
		// Characters are bottom-aligned against the tallest glyph, using the first glyph's height.
		int ground = (int) Math.ceil(lowerY-images[0].getHeight());
		// colons sit slightly higher when raiseColon is set
		int raise = (int) Math.ceil(lowerY-(images[0].getHeight()*0.88f));
		
		for(int i=0;i<384;i++) { 
			if(images[i]==null) {
				break;
			}
			if(raiseColon && text.charAt(i)==':')
				images[i].setY(raise);
			else
				images[i].setY(ground);
			
		}
		
	}

	/**
	 * Gives every glyph the z-index 385 + i, so layer 1 asks for 386 and pushes the text toward
	 * the top of its group's draw order.
	 */
	public void setLayer(int i) {
		for(int j = 0;j<384;j++) {
			if(images[j] == null)
				break;
			images[j].setZIndex(384+i+1);
		}
		
	}
}
