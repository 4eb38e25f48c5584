/*
 * Builds and drives a three-tab shop overlay on a scene2d Stage: upgrade slots on tab 0, the
 * selected entry panel with reward cards on tab 1, and speed-boost items on tab 2. The constructor
 * lays out a nine-patch frame from atlas regions, the side tab buttons, three scroll holders and
 * every card, all once. After that the refresh methods only clear and refill the tables. Callers
 * open the panel through setTab, and update must then run each frame to poll buttons, expire a
 * timed entry and rebuild the current tab when dirty is set. The selected entry and the lastUsed
 * stamps are kept across runs through serialize and restore.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Every card object is created once and kept for the panel's lifetime; tab, dirty and silent
 * together decide what the next update call redraws.
 */
public class ShopPanel
{
   /**
    * Mirrors the last argument passed to setPanelVisible.
    */
   public boolean visible;
   /**
    * Set once a rewarded upgrade slot is claimed; from then on refreshUpgrades leaves out the two
    * extra slots for ids 100 and 101.
    */
   public boolean upgradeBonusShown;
   /**
    * Once set, refreshRewards skips every card whose rewardMode is set.
    */
   public boolean rewardUnlocked;
   /**
    * Once set, refreshGems skips every gem item whose isRewarded is set.
    */
   public boolean gemUnlocked;
   /**
    * Index into entryDefs of the entry shown as activeEntry, or -1 when none is selected.
    */
   public int selectedIndex;
   /**
    * Time, in the units of game.world.now, at which the selected entry ends; 0 when nothing is
    * selected.
    */
   public long readyTime;
   /**
    * Left out of random picks in pickRandomEntry; it is set to -1 here.
    */
   private int lastIndex;
   /**
    * Per-entry stamp of game.world.now taken when the entry is picked; 0 marks it as free for
    * pickRandomEntry. Because selectEntry clears indices 5 to 12 before stamping one, at most one
    * of them is nonzero after a pick.
    */
   public final long[] lastUsed;
   public UpgradeData[] entryDefs;
   public Group root;
   private float height;
   /**
    * Set by the claim handlers in update so that the next update call runs refreshTab instead of
    * showCurrentTab.
    */
   private boolean dirty;
   /**
    * Suppresses the grow animations for one refresh only; every refresh method resets it to false
    * at its end.
    */
   private boolean silent;
   private GameScreen game;
   private Stage stage;
   private int width;
   private UpgradePanel5 activeEntry;
   private Image topLeft;
   private Image topMiddle;
   private Image topRight;
   private Image bottomLeft;
   private Image bottomRight;
   private Image bottomMiddle;
   private Image leftEdge;
   private Image rightEdge;
   private Image background;
   private Button gemTabDark;
   private Button gemTabLight;
   private Button resTabDark;
   private Button resTabLight;
   private Button goldTabDark;
   private Button goldTabLight;
   private Button closeButton;
   private Table upgradeTable;
   private ScrollPane upgradeScroll;
   private Table upgradeHolder;
   private Table gemTable;
   private ScrollPane gemScroll;
   private Table gemHolder;
   private Table rewardTable;
   private ScrollPane rewardScroll;
   private Table rewardHolder;
   private SpeedBoostPanel[] gemItems;
   private RewardSlot[] upgradeItems;
   /**
    * 0 shows upgrades, 1 shows rewards, 2 shows gems; the res, gem and gold tab buttons switch to
    * 0, 1 and 2 respectively.
    */
   private int tab;
   private UpgradeCard[] rewardItems;
   private WrappedLabel coinBadge;
   private WrappedLabel gemBadge;
   private WrappedLabel starBadge;
   /**
    * buildUpgrades fills the first slotIds.length entries plus the two after them; the last two
    * stay null, which is why every loop up to slotCount checks for null.
    */
   private static final int slotCount = InventoryPanel.slotIds.length + 4;
   /**
    * rewardLimits, rewardOffsets and rewardPercents are parallel, one entry per paid reward card,
    * indexed by the o counter in buildRewards; for example o = 3 gets offset 1250, limit 1450 and
    * the text "16% ".
    */
   public static final int[] rewardLimits = new int[] { 50, 265, 525, 1450, 3000 };
   private static final int[] rewardOffsets = new int[] { 0, 250, 500, 1250, 2500 };
   private static final int[] rewardPercents = new int[] { 0, 5, 10, 16, 20 };
   /**
    * priceTiers, tierIndices and tierFlags are parallel over ten gem items and are consumed in
    * order by buildGems: o 0 to 4 feed the top row and o 5 to 9 the bottom row.
    */
   public static final int[] priceTiers = new int[] { 1000, 5000, 10000, 25000, 50000, 75000, 100000, 150000, 250000, 500000 };
   public static final int[] tierIndices = new int[] { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4 };
   public static final boolean[] tierFlags = new boolean[] { true, false, true, false, true, false, true, false, true, false };
   
