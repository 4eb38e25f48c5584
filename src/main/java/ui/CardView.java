/*
 * Builds one achievement card out of scene2d images inside the given group. The slot panel sits at
 * the bottom, with a flipped reflection, a plate and a frame stacked upward above it, an icon
 * fitted onto the plate, a title shrunk to fit, and, for indices 5 to 8 only, a ray image. The
 * constructor calls loadEntry, which looks up the achievement data and fills the slot panel.
 * setActiveState then shows the card lit or as a dark silhouette. complete() sets a flag that
 * makes later setActiveState calls keep the card lit, and pulseAndCheck is polled to animate the
 * ray and pass on clicks.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class CardView {
    private GameScreen screen;
    private Group group;
    public ResourcePanel10 slotPanel;
    /**
     * Looked up by loadEntry; refreshSlots reads only row 0 of its rowTypes and rowFlags.
     */
    private BoardState entry;
    /**
     * Set only by complete(); once true, setActiveState ends by forcing full colour and a visible
     * title whatever its arguments.
     */
    private boolean completed;
    /**
     * Also chooses the icon region (keyPrefix + index) and whether a ray exists (5 through 8).
     */
    public int index;
    private ImageText titleLabel;
    private Image frame;
    private Image plate;
    private Image reflection;
    private Image icon;
    private Image plateReflection;
    private Image bottomBar;
    private Image ray;

    public CardView(final GameScreen screen, final Group group, final String keyPrefix, final int index, final boolean panelOption, final int panelVariant) {
        this.completed = false;
        this.screen = screen;
        this.group = group;
        this.index = index;
        // Created before loadEntry, which configures it, and before the layout below, whose
        // heights all start from this panel's height.
        this.slotPanel = new ResourcePanel10(screen, group, panelOption, panelVariant, this.index);
        this.loadEntry(keyPrefix + this.index, this.index);
        // The same key drives the icon region, the achievement lookup and the title text.
        String itemName = this.screen.gameEffects.getItemName(this.screen.gameEffects.parseItemId(keyPrefix + this.index));
        this.titleLabel = new ImageText(itemName, this.screen.saveManager.atlas4, group);
        group.addActor(this.frame = new Image(this.screen.saveManager.atlas.findRegion("darkbgt")));
        (this.plate = new Image(this.screen.saveManager.atlas.findRegion("darkbgm"))).setHeight(this.slotPanel.getHeight() * 0.8f * 1.5f + this.titleLabel.getTextHeight());
        group.addActor(this.plate);
        (this.reflection = new Image(this.screen.saveManager.atlas.findRegion("darkbgt-d"))).setOrigin(this.reflection.getWidth() / 2.0f, this.reflection.getHeight() / 2.0f);
        this.reflection.setScale(1.0f, -1.0f);
        group.addActor(this.reflection);
        this.frame.setX(10.0f);
        this.plate.setX(10.0f);
        this.reflection.setX(10.0f);
        // The stack is built upward and each Y reads the one before it: reflection a quarter of
        // its height above the panel, plate on top of the reflection, frame on top of the plate.
        this.reflection.setY(this.slotPanel.getHeight() + this.reflection.getHeight() / 4.0f);
        this.plate.setY(this.reflection.getY() + this.reflection.getHeight());
        this.frame.setY(this.plate.getY() + this.plate.getHeight());
        group.addActor(this.icon = new Image(this.screen.saveManager.atlas.findRegion(keyPrefix + this.index)));
        // The fit box for the icon: 90% of the plate width, and plate height plus 1.675 frame
        // heights minus the title height.
        final int maxWidth = (int)(this.plate.getWidth() * 0.9f);
        final int maxHeight = (int)(this.plate.getHeight() + this.frame.getHeight() * 1.675f - this.titleLabel.getTextHeight());
        final float width = this.icon.getWidth();
        final float height = this.icon.getHeight();
        // Aspect-preserving fit on the longer side, e.g. a 200x100 icon with maxWidth 180 becomes
        // 180x90; a tall icon gets maxHeight and its width is not checked against maxWidth.
        if (width > height) {
            this.icon.setWidth((float)maxWidth);
            this.icon.setHeight(maxWidth / width * height);
        }
        else {
            this.icon.setWidth(maxHeight / height * width);
            this.icon.setHeight((float)maxHeight);
        }
        this.icon.setX(this.plate.getX() + this.plate.getWidth() / 2.0f - this.icon.getWidth() / 2.0f);
        // Tracks the title scale; the Y placement below uses it to offset the shrunken text.
        float scaleX = 1.0f;
        (this.plateReflection = new Image(this.screen.saveManager.atlas.findRegion("darkbgm-d"))).setHeight(this.titleLabel.getTextHeight() / 2.0f);
        group.addActor(this.plateReflection);
        this.plateReflection.setX(this.plate.getX());
        this.plateReflection.setY(this.reflection.getY() + this.reflection.getHeight());
        // shrink the title until it fits the plate
        while (this.titleLabel.getTextWidth() > this.plate.getWidth() * 0.9f) {
            scaleX -= 0.075f;
            this.titleLabel.setScale2(scaleX, scaleX);
        }
        this.titleLabel.setX(this.plate.getX() + this.plate.getWidth() / 2.0f - this.titleLabel.getTextWidth() / 2.0f);
        // A shrunken title is raised by its lost height share, e.g. height 40 at scale 0.85 adds
        // 6.
        this.titleLabel.setY(this.reflection.getY() + 7.0f + this.titleLabel.getTextHeight() * (1.0f - scaleX));
        this.titleLabel.setColor3(GameScreen.colorWhiteC.r, GameScreen.colorWhiteC.g, GameScreen.colorWhiteC.b, GameScreen.colorWhiteC.a);
        this.bottomBar = new Image(this.screen.saveManager.atlas.findRegion("darkbgl"));
        group.addActor(this.bottomBar);
        this.bottomBar.setX(this.plate.getX() + this.plate.getWidth() / 2.0f - this.bottomBar.getWidth() / 2.0f);
        this.bottomBar.setY(this.plateReflection.getY() + this.plateReflection.getHeight());
        // Placed last because it rests 1.5 bar heights above the bottom bar, whose Y depends on
        // the plate reflection.
        this.icon.setY(this.bottomBar.getY() + this.bottomBar.getHeight() * 1.5f);
        // The ray's width is scaled by the icon's own scale ratio (fitted width over source
        // width), and its 6-pixel left shift is scaled the same way so it stays aligned with the
        // icon.
        if (this.index > 4 && this.index < 9) {
            (this.ray = new Image(this.screen.saveManager.atlas3.findRegion("ray-" + this.index))).setWidth(this.ray.getWidth() / width * this.icon.getWidth());
            group.addActor(this.ray);
            this.ray.setOrigin(this.ray.getWidth() / 2.0f, this.ray.getHeight() / 2.0f - 6.0f);
            this.ray.setX(this.icon.getX() - this.icon.getWidth() * 6.0f / width);
            this.ray.setY(this.icon.getY());
        }
        // Z-indices are set after every actor has been added, so they order all parts; the ray is
        // checked again because it is null outside indices 5 to 8.
        this.frame.setZIndex(0);
        this.plate.setZIndex(1);
        this.reflection.setZIndex(2);
        this.icon.setZIndex(5);
        this.plateReflection.setZIndex(10);
        this.bottomBar.setZIndex(15);
        this.titleLabel.setLayer(20);
        if (this.index > 4 && this.index < 9) {
            this.ray.setZIndex(100);
        }
        group.setOrigin(145.0f, 0.0f);
    }

    /**
     * Panel height plus plate, half the reflection and two frame heights; the image part is
     * truncated to int before the addition.
     */
    public int getTotalHeight() {
        return this.slotPanel.getHeight() + (int)(this.plate.getHeight() + this.reflection.getHeight() / 2.0f + this.frame.getHeight() * 2.0f);
    }

    /**
     * Detaches and nulls the frame, plate, reflection, icon and ray, then disposes the panel;
     * complete and setActiveState use the icon afterwards, so this must be the last call.
     */
    public void dispose() {
        this.frame.setVisible(false);
        this.frame.remove();
        this.frame = null;
        this.plate.setVisible(false);
        this.plate.remove();
        this.plate = null;
        this.reflection.setVisible(false);
        this.reflection.remove();
        this.reflection = null;
        this.icon.setVisible(false);
        this.icon.remove();
        this.icon = null;
        if (this.ray != null) {
            this.ray.setVisible(false);
            this.ray.remove();
            this.ray = null;
        }
        this.slotPanel.dispose();
    }

    public void complete() {
        this.slotPanel.showAlternateLockedText();
        this.icon.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        if (this.ray != null) {
            this.ray.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        this.titleLabel.setTextVisible(true);
        this.completed = true;
    }

    /**
     * Disabled draws the icon and ray as a black silhouette at alpha 0.99; the completed check at
     * the end overrides this, so a finished card is never darkened.
     */
    public void setActiveState(final boolean enabled, final int scoreCapacity) {
        if (enabled) {
            this.icon.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            if (this.ray != null) {
                this.ray.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            }
        }
        else {
            this.icon.setColor(0.0f, 0.0f, 0.0f, 0.99f);
            if (this.ray != null) {
                this.ray.setColor(0.0f, 0.0f, 0.0f, 0.99f);
            }
        }
        this.titleLabel.setTextVisible(enabled);
        this.slotPanel.setUnlocked(enabled, scoreCapacity);
        if (this.completed) {
            this.icon.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            if (this.ray != null) {
                this.ray.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            }
            this.titleLabel.setTextVisible(true);
        }
    }

    /**
     * Re-evaluates the four requirement rows after counts change: a row is sufficient when
     * randomizer.counts at the row's type is at least the row's flag value.
     */
    public void refreshSlots() {
        for (int i = 0; i < 4; ++i) {
            this.slotPanel.setAmountSufficient(i, this.screen.randomizer.counts[this.entry.rowTypes[0][i]] >= this.entry.rowFlags[0][i]);
        }
    }

    /**
     * Fills the slot panel from row 0 of the entry: bonus icon, formatted time, four amount rows
     * with the same sufficiency test as refreshSlots, then two start/end cost pairs.
     */
    public void loadEntry(final String key, final int cardIndex) {
        this.entry = this.screen.achievements.find(key);
        this.slotPanel.setVisible(true);
        this.slotPanel.setX(14);
        this.slotPanel.setY(0);
        this.slotPanel.setBonusIcon(this.entry.rowCounts[0]);
        this.slotPanel.setTime(this.screen.formatTime(this.entry.scores[0]));
        for (int i = 0; i < 4; ++i) {
            final ResourcePanel10 slotPanel = this.slotPanel;
            final int rowType = this.entry.rowTypes[0][i];
            final int rowFlag = this.entry.rowFlags[0][i];
            final boolean available = this.screen.randomizer.counts[rowType] >= rowFlag;
            slotPanel.setAmount(i, rowType, rowFlag, available);
        }
        for (int j = 0; j < 2; ++j) {
            this.slotPanel.setCost(j, this.entry.startPoints[0][j], this.entry.endPoints[0][j]);
        }
    }

    /**
     * A new pulse starts only when the ray has no running action, so polling every frame gives a
     * steady 2.5-second cycle: 1.25 s stretching Y to 1.25, then 1.25 s back. The return value is
     * the click state taken from the panel's progress bar.
     */
    public boolean pulseAndCheck() {
        if (this.ray != null && !this.ray.hasActions()) {
            this.ray.setScale(1.0f, 1.0f);
            this.ray.addAction(Actions.sequence(Actions.scaleTo(1.0f, 1.25f, 1.25f), Actions.scaleTo(1.0f, 1.0f, 1.25f)));
        }
        return this.slotPanel.progressBar.consumeClick();
    }
}
