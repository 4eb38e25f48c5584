/*
 * Shows a modal panel for one product slot over the game stage: a translucent backdrop, a box
 * assembled from atlas edge and corner pieces, a title shrunk to fit, a close badge and a meter
 * widget. The constructor places each piece relative to the ones already placed, so their order
 * matters. update runs every frame: it advances the meter, closes the panel on a badge click or a
 * tap outside the box, forwards upgrade clicks and launches drifting sprites from both sides.
 * setOpen adds the root group to the stage or removes it, and plays a scale-in when opening.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

public class StripPanel {
    /**
     * Holds the last value passed to setOpen; the root group is not on the stage until
     * setOpen(true) is called.
     */
    public boolean shown = false;

    private GameScreen game;
    private Group root;

    private BitmapLabel label;

    private UpgradePanel5 meter;

    private Image selectCenter;
    private Image selectRightEdge;
    private Image selectTopRight;
    private Image selectBottomRight;
    /**
     * Sprite pool with row 0 on the left side and row 1 on the right, 40 each; a sprite counts as
     * free while it has no running actions.
     */
    private Image[][] sprites = new Image[2][40];
    /**
     * Per-side countdown in seconds until the next sprite may launch.
     */
    private float[] timers = new float[]{.1f, .1f};
    /**
     * Per-side y of the last launched sprite, used to keep consecutive launches apart vertically.
     */
    private int[] lastY = new int[2];
    private Image background;
    private Group selectGroup;
    private String lastLabel;
    private Image selectLeftEdge;
    private int stripHeight;

    private Image selectBottomLeft;
    private Image selectBottomMid;

    private Image selectTopLeft;
    private Image selectTopMid;
    private Button resourceBadge;

    public StripPanel(GameScreen gameScreen, int slot) {
        game = gameScreen;
        // Starts from the currency code, so the first setOpen pushes priceText to the meter unless
        // the two strings are equal.
        lastLabel = new String(game.currencyCode);

        this.root = new Group();

        background = new Image(game.saveManager.atlas.findRegion("white"));
        background.setColor(AssetLoader.DARK_COLOR.r, AssetLoader.DARK_COLOR.g, AssetLoader.DARK_COLOR.b, .75f);

        root.addActor(background);

        background.setWidth(game.camera.width);
        background.setHeight(720f);

        // The sprites are added to root before selectGroup, so scene2d draws them behind the box.
        for (int j = 0; j < 2; j++) {
            for (int i = 0; i < 40; i++) {
                sprites[j][i] = new Image(game.saveManager.atlas.findRegion("rs-301"));
                sprites[j][i].setWidth(sprites[j][i].getWidth() * 0.6f);
                sprites[j][i].setHeight(sprites[j][i].getHeight() * 0.6f);
                sprites[j][i].setVisible(false);
                sprites[j][i].setX(game.camera.width / 2 - sprites[j][i].getWidth() / 2);

                root.addActor(sprites[j][i]);
            }
        }
        selectGroup = new Group();

        root.addActor(selectGroup);

        this.selectLeftEdge = new Image(game.saveManager.atlas.findRegion("select-ml"));
        selectGroup.addActor(selectLeftEdge);

        this.selectCenter = new Image(game.saveManager.atlas.findRegion("white"));
        selectCenter.setColor(40 / 255f, 148 / 255f, 227 / 255f, 1);
        selectGroup.addActor(selectCenter);

        this.selectRightEdge = new Image(game.saveManager.atlas.findRegion("select-mr"));
        selectGroup.addActor(selectRightEdge);

        this.selectBottomLeft = new Image(game.saveManager.atlas.findRegion("select-bl"));
        selectGroup.addActor(selectBottomLeft);
        this.selectBottomMid = new Image(game.saveManager.atlas.findRegion("select-bm"));
        selectGroup.addActor(selectBottomMid);
        this.selectBottomRight = new Image(game.saveManager.atlas.findRegion("select-br"));
        selectGroup.addActor(selectBottomRight);
        this.selectTopLeft = new Image(game.saveManager.atlas.findRegion("select-tl"));
        selectGroup.addActor(selectTopLeft);
        this.selectTopMid = new Image(game.saveManager.atlas.findRegion("select-tm"));
        selectGroup.addActor(selectTopMid);
        this.selectTopRight = new Image(game.saveManager.atlas.findRegion("select-tr"));
        selectGroup.addActor(selectTopRight);

        resourceBadge = new Button(
                game.saveManager.atlas.findRegion("resourcex"),
                game.saveManager.atlas.findRegion("white"),
                selectGroup,
                game.stageHelper);

        // Centers the full box width, which is the left corner width plus 351.5 plus the right
        // corner width; with a 720 wide camera and 20 wide corners this gives (720 - 391.5) / 2 =
        // 164.25, truncated to 164.
        int middleCenterX = (int) (game.camera.width / 2 - (selectBottomLeft.getWidth() + 351.5f + selectBottomRight.getWidth()) / 2);
        int middleCenterY = (int) (120f - selectBottomLeft.getHeight() / 2);

        int middleCenterScale = 510;
        // The side edges and the center are stretched to 510 tall; the corners keep their atlas
        // sizes, the top row sits above the edges and the bottom row below them.
        selectLeftEdge.setHeight(middleCenterScale);
        selectLeftEdge.setX(middleCenterX);
        selectLeftEdge.setY(middleCenterY);

        selectCenter.setHeight(middleCenterScale);
        selectCenter.setWidth(351.5f);
        selectCenter.setX(selectLeftEdge.getX() + selectLeftEdge.getWidth());
        selectCenter.setY(selectLeftEdge.getY());

        selectRightEdge.setHeight(middleCenterScale);
        selectRightEdge.setX(selectCenter.getX() + selectCenter.getWidth());
        selectRightEdge.setY(selectLeftEdge.getY());

        selectBottomLeft.setX(selectLeftEdge.getX());
        selectBottomLeft.setY(selectLeftEdge.getY() - selectBottomLeft.getHeight());

        selectBottomMid.setWidth(selectCenter.getWidth());
        selectBottomMid.setX(selectCenter.getX());
        selectBottomMid.setY(selectBottomLeft.getY());

        selectBottomRight.setX(selectRightEdge.getX());
        selectBottomRight.setY(selectBottomLeft.getY());

        selectTopLeft.setX(selectLeftEdge.getX());
        selectTopLeft.setY(selectLeftEdge.getY() + selectLeftEdge.getHeight());

        selectTopMid.setWidth(selectCenter.getWidth());
        selectTopMid.setX(selectTopLeft.getX() + selectTopLeft.getWidth());
        selectTopMid.setY(selectTopLeft.getY());

        selectTopRight.setX(selectTopMid.getX() + selectTopMid.getWidth());
        selectTopRight.setY(selectTopLeft.getY());

        // Pushes the badge 15% of its width past the top-right corner; its width is used for both
        // axes.
        resourceBadge.setX((int) (selectTopRight.getX() + selectTopRight.getWidth() - resourceBadge.getWidth() * .85f));
        resourceBadge.setY((int) (selectTopRight.getY() + selectTopRight.getHeight() - resourceBadge.getWidth() * .85f));
        resourceBadge.setVisible4(true);

        meter = new UpgradePanel5(
                game,
                slot,
                game.settings.products[slot].priceCents,
                game.progressState.readyTime,
                slot,
                game.progressState,
                game.progressState.entryDefs[game.progressState.selectedIndex].duration
        );

        selectGroup.addActor(meter.root);

        // Evaluates to 19, since 8.5 × 2.25 = 19.125 is truncated.
        int padRight = (int) (8.5f * 2.25f);

        meter.setPanelX((int) (selectCenter.getX() - padRight));
        meter.setPanelY((int) (selectBottomLeft.getY() + selectBottomLeft.getHeight() * .75f));

        label = new BitmapLabel(
                "-",
                game.saveManager.atlas,
                selectGroup);
        label.shadowOffsetX = 0f;
        label.shadowOffsetY = 2f; // like 3D text

        // Full box width across the bottom row, used to fit and center the title.
        int width = (int) (selectBottomLeft.getWidth() + selectBottomMid.getWidth() + selectBottomRight.getWidth());
        this.label.setText(game.settings.title, game.saveManager.atlas, selectGroup);

        float scale = 1.6f;
        this.label.setScale3(scale, scale);

        // shrink the title until it fits between the panel edges and the badge
        while (this.label.getTextWidth() > width - resourceBadge.getWidth() * 2) {
            // Each pass lowers the scale by 0.05; for example, a title too wide at 1.6 and 1.55
            // but fitting at 1.5 takes two passes.
            scale -= 0.05f;
            this.label.setScale3(scale, scale);
        }
        this.label.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        this.label.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);

        this.label.setLayer(1000);

        // Centers the scaled text across the full box width, starting from the top-left corner.
        this.label.layoutX(selectTopLeft.getX() + width / 2 - this.label.getTextWidth() / 2);

        // scaleDiff is how much the fitting loop shrank the label; at a final scale of 1.5, d is
        // 0.1 × getMaxHeight, and the label is placed that much higher.
        float scaleDiff = 1.6f - label.getScaleX();
        float d = this.label.getMaxHeight() * scaleDiff;
        this.label.layoutY(selectTopLeft.getY() - this.label.getMaxHeight() * 0.65f + d);

        // The origin is the middle of the center strip, so the scale-in in setOpen grows the box
        // from its middle.
        selectGroup.setOrigin(
                selectBottomLeft.getX() + selectBottomLeft.getWidth() + selectCenter.getWidth() / 2,
                selectBottomLeft.getY() + selectBottomLeft.getHeight() + selectCenter.getHeight() / 2
        );

        // Bottom corner height plus the 510 tall edge; sets the range of random launch heights.
        stripHeight = (int) (selectBottomLeft.getHeight() + selectLeftEdge.getHeight());
    }

    public void update(float dt) {

        meter.updateTimer();

        boolean clickOutside = false;
        // The hit test runs only while the world reports a tapped cell; the pointer is unprojected
        // from screen to stage coordinates and compared against the box bounds shifted by
        // selectGroup's position.
        if (game.world.tapCell != null) {
            Vector3 vector3 = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
            game.camera.viewport
                    .unproject(vector3);
            if (
                    (vector3.x < selectGroup.getX() + selectTopLeft.getX()) ||
                            (vector3.x > selectGroup.getX() + selectTopRight.getX() + selectTopRight.getWidth()) ||
                            (vector3.y < selectGroup.getY() + selectBottomLeft.getY()) ||
                            (vector3.y > selectGroup.getY() + selectTopLeft.getY() + selectTopLeft.getHeight())
            ) {
                clickOutside = true;
            }
        }

        // pauseFlag is set before the panel closes itself.
        if (resourceBadge.consumeClick() || clickOutside) {
            game.pauseFlag = true;
            setOpen(false);
            game.saveManager.playSound("xout");
        }

        if (meter.upgradeButton.consumeClick()) {
            game.game.requestUpgrade(meter.slot);
        }

        // spawn drifting sprites from both sides of the panel
        for (int j = 0; j < 2; j++) {
            // Each side's timer drops once per frame; the first idle sprite resets it to 0.1, so
            // at most one sprite launches per side per frame. If all 40 are busy, the timer stays
            // negative and a sprite launches as soon as one frees up.
            timers[j] -= dt;

            for (int i = 0; i < 40; i++) {
                if (sprites[j][i].hasActions()) continue;
                if (timers[j] < 0) {
                    timers[j] = 0.1f;

                    int x = (int) (sprites[j][i].getWidth() * 2);
                    // Target x lies off-screen by twice the sprite width: left of 0 for row 0 and
                    // past the camera width for row 1.
                    int sx = j == 0 ? -x : x + game.camera.width;

                    int sy;
                    // New heights are drawn until the gap to the last launch on this side is more
                    // than 1.5 sprite heights.
                    do {
                        sy = (int) (selectBottomLeft.getY() + selectBottomLeft.getHeight() / 2 + game.seededRandom.nextInt(stripHeight));
                    } while (Math.abs(lastY[j] - sy) <= sprites[j][i].getHeight() * 1.5f);
                    lastY[j] = sy;

                    // Launch x lies inside the box, 1.5 sprite widths in from its left or right
                    // edge.
                    sprites[j][i].setX(j == 0 ?
                            selectBottomLeft.getX() + sprites[j][i].getWidth() * 1.5f :
                            selectBottomRight.getX() + selectBottomRight.getWidth() - sprites[j][i].getWidth() * 1.5f);

                    sprites[j][i].setY(sy);

                    // s falls in [180, 360) and pe falls in [s - 220, s - 81]; for example, s =
                    // 270 with a second roll of 100 gives pe = 150, so the sprite turns from 270
                    // to 150 degrees.
                    float s = 180f + game.seededRandom.nextInt(180);
                    float pe = s - 180 + game.seededRandom.nextInt(140) - 40;

                    sprites[j][i].setRotation(s);
                    // Restores full alpha, because the previous flight's fadeOut left the sprite
                    // transparent.
                    sprites[j][i].setColor(1, 1, 1, 1);
                    sprites[j][i].setVisible(true);

                    // Movement and rotation last 3 s, while the fade runs from 1.5 s to 2.25 s;
                    // the sprite stays busy until the 3 s parallel ends and can then be reused.
                    sprites[j][i].addAction(
                            parallel(
                                    moveTo(sx, sy, 3.0f, Interpolation.pow2Out),
                                    rotateTo(pe, 3.0f),
                                    sequence(
                                            delay(1.5f),
                                            fadeOut(0.75f)
                                    )
                            )
                    );
                }
            }
        }
    }

    public void setOpen(boolean open) {
        root.setVisible(open);
        if (open) {
            // Hotspots are rebuilt on every open.
            game.level.buildHotspots();
            // The price text goes to the meter only when it differs from the cached copy.
            if (lastLabel.equals(game.settings.priceText) == false) {
                meter.setPriceText(game.settings.priceText);
                lastLabel = game.settings.priceText;
            }

            // The hasParent check keeps a repeated open from adding root to the stage twice.
            if (!root.hasParent()) game.camera.stage.addActor(root);

            // Clearing first makes a repeated open restart the scale-in from 0.95 instead of
            // stacking actions.
            selectGroup.clearActions();
            selectGroup.setScale(0.95f);
            selectGroup.addAction(scaleTo(1, 1, 1, Interpolation.swingOut));
            game.saveManager.playSound("iappopup");
        } else {
            // Closing removes root from the stage; setVisible(false) above has already hidden it.
            root.remove();
        }

        shown = open;

        // isTutorialDone follows the open state on every call, becoming false whenever the panel
        // closes.
        game.isTutorialDone = shown;
    }
}
