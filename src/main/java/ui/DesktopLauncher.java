package ui;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Desktop start of the game (LWJGL3 window). It also stands in for the platform services behind
 * GlyphSink: the window title is set for real; billing answers unpaid (a purchase request grants
 * nothing and is never acknowledged as paid), no ad or rewarded video is ever available, and
 * there is no cloud save, so save() keeps nothing.
 */
public class DesktopLauncher extends ApplicationAdapter implements GlyphSink {
	/** ModeConfig's mode 1: the default feature set. */
	static final int MODE = 1;

	GameScreen2 screen;
	SpriteBatch batch;
	boolean loaded, built;

	/**
	 * Opens a 1280x720 window; the game draws in this window from create onward.
	 */
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Builder");
		config.setWindowedMode(1280, 720);
		new Lwjgl3Application(new DesktopLauncher(), config);
	}

	@Override
	public void create() {
		screen = new GameScreen2();
		screen.create(MODE);
		// The back-reference is set before startGame, so anything startGame triggers can already
		// reach the platform services.
		screen.game.game = this;
		screen.game.settings = new SaveData();
		screen.startGame();
		// The splash loads before the assets are queued, because render draws splashTexture on
		// every frame until building ends.
		screen.ticker.loadSplash();
		screen.ticker.queueAssets();
		batch = new SpriteBatch();
	}

	@Override
	public void render() {
		// Once built, the game draws itself and the splash batch goes unused.
		if (built) {
			screen.render();
			return;
		}
		if (!loaded) {
			// 1.1 means done; every later call would fetch the assets again.
			loaded = screen.ticker.getProgress() > 1f;
		} else {
			// advancePhase runs once per frame until it returns true, and the splash is redrawn
			// between calls.
			built = screen.advancePhase();
			// Earlier resizes were dropped, so the stages get the current window size once, right
			// when building ends.
			if (built) resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		}
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.begin();
		batch.draw(screen.ticker.splashTexture, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		batch.end();
	}

	@Override
	public void resize(int width, int height) {
		// Resizes before building has finished are ignored. render applies the window size when it
		// finishes.
		if (!built) return;
		// Screen bounds only: the stages keep the cameras the game sized for them.
		for (Stage stage : new Stage[] { screen.game.stage, screen.game.uiStage, screen.game.camera.stage, screen.game.level.stage }) {
			if (stage != null) stage.getViewport().setScreenBounds(0, 0, width, height);
		}
	}

	@Override
	public void pause() {
		// No save is attempted until building has finished.
		if (built) screen.game.saveGame(false);
	}

	@Override
	public void dispose() {
		screen.dispose();
		batch.dispose();
	}

	public void setTitle(String title) {
		Gdx.graphics.setTitle(title);
	}

	public boolean isActive() {
		return false;
	}

	public void save(String content) {
	}

	public void collect(int slot) {
	}

	public void requestUpgrade(int slot) {
	}

	public boolean isVisible(int slot) {
		return false;
	}

	public boolean hasBonus() {
		return false;
	}

	public boolean isHighValueMode() {
		return false;
	}

	public boolean isAvailable() {
		return false;
	}

	public boolean isEnabled() {
		return false;
	}

	public boolean isWide() {
		return false;
	}

	public void setScale(float volume) {
	}

	public void showAd() {
	}
}
