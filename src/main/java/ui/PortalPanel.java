/*
 * Builds a modal panel from libGDX scene2d actors in which the player picks a target world from
 * six buttons, a resource from a horizontally scrolling icon strip, and an amount from a slider.
 * When the buy button is pressed, the panel consumes that amount plus one unit of item 190 and
 * adds the amount to a per-world count string kept in preferences. The constructor lays every
 * actor out once, each row placed relative to the row above it. open(i, i2) rebuilds the world
 * buttons and the strip for a tapped cell and shows the panel, and update() must then run each
 * frame to read the scroll and slider, handle the buy, close and world clicks, and hide the panel.
 * lowResCounts, selectedLevel, amount and selectedWorld are shared between update, sendResources
 * and the preference parsing. tryBuild is a separate path that starts a timed build on a tile when
 * the config's four resource costs can be paid.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

/**
 * The outer frame is 145 + 290 + 145 = 580 pixels wide and its left edge sits at camera.width / 2
 * - 290, so it is centred horizontally. Almost every other actor's position is derived from that
 * frame or from the dark inner panel placed inside it.
 */
public class PortalPanel {
    /**
     * open only shows the panel while the count of this item id is positive, a send also requires
     * a positive count, and each send consumes exactly one unit of it.
     */
    private static final int CURRENCY_ICON_ID = 190;

    private int selectedLevel;
    private TileState selectedSlot;
    private BoardState portalState;
    private PressableButton[] worldButtons;
    private ResourceIcon[] resourceIcons;
    /**
     * Indexed by item id with 305 entries. It holds one world's stored counts at a time, and
     * parseCounts reloads it from preferences before every change.
     */
    public int[] lowResCounts;
    /**
     * Copied from the first world button's face height. Each cell in the resource strip is
     * iconSize + 4 wide and iconSize tall.
     */
    private int iconSize = 0;
    private int scrollWidth = 0;
    /**
     * Makes sure the starting scroll offset past the leading spacers is applied only on the first
     * populate. Later opens keep whatever scroll position the player left.
     */
    private boolean scrollInitialized = false;
    public boolean isVisible = false;
    /**
     * An index from 0 to 5 into worldButtons. sendResources turns it into the preference key
     * suffix.
     */
    private int selectedWorld = 0;
    /**
     * Recomputed every frame in update from the owned count of the centred resource times the
     * slider value.
     */
    private int amount = 0;
    /**
     * draggingLevel is true while a touch is held. dragging becomes true once the scroll pane
     * reports a fling, drag or pan during that touch. Together they let update tell a tap from a
     * drag.
     */
    private boolean draggingLevel = false;
    private boolean dragging = false;

    private GameScreen gameScreen;
    private Stage stage;
    public Group mainGroup;
    public Group overlayGroup;

    private UpgradeButton buyButton;
    /**
     * The height given to both dark middle strips of the inner panel.
     */
    private int height;
    /**
     * The total frame height: 389 + 92 (top cap) + 55 (bottom cap) + a third of the buy button's
     * icon height. With a 90-pixel icon this gives 566.
     */
    private int melody;

    private Image upgradeBgTop, upgradeBgMid, upgradeBgBottom,
            upgradeBarTop, upgradeBarMid, upgradeBarBottom,
            buttonBgTop, buttonBgMid, buttonBgBottom,
            darkBgTopLeft, darkBgTopRight, darkBgMidLeft, darkBgMidRight, darkBgBottomLeft, darkBgBottomRight;

    private Button resourcePanel;
    public BitmapLabel titleLabel;
    private ImageText worldLabelTop;
    private Image darkBgTopLeftLower, darkBgTopRightLower, worldSeparatorBar;
    /**
     * Passed as both the width and the height of every world button. It is five-sixths of the
     * "world-0" region's width, so a 96-pixel region gives 80.
     */
    private int duration;
    private Image lowerSeparatorBar;
    private ImageText worldLabelBottom;
    private Image gradientBarTop, gradientBarLower, spacerImage;

    private Table table;
    private ScrollPane scroll;
    private Table scrollContainer;

    private Image scrollSeparatorBar;
    private ImageText worldLabelLower;
    private Image gradientBarMiddle, melodySeparatorBar;
    private Slider melodyGauge;
    private ImageText costLabel;
    private Image separatorBarBottom, darkBgLowerLeft, darkBgLowerRight;
    /**
     * Reused for every send. Only slots 0 and 1 of iconIds and amounts are overwritten, and the
     * rest stay as the zeros passed here.
     */
    private UpgradeData portalEvent;

