/*
 * Draws a horizontal progress bar inside one scene2d group: an icon, a cropped fill texture, and a
 * "filled/max" text label. Progress is kept in hundredths. filled counts whole steps, and
 * displayValue eases toward filled * 100 over 750 units of world.now while animate is called each
 * frame. The caller places the bar with moveX and moveY, then calls refresh once, because refresh
 * creates the label and fill that animate, bringToFront and dispose use. increment starts an
 * animation, and animate falls back to refresh when the time is up, which snaps the bar to its
 * exact value.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Interpolation;

public class ResourceBar3 {
    private GameScreen game;
    private Group group;
    private Image frame;
    private Image icon;
    private float iconSize;
    private int fillWidth;
    private int fillHeight;
    private TextureRegion insideRegion;
    private Image fillImage;
    public int filled;
    private int maxCount;
    private ImageText label;
    /**
     * Start value and currently shown value of the animation, both in hundredths of a step (filled
     * 3 is shown as 300).
     */
    private int fromValue;
    private int displayValue;
    /**
     * Time on world.now at which the current animation ends; each startAnimation resets
     * animDuration to 750.
     */
    private long animEnd;
    private long animDuration;
    public boolean animating;
    /**
     * Fully opaque white, applied to the label each time it is rebuilt or updated.
     */
    public static final Color WHITE;

    public ResourceBar3(final GameScreen game, final Group parent, final int n, final int n2) {
        this.animating = false;
        this.filled = 0;
        this.animDuration = 750L;
        this.game = game;
        this.group = new Group();
        parent.addActor(this.group);
        this.maxCount = n2;
        this.frame = new Image(this.game.saveManager.atlas.findRegion("resbar"));
        this.group.addActor(this.frame);
        this.icon = new Image(this.game.saveManager.atlas.findRegion("battle-" + n));
        final float width = this.icon.getWidth();
        final float height = this.icon.getHeight();
        // The icon is fitted into a square 1.2 times the frame height while keeping its aspect
        // ratio: a 100x50 icon in a 40-high frame gets iconSize 48 and becomes 48x24.
        this.iconSize = this.frame.getHeight() * 1.2f;
        if (width > height) {
            this.icon.setWidth(this.iconSize);
            this.icon.setHeight(this.iconSize / width * height);
        }
        else {
            this.icon.setWidth(this.iconSize / height * width);
            this.icon.setHeight(this.iconSize);
        }
        this.group.addActor(this.icon);
        // Centering the origin makes the pulse scale the icon around its middle.
        this.icon.setOrigin(this.icon.getWidth() / 2.0f, this.icon.getHeight() / 2.0f);
        // Only the region and its size are kept; updateFill builds the visible fill from
        // insideRegion.
        final Image image = new Image(this.insideRegion = this.game.saveManager.atlas.findRegion("resbarinside"));
        this.fillWidth = (int)image.getWidth();
        this.fillHeight = (int)image.getHeight();
    }

    private void pulseIcon() {
        // Clearing first restarts the pulse from the current scale instead of queuing a second
        // pulse behind the first.
        this.icon.clearActions();
        this.icon.addAction(Actions.sequence(Actions.scaleTo(1.75f, 1.75f, 0.3f), Actions.scaleTo(1.0f, 1.0f, 0.65f, Interpolation.swingOut)));
    }

    public void increment() {
        // Extra increments at the cap still restart the animation, but the icon does not pulse
        // once the shown value has reached maxCount * 100.
        if (++this.filled > this.maxCount) {
            this.filled = this.maxCount;
        }
        this.startAnimation();
    }

    public void fadeOut(final float n) {
        this.group.addAction(Actions.fadeOut(n));
    }

    public int getIconSize() {
        return (int)this.iconSize;
    }

    public int getFrameWidth() {
        return (int)this.frame.getWidth();
    }

    /**
     * Expects refresh to have run at least once, since it uses fillImage and label directly.
     */
    public void dispose() {
        this.frame.clearActions();
        this.frame.setVisible(false);
        this.frame.remove();
        this.frame = null;
        this.icon.clearActions();
        this.icon.setVisible(false);
        this.icon.remove();
        this.icon = null;
        this.fillImage.clearActions();
        this.fillImage.setVisible(false);
        this.fillImage.remove();
        this.fillImage = null;
        this.label.setTextVisible(false);
        this.label.clearText();
        this.label = null;
        this.group.clearActions();
        this.group.setVisible(false);
        this.group.remove();
        this.group = null;
    }

    public void startAnimation() {
        this.animDuration = 750L;
        // Starting from the value currently shown lets an increment during a running animation
        // continue from the partly drawn bar.
        this.fromValue = this.displayValue;
        this.animating = true;
        this.animEnd = this.game.world.now + this.animDuration;
        // Example: maxCount 5, filled goes from 2 to 3 with displayValue 200, so 300 > 200 and the
        // icon pulses.
        if (this.filled * 100 > this.fromValue) {
            this.pulseIcon();
        }
    }

    public void refresh() {
        // Rebuilds the label from scratch, so this serves both as the first setup and as the final
        // step of animate.
        this.animating = false;
        if (this.label != null) {
            this.label.setTextVisible(false);
            this.label.clearText();
            this.label = null;
        }
        final int n = this.filled * 100;
        this.fromValue = n;
        this.displayValue = n;
        this.label = new ImageText(new StringBuilder().append(this.filled).append("/").append(this.maxCount).toString(), this.game.saveManager.atlas, this.group);
        // Right-aligns the text at 90% of the frame width and centers it vertically, using a 0.725
        // factor on the text height.
        this.label.setX(this.frame.getX() + this.frame.getWidth() * 0.9f - this.label.getTextWidth());
        this.label.setY(this.frame.getY() + this.frame.getHeight() / 2.0f - this.label.getTextHeight() * 0.725f);
        this.label.setColor3(ResourceBar3.WHITE.r, ResourceBar3.WHITE.g, ResourceBar3.WHITE.b, ResourceBar3.WHITE.a);
        this.updateFill(this.filled * 100);
    }

    public void moveX(final int n) {
        this.frame.setX((float)n);
        // Centers the icon on a point half the frame height in from the frame's left edge, shifted
        // 2 to the left.
        this.icon.setX(this.frame.getX() + this.frame.getHeight() / 2.0f - this.icon.getWidth() / 2.0f - 2.0f);
    }

    public void moveY(final int n) {
        // Centers the frame at n - 3 + iconSize / 2 and the icon 3 above that, so an icon of full
        // iconSize height spans from n to n + iconSize.
        this.frame.setY((float)(n - 3) + this.iconSize / 2.0f - this.frame.getHeight() / 2.0f);
        this.icon.setY(this.frame.getY() + this.frame.getHeight() / 2.0f - this.icon.getHeight() / 2.0f + 3.0f);
    }

    public void bringToFront() {
        // These indexes exceed the child count, so each actor is moved to the end of the group in
        // turn, leaving the frame under the fill and the fill under the icon.
        this.frame.setZIndex(150);
        if (this.fillImage != null) {
            this.fillImage.setZIndex(151);
        }
        this.icon.setZIndex(152);
        this.label.setLayer(153);
    }

    public void animate() {
        // world.now is in the same units as the 750 duration; once it passes animEnd the bar
        // snaps via refresh.
        final long n = this.animEnd - this.game.world.now;
        // Example: fromValue 200, filled 3, 375 of 750 units left: 100 * 0.5 + 200 gives 250,
        // which is half of a 5-step bar.
        if (n > 0L) {
            // The fill drawn on this call uses the value computed on the previous call.
            this.updateFill(this.displayValue);
            // Moves the shown value from fromValue toward filled * 100 as the animation time runs out.
            this.displayValue = (int)((this.filled * 100 - this.fromValue) * ((float)(this.animDuration - n) / this.animDuration)) + this.fromValue;
            // The label shows whole steps, so it jumps to the new count at once while only the
            // fill eases.
            this.label.setText(new StringBuilder().append(this.filled).append("/").append(this.maxCount).toString(), this.game.saveManager.atlas, this.group);
            this.label.setX(this.frame.getX() + this.frame.getWidth() * 0.9f - this.label.getTextWidth());
            this.label.setY(this.frame.getY() + this.frame.getHeight() / 2.0f - this.label.getTextHeight() * 0.725f);
            this.label.setColor3(ResourceBar3.WHITE.r, ResourceBar3.WHITE.g, ResourceBar3.WHITE.b, ResourceBar3.WHITE.a);
        }
        else {
            this.refresh();
        }
    }

    public void updateFill(final int n) {
        // Each call builds a fresh Image, because the crop width is fixed when its TextureRegion
        // is created.
        if (this.fillImage != null) {
            this.fillImage.setVisible(false);
            this.fillImage.remove();
            this.fillImage = null;
        }
        // Fraction of the whole bar, clamped to 0..1. With maxCount 5 and n 250 it is 0.5, which
        // crops the fill to half of fillWidth.
        float n2 = n / (float)(this.maxCount * 100);
        if (n2 > 1.0f) {
            n2 = 1.0f;
        }
        if (n2 < 0.0f) {
            n2 = 0.0f;
        }
        // Crops the inside texture to the filled fraction of its width.
        this.fillImage = new Image(new TextureRegion(this.insideRegion.getTexture(), this.insideRegion.getRegionX(), this.insideRegion.getRegionY(), (int)(n2 * this.fillWidth), this.fillHeight));
        this.group.addActor(this.fillImage);
        // The fill is placed from the frame position at call time, so moveX and moveY leave it
        // behind until the next updateFill.
        this.fillImage.setX(this.frame.getX() + 10.0f);
        this.fillImage.setY(this.frame.getY() + 11.0f);
        // Needed because the new fill is added last and would otherwise draw over the icon and
        // label.
        this.bringToFront();
    }

    static {
        WHITE = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
