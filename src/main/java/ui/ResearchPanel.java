/*
 * Builds and runs a research panel: a 580 px wide framed window assembled from sliced atlas
 * images, a master list of 50 research entries with costs and durations, and per-frame input that
 * starts, speeds up and completes research. Each entry's lastDirection holds its state (-1 locked,
 * 0 available, 1 completed, 2 in progress); rowCounts hold resource ids, colCounts the matching
 * amounts, mode the duration in seconds, seed the finish time in ms and depth the level index.
 * activeSlots caches the running entry per level and is rebuilt from researchList after a start or
 * a load; clearSelection completes expired slots and grants rewards. serialize and deserialize
 * store states by list position, so the order fixed in buildResearchList must stay stable.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Research/build queue panel.
 */
public class ResearchPanel {

    // -----------------------------------------------------------------------
    // Constants
    // -----------------------------------------------------------------------

    public static final String[] buildingKeys = {
        "resource",
        "exhibitbuilding",
        "specialbuilding",
        "goldbuilding",
        "ancientscroll"
    };

    public static final String[] unlockKeys = {
        "cloudremoval",
        "minigames",
        "portal",
        "autoharvest",
        "dream",
        "shield",
        "shieldupgrade",
        "redbolt",
        "yellowbolt"
    };

    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    /** Grid row of the tile the panel was opened for. */
    private int slotRow;

    /** Grid column of the tile the panel was opened for. */
    private int slotCol;

    /** The board tile the panel was opened for. */
    private TileState selectedBuilding;

    /** The board data for the selected tile. */
    private BoardState selectedResearch;

    /** Vertical gap between the first two divider bars. */
    private int topMargin = 156;

    /** Vertical gap between the lower two divider bars. */
    private int rowGap = 70;

    /** Cost (in resource 302) to finish the active research at once. */
    private int speedCost = 0;

    /** Whether the panel is currently open. */
    public boolean visible = false;

    /** All research items. */
    public List<PositionState> researchList = new ArrayList<>();

    /** Cache of currently active (in-progress) research tasks, one per level. */
    public PositionState[] activeSlots = new PositionState[12];

    /**
     * Game context; every piece of game state this panel reads or changes is reached through it.
     */
    private GameScreen game;

    /** {@link Stage} actors added here while the panel is visible. */
    private Stage stage;

    /** Primary group holding all background / UI elements. */
    public Group panelGroup;

    /** Secondary group for overlaid widgets (labels, buttons). */
    public Group overlayGroup;

    // Top-level buttons
    private UpgradeButton speedButton;      // button that starts the selected research
    private int upperHeight;                // height of the dark middle section
    private int panelHeight;                // total panel height

    // Nine-patch UpgragePanel chromes (top section)
    private Image upgradeTopLeft;
    private Image upgradeTopMid;
    private Image upgradeTopRight;
    private Image upgradeMidLeft;
    private Image upgradeMidMid;
    private Image upgradeMidRight;
    private Image upgradeBotLeft;
    private Image upgradeBotMid;
    private Image upgradeBotRight;

    // Nine-patch DarkBgPanel chromes (middle section)
    private Image darkTopLeft;
    private Image darkTopRight;
    private Image darkMidLeft;
    private Image darkMidRight;
    private Image darkFlipLeft;
    private Image darkFlipRight;

    /** Close button at the top-right of the panel. */
    private Button resourceIcon;

    /** Title label at the top of the panel. */
    public BitmapLabel messageLabel;

    /** Label above the first divider bar. */
    private ImageText topCostLabel;

    /** Dark fill behind the top label. */
    private Image lowerMidLeft;
    private Image lowerMidRight;

    /** First divider bar. */
    private Image barLeftTop;
    /** Lowest divider bar. */
    private Image barRightBottom;
    /** Second divider bar. */
    private Image barLeftBottom;
    /** Divider bar below the second label. */
    private Image barRightTop;

    /** Label below the second divider bar. */
    private ImageText bottomCostLabel;

    // Dark fill below the lowest divider bar
    private Image lowestMidLeft;
    private Image lowestMidRight;

    /** List of research items to choose from. */
    private ResearchListPanel researchQueue;

    /** Sub-panel showing the resources required for the selected research item. */
    public ResourceSummary queueView;

    /** Button to finish the active research at once. */
    private CardWidget speedCostButton;

    /** Confirms finishing the active research at once. */
    private UpgradeButton confirmButton;
    /** Shown when no research can be started. */
    private UpgradeButton redButton;

