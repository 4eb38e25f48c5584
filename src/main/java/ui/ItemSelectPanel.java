/*
 * Shows a horizontally scrolling strip of item slots inside a framed panel, centered on screen and
 * attached to the stage only while open. The constructor places the frame pieces, scroll area,
 * close button and labels relative to a root group. On each show, refreshSlots rebuilds the strip
 * from the nonzero entries in screen.randomizer.counts. handleSlotClicks consumes clicks on the
 * close button, on taps outside the panel and on slots, and dispatches each slot by its item id.
 * When no slot has a count, an info frame with the cost label is shown in place of the strip.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

public class ItemSelectPanel
{
    private GameScreen screen;
    private Stage stage;

    /**
     * Item ids in display order. Position i here is also slot i in slots. scrollToSelected depends
     * on where 120 sits in this list.
     */
    private static final int[] ITEM_IDS = { 200,201,202,203,191,190,120,210,220,221,222 };
    private static final int ITEM_COUNT = ITEM_IDS.length;

    /**
     * Tracks the last value passed to setPanelVisible.
     */
    public boolean shown = false;
    
    public Group root;

    private Image leftEdge;
    private Image centerBg;
    private Image rightEdge;

    private Image bottomLeft;
    private Image bottomCenter;
    private Image bottomRight;

    private Image topLeft;
    private Image topCenter;
    private Image topRight;

    private Table slotTable;
    private ScrollPane scrollPane;
    private Table scrollContainer;
    private Button closeButton;
    private WrappedLabel nameLabel;
    private WrappedLabel costLabel;

    private InfoPanelFrame infoPanel;

    /**
     * Set to two values in the constructor: 258 sizes the scroll area and 274.125 sizes the frame.
     */
    private float panelHeight = 0.0F;

    private ResourceBar2[] slots = new ResourceBar2[ITEM_COUNT];

    public ItemSelectPanel(GameScreen screenRef,Stage stageRef)
    {
        screen = screenRef;
        stage = stageRef;

        root = new Group();

        // The scroll cell becomes 258 + 60 = 318 high, which matches the 318-high slot cells.
        panelHeight = 258.0F;

        root = new Group();

        leftEdge = new Image(screen.saveManager.atlas.findRegion("select-ml"));
        root.addActor(leftEdge);
        centerBg = new Image(screen.saveManager.atlas.findRegion("white"));
        centerBg.setColor(0.156862745F,0.580392157F,0.890196078F,1F);
        root.addActor(centerBg);
        rightEdge = new Image(screen.saveManager.atlas.findRegion("select-mr"));
        root.addActor(rightEdge);

        bottomLeft = new Image(screen.saveManager.atlas.findRegion("select-bl"));
        root.addActor(bottomLeft);
        bottomCenter = new Image(screen.saveManager.atlas.findRegion("select-bm"));
        root.addActor(bottomCenter);
        bottomRight = new Image(screen.saveManager.atlas.findRegion("select-br"));
        root.addActor(bottomRight);

        topLeft = new Image(screen.saveManager.atlas.findRegion("select-tl"));
        root.addActor(topLeft);
        topCenter = new Image(screen.saveManager.atlas.findRegion("select-tm"));
        root.addActor(topCenter);
        topRight = new Image(screen.saveManager.atlas.findRegion("select-tr"));
        root.addActor(topRight);

        slotTable = new Table();
        fillSlots();
        scrollPane = new ScrollPane(slotTable);
        scrollContainer = new Table();
        // Allows horizontal scrolling and disables vertical scrolling.
        scrollPane.setScrollingDisabled(false,true);
        scrollContainer.add(scrollPane).size(700,panelHeight + 60);
        root.addActor(scrollContainer);

        panelHeight = 274.125F;

        // Positions are relative to root, whose x is later set to half the camera width. Here -350
        // is half of the 700-wide panel, and the edge is pulled out by a further 53% of its own
        // width.
        int leftEdgeMinX = (int)(-350 - leftEdge.getWidth() * 0.53F);
        int leftEdgeMinY = (int)(-360 + (panelHeight / 4) + bottomLeft.getHeight() / 3);
        
        leftEdge.setHeight(panelHeight);
        leftEdge.setX(leftEdgeMinX);
        leftEdge.setY(leftEdgeMinY);

        centerBg.setHeight(panelHeight);
        // The middle fill is narrowed by parts of both edge widths so that the three pieces
        // together come out near 700.
        centerBg.setWidth(700 - leftEdge.getWidth() * 0.55F - rightEdge.getWidth() * 0.45F);
        centerBg.setX(leftEdge.getX() + leftEdge.getWidth());
        centerBg.setY(leftEdge.getY());

        rightEdge.setHeight(panelHeight);
        rightEdge.setX(centerBg.getX() + centerBg.getWidth());
        rightEdge.setY(leftEdge.getY());

        bottomLeft.setX(leftEdge.getX());
        // The bottom row goes directly below the side edges, and the top row (set below) goes
        // directly above them.
        bottomLeft.setY(leftEdge.getY() - bottomLeft.getHeight());

        bottomCenter.setWidth(centerBg.getWidth());
        bottomCenter.setX(centerBg.getX());
        bottomCenter.setY(bottomLeft.getY());

        bottomRight.setX(rightEdge.getX());
        bottomRight.setY(bottomLeft.getY());

        topLeft.setX(leftEdge.getX());
        topLeft.setY(leftEdge.getY() + leftEdge.getHeight());

        topCenter.setWidth(centerBg.getWidth());
        topCenter.setX(topLeft.getX() + topLeft.getWidth());
        topCenter.setY(topLeft.getY());

        topRight.setX(topCenter.getX() + topCenter.getWidth());
        topRight.setY(topLeft.getY());

        closeButton = new Button(screen.saveManager.atlas.findRegion("resourcex"),screen.saveManager.atlas.findRegion("white"),root,screen.stageHelper);
        // The button overlaps the top-right corner, sticking out by 15% of its width.
        closeButton.setX((int)(topRight.getX() + topRight.getWidth() - closeButton.getWidth() * 0.85F));
        closeButton.setY((int)(topRight.getY() + topRight.getHeight() -  closeButton.getWidth() * 0.85F));
        closeButton.setVisible4(true);

        nameLabel = new WrappedLabel(screen.settings.nameText,screen.saveManager.atlas,root,583);
        // fitLabelText reads topLeft and closeButton, so it may only run after both are placed.
        fitLabelText(nameLabel,screen.settings.nameText,(int)(700.0F - closeButton.getWidth() * 1.065F));

        nameLabel.setVisibleLines(true);

        root.setX(screen.camera.width / 2);
        root.setY((bottomLeft.getHeight() + rightEdge.getHeight() - topRight.getHeight()) / 2.0F + 360);

        scrollContainer.setY(centerBg.getY() + centerBg.getHeight() * 0.375F + 30.0F);

        

        infoPanel = new InfoPanelFrame(637,206,root,screen);
        // Centers the info frame horizontally over the middle fill and raises it above the bottom
        // strip by 1.25 times that strip's height.
        infoPanel.setLeft((int)(centerBg.getX() + centerBg.getWidth() / 2 - infoPanel.getWidth() / 2));
        infoPanel.setBottom((int)(bottomCenter.getY() + bottomCenter.getHeight() * 1.25F));

        costLabel = new WrappedLabel(screen.settings.costText,screen.saveManager.atlas,root,(int)(infoPanel.getWidth() * 0.9F));
        fitLabelText(costLabel,screen.settings.costText,(int)(infoPanel.getWidth() * 0.9F));
        // fitLabelText has already set gold and a top-left origin. These lines must follow it so
        // the cost label ends up white and centered inside the info frame.
        costLabel.setColor2(GameScreen.colorWhite.r,GameScreen.colorWhite.g,GameScreen.colorWhite.b,GameScreen.colorWhite.a);
        costLabel.setOriginX(infoPanel.getLeft() + infoPanel.getWidth() / 2 - costLabel.getMaxLineWidth() / 2);
        costLabel.setOriginY(infoPanel.getBottom() + infoPanel.getHeight() / 2 - costLabel.getRemainingWidth() / 2 + costLabel.getFirstLineHeight() / 2);       
    }
    
    /**
     * Adds every slot so the scroll pane can measure content at construction. refreshSlots later
     * replaces this content with only the slots that have counts.
     */
    private void fillSlots()
    {
        for(int i = 0; i < ITEM_COUNT;i++)
        {
            slots[i] = new ResourceBar2(screen,ITEM_IDS[i]);
            slotTable.add(slots[i].group).size(216.0F,318.0F);
        }
    }

    // shrinks the label text until it fits on two lines
    private void fitLabelText(WrappedLabel label,String labelText,int width)
    {
        // The label starts at 1.2 and shrinks by 0.075 per pass until it wraps to at most two
        // lines. For example, a text needing two shrinks ends at 1.05.
        float scale = 1.2F;
        label.setScale(scale,scale);
        label.setText(labelText,screen.saveManager.atlas,root,width);
        while(label.getLineCount() > 2)
        {
            scale -= 0.075F;
            label.setScale(scale,scale);
            label.setText(labelText,screen.saveManager.atlas,root,width);
        }
        label.setVisibleLines(true);
        label.setColor2(GameScreen.colorGold.r,GameScreen.colorGold.g,GameScreen.colorGold.b,GameScreen.colorGold.a);
        label.setOriginX(topLeft.getX() + closeButton.getWidth() * 0.85F);
        // Moves the label up by (1.2 - scale) times getRemainingWidth, so a more-shrunk label is
        // shifted further.
        label.setOriginY(topLeft.getY() - 8.0F + (1.2F - scale) * label.getRemainingWidth());
    }

    /**
     * Called on every show, so the strip reflects the current counts.
     */
    private void refreshSlots()
    {
        int slotCounter = 0;

        // Re-attaches the scroll area if something has detached it, before its table is refilled.
        if(!scrollContainer.hasParent())
        {
            root.addActor(scrollContainer);
        }

        slotTable.clearChildren();

        for(int i = 0; i < ITEM_COUNT;i++)
        {
            if(screen.randomizer.counts[ITEM_IDS[i]] != 0)
            {
                slotCounter++;
                slots[i].viewUpdate();
                slotTable.add(slots[i].group).size(216.0F,318.0F);
                screen.animateGrow(slots[i].group);
            }
        }

        // The info frame and cost label appear only when no slot qualified, taking the strip's
        // place.
        infoPanel.setVisible(slotCounter == 0);
        costLabel.setVisibleLines(slotCounter == 0);
        // Keeps the close button above the rebuilt slot actors.
        closeButton.setZ(10000);
    }

    /**
     * A tapped cell outside the panel bounds, or the close button, hides the panel. Each slot's
     * pending click is then dispatched by the slot's item id.
     */
    public void handleSlotClicks()
    {
        int selectionChange = 0;

        // a touch outside the panel closes it
        if(screen.world.tapCell != null)
        {
            // Gdx input coordinates are screen pixels. unproject turns them into world coordinates
            // so they can be compared with root-relative actor positions.
            Vector3 pt = new Vector3(Gdx.input.getX(),Gdx.input.getY(),0.0F);
            screen.camera.viewport.unproject(pt);
            // The bounds run from topLeft's left edge to topRight's right edge, and from
            // bottomLeft's y to the top of topLeft, each offset by root's position.
            if(pt.x < root.getX() + topLeft.getX() || pt.x > root.getX() + topRight.getX() + topRight.getWidth() || pt.y < root.getY() + bottomLeft.getY() || pt.y > root.getY() + topLeft.getY() + topLeft.getHeight())
            {
                selectionChange = 1;
            }
        }
        // Both the close button and an outside tap take the same closing path.
        if(closeButton.consumeClick() || selectionChange == 1)
        {
            screen.pauseFlag = true;
            setPanelVisible(false);
            screen.saveManager.playSound("xout");
        }

        // The loop still runs after the panel has just been hidden, so a slot click consumed this
        // call is still handled.
        for(int i = 0;i < ITEM_COUNT;i++)
        {
            if(slots[i] != null && slots[i].button.consumeClick())
            {
                Cell2 cell;
                int spRow;
                int spCol;
                CellIndex index;
                switch(slots[i].resourceId)
                {
                    case 120:
                    {
                        screen.level.autoSelect();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                    case 200:
                    case 201:
                    case 202:
                    case 203:
                    {
                        screen.level.stopEffects();
                        screen.config.open(slots[i].resourceId);
                        screen.config.setShown(true);

                        screen.saveManager.playSound("opengift");

                        // Opening a gift consumes one of that item, so its slot disappears on the
                        // next refresh once the count reaches zero.
                        screen.randomizer.counts[slots[i].resourceId]--;
                        break;
                    }
                    case 210:
                    {
                        screen.gameState.show(screen.settings.giftText);
                        break;
                    }
                    case 190:
                    {
                        boolean foundBossAltar = false;
                        // Scans 56 rows by 25 columns for a placed cell whose levelKey is "sp-1".
                        // Note that the grid is indexed [column][row]. The flag lets the outer
                        // loop stop too once a match is found.
                        for(spRow = 0;spRow < 56;spRow++)
                        {
                            for(spCol = 0;spCol < 25;spCol++)
                            {
                                cell = screen.world.tileGrid.cells[spCol][spRow];
                                if(cell.placed && cell.data.levelKey.equals("sp-1"))
                                {
                                    foundBossAltar = true;
                                    break;
                                }
                            }
                            if(foundBossAltar)
                            {
                                break;
                            }
                        }
                        if(foundBossAltar)
                        {
                            // When data.lastTime is 0, the boss action 1 starts at that cell;
                            // otherwise the empty message is shown. In both branches the camera
                            // focuses only when neither row nor col is -1.
                            index = screen.world.positioner.findSpecial("sp-1");
                            if(screen.world.tileGrid.cells[index.row][index.col].data.lastTime == 0)
                            {
                                if(index.row != -1 && index.col != -1)
                                {
                                    screen.level.focusCamera(index.row,index.col);
                                    screen.bossState.setAction(1,index);
                                }
                            }
                            else
                            {
                                if(index.row != -1 && index.col != -1)
                                {
                                    screen.level.focusCamera(index.row,index.col);
                                    screen.gameState.show(screen.settings.emptyText);
                                }
                            }
                            screen.level.stopEffects();
                        }
                        else
                        {
                            screen.level.stopEffects();
                            screen.gameState.show(screen.settings.emptyText);
                        }
                        break;
                    }
                    case 191:
                    {
                        setPanelVisible(false);
                        // Item 191 hides this panel first. It then opens the minigames if the
                        // wheel is ready; otherwise it shows the reload message twice.
                        if(screen.wheelGame.isReady())
                        {
                            screen.level.progress.setMinigamesOpen(true);
                        }
                        else
                        {
                            screen.gameState.show(screen.settings.reloadText + "... " + screen.settings.reloadText + "... ");
                        }
                        break;
                    }
                    case 220:
                    case 221:
                    case 222:
                    {
                        screen.gameState.show(screen.settings.upgradeText);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Scrolls the strip relative to the item 120 slot. The loop stops at the 120 entry, so
     * backToStart equals slotCounter there and the cap applies. The offset is therefore
     * slotCounter - 3 slots of 216 pixels. For example, with all seven entries up to 120 counted,
     * the offset is 216 * 4 + 4 = 868.
     */
    public void scrollToSelected()
    {
        int slotCounter = 0;
        boolean backToStartKnown = false;
        int backToStart = -1;

        for(int i = 0; i < ITEM_COUNT && !backToStartKnown;i++)
        {
            if(screen.randomizer.counts[slots[i].resourceId] != 0)
            {
                slotCounter++;
            }
            if(slots[i].resourceId == 120)
            {
                backToStart = slotCounter;
                backToStartKnown = true;
            }
        }

        if(backToStart != -1)
        {
            int max = slotCounter - 3;
            if(backToStart > max)
            {
                backToStart = max;
            }
            // Lays out first so the pane knows its content width before the scroll is set.
            // updateVisualScroll then jumps straight to the target without the smooth scroll.
            scrollPane.layout();
            scrollPane.setScrollX(216 * backToStart + 4);
            scrollPane.updateVisualScroll();
        }
    }

    /**
     * Showing adds root to the stage only when it is detached, but it rebuilds the slots every
     * time. Hiding removes root from the stage. Both shown and screen.isTutorialDone take the
     * flag.
     */
    public void setPanelVisible(boolean flag)
    {
        if(flag)
        {
            if(!root.hasParent())
            {
                stage.addActor(root);
                root.setVisible(true);
            }
            refreshSlots();
            screen.level.progress.setBottomButtonState(2,false);
        }
        else
        {
            root.setVisible(false);
            root.remove();
        }
        shown = flag;
        screen.isTutorialDone = flag;
    }
}
