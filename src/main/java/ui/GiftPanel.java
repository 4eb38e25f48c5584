/*
 * Builds and runs a reward panel as a scene2d group: a dark overlay, eleven lightning bolts, a
 * nine-piece panel background with dark bars, two counter buttons, a close button, a title and
 * four reward slots. open(level) picks four rewards and resets the animation. update, called once
 * per frame, then flips the panel through five collapse-and-open steps, swapping in random
 * placeholder icons while it is mirrored, and shows the real rewards on the last step. While the
 * timer runs, update also flickers the overlay and replays lightning bolts. A tap outside the
 * panel, the X button or the resource counter hands the rewards to the randomizer and battle state
 * and hides the panel. The doubling button doubles the amounts and also hides it. open does not
 * attach anything to the stage; setShown(true) does that, and setShown(false) detaches it.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every position below is worked out once in the constructor from the camera width and a panel
 * centred on y = 360, so later methods only read these actors' coordinates.
 */
public class GiftPanel {

	private GameScreen game;
	/**
	 * The stage that setShown attaches the root group to and removes it from.
	 */
	private Stage stage2;
	/**
	 * Holds the overlay, the bolts and the panel, so one remove or setVisible call hides the whole
	 * popup.
	 */
	private Group root;
	
	private Image dimmer;
	/**
	 * A copy of the overlay colour that serves as the end colour of every overlay fade; only its
	 * alpha is ever changed.
	 */
	private Color dimColor;
	/**
	 * Everything that flips in the opening animation; open sets its origin to the panel centre.
	 */
	private Group panel;
	/**
	 * Child of panel holding the background, title, icons and labels, so they flip with the panel.
	 */
	private Group contents;
	/**
	 * Besides showing resources, a click on this button closes the panel in update.
	 */
	public UpgradeButton resourceCounter;
	private Image background;

	/** True while the reward panel is shown.
	 */
	public boolean shown = false;
	
	/**
	 * Height of the middle dark bars, 180.
	 */
	private int middleHeight;
	/**
	 * Total panel height, 362, used for layout, the outside-tap test and the lightning heights.
	 */
	private int panelHeight;
	
	/** Top-left piece of the panel background.
	 */
	private Image upgradeTopLeft;
	/** Top-middle piece of the panel background.
	 */
	private Image upgradeTopMid;
	/** Top-right piece of the panel background.
	 */
	private Image upgradeTopRight;
	/** Middle-left piece of the panel background.
	 */
	private Image upgradeMidLeft;
	/** Center piece of the panel background.
	 */
	private Image upgradeMidMid;
	/** Middle-right piece of the panel background.
	 */
	private Image upgradeMidRight;
	/** Bottom-left piece of the panel background.
	 */
	private Image upgradeBottomLeft;
	/** Bottom-middle piece of the panel background.
	 */
	private Image upgradeBottomMid;
	/** Bottom-right piece of the panel background.
	 */
	private Image upgradeBottomRight;
	
	/** Pieces of the dark bar behind the rewards.
	 */
	private Image topBarLeft;
	/**
	 * Each bar row is two 246-pixel halves that meet at the panel's centre line.
	 */
	private Image topBarRight;
	private Image midBarLeft;
	private Image midBarRight;
	/**
	 * Drawn with a vertical scale of -1, so the source image appears upside down.
	 */
	private Image flipBarLeft;
	private Image flipBarRight;
	private Image lowBarLeft;
	private Image lowBarRight;

	/** Button that doubles the rewards and closes the panel, shown on wide screens.
	 */
	private CardWidget rewardCounter;
	
	/** Button that closes the reward panel.
	 */
	private Button xIcon;
	
	/** Title displayed at top of reward panel.
	 */
	private BitmapLabel title;
	
	/** Step of the opening animation; at 5 the rewards are shown and the animation stops.
	 */
	private int stage = 0;

	/** Vertical scale the panel flips to next, 1 or -1.
	 */
	private int direction = -1;

	/** Time for current animation step, grows with each step.
	 */
	private float duration = 0.25f;

	/** Level the rewards are picked for; level - 200 indexes the tables below.
	 */
	private int level;
	

	/** First reward tile of each level.
	 */
	private final static int[] tileBases = new int[]{100, 104, 107, 111};

	/** Gift value for each level, used to work out reward amounts.
	 */
	private final static int[] slotCosts = new int[] {25000, 50000, 120000, 300000};

	/** Number of reward tiles of each level.
	 */
	private final static int[] slotLengths = new int[] {7, 7, 8, 8};
	
	/** Icons for each reward.
	 */
	private Image[] giftIcons = new Image[4];
	
	/** Labels for each reward.
	 */
	private ImageText[] giftLabels = new ImageText[4];
	
	/** Time left for the lightning effect.
	 */
	private float timer = 0f;

	/** Lightning actors.
	 */
	private Image[] lightnings = new Image[11];
	
	/** True if a lightning is placed at the side of the panel.
	 */
	private boolean[] lightningEdge = new boolean[11];

	/** True once the overlay has been set back after the lightning.
	 */
	private boolean overlayFaded = false;
	
	/** The four picked rewards.
	 */
	public UpgradeData rewards;
	
