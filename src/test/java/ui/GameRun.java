package ui;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the real game as DesktopLauncher does, with the saved game in a folder of its own, and
 * plays it with the mouse once the board is up: the first step runs on the game's thread at
 * least 2.5 s after that, each next one half a second after the one before. Needs an X server
 * (xvfb-run) whose screen holds the window.
 */
class GameRun extends DesktopLauncher {
	interface Step {
		void run(GameRun run) throws Exception;
	}

	/** Thrown by a step the game is not ready for yet: the step runs again half a second later. */
	static class NotYet extends RuntimeException {
	}

	private final Step[] steps;
	private int next, loadingFrames, retries;
	private float wait = 2.5f;
	private boolean moved, pressed;
	private Throwable failure;
	private Robot robot;
	GameScreen game;

	private GameRun(Step[] steps) {
		this.steps = steps;
	}

	/** Plays the steps in a new window; the saved game lives in the folder save. */
	static GameRun play(String save, Step... steps) {
		GameRun run = new GameRun(steps);
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(1280, 720);
		config.setPreferencesConfig(save, Files.FileType.Absolute);
		new Lwjgl3Application(run, config);
		if (run.failure != null) throw new AssertionError(run.failure);
		if (!run.built) throw new AssertionError("the board never came up");
		return run;
	}

	@Override
	public void render() {
		super.render();
		if (!built) {
			if (++loadingFrames > 3000) Gdx.app.exit();
			return;
		}
		game = screen.game;
		wait -= Gdx.graphics.getDeltaTime();
		// a new game opens with a curtain: the first step waits for it to go, as a player does
		if (wait > 0 || (next == 0 && game.questState != null)) return;
		if (moved) {
			// the button goes down once the pointer has arrived
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			moved = false;
			pressed = true;
			wait = 0.1f;
			return;
		}
		if (pressed) {
			// and up a moment later, as a finger lifts
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			pressed = false;
			wait = 0.5f;
			return;
		}
		try {
			if (next == steps.length) {
				Gdx.app.exit();
				return;
			}
			steps[next++].run(this);
			retries = 0;
		} catch (NotYet notYet) {
			// a player waits for the game, but not for ever
			if (++retries > 60) {
				failure = new AssertionError("step " + next + " never became possible");
				Gdx.app.exit();
			}
			next--;
		} catch (Throwable t) {
			failure = t;
			Gdx.app.exit();
		}
		if (wait <= 0) wait = 0.5f;
	}

	/** The first shown image on the screen drawn from the atlas region of that name. */
	static Image image(Stage stage, String region) {
		return images(stage, region).get(0);
	}

	/** The last (topmost) shown image on the screen drawn from the atlas region of that name. */
	static Image top(Stage stage, String region) {
		List<Image> found = images(stage, region);
		return found.get(found.size() - 1);
	}

	private static List<Image> images(Stage stage, String region) {
		List<Image> found = new ArrayList<>();
		collect(stage.getRoot(), region, found);
		if (found.isEmpty()) throw new AssertionError("no " + region + " on screen");
		return found;
	}

	private static void collect(Actor actor, String region, List<Image> found) {
		if (!actor.isVisible()) return;
		if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable) {
			Object r = ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion();
			Vector2 middle = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			actor.getStage().stageToScreenCoordinates(middle);
			if (r instanceof TextureAtlas.AtlasRegion && ((TextureAtlas.AtlasRegion) r).name.equals(region)
					&& middle.x >= 0 && middle.x < Gdx.graphics.getWidth() && middle.y >= 0 && middle.y < Gdx.graphics.getHeight()) {
				found.add((Image) actor);
			}
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) collect(child, region, found);
		}
	}

	/** The board cell holding the building of that name. */
	CellIndex find(String building) {
		Cell2[][] cells = game.world.tileGrid.cells;
		for (int row = 0; row < cells.length; row++) {
			for (int col = 0; col < cells[row].length; col++) {
				if (building.equals(cells[row][col].data.levelKey)) return new CellIndex(row, col);
			}
		}
		throw new AssertionError("no " + building + " on the board");
	}

	/** Clicks the middle of the actor: the pointer moves there, then the button goes down and up. */
	void click(Actor actor) throws Exception {
		click(actor, 0.5f, 0.5f);
	}

	/** Clicks at a fraction of the actor's size from its lower left corner. */
	void click(Actor actor, float fx, float fy) throws Exception {
		Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() * fx, actor.getHeight() * fy));
		actor.getStage().stageToScreenCoordinates(point);
		if (robot == null) robot = new Robot();
		Lwjgl3Graphics graphics = (Lwjgl3Graphics) Gdx.graphics;
		robot.mouseMove(graphics.getWindow().getPositionX() + (int) point.x, graphics.getWindow().getPositionY() + (int) point.y);
		moved = true;
		wait = 0.1f;
	}
}