   /**
    * Every image, button and badge is built here from game.saveManager.atlas, game.stageHelper,
    * game.settings and game.camera, so those must be ready before construction.
    */
   public ShopPanel(GameScreen game, Stage stage)
   {
      this.visible = false;
      this.height = 0;
      this.width = 900;
      this.selectedIndex = -1;
      this.lastIndex = -1;
      // Only indices 5 to 12 get definitions below, and those are the only indices setTab and
      // pickRandomEntry ever select.
      this.entryDefs = new UpgradeData[13];
      this.lastUsed = new long[13];
      this.dirty = false;
      this.silent = false;
      this.upgradeBonusShown = false;
      this.rewardUnlocked = false;
      this.gemUnlocked = false;
      // Starts on tab 1; the tab button visibility set further down matches what showRewardTab
      // sets.
      this.tab = 1;
      this.upgradeItems = new RewardSlot[slotCount];
      this.gemItems = new SpeedBoostPanel[12];
      this.rewardItems = new UpgradeCard[6];
      this.game = game;
      this.stage = stage;
      // The last argument is the entry's duration in milliseconds: entry 5 runs for 24 hours,
      // while the others pass 0 and end at the end of the day in selectEntry.
      this.entryDefs[5] = new UpgradeData(375, 450, 20, 101, 1000, 100, 1000, 102, 1000, 103, 1000, 24 * 60 * 60 * 1000);
      this.entryDefs[6] = new UpgradeData(375, 400, 6, 104, 1000, 105, 1000, 106, 1000, 300, '\u03e8', 0);
      this.entryDefs[7] = new UpgradeData(627, 700, 11, 104, 1000, 105, 1000, 106, 1000, 300, 3000, 0);
      this.entryDefs[8] = new UpgradeData(627, 700, 11, 107, 500, 108, 500, 109, 500, 110, 500, 0);
      this.entryDefs[9] = new UpgradeData(754, 850, 12, 101, 2000, 100, 2000, 102, 2000, 103, 2000, 0);
      this.entryDefs[10] = new UpgradeData(754, 850, 12, 104, 1000, 105, 1000, 106, 1000, 300, 5000, 0);
      this.entryDefs[11] = new UpgradeData(754, 850, 12, 107, 500, 108, 500, 109, 500, 110, 500, 0);
      this.entryDefs[12] = new UpgradeData(1005, 1150, 14, 7, 250, 5, 250, 6, 250, 8, 250, 0);
      // Height before the frame trim; the holders below are sized from this untrimmed value plus
      // 60.
      this.height = 540.8f;
      this.root = new Group();
      this.leftEdge = new Image(this.game.saveManager.atlas.findRegion("select-ml"));
      this.root.addActor(this.leftEdge);
      this.background = new Image(this.game.saveManager.atlas.findRegion("white"));
      this.background.setColor(0.15686275f, 0.5803922f, 0.8901961f, 1.0f);
      this.root.addActor(this.background);
      this.rightEdge = new Image(this.game.saveManager.atlas.findRegion("select-mr"));
      this.root.addActor(this.rightEdge);
      this.bottomLeft = new Image(this.game.saveManager.atlas.findRegion("select-bl"));
      this.root.addActor(this.bottomLeft);
      this.bottomMiddle = new Image(this.game.saveManager.atlas.findRegion("select-bm"));
      this.root.addActor(this.bottomMiddle);
      this.bottomRight = new Image(this.game.saveManager.atlas.findRegion("select-br"));
      this.root.addActor(this.bottomRight);
      this.topLeft = new Image(this.game.saveManager.atlas.findRegion("select-tl"));
      this.root.addActor(this.topLeft);
      this.topMiddle = new Image(this.game.saveManager.atlas.findRegion("select-tm"));
      this.root.addActor(this.topMiddle);
      this.topRight = new Image(this.game.saveManager.atlas.findRegion("select-tr"));
      this.root.addActor(this.topRight);
      this.gemTabDark = new Button(this.game.saveManager.atlas.findRegion("shopgemb-d"), this.game.saveManager.atlas.findRegion("white"), this.root, this.game.stageHelper);
      this.gemTabLight = new Button(this.game.saveManager.atlas.findRegion("shopgemb-l"), this.game.saveManager.atlas.findRegion("white"), this.root, this.game.stageHelper);
      this.resTabDark = new Button(this.game.saveManager.atlas.findRegion("resb-d"), this.game.saveManager.atlas.findRegion("white"), this.root, this.game.stageHelper);
      this.resTabLight = new Button(this.game.saveManager.atlas.findRegion("resb-l"), this.game.saveManager.atlas.findRegion("white"), this.root, this.game.stageHelper);
      this.goldTabDark = new Button(this.game.saveManager.atlas.findRegion("shopgoldb-d"), this.game.saveManager.atlas.findRegion("white"), this.root, this.game.stageHelper);
      this.goldTabLight = new Button(this.game.saveManager.atlas.findRegion("shopgoldb-l"), this.game.saveManager.atlas.findRegion("white"), this.root, this.game.stageHelper);
      // This local width holds the tab button width and shadows the field of the same name for the
      // rest of the constructor.
      int width = (int) this.resTabDark.getWidth();
      // The two lines reduce to this.width plus 0.45 of the left edge width; the check below adds
      // the tab width and compares the total with 98.5% of the camera width.
      int desiredWidth = (int) (this.width - this.leftEdge.getWidth() * 0.55f - this.rightEdge.getWidth() * 0.45f);
      desiredWidth += this.leftEdge.getWidth() + this.rightEdge.getWidth() * 0.45f;
      int screenWidth = (int)this.game.camera.width;
      
      // Shrink the panel so that it and the side tabs fit on screen
      if(screenWidth * 0.985f < desiredWidth + width)
      {
         // Solves the same sum for the panel width so that frame plus tabs take up at most 98.5%
         // of the camera width.
         this.width = (int)(screenWidth * 0.985f - this.leftEdge.getWidth() - this.rightEdge.getWidth() + this.topRight.getWidth() - width);
      }
      this.upgradeTable = new Table();
      this.buildUpgrades();
      this.upgradeScroll = new ScrollPane(this.upgradeTable);
      this.upgradeHolder = new Table();
      // Only horizontal scrolling is allowed; the cards sit in two rows that fit the height.
      this.upgradeScroll.setScrollingDisabled(false, true);
      this.upgradeHolder.add(this.upgradeScroll).size(this.width, this.height + 60);
      this.root.addActor(this.upgradeHolder);
      // Computed from bottomLeft's position before bottomLeft is moved below the frame further
      // down; the rewards holder uses 0.47 instead of 0.525 of the corner height.
      this.upgradeHolder.setY(this.bottomLeft.getY() + this.bottomLeft.getHeight() * 0.525f + 30);
      this.gemTable = new Table();
      this.buildGems();
      this.gemScroll = new ScrollPane(this.gemTable);
      this.gemHolder = new Table();
      this.gemScroll.setScrollingDisabled(false, true);
      this.gemHolder.add(this.gemScroll).size(this.width, this.height + 60);
      this.root.addActor(this.gemHolder);
      this.gemHolder.setY(this.bottomLeft.getY() + this.bottomLeft.getHeight() * 0.525f + 30);
      this.rewardTable = new Table();
      this.buildRewards();
      this.rewardScroll = new ScrollPane(this.rewardTable);
      this.rewardHolder = new Table();
      this.rewardScroll.setScrollingDisabled(false, true);
      this.rewardHolder.add(this.rewardScroll).size(this.width, this.height + 60);
      this.root.addActor(this.rewardHolder);
      this.rewardHolder.setY(this.bottomLeft.getY() + this.bottomLeft.getHeight() * 0.47f + 30);
      // Trims a quarter of the bottom corner height from the frame, after the holders have already
      // taken their size.
      this.height -= this.bottomRight.getHeight() * 0.25f;
      // Frame origin: half the panel width to the left of root's origin, minus 53% of the left
      // edge width; every other frame piece is chained from leftEdge's position.
      int ninepatchX = (int)(-(this.width / 2) - this.leftEdge.getWidth() * 0.53f);
      int ninepatchY = (int)(-480 * 0.75f + this.height / 4f + this.bottomLeft.getHeight() / 3f);
      this.leftEdge.setHeight(this.height);
      this.leftEdge.setX(ninepatchX);
      this.leftEdge.setY(ninepatchY);
      this.background.setHeight(this.height);
      // The middle strip is the panel width minus the parts of the side edges counted inside it,
      // so the edges and the strip together span the panel.
      this.background.setWidth(this.width - this.leftEdge.getWidth() * 0.55f - this.rightEdge.getWidth() * 0.45f);
      this.background.setX(this.leftEdge.getX() + this.leftEdge.getWidth());
      this.background.setY(this.leftEdge.getY());
      this.rightEdge.setHeight(this.height);
      this.rightEdge.setX(this.background.getX() + this.background.getWidth());
      this.rightEdge.setY(this.leftEdge.getY());
      this.bottomLeft.setX(this.leftEdge.getX());
      this.bottomLeft.setY(this.leftEdge.getY() - this.bottomLeft.getHeight());
      this.bottomMiddle.setWidth(this.background.getWidth());
      this.bottomMiddle.setX(this.background.getX());
      this.bottomMiddle.setY(this.bottomLeft.getY());
      this.bottomRight.setX(this.rightEdge.getX());
      this.bottomRight.setY(this.bottomLeft.getY());
      this.topLeft.setX(this.leftEdge.getX());
      this.topLeft.setY(this.leftEdge.getY() + this.leftEdge.getHeight());
      this.topMiddle.setWidth(this.background.getWidth());
      this.topMiddle.setX(this.topLeft.getX() + this.topLeft.getWidth());
      this.topMiddle.setY(this.topLeft.getY());
      this.topRight.setX(this.topMiddle.getX() + this.topMiddle.getWidth());
      this.topRight.setY(this.topLeft.getY());
      // The close button sits on the top-right corner, inset by 85% of its own width from both the
      // right and top edges.
      this.closeButton = new Button(this.game.saveManager.atlas.findRegion("resourcex"), this.game.saveManager.atlas.findRegion("white"), this.root, this.game.stageHelper);
      this.closeButton.setX((int)(this.topRight.getX() + this.topRight.getWidth() - this.closeButton.getWidth() * 0.85f));
      this.closeButton.setY((int)(this.topRight.getY() + this.topRight.getHeight() - this.closeButton.getWidth() * 0.85f));
      this.closeButton.setVisible4(true);
      // The tabs hang off the right edge, overlapping it by 8 pixels, and are stacked downward as
      // gem, res, gold; each light and dark pair shares one position and only one of the pair is
      // shown.
      this.gemTabLight.setX((int)(this.topRight.getX() + this.topRight.getWidth() - 8));
      this.gemTabLight.setY((int)(this.closeButton.getY() - this.resTabLight.getHeight() * 1.125f));
      this.gemTabLight.setVisible4(true);
      this.gemTabDark.setX(this.gemTabLight.getX());
      this.gemTabDark.setY(this.gemTabLight.getY());
      this.gemTabDark.setVisible4(false);
      this.resTabLight.setX(this.gemTabLight.getX());
      this.resTabLight.setY(this.gemTabLight.getY() - this.resTabLight.getHeight());
      this.resTabLight.setVisible4(false);
      this.resTabDark.setX(this.resTabLight.getX());
      this.resTabDark.setY(this.resTabLight.getY());
      this.resTabDark.setVisible4(true);
      this.goldTabLight.setX(this.gemTabLight.getX());
      this.goldTabLight.setY(this.resTabLight.getY() - this.goldTabLight.getHeight());
      this.goldTabLight.setVisible4(false);
      this.goldTabDark.setX(this.goldTabLight.getX());
      this.goldTabDark.setY(this.goldTabLight.getY());
      this.goldTabDark.setVisible4(true);
      // The badge text wraps inside the panel width minus room for the close button.
      int badgeWidth = (int)(this.width - this.closeButton.getWidth() * 1.025f);
      this.coinBadge = new WrappedLabel(this.game.settings.infoTextA, this.game.saveManager.atlas, this.root, badgeWidth);
      this.fitBadgeText(this.coinBadge, this.game.settings.infoTextA, badgeWidth);
      this.gemBadge = new WrappedLabel(this.game.settings.infoTextB, this.game.saveManager.atlas, this.root, badgeWidth);
      this.fitBadgeText(this.gemBadge, this.game.settings.infoTextB, badgeWidth);
      // Only the coin badge starts visible, which matches the starting tab 1.
      this.gemBadge.setVisibleLines(false);
      this.starBadge = new WrappedLabel(this.game.settings.infoTextC, this.game.saveManager.atlas, this.root, badgeWidth);
      this.fitBadgeText(this.starBadge, this.game.settings.infoTextC, badgeWidth);
      this.starBadge.setVisibleLines(false);
      // Centers root using the local tab-button width, not the panel width.
      this.root.setX((int)(this.game.camera.width / 2) - width / 2);
      this.root.setY((float)480 * 0.75f - (this.bottomRight.getHeight() / 2 + this.topRight.getHeight() / 2));
      this.upgradeBonusShown = false;
   }
   