	/**
	 * Creates all actors used in the reward panel.
	 */
	public GiftPanel(final GameScreen game, final Stage stage) {
		this.game = game;
		this.stage2 = stage;
		
		root = new Group();
		// A white region tinted with the dark colour at alpha 0.75 makes the see-through overlay;
		// 0.75 is also the resting alpha that update fades back to.
		dimmer = new Image(game.saveManager.atlas.findRegion("white"));
		dimmer.setWidth(game.camera.width);
		dimmer.setHeight(game.camera.width);
		dimmer.setPosition(0, 0);
		dimmer.setColor(AssetLoader.DARK_COLOR.r, AssetLoader.DARK_COLOR.g, AssetLoader.DARK_COLOR.b, 0.75f);
		root.addActor(dimmer);
		this.dimColor = new Color(dimmer.getColor());
		// Bolts start at scale 0 and hidden, so they only appear once flashLightning animates
		// them.
		for (int i = 0; i < 11; i++) {
			lightnings[i] = new Image(game.saveManager.atlas.findRegion("rb-115e" + i));
			root.addActor(lightnings[i]);
			lightnings[i].setScale(0, 0);
			lightnings[i].setVisible(false);
		}
		// Each origin is the pivot for the bolt's scaling and rotation, and flashLightning also
		// compares it with half the image size to choose where the bolt goes; the edge flag picks
		// side placement and vertical mirroring.
		lightnings[0].setOrigin(86, 42);
		lightningEdge[0] = true;
		lightnings[1].setOrigin(57, 20);
		lightningEdge[1] = false;
		lightnings[2].setOrigin(47, 87);
		lightningEdge[2] = false;
		lightnings[3].setOrigin(45, 16);
		lightningEdge[3] = false;
		lightnings[4].setOrigin(23, 69);
		lightningEdge[4] = false;
		lightnings[5].setOrigin(16, 52);
		lightningEdge[5] = true;
		lightnings[6].setOrigin(40, 23);
		lightningEdge[6] = true;
		lightnings[7].setOrigin(15, 19);
		lightningEdge[7] = true;
		lightnings[8].setOrigin(17, 32);
		lightningEdge[8] = false;
		lightnings[9].setOrigin(15, 16);
		lightningEdge[9] = true;
		lightnings[10].setOrigin(15, 20);
		lightningEdge[10] = true;
		this.panel = new Group();
		root.addActor(panel);
		this.contents = new Group();
		panel.addActor(this.contents);
		this.resourceCounter = new UpgradeButton(game.saveManager.atlas.findRegion("resourcestart"), game.settings.pauseFlag, game.saveManager.atlas4, game.saveManager.atlas.findRegion("white"), panel, game.stageHelper);
		this.background = new Image(game.saveManager.atlas.findRegion("darkbgl"));
		this.background.setWidth(482f);
		this.contents.addActor(this.background);
		// middleHeight is 180; panelHeight is (int)(180 + 92 + 55 + 28 + 7) = 362.
		this.middleHeight = 360 / 2;
		this.panelHeight = (int) (180 + 92 + 55 + 28 + 7.0f);

		// Panel:
		final TextureRegion topBg = game.saveManager.atlas.findRegion("upgradebgt");
		// Each background row is cut into 145-pixel pieces: the left piece starts at the region's
		// left edge and the right piece starts at offset 207, so it ends 352 pixels in; the middle
		// piece is stretched to 290, giving 145 + 290 + 145 = 580.
		final TextureRegion topBgX = new TextureRegion(topBg.getTexture(), topBg.getRegionX(), topBg.getRegionY(), 580 / 4, 92);
		this.upgradeTopLeft = new Image(topBgX);
		panel.addActor(this.upgradeTopLeft);
		final TextureRegion topBgX2 = new TextureRegion(topBg.getTexture(), topBg.getRegionX() + 580 / 4, topBg.getRegionY(), 580 / 4, 92);
		this.upgradeTopMid = new Image(topBgX2);
		this.upgradeTopMid.setWidth(580 / 2);
		panel.addActor(this.upgradeTopMid);
		final TextureRegion topBgX3 = new TextureRegion(topBg.getTexture(), topBg.getRegionX() + 352 - 580 / 4, topBg.getRegionY(), 580 / 4, 92);
		this.upgradeTopRight = new Image(topBgX3);
		panel.addActor(this.upgradeTopRight);
		final TextureRegion midBg = game.saveManager.atlas.findRegion("upgradebgm");
		final TextureRegion midBgX = new TextureRegion(midBg.getTexture(), midBg.getRegionX(), midBg.getRegionY(), 580 / 4, 20);
		this.upgradeMidLeft = new Image(midBgX);
		// 362 - 92 - 55 = 215, so top, middle and bottom rows add up to exactly panelHeight.
		this.upgradeMidLeft.setHeight(this.panelHeight - 92 - 55);
		panel.addActor(this.upgradeMidLeft);
		final TextureRegion midBgX2 = new TextureRegion(midBg.getTexture(), midBg.getRegionX() + 580 / 4, midBg.getRegionY(), 580 / 4, 20);
		this.upgradeMidMid = new Image(midBgX2);
		this.upgradeMidMid.setHeight(this.upgradeMidLeft.getHeight());
		this.upgradeMidMid.setWidth(580 / 2);
		panel.addActor(this.upgradeMidMid);
		final TextureRegion midBgX3 = new TextureRegion(midBg.getTexture(), midBg.getRegionX() + 352 - 580 / 4, midBg.getRegionY(), 580 / 4, 20);
		this.upgradeMidRight = new Image(midBgX3);
		this.upgradeMidRight.setHeight(this.upgradeMidLeft.getHeight());
		panel.addActor(this.upgradeMidRight);
		final TextureRegion lowBg = game.saveManager.atlas.findRegion("upgradebgb");
		final TextureRegion lowBgX = new TextureRegion(lowBg.getTexture(), lowBg.getRegionX(), lowBg.getRegionY(), 580 / 4, 55);
		this.upgradeBottomLeft = new Image(lowBgX);
		panel.addActor(this.upgradeBottomLeft);
		final TextureRegion lowBgX2 = new TextureRegion(lowBg.getTexture(), lowBg.getRegionX() + 580 / 4, lowBg.getRegionY(), 580 / 4, 55);
		this.upgradeBottomMid = new Image(lowBgX2);
		this.upgradeBottomMid.setWidth(580 / 2);
		panel.addActor(this.upgradeBottomMid);
		final TextureRegion lowBgX3 = new TextureRegion(lowBg.getTexture(), lowBg.getRegionX() + 352 - 580 / 4, lowBg.getRegionY(), 580 / 4, 55);
		this.upgradeBottomRight = new Image(lowBgX3);
		panel.addActor(this.upgradeBottomRight);
		
		// Panel Horizontal Placement:
		this.upgradeTopLeft.setX(game.camera.width / 2 - 580 / 2);
		this.upgradeTopMid.setX(this.upgradeTopLeft.getX() + this.upgradeTopLeft.getWidth());
		this.upgradeTopRight.setX(this.upgradeTopMid.getX() + this.upgradeTopMid.getWidth());

		// Panel Vertical Placement:
		this.upgradeTopLeft.setY((int) (this.panelHeight / 2 + 360 - this.upgradeTopLeft.getHeight()));
		this.upgradeTopMid.setY(this.upgradeTopLeft.getY());
		this.upgradeTopRight.setY(this.upgradeTopLeft.getY());
		this.upgradeMidLeft.setX(this.upgradeTopLeft.getX());
		this.upgradeMidMid.setX(this.upgradeTopMid.getX());
		this.upgradeMidRight.setX(this.upgradeTopRight.getX());
		this.upgradeMidLeft.setY(this.upgradeTopLeft.getY() - this.upgradeMidLeft.getHeight());
		this.upgradeMidMid.setY(this.upgradeMidLeft.getY());
		this.upgradeMidRight.setY(this.upgradeMidLeft.getY());
		this.upgradeBottomLeft.setX(this.upgradeTopLeft.getX());
		this.upgradeBottomMid.setX(this.upgradeTopMid.getX());
		this.upgradeBottomRight.setX(this.upgradeTopRight.getX());
		this.upgradeBottomLeft.setY(this.upgradeMidLeft.getY() - this.upgradeBottomLeft.getHeight());
		this.upgradeBottomMid.setY(this.upgradeBottomLeft.getY());
		this.upgradeBottomRight.setY(this.upgradeBottomLeft.getY());
		
		// Panel Bar Images:
		final TextureRegion topBar = game.saveManager.atlas.findRegion("darkbgt");
		// Bar halves are 246 wide; the right half is read from offset 42 so it ends 288 pixels
		// into the source.
		final TextureRegion topBarX = new TextureRegion(topBar.getTexture(), topBar.getRegionX(), topBar.getRegionY(), 246, 28);
		this.topBarLeft = new Image(topBarX);
		panel.addActor(this.topBarLeft);
		final TextureRegion topBarX2 = new TextureRegion(topBar.getTexture(), topBar.getRegionX() + 288 - 246, topBar.getRegionY(), 246, 28);
		this.topBarRight = new Image(topBarX2);
		panel.addActor(this.topBarRight);
		final TextureRegion midBar = game.saveManager.atlas.findRegion("darkbgm");
		final TextureRegion midBarX = new TextureRegion(midBar.getTexture(), midBar.getRegionX(), midBar.getRegionY(), 246, 28);
		this.midBarLeft = new Image(midBarX);
		this.midBarLeft.setHeight(this.middleHeight);
		panel.addActor(this.midBarLeft);
		final TextureRegion midBarX2 = new TextureRegion(midBar.getTexture(), midBar.getRegionX() + 288 - 246, midBar.getRegionY(), 246, 28);
		this.midBarRight = new Image(midBarX2);
		this.midBarRight.setHeight(this.middleHeight);
		panel.addActor(this.midBarRight);
		final TextureRegion flipBar = game.saveManager.atlas.findRegion("darkbgt-d");
		final TextureRegion flipBarX = new TextureRegion(flipBar.getTexture(), flipBar.getRegionX(), flipBar.getRegionY(), 246, 28);
		this.flipBarLeft = new Image(flipBarX);
		// Mirroring about the image's own centre keeps the flipped bar in the same 246 x 28 box.
		this.flipBarLeft.setOrigin(this.flipBarLeft.getWidth() / 2f, this.flipBarLeft.getHeight() / 2f);
		this.flipBarLeft.setScale(1, -1);
		panel.addActor(this.flipBarLeft);
		final TextureRegion flipBarX2 = new TextureRegion(flipBar.getTexture(), flipBar.getRegionX() + 288 - 246, flipBar.getRegionY(), 246, 28);
		this.flipBarRight = new Image(flipBarX2);
		this.flipBarRight.setOrigin(this.flipBarRight.getWidth() / 2f, this.flipBarRight.getHeight() / 2f);
		this.flipBarRight.setScale(1, -1);
		panel.addActor(this.flipBarRight);
		// Panel Bar Horizontal Placement:
		this.topBarLeft.setX((int) (this.upgradeTopLeft.getX() + 580 / 2 - this.topBarLeft.getWidth()));
		this.topBarRight.setX(this.topBarLeft.getX() + this.topBarLeft.getWidth());
		// Panel Bar Vertical Placement:
		this.topBarLeft.setY((int) (this.upgradeTopLeft.getY() - this.upgradeTopLeft.getHeight() * 0.18f));
		this.topBarRight.setY(this.topBarLeft.getY());
		this.midBarLeft.setX(this.topBarLeft.getX());
		this.midBarRight.setX(this.topBarRight.getX());
		this.midBarLeft.setY(this.topBarLeft.getY() - this.midBarLeft.getHeight());
		this.midBarRight.setY(this.midBarLeft.getY());
		this.flipBarLeft.setX(this.topBarLeft.getX());
		this.flipBarRight.setX(this.topBarRight.getX());
		this.flipBarLeft.setY(this.midBarLeft.getY() - this.flipBarLeft.getHeight());
		this.flipBarRight.setY(this.flipBarLeft.getY());
		
		final TextureRegion lowBar = game.saveManager.atlas.findRegion("darkbgm-d");
		final TextureRegion lowBarX = new TextureRegion(lowBar.getTexture(), lowBar.getRegionX(), lowBar.getRegionY(), 246, 28);
		this.lowBarLeft = new Image(lowBarX);
		panel.addActor(this.lowBarLeft);
		final TextureRegion lowBarX2 = new TextureRegion(lowBar.getTexture(), lowBar.getRegionX() + 288 - 246, lowBar.getRegionY(), 246, 28);
		this.lowBarRight = new Image(lowBarX2);
		panel.addActor(this.lowBarRight);
		// The low bars are 0.7 of the counter's icon height tall and sit directly on top of the
		// flipped bars, at 224 + 28 = 252.
		this.lowBarLeft.setHeight(this.resourceCounter.getIconHeight() * 0.7f);
		this.lowBarRight.setHeight(this.resourceCounter.getIconHeight() * 0.7f);
		this.lowBarLeft.setX(this.topBarLeft.getX());
		this.lowBarRight.setX(this.topBarRight.getX());
		this.lowBarLeft.setY(this.flipBarLeft.getY() + this.flipBarLeft.getHeight());
		this.lowBarRight.setY(this.lowBarLeft.getY());
		
		// Panel Widgets:
		this.resourceCounter.setColor(GameScreen.colorGreen.r, GameScreen.colorGreen.g, GameScreen.colorGreen.b, GameScreen.colorGreen.a);
		this.resourceCounter.setZIndex(1000);
		this.resourceCounter.setVisible6(true);
		// A currency text shorter than 10 characters is used as the doubling button's caption;
		// longer text falls back to "X 2".
		this.rewardCounter = game.settings.currencyText.length() < 10 ? new CardWidget(game.saveManager.atlas.findRegion("rewardspeed"), game.saveManager.atlas.findRegion("rewarded"), game.settings.currencyText, game.saveManager.atlas4, game.saveManager.atlas.findRegion("white"), panel, game.stageHelper)
				: new CardWidget(game.saveManager.atlas.findRegion("rewardspeed"), game.saveManager.atlas.findRegion("rewarded"), "X 2", game.saveManager.atlas4, game.saveManager.atlas.findRegion("white"), panel, game.stageHelper);
		this.rewardCounter.zOffset = -2;
		this.rewardCounter.offsetY = 4;
		this.rewardCounter.setTint(0.91764706f, 0.91764706f, 0.91764706f, 1f);
		this.rewardCounter.setZIndex(1000);
		this.rewardCounter.setShown(true);
		this.xIcon = new Button(game.saveManager.atlas.findRegion("resourcex"), game.saveManager.atlas.findRegion("white"), panel, game.stageHelper);
		// Puts the X in the panel's top-right corner with 0.85 of its width inside the panel; the
		// vertical offset also uses the width.
		this.xIcon.setX((int) (this.upgradeTopLeft.getX() + 580 - this.xIcon.getWidth() * 0.85f));
		this.xIcon.setY((int) (this.upgradeBottomLeft.getY() + this.panelHeight - this.xIcon.getWidth() * 0.85f));
		this.xIcon.setVisible4(true);

		// On wide screens the counter sits near the bars' left end and the doubling button near
		// their right end (493 is one past the 492-pixel bar span); on narrow screens the counter
		// is centred on 246 and the doubling button is hidden.
		if (game.game.isWide()) {
			this.resourceCounter.setX((int) (this.topBarLeft.getX() + this.resourceCounter.getIconWidth() / 4));
			this.rewardCounter.setX((int) (this.topBarLeft.getX() + 493 - this.rewardCounter.getWidthInt() * 1.25f));
			this.rewardCounter.setShown(true);
		} else {
			// Narrow screens:
			this.resourceCounter.setX((int) (this.topBarLeft.getX() + 246 - this.resourceCounter.getIconWidth() / 2));
			this.rewardCounter.setShown(false);
		}
		// 224 + 28 * 0.25 = 231; the doubling button is then aligned to the counter's icon.
		this.resourceCounter.setY((int) (this.flipBarLeft.getY() + this.flipBarLeft.getHeight() * 0.25f));
		this.rewardCounter.setY(this.resourceCounter.getIconY());
		
		// Panel Label Contents:
		this.background.setX(this.topBarLeft.getX() + 246 - this.background.getWidth() / 2f);
		this.background.setY(this.lowBarLeft.getY() + this.lowBarLeft.getHeight() -this.background.getHeight());
		this.title = new BitmapLabel("-", game.saveManager.atlas4, this.contents);
		this.title.shadowOffsetX = 0;
		this.title.shadowOffsetY = 2;
		// Must run after the X button exists, because setTitle reads its width.
		this.setTitle(game.settings.gameTitle);
		// The four labels are built once and only retexted later, while icons are rebuilt on each
		// change.
		for (int i = 0; i < 4; i++) {
			this.giftLabels[i] = new ImageText("-", game.saveManager.atlas4, contents);
			this.giftLabels[i].setTextVisible(true);
		}
		
		// Afterwards:
		this.rewards = new UpgradeData(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0L);
		
		// Orders the overlay below the panel and the panel's contents above its background pieces.
		root.setZIndex(0);
		panel.setZIndex(50);
		this.contents.setZIndex(100);
	}
	
	
	// ANIMATION HELPERS.
	

