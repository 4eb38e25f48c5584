/*
 * Draws an upgrade panel inside a HarvestPanel: a background with a level title, a hint, an
 * upgrade button, a time readout with clock and arrow icons, and a 2x2 grid of resource
 * requirement cells. Every element is placed at a fraction of the background's size, measured from
 * the cached bgX and bgY. The constructor does the first layout; updateSlot fills a cell,
 * setSlotActive recolours it, setTimeText and setTitle replace text, and the two realign methods
 * refresh bgX or bgY and re-place everything after the panel moves.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourceUpgradeView {
    private GameScreen game;

    private HarvestPanel panel;
    private Image background;
    /**
     * The background's size, cached as the unit for every fractional offset.
     */
    private float bgWidth;
    private float bgHeight;
    /**
     * Integer snapshots of the background position that all placement reads; only the constructor
     * and the realign methods update them.
     */
    private int bgX;
    private int bgY;

    public UpgradeButton timeDisplay;
    private ImageText titleLabel;
    private ImageText subtitleLabel;
    private ImageText timeLabel;
    private Image clockIcon;
    private Image arrowIcon;
    private ImageText[] timeLabels;
    private Image[] resourceIcons;
    /**
     * Amount shown per cell; 0 means the cell is empty, and setSlotActive then does nothing.
     */
    private int[] counts;
    /**
     * Per-cell enabled state; it picks the label colour, white-alt when true and the alert colour
     * when false.
     */
    private boolean[] active;
    private int iconMaxWidth;
    private int iconMaxHeight;

    public ResourceUpgradeView(GameScreen game, HarvestPanel panel) {
        this.timeLabels = new ImageText[4];
        this.resourceIcons = new Image[4];
        this.counts = new int[4];
        this.active = new boolean[4];
        this.game = game;
        this.panel = panel;
        this.background = new Image(game.saveManager.atlas.findRegion("resourceupgradebg"));
        this.bgWidth = this.background.getWidth();
        this.bgHeight = this.background.getHeight();
        panel.panelGroup.addActor(this.background);
        // Centred on the top image's width from the bottom image's X, and raised 5.5% of that
        // width above the panel bottom.
        this.background.setX(panel.bottomImage.getX() + (panel.topImage.getWidth() / 2.0f - this.bgWidth / 2.0f));
        this.background.setY(panel.getBottomY() + panel.topImage.getWidth() * 0.055f);
        this.bgX = (int)this.background.getX();
        this.bgY = (int)this.background.getY();
        this.timeDisplay = new UpgradeButton(this.game.saveManager.atlas.findRegion("resourceupgrade"), this.game.settings.upgradeText, this.game.saveManager.atlas4, this.game.saveManager.atlas.findRegion("white"), panel.slotGroup, this.game.stageHelper);
        this.timeDisplay.setX((int)(this.bgX + this.bgWidth * 0.72f));
        // The upgrade button sits 72% across and is centred vertically on the background.
        this.timeDisplay.setY((int)(this.bgY + (this.bgHeight / 2.0f - this.timeDisplay.getIconHeight() / 2)));
        this.timeDisplay.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g, GameScreen.colorRust.b, GameScreen.colorRust.a);
        this.timeDisplay.setZIndex(1);
        this.timeDisplay.setVisible6(true);
        // Starts at level 1, matching setTitle(0).
        this.titleLabel = new ImageText(game.settings.upgradeText + " - " + game.settings.levelText + " 1", game.saveManager.atlas4, panel.slotGroup);
        this.titleLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a);
        this.titleLabel.setX(this.bgX + this.bgWidth / 2.0f - this.titleLabel.getTextWidth() / 2.0f);
        this.titleLabel.setY(this.bgY + this.bgHeight * 0.99f);
        this.titleLabel.setTextVisible(true);
        this.subtitleLabel = new ImageText(game.settings.hintText, game.saveManager.atlas4, panel.slotGroup);
        this.subtitleLabel.setScale2(0.85f, 0.85f);
        this.subtitleLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        this.subtitleLabel.setTextVisible(true);
        this.subtitleLabel.setX(this.bgX + this.bgWidth * 0.27f);
        this.subtitleLabel.setY(this.bgY + this.bgHeight * 0.66f);
        (this.timeLabel = new ImageText("00:00", game.saveManager.atlas4, panel.slotGroup)).raiseColon = true;
        this.timeLabel.setScale2(0.85f, 0.85f);
        this.timeLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        this.timeLabel.setTextVisible(true);
        this.timeLabel.setX(this.bgX + this.bgWidth * 0.095f);
        this.timeLabel.setY(this.bgY + this.bgHeight * 0.66f);
        this.clockIcon = new Image(game.saveManager.atlas.findRegion("resourceclock"));
        panel.slotGroup.addActor(this.clockIcon);
        this.arrowIcon = new Image(game.saveManager.atlas.findRegion("resourcearrow"));
        panel.slotGroup.addActor(this.arrowIcon);
        // The white images are placeholders, never added to the group; updateSlot swaps each one
        // for a real icon.
        for (int i = 0; i < 4; ++i) {
            this.counts[i] = 0;
            this.timeLabels[i] = new ImageText("0", game.saveManager.atlas4, panel.slotGroup);
            this.timeLabels[i].setScale2(0.85f, 0.85f);
            this.timeLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
            this.timeLabels[i].setTextVisible(false);
            this.resourceIcons[i] = new Image(game.saveManager.atlas.findRegion("white"));
        }
        // resource icons are fitted into the icon box of the panel's first slot
        final ResourcePanel13 firstSlot = panel.slots[0];
        this.iconMaxWidth = firstSlot.iconWidth;
        this.iconMaxHeight = firstSlot.iconHeight;
    }

    /**
     * Recolours only on a change of state: false to true goes white-alt, true to false goes alert,
     * and calls with the same state only store it.
     */
    public void setSlotActive(final int slot, final boolean enabled) {
        if (this.counts[slot] == 0) {
            return;
        }
        if (!this.active[slot] && enabled) {
            this.timeLabels[slot].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        }
        if (this.active[slot] && !enabled) {
            this.timeLabels[slot].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
        }
        this.active[slot] = enabled;
    }

    /**
     * Cells form a 2x2 grid: even slots in the left column (icon at 41%, label at 48%), odd slots
     * on the right (57%, 64%), slots 0 and 1 on the top row at 70% height and 2 and 3 on the
     * bottom at 30%. The old icon is detached and replaced by the "rs-" region for the type, and
     * the label is centred vertically on the new icon, so its Y is set after the icon's.
     */
    public void updateSlot(final int slot, final int resourceType, final int amount, final boolean enabled) {
        this.active[slot] = enabled;
        this.counts[slot] = amount;
        this.timeLabels[slot].setText("" + this.game.formatCompact(amount), this.game.saveManager.atlas4, this.panel.slotGroup);
        this.timeLabels[slot].setScale2(0.85f, 0.85f);
        if (slot % 2 == 0) {
            this.timeLabels[slot].setX(this.bgX + this.bgWidth * 0.48f - this.timeLabels[slot].getTextWidth() / 2.0f);
        }
        else {
            this.timeLabels[slot].setX(this.bgX + this.bgWidth * 0.64f - this.timeLabels[slot].getTextWidth() / 2.0f);
        }
        this.resourceIcons[slot].setVisible(false);
        this.resourceIcons[slot].remove();
        this.resourceIcons[slot] = new Image(this.game.saveManager.atlas.findRegion("rs-" + resourceType));
        this.panel.slotGroup.addActor(this.resourceIcons[slot]);
        final float width = this.resourceIcons[slot].getWidth();
        final float height = this.resourceIcons[slot].getHeight();
        // Same longer-side fit as the card icons, e.g. an 80x40 image in a 40x40 box becomes
        // 40x20.
        if (width > height) {
            this.resourceIcons[slot].setWidth((float)this.iconMaxWidth);
            this.resourceIcons[slot].setHeight(this.iconMaxWidth / width * height);
        }
        else {
            this.resourceIcons[slot].setWidth(this.iconMaxHeight / height * width);
            this.resourceIcons[slot].setHeight((float)this.iconMaxHeight);
        }
        if (slot % 2 == 0) {
            this.resourceIcons[slot].setX(this.bgX + this.bgWidth * 0.41f - this.resourceIcons[slot].getWidth() / 2.0f);
        }
        else {
            this.resourceIcons[slot].setX(this.bgX + this.bgWidth * 0.57f - this.resourceIcons[slot].getWidth() / 2.0f);
        }
        if (slot < 2) {
            this.resourceIcons[slot].setY(this.bgY + this.bgHeight * 0.7f - this.resourceIcons[slot].getHeight() / 2.0f);
        }
        else {
            this.resourceIcons[slot].setY(this.bgY + this.bgHeight * 0.3f - this.resourceIcons[slot].getHeight() / 2.0f);
        }
        this.timeLabels[slot].setY(this.resourceIcons[slot].getY() + this.resourceIcons[slot].getHeight() / 2.0f - this.timeLabels[slot].getTextHeight() / 2.0f);
        // With amount 0 both parts are hidden; otherwise only the label is shown here, since a new
        // Image starts visible.
        if (amount == 0) {
            this.timeLabels[slot].setTextVisible(false);
            this.resourceIcons[slot].setVisible(false);
        }
        else {
            this.timeLabels[slot].setTextVisible(true);
        }
        // The colour is set even for an empty cell, so it is right once the cell is filled.
        if (this.active[slot]) {
            this.timeLabels[slot].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        }
        else {
            this.timeLabels[slot].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
        }
    }

    /**
     * Centres the time label on 14% of the width, unlike the constructor's left edge at 9.5%, so
     * the first call moves it. The clock sits 1.25 of its widths left of the label, and the arrow
     * is centred under the label at 8% height.
     */
    public void setTimeText(final String text) {
        this.timeLabel.setText(text, this.game.saveManager.atlas4, this.panel.slotGroup);
        this.timeLabel.setScale2(0.85f, 0.85f);
        this.timeLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        this.timeLabel.setTextVisible(true);
        this.timeLabel.setX(this.bgX + this.bgWidth * 0.14f - this.timeLabel.getTextWidth() / 2.0f);
        this.timeLabel.setY(this.bgY + this.bgHeight * 0.66f);
        this.timeLabel.setTextVisible(true);
        this.clockIcon.setX(this.timeLabel.getX() - this.clockIcon.getWidth() * 1.25f);
        this.clockIcon.setY(this.timeLabel.getY());
        this.arrowIcon.setX(this.timeLabel.getX() + this.timeLabel.getTextWidth() / 2.0f - this.arrowIcon.getWidth() / 2.0f);
        this.arrowIcon.setY(this.bgY + this.bgHeight * 0.08f);
    }

    /**
     * The level is zero-based and shown plus one, e.g. level 2 reads "... 3".
     */
    public void setTitle(final int level) {
        this.titleLabel.setText(this.game.settings.upgradeText + " - " + this.game.settings.levelText + " " + (level + 1), this.game.saveManager.atlas4, this.panel.slotGroup);
        this.titleLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a);
        this.titleLabel.setX(this.bgX + this.bgWidth / 2.0f - this.titleLabel.getTextWidth() / 2.0f);
        this.titleLabel.setY(this.bgY + this.bgHeight * 0.99f);
        this.titleLabel.setTextVisible(true);
    }

    /**
     * Toggles every element together, including all four cells whatever their counts.
     */
    public void setPanelVisible(final boolean visible) {
        this.timeDisplay.setVisible6(visible);
        this.background.setVisible(visible);
        this.titleLabel.setTextVisible(visible);
        this.subtitleLabel.setTextVisible(visible);
        this.timeLabel.setTextVisible(visible);
        this.clockIcon.setVisible(visible);
        this.arrowIcon.setVisible(visible);
        for (int i = 0; i < 4; ++i) {
            this.timeLabels[i].setTextVisible(visible);
            this.resourceIcons[i].setVisible(visible);
        }
    }

    /**
     * Recomputes the background X from the panel's current images, refreshes bgX, and re-places
     * each element with the same fractions as the constructor, setTimeText and updateSlot; it then
     * raises the background to z-index 10.
     */
    public void realignHorizontal() {
        this.background.setX(0.0f);
        this.background.setX(this.panel.bottomImage.getX() + (this.panel.topImage.getWidth() / 2.0f - this.bgWidth / 2.0f));
        this.bgX = (int)this.background.getX();
        this.titleLabel.setX(this.bgX + this.bgWidth / 2.0f - this.titleLabel.getTextWidth() / 2.0f);
        this.timeDisplay.setX((int)(this.bgX + this.bgWidth * 0.72f));
        this.subtitleLabel.setX(this.bgX + this.bgWidth * 0.27f);
        this.timeLabel.setX(this.bgX + this.bgWidth * 0.14f - this.timeLabel.getTextWidth() / 2.0f);
        this.clockIcon.setX(this.timeLabel.getX() - this.clockIcon.getWidth() * 1.25f);
        this.arrowIcon.setX(this.timeLabel.getX() + this.timeLabel.getTextWidth() / 2.0f - this.arrowIcon.getWidth() / 2.0f);
        for (int i = 0; i < 4; ++i) {
            this.timeLabels[i].setX(this.bgX + this.bgWidth * (i % 2 == 0 ? 0.48f : 0.64f) - this.timeLabels[i].getTextWidth() / 2.0f);
            this.resourceIcons[i].setX(this.bgX + this.bgWidth * (i % 2 == 0 ? 0.41f : 0.57f) - this.resourceIcons[i].getWidth() / 2.0f);
        }
        this.background.setZIndex(10);
    }

    /**
     * Uses a different anchor from the constructor: the bottom image's Y plus 65% of its height.
     * In the loop each icon is placed before its label, because the label is centred on the icon.
     */
    public void realignVertical() {
        this.background.setY(this.panel.bottomImage.getY() + this.panel.bottomImage.getHeight() * 0.65f);
        this.bgY = (int)this.background.getY();
        this.titleLabel.setY(this.bgY + this.bgHeight * 0.99f);
        this.timeDisplay.setY((int)(this.bgY + (this.bgHeight / 2.0f - this.timeDisplay.getIconHeight() / 2)));
        this.subtitleLabel.setY(this.bgY + this.bgHeight * 0.66f);
        this.timeLabel.setY(this.bgY + this.bgHeight * 0.66f);
        this.clockIcon.setY(this.timeLabel.getY());
        this.arrowIcon.setY(this.bgY + this.bgHeight * 0.08f);
        for (int i = 0; i < 4; ++i) {
            this.resourceIcons[i].setY(this.bgY + this.bgHeight * (i < 2 ? 0.7f : 0.3f) - this.resourceIcons[i].getHeight() / 2.0f);
            this.timeLabels[i].setY(this.resourceIcons[i].getY() + this.resourceIcons[i].getHeight() / 2.0f - this.timeLabels[i].getTextHeight() / 2.0f);
        }
    }
}