    /**
     * Built in a fixed order: the start button comes first because upperHeight and panelHeight
     * depend on its icon height, then the frame images are sliced and placed top to bottom, each
     * relative to pieces already laid out, and the research list and board config are created
     * last. No actor is on the stage until setPanelVisible(true) attaches the two groups.
     */
    public ResearchPanel(GameScreen game, Stage stage) {
        this.game = game;
        this.stage = stage;

        this.panelGroup  = new Group();
        // Backgrounds go into panelGroup and widgets into overlayGroup; setPanelVisible adds
        // panelGroup to the stage first, so the widgets draw above the frame.
        this.overlayGroup = new Group();

        // Button that starts the selected research
        this.speedButton = new UpgradeButton(game.saveManager.atlas.findRegion("buyspeed"), game.settings.labels[9], game.saveManager.atlas4, game.saveManager.atlas.findRegion("white"), this.overlayGroup, game.stageHelper);
        // Height of the dark middle section: both gaps plus 1.275x the button height
        this.upperHeight = (int)(this.topMargin + this.rowGap + this.speedButton.getIconHeight() * 1.275f);
        // Adds the 92 px top strip and 55 px bottom strip of the frame plus a third of the icon
        // height; with the icon height of 90 above, 340 + 92 + 55 + 30 = 517. The middle frame
        // strips are later sized to panelHeight - 147, so the three rows add up to exactly
        // panelHeight.
        this.panelHeight = this.upperHeight + 92 + 55 + this.speedButton.getIconHeight() / 3;

        // Nine-patch setup for the UpgragePanel (top section)
        TextureRegion upgradeTopRegion = game.saveManager.atlas.findRegion("upgradebgt");
        // Top-left corner
        TextureRegion topLeftRegion = new TextureRegion(upgradeTopRegion.getTexture(), upgradeTopRegion.getRegionX(), upgradeTopRegion.getRegionY(), 145, 92);
        upgradeTopLeft = new Image(topLeftRegion);
        // Actors in a group draw in the order they are added, so later background pieces, such as
        // the dark panel, paint over the frame where they overlap.
        this.panelGroup.addActor(upgradeTopLeft);
        // Top-mid
        TextureRegion topMidRegion = new TextureRegion(upgradeTopRegion.getTexture(), upgradeTopRegion.getRegionX() + 145, upgradeTopRegion.getRegionY(), 145, 92);
        upgradeTopMid = new Image(topMidRegion);
        upgradeTopMid.setWidth(290.0f);
        this.panelGroup.addActor(upgradeTopMid);
        // Top-right corner
        TextureRegion topRightRegion = new TextureRegion(upgradeTopRegion.getTexture(), upgradeTopRegion.getRegionX() + 352 - 145, upgradeTopRegion.getRegionY(), 145, 92);
        upgradeTopRight = new Image(topRightRegion);
        this.panelGroup.addActor(upgradeTopRight);

        TextureRegion midRegion = game.saveManager.atlas.findRegion("upgradebgm");
        // Mid-left corner
        TextureRegion midLeftRegion = new TextureRegion(midRegion.getTexture(), midRegion.getRegionX(), midRegion.getRegionY(), 145, 20);
        upgradeMidLeft = new Image(midLeftRegion);
        // Stretches the 20 px tall middle slices so top (92) + middle + bottom (55) equals
        // panelHeight; the other two middle pieces copy this height.
        upgradeMidLeft.setHeight(this.panelHeight - 92 - 55);
        this.panelGroup.addActor(upgradeMidLeft);
        // Mid-mid
        TextureRegion midMidRegion = new TextureRegion(midRegion.getTexture(), midRegion.getRegionX() + 145, midRegion.getRegionY(), 145, 20);
        upgradeMidMid = new Image(midMidRegion);
        upgradeMidMid.setHeight(upgradeMidLeft.getHeight());
        upgradeMidMid.setWidth(290.0f);
        this.panelGroup.addActor(upgradeMidMid);
        // Mid-right corner
        TextureRegion midRightRegion = new TextureRegion(midRegion.getTexture(), midRegion.getRegionX() + 352 - 145, midRegion.getRegionY(), 145, 20);
        upgradeMidRight = new Image(midRightRegion);
        upgradeMidRight.setHeight(upgradeMidLeft.getHeight());
        this.panelGroup.addActor(upgradeMidRight);

        TextureRegion botRegion = game.saveManager.atlas.findRegion("upgradebgb");
        // Bot-left corner
        TextureRegion botLeftRegion = new TextureRegion(botRegion.getTexture(), botRegion.getRegionX(), botRegion.getRegionY(), 145, 55);
        upgradeBotLeft = new Image(botLeftRegion);
        this.panelGroup.addActor(upgradeBotLeft);
        // Bot-mid
        TextureRegion botMidRegion = new TextureRegion(botRegion.getTexture(), botRegion.getRegionX() + 145, botRegion.getRegionY(), 145, 55);
        upgradeBotMid = new Image(botMidRegion);
        upgradeBotMid.setWidth(290.0f);
        this.panelGroup.addActor(upgradeBotMid);
        // Bot-right corner
        TextureRegion botRightRegion = new TextureRegion(botRegion.getTexture(), botRegion.getRegionX() + 352 - 145, botRegion.getRegionY(), 145, 55);
        upgradeBotRight = new Image(botRightRegion);
        this.panelGroup.addActor(upgradeBotRight);

        // Layout: left column on left, mid stretches between
        upgradeTopLeft.setX(game.camera.width / 2 - 290);
        upgradeTopMid.setX(upgradeTopLeft.getX() + upgradeTopLeft.getWidth());
        upgradeTopRight.setX(upgradeTopMid.getX() + upgradeTopMid.getWidth());

        // The frame's top edge sits at 360 + panelHeight / 2 (integer division), so the frame is
        // centred vertically on y = 360; with panelHeight 517 the top edge is 618 and this
        // corner's y is 618 - 92 = 526.
        upgradeTopLeft.setY((int)(this.panelHeight / 2 + 360 - upgradeTopLeft.getHeight()));
        upgradeTopMid.setY(upgradeTopLeft.getY());
        upgradeTopRight.setY(upgradeTopLeft.getY());

        upgradeMidLeft.setX(upgradeTopLeft.getX());
        upgradeMidMid.setX(upgradeTopMid.getX());
        upgradeMidRight.setX(upgradeTopRight.getX());

        // Rows stack downward, each row's y being the row above minus its own height, which puts
        // the bottom row's lower edge at top edge minus panelHeight, the lower bound update uses
        // for its hit box.
        upgradeMidLeft.setY(upgradeTopLeft.getY() - upgradeMidLeft.getHeight());
        upgradeMidMid.setY(upgradeMidLeft.getY());
        upgradeMidRight.setY(upgradeMidLeft.getY());

        upgradeBotLeft.setX(upgradeTopLeft.getX());
        upgradeBotMid.setX(upgradeTopMid.getX());
        upgradeBotRight.setX(upgradeTopRight.getX());

        upgradeBotLeft.setY(upgradeMidLeft.getY() - upgradeBotLeft.getHeight());
        upgradeBotMid.setY(upgradeBotLeft.getY());
        upgradeBotRight.setY(upgradeBotLeft.getY());

        // DarkBgPanel nine-patch sections
        TextureRegion darkTopRegion = game.saveManager.atlas.findRegion("darkbgt-d");
        // Top-left corner
        TextureRegion darkTopLeftRegion = new TextureRegion(darkTopRegion.getTexture(), darkTopRegion.getRegionX(), darkTopRegion.getRegionY(), 246, 28);
        darkTopLeft = new Image(darkTopLeftRegion);
        this.panelGroup.addActor(darkTopLeft);
        // Top-right corner
        TextureRegion darkTopRightRegion = new TextureRegion(darkTopRegion.getTexture(), darkTopRegion.getRegionX() + 288 - 246, darkTopRegion.getRegionY(), 246, 28);
        darkTopRight = new Image(darkTopRightRegion);
        this.panelGroup.addActor(darkTopRight);

        TextureRegion darkMidRegion = game.saveManager.atlas.findRegion("darkbgm");
        // Mid-left corner
        TextureRegion darkMidLeftRegion = new TextureRegion(darkMidRegion.getTexture(), darkMidRegion.getRegionX(), darkMidRegion.getRegionY(), 246, 28);
        darkMidLeft = new Image(darkMidLeftRegion);
        // The dark middle strips take upperHeight, the space reserved for both gap values and the
        // start button.
        darkMidLeft.setHeight(this.upperHeight);
        this.panelGroup.addActor(darkMidLeft);
        // Mid-right corner
        TextureRegion darkMidRightRegion = new TextureRegion(darkMidRegion.getTexture(), darkMidRegion.getRegionX() + 288 - 246, darkMidRegion.getRegionY(), 246, 28);
        darkMidRight = new Image(darkMidRightRegion);
        darkMidRight.setHeight(this.upperHeight);
        this.panelGroup.addActor(darkMidRight);

        TextureRegion darkFlipRegion = game.saveManager.atlas.findRegion("darkbgt-d");
        // Flipped (vertically mirrored) dark panel at the bottom
        TextureRegion darkFlipLeftRegion = new TextureRegion(darkFlipRegion.getTexture(), darkFlipRegion.getRegionX(), darkFlipRegion.getRegionY(), 246, 28);
        darkFlipLeft = new Image(darkFlipLeftRegion);
        // Scaling y by -1 about the centre origin mirrors the image inside its own bounds, so it
        // can be positioned like an unflipped image and still form the lower edge of the dark
        // panel.
        darkFlipLeft.setOrigin(darkFlipLeft.getWidth() / 2.0f, darkFlipLeft.getHeight() / 2.0f);
        darkFlipLeft.setScale(1.0f, -1.0f);
        this.panelGroup.addActor(darkFlipLeft);

        TextureRegion darkFlipRightRegion = new TextureRegion(darkFlipRegion.getTexture(), darkFlipRegion.getRegionX() + 288 - 246, darkFlipRegion.getRegionY(), 246, 28);
        darkFlipRight = new Image(darkFlipRightRegion);
        darkFlipRight.setOrigin(darkFlipRight.getWidth() / 2.0f, darkFlipRight.getHeight() / 2.0f);
        darkFlipRight.setScale(1.0f, -1.0f);
        this.panelGroup.addActor(darkFlipRight);

        // The dark panel is inset 43 px from the frame's left edge and drops 92 * 0.18 = 16.56 px
        // below the top corner's y, truncated to a whole number by the int cast.
        darkTopLeft.setX((int)(upgradeTopLeft.getX() + 43.0f));
        darkTopRight.setX(darkTopLeft.getX() + darkTopLeft.getWidth());
        darkTopLeft.setY((int)(upgradeTopLeft.getY() - upgradeTopLeft.getHeight() * 0.18f));
        darkTopRight.setY(darkTopLeft.getY());

        darkMidLeft.setX(darkTopLeft.getX());
        darkMidRight.setX(darkTopRight.getX());
        darkMidLeft.setY(darkTopLeft.getY() - darkMidLeft.getHeight());
        darkMidRight.setY(darkMidLeft.getY());

        darkFlipLeft.setX(darkTopLeft.getX());
        darkFlipRight.setX(darkTopRight.getX());
        // The flipped edge hangs directly below the dark middle strip, closing the dark panel at
        // the bottom.
        darkFlipLeft.setY(darkMidLeft.getY() - darkFlipLeft.getHeight());
        darkFlipRight.setY(darkFlipLeft.getY());

        // Close button (top-right corner of the panel)
        this.resourceIcon = new Button(game.saveManager.atlas.findRegion("resourcex"), game.saveManager.atlas.findRegion("white"), this.overlayGroup, game.stageHelper);
        // Puts the close button so 15% of its width overhangs the top-right corner: x is the
        // frame's right edge (left + 580) minus 0.85 of its width, y the frame's top edge minus
        // 0.85 of its width.
        this.resourceIcon.setX((int)(upgradeTopLeft.getX() + 580.0f - this.resourceIcon.getWidth() * 0.85f));
        this.resourceIcon.setY((int)(upgradeBotLeft.getY() + this.panelHeight - this.resourceIcon.getWidth() * 0.85f));
        this.resourceIcon.setVisible4(true);

        // Title label
        this.messageLabel = new BitmapLabel("-", game.saveManager.atlas4, this.overlayGroup);
        // The title gets a 2 px vertical shadow with no horizontal offset; its text, scale and
        // colours are set later by setMessage.
        this.messageLabel.shadowOffsetX = 0.0f;
        this.messageLabel.shadowOffsetY = 2.0f;

        // Label at the top of the dark section
        this.topCostLabel = new ImageText(game.settings.buySpeedText, game.saveManager.atlas4, this.overlayGroup);
        // Centred on the dark panel's midpoint (left x + 246) by subtracting half the measured
        // text width; the same pattern centres the other labels, bars and buttons.
        this.topCostLabel.setX(darkMidLeft.getX() + 246.0f - this.topCostLabel.getTextWidth() / 2.0f);
        int topTextHeight = (int)this.topCostLabel.getTextHeight();
        // The baseline is computed once at full scale, 1.325 text heights below the top of the
        // dark top strip; the shrink loop below leaves it unchanged.
        int topTextY = (int)((darkTopLeft.getY() + darkTopLeft.getHeight()) - topTextHeight * 1.325f);
        float topTextParam = 1.0f;
        // Shrink the label until it fits the dark section
        while (this.topCostLabel.getTextWidth() > 443.69998f) {
            topTextParam -= 0.05f;
            this.topCostLabel.setScale2(topTextParam, topTextParam);
            this.topCostLabel.setText(game.settings.buySpeedText, game.saveManager.atlas4, this.overlayGroup);
            this.topCostLabel.setX(darkMidLeft.getX() + 246.0f - this.topCostLabel.getTextWidth() / 2.0f);
        }
        // Shift the Y by the height lost to scaling
        this.topCostLabel.setY(topTextHeight * (1.0f - topTextParam) + topTextY);
        this.topCostLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);

