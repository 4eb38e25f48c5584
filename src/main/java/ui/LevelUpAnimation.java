/*
 * Plays a full-screen celebration: a dark overlay fades in behind a pet view that springs open
 * vertically, while coloured rainbow sprites stream from the centre out to both screen edges, and
 * then everything collapses. The constructor builds the actors on the camera stage and starts the
 * opening actions and sounds. update must then be called every frame; it advances the pet view,
 * launches rainbow sprites and starts the close once input is ready or 5.5 seconds have passed. It
 * returns true when the collapse has finished, and dispose removes every actor and clears the
 * isTutorialDone flag that the constructor set.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Interpolation;

public class LevelUpAnimation {
    private GameScreen game;
    private Group backGroup;
    private Group effectGroup;
    private Image overlay;
    private Image centerBar;
    private float elapsed;
    private PetView panel;
    /**
     * Two pools of 40 reusable sprites: index 0 flies to the left edge and index 1 to the right. A
     * sprite becomes free again once its actions have finished.
     */
    private Image[][] rainbowImages = new Image[2][40];
    /**
     * Per-side countdown that spaces launches at least 0.1 seconds apart; its starting value of
     * 0.1 delays the first launch by that much.
     */
    private float[] rainbowTimers = {0.1f, 0.1f};
    /**
     * Height of the last launch on each side, so that a new sprite on the same side starts more
     * than 1.25 sprite heights away from it.
     */
    private int[] rainbowYs = new int[2];
    private boolean closing = false;

    public LevelUpAnimation(final GameScreen game) {
        this.game = game;

        this.backGroup = new Group();
        this.game.camera.stage.addActor(this.backGroup);

        this.effectGroup = new Group();
        this.game.camera.stage.addActor(this.effectGroup);

        this.overlay = new Image(this.game.saveManager.atlas.findRegion("white"));
        this.overlay.setColor(AssetLoader.DARK_COLOR.r, AssetLoader.DARK_COLOR.g, AssetLoader.DARK_COLOR.b, 0.75f);
        this.backGroup.addActor(this.overlay);
        this.overlay.setWidth(this.game.camera.width);
        this.overlay.setHeight(720);

        // Never added to a group and hidden below; only its position and size are read, as the
        // band the rainbows start in and as the pivot of the opening scale.
        this.centerBar = new Image(this.game.saveManager.atlas.findRegion("white"));
        this.centerBar.setWidth(this.game.camera.width);

        for (int side = 0; side < 2; side++) {
            for (int barIndex = 0; barIndex < 40; barIndex++) {
                rainbowImages[side][barIndex] = new Image(this.game.saveManager.atlas.findRegion("rainbowfx"));
                rainbowImages[side][barIndex].setWidth(rainbowImages[side][barIndex].getWidth() * 0.6f);
                rainbowImages[side][barIndex].setHeight(rainbowImages[side][barIndex].getHeight() * 0.6f);
                rainbowImages[side][barIndex].setVisible(false);
                rainbowImages[side][barIndex].setX((this.game.camera.width / 2) - rainbowImages[side][barIndex].getWidth() / 2);
                this.effectGroup.addActor(rainbowImages[side][barIndex]);
            }
        }

        this.panel = new PetView(this.game, this.effectGroup, 0);
        this.panel.rebuildAppearance(11, false, true);
        this.panel.setActive(true);
        this.panel.hideNameplate();

        // Centres the pet view horizontally and around y 360, which is half of the 720 overlay
        // height.
        this.panel.setPosition((int) (this.game.camera.width / 2-this.panel.getBodyWidth()*0.55f),360-this.panel.getLabelY()/2);
        this.centerBar.setHeight(this.panel.getLabelY()*0.6f);
        this.centerBar.setX(0);
        this.centerBar.setY(this.panel.getAbsoluteY()+this.panel.getLabelY()*0.125f);
        // Scaling around the bar's centre makes the effect group open and close from that
        // horizontal line.
        this.effectGroup.setOrigin(this.game.camera.width / 2, this.centerBar.getY() + this.centerBar.getHeight() / 2);

        for (int side = 0; side < 2; side++) {
            // Seeding both sides with the bar centre means the first launch on each side always
            // has to pick a new random height.
            rainbowYs[side] = (int) (this.centerBar.getY() + this.centerBar.getHeight() / 2);
        }

        this.backGroup.setColor(1, 1, 1, 0);
        this.backGroup.addAction(Actions.fadeIn(0.5f));
        this.effectGroup.setScale(1, 0);
        // Sounds fire at 0.7 and 2.45 seconds, while the group grows from zero height to full over
        // 2 seconds after a 0.5 second delay. Clearing these actions on close also drops any sound
        // not yet played.
        this.effectGroup.addAction(
            Actions.parallel(
                Actions.sequence(
                    Actions.delay(0.7f),
                    Actions.run(new Runnable() {
                        public void run() {
                            game.saveManager.playSound("levelupopen");
                        }
                    }),
                    Actions.delay(1.75f),
                    Actions.run(new Runnable() {
                        public void run() {
                            game.saveManager.playSound("levelfx");
                        }
                    })
                ),
                Actions.sequence(
                    Actions.delay(0.5f),
                    Actions.scaleTo(1, 1, 2, Interpolation.elasticOut)
                )
            )
        );

        this.game.isTutorialDone = true;

        this.centerBar.setVisible(false);
    }

    /**
     * Removes each actor and nulls its reference, so update must not be called afterwards; the
     * overlay leaves the stage together with backGroup.
     */
    public void dispose() {
        this.centerBar.setVisible(false);
        this.centerBar.remove();
        this.centerBar = null;

        this.panel.setActive(false);
        this.panel.dispose();
        this.panel = null;

        for (int side = 0; side < 2; side++) {
            for (int barIndex = 0; barIndex < 40; barIndex++) {
                rainbowImages[side][barIndex].clearActions();
                rainbowImages[side][barIndex].setVisible(false);
                rainbowImages[side][barIndex].remove();
                rainbowImages[side][barIndex] = null;
            }
        }

        this.effectGroup.clearActions();
        this.effectGroup.setVisible(false);
        this.effectGroup.remove();
        this.effectGroup = null;

        this.backGroup.clearActions();
        this.backGroup.setVisible(false);
        this.backGroup.remove();
        this.backGroup = null;

        this.game.isTutorialDone = false;
    }

    public boolean update(float deltaTime) {
        this.panel.update(deltaTime);
        this.elapsed += deltaTime;

        // Rainbows
        for (int side = 0; side < 2; side++) {
            rainbowTimers[side] -= deltaTime;

            for (int barIndex = 0; barIndex < 40; barIndex++) {
                // At most one sprite per side launches per frame, because resetting the timer to
                // 0.1 stops the remaining idle sprites in this loop from also qualifying.
                if (!rainbowImages[side][barIndex].hasActions() && rainbowTimers[side] < 0) {
                    rainbowTimers[side] = 0.1f;

                    // Find a good starting position
                    int baseX = (int) (rainbowImages[side][barIndex].getWidth() * 2);
                    // This is the destination: two sprite widths past the left edge for side 0, or
                    // past the right edge for side 1.
                    int startX = side == 0 ? -baseX : baseX + this.game.camera.width;
                    int newY = (int) (this.centerBar.getY() + this.centerBar.getHeight() / 2);
                    while (true) {
                        // If enough distance from previous one on same edge, then break out of this loop
                        if (Math.abs(rainbowYs[side] - newY) > rainbowImages[side][barIndex].getHeight() * 1.25f) {
                            break;
                        }

                        // Try a different y
                        newY = (int) (this.centerBar.getY() + this.game.seededRandom.nextInt((int) (this.centerBar.getHeight() - rainbowImages[side][barIndex].getHeight() * 2.25f)) + rainbowImages[side][barIndex].getHeight() * 1.25f);
                    }
                    rainbowYs[side] = newY;

                    // Move the starting image to the correct one
                    if (side == 0) {
                        // Each sprite starts one sprite width from its neighbour across the
                        // middle, on its own side, before moving outward.
                        rainbowImages[side][barIndex].setX((this.game.camera.width / 2) - rainbowImages[side][barIndex].getWidth() * 1.5f);
                    } else {
                        rainbowImages[side][barIndex].setX((this.game.camera.width / 2) + rainbowImages[side][barIndex].getWidth() / 2);
                    }
                    rainbowImages[side][barIndex].setY(newY);
                    float moveFn = 180 + this.game.seededRandom.nextInt(180);
                    // The sprite ends rotated 81 to 220 degrees less than it starts; for example,
                    // moveFn 250 with a draw of 70 gives 250 + 70 - 220 = 100.
                    float moveTo = moveFn + this.game.seededRandom.nextInt(140) - 180 - 40;
                    rainbowImages[side][barIndex].setRotation(moveFn);

                    float[] colorSplit = new float[3];
                    int greys = 0;
                    // Each channel lies between 0.25 and 1, and greys counts the channels above
                    // 0.85.
                    for (int i = 0; i < 3; i++) {
                        colorSplit[i] = 0.25f + this.game.seededRandom.nextFloat() * 0.75f;
                        if (colorSplit[i] > 0.85f) {
                            greys++;
                        }
                    }
                    // With no bright channel, one channel is forced into 0.85 to 1. With all three
                    // bright, one is halved, so (0.9, 0.95, 0.88) with index 1 drawn becomes (0.9,
                    // 0.475, 0.88).
                    if (greys == 0) {
                        colorSplit[this.game.seededRandom.nextInt(3)] = 0.85f + this.game.seededRandom.nextFloat() * 0.15f;
                    }
                    if (greys == 3) {
                        colorSplit[this.game.seededRandom.nextInt(3)] /= 2;
                    }
                    rainbowImages[side][barIndex].setColor(colorSplit[0], colorSplit[1], colorSplit[2], 1);

                    rainbowImages[side][barIndex].setVisible(true);
                    // The move and rotation take 3 seconds, but the fade runs from 1.5 to 2.25
                    // seconds, so the sprite stays busy while invisible; setColor above restores
                    // full alpha when the sprite is reused.
                    rainbowImages[side][barIndex].addAction(Actions.parallel(Actions.moveTo(startX, newY, 3f, Interpolation.pow2Out), Actions.rotateTo(moveTo, 3f), Actions.sequence(Actions.delay(1.5f), Actions.fadeOut(0.75f))));
                }
            }
        }

        // The closing flag makes this block run only once, and it cuts off the opening actions
        // even if they are unfinished.
        if ((this.game.isInputReady()||this.elapsed>5.5f) && !this.closing) {
            this.closing = true;
            this.backGroup.clearActions();
            this.backGroup.addAction(Actions.sequence(Actions.delay(0.2f), Actions.fadeOut(0.6f)));
            this.effectGroup.clearActions();
            this.effectGroup.addAction(Actions.sequence(Actions.scaleTo(1, 0, 0.85f, Interpolation.pow2In)));
            this.game.saveManager.playSound("levelupclose");
        }
        // The overlay's fade ends after 0.8 seconds, before the 0.85 second collapse, so waiting
        // on effectGroup covers both.
        return this.closing && !this.effectGroup.hasActions();
    }
}