   /**
    * Detaches the holder only; refreshRewards and showCurrentTab add it back when they find it has
    * no parent.
    */
   private void removeRewardHolder()
   {
      this.rewardHolder.remove();
   }
   
   private void removeGemHolder()
   {
      this.gemHolder.remove();
   }
   
   private void removeUpgradeHolder()
   {
      this.upgradeHolder.remove();
   }
   
   /**
    * Creates six cards in one row. Position 1 is built with the flag set to true, a fixed "5% "
    * text and a price of 0, while the other five use o from 0 to 4; for example position 0 gets o
    * = 0, position 2 gets o = 1 and position 5 gets o = 4. The o counter must stay in step with
    * refreshRewards, which walks settings.products in the same order to reprice cards.
    */
   private void buildRewards()
   {
      this.rewardTable.clearChildren();
      int o = 0;
      for(int i = 0; i < 6; i++)
      {
         if(i == 1)
         {
            this.rewardItems[i] = new UpgradeCard(this.game, this.game.settings.rewardName, 1, 0, 1, 0, "5% " + this.game.settings.percentSuffix, true, 1);
            this.rewardTable.add(this.rewardItems[i].root).size(256, 574);
         }
         else
         {
            this.rewardItems[i] = new UpgradeCard(this.game, this.game.settings.rewardNames[o], o, rewardOffsets[o], rewardLimits[o], this.game.settings.products[o].priceCents, rewardPercents[o] + "% " + this.game.settings.percentSuffix, false, o);
            this.rewardTable.add(this.rewardItems[i].root).size(256, 574);
            o++;
         }
      }
   }
   
