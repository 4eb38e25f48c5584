/*
 * Builds and drives a scene2d pop-up that shows a grid tile's remaining countdown, a cost or
 * status text, an icon, and buttons to speed up, watch a reward or close. show(row, col) selects a
 * cell, places the panel beside the tile, picks the text and icon, then runs refreshLayout,
 * updateTitle and updateLabels; update() repeats those three each frame and then handles clicks.
 * Backgrounds sit in mainGroup and text and buttons in labelGroup, and setOpen attaches or
 * detaches both groups on the stage. Most methods index the grid with selectedRow and selectedCol,
 * so they need a selection made by show or selectAndGetCost first.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class UpgradePanel6
{
   /**
    * Mirrors the last value passed to setOpen; it is only written there.
    */
   public boolean open = false;
   /**
    * Selected grid cell, with -1 meaning no selection. setOpen(false) resets both indices to -1,
    * and update's final block checks for -1 because earlier handlers in the same frame may have
    * closed the panel.
    */
   public int     selectedRow = -1;
   public int     selectedCol = -1;
   private GameScreen        game;
   private Stage  stage;

   public Group          mainGroup;
   public Group          labelGroup;

   private Image        topBg;
   private Image        middleBg;
   private Image        bottomBg;
   /**
    * Captured once in the constructor from bottomBg's starting position and never updated, so
    * getBottomY reports the construction-time layout rather than the current one.
    */
   private float        bottomY;
   private int          panelHeight;

   private Image darkTop;
   private Image darkMiddle;
   private Image darkBottomFlip;
   private Image darkTopFlip;
   private Image darkReflection;
   private Image resourceIcon;
   private Image iconBgA;
   private Image iconBgB;
   private Button          resourceBadge;
   private CardWidget         speedButton;
   private CardWidget         rewardButton;
   private UpgradeButton        startButton;

   public BitmapLabel		  titleLabel;


   private WrappedLabel      costLabel;
   private BoardState buildingData;
   /**
    * Speed-up cost from the most recent updateLabels call, shown on the speed button.
    */
   private int          speedCost;
   /**
    * Panel top edge in 720-high screen units, computed and clamped in show.
    */
   private int          panelY;

   /**
    * Height of middleBg after the last rebuild; refreshLayout compares it with the new total to
    * decide whether to recreate middleBg.
    */
   private int			lastHeight;

   /**
    * Creates every actor once and stacks them with libGDX's y-up coordinates, top piece first and
    * each lower piece placed under the one above. Positions set here are provisional, because
    * show() moves the panel next to a tile and refreshLayout restacks it.
    */
   public UpgradePanel6(GameScreen game, final Stage stage)
   {
      this.game = game;
      this.stage = stage;

      mainGroup        = new Group();
      labelGroup        = new Group();
      topBg     = new Image(game.saveManager.atlas.findRegion("upgradebgt"));
      mainGroup.addActor(topBg);
      topBg.setZIndex(0);

      middleBg     = new Image(game.saveManager.atlas.findRegion("upgradebgm"));
      mainGroup.addActor(middleBg);
      middleBg.setZIndex(1);

      bottomBg     = new Image(game.saveManager.atlas.findRegion("upgradebgb"));
      mainGroup.addActor(bottomBg);
      topBg.setZIndex(2);

      topBg.setX(game.camera.width/2 - topBg.getWidth()/2);
      // Starts the panel near the top of the 720-unit-high stage, leaving a gap of 2% of the top
      // piece's height.
      topBg.setY(720 - topBg.getHeight()*1.02f);

      bottomBg.setX(topBg.getX());
      bottomBg.setY(middleBg.getY() - bottomBg.getHeight());

      bottomY = bottomBg.getY();

      // Distance from the bottom piece's bottom edge to the top piece's bottom edge.
      panelHeight = (int)(topBg.getY() - bottomBg.getY());

      darkTop = new Image(game.saveManager.atlas.findRegion("darkbgt"));
      mainGroup.addActor(darkTop);

      darkMiddle = new Image(game.saveManager.atlas.findRegion("darkbgm"));
      mainGroup.addActor(darkMiddle);

      darkBottomFlip = new Image(game.saveManager.atlas.findRegion("darkbgt-d"));
      // Flipping on y around the image centre turns the top cap upside down so it can close the
      // bottom of the dark inner panel.
      darkBottomFlip.setOrigin(darkBottomFlip.getWidth()/2, darkBottomFlip.getHeight()/2);
      darkBottomFlip.setScale(1,-1);
      mainGroup.addActor(darkBottomFlip);

      darkTopFlip = new Image(game.saveManager.atlas.findRegion("darkbgt"));
      darkTopFlip.setOrigin(darkBottomFlip.getWidth()/2, darkBottomFlip.getHeight()/2);
      darkTopFlip.setScale(1,-1);
      mainGroup.addActor(darkTopFlip);

      iconBgA = new Image(game.saveManager.atlas.findRegion("darkbgl"));
      labelGroup.addActor(iconBgA);
      iconBgB = new Image(game.saveManager.atlas.findRegion("darkbgl"));
      labelGroup.addActor(iconBgB);

      resourceBadge     = new Button(game.saveManager.atlas.findRegion("resourcex"), game.saveManager.atlas.findRegion("white"), labelGroup, game.stageHelper);
      resourceBadge.setX((int)(topBg.getX() + topBg.getWidth() - resourceBadge.getWidth()*0.85f));
      // The close badge sits in the top-right corner and overhangs the panel edge by 15% of its
      // width.
      resourceBadge.setY((int)(getBottomY() + getPanelHeight() - resourceBadge.getWidth()*0.85f));
      resourceBadge.setVisible4(true);

      speedButton = new CardWidget(game.saveManager.atlas.findRegion("buyspeed"), game.saveManager.atlas.findRegion("rs-302"), "0", game.saveManager.atlas4, game.saveManager.atlas.findRegion("white"), labelGroup, game.stageHelper);
      speedButton.setShown(true);
      speedButton.zOffset = -2;
      speedButton.offsetY = 4;
      speedButton.setX((int)(topBg.getX() + (topBg.getWidth() / 2  - speedButton.getWidthInt()/2)));
      speedButton.setY((int)(topBg.getY() - speedButton.getHeightInt()*0.85f));
      speedButton.setTint(235f/255f, 235f/255f, 235f/255f, 1.0f);
      speedButton.setZIndex(20);

      // Reward texts of 10 or more characters fall back to the short variant, presumably so they
      // fit on the button.
      if(game.settings.rewardText.length() < 10)
         rewardButton = new CardWidget(game.saveManager.atlas.findRegion("rewardspeed"), game.saveManager.atlas.findRegion("rewarded"), game.settings.rewardText, game.saveManager.atlas4, game.saveManager.atlas.findRegion("white"), labelGroup, game.stageHelper);
      else
         rewardButton = new CardWidget(game.saveManager.atlas.findRegion("rewardspeed"), game.saveManager.atlas.findRegion("rewarded"), game.settings.rewardTextShort, game.saveManager.atlas4, game.saveManager.atlas.findRegion("white"), labelGroup, game.stageHelper);
      rewardButton.setShown(true);
      rewardButton.zOffset = -2;
      rewardButton.offsetY = 4;
      rewardButton.setX((int)(topBg.getX() + (topBg.getWidth() / 2  - rewardButton.getWidthInt()/2)));
      // Reward button starts 1.3 button heights below the speed button; updateLabels later
      // tightens this to exactly one height.
      rewardButton.setY((int)(speedButton.getYInt() - rewardButton.getHeightInt()*1.3f));
      rewardButton.setTint(235f/255f, 235f/255f, 235f/255f, 1.0f);
      rewardButton.setZIndex(20);
      startButton = new UpgradeButton(game.saveManager.atlas.findRegion("resourcestart"), game.settings.startText, game.saveManager.atlas4     , game.saveManager.atlas.findRegion("white"), labelGroup, game.stageHelper);
      startButton.setVisible6(true);
      // The start button takes the speed button's position so that the two can swap in place once
      // the speed-up is confirmed.
      startButton.setX(speedButton.getXInt());
      startButton.setY(speedButton.getYInt());
      startButton.setColor(GameScreen.colorGreen.r, GameScreen.colorGreen.g, GameScreen.colorGreen.b, GameScreen.colorGreen.a);
      startButton.setZIndex(20);

      costLabel = new WrappedLabel(game.settings.inProgressText, game.saveManager.atlas4     , labelGroup, (int)(darkTop.getWidth()*0.9f));
      // Cost text is drawn at 85% size by default, and only the languages checked below get full
      // size.
      costLabel.setScale(0.85f,0.85f);

      if(game.settings.language.equals("nl"))
         costLabel.setScale(1.0f,1.0f);
      if(game.settings.language.equals("es-es"))
         costLabel.setScale(1.0f,1.0f);
      if(game.settings.language.equals("pt-br"))
         costLabel.setScale(1.0f,1.0f);
      if(game.settings.language.equals("sv"))
         costLabel.setScale(1.0f,1.0f);
      if(game.settings.language.equals("it"))
         costLabel.setScale(1.0f,1.0f);
      if(game.settings.language.equals("nb"))
         costLabel.setScale(1.0f,1.0f);
      if(game.settings.language.equals("es"))
         costLabel.setScale(1.0f,1.0f);
      if(game.settings.language.equals("en"))
         costLabel.setScale(1.0f,1.0f);

      costLabel.setColor2(GameScreen.colorWhiteB.r, GameScreen.colorWhiteB.g, GameScreen.colorWhiteB.b, GameScreen.colorWhiteB.a);
      costLabel.setOriginX(topBg.getX() + topBg.getWidth()*0.105f);
      costLabel.setOriginY(topBg.getY() - topBg.getHeight()/4);

      titleLabel      = new BitmapLabel("-", game.saveManager.atlas4, labelGroup);
      titleLabel.adjustColons = true;
      titleLabel.shadowOffsetX 	= 0f;
      titleLabel.shadowOffsetY	= 2f;
   }

   /**
    * Rebuilds the panel's variable-height middle to fit the current text and buttons, then
    * restacks every background piece from topBg downward. darkMiddle and darkReflection are
    * recreated on every call, while middleBg is recreated only when the required total differs
    * from lastHeight. It reads iconBgB's position as left by the previous updateLabels call.
    */
   private void refreshLayout(){
      int newHeight = getBarHeight();

      //----------Dark middle------------
      if(darkMiddle != null){
         darkMiddle.setVisible(false);
         darkMiddle.remove();
         darkMiddle = null;
      }
      darkMiddle = new Image(game.saveManager.atlas.findRegion("darkbgm"));
         darkMiddle.setHeight(newHeight);
         mainGroup.addActor(darkMiddle);
         darkMiddle.setVisible(true);

      if(darkReflection != null){
         darkReflection.setVisible(false);
         darkReflection.remove();
         darkReflection = null;
      }
      darkReflection = new Image(game.saveManager.atlas.findRegion("darkbgm-d"));
      mainGroup.addActor(darkReflection);
      darkReflection.setVisible(true);
      boolean	newDisplay;

      // The reward button is offered only in high-value mode, with at most 600 seconds left and a
      // cost above 1799, the same test as isHighValue and getBarHeight.
      if(game.game.isHighValueMode() && getSecondsLeft() < 601 && getCostValue() > 1799){
         newDisplay = true;
      }
      else{
      newDisplay = false;
      }

      rewardButton.setShown(newDisplay);

      // The outer panel must also enclose the dark top and bottom caps, so their height is added
      // twice.
      int newHeightTotal = (int) (newHeight + darkTop.getHeight()*2.0f);
         if(newHeightTotal != lastHeight){

            if(middleBg != null){
               middleBg.setVisible(false);
               middleBg.remove();
               middleBg = null;
            }
            middleBg = new Image(game.saveManager.atlas.findRegion("upgradebgm"));
            mainGroup.addActor(middleBg);
            // A rank-9 tile with a running lastTime gets a middle 10 units taller than the other
            // tiles, because 30 is subtracted instead of 40.
            if(game.world.tileGrid.cells[selectedRow][selectedCol].data.rank == 9 && game.world.tileGrid.cells[selectedRow][selectedCol].data.lastTime != 0){
               middleBg.setHeight(newHeightTotal-30);
            }
            else{
               middleBg.setHeight(newHeightTotal-40);
            }
            lastHeight = (int)middleBg.getHeight();
         }

         // Re-adding an actor that is already in the group moves it to the end, so the z-index is
         // set again right after.
         mainGroup.addActor(middleBg);
         middleBg.setZIndex(1);
         middleBg.setVisible(true);

         middleBg.setX(topBg.getX());
         // Stacks downward: middle hangs under topBg and bottom hangs under middle, so a taller
         // middle pushes bottomBg lower.
         middleBg.setY(topBg.getY() - middleBg.getHeight());
         bottomBg.setY(middleBg.getY() - bottomBg.getHeight());
         middleBg.setZIndex(1);
         bottomBg.setZIndex(2);

         darkTop.setX(topBg.getX() + topBg.getWidth()/2 - darkTop.getWidth()/2);
         darkMiddle.setX(darkTop.getX());
         darkBottomFlip.setX(darkTop.getX());

         // The dark inner panel starts a third of its cap height below topBg's bottom edge, and
         // each dark piece hangs under the one above.
         darkTop.setY(topBg.getY() - darkTop.getHeight()/3 );
         darkMiddle.setY(darkTop.getY() - darkMiddle.getHeight());
         darkBottomFlip.setY(darkMiddle.getY() - darkBottomFlip.getHeight());
         darkTopFlip.setX(darkBottomFlip.getX());
         darkTopFlip.setY(darkBottomFlip.getY());
         darkTop.setZIndex(3);
         darkMiddle.setZIndex(4);
         darkBottomFlip.setZIndex(5);
         darkTopFlip.setZIndex(6);
         // Sizes the reflection to run from the top edge of the flipped bottom cap up to the
         // vertical centre of iconBgB.
         darkReflection.setHeight((iconBgB.getY() - (darkBottomFlip.getY() + darkBottomFlip.getHeight())) +  iconBgB.getHeight() / 2);
         darkReflection.setY(darkMiddle.getY());
         darkReflection.setX(darkMiddle.getX());
         darkReflection.setZIndex(100);

      }
      /**
       * Looks up the level data for a tile from its rank, with each rank mapped to its own store
       * keyed by levelKey. Ranks without a case, such as 3 and 7, yield null, which makes show()
       * return without opening.
       */
      private BoardState getBuildingData(int row, int col)
      {
         TileState state = game.world.tileGrid.cells[row][col].data;
         switch (state.rank)
         {
            case 1:  return game.achievements.find(state.levelKey);
            case 2:  return game.inventory.getTierById(state.levelKey);
            case 4:  return    game.storage.findLevel(state.levelKey);
            case 5:  return game.exhibit.getUpgradeData(state.levelKey);
            case 6:  return  game.rewardState.findLevel(state.levelKey);
            case 8:  return   game.dungeonState.getUpgradeData(state.levelKey);
            case 9:  return  game.specialState.findConfig(state.levelKey);
         }
         return null;
      }

      private int getPanelHeight()
      {
         return (int) (bottomBg.getHeight() + middleBg.getHeight() + topBg.getHeight());
      }

      /**
       * Cost of the selected tile's current stage. While lastTime is set it indexes colCounts by
       * tier; otherwise it indexes scores by choice minus one. Choice 0 and 1 both map to index 0
       * because of Math.max, so a choice of 0 never indexes -1.
       */
      private int getCostValue(){
         BoardState startData = getBuildingData(selectedRow, selectedCol);
         TileState startState = game.world.tileGrid.cells[selectedRow][selectedCol].data;
         int cost;
         if(startState.lastTime != 0)
            cost = startData.colCounts[startState.tier];
         else
            cost = startData.scores[Math.max(0,startState.choice - 1)];

         return cost;
      }

      /**
       * Seconds until the selected tile's deadline, taking lastTime over timer when lastTime is
       * non-zero. The millisecond difference is cast to int before dividing, so 90500 ms left
       * gives 90 and a passed deadline gives a negative value.
       */
      private int getSecondsLeft()
      {
         int seconds;
         if(game.world.tileGrid.cells[selectedRow][selectedCol].data.lastTime != 0)
            seconds = ((int)(game.world.tileGrid.cells[selectedRow][selectedCol].data.lastTime - game.world.now)) / 1000;
         else
            seconds = ((int)(game.world.tileGrid.cells[selectedRow][selectedCol].data.timer - game.world.now)) / 1000;
         return seconds;
      }
      // Two per started half hour, halved for high value, kept between 1 and 50.
      private int calcSpeedCost(int seconds)
      {
         // seconds/60/30 is integer division, so ceil has nothing to round up. For example, 1799 s
         // gives 0 + 1 = 1, so cost 2; 1800 s gives 2, so cost 4; 3700 s gives 61/30 = 2, then 3,
         // so cost 6.
         int halfHours = (int) (Math.ceil(seconds/60/30) + 1);
         int c = halfHours * 2;

         // Halving happens before clamping, so a high-value tile with cost 2 becomes 1 and a
         // negative time still ends at the minimum of 1.
         if(isHighValue(selectedRow, selectedCol)) c = c / 2;
         if(c > 50) c = 50;
         if(c < 1 ) c = 1;
         return c;
      }
      /**
       * Refreshes the speed-up cost and positions the buttons and the two round icon backdrops
       * each frame. iconBgB is placed relative to the wrapped cost text. The speed button's height
       * depends on whether the reward button shows, and the start and reward buttons follow it.
       */
      private void updateLabels()
      {
         int left = getSecondsLeft();
         int cost = calcSpeedCost(left);
         speedCost = cost;
         if(speedButton.isValueVisible()){
            speedButton.setText(game.settings.speedUpText + "  " + speedCost, game.saveManager.atlas4);
         }
         speedButton.setTint(235f/255f, 235f/255f, 235f/255f, 1.0f);
         speedButton.setZIndex(12);

         speedButton.setX((int)(topBg.getX() + (topBg.getWidth() / 2  - speedButton.getWidthInt()/2)));

         iconBgB.setX(darkTop.getX() + darkTop.getWidth()/2 - iconBgA.getWidth()/2);
         // Centres iconBgB on the first text line, measured downward from the label origin by the
         // label's remaining width.
         iconBgB.setY(costLabel.getOriginY() - costLabel.getRemainingWidth() + costLabel.getFirstLineHeight()/2 - (iconBgA.getHeight()/2));
         iconBgB.setZIndex(14);

         // Half of the gap between the bottom of the speed button and the top of the reward
         // button, plus 1, measured before either button is moved below.
         int panelPadding = (speedButton.getYInt() - rewardButton.getYInt() - rewardButton.getHeightInt())/2 + 1;
         float panelAvailableSpace = (iconBgB.getY() + iconBgB.getHeight()*4 - (darkBottomFlip.getY() + darkBottomFlip.getHeight()/2));
         float secondLegOffset = panelAvailableSpace/2;

         if(rewardButton.isValueVisible()){
            iconBgA.setVisible(true);
            // With the reward button visible, the speed button sits half a button height higher
            // than without it, 0.25 instead of 0.75 of its height below the reference line,
            // leaving room for the reward button underneath.
            speedButton.setY((int)(bottomBg.getY() + (bottomBg.getHeight() + secondLegOffset) - (speedButton.getHeightInt()*0.25f)));
         } else {
            iconBgA.setVisible(false);
            speedButton.setY((int)(bottomBg.getY() + (bottomBg.getHeight() + secondLegOffset) - (speedButton.getHeightInt()*0.75f)));
         }

         iconBgA.setX(darkTop.getX() + darkTop.getWidth()/2 - iconBgA.getWidth()/2);
         // Uses the reward button's position from the previous pass, because rewardButton is moved
         // only further down in this method.
         iconBgA.setY(rewardButton.getYInt() + rewardButton.getHeightInt() + panelPadding - iconBgA.getHeight()/2);
         iconBgA.setZIndex(13);

         // Places the reward button directly below the speed button with no gap.
         rewardButton.setY((int)(speedButton.getYInt() - rewardButton.getHeightInt()*1.0f));
         startButton.setX(speedButton.getXInt());
         startButton.setY(speedButton.getYInt());
      }
      /**
       * Per-frame driver while the panel is open. A tile whose lastTime and timer are both below 2
       * counts as finished and closes the panel; the start button itself sets them to 1. Otherwise
       * it relayouts, then checks the close badge, start, speed, reward and outside-tap inputs in
       * that order, and at the end toggles the rank-9 variant's pieces.
       */
      public void update()
      {
         if(game.world.tileGrid.cells[selectedRow][selectedCol].data.lastTime < 2 && game.world.tileGrid.cells[selectedRow][selectedCol].data.timer < 2){
            setOpen(false);
            return;
         }
         refreshLayout();
         updateTitle();
         updateLabels();
         if(resourceBadge.consumeClick())
         {
            game.level.board.hideHighlights();
            setOpen(false);
            // Each path that closes the panel through user input sets pauseFlag.
            game.pauseFlag = true;
            game.saveManager.playSound("xout");
         }
         if(startButton.consumeClick())
         {
            game.saveManager.playSound("confirm");
            game.world.hideHighlights();

            // Only a tile with a running timer or lastTime is charged. Its cost is recomputed from
            // the time left now, so it may differ from the amount shown when the speed button was
            // pressed.
            if(game.world.tileGrid.cells[selectedRow][selectedCol].data.timer != 0 || game.world.tileGrid.cells[selectedRow][selectedCol].data.lastTime != 0)
            {
               game.world.flagTileAt(selectedRow, selectedCol);
               game.randomizer.consume(302, calcSpeedCost(getSecondsLeft()));
               // Non-rank-6 tiles trigger effect 11 and set whichever of timer or lastTime is
               // running to 1. Rank 6 only sets timer. Either way the next update sees values
               // below 2 and treats the tile as finished.
               if(game.world.tileGrid.cells[selectedRow][selectedCol].data.rank != 6){
                  game.gameEffects.triggerFor(11, game.world.tileGrid.cells[selectedRow][selectedCol].data);
                  if(game.world.tileGrid.cells[selectedRow][selectedCol].data.timer != 0){
                     game.world.tileGrid.cells[selectedRow][selectedCol].data.timer    = 1;
                  }
                  if(game.world.tileGrid.cells[selectedRow][selectedCol].data.lastTime != 0){
                     game.world.tileGrid.cells[selectedRow][selectedCol].data.lastTime = 1;
                  }
               }
               else{game.world.tileGrid.cells[selectedRow][selectedCol].data.timer = 1;}

            }
            setOpen(false);
            game.pauseFlag = true;
         }
         // Two-step purchase: this press only checks that count 302 covers the cost. If it does
         // not, the shop tab opens. If it does, the speed button is swapped for the start button,
         // which charges on its own press.
         if(speedButton.update())
         {
            AssetLoader loader = game.saveManager;
            if(game.randomizer.counts[302] < calcSpeedCost(getSecondsLeft()))
            {
               game.progressState.setTab(302);
               loader.playSound("shop");
            }
            else
            {
               speedButton.setShown(false);
               startButton.setVisible6(true);
               loader.playSound("speedprogress");
            }
         }
         // Schedules entry 7 for rank-6 tiles with a running timer, 110 for other tiles with a
         // running timer, and 0 when no timer runs, passing the cell and its tier.
         if(rewardButton.update())
         {
            game.world.hideHighlights();
            if(game.world.tileGrid.cells[selectedRow][selectedCol].data.timer != 0) {
               int type = game.world.tileGrid.cells[selectedRow][selectedCol].data.rank;
               if (type == 6) {
                  game.tutorial.schedule(7, selectedRow, selectedCol, game.world.tileGrid.cells[selectedRow][selectedCol].data.tier);
               } else {
                  game.tutorial.schedule(110, selectedRow, selectedCol, game.world.tileGrid.cells[selectedRow][selectedCol].data.tier);
               } 
            } 
            else {
               game.tutorial.schedule(0, selectedRow, selectedCol, game.world.tileGrid.cells[selectedRow][selectedCol].data.tier);
            }
            setOpen(false);
            game.pauseFlag = true;
         }
         if(game.world.tapCell != null)
         {
            // Converts the raw input position, which has y pointing down, into the panel camera's
            // stage coordinates, so it can be compared with actor positions.
            com.badlogic.gdx.math.Vector3 cursorPos = new com.badlogic.gdx.math.Vector3(com.badlogic.gdx.Gdx.input.getX(), com.badlogic.gdx.Gdx.input.getY(), 0.0f);
            game.camera.viewport.unproject(cursorPos);

            // A press outside the panel closes it.
            if(cursorPos.x < topBg.getX() || cursorPos.x > (topBg.getX() + topBg.getWidth()) || cursorPos.y < bottomBg.getY() || cursorPos.y > (topBg.getY() + topBg.getHeight()))
            {
               game.world.hideHighlights();
               game.pauseFlag = true;
               setOpen(false);
               // Discards any pending badge click so the same press is not handled again as a
               // close-badge click.
               resourceBadge.consumeClick();
               game.saveManager.playSound("xout");
            }
         }
         // Rank-9 tiles with a running lastTime show only the text area: buttons, icon backdrops
         // and the reflection are hidden, and the unflipped top cap replaces the flipped bottom
         // cap.
         if(selectedRow != -1 && selectedCol != -1 && game.world.tileGrid.cells[selectedRow][selectedCol].data.rank == 9 && game.world.tileGrid.cells[selectedRow][selectedCol].data.lastTime != 0){
            iconBgA.setVisible(false);
            iconBgB.setVisible(false);
            speedButton.setShown(false);
            rewardButton.setShown(false);
            darkReflection.setVisible(false);
            darkBottomFlip.setVisible(false);
            darkTopFlip.setVisible(true);
         }
         else{
            iconBgA.setVisible(rewardButton.isValueVisible());
            iconBgB.setVisible(true);
            darkReflection.setVisible(true);
            darkBottomFlip.setVisible(true);
            darkTopFlip.setVisible(false);
         }
      }
      /**
       * Height the middle section needs. Rank-9 tiles with lastTime use only the text extent.
       * Otherwise the height is the text extent plus 2.3 reward-button heights minus 36 when the
       * reward button shows, or 1.35 heights minus 40 when it does not. For example, a 60-high
       * button with extent 100 gives 138 + 100 - 36 = 202 with the reward button, or 81 + 100 - 40
       * = 141 without it.
       */
      public int getBarHeight()
      {
         if(game.world.tileGrid.cells[selectedRow][selectedCol].data.rank == 9 && game.world.tileGrid.cells[selectedRow][selectedCol].data.lastTime != 0){
            return costLabel.getRemainingWidth() - costLabel.getFirstLineHeight();
         } else {
            if(game.game.isHighValueMode() && getSecondsLeft() < 601 && getCostValue() > 1799){
               int shift = 36;
               return (int)(rewardButton.getHeightInt() * 2.3f) + costLabel.getRemainingWidth() - shift;
            } else {
               int shift = 40;
               return (int)(rewardButton.getHeightInt() * 1.35f) + costLabel.getRemainingWidth() - shift;
            }
         }
      }

      public float getBottomY()
      {
         return bottomY;
      }

      /**
       * Same test as refreshLayout uses, but for any cell: high-value mode, at most 600 seconds
       * left, and a current-stage cost above 1799. The time and cost rules repeat getSecondsLeft
       * and getCostValue inline so the test works without a selection.
       */
      public boolean isHighValue(int row, int col)
      {
         if(game.game.isHighValueMode())
         {
            int seconds = (game.world.tileGrid.cells[row][col].data.lastTime != 0) ? ((int)(game.world.tileGrid.cells[row][col].data.lastTime - game.world.now)) / 1000 : ((int)(game.world.tileGrid.cells[row][col].data.timer - game.world.now)) / 1000;
            if(seconds < 601)
            {
               BoardState data = getBuildingData(row, col);
               TileState state = game.world.tileGrid.cells[row][col].data;
               int cost;
               if(state.lastTime != 0)
                  cost = data.colCounts[state.tier];
               else
                  cost = data.scores[Math.max(0,state.choice - 1)];
               return cost > 1799;
            }
         }
         return false;
      }
      /**
       * Shows the remaining time, formatted by game.formatTime, at 1.4x scale and centred
       * horizontally over topBg, slightly above its bottom edge.
       */
      public void updateTitle(){
         int seconds = getSecondsLeft();
         String text = game.formatTime(seconds);
         titleLabel.setText(text, game.saveManager.atlas4, labelGroup);
         titleLabel.setScale3(1.4f, 1.4f);
         titleLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
         titleLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
         titleLabel.setLayer(1);
         titleLabel.layoutX(topBg.getX() + topBg.getWidth()/2 - titleLabel.getTextWidth()/2);
         titleLabel.layoutY(topBg.getY() + topBg.getHeight()*0.2f);
      }
      /**
       * Opens the panel for a cell. Lookup data must exist, or nothing changes. It stores the
       * selection, places and clamps the panel next to the tile, chooses the cost text and icon,
       * builds the layout, and shows the rank-9 variant where it applies. Selection must be stored
       * before getBarHeight and refreshLayout run, because both read selectedRow and selectedCol.
       */
      public void show(int row, int col) {
         if((buildingData = getBuildingData(row, col)) == null)
            return;

         int type = game.world.tileGrid.cells[row][col].data.rank;
         if(type == 1)
            game.saveManager.playSound("storage");
         else if(type == 2)
            game.saveManager.playSound("statue");
         else if(type == 4)
            game.saveManager.playSound("storage");
         else if(type == 5)
            game.saveManager.playSound("dinosaur");
         else if(type == 8)
            game.saveManager.playSound("storage");

         selectedRow = row;
         selectedCol = col;
         // Uses the bar height before the layout is rebuilt; this value feeds the vertical clamp
         // below.
         panelHeight = (int)(topBg.getHeight() + getBarHeight() + bottomBg.getHeight());

         // Place the panel next to the tile, converted from level view to screen coordinates.
         float tileY = game.world.tileGrid.cells[row][col].mainImage.getY();
         int viewHeight = game.level.viewHeight;
         // Level-to-screen conversion: offset from the level camera centre plus half the view
         // height, then the tile's height, then scaled to 720 units. For example, tileY 500,
         // camera y 400, viewHeight 1440 and tile height 100 give (100 + 720 + 100) * 720 / 1440 =
         // 460, minus topBg's height.
         panelY = (int)(tileY - game.level.camera.position.y + viewHeight/2);
         panelY = panelY + game.world.tileGrid.cells[row][col].height;
         panelY = panelY * 720 / viewHeight;
         panelY = (int)(panelY - topBg.getHeight());
         // Clamps so that the panel's full height stays above the bottom margin and topBg stays
         // below the top padding. The top clamp runs last, so it wins if both apply.
         if(panelY < game.camera.margin + panelHeight)
            panelY = game.camera.margin + panelHeight;
         if(panelY > 720 - game.camera.padding - topBg.getHeight())
            panelY = (int)(720 - game.camera.padding - topBg.getHeight());
         topBg.setY(panelY);

         float tileX = game.world.tileGrid.cells[row][col].mainImage.getX();
         int viewWidth = game.level.viewWidth;
         // Horizontal conversion works the same way, with a fixed 85-unit shift to the right of
         // the tile, and is then clamped between the side margins.
         int panelX = (int)(tileX - game.level.camera.position.x + viewWidth/2) + 85;
         panelX = panelX * game.camera.width / viewWidth;
         if(panelX < game.camera.margin)
            panelX = game.camera.margin;
         if(panelX > game.camera.width - game.camera.margin - topBg.getWidth())
            panelX = (int)(game.camera.width - game.camera.margin - topBg.getWidth());
         topBg.setX(panelX);
         bottomBg.setX(topBg.getX());

         speedButton.setShown(true);
         // Each opening starts at the first purchase step: speed button shown, start button
         // hidden.
         startButton.setVisible6(false);

         if(resourceIcon != null){
            resourceIcon.setVisible(false);
            resourceIcon.remove();
            resourceIcon = null;
         }

         String iconKey = new String();
         TileState state = game.world.tileGrid.cells[row][col].data;
         // Text and icon choice: a running timer wins first, then ranks 2, 4 and 5. Rank 9 uses
         // the digits of levelKey to pick among levels 2 to 4. All other tiles show the resource
         // named in topCells for their tier.
         if(state.timer != 0){
            setCostText(state.rank == 6 ? game.settings.rewardInProgressText : game.settings.inProgressText);
            iconKey = "resourcearrow";
         }
         else if(state.rank == 2 || state.rank == 4 || state.rank == 5){
            setCostText(game.settings.inProgressText);
            iconKey = "resourcearrow";
         }
         else if(state.rank == 9){
            // Strips every character matched by NON_DIGITS from levelKey and parses what remains
            // as the level number.
            int level = Integer.parseInt(GameScreen.NON_DIGITS.matcher(state.levelKey).replaceAll(""));
            if(level == 2){
               setCostText(game.settings.birdText);
               iconKey = "bird";
            }
            else if(level == 3){
               setCostText(game.settings.dreamText);
               iconKey = "dream-2";
            }
            else if(level == 4){
               setCostText(game.settings.shieldText);
               iconKey = "shield";
            }
         }
         else{
            iconKey = "rs-" + buildingData.topCells[game.world.tileGrid.cells[row][col].data.tier][0];
            setCostText(game.settings.resourceText);
         }

         refreshLayout();
         bottomBg.setY(middleBg.getY() - bottomBg.getHeight());
         rewardButton.setX((int)(topBg.getX() + (topBg.getWidth() / 2  - rewardButton.getWidthInt()/2)));
         // The text origin moves into the dark panel, 14 units from its left edge, replacing the
         // constructor's provisional origin.
         costLabel.setOriginX(darkTop.getX() + 14f);
         costLabel.setOriginY(darkTop.getY() - darkTop.getHeight()/2);
         costLabel.setVisibleLines(true);
         costLabel.setAlpha(10);

         resourceIcon = new Image(game.saveManager.atlas.findRegion(iconKey));
         mainGroup.addActor(resourceIcon);
         // Fits the icon into a square the size of the close badge, keeping its aspect ratio. For
         // example, a 60-wide badge and a 120x80 icon give 60x40; float division avoids rounding
         // the ratio.
         int size = resourceBadge.getWidth();
         float width = resourceIcon.getWidth();
         float height = resourceIcon.getHeight();
         if(width > height){
            resourceIcon.setWidth(size);
            resourceIcon.setHeight(size / width * height);
         }
         else{
            resourceIcon.setWidth(size / height * width);
            resourceIcon.setHeight(size);
         }
         resourceBadge.setX((int)(topBg.getX() + topBg.getWidth() - resourceBadge.getWidth()*0.85f));
         resourceBadge.setY((int)(topBg.getY() + topBg.getHeight() - resourceBadge.getWidth()*0.85f));
         resourceIcon.setX(topBg.getX() - resourceBadge.getWidth()*0.125f);
         resourceIcon.setY(resourceBadge.getY());
         // Rank-6 icons are flipped upside down around their centre.
         if(game.world.tileGrid.cells[row][col].data.rank == 6){
            resourceIcon.setOrigin(resourceIcon.getWidth()/2, resourceIcon.getHeight()/2);
            resourceIcon.setScale(1,-1);
         }

         // The reflection is rebuilt again after updateLabels has placed iconBgB, so its height
         // below uses the new icon position.
         if(darkReflection != null){
            darkReflection.setVisible(false);
            darkReflection.remove();
            darkReflection = null;
         }
         darkReflection = new Image(game.saveManager.atlas.findRegion("darkbgm-d"));
         mainGroup.addActor(darkReflection);
         darkReflection.setVisible(true);

         updateTitle();
         updateLabels();

         darkReflection.setHeight((iconBgB.getY() - (darkBottomFlip.getY() + darkBottomFlip.getHeight())) + iconBgB.getHeight() / 2);
         darkReflection.setX(darkMiddle.getX());
         darkReflection.setY(darkMiddle.getY());
         darkReflection.setZIndex(100);

         if(game.world.tileGrid.cells[selectedRow][selectedCol].data.rank == 9 && game.world.tileGrid.cells[selectedRow][selectedCol].data.lastTime != 0){
            iconBgA.setVisible(false);
            iconBgB.setVisible(false);
            speedButton.setShown(false);
            rewardButton.setShown(false);
            darkReflection.setVisible(false);
            darkBottomFlip.setVisible(false);
            darkTopFlip.setVisible(true);
         }
         else{
            darkReflection.setVisible(true);
            darkBottomFlip.setVisible(true);
            darkTopFlip.setVisible(false);
         }
         setOpen(true);
      }

      /**
       * Opening adds each group to the stage only if it has no parent yet, so repeated calls do
       * not add it twice. Closing clears the selection and detaches both groups.
       * game.isTutorialDone is set to the same value as open.
       */
      public void setOpen(boolean open)
      {
         if(open){
            if(!mainGroup.hasParent()){
               stage.addActor(mainGroup);
               mainGroup.setVisible(true);
            }
            if(!labelGroup.hasParent()){
               stage.addActor(labelGroup);
               labelGroup.setVisible(true);
            }
         }
         else{
            selectedRow = -1;
            selectedCol = -1;
            mainGroup.setVisible(false);
            labelGroup.setVisible(false);
            mainGroup.remove();
            labelGroup.remove();
         }
         this.open = open;
         game.isTutorialDone = open;
      }
      /**
       * Rewraps the text to 90% of the dark panel width, then reapplies the label colour and
       * alpha.
       */
      public void setCostText(String text){
         costLabel.setText(text, game.saveManager.atlas4, labelGroup, (int)(darkTop.getWidth()*0.9f));
         costLabel.setColor2(GameScreen.colorWhiteB.r, GameScreen.colorWhiteB.g, GameScreen.colorWhiteB.b, GameScreen.colorWhiteB.a);
         costLabel.setAlpha(10);
      }

      /**
       * Stores a selection and its level data without opening the panel, then returns the speed-up
       * cost for the given seconds. The high-value halving is judged on the stored cell.
       */
      public int selectAndGetCost(int row, int col, int timeLeft){
         selectedRow = row;
         selectedCol = col;
         buildingData = getBuildingData(row, col);

         return calcSpeedCost(timeLeft);
      }
   }
