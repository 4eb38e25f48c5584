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
	/**
	 * A step runs once on the game's thread. Anything it throws ends the run, and play() rethrows
	 * it.
	 */
	interface Step {
		void run(GameRun run) throws Exception;
	}

	/** Waits for the story's dialogue to show. */
	static final Step SPEAKER = r -> r.await(() -> r.game.craftState.bar.visible);

	/** Taps the speaking pet, as a player goes on in a dialogue. */
	static final Step TAP_SPEAKER = r -> r.click(r.game.craftState.panels[r.game.craftState.bar.side].progressBar.image);

	private final Step[] steps;
	private int next, loadingFrames;
	private float wait = 2.5f;
	private boolean moved, pressed;
	private int[] path;
	private int pathAt;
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
		// Preferences, which hold the saved game, go to the given absolute folder. Each test thus
		// starts its own save, and a later play() on that folder reloads it.
		config.setPreferencesConfig(save, Files.FileType.Absolute);
		new Lwjgl3Application(run, config);
		// The Lwjgl3Application constructor returns only once the app has exited, so the run's
		// outcome is read here.
		if (run.failure != null) throw new AssertionError(run.failure);
		if (!run.built) throw new AssertionError("the board never came up");
		return run;
	}

	@Override
	public void render() {
		super.render();
		if (!built) {
			// After 3000 frames without a board the app exits, and play() then fails with "the
			// board never came up".
			if (++loadingFrames > 3000) Gdx.app.exit();
			return;
		}
		game = screen.game;
		wait -= Gdx.graphics.getDeltaTime();
		// a new game opens with a curtain: the first step waits for it to go, as a player does
		if (wait > 0 || (next == 0 && game.questState != null)) return;
		// click() only moves the pointer, so the press comes on a later frame, and the release
		// comes after it.
		if (moved) {
			// the button goes down once the pointer has arrived
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			moved = false;
			pressed = true;
			// a drag holds the button down long enough for a long press first
			wait = path == null ? 0.1f : 1.5f;
			return;
		}
		// Each frame moves to the next x,y pair of path, 0.05 s apart, while the button stays
		// down.
		if (pressed && path != null && pathAt < path.length) {
			robot.mouseMove(path[pathAt], path[pathAt + 1]);
			pathAt += 2;
			wait = 0.05f;
			return;
		}
		if (pressed) {
			path = null;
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
			// next moves on before the step runs, so await() can step it back by one and run the
			// same step again.
			steps[next++].run(this);
		} catch (Throwable t) {
			failure = t;
			Gdx.app.exit();
		}
		// A step that set no wait of its own leaves wait at or below zero, and the next step then
		// follows half a second later. click, moveTo, release, idle and await set their own.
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
		// An invisible actor hides its whole subtree, so its children are skipped too.
		if (!actor.isVisible()) return;
		if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable) {
			Object r = ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion();
			Vector2 middle = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			actor.getStage().stageToScreenCoordinates(middle);
			// Only images whose middle lies inside the window count. Children are visited in
			// drawing order, so the list runs bottom first and top() takes its last entry.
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

	/**
	 * Long-presses the middle of from, then drags with the button held, in steps, and lets go.
	 * The board picks a building up where the pan begins, a first step of 32 px away from the
	 * press, so the whole path is shifted by that step: what was picked up moves by the distance
	 * between the middles of from and to.
	 */
	void drag(Actor from, Actor to) throws Exception {
		Vector2 start = from.localToStageCoordinates(new Vector2(from.getWidth() / 2, from.getHeight() / 2));
		Vector2 end = to.localToStageCoordinates(new Vector2(to.getWidth() / 2, to.getHeight() / 2));
		from.getStage().stageToScreenCoordinates(start);
		to.getStage().stageToScreenCoordinates(end);
		click(from);
		Lwjgl3Graphics graphics = (Lwjgl3Graphics) Gdx.graphics;
		path = new int[22];
		pathAt = 0;
		for (int i = 0; i <= 10; i++) {
			// 32 px is added to x only. The path holds 11 evenly spaced points, so start.x 100 and
			// end.x 300 give 132, 152, and so on up to 332.
			path[2 * i] = graphics.getWindow().getPositionX() + 32 + (int) (start.x + (end.x - start.x) * i / 10);
			path[2 * i + 1] = graphics.getWindow().getPositionY() + (int) (start.y + (end.y - start.y) * i / 10);
		}
	}

	/** Moves the pointer to a point of the window, in pixels from its top left corner. */
	void moveTo(int x, int y) throws Exception {
		if (robot == null) robot = new Robot();
		Lwjgl3Graphics graphics = (Lwjgl3Graphics) Gdx.graphics;
		robot.mouseMove(graphics.getWindow().getPositionX() + x, graphics.getWindow().getPositionY() + y);
		wait = 0.1f;
	}

	/** Presses the button at a point of the window and holds it down: moves after it drag. */
	void press(int x, int y) throws Exception {
		moveTo(x, y);
		// Unlike click(), the press is made within this step, and the render loop never lets it
		// go: release() must.
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** Lets the held button go. */
	void release() {
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		wait = 0.5f;
	}

	/** Presses and releases a key (a java.awt.event.KeyEvent code). */
	void key(int code) throws Exception {
		if (robot == null) robot = new Robot();
		robot.keyPress(code);
		robot.keyRelease(code);
	}

	/**
	 * Clicks a button by one of its images where the touch lands on the button's own touch image
	 * (a listening sibling) with no label over it: at the point nearest its middle that has such
	 * points all around it, as a player aims clear of the labels.
	 */
	void clickExposed(Actor image) throws Exception {
		boolean[][] clear = new boolean[16][16];
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				Vector2 point = image.localToStageCoordinates(new Vector2(image.getWidth() * (x + 0.5f) / 16, image.getHeight() * (y + 0.5f) / 16));
				Actor hit = image.getStage().hit(point.x, point.y, true);
				// A point is clear only when the topmost actor hit there is a sibling of the image
				// with listeners, so anything lying over it fails.
				clear[y][x] = hit != null && hit.getParent() == image.getParent() && hit.getListeners().size > 0;
			}
		}
		int best = Integer.MAX_VALUE, bestX = 0, bestY = 0;
		// Only inner cells are tried, so all eight neighbours exist in the 16 by 16 grid.
		for (int y = 1; y < 15; y++) {
			for (int x = 1; x < 15; x++) {
				boolean around = true;
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) around &= clear[y + dy][x + dx];
				}
				// This is the squared distance from the middle in half cells. The middle lies
				// between cells 7 and 8, so x 7 or 8 gives 1.
				int off = (2 * x - 15) * (2 * x - 15) + (2 * y - 15) * (2 * y - 15);
				if (around && off < best) {
					best = off;
					bestX = x;
					bestY = y;
				}
			}
		}
		if (best == Integer.MAX_VALUE) throw new AssertionError("the button of " + image + " is covered all over");
		// The half cell puts the click in the middle of the chosen cell, as the sampling did.
		click(image, (bestX + 0.5f) / 16, (bestY + 0.5f) / 16);
	}

	/** Lets the game run that many seconds before the next step, as a player waits. */
	void idle(float seconds) {
		wait = seconds;
	}

	/** The shown images on the screen drawn from the atlas region of that name, bottom first. */
	static List<Image> all(Stage stage, String region) {
		return images(stage, region);
	}

	private float awaited;

	/** Holds the next step until the condition holds, looking again every quarter second (15 s at most). */
	void await(java.util.function.BooleanSupplier condition) {
		await(condition, 15);
	}

	/** Holds the next step until the condition holds, looking again every quarter second. */
	void await(java.util.function.BooleanSupplier condition, float seconds) {
		// A met condition resets the count, so each await gets its own limit.
		if (condition.getAsBoolean()) {
			awaited = 0;
			return;
		}
		// awaited sums a quarter second per try, so a 15 s limit allows about 60 tries. next is
		// one past this step's index, so the message counts steps from one.
		if ((awaited += 0.25f) > seconds) throw new AssertionError("step " + next + " waited " + seconds + " s in vain");
		// Stepping next back has the render loop run this same step again after 0.25 s.
		next--;
		wait = 0.25f;
	}
}
