package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Popup for an action that cannot run: the resources still missing, with a button that buys
 * them for gems (302) and then runs the staged action; or a message when no pet is free or the
 * target is not available. The staged action uses ActionController's kind numbers.
 */
public class MissionPanel2 {

	private GameScreen game;
	private Stage stage;
	private Group group;
	private Image topBg, bottomBg;
	private BitmapLabel titleLabel;
	private Image[] icons = new Image[4];
	private ImageText[] labels = new ImageText[4];
	private Button closeButton;
	private UpgradeButton buyButton;
	public boolean shown = false;

	/**
	 * The staged action's inputs. amounts holds the clamped missing amounts, and cost is their gem
	 * price, summed in showResourceMission.
	 */
	private int[] types = new int[4];
	private int[] amounts = new int[4];
	private int row, col, kind, choice, cost;

	public MissionPanel2(GameScreen game, Stage stage) {
		this.game = game;
		this.stage = stage;
		group = new Group();

		topBg = new Image(game.saveManager.atlas.findRegion("upgradebgt"));
		group.addActor(topBg);
		bottomBg = new Image(game.saveManager.atlas.findRegion("upgradebgb"));
		group.addActor(bottomBg);
		topBg.setX(game.camera.width / 2 - topBg.getWidth() / 2);
		topBg.setY(360);
		bottomBg.setX(topBg.getX());
		bottomBg.setY(topBg.getY() - bottomBg.getHeight());

		titleLabel = new BitmapLabel("-", game.saveManager.atlas4, group);
		titleLabel.shadowOffsetX = 0;
		titleLabel.shadowOffsetY = 2;

		for (int i = 0; i < 4; i++) {
			icons[i] = new Image(game.saveManager.atlas.findRegion("white"));
			labels[i] = new ImageText("0", game.saveManager.atlas4, group);
			labels[i].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
		}

		closeButton = new Button(game.saveManager.atlas.findRegion("resourcex"), game.saveManager.atlas.findRegion("white"), group, game.stageHelper);
		closeButton.setX((int) (topBg.getX() + topBg.getWidth() - closeButton.getWidth() * 0.85f));
		closeButton.setY((int) (topBg.getY() + topBg.getHeight() - closeButton.getWidth() * 0.85f));
		closeButton.setVisible4(true);

		buyButton = new UpgradeButton(game.saveManager.atlas.findRegion("buyspeed"), game.settings.buyText, game.saveManager.atlas4, game.saveManager.atlas.findRegion("white"), group, game.stageHelper);
		buyButton.setX((int) (topBg.getX() + topBg.getWidth() / 2 - buyButton.getIconWidth() / 2));
		buyButton.setY((int) (bottomBg.getY() + bottomBg.getHeight() * 0.3f));
	}

	private void setTitle(String text) {
		titleLabel.setText(text, game.saveManager.atlas4, group);
		titleLabel.setScale3(1.4f, 1.4f);
		titleLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
		titleLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
		titleLabel.setLayer(1);
		titleLabel.layoutX(topBg.getX() + topBg.getWidth() / 2 - titleLabel.getTextWidth() / 2.0f);
		titleLabel.layoutY(topBg.getY() + topBg.getHeight() * 0.6f);
	}

