package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import org.junit.Test;

/** Starts the real game as DesktopLauncher does (needs an X server: run under xvfb-run). */
public class GameStartTest {
	@Test
	public void startsLoadsAndShowsTheBoardOfTheFirstWorld() {
		DesktopLauncher launcher = new DesktopLauncher() {
			int loadingFrames, boardFrames;

			@Override
			public void render() {
				super.render();
				// 60 frames on the board, or give up after 3000 frames of loading.
				if (built ? ++boardFrames == 60 : ++loadingFrames > 3000) Gdx.app.exit();
			}
		};
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(1280, 720);
		new Lwjgl3Application(launcher, config);

		assertTrue("the nine build phases ran", launcher.built);
		GameScreen game = launcher.screen.game;
		assertEquals("the game round is on", 1, game.lastRound);
		assertNotNull("the board of the first world exists", game.world);
		assertEquals(0, game.currentLevel);
	}
}
