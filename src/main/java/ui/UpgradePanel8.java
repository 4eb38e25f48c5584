/*
 * Drives a popup panel for one building cell on the tile grid, built from scene2d images and
 * labels. The constructor stacks the background pieces and fills four level tables, and each table
 * has eight rows of duration, counts and four resource-type and amount pairs. selectBuilding must
 * run before handleInput, because it records the cell, picks the table from the building's
 * levelKey, places the panel beside the building and fills it. When the choice is below 8 the
 * action panel shows costs, and from 8 up the dark backdrop and progress meter show instead.
 * handleInput closes the panel or calls startBuild, which spends the resources, sets the
 * building's timer and sends the nearest worker.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

/**
 * The fields row, col, building and levelData hold the last cell accepted by selectBuilding, and
 * the input and build paths re-read them, so they mean nothing until that method has passed its
 * timer check.
 */
public class UpgradePanel8 {
    /**
     * Grid row and column of the selected cell, used to index world.tileGrid.cells again in
     * handleInput and passed to startBuild.
     */
    private int row;
    private int col;
    /**
     * Tile data of the selected cell: its choice picks one of the eight rows of a table, and its
     * levelKey picks the table through findLevel.
     */
    private TileState building;
    /**
     * Table found for building.levelKey; selectBuilding stops before showing the panel when
     * findLevel returns null for an index of 4 or more.
     */
    private BoardState levelData;
    /**
     * Mirrors the last value passed to setPanelShown.
     */
    public boolean shown;
    /**
     * Four tables filled once by initLevels, indexed by the number in a levelKey.
     */
    private BoardState[] levels;
    /**
     * Four booleans written by decodeFlags and read by encodeFlags; no other method here touches
     * them.
     */
    public boolean[] flags;
    private GameScreen gameScreen;
    private Stage stage;
    /**
     * root holds the background images. overlay holds the labels, buttons and meter, and
     * setPanelShown adds it to the stage after root, so its actors draw above the images.
     */
    public Group root;
    public Group overlay;
    public Image background;
    private Image backgroundMid;
    private Image darkTop;
    private Image darkMid;
    private Image darkBottom;
    private WrappedLabel progressMeter;
    public Image backgroundBottom;
    /**
     * Vertical room the whole stack needs, from the top of background down through the content and
     * backgroundBottom; selectBuilding uses it for the lowest allowed panel position.
     */
    private int gap;
    private Button cancelButton;
    public ResourcePanel6 actionPanel;
    public BitmapLabel titleLabel;
    public ImageText infoLabel;
    /**
     * Bottom edge of backgroundBottom after the latest layout; the action panel is placed 21% of
     * its own height above it.
     */
    private float panelY;

    /**
     * Creates every image and label once and gives them starting positions; selectBuilding and
     * resizeBackground redo the layout each time a building is chosen.
     */
    public UpgradePanel8(GameScreen gameScreen, Stage stage) {
        this.shown = false;
        this.levels = new BoardState[4];
        this.flags = new boolean[4];
        this.gameScreen = gameScreen;
        this.stage = stage;
        this.root = new Group();
        this.overlay = new Group();
        this.background = new Image(this.gameScreen.saveManager.atlas.findRegion("upgradebgt"));
        this.root.addActor(this.background);
        this.background.setZIndex(0);
        // Centres the top piece on the screen width, with its top 2% of its height below the
        // 720-unit line.
        this.background.setX(this.gameScreen.camera.width / 2 - this.background.getWidth() / 2.0f);
        this.background.setY(720.0f - this.background.getHeight() * 1.02f);
        this.backgroundMid = new Image(this.gameScreen.saveManager.atlas.findRegion("upgradebgm"));
        this.root.addActor(this.backgroundMid);
        this.backgroundMid.setZIndex(1);
        this.darkTop = new Image(this.gameScreen.saveManager.atlas.findRegion("darkbgt"));
        this.root.addActor(this.darkTop);
        this.darkMid = new Image(this.gameScreen.saveManager.atlas.findRegion("darkbgm"));
        this.root.addActor(this.darkMid);
        this.darkBottom = new Image(this.gameScreen.saveManager.atlas.findRegion("darkbgt"));
        // darkBottom reuses the darkbgt region flipped vertically by a -1 scale around its own
        // centre, so the flip does not move its bounds and it matches darkTop's height.
        this.darkBottom.setOrigin(this.darkBottom.getWidth() / 2.0f, this.darkBottom.getHeight() / 2.0f);
        this.darkBottom.setScale(1.0f, -1.0f);
        this.root.addActor(this.darkBottom);
        // The meter wraps text at 90% of darkTop's width, so its lines fit inside the dark
        // backdrop.
        this.progressMeter = new WrappedLabel(this.gameScreen.settings.defaultFont, this.gameScreen.saveManager.atlas4, this.overlay, (int)(this.darkTop.getWidth() * 0.9f));
        this.progressMeter.setScale(0.85f, 0.85f);
        this.progressMeter.setText(this.gameScreen.settings.defaultFont, this.gameScreen.saveManager.atlas4, this.overlay, (int)(this.darkTop.getWidth() * 0.9f));
        this.progressMeter.setColor2(GameScreen.colorWhiteB.r, GameScreen.colorWhiteB.g, GameScreen.colorWhiteB.b, GameScreen.colorWhiteB.a);
        // Starting origin only; selectBuilding moves the meter inside darkTop when a choice of 8
        // or more is shown.
        this.progressMeter.setOriginX(this.background.getX() + this.background.getWidth() * 0.105f);
        this.progressMeter.setOriginY(this.background.getY() - this.background.getHeight() * 0.70f);
        this.backgroundBottom = new Image(this.gameScreen.saveManager.atlas.findRegion("upgradebgb"));
        this.root.addActor(this.backgroundBottom);
        // Moves background to index 2 of root's six children (backgroundMid, darkTop, background,
        // darkMid, darkBottom, backgroundBottom), so it draws after backgroundMid and darkTop.
        this.background.setZIndex(2);
        this.backgroundBottom.setX(this.background.getX());
        // backgroundBottom has not been given a y yet, so this measures background's y against the
        // image's starting position; selectBuilding replaces the value.
        this.gap = (int)(this.background.getY() - this.backgroundBottom.getY());
        this.cancelButton = new Button(this.gameScreen.saveManager.atlas.findRegion("resourcex"), this.gameScreen.saveManager.atlas.findRegion("white"), this.overlay, this.gameScreen.stageHelper);
        this.cancelButton.setX((int)(this.background.getX() + this.background.getWidth() - this.cancelButton.getWidth() * 0.85f));
        // panelY is still 0 here because it is first set after this, so the button's y is
        // contentHeight minus 85% of its width until selectBuilding repositions it.
        this.cancelButton.setY((int)(this.getPanelY() + this.contentHeight() - this.cancelButton.getWidth() * 0.85f));
        this.cancelButton.setVisible4(true);
        this.actionPanel = new ResourcePanel6(this.gameScreen, this);
        this.actionPanel.setPanelX((int)(this.background.getX() + this.background.getWidth() / 2.0f - this.actionPanel.getBackgroundWidth() / 2));
        // Uses the same still-zero panelY, so this places the action panel at 21% of its height;
        // selectBuilding recomputes it.
        this.actionPanel.setPanelY((int)(this.getPanelY() + this.actionPanel.getBackgroundHeight() * 0.21f));
        (this.titleLabel = new BitmapLabel("-", this.gameScreen.saveManager.atlas4, this.overlay)).shadowOffsetX = 0.0f;
        this.titleLabel.shadowOffsetY = 2.0f;
        this.infoLabel = new ImageText("-", this.gameScreen.saveManager.atlas4, this.overlay);
        // Puts backgroundBottom directly under backgroundMid and records that bottom edge as
        // panelY.
        this.backgroundBottom.setY(this.backgroundMid.getY() - this.backgroundBottom.getHeight());
        this.panelY = this.backgroundBottom.getY();
        // Runs last and reads gameScreen.settings.effectTables, which needs at least four entries.
        this.initLevels();
    }

