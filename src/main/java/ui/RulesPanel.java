/*
 * Builds and lays out a framed scene2d panel that lists up to four quest rule rows (name, optional
 * detail and icon, progress, help button, completion mark) above a strip of cost icons. The
 * constructor creates the fixed frame pieces, sliced from atlas regions, and the per-row texts,
 * buttons and marks once. update(quest) stores the quest, removes the previous rows' icons and
 * backgrounds, calls populate to fill and place the rows, then rebuilds the header bar to fit
 * them, adds cost icons, stacks the frame from the bottom up and sets draw order. The order
 * matters because populate computes rowsHeight, which update uses for the header bar, and
 * showWarnings polls only the rows counted by the last populate.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class RulesPanel {
    private GameScreen screen;
    private Group group;
    private ImageText titleText;
    private Quest currentQuest;
    /**
     * Added to rowsHeight to give the header bar's height in update. It is public, so a caller can
     * change it before the next update.
     */
    public int rowHeight = 84;
    /**
     * Vertical space above the lower bar. It sets both the side bar line and the lowest row's
     * baseline in populate.
     */
    public int rowGap = 50;
    private ImageText subtitleText;
    /**
     * Top frame in three slices. The two 255 px ends and the 50 px middle laid side by side give
     * 255 + 50 + 255 = 560, the value getPanelWidth returns.
     */
    private Image topBarLeft, topBarMid, topBarRight;

    /**
     * Created in update, not the constructor, because its height depends on the row count. It
     * stays null until the first update, and getPanelHeight reads it.
     */
    private Image headerBar, headerBarMid, headerBarRight;
    private Image lowerBarLeft, lowerBarMid, lowerBarRight;
    private Image sideBarLeft, sideBarMid, sideBarRight;
    private Image lowerSideLeft, lowerSideMid, lowerSideRight;
    private Image lowerSideBarLeft, lowerSideBarMid, lowerSideBarRight;
    /**
     * Every per-row or per-cost array holds four entries, the largest number of rule slots or
     * costs a quest is read for.
     */
    private Image costIcons[] = new Image[4];
    private ImageText costTexts[] = new ImageText[4];
    private ImageText ruleNameTexts[] = new ImageText[4];
    private ImageText ruleDetailTexts[] = new ImageText[4];
    private ImageText progressTexts[] = new ImageText[4];
    private Image ruleIcons[] = new Image[4];
    /**
     * Indexed [row][column]: name, detail and progress backgrounds. populate creates them and
     * clearRows removes them.
     */
    private Image rowBackgrounds[][] = new Image[4][3];
    private Image backdrop;
    private Button helpButtons[] = new Button[4];
    private Image completedMarks[] = new Image[4];
    /**
     * Number of quest slots not equal to -1, set by populate. showWarnings and the layout loops
     * only visit indices below it.
     */
    private int rowCount;
    /**
     * Total height of all rows with 8 px gaps between them but none after the last. update uses it
     * to size the header bar.
     */
    private int rowsHeight;

    /**
     * All actors go into one child group, so setPanelX and setPanelY move the whole panel and
     * every position below is local to it.
     */
    public RulesPanel(GameScreen screen, Group parent) {
        this.screen = screen;
        this.group = new Group();
        parent.addActor(this.group);
        // Both texts are created with a settings colour, then recoloured gold through setColor3.
        this.titleText = new ImageText(this.screen.settings.colorRust, this.screen.saveManager.atlas, this.group);
        titleText.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        subtitleText = new ImageText(this.screen.settings.colorBeige, this.screen.saveManager.atlas, this.group);
        subtitleText.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        // The left slice takes the first 255 px of the region. The middle takes 50 px centred on x
        // 144 (offset 119). The right slice takes the last 255 px of a 288 px span (offset 33), so
        // the ends overlap in the source but not on screen.
        TextureRegion source = screen.saveManager.atlas.findRegion("darkbgt-d");
        TextureRegion part = new TextureRegion(source.getTexture(), source.getRegionX(), source.getRegionY(), 255, 23);
        topBarLeft = new Image(part);
        this.group.addActor(topBarLeft);
        part = new TextureRegion(source.getTexture(), source.getRegionX() + 144 - 25, source.getRegionY(), 50, 23);
        topBarMid = new Image(part);
        this.group.addActor(topBarMid);
        part = new TextureRegion(source.getTexture(), source.getRegionX() + 288 - 255, source.getRegionY(), 255, 23);
        topBarRight = new Image(part);
        this.group.addActor(topBarRight);
        source = screen.saveManager.atlas.findRegion("darkbgt");
        part = new TextureRegion(source.getTexture(), source.getRegionX(), source.getRegionY(), 255, 23);
        lowerBarLeft = new Image(part);
        // The lower bar reuses the top-edge art flipped vertically. Setting the origin to the
        // centre first makes the scale of -1 mirror the slice in place instead of about its bottom
        // edge.
        lowerBarLeft.setOrigin(lowerBarLeft.getWidth() / 2, lowerBarLeft.getHeight() / 2);
        lowerBarLeft.setScale(1, -1);
        this.group.addActor(lowerBarLeft);
        part = new TextureRegion(source.getTexture(), source.getRegionX() + 144 - 25, source.getRegionY(), 50, 23);
        lowerBarMid = new Image(part);
        // For a vertical flip only the origin's y matters, and all three lower slices are 23 px
        // tall.
        lowerBarMid.setOrigin(lowerBarLeft.getWidth() / 2, lowerBarLeft.getHeight() / 2);
        lowerBarMid.setScale(1, -1);
        this.group.addActor(lowerBarMid);
        part = new TextureRegion(source.getTexture(), source.getRegionX() + 288 - 255, source.getRegionY(), 255, 23);
        lowerBarRight = new Image(part);
        lowerBarRight.setOrigin(lowerBarRight.getWidth() / 2, lowerBarRight.getHeight() / 2);
        lowerBarRight.setScale(1, -1);
        this.group.addActor(lowerBarRight);
        // Thin 4 px divider line sliced the same way: 230 px ends and a 90 px middle centred on
        // 139. This gives 550 px in all.
        source = screen.saveManager.atlas.findRegion("darkbgl");
        part = new TextureRegion(source.getTexture(), source.getRegionX(), source.getRegionY(), 230, 4);
        sideBarLeft = new Image(part);
        this.group.addActor(sideBarLeft);
        part = new TextureRegion(source.getTexture(), source.getRegionX() + 139 - 45, source.getRegionY(), 90, 4);
        sideBarMid = new Image(part);
        this.group.addActor(sideBarMid);
        part = new TextureRegion(source.getTexture(), source.getRegionX() + 278 - 230, source.getRegionY(), 230, 4);
        sideBarRight = new Image(part);
        this.group.addActor(sideBarRight);
        source = screen.saveManager.atlas.findRegion("darkbgm-d");
        part = new TextureRegion(source.getTexture(), source.getRegionX(), source.getRegionY(), 255, 10);
        lowerSideLeft = new Image(part);
        // The strip is stretched to 45% of the subtitle's text height. The middle and right pieces
        // copy that height so the three line up.
        lowerSideLeft.setHeight(subtitleText.getTextHeight() * 0.45f);
        this.group.addActor(lowerSideLeft);
        part = new TextureRegion(source.getTexture(), source.getRegionX() + 144 - 25, source.getRegionY(), 50, 10);
        lowerSideMid = new Image(part);
        lowerSideMid.setHeight(lowerSideLeft.getHeight());
        this.group.addActor(lowerSideMid);
        part = new TextureRegion(source.getTexture(), source.getRegionX() + 288 - 255, source.getRegionY(), 255, 10);
        lowerSideRight = new Image(part);
        lowerSideRight.setHeight(lowerSideLeft.getHeight());
        this.group.addActor(lowerSideRight);
        // A second divider built exactly like the first. update places it under the strip that
        // hangs below the top bar.
        source = screen.saveManager.atlas.findRegion("darkbgl");
        part = new TextureRegion(source.getTexture(), source.getRegionX(), source.getRegionY(), 230, 4);
        lowerSideBarLeft = new Image(part);
        this.group.addActor(lowerSideBarLeft);
        part = new TextureRegion(source.getTexture(), source.getRegionX() + 139 - 45, source.getRegionY(), 90, 4);
        lowerSideBarMid = new Image(part);
        this.group.addActor(lowerSideBarMid);
        part = new TextureRegion(source.getTexture(), source.getRegionX() + 278 - 230, source.getRegionY(), 230, 4);
        lowerSideBarRight = new Image(part);
        this.group.addActor(lowerSideBarRight);
        // A plain white region tinted to a solid colour. Its width is the 550 px of the divider,
        // and its height is 1.125 times the subtitle's text height.
        backdrop = new Image(screen.saveManager.atlas.findRegion("white"));
        backdrop.setWidth(sideBarLeft.getWidth() + sideBarRight.getWidth() + sideBarMid.getWidth());
        backdrop.setColor(0, 0.2784313725490196f, 0.5137254901960784f, 1);
        backdrop.setHeight(subtitleText.getTextHeight() * 1.125f);
        this.group.addActor(backdrop);
        // Placeholder cost texts. update hides them all, then fills and shows one for each
        // non-zero cost.
        for (int x = 0; x < 4; x++) {
            this.costTexts[x] = new ImageText("-", screen.saveManager.atlas, this.group);
        }
        // Never added to the group. It is read only for the minirules region's width-to-height
        // ratio, used to size the help buttons.
        Image rulesIcon = new Image(screen.saveManager.atlas.findRegion("minirules"));
        int rulesIconWidth = (int) rulesIcon.getWidth();
        int rulesIconHeight = (int) rulesIcon.getHeight();
        for (int x = 0; x < 4; x++) {
            completedMarks[x] = new Image(screen.saveManager.atlas.findRegion("completed"));
            completedMarks[x].setVisible(false);
            this.group.addActor(completedMarks[x]);
            // Both size pairs come from the completed mark's size, scaled by 0.9 and by 1.2 or
            // 1.25. Each width is also multiplied by the minirules aspect ratio so the icon keeps
            // its proportions.
            helpButtons[x] = new Button(screen.saveManager.atlas.findRegion("minirules"), screen.saveManager.atlas.findRegion("white"), this.group, screen.stageHelper, (int) (completedMarks[x].getWidth() * 0.9f * (float)rulesIconWidth / (float)rulesIconHeight), (int) (completedMarks[x].getHeight() * 0.9f), (int) (completedMarks[x].getWidth() * 1.2f * (float)rulesIconWidth / (float)rulesIconHeight), (int) (completedMarks[x].getHeight() * 1.25f));
            helpButtons[x].setVisible4(true);
            ruleNameTexts[x] = new ImageText("-", screen.saveManager.atlas, this.group);
            ruleDetailTexts[x] = new ImageText("-", screen.saveManager.atlas, this.group);
            progressTexts[x] = new ImageText("-", screen.saveManager.atlas, this.group);
        }
    }

    /**
     * Removes the actors that populate creates for each call (rule icons and row backgrounds) and
     * nulls them, so the null checks in populate and update skip them. Name, detail and progress
     * texts are owned by the constructor and are only emptied. Help buttons and marks stay, and
     * populate resets their visibility.
     */
    private void clearRows() {
        for (int x = 0; x < 4; x++) {
            if (ruleIcons[x] != null) {
                ruleIcons[x].setVisible(false);
                ruleIcons[x].remove();
                ruleIcons[x] = null;
            }
            ruleNameTexts[x].clearText();
            ruleDetailTexts[x].clearText();
            progressTexts[x].clearText();
            for (int column = 0; column < 3; column++) {
                if (rowBackgrounds[x][column] != null) {
                    rowBackgrounds[x][column].setVisible(false);
                    rowBackgrounds[x][column].remove();
                    rowBackgrounds[x][column] = null;
                }
            }
        }
    }

    /**
     * Meant to be polled. For each shown row whose help button reports a click, it plays a sound
     * and passes the current quest and row index to the progress handler. It depends on update
     * having set currentQuest and rowCount.
     */
    public void showWarnings() {
        for (int x = 0; x < rowCount; x++) {
            if (helpButtons[x].consumeClick()) {
                this.screen.saveManager.playSound("questionmark");
                this.screen.gameEffects.progress.handleAction(this.currentQuest, x);
            }
        }
    }

    /**
     * Fills texts for each used slot, picks column widths from the first slot's id, then creates
     * row backgrounds and positions everything. Rows are read as indices 0 to rowCount-1, so the
     * used slots are expected to come first in slotIds.
     */
    public void populate(Quest quest) {
        int columnWidths[] = new int[3];
        this.rowCount = 0;
        int maxTarget = 0;
        for (int x = 0; x < 4; x++) {
            // Every help button and mark is hidden first. The placement loop below shows them
            // again only for the rows in use.
            helpButtons[x].setVisible4(false);
            completedMarks[x].setVisible(false);
            if (quest.slotIds[x] != -1) {
                this.rowCount++;
            }
            // maxTarget is taken over all four slots, whether used or not. It widens the progress
            // column when the targets have many digits.
            int target = quest.maxCounts[x];
            if (target > maxTarget)
                maxTarget = target;
        }
        for (int x = 0; x < 3; x++) {
            columnWidths[x] = 0;
        }
        // 3 = name, detail and progress columns; 2 = name and progress only
        int layoutMode = 0;
        // A first slot of -1, or an id in neither list, leaves all widths at 0 and layoutMode at
        // 0.
        switch (quest.slotIds[0]) {
            case -1:
                break;
            case 4:
            case 6:
            case 10:
            case 12:
            case 13:
            case 14:
            case 20:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
                // Two-column layout at width 560: 140 + 304 + 112 = 556 px. The detail column is
                // still built but only serves as extra room for the name.
                columnWidths[0] = (int) (getPanelWidth() * 0.25f);
                columnWidths[1] = (int) (getPanelWidth() * 0.55f - 4);
                columnWidths[2] = (int) (getPanelWidth() * 0.2f);
                layoutMode = 2;
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
            case 11:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 29:
            case 30:
                // Three-column layout: 140 + 300 + 112 plus the 4 px gap placed after the name
                // column also gives 556 px. The extra 4 px taken from the middle width pays for
                // that gap.
                columnWidths[0] = (int) (getPanelWidth() * 0.25f);
                columnWidths[1] = (int) (getPanelWidth() * 0.55f - 8);
                columnWidths[2] = (int) (getPanelWidth() * 0.2f);
                // A target of 1500 passes both tests, so the later block wins: 123, 272 and 156
                // px. A target of 150 gives 140, 286 and 126 px.
                if (maxTarget > 99) {
                    columnWidths[0] = (int) (getPanelWidth() * 0.25f);
                    columnWidths[1] = (int) (getPanelWidth() * 0.525f - 8);
                    columnWidths[2] = (int) (getPanelWidth() * 0.225f);
                }
                if (maxTarget > 999) {
                    columnWidths[0] = (int) (getPanelWidth() * 0.22f);
                    columnWidths[1] = (int) (getPanelWidth() * 0.5f - 8);
                    columnWidths[2] = (int) (getPanelWidth() * 0.28f);
                }
                layoutMode = 3;
                break;
        }
        for (int s = 0; s < rowCount; s++) {
            // Slot 1 writes its own name (count prefix plus timer) and then falls into the shared
            // branch. That branch skips the name for slot 1 so it is not overwritten.
            switch (quest.slotIds[s]) {
                case 1:
                    ruleNameTexts[s].setText(this.screen.settings.countPrefix + " " + quest.timers[s], this.screen.saveManager.atlas, this.group);
                    // falls through
                case 0:
                case 2:
                case 3:
                case 5:
                case 7:
                case 8:
                case 9:
                case 11:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 21:
                case 22:
                case 29:
                case 30:
                    if ((quest.slotIds[s] != 1)) {
                        // Slot 7 and slots 15 to 17 use fixed names from settings. Every other id
                        // indexes ruleNames directly.
                        if (quest.slotIds[s] == 7) {
                            ruleNameTexts[s].setText(this.screen.settings.specialRuleName, this.screen.saveManager.atlas, this.group);
                        }
                        else if (quest.slotIds[s] == 15 || quest.slotIds[s] == 16 || quest.slotIds[s] == 17) {
                            ruleNameTexts[s].setText(this.screen.settings.groupRuleName, this.screen.saveManager.atlas, this.group);
                        }
                        else {
                            ruleNameTexts[s].setText(this.screen.settings.ruleNames[quest.slotIds[s]], this.screen.saveManager.atlas, this.group);
                        }
                    }
                    ruleNameTexts[s].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
                    // These tests are disjoint, and together they cover every id in this branch,
                    // so each three-column row gets exactly one detail text chosen by its slot id.
                    if (quest.slotIds[s] == 0 || quest.slotIds[s] == 1 || quest.slotIds[s] == 11) {
                        ruleDetailTexts[s].setText(this.screen.gameEffects.getItemName(quest.counts[s]), this.screen.saveManager.atlas, this.group);
                    }
                    if (quest.slotIds[s] == 18) {
                        ruleDetailTexts[s].setText(this.screen.settings.countPrefix + " " + quest.maxCounts[s], this.screen.saveManager.atlas, this.group);
                    }
                    if (quest.slotIds[s] == 2 || quest.slotIds[s] == 22) {
                        ruleDetailTexts[s].setText(this.screen.settings.resourceNames[quest.counts[s]], this.screen.saveManager.atlas, this.group);
                    }
                    if (quest.slotIds[s] == 8 || quest.slotIds[s] == 21 || quest.slotIds[s] == 29 || quest.slotIds[s] == 30) {
                        // Only the value modulo 1000 selects the item name, so a count of 1005
                        // shows itemNames[5].
                        ruleDetailTexts[s].setText(this.screen.settings.itemNames[quest.counts[s] % 1000], this.screen.saveManager.atlas, this.group);
                    }
                    if (quest.slotIds[s] == 7) {
                        ruleDetailTexts[s].setText(this.screen.settings.ruleNames[quest.slotIds[s]], this.screen.saveManager.atlas, this.group);
                    }
                    if (quest.slotIds[s] == 5) {
                        ruleDetailTexts[s].setText(this.screen.settings.typeNames[quest.counts[s]], this.screen.saveManager.atlas, this.group);
                    }
                    if (quest.slotIds[s] == 3) {
                        ruleDetailTexts[s].setText(this.screen.settings.fixedRuleDetail, this.screen.saveManager.atlas, this.group);
                    }
                    if (quest.slotIds[s] == 9) {
                        ruleDetailTexts[s].setText(this.screen.specialState.boardHandler.describeResearch(quest.timers[s], quest.counts[s]), this.screen.saveManager.atlas, this.group);
                    }
                    if (quest.slotIds[s] == 15) {
                        ruleDetailTexts[s].setText(this.screen.settings.variantNames[2], this.screen.saveManager.atlas, this.group);
                    }
                    if (quest.slotIds[s] == 16) {
                        ruleDetailTexts[s].setText(this.screen.settings.variantNames[4], this.screen.saveManager.atlas, this.group);
                    }
                    if (quest.slotIds[s] == 17) {
                        ruleDetailTexts[s].setText(this.screen.settings.variantNames[3], this.screen.saveManager.atlas, this.group);
                    }
                    if (quest.slotIds[s] == 19) {
                        ruleDetailTexts[s].setText(this.screen.settings.resourceNames[120], this.screen.saveManager.atlas, this.group);
                    }
                    // Resource slots also get an icon named "rs-" plus the count. Its longer side
                    // is scaled to 1.25 times row 0's text height and the shorter side keeps the
                    // ratio. With a size of 40, an 80×40 image becomes 40×20.
                    if (quest.slotIds[s] == 2 || quest.slotIds[s] == 22) {
                        ruleIcons[s] = new Image(screen.saveManager.atlas.findRegion("rs-" + quest.counts[s]));
                        group.addActor(ruleIcons[s]);
                        int iconSize = (int) (ruleNameTexts[0].getTextHeight() * 1.25f);
                        float iconWidth = ruleIcons[s].getWidth();
                        float iconHeight = ruleIcons[s].getHeight();
                        if (iconWidth > iconHeight) {
                            ruleIcons[s].setWidth(iconSize);
                            ruleIcons[s].setHeight(iconSize / iconWidth * iconHeight);
                        }
                        else {
                            ruleIcons[s].setWidth(iconSize / iconHeight * iconWidth);
                            ruleIcons[s].setHeight(iconSize);
                        }
                    }
                    ruleDetailTexts[s].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
                    // Progress reads as "total/target", each number passed through the screen's
                    // number format.
                    progressTexts[s].setText(screen.numberFormat.format(quest.totals[s]) + "/" + screen.numberFormat.format(quest.maxCounts[s]), screen.saveManager.atlas, this.group);
                    progressTexts[s].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
                    break;
                case 4:
                case 6:
                case 10:
                case 12:
                case 13:
                case 14:
                case 20:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                    // Two-column ids get a name and progress only. Their detail text stays empty
                    // after clearRows.
                    ruleNameTexts[s].setText(this.screen.settings.ruleNames[quest.slotIds[s]], this.screen.saveManager.atlas, this.group);
                    ruleNameTexts[s].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
                    progressTexts[s].setText(screen.numberFormat.format(quest.totals[s]) + "/" + screen.numberFormat.format(quest.maxCounts[s]), screen.saveManager.atlas, this.group);
                    progressTexts[s].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
                    break;
            }
        }
        // Each row is 1.25 times the text height, and rows are spaced 8 px apart. With a text
        // height of 32: lineHeight is 40, and 3 rows give 3 × 48 − 8 = 136.
        int lineHeight = (int) (ruleNameTexts[0].getTextHeight() * 1.25f);
        this.rowsHeight = this.rowCount * (lineHeight + 8) - 8;
        // The lowest row sits at rowGap + 23 (lower bar height) + 12 − 2 above the panel bottom.
        // topRowY then adds one row step for each further row, and the rows are placed downward
        // from it. With rowGap 50, 3 rows and lineHeight 40, the rows land at 179, 131 and 83.
        int topRowY = (int) (this.rowGap + lowerBarLeft.getHeight() + 12 + (this.rowCount - 1) * (lineHeight + 8) - 2);
        for (int x = 0; x < this.rowCount; x++) {
            // Name column: the region's left edge cut to its column width. Detail column: a 4 px
            // slice at x 144 stretched to its width. Progress column: the region's right edge,
            // ending at 288, cut to its width. All three are lineHeight tall.
            TextureRegion source = screen.saveManager.atlas.findRegion("darkbgm-d");
            TextureRegion part = new TextureRegion(source.getTexture(), source.getRegionX(), source.getRegionY(), columnWidths[0], 10);
            rowBackgrounds[x][0] = new Image(part);
            group.addActor(rowBackgrounds[x][0]);
            rowBackgrounds[x][0].setHeight(lineHeight);
            part = new TextureRegion(source.getTexture(), source.getRegionX() + 144, source.getRegionY(), 4, 10);
            rowBackgrounds[x][1] = new Image(part);
            group.addActor(rowBackgrounds[x][1]);
            rowBackgrounds[x][1].setWidth(columnWidths[1]);
            rowBackgrounds[x][1].setHeight(lineHeight);
            part = new TextureRegion(source.getTexture(), source.getRegionX() + 288 - columnWidths[2], source.getRegionY(), columnWidths[2], 10);
            rowBackgrounds[x][2] = new Image(part);
            group.addActor(rowBackgrounds[x][2]);
            rowBackgrounds[x][2].setHeight(lineHeight);
        }
        for (int x = 0; x < this.rowCount; x++) {
            rowBackgrounds[x][0].setX(0);
            rowBackgrounds[x][0].setY(topRowY -  x * (lineHeight + 8));
            // The name gets 16 px of padding inside its column. In the two-column layout it may
            // also run across the unused detail column.
            int nameMaxWidth = (int) (rowBackgrounds[x][0].getWidth() - 16);
            if (layoutMode == 2) {
                nameMaxWidth = (int) (rowBackgrounds[x][0].getWidth() + rowBackgrounds[x][1].getWidth() - 12);
            }
            float nameScale = 1.0f;
            // The text shrinks in 5% steps until it fits. For example, a name 10% too wide ends at
            // scale 0.9.
            while (ruleNameTexts[x].getTextWidth() > nameMaxWidth) {
                nameScale -= 0.05f;
                ruleNameTexts[x].setScale2(nameScale, nameScale);
            }
            // Names of one character or less are left where they are.
            if (ruleNameTexts[x].getText().length() > 1) {
                ruleNameTexts[x].setX(rowBackgrounds[x][0].getX() + 20);
                // The text is centred on the row at 0.6 of its height. A term proportional to (1 −
                // scale) offsets the shrink.
                ruleNameTexts[x].setY(rowBackgrounds[x][0].getY() + ((int) lineHeight / 2) - (ruleNameTexts[x].getTextHeight() * 0.6f) + (ruleNameTexts[x].getTextHeight() * (1 - nameScale)));
            }
            // Only the three-column layout leaves the 4 px gap between the name and detail
            // backgrounds.
            if (layoutMode == 3) {
                rowBackgrounds[x][1].setX(rowBackgrounds[x][0].getX() + rowBackgrounds[x][0].getWidth() +  4);
            }
            else {
                rowBackgrounds[x][1].setX(rowBackgrounds[x][0].getX() + rowBackgrounds[x][0].getWidth());
            }
            rowBackgrounds[x][1].setY(rowBackgrounds[x][0].getY());
            if (layoutMode == 3) {
                // Room is kept for the help button, and a second button width is kept when a
                // resource icon shares the column.
                int detailMaxWidth = (int) (rowBackgrounds[x][1].getWidth() - 16 - helpButtons[x].getWidth());
                if (ruleIcons[x] != null) {
                    detailMaxWidth -= helpButtons[x].getWidth();
                }
                float detailScale = 1;
                while (ruleDetailTexts[x].getTextWidth() > detailMaxWidth) {
                    detailScale -= 0.05f;
                    ruleDetailTexts[x].setScale2(detailScale, detailScale);
                }
                ruleDetailTexts[x].setX(rowBackgrounds[x][1].getX() + 16);
                ruleDetailTexts[x].setY(rowBackgrounds[x][1].getY() + ((int) lineHeight / 2) - (ruleDetailTexts[x].getTextHeight() * 0.6f) + (ruleDetailTexts[x].getTextHeight() * (1 - detailScale)));
                // The icon sits 4 px into the detail column, centred vertically, and the detail
                // text moves to 12 px past the icon's right edge.
                if (ruleIcons[x] != null) {
                    ruleIcons[x].setX(rowBackgrounds[x][1].getX() + 4);
                    ruleIcons[x].setY(rowBackgrounds[x][1].getY() + ((float)rowBackgrounds[x][1].getHeight() / 2) - ((float)ruleIcons[x].getHeight() / 2));
                    ruleDetailTexts[x].setX(ruleIcons[x].getX() + ruleIcons[x].getWidth() + 12);
                }
            }
            // The progress background is right-aligned to the 560 px panel edge.
            rowBackgrounds[x][2].setX(this.getPanelWidth() - rowBackgrounds[x][2].getWidth());
            rowBackgrounds[x][2].setY(rowBackgrounds[x][1].getY());
            // A row counts as complete once total reaches target. Then its progress text and help
            // button are hidden and the completed mark is shown.
            if ((quest.totals[x] < quest.maxCounts[x])) {
                progressTexts[x].setTextVisible(true);
                helpButtons[x].setVisible4(true);
                completedMarks[x].setVisible(false);
            }
            else {
                progressTexts[x].setTextVisible(false);
                helpButtons[x].setVisible4(false);
                completedMarks[x].setVisible(true);
            }
            // The mark and progress text are right-aligned 20 px in from the panel edge. The help
            // button sits left of the progress column, one and 0.14 of its own width away.
            completedMarks[x].setX(this.getPanelWidth() - completedMarks[x].getWidth() - 20);
            completedMarks[x].setY(rowBackgrounds[x][2].getY() + ((float)rowBackgrounds[x][2].getHeight() / 2) - ((float)completedMarks[x].getHeight() / 2));
            progressTexts[x].setX(this.getPanelWidth() - progressTexts[x].getTextWidth() - 20);
            progressTexts[x].setY(rowBackgrounds[x][2].getY() + ((int)(lineHeight / 2)) - (progressTexts[x].getTextHeight() * 0.6f));
            helpButtons[x].setX((int) (rowBackgrounds[x][2].getX() - helpButtons[x].getWidth() * 1.14f));
            helpButtons[x].setZ(1000);
            helpButtons[x].setY((int) (rowBackgrounds[x][2].getY() + ((float) rowBackgrounds[x][2].getHeight() / 2) - (helpButtons[x].getHeight() / 2)));
            // Slot 3 never shows a help button, even while incomplete.
            if (quest.slotIds[x] == 3) {
                helpButtons[x].setVisible4(false);
            }
        }
    }

    /**
     * Sum of the top bar, the header bar and the lower bar. With rowHeight 84 and the 3-row
     * example: 23 + 220 + 23 = 266. headerBar exists only after update has run.
     */
    public int getPanelHeight() {
        return (int) (topBarLeft.getHeight() + headerBar.getHeight() + lowerBarLeft.getHeight());
    }

    public int getPanelWidth() {
        // Matches the 255 + 50 + 255 px width of the three frame slices.
        return 560;
    }

    public void setPanelX(int x) {
        this.group.setX(x);
    }

    public void setPanelY(int y) {
        this.group.setY(y);
    }

    /**
     * The order matters. currentQuest is stored for showWarnings, the old row actors are cleared
     * before populate makes new ones, and populate runs before the header bar because it sets
     * rowsHeight.
     */
    public void update(Quest quest) {
        this.currentQuest = quest;
        clearRows();
        populate(currentQuest);
        // Non-zero costs are counted over all four slots, but icons are built for indices 0 to
        // count−1, so the non-zero costs are expected first. Old cost icons are removed and every
        // cost text is hidden before rebuilding.
        int numAnswerIcons = 0;
        for (int x = 0; x < 4;x++) {
            if (costIcons[x] != null) {
                costIcons[x].clearActions();
                costIcons[x].setVisible(false);
                costIcons[x].remove();
                costIcons[x] = null;
            }
            if (currentQuest.costs[x] != 0) {
                numAnswerIcons ++;
            }
            costTexts[x].setTextVisible(false);
        }
        // The header bar is rebuilt on each update because its height follows the row count. The
        // previous three slices are taken off the group first.
        if (headerBar != null) {
            headerBar.setVisible(false);
            headerBar.remove();
            headerBar = null;
            headerBarMid.setVisible(false);
            headerBarMid.remove();
            headerBarMid = null;
            headerBarRight.setVisible(false);
            headerBarRight.remove();
            headerBarRight = null;
        }
        TextureRegion source = this.screen.saveManager.atlas.findRegion("darkbgm");
        TextureRegion part = new TextureRegion(source.getTexture(), source.getRegionX(), source.getRegionY(), 255, 10);
        headerBar = new Image(part);
        headerBar.setHeight(rowHeight + this.rowsHeight);
        this.group.addActor(headerBar);
        part = new TextureRegion(source.getTexture(), source.getRegionX() + 144 - 25, source.getRegionY(), 50, 10);
        headerBarMid = new Image(part);
        headerBarMid.setHeight(headerBar.getHeight());
        this.group.addActor(headerBarMid);
        part = new TextureRegion(source.getTexture(), source.getRegionX() + 288 - 255, source.getRegionY(), 255, 10);
        headerBarRight = new Image(part);
        headerBarRight.setHeight(headerBar.getHeight());
        this.group.addActor(headerBarRight);
        for (int x = 0; x < numAnswerIcons; x++) {
            costIcons[x] = new Image(this.screen.saveManager.atlas.findRegion("rs-" + currentQuest.values[x]));
            // Cost icons fit in 1.4 times the lower bar height (23 × 1.4 = 32 px), longer side
            // first, keeping their ratio.
            int iconSize = (int) (lowerBarLeft.getHeight() * 1.4f);
            float iconWidth = costIcons[x].getWidth();
            float iconHeight = costIcons[x].getHeight();
            if (iconWidth > iconHeight) {
                costIcons[x].setWidth(iconSize);
                costIcons[x].setHeight(iconSize / iconWidth * iconHeight);
            }
            else {
                costIcons[x].setWidth(iconSize / iconHeight * iconWidth);
                costIcons[x].setHeight(iconSize);
            }
            this.group.addActor(costIcons[x]);
            costTexts[x].setText(this.screen.numberFormat.format(currentQuest.costs[x]), this.screen.saveManager.atlas, this.group);
            costTexts[x].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
            // Pairs are spread over 1.2 times the 560 px bar width, starting 10% to the left. With
            // 2 costs, the pair centres fall at −56 + 224 = 168 and −56 + 448 = 392. Each pair of
            // text and icon is then centred on its point.
            float lowerBarMaxWidth = lowerBarLeft.getWidth() + lowerBarMid.getWidth() + lowerBarRight.getWidth();
            costTexts[x].setX(lowerBarLeft.getX() - lowerBarMaxWidth * 0.10f + lowerBarMaxWidth * 1.2f / (numAnswerIcons + 1) * (x + 1) - (costIcons[x].getWidth() + costTexts[x].getTextWidth()) / 2);
            costTexts[x].setY(lowerBarLeft.getHeight() * 0.25f);
            costTexts[x].setTextVisible(true);
            // The icon follows its number with a gap of a quarter text height and is centred near
            // 0.7 of the text's height.
            costIcons[x].setX(costTexts[x].getX() + costTexts[x].getTextHeight() / 4 + costTexts[x].getTextWidth());
            costIcons[x].setY(costTexts[x].getY() + costTexts[x].getTextHeight() * 0.7f - costIcons[x].getHeight() / 2);
        }
        // The frame stacks bottom-up: the lower bar at y 0, the header bar on top of it at y 23,
        // and the top bar above the header. All three rows of slices share the x positions 0, 255
        // and 305.
        topBarLeft.setX(0);
        topBarMid.setX(topBarLeft.getX() + topBarLeft.getWidth());
        topBarRight.setX(topBarMid.getX() + topBarMid.getWidth());
        headerBar.setX(topBarLeft.getX());
        headerBarMid.setX(topBarMid.getX());
        headerBarRight.setX(topBarRight.getX());
        lowerBarLeft.setX(topBarLeft.getX());
        lowerBarMid.setX(topBarMid.getX());
        lowerBarRight.setX(topBarRight.getX());
        lowerBarLeft.setY(0);
        lowerBarMid.setY(lowerBarLeft.getY());
        lowerBarRight.setY(lowerBarLeft.getY());
        headerBar.setY(lowerBarLeft.getY() + lowerBarLeft.getHeight());
        headerBarMid.setY(headerBar.getY());
        headerBarRight.setY(headerBar.getY());
        topBarLeft.setY(headerBar.getY() + headerBar.getHeight());
        topBarMid.setY(topBarLeft.getY());
        topBarRight.setY(topBarLeft.getY());
        lowerSideLeft.setX(headerBar.getX());
        lowerSideMid.setX(headerBarMid.getX());
        lowerSideRight.setX(headerBarRight.getX());
        // The strip hangs directly under the top bar, and the second divider hangs under that
        // strip.
        lowerSideLeft.setY(topBarLeft.getY() - lowerSideLeft.getHeight());
        lowerSideMid.setY(lowerSideLeft.getY());
        lowerSideRight.setY(lowerSideLeft.getY());
        // The divider is inset 5 px and sits rowGap above the lower bar (y 73 with the defaults).
        // The lowest row at y 83 clears it by 10 px.
        sideBarLeft.setX(topBarLeft.getX() + 5);
        sideBarMid.setX(sideBarLeft.getX() + sideBarLeft.getWidth());
        sideBarRight.setX(sideBarMid.getX() + sideBarMid.getWidth());
        sideBarLeft.setY(lowerBarLeft.getY() + lowerBarLeft.getHeight() + rowGap);
        sideBarMid.setY(sideBarLeft.getY());
        sideBarRight.setY(sideBarLeft.getY());
        lowerSideBarLeft.setX(sideBarLeft.getX());
        lowerSideBarMid.setX(sideBarLeft.getX() + sideBarLeft.getWidth());
        lowerSideBarRight.setX(sideBarMid.getX() + sideBarMid.getWidth());
        lowerSideBarLeft.setY(lowerSideLeft.getY() - lowerSideBarLeft.getHeight());
        lowerSideBarMid.setY(lowerSideBarLeft.getY());
        lowerSideBarRight.setY(lowerSideBarLeft.getY());
        // Both texts are centred on the middle slice's centre using the subtitle's width. The
        // title sits near the top of the top bar, and the subtitle sits below the divider line.
        this.titleText.setX(topBarMid.getX() + topBarMid.getWidth() / 2 - subtitleText.getTextWidth() / 2);
        this.titleText.setY(topBarLeft.getY() + topBarLeft.getHeight() - subtitleText.getTextHeight() * 1.375f);
        this.subtitleText.setX(topBarMid.getX() + topBarMid.getWidth() / 2 - subtitleText.getTextWidth() / 2);
        this.subtitleText.setY(sideBarLeft.getY() - subtitleText.getTextHeight() * 1.2f);
        backdrop.setX(sideBarLeft.getX());
        backdrop.setY(sideBarLeft.getY() - backdrop.getHeight());
        // Frame pieces take indices 0 to 18. Later indices such as 50, 90 and 100 exceed the child
        // count, and scene2d then moves the actor to the end, so the order of these calls decides
        // the final stacking.
        topBarLeft.setZIndex(0);
        headerBar.setZIndex(1);
        lowerBarLeft.setZIndex(2);
        topBarMid.setZIndex(3);
        headerBarMid.setZIndex(4);
        lowerBarMid.setZIndex(5);
        topBarRight.setZIndex(6);
        headerBarRight.setZIndex(7);
        lowerBarRight.setZIndex(8);
        lowerSideLeft.setZIndex(9);
        lowerSideMid.setZIndex(10);
        lowerSideRight.setZIndex(11);
        sideBarLeft.setZIndex(12);
        sideBarMid.setZIndex(13);
        sideBarRight.setZIndex(14);
        lowerSideBarLeft.setZIndex(15);
        lowerSideBarMid.setZIndex(16);
        lowerSideBarRight.setZIndex(17);
        backdrop.setZIndex(18);
        for (int x = 0; x <  4; x++) {
            // Each cost text gets its own layer: 30, 40, 50 and 60.
            costTexts[x].setLayer(30 + x * 10);
        }
        for (int x = 0; x <  4; x++) {
            for (int s = 0; s < 3; s++) {
                if (rowBackgrounds[x][s] != null) {
                    rowBackgrounds[x][s].setZIndex(50);
                }
            }
        }
        // The row texts go above their backgrounds (name 60, detail 70, progress 80), and resource
        // icons are moved to the front after them.
        for (int x = 0; x <  4; x++) {
            for (int s = 0; s < 3; s++) {
                if (ruleNameTexts[x] != null) {
                    ruleNameTexts[x].setLayer(60);
                }
                if (ruleDetailTexts[x] != null) {
                    ruleDetailTexts[x].setLayer(70);
                }
                if (progressTexts[x] != null) {
                    progressTexts[x].setLayer(80);
                }
                if (ruleIcons[x] != null) {
                    ruleIcons[x].setZIndex(90);
                }
            }
        }
        // Completion marks come next, then the subtitle and title, which are drawn over everything
        // else.
        for (int x = 0; x <  4; x++) {
            completedMarks[x].setZIndex(x + 100);
        }
        subtitleText.setLayer(200);
        titleText.setLayer(250);
    }
}