    /**
     * Actors are created and positioned top to bottom, and each row reads the positions of the
     * rows above it, so reordering these blocks changes the layout. The world buttons made here
     * are removed and rebuilt on every open.
     */
    public PortalPanel(final GameScreen game, final Stage stage) {
        this.worldButtons = new PressableButton[12];
        this.resourceIcons = new ResourceIcon[InventoryPanel.slotIds.length];
        this.lowResCounts = new int[305];
        this.gameScreen = game;
        this.stage = stage;
        this.mainGroup = new Group();
        this.overlayGroup = new Group();
        this.buyButton = new UpgradeButton(game.saveManager.atlas.findRegion("buyspeed"), game.settings.buyText, game.saveManager.atlas, game.saveManager.atlas.findRegion("white"), this.overlayGroup, game.stageHelper);
        this.height = 389;
        // melody is computed before the bars so that upgradeBarTop can be given a height of melody
        // - 92 - 55. The 92-pixel top cap, the stretched bar and the 55-pixel bottom cap then add
        // up to exactly melody.
        this.melody = 389 + 92 + 55 + this.buyButton.getIconHeight() / 3;
        TextureRegion sprite = game.saveManager.atlas.findRegion("upgradebgt");
        // Each frame row is three-sliced from one region: a 145-wide left piece, a 145-wide piece
        // starting at offset 145 that is stretched to 290, and a 145-wide right piece ending at
        // offset 352, which starts at 352 - 145 = 207.
        TextureRegion sprite2 = new TextureRegion(sprite.getTexture(), sprite.getRegionX(), sprite.getRegionY(), 145, 92);
        this.upgradeBgTop = new Image(sprite2);
        this.mainGroup.addActor(this.upgradeBgTop);
        TextureRegion sprite3 = new TextureRegion(sprite.getTexture(), sprite.getRegionX() + 145, sprite.getRegionY(), 145, 92);
        this.upgradeBgMid = new Image(sprite3);
        this.upgradeBgMid.setWidth(290.0f);
        this.mainGroup.addActor(this.upgradeBgMid);
        TextureRegion sprite4 = new TextureRegion(sprite.getTexture(), (sprite.getRegionX() + 352) - 145, sprite.getRegionY(), 145, 92);
        this.upgradeBgBottom = new Image(sprite4);
        this.mainGroup.addActor(this.upgradeBgBottom);
        TextureRegion sprite5 = game.saveManager.atlas.findRegion("upgradebgm");
        TextureRegion sprite6 = new TextureRegion(sprite5.getTexture(), sprite5.getRegionX(), sprite5.getRegionY(), 145, 20);
        this.upgradeBarTop = new Image(sprite6);
        this.upgradeBarTop.setHeight((float) (this.melody - 92 - 55));
        this.mainGroup.addActor(this.upgradeBarTop);
        this.upgradeBarMid = new Image(new TextureRegion(sprite5.getTexture(), sprite5.getRegionX() + 145, sprite5.getRegionY(), 145, 20));
        this.upgradeBarMid.setHeight(this.upgradeBarTop.getHeight());
        this.upgradeBarMid.setWidth(290.0f);
        this.mainGroup.addActor(this.upgradeBarMid);
        this.upgradeBarBottom = new Image(new TextureRegion(sprite5.getTexture(), (sprite5.getRegionX() + 352) - 145, sprite5.getRegionY(), 145, 20));
        this.upgradeBarBottom.setHeight(this.upgradeBarTop.getHeight());
        this.mainGroup.addActor(this.upgradeBarBottom);
        TextureRegion sprite7 = game.saveManager.atlas.findRegion("upgradebgb");
        TextureRegion sprite8 = new TextureRegion(sprite7.getTexture(), sprite7.getRegionX(), sprite7.getRegionY(), 145, 55);
        this.buttonBgTop = new Image(sprite8);
        this.mainGroup.addActor(this.buttonBgTop);
        TextureRegion sprite9 = new TextureRegion(sprite7.getTexture(), sprite7.getRegionX() + 145, sprite7.getRegionY(), 145, 55);
        this.buttonBgMid = new Image(sprite9);
        this.buttonBgMid.setWidth(290.0f);
        this.mainGroup.addActor(this.buttonBgMid);
        TextureRegion sprite10 = new TextureRegion(sprite7.getTexture(), (sprite7.getRegionX() + 352) - 145, sprite7.getRegionY(), 145, 55);
        this.buttonBgBottom = new Image(sprite10);
        this.mainGroup.addActor(this.buttonBgBottom);
        this.upgradeBgTop.setX((float) ((game.camera.width / 2) - 290));
        this.upgradeBgMid.setX(this.upgradeBgTop.getX() + this.upgradeBgTop.getWidth());
        this.upgradeBgBottom.setX(this.upgradeBgMid.getX() + this.upgradeBgMid.getWidth());
        // The top of the frame is placed at 360 + melody / 2, which centres the frame vertically
        // on y = 360. With melody 566 the top edge is at 643 and the cap's own y is 643 - 92 =
        // 551.
        this.upgradeBgTop.setY((float) ((int) ((360.0f + ((float) (this.melody / 2))) - this.upgradeBgTop.getHeight())));
        this.upgradeBgMid.setY(this.upgradeBgTop.getY());
        this.upgradeBgBottom.setY(this.upgradeBgTop.getY());
        this.upgradeBarTop.setX(this.upgradeBgTop.getX());
        this.upgradeBarMid.setX(this.upgradeBgMid.getX());
        this.upgradeBarBottom.setX(this.upgradeBgBottom.getX());
        this.upgradeBarTop.setY(this.upgradeBgTop.getY() - this.upgradeBarTop.getHeight());
        this.upgradeBarMid.setY(this.upgradeBarTop.getY());
        this.upgradeBarBottom.setY(this.upgradeBarTop.getY());
        this.buttonBgTop.setX(this.upgradeBgTop.getX());
        this.buttonBgMid.setX(this.upgradeBgMid.getX());
        this.buttonBgBottom.setX(this.upgradeBgBottom.getX());
        this.buttonBgTop.setY(this.upgradeBarTop.getY() - this.buttonBgTop.getHeight());
        this.buttonBgMid.setY(this.buttonBgTop.getY());
        this.buttonBgBottom.setY(this.buttonBgTop.getY());
        // The dark inner panel is two 246-wide halves, 492 pixels in all. The right half is cut
        // from offset 288 - 246 = 42 of the same region.
        TextureRegion sprite11 = game.saveManager.atlas.findRegion("darkbgt-d");
        TextureRegion sprite12 = new TextureRegion(sprite11.getTexture(), sprite11.getRegionX(), sprite11.getRegionY(), 246, 28);
        this.darkBgTopLeft = new Image(sprite12);
        this.mainGroup.addActor(this.darkBgTopLeft);
        TextureRegion sprite13 = new TextureRegion(sprite11.getTexture(), (sprite11.getRegionX() + 288) - 246, sprite11.getRegionY(), 246, 28);
        this.darkBgTopRight = new Image(sprite13);
        this.mainGroup.addActor(this.darkBgTopRight);
        TextureRegion sprite14 = game.saveManager.atlas.findRegion("darkbgm");
        TextureRegion sprite15 = new TextureRegion(sprite14.getTexture(), sprite14.getRegionX(), sprite14.getRegionY(), 246, 28);
        this.darkBgMidLeft = new Image(sprite15);
        this.darkBgMidLeft.setHeight((float) this.height);
        this.mainGroup.addActor(this.darkBgMidLeft);
        TextureRegion sprite16 = new TextureRegion(sprite14.getTexture(), (sprite14.getRegionX() + 288) - 246, sprite14.getRegionY(), 246, 28);
        this.darkBgMidRight = new Image(sprite16);
        this.darkBgMidRight.setHeight((float) this.height);
        this.mainGroup.addActor(this.darkBgMidRight);
        TextureRegion sprite17 = game.saveManager.atlas.findRegion("darkbgt-d");
        TextureRegion sprite18 = new TextureRegion(sprite17.getTexture(), sprite17.getRegionX(), sprite17.getRegionY(), 246, 28);
        this.darkBgBottomLeft = new Image(sprite18);
        // The bottom caps reuse the top-cap region. Scaling y by -1 about the centre mirrors them
        // in place, so they still fill their own 28-pixel bounds.
        this.darkBgBottomLeft.setOrigin(this.darkBgBottomLeft.getWidth() / 2.0f, this.darkBgBottomLeft.getHeight() / 2.0f);
        this.darkBgBottomLeft.setScale(1.0f, -1.0f);
        this.mainGroup.addActor(this.darkBgBottomLeft);
        TextureRegion sprite19 = new TextureRegion(sprite17.getTexture(), (sprite17.getRegionX() + 288) - 246, sprite17.getRegionY(), 246, 28);
        this.darkBgBottomRight = new Image(sprite19);
        this.darkBgBottomRight.setOrigin(this.darkBgBottomRight.getWidth() / 2.0f, this.darkBgBottomRight.getHeight() / 2.0f);
        this.darkBgBottomRight.setScale(1.0f, -1.0f);
        this.mainGroup.addActor(this.darkBgBottomRight);
        // The inner panel's left edge is inset 43 pixels from the frame. Its top is 18% of the
        // 92-pixel cap height (about 16.6) below the cap's bottom, truncated to an int.
        this.darkBgTopLeft.setX((float) ((int) (this.upgradeBgTop.getX() + 43.0f)));
        this.darkBgTopRight.setX(this.darkBgTopLeft.getX() + this.darkBgTopLeft.getWidth());
        this.darkBgTopLeft.setY((float) ((int) (this.upgradeBgTop.getY() - (this.upgradeBgTop.getHeight() * 0.18f))));
        this.darkBgTopRight.setY(this.darkBgTopLeft.getY());
        this.darkBgMidLeft.setX(this.darkBgTopLeft.getX());
        this.darkBgMidRight.setX(this.darkBgTopRight.getX());
        this.darkBgMidLeft.setY(this.darkBgTopLeft.getY() - this.darkBgMidLeft.getHeight());
        this.darkBgMidRight.setY(this.darkBgMidLeft.getY());
        this.darkBgBottomLeft.setX(this.darkBgTopLeft.getX());
        this.darkBgBottomRight.setX(this.darkBgTopRight.getX());
        this.darkBgBottomLeft.setY(this.darkBgMidLeft.getY() - this.darkBgBottomLeft.getHeight());
        this.darkBgBottomRight.setY(this.darkBgBottomLeft.getY());
        this.resourcePanel = new Button(game.saveManager.atlas.findRegion("resourcex"), game.saveManager.atlas.findRegion("white"), this.overlayGroup, game.stageHelper);
        // The close button sits at the frame's top-right corner, pulled in by 85% of its width on
        // both axes. The width is used for the vertical inset as well. The frame's top is taken as
        // buttonBgTop.y + melody.
        this.resourcePanel.setX((int) ((this.upgradeBgTop.getX() + 580.0f) - (this.resourcePanel.getWidth() * 0.85f)));
        this.resourcePanel.setY((int) ((this.buttonBgTop.getY() + ((float) this.melody)) - (this.resourcePanel.getWidth() * 0.85f)));
        this.resourcePanel.setVisible4(true);
        this.titleLabel = new BitmapLabel("-", game.saveManager.atlas, this.overlayGroup);
        this.titleLabel.shadowOffsetX = 0.0f;
        this.titleLabel.shadowOffsetY = 2.0f;
        this.worldLabelTop = new ImageText(game.settings.targetWorldText, game.saveManager.atlas, this.overlayGroup);
        // Labels, bars and the gauge are centred on the inner panel's midline, darkBgMidLeft.x +
        // 246, which is half of its 492-pixel width.
        this.worldLabelTop.setX((this.darkBgMidLeft.getX() + 246.0f) - (this.worldLabelTop.getTextWidth() / 2.0f));
        int glyphHeight = (int) this.worldLabelTop.getTextHeight();
        float topY = this.darkBgTopLeft.getY() + this.darkBgTopLeft.getHeight();
        // The label baseline is placed 1.325 glyph heights below the top edge of the inner panel,
        // using the unscaled glyph height measured before any shrinking.
        float labelY = (float) ((int) (topY - (((float) glyphHeight) * 1.325f)));
        float scale = 1.0f;
        // shrink the text until it fits the panel
        while (this.worldLabelTop.getTextWidth() > 443.69998f) {
            // The limit of 443.69998 equals 0.9 × 493. Each pass lowers the scale by 0.02, sets
            // the text again so its width is remeasured at the new scale, and re-centres the
            // label.
            scale -= 0.02f;
            this.worldLabelTop.setScale2(scale, scale);
            this.worldLabelTop.setText(game.settings.targetWorldText, game.saveManager.atlas, this.overlayGroup);
            this.worldLabelTop.setX((this.darkBgMidLeft.getX() + 246.0f) - (this.worldLabelTop.getTextWidth() / 2.0f));
        }
        // A shrunken label is raised by glyphHeight × (1 - scale) to stay level with its row. With
        // a 30-pixel glyph and a final scale of 0.9, it moves up 3 pixels.
        this.worldLabelTop.setY(labelY + (((float) glyphHeight) * (1.0f - scale)));
        this.worldLabelTop.setColor3(GameScreen.colorWhiteB.r, GameScreen.colorWhiteB.g, GameScreen.colorWhiteB.b, GameScreen.colorWhiteB.a);
        TextureRegion sprite20 = game.saveManager.atlas.findRegion("darkbgm-d");
        TextureRegion sprite21 = new TextureRegion(sprite20.getTexture(), sprite20.getRegionX(), sprite20.getRegionY(), 246, 28);
        this.darkBgTopLeftLower = new Image(sprite21);
        // These strips fill the space from the inner top cap down to labelY, behind the world
        // label.
        this.darkBgTopLeftLower.setHeight(this.darkBgTopLeft.getY() - labelY);
        this.mainGroup.addActor(this.darkBgTopLeftLower);
        TextureRegion sprite22 = new TextureRegion(sprite20.getTexture(), (sprite20.getRegionX() + 288) - 246, sprite20.getRegionY(), 246, 28);
        this.darkBgTopRightLower = new Image(sprite22);
        this.darkBgTopRightLower.setHeight(this.darkBgTopLeftLower.getHeight());
        this.mainGroup.addActor(this.darkBgTopRightLower);
        this.darkBgTopLeftLower.setX(this.darkBgMidLeft.getX());
        this.darkBgTopRightLower.setX(this.darkBgMidRight.getX());
        this.darkBgTopLeftLower.setY(this.darkBgTopLeft.getY() - this.darkBgTopLeftLower.getHeight());
        this.darkBgTopRightLower.setY(this.darkBgTopLeftLower.getY());
        this.worldSeparatorBar = new Image(game.saveManager.atlas.findRegion("darkbgl"));
        this.worldSeparatorBar.setWidth(482.0f);
        this.worldSeparatorBar.setX((this.darkBgMidLeft.getX() + 246.0f) - (this.worldSeparatorBar.getWidth() / 2.0f));
        this.worldSeparatorBar.setY(this.darkBgTopRightLower.getY() - (this.worldSeparatorBar.getHeight() / 2.0f));
        this.mainGroup.addActor(this.worldSeparatorBar);
        // A throwaway Image is created only to read the region's width.
        this.duration = (int) (new Image(game.saveManager.atlas.findRegion("world-0")).getWidth() * 5.0f / 6.0f);
        for (int i = 0; i < 6; i++) {
            this.worldButtons[i] = new PressableButton(game.saveManager.atlas.findRegion("world-" + i), game.saveManager.atlas.findRegion("white"), this.mainGroup, game.stageHelper, this.duration, this.duration);
            // Button centres are spaced 78.058334 apart, starting 50.94 pixels into the inner
            // panel for i = 0 and ending at 441.24 for i = 5. Their midpoint is about 246, so the
            // row is centred on the panel's midline.
            this.worldButtons[i].setFaceX((int) (((this.darkBgBottomLeft.getX() - 27.115f) + (((float) (i + 1)) * 78.058334f)) - (this.worldButtons[i].getFaceWidth() / 2)));
            // The top of each button face is aligned with the top edge of the separator bar: y =
            // bar.y + bar.height - faceHeight.
            this.worldButtons[i].setFaceY((int) ((this.worldSeparatorBar.getY() - this.worldButtons[i].getFaceHeight()) + this.worldSeparatorBar.getHeight()));
        }
        this.lowerSeparatorBar = new Image(game.saveManager.atlas.findRegion("darkbgl"));
        this.lowerSeparatorBar.setWidth(this.worldSeparatorBar.getWidth());
        this.lowerSeparatorBar.setX(this.worldSeparatorBar.getX());
        // lowerSeparatorBar runs along the bottom edge of the world-button row, so everything
        // below hangs from the face y of the first button.
        this.lowerSeparatorBar.setY(this.worldButtons[0].getFaceY() - this.lowerSeparatorBar.getHeight());
        this.mainGroup.addActor(this.lowerSeparatorBar);
        this.worldLabelBottom = new ImageText(game.settings.resourceText, game.saveManager.atlas, this.overlayGroup);
        this.worldLabelBottom.setX((this.darkBgMidLeft.getX() + 246.0f) - (this.worldLabelBottom.getTextWidth() / 2.0f));
        // Label rows are 1.125 glyph heights tall. lowerY is the bottom of the resource-label row,
        // directly under the lower separator.
        float gradientHeight = ((float) glyphHeight) * 1.125f;
        float lowerY = (float) ((int) (this.lowerSeparatorBar.getY() - gradientHeight));
        scale = 1.0f;
        while (this.worldLabelBottom.getTextWidth() > 443.69998f) {
            scale -= 0.02f;
            this.worldLabelBottom.setScale2(scale, scale);
            this.worldLabelBottom.setText(game.settings.resourceText, game.saveManager.atlas, this.overlayGroup);
            this.worldLabelBottom.setX((this.darkBgMidLeft.getX() + 246.0f) - (this.worldLabelBottom.getTextWidth() / 2.0f));
        }
        this.worldLabelBottom.setY(lowerY + (((float) glyphHeight) * (1.0f - scale)));
        this.worldLabelBottom.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        this.gradientBarTop = new Image(game.saveManager.atlas.findRegion("dark-gradient"));
        this.gradientBarTop.setWidth(this.worldSeparatorBar.getWidth());
        this.gradientBarTop.setHeight(gradientHeight);
        this.gradientBarTop.setX(this.worldSeparatorBar.getX());
        this.gradientBarTop.setY(lowerY);
        this.mainGroup.addActor(this.gradientBarTop);
        this.gradientBarLower = new Image(game.saveManager.atlas.findRegion("darkbgl"));
        this.gradientBarLower.setWidth(this.worldSeparatorBar.getWidth());
        this.gradientBarLower.setX((this.darkBgMidLeft.getX() + 246.0f) - (this.gradientBarLower.getWidth() / 2.0f));
        this.gradientBarLower.setY(lowerY);
        this.mainGroup.addActor(this.gradientBarLower);
        // Strip icons take the world buttons' face height so that both rows match. This read has
        // to come after the buttons are created.
        this.iconSize = this.worldButtons[0].getFaceHeight();

        // A single hidden actor used as each spacer cell, which sizes its cell without drawing
        // anything.
        this.spacerImage = new Image(game.saveManager.atlas.findRegion("white"));
        this.spacerImage.setVisible(false);
        this.spacerImage.setWidth((float) (this.iconSize + 4));
        this.spacerImage.setHeight((float) this.iconSize);
        // One ResourceIcon is created for each InventoryPanel.slotIds entry, and they are all kept
        // for the panel's lifetime. populateResourceTable decides which of them appear in the
        // strip.
        for (int i = 0; i < InventoryPanel.slotIds.length; i++) {
            this.resourceIcons[i] = new ResourceIcon(game, InventoryPanel.slotIds[i], this.iconSize);
        }
        this.table = new Table();
        this.scroll = new ScrollPane(this.table);
        this.scrollContainer = new Table();
        // Vertical scrolling is disabled, so the strip pans only sideways.
        this.scroll.setScrollingDisabled(false, true);
        this.scrollWidth = 480;
        this.scrollContainer.add(this.scroll).size((float) this.scrollWidth, (float) this.iconSize);
        this.mainGroup.addActor(this.scrollContainer);
        // scrollWidth / 2 + 6 = 240 + 6 = 246, which puts the container's x on the inner panel's
        // midline.
        this.scrollContainer.setX(this.darkBgMidLeft.getX() + ((float) (this.scrollWidth / 2)) + 6.0f);
        this.scrollContainer.setY((this.gradientBarLower.getY() - ((float) (this.iconSize / 2))) - (this.gradientBarLower.getHeight() * 2.0f));
        this.scrollSeparatorBar = new Image(game.saveManager.atlas.findRegion("darkbgl"));
        this.scrollSeparatorBar.setWidth(this.worldSeparatorBar.getWidth());
        this.scrollSeparatorBar.setX((this.darkBgMidLeft.getX() + 246.0f) - (this.scrollSeparatorBar.getWidth() / 2.0f));
        // The next separator is half an icon plus three bar heights below the strip container's y.
        this.scrollSeparatorBar.setY((this.scrollContainer.getY() - ((float) (this.iconSize / 2))) - (this.scrollSeparatorBar.getHeight() * 3.0f));
        this.mainGroup.addActor(this.scrollSeparatorBar);
        this.worldLabelLower = new ImageText(game.settings.amountText, game.saveManager.atlas, this.overlayGroup);
        this.worldLabelLower.setX((this.darkBgMidLeft.getX() + 246.0f) - (this.worldLabelLower.getTextWidth() / 2.0f));
        // f2 is the bottom of the amount-label row, one gradientHeight below scrollSeparatorBar.
        float f2 = (float) ((int) (this.scrollSeparatorBar.getY() - gradientHeight));
        scale = 1.0f;
        while (this.worldLabelLower.getTextWidth() > 443.69998f) {
            scale -= 0.02f;
            this.worldLabelLower.setScale2(scale, scale);
            this.worldLabelLower.setText(game.settings.amountText, game.saveManager.atlas, this.overlayGroup);
            this.worldLabelLower.setX((this.darkBgMidLeft.getX() + 246.0f) - (this.worldLabelLower.getTextWidth() / 2.0f));
        }
        this.worldLabelLower.setY(f2 + (((float) glyphHeight) * (1.0f - scale)));
        this.worldLabelLower.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        this.gradientBarMiddle = new Image(game.saveManager.atlas.findRegion("dark-gradient"));
        this.gradientBarMiddle.setWidth(this.worldSeparatorBar.getWidth());
        this.gradientBarMiddle.setHeight(gradientHeight);
        this.gradientBarMiddle.setX(this.worldSeparatorBar.getX());
        this.gradientBarMiddle.setY(f2);
        this.mainGroup.addActor(this.gradientBarMiddle);
        this.melodySeparatorBar = new Image(game.saveManager.atlas.findRegion("darkbgl"));
        this.melodySeparatorBar.setWidth(this.worldSeparatorBar.getWidth());
        this.melodySeparatorBar.setX((this.darkBgMidLeft.getX() + 246.0f) - (this.melodySeparatorBar.getWidth() / 2.0f));
        this.melodySeparatorBar.setY(f2 - (this.melodySeparatorBar.getHeight() / 2.0f));
        this.mainGroup.addActor(this.melodySeparatorBar);
        this.melodyGauge = new Slider(game, this.overlayGroup);
        this.melodyGauge.setVisible(true);
        this.melodyGauge.setSliderX((int) ((this.darkBgTopLeft.getX() + 246.0f) - (this.melodyGauge.getTotalWidth() / 2)));
        this.melodyGauge.setSliderY((int) ((this.melodySeparatorBar.getY() - this.melodyGauge.getHandleHeight()) - this.melodySeparatorBar.getHeight()));
        // The slider starts at the middle, so until it is dragged, amount is half of the owned
        // count of the centred resource.
        this.melodyGauge.setValue(0.5f);
        this.costLabel = new ImageText("-", game.saveManager.atlas, this.overlayGroup);
        this.costLabel.setX((this.darkBgTopLeft.getX() + 246.0f) - (this.costLabel.getTextWidth() / 2.0f));
        // The cost label hangs directly under the slider. update re-centres it after every text
        // change because its width follows the number shown.
        this.costLabel.setY(this.melodyGauge.getSliderY() - this.costLabel.getTextHeight());
        this.separatorBarBottom = new Image(game.saveManager.atlas.findRegion("darkbgl"));
        this.separatorBarBottom.setWidth(this.worldSeparatorBar.getWidth());
        this.separatorBarBottom.setX((this.darkBgMidLeft.getX() + 246.0f) - (this.separatorBarBottom.getWidth() / 2.0f));
        this.separatorBarBottom.setY(this.costLabel.getY() - (this.separatorBarBottom.getHeight() / 2.0f));
        this.mainGroup.addActor(this.separatorBarBottom);
        this.buyButton.setColor(0.91764706f, 0.91764706f, 0.91764706f, 1.0f);
        // A high z-index keeps the buy button drawn above the other overlay actors.
        this.buyButton.setZIndex(1000);
        this.buyButton.setVisible6(true);
        this.buyButton.setX((int) ((this.darkBgTopLeft.getX() + 246.0f) - (this.buyButton.getIconWidth() / 2)));
        this.buyButton.setY((int) (this.separatorBarBottom.getY() - this.buyButton.getIconHeight()));
        TextureRegion sprite23 = game.saveManager.atlas.findRegion("darkbgm-d");
        this.darkBgLowerLeft = new Image(new TextureRegion(sprite23.getTexture(), sprite23.getRegionX(), sprite23.getRegionY(), 246, 28));
        // The lower strips fill the space from the top of the mirrored bottom cap up to
        // separatorBarBottom, which can only be measured once the gauge and the cost label are
        // placed.
        this.darkBgLowerLeft.setHeight(this.separatorBarBottom.getY() - (this.darkBgBottomLeft.getY() + this.darkBgBottomLeft.getHeight()));
        this.mainGroup.addActor(this.darkBgLowerLeft);
        this.darkBgLowerRight = new Image(new TextureRegion(sprite23.getTexture(), (sprite23.getRegionX() + 288) - 246, sprite23.getRegionY(), 246, 28));
        this.darkBgLowerRight.setHeight(this.darkBgLowerLeft.getHeight());
        this.mainGroup.addActor(this.darkBgLowerRight);
        this.darkBgLowerLeft.setX(this.darkBgMidLeft.getX());
        this.darkBgLowerRight.setX(this.darkBgMidRight.getX());
        this.darkBgLowerLeft.setY(this.darkBgBottomLeft.getY() + this.darkBgBottomLeft.getHeight());
        this.darkBgLowerRight.setY(this.darkBgLowerLeft.getY());
        // Runs after layout. It touches only gameScreen.specialState and none of the panel's
        // actors.
        initPortalDefinition();
        // Twelve zero arguments give an event with no icons or amounts. update fills in the first
        // two slots before each use.
        this.portalEvent = new UpgradeData(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0L);
    }

