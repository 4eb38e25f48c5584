package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
}
