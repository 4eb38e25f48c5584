/*
 * Runs the popup for a harvester building on the tile grid. showBuilding lays out three stacked
 * background images, four harvest-tier slots and an upgrade bar beside the building, records the
 * tile and its BoardState, and shows the panel. update then refreshes affordability marks and
 * handles the close button, slot clicks, the upgrade bar and taps outside the panel. Slot clicks
 * lead to startHarvest and the upgrade bar to startBuildOrUpgrade; both spend resources from
 * game.randomizer and start a timer on the tile. The constructor also writes the harvester's
 * config into game.specialState.configs[2].
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

public class HarvestPanel {
    /**
     * Holds the three background images, while slotGroup holds the close button, title label and
     * slot widgets; setPanelVisible adds and removes the two groups separately.
     */
    public Group panelGroup;
    public Group slotGroup;
    public Image topImage;
    public Image middleImage;
    public Image bottomImage;
    /**
     * Four harvest tiers, indexed like the first index of the config's colCounts, leftCells and
     * rightCells; laid out two by two, with 0 and 1 on the upper row and 2 and 3 below.
     */
    public ResourcePanel13[] slots;
    public BitmapLabel titleLabel;
    private Button closeButton;
    private Stage stage;
    private GameScreen game;
    /**
     * The y of bottomImage, i.e. the panel's lowest edge; refreshed whenever the images are
     * repositioned and used as the base for slot and close-button placement.
     */
    private float bottomY;

    /**
     * Grid row and column (first and second index into tileGrid.cells) of the shown building, set
     * by showBuilding.
     */
    private int panelIdx;
    private int slotIdx;
    /**
     * Tile data and config of the shown building, set in showBuilding; update dereferences both,
     * so showBuilding has to run first.
     */
    private TileState activeHarvester;
    private BoardState currentLevelData;
    private ResourceUpgradeView harvestBar;
    /**
     * Upgrade durations in seconds per level; initBuildingConfig copies them into the config's
     * scores, which startBuildOrUpgrade multiplies by 1000 for a millisecond timer and
     * showBuilding formats for display.
     */
    public static final int[] DURATIONS = new int[]{3600, 7200, 21600, 43200};

    public HarvestPanel(GameScreen gameRef, Stage stageRef) {
        this.slots = new ResourcePanel13[4];
        this.game = gameRef;
        this.stage = stageRef;

        this.panelGroup = new Group();
        this.slotGroup = new Group();

        // The panel is three stacked images: top and bottom caps around a middle piece whose
        // height showBuilding later replaces.
        this.topImage = new Image(this.game.saveManager.atlas.findRegion("resourcebgt"));
        this.panelGroup.addActor(this.topImage);
        this.topImage.setZIndex(0);

        this.middleImage = new Image(this.game.saveManager.atlas.findRegion("resourcebgm"));
        this.panelGroup.addActor(this.middleImage);
        this.topImage.setZIndex(1);

        this.bottomImage = new Image(this.game.saveManager.atlas.findRegion("resourcebgb"));
        this.panelGroup.addActor(this.bottomImage);
        this.topImage.setZIndex(2);

        // Initial layout: the top image is centred on the UI camera width and hung below the 720
        // line with a gap of 2% of its own height, and the middle and bottom images sit directly
        // below it at the same x.
        int centerX = this.game.camera.width / 2;
        this.topImage.setX((float) centerX - this.topImage.getWidth() / 2.0F);
        this.topImage.setY(720.0F - this.topImage.getHeight() * 1.02F);

        this.topImage.setZIndex(0);
        this.middleImage.setX(this.topImage.getX());
        this.middleImage.setY(this.topImage.getY() - this.middleImage.getHeight());

        this.bottomImage.setX(this.topImage.getX());
        this.bottomImage.setY(this.middleImage.getY() - this.bottomImage.getHeight());

        // Cached here because the slot and close-button placement below read it through
        // getBottomY.
        this.bottomY = this.bottomImage.getY();

        // The close button sits in the top-right corner, pulled in by 85% of its width both from
        // the right edge and from the panel top, so 15% of it overhangs.
        this.closeButton = new Button(this.game.saveManager.atlas.findRegion("resourcex"), this.game.saveManager.atlas.findRegion("white"), this.slotGroup, this.game.stageHelper);
        
        this.closeButton.setX((int) (this.topImage.getX() + this.topImage.getWidth() - closeButton.getWidth() * 0.85F));
        this.closeButton.setY((int) (this.getBottomY() + this.getTotalHeight() - closeButton.getWidth() * 0.85F));
        this.closeButton.setVisible4(true);

        for(int i = 0; i < 4; ++i) {
            this.slots[i] = new ResourcePanel13(this.game, this, this.slotGroup, i);
        }

        // Columns: with slot width w and panel centre c, the left slots start at c - 1.045w and
        // the right ones at c + 0.045w, leaving a 0.09w gap centred on c; for w = 200 that is c -
        // 209 and c + 9.
        slots[0].setOriginX((int)(this.topImage.getX() + this.topImage.getWidth() / 2.0F - (float)this.slots[0].getPanelWidth() * 1.045F));
        slots[1].setOriginX((int)(this.topImage.getX() + this.topImage.getWidth() / 2.0F + (float)this.slots[0].getPanelWidth() * 0.045F));
        slots[2].setOriginX((int)(this.topImage.getX() + this.topImage.getWidth() / 2.0F - (float)this.slots[0].getPanelWidth() * 1.045F));
        slots[3].setOriginX((int)(this.topImage.getX() + this.topImage.getWidth() / 2.0F + (float)this.slots[0].getPanelWidth() * 0.045F));
        // Rows sit at 56% and 22% of the total panel height above its bottom edge; showBuilding
        // redoes this with fractions that depend on the layout.
        slots[0].setOriginY((int)((float)this.getBottomY() + (float)this.getTotalHeight() * 0.56F));
        slots[1].setOriginY((int)((float)this.getBottomY() + (float)this.getTotalHeight() * 0.56F));
        slots[2].setOriginY((int)((float)this.getBottomY() + (float)this.getTotalHeight() * 0.22F));
        slots[3].setOriginY((int)((float)this.getBottomY() + (float)this.getTotalHeight() * 0.22F));

        // Each tier slot takes its title from its own settings field.
        slots[0].setTitle(this.game.settings.lastRound);
        slots[1].setTitle(this.game.settings.lastStep);
        slots[2].setTitle(this.game.settings.lastTurn);
        slots[3].setTitle(this.game.settings.selectedIndex);
        
        this.titleLabel = new BitmapLabel("-", this.game.saveManager.atlas4, this.slotGroup);
        // The shadow falls 2 units vertically with no horizontal shift.
        this.titleLabel.shadowOffsetX = 0.0F;
        this.titleLabel.shadowOffsetY = 2.0F;

        this.harvestBar = new ResourceUpgradeView(this.game, this);
        // Runs after harvestBar exists and overwrites the harvester entry in configs[2] each time
        // a panel is constructed.
        this.initBuildingConfig();
    }

    /**
     * Sum of the three image heights; the middle image's height is whatever showBuilding last set,
     * so the result follows the current layout.
     */
    private int getTotalHeight() {
        return (int)(this.bottomImage.getHeight() + this.middleImage.getHeight() + this.topImage.getHeight());
    }

    // Fills in the harvester's harvest tiers and its upgrade costs and times.
    private void initBuildingConfig() {
        // A fresh BoardState replaces slot 2, discarding any earlier values there; its label comes
        // from settings.bonusState[2].
        game.specialState.configs[2] = new BoardState();
        BoardState config = game.specialState.configs[2];
        config.label = game.settings.bonusState[2];

        // Per harvest tier t: colCounts[t] is the run length in seconds (1800 for tier 0), and the
        // [t][k] pairs of leftCells resource id and rightCells amount are the cost that update
        // checks and startHarvest consumes. Tiers 2 and 3 set only cost index 1, and every entry
        // left unset keeps the new object's default.
        config.colCounts[0] = 1800;
        config.leftCells[0][0] = 106;
        config.rightCells[0][0] = 25;
        config.leftCells[0][1] = 300;
        config.rightCells[0][1] = 100;
        config.topCells[0][1] = 301;
        config.bottomCells[0][1] = 10;

        config.colCounts[1] = 3600;
        config.leftCells[1][0] = 110;
        config.rightCells[1][0] = 25;
        config.leftCells[1][1] = 300;
        config.rightCells[1][1] = 200;
        config.topCells[1][1] = 301;
        config.bottomCells[1][1] = 25;

        config.colCounts[2] = 43200;
        config.leftCells[2][1] = 302;
        config.rightCells[2][1] = 2;
        config.topCells[2][1] = 301;
        config.bottomCells[2][1] = 75;

        config.colCounts[3] = 86400;
        config.leftCells[3][1] = 302;
        config.rightCells[3][1] = 3;
        config.topCells[3][1] = 301;
        config.bottomCells[3][1] = 150;

        // Upgrade data per level i: scores[i] from DURATIONS, plus id/amount cost pairs in
        // rowTypes/rowFlags at indices 0, 1 and 3. Levels 0-1 use ids i+102 and i+105, levels 2-3
        // use i+113 and i+115; e.g. level 2 costs 1500 of id 115, 1500 of id 117 and 3000 of id
        // 300.
        for(int i = 0; i < 4; ++i) {
            config = game.specialState.configs[2];
            config.scores[i] = DURATIONS[i];
            
            if (i < 2) {
                config.rowTypes[i][0] = i + 102;
                config.rowFlags[i][0] = (i + 1) * 500;
                config.rowTypes[i][1] = i + 105;
                config.rowFlags[i][1] = (i + 1) * 500;
            } else {
                config.rowTypes[i][0] = i + 113;
                config.rowFlags[i][0] = (i + 1) * 500;
                config.rowTypes[i][1] = i + 115;
                config.rowFlags[i][1] = (i + 1) * 500;
            }

            config.rowTypes[i][3] = 300;
            config.rowFlags[i][3] = (i + 1) * 1000;
            config.startPoints[i][1] = 301;
            config.endPoints[i][1] = (i + 1) * 50;
        }
    }

    /**
     * Handles input for the open panel, but only while the shown tile is idle (no harvest end time
     * and no build timer); once the tile is busy the panel hides itself. The close button is
     * checked first and, when clicked, the other controls are skipped for that call.
     */
    public void update() {
        Cell2 cell = this.game.world.tileGrid.cells[this.panelIdx][this.slotIdx];

        if (cell.data.lastTime == 0L && cell.data.timer == 0L) {
            int j;

            // Refreshes affordability marks: an entry is active when the held count of its
            // resource id reaches the required amount. The upgrade bar uses the current level's
            // rowTypes/rowFlags and is skipped once choice reaches 4; slot j uses tier j's
            // leftCells/rightCells pairs.
            for(j = 0; j < 4; ++j) {
                if (this.activeHarvester.choice < 4) {
                    this.harvestBar.setSlotActive(j, this.game.randomizer.counts[this.currentLevelData.rowTypes[this.activeHarvester.choice][j]] >= this.currentLevelData.rowFlags[this.activeHarvester.choice][j]);
                }

                for(int k = 0; k < 4; ++k) {
                    this.slots[j].setSlotActive(k, (this.game.randomizer.counts[this.currentLevelData.leftCells[j][k]] >= this.currentLevelData.rightCells[j][k]));
                }
            }

            // Closing discards any clicks pending on the slot buttons and the upgrade bar, and
            // sets game.pauseFlag as every closing path here does.
            if (this.closeButton.consumeClick()) {
                this.game.level.board.hideHighlights();
                this.setPanelVisible(false);

                for(j = 0; j < 4; ++j) {
                    this.slots[j].progressBar.consumeClick();
                }

                this.harvestBar.timeDisplay.consumeClick();
                this.game.pauseFlag = true;
                this.game.saveManager.playSound("xout");
            } else {
                for(j = 0; j < 4; ++j) {
                    // A slot click closes the panel before acting. The cost is checked against the
                    // config found from the tile's levelKey; when short, the mission panel gets
                    // each resource id with its shortfall, required minus held (100 needed with 60
                    // held gives 40; covered resources give zero or less), plus the tile position,
                    // the constant 13 and the tier.
                    if (this.slots[j].progressBar.consumeClick()) {
                        this.game.level.board.hideHighlights();
                        this.game.pauseFlag = true;
                        this.setPanelVisible(false);
                        BoardState state = this.game.specialState.findConfig(cell.data.levelKey);
                        ResourceStore bag = this.game.randomizer;
                        
                        if (bag.canAfford(state.leftCells[j][0], state.rightCells[j][0], 
                                        state.leftCells[j][1], state.rightCells[j][1], 
                                        state.leftCells[j][2], state.rightCells[j][2], 
                                        state.leftCells[j][3], state.rightCells[j][3])) {
                            this.startHarvest(this.panelIdx, this.slotIdx, j);
                        } else {
                            MissionPanel2 queue = this.game.npcState;
                            queue.showResourceMission(
                                state.leftCells[j][0], state.rightCells[j][0] - this.game.randomizer.counts[state.leftCells[j][0]], 
                                state.leftCells[j][1], state.rightCells[j][1] - this.game.randomizer.counts[state.leftCells[j][1]], 
                                state.leftCells[j][2], state.rightCells[j][2] - this.game.randomizer.counts[state.leftCells[j][2]], 
                                state.leftCells[j][3], state.rightCells[j][3] - this.game.randomizer.counts[state.leftCells[j][3]], 
                                this.panelIdx, this.slotIdx, 13, j, 
                                (int)this.topImage.getX(), (int)this.titleLabel.getOffsetY(), true
                            );
                        }
                    }
                }

                // The upgrade bar's time display acts as its button and starts an upgrade with
                // isInfo false, so the "upgrade" sound plays.
                if (this.harvestBar.timeDisplay.consumeClick()) {
                    this.game.level.board.hideHighlights();
                    this.game.pauseFlag = true;
                    this.setPanelVisible(false);
                    this.startBuildOrUpgrade(this.panelIdx, this.slotIdx, this.activeHarvester, false);
                }

                // A tap registered on the world is mapped from screen pixels into the UI camera's
                // coordinates through its viewport, then tested against the panel rectangle
                // running from topImage's left to right edge and from bottomImage's bottom to
                // topImage's top.
                if (this.game.world.tapCell != null) {
                    Vector3 touch = new Vector3((float)Gdx.input.getX(), (float)Gdx.input.getY(), 0.0F);
                    this.game.camera.viewport.unproject(touch);

                    // a press outside the panel closes it
                    if (touch.x < this.topImage.getX() || 
                        touch.x > this.topImage.getX() + this.topImage.getWidth() || 
                        touch.y < this.bottomImage.getY() || 
                        touch.y > this.topImage.getY() + this.topImage.getHeight()) {
                        
                        this.game.world.hideHighlights();
                        this.game.pauseFlag = true;
                        this.setPanelVisible(false);

                        // Pending clicks on every control are discarded, as on the close-button
                        // path.
                        this.closeButton.consumeClick();
                        
                        for(int k = 0; k < 4; ++k) {
                            this.slots[k].progressBar.consumeClick();
                        }

                        this.harvestBar.timeDisplay.consumeClick();
                        this.game.saveManager.playSound("xout");
                    }
                }
            }
        } else {
            // The tile is harvesting or being built, so the panel is not kept open.
            this.setPanelVisible(false);
        }
    }

    /**
     * i and j are the tile's grid row and column, state the harvest tier; does nothing unless the
     * tile is idle. The costs are consumed without an affordability check here, so callers check
     * canAfford first, as update does.
     */
    public void startHarvest(int i, int j, int state) {
        Cell2 cell = this.game.world.tileGrid.cells[i][j];

        if (cell.data.timer == 0L && cell.data.lastTime == 0L) {
            this.game.gameEffects.onItemCollected(15);
            BoardState harvesterConfig = this.game.specialState.findConfig(cell.data.levelKey);
            
            for(int k = 0; k < 4; ++k) {
                this.game.randomizer.consume(harvesterConfig.leftCells[state][k], harvesterConfig.rightCells[state][k]);
            }

            // The tier and the end time go to activeHarvester, the tile recorded by showBuilding,
            // while locked is set on the cell at i, j; from update these are the same tile.
            this.activeHarvester.tier = state;
            cell.locked = true;
            // The end time is in milliseconds: with tier 0 (1800 s) it is now + 1,800,000.
            this.activeHarvester.lastTime = this.game.world.now + harvesterConfig.colCounts[state] * 1000;
            // autoHarvest is a single flag on the world, not on the tile.
            this.game.world.autoHarvest = true;

            // Every stalled tile on the 25 by 56 grid is then revisited: rank 1 tiles credit the
            // two id/amount pairs from their achievements config at their own tier, rank 5 tiles
            // have lastTime cleared and credit their exhibit upgrade pairs, and stalled tiles
            // inside the visible window get collectBadge.
            for(int coolRow = 0; coolRow < 25; ++coolRow) {
                for(int coolCol = 0; coolCol < 56; ++coolCol) {
                    TileState rebel = this.game.world.tileGrid.cells[coolRow][coolCol].data;

                    if (rebel.stalled) {
                        if (rebel.rank == 1) {
                            BoardState specialEff = this.game.achievements.find(rebel.levelKey);
                            
                            for(int eff = 0; eff < 2; ++eff) {
                                this.game.randomizer.addValue(
                                    specialEff.topCells[this.game.world.tileGrid.cells[coolRow][coolCol].data.tier][eff],
                                    specialEff.bottomCells[this.game.world.tileGrid.cells[coolRow][coolCol].data.tier][eff]
                                );
                            }
                        }

                        if (this.game.world.tileGrid.cells[coolRow][coolCol].data.rank == 5) {
                            rebel.lastTime = 0L;
                            BoardState exhibitBoost = this.game.exhibit.getUpgradeData(rebel.levelKey);
                            
                            for(int eff = 0; eff < 2; ++eff) {
                                this.game.randomizer.addValue(
                                    exhibitBoost.topCells[this.game.world.tileGrid.cells[coolRow][coolCol].data.tier][eff],
                                    exhibitBoost.bottomCells[this.game.world.tileGrid.cells[coolRow][coolCol].data.tier][eff]
                                );
                            }
                        }

                        // Window: coolRow strictly within 2 of viewCol (viewCol 10 gives rows 9 to
                        // 11), and coolCol above viewRow - 4 and below viewRow + visibleRows.
                        if (coolRow > this.game.world.viewCol - 2 && 
                            coolRow < this.game.world.viewCol + 2 && 
                            coolCol < this.game.world.viewRow + this.game.world.visibleRows && 
                            coolCol > this.game.world.viewRow - 4) {
                            this.game.world.tileGrid.cells[coolRow][coolCol].collectBadge();
                        }
                    }
                }
            }

            this.game.saveManager.playSound("harvesterstart");
            // Clears the tile's drag and placeholder flags, as startBuildOrUpgrade also does after
            // spending.
            cell.dragging = false;
            cell.placeholderShown = false;
        }
    }

    public float getBottomY() {
        return this.bottomY;
    }

    /**
     * Sets the title text, then fits and places it over the top image.
     */
    public void setTitle(String text) {
        this.titleLabel.setText(text, this.game.saveManager.atlas4, this.slotGroup);

        float scale = 1.4F;
        this.titleLabel.setScale3(1.4F, 1.4F);
        // Shrinks from scale 1.4 in steps of 0.1 until the text fits in 82% of the panel width; if
        // 1.4 and 1.3 are too wide it settles at 1.2.
        while (this.titleLabel.getTextWidth() > this.topImage.getWidth() * 0.82F) {
            scale -= 0.1F;
            this.titleLabel.setScale3(scale, scale);
        }

        this.titleLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        this.titleLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
        this.titleLabel.setLayer(1);
        // Centred on the panel, then shifted left by a quarter of the close button's width.
        this.titleLabel.layoutX(this.topImage.getX() + this.topImage.getWidth() / 2.0F - this.titleLabel.getTextWidth() / 2.0F - (this.closeButton.getWidth() / 4));
        
        // The y starts at topImage's y minus 10% of its height and is raised by maxHeight times
        // the amount the label shrank, e.g. 0.2 × maxHeight at scale 1.2.
        float scaleDiff = 1.4F - this.titleLabel.getScaleX();
        this.titleLabel.layoutY(this.topImage.getY() - this.topImage.getHeight() * 0.1F + this.titleLabel.getMaxHeight() * scaleDiff);
    }

    /**
     * Opens the panel for the building at grid row i, column j, or hides it when that tile is
     * busy. The layout is rebuilt and the tile and its config recorded; if findConfig returns null
     * the layout still changes but visibility is left as it was.
     */
    public void showBuilding(int i, int j) {
        Cell2 origin = this.game.world.tileGrid.cells[i][j];

        if (origin.data.lastTime != 0L || origin.data.timer != 0L) {
            this.setPanelVisible(false);
            return;
        }

        // building's world x to screen x, then scaled to the camera width
        float v = origin.mainImage.getX() - this.game.level.camera.position.x;
        int offX = this.game.level.viewWidth / 2;
        // 85 is added in view units before scaling to the UI camera. Example: viewWidth 1280,
        // camera width 960, building at 640 in view space gives (640 + 85) * 960 / 1280 = 543 with
        // integer division.
        int buildingX = (int)(v + (float)offX) + 85;
        int targetX = buildingX * this.game.camera.width / this.game.level.viewWidth;

        // Clamped so the whole panel stays at least margin from both screen edges.
        if (targetX < this.game.camera.margin) {
            targetX = this.game.camera.margin;
        }

        if (targetX > this.game.camera.width - this.game.camera.margin - this.topImage.getWidth()) {
            targetX = (int)((float)this.game.camera.width - (float)this.game.camera.margin - this.topImage.getWidth());
        }
        this.topImage.setX((float) targetX);

        // The previous middle image is taken off the group here and a new one with the chosen
        // height is created below.
        if (this.middleImage != null) {
            this.middleImage.setVisible(false);
            this.middleImage.remove();
            this.middleImage = null;
        }

        TileState local = origin.data;
        int baseH;
        int middleH;
        int maxedLayout;

        // a fully upgraded building shows a shorter panel
        if (local.choice >= local.nextLevel) {
            baseH = 434;
            middleH = 434;
            maxedLayout = 1;
        } else {
            baseH = 544;
            middleH = 544;
            maxedLayout = 0;
        }

        // Full panel height, computed before the new middle image exists; baseH equals middleH, so
        // it matches getTotalHeight after layout.
        int totalH = (int)((float)baseH + this.topImage.getHeight() + this.bottomImage.getHeight());

        this.middleImage = new Image(this.game.saveManager.atlas.findRegion("resourcebgm"));
        this.panelGroup.addActor(this.middleImage);
        this.middleImage.setHeight((float) middleH);
        this.topImage.setX(this.topImage.getX());
        this.middleImage.setX(this.topImage.getX());
        this.bottomImage.setX(this.topImage.getX());
        // Centres the panel vertically on y = 360: its top lands at 360 + total/2, so caps of 60
        // each around a middle of 544 put the top at 692 and the bottom at 28.
        this.topImage.setY((this.topImage.getHeight() + (float) middleH + this.bottomImage.getHeight()) / 2.0F + 360.0F - this.topImage.getHeight());
        this.middleImage.setY(this.topImage.getY() - this.middleImage.getHeight());
        this.bottomImage.setY(this.middleImage.getY() - this.bottomImage.getHeight());
        
        this.bottomY = this.bottomImage.getY();
        // Re-establishes the draw order after the new middle image was appended last.
        this.topImage.setZIndex(0);
        this.middleImage.setZIndex(1);
        this.bottomImage.setZIndex(2);
        
        // Same corner rule as in the constructor, applied to the new position.
        this.closeButton.setX((int)(this.topImage.getX() + this.topImage.getWidth() - closeButton.getWidth() * 0.85F));
        this.closeButton.setY((int)((float)this.getBottomY() + (float)this.getTotalHeight() - closeButton.getWidth() * 0.85F));
        
        slots[0].setOriginX((int)(this.topImage.getX() + this.topImage.getWidth() / 2.0F - (float)this.slots[0].getPanelWidth() * 1.045F));
        slots[1].setOriginX((int)(this.topImage.getX() + this.topImage.getWidth() / 2.0F + (float)this.slots[0].getPanelWidth() * 0.045F));
        slots[2].setOriginX((int)(this.topImage.getX() + this.topImage.getWidth() / 2.0F - (float)this.slots[0].getPanelWidth() * 1.045F));
        slots[3].setOriginX((int)(this.topImage.getX() + this.topImage.getWidth() / 2.0F + (float)this.slots[0].getPanelWidth() * 0.045F));

        // Slot rows as fractions of totalH above the bottom edge: 55.5% and 22% in the full
        // layout, 47% and 6.5% in the shorter one.
        if (maxedLayout == 0) {
            this.slots[0].setOriginY((int)(this.getBottomY() + 0.0F + (float)totalH * 0.555F));
            this.slots[1].setOriginY((int)((float)this.getBottomY() + 0.0F + (float)totalH * 0.555F));
            this.slots[2].setOriginY((int)((float)this.getBottomY() + 0.0F + (float)totalH * 0.22F));
            this.slots[3].setOriginY((int)((float)this.getBottomY() + 0.0F + (float)totalH * 0.22F));
        } else {
            this.slots[0].setOriginY((int)((float)this.getBottomY() + (float)totalH * 0.47F));
            this.slots[1].setOriginY((int)((float)this.getBottomY() + (float)totalH * 0.47F));
            this.slots[2].setOriginY((int)((float)this.getBottomY() + (float)totalH * 0.065F));
            this.slots[3].setOriginY((int)((float)this.getBottomY() + (float)totalH * 0.065F));
        }

        // The upgrade bar realigns after the images have moved.
        this.harvestBar.realignHorizontal();
        this.harvestBar.realignVertical();

        // update, startHarvest and the mission offsets later rely on these four fields.
        this.activeHarvester = origin.data;
        this.panelIdx = i;
        this.slotIdx = j;
        this.currentLevelData = this.game.specialState.findConfig(this.activeHarvester.levelKey);

        if (this.currentLevelData != null) {
            // The title reads the label, a dash, settings.levelName and the current level number.
            this.setTitle(this.currentLevelData.label + " - " + this.game.settings.levelName + " " + this.activeHarvester.choice);
            this.harvestBar.setPanelVisible(true);
            this.harvestBar.setTitle(this.activeHarvester.choice);
            this.harvestBar.setTimeText(this.game.formatTime(this.currentLevelData.scores[this.activeHarvester.choice]));

            // Upgrade bar entry k shows the current level's rowTypes/rowFlags pair, flagged
            // affordable when the held count reaches the amount.
            for(int k = 0; k < 4; ++k) {
                this.harvestBar.updateSlot(
                    k, this.currentLevelData.rowTypes[this.activeHarvester.choice][k], 
                    this.currentLevelData.rowFlags[this.activeHarvester.choice][k], 
                    this.game.randomizer.counts[this.currentLevelData.rowTypes[this.activeHarvester.choice][k]] >= this.currentLevelData.rowFlags[this.activeHarvester.choice][k]
                );
            }

            // Each tier slot k shows rowCounts[k], its run time colCounts[k] formatted (as clock
            // text and as caption) and its four leftCells/rightCells cost entries with
            // affordability.
            for(int k = 0; k < 4; ++k) {
                slots[k].setBird(this.currentLevelData.rowCounts[k]);
                
                for(int m = 0; m < 4; ++m) {
                    slots[k].setClockText(this.game.formatTime(this.currentLevelData.colCounts[k]));
                    this.slots[k].setSlot(
                        m, this.currentLevelData.leftCells[k][m], this.currentLevelData.rightCells[k][m], 
                        this.game.randomizer.counts[this.currentLevelData.leftCells[k][m]] >= this.currentLevelData.rightCells[k][m]
                    );
                }
                
                for(int m = 0; m < 2; ++m) {
                    this.slots[k].setCaption(this.game.formatTime(this.currentLevelData.colCounts[k]));
                }
            }

            // Slot k is unlocked only when the level exceeds k: level 0 locks all four, level 2
            // unlocks slots 0 and 1.
            for(int k = 0; k < 4; ++k) {
                if (this.activeHarvester.choice <= k) {
                    slots[k].showLocked();
                } else {
                    slots[k].showUnlocked();
                }
            }

            // At the last level the upgrade bar, filled above, is hidden again.
            if (origin.data.choice >= origin.data.nextLevel) {
                this.harvestBar.setPanelVisible(false);
            }

            this.setPanelVisible(true);
            this.game.saveManager.playSound("harvester");
        }
    }

    /**
     * Showing adds each group to the stage only when it has no parent, so repeated calls do not
     * add it twice; hiding removes both. Either way game.specialState.active and
     * game.isTutorialDone take the new visibility.
     */
    public void setPanelVisible(boolean visible) {
        if (visible) {
            if (!this.panelGroup.hasParent()) {
                this.stage.addActor(this.panelGroup);
                this.panelGroup.setVisible(true);
            }

            if (!this.slotGroup.hasParent()) {
                this.stage.addActor(this.slotGroup);
                this.slotGroup.setVisible(true);
            }
        } else {
            this.panelGroup.setVisible(false);
            this.slotGroup.setVisible(false);
            this.panelGroup.remove();
            this.slotGroup.remove();
        }

        this.game.specialState.active = visible;
        this.game.isTutorialDone = visible;
    }

    /**
     * Starts an upgrade, or with isInfo a build that also calls cell.cancelBuild, on the tile at
     * row, col using activeBuilding's level costs. Returns early when the tile is busy, or shows
     * the pet mission when nearestWorker finds no worker. On success the worker goes to the tile,
     * the costs are consumed and the timer is set to now plus the level's scores entry in
     * milliseconds (level 1: 7200 s gives now + 7,200,000).
     */
    public void startBuildOrUpgrade(int row, int col, TileState activeBuilding, boolean isInfo) {
        TileBoard board = this.game.world;
        Cell2 cell = board.tileGrid.cells[row][col];

        if (cell.data.timer != 0L || cell.data.lastTime != 0L) {
            return;
        }

        if (board.nearestWorker(row, col) == null) {
            this.game.npcState.showPetMission(row, col);
            return;
        }

        BoardState state = this.game.specialState.findConfig(activeBuilding.levelKey);
        int choice = activeBuilding.choice;

        if (this.game.randomizer.canAfford(
                state.rowTypes[choice][0], state.rowFlags[choice][0], 
                state.rowTypes[choice][1], state.rowFlags[choice][1], 
                state.rowTypes[choice][2], state.rowFlags[choice][2], 
                state.rowTypes[choice][3], state.rowFlags[choice][3]
            )) {

            // The worker's row selects the squad and its col the unit that moveToTile then sends
            // to this tile.
            CellIndex worker = this.game.world.nearestWorker(row, col);
            activeBuilding.targetY = worker.row;
            activeBuilding.targetX = worker.col;
            // Math.max guards the scores index against a negative choice.
            activeBuilding.timer = this.game.world.now + state.scores[Math.max(0, choice)] * 1000;
            
            this.game.world.squads[activeBuilding.targetY].units[activeBuilding.targetX].moveToTile(row, col, 4);
            
            for(int i = 0; i < 4; ++i) {
                this.game.randomizer.consume(state.rowTypes[choice][i], state.rowFlags[choice][i]);
            }

            if (isInfo) {
                cell.cancelBuild();
                this.game.saveManager.playSound("startbuild");
            } else {
                this.game.saveManager.playSound("upgrade");
            }

            cell.dragging = false;
            cell.placeholderShown = false;
        } else {
            MissionPanel2 queue = this.game.npcState;
            // When short, shows the same shortfall mission as a harvest slot, with the constant 14
            // and the level in place of 13 and the tier.
            queue.showResourceMission(
                state.rowTypes[choice][0], state.rowFlags[choice][0] - this.game.randomizer.counts[state.rowTypes[choice][0]], 
                state.rowTypes[choice][1], state.rowFlags[choice][1] - this.game.randomizer.counts[state.rowTypes[choice][1]], 
                state.rowTypes[choice][2], state.rowFlags[choice][2] - this.game.randomizer.counts[state.rowTypes[choice][2]], 
                state.rowTypes[choice][3], state.rowFlags[choice][3] - this.game.randomizer.counts[state.rowTypes[choice][3]], 
                row, col, 14, choice, 
                (int)this.topImage.getX(), (int)this.titleLabel.getOffsetY(), true
            );
        }
    }
}