    /**
     * Total height of the three stacked background pieces; only the constructor uses it, to place
     * the cancel button.
     */
    private int contentHeight() {
        return (int)(this.backgroundBottom.getHeight() + this.backgroundMid.getHeight() + this.background.getHeight());
    }

    /**
     * Fills four tables whose rows 0 to 7 match the building choice values that selectBuilding and
     * startBuild use as row indexes. Each row holds a duration in seconds (scores), two start and
     * end count pairs, and four resource slots, where rowTypes gives the type used as an index
     * into randomizer.counts and rowFlags the amount needed.
     */
    private void initLevels() {
        this.levels[0] = new BoardState();
        final BoardState boardState = this.levels[0];
        // Each table's label comes from the effectTables entry with the same index.
        boardState.label = this.gameScreen.settings.effectTables[0];
        final int[] rowCounts = boardState.rowCounts;
        final int[] scores = boardState.scores;
        final int[][] endPoints = boardState.endPoints;
        final int[][] startPoints = boardState.startPoints;
        final int[][] rowTypes = boardState.rowTypes;
        final int[][] rowFlags = boardState.rowFlags;
        // In every row of table 0 rowCounts is 0, and tables 1 to 3 use 1, 2 and 3; selectBuilding
        // passes only row 0's value to setStrengthIcon.
        rowCounts[0] = 0;
        // Duration in seconds: startBuild adds scores times 1000 to the world clock, so 2700 here
        // gives a timer 2,700,000 ms ahead.
        scores[0] = 2700;
        // Only endPoints[row][0], startPoints[row][1] and endPoints[row][1] are set; the second
        // end value is multiplied by ten at the end, so this 10 becomes 100 and later rows' 5
        // becomes 50.
        endPoints[0][0] = 500;
        startPoints[0][1] = 301;
        endPoints[0][1] = 10;
        // Table 0 asks for types 100, 101, 103 and 102 in slots 0 to 3, all with the same amount
        // in a row (500 here, 1500 in row 7).
        rowTypes[0][0] = 100;
        rowFlags[0][0] = 500;
        rowTypes[0][1] = 101;
        rowFlags[0][1] = 500;
        rowTypes[0][2] = 103;
        rowFlags[0][2] = 500;
        rowTypes[0][3] = 102;
        rowFlags[0][3] = 500;
        rowCounts[1] = 0;
        scores[1] = 1800;
        endPoints[1][0] = 100;
        startPoints[1][1] = 301;
        endPoints[1][1] = 5;
        rowTypes[1][0] = 100;
        rowFlags[1][0] = 200;
        rowTypes[1][1] = 101;
        rowFlags[1][1] = 200;
        rowTypes[1][2] = 103;
        rowFlags[1][2] = 200;
        rowTypes[1][3] = 102;
        rowFlags[1][3] = 200;
        rowCounts[2] = 0;
        scores[2] = 1800;
        endPoints[2][0] = 100;
        startPoints[2][1] = 301;
        endPoints[2][1] = 5;
        rowTypes[2][0] = 100;
        rowFlags[2][0] = 200;
        rowTypes[2][1] = 101;
        rowFlags[2][1] = 200;
        rowTypes[2][2] = 103;
        rowFlags[2][2] = 200;
        rowTypes[2][3] = 102;
        rowFlags[2][3] = 200;
        rowCounts[3] = 0;
        scores[3] = 2700;
        endPoints[3][0] = 200;
        startPoints[3][1] = 301;
        endPoints[3][1] = 5;
        rowTypes[3][0] = 100;
        rowFlags[3][0] = 250;
        rowTypes[3][1] = 101;
        rowFlags[3][1] = 250;
        rowTypes[3][2] = 103;
        rowFlags[3][2] = 250;
        rowTypes[3][3] = 102;
        rowFlags[3][3] = 250;
        rowCounts[4] = 0;
        scores[4] = 2700;
        endPoints[4][0] = 200;
        startPoints[4][1] = 301;
        endPoints[4][1] = 5;
        rowTypes[4][0] = 100;
        rowFlags[4][0] = 250;
        rowTypes[4][1] = 101;
        rowFlags[4][1] = 250;
        rowTypes[4][2] = 103;
        rowFlags[4][2] = 250;
        rowTypes[4][3] = 102;
        rowFlags[4][3] = 250;
        rowCounts[5] = 0;
        scores[5] = 3600;
        endPoints[5][0] = 300;
        startPoints[5][1] = 301;
        endPoints[5][1] = 5;
        rowTypes[5][0] = 100;
        rowFlags[5][0] = 500;
        rowTypes[5][1] = 101;
        rowFlags[5][1] = 500;
        rowTypes[5][2] = 103;
        rowFlags[5][2] = 500;
        rowTypes[5][3] = 102;
        rowFlags[5][3] = 500;
        rowCounts[6] = 0;
        scores[6] = 3600;
        endPoints[6][0] = 300;
        startPoints[6][1] = 301;
        endPoints[6][1] = 5;
        rowTypes[6][0] = 100;
        rowFlags[6][0] = 500;
        rowTypes[6][1] = 101;
        rowFlags[6][1] = 500;
        rowTypes[6][2] = 103;
        rowFlags[6][2] = 500;
        rowTypes[6][3] = 102;
        rowFlags[6][3] = 500;
        rowCounts[7] = 0;
        scores[7] = 10800;
        endPoints[7][0] = 800;
        startPoints[7][1] = 301;
        endPoints[7][1] = 5;
        rowTypes[7][0] = 100;
        rowFlags[7][0] = 1500;
        rowTypes[7][1] = 101;
        rowFlags[7][1] = 1500;
        rowTypes[7][2] = 103;
        rowFlags[7][2] = 1500;
        rowTypes[7][3] = 102;
        rowFlags[7][3] = 1500;
        // Table 1 repeats table 0's durations and counts but puts type 104 in slot 1 with a
        // smaller amount, for example 100 instead of 500 in row 0.
        this.levels[1] = new BoardState();
        final BoardState boardState2 = this.levels[1];
        boardState2.label = this.gameScreen.settings.effectTables[1];
        final int[] rowCounts2 = boardState2.rowCounts;
        final int[] scores2 = boardState2.scores;
        final int[][] endPoints2 = boardState2.endPoints;
        final int[][] startPoints2 = boardState2.startPoints;
        final int[][] rowTypes2 = boardState2.rowTypes;
        final int[][] rowFlags2 = boardState2.rowFlags;
        rowCounts2[0] = 1;
        scores2[0] = 2700;
        endPoints2[0][0] = 500;
        startPoints2[0][1] = 301;
        endPoints2[0][1] = 10;
        rowTypes2[0][0] = 100;
        rowFlags2[0][0] = 500;
        rowTypes2[0][1] = 104;
        rowFlags2[0][1] = 100;
        rowTypes2[0][2] = 103;
        rowFlags2[0][2] = 500;
        rowTypes2[0][3] = 102;
        rowFlags2[0][3] = 500;
        rowCounts2[1] = 1;
        scores2[1] = 1800;
        endPoints2[1][0] = 100;
        startPoints2[1][1] = 301;
        endPoints2[1][1] = 5;
        rowTypes2[1][0] = 100;
        rowFlags2[1][0] = 200;
        rowTypes2[1][1] = 104;
        rowFlags2[1][1] = 50;
        rowTypes2[1][2] = 103;
        rowFlags2[1][2] = 200;
        rowTypes2[1][3] = 102;
        rowFlags2[1][3] = 200;
        rowCounts2[2] = 1;
        scores2[2] = 1800;
        endPoints2[2][0] = 100;
        startPoints2[2][1] = 301;
        endPoints2[2][1] = 5;
        rowTypes2[2][0] = 100;
        rowFlags2[2][0] = 200;
        rowTypes2[2][1] = 104;
        rowFlags2[2][1] = 50;
        rowTypes2[2][2] = 103;
        rowFlags2[2][2] = 200;
        rowTypes2[2][3] = 102;
        rowFlags2[2][3] = 200;
        rowCounts2[3] = 1;
        scores2[3] = 2700;
        endPoints2[3][0] = 200;
        startPoints2[3][1] = 301;
        endPoints2[3][1] = 5;
        rowTypes2[3][0] = 100;
        rowFlags2[3][0] = 250;
        rowTypes2[3][1] = 104;
        rowFlags2[3][1] = 50;
        rowTypes2[3][2] = 103;
        rowFlags2[3][2] = 250;
        rowTypes2[3][3] = 102;
        rowFlags2[3][3] = 250;
        rowCounts2[4] = 1;
        scores2[4] = 2700;
        endPoints2[4][0] = 200;
        startPoints2[4][1] = 301;
        endPoints2[4][1] = 5;
        rowTypes2[4][0] = 100;
        rowFlags2[4][0] = 250;
        rowTypes2[4][1] = 104;
        rowFlags2[4][1] = 50;
        rowTypes2[4][2] = 103;
        rowFlags2[4][2] = 250;
        rowTypes2[4][3] = 102;
        rowFlags2[4][3] = 250;
        rowCounts2[5] = 1;
        scores2[5] = 3600;
        endPoints2[5][0] = 300;
        startPoints2[5][1] = 301;
        endPoints2[5][1] = 5;
        rowTypes2[5][0] = 100;
        rowFlags2[5][0] = 500;
        rowTypes2[5][1] = 104;
        rowFlags2[5][1] = 100;
        rowTypes2[5][2] = 103;
        rowFlags2[5][2] = 500;
        rowTypes2[5][3] = 102;
        rowFlags2[5][3] = 500;
        rowCounts2[6] = 1;
        scores2[6] = 3600;
        endPoints2[6][0] = 300;
        startPoints2[6][1] = 301;
        endPoints2[6][1] = 5;
        rowTypes2[6][0] = 100;
        rowFlags2[6][0] = 500;
        rowTypes2[6][1] = 104;
        rowFlags2[6][1] = 100;
        rowTypes2[6][2] = 103;
        rowFlags2[6][2] = 500;
        rowTypes2[6][3] = 102;
        rowFlags2[6][3] = 500;
        rowCounts2[7] = 1;
        scores2[7] = 10800;
        endPoints2[7][0] = 800;
        startPoints2[7][1] = 301;
        endPoints2[7][1] = 5;
        rowTypes2[7][0] = 100;
        rowFlags2[7][0] = 1500;
        rowTypes2[7][1] = 104;
        rowFlags2[7][1] = 300;
        rowTypes2[7][2] = 103;
        rowFlags2[7][2] = 1500;
        rowTypes2[7][3] = 102;
        rowFlags2[7][3] = 1500;
        // Table 2 follows table 0 except that slot 2 holds type 106 with the smaller amount.
        this.levels[2] = new BoardState();
        final BoardState boardState3 = this.levels[2];
        boardState3.label = this.gameScreen.settings.effectTables[2];
        final int[] rowCounts3 = boardState3.rowCounts;
        final int[] scores3 = boardState3.scores;
        final int[][] endPoints3 = boardState3.endPoints;
        final int[][] startPoints3 = boardState3.startPoints;
        final int[][] rowTypes3 = boardState3.rowTypes;
        final int[][] rowFlags3 = boardState3.rowFlags;
        rowCounts3[0] = 2;
        scores3[0] = 2700;
        endPoints3[0][0] = 500;
        startPoints3[0][1] = 301;
        endPoints3[0][1] = 10;
        rowTypes3[0][0] = 100;
        rowFlags3[0][0] = 500;
        rowTypes3[0][1] = 101;
        rowFlags3[0][1] = 500;
        rowTypes3[0][2] = 106;
        rowFlags3[0][2] = 100;
        rowTypes3[0][3] = 102;
        rowFlags3[0][3] = 500;
        rowCounts3[1] = 2;
        scores3[1] = 1800;
        endPoints3[1][0] = 100;
        startPoints3[1][1] = 301;
        endPoints3[1][1] = 5;
        rowTypes3[1][0] = 100;
        rowFlags3[1][0] = 200;
        rowTypes3[1][1] = 101;
        rowFlags3[1][1] = 200;
        rowTypes3[1][2] = 106;
        rowFlags3[1][2] = 50;
        rowTypes3[1][3] = 102;
        rowFlags3[1][3] = 200;
        rowCounts3[2] = 2;
        scores3[2] = 1800;
        endPoints3[2][0] = 100;
        startPoints3[2][1] = 301;
        endPoints3[2][1] = 5;
        rowTypes3[2][0] = 100;
        rowFlags3[2][0] = 200;
        rowTypes3[2][1] = 101;
        rowFlags3[2][1] = 200;
        rowTypes3[2][2] = 106;
        rowFlags3[2][2] = 50;
        rowTypes3[2][3] = 102;
        rowFlags3[2][3] = 200;
        rowCounts3[3] = 2;
        scores3[3] = 2700;
        endPoints3[3][0] = 200;
        startPoints3[3][1] = 301;
        endPoints3[3][1] = 5;
        rowTypes3[3][0] = 100;
        rowFlags3[3][0] = 250;
        rowTypes3[3][1] = 101;
        rowFlags3[3][1] = 250;
        rowTypes3[3][2] = 106;
        rowFlags3[3][2] = 50;
        rowTypes3[3][3] = 102;
        rowFlags3[3][3] = 250;
        rowCounts3[4] = 2;
        scores3[4] = 2700;
        endPoints3[4][0] = 200;
        startPoints3[4][1] = 301;
        endPoints3[4][1] = 5;
        rowTypes3[4][0] = 100;
        rowFlags3[4][0] = 250;
        rowTypes3[4][1] = 101;
        rowFlags3[4][1] = 250;
        rowTypes3[4][2] = 106;
        rowFlags3[4][2] = 50;
        rowTypes3[4][3] = 102;
        rowFlags3[4][3] = 250;
        rowCounts3[5] = 2;
        scores3[5] = 3600;
        endPoints3[5][0] = 300;
        startPoints3[5][1] = 301;
        endPoints3[5][1] = 5;
        rowTypes3[5][0] = 100;
        rowFlags3[5][0] = 500;
        rowTypes3[5][1] = 101;
        rowFlags3[5][1] = 500;
        rowTypes3[5][2] = 106;
        rowFlags3[5][2] = 100;
        rowTypes3[5][3] = 102;
        rowFlags3[5][3] = 500;
        rowCounts3[6] = 2;
        scores3[6] = 3600;
        endPoints3[6][0] = 300;
        startPoints3[6][1] = 301;
        endPoints3[6][1] = 5;
        rowTypes3[6][0] = 100;
        rowFlags3[6][0] = 500;
        rowTypes3[6][1] = 101;
        rowFlags3[6][1] = 500;
        rowTypes3[6][2] = 106;
        rowFlags3[6][2] = 100;
        rowTypes3[6][3] = 102;
        rowFlags3[6][3] = 500;
        rowCounts3[7] = 2;
        scores3[7] = 10800;
        endPoints3[7][0] = 800;
        startPoints3[7][1] = 301;
        endPoints3[7][1] = 5;
        rowTypes3[7][0] = 100;
        rowFlags3[7][0] = 1500;
        rowTypes3[7][1] = 101;
        rowFlags3[7][1] = 1500;
        rowTypes3[7][2] = 106;
        rowFlags3[7][2] = 300;
        rowTypes3[7][3] = 102;
        rowFlags3[7][3] = 1500;
        // Table 3 follows table 0 except that slot 3 holds type 105 with the smaller amount.
        this.levels[3] = new BoardState();
        final BoardState boardState4 = this.levels[3];
        boardState4.label = this.gameScreen.settings.effectTables[3];
        final int[] rowCounts4 = boardState4.rowCounts;
        final int[] scores4 = boardState4.scores;
        final int[][] endPoints4 = boardState4.endPoints;
        final int[][] startPoints4 = boardState4.startPoints;
        final int[][] rowTypes4 = boardState4.rowTypes;
        final int[][] rowFlags4 = boardState4.rowFlags;
        rowCounts4[0] = 3;
        scores4[0] = 2700;
        endPoints4[0][0] = 500;
        startPoints4[0][1] = 301;
        endPoints4[0][1] = 10;
        rowTypes4[0][0] = 100;
        rowFlags4[0][0] = 500;
        rowTypes4[0][1] = 101;
        rowFlags4[0][1] = 500;
        rowTypes4[0][2] = 103;
        rowFlags4[0][2] = 500;
        rowTypes4[0][3] = 105;
        rowFlags4[0][3] = 100;
        rowCounts4[1] = 3;
        scores4[1] = 1800;
        endPoints4[1][0] = 100;
        startPoints4[1][1] = 301;
        endPoints4[1][1] = 5;
        rowTypes4[1][0] = 100;
        rowFlags4[1][0] = 200;
        rowTypes4[1][1] = 101;
        rowFlags4[1][1] = 200;
        rowTypes4[1][2] = 103;
        rowFlags4[1][2] = 200;
        rowTypes4[1][3] = 105;
        rowFlags4[1][3] = 50;
        rowCounts4[2] = 3;
        scores4[2] = 1800;
        endPoints4[2][0] = 100;
        startPoints4[2][1] = 301;
        endPoints4[2][1] = 5;
        rowTypes4[2][0] = 100;
        rowFlags4[2][0] = 200;
        rowTypes4[2][1] = 101;
        rowFlags4[2][1] = 200;
        rowTypes4[2][2] = 103;
        rowFlags4[2][2] = 200;
        rowTypes4[2][3] = 105;
        rowFlags4[2][3] = 50;
        rowCounts4[3] = 3;
        scores4[3] = 2700;
        endPoints4[3][0] = 200;
        startPoints4[3][1] = 301;
        endPoints4[3][1] = 5;
        rowTypes4[3][0] = 100;
        rowFlags4[3][0] = 250;
        rowTypes4[3][1] = 101;
        rowFlags4[3][1] = 250;
        rowTypes4[3][2] = 103;
        rowFlags4[3][2] = 250;
        rowTypes4[3][3] = 105;
        rowFlags4[3][3] = 50;
        rowCounts4[4] = 3;
        scores4[4] = 2700;
        endPoints4[4][0] = 200;
        startPoints4[4][1] = 301;
        endPoints4[4][1] = 5;
        rowTypes4[4][0] = 100;
        rowFlags4[4][0] = 250;
        rowTypes4[4][1] = 101;
        rowFlags4[4][1] = 250;
        rowTypes4[4][2] = 103;
        rowFlags4[4][2] = 250;
        rowTypes4[4][3] = 105;
        rowFlags4[4][3] = 50;
        rowCounts4[5] = 3;
        scores4[5] = 3600;
        endPoints4[5][0] = 300;
        startPoints4[5][1] = 301;
        endPoints4[5][1] = 5;
        rowTypes4[5][0] = 100;
        rowFlags4[5][0] = 500;
        rowTypes4[5][1] = 101;
        rowFlags4[5][1] = 500;
        rowTypes4[5][2] = 103;
        rowFlags4[5][2] = 500;
        rowTypes4[5][3] = 105;
        rowFlags4[5][3] = 100;
        rowCounts4[6] = 3;
        scores4[6] = 3600;
        endPoints4[6][0] = 300;
        startPoints4[6][1] = 301;
        endPoints4[6][1] = 5;
        rowTypes4[6][0] = 100;
        rowFlags4[6][0] = 500;
        rowTypes4[6][1] = 101;
        rowFlags4[6][1] = 500;
        rowTypes4[6][2] = 103;
        rowFlags4[6][2] = 500;
        rowTypes4[6][3] = 105;
        rowFlags4[6][3] = 100;
        rowCounts4[7] = 3;
        scores4[7] = 10800;
        endPoints4[7][0] = 800;
        startPoints4[7][1] = 301;
        endPoints4[7][1] = 5;
        rowTypes4[7][0] = 100;
        rowFlags4[7][0] = 1500;
        rowTypes4[7][1] = 101;
        rowFlags4[7][1] = 1500;
        rowTypes4[7][2] = 103;
        rowFlags4[7][2] = 1500;
        rowTypes4[7][3] = 105;
        rowFlags4[7][3] = 300;
        // scale every second end point of all levels by ten
        for (int i = 0; i < 4; ++i) {
            // All four entries are assigned above, so this check always passes here.
            if (this.levels[i] != null) {
                // Eight rows per table, the same rows 0 to 7 that the choice indexes.
                for (int j = 0; j < 8; ++j) {
                    this.levels[i].endPoints[j][1] *= 10;
                }
            }
        }
    }

