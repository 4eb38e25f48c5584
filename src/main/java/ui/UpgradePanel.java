/*
 * Builds a pop-up panel from stacked atlas images: a top, middle and bottom frame, with a darker
 * inner strip made of top, middle and flipped-top pieces. It holds a scaled title, wrapped cost or
 * message text, and a close button; in mode 0 it also shows start and upgrade buttons joined by
 * arrow images. Each show method sets the mode and text, rebuilds the middle pieces through
 * resetBar so they fit the text, lays the stack out centred or beside a tile, then attaches both
 * groups to the stage through setActive. While the panel is open, handleInput reads clicks and
 * outside taps, closes the panel and may record a pending action and target cell. executeAction
 * dispatches on actionType and the target cell's data.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

/**
 * Upgrade panel.
 */
public class UpgradePanel {
   /**
    * Cell that executeAction reads and dispatches on; handleInput's upgrade branch sets it, and
    * executeAction dereferences it, so it must be set before that call.
    */
   public CellIndex targetCell;
   /**
    * Chooses the branch in executeAction's switch, which handles 0 to 4; any other value only
    * clears actionPending there.
    */
   public int actionType;
   /**
    * -1 for the text-only layouts of showUpgrade and showAt, otherwise the value passed to
    * showWithMode. resetBar sizes darkMid differently for -1 and 0, and only mode 0 makes
    * handleInput poll the start and upgrade buttons.
    */
   private int mode;
   /**
    * Set by resetBar in mode 0 when a cell named with the "str-" prefix lies near the view centre;
    * it controls the upgrade button, the left arrow and the extra strip height.
    */
   private boolean hasStrength = false;

   private GameScreen game;
   private Stage stage;
   /**
    * Recreated on every layout; hidden by the text-only layouts and sized down to the right arrow
    * by showWithMode.
    */
   private Image detailBg;
   private Image leftArrow;
   private Image rightArrow;

   public boolean active = false;

   /**
    * Set when the upgrade button found a target cell, and cleared by executeAction before it
    * dispatches.
    */
   public boolean actionPending = false;

   private boolean busy = false;
   public Group background;
   public Group overlay;
   public Image topBg;
   private Image midBg;
   public Image bottomBg;
   private Image darkTop;
   private Image darkMid;
   private Image darkBottom;
   private Image darkBottomDim;
   /**
    * Y of bottomBg, taken at construction and again after each layout; getBottomY returns it.
    */
   private float bottomY;
   /**
    * The constructor stores the gap between the top and bottom frames, while both layouts store
    * the sum of the three frame heights.
    */
   private int panelHeight;

   private Button closeButton;
   public BitmapLabel titleLabel;
   /**
    * Tile picked by showAt, with -1 meaning none; setActive(false) resets both coordinates to -1.
    */
   private int selRow = -1;
   private int selCol = -1;

   private WrappedLabel costLabel;
   private UpgradeButton startButton;
   private UpgradeButton upgradeButton;