   /**
    * Fills all twelve gemItems over two rows. The top row takes even j, giving paid items with o 0
    * to 4 at indices 0 and 2 to 5; after j == 0 an extra item at index 1, priced 1000 with the
    * rewarded flag set, uses o = 1 without advancing it. The bottom row takes odd j, giving o 5 to
    * 9 at indices 6 and 8 to 11, with an extra item at index 7 using o = 6. Top row items are 320
    * tall and bottom row items 260.
    */
   private void buildGems()
   {
      int i = 0;
      int o = 0;
      for(int j = 0; j < 10; j++)
      {
         int k = j % 2;
         if (k == 0)
         {
            // Because o only counts paid items, top row prices run 1000, 5000, 10000, 25000 and
            // 50000, and bottom row prices run from 75000 up to 500000.
            this.gemItems[i] = new SpeedBoostPanel(this.game, tierIndices[o], priceTiers[o], k == 0, false, tierFlags[o]);
            this.gemTable.add(this.gemItems[i].root).size(216, 320);
            o++;
            i++;
            if(j == 0)
            {
               this.gemItems[i] = new SpeedBoostPanel(this.game, tierIndices[o], 1000, (i - 1) % 2 == 0, true, tierFlags[o]);
               this.gemTable.add(this.gemItems[i].root).size(216, 320);
               i++;
            }
         }
      }
      this.gemTable.row();
      for(int j = 0; j < 10; j++)
      {
         int k = j % 2;
         if(k != 0)
         {
            this.gemItems[i] = new SpeedBoostPanel(this.game, tierIndices[o], priceTiers[o], k == 0, false, tierFlags[o]);
            this.gemTable.add(this.gemItems[i].root).size(216, 260);
            o++;
            i++;
            if(j == 1)
            {
               this.gemItems[i] = new SpeedBoostPanel(this.game, tierIndices[o], 1000, (i - 1) % 2 == 0, true, tierFlags[o]);
               this.gemTable.add(this.gemItems[i].root).size(216, 260);
               i++;
            }
         }
      }
   }
   
   /**
    * Puts the slots at even positions of InventoryPanel.slotIds in the top row and those at odd
    * positions in the bottom row, keeping each slot's array index equal to its position. The
    * switch adds one extra rewarded slot per row, right after id 100 on top and after id 101
    * below, stored just past the regular slots so that refreshUpgrades can find them by fixed
    * index.
    */
   private void buildUpgrades()
   {
      int id;
      for(int i = 0; i < slotCount - 4; i++)
      {
         int k = i % 2;
         if(k == 0)
         {
            this.upgradeItems[i] = new RewardSlot(this.game, InventoryPanel.slotIds[i], 1000, k == 0, false);
            this.upgradeTable.add(this.upgradeItems[i].group).size(216, 320);
            id = InventoryPanel.slotIds[i];
            switch (id)
            {
            case 100:
               this.upgradeItems[InventoryPanel.slotIds.length + 0] = new RewardSlot(this.game, id, 1000, k == 0, true);
               this.upgradeTable.add(this.upgradeItems[InventoryPanel.slotIds.length + 0].group).size(216, 320);
               break;
            }
         }
      }
      this.upgradeTable.row();
      for(int i = 0; i < slotCount - 4; i++)
      {
         int k = i % 2;
         if(k != 0)
         {
            this.upgradeItems[i] = new RewardSlot(this.game, InventoryPanel.slotIds[i], 1000, k == 0, false);
            this.upgradeTable.add(this.upgradeItems[i].group).size(216, 260);
            id = InventoryPanel.slotIds[i];
            switch (id)
            {
            case 101:
               this.upgradeItems[InventoryPanel.slotIds.length + 1] = new RewardSlot(this.game, id, 1000, k == 0, true);
               this.upgradeTable.add(this.upgradeItems[InventoryPanel.slotIds.length + 1].group).size(216, 260);
               break;
            }
         }
      }
   }
   
   /**
    * Each show method only detaches the other two holders and swaps badge and tab visibility; the
    * caller must attach the current tab's holder itself, as the refresh methods and showCurrentTab
    * do.
    */
   private void showRewardTab()
   {
      this.removeUpgradeHolder();
      this.removeGemHolder();
      this.gemBadge.setVisibleLines(false);
      this.starBadge.setVisibleLines(false);
      this.coinBadge.setVisibleLines(true);
      this.gemTabLight.setVisible4(true);
      this.gemTabDark.setVisible4(false);
      this.resTabLight.setVisible4(false);
      this.resTabDark.setVisible4(true);
      this.goldTabLight.setVisible4(false);
      this.goldTabDark.setVisible4(true);
   }
   
