/*
 * Builds and runs a popup for one building. Its three stacked background images sit on pageGroup,
 * and a close button, four dream slots, a title label and an upgrade panel sit on overlayGroup.
 * The constructor lays everything out and fills building config 3 with costs and durations.
 * showBuilding selects a tile, lays the popup out around it and fills in that tile's data; update
 * then refreshes which costs are affordable and acts on clicks for that selection. Starting a
 * dream or an upgrade spends counts from game.randomizer and stamps an end time in milliseconds on
 * the tile, and from then on both showBuilding and update only close the popup for that tile.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

public class DreamFactoryView {
    /**
     * Four dream panels in a 2x2 grid, with 0 and 1 in the upper row and 2 and 3 in the lower. The
     * slot index is also the dream index into the config's leftCells, rightCells and colCounts.
     */
    public ResourcePanel9[] slots = new ResourcePanel9[4];

    private GameScreen game;
    private Stage stage;
    /**
     * pageGroup holds only the backgrounds, and overlayGroup holds everything drawn over them.
     * setPanelVisible adds both groups to the stage or removes both together.
     */
    public Group pageGroup, overlayGroup;
    public Image topBackground, middleBackground, bottomBackground;
    private Button closeButton;
    public BitmapLabel label;
    private ResourceUpgradePanel2 panel;
    private float bottomY;
    /**
     * The tile chosen by showBuilding. update, startDreamFactory and the upgrade click all work on
     * this selection, so showBuilding has to run first.
     */
    private int selectedRow, selectedCol;
    private TileState selectedState;
    private BoardState selectedData;

    // 1hr, 2hr, 6hr, 12hr
    public static final int[] BUILD_DURATIONS = {3600, 7200, 21600, 43200};

    public DreamFactoryView(GameScreen game, Stage stage) {
        this.game = game;
        this.stage = stage;

        pageGroup = new Group();
        overlayGroup = new Group();
        topBackground = new Image(game.saveManager.atlas.findRegion("resourcebgt"));
        pageGroup.addActor(topBackground);
        topBackground.setZIndex(0);
        middleBackground = new Image(game.saveManager.atlas.findRegion("resourcebgm"));
        pageGroup.addActor(middleBackground);
        topBackground.setZIndex(1);
        bottomBackground = new Image(game.saveManager.atlas.findRegion("resourcebgb"));
        pageGroup.addActor(bottomBackground);
        topBackground.setZIndex(2);
        // Centres the backgrounds horizontally and hangs the top piece from y=720, lowered by 2%
        // of its own height. The middle and bottom pieces stack directly beneath it.
        topBackground.setX(game.camera.width / 2 - topBackground.getWidth() / 2);
        topBackground.setY(720 - topBackground.getHeight() * 1.02f);
        topBackground.setZIndex(0);
        middleBackground.setX(topBackground.getX());
        middleBackground.setY(topBackground.getY() - middleBackground.getHeight());
        bottomBackground.setX(topBackground.getX());
        bottomBackground.setY(middleBackground.getY() - bottomBackground.getHeight());
        bottomY = bottomBackground.getY();

        closeButton = new Button(game.saveManager.atlas.findRegion("resourcex"),
            game.saveManager.atlas.findRegion("white"), overlayGroup, game.stageHelper);
        // Insets the close button by 85% of its width from the top-right corner of the whole
        // stack, so it overlaps that corner.
        closeButton.setX((int)(topBackground.getX() + topBackground.getWidth() - closeButton.getWidth() * 0.85f));
        closeButton.setY((int)(getBottomY() + getTotalHeight() - closeButton.getWidth() * 0.85f));
        closeButton.setVisible4(true);

        for (int i = 0; i < 4; i++) {
            slots[i] = new ResourcePanel9(game, this, overlayGroup, i);
        }
        // The left column ends 4.5% of a slot width left of centre, and the right column starts
        // 4.5% right of it, leaving a gap of 9% of a slot width. All four use slot 0's width.
        slots[0].setX((int)(topBackground.getX() + topBackground.getWidth() / 2 - slots[0].getWidth3() * 1.045f));
        slots[1].setX((int)(topBackground.getX() + topBackground.getWidth() / 2 + slots[0].getWidth3() * 0.045f));
        slots[2].setX((int)(topBackground.getX() + topBackground.getWidth() / 2 - slots[0].getWidth3() * 1.045f));
        slots[3].setX((int)(topBackground.getX() + topBackground.getWidth() / 2 + slots[0].getWidth3() * 0.045f));
        // Rows sit at 56% and 22% of the stack height above its bottom. For example, bottom 100
        // and height 800 give y 548 and 276.
        slots[0].setY((int)(getBottomY() + getTotalHeight() * 0.56f));
        slots[1].setY((int)(getBottomY() + getTotalHeight() * 0.56f));
        slots[2].setY((int)(getBottomY() + getTotalHeight() * 0.22f));
        slots[3].setY((int)(getBottomY() + getTotalHeight() * 0.22f));
        slots[0].setResourceText(game.settings.slotName0);
        slots[1].setResourceText(game.settings.slotName1);
        slots[2].setResourceText(game.settings.slotName2);
        slots[3].setResourceText(game.settings.slotName3);

        label = new BitmapLabel("-", game.saveManager.atlas4, overlayGroup);
        label.shadowOffsetX = 0;
        label.shadowOffsetY = 2;

        panel = new ResourceUpgradePanel2(game, this);

        // Replaces config slot 3 outright, so any object already held there is dropped.
        initBuildingData();
    }

    /**
     * Reads the current middleBackground. showBuilding swaps this for a resized one, so the sum
     * follows the full or collapsed layout.
     */
    private int getTotalHeight() {
        return (int) (bottomBackground.getHeight() +
            middleBackground.getHeight() + topBackground.getHeight());
    }

    private void initBuildingData() {
        // For each dream j, colCounts[j] is its duration in seconds, and leftCells[j][i] with
        // rightCells[j][i] give the resource id and amount of cost slot i. update checks these
        // costs and startDreamFactory spends them.
        game.specialState.configs[3] = new BoardState();
        BoardState data = game.specialState.configs[3];

        data.label = game.settings.buildingNames[3];
        data.colCounts[0] = 1800; data.rightCells[0][0] = 50; data.leftCells[0][0] = 105; data.rightCells[0][1] = 100;
            data.leftCells[0][1] = 300; data.topCells[0][1] = 301; data.bottomCells[0][1] = 10;
        data.colCounts[1] = 3600; data.rightCells[1][0] = 50; data.leftCells[1][0] = 109; data.rightCells[1][1] = 200;
            data.leftCells[1][1] = 300; data.topCells[1][1] = 301; data.bottomCells[1][1] = 25;
        // Dreams 2 and 3 assign only cost slot 1; their other slots keep whatever values the
        // BoardState arrays already hold.
        data.colCounts[2] = 43200; data.rightCells[2][1] = 2; data.leftCells[2][1] = 302; data.topCells[2][1] = 301; data.bottomCells[2][1] = 75;
        data.colCounts[3] = 86400; data.rightCells[3][1] = 3; data.leftCells[3][1] = 302; data.topCells[3][1] = 301; data.bottomCells[3][1] = 150;

        // For each level j, scores is the build time in seconds taken from BUILD_DURATIONS, and
        // rowTypes with rowFlags give the resource id and amount of each upgrade cost slot. For
        // example, j=1 needs 1000 of 101, 1000 of 104 and 2000 of 300, and j=2 needs 1500 of 113,
        // 1500 of 117 and 3000 of 300.
        for (int j = 0; j < 4; j++) {
            data.scores[j] = BUILD_DURATIONS[j];
            if (j < 2) {
                data.rowTypes[j][0] = 100 + j; data.rowFlags[j][0] = (j + 1) * 500;
                if (j == 0) {
                    data.rowTypes[j][1] = 106;
                } else {
                    data.rowTypes[j][1] = 104;
                }
                data.rowFlags[j][1] = (j + 1) * 500;
            } else {
                data.rowTypes[j][0] = 111 + j; data.rowFlags[j][0] = (j + 1) * 500;
                data.rowTypes[j][1] = 115 + j; data.rowFlags[j][1] = (j + 1) * 500;
            }
            data.rowTypes[j][3] = 300; data.rowFlags[j][3] = (j + 1) * 1000;
            data.startPoints[j][1] = 301; data.endPoints[j][1] = (j + 1) * 50;
        }
    }

    /**
     * Works on the tile chosen by showBuilding and handles clicks from the close button, the slot
     * timers, the upgrade bar and taps outside the popup.
     */
    public void update() {
        Cell2 building = game.world.tileGrid.cells[selectedRow][selectedCol];
        TileState state = building.data;
        // A running dream (lastTime) or build (timer) closes the popup and skips all click
        // handling.
        if (state.lastTime != 0 || state.timer != 0) {
            setPanelVisible(false);
            return;
        }

        for (int j = 0; j < 4; j++) {
            // Upgrade costs are indexed by level, so only choices 0 to 3 are checked for
            // highlighting.
            if (selectedState.choice < 4) {
                panel.setHighlight(j,
                    game.randomizer.counts[selectedData.rowTypes[selectedState.choice][j]] >=
                        selectedData.rowFlags[selectedState.choice][j]);
            }
            // Each cost slot of dream j turns active when the held count of its resource reaches
            // the required amount.
            for (int i = 0; i < 4; i++) {
                slots[j].setSlotActive(i, game.randomizer.counts[selectedData.leftCells[j][i]] >=
                    selectedData.rightCells[j][i]);
            }
        }

        // Closing also consumes any clicks pending on the slot timers and the upgrade bar, so they
        // are not acted on after the popup is gone.
        if (closeButton.consumeClick()) {
            game.level.board.hideHighlights();
            setPanelVisible(false);
            for (int j = 0; j < 4; j++) {
                slots[j].timer.consumeClick();
            }
            panel.upgradeBar.consumeClick();
            game.pauseFlag = true;
            game.saveManager.playSound("xout");
            return;
        }

        for (int i = 0; i < 4; i++) {
            // start is true if isAvailable(j, 5) holds for any resource id from 100 to 103. The
            // check does not depend on i, so each slot sees the same result.
            boolean start = false;
            for (int j = 100; j < 104; j++) {
                if (game.randomizer.isAvailable(j, 5))
                    start = true;
            }

            if (slots[i].timer.consumeClick()) {
                game.level.board.hideHighlights();
                game.pauseFlag = true;
                setPanelVisible(false);
                // A slot click is checked in this order: computeTier() must exceed 9, else the
                // low-level message shows; start must hold, else the missing-items message shows;
                // all four costs must be affordable, else a resource mission opens for the
                // shortfall.
                if (game.randomizer.computeTier() > 9) {
                    if (start == true) {
                        BoardState data = game.specialState.findConfig(building.data.levelKey);
                        if (game.randomizer.canAfford(
                            data.leftCells[i][0], data.rightCells[i][0],
                            data.leftCells[i][1], data.rightCells[i][1],
                            data.leftCells[i][2], data.rightCells[i][2],
                            data.leftCells[i][3], data.rightCells[i][3])) {
                            startDreamFactory(selectedRow, selectedCol, i);
                        } else {
                            // Each shortfall is the required amount minus the amount held, so 100
                            // required with 30 held asks for 70.
                            game.npcState.showResourceMission(
                                data.leftCells[i][0], data.rightCells[i][0] - game.randomizer.counts[data.leftCells[i][0]],
                                data.leftCells[i][1], data.rightCells[i][1] - game.randomizer.counts[data.leftCells[i][1]],
                                data.leftCells[i][2], data.rightCells[i][2] - game.randomizer.counts[data.leftCells[i][2]],
                                data.leftCells[i][3], data.rightCells[i][3] - game.randomizer.counts[data.leftCells[i][3]],
                                selectedRow, selectedCol, 11, i,
                                (int)topBackground.getX(), (int)label.getOffsetY(), true);
                        }
                    } else {
                        game.gameState.show(game.settings.missingItemsMessage);
                    }
                } else {
                    game.gameState.show(game.settings.lowLevelMessage);
                }
            }
        }
        // An upgrade bar click always goes to startBuildOrUpgrade with build=false, which makes
        // its own worker and cost checks.
        if (panel.upgradeBar.consumeClick()) {
            game.level.board.hideHighlights();
            game.pauseFlag = true;
            setPanelVisible(false);
            startBuildOrUpgrade(selectedRow, selectedCol, selectedState, false);
        }

        // Without a tapCell, the outside-touch check is skipped.
        if (game.world.tapCell == null)
            return;
        // Close the panel when the touch lands outside its background.
        Vector3 point = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
        // Converts the touch into the UI camera's coordinates used by the backgrounds. The
        // rectangle tested runs from the bottom of bottomBackground to the top of topBackground,
        // across topBackground's width.
        game.camera.viewport.unproject(point);
        if (point.x < topBackground.getX() || point.x > topBackground.getX() + topBackground.getWidth() ||
            point.y < bottomBackground.getY() || point.y > topBackground.getY() + topBackground.getHeight()) {
        } else {
            return;
        }
        // These are the same closing steps as the close button, except that highlights are hidden
        // through game.world instead of game.level.board.
        game.world.hideHighlights();
        game.pauseFlag = true;
        setPanelVisible(false);
        closeButton.consumeClick();
        for (int j = 0; j < 4; j++) {
            slots[j].timer.consumeClick();
        }
        panel.upgradeBar.consumeClick();
        game.saveManager.playSound("xout");
    }

    /**
     * Spends all four cost slots of the given dream without checking affordability itself, so the
     * caller must check canAfford first, as update does. A tile already running a dream or a build
     * is left untouched.
     */
    public void startDreamFactory(int row, int col, int index) {
        Cell2 building = game.world.tileGrid.cells[row][col];
        TileState state = building.data;
        if (state.timer != 0 || state.lastTime != 0)
            return;

        game.gameEffects.onItemCollected(17);

        BoardState data = game.specialState.findConfig(building.data.levelKey);
        for (int i = 0; i < 4; i++) {
            game.randomizer.consume(data.leftCells[index][i], data.rightCells[index][i]);
        }
        // Writes to selectedState rather than the state at row and col, so it relies on
        // showBuilding having selected this same tile.
        selectedState.tier = index;
        building.locked = true;
        // End time in milliseconds; e.g. dream 0 lasts 1800 s, so it ends 1,800,000 after
        // now.
        selectedState.lastTime = game.world.now + data.colCounts[index] * 1000;
        game.isCleared = true;
        game.saveManager.playSound("dreamfactorystart");
        building.dragging = false;
        building.placeholderShown = false;
    }

    public float getBottomY() {
        return bottomY;
    }

    /**
     * Starts at scale 1.6 and shrinks in steps of 0.05 until the text fits the background width
     * minus half the close button, so long names end up smaller.
     */
    public void setLabelText(String text) {
        label.setText(text, game.saveManager.atlas4, overlayGroup);
        label.setScale3(1.6f, 1.6f);
        float scale = 1.6f;
        while (label.getTextWidth() > topBackground.getWidth() - closeButton.getWidth() / 2) {
            scale -= 0.05f;
            label.setScale3(scale, scale);
        }
        label.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g,
            GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        label.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g,
            GameScreen.colorOrange.b, GameScreen.colorOrange.a);
        label.setLayer(1);
        label.layoutX(topBackground.getX() + topBackground.getWidth() / 2 - label.getTextWidth() / 2);
        // A shrunk label is raised by its max height times the scale it lost; at scale 1.4 it
        // moves up by 0.2 of maxHeight.
        float offsetY = 1.6f - label.getScaleX();
        label.layoutY(topBackground.getY() - topBackground.getHeight() * 0.1f
            + label.getMaxHeight() * offsetY);
    }

    /**
     * Selects a tile, lays the popup out around it and fills every widget from that tile's config.
     * A busy tile only closes the popup.
     */
    public void showBuilding(int row, int col) {
        Cell2 building = game.world.tileGrid.cells[row][col];
        TileState state = building.data;
        if (state.lastTime != 0 || state.timer != 0) {
            setPanelVisible(false);
            return;
        }

        // Converts the building's board x into UI x: the offset from the level camera, plus half
        // the level view, plus 85, scaled from the level view width to the UI width. For example,
        // boardX -100 with view width 800 and UI width 1280 gives (-100+400+85)*1280/800 = 616,
        // which is then clamped inside the margins.
        float boardX = building.mainImage.getX() - game.level.camera.position.x;
        int camX = (int)(boardX + game.level.viewWidth / 2) + 85;
        camX = camX * game.camera.width / game.level.viewWidth;
        if (camX < game.camera.margin) {
            camX = game.camera.margin;
        }
        if (camX > game.camera.width - game.camera.margin - topBackground.getWidth()) {
            camX = (int)(game.camera.width - game.camera.margin - topBackground.getWidth());
        }
        topBackground.setX(camX);

        // The middle piece is replaced on every call. The new one is 544 high, or 434 when choice
        // has reached nextLevel.
        if (middleBackground != null) {
            middleBackground.setVisible(false);
            middleBackground.remove();
            middleBackground = null;
        }

        boolean collapsed = false;
        int middleHeight = 544;
        int modifiedHeight = middleHeight;
        // choice at or beyond nextLevel means no further upgrade, so the middle piece shrinks by
        // 110 and the upgrade panel is hidden near the end.
        if (state.choice >= state.nextLevel) {
            collapsed = true;
            middleHeight = 434;
            modifiedHeight = middleHeight;
        }

        int totalHeight = (int)(modifiedHeight + topBackground.getHeight() + bottomBackground.getHeight());
        middleBackground = new Image(game.saveManager.atlas.findRegion("resourcebgm"));
        pageGroup.addActor(middleBackground);
        middleBackground.setHeight(middleHeight);
        topBackground.setX(topBackground.getX());
        middleBackground.setX(topBackground.getX());
        bottomBackground.setX(topBackground.getX());

        // Centres the whole stack vertically on y=360. For example, top 100, middle 544 and bottom
        // 100 put the top piece's upper edge at 732 and the bottom piece at y=-12.
        float topOffsetY = (topBackground.getHeight() + middleHeight + bottomBackground.getHeight()) / 2.0f + 360f;
        topBackground.setY(topOffsetY - topBackground.getHeight());
        middleBackground.setY(topBackground.getY() - middleBackground.getHeight());
        bottomBackground.setY(middleBackground.getY() - bottomBackground.getHeight());
        bottomY = bottomBackground.getY();

        // Resets the draw order, because the new middle piece was added to the group after the
        // bottom piece.
        topBackground.setZIndex(0);
        middleBackground.setZIndex(1);
        bottomBackground.setZIndex(2);

        closeButton.setX((int)(topBackground.getX() + topBackground.getWidth() - closeButton.getWidth() * 0.85f));
        closeButton.setY((int)(getBottomY() + getTotalHeight() - closeButton.getWidth() * 0.85f));

        slots[0].setX((int)(topBackground.getX() + topBackground.getWidth() / 2 - slots[0].getWidth3() * 1.045f));
        slots[1].setX((int)(topBackground.getX() + topBackground.getWidth() / 2 + slots[0].getWidth3() * 0.045f));
        slots[2].setX((int)(topBackground.getX() + topBackground.getWidth() / 2 - slots[0].getWidth3() * 1.045f));
        slots[3].setX((int)(topBackground.getX() + topBackground.getWidth() / 2 + slots[0].getWidth3() * 0.045f));

        // The full layout puts the slot rows at 55.5% and 22% of the stack height, and the
        // collapsed layout lowers them to 47% and 6.5%.
        if (!collapsed) {
            slots[0].setY((int)(getBottomY() + 0 + totalHeight * 0.555f));
            slots[1].setY((int)(getBottomY() + 0 + totalHeight * 0.555f));
            slots[2].setY((int)(getBottomY() + 0 + totalHeight * 0.22f));
            slots[3].setY((int)(getBottomY() + 0 + totalHeight * 0.22f));
        } else {
            slots[0].setY((int)(getBottomY() + totalHeight * 0.47f));
            slots[1].setY((int)(getBottomY() + totalHeight * 0.47f));
            slots[2].setY((int)(getBottomY() + totalHeight * 0.065f));
            slots[3].setY((int)(getBottomY() + totalHeight * 0.065f));
        }

        panel.layoutHorizontal();
        panel.layoutVertical();

        // The selection is stored before the config lookup. If findConfig returns null, the method
        // returns with the new layout applied but the popup not made visible.
        selectedState = state;
        selectedRow = row;
        selectedCol = col;
        selectedData = game.specialState.findConfig(selectedState.levelKey);
        if (selectedData == null) {
            return;
        }

        setLabelText(selectedData.label + " - " + game.settings.levelLabel + " " + selectedState.choice);

        panel.setVisible5(true);

        // Shows the time and four costs of the current level, marking each cost affordable once
        // the held count reaches it.
        panel.setLevel(selectedState.choice);
        panel.setTime(game.formatTime(selectedData.scores[selectedState.choice]));
        for (int j = 0; j < 4; j++) {
            int resourceId = selectedData.rowTypes[selectedState.choice][j];
            int count = selectedData.rowFlags[selectedState.choice][j];
            panel.setResource(j, resourceId, count,
                game.randomizer.counts[resourceId] >= count);
        }

        // Each dream slot gets its clock from colCounts and its four costs with their
        // affordability, which update later refreshes.
        for (int j = 0; j < 4; j++) {
            slots[j].setDream(selectedData.rowCounts[j]);
            for (int i = 0; i < 4; i++) {
                slots[j].setClockText(game.formatTime(selectedData.colCounts[j]));
                slots[j].setSlot(i, selectedData.leftCells[j][i], selectedData.rightCells[j][i],
                    game.randomizer.counts[selectedData.leftCells[j][i]] >= selectedData.rightCells[j][i]);
            }
            for (int i = 0; i < 2; i++) {
                slots[j].setStatusText(game.formatTime(selectedData.colCounts[j]));
            }
        }

        // Slots below choice are unlocked: choice 2 unlocks slots 0 and 1 and locks 2 and 3, while
        // choice 0 locks all four.
        for (int j = 0; j < 4; j++) {
            if (selectedState.choice <= j) {
                slots[j].showLocked();
            } else {
                slots[j].showUnlocked();
            }
        }
        if (state.choice >= state.nextLevel) {
            panel.setVisible5(false);
        }

        setPanelVisible(true);
        game.saveManager.playSound("dreamfactory");
    }

    /**
     * Showing adds each group to the stage only if it has no parent, so repeated calls do not add
     * it twice; hiding removes both groups. specialState.active and isTutorialDone take the same
     * flag in both cases.
     */
    public void setPanelVisible(boolean visible) {
        if (visible) {
            if (!pageGroup.hasParent()) {
                stage.addActor(pageGroup);
                pageGroup.setVisible(true);
            }
            if (!overlayGroup.hasParent()) {
                stage.addActor(overlayGroup);
                overlayGroup.setVisible(true);
            }
        } else {
            pageGroup.setVisible(false);
            overlayGroup.setVisible(false);
            pageGroup.remove();
            overlayGroup.remove();
        }
        game.specialState.active = visible;
        game.isTutorialDone = visible;
    }

    /**
     * The busy check reads the tile at row and col, but the costs, timer and worker target are
     * read from and written to the state passed in. With no nearest worker, the pet mission shows;
     * with one, the job starts if affordable, and otherwise a resource mission is shown with 12
     * and the level.
     */
    public void startBuildOrUpgrade(int row, int col, TileState state, boolean build) {
        TileBoard world = game.world;
        Cell2 building = world.tileGrid.cells[row][col];
        TileState tileState = building.data;
        if (tileState.timer != 0 || tileState.lastTime != 0)
            return;

        if (world.nearestWorker(row, col) != null) {
            BoardState data = game.specialState.findConfig(state.levelKey);
            int choice = state.choice;
            if (game.randomizer.canAfford(
                data.rowTypes[choice][0], data.rowFlags[choice][0],
                data.rowTypes[choice][1], data.rowFlags[choice][1],
                data.rowTypes[choice][2], data.rowFlags[choice][2],
                data.rowTypes[choice][3], data.rowFlags[choice][3])) {
                CellIndex index = game.world.nearestWorker(row, col);
                // The worker's row goes into targetY and its column into targetX, and squads is
                // indexed the same way to send that unit to the tile.
                state.targetY = index.row;
                state.targetX = index.col;
                // The end time in milliseconds comes from the level's scores entry, with choice
                // floored at 0. For example, choice 1 with 7200 s ends 7,200,000 after now.
                state.timer = game.world.now + data.scores[Math.max(0, choice)] * 1000;
                game.world.squads[state.targetY].units[state.targetX].moveToTile(row, col, 4);
                for (int i = 0; i < 4; i++) {
                    game.randomizer.consume(data.rowTypes[choice][i], data.rowFlags[choice][i]);
                }
                // Only a fresh build calls cancelBuild on the building; an upgrade just plays its
                // own sound.
                if (build) {
                    building.cancelBuild();
                    game.saveManager.playSound("startbuild");
                } else {
                    game.saveManager.playSound("upgrade");
                }
                building.dragging = false;
                building.placeholderShown = false;
            } else {
                game.npcState.showResourceMission(
                    data.rowTypes[choice][0], data.rowFlags[choice][0] - game.randomizer.counts[data.rowTypes[choice][0]],
                    data.rowTypes[choice][1], data.rowFlags[choice][1] - game.randomizer.counts[data.rowTypes[choice][1]],
                    data.rowTypes[choice][2], data.rowFlags[choice][2] - game.randomizer.counts[data.rowTypes[choice][2]],
                    data.rowTypes[choice][3], data.rowFlags[choice][3] - game.randomizer.counts[data.rowTypes[choice][3]],
                    row, col, 12, choice,
                    (int)topBackground.getX(), (int)label.getOffsetY(), true);
            }
        } else {
            game.npcState.showPetMission(row, col);
        }
    }

}
