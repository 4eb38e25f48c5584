/*
 * Manages a staggered board of 25 columns by 56 rows: a byte occupancy grid of ground types, an
 * overlay grid of ground and decoration cells, a tile grid of buildings, and the Scene2D groups
 * they draw into, with one group per row between fixed back and front layers. The constructor
 * builds the layers and loads the struct definitions. After that, initSubsystems must create the
 * grids and workers, and setBackground must run before prepareBoard. The shape methods and
 * placeLevelDecorations fill occupancy and decorations, which refreshTileGraphics then turns into
 * ground sprites. Each frame, update routes input to open panels, runs squad dreams and then
 * resolves the hover and tap points in updateSelection, which clears them; animateTiles compares
 * building timers with now and drives their effects.
 */
package ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid arrays are indexed [column][row], with column below 25 and row below 56. An even row sits
 * half a tile (128 px) left of an odd one, so the diagonal neighbours of (c, r) in rows r-1 and
 * r+1 are columns c-1 and c on even rows, and c and c+1 on odd rows. CellIndex values built here
 * from grid positions, as in pickTile and findTileAt, carry the column in row and the row in col.
 */
public class TileBoard
{
    /**
     * These are particle slots, not rows, which case 11 of animateTiles pops through popParticle;
     * each value must be a valid index into a tile's particles array.
     */
    public static final int[] lowerRows = {0, 3, 4};
    /**
     * Bright end colours of the side-image pulse in effect types 6 and 10: white for ordinary
     * tiles, blue when itemState marks the building high value. They pair with unitColorD and
     * placeColorD, which keep the same RGB at 0.6 alpha, so the pulse changes only opacity.
     */
    private static final Color unitColorL = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private static final Color placeColorL = new Color(0.5F, 0.5F, 1.0F, 1.0F);
    /**
     * Maps each grid cell to the building cell that covers it; an entry whose row is -1 marks a
     * cell with no building. findTileAt, clearObstacles and resetState read or clear it, and
     * effect type 5 frees its own entry when its effect ends.
     */
    public PlacementGrid cellPositions;
    /**
     * Its releaseFinished runs each frame in updateSelection while input is enabled and no tap is
     * pending.
     */
    public EffectQueue effectState;
    /**
     * Pixel height of the default ground region, measured on each prepareBoard call.
     */
    public int tileHeight;
    /**
     * Seconds since the last random bounce (effect type 999) and since the last badge bubble. Each
     * grows by delta in animateTiles and drops to zero when one of its animations starts, so
     * across all buildings at most one bounce starts per 3.75 s and one bubble per 4.75 s.
     */
    private float bounceTimer;
    private float bubbleTimer;
    private Image background;
    /**
     * Tiles outside the building grid that a tap can select through their bounds when pickTile
     * finds no building; resetState sets them back to null.
     */
    public Cell2 pendingTile;
    /**
     * These helpers are released and nulled by disposeAll and nulled by resetState. selectTile
     * compares the position of loaderTwo and the tile of loaderThree with a tapped rock.
     */
    public AttackMarker loaderOne;
    public RockDropSpawner loaderTwo;
    public StatueSkill loaderThree;
    public GroundTargetAction loaderFour;
    public GiftDropSpawner loaderFive;
    public CellGrid overlayGrid;
    public CellGrid2 tileGrid;
    /**
     * Current time in milliseconds. The lastTime and timer fields of a TileState hold absolute end
     * times in the same unit, with 0 meaning no timer, and animateTiles finishes a timer once it
     * is below now.
     */
    public long now;
    /**
     * The whole text of the struct file; structCount is the number of records in it, counted by
     * loadStructs from its '{' characters.
     */
    public String structText;
    /**
     * Value of now when the light show of an effect-16 building last restarted.
     */
    public long lightShowStart;
    public int structCount;
    public Cell2[] extraTiles = new Cell2[2];
    /**
     * Buildings that animateTiles updates each frame; unlistTile removes one.
     */
    public List<Cell2> activeTiles = new ArrayList<>();
    /**
     * First visible column and row, recomputed from the camera by centerCameraOnGrid, which never
     * leaves them negative. Together with visibleCols and visibleRows they bound the per-frame
     * scans in pickTile, isTouchable, findTileAt, updateVisibleRange and animateTiles.
     */
    public int viewCol;
    public int viewRow;
    public int selectedCol;
    public int selectedRow;
    /**
     * Struct definitions filled by loadStructs; only the first structCount entries are set, and
     * the array holds at most 260.
     */
    private TileState[] structs;
    /**
     * Eight merge controllers created by initSubsystems. findFreeSlot, hasBusyWorker and
     * tickWorkers read them without null checks, so initSubsystems must run first.
     */
    public MergeController[] workers;
    /**
     * Pixel y of each row and x of each column, filled in the constructor: rows are 64 px apart
     * and columns 256 px apart.
     */
    public int[] rowYs;
    public int[] columnXs;
    /**
     * Board-space points of this frame's pointer hover and tap, which updateSelection consumes and
     * then clears. highlightCell is the cell currently marked by showTapHighlight, and hover
     * handling is skipped while it is set.
     */
    public CellIndex hoverCell;
    public CellIndex tapCell;
    public CellIndex highlightCell;
    /**
     * Set while a tap waits for handling; updateSelection clears it only when the tap reaches the
     * building branch.
     */
    public boolean tapPending;
    /**
     * One group per row, with the index equal to the row. updateZOrder gives row 55 the lowest z
     * index, so rows with a smaller index draw over rows with a larger one.
     */
    public Group[] columnGroups;
    /**
     * Ground type of each cell, -1 for no ground. The fill and block shape methods write it,
     * clearRect and clearShape empty parts of it, and refreshTileGraphics and computeEdgeKey read
     * it.
     */
    public byte[][] occupancy;
    public boolean groundVisible;
    public boolean buildingsVisible;
    /**
     * When false, updateSelection ignores hover and tickWorkers does not check worker completion.
     */
    public boolean inputEnabled;
    /**
     * Set by hideTiles once the visible rows have been rebuilt.
     */
    public boolean tilesRefreshed;
    private final Color unitColorD;
    private final Color placeColorD;
    /**
     * Ground set in use: resetState copies it into every overlay cell and tile, and
     * measureTileHeight builds its region name from it.
     */
    public int groundType;
    /**
     * Two animal squads, either of which may be null; updateWorkers, nearestWorker and flagTileAt
     * skip a null squad.
     */
    public AnimalSquad[] squads;
    public boolean boosted;
    public boolean autoHarvest;
    public CellIndex selectedCell;
    /**
     * True while the hover point lies on a shown dream. updateWorkers recomputes it each frame
     * before updateSelection reads it.
     */
    private boolean hoveringDream;
    /**
     * One flag per particle slot (11 slots); for a slot whose flag is set, popParticle applies its
     * random mirror to the y scale instead of the x scale.
     */
    public boolean[] mirrored;
    /**
     * Landmark groups whose first neighbour bounces as a hint while the other neighbours copy its
     * offset; animateTiles picks the current one at random.
     */
    public List<Landmark> bursts;
    public Landmark currentBurst;
    /**
     * timerShown, timerSeconds and timerCell describe the countdown of a high-value building.
     * animateTiles clears timerShown before its building pass and sets all three when such a
     * building emits smoke.
     */
    public boolean timerShown;
    public int timerSeconds;
    /**
     * Seconds an effect-16 light show waits before its first flicker.
     */
    public float lightShowDelay;
    /**
     * One saved cell per level index 0 to 11. loadState writes it, serializeState writes it out,
     * and animateTiles animates the entry of the current level; row -1 means none.
     */
    public CellIndex[] savedCells;
    private GameScreen screen;
    public Stage uiStage;
    public int viewWidth;
    public int viewHeight;
    /**
     * Columns and rows that fit the view plus a margin, computed once in the constructor.
     */
    public int visibleCols;
    public int visibleRows;
    public Group backLayer;
    public Group groundLayer;
    public Group hintLayer;
    public Group overlayLayer;
    public Group upperLayer;
    public Group topLayer;
    public Image showTile;
    public Image tapHighlight;
    /**
     * Finds a free spot for the building that buildAt reveals.
     */
    public TargetFinder positioner;
    public CellIndex timerCell;
    public int currentZone;
    /**
     * When false, animateTiles stops picking and bouncing bursts.
     */
    public boolean hintsEnabled = true;
    /**
     * When false, selectTile ignores every tap after its deselect step.
     */
    public boolean canSelect = true;
    public boolean animating;
    public boolean tipShown;
    /**
     * Total seconds passed to update.
     */
    public float elapsedSecs;

    /**
     * Builds the stage layers in draw order and loads the struct definitions. It does not create
     * overlayGrid, tileGrid, cellPositions, effectState or the workers, so initSubsystems must run
     * before any method that reads them. The order of the addActor calls fixes the starting draw
     * order: back, ground and hint layers, the 56 row groups, the overlay and upper layers, then
     * top.
     */
    public TileBoard(GameScreen gs, Stage stage0, int defaultStage, int width, int height)
    {
        this.viewCol = 0;
        this.viewRow = 0;
        this.selectedCol = -1;
        this.selectedRow = -1;
        this.structs = new TileState[260];
        this.workers = new MergeController[8];
        this.rowYs = new int[56];
        this.columnXs = new int[25];
        this.hoverCell = null;
        this.tapCell = null;
        this.highlightCell = null;
        this.tapPending = false;
        this.columnGroups = new Group[56];
        this.occupancy = new byte[25][56];
        this.groundVisible = true;
        this.buildingsVisible = true;
        this.inputEnabled = true;
        this.tilesRefreshed = false;
        this.unitColorD = new Color(1.0F, 1.0F, 1.0F, 0.6F);
        this.placeColorD = new Color(0.5F, 0.5F, 1.0F, 0.6F);
        this.groundType = 0;
        this.squads = new AnimalSquad[2];
        this.boosted = false;
        this.autoHarvest = false;
        this.selectedCell = null;
        this.hoveringDream = false;
        this.mirrored = new boolean[11];
        this.bursts = new ArrayList<>();
        this.currentBurst = null;
        this.timerShown = false;
        this.timerSeconds = 0;
        this.lightShowDelay = 3.0F;
        this.savedCells = new CellIndex[12];
        this.screen = gs;
        this.uiStage = stage0;
        this.viewWidth = width;
        this.viewHeight = height;

        // Number of columns and rows that fit on the screen
        this.visibleCols = (int) Math.ceil(width / 256) + 2;
        // Both quotients are integer divisions, so Math.ceil receives whole numbers. Example: a
        // 1280 x 720 view gives 1280 / 256 = 5, plus 2, for 7 columns. It gives 720 / 128 = 5,
        // times 2, plus 2, for 12 rows; two rows fit per 128 px because rows are 64 px apart.
        this.visibleRows = (int) Math.ceil(this.viewHeight / 128 * 2) + 2;

        for (int iter1 = 0; iter1 < 56; iter1++)
        {
            // Rows interleave, so each row starts 64 px, half a 128-px step, after the previous
            // one: row 3 sits at y 192.
            this.rowYs[iter1] = iter1 * 64;
        }

        for (int iter4 = 0; iter4 < 25; iter4++)
        {
            // Column 3 sits at x 768; tileX computes the same value and then shifts even rows 128
            // px left.
            this.columnXs[iter4] = iter4 * 256;
        }

        this.backLayer = new Group();
        // Each addActor appends, so layers added later draw on top of earlier ones until
        // updateZOrder sets explicit indices.
        this.uiStage.addActor(this.backLayer);
        this.groundLayer = new Group();
        this.uiStage.addActor(this.groundLayer);
        this.hintLayer = new Group();
        this.uiStage.addActor(this.hintLayer);

        // Create invisible groups for each row
        for (int iter2 = 55; iter2 > -1; iter2--)
        {
            // Groups are added from row 55 down to row 0, so row 0 is added last and draws on top,
            // the same order updateZOrder applies later.
            this.columnGroups[iter2] = new Group();
            this.uiStage.addActor(this.columnGroups[iter2]);
            this.columnGroups[iter2].setVisible(false);
        }

        this.overlayLayer = new Group();
        this.uiStage.addActor(this.overlayLayer);
        this.upperLayer = new Group();
        this.uiStage.addActor(this.upperLayer);
        // Runs after screen is assigned, since parsing uses screen.extractJsonValue.
        this.loadStructs();
        this.topLayer = new Group();
        this.uiStage.addActor(this.topLayer);

        // Initialize highlight images
        this.showTile = new Image(this.screen.saveManager.atlas.findRegion("showtile"));
        this.showTile.setVisible(false);
        this.overlayLayer.addActor(this.showTile);
        // The tap highlight is not parented yet; showTapHighlight replaces it and adds it to
        // hintLayer.
        this.tapHighlight = new Image(this.screen.saveManager.atlas.findRegion("showtile"));
        this.tapHighlight.setVisible(false);
        // Needs the screen, so it is created after that field is set.
        this.positioner = new TargetFinder(this.screen);
        // Starts at -1, -1; animateTiles writes into it the cell of a high-value building that
        // emits smoke.
        this.timerCell = new CellIndex(-1, -1);

        for (int iter3 = 0; iter3 < 12; iter3++)
        {
            // Every slot gets an object, so serializeState and loadState can read and write its
            // fields without null checks. loadState fills as many slots as its count field names,
            // which must not exceed 12.
            this.savedCells[iter3] = new CellIndex(-1, -1);
        }
    }

    /**
     * Turns the dream shown over unit y of squad x into a building. The building type is read
     * before the dream fades, and the position search starts from the unit's tile. Only when the
     * search returns a spot (its row is not -1) is the cell revealed, the camera moved and the
     * counters changed; otherwise the dream still fades and nothing is built. The returned
     * CellIndex carries the column in row, so it indexes tileGrid.cells[row][col] and is compared
     * against the column window.
     */
    private void buildAt(int x, int y)
    {
        int buildingType = this.squads[x].units[y].dreamIndex;
        this.hideHighlights();
        // Blocks selectTile and further dream builds for the rest of the frame; updateSelection
        // sets it back to false at its end.
        this.screen.pauseFlag = true;
        this.squads[x].units[y].fadeOutDream();
        PetActor unit = this.squads[x].units[y];
        CellIndex locationGrid = this.positioner.findSpot(unit.tileX, unit.tileY, buildingType);

        if (locationGrid.row != -1)
        {
            // The region key joins the prefix with the type, so type 302 gives "rs-302", the same
            // key form placeLevelDecorations stores on overlay cells.
            this.tileGrid.revealCell(locationGrid.row, locationGrid.col, "rs-" + buildingType);
            this.tileGrid.cells[locationGrid.row][locationGrid.col].playAppearAnimation();
            // Rebuilds the visible rows so the new building shows at once.
            this.hideTiles();

            // Focus the camera on the new building if it is near or past the screen edge
            if (locationGrid.row >= this.viewCol + 2 && locationGrid.row <= this.viewCol + this.visibleCols - 2)
            {
                if (locationGrid.col < this.viewRow + 2 || locationGrid.col > this.viewRow + this.visibleRows - 4)
                {
                    this.screen.level.focusCamera(locationGrid.row - 1, locationGrid.col);
                }
            }
            else
            {
                this.screen.level.focusCamera(locationGrid.row - 1, locationGrid.col);
            }

            this.screen.gameEffects.onItemCollected(12);
            this.screen.saveManager.playSound("dreamtouch");
            // Each building placed uses one free slot and adds one resource.
            this.screen.resourceState.freeSlotCount--;
            this.screen.resourceState.resourceCount++;
        }
    }

    /**
     * Fades the decorative parts of a building after its harvest timer ends, chosen by the
     * struct's special value. Values 6 and 10 fade the side image over 0.55 s, 7, 8 and 9 fade
     * every non-null particle slot over 0.55 s, and 19 fades the side image over 0.25 s. Other
     * values leave the tile as it is.
     */
    private void fadeOutTile(Cell2 tile)
    {
        if (tile.data.mark == 6 || tile.data.mark == 10)
        {
            // Clearing first stops any running action, such as a colour pulse, from acting against
            // the fade. The value-19 branch does not clear, so its fade runs beside whatever
            // action is already there.
            tile.sideImage.clearActions();
            tile.sideImage.addAction(Actions.fadeOut(0.55F));
        }

        if (tile.data.mark == 8 || tile.data.mark == 9 || tile.data.mark == 7)
        {
            for (int animIter = 0; animIter < 11; animIter++)
            {
                if (tile.particles[animIter] != null)
                {
                    tile.particles[animIter].clearActions();
                    tile.particles[animIter].addAction(Actions.fadeOut(0.55F));
                }
            }
        }

        if (tile.data.mark == 19)
        {
            tile.sideImage.addAction(Actions.fadeOut(0.25F));
        }
    }

    /**
     * Builds a throwaway image of region "g-<groundType>-0-5" and keeps its height as an int,
     * truncating any fraction. refreshTileGraphics gives the same key to an even-row cell of that
     * ground whose edge code stays at 53, the digit 5.
     */
    private void measureTileHeight()
    {
        Actor imgTmp = new Image(this.screen.saveManager.atlas.findRegion("g-" + this.groundType + "-0-5"));
        this.tileHeight = (int) imgTmp.getHeight();
        imgTmp.remove();
    }

    /**
     * Builds the ground edge suffix for cell (x, y): the row parity, a dash, and one character
     * chosen by which diagonal neighbours are empty (-1) or off the grid. col is the neighbour
     * column on the right in rows y-1 and y+1, and x - 1 + yOffset is the one on the left. The
     * checks run in fixed priority: the right neighbour in row y-1 (codes 57, 56, 55), then the
     * left neighbour in row y-1 (52, 49), then the neighbours in row y+1 (51, 50, 54). Code 53
     * remains when none apply, and only the first two groups set enabled true.
     */
    private TextOption computeEdgeKey(int x, int y)
    {
        // Picks the ground edge variant from which neighbouring cells are empty
        TextOption suffixResult = new TextOption();
        String strResult = new String();
        // 0 on even rows and 1 on odd rows; it starts the key and shifts both neighbour columns.
        int yOffset = y % 2;
        String prefix = strResult + yOffset + "-";
        // On an even row this is x, on an odd row x + 1, the right diagonal neighbour in both
        // cases.
        int col = x + yOffset;
        int suffixCode;

        if (col < 25 && col > -1)
        {
            int above = y - 1;
            // For row 0 there is no row y-1, so this test lets row 0 through to the y == 0 branch,
            // which looks only at row 1.
            if (above < 56 && (above > -1 || y == 0))
            {
                suffixCode = 57;
                int fallback = 55;
                // Row 0 gives 57 when the right neighbour in row 1 is empty and 55 when it holds
                // ground.
                if (y == 0)
                {
                    suffixResult.enabled = Boolean.TRUE;
                    if (col >= 25 || col <= -1 || this.occupancy[col][y + 1] != -1)
                    {
                        suffixCode = 55;
                    }
                }
                else if (this.occupancy[col][above] == -1)
                {
                    suffixResult.enabled = Boolean.TRUE;
                    // A filled or off-grid left neighbour in row y-1 changes the fallback from 55
                    // to 56.
                    int leftCol = x - 1 + yOffset;
                    if (leftCol >= 25 || leftCol <= -1 || above >= 56 || above <= -1 || this.occupancy[leftCol][above] != -1)
                    {
                        fallback = 56;
                    }
                    int below = y + 1;
                    // The fallback replaces 57 when the right neighbour in row y+1 is filled or
                    // off the grid. Example: cell (3, 5) with occupancy[4][4] empty,
                    // occupancy[3][4] filled and occupancy[4][6] filled ends with code 56 and
                    // prefix "1-".
                    if (col >= 25 || col <= -1 || below >= 56 || below <= -1 || this.occupancy[col][below] != -1)
                    {
                        suffixCode = fallback;
                    }
                }
                else
                {
                    // The right neighbour in row y-1 holds ground, so the later groups decide.
                    suffixCode = 53;
                }
            }
            else
            {
                suffixCode = 53;
            }
        }
        else
        {
            suffixCode = 53;
        }

        // Second group: the left neighbour in row y-1. On column 0 that neighbour is not read; the
        // x == 0 branch counts it as empty and checks occupancy[0][y+1] instead.
        if (suffixCode == 53)
        {
            int leftCol = x - 1 + yOffset;
            if (leftCol < 25 && (leftCol > -1 || x == 0))
            {
                int above = y - 1;
                if (above < 56 && above > -1)
                {
                    if (x != 0)
                    {
                        if (this.occupancy[leftCol][above] == -1)
                        {
                            suffixResult.enabled = Boolean.TRUE;
                            if (leftCol >= 25 || leftCol <= -1)
                            {
                                suffixCode = 52;
                            }
                            else
                            {
                                int below = y + 1;
                                // A filled or off-grid left neighbour in row y+1 gives 52, an
                                // empty one 49.
                                if (below >= 56 || below <= -1 || this.occupancy[leftCol][below] != -1)
                                {
                                    suffixCode = 52;
                                }
                                else
                                {
                                    suffixCode = 49;
                                }
                            }
                        }
                    }
                    else
                    {
                        suffixResult.enabled = Boolean.TRUE;
                        int below = y + 1;
                        if (below >= 56 || below <= -1 || this.occupancy[x][below] != -1)
                        {
                            suffixCode = 52;
                        }
                        else
                        {
                            suffixCode = 49;
                        }
                    }
                }
            }
        }

        // Third group: with the left neighbour in row y+1 empty, the code is 51 if the right one
        // there is empty too, else 50.
        if (suffixCode == 53)
        {
            int leftCol = x - 1 + yOffset;
            if (leftCol < 25 && leftCol > -1)
            {
                int below = y + 1;
                if (below < 56 && below > -1 && this.occupancy[leftCol][below] == -1)
                {
                    if (col < 25 && col > -1 && below < 56 && below > -1 && this.occupancy[col][below] == -1)
                    {
                        suffixCode = 51;
                    }
                    else
                    {
                        suffixCode = 50;
                    }
                }
            }
        }

        // Last group: only the right neighbour in row y+1 is empty.
        if (suffixCode == 53 && col < 25 && col > -1)
        {
            int below = y + 1;
            if (below < 56 && below > -1 && this.occupancy[col][below] == -1)
            {
                suffixCode = 54;
            }
        }

        // The code is cast to a char, so 53 appends the digit 5; refreshTileGraphics then prepends
        // "g-" and the ground type.
        suffixResult.text = prefix + (char) suffixCode;
        return suffixResult;
    }