   private void showGemTab()
   {
      this.removeUpgradeHolder();
      this.removeRewardHolder();
      this.gemBadge.setVisibleLines(false);
      this.starBadge.setVisibleLines(true);
      this.coinBadge.setVisibleLines(false);
      this.goldTabLight.setVisible4(true);
      // The gold pair is both set visible here, while the other two show methods show only the
      // dark one.
      this.goldTabDark.setVisible4(true);
      this.gemTabLight.setVisible4(false);
      this.gemTabDark.setVisible4(true);
      this.resTabLight.setVisible4(false);
      this.resTabDark.setVisible4(true);
   }
   
   private void showUpgradeTab()
   {
      this.removeGemHolder();
      this.removeRewardHolder();
      this.coinBadge.setVisibleLines(false);
      this.starBadge.setVisibleLines(false);
      this.gemBadge.setVisibleLines(true);
      this.resTabDark.setVisible4(false);
      this.resTabLight.setVisible4(true);
      this.gemTabLight.setVisible4(false);
      this.gemTabDark.setVisible4(true);
      this.goldTabLight.setVisible4(false);
      this.goldTabDark.setVisible4(true);
   }
   
   /**
    * Starts at scale 1.2 and lowers it by 0.1 until the text wraps into no more than two lines,
    * then anchors the label near the top-left corner. For example, text taking 4 lines at 1.2 and
    * 3 at 1.1 stops at 1.0, and its Y origin then moves up by 0.2 times getRemainingWidth.
    */
   private void fitBadgeText(WrappedLabel label, String value, int maxWidth)
   {
      float scale = 1.2f;
      label.setScale(scale, scale);
      label.setText(value, this.game.saveManager.atlas, this.root, maxWidth);
      // Shrink the text until it fits on two lines
      for(; label.getLineCount() > 2; label.setText(value, this.game.saveManager.atlas, this.root, maxWidth))
      {
         scale -= 0.1f;
         label.setScale(scale, scale);
      }
      label.setVisibleLines(true);
      label.setColor2(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
      label.setOriginX(this.topLeft.getX() + this.closeButton.getWidth() * 0.85f);
      label.setOriginY(this.topLeft.getY() - 8 + (1.2f - scale) * label.getRemainingWidth());
   }
   
   /**
    * Rebuilds the rewards table from the stored cards, with the entry panel first when one
    * applies, then reprices the cards if the currency name in settings has changed.
    */
   private void refreshRewards()
   {
      if(!this.rewardHolder.hasParent())
         this.root.addActor(this.rewardHolder);
      this.dirty = false;
      this.rewardTable.clearChildren();
      // The entry panel shows while its end time has not passed, or at any time for an entry with
      // no duration; it spans two columns at width 380.
      if(this.activeEntry != null && (this.game.world.now < this.readyTime || this.entryDefs[this.selectedIndex].duration == 0))
      {
         this.rewardTable.add(this.activeEntry.root).size(380, 574).colspan(2);
         if(!this.silent)
            this.game.animateGrowPartial(this.activeEntry.root);
      }
      for(int i = 0; i < 6; i++)
         if(!this.rewardItems[i].rewardMode || (this.rewardItems[i].rewardMode && !this.rewardUnlocked && this.game.game.hasBonus()))
         {
            this.rewardTable.add(this.rewardItems[i].root).size(256, 574);
            if(!this.silent)
               this.game.animateGrowPartial(this.rewardItems[i].root);
         }
      // The repricing runs once per change of currency, because the stored code is updated to
      // match before the cards are repriced.
      if(!this.game.currencyCode.equals(this.game.settings.currencyName))
      {
         this.game.currencyCode = this.game.settings.currencyName;
         int i = 0;
         // Only cards without rewardMode advance i, so with the reward card at position 1 the five
         // paid cards get products 0 to 4 in the same order buildRewards used.
         for(int k = 0; k < 6; k++)
         {
            UpgradeCard card = this.rewardItems[k];
            if(!card.rewardMode)
            {
               card.setPrice(this.game.currencyCode, this.game.settings.products[i].priceCents, this.game.saveManager.atlas);
               i++;
            }
         }
         if(this.activeEntry != null)
            this.activeEntry.setPriceText(this.game.settings.currencyName);
      }
      this.silent = false;
   }
   
   /**
    * Shows the twelve gem items in the rows buildGems made: i runs 0 to 5 through the six even k
    * in the first pass, then 6 to 11 in the second. A rewarded item is hidden once gemUnlocked is
    * set or when game.game.hasBonus() is false, but i still advances so that the later items keep
    * their places.
    */
   private void refreshGems()
   {
      this.dirty = false;
      if(!this.gemHolder.hasParent())
         this.root.addActor(this.gemHolder);
      this.gemTable.clearChildren();
      int i = 0;
      for(int k = 0; k < 12; k++)
         if(k % 2 == 0)
         {
            if(!this.gemItems[i].isRewarded || (this.gemItems[i].isRewarded && !this.gemUnlocked && this.game.game.hasBonus()))
            {
               this.gemTable.add(this.gemItems[i].root).size(216, 320);
               if(!this.silent)
                  this.game.animateGrow(this.gemItems[i].root);
            }
            i++;
         }
      this.gemTable.row();
      for(int k = 0; k < 12; k++)
         if(k % 2 != 0)
         {
            if(!this.gemItems[i].isRewarded || (this.gemItems[i].isRewarded && !this.gemUnlocked && this.game.game.hasBonus()))
            {
               this.gemTable.add(this.gemItems[i].root).size(216, 260);
               if(!this.silent)
                  this.game.animateGrow(this.gemItems[i].root);
            }
            i++;
         }
      this.silent = false;
   }
   
   /**
    * Same layout as buildUpgrades, but each slot is first marked selected from
    * game.randomizer.unlocked for its slot id. The two extra rewarded slots are added only while
    * upgradeBonusShown is false and game.game.hasBonus() is true, which is read once before the
    * loops.
    */
   private void refreshUpgrades()
   {
      boolean emptySlots = this.game.game.hasBonus();
      if(!this.upgradeHolder.hasParent())
         this.root.addActor(this.upgradeHolder);
      this.dirty = false;
      this.upgradeTable.clearChildren();
      for(int i = 0; i < slotCount - 4; i++)
         if(i % 2 == 0)
         {
            this.upgradeItems[i].setSelected(this.game.randomizer.unlocked[InventoryPanel.slotIds[i]]);
            this.upgradeTable.add(this.upgradeItems[i].group).size(216, 320);
            if(!this.silent)
               this.game.animateGrow(this.upgradeItems[i].group);
            if(InventoryPanel.slotIds[i] == 100 && !this.upgradeBonusShown && emptySlots)
            {
               this.upgradeItems[InventoryPanel.slotIds.length + 0].setSelected(this.game.randomizer.unlocked[100]);
               this.upgradeTable.add(this.upgradeItems[InventoryPanel.slotIds.length + 0].group).size(216, 320);
               if(!this.silent)
                  this.game.animateGrow(this.upgradeItems[InventoryPanel.slotIds.length + 0].group);
            }
         }
      this.upgradeTable.row();
      for(int i = 0; i < slotCount - 4; i++)
         if(i % 2 != 0)
         {
            this.upgradeItems[i].setSelected(this.game.randomizer.unlocked[InventoryPanel.slotIds[i]]);
            this.upgradeTable.add(this.upgradeItems[i].group).size(216, 260);
            if(!this.silent)
               this.game.animateGrow(this.upgradeItems[i].group);
            if(InventoryPanel.slotIds[i] == 101 && !this.upgradeBonusShown && emptySlots)
            {
               this.upgradeItems[InventoryPanel.slotIds.length + 1].setSelected(this.game.randomizer.unlocked[101]);
               this.upgradeTable.add(this.upgradeItems[InventoryPanel.slotIds.length + 1].group).size(216, 260);
               if(!this.silent)
                  this.game.animateGrow(this.upgradeItems[InventoryPanel.slotIds.length + 1].group);
            }
         }
      this.silent = false;
   }
   
   /**
    * Rebuilds the current tab, then puts every pending two-step purchase back to its first step,
    * so that no confirm control is left showing after a rebuild.
    */
   private void refreshTab()
   {
      this.dirty = false;
      switch(this.tab)
      {
      case 0:
         this.refreshUpgrades();
         this.showUpgradeTab();
         // For upgrades, only slots marked selected get their buy button reset; for gems, every
         // non-null item is reset.
         for(int i = 0; i < slotCount; i++)
            if(this.upgradeItems[i] != null && this.upgradeItems[i].selected)
            {
               this.upgradeItems[i].buyButton.setShown(true);
               this.upgradeItems[i].resourceCost.setVisible6(false);
            }
         break;
      case 2:
         this.refreshGems();
         this.showGemTab();
         for(int i = 0; i < 12; i++)
            if(this.gemItems[i] != null)
            {
               this.gemItems[i].speedButton.setShown(true);
               this.gemItems[i].startButton.setVisible6(false);
            }
         break;
      case 1:
         this.refreshRewards();
         this.showRewardTab();
      }
      // Applied after the tab's holder may have been re-added to root.
      this.closeButton.setZ(10000);
   }
   
   /**
    * With seedValue 0 a fresh pick is made; with a nonzero seedValue the entry is restored with
    * that end time and dropped if it has already expired. Either way the rewards tab is rebuilt at
    * the end, and an entryIndex of -1 does nothing.
    */
   public void selectEntry(int entryIndex, long seedValue)
   {
      if(entryIndex != -1)
      {
         boolean pickRandom;
         if(seedValue != 0)
         {
            this.selectedIndex = entryIndex;
            this.readyTime = seedValue;
            // A timed entry whose end time has already passed is dropped
            pickRandom = !(this.game.world.now > seedValue && this.entryDefs[entryIndex].duration != 0);
         }
         else
            pickRandom = true;
         if(pickRandom)
         {
            // A restored timed entry keeps its seeded end time; only a fresh pick computes a new
            // one from the duration.
            if(this.entryDefs[entryIndex].duration != 0)
            {
               if(seedValue == 0)
                  this.readyTime = this.game.world.now + this.entryDefs[entryIndex].duration;
            }
            else
            {
               // Entries without a duration last until the end of the day
               Calendar cal = new GregorianCalendar();
               int hour = cal.get(11);
               int min = cal.get(12);
               long offset = hour * 60 * 60;
               offset += min * 60;
               offset *= 1000;
               // Example: at 18:30 the offset is (18 × 3600 + 30 × 60) × 1000 = 66,600,000, so
               // readyTime is now plus 19,800,000, which is 5.5 hours. This also runs for restored
               // entries without a duration, replacing their seeded end time.
               this.readyTime = this.game.world.now + (24 * 60 * 60 * 1000 - offset);
            }
            // Clears every stamp among the defined entries before stamping the chosen one, which
            // leaves only the current entry excluded from pickRandomEntry.
            for(int i = 5; i < 13; i++)
               this.lastUsed[i] = 0;
            this.lastUsed[entryIndex] = this.game.world.now;
            this.selectedIndex = entryIndex;
            // A new entry panel is created on each pick; the previous one is not removed here.
            this.activeEntry = new UpgradePanel5(this.game, entryIndex, this.game.settings.products[entryIndex].priceCents, this.readyTime, entryIndex, this, this.entryDefs[entryIndex].duration);
            this.game.pendingAction = new StripPanel(this.game, this.selectedIndex);
            this.game.level.progress.setBottomButtonState(3, true);
         }
         else
         {
            // An expired restored entry leaves nothing selected, so the next setTab call can pick
            // again.
            this.selectedIndex = -1;
            this.readyTime = 0;
         }
         this.refreshRewards();
      }
   }
   
   /**
    * Runs once per frame while the panel is up. It first rebuilds or re-attaches the current tab,
    * then expires a finished timed entry, then handles the buttons of the current tab, the tab
    * switches and closing the panel.
    */
   public void update()
   {
      if(this.dirty)
         this.refreshTab();
      else
         this.showCurrentTab();
      // Only entries with a nonzero duration expire here; entries without a duration stay until
      // something replaces them.
      if(this.activeEntry != null)
         if(this.game.world.now > this.readyTime && this.selectedIndex != -1 && this.entryDefs[this.selectedIndex].duration != 0)
         {
            this.activeEntry.remove();
            this.activeEntry = null;
            this.selectedIndex = -1;
            this.readyTime = 0;
            this.refreshRewards();
            this.game.level.progress.setBottomButtonState(3, false);
         }
      switch(this.tab)
      {
      case 0:
         for(int i = 0; i < slotCount; i++)
            if(this.upgradeItems[i] != null)
            {
               // Buying takes two presses: the buy button reveals resourceCost as a confirm
               // control, and clicking that control pays. A slot that is not rewarded and costs
               // more than counts[302] sends the player to tab 1 instead.
               if(this.upgradeItems[i].buyButton.update())
               {
                  if(!this.upgradeItems[i].rewarded)
                  {
                     if(this.upgradeItems[i].cost > this.game.randomizer.counts[302])
                        this.setTab(1);
                     else
                     {
                        // Puts every other pending slot back to its buy button, so that only one
                        // confirm control shows at a time.
                        for(int j = 0; j < slotCount; j++)
                           if(this.upgradeItems[j] != null && this.upgradeItems[j].selected)
                           {
                              this.upgradeItems[j].buyButton.setShown(true);
                              this.upgradeItems[j].resourceCost.setVisible6(false);
                           }
                        this.upgradeItems[i].buyButton.setShown(false);
                        this.upgradeItems[i].resourceCost.setVisible6(true);
                        this.game.saveManager.playSound("speedprogress");
                     }
                  }
                  else
                  {
                     for(int j = 0; j < slotCount; j++)
                        if(this.upgradeItems[j] != null && this.upgradeItems[j].selected)
                        {
                           this.upgradeItems[j].buyButton.setShown(true);
                           this.upgradeItems[j].resourceCost.setVisible6(false);
                        }
                     // Claiming a rewarded slot marks the tab for a silent rebuild on the next
                     // update, and upgradeBonusShown makes that rebuild leave out the extra slots.
                     this.dirty = true;
                     this.silent = true;
                     this.upgradeBonusShown = true;
                     this.game.tutorial.schedule(107, this.upgradeItems[i].resourceIndex, this.upgradeItems[i].amount, 0);
                  }
               }
               // Confirming takes the cost from counts[302] and adds the slot's amount to its
               // resource, recording it in battleState and gameEffects.
               if(this.upgradeItems[i].resourceCost.consumeClick())
               {
                  this.game.saveManager.playSound("confirm");
                  this.upgradeItems[i].buyButton.setShown(true);
                  this.upgradeItems[i].resourceCost.setVisible6(false);
                  this.game.randomizer.consume(302, this.upgradeItems[i].cost);
                  this.game.randomizer.addValue(this.upgradeItems[i].resourceIndex, this.upgradeItems[i].amount);
                  this.game.battleState.recordValue(this.upgradeItems[i].resourceIndex, this.upgradeItems[i].amount);
                  this.game.gameEffects.addAmount(this.upgradeItems[i].resourceIndex, this.upgradeItems[i].amount);
               }
            }
         break;
      case 2:
         for(int i = 0; i < 12; i++)
            if(this.gemItems[i] != null)
            {
               if(this.gemItems[i].speedButton.update())
               {
                  if(!this.gemItems[i].isRewarded)
                  {
                     if(this.gemItems[i].displaySpeed > this.game.randomizer.counts[302])
                        this.setTab(1);
                     else
                     {
                        // Unlike the upgrade tab, this resets every gem item, not only the
                        // selected ones.
                        for(int j = 0; j < 12; j++)
                           if(this.gemItems[j] != null)
                           {
                              this.gemItems[j].speedButton.setShown(true);
                              this.gemItems[j].startButton.setVisible6(false);
                           }
                        this.gemItems[i].speedButton.setShown(false);
                        this.gemItems[i].startButton.setVisible6(true);
                        this.game.saveManager.playSound("speedprogress");
                     }
                  }
                  else
                  {
                     // As with rewarded upgrade slots, this triggers a silent rebuild on the next
                     // update, and gemUnlocked keeps rewarded gem items hidden from then on.
                     this.dirty = true;
                     this.silent = true;
                     this.gemUnlocked = true;
                     this.game.tutorial.schedule(107, 300, this.gemItems[i].level, 0);
                  }
               }
               if(this.gemItems[i].startButton.consumeClick())
               {
                  this.game.saveManager.playSound("confirm");
                  this.gemItems[i].speedButton.setShown(true);
                  this.gemItems[i].startButton.setVisible6(false);
                  // The gem's price is taken from counts[302] and its level is added to resource
                  // 300.
                  this.game.randomizer.consume(302, this.gemItems[i].displaySpeed);
                  this.game.randomizer.addValue(300, this.gemItems[i].level);
                  this.game.battleState.recordValue(300, this.gemItems[i].level);
               }
            }
         break;
      case 1:
         if(this.activeEntry != null)
         {
            // The entry panel's timer is updated only while the rewards tab is open.
            this.activeEntry.updateTimer();
            if(this.activeEntry.upgradeButton.consumeClick())
               this.game.game.collect(this.activeEntry.slot);
         }
         for(int i = 0; i < 6; i++)
         {
            if(this.rewardItems[i].buyButton.consumeClick())
               this.game.game.collect(this.rewardItems[i].tier);
            // Claiming the reward card makes the next rebuild drop every card with rewardMode, via
            // rewardUnlocked.
            if(this.rewardItems[i].rewardButton.update())
            {
               this.dirty = true;
               this.silent = true;
               this.rewardUnlocked = true;
               this.game.tutorial.schedule(107, 302, 1, 0);
            }
         }
      }
      // Only the dark tab buttons switch tabs; each show method hides the dark button of the open
      // tab, so the open tab can't be re-selected through them.
      if(this.gemTabDark.consumeClick())
      {
         this.game.saveManager.playSound("shopcategory");
         this.setTab(1);
      }
      if(this.resTabDark.consumeClick())
      {
         this.game.saveManager.playSound("shopcategory");
         this.setTab(0);
      }
      if(this.goldTabDark.consumeClick())
      {
         this.game.saveManager.playSound("shopcategory");
         this.setTab(2);
      }
      // Clicks on the light buttons, which mark the open tab, are drained and ignored so that none
      // stays pending.
      this.gemTabLight.consumeClick();
      this.resTabLight.consumeClick();
      this.goldTabLight.consumeClick();
      boolean switchTab = false;
      // A touch outside the panel frame closes the panel
      if(this.game.world.tapCell != null)
      {
         // Screen coordinates from Gdx.input are unprojected through the viewport into world space
         // before they are compared with the frame.
         Vector3 touchPoint = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0.0f);
         this.game.camera.viewport.unproject(touchPoint);
         // The frame bounds are the corner pieces' local positions shifted by root's position:
         // from topLeft's X to topRight's right edge, and from bottomLeft's Y to topLeft's top
         // edge.
         if(touchPoint.x < this.root.getX() + this.topLeft.getX() || touchPoint.x > this.root.getX() + this.topRight.getX() + this.topRight.getWidth() || touchPoint.y < this.root.getY() + this.bottomLeft.getY() || touchPoint.y > this.root.getY() + this.topLeft.getY() + this.topLeft.getHeight())
            switchTab = true;
      }
      if(this.closeButton.consumeClick() || switchTab)
      {
         // pauseFlag is set on game before the panel hides.
         this.game.pauseFlag = true;
         this.setPanelVisible(false);
         this.game.saveManager.playSound("xout");
      }
   }
   