    /**
     * Replaces config slot 1 in specialState with a fresh BoardState, whose label is
     * buildingNames[1]. tryBuild reads rowTypes and rowFlags of a row as four (item id, amount)
     * pairs for canAfford and consume, and adds scores[row] × 1000 to world.now as the build
     * timer. So row 0 costs four items, with 3600 giving 3 600 000. Only row 0 is filled here.
     */
    private void initPortalDefinition() {
        this.gameScreen.specialState.configs[1] = new BoardState();
        this.gameScreen.specialState.configs[1].label = this.gameScreen.settings.buildingNames[1];
        this.gameScreen.specialState.configs[1].scores[0] = 3600;
        this.gameScreen.specialState.configs[1].rowTypes[0][0] = 104;
        this.gameScreen.specialState.configs[1].rowFlags[0][0] = 50;
        this.gameScreen.specialState.configs[1].rowTypes[0][1] = 105;
        this.gameScreen.specialState.configs[1].rowFlags[0][1] = 35;
        this.gameScreen.specialState.configs[1].rowTypes[0][2] = 106;
        this.gameScreen.specialState.configs[1].rowFlags[0][2] = 50;
        this.gameScreen.specialState.configs[1].rowTypes[0][3] = 300;
        this.gameScreen.specialState.configs[1].rowFlags[0][3] = 50;
        this.gameScreen.specialState.configs[1].startPoints[0][1] = 301;
        this.gameScreen.specialState.configs[1].endPoints[0][1] = 50;
    }

