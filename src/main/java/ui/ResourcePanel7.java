/*
 * Lays out a panel made of a background image, title and value texts, a time label with a clock
 * icon, four resource counters in a two-by-two grid, a total counter, a bonus icon and an upgrade
 * button. Every position is a fraction of the background's size added to panelX and panelY. The
 * slot, total and time setters read those stored offsets, so setPanelX and setPanelY should run
 * first. Those two move only the background, the texts, the button and the bonus icon. Each icon
 * setter rebuilds its image from the atlas and fits it in a box while keeping its aspect ratio.
 * Counter label colors show whether a slot is active.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

// panel showing a time label, four resource counters, a total, a bonus icon and an upgrade button
public class ResourcePanel7 {
    private GameScreen game;
    private UpgradePanel9 layers;
    private int index;
    private ImageText valueLabel;
    private ImageText titleLabel;
    public UpgradeButton upgradeButton;
    private int panelX;
    private int panelY;
    
    private Image clockIcon;
    private ImageText timeLabel;
    
    private Image[] counterIcons = new Image[4];
    private ImageText[] counterLabels = new ImageText[4];
    /**
     * Last value passed to setSlot for each slot. Zero means the slot is hidden, and setActive
     * then leaves it untouched.
     */
    private int[] counts = new int[4];
    /**
     * Active state of each slot, shown as colorWhiteAlt when true and ALERT_COLOR when false.
     */
    private boolean[] active = new boolean[4];
    private Image totalIcon;
    private ImageText totalLabel;
    private Image bonusIcon;
    
    /**
     * Bounding box for the counter and total icons, derived from the panel size at the end of the
     * constructor.
     */
    public int smallIconWidth;
    public int smallIconHeight;
    /**
     * Larger bounding box, used only for the bonus icon.
     */
    private int iconWidth;
    private int iconHeight;
    
    private Image panel;
    private float panelWidth;
    private float panelHeight;
    
    public ResourcePanel7(GameScreen game, UpgradePanel9 layers, int index) {
        this.game = game;
        this.layers = layers;
        this.index = index;
        
        panel = new Image(game.saveManager.atlas.findRegion("resourcepanel"));
        
        // add panel to panel group
        this.layers.panelGroup.addActor(panel);
        panelWidth = panel.getWidth();
        panelHeight = panel.getHeight();
        
        titleLabel = new ImageText(game.settings.titleText, game.saveManager.atlas4, this.layers.overlayGroup);
        titleLabel.setScale2(0.85f, 0.85f);
        titleLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        
        valueLabel = new ImageText(game.settings.valueText, game.saveManager.atlas4, this.layers.overlayGroup);
        valueLabel.setScale2(0.85f, 0.85f);
        valueLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        
        upgradeButton = new UpgradeButton(
            game.saveManager.atlas.findRegion("resourceupgrade"),
            game.settings.buttonText, game.saveManager.atlas4,
            game.saveManager.atlas.findRegion("white"), this.layers.overlayGroup,
            this.game.stageHelper
        );
        upgradeButton.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g, GameScreen.colorRust.b, GameScreen.colorRust.a);
        upgradeButton.setZIndex(1);
        upgradeButton.setVisible6(true);
        
        // create time label
        timeLabel = new ImageText("00:00", this.game.saveManager.atlas4, this.layers.overlayGroup);
        timeLabel.raiseColon = true;
        timeLabel.setScale2(0.85f, 0.85f);
        timeLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        timeLabel.setTextVisible(true);
        
        // create resource amount counter slots
        for (int i = 0; i < 4; i++) {
            counts[i] = 0;
            counterLabels[i] = new ImageText("0", this.game.saveManager.atlas4, this.layers.overlayGroup);
            counterLabels[i].setScale2(0.85f, 0.85f);
            counterLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
            counterLabels[i].setTextVisible(true);
            // Placeholder not added to any group. setSlot hides it, removes it and puts a real
            // resource region in its place.
            counterIcons[i] = new Image(this.game.saveManager.atlas.findRegion("white"));
        }
        
        totalLabel = new ImageText("0", this.game.saveManager.atlas4, this.layers.overlayGroup);
        totalLabel.raiseColon = true;
        totalLabel.setScale2(0.85f, 0.85f);
        totalLabel.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        totalLabel.setTextVisible(true);
        
        totalIcon = new Image(this.game.saveManager.atlas.findRegion("white"));
        
        clockIcon = new Image(this.game.saveManager.atlas.findRegion("resourceclock"));
        this.layers.overlayGroup.addActor(clockIcon);
        
        bonusIcon = new Image(this.game.saveManager.atlas.findRegion("white"));
        
        // The casts truncate. For example, a 250-pixel-wide panel gives iconWidth 91 and
        // smallIconWidth 25.
        iconWidth = (int)(panelWidth * 0.364);
        iconHeight = (int)(panelHeight * 0.489);
        smallIconWidth = (int)(panelWidth * 0.1);
        smallIconHeight = (int)(panelHeight * 0.12);
    }
    
    public int getPanelHeight() {
        return (int)panel.getHeight();
    }
    
    public int getPanelWidth() {
        return (int)panel.getWidth();
    }
    
    // marks a slot's counter as active or inactive by its label color
    public void setActive(int index, boolean active) {
        // only change color when amount is non-zero
        if (counts[index] != 0) {
            // Recolors only on a real change of state, then stores the flag, so repeating the same
            // value does nothing.
            if (!this.active[index] && active) {
                counterLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
            }
            if (this.active[index] && !active) {
                counterLabels[index].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
            }
            this.active[index] = active;
        }
    }
    
    // set panel slot icon and label
    public void setSlot(int index, int idx, int value, boolean active) {
        this.active[index] = active;
        this.counts[index] = value;
        
        // set resource total label
        counterLabels[index].setText(game.formatCompact(value) + "", this.game.saveManager.atlas4, this.layers.overlayGroup);
        counterLabels[index].setScale2(0.85f, 0.85f);
        // Slots 0 and 1 form the top row and 2 and 3 the bottom row. Even slots center their text
        // at 59.5% of the width, odd slots at 88.7%.
        counterLabels[index].setX(panelX + (index % 2 == 0 ? (panelWidth * 0.595f) : (panelWidth * 0.887f)) - (counterLabels[index].getTextWidth() / 2.0f));
        if (value == 0) {
            // no total, hide absent resource slot
            counterLabels[index].setTextVisible(false);
            counterIcons[index].setVisible(false);
        } else {
            // The old icon is hidden and removed before the new region is added, so overlayGroup
            // holds one icon per slot.
            counterIcons[index].setVisible(false);
            counterIcons[index].remove();
            counterIcons[index] = new Image(game.saveManager.atlas.findRegion("rs-" + idx));
            layers.overlayGroup.addActor(counterIcons[index]);

            float width = counterIcons[index].getWidth();
            float height = counterIcons[index].getHeight();
            // The longer side is set to the box size and the other side scaled to match. A 40x20
            // region with smallIconWidth 25 becomes 25x12.5. A 20x40 region with smallIconHeight
            // 24 becomes 12x24. A square region takes the height branch.
            if (width > height) {
                counterIcons[index].setWidth(smallIconWidth);
                counterIcons[index].setHeight(smallIconWidth / width * height);
            } else {
                counterIcons[index].setWidth(smallIconHeight / height * width);
                counterIcons[index].setHeight(smallIconHeight);
            }
            counterIcons[index].setX(panelX + (index % 2 == 0 ? (panelWidth * 0.48f) : (panelWidth * 0.76f)) - (counterIcons[index].getWidth() / 2));
            counterIcons[index].setY(panelY + (index < 2 ? (panelHeight * 0.8f) : (panelHeight * 0.675f)) - (counterIcons[index].getHeight() / 2));
        }
        
        // Centers the label vertically on the icon. For a zero value, this uses the hidden icon
        // left from an earlier call.
        counterLabels[index].setY(counterIcons[index].getY() + counterIcons[index].getHeight() / 2 - counterLabels[index].getTextHeight() / 2.0f);
        if (this.active[index]) {
            counterLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        } else {
            counterLabels[index].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
        }
    }
    
    // sets the text value of the label to the right of the total resources icon
    public void setTotalText(String text) {
        // set resource total label
        totalLabel.setText(text, this.game.saveManager.atlas4, this.layers.overlayGroup);
        totalLabel.setScale2(0.85f, 0.85f);
        totalLabel.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        // Right-aligns the total with the right edge of slot 1's label, so setSlot for slot 1
        // should be called first.
        totalLabel.setX(counterLabels[1].getX() + counterLabels[1].getTextWidth() - totalLabel.getTextWidth());

        totalIcon.setVisible(false);
        totalIcon.remove();
        // Always the same region, yet rebuilt on each call just like the counter icons.
        totalIcon = new Image(this.game.saveManager.atlas.findRegion("rs-300"));
        layers.overlayGroup.addActor(totalIcon);

        float width = totalIcon.getWidth();
        float height = totalIcon.getHeight();
        if (width > height) {
            totalIcon.setWidth(smallIconWidth);
            totalIcon.setHeight(smallIconWidth / width * height);
        } else {
            totalIcon.setWidth(smallIconHeight / height * width);
            totalIcon.setHeight(smallIconHeight);
        }
        // Placing the icon one and a half widths left of the label's start leaves a gap of half an
        // icon width.
        totalIcon.setX(totalLabel.getX() - totalIcon.getWidth() * 1.5f);
        totalIcon.setY(panelY + (panelHeight * 0.415f) - (totalIcon.getHeight() / 2));
        totalLabel.setY(totalIcon.getY() + totalIcon.getHeight() / 2 - totalLabel.getTextHeight() / 2.0f);
    }
    
    public void setBonus(int idx) {
        // replace the bonus icon
        bonusIcon.setVisible(false);
        bonusIcon.remove();
        // Unlike the other icons, this one comes from atlas3 and is fitted in the larger iconWidth
        // by iconHeight box.
        bonusIcon = new Image(game.saveManager.atlas3.findRegion("ex-" + idx));
        layers.overlayGroup.addActor(bonusIcon);

        float width = bonusIcon.getWidth();
        float height = bonusIcon.getHeight();
        if (width > height) {
            bonusIcon.setWidth(iconWidth);
            bonusIcon.setHeight(iconWidth / width * height);
        } else {
            bonusIcon.setWidth(iconHeight / height * width);
            bonusIcon.setHeight(iconHeight);
        }
        bonusIcon.setX(panelX + (panelWidth * 0.2f) - (bonusIcon.getWidth() / 2));
        bonusIcon.setY(panelY + (panelHeight * 0.59375f) - (bonusIcon.getHeight() / 2));
    }
    
    // sets the text value of the time label
    public void setTimeText(String text) {
        timeLabel.setText(text, this.game.saveManager.atlas4, this.layers.overlayGroup);
        timeLabel.setScale2(0.85f, 0.85f);
        timeLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        // Centers the text at 24% of the panel width, replacing the left-edge placement made by
        // setPanelX.
        timeLabel.setX(panelX + (panelWidth * 0.24f) - (timeLabel.getTextWidth() / 2.0f));
        timeLabel.setY((int)(panelY + (panelHeight * 0.85f)));
        
        // position clock icon left of the time label, spaced by text length
        if (text.length() == 8) {
            clockIcon.setX(timeLabel.getX() - (clockIcon.getWidth()));
        } else if (text.length() == 7) {
            clockIcon.setX(timeLabel.getX() - (clockIcon.getWidth() * 1.125f));
        } else {
            clockIcon.setX(timeLabel.getX() - (clockIcon.getWidth() * 1.25f));
        }
        clockIcon.setY(timeLabel.getY());
    }
    
    /**
     * Shows or hides every part at once, including counter slots that setSlot hid for a zero
     * value.
     */
    public void setShown(boolean show) {
        panel.setVisible(show);
        timeLabel.setTextVisible(show);
        titleLabel.setTextVisible(show);
        valueLabel.setTextVisible(show);
        for (int i = 0; i < 4; i++) {
            counterIcons[i].setVisible(show);
            counterLabels[i].setTextVisible(show);
        }
        totalIcon.setVisible(show);
        totalLabel.setTextVisible(show);
        clockIcon.setVisible(show);
        bonusIcon.setVisible(show);
        
        upgradeButton.setVisible6(show);
    }
    
    // move panel, labels and button to x position
    public void setPanelX(int x) {
        panelX = x;
        panel.setX(x);
        upgradeButton.setX((int)(panelX + panelWidth / 2 - upgradeButton.getIconWidth() / 2));
        valueLabel.setX(panelX + (panelWidth * 0.69f - valueLabel.getTextWidth() / 2.0f));
        timeLabel.setX(panelX + (panelWidth * 0.18f));
        titleLabel.setX(panelX + (panelWidth * 0.69f) - titleLabel.getTextWidth() / 2.0f);
        // These right-align the counter texts at 68% and 96% of the width, while setSlot centers
        // them, so whichever runs last sets the layout. Counter, total and clock icons are not
        // moved here.
        counterLabels[0].setX(panelX + (panelWidth * 0.68f) - (counterLabels[0].getTextWidth()));
        counterLabels[1].setX(panelX + (panelWidth * 0.96f) - (counterLabels[1].getTextWidth()));
        counterLabels[2].setX(panelX + (panelWidth * 0.68f) - (counterLabels[2].getTextWidth()));
        counterLabels[3].setX(panelX + (panelWidth * 0.96f) - (counterLabels[3].getTextWidth()));
        totalLabel.setX(panelX + (panelWidth * 0.68f) - (totalLabel.getTextWidth()));
        bonusIcon.setX(panelX + (panelWidth * 0.2f) - (bonusIcon.getWidth() / 2));
    }
    
    // move panel, labels and button to y position
    public void setPanelY(int y) {
        panelY = y;
        panel.setY(y);
        // Keeps the button near the panel's base, 0.5% of the height above it.
        upgradeButton.setY((int)(panelY + panelHeight * 0.005f));
        titleLabel.setY((int)(panelY + panelHeight * 0.87f));
        valueLabel.setY((int)(panelY + panelHeight * 0.485f));
        timeLabel.setY((int)(panelY + panelHeight * 0.85f));
        counterLabels[0].setY(panelY + (panelHeight * 0.74f));
        counterLabels[1].setY(panelY + (panelHeight * 0.74f));
        counterLabels[2].setY(panelY + (panelHeight * 0.61f));
        counterLabels[3].setY(panelY + (panelHeight * 0.61f));
        totalLabel.setY(panelY + (panelHeight * 0.36f));
        // The bonus icon is the only icon repositioned here. The counter, total and clock icons
        // keep their old y until their setters run again.
        bonusIcon.setY(panelY + (panelHeight * 0.59375f) - (bonusIcon.getHeight() / 2));
    }
}