        // Dark fill behind the top label
        TextureRegion darkMidFlipRegion = game.saveManager.atlas.findRegion("darkbgm-d");
        TextureRegion lowerMidLeftRegion = new TextureRegion(darkMidFlipRegion.getTexture(), darkMidFlipRegion.getRegionX(), darkMidFlipRegion.getRegionY(), 246, 28);
        lowerMidLeft = new Image(lowerMidLeftRegion);
        // The fill spans from topTextY up to the bottom of the dark top strip, giving the label a
        // solid dark band; its lower edge at topTextY is where the first divider bar is centred.
        lowerMidLeft.setHeight(this.darkTopLeft.getY() - topTextY);
        this.panelGroup.addActor(lowerMidLeft);
        TextureRegion lowerMidRightRegion = new TextureRegion(darkMidFlipRegion.getTexture(), darkMidFlipRegion.getRegionX() + 288 - 246, darkMidFlipRegion.getRegionY(), 246, 28);
        lowerMidRight = new Image(lowerMidRightRegion);
        lowerMidRight.setHeight(lowerMidLeft.getHeight());
        this.panelGroup.addActor(lowerMidRight);
        lowerMidLeft.setX(darkMidLeft.getX());
        lowerMidRight.setX(darkMidRight.getX());
        lowerMidLeft.setY(darkTopLeft.getY() - lowerMidLeft.getHeight());
        lowerMidRight.setY(lowerMidLeft.getY());

        // First divider bar, below the top label
        barLeftTop = new Image(game.saveManager.atlas.findRegion("darkbgl"));
        barLeftTop.setWidth(482.0f);
        // The 482 px bar is centred horizontally on the dark panel's midpoint and vertically on
        // the lower edge of the fill behind the top label.
        barLeftTop.setX(darkMidLeft.getX() + 246.0f - barLeftTop.getWidth() / 2.0f);
        barLeftTop.setY(lowerMidRight.getY() - barLeftTop.getHeight() / 2.0f);
        this.panelGroup.addActor(barLeftTop);

        // Second divider bar, topMargin below the first
        barLeftBottom = new Image(game.saveManager.atlas.findRegion("darkbgl"));
        barLeftBottom.setWidth(barLeftTop.getWidth());
        barLeftBottom.setX(darkMidLeft.getX() + 246.0f - barLeftBottom.getWidth() / 2.0f);
        // Placed topMargin (156) below the first bar; the research list is rooted just above this
        // bar, in the space between the two.
        barLeftBottom.setY(barLeftTop.getY() - this.topMargin - barLeftBottom.getHeight() / 2.0f);
        this.panelGroup.addActor(barLeftBottom);

