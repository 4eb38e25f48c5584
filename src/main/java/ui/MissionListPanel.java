/*
 * Shows the quests in screen.gameEffects as a vertically scrolling column of buttons that slides
 * on and off screen. A click opens or closes a mission's progress view, and a flagged mission gets
 * a completion sequence. rebuild lays out the selected quests in listGroup inside a ScrollPane
 * whose viewport is at most five rows tall. act runs each frame: it honours a click only when the
 * scroll offset is unchanged since the press. It scrolls a finished mission into view, then hands
 * it to a ZoomTransition while the other buttons move to close the gap. When that transition
 * finishes, act calls rebuild again.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

import java.util.Iterator;

public class MissionListPanel {
    /**
     * Button image of the mission being scrolled to; its stage height is sampled each frame to
     * tell when the scroll has stopped.
     */
    private Image anchorImage;
    /**
     * Mission whose progress view the last click opened; a second click on the same mission clears
     * this instead of reopening it.
     */
    private Quest lastSelected;
    public boolean shown = false;
    private GameScreen screen;
    private Stage stage;
    public Group slideGroup;
    public Group listGroup;
    private Table itemTable;
    private ScrollPane scrollPane;
    private Table scrollHolder;
    /**
     * Completion transition in progress; while it is non-null, clicks are swallowed and no other
     * completion starts.
     */
    private ZoomTransition completeEffect = null;
    /**
     * True while an automatic scroll toward a completed mission runs; scrollSettled is set once it
     * stops, telling a later frame to play the completion instead of scrolling again.
     */
    private boolean scrolling = false;
    private boolean scrollSettled = false;
    /**
     * Integer stage Y of anchorImage from the previous frame, or -1 after rebuild.
     */
    private int lastScrollY = -1;
    /**
     * Height in pixels of one row; also used as the column width and for every scroll and move
     * distance.
     */
    private static final int ITEM_HEIGHT = 86;
    /**
     * Number of quests laid out by the last rebuild, that is the rows in the list.
     */
    public int itemCount = 0;
    /**
     * Seconds left before a completion may start; held at 1.5 while the tutorial flag is set and
     * counted down by act afterwards.
     */
    public float cooldown = 0;

    /**
     * Calls rebuild before the scroll pane exists, so that first call only sizes itemTable and the
     * viewport is sized here instead. With seven items the viewport is 5 * 86 = 430 tall while the
     * table is 602, so the pane scrolls vertically only; horizontal scrolling is disabled.
     */
    public MissionListPanel(GameScreen screen, Stage stage) {
        this.screen = screen;
        this.stage = stage;
        this.stage.addActor(slideGroup = new Group());
        this.stage.addActor(listGroup = new Group());
        this.itemTable = new Table();
        rebuild();
        this.scrollPane = new ScrollPane(itemTable);
        this.scrollHolder = new Table();
        int maxItems = Math.min(itemCount, 5);
        int totalHeight = maxItems * ITEM_HEIGHT + (maxItems - 1) * 0;
        scrollPane.setScrollingDisabled(true, false);
        scrollHolder.add(scrollPane).size(ITEM_HEIGHT, totalHeight);
        slideGroup.addActor(scrollHolder);
        // Starts at x = 43, the same resting x that show animates to.
        slideGroup.setX(ITEM_HEIGHT / 2.0f);
        slideGroup.setY(360.0f);
    }

    /**
     * Reports true while an automatic scroll runs or while any quest button image still has an
     * action queued, such as a gap-closing move; the loop stops at the first one found.
     */
    public boolean isBusy() {
        if (scrolling) {
            return true;
        }
        Iterator<Quest> it = screen.gameEffects.quests.iterator();
        boolean running = false;
        Quest lm;
        while (it.hasNext() && !running) {
            lm = it.next();
            if (lm.button.image.hasActions()) {
                running = true;
            }
        }
        return running;
    }

    public void act(float dt) {
        if (this.cooldown > 0) {
            this.cooldown -= dt;
        }

        // Once the transition reports finished it is disposed and the list rebuilt, so the removed
        // mission's row disappears and the rest get fresh positions; until then it is stepped once
        // per frame.
        if (this.completeEffect != null) {
            if (this.completeEffect.isFinished()) {
                this.completeEffect.dispose();
                this.completeEffect = null;
                rebuild();
            } else {
                this.completeEffect.advance();
            }
        }

        // The scroll is settled once the anchor item stays at the same stage height between frames
        if (scrolling) {
            Vector2 pt = this.anchorImage.localToStageCoordinates(new Vector2(0, 0));
            // Compared as truncated integers, so sub-pixel drift still counts as settled; the
            // first check compares against the height recorded when the scroll began.
            if ((int)pt.y == lastScrollY) {
                scrolling = false;
                scrollSettled = true;
            }
            lastScrollY = (int)pt.y;
        }

        // Clicks arriving while a completion, the craft view, a scroll or a quest state is active
        // are consumed and dropped here, so the loop below never sees them.
        if (completeEffect != null || this.screen.craftState.visible || scrolling || this.screen.questState != null) {
            for (Quest lm : this.screen.gameEffects.quests) {
                lm.button.consumeClick();
            }
        }

        boolean brk = false;
        Iterator<Quest> it;
        Quest lm;
        for (it = this.screen.gameEffects.quests.iterator(); !brk && it.hasNext(); ) {
            lm = it.next();
            // A click only counts if the list was not scrolled since the touch began
            if (lm.button.isActive() && (lm.progress == -1.0f || itemCount <= 5)) {
                lm.progress = this.scrollPane.getScrollY();
            }
            // Flagged missions ignore clicks. progress is reset to -1 after any consumed click,
            // whether or not it was honoured.
            if (lm.button.consumeClick() && !lm.flagged) {
                if (lm.progress == this.scrollPane.getScrollY()) {
                    // lastSelected is saved around stopEffects so the toggle below compares
                    // against the value from before that call.
                    Quest temp = lastSelected;
                    this.screen.level.stopEffects();
                    lastSelected = temp;
                    if (lastSelected != lm) {
                        this.screen.gameEffects.progress.showMission(lm);
                        this.screen.gameEffects.progress.setOpen(true);
                        lastSelected = lm;
                    } else {
                        lastSelected = null;
                    }
                    // Only one click is handled per frame, and a handled click also skips the
                    // completion check below.
                    brk = true;
                }
                lm.progress = -1.0f;
            }
        }

        // The completion check runs only when no click was handled, no scroll runs, the tutorial
        // flag is clear, cooldown is spent, there is no quest state, config is hidden and nothing
        // is hovered.
        if (!brk && !scrolling && !this.screen.isTutorialDone && !(cooldown > 0) && this.screen.questState == null && !this.screen.config.shown && !this.screen.isHovering) {
            boolean disp = false;
            int ridx = -1;
            // didx counts shown missions before the current one, so it is the row number; idx is
            // the position in the full quest list, hidden ones included.
            int didx = 0;
            int idx = 0;
            for (it = this.screen.gameEffects.quests.iterator(); !disp && it.hasNext(); ++idx) {
                lm = it.next();
                if (lm.selected && this.completeEffect == null) {
                    if (lm.flagged) {
                        int index = getScrollIndex();
                        // bcount is the number of rows below this mission. If more rows lie below
                        // than the top row index, the target moves two rows back, otherwise two
                        // forward; with 8 rows, top row 1 and the mission in row 2, bcount is 5,
                        // so the pane scrolls to (2 - 2) * 86 = 0.
                        int bcount = itemCount - 1 - didx;
                        // Scroll the completed mission into view first, then play the completion
                        if (!scrollSettled) {
                            anchorImage = lm.button.image;
                            Vector2 pt = anchorImage.localToStageCoordinates(new Vector2(0, 0));
                            lastScrollY = (int)pt.y;
                            scrolling = true;
                            scrollSettled = false;
                            int offset = bcount > index ? -2 : 2;
                            scrollPane.scrollTo(0, (offset + didx) * ITEM_HEIGHT, ITEM_HEIGHT, ITEM_HEIGHT);
                        }
                        // Reached on a frame after the scroll settled, since this block is entered
                        // only when scrolling is false; clearing scrollSettled makes the next
                        // completion scroll again.
                        if (!scrolling) {
                            scrollSettled = false;
                            screen.gameEffects.achievements.show(lm);
                            screen.gameEffects.achievements.setActive(true);
                            completeEffect = new ZoomTransition(screen, lm);
                            screen.gameEffects.onQuestCompleted(lm);
                            screen.gameEffects.removeQuest(lm);
                            screen.saveManager.playSound("missioncomplete");
                            // disp ends the search after one completion per frame; ridx keeps its
                            // position in the full list for the gap animation.
                            disp = true;
                            ridx = idx;
                        }
                    }
                    ++didx;
                }
            }
            // Move the remaining items to close the gap left by the completed mission
            if (ridx != -1 && itemCount > 5) {
                Iterator<Quest> iter = this.screen.gameEffects.quests.iterator();
                for (int i = 0; i < ridx; ++i) {
                    Quest marker = iter.next();
                    marker.button.image.addAction(Actions.moveBy(0, ITEM_HEIGHT, 0.3f));
                }
            } else if (ridx != -1 && itemCount == 5) {
                Iterator<Quest> iter = screen.gameEffects.quests.iterator();
                if (ridx > 2) {
                    for (int i = 0; i < ridx; ++i) {
                        Quest marker = iter.next();
                        marker.button.image.addAction(Actions.moveBy(0, ITEM_HEIGHT, 0.4f));
                    }
                } else {
                    for (int i = 0; i < ridx; ++i) {
                        iter.next();
                    }
                    while (iter.hasNext()) {
                        Quest marker = iter.next();
                        marker.button.image.addAction(Actions.moveBy(0, -ITEM_HEIGHT, 0.4f));
                    }
                }
            } else if (ridx != -1) {
                Iterator<Quest> iter = screen.gameEffects.quests.iterator();
                for (int i = 0; i < ridx; ++i) {
                    Quest marker = iter.next();
                    marker.button.image.addAction(Actions.moveBy(0, ITEM_HEIGHT / 2, 0.4f));
                }
                while (iter.hasNext()) {
                    Quest marker = iter.next();
                    marker.button.image.addAction(Actions.moveBy(0, -ITEM_HEIGHT / 2, 0.4f));
                }
            }
        }

        // Reset every frame while the flag is set, so completions stay blocked for 1.5 s after it
        // clears.
        if (this.screen.isTutorialDone) {
            this.cooldown = 1.5f;
        }
    }

    public void clearSelection() {
        this.lastSelected = null;
    }

    /**
     * Row at the top of the viewport, truncated: a scroll offset of 200 gives 200 / 86 = 2.
     */
    public int getScrollIndex() {
        return (int)(this.scrollPane.getScrollY() / ITEM_HEIGHT);
    }

    /**
     * Clears the reward flag and scroll state, then stops any running button animation and
     * restores scale and tint so interrupted moves do not carry over. Quests tied to another level
     * (lastIndex set and not currentLevel) are deselected; the rest, unless hidden by the level
     * rule, get consecutive rows 0, 1, 2 through updatePosition.
     */
    public void rebuild() {
        QuestManager mgr = this.screen.gameEffects;
        mgr.rewardReady = false;
        scrolling = false;
        lastScrollY = -1;
        itemCount = 0;
        Iterator<Quest> it = mgr.quests.iterator();
        Quest marker;
        while (it.hasNext()) {
            marker = it.next();
            if (marker.button.image.hasActions()) {
                marker.button.image.clearActions();
                marker.button.image.setScale(1, 1);
                marker.button.image.setColor(GameScreen.colorWhiteD);
            }
            // Missions 4 and 9 are hidden on levels above 4, except on level 11
            if (marker.lastIndex != -1 && marker.lastIndex != screen.currentLevel) {
                marker.setSelected(false);
            } else if ((marker.index != 9 && marker.index != 4) || screen.currentLevel <= 4 || screen.currentLevel == 11) {
                marker.updatePosition(itemCount++);
                marker.setSelected(true);
            } else {
                marker.setSelected(false);
            }
        }
        this.itemTable.clearChildren();
        // The table holds listGroup at the full list height, itemCount * 86, while the holder
        // keeps the viewport to at most five rows; the null check skips resizing during the
        // constructor's first call.
        this.itemTable.add(this.listGroup).size(ITEM_HEIGHT, itemCount * ITEM_HEIGHT + Math.max(1, itemCount - 1) * 0);
        if (this.scrollPane != null) {
            int maxItems = Math.min(itemCount, 5);
            int totalHeight = maxItems * ITEM_HEIGHT + (maxItems - 1) * 0;
            this.scrollHolder.clearChildren();
            this.scrollHolder.add(this.scrollPane).size(ITEM_HEIGHT, totalHeight);
        }
    }

    /**
     * Moves the pane actor itself to y = 0; the scroll offset is not changed.
     */
    public void resetScrollPosition() {
        scrollPane.setY(0);
    }

    /**
     * Requests a scroll to itemCount * 86, past the last row; ScrollPane clamps that to its
     * maximum offset.
     */
    public void scrollToEnd() {
        scrollPane.scrollTo(0, itemCount * ITEM_HEIGHT, ITEM_HEIGHT, ITEM_HEIGHT);
    }

    public void setPanelVisible(boolean visible) {
        slideGroup.setVisible(visible);
    }

    /**
     * Slides the panel off to x = -216 over 1.5 s; it stays visible, unlike
     * setPanelVisible(false).
     */
    public void hide() {
        shown = false;
        slideGroup.clearActions();
        slideGroup.addAction(Actions.sequence(new Action[]{Actions.moveTo(-216.0f, 360.0f, 1.5f, Interpolation.pow2)}));
    }

    /**
     * Overshoots left to -43 in 0.25 s, then swings to the resting x = 43 in 0.75 s; clearActions
     * first stops any half-finished hide.
     */
    public void show() {
        shown = true;
        slideGroup.clearActions();
        slideGroup.setVisible(true);
        slideGroup.addAction(Actions.sequence(new Action[]{
                Actions.moveTo(-43.0f, 360.0f, 0.25f, Interpolation.pow2Out),
                Actions.moveTo(43.0f, 360.0f, 0.75f, Interpolation.swingOut)
        }));
    }
}