	/** Flickers the dark overlay and plays every lightning bolt that is not already animating.
	 */
	private void flashLightning() {
		// A new fade starts only after the previous one ends, so the overlay alpha drifts to a new
		// random target every 0.35 s, in the range [0.65, 0.95).
		if (!dimmer.hasActions()) {
			ColorAction action = new ColorAction();
			final float randomValue = ((float) game.seededRandom.nextFloat()) * 0.30f + 0.65f;
			action.setColor(dimmer.getColor());
			dimColor.a = randomValue;
			action.setEndColor(dimColor);
			action.setDuration(0.35f);
			dimmer.addAction(action);
		}
		for (int i = 0; i < 11; i++) {
			// A bolt still running its sequence is skipped; it becomes ready again after its final
			// visible(false) step, so each bolt replays roughly once per second while the timer
			// runs.
			if (!lightnings[i].hasActions()) {
				// Reset lightning opacity and position:
				if ((i % 2) == 0) {
					game.saveManager.playSound("lightning");
				}
				int targetX, targetY;
				// Normal bolts get a random horizontal mirror at 3x height; edge bolts keep x at 3
				// and get a random vertical mirror instead.
				targetX = game.seededRandom.nextBoolean() ? -3 : 3;
				if (lightningEdge[i]) {
					targetY = targetX;
					targetX = 3;
				} else {
					targetY = 3;
				}
				// nextInt(40) gives 0..39, so the tilt ranges from -20 to 19 degrees.
				lightnings[i].setRotation(game.seededRandom.nextInt(40) - 20);
				if (!lightningEdge[i]) {
					// Normal bolts land anywhere across the 580-pixel panel; edge bolts whose
					// origin is in their left half go to centre + 203, the rest to the panel's
					// left edge.
					lightnings[i].setX(game.camera.width / 2 - 580 / 2 + game.seededRandom.nextInt(580));
				} else {
					if (lightnings[i].getOriginX() < lightnings[i].getWidth() / 2f) {
						lightnings[i].setX(game.camera.width / 2 + 406 / 2);
					} else {
						lightnings[i].setX(game.camera.width / 2 - 580 / 2);
					}
				}
				if (!lightningEdge[i]) {
					// A normal bolt with its origin in its lower half starts at 360 + 90 = 450,
					// otherwise at 360 - 181 = 179; edge bolts sit at 360.
					if (lightnings[i].getOriginY() < lightnings[i].getHeight() / 2f) {
						lightnings[i].setY(360 + this.panelHeight / 4);
					} else {
						lightnings[i].setY(360 - this.panelHeight / 2);
					}
				} else {
					lightnings[i].setY(360);
				}
				lightnings[i].setVisible(true);
				// Animate a flickering, growing lightning bolt:
				lightnings[i].addAction(Actions.sequence(
						Actions.delay(game.seededRandom.nextFloat() / 3f * 1f),
						Actions.parallel(
								Actions.fadeIn(1f / 8f),
								Actions.scaleTo(targetX, targetY, 1f / 4f)
								),
						Actions.delay(1f / 20f),
						Actions.scaleTo(targetX * 1.1f, targetY * 1.1f, 1f / 8f),
						Actions.scaleTo(targetX * 0.9f, targetY * 0.9f, 1f / 8f),
						Actions.scaleTo(targetX * 1.1f, targetY * 1.1f, 1f / 8f),
						Actions.scaleTo(targetX, targetY, 1f / 8f),
						Actions.parallel(
								Actions.fadeOut(0.075f),
								Actions.scaleTo(0, 0, 0.075f)
								),
						Actions.visible(false)
						));
			}
		}
	}

