/*
 * Runs a full-screen dark veil, with an optional centered game icon, in its own group on the
 * screen's stage. toggleFade starts the veil fading in on one call and resets it on a later call,
 * once that action has ended. update, unless settings are suspended, arms a reveal, fades the veil
 * out, and then resets the screen's hover flag, camera cooldown and resource timer. The fading
 * flag is shared, so each path waits for whichever fade is running.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.Gdx;

public class FadeOverlay
{
	// screen

	private GameScreen screen;

    // fade items

    private boolean fading;
    private Image background;
    private Image icon;
    private Group group;
    public Color tint;

    public boolean pending = false;
    private int frames = 0;

    public void init(GameScreen s)
    {
        screen = s;
        fading = false;

        group = new Group();
        screen.stage.addActor(group);

        // Each color channel is 8/255, about 0.031, with full alpha.
        tint = new Color(1f / 255f * 8, 1f / 255f * 8, 1f / 255f * 8, 1);
        background = new Image(screen.saveManager.atlas.findRegion("white"));
        background.setWidth(screen.viewWidth);
        background.setHeight(screen.viewHeight);
        background.setX(0);
        background.setY(0);
        background.setZIndex(0);
        background.setVisible(false);
        group.addActor(background);

        // load icon

        icon = new Image(screen.saveManager.atlas.findRegion("gameicon"));
        group.addActor(icon);
        icon.setVisible(false);
        icon.setX(screen.viewWidth / 2 - icon.getWidth() / 2);
        icon.setY(screen.viewHeight / 2 - icon.getHeight() / 2);
    }

    public void toggleFade()
    {
        if (!fading) // set up a fade in
        {
            fading = true;

            background.setColor(AssetLoader.DARK_COLOR.r, AssetLoader.DARK_COLOR.g, AssetLoader.DARK_COLOR.b, AssetLoader.DARK_COLOR.a);
            background.setVisible(true);
            // Animates alpha up to 1 over 0.375 s; toggleFade's other branch waits for this action
            // to end.
            background.addAction(Actions.fadeIn(0.375f, Interpolation.fade));

            if (screen.lastStep == 1)
            {
                icon.setVisible(true);
                icon.setColor(1, 1, 1, 0);
                // The icon's 0.09375 s delay plus its 0.28125 s fade total 0.375 s, so it becomes
                // opaque at the same moment as the veil.
                icon.addAction(Actions.sequence(
                    Actions.delay(0.09375f),
                    Actions.fadeIn(0.28125f, Interpolation.fade)
                ));
            }
        }

        else
        {
            // finish once the fade has completed

            if (background.getActions().size == 0)
            {
                // A call made while the fade-in action is still running changes nothing.
                background.setColor(AssetLoader.DARK_COLOR.r, AssetLoader.DARK_COLOR.g, AssetLoader.DARK_COLOR.b, AssetLoader.DARK_COLOR.a);
                icon.setVisible(false);
                fading = false;
                screen.isHovering = true;
                frames = 0;
            }
        }
    }

    public void update()
    {
        if (!screen.settings.suspended)
        {
            if (!fading)
            {
                if (pending)
                {
                    frames ++;

                    // Counting from zero, the fade-out starts on the sixth update after arming, or
                    // on the first one when the reported rate is above 59 fps.
                    if (frames > 5 || Gdx.graphics.getFramesPerSecond() > 59)
                    {
                        background.setVisible(true);
                        background.setColor(AssetLoader.DARK_COLOR.r, AssetLoader.DARK_COLOR.g, AssetLoader.DARK_COLOR.b, AssetLoader.DARK_COLOR.a);
                        // Fades from DARK_COLOR's alpha to 0 over 0.375 seconds.
                        background.addAction(Actions.fadeOut(0.375f));
                        fading = true;
                        pending = false;
                    }
                }

                else
                {
                    pending = true;
                    frames = 0;
                }
            }

            else
            {
                // Once the fade-out ends, fading clears and the next update arms pending again.
                if (!background.hasActions())
                {
                    background.setVisible(false);
                    fading = false;
                    screen.isHovering = true;
                    screen.cameraState.cooldown = 1.5f;
                    screen.resourceState.elapsed = 0;
                }
            }
        }
    }
}