    /**
     * Replaces stored counts from a "]"-separated string: the first field is how many entries
     * follow, and entry i goes to lowResCounts[ResourceStore.listedIds[i]]. For example "2]5]7]" sets
     * the first two listed ids to 5 and 7. A string with no "]" clears every count to zero
     * instead, which is how the "-1" default for a missing preference is handled.
     */
    private void parseCounts(String timer) {
        int i;
        // serializeCounts output always ends in "]", so only the "-1" default or another string
        // without a separator takes the clearing branch.
        if (timer.contains("]")) {
            // String.split drops trailing empty strings, so "2]5]7]" becomes ["2", "5", "7"], and
            // sarray[i + 1] is entry i.
            String[] sarray = timer.split("]");
            // The length field is trusted as written: a count larger than the entries present or
            // than ResourceStore.listedIds throws ArrayIndexOutOfBoundsException, and a non-numeric
            // field throws NumberFormatException.
            int length = Integer.parseInt(sarray[0]);
            i = 0;
            while (i < length) {
                this.lowResCounts[ResourceStore.listedIds[i]] = Integer.parseInt(sarray[i + 1]);
                i++;
            }
            return;
        }
        i = 0;
        while (i < this.lowResCounts.length) {
            this.lowResCounts[i] = 0;
            i++;
        }
    }

