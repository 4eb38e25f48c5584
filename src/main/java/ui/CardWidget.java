/*
 * Builds a tappable card from four actors under one scene2d Group: a background, a value icon, a
 * text label and a transparent hit image that covers the background and takes input. Presses
 * arrive two ways: a scene2d listener on the hit image sets the public pressed and released flags,
 * and a shared HitArea is polled. Both routes call applyPressed and applyReleased, which dim the
 * colours and shrink the group about its centre, then restore them. update() returns true once per
 * completed tap and clears the state it consumed. All actors start hidden until setShown(true),
 * and setX and setY lay out from current sizes, so they need calling again after any text or icon
 * change.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class CardWidget {

    public Group root;
    public Image bgImage;
    public Image valueImage;
    public ImageText label;
    public Image hitImage;

    /**
     * Added to the label's Y in every branch of setY.
     */
    public int zOffset;
    /**
     * Scale applied to root while pressed; the constructor sets 0.95 on both axes.
     */
    private float scaleX, scaleY;

    /**
     * Label colour at rest; applyReleased restores it and applyPressed multiplies r, g and b by
     * dimFactor while keeping alpha.
     */
    public float tintR, tintG, tintB, tintA;
    /**
     * Set by the touch listener; update() reports a tap and clears both once both are true.
     */
    public boolean pressed = false;
    public boolean released = false;

    /**
     * Grey level for the background and multiplier for the label tint while pressed; 1 would mean
     * no dimming.
     */
    private float dimFactor;
    public boolean tintEnabled = true;
    public boolean scaleEnabled = true;
    public boolean touchEnabled = true;
    /**
     * Last scale fitText applied to the label; setY raises the label when it is below 1.
     */
    private float fitScale;
    public boolean toggled = false;

    /**
     * When true, setX puts the icon before the label instead of after it.
     */
    public boolean alignRight = false;
    /**
     * Shifts only the icon vertically in setY.
     */
    public int offsetY = 0;

    // touch / tap state shared through the HitArea
    private HitArea state;
    private boolean tapped;

    public CardWidget(
            TextureRegion bgRegion,
            TextureRegion iconRegion,
            String labelText,
            TextureAtlas labelFont,
            TextureRegion hitRegion,
            Group parent,
            HitArea hitArea
    ) {
        fitScale = 1f;

        // Every part is a child of root, so scaling or reordering root affects the whole card.
        parent.addActor(root = new Group());

        bgImage = new Image(bgRegion);
        bgImage.setVisible(false);
        root.addActor(bgImage);

        valueImage = new Image(iconRegion);
        valueImage.setVisible(false);
        root.addActor(valueImage);

        // An icon taller than half the background height is shrunk to fit a square of that size,
        // keeping its aspect ratio. With background height 100 and an icon of 80x60, the width
        // becomes 50 and the height 50/80*60 = 37.5. An icon not taller than half the height keeps
        // its natural size, however wide.
        if (valueImage.getHeight() > (bgImage.getHeight() / 2)) {
            int maxW = (int)(bgImage.getHeight() / 2);
            int maxH = (int)(bgImage.getHeight() / 2);
            float iw = valueImage.getWidth();
            float ih = valueImage.getHeight();

            if (iw > ih) {
                valueImage.setWidth(maxW);
                valueImage.setHeight(maxW / iw * ih);
            } else {
                valueImage.setWidth(maxH / ih * iw);
                valueImage.setHeight(maxH);
            }
        }

        // The label is created after the icon is sized because fitText measures against the
        // background and icon widths.
        label = new ImageText(labelText, labelFont, root);
        label.setTextVisible(false);
        fitText(labelText, labelFont);

        hitImage = new Image(hitRegion);
        hitImage.setVisible(false);
        hitImage.setWidth(bgImage.getWidth());
        hitImage.setHeight(bgImage.getHeight());
        // Alpha 0 makes the hit image draw nothing while its bounds, matched to the background,
        // still take touches.
        hitImage.setColor(0, 0, 0, 0);
        root.addActor(hitImage);

        addTouchListener();

        zOffset = 0;
        setPressScale(0.95f, 0.95f);
        setDimFactor(0.8f);

        // A null HitArea makes updateTouchState return false, leaving only the listener path.
        this.state = hitArea;
        this.tapped = false;
    }

    // touch/press/release handling driven by the shared HitArea
    private boolean updateTouchState() {
        if (!(state != null && state.pressed)) {
            return false;
        }

        if (state.overlapsImage(hitImage)) {
            if (state.released) {
                applyReleased();
                state.released = false;
                state.pressed = false;
                return true;
            }

            if (!tapped) {
                applyPressed();
            }
            return false;
        }

        // The press moved off the card: restore the look but leave the HitArea flags set, so
        // moving back over it presses the card again.
        if (tapped && hitImage.isVisible()) {
            applyReleased();
        }
        return false;
    }

    /**
     * With dimFactor 0.8 and tint (1, 0.5, 0, 1), the background becomes grey 0.8 and the label
     * (0.8, 0.4, 0, 1).
     */
    private void applyPressed() {
        if (tintEnabled) {
            bgImage.setColor(dimFactor, dimFactor, dimFactor, 1f);
            label.setColor3(
                    tintR * dimFactor,
                    tintG * dimFactor,
                    tintB * dimFactor,
                    tintA
            );
        }

        if (scaleEnabled) {
            // The origin is the centre of the hit image, which shares the background's position
            // and size inside root, so the card shrinks toward its middle rather than its
            // lower-left corner.
            root.setOrigin(
                    hitImage.getX() + hitImage.getWidth() / 2f,
                    hitImage.getY() + hitImage.getHeight() / 2f
            );
            root.setScale(scaleX, scaleY);
        }

        tapped = true;
    }

    /**
     * Undoes applyPressed: white background, stored tint and unit scale.
     */
    private void applyReleased() {
        if (tintEnabled) {
            bgImage.setColor(1f, 1f, 1f, 1f);
            label.setColor3(tintR, tintG, tintB, tintA);
        }

        if (scaleEnabled) {
            root.setOrigin(
                    hitImage.getX() + hitImage.getWidth() / 2f,
                    hitImage.getY() + hitImage.getHeight() / 2f
            );
            root.setScale(1f, 1f);
        }

        tapped = false;
    }

    /**
     * Shrinks the label in steps of 0.02 from scale 1 until the text width is no more than 82% of
     * the background width minus the icon width. With a 200 wide background and a 40 wide icon the
     * limit is 124, so text 130 wide at scale 1 is retried at 0.98, 0.96 and so on. The loop body
     * always runs at least once, and fitScale keeps the scale of the last pass.
     */
    private void fitText(String text, TextureAtlas font) {
        float scale = 1f;
        do {
            fitScale = scale;
            label.setScale2(scale, scale);
            // The text is rebuilt after each scale change, before its width is measured in the
            // loop test.
            label.setText(text, font, root);
            scale -= 0.02f;
        } while (label.getTextWidth() > bgImage.getWidth() * 0.82f - valueImage.getWidth());
    }

    /**
     * Each call attaches another listener to the hit image.
     */
    public void addTouchListener() {
        InputListener listener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true makes scene2d deliver the matching touchUp to this listener.
                if (touchEnabled) {
                    pressed = true;
                    // A tap still waiting for update() keeps released true, and then the pressed
                    // look is not reapplied.
                    if (!released) {
                        applyPressed();
                    }
                } else {
                    pressed = false;
                    released = false;
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (touchEnabled) {
                    // The listener sits on the hit image, so x and y are local to it and hit
                    // returns null when the release falls outside its bounds.
                    if (hitImage.hit(x, y, true) == null) {
                        // Lifted outside the widget: undo the press look without reporting a tap.
                        if (pressed) {
                            applyReleased();
                        }
                        pressed = false;
                        released = false;
                        return;
                    }
                    // released stays true until update() sees both flags and consumes the tap.
                    released = true;
                    if (pressed) {
                        applyReleased();
                    }
                } else {
                    // With touch disabled, both flags are cleared so no tap is reported.
                    released = false;
                    pressed = false;
                }
            }
        };
        hitImage.addListener(listener);
    }

    /**
     * Swaps in a new icon with the same half-height size rule as the constructor. The new icon
     * starts hidden at root's origin, so setShown and setX/setY are needed to show and place it;
     * the label fit is not recomputed.
     */
    public void replaceValueImage(TextureRegion newIconRegion) {
        if (valueImage != null) {
            valueImage.setVisible(false);
            // clear drops the old image's actions and listeners before it leaves root.
            valueImage.clear();
            valueImage.remove();
            valueImage = null;
        }

        valueImage = new Image(newIconRegion);
        valueImage.setVisible(false);
        root.addActor(valueImage);

        if (valueImage.getHeight() > (bgImage.getHeight() / 2)) {
            int maxW = (int)(bgImage.getHeight() / 2);
            int maxH = (int)(bgImage.getHeight() / 2);
            float iw = valueImage.getWidth();
            float ih = valueImage.getHeight();

            if (iw > ih) {
                valueImage.setWidth(maxW);
                valueImage.setHeight(maxW / iw * ih);
            } else {
                valueImage.setWidth(maxH / ih * iw);
                valueImage.setHeight(maxH);
            }
        }
    }

    /**
     * These getters truncate the background's float bounds toward zero.
     */
    public int getHeightInt() {
        return (int)bgImage.getHeight();
    }

    public int getWidthInt() {
        return (int)bgImage.getWidth();
    }

    public int getXInt() {
        return (int)bgImage.getX();
    }

    public int getYInt() {
        return (int)bgImage.getY();
    }

    public boolean isValueVisible() {
        return valueImage.isVisible();
    }

    /**
     * The tint is applied at once and also stored, so applyReleased can restore it after a press.
     */
    public void setTint(float r, float g, float b, float a) {
        label.setColor3(r, g, b, a);
        this.tintR = r;
        this.tintG = g;
        this.tintB = b;
        this.tintA = a;
    }

    public void setDimFactor(float dim) {
        this.dimFactor = dim;
    }

    public void setPressScale(float sx, float sy) {
        this.scaleX = sx;
        this.scaleY = sy;
    }

    /**
     * Shrinks from startScale by 0.02 until the same width limit as fitText holds. It neither
     * rebuilds the text nor updates fitScale, so setY keeps the earlier fitScale.
     */
    public void fitTextScaled(String text, TextureAtlas font, float startScale) {
        float scale = startScale;
        do {
            label.setScale2(scale, scale);
            scale -= 0.02f;
        } while (label.getTextWidth() > bgImage.getWidth() * 0.82f - valueImage.getWidth());
    }

    /**
     * fitText sets the text again on each pass at the scale it tries.
     */
    public void setText(String text, TextureAtlas font) {
        label.setText(text, font, root);
        fitText(text, font);
    }

    public void setShown(boolean visible) {
        bgImage.setVisible(visible);
        valueImage.setVisible(visible);
        label.setTextVisible(visible);
        hitImage.setVisible(visible);
    }

    /**
     * Centres the label and icon together in the background, with a gap of a quarter of the icon
     * width. With background 200, icon 40 and text 100, the group is 150 wide and starts at newX +
     * 25. The label then sits at newX + 25 and the icon at newX + 135; with alignRight, the icon
     * is at newX + 25 and the label at newX + 75.
     */
    public void setX(int newX) {
        int groupWidth = (int)(valueImage.getWidth() * 1.25f + label.getTextWidth());
        bgImage.setX(newX);

        if (!alignRight) {
            label.setX(newX + (bgImage.getWidth() - groupWidth) / 2f);
            valueImage.setX(label.getX() + label.getTextWidth() + valueImage.getWidth() * 0.25f);
        } else {
            valueImage.setX(newX + (bgImage.getWidth() - groupWidth) / 2f);
            label.setX(valueImage.getX() + valueImage.getWidth() + valueImage.getWidth() * 0.25f);
        }

        hitImage.setX(newX);
    }

    /**
     * Centres the icon vertically plus offsetY, and the label plus zOffset. A label fitted below
     * scale 1 is raised by (1 - fitScale) times its text height: fitScale 0.9 and height 30 give
     * +3. An unfitted label scaled above 1 is lowered by 0.6 times (scale - 1) times its height.
     */
    public void setY(int newY) {
        bgImage.setY(newY);

        valueImage.setY(
                newY + bgImage.getHeight() / 2f - valueImage.getHeight() / 2f + offsetY
        );

        if (fitScale != 1f) {
            label.setY(
                    newY
                            + (bgImage.getHeight() - label.getTextHeight()) / 2f
                            + zOffset
                            + (1f - fitScale) * label.getTextHeight()
            );
        } else {
            if (label.getScaleX() > 1f) {
                label.setY(
                        newY
                                + (bgImage.getHeight() - label.getTextHeight()) / 2f
                                + zOffset
                                - (label.getScaleX() - 1f) * label.getTextHeight() * 0.6f
                );
            } else {
                label.setY(
                        newY
                                + (bgImage.getHeight() - label.getTextHeight()) / 2f
                                + zOffset
                );
            }
        }

        hitImage.setY(newY);
    }

    /**
     * root is ordered within its parent while its children use indices within root. The hit image
     * goes above the icon and label: zIndex + 4 plus 3 per label character, so zIndex 2 with text
     * "OK" gives 12. scene2d moves an index past the last child to the top.
     */
    public void setZIndex(int zIndex) {
        root.setZIndex(zIndex);
        bgImage.setZIndex(zIndex);
        valueImage.setZIndex(zIndex + 1);
        label.setLayer(zIndex + 2);
        hitImage.setZIndex(zIndex + 3 + label.getText().length() * 3 + 1);
    }

    /**
     * A listener tap is checked first and cleared on report; otherwise the HitArea is polled only
     * while the hit image is visible.
     */
    public boolean update() {
        if (pressed && released) {
            pressed = false;
            released = false;
            return true;
        }

        if (hitImage.isVisible()) {
            return updateTouchState();
        }

        return false;
    }
}
