/*
 * Draws one panel of a HarvestPanel in a locked look (dimmed header, cost and level labels) or an
 * unlocked look (timer, values, a bird picture and up to four resource slots with counts). Each
 * element is placed at a fraction of the panel image's width and height from originX and originY.
 * setOriginX and setOriginY should run before setSlot, setBird, setCaption, setClockText and
 * setTitle, which read those origins. The slots form a two-by-two grid: even indices in the left
 * column, odd in the right, indices 0 and 1 in the top row. showLocked and showUnlocked choose
 * which background sits in host.panelGroup and toggle the actors in the shared group.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourcePanel13 {
    private GameScreen screen;
    private HarvestPanel host;
    /**
     * Zero-based position of the panel; the locked look labels it namePrefix followed by index +
     * 1.
     */
    private int index;
    /**
     * Bottom-left corner of the panel in group coordinates; every layout fraction is added to
     * these.
     */
    private int originX;
    private int originY;
    /**
     * Size of the resourcepanel region, read once; the locked image is placed from the same origin
     * using these sizes.
     */
    private float panelWidth;
    private float panelHeight;
    private Group group;
    /**
     * True in the unlocked look; setTitle reads it to choose full or 65% header alpha.
     */
    private boolean detailsVisible;
    private ImageText topValueLabel;
    private ImageText midValueLabel;
    private ImageText clockLabel;
    private ImageText costLabel;
    private ImageText levelLabel;
    private ImageText headerLabel;
    private ImageText captionLabel;
    /**
     * Box the bird picture is fitted into, about 36% by 49% of the panel.
     */
    private int iconMaxWidth;
    private int iconMaxHeight;
    /**
     * Box each slot icon is fitted into, 10% by 12% of the panel.
     */
    public int iconWidth;
    public int iconHeight;
    private Image panelImage;
    private Image clockIcon;
    private Image birdIcon;
    private Image lockedImage;
    /**
     * Button built with the start text, shown in the unlocked look and hidden in the locked one.
     */
    public UpgradeButton progressBar;
    /**
     * Per-slot state for the four slots. A value of 0 marks an empty slot whose label and icon
     * stay hidden; slotActive picks white or the alert colour for the count.
     */
    private ImageText[] slotLabels;
    private Image[] slotIcons;
    private int[] slotValues;
    private boolean[] slotActive;

    /**
     * Creates each label in the shared group but leaves panelImage and lockedImage detached until
     * showUnlocked or showLocked adds one to host.panelGroup. The bird icon and the slot icons
     * start as detached bird images that setBird and setSlot replace with attached ones. Icon
     * boxes are truncated to whole pixels: a 200 by 160 panel gives a 72 by 78 bird box and a 20
     * by 19 slot box.
     */
    public ResourcePanel13(GameScreen screen, HarvestPanel host, Group group, int index) {
        this.detailsVisible = false;
        this.slotLabels = new ImageText[4];
        this.slotIcons = new Image[4];
        this.slotValues = new int[4];
        this.slotActive = new boolean[4];
        this.screen = screen;
        this.group = group;
        this.host = host;
        this.index = index;
        this.panelImage = new Image(screen.saveManager.atlas.findRegion("resourcepanel"));
        this.panelWidth = this.panelImage.getWidth();
        this.panelHeight = this.panelImage.getHeight();
        this.lockedImage = new Image(screen.saveManager.atlas.findRegion("resourcelocked"));
        this.headerLabel = new ImageText(screen.settings.headerText, screen.saveManager.atlas4, group);
        this.headerLabel.setTextVisible(true);
        this.topValueLabel = new ImageText(screen.settings.topValueText, screen.saveManager.atlas4, group);
        this.topValueLabel.setScale2(0.85f, 0.85f);
        this.topValueLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        this.midValueLabel = new ImageText(screen.settings.midValueText, screen.saveManager.atlas4, group);
        this.midValueLabel.setScale2(0.85f, 0.85f);
        this.midValueLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        this.costLabel = new ImageText(screen.settings.costText, screen.saveManager.atlas4, group);
        this.costLabel.setColor3(GameScreen.colorBlue.r, GameScreen.colorBlue.g, GameScreen.colorBlue.b, GameScreen.colorBlue.a);
        this.levelLabel = new ImageText(screen.settings.namePrefix + " " + (index + 1), screen.saveManager.atlas4, group);
        this.levelLabel.setColor3(GameScreen.colorBlue.r, GameScreen.colorBlue.g, GameScreen.colorBlue.b, GameScreen.colorBlue.a);
        (this.progressBar = new UpgradeButton(screen.saveManager.atlas.findRegion("resourcestart"), screen.settings.startText, screen.saveManager.atlas4, screen.saveManager.atlas.findRegion("white"), group, screen.stageHelper)).setColor(GameScreen.colorGreen.r, GameScreen.colorGreen.g, GameScreen.colorGreen.b, GameScreen.colorGreen.a);
        this.progressBar.setZIndex(1);
        this.progressBar.setVisible6(true);
        (this.clockLabel = new ImageText("00:00", screen.saveManager.atlas4, group)).raiseColon = true;
        this.clockLabel.setScale2(0.85f, 0.85f);
        this.clockLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        this.clockLabel.setTextVisible(true);
        for (int i = 0; i < 4; ++i) {
            this.slotValues[i] = 0;
            (this.slotLabels[i] = new ImageText("0", screen.saveManager.atlas4, group)).setScale2(0.85f, 0.85f);
            this.slotLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
            this.slotLabels[i].setTextVisible(true);
            this.slotIcons[i] = new Image(screen.saveManager.atlas.findRegion("bird"));
        }
        (this.captionLabel = new ImageText("0", screen.saveManager.atlas4, group)).setScale2(0.85f, 0.85f);
        this.captionLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        this.captionLabel.setTextVisible(true);
        this.clockIcon = new Image(screen.saveManager.atlas.findRegion("resourceclock"));
        group.addActor(this.clockIcon);
        this.birdIcon = new Image(screen.saveManager.atlas.findRegion("bird"));
        this.iconMaxWidth = (int)(this.panelWidth * 0.364);
        this.iconMaxHeight = (int)(this.panelHeight * 0.489);
        this.iconWidth = (int)(this.panelWidth * 0.1);
        this.iconHeight = (int)(this.panelHeight * 0.12);
    }

    /**
     * Width of the unlocked background, truncated to an int.
     */
    public int getPanelWidth() {
        return (int)this.panelImage.getWidth();
    }

    /**
     * Empty slots (value 0) are left alone. The colour changes only on a transition: white when a
     * slot becomes active, alert colour when it becomes inactive; repeating the same state only
     * stores it.
     */
    public void setSlotActive(int index, boolean active) {
        if (this.slotValues[index] == 0) {
            return;
        }
        if (!this.slotActive[index] && active) {
            this.slotLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        }
        if (this.slotActive[index] && !active) {
            this.slotLabels[index].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
        }
        this.slotActive[index] = active;
    }

    /**
     * Stores the slot's count and state, then lays out its label and icon. The label text comes
     * from screen.formatCompact and is centred at 59.5% of the panel width in the left column or
     * 88.7% in the right.
     */
    public void setSlot(int index, int type, int n, boolean active) {
        this.slotActive[index] = active;
        this.slotValues[index] = n;
        this.slotLabels[index].setText("" + this.screen.formatCompact(n), this.screen.saveManager.atlas4, this.group);
        this.slotLabels[index].setScale2(0.85f, 0.85f);
        if (index % 2 == 0) {
            this.slotLabels[index].setX(this.originX + this.panelWidth * 0.595f - this.slotLabels[index].getTextWidth() / 2.0f);
        } else {
            this.slotLabels[index].setX(this.originX + this.panelWidth * 0.887f - this.slotLabels[index].getTextWidth() / 2.0f);
        }
        // An empty slot only hides its current label and icon; the icon keeps its old position,
        // from which the label's Y below is still derived.
        if (n == 0) {
            this.slotLabels[index].setTextVisible(false);
            this.slotIcons[index].setVisible(false);
        } else {
            // The old icon is detached and a new one built from the region rs- plus type, so
            // repeated calls do not stack icons in the group.
            this.slotIcons[index].setVisible(false);
            this.slotIcons[index].remove();
            this.slotIcons[index] = new Image(this.screen.saveManager.atlas.findRegion("rs-" + type));
            this.group.addActor(this.slotIcons[index]);
            float myWidth = this.slotIcons[index].getWidth();
            float myHeight = this.slotIcons[index].getHeight();
            // Fit the icon into the slot box keeping its aspect ratio
            if (myWidth > myHeight) {
                // Example: a 40 by 20 region with iconWidth 20 becomes 20 by 10; a square or
                // taller region is scaled to iconHeight instead.
                this.slotIcons[index].setWidth(this.iconWidth);
                this.slotIcons[index].setHeight(this.iconWidth / myWidth * myHeight);
            } else {
                this.slotIcons[index].setWidth(this.iconHeight / myHeight * myWidth);
                this.slotIcons[index].setHeight(this.iconHeight);
            }
            // Icon centres sit at 48% or 76% of the width and at 80% (top row) or 67.5% (bottom
            // row) of the height, from the origin.
            if (index % 2 == 0) {
                this.slotIcons[index].setX(this.originX + this.panelWidth * 0.48f - this.slotIcons[index].getWidth() / 2.0f);
            } else {
                this.slotIcons[index].setX(this.originX + this.panelWidth * 0.76f - this.slotIcons[index].getWidth() / 2.0f);
            }
            if (index < 2) {
                this.slotIcons[index].setY(this.originY + this.panelHeight * 0.8f - this.slotIcons[index].getHeight() / 2.0f);
            } else {
                this.slotIcons[index].setY(this.originY + this.panelHeight * 0.675f - this.slotIcons[index].getHeight() / 2.0f);
            }
        }
        // Centres the count vertically on its icon, so the label follows whatever height the icon
        // was fitted to.
        this.slotLabels[index].setY(this.slotIcons[index].getY() + this.slotIcons[index].getHeight() / 2.0f - this.slotLabels[index].getTextHeight() / 2.0f);
        if (this.slotActive[index]) {
            this.slotLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        } else {
            this.slotLabels[index].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
        }
    }

    /**
     * Detaches the unlocked background and adds the locked one to host.panelGroup only if not
     * already there, so repeated calls do not add it twice. Only the cost and level labels stay
     * visible, and the header is dimmed to 65% of white's alpha.
     */
    public void showLocked() {
        if (this.panelImage.hasParent()) {
            this.panelImage.setVisible(false);
            this.panelImage.remove();
        }
        if (!this.lockedImage.hasParent()) {
            this.lockedImage.setVisible(true);
            this.host.panelGroup.addActor(this.lockedImage);
        }
        this.detailsVisible = false;
        this.progressBar.setVisible6(false);
        this.costLabel.setTextVisible(true);
        this.levelLabel.setTextVisible(true);
        this.topValueLabel.setTextVisible(false);
        this.midValueLabel.setTextVisible(false);
        this.clockLabel.setTextVisible(false);
        for (int i = 0; i < 4; ++i) {
            this.slotLabels[i].setTextVisible(false);
            this.slotIcons[i].setVisible(false);
        }
        this.captionLabel.setTextVisible(false);
        this.headerLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a * 0.65f);
        this.birdIcon.setVisible(false);
        this.clockIcon.setVisible(false);
    }

    /**
     * Reverse of showLocked. Slot labels and icons reappear only for slots with a non-zero value,
     * so empty slots stay hidden.
     */
    public void showUnlocked() {
        if (this.lockedImage.hasParent()) {
            this.lockedImage.setVisible(false);
            this.lockedImage.remove();
        }
        if (!this.panelImage.hasParent()) {
            this.panelImage.setVisible(true);
            this.host.panelGroup.addActor(this.panelImage);
        }
        this.detailsVisible = true;
        this.progressBar.setVisible6(true);
        this.costLabel.setTextVisible(false);
        this.levelLabel.setTextVisible(false);
        this.topValueLabel.setTextVisible(true);
        this.midValueLabel.setTextVisible(true);
        this.clockLabel.setTextVisible(true);
        for (int i = 0; i < 4; ++i) {
            this.slotLabels[i].setTextVisible(this.slotValues[i] != 0);
            this.slotIcons[i].setVisible(this.slotValues[i] != 0);
        }
        this.captionLabel.setTextVisible(true);
        this.headerLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a);
        this.birdIcon.setVisible(true);
        this.clockIcon.setVisible(true);
    }

    /**
     * Right-aligns the caption with the right edge of slot 1's label, so setSlot for slot 1 should
     * run first for the alignment to hold; vertically it is centred at 41.5% of the panel height.
     */
    public void setCaption(String s) {
        this.captionLabel.setText(s, this.screen.saveManager.atlas4, this.group);
        this.captionLabel.setScale2(0.85f, 0.85f);
        this.captionLabel.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        this.captionLabel.setX(this.slotLabels[1].getX() + this.slotLabels[1].getTextWidth() - this.captionLabel.getTextWidth());
        this.captionLabel.setY(this.originY + this.panelHeight * 0.415f - this.captionLabel.getTextHeight() / 2.0f);
    }

    /**
     * Replaces the bird picture with a fresh bird image in the shared group, fitted into the
     * iconMaxWidth by iconMaxHeight box by the same aspect rule as the slot icons, and centred at
     * 20% of the width and 59.375% of the height.
     */
    public void setBird(int i) {
        this.birdIcon.setVisible(false);
        this.birdIcon.remove();
        this.birdIcon = new Image(this.screen.saveManager.atlas.findRegion("bird"));
        this.group.addActor(this.birdIcon);
        float myWidth = this.birdIcon.getWidth();
        float myHeight = this.birdIcon.getHeight();
        if (myWidth > myHeight) {
            this.birdIcon.setWidth(this.iconMaxWidth);
            this.birdIcon.setHeight(this.iconMaxWidth / myWidth * myHeight);
        } else {
            this.birdIcon.setWidth(this.iconMaxHeight / myHeight * myWidth);
            this.birdIcon.setHeight(this.iconMaxHeight);
        }
        this.birdIcon.setX(this.originX + this.panelWidth * 0.2f - this.birdIcon.getWidth() / 2.0f);
        this.birdIcon.setY(this.originY + this.panelHeight * 0.59375f - this.birdIcon.getHeight() / 2.0f);
    }

    /**
     * Centres the time text at 24% of the width, with y truncated to whole units at 85% of the
     * height, then puts the clock icon to its left at the same y.
     */
    public void setClockText(String s) {
        this.clockLabel.setText(s, this.screen.saveManager.atlas4, this.group);
        this.clockLabel.setScale2(0.85f, 0.85f);
        this.clockLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        this.clockLabel.setX(this.originX + this.panelWidth * 0.24f - this.clockLabel.getTextWidth() / 2.0f);
        this.clockLabel.setY((int)(this.originY + this.panelHeight * 0.85f));
        // Shorter time strings push the clock icon further left
        if (s.length() == 8) {
            // For an icon 16 wide, the icon's left edge sits 16 left of the label for eight
            // characters, 18 for seven and 20 for any other length.
            this.clockIcon.setX(this.clockLabel.getX() - this.clockIcon.getWidth());
        } else if (s.length() == 7) {
            this.clockIcon.setX(this.clockLabel.getX() - this.clockIcon.getWidth() * 1.125f);
        } else {
            this.clockIcon.setX(this.clockLabel.getX() - this.clockIcon.getWidth() * 1.25f);
        }
        this.clockIcon.setY(this.clockLabel.getY());
    }

    /**
     * Sets the header at 1.1 scale, at full alpha in the unlocked look and 65% in the locked one,
     * matching what showLocked and showUnlocked apply. It is centred horizontally, its y is the
     * panel top minus a tenth of the text height, and it is then moved to layer 1.
     */
    public void setTitle(String s) {
        this.headerLabel.setText(s, this.screen.saveManager.atlas4, this.group);
        this.headerLabel.setScale2(1.1f, 1.1f);
        if (this.detailsVisible) {
            this.headerLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a);
        }
        else {
            this.headerLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a * 0.65f);
        }
        this.headerLabel.setX(this.originX + this.panelWidth / 2.0f - this.headerLabel.getTextWidth() / 2.0f);
        this.headerLabel.setY(this.originY + this.panelHeight - this.headerLabel.getTextHeight() * 0.1f);
        this.headerLabel.setLayer(1);
    }

    /**
     * Moves the panel horizontally and re-places each x-dependent element. Start button, cost,
     * level and header are centred; the two values centre at 69%; slot labels are right-aligned at
     * 68% and 96% and the caption at 95%. setSlot, setCaption and setClockText later re-place
     * their labels by their own rules.
     */
    public void setOriginX(int originX) {
        this.originX = originX;
        this.panelImage.setX(originX);
        this.lockedImage.setX(this.originX);
        this.progressBar.setX((int)(this.originX + this.panelWidth / 2.0f - this.progressBar.getIconWidth() / 2));
        this.costLabel.setX((int)(this.originX + this.panelWidth / 2.0f - this.costLabel.getTextWidth() / 2.0f));
        this.levelLabel.setX((int)(this.originX + this.panelWidth / 2.0f - this.levelLabel.getTextWidth() / 2.0f));
        this.midValueLabel.setX(this.originX + (this.panelWidth * 0.69f - this.midValueLabel.getTextWidth() / 2.0f));
        this.clockLabel.setX(this.originX + this.panelWidth * 0.18f);
        this.topValueLabel.setX(this.originX + this.panelWidth * 0.69f - this.topValueLabel.getTextWidth() / 2.0f);
        this.slotLabels[0].setX(this.originX + this.panelWidth * 0.68f - this.slotLabels[0].getTextWidth());
        this.slotLabels[1].setX(this.originX + this.panelWidth * 0.96f - this.slotLabels[1].getTextWidth());
        this.slotLabels[2].setX(this.originX + this.panelWidth * 0.68f - this.slotLabels[2].getTextWidth());
        this.slotLabels[3].setX(this.originX + this.panelWidth * 0.96f - this.slotLabels[3].getTextWidth());
        this.captionLabel.setX(this.originX + this.panelWidth * 0.95f - this.captionLabel.getTextWidth());
        this.headerLabel.setX(this.originX + this.panelWidth / 2.0f - this.headerLabel.getTextWidth() / 2.0f);
    }

    /**
     * Vertical counterpart: start button at 0.5% of the height, level at 1%, cost at 14%, caption
     * at 36%, middle value at 48.5%, slot labels at 61% (bottom row) and 74% (top row), clock at
     * 85% and top value at 87%. Some y values are truncated to whole units first.
     */
    public void setOriginY(int originY) {
        this.originY = originY;
        this.panelImage.setY(originY);
        this.lockedImage.setY(this.originY);
        this.progressBar.setY((int)(this.originY + this.panelHeight * 0.005f));
        this.costLabel.setY((int)(this.originY + this.panelHeight * 0.14f));
        this.levelLabel.setY((int)(this.originY + this.panelHeight * 0.01f));
        this.topValueLabel.setY((int)(this.originY + this.panelHeight * 0.87f));
        this.midValueLabel.setY((int)(this.originY + this.panelHeight * 0.485f));
        this.clockLabel.setY((int)(this.originY + this.panelHeight * 0.85f));
        this.slotLabels[0].setY(this.originY + this.panelHeight * 0.74f);
        this.slotLabels[1].setY(this.originY + this.panelHeight * 0.74f);
        this.slotLabels[2].setY(this.originY + this.panelHeight * 0.61f);
        this.slotLabels[3].setY(this.originY + this.panelHeight * 0.61f);
        this.captionLabel.setY(this.originY + this.panelHeight * 0.36f);
        this.headerLabel.setY(this.originY + this.panelHeight - this.headerLabel.getTextHeight() * 0.1f);
    }
}
