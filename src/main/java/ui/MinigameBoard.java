/*
 * Runs a spinning-wheel minigame overlay. select lays out two to five wheels, each with a stick
 * image. update is called every frame: it spins the wheels, pays rewards as they land and handles
 * button clicks. setActive adds the overlay to the stage or removes it. A round starts when the
 * big blue button is clicked while idle, which costs one unit from randomizer slot 191 (the ticket
 * count). The round ends in the first frame in which no wheel's update returns true. counts[n]
 * records how many rounds were played with n wheels; serialize and load convert it to and from a
 * ']'-separated string.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class MinigameBoard {
	private GameScreen game;
	private Stage stage;
	public boolean active = false;
	/**
	 * Indexed directly by wheel count, so only slots 2 to 5 are written by play; isReady reads
	 * slots 3 and 4.
	 */
	public int counts[] = new int[6];
	private SpinWheel sticks[] = new SpinWheel[5];
	/**
	 * Holds the value each wheel landed on in the current round; -1 means the wheel has not landed
	 * yet.
	 */
	private int stickValues[] = new int[5];
	private int stickResults[] = new int[5];
	private ShopPopup stickEffects[] = new ShopPopup[5];
	private Image stickImages[] = new Image[5];
	private Group root, content;
	private Image background;
	private Image fenceLeft, fenceRight;
	private Image bannerLeft, bannerRight;
	private Image panel;
	private CardWidget bigBlueLabel;
	private CardWidget rewardLabel;
	private UpgradeButton blueLabel;
	private UpgradeButton redLabel;
	private UpgradeButton redLabel2;
	private Button resourceLabel;
	private Button rulesLabel;
	private ImageText countLabel;
	/**
	 * True from the start click until the frame in which every wheel reports it has stopped.
	 */
	private boolean minigameRunning = false;
	private float stickHeight;
	private boolean stickPending = false;
	private int stickCount = 3;

	public MinigameBoard(GameScreen g, Stage s) {
		game = g; stage = s;
		root = new Group();
		content = new Group();
		root.addActor(content);
		// Background
		background = new Image(g.saveManager.atlas.findRegion("white"));
		background.setWidth(g.camera.width);
		background.setHeight(g.camera.width);
		background.setPosition(0, 0);
		background.setColor(AssetLoader.DARK_COLOR.r,AssetLoader.DARK_COLOR.g,AssetLoader.DARK_COLOR.b,0.75f);
		root.addActor(background);
		// Fence
		fenceLeft = new Image(g.saveManager.atlas.findRegion("gamefence"));
		root.addActor(fenceLeft);
		// Mirrored fence
		fenceRight = new Image(g.saveManager.atlas.findRegion("gamefence"));
		// The mirror is taken about the image's horizontal centre, so the flipped fence stays in
		// the same place.
		fenceRight.setOrigin(fenceRight.getWidth()/2f, 0f);
		fenceRight.setScale(-1f,1f);
		root.addActor(fenceRight);
		//// Sticks
		for (int i=0;i<5;i++) {
			stickImages[i] = new Image(g.saveManager.atlas.findRegion("gamestick"));
			// The origin is at the top centre, so the vertical scale in positionStick stretches
			// the stick downward from the wheel, and rotation pivots there.
			stickImages[i].setOrigin(stickImages[i].getWidth()/2f, stickImages[i].getHeight());
			root.addActor(stickImages[i]);
		}
		//// Measure the height of the stick graphic
		stickHeight = stickImages[0].getHeight();
		// Banner right
		bannerRight = new Image(g.saveManager.atlas.findRegion("gamebannerright"));
		root.addActor(bannerRight);
		//// Start content group
		// Board panel
		panel = new Image(g.saveManager.atlas.findRegion("gamepanel"));
		content.addActor(panel);
		panel.setX(g.camera.width/2-panel.getWidth()/2);
		panel.setY(0);
		// Banner left
		bannerLeft = new Image(g.saveManager.atlas.findRegion("gamebannerleft"));
		content.addActor(bannerLeft);
		fenceLeft.setX(g.camera.width/2+panel.getWidth()/4);
		fenceRight.setX((g.camera.width/2-panel.getWidth()/4)-fenceRight.getWidth());
		bannerLeft.setX((panel.getX()+panel.getWidth()*0.28f)-bannerLeft.getWidth());
		bannerRight.setX(panel.getX()+panel.getWidth()*0.75f);
		// Big Blue Label
		bigBlueLabel = new CardWidget(g.saveManager.atlas.findRegion("bigblue"), g.saveManager.atlas.findRegion("rs-191"), g.settings.bigBlueText, g.saveManager.atlas4, g.saveManager.atlas.findRegion("white"), content, g.stageHelper);
		bigBlueLabel.fitTextScaled(g.settings.bigBlueText, g.saveManager.atlas4, 1.5f);
		bigBlueLabel.zOffset = -2;
		bigBlueLabel.offsetY = 4;
		bigBlueLabel.setTint(234f/255f,234f/255f,234f/255f,1.0f);
		// Reward Label
		if (g.settings.rewardText.length() < 10) {
			rewardLabel = new CardWidget(g.saveManager.atlas.findRegion("bigpurple"), g.saveManager.atlas.findRegion("rewarded"), g.settings.rewardText, g.saveManager.atlas4, g.saveManager.atlas.findRegion("white"), content, g.stageHelper);
			rewardLabel.fitTextScaled(g.settings.rewardText, g.saveManager.atlas4, 1.25f);
		} else {
			rewardLabel = new CardWidget(g.saveManager.atlas.findRegion("bigpurple"), g.saveManager.atlas.findRegion("rewarded"), g.settings.rewardTextAlt, g.saveManager.atlas4, g.saveManager.atlas.findRegion("white"), content, g.stageHelper);
			rewardLabel.fitTextScaled(g.settings.rewardTextAlt, g.saveManager.atlas4, 1.25f);
		}
		rewardLabel.zOffset = -2;
		rewardLabel.offsetY = 4;
		rewardLabel.setTint(234f/255f,234f/255f,234f/255f,1.0f);
		// Click Blue Label
		blueLabel = new UpgradeButton(g.saveManager.atlas.findRegion("bigblue"), g.settings.blueText, g.saveManager.atlas4, g.saveManager.atlas.findRegion("white"), content, g.stageHelper);
		blueLabel.shrinkToFit(g.settings.blueText, g.saveManager.atlas4, 1.25f);
		blueLabel.setColor(234f/255f,234f/255f,234f/255f,1.0f);
		// Click Red Label
		redLabel = new UpgradeButton(g.saveManager.atlas.findRegion("bigred"), g.settings.redText, g.saveManager.atlas4, g.saveManager.atlas.findRegion("white"), content, g.stageHelper);
		redLabel.shrinkToFit(g.settings.redText, g.saveManager.atlas4, 1.25f);
		redLabel.setColor(GameScreen.colorDarkRed.r,GameScreen.colorDarkRed.g,GameScreen.colorDarkRed.b,GameScreen.colorDarkRed.a);
		// Click Red Label 2
		redLabel2 = new UpgradeButton(g.saveManager.atlas.findRegion("bigred"), g.settings.redText2, g.saveManager.atlas4, g.saveManager.atlas.findRegion("white"), content, g.stageHelper);
		redLabel2.shrinkToFit(g.settings.redText2, g.saveManager.atlas4, 1.25f);
		redLabel2.setColor(GameScreen.colorDarkRed.r,GameScreen.colorDarkRed.g,GameScreen.colorDarkRed.b,GameScreen.colorDarkRed.a);
		// Rules Label
		rulesLabel = new Button(g.saveManager.atlas.findRegion("minirules"), g.saveManager.atlas.findRegion("white"), content, g.stageHelper);
		// Resource Label
		resourceLabel = new Button(g.saveManager.atlas.findRegion("resourcex"), g.saveManager.atlas.findRegion("white"), content, g.stageHelper);
		resourceLabel.setVisible4(true);
		// Stick stuffs
		for (int i=0;i<5;i++) {
			sticks[i] = new SpinWheel(g,content);
			stickValues[i] = -1;
			stickEffects[i] = new ShopPopup(g,0);
		}
		// Count Label
		countLabel = new ImageText("0", g.saveManager.atlas4, content);
		//// Positioning
		bigBlueLabel.setX((int)(panel.getX()+panel.getWidth()/2-bigBlueLabel.getWidthInt()*0.60f));
		bigBlueLabel.setY((int)(panel.getY()+panel.getHeight()*0.145f));
		// Click Blue Label	
		blueLabel.setX(bigBlueLabel.getXInt());
		blueLabel.setY(bigBlueLabel.getYInt());
		// RewardLabel
		rewardLabel.setX(bigBlueLabel.getXInt());
		rewardLabel.setY(bigBlueLabel.getYInt());
		// Click Red Labels
		redLabel.setX(bigBlueLabel.getXInt());
		redLabel.setY(bigBlueLabel.getYInt());
		redLabel2.setX(bigBlueLabel.getXInt());
		redLabel2.setY(bigBlueLabel.getYInt());
		// Resource Label
		resourceLabel.setX((int)(panel.getX()+panel.getWidth()-resourceLabel.getWidth()*0.75f));
		resourceLabel.setY((int)(panel.getY()+panel.getHeight()-resourceLabel.getWidth()*1.05f));
		root.setZIndex(0);
		// Content was added to root before the background and the fences, so it is raised to the
		// top to draw the panel and buttons over them.
		content.setZIndex(1000);
		bigBlueLabel.setZIndex(10);
		rewardLabel.setZIndex(10);
	}
	private void updateCountLabel() {
		// Update the ticket count
		countLabel.setText(game.randomizer.counts[191]+"",game.saveManager.atlas4,content);
		countLabel.setScale2(2.05f, 2.05f);
		countLabel.setX((int)(panel.getX()+panel.getWidth()/2-9-countLabel.getTextWidth()-8));
		countLabel.setY((int)(panel.getY()+panel.getHeight()*0.48f));
	}
	/**
	 * Returns true while fewer than 3 rounds have been played with either 3 or 4 wheels; update
	 * hides the minigame button once this turns false.
	 */
	public boolean isReady() {
		boolean result = false;
		for (int i=3;i<5 && !result;i++) {
			if (counts[i] < 3) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * The leading 6 is the entry count that load reads back; with all counts at zero the result is
	 * "6]0]0]0]0]0]0]".
	 */
	public String serialize() {
		StringBuilder s = new StringBuilder();
		s.append("6]");
		for (int i=0;i<6;i++) {
			s.append(counts[i]+"]");
		}
		return s.toString();
	}
	public void resetCounts() {
		for (int i=0;i<6;i++) {
			counts[i] = 0;
		}
	}

	/**
	 * Only n from 2 to 5 has a layout. Wheels with an index below n are shown, every stick image
	 * is hidden first, and positionStick re-shows the stick of each wheel placed here. The stop
	 * index passed to each wheel gets smaller as the wheel count rises: 20, 15, 10, then 7.
	 */
	public void select(int n) {
		// Update the ticket count
		updateCountLabel();
		stickCount = n;
		// Show or hide the wheels
		for (int i=0;i<5;i++) {
			sticks[i].setVisible(i<n);
			stickImages[i].setVisible(false);
		}
		// Update stick positions
		switch (stickCount) {
			case 2:
				sticks[0].setup(													(int)(game.camera.width/2-494.45f), 375,
				341, 6, 0, 0, 1, 1, n, 0.0f);
				sticks[0].setStopIndex(20);
				positionStick(0);

				sticks[1].setup(												  (int)(game.camera.width/2+153.45f), 375,
				341, 6, 0, 180, 0, 3, stickCount, 180.0f);
				sticks[1].setStopIndex(20);
				positionStick(1);
				break;
			case 3:
				sticks[1].setup(													(game.camera.width/2-170),280,
				341, 6, 30, 240, 3, 2, n, 120.0f);
				sticks[1].setStopIndex(15);
				positionStick(1);

				sticks[0].setup(													(int)(game.camera.width/2-494.45f),391,
				341, 6, 0, 0, 1, 1, stickCount, 0.0f);
				sticks[0].setStopIndex(15);
				positionStick(0);

				sticks[2].setup(												  (int)(game.camera.width/2+153.45f),391,
				341, 6, 0, 180, 0, 3, stickCount, 240.0f);
				sticks[2].setStopIndex(15);
				positionStick(2);
				break;
			case 4:
				sticks[1].setup(													(int)(game.camera.width/2-358.05f),391,
				341, 6, 0, 0, 1, 1, n, 0.0f);
				sticks[1].setStopIndex(10);
				positionStick(1);

				sticks[2].setup(												  (int)(game.camera.width/2+17.050001f),391,
				341, 6, 0, 180, 0, 3, stickCount, 180.0f);
				sticks[2].setStopIndex(10);
				positionStick(2);

				sticks[0].setup(													(int)(game.camera.width/2-562.64996f),88,
				341, 6, 0, 0, 1, 0, stickCount, 120.0f);
				sticks[0].setStopIndex(10);
				positionStick(0);

				sticks[3].setup(												  (int)(game.camera.width/2+221.65f),88,
				341, 6, 0, 180, 0, 4, stickCount, 240.0f);
				sticks[3].setStopIndex(10);
				positionStick(3);
				break;
			case 5:
				sticks[2].setup(													(game.camera.width/2-170),280,
				341, 6, 30, 240, 3, 2, n, 60.0f);
				sticks[2].setStopIndex(7);
				positionStick(2);

				sticks[0].setup(													(int)(game.camera.width/2-562.64996f),78,
				341, 6, 0, 0, 1, 0, stickCount, 0.0f);
				sticks[0].setStopIndex(7);
				positionStick(0);

				sticks[1].setup(													(int)(game.camera.width/2-494.45f),407,
				341, 6, 0, 0, 1, 1, stickCount, 120.0f);
				sticks[1].setStopIndex(7);
				positionStick(1);

				sticks[3].setup(												  (int)(game.camera.width/2+153.45f),407,
				341, 6, 0, 180, 0, 3, stickCount, 240.0f);
				sticks[3].setStopIndex(7);
				positionStick(3);

				sticks[4].setup(												  (int)(game.camera.width/2+221.65f),78,
				341, 6, 0, 180, 0, 4, stickCount, 180.0f);
				sticks[4].setStopIndex(7);
				positionStick(4);
				break;
		}
		updateButtons();
		blueLabel.setVisible6(false);
		rulesLabel.setVisible4(true);
		// The rules button sits 4 units right of the big blue label and is centred on its height.
		rulesLabel.setX(bigBlueLabel.getXInt()+bigBlueLabel.getWidthInt()+4);
		rulesLabel.setY(bigBlueLabel.getYInt()+bigBlueLabel.getHeightInt()/2-rulesLabel.getHeight()/2);
	}
	public void updateButtons() {
		updateCountLabel();
		// Once 3 rounds have been played with the current wheel count, only the second red button
		// is shown.
		if (counts[stickCount] == 3) {
			redLabel2.setVisible6(true);
			bigBlueLabel.setShown(false);
			rewardLabel.setShown(false);
			redLabel.setVisible6(false);
		} else {
			redLabel2.setVisible6(false);
			// With no tickets left, the reward button is shown if game.game reports it available,
			// and the red button otherwise; with tickets, only the big blue button is shown.
			if (game.randomizer.counts[191] == 0) {
				bigBlueLabel.setShown(false);
				// Show the reward button if it is available, otherwise the red one
				boolean firstOptionAvailable = game.game.isAvailable();
				rewardLabel.setShown(firstOptionAvailable);
				redLabel.setVisible6(!firstOptionAvailable);
			} else {
				bigBlueLabel.setShown(true);
				rewardLabel.setShown(false);
				redLabel.setVisible6(false);
			}
		}
	}
	/**
	 * Stretches the stick from the wheel centre down to y = -85. For example, centerY 415 and
	 * stickHeight 250 give yDiff 500 and a vertical scale of 2. The top-centre origin keeps the
	 * top edge at centerY.
	 */
	public void positionStick(int gid) {
		float centerY = sticks[gid].getCenterY();
		float yDiff = centerY + 85;
		float stickScale = yDiff/stickHeight;
		stickImages[gid].setScale(1.0f, stickScale);
		// The tilt comes from 85/yDiff, so a wheel placed lower gets a larger tilt.
		double angle = Math.tan((85.0f/yDiff));
		float posX = sticks[gid].getCenterX();
		// Wheels within one stick width of the screen centre keep their current rotation; wheels
		// further left lean one way and wheels further right the other.
		if (Math.abs((game.camera.width/2)-posX) > stickImages[gid].getWidth()) {
			if (posX < game.camera.width/2) {
				stickImages[gid].setRotation((float)Math.toDegrees(angle));
			} else {
				stickImages[gid].setRotation(-((float)Math.toDegrees(angle)));
			}
		}
		stickImages[gid].setVisible(true);
		stickImages[gid].setX(sticks[gid].getCenterX()-stickImages[gid].getWidth()/2);
		stickImages[gid].setY(centerY-stickImages[gid].getHeight());
	}
	/**
	 * A string without ']' leaves counts unchanged. The first token gives how many of the
	 * following tokens to parse, and each must be an integer.
	 */
	public void load(String data) {
		if (data.contains("]")) {
			String tokens[] = data.split("]");
			int pos = 1;
			int numCounts = Integer.parseInt(tokens[0]);
			for (int i=0;i<numCounts;i++) {
				counts[i] = Integer.parseInt(tokens[pos++]);
			}
		}
	}
	public void setActive(boolean active) {
		// The root is added to the stage only when it has no parent, so calling this twice does
		// not attach it twice.
		if (active) {
			if (!root.hasParent()) {
				stage.addActor(root);
			}
			root.setVisible(true);
		} else {
			// Deactivating also detaches any reward popup that is still showing, because those
			// popups live outside the root.
			root.clearActions();
			root.setVisible(false);
			root.remove();
			for (int i=0;i<5;i++) {
				if (stickEffects[i].group.hasParent()) {
					stickEffects[i].group.setVisible(false);
					stickEffects[i].group.remove();
				}
			}
		}
		this.active = active;
		// game.isTutorialDone is set to the same flag as active.
		game.isTutorialDone = active;
	}
	public void update(float delta) {
		updateCountLabel();
		// Popups whose animations have finished are detached; only the first stickCount popups are
		// checked.
		for (int i=0;i<stickCount;i++) {
			if (stickEffects[i].group.hasParent() && !stickEffects[i].group.hasActions()) {
				stickEffects[i].group.setVisible(false);
				stickEffects[i].group.remove();
			}
		}
		if (minigameRunning) {
			// Clicks on the blue button are consumed and ignored while the wheels spin.
			blueLabel.consumeClick();
			stickPending = true;
			for (int i=0;i<stickCount;i++) {
				// Any wheel whose update returns true clears stickPending for this frame, which
				// keeps the round running.
				if (sticks[i].update(delta)) {
					stickPending = false;
				} else if (stickValues[i] == -1) {
					// Not the same as anyone else?
					stickValues[i] = sticks[i].landed;
					// Duplicates are counted only against lower-indexed wheels that have already
					// recorded a value.
					int dupCount = 0;
					for (int j=0;j<i;j++) {
						if (stickValues[j] == stickValues[i]) {
							dupCount++;
						}
					}
					stickEffects[i].setX2(sticks[i].getCenterX());
					stickEffects[i].setAngle(sticks[i].getCenterY());
					// A unique value pays its real reward at the wheel's pointer value. A
					// duplicate pays a consolation reward of 1 with id 200 + dupCount - 1; if
					// three wheels land on 5 in index order, they get 5, 200 and 201.
					if (dupCount == 0) {
						// Provide actual reward
						sticks[i].celebrate();
						sticks[i].syncPointer();
						stickResults[i] = stickValues[i];
						if (stickResults[i] == 191) {
							updateCountLabel();
						}
						stickEffects[i].show(stickResults[i],sticks[i].pointerValue, false, 0.5f);
						game.randomizer.addValue(stickResults[i], sticks[i].pointerValue);
					} else {
						// Provide consolation reward
						sticks[i].celebrate();
						sticks[i].showReward(dupCount-1);
						stickResults[i] = 200+(dupCount)-1;
						stickEffects[i].show(stickResults[i],1, false, 0.5f);
						game.randomizer.addValue(stickResults[i], 1);
						game.level.progress.setBottomButtonState(2, true);
					}
				}
			}
		} else {
			if (redLabel2.consumeClick()) {
				game.gameState.show(game.settings.redTarget2);
			}
			if (redLabel.consumeClick()) {
				game.gameState.show(game.settings.redTarget);
			}
			if (bigBlueLabel.update()) {
				// Starting costs one ticket and adds one to counts[stickCount] before any wheel
				// lands. Each wheel is reset to -1 and spun with its own index.
				if (!stickPending && !minigameRunning) {
					game.gameEffects.onItemCollected(6);
					counts[stickCount]++;
					game.level.progress.setMinigamesOpen(false);
					for (int s=0;s<stickCount;s++) { // Start all spinning again
						sticks[s].reset();
						stickValues[s] = -1;
						sticks[s].spin(s);
					}
					minigameRunning = true;
					// Prepare to spin
					bigBlueLabel.setShown(false);
					blueLabel.setVisible6(true);
					game.randomizer.consume(191,1);
					updateCountLabel();
					// Play Sound
					game.saveManager.playSound("minigame");
					if (!isReady()) {
						game.level.progress.hideMinigameButton();
					}
				}
			}
			if (rewardLabel.update()) {
				game.tutorial.schedule(114, 191, 1, 0);
			}
		}
		// The close button works only between rounds; while the wheels spin, its click is consumed
		// without effect.
		if (resourceLabel.consumeClick()) {
			if (!minigameRunning) {
				setActive(false);
				game.saveManager.playSound("xout");
			}
		}
		// stickPending still being true here means no wheel reported true this frame, so the round
		// ends and the buttons are rebuilt for the next one.
		if (minigameRunning && stickPending) {
			updateButtons();
			blueLabel.setVisible6(false);
			stickPending = false;
			minigameRunning = false;
		}
		if (rulesLabel.consumeClick()) {
			game.gameState.show(game.settings.rulesTarget);
		}
	}
}
