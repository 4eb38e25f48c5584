/*
 * Runs a popup of UpgradePanel10 controls: update polls its buttons each frame, where close hides
 * hints, sets the pause flag and hides the popup, the secondary button only hides it, and the
 * primary button exits the app.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.Gdx;

public class GameController {
	private GameScreen game;
	private UpgradePanel10 controls;

	public boolean active = false;

	public GameController (GameScreen game, Stage stage) {
		this.game = game;

		controls = new UpgradePanel10(game, stage, true, true, true);
	}

	public void update (float delta) {
		controls.update(delta);

		if (controls.closeButton.consumeClick()) {
			game.level.hints.hide();
			setActive(false);
			game.pauseFlag = true;
			game.saveManager.playSound("xout");
		}
		else {
			if (controls.secondaryButton.consumeClick()) {
				setActive(false);
				game.saveManager.playSound("no");
			}

			if (controls.primaryButton.consumeClick()) {
				Gdx.app.exit();
			}
		}
	}

	public void setActive (boolean value) {
		if (value) {
			game.level.stopEffects();

			int levelIndex = 0;

			// The effect plays only on an inactive-to-active change; levelIndex stays 0 otherwise,
			// or when currentLevel is 11 or more.
			if (!active) {
				if (game.currentLevel < 11) {
					levelIndex = PetView.petOrder[game.currentLevel];
				}

				controls.showEffect(levelIndex);
			}

			game.saveManager.playSound(levelIndex + "-" + game.seededRandom.nextInt(PetView.chatterCounts[levelIndex]));
		}

		controls.setShown(value);

		active = value;
		game.isTutorialDone = value;
	}
}
