/*
 * A horizontal slider whose value runs from 0 to 1. It has a red track, a green fill cut to the
 * value, a handle, and minus and plus buttons at either end, all added straight to the given
 * parent group. updateDrag reads the buttons and the current touch state directly, stepping the
 * value by 0.05 per click or following a touch over the track. Every change goes through setValue,
 * which rebuilds the fill image and re-applies position and layering.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;

public class Slider {
    
    private GameScreen game;
    private Group parent;
    
    private Image fillImage;
    private Image redImage;
    private Button minusButton;
    private Button plusButton;
    private Image handle;
    private TextureRegion greenRegion;
    private TextureRegion fillRegion;
    /**
     * Taken from the red track, whose width defines the full 0-to-1 range.
     */
    private int barWidth;
    private int barHeight;
    /**
     * Last position passed in; setValue re-applies it to the rebuilt fill.
     */
    private int sliderX;
    private int sliderY;
    private int zIndex;
    
    /**
     * Fraction of the track covered; writing it directly does not move the handle until setValue
     * runs.
     */
    public float value;
    
    public Slider(GameScreen game, Group parent) {
        this.game = game;
        this.parent = parent;
        
        this.greenRegion = this.game.saveManager.atlas.findRegion("slidegreen");
        this.fillImage = new Image(this.greenRegion);
        this.parent.addActor(this.fillImage);
        this.redImage = new Image(this.game.saveManager.atlas.findRegion("slidered"));
        this.parent.addActor(this.redImage);
        this.barWidth = (int)this.redImage.getWidth();
        this.barHeight = (int)this.redImage.getHeight();
        this.minusButton = new Button(this.game.saveManager.atlas.findRegion("pminus"), this.game.saveManager.atlas.findRegion("white"), this.parent, this.game.stageHelper);
        this.minusButton.setVisible4(true);
        this.minusButton.setZ(0);
        this.plusButton = new Button(this.game.saveManager.atlas.findRegion("pplus"), this.game.saveManager.atlas.findRegion("white"), this.parent, this.game.stageHelper);
        this.plusButton.setVisible4(true);
        this.plusButton.setZ(1);
        this.handle = new Image(this.game.saveManager.atlas.findRegion("slidebutton"));
        this.handle.setZIndex(10);
        this.parent.addActor(this.handle);
    }
    
    /**
     * Returns true only when a drag moved the handle; button clicks change the value and play a
     * sound but return false.
     */
    public boolean updateDrag() {
        boolean processedInput = false;
        boolean dragging = false;
        if (this.plusButton.consumeClick()) {
            this.value = Math.min(this.value + 0.05F, 1.0F);
            this.setValue(this.value);
            this.game.saveManager.playSound("portalplus");
        }
        if (this.minusButton.consumeClick()) {
            this.value = Math.max(this.value - 0.05F, 0.0F);
            this.setValue(this.value);
            this.game.saveManager.playSound("portalminus");
        }
        dragging = Gdx.input.isTouched();
        if (dragging) {
            // Screen y grows downward while stage y grows upward, so the touch is converted before
            // it is compared with actor positions.
            Vector2 touchPoint = this.game.camera.stage.screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
            // Only drag when the touch is over the bar, with some vertical slack around the handle
            if (touchPoint.x < this.fillImage.getX() || touchPoint.x > this.fillImage.getX() + (float)this.barWidth) dragging = false;
            if (touchPoint.y < this.handle.getY() - this.handle.getHeight() * 0.175F || touchPoint.y > this.handle.getY() + this.handle.getHeight() + this.handle.getHeight() * 0.175F) dragging = false;
            if (dragging) {
                if (touchPoint.x < this.fillImage.getX()) touchPoint.x = this.fillImage.getX();
                if (touchPoint.x > this.fillImage.getX() + (float)this.barWidth) touchPoint.x = this.fillImage.getX() + (float)this.barWidth;
                // Example: with the track at x 100 and 200 wide, a touch at 150 gives (150 - 100)
                // / 200 = 0.25.
                float value = (touchPoint.x - this.fillImage.getX()) / (float)this.barWidth;
                this.value = value;
                // Snap to the ends
                if (this.value < 0.02F) this.value = 0.0F;
                if (this.value > 0.98F) this.value = 1.0F;
                this.setValue(this.value);
                processedInput = true;
            }
        }
        return processedInput;
    }
    
    public int getHandleHeight() {
        return (int)this.handle.getHeight();
    }
    
    public int getTotalWidth() {
        // The minus button, the track and the plus button, plus a further tenth of the plus
        // button's width for the gaps.
        return (int)(this.minusButton.getWidth() + (float)this.barWidth + this.plusButton.getWidth() + this.plusButton.getWidth() * 0.1F);
    }
    
    public int getSliderY() {
        return this.sliderY;
    }
    
    /**
     * Hides the whole parent group, including anything else added to it.
     */
    public void setVisible(boolean visible) {
        this.parent.setVisible(visible);
    }
    
    /**
     * The handle's centre lands barWidth times value from the track's left edge. The fill's region
     * starts at the green texture's corner with a truncated width, so 200 at 0.333 gives 66
     * pixels. The new image has no position or layer, so sliderX, sliderY and zIndex are
     * re-applied.
     */
    public void setValue(float value) {
        this.value = value;
        this.handle.setX(this.fillImage.getX() + (float)this.barWidth * this.value - this.handle.getWidth() / 2.0F);
        this.fillImage.remove();
        // Rebuild the green fill as a sub-region cut to the current value
        int fillWidth = (int)((float)this.barWidth * this.value);
        this.fillRegion = new TextureRegion(this.greenRegion.getTexture(), this.greenRegion.getRegionX(), this.greenRegion.getRegionY(), fillWidth, this.barHeight);
        this.fillImage = new Image(this.fillRegion);
        this.parent.addActor(this.fillImage);
        this.setSliderX(this.sliderX);
        this.setSliderY(this.sliderY);
        this.setZIndex(this.zIndex);
    }
    
    /**
     * Puts the minus button at x and leaves a gap of 5% of its width on each side of the track,
     * with the plus button starting just past the track's right edge.
     */
    public void setSliderX(int x) {
        this.sliderX = x;
        this.fillImage.setX(x + this.minusButton.getWidth() * 1.05F);
        this.redImage.setX(this.fillImage.getX());
        this.minusButton.setX((int)(this.fillImage.getX() - this.minusButton.getWidth() * 1.05F));
        this.plusButton.setX((int)(this.redImage.getX() + this.redImage.getWidth() + this.minusButton.getWidth() * 0.05F));
    }
    
    /**
     * The handle's bottom is at y, and the track and both buttons are centred vertically on the
     * handle.
     */
    public void setSliderY(int y) {
        this.sliderY = y;
        this.handle.setY(this.sliderY);
        this.fillImage.setY(this.sliderY + this.handle.getHeight() / 2.0F - this.fillImage.getHeight() / 2.0F);
        this.redImage.setY(this.fillImage.getY());
        this.minusButton.setY((int)(this.sliderY + this.handle.getHeight() / 2.0F - this.minusButton.getHeight() / 2));
        this.plusButton.setY(this.minusButton.getY());
    }
    
    /**
     * Setting the fill and then the red track to the same index inserts the track there and pushes
     * the fill one place up, so the green fill draws over the red track; the handle stays above
     * the buttons.
     */
    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
        this.fillImage.setZIndex(this.zIndex);
        this.redImage.setZIndex(this.zIndex);
        this.minusButton.setZ(this.zIndex + 5);
        this.plusButton.setZ(this.zIndex + 5);
        this.handle.setZIndex(this.zIndex + 10);
    }
    
}
