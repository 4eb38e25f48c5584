/*
 * Builds the upgrade popup for a grid cell. select reads the cell, positions the stretchable
 * three-part background beside it, and fills cost slots, duration and bonuses from a tier table
 * that initTiers builds once. handleTouch turns the close button, outside taps and the upgrade bar
 * into actions, and upgradeCell spends the costs, sends the nearest worker and starts the cell's
 * timer. The selected cell, its row and col, and currentTier are shared state written by select,
 * so select must run before handleTouch or upgradeCell. A non-zero cell timer makes select and
 * handleTouch close the panel and makes upgradeCell do nothing.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class UpgradePanel7 {

    private GameScreen game;
    private Stage stage;
    public Group root;
    public Group overlay;
    private Image topBg;
    private Image middleBg;
    private Image bottomBg;
    private Image darkTop;
    private Image darkMiddle;
    private Image darkBottom;
    public ResourcePanel4 unitPanel;
    public BitmapLabel costLabel;
    private WrappedLabel upgradeButton;
    private Button closeButton;
    private float bottomY = 0;
    /**
     * Tier chosen by the last select; handleTouch uses it for slot highlights and upgradeCell uses
     * it for the duration.
     */
    private BoardState currentTier;
    private int panelHeight;
    public boolean shown = false;
    /**
     * Twelve tiers indexed by the number after '-' in a cell's level key; initTiers fills rows 0
     * to 7 of each, indexed by the cell's choice.
     */
    private BoardState[] tiers = new BoardState[12];
    /**
     * Data of the cell passed to select, kept together with row and col below; upgradeCell may
     * replace it.
     */
    private TileState selectedCell;
    private int row = 0;
    private int col = 0;

    public UpgradePanel7(GameScreen game, Stage stage) {
        this.game = game;
        this.stage = stage;
        root = new Group();
        overlay = new Group();
        topBg = new Image(this.game.saveManager.atlas.findRegion("upgradebgt"));
        root.addActor(topBg);
        topBg.setZIndex(0);
        middleBg = new Image(this.game.saveManager.atlas.findRegion("upgradebgm"));
        root.addActor(middleBg);
        middleBg.setZIndex(1);
        bottomBg = new Image(this.game.saveManager.atlas.findRegion("upgradebgb"));
        root.addActor(bottomBg);
        topBg.setZIndex(2);
        topBg.setX(this.game.camera.width/2 - topBg.getWidth()/2f);
        topBg.setY(720 - topBg.getHeight()*1.02f);
        topBg.setZIndex(0);
        bottomBg.setX(topBg.getX());
        // middleBg has not been sized or moved yet, so bottomBg starts just below its default
        // position; layoutPanel restacks all three pieces later.
        bottomBg.setY(middleBg.getY() - bottomBg.getHeight());
        bottomY = bottomBg.getY();
        panelHeight = (int)(topBg.getY()-bottomBg.getY());
        darkTop = new Image(this.game.saveManager.atlas.findRegion("darkbgt"));
        root.addActor(darkTop);
        darkMiddle = new Image(this.game.saveManager.atlas.findRegion("darkbgm"));
        root.addActor(darkMiddle);
        darkBottom = new Image(this.game.saveManager.atlas.findRegion("darkbgt"));
        // The bottom dark cap reuses the top region, flipped vertically around its centre by the
        // negative y scale.
        darkBottom.setOrigin(darkBottom.getWidth()/2,darkBottom.getHeight()/2);
        darkBottom.setScale(1f,-1f);
        root.addActor(darkBottom);
        closeButton = new Button(this.game.saveManager.atlas.findRegion("resourcex"), this.game.saveManager.atlas.findRegion("white"), overlay,this.game.stageHelper);
        closeButton.setX((int)(topBg.getX() + topBg.getWidth() - closeButton.getWidth()*0.85f));
        // The close button's initial spot overhangs the panel's top-right corner by 15% of its
        // width; select moves it with the panel.
        closeButton.setY((int)(getBottomY() + totalHeight() - closeButton.getWidth()*0.85f));
        closeButton.setVisible4(true);
        //Panels
        unitPanel = new ResourcePanel4(this.game, this, 0);
        unitPanel.setX((int)(topBg.getX() + topBg.getWidth()/2 - unitPanel.getPanelWidth()/2));
        unitPanel.setY( (int)(getBottomY() + unitPanel.getPanelHeight()*0.21f));
        costLabel = new BitmapLabel("-", this.game.saveManager.atlas,overlay);
        costLabel.shadowOffsetX = 0;
        costLabel.shadowOffsetY = 2;
        upgradeButton = new WrappedLabel(this.game.settings.font, this.game.saveManager.atlas, overlay, (int) (darkTop.getWidth()*0.90f));
        upgradeButton.setScale(0.85f, 0.85f);
        upgradeButton.setText(this.game.settings.font, this.game.saveManager.atlas, overlay, (int) (darkTop.getWidth()*0.90f));
        upgradeButton.setColor2(GameScreen.colorWhiteB.r,GameScreen.colorWhiteB.g,GameScreen.colorWhiteB.b,GameScreen.colorWhiteB.a);
        upgradeButton.setOriginX(topBg.getX() + topBg.getWidth()*0.105f);
        // Placeholder origin; for choices of 8 and above, select recomputes it from the dark
        // strip.
        upgradeButton.setOriginY(topBg.getY() - topBg.getHeight()*0.7f);
        initTiers();
    }

    /**
     * Sum of the three background heights, used only to place the close button during
     * construction.
     */
    private int totalHeight() {
        return (int)(bottomBg.getHeight() + middleBg.getHeight() + topBg.getHeight());
    }

    /**
     * Gives each of the 12 tiers the same rows for choices 0 to 7. Each row has four cost slots,
     * with the resource index in rowTypes and the required amount in rowFlags, a duration in
     * seconds in scores, and one bonus pair at index 1.
     */
    private void initTiers() {
        for (int i=0; i < 12; i++) {
            int choice = i;
            // Tiers 0 to 4 use their own index as the first resource, tier 9 uses 223, and every
            // other tier uses 300; tier 7 therefore costs resource 300 in slot 0.
            if (i > 4) {
                if (i == 9) {
                    choice = 223;
                } else {
                    choice = 300;
                }
            }
            tiers[i] = new BoardState();
            tiers[i].rowCounts[0] = i;
            // Durations are stored in seconds, so 45 minutes is 2700; upgradeCell multiplies by
            // 1000 when setting the timer.
            tiers[i].scores[0] = 45 * 60; //45 minutes
            tiers[i].rowTypes[0][0] = choice;
            tiers[i].rowFlags[0][0] = 100;
            tiers[i].rowTypes[0][1] = 100;
            tiers[i].rowFlags[0][1] = 200;
            tiers[i].rowTypes[0][2] = 101;
            tiers[i].rowFlags[0][2] = 300;
            tiers[i].rowTypes[0][3] = 103;
            tiers[i].rowFlags[0][3] = 400;
            tiers[i].startPoints[0][1] = 301;
            tiers[i].endPoints[0][1] = 10;

            tiers[i].rowCounts[1] = i;
            tiers[i].scores[1] = 30 * 60; //30 minutes
            tiers[i].rowTypes[1][0] = choice;
            tiers[i].rowFlags[1][0] = 100;
            tiers[i].rowTypes[1][1] = 100;
            tiers[i].rowFlags[1][1] = 200;
            tiers[i].rowTypes[1][2] = 101;
            tiers[i].rowFlags[1][2] = 300;
            tiers[i].rowTypes[1][3] = 103;
            tiers[i].rowFlags[1][3] = 400;
            tiers[i].startPoints[1][1] = 301;
            tiers[i].endPoints[1][1] = 20;

            tiers[i].rowCounts[2] = i;
            tiers[i].scores[2] = 45 * 60; //45 minutes
            tiers[i].rowTypes[2][0] = choice;
            tiers[i].rowFlags[2][0] = 150;
            tiers[i].rowTypes[2][1] = 100;
            tiers[i].rowFlags[2][1] = 400;
            tiers[i].rowTypes[2][2] = 102;
            tiers[i].rowFlags[2][2] = 400;
            tiers[i].rowTypes[2][3] = 101;
            tiers[i].rowFlags[2][3] = 400;
            tiers[i].startPoints[2][1] = 301;
            tiers[i].endPoints[2][1] = 30;

            tiers[i].rowCounts[3] = i;
            tiers[i].scores[3] = 60 * 60; //60 minutes
            tiers[i].rowTypes[3][0] = choice;
            tiers[i].rowFlags[3][0] = 300;
            tiers[i].rowTypes[3][1] = 101;
            tiers[i].rowFlags[3][1] = 750;
            tiers[i].rowTypes[3][2] = 103;
            tiers[i].rowFlags[3][2] = 750;
            tiers[i].rowTypes[3][3] = 100;
            tiers[i].rowFlags[3][3] = 750;
            tiers[i].startPoints[3][1] = 301;
            tiers[i].endPoints[3][1] = 40;

            tiers[i].rowCounts[4] = i;
            tiers[i].scores[4] = 90 * 60; //90 minutes
            tiers[i].rowTypes[4][0] = choice;
            tiers[i].rowFlags[4][0] = 400;
            tiers[i].rowTypes[4][1] = 104;
            tiers[i].rowFlags[4][1] = 400;
            tiers[i].rowTypes[4][2] = 106;
            tiers[i].rowFlags[4][2] = 400;
            tiers[i].rowTypes[4][3] = 105;
            tiers[i].rowFlags[4][3] = 400;
            tiers[i].startPoints[4][1] = 301;
            tiers[i].endPoints[4][1] = 50;

            tiers[i].rowCounts[5] = i;
            tiers[i].scores[5] = 120 * 60; //120 minutes
            tiers[i].rowTypes[5][0] = choice;
            tiers[i].rowFlags[5][0] = 500;
            tiers[i].rowTypes[5][1] = 108;
            tiers[i].rowFlags[5][1] = 250;
            tiers[i].rowTypes[5][2] = 109;
            tiers[i].rowFlags[5][2] = 250;
            tiers[i].rowTypes[5][3] = 110;
            tiers[i].rowFlags[5][3] = 250;
            tiers[i].startPoints[5][1] = 301;
            tiers[i].endPoints[5][1] = 60;

            tiers[i].rowCounts[6] = i;
            tiers[i].scores[6] = 240 * 60; //240 minutes
            tiers[i].rowTypes[6][0] = choice;
            tiers[i].rowFlags[6][0] = 600;
            tiers[i].rowTypes[6][1] = 112;
            tiers[i].rowFlags[6][1] = 200;
            tiers[i].rowTypes[6][2] = 111;
            tiers[i].rowFlags[6][2] = 200;
            tiers[i].rowTypes[6][3] = 114;
            tiers[i].rowFlags[6][3] = 200;
            tiers[i].startPoints[6][1] = 301;
            tiers[i].endPoints[6][1] = 70;

            tiers[i].rowCounts[7] = i;
            tiers[i].scores[7] = 480 * 60; //480 minutes
            tiers[i].rowTypes[7][0] = choice;
            tiers[i].rowFlags[7][0] = 750;
            tiers[i].rowTypes[7][1] = 115;
            tiers[i].rowFlags[7][1] = 300;
            tiers[i].rowTypes[7][2] = 116;
            tiers[i].rowFlags[7][2] = 300;
            tiers[i].rowTypes[7][3] = 117;
            tiers[i].rowFlags[7][3] = 300;
            tiers[i].startPoints[7][1] = 301;
            tiers[i].endPoints[7][1] = 100;
        }
    }

    /**
     * Rebuilds middleBg at the given height and stacks the top, middle and bottom pieces downward
     * from topBg. It then places the dark strip under topBg and shows it only for choices of 8 and
     * above.
     */
    private void layoutPanel(int midHeight) {
        // Trims the requested height by 40 below choice 8 and by 30 otherwise. A 200 request gives
        // 160 for choice 3; for choice 9 with a 20 high dark cap it gives 200 - 30 + 40 = 210.
        if (selectedCell.choice < 8) {
            midHeight -= 40;
        } else {
            midHeight -= 30;
        }
        if (darkMiddle != null) {
            darkMiddle.setVisible(false);
            darkMiddle.remove();
            darkMiddle = null;
        }
        // Old images are detached and replaced rather than resized, so each call leaves one
        // darkMiddle and one middleBg in root.
        darkMiddle = new Image(this.game.saveManager.atlas.findRegion("darkbgm"));
        // The strip's height comes from the wrapped text measurements, not from midHeight.
        darkMiddle.setHeight(upgradeButton.getRemainingWidth() - upgradeButton.getFirstLineHeight());
        root.addActor(darkMiddle);
        darkMiddle.setVisible(true);
        if (selectedCell.choice >= 8) {
            midHeight += darkTop.getHeight()*2f;
        }
        if (middleBg != null) {
            middleBg.setVisible(false);
            middleBg.remove();
            middleBg = null;
        }
        middleBg = new Image(this.game.saveManager.atlas.findRegion("upgradebgm"));
        middleBg.setHeight(midHeight);
        root.addActor(middleBg);
        middleBg.setZIndex(1);
        middleBg.setVisible(true);
        middleBg.setX(topBg.getX());
        // Each piece hangs from the one above, so moving topBg and calling this again moves the
        // whole panel.
        middleBg.setY(topBg.getY() - middleBg.getHeight());
        bottomBg.setY(middleBg.getY() - bottomBg.getHeight());
        middleBg.setZIndex(1);
        bottomBg.setZIndex(2);

        if (selectedCell.choice < 8) {
            // Below choice 8 the strip sits fully under topBg and is hidden anyway; from 8 up it
            // overlaps topBg by three quarters of its height.
            darkTop.setY(topBg.getY() - darkTop.getHeight());
        } else {
            darkTop.setY(topBg.getY() - darkTop.getHeight() / 4f);
        }
        darkTop.setX(topBg.getX() + topBg.getWidth()/2f-darkTop.getWidth()/2f);
        darkMiddle.setX(darkTop.getX());
        darkBottom.setX(darkTop.getX());
        darkMiddle.setY(darkTop.getY()-darkMiddle.getHeight());
        darkBottom.setY(darkMiddle.getY()-darkBottom.getHeight());
        // Z order 0 to 2 for the backgrounds and 3 to 5 for the strip keeps the strip drawn above
        // them.
        darkTop.setZIndex(3);
        darkMiddle.setZIndex(4);
        darkBottom.setZIndex(5);
        if (selectedCell.choice < 8) {
            darkTop.setVisible(false);
            darkMiddle.setVisible(false);
            darkBottom.setVisible(false);
        } else {
            darkTop.setVisible(true);
            darkMiddle.setVisible(true);
            darkBottom.setVisible(true);
        }
    }


    /**
     * Handles one round of input for the open panel, checking the close button first, then the
     * upgrade bar, then a tap outside the panel.
     */
    public void handleTouch() {
        // The cell may have started upgrading since select, and a running timer closes the panel.
        if (this.game.world.tileGrid.cells[row][col].data.timer != 0) {
            setShown(false);
            return;
        }
        if (selectedCell.choice < 8) {
            for (int i=0;i<4;i++) {
                // Lights slot i when the owned count of its resource reaches the required amount
                // for the current tier and choice.
                unitPanel.setHighlighted(i, (this.game.randomizer.counts[currentTier.rowTypes[selectedCell.choice][i]] >= currentTier.rowFlags[selectedCell.choice][i]));
            }
        }
        if (closeButton.consumeClick()) {
            this.game.level.board.hideHighlights();
            setShown(false);
            // Also consumes the bar's pending click so it cannot be handled later.
            unitPanel.upgradeBar.consumeClick();
            this.game.pauseFlag = true;
            this.game.saveManager.playSound("xout");
        } else if (unitPanel.upgradeBar.consumeClick()) {
            this.game.level.board.hideHighlights();
            this.game.pauseFlag = true;
            setShown(false);
            // An upgrade needs a worker; with none found, the pet mission is offered instead.
            CellIndex host = this.game.world.nearestWorker(row, col);
            if (host != null) {
                BoardState tier = getTierById(selectedCell.levelKey);
                int choice = selectedCell.choice;
                ResourceStore GameStats = this.game.randomizer;
                // All four cost pairs must be affordable before upgradeCell spends them.
                if (GameStats.canAfford(tier.rowTypes[choice][0], tier.rowFlags[choice][0], tier.rowTypes[choice][1], tier.rowFlags[choice][1], tier.rowTypes[choice][2], tier.rowFlags[choice][2], tier.rowTypes[choice][3], tier.rowFlags[choice][3])) {
                    upgradeCell(row, col);
                } else {
                    MissionPanel2 state = this.game.npcState;
                    // Passes each slot's shortfall, required minus owned: needing 200 with 150
                    // owned gives 50, and a slot that is already covered gives zero or less.
                    state.showResourceMission(tier.rowTypes[choice][0],tier.rowFlags[choice][0] - this.game.randomizer.counts[tier.rowTypes[choice][0]],
                            tier.rowTypes[choice][1],tier.rowFlags[choice][1] - this.game.randomizer.counts[tier.rowTypes[choice][1]],
                            tier.rowTypes[choice][2],tier.rowFlags[choice][2] - this.game.randomizer.counts[tier.rowTypes[choice][2]],
                            tier.rowTypes[choice][3],tier.rowFlags[choice][3] - this.game.randomizer.counts[tier.rowTypes[choice][3]],
                            row,col,2, choice, (int)topBg.getX(), (int)costLabel.getOffsetY(),false);
                }
            } else {
                MissionPanel2 state = this.game.npcState;
                state.showPetMission(row,col);
            }
        } else {
            if (this.game.world.tapCell != null) {
                com.badlogic.gdx.math.Vector3 touch = new com.badlogic.gdx.math.Vector3(com.badlogic.gdx.Gdx.input.getX(), com.badlogic.gdx.Gdx.input.getY(), 0);
                // Screen coordinates are unprojected through the UI viewport so they can be
                // compared with the panel's stage positions.
                this.game.camera.viewport.unproject(touch);
                // Close when the touch lands outside the panel
                if (touch.x < topBg.getX()
                        || touch.x > topBg.getX() + topBg.getWidth()
                        || touch.y < bottomBg.getY()
                        || touch.y > topBg.getY() + topBg.getHeight()) {
                    this.game.world.hideHighlights();
                    this.game.pauseFlag = true;
                    setShown(false);
                    closeButton.consumeClick();
                    unitPanel.upgradeBar.consumeClick();
                    this.game.saveManager.playSound("xout");
                }
            }
        }
    }

    /**
     * Returns null for an index of 12 or more. A key without '-' runs past the end and throws
     * StringIndexOutOfBoundsException, and a non-numeric suffix throws NumberFormatException.
     */
    public BoardState getTierById(String key) {
        // The tier index is the number after the '-' in the key
        int i = 0;
        char c = key.charAt(i++);
        for (;c != '-';) {
            c = key.charAt(i++);
        }
        String choiceString = new String();
        // Copies everything after the first '-', so a key like "x-3" yields "3" and tier 3.
        for (;i < key.length(); i++) {
            choiceString += key.charAt(i);
        }
        int myChoice = Integer.parseInt(choiceString);
        if (myChoice < 12) {
            // Each lookup of tier 9 overwrites the first cost amount of rows 0 to 3 with 40,
            // changing the shared table for every later caller; repeating it has no further
            // effect.
            if (myChoice == 9) {
                for (int d=0; d < 4; d++)
                    tiers[myChoice].rowFlags[d][0] = 40;
            }
            return tiers[myChoice];
        } else {
            return null;
        }
    }

    public float getBottomY() {
        return bottomY;
    }

    /**
     * Centres the title horizontally over topBg and places it a fifth of topBg's height above
     * topBg's bottom edge.
     */
    public void setTitle(String title) {
        costLabel.setText(title, this.game.saveManager.atlas, overlay);
        costLabel.setScale3(1.4f,1.4f);
        costLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g,GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        costLabel.setShadowColor(GameScreen.colorOrange.r,GameScreen.colorOrange.g,GameScreen.colorOrange.b,GameScreen.colorOrange.a);
        costLabel.setLayer(1);
        costLabel.layoutX(topBg.getX() + topBg.getWidth()/2f - costLabel.getTextWidth()/2f);
        costLabel.layoutY(topBg.getY()+topBg.getHeight()*0.2f);
    }

    /**
     * Opens the panel for the cell at row and col, or closes it if that cell's timer is running.
     * If the tier is null, the selection is stored but the panel stays hidden.
     */
    public void select(int row, int col) {
        TileState cellState = this.game.world.tileGrid.cells[row][col].data;
        Cell2 selectedCell = this.game.world.tileGrid.cells[row][col];
        if (cellState.timer != 0L) {
            setShown(false);
            return;
        }
        this.selectedCell = cellState;
        this.row = row;
        this.col = col;
        // Content height plus the top and bottom caps; the content is the unit panel's height
        // below choice 8 and the wrapped text height otherwise.
        panelHeight = (int)((selectedCell.data.choice < 8 ? this.unitPanel.getPanelHeight() : upgradeButton.getRemainingWidth()) + topBg.getHeight() + bottomBg.getHeight());
        // Map the building's world position to screen space and keep the panel on screen
        int realY = (int)(((int)(selectedCell.mainImage.getY() - game.level.camera.position.y + game.level.viewHeight/2) + selectedCell.height) * 720 / game.level.viewHeight - topBg.getHeight());
        // The lower clamp keeps the part of the panel below topBg above the bottom margin, and the
        // upper clamp keeps topBg below the top padding.
        if (realY < (panelHeight - topBg.getHeight()) + this.game.camera.margin) {
            realY = (int)((panelHeight - topBg.getHeight()) + this.game.camera.margin);
        }
        if (realY > 720-this.game.camera.padding - topBg.getHeight()) {
            realY = (int)(720-this.game.camera.padding - topBg.getHeight());
        }
        topBg.setY(realY);
        // Maps x the same way with a fixed 128 world-unit shift, scales it to the UI width, then
        // clamps it so the panel stays inside the side margins.
        int realX = (int)((int)(selectedCell.mainImage.getX() - game.level.camera.position.x + game.level.viewWidth/2) + 128) * this.game.camera.width/ game.level.viewWidth;
        if (realX < this.game.camera.margin) {
            realX = this.game.camera.margin;
        }
        if (realX > this.game.camera.width-this.game.camera.margin - topBg.getWidth()) {
            realX = (int)(this.game.camera.width - this.game.camera.margin - topBg.getWidth());
        }
        topBg.setX(realX);
        // First layout uses the unit panel height; the branches below lay out again with the
        // height that fits the choice.
        layoutPanel(this.unitPanel.getPanelHeight());
        bottomBg.setX(topBg.getX());
        bottomBg.setY(middleBg.getY() - bottomBg.getHeight());
        bottomBg.setX(topBg.getX());
        BoardState tier = getTierById(selectedCell.data.levelKey);
        currentTier = tier;
        if (tier != null) {
            setTitle(this.game.settings.levelName + " " + selectedCell.data.choice);
            if (selectedCell.data.choice < 8) {
                unitPanel.setPanelVisible(true);
                upgradeButton.setVisibleLines(false);
                layoutPanel(this.unitPanel.getPanelHeight());
                // bottomY is refreshed after layout because unitPanel's y is computed from it.
                bottomY = bottomBg.getY();
                unitPanel.setX((int)(topBg.getX() + topBg.getWidth()/2 - unitPanel.getPanelWidth()/2));
                unitPanel.setY( (int)(getBottomY() + unitPanel.getPanelHeight()*0.21f));
                unitPanel.setStatue(tier.rowCounts[0]);
                for (int k = 0; k < 4; k++) {
                    unitPanel.setClock(this.game.formatTime(tier.scores[selectedCell.data.choice]));
                    // Each slot shows its resource, its required amount and whether the owned
                    // count already covers it.
                    unitPanel.setCounter(k, tier.rowTypes[selectedCell.data.choice][k], tier.rowFlags[selectedCell.data.choice][k], (this.game.randomizer.counts[tier.rowTypes[selectedCell.data.choice][k]] >= tier.rowFlags[selectedCell.data.choice][k]));
                }
                for (int k = 0; k < 2; k++) {
                    // Bonus pairs 0 and 1 are both shown, though initTiers only sets index 1.
                    unitPanel.setBonus(k, tier.startPoints[selectedCell.data.choice][k], tier.endPoints[selectedCell.data.choice][k]);
                }
            } else {
                layoutPanel(upgradeButton.getRemainingWidth() - upgradeButton.getFirstLineHeight());
                bottomBg.setY(middleBg.getY() - bottomBg.getHeight());
                bottomY = bottomBg.getY();
                // The wrapped text starts 14 units in from the dark strip's left edge and half the
                // strip's height below its bottom.
                upgradeButton.setOriginX(darkTop.getX() + 14);
                upgradeButton.setOriginY(darkTop.getY() - darkTop.getHeight()/2);
                unitPanel.setPanelVisible(false);
                upgradeButton.setVisibleLines(true);
            }
            closeButton.setX((int)(topBg.getX() + topBg.getWidth() - closeButton.getWidth()*0.85f));
            closeButton.setY((int)(topBg.getY() + topBg.getHeight() - closeButton.getWidth()*0.85f));
            // Only a resolved tier reaches this point, so the panel is shown and the sound played
            // only in that case.
            setShown(true);
            this.game.saveManager.playSound("statue");
        }
    }

    /**
     * Adds root before overlay so the overlay's labels and buttons draw above the backgrounds, and
     * hiding detaches both. The flag is copied into shown and into game.isTutorialDone.
     */
    public void setShown(boolean visible) {
        if (visible) {
            if (!root.hasParent()) {
                stage.addActor(root);
                root.setVisible(true);
            }
            if (!overlay.hasParent()) {
                stage.addActor(overlay);
                overlay.setVisible(true);
            }
        } else {
            root.setVisible(false);
            overlay.setVisible(false);
            root.remove();
            overlay.remove();
        }
        shown = visible;
        this.game.isTutorialDone = visible;
    }

    /**
     * Starts an upgrade: spends all four cost amounts, records the worker's cell in targetY and
     * targetX, sets the timer and sends that worker to the cell. Without a worker it offers the
     * pet mission, and with a running timer it does nothing.
     */
    public void upgradeCell(int row, int col) {
        Cell2 selectedCell = this.game.world.tileGrid.cells[row][col];
        if (selectedCell.data.timer == 0L) {
            CellIndex cell = this.game.world.nearestWorker(row, col);
            if (cell != null) {
                this.selectedCell = selectedCell.data;
                BoardState tier =  getTierById(this.selectedCell.levelKey);
                for (int k = 0; k < 4; k++) {
                    // Costs come from the cell's own level key, while the duration below reads
                    // currentTier, which select set.
                    this.game.randomizer.consume(tier.rowTypes[this.selectedCell.choice][k], tier.rowFlags[this.selectedCell.choice][k]);
                }
                this.selectedCell.targetY = cell.row;
                this.selectedCell.targetX = cell.col;
                // The timer is an absolute time, now plus seconds times 1000; choice 1 at 1800
                // seconds ends 1,800,000 units after now.
                this.selectedCell.timer = this.game.world.now + (currentTier.scores[this.selectedCell.choice] * 1000);
                // The worker is looked up through the stored target and sent to the row and col
                // fields stored by select, not to this method's parameters.
                this.game.world.squads[this.selectedCell.targetY].units[this.selectedCell.targetX].moveToTile(this.row, this.col, 4);
                this.game.monsterState.completeWait(3);
                this.game.saveManager.playSound("upgrade");
                // Clears the cell's drag and placeholder flags once the upgrade starts.
                selectedCell.dragging = false;
                selectedCell.placeholderShown = false;
            } else {
                MissionPanel2 state = this.game.npcState;
                state.showPetMission(row,col);
            }
        }
    }
}
