/*
 * Draws a sized face image with a same-sized transparent overlay above it, both inside a new group
 * added to the given parent, and turns touches on the overlay into a one-shot "pressed" result.
 * Touches arrive two ways: a scene2d listener on the overlay sets the pressed/released flags, and
 * checkTouch polls the shared HitArea. Callers poll handleTouch, which consumes a completed
 * listener tap first and otherwise asks the HitArea. press() and release() give visual feedback by
 * dimming and shrinking the face, and the hovered flag keeps the two in step. Both images start
 * hidden until setShown(true).
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class PressableButton
{
    /**
     * press() tints and scales this image; release() sets it back to white and scale 1.
     */
    public Image face;
    public Image overlayImage;
    private com.badlogic.gdx.graphics.g2d.TextureRegion region;
    /**
     * May be null, in which case checkTouch never reports a press and only the listener path can
     * complete one.
     */
    private HitArea touchTracker;
    private Group holder;
    public float originX, originY;
    public float pressScale = 0.5f;
    private float scaleX, scaleY;
    /**
     * Set by touchDown and cleared on cancel; together with released it marks a tap that
     * handleTouch has not yet consumed.
     */
    public boolean pressed = false;
    public boolean released = false;
    /**
     * When non-null, checkTouch tests the overlay's overlap inside this group with overlapsInGroup
     * instead of overlapsImage.
     */
    public Group target;
    /**
     * True between press() and release(), so the pressed look is applied once per touch and a
     * drag-off restores it only once.
     */
    private boolean hovered;
    private float dimLevel;
    public boolean dimEnabled = true;
    public boolean scaleEnabled = true;
    public boolean enabled = true;
    /**
     * This flag and interactiveFlag are set only through setFlags and decide what handleTouch
     * returns for a listener tap.
     */
    private boolean disabledFlag = false;
    private boolean interactiveFlag = false;

    public PressableButton(final com.badlogic.gdx.graphics.g2d.TextureRegion faceRegion, final com.badlogic.gdx.graphics.g2d.TextureRegion hitRegion, final Group parent, final HitArea touchTracker, final int width, final int height)
    {
        this.touchTracker = touchTracker;
        this.region = hitRegion;
        this.holder = new Group();
        parent.addActor(this.holder);
        this.face = new Image(faceRegion);
        this.face.setWidth(width);
        this.face.setHeight(height);
        this.face.setVisible(false);
        // The origin sits at the centre so the press scale shrinks toward the middle; a 100x60
        // face gets origin (50, 30).
        this.originX = this.face.getWidth() / 2.0f;
        this.originY = this.face.getHeight() / 2.0f;
        this.face.setOrigin(this.originX, this.originY);
        this.holder.addActor(this.face);
        // Transparent image on top of the face that receives the touches
        (this.overlayImage = new Image(this.region)).setVisible(false);
        this.overlayImage.setWidth(this.face.getWidth());
        this.overlayImage.setHeight(this.face.getHeight());
        this.overlayImage.setColor(0.0f, 0.0f, 0.0f, 0.0f);
        this.overlayImage.setOrigin(this.originX, this.originY);
        this.holder.addActor(this.overlayImage);
        this.addTouchListener();
        // Defaults to 95% size and 0.8 grey while pressed; both can be changed later through
        // setScale and setPressedDim.
        this.setScale(0.95f, 0.95f);
        this.setPressedDim(0.8f);
        this.hovered = false;
        this.target = null;
    }

    private boolean checkTouch()
    {
        // Acts only while the HitArea reports a press: lifting over the overlay completes the tap
        // and clears the HitArea flags so it is not counted twice.
        if (this.touchTracker != null && this.touchTracker.pressed) {
            final Group target = this.target;
            final boolean b = (target == null) ? this.touchTracker.overlapsImage(this.overlayImage) : this.touchTracker.overlapsInGroup(this.overlayImage, target);
            if (b) {
                if (this.touchTracker.released) {
                    this.release();
                    final HitArea touchTracker = this.touchTracker;
                    touchTracker.released = false;
                    touchTracker.pressed = false;
                    return true;
                }
                if (!this.hovered) {
                    this.press();
                }
            } else if (this.hovered && this.overlayImage.isVisible()) {
                this.release();
            }
        }
        return false;
    }

    private void press()
    {
        this.hovered = true;
        if (this.dimEnabled) {
            this.face.setColor(this.dimLevel, this.dimLevel, this.dimLevel, 1.0f);
        }
        if (this.scaleEnabled) {
            this.face.setOrigin(this.originX, this.originY);
            this.face.setScale(this.scaleX, this.scaleY);
        }
    }

    private void release()
    {
        this.hovered = false;
        if (this.dimEnabled) {
            this.face.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        if (this.scaleEnabled) {
            this.face.setOrigin(this.originX, this.originY);
            this.face.setScale(1.0f, 1.0f);
        }
    }

    public void addTouchListener()
    {
        this.overlayImage.addListener(new InputListener() {
            @Override
            public boolean touchDown(final InputEvent inputEvent, final float n, final float n2, final int n3, final int n4) {
                // Returning true below is needed for scene2d to deliver the matching touchUp to
                // this listener.
                if (PressableButton.this.enabled) {
                    PressableButton.this.pressed = true;
                    // A completed tap that handleTouch has not consumed yet suppresses the pressed
                    // look.
                    if (!PressableButton.this.released) {
                        PressableButton.this.press();
                    }
                }
                else {
                    PressableButton.this.pressed = false;
                    PressableButton.this.released = false;
                }
                return true;
            }

            @Override
            public void touchUp(final InputEvent inputEvent, final float n, final float n2, final int n3, final int n4) {
                if (PressableButton.this.enabled) {
                    // The listener receives coordinates local to the overlay, so this hit test
                    // tells whether the finger was lifted over it.
                    final boolean over = PressableButton.this.overlayImage.hit(n, n2, false) != null;
                    PressableButton.this.released = over;
                    if (PressableButton.this.pressed) {
                        PressableButton.this.release();
                    }
                    // Lifting outside cancels the tap, so handleTouch will not report it.
                    if (!over) {
                        PressableButton.this.pressed = false;
                    }
                }
                else {
                    PressableButton.this.pressed = false;
                    PressableButton.this.released = false;
                }
            }
        });
    }

    public void clearImages()
    {
        // Actor.clear drops actions and listeners, so the touch listener from the constructor
        // stops firing.
        this.face.clear();
        this.overlayImage.clear();
    }

    public int getFaceHeight()
    {
        return (int)this.face.getHeight();
    }

    public int getFaceWidth()
    {
        return (int)this.face.getWidth();
    }

    public int getFaceY()
    {
        return (int)this.face.getY();
    }

    public void removeImages()
    {
        // The holder group stays in its parent; only the two images leave it.
        clearImages();
        this.face.remove();
        this.overlayImage.remove();
    }

    public void setHighlighted(final boolean b)
    {
        if (b) {
            this.face.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        } else {
            this.face.setColor(0.5f, 0.5f, 0.5f, 0.99f);
        }
    }

    public void setPressedDim(final float dimLevel)
    {
        this.dimLevel = dimLevel;
    }

    public void setScale(final float scaleX, final float scaleY)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * A disabled button is drawn grey at 0.5 and never dims on press; dimming stays on only when
     * it is enabled and interactive.
     */
    public void setFlags(final boolean disabledFlag, final boolean interactiveFlag)
    {
        this.disabledFlag = disabledFlag;
        this.interactiveFlag = interactiveFlag;
        this.dimEnabled = (!disabledFlag && interactiveFlag);
        if (!disabledFlag) {
            this.face.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        else {
            this.face.setColor(0.5f, 0.5f, 0.5f, 0.99f);
        }
    }

    public void setShown(final boolean b)
    {
        this.face.setVisible(b);
        this.overlayImage.setVisible(b);
    }

    public void setFaceX(final int n)
    {
        this.face.setX((float)n);
        this.overlayImage.setX((float)n);
    }

    public void setFaceY(final int n)
    {
        this.face.setY((float)n);
        this.overlayImage.setY((float)n);
    }

    // Returns true once for a completed press on the button
    public boolean handleTouch()
    {
        // Listener path: consumes the tap even when the result is false, so with the default flags
        // (false, false) a completed tap returns false.
        if (this.pressed && this.released) {
            this.pressed = false;
            this.released = false;
            this.face.clearActions();
            this.face.setScale(1.0f, 1.0f);
            return !this.disabledFlag && this.interactiveFlag;
        }
        // HitArea path, used only while the button is shown and enabled.
        return this.overlayImage.isVisible() && this.enabled && this.checkTouch();
    }
}