    /**
     * Rebuilds backgroundMid at the requested height and restacks every piece below background; it
     * reads building.choice, so it may only run after selectBuilding has set building.
     */
    private void resizeBackground(int height) {
        // The requested height is cut by 36 before use; for example a request of 200 makes a
        // middle piece 164 tall when the choice is below 8.
        height -= 36;
        // The old darkMid is removed from root before a new one is made, so repeated selections do
        // not pile images into the group.
        if (this.darkMid != null) {
            this.darkMid.setVisible(false);
            this.darkMid.remove();
            this.darkMid = null;
        }
        (this.darkMid = new Image(this.gameScreen.saveManager.atlas.findRegion("darkbgm"))).setHeight(this.progressMeter.getRemainingWidth() - this.progressMeter.getFirstLineHeight());
        this.root.addActor(this.darkMid);
        this.darkMid.setVisible(true);
        // For the meter view the middle piece grows by two darkTop heights, room for darkTop and
        // the flipped darkBottom, which share that height; with darkTop 30 tall, 164 becomes 224.
        if (this.building.choice >= 8) {
            height = (int)(height + this.darkTop.getHeight() * 2.0f);
        }
        // backgroundMid is also replaced rather than resized, removing the previous image from
        // root first.
        if (this.backgroundMid != null) {
            this.backgroundMid.setVisible(false);
            this.backgroundMid.remove();
            this.backgroundMid = null;
        }
        (this.backgroundMid = new Image(this.gameScreen.saveManager.atlas.findRegion("upgradebgm"))).setHeight(height);
        this.root.addActor(this.backgroundMid);
        this.backgroundMid.setZIndex(1);
        this.backgroundMid.setVisible(true);
        this.backgroundMid.setX(this.background.getX());
        // Stacks downward: backgroundMid's top meets background's bottom edge, and
        // backgroundBottom hangs under backgroundMid.
        this.backgroundMid.setY(this.background.getY() - this.backgroundMid.getHeight());
        this.backgroundBottom.setY(this.backgroundMid.getY() - this.backgroundBottom.getHeight());
        this.backgroundMid.setZIndex(1);
        this.backgroundBottom.setZIndex(2);
        // The info label sits 4 units under background's bottom edge, and darkTop starts a quarter
        // of the label's text height below it.
        this.infoLabel.setY(this.background.getY() - 4.0f);
        this.darkTop.setY(this.infoLabel.getY() - this.infoLabel.getTextHeight() / 4.0f - this.darkTop.getHeight());
        // The three dark pieces are centred on background and stacked top to bottom with no gaps.
        this.darkTop.setX(this.background.getX() + this.background.getWidth() / 2.0f - this.darkTop.getWidth() / 2.0f);
        this.darkMid.setX(this.darkTop.getX());
        this.darkBottom.setX(this.darkTop.getX());
        this.darkMid.setY(this.darkTop.getY() - this.darkMid.getHeight());
        this.darkBottom.setY(this.darkMid.getY() - this.darkBottom.getHeight());
        // The dark pieces get z-indexes 3 to 5, above backgroundMid at 1 and backgroundBottom at
        // 2, so the backdrop draws over the panel body.
        this.darkTop.setZIndex(3);
        this.darkMid.setZIndex(4);
        this.darkBottom.setZIndex(5);
        // Choices below 8 use the action panel instead, so the dark backdrop is hidden for them.
        if (this.building.choice < 8) {
            this.darkTop.setVisible(false);
            this.darkMid.setVisible(false);
            this.darkBottom.setVisible(false);
        }
        else {
            this.darkTop.setVisible(true);
            this.darkMid.setVisible(true);
            this.darkBottom.setVisible(true);
        }
    }