        // Label below the second divider bar
        this.bottomCostLabel = new ImageText(game.settings.researchText, game.saveManager.atlas4, this.overlayGroup);
        this.bottomCostLabel.setX(darkMidLeft.getX() + 246.0f - this.bottomCostLabel.getTextWidth() / 2.0f);
        int bottomTextHeight = (int)this.bottomCostLabel.getTextHeight();
        // The second label's baseline sits 1.125 text heights below the second bar, and the third
        // bar is drawn at exactly that y.
        int bottomTextY = (int)(barLeftBottom.getY() - bottomTextHeight * 1.125f);
        float bottomTextParam = 1.0f;
        // Same shrink-to-fit as the top label: steps of 0.05 until the width is at most 443.7 px,
        // re-centred on every pass.
        while (this.bottomCostLabel.getTextWidth() > 443.69998f) {
            bottomTextParam -= 0.05f;
            this.bottomCostLabel.setScale2(bottomTextParam, bottomTextParam);
            this.bottomCostLabel.setText(game.settings.researchText, game.saveManager.atlas4, this.overlayGroup);
            this.bottomCostLabel.setX(darkMidLeft.getX() + 246.0f - this.bottomCostLabel.getTextWidth() / 2.0f);
        }
        this.bottomCostLabel.setY(bottomTextHeight * (1.0f - bottomTextParam) + bottomTextY);
        this.bottomCostLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);

        // Divider bars around the resource summary row
        barRightTop = new Image(game.saveManager.atlas.findRegion("darkbgl"));
        barRightTop.setWidth(barLeftTop.getWidth());
        barRightTop.setX(darkMidLeft.getX() + 246.0f - barRightTop.getWidth() / 2.0f);
        barRightTop.setY(bottomTextY);
        this.panelGroup.addActor(barRightTop);

        barRightBottom = new Image(game.saveManager.atlas.findRegion("darkbgl"));
        barRightBottom.setWidth(barLeftTop.getWidth());
        barRightBottom.setX(darkMidLeft.getX() + 246.0f - barRightBottom.getWidth() / 2.0f);
        // The lowest bar lies rowGap (70) below the third, leaving the row where the resource
        // summary sits.
        barRightBottom.setY(barRightTop.getY() - this.rowGap - barRightBottom.getHeight() / 2.0f);
        this.panelGroup.addActor(barRightBottom);

        // This button's final position is the anchor that the speed-up, confirm and red buttons
        // all copy.
        this.speedButton.setColor(0.91764706f, 0.91764706f, 0.91764706f, 1.0f);
        this.speedButton.setZIndex(1000);
        this.speedButton.setVisible6(true);
        this.speedButton.setX((int)(darkTopLeft.getX() + 246.0f - this.speedButton.getIconWidth() / 2));
        // y is the lowest bar's y minus the icon height, so the button's top edge meets the bar's
        // bottom edge.
        this.speedButton.setY((int)(barRightBottom.getY() - this.speedButton.getIconHeight()));

        // Dark fill between the lowest divider bar and the flipped bottom edge
        TextureRegion lowestRegion = game.saveManager.atlas.findRegion("darkbgm-d");
        TextureRegion lowestMidLeftRegion = new TextureRegion(lowestRegion.getTexture(), lowestRegion.getRegionX(), lowestRegion.getRegionY(), 246, 28);
        lowestMidLeft = new Image(lowestMidLeftRegion);
        // Height is the gap from the top of the flipped bottom edge up to the lowest bar, filling
        // the dark panel around the start button.
        lowestMidLeft.setHeight(barRightBottom.getY() - (darkFlipLeft.getY() + darkFlipLeft.getHeight()));
        this.panelGroup.addActor(lowestMidLeft);
        TextureRegion lowestMidRightRegion = new TextureRegion(lowestRegion.getTexture(), lowestRegion.getRegionX() + 288 - 246, lowestRegion.getRegionY(), 246, 28);
        lowestMidRight = new Image(lowestMidRightRegion);
        lowestMidRight.setHeight(lowestMidLeft.getHeight());
        this.panelGroup.addActor(lowestMidRight);
        lowestMidLeft.setX(darkMidLeft.getX());
        lowestMidRight.setX(darkMidRight.getX());
        lowestMidLeft.setY(darkFlipLeft.getY() + darkFlipLeft.getHeight());
        lowestMidRight.setY(lowestMidLeft.getY());

        // The list is 473 px wide, centred on the dark panel's midpoint, with its root three bar
        // heights above the second divider bar.
        this.researchQueue = new ResearchListPanel(game, this.overlayGroup, 473);
        this.researchQueue.setRootX((int)(darkTopLeft.getX() + 246.0f - this.researchQueue.getRowWidth() / 2));
        this.researchQueue.setRootY((int)(barLeftBottom.getY() + barLeftBottom.getHeight() * 3.0f));

        // The summary receives the list and is 483 px wide and rowGap * 0.98 = 68.6, truncated to
        // 68 px, tall, resting on top of the lowest bar.
        this.queueView = new ResourceSummary(game, this.overlayGroup, this.researchQueue, 483, (int)(this.rowGap * 0.98f));
        this.queueView.setX((int)(darkTopLeft.getX() + 4.93f));
        this.queueView.setY((int)(barRightBottom.getY() + barRightBottom.getHeight()));

        // Starts hidden; update shows it, with its cost text, only while the current level has
        // research running.
        this.speedCostButton = new CardWidget(game.saveManager.atlas.findRegion("buyspeed"), game.saveManager.atlas.findRegion("rs-302"), "0", game.saveManager.atlas4, game.saveManager.atlas.findRegion("white"), this.overlayGroup, game.stageHelper);
        this.speedCostButton.setShown(false);
        this.speedCostButton.zOffset = -2;
        this.speedCostButton.offsetY = 4;
        this.speedCostButton.setX(this.speedButton.getIconX());
        this.speedCostButton.setY(this.speedButton.getIconY());
        this.speedCostButton.setTint(0.91764706f, 0.91764706f, 0.91764706f, 1.0f);
        this.speedCostButton.setZIndex(20);

        // Sits where the speed-up button is and stays hidden until a tap on the speed-up button
        // finds enough of resource 302.
        this.confirmButton = new UpgradeButton(game.saveManager.atlas.findRegion("resourcestart"), game.settings.confirmLabel, game.saveManager.atlas4, game.saveManager.atlas.findRegion("white"), this.overlayGroup, game.stageHelper);
        this.confirmButton.setVisible6(false);
        this.confirmButton.setX(this.speedCostButton.getXInt());
        this.confirmButton.setY(this.speedCostButton.getYInt());
        this.confirmButton.setColor(GameScreen.colorGreen.r, GameScreen.colorGreen.g, GameScreen.colorGreen.b, GameScreen.colorGreen.a);
        this.confirmButton.setZIndex(20);

        // Shares the start button's position; update shows it only when nothing is selected and
        // nothing is running for the current level.
        this.redButton = new UpgradeButton(game.saveManager.atlas.findRegion("redbutton"), game.settings.noResearchLabel, game.saveManager.atlas4, game.saveManager.atlas.findRegion("white"), this.overlayGroup, game.stageHelper);
        this.redButton.setX(this.speedButton.getIconX());
        this.redButton.setY(this.speedButton.getIconY());
        this.redButton.setColor(GameScreen.colorDarkRed.r, GameScreen.colorDarkRed.g, GameScreen.colorDarkRed.b, GameScreen.colorDarkRed.a);
        this.redButton.setZIndex(1);
        this.redButton.setVisible6(false);

        // buildResearchList fixes the list positions that serialize and deserialize depend on, and
        // initResearchData replaces specialState.configs[0] with a fresh board each time a panel
        // is constructed.
        this.buildResearchList();
        this.initResearchData();
    }

    /**
     * Apply the effect of a finished type-4 research item.
     *
     * @param itemId originX of the finished item
     */
    private void grantItemReward(int itemId) {
        // Item 0 sets four unlocked flags, indexes 5 to 8, and scrolls event category 0 to item 7.
        if (itemId == 0) {
            this.game.randomizer.unlocked[5] = true;
            this.game.randomizer.unlocked[7] = true;
            this.game.randomizer.unlocked[6] = true;
            this.game.randomizer.unlocked[8] = true;
            this.game.eventState.showCategory(0);
            this.game.eventState.scrollToItem(0, 7);
        } else if (itemId == 2 || itemId == 3 || itemId == 4 || itemId == 5) {
            // Items 2..5 map to research flags 1..4
            int specIdx = (itemId - 2) + 1 + 0;
            this.game.specialState.enabled[specIdx] = true;
            this.game.eventState.showCategory(3);
            this.game.eventState.scrollToItem(3, specIdx);
            this.game.level.progress.setBottomButtonState(1, true);
            // A guided quest is queued only when the camera is idle and neither the achievements
            // view nor the progress panel is open; otherwise the flag and category changes above
            // still apply but no quest is added.
            if (!this.game.cameraState.isBusy() && !this.game.gameEffects.achievements.visible && !this.game.gameEffects.progress.open) {
                // Launch a guided quest (tutorial) for this item
                Quest tutorial = new Quest(this.game, this.game.cameraState.listGroup);
                tutorial.lastIndex = -1;
                tutorial.step = 8;
                tutorial.index = 0;
                tutorial.slotIds[0] = 0;
                // Encodes 3000 plus specIdx, e.g. 3001 for item 2 and 3004 for item 5.
                tutorial.counts[0] = 3000 + (itemId - 2 + 1);
                tutorial.maxCounts[0] = 1;
                tutorial.values[0] = itemId == 2 ? 190 : 302;
                tutorial.costs[0] = 3;
                tutorial.values[1] = 300;
                tutorial.costs[1] = 100;
                // Item 2 gets four cost rows; items 3 to 5 get three.
                if (itemId == 2) {
                    tutorial.values[2] = 302;
                    tutorial.costs[2] = 5;
                    tutorial.values[3] = 301;
                    tutorial.costs[3] = 50;
                } else {
                    tutorial.values[2] = 301;
                    tutorial.costs[2] = 50;
                }
                this.game.gameEffects.addQuest(tutorial);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Building the master research list
    // -----------------------------------------------------------------------

    private void buildResearchList() {
        // Entries are appended in a fixed order and saved state is matched by list position, so
        // inserting, removing or reordering entries here shifts saved states onto the wrong items.
        // update passes rowCounts and colCounts in pairs to canAfford and consume, so each pair is
        // a resource id and an amount, and mode is the duration in seconds. The list ends with 50
        // entries: 25 of type 0, 8 of type 1, 4 of type 2, 4 of type 3 and 9 of type 4.
        int i;
        // Type 0, items 104-118
        for (i = 104; i < 119; i++) {
            PositionState entry = new PositionState(i, 0);
            if (i < 111) {
                if (i < 107) {
                    entry.rowCounts[0] = 100;
                    entry.rowCounts[1] = 101;
                    entry.rowCounts[2] = 102;
                    entry.rowCounts[3] = 103;
                    entry.mode = 300;
                    for (int j = 0; j < 4; j++) {
                        // The single resource at index i - 103 costs 75 instead of 50: item 104
                        // pays 75 of resource 101, 105 of 102, and 106 of 103.
                        if (i - 103 == j) {
                            entry.colCounts[j] = 75;
                        } else {
                            entry.colCounts[j] = 50;
                        }
                    }
                } else {
                    // Items 107-110
                    entry.rowCounts[0] = i - 3;
                    entry.rowCounts[1] = (i + 1) % 4 + 100;
                    entry.rowCounts[2] = 300;
                    entry.mode = 600;
                    entry.colCounts[0] = 50;
                    entry.colCounts[1] = 50;
                    entry.colCounts[2] = 50;
                }
            } else if (i < 115) {
                // Items 111-114
                entry.rowCounts[0] = i - 4;
                entry.rowCounts[1] = (i + 1) % 4 + 100;
                entry.rowCounts[2] = 300;
                entry.mode = 3600;
                entry.colCounts[0] = 50;
                entry.colCounts[1] = 100;
                entry.colCounts[2] = 100;
            } else {
                // Items 115-118
                entry.rowCounts[0] = i - 4;
                entry.rowCounts[1] = (i + 1) % 4 + 100;
                entry.rowCounts[2] = 300;
                entry.mode = 10800;
                entry.colCounts[0] = 50;
                entry.colCounts[1] = 200;
                entry.colCounts[2] = 200;
            }
            this.researchList.add(entry);
        }

        // Type 0, items 5-8
        for (i = 5; i < 9; i++) {
            PositionState entry = new PositionState(i, 0);
            entry.mode = 300;
            // Items 5 to 8 cost 75 of resources 100 to 103 respectively, plus 50 of resource 300.
            entry.rowCounts[0] = i - 5 + 100;
            entry.rowCounts[1] = 300;
            entry.colCounts[0] = 75;
            entry.colCounts[1] = 50;
            this.researchList.add(entry);
        }

        // Type 0, items 0-4
        for (i = 0; i < 5; i++) {
            PositionState entry = new PositionState(i, 0);
            entry.mode = 10800;
            entry.rowCounts[0] = 104;
            entry.rowCounts[1] = 105;
            entry.rowCounts[2] = 106;
            entry.rowCounts[3] = 300;
            entry.colCounts[0] = 75;
            entry.colCounts[1] = 75;
            entry.colCounts[2] = 75;
            entry.colCounts[3] = 50;
            this.researchList.add(entry);
        }

        // Type 0, item 200
        PositionState exhibitUnlock = new PositionState(200, 0);
        exhibitUnlock.mode = 10800;
        exhibitUnlock.rowCounts[0] = 104;
        exhibitUnlock.rowCounts[1] = 105;
        exhibitUnlock.rowCounts[2] = 106;
        exhibitUnlock.rowCounts[3] = 300;
        exhibitUnlock.colCounts[0] = 250;
        exhibitUnlock.colCounts[1] = 250;
        exhibitUnlock.colCounts[2] = 250;
        exhibitUnlock.colCounts[3] = 500;
        this.researchList.add(exhibitUnlock);

        // Type 1, items 0-7; costs rounded up to whole hundreds
        for (i = 0; i < 8; i++) {
            PositionState entry = new PositionState(i, 1);
            entry.mode = 7200;
            // Integer division pairs the items: 0 and 1 use base 100, 2 and 3 base 101, up to 6
            // and 7 with base 103.
            int base = (i + 0) / 2 + 100;
            entry.rowCounts[0] = base;
            entry.rowCounts[1] = base + 1;
            entry.rowCounts[2] = base + 2;
            entry.rowCounts[3] = 300;
            entry.colCounts[0] = i * 250;
            entry.colCounts[1] = i * 150;
            entry.colCounts[2] = i * 200;
            entry.colCounts[3] = i * 500;
            for (int j = 0; j < 4; j++) {
                // Rounds each amount up to a multiple of 100: for i = 3 the raw 750, 450, 600,
                // 1500 become 800, 500, 600, 1500; item 0 costs nothing in all four slots.
                entry.colCounts[j] = (int)Math.ceil(entry.colCounts[j] / 100.0f);
                entry.colCounts[j] *= 100;
            }
            this.researchList.add(entry);
        }

        // Type 2, items 1-4; costs rounded up to whole hundreds
        for (i = 1; i < 5; i++) {
            PositionState entry = new PositionState(i, 2);
            // Durations are whole multiples of 3600 s: item 1 takes 3600, item 4 takes 14400.
            entry.mode = i * 3600;
            entry.rowCounts[0] = 101;
            entry.rowCounts[1] = 100;
            entry.rowCounts[2] = 103;
            entry.rowCounts[3] = 102;
            entry.colCounts[0] = (i + 1) * 50;
            entry.colCounts[1] = (i + 1) * 20;
            entry.colCounts[2] = (i + 1) * 50;
            entry.colCounts[3] = (i + 1) * 75;
            for (int j = 0; j < 4; j++) {
                // For i = 1 the raw 100, 40, 100, 150 become 100, 100, 100, 200; for i = 3 the raw
                // 200, 80, 200, 300 become 200, 100, 200, 300.
                entry.colCounts[j] = (int)Math.ceil(entry.colCounts[j] / 100.0f);
                entry.colCounts[j] *= 100;
            }
            this.researchList.add(entry);
        }

        // Type 3, items 64-67
        for (i = 64; i < 68; i++) {
            PositionState entry = new PositionState(i, 3);
            entry.mode = 7200;
            // The moduli spread the costs: item 64 uses resources 100, 105 and 107; 65 uses 101,
            // 106, 108; 66 uses 102, 104, 109; 67 uses 103, 105, 110.
            entry.rowCounts[0] = i % 4 + 100;
            entry.rowCounts[1] = i % 3 + 104;
            entry.rowCounts[2] = i % 4 + 107;
            entry.rowCounts[3] = 300;
            entry.colCounts[0] = 250;
            entry.colCounts[1] = 150;
            entry.colCounts[2] = 50;
            entry.colCounts[3] = 150;
            this.researchList.add(entry);
        }

        // Type 4, item 0
        PositionState cloudDisp = new PositionState(0, 4);
        // Type-4 entries are added out of id order (0, 3, 4, 2, 5, 1, 6, 7, 8); lookups match by
        // type and id, but saved state still follows this list order.
        cloudDisp.mode = 180;
        cloudDisp.rowCounts[0] = 100;
        cloudDisp.rowCounts[1] = 101;
        cloudDisp.rowCounts[2] = 103;
        cloudDisp.rowCounts[3] = 300;
        cloudDisp.colCounts[0] = 25;
        cloudDisp.colCounts[1] = 25;
        cloudDisp.colCounts[2] = 20;
        cloudDisp.colCounts[3] = 50;
        this.researchList.add(cloudDisp);

        // Type 4, item 3
        PositionState special3 = new PositionState(3, 4);
        special3.mode = 180;
        special3.rowCounts[0] = 107;
        special3.rowCounts[1] = 108;
        special3.rowCounts[2] = 109;
        special3.rowCounts[3] = 110;
        special3.colCounts[0] = 50;
        special3.colCounts[1] = 50;
        special3.colCounts[2] = 50;
        special3.colCounts[3] = 50;
        this.researchList.add(special3);

        // Type 4, item 4
        PositionState special4 = new PositionState(4, 4);
        special4.mode = 180;
        special4.rowCounts[0] = 107;
        special4.rowCounts[1] = 108;
        special4.rowCounts[2] = 109;
        special4.rowCounts[3] = 110;
        special4.colCounts[0] = 50;
        special4.colCounts[1] = 50;
        special4.colCounts[2] = 50;
        special4.colCounts[3] = 50;
        this.researchList.add(special4);

        // Type 4, item 2
        PositionState special2 = new PositionState(2, 4);
        special2.mode = 180;
        special2.rowCounts[0] = 104;
        special2.rowCounts[1] = 105;
        special2.rowCounts[2] = 106;
        special2.rowCounts[3] = 300;
        special2.colCounts[0] = 15;
        special2.colCounts[1] = 25;
        special2.colCounts[2] = 30;
        special2.colCounts[3] = 50;
        this.researchList.add(special2);

        // Type 4, item 5
        PositionState special5 = new PositionState(5, 4);
        special5.mode = 180;
        special5.rowCounts[0] = 111;
        special5.rowCounts[1] = 112;
        special5.rowCounts[2] = 113;
        special5.rowCounts[3] = 114;
        special5.colCounts[0] = 100;
        special5.colCounts[1] = 50;
        special5.colCounts[2] = 50;
        special5.colCounts[3] = 50;
        this.researchList.add(special5);

        // Type 4, item 1 (no duration or costs)
        PositionState tutEntry = new PositionState(1, 4);
        // finishResearch moves this item straight from locked to completed, so it never goes
        // through the timer.
        this.researchList.add(tutEntry);

        // Type 4, item 6
        PositionState bldUp0 = new PositionState(6, 4);
        // Items 6 to 8 take 2700 s and draw on resource ids 0 to 4 and 220 rather than the
        // 100-range ids and 300 used above.
        bldUp0.mode = 2700;
        bldUp0.rowCounts[0] = 0;
        bldUp0.rowCounts[1] = 1;
        bldUp0.rowCounts[2] = 2;
        bldUp0.rowCounts[3] = 3;
        bldUp0.colCounts[0] = 500;
        bldUp0.colCounts[1] = 500;
        bldUp0.colCounts[2] = 500;
        bldUp0.colCounts[3] = 500;
        this.researchList.add(bldUp0);

        // Type 4, item 7
        PositionState bldUp1 = new PositionState(7, 4);
        bldUp1.mode = 2700;
        bldUp1.rowCounts[0] = 0;
        bldUp1.rowCounts[1] = 1;
        bldUp1.rowCounts[2] = 2;
        bldUp1.rowCounts[3] = 220;
        bldUp1.colCounts[0] = 450;
        bldUp1.colCounts[1] = 450;
        bldUp1.colCounts[2] = 450;
        bldUp1.colCounts[3] = 200;
        this.researchList.add(bldUp1);

        // Type 4, item 8
        PositionState bldUp2 = new PositionState(8, 4);
        bldUp2.mode = 2700;
        bldUp2.rowCounts[0] = 2;
        bldUp2.rowCounts[1] = 3;
        bldUp2.rowCounts[2] = 4;
        bldUp2.rowCounts[3] = 220;
        bldUp2.colCounts[0] = 500;
        bldUp2.colCounts[1] = 500;
        bldUp2.colCounts[2] = 500;
        bldUp2.colCounts[3] = 200;
        this.researchList.add(bldUp2);
    }

    // -----------------------------------------------------------------------
    // Board data setup
    // -----------------------------------------------------------------------

    private void initResearchData() {
        // tryStartBuild reads boards of this shape, using scores[choice] as the build duration in
        // seconds and rowTypes/rowFlags as resource id and amount pairs; on this board choice 0
        // takes 120 s and its second cost slot is 25 of resource 300.
        this.game.specialState.configs[0] = new BoardState();
        BoardState board = this.game.specialState.configs[0];
        board.label = this.game.settings.boardLabels[0];

        board.scores[0] = 120;

        board.rowTypes[0][1] = 300;
        board.rowFlags[0][1] = 25;

        board.startPoints[0][1] = 301;
        board.endPoints[0][1] = 20;
    }

    // -----------------------------------------------------------------------
    // Research list management  (activeSlots cache)
    // -----------------------------------------------------------------------

    /** Rebuild the cache of currently-active (in-progress) research items. */
    private void refreshActiveSlots() {
        // All twelve slots are cleared first so an entry that is no longer in progress drops out
        // of the cache.
        for (int i = 0; i < 12; i++) {
            this.activeSlots[i] = null;
        }
        for (PositionState entry : this.researchList) {
            // depth must lie in 0..11; if two running entries share a level, the later one in the
            // list wins.
            if (entry.lastDirection == 2) {
                this.activeSlots[entry.depth] = entry;
            }
        }
    }

    // -----------------------------------------------------------------------
    // Lookup helpers
    // -----------------------------------------------------------------------

    /**
     * Check whether a type-4 item has been completed (state 1).
     *
     * @param itemId key stored in PositionState.originX (used with originY == 4)
     * @return true if the item has been completed
     */
    public boolean isItemUnlocked(int itemId) {
        // Only the first entry with type 4 and this id counts; when no such entry exists the
        // result is false.
        boolean found = false;
        boolean result = false;
        for (PositionState entry : this.researchList) {
            if (!found && entry.originY == 4 && entry.originX == itemId) {
                result = entry.lastDirection == 1;
                found = true;
            }
        }
        return result;
    }

    // -----------------------------------------------------------------------
    // Main update (one frame)
    // -----------------------------------------------------------------------

    /**
     * Update the panel for one frame.
     * Handles input for:
     * <ul>
     *   <li>Closing the panel (close button tapped or touch outside the panel)</li>
     *   <li>Speeding up the active research</li>
     *   <li>Confirming the speed-up</li>
     *   <li>Selecting/starting a new research item</li>
     * </ul>
     */
    public void update() {
        boolean closingPanel = false;

        // Check if user touched outside the panel -> close
        if (this.game.world.tapCell != null) {
            // A non-null tapCell is taken as a tap this frame; the raw pointer position is
            // unprojected through the camera viewport so it can be compared with the panel's world
            // coordinates.
            Vector3 touch = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0.0f);
            this.game.camera.viewport.unproject(touch);
            // The hit box is the frame rectangle, 580 px from its left edge and panelHeight up
            // from its bottom row; any tap outside it closes the panel.
            if (touch.x < this.upgradeTopLeft.getX()
                || touch.x > this.upgradeTopLeft.getX() + 580.0f
                || touch.y < this.upgradeBotLeft.getY()
                || touch.y > this.upgradeBotLeft.getY() + this.panelHeight) {
                closingPanel = true;
            }
        }

        // Closing returns at once, so no other button tap is handled in the same frame.
        if (this.resourceIcon.consumeClick() || closingPanel) {
            // Close the panel
            this.game.level.board.hideHighlights();
            this.setPanelVisible(false);
            this.game.pauseFlag = true;
            this.game.saveManager.playSound("xout");
            return;
        }

        // Cleared by any button tap this frame, so that tap does not also change the list
        // selection or the button visibility below.
        boolean acceptTap = true;

        // Red button tapped -> explain why no research can start
        if (this.redButton.consumeClick()) {
            // Only explains; the panel stays open and no research state changes.
            this.game.gameState.show(this.game.settings.noResearchText);
            this.game.saveManager.playSound("noresearch");
            acceptTap = false;
        }

        // Speed-up cost button tapped
        if (this.speedCostButton.update()) {
            // With enough balance the cost button is swapped for the confirm button; otherwise
            // progressState tab 1 is opened and the cost button stays.
            if (this.game.randomizer.counts[302] >= this.speedCost) {
                this.game.saveManager.playSound("speedprogress");
                this.speedCostButton.setShown(false);
                this.confirmButton.setVisible6(true);
            } else {
                this.game.progressState.setTab(1);
                this.game.saveManager.playSound("shop");
            }
            acceptTap = false;
        }

        // Confirm speed-up tapped
        if (this.confirmButton.consumeClick()) {
            this.game.saveManager.playSound("confirm");
            // Balance is checked again because it may have changed between the two taps.
            if (this.game.randomizer.counts[302] >= this.speedCost) {
                this.game.randomizer.consume(302, this.speedCost);
                // Reset completion timer to now (instant complete)
                this.activeSlots[this.game.currentLevel].seed = this.game.world.now;
                this.confirmButton.setVisible6(false);
            } else {
                this.game.progressState.setTab(1);
                this.game.saveManager.playSound("shop");
            }
            acceptTap = false;
        }

        // Start button tapped -> start the selected research if affordable
        if (this.speedButton.consumeClick()) {
            // Reads the list's selected row directly; the start button is only made visible below
            // when selectedIndex is not -1.
            PositionState selected = this.researchQueue.items[this.researchQueue.selectedIndex];
            if (this.game.randomizer.canAfford(selected.rowCounts[0], selected.colCounts[0],
                    selected.rowCounts[1], selected.colCounts[1],
                    selected.rowCounts[2], selected.colCounts[2],
                    selected.rowCounts[3], selected.colCounts[3])) {
                this.startSelectedResearch();
                this.game.level.board.hideHighlights();
                this.setPanelVisible(false);
                this.game.pauseFlag = true;
            } else {
                ResearchListPanel queue = this.researchQueue;
                int idx = queue.selectedIndex;
                // Each shortfall is required minus owned, e.g. needing 250 of a resource while
                // holding 100 passes 150; resources already covered give zero or a negative
                // number. The tile position saved by selectResearch is passed along.
                this.game.npcState.showResourceMission(
                    queue.items[idx].rowCounts[0],
                    queue.items[idx].colCounts[0] - this.game.randomizer.counts[queue.items[idx].rowCounts[0]],
                    queue.items[idx].rowCounts[1],
                    queue.items[idx].colCounts[1] - this.game.randomizer.counts[queue.items[idx].rowCounts[1]],
                    queue.items[idx].rowCounts[2],
                    queue.items[idx].colCounts[2] - this.game.randomizer.counts[queue.items[idx].rowCounts[2]],
                    queue.items[idx].rowCounts[3],
                    queue.items[idx].colCounts[3] - this.game.randomizer.counts[queue.items[idx].rowCounts[3]],
                    this.slotRow, this.slotCol, 16, idx,
                    (int)this.upgradeTopLeft.getX(), (int)this.messageLabel.getOffsetY(), true);
            }
            acceptTap = false;
        }

        if (acceptTap) {
            this.researchQueue.updateSelection();

            // A running task takes priority: if the current level has one, the speed-up view is
            // shown even when a list item is selected.
            if (this.researchQueue.selectedIndex == -1 || this.activeSlots[this.game.currentLevel] != null) {
                // Nothing selected, or a task is already running for this level
                PositionState active = this.activeSlots[this.game.currentLevel];
                if (active != null) {
                    // The remaining ms, cast to int, are divided by 1,200,000 and incremented:
                    // 2,500,000 ms left costs 2 + 1 = 3, and any remainder within 1,199,999 ms
                    // either side of zero costs 1, since integer division truncates toward zero.
                    this.speedCost = (int)(active.seed - this.game.world.now) / 1200000 + 1;
                    this.speedCostButton.setText(this.game.settings.costPrefix + " " + this.speedCost + " ", this.game.saveManager.atlas4);
                    this.speedCostButton.setShown(true);
                    this.speedCostButton.setTint(0.91764706f, 0.91764706f, 0.91764706f, 1.0f);
                    this.speedCostButton.setZIndex(20);
                    this.speedCostButton.setX(this.speedButton.getIconX());
                    this.speedCostButton.setY(this.speedButton.getIconY());
                    this.redButton.setVisible6(false);
                    // While a task runs the list is deactivated and the summary kept active.
                    this.researchQueue.setActive(false);
                    this.queueView.setActive(true);
                } else {
                    this.redButton.setVisible6(true);
                    this.speedCostButton.setShown(false);
                    this.queueView.setActive(false);
                }
                this.speedButton.setVisible6(false);
            } else {
                // An item is selected and no task is running — show the start button
                this.speedCostButton.setShown(false);
                this.redButton.setVisible6(false);
                this.speedButton.setVisible6(true);
            }
        }

        // While the confirm button is visible, hide the speed-up cost button
        if (this.confirmButton.icon.isVisible()) {
            this.speedCostButton.setShown(false);
        }
    }

    // -----------------------------------------------------------------------
    // Clear completed research
    // -----------------------------------------------------------------------

    /**
     * Check whether any active research tasks have completed (timer expired).
     * For each completed task, record the completion and clear the cache slot.
     */
    public void clearSelection() {
        // Slots are scanned by level index; a slot completes once its seed is strictly below now.
        // Completion logs a line, sets the entry to state 1, reports it through onBuilt, applies
        // the per-type reward and empties the slot, so each task is rewarded once; the entry stays
        // in state 1, which keeps refreshActiveSlots from re-adding it.
        long now = this.game.world.now;
        for (int i = 0; i < 12; i++) {
            if (this.activeSlots[i] != null && this.activeSlots[i].seed < now) {
                // Mark as completed and grant the reward
                this.game.gameState.show(this.game.settings.logLabel + " --- " + this.game.settings.researchNames[this.activeSlots[i].originY] + " : " + this.researchQueue.getItemName(this.activeSlots[i]) + ". ");

                this.activeSlots[i].lastDirection = 1; // mark as researched

                this.game.gameEffects.onBuilt(this.activeSlots[i].originY, this.activeSlots[i].originX);

                // Process reward by research type
                switch (this.activeSlots[i].originY) {
                    // Types 0 and 3 both set randomizer.unlocked at the item id, type 1 sets
                    // exhibit flags and type 2 specialState.enabled; each opens its own event
                    // category (0, 2, 3 or 4) scrolled to the item, and type 4 defers to
                    // grantItemReward.
                    case 0:
                        this.game.level.progress.setBottomButtonState(1, true);
                        this.game.eventState.showCategory(0);
                        this.game.eventState.scrollToItem(0, this.activeSlots[i].originX);
                        this.game.randomizer.unlocked[this.activeSlots[i].originX] = true;
                        break;
                    case 1:
                        this.game.level.progress.setBottomButtonState(1, true);
                        this.game.eventState.showCategory(2);
                        this.game.eventState.scrollToItem(2, this.activeSlots[i].originX);
                        this.game.exhibit.flags[this.activeSlots[i].originX] = true;
                        break;
                    case 2:
                        this.game.level.progress.setBottomButtonState(1, true);
                        this.game.eventState.showCategory(3);
                        this.game.eventState.scrollToItem(3, this.activeSlots[i].originX);
                        this.game.specialState.enabled[this.activeSlots[i].originX] = true;
                        break;
                    case 3:
                        this.game.level.progress.setBottomButtonState(1, true);
                        this.game.eventState.showCategory(4);
                        this.game.eventState.scrollToItem(4, this.activeSlots[i].originX);
                        this.game.randomizer.unlocked[this.activeSlots[i].originX] = true;
                        break;
                    case 4:
                        this.grantItemReward(this.activeSlots[i].originX);
                        break;
                    default:
                        break;
                }
                this.activeSlots[i] = null;
                // Refreshed once per completed slot so the list reflects the new state.
                this.researchQueue.refresh();
            }
        }
    }

    // -----------------------------------------------------------------------
    // Start selected research item
    // -----------------------------------------------------------------------

    /**
     * Consume the required resources and start the selected research task.
     * Sets the task's completion timer and assigns it to the current level's slot.
     */
    public void startSelectedResearch() {
        // Logs the start with the type name and the selected row's display name; selectedIndex
        // must point at a valid row.
        this.game.gameState.show(this.game.settings.logPrefix + " --- " + this.game.settings.researchNames[this.researchQueue.items[this.researchQueue.selectedIndex].originY] + " : " + this.researchQueue.getItemName(this.researchQueue.items[this.researchQueue.selectedIndex]) + ". ");

        boolean found = false;
        for (PositionState entry : this.researchList) {
            // Matches the master-list entry by type and id, taking only the first match; the
            // amounts consumed are the four resource id and amount pairs of the list's selected
            // row.
            if (!found
                && entry.originY == this.researchQueue.items[this.researchQueue.selectedIndex].originY
                && entry.originX == this.researchQueue.items[this.researchQueue.selectedIndex].originX) {
                // Consume the required resources
                for (int i = 0; i < 4; i++) {
                    this.game.randomizer.consume(
                        this.researchQueue.items[this.researchQueue.selectedIndex].rowCounts[i],
                        this.researchQueue.items[this.researchQueue.selectedIndex].colCounts[i]);
                }
                entry.lastDirection = 2; // set as "in progress"
                // 1000ms per second
                entry.seed = this.game.world.now + entry.mode * 1000;
                entry.depth = this.game.currentLevel; // associate with current level
                this.game.saveManager.playSound("researchstart");
                found = true;
            }
        }
        // Runs whether or not a match was found, rebuilding the per-level cache so update sees the
        // new task in activeSlots[currentLevel].
        this.refreshActiveSlots();
    }

    // -----------------------------------------------------------------------
    // Serialization
    // -----------------------------------------------------------------------

    /**
     * Serialize the research list state to a storage string.
     * Format: {@code researchList.size() "]" (state "]" [ levelIndex "]" completionTimeMs "]" ])*}
     */
    public String serialize() {
        // Example: three entries in states 0, 2 (level 1, seed 5000) and 1 produce
        // 3]0]2]1]5000]1]; only in-progress entries add level and seed, so a reader must check
        // each state before reading further fields.
        StringBuilder sb = new StringBuilder(this.researchList.size() + "]");
        for (PositionState entry : this.researchList) {
            sb.append(entry.lastDirection + "]");
            if (entry.lastDirection == 2) {
                sb.append(entry.depth + "]");
                sb.append(entry.seed + "]");
            }
        }
        return sb.toString();
    }

    // -----------------------------------------------------------------------
    // Public helpers
    // -----------------------------------------------------------------------

    /** Get the display name for a research item. */
    public String describeResearch(int originX, int originY) {
        // The temporary entry is only a key for getItemName and is never added to researchList.
        PositionState fakeEntry = new PositionState(originX, originY);
        return this.researchQueue.getItemName(fakeEntry);
    }

    /**
     * Check whether a research item is locked (state -1).
     * For types other than 4, originX is reduced modulo 1000 first.
     */
    public boolean isLocked(int originY, int originX) {
        // For types other than 4 the id is reduced modulo 1000, so 1104 and 104 find the same
        // entry.
        if (originY != 4) {
            originX %= 1000;
        }
        boolean found = false;
        boolean locked = false;
        for (PositionState entry : this.researchList) {
            // First match wins; an unknown type and id pair returns false, reading as not locked.
            if (!found && entry.originY == originY && entry.originX == originX) {
                locked = entry.lastDirection == -1;
                found = true;
            }
        }
        return locked;
    }

    /** Check whether a research item has been completed. */
    public boolean isCompleted(int originY, int originX) {
        // Same id reduction and first-match lookup as isLocked; an unknown pair reads as not
        // completed.
        if (originY != 4) {
            originX %= 1000;
        }
        boolean found = false;
        boolean completed = false;
        for (PositionState entry : this.researchList) {
            if (!found && entry.originY == originY && entry.originX == originX) {
                completed = entry.lastDirection == 1;
                found = true;
            }
        }
        return completed;
    }

    /**
     * Restore the research list state from a storage string.
     *
     * @param data serialized string as produced by {@link #serialize()}
     */
    public void deserialize(String data) {
        // A string without any ']' is ignored and leaves every entry's state as it was.
        if (data.contains("]")) {
            // split drops trailing empty strings, so the final ']' written by serialize adds no
            // extra part.
            String[] parts = data.split("]");
            int count = Integer.parseInt(parts[0]);
            int pos = 1;
            // Entries are restored by position: the i-th state goes to the i-th entry built by
            // buildResearchList, and a state of 2 consumes two more parts, level then seed, before
            // the next entry's state.
            for (int i = 0; i < count; i++) {
                PositionState entry = this.researchList.get(i);
                entry.lastDirection = Integer.parseInt(parts[pos++]);
                if (entry.lastDirection == 2) {
                    entry.depth = Integer.parseInt(parts[pos++]);
                    entry.seed = Long.parseLong(parts[pos++]);
                }
            }
            // Rebuilds activeSlots from the restored states so running tasks resume on their
            // levels.
            this.refreshActiveSlots();
        }
    }

    /**
     * Notify the event state of every available or running item of types 0, 1
     * and of type-4 items 2..5.
     */
    public void applyUnlocks() {
        for (PositionState entry : this.researchList) {
            // Only states 0 and 2 count; locked and completed entries are skipped.
            if ((entry.lastDirection == 0 || entry.lastDirection == 2) && entry.originY == 0) {
                this.game.eventState.refreshBuildingType(entry.originX);
            }
            if ((entry.lastDirection == 0 || entry.lastDirection == 2) && entry.originY == 1) {
                this.game.eventState.refreshExhibitType(entry.originX);
            }
            if ((entry.lastDirection == 0 || entry.lastDirection == 2) && entry.originY == 4) {
                if (entry.originX > 1 && entry.originX < 6) {
                    // Maps ids 2..5 to 1..4, the same index grantItemReward uses for
                    // specialState.enabled.
                    this.game.eventState.refreshSpecialType(entry.originX - 2 + 1);
                }
            }
        }
    }

    /**
     * Show a title at the top of the panel.
     * Positions the text in the centre-top area with a shadow colour.
     *
     * @param text the message to display
     */
    public void setMessage(String text) {
        this.messageLabel.setText(text, this.game.saveManager.atlas4, this.overlayGroup);
        // Starts at scale 1.6 and shrinks in 0.05 steps until the text fits within 580 minus half
        // the close button's width, so the title stays clear of the button.
        this.messageLabel.setScale3(1.6f, 1.6f);
        // Scale down if text is too wide
        float scale = 1.6f;
        while (this.messageLabel.getTextWidth() > 580 - this.resourceIcon.getWidth() / 2) {
            scale -= 0.05f;
            this.messageLabel.setScale3(scale, scale);
        }
        this.messageLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        this.messageLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
        this.messageLabel.setLayer(1);
        // Centres the text on the frame's midpoint, its left edge plus 290.
        this.messageLabel.layoutX(this.upgradeTopLeft.getX() + 290.0f - this.messageLabel.getTextWidth() / 2.0f);
        // Raises the title by the max glyph height times the scale lost, e.g. a 30 px max height
        // at final scale 1.5 moves it up 3 px.
        float scaleDiff = 1.6f - this.messageLabel.getScaleX();
        this.messageLabel.layoutY(this.upgradeTopLeft.getY() + this.upgradeTopLeft.getHeight() * 0.05f + this.messageLabel.getMaxHeight() * scaleDiff);
    }

    /**
     * Open the panel for a board tile.
     *
     * @param row  grid row of the selected tile
     * @param col  grid column of the selected tile
     */
    public void selectResearch(int row, int col) {
        // Row and column are kept for the start button's resource-mission call in update.
        this.slotRow = row;
        this.slotCol = col;
        this.researchQueue.refresh();

        this.selectedBuilding = this.game.world.tileGrid.cells[row][col].data;

        this.selectedResearch = this.game.specialState.findConfig(this.selectedBuilding.levelKey);

        // The panel opens only when a board config exists for the tile's levelKey; otherwise the
        // sound still plays but nothing is shown.
        if (this.selectedResearch != null) {
            this.setMessage(this.selectedResearch.label);
            this.setPanelVisible(true);
        }
        // Drops any speed-up confirmation left pending from the last time the panel was open.
        this.confirmButton.setVisible6(false);
        this.game.saveManager.playSound("research");
    }

    /**
     * Show or hide the panel.
     * When hiding, also remove the group actors from the stage.
     *
     * @param show true to show, false to hide
     */
    public void setPanelVisible(boolean show) {
        if (show) {
            // hasParent keeps a group from being added to the stage twice when show is requested
            // while already open.
            if (!this.panelGroup.hasParent()) {
                this.stage.addActor(this.panelGroup);
                this.panelGroup.setVisible(true);
            }
            if (!this.overlayGroup.hasParent()) {
                this.stage.addActor(this.overlayGroup);
                this.overlayGroup.setVisible(true);
            }
        } else {
            // Hiding both hides and detaches the groups, so they are neither drawn nor hit by
            // stage input until shown again.
            this.panelGroup.setVisible(false);
            this.overlayGroup.setVisible(false);
            this.panelGroup.remove();
            this.overlayGroup.remove();
        }
        // These three flags follow show on every call, whether showing or hiding.
        this.game.specialState.active = show;
        this.game.isTutorialDone = show;
        this.visible = show;
    }

    /**
     * Unlock a locked research item (state -1 → 0).
     * Type-4 item 1 goes straight to completed (state 1).
     *
     * @param originY  research type index (0..4)
     * @param originX  index within the type
     */
    public void finishResearch(int originY, int originX) {
        // For type 4 id 1, showMinigameButton runs before the search on every call, even if the
        // item is already unlocked.
        if (originY != 4) {
            originX %= 1000;
        } else if (originX == 1) {
            this.game.level.progress.showMinigameButton();
        }
        boolean found = false;
        for (PositionState entry : this.researchList) {
            // Only an entry still in state -1 changes, so repeat calls for the same item leave the
            // list as it is.
            if (!found && entry.originY == originY && entry.originX == originX && entry.lastDirection == -1) {
                if (originY == 4 && originX == 1) {
                    entry.lastDirection = 1;
                } else {
                    this.game.resourceState.changed = true;
                    entry.lastDirection = 0;
                    // Unlocking type-4 items 2..5 reruns applyUnlocks over the whole list so the
                    // newly available item is reported to the event state.
                    if (originY == 4 && (originX > 1 && originX < 6)) {
                        this.applyUnlocks();
                    }
                }
                found = true;
            }
        }
    }

    /**
     * Attempt to begin a build task on a board tile.
     * Checks resource availability, deducts resources and assigns the tile to a
     * free cell; shows the resource-mission panel if resources are short.
     *
     * @param row       grid row of the source tile
     * @param col       grid column of the source tile
     * @param tile      the board tile being assigned
     * @param isPlacing true to notify the grid cell and play the start sound
     */
    public void tryStartBuild(int row, int col, TileState tile, boolean isPlacing) {
        // A null result means no free worker cell; the pet mission is shown and no resources are
        // checked.
        CellIndex cell = this.game.world.nearestWorker(row, col);
        if (cell != null) {
            BoardState board = this.game.specialState.findConfig(tile.levelKey);
            // choice selects the row of the board's cost tables; each row holds four resource id
            // (rowTypes) and amount (rowFlags) pairs.
            int cost = tile.choice;
            if (this.game.randomizer.canAfford(
                    board.rowTypes[cost][0], board.rowFlags[cost][0],
                    board.rowTypes[cost][1], board.rowFlags[cost][1],
                    board.rowTypes[cost][2], board.rowFlags[cost][2],
                    board.rowTypes[cost][3], board.rowFlags[cost][3])) {
                cell = this.game.world.nearestWorker(row, col);
                tile.targetY = cell.row;
                tile.targetX = cell.col;
                // Set completion timer (seconds * 1000 + current time)
                tile.timer = this.game.world.now + board.scores[Math.max(0, tile.choice)] * 1000;
                // Place the tile into the found slot cell
                this.game.world.squads[tile.targetY].units[tile.targetX].moveToTile(row, col, 4);
                // Deduct resources
                for (int j = 0; j < 4; j++) {
                    // Resources are consumed only after the afford check above has passed.
                    this.game.randomizer.consume(board.rowTypes[cost][j], board.rowFlags[cost][j]);
                }
                // isPlacing only adds the grid-cell notice and the sound; the assignment and
                // payment above happen either way.
                if (isPlacing) {
                    this.game.world.tileGrid.cells[row][col].cancelBuild();
                    this.game.saveManager.playSound("startbuild");
                }
            } else {
                // Not enough resources — show the mission panel
                this.game.npcState.showResourceMission(
                    board.rowTypes[cost][0],
                    board.rowFlags[cost][0] - this.game.randomizer.counts[board.rowTypes[cost][0]],
                    board.rowTypes[cost][1],
                    board.rowFlags[cost][1] - this.game.randomizer.counts[board.rowTypes[cost][1]],
                    board.rowTypes[cost][2],
                    board.rowFlags[cost][2] - this.game.randomizer.counts[board.rowTypes[cost][2]],
                    board.rowTypes[cost][3],
                    board.rowFlags[cost][3] - this.game.randomizer.counts[board.rowTypes[cost][3]],
                    row, col, 17, cost, (int)this.upgradeTopLeft.getX(), (int)this.messageLabel.getOffsetY(), true);
            }
        } else {
            // No free cell found
            this.game.npcState.showPetMission(row, col);
        }
    }
}