   /**
    * Re-attaches the current holder and sets the tab visuals without clearing tables or playing
    * animations; update calls this on every frame that dirty is not set.
    */
   public void showCurrentTab()
   {
      switch(this.tab)
      {
      case 0:
         if(!this.upgradeHolder.hasParent())
            this.root.addActor(this.upgradeHolder);
         this.showUpgradeTab();
         break;
      case 2:
         if(!this.gemHolder.hasParent())
            this.root.addActor(this.gemHolder);
         this.showGemTab();
         break;
      case 1:
         if(!this.rewardHolder.hasParent())
            this.root.addActor(this.rewardHolder);
         this.showRewardTab();
         break;
      }
   }
   
   /**
    * Writes the count 13, then each lastUsed value, each followed by "]"; for example
    * "13]0]0]0]0]0]0]0]5000]0]0]0]0]0]". restore reads the same layout.
    */
   public String serialize()
   {
      StringBuilder sb = new StringBuilder("13]");
      for(int i = 0; i < 13; i++)
         sb.append(this.lastUsed[i] + "]");
      return sb.toString();
   }
   
   /**
    * Leaves a timed entry that is still running in place; otherwise it picks uniformly with
    * game.seededRandom among entries 5 to 12 that the current tier reaches and whose lastUsed
    * stamp is 0.
    */
   public void pickRandomEntry()
   {
      boolean pickRandom;
      // Keep a timed entry that is still running
      if(this.selectedIndex != -1 && this.entryDefs[this.selectedIndex].duration != 0 && this.game.world.now <= this.readyTime)
         pickRandom = false;
      else
         pickRandom = true;
      if(pickRandom)
      {
         List<Integer> pickedEntries = new ArrayList<Integer>();
         // No entry is eligible until computeTier() exceeds 4, and each entry also needs the tier
         // to meet the threshold of its first icon id.
         if(this.game.randomizer.computeTier() > 4)
            for(int i = 5; i < 13; i++)
               if(this.game.randomizer.computeTier() >= this.game.randomizer.thresholds[this.entryDefs[i].iconIds[0]] && this.lastUsed[i] == 0 && i != this.lastIndex)
                  pickedEntries.add(i);
         // With no eligible entry, the current selection and readyTime are left as they are.
         if(pickedEntries.size() > 0)
            this.selectEntry(pickedEntries.get(this.game.seededRandom.nextInt(pickedEntries.size())), 0);
      }
   }
   
