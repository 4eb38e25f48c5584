package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EventTest {
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	@Test
	public void anEventStartedByTheStoryIsEnteredFromItsButtonAndItsEndReturnsHome() {
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> {
					// the tutorial's mission is paid and the story stands at step7's startevent line,
					// as a saved game resumes it
					r.game.gameEffects.removeQuest(r.game.gameEffects.quests.get(0));
					r.game.monsterState.loadStory(Arrays.asList(CinemaPlayer.storyNames).indexOf("step7"), true);
					r.game.monsterState.resumeAt(5);
				},
				r -> r.await(() -> r.game.eventManager.isEnabled(0)),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-6")),
				r -> r.click(GameRun.image(r.game.camera.stage, "ev-0")),
				r -> r.await(() -> r.game.currentLevel == 9 && r.game.lastRound == 1),
				// the visit is the event's mission: its reward ends the event
				r -> r.await(() -> r.game.gameEffects.achievements.visible),
				r -> r.click(GameRun.top(r.game.camera.stage, "resourcex")),
				r -> r.await(() -> r.game.currentLevel == 0 && r.game.lastRound == 1));

		assertEquals("no event runs", -1, run.game.eventManager.currentLevel);
		assertFalse("it is done", run.game.eventManager.isEnabled(0));
	}

	@Test
	public void aBattleOpenedByTheStoryIsWonByFiringAndItsEndPaysItsMissionAndReturnsHome() {
		boolean[] held = new boolean[1];
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> {
					// the tutorial's mission is paid and the story stands at storyover's first
					// startevent line, as a saved game resumes it
					r.game.gameEffects.removeQuest(r.game.gameEffects.quests.get(0));
					// storyover is the last of storyNames.
					r.game.monsterState.loadStory(CinemaPlayer.storyNames.length - 1, true);
					r.game.monsterState.resumeAt(8);
				},
				r -> r.await(() -> r.game.eventManager.isEnabled(5)),
				r -> r.click(GameRun.image(r.game.camera.stage, "ui-bottom-6")),
				r -> r.click(GameRun.image(r.game.camera.stage, "ev-5")),
				GameRun.SPEAKER, GameRun.TAP_SPEAKER,
				r -> {
					// nine of the ten hits are scored, as the player's shots score them
					for (int i = 0; i < 9; i++) r.game.eventManager.hunt.scoreMeter.increment();
				},
				// the button is held down and let go while the crosshair is on a hunter
				r -> r.await(() -> won(r, held), 120),
				// the battle's end pays its mission
				r -> r.await(() -> r.game.gameEffects.achievements.visible, 30),
				r -> r.click(GameRun.top(r.game.camera.stage, "resourcex")),
				r -> r.await(() -> r.game.currentLevel == 0 && r.game.lastRound == 1),
				r -> r.await(() -> r.game.eventManager.isEnabled(6)));

		assertEquals("no event runs", -1, run.game.eventManager.currentLevel);
		// The 1000 starting coins plus the mission's 300.
		assertEquals("the mission's 300 coins", 1300, run.game.randomizer.counts[300]);
		assertTrue("the story goes on to the next battle", run.game.eventManager.isEnabled(6));
	}

	private static boolean won(GameRun r, boolean[] held) {
		HuntStage hunt = r.game.eventManager.hunt;
		// The battle is won once the meter reaches killGoal. A held button is let go so the next
		// steps start with it up.
		if (hunt.scoreMeter.filled == hunt.killGoal) {
			if (held[0]) r.release();
			return true;
		}
		if (!held[0]) {
			Actor button = GameRun.image(r.game.camera.stage, "battlebutton");
			Vector2 middle = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
			button.getStage().stageToScreenCoordinates(middle);
			// press() throws checked exceptions, which a BooleanSupplier cannot, so they are
			// wrapped.
			try {
				r.press((int) middle.x, (int) middle.y);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			held[0] = true;
		}
		// Releasing while the sight circle touches a hunter's body or head fires. held is cleared
		// so the next poll presses again.
		for (CreatureActor2 hunter : hunt.hunters) {
			// Empty slots, hunters not yet started on their path and hunters leaving are skipped.
			if (hunter != null && hunter.pathStarted && !hunter.exiting
					&& (HuntStage.hitsCircle(hunter.bodyHitbox, hunt.sightCircle) || HuntStage.hitsCircle(hunter.headHitbox, hunt.sightCircle))) {
				r.release();
				held[0] = false;
				return false;
			}
		}
		return false;
	}
}