	/** Shows random placeholder icons with hidden amounts in the four reward slots.
	 */
	private void randomizeGiftIcons() {
		for (int i = 0; i < 4; i++) {
			// The old icon is taken out of contents first, otherwise each step would stack another
			// image in the slot.
			if (giftIcons[i] != null) {
				giftIcons[i].setVisible(false);
				giftIcons[i].remove();
				giftIcons[i] = null;
			}
			// Choose any of the possible rewards for a covered up icon:
			int randomId = game.seededRandom.nextInt(ui.InventoryPanel.slotIds.length);
			giftIcons[i] = new Image(game.saveManager.atlas.findRegion("rs-" + ui.InventoryPanel.slotIds[randomId]));
			final float w = giftIcons[i].getWidth();
			final float h = giftIcons[i].getHeight();
			// The longer side becomes 98 and the other keeps the ratio: 120 x 60 becomes 98 x 49,
			// and 60 x 120 becomes 49 x 98.
			if (w > h) {
				// Resize to fit within the 98 pixel slot.
				giftIcons[i].setWidth(98);
				giftIcons[i].setHeight(98 / w * h);
			} else {
				giftIcons[i].setWidth(98 / h * w);
				giftIcons[i].setHeight(98);
			}
			this.contents.addActor(giftIcons[i]);
			// Hide reward label:
			this.giftLabels[i].setText("???", game.saveManager.atlas4, this.contents);
			this.giftLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
			// Moves reward labels and icons into position:
			this.giftIcons[i].setX(this.flipBarLeft.getX() - 49.3f + 591.6f / 5 * (i + 1) - this.giftIcons[i].getWidth() / 2);
			// Each label is centred under its icon at twice the background's height above the
			// background's bottom; the icon's centre sits 1.5 label heights plus 49 above the
			// label.
			this.giftLabels[i].setX(this.giftIcons[i].getX() + this.giftIcons[i].getWidth() / 2 - this.giftLabels[i].getTextWidth() / 2);
			this.giftLabels[i].setY(this.background.getY() + this.background.getHeight() * 2);
			this.giftIcons[i].setY(this.giftLabels[i].getY() + this.giftLabels[i].getTextHeight() * 1.5f + 98 / 2 - this.giftIcons[i].getHeight() / 2);
		}
	}
	