    /**
     * Rebuilt on every open so that newly unlocked resources appear. Three spacer cells on each
     * side let the first and last icons reach the centre of the 480-wide view. Visible icons get
     * slot numbers starting at 2, and update uses the same numbering when mapping the scroll
     * offset back to an icon.
     */
    private void populateResourceTable() {
        this.table.clearChildren();
        // three invisible spacers on each side so the first and last icons can be centred
        this.table.add(this.spacerImage).size((float) (this.iconSize + 4), (float) this.iconSize);
        this.table.add(this.spacerImage).size((float) (this.iconSize + 4), (float) this.iconSize);
        this.table.add(this.spacerImage).size((float) (this.iconSize + 4), (float) this.iconSize);
        int i2 = 2;
        for (int i = 0; i < InventoryPanel.slotIds.length; i++) {
            // Only unlocked item ids get a cell and a new slot number, so the slot numbers of
            // visible icons are consecutive.
            if (this.gameScreen.randomizer.unlocked[InventoryPanel.slotIds[i]]) {
                this.table.add(this.resourceIcons[i].group).size((float) (this.iconSize + 4), (float) this.iconSize);
                this.resourceIcons[i].slot = i2;
                i2++;
            }
        }
        this.table.add(this.spacerImage).size((float) (this.iconSize + 4), (float) this.iconSize);
        this.table.add(this.spacerImage).size((float) (this.iconSize + 4), (float) this.iconSize);
        this.table.add(this.spacerImage).size((float) (this.iconSize + 4), (float) this.iconSize);
        if (!this.scrollInitialized) {
            // ScrollPane.setScrollX clamps to the current maximum scroll, which is zero until
            // layout has measured the table. Without this call the three-spacer offset would be
            // clamped away.
            this.scroll.layout();
            this.scroll.setScrollX((float) ((this.iconSize + 4) * 3));
            // Makes the visual scroll jump straight to the target instead of animating from zero.
            this.scroll.updateVisualScroll();
            this.scrollInitialized = true;
        }
    }

