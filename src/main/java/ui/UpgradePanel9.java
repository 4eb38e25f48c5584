/*
 * Shows a popup for upgrading one board tile. Atlas images and labels are stacked next to the
 * tile, sized to their content, and attached to the stage only while shown. At construction an
 * eight-entry table of durations and resource costs is built, and a tile's level key picks an
 * entry by the number after its first dash. onSlotSelected must run first, because it stores the
 * slot, row, column and table entry that update reads; update then handles the close button, the
 * upgrade button and taps outside the panel. startUpgrade checks for a free worker and enough
 * resources before charging them and starting the tile's timer, and a row of eight flags can be
 * written to and read back from a compact string.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Vector3;
import java.util.regex.Matcher;

public class UpgradePanel9 {
    public static final int levelSteps[] = new int[]{0, 12, 25, 55, 80, 100, 150, 175};
    private int row, col;
    private TileState slot;
    private BoardState upgradeData;
    /**
     * Eight cost entries built by initUpgradeData; getUpgradeData picks one by the number in a
     * tile's level key.
     */
    public boolean visible = false; private BoardState[] upgradeDataArray = new BoardState[8];
    /**
     * Eight on/off values written out by serializeFlags and restored by loadFlags.
     */
    public boolean flags[] = new boolean[8];
    private GameScreen game;
    private Stage stage;
    public Group panelGroup, overlayGroup;
    public Image topBg;
    private Image middleBg, darkTop, darkMiddle, darkFlipped;
    private WrappedLabel timerBar;
    public Image bottomBg;
    /**
     * Full content height worked out in onSlotSelected. It sets the lowest y the panel's top
     * section may take, so the whole panel stays above the screen margin.
     */
    private int heightOffset;
    private Button costWidget;
    public ResourcePanel7 actionButton;
    public BitmapLabel titleLabel;
    public ImageText levelLabel, timeLabel;
    /**
     * Y of the bottom edge of bottomBg, the lowest point of the panel; the action button is
     * positioned relative to it. Set at the end of the constructor and again each time
     * onSlotSelected lays the panel out.
     */
    private float panelTop;

    /**
     * Builds every actor once and adds it to panelGroup or overlayGroup. Neither group is put on
     * the stage here, so nothing is drawn until setPanelVisible(true). Positions set here are
     * provisional, because onSlotSelected moves the panel next to the chosen tile.
     */
    public UpgradePanel9(GameScreen game, Stage stage) {
        this.game = game;
        this.stage = stage;
        panelGroup = new Group();
        overlayGroup = new Group();

        // Top background
        topBg = new Image(this.game.saveManager.atlas.findRegion("upgradebgt"));
        panelGroup.addActor(topBg);
        topBg.setZIndex(0);
        topBg.setX(this.game.camera.width / 2 - topBg.getWidth() / 2);
        // The panel works in a 720-high coordinate space. This puts the top section just under the
        // upper edge, leaving a gap of 2% of its own height.
        topBg.setY(720 - topBg.getHeight() * 1.02f);

        // Middle background, rebuilt with the needed height in updateLayout
        middleBg = new Image(this.game.saveManager.atlas.findRegion("upgradebgm"));
        panelGroup.addActor(middleBg);
        middleBg.setZIndex(1);

        darkTop = new Image(this.game.saveManager.atlas.findRegion("darkbgt"));
        panelGroup.addActor(darkTop);

        darkMiddle = new Image(this.game.saveManager.atlas.findRegion("darkbgm"));
        panelGroup.addActor(darkMiddle);

        darkFlipped = new Image(this.game.saveManager.atlas.findRegion("darkbgt"));
        // Scaling by -1 around the centre mirrors the same top cap vertically, so it can close the
        // dark box at its lower end.
        darkFlipped.setOrigin(darkFlipped.getWidth() / 2, darkFlipped.getHeight() / 2);
        darkFlipped.setScale(1, -1);
        panelGroup.addActor(darkFlipped);

        // Timer bar, shown instead of the action button from level 4 on
        timerBar = new WrappedLabel(this.game.settings.font, this.game.saveManager.atlas4, overlayGroup, (int) (darkTop.getWidth() * 0.9f));
        timerBar.setScale(0.85f, 0.85f);
        timerBar.setText(this.game.settings.font, this.game.saveManager.atlas4, overlayGroup, (int) (darkTop.getWidth() * 0.9f));
        timerBar.setColor2(GameScreen.colorWhiteB.r, GameScreen.colorWhiteB.g, GameScreen.colorWhiteB.b, GameScreen.colorWhiteB.a);
        timerBar.setOriginX(topBg.getX() + topBg.getWidth() * 0.105f);
        timerBar.setOriginY(topBg.getY() - topBg.getHeight() * 0.7f);

        // Bottom border section
        bottomBg = new Image(this.game.saveManager.atlas.findRegion("upgradebgb"));
        panelGroup.addActor(bottomBg);
        topBg.setZIndex(2);
        bottomBg.setX(topBg.getX());
        heightOffset = (int) (topBg.getY() - bottomBg.getY());

        // Top right close button "X"
        costWidget = new Button(this.game.saveManager.atlas.findRegion("resourcex"), this.game.saveManager.atlas.findRegion("white"), overlayGroup, this.game.stageHelper);
        costWidget.setX((int) (topBg.getX() + topBg.getWidth() - costWidget.getWidth() * 0.85f));
        // panelTop is still zero at this point, so this first placement is measured from the
        // screen bottom; onSlotSelected later moves the button to the top-right corner of topBg.
        costWidget.setY((int) (getTotalHeight() + getPanelTop() - costWidget.getWidth() * 0.85f));
        costWidget.setVisible4(true);
        actionButton = new ResourcePanel7(this.game, this, 0);
        actionButton.setPanelX((int) (topBg.getX() + topBg.getWidth() / 2 - actionButton.getPanelWidth() / 2));
        // Sits 21% of its own height above panelTop, just above the panel's lower edge; this is
        // recomputed in onSlotSelected once panelTop holds a real value.
        actionButton.setPanelY((int) (getPanelTop() + actionButton.getPanelHeight() * 0.21f));

        titleLabel = new BitmapLabel("-", this.game.saveManager.atlas4, overlayGroup);
        titleLabel.shadowOffsetX = 0;
        titleLabel.shadowOffsetY = 2;
        levelLabel = new ImageText("-", this.game.saveManager.atlas4, overlayGroup);
        levelLabel.raiseColon = true;
        timeLabel = new ImageText("-", this.game.saveManager.atlas4, overlayGroup);
        timeLabel.raiseColon = true;


        // Layout constraints
        bottomBg.setY(middleBg.getY() - bottomBg.getHeight());

        // The panel's lower edge is the bottom of bottomBg, which the previous line stacked
        // directly under middleBg.
        panelTop = bottomBg.getY();
        // The cost table must exist before any tile is selected, since onSlotSelected and
        // startUpgrade look entries up without building them.
        initUpgradeData();
    }
    /**
     * Sum of the three section heights; it is used only for the first placement of the close
     * button.
     */
    private int getTotalHeight() { return (int) (bottomBg.getHeight() + middleBg.getHeight() + topBg.getHeight()); }


    /**
     * Fills all eight cost entries, each with rows 0 to 3. For row r, scores[r] is a duration in
     * seconds (startUpgrade adds it times 1000 to the clock). For cost slot j from 0 to 3,
     * rowTypes[r][j] is a resource index into game.randomizer.counts and rowFlags[r][j] is the
     * amount of it needed. bottomCells[r][0] and colCounts[r] form the "a/b" figures on the status
     * line and the action button.
     */
    private void initUpgradeData() {
        // Entries 0 and 1 use fixed costs and times
        for(int i = 0; i < 2; i++) {
            upgradeDataArray[i] = new BoardState();
            upgradeDataArray[i].rowCounts[0] = i;
            // Durations per row are the same in every entry: 900, 1800, 7200 and 14400 seconds,
            // that is 15 minutes, 30 minutes, 2 hours and 4 hours.
            upgradeDataArray[i].scores[0] = 900;
            upgradeDataArray[i].colCounts[0] = 30;
            upgradeDataArray[i].topCells[0][0] = 300;
            upgradeDataArray[i].endPoints[0][0] = 240;
            // The product is divided by 60 twice; for row 0 here this gives 240 * 30 / 3600 = 2.
            upgradeDataArray[i].bottomCells[0][0] = (int) Math.ceil(upgradeDataArray[i].endPoints[0][0] * upgradeDataArray[i].colCounts[0] / 60 / 60);
            upgradeDataArray[i].startPoints[0][1] = 301;
            upgradeDataArray[i].endPoints[0][1] = 0;
            upgradeDataArray[i].rowTypes[0][1] = 300;
            // Entries 0 and 1 set only slot 1 of row 0, needing 10 of resource 300. The other
            // three row-0 slots keep whatever a new BoardState starts with.
            upgradeDataArray[i].rowFlags[0][1] = 10;

            upgradeDataArray[i].rowCounts[1] = i;
            upgradeDataArray[i].scores[1] = 1800;
            upgradeDataArray[i].colCounts[1] = 300;
            upgradeDataArray[i].topCells[1][0] = 300;
            upgradeDataArray[i].endPoints[1][0] = 90;
            upgradeDataArray[i].bottomCells[1][0] = (int) Math.ceil(upgradeDataArray[i].endPoints[1][0] * 300 / 60 / 60);
            upgradeDataArray[i].startPoints[1][1] = 301;
            upgradeDataArray[i].endPoints[1][1] = 1;
            upgradeDataArray[i].rowTypes[1][0] = 104;
            upgradeDataArray[i].rowFlags[1][0] = 20;
            upgradeDataArray[i].rowTypes[1][1] = 105;
            upgradeDataArray[i].rowFlags[1][1] = 20;
            upgradeDataArray[i].rowTypes[1][2] = 106;
            upgradeDataArray[i].rowFlags[1][2] = 20;
            upgradeDataArray[i].rowTypes[1][3] = 300;
            upgradeDataArray[i].rowFlags[1][3] = 40;

            upgradeDataArray[i].rowCounts[2] = i;
            upgradeDataArray[i].scores[2] = 7200;
            upgradeDataArray[i].colCounts[2] = 900;
            upgradeDataArray[i].topCells[2][0] = 300;
            upgradeDataArray[i].endPoints[2][0] = 120;
            // 120 * 900 / 3600 = 30 here, and for row 3 below, 150 * 1800 / 3600 = 75.
            upgradeDataArray[i].bottomCells[2][0] = (int) Math.ceil(upgradeDataArray[i].endPoints[2][0] * 900 / 60 / 60);
            upgradeDataArray[i].startPoints[2][1] = 301;
            upgradeDataArray[i].endPoints[2][1] = 2;
            upgradeDataArray[i].rowTypes[2][0] = 104;
            upgradeDataArray[i].rowFlags[2][0] = 100;
            upgradeDataArray[i].rowTypes[2][1] = 105;
            upgradeDataArray[i].rowFlags[2][1] = 100;
            upgradeDataArray[i].rowTypes[2][2] = 106;
            upgradeDataArray[i].rowFlags[2][2] = 100;
            upgradeDataArray[i].rowTypes[2][3] = 300;
            upgradeDataArray[i].rowFlags[2][3] = 100;

            upgradeDataArray[i].rowCounts[3] = i;
            upgradeDataArray[i].scores[3] = 14400;
            upgradeDataArray[i].colCounts[3] = 1800;
            upgradeDataArray[i].topCells[3][0] = 300;
            upgradeDataArray[i].endPoints[3][0] = 150;
            upgradeDataArray[i].bottomCells[3][0] = (int) Math.ceil(upgradeDataArray[i].endPoints[3][0] * 1800 / 60 / 60);
            upgradeDataArray[i].startPoints[3][1] = 301;
            upgradeDataArray[i].endPoints[3][1] = 3;
            upgradeDataArray[i].rowTypes[3][0] = 104;
            upgradeDataArray[i].rowFlags[3][0] = 300;
            upgradeDataArray[i].rowTypes[3][1] = 105;
            upgradeDataArray[i].rowFlags[3][1] = 300;
            upgradeDataArray[i].rowTypes[3][2] = 106;
            upgradeDataArray[i].rowFlags[3][2] = 300;
            upgradeDataArray[i].rowTypes[3][3] = 300;
            upgradeDataArray[i].rowFlags[3][3] = 300;
        }
        // The other entries scale their costs and times with the index
        for(int i = 2; i < 8; i++) {
            upgradeDataArray[i] = new BoardState();
            upgradeDataArray[i].rowCounts[0] = i;
            upgradeDataArray[i].scores[0] = 900;
            // (i / 2 + 1) uses integer division, so entries pair up: 2 and 3 use multiplier 2, 4
            // and 5 use 3, 6 and 7 use 4. For entry 2 this gives 60 here and 240 * 2 * 0.5 = 240
            // on the next line.
            upgradeDataArray[i].colCounts[0] = (i / 2 + 1) * 30;
            upgradeDataArray[i].topCells[0][0] = 300;
            upgradeDataArray[i].endPoints[0][0] = (int) ((i / 2 + 1) * 240 * 0.5f);
            // For entry 2: 240 * 60 / 3600 = 4.
            upgradeDataArray[i].bottomCells[0][0] = (int) Math.ceil(upgradeDataArray[i].endPoints[0][0] * upgradeDataArray[i].colCounts[0] / 60 / 60) * 5 /5;
            upgradeDataArray[i].startPoints[0][1] = 301;
            upgradeDataArray[i].endPoints[0][1] = 0;
            // Row-0 resources switch with the entry. Entry 2 uses types 100 to 103, entries 3 and
            // 4 use 107 to 110, and entries 5 to 7 use 111 to 114, each with an amount that grows
            // with i.
            if(i < 3) {
                upgradeDataArray[i].rowTypes[0][0] = 100;
                upgradeDataArray[i].rowFlags[0][0] = (int) (i * 200 * 0.75f);
                upgradeDataArray[i].rowTypes[0][1] = 101;
                upgradeDataArray[i].rowFlags[0][1] = (int) (i * 200 * 0.75f);
                upgradeDataArray[i].rowTypes[0][2] = 102;
                upgradeDataArray[i].rowFlags[0][2] = (int) (i * 200 * 0.75f);
                upgradeDataArray[i].rowTypes[0][3] = 103;
                upgradeDataArray[i].rowFlags[0][3] = (int) (i * 200 * 0.75f);
            }
            else
            if(i < 5) {
                upgradeDataArray[i].rowTypes[0][0] = 107;
                upgradeDataArray[i].rowFlags[0][0] = (int) (i * 150 * 0.75f);
                upgradeDataArray[i].rowTypes[0][1] = 108;
                upgradeDataArray[i].rowFlags[0][1] = (int) (i * 150 * 0.75f);
                upgradeDataArray[i].rowTypes[0][2] = 109;
                upgradeDataArray[i].rowFlags[0][2] = (int) (i * 150 * 0.75f);
                upgradeDataArray[i].rowTypes[0][3] = 110;
                upgradeDataArray[i].rowFlags[0][3] = (int) (i * 150 * 0.75f);
            }
            else {
                upgradeDataArray[i].rowTypes[0][0] = 111;
                upgradeDataArray[i].rowFlags[0][0] = (int) (i * 100 * 0.75f);
                upgradeDataArray[i].rowTypes[0][1] = 112;
                upgradeDataArray[i].rowFlags[0][1] = (int) (i * 100 * 0.75f);
                upgradeDataArray[i].rowTypes[0][2] = 113;
                upgradeDataArray[i].rowFlags[0][2] = (int) (i * 100 * 0.75f);
                upgradeDataArray[i].rowTypes[0][3] = 114;
                upgradeDataArray[i].rowFlags[0][3] = (int) (i * 100 * 0.75f);
            }
            for(int j = 0; j < 4; j++) {
                // Rounds every row-0 amount up to a multiple of 5. Entry 3 needs (int)(3 * 150 *
                // 0.75) = 337, and ceil(337 / 5.0) * 5 = 340.
                upgradeDataArray[i].rowFlags[0][j] = (int) Math.ceil(upgradeDataArray[i].rowFlags[0][j] / 5.0f);
                upgradeDataArray[i].rowFlags[0][j] *= 5;
            }

            upgradeDataArray[i].rowCounts[1] = i;
            upgradeDataArray[i].scores[1] = 1800;
            upgradeDataArray[i].colCounts[1] = (i / 2 + 1) * 300;
            upgradeDataArray[i].topCells[1][0] = 300;
            upgradeDataArray[i].endPoints[1][0] = (int) ((i / 2 + 1) * 90 * 0.5f);
            // Rows 1 to 3 round down to a multiple of 5 instead; for entry 2, row 1 gives 90 * 600
            // / 3600 = 15.
            upgradeDataArray[i].bottomCells[1][0] = (int) Math.ceil(upgradeDataArray[i].endPoints[1][0] * upgradeDataArray[i].colCounts[1] / 60 / 60) / 5 * 5;
            upgradeDataArray[i].startPoints[1][1] = 301;
            upgradeDataArray[i].endPoints[1][1] = 1;
            upgradeDataArray[i].rowTypes[1][0] = 104;
            // Amounts for rows 1 to 3 are truncated to whole numbers, then rounded down to a
            // multiple of 50 by integer division. Entry 2 gives (int)277.5 = 277, and 277 / 50 *
            // 50 = 250; entry 7 gives 971, which becomes 950.
            upgradeDataArray[i].rowFlags[1][0] = (int) (i * 185 * 0.75f) / 50 * 50;
            upgradeDataArray[i].rowTypes[1][1] = 105;
            upgradeDataArray[i].rowFlags[1][1] = (int) (i * 185 * 0.75f) / 50 * 50;
            upgradeDataArray[i].rowTypes[1][2] = 106;
            upgradeDataArray[i].rowFlags[1][2] = (int) (i * 185 * 0.75f) / 50 * 50;
            upgradeDataArray[i].rowTypes[1][3] = 300;
            upgradeDataArray[i].rowFlags[1][3] = (int) (i * 185 * 0.75f) / 50 * 50;

            upgradeDataArray[i].rowCounts[2] = i;
            upgradeDataArray[i].scores[2] = 7200;
            upgradeDataArray[i].colCounts[2] = (i / 2 + 1) * 900;
            upgradeDataArray[i].topCells[2][0] = 300;
            upgradeDataArray[i].endPoints[2][0] = (int) ((i / 2 + 1) * 120 * 0.5f);
            upgradeDataArray[i].bottomCells[2][0] = (int) Math.ceil(upgradeDataArray[i].endPoints[2][0] * upgradeDataArray[i].colCounts[2] / 60 / 60) / 5 * 5;
            upgradeDataArray[i].startPoints[2][1] = 301;
            upgradeDataArray[i].endPoints[2][1] = 2;
            upgradeDataArray[i].rowTypes[2][0] = 107;
            upgradeDataArray[i].rowFlags[2][0] = (int) (i * 180 * 0.75f) / 50 * 50;
            upgradeDataArray[i].rowTypes[2][1] = 108;
            upgradeDataArray[i].rowFlags[2][1] = (int) (i * 180 * 0.75f) / 50 * 50;
            upgradeDataArray[i].rowTypes[2][2] = 109;
            upgradeDataArray[i].rowFlags[2][2] = (int) (i * 180 * 0.75f) / 50 * 50;
            upgradeDataArray[i].rowTypes[2][3] = 110;
            upgradeDataArray[i].rowFlags[2][3] = (int) (i * 180 * 0.75f) / 50 * 50;

            upgradeDataArray[i].rowCounts[3] = i;
            upgradeDataArray[i].scores[3] = 14400;
            upgradeDataArray[i].colCounts[3] = (i / 2 + 1) * 1800;
            upgradeDataArray[i].topCells[3][0] = 300;
            upgradeDataArray[i].endPoints[3][0] = (int) ((i / 2 + 1) * 150 * 0.5f);
            upgradeDataArray[i].bottomCells[3][0] = (int) Math.ceil(upgradeDataArray[i].endPoints[3][0] * upgradeDataArray[i].colCounts[3] / 60 / 60) / 5 * 5;
            upgradeDataArray[i].startPoints[3][1] = 301;
            upgradeDataArray[i].endPoints[3][1] = 3;
            // Row 3 switches from types 111 to 114 to types 115 to 118 at entry 6, with a smaller
            // factor: entry 6 needs (int)(6 * 135 * 0.75) = 607, rounded down to 600.
            if(i < 6) {
                upgradeDataArray[i].rowTypes[3][0] = 111;
                upgradeDataArray[i].rowFlags[3][0] = (int) (i * 170 * 0.75f) / 50 * 50;
                upgradeDataArray[i].rowTypes[3][1] = 112;
                upgradeDataArray[i].rowFlags[3][1] = (int) (i * 170 * 0.75f) / 50 * 50;
                upgradeDataArray[i].rowTypes[3][2] = 113;
                upgradeDataArray[i].rowFlags[3][2] = (int) (i * 170 * 0.75f) / 50 * 50;
                upgradeDataArray[i].rowTypes[3][3] = 114;
                upgradeDataArray[i].rowFlags[3][3] = (int) (i * 170 * 0.75f) / 50 * 50;
            }
            else {
                upgradeDataArray[i].rowTypes[3][0] = 115;
                upgradeDataArray[i].rowFlags[3][0] = (int) (i * 135 * 0.75f) / 50 * 50;
                upgradeDataArray[i].rowTypes[3][1] = 116;
                upgradeDataArray[i].rowFlags[3][1] = (int) (i * 135 * 0.75f) / 50 * 50;
                upgradeDataArray[i].rowTypes[3][2] = 117;
                upgradeDataArray[i].rowFlags[3][2] = (int) (i * 135 * 0.75f) / 50 * 50;
                upgradeDataArray[i].rowTypes[3][3] = 118;
                upgradeDataArray[i].rowFlags[3][3] = (int) (i * 135 * 0.75f) / 50 * 50;
            }
        }
    }
    /**
     * onSlotSelected calls this after slot and the status labels are set, because it reads
     * slot.choice and hangs the dark box under timeLabel. The parameter hides the field of the
     * same name and is only the middle section's height. Both stretched images are discarded and
     * recreated rather than resized, and remove() takes the old ones out of panelGroup.
     */
    private void updateLayout(int heightOffset) {
        // Rebuild the stretched backgrounds with the height the content needs
        if(darkMiddle != null) {
            darkMiddle.setVisible(false);
            darkMiddle.remove();
            darkMiddle = null;
        }
        darkMiddle = new Image(game.saveManager.atlas.findRegion("darkbgm"));
        // The dark box's middle height comes from the timer bar's measurements, so it follows the
        // timer text.
        darkMiddle.setHeight(timerBar.getRemainingWidth() - timerBar.getFirstLineHeight());
        panelGroup.addActor(darkMiddle);
        darkMiddle.setVisible(true);
        // With the timer shown, the middle section also needs room for the dark box's top and
        // bottom caps, each darkTop high.
        if(slot.choice >= 4) { heightOffset += darkTop.getHeight() * 2; }

        if(middleBg != null) {
            middleBg.setVisible(false);
            middleBg.remove();
            middleBg = null;
        }
        middleBg = new Image(game.saveManager.atlas.findRegion("upgradebgm"));
        middleBg.setHeight(heightOffset);
        panelGroup.addActor(middleBg);

        middleBg.setZIndex(1);
        middleBg.setVisible(true);
        middleBg.setX(topBg.getX());
        // Sections stack downward from topBg: the middle directly under it, then the bottom border
        // under the middle.
        middleBg.setY(topBg.getY() - middleBg.getHeight());
        bottomBg.setY(middleBg.getY() - bottomBg.getHeight());

        middleBg.setZIndex(1);
        // Z order inside panelGroup: middle 1, bottom border 2, then the dark box parts 3 to 5, so
        // they draw over the backgrounds.
        bottomBg.setZIndex(2);

        // Dark box centered below the time label
        levelLabel.setY(topBg.getY()-levelLabel.getTextHeight() / 6.0f);
        // The dark box starts right under timeLabel, whose y setStatusText fixed earlier. Its
        // three parts stack as top cap, stretched middle and flipped cap.
        darkTop.setY(timeLabel.getY() - darkTop.getHeight());
        darkTop.setX(topBg.getX() + topBg.getWidth() / 2 - darkTop.getWidth() / 2);
        darkMiddle.setX(darkTop.getX());
        darkFlipped.setX(darkTop.getX());
        darkMiddle.setY(darkTop.getY() - darkMiddle.getHeight());
        darkFlipped.setY(darkMiddle.getY() - darkFlipped.getHeight());
        darkTop.setZIndex(3);
        darkMiddle.setZIndex(4);
        darkFlipped.setZIndex(5);

        // The dark box and the timer inside it are shown only for choices 4 and above; below that
        // the action button takes their place.
        if(slot.choice < 4) {
            darkTop.setVisible(false);
            darkMiddle.setVisible(false);
            darkFlipped.setVisible(false);
        }
        else {
            darkTop.setVisible(true);
            darkMiddle.setVisible(true);
            darkFlipped.setVisible(true);
        }
    }
    /**
     * Expects onSlotSelected to have stored slot, row, col and upgradeData first. Each call closes
     * the panel once the tile's lastTime has passed, refreshes which costs are met and rewrites
     * the status line. It then reacts to at most one of the close button, the upgrade button or a
     * tap outside the panel.
     */
    public void update() {
        // A lastTime of 0 means no deadline; startUpgrade resets it to 0.
        if(slot.lastTime != 0 && slot.lastTime < game.world.now) {
            setPanelVisible(false);
            return;
        }
        // A cost slot is active when the held count of its resource is at least the amount needed,
        // so holding 250 against 250 needed is enough.
        if(slot.choice < 4) {
            for(int i = 0; i < 4; i++) {
                actionButton.setActive(i, game.randomizer.counts[upgradeData.rowTypes[slot.choice][i]] >= upgradeData.rowFlags[slot.choice][i]);
            }
        }
        // Reads row choice - 1, so choice must be at least 1 here. upgradeData is whatever
        // onSlotSelected stored last, which for choices below 4 is the game.exhibit entry.
        setStatusText(game.settings.levelName + " : " + upgradeData.bottomCells[slot.choice-1][0] + "/" + game.formatTime(upgradeData.colCounts[slot.choice-1]));
        if(costWidget.consumeClick()) {
            game.level.board.hideHighlights();
            // Consumes the upgrade button's click too, so a tap that registered on both buttons
            // does not start an upgrade on the next call.
            setPanelVisible(false); actionButton.upgradeButton.consumeClick();
            game.pauseFlag = true;
        }
        else if(actionButton.upgradeButton.consumeClick()) {
            // Without a free worker the panel stays open and a mission screen is shown. With one,
            // the panel closes before startUpgrade, which checks the worker again and then the
            // resources. Both paths return early, so the close sound does not play.
            if(game.world.nearestWorker(row, col) == null) {
                game.npcState.showPetMission(row, col);
                return;
            }
            else {
                game.level.board.hideHighlights();
                game.pauseFlag = true;
                setPanelVisible(false);
                startUpgrade(row, col, slot, false);
                return;
            }
        }
        else {
            // Close the panel when a touch lands outside of it
            if (game.world.tapCell == null) {
                return;
            }
            // Gdx.input gives the touch in screen pixels with y growing downward; unproject turns
            // it into the panel camera's world coordinates, where the panel bounds are defined.
            Vector3 localTouch = new Vector3(com.badlogic.gdx.Gdx.input.getX(), com.badlogic.gdx.Gdx.input.getY(), 0f);
            game.camera.viewport.unproject(localTouch);
            // The panel spans topBg horizontally, and vertically from bottomBg's lower edge to
            // topBg's upper edge; a tap inside it is ignored.
            if(localTouch.x < topBg.getX() ||
                    localTouch.x > topBg.getX() + topBg.getWidth() ||
                    localTouch.y < bottomBg.getY() ||
                    localTouch.y > topBg.getY() + topBg.getHeight()) {
                game.world.hideHighlights();
                game.pauseFlag = true;
                setPanelVisible(false);
                costWidget.consumeClick();
                actionButton.upgradeButton.consumeClick();
            }
            else {
                return;
            }
        }
        // Reached only when the panel was closed by the close button or by a tap outside it.
        game.saveManager.playSound("xout");
    }
    /**
     * Writes the count, a ']' and one digit per flag. With only index 2 set this gives
     * "8]00100000", which loadFlags reads back.
     */
    public String serializeFlags() {
        String result = flags.length + "]";
        for(int i = 0; i < flags.length; i++) {
            result += flags[i] ? "1" : "0";
        }
        return result;
    }
    /**
     * Takes every character after the first '-' as a decimal index, so "x-3" gives entry 3. A key
     * without '-' makes charAt throw, non-digit text after the dash makes parseInt throw, and an
     * index of 8 or more returns null.
     */
    public BoardState getUpgradeData(String key) {
        int i = 0;
        while(key.charAt(i) != '-') { i++; }
        i++;
        String index = new String();
        while(i < key.length()) {
            index += key.charAt(i);
            i++;
        }
        int intIndex = Integer.parseInt(index);
        if(intIndex < upgradeDataArray.length) { return upgradeDataArray[intIndex]; }
        return null;
    }

    public float getPanelTop() { return panelTop; }

    /**
     * Reverses serializeFlags. Input without ']' leaves the flags unchanged. Otherwise the number
     * before ']' says how many digits to read, and each '1' sets a flag while any other character
     * clears it. A count above 8, or above the number of digits present, throws.
     */
    public void loadFlags(String flagString) {
        if(flagString.contains("]")) {
            String[] strings = flagString.split("]");
            int entries = Integer.parseInt(strings[0]);
            for (int i = 0; i < entries; i++) {
                flags[i] = strings[1].charAt(i) == '1';
            }
        }
    }
    /**
     * Refreshes two lines, each centred over topBg: the given text on levelLabel, and the tile's
     * remaining time on timeLabel.
     */
    public void setStatusText(String text) {
        levelLabel.setText(text, game.saveManager.atlas4, overlayGroup);
        levelLabel.setScale2(1.1f, 1.1f);
        levelLabel.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        levelLabel.setLayer(1);
        levelLabel.setX(topBg.getX() + topBg.getWidth() / 2 - levelLabel.getTextWidth() / 2.0f);
        levelLabel.setY(topBg.getY()-levelLabel.getTextHeight() / 6.0f);

        // Remaining time is the cell's lastTime minus the current clock, divided by 1000 to turn
        // milliseconds into seconds; 90000 ms left is shown as 90 seconds.
        timeLabel.setText(game.settings.timeName + " : " + game.formatTime((int) ((game.world.tileGrid.cells[row][col].data.lastTime -
                game.world.now) / 1000)), game.saveManager.atlas4, overlayGroup);
        timeLabel.setScale2(1.1f, 1.1f);
        // A long time string drops from scale 1.1 to normal scale when it is wider than 70% of the
        // middle section.
        if(timeLabel.getTextWidth() > middleBg.getWidth()*0.7f) { timeLabel.setScale2(1, 1); }
        timeLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        timeLabel.setLayer(1);
        timeLabel.setX(topBg.getX() + topBg.getWidth() / 2 - timeLabel.getTextWidth() / 2.0f);
        // timeLabel sits below levelLabel by 1.1 times its own height, and updateLayout hangs the
        // dark box under timeLabel.
        timeLabel.setY(levelLabel.getY() - timeLabel.getTextHeight() * 1.1f);
    }
    /**
     * Large yellow title with an orange shadow, centred over topBg and raised 20% of topBg's
     * height above its lower edge.
     */
    public void setTitle(String text) {
        titleLabel.setText(text, game.saveManager.atlas4, overlayGroup);
        titleLabel.setScale3(1.4f, 1.4f);
        titleLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        titleLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
        titleLabel.setLayer(1);
        titleLabel.layoutX(topBg.getX() + topBg.getWidth() / 2 - titleLabel.getTextWidth() / 2.0f);
        titleLabel.layoutY(topBg.getY() + topBg.getHeight()*0.2f);
    }

    /**
     * Runs when a tile is picked. It stores the tile and its cell position, places topBg next to
     * the tile on screen, builds one of two layouts depending on choice, and shows the panel. A
     * tile with a running timer or no image, or a missing level board, closes the panel instead.
     */
    public void onSlotSelected(int row, int col) {
        // Only an idle slot with an image can be upgraded
        TileState state = this.game.world.tileGrid.cells[row][col].data;
        // A non-zero timer means an upgrade is already running on this tile.
        if(state.timer != 0 || this.game.world.tileGrid.cells[row][col].mainImage == null) {
            setPanelVisible(false);
            return;
        }

        // Check the level board is initialized
        if(this.game.level == null || this.game.level.board == null) {
            setPanelVisible(false);
            return;
        }
        this.slot = state;
        this.row = row;
        this.col = col;
        // Estimated height of the whole panel: the action button (choice below 4) or the timer
        // bar, plus the status line and the top and bottom sections. It feeds the lower clamp
        // below.
        this.heightOffset = (int) ((state.choice < 4 ? actionButton.getPanelHeight() : timerBar.getRemainingWidth()) + levelLabel.getTextHeight() + topBg.getHeight() + bottomBg.getHeight());
        // Place the panel next to the slot on screen, kept inside the visible area
        int translateY = (int) (this.game.world.tileGrid.cells[row][col].mainImage.getY() - this.game.level.camera.position.y + this.game.level.viewHeight / 2);
        translateY += this.game.world.tileGrid.cells[row][col].height;
        translateY = translateY * 720 / this.game.level.viewHeight;
        translateY -= topBg.getHeight();
        // Clamps so the panel fits: the lowest allowed y keeps heightOffset of content above the
        // screen margin, and the highest keeps topBg under the top padding.
        if (translateY < this.game.camera.margin + this.heightOffset - topBg.getHeight()) {
            translateY = (int) (this.game.camera.margin + this.heightOffset - topBg.getHeight());
        }
        if(translateY > 720 - this.game.camera.padding - topBg.getHeight()) {
            translateY = (int) (720 - this.game.camera.padding - topBg.getHeight());
        }
        topBg.setY(translateY);
        // The same variable now holds x: the tile's x in the visible level area, shifted 85 level
        // units right and scaled by camera width / viewWidth. It is then clamped so topBg stays
        // inside the side margins.
        translateY = (int) (this.game.world.tileGrid.cells[row][col].mainImage.getX() - this.game.level.camera.position.x + this.game.level.viewWidth / 2);
        translateY += 85;
        translateY = translateY * this.game.camera.width / this.game.level.viewWidth;
        if (translateY < game.camera.margin) {
            translateY = game.camera.margin;
        }
        if(translateY > game.camera.width - game.camera.margin - topBg.getWidth()) {
            translateY = (int) (game.camera.width - game.camera.margin - topBg.getWidth());
        }
        topBg.setX(translateY);
        topBg.setX(topBg.getX());
        bottomBg.setX(topBg.getX());
        bottomBg.setY(middleBg.getY() - bottomBg.getHeight());
        // Without a matching cost entry the method stops before showing the panel.
        this.upgradeData = getUpgradeData(slot.levelKey);
        if(this.upgradeData == null) {
            return;
        }
        int i;
        // Choices 0 to 3 show the action button with four cost slots; higher choices show the
        // timer bar inside the dark box instead.
        if(slot.choice < 4) {
            timerBar.setVisibleLines(false);
            actionButton.setShown(true);
            setStatusText(game.settings.levelName + " : " + this.upgradeData.bottomCells[slot.choice - 1][0] + "/" + game.formatTime(this.upgradeData.colCounts[slot.choice - 1]));
            updateLayout((int) (actionButton.getPanelHeight() + levelLabel.getTextHeight()));
            bottomBg.setY(middleBg.getY() - bottomBg.getHeight());
            // panelTop must be updated before the action button is placed, since its y is derived
            // from it.
            panelTop = bottomBg.getY();

            setTitle(game.settings.upgradeName + " " + slot.choice);
            actionButton.setPanelX((int) (topBg.getX() + topBg.getWidth() / 2 - actionButton.getPanelWidth() / 2));
            actionButton.setPanelY((int) (getPanelTop() + actionButton.getPanelHeight() * 0.21f));
            actionButton.setBonus(this.upgradeData.rowCounts[0]);
            for (i = 0; i < 4; i++) {
                actionButton.setTimeText(game.formatTime(this.upgradeData.scores[slot.choice]));
                // Each slot gets its resource type, the amount needed and whether the current
                // count covers it.
                actionButton.setSlot(i, this.upgradeData.rowTypes[slot.choice][i], this.upgradeData.rowFlags[slot.choice][i], game.randomizer.counts[this.upgradeData.rowTypes[slot.choice][i]] >= this.upgradeData.rowFlags[slot.choice][i]);
            }
            // From here upgradeData refers to the game.exhibit entry for the same key, and the
            // total text and later update calls read from it. The total text shows row choice,
            // while the status line shows row choice - 1.
            this.upgradeData = game.exhibit.getUpgradeData(slot.levelKey);
            actionButton.setTotalText(this.upgradeData.bottomCells[slot.choice][0] + "/" + game.formatTime(this.upgradeData.colCounts[slot.choice]));
        }
        else {
            setStatusText(game.settings.levelName + " : " + this.upgradeData.bottomCells[slot.choice - 1][0] + "/" + game.formatTime(this.upgradeData.colCounts[slot.choice - 1]));
            updateLayout(timerBar.getRemainingWidth());
            bottomBg.setY(middleBg.getY() - bottomBg.getHeight());
            panelTop = bottomBg.getY();

            setTitle(game.settings.upgradeName + " " + slot.choice);
            // Moves the timer bar's origin into the dark box, 14 units in from its left and half a
            // cap height below its top.
            timerBar.setOriginX(darkTop.getX() + 14);
            timerBar.setOriginY(darkTop.getY() - darkTop.getHeight() / 2);
            actionButton.setShown(false);
            timerBar.setVisibleLines(true);
            timerBar.setAlpha(100);
        }
        setPanelVisible(true);

        // The close button overlaps the top-right corner of topBg by 15% of its width.
        costWidget.setX((int) (topBg.getX() + topBg.getWidth() - costWidget.getWidth() * 0.85f));
        costWidget.setY((int) (topBg.getY() + topBg.getHeight() - costWidget.getWidth() * 0.85f));

        game.saveManager.playSound("dinosaur");
    }
    /**
     * Showing attaches both groups to the stage if they are not already on it; hiding detaches
     * them, so a hidden panel draws nothing. visible and game.isTutorialDone take the same value
     * either way.
     */
    public void setPanelVisible(boolean shown) {
        if(shown) {
            if(!panelGroup.hasParent()) { stage.addActor(panelGroup); panelGroup.setVisible(true); }
            if(!overlayGroup.hasParent()) { stage.addActor(overlayGroup); overlayGroup.setVisible(true); }
        }
        else {
            panelGroup.setVisible(false);
            overlayGroup.setVisible(false);
            panelGroup.remove();
            overlayGroup.remove();
        }
        visible = shown;
        game.isTutorialDone = shown;
    }
    /**
     * Starts an upgrade on the cell at row, col using state's choice and level key; update passes
     * the slot that onSlotSelected read from this cell. It returns early if the cell is stalled or
     * already timed, if no worker is free, or if resources are short. Otherwise it consumes the
     * resources, sends a worker and sets the timer. isNewBuild also cancels the cell's build and
     * adds one to trapCount.
     */
    public void startUpgrade(int row, int col, TileState state, boolean isNewBuild) {
        Cell2 cell = game.world.tileGrid.cells[row][col];
        TileState target = cell.data;
        if(target.stalled || target.timer != 0) {
            return;
        }

        // Check a worker is free for this cell
        if(game.world.nearestWorker(row, col) == null) {
            game.npcState.showPetMission(row, col);
            return;
        }
        else {
            // Check there are enough resources, then consume them
            int choice;
            choice = state.choice;
            BoardState upgradeStats = getUpgradeData(state.levelKey);
            // All four cost pairs of the chosen row go to canAfford together, and consumption
            // happens only after it accepts them, so a shortfall in one slot charges nothing.
            if(game.randomizer.canAfford(upgradeStats.rowTypes[choice][0], upgradeStats.rowFlags[choice][0],
                    upgradeStats.rowTypes[choice][1], upgradeStats.rowFlags[choice][1],
                    upgradeStats.rowTypes[choice][2], upgradeStats.rowFlags[choice][2],
                    upgradeStats.rowTypes[choice][3], upgradeStats.rowFlags[choice][3])) {
                for (int j = 0; j < 4; j++) {
                    game.randomizer.consume(upgradeStats.rowTypes[state.choice][j], upgradeStats.rowFlags[state.choice][j]);
                }
            }
            else {
                // The mission receives each slot's shortfall, needed minus held: needing 300 and
                // holding 120 gives 180, while slots already covered give zero or less.
                game.npcState.showResourceMission(upgradeStats.rowTypes[choice][0], upgradeStats.rowFlags[choice][0] - game.randomizer.counts[upgradeStats.rowTypes[choice][0]],
                        upgradeStats.rowTypes[choice][1], upgradeStats.rowFlags[choice][1] - game.randomizer.counts[upgradeStats.rowTypes[choice][1]],
                        upgradeStats.rowTypes[choice][2], upgradeStats.rowFlags[choice][2] - game.randomizer.counts[upgradeStats.rowTypes[choice][2]],
                        upgradeStats.rowTypes[choice][3], upgradeStats.rowFlags[choice][3] - game.randomizer.counts[upgradeStats.rowTypes[choice][3]],
                        row, col, 4, choice, (int) topBg.getX(), (int) titleLabel.getOffsetY(), false);
                return;
            }

            // Assign worker and start upgrade
            CellIndex freeCell = game.world.nearestWorker(row, col);
            state.targetY = freeCell.row;
            state.targetX = freeCell.col;
            state.lastTime = 0;
            // Duration is in seconds, so it is multiplied to milliseconds. For example, 900
            // becomes 900000 ms after now.
            state.timer = game.world.now + upgradeStats.scores[state.choice] *1000;
            game.world.squads[state.targetY].units[state.targetX].moveToTile(row, col, 4);
            if(isNewBuild) { cell.cancelBuild();
                // The level key, with every NON_DIGITS match removed, is parsed as an index into
                // trapCount.
                Matcher matcher = GameScreen.NON_DIGITS.matcher(cell.data.levelKey);
                int id = Integer.parseInt(matcher.replaceAll(""));
                game.resourceState.trapCount[id]++;
                game.saveManager.playSound("startbuild");
            }
            else {
                game.saveManager.playSound("upgrade");
            }
            // Clears the cell's drag and placeholder state once the upgrade or build has started.
            cell.dragging = false;
            cell.placeholderShown = false;
        }
    }
}