	/** Picks four random rewards for the current level from up to nine candidates.
	 */
	private void pickRewards() {
		// Select from a list of tiles unlocked this level.
		int currentLevel = level - 200;
		// dropLevel stays fixed for the special chance and the cost lookup while currentLevel
		// walks downward.
		int dropLevel = level - 200;
		// stores reward choices.
		int[] choices = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		int chosen = 0;
		boolean rewardChosen;
		// Try to find a selection of normal rewards:
		while (currentLevel >= 0 && chosen <= 7) {
			// Pick unique (from higher to lower).
			for (int x = 0; x < slotLengths[currentLevel]; x++) {
				// chosen < 8 keeps slot 8 free, and the bound of 119 limits picks to tiles 100 to
				// 118.
				if (chosen < 8 && game.randomizer.unlocked[tileBases[currentLevel] + x]
				                                           && tileBases[currentLevel] + x < 119) {
					rewardChosen = false;
					for (int y = 0; y < 8 && !rewardChosen; y++) {
						if (choices[y] == tileBases[currentLevel] + x) {
							rewardChosen = true;
						}
					}
					// Add valid item:
					if (!rewardChosen) {
						choices[chosen] = tileBases[currentLevel] + x;
						chosen++;
					}
				}
			}
			// Choose from a lower level.
			if (chosen < 8) {
				currentLevel--;
			}
		}
		
		// Three separate rolls: 15% gives 190; otherwise 12% gives 191 (10.2% overall); otherwise
		// 5 + dropLevel percent gives 302 (at dropLevel 3, 8%, about 6% overall); otherwise there
		// is no special.
		if (game.seededRandom.nextInt(100) < 15) {
			choices[8] = 190;
		} else if (game.seededRandom.nextInt(100) < 12) {
			choices[8] = 191;
		} else if (game.seededRandom.nextInt(100) < 5 + dropLevel) {
			choices[8] = 302;
		}
			
		// Collect the candidates:
		final List<Integer> rewardList = new ArrayList<>();
		// Empty -1 slots are skipped, so the list holds only real candidates.
		for (int i = 0; i < 9; i++) {
			if (choices[i] != -1) {
				rewardList.add(choices[i]);
			}
		}
			
		// Shuffle the reward list:
		Collections.shuffle(rewardList);
		
		// Take the first four and randomize their amounts:
		for (int i = 0; i < 4; i++) {
			// rewardList.get needs at least four candidates to have been collected.
			this.rewards.iconIds[i] = rewardList.get(i);
			// Example: a cost of 25000 at price 300 gives ceil(83.33) = 84; ceil(84 / 5) = 17 plus
			// 0 to 2 gives 17 to 19, times 5 gives 85, 90 or 95, so normal amounts are always
			// multiples of 5.
			int tileRatePrice = (int) Math.ceil((float) slotCosts[dropLevel] / game.randomizer.prices[this.rewards.iconIds[i]]);
			int giftAmount = ((int) Math.ceil((float) tileRatePrice / 5f) + game.seededRandom.nextInt(3)) * 5;
			// The special rewards get 1 or 2 instead; giftAmount and its random draw are still
			// computed for them.
			if (this.rewards.iconIds[i] == 191 || this.rewards.iconIds[i] == 190 || this.rewards.iconIds[i] == 302) {
				// Special cases of 1 or 2!
				this.rewards.amounts[i] = game.seededRandom.nextInt(2) + 1;
			} else {
				this.rewards.amounts[i] = giftAmount;
			}
		}
		rewardList.clear();
	}
	
