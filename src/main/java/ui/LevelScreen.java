/*
 * Runs one level's map screen in a libGDX game: it owns the Stage and orthographic camera, fills
 * the level's 25-row by 56-column occupancy grid, and runs the per-frame update that advances the
 * board, its five effect slots and several game subsystems. startLevel creates the board lazily
 * through initBoard, which creates the cursor and overlay images before relayout builds the
 * layout. changeLevel reuses that board: it closes open panels and stops tweens, then lays the
 * board out again for the new level index. The camera pans by tweening the cursor image with
 * scene2d move actions, and update copies the cursor's position into the camera each frame; while
 * the overlay has actions, its x is used as the camera zoom. Slot cells and per-level flags are
 * written to and read from strings delimited by ']'.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;

public class LevelScreen {
    public com.badlogic.gdx.scenes.scene2d.Stage stage;
    public OrthographicCamera camera;
    private GameScreen game;
    public int viewWidth;
    /**
     * Starts at 1408 world units; the constructor lowers it by 256 to 1152 on low-density settings
     * or shorter screens, and viewWidth is derived from the result.
     */
    public int viewHeight = 1408;
    public Image cursor;
    public Image overlay;
    /**
     * Built by selectLevel; its kind replaces the per-level theme as the background whenever a
     * selection is active or forced is set.
     */
    public SpriteState levelInfo;
    public BottomMenu progress;
    public ShopPanel2 hints;
    public FlashEffect popup;
    public LevelUpAnimation tutorial;
    public ReelIntro banner;
    public boolean dirty = false;
    public TileBoard board;
    /**
     * -1 means no selection; selectLevel stores the chosen type here and a forced changeLevel
     * clears it back to -1.
     */
    public byte selectedIndex = -1;
    /**
     * Makes startLevel show the UI panels even with a selection, makes changeLevel drop the
     * selection, and is reset to false at the end of every changeLevel.
     */
    public boolean forced = false;
    /**
     * While set, changeLevel either finishes the current event level (when retry is set) or
     * disposes the hunt and clears this flag.
     */
    public boolean waiting = false;
    public boolean retry = false;
    /**
     * Twelve cell slots, filled with (-1,-1) by the constructor and round-tripped through
     * serialize and loadCells.
     */
    public CellIndex[] slots = new CellIndex[12];
    /**
     * Background theme per level index 0 to 11, used by setBackground when no selection is active
     * and forced is not set.
     */
    public int[] themes = new int[]{0, 1, 2, 3, 4, 5, 5, 0, 0, 2, 0, 0};
    /**
     * Gates the first-visit reward in changeLevel; saved and restored by serializeFlags and
     * loadFlags.
     */
    public boolean loaded = false;
    /**
     * One flag per level index; set the first time changeLevel enters that level while loaded is
     * true, so grantReward runs once per level.
     */
    public boolean[] visited = new boolean[12];
    public int activeDialog = -1;

    /**
     * Creates the board for the current level and registers it as game.world. initMarkers runs
     * here so that the cursor and overlay images, which update and the camera methods read, exist
     * before relayout and the first frame.
     */
    private void initBoard() {
        board = new TileBoard(game, stage, 0, viewWidth, viewHeight);
        // Uses the level's theme unless a selection is active or forced is set, in which case
        // levelInfo.kind is used; themes has entries for levels 0 to 11 only.
        board.setBackground(selectedIndex == -1 && !forced ? themes[game.currentLevel] : levelInfo.kind);
        // The active-tile and landmark lists start empty before markers and layout are built.
        board.activeTiles.clear();
        board.bursts.clear();
        initMarkers();
        game.world = board;

        // Subsystems are initialized and the board prepared before relayout writes the level's
        // occupancy and graphics.
        board.initSubsystems();
        board.prepareBoard();
        relayout();
    }

    /**
     * Chooses the layout builder from game.currentLevel: values below 5 go to buildForestWorld and
     * 11 has its own builder. The switch maps 5 to 9 and 100 to 104, with 6/103 and 7/104 sharing
     * builders. Any other value builds nothing here and leaves occupancy as it was.
     */
    private void buildLevel() {
        if (game.currentLevel < 5) {
            buildForestWorld();
        } else if (game.currentLevel != 11) {
            switch (game.currentLevel) {
                case 5 -> buildWorld5Layout();
                case 6, 103 -> buildDesertWorld();
                case 7, 104 -> buildStartingWorld();
                case 8 -> buildWorld8Layout();
                case 9 -> buildWorld9Layout();
                case 100, 101, 102 -> {
                    // Filling with type 0 and then carving the shared layout gives the same grid
                    // as level 0 in buildForestWorld, which fills with its own index 0.
                    fillGrid((byte) 0);
                    buildWorld10Layout();
                }
            }
        } else {
            buildWorld11Layout();
        }
    }

    /**
     * Tears down the board's live state in order: resets the selected cell's tile, saves the game,
     * disposes both squad slots and then the rest of the board before resetting its state.
     */
    public void clearBoard() {
        CellIndex c;
        int y;
        if (board.selectedCell != null) {
            c = board.selectedCell;
            board.tileGrid.cells[c.row][c.col].reset(true, true);
        }
        game.saveGame(false);
        // Two squad slots; each is disposed and nulled so update skips it afterwards.
        for (y = 0; y < 2; y++) {
            if (board.squads[y] != null) {
                board.squads[y].dispose();
                board.squads[y] = null;
            }
        }
        board.disposeAll();
        board.resetState();
    }

    /**
     * Writes the slot count and then the row and column of each slot, each followed by ']'. With
     * all slots unset the result begins "12]-1]-1]" and holds 25 numbers in all. loadCells reads
     * this layout back.
     */
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        sb.append(slots.length + "]");
        for (int i = 0; i < slots.length; i++) {
            sb.append(slots[i].row + "]");
            sb.append(slots[i].col + "]");
        }
        return sb.toString();
    }

    /**
     * Writes "12]", then the loaded flag as true or false followed by ']', then twelve 0/1
     * characters with no separator. For example, "12]true]100000000000" means only level 0 is
     * visited.
     */
    public String serializeFlags() {
        StringBuilder sb = new StringBuilder();
        int n = 12;
        sb.append(n + "]");
        sb.append(loaded + "]");
        for (int i = 0; i < n; i++) {
            sb.append(visited[i] ? "1" : "0");
        }
        return sb.toString();
    }

    /**
     * Levels 7 and 104: fills every cell with type 1, then stamps fourteen shape tables at fixed
     * row and column anchors through applyRowPattern.
     */
    private void buildStartingWorld() {
        fillGrid((byte) 1);
        board.applyRowPattern(12, 22, ShapeTables.tinyShapeO);
        board.applyRowPattern(12, 32, ShapeTables.tinyShapeP);
        board.applyRowPattern(9, 21, ShapeTables.tinyShapeK);
        board.applyRowPattern(14, 33, ShapeTables.tinyShapeL);
        board.applyRowPattern(9, 33, ShapeTables.tinyShapeN);
        board.applyRowPattern(14, 21, ShapeTables.tinyShapeM);
        board.applyRowPattern(12, 10, ShapeTables.smallShapeE);
        board.applyRowPattern(12, 44, ShapeTables.smallShapeF);
        board.applyRowPattern(21, 27, ShapeTables.smallShapeP);
        board.applyRowPattern(2, 27, ShapeTables.smallShapeO);
        board.applyRowPattern(18, 13, ShapeTables.smallShapeA);
        board.applyRowPattern(5, 41, ShapeTables.smallShapeD);
        board.applyRowPattern(6, 14, ShapeTables.smallShapeB);
        board.applyRowPattern(18, 40, ShapeTables.smallShapeC);
    }

    /**
     * Records the current level as unlocked once the game is initialized; only levels below 12 are
     * recorded, and an already set flag is left alone.
     */
    private void markUnlocked() {
        if (game.isInitialized && game.currentLevel < 12 && !progress.worldUnlocked[game.currentLevel]) {
            progress.worldUnlocked[game.currentLevel] = true;
        }
    }

    /**
     * Walks all 25 rows and 56 columns from the last cell back to (0,0); the pre-decrement in each
     * while condition makes row run 24 down to 0 and col 55 down to 0. Each glowing cell has its
     * glow stopped and its flag and start time cleared.
     */
    private void clearGlows() {
        int row = 25;
        while (--row >= 0) {
            int col = 56;
            while (--col >= 0) {
                Cell2 cell = board.tileGrid.cells[row][col];
                if (cell.data.glowing) {
                    cell.stopGlow();
                    cell.data.glowing = false;
                    cell.data.glowStart = 0L;
                }
            }
        }
    }

    /**
     * Levels 0 to 4: fills the grid with the level number as the cell type, carves areas with
     * clearShape, then patches single cells.
     */
    private void buildForestWorld() {
        fillGrid((byte) game.currentLevel);

        switch (game.currentLevel) {
            case 0:
                // Level 0 reuses the layout of levels 100 to 102 on a grid that fillGrid has just
                // set to type 0.
                buildWorld10Layout();
                break;

            case 1:
                board.clearShape(12, 7, 21, 21, 7);
                board.clearShape(12, 15, 13, 13, 6);
                board.clearShape(12, 21, 7, 7, 7);

                // Single cells are written after the shapes, so these values replace whatever
                // clearShape left at those positions.
                board.occupancy[7][17] = -1;
                board.occupancy[8][16] = (byte) game.currentLevel;
                break;

            case 2:
                board.clearShape(13, 10, 17, 19, 6);
                board.clearShape(11, 18, 13, 9, 1);
                board.clearShape(13, 22, 5, 9, 1);

                board.occupancy[8][20] = (byte) game.currentLevel;
                board.occupancy[16][32] = (byte) game.currentLevel;
                board.occupancy[16][35] = (byte) game.currentLevel;

                board.clearShape(10, 21, 2, 2, 0);
                board.clearShape(13, 33, 2, 2, 0);

                board.occupancy[11][10] = -1;
                board.occupancy[15][13] = -1;
                board.occupancy[15][10] = -1;
                board.occupancy[14][11] = -1;
                board.occupancy[15][17] = -1;
                board.occupancy[11][11] = -1;
                board.occupancy[11][12] = -1;
                board.occupancy[12][10] = -1;
                board.occupancy[10][7] = -1;
                board.occupancy[10][8] = -1;
                break;

            case 3:
                board.clearShape(13, 11, 21, 19, 1);
                board.clearShape(13, 19, 13, 12, 5);
                board.clearShape(13, 23, 9, 9, 4);
                board.clearShape(13, 27, 5, 5, 5);

                board.clearShape(16, 23, 3, 3, 0);
                board.clearShape(10, 35, 3, 2, 0);
                break;

            case 4:
                board.clearShape(12, 6, 23, 23, 1);
                board.clearShape(12, 14, 15, 15, 1);
                board.clearShape(12, 16, 13, 13, 1);

                board.clearShape(10, 23, 3, 3, 3);
                board.clearShape(13, 29, 3, 3, 2);
                board.clearShape(10, 29, 3, 3, 4);
                board.clearShape(13, 23, 3, 3, 5);

                board.clearShape(17, 32, 6, 7, 7);
                board.clearShape(7, 13, 6, 7, 7);

                board.clearShape(6, 33, 7, 5, 6);
                board.clearShape(16, 13, 7, 5, 6);

                board.occupancy[11][51] = -1;
                board.occupancy[12][51] = -1;
                board.occupancy[12][52] = -1;

                board.occupancy[11][46] = -1;
                board.occupancy[11][45] = -1;
                break;
        }
    }

    /**
     * Levels 6 and 103: draws rectangles, triangles, pyramids, diamonds, single cells and pattern
     * tables, all with type 5. The grid is not filled first, so cells outside these shapes keep
     * the values already in occupancy.
     */
    private void buildDesertWorld() {
        board.fillRectPattern(12, 22, 9, 5, (byte) 5);
        board.fillTriangleDown(9, 21, 3, (byte) 5);
        board.fillTriangleUp(16, 35, 3, (byte) 5);
        board.fillTriangleLeft(9, 31, 3, (byte) 5);
        board.fillTriangleLeft(11, 35, 3, (byte) 5);
        board.fillRowPyramid(14, 21, 3, (byte) 5);
        board.fillRowPyramid(16, 25, 3, (byte) 5);

        board.fillDiamond(8, 34, 5, (byte) 5);
        board.fillDiamond(18, 14, 5, (byte) 5);
        board.fillDiamond(7, 12, 5, (byte) 5);
        board.fillDiamond(19, 36, 5, (byte) 5);

        board.occupancy[6][14] = 5;
        board.occupancy[8][14] = 5;

        board.occupancy[6][18] = 5;
        board.occupancy[8][17] = 5;
        board.occupancy[7][19] = 5;

        board.occupancy[11][22] = 5;
        board.occupancy[10][24] = 5;
        board.occupancy[14][25] = 5;

        board.occupancy[13][22] = 5;
        board.occupancy[16][28] = 5;

        board.occupancy[15][23] = 5;
        board.occupancy[17][16] = 5;

        board.occupancy[19][16] = 5;
        board.occupancy[19][20] = 5;
        board.occupancy[16][19] = 5;
        board.occupancy[17][21] = 5;

        board.occupancy[16][32] = 5;
        board.occupancy[15][34] = 5;
        board.occupancy[17][39] = 5;

        board.occupancy[18][37] = 5;
        board.occupancy[18][42] = 5;

        board.occupancy[20][38] = 5;
        board.occupancy[20][42] = 5;

        board.occupancy[11][31] = 5;
        board.occupancy[10][28] = 5;

        board.occupancy[13][35] = 5;
        board.occupancy[10][33] = 5;

        board.occupancy[8][35] = 5;
        board.occupancy[9][37] = 5;

        board.occupancy[7][36] = 5;
        board.occupancy[9][40] = 5;
        board.occupancy[7][40] = 5;

        // applyPatternBytes takes the type to write as an argument, unlike the applyRowPattern
        // calls in the layouts that fill the grid first.
        board.applyPatternBytes(9, 27, ShapeTables.smallShapeP, (byte) 5);
        board.applyPatternBytes(16, 29, ShapeTables.smallShapeO, (byte) 5);
        board.applyPatternBytes(5, 27, ShapeTables.smallShapeP, (byte) 5);
        board.applyPatternBytes(20, 29, ShapeTables.smallShapeO, (byte) 5);

        board.applyPatternBytes(12, 13, ShapeTables.smallShapeN, (byte) 5);
        board.applyPatternBytes(12, 5, ShapeTables.smallShapeN, (byte) 5);

        board.applyPatternBytes(13, 39, ShapeTables.smallShapeM, (byte) 5);
        board.applyPatternBytes(13, 47, ShapeTables.smallShapeM, (byte) 5);
    }

    /**
     * Level 11: fills with type 2, stamps shape tables around the point (12,23), with column pairs
     * 15 and 31 at rows 4, 12 and 20, and then sets four single cells to -1.
     */
    private void buildWorld11Layout() {
        fillGrid((byte) 2);

        board.applyRowPattern(16, 23, ShapeTables.smallShapeT);
        board.applyRowPattern(8, 23, ShapeTables.smallShapeU);
        board.applyRowPattern(12, 31, ShapeTables.smallShapeS);
        board.applyRowPattern(12, 15, ShapeTables.smallShapeR);

        board.applyRowPattern(20, 31, ShapeTables.smallShapeV);
        board.applyRowPattern(20, 15, ShapeTables.smallShapeV);
        board.applyRowPattern(4, 31, ShapeTables.smallShapeV);
        board.applyRowPattern(4, 15, ShapeTables.smallShapeV);

        board.applyRowPattern(8, 7, ShapeTables.tinyShapeH0);
        board.applyRowPattern(8, 39, ShapeTables.tinyShapeF0);
        board.applyRowPattern(16, 7, ShapeTables.tinyShapeE0);
        board.applyRowPattern(16, 39, ShapeTables.tinyShapeG0);

        board.occupancy[8][33] = -1;
        board.occupancy[16][33] = -1;

        board.occupancy[10][26] = -1;
        board.occupancy[15][26] = -1;
    }

    /**
     * Level 5: builds from type-5 block shapes, a diamond and pattern tables without filling the
     * grid first; the final single-cell write sets (9,13) to 5 after all the shapes.
     */
    private void buildWorld5Layout() {
        board.blockShapeB(1, 27, 5, true, true, (byte) 5);
        board.blockShapeB(6, 30, 5, true, true, (byte) 5);
        board.blockShapeB(6, 24, 5, true, true, (byte) 5);
        board.blockShapeB(3, 27, 5, true, true, (byte) 5);
        board.blockShapeB(7, 27, 5, true, true, (byte) 5);

        board.blockShapeC(16, 27, 5, true, true, (byte) 5);
        board.blockShapeC(20, 27, 5, true, true, (byte) 5);
        board.blockShapeC(18, 30, 5, true, true, (byte) 5);
        board.blockShapeC(18, 24, 5, true, true, (byte) 5);
        board.blockShapeC(22, 27, 5, true, true, (byte) 5);

        board.fillDiamond(12, 20, 7, (byte) 5);

        board.blockShapeA(12, 14, 5, true, true, (byte) 5);
        board.blockShapeD(12, 38, 5, true, true, (byte) 5);

        board.applyPatternBytes(12, 13, ShapeTables.smallShapeA, (byte) 5);
        board.applyPatternBytes(12, 33, ShapeTables.smallShapeA, (byte) 5);

        board.applyPatternBytes(8, 17, ShapeTables.smallShapeP, (byte) 5);
        board.applyPatternBytes(8, 37, ShapeTables.smallShapeP, (byte) 5);

        board.applyPatternBytes(15, 17, ShapeTables.smallShapeO, (byte) 5);
        board.applyPatternBytes(15, 37, ShapeTables.smallShapeO, (byte) 5);

        board.applyPatternBytes(12, 40, ShapeTables.smallShapeE, (byte) 5);
        board.applyPatternBytes(12, 6, ShapeTables.smallShapeF, (byte) 5);

        board.applyPatternBytes(4, 40, ShapeTables.smallShapeE, (byte) 5);
        board.applyPatternBytes(20, 40, ShapeTables.smallShapeE, (byte) 5);

        board.applyPatternBytes(4, 14, ShapeTables.smallShapeF, (byte) 5);
        board.applyPatternBytes(20, 14, ShapeTables.smallShapeF, (byte) 5);

        board.applyPatternBytes(8, 42, ShapeTables.smallShapeE, (byte) 5);
        board.applyPatternBytes(16, 42, ShapeTables.smallShapeE, (byte) 5);

        board.applyPatternBytes(8, 10, ShapeTables.smallShapeE, (byte) 5);
        board.applyPatternBytes(16, 10, ShapeTables.smallShapeE, (byte) 5);

        board.occupancy[9][13] = 5;
    }



    /**
     * Level 9: draws type-2 shapes without a prior fill, then walls the border and adds details.
     * The border loop runs after the inner shapes, so every cell in the border band ends as 2
     * whatever was drawn there before.
     */
    private void buildWorld9Layout() {
        board.fillRectPattern(12, 22, 5, 5, (byte) 2);
        board.applyPatternBytes(14, 21, ShapeTables.smallShapeA, (byte) 2);
        board.applyPatternBytes(9, 31, ShapeTables.smallShapeD, (byte) 2);
        board.applyPatternBytes(10, 22, ShapeTables.smallShapeC, (byte) 2);
        board.applyPatternBytes(14, 30, ShapeTables.smallShapeB, (byte) 2);

        board.fillRectPattern(6, 23, 5, 4, (byte) 2);

        board.fillRectPattern(12, 12, 4, 5, (byte) 2);
        board.fillRectPattern(12, 33, 4, 5, (byte) 2);

        board.fillRectPattern(17, 22, 5, 4, (byte) 2);

        board.fillTriangleDown(9, 11, 4, (byte) 2);
        board.fillRowPyramid(13, 11, 4, (byte) 2);
        board.applyPatternBytes(11, 7, ShapeTables.smallShapeJ, (byte) 2);

        board.fillTriangleUp(14, 41, 4, (byte) 2);
        board.fillTriangleLeft(10, 41, 4, (byte) 2);
        board.applyPatternBytes(12, 45, ShapeTables.smallShapeI, (byte) 2);

        board.fillRowPyramid(19, 21, 4, (byte) 2);
        board.fillTriangleUp(19, 29, 4, (byte) 2);
        board.applyPatternBytes(21, 25, ShapeTables.smallShapeL, (byte) 2);

        board.fillTriangleLeft(4, 31, 4, (byte) 2);
        board.fillTriangleDown(4, 23, 4, (byte) 2);
        board.applyPatternBytes(2, 27, ShapeTables.smallShapeK, (byte) 2);

        board.fillRectPattern(22, 1, 4, 16, (byte) 2);
        board.fillRectPattern(7, 33, 4, 19, (byte) 2);
        board.fillRectPattern(17, 32, 19, 4, (byte) 2);
        board.fillRectPattern(0, 0, 18, 4, (byte) 2);

        // block the outer border of the map
        for (int row = 0; row < 25; row++) {
            for (int col = 0; col < 56; col++) {
                // Rows 0, 1, 23 and 24 and columns 0 to 3 and 49 to 55 become type 2, leaving rows
                // 2 to 22 and columns 4 to 48 as drawn.
                if (row < 2 || row > 22 || col < 4 || col > 48) {
                    board.occupancy[row][col] = 2;
                }
            }
        }

        // The four groups of one pattern plus three cells below add type-2 cells at columns 4 and
        // 5 and at columns 47 and 48, around rows 9 to 10 and 13 to 15.
        board.applyPatternBytes(7, 8, ShapeTables.smallShapeB, (byte) 2);
        board.occupancy[9][5] = 2;
        board.occupancy[9][4] = 2;
        board.occupancy[10][4] = 2;

        board.applyPatternBytes(16, 9, ShapeTables.smallShapeC, (byte) 2);
        board.occupancy[13][5] = 2;
        board.occupancy[13][4] = 2;
        board.occupancy[14][4] = 2;

        board.applyPatternBytes(17, 44, ShapeTables.smallShapeC, (byte) 2);
        board.occupancy[14][47] = 2;
        board.occupancy[14][48] = 2;
        board.occupancy[15][48] = 2;

        board.applyPatternBytes(8, 44, ShapeTables.smallShapeD, (byte) 2);
        board.occupancy[10][47] = 2;
        board.occupancy[10][48] = 2;
        board.occupancy[11][48] = 2;

        board.fillRectPattern(2, 12, 6, 6, (byte) 2);
        board.fillRectPattern(2, 32, 6, 6, (byte) 2);

        board.fillRectPattern(22, 9, 7, 7, (byte) 2);
        board.fillRectPattern(22, 29, 7, 7, (byte) 2);
    }

    /**
     * Carves four shapes with clearShape using type 1. It does not fill the grid itself; both of
     * its callers fill it with type 0 beforehand.
     */
    private void buildWorld10Layout() {
        board.clearShape(12, 6, 25, 21, 1);
        board.clearShape(12, 14, 17, 13, 1);
        board.clearShape(14, 26, 5, 5, 1);
        board.clearShape(12, 22, 5, 5, 1);
    }


    /**
     * Level 8: fills with type 2, then stamps shape tables: four on column 27, pairs on row 12 and
     * column 46, and corner pieces at columns 8 and 38 on rows 3 and 21.
     */
    private void buildWorld8Layout() {
        fillGrid((byte) 2);

        board.applyRowPattern(17, 27, ShapeTables.smallShapeP);
        board.applyRowPattern(6, 27, ShapeTables.smallShapeO);

        board.applyRowPattern(12, 34, ShapeTables.smallShapeM);
        board.applyRowPattern(12, 12, ShapeTables.smallShapeM);

        board.applyRowPattern(19, 27, ShapeTables.smallShapeK);
        board.applyRowPattern(4, 27, ShapeTables.smallShapeL);

        board.applyRowPattern(12, 8, ShapeTables.smallShapeJ);
        board.applyRowPattern(8, 46, ShapeTables.smallShapeE);
        board.applyRowPattern(16, 46, ShapeTables.smallShapeE);
        board.applyRowPattern(21, 38, ShapeTables.tinyShapeZ0);
        board.applyRowPattern(3, 38, ShapeTables.tinyShapeY0);
        board.applyRowPattern(21, 8, ShapeTables.tinyShapeV);
        board.applyRowPattern(3, 8, ShapeTables.tinyShapeU);
    }

    /**
     * Consumes the one-shot isReady flag at the end of update; clearing it before activating the
     * trophy state means each raise of the flag activates it only once.
     */
    private void flushPending() {
        if (game.isReady) {
            game.isReady = false;
            game.trophyState.setActive(true);
        }
    }

    /**
     * Parses the serialize format: token 0 is the slot count k, then tokens alternate row and
     * column from index 1, so slot i reads tokens 1+2i and 2+2i. A string without ']' is ignored,
     * a non-numeric token throws NumberFormatException, and k must not exceed the twelve slots.
     */
    public void loadCells(String s) {
        if (s.contains("]")) {
            String[] t = s.split("]");
            int k = Integer.parseInt(t[0]);
            int g = 1;
            for (int i = 0; i < k; i++) {
                slots[i].row = Integer.parseInt(t[g]);
                g = g + 1;
                slots[i].col = Integer.parseInt(t[g]);
                g = g + 1;
            }
        }
    }

    /**
     * Parses the serializeFlags format: count, loaded flag, then one character per level in token
     * 2, where any character other than '1' reads as false. A string without ']' leaves both
     * fields unchanged.
     */
    public void loadFlags(String s) {
        if (s.contains("]")) {
            String[] t = s.split("]");
            int k = Integer.parseInt(t[0]);
            loaded = t[1].equals("true");
            for (int i = 0; i < k; i++) {
                visited[i] = t[2].charAt(i) == '1';
            }
        }
    }

    /**
     * Builds the stage, camera and view size but not the board; startLevel creates the board
     * later.
     */
    public LevelScreen(GameScreen g) {
        game = g;
        // Every slot starts as (-1,-1), the value serialize writes for an unused slot.
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new CellIndex(-1, -1);
        }

        // Drops the height to 1152 when the density setting is below 4 or the screen is shorter
        // than 1408 pixels.
        if (game.settings.density < 4 || Gdx.graphics.getHeight() < viewHeight) {
            viewHeight = viewHeight - 256;
        }
        // Width is the view height scaled by the display aspect ratio and truncated to int; if the
        // scaled value is not an exact even number, the result is raised by one.
        viewWidth = (int) (viewHeight / game.displayHeight * game.displayWidth);
        if ((viewHeight / game.displayHeight * game.displayWidth % 2) != 0) {
            viewWidth++;
        }
        // The resource director exists before any board does; changeLevel resets it and update
        // ticks it every frame.
        game.resourceState = new WaveDirector(game);

        stage = new Stage() {
            @Override
            public boolean touchUp(int x, int y, int pointer, int button) {
                // Every touch release ends dragging and hides board highlights. Returning false
                // reports the release as unhandled, and the stage's own touchUp dispatch is not
                // called.
                game.isDragging = false;
                board.hideHighlights();
                return false;
            }

            @Override
            public boolean keyDown(int k) {
                // Keycodes 4 and 111 call markDirty; 62 and 35 are consumed with no action; 47 and
                // 44 start showEffectD and showEffectA; 81 and 69 add 48 and 5000 to randomizer
                // entry 301. Keycodes 144 to 153 select indices 0 to 9. Other keys return false so
                // they stay unhandled.
                switch (k) {
                    case 4:
                    case 111:
                        game.markDirty();
                        return true;
                    case 62:
                        return true;
                    case 35:
                        return true;
                    case 47:
                        showEffectD();
                        return true;
                    case 44:
                        showEffectA();
                        return true;
                    case 81:
                        game.randomizer.addValue(301, 48);
                        return true;
                    case 69:
                        game.randomizer.addValue(301, 5000);
                        return true;
                    default:
                        if (k > 143 && k < 154) {
                            game.selectedIndex = k - 144;
                            game.isHovering = true;
                            game.lastStep = 1;
                            return true;
                        }
                        return false;
                }
            }
        };

        // The camera spans the computed view size in world units and replaces the camera of the
        // stage's viewport.
        camera = new OrthographicCamera(viewWidth, viewHeight);
        stage.getViewport().setCamera(camera);
    }

    /**
     * Fills the first effect slot only if it is empty, so a running effect is not replaced; update
     * drives it and releases it.
     */
    public void spawnBurst(int x, int y, int side, long duration) {
        if (board.loaderOne == null) {
            board.loaderOne = new AttackMarker(game, x, y, side, duration);
        }
    }

    /**
     * Same rule as spawnBurst, but for the fourth effect slot.
     */
    public void spawnWave(int x, int y, int side, long duration) {
        if (board.loaderFour == null) {
            board.loaderFour = new GroundTargetAction(game, x, y, side, duration);
        }
    }

    /**
     * Pans the camera so the given grid position is centered, clamped to the world bounds. Pans
     * too short to matter are skipped.
     */
    public void focusCamera(int x, int y) {
        // Grid x becomes the center of a 256-wide column in world units; for example, 10 becomes
        // 2688.
        x = x * 256 + 128;
        // keep the target inside the world bounds
        if (x < game.viewWidth / 2) {
            x = viewWidth / 2;
        }
        if (x > 6144 - viewWidth / 2) {
            x = 6144 - viewWidth / 2;
        }
        // Rows are 64 units apart, so y = 20 gives 1280; with viewHeight 1408 it lies inside the
        // clamp range of 832 to 2816.
        y = y * 128 / 2;
        if (y < (viewHeight / 2 + 128)) {
            y = viewHeight / 2 + 128;
        }
        if (y > 3520 - viewHeight / 2) {
            y = 3520 - viewHeight / 2;
        }
        // Straight-line distance from the camera center. From (3200,1792) to (2688,1280) it is
        // about 724, above the 469 threshold (1408/3), so the pan runs for 724/256*0.125 ≈ 0.35 s.
        // Shorter distances leave the camera where it is.
        int ix = (int) Math.sqrt(Math.pow(camera.position.x - x, 2.0) + Math.pow(camera.position.y - y, 2.0));
        if (ix > viewHeight / 3) {
            float cameraDuration = Math.abs(ix / 256.0F * 0.125F);
            // The cursor is first moved to the camera so the tween starts from the current view;
            // update copies the cursor's position into the camera while the action runs.
            cursor.setPosition(camera.position.x, camera.position.y);
            cursor.addAction(Actions.moveTo(x, y, cameraDuration, Interpolation.pow2Out));
        }
    }

    /**
     * Returns the duration focusCamera would use for the same cell, without clamping or the
     * minimum-distance check; from (3200,1792) to cell (10,20) it is about 0.35 s.
     */
    public float costTo(int x, int y) {
        y = y * 128 / 2;
        x = x * 256 + 128;
        int ix = Math.abs((int) Math.sqrt(Math.pow(camera.position.x - x, 2.0) + Math.pow(camera.position.y - y, 2.0)));
        float cameraDuration = ix / 256.0F * 0.125F;
        return cameraDuration;
    }

    /**
     * Like focusCamera, but moves the target by 256 minus half of game.viewWidth, so the cell sits
     * 256 units inside the right edge of the view. It clamps with an extra 256-unit horizontal
     * margin and a 128-unit vertical margin.
     */
    public void focusCameraOffset(int x, int y) {
        x = x * 256 + 128 - game.viewWidth / 2 + 256;
        if (x < game.viewWidth / 2 + 256) {
            x = viewWidth / 2 + 256;
        }
        if (x > 6144 - viewWidth / 2 - 256) {
            x = 6144 - viewWidth / 2 - 256;
        }
        y = y * 128 / 2;
        if (y < (viewHeight / 2 + 128)) {
            y = viewHeight / 2 + 128;
        }
        if (y > 3520 - viewHeight / 2 - 128) {
            y = 3520 - viewHeight / 2 - 128;
        }
        int ix = (int) Math.sqrt(Math.pow(camera.position.x - x, 2.0) + Math.pow(camera.position.y - y, 2.0));
        if (ix > viewHeight / 3) {
            float cameraDuration = Math.abs(ix / 256.0F * 0.125F);
            cursor.setPosition(camera.position.x, camera.position.y);
            cursor.addAction(Actions.moveTo(x, y, cameraDuration, Interpolation.pow2Out));
        }
    }

    /**
     * Switches the existing board to level index: closes the popup and open panels, stops pan and
     * zoom tweens, and updates the game's level state. It then rebuilds layout and landmarks and
     * settles selection, event and first-visit state. buildHotspots runs after relayout so it
     * scans the tiles of the new layout.
     */
    public void changeLevel(int index, boolean doZoom) {
        if (popup != null) {
            popup.dispose();
            popup = null;
        }
        stopEffects();
        game.cameraState.clearSelection();
        // Clearing these actions stops any pan or zoom left from the old level, so update no
        // longer copies them into the camera.
        cursor.clearActions();
        overlay.clearActions();
        game.currentLevel = index;
        game.selectedIndex = -1;
        // Levels 0 to 4 and 11 also call completeWait(11) on the monster state.
        if (index < 5 || index == 11) {
            game.monsterState.completeWait(11);
        }
        game.level.progress.closeAll();
        board.currentZone = game.currentLevel;
        board.inputEnabled = true;
        board.hintsEnabled = true;
        board.canSelect = true;
        // Background rule as in initBoard, now indexed by the new zone.
        board.setBackground(selectedIndex == -1 && !forced ? themes[board.currentZone] : levelInfo.kind);
        game.loadLowRes(game.currentLevel, doZoom);
        game.cameraState.rebuild();
        game.cameraState.resetScrollPosition();
        game.gameEffects.refreshProgress();
        relayout();
        board.showBackground();
        game.gameEffects.onItemCollected(5);
        markUnlocked();
        buildHotspots();
        game.eventState.rebuildBuildings();
        game.monsterState.checkTarget();
        game.mainCamera.zoom = 1f;
        // A forced change drops the selection; otherwise an active selection runs
        // applyState(levelInfo) again.
        if (forced) {
            selectedIndex = -1;
        } else {
            if (selectedIndex != -1) {
                game.spriteManager.applyState(levelInfo);
            }
        }
        forced = false;
        if (!game.randomizer.unlocked[game.currentLevel] && !game.specialState.boardHandler.isCompleted(0, game.currentLevel)) {
            game.eventState.refreshBuildingType(game.currentLevel);
        }
        hints.bonusPanel.reset();
        // slotValues is read only for levels below 12.
        if (game.currentLevel < 12) {
            hints.setValue(hints.slotValues[game.currentLevel], false);
        }
        // A waiting event either finishes its level when retry is set, or has its hunt disposed
        // and stops waiting; glows are cleared first when the event's level is 5.
        if (waiting) {
            if (game.eventManager.currentLevel == 5) {
                clearGlows();
            }
            if (retry) {
                game.eventManager.finishLevel();
            } else {
                waiting = false;
                game.eventManager.disposeHunt();
            }
        }
        // After the branch above, any hunt that still exists while waiting is false is disposed.
        if (!waiting && game.eventManager.hunt != null) {
            game.eventManager.disposeHunt();
        }
        // The first entry into a level while loaded is set marks it visited and grants the reward,
        // so entering it again grants nothing.
        if (loaded) {
            if (!visited[game.currentLevel]) {
                visited[game.currentLevel] = true;
                grantReward();
            }
        }
        game.resourceState.reset();
    }

    /**
     * Creates the bottom menu and shop panel once; relayout calls this on every rebuild, so the
     * null checks keep the existing instances.
     */
    public void initUi() {
        if (progress == null) {
            progress = new BottomMenu(game);
        }
        if (hints == null) {
            hints = new ShopPanel2(game);
            hints.build();
        }
    }

    /**
     * Creates the cursor and overlay images once and adds them to the stage with alpha 0, so they
     * draw nothing. They carry the move actions that update turns into the camera position
     * (cursor) and zoom (overlay x).
     */
    public void initMarkers() {
        if (game.level.progress.arrow == null) {
            game.level.progress.layout();
        }
        if (cursor == null) {
            cursor = new Image(game.saveManager.atlas.findRegion("white"));
            cursor.setVisible(true);
            cursor.setColor(0, 0, 0, 0f);
            stage.addActor(cursor);
        }
        if (overlay == null) {
            overlay = new Image(game.saveManager.atlas.findRegion("white"));
            overlay.setVisible(true);
            overlay.setColor(0, 0, 0, 0f);
            stage.addActor(overlay);
        }
    }

    /**
     * Writes type into all 25 by 56 occupancy cells, column by column.
     */
    private void fillGrid(byte type) {
        for (int col = 0; col < 56; col++) {
            for (int row = 0; row < 25; row++) {
                board.occupancy[row][col] = type;
            }
        }
    }

    /**
     * Rebuilds occupancy, tile graphics and decorations, recenters the camera on (3200,1792), and
     * derives the first visible column and row from the main camera. With the main camera there
     * and viewHeight 1408, viewRow = (1792 - 704) / 128 * 2 = 17.
     */
    public void relayout() {
        buildLevel();
        board.refreshTileGraphics();
        board.placeLevelDecorations();
        camera.position.set(3200.0F, 1792.0F, 0.0F);
        board.viewCol = 12 - board.visibleCols / 2;
        // For a viewWidth of 2560 and the camera at x 3200, this gives (3200 - 1280) / 256 = 7.
        board.viewCol = (int) ((game.mainCamera.position.x - viewWidth / 2) / 256.0F);
        board.viewRow = (int) ((game.mainCamera.position.y - viewHeight / 2) / 128.0F * 2.0F);
        board.hideTiles();
        unloadAll();
        initUi();
    }

    /**
     * Rebuilds the landmark list by sampling every third column and row. A sample becomes a
     * landmark only when its tile has an image, rank 7 and an adjacent helper slot. Each landmark
     * records its own cell and eight neighbors, using (-1,-1) for any neighbor outside the 25 by
     * 56 grid. Old landmarks are cleared before the list is emptied.
     */
    public void buildHotspots() {
        board.currentBurst = null;
        for (Landmark cp : board.bursts) {
            cp.clear();
        }
        board.bursts.clear();
        for (int i = 0; i < 19; i++) {
            for (int j = 0; j < 9; j++) {
                // i from 0 to 18 and j from 0 to 8 give columns 0 to 54 and rows 0 to 24, or 1 to
                // 25 in odd columns; the row < 25 test below drops the sample at row 25.
                int col = i * 3;
                // odd columns are shifted by one row
                int offset = col % 2 != 0 ? 1 : 0;
                // For i = 1 and j = 2, column 3 is odd, so row is 7 and the landmark id is 1002.
                int row = j * 3 + offset;
                boolean hasG = false;
                if (row < 25 && board.tileGrid.cells[row][col].mainImage != null) {
                    if (board.tileGrid.cells[row][col].data.rank == 7) {
                        if (game.helperState.hasAdjacentSlot(row, col)) {
                            hasG = true;
                        }
                    }
                }
                if (hasG) {
                    Landmark c = new Landmark();
                    c.id = i * 1000 + j;
                    // Slots 1 to 4 hold the cells above, below, two columns right and two columns
                    // left; for (7,3) these are (6,3), (8,3), (7,5) and (7,1).
                    c.neighbors[0] = new CellIndex(row, col);
                    if ((row - 1) > -1 && (row - 1) < 25 && (col) > -1 && (col) < 56) {
                        c.neighbors[1] = new CellIndex((row - 1), (col));
                    } else {
                        c.neighbors[1] = new CellIndex(-1, -1);
                    }
                    if ((row + 1) > -1 && (row + 1) < 25 && (col) > -1 && (col) < 56) {
                        c.neighbors[2] = new CellIndex((row + 1), (col));
                    } else {
                        c.neighbors[2] = new CellIndex(-1, -1);
                    }
                    if ((row) > -1 && (row) < 25 && (col + 2) > -1 && (col + 2) < 56) {
                        c.neighbors[3] = new CellIndex((row), (col + 2));
                    } else {
                        c.neighbors[3] = new CellIndex(-1, -1);
                    }
                    if ((row) > -1 && (row) < 25 && (col - 2) > -1 && (col - 2) < 56) {
                        c.neighbors[4] = new CellIndex((row), (col - 2));
                    } else {
                        c.neighbors[4] = new CellIndex(-1, -1);
                    }
                    // shifted adds the offset twice, so in odd columns the side neighbors sit one
                    // row lower than row. For (7,3), shifted is 8, so slots 5 to 8 are (7,4),
                    // (8,4), (7,2) and (8,2). In even columns shifted equals row.
                    int shifted = j * 3 + offset * 2;
                    if ((shifted - 1) > -1 && (shifted - 1) < 25 && (col + 1) > -1 && (col + 1) < 56) {
                        c.neighbors[5] = new CellIndex((shifted - 1), (col + 1));
                    } else {
                        c.neighbors[5] = new CellIndex(-1, -1);
                    }
                    if ((shifted) > -1 && (shifted) < 25 && (col + 1) > -1 && (col + 1) < 56) {
                        c.neighbors[6] = new CellIndex((shifted), (col + 1));
                    } else {
                        c.neighbors[6] = new CellIndex(-1, -1);
                    }
                    if ((shifted - 1) > -1 && (shifted - 1) < 25 && (col - 1) > -1 && (col - 1) < 56) {
                        c.neighbors[7] = new CellIndex((shifted - 1), (col - 1));
                    } else {
                        c.neighbors[7] = new CellIndex(-1, -1);
                    }
                    if ((shifted) > -1 && (shifted) < 25 && (col - 1) > -1 && (col - 1) < 56) {
                        c.neighbors[8] = new CellIndex((shifted), (col - 1));
                    } else {
                        c.neighbors[8] = new CellIndex(-1, -1);
                    }
                    board.bursts.add(c);
                }
            }
        }
    }

    /**
     * True for 10, 15, 20 and later multiples of 5; 5 and every value at or below 9 are false.
     */
    public boolean isSpecial(int lvl) {
        return lvl > 9 && (lvl % 5 == 0);
    }

    /**
     * Silences sounds and clears highlights before closing panels; relayout runs it after every
     * rebuild.
     */
    public void unloadAll() {
        game.saveManager.stopSounds();
        board.hideHighlights();
        stopEffects();
    }

    /**
     * True while any of the five effect slots is occupied; the showEffect methods and onTapCell
     * return early while it holds, so only one effect runs at a time.
     */
    public boolean hasEffects() {
        return (board.loaderOne != null || board.loaderTwo != null || board.loaderThree != null || board.loaderFour != null || board.loaderFive != null);
    }

    /**
     * Closes each optional panel that is present and open, checking for null first so it can run
     * before those panels exist. Closing the visible achievements panel in gameEffects also
     * credits its four reward entries. guideState is disposed and nulled whenever it is present.
     */
    public void stopEffects() {
        if (game.achievements != null && game.achievements.isOpen) {
            game.achievements.close();
        }
        if (game.inventory != null && game.inventory.shown) {
            game.inventory.setShown(false);
        }
        if (game.storage != null && game.storage.shown) {
            game.storage.setPanelShown(false);
        }
        if (game.dungeonState != null && game.dungeonState.visible) {
            game.dungeonState.setPanelVisible(false);
        }
        if (game.craftState != null && game.craftState.visible) {
            game.craftState.setActive(false);
        }
        if (game.helperState != null && game.helperState.visible) {
            game.helperState.setPanelVisible(false);
        }
        if (game.bossState != null && game.bossState.active) {
            game.bossState.setActive(false);
        }
        if (game.itemState != null && game.itemState.open) {
            game.itemState.setOpen(false);
        }
        if (game.npcState != null && game.npcState.shown) {
            game.npcState.show(false);
        }
        if (game.eventState != null && game.eventState.isOpen) {
            game.eventState.setPanelOpen(false);
        }
        if (game.loadState != null && game.loadState.panelVisible) {
            game.loadState.setPanelVisible(false);
        }
        if (game.researchState != null && game.researchState.showing) {
            game.researchState.setShown(false);
        }
        if (game.rewardState != null && game.rewardState.upgradeOpen) {
            game.rewardState.setShown(false);
        }
        if (game.trapState != null && game.trapState.shown) {
            game.trapState.setPanelVisible(false);
        }
        if (game.zoomState != null && game.zoomState.visible) {
            game.zoomState.setShown(false);
        }
        if (game.trophyState != null && game.trophyState.active) {
            game.trophyState.setActive(false);
        }
        if (game.pendingAction != null && game.pendingAction.shown) {
            game.pendingAction.setOpen(false);
        }
        if (game.gameState != null && game.gameState.busy) {
            game.gameState.setShown(false);
        }
        if (game.specialState != null && game.specialState.active) {
            game.specialState.mainHandler.setPanelVisible(false);
            game.specialState.sideHandler.setPanelVisible(false);
            game.specialState.shopHandler.setPanelVisible(false);
            game.specialState.battleHandler.setPanelVisible(false);
            game.specialState.boardHandler.setPanelVisible(false);
        }
        if (game.gameEffects != null) {
            if (game.gameEffects.achievements.visible) {
                game.gameEffects.achievements.setActive(false);
                // Each of the four icon and amount pairs is credited through addValue.
                for (int i = 0; i < 4; i++) {
                    game.randomizer.addValue(game.gameEffects.achievements.rewardData.iconIds[i], game.gameEffects.achievements.rewardData.amounts[i]);
                }
            }
            if (game.gameEffects.progress.open) {
                game.gameEffects.progress.setOpen(false);
            }
        }
        if (game.guideState != null) {
            game.guideState.dispose();
            game.guideState = null;
        }
    }

    /**
     * Builds the board if needed, then points the game's world, camera, screen size and scales at
     * this screen and recenters on (3200,1792). The shop panel, bottom menu and camera panel are
     * shown and enabled only when no selection is active or forced is set.
     */
    public void startLevel() {
        if (board == null) {
            initBoard();
        }
        game.world = board;
        board.showBackground();
        game.mainCamera = camera;
        game.screenWidth = viewWidth;
        game.screenHeight = viewHeight;
        game.lastPhase = 1;
        game.uiScale = camera.zoom;
        game.worldScale = camera.zoom;
        camera.position.set(3200.0F, 1792.0F, 0.0F);

        // game.mainCamera was just set to this camera, so the visible column and row match the
        // recentered view.
        board.viewCol = (int) ((game.mainCamera.position.x - viewWidth / 2) / 256.0F);
        board.viewRow = (int) ((game.mainCamera.position.y - viewHeight / 2) / 128.0F * 2.0F);
        board.hideTiles();
        game.camera.viewport.update();
        boolean showUI = (selectedIndex == -1 || forced);
        hints.syncIcons();
        hints.setShown(showUI);
        hints.setEnabled(showUI);
        progress.setMenuVisible(showUI);
        game.cameraState.setPanelVisible(showUI);
    }

    public void onHide() {
    }

    public void clearPending() {
        game.pauseFlag = true;
    }

    /**
     * stage.act advances the move actions on the cursor and overlay that update reads.
     */
    public void render(float delta) {
        stage.act(delta);
        stage.draw();
    }


    /**
     * Per-frame driver: follows the cursor tween with the camera, applies the overlay zoom tween,
     * and advances the board, squads, the five effect slots, events, popups and menus. Monster and
     * sub-state logic runs last, and only when no pan is running and no blocking panel, tutorial
     * state or selected cell is present.
     */
    public void update() {
        float delta = Gdx.graphics.getDeltaTime();
        // While the cursor has a move action, the camera sits on it and the visible range is
        // recomputed; a pending boss action runs only on frames with no pan.
        if (cursor.hasActions()) {
            board.updateVisibleRange();
            camera.position.x = cursor.getX();
            camera.position.y = cursor.getY();
            board.viewCol = (int) ((cursor.getX() - viewWidth / 2) / 256.0F);
            board.viewRow = (int) ((cursor.getY() - viewHeight / 2) / 128.0F * 2.0F);
            board.hideTiles();
        } else if (game.bossState.actionPending) {
            game.bossState.executeAction();
        }
        // The overlay's x serves as the zoom value while its action runs.
        if (overlay.hasActions()) {
            game.mainCamera.zoom = overlay.getX();
        }
        board.update(delta);
        // Workers, tile animation and squads advance only after the game is initialized.
        if (game.isInitialized) {
            board.tickWorkers();
            board.animateTiles(delta);
            for (int i = 0; i < 2; i++) {
                if (board.squads[i] != null) {
                    board.squads[i].update(delta);
                }
            }
        }
        // Each effect slot is updated while its own running flag holds, and released and nulled
        // once the flag is false, which lets hasEffects allow the next effect. The flag is checked
        // before the update, so an effect that ends during a frame is released on the following
        // frame.
        if (board.loaderOne != null) {
            if (!board.loaderOne.started) {
                board.loaderOne.cancel();
                board.loaderOne = null;
            } else {
                board.loaderOne.update(delta);
            }
        }
        if (board.loaderTwo != null) {
            if (!board.loaderTwo.active) {
                board.loaderTwo.clearTarget();
                board.loaderTwo = null;
            } else {
                board.loaderTwo.update(delta);
            }
        }
        if (board.loaderThree != null) {
            if (!board.loaderThree.active) {
                board.loaderThree.cancel();
                board.loaderThree = null;
            } else {
                board.loaderThree.update(delta);
            }
        }
        if (board.loaderFour != null) {
            if (!board.loaderFour.running) {
                board.loaderFour.release();
                board.loaderFour = null;
            } else {
                board.loaderFour.update(delta);
            }
        }
        if (board.loaderFive != null) {
            if (!board.loaderFive.hasPending) {
                board.loaderFive.dispose();
                board.loaderFive = null;
            } else if (!game.gameEffects.achievements.visible && game.tutorial.state != 112) {
                board.loaderFive.update(delta);
            }
        }
        if (game.eventManager.hunt != null) {
            game.eventManager.hunt.update(delta);
        }
        // The event manager updates only while its current level is not -1.
        if (game.eventManager.currentLevel != -1) {
            game.eventManager.update(delta);
        }
        game.resourceState.tick(delta);
        if (game.bossView != null) {
            if (game.bossView.visible) {
                game.bossView.update(delta);
            }
        }
        if (popup != null) {
            popup.update(delta);
        }
        if (tutorial != null) {
            // A true result from update marks the animation finished, so it is disposed and
            // cleared.
            if (tutorial.update(delta)) {
                tutorial.dispose();
                tutorial = null;
            }
        }
        if (banner != null) {
            // The banner is updated only while it awaits its reward and is released as soon as
            // that flag is false.
            if (banner.awaitingReward) {
                banner.update(delta);
            } else {
                banner.release();
                banner = null;
            }
        }
        board.tilesRefreshed = false;
        updateMenus(delta);
        if (game.questState != null) {
            // questState is dropped once it reports that it is no longer alive.
            if (!game.questState.isAlive()) {
                game.questState.dispose();
                game.questState = null;
            }
        }
        if (!cursor.hasActions()) {
            // Monster and sub-state logic runs only when the achievements panel is hidden, the
            // tutorial is not in state 112, no boss panel is active, and the tutorial is not done
            // or the craft panel is visible; a selected cell also blocks it.
            if (!game.gameEffects.achievements.visible && game.tutorial.state != 112 && !game.bossState.active && (!game.isTutorialDone || game.craftState.visible)) {
                if (board.selectedCell == null) {
                    if (!game.monsterState.waiting && (!game.gameEffects.anyActive || !game.cameraState.slideGroup.isVisible()) && !game.subState.pendingEnd) {
                        game.monsterState.update(delta);
                    }
                    // The sub-state advances only while its pending end is set and it is not
                    // waiting, the opposite of the monster state, which needs pendingEnd to be
                    // false.
                    if (!game.subState.waiting && game.subState.pendingEnd) {
                        game.subState.update(delta);
                    }
                }
            }
        }
        // Runs last, so the trophy state activates after all of this frame's other updates.
        flushPending();
    }

    /**
     * Needs hints and progress, which initUi creates during relayout.
     */
    public void updateMenus(float delta) {
        hints.update();
        game.cameraState.act(delta);
        progress.update();
    }

    /**
     * Clears five obstacles, then makes five attempts to build "rs-302" at a spot near the center
     * of the visible range. A returned row of -1 means no spot was found, and that attempt is
     * skipped. Outside level 11 it also adds 3 to randomizer entry 120.
     */
    public void grantReward() {
        game.world.clearObstacles(5);
        for (int i = 0; i < 5; i++) {
            // Each attempt searches from the center of the visible range: viewCol plus half the
            // visible columns and viewRow plus half the visible rows.
            CellIndex ix = game.world.positioner.findSpot(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2, 302);
            if (ix.row != -1) {
                game.world.tileGrid.cells[ix.row][ix.col].build(ix.row, ix.col, 1, "rs-302");
            }
        }
        game.world.showBackground();
        if (game.currentLevel != 11) {
            game.randomizer.addValue(120, 3);
        }
    }

    public void dispose() {
        if (stage != null) {
            stage.dispose();
        }
    }

    /**
     * Places or revisits the current level's marker. With no saved cell (row -1), levels 1 to 4
     * use a fixed position while the second squad slot is empty. Otherwise rank-7 candidate cells
     * are tried in priority order, then any spot from the positioner. A saved cell only refocuses
     * the camera and shows a message.
     */
    public void autoSelect() {
        CellIndex c = board.savedCells[game.currentLevel];
        if (c.row == -1) {
            if (board.squads[1] == null) {
                // encoded position of the first marker of the level
                int code = -1;
                switch (game.currentLevel) {
                    case 1:
                        code = 6003;
                        break;
                    case 2:
                        code = 7005;
                        break;
                    case 3:
                        code = 5004;
                        break;
                    case 4:
                        code = 13005;
                        break;
                }
                if (code != -1) {
                    game.randomizer.consume(120, 1);
                    game.gameEffects.onItemCollected(19);
                    // 6003 gives ox = 3*3 = 9 and oy = 6*3 = 18; an odd oy adds one to ox, so
                    // 13005 gives ox 16 and oy 39.
                    int ox = (code % 1000) * 3;
                    int oy = (code / 1000) * 3;
                    addMarker(oy % 2 != 0 ? ox + 1 : ox, oy, true);
                    game.trapState.setPanelVisible(false);
                    // This early return hides the trap panel itself, as the common exit below
                    // does.
                    return;
                }
            }
            CellIndex ix = null;
            // Levels below 5 whose next level is still locked try these candidates before the
            // general ones.
            if (game.currentLevel < 5 && !game.level.progress.worldUnlocked[game.currentLevel + 1]) {
                switch (game.currentLevel) {
                    case 0:
                        if (game.world.tileGrid.cells[8][26].data.rank == 7) {
                            ix = new CellIndex(8, 26);
                        }
                        break;
                    case 1:
                        if (game.world.tileGrid.cells[16][27].data.rank == 7) {
                            ix = new CellIndex(16, 27);
                        }
                        break;
                }
            }
            if (ix == null) {
                switch (game.currentLevel) {
                    case 0:
                        if (game.world.tileGrid.cells[18][36].data.rank == 7) {
                            ix = new CellIndex(18, 36);
                        }
                        break;
                    case 1:
                        if (game.world.tileGrid.cells[18][12].data.rank == 7) {
                            ix = new CellIndex(18, 12);
                        }
                        break;
                    case 2:
                        if (game.world.tileGrid.cells[15][11].data.rank == 7) {
                            ix = new CellIndex(15, 11);
                        }
                        break;
                    case 3:
                        if (game.world.tileGrid.cells[6][12].data.rank == 7) {
                            ix = new CellIndex(6, 12);
                        }
                        break;
                    case 4:
                        if (game.world.tileGrid.cells[3][28].data.rank == 7) {
                            ix = new CellIndex(3, 28);
                        }
                        break;
                    case 7:
                        if (game.world.tileGrid.cells[3][36].data.rank == 7) {
                            ix = new CellIndex(3, 36);
                        }
                        break;
                    case 9:
                        if (game.world.tileGrid.cells[18][12].data.rank == 7) {
                            ix = new CellIndex(18, 12);
                        }
                        break;
                }
            }
            if (ix == null) {
                switch (game.currentLevel) {
                    case 0:
                        if (game.world.tileGrid.cells[14][13].data.rank == 7) {
                            ix = new CellIndex(14, 13);
                        }
                        break;
                    case 1:
                        if (game.world.tileGrid.cells[12][42].data.rank == 7) {
                            ix = new CellIndex(12, 42);
                        }
                        break;
                    case 2:
                        if (game.world.tileGrid.cells[11][9].data.rank == 7) {
                            ix = new CellIndex(11, 9);
                        }
                        break;
                    case 4:
                        if (game.world.tileGrid.cells[12][46].data.rank == 7) {
                            ix = new CellIndex(12, 46);
                        }
                        break;
                }
            }
            if (ix == null) {
                switch (game.currentLevel) {
                    case 2:
                        if (game.world.tileGrid.cells[10][45].data.rank == 7) {
                            ix = new CellIndex(10, 45);
                        }
                        break;
                    case 3:
                        if (game.world.tileGrid.cells[19][10].data.rank == 7) {
                            ix = new CellIndex(19, 10);
                        }
                        break;
                }
            }
            // Level 8 has its own two candidates, checked in this order.
            if (game.currentLevel == 8) {
                if (game.world.tileGrid.cells[4][27].data.rank == 7) {
                    ix = new CellIndex(4, 27);
                } else if (game.world.tileGrid.cells[16][46].data.rank == 7) {
                    ix = new CellIndex(16, 46);
                }
            }
            int bs;
            int ox;
            int oy;
            if (ix != null) {
                // The tile's zone uses the same thousands encoding as the fixed codes above,
                // decoded into a marker position.
                bs = game.world.tileGrid.cells[ix.row][ix.col].data.zone;
                ox = (bs % 1000) * 3;
                oy = (bs / 1000) * 3;
                if (oy % 2 != 0) {
                    ox = ox + 1;
                }
            } else {
                // With no candidate, the positioner supplies any spot. If none exists, a message
                // is shown and the method returns before consuming entry 120 or hiding the trap
                // panel.
                ix = game.world.positioner.findAny();
                if (ix == null) {
                    game.gameState.show(game.settings.hasPending);
                    return;
                }
                bs = game.world.tileGrid.cells[ix.row][ix.col].data.zone;
                ox = (bs % 1000) * 3;
                oy = (bs / 1000) * 3;
                if (oy % 2 != 0) {
                    ox = ox + 1;
                }
            }
            // Entry 120 is consumed only when a marker is actually placed.
            game.randomizer.consume(120, 1);
            game.gameEffects.onItemCollected(19);
            addMarker(ox, oy, true);
        } else {
            // A marker already saved for this level is only refocused, and a message is shown.
            focusCamera(c.row, c.col);
            game.gameState.show(game.settings.selectedKey);
        }
        game.trapState.setPanelVisible(false);
    }

    /**
     * Records (ox, oy) as the level's saved cell, with ox as the row and oy as the column, and
     * marks that tile with 15. It attaches a ray image, a double-size light image and ten
     * double-size particles. The contains check adds the tile to activeTiles only once. The camera
     * pans there only when animate is set.
     */
    public void addMarker(int ox, int oy, boolean animate) {
        game.monsterState.completeWait(9);


        CellIndex c = board.savedCells[game.currentLevel];
        c.row = ox;
        c.col = oy;
        board.tileGrid.cells[c.row][c.col].data.mark = 15;
        if (!board.activeTiles.contains(board.tileGrid.cells[c.row][c.col])) {
            board.activeTiles.add(board.tileGrid.cells[c.row][c.col]);
        }
        board.tileGrid.cells[c.row][c.col].rayImage = new Image(game.saveManager.atlas.findRegion("cloudmarker"));
        board.tileGrid.cells[c.row][c.col].root.addActor(board.tileGrid.cells[c.row][c.col].rayImage);
        // The ray's x is the tile's screen x plus 128, minus a quarter of the image width, plus 8;
        // a 64-wide image sits at screenX + 120.
        board.tileGrid.cells[c.row][c.col].rayImage.setX(board.tileGrid.cells[c.row][c.col].getScreenX() + 128 - board.tileGrid.cells[c.row][c.col].rayImage.getWidth() / 4f + 8);
        board.tileGrid.cells[c.row][c.col].rayImage.setY((board.tileGrid.cells[c.row][c.col].getScreenY() + 128) - 20);
        board.tileGrid.cells[c.row][c.col].sideImage = new Image(game.saveManager.atlas.findRegion("cloudmarkerlight"));
        {
            board.tileGrid.cells[c.row][c.col].sideImage.setWidth(board.tileGrid.cells[c.row][c.col].sideImage.getWidth() * 2f);
            board.tileGrid.cells[c.row][c.col].sideImage.setHeight(board.tileGrid.cells[c.row][c.col].sideImage.getHeight() * 2f);
        }
        board.tileGrid.cells[c.row][c.col].root.addActor(board.tileGrid.cells[c.row][c.col].sideImage);
        board.tileGrid.cells[c.row][c.col].sideImage.setX((board.tileGrid.cells[c.row][c.col].originX + 18));
        board.tileGrid.cells[c.row][c.col].sideImage.setY((board.tileGrid.cells[c.row][c.col].originY + 60));
        for (int i = 0; i < 10; i++) {
            board.tileGrid.cells[c.row][c.col].particles[i] = new Image(game.saveManager.atlas.findRegion("cloudmarkerparticle"));
            {
                board.tileGrid.cells[c.row][c.col].particles[i].setWidth(board.tileGrid.cells[c.row][c.col].particles[i].getWidth() * 2f);
                board.tileGrid.cells[c.row][c.col].particles[i].setHeight(board.tileGrid.cells[c.row][c.col].particles[i].getHeight() * 2f);
            }
            board.tileGrid.cells[c.row][c.col].root.addActor(board.tileGrid.cells[c.row][c.col].particles[i]);
        }
        board.tileGrid.cells[c.row][c.col].updateVisibility(true);
        if (animate) {
            focusCamera(ox, oy);
        }
        game.saveManager.playSound("levelupclose");
    }

    /**
     * Starts the first effect slot only when a board exists, the tutorial is not done, no worker
     * is busy, no selection is in progress, no cell is selected and no effect is running. On
     * success the resource director's event timer restarts at 0.
     */
    public void showEffectA() {

        if (board == null) {
            return;
        }
        if (game.isTutorialDone) {
            return;
        }
        if (board.hasBusyWorker()) {
            return;
        }
        if (game.isSelecting) {
            return;
        }
        if (board.selectedCell != null) {
            return;
        }
        if (hasEffects()) {
            return;
        }
        if (board.loaderOne == null) {
            board.loaderOne = new AttackMarker(game);
        }
        game.resourceState.eventTimer = 0;
        return;
    }

    /**
     * Same guards as showEffectA; starts a ground target action in the fourth slot.
     */
    public void showEffectB() {

        if (board == null) {
            return;
        }
        if (game.isTutorialDone) {
            return;
        }
        if (board.hasBusyWorker()) {
            return;
        }
        if (game.isSelecting) {
            return;
        }
        if (board.selectedCell != null) {
            return;
        }
        if (hasEffects()) {
            return;
        }
        if (board.loaderFour == null) {
            board.loaderFour = new GroundTargetAction(game);
        }
        game.resourceState.eventTimer = 0;
        return;
    }

    /**
     * Same guards as showEffectA; starts a rock drop spawner in the second slot.
     */
    public void showEffectC() {

        if (board == null) {
            return;
        }
        if (game.isTutorialDone) {
            return;
        }
        if (board.hasBusyWorker()) {
            return;
        }
        if (game.isSelecting) {
            return;
        }
        if (board.selectedCell != null) {
            return;
        }
        if (hasEffects()) {
            return;
        }
        if (board.loaderTwo == null) {
            board.loaderTwo = new RockDropSpawner(game);
        }
        game.resourceState.eventTimer = 0;
        return;
    }

    /**
     * Same guards as showEffectA; starts a statue skill in the third slot.
     */
    public void showEffectD() {

        if (board == null) {
            return;
        }
        if (game.isTutorialDone) {
            return;
        }
        if (board.hasBusyWorker()) {
            return;
        }
        if (game.isSelecting) {
            return;
        }
        if (board.selectedCell != null) {
            return;
        }
        if (hasEffects()) {
            return;
        }
        if (board.loaderThree == null) {
            board.loaderThree = new StatueSkill(game);
        }
        game.resourceState.eventTimer = 0;
        return;
    }

    /**
     * Saves first, then records the selection both here and in the game and remembers the current
     * level as currentWorld. The levelInfo built here is the background source for initBoard and
     * changeLevel while the selection stands.
     */
    public void selectLevel(byte type) {
        game.saveGame(false);
        selectedIndex = type;
        game.isHovering = true;
        game.lastStep = 1;
        game.selectedIndex = type;
        game.currentWorld = game.currentLevel;
        levelInfo = game.spriteManager.buildState(type);
    }

    /**
     * Spawns a gift drop at (xx, yy) under the same guards as the showEffect methods except the
     * tutorial check; open panels are closed before the spawn.
     */
    public void onTapCell(int xx, int yy) {

        if (board == null) {
            return;
        }
        if (board.hasBusyWorker()) {
            return;
        }
        if (game.isSelecting) {
            return;
        }
        if (board.selectedCell != null) {
            return;
        }
        if (hasEffects()) {
            return;
        }
        stopEffects();
        if (board.loaderFive == null) {
            board.loaderFive = new GiftDropSpawner(game, xx, yy);
        }
    }

    /**
     * Places the building named by s. While randomizer flag 100 is locked, a name containing
     * "exhibit" goes to cell (13,28) if that tile is not yet placed; any other name uses the free
     * spot nearest the view center. A row of -1 shows the no-space message at the view center;
     * otherwise the camera pans to the placed tile.
     */
    public void startPlacement(String s) {

        if (board.selectedCell != null) {
            return;
        }
        if (board.positioner == null) {
            board.positioner = new TargetFinder(game);
        }
        CellIndex c;
        if (!game.randomizer.unlocked[100] && s.contains("exhibit") && !board.tileGrid.cells[13][28].placed) {
            c = new CellIndex(13, 28);
        } else {
            c = board.positioner.findFreeSpotNear(board.viewCol + board.visibleCols / 2, board.viewRow + board.visibleRows / 2);
        }
        if (c.row != -1) {
            board.tileGrid.cells[c.row][c.col].placeFrom(c.row, c.col, s);
            focusCamera(c.row, c.col);
        } else {
            game.bossState.showAt(game.settings.noSpaceTitle, game.settings.noSpaceText, board.viewCol + board.visibleCols / 2, board.viewRow + board.visibleRows / 2);
        }
    }

    /**
     * Maps a level to 200 through 203 by checking the highest threshold first, where level > t - 1
     * means level >= t. With thresholds[107] = 10, [114] = 20 and [118] = 30, level 25 returns 202
     * and level 9 returns 200.
     */
    public int tierFor(int level) {
        if (level > game.randomizer.thresholds[118] - 1) {
            return 203;
        }
        if (level > game.randomizer.thresholds[114] - 1) {
            return 202;
        }
        if (level > game.randomizer.thresholds[107] - 1) {
            return 201;
        }
        return 200;
    }
}
