/*
 * Dims the screen with a tinted overlay and strikes six lightning bolts down from its top edge for
 * a fixed time, then fades the overlay and clears the public active flag. update must be called
 * every frame. While time remains, it calls spawnBolts, which restarts the overlay flicker and any
 * bolt whose action sequence has ended. After that, a single fade runs. dispose detaches the
 * actors.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

// darkening overlay with lightning bolt strikes, fading after a set time
public class FlashEffect {
    private GameScreen game;
    
    private Group group;
    private Image overlay;
    /**
     * Working copy of the overlay tint. Only its alpha is changed before it becomes a ColorAction
     * end color, so the dark hue stays fixed.
     */
    private Color overlayColor;
    private Image[] bolts = new Image[6];
    
    /**
     * Seconds of striking left. update subtracts each delta and switches to the fade once this
     * goes negative.
     */
    private float timer = 4;
    /**
     * True fades the overlay to full opacity. False fades it to transparent.
     */
    private boolean fullFade;
    public boolean active = true;
    
    /**
     * Makes sure the fade is set up only on the first update after the timer runs out.
     */
    private boolean fadingOut = false;
    
    public FlashEffect(GameScreen game, Stage stage, boolean fullFade) {
        this.game = game;
        this.fullFade = fullFade;
        
        group = new Group();
        stage.addActor(group);
        
        overlay = new Image(game.saveManager.atlas.findRegion("white"));
        overlay.setWidth(game.camera.width);
        overlay.setHeight(720f);
        overlay.setPosition(0, 0);
        overlay.setColor(AssetLoader.DARK_COLOR.r, AssetLoader.DARK_COLOR.g, AssetLoader.DARK_COLOR.b, 0.75f);
        group.addActor(overlay);
        overlayColor = new Color(overlay.getColor());

        // add bolts for strikes
        for (int i = 0; i < 6; i++) {
            // Even slots use the region ending in 1 and odd slots the one ending in 2. Each bolt
            // starts hidden at scale zero, spaced a sixth of the camera width apart at y 720, the
            // overlay's top edge.
            bolts[i] = new Image(game.saveManager.atlas.findRegion("rb-220l" + (1 + (i % 2))));
            group.addActor(bolts[i]);
            bolts[i].setScale(0, 0);
            bolts[i].setVisible(false);
            bolts[i].setX((game.camera.width / 6) * i);
            bolts[i].setY(720);
            // Scaling happens about this origin, so its y sets the point each bolt grows from.
            bolts[i].setOrigin(bolts[i].getWidth() / 2, i % 2 == 0 ? 152 : 138);
        }
    }
    
    private void spawnBolts() {
        // A new flicker starts only when the last one has finished, so calling this every frame
        // never stacks color actions.
        if (!overlay.hasActions()) {
            ColorAction fadeIn = new ColorAction();
            // Target alpha lies in [0.65, 0.95): nextFloat gives [0, 1), times 0.3, plus 0.65.
            float a = 0.65f + game.seededRandom.nextFloat() * 0.3f;
            fadeIn.setColor(this.overlay.getColor());
            overlayColor.a = a;
            fadeIn.setEndColor(overlayColor);
            fadeIn.setDuration(0.35f);
            overlay.addAction(fadeIn);
        }
        for (int i = 0; i < 6; i++) {
            // A bolt restarts only after its whole sequence ends, so the sound plays once per
            // strike rather than once per frame.
            if (!bolts[i].hasActions()) {
                game.saveManager.playSound("lightning");
                
                // An x scale of -5 mirrors the bolt about its origin. One run lasts at most about
                // 1.21 s: a delay under 0.34 s, 0.25 s to grow, a 0.05 s pause, 0.5 s of stutter
                // and 0.075 s to shrink.
                int x = (game.seededRandom.nextBoolean() ? -1 : 1) * 5;
                int y = 5;
                bolts[i].setVisible(true);
                bolts[i].addAction(Actions.sequence(
                    Actions.delay(game.seededRandom.nextFloat() / 3.0f),
                    Actions.parallel(
                        Actions.fadeIn(0.125f),
                        Actions.scaleTo(x, y, 0.25f)
                    ),
                    Actions.delay(0.05f),
                    // stutter animation to give flash impression
                    Actions.scaleTo(x * 1.1f, y * 1.1f, 0.125f),
                    Actions.scaleTo(x * 0.9f, y * 0.9f, 0.125f),
                    Actions.scaleTo(x * 1.1f, y * 1.1f, 0.125f),
                    Actions.scaleTo(x, y, 0.125f),
                    Actions.parallel(
                        Actions.fadeOut(0.075f),
                        Actions.scaleTo(0, 0, 0.075f)
                    ),
                    Actions.visible(false)
                ));
            }
        }
    }
    
    /**
     * Call this only once update has stopped, since update and spawnBolts use the fields it nulls.
     */
    public void dispose() {
        overlay.clearActions();
        overlay.setVisible(false);
        overlay.remove();
        overlay = null;
        for (int i = 0; i < 6; i++) {
            bolts[i].clearActions();
            bolts[i].setVisible(false);
            bolts[i].remove();
            bolts[i] = null;
        }
    }
    
    public void update(float delta) {
        if (timer < 0) {
            // fade the overlay once, then mark the effect inactive
            if (!fadingOut) {
                fadingOut = true;
                // Stops any running flicker so the fade starts from the current color. Bolts
                // already striking finish their sequences.
                overlay.clearActions();
                ColorAction fadeOut = new ColorAction();
                fadeOut.setColor(this.overlay.getColor());
                overlayColor.a = fullFade ? 1.0f : 0.0f;
                fadeOut.setEndColor(overlayColor);
                fadeOut.setDuration(0.5f);

                overlay.addAction(Actions.sequence(
                    fadeOut,
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after the 0.5 s fade, so active turns false only once the
                            // overlay has reached its final alpha.
                            active = false;
                        }
                    })
                 ));
            }
        } else {
            // continue spawning bolts over a set number of seconds
            spawnBolts();
            timer -= delta;
        }
    }
}
