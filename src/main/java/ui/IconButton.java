/*
 * A touchable icon with an optional exclamation badge, built as one scene2d group that holds the
 * icon, the badge and a transparent hit area stacked on top of them. Clicks arrive in one of two
 * ways. A listener on the hit area records pressed and released flags, or an external HitArea
 * controller has its own flags checked in checkTouch. Callers poll handleInput, which returns true
 * when a click completes and clears the flags. applyPress and releasePress darken and shrink the
 * icon during a press and restore it afterwards.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Interpolation;

public class IconButton {
    
    /**
     * Parent of the icon, badge and hit area; it sits in the caller's layer, so hiding, moving or
     * popping it affects all three together.
     */
    private Group root;

    /**
     * Optional polled input source; when it is null, only the hit area listener can report clicks.
     */
    private HitArea controller;
    private TextureRegion whiteRegion;
    public Image icon;
    public Image exclamation;
    public Image hitArea;
    public Group hitGroup;
    /**
     * Centre of the icon as first built; used as the scale pivot, including for icons swapped in
     * later by setIcon.
     */
    public float originX;
    public float originY;
    /**
     * RGB multiplier applied to the icon and badge while pressed; the default of 0.8 turns white
     * into 80% grey.
     */
    private float pressTint;
    /**
     * Scale applied to the icon's X axis while pressed; maxScale is the Y scale, and both default
     * to 0.95.
     */
    private float minScale;
    private float maxScale;
    /**
     * True while the press visuals are on, so checkTouch applies them only once per press instead
     * of every poll.
     */
    private boolean highlighted;
    /**
     * Set on touch down and cleared by handleInput or by lifting outside; together with released
     * it marks a finished click.
     */
    public boolean pressed = false;
    public boolean released = false;
    public boolean animatePress = true;
    public boolean animateScale = true;
    public boolean enabled = true;
    public float scaleFactor = 0.5F;
    /**
     * Base layer of the icon; the badge and the hit area sit one and two layers above it.
     */
    private int zIndex = 10;
    
    public IconButton(GameScreen game, TextureRegion region, Group layer, HitArea controller) {
        
        this.controller = controller;
        this.whiteRegion = game.saveManager.atlas.findRegion("white");
        
        this.root = new Group();
        layer.addActor(this.root);

        this.icon = new Image(region);
        this.icon.setVisible(true);
        this.originX = this.icon.getWidth() / 2.0F;
        this.originY = this.icon.getHeight() / 2.0F;
        this.icon.setOrigin(this.originX, this.originY);
        this.root.addActor(this.icon);
        
        this.exclamation = new Image(game.saveManager.atlas.findRegion("excl"));
        this.exclamation.setVisible(false);
        this.exclamation.setOrigin(this.exclamation.getWidth() / 2.0F, this.exclamation.getHeight() / 2.0F);
        this.root.addActor(this.exclamation);

        // Transparent overlay that receives the touches
        this.hitArea = new Image(this.whiteRegion);
        this.hitArea.setVisible(true);
        // The hit area copies the icon's size only here; setIcon does not resize it.
        this.hitArea.setWidth(this.icon.getWidth());
        this.hitArea.setHeight(this.icon.getHeight());
        this.hitArea.setColor(0.0F, 0.0F, 0.0F, 0.0F);
        this.hitArea.setOrigin(this.originX, this.originY);
        this.root.addActor(this.hitArea);
        
        this.addTouchListener();
        this.setPressScale(0.95F, 0.95F);
        this.setPressTint(0.8F);
        this.highlighted = false;
        this.hitGroup = null;
    }
    
    /**
     * Controller path. If the controller's touch does not overlap the hit area (tested inside
     * hitGroup when one is set), any highlight is dropped and the result is false. If it overlaps
     * and the controller reports a release, the controller's flags are cleared so the click counts
     * once, and the result is true. Otherwise the press visuals are switched on.
     */
    private boolean checkTouch() {
        if (this.controller != null && this.controller.pressed) {
            if (!(this.hitGroup == null ? this.controller.overlapsImage(this.hitArea) : this.controller.overlapsInGroup(this.hitArea, this.hitGroup))) {
                if (this.highlighted && this.hitArea.isVisible()) {
                    this.releasePress();
                }
                return false;
            }
            if (this.controller.released) {
                this.releasePress();
                this.controller.released = false;
                this.controller.pressed = false;
                return true;
            }
            if (!this.highlighted) {
                this.applyPress();
            }
            return false;
        }
        return false;
    }
    
    /**
     * The origin is reset before scaling so the icon shrinks about its centre rather than about
     * its corner.
     */
    private void applyPress() {
        this.highlighted = true;
        if (this.animatePress) {
            this.icon.setColor(this.pressTint, this.pressTint, this.pressTint, 1.0F);
            this.exclamation.setColor(this.pressTint, this.pressTint, this.pressTint, 1.0F);
        }
        if (this.animateScale) {
            this.icon.setOrigin(this.originX, this.originY);
            this.icon.setScale(this.minScale, this.maxScale);
        }
    }
    
    private void releasePress() {
        this.highlighted = false;
        if (this.animatePress) {
            this.icon.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            this.exclamation.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
        if (this.animateScale) {
            this.icon.setOrigin(this.originX, this.originY);
            this.icon.setScale(1.0F, 1.0F);
        }
    }
    
    /**
     * touchDown returns true even when disabled, so the listener still receives the matching
     * touchUp, which then clears both flags.
     */
    public void addTouchListener() {
        this.hitArea.addListener(new InputListener() {
            
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (IconButton.this.enabled) {
                    IconButton.this.pressed = true;
                    // Skips the press visuals while an earlier release has not yet been consumed
                    // by handleInput.
                    if (!IconButton.this.released) {
                        IconButton.this.applyPress();
                    }
                    return true;
                } else {
                    IconButton.this.pressed = false;
                    IconButton.this.released = false;
                    return true;
                }
            }
            
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (IconButton.this.enabled) {
                    // x and y are in the hit area's local coordinates, so hit is non-null only
                    // when the finger lifts over the button.
                    boolean inside = IconButton.this.hitArea.hit(x, y, true) != null;
                    if (inside) {
                        IconButton.this.released = true;
                    }
                    if (IconButton.this.pressed) {
                        IconButton.this.releasePress();
                    }
                    // Lifting outside clears pressed, so handleInput never sees both flags set and
                    // the click is cancelled.
                    if (!inside) {
                        IconButton.this.pressed = false;
                    }
                } else {
                    IconButton.this.pressed = false;
                    IconButton.this.released = false;
                }
            }
            
        });
    }
    
    public void playPopAnimation() {
        // The pivot is the icon centre in root coordinates. Clearing earlier actions makes a
        // repeated pop restart from half size instead of stacking, and the group grows back to
        // full size over 0.25 seconds with an overshoot.
        this.root.setOrigin(this.icon.getX() + this.icon.getWidth() / 2.0F, this.icon.getY() + this.icon.getHeight() / 2.0F);
        this.root.clearActions();
        this.root.setScale(0.5F, 0.5F);
        this.root.addAction(Actions.scaleTo(1.0F, 1.0F, 0.25F, Interpolation.swingOut));
    }
    
    /**
     * Keeps the first icon's originX, originY and hit area size, so a region of a different size
     * pivots on the old centre. setZIndex(10) restores the stacking and also resets the stored
     * layer to 10.
     */
    public void setIcon(TextureRegion region) {
        if (this.icon != null) {
            this.icon.setVisible(false);
            this.icon.clear();
            this.icon.remove();
            this.icon = null;
        }
        this.icon = new Image(region);
        this.icon.setOrigin(this.originX, this.originY);
        this.root.addActor(this.icon);
        this.setZIndex(10);
    }
    
    public int getIconHeight() {
        return (int)this.icon.getHeight();
    }
    
    public int getIconWidth() {
        return (int)this.icon.getWidth();
    }
    
    public int getIconX() {
        return (int)this.icon.getX();
    }
    
    public int getIconY() {
        return (int)this.icon.getY();
    }
    
    public void setPressTint(float pressTint) {
        this.pressTint = pressTint;
    }
    
    public void setPressScale(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }
    
    public void setVisible8(boolean visible) {
        this.root.setVisible(visible);
    }
    
    public void setX(int x) {
        this.icon.setX(x);
        // The badge overlaps the icon's right edge; with the icon at x 0, 100 wide, and a badge 20
        // wide, the badge lands at 100 - 17 = 83.
        this.exclamation.setX((int)((float)x + this.icon.getWidth() - this.exclamation.getWidth() * 0.85F));
        this.hitArea.setX(x);
    }
    
    public void setY(int y) {
        this.icon.setY(y);
        // The vertical offset also uses 85% of the badge's width, not its height.
        this.exclamation.setY((int)((float)y + this.icon.getHeight() - this.exclamation.getWidth() * 0.85F));
        this.hitArea.setY(y);
    }
    
    /**
     * Keeps the hit area two layers above the icon so it receives touches ahead of the icon and
     * the badge.
     */
    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
        this.root.setZIndex(zIndex);
        this.icon.setZIndex(this.zIndex);
        this.exclamation.setZIndex(this.zIndex + 1);
        this.hitArea.setZIndex(this.zIndex + 2);
    }
    
    public void setExclamationVisible(boolean visible) {
        this.exclamation.setVisible(visible);
        // Re-applies the stacking so the badge stays between the icon and the hit area.
        this.setZIndex(zIndex);
    }
    
    /**
     * A listener click is consumed first: full scale is restored and any icon actions stop.
     * Otherwise the controller path runs, but only while the hit area is visible and the button is
     * enabled.
     */
    public boolean handleInput() {
        if (this.pressed && this.released) {
            this.pressed = false;
            this.released = false;
            this.icon.clearActions();
            this.icon.setScale(1.0F, 1.0F);
            return true;
        }
        if (this.hitArea.isVisible() && this.enabled) {
            return this.checkTouch();
        }
        return false;
    }
    
}
