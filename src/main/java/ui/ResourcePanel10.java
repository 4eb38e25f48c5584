/*
 * Builds and lays out a fixed-size resource panel from scene2d actors added to a shared parent
 * Group: a background image, a locked overlay, gold header and time labels, an upgrade bar, up to
 * four amount slots and two cost slots (each an icon plus a number), a clock icon, a bonus icon
 * and wrapped locked-message labels. The constructor creates every actor and shrinks the locked
 * text until it fits two lines. setX and setY record originX and originY and place each element at
 * a fraction of the background's width or height from that origin. setAmount, setCost,
 * setBonusIcon, setTime and showAlternateLockedText position from the stored origin, so they place
 * correctly only after setX and setY. setUnlocked switches between the locked overlay and the
 * panel contents.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourcePanel10 {
    private GameScreen screen;
    private Group parent;

    /**
     * unlocked is the state finally applied by setUnlocked and gates setAmountSufficient;
     * hasSecondLabel decides whether secondaryLabel exists and whether the level-range lock in
     * setUnlocked applies.
     */
    private boolean unlocked, hasSecondLabel;
    public UpgradeButton progressBar;
    private ImageText timeLabel, rightLabel, leftLabel;
    private Image clockIcon, background, bonusIcon, lockedIcon;
    private WrappedLabel mainLabel, secondaryLabel;
    private WrappedLabel extraLabel;
    /**
     * Cached background size; every layout fraction in the class multiplies these.
     */
    private float width, height;
    /**
     * Scale left by whichever wrapped label was fitted most recently; setY and
     * showAlternateLockedText read this single value for vertical placement.
     */
    private float textScale = 1.0f;
    private int bonusIconWidth, bonusIconHeight;
    /**
     * Bounding box that amount and cost icons are fitted into, keeping their aspect ratio.
     */
    public int amountIconWidth, amountIconHeight;
    private ImageText[] amountLabels = new ImageText[4], costLabels = new ImageText[2];
    /**
     * A zero in amounts or costs marks an empty slot, whose label and icon stay hidden in
     * setAmount, setCost and setUnlocked.
     */
    private int[] amounts = new int[4], costs = new int[2];
    private Image[] amountIcons = new Image[4], costIcons = new Image[2];
    /**
     * Per amount slot, true means the label is white (sufficient) and false means it uses the
     * alert color.
     */
    private boolean[] highlighted = new boolean[4];
    /**
     * Top-left reference of the panel, set only by setX and setY; every later placement adds
     * fractions of width or height to it.
     */
    private int originX, originY;

    /**
     * A nonzero amountNeeded puts its number into the locked message; upgradeID is not read here.
     */
    public ResourcePanel10(GameScreen g, Group parent, boolean hasSecondLabel, int amountNeeded, int upgradeID) {
        screen = g;
        this.parent = parent;
        this.hasSecondLabel = hasSecondLabel;
        // The background is added first, and its region's size becomes the panel's width and
        // height.
        background = new Image(screen.saveManager.atlas.findRegion("resourcepanel"));
        this.parent.addActor(background);
        width = background.getWidth();
        height = background.getHeight();

        leftLabel = new ImageText(screen.settings.panelTopText, screen.saveManager.atlas4, this.parent);
        leftLabel.setScale2(0.85f, 0.85f);
        leftLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);

        rightLabel = new ImageText(screen.settings.panelMiddleText, screen.saveManager.atlas4, this.parent);
        rightLabel.setScale2(0.85f, 0.85f);
        rightLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);

        progressBar = new UpgradeButton(screen.saveManager.atlas.findRegion("resourceupgrade"), screen.settings.upgradeButtonText, screen.saveManager.atlas4, screen.saveManager.atlas.findRegion("white"), this.parent, screen.stageHelper);
        progressBar.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g, GameScreen.colorRust.b, GameScreen.colorRust.a);
        // setZIndex(1) moves the bar to index 1 among the parent's children, so it draws above the
        // first child but below later ones.
        progressBar.setZIndex(1);
        progressBar.setVisible6(true);

        timeLabel = new ImageText("00:00", screen.saveManager.atlas4, this.parent);
        timeLabel.raiseColon = true;
        timeLabel.setScale2(0.85f, 0.85f);
        timeLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        timeLabel.setTextVisible(true);

        // Slots start at zero with "0" labels; only setAmount and setCost give them real values.
        for (int i = 0; i < 4; i++) {
            amounts[i] = 0;
            amountLabels[i] = new ImageText("0", screen.saveManager.atlas4, this.parent);
            amountLabels[i].setScale2(0.85f, 0.85f);
            amountLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
            amountLabels[i].setTextVisible(true);

            // Placeholder icons, not added to the parent, so the first setAmount, setVisible or
            // setUnlocked call has an actor to hide or remove.
            amountIcons[i] = new Image(screen.saveManager.atlas.findRegion("white"));
        }

        for (int i = 0; i < 2; i++) {
            costs[i] = 0;
            costLabels[i] = new ImageText("0", screen.saveManager.atlas4, this.parent);
            costLabels[i].setScale2(0.85f, 0.85f);
            costLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
            costLabels[i].setTextVisible(true);

            costIcons[i] = new Image(screen.saveManager.atlas.findRegion("white"));
        }

        clockIcon = new Image(screen.saveManager.atlas.findRegion("resourceclock"));
        this.parent.addActor(clockIcon);

        // Placeholder that setBonusIcon replaces; it is not added to the parent.
        bonusIcon = new Image(screen.saveManager.atlas.findRegion("white"));
        // Bonus icon box as a share of the panel, for example width 200 and height 100 give 72 by
        // 48 after int truncation.
        bonusIconWidth = (int) (width * 0.364);
        bonusIconHeight = (int) (height * 0.489);

        // With width 200 and height 100, amount icons fit in a 20 by 12 box.
        amountIconWidth = (int) (width * 0.1);
        amountIconHeight = (int) (height * 0.12);

        lockedIcon = new Image(screen.saveManager.atlas.findRegion("resourcelocked"));
        this.parent.addActor(lockedIcon);
        // Uses the background's position at construction; setX and setY move the overlay together
        // with the background later.
        lockedIcon.setX(background.getX());
        lockedIcon.setY(background.getY());

        String upgradeText = screen.settings.lockedText;
        // The locked-needs-amount template carries "999" as a placeholder, so an amountNeeded of
        // 25 shows 25 in its place.
        if (amountNeeded != 0)
            upgradeText = screen.settings.lockedNeedsAmountText.replace("999", "" + amountNeeded);

        // Text wraps at 91 percent of the background width, the same limit used for every wrapped
        // label here.
        mainLabel = new WrappedLabel(upgradeText, screen.saveManager.atlas4, this.parent, (int) (background.getWidth() * 0.91f));
        textScale = 1.0f;
        mainLabel.setScale(textScale, textScale);

        // shrink the text until it fits in two lines
        while (true) {
            mainLabel.setText(upgradeText, screen.saveManager.atlas4, this.parent, (int) (background.getWidth() * 0.91f));
            if (mainLabel.getLineCount() > 2) {
                // Scale steps are 1.0, 0.925, 0.85 and so on; the text is rewrapped at each new
                // scale before the line count is checked again.
                textScale -= 0.075f;
                mainLabel.setScale(textScale, textScale);
            } else {
                break;
            }

        }

        mainLabel.setColor2(GameScreen.colorBlue.r, GameScreen.colorBlue.g, GameScreen.colorBlue.b, GameScreen.colorBlue.a);

        // secondaryLabel exists only when hasSecondLabel is true; setX, setY and setUnlocked check
        // it for null.
        if (hasSecondLabel) {
            secondaryLabel = new WrappedLabel(screen.settings.lockedText, screen.saveManager.atlas4, this.parent, (int) (background.getWidth() * 0.91f));
            textScale = 1.0f;
            secondaryLabel.setScale(textScale, textScale);

            upgradeText = screen.settings.lockedSecondaryText;
            // Every pass wraps lockedSecondaryText, at a smaller scale each time.
            while (true) {
                secondaryLabel.setText(upgradeText, screen.saveManager.atlas4, this.parent, (int) (background.getWidth() * 0.91f));
                if (secondaryLabel.getLineCount() > 2) {
                    textScale -= 0.075f;
                    secondaryLabel.setScale(textScale, textScale);
                } else {
                    break;
                }
                upgradeText = screen.settings.lockedSecondaryText;
            }

            secondaryLabel.setColor2(GameScreen.colorBlue.r, GameScreen.colorBlue.g, GameScreen.colorBlue.b, GameScreen.colorBlue.a);
        }
    }

    /**
     * Truncates the background's float height to an int.
     */
    public int getHeight() {
        return (int) background.getHeight();
    }

    /**
     * Clears label text and removes the slot, clock and bonus icons from the parent, then nulls
     * them and the bar; setters and setVisible dereference these without null checks, so the panel
     * is not used after this call.
     */
    public void dispose() {
        progressBar.dispose();
        progressBar = null;
        leftLabel.clearText();
        rightLabel.clearText();
        timeLabel.clearText();

        for (int i = 0; i < 4; i++) {
            if (amountLabels[i] != null)
                amountLabels[i].clearText();

            if (amountIcons[i] != null) {
                amountIcons[i].setVisible(false);
                amountIcons[i].remove();
                amountIcons[i] = null;
            }
        }
        for (int i = 0; i < 2; i++) {
            if (costLabels[i] != null)
                costLabels[i].clearText();

            if (costIcons[i] != null) {
                costIcons[i].setVisible(false);
                costIcons[i].remove();
                costIcons[i] = null;
            }
        }

        clockIcon.setVisible(false);
        clockIcon.remove();
        clockIcon = null;

        bonusIcon.setVisible(false);
        bonusIcon.remove();
        bonusIcon = null;
    }

    /**
     * Replaces the main locked text with lockedAltText, refitting it from scale 1.0 in 0.075
     * steps, then re-centers and re-anchors it from the stored origin as setX and setY would.
     */
    public void showAlternateLockedText() {
        textScale = 1.0f;
        mainLabel.setScale(textScale, textScale);
        String labelText = screen.settings.lockedAltText;

        while (true) {
            mainLabel.setText(labelText, screen.saveManager.atlas4, parent, (int) (background.getWidth() * 0.91f));
            if (mainLabel.getLineCount() > 2) {
                textScale -= 0.075f;
                mainLabel.setScale(textScale, textScale);
            } else {
                break;
            }
            labelText = screen.settings.lockedAltText;
        }

        mainLabel.setColor2(GameScreen.colorBlue.r, GameScreen.colorBlue.g, GameScreen.colorBlue.b, GameScreen.colorBlue.a);

        mainLabel.setOriginX((int) (originX + width / 2f - mainLabel.getMaxLineWidth() / 2));

        // Two-line text sits at 15 percent of height plus an offset that grows as the scale drops;
        // one-line text sits at 7.6 percent, for example 7.6 when height is 100 and originY is 0.
        if (mainLabel.getLineCount() != 1)
            mainLabel.setOriginY((float) (originY + height * 0.15f + mainLabel.getRemainingWidth() * (1f - textScale)));
        else
            mainLabel.setOriginY(originY + height * 0.076f);
    }

    /**
     * Computes the real unlocked state from isUnlocked, the current level and the card count for
     * resourceType, then shows either the locked overlay or the panel contents to match.
     */
    public void setUnlocked(boolean isUnlocked, int resourceType) {
        this.unlocked = isUnlocked;

        // The main message follows the argument, not the final state, so it can stay hidden while
        // another rule below shows a different locked message.
        mainLabel.setVisibleLines(!isUnlocked);
        if (secondaryLabel != null)
            secondaryLabel.setVisibleLines(false);
        if (extraLabel != null)
            extraLabel.setVisibleLines(false);

        // Levels 5 to 10 force a locked panel whenever hasSecondLabel is set, showing
        // lockedEarlyLevelText instead.
        if (screen.currentLevel > 4 && screen.currentLevel < 11 && hasSecondLabel) {
            unlocked = false;
            // Created once, on first need; later calls only reposition it, so its fitted line
            // count stays fixed.
            if (extraLabel == null) {
                extraLabel = new WrappedLabel(screen.settings.lockedEarlyLevelText, screen.saveManager.atlas4, parent, (int) (background.getWidth() * 0.91f));
                textScale = 1.0f;
                extraLabel.setScale(textScale, textScale);

                // Steps of 0.05, finer than the 0.075 used for the other labels.
                while (true) {
                    extraLabel.setText(screen.settings.lockedEarlyLevelText, screen.saveManager.atlas4, parent, (int) (background.getWidth() * 0.91f));
                    if (extraLabel.getLineCount() > 2) {
                        textScale -= 0.05f;
                        extraLabel.setScale(textScale, textScale);
                    } else {
                        break;
                    }
                }
            }

            extraLabel.setOriginX((int) (originX + width / 2f - extraLabel.getMaxLineWidth() / 2));
            if (extraLabel.getLineCount() != 1)
                extraLabel.setOriginY(originY + height * 0.15f + extraLabel.getRemainingWidth() * (1f - textScale));
            else
                extraLabel.setOriginY(originY + height * 0.076f);

            extraLabel.setColor2(GameScreen.colorBlue.r, GameScreen.colorBlue.g, GameScreen.colorBlue.b, GameScreen.colorBlue.a);
            extraLabel.setVisibleLines(true);
        }

        // A resourceType of -1 skips this check; otherwise any nonzero card count for that type
        // locks the panel and shows secondaryLabel.
        if (resourceType != -1 && unlocked && screen.resourceState.cardCounts[resourceType] != 0) {
            if (secondaryLabel != null)
                secondaryLabel.setVisibleLines(true);
            unlocked = false;
        }

        // The locked overlay and the background are shown exclusively of each other.
        lockedIcon.setVisible(!unlocked);
        background.setVisible(unlocked);

        // Slots with a zero value stay hidden even when unlocked.
        for (int i = 0; i < 4; i++) {
            if (amounts[i] != 0) {
                amountLabels[i].setTextVisible(unlocked);
                amountIcons[i].setVisible(unlocked);
            } else {
                amountLabels[i].setTextVisible(false);
                amountIcons[i].setVisible(false);
            }
        }

        for (int i = 0; i < 2; i++) {
            if (costs[i] != 0) {
                costLabels[i].setTextVisible(unlocked);
                costIcons[i].setVisible(unlocked);
            } else {
                costLabels[i].setTextVisible(false);
                costIcons[i].setVisible(false);
            }
        }

        clockIcon.setVisible(unlocked);
        bonusIcon.setVisible(unlocked);
        leftLabel.setTextVisible(unlocked);
        rightLabel.setTextVisible(unlocked);
        timeLabel.setTextVisible(unlocked);
    }

    /**
     * Recolors only on a change: a label going from insufficient to sufficient turns white and one
     * going the other way turns to the alert color; zero slots and locked panels are left
     * unchanged.
     */
    public void setAmountSufficient(int index, boolean sufficient) {
        if (amounts[index] != 0 && unlocked) {
            if (!highlighted[index] && sufficient)
                amountLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);

            if (highlighted[index] && !sufficient)
                amountLabels[index].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);

            // Stores the new state so the next call can detect a transition.
            highlighted[index] = sufficient;
        }
    }

    /**
     * Fills one of four amount slots: even slots form the left column and odd slots the right,
     * slots 0 and 1 the upper row and 2 and 3 the lower; highlighted chooses white over the alert
     * color.
     */
    public void setAmount(int slot, int bonusIndex, int production, boolean highlighted) {
        this.highlighted[slot] = highlighted;

        amounts[slot] = production;
        amountLabels[slot].setText("" + screen.formatCompact(production), screen.saveManager.atlas4, this.parent);
        amountLabels[slot].setScale2(0.85f, 0.85f);

        // Centers the label on its column, 59.5 or 88.7 percent of width, replacing the
        // right-aligned position setX gave it.
        if (slot % 2 == 0)
            amountLabels[slot].setX(originX + width * 0.595f - amountLabels[slot].getTextWidth() / 2f);
        else
            amountLabels[slot].setX(originX + width * 0.887f - amountLabels[slot].getTextWidth() / 2f);

        // A zero production hides the slot and keeps the previous icon actor.
        if (production == 0) {
            amountLabels[slot].setTextVisible(false);
            amountIcons[slot].setVisible(false);
        } else {
            // The old icon is detached before a new one from the "rs-" region for bonusIndex takes
            // its place.
            amountIcons[slot].setVisible(false);
            amountIcons[slot].remove();
            amountIcons[slot] = new Image(screen.saveManager.atlas.findRegion("rs-" + bonusIndex));
            parent.addActor(amountIcons[slot]);

            // Fits the icon to the box keeping its aspect ratio: a 40 by 20 region with a 20 by 12
            // box becomes 20 by 10, and a 20 by 40 region becomes 6 by 12.
            float w = amountIcons[slot].getWidth(), h = amountIcons[slot].getHeight();
            if (w > h) {
                amountIcons[slot].setWidth(amountIconWidth);
                amountIcons[slot].setHeight(amountIconWidth / w * h);
            } else {
                amountIcons[slot].setWidth(amountIconHeight / h * w);
                amountIcons[slot].setHeight(amountIconHeight);
            }

            if (slot % 2 == 0)
                amountIcons[slot].setX(originX + width * 0.48f - amountIcons[slot].getWidth() / 2);
            else
                amountIcons[slot].setX(originX + width * 0.76f - amountIcons[slot].getWidth() / 2);

            // Upper row centers at 80 percent of height, lower row at 67.5 percent.
            if (slot < 2)
                amountIcons[slot].setY(originY + height * 0.8f - amountIcons[slot].getHeight() / 2);
            else
                amountIcons[slot].setY(originY + height * 0.675f - amountIcons[slot].getHeight() / 2);
        }

        // Centers the label vertically on the icon, which for a zero slot is the earlier icon left
        // in place.
        amountLabels[slot].setY(amountIcons[slot].getY() + amountIcons[slot].getHeight() / 2 - amountLabels[slot].getTextHeight() / 2f);

        if (this.highlighted[slot])
            amountLabels[slot].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        else
            amountLabels[slot].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
    }

    /**
     * Like setAmount for the two cost slots, but both share one row at 41.5 percent of height, the
     * label is always white and no sufficiency state is kept.
     */
    public void setCost(int slot, int bonusIndex, int cost) {
        costs[slot] = cost;
        costLabels[slot].setText("" + screen.formatCompact(cost), screen.saveManager.atlas4, this.parent);
        costLabels[slot].setScale2(0.85f, 0.85f);
        costLabels[slot].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);

        if (slot % 2 == 0)
            costLabels[slot].setX(originX + width * 0.595f - costLabels[slot].getTextWidth() / 2f);
        else
            costLabels[slot].setX(originX + width * 0.887f - costLabels[slot].getTextWidth() / 2f);

        // A zero cost hides the slot and leaves the earlier icon in place for the label's vertical
        // alignment.
        if (cost == 0) {
            costLabels[slot].setTextVisible(false);
            costIcons[slot].setVisible(false);
        } else {
            costIcons[slot].setVisible(false);
            costIcons[slot].remove();
            costIcons[slot] = new Image(screen.saveManager.atlas.findRegion("rs-" + bonusIndex));
            parent.addActor(costIcons[slot]);

            float w = costIcons[slot].getWidth(), h = costIcons[slot].getHeight();
            if (w > h) {
                costIcons[slot].setWidth(amountIconWidth);
                costIcons[slot].setHeight(amountIconWidth / w * h);
            } else {
                costIcons[slot].setWidth(amountIconHeight / h * w);
                costIcons[slot].setHeight(amountIconHeight);
            }

            if (slot % 2 == 0)
                costIcons[slot].setX(originX + width * 0.48f - costIcons[slot].getWidth() / 2);
            else
                costIcons[slot].setX(originX + width * 0.76f - costIcons[slot].getWidth() / 2);

            costIcons[slot].setY(originY + height * 0.415f - costIcons[slot].getHeight() / 2);
        }

        costLabels[slot].setY(costIcons[slot].getY() + costIcons[slot].getHeight() / 2 - costLabels[slot].getTextHeight() / 2f);
    }

    /**
     * Swaps the large bonus icon for the "rs-" region of bonusIndex, taken from atlas3 unlike the
     * slot icons, and fits it to the bonus box.
     */
    public void setBonusIcon(int bonusIndex) {
        bonusIcon.setVisible(false);
        bonusIcon.remove();

        bonusIcon = new Image(screen.saveManager.atlas3.findRegion("rs-" + bonusIndex));
        parent.addActor(bonusIcon);

        // Same aspect fit as the slot icons: a 100 by 50 region in a 72 by 48 box becomes 72 by
        // 36.
        float w = bonusIcon.getWidth(), h = bonusIcon.getHeight();
        if (w > h) {
            bonusIcon.setWidth(bonusIconWidth);
            bonusIcon.setHeight(bonusIconWidth / w * h);
        } else {
            bonusIcon.setWidth(bonusIconHeight / h * w);
            bonusIcon.setHeight(bonusIconHeight);
        }

        // Centers the icon at 20 percent of width and 59.375 percent of height from the origin.
        bonusIcon.setX(originX + width * 0.2f - bonusIcon.getWidth() / 2);
        bonusIcon.setY(originY + height * 0.59375f - bonusIcon.getHeight() / 2);
    }

    /**
     * Sets the time text and centers it at 24 percent of width, which replaces the left-edge
     * position setX gave it, then places the clock icon just left of the text.
     */
    public void setTime(String timeText) {
        timeLabel.setText(timeText, screen.saveManager.atlas4, parent);
        timeLabel.setScale2(0.85f, 0.85f);
        timeLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        timeLabel.setX(originX + width * 0.24f - timeLabel.getTextWidth() / 2f);
        timeLabel.setY((int) (originY + height * 0.85f));

        // move the clock further left for shorter time strings
        if (timeText.length() == 8)
            clockIcon.setX(timeLabel.getX() - clockIcon.getWidth());
        else if (timeText.length() == 7)
            clockIcon.setX(timeLabel.getX() - clockIcon.getWidth() * 1.125f);
        else
            clockIcon.setX(timeLabel.getX() - clockIcon.getWidth() * 1.25f);
        // Aligns the clock's bottom edge with the time text.
        clockIcon.setY(timeLabel.getY());
    }

    /**
     * Show/hide
     *
     * @param visible board visibility
     */
    public void setVisible(boolean visible) {
        // Leaves lockedIcon and the wrapped locked messages unchanged.
        background.setVisible(visible);
        timeLabel.setTextVisible(visible);
        leftLabel.setTextVisible(visible);
        rightLabel.setTextVisible(visible);

        // All slot icons and labels are shown together, whether or not their slot holds a zero.
        for (int i = 0; i < 4; i++) {
            amountIcons[i].setVisible(visible);
            amountLabels[i].setTextVisible(visible);
        }
        for (int i = 0; i < 2; i++) {
            costIcons[i].setVisible(visible);
            costLabels[i].setTextVisible(visible);
        }

        clockIcon.setVisible(visible);
        bonusIcon.setVisible(visible);
        progressBar.setVisible6(visible);
    }

    /**
     * X position of board
     *
     * @param x x
     */
    public void setX(int x) {
        // Moves the background and every element with a fixed horizontal place; the time label is
        // left-aligned here and re-centered by setTime.
        originX = x;
        background.setX(x);
        lockedIcon.setX(originX);

        // Uses the width of the label's widest line to center it on the panel.
        mainLabel.setOriginX((int) (originX + width / 2f - mainLabel.getMaxLineWidth() / 2));

        if (secondaryLabel != null)
            secondaryLabel.setOriginX((int) (originX + width / 2f - secondaryLabel.getMaxLineWidth() / 2));

        // Centers the bar horizontally by its icon width.
        progressBar.setX((int) (originX + width / 2f - progressBar.getIconWidth() / 2));

        rightLabel.setX(originX + width * 0.69f - rightLabel.getTextWidth() / 2f);
        timeLabel.setX(originX + width * 0.18f);
        leftLabel.setX(originX + width * 0.69f - leftLabel.getTextWidth() / 2f);

        // Right-aligns amount labels to 68 or 96 percent of width; setAmount later re-centers them
        // by column.
        amountLabels[0].setX(originX + width * 0.68f - amountLabels[0].getTextWidth());
        amountLabels[1].setX(originX + width * 0.96f - amountLabels[1].getTextWidth());
        amountLabels[2].setX(originX + width * 0.68f - amountLabels[2].getTextWidth());
        amountLabels[3].setX(originX + width * 0.96f - amountLabels[3].getTextWidth());

        costLabels[0].setX(originX + width * 0.68f - costLabels[0].getTextWidth());
        costLabels[1].setX(originX + width * 0.96f - costLabels[1].getTextWidth());

        bonusIcon.setX(originX + width * 0.2f - bonusIcon.getWidth() / 2);
    }

    /**
     * Y position of board
     *
     * @param y y
     */
    public void setY(int y) {
        // Vertical placements measure from originY by fractions of height, for example 0.87 puts
        // the left label 87 units up when height is 100.
        originY = y;
        background.setY(y);
        lockedIcon.setY(originY);

        // Uses the shared textScale, so a secondaryLabel fitted after mainLabel also sets the
        // scale used to place mainLabel.
        if (mainLabel.getLineCount() != 1)
            mainLabel.setOriginY(originY + height * 0.15f + mainLabel.getRemainingWidth() * (1f - textScale));
        else
            mainLabel.setOriginY(originY + height * 0.076f);

        if (secondaryLabel != null) {
            if (secondaryLabel.getLineCount() != 1)
                secondaryLabel.setOriginY(originY + height * 0.15f + secondaryLabel.getRemainingWidth() * (1f - textScale));
            else
                secondaryLabel.setOriginY(originY + height * 0.076f);
        }

        // The bar sits just above the panel's bottom edge.
        progressBar.setY((int) (originY + height * 0.005f));

        leftLabel.setY((int) (originY + height * 0.87f));
        rightLabel.setY((int) (originY + height * 0.485f));
        timeLabel.setY((int) (originY + height * 0.85f));

        // Row guesses for the amount labels, which setAmount replaces by centering on each icon.
        amountLabels[0].setY(originY + height * 0.74f);
        amountLabels[1].setY(originY + height * 0.74f);
        amountLabels[2].setY(originY + height * 0.61f);
        amountLabels[3].setY(originY + height * 0.61f);

        costLabels[0].setY(originY + height * 0.36f);
        costLabels[1].setY(originY + height * 0.36f);

        // Recenters the bonus icon vertically using its current height.
        bonusIcon.setY(originY + height * 0.59375f - bonusIcon.getHeight() / 2);
    }

}