   public UpgradePanel(GameScreen game, Stage stage) {
      this.game = game;
      this.stage = stage;
      this.background = new Group();
      this.overlay = new Group();
      // Frames take z-indices 0, 1 and 2 in the background group; the layouts later put the dark
      // strip at 3 to 5 so it draws above them.
      this.topBg = new Image(game.saveManager.atlas.findRegion("upgradebgt"));
      this.background.addActor(this.topBg);
      this.topBg.setZIndex(0);
      this.midBg = new Image(game.saveManager.atlas.findRegion("upgradebgm"));
      this.background.addActor(this.midBg);
      this.midBg.setZIndex(1);
      this.bottomBg = new Image(game.saveManager.atlas.findRegion("upgradebgb"));
      this.background.addActor(this.bottomBg);
      this.bottomBg.setZIndex(2);
      this.darkTop = new Image(game.saveManager.atlas.findRegion("darkbgt"));
      this.background.addActor(this.darkTop);
      this.darkMid = new Image(game.saveManager.atlas.findRegion("darkbgm"));
      this.background.addActor(this.darkMid);
      this.darkBottom = new Image(game.saveManager.atlas.findRegion("darkbgt"));
      // Reuses the top strip region, flipped vertically about its centre, so the same piece caps
      // the bottom of the dark strip.
      this.darkBottom.setOrigin(this.darkBottom.getWidth() / 2.0F, this.darkBottom.getHeight() / 2.0F);
      this.darkBottom.setScale(1.0F, -1.0F);
      this.background.addActor(this.darkBottom);
      this.darkBottomDim = new Image(game.saveManager.atlas.findRegion("darkbgt-d"));
      // The origin comes from darkBottom's size, so the dimmed cap flips about the same centre as
      // the normal one it replaces.
      this.darkBottomDim.setOrigin(this.darkBottom.getWidth() / 2.0F, this.darkBottom.getHeight() / 2.0F);
      this.darkBottomDim.setScale(1.0F, -1.0F);
      this.background.addActor(this.darkBottomDim);
      // Read before any layout, so these are the images' starting positions; the layouts overwrite
      // both values.
      this.bottomY = this.bottomBg.getY();
      this.panelHeight = (int)(this.topBg.getY() - this.bottomBg.getY());
      this.closeButton = new Button(
         game.saveManager.atlas.findRegion("resourcex"), this.game.saveManager.atlas.findRegion("white"), this.overlay, this.game.stageHelper
      );
      // Puts the button over the top-right corner, with 15% of its width hanging past the frame: a
      // frame at x 100 and 400 wide with a 60-wide button gives 100 + 400 - 51 = 449.
      this.closeButton.setX((int)(this.topBg.getX() + this.topBg.getWidth() - this.closeButton.getWidth() * 0.85F));
      // totalHeight reads midBg, which is still present here; resetBar later sets midBg to null
      // until the show method rebuilds it.
      this.closeButton.setY((int)(this.getBottomY() + this.totalHeight() - this.closeButton.getWidth() * 0.85F));
      this.closeButton.setVisible4(true);
      this.titleLabel = new BitmapLabel("-", this.game.saveManager.atlas, this.overlay);
      this.titleLabel.shadowOffsetX = 0.0F;
      this.titleLabel.shadowOffsetY = 2.0F;
      // Text wraps at 80% of the frame width until setCostText replaces the width.
      this.costLabel = new WrappedLabel(this.game.settings.placeholderText, this.game.saveManager.atlas, this.overlay, (int)(this.topBg.getWidth() * 0.8F));
      this.costLabel.setColor2(GameScreen.colorWhiteB.r, GameScreen.colorWhiteB.g, GameScreen.colorWhiteB.b, GameScreen.colorWhiteB.a);
      this.costLabel.setOriginX(this.topBg.getX() + this.topBg.getWidth() * 0.105F);
      this.costLabel.setOriginY(this.topBg.getY() - this.topBg.getHeight() / 4.0F);
      this.startButton = new UpgradeButton(
         game.saveManager.atlas.findRegion("resourcestart"),
         this.game.settings.startText,
         this.game.saveManager.atlas,
         this.game.saveManager.atlas.findRegion("white"),
         this.overlay,
         this.game.stageHelper
      );
      this.startButton.setColor(GameScreen.colorGreen.r, GameScreen.colorGreen.g, GameScreen.colorGreen.b, GameScreen.colorGreen.a);
      // A z-index of 10 places the buttons above the other overlay images; showWithMode raises it
      // to 12.
      this.startButton.setZIndex(10);
      this.startButton.setVisible6(true);
      this.upgradeButton = new UpgradeButton(
         game.saveManager.atlas.findRegion("resourceupgrade"),
         this.game.settings.upgradeText,
         this.game.saveManager.atlas,
         this.game.saveManager.atlas.findRegion("white"),
         this.overlay,
         this.game.stageHelper
      );
      this.upgradeButton.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g, GameScreen.colorRust.b, GameScreen.colorRust.a);
      this.upgradeButton.setZIndex(10);
      this.upgradeButton.setVisible6(true);
      // Both arrows use the same region; showWithMode places them in a column between the text and
      // the buttons.
      this.leftArrow = new Image(game.saveManager.atlas.findRegion("darkbgl"));
      this.overlay.addActor(this.leftArrow);
      this.leftArrow.setZIndex(50);
      this.rightArrow = new Image(game.saveManager.atlas.findRegion("darkbgl"));
      this.overlay.addActor(this.rightArrow);
      this.rightArrow.setZIndex(50);
   }

   /**
    * Throws away darkMid and builds a new one sized from the cost label, so setCostText must run
    * first for the measurements to match the new text. midBg is then removed and left null, and
    * callers build a new midBg sized from this darkMid before any layout reads it. Modes other
    * than -1 and 0 keep the region's own height.
    */
   private void resetBar() {
      if (this.darkMid != null) {
         this.darkMid.setVisible(false);
         this.darkMid.remove();
         this.darkMid = null;
      }

      this.darkMid = new Image(this.game.saveManager.atlas.findRegion("darkbgm"));
      switch (this.mode) {
         case -1:
            // Text-only height: the label's remaining-width value minus its first line height.
            this.darkMid.setHeight(this.costLabel.getRemainingWidth() - this.costLabel.getFirstLineHeight());
            break;
         case 0:
            // The view centre is viewCol + visibleCols / 2 by integer division; a row of -1 in the
            // returned index means no "str-" cell was found within 8.
            int qIdx = this.game.world.positioner.findNearestNamedBelow(this.game.world.viewCol + this.game.world.visibleCols / 2, this.game.world.viewRow + this.game.world.visibleRows / 2, "str-", 8).row;
            this.hasStrength = qIdx != -1;
            // Room for the buttons is added: with remaining 200 and icon height 80, a found cell
            // gives 200 + 136 = 336 and none gives 200 + 48 = 248.
            this.darkMid.setHeight(this.costLabel.getRemainingWidth() + this.startButton.getIconHeight() * (this.hasStrength ? 1.7F : 0.6F));
      }

      // The new image is added last, so it draws on top until a layout sets its z-index to 4.
      this.background.addActor(this.darkMid);
      this.darkMid.setVisible(true);
      if (this.midBg != null) {
         this.midBg.setVisible(false);
         this.midBg.remove();
         this.midBg = null;
      }
   }

   private int totalHeight() {
      // Sum of the three frame heights; midBg must be set, so this cannot run between resetBar and
      // the rebuild of midBg.
      return (int)(this.bottomBg.getHeight() + this.midBg.getHeight() + this.topBg.getHeight());
   }

   /**
    * Maps the tile's world x to panel space. It subtracts the camera x, adds half the view width
    * and shifts 85 units right, then scales from viewWidth to camera.width. The result is clamped
    * so the frame stays inside margin and padding. For tile x 500, camera x 400, viewWidth 800 and
    * width 1280: lx = 585 and gx = 1280 * 585 / 800 = 936. With a 400-wide frame and padding 20,
    * this is then clamped to 860.
    */
   private int computeX(int row, int col) {
      Cell2 e = this.game.world.tileGrid.cells[row][col];
      // The main image's position is used when there is one; otherwise the cell's own screen
      // coordinate is used.
      float ix = e.mainImage == null ? e.getScreenX() : e.mainImage.getX();
      int lx = (int)(ix - this.game.level.camera.position.x + this.game.level.viewWidth / 2) + 85;
      int gx = this.game.camera.width * lx / this.game.level.viewWidth;
      if (gx < this.game.camera.margin) {
         gx = this.game.camera.margin;
      }

      if (gx > this.game.camera.width - this.game.camera.padding - this.topBg.getWidth()) {
         gx = (int)(this.game.camera.width - this.game.camera.padding - this.topBg.getWidth());
      }

      return gx;
   }

   /**
    * Maps the tile's top edge into a 720-high space, then subtracts the top frame height. For iy
    * 300, camera y 360, viewHeight 720, cell height 64 and top height 80: ly = 300 and the result
    * is 364 - 80 = 284.
    */
   private int computeY(int row, int col) {
      Cell2 e = this.game.world.tileGrid.cells[row][col];
      float iy = e.mainImage == null ? e.getScreenY() : e.mainImage.getY();
      int ly = (int)(iy - this.game.level.camera.position.y + this.game.level.viewHeight / 2);
      return (int)((ly + this.game.world.tileGrid.cells[row][col].height) * 720 / this.game.level.viewHeight - this.topBg.getHeight());
   }

   /**
    * Stacks the frames downward from the top piece's y, placed at panelHeight / 2 + 360, which is
    * half the panel above the middle of a 720-high screen. The dark strip is centred on the frame
    * and hangs from darkTop, whose middle sits on that same y.
    */
   private void layoutCentered() {
      this.panelHeight = (int)(this.topBg.getHeight() + this.bottomBg.getHeight() + this.midBg.getHeight());
      int cy = this.panelHeight / 2 + 360;
      int cx = (int)(this.game.camera.width / 2 - this.topBg.getWidth() / 2.0F);
      this.topBg.setY(cy);
      this.topBg.setX(cx);
      this.midBg.setX(this.topBg.getX());
      this.midBg.setY(this.topBg.getY() - this.midBg.getHeight());
      this.midBg.setVisible(true);
      this.bottomBg.setX(this.topBg.getX());
      this.bottomBg.setY(this.midBg.getY() - this.bottomBg.getHeight());
      this.darkTop.setY(cy - this.darkTop.getHeight() / 2.0F);
      this.darkTop.setX(this.topBg.getX() + this.topBg.getWidth() / 2.0F - this.darkTop.getWidth() / 2.0F);
      this.darkMid.setX(this.darkTop.getX());
      this.darkBottom.setX(this.darkTop.getX());
      this.darkBottomDim.setX(this.darkBottom.getX());
      this.darkMid.setY(this.darkTop.getY() - this.darkMid.getHeight());
      this.darkBottom.setY(this.darkMid.getY() - this.darkBottom.getHeight());
      this.darkBottomDim.setY(this.darkBottom.getY());
      this.darkTop.setZIndex(3);
      this.darkMid.setZIndex(4);
      this.darkBottom.setZIndex(5);
      this.bottomY = this.bottomBg.getY();
      // The old detail image is detached before a new one is added, so repeated layouts do not
      // pile up images in the background group.
      if (this.detailBg != null) {
         this.detailBg.setVisible(false);
         this.detailBg.remove();
         this.detailBg = null;
      }

      this.detailBg = new Image(this.game.saveManager.atlas.findRegion("darkbgm-d"));
      this.background.addActor(this.detailBg);
      this.detailBg.setVisible(true);
   }

   /**
    * Same stacking as layoutCentered, but x follows the tile and the given y is clamped. The lower
    * bound keeps the bottom frame above the margin, and the upper bound keeps the top frame below
    * the 720 top edge minus padding. With panelHeight 500, top height 80, margin 20 and padding
    * 20, y stays within 440 to 620. If the bounds cross, the upper one applies last and wins.
    */
   private void layoutAt(int row, int col, int y) {
      this.panelHeight = (int)(this.topBg.getHeight() + this.bottomBg.getHeight() + this.midBg.getHeight());
      int cx = this.computeX(row, col);
      int cy = y;
      if (y < this.game.camera.margin + this.panelHeight - this.topBg.getHeight()) {
         cy = (int)(this.game.camera.margin + this.panelHeight - this.topBg.getHeight());
      }

      if (cy > 720 - this.game.camera.padding - this.topBg.getHeight()) {
         cy = (int)(720 - this.game.camera.padding - this.topBg.getHeight());
      }

      this.topBg.setY(cy);
      this.topBg.setX(cx);
      this.midBg.setX(this.topBg.getX());
      this.midBg.setY(this.topBg.getY() - this.midBg.getHeight());
      this.midBg.setVisible(true);
      this.bottomBg.setX(this.topBg.getX());
      this.bottomBg.setY(this.midBg.getY() - this.bottomBg.getHeight());
      this.darkTop.setY(cy - this.darkTop.getHeight() / 2.0F);
      this.darkTop.setX(this.topBg.getX() + this.topBg.getWidth() / 2.0F - this.darkTop.getWidth() / 2.0F);
      this.darkMid.setX(this.darkTop.getX());
      this.darkBottom.setX(this.darkTop.getX());
      this.darkBottomDim.setX(this.darkBottom.getX());
      this.darkMid.setY(this.darkTop.getY() - this.darkMid.getHeight());
      this.darkBottom.setY(this.darkMid.getY() - this.darkBottom.getHeight());
      this.darkBottomDim.setY(this.darkBottom.getY());
      this.darkTop.setZIndex(3);
      this.darkMid.setZIndex(4);
      this.darkBottom.setZIndex(5);
      this.bottomY = this.bottomBg.getY();
      if (this.detailBg != null) {
         this.detailBg.setVisible(false);
         this.detailBg.remove();
         this.detailBg = null;
      }

      this.detailBg = new Image(this.game.saveManager.atlas.findRegion("darkbgm-d"));
      this.background.addActor(this.detailBg);
      this.detailBg.setVisible(true);
   }

   private void setCostText(String costText) {
      // Wraps at 87.5% of the dark strip's width, so the text fits inside the strip rather than
      // the whole frame.
      this.costLabel.setText(costText, this.game.saveManager.atlas, this.overlay, (int)(this.darkTop.getWidth() * 0.875F));
      this.costLabel.setColor2(GameScreen.colorWhiteB.r, GameScreen.colorWhiteB.g, GameScreen.colorWhiteB.b, GameScreen.colorWhiteB.a);
      this.costLabel.setAlpha(10);
   }

   /**
    * Polled while the panel is open. It first checks whether a picked tile has a nearby worker;
    * this check runs on every call while a tile is held, not only on a click. If so, it flags a
    * pending action on bossState and sets this panel's actionType to 2.
    */
   public void handleInput() {
      if (this.selRow != -1 && this.selCol != -1 && this.game.world.nearestWorker(this.selRow, this.selCol) != null) {
         this.game.bossState.actionPending = true;
         this.actionType = 2;
         this.game.bossState.targetCell = new CellIndex(this.selRow, this.selCol);
      }

      if (this.mode == 0) {
         // Start closes the panel, pauses, and reopens the event state on category 1.
         if (this.startButton.consumeClick()) {
            this.setActive(false);
            this.game.pauseFlag = true;
            this.game.eventState.reopen();
            this.game.eventState.showCategory(1);
         }

         if (this.upgradeButton.consumeClick()) {
            // Repeats resetBar's search for a "str-" cell near the view centre. The action is
            // recorded only if the cell was found, but the panel closes either way.
            CellIndex coord = this.game
               .world
               .positioner
               .findNearestNamedBelow(this.game.world.viewCol + this.game.world.visibleCols / 2, this.game.world.viewRow + this.game.world.visibleRows / 2, "str-", 8);
            if (coord.row != -1 && coord.col != -1) {
               this.game.level.focusCamera(coord.row, coord.col);
               this.actionPending = true;
               this.actionType = 0;
               this.targetCell = new CellIndex(coord.row, coord.col);
            }

            this.setActive(false);
            this.game.pauseFlag = true;
         }
      }

      if (this.closeButton.consumeClick()) {
         this.game.saveManager.playSound("xout");
         this.game.level.board.hideHighlights();
         this.setActive(false);
         this.game.pauseFlag = true;
      } else if (this.game.world.tapCell != null) {
         Vector3 touchFlip = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0.0F);
         // Input reports y from the top of the window; unproject turns the point into the
         // viewport's coordinates so it can be compared with actor positions.
         this.game.camera.viewport.unproject(touchFlip);
         if (!(touchFlip.x < this.topBg.getX())
            && !(touchFlip.x > this.topBg.getX() + this.topBg.getWidth())
            && !(touchFlip.y < this.bottomBg.getY())
            && !(touchFlip.y > this.topBg.getY() + this.topBg.getHeight())) {
            return;
         }

         this.game.world.hideHighlights();
         this.game.pauseFlag = true;
         this.setActive(false);
         // Drops any click the close button may still hold, so a later call does not close the
         // panel again.
         this.closeButton.consumeClick();
         this.game.saveManager.playSound("xout");
      }
   }

   /**
    * Runs the action recorded by handleInput or setAction for targetCell. A different selected
    * cell is reset, notified and cleared first, so afterwards selectedCell is either null or the
    * target itself.
    */
   public void executeAction() {
      this.game.level.stopEffects();
      if (this.game.world.selectedCell != null
         && (this.game.world.selectedCell.row != this.targetCell.row
         || this.game.world.selectedCell.col != this.targetCell.col)) {
         this.game
            .world
            .tileGrid
            .cells[this.game.world.selectedCell.row][this.game.world.selectedCell.col]
            .reset(true, true);
         this.game
            .world
            .tileGrid
            .cells[this.game.world.selectedCell.row][this.game.world.selectedCell.col]
            .notifyBoard();
         this.game.world.selectedCell = null;
      }

      Cell2 e = this.game.world.tileGrid.cells[this.targetCell.row][this.targetCell.col];
      this.actionPending = false;
      switch (this.actionType) {
         case 0:
            this.game.storage.selectBuilding(this.targetCell.row, this.targetCell.col);
            break;
         case 1:
            if (e.data.index == -1) {
               this.game.specialState.activate(this.targetCell.row, this.targetCell.col);
            } else {
               this.game.loadState.show(this.targetCell.row, this.targetCell.col);
            }
            break;
         case 2:
            // Given the clearing above, a non-null selection here means the target is already
            // selected, so nothing is opened.
            if (e.data.stalled || this.game.world.selectedCell != null) {
               return;
            }

            switch (e.data.rank) {
               case 1:
                  // A cell whose timer and last time are both zero opens its first-use view; once
                  // either is set, the item view opens instead. Ranks 9 and 1 use both checks,
                  // while ranks 2, 4 and 5 test only the timer.
                  if (e.data.timer == 0L && e.data.lastTime == 0L) {
                     this.game.achievements.open(this.targetCell.row, this.targetCell.col);
                  } else {
                     this.game.itemState.show(this.targetCell.row, this.targetCell.col);
                  }
                  break;
               case 2:
                  if (e.data.timer == 0L) {
                     this.game.inventory.select(this.targetCell.row, this.targetCell.col);
                  } else {
                     this.game.itemState.show(this.targetCell.row, this.targetCell.col);
                  }
                  break;
               case 5:
                  if (e.data.timer == 0L) {
                     this.game.exhibit.onSlotSelected(this.targetCell.row, this.targetCell.col);
                  } else {
                     this.game.itemState.show(this.targetCell.row, this.targetCell.col);
                  }
                  break;
               case 4:
                  if (e.data.timer == 0L) {
                     this.game.storage.selectBuilding(this.targetCell.row, this.targetCell.col);
                  } else {
                     this.game.itemState.show(this.targetCell.row, this.targetCell.col);
                  }
                  break;
               case 6:
                  this.game.rewardState.open(this.targetCell.row, this.targetCell.col);
                  break;
               case 7:
                  if (this.game.helperState.hasAdjacentSlot(this.targetCell.row, this.targetCell.col)) {
                     this.game.helperState.showFor(this.targetCell.row, this.targetCell.col);
                  } else {
                     // With no adjacent slot, this panel is reused to show the helper title and
                     // message at the target tile.
                     this.showAt(this.game.settings.helperTitle, this.game.settings.helperMessage, this.targetCell.row, this.targetCell.col);
                  }
                  break;
               case 8:
                  // Strips every non-digit from levelKey and parses the rest; parseInt throws
                  // NumberFormatException when no digits remain.
                  if (Integer.parseInt(GameScreen.NON_DIGITS.matcher(e.data.levelKey).replaceAll("")) < 11) {
                     this.game.dungeonState.onTileSelected(this.targetCell.row, this.targetCell.col);
                  } else {
                     this.game.dungeonState.onTileSelected(this.targetCell.row, this.targetCell.col);
                  }
                  break;
               case 9:
                  if (e.data.timer == 0L && e.data.lastTime == 0L) {
                     this.game.specialState.activate(this.targetCell.row, this.targetCell.col);
                  } else {
                     this.game.itemState.show(this.targetCell.row, this.targetCell.col);
                  }
            }
            break;
         case 3:
            this.game.itemState.show(this.targetCell.row, this.targetCell.col);
            break;
         case 4:
            this.game.loadState.show(this.targetCell.row, this.targetCell.col);
      }
   }

   public float getBottomY() {
      // The constructor reads this before any layout, when it still holds bottomBg's starting y.
      return this.bottomY;
   }

   /**
    * Records the action on game.bossState, not on this panel's own fields.
    */
   public void setAction(int actionType, CellIndex coord) {
      this.game.bossState.actionPending = true;
      this.game.bossState.actionType = actionType;
      this.game.bossState.targetCell = coord;
   }

   public void setTitle(String title) {
      this.titleLabel.setText(title, this.game.saveManager.atlas, this.overlay);
      this.titleLabel.setScale3(1.4F, 1.4F);

      // Starts at scale 1.4 and drops by 0.1 until the text fits 70% of the frame width. For a 400
      // frame the limit is 280, so text 350 wide at 1.4 passes through 325 and 300 and stops near
      // 275 at 1.1.
      for (float sc = 1.4F; this.titleLabel.getTextWidth() > this.topBg.getWidth() * 0.7F; this.titleLabel.setScale3(sc, sc)) {
         sc -= 0.1F;
      }

      this.titleLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
      this.titleLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
      this.titleLabel.setLayer(1);
      // The title is centred at 45.5% of the frame width rather than exactly half.
      this.titleLabel.layoutX(this.topBg.getX() + this.topBg.getWidth() * 0.455F - this.titleLabel.getTextWidth() / 2.0F);
      float scaleDelta = 1.4F - this.titleLabel.getScaleX();
      // Moves the baseline up by the max height times the scale lost, so a shrunken title keeps
      // about the same top line.
      this.titleLabel.layoutY(this.topBg.getY() + this.topBg.getHeight() * 0.2F + this.titleLabel.getMaxHeight() * scaleDelta);
   }

   /**
    * Centred text-only view: no buttons or arrows, and the normal bottom cap. The order matters:
    * setCostText, then resetBar, then a new midBg, then layout, then title. Each step reads sizes
    * or positions that the step before sets.
    */
   public void showUpgrade(String title, String removeCost) {
      this.leftArrow.setVisible(false);
      this.rightArrow.setVisible(false);
      this.startButton.setVisible6(false);
      this.upgradeButton.setVisible6(false);
      this.darkBottom.setVisible(true);
      this.darkBottomDim.setVisible(false);
      this.mode = -1;
      this.setCostText(removeCost);
      this.resetBar();
      this.midBg = new Image(this.game.saveManager.atlas.findRegion("upgradebgm"));
      // The middle frame matches the dark middle plus one dark-top height, so the frame surrounds
      // the dark strip.
      this.midBg.setHeight(this.darkMid.getHeight() + this.darkTop.getHeight());
      this.background.addActor(this.midBg);
      this.midBg.setZIndex(1);
      this.layoutCentered();
      this.detailBg.setVisible(false);
      this.setTitle(title);
      this.costLabel.setOriginX(this.darkTop.getX() + 14.0F);
      this.costLabel.setOriginY(this.darkTop.getY() - this.darkTop.getHeight() / 2.0F);
      this.costLabel.setVisibleLines(true);
      // Unlike the constructor, the corner is now based on topBg's top rather than on totalHeight.
      this.closeButton.setX((int)(this.topBg.getX() + this.topBg.getWidth() - this.closeButton.getWidth() * 0.85F));
      this.closeButton.setY((int)(this.topBg.getY() + this.topBg.getHeight() - this.closeButton.getWidth() * 0.85F));
      this.setActive(true);
   }

   /**
    * Like showUpgrade, but placed beside the given tile. The tile is remembered only when the
    * title equals cellActionTitle, so only that view lets handleInput turn a nearby worker into
    * action 2.
    */
   public void showAt(String title, String removeCost, int row, int col) {
      if (title.equals(this.game.settings.cellActionTitle)) {
         this.selRow = row;
         this.selCol = col;
      } else {
         this.selRow = -1;
         this.selCol = -1;
      }

      this.leftArrow.setVisible(false);
      this.rightArrow.setVisible(false);
      this.startButton.setVisible6(false);
      this.upgradeButton.setVisible6(false);
      this.darkBottom.setVisible(true);
      this.darkBottomDim.setVisible(false);
      this.mode = -1;
      int ly = this.computeY(row, col);
      this.setCostText(removeCost);
      this.resetBar();
      this.midBg = new Image(this.game.saveManager.atlas.findRegion("upgradebgm"));
      this.midBg.setHeight(this.darkMid.getHeight() + this.darkTop.getHeight());
      this.background.addActor(this.midBg);
      this.midBg.setZIndex(1);
      this.layoutAt(row, col, ly);
      this.detailBg.setVisible(false);
      this.setTitle(title);
      this.costLabel.setOriginX(this.darkTop.getX() + 14.0F);
      this.costLabel.setOriginY(this.darkTop.getY() - this.darkTop.getHeight() / 2.0F);
      this.costLabel.setVisibleLines(true);
      this.closeButton.setX((int)(this.topBg.getX() + this.topBg.getWidth() - this.closeButton.getWidth() * 0.85F));
      this.closeButton.setY((int)(this.topBg.getY() + this.topBg.getHeight() - this.closeButton.getWidth() * 0.85F));
      this.setActive(true);
   }

   /**
    * Tile-anchored view with the dimmed bottom cap; the frame's middle uses 95% of the dark-top
    * height. Mode 0 adds a vertical column below the text: right arrow, start button, left arrow,
    * upgrade button. Each is placed from the one above it.
    */
   public void showWithMode(String title, String removeCost, int row, int col, int mode) {
      this.leftArrow.setVisible(false);
      this.rightArrow.setVisible(false);
      this.startButton.setVisible6(false);
      this.upgradeButton.setVisible6(false);
      this.darkBottom.setVisible(false);
      this.darkBottomDim.setVisible(true);
      this.mode = mode;
      int ly = this.computeY(row, col);
      this.setCostText(removeCost);
      this.resetBar();
      this.midBg = new Image(this.game.saveManager.atlas.findRegion("upgradebgm"));
      this.midBg.setHeight(this.darkMid.getHeight() + this.darkTop.getHeight() * 0.95F);
      this.background.addActor(this.midBg);
      this.midBg.setZIndex(1);
      this.layoutAt(row, col, ly);
      this.setTitle(title);
      this.costLabel.setOriginX(this.darkTop.getX() + 14.0F);
      this.costLabel.setOriginY(this.darkTop.getY() - this.darkTop.getHeight() / 2.0F);
      this.costLabel.setVisibleLines(true);
      if (this.mode == 0) {
         this.startButton.setText(this.game.settings.startText, this.game.saveManager.atlas);
         this.startButton.setColor(GameScreen.colorGreen.r, GameScreen.colorGreen.g, GameScreen.colorGreen.b, GameScreen.colorGreen.a);
         this.startButton.setZIndex(12);
         this.startButton.setX((int)(this.topBg.getX() + (this.topBg.getWidth() / 2.0F - this.startButton.getIconWidth() / 2)));
         this.startButton.setVisible6(true);
         this.upgradeButton.setText(this.game.settings.upgradeText, this.game.saveManager.atlas);
         this.upgradeButton.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g, GameScreen.colorRust.b, GameScreen.colorRust.a);
         this.upgradeButton.setZIndex(12);
         this.upgradeButton.setX((int)(this.topBg.getX() + (this.topBg.getWidth() / 2.0F - this.upgradeButton.getIconWidth() / 2)));
         this.upgradeButton.setVisible6(this.hasStrength);
         this.rightArrow.setVisible(true);
         this.rightArrow.setX(this.darkTop.getX() + this.darkTop.getWidth() / 2.0F - this.leftArrow.getWidth() / 2.0F);
         // Centres the arrow on a point below the text: the label origin, minus the remaining
         // width, plus half the first line height.
         this.rightArrow
            .setY(
               this.costLabel.getOriginY()
                  - this.costLabel.getRemainingWidth()
                  + this.costLabel.getFirstLineHeight() / 2
                  - this.leftArrow.getHeight() / 2.0F
            );
         this.rightArrow.setZIndex(14);
         // Half the distance between a point four arrow heights above the right arrow and the
         // middle of the bottom cap. It pushes the start button up from the bottom frame.
         float left = (this.rightArrow.getY() + this.rightArrow.getHeight() * 4.0F - (this.darkBottom.getY() + this.darkBottom.getHeight() / 2.0F)) / 2.0F;
         if (this.hasStrength) {
            this.leftArrow.setVisible(true);
            // The start button sits 12.5% of its icon height lower with a "str-" cell, or 65%
            // lower without one, where only it is shown.
            this.startButton.setY((int)(this.bottomBg.getY() + (this.bottomBg.getHeight() + left) - this.startButton.getIconHeight() * 0.125F));
         } else {
            this.leftArrow.setVisible(false);
            this.startButton.setY((int)(this.bottomBg.getY() + (this.bottomBg.getHeight() + left) - this.startButton.getIconHeight() * 0.65F));
         }

         this.leftArrow.setX(this.darkTop.getX() + this.darkTop.getWidth() / 2.0F - this.leftArrow.getWidth() / 2.0F);
         // The left arrow goes 1.25 arrow heights below the start icon, and the upgrade button
         // goes below that by its icon height plus 0.65 arrow heights.
         this.leftArrow.setY(this.startButton.getIconY() - this.leftArrow.getHeight() * 1.25F);
         this.leftArrow.setZIndex(13);
         this.upgradeButton
            .setY((int)(this.leftArrow.getY() - (this.upgradeButton.getIconHeight() + this.leftArrow.getHeight() * 0.65F)));
         this.leftArrow.setX(this.darkTop.getX() + this.darkTop.getWidth() / 2.0F - this.leftArrow.getWidth() / 2.0F);
         this.rightArrow.setX(this.leftArrow.getX());
      }

      this.closeButton.setX((int)(this.topBg.getX() + this.topBg.getWidth() - this.closeButton.getWidth() * 0.85F));
      this.closeButton.setY((int)(this.topBg.getY() + this.topBg.getHeight() - this.closeButton.getWidth() * 0.85F));
      // The detail strip runs from the top of the bottom cap up to the right arrow's middle. Only
      // mode 0 moves the arrow here, so other modes use wherever it last was. A z-index of 100
      // draws it above the rest of the background.
      this.detailBg
         .setHeight(this.rightArrow.getY() - (this.darkBottom.getY() + this.darkBottom.getHeight()) + this.rightArrow.getHeight() / 2.0F);
      this.detailBg.setX(this.darkMid.getX());
      this.detailBg.setY(this.darkMid.getY());
      this.detailBg.setZIndex(100);
      this.detailBg.setVisible(true);
      this.setActive(true);
   }

   /**
    * Turning on adds each group to the stage only if it has no parent, so repeated calls do not
    * add it twice. Turning off clears the picked tile and detaches both groups. Either way, the
    * new state is also copied into game.isTutorialDone.
    */
   public void setActive(boolean on) {
      if (on) {
         if (!this.background.hasParent()) {
            this.stage.addActor(this.background);
            this.background.setVisible(true);
         }

         if (!this.overlay.hasParent()) {
            this.stage.addActor(this.overlay);
            this.overlay.setVisible(true);
         }
      } else {
         this.selRow = -1;
         this.selCol = -1;
         this.background.setVisible(false);
         this.overlay.setVisible(false);
         this.background.remove();
         this.overlay.remove();
      }

      this.active = on;
      this.game.isTutorialDone = on;
   }
}