    /**
     * Processes one round of input for the open panel, using the cell, building and table from the
     * last selectBuilding call.
     */
    public void handleInput() {
        // Once the cell has a running timer the panel closes without reading any click.
        if (this.gameScreen.world.tileGrid.cells[this.row][this.col].data.timer != 0L) {
            this.setPanelShown(false);
            return;
        }
        // Highlights each of the four resource slots whose owned count reaches the required
        // amount; for choices of 8 or more no row exists, so this is skipped.
        if (this.building.choice < 8) {
            for (int i = 0; i < 4; ++i) {
                this.actionPanel.setHighlighted(i, this.gameScreen.randomizer.counts[this.levelData.rowTypes[this.building.choice][i]] >= this.levelData.rowFlags[this.building.choice][i]);
            }
        }
        // Closes the panel on cancel and also consumes any pending upgrade click, so that click
        // cannot start a build on a later call.
        if (this.cancelButton.consumeClick()) {
            this.gameScreen.level.board.hideHighlights();
            this.setPanelShown(false);
            this.actionPanel.upgradeButton.consumeClick();
            // Each of the three closing paths sets gameScreen.pauseFlag to true.
            this.gameScreen.pauseFlag = true;
            this.gameScreen.saveManager.playSound("xout");
        }
        else if (this.actionPanel.upgradeButton.consumeClick()) {
            this.gameScreen.level.board.hideHighlights();
            this.gameScreen.pauseFlag = true;
            this.setPanelShown(false);
            this.startBuild(this.row, this.col, this.building, false);
        }
        else {
            // The outside-press check only runs while the world reports a tapped cell.
            if (this.gameScreen.world.tapCell == null) {
                return;
            }
            final Vector3 point = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0.0f);
            // The pointer is unprojected into the panel's coordinate space before being compared
            // with the image bounds.
            this.gameScreen.camera.viewport.unproject(point);
            // a press outside the panel closes it
            if (point.x < this.background.getX() || point.x > this.background.getX() + this.background.getWidth() || point.y < this.backgroundBottom.getY() || point.y > this.background.getY() + this.background.getHeight()) {
                this.gameScreen.world.hideHighlights();
                this.gameScreen.pauseFlag = true;
                this.setPanelShown(false);
                this.cancelButton.consumeClick();
                this.actionPanel.upgradeButton.consumeClick();
                this.gameScreen.saveManager.playSound("xout");
            }
        }
    }

    /**
     * Writes the count, a ']' and one digit per flag; flags true, false, false, true give
     * "4]1001", which decodeFlags reads back.
     */
    public String encodeFlags() {
        final StringBuilder sb = new StringBuilder("4]");
        for (int i = 0; i < 4; ++i) {
            sb.append(this.flags[i] ? "1" : "0");
        }
        return sb.toString();
    }

    // the level index is the number after the first '-' of the key
    public BoardState findLevel(final String key) {
        int dash = 0;
        while (key.charAt(dash) != '-') {
            ++dash;
        }
        String digits = new String();
        // Every character after the first dash is kept, so a key with a second dash puts that dash
        // into the text handed to parseInt.
        for (int i = dash + 1; i < key.length(); ++i) {
            digits += key.charAt(i);
        }
        final int index = Integer.parseInt(digits);
        if (index < 4) {
            return this.levels[index];
        }
        return null;
    }

    /**
     * Bottom edge of the panel stack as of the latest layout.
     */
    public float getPanelY() {
        return this.panelY;
    }

    /**
     * Reverses encodeFlags: "4]1001" splits into "4" and "1001", and flags 0 and 3 become true.
     */
    public void decodeFlags(final String data) {
        // Text without ']' leaves every flag unchanged.
        if (data.contains("]")) {
            final String[] parts = data.split("]");
            // The count must be at most 4 and at most the number of digits after ']', or the loop
            // indexes past flags or past the digit string.
            final int count = Integer.parseInt(parts[0]);
            for (int i = 0; i < count; ++i) {
                this.flags[i] = (parts[1].charAt(i) == '1');
            }
        }
    }

    /**
     * Sets the info text, scales it to 1.1 and centres it on background, 4 units below
     * background's bottom edge, where resizeBackground also places it.
     */
    public void setDescription(final String text) {
        this.infoLabel.setText(text, this.gameScreen.saveManager.atlas4, this.overlay);
        this.infoLabel.setScale2(1.1f, 1.1f);
        this.infoLabel.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        this.infoLabel.setLayer(1);
        this.infoLabel.setX(this.background.getX() + this.background.getWidth() / 2.0f - this.infoLabel.getTextWidth() / 2.0f);
        this.infoLabel.setY(this.background.getY() - 4.0f);
    }

    /**
     * Sets the title at 1.4 scale in yellow with an orange shadow, centred on background and
     * raised 20% of background's height above its bottom edge.
     */
    public void setTitle(final String text) {
        this.titleLabel.setText(text, this.gameScreen.saveManager.atlas4, this.overlay);
        this.titleLabel.setScale3(1.4f, 1.4f);
        this.titleLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        this.titleLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
        this.titleLabel.setLayer(1);
        this.titleLabel.layoutX(this.background.getX() + this.background.getWidth() / 2.0f - this.titleLabel.getTextWidth() / 2.0f);
        this.titleLabel.layoutY(this.background.getY() + this.background.getHeight() * 0.2f);
    }

    /**
     * Records the cell, places the panel beside the building, picks the table and fills either the
     * action panel or the meter, then shows it. A busy cell closes the panel and leaves the
     * previous selection in place.
     */
    public void selectBuilding(final int row, final int col) {
        final Cell2 placedBuilding = this.gameScreen.world.tileGrid.cells[row][col];
        final TileState data = placedBuilding.data;
        if (data.timer != 0L) {
            this.setPanelShown(false);
            return;
        }
        this.building = placedBuilding.data;
        this.row = row;
        this.col = col;
        int gap;
        // gap adds the content height for the chosen view to background and backgroundBottom; the
        // action panel's height for choices below 8, the meter's remaining width otherwise.
        if (this.building.choice < 8) {
            gap = (int)(this.actionPanel.getBackgroundHeight() + this.infoLabel.getTextHeight() + this.background.getHeight() + this.backgroundBottom.getHeight());
        }
        else {
            gap = (int)(this.progressMeter.getRemainingWidth() + this.infoLabel.getTextHeight() + this.background.getHeight() + this.backgroundBottom.getHeight());
        }
        this.gap = gap;
        // place the panel beside the building, kept inside the screen margins
        int y = (int)(((int)(placedBuilding.mainImage.getY() - this.gameScreen.level.camera.position.y + this.gameScreen.level.viewHeight / 2) + placedBuilding.height) * 720 / this.gameScreen.level.viewHeight - this.background.getHeight());
        // Building screen y is its image y minus the level camera's bottom, plus its height,
        // scaled to 720 units, minus background height; with y 500, camera 400, view height 480,
        // height 60 and background 100, that gives (500 - 400 + 240 + 60) * 720 / 480 - 100 = 500.
        // This raises the result so the stack below still clears the bottom margin.
        if (y < this.gameScreen.camera.margin + this.gap - this.background.getHeight()) {
            y = (int)(this.gameScreen.camera.margin + this.gap - this.background.getHeight());
        }
        // Lowers the result so background's top stays under 720 minus the camera padding.
        if (y > 720 - this.gameScreen.camera.padding - this.background.getHeight()) {
            y = (int)(720 - this.gameScreen.camera.padding - this.background.getHeight());
        }
        this.background.setY(y);
        // Horizontal position is the building's screen x plus 85, scaled to the camera width; with
        // x 300, camera 400, view width 800 and width 1280 that gives (300 - 400 + 400 + 85) *
        // 1280 / 800 = 616.
        int x = ((int)(placedBuilding.mainImage.getX() - this.gameScreen.level.camera.position.x + this.gameScreen.level.viewWidth / 2) + 85) * this.gameScreen.camera.width / this.gameScreen.level.viewWidth;
        // Clamps x so background stays within the side margins on both edges.
        if (x < this.gameScreen.camera.margin) {
            x = this.gameScreen.camera.margin;
        }
        if (x > this.gameScreen.camera.width - this.gameScreen.camera.margin - this.background.getWidth()) {
            x = (int)(this.gameScreen.camera.width - this.gameScreen.camera.margin - this.background.getWidth());
        }
        this.background.setX(x);
        this.background.setX(this.background.getX());
        this.backgroundBottom.setX(this.background.getX());
        this.backgroundBottom.setY(this.backgroundMid.getY() - this.backgroundBottom.getHeight());
        // An index of 4 or more yields no table; the method then returns with the panel moved but
        // not shown and no sound played.
        if ((this.levelData = this.findLevel(this.building.levelKey)) == null) {
            return;
        }
        // Action view: the four resource slots, duration and counts come from the row at
        // building.choice.
        if (this.building.choice < 8) {
            this.progressMeter.setVisibleLines(false);
            this.actionPanel.setPanelVisible(true);
            // Content height is the action panel plus the info text, which resizeBackground cuts
            // by 36.
            this.resizeBackground((int)(this.actionPanel.getBackgroundHeight() + this.infoLabel.getTextHeight()));
            this.backgroundBottom.setY(this.backgroundMid.getY() - this.backgroundBottom.getHeight());
            this.panelY = this.backgroundBottom.getY();
            // Title is the world name followed by the choice number; the description shows the
            // randomizer total through the screen's number format.
            this.setTitle(this.gameScreen.settings.worldName + " " + this.building.choice);
            this.setDescription(this.gameScreen.settings.description + " : " + this.gameScreen.numberFormat.format(this.gameScreen.randomizer.total));
            this.actionPanel.setPanelX((int)(this.background.getX() + this.background.getWidth() / 2.0f - this.actionPanel.getBackgroundWidth() / 2));
            this.actionPanel.setPanelY((int)(this.getPanelY() + this.actionPanel.getBackgroundHeight() * 0.21f));
            // Row 0's rowCounts value is used whatever the choice; in each table it equals the
            // table index.
            this.actionPanel.setStrengthIcon(this.levelData.rowCounts[0]);
            for (int i = 0; i < 4; ++i) {
                // The duration in seconds is formatted by gameScreen.formatTime.
                this.actionPanel.setTimer(this.gameScreen.formatTime(this.levelData.scores[this.building.choice]));
                final ResourcePanel6 actionPanel = this.actionPanel;
                final BoardState levelData = this.levelData;
                final int[][] rowTypes = levelData.rowTypes;
                final int choice = this.building.choice;
                final int type = rowTypes[choice][i];
                final int amount = levelData.rowFlags[choice][i];
                // Each slot gets its type, required amount and whether the owned count already
                // reaches it.
                actionPanel.setResource(i, type, amount, this.gameScreen.randomizer.counts[type] >= amount);
            }
            // Two start and end pairs; the second end value is the one scaled by ten in
            // initLevels.
            for (int j = 0; j < 2; ++j) {
                this.actionPanel.setCount(j, this.levelData.startPoints[this.building.choice][j], this.levelData.endPoints[this.building.choice][j]);
            }
        }
        else {
            // Meter view: the content height is the meter span plus the info text, matching the
            // darkMid height chosen in resizeBackground.
            this.resizeBackground((int)(this.progressMeter.getRemainingWidth() - this.progressMeter.getFirstLineHeight() + this.infoLabel.getTextHeight()));
            this.backgroundBottom.setY(this.backgroundMid.getY() - this.backgroundBottom.getHeight());
            this.panelY = this.backgroundBottom.getY();
            this.setTitle(this.gameScreen.settings.worldName + " " + this.building.choice);
            this.setDescription(this.gameScreen.settings.description + " : " + this.gameScreen.numberFormat.format(this.gameScreen.randomizer.total));
            // Meter text starts 14 units inside darkTop's left edge and half of darkTop's height
            // below its y.
            this.progressMeter.setOriginX(this.darkTop.getX() + 14.0f);
            this.progressMeter.setOriginY(this.darkTop.getY() - this.darkTop.getHeight() / 2.0f);
            this.actionPanel.setPanelVisible(false);
            this.progressMeter.setVisibleLines(true);
            this.progressMeter.setAlpha(10);
        }
        // The cancel button sits at background's top right, with 15% of its width sticking out
        // past the right and top edges.
        this.setPanelShown(true);
        this.cancelButton.setX((int)(this.background.getX() + this.background.getWidth() - this.cancelButton.getWidth() * 0.85f));
        this.cancelButton.setY((int)(this.background.getY() + this.background.getHeight() - this.cancelButton.getWidth() * 0.85f));
        this.gameScreen.saveManager.playSound("storage");
    }

    /**
     * Attaches both groups to the stage only when they have no parent, so repeated show calls do
     * not add them twice; hiding detaches them again.
     */
    public void setPanelShown(final boolean shown) {
        if (shown) {
            if (!this.root.hasParent()) {
                this.stage.addActor(this.root);
                this.root.setVisible(true);
            }
            if (!this.overlay.hasParent()) {
                this.stage.addActor(this.overlay);
                this.overlay.setVisible(true);
            }
        }
        else {
            this.root.setVisible(false);
            this.overlay.setVisible(false);
            this.root.remove();
            this.overlay.remove();
        }
        this.shown = shown;
        // gameScreen.isTutorialDone follows the shown state on every call.
        this.gameScreen.isTutorialDone = shown;
    }

    /**
     * Starts a build or upgrade on the cell if it is idle, a worker is available and the stored
     * costs are affordable; otherwise it shows a mission panel listing what is lacking.
     */
    public void startBuild(final int row, final int col, final TileState tileState, final boolean newBuild) {
        final TileBoard world = this.gameScreen.world;
        final Cell2 placedBuilding = world.tileGrid.cells[row][col];
        final TileState data = placedBuilding.data;
        // A running timer means the cell is busy, so nothing happens.
        if (data.timer != 0L) {
            return;
        }
        // Without a reachable worker the pet mission is shown and no resources are spent.
        if (world.nearestWorker(row, col) == null) {
            this.gameScreen.npcState.showPetMission(row, col);
            return;
        }
        final int choice = tileState.choice;
        // The key must map to an index below 4 and choice must be 0 to 7, since the table and its
        // row are read without checks.
        final BoardState level = this.findLevel(tileState.levelKey);
        // All four slots are tested together first, so resources are consumed only when every one
        // is covered.
        if (this.gameScreen.randomizer.canAfford(level.rowTypes[choice][0], level.rowFlags[choice][0], level.rowTypes[choice][1], level.rowFlags[choice][1], level.rowTypes[choice][2], level.rowFlags[choice][2], level.rowTypes[choice][3], level.rowFlags[choice][3])) {
            for (int i = 0; i < 4; ++i) {
                this.gameScreen.randomizer.consume(level.rowTypes[tileState.choice][i], level.rowFlags[tileState.choice][i]);
            }
            // The worker is looked up again, and its row and column are stored as targetY and
            // targetX before it is sent.
            final CellIndex nearestWorker = this.gameScreen.world.nearestWorker(row, col);
            tileState.targetY = nearestWorker.row;
            tileState.targetX = nearestWorker.col;
            final TileBoard currentWorld = this.gameScreen.world;
            // Durations are in seconds and the timer is in milliseconds; for example 2700 seconds
            // gives now plus 2,700,000.
            tileState.timer = currentWorld.now + level.scores[tileState.choice] * 1000;
            // The worker at those squad and unit indexes walks to the building's cell.
            currentWorld.squads[tileState.targetY].units[tileState.targetX].moveToTile(row, col, 4);
            // A new build also calls cancelBuild on the cell and plays the start sound; an upgrade
            // only plays the upgrade sound.
            if (newBuild) {
                placedBuilding.cancelBuild();
                this.gameScreen.saveManager.playSound("startbuild");
            }
            else {
                this.gameScreen.saveManager.playSound("upgrade");
            }
            // Clears the cell's dragging and placeholder state after a build starts.
            placedBuilding.dragging = false;
            placedBuilding.placeholderShown = false;
        }
        else {
            // show what is still missing of each resource
            final GameScreen gameScreen = this.gameScreen;
            final MissionPanel2 npcState = gameScreen.npcState;
            final int firstType = level.rowTypes[choice][0];
            final int firstAmount = level.rowFlags[choice][0];
            final int[] counts = gameScreen.randomizer.counts;
            // Each shortfall is required minus owned, so needing 500 of type 100 while holding 320
            // reports 180; a slot already covered reports zero or a negative number. The panel's x
            // and the title's y offset are passed along.
            npcState.showResourceMission(firstType, firstAmount - counts[firstType], level.rowTypes[choice][1], level.rowFlags[choice][1] - counts[level.rowTypes[choice][1]], level.rowTypes[choice][2], level.rowFlags[choice][2] - counts[level.rowTypes[choice][2]], level.rowTypes[choice][3], level.rowFlags[choice][3] - counts[level.rowTypes[choice][3]], row, col, 3, choice, (int)this.background.getX(), (int)this.titleLabel.getOffsetY(), false);
        }
    }
}