    /**
     * Read-modify-write on the preference "lowres-" + world. The stored string is parsed into
     * lowResCounts, amount is added at the selected item id, and the result is re-serialised and
     * flushed. For example, with two listed ids, "2]5]7]" becomes "2]5]10]" after sending 3 of the
     * second one.
     */
    private void sendResources() {
        int i = this.selectedWorld;
        // index 11 stands for world 5
        if (this.selectedWorld == 5) {
            i = 11;
        }
        // Nothing here checks that the player still owns amount or any currency; update calls
        // this only when amount > 0 and at least one currency item is held.
        this.gameScreen.randomizer.consume(this.selectedLevel, this.amount);
        this.gameScreen.randomizer.consume(CURRENCY_ICON_ID, 1);
        // The "-1" default has no "]", so a world with nothing stored starts from all zeros.
        parseCounts(this.gameScreen.preferences.getString("lowres-" + i, "-1"));
        int[] iArr = this.lowResCounts;
        iArr[this.selectedLevel] = iArr[this.selectedLevel] + this.amount;
        this.gameScreen.preferences.putString("lowres-" + i, serializeCounts());
        // Flushing immediately means the new counts are stored even if the game stops before the
        // next save.
        this.gameScreen.preferences.flush();
        this.gameScreen.gameEffects.onItemCollected(4);
    }

