/*
 * Draws a string as a row of atlas glyph images, each paired with a shadow image whose region name
 * is the glyph's name prefixed with "s-". build creates both images per character and re-runs
 * layout; setOffsetX lays glyphs left to right and setOffsetY puts them on one line, both reading
 * the current scale, spacing and shadow offsets. Slots fill from 0 and the first null image marks
 * the end, which most loops use as their stop. Set scale and shadow offsets before the offset
 * setters, since layout reads them only then.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ImageText2 {
    /**
     * Capacity is 256 glyphs: build indexes these arrays by character position, so longer text
     * throws ArrayIndexOutOfBoundsException.
     */
    public Image[] images = new Image[256];
    private TextureRegion[] regions = new TextureRegion[256];
    Image[] shadows = new Image[256];
    private TextureRegion[] shadowRegions = new TextureRegion[256];
    private float[] glyphXs = new float[256];
    private float[] glyphYs = new float[256];
    /**
     * Unscaled glyph sizes as read from the regions; scaleX/scaleY are applied where they are
     * used.
     */
    float[] widths = new float[256];
    private float[] heights = new float[256];
    private GlyphMapper charMapper = new GlyphMapper();
    private float scaleY;
    float scaleX;
    float spacing;
    private float offsetY;
    public int shadowOffsetX;
    public int shadowOffsetY;
    private float offsetX;
    private String text;
    
    /**
     * Offsets, spacing and scale are set before build because build's closing layout reads them.
     */
    public ImageText2(String text, TextureAtlas fontAtlas, Group root) {
        this.text = text;
        int i;
        this.offsetX = 0.0F;
        this.offsetY = 0.0F;
        this.spacing = 0.0F;

        for (i = 0; i < this.images.length; ++i) {
            this.glyphXs[i] = 0.0F;
            this.glyphYs[i] = 0.0F;
        }

        this.shadowOffsetX = 0;
        this.shadowOffsetY = 0;
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        this.build(this.text, fontAtlas, root);
    }

    /**
     * Tallest unscaled glyph times scaleY; 0 when nothing is built.
     */
    public float getMaxHeight() {
        float maxHeight = 0.0F;

        for (int i = 0; i < 256; ++i) {
            if (this.images[i] == null) {
                break;
            }

            float glyphHeight = this.heights[i];
            if (glyphHeight > maxHeight) {
                maxHeight = glyphHeight;
            }
        }

        return maxHeight * this.scaleY;
    }

    /**
     * Rounds up the scaled widths of all glyphs but the last, then adds the last one unrounded:
     * widths 10, 12, 8 at scale 1.4 give ceil(14 + 16.8) = 31 plus 11.2, so 42.2. Spacing is not
     * counted; empty text returns widths[0], which build reset to 0.
     */
    public float getWidth2() {
        int len = this.text.length();
        float total_width = 0.0F;
        int i;
        for (i = 0; i < len - 1; i++) {
            total_width += this.widths[i] * this.scaleX;
        }

        total_width = (float) Math.ceil((double) total_width) + this.widths[i] * this.scaleX;
        return total_width;
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public void clear() {
        for (int i = 0; i < this.images.length; i++) {
            this.widths[i] = 0.0F;
            this.heights[i] = 0.0F;
            if (this.images[i] != null) {
                this.images[i].remove();
                this.images[i] = null;
                this.shadows[i].remove();
                this.shadows[i] = null;
            }
        }

    }

    /**
     * Height 20 with multiplier -0.1 gives -2, truncated toward zero; shadows only move on the
     * next setOffsetY.
     */
    public void setShadowOffsetY(float multiplier) {
        if (this.images[0] != null) {
            this.shadowOffsetY = (int) ((float) this.images[0].getHeight() * multiplier);
        }

    }

    /**
     * Spaces keep their image and width but get alpha 0, so they take up room without showing.
     */
    public void setTextColor(float r, float g, float b, float a) {

        for (int i = 0; i < 256; ++i) {
            if (this.images[i] == null) {
                break;
            }

            if (this.text.charAt(i) != ' ') {
                this.images[i].setColor(r, g, b, a);
            } else {
                this.images[i].setColor(r, g, b, 0.0F);
            }
        }

    }

    public void setScale4(float s, float sh) {
        int i = 0;
        this.scaleX = s;
        this.scaleY = sh;

        while (this.images[i] != null && i < this.text.length()) {
            this.images[i].setScale(s, sh);
            this.shadows[i].setScale(s, sh);
            ++i;
        }

    }

    public void setShadowColor(float r, float g, float b, float a) {

        for (int i = 0; i < 256; ++i) {
            if (this.images[i] == null) {
                break;
            }

            if (this.text.charAt(i) != ' ') {
                this.shadows[i].setColor(r, g, b, a);
            } else {
                this.shadows[i].setColor(r, g, b, 0.0F);
            }
        }

    }

    /**
     * Previous glyphs are detached from whatever parent they had before new ones are added under
     * root, so rebuilding into another group moves the text.
     */
    public void build(String text, TextureAtlas fontAtlas, Group root) {
        this.text = text;

        for (int i = 0; i < this.images.length; i++) {
            this.widths[i] = 0.0F;
            this.heights[i] = 0.0F;
            if (this.images[i] != null) {
                this.images[i].remove();
                this.images[i] = null;
                this.shadows[i].remove();
                this.shadows[i] = null;
            }
        }

        for (int i = 0; i < this.text.length(); i++) {
            char c = this.text.charAt(i);
            // charMapper turns the character into a region name; the shadow region uses that name
            // with the s- prefix.
            String id = this.charMapper.getRegionName(c);
            this.regions[i] = fontAtlas.findRegion(id);
            this.images[i] = new Image(this.regions[i]);
            root.addActor(this.images[i]);
            this.widths[i] = this.images[i].getWidth();
            this.heights[i] = this.images[i].getHeight();
            this.shadowRegions[i] = fontAtlas.findRegion("s-" + id);
            this.shadows[i] = new Image(this.shadowRegions[i]);
            root.addActor(this.shadows[i]);
        }

        // Re-applies the stored offsets to the new glyphs; Y layout is skipped when nothing was
        // built.
        this.setOffsetX(this.offsetX);
        if (this.images[0] != null) {
            this.setOffsetY(this.offsetY);
        }
    }

    public void setVisible3(boolean b) {

        for (int i = 0; this.images[i] != null && i < this.text.length(); ++i) {
            this.images[i].setVisible(b);
            this.shadows[i].setVisible(b);
            if (this.text.charAt(i) == ' ') {
                this.images[i].setVisible(false);
                this.shadows[i].setVisible(false);
            }

            if (!b) {
                this.images[i].clearActions();
                this.shadows[i].clearActions();
            }
        }

    }

    /**
     * The pen position is an int that advances by each glyph's scaled width plus spacing and is
     * truncated every step; each shadow is centred on its glyph by half the width difference, then
     * shifted by shadowOffsetX.
     */
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        int offsetX2 = (int) this.offsetX;

        int i;
        for (i = 0; i < 256 && this.images[i] != null; ++i) {
            this.images[i].setX((float) ((int) Math.ceil((double) offsetX2)));
            this.shadows[i]
                    .setX((float) ((int) Math
                                            .ceil((double) ((float) offsetX2 - (this.shadows[i].getWidth() - this.images[i].getWidth()) / 2.0F)))
                                    + (float) this.shadowOffsetX);
            offsetX2 = (int) ((float) offsetX2 + this.widths[i] * this.scaleX + this.spacing);
        }

    }

    /**
     * Every glyph gets the same y: offsetY plus the scaled max height minus the first glyph's
     * unscaled height, rounded up; offsetY 100, max height 20 at scale 1.4 and first height 20
     * give 108. Shadows drop by a third of the height difference plus shadowOffsetY. images[0]
     * must exist.
     */
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        offsetY = offsetY + this.getMaxHeight();
        int imagey = (int) Math.ceil((double) (offsetY - this.images[0].getHeight()));
        int shadowy = (int) Math.ceil(
                                    (double) (offsetY
                                                    - this.images[0].getHeight()
                                                    - (this.shadows[0].getHeight() - this.images[0].getHeight())
                                                                    / 3.0F))
                        + this.shadowOffsetY;

        for (int i = 0; i < 256; ++i) {
            if (this.images[i] == null) {
                break;
            }

            this.images[i].setY((float) imagey);
            this.shadows[i].setY((float) shadowy);
        }

    }

    /**
     * Shadows take consecutive indices from z and every glyph asks for z + 257, past any shadow
     * index, so glyphs draw over all shadows.
     */
    public void setZ(int z) {
        int i;

        for (i = 0; i < 256 && this.images[i] != null; ++i) {
            this.shadows[i].setZIndex(z + i);
        }

        for (i = 0; i < 256 && this.images[i] != null; ++i) {
            this.images[i].setZIndex(z + 256 + 1);
        }

    }
}
