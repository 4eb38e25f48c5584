/*
 * Presses Escape in the running game, checks the quit dialog opened, then clicks its topmost
 * resourcestart image and checks that the dialog shut.
 */
package ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QuitDialogTest {
	@Rule
	public TemporaryFolder save = new TemporaryFolder();

	@Test
	public void escapeOpensTheQuitDialogAndStayClosesIt() {
		GameRun run = GameRun.play(save.getRoot().getPath(),
				r -> r.key(KeyEvent.VK_ESCAPE),
				r -> {
					assertTrue(r.game.trophyState.active);
					r.click(GameRun.top(r.game.camera.stage, "resourcestart"));
				});

		assertFalse(run.game.trophyState.active);
		assertFalse("the board takes taps again", run.game.isTutorialDone);
	}
}