	/** Shows the picked rewards and their amounts in the four slots.
	 */
	private void showRewards() {
		for (int i = 0; i < 4; i++) {
			// Same fitting and slot layout as randomizeGiftIcons, but with the picked id and the
			// real amount.
			if (giftIcons[i] != null) {
				giftIcons[i].setVisible(false);
				giftIcons[i].remove();
				giftIcons[i] = null;
			}
			giftIcons[i] = new Image(game.saveManager.atlas.findRegion("rs-" + this.rewards.iconIds[i]));
			final float w = giftIcons[i].getWidth();
			final float h = giftIcons[i].getHeight();
			if (w > h) {
				// Resize to fit within the 98 pixel slot.
				giftIcons[i].setWidth(98);
				giftIcons[i].setHeight(98 / w * h);
			} else {
				giftIcons[i].setWidth(98 / h * w);
				giftIcons[i].setHeight(98);
			}
			this.contents.addActor(giftIcons[i]);
			// Resets and changes the label color for display:
			this.giftLabels[i].setText("" + this.rewards.amounts[i], game.saveManager.atlas4, this.contents);
			this.giftLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
			// Moves reward labels and icons into position.
			this.giftIcons[i].setX(this.flipBarLeft.getX() - 49.3f + 591.6f / 5 * (i + 1) - this.giftIcons[i].getWidth() / 2);
			this.giftLabels[i].setX(this.giftIcons[i].getX() + this.giftIcons[i].getWidth() / 2 - this.giftLabels[i].getTextWidth() / 2);
			this.giftLabels[i].setY(this.background.getY() + this.background.getHeight() * 2);
			this.giftIcons[i].setY(this.giftLabels[i].getY() + this.giftLabels[i].getTextHeight() * 1.5f + 98 / 2 - this.giftIcons[i].getHeight() / 2);
		}
		// Places the counters again using the constructor's wide or narrow rule.
		if (game.game.isWide()) {
			this.resourceCounter.setX((int) (this.topBarLeft.getX() + this.resourceCounter.getIconWidth() / 4));
			this.rewardCounter.setX((int) (this.topBarLeft.getX() + 493 - this.rewardCounter.getWidthInt() * 1.25f));
			this.rewardCounter.setShown(true);
		} else {
			// Narrow screens:
			this.resourceCounter.setX((int) (this.topBarLeft.getX() + 246 - this.resourceCounter.getIconWidth() / 2));
			this.rewardCounter.setShown(false);
		}
	}
	
