/*
 * Lays out one resource panel directly inside the caller's group: a background, a locked overlay,
 * wrapped title, subtitle and extra texts, a timer with clock icon, four value slots in a
 * two-by-two grid, a total row, a large image and an upgrade button. Every position is a fraction
 * of the background's size, offset by panelX and panelY. setPanelX and setPanelY store that
 * offset, and setValue, setTotal, setExIcon, setTime and layoutTitle read it, so the position
 * should be set before those calls. setState switches between the open view and the locked
 * overlay. Slot, total and large images are rebuilt as new Images on each update, and the old one
 * is removed from the group.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourcePanel8 {

    private GameScreen game;
    /**
     * The parent passed in, not a group owned by this panel.
     */
    private Group group;

    private float panelWidth;
    private float panelHeight;
    private int panelX;
    private int panelY;

    private Image background;

    public int slotIconWidth;
    public int slotIconHeight;

    private Image lockedIcon;

    private Image clockBar;
    private Image clockIcon;
    private ImageText timeLabel;
    private ImageText topLabel;
    private ImageText midLabel;
    private WrappedLabel titleLabel;
    private WrappedLabel subtitleLabel;
    private WrappedLabel extraLabel;

    /**
     * One scale shared by every fit loop, so it holds the scale of whichever label was fitted
     * last.
     */
    private float textScale = 1.0f;

    /**
     * Four slots indexed 0 to 3: even indices form the left column, odd the right; 0 and 1 are the
     * upper row.
     */
    private ImageText[] valueLabels = new ImageText[4];
    private Image[] valueIcons = new Image[4];
    private int[] valueCounts = new int[4];
    private boolean[] valueActive = new boolean[4];

    private Image totalIcon;
    private ImageText totalLabel;

    private int iconWidthLarge;
    private int iconHeightLarge;

    private boolean open;

    public UpgradeButton upgradeButton;

    /**
     * level 0 uses the plain title text; any other level uses the level format.
     */
    public ResourcePanel8(GameScreen game, Group parent, int level) {
        this.game = game;
        group = parent;

        background = new Image(this.game.saveManager.atlas.findRegion("resourcepanel"));
        group.addActor(background);

        // Every layout fraction in this class is taken against these two sizes.
        panelWidth = background.getWidth();
        panelHeight = background.getHeight();

        topLabel = new ImageText(this.game.settings.topText, this.game.saveManager.atlas4, group);
        topLabel.setScale2(0.85f, 0.85f);
        topLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);

        midLabel = new ImageText(this.game.settings.midText, this.game.saveManager.atlas4, group);
        midLabel.setScale2(0.85f, 0.85f);
        midLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);

        upgradeButton = new UpgradeButton(this.game.saveManager.atlas.findRegion("resourceupgrade"), this.game.settings.upgradeText, this.game.saveManager.atlas4, this.game.saveManager.atlas.findRegion("white"), group, this.game.stageHelper);
        upgradeButton.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g, GameScreen.colorRust.b, GameScreen.colorRust.a);
        upgradeButton.setZIndex(1);
        upgradeButton.setVisible6(true);

        timeLabel = new ImageText("00:00", this.game.saveManager.atlas4, group);
        timeLabel.raiseColon = true;
        timeLabel.setScale2(0.85f, 0.85f);
        timeLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        timeLabel.setTextVisible(true);

        for (int i=0; i < 4; i++) {
            valueCounts[i] = 0;
            valueLabels[i] = new ImageText("0", this.game.saveManager.atlas4, group);
            valueLabels[i].setScale2(0.85f, 0.85f);
            valueLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g,
                    GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
            valueLabels[i].setTextVisible(true);

            valueIcons[i] = new Image(this.game.saveManager.atlas.findRegion("white"));
        }

        totalLabel = new ImageText("0", this.game.saveManager.atlas4, group);
        totalLabel.raiseColon = true;

        totalLabel.setScale2(0.85f, 0.85f);
        totalLabel.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g,
                GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        totalLabel.setTextVisible(true);

        totalIcon = new Image(this.game.saveManager.atlas.findRegion("rs-300"));

        clockIcon = new Image(this.game.saveManager.atlas.findRegion("resourceclock"));
        group.addActor(clockIcon);

        clockBar = new Image(this.game.saveManager.atlas.findRegion("white"));

        // With a 300x200 background, the large image box is 109x97 and slot icons are 30x24.
        iconWidthLarge = (int)(panelWidth * 0.364);
        iconHeightLarge = (int)(panelHeight * 0.489);

        slotIconWidth = (int)(panelWidth * 0.1);
        slotIconHeight = (int)(panelHeight * 0.12);

        lockedIcon = new Image(this.game.saveManager.atlas.findRegion("resourcelocked"));
        group.addActor(lockedIcon);
        lockedIcon.setX(background.getX());
        lockedIcon.setY(background.getY());

        String title = this.game.settings.titleText;
        if (level != 0) {
            // The "999" token in the format is replaced by the level, so level 7 fills in "7".
            title = this.game.settings.levelTextFormat.replace("999", "" + level);
        }

        titleLabel = new WrappedLabel(title, this.game.saveManager.atlas4, group, (int)(background.getWidth() * 0.91f));

        textScale = 1.0f;
        titleLabel.setScale(1.0f, 1.0f);

        // Shrink the text until it fits in at most two lines.
        while (true) {
            // Each pass rewraps at 91% of the panel width under the current scale; the scale steps
            // 1.0, 0.925, 0.85 until two lines or fewer remain.
            titleLabel.setText(title, this.game.saveManager.atlas4, group, (int)(background.getWidth() * 0.91f));
            if (titleLabel.getLineCount() > 2) {
                textScale -= 0.075f;
                titleLabel.setScale(textScale, textScale);
            } else {
                break;
            }
        }
        titleLabel.setColor2(GameScreen.colorBlue.r, GameScreen.colorBlue.g, GameScreen.colorBlue.b, GameScreen.colorBlue.a);

        subtitleLabel = new WrappedLabel(this.game.settings.subtitleText, this.game.saveManager.atlas4, group, (int)(background.getWidth() * 0.91f));
        textScale = 1.0f;
        subtitleLabel.setScale(1.0f, 1.0f);

        // The subtitle steps down by 0.05 instead of 0.075, so after this loop textScale holds the
        // subtitle's scale.
        while (true) {
            subtitleLabel.setText(this.game.settings.subtitleText, this.game.saveManager.atlas4, group, (int)(background.getWidth() * 0.91f));
            if (subtitleLabel.getLineCount() > 2) {
                textScale -= 0.05f;
                subtitleLabel.setScale(textScale, textScale);
            } else {
                break;
            }
        }
        subtitleLabel.setColor2(GameScreen.colorBlue.r, GameScreen.colorBlue.g, GameScreen.colorBlue.b, GameScreen.colorBlue.a);
    }

    public int getPanelHeight() { return (int)(background.getHeight()); }

    /**
     * After this, clockIcon, clockBar and upgradeButton are null, so setState, setShownAll and the
     * position setters must not be called again.
     */
    public void dispose() {
        upgradeButton.dispose();
        upgradeButton = null;
        topLabel.clearText();
        midLabel.clearText();
        timeLabel.clearText();
        for (int i=0; i < 4; i++) {
            if (valueLabels[i] != null) {
                valueLabels[i].clearText();
            }

            if (valueIcons[i] != null) {
                valueIcons[i].setVisible(false);
                valueIcons[i].remove();
                valueIcons[i] = null;
            }
        }

        if (totalLabel != null) {
            totalLabel.clearText();
        }

        clockIcon.setVisible(false);
        clockIcon.remove();
        clockIcon = null;

        clockBar.setVisible(false);
        clockBar.remove();
        clockBar = null;
    }

    /**
     * Refits the title using the update text, then recentres it on the panel.
     */
    public void layoutTitle() {
        String title = game.settings.titleTextUpdate;
        textScale = 1.0f;
        titleLabel.setScale(1.0f, 1.0f);

        while (true) {
            titleLabel.setText(title, game.saveManager.atlas4, group, (int)(background.getWidth() * 0.91f));
            if (titleLabel.getLineCount() > 2) {
                textScale -= 0.075f;
                titleLabel.setScale(textScale, textScale);
            } else {
                break;
            }
        }
        titleLabel.setColor2(GameScreen.colorBlue.r, GameScreen.colorBlue.g, GameScreen.colorBlue.b, GameScreen.colorBlue.a);
        titleLabel.setOriginX((int)((panelX + panelWidth / 2.0f) - titleLabel.getMaxLineWidth() / 2));
        if (titleLabel.getLineCount() != 1) {
            // Two lines sit at 15% of the height plus getRemainingWidth times the shrink amount;
            // one line sits at 7.6%, for example 100 + 15.2 = 115.2 when panelY is 100 and height
            // is 200.
            titleLabel.setOriginY(panelY + 0.15f * panelHeight + titleLabel.getRemainingWidth() * (1.0f - textScale));
        } else {
            titleLabel.setOriginY(panelY + 0.076f * panelHeight);
        }
    }

    public void setState(boolean openUp, int whichType) {
        open = openUp;

        // The title follows the requested state, before the level and trap rules below can force
        // the panel closed.
        titleLabel.setVisibleLines(!open);
        subtitleLabel.setVisibleLines(false);

        if (extraLabel != null) {
            extraLabel.setVisibleLines(false);
        }

        // Levels 5 through 10 always show the locked view with the extra text.
        if (game.currentLevel > 4 && game.currentLevel < 11) {
            open = false;

            // The extra label is built and fitted only once, then reused on later calls.
            if (extraLabel == null) {
                extraLabel = new WrappedLabel(game.settings.extraText, game.saveManager.atlas4, group, (int) (background.getWidth() * 0.91f));
                textScale = 1.0f;
                extraLabel.setScale(1.0f, 1.0f);

                while (true) {
                    extraLabel.setText(game.settings.extraText, game.saveManager.atlas4, group, (int) (background.getWidth() * 0.91f));
                    if (extraLabel.getLineCount() > 2) {
                        textScale -= 0.05f;
                        extraLabel.setScale(textScale, textScale);
                    } else {
                        break;
                    }
                }
            }

            // Repositioned on every call because panelX and panelY may have changed since it was
            // built.
            extraLabel.setOriginX((int)((panelX + panelWidth / 2.0f) - extraLabel.getMaxLineWidth() / 2));
            if (extraLabel.getLineCount() != 1) {
                extraLabel.setOriginY(panelY + 0.15f * panelHeight + extraLabel.getRemainingWidth() * (1.0f - textScale));
            } else {
                extraLabel.setOriginY(panelY + 0.076f * panelHeight);
            }
            extraLabel.setColor2(GameScreen.colorBlue.r, GameScreen.colorBlue.g, GameScreen.colorBlue.b, GameScreen.colorBlue.a);
            extraLabel.setVisibleLines(true);
        }

        // Reached only if the panel is still open, so in levels 5 to 10 the subtitle never shows;
        // three or more traps of this type lock the panel.
        if (open && game.resourceState.trapCount[whichType] >= 3) {
            subtitleLabel.setVisibleLines(true);
            open = false;
        }

        // The locked overlay and the background are always opposite.
        lockedIcon.setVisible(!open);
        background.setVisible(open);

        for (int i=0; i < 4; i++) {
            // Slots with a zero count stay hidden even in the open view.
            if (valueCounts[i] != 0) {
                valueLabels[i].setTextVisible(open);
                valueIcons[i].setVisible(open);
            } else {
                valueLabels[i].setTextVisible(false);
                valueIcons[i].setVisible(false);
            }
        }
        totalLabel.setTextVisible(open);
        totalIcon.setVisible(open);
        clockIcon.setVisible(open);
        clockBar.setVisible(open);
        topLabel.setTextVisible(open);
        midLabel.setTextVisible(open);
        timeLabel.setTextVisible(open);
    }

    /**
     * Ignored for empty slots and a closed panel, and then valueActive is left unchanged.
     * Otherwise the colour changes only on a transition: inactive to active restores the normal
     * colour, active to inactive applies the alert colour.
     */
    public void setValueActive(int which, boolean active) {
        if (valueCounts[which] == 0) { return; }
        if (!open) { return; }
        if (!valueActive[which] && active) {
            valueLabels[which].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        }
        if (valueActive[which] && !active) {
            valueLabels[which].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
        }
        valueActive[which] = active;
    }

    /**
     * which must be 0 to 3. The label is centred at 59.5% or 88.7% of the width and the icon at
     * 48% or 76%, by column; rows are picked by which < 2.
     */
    public void setValue(int which, int iconId, int value, boolean active) {
        valueActive[which] = active;
        valueCounts[which] = value;
        valueLabels[which].setText(game.formatCompact(value) + "", game.saveManager.atlas4, group);
        valueLabels[which].setScale2(0.85f, 0.85f);
        if (which % 2 == 0) {
            valueLabels[which].setX(panelX + panelWidth * 0.595f - valueLabels[which].getTextWidth() / 2.0f);
        } else {
            valueLabels[which].setX(panelX + panelWidth * 0.887f - valueLabels[which].getTextWidth() / 2.0f);
        }
        // A zero value hides the slot but keeps the previous icon, whose Y is still used below to
        // place the hidden label.
        if (value == 0) {
            valueLabels[which].setTextVisible(false);
            valueIcons[which].setVisible(false);
        } else {
            valueIcons[which].setVisible(false);
            valueIcons[which].remove();
            valueIcons[which] = new Image(game.saveManager.atlas.findRegion("rs-" + iconId));
            group.addActor(valueIcons[which]);
            float iconWidth = valueIcons[which].getWidth();
            float iconHeight = valueIcons[which].getHeight();
            // The int slot size divided by the float image size gives a float: a 60x40 image in a
            // 30-wide slot becomes 30x20.
            if (iconWidth > iconHeight) {
                valueIcons[which].setWidth(slotIconWidth);
                valueIcons[which].setHeight(slotIconWidth / iconWidth * iconHeight);
            } else {
                valueIcons[which].setWidth(slotIconHeight / iconHeight * iconWidth);
                valueIcons[which].setHeight(slotIconHeight);
            }
            if (which % 2 == 0) {
                valueIcons[which].setX(panelX + panelWidth * 0.48f - valueIcons[which].getWidth() / 2.0f);
            } else {
                valueIcons[which].setX(panelX + panelWidth * 0.76f - valueIcons[which].getWidth() / 2.0f);
            }
            if (which < 2) {
                valueIcons[which].setY(panelY + panelHeight * 0.8f - valueIcons[which].getHeight() / 2.0f);
            } else {
                valueIcons[which].setY(panelY + panelHeight * 0.675f - valueIcons[which].getHeight() / 2.0f);
            }
        }
        // Vertically centres the label on its icon.
        valueLabels[which].setY(valueIcons[which].getY() + valueIcons[which].getHeight() / 2.0f - valueLabels[which].getTextHeight() / 2.0f);

        if (valueActive[which]) {
            valueLabels[which].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        } else {
            valueLabels[which].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
        }
    }

    /**
     * Right-aligns the total with slot 1's label and places its icon one and a half icon widths to
     * the left, at 41.5% of the height.
     */
    public void setTotal(String total) {
        totalLabel.setText(total, game.saveManager.atlas4, group);
        totalLabel.setScale2(0.85f, 0.85f);
        totalLabel.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g,
                GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        // Depends on slot 1's current X and text width, so setValue for slot 1 should come first.
        totalLabel.setX(valueLabels[1].getX() + valueLabels[1].getTextWidth() - totalLabel.getTextWidth());

        totalIcon.setVisible(false);
        totalIcon.remove();

        totalIcon = new Image(game.saveManager.atlas.findRegion("rs-300"));
        group.addActor(totalIcon);
        float iconWidth = totalIcon.getWidth();
        float iconHeight = totalIcon.getHeight();
        if (iconWidth > iconHeight) {
            totalIcon.setWidth(slotIconWidth);
            totalIcon.setHeight(slotIconWidth / iconWidth * iconHeight);
        } else {
            totalIcon.setWidth(slotIconHeight / iconHeight * iconWidth);
            totalIcon.setHeight(slotIconHeight);
        }

        totalIcon.setX(this.totalLabel.getX() - totalIcon.getWidth() * 1.5f);
        totalIcon.setY(panelY + panelHeight * 0.415f - totalIcon.getHeight() / 2.0f);

        totalLabel.setY(totalIcon.getY() + totalIcon.getHeight() / 2.0f - totalLabel.getTextHeight() / 2.0f);
    }

    /**
     * The large image is loaded from atlas3 and fitted inside the iconWidthLarge by
     * iconHeightLarge box, then centred at 20% of the width and 59.375% of the height.
     */
    public void setExIcon(int ex) {
        clockBar.setVisible(false);
        clockBar.remove();

        clockBar = new Image(game.saveManager.atlas3.findRegion("ex-" + ex));
        group.addActor(clockBar);
        float iconWidth = clockBar.getWidth();
        float iconHeight = clockBar.getHeight();
        if (iconWidth > iconHeight) {
            clockBar.setWidth(iconWidthLarge);
            clockBar.setHeight(iconWidthLarge / iconWidth * iconHeight);
        } else {
            clockBar.setWidth(iconHeightLarge / iconHeight * iconWidth);
            clockBar.setHeight(iconHeightLarge);
        }

        clockBar.setX(panelX + panelWidth * 0.20f - clockBar.getWidth() / 2.0f);
        clockBar.setY(panelY + panelHeight * 0.59375f - clockBar.getHeight() / 2.0f);
    }

    public void setTime(String time) {
        timeLabel.setText(time, game.saveManager.atlas4, group);
        timeLabel.setScale2(0.85f, 0.85f);
        timeLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        timeLabel.setX(panelX + panelWidth * 0.24f - timeLabel.getTextWidth() / 2.0f);
        timeLabel.setY((int)(panelY + panelHeight * 0.85f));
        // Shorter time strings leave more room before the clock icon.
        if (time.length() == 8) {
            clockIcon.setX(timeLabel.getX() - clockIcon.getWidth());
        } else if (time.length() == 7) {
            clockIcon.setX(timeLabel.getX() - clockIcon.getWidth() * 1.125f);
        } else {
            clockIcon.setX(timeLabel.getX() - clockIcon.getWidth() * 1.25f);
        }
        clockIcon.setY(timeLabel.getY());
    }

    /**
     * Unlike setState, this ignores slot counts and leaves the locked overlay and the wrapped
     * labels untouched, but it also toggles the upgrade button.
     */
    public void setShownAll(boolean active) {
        background.setVisible(active);
        timeLabel.setTextVisible(active);
        topLabel.setTextVisible(active);
        midLabel.setTextVisible(active);
        for (int i=0; i < 4; i++) {
            valueIcons[i].setVisible(active);
            valueLabels[i].setTextVisible(active);
        }
        totalLabel.setTextVisible(active);
        clockIcon.setVisible(active);
        clockBar.setVisible(active);
        upgradeButton.setVisible6(active);
    }

    public void setPanelX(int panelX) {
        this.panelX = panelX;
        background.setX(panelX);
        lockedIcon.setX(this.panelX);
        // Wrapped labels are centred on the panel using their widest line.
        titleLabel.setOriginX((int)(panelX + panelWidth / 2.0f - titleLabel.getMaxLineWidth() / 2));
        subtitleLabel.setOriginX((int)(panelX + panelWidth / 2.0f - subtitleLabel.getMaxLineWidth() / 2));
        upgradeButton.setX((int)((panelX + panelWidth / 2.0f) - upgradeButton.getIconWidth() / 2));
        midLabel.setX(panelX + (panelWidth * 0.69f - midLabel.getTextWidth() / 2.0f));
        // setTime later recentres this label at 24% of the width.
        timeLabel.setX(panelX + panelWidth * 0.18f);
        topLabel.setX(panelX + panelWidth * 0.69f - topLabel.getTextWidth() / 2.0f);
        // Value labels are right-aligned here at 66% and 95%, while setValue centres them at 59.5%
        // and 88.7%, so whichever runs last sets their X.
        valueLabels[0].setX(panelX + panelWidth * 0.66f - valueLabels[0].getTextWidth());
        valueLabels[1].setX(panelX + panelWidth * 0.95f - valueLabels[1].getTextWidth());
        valueLabels[2].setX(panelX + panelWidth * 0.66f - valueLabels[2].getTextWidth());
        valueLabels[3].setX(panelX + panelWidth * 0.95f - valueLabels[3].getTextWidth());
        totalLabel.setX(panelX + panelWidth * 0.66f - totalLabel.getTextWidth());
        clockBar.setX(this.panelX + panelWidth * 0.20f - clockBar.getWidth() / 2.0f);
    }

    public void setPanelY(int panelY) {
        this.panelY = panelY;
        background.setY(panelY);
        lockedIcon.setY(this.panelY);
        if (titleLabel.getLineCount() != 1) {
            // Both wrapped labels use the shared textScale, which holds the scale of the label
            // fitted last.
            titleLabel.setOriginY(this.panelY + 0.15f * panelHeight + titleLabel.getRemainingWidth() * (1.0f - textScale));
        } else {
            titleLabel.setOriginY(this.panelY + 0.076f * panelHeight);
        }
        if (subtitleLabel.getLineCount() != 1) {
            subtitleLabel.setOriginY(this.panelY + 0.15f * panelHeight + subtitleLabel.getRemainingWidth() * (1.0f - textScale));
        } else {
            subtitleLabel.setOriginY(this.panelY + 0.076f * panelHeight);
        }
        upgradeButton.setY((int)(this.panelY + 0.005f * panelHeight));
        topLabel.setY((int)(this.panelY + 0.87f * panelHeight));
        midLabel.setY((int)(this.panelY + 0.485f * panelHeight));
        timeLabel.setY((int)(this.panelY + 0.85f * panelHeight));
        // The two slot rows sit at 74% and 61% of the height, and the total row at 36%.
        valueLabels[0].setY(this.panelY + 0.74f * panelHeight);
        valueLabels[1].setY(this.panelY + 0.74f * panelHeight);
        valueLabels[2].setY(this.panelY + 0.61f * panelHeight);
        valueLabels[3].setY(this.panelY + 0.61f * panelHeight);
        totalLabel.setY(this.panelY + 0.36f * panelHeight);
        clockBar.setY(this.panelY + panelHeight * 0.59375f - clockBar.getHeight() / 2.0f);
    }
}