    /**
     * Runs every frame while the panel is shown. In order, it applies slider drags, finds the
     * centred icon and recomputes amount, tracks taps and drags on the strip, handles the buy
     * click, then handles closing, which returns early so that world buttons are only checked
     * while the panel stays open.
     */
    public void update() {
        this.melodyGauge.updateDrag();
        int scrollX = (int) this.scroll.getScrollX();
        // Turns the scroll offset into the slot under the strip's centre, scrollWidth / 2 into the
        // view. The three spacer cells come before slot 2, where populateResourceTable starts.
        int i = (int) (((float) (scrollX + this.scrollWidth / 2 - (this.iconSize + 4) * 3)) / (float) (this.iconSize + 4));
        // Worked example with iconSize 80 (cells 84 wide) at the initial scrollX of 252: (252 +
        // 240 - 252) / 84 = 2.86, truncated to 2, then plus 2 gives slot 4. That is the third
        // icon, whose cell covers content x 420 to 504 and contains the view centre at 492.
        i += 2;
        for (int i2 = 0; i2 < InventoryPanel.slotIds.length; i2++) {
            int i3 = Math.abs(this.resourceIcons[i2].slot - i);
            // Only icons within three slots of the centre are recoloured: the centred one full
            // white and its neighbours grey with alpha 0.99. Icons further away keep the colour
            // they were last given.
            if (i3 < 4) {
                if (i3 == 0) {
                    this.selectedLevel = this.resourceIcons[i2].resourceId;
                    this.resourceIcons[i2].icon.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    int owned = this.gameScreen.randomizer.counts[this.selectedLevel];
                    // The product is truncated. Owning 7 with the slider at 0.1 gives 0.7, which
                    // becomes 0 and is then raised to 1 because something is owned. Owning 0
                    // leaves amount at 0, and the label turns the alert colour.
                    this.amount = (int) (((float) owned) * this.melodyGauge.value);
                    if (owned != 0 && this.amount <= 0) {
                        this.amount = 1;
                    }
                    this.costLabel.setText("" + this.amount, this.gameScreen.saveManager.atlas, this.overlayGroup);
                    if (this.amount == 0) {
                        this.costLabel.setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
                    } else {
                        this.costLabel.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
                    }
                    this.costLabel.setX((this.darkBgTopLeft.getX() + 246.0f) - (this.costLabel.getTextWidth() / 2.0f));
                    this.costLabel.setY(this.melodyGauge.getSliderY() - this.costLabel.getTextHeight());
                } else {
                    this.resourceIcons[i2].icon.setColor(0.5f, 0.5f, 0.5f, 0.99f);
                }
            }
        }
        // The screen touch point is unprojected into camera coordinates so it can be compared with
        // actor positions.
        Vector3 vector = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0.0f);
        this.gameScreen.camera.viewport.unproject(vector);
        boolean flag;
        if (this.gameScreen.world.tapCell != null) {
            // While world.tapCell is set, flag becomes true for any pointer outside the
            // 580-by-melody frame, and that closes the panel further down.
            flag = vector.x < this.upgradeBgTop.getX() || vector.x > this.upgradeBgTop.getX() + 580.0f || vector.y < this.buttonBgTop.getY() || vector.y > this.buttonBgTop.getY() + ((float) this.melody);
        } else {
            boolean b = Gdx.input.isTouched();
            boolean flag2 = this.scroll.isFlinging() || this.scroll.isDragging() || this.scroll.isPanning();
            // A touch becomes a drag as soon as the scroll pane moves. The dragging state is
            // cleared only once the finger is up and the pane has stopped flinging, dragging and
            // panning.
            if (this.dragging && !b && !flag2) {
                this.dragging = false;
                this.draggingLevel = false;
            }
            if (!this.dragging && flag2) {
                this.dragging = true;
            }
            if (b && !this.draggingLevel) {
                this.draggingLevel = true;
            }
            // a tap on the strip scrolls the tapped icon to the centre
            if (!b && this.draggingLevel && !this.dragging && vector.x > this.darkBgTopLeft.getX() && vector.x < this.darkBgTopLeft.getX() + 493.0f && vector.y > this.scrollSeparatorBar.getY() && vector.y < this.gradientBarLower.getY()) {
                // Scrolls by the tap's distance from the midline. A tap 168 pixels to the right of
                // centre adds 168, which is two 84-pixel cells, so the tapped icon moves to the
                // centre slot.
                this.scroll.setScrollX(this.scroll.getScrollX() + ((int) (vector.x - (this.darkBgTopLeft.getX() + 246.0f))));
                this.scroll.updateVisualScroll();
            }
            if (!b && this.draggingLevel) {
                this.draggingLevel = false;
            }
            // In this branch, touches outside the frame never close the panel; only the close
            // button does.
            flag = false;
        }
        // The click is consumed whether or not anything is sent, so a press with amount 0, or with
        // no currency item left, shows the "nothing to send" message once and is not repeated.
        if (this.buyButton.consumeClick()) {
            // Both conditions are checked here because sendResources itself checks neither.
            if (this.amount > 0 && this.gameScreen.randomizer.counts[CURRENCY_ICON_ID] > 0) {
                sendResources();
                this.gameScreen.level.buildHotspots();
                // The event records the sent resource and one unit of item 190 as negative
                // amounts, which applyRewards receives together with the "sent" message.
                this.portalEvent.iconIds[0] = this.selectedLevel;
                this.portalEvent.amounts[0] = -this.amount;
                this.portalEvent.iconIds[1] = CURRENCY_ICON_ID;
                this.portalEvent.amounts[1] = -1;
                this.gameScreen.gameState.show(this.gameScreen.settings.sentText);
                this.gameScreen.battleState.applyRewards(this.portalEvent);
                this.gameScreen.saveManager.playSound("portalstart");
            } else {
                this.gameScreen.gameState.show(this.gameScreen.settings.nothingToSendText);
            }
        }
        // The close button or an outside touch hides the panel and sets gameScreen.pauseFlag. The
        // early return skips the world-button handling for this frame.
        if (this.resourcePanel.consumeClick() || flag) {
            this.gameScreen.level.board.hideHighlights();
            setPanelVisible(false);
            this.gameScreen.pauseFlag = true;
            this.gameScreen.saveManager.playSound("xout");
            return;
        }
        for (int i3 = 0; i3 < 6; i3++) {
            // The pressed button becomes the target and is highlighted. Every other unlocked
            // button that is not the current world is then unhighlighted, and the sound call sits
            // inside that inner loop.
            if (this.worldButtons[i3].handleTouch()) {
                this.selectedWorld = i3;
                this.worldButtons[i3].setHighlighted(true);
                for (int i4 = 0; i4 < 6; i4++) {
                    if (this.gameScreen.currentLevel != i4 && this.gameScreen.level.progress.worldUnlocked[i4] && i4 != i3) {
                        this.worldButtons[i4].setHighlighted(false);
                        this.gameScreen.saveManager.playSound("portalworld");
                    }
                }
            }
        }
    }

    /**
     * The format is the number of listed ids followed by each listed id's count, each value ending
     * in "]". With three listed ids whose counts are 5, 0 and 7, the result is "3]5]0]7]".
     * parseCounts reads this format back.
     */
    public String serializeCounts() {
        String str = "" + ResourceStore.listedIds.length + "]";
        for (int i = 0; i < ResourceStore.listedIds.length; i++) {
            str = str + this.lowResCounts[ResourceStore.listedIds[i]] + "]";
        }
        return str;
    }

    /**
     * The title starts at scale 1.6 and shrinks in steps of 0.1 until its width is at most 580
     * minus twice the close button's width, which leaves room for the button; a 60-pixel button
     * gives a 460-pixel limit. It is then centred on the frame midline, at x + 290, and raised by
     * maxHeight × (1.6 - scale).
     */
    public void setTitle(String str) {
        this.titleLabel.setText(str, this.gameScreen.saveManager.atlas, this.overlayGroup);
        this.titleLabel.setScale3(1.6f, 1.6f);
        float f = 1.6f;
        while (this.titleLabel.getTextWidth() > 580 - (this.resourcePanel.getWidth() * 2)) {
            f -= 0.1f;
            this.titleLabel.setScale3(f, f);
        }
        this.titleLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        this.titleLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
        this.titleLabel.layoutX((this.upgradeBgTop.getX() + 290.0f) - (this.titleLabel.getTextWidth() / 2.0f));
        f = 1.6f - this.titleLabel.getScaleX();
        this.titleLabel.layoutY((this.upgradeBgTop.getY() + (this.upgradeBgTop.getHeight() * 0.05f)) + (this.titleLabel.getMaxHeight() * f));
    }

    /**
     * i and i2 index world.tileGrid.cells. Without any of item 190 the panel is not built, and
     * bossState shows the locked text at that cell instead. Otherwise the drag state is reset, the
     * strip is rebuilt, and all six world buttons are recreated with locked or unlocked textures.
     */
    public void open(int i, int i2) {
        if (this.gameScreen.randomizer.counts[CURRENCY_ICON_ID] > 0) {
            this.draggingLevel = false;
            this.dragging = false;
            populateResourceTable();
            boolean highlighted = false;
            boolean selected = false;
            for (int i3 = 0; i3 < 6; i3++) {
                if (this.worldButtons[i3] != null) {
                    // The old button's images are removed before it is replaced, so repeated opens
                    // do not leave extra actors in mainGroup.
                    this.worldButtons[i3].removeImages();
                    this.worldButtons[i3] = null;
                }
                if (this.gameScreen.level.progress.worldUnlocked[i3]) {
                    this.worldButtons[i3] = new PressableButton(this.gameScreen.saveManager.atlas.findRegion("world-" + i3), this.gameScreen.saveManager.atlas.findRegion("white"), this.mainGroup, this.gameScreen.stageHelper, this.duration, this.duration);
                } else {
                    this.worldButtons[i3] = new PressableButton(this.gameScreen.saveManager.atlas.findRegion("worldu-" + i3), this.gameScreen.saveManager.atlas.findRegion("white"), this.mainGroup, this.gameScreen.stageHelper, this.duration, this.duration);
                }
                this.worldButtons[i3].setFlags(this.gameScreen.currentLevel == i3, this.gameScreen.level.progress.worldUnlocked[i3]);
                this.worldButtons[i3].setShown(true);
                this.worldButtons[i3].setFaceX((int) (((this.darkBgBottomLeft.getX() - 27.115f) + (((float) (i3 + 1)) * 78.058334f)) - (this.worldButtons[i3].getFaceWidth() / 2)));
                this.worldButtons[i3].setFaceY((int) ((this.worldSeparatorBar.getY() - this.worldButtons[i3].getFaceHeight()) + this.worldSeparatorBar.getHeight()));
                int current = this.gameScreen.currentLevel;
                // the current world can't be a target; index 11 stands for world 5
                if (this.selectedWorld == current || current == 11 && this.selectedWorld == 5) {
                    this.selectedWorld = 0;
                }
                // Highlights one world. If selectedWorld is still 0, the first unlocked world that
                // is not the current one is chosen. Otherwise the stored world is kept if it is
                // unlocked and not current. Example: with current 0, selectedWorld 0 and worlds 0
                // to 2 unlocked, world 1 is highlighted and selected, and worlds 0 and 2 are not.
                if (current != i3 && this.gameScreen.level.progress.worldUnlocked[i3] && !highlighted
                        && (this.selectedWorld == 0 || i3 == this.selectedWorld)) {
                    this.worldButtons[i3].setHighlighted(true);
                    if (!selected) {
                        this.selectedWorld = i3;
                        selected = true;
                    }
                    highlighted = true;
                    continue;
                }
                this.worldButtons[i3].setHighlighted(false);
            }
            // The tapped cell's data determines the config through its levelKey. If findConfig
            // returns null, the world buttons and strip have already been rebuilt, but the panel
            // stays hidden and no sound plays.
            this.selectedSlot = this.gameScreen.world.tileGrid.cells[i][i2].data;
            this.portalState = this.gameScreen.specialState.findConfig(this.selectedSlot.levelKey);
            if (this.portalState != null) {
                setTitle(this.portalState.label);
                setPanelVisible(true);
                this.gameScreen.saveManager.playSound("portal");
            }
            return;
        }
        this.gameScreen.bossState.showAt(this.gameScreen.settings.buildingNames[1], this.gameScreen.settings.portalLockedText, i, i2);
    }

    /**
     * Showing adds each group to the stage only when it has no parent, so a second call does not
     * add it twice. Hiding removes both groups from the stage. In both cases, specialState.active,
     * gameScreen.isTutorialDone and isVisible are all set to the argument.
     */
    public void setPanelVisible(boolean enable) {
        if (enable) {
            if (!this.mainGroup.hasParent()) {
                this.stage.addActor(this.mainGroup);
                this.mainGroup.setVisible(true);
            }
            if (!this.overlayGroup.hasParent()) {
                this.stage.addActor(this.overlayGroup);
                this.overlayGroup.setVisible(true);
            }
        } else {
            this.mainGroup.setVisible(false);
            this.overlayGroup.setVisible(false);
            this.mainGroup.remove();
            this.overlayGroup.remove();
        }
        this.gameScreen.specialState.active = enable;
        this.gameScreen.isTutorialDone = enable;
        this.isVisible = enable;
    }

    /**
     * Reports whether the current pointer, in camera coordinates, lies inside the gauge's band:
     * 493 wide from the inner panel's left edge, and from the slider's y up to its handle height.
     * Points exactly on an edge count as inside.
     */
    public boolean isTouchOnGauge() {
        Vector3 touchPosition = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0.0f);
        this.gameScreen.camera.viewport.unproject(touchPosition);
        if (touchPosition.x < this.darkBgTopLeft.getX()) {
            return false;
        }
        if (touchPosition.x > this.darkBgTopLeft.getX() + 493.0f) {
            return false;
        }
        if (touchPosition.y < this.melodyGauge.getSliderY()) {
            return false;
        }
        if (touchPosition.y > this.melodyGauge.getSliderY() + this.melodyGauge.getHandleHeight()) {
            return false;
        }
        return true;
    }

    /**
     * Starting a build needs a worker near cell (x, y). The tile's levelKey selects the config and
     * tile.choice selects its cost row. If all four costs can be paid, the worker's row and column
     * are stored on the tile, the timer is set, the unit is sent to the cell, and each cost is
     * consumed.
     */
    public void tryBuild(int x, int y, TileState tile, boolean sound) {
        if (this.gameScreen.world.nearestWorker(x, y) != null) {
            BoardState boardState = this.gameScreen.specialState.findConfig(tile.levelKey);
            int index = tile.choice;
            if (this.gameScreen.randomizer.canAfford(boardState.rowTypes[index][0], boardState.rowFlags[index][0], boardState.rowTypes[index][1], boardState.rowFlags[index][1], boardState.rowTypes[index][2], boardState.rowFlags[index][2], boardState.rowTypes[index][3], boardState.rowFlags[index][3])) {
                CellIndex cellIndex = this.gameScreen.world.nearestWorker(x, y);
                tile.targetY = cellIndex.row;
                tile.targetX = cellIndex.col;
                // Math.max keeps the scores index at zero or above. With row 0 of the config set
                // in initPortalDefinition, the timer is world.now + 3 600 000.
                tile.timer = this.gameScreen.world.now + (boardState.scores[Math.max(0, index)] * 1000);
                this.gameScreen.world.squads[tile.targetY].units[tile.targetX].moveToTile(x, y, 4);
                for (int i2 = 0; i2 < 4; i2++) {
                    this.gameScreen.randomizer.consume(boardState.rowTypes[index][i2], boardState.rowFlags[index][i2]);
                }
                if (sound) {
                    // Only when sound is true is cancelBuild called on the tile's cell and the
                    // start sound played; the resources are consumed either way.
                    this.gameScreen.world.tileGrid.cells[x][y].cancelBuild();
                    this.gameScreen.saveManager.playSound("startbuild");
                }
                return;
            }
            // Each shortfall is the required amount minus the owned amount: needing 50 while
            // owning 20 shows 30. A cost that is already covered gives zero or a negative number.
            int[] owned = this.gameScreen.randomizer.counts;
            // show how much of each resource is still missing
            this.gameScreen.npcState.showResourceMission(
                    boardState.rowTypes[index][0], boardState.rowFlags[index][0] - owned[boardState.rowTypes[index][0]],
                    boardState.rowTypes[index][1], boardState.rowFlags[index][1] - owned[boardState.rowTypes[index][1]],
                    boardState.rowTypes[index][2], boardState.rowFlags[index][2] - owned[boardState.rowTypes[index][2]],
                    boardState.rowTypes[index][3], boardState.rowFlags[index][3] - owned[boardState.rowTypes[index][3]],
                    x, y, 15, index, (int) this.upgradeBgTop.getX(), (int) this.titleLabel.getOffsetY(), true);
            return;
        }
        // Reached when no worker is near the cell. Nothing is checked or consumed.
        this.gameScreen.npcState.showUnavailable(x, y);
    }

}
