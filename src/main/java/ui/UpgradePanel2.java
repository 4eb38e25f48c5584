/*
 * Runs a pop-up panel for unlocking a block of grid cells whose rank is 7. showFor decodes the
 * tapped cell's packed zone key into the block's anchor cell and places the three-piece background
 * near that cell on screen. It then fills four requirement slots and a coin amount from the
 * block's distance to block (4, 9). onClick sends each tap to the close button, the upgrade button
 * or the area outside the panel, and an affordable upgrade calls openAt. openAt spends the
 * requirements, clears the block's cells with animations and places rewards, a squad or the items
 * held in the overlay grid. showFor must run before onClick or openAt, because both read the
 * anchor and the requirement arrays it writes.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

public class UpgradePanel2
{
    /**
     * Set to the last value passed to setPanelVisible, which also copies it into
     * mainMenu.isTutorialDone.
     */
    public boolean visible = false;
    private Image topBg;
    private Image middleBg;
    private Image bottomBg;
    /**
     * selectedRow holds the first grid index (px) and selectedCol the second (py) of the block's
     * anchor, in the order cells[][] takes them; showFor sets both and onClick reads them.
     */
    private int selectedRow;
    private int selectedCol;
    /**
     * Enlarging, fading copy of the anchor cell; onAnimationDone polls its actions to know when
     * the unlock animation has ended.
     */
    private Image nextImage;
    /**
     * Particle burst played at the anchor's centre during openAt; clearSelection disposes it.
     */
    private Burst effect;
    /**
     * One copy image per cell of the unlocked block, in scan order; openAt writes one slot per
     * matching cell, so it relies on a block holding at most nine cells.
     */
    private Image[] upperImages = new Image[9];
    public boolean finished = false;
    /**
     * Four requirement slots filled by showFor: 0 is the digit-based id, 1 is id 300, 3 is a
     * level-based id, and slot 2 stays at id 0 with minimum 0.
     */
    private int[] Resource_Id = new int[4];
    private int[] Resource_Min = new int[4];
    /**
     * Cached Y of bottomBg; showFor refreshes it after restacking so the resource panel can be
     * placed from it.
     */
    private float bottomY;
    private int panelHeight;
    /**
     * Computed in showFor and shown as cost slot 1 with id 301; openAt passes it to addValue(301,
     * …) rather than consuming it.
     */
    private int CoinRequirement = 0;
    /**
     * Indexed by getDist's result clamped to 5, so distances 5 and 6 share the last entry and
     * distances 0 and 1 both give 25.
     */
    private int[] starData = new int[] {25,25,100,200,400,800 };
    private int[] coinsData = new int[] {50,50,200,400,800,1600 };
    private Button closeButton;
    public ResourcePanel resourcePanel;
    public BitmapLabel label;
    private GameScreen mainMenu;
    public Group panelGroup;
    public Group overlayGroup;
    private Stage stage;

    /**
     * Lays the title out at scale 1.4, shrinks it in steps of 0.1 until it is no wider than 70% of
     * the top piece, then centres it horizontally over that piece.
     */
    public void setTitle(String title) {
        this.label.setText(title, this.mainMenu.saveManager.atlas, this.overlayGroup);
        this.label.setScale3(1.4f, 1.4f);
        float s = 1.4f;
        // Shrink the title until it fits into the panel
        while (this.label.getTextWidth() > this.topBg.getWidth() * 0.7f) { s -= 0.1f; this.label.setScale3(s, s); }
        this.label.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g,
                                 GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        this.label.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g,
                                  GameScreen.colorOrange.b, GameScreen.colorOrange.a);
        this.label.setLayer(1);
        float tx = this.topBg.getX() + this.topBg.getWidth()/2 - this.label.getTextWidth()/2;
        this.label.layoutX(tx);
        // A shrunk title is lifted by the scale it lost times the glyph height; for example, at
        // scale 1.2 it moves up 0.2 × getMaxHeight(), which offsets the smaller glyphs.
        float alignH = 1.4f - this.label.getScaleX();
        this.label.layoutY(this.topBg.getY() + this.topBg.getHeight()*0.2f + this.label.getMaxHeight()*alignH);
    }

    // Distance of the cell's 3x3 block from block (4, 9), capped at 6
    private int getDist(int col, int row) {
        int x = col; int y = row;
        // On even rows the column is nudged before dividing by 3: blocks 0–3 move one column right
        // and blocks 5 and up move one column left, so boundary cells can fall into the next block
        // toward block 4. For example, column 11 on row 4 becomes 12 and lands in block 4.
        if (row%2 == 0) {
            int sc = x/3;
            if (sc <= 4) { if (sc != 4) x++; } else x--;
        }
        x /= 3; y /= 3;
        int dx = Math.abs(x-4);
        // Vertical block distance is halved and rounded up, so rows count half as much as columns;
        // for example, block row 4 gives ceil(5/2) = 3.
        int dy = (int)Math.ceil((double)Math.abs(y-9)/2);
        // The Euclidean distance is rounded up and capped; dx = 3 and dy = 2 give sqrt(13) ≈ 3.61,
        // which becomes 4.
        return (int)Math.min(6,Math.ceil((float)Math.sqrt((double)(dx*dx+dy*dy))));
    }

    /**
     * Sum of the three background heights; the constructor uses it to put the close button at the
     * top of the stack.
     */
    private int totalHeight() {
        return (int)(this.bottomBg.getHeight() + this.middleBg.getHeight() + this.topBg.getHeight());
    }

    /**
     * Accepts only cells inside the 25 × 56 grid whose rank is not 7, so out-of-range coordinates
     * are rejected before the array is indexed.
     */
    private boolean isPlaceable(int col, int row) {
        if (col < 0 || row < 0) return false;
        if (col >= 25 || row >= 56) return false;
        return this.mainMenu.world.tileGrid.cells[col][row].data.rank != 7;
    }

    /**
     * Removes every animation copy and the enlarging image from their parents, disposes the burst,
     * and marks the unlock as finished. openAt calls this first so that leftovers from an earlier
     * unlock never pile up.
     */
    private void clearSelection() {
        for (int i = 0; i < 9; i++) {
            if (this.upperImages[i] != null) {
                this.upperImages[i].clearActions();
                this.upperImages[i].setVisible(false); this.upperImages[i].remove();
                this.upperImages[i] = null;
            }
        }
        if (this.nextImage != null) {
            this.nextImage.clearActions();
            this.nextImage.setVisible(false); this.nextImage.remove();
            this.nextImage = null;
        }
        if (this.effect != null) { this.effect.dispose(); this.effect = null; }
        this.finished = true;
    }

    /**
     * Replaces the middle background with a fresh image 40 px shorter than the given palette
     * height, hangs it directly under the top piece, and moves the bottom piece under it.
     */
    private void resizeMiddle(int paletteHeight) {
        int h = paletteHeight - 40;
        if (this.middleBg != null) {
            this.middleBg.setVisible(false);
            this.middleBg.remove(); this.middleBg = null;
        }
        this.middleBg = new Image(this.mainMenu.saveManager.atlas.findRegion("upgradebgm"));
        this.middleBg.setHeight(h);
        this.panelGroup.addActor(this.middleBg);
        this.middleBg.setZIndex(1);
        this.middleBg.setVisible(true);
        this.middleBg.setX(this.topBg.getX());
        this.middleBg.setY(this.topBg.getY() - this.middleBg.getHeight());
        // The bottom piece follows the new middle so the stack has no gap; for example, with the
        // top at Y 500 and the middle 200 high, the middle sits at 300 and the bottom at 300 minus
        // its own height.
        this.bottomBg.setY(this.middleBg.getY() - this.bottomBg.getHeight());
        this.middleBg.setZIndex(1);
        this.bottomBg.setZIndex(2);
    }

    /**
     * Reports whether the block holding this cell has an open neighbour: from the anchor it checks
     * the four cells two rows up or down and one column left or right, using isPlaceable for each.
     */
    public boolean hasAdjacentSlot(int col, int row) {
        // slotY packs the block as row * 1000 + column
        int packed = this.mainMenu.world.tileGrid.cells[col][row].data.zone;
        // Zone 7005, for example, gives block column 5 and block row 7, so the anchor is column 15
        // and row 21.
        int sy = packed % 1000; int sx = 3 * sy; sy = 3 * (packed / 1000);
        // Odd anchor rows shift one column right; the 7005 anchor moves to (16, 21), so the cells
        // checked are (17, 19), (15, 19), (17, 23) and (15, 23).
        boolean offset = sy%2 != 0; sx += offset ? 1 : 0;
        if (isPlaceable(sx+1, sy-2)) return true;
        if (isPlaceable(sx-1, sy-2)) return true;
        if (isPlaceable(sx+1, sy+2)) return true;
        if (isPlaceable(sx-1, sy+2)) return true;
        return false;
    }

    /**
     * Builds the three background pieces in panelGroup, while the close button and title go into
     * overlayGroup so they can be drawn above it. Neither group is put on the stage until
     * setPanelVisible(true).
     */
    public UpgradePanel2(GameScreen game, Stage stage) {
        this.mainMenu = game;
        this.stage = stage;
        this.panelGroup = new Group();
        this.overlayGroup = new Group();
        this.topBg = new Image(this.mainMenu.saveManager.atlas.findRegion("upgradebgt"));
        this.panelGroup.addActor(this.topBg); this.topBg.setZIndex(0);
        this.middleBg = new Image(this.mainMenu.saveManager.atlas.findRegion("upgradebgm"));
        this.panelGroup.addActor(this.middleBg); this.middleBg.setZIndex(1);
        this.bottomBg = new Image(this.mainMenu.saveManager.atlas.findRegion("upgradebgb"));
        this.panelGroup.addActor(this.bottomBg); this.topBg.setZIndex(2);
        Image b = this.topBg;
        // Centres the top piece on the camera width and places its top edge 2% of its height below
        // Y 720.
        b.setX((float)(this.mainMenu.camera.width/2) - b.getWidth()/2f);
        b.setY(720f - b.getHeight()*1.02f); b.setZIndex(0);
        this.bottomBg.setX(this.topBg.getX());
        // middleBg has not been positioned yet, so this first bottom placement is provisional;
        // showFor restacks all three pieces before the panel is shown.
        this.bottomBg.setY(this.middleBg.getY() - this.bottomBg.getHeight());
        this.bottomY = this.bottomBg.getY();
        this.panelHeight = (int)(this.topBg.getY() - this.bottomBg.getY());
        this.closeButton = new Button(this.mainMenu.saveManager.atlas.findRegion("resourcex"),
                                           this.mainMenu.saveManager.atlas.findRegion("white"),
                                           this.overlayGroup, this.mainMenu.stageHelper);
        // x = right edge − 0.85 × width, so the close button sticks out past the top piece's right
        // corner by 15% of its width.
        this.closeButton.setX((int)(this.topBg.getX() + this.topBg.getWidth() - this.closeButton.getWidth()*0.85f));
        this.closeButton.setY((int)(this.getBottomY() + (float)this.totalHeight() - this.closeButton.getWidth()*0.85f));
        this.closeButton.setVisible4(true);
        this.resourcePanel = new ResourcePanel(this.mainMenu, this, 0);
        // The resource panel is centred on the top piece and raised above the stored bottom by 21%
        // of its own height.
        this.resourcePanel.setPanelX((int)(this.topBg.getX() + this.topBg.getWidth()/2 - (float)(this.resourcePanel.getPanelWidth()/2)));
        this.resourcePanel.setPanelY((int)(this.getBottomY() + (float)this.resourcePanel.getPanelHeight() * 0.21f));
        this.label = new BitmapLabel("-", this.mainMenu.saveManager.atlas, this.overlayGroup);
        BitmapLabel lbl = this.label; lbl.shadowOffsetX = 0; lbl.shadowOffsetY = 2;
    }

    public float getBottomY() { return this.bottomY; }

    /**
     * Handles one tap while the panel is up. If the selected anchor no longer has rank 7, the
     * panel simply hides; otherwise the close button is checked first, then the upgrade button,
     * then a tap elsewhere.
     */
    public void onClick() {
        if (this.mainMenu.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.rank == 7) {
            // Slot highlights are recomputed on each call, so they follow resource counts that
            // change while the panel is open.
            for (int i = 0; i < 4; i++) {
                boolean ok = this.mainMenu.randomizer.counts[this.Resource_Id[i]] >= this.Resource_Min[i];
                this.resourcePanel.setSlotActive(i, ok);
            }
            // After a close, the upgrade button's click is also consumed so that a pending click
            // cannot fire on a later call.
            if (this.closeButton.consumeClick()) {
                this.mainMenu.level.board.hideHighlights();
                this.setPanelVisible(false);
                this.resourcePanel.upgradeButton.consumeClick();
                this.mainMenu.pauseFlag = true;
            } else if (this.resourcePanel.upgradeButton.consumeClick()) {
                this.mainMenu.level.board.hideHighlights();
                this.mainMenu.pauseFlag = true;
                this.setPanelVisible(false);
                ResourceStore rs = this.mainMenu.randomizer; int[] cnt = this.mainMenu.randomizer.counts;
                // Affordable upgrades go straight to openAt, which spends the resources without
                // checking again. Otherwise the mission receives each slot's shortfall; for
                // example, a minimum of 200 with 150 held passes 50, and a satisfied slot passes
                // zero or a negative number.
                if (rs.canAfford(Resource_Id[0],Resource_Min[0], Resource_Id[1],Resource_Min[1],
                        Resource_Id[2],Resource_Min[2], Resource_Id[3],Resource_Min[3])) {
                    this.openAt(this.selectedRow, this.selectedCol);
                    return;
                } else {
                    this.mainMenu.npcState.showResourceMission(
                            Resource_Id[0], Resource_Min[0]-cnt[Resource_Id[0]],
                            Resource_Id[1], Resource_Min[1]-cnt[Resource_Id[1]],
                            Resource_Id[2], Resource_Min[2]-cnt[Resource_Id[2]],
                            Resource_Id[3], Resource_Min[3]-cnt[Resource_Id[3]],
                            this.selectedRow, this.selectedCol, 8, 0, (int)this.topBg.getX(), (int)this.label.getOffsetY(), false);
                    return;
                }
            } else {
                if (this.mainMenu.world.tapCell == null) return;
                // Converts the raw screen touch into the panel camera's coordinates so it can be
                // compared with the background bounds.
                Vector3 tv = new Vector3((float)Gdx.input.getX(), (float)Gdx.input.getY(), 0f);
                this.mainMenu.camera.viewport.unproject(tv);
                // A touch inside the panel keeps it open
                if (!(tv.x < this.topBg.getX()) && !(tv.x > this.topBg.getX() + this.topBg.getWidth()) &&
                        !(tv.y < this.bottomBg.getY()) && !(tv.y > this.topBg.getY() + this.topBg.getHeight())) return;
                // Hiding on an outside tap also consumes both buttons' pending clicks so they do
                // not act later.
                this.mainMenu.world.hideHighlights();
                this.mainMenu.pauseFlag = true;
                this.setPanelVisible(false);
                this.closeButton.consumeClick();
                this.resourcePanel.upgradeButton.consumeClick();
            }
            // Reached only by the close and outside-tap paths; the upgrade paths return earlier
            // and an inside tap returns before this line.
            this.mainMenu.saveManager.playSound("xout");
        } else { this.setPanelVisible(false); }
    }

    /**
     * Poll: does nothing until the enlarging image exists and its scale-then-fade sequence (0.65 s
     * plus about 0.22 s) has run out, then clears all animation objects.
     */
    public void onAnimationDone() {
        if (this.nextImage != null && !this.nextImage.hasActions()) {
            this.clearSelection();
        }
    }

    public void setPanelVisible(boolean visible) {
        if (visible) {
            // Each group is added to the stage only if it has no parent, so repeated calls with
            // true do not add it twice; hiding takes both groups off the stage.
            if (!this.panelGroup.hasParent()) { this.stage.addActor(this.panelGroup); this.panelGroup.setVisible(true); }
            if (!this.overlayGroup.hasParent()) { this.stage.addActor(this.overlayGroup); this.overlayGroup.setVisible(true); }
        } else { this.panelGroup.setVisible(false); this.overlayGroup.setVisible(false); this.panelGroup.remove(); this.overlayGroup.remove(); }
        this.visible = visible;
        this.mainMenu.isTutorialDone = this.visible;
    }

    /**
     * Opens the panel for the block that holds the given cell, or hides it if that cell's rank is
     * not 7.
     */
    public void showFor(int col, int row) {
        TileState sd = this.mainMenu.world.tileGrid.cells[col][row].data;
        if (sd.rank != 7) { this.setPanelVisible(false); return; }
        // Same zone decoding as hasAdjacentSlot: column block × 3, row block × 3, plus one column
        // when the anchor row is odd.
        int sy = sd.zone; int px = 3*(sy%1000); int py = 3*(sy/1000);
        boolean odd = py%2 != 0; px += odd ? 1 : 0;
        this.selectedRow = px; this.selectedCol = py;
        this.panelHeight = (int)(this.resourcePanel.getPanelHeight() + this.topBg.getHeight() + this.bottomBg.getHeight());
        // Place the panel above the cell in screen space, clamped to the visible area
        float py2 = this.mainMenu.world.tileGrid.cells[px][py].mainImage.getY() - this.mainMenu.level.camera.position.y;
        py2 += this.mainMenu.level.viewHeight / 2;
        int panelY = (int)(((int)py2 + this.mainMenu.world.tileGrid.cells[px][py].height) * 720 / this.mainMenu.level.viewHeight
                - this.topBg.getHeight());
        // Lower clamp keeps the whole stack, panelHeight minus the top piece hanging below it,
        // above the camera margin.
        if (panelY < this.mainMenu.camera.margin + this.panelHeight - this.topBg.getHeight())
            panelY = (int)((float)this.mainMenu.camera.margin + (float)this.panelHeight - this.topBg.getHeight());
        // Upper clamp keeps the top piece below 720 minus the camera padding.
        if (panelY > 720 - this.mainMenu.camera.padding - this.topBg.getHeight())
            panelY = (int)(720f - (float)this.mainMenu.camera.padding - this.topBg.getHeight());
        this.topBg.setY((float)panelY);
        float cellX = this.mainMenu.world.tileGrid.cells[px][py].mainImage.getX() - this.mainMenu.level.camera.position.x;
        // The panel starts 128 world units to the right of the cell and is then scaled to camera
        // width; for example, −100 relative to the camera with viewWidth 1280 gives 668, which
        // stays 668 on a 1280-wide camera.
        int panelX = (int)(cellX + this.mainMenu.level.viewWidth / 2) + 128;
        panelX = panelX * this.mainMenu.camera.width / this.mainMenu.level.viewWidth;
        if (panelX < this.mainMenu.camera.margin) panelX = this.mainMenu.camera.margin;
        if (panelX > this.mainMenu.camera.width - this.mainMenu.camera.margin - this.topBg.getWidth())
            panelX = (int)((float)this.mainMenu.camera.width - (float)this.mainMenu.camera.margin - this.topBg.getWidth());
        this.topBg.setX((float)panelX);
        this.resizeMiddle(this.resourcePanel.getPanelHeight());
        this.bottomBg.setX(this.topBg.getX());
        this.bottomBg.setY(this.middleBg.getY() - this.bottomBg.getHeight());
        this.bottomBg.setX(this.topBg.getX());
        this.setTitle(this.mainMenu.settings.title);
        this.resourcePanel.setShown(true);
        // Rebuilt after setShown(true), so the middle piece uses the panel height read while the
        // resource panel is shown.
        this.resizeMiddle(this.resourcePanel.getPanelHeight());
        // bottomY must be refreshed here because the resource panel is placed from getBottomY just
        // below.
        this.bottomY = this.bottomBg.getY();
        // Clears all four slots; slot 2 is never set afterwards, so it stays at id 0 with minimum
        // 0.
        for (int i = 0; i < 4; i++) { this.Resource_Id[i] = 0; this.Resource_Min[i] = 0; }
        // getDist can return 6 while both cost tables have six entries, so each lookup clamps the
        // index to 5.
        int level  = this.getDist(px,py);
        this.Resource_Id[1] = 300; this.Resource_Min[1] = this.coinsData[Math.min(level, this.coinsData.length - 1)];
        // Removes every match of GameScreen.NON_DIGITS from the anchor's levelKey and parses the
        // rest; parseInt throws NumberFormatException if nothing numeric remains.
        int num = Integer.parseInt(GameScreen.NON_DIGITS.matcher(this.mainMenu.world.tileGrid.cells[px][py].data.levelKey).replaceAll(""));
        this.Resource_Id[0] = 5 + num;
        this.Resource_Min[0] = this.starData[Math.min(level, this.starData.length - 1)];
        this.Resource_Id[3] = 100 + 2*level + num;
        // trim = level × (level − 1); level 4 gives 12 and a slot-3 minimum of 150, while levels 0
        // and 1 give 0 and the floor of 25.
        int trim = level*level - level; this.Resource_Min[3] = Math.max(25, trim * 25 / 2);
        // On levels 7 and 9, slots 0, 1 and 3 cost double; slot 2 stays at 0.
        if (this.mainMenu.currentLevel == 7 || this.mainMenu.currentLevel == 9) {
            this.Resource_Min[0] *= 2; this.Resource_Min[1] *= 2; this.Resource_Min[3] *= 2;
        }
        this.resourcePanel.setPanelX((int)(this.topBg.getX() + this.topBg.getWidth()/2 - (float)(this.resourcePanel.getPanelWidth()/2)));
        this.resourcePanel.setPanelY((int)(this.getBottomY() + (float)this.resourcePanel.getPanelHeight() * 0.21f));
        this.resourcePanel.setBadge(this.Resource_Id[0]);
        for (int i = 0; i < 4; i++) {
            int id = this.Resource_Id[i]; int mn = this.Resource_Min[i];
            this.resourcePanel.setSlot(i, id, mn, this.mainMenu.randomizer.counts[id] >= mn);
        }
        this.resourcePanel.setCost(0, 0, 0);
        // Same trim scaled by 50 instead of 12.5: level 4 gives 600, while levels 0 and 1 fall
        // back to 25.
        this.CoinRequirement = Math.max(25, trim * 100 / 2);
        this.resourcePanel.setCost(1, 301, this.CoinRequirement);
        this.closeButton.setX((int)(this.topBg.getX() + this.topBg.getWidth() - this.closeButton.getWidth()*0.85f));
        this.closeButton.setY((int)(this.topBg.getY() + this.topBg.getHeight() - this.closeButton.getWidth()*0.85f));
        this.setPanelVisible(true);
        this.mainMenu.saveManager.playSound("cloud");
    }

    /**
     * Unlocks the block holding cells[playerCol][row]: spends the requirements, removes the block
     * with animations, then spawns a squad or places rewards and stored items. It does nothing if
     * that cell's rank is not 7.
     */
    public void openAt(int playerCol, int row) {
        CellIndex exitSlot = this.mainMenu.level.slots[this.mainMenu.currentLevel];
        // Taken before anything changes, so the check at the end can tell whether this unlock
        // cleared the level's slot cell; −1 in either index means no slot is set.
        boolean wasOccupied = exitSlot.row != -1 && exitSlot.col != -1
                && this.mainMenu.world.tileGrid.cells[exitSlot.row][exitSlot.col].data.rank == 7;
        TileBoard wrld = this.mainMenu.world;
        TileState target = wrld.tileGrid.cells[playerCol][row].data;
        if (target.rank != 7) return;
        this.mainMenu.resourceState.startTime = this.mainMenu.world.now;
        List<CellIndex> buffer = new ArrayList<>();
        List<CellIndex> items  = new ArrayList<>();
        int key = target.zone; int px = 3*(key%1000); int py = 3*(key/1000);
        boolean odd = py%2 != 0; px += (odd?1:0);
        // Requirements are consumed without an affordability check, so callers must check
        // canAfford first, as onClick does.
        for (int i = 0; i < 4; i++) this.mainMenu.randomizer.consume(this.Resource_Id[i], this.Resource_Min[i]);
        this.mainMenu.randomizer.addValue(301, this.CoinRequirement);
        TileState sd = this.mainMenu.world.tileGrid.cells[px][py].data;
        // An anchor marked 15 notifies the board and clears this level's saved cell to −1.
        if (sd.mark == 15) {
            this.mainMenu.world.tileGrid.cells[px][py].notifyBoard();
            this.mainMenu.world.savedCells[this.mainMenu.currentLevel].row = -1;
            this.mainMenu.world.savedCells[this.mainMenu.currentLevel].col = -1;
            this.mainMenu.gameEffects.onItemCollected(20);
        }
        this.clearSelection();
        boolean found = false; int minY = 56; int si = 0;
        for (int cy = 0; cy < 56; cy++) {
            for (int cx = 0; cx < 25; cx++) {
                TileState cellData = this.mainMenu.world.tileGrid.cells[cx][cy].data;
                // Only cells of this block match: rank 7 and exactly the same packed zone key.
                if (cellData.rank != 7 || cellData.zone != key) continue;
                if (cy < minY) minY = cy;
                this.upperImages[si] = new Image(this.mainMenu.saveManager.atlas.findRegion(cellData.levelKey));
                this.mainMenu.world.columnGroups[cy].addActor(this.upperImages[si]);
                this.upperImages[si].setX(this.mainMenu.world.tileGrid.cells[cx][cy].mainImage.getX());
                this.upperImages[si].setY(this.mainMenu.world.tileGrid.cells[cx][cy].mainImage.getY());
                // Each copy is hidden after 0.65 s, the same time the enlarging image takes to
                // reach full scale.
                this.upperImages[si].addAction(Actions.sequence(Actions.delay(0.65f), Actions.visible(false)));
                si++;
                // Cells other than the anchor are reset now; the anchor is reset only after its
                // position has been read for the enlarging image and the burst.
                if (!(px == cx && py == cy)) {
                    this.mainMenu.world.tileGrid.cells[cx][cy].reset(true, true);
                    this.mainMenu.world.tileGrid.cells[cx][cy].data.rank = 0;
                }
                GridItem og = this.mainMenu.world.overlayGrid.cells[cx][cy];
                // Active overlay cells without a decoration become reward candidates, and
                // decorated ones are rebuilt below; a dc-13 or dc-15 decoration sets found, which
                // cancels the random rewards.
                if (og.active) {
                    if (og.decoration == null) { buffer.add(new CellIndex(cx, cy)); }
                    else { items.add(new CellIndex(cx, cy));
                        if (this.mainMenu.world.overlayGrid.cells[cx][cy].decoration.equals("dc-13") ||
                            this.mainMenu.world.overlayGrid.cells[cx][cy].decoration.equals("dc-15")) found = true;
                    }
                }
            }
        }
        this.nextImage = new Image(this.mainMenu.saveManager.atlas.findRegion(
                this.mainMenu.world.tileGrid.cells[px][py].data.levelKey));
        GameScreen mm = this.mainMenu;
        this.nextImage.setX(mm.world.tileGrid.cells[px][py].mainImage.getX());
        this.nextImage.setY(mm.world.tileGrid.cells[px][py].mainImage.getY());
        this.nextImage.setOrigin(this.nextImage.getWidth()/2, this.nextImage.getHeight()/2);
        mm.world.topLayer.addActor(this.nextImage);
        this.nextImage.setScale(0f, 0f);
        // Scales from 0 to visibleRows / 2 around its centre in 0.65 s, then fades in about 0.22
        // s; onAnimationDone waits for this sequence.
        this.nextImage.addAction(Actions.sequence(
                Actions.scaleTo(mm.world.visibleRows/2, mm.world.visibleRows/2, 0.65f),
                Actions.fadeOut(0.21666665f, Interpolation.fade)));
        this.effect = new Burst(mm, mm.world.overlayLayer, 301);
        this.effect.play(mm.world.tileGrid.cells[px][py].originX + mm.world.tileGrid.cells[px][py].width/2,
                         mm.world.tileGrid.cells[px][py].originY + mm.world.tileGrid.cells[px][py].height/2, 640f);
        this.mainMenu.world.tileGrid.cells[px][py].reset(true, true);
        GameScreen mm2 = this.mainMenu; TileBoard grd = mm2.world;
        grd.tileGrid.cells[px][py].data.rank = 0;
        boolean bossSpawned = false;
        int level_num = mm2.currentLevel;
        // On levels 1–4 one fixed zone key spawns squad 1 at a fixed cell; for example, level 2
        // with key 7005 moves it to (16, 19).
        if (level_num == 1) {
            if (key == 6003) { mm2.world.squads[1] = new AnimalSquad(mm2, mm2.world, mm2.currentLevel, 1);
                this.mainMenu.world.squads[1].moveTo(9,16); this.mainMenu.world.squads[1].triggerFirst(); bossSpawned = true; }
        } else if (level_num == 2) {
            if (key == 7005) { mm2.world.squads[1] = new AnimalSquad(mm2, mm2.world, mm2.currentLevel, 1);
                this.mainMenu.world.squads[1].moveTo(16,19); this.mainMenu.world.squads[1].triggerFirst(); bossSpawned = true; }
        } else if (level_num == 3) {
            if (key == 5004) { mm2.world.squads[1] = new AnimalSquad(mm2, mm2.world, mm2.currentLevel, 1);
                this.mainMenu.world.squads[1].moveTo(13,13); this.mainMenu.world.squads[1].triggerFirst(); bossSpawned = true; }
        } else if (level_num == 4) {
            if (key == 13005) { mm2.world.squads[1] = new AnimalSquad(mm2, mm2.world, mm2.currentLevel, 1);
                this.mainMenu.world.squads[1].moveTo(16,37); this.mainMenu.world.squads[1].triggerFirst(); bossSpawned = true; }
        }
        // With a squad spawned, the free cells only fade back in: no rewards are placed and the
        // decorated items are left in the overlay.
        if (bossSpawned) {
            for (CellIndex ci : buffer) {
                this.mainMenu.world.tileGrid.cells[ci.row][ci.col].mainImage.setColor(1f,1f,1f,0f);
                this.mainMenu.world.tileGrid.cells[ci.row][ci.col].mainImage.addAction(Actions.sequence(Actions.delay(0.585f), Actions.fadeIn(0.065f)));
            }
        } else {
            if (found) buffer.clear();
            // Up to two random free cells receive a resource
            for (int r = 0; buffer.size() > 0 && r < 2; r++) {
                // A random extra delay in [0, 0.5) s staggers when each reward starts bobbing.
                float dim2 = this.mainMenu.seededRandom.nextFloat()/2;
                int idx = this.mainMenu.seededRandom.nextInt(buffer.size());
                // The distance comes from the passed cell, not the anchor.
                CellIndex ci = buffer.get(idx); int dist = this.getDist(playerCol,row);
                // id = 100 + 0–5 + 6 × max(dist − 2, 0); for example, dist 3 gives 106–111. At
                // dist 4, nextInt(100) values 67–99 switch it to 190, and beyond dist 4 the id is
                // always 302.
                int id = this.mainMenu.seededRandom.nextInt(6) + Math.max(dist-2,0)*6 + 100;
                if (dist > 3 && this.mainMenu.seededRandom.nextInt(100) > 66) id = 190;
                if (dist > 4) id = 302;
                grd.tileGrid.cells[ci.row][ci.col].build(ci.row, ci.col, 1, "rs-" + id);
                grd.tileGrid.cells[ci.row][ci.col].mainImage.setColor(1f,1f,1f,0f);
                // The fade-in ends at 0.65 s, exactly when the block's copy images vanish. The
                // reward then rises and sinks by an eighth of the cell height, 2.5 s each way.
                grd.tileGrid.cells[ci.row][ci.col].mainImage.addAction(Actions.sequence(
                        Actions.delay(0.585f), Actions.fadeIn(0.065f), Actions.delay(dim2),
                        Actions.moveBy(0f, (float)(grd.tileGrid.cells[ci.row][ci.col].height/8), 2.5f, Interpolation.sine),
                        Actions.moveBy(0f, (float)(-grd.tileGrid.cells[ci.row][ci.col].height/8), 2.5f, Interpolation.sine)));
                grd.tileGrid.cells[ci.row][ci.col].shadowImage.setColor(1f,1f,1f,0f);
                grd.tileGrid.cells[ci.row][ci.col].shadowImage.addAction(Actions.sequence(Actions.delay(0.585f), Actions.fadeIn(0.065f)));
                buffer.remove(idx);
            }
            if (items.size() != 0) {
                for (CellIndex item : items) {
                    TileBoard wb = this.mainMenu.world;
                    wb.tileGrid.cells[item.row][item.col].build(item.row, item.col, 1, wb.overlayGrid.cells[item.row][item.col].decoration);
                    wb.overlayGrid.cells[item.row][item.col].decoration = null;
                    boolean isHidden = false;
                    // Rank 8 items are checked by their number: 11–16 fade to a dim colour instead
                    // of full opacity, and 1–4 set the matching world flag and enable bottom
                    // button 0.
                    if (wb.tileGrid.cells[item.row][item.col].data.rank == 8) {
                        Matcher matcher  = GameScreen.NON_DIGITS.matcher(wb.tileGrid.cells[item.row][item.col].data.levelKey);
                        int star = Integer.parseInt(matcher.replaceAll(""));
                        isHidden = star == 12 || star == 13 || star == 14 || star == 11 || star == 15 || star == 16;
                        if (star > 0 && star < 5) {
                            this.mainMenu.level.progress.setBottomButtonState(0, true);
                            this.mainMenu.level.progress.worldUnlocked[star] = true;
                        }
                    }
                    if (isHidden) {
                        wb.tileGrid.cells[item.row][item.col].mainImage.setColor(Cell2.CLEAR_COLOR);
                        wb.tileGrid.cells[item.row][item.col].mainImage.addAction(Actions.sequence(
                                Actions.delay(0.585f), Actions.color(Cell2.DIM_COLOR, 0.065f)));
                    } else {
                        wb.tileGrid.cells[item.row][item.col].mainImage.setColor(1f,1f,1f,0f);
                        wb.tileGrid.cells[item.row][item.col].mainImage.addAction(Actions.sequence(Actions.delay(0.585f), Actions.fadeIn(0.065f)));
                    }
                    // Not every built cell has a shadow, so a null shadow image is skipped.
                    if (wb.tileGrid.cells[item.row][item.col].shadowImage != null) {
                        wb.tileGrid.cells[item.row][item.col].shadowImage.setColor(1f,1f,1f,0f);
                        wb.tileGrid.cells[item.row][item.col].shadowImage.addAction(
                                Actions.sequence(Actions.delay(0.585f), Actions.fadeIn(0.065f)));
                    }
                    if (wb.tileGrid.cells[item.row][item.col].data.rank == 8) {
                        this.mainMenu.chestState.onBuildingTapped(item.row, item.col);
                    }
                }
                this.mainMenu.world.centerCameraOnGrid();
            }
        }
        buffer.clear(); items.clear();
        this.mainMenu.world.centerCameraOnGrid();
        this.finished = true;
        this.mainMenu.level.buildHotspots();
        this.mainMenu.gameEffects.onItemCollected(3);
        this.mainMenu.saveManager.playSound("removecloud");
        // Quests complete only if the level's slot cell had rank 7 before this unlock and no
        // longer has it now.
        if (wasOccupied) {
            GameScreen mmFinal = this.mainMenu;
            TileBoard gridFinal = mmFinal.world;
            CellIndex slot = mmFinal.level.slots[mmFinal.currentLevel];
            if (gridFinal.tileGrid.cells[slot.row][slot.col].data.rank != 7) {
                mmFinal.gameEffects.completeUpgradeQuests();
            }
        }
    }
}
