/*
 * Coordinates two PetView panels and a shared SpeechBubble under one root group, showing and
 * hiding them as a unit. root is attached to the stage only when setActive(true) runs, and
 * hideAll, reset and setActive(false) detach it again. update runs each frame: it advances active
 * panels by the frame delta and turns a tap on the bubble into a panel state change plus the
 * release of whichever game state is waiting.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.Gdx;

public class PanelManager {
    public SpeechBubble bar;
    public boolean visible;
    public PetView[] panels;
    public Group content;
    public Group root;
    private GameScreen game;
    private Stage stage;

    public PanelManager(final GameScreen game, final Stage stage) {
        this.panels = new PetView[2];
        this.visible = false;
        this.game = game;
        this.stage = stage;
        this.root = new Group();

        // Panels are added to root before content, so the bubble draws above both panels.
        for (int i = 0; i < 2; ++i) {
            this.panels[i] = new PetView(this.game, this.root, i);
        }

        this.content = new Group();
        this.root.addActor((Actor) this.content);
        this.bar = new SpeechBubble(this.game, this.content);
        this.root.setVisible(false);
    }

    public void update() {
        float dt = Gdx.graphics.getDeltaTime();
        PetView panel = null;

        for (int i = 0; i < 2; ++i) {
            panel = this.panels[i];
            if (panel.active) {
                panel.update(dt);
            }
        }

        // A tap moves that side's panel to state 2, hides the bubble and completes the wait on
        // subState when it has an end pending, otherwise on monsterState.
        if (this.bar.visible && this.bar.handleTap()) {
            this.setLevel(this.bar.side, 2);
            this.bar.setVisible(false);
            if (this.game.subState.pendingEnd) {
                this.game.subState.completeWait(0);
            } else {
                this.game.monsterState.completeWait(0);
            }
        }

    }

    public int getSlot(final int i) {
        return this.panels[i].type;
    }

    public void hideAll() {
        this.visible = false;
        this.game.isTutorialDone = false;
        this.root.setVisible(false);
        this.root.clearActions();
        // Detaching root means the next setActive(true) adds it back to the stage above actors
        // added since.
        this.root.remove();
        this.bar.done = false;
    }

    public void reset() {
        this.visible = false;
        this.game.isTutorialDone = false;
        this.root.setVisible(false);
        this.root.clearActions();
        this.root.remove();
        this.bar.done = false;
    }

    public void setText(final int side, final int petType, final String indexStr) {
        this.panels[side].speak(indexStr);
    }

    public void setLevel(final int side, final int level) {
        this.panels[side].setNextState(level);
    }

    public void setProgress(final int side, final int pendingLevel, final float duration) {
        this.panels[side].setStateWithTimer(pendingLevel, duration);
    }

    /**
     * Also sets game.isTutorialDone and the level's hint state; hints, overlay and camera visuals
     * are shown or hidden only when game.isSoundOn is set.
     */
    public void setActive(final boolean b) {
        this.visible = b;
        this.game.isTutorialDone = b;
    Actor root = this.root;
        if (!b) {
            root.setVisible(b);
            this.root.clearActions();
            this.root.remove();
            this.bar.done = false;
            this.game.level.hints.setEnabled(false);
            if (this.game.isSoundOn) {
                this.game.level.hints.hide();
                this.game.level.overlay.setVisible(false);
                this.game.cameraState.hide();
            }
        } else {
            // root is re-added only when detached, so repeated calls never add it twice.
            if (!root.hasParent()) {
                this.stage.addActor((Actor) this.root);
            }

            this.root.setVisible(b);
            this.game.level.hints.setEnabled(true);
            if (this.game.isSoundOn) {
                this.game.level.hints.show();
                this.game.level.overlay.setVisible(true);
                this.game.cameraState.show();
            }
        }

    }

    /**
     * Stops level effects, rebuilds panel i in the given state and shows the manager with the
     * bubble hidden.
     */
    public void open(final int i, final int state) {
        this.game.level.stopEffects();
        this.panels[i].rebuildAppearance(state, true, false);
        this.panels[i].setActive(true);
        this.setActive(true);
        this.bar.setVisible(false);
    }

    public void setEnabled(final int i, final boolean b) {
        this.panels[i].setActive(b);
    }

    /**
     * Delegates to the panel's progress bar, so the result is whatever pollClick reports for this
     * call.
     */
    public boolean isReady(final int i) {
        return this.panels[i].progressBar.pollClick();
    }
}
