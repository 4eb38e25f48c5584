/*
 * Sets up the UI stage with a camera whose virtual height is fixed at 720 and whose width follows
 * the display's aspect ratio. It also routes the back and escape keys to the game and derives
 * margin and padding from the settings scale factor.
 */
package ui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.graphics.OrthographicCamera;

public class StageHolder {

    private GameScreen game;
    public int width;
    public Stage stage;
    public OrthographicCamera viewport;
    public int margin;
    public int padding;

    public StageHolder(GameScreen gameScreen) {
        this.game = gameScreen;

        // The width is 720 scaled by the aspect ratio and truncated; a 2400 by 1080 display gives
        // 1600.0, which is even, so the width stays 1600.
        width = (int) (720.0f / gameScreen.displayHeight * gameScreen.displayWidth);
        if (gameScreen.displayWidth * (720.0f / gameScreen.displayHeight) % 2.0f != 0.0f) {
            width++;
        }

        // stage that forwards the back and escape keys to the game
        this.stage = new Stage() {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    StageHolder.this.game.markDirty();
                    return true;
                }

                return false;
            }
        };

        this.viewport = new OrthographicCamera(width, 720.0f);
        // center the abstract space
        this.viewport.position.set(
                width / 2,
                360.0f,
                0.0f
        );
        this.stage.getViewport().setCamera(this.viewport);

        this.margin = (int) (50.0f);
        this.padding = (int) (50.0f);
        // Padding grows from 50 to 80 when the settings scale factor is below 4.
        if (gameScreen.settings.scaleFactor < 4.0f) {
            this.padding += 30;
        }
    }

    public void release() {

    }

}