    /**
     * Resolves this frame's hover and tap in a fixed order, letting at most one consumer act on
     * each. First comes hover over a building or its ground, then a tap on a squad unit, then a
     * tap on a building, an extra tile or the building covering the tapped ground. Anything left
     * unhandled is dropped at the end, when tapCell and hoverCell are cleared and pauseFlag, which
     * buildAt sets, is released. Taps are routed only while screen.isTutorialDone is false.
     */
    private void updateSelection()
    {
        // A pending tap first removes the previous highlights, so the old marker does not stay
        // beside the new selection.
        if (this.tapPending)
        {
            this.hideHighlights();
        }

        boolean handled = false;
        if (this.inputEnabled && !this.tapPending)
        {
            // Runs in every frame where input is on and no tap is pending, before any hover test.
            this.effectState.releaseFinished();
            // Hover is ignored while the screen is dragged or panned and while a tap highlight is
            // set.
            if (!this.screen.isDragging && !this.screen.isPanning && this.highlightCell == null)
            {
                this.highlightCell = null;
                // A hover on a move arrow of the selected tile, or on a dream bubble, belongs to
                // those controls, so it is discarded before the building lookup.
                if (this.hasHoverAction() || this.hoveringDream)
                {
                    this.hoverCell = null;
                }

                CellIndex locationGrid0;
                // pickTile returns the column in row, hence cells[row][col].
                if (this.hoverCell != null && (locationGrid0 = this.pickTile(this.hoverCell.row, this.hoverCell.col)) != null)
                {
                    this.hoverCell = null;
                    // Only buildings flagged touch in the struct file get the highlight, and only
                    // when nothing is selected or the hovered building is the selected one. The
                    // hover counts as handled either way, which skips the ground lookup.
                    if (this.tileGrid.cells[locationGrid0.row][locationGrid0.col].data.locked && !this.screen.isTutorialDone)
                    {
                        if (this.selectedCell == null || (this.selectedCell.row == locationGrid0.row && this.selectedCell.col == locationGrid0.col))
                        {
                            this.showTapHighlight(locationGrid0);
                        }
                    }
                    handled = true;
                }

                if (!handled && this.hoverCell != null)
                {
                    // Hovering ground finds the building that covers that ground cell through
                    // cellPositions.
                    CellIndex groundCell = this.findTileAt(this.hoverCell.row, this.hoverCell.col);
                    if (groundCell != null)
                    {
                        Cell2 tile = this.tileGrid.cells[groundCell.row][groundCell.col];
                        if (tile.placed && tile.data.locked)
                        {
                            if (this.selectedCell == null || (this.selectedCell.row == groundCell.row && this.selectedCell.col == groundCell.col))
                            {
                                this.showTapHighlight(groundCell);
                            }
                            this.hoverCell = null;
                            handled = true;
                        }
                    }
                    else
                    {
                        // findTileAt returns null both for a ground cell with no building and for
                        // a point on no ground cell; either way the highlight is removed.
                        this.tapHighlight.setVisible(false);
                        this.tapHighlight.remove();
                    }
                }
                // Hover is used at most once per frame.
                this.hoverCell = null;
            }
        }

        // Taps on the animal squads
        if (!handled && this.tapPending && this.tapCell != null && !this.screen.isTutorialDone)
        {
            // Taps are tested against both squads in screen.world.
            for (int squadIndex = 0; squadIndex < 2; squadIndex++)
            {
                if (this.screen.world.squads[squadIndex] != null)
                {
                    for (int slot = 0; slot < this.screen.world.squads[squadIndex].unitCount; slot++)
                    {
                        // Outlines are recomputed before each test so they match the unit's
                        // current points.
                        this.screen.world.squads[squadIndex].units[slot].updateShadowPoints();
                        // A hit on a unit's body or head counts only when it is not on a building
                        // progress bar, which isTouchable checks. Once a tap is used tapCell
                        // becomes null, so later units fail the first test.
                        if (this.tapCell != null
                                && (this.screen.world.squads[squadIndex].units[slot].bodyOutline.contains(this.tapCell.row, this.tapCell.col)
                                || this.screen.world.squads[squadIndex].units[slot].headOutline.contains(this.tapCell.row, this.tapCell.col))
                                && !this.isTouchable(this.tapCell.row, this.tapCell.col))
                        {
                            // An idle unit (state 0) with a dream shown builds it, unless a build
                            // has already paused this frame.
                            if (this.screen.world.squads[squadIndex].units[slot].state == 0 && this.squads[squadIndex].units[slot].resultEffect != null && !this.screen.pauseFlag)
                            {
                                // The sound key is the pet's name from petOrder, a dash, and a
                                // random index below its chatter count.
                                this.screen.saveManager.playSound(PetView.petOrder[this.screen.world.squads[squadIndex].units[slot].petType] + "-" + this.screen.seededRandom.nextInt(PetView.chatterCounts[PetView.petOrder[this.screen.world.squads[squadIndex].units[slot].petType]]));
                                this.buildAt(squadIndex, slot);
                                this.tapCell = null;
                                handled = true;
                            }

                            // A unit in state 4 selects the tile it is heading to.
                            if (this.screen.world.squads[squadIndex].units[slot].state == 4)
                            {
                                this.screen.saveManager.playSound(PetView.petOrder[this.screen.world.squads[squadIndex].units[slot].petType] + "-" + this.screen.seededRandom.nextInt(PetView.chatterCounts[PetView.petOrder[this.screen.world.squads[squadIndex].units[slot].petType]]));
                                PetActor unit = this.screen.world.squads[squadIndex].units[slot];
                                this.selectTile(unit.destTileX, unit.destTileY);
                                this.tapCell = null;
                                handled = true;
                            }
                        }
                    }
                }
            }
        }

        if (!handled && this.tapPending)
        {
            if (this.tapCell != null && !this.screen.isTutorialDone)
            {
                // The only place tapPending is cleared; a tap used by a squad unit above leaves it
                // set.
                this.tapPending = false;
                CellIndex tileTarget = this.pickTile(this.tapCell.row, this.tapCell.col);
                if (tileTarget != null)
                {
                    // Only placed buildings are selected.
                    if (this.tileGrid.cells[tileTarget.row][tileTarget.col].placed)
                    {
                        this.selectTile(tileTarget.row, tileTarget.col);
                    }
                }
                else
                {
                    boolean found;
                    // When no building was hit, the pending tile wins over the extra tiles, and
                    // among those the first whose bounds hold the point is taken.
                    if (this.pendingTile != null && this.pendingTile.bounds.contains(this.tapCell.row, this.tapCell.col))
                    {
                        this.selectTile(this.pendingTile.tileX, this.pendingTile.tileY);
                        found = true;
                    }
                    else
                    {
                        found = false;
                        for (int iter5 = 0; iter5 < 2 && !found; iter5++)
                        {
                            if (this.extraTiles[iter5] != null && this.extraTiles[iter5].bounds.contains(this.tapCell.row, this.tapCell.col))
                            {
                                this.selectTile(this.extraTiles[iter5].tileX, this.extraTiles[iter5].tileY);
                                found = true;
                            }
                        }
                    }

                    if (!found)
                    {
                        // Last resort: the building covering the tapped ground cell, if it is
                        // placed.
                        CellIndex groundTarget = this.findTileAt(this.tapCell.row, this.tapCell.col);
                        if (groundTarget != null && this.tileGrid.cells[groundTarget.row][groundTarget.col].placed)
                        {
                            this.selectTile(groundTarget.row, groundTarget.col);
                        }
                    }
                }
                this.tapCell = null;
            }
        }

        // Clearing here drops taps and hovers that no branch used, so they do not carry into the
        // next frame.
        this.tapCell = null;
        this.hoverCell = null;
        // Releases the pause that buildAt set during this frame.
        this.screen.pauseFlag = false;
    }

    /**
     * Replaces the tap highlight with a fresh image in hintLayer, which sits under every row
     * group. The image goes at the cell's tileX and tileY, raised 4 px, and cell carries the
     * column in row. Setting highlightCell stops hover handling in updateSelection while it is
     * non-null.
     */
    private void showTapHighlight(CellIndex cell)
    {
        this.tapHighlight.setVisible(false);
        this.tapHighlight.remove();
        this.tapHighlight = new Image(this.screen.saveManager.atlas.findRegion("showtile"));
        this.hintLayer.addActor(this.tapHighlight);
        this.tapHighlight.setX(this.tileX(cell.row, cell.col));
        this.tapHighlight.setY(this.tileY(cell.row, cell.col) + 4);
        this.tapHighlight.setVisible(true);
        this.highlightCell = cell;
    }

    /**
     * When the selected tile has buildBounds, only they are tested and cancelBounds is ignored;
     * cancelBounds is tested only when buildBounds is null. Returns false when nothing is selected
     * or nothing is hovered.
     */
    private boolean hasHoverAction()
    {
        // True when the pointer is over one of the move arrows of the tile being moved
        if (this.selectedCell != null && this.hoverCell != null)
        {
            Cell2 tile = this.tileGrid.cells[this.selectedCell.row][this.selectedCell.col];
            if (tile.buildBounds != null)
            {
                return tile.buildBounds.contains(this.hoverCell.row, this.hoverCell.col);
            }
            if (tile.cancelBounds != null)
            {
                return tile.cancelBounds.contains(this.hoverCell.row, this.hoverCell.col);
            }
        }
        return false;
    }