	/** Handles closing the panel and doubling the rewards, then steps the opening animation and the lightning.
	 */
	public void update(final float delta) {
		// True if tapped outside of the rewards panel:
		boolean clickedOff = false;
		// A non-null tapCell marks a tap this frame; the viewport unprojects the screen touch into
		// world units, and a point outside the 580 x 362 panel rectangle counts as closing.
		if (game.world.tapCell != null) {
			final Vector3 touch = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0f);
			game.camera.viewport.unproject(touch);
			clickedOff = touch.x < this.upgradeTopLeft.getX() || touch.x > this.upgradeTopLeft.getX() + 580
					|| touch.y < this.upgradeBottomLeft.getY() || touch.y > this.upgradeBottomLeft.getY() + this.panelHeight;
		}
		// With short-circuiting, resourceCounter.consumeClick is not called in a frame where the X
		// click or an outside tap already decides.
		boolean xClicked = this.xIcon.consumeClick() || clickedOff || this.resourceCounter.consumeClick();
		if (xClicked) {
			// Register rewards of all four kinds:
			for (int i = 0; i < 4; i++) {
				// Each reward is credited to the randomizer, then the whole set goes to the battle
				// state.
				game.randomizer.addValue(this.rewards.iconIds[i], this.rewards.amounts[i]);
			}
			game.battleState.applyRewards(this.rewards);
			game.saveManager.playSound("xout");
		}
		// The doubling button doubles all four amounts, schedules a tutorial step and then closes
		// like the X.
		if (this.rewardCounter.update()) {
			for (int i = 0; i < 4; i++) {
				this.rewards.amounts[i] *= 2;
			}
			game.tutorial.schedule(113, 0, 0, 0);
			xClicked = true;
		}
		
		// Hide the panel once closed:
		if (xClicked == true) {
			game.level.board.hideHighlights();
			this.setShown(false);
			game.pauseFlag = true;
			game.saveManager.playSound("xout");
		}
		
