/*
 * Shows a quest's details in a framed panel and turns a tapped quest entry into a game action. The
 * constructor builds the frame's top and bottom pieces, a close button, a PetView and a RulesPanel
 * inside one Group. showMission sizes the middle pieces to the RulesPanel, stacks the frame around
 * the screen centre, places the title and sets the draw order. setOpen adds the Group to the stage
 * or removes it. handleAction dispatches on the entry's slot id: most cases find a cell through
 * the world's positioner, focus the camera on it, queue a pending boss action there and close the
 * panel, or else show a message. update runs each frame and closes the panel on a close-button
 * click or a tap outside the frame.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

public class MissionPanel
{
    private Stage stage;
    /**
     * Owns every actor of the panel, so opening and closing attach or detach this one Group as a
     * unit.
     */
    private Group group;
    /**
     * Frame slices. The top and bottom pairs are built once in the constructor; middleLeft and
     * middleRight stay null until showMission creates them, so setTitle and layerActors need
     * showMission to have run first.
     */
    public Image topLeft;
    public Image topRight;
    public Image middleLeft;
    public Image middleRight;
    public Image bottomLeft;
    public Image bottomRight;
    /**
     * Kept equal to the last value passed to setOpen.
     */
    public boolean open = false;

    public BitmapLabel titleLabel;
    private PetView missionList;
    private RulesPanel summaryPanel;
    private Button resourceBar;
    private GameScreen game;

    /**
     * Builds all fixed actors into the Group but does not add the Group to the stage; that happens
     * in setOpen(true).
     */
    public MissionPanel(GameScreen instanceIn, Stage stageIn)
    {
        this.game = instanceIn;
        this.stage = stageIn;
        group = new Group();

        titleLabel = new BitmapLabel(game.settings.titleText, game.saveManager.atlas4, group);
        titleLabel.shadowOffsetX = 0;
        titleLabel.shadowOffsetY = 2;
        titleLabel.setScale3(1.4f, 1.4f);
        titleLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        titleLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);

        resourceBar = new Button(this.game.saveManager.atlas.findRegion("resourcex"), this.game.saveManager.atlas.findRegion("white"), group, this.game.stageHelper);
        missionList = new PetView(this.game, group, 0);
        // Starts with appearance step 0; showMission rebuilds it with the quest's step.
        missionList.rebuildAppearance(0, false,true);
        missionList.setPetScale(0.7f);
        missionList.hideNameplate();

        TextureRegion summaryTop = this.game.saveManager.atlas.findRegion("resourcebgt");
        // The left slice is the first 324 columns and 74 rows of the region.
        TextureRegion summaryTopLeft = new TextureRegion(summaryTop.getTexture(), summaryTop.getRegionX(),summaryTop.getRegionY(),324,74);
        topLeft = new Image(summaryTopLeft);
        group.addActor(topLeft);
        // The right slice starts 666 − 324 = 342 columns in, so it covers the 324 columns ending
        // at offset 666; columns 324 to 341 are never drawn, and the two halves meet at the camera
        // centre.
        TextureRegion summaryTopRight = new TextureRegion(summaryTop.getTexture(), summaryTop.getRegionX() + 666 - 324,summaryTop.getRegionY(),324,74);
        topRight = new Image(summaryTopRight);
        group.addActor(topRight);

        TextureRegion summaryBottom = this.game.saveManager.atlas.findRegion("resourcebgb");
        // Same left and right split as the top, but 55 rows tall.
        TextureRegion summaryBottomLeft = new TextureRegion(summaryBottom.getTexture(), summaryBottom.getRegionX(),summaryBottom.getRegionY(),324,55);
        bottomLeft = new Image(summaryBottomLeft);
        group.addActor(bottomLeft);
        TextureRegion summaryBottomRight = new TextureRegion(summaryBottom.getTexture(), summaryBottom.getRegionX() + 666 - 324,summaryBottom.getRegionY(),324,55);
        bottomRight = new Image(summaryBottomRight);
        group.addActor(bottomRight);

        // Added to the Group last, after the frame images.
        summaryPanel = new RulesPanel(this.game, group);

    }

    /**
     * Fixes the draw order after actors are added or replaced: the six frame slices get 0 to 5,
     * then the close button, then the title. The PetView is given 5000 through its own setDepth.
     */
    private void layerActors()
    {
        topLeft.setZIndex(0);
        topRight.setZIndex(1);
        middleLeft.setZIndex(2);
        middleRight.setZIndex(3);
        bottomLeft.setZIndex(4);
        bottomRight.setZIndex(5);
        resourceBar.setZ(6);
        titleLabel.setLayer(7);
        missionList.setDepth(5000);
    }

    /**
     * Fallback used by handleAction cases 0 and 1 when no matching cell is found. It stops the
     * level's effects, opens the event view at the item named by quest.counts[index], then closes
     * this panel.
     */
    private void applyCommand(Quest quest, int index)
    {
        // Item codes below 1000 go to category 0, except 64..67, which map to category 4 at
        // offsets 0..3. Codes 1000..3999 use the thousands digit as the category and the remainder
        // as the item. For example, 2015 shows category 2 and scrolls to item 15. Codes of 4000
        // and above match no case, so no category is chosen, but the panel is still closed and the
        // event view is reopened.
        game.level.stopEffects();
        if(quest.counts[index] / 1000 == 0)
        {
            if(quest.counts[index] >= 64 && quest.counts[index] <= 67)
            {
                game.eventState.showCategory(4);
                game.eventState.scrollToItem(4, quest.counts[index] - 64);
            }
            else
            {
                game.eventState.showCategory(0);
                game.eventState.scrollToItem(0, quest.counts[index]);
            }
        }
        else
        {
            switch (quest.counts[index] / 1000)
            {
                case 1:
                {
                    game.eventState.showCategory(1);
                    game.eventState.scrollToItem(1, quest.counts[index] % 1000);
                    break;
                }
                case 2:
                {
                    game.eventState.showCategory(2);
                    game.eventState.scrollToItem(2, quest.counts[index] % 1000);
                    break;
                }
                case 3:
                {
                    game.eventState.showCategory(3);
                    game.eventState.scrollToItem(3, quest.counts[index] % 1000);
                    break;
                }
            }
        }
        // The panel is closed before reopen so the event view is shown once this Group has left
        // the stage.
        setOpen(false);
        game.eventState.reopen();
    }

    /**
     * Runs once per frame while the panel is in use; a button click and an outside tap both lead
     * into the same collapse sequence below.
     */
    public void update(float delta)
    {
        missionList.update(delta);
        boolean shouldCollapse = false;
        if(resourceBar.consumeClick())
        {
            shouldCollapse = true;
        }
        // Called every frame, whether or not the panel collapses.
        summaryPanel.showWarnings();

        if(game.world.tapCell != null)
        {
            // Collapse when the pointer lands outside the panel
            Vector3 pos = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
            // Turns screen pixels, whose y grows downward, into world coordinates so they can be
            // compared with the actors' positions.
            game.camera.viewport.unproject(pos);

            // The frame's box runs from topLeft's left edge to topRight's right edge, and from
            // bottomLeft's bottom to topLeft's top. A tap inside it leaves tapCell set and keeps
            // the panel open.
            if(pos.x < topLeft.getX() || pos.x > topRight.getX() + topRight.getWidth() || pos.y < bottomLeft.getY() || pos.y > topLeft.getY() + topLeft.getHeight())
            {
                // Clearing tapCell stops the same tap from being tested again on the next frame.
                game.world.tapCell = null;
                shouldCollapse = true;
            }
        }

        // Collapse: hide the world highlights, set the pause flag, close the panel, play the close
        // sound and clear the camera selection.
        if(shouldCollapse == true)
        {
            game.world.hideHighlights();
            game.pauseFlag = true;

            setOpen(false);
            game.saveManager.playSound("xout");
            game.cameraState.clearSelection();
        }
    }

    /**
     * Closes the panel first, then looks up the cell keyed "sp-" plus the index; for example,
     * index 2 looks up "sp-2". handleAction cases 9, 4, 17, 16 and 15 call this with 0 to 4.
     */
    public void focusSpecialTile(int index)
    {
        setOpen(false);
        CellIndex cid = game.world.positioner.findSpecial("sp-" + index);
        // A found cell gets a camera focus and a pending boss action of type 2. Otherwise the
        // event view opens on category 3 at the same index.
        if(cid.row != -1 && cid.col != -1)
        {
            game.level.focusCamera(cid.row, cid.col);
            game.bossState.actionPending = true;
            game.bossState.actionType = 2;
            game.bossState.targetCell = new CellIndex(cid.row, cid.col);
        }
        else
        {
            game.eventState.showCategory(3);
            game.eventState.scrollToItem(3, index + 0);
            game.eventState.reopen();
        }
    }

    /**
     * Reads the positions of topLeft, the PetView ring and the close button, so it gives a correct
     * layout only after showMission has placed them.
     */
    public void setTitle(String title)
    {
        titleLabel.setText(title, game.saveManager.atlas4, group);
        titleLabel.setScale3(1.4f, 1.4f);

        float currentScale = 1.4f;
        // Shrinks the title in steps of 0.1 until its width fits 70% of the frame's width. With
        // both top slices at their 324-pixel region width the limit is 648 × 0.7 = 453.6, so a
        // 520-wide title at scale 1.4 drops to 1.3 and keeps going.
        while(titleLabel.getTextWidth() > (topLeft.getWidth() + topRight.getWidth()) * 0.7f)
        {
            currentScale -= 0.1f;
            titleLabel.setScale3(currentScale, currentScale);
        }

        titleLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        titleLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);

        // Spare width = frame width − 1.5 × button width − (ring width × 0.85 × 0.7) − title
        // width, truncated to int; the ring term is the PetView as scaled by 0.7.
        int remainingSpace = (int)((topLeft.getWidth() + topRight.getWidth()) - (resourceBar.getWidth() * 1.5f) - (missionList.ringImage.getWidth() * 0.85f) * 0.7f - titleLabel.getTextWidth());
        // Starts the title past the scaled ring (0.95 × 0.7 of its width) and then adds half the
        // spare width. remainingSpace / 2 is integer division, so an odd spare width loses half a
        // pixel.
        titleLabel.layoutX(topLeft.getX() + missionList.ringImage.getWidth() * 0.95f * 0.7f + remainingSpace / 2);

        // Zero at full scale and growing as the title shrinks; for example, scale 1.1 gives 0.3,
        // and 0.3 × the max glyph height is added to y to move smaller titles.
        float fontOffset = 1.4f - titleLabel.getScaleX();
        titleLabel.layoutY(topLeft.getY() - (topLeft.getHeight() * 0.1f) + (titleLabel.getMaxHeight() * fontOffset));
        layerActors();
    }

    /**
     * Also writes the same boolean into game.isTutorialDone. Closing always clears the camera
     * selection, even when the panel was already closed.
     */
    public void setOpen(boolean shouldBeOpen)
    {
        open = shouldBeOpen;
        game.isTutorialDone = shouldBeOpen;
        if(shouldBeOpen == true)
        {
            // The check stops the Group from being added to the stage a second time on repeated
            // opens.
            if(group.hasParent() == false)
            {
                stage.addActor(group);
            }
            group.setVisible(true);
        }
        else
        {
            // Pending actions are dropped before the Group is detached, so they do not resume on
            // the next open.
            group.clearActions();
            group.setVisible(false);
            group.remove();
            game.cameraState.clearSelection();
        }
    }

    /**
     * Order matters here: the RulesPanel is updated first because its height drives the middle
     * slices, and the frame is placed before setTitle reads its positions.
     */
    public void showMission(Quest quest)
    {
        game.level.progress.closeAll();
        summaryPanel.update(quest);

        // Slices from a previous call are removed so repeated calls do not stack images in the
        // Group; both are tested through middleLeft alone because they are created together.
        if(middleLeft != null)
        {
            middleLeft.setVisible(false);
            middleLeft.remove();
            middleLeft = null;
            middleRight.setVisible(false);
            middleRight.remove();
            middleRight = null;
        }

        TextureRegion summaryMiddle = game.saveManager.atlas.findRegion("resourcebgm");
        // A 100-row region stretched to the needed height.
        TextureRegion summaryMiddleLeft = new TextureRegion(summaryMiddle.getTexture(), summaryMiddle.getRegionX(),summaryMiddle.getRegionY(),324,100);
        middleLeft = new Image(summaryMiddleLeft);
        // Middle height is the RulesPanel's height minus a quarter of the bottom slice (55 / 4 =
        // 13.75); for example, a panel 300 high gives 286.25.
        middleLeft.setHeight(summaryPanel.getPanelHeight() - (bottomLeft.getHeight() / 4.f));
        group.addActor(middleLeft);

        TextureRegion summaryMiddleRight = new TextureRegion(summaryMiddle.getTexture(), summaryMiddle.getRegionX() + 666 - 324,summaryMiddle.getRegionY(),324,100);
        middleRight = new Image(summaryMiddleRight);
        middleRight.setHeight(middleLeft.getHeight());
        group.addActor(middleRight);

        // The left half ends at the camera centre and the right half starts there, so the frame is
        // centred horizontally.
        topLeft.setX(game.camera.width / 2 - topLeft.getWidth());
        topRight.setX(topLeft.getX() + topLeft.getWidth());
        // Places the frame's vertical centre at 360. With top 74, middle 286.25 and bottom 55, the
        // total is 415.25 and y = 360 − 207.625 + 341.25 = 493.625, so the frame spans 152.375 to
        // 567.625 around 360.
        topLeft.setY(360 - ((topLeft.getHeight() +  middleLeft.getHeight() + bottomLeft.getHeight()) / 2) + (bottomLeft.getHeight() +  middleLeft.getHeight()));
        topRight.setY(topLeft.getY());

        // layerActors at the end of this method sets the full order again.
        topLeft.setZIndex(0);

        middleLeft.setX(topLeft.getX());
        middleRight.setX(topRight.getX());
        // Each row hangs directly below the one above it, sharing the top slices' x positions.
        middleLeft.setY(topLeft.getY() - middleLeft.getHeight());
        middleRight.setY(middleLeft.getY());

        bottomLeft.setX(topLeft.getX());
        bottomRight.setX(topRight.getX());
        bottomLeft.setY(middleLeft.getY() - bottomLeft.getHeight());
        bottomRight.setY(bottomLeft.getY());

        // The button's right 15% sticks out past the frame's right edge.
        resourceBar.setX((int)(topRight.getX() + topRight.getWidth() - resourceBar.getWidth() * 0.85f));
        // The vertical offset also uses the button's width: y = frame top − 0.85 × width.
        resourceBar.setY((int) (bottomLeft.getY() + (bottomLeft.getHeight() + middleLeft.getHeight() + topLeft.getHeight()) - resourceBar.getWidth() * 0.85f));
        resourceBar.setVisible4(true);
        setTitle(game.settings.titleText);

        missionList.rebuildAppearance(quest.step, false,true);
        missionList.setActive(true);
        missionList.hideNameplate();
        // Both offsets use the ring width scaled by 0.7, matching the scale set in the
        // constructor; the PetView is pulled left by half that width so it overlaps the frame's
        // left edge.
        missionList.setPosition((int)(topLeft.getX() - missionList.getRingWidth() * 0.7f / 2), (int)(topLeft.getY() - missionList.getRingWidth() * 0.7f * 0.85f));

        // Centres the RulesPanel on the seam between the two halves, which is also the camera
        // centre.
        summaryPanel.setPanelX((int)(topLeft.getX() + topLeft.getWidth() - (summaryPanel.getPanelWidth() / 2)));
        // The RulesPanel's top sits 4 pixels below the top slice's lower edge.
        summaryPanel.setPanelY((int)(topLeft.getY() - 4 - summaryPanel.getPanelHeight()));
        layerActors();
        game.saveManager.playSound("openmission");
    }

    /**
     * Reached through handleAction case 2. quest.counts[index] is read in this order: the fixed
     * code 220, codes at or past the cardCounts length, then card codes that index cardCounts.
     */
    public void handleTap(Quest quest, int index)
    {
        // Code 220 targets the fixed cell at row 4, column 27 unless its rank is already 7, in
        // which case only a message is shown and the panel stays open.
        if(quest.counts[index] == 220)
        {
            if(game.world.tileGrid.cells[4][27].data.rank != 7)
            {
                CellIndex cid = new CellIndex(4, 27);
                game.level.focusCamera(cid.row, cid.col);
                game.bossState.actionPending = true;
                game.bossState.actionType = 2;
                game.bossState.targetCell = new CellIndex(cid.row, cid.col);
                setOpen(false);
            }
            else
            {
                game.gameState.show(game.settings.specialTileMessage);
            }
        }
        else if(quest.counts[index] >= game.resourceState.cardCounts.length)
        {
            switch (quest.counts[index])
            {
                case 300:
                {
                    CellIndex cid = game.world.positioner.pickAt(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2);
                    // When no cell is found at the view centre, the method returns without closing
                    // the panel.
                    if(cid.row == -1) return;
                    if(cid.col == -1) return;
                    game.level.focusCamera(cid.row, cid.col);
                    game.bossState.actionPending = true;
                    game.bossState.actionType = 2;
                    game.bossState.targetCell = new CellIndex(cid.row, cid.col);
                    setOpen(false);
                    break;
                }


            }
        }
        else if(game.resourceState.cardCounts[quest.counts[index]] == 0)
        {
            // For a card with a count of zero, codes 0 to 4 other than game.currentLevel show the
            // locked message. Any other such code opens the event view at that card.
            if(quest.counts[index] < 5 && quest.counts[index] != game.currentLevel)
            {
                game.gameState.show(game.settings.lockedCardMessage);
            }
            else
            {
                game.eventState.showCategory(0);
                game.eventState.scrollToItem(0, quest.counts[index]);
                setOpen(false);
                game.eventState.reopen();
            }
        }
        else
        {
            // For an owned card, searches from the view centre for the nearest cell named by the
            // card's key, passing 999 as the limit. On failure it shows a message and keeps the
            // panel open.
            CellIndex cid = game.world.positioner.findNearestNamedBelow(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2, game.resourceState.buildKey(quest.counts[index]), 999);
            if(cid.row == -1 || cid.col == -1)
            {
                game.gameState.show(game.settings.noCardSlotMessage);
                return;
            }
            game.level.focusCamera(cid.row, cid.col);
            game.bossState.actionPending = true;
            game.bossState.actionType = 2;
            game.bossState.targetCell = new CellIndex(cid.row, cid.col);
            setOpen(false);
        }
    }

    /**
     * Dispatches on quest.slotIds[index], passing quest.counts[index] and quest.timers[index] to
     * the searches. Most branches search from the centre of the visible area (viewCol +
     * visibleCols / 2, viewRow + visibleRows / 2). Slot ids outside 0 to 30 do nothing.
     */
    public void handleAction(Quest quest, int index)
    {
        switch (quest.slotIds[index])
        {
            case 0:
            {
                String key = game.resourceState.buildKey(quest.counts[index]);
                // When no unit with the key is found, the code is handed to applyCommand instead.
                CellIndex cid = game.world.positioner.findNearestUnitNamed(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2, key);
                if(cid.row == -1 || cid.col == -1)
                {
                    applyCommand(quest, index);
                    break;
                }

                game.level.focusCamera(cid.row, cid.col);
                game.bossState.actionPending = true;
                game.bossState.actionType = 2;
                game.bossState.targetCell = new CellIndex(cid.row, cid.col);
                setOpen(false);
                break;
            }
            case 1:
            {
                String key = game.resourceState.buildKey(quest.counts[index]);
                CellIndex cid = new CellIndex(-1, -1);
                // With the "statue-" key and a pendingCount of zero, the typed-spot search is
                // skipped and cid stays at (-1, -1), going straight to the searches below.
                if(key.equals("statue-") == false || game.pendingCount != 0)
                {
                    cid = game.world.positioner.findTypedSpot(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2, key, quest.timers[index]);
                }
                if(cid.row != -1 && cid.col != -1)
                {
                    game.level.focusCamera(cid.row, cid.col);
                    game.bossState.actionPending = true;
                    game.bossState.actionType = 2;
                    game.bossState.targetCell = new CellIndex(cid.row, cid.col);
                    setOpen(false);
                }
                else
                {
                    // The second search runs only when the first found nothing; findFallback runs
                    // only when both row and col of its result are -1.
                    cid = game.world.positioner.findNearestNamedBelow(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2, key, quest.timers[index]);
                    if(cid.row == -1 && cid.col == -1)
                    {
                        cid = game.world.positioner.findFallback(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2, key, quest.timers[index]);
                    }

                    if(cid.row != -1 && cid.col != -1)
                    {
                        if(key.equals("statue-") && game.pendingCount == 0)
                        {
                            // Prefer the cell two columns right of a squad when it is flagged
                            for(int i = 0; i < 2; i++)
                            {
                                AnimalSquad squad = game.world.squads[i];
                                if(squad == null) continue;
                                // Squad 1 is checked after squad 0, so when both cells two columns
                                // to their right have a nonzero timer, squad 1's cell wins.
                                if(game.world.tileGrid.cells[squad.row][squad.col + 2].data.timer != 0L)
                                {
                                    cid.row = squad.row;
                                    cid.col = squad.col + 2;
                                }
                            }
                        }
                    }
                }

                if(cid.row != -1 && cid.col != -1)
                {
                    game.level.focusCamera(cid.row, cid.col);
                    game.bossState.actionPending = true;
                    game.bossState.actionType = 2;
                    game.bossState.targetCell = new CellIndex(cid.row, cid.col);
                    setOpen(false);
                    break;
                }
                else
                {
                    // With the "statue-" key and no cell found, the case ends without applyCommand
                    // and the panel stays open.
                    if(key.equals("statue-"))
                    {
                        break;
                    }
                    applyCommand(quest, index);
                }
                break;
            }
            case 2:
            {
                handleTap(quest, index);
                break;
            }
            case 3:
            {
                // Targets neighbor 4 of the current burst and does nothing while no burst exists.
                if(game.world.currentBurst != null)
                {
                    game.level.focusCamera(game.world.currentBurst.neighbors[4].row, game.world.currentBurst.neighbors[4].col);
                    game.bossState.actionPending = true;
                    game.bossState.actionType = 2;
                    game.bossState.targetCell = new CellIndex(game.world.currentBurst.neighbors[4].row, game.world.currentBurst.neighbors[4].col);
                    setOpen(false);
                }
                break;
            }
            case 4:
            {
                focusSpecialTile(1);
                break;
            }
            case 5:
            {
                // openMinigame is called only while game.isSoundOn is false.
                if (game.isSoundOn == false) game.level.progress.openMinigame();
                game.level.progress.setWorldsOpen(true);
                setOpen(false);
                // These tests read slot 0 of quest.counts, not the tapped index. A value below 5
                // opens that world, and the value 10 opens the world held in slot 5.
                if(quest.counts[0] < 5) game.level.progress.setWorldState(quest.counts[0], true);
                if(quest.counts[0] == 10) game.level.progress.setWorldState(quest.counts[5], true);
                break;
            }
            case 6:
            {
                if (game.isSoundOn == false) game.level.progress.openMinigame();
                game.level.progress.setMinigamesOpen(true);
                setOpen(false);
                break;
            }
            case 7:
            {
                if(game.world.loaderOne != null)
                {
                    game.level.focusCamera(game.world.loaderOne.tile.row, game.world.loaderOne.tile.col);
                    game.bossState.actionPending = true;
                    // Queues action type 4 on the loader's tile, not the usual type 2.
                    game.bossState.actionType = 4;
                    game.bossState.targetCell = new CellIndex(game.world.loaderOne.tile.row, game.world.loaderOne.tile.col);
                    setOpen(false);
                }
                else
                {
                    game.gameState.show(game.settings.noLoaderMessage);
                }
                break;
            }
            case 8:
            {
                CellIndex cid = game.world.positioner.findCellByFlag(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2, true);
                if(cid.row != -1 && cid.col != -1)
                {
                    game.level.focusCamera(cid.row, cid.col);
                    game.bossState.actionPending = true;
                    game.bossState.actionType = 2;
                    game.bossState.targetCell = new CellIndex(cid.row, cid.col);
                    setOpen(false);
                }
                else
                {
                    game.gameState.show(game.settings.noFlaggedCellMessage);
                }
                break;
            }
            case 9:
            {
                focusSpecialTile(0);
                break;
            }
            case 10:
            {
                if(game.world.timerShown)
                {
                    game.level.focusCamera(game.world.timerCell.row, game.world.timerCell.col);
                    game.bossState.actionPending = true;
                    // Uses action type 3 on the timer cell, shown only while game.world.timerShown
                    // is true.
                    game.bossState.actionType = 3;
                    game.bossState.targetCell = new CellIndex(game.world.timerCell.row, game.world.timerCell.col);
                    setOpen(false);
                }
                else
                {
                    game.gameState.show(game.settings.noSpareCellMessage);
                }
                break;
            }
            case 11:
            {
                CellIndex cid = game.world.positioner.findByName(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2, game.resourceState.buildKey(quest.counts[index]));
                if(cid.row != -1 && cid.col != -1)
                {
                    game.level.focusCamera(cid.row, cid.col);
                    game.bossState.actionPending = true;
                    game.bossState.actionType = 3;
                    game.bossState.targetCell = new CellIndex(cid.row, cid.col);
                    setOpen(false);
                }
                else
                {
                    game.gameState.show(game.settings.noNamedCellMessage);
                }
                break;
            }
            case 12:
            {
                setOpen(false);
                // Focuses on squad 0 without queuing a boss action; the panel is closed before the
                // message is shown.
                game.level.focusCamera(game.world.squads[0].row, game.world.squads[0].col);
                game.gameState.show(game.settings.squadMessage);
                break;
            }
            case 13:
            {
                game.gameState.show(game.settings.actionThirteenMessage);
                break;
            }
            case 14:
            {
                game.gameState.show(game.settings.actionFourteenMessage);
                break;
            }
            case 15:
            {
                focusSpecialTile(2);
                break;
            }
            case 16:
            {
                focusSpecialTile(4);
                break;
            }
            case 17:
            {
                focusSpecialTile(3);
                break;
            }
            case 18:
            {
                game.gameState.show(game.settings.actionEighteenMessage);
                break;
            }
            case 19:
            {
                // Opens the trap panel only while slot 120 of the randomizer's counts is positive.
                if(game.randomizer.counts[120] > 0)
                {
                    setOpen(false);
                    game.trapState.scrollToSelected();
                    game.trapState.setPanelVisible(true);
                }
                else
                {
                    game.gameState.show(game.settings.noTrapsMessage);
                }
                break;
            }
            case 20:
            {
                CellIndex cid = game.world.savedCells[game.currentLevel];
                // Only the row is checked against -1 before the saved cell for the current level
                // is used.
                if(cid.row != -1)
                {
                    game.level.focusCamera(cid.row, cid.col);
                    game.bossState.actionPending = true;
                    game.bossState.actionType = 2;
                    game.bossState.targetCell = new CellIndex(game.world.savedCells[game.currentLevel].row, game.world.savedCells[game.currentLevel].col);
                    setOpen(false);
                }
                else
                {
                    game.gameState.show(game.settings.noSavedCellMessage);
                }
                break;
            }
            case 21:
            {
                CellIndex cid = game.world.positioner.findCellByFlag(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2, false);
                if(cid.row != -1 && cid.col != -1)
                {
                    game.level.focusCamera(cid.row, cid.col);
                    game.bossState.actionPending = true;
                    game.bossState.actionType = 2;
                    game.bossState.targetCell = new CellIndex(cid.row, cid.col);
                    setOpen(false);
                }
                else
                {
                    game.gameState.show(game.settings.noFreeCellMessage);
                }
                break;
            }
            case 22:
            {
                setOpen(false);
                game.progressState.setTab(0);
                game.progressState.setPanelVisible(true);
                break;
            }
            case 23:
            {
                // Unlike most cases, this one closes the panel even when no cell is found.
                CellIndex cid = game.world.positioner.findAny();
                if(cid.row != -1 && cid.col != -1)
                {
                    game.level.focusCamera(cid.row, cid.col);
                    game.bossState.actionPending = true;
                    game.bossState.actionType = 2;
                    game.bossState.targetCell = new CellIndex(cid.row, cid.col);
                    setOpen(false);
                }
                else
                {
                    setOpen(false);
                }
                break;
            }
            case 24:
            case 25:
            {
                CellIndex cid = game.world.positioner.findFirstFree();
                if(cid.row != -1 && cid.col != -1)
                {
                    // A first free cell with mark 3 is replaced by the cell five columns to its
                    // right; for example, (10, 7) becomes (10, 12).
                    if(game.world.tileGrid.cells[cid.row][cid.col].data.mark == 3)
                    {
                        cid.col += 5;
                    }
                    game.level.focusCamera(cid.row, cid.col);
                    game.bossState.actionPending = true;
                    game.bossState.actionType = 2;
                    game.bossState.targetCell = new CellIndex(cid.row, cid.col);
                    setOpen(false);
                }
                else
                {
                    setOpen(false);
                }
                break;
            }
            case 26:
            case 27:
            {
                // Switches the progress view to events without calling setOpen(false), so this
                // panel's open state is left as it is.
                game.level.stopEffects();
                game.level.progress.setWorldsOpen(false);
                game.level.progress.setMinigamesOpen(false);
                game.level.progress.setEventsOpen(true, true);
                break;
            }
            case 28:
            {
                CellIndex cid = game.world.positioner.findOpenAt(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2);
                if(cid.row != -1 && cid.col != -1)
                {
                    game.level.focusCamera(cid.row, cid.col);
                    game.bossState.actionPending = true;
                    game.bossState.actionType = 4;
                    game.bossState.targetCell = new CellIndex(cid.row, cid.col);
                    setOpen(false);
                }
                else
                {
                    // Shares the loader message with case 7 when no open cell is found.
                    game.gameState.show(game.settings.noLoaderMessage);
                }
                break;
            }
            case 29:
            case 30:
            {
                // The slot id itself, 29 or 30, is passed to findByType as the type to search for.
                CellIndex cid = game.world.positioner.findByType(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2, quest.slotIds[index]);
                if(cid.row != -1 && cid.col != -1)
                {
                    game.level.focusCamera(cid.row, cid.col);
                    game.bossState.actionPending = true;
                    game.bossState.actionType = 2;
                    game.bossState.targetCell = new CellIndex(cid.row, cid.col);
                    setOpen(false);
                }
                else
                {
                    game.gameState.show(game.settings.noFlaggedCellMessage);
                }
                break;
            }
        }
    }
}
