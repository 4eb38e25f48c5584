/*
 * Builds and drives a top-of-screen bar: three resource buttons, two side bars, a bonus panel and
 * a list button, all in one group. build must run before update, syncIcons, setShown, show and the
 * others, because those use children that build creates. build lays the row out right to left from
 * the screen edge. update is polled each frame to step animations, route clicks to the other game
 * states and release the middle button's burst effect. Energy is kept per level in 12 slots that
 * serialize and load convert to and from a ']'-separated string.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.math.Interpolation;

public class ShopPanel2 {
    private GameScreen game;
    public boolean shown;
    private ResourceBar[] buttons;
    public Panel bonusPanel;
    public ResourceBar leftPanel;
    public ResourceBar rightPanel;
    private Button progressBar;
    public Group root;
    public int energy;
    public int[] slotValues;

    /**
     * Only plain fields and the empty group are set here. The group is attached to the stage the
     * first time setShown(true) runs.
     */
    public ShopPanel2(GameScreen game) {
        this.shown = false;
        this.buttons = new ResourceBar[3];
        this.energy = 100;
        this.slotValues = new int[12];
        this.game = game;
        this.root = new Group();
    }

    public void update() {
        for(int i=0; i<3; i++) {
            ResourceBar button = this.buttons[i];
            if(button.animating) {
                button.updateAnimation();
            }
        }

        if(this.bonusPanel.needsRefresh) {
            this.bonusPanel.refresh();
        }

        if(this.leftPanel.animating) {
            this.leftPanel.updateAnimation();
        }
        if(this.rightPanel.animating) {
            this.rightPanel.updateAnimation();
        }

        // The list button calls relayout on the research state when it is not showing and hides it
        // otherwise. This happens only while the craft state is not visible.
        if(this.progressBar.consumeClick()) {
            if (!this.game.craftState.visible) {
                if (!this.game.researchState.showing) {
                    this.game.researchState.relayout();
                } else {
                    this.game.researchState.setShown(false);
                }
            }
        }

        for(int i=0; i<3; i++) {
            ResourceBar button = this.buttons[i];
            // The click is consumed even while the craft state is visible, so clicks during
            // crafting are dropped rather than kept for later.
            if(button.plusButton.consumeClick()) {
                if(!this.game.craftState.visible) {
                    // Buttons are laid out in the reverse order of the states
                    switch(i) {
                        case 0:
                            this.game.progressState.setTab(2);
                            break;
                        case 1:
                            this.game.progressState.setTab(1);
                            break;
                        case 2:
                            this.game.progressState.setTab(0);
                            break;
                    }
                    this.game.saveManager.playSound("shop");
                }
            }
        }

        if(this.buttons[1].burstEffect != null) {
            BurstEffect burstEffect = this.buttons[1].burstEffect;
            burstEffect.update();
            burstEffect = this.buttons[1].burstEffect;
            // The effect is released only once it is disabled and all its parts are done. Nulling
            // the field stops later updates from touching it.
            if(!burstEffect.enabled && burstEffect.allDone) {
                burstEffect.clear();
                this.buttons[1].burstEffect = null;
            }
        }
    }

    // Format: "count]value0]value1]..."
    public String serialize() {
        StringBuilder output = new StringBuilder();
        // The count is always 12 and every value is followed by ']'. All slots at 100 give
        // "12]100]100]...]100]", and split drops the trailing empty field when load reads it back.
        output.append("12]");
        for(int i=0; i<12; i++) {
            output.append(this.slotValues[i] + "]");
        }
        return output.toString();
    }

    /**
     * The value is stored in the current level's slot, so currentLevel must be 0 to 11. Button 2
     * is rebuilt to show it.
     */
    public void setValue(int value, boolean resetBar) {
        this.energy = value;
        ResourceBar button = this.buttons[2];
        button.rebuildIcon(resetBar);
        this.slotValues[this.game.currentLevel] = this.energy;
    }

    /**
     * syncIcons runs before the list button exists, which works because it uses only the bars and
     * the bonus panel.
     */
    public void build() {

        for(int i=0; i<3; i++) {
            this.buttons[i] = new ResourceBar(this.game, this.root, i);
        }

        this.leftPanel = new ResourceBar(this.game, this.root, 4);
        this.rightPanel = new ResourceBar(this.game, this.root, 5);

        this.bonusPanel = new Panel(this.game, this.root);

        this.syncIcons();

        this.progressBar = new Button(this.game.saveManager.atlas.findRegion("openlist"), this.game.saveManager.atlas.findRegion("white"), this.root, this.game.stageHelper);
        this.progressBar.setVisible4(true);

        // The list button sits at the right edge. With a camera width of 1280 and a button width
        // of 80, x = 1280 - 90 = 1190.
        this.progressBar.setX((int)(this.game.camera.width - this.progressBar.getWidth() * 1.125f));

        // The buttons are placed right to left, each measured from the one on its right. Button 2
        // leaves a gap of 0.55 of the list button's width, and buttons 1 and 0 leave 0.7 of button
        // 1's height. With a list button at x 1190 and 80 wide, a 200-wide button 2 lands at 1190
        // - 200 - 44 = 946.
        this.buttons[2].setBarX((int)(this.progressBar.getX() - this.buttons[2].getBarWidth() - this.progressBar.getWidth() * 0.55f));

        this.buttons[1].setBarX((int)(this.buttons[2].getBarX() - this.buttons[1].getBarWidth() - this.buttons[1].getBarHeight() * 0.7f));
        this.buttons[0].setBarX((int)(this.buttons[1].getBarX() - this.buttons[0].getBarWidth() - this.buttons[1].getBarHeight() * 0.7f));

        for(int i=0; i<3; i++) {
            // Each bar hangs from y 720 with a small margin. A bar 64 high sits at 720 - 68 = 652.
            this.buttons[i].setBarY((int)(720.0f - this.buttons[i].getBarHeight() * 1.0625f));
        }

        this.leftPanel.setBarY(this.buttons[0].getIconY());
        this.rightPanel.setBarY(this.buttons[0].getIconY());

        this.bonusPanel.setX(this.game.camera.width / 4);
        this.bonusPanel.setY(this.buttons[0].getBarY());

        // When a panel starting at a quarter of the width would reach past button 0's left edge,
        // it moves left of button 0. The shift uses button 0's width, not the panel's own width.
        if(this.game.camera.width / 4 + this.bonusPanel.getWidth() > this.buttons[0].getBarX()) {
            this.bonusPanel.setX((int)(this.buttons[0].getBarX() - this.buttons[0].getBarWidth() - this.buttons[1].getBarHeight() * 0.4f));
        }

        // Both side bars take the same spot, just right of the bonus panel.
        this.leftPanel.setBarX(this.bonusPanel.getRight());
        this.rightPanel.setBarX(this.bonusPanel.getRight());

        this.progressBar.setY(this.buttons[0].plusButton.getY());

        // Nothing here or in setShown makes the side bars visible again; setShown can only hide
        // them further.
        this.leftPanel.setVisible(false);
        this.rightPanel.setVisible(false);
    }

    public void setShown(boolean value) {
        this.shown = value;
        // The group is added to the stage lazily, only once, the first time it is shown.
        if (this.shown && !this.root.hasParent()) {
            this.game.camera.stage.addActor(this.root);
        }
        this.bonusPanel.setShown(this.shown);
        this.root.setVisible(this.shown);
        // The left bar is forced hidden except at event level 0, and the right bar except at event
        // level 2.
        if(this.game.eventManager.currentLevel != 0) {
            this.leftPanel.setVisible(false);
        }
        if(this.game.eventManager.currentLevel != 2) {
            this.rightPanel.setVisible(false);
        }
    }

    public void load(String input) {
        // Input without ']', such as an empty string, resets all 12 slots to 100. Otherwise the
        // first field gives how many values follow. A count above 12 or fewer fields than it
        // claims throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
        // NumberFormatException.
        if(input.contains("]")) {
            String[] parts = input.split("]");
            int n = Integer.parseInt(parts[0]);
            int offset = 1;
            for (int i = 0; i < n; i++) {
                this.slotValues[i] = Integer.parseInt(parts[offset]);
                offset++;
            }
        } else {
            for(int i=0; i<12; i++) {
                this.slotValues[i] = 100;
            }
        }
        // The current level's slot is applied without resetting the energy bar.
        this.setValue(this.slotValues[this.game.currentLevel], false);
    }

    public void refreshButtons() {
        for(int i=0; i<3; i++) {
            this.buttons[i].raiseZIndex();
        }
    }

    public void setEnabled(boolean value) {
        for(int i=0; i<3; i++) {
            this.buttons[i].setVisible(value);
        }
        this.bonusPanel.reset();
        this.bonusPanel.layout();
        this.progressBar.setVisible4(value);
    }

    public void hide() {
        // shown becomes false at once, while the group takes 1.5 seconds to slide to y 216 before
        // setShown(false) actually hides it.
        this.shown = false;
        this.root.clearActions();
        this.root.addAction(Actions.sequence(
                Actions.moveTo(0.0f, 216.0f, 1.5f, Interpolation.pow2),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ShopPanel2.this.setShown(false);
                    }
                })
        ));
    }

    public void show() {
        this.shown = true;
        this.root.clearActions();
        // The group drops to y 43 in 0.25 seconds, then swings back to 0 over 0.75 seconds.
        this.root.addAction(Actions.sequence(
                Actions.moveTo(0.0f, 43.0f, 0.25f, Interpolation.pow2Out),
                Actions.moveTo(0.0f, 0.0f, 0.75f, Interpolation.swingOut)
        ));
        // The bar becomes visible only when no hunt is active. In levels 8 and 9 the bonus panel
        // stays hidden either way.
        this.setShown(this.game.eventManager.hunt == null);
        if(this.game.currentLevel == 9 || this.game.currentLevel == 8) {
            this.bonusPanel.setShown(false);
        }
    }

    public void triggerFirst() {
        this.buttons[1].showEffect();
    }

    public void triggerSecond() {
        this.buttons[1].stopEffect();
    }

    public void syncIcons() {
        for(int i=0; i<3; i++) {
            this.buttons[i].refreshLabel();
        }
        this.bonusPanel.reset();
        // Energy is used directly as an index into counts, so it must stay inside that array's
        // range.
        this.buttons[2].updateFill(this.game.randomizer.counts[this.energy]);

        this.leftPanel.refreshLabel();
        this.leftPanel.updateFill(this.game.randomizer.counts[223]);

        this.rightPanel.refreshLabel();
        this.rightPanel.updateFill(this.game.randomizer.counts[220]);
    }

    public void updateCounter() {
        this.bonusPanel.setCount(this.game.randomizer.counts[301]);
    }

    public void flagThird() {
        this.buttons[2].animating = true;
    }

    public void resetButton(int id) {
        this.buttons[id].beginAnimation();
    }

}