    /**
     * Reports whether point (x, y) falls on the progress bar of a placed building that is not
     * dragged and is either stalled or has an index other than -1; the point must also lie
     * strictly inside the building's rectangle. The scan covers the view window widened by 6 rows
     * before it, 3 after it and 4 columns on each side; for example, viewRow 10 with 12 visible
     * rows scans rows 4 to 25. This is the bar test of pickTile, used so that a tap on a bar is
     * not taken by a squad unit.
     */
    private boolean isTouchable(int x, int y)
    {
        for (int iter2 = this.viewRow - 6; iter2 < this.viewRow + this.visibleRows + 4; iter2++)
        {
            for (int iter1 = this.viewCol - 4; iter1 < this.viewCol + this.visibleCols + 4; iter1++)
            {
                if (iter1 > -1 && iter2 > -1 && iter1 < 25 && iter2 < 56)
                {
                    Cell2 tile = this.tileGrid.cells[iter1][iter2];
                    if (tile.placed && !tile.dragging && x > tile.originX && x < tile.right && y > tile.originY && y < tile.top)
                    {
                        if (tile.data.stalled || tile.data.index != -1)
                        {
                            if (tile.barBounds != null && tile.barBounds.contains(x, y))
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads one definition per line from the internal struct file and stores them in structs in
     * file order. The record count comes from the '{' characters, so the file must hold one '{'
     * per record and at most 260 records. Each record must end with a line feed, carriage return
     * or NUL, where the per-line scan stops. Integer fields go through Integer.parseInt, so a
     * missing or non-numeric value throws NumberFormatException.
     */
    private void loadStructs()
    {
        // Load the struct definitions, one per line, from the struct file
        this.structText = Gdx.files.internal("data/data/struct.txt").readString();
        // Example: text with 3 records loses 3 characters when every '{' is removed, giving
        // structCount 3.
        this.structCount = this.structText.length() - this.structText.replace("{", "").length();
        int iter1 = 0;
        int currentStructIndex = 0;
        int structIndex = 0;
        while (iter1 < this.structCount)
        {
            String tmpStr = new String();
            for (; this.structText.charAt(currentStructIndex) != '\n' && this.structText.charAt(currentStructIndex) != '\r' && this.structText.charAt(currentStructIndex) != '\0'; currentStructIndex++)
            {
                tmpStr = tmpStr + this.structText.charAt(currentStructIndex);
            }

            iter1++;
            // Separator characters are skipped only between records, so the last record leaves the
            // index on its terminator.
            if (iter1 < this.structCount)
            {
                while (this.structText.charAt(currentStructIndex) == '\n' || this.structText.charAt(currentStructIndex) == '\r' || this.structText.charAt(currentStructIndex) == '\0')
                {
                    currentStructIndex++;
                }
            }

            this.structs[structIndex] = new TileState();
            // Each value is looked up by its key in the file, which differs from the field it
            // fills; for example, "bottom" sets marked and "special" sets mark. Boolean fields are
            // true only for the exact text true.
            this.structs[structIndex].levelKey = this.screen.extractJsonValue("name", tmpStr);
            this.structs[structIndex].marked = this.screen.extractJsonValue("bottom", tmpStr).equals("true");
            this.structs[structIndex].startLevel = Integer.parseInt(this.screen.extractJsonValue("xoffset", tmpStr));
            this.structs[structIndex].baseLevel = Integer.parseInt(this.screen.extractJsonValue("yoffset", tmpStr));
            this.structs[structIndex].done = this.screen.extractJsonValue("canmove", tmpStr).equals("true");
            this.structs[structIndex].flagged = this.screen.extractJsonValue("canmerge", tmpStr).equals("true");
            this.structs[structIndex].count = Integer.parseInt(this.screen.extractJsonValue("w", tmpStr));
            this.structs[structIndex].cap = Integer.parseInt(this.screen.extractJsonValue("h", tmpStr));
            this.structs[structIndex].visible = this.screen.extractJsonValue("centerx", tmpStr).equals("true");
            this.structs[structIndex].active = this.screen.extractJsonValue("centery", tmpStr).equals("true");
            this.structs[structIndex].locked = this.screen.extractJsonValue("touch", tmpStr).equals("true");
            this.structs[structIndex].mark = Integer.parseInt(this.screen.extractJsonValue("special", tmpStr));
            this.structs[structIndex].rank = Integer.parseInt(this.screen.extractJsonValue("buildingtype", tmpStr));
            this.structs[structIndex].nextLevel = Integer.parseInt(this.screen.extractJsonValue("maxlevel", tmpStr));
            this.structs[structIndex].phase = Integer.parseInt(this.screen.extractJsonValue("workxoffsetl", tmpStr));
            this.structs[structIndex].progress = Integer.parseInt(this.screen.extractJsonValue("workxoffsetr", tmpStr));
            structIndex++;
        }
    }

    /**
     * applyClassAround and clearPattern use this to skip neighbours off the board; column must be
     * below 25 and row below 56.
     */
    private boolean inBounds(int column, int row)
    {
        // Check if the given coordinates are within the bounds of the grid
        return column >= 0 && row >= 0 && column < 25 && row < 56;
    }

    /**
     * Builds the cluster around (col, row) with region "c-<district>" and stamps each of its cells
     * with zone; clearObstacles later clears rank-7 tiles that share one zone. The nine cells are
     * col-1, col and col+1 in the same row, the diagonal neighbours in rows row-1 and row+1, and
     * col in rows row-2 and row+2. Example for (4, 3), an odd row: (3,3), (4,3), (5,3), (4,4),
     * (5,4), (4,2), (5,2), (4,1) and (4,5).
     */
    private void applyClassAround(int col, int row, int district, int zone)
    {
        // Applies the district class to the tile and its eight neighbours
        int oddCompensation = row % 2;
        if (this.inBounds(col - 1, row))
        {
            this.tileGrid.cells[col - 1][row].build(col - 1, row, 0, "c-" + district);
            this.tileGrid.cells[col - 1][row].data.zone = zone;
        }

        if (this.inBounds(col, row))
        {
            this.tileGrid.cells[col][row].build(col, row, 0, "c-" + district);
            this.tileGrid.cells[col][row].data.zone = zone;
        }

        if (this.inBounds(col + 1, row))
        {
            this.tileGrid.cells[col + 1][row].build(col + 1, row, 0, "c-" + district);
            this.tileGrid.cells[col + 1][row].data.zone = zone;
        }

        if (this.inBounds(col - 1 + oddCompensation, row + 1))
        {
            this.tileGrid.cells[col - 1 + oddCompensation][row + 1].build(col - 1 + oddCompensation, row + 1, 0, "c-" + district);
            this.tileGrid.cells[col - 1 + oddCompensation][row + 1].data.zone = zone;
        }

        if (this.inBounds(col + oddCompensation, row + 1))
        {
            this.tileGrid.cells[col + oddCompensation][row + 1].build(col + oddCompensation, row + 1, 0, "c-" + district);
            this.tileGrid.cells[col + oddCompensation][row + 1].data.zone = zone;
        }

        if (this.inBounds(col - 1 + oddCompensation, row - 1))
        {
            this.tileGrid.cells[col - 1 + oddCompensation][row - 1].build(col - 1 + oddCompensation, row - 1, 0, "c-" + district);
            this.tileGrid.cells[col - 1 + oddCompensation][row - 1].data.zone = zone;
        }

        if (this.inBounds(col + oddCompensation, row - 1))
        {
            this.tileGrid.cells[col + oddCompensation][row - 1].build(col + oddCompensation, row - 1, 0, "c-" + district);
            this.tileGrid.cells[col + oddCompensation][row - 1].data.zone = zone;
        }

        if (this.inBounds(col, row - 2))
        {
            this.tileGrid.cells[col][row - 2].build(col, row - 2, 0, "c-" + district);
            this.tileGrid.cells[col][row - 2].data.zone = zone;
        }

        if (this.inBounds(col, row + 2))
        {
            this.tileGrid.cells[col][row + 2].build(col, row + 2, 0, "c-" + district);
            this.tileGrid.cells[col][row + 2].data.zone = zone;
        }
    }

    /**
     * Marks a landmark on the overlay grid: the centre cell gets "dc-<cellIndex>", and each active
     * cell of the same nine-cell pattern gets "stt". Despite the parameter names, the first index
     * is the column and the second the row, whose parity picks the diagonal columns. Indices are
     * not range-checked, so the row must be at least 2 from either end and the column at least 1
     * from either side. Example (8, 26): diagonals in columns 7 and 8 of rows 25 and 27, plus
     * (7,26), (9,26), (8,24) and (8,28).
     */
    private void markTilesAround(int row, int col, int cellIndex)
    {
        int oddCompensation;
        if (col % 2 == 0)
        {
            oddCompensation = -1;
        }
        else
        {
            oddCompensation = 0;
        }

        // Center tile
        this.overlayGrid.cells[row][col].decoration = "dc-" + cellIndex;

        if (this.overlayGrid.cells[row - 1][col].active)
        {
            this.overlayGrid.cells[row - 1][col].decoration = "stt";
        }

        if (this.overlayGrid.cells[row + 1][col].active)
        {
            this.overlayGrid.cells[row + 1][col].decoration = "stt";
        }

        if (this.overlayGrid.cells[row][col - 2].active)
        {
            this.overlayGrid.cells[row][col - 2].decoration = "stt";
        }

        if (this.overlayGrid.cells[row][col + 2].active)
        {
            this.overlayGrid.cells[row][col + 2].decoration = "stt";
        }

        if (this.overlayGrid.cells[row + oddCompensation][col - 1].active)
        {
            this.overlayGrid.cells[row + oddCompensation][col - 1].decoration = "stt";
        }

        if (this.overlayGrid.cells[row + oddCompensation + 1][col - 1].active)
        {
            this.overlayGrid.cells[row + oddCompensation + 1][col - 1].decoration = "stt";
        }

        if (this.overlayGrid.cells[row + oddCompensation][col + 1].active)
        {
            this.overlayGrid.cells[row + oddCompensation][col + 1].decoration = "stt";
        }

        if (this.overlayGrid.cells[row + oddCompensation + 1][col + 1].active)
        {
            this.overlayGrid.cells[row + oddCompensation + 1][col + 1].decoration = "stt";
        }
    }

    /**
     * Runs the dream cycle of each squad. For an active squad, only its shown dreams are checked:
     * a hover sets hoveringDream, a tap outside a pause builds through buildAt, and a dream image
     * whose actions have finished is cleared, which restarts the squad timer and sets pauseFlag.
     * An inactive squad counts towards a random interval and, once the interval passes and the
     * screen's counters allow, shows a new dream over one idle unit. update calls this before
     * updateSelection, which reads hoveringDream in the same frame.
     */
    private void updateWorkers(float delta)
    {
        this.hoveringDream = false;
        for (int type = 0; type < 2; type++) {
            AnimalSquad squad = this.squads[type];
            if (squad == null) {
                continue;
            }

            // While the zoom view is shown, an active squad falls through to the timer code
            // instead, whose spawn loop needs an inactive squad.
            if (squad.active && !this.screen.zoomState.visible) {
                for (int id = 0; id < this.squads[type].unitCount; id++) {
                    PetActor unit = this.squads[type].units[id];
                    if (unit.resultEffect != null) {
                        if (this.hoverCell != null && unit.resultEffect.contains(this.hoverCell.row, this.hoverCell.col)) {
                            this.hoveringDream = true;
                        }
                        // buildAt sets pauseFlag, so one tap builds at most one dream per frame
                        // even when bubbles overlap.
                        if (this.tapCell != null && this.squads[type].units[id].resultEffect.contains(this.tapCell.row, this.tapCell.col) && !this.screen.pauseFlag) {
                            this.buildAt(type, id);
                        }
                    } else if (unit.resultImage != null && !unit.resultImage.hasActions()) {
                        this.squads[type].units[id].clearDream();
                        this.squads[type].timer = 0.0F;
                        this.screen.pauseFlag = true;
                    }
                }
                continue;
            }

            // Pick a new random interval until the next dream
            if (squad.timer == 0.0F) {
                float base;
                float range;
                if (this.screen.randomizer.computeTier() > 1) {
                    base = 6.0F;
                    range = 7.0F;
                } else {
                    base = 3.0F;
                    range = 2.0F;
                }

                if (this.screen.isCleared) {
                    base /= 2.0F;
                    range /= 2.0F;
                }

                // Example: a tier above 1, a board not cleared and a nextFloat of 0.5 give 6 + 0.5
                // * 7 = 9.5 s; on a cleared board the same draw gives 3 + 0.5 * 3.5 = 4.75 s.
                squad.interval = base + this.screen.seededRandom.nextFloat() * range;
                this.squads[type].timer += delta;
            } else {
                // With no free slot the timer does not advance
                if (squad.freeSlot() == -1) {
                    // Setting the timer to delta rather than zero keeps it non-zero, so no new
                    // interval is drawn while the squad waits for a slot.
                    this.squads[type].timer = delta;
                } else {
                    this.squads[type].timer += delta;
                }

                // A dream needs the interval to have passed, a non-zero counts[301] and more than
                // 9 free slots.
                if (this.squads[type].timer > this.squads[type].interval && this.screen.randomizer.counts[301] != 0 && this.screen.resourceState.freeSlotCount > 9) {
                    int level = this.screen.currentLevel;
                    if (level != 5 && level != 5) {
                        boolean spawned = false;
                        for (int squadIter = 0; squadIter < this.squads[type].unitCount && !spawned && !this.squads[type].active; squadIter++) {
                            // Only the first idle unit (state 0) that passes the roll gets a try;
                            // nextInt(100) > 30 accepts 69 of the 100 values. If the animal from
                            // pickType is not available, the timer resets so that a new interval
                            // is drawn.
                            if (this.screen.currentLevel != 5 && this.screen.currentLevel != 6 && this.squads[type].units[squadIter].state == 0 && this.screen.seededRandom.nextInt(100) > 30) {
                                int animalId = this.squads[type].pickType();
                                if (this.screen.randomizer.isAvailable(animalId, 5)) {
                                    this.squads[type].units[squadIter].showDream(animalId);
                                    this.screen.saveManager.playSound("dream");
                                } else {
                                    this.squads[type].timer = 0.0F;
                                }
                                spawned = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks every cell as having no ground; prepareBoard runs this, and refreshTileGraphics
     * creates no ground sprite for such cells.
     */
    private void clearGrid()
    {
        // Clear the grid by setting all cells to -1 (empty).
        for (int iter2 = 0; iter2 < 56; iter2++)
        {
            for (int iter1 = 0; iter1 < 25; iter1++)
            {
                this.occupancy[iter1][iter2] = -1;
            }
        }
    }

    /**
     * Clears a cell and its eight staggered neighbours in tileGrid, using the same neighbour
     * pattern as applyClassAround. Off-grid cells are skipped.
     */
    private void clearPattern(int x, int y)
    {
        // Clears the tile and its eight neighbours
        int tmpY = y % 2;

        if (this.inBounds(x - 1, y))
        {
            // Zeroing rank sends a later tap on the cell to the default branch of selectTile and
            // keeps the cell out of the rank-7 search in clearObstacles.
            this.tileGrid.cells[x - 1][y].reset(true, true);
            this.tileGrid.cells[x - 1][y].data.rank = 0;
        }

        if (this.inBounds(x, y))
        {
            this.tileGrid.cells[x][y].reset(true, true);
            this.tileGrid.cells[x][y].data.rank = 0;
        }

        if (this.inBounds(x + 1, y))
        {
            this.tileGrid.cells[x + 1][y].reset(true, true);
            this.tileGrid.cells[x + 1][y].data.rank = 0;
        }

        if (this.inBounds(x - 1 + tmpY, y + 1))
        {
            this.tileGrid.cells[x - 1 + tmpY][y + 1].reset(true, true);
            this.tileGrid.cells[x - 1 + tmpY][y + 1].data.rank = 0;
        }

        if (this.inBounds(x + tmpY, y + 1))
        {
            this.tileGrid.cells[x + tmpY][y + 1].reset(true, true);
            this.tileGrid.cells[x + tmpY][y + 1].data.rank = 0;
        }

        if (this.inBounds(x - 1 + tmpY, y - 1))
        {
            this.tileGrid.cells[x - 1 + tmpY][y - 1].reset(true, true);
            this.tileGrid.cells[x - 1 + tmpY][y - 1].data.rank = 0;
        }

        if (this.inBounds(x + tmpY, y - 1))
        {
            this.tileGrid.cells[x + tmpY][y - 1].reset(true, true);
            this.tileGrid.cells[x + tmpY][y - 1].data.rank = 0;
        }

        if (this.inBounds(x, y - 2))
        {
            this.tileGrid.cells[x][y - 2].reset(true, true);
            this.tileGrid.cells[x][y - 2].data.rank = 0;
        }

        if (this.inBounds(x, y + 2))
        {
            this.tileGrid.cells[x][y + 2].reset(true, true);
            this.tileGrid.cells[x][y + 2].data.rank = 0;
        }
    }

    /**
     * Starts a 5 s bob on the first neighbour of currentBurst, but only when its main image is
     * attached and idle. The position is reset to originY first, so repeated bounces do not drift.
     * neighbors carry the column in row, and animateTiles copies the offset onto the other
     * neighbours.
     */
    private void bounceTile()
    {
        // Bounces the first tile of the current burst up by 16 pixels and back
        Cell2 tileOne = this.screen.world.tileGrid.cells[this.currentBurst.neighbors[0].row][this.currentBurst.neighbors[0].col];
        if (tileOne.mainImage != null && !tileOne.mainImage.hasActions() && tileOne.mainImage.hasParent())
        {
            tileOne.mainImage.setY(tileOne.originY);
            this.tipShown = true;
            tileOne.mainImage.addAction(Actions.sequence(Actions.moveBy(0.0F, 16.0F, 2.5F, Interpolation.sine), Actions.moveBy(0.0F, -16.0F, 2.5F, Interpolation.sine)));
            if (tileOne.sideImage != null)
            {
                tileOne.sideImage.addAction(Actions.sequence(Actions.moveBy(0.0F, 16.0F, 2.5F, Interpolation.sine), Actions.moveBy(0.0F, -16.0F, 2.5F, Interpolation.sine)));
            }
        }
    }

    /**
     * Example: column 3 gives x 768 on row 5 and 640 on row 4; odd rows match columnXs.
     */
    public int tileX(int col, int row)
    {
        // Even rows are shifted half a tile to the left
        int x = col * 256;
        return row % 2 == 0 ? x - 128 : x;
    }

    /**
     * Only the row matters; row 4 gives 256.
     */
    public int tileY(int col, int row)
    {
        return this.rowYs[row];
    }

    /**
     * Writes the fixed count 12 and each saved cell as row and col, every value followed by ']';
     * an empty state gives "12]-1]-1]" and so on. loadState reads the same layout.
     */
    public String serializeState()
    {
        StringBuilder str = new StringBuilder();
        str.append("12]");
        for (int iter1 = 0; iter1 < 12; iter1++)
        {
            str.append(this.savedCells[iter1].row);
            str.append("]");
            str.append(this.savedCells[iter1].col);
            str.append("]");
        }
        return str.toString();
    }

    /**
     * Returns the index of the first of the eight workers that is neither active nor valid, or -1
     * when all are taken.
     */
    public int findFreeSlot()
    {
        // Index of the first worker that is neither busy nor reserved, or -1
        for (int iter1 = 0; iter1 < 8; iter1++)
        {
            if (!this.workers[iter1].active && !this.workers[iter1].valid)
            {
                return iter1;
            }
        }
        return -1;
    }

    /**
     * The camera zoom is copied to the screen only when no load or touch state from Gdx.input is
     * active.
     */
    public void syncView()
    {
        if (!this.screen.isLoading && !Gdx.input.isTouched() && !Gdx.input.justTouched()) {
            this.screen.worldScale = this.screen.mainCamera.zoom;
        }

        // While panning, the window is recentred every frame, which also rebuilds the visible rows
        // through hideTiles.
        if (this.screen.isPanning) {
            this.centerCameraOnGrid();
        }
    }

    /**
     * Per-frame building animation and timer logic. It first animates the saved cell of the
     * current level and the bouncing burst, then visits each active building. For each one it
     * clears finished effects, handles ready harvests and auto-harvest, starts idle exhibit
     * timers, completes harvest and construction timers against now, and runs the visual effect of
     * its effectType. Timers and rewards run for every listed building, while most visual effects
     * run only inside the view window, widened by 1 to 12 rows depending on the effect.
     */
    public void animateTiles(float delta)
    {
        // Animate the saved tile of the current level
        int level = this.screen.currentLevel;
        // savedCells has 12 slots, so level values of 12 and above, such as 100 to 102 in
        // layoutTiles, skip this part.
        if (level < 12)
        {
            CellIndex saved = this.savedCells[level];
            if (saved.row != -1)
            {
                Cell2 currentTile = this.tileGrid.cells[saved.row][saved.col];
                // The ray image bobs 24 px over 4 s whenever it is idle.
                if (currentTile.rayImage != null && !currentTile.rayImage.hasActions())
                {
                    currentTile.rayImage.addAction(Actions.sequence(Actions.moveBy(0.0F, 24.0F, 2.0F, Interpolation.sine), Actions.moveBy(0.0F, -24.0F, 2.0F, Interpolation.sine)));
                }

                // All ten particle slots of the saved tile must exist, since they are used without
                // null checks. Each idle particle restarts at scale 1 to 1.5, at x 32 to 255 px
                // right of the tile's screen x, and at y three quarters up its height. After a
                // 0.25 to 1.25 s delay it rises 64 to 127 px and drifts -32 to 31 px over 0.75 s.
                for (int iter1 = 0; iter1 < 10; iter1++) {
                    if (!currentTile.particles[iter1].hasActions()) {
                        currentTile.particles[iter1].setScale(this.screen.seededRandom.nextFloat() / 2.0F + 1.0F);
                        currentTile.particles[iter1].setX(currentTile.getScreenX() + 32 + this.screen.seededRandom.nextInt(224));
                        currentTile.particles[iter1].setY(currentTile.originY + currentTile.height * 0.75F);
                        currentTile.particles[iter1].setVisible(true);
                        currentTile.particles[iter1].setColor(1.0F, 1.0F, 1.0F, 0.25F);
                        int dx = this.screen.seededRandom.nextInt(64) - 32;
                        int dy = this.screen.seededRandom.nextInt(64) + 64;
                        currentTile.particles[iter1].addAction(Actions.sequence(Actions.delay(this.screen.seededRandom.nextFloat() + 0.25F), Actions.parallel(Actions.sequence(Actions.fadeIn(0.05F), Actions.delay(0.4F), Actions.fadeOut(0.2F)), Actions.sequence(Actions.parallel(Actions.moveBy(dx, 0.0F, 0.75F), Actions.moveBy(0.0F, dy, 0.75F, Interpolation.sine)), Actions.visible(false)))));
                    }
                }

                // Pulse the glow of the saved tile
                if (!currentTile.sideImage.hasActions())
                {
                    // Alpha moves to 0.65 and then back to 1, over 1 s each.
                    ColorAction ca1 = new ColorAction();
                    ca1.setEndColor(new Color(1.0F, 1.0F, 1.0F, 0.65F));
                    ca1.setDuration(1.0F);
                    ColorAction ca2 = new ColorAction();
                    ca2.setEndColor(new Color(1.0F, 1.0F, 1.0F, 1.0F));
                    ca2.setDuration(1.0F);
                    currentTile.sideImage.addAction(Actions.sequence(ca1, ca2));
                }
            }
        }

        // Bounce a random burst; the other tiles of the burst follow the first one
        if (this.hintsEnabled && this.bursts.size() > 0)
        {
            if (this.currentBurst != null)
            {
                CellIndex first = this.currentBurst.neighbors[0];
                Actor firstSprite = this.tileGrid.cells[first.row][first.col].mainImage;
                if (firstSprite != null)
                {
                    if (firstSprite.hasActions())
                    {
                        // While the head is moving, each other neighbour (slots 1 to 8, with row
                        // -1 for none) takes the head's offset from its own origin: a head with
                        // originY 100 now at 108 puts a follower whose origin is 40 at 48.
                        for (int iter5 = 1; iter5 < 9; iter5++)
                        {
                            CellIndex other = this.currentBurst.neighbors[iter5];
                            if (other.row != -1 && this.screen.world.tileGrid.cells[other.row][other.col].mainImage != null)
                            {
                                CellIndex head = this.currentBurst.neighbors[0];
                                float moveY = this.screen.world.tileGrid.cells[head.row][head.col].mainImage.getY() - this.screen.world.tileGrid.cells[head.row][head.col].originY;
                                Cell2 follower = this.screen.world.tileGrid.cells[other.row][other.col];
                                follower.mainImage.setY(moveY + follower.originY);
                            }
                        }
                    }
                    else
                    {
                        // The head is idle, so a new burst, possibly the same one, is picked at
                        // random and bounced.
                        this.currentBurst = this.bursts.get(this.screen.seededRandom.nextInt(this.bursts.size()));
                        this.bounceTile();
                    }
                }
            }
            else
            {
                // No burst is current yet, so one is picked at random and started.
                this.currentBurst = this.bursts.get(this.screen.seededRandom.nextInt(this.bursts.size()));
                this.bounceTile();
            }
        }

        // After this method, timerShown is true only if a high-value building emitted smoke in
        // this frame.
        this.timerShown = false;
        this.bounceTimer += delta;
        this.bubbleTimer += delta;

        // Update every active building
        for (Cell2 currentPlot : new ArrayList<>(this.activeTiles)) {
            // Iterating a copy lets code reached from this loop add to or remove from activeTiles
            // without a ConcurrentModificationException.
            int buildingX = currentPlot.tileX;
            int buildingY = currentPlot.tileY;
            // Buildings whose special value is 5 skip this cleanup. Otherwise a finished effect
            // group is reset and dropped.
            if (currentPlot.data.mark != 5) {
                if (currentPlot.effect != null && !currentPlot.effect.group.hasActions()) {
                    currentPlot.effect.reset();
                    currentPlot.effect = null;
                }

                if (currentPlot.cursorEffect != null) {
                    currentPlot.cursorEffect.checkFinished();
                    if (!currentPlot.cursorEffect.active) {
                        currentPlot.cursorEffect.dispose();
                        currentPlot.cursorEffect = null;
                        TileState state = currentPlot.data;
                        int type = state.rank;
                        // When the cursor effect ends on a rock (rank 6) whose choice has reached
                        // -1, the rock counter is lowered, the cheap one below size 5 and the high
                        // one otherwise, and the cell is emptied. The size is the number left in
                        // levelKey after NON_DIGITS matches are removed.
                        if (type == 6 && state.choice == -1) {
                            if (type == 6) {
                                if (Integer.parseInt(GameScreen.NON_DIGITS.matcher(this.tileGrid.cells[buildingX][buildingY].data.levelKey).replaceAll("")) < 5) {
                                    this.screen.resourceState.addCheapCount(-1);
                                } else {
                                    this.screen.resourceState.addHighCount(-1);
                                }
                            }
                            Cell2 currentTileOverlay1 = this.tileGrid.cells[buildingX][buildingY];
                            currentTileOverlay1.clearBadge();
                            currentTileOverlay1.reset(true, true);
                            currentTileOverlay1.data.rank = 0;
                        }
                    }
                }
            }

            // stalled marks a harvest that is waiting to be collected.
            boolean ready = currentPlot.data.stalled;
            if (ready || currentPlot.data.index != -1) {
                if (ready) {
                    // A white badge means the reward can be taken; a red tint means isAvailable
                    // refused it.
                    if (this.screen.randomizer.isAvailable(currentPlot.effectType, currentPlot.effectAmount)) {
                        currentPlot.readyBadge.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                        if (this.autoHarvest) {
                            currentPlot.collectBadge();
                            BoardState found3;
                            // Only rank 1 (achievements) and rank 5 (exhibit) have reward data
                            // here; for other ranks nothing is added.
                            if (currentPlot.data.rank == 1) {
                                found3 = this.screen.achievements.find(currentPlot.data.levelKey);
                            } else {
                                found3 = null;
                            }

                            if (currentPlot.data.rank == 5) {
                                found3 = this.screen.exhibit.getUpgradeData(currentPlot.data.levelKey);
                            }

                            if (found3 != null) {
                                for (int part = 0; part < 2; part++) {
                                    this.screen.randomizer.addValue(found3.topCells[currentPlot.data.tier][part], found3.bottomCells[currentPlot.data.tier][part]);
                                }

                                // Both reward pairs of the current tier are added, but only the
                                // first is shown, and only for a building inside the window:
                                // columns viewCol to viewCol + visibleCols and rows viewRow - 2 to
                                // viewRow + visibleRows, bounds included.
                                if (buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                                        buildingY >= this.viewRow - 2 && buildingY <= this.viewRow + this.visibleRows) {
                                    currentPlot.showEffect(found3.topCells[currentPlot.data.tier][0], found3.bottomCells[currentPlot.data.tier][0]);
                                    currentPlot.refreshCursor();
                                    if (currentPlot.data.rank == 5) {
                                        this.screen.saveManager.playSound("harvestgold");
                                    } else {
                                        this.screen.saveManager.playSound("harvestres");
                                    }
                                }
                            }
                        }
                    } else {
                        currentPlot.readyBadge.setColor(1.0F, 0.65F, 0.65F, 0.99F);
                    }
                }

                // Badge bubbles share one timer. After 4.75 s, each on-screen candidate has a 19
                // in 100 chance per frame (nextInt(100) > 80), and the first one to start resets
                // the timer.
                if (this.bubbleTimer > 4.75F && currentPlot.badgeGroup != null && !currentPlot.badgeGroup.hasActions() &&
                        buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                        buildingY >= this.viewRow - 2 && buildingY <= this.viewRow + this.visibleRows &&
                        this.screen.seededRandom.nextInt(100) > 80) {
                    this.bubbleTimer = 0.0F;
                    currentPlot.badgeGroup.addAction(Actions.sequence(Actions.moveBy(0.0F, 21.0F, 2.5F, Interpolation.sine), Actions.moveBy(0.0F, -21.0F, 2.5F, Interpolation.sine)));
                }
            }

            // Start the next gold timer of an idle exhibit
            TileState goldState = currentPlot.data;
            // An idle exhibit with choice above 0 and no index starts its next gold timer.
            // Example: choice 3 sets tier 2 and, with colCounts[2] = 60, sets lastTime to now +
            // 60000.
            if (goldState.rank == 5 && !goldState.stalled && goldState.lastTime == 0L && goldState.timer == 0L && !currentPlot.dragging && !currentPlot.paused) {
                int goldLevel = goldState.choice;
                if (goldLevel != 0 && goldState.index == -1) {
                    goldLevel--;
                    goldState.tier = goldLevel;
                    BoardState exhibitData = this.screen.exhibit.getUpgradeData(goldState.levelKey);
                    currentPlot.data.lastTime = this.now + exhibitData.colCounts[currentPlot.data.choice - 1] * 1000;
                }
            }

            BoardState currentStructData;
            long harvestEnd = currentPlot.data.lastTime;
            // A harvest timer ends once its absolute time is below now, but not while the building
            // is dragged.
            if (harvestEnd > 0L && !currentPlot.dragging && harvestEnd < this.now) {
                if (currentPlot.data.rank == 9) {
                    this.screen.specialState.applyResult(buildingX, buildingY, true);
                }

                if (currentPlot.data.rank == 1) {
                    currentPlot.data.lastTime = 0L;
                    currentStructData = this.screen.achievements.find(currentPlot.data.levelKey);
                    // targetY and targetX hold the squad index and unit slot of the worker sent
                    // here; the worker returns to mode 0 only if it still heads to this tile.
                    PetActor worker = this.squads[currentPlot.data.targetY].units[currentPlot.data.targetX];
                    if (worker.destTileX == currentPlot.tileX && worker.destTileY == currentPlot.tileY) {
                        worker.moveToMode(0);
                    }
                    this.screen.saveManager.playSound("takeoff");
                    if (this.autoHarvest && this.screen.randomizer.isAvailable(currentStructData.topCells[currentPlot.data.tier][0], currentStructData.bottomCells[currentPlot.data.tier][0])) {
                        for (int iter12 = 0; iter12 < 2; iter12++) {
                            this.screen.randomizer.addValue(currentStructData.topCells[currentPlot.data.tier][iter12], currentStructData.bottomCells[currentPlot.data.tier][iter12]);
                            int rewardType = currentStructData.topCells[currentPlot.data.tier][iter12];
                            // Reward types 200 to 203 turn on bottom button 2.
                            if (rewardType > 199 && rewardType < 204) {
                                this.screen.level.progress.setBottomButtonState(2, true);
                            }
                        }

                        if (buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                                buildingY >= this.viewRow - 2 && buildingY <= this.viewRow + this.visibleRows) {
                            currentPlot.showEffect(currentStructData.topCells[currentPlot.data.tier][0], currentStructData.bottomCells[currentPlot.data.tier][0]);
                            currentPlot.refreshCursor();
                            this.screen.saveManager.playSound("harvestres");
                        }
                    } else {
                        currentPlot.showReadyBadge(true);
                        this.screen.saveManager.playSound("resourceready");
                    }

                    // Clearing locked stops the effect branches below that run only while locked.
                    currentPlot.locked = false;
                    this.fadeOutTile(currentPlot);
                }

                // An exhibit that is paused, dragged or in use (index not -1) keeps its timer
                // until a later frame.
                if (currentPlot.data.rank == 5 && !currentPlot.paused && !currentPlot.dragging && currentPlot.data.index == -1) {
                    currentPlot.data.lastTime = 0L;
                    currentStructData = this.screen.exhibit.getUpgradeData(currentPlot.data.levelKey);
                    if (this.autoHarvest) {
                        for (int iter13 = 0; iter13 < 2; iter13++) {
                            this.screen.randomizer.addValue(currentStructData.topCells[currentPlot.data.tier][iter13], currentStructData.bottomCells[currentPlot.data.tier][iter13]);
                        }

                        if (buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                                buildingY >= this.viewRow - 2 && buildingY <= this.viewRow + this.visibleRows) {
                            currentPlot.showEffect(currentStructData.topCells[currentPlot.data.tier][0], currentStructData.bottomCells[currentPlot.data.tier][0]);
                            currentPlot.refreshCursor();
                        }

                        this.screen.saveManager.playSound("harvestgold");
                    } else {
                        currentPlot.showReadyBadge(true);
                        this.screen.saveManager.playSound("goldready");
                    }
                }
            }

            // Finish a construction or rock removal step
            long buildEnd = currentPlot.data.timer;
            // A construction or removal step has finished, and the data source for the building is
            // chosen by rank.
            if (buildEnd > 0L && buildEnd < this.now) {
                // An unknown building type keeps this empty BoardState. Its cost arrays must
                // still allow the refund lookup below.
                currentStructData = new BoardState();
                switch (currentPlot.data.rank)
                {
                    case 1:
                        currentStructData = this.screen.achievements.find(currentPlot.data.levelKey);
                        break;
                    case 2:
                        currentStructData = this.screen.inventory.getTierById(currentPlot.data.levelKey);
                        break;
                    case 4:
                        currentStructData = this.screen.storage.findLevel(currentPlot.data.levelKey);
                        break;
                    case 5:
                        currentStructData = this.screen.exhibit.getUpgradeData(currentPlot.data.levelKey);
                        break;
                    case 6:
                        currentStructData = this.screen.rewardState.findLevel(currentPlot.data.levelKey);
                        break;
                    case 8:
                        currentStructData = this.screen.dungeonState.getUpgradeData(currentPlot.data.levelKey);
                        break;
                    case 9:
                        currentStructData = this.screen.specialState.findConfig(currentPlot.data.levelKey);
                        break;
                    default:
                        break;
                }

                // A choice from 0 to 7 picks the row of startPoints and endPoints whose second
                // column is added; other values add nothing.
                if (currentPlot.data.choice > -1 && currentPlot.data.choice < 8) {
                    this.screen.randomizer.addValue(currentStructData.startPoints[currentPlot.data.choice][1], currentStructData.endPoints[currentPlot.data.choice][1]);
                }

                // Clearing the timer before the branches makes this block run once per
                // construction step.
                currentPlot.data.timer = 0L;
                // Rocks count down: each step lowers choice, and -1 means the rock is gone. The
                // effect id depends on the size in levelKey (below 5, 5, 6 or 7; larger sizes
                // trigger none), and the main image fades out after 0.35 s. The cursor-effect
                // branches empty the cell once choice is -1.
                if (currentPlot.data.rank == 6) {
                    if (--currentPlot.data.choice == -1) {
                        int rockSize = Integer.parseInt(GameScreen.NON_DIGITS.matcher(currentPlot.data.levelKey).replaceAll(""));
                        if (rockSize < 5) {
                            this.screen.gameEffects.triggerFor(8, currentPlot.data);
                        } else if (rockSize == 5) {
                            this.screen.gameEffects.triggerFor(21, currentPlot.data);
                        } else if (rockSize == 6) {
                            this.screen.gameEffects.triggerFor(29, currentPlot.data);
                        } else if (rockSize == 7) {
                            this.screen.gameEffects.triggerFor(30, currentPlot.data);
                        }

                        this.hideHighlights();
                        currentPlot.mainImage.addAction(Actions.sequence(Actions.delay(0.35F), Actions.fadeOut(0.4F)));
                    }
                    this.screen.saveManager.playSound("rockremoved");
                } else if (currentPlot.data.choice < currentPlot.data.nextLevel) {
                    this.screen.saveManager.playSound("builddone");
                    // Reaching choice 5 with special value 16 registers the building as a landmark
                    // and dims it.
                    if (++currentPlot.data.choice == 5 && currentPlot.data.mark == 16) {
                        this.screen.registerLandmark(currentPlot);
                        currentPlot.mainImage.setColor(Cell2.DIM_COLOR);
                    }

                    if (currentPlot.data.rank == 1) {
                        // flags and states are indexed by the number in levelKey, so that number
                        // must be a valid index.
                        this.screen.monsterState.flags[Integer.parseInt(GameScreen.NON_DIGITS.matcher(currentPlot.data.levelKey).replaceAll(""))] = true;
                    }

                    if (currentPlot.data.rank == 5) {
                        this.screen.monsterState.states[Integer.parseInt(GameScreen.NON_DIGITS.matcher(currentPlot.data.levelKey).replaceAll(""))] = true;
                    }

                    if (currentPlot.data.choice == 1) {
                        this.screen.gameEffects.triggerFor(0, currentPlot.data);
                    } else {
                        this.screen.gameEffects.triggerFor(1, currentPlot.data);
                        if (currentPlot.data.mark == 17) {
                            this.screen.gameEffects.onItemCollected(23);
                            // The camera targets the building shifted by its struct width in
                            // columns and twice its height in rows.
                            this.screen.level.focusCamera(currentPlot.tileX + currentPlot.data.count, currentPlot.tileY + currentPlot.data.cap * 2);
                        }

                        if (currentPlot.data.mark == 16) {
                            if (currentPlot.data.choice == 3) {
                                this.screen.gameEffects.onItemCollected(24);
                                if (!currentPlot.data.levelKey.equals("dc-16")) {
                                    this.screen.level.focusCamera(currentPlot.tileX + currentPlot.data.count, currentPlot.tileY + currentPlot.data.cap * 2);
                                }
                            }

                            if (currentPlot.data.choice == 5) {
                                this.screen.gameEffects.onItemCollected(25);
                            }
                        }
                    }
                }

                // Example for a rock: choice 2 is shown as 3 and -1 stays -1. "rk-5" is drawn at
                // half scale, and other rocks at the scale tileCost returns.
                if (buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                        buildingY >= this.viewRow - 2 && buildingY <= this.viewRow + this.visibleRows) {
                    int shownLevel;
                    if (currentPlot.data.rank == 6) {
                        if (currentPlot.data.levelKey.equals("rk-5")) {
                            currentPlot.applyScale(0.5F);
                        } else {
                            currentPlot.applyScale(this.screen.tileCost(buildingX, buildingY));
                        }

                        shownLevel = currentPlot.data.choice;
                        if (shownLevel != -1) {
                            shownLevel++;
                        }
                    } else {
                        shownLevel = currentPlot.data.choice;
                    }

                    currentPlot.playBuildAnimation(shownLevel);
                }

                PetActor worker = this.squads[currentPlot.data.targetY].units[currentPlot.data.targetX];
                if (worker.destTileX == currentPlot.tileX && worker.destTileY == currentPlot.tileY) {
                    worker.moveToMode(0);
                }

                this.screen.saveManager.playSound("takeoff");
                // Rank 2 advances the squad in slotX; rank 4 recounts and refreshes the hint
                // buttons.
                if (currentPlot.data.rank == 2) {
                    this.squads[currentPlot.data.slotX].advance(true);
                } else if (currentPlot.data.rank == 4) {
                    this.screen.randomizer.recount();
                    this.screen.level.hints.refreshButtons();
                }

                currentPlot.locked = false;
            }

            // Effect animations per building type
            float growTime = 1.25F;
            switch (currentPlot.effectType)
            {
                // Case 1 keeps the ray images at the glow's scale so all three stretch together.
                // While locked it emits one of three particles per spawn, and it stretches the
                // glow whenever the glow is idle. The window includes four rows before viewRow.
                case 1:
                    if (buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                            buildingY >= this.viewRow - 4 && buildingY <= this.viewRow + this.visibleRows) {
                        currentPlot.rayImage.setScale(currentPlot.glowImage.getScaleX(), currentPlot.glowImage.getScaleY());
                        currentPlot.rayOverlay.setScale(currentPlot.glowImage.getScaleX(), currentPlot.glowImage.getScaleY());
                        // spawnTimer grows only while locked, because the && skips the addition
                        // otherwise. Each spawn draws a new interval of 0.1 to 0.45 s and uses the
                        // first idle particle.
                        if (currentPlot.locked && (currentPlot.spawnTimer += delta) > currentPlot.spawnInterval) {
                            for (int puff = 0; puff < 3; puff++) {
                                Actor particle = currentPlot.particles[puff];
                                if (particle != null && particle.getActions().size == 0) {
                                    currentPlot.spawnTimer = 0.0F;
                                    currentPlot.spawnInterval = this.screen.seededRandom.nextFloat() * 0.35F + 0.1F;
                                    currentPlot.particles[puff].setX(currentPlot.originX + 128 - currentPlot.particles[puff].getWidth() / 2.0F);
                                    currentPlot.particles[puff].setY(currentPlot.originY + currentPlot.height / 2);
                                    currentPlot.particles[puff].setVisible(true);
                                    currentPlot.particles[puff].setColor(1.0F, 1.0F, 1.0F, 0.25F);
                                    int driftX = this.screen.seededRandom.nextInt(64) - 32;
                                    currentPlot.particles[puff].addAction(Actions.parallel(Actions.sequence(Actions.fadeIn(0.05F), Actions.delay(0.35F), Actions.fadeOut(0.1F)), Actions.sequence(Actions.parallel(Actions.moveBy(driftX, 0.0F, 0.5F), Actions.moveBy(0.0F, 170.0F, 0.5F, Interpolation.sine)), Actions.visible(false))));
                                    break;
                                }
                            }
                        }

                        if (currentPlot.glowImage.getActions().size == 0) {
                            float stretch;
                            if (currentPlot.locked) {
                                growTime = 1.5F;
                                stretch = 2.5F;
                            } else {
                                stretch = 1.25F;
                            }
                            // Shorter stretch when the body is already partly stretched
                            float duration = growTime * (1.0F - (currentPlot.glowImage.getScaleY() - 1.0F) / (stretch - 1.0F));
                            // Example: locked, with stretch 2.5, grow time 1.5 and a current y
                            // scale of 1.75, gives 1.5 * (1 - 0.75 / 1.5) = 0.75 s each way.
                            currentPlot.glowImage.addAction(Actions.sequence(Actions.scaleTo(1.0F, stretch, duration), Actions.scaleTo(1.0F, 1.0F, duration)));
                        }
                    }
                    break;
                case 2:
                    // Case 2 emits smoke from the struct's offset point while locked and on
                    // screen; its spawn timer advances only when every earlier condition holds.
                    if (currentPlot.locked && buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                            buildingY >= this.viewRow - 4 && buildingY <= this.viewRow + this.visibleRows &&
                            (currentPlot.spawnTimer += delta) > currentPlot.spawnInterval) {
                        for (int puff = 0; puff < 6; puff++) {
                            Actor smoke = currentPlot.smoke[puff];
                            if (smoke != null && smoke.getActions().size == 0) {
                                currentPlot.spawnTimer = 0.0F;
                                currentPlot.spawnInterval = this.screen.seededRandom.nextFloat() * 0.35F + 0.1F;
                                currentPlot.smoke[puff].setX(currentPlot.originX + currentPlot.effectWidth + currentPlot.data.startLevel);
                                currentPlot.smoke[puff].setY(currentPlot.originY + currentPlot.effectHeight);
                                currentPlot.smoke[puff].setVisible(true);
                                // A high-value building tints its smoke blue and records its
                                // countdown. With lastTime set, timerSeconds is (lastTime - now) /
                                // 1000, so 190500 ms left gives 190; otherwise the construction
                                // timer is used. Over 180 s, and while subState flag 1 is off,
                                // chestState.tryUnlockAt is called.
                                if (this.screen.itemState.isHighValue(buildingX, buildingY)) {
                                    this.timerShown = true;
                                    TileBoard world = this.screen.world;
                                    TileState state = world.tileGrid.cells[buildingX][buildingY].data;
                                    long stateEnd = state.lastTime;
                                    this.timerSeconds = (stateEnd != 0L ? (int) (stateEnd - world.now) : (int) (state.timer - world.now)) / 1000;
                                    // timerCell holds the column in row and the row in col.
                                    this.timerCell.row = buildingX;
                                    this.timerCell.col = buildingY;
                                    currentPlot.smoke[puff].setColor(0.5F, 0.5F, 1.0F, 0.25F);
                                    if (!this.screen.subState.flags[1] && this.timerSeconds > 180) {
                                        this.screen.chestState.tryUnlockAt(buildingX, buildingY, 1);
                                    }
                                } else {
                                    currentPlot.smoke[puff].setColor(1.0F, 1.0F, 1.0F, 0.25F);
                                }

                                // Each puff drifts -64 to 63 px sideways, rises 170 px and spins
                                // 180 to 360 degrees over 1.65 s. It grows to scale 1.5, settles
                                // at 1.25, and fades out after 1.35 s.
                                int driftX = this.screen.seededRandom.nextInt(128) - 64;
                                currentPlot.smoke[puff].setScale(1.0F, 1.0F);
                                currentPlot.smoke[puff].addAction(Actions.parallel(Actions.sequence(Actions.fadeIn(0.05F), Actions.delay(1.3F), Actions.fadeOut(0.3F)), Actions.sequence(Actions.scaleTo(1.5F, 1.5F, 1.089F), Actions.scaleTo(1.25F, 1.25F, 0.5445F)), Actions.sequence(Actions.parallel(Actions.rotateBy(this.screen.seededRandom.nextFloat() * 180.0F + 180.0F, 1.65F), Actions.moveBy(driftX, 0.0F, 1.65F, Interpolation.sine), Actions.moveBy(0.0F, 170.0F, 1.65F, Interpolation.sine)), Actions.visible(false))));
                                break;
                            }
                        }
                    }
                    break;
                case 3:
                    // Case 3 repeats the smoke pattern with four particles, starting at 43% of the
                    // width and scaled from 0.125 up to 0.5 and then 0.4.
                    if (currentPlot.locked && buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                            buildingY >= this.viewRow - 4 && buildingY <= this.viewRow + this.visibleRows &&
                            (currentPlot.spawnTimer += delta) > currentPlot.spawnInterval) {
                        for (int puff = 0; puff < 4; puff++) {
                            Actor particle = currentPlot.particles[puff];
                            if (particle != null && particle.getActions().size == 0) {
                                currentPlot.spawnTimer = 0.0F;
                                currentPlot.spawnInterval = this.screen.seededRandom.nextFloat() * 0.35F + 0.1F;
                                currentPlot.particles[puff].setX(currentPlot.originX + currentPlot.width * 0.43F + currentPlot.data.startLevel - currentPlot.particles[puff].getWidth() / 2.0F);
                                currentPlot.particles[puff].setY(currentPlot.originY + currentPlot.height * 0.65F);
                                currentPlot.particles[puff].setVisible(true);
                                currentPlot.particles[puff].setColor(1.0F, 1.0F, 1.0F, 0.25F);
                                int driftX = this.screen.seededRandom.nextInt(128) - 64;
                                currentPlot.particles[puff].setScale(0.125F, 0.125F);
                                currentPlot.particles[puff].addAction(Actions.parallel(Actions.sequence(Actions.fadeIn(0.05F), Actions.delay(1.3F), Actions.fadeOut(0.3F)), Actions.sequence(Actions.scaleTo(0.5F, 0.5F, 1.089F), Actions.scaleTo(0.4F, 0.4F, 0.5445F)), Actions.sequence(Actions.parallel(Actions.rotateBy(this.screen.seededRandom.nextFloat() * 180.0F + 180.0F, 1.65F), Actions.moveBy(driftX, 0.0F, 1.65F, Interpolation.sine), Actions.moveBy(0.0F, 170.0F, 1.65F, Interpolation.sine)), Actions.visible(false))));
                                break;
                            }
                        }
                    }
                    break;
                case 999:
                    // Random bounce of a building's main image by one eighth of its height. The
                    // shared bounceTimer limits it to one start per 3.75 s, with a 19 in 100
                    // chance per frame.
                    if (buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                            buildingY >= this.viewRow - 1 && buildingY <= this.viewRow + this.visibleRows &&
                            this.bounceTimer > 3.75F && this.screen.seededRandom.nextInt(100) > 80 && currentPlot.effectType == 999) {
                        if (currentPlot.mainImage != null && currentPlot.mainImage.getActions().size == 0) {
                            this.bounceTimer = 0.0F;
                            currentPlot.mainImage.setScale(1.0F, 1.0F);
                            currentPlot.mainImage.addAction(Actions.sequence(Actions.moveBy(0.0F, currentPlot.height / 8, 2.5F, Interpolation.sine), Actions.moveBy(0.0F, -currentPlot.height / 8, 2.5F, Interpolation.sine)));
                        }
                    }
                    break;
                case 5:
                    // Case 5 clears the building once its effect ends: the cell is reset, rank is
                    // set to 0, and its placement entry is set to -1.
                    if (currentPlot.effect != null && !currentPlot.effect.group.hasActions()) {
                        currentPlot.effect.reset();
                        currentPlot.effect = null;
                        currentPlot.reset(true, true);
                        currentPlot.data.rank = 0;
                        CellIndex placement = this.cellPositions.indices[buildingX][buildingY];
                        placement.row = -1;
                        placement.col = -1;
                    }

                    if (currentPlot.cursorEffect != null) {
                        currentPlot.cursorEffect.checkFinished();
                        if (!currentPlot.cursorEffect.active) {
                            currentPlot.cursorEffect.dispose();
                            currentPlot.cursorEffect = null;
                            // The cell is emptied only for a "blank" building or for a rock whose
                            // choice has reached -1; any other finished cursor just ends here.
                            if (!currentPlot.data.levelKey.equals("blank") && (currentPlot.data.rank != 6 || currentPlot.data.choice != -1)) {
                                break;
                            }

                            Cell2 currentTileOverlay = this.tileGrid.cells[buildingX][buildingY];
                            if (currentPlot.data.rank == 6) {
                                if (Integer.parseInt(GameScreen.NON_DIGITS.matcher(currentTileOverlay.data.levelKey).replaceAll("")) < 5) {
                                    this.screen.resourceState.addCheapCount(-1);
                                } else {
                                    this.screen.resourceState.addHighCount(-1);
                                }
                            }

                            currentTileOverlay.clearBadge();
                            currentTileOverlay.reset(true, true);
                            currentTileOverlay.data.rank = 0;
                        }
                    }
                    break;
                case 6:
                    // Case 6 pulses the side image between full and 0.6 alpha, 1.125 s each way,
                    // in blue for high-value buildings.
                    if (currentPlot.locked && buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                            buildingY >= this.viewRow - 2 && buildingY <= this.viewRow + this.visibleRows &&
                            !currentPlot.sideImage.hasActions()) {
                        ColorAction ca1 = new ColorAction();
                        ColorAction ca2 = new ColorAction();
                        if (this.screen.itemState.isHighValue(buildingX, buildingY)) {
                            currentPlot.sideImage.setColor(0.5F, 0.5F, 1.0F, 0.6F);
                            ca1.setEndColor(placeColorL);
                            ca2.setEndColor(this.placeColorD);
                        } else {
                            currentPlot.sideImage.setColor(1.0F, 1.0F, 1.0F, 0.6F);
                            ca1.setEndColor(unitColorL);
                            ca2.setEndColor(this.unitColorD);
                        }

                        currentPlot.sideImage.setVisible(true);
                        ca1.setDuration(1.125F);
                        ca2.setDuration(1.125F);
                        currentPlot.sideImage.addAction(Actions.sequence(ca1, ca2));
                    }
                    break;
                case 9:
                    // Case 9 launches six particles 0.4167 s apart, spread along the width at 10%
                    // plus 12.5% per slot. Each rocks four times by up to 25 degrees either way
                    // over 2.25 s, rises 96 to 159 px in 1.75 s, fades over the last 0.5 s, and
                    // ends with an x scale of -1 or 1 at random.
                    if (currentPlot.locked) {
                        if (buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                                buildingY >= this.viewRow - 3 && buildingY <= this.viewRow + this.visibleRows) {
                            for (int iter11 = 0; iter11 < 6; iter11++) {
                                if (!currentPlot.particles[iter11].hasActions()) {
                                    float newX = this.screen.seededRandom.nextInt(26);
                                    if (this.screen.seededRandom.nextInt(100) > 49) {
                                        newX = -newX;
                                    }

                                    currentPlot.particles[iter11].setRotation(0.0F);
                                    currentPlot.particles[iter11].setVisible(true);
                                    currentPlot.particles[iter11].setColor(1.0F, 1.0F, 1.0F, 0.0F);
                                    currentPlot.particles[iter11].setScale(0.0F, 0.0F);
                                    currentPlot.particles[iter11].setX(currentPlot.originX + currentPlot.particles[iter11].getWidth() / 2.0F + currentPlot.width * 0.1F + currentPlot.width * 0.125F * (float) iter11);
                                    currentPlot.particles[iter11].setY(currentPlot.originY + currentPlot.height * 0.55F + this.screen.seededRandom.nextInt(currentPlot.height) * 0.15F);
                                    float scaleTo = this.screen.seededRandom.nextBoolean() ? -1.0F : 1.0F;
                                    currentPlot.particles[iter11].addAction(Actions.sequence(Actions.delay((float) iter11 * 0.41666666F), Actions.parallel(Actions.fadeIn(0.25F), Actions.scaleTo(scaleTo, 1.0F, 0.75F), Actions.sequence(Actions.rotateBy(newX, 0.5625F), Actions.rotateBy(-newX, 0.5625F), Actions.rotateBy(newX, 0.5625F), Actions.rotateBy(-newX, 0.5625F)), Actions.moveBy(this.screen.seededRandom.nextInt(21), this.screen.seededRandom.nextInt(64) + 96, 1.75F, Interpolation.sineOut), Actions.sequence(Actions.delay(1.75F), Actions.fadeOut(0.5F))), Actions.visible(false)));
                                }
                            }
                        }
                    }
                    break;
                case 7:
                    // Case 7 is similar but spreads particles by one twelfth of the width. Each
                    // starts at a random angle and turns to within 180 degrees of it while rising
                    // 128 to 191 px over 2.25 s.
                    if (currentPlot.locked) {
                        if (buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                                buildingY >= this.viewRow - 4 && buildingY <= this.viewRow + this.visibleRows) {
                            for (int iter17 = 0; iter17 < 6; iter17++) {
                                if (!currentPlot.particles[iter17].hasActions()) {
                                    float newX = this.screen.seededRandom.nextInt(360);
                                    float newY = this.screen.seededRandom.nextInt(360) - 180 + newX;
                                    currentPlot.particles[iter17].setRotation(newX);
                                    currentPlot.particles[iter17].setVisible(true);
                                    currentPlot.particles[iter17].setColor(1.0F, 1.0F, 1.0F, 0.0F);
                                    currentPlot.particles[iter17].setScale(0.0F, 0.0F);
                                    currentPlot.particles[iter17].setX(currentPlot.originX + currentPlot.particles[iter17].getWidth() / 2.0F + currentPlot.width * 0.2F + currentPlot.width * 0.083333336F * (float) iter17);
                                    currentPlot.particles[iter17].setY(currentPlot.originY + currentPlot.height * 0.65F + this.screen.seededRandom.nextInt(currentPlot.height) * 0.15F);
                                    float scaleTo = this.screen.seededRandom.nextBoolean() ? -1.0F : 1.0F;
                                    currentPlot.particles[iter17].addAction(Actions.sequence(Actions.delay((float) iter17 * 0.41666666F), Actions.parallel(Actions.fadeIn(0.25F), Actions.scaleTo(scaleTo, 1.0F, 0.75F), Actions.rotateTo(newY, 2.25F), Actions.moveBy(this.screen.seededRandom.nextInt(21), this.screen.seededRandom.nextInt(64) + 128, 2.25F, Interpolation.sineOut), Actions.sequence(Actions.delay(1.95F), Actions.fadeOut(0.3F))), Actions.visible(false)));
                                }
                            }
                        }
                    }
                    break;
                case 8:
                    // Case 8 pops all eleven particle slots through popParticle, with the blue
                    // tint for high-value buildings.
                    if (currentPlot.locked && buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                            buildingY >= this.viewRow - 2 && buildingY <= this.viewRow + this.visibleRows) {
                        for (int iter16 = 0; iter16 < 11; iter16++) {
                            if (!currentPlot.particles[iter16].hasActions()) {
                                this.popParticle(currentPlot, iter16, true, buildingX, buildingY);
                            }
                        }
                    }
                    break;
                case 10:
                    // Case 10 combines the case-6 pulse with pops on slots 6 to 10.
                    if (currentPlot.locked && buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                            buildingY >= this.viewRow - 3 && buildingY <= this.viewRow + this.visibleRows) {
                        if (!currentPlot.sideImage.hasActions()) {
                            ColorAction ca1 = new ColorAction();
                            ColorAction ca2 = new ColorAction();
                            if (this.screen.itemState.isHighValue(buildingX, buildingY)) {
                                currentPlot.sideImage.setColor(0.5F, 0.5F, 1.0F, 0.6F);
                                ca1.setEndColor(placeColorL);
                                ca2.setEndColor(this.placeColorD);
                            } else {
                                currentPlot.sideImage.setColor(1.0F, 1.0F, 1.0F, 0.6F);
                                ca1.setEndColor(unitColorL);
                                ca2.setEndColor(this.unitColorD);
                            }

                            currentPlot.sideImage.setVisible(true);
                            ca1.setDuration(1.125F);
                            ca2.setDuration(1.125F);
                            currentPlot.sideImage.addAction(Actions.sequence(ca1, ca2));
                        }

                        for (int iter16 = 6; iter16 < 11; iter16++) {
                            if (!currentPlot.particles[iter16].hasActions()) {
                                this.popParticle(currentPlot, iter16, true, buildingX, buildingY);
                            }
                        }
                    }
                    break;
                case 11:
                    // Case 11 runs when the board handler has an active slot for the current level
                    // or a construction timer is running; locked is not required. It emits white
                    // smoke like case 2 and pops slots 0, 3 and 4 without tint.
                    if (this.screen.specialState.boardHandler.activeSlots[this.screen.currentLevel] == null && currentPlot.data.timer == 0L) {
                        break;
                    }
                    if (buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                            buildingY >= this.viewRow - 3 && buildingY <= this.viewRow + this.visibleRows) {
                        if ((currentPlot.spawnTimer += delta) > currentPlot.spawnInterval) {
                            for (int iter19 = 0; iter19 < 6; iter19++) {
                                Actor smoke = currentPlot.smoke[iter19];
                                if (smoke != null && smoke.getActions().size == 0) {
                                    currentPlot.spawnTimer = 0.0F;
                                    currentPlot.spawnInterval = this.screen.seededRandom.nextFloat() * 0.35F + 0.1F;
                                    currentPlot.smoke[iter19].setX(currentPlot.originX + currentPlot.effectWidth + currentPlot.data.startLevel);
                                    currentPlot.smoke[iter19].setY(currentPlot.originY + currentPlot.effectHeight);
                                    currentPlot.smoke[iter19].setVisible(true);
                                    currentPlot.smoke[iter19].setColor(1.0F, 1.0F, 1.0F, 0.25F);
                                    int driftX = this.screen.seededRandom.nextInt(128) - 64;
                                    currentPlot.smoke[iter19].setScale(1.0F, 1.0F);
                                    currentPlot.smoke[iter19].addAction(Actions.parallel(Actions.sequence(Actions.fadeIn(0.05F), Actions.delay(1.3F), Actions.fadeOut(0.3F)), Actions.sequence(Actions.scaleTo(1.5F, 1.5F, 1.089F), Actions.scaleTo(1.25F, 1.25F, 0.5445F)), Actions.sequence(Actions.parallel(Actions.rotateBy(this.screen.seededRandom.nextFloat() * 180.0F + 180.0F, 1.65F), Actions.moveBy(driftX, 0.0F, 1.65F, Interpolation.sine), Actions.moveBy(0.0F, 170.0F, 1.65F, Interpolation.sine)), Actions.visible(false))));
                                    break;
                                }
                            }
                        }

                        for (int iter20 = 0; iter20 < 3; iter20++) {
                            int index = lowerRows[iter20];
                            if (!currentPlot.particles[index].hasActions()) {
                                this.popParticle(currentPlot, index, false, buildingX, buildingY);
                            }
                        }
                    }
                    break;
                case 12:
                    if (currentPlot.locked && buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                            buildingY >= this.viewRow - 3 && buildingY <= this.viewRow + this.visibleRows) {
                        // Case 12 fades particle 0 in over 0.75 to 1.25 s, then tints it towards a
                        // random colour whose channels are each nextFloat() + 0.5.
                        if (!currentPlot.particles[0].hasActions()) {
                            float dur = this.screen.seededRandom.nextFloat() / 2.0F + 0.75F;
                            currentPlot.particles[0].setVisible(true);
                            ColorAction ca = new ColorAction();
                            Color color = new Color(1.0F, 1.0F, 1.0F, 0.25F);
                            color.r = this.screen.seededRandom.nextFloat() + 0.5F;
                            color.g = this.screen.seededRandom.nextFloat() + 0.5F;
                            color.b = this.screen.seededRandom.nextFloat() + 0.5F;
                            ca.setEndColor(color);
                            ca.setDuration(dur);
                            currentPlot.particles[0].addAction(Actions.sequence(Actions.fadeIn(dur), ca));
                        }

                        // Particles 1 and 2 spin in opposite directions, 120 degrees per 1.5 s
                        // phase, growing from 0.5 to 1.5 and back over three phases; the last
                        // phase targets the colour set just above.
                        for (int ii = 1; ii < 3; ii++) {
                            if (!currentPlot.particles[ii].hasActions()) {
                                currentPlot.particles[ii].setVisible(true);
                                currentPlot.particles[ii].setColor(1.0F, 1.0F, 1.0F, 0.65F);
                                currentPlot.particles[ii].setRotation(0.0F);
                                currentPlot.particles[ii].setScale(0.5F, 0.5F);
                                float rot = ii == 2 ? -120 : 120;
                                ColorAction ca = new ColorAction();
                                ca.setEndColor(currentPlot.particles[ii].getColor());
                                ca.setDuration(1.5F);
                                currentPlot.particles[ii].addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(1.5F), Actions.scaleTo(1.0F, 1.0F, 1.5F), Actions.rotateBy(rot, 1.5F)), Actions.parallel(Actions.rotateBy(rot, 1.5F), Actions.scaleTo(1.5F, 1.5F, 1.5F)), Actions.parallel(ca, Actions.rotateBy(rot, 1.5F), Actions.scaleTo(0.5F, 0.5F, 1.5F))));
                            }
                        }
                    }
                    break;
                case 13:
                    if (currentPlot.locked && buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                            buildingY >= this.viewRow - 3 && buildingY <= this.viewRow + this.visibleRows) {
                        // Case 13 blinks six particles, each fading in after a random delay below
                        // 0.5 s and fading out after twice that delay.
                        for (int iter21 = 0; iter21 < 6; iter21++) {
                            if (!currentPlot.particles[iter21].hasActions()) {
                                currentPlot.particles[iter21].setVisible(true);
                                float dur = this.screen.seededRandom.nextFloat() / 2.0F;
                                currentPlot.particles[iter21].addAction(Actions.sequence(Actions.delay(dur), Actions.fadeIn(0.5F), Actions.delay(dur * 2.0F), Actions.fadeOut(0.5F)));
                            }
                        }
                    }
                    break;
                case 14:
                    // Case 14 bobs four particles by one sixteenth of the height, started 0.25 s
                    // apart, and tints the side image towards a random colour whose channels range
                    // from 0.5 to 1.
                    if (buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                            buildingY >= this.viewRow - 3 && buildingY <= this.viewRow + this.visibleRows) {
                        for (int iter22 = 0; iter22 < 4; iter22++) {
                            if (!currentPlot.particles[iter22].hasActions()) {
                                currentPlot.particles[iter22].setVisible(true);
                                currentPlot.particles[iter22].addAction(Actions.sequence(Actions.delay(iter22 * 0.25F), Actions.moveBy(0.0F, currentPlot.height / 16, 2.5F, Interpolation.sine), Actions.moveBy(0.0F, -currentPlot.height / 16, 2.5F, Interpolation.sine)));
                            }
                        }

                        if (!currentPlot.sideImage.hasActions()) {
                            currentPlot.sideImage.setVisible(true);
                            ColorAction ca = new ColorAction();
                            Color color = new Color();
                            color.r = this.screen.seededRandom.nextFloat() / 2.0F + 0.5F;
                            color.g = this.screen.seededRandom.nextFloat() / 2.0F + 0.5F;
                            color.b = this.screen.seededRandom.nextFloat() / 2.0F + 0.5F;
                            color.a = 1.0F;
                            ca.setEndColor(color);
                            ca.setDuration(0.75F);
                            currentPlot.sideImage.addAction(Actions.sequence(Actions.fadeIn(0.75F), ca));
                        }
                    }
                    break;
                case 16:
                    // Case 16 runs its light show only at choice 3 or 4 and while the main image
                    // is idle; its window reaches 12 rows before viewRow.
                    if (currentPlot.data.choice != 3 && currentPlot.data.choice != 4) {
                        break;
                    }
                    if (buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                            buildingY >= this.viewRow - 12 && buildingY <= this.viewRow + this.visibleRows && !currentPlot.mainImage.hasActions()) {
                        currentPlot.mainImage.setColor(GameScreen.colorWhiteD);
                        // The show restarts whenever particle 0 is idle. Particle 0 lasts
                        // lightShowDelay + 19.25 s, which is 22.25 s with the default 3. Particles
                        // 1 to 5 light one by one, 0.375 s apart, from lightShowDelay + 1.8 s, and
                        // particles 6 and 7 start 2.25 s and 2.625 s after that.
                        if (!currentPlot.particles[0].hasActions()) {
                            this.lightShowStart = this.now;
                            currentPlot.particles[0].setVisible(true);
                            currentPlot.particles[0].setColor(0.25F, 1.0F, 0.25F, 0.0F);
                            currentPlot.particles[0].addAction(Actions.sequence(Actions.delay(this.lightShowDelay), Actions.fadeIn(0.25F), Actions.fadeOut(0.125F), Actions.fadeIn(0.375F), Actions.fadeOut(0.125F), Actions.fadeIn(0.5F), Actions.fadeOut(0.125F), Actions.fadeIn(0.25F), Actions.delay(10.0F), Actions.delay(4.5F), Actions.color(new Color(1.0F, 0.25F, 0.25F, 1.0F), 0.25F), Actions.delay(0.5F), Actions.fadeOut(0.25F), Actions.delay(2.0F)));

                            for (int iter13 = 1; iter13 < 6; iter13++) {
                                currentPlot.particles[iter13].setVisible(true);
                                currentPlot.particles[iter13].setColor(0.25F, 1.0F, 0.25F, 0.0F);
                                currentPlot.particles[iter13].addAction(Actions.sequence(Actions.delay(this.lightShowDelay + 1.8F), Actions.delay(iter13 * 0.375F), Actions.fadeIn(0.25F), Actions.delay(10.0F), Actions.delay((6 - iter13) * 0.375F * 2.0F), Actions.color(new Color(1.0F, 0.25F, 0.25F, 1.0F), 0.25F), Actions.delay((iter13 - 1) * 0.375F + 0.5F), Actions.fadeOut(0.25F)));
                            }

                            currentPlot.particles[6].setVisible(true);
                            currentPlot.particles[6].setColor(1.0F, 1.0F, 1.0F, 0.0F);
                            currentPlot.particles[6].addAction(Actions.sequence(Actions.delay(this.lightShowDelay + 1.8F + 2.25F), Actions.fadeIn(0.25F), Actions.color(new Color(1.0F, 0.66F, 0.0589F, 1.0F), 1.0F), Actions.color(new Color(1.0F, 0.44F, 0.92F, 1.0F), 1.0F), Actions.color(new Color(1.0F, 0.66F, 0.0589F, 1.0F), 1.0F), Actions.color(new Color(0.44F, 0.875F, 1.0F, 1.0F), 1.0F), Actions.color(new Color(1.0F, 0.66F, 0.0589F, 1.0F), 1.0F), Actions.color(new Color(1.0F, 0.44F, 0.92F, 1.0F), 1.0F), Actions.color(new Color(1.0F, 0.66F, 0.0589F, 1.0F), 1.0F), Actions.color(new Color(0.44F, 0.875F, 1.0F, 1.0F), 1.0F), Actions.color(new Color(1.0F, 0.66F, 0.0589F, 1.0F), 1.0F), Actions.color(new Color(1.0F, 0.5F, 0.5F, 1.0F), 1.0F), Actions.fadeOut(0.375F)));

                            currentPlot.particles[7].setVisible(true);
                            currentPlot.particles[7].setColor(1.0F, 1.0F, 1.0F, 0.0F);
                            currentPlot.particles[7].addAction(Actions.sequence(Actions.delay(this.lightShowDelay + 1.8F + 2.25F + 0.375F), Actions.fadeIn(0.25F), Actions.color(new Color(0.44F, 0.875F, 1.0F, 1.0F), 0.5F), Actions.color(new Color(1.0F, 0.66F, 0.0589F, 0.0F), 0.5F), Actions.color(new Color(1.0F, 0.44F, 0.92F, 1.0F), 0.5F), Actions.color(new Color(1.0F, 0.66F, 0.0589F, 0.0F), 0.5F), Actions.color(new Color(0.44F, 0.875F, 1.0F, 1.0F), 0.5F), Actions.color(new Color(1.0F, 0.66F, 0.0589F, 0.0F), 0.5F), Actions.color(new Color(1.0F, 0.44F, 0.92F, 1.0F), 0.5F), Actions.color(new Color(1.0F, 0.66F, 0.0589F, 0.0F), 0.5F), Actions.color(new Color(0.44F, 0.875F, 1.0F, 1.0F), 0.5F), Actions.color(new Color(1.0F, 0.66F, 0.0589F, 0.0F), 0.5F), Actions.color(new Color(1.0F, 0.44F, 0.92F, 1.0F), 0.5F), Actions.color(new Color(1.0F, 0.66F, 0.0589F, 0.0F), 0.5F), Actions.color(new Color(0.44F, 0.875F, 1.0F, 1.0F), 0.5F), Actions.color(new Color(1.0F, 0.66F, 0.0589F, 0.0F), 0.5F), Actions.color(new Color(1.0F, 0.44F, 0.92F, 1.0F), 0.5F), Actions.color(new Color(1.0F, 0.66F, 0.0589F, 0.0F), 0.5F), Actions.color(new Color(0.44F, 0.875F, 1.0F, 0.0F), 0.5F), Actions.color(new Color(1.0F, 0.66F, 0.0589F, 1.0F), 0.5F), Actions.fadeOut(0.25F)));
                        }
                    }
                    break;
                case 17:
                    // Case 17 starts at choice 3: the main image is dimmed, and three particles
                    // fade in and settle at the dim colour, the first also stretching to 1.5 in
                    // height and back.
                    if (currentPlot.data.choice > 2) {
                        if (buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                                buildingY >= this.viewRow - 12 && buildingY <= this.viewRow + this.visibleRows && !currentPlot.mainImage.hasActions()) {
                            currentPlot.mainImage.setColor(GameScreen.colorWhiteD);

                            for (int iter14 = 0; iter14 < 3; iter14++) {
                                if (!currentPlot.particles[iter14].hasActions()) {
                                    currentPlot.particles[iter14].setColor(1.0F, 1.0F, 1.0F, 0.6F);
                                    currentPlot.particles[iter14].setVisible(true);
                                    if (iter14 == 0) {
                                        currentPlot.particles[iter14].addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(1.25F), Actions.scaleTo(1.0F, 1.5F, 1.25F)), Actions.parallel(Actions.color(this.unitColorD, 1.25F), Actions.scaleTo(1.0F, 1.0F, 1.25F))));
                                    } else {
                                        currentPlot.particles[iter14].addAction(Actions.sequence(Actions.fadeIn(1.25F), Actions.color(this.unitColorD, 1.25F)));
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 18:
                    // Case 18 wobbles ten particles by 5 to 19 degrees and back in 0.5 s.
                    if (currentPlot.locked) {
                        if (buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                                buildingY >= this.viewRow - 2 && buildingY <= this.viewRow + this.visibleRows) {
                            for (int iter15 = 0; iter15 < 10; iter15++) {
                                if (!currentPlot.particles[iter15].hasActions()) {
                                    float angle = this.screen.seededRandom.nextInt(15) + 5;
                                    currentPlot.particles[iter15].addAction(Actions.sequence(Actions.rotateBy(angle, 0.25F), Actions.rotateBy(-angle, 0.25F)));
                                }
                            }
                        }
                    }
                    break;
                case 19:
                    // While locked and on screen, case 19 fades the side image in and blinks five
                    // particles; once unlocked, the main image bobs 16 px instead.
                    if (currentPlot.locked) {
                        if (buildingX >= this.viewCol && buildingX <= this.viewCol + this.visibleCols &&
                                buildingY >= this.viewRow - 1 && buildingY <= this.viewRow + this.visibleRows && !currentPlot.mainImage.hasActions()) {
                            if (!currentPlot.sideImage.hasActions() && currentPlot.sideImage.getColor().a != 1.0F) {
                                currentPlot.sideImage.addAction(Actions.fadeIn(0.25F));
                            }

                            for (int iter10 = 0; iter10 < 5; iter10++) {
                                if (!currentPlot.particles[iter10].hasActions()) {
                                    float dur = (this.screen.seededRandom.nextFloat() + 0.5F) / 2.0F;
                                    currentPlot.particles[iter10].addAction(Actions.sequence(Actions.fadeIn(dur), Actions.fadeOut(dur)));
                                }
                            }
                        }
                    } else if (!currentPlot.mainImage.hasActions()) {
                        currentPlot.mainImage.addAction(Actions.sequence(Actions.moveBy(0.0F, 16.0F, 2.5F, Interpolation.sine), Actions.moveBy(0.0F, -16.0F, 2.5F, Interpolation.sine)));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pops particle index in and out in about 0.875 s, after a random delay below 1/3 s: it fades
     * in while scaling up, wobbles 1.1/0.9/1.1/1, then shrinks to nothing and hides. A random sign
     * flips the x scale, or the y scale for slots whose mirrored flag is set. The starting
     * rotation is -20 to 19 degrees.
     */
    private void popParticle(Cell2 currentPlot, int index, boolean tintBoosted, int buildingX, int buildingY)
    {
        // Pops a particle in with a short wobble, optionally mirrored
        float scaleToX;
        if (this.screen.seededRandom.nextBoolean()) {
            scaleToX = -1;
        } else {
            scaleToX = 1;
        }

        float scaleToY;
        if (this.mirrored[index]) {
            scaleToY = scaleToX;
            scaleToX = 1;
        } else {
            scaleToY = 1;
        }

        currentPlot.particles[index].setRotation(this.screen.seededRandom.nextInt(40) - 20);
        currentPlot.particles[index].setVisible(true);
        if (tintBoosted && this.screen.itemState.isHighValue(buildingX, buildingY)) {
            currentPlot.particles[index].setColor(0.5F, 0.5F, 1.0F, 0.0F);
        } else {
            currentPlot.particles[index].setColor(1.0F, 1.0F, 1.0F, 0.0F);
        }

        currentPlot.particles[index].addAction(Actions.sequence(Actions.delay(this.screen.seededRandom.nextFloat() / 3.0F), Actions.parallel(Actions.fadeIn(0.125F), Actions.scaleTo(scaleToX, scaleToY, 0.25F)), Actions.delay(0.05F), Actions.scaleTo(1.1F * scaleToX, 1.1F * scaleToY, 0.125F), Actions.scaleTo(0.9F * scaleToX, scaleToY * 0.9F, 0.125F), Actions.scaleTo(1.1F * scaleToX, 1.1F * scaleToY, 0.125F), Actions.scaleTo(scaleToX, scaleToY, 0.125F), Actions.parallel(Actions.fadeOut(0.075F), Actions.scaleTo(0.0F, 0.0F, 0.075F)), Actions.visible(false)));
    }

    /**
     * Hides both grids and the background, stops the wheel game and clears hover flags; background
     * must already have been created by setBackground.
     */
    public void resetBoard()
    {
        this.overlayGrid.hideAll();
        this.tileGrid.hideAll();
        this.background.setVisible(false);
        this.screen.wheelGame.setActive(false);
        this.clearVisibleState();
    }

    /**
     * Drops the hover state of every tile that has it.
     */
    public void clearVisibleState()
    {
        for (int row = 0; row < 56; row++) {
            for (int col = 0; col < 25; col++) {
                Cell2 tile = this.tileGrid.cells[col][row];
                if (tile.hovered) {
                    tile.setHovered(false);
                }
            }
        }
    }

    /**
     * True if any of the eight workers is active; as for findFreeSlot, the workers must already
     * exist.
     */
    public boolean hasBusyWorker()
    {
        for (int i = 0; i < 8; i++)
        {
            if (this.workers[i].active)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first definition whose levelKey equals structKey. When none matches, a new
     * default TileState is returned instead of null, so a miss cannot be detected by a null check.
     * A match is the shared object in structs, so changing it changes the definition.
     */
    public TileState findStruct(String structKey)
    {
        TileState struct = new TileState();
        boolean found = false;

        // Find the struct definition with the given name
        for (int i = 0; !found && i < this.structCount; i++)
        {
            if (this.structs[i].levelKey.equals(structKey))
            {
                struct = this.structs[i];
                found = true;
            }
        }
        return struct;
    }

    /**
     * Makes room when fewer than numObstacles ground cells are free; a free cell has no placed
     * building, is not dragged, has an active overlay cell and has no placement entry. The search
     * checks every third column and row for the first rank-7 tile for which helperState reports an
     * adjacent slot, then clears every rank-7 tile of that tile's zone. A cleared cell with a
     * stored decoration gets it built, and the decoration is removed. Hotspots and the background
     * are refreshed whenever room was short, even if no zone was found.
     */
    public void clearObstacles(int numObstacles)
    {
        // Count the free ground tiles
        int freeCount = 0;
        for (int zoneX = 0; zoneX < 25; zoneX++) {
            for (int zoneY = 0; zoneY < 56; zoneY++) {
                TileBoard world = this.screen.world;
                Cell2 tile = world.tileGrid.cells[zoneX][zoneY];
                if (!tile.placed && !tile.dragging && world.overlayGrid.cells[zoneX][zoneY].active && world.cellPositions.indices[zoneX][zoneY].row == -1) {
                    freeCount++;
                }
            }
        }

        // Not enough free tiles: clear one unlocked obstacle zone
        if (freeCount < numObstacles) {
            int zone = -1;
            search:
            for (int zoneX = 0; zoneX < 25; zoneX += 3) {
                for (int zoneY = 0; zoneY < 56; zoneY += 3) {
                    if (this.screen.world.tileGrid.cells[zoneX][zoneY].data.rank == 7 && this.screen.helperState.hasAdjacentSlot(zoneX, zoneY)) {
                        zone = this.screen.world.tileGrid.cells[zoneX][zoneY].data.zone;
                        break search;
                    }
                }
            }

            if (zone != -1) {
                for (int row = 0; row < 56; row++) {
                    for (int col = 0; col < 25; col++) {
                        Cell2 tile = this.screen.world.tileGrid.cells[col][row];
                        if (tile.data.rank == 7 && tile.data.zone == zone) {
                            tile.reset(true, true);
                            tile.data.rank = 0;
                            String orientedDecoName = this.screen.world.overlayGrid.cells[col][row].decoration;
                            if (orientedDecoName != null) {
                                // Builds, with layer 1, the decoration name stored by
                                // placeLevelDecorations or markTilesAround; nulling it afterwards
                                // keeps it from being built twice.
                                tile.build(col, row, 1, orientedDecoName);
                                this.screen.world.overlayGrid.cells[col][row].decoration = null;
                                if (tile.data.mark == 17 || tile.data.mark == 16) {
                                    tile.mainImage.setColor(Cell2.CLEAR_COLOR);
                                }
                            }
                        }
                    }
                }
            }

            this.screen.level.buildHotspots();
            this.showBackground();
        }
    }

    /**
     * Returns the squad index (in row) and its free slot (in col) for the squad nearest to (tx,
     * ty), or null if no squad has a free slot. The square root is cut to an int before the
     * multiplication by 100, so dx 3, dy 4 gives 500 and dx 1, dy 1 gives 100. On a tie the first
     * squad stays.
     */
    public CellIndex nearestWorker(int tx, int ty)
    {
        CellIndex nearest = null;
        int shortestDist = 1400000;

        for (int i = 0; i < 2; i++) {
            if (this.squads[i] != null) {
                int id = this.squads[i].freeSlot();
                if (id != -1) {
                    int dx = tx - this.squads[i].row;
                    int dy = ty - this.squads[i].col;
                    int dist = (int) Math.sqrt(dx * dx + dy * dy) * 100;
                    if (dist < shortestDist) {
                        nearest = new CellIndex(i, id);
                        shortestDist = dist;
                    }
                }
            }
        }

        return nearest;
    }

    /**
     * Detaches both highlight images; showTapHighlight creates a new tap image the next time it
     * runs.
     */
    public void hideHighlights()
    {
        this.showTile.setVisible(false);
        this.showTile.remove();
        this.tapHighlight.setVisible(false);
        this.tapHighlight.remove();
    }

    /**
     * Builds a decoration on the tile grid at (col, row) and marks its eight neighbours in the
     * same pattern as markTilesAround. oddCompensation is -1 on even rows, so the diagonals are
     * col-1 and col there, and col and col+1 on odd rows. Indices are not range-checked, so col
     * must be 1 to 23 and row 2 to 53.
     */
    public void placeMarker(int col, int row, int decoIndex)
    {
        // Places a decoration and marks its eight neighbours as taken
        int oddCompensation = row % 2 == 0 ? -1 : 0;
        this.tileGrid.cells[col][row].build(col, row, 1, "dc-" + decoIndex);
        this.tileGrid.cells[col - 1][row].build(col - 1, row, 1, "stt");
        this.tileGrid.cells[col + 1][row].build(col + 1, row, 1, "stt");
        this.tileGrid.cells[col][row - 2].build(col, row - 2, 1, "stt");
        this.tileGrid.cells[col][row + 2].build(col, row + 2, 1, "stt");
        this.tileGrid.cells[col + oddCompensation][row - 1].build(col + oddCompensation, row - 1, 1, "stt");
        this.tileGrid.cells[col + oddCompensation + 1][row - 1].build(col + oddCompensation + 1, row - 1, 1, "stt");
        this.tileGrid.cells[col + oddCompensation][row + 1].build(col + oddCompensation, row + 1, 1, "stt");
        this.tileGrid.cells[col + oddCompensation + 1][row + 1].build(col + oddCompensation + 1, row + 1, 1, "stt");
    }

    /**
     * Closes the zoom view, hides highlights, refreshes the overlay and resets the tile grid, then
     * releases each helper that exists before nulling it, so a second call finds nothing to
     * release.
     */
    public void disposeAll()
    {
        if (this.screen.zoomState.visible)
        {
            this.screen.zoomState.setShown(false);
        }
        this.hideHighlights();
        this.overlayGrid.refreshAll();
        this.tileGrid.reset();
        if (this.loaderOne != null)
        {
            this.loaderOne.cancel();
            this.loaderOne = null;
        }
        if (this.loaderTwo != null)
        {
            this.loaderTwo.clearTarget();
            this.loaderTwo = null;
        }
        if (this.loaderFour != null)
        {
            this.loaderFour.release();
            this.loaderFour = null;
        }
        if (this.loaderThree != null)
        {
            this.loaderThree.cancel();
            this.loaderThree = null;
        }
        if (this.loaderFive != null)
        {
            this.loaderFive.dispose();
            this.loaderFive = null;
        }
    }

    /**
     * Clears an offsetList[0] by offsetList[0] parallelogram with clearRect at each listed offset
     * from (startX, startY). When startY is odd and a target row differs from it by an odd amount,
     * the column moves one right. Example: startY 5 with offsets (2, 1) clears from column startX
     * + 3 in row 6. The loop runs length / 2 times, so a 5-byte list gives two pairs.
     */
    public void applyRowPattern(int startX, int startY, byte[] offsetList)
    {
        // offsetList: size byte, then pairs of column/row offsets to clear
        int offsetY = startY % 2 != 0 ? 1 : 0;
        byte type = offsetList[0];
        int n = offsetList.length / 2;
        int index = 1;
        for (int k = 0; k < n; k++) {
            int col = offsetList[index] + startX;
            int row = offsetList[index + 1] + startY;
            index += 2;
            this.clearRect(col + ((startY - row) % 2 != 0 ? offsetY : 0), row, type, type);
        }
    }

    /**
     * Visits the cells of a structure with cfg.count cells along one diagonal and cfg.cap along
     * the other, anchored at (id, y). A w of 0 resets the overlay cells; a w of 1 resets the tile
     * cells, passing false as the second reset argument only for the anchor; other values do
     * nothing. Example: count 2 and cap 1 at (5, 4) give cells (5, 4) and (5, 5), the second being
     * the right diagonal neighbour in the next row.
     */
    public void setTilesForStruct(int id, int y, int w, TileState cfg)
    {
        // Resets (w == 0) or clears (w == 1) the cells covered by a structure
        int modifiedY = y % 2;
        int shift = 0;
        for (int previousX = 0; previousX < cfg.cap; previousX++) {
            int rowYs = y + previousX;
            int rowParity = rowYs % 2;
            if (rowParity != 0) {
                shift++;
            }
            for (int xCell = 0; xCell < cfg.count; xCell++) {
                int col = id + xCell - shift + modifiedY - xCell / 2;
                if (rowParity == 0 && xCell % 2 != 0) {
                    col--;
                }
                if (w != 0) {
                    if (w == 1) {
                        int row = rowYs + xCell;
                        this.tileGrid.cells[col][row].reset(true, id != col || y != row);
                    }
                } else {
                    this.overlayGrid.cells[col][rowYs + xCell].reset();
                }
            }
        }
    }

    /**
     * Finds the building that covers the ground under point (x, y). It scans only the visible
     * window, without margins, and stops at the first active overlay cell whose hit shape holds
     * the point. The result is that cell's placement, with the column in row, or null when the
     * cell is free; null also means no ground cell was hit.
     */
    public CellIndex findTileAt(int x, int y)
    {
        for (int row = this.viewRow; row < this.viewRow + this.visibleRows; row++) {
            for (int column = this.viewCol; column < this.viewCol + this.visibleCols; column++) {
                if (column >= 0 && row >= 0 && column < 25 && row < 56) {
                    GridItem cell = this.overlayGrid.cells[column][row];
                    if (cell.active && cell.hitShape.contains(x, y)) {
                        CellIndex placement = this.cellPositions.indices[column][row];
                        if (placement.row != -1) {
                            return new CellIndex(placement.row, placement.col);
                        }
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes the tile from activeTiles if it is listed; animateTiles then stops updating it.
     */
    public void unlistTile(int id, int y)
    {
        if (this.activeTiles.contains(this.tileGrid.cells[id][y])) {
            this.activeTiles.remove(this.tileGrid.cells[id][y]);
        }
    }

    /**
     * Returns the board to an empty state for a new layout by clearing placements, highlights, the
     * extra and pending tiles, bursts, active tiles, grids, occupancy, the selection and the
     * helpers. Row groups are rebuilt, so any actor left in an old group is dropped along with it.
     */
    public void resetState()
    {
        this.cellPositions.clearTiles();
        this.hideHighlights();

        for (int id = 0; id < 2; id++) {
            this.extraTiles[id] = null;
        }

        this.pendingTile = null;
        for (int col = 0; col < 25; col++) {
            for (int row = 0; row < 56; row++) {
                CellIndex placement = this.cellPositions.indices[col][row];
                placement.row = -1;
                placement.col = -1;
            }
        }
        this.bursts.clear();
        this.activeTiles.clear();
        this.tileGrid.reset();
        this.overlayGrid.refreshAll();
        for (int groupIndex = 55; groupIndex > -1; groupIndex--) {
            if (this.columnGroups[groupIndex] != null) {
                this.columnGroups[groupIndex].clear();
                this.columnGroups[groupIndex].setVisible(false);
                this.columnGroups[groupIndex].remove();
                this.columnGroups[groupIndex] = null;
            }

            // The new groups are appended to the stage above the layers added earlier, and stay
            // there until updateZOrder restores the order.
            this.columnGroups[groupIndex] = new Group();
            this.uiStage.addActor(this.columnGroups[groupIndex]);
            this.columnGroups[groupIndex].setVisible(false);
        }

        for (int col = 0; col < 25; col++) {
            for (int row = 0; row < 56; row++) {
                // Every overlay cell and tile takes the current ground type, and each tile is
                // attached to the group of its row.
                int type = this.overlayGrid.cells[col][row].layer = this.groundType;
                Cell2 tile = this.tileGrid.cells[col][row];
                tile.slot = type;
                tile.setHomeGroup(this.columnGroups[row]);
            }
        }

        for (int col = 0; col < 25; col++) {
            for (int row = 0; row < 56; row++) {
                this.occupancy[col][row] = -1;
            }
        }

        this.selectedCell = null;
        this.loaderOne = null;
        this.loaderTwo = null;
        this.loaderFour = null;
        this.loaderThree = null;
        this.loaderFive = null;
        this.currentBurst = null;
    }

    /**
     * Scans rows, then columns, over the window widened by 6 rows before it, 3 after it and 4
     * columns on each side. It returns the first building that is placed, not dragged, strictly
     * contains the point in its rectangle, and holds it either in its bounds or, while stalled or
     * indexed, in its bar. The result holds the column in row.
     */
    public CellIndex pickTile(int x, int y)
    {
        // The tile being moved wins only if no other tile is hit
        CellIndex result = null;
        if (this.selectedCell != null && this.tileGrid.cells[this.selectedCell.row][this.selectedCell.col].bounds != null && this.tileGrid.cells[this.selectedCell.row][this.selectedCell.col].bounds.contains(x, y)) {
            result = new CellIndex(this.selectedCell.row, this.selectedCell.col);
        }

        for (int row = this.viewRow - 6; row < this.viewRow + this.visibleRows + 4; row++) {
            for (int col = this.viewCol - 4; col < this.viewCol + this.visibleCols + 4; col++) {
                if (col > -1 && row > -1 && col < 25 && row < 56) {
                    Cell2 tile = this.tileGrid.cells[col][row];
                    if (tile.placed && !tile.dragging && x > tile.originX && x < tile.right && y > tile.originY && y < tile.top) {
                        if (tile.bounds != null && tile.bounds.contains(x, y)) {
                            return new CellIndex(col, row);
                        }

                        Cell2 sameTile = this.tileGrid.cells[col][row];
                        if (sameTile.data.stalled || sameTile.data.index != -1) {
                            if (sameTile.barBounds != null && sameTile.barBounds.contains(x, y)) {
                                return new CellIndex(col, row);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Replaces the background with "gamebg-<level>", scaled to 318 px high with the view's aspect
     * ratio, so a 1280 x 720 view gives a width of about 565.3 px. The image goes onto
     * screen.uiStage and stays hidden until showBackground.
     */
    public void setBackground(int level)
    {
        if (this.background != null)
        {
            this.background.setVisible(false);
            this.background.remove();
            this.background = null;
        }

        this.background = new Image(this.screen.saveManager.atlas.findRegion("gamebg-" + level));
        this.background.setWidth((float) this.viewWidth / this.viewHeight * 318.0F);
        this.background.setHeight(318.0F);
        this.background.setPosition(0.0F, 0.0F);
        this.screen.uiStage.addActor(this.background);
        this.background.setVisible(false);
    }

    /**
     * Reads the serializeState format; a string without ']' is ignored and the current cells are
     * kept. Example: "2]-1]-1]3]40]" leaves savedCells[0] at -1, -1 and sets savedCells[1] to row
     * 3, col 40. count must not exceed 12, and there must be two numbers for each counted cell.
     */
    public void loadState(String state)
    {
        // Format: count]x]y]x]y]...
        if (state.contains("]"))
        {
            String[] stateParts = state.split("]");
            int count = Integer.parseInt(stateParts[0]);
            int j = 1;
            for (int i = 0; i < count; i++)
            {
                this.savedCells[i].row = Integer.parseInt(stateParts[j]);
                this.savedCells[i].col = Integer.parseInt(stateParts[j + 1]);
                j += 2;
            }
        }
    }

    /**
     * Sets skipWait on every unit of both squads standing on the given tile, comparing row with
     * tileX and col with tileY.
     */
    public void flagTileAt(int row, int col)
    {
        for (int id = 0; id < 2; id++) {
            if (this.squads[id] != null) {
                for (int squadSlot = 0; squadSlot < this.squads[id].unitCount; squadSlot++) {
                    PetActor unit = this.squads[id].units[squadSlot];
                    if (unit.tileX == row && unit.tileY == col) {
                        unit.skipWait = true;
                    }
                }
            }
        }
    }

    /**
     * Hides the buildings and ground cells of the current window before centerCameraOnGrid moves
     * it; hideTiles then shows the new window. Buildings are hidden in columns viewCol - 2 to
     * viewCol + visibleCols + 1 and in rows from viewRow - 11; ground cells are hidden in the same
     * columns, with rows reaching 4 further.
     */
    public void updateVisibleRange()
    {
        int i = this.viewCol - 2;
        int k;
        while (true) {
            k = this.viewCol;
            if (i >= this.visibleCols + k + 2) {
                break;
            }
            if (i > -1 && i < 25) {
                for (int row = this.viewRow - 11; row < this.viewRow + this.visibleRows; row++) {
                    if (row > -1 && row < 56) {
                        Cell2 tile = this.tileGrid.cells[i][row];
                        if (tile.placed) {
                            tile.updateVisibility(false);
                        }
                    }
                }
            }
            i++;
        }

        // k holds viewCol from the last loop test, so the second pass starts at the same column as
        // the first.
        k -= 2;
        for (; k < this.viewCol + this.visibleCols + 2; k++) {
            if (k > -1 && k < 25) {
                for (int row = this.viewRow - 11; row < this.viewRow + this.visibleRows + 4; row++) {
                    if (row > -1 && row < 56) {
                        GridItem cell = this.overlayGrid.cells[k][row];
                        if (cell.active) {
                            cell.setShown(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores the draw order: back 0, ground 1, hint 2, then rows 55 down to 0 at 3 to 58, so row
     * 0 draws last among the rows. Overlay gets 69, upper 80 and top 81.
     */
    public void updateZOrder()
    {
        this.backLayer.setZIndex(0);
        this.groundLayer.setZIndex(1);
        this.hintLayer.setZIndex(2);
        int iter = 3;
        for (int k = 55; k > -1; k--) {
            this.columnGroups[k].setZIndex(iter);
            iter++;
        }
        iter += 10;
        this.overlayLayer.setZIndex(iter);
        int effectIndex = iter + 1 + 10;
        this.upperLayer.setZIndex(effectIndex);
        this.topLayer.setZIndex(effectIndex + 1);
    }

    /**
     * Creates the grids on first use and resets them on later calls, while the placement grid,
     * effect queue and eight workers are replaced on every call. It must run before any method
     * that touches these fields.
     */
    public void initSubsystems()
    {
        if (this.overlayGrid == null)
        {
            this.overlayGrid = new CellGrid(this.screen, 0, this, this.groundType);
        }
        else
        {
            this.overlayGrid.refreshAll();
        }

        if (this.tileGrid == null)
        {
            this.tileGrid = new CellGrid2(this.screen, 1, this, this.groundType);
        }
        else
        {
            this.tileGrid.reset();
        }

        this.cellPositions = new PlacementGrid(this.screen, this);
        this.effectState = new EffectQueue(this);
        for (int iter1 = 0; iter1 < 8; iter1++)
        {
            this.workers[iter1] = new MergeController(this.screen, this);
        }

        // now is set here and again every frame by GameScreen2. Timer checks compare against it.
        this.now = System.currentTimeMillis();
    }

    /**
     * Measures the ground tile, empties occupancy and hides the board; resetBoard needs
     * setBackground to have run first.
     */
    public void prepareBoard()
    {
        this.measureTileHeight();
        this.clearGrid();
        this.resetBoard();
    }

    /**
     * Each cell with ground gets a sprite named "g-", its ground type, a dash and the text from
     * computeEdgeKey; ground 2 on an odd row gives "g-2-1-" followed by the edge character. The
     * key's enabled flag is passed along, and empty cells get only their grid position.
     */
    public void refreshTileGraphics()
    {
        // Update the ground tile graphics from the occupancy grid
        for (int iter2 = 0; iter2 < 56; iter2++) {
            for (int iter1 = 0; iter1 < 25; iter1++) {
                if (this.occupancy[iter1][iter2] != -1) {
                    TextOption edgeKey = this.computeEdgeKey(iter1, iter2);
                    this.overlayGrid.cells[iter1][iter2].createSprite(iter1, iter2, 0, "g-" + (int) this.occupancy[iter1][iter2] + "-" + edgeKey.text, edgeKey.enabled, this.occupancy[iter1][iter2]);
                } else {
                    this.overlayGrid.cells[iter1][iter2].setGridPosition(iter1, iter2);
                }
            }
        }
    }

    /**
     * Hides every row group and lets the overlay and tile grids show again what is near the focus.
     * The tap highlight's large z index moves it to the end of its parent's children, so it draws
     * over its siblings.
     */
    public void hideTiles()
    {
        for (int iter = 0; iter < 56; iter++)
        {
            this.columnGroups[iter].setVisible(false);
        }

        this.overlayGrid.revealNearFocus();
        this.tileGrid.updateVisibility();
        this.tilesRefreshed = true;
        this.tapHighlight.setZIndex(98305);
    }

    /**
     * Fills a ten-cell block hanging from the anchor in rows anchorY to anchorY + 3: the anchor,
     * its two diagonals in the next row, three cells in row + 2 (the middle one left out when d is
     * true) and four in row + 3. When e is true, the anchor column in row + 4 is filled too. Rows
     * an even distance away share the anchor's parity and use plain column offsets, while
     * odd-distance rows add offset. Every written cell must lie on the board.
     */
    public void blockShapeB(int anchorX, int anchorY, int r, boolean d, boolean e, byte fillValue)
    {
        int offset;
        if (anchorY % 2 != 0) {
            offset = 1;
        } else {
            offset = 0;
        }
        this.occupancy[anchorX][anchorY] = fillValue;
        this.occupancy[anchorX - 1 + offset][anchorY + 1] = fillValue;
        this.occupancy[anchorX + offset][anchorY + 1] = fillValue;
        this.occupancy[anchorX - 1][anchorY + 2] = fillValue;
        if (!d) {
            this.occupancy[anchorX][anchorY + 2] = fillValue;
        }
        this.occupancy[anchorX + 1][anchorY + 2] = fillValue;
        this.occupancy[anchorX - 2 + offset][anchorY + 3] = fillValue;
        this.occupancy[anchorX - 1 + offset][anchorY + 3] = fillValue;
        this.occupancy[anchorX + offset][anchorY + 3] = fillValue;
        this.occupancy[anchorX + 1 + offset][anchorY + 3] = fillValue;
        if (e) {
            this.occupancy[anchorX][anchorY + 4] = fillValue;
        }
    }

    /**
     * Shows the background set by setBackground and rebuilds the visible rows.
     */
    public void showBackground()
    {
        this.background.setVisible(true);
        this.hideTiles();
    }

    /**
     * Step s fills 2s + 1 consecutive rows from by onwards in column bx - size/2 + s, so the
     * columns lengthen towards bx. Example with size 4: column bx-2 gets 1 row, bx-1 gets 3 and bx
     * gets 5. When by is even, odd rows move one column left; when by is odd, offset stays 0.
     */
    public void fillRowPyramid(int bx, int by, int size, byte kind)
    {
        // Fills a triangle of rows that grows by two cells per step
        int step = 0;
        int offset = 0;
        while (true) {
            int half = size / 2;
            if (step >= half + 1) {
                return;
            }
            for (int iter4 = 0; iter4 < step * 2 + 1; iter4++) {
                if (by % 2 == 0) {
                    offset = -(by + iter4) % 2;
                }
                this.occupancy[bx - half + step + offset][by + iter4] = kind;
            }
            step++;
        }
    }

    /**
     * Handles a tap on the building at (pressCellA, pressCellB), column first. A tap that is not
     * next to the moving tile first drops the selection. The tap is then ignored while paused,
     * while screen.isTutorialDone is set, while a pending action is shown, while a tile is still
     * selected, or when canSelect is false. Otherwise a running timer opens the item panel, and
     * the building's rank decides which panel opens or which reward is collected.
     */
    public void selectTile(int pressCellA, int pressCellB)
    {
        int iter1 = 0;
        // Deselect the moving tile when tapping a cell that is not next to it
        if (this.selectedCell != null)
        {
            int movingX = this.selectedCell.row;
            if (movingX != pressCellA || this.selectedCell.col != pressCellB)
            {
                int rowShift = this.selectedCell.col % 2 != 0 ? -1 : 0;
                int dx = Math.abs(pressCellA - movingX);
                if (this.selectedCell.col % 2 != pressCellB % 2)
                {
                    // When the rows differ in parity, rowShift, which is -1 for an odd selected
                    // row, corrects the column distance.
                    dx = Math.abs(pressCellA - this.selectedCell.row + rowShift);
                }
                int dy = Math.abs(pressCellB - this.selectedCell.col);
                // The selection stays for dx 0 with dy below 3, for dy 0 with dx below 2, or for
                // dx and dy both 1. Example with the selection at (5, 10): a tap at (5, 12) keeps
                // it, while one at (7, 10) drops it.
                if ((dx != 0 || dy >= 3) && (dy != 0 || dx >= 2) && (dx != 1 || dy != 1))
                {
                    this.screen.world.tileGrid.cells[this.selectedCell.row][this.selectedCell.col].reset(true, true);
                    this.screen.world.tileGrid.cells[this.selectedCell.row][this.selectedCell.col].clearBadge();
                    this.selectedCell = null;
                    this.hideHighlights();
                }
            }
        }

        if (this.screen.pauseFlag || this.screen.isTutorialDone || (this.screen.pendingAction != null && this.screen.pendingAction.shown) || this.selectedCell != null || !this.canSelect)
        {
            return;
        }

        this.screen.level.progress.closeAll();
        Cell2 tile = this.tileGrid.cells[pressCellA][pressCellB];
        TileState state = tile.data;
        // A running construction timer, or a harvest timer on anything other than an exhibit,
        // opens the item panel instead.
        if (state.lastTime != 0L && state.rank != 5 || state.timer != 0L)
        {
            this.screen.itemState.show(pressCellA, pressCellB);
            return;
        }

        switch (state.rank)
        {
            case 1:
                // A rank-1 building that is not stalled opens its panel, or loadState when it has
                // an index. A stalled one pays both reward pairs of its tier if isAvailable
                // allows, and shows the harvest message otherwise.
                if (!state.stalled)
                {
                    if (state.index == -1)
                    {
                        this.screen.achievements.open(pressCellA, pressCellB);
                        return;
                    }
                    this.screen.loadState.show(pressCellA, pressCellB);
                    return;
                }
                if (this.screen.randomizer.isAvailable(tile.effectType, tile.effectAmount))
                {
                    this.tileGrid.cells[pressCellA][pressCellB].collectBadge();
                    BoardState buildingA = this.screen.achievements.find(this.tileGrid.cells[pressCellA][pressCellB].data.levelKey);
                    for (; iter1 < 2; iter1++)
                    {
                        int harvestLevel = this.tileGrid.cells[pressCellA][pressCellB].data.tier;
                        this.screen.randomizer.addValue(buildingA.topCells[harvestLevel][iter1], buildingA.bottomCells[harvestLevel][iter1]);
                        int rewardType = buildingA.topCells[this.tileGrid.cells[pressCellA][pressCellB].data.tier][iter1];
                        if (rewardType > 199 && rewardType < 204)
                        {
                            this.screen.level.progress.setBottomButtonState(2, true);
                        }
                    }
                    this.screen.saveManager.playSound("harvestres");
                    return;
                }

                this.screen.bossState.showWithMode(this.screen.settings.harvestTitle, this.screen.settings.harvestText, pressCellA, pressCellB, 0);
                return;
            case 2:
                // pendingCount 2 selects. A count of 0 shows the locked message. A count of 1
                // selects only when choice is 1 and shows the upgrade message otherwise. Any other
                // count does nothing.
                int pending = this.screen.pendingCount;
                if (pending != 2)
                {
                    if (pending == 0)
                    {
                        this.screen.bossState.showUpgrade(this.screen.settings.lockedTitle, this.screen.settings.lockedText);
                    }
                    if (this.screen.pendingCount != 1)
                    {
                        return;
                    }
                    if (this.tileGrid.cells[pressCellA][pressCellB].data.choice != 1)
                    {
                        this.screen.bossState.showUpgrade(this.screen.settings.lockedTitle, this.screen.settings.upgradeText);
                        return;
                    }
                }
                this.screen.inventory.select(pressCellA, pressCellB);
                return;
            case 4:
                if (state.index == -1)
                {
                    this.screen.storage.selectBuilding(pressCellA, pressCellB);
                    return;
                }
                this.screen.loadState.show(pressCellA, pressCellB);
                return;
            case 5:
                if (!state.stalled)
                {
                    if (state.index == -1)
                    {
                        this.screen.exhibit.onSlotSelected(pressCellA, pressCellB);
                        return;
                    }
                    this.screen.loadState.show(pressCellA, pressCellB);
                    return;
                }
                tile.collectBadge();
                TileState exhibitState = this.tileGrid.cells[pressCellA][pressCellB].data;
                // Clearing lastTime lets animateTiles start the next gold timer once the exhibit
                // is idle.
                exhibitState.lastTime = 0L;
                BoardState exhibitBuilding = this.screen.exhibit.getUpgradeData(exhibitState.levelKey);
                for (; iter1 < 2; iter1++)
                {
                    int harvestLevel = this.tileGrid.cells[pressCellA][pressCellB].data.tier;
                    this.screen.randomizer.addValue(exhibitBuilding.topCells[harvestLevel][iter1], exhibitBuilding.bottomCells[harvestLevel][iter1]);
                }
                this.screen.saveManager.playSound("harvestgold");
                return;
            case 6:
                // Tapping the rock that is already targeted only hides the highlight
                if (this.loaderTwo != null || this.loaderThree != null)
                {
                    if (this.loaderTwo != null && this.loaderTwo.position.row == pressCellA && this.loaderTwo.position.col == pressCellB && !this.loaderTwo.landed)
                    {
                        this.hideHighlights();
                        return;
                    }
                    if (this.loaderThree != null && this.loaderThree.tile.row == pressCellA && this.loaderThree.tile.col == pressCellB && !this.loaderThree.attacking)
                    {
                        this.hideHighlights();
                        return;
                    }
                }
                this.screen.rewardState.open(pressCellA, pressCellB);
                return;
            case 7:
                // A rank-7 tap opens the helper dialog when item 0 is unlocked and a slot is
                // adjacent; otherwise one of the two craft messages is shown.
                if (this.screen.specialState.boardHandler.isItemUnlocked(0))
                {
                    if (this.screen.helperState.hasAdjacentSlot(pressCellA, pressCellB))
                    {
                        this.screen.helperState.showFor(pressCellA, pressCellB);
                        return;
                    }
                    this.screen.bossState.showAt(this.screen.settings.craftTitle, this.screen.settings.craftText, pressCellA, pressCellB);
                }
                else
                {
                    this.screen.bossState.showAt(this.screen.settings.craftLockedTitle, this.screen.settings.craftLockedText, pressCellA, pressCellB);
                }
                return;
            case 8:
                this.screen.dungeonState.onTileSelected(pressCellA, pressCellB);
                return;
            case 9:
                if (state.index == -1)
                {
                    this.screen.specialState.activate(pressCellA, pressCellB);
                    return;
                }
                this.screen.loadState.show(pressCellA, pressCellB);
                return;
            default:
                return;
        }
    }

    /**
     * Covers the board with 19 rows of 9 clusters placed on every third row. The first district in
     * each cluster row is rangeY * 2 + currentLevel - rangeY / 2 reduced by fours to 0..3, and it
     * cycles through 0 to 3 along the row. Example: rangeY 3 at level 1 gives 6 + 1 - 1 = 6, so
     * the districts run 2, 3, 0, 1 and so on. Each cluster gets zone rangeY * 1000 + rangeX, for
     * example 3004. The switch then empties the starting area of the level.
     */
    public void layoutTiles()
    {
        // Assign districts to a grid of 19 x 9 tile clusters
        for (int rangeY = 0; rangeY < 19; rangeY++) {
            int district;
            for (district = rangeY * 2 + this.screen.currentLevel - rangeY / 2; district > 3; district -= 4) {
            }

            for (int rangeX = 0; rangeX < 9; rangeX++) {
                int row = rangeY * 3;
                // Cluster centres sit on rows 0, 3, ..., 54 and columns 0, 3, ..., 24, moved one
                // column right on odd rows.
                this.applyClassAround(row % 2 == 0 ? rangeX * 3 : rangeX * 3 + 1, row, district, rangeY * 1000 + rangeX);
                if (++district > 3) {
                    district = 0;
                }
            }
        }

        // Clear the level's starting area
        switch (this.screen.currentLevel) {
            // Each clearPattern call empties one nine-cell cluster, so these lists choose which
            // clusters start empty; levels 0 and 100 to 102 share one list.
            case 0:
            case 100:
            case 101:
            case 102:
                this.clearPattern(13, 33);
                this.clearPattern(15, 30);
                this.clearPattern(16, 27);
                this.clearPattern(13, 27);
                this.clearPattern(12, 30);
                this.clearPattern(15, 24);
                this.clearPattern(10, 27);
                this.clearPattern(12, 24);
                this.clearPattern(13, 21);
                this.clearPattern(15, 18);
                this.clearPattern(16, 21);
                break;
            case 1:
            case 2:
            case 4:
                this.clearPattern(10, 33);
                this.clearPattern(15, 24);
                this.clearPattern(13, 33);
                this.clearPattern(15, 30);
                this.clearPattern(13, 27);
                this.clearPattern(12, 30);
                this.clearPattern(10, 27);
                this.clearPattern(12, 24);
                break;
            case 3:
                this.clearPattern(10, 33);
                this.clearPattern(15, 24);
                this.clearPattern(13, 33);
                this.clearPattern(15, 30);
                this.clearPattern(13, 27);
                this.clearPattern(12, 30);
                this.clearPattern(10, 27);
                this.clearPattern(12, 24);
                this.clearPattern(9, 24);
                this.clearPattern(10, 21);
                break;
            case 7:
            case 8:
            case 9:
                this.clearPattern(13, 27);
                this.clearPattern(12, 30);
                this.clearPattern(10, 27);
                this.clearPattern(12, 24);
                this.clearPattern(9, 24);
                this.clearPattern(15, 24);
                this.clearPattern(10, 21);
                this.clearPattern(12, 18);
                this.clearPattern(13, 21);
                this.clearPattern(9, 30);
                this.clearPattern(15, 30);
                this.clearPattern(10, 33);
                this.clearPattern(12, 36);
                this.clearPattern(13, 33);
                break;
            default:
                break;
        }
    }

    /**
     * Runs one frame of the board. Panels are updated only while screen.isTutorialDone is set, and
     * the rest runs every frame. updateSelection comes last, so the selected tile's drop and
     * updateWorkers read this frame's hover and tap points before they are cleared.
     */
    public void update(float delta)
    {
        this.elapsedSecs += delta;
        this.syncView();
        if (this.screen.isTutorialDone)
        {
            if (this.screen.achievements.isOpen) {
                this.screen.achievements.update();
            }
            if (this.screen.inventory.shown) {
                this.screen.inventory.handleTouch();
            }
            if (this.screen.storage.shown) {
                this.screen.storage.handleInput();
            }
            if (this.screen.exhibit.visible) {
                this.screen.exhibit.update();
            }
            if (this.screen.rewardState.upgradeOpen) {
                this.screen.rewardState.refresh();
            }
            if (this.screen.helperState.visible) {
                this.screen.helperState.onClick();
            }
            if (this.screen.helperState.finished) {
                this.screen.helperState.onAnimationDone();
            }
            if (this.screen.specialState.active) {
                this.screen.specialState.runCurrent();
            }
            if (this.screen.itemState.open) {
                this.screen.itemState.update();
            }
            if (this.screen.bossState.active) {
                this.screen.bossState.handleInput();
            }
            if (this.screen.loadState.panelVisible) {
                this.screen.loadState.update();
            }
            if (this.screen.progressState.visible) {
                this.screen.progressState.update();
            }
            if (this.screen.trophyState.active) {
                this.screen.trophyState.update(delta);
            }
            if (this.screen.npcState.shown) {
                this.screen.npcState.update();
            }
            if (this.screen.researchState.showing) {
                this.screen.researchState.handleInput();
            }
            if (this.screen.trapState.shown) {
                this.screen.trapState.handleSlotClicks();
            }
            if (this.screen.gameEffects.achievements.visible) {
                this.screen.gameEffects.achievements.update(delta);
            }
            if (this.screen.gameEffects.progress.open) {
                this.screen.gameEffects.progress.update(delta);
            }
            if (this.screen.eventState.isOpen) {
                this.screen.eventState.update();
            }
            if (this.screen.config.shown) {
                this.screen.config.update(delta);
            }
            if (this.screen.dungeonState.visible) {
                this.screen.dungeonState.handleTouch();
            }
            if (this.screen.pendingAction != null && this.screen.pendingAction.shown) {
                this.screen.pendingAction.update(delta);
            }
            // LevelScreen.update runs the flash each frame; a finished one is disposed here.
            if (this.screen.level.popup != null && !this.screen.level.popup.active) {
                this.screen.level.popup.dispose();
                this.screen.level.popup = null;
            }
        }

        if (this.screen.craftState.visible) {
            this.screen.craftState.update();
        }
        // A guide whose update returns true is finished and is disposed.
        if (this.screen.guideState != null && this.screen.guideState.update(delta)) {
            this.screen.guideState.dispose();
            this.screen.guideState = null;
        }
        if (this.selectedCell != null) {
            // The selected tile receives the tap point, which may be null, before updateSelection
            // clears it.
            this.tileGrid.cells[this.selectedCell.row][this.selectedCell.col].onDrop(this.tapCell);
        }
        if (this.screen.level.activeDialog == -1) {
            // Dreams advance only while no dialog is active.
            this.updateWorkers(delta);
        }
        if (this.screen.zoomState.visible) {
            this.screen.zoomState.update();
        }
        if (this.screen.wheelGame.active) {
            this.screen.wheelGame.update(delta);
        }
        if (this.screen.gameState.busy) {
            this.screen.gameState.update(delta);
        }
        this.screen.specialState.boardHandler.clearSelection();
        this.updateSelection();
    }

    /**
     * Fills a width by rows parallelogram along the two diagonals: j steps to the right diagonal
     * neighbour in the next row, and i to the left one. Example from (5, 4) with width 3 and rows
     * 2: i 0 gives (5,4), (5,5) and (6,6); i 1 gives (4,5), (5,6) and (5,7).
     */
    public void fillRectPattern(int startX, int startY, int width, int rows, byte fillValue)
    {
        int rightPadding = startY % 2;
        int verticalDiff = 0;
        for (int i = 0; i < rows; i++) {
            int columnvariable = startY + i;
            int rowModulo = columnvariable % 2;
            if (rowModulo != 0) {
                verticalDiff++;
            }
            for (int j = 0; j < width; j++) {
                int rowFinal = startX + j - verticalDiff + rightPadding - j / 2;
                if (rowModulo == 0 && j % 2 != 0) {
                    rowFinal--;
                }
                if (rowFinal >= 0 && rowFinal < 25 && columnvariable >= 0 && columnvariable < 56) {
                    this.occupancy[rowFinal][columnvariable + j] = fillValue;
                }
            }
        }
    }

    /**
     * Asks each active worker to check whether it has finished, but only while input is enabled.
     */
    public void tickWorkers()
    {
        if (this.inputEnabled) {
            for (int i = 0; i < 8; i++) {
                if (this.workers[i].active) {
                    this.workers[i].checkFinish();
                }
            }
        }
    }

    /**
     * Stores fixed decoration names on overlay cells, indexed [column][row], for levels 0 to 4 and
     * 7 to 9; other levels get none. Levels 0 to 3 also mark a landmark with markTilesAround.
     * clearObstacles later builds these names onto tiles when the obstacle zone over them is
     * cleared.
     */
    public void placeLevelDecorations()
    {
        // Fixed decorations, rocks and resource spots of each level
        GridItem[][] cells;
        switch (this.screen.currentLevel) {
            case 0:
                this.markTilesAround(8, 26, 1);
                cells = this.overlayGrid.cells;
                cells[18][36].decoration = "dc-12";
                cells[14][13].decoration = "dc-11";
                cells[22][45].decoration = "rb-200";
                cells[10][3].decoration = "ex-4";
                cells[22][9].decoration = "ex-3";
                cells[22][21].decoration = "ex-5";
                cells[15][50].decoration = "rs-302";
                cells[15][49].decoration = "rs-302";
                cells[16][48].decoration = "rs-302";
                cells[14][48].decoration = "rs-302";
                cells[14][47].decoration = "rs-302";
                cells[15][46].decoration = "rs-302";
                break;
            case 1:
                this.markTilesAround(16, 27, 2);
                cells = this.overlayGrid.cells;
                cells[18][12].decoration = "dc-12";
                cells[12][42].decoration = "dc-11";
                cells[21][48].decoration = "rb-200";
                cells[22][33].decoration = "ex-4";
                cells[4][45].decoration = "ex-3";
                cells[22][3].decoration = "ex-5";
                cells[1][11].decoration = "rs-302";
                cells[2][10].decoration = "rs-302";
                cells[2][9].decoration = "rs-302";
                cells[2][8].decoration = "rs-302";
                cells[1][7].decoration = "rs-302";
                break;
            case 2:
                this.markTilesAround(10, 45, 3);
                cells = this.overlayGrid.cells;
                cells[15][11].decoration = "dc-13";
                cells[11][8].decoration = "dc-15";
                cells[19][3].decoration = "rb-200";
                cells[21][30].decoration = "ex-3";
                cells[15][48].decoration = "ex-1";
                cells[2][42].decoration = "rs-302";
                cells[3][42].decoration = "rs-302";
                cells[4][42].decoration = "rs-302";
                cells[3][44].decoration = "rs-302";
                cells[3][40].decoration = "rs-302";
                cells[2][18].decoration = "rs-302";
                cells[3][18].decoration = "rs-302";
                cells[4][18].decoration = "rs-302";
                cells[3][20].decoration = "rs-302";
                cells[3][16].decoration = "rs-302";
                break;
            case 3:
                this.markTilesAround(19, 9, 4);
                cells = this.overlayGrid.cells;
                cells[6][12].decoration = "dc-12";
                cells[4][39].decoration = "dc-11";
                cells[23][34].decoration = "rb-200";
                cells[9][48].decoration = "ex-4";
                cells[22][15].decoration = "ex-3";
                cells[19][29].decoration = "rs-191";
                cells[19][25].decoration = "rs-191";
                cells[18][27].decoration = "rs-191";
                cells[19][27].decoration = "rs-191";
                cells[20][27].decoration = "rs-191";
                cells[18][44].decoration = "rs-302";
                cells[18][43].decoration = "rs-302";
                cells[19][42].decoration = "rs-302";
                cells[18][40].decoration = "rs-302";
                cells[17][41].decoration = "rs-302";
                cells[17][42].decoration = "rs-302";
                break;
            case 4:
                cells = this.overlayGrid.cells;
                cells[3][29].decoration = "dc-13";
                cells[12][46].decoration = "dc-15";
                cells[22][45].decoration = "rb-200";
                cells[10][3].decoration = "ex-4";
                cells[18][6].decoration = "ex-3";
                cells[22][21].decoration = "ex-5";
                cells[15][50].decoration = "rs-302";
                cells[15][49].decoration = "rs-302";
                cells[16][48].decoration = "rs-302";
                cells[14][48].decoration = "rs-302";
                cells[14][47].decoration = "rs-302";
                cells[15][46].decoration = "rs-302";
                break;
            case 7:
                cells = this.overlayGrid.cells;
                cells[3][36].decoration = "dc-12";
                cells[15][48].decoration = "ex-7";
                cells[19][45].decoration = "ex-6";
                cells[15][6].decoration = "ex-5";
                cells[21][6].decoration = "ex-7";
                cells[9][50].decoration = "rs-302";
                cells[9][46].decoration = "rs-302";
                cells[8][48].decoration = "rs-302";
                cells[9][48].decoration = "rs-302";
                cells[10][48].decoration = "rs-302";
                break;
            case 8:
                cells = this.overlayGrid.cells;
                cells[4][27].decoration = "rb-220";
                cells[16][46].decoration = "dc-12";
                cells[8][49].decoration = "ex-7";
                cells[4][9].decoration = "ex-6";
                cells[19][9].decoration = "ex-5";
                cells[22][21].decoration = "ex-7";
                cells[1][46].decoration = "rs-302";
                cells[2][46].decoration = "rs-302";
                cells[1][44].decoration = "rs-302";
                cells[2][44].decoration = "rs-302";
                cells[1][45].decoration = "rs-302";
                break;
            case 9:
                cells = this.overlayGrid.cells;
                cells[7][8].decoration = "rb-223";
                cells[16][9].decoration = "rb-223";
                cells[8][44].decoration = "rb-223";
                cells[17][44].decoration = "rb-223";
                cells[18][12].decoration = "dc-12";
                cells[19][39].decoration = "ex-7";
                cells[4][15].decoration = "ex-7";
                cells[3][36].decoration = "ex-6";
                cells[7][3].decoration = "ex-5";
                cells[23][22].decoration = "rs-302";
                cells[23][21].decoration = "rs-302";
                cells[22][21].decoration = "rs-302";
                cells[22][20].decoration = "rs-302";
                cells[22][19].decoration = "rs-302";
                cells[23][20].decoration = "rs-302";
                break;
            default:
                break;
        }
    }

    /**
     * Fills a block reaching right from the anchor over rows anchorY - 3 to anchorY + 3. It covers
     * the anchor, its right diagonals in rows ±1, column + 1 in rows ±2, and column + 1 shifted by
     * offset in rows ±1 and ±3. When a is false, the cell to the right in the anchor row is filled
     * too, and b adds column + 2 in that row. Every written cell must lie on the board.
     */
    public void blockShapeA(int anchorX, int anchorY, int r, boolean a, boolean b, byte fillValue)
    {
        int offset;
        if (anchorY % 2 != 0) {
            offset = 1;
        } else {
            offset = 0;
        }
        this.occupancy[anchorX][anchorY] = fillValue;
        this.occupancy[anchorX + offset][anchorY + 1] = fillValue;
        this.occupancy[anchorX + offset][anchorY - 1] = fillValue;
        this.occupancy[anchorX + 1][anchorY + 2] = fillValue;
        if (!a) {
            this.occupancy[anchorX + 1][anchorY] = fillValue;
        }
        this.occupancy[anchorX + 1][anchorY - 2] = fillValue;
        this.occupancy[anchorX + 1 + offset][anchorY + 3] = fillValue;
        this.occupancy[anchorX + 1 + offset][anchorY + 1] = fillValue;
        this.occupancy[anchorX + 1 + offset][anchorY - 1] = fillValue;
        this.occupancy[anchorX + 1 + offset][anchorY - 3] = fillValue;
        if (b) {
            this.occupancy[anchorX + 2][anchorY] = fillValue;
        }
    }

    /**
     * Builds a triangle with rows 0 to size/2. Row n writes 2n + 1 cells, starting at column
     * centerX + n and stepping along the left diagonal into the following rows. Example with size
     * 2 at (10, 20): (10, 20), then (11, 20), (10, 21) and (10, 22). When centerY is odd, columns
     * on even rows move one right.
     */
    public void fillTriangleDown(int centerX, int centerY, int size, byte fillType)
    {
        int horizontalOffset = centerY % 2;
        int verticalDiff = 0;
        for (int row = 0; row < size / 2 + 1; row++) {
            int shift = row;
            for (int column = 0; column < row * 2 + 1; column++) {
                if (horizontalOffset != 0) {
                    verticalDiff = -(centerY + column) % 2;
                }
                this.occupancy[centerX + shift + horizontalOffset + verticalDiff][centerY + column] = fillType;
                if (column % 2 == 0) {
                    shift--;
                }
            }
        }
    }

    /**
     * Empties the cells of a size by height parallelogram, using the same walk as fillRectPattern,
     * chosen by pattern. Pattern 0 clears every cell. Patterns 2 to 5 clear the outline without,
     * in turn, the left edge, the right edge, row 0 or the last row. Patterns 1, 6 and 7 clear the
     * full outline with gaps at the middle column and/or middle row. Pattern 8 clears the second
     * column and row, and pattern 9 the middle column and row. Other patterns clear nothing.
     */
    public void clearShape(int x, int y, int size, int height, int pattern)
    {
        int horizontalOffset = y % 2;
        int verticalDiff = 0;

        for (int i = 0; i < height; i++) {
            int columnvariable = y + i;
            int rowModulo = columnvariable % 2;
            if (rowModulo != 0) {
                verticalDiff++;
            }

            for (int j = 0; j < size; j++) {
                int rowFinal = x + j - verticalDiff + horizontalOffset - j / 2;
                if (rowModulo == 0 && j % 2 != 0) {
                    rowFinal--;
                }

                boolean inside = rowFinal >= 0 && rowFinal < 25 && columnvariable >= 0 && columnvariable < 56;
                int fill;
                switch (pattern) {
                    case 0:
                        fill = inside ? 1 : 0;
                        break;
                    case 1:
                        // Example with size 5 and height 5: outline cells with j 2 or i 2 are
                        // skipped, leaving one gap in each side.
                        fill = inside && (j == 0 || j == size - 1 || i == 0 || i == height - 1) && j != size / 2 && i != height / 2 ? 1 : 0;
                        break;
                    case 2:
                        fill = inside && (j == size - 1 || i == 0 || i == height - 1) ? 1 : 0;
                        break;
                    case 3:
                        fill = inside && (j == 0 || i == 0 || i == height - 1) ? 1 : 0;
                        break;
                    case 4:
                        fill = inside && (j == 0 || j == size - 1 || i == height - 1) ? 1 : 0;
                        break;
                    case 5:
                        fill = inside && (j == 0 || j == size - 1 || i == 0) ? 1 : 0;
                        break;
                    case 6:
                        fill = inside && (j == 0 || j == size - 1 || i == 0 || i == height - 1) && j != size / 2 ? 1 : 0;
                        break;
                    case 7:
                        fill = inside && (j == 0 || j == size - 1 || i == 0 || i == height - 1) && i != height / 2 ? 1 : 0;
                        break;
                    case 8:
                        fill = inside && (j == 1 || i == 1) ? 1 : 0;
                        break;
                    case 9:
                        // Integer division happens first, so size 5 picks column 2.
                        fill = inside && (j == (int) Math.ceil(size / 2) || i == (int) Math.ceil(height / 2)) ? 1 : 0;
                        break;
                    default:
                        fill = 0;
                        break;
                }

                if (fill == 1) {
                    this.occupancy[rowFinal][columnvariable + j] = -1;
                }
            }
        }
    }

    /**
     * Mirror of blockShapeA reaching left. It covers the anchor, its left diagonals in rows ±1,
     * column - 1 in rows ±2, and column - 2 shifted by offset in rows ±1 and ±3. When a is false,
     * column - 1 in the anchor row is filled, and b adds column - 2. Every written cell must lie
     * on the board.
     */
    public void blockShapeC(int anchorX, int anchorY, int r, boolean a, boolean b, byte fillValue)
    {
        int offset;
        if (anchorY % 2 != 0) {
            offset = 1;
        } else {
            offset = 0;
        }
        this.occupancy[anchorX][anchorY] = fillValue;
        this.occupancy[anchorX - 1 + offset][anchorY + 1] = fillValue;
        this.occupancy[anchorX - 1 + offset][anchorY - 1] = fillValue;
        this.occupancy[anchorX - 1][anchorY + 2] = fillValue;
        if (!a) {
            this.occupancy[anchorX - 1][anchorY] = fillValue;
        }
        this.occupancy[anchorX - 1][anchorY - 2] = fillValue;
        this.occupancy[anchorX - 2 + offset][anchorY + 3] = fillValue;
        this.occupancy[anchorX - 2 + offset][anchorY + 1] = fillValue;
        this.occupancy[anchorX - 2 + offset][anchorY - 1] = fillValue;
        this.occupancy[anchorX - 2 + offset][anchorY - 3] = fillValue;
        if (b) {
            this.occupancy[anchorX - 2][anchorY] = fillValue;
        }
    }

    /**
     * Row n of the triangle (n from 0 to size/2) writes 2n + 1 cells from row startY - 2n down to
     * startY, starting at column startX and stepping along the left diagonal. Example with size 2
     * at (10, 20): (10, 20), then (10, 18), (9, 19) and (9, 20). When startY is odd, rowOffset
     * moves odd rows one column left.
     */
    public void fillTriangleUp(int startX, int startY, int size, byte fillValue)
    {
        int fillOffset = startY % 2;
        int rowOffset = 0;
        for (int i = 0; i < size / 2 + 1; i++) {
            int shift = i;
            for (int j = 0; j < i * 2 + 1; j++) {
                int back = i * 2;
                if (fillOffset != 0) {
                    rowOffset = -(startY + j - back) % 2;
                }
                this.occupancy[startX + shift + fillOffset + rowOffset - i][startY + j - back] = fillValue;
                if (j % 2 == 0) {
                    shift--;
                }
            }
        }
    }

    /**
     * Fill counterpart of applyRowPattern: at each listed offset, it fills a patterns[0] by
     * patterns[0] parallelogram with patternId through fillRectPattern, using the same odd-row
     * column correction.
     */
    public void applyPatternBytes(int startX, int startY, byte[] patterns, byte patternId)
    {
        // patterns: size byte, then pairs of column/row offsets to fill
        int oddRow = startY % 2 != 0 ? 1 : 0;
        byte kEnd = patterns[0];
        int patternsAmount = patterns.length / 2;
        int index = 1;
        for (int i = 0; i < patternsAmount; i++) {
            int col = patterns[index] + startX;
            int row = startY + patterns[index + 1];
            index += 2;
            this.fillRectPattern(col + ((startY - row) % 2 != 0 ? oddRow : 0), row, kEnd, kEnd, patternId);
        }
    }

    /**
     * Builds a diamond from a parallelogram of size - 2 by size - 2 starting two rows below y,
     * with four triangles of size - 2 around it. Example with size 6: a 4 by 4 fill from (x, y +
     * 2), and triangles anchored at columns x - 3 and x + 3 on rows y and y + 10.
     */
    public void fillDiamond(int x, int y, int size, byte fillValue)
    {
        int inner = size - 2;
        this.fillRectPattern(x, y + 2, inner, inner, fillValue);
        int half = size / 2;
        int left = x - half;
        this.fillTriangleDown(left, y, inner, fillValue);
        int right = x + half;
        int bottom = size * 2 + y - 2;
        this.fillTriangleUp(right, bottom, inner, fillValue);
        this.fillRowPyramid(right, y, inner, fillValue);
        this.fillTriangleLeft(left, bottom, inner, fillValue);
    }

    /**
     * Upward mirror of blockShapeB over rows anchorY - 4 to anchorY. It covers the anchor, its two
     * diagonals in row - 1, three cells in row - 2 (the middle one skipped when d is true) and
     * four in row - 3; when e is true, it also fills the anchor column in row - 4. Every written
     * cell must lie on the board.
     */
    public void blockShapeD(int anchorX, int anchorY, int r, boolean d, boolean e, byte fillValue)
    {
        int offset;
        if (anchorY % 2 != 0) {
            offset = 1;
        } else {
            offset = 0;
        }
        this.occupancy[anchorX][anchorY] = fillValue;
        this.occupancy[anchorX - 1 + offset][anchorY - 1] = fillValue;
        this.occupancy[anchorX + offset][anchorY - 1] = fillValue;
        this.occupancy[anchorX - 1][anchorY - 2] = fillValue;
        if (!d) {
            this.occupancy[anchorX][anchorY - 2] = fillValue;
        }
        this.occupancy[anchorX + 1][anchorY - 2] = fillValue;
        this.occupancy[anchorX - 2 + offset][anchorY - 3] = fillValue;
        this.occupancy[anchorX - 1 + offset][anchorY - 3] = fillValue;
        this.occupancy[anchorX + offset][anchorY - 3] = fillValue;
        this.occupancy[anchorX + 1 + offset][anchorY - 3] = fillValue;
        if (e) {
            this.occupancy[anchorX][anchorY - 4] = fillValue;
        }
    }

    /**
     * Step s fills 2s + 1 rows, from startY back to startY - 2s, in column startX + size/2 - s, so
     * the columns lengthen to the left. When startY is odd, verticalDiff moves even rows one
     * column right.
     */
    public void fillTriangleLeft(int startX, int startY, int size, byte fillValue)
    {
        int rightPadding = startY % 2;
        int step = 0;
        int verticalDiff = 0;
        while (true) {
            int half = size / 2;
            if (step >= half + 1) {
                return;
            }
            for (int j = 0; j < step * 2 + 1; j++) {
                if (rightPadding != 0) {
                    verticalDiff = -((startY - j) % 2) + rightPadding;
                }
                this.occupancy[startX + half - step + verticalDiff][startY - j] = fillValue;
            }
            step++;
        }
    }

    /**
     * Empties a width by rows parallelogram using the walk of fillRectPattern, skipping cells
     * whose column or starting row is off the board.
     */
    public void clearRect(int startX, int startY, int width, int rows)
    {
        int rightPadding = startY % 2;
        int verticalDiff = 0;

        for (int i = 0; i < rows; i++) {
            int columnvariable = startY + i;
            int rowModulo = columnvariable % 2;
            if (rowModulo != 0) {
                verticalDiff++;
            }

            for (int j = 0; j < width; j++) {
                int rowFinal = startX + j - verticalDiff + rightPadding - j / 2;
                if (rowModulo == 0 && j % 2 != 0) {
                    rowFinal--;
                }

                if (rowFinal >= 0 && rowFinal < 25 && columnvariable >= 0 && columnvariable < 56) {
                    this.occupancy[rowFinal][columnvariable + j] = -1;
                }
            }
        }
    }

    /**
     * Hides the old window, derives the new one from the camera centre and shows it. Example:
     * camera x 1000 in a 1280-wide view gives (1000 - 640) / 256 = 1.4, so column 1. Camera y 3500
     * in a 720-high view gives (3500 - 360) / 64 = 49; with 12 visible rows that passes 55, so it
     * is lowered to 56 - 12 - 1 = 43. Negative results become 0.
     */
    public void centerCameraOnGrid()
    {
        this.updateVisibleRange();
        Vector3 position = this.screen.mainCamera.position;
        if ((this.viewCol = (int) ((position.x - this.viewWidth / 2) / 256.0F)) < 0)
        {
            this.viewCol = 0;
        }

        if ((this.viewRow = (int) ((position.y - this.viewHeight / 2) / 64.0F)) < 0)
        {
            this.viewRow = 0;
        }

        if (this.viewRow + this.visibleRows > 55)
        {
            this.viewRow = 56 - this.visibleRows - 1;
        }

        this.hideTiles();
    }
}