	/**
	 * Shows the resources an action still misses (type, missing amount; amounts of 0 or less are
	 * already covered) and stages the action (kind, choice) at (row, col) for the buy button.
	 */
	public void showResourceMission(int t0, int a0, int t1, int a1, int t2, int a2, int t3, int a3, int row, int col, int kind, int choice, int x, int y, boolean newBuild) {
		// Callers pass required minus owned, which goes negative once a resource is covered.
		// Clamping to 0 keeps it out of the price and off the popup, and the tutorial later gets 0
		// for it.
		types[0] = t0; amounts[0] = Math.max(0, a0);
		types[1] = t1; amounts[1] = Math.max(0, a1);
		types[2] = t2; amounts[2] = Math.max(0, a2);
		types[3] = t3; amounts[3] = Math.max(0, a3);
		this.row = row;
		this.col = col;
		this.kind = kind;
		this.choice = choice;

		setTitle(game.settings.missingItemsMessage);
		// Reset on every call so the price never carries over from an earlier popup.
		cost = 0;
		int shownCount = 0;
		for (int i = 0; i < 4; i++) {
			// Every old icon leaves the group. Only entries still missing get a fresh icon, so a
			// covered entry shows nothing.
			icons[i].remove();
			if (amounts[i] > 0) {
				cost += game.randomizer.computeDuration(types[i], amounts[i]);
				icons[i] = new Image(game.saveManager.atlas.findRegion("rs-" + types[i]));
				group.addActor(icons[i]);
				// Placed by shown count, not by index, so the shown icons pack from the left at
				// 0.1, 0.32, 0.54 and 0.76 of the width.
				icons[i].setX(topBg.getX() + topBg.getWidth() * (0.1f + 0.22f * shownCount));
				icons[i].setY(topBg.getY() + topBg.getHeight() * 0.1f);
				labels[i].setText("" + game.formatCompact(amounts[i]), game.saveManager.atlas4, group);
				labels[i].setX(icons[i].getX() + icons[i].getWidth());
				labels[i].setY(icons[i].getY());
				labels[i].setTextVisible(true);
				shownCount++;
			} else {
				labels[i].setTextVisible(false);
			}
		}
		// The button reads the prefix, a space and the gem price, e.g. "Buy 42".
		buyButton.setText(game.settings.buyPrefix + " " + cost, game.saveManager.atlas4);
		buyButton.setX(buyButton.getIconX());
		buyButton.setY(buyButton.getIconY());
		// The icons are added after the buttons, so both buttons are raised above them on every
		// call.
		buyButton.setZIndex(1000);
		closeButton.setZ(10000);
		buyButton.setVisible6(true);
		game.saveManager.playSound("resmissing");
		show(true);
	}

	/**
	 * No pet is free to work at (row, col).
	 */
	public void showPetMission(int row, int col) {
		showMessage(game.settings.noFreePetMessage);
		game.saveManager.playSound("petmissing");
	}

	/**
	 * The target at (x, y) cannot be used yet.
	 */
	public void showUnavailable(int x, int y) {
		showMessage(game.settings.unavailableMessage);
		game.saveManager.playSound("no");
	}

	private void showMessage(String text) {
		setTitle(text);
		for (int i = 0; i < 4; i++) {
			icons[i].setVisible(false);
			labels[i].setTextVisible(false);
		}
		buyButton.setVisible6(false);
		// -1 means no action is staged, and update then ignores the buy button.
		kind = -1;
		show(true);
	}

	/**
	 * Per frame while shown: the close button, and the buy button, which spends the gems, hands
	 * the missing resources to the staged action and runs it.
	 */
	public void update() {
		if (closeButton.consumeClick()) {
			show(false);
			game.pauseFlag = true;
			game.saveManager.playSound("xout");
			return;
		}
		if (kind != -1 && buyButton.consumeClick()) {
			game.pauseFlag = true;
			// With too few gems nothing is spent and the popup stays open.
			if (game.randomizer.counts[302] < cost) {
				game.saveManager.playSound("no");
				return;
			}
			// Gems are spent before the popup closes and before the staged action runs. The
			// tutorial gets the clamped amounts and the choice, then runs schedule 108 on the
			// staged cell.
			game.randomizer.consume(302, cost);
			show(false);
			game.tutorial.setSlots(types[0], amounts[0], types[1], amounts[1], types[2], amounts[2], types[3], amounts[3], choice);
			game.tutorial.schedule(108, row, col, kind);
			game.tutorial.execute();
		}
	}

	public void show(boolean visible) {
		if (visible) {
			// The group is added to the stage only once, so repeated show(true) calls keep a
			// single copy.
			if (!group.hasParent()) {
				stage.addActor(group);
			}
			group.setVisible(true);
		} else {
			group.setVisible(false);
			group.remove();
		}
		shown = visible;
		// A special's panel left open under the popup (the lab's) runs only while this flag is up.
		game.isTutorialDone = visible || game.specialState.active;
	}
}