		// Stages 0 to 4 each collapse the panel to scale 0 and reopen it to the opposite sign,
		// ending on +1 (upright) after stage 4; stage 5 means the animation is done.
		if (this.stage < 5) {
			if (!this.panel.hasActions()) {
				// Depends on scaleTo ending exactly at 0 once the panel has no actions, which
				// marks the end of a collapse.
				if (this.panel.getScaleY() == 0f) {
					// Finished collapsing, flip to the other side:
					if (this.direction == -1) {
						this.direction = 1;
					} else {
						this.direction = -1;
					}
					// Worked timings: the open steps take 0.125, 0.1475, 0.17 and 0.1925 s, and
					// the final open takes 0.43 * 3.5 = 1.505 s with a slow-down ease.
					if (this.stage == 4) {
						// Last step: show the picked rewards and slowly open the panel.
						showRewards();
						panel.addAction(Actions.sequence(
								Actions.scaleTo(1, this.direction, this.duration * 3.5f, Interpolation.pow2Out)
								));
					} else {
						// direction is -1 on stages 1 and 3, so fresh placeholders appear while
						// the panel is mirrored.
						if (this.direction == -1) {
							// Show new placeholder icons while flipped.
							randomizeGiftIcons();
						}
						panel.addAction(Actions.scaleTo(1, this.direction, this.duration / 2f, Interpolation.sine));
						// The sound is queued on root rather than panel, so it does not delay the
						// panel.hasActions check; it plays about 0.385 * 0.85 = 0.33 s after this
						// step starts.
						if (this.stage == 3) {
							// Play the closing sound shortly before this step ends:
							root.addAction(Actions.sequence(
									Actions.delay(this.duration * 0.85f),
									Actions.run(new Runnable() {
										public void run() {
											game.saveManager.playSound("giftend");
										}
									})
									));
						}
					}
					// duration grows 0.25, 0.295, 0.34, 0.385, 0.43, ending at 0.475.
					this.duration += 0.045f;
					this.stage++;
				} else {
					// Shrink to center:
					panel.addAction(Actions.scaleTo(1, 0f, this.duration / 2f, Interpolation.pow2In));
				}
			}
		}
		
		// open sets the timer to 1.5 s, so the lightning runs for about the first 1.5 s of the
		// animation.
		if (this.timer > 0) {
			// Keep the lightning going while the timer runs.
			flashLightning();
		} else if (!overlayFaded) {
			// Set the overlay back to its normal darkness.
			overlayFaded = true;
			dimmer.clearActions();
			ColorAction action = new ColorAction();
			action.setColor(dimmer.getColor());
			dimColor.a = 0.75f;
			action.setEndColor(dimColor);
			action.setDuration(0.75f);
			dimmer.addAction(action);
		}
		// The timer keeps falling below zero, but only its sign is checked.
		this.timer -= delta;
	}

	// INTERACTION HELPERS.
	
	/** Resets the panel for the given level, picks the rewards and starts the opening animation.
	 */
	public void open(final int level) {
		// Does not attach the popup to the stage; call setShown(true) for that.
		this.level = level;
		this.stage = 0;
		this.duration = 0.25f;
		this.direction = -1;
		// A Y scale of 0 makes the first update see a finished collapse and start stage 0 at once.
		this.panel.setScale(1, 0);
		// The origin is the panel centre, x centre and 179 + 181 = 360, so every flip pivots in
		// the middle.
		this.panel.setOrigin(this.upgradeBottomLeft.getX() + 580 / 2, this.upgradeBottomLeft.getY() +  this.panelHeight / 2);
		// Rewards are picked before the placeholders are drawn; both draw from seededRandom.
		pickRewards();
		randomizeGiftIcons();
		for (int i = 0; i < 11; i++) {
			lightnings[i].setScale(0, 0);
			lightnings[i].setVisible(false);
		}
		this.overlayFaded = false;
		// 0.25 * 6 = 1.5 s of lightning.
		this.timer = this.duration * 6f;
		// Clears leftover actions, including a pending sound, so an earlier run cannot block the
		// new animation.
		this.root.clearActions();
		this.panel.clearActions();
	}

	public void setTitle(final String text) {
		this.title.setText(text, game.saveManager.atlas4, this.contents);
		float scale = 1.4f;
		this.title.setScale3(scale, scale);
		// Shrinks the title in 0.1 steps from 1.4 until it fits in 580 minus 1.6 X-button widths,
		// keeping clear of the X.
		while (this.title.getTextWidth() > (580 - (xIcon.getWidth() * 1.6f))) {
			scale -= 0.1f;
			this.title.setScale3(scale, scale);
		}
		this.title.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
		this.title.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
		this.title.setLayer(1);
		this.title.layoutX(this.upgradeTopLeft.getX() + 580 / 2 - this.title.getTextWidth() / 2f);
		// Raises the title by its maximum height times how much it shrank: at scale 1.2 it rises
		// by 0.2 of that height.
		final float scaleOffset = 1.4f - this.title.getScaleX();
		this.title.layoutY(this.upgradeTopLeft.getY() + this.upgradeTopLeft.getHeight() * 0.2f + this.title.getMaxHeight() * scaleOffset);
	}
	
	public void setShown(final boolean visible) {
		if (visible) {
			// The parent check keeps a second call from adding the root to the stage twice.
			if (!this.root.hasParent()) {
				// Add to the stage.
				stage2.addActor(this.root);
				this.root.setVisible(true);
			}
		} else {
			// Hiding stops the overlay and bolt actions, but panel actions and the timer are reset
			// only by the next open.
			this.root.setVisible(false);
			this.root.remove();
			this.dimmer.clearActions();
			for (int i = 0; i < 11; i++) {
				lightnings[i].clearActions();
			}
		}
		this.shown = visible;
		// isTutorialDone is set to match visibility on every call.
		game.isTutorialDone = visible;
	}
	
}
