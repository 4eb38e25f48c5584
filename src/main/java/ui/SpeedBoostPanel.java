/*
 * Builds a framed card of scene2d images inside one Group. The constructor cuts left and right
 * slices out of several atlas regions and stacks them from the bottom up into a two-column frame.
 * It then centres a level label, a speed or reward button, a hidden start button and a gold icon
 * on the seam between the two columns. Each piece is positioned from pieces already placed,
 * starting at the flipped bottom strip, so the layout steps must run in the order written. The
 * tier, level, reward flag and rounded speed stay in public fields for callers.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class SpeedBoostPanel {
    private ImageText2 valueLabel;
    private Image barTopLeft;
    private Image barTopRight;
    private Image topLeftPanel;
    private Image topRightPanel;
    private Image leftFlipped;
    private Image rightFlipped;
    private Image midLeftPanel;
    private Image midRightPanel;
    private Image sideLeftPanel;
    private Image sideRightPanel;
    /**
     * Parent of every actor the constructor creates. Moving or scaling this Group moves the whole
     * card, and its origin is set last.
     */
    public Group root;
    public int level;
    private Image lowerLeftPanel;
    private Image lowerRightPanel;
    private Image goldIcon;
    private Image barBottomLeft;
    private Image barBottomRight;
    public UpgradeButton startButton;
    public CardWidget speedButton;
    /**
     * Picks the gold icon art for non-rewarded panels: tier 3 looks up "gld-3".
     */
    public int tier;
    private GameScreen game;
    public boolean isRewarded;
    /**
     * Result of computeDuration(300, level). It is rounded down to a multiple of ten when above
     * ten and is shown in the buy button's text.
     */
    public int displaySpeed;

    public SpeedBoostPanel(GameScreen gameScreen, int tier, int level, boolean shiftUp, boolean rewarded, boolean fitGoldIcon) {
        TextureRegion goldRegion;
        this.tier = tier;
        this.level = level;
        this.isRewarded = rewarded;
        this.game = gameScreen;
        this.root = new Group();
        TextureRegion topRegion = this.game.saveManager.atlas.findRegion("darkbgt-d");
        // Takes the leftmost 105x28 pixels of the region, which becomes the left half of the
        // strip.
        TextureRegion topLeftRegion = new TextureRegion(topRegion.getTexture(), topRegion.getRegionX(), topRegion.getRegionY(), 105, 28);
        this.topLeftPanel = new Image(topLeftRegion);
        this.root.addActor(this.topLeftPanel);
        // Starts at regionX + 183 (288 - 105), taking the last 105 pixels of a 288-wide source.
        // The two slices give both ends of the art and skip its middle.
        TextureRegion topRightRegion = new TextureRegion(topRegion.getTexture(), topRegion.getRegionX() + 288 - 105, topRegion.getRegionY(), 105, 28);
        this.topRightPanel = new Image(topRightRegion);
        this.root.addActor(this.topRightPanel);
        TextureRegion midRegion = this.game.saveManager.atlas.findRegion("darkbgm");
        TextureRegion midLeftRegion = new TextureRegion(midRegion.getTexture(), midRegion.getRegionX(), midRegion.getRegionY(), 105, 28);
        this.midLeftPanel = new Image(midLeftRegion);
        this.root.addActor(this.midLeftPanel);
        TextureRegion midRightRegion = new TextureRegion(midRegion.getTexture(), midRegion.getRegionX() + 288 - 105, midRegion.getRegionY(), 105, 28);
        this.midRightPanel = new Image(midRightRegion);
        this.root.addActor(this.midRightPanel);
        TextureRegion lowerRegion = this.game.saveManager.atlas.findRegion("darkbgm-d");
        TextureRegion lowerLeftRegion = new TextureRegion(lowerRegion.getTexture(), lowerRegion.getRegionX(), lowerRegion.getRegionY(), 105, 28);
        this.lowerLeftPanel = new Image(lowerLeftRegion);
        this.root.addActor(this.lowerLeftPanel);
        TextureRegion lowerRightRegion = new TextureRegion(lowerRegion.getTexture(), lowerRegion.getRegionX() + 288 - 105, lowerRegion.getRegionY(), 105, 28);
        this.lowerRightPanel = new Image(lowerRightRegion);
        this.root.addActor(this.lowerRightPanel);
        // Uses the same region as the lower strip but builds separate Images, so each pair can be
        // stretched to its own height.
        TextureRegion sideRegion = this.game.saveManager.atlas.findRegion("darkbgm-d");
        TextureRegion sideLeftRegion = new TextureRegion(sideRegion.getTexture(), sideRegion.getRegionX(), sideRegion.getRegionY(), 105, 28);
        this.sideLeftPanel = new Image(sideLeftRegion);
        this.root.addActor(this.sideLeftPanel);
        TextureRegion sideRightRegion = new TextureRegion(sideRegion.getTexture(), sideRegion.getRegionX() + 288 - 105, sideRegion.getRegionY(), 105, 28);
        this.sideRightPanel = new Image(sideRightRegion);
        this.root.addActor(this.sideRightPanel);
        TextureRegion bottomRegion = this.game.saveManager.atlas.findRegion("darkbgt-d");
        TextureRegion flippedLeftRegion = new TextureRegion(bottomRegion.getTexture(), bottomRegion.getRegionX(), bottomRegion.getRegionY(), 105, 28);
        this.leftFlipped = new Image(flippedLeftRegion);
        // With the origin at the centre, the scale of -1 on y below flips the strip in place
        // without moving its box. The top-edge art then serves as the bottom edge.
        this.leftFlipped.setOrigin(this.leftFlipped.getWidth() / 2.0f, this.leftFlipped.getHeight() / 2.0f);
        this.leftFlipped.setScale(1.0f, -1.0f);
        this.root.addActor(this.leftFlipped);
        TextureRegion flippedRightRegion = new TextureRegion(bottomRegion.getTexture(), bottomRegion.getRegionX() + 288 - 105, bottomRegion.getRegionY(), 105, 28);
        this.rightFlipped = new Image(flippedRightRegion);
        this.rightFlipped.setOrigin(this.rightFlipped.getWidth() / 2.0f, this.rightFlipped.getHeight() / 2.0f);
        this.rightFlipped.setScale(1.0f, -1.0f);
        this.root.addActor(this.rightFlipped);
        // Every column is aligned to this x. The seam between the halves sits at 1 + 105 = 106,
        // which is the horizontal centre used for the label, button and icon.
        this.leftFlipped.setX(1.0f);
        // Everything above is placed relative to this strip, so shiftUp raises the whole card by
        // one pixel.
        if (shiftUp) {
            this.leftFlipped.setY(1.0f);
        } else {
            this.leftFlipped.setY(0.0f);
        }
        this.rightFlipped.setX(this.leftFlipped.getX() + this.leftFlipped.getWidth());
        this.rightFlipped.setY(this.leftFlipped.getY());
        if (!this.isRewarded) {
            goldRegion = this.game.saveManager.atlas.findRegion("gld-" + this.tier);
        } else {
            goldRegion = this.game.saveManager.atlas.findRegion("gld-rw");
        }
        this.goldIcon = new Image(goldRegion);
        this.root.addActor(this.goldIcon);
        TextureRegion barRegion = this.game.saveManager.atlas.findRegion("darkbgl");
        // Left bar slice is 99x4 from the region's left edge. The top and bottom bar Images share
        // this same TextureRegion.
        TextureRegion barLeftRegion = new TextureRegion(barRegion.getTexture(), barRegion.getRegionX(), barRegion.getRegionY(), 99, 4);
        this.barTopLeft = new Image(barLeftRegion);
        this.root.addActor(this.barTopLeft);
        this.barBottomLeft = new Image(barLeftRegion);
        this.root.addActor(this.barBottomLeft);
        // Right bar slice starts at regionX + 179 (278 - 99) and is 105 wide, so it is wider than
        // the left slice.
        TextureRegion barRightRegion = new TextureRegion(barRegion.getTexture(), barRegion.getRegionX() + 278 - 99, barRegion.getRegionY(), 105, 4);
        this.barTopRight = new Image(barRightRegion);
        this.root.addActor(this.barTopRight);
        this.barBottomRight = new Image(barRightRegion);
        this.root.addActor(this.barBottomRight);
        // The label is created already attached to root and shows the level through the game's
        // number formatter.
        this.valueLabel = new ImageText2(this.game.numberFormat.format(this.level), this.game.saveManager.atlas4, this.root);
        this.valueLabel.setScale4(1.4f, 1.4f);
        this.valueLabel.setVisible3(true);
        this.valueLabel.setTextColor(0.91764706f, 0.91764706f, 0.91764706f, 1.0f);
        this.valueLabel.setShadowColor(0.24705882f, 0.21176471f, 0.19215687f, 1.0f);
        ImageText2 label = this.valueLabel;
        label.shadowOffsetX = 1;
        label.shadowOffsetY = -2;
        this.valueLabel.setZ(100);
        // Example: 347 becomes 340. Values of 10 or less are kept as they are, so 7 stays 7.
        this.displaySpeed = this.game.randomizer.computeDuration(300, this.level);
        // Round down to a multiple of ten
        if (this.displaySpeed > 10) {
            this.displaySpeed = (this.displaySpeed / 10) * 10;
        }
        // Three cases: a buy button reading the prefix plus the speed; a reward button with the
        // short text when that text is under 10 characters; otherwise a reward button with the
        // long text.
        if (!this.isRewarded) {
            this.speedButton = new CardWidget(this.game.saveManager.atlas.findRegion("buyspeed"), this.game.saveManager.atlas.findRegion("rs-302"), this.game.settings.buyPrefix + " " + this.displaySpeed, this.game.saveManager.atlas4, this.game.saveManager.atlas.findRegion("white"), this.root, this.game.stageHelper);
        } else if (this.game.settings.shortRewardText.length() < 10) {
            this.speedButton = new CardWidget(this.game.saveManager.atlas.findRegion("rewardspeed"), this.game.saveManager.atlas.findRegion("rewarded"), this.game.settings.shortRewardText, this.game.saveManager.atlas4, this.game.saveManager.atlas.findRegion("white"), this.root, this.game.stageHelper);
        } else {
            this.speedButton = new CardWidget(this.game.saveManager.atlas.findRegion("rewardspeed"), this.game.saveManager.atlas.findRegion("rewarded"), this.game.settings.longRewardText, this.game.saveManager.atlas4, this.game.saveManager.atlas.findRegion("white"), this.root, this.game.stageHelper);
        }
        this.speedButton.setTint(0.91764706f, 0.91764706f, 0.91764706f, 1.0f);
        this.speedButton.setShown(true);
        this.speedButton.zOffset = -2;
        this.speedButton.offsetY = 4;
        this.speedButton.setZIndex(20);
        // Centres the button on the seam. With a button 80 wide, x = 106 - 40 = 66. The y below is
        // an eighth of the strip's height (3.5) above the strip's bottom.
        this.speedButton.setX((int) ((this.leftFlipped.getX() + this.leftFlipped.getWidth()) - (this.speedButton.getWidthInt() / 2)));
        this.speedButton.setY((int) (this.leftFlipped.getY() + (this.leftFlipped.getHeight() / 8.0f)));
        // Created hidden at the speed button's position with z 21, one above the speed button's
        // 20, so it covers that button once shown.
        this.startButton = new UpgradeButton(this.game.saveManager.atlas.findRegion("resourcestart"), this.game.settings.startText, this.game.saveManager.atlas4, this.game.saveManager.atlas.findRegion("white"), this.root, this.game.stageHelper);
        this.startButton.setVisible6(false);
        this.startButton.setX(this.speedButton.getXInt());
        this.startButton.setY(this.speedButton.getYInt());
        this.startButton.setColor(GameScreen.colorGreen.r, GameScreen.colorGreen.g, GameScreen.colorGreen.b, GameScreen.colorGreen.a);
        this.startButton.setZIndex(21);
        // Puts the top bar's right edge one pixel left of the seam: x = 106 - 99 - 1 = 6. The
        // right bar then starts at 105.
        this.barTopLeft.setX(((int) ((this.leftFlipped.getX() + this.leftFlipped.getWidth()) - this.barTopLeft.getWidth())) - 1);
        // At 95% of the button's height above the button's y, so the button's top slightly
        // overlaps the bar.
        this.barTopLeft.setY(this.speedButton.getYInt() + (this.speedButton.getHeightInt() * 0.95f));
        this.barTopRight.setX(this.barTopLeft.getX() + this.barTopLeft.getWidth());
        this.barTopRight.setY(this.barTopLeft.getY());
        // Fills from the top of the flipped strip to the middle of the top bar. For example, a
        // strip top of 28 and a bar y of 60 give 60 + 2 - 28 = 34.
        this.sideLeftPanel.setHeight((this.barTopLeft.getY() + (this.barTopLeft.getHeight() / 2.0f)) - (this.leftFlipped.getY() + this.leftFlipped.getHeight()));
        this.sideLeftPanel.setX(this.leftFlipped.getX());
        this.sideLeftPanel.setY(this.leftFlipped.getY() + this.leftFlipped.getHeight());
        this.sideRightPanel.setHeight(this.sideLeftPanel.getHeight());
        this.sideRightPanel.setX(this.sideLeftPanel.getX() + this.sideLeftPanel.getWidth());
        this.sideRightPanel.setY(this.sideLeftPanel.getY());
        // Keeps top strip height + side height + mid height at 222, so the top strip's upper edge
        // always lands 222 above the flipped strip's top. A taller side section makes the mid
        // section shorter by the same amount.
        this.midLeftPanel.setHeight(222.0f - this.topLeftPanel.getHeight() - this.sideLeftPanel.getHeight());
        this.midLeftPanel.setX(this.leftFlipped.getX());
        this.midLeftPanel.setY(this.sideLeftPanel.getY() + this.sideLeftPanel.getHeight());
        this.midRightPanel.setHeight(this.midLeftPanel.getHeight());
        this.midRightPanel.setX(this.midLeftPanel.getX() + this.midLeftPanel.getWidth());
        this.midRightPanel.setY(this.midLeftPanel.getY());
        this.topLeftPanel.setX(this.leftFlipped.getX());
        // The top strip sits directly on the mid section.
        this.topLeftPanel.setY(this.midLeftPanel.getY() + this.midLeftPanel.getHeight());
        this.topRightPanel.setX(this.topLeftPanel.getX() + this.topLeftPanel.getWidth());
        this.topRightPanel.setY(this.topLeftPanel.getY());
        // Centres the label on the seam and hangs it just below the top strip: y = top strip y -
        // label max height.
        this.valueLabel.setOffsetX((int) ((this.leftFlipped.getX() + this.leftFlipped.getWidth()) - (this.valueLabel.getWidth2() / 2.0f)));
        this.valueLabel.setOffsetY(this.topLeftPanel.getY() - this.valueLabel.getMaxHeight());
        // The lower strip is 60% of the label's height and sits right under the top strip. It lies
        // behind the label, which has z 100.
        this.lowerLeftPanel.setHeight(this.valueLabel.getMaxHeight() * 0.6f);
        this.lowerRightPanel.setHeight(this.valueLabel.getMaxHeight() * 0.6f);
        this.lowerLeftPanel.setX(this.topLeftPanel.getX());
        this.lowerRightPanel.setX(this.lowerLeftPanel.getX() + this.lowerLeftPanel.getWidth());
        this.lowerLeftPanel.setY(this.topLeftPanel.getY() - this.lowerLeftPanel.getHeight());
        this.lowerRightPanel.setY(this.lowerLeftPanel.getY());
        this.barBottomLeft.setX(this.barTopLeft.getX());
        this.barBottomRight.setX(this.barBottomLeft.getX() + this.barBottomLeft.getWidth());
        // The bottom bar sits directly under the lower strip. Its y is the lower bound of the
        // space the icon is centred in.
        this.barBottomLeft.setY(this.lowerLeftPanel.getY() - this.barBottomLeft.getHeight());
        this.barBottomRight.setY(this.barBottomLeft.getY());
        // Only bought panels are resized. With an icon of 100x80: target height 60, max width
        // (int)(105 * 2 * 0.96) = 201, scaled width 75, so it fits and becomes 75x60. A 400x80
        // icon scales to 300 > 201, so its height becomes 60 * 201 / 300 = 40 in integer division,
        // and it ends at 200x40.
        if (fitGoldIcon && !this.isRewarded) {
            // Shrink the icon to three quarters, capped to the panel's inner width
            float width = this.goldIcon.getWidth();
            float height = this.goldIcon.getHeight();
            int targetHeight = (int) (0.75f * height);
            int maxWidth = (int) (this.midLeftPanel.getWidth() * 2.0f * 0.96f);
            int scaledWidth = (int) (targetHeight / height * width);
            float finalHeight = scaledWidth > maxWidth ? targetHeight * maxWidth / scaledWidth : targetHeight;
            this.goldIcon.setWidth(finalHeight / height * width);
            this.goldIcon.setHeight(finalHeight);
        }
        // Centres the icon on the seam, truncated to a whole pixel.
        this.goldIcon.setX((int) ((this.leftFlipped.getX() + this.leftFlipped.getWidth()) - (this.goldIcon.getWidth() / 2.0f)));
        // Takes the top bar's y plus 1.5 times its 4-pixel height (6), truncated. The icon is then
        // centred vertically between that line and the bottom bar's y.
        float barTop = (int) (this.barTopLeft.getY() + this.barTopLeft.getHeight() * 1.5d);
        this.goldIcon.setY(barTop + (this.barBottomLeft.getY() - barTop) / 2.0f - (this.goldIcon.getHeight() / 2.0f));
        // Sets root's origin for rotation and scaling to x 144 on the bottom edge.
        this.root.setOrigin(144.0f, 0.0f);
    }
}
