/*
 * Plays a zoom effect from a Quest's button. A particle burst starts at the button's centre in one
 * new stage-root group, and a copy of the button image goes into a second group added after it, so
 * the image is drawn above the burst. Callers call advance each frame, poll isFinished, then
 * dispose.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

public class ZoomTransition
{
    private ParticleBurst zoomEffect = null;
    private GameScreen game;
    private Group overlay;
    private Group frontGroup;
    public Image image;

    /**
     * Set up the transition
     * @param gameIn GameScreen
     * @param button Quest
     */
    public ZoomTransition(GameScreen gameIn,Quest button)
    {
        game = gameIn;
        // The image's local origin is converted to stage coordinates so the copy lines up with the
        // button.
        Vector2 targetPosition = button.button.image.localToStageCoordinates(new Vector2(0f, 0f));
        overlay = new Group();
        game.camera.stage.getRoot().addActor(overlay);
        zoomEffect = new ParticleBurst(game, overlay);
        // The burst is centred on the button, with a size three times the button's width.
        zoomEffect.burst((int)(targetPosition.x + button.button.getWidth() / 2),(int)(targetPosition.y + button.button.getHeight() / 2),
                                                           button.button.getWidth() * 3,0,0);
        frontGroup = new Group();
        game.camera.stage.getRoot().addActor(frontGroup);
        image = new Image(game.saveManager.atlas.findRegion(button.imageName));
        image.setX(targetPosition.x);
        image.setY(targetPosition.y);
        image.setOrigin(image.getWidth() / 2,image.getHeight() / 2);
        frontGroup.addActor(image);
        // The copy scales to 2× over 0.5 s; the fade starts at 0.475 s and ends with the scale,
        // then the image is hidden.
        image.addAction(Actions.sequence(
                Actions.parallel(Actions.scaleTo(2, 2, 0.5f, Interpolation.sine),
                Actions.sequence(Actions.delay(0.475f), Actions.fadeOut(0.025f))), Actions.visible(false)));
    }

    /**
     * Done only when the image has no actions left and the burst reports idle.
     */
    public boolean isFinished()
    {
        if(image.hasActions())
            return false;
        if(!zoomEffect.idle)
            return false;
        return true;
    }

    public void dispose()
    {
        zoomEffect.clearImages();
        zoomEffect = null;
        image.setVisible(false);
        // Clearing actions before removal stops a disposal in mid-animation.
        image.clearActions();
        image.remove();
        image = null;
    }

    public void advance()
    {
        // checkFinished is skipped once the burst is idle.
        if(!zoomEffect.idle)
            zoomEffect.checkFinished();
    }
}
