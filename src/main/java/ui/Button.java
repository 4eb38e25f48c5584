/*
 * Wraps an Image in a pressable button with a separate, transparent hit area that can be larger
 * than the picture. Presses arrive two ways: a scene2d InputListener on the hit area sets the
 * touched and released flags, and, when those flags don't yet show a click, consumeClick polls the
 * shared HitArea's pressed and released state. Either path dims and shrinks the image while held
 * and restores it on release. Callers make the button visible with setVisible4 and poll
 * consumeClick each frame to receive each click once.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Button {
    public Image image;
    public Image touchArea;
    /**
     * touched records an accepted touch-down on the hit area and released records that the
     * matching touch-up ended inside it; a click needs both.
     */
    public boolean touched = false;
    public boolean released = false;
    public boolean useTint = true;
    public boolean useScale = true;
    public boolean enabled = true;
    public boolean resetOnRelease = true;
    public float originX;
    public float originY;
    /**
     * When set, hover tests go through overlapsInGroup with this group instead of the plain image
     * overlap test.
     */
    public Group clipGroup;
    private float pressScaleX;
    private float pressScaleY;
    private float pressTint;
    private boolean pressed;
    private HitArea inputManager;
    private TextureRegion hitRegion;
    private Group container;
    
    /**
     * The hit area takes the image's natural size here.
     */
    public Button(TextureRegion gfx, TextureRegion hitgfx, Group root, HitArea input) {
        this.inputManager = input;
        this.hitRegion = hitgfx;
        this.container = new Group();
        root.addActor(this.container);
        this.image = new Image(gfx);
        this.image.setVisible(false);
        // Origin at the image centre so the press scale shrinks the picture around its middle.
        this.originX = this.image.getWidth() / 2.0F;
        this.originY = this.image.getHeight() / 2.0F;
        this.image.setOrigin(this.originX, this.originY);
        this.container.addActor(this.image);
        this.setup((int) this.image.getWidth(), (int) this.image.getHeight());
    }

    public Button(TextureRegion gfx, TextureRegion hitgfx, Group root, HitArea input, int displayWidth,
                   int displayHeight, int hitAreaWidth, int hitAreaHeight) {
        this.inputManager = input;
        this.hitRegion = hitgfx;
        this.container = new Group();
        root.addActor(this.container);
        this.image = new Image(gfx);
        this.image.setWidth((float) displayWidth);
        this.image.setHeight((float) displayHeight);
        this.image.setVisible(false);
        this.originX = this.image.getWidth() / 2.0F;
        this.originY = this.image.getHeight() / 2.0F;
        this.image.setOrigin(this.originX, this.originY);
        this.container.addActor(this.image);
        this.setup(hitAreaWidth, hitAreaHeight);
    }

    /**
     * While the HitArea is pressed over the hit area this shows the pressed look; a release over
     * it counts as a click and clears the HitArea's pressed and released flags so later readers
     * don't see the same release. Moving off while pressed only restores the look.
     */
    private boolean updateHover() {
        if (this.inputManager != null && this.inputManager.pressed) {
            boolean inside = false;
            if (this.clipGroup == null) {
                inside = this.inputManager.overlapsImage(this.touchArea);
            } else {
                inside = this.inputManager.overlapsInGroup(this.touchArea, this.clipGroup);
            }

            if (inside) {
                if (this.inputManager.released) {
                    this.release();
                    this.inputManager.released = false;
                    this.inputManager.pressed = false;
                    return true;
                }

                if (!this.pressed) {
                    this.press();
                }
            } else if (this.pressed && this.touchArea.isVisible()) {
                this.release();
            }
        }

        return false;
    }

    /**
     * True only while the HitArea is held down over the hit area; unlike updateHover it changes no
     * state.
     */
    private boolean isHovered() {
        if (this.inputManager != null && this.inputManager.pressed) {
            boolean hovered = false;
            if (this.clipGroup == null) {
                hovered = this.inputManager.overlapsImage(this.touchArea);
            } else {
                hovered = this.inputManager.overlapsInGroup(this.touchArea,
                        this.clipGroup);
            }

            if (hovered && this.inputManager.pressed) {
                return true;
            }
        }

        return false;
    }

    /**
     * The hit area has colour alpha 0 so it takes input without being seen; default press look is
     * 95% scale and 80% brightness.
     */
    private void setup(int hitWidth, int hitHeight) {
        this.touchArea = new Image(this.hitRegion);
        this.touchArea.setVisible(false);
        this.touchArea.setWidth((float) hitWidth);
        this.touchArea.setHeight((float) hitHeight);
        this.touchArea.setColor(0.0F, 0.0F, 0.0F, 0.0F);
        this.touchArea.setOrigin(this.originX, this.originY);
        this.container.addActor(this.touchArea);
        this.addInputListener();
        this.setPressScale(0.95F, 0.95F);
        this.setTint(0.8F);
        this.pressed = false;
        this.clipGroup = null;
    }

    /**
     * The tint multiplies the texture colour, so a pressTint of 0.8 dims the picture to 80%.
     */
    private void press() {
        this.pressed = true;
        Actor actor;

        if (this.image != null) {
            if (this.useTint) {
                actor = this.image;
                float tint = this.pressTint;
                actor.setColor(tint, tint, tint, 1.0F);
            }

            if (this.useScale) {
                this.image.setOrigin(this.originX, this.originY);
                actor = this.image;
                float scaleX = this.pressScaleX;
                actor.setScale(scaleX, this.pressScaleY);
            }
        }

    }

    private void release() {
        this.pressed = false;
        Actor actor;

        if (this.image != null) {
            if (this.useTint) {
                actor = this.image;
                actor.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }

            if (this.useScale) {
                this.image.setOrigin(this.originX, this.originY);
                actor = this.image;
                actor.setScale(1.0F, 1.0F);
            }
        }

    }

    public void addInputListener() {
        // touchDown must return true for scene2d to deliver the later touchUp to this listener; a
        // disabled button still claims the touch but clears both flags.
        this.touchArea.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                if (Button.this.enabled) {
                    Button.this.touched = true;
                    // While a click is still waiting to be consumed, the press look is not
                    // reapplied.
                    if (!Button.this.released) {
                        Button.this.press();
                    }
                } else {
                    Button.this.touched = false;
                    Button.this.released = false;
                }

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                if (Button.this.enabled) {
                    // hit works in the listener's local coordinates, so inside means the touch
                    // lifted over the hit area; lifting outside drops touched and so cancels the
                    // click.
                    boolean inside = Button.this.touchArea.hit(x, y, true) != null;
                    Button.this.released = inside;
                    if (Button.this.touched) {
                        Button.this.release();
                    }
                    if (!inside) {
                        Button.this.touched = false;
                    }
                } else {
                    Button.this.touched = false;
                    Button.this.released = false;
                }

            }
        });
    }

    /**
     * Actor.clear removes actions and listeners, so the touch listener stops firing after this.
     */
    public void clearActors() {
        this.image.clear();
        this.touchArea.clear();
    }

    public int getHeight() {
        return (int) this.image.getHeight();
    }

    public int getWidth() {
        return (int) this.image.getWidth();
    }

    public int getX() {
        return (int) this.image.getX();
    }

    public int getY() {
        return (int) this.image.getY();
    }

    /**
     * image and touchArea are null afterwards, so any later call that reaches them throws.
     */
    public void dispose() {
        this.clearActors();
        this.image.setVisible(false);
        this.image.remove();
        this.image = null;
        this.touchArea.setVisible(false);
        this.touchArea.remove();
        this.touchArea = null;
    }

    public void setColor(float r, float g, float b, float a) {
        this.image.setColor(r, g, b, a);
    }

    public void setTint(float value) {
        this.pressTint = value;
    }

    public void setPressScale(float x, float y) {
        this.pressScaleX = x;
        this.pressScaleY = y;
    }

    public void setVisible4(boolean visible) {
        this.image.setVisible(visible);
        this.touchArea.setVisible(visible);
    }

    /**
     * Centres the hit area horizontally on the image: with image width 100 and hit width 140, the
     * hit area starts 20 left of x.
     */
    public void setX(int x) {
        this.image.setX((float) x);
        this.touchArea
                .setX((float) x - (this.touchArea.getWidth() - this.image.getWidth())
                                        / 2.0F);
    }

    /**
     * Same centring as setX, applied vertically.
     */
    public void setY(int y) {
        this.image.setY((float) y);
        this.touchArea
                .setY((float) y - (this.touchArea.getHeight() - this.image.getHeight())
                                        / 2.0F);
    }

    /**
     * The hit area asks for a higher index than the image so it stays over it inside the
     * container.
     */
    public void setZ(int z) {
        this.container.setZIndex(z);
        this.image.setZIndex(z);
        this.touchArea.setZIndex(z + 2);
    }

    /**
     * The listener path resets both flags here; otherwise, only while the hit area is visible and
     * the button enabled, it falls back to polling the HitArea.
     */
    public boolean consumeClick() {
        if (this.touched && this.released) {
            this.touched = false;
            this.released = false;
            // resetOnRelease also cancels running actions on the image and restores scale 1.
            if (this.resetOnRelease) {
                this.image.clearActions();
                this.image.setScale(1.0F, 1.0F);
            }

            return true;
        } else {
            if (this.touchArea.isVisible() && this.enabled) {
                return this.updateHover();
            }
            return false;
        }
    }

    /**
     * True while a listener touch is down or the HitArea is held over the button.
     */
    public boolean isActive() {
        if (this.touched) {
            return true;
        } else {
            return this.isHovered();
        }
    }
}
