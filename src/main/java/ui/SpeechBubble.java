/*
 * Draws a speech bubble as a nine-piece frame of atlas images plus a tip, a name label and a
 * wrapped message, all added as actors to the parent group given at construction. The constructor
 * builds each piece once and sizes the bubble to the camera width. show wraps the text, stretches
 * the middle row to fit it, lays every piece out from the bottom-left corner and makes them
 * visible; setVisible shows or hides them together. handleTap copies a cycling colour onto the
 * name label and reports whether to continue, playing a sound when it does.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

public class SpeechBubble {
    /**
     * Cleared by show; nothing in this class sets it back to true.
     */
    public boolean done;
    private Image tip;
    private Image topLeft;
    private Image topMiddle;
    private Image topRight;
    private Image bottomLeft;
    private Image bottomMiddle;
    private Image bottomRight;
    private Image middleLeft;
    private Image middleFill;
    private Image middleRight;
    private ImageText nameLabel;
    private WrappedLabel message;
    public static final Color brown = new Color(0.62352943f, 0.39607844f, 0.23921569f, 1.0f);
    /**
     * Indexed by side in show, so side must be 0 or 1; both entries hold the same brown as brown.
     */
    public static final Color[] brownPair = {new Color(0.62352943f, 0.39607844f, 0.23921569f, 1.0f),
            new Color(0.62352943f, 0.39607844f, 0.23921569f, 1.0f)};
    public static final Color blue = new Color(0.08627451f, 0.38039216f, 0.57254905f, 1.0f);
    public boolean visible = false;
    /**
     * Computed in the constructor from the camera width and never below 496, the width that the
     * message wrap offset of 434 is measured from.
     */
    public int bubbleWidth = 496;
    private static final Color baseColor = new Color(0.29803923f, 0.25490198f, 0.22745098f, 1);
    private Color lastColor;
    private Vector3 touchPoint;
    private float textScale = 1.125f;
    /**
     * 0 places the bubble posX from the left with the tip on the left; 1 measures from the right
     * edge and mirrors the tip.
     */
    public int side = 0;
    /**
     * Kept off-screen; its colour is animated only so that handleTap can copy it to the name
     * label.
     */
    private Image pulse;
    private ColorAction brownAction;
    private ColorAction baseAction;
    public int defaultWidth = 496;
    private Group parent;
    private GameScreen owner;

    public SpeechBubble(final GameScreen owner, Group parent) {
        this.owner = owner;
        this.parent = parent;
        // Screens with a density below 3 get the larger text scale.
        if (owner.settings.density < 3.0f) {
            textScale = 1.42f;
        }

        topLeft = new Image(owner.saveManager.atlas.findRegion("d-topl"));
        this.parent.addActor(topLeft);

        topMiddle = new Image(owner.saveManager.atlas.findRegion("d-topm"));
        this.parent.addActor(topMiddle);



        // Right-hand pieces reuse the left regions, mirrored by a -1 x scale about their centre so
        // they keep the same footprint and x position for layout.
        topRight = new Image(owner.saveManager.atlas.findRegion("d-topl"));
        topRight.setOrigin(topRight.getWidth() / 2.0f, topRight.getHeight() / 2.0f);
        topRight.setScale(-1.0f, 1.0f);
        this.parent.addActor(topRight);

        tip = new Image(owner.saveManager.atlas.findRegion("d-tip"));
        tip.setOrigin(tip.getWidth() / 2.0f, tip.getHeight() / 2.0f);
        this.parent.addActor(tip);

        middleLeft = new Image(owner.saveManager.atlas.findRegion("d-middlel"));

        this.parent.addActor(middleLeft);

        // A plain white region tinted pale cream, stretched to whatever width and height show
        // needs.
        middleFill = new Image(owner.saveManager.atlas.findRegion("white"));
        middleFill.setColor(1, 0.99607843f, 0.8901961f, 1.0f);

        this.parent.addActor(middleFill);

        middleRight = new Image(owner.saveManager.atlas.findRegion("d-middlel"));
        middleRight.setOrigin(middleRight.getWidth() / 2.0f, middleRight.getHeight() / 2.0f);
        middleRight.setScale(-1.0f, 1.0f);
        this.parent.addActor(middleRight);

        bottomLeft = new Image(owner.saveManager.atlas.findRegion("d-bottoml"));
        this.parent.addActor(bottomLeft);

        bottomMiddle = new Image(owner.saveManager.atlas.findRegion("d-bottomm"));
        this.parent.addActor(bottomMiddle);

        bottomRight = new Image(owner.saveManager.atlas.findRegion("d-bottoml"));
        bottomRight.setOrigin(bottomRight.getWidth() / 2.0f, bottomRight.getHeight() / 2.0f);
        bottomRight.setScale(-1.0f, 1.0f);
        this.parent.addActor(bottomRight);

        // the bubble takes 80% of the screen width left beside the two rings, but never less than 496
        Image ring = new Image(owner.saveManager.atlas.findRegion("d-ring"));
        bubbleWidth = (int)((owner.camera.width - ring.getWidth() * 2 - ring.getWidth() * 2 * 0.015f) * 0.8f);
        if (bubbleWidth < 496) {
            bubbleWidth = 496;
        }

        // The three centre pieces fill the width between the left and right edge pieces, so each
        // row spans exactly bubbleWidth.
        topMiddle.setWidth(bubbleWidth - middleLeft.getWidth() - middleRight.getWidth());
        middleFill.setWidth(bubbleWidth - middleLeft.getWidth() - middleRight.getWidth());
        bottomMiddle.setWidth(bubbleWidth - middleLeft.getWidth() - middleRight.getWidth());

        nameLabel = new ImageText(owner.settings.font, owner.saveManager.atlas, this.parent);
        nameLabel.setScale2(textScale, textScale);
        nameLabel.setColor3(0.39607844f, 0.34509805f, 0.3137255f, 1.0f);

        // The initial wrap width is bubbleWidth minus 62, e.g. 434 at the minimum width of 496;
        // show replaces it with a width based on the middle fill.
        message = new WrappedLabel(" ", owner.saveManager.atlas, this.parent, (int)(bubbleWidth - 496 + 434));
        message.setScale(textScale, textScale);

        pulse = new Image(owner.saveManager.atlas.findRegion("white"));
        pulse.setColor(baseColor);
        pulse.setPosition(-64, -64);
        this.parent.addActor(pulse);

        // Each action fades the pulse colour over 1.5 s; handleTap chains them with half-second
        // pauses into a 4 s cycle.
        brownAction = new ColorAction();
        brownAction.setEndColor(brown);
        brownAction.setDuration(1.5f);
        baseAction = new ColorAction();
        baseAction.setEndColor(baseColor);
        baseAction.setDuration(1.5f);
    }

    /**
     * Restacks the pieces among the parent's children so the middle row is drawn over the top and
     * bottom rows and the tip over all of them; show calls it after every piece has been
     * positioned.
     */
    private void setLayers() {
        topLeft.setZIndex(0);
        topMiddle.setZIndex(1);
        topRight.setZIndex(2);
        bottomLeft.setZIndex(3);
        bottomMiddle.setZIndex(4);
        bottomRight.setZIndex(5);
        middleLeft.setZIndex(6);
        middleFill.setZIndex(7);
        middleRight.setZIndex(8);
        tip.setZIndex(9);
        nameLabel.setLayer(50);
        message.setAlpha(100);
    }

    /**
     * Returns true, after playing the tap sound, when the tap fell inside the bubble while the
     * world had a tap cell, or otherwise when the craft state is ready for this side.
     */
    public boolean handleTap() {
        // the name label follows the pulsing colour of the hidden pulse image
        lastColor = pulse.getColor();
        nameLabel.setColor3(lastColor.r, lastColor.g, lastColor.b, lastColor.a);
        // A new cycle starts only after the previous one has finished, so repeated calls don't
        // stack sequences.
        if (!pulse.hasActions()) {
            pulse.addAction(Actions.sequence(brownAction, Actions.delay(0.5f), baseAction, Actions.delay(0.5f)));
        }

        boolean did = false;
        if (owner.world.tapCell != null) {
            // Input coordinates are screen pixels with y pointing down; unprojecting through the
            // viewport turns them into the same coordinates as the bubble pieces.
            touchPoint = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0.0f);
            owner.camera.viewport.unproject(touchPoint);
            // The hit box runs from the left edge of bottomLeft to the right edge of bottomRight,
            // and from the bottom row up to the top of the top row; the mirrored pieces keep their
            // unflipped bounds, so getX plus getWidth gives the right edge.
            if (touchPoint.x > bottomLeft.getX() && touchPoint.x < bottomRight.getX() + bottomRight.getWidth() &&
                    touchPoint.y > bottomLeft.getY() && touchPoint.y < topLeft.getY() + topLeft.getHeight()) {
                // Clearing the tap cell consumes the tap so it isn't handled again.
                owner.world.tapCell = null;
                did = true;
            }
        }
        if (!did) {
            did = owner.craftState.isReady(side);
        }

        if (did) {
            owner.saveManager.playSound("tapcontinue");
        }
        return did;
    }

    public void show(final String text, int posX, int posY, int side) {
        // The message is wrapped first because its result sets the height of the middle row.
        message.setText(text, owner.saveManager.atlas, parent, (int)(((middleFill.getWidth() + middleLeft.getWidth() * 0.2f))));
        middleFill.setWidth(bubbleWidth - middleLeft.getWidth() - middleRight.getWidth());
        // The middle row is as tall as the value getRemainingWidth returns plus 30, and both side
        // pieces take the same height.
        middleLeft.setHeight(message.getRemainingWidth() + 30);
        middleFill.setHeight(middleLeft.getHeight());
        middleRight.setHeight(middleLeft.getHeight());

        int fullHeight = (int)(topLeft.getHeight() + bottomLeft.getHeight() + middleLeft.getHeight());
        // keep the bubble below the top of the 720 high screen
        if (posY + fullHeight > 720)
            posY = 720 - fullHeight;

        this.side = side;
        // on side 1 the bubble is placed from the right edge of the screen
        int baseX = side == 1 ? (int)(owner.camera.width - posX - bubbleWidth) : posX;

        done = false;
        topLeft.setX(baseX);
        topMiddle.setX(topLeft.getX() + topLeft.getWidth());
        topRight.setX(topMiddle.getX() + topMiddle.getWidth());
        bottomLeft.setX(baseX);
        bottomMiddle.setX(baseX + bottomLeft.getWidth());
        bottomRight.setX(bottomMiddle.getX() + bottomMiddle.getWidth());
        // The bottom y is set to posY first so that topY can be derived from it; the middle and
        // bottom rows are then placed downward from topY, which lands the bottom row back on posY.
        bottomLeft.setY(posY);
        bottomMiddle.setY(posY);
        bottomRight.setY(posY);
        middleLeft.setX(topLeft.getX());
        middleFill.setX(topMiddle.getX());
        middleRight.setX(topRight.getX());

        // Side 0 hangs the tip 23 units left of the frame; side 1 mirrors it and places it from
        // the right edge minus 7.
        if (this.side == 0) {
            tip.setScale(1, 1);
            tip.setX(topLeft.getX() - 23);
        }
        else {
            tip.setScale(-1, 1);
            tip.setX(bottomRight.getX() + bottomRight.getWidth() - 7);
        }

        middleLeft.setVisible(true);
        middleFill.setVisible(true);
        middleRight.setVisible(true);
        int topY = (int)(bottomLeft.getY() + bottomLeft.getHeight() + middleLeft.getHeight());
        topLeft.setY(topY);
        topMiddle.setY(topY);
        topRight.setY(topY);
        middleLeft.setY(topLeft.getY() - middleLeft.getHeight());
        middleFill.setY(middleLeft.getY());
        middleRight.setY(middleLeft.getY());
        bottomLeft.setY(middleLeft.getY() - bottomLeft.getHeight());
        bottomMiddle.setY(bottomLeft.getY());
        bottomRight.setY(bottomLeft.getY());

        // A side outside 0 and 1 throws here, since brownPair has only two entries.
        message.setColor2(brownPair[this.side].r, brownPair[this.side].g, brownPair[this.side].b, brownPair[this.side].a);
        // Keyword highlighting is applied only to text that contains this phrase.
        if (text.contains("Cloud Busters")) {
            message.highlightKeywords();
        }
        message.setOriginX(bottomLeft.getX() + bottomLeft.getWidth() * 0.8f);
        message.setOriginY(topY - 20 - message.getFirstLineHeight() * (textScale - 1));

        // The name is centred horizontally on the bubble and vertically on the seam between the
        // bottom row and the middle row.
        nameLabel.setX(bottomLeft.getX() + bubbleWidth/2 - nameLabel.getTextWidth()/2.0f);
        nameLabel.setY(bottomLeft.getY() + bottomLeft.getHeight() - nameLabel.getTextHeight() / 2.0f);
        tip.setY(bottomLeft.getY() + bottomLeft.getHeight());

        // Resetting the pulse colour makes the next handleTap start the name label from the base
        // colour.
        pulse.setColor(baseColor);
        setLayers();
        setVisible(true);
    }

    /**
     * Shows or hides every frame piece, the tip, the name, the message lines and the pulse
     * together, and records the state in visible.
     */
    public void setVisible(boolean value) {
        visible = value;
        if (visible) {
            bottomLeft.setVisible(true);
            bottomMiddle.setVisible(true);
            bottomRight.setVisible(true);

            topLeft.setVisible(true);
            topMiddle.setVisible(true);
            topRight.setVisible(true);
            middleLeft.setVisible(true);
            middleFill.setVisible(true);
            middleRight.setVisible(true);
            tip.setVisible(true);

            nameLabel.setTextVisible(true);

            message.setVisibleLines(true);
            pulse.setVisible(true);
        }
        else {
            bottomLeft.setVisible(false);
            bottomMiddle.setVisible(false);
            bottomRight.setVisible(false);

            topLeft.setVisible(false);
            topMiddle.setVisible(false);
            topRight.setVisible(false);
            middleLeft.setVisible(false);
            middleFill.setVisible(false);
            middleRight.setVisible(false);
            tip.setVisible(false);

            nameLabel.setTextVisible(false);

            message.setVisibleLines(false);
            pulse.setVisible(false);
        }
    }
}