   /**
    * A line without "]" is ignored and lastUsed keeps its values. Otherwise the first field gives
    * the count of stamps that follow; String.split drops the trailing empty field, so the last
    * stamp is the last element.
    */
   public void restore(String line)
   {
      if(line.contains("]"))
      {
         String[] fields = line.split("]");
         int count = Integer.parseInt(fields[0]);
         for(int i = 0, k = 1; i < count; i++, k++)
            this.lastUsed[i] = Long.parseLong(fields[k]);
      }
   }
   
   /**
    * Before switching, makes sure an entry is chosen: entry 5 if it has never been stamped and
    * computeTier() is below 6, and a random pick otherwise. Then it rebuilds the requested tab and
    * shows the panel.
    */
   public void setTab(int newTab)
   {
      if(this.selectedIndex == -1)
         if(this.lastUsed[5] == 0 && this.game.randomizer.computeTier() < 6)
            this.selectEntry(5, 0);
         else
            this.pickRandomEntry();
      // A request for 302 opens tab 1.
      if(newTab == 302)
         newTab = 1;
      this.tab = newTab;
      // Hotspots are rebuilt before the tab is refreshed and the panel is shown.
      this.game.level.buildHotspots();
      this.refreshTab();
      this.setPanelVisible(true);
   }
   
   /**
    * Showing adds root to the stage only when it has no parent, so repeated calls don't add it
    * twice. Hiding both hides root and detaches it.
    */
   public void setPanelVisible(boolean visible)
   {
      if(visible)
      {
         if(!this.root.hasParent())
         {
            this.stage.addActor(this.root);
            this.root.setVisible(true);
         }
         this.game.level.progress.setBottomButtonState(3, false);
      }
      else
      {
         this.root.setVisible(false);
         this.root.remove();
      }
      this.visible = visible;
      // game.isTutorialDone is set to the same value as visible.
      this.game.isTutorialDone = visible;
   }
}
