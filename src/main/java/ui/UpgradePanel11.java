/*
 * Shows a panel next to a board tile listing the costs, build duration and rewards for that tile's
 * current choice, and starts the build when confirmed. open(row, col) stores the tile, its row and
 * column and its BoardState, lays out the three background images and the ResourcePanel14, and
 * adds the root and overlay groups to the stage. refresh() is then polled while the panel is open:
 * it updates affordability and handles the close button, the action button and taps outside the
 * panel. placeUpgrade spends the four costs, assigns the nearest worker and sets the tile's finish
 * time. The level table is built once in the constructor and looked up by the number after '-' in
 * a tile's levelKey.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

public class UpgradePanel11
{
    /**
     * Set by open and placeUpgrade; refresh reads its choice and levelKey, so open must run before
     * refresh.
     */
    private TileState selectedTile;
    private int row, col;
    public boolean upgradeOpen = false;
    /**
     * BoardState picked by open; refresh uses it for affordability and placeUpgrade for the
     * duration.
     */
    private BoardState level;
    /**
     * Indexed by the number parsed in findLevel; every one of the eight slots is filled by
     * buildLevels.
     */
    private BoardState[] levels = new BoardState[8];
    private GameScreen screen;
    private Stage stage;
    public Group root, overlay;
    private Image topBg, bottomBg;
    private Image middleBg;
    private float panelBottomY;
    /**
     * Recomputed in open as button-panel height plus top and bottom image heights, and used there
     * to keep the panel above the lower margin.
     */
    private int bandHeight;
    private Button resourceBadge;
    public ResourcePanel14 upgradeButtons;
    public BitmapLabel costLabel;

    public UpgradePanel11(GameScreen screen, Stage stage)
    {
        this.screen = screen;
        this.stage = stage;
        root = new Group();
        overlay = new Group();

        // The panel background is made of a top, a stretchable middle and a bottom part.
        topBg = new Image(this.screen.saveManager.atlas.findRegion("upgradebgt"));
        root.addActor(topBg);
        topBg.setZIndex(0);
        middleBg = new Image(this.screen.saveManager.atlas.findRegion("upgradebgm"));
        root.addActor(middleBg);
        middleBg.setZIndex(1);
        bottomBg = new Image(this.screen.saveManager.atlas.findRegion("upgradebgb"));
        root.addActor(bottomBg);
        topBg.setZIndex(2);

        topBg.setX(this.screen.camera.width / 2 - topBg.getWidth() / 2);
        // Places the top image so its upper edge sits 2% of its height below 720; a 100-high image
        // gets Y 618 and its top edge is at 718.
        topBg.setY(720 - topBg.getHeight() * 1.02f);
        topBg.setZIndex(0);
        bottomBg.setX(topBg.getX());
        // The middle image has not been positioned yet here, so this is only a starting layout;
        // open and resizeMiddle reposition all three pieces.
        bottomBg.setY(middleBg.getY() - bottomBg.getHeight());
        panelBottomY = bottomBg.getY();
        bandHeight = (int)(topBg.getY() - bottomBg.getY());

        // Close button in the top-right corner of the panel
        resourceBadge = new Button(this.screen.saveManager.atlas.findRegion("resourcex"), this.screen.saveManager.atlas.findRegion("white"), overlay, this.screen.stageHelper);
        // The button overhangs the panel's right edge by 15% of its width; a 40-wide button starts
        // 34 units left of that edge.
        resourceBadge.setX((int)(topBg.getX() + topBg.getWidth() - resourceBadge.getWidth() * 0.85f));
        resourceBadge.setY((int)(getPanelBottomY() + contentHeight() - resourceBadge.getWidth() * 0.85f));
        resourceBadge.setVisible4(true);

        upgradeButtons = new ResourcePanel14(this.screen, this, 0);
        upgradeButtons.setX((int)(topBg.getX() + topBg.getWidth() / 2 - upgradeButtons.getPanelWidth() / 2));
        // The button block is raised by 21% of its own height above the panel bottom, the same
        // rule open uses.
        upgradeButtons.setY((int)(getPanelBottomY() + upgradeButtons.getPanelHeight() * 0.21f));

        costLabel = new BitmapLabel("-", this.screen.saveManager.atlas4, overlay);
        costLabel.shadowOffsetX = 0.0f;
        // Shadow falls 2 units vertically with no horizontal offset.
        costLabel.shadowOffsetY = 2.0f;
        buildLevels();
    }

    private int contentHeight()
    {
        return (int)(bottomBg.getHeight() + middleBg.getHeight() + topBg.getHeight());
    }

    /**
     * Fills the level table. Levels 0..4 share the same costs and differ only in rowCounts; levels
     * 6 and 7 define only row 0, so the other choices keep BoardState's defaults. In rows 1..3
     * and in level 5 the large amount is in column 3, while in row 0 of levels 0..4 it is in
     * column 0.
     */
    private void buildLevels()
    {
        // Levels 0..4 are identical except that every row's rowCounts holds the level number,
        // which open passes to setBuildingIndex.
        for (int i = 0; i < 5; i++) {
            levels[i] = new BoardState();
            levels[i].rowCounts[0] = i;
            levels[i].scores[0] = 2700;
            // Each row has four (type, amount) pairs: rowTypes indexes the randomizer's counts and
            // rowFlags is the amount needed, as refresh and placeUpgrade use them.
            levels[i].rowTypes[0][1] = 104;
            levels[i].rowFlags[0][1] = 50;
            levels[i].rowTypes[0][2] = 105;
            levels[i].rowFlags[0][2] = 50;
            levels[i].rowTypes[0][3] = 106;
            levels[i].rowFlags[0][3] = 50;
            levels[i].rowTypes[0][0] = 300;
            levels[i].rowFlags[0][0] = 500;
            // Only reward slot 1 is set here; slot 0 keeps BoardState's default and is still
            // passed to setReward by open.
            levels[i].startPoints[0][1] = 301;
            levels[i].endPoints[0][1] = 10;
            levels[i].rowCounts[1] = i;
            // scores holds the build duration in seconds: open formats it and placeUpgrade
            // multiplies it by 1000.
            levels[i].scores[1] = 1800;
            levels[i].rowTypes[1][0] = 104;
            levels[i].rowFlags[1][0] = 75;
            levels[i].rowTypes[1][1] = 105;
            levels[i].rowFlags[1][1] = 75;
            levels[i].rowTypes[1][2] = 106;
            levels[i].rowFlags[1][2] = 75;
            levels[i].rowTypes[1][3] = 300;
            levels[i].rowFlags[1][3] = 750;
            levels[i].startPoints[1][1] = 301;
            levels[i].endPoints[1][1] = 20;
            levels[i].rowCounts[2] = i;
            levels[i].scores[2] = 2700;
            levels[i].rowTypes[2][0] = 104;
            levels[i].rowFlags[2][0] = 100;
            levels[i].rowTypes[2][1] = 105;
            levels[i].rowFlags[2][1] = 100;
            levels[i].rowTypes[2][2] = 106;
            levels[i].rowFlags[2][2] = 100;
            levels[i].rowTypes[2][3] = 300;
            levels[i].rowFlags[2][3] = 950;
            levels[i].startPoints[2][1] = 301;
            levels[i].endPoints[2][1] = 30;
            levels[i].rowCounts[3] = i;
            levels[i].scores[3] = 3600;
            levels[i].rowTypes[3][0] = 104;
            levels[i].rowFlags[3][0] = 200;
            levels[i].rowTypes[3][1] = 105;
            levels[i].rowFlags[3][1] = 200;
            levels[i].rowTypes[3][2] = 106;
            levels[i].rowFlags[3][2] = 200;
            levels[i].rowTypes[3][3] = 300;
            levels[i].rowFlags[3][3] = 950;
            levels[i].startPoints[3][1] = 301;
            levels[i].endPoints[3][1] = 40;
        }
        levels[5] = new BoardState();
        levels[5].rowCounts[0] = 5;
        levels[5].scores[0] = 2700;
        levels[5].rowTypes[0][0] = 107;
        levels[5].rowFlags[0][0] = 50;
        levels[5].rowTypes[0][1] = 108;
        levels[5].rowFlags[0][1] = 50;
        levels[5].rowTypes[0][2] = 109;
        levels[5].rowFlags[0][2] = 50;
        levels[5].rowTypes[0][3] = 300;
        levels[5].rowFlags[0][3] = 500;
        levels[5].startPoints[0][1] = 301;
        levels[5].endPoints[0][1] = 10;
        levels[5].rowCounts[1] = 5;
        levels[5].scores[1] = 1800;
        levels[5].rowTypes[1][0] = 108;
        levels[5].rowFlags[1][0] = 75;
        levels[5].rowTypes[1][1] = 109;
        levels[5].rowFlags[1][1] = 75;
        levels[5].rowTypes[1][2] = 110;
        levels[5].rowFlags[1][2] = 75;
        levels[5].rowTypes[1][3] = 300;
        levels[5].rowFlags[1][3] = 750;
        levels[5].startPoints[1][1] = 301;
        levels[5].endPoints[1][1] = 20;
        levels[5].rowCounts[2] = 5;
        levels[5].scores[2] = 2700;
        levels[5].rowTypes[2][0] = 107;
        levels[5].rowFlags[2][0] = 95;
        levels[5].rowTypes[2][1] = 109;
        levels[5].rowFlags[2][1] = 95;
        levels[5].rowTypes[2][2] = 110;
        levels[5].rowFlags[2][2] = 95;
        levels[5].rowTypes[2][3] = 300;
        levels[5].rowFlags[2][3] = 950;
        levels[5].startPoints[2][1] = 301;
        levels[5].endPoints[2][1] = 30;
        levels[5].rowCounts[3] = 5;
        levels[5].scores[3] = 3600;
        levels[5].rowTypes[3][0] = 107;
        levels[5].rowFlags[3][0] = 155;
        levels[5].rowTypes[3][1] = 108;
        levels[5].rowFlags[3][1] = 150;
        levels[5].rowTypes[3][2] = 110;
        levels[5].rowFlags[3][2] = 150;
        levels[5].rowTypes[3][3] = 300;
        levels[5].rowFlags[3][3] = 1500;
        levels[5].startPoints[3][1] = 301;
        levels[5].endPoints[3][1] = 40;
        levels[6] = new BoardState();
        levels[6].rowCounts[0] = 6;
        levels[6].scores[0] = 2700;
        levels[6].rowTypes[0][0] = 100;
        levels[6].rowFlags[0][0] = 150;
        levels[6].rowTypes[0][1] = 101;
        levels[6].rowFlags[0][1] = 150;
        levels[6].rowTypes[0][2] = 103;
        levels[6].rowFlags[0][2] = 150;
        levels[6].rowTypes[0][3] = 102;
        levels[6].rowFlags[0][3] = 150;
        levels[6].startPoints[0][1] = 301;
        levels[6].endPoints[0][1] = 10;

        levels[7] = new BoardState();
        levels[7].rowCounts[0] = 7;
        levels[7].scores[0] = 2700;
        levels[7].rowTypes[0][0] = 100;
        levels[7].rowFlags[0][0] = 150;
        levels[7].rowTypes[0][1] = 101;
        levels[7].rowFlags[0][1] = 150;
        levels[7].rowTypes[0][2] = 103;
        levels[7].rowFlags[0][2] = 150;
        levels[7].rowTypes[0][3] = 102;
        levels[7].rowFlags[0][3] = 150;
        levels[7].startPoints[0][1] = 301;
        levels[7].endPoints[0][1] = 10;

        // Scales reward slot 1 of all four rows by 10, so row 0's 10 becomes 100 and row 3's 40
        // becomes 400; rows that levels 6 and 7 leave unset are scaled from their default too.
        for (int i = 0; i < 8; i++) {
            if (levels[i] != null) {
                int j;
                for (j = 0; j < 4; j++) levels[i].endPoints[j][1] *= 10;
            }
        }
    }

    /**
     * Swaps the middle image for a fresh one 40 shorter than the button panel, hangs it under the
     * top image and hangs the bottom image under it. For example, panel height 200 and topBg Y 500
     * give a 160-high middle at Y 340, with bottomBg ending at 340.
     */
    private void resizeMiddle(int upgradePanelHeight)
    {
        int desiredHeight = upgradePanelHeight - 40;
        if (middleBg != null)
        {
            middleBg.setVisible(false);
            middleBg.remove();
            middleBg = null;
        }
        // A new image is created rather than resized, and the old one is removed from root first
        // so only one middle piece remains.
        middleBg = new Image(screen.saveManager.atlas.findRegion("upgradebgm"));
        middleBg.setHeight(desiredHeight);
        root.addActor(middleBg);
        middleBg.setZIndex(1);
        middleBg.setVisible(true);
        middleBg.setX(topBg.getX());
        middleBg.setY(topBg.getY() - middleBg.getHeight());
        bottomBg.setY(middleBg.getY() - bottomBg.getHeight());
        // Keeps the drawing order top, middle, bottom with the bottom piece drawn last.
        middleBg.setZIndex(1);
        bottomBg.setZIndex(2);

    }

    public void refresh()
    {
        // Interaction is handled only while the tile has no running build; otherwise control falls
        // to the final setShown(false).
        if (this.screen.world.tileGrid.cells[this.row][this.col].data.timer == 0) {
            for (int i = 0; i < 4; i++) {
                // A cost counts as affordable when the held amount of its type is at least the
                // required amount.
                this.upgradeButtons.setAffordable(i, this.screen.randomizer.counts[this.level.rowTypes[this.selectedTile.choice][i]] >= this.level.rowFlags[this.selectedTile.choice][i]);
            }
            // Closing also consumes any pending action click so it cannot fire after the panel
            // reopens.
            if (this.resourceBadge.consumeClick()) {
                this.screen.level.board.hideHighlights();
                this.setShown(false);
                this.upgradeButtons.actionButton.consumeClick();
                screen.pauseFlag = true;
                this.screen.saveManager.playSound("xout");
                return;
            }
            if (this.upgradeButtons.actionButton.consumeClick()) {
                this.screen.level.board.hideHighlights();
                screen.pauseFlag = true;
                this.setShown(false);
                // Without a free worker the pet mission is shown instead of building.
                CellIndex worker = this.screen.world.nearestWorker(this.row, this.col);
                if (worker == null) {
                    this.screen.npcState.showPetMission(this.row, this.col);
                } else {
                    BoardState level = this.findLevel(this.selectedTile.levelKey);
                    int choice = this.selectedTile.choice;
                    ResourceStore randomizer = this.screen.randomizer;
                    int[] array = level.rowTypes[choice];
                    int n = array[0];
                    int[] array2 = level.rowFlags[choice];
                    int n2 = array2[0];
                    int n3 = array[1];
                    int n4 = array2[1];
                    int n5 = array[2];
                    int n6 = array2[2];
                    int n7 = array[3];
                    // canAfford takes the four (type, amount) pairs of the tile's current choice
                    // in order.
                    if (randomizer.canAfford(n, n2, n3, n4, n5, n6, n7, array2[3])) {
                        // Uses the row and column stored by open, the same cell whose timer this
                        // method checked.
                        this.placeUpgrade(this.row, this.col);
                    } else {
                        // Not enough resources: pass the missing amounts of each resource on
                        MissionPanel2 npcState = this.screen.npcState;
                        final int[] array3 = level.rowTypes[choice];
                        final int n8 = array3[0];
                        final int[] array4 = level.rowFlags[choice];
                        final int n9 = array4[0];
                        final int[] array5 = this.screen.randomizer.counts;
                        // Each missing amount is required minus held; needing 75 while holding 30
                        // gives 45, and a cost already covered gives zero or a negative value.
                        final int n10 = n9 - array5[n8];
                        final int n11 = array3[1];
                        final int n12 = array4[1] - array5[n11];
                        final int n13 = array3[2];
                        final int n14 = array4[2] - array5[n13];
                        final int n15 = array3[3];
                        npcState.showResourceMission(n8, n10, n11, n12, n13, n14, n15, array4[3] - array5[n15], this.row, this.col, 7, choice, (int) this.topBg.getX(), (int) this.costLabel.getOffsetY(), false);
                    }

                }
                return;
            }
            if (this.screen.world.tapCell != null) {
                // A tap outside the panel closes it
                final Vector3 tmp = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0.0f);
                // Converts the touch from screen pixels to the panel's camera units before testing
                // it against the panel bounds.
                this.screen.camera.viewport.unproject(tmp);
                // The box spans topBg horizontally and runs from the bottom edge of bottomBg to
                // the top edge of topBg.
                if (tmp.x < this.topBg.getX() || tmp.x > this.topBg.getX() + this.topBg.getWidth() || tmp.y < this.bottomBg.getY() || tmp.y > this.topBg.getY() + this.topBg.getHeight()) {
                    screen.world.hideHighlights();
                    screen.pauseFlag = true;
                    this.setShown(false);
                    this.resourceBadge.consumeClick();
                    this.upgradeButtons.actionButton.consumeClick();
                    this.screen.saveManager.playSound("xout");
                    return;
                }
            }
            // While the button panel asks to stay open, the remaining checks that could close the
            // panel are skipped.
            if (this.upgradeButtons.keepOpen) {
                return;
            }
            // Valid rows are 0..24 and valid columns 0..55. Out-of-range coordinates close the
            // panel without indexing the cells array.
            if (this.row > -1 && this.row < 25
                    && this.col > -1 && this.col < 56 && this.screen.world.tileGrid.cells[this.row][this.col].data.lastTime == 0) {
                return;
            }
        }
        // Reached when the tile already has a running timer, its coordinates are out of range
        // or its lastTime is set.
        this.setShown(false);
    }

    /**
     * Starts a build on cell (n, n2). It spends all four costs of the tile's current choice,
     * records the chosen worker in targetY (group) and targetX (index), and sets the finish time
     * to now plus the duration in milliseconds. Nothing happens when the cell's timer is
     * already set.
     */
    public void placeUpgrade(int n, int n2)
    {
        // The cell index is not range-checked here, so callers must pass valid coordinates.
        Cell2 cell = screen.world.tileGrid.cells[n][n2];
        if (cell.data.timer == 0) {
            final CellIndex nearestWorker = screen.world.nearestWorker(n, n2);
            if (nearestWorker != null) {
                // Makes the tile on this cell the selected tile, replacing whatever open stored.
                final BoardState level = this.findLevel((this.selectedTile = cell.data).levelKey);
                for (int i = 0; i < 4; ++i) {
                    // Costs are taken from the level of this cell's own key, for the tile's
                    // current choice.
                    this.screen.randomizer.consume(level.rowTypes[this.selectedTile.choice][i], level.rowFlags[this.selectedTile.choice][i]);
                }
                final TileState selectedTile = this.selectedTile;
                selectedTile.targetY = nearestWorker.row;
                this.selectedTile.targetX = nearestWorker.col;
                final TileState selectedTile2 = this.selectedTile;
                final TileBoard world = screen.world;
                // The duration comes from this.level, set in showAt, while the costs come from the
                // level found through the cell's key. For example, a duration of 1800 gives
                // now + 1,800,000.
                selectedTile2.timer = world.now + this.level.scores[this.selectedTile.choice] * 1000;

                // moveToTile receives the panel's stored row and col, which open set.
                screen.world.squads[nearestWorker.row].units[nearestWorker.col].moveToTile(this.row, this.col, 4);
                this.screen.saveManager.playSound("rockremove");
                // Clears the cell's drag state and hides its placeholder once the build starts.
                cell.dragging = false;
                cell.placeholderShown = false;
            } else {
                screen.npcState.showPetMission(n, n2);
            }

        }
    }

    // Parses the level number after the '-' in the key
    public BoardState findLevel(final String s)
    {
        // Finds the first '-'; a key without one runs past the end and throws
        // StringIndexOutOfBoundsException.
        int n = 0;
        while (s.charAt(n) != '-') {
            ++n;
        }
        int i = n + 1;
        String s2 = new String();
        // Copies everything after the first '-'; for "x-5" this gives "5", and text that is not an
        // integer makes parseInt throw NumberFormatException.
        while (i < s.length()) {
            s2 += s.charAt(i);
            ++i;
        }
        n = Integer.parseInt(s2);

        // Numbers 8 and above return null, which open treats as "nothing to show".
        if (n < 8) {
            return levels[n];
        }
        return null;
    }

    // Panel positioning
    public float getPanelBottomY() { return panelBottomY; }

    // Title label text
    public void setCostText(final String text)
    {
        costLabel.setText(text, screen.saveManager.atlas4, overlay);
        // The label is enlarged 1.4 times, centred horizontally over topBg, and placed 20% of
        // topBg's height above its lower edge.
        costLabel.setScale3(1.4f, 1.4f);
        costLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        costLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
        costLabel.setLayer(1);
        costLabel.layoutX(topBg.getX() + topBg.getWidth() / 2 - costLabel.getTextWidth() / 2.0f);
        costLabel.layoutY(topBg.getY() + topBg.getHeight() * 0.2f );
    }

    public void open(int row, int col)
    {
        Cell2 s = this.screen.world.tileGrid.cells[row][col];
        TileState p = s.data;
        // A tile with a running build never opens the panel and closes it if it is open.
        if (p.timer != 0) {
            setShown(false);
            return;
        }
        // The tile is stored before the choice check, so a choice of -1 returns with selectedTile
        // already replaced but the panel not shown.
        this.selectedTile = p;
        final int choice = this.selectedTile.choice;
        if (choice == -1) {
            return;
        }
        this.screen.saveManager.playSound("rock");
        this.row = row;
        this.col = col;
        this.bandHeight = (int)(this.upgradeButtons.getPanelHeight() + topBg.getHeight() + bottomBg.getHeight());

        // Place the panel next to the tile, kept inside the screen margins
        int panelY = (int)(((int)(s.mainImage.getY() - this.screen.level.camera.position.y + this.screen.level.viewHeight / 2) + s.height) * 720 / this.screen.level.viewHeight - topBg.getHeight());

        // Keeps the panel's lower edge above the bottom margin; the full panel is bandHeight minus
        // 40 high because the middle is 40 shorter than the buttons.
        if (panelY < this.screen.camera.margin + this.bandHeight - topBg.getHeight()) {
            panelY = (int) (this.screen.camera.margin + this.bandHeight - topBg.getHeight());
        }
        // Keeps topBg's upper edge at least padding below 720.
        if (panelY > 720 - this.screen.camera.padding - topBg.getHeight()) {
            panelY = (int) (720 - this.screen.camera.padding - topBg.getHeight());
        }
        topBg.setY(panelY);

        // Places the panel 128 world units right of the cell's left edge, scaled from view width
        // to camera width, then clamps it inside the side margins.
        int panelX = ((int)(s.mainImage.getX() - this.screen.level.camera.position.x + this.screen.level.viewWidth / 2) + 128) * this.screen.camera.width / this.screen.level.viewWidth;

        if (panelX < this.screen.camera.margin) {
            panelX = (int)this.screen.camera.margin;
        }
        if (panelX > this.screen.camera.width - this.screen.camera.margin - topBg.getWidth()) {
            panelX = (int)(this.screen.camera.width - this.screen.camera.margin - topBg.getWidth());
        }
        topBg.setX(panelX);
        // The first layout pass uses the button panel height before the buttons are shown.
        resizeMiddle((int) (this.upgradeButtons.getPanelHeight()));
        bottomBg.setX(topBg.getX());
        bottomBg.setY(middleBg.getY() - bottomBg.getHeight());
        bottomBg.setX(topBg.getX());

        this.level = this.findLevel(this.selectedTile.levelKey);
        if (this.level == null) {
            // With an unknown level number the panel is positioned but stays hidden.
            return;
        }
        // The level shown is one-based, so choice 0 reads as 1.
        this.setCostText(this.screen.settings.levelText + " " + (choice + 1));

        this.upgradeButtons.setShown(true);
        // Lays out again after the buttons are shown, and records the new bottom so the button
        // block below lines up with it.
        this.resizeMiddle((int) (this.upgradeButtons.getPanelHeight()));
        this.panelBottomY = bottomBg.getY();
        this.upgradeButtons.setX((int)(topBg.getX() + topBg.getWidth() / 2 - upgradeButtons.getPanelWidth() / 2));
        this.upgradeButtons.setY((int)(getPanelBottomY() + upgradeButtons.getPanelHeight() * 0.21f));


        // Every row of the built table has the same rowCounts value, so row 0 stands for all of
        // them.
        this.upgradeButtons.setBuildingIndex(level.rowCounts[0]);
        for (int i = 0; i < 4; ++i) {
            this.upgradeButtons.setDurationText(this.screen.formatTime(this.level.scores[this.selectedTile.choice]));
            // Each cost slot gets its resource type, required amount and whether the current
            // holdings cover it, the same test refresh repeats.
            this.upgradeButtons.setCost(i, level.rowTypes[this.selectedTile.choice][i], level.rowFlags[this.selectedTile.choice][i], this.screen.randomizer.counts[level.rowTypes[this.selectedTile.choice][i]] >= level.rowFlags[this.selectedTile.choice][i]);
        }

        for (int j = 0; j < 2; ++j) {
            // Both reward slots of the current choice are shown, including slot 0, which
            // buildLevels never sets.
            this.upgradeButtons.setReward(j, this.level.startPoints[choice][j], this.level.endPoints[choice][j]);
        }

        this.resourceBadge.setX((int)(topBg.getX() + topBg.getWidth() - resourceBadge.getWidth() * 0.85f));
        this.resourceBadge.setY((int)(topBg.getY() + topBg.getHeight() - resourceBadge.getWidth() * 0.85f));


        // Choice 0 means the tile has not been built yet, so the button reads as build; any other
        // choice reads as upgrade.
        if (this.screen.world.tileGrid.cells[row][col].data.choice == 0) {
            this.upgradeButtons.actionButton.setText(this.screen.settings.buildText, this.screen.saveManager.atlas4);
        } else {
            this.upgradeButtons.actionButton.setText(this.screen.settings.upgradeText, this.screen.saveManager.atlas4);
        }
        this.upgradeButtons.actionButton.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g, GameScreen.colorRust.b, GameScreen.colorRust.a);
        this.upgradeButtons.setX((int)(topBg.getX() + topBg.getWidth() / 2 - upgradeButtons.getPanelWidth() / 2));
        this.upgradeButtons.setY((int)(getPanelBottomY() + upgradeButtons.getPanelHeight() * 0.21f));
        // Raises the action button above the other button-panel children.
        upgradeButtons.actionButton.setZIndex(100);
        setShown(true);

    }

    public void setShown(final boolean upgradeOpen)
    {
        if (upgradeOpen) {
            // Groups are added only when detached, so reopening an open panel does not add them
            // again.
            if (!this.root.hasParent()) {
                this.stage.addActor(this.root);
                this.root.setVisible(true);
            }
            if (!this.overlay.hasParent()) {
                this.stage.addActor(this.overlay);
                this.overlay.setVisible(true);
            }
        } else {
            this.root.setVisible(false);
            this.overlay.setVisible(false);
            // Hiding also removes both groups from the stage, so they get no input while closed.
            this.root.remove();
            this.overlay.remove();
        }
        this.upgradeOpen = upgradeOpen;
        // The screen's isTutorialDone flag always receives the same value as upgradeOpen.
        screen.isTutorialDone = upgradeOpen;
    }
}
