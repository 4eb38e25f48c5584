/*
 * Lays out a fixed panel on an UpgradePanel11's layers. The background image goes in root; the
 * name and second labels, clock text and icon, key icon, four cost slots, two reward slots and an
 * UpgradeButton go in overlay. Every position is a fraction of the background's size added to
 * originX and originY. setX and setY move only the labels, key icon and button, while the cost
 * icons, reward icons and clock icon are placed from the stored origin when they are set, so the
 * origin has to be set first. setShown toggles every part together.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourcePanel14 {
    
    private GameScreen game;
    private UpgradePanel11 layers;
    private int slotIndex;
    
    private Image panelImage;
    private float panelWidth;
    private float panelHeight;
    /**
     * Bottom-left corner of the panel; stays 0 until setX and setY are called.
     */
    private int originX;
    private int originY;
    
    private ImageText nameLabel;
    private ImageText secondLabel;
    private ImageText clockLabel;
    public UpgradeButton actionButton;
    private Image clockIcon;
    private Image keyIcon;
    /**
     * Box the key icon is fitted into: 36.4% of the panel width by 48.9% of its height.
     */
    private int keyIconWidth;
    private int keyIconHeight;
    /**
     * Cost slots 0 to 3: even indexes form the left column and odd ones the right, with 0 and 1 in
     * the upper row and 2 and 3 in the lower.
     */
    private ImageText[] amountLabels = new ImageText[4];
    private Image[] amountIcons = new Image[4];
    /**
     * Last count passed to setCost; a zero marks an empty slot that setAffordable leaves
     * untouched.
     */
    private int[] amounts = new int[4];
    /**
     * Two reward slots on one row; setReward blanks slot 0's label and hides its icon.
     */
    private ImageText[] countLabels = new ImageText[2];
    private Image[] countIcons = new Image[2];
    private int[] counts = new int[2];
    /**
     * Box each cost and reward icon is fitted into: 10% of the panel width by 12% of its height.
     */
    public int amountIconWidth;
    public int amountIconHeight;
    /**
     * Per cost slot, true draws the count in colorWhiteAlt and false draws it in
     * StagePanel.ALERT_COLOR.
     */
    private boolean[] amountActive = new boolean[4];
    /**
     * Mirrors the last value passed to setShown.
     */
    public boolean keepOpen = false;
    
    public ResourcePanel14(GameScreen game, UpgradePanel11 layers, int slotIndex) {
        this.game = game;
        this.layers = layers;
        this.slotIndex = slotIndex;
        
        this.panelImage = new Image(game.saveManager.atlas.findRegion("resourcepanel"));
        // Only the background is added to root; every other part goes into overlay.
        this.layers.root.addActor(this.panelImage);
        this.panelWidth = this.panelImage.getWidth();
        this.panelHeight = this.panelImage.getHeight();
        
        this.nameLabel = new ImageText(this.game.settings.nameText, this.game.saveManager.atlas4, this.layers.overlay);
        this.nameLabel.setScale2(0.85F, 0.85F);
        this.nameLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        this.secondLabel = new ImageText(this.game.settings.secondText, this.game.saveManager.atlas4, this.layers.overlay);
        this.secondLabel.setScale2(0.85F, 0.85F);
        this.secondLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        this.actionButton = new UpgradeButton(this.game.saveManager.atlas.findRegion("resourceupgrade"), this.game.settings.labelFont, this.game.saveManager.atlas4, this.game.saveManager.atlas.findRegion("white"), this.layers.overlay, this.game.stageHelper);
        this.actionButton.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g, GameScreen.colorRust.b, GameScreen.colorRust.a);
        this.actionButton.setZIndex(1);
        this.actionButton.setVisible6(true);
        
        this.clockLabel = new ImageText("00:00", this.game.saveManager.atlas4, this.layers.overlay);
        this.clockLabel.raiseColon = true;
        this.clockLabel.setScale2(0.85F, 0.85F);
        this.clockLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        this.clockLabel.setTextVisible(true);
        for (int i = 0; i < 4; i++) {
            this.amounts[i] = 0;
            this.amountLabels[i] = new ImageText("0", this.game.saveManager.atlas4, this.layers.overlay);
            this.amountLabels[i].setScale2(0.85F, 0.85F);
            this.amountLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
            this.amountLabels[i].setTextVisible(true);
            // Placeholder image that is never added to a group; setCost and setReward remove it
            // and replace it with the resource icon.
            this.amountIcons[i] = new Image(this.game.saveManager.atlas.findRegion("white"));
        }
        for (int i = 0; i < 2; i++) {
            this.counts[i] = 0;
            this.countLabels[i] = new ImageText("0", this.game.saveManager.atlas4, this.layers.overlay);
            this.countLabels[i].setScale2(0.85F, 0.85F);
            this.countLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
            this.countLabels[i].setTextVisible(true);
            this.countIcons[i] = new Image(this.game.saveManager.atlas.findRegion("white"));
        }
        this.clockIcon = new Image(this.game.saveManager.atlas.findRegion("resourceclock"));
        this.layers.overlay.addActor(this.clockIcon);
        // Placeholder for the key icon until setBuildingIndex replaces it.
        this.keyIcon = new Image(this.game.saveManager.atlas.findRegion("white"));
        // Example with a 300 by 200 panel: the key box is 109 by 97 and the cost icon box is 30 by
        // 24.
        this.keyIconWidth = (int)((float)this.panelWidth * 0.364);
        this.keyIconHeight = (int)((float)this.panelHeight * 0.489);
        this.amountIconWidth = (int)((float)this.panelWidth * 0.1);
        this.amountIconHeight = (int)((float)this.panelHeight * 0.12);
    }
    
    public int getPanelHeight() {
        return (int)this.panelImage.getHeight();
    }
    
    public int getPanelWidth() {
        return (int)this.panelImage.getWidth();
    }
    
    /**
     * Recolours a non-empty cost slot only when the flag changes. False to true switches it to
     * colorWhiteAlt, true to false switches it to the alert colour, and repeating the same flag
     * changes nothing. Slots with count 0 keep their previous flag.
     */
    public void setAffordable(int index, boolean enableAlert) {
        if (this.amounts[index] != 0) {
            if (!this.amountActive[index] && enableAlert) {
                this.amountLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
            }
            if (this.amountActive[index] && !enableAlert) {
                this.amountLabels[index].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
            }
            this.amountActive[index] = enableAlert;
        }
    }
    
    /**
     * Sets cost slot index (0 to 3) to count units of resourceId. The label is centred at 59.5% or
     * 88.7% of the width. The icon is fitted into the icon box and centred at 48% or 76% across
     * and 80% or 67.5% up. A count of 0 hides both and keeps the old icon, so the label's height
     * still follows that icon.
     */
    public void setCost(int index, int resourceId, int count, boolean enableAlert) {
        this.amountActive[index] = enableAlert;
        this.amounts[index] = count;
        this.amountLabels[index].setText("" + this.game.formatCompact(count), this.game.saveManager.atlas4, this.layers.overlay);
        this.amountLabels[index].setScale2(0.85F, 0.85F);
        if (index % 2 == 0) {
            this.amountLabels[index].setX(this.originX + this.panelWidth * 0.595F - this.amountLabels[index].getTextWidth() / 2.0F);
        } else {
            this.amountLabels[index].setX(this.originX + this.panelWidth * 0.887F - this.amountLabels[index].getTextWidth() / 2.0F);
        }
        if (count == 0) {
            this.amountLabels[index].setTextVisible(false);
            this.amountIcons[index].setVisible(false);
        } else {
            this.amountIcons[index].setVisible(false);
            this.amountIcons[index].remove();
            this.amountIcons[index] = new Image(this.game.saveManager.atlas.findRegion("rs-" + resourceId));
            this.layers.overlay.addActor(this.amountIcons[index]);
            // Example in a 30 by 24 box: a 60 by 40 texture is wider than tall and becomes 30 by
            // 20; a 40 by 60 one takes the height branch and becomes 16 by 24.
            float texW = this.amountIcons[index].getWidth();
            float texH = this.amountIcons[index].getHeight();
            // Fit the icon into the slot box, keeping its aspect ratio
            if (texW > texH) {
                this.amountIcons[index].setWidth(this.amountIconWidth);
                this.amountIcons[index].setHeight(this.amountIconWidth / texW * texH);
            } else {
                this.amountIcons[index].setWidth(this.amountIconHeight / texH * texW);
                this.amountIcons[index].setHeight(this.amountIconHeight);
            }
            if (index % 2 == 0) {
                this.amountIcons[index].setX(this.originX + this.panelWidth * 0.480F - this.amountIcons[index].getWidth() / 2.0F);
            } else {
                this.amountIcons[index].setX(this.originX + this.panelWidth * 0.760F - this.amountIcons[index].getWidth() / 2.0F);
            }
            if (index < 2) {
                this.amountIcons[index].setY(this.originY + this.panelHeight * 0.800F - this.amountIcons[index].getHeight() / 2.0F);
            } else {
                this.amountIcons[index].setY(this.originY + this.panelHeight * 0.675F - this.amountIcons[index].getHeight() / 2.0F);
            }
        }
        // Centres the label vertically on its icon.
        this.amountLabels[index].setY(this.amountIcons[index].getY() + this.amountIcons[index].getHeight() / 2.0F - this.amountLabels[index].getTextHeight() / 2.0F);
        // Here the colour follows the flag directly, unlike setAffordable, which recolours only
        // when the flag changes.
        if (this.amountActive[index]) { 
            this.amountLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        } else {
            this.amountLabels[index].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
        }
    }
    
    /**
     * Sets reward slot index (0 or 1), using the cost slots' column positions on a single row
     * 41.5% up the panel. The count is stored for both slots, but slot 0 gets a blank label and a
     * hidden icon.
     */
    public void setReward(int index, int resourceId, int count) {
        this.counts[index] = count;
        if (index == 0) {
            this.countLabels[index].setText(" ", this.game.saveManager.atlas4, this.layers.overlay);
        } else {
            this.countLabels[index].setText("" + this.game.formatCompact(count), this.game.saveManager.atlas4, this.layers.overlay);
        }
        this.countLabels[index].setScale2(0.85F, 0.85F);
        this.countLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        if (index % 2 == 0) {
            this.countLabels[index].setX(this.originX + this.panelWidth * 0.595F - this.countLabels[index].getTextWidth() / 2.0F);
        } else {
            this.countLabels[index].setX(this.originX + this.panelWidth * 0.887F - this.countLabels[index].getTextWidth() / 2.0F);
        }
        this.countIcons[index].setVisible(false);
        this.countIcons[index].remove();
        this.countIcons[index] = new Image(this.game.saveManager.atlas.findRegion("rs-" + resourceId));
        this.layers.overlay.addActor(this.countIcons[index]);
        float texW = this.countIcons[index].getWidth();
        float texH = this.countIcons[index].getHeight();
        if (texW > texH) {
            this.countIcons[index].setWidth(this.amountIconWidth);
            this.countIcons[index].setHeight(this.amountIconWidth / texW * texH);
        } else {
            this.countIcons[index].setWidth(this.amountIconHeight / texH * texW);
            this.countIcons[index].setHeight(this.amountIconHeight);
        }
        if (index % 2 == 0) {
            this.countIcons[index].setX(this.originX + this.panelWidth * 0.480F - this.countIcons[index].getWidth() / 2.0F);
        } else {
            this.countIcons[index].setX(this.originX + this.panelWidth * 0.760F - this.countIcons[index].getWidth() / 2.0F);
        }
        this.countIcons[index].setY(this.originY + this.panelHeight * 0.415F - this.countIcons[index].getHeight() / 2.0F);
        if (index == 0) {
            this.countIcons[index].setVisible(false);
        }
        this.countLabels[index].setY(this.countIcons[index].getY() + this.countIcons[index].getHeight() / 2.0F - this.countLabels[index].getTextHeight() / 2.0F);
    }
    
    /**
     * Swaps in the atlas3 region "rk-" plus id. The icon is fitted into the key box with the same
     * aspect rule as the cost icons and centred at 20% across and 59.375% up.
     */
    public void setBuildingIndex(int id) {
        this.keyIcon.setVisible(false);
        this.keyIcon.remove();
        this.keyIcon = new Image(this.game.saveManager.atlas3.findRegion("rk-" + id));
        this.layers.overlay.addActor(this.keyIcon);
        float texW = this.keyIcon.getWidth();
        float texH = this.keyIcon.getHeight();
        if (texW > texH) {
            this.keyIcon.setWidth(this.keyIconWidth);
            this.keyIcon.setHeight(this.keyIconWidth / texW * texH);
        } else {
            this.keyIcon.setWidth(this.keyIconHeight / texH * texW);
            this.keyIcon.setHeight(this.keyIconHeight);
        }
        this.keyIcon.setX(this.originX + this.panelWidth * 0.200F - this.keyIcon.getWidth() / 2.0F);
        this.keyIcon.setY(this.originY + this.panelHeight * 0.59375F - this.keyIcon.getHeight() / 2.0F);
    }
    
    /**
     * Centres the duration text at 24% across and puts it 85% up the panel, then places the clock
     * icon to its left.
     */
    public void setDurationText(String time) {
        this.clockLabel.setText(time, this.game.saveManager.atlas4, this.layers.overlay);
        this.clockLabel.setScale2(0.85F, 0.85F);
        this.clockLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        this.clockLabel.setX(this.originX + this.panelWidth * 0.240F - this.clockLabel.getTextWidth() / 2.0F);
        this.clockLabel.setY((int)((float)this.originY + this.panelHeight * 0.850F));
        // Shorter time strings push the clock icon a bit further left
        if (time.length() == 8) {
            // For an icon 20 wide, the icon's right edge sits flush with the label for length 8,
            // 2.5 units left of it for length 7, and 5 units left otherwise.
            this.clockIcon.setX(this.clockLabel.getX() - this.clockIcon.getWidth());
        } else if (time.length() == 7) {
            this.clockIcon.setX(this.clockLabel.getX() - this.clockIcon.getWidth() * 1.125F);
        } else {
            this.clockIcon.setX(this.clockLabel.getX() - this.clockIcon.getWidth() * 1.25F);
        }
        // The icon shares the label's bottom edge.
        this.clockIcon.setY(this.clockLabel.getY());
    }
    
    /**
     * Applies to every cost and reward slot regardless of its count, and to the button.
     */
    public void setShown(boolean shown) {
        this.panelImage.setVisible(shown);
        this.clockLabel.setTextVisible(shown);
        this.nameLabel.setTextVisible(shown);
        this.secondLabel.setTextVisible(shown);
        for (int i = 0; i < 4; i++) {
            this.amountIcons[i].setVisible(shown);
            this.amountLabels[i].setTextVisible(shown);
        }
        for (int i = 0; i < 2; i++) {
            this.countIcons[i].setVisible(shown);
            this.countLabels[i].setTextVisible(shown);
        }
        this.clockIcon.setVisible(shown);
        this.keyIcon.setVisible(shown);
        this.actionButton.setVisible6(shown);
        this.keepOpen = shown;
    }
    
    /**
     * Moves the panel horizontally. The button is centred using a whole-number half of its icon
     * width, so a width of 101 gives an offset of 50. Cost and reward labels are right-aligned at
     * 68% and 96% here, while setCost and setReward centre them at 59.5% and 88.7%, so whichever
     * runs later decides.
     */
    public void setX(int x) {
        this.originX = x;
        this.panelImage.setX(x);
        this.actionButton.setX((int)((float)this.originX + this.panelWidth / 2.0F - (float)(this.actionButton.getIconWidth() / 2)));
        this.secondLabel.setX(this.originX + (this.panelWidth * 0.690F - this.secondLabel.getTextWidth() / 2.0F));
        // Left-aligned at 18%, while setDurationText centres the text at 24%.
        this.clockLabel.setX(this.originX + this.panelWidth * 0.180F);
        this.nameLabel.setX(this.originX + this.panelWidth * 0.690F - this.nameLabel.getTextWidth() / 2.0F);
        this.amountLabels[0].setX(this.originX + this.panelWidth * 0.680F - this.amountLabels[0].getTextWidth());
        this.amountLabels[1].setX(this.originX + this.panelWidth * 0.960F - this.amountLabels[1].getTextWidth());
        this.amountLabels[2].setX(this.originX + this.panelWidth * 0.680F - this.amountLabels[2].getTextWidth());
        this.amountLabels[3].setX(this.originX + this.panelWidth * 0.960F - this.amountLabels[3].getTextWidth());
        this.countLabels[0].setX(this.originX + this.panelWidth * 0.680F - this.countLabels[0].getTextWidth());
        this.countLabels[1].setX(this.originX + this.panelWidth * 0.960F - this.countLabels[1].getTextWidth());
        // Uses the key icon's current size, so the centring holds after setBuildingIndex.
        this.keyIcon.setX(this.originX + this.panelWidth * 0.200F - this.keyIcon.getWidth() / 2.0F);
    }
    
    /**
     * Moves the panel vertically. The labels go to their rows (names at 87% and 48.5%, costs at
     * 74% and 61%, rewards at 36%), and the button sits just above the bottom edge. The cost,
     * reward and clock icons stay where they were last placed.
     */
    public void setY(int y) {
        this.originY = y;
        this.panelImage.setY(y);
        this.actionButton.setY((int)((float)this.originY + this.panelHeight * 0.005F));
        this.nameLabel.setY((int)((float)this.originY + this.panelHeight * 0.870F));
        this.secondLabel.setY((int)((float)this.originY + this.panelHeight * 0.485F));
        this.clockLabel.setY((int)((float)this.originY + this.panelHeight * 0.850F));
        this.amountLabels[0].setY(this.originY + this.panelHeight * 0.740F);
        this.amountLabels[1].setY(this.originY + this.panelHeight * 0.740F);
        this.amountLabels[2].setY(this.originY + this.panelHeight * 0.610F);
        this.amountLabels[3].setY(this.originY + this.panelHeight * 0.610F);
        this.countLabels[0].setY(this.originY + this.panelHeight * 0.360F);
        this.countLabels[1].setY(this.originY + this.panelHeight * 0.360F);
        this.keyIcon.setY(this.originY + this.panelHeight * 0.59375F - this.keyIcon.getHeight() / 2.0F);
    }
    
}
