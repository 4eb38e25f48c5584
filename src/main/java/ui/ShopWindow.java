/*
 * Builds and runs a tabbed shop panel with five horizontally scrolling categories: buildings,
 * storages, exhibits, specials, and the resourceIds group. The constructor fills each category's
 * table through its rebuild method, wraps it in a ScrollPane inside a holder Table, and sizes a
 * nine-piece frame around the holders from panelWidth and the shared rowHeight. It then stacks the
 * tab buttons beside the frame and fits the header labels. showCategory shows one holder, pushes
 * game state into that category's rows and records currentCategory, which update uses to refresh
 * only the visible rows. update also handles the close button, presses outside the frame and tab
 * presses; when a row reports a pick, it closes the panel through setPanelOpen(false) and starts
 * placement with a key made of a prefix and the item's number.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

public class ShopWindow {
    public static final String[] categoryNames = new String[] { "resource", "storage", "exhibit", "special", "gold" };
    /**
     * Item numbers for the fifth category, used in "rb-" placement keys and as indexes into
     * randomizer.thresholds and randomizer.unlocked. refreshBuildingType treats any number from
     * the first entry to the last as one of these, so the entries must stay ascending with no
     * building type in between.
     */
    public static final int[] resourceIds = new int[] { 64, 65, 66, 67 };
    /**
     * Starts at 900 and may be reduced once in the constructor to fit the camera width. It sets
     * the width of every scroll viewport, the frame fill and the header label wrap width.
     */
    private int panelWidth = 900;
    /**
     * Both arrays are parallel to buildingOrder (29 entries). An index whose type gets no column
     * in rebuildBuildings stays null, so every loop over these arrays checks for null.
     */
    private CardView[] buildingRows = new CardView[29];
    private Group[] buildingGroups = new Group[29];
    /**
     * The storage, exhibit and special arrays have fixed sizes 4, 8 and 5, which the hard-coded
     * loop bounds in update, showCategory and the rebuild methods must match.
     */
    private LevelCard2[] storageRows = new LevelCard2[4];
    private Group[] storageGroups = new Group[4];
    private InfoPanel[] exhibitRows = new InfoPanel[8];
    private Group[] exhibitGroups = new Group[8];
    private LevelCard[] specialRows = new LevelCard[5];
    private Group[] specialGroups = new Group[5];
    /**
     * Sized from resourceIds, so adding an id adds a column without other changes to the loops.
     */
    private CardView[] resourceRows = new CardView[resourceIds.length];
    private Group[] resourceGroups = new Group[resourceIds.length];
    /**
     * Written only by setPanelOpen, together with game.isTutorialDone.
     */
    public boolean isOpen = false;
    /**
     * Scratch value shared by all rebuild methods: each row overwrites it, so after a rebuild it
     * holds the height of that table's last row. The constructor reads it right after each rebuild
     * to size that holder, and uses the value left by the final rebuild to size the frame.
     */
    private float rowHeight = 0.0F;
    private GameScreen game;
    private Table buildingTable;
    private Table storageTable;
    private Table exhibitTable;
    private Table specialTable;
    private Table resourceTable;
    private Group panelGroup;
    private Image frameMidLeft;
    private Image frameFill;
    private Image frameMidRight;
    private Image frameBottomLeft;
    private Image frameBottomMid;
    private Image frameBottomRight;
    private Image frameTopLeft;
    private Image frameTopMid;
    private Image frameTopRight;
    private Button resourceTabDark;
    private Button resourceTabLight;
    private Button storageTabDark;
    private Button storageTabLight;
    private Button exhibitTabDark;
    private Button exhibitTabLight;
    private Button specialTabDark;
    private Button specialTabLight;
    private Button resourceTabAltDark;
    private Button resourceTabAltLight;
    private ScrollPane buildingScroll;
    private Table buildingHolder;
    private ScrollPane storageScroll;
    private Table storageHolder;
    private ScrollPane exhibitScroll;
    private Table exhibitHolder;
    private ScrollPane specialScroll;
    private Table specialHolder;
    private ScrollPane resourceScroll;
    private Table resourceHolder;
    private Button closeButton;
    private WrappedLabel headerLabel1;
    private WrappedLabel headerLabel2;
    private WrappedLabel headerLabel3;
    private WrappedLabel headerLabel4;
    private WrappedLabel headerLabel5;
    private int[] buildingOrder;
    /**
     * Index 0–4 of the shown category: 0 buildings, 1 storages, 2 exhibits, 3 specials, 4
     * resourceIds. It picks which rows update refreshes, and reopen restores it.
     */
    private int currentCategory = 0;
    /**
     * Filled by countResourceBuildings and read only by showCategory(1). Index m counts placed
     * rank-4 cells whose levelKey reduces to the number m.
     */
    private int[] typeCounts;

    /**
     * The order of steps matters. The frame images and resourceTabDark must exist before the width
     * check, because it reads their sizes. Each table must be rebuilt before its ScrollPane and
     * holder are sized from rowHeight. The close button must be placed before the header labels,
     * because fitLabel reads its width and frameTopLeft's position.
     */
    public ShopWindow(GameScreen paramGameScreen) {
        // Column order of the building tab. Array index i pairs with buildingRows[i] and
        // buildingGroups[i]. The value is the building type used in the "rb-" placement key and as
        // the index into randomizer.thresholds and ownedCounts.
        this.buildingOrder = new int[] { 100, 101, 102, 103, 104, 105, 106, 5, 6, 7, 8,
                0, 1, 2, 3, 4, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 200 };
        this.typeCounts = new int[4];
        this.game = paramGameScreen;
        this.buildingTable = new Table();
        this.storageTable = new Table();
        this.exhibitTable = new Table();
        this.specialTable = new Table();
        this.resourceTable = new Table();
        this.rowHeight = 0.0F;
        this.panelGroup = new Group();
        this.frameMidLeft = new Image(this.game.saveManager.atlas.findRegion("select-ml"));
        this.panelGroup.addActor(this.frameMidLeft);
        this.frameFill = new Image(this.game.saveManager.atlas.findRegion("white"));
        this.frameFill.setColor(0.15686275F, 0.5803922F, 0.8901961F, 1.0F);
        this.panelGroup.addActor(this.frameFill);
        this.frameMidRight = new Image(this.game.saveManager.atlas.findRegion("select-mr"));
        this.panelGroup.addActor(this.frameMidRight);
        this.frameBottomLeft = new Image(this.game.saveManager.atlas.findRegion("select-bl"));
        this.panelGroup.addActor(this.frameBottomLeft);
        this.frameBottomMid = new Image(this.game.saveManager.atlas.findRegion("select-bm"));
        this.panelGroup.addActor(this.frameBottomMid);
        this.frameBottomRight = new Image(this.game.saveManager.atlas.findRegion("select-br"));
        this.panelGroup.addActor(this.frameBottomRight);
        this.frameTopLeft = new Image(this.game.saveManager.atlas.findRegion("select-tl"));
        this.panelGroup.addActor(this.frameTopLeft);
        this.frameTopMid = new Image(this.game.saveManager.atlas.findRegion("select-tm"));
        this.panelGroup.addActor(this.frameTopMid);
        this.frameTopRight = new Image(this.game.saveManager.atlas.findRegion("select-tr"));
        this.panelGroup.addActor(this.frameTopRight);
        // Each tab is a dark and light pair placed at the same spot. showCategory always leaves
        // exactly one button of each pair visible, with the light one marking the shown category.
        this.resourceTabDark = new Button(this.game.saveManager.atlas.findRegion("resb-d"), this.game.saveManager.atlas.findRegion("white"), this.panelGroup, this.game.stageHelper);
        this.resourceTabLight = new Button(this.game.saveManager.atlas.findRegion("resb-l"), this.game.saveManager.atlas.findRegion("white"), this.panelGroup, this.game.stageHelper);
        this.storageTabDark = new Button(this.game.saveManager.atlas.findRegion("storb-d"), this.game.saveManager.atlas.findRegion("white"), this.panelGroup, this.game.stageHelper);
        this.storageTabLight = new Button(this.game.saveManager.atlas.findRegion("storb-l"), this.game.saveManager.atlas.findRegion("white"), this.panelGroup, this.game.stageHelper);
        this.exhibitTabDark = new Button(this.game.saveManager.atlas.findRegion("exb-d"), this.game.saveManager.atlas.findRegion("white"), this.panelGroup, this.game.stageHelper);
        this.exhibitTabLight = new Button(this.game.saveManager.atlas.findRegion("exb-l"), this.game.saveManager.atlas.findRegion("white"), this.panelGroup, this.game.stageHelper);
        this.specialTabDark = new Button(this.game.saveManager.atlas.findRegion("spb-d"), this.game.saveManager.atlas.findRegion("white"), this.panelGroup, this.game.stageHelper);
        this.specialTabLight = new Button(this.game.saveManager.atlas.findRegion("spb-l"), this.game.saveManager.atlas.findRegion("white"), this.panelGroup, this.game.stageHelper);
        this.resourceTabAltDark = new Button(this.game.saveManager.atlas.findRegion("glb-d"), this.game.saveManager.atlas.findRegion("white"), this.panelGroup, this.game.stageHelper);
        this.resourceTabAltLight = new Button(this.game.saveManager.atlas.findRegion("glb-l"), this.game.saveManager.atlas.findRegion("white"), this.panelGroup, this.game.stageHelper);
        // Worked example of the width check, assuming frameMidLeft and frameMidRight are 40 wide,
        // frameTopRight is 40 wide and the tab is 100 wide. j = (int)(900 − 22 − 18) + 40 + 18 =
        // 918, so frame plus tab needs 1018. On a 1000-wide camera the limit is 985, so panelWidth
        // becomes (int)(985 − 40 − 40 + 40 − 100) = 845.
        int i = this.resourceTabDark.getWidth();
        int j = (int) ((int) (this.panelWidth - this.frameMidLeft.getWidth() * 0.55F - this.frameMidRight.getWidth() * 0.45F) + this.frameMidLeft.getWidth() + this.frameMidRight.getWidth() * 0.45F);
        int k = this.game.camera.width;
        // The 0.985 factor leaves a small margin at the screen edge. When the panel already fits,
        // panelWidth stays at 900.
        if (k * 0.985F < j + i)
            this.panelWidth = (int) (k * 0.985F - this.frameMidLeft.getWidth() - this.frameMidRight.getWidth() + this.frameTopRight.getWidth() - i);
        // Each category follows the same sequence: fill the table, wrap it in a ScrollPane that
        // scrolls only horizontally, and put it in a holder of size panelWidth by (last row height
        // + 60).
        rebuildBuildings();
        this.buildingScroll = new ScrollPane(this.buildingTable);
        this.buildingHolder = new Table();
        this.buildingScroll.setScrollingDisabled(false, true);
        this.buildingHolder.add(this.buildingScroll).size(this.panelWidth, this.rowHeight + 60.0F);
        this.panelGroup.addActor(this.buildingHolder);
        // Holders are positioned inside panelGroup. The other four copy this Y so all categories
        // sit in the same place and only visibility changes.
        this.buildingHolder.setY(64.0F);
        rebuildStorages();
        this.storageScroll = new ScrollPane(this.storageTable);
        this.storageHolder = new Table();
        this.storageScroll.setScrollingDisabled(false, true);
        this.storageHolder.add(this.storageScroll).size(this.panelWidth, this.rowHeight + 60.0F);
        this.panelGroup.addActor(this.storageHolder);
        // Only the building holder starts visible, which matches the initial currentCategory of 0.
        this.storageHolder.setVisible(false);
        this.storageHolder.setY(this.buildingHolder.getY());
        rebuildExhibits();
        this.exhibitScroll = new ScrollPane(this.exhibitTable);
        this.exhibitHolder = new Table();
        this.exhibitScroll.setScrollingDisabled(false, true);
        this.exhibitHolder.add(this.exhibitScroll).size(this.panelWidth, this.rowHeight + 60.0F);
        this.panelGroup.addActor(this.exhibitHolder);
        this.exhibitHolder.setVisible(false);
        this.exhibitHolder.setY(this.buildingHolder.getY());
        rebuildSpecials();
        this.specialScroll = new ScrollPane(this.specialTable);
        this.specialHolder = new Table();
        this.specialScroll.setScrollingDisabled(false, true);
        this.specialHolder.add(this.specialScroll).size(this.panelWidth, this.rowHeight + 60.0F);
        this.panelGroup.addActor(this.specialHolder);
        this.specialHolder.setVisible(false);
        this.specialHolder.setY(this.buildingHolder.getY());
        rebuildResources();
        this.resourceScroll = new ScrollPane(this.resourceTable);
        this.resourceHolder = new Table();
        this.resourceScroll.setScrollingDisabled(false, true);
        this.resourceHolder.add(this.resourceScroll).size(this.panelWidth, this.rowHeight + 60.0F);
        this.panelGroup.addActor(this.resourceHolder);
        this.resourceHolder.setVisible(false);
        this.resourceHolder.setY(this.buildingHolder.getY());
        // The group X is the horizontal screen centre shifted left by half a tab width, which
        // makes room for the tab column on the right. Frame pieces are then placed at negative X
        // relative to this origin.
        this.panelGroup.setX(this.game.camera.width / 2 - i / 2);
        this.panelGroup.setY(360.0F - this.frameTopRight.getHeight());
        // The frame starts half a panel width left of the group origin, minus part of the left
        // edge piece. With panelWidth 900 and a 40-wide left piece, j = (int)(−450 − 21.2) = −471.
        j = (int) (-(this.panelWidth / 2) - this.frameMidLeft.getWidth() * 0.53F);
        k = (int) (this.rowHeight / 4.0F + -360.0F + this.frameBottomLeft.getHeight() * 1.15F / 3.0F);
        // Applied after k is computed, so the vertical offset uses the unscaled height while the
        // side pieces are drawn 3.25% taller. For example, a rowHeight of 400 gives side pieces
        // 413 high.
        this.rowHeight *= 1.0325F;
        this.frameMidLeft.setHeight(this.rowHeight);
        this.frameMidLeft.setX(j);
        this.frameMidLeft.setY(k);
        this.frameFill.setHeight(this.rowHeight);
        // The same expression as in the width check. With panelWidth 900 and both side pieces 40
        // wide, the fill is 900 − 22 − 18 = 860 wide, and the top and bottom middle strips copy
        // this width.
        this.frameFill.setWidth(this.panelWidth - this.frameMidLeft.getWidth() * 0.55F - this.frameMidRight.getWidth() * 0.45F);
        this.frameFill.setX(this.frameMidLeft.getX() + this.frameMidLeft.getWidth());
        this.frameFill.setY(this.frameMidLeft.getY());
        this.frameMidRight.setHeight(this.rowHeight);
        this.frameMidRight.setX(this.frameFill.getX() + this.frameFill.getWidth());
        this.frameMidRight.setY(this.frameMidLeft.getY());
        // Bottom corners and strip hang directly under the side pieces, and the top row sits
        // directly above them, so the nine pieces join edge to edge.
        this.frameBottomLeft.setX(this.frameMidLeft.getX());
        this.frameBottomLeft.setY(this.frameMidLeft.getY() - this.frameBottomLeft.getHeight());
        this.frameBottomMid.setWidth(this.frameFill.getWidth());
        this.frameBottomMid.setX(this.frameFill.getX());
        this.frameBottomMid.setY(this.frameBottomLeft.getY());
        this.frameBottomRight.setX(this.frameMidRight.getX());
        this.frameBottomRight.setY(this.frameBottomLeft.getY());
        this.frameTopLeft.setX(this.frameMidLeft.getX());
        this.frameTopLeft.setY(this.frameMidLeft.getY() + this.frameMidLeft.getHeight());
        this.frameTopMid.setWidth(this.frameFill.getWidth());
        this.frameTopMid.setX(this.frameTopLeft.getX() + this.frameTopLeft.getWidth());
        this.frameTopMid.setY(this.frameTopLeft.getY());
        this.frameTopRight.setX(this.frameTopMid.getX() + this.frameTopMid.getWidth());
        this.frameTopRight.setY(this.frameTopLeft.getY());
        this.closeButton = new Button(this.game.saveManager.atlas.findRegion("resourcex"), this.game.saveManager.atlas.findRegion("white"), this.panelGroup, this.game.stageHelper);
        // Inset from the outer top-right corner by 0.85 of the button's width on both axes, so the
        // button overlaps the corner piece.
        this.closeButton.setX((int)(this.frameTopRight.getX() + this.frameTopRight.getWidth() - this.closeButton.getWidth() * 0.85F));
        this.closeButton.setY((int)(this.frameTopRight.getY() + this.frameTopRight.getHeight() - this.closeButton.getWidth() * 0.85F));
        this.closeButton.setVisible4(true);
        // Tabs hang off the right edge of the frame, 8 units in, in a column under the close
        // button. Each tab is placed one button height below the one before.
        this.resourceTabLight.setX((int)(this.frameTopRight.getX() + this.frameTopRight.getWidth() - 8.0F));
        this.resourceTabLight.setY((int)(this.closeButton.getY() - this.resourceTabLight.getHeight() * 1.125F));
        this.resourceTabLight.setVisible4(true);
        this.resourceTabDark.setX(this.resourceTabLight.getX());
        this.resourceTabDark.setY(this.resourceTabLight.getY());
        this.resourceTabDark.setVisible4(false);
        this.storageTabLight.setX(this.resourceTabLight.getX());
        this.storageTabLight.setY(this.resourceTabLight.getY() - this.storageTabLight.getHeight());
        this.storageTabLight.setVisible4(false);
        this.storageTabDark.setX(this.storageTabLight.getX());
        this.storageTabDark.setY(this.storageTabLight.getY());
        this.storageTabDark.setVisible4(true);
        this.exhibitTabLight.setX(this.resourceTabLight.getX());
        this.exhibitTabLight.setY(this.storageTabLight.getY() - this.exhibitTabLight.getHeight());
        this.exhibitTabLight.setVisible4(false);
        this.exhibitTabDark.setX(this.exhibitTabLight.getX());
        this.exhibitTabDark.setY(this.exhibitTabLight.getY());
        this.exhibitTabDark.setVisible4(true);
        // The resourceTabAlt pair (category 4) is placed between the exhibit tab and the special
        // tab, so the column order on screen differs from the category index order.
        this.resourceTabAltLight.setX(this.resourceTabLight.getX());
        this.resourceTabAltLight.setY(this.exhibitTabLight.getY() - this.resourceTabAltLight.getHeight());
        this.resourceTabAltLight.setVisible4(false);
        this.resourceTabAltDark.setX(this.resourceTabAltLight.getX());
        this.resourceTabAltDark.setY(this.resourceTabAltLight.getY());
        this.resourceTabAltDark.setVisible4(true);
        this.specialTabLight.setX(this.resourceTabLight.getX());
        this.specialTabLight.setY(this.resourceTabAltLight.getY() - this.specialTabLight.getHeight());
        this.specialTabLight.setVisible4(false);
        this.specialTabDark.setX(this.specialTabLight.getX());
        this.specialTabDark.setY(this.specialTabLight.getY());
        this.specialTabDark.setVisible4(true);
        // Width budget for header text: the panel width minus the close button, so a wrapped
        // header does not run under it.
        int m = this.panelWidth - this.closeButton.getWidth();
        // Five header labels, one per category, all fitted the same way. Only headerLabel1 stays
        // visible here, which matches category 0; showCategory later shows the one for the chosen
        // category.
        this.headerLabel1 = new WrappedLabel(this.game.settings.isSoundOn, this.game.saveManager.atlas, this.panelGroup, m);
        fitLabel(this.headerLabel1, this.game.settings.isSoundOn, m);
        this.headerLabel2 = new WrappedLabel(this.game.settings.versionTag, this.game.saveManager.atlas, this.panelGroup, m);
        fitLabel(this.headerLabel2, this.game.settings.versionTag, m);
        this.headerLabel2.setVisibleLines(false);
        this.headerLabel3 = new WrappedLabel(this.game.settings.isLocaleUs, this.game.saveManager.atlas, this.panelGroup, m);
        fitLabel(this.headerLabel3, this.game.settings.isLocaleUs, m);
        this.headerLabel3.setVisibleLines(false);
        this.headerLabel4 = new WrappedLabel(this.game.settings.slotCount, this.game.saveManager.atlas, this.panelGroup, m);
        fitLabel(this.headerLabel4, this.game.settings.slotCount, m);
        this.headerLabel4.setVisibleLines(false);
        this.headerLabel5 = new WrappedLabel(this.game.settings.colorGrey, this.game.saveManager.atlas, this.panelGroup, m);
        fitLabel(this.headerLabel5, this.game.settings.colorGrey, m);
        this.headerLabel5.setVisibleLines(false);
    }

    /**
     * Resets the four counters and then counts matches across the whole tile grid. Counts are
     * rebuilt from the board each time the storage tab opens, not tracked as buildings change.
     */
    private void countResourceBuildings() {
        for (int i = 0; i < 4; i++)
            this.typeCounts[i] = 0;
        // The grid is read as cells[first][second], with the first index 0–24 and the second 0–55.
        for (int j = 0; j < 56; j++) {
            for (int k = 0; k < 25; k++) {
                Cell2 placedBuilding = this.game.world.tileGrid.cells[k][j];
                if (placedBuilding.placed && (placedBuilding.data).rank == 4) {
                    // The levelKey is reduced by removing every NON_DIGITS match and then parsed.
                    // A key that reduces to "2" increments typeCounts[2]. A key leaving no text
                    // throws NumberFormatException, and a number above 3 throws
                    // ArrayIndexOutOfBoundsException.
                    int m = Integer.parseInt(GameScreen.NON_DIGITS.matcher((placedBuilding.data).levelKey).replaceAll(""));
                    this.typeCounts[m]++;
                }
            }
        }
    }

    /**
     * Returns true when no placed rank-9 cell has a levelKey that reduces to paramInt. It returns
     * false at the first such cell, so the scan stops early on a hit.
     */
    private boolean isBuildingTypeAbsent(int paramInt) {
        boolean bool = false;
        for (int i = 0; i < 56; i++) {
            for (int j = 0; j < 25; j++) {
                Cell2 placedBuilding = this.game.world.tileGrid.cells[j][i];
                if (placedBuilding.placed && (placedBuilding.data).rank == 9) {
                    int k = Integer.parseInt(GameScreen.NON_DIGITS.matcher((placedBuilding.data).levelKey).replaceAll(""));
                    if (k == paramInt) {
                        bool = true;
                        return !bool;
                    }
                }
            }
        }
        return !bool;
    }

    /**
     * Lays out the text at scale 1.2, then lowers the scale in steps of 0.1 and lays it out again
     * until it wraps to at most two lines. The label is then shown in GameScreen.colorGold near
     * the top-left of the frame.
     */
    private void fitLabel(WrappedLabel paramWrappedLabel, String paramString, int paramInt) {
        float scale = 1.2F;
        paramWrappedLabel.setScale(scale, scale);
        paramWrappedLabel.setText(paramString, this.game.saveManager.atlas, this.panelGroup, paramInt);
        // Example: text needing three lines at 1.2 and two lines at 1.0 goes through scales 1.2,
        // 1.1 and 1.0, and the loop exits at 1.0.
        while (paramWrappedLabel.getLineCount() > 2) {
            scale -= 0.1F;
            paramWrappedLabel.setScale(scale, scale);
            paramWrappedLabel.setText(paramString, this.game.saveManager.atlas, this.panelGroup, paramInt);
        }
        paramWrappedLabel.setVisibleLines(true);
        Color color = GameScreen.colorGold;
        paramWrappedLabel.setColor2(color.r, color.g, color.b, color.a);
        // Uses the close button's 0.85-width inset, matching the close button's own inset from the
        // right corner.
        paramWrappedLabel.setOriginX(this.frameTopLeft.getX() + this.closeButton.getWidth() * 0.85F);
        // A label shrunk from 1.2 moves its origin by (1.2 − scale) × getRemainingWidth(). At
        // scale 1.0, that is 0.2 of the value.
        paramWrappedLabel.setOriginY(this.frameTopLeft.getY() - 8.0F + (1.2F - scale) * paramWrappedLabel.getRemainingWidth());
    }

    /**
     * Polls the panel's controls and rows. The close check runs first, then row picks, then tab
     * presses, so a pick or a tab press in the same call still runs after the panel has been
     * closed.
     */
    public void update() {
        boolean bool = false;
        // Refreshes only the rows of the shown category. Building rows can be null for skipped
        // types; the storage, exhibit and special loops assume their rebuild method filled every
        // slot.
        switch (this.currentCategory) {
            case 0:
                for (int l = 0; l < 29; ) {
                    CardView cardView1 = this.buildingRows[l];
                    if (cardView1 != null)
                        cardView1.refreshSlots();
                    l++;
                }
                break;
            case 1:
                for (int k = 0; k < 4; ) {
                    this.storageRows[k].refreshStats();
                    k++;
                }
                break;
            case 2:
                for (int j = 0; j < 8; ) {
                    this.exhibitRows[j].updateRequirements();
                    j++;
                }
                break;
            case 3:
                for (int i = 0; i < 5; ) {
                    this.specialRows[i].updateRequirements();
                    i++;
                }
                break;
            case 4:
                for (int m = 0; m < this.resourceIds.length; ) {
                    this.resourceRows[m].refreshSlots();
                    m++;
                }
                break;
        }
        // A press outside the panel frame closes the panel.
        if (this.game.world.tapCell != null) {
            // Pointer coordinates are unprojected through the viewport into stage space. The
            // bounds are the frame pieces' positions plus panelGroup's offset: from the left edge
            // of frameTopLeft to the right edge of frameTopRight, and from the bottom of
            // frameBottomLeft to the top of frameTopLeft.
            Vector3 point = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0.0F);
            this.game.camera.viewport.unproject(point);
            if (point.x < this.panelGroup.getX() + this.frameTopLeft.getX() || point.x > this.panelGroup.getX() + this.frameTopRight.getX() + this.frameTopRight.getWidth() || point.y < this.panelGroup.getY() + this.frameBottomLeft.getY() || point.y > this.panelGroup.getY() + this.frameTopLeft.getY() + this.frameTopLeft.getHeight())
                bool = true;
        }
        // The close button and an outside press share one path: play "xout", set pauseFlag, then
        // close.
        if (this.closeButton.consumeClick() || bool) {
            this.game.saveManager.playSound("xout");
            this.game.pauseFlag = true;
            setPanelOpen(false);
        }
        int i;
        // The loops do not stop at a hit. Every row that reports a pick in this call closes the
        // panel and starts its own placement. The key joins the row's prefix with its number:
        // building index 7 holds type 5 and gives "rb-5", and storage index 2 gives "str-2".
        for (i = 0; i < 29; ) {
            CardView cardView1 = this.buildingRows[i];
            if (cardView1 != null && cardView1.pulseAndCheck()) {
                this.game.pauseFlag = true;
                setPanelOpen(false);
                this.game.level.startPlacement("rb-" + this.buildingOrder[i]);
                this.game.saveManager.playSound("selectbuilding");
            }
            i++;
        }
        for (i = 0; i < 4; ) {
            if (this.storageRows[i].isComplete()) {
                this.game.pauseFlag = true;
                setPanelOpen(false);
                this.game.level.startPlacement("str-" + i);
                this.game.saveManager.playSound("selectbuilding");
            }
            i++;
        }
        for (i = 0; i < 8; ) {
            if (this.exhibitRows[i].isReady()) {
                this.game.pauseFlag = true;
                setPanelOpen(false);
                this.game.level.startPlacement("ex-" + i);
                this.game.saveManager.playSound("selectbuilding");
            }
            i++;
        }
        for (i = 0; i < 5; ) {
            if (this.specialRows[i].isAnimating()) {
                this.game.pauseFlag = true;
                setPanelOpen(false);
                this.game.level.startPlacement("sp-" + i);
                this.game.saveManager.playSound("selectbuilding");
            }
            i++;
        }
        for (i = 0; i < this.resourceIds.length; ) {
            CardView cardView1 = this.resourceRows[i];
            if (cardView1 != null && cardView1.pulseAndCheck()) {
                this.game.pauseFlag = true;
                setPanelOpen(false);
                this.game.level.startPlacement("rb-" + this.resourceIds[i]);
                this.game.saveManager.playSound("selectbuilding");
            }
            i++;
        }
        // Only the dark button of each pair switches categories, because the light one marks the
        // category already shown.
        if (this.resourceTabDark.consumeClick()) {
            this.game.saveManager.playSound("shopcategory");
            showCategory(0);
        }
        if (this.storageTabDark.consumeClick()) {
            this.game.saveManager.playSound("shopcategory");
            showCategory(1);
        }
        if (this.exhibitTabDark.consumeClick()) {
            this.game.saveManager.playSound("shopcategory");
            showCategory(2);
        }
        if (this.specialTabDark.consumeClick()) {
            this.game.saveManager.playSound("shopcategory");
            showCategory(3);
        }
        if (this.resourceTabAltDark.consumeClick()) {
            this.game.saveManager.playSound("shopcategory");
            showCategory(4);
        }
        // The results from the light buttons are read and discarded, so pressing the current tab
        // does nothing.
        this.resourceTabLight.consumeClick();
        this.storageTabLight.consumeClick();
        this.exhibitTabLight.consumeClick();
        this.specialTabLight.consumeClick();
        this.resourceTabAltLight.consumeClick();
    }

    /**
     * Reveals the first exhibit row whose slot equals paramInt and then stops. When no row
     * matches, nothing happens.
     */
    public void refreshExhibitType(int paramInt) {
        boolean bool = false;
        for (int i = 0; i < 8 && !bool; ) {
            InfoPanel infoPanel = this.exhibitRows[i];
            if (infoPanel != null && infoPanel.slot == paramInt) {
                infoPanel.reveal();
                bool = true;
            }
            i++;
        }
    }

    /**
     * Finds the row whose index equals paramInt and completes it, searching only the resource rows
     * or only the building rows depending on the range test. At most one row is completed.
     */
    public void refreshBuildingType(int paramInt) {
        boolean bool;
        int i;
        // With resourceIds {64, 65, 66, 67}, a type of 65 searches the resource rows and completes
        // resourceRows[1], while a type of 5 searches the building rows and completes the row at
        // buildingOrder index 7.
        if (paramInt >= this.resourceIds[0] && paramInt <= this.resourceIds[this.resourceIds.length - 1]) {
            bool = false;
            i = 0;
            while (i < this.resourceIds.length && !bool) {
                CardView cardView1 = this.resourceRows[i];
                if (cardView1 != null && cardView1.index == paramInt) {
                    cardView1.complete();
                    bool = true;
                }
                i++;
            }
        } else {
            i = 0;
            bool = false;
            while (i < 29 && !bool) {
                CardView cardView1 = this.buildingRows[i];
                if (cardView1 != null && cardView1.index == paramInt) {
                    cardView1.complete();
                    bool = true;
                }
                i++;
            }
        }
    }

    /**
     * Matches on levelNumber rather than array position, and marks only the first matching special
     * row.
     */
    public void refreshSpecialType(int paramInt) {
        boolean bool = false;
        for (int i = 0; i < 5 && !bool; ) {
            LevelCard levelCard = this.specialRows[i];
            if (levelCard != null && levelCard.levelNumber == paramInt) {
                levelCard.markCompleted();
                bool = true;
            }
            i++;
        }
    }

    /**
     * Clears the table cells first. Then, for each slot that already has a group, it hides and
     * detaches the group and disposes its row before nulling both, so rebuilding twice does not
     * leave old actors in the scene. After that, all eight rows are recreated.
     */
    public void rebuildExhibits() {
        this.exhibitTable.clearChildren();
        int j;
        for (j = 0; j < 8; j++) {
            if (this.exhibitGroups[j] != null) {
                this.exhibitGroups[j].setVisible(false);
                this.exhibitGroups[j].remove();
                this.exhibitGroups[j] = null;
                if (this.exhibitRows[j] != null) {
                    (this.exhibitRows[j]).dispose();
                    this.exhibitRows[j] = null;
                }
            }
        }
        for (j = 0; j < 8; j++) {
            this.exhibitGroups[j] = new Group();
            // Each exhibit row gets its slot number and the matching UpgradePanel9.levelSteps
            // entry, and showCategory(2) reads the same entry.
            this.exhibitRows[j] = new InfoPanel(this.game, this.exhibitGroups[j], "ex-", j, UpgradePanel9.levelSteps[j]);
            // rowHeight is overwritten on every pass, and every cell is sized from the current
            // row's own height plus 60, at a fixed column width of 290.
            this.rowHeight = this.exhibitRows[j].totalHeight();
            this.exhibitTable.add(this.exhibitGroups[j]).size(290.0F, this.rowHeight + 60.0F);
        }
    }

    /**
     * Same teardown and rebuild pattern as the other categories, over resourceIds.length columns.
     */
    public void rebuildResources() {
        this.resourceTable.clearChildren();
        int j;
        for (j = 0; j < this.resourceIds.length; j++) {
            if (this.resourceGroups[j] != null) {
                this.resourceGroups[j].setVisible(false);
                this.resourceGroups[j].remove();
                this.resourceGroups[j] = null;
                if (this.resourceRows[j] != null) {
                    (this.resourceRows[j]).dispose();
                    this.resourceRows[j] = null;
                }
            }
        }
        for (j = 0; j < this.resourceIds.length; j++) {
            this.resourceGroups[j] = new Group();
            // Uses the same row type and "rb-" prefix as the building rows, but passes true where
            // rebuildBuildings passes false. The threshold comes from randomizer.thresholds at the
            // item number, not at the column index.
            this.resourceRows[j] = new CardView(this.game, this.resourceGroups[j], "rb-", this.resourceIds[j], true, this.game.randomizer.thresholds[this.resourceIds[j]]);
            this.rowHeight = this.resourceRows[j].getTotalHeight();
            this.resourceTable.add(this.resourceGroups[j]).size(290.0F, this.rowHeight + 60.0F);
        }
    }

    /**
     * Scrolls the given category so the wanted column starts near the left edge. Each column is
     * 290 wide, matching the cell width set in the rebuild methods, and an extra 4 is added to the
     * offset. An unknown category returns without scrolling.
     */
    public void scrollToItem(int paramInt1, int paramInt2) {
        int i;
        int j;
        switch (paramInt1) {
            default:
                return;
            case 4:
                i = -1;
                j = 0;
                // Converts an item number to a column index. With resourceIds {64, 65, 66, 67},
                // item 66 gives i = 2 and a scroll offset of 2 × 290 + 4 = 584. An unknown item
                // returns without scrolling.
                while (i == -1 && j < this.resourceIds.length) {
                    if (this.resourceIds[j] == paramInt2) {
                        i = j;
                    } else {
                        j++;
                    }
                }
                if (i == -1)
                    return;
                // layout() runs first so the pane knows its content width before the offset is
                // set. updateVisualScroll then moves the view straight to the new offset without
                // animating.
                this.resourceScroll.layout();
                this.resourceScroll.setScrollX(i * 290 + 4);
                this.resourceScroll.updateVisualScroll();
                return;
            case 3:
                // Storages, exhibits and specials have one column per index, so paramInt2 is used
                // as the column index directly, with no lookup or range check.
                this.specialScroll.layout();
                this.specialScroll.setScrollX(paramInt2 * 290 + 4);
                this.specialScroll.updateVisualScroll();
                return;
            case 2:
                this.exhibitScroll.layout();
                this.exhibitScroll.setScrollX(paramInt2 * 290 + 4);
                this.exhibitScroll.updateVisualScroll();
                return;
            case 1:
                this.storageScroll.layout();
                this.storageScroll.setScrollX(paramInt2 * 290 + 4);
                this.storageScroll.updateVisualScroll();
                return;
            case 0:
                break;
        }
        i = -1;
        j = 0;
        // Entries below 5 other than the current level have no column in the table.
        int skipped = 0;
        // Walks buildingOrder up to the target, counting entries that rebuildBuildings leaves
        // without a column. With currentLevel 2 and target 107 (index 16), the four entries 0, 1,
        // 3 and 4 are skipped, giving (16 − 4) × 290 + 4 = 3484. Target 5 (index 7) has nothing
        // skipped before it, giving 2034.
        while (i == -1 && j < this.buildingOrder.length) {
            int k = this.buildingOrder[j];
            if (k < 5 && k != this.game.currentLevel)
                skipped++;
            if (k == paramInt2) {
                i = j;
                continue;
            }
            j++;
        }
        if (i == -1)
            return;
        this.buildingScroll.layout();
        this.buildingScroll.setScrollX((i - skipped) * 290 + 4);
        this.buildingScroll.updateVisualScroll();
    }

    /**
     * buildingOrder holds the five types 0–4, and only the one equal to game.currentLevel gets a
     * column. That leaves 25 columns when currentLevel is 0–4 and 24 otherwise, with the other
     * slots left null. randomizer.thresholds must be long enough to index the largest type, 200.
     */
    public void rebuildBuildings() {
        this.buildingTable.clearChildren();
        int i;
        for (i = 0; i < 29; i++) {
            if (this.buildingGroups[i] != null) {
                this.buildingGroups[i].setVisible(false);
                this.buildingGroups[i].remove();
                this.buildingGroups[i] = null;
                if (this.buildingRows[i] != null) {
                    (this.buildingRows[i]).dispose();
                    this.buildingRows[i] = null;
                }
            }
        }
        for (i = 0; i < 29; i++) {
            int j = this.buildingOrder[i];
            if (j >= 5 || this.game.currentLevel == j) {
                this.buildingGroups[i] = new Group();
                this.buildingRows[i] = new CardView(this.game, this.buildingGroups[i], "rb-", this.buildingOrder[i], false, this.game.randomizer.thresholds[this.buildingOrder[i]]);
                this.rowHeight = this.buildingRows[i].getTotalHeight();
                this.buildingTable.add(this.buildingGroups[i]).size(290.0F, this.rowHeight + 60.0F);
            }
        }
    }

    public void rebuildSpecials() {
        this.specialTable.clearChildren();
        int i;
        for (i = 0; i < 5; i++) {
            if (this.specialGroups[i] != null) {
                this.specialGroups[i].setVisible(false);
                this.specialGroups[i].remove();
                this.specialGroups[i] = null;
                if (this.specialRows[i] != null) {
                    (this.specialRows[i]).dispose();
                    this.specialRows[i] = null;
                }
            }
        }
        for (i = 0; i < 5; i++) {
            this.specialGroups[i] = new Group();
            this.specialRows[i] = new LevelCard(this.game, this.specialGroups[i], "sp-", i);
            this.rowHeight = this.specialRows[i].getHeight();
            this.specialTable.add(this.specialGroups[i]).size(290.0F, this.rowHeight + 60.0F);
        }
    }

    public void rebuildStorages() {
        this.storageTable.clearChildren();
        int i;
        for (i = 0; i < 4; i++) {
            if (this.storageGroups[i] != null) {
                this.storageGroups[i].setVisible(false);
                this.storageGroups[i].remove();
                this.storageGroups[i] = null;
                if (this.storageRows[i] != null) {
                    (this.storageRows[i]).dispose();
                    this.storageRows[i] = null;
                }
            }
        }
        for (i = 0; i < 4; i++) {
            this.storageGroups[i] = new Group();
            this.storageRows[i] = new LevelCard2(this.game, this.storageGroups[i], "str-", i);
            this.rowHeight = this.storageRows[i].getHeight();
            this.storageTable.add(this.storageGroups[i]).size(290.0F, this.rowHeight + 60.0F);
        }
    }

    /**
     * Stores the category, shows only its holder, updates that category's rows from game state,
     * plays each refreshed group's grow animation, and swaps the header label and tab pairs. A
     * value outside 0–4 changes currentCategory but shows and refreshes nothing.
     */
    public void showCategory(int paramInt) {
        this.currentCategory = paramInt;
        byte b;
        int i;
        switch (paramInt) {
            case 0:
                this.buildingHolder.setVisible(true);
                this.storageHolder.setVisible(false);
                this.exhibitHolder.setVisible(false);
                this.specialHolder.setVisible(false);
                this.resourceHolder.setVisible(false);
                for (b = 0; b < 29; b++) {
                    CardView cardView1 = this.buildingRows[b];
                    if (cardView1 != null) {
                        // A building row is completed when its threshold is nonzero and
                        // boardHandler does not report category 0, that type, as locked. Every
                        // existing row then gets its unlocked flag, with -1 as the second
                        // argument.
                        if (this.game.randomizer.thresholds[this.buildingOrder[b]] != 0 && !this.game.specialState.boardHandler.isLocked(0, this.buildingOrder[b]))
                            cardView1.complete();
                        cardView1.setActiveState(this.game.randomizer.unlocked[this.buildingOrder[b]], -1);
                        this.game.animateGrowPartial(this.buildingGroups[b]);
                    }
                }
                this.headerLabel2.setVisibleLines(false);
                this.headerLabel3.setVisibleLines(false);
                this.headerLabel4.setVisibleLines(false);
                this.headerLabel5.setVisibleLines(false);
                this.headerLabel1.setVisibleLines(true);
                this.resourceTabLight.setVisible4(true);
                this.resourceTabDark.setVisible4(false);
                this.storageTabLight.setVisible4(false);
                this.storageTabDark.setVisible4(true);
                this.exhibitTabLight.setVisible4(false);
                this.exhibitTabDark.setVisible4(true);
                this.resourceTabAltLight.setVisible4(false);
                this.resourceTabAltDark.setVisible4(true);
                this.specialTabLight.setVisible4(false);
                this.specialTabDark.setVisible4(true);
                break;
            case 1:
                this.buildingHolder.setVisible(false);
                this.exhibitHolder.setVisible(false);
                this.specialHolder.setVisible(false);
                this.resourceHolder.setVisible(false);
                this.storageHolder.setVisible(true);
                countResourceBuildings();
                for (b = 0; b < 4; b++) {
                    LevelCard2 levelCard2 = this.storageRows[b];
                    if (levelCard2 != null) {
                        // Row 0 always uses its storage.flags value. Any other row uses its flag
                        // only while its count is below row 0's count; otherwise it gets
                        // setHighlighted(false, true). With counts {2, 2, 1, 0}, row 1 gets
                        // (false, true), while rows 2 and 3 use their flags.
                        if (b == 0 || this.typeCounts[b] < this.typeCounts[0] * 1) {
                            levelCard2.setHighlighted(this.game.storage.flags[b], false);
                        } else {
                            levelCard2.setHighlighted(false, true);
                        }
                        this.game.animateGrowPartial(this.storageGroups[b]);
                    }
                }
                this.headerLabel1.setVisibleLines(false);
                this.headerLabel3.setVisibleLines(false);
                this.headerLabel4.setVisibleLines(false);
                this.headerLabel5.setVisibleLines(false);
                this.headerLabel2.setVisibleLines(true);
                this.resourceTabLight.setVisible4(false);
                this.resourceTabDark.setVisible4(true);
                this.storageTabLight.setVisible4(true);
                this.storageTabDark.setVisible4(false);
                this.exhibitTabLight.setVisible4(false);
                this.exhibitTabDark.setVisible4(true);
                this.resourceTabAltLight.setVisible4(false);
                this.resourceTabAltDark.setVisible4(true);
                this.specialTabLight.setVisible4(false);
                this.specialTabDark.setVisible4(true);
                break;
            case 2:
                this.buildingHolder.setVisible(false);
                this.storageHolder.setVisible(false);
                this.specialHolder.setVisible(false);
                this.resourceHolder.setVisible(false);
                this.exhibitHolder.setVisible(true);
                for (i = 0; i < 8; i++) {
                    InfoPanel infoPanel = this.exhibitRows[i];
                    if (infoPanel != null) {
                        // Uses board category 1 and the exhibit's index, and requires a nonzero
                        // levelSteps entry, which mirrors the building rule with its threshold.
                        if (UpgradePanel9.levelSteps[i] != 0 && !this.game.specialState.boardHandler.isLocked(1, i))
                            infoPanel.reveal();
                        infoPanel.setActive(this.game.exhibit.flags[i], i);
                        this.game.animateGrowPartial(this.exhibitGroups[i]);
                    }
                }
                this.headerLabel1.setVisibleLines(false);
                this.headerLabel2.setVisibleLines(false);
                this.headerLabel4.setVisibleLines(false);
                this.headerLabel5.setVisibleLines(false);
                this.headerLabel3.setVisibleLines(true);
                this.resourceTabLight.setVisible4(false);
                this.resourceTabDark.setVisible4(true);
                this.storageTabLight.setVisible4(false);
                this.storageTabDark.setVisible4(true);
                this.specialTabLight.setVisible4(false);
                this.specialTabDark.setVisible4(true);
                this.resourceTabAltLight.setVisible4(false);
                this.resourceTabAltDark.setVisible4(true);
                this.exhibitTabLight.setVisible4(true);
                this.exhibitTabDark.setVisible4(false);
                break;
            case 3:
                this.buildingHolder.setVisible(false);
                this.storageHolder.setVisible(false);
                this.exhibitHolder.setVisible(false);
                this.resourceHolder.setVisible(false);
                this.specialHolder.setVisible(true);
                for (i = 0; i < 5; i++) {
                    LevelCard levelCard2 = this.specialRows[i];
                    if (levelCard2 != null) {
                        // For an enabled special, the first refresh argument is whether no placed
                        // rank-9 cell has that special's number. A disabled special always gets
                        // false, false.
                        if (this.game.specialState.enabled[i]) {
                            levelCard2.refresh(isBuildingTypeAbsent(i), true, i);
                        } else {
                            levelCard2.refresh(false, false, i);
                        }
                        this.game.animateGrowPartial(this.specialGroups[i]);
                    }
                }
                this.headerLabel1.setVisibleLines(false);
                this.headerLabel2.setVisibleLines(false);
                this.headerLabel3.setVisibleLines(false);
                this.headerLabel5.setVisibleLines(false);
                this.headerLabel4.setVisibleLines(true);
                this.resourceTabLight.setVisible4(false);
                this.resourceTabDark.setVisible4(true);
                this.storageTabLight.setVisible4(false);
                this.storageTabDark.setVisible4(true);
                this.exhibitTabLight.setVisible4(false);
                this.exhibitTabDark.setVisible4(true);
                this.resourceTabAltLight.setVisible4(false);
                this.resourceTabAltDark.setVisible4(true);
                this.specialTabLight.setVisible4(true);
                this.specialTabDark.setVisible4(false);
                break;
            case 4:
                this.buildingHolder.setVisible(false);
                this.storageHolder.setVisible(false);
                this.exhibitHolder.setVisible(false);
                this.specialHolder.setVisible(false);
                this.resourceHolder.setVisible(true);
                for (i = 0; i < this.resourceIds.length; i++) {
                    CardView cardView = this.resourceRows[i];
                    if (cardView != null) {
                        // Unlike buildings, there is no threshold test: a resource row is
                        // completed whenever board category 3 is not locked for its id.
                        // setActiveState gets the column index, where building rows get -1.
                        if (!this.game.specialState.boardHandler.isLocked(3, this.resourceIds[i]))
                            cardView.complete();
                        cardView.setActiveState(this.game.randomizer.unlocked[this.resourceIds[i]], i);
                        this.game.animateGrowPartial(this.resourceGroups[i]);
                    }
                }
                this.headerLabel1.setVisibleLines(false);
                this.headerLabel2.setVisibleLines(false);
                this.headerLabel3.setVisibleLines(false);
                this.headerLabel4.setVisibleLines(false);
                this.headerLabel5.setVisibleLines(true);
                this.resourceTabLight.setVisible4(false);
                this.resourceTabDark.setVisible4(true);
                this.storageTabLight.setVisible4(false);
                this.storageTabDark.setVisible4(true);
                this.exhibitTabLight.setVisible4(false);
                this.exhibitTabDark.setVisible4(true);
                this.specialTabLight.setVisible4(false);
                this.specialTabDark.setVisible4(true);
                this.resourceTabAltLight.setVisible4(true);
                this.resourceTabAltDark.setVisible4(false);
                break;
        }
        // Runs after every switch, including the out-of-range case.
        this.closeButton.setZ(10000);
    }

    /**
     * Opening adds panelGroup to the stage only when it has no parent, so repeated opens do not
     * add it twice. Closing first clears pending actions, so a running animation cannot act on the
     * hidden group, and then detaches the group.
     */
    public void setPanelOpen(boolean paramBoolean) {
        if (paramBoolean) {
            if (!this.panelGroup.hasParent())
                this.game.camera.stage.addActor(this.panelGroup);
            this.panelGroup.setVisible(true);
        } else {
            this.panelGroup.clearActions();
            this.panelGroup.setVisible(false);
            if (this.panelGroup.hasParent())
                this.panelGroup.remove();
        }
        // Both flags always receive the same value as the panel state.
        this.game.isTutorialDone = paramBoolean;
        this.isOpen = paramBoolean;
    }

    /**
     * Refreshes the last shown category before showing the panel, so rows reflect current game
     * state as soon as it appears.
     */
    public void reopen() {
        showCategory(this.currentCategory);
        // A selected cell is reset and its board is notified before the selection is cleared.
        // Effects and highlights are then stopped, so nothing stays active on the board under the
        // panel.
        if (this.game.world.selectedCell != null) {
            this.game.world.tileGrid.cells[this.game.world.selectedCell.row][this.game.world.selectedCell.col].reset(true, true);
            this.game.world.tileGrid.cells[this.game.world.selectedCell.row][this.game.world.selectedCell.col].notifyBoard();
            this.game.world.selectedCell = null;
        }
        this.game.level.stopEffects();
        this.game.world.hideHighlights();
        setPanelOpen(true);
        // Runs after the panel is open and sets the bottom button at index 1 to false.
        this.game.level.progress.setBottomButtonState(1, false);
    }
}
