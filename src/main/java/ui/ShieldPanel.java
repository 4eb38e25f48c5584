/*
 * Runs a popup panel for one board cell that offers four timed shield tiers plus one upgrade
 * option, and turns taps on it into purchases. showCell places and fills the panel for an idle
 * cell and stores that cell's position, state and config. update reads those stored values, so
 * showCell must run first; it refreshes which costs are affordable and handles the close button,
 * slot clicks, upgrade clicks and taps outside the panel. Buying a tier goes through startShield,
 * which pays and sets an end time, and the upgrade goes through beginBuildOrUpgrade, which pays
 * and sends a worker. Both fall back to a resource mission when counts fall short, and
 * setPanelVisible attaches or detaches the panel's two groups.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

public class ShieldPanel {

    // Shield time per tier, in seconds
    public static final int[] durations = {3600, 7200, 21600, 43200};
    /**
     * Grid position of the cell last shown by showCell; update and its purchases act on this cell.
     */
    private int gridRow;
    private int gridCol;
    /**
     * State of the shown cell, taken from the grid in showCell; its choice picks the upgrade tier,
     * and startShield writes the tier and end time into it.
     */
    private TileState shieldData;
    /**
     * Config found by the shown cell's levelKey; update reads it for the affordability highlights.
     */
    private BoardState config;
    /**
     * Four tier panels laid out as two columns by two rows; the slot index is the shield tier
     * passed to startShield.
     */
    public ResourcePanel2[] slots = new ResourcePanel2[4];
    private GameScreen game;
    private Stage stage;
    /**
     * backdrop holds the three background pieces and overlay holds the button, slots and title;
     * setPanelVisible adds them to and removes them from the stage together.
     */
    public Group backdrop;
    public Group overlay;
    public Image topBg;
    public Image midBg;
    public Image bottomBg;
    /**
     * Y of the bottom background piece, which is the panel's lower edge; the slot rows and the
     * close button are placed relative to it.
     */
    private float panelBottom;
    private Button closeButton;
    public BitmapLabel label;
    /**
     * Panel for the upgrade option; it shows the rowTypes/rowFlags costs and the scores time for
     * the cell's current choice.
     */
    private ResourceUpgradePanel infoPanel;

    public ShieldPanel(GameScreen game, Stage stage) {
        this.game = game;
        this.stage = stage;
        this.backdrop = new Group();
        this.overlay = new Group();
        this.topBg = new Image(this.game.saveManager.atlas.findRegion("resourcebgt"));
        this.backdrop.addActor(this.topBg);
        this.topBg.setZIndex(0);
        this.midBg = new Image(this.game.saveManager.atlas.findRegion("resourcebgm"));
        this.backdrop.addActor(this.midBg);
        this.topBg.setZIndex(1);
        this.bottomBg = new Image(this.game.saveManager.atlas.findRegion("resourcebgb"));
        this.backdrop.addActor(this.bottomBg);
        this.topBg.setZIndex(2);
        // Centres the top piece on the UI camera width and drops it 1.02 times its height below y
        // 720; the middle and bottom pieces then stack straight down beneath it.
        this.topBg.setX(this.game.camera.width / 2 - this.topBg.getWidth() / 2.0F);
        this.topBg.setY(720.0F - this.topBg.getHeight() * 1.02F);
        this.topBg.setZIndex(0);
        this.midBg.setX(this.topBg.getX());
        this.midBg.setY(this.topBg.getY() - this.midBg.getHeight());
        this.bottomBg.setX(this.topBg.getX());
        this.bottomBg.setY(this.midBg.getY() - this.bottomBg.getHeight());
        this.panelBottom = this.bottomBg.getY();
        this.closeButton = new Button(this.game.saveManager.atlas.findRegion("resourcex"), this.game.saveManager.atlas.findRegion("white"), this.overlay, this.game.stageHelper);
        // The close button sits at the top-right corner, pulled in by 85% of its own width on both
        // axes.
        this.closeButton.setX((int) (this.topBg.getX() + this.topBg.getWidth() - this.closeButton.getWidth() * 0.85F));
        this.closeButton.setY((int) (this.getPanelBottom() + this.panelHeight() - this.closeButton.getWidth() * 0.85F));
        this.closeButton.setVisible4(true);

        for (int i = 0; i < 4; ++i) {
            this.slots[i] = new ResourcePanel2(this.game, this, this.overlay, i);
        }

        // Slots 0 and 2 end 4.5% of a slot width left of the panel centre, and slots 1 and 3 start
        // 4.5% right of it; with a 400-wide top at x 100 and 180-wide slots, the left column lands
        // at 111 and the right at 308.
        this.slots[0].setPanelX((int) (this.topBg.getX() + this.topBg.getWidth() / 2.0F - this.slots[0].getPanelWidth() * 1.045F));
        this.slots[1].setPanelX((int) (this.topBg.getX() + this.topBg.getWidth() / 2.0F + this.slots[0].getPanelWidth() * 0.045F));
        this.slots[2].setPanelX((int) (this.topBg.getX() + this.topBg.getWidth() / 2.0F - this.slots[0].getPanelWidth() * 1.045F));
        this.slots[3].setPanelX((int) (this.topBg.getX() + this.topBg.getWidth() / 2.0F + this.slots[0].getPanelWidth() * 0.045F));
        // The top row sits at 56% of the panel height above its bottom, and the lower row at 22%.
        this.slots[0].setPanelY((int) (this.getPanelBottom() + this.panelHeight() * 0.56F));
        this.slots[1].setPanelY((int) (this.getPanelBottom() + this.panelHeight() * 0.56F));
        this.slots[2].setPanelY((int) (this.getPanelBottom() + this.panelHeight() * 0.22F));
        this.slots[3].setPanelY((int) (this.getPanelBottom() + this.panelHeight() * 0.22F));
        this.slots[0].setTitle(this.game.settings.titleA);
        this.slots[1].setTitle(this.game.settings.titleB);
        this.slots[2].setTitle(this.game.settings.titleC);
        this.slots[3].setTitle(this.game.settings.titleD);
        this.label = new BitmapLabel("-", this.game.saveManager.atlas, this.overlay);
        this.label.shadowOffsetX = 0.0F;
        this.label.shadowOffsetY = 2.0F;
        this.infoPanel = new ResourceUpgradePanel(this.game, this);
        // Installs the shield costs into specialState.configs[4], replacing any earlier entry
        // there.
        this.initConfigs();
    }

    /**
     * Full panel height as the sum of the three background pieces, truncated to an int.
     */
    private int panelHeight() {
        return (int) (this.bottomBg.getHeight() + this.midBg.getHeight() + this.topBg.getHeight());
    }

    /**
     * For each tier t, colCounts[t] is the shield length in seconds and leftCells/rightCells[t][j]
     * give the type and amount of the j-th shield cost. scores[t] is the upgrade time, and
     * rowTypes/rowFlags[t][j] are the upgrade cost pairs. update, startShield and
     * beginBuildOrUpgrade read these pairs.
     */
    private void initConfigs() {
        this.game.specialState.configs[4] = new BoardState();
        BoardState shieldConfig = this.game.specialState.configs[4];
        shieldConfig.label = this.game.settings.bonusState[4];
        // Tier 0 is a 1800-second shield costing 10 of type 111 and 100 of type 300.
        shieldConfig.colCounts[0] = 1800;
        shieldConfig.leftCells[0][0] = 111;
        shieldConfig.rightCells[0][0] = 10;
        shieldConfig.leftCells[0][1] = 300;
        shieldConfig.rightCells[0][1] = 100;
        shieldConfig.topCells[0][1] = 301;
        shieldConfig.bottomCells[0][1] = 10;
        shieldConfig.colCounts[1] = 3600;
        shieldConfig.leftCells[1][0] = 111;
        shieldConfig.rightCells[1][0] = 20;
        shieldConfig.leftCells[1][1] = 300;
        shieldConfig.rightCells[1][1] = 200;
        shieldConfig.topCells[1][1] = 301;
        shieldConfig.bottomCells[1][1] = 25;
        // Tiers 2 and 3 set nothing in cost column 0 here and instead charge 2 and 3 of type 302.
        shieldConfig.colCounts[2] = 43200;
        shieldConfig.leftCells[2][1] = 302;
        shieldConfig.rightCells[2][1] = 2;
        shieldConfig.topCells[2][1] = 301;
        shieldConfig.bottomCells[2][1] = 75;
        shieldConfig.colCounts[3] = 86400;
        shieldConfig.leftCells[3][1] = 302;
        shieldConfig.rightCells[3][1] = 3;
        shieldConfig.topCells[3][1] = 301;
        shieldConfig.bottomCells[3][1] = 150;

        for (int i = 0; i < 4; ++i) {
            shieldConfig.scores[i] = durations[i];
            // Tier 0 pays 500 each of types 101 and 104, and tier 1 pays 1000 each of types 102
            // and 105; tier 2 uses types 114 and 116 at 1500, and tier 3 uses types 115 and 117 at
            // 2000.
            if (i < 2) {
                shieldConfig.rowTypes[i][0] = i + 101;
                shieldConfig.rowFlags[i][0] = (i + 1) * 500;
                shieldConfig.rowTypes[i][1] = i + 104;
                shieldConfig.rowFlags[i][1] = (i + 1) * 500;
            } else {
                shieldConfig.rowTypes[i][0] = i + 112;
                shieldConfig.rowFlags[i][0] = (i + 1) * 500;
                shieldConfig.rowTypes[i][1] = i + 114;
                shieldConfig.rowFlags[i][1] = (i + 1) * 500;
            }

            // Column 3 of the upgrade cost is type 300 at 1000 times (tier + 1), so tier 3 needs
            // 4000.
            shieldConfig.rowTypes[i][3] = 300;
            shieldConfig.rowFlags[i][3] = (i + 1) * 1000;
            shieldConfig.startPoints[i][1] = 301;
            shieldConfig.endPoints[i][1] = (i + 1) * 50;
        }

    }

    /**
     * Acts only while the shown cell is idle, with both lastTime and timer zero; otherwise it
     * hides the panel.
     */
    public void update() {
        Cell2 cell = this.game.world.tileGrid.cells[this.gridRow][this.gridCol];
        TileState state = cell.data;
        if (state.lastTime == 0L && state.timer == 0L) {
            // Highlights are recomputed on every call so they follow the current resource counts;
            // the infoPanel check runs only for a choice below 4.
            for (int i = 0; i < 4; ++i) {
                int tier = this.shieldData.choice;
                if (tier < 4) {
                    this.infoPanel.setSlotHighlighted(i, this.game.randomizer.counts[this.config.rowTypes[tier][i]] >= this.config.rowFlags[tier][i]);
                }

                for (int j = 0; j < 4; ++j) {
                    this.slots[i].setSlotActive(j, this.game.randomizer.counts[this.config.leftCells[i][j]] >= this.config.rightCells[i][j]);
                }
            }

            // A close click also drains any click pending on the slot bars and the upgrade bar, so
            // none of them fires on a later call.
            if (this.closeButton.consumeClick()) {
                this.game.level.board.hideHighlights();
                this.setPanelVisible(false);

                for (int i = 0; i < 4; ++i) {
                    this.slots[i].progressBar.consumeClick();
                }

                this.infoPanel.progressBar.consumeClick();
                this.game.pauseFlag = true;
                this.game.saveManager.playSound("xout");
            } else {
                for (int i = 0; i < 4; ++i) {
                    // Each clicked slot is handled in turn: an affordable tier starts the shield,
                    // and otherwise the shortfall for each cost is passed on, so needing 10 of a
                    // type while holding 4 reports 6.
                    if (this.slots[i].progressBar.consumeClick()) {
                        this.game.level.board.hideHighlights();
                        this.game.pauseFlag = true;
                        this.setPanelVisible(false);
                        BoardState tierConfig = this.game.specialState.findConfig(state.levelKey);
                        ResourceStore store = this.game.randomizer;
                        if (store.canAfford(tierConfig.leftCells[i][0], tierConfig.rightCells[i][0], tierConfig.leftCells[i][1], tierConfig.rightCells[i][1], tierConfig.leftCells[i][2], tierConfig.rightCells[i][2], tierConfig.leftCells[i][3], tierConfig.rightCells[i][3])) {
                            this.startShield(this.gridRow, this.gridCol, i);
                        } else {
                            // Not enough resources: offer the missing amounts
                            this.game.npcState.showResourceMission(tierConfig.leftCells[i][0], tierConfig.rightCells[i][0] - this.game.randomizer.counts[tierConfig.leftCells[i][0]], tierConfig.leftCells[i][1], tierConfig.rightCells[i][1] - this.game.randomizer.counts[tierConfig.leftCells[i][1]], tierConfig.leftCells[i][2], tierConfig.rightCells[i][2] - this.game.randomizer.counts[tierConfig.leftCells[i][2]], tierConfig.leftCells[i][3], tierConfig.rightCells[i][3] - this.game.randomizer.counts[tierConfig.leftCells[i][3]], this.gridRow, this.gridCol, 9, i, (int) this.topBg.getX(), (int) this.label.getOffsetY(), true);
                        }
                    }
                }

                // The upgrade bar passes the stored state with startNew false, so cancelBuild is
                // not called.
                if (this.infoPanel.progressBar.consumeClick()) {
                    this.game.level.board.hideHighlights();
                    this.game.pauseFlag = true;
                    this.setPanelVisible(false);
                    this.beginBuildOrUpgrade(this.gridRow, this.gridCol, this.shieldData, false);
                }

                // With no tapped cell there is no press to test, so the outside check is skipped.
                if (this.game.world.tapCell == null) {
                    return;
                }

                // Converts the screen pointer into UI coordinates before comparing it with the
                // background bounds.
                Vector3 touchPoint = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0.0F);
                this.game.camera.viewport.unproject(touchPoint);
                // A press outside the panel closes it
                if (touchPoint.x < this.topBg.getX() || touchPoint.x > this.topBg.getX() + this.topBg.getWidth() || touchPoint.y < this.bottomBg.getY() || touchPoint.y > this.topBg.getY() + this.topBg.getHeight()) {
                    this.game.world.hideHighlights();
                    this.game.pauseFlag = true;
                    this.setPanelVisible(false);
                    this.closeButton.consumeClick();

                    for (int i = 0; i < 4; ++i) {
                        this.slots[i].progressBar.consumeClick();
                    }

                    this.infoPanel.progressBar.consumeClick();
                    this.game.saveManager.playSound("xout");
                }
            }
        } else {
            this.setPanelVisible(false);
        }
    }

    /**
     * Does nothing unless the cell is idle. Otherwise it pays all four cost columns, locks the
     * cell and sets lastTime to an end time in milliseconds: a colCounts entry of 1800 seconds
     * gives now + 1,800,000.
     */
    public void startShield(int row, int col, int tier) {
        Cell2 cell = this.game.world.tileGrid.cells[row][col];
        TileState state = cell.data;
        if (state.timer == 0L && state.lastTime == 0L) {
            this.game.gameEffects.onItemCollected(16);
            BoardState tierConfig = this.game.specialState.findConfig(cell.data.levelKey);

            for (int i = 0; i < 4; ++i) {
                this.game.randomizer.consume(tierConfig.leftCells[tier][i], tierConfig.rightCells[tier][i]);
            }

            // Writes the tier and end time into shieldData, the state stored by showCell, then
            // locks the cell and clears its drag and placeholder flags.
            this.shieldData.tier = tier;
            cell.locked = true;
            // Seconds times 1000 is int arithmetic; the longest tier, 86400 seconds, gives
            // 86,400,000, which is within int range.
            this.shieldData.lastTime = this.game.world.now + tierConfig.colCounts[tier] * 1000;
            this.game.isFlagged = true;
            this.game.saveManager.playSound("shieldstart");
            cell.dragging = false;
            cell.placeholderShown = false;
        }
    }

    public float getPanelBottom() {
        return this.panelBottom;
    }

    public void setLabelText(String text) {
        this.label.setText(text, this.game.saveManager.atlas, this.overlay);
        this.label.setScale3(1.6F, 1.6F);
        // Starts at 1.6 and lowers by 0.05 per pass until the text fits within the top piece's
        // width minus two close-button widths; going from 1.6 to 1.2 takes eight passes.
        float scale = 1.6F;

        // Shrink the title until it fits beside the close button
        while (this.label.getTextWidth() > this.topBg.getWidth() - this.closeButton.getWidth() * 2) {
            scale -= 0.05F;
            this.label.setScale3(scale, scale);
        }

        this.label.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        this.label.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
        this.label.setLayer(1);
        this.label.layoutX(this.topBg.getX() + this.topBg.getWidth() / 2.0F - this.label.getTextWidth() / 2.0F);
        // shrink is zero at full scale and grows as the title is reduced; multiplied by the
        // maximum glyph height, it offsets the title's y from a point 10% of the top piece's
        // height below its y.
        float shrink = 1.6F - this.label.getScaleX();
        this.label.layoutY(this.topBg.getY() - this.topBg.getHeight() * 0.1F + this.label.getMaxHeight() * shrink);
    }

    /**
     * Lays out and fills the panel for an idle cell; a busy cell hides it instead.
     */
    public void showCell(int row, int col) {
        Cell2 cell = this.game.world.tileGrid.cells[row][col];
        TileState state = cell.data;
        if (state.lastTime == 0L && state.timer == 0L) {
            // Turns the cell image x into an offset from the level camera's left edge plus 85,
            // then rescales level-view units to UI width with integer math; x 500, camera at 400,
            // view 800 and UI width 1280 give 585, then 936.
            int panelX = (int) (cell.mainImage.getX() - this.game.level.camera.position.x + this.game.level.viewWidth / 2) + 85;
            panelX = panelX * this.game.camera.width / this.game.level.viewWidth;
            // Clamps the panel between the left margin and the right margin; with margin 20, width
            // 1280 and a 400-wide top, 936 becomes 860.
            if (panelX < this.game.camera.margin) {
                panelX = this.game.camera.margin;
            }

            if (panelX > this.game.camera.width - this.game.camera.margin - this.topBg.getWidth()) {
                panelX = (int) (this.game.camera.width - this.game.camera.margin - this.topBg.getWidth());
            }

            this.topBg.setX(panelX);
            // The old middle piece is detached and then replaced with a fresh one whose height
            // depends on the cell's tier.
            if (this.midBg != null) {
                this.midBg.setVisible(false);
                this.midBg.remove();
                this.midBg = null;
            }

            TileState current = cell.data;
            int contentHeight;
            int midHeight;
            boolean maxed;
            // A choice at or above nextLevel counts as maxed and gets the shorter 434 middle, with
            // the upgrade row hidden later; otherwise the middle is 544.
            if (current.choice >= current.nextLevel) {
                contentHeight = 434;
                midHeight = 434;
                maxed = true;
            } else {
                contentHeight = 544;
                midHeight = 544;
                maxed = false;
            }

            int totalHeight = (int) (contentHeight + this.topBg.getHeight() + this.bottomBg.getHeight());
            this.midBg = new Image(this.game.saveManager.atlas.findRegion("resourcebgm"));
            this.backdrop.addActor(this.midBg);
            this.midBg.setHeight(midHeight);
            this.topBg.setX(this.topBg.getX());
            this.midBg.setX(this.topBg.getX());
            this.bottomBg.setX(this.topBg.getX());
            // Centres the stack on y 360: heights 60, 544 and 40 put the top piece at 622, the
            // middle at 78 and the bottom at 38, so the stack spans 38 to 682.
            this.topBg.setY((this.topBg.getHeight() + midHeight + this.bottomBg.getHeight()) / 2.0F + 360.0F - this.topBg.getHeight());
            this.midBg.setY(this.topBg.getY() - this.midBg.getHeight());
            this.bottomBg.setY(this.midBg.getY() - this.bottomBg.getHeight());
            this.panelBottom = this.bottomBg.getY();
            // Sets the drawing order so top, middle and bottom are layered 0, 1 and 2 within the
            // backdrop.
            this.topBg.setZIndex(0);
            this.midBg.setZIndex(1);
            this.bottomBg.setZIndex(2);
            this.closeButton.setX((int) (this.topBg.getX() + this.topBg.getWidth() - this.closeButton.getWidth() * 0.85F));
            this.closeButton.setY((int) (this.getPanelBottom() + this.panelHeight() - this.closeButton.getWidth() * 0.85F));
            this.slots[0].setPanelX((int) (this.topBg.getX() + this.topBg.getWidth() / 2.0F - this.slots[0].getPanelWidth() * 1.045F));
            this.slots[1].setPanelX((int) (this.topBg.getX() + this.topBg.getWidth() / 2.0F + this.slots[0].getPanelWidth() * 0.045F));
            this.slots[2].setPanelX((int) (this.topBg.getX() + this.topBg.getWidth() / 2.0F - this.slots[0].getPanelWidth() * 1.045F));
            this.slots[3].setPanelX((int) (this.topBg.getX() + this.topBg.getWidth() / 2.0F + this.slots[0].getPanelWidth() * 0.045F));
            // When maxed, with the upgrade row hidden, the slot rows sit at 47% and 6.5% of the
            // total height; otherwise they sit at 55.5% and 22%.
            if (maxed) {
                this.slots[0].setPanelY((int) (this.getPanelBottom() + totalHeight * 0.47F));
                this.slots[1].setPanelY((int) (this.getPanelBottom() + totalHeight * 0.47F));
                this.slots[2].setPanelY((int) (this.getPanelBottom() + totalHeight * 0.065F));
                this.slots[3].setPanelY((int) (this.getPanelBottom() + totalHeight * 0.065F));
            } else {
                this.slots[0].setPanelY((int) (this.getPanelBottom() + totalHeight * 0.555F));
                this.slots[1].setPanelY((int) (this.getPanelBottom() + totalHeight * 0.555F));
                this.slots[2].setPanelY((int) (this.getPanelBottom() + totalHeight * 0.22F));
                this.slots[3].setPanelY((int) (this.getPanelBottom() + totalHeight * 0.22F));
            }

            this.infoPanel.layoutHorizontal();
            this.infoPanel.layoutVertical();
            // These are stored before the config check, so a null config still updates them even
            // though the panel does not open.
            this.shieldData = cell.data;
            this.gridRow = row;
            this.gridCol = col;
            this.config = this.game.specialState.findConfig(this.shieldData.levelKey);
            if (this.config != null) {
                // The title reads the config label, a dash, the unit name and the cell's choice.
                this.setLabelText(this.config.label + " - " + this.game.settings.unitName + " " + this.shieldData.choice);
                this.infoPanel.setPanelVisible(true);
                this.infoPanel.setTitle(this.shieldData.choice);
                this.infoPanel.setTime(this.game.formatTime(this.config.scores[this.shieldData.choice]));

                // The upgrade row lists the current choice's four cost pairs, each flagged by
                // whether the held count reaches the amount.
                for (int i = 0; i < 4; ++i) {
                    int type = this.config.rowTypes[this.shieldData.choice][i];
                    int amount = this.config.rowFlags[this.shieldData.choice][i];
                    this.infoPanel.setSlot(i, type, amount, this.game.randomizer.counts[type] >= amount);
                }

                for (int i = 0; i < 4; ++i) {
                    this.slots[i].setShieldIcon(this.config.rowCounts[i]);

                    for (int j = 0; j < 4; ++j) {
                        this.slots[i].setCountdownText(this.game.formatTime(this.config.colCounts[i]));
                        this.slots[i].setSlot(j, this.config.leftCells[i][j], this.config.rightCells[i][j], this.game.randomizer.counts[this.config.leftCells[i][j]] >= this.config.rightCells[i][j]);
                    }

                    for (int j = 0; j < 2; ++j) {
                        this.slots[i].setStatusText(this.game.formatTime(this.config.colCounts[i]));
                    }
                }

                // Only slots below the cell's choice are shown: a choice of 2 shows tiers 0 and 1
                // and hides tiers 2 and 3.
                for (int i = 0; i < 4; ++i) {
                    if (this.shieldData.choice <= i) {
                        this.slots[i].hide();
                    } else {
                        this.slots[i].show();
                    }
                }

                current = cell.data;
                if (current.choice >= current.nextLevel) {
                    this.infoPanel.setPanelVisible(false);
                }

                this.setPanelVisible(true);
                this.game.saveManager.playSound("shield");
            }
        } else {
            this.setPanelVisible(false);
        }

    }

    /**
     * Showing adds only groups that have no parent, so repeated calls do not stack them on the
     * stage; hiding makes both groups invisible and detaches them.
     */
    public void setPanelVisible(boolean visible) {
        if (visible) {
            if (!this.backdrop.hasParent()) {
                this.stage.addActor(this.backdrop);
                this.backdrop.setVisible(true);
            }

            if (!this.overlay.hasParent()) {
                this.stage.addActor(this.overlay);
                this.overlay.setVisible(true);
            }
        } else {
            this.backdrop.setVisible(false);
            this.overlay.setVisible(false);
            this.backdrop.remove();
            this.overlay.remove();
        }

        // Both game flags follow the panel's visibility.
        this.game.specialState.active = visible;
        this.game.isTutorialDone = visible;
    }

    /**
     * Acts only on an idle cell; with no nearby worker it shows a pet mission instead and nothing
     * is paid.
     */
    public void beginBuildOrUpgrade(int row, int col, TileState state, boolean startNew) {
        TileBoard board = this.game.world;
        Cell2 cell = board.tileGrid.cells[row][col];
        TileState current = cell.data;
        if (current.timer == 0L && current.lastTime == 0L) {
            if (board.nearestWorker(row, col) != null) {
                BoardState tierConfig = this.game.specialState.findConfig(state.levelKey);
                int tier = state.choice;
                ResourceStore store = this.game.randomizer;
                // The cost is the row of rowTypes/rowFlags for the state's current choice.
                if (store.canAfford(tierConfig.rowTypes[tier][0], tierConfig.rowFlags[tier][0], tierConfig.rowTypes[tier][1], tierConfig.rowFlags[tier][1], tierConfig.rowTypes[tier][2], tierConfig.rowFlags[tier][2], tierConfig.rowTypes[tier][3], tierConfig.rowFlags[tier][3])) {
                    CellIndex worker = this.game.world.nearestWorker(row, col);
                    // The worker's row and col are stored in targetY and targetX, which then index
                    // squads and units to send that unit to this tile.
                    state.targetY = worker.row;
                    state.targetX = worker.col;
                    // The timer is an end time in milliseconds: tier 1 with 7200 seconds gives now
                    // + 7,200,000, and Math.max keeps a negative choice at index 0.
                    state.timer = this.game.world.now + tierConfig.scores[Math.max(0, tier)] * 1000;
                    this.game.world.squads[state.targetY].units[state.targetX].moveToTile(row, col, 4);

                    for (int i = 0; i < 4; ++i) {
                        this.game.randomizer.consume(tierConfig.rowTypes[tier][i], tierConfig.rowFlags[tier][i]);
                    }

                    // startNew cancels any build on the cell and plays the start sound; an upgrade
                    // plays the upgrade sound instead.
                    if (startNew) {
                        cell.cancelBuild();
                        this.game.saveManager.playSound("startbuild");
                    } else {
                        this.game.saveManager.playSound("upgrade");
                    }

                    cell.dragging = false;
                    cell.placeholderShown = false;
                } else {
                    // Not enough resources: offer the missing amounts
                    this.game.npcState.showResourceMission(tierConfig.rowTypes[tier][0], tierConfig.rowFlags[tier][0] - this.game.randomizer.counts[tierConfig.rowTypes[tier][0]], tierConfig.rowTypes[tier][1], tierConfig.rowFlags[tier][1] - this.game.randomizer.counts[tierConfig.rowTypes[tier][1]], tierConfig.rowTypes[tier][2], tierConfig.rowFlags[tier][2] - this.game.randomizer.counts[tierConfig.rowTypes[tier][2]], tierConfig.rowTypes[tier][3], tierConfig.rowFlags[tier][3] - this.game.randomizer.counts[tierConfig.rowTypes[tier][3]], row, col, 10, tier, (int) this.topBg.getX(), (int) this.label.getOffsetY(), true);
                }
            } else {
                this.game.npcState.showPetMission(row, col);
            }
        }

    }
}
