/*
 * Builds a settings panel on a Stage from a three-by-three frame 580 pixels wide centred on the
 * camera width. Inside the frame sit a dark box with a mirrored lower half, sound and music
 * sliders, a title, a link label and a close button. The constructor lays everything out once in
 * absolute stage coordinates. setShown attaches the root group to the stage or detaches it. update
 * is meant to run each frame while the panel is shown: it polls the close button, taps outside the
 * frame, the link and both sliders. Slider changes are written straight into game.saveManager, and
 * music changes also drive game.effectTables.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

public class UpgradePanel12 {
	/**
	 * Mirrors the last argument passed to setShown.
	 */
	public boolean visible = false;
	
	private int frame = 0;

	private GameScreen game;
	private Stage stage;
	/**
	 * root holds the frame art and close button; content, a child of root, holds the title,
	 * sliders, bar and link and is raised to z-index 100 so it draws above the art.
	 */
	private Group root, content;
	
	/**
	 * panelHeight is the height of the upper dark fill; totalHeight is the full frame height used
	 * for hit testing: 194+92+55+23+8.74 truncates to 372.
	 */
	private int panelHeight, totalHeight;

	private Image upgradeTop, upgradeTopMid, upgradeTopEnd;
	private Image upgradeMid, upgradeMidMid, upgradeMidEnd;
	private Image upgradeBottom, upgradeBottomMid, upgradeBottomEnd;
	
	private Image darkTop, darkTopEnd, darkMid, darkMidEnd;
	private Image darkTopFlipped, darkTopEndFlipped, darkMidFlipped, darkMidEndFlipped;
	
	private Button resourceCounter;
	private BitmapLabel titleLabel;
	
	public SlideBar soundVolume, musicVolume;
	private Image darkBar;
	
	private ImageText valueLabel;
	private ClickableImage toggleButton;
	
	/**
	 * In the shown code this is only touched to hide it when this panel closes.
	 */
	private UpgradePanel10 buttons;
	
	
	public UpgradePanel12(GameScreen game, Stage stage) {
		this.game = game;
		this.stage = stage;		
		
		root = new Group();
		content = new Group();
		root.addActor(content);
		
		panelHeight = 194;
		totalHeight = (int)(panelHeight + 92 + 55 + 23 + 8.74f);
		
		TextureRegion textureRegion = this.game.saveManager.atlas.findRegion("upgradebgt");
		// Each row texture is cut into a 145-wide left cap, a middle piece stretched to 580-290 =
		// 290, and a right cap taken from x 352-145 = 207, so the three pieces span 580 pixels.
		TextureRegion frameTextureRegion = new TextureRegion(textureRegion.getTexture(), textureRegion.getRegionX(), textureRegion.getRegionY(), 145, 92);
		upgradeTop = new Image(frameTextureRegion);
		root.addActor(upgradeTop);
		
		frameTextureRegion = new TextureRegion(textureRegion.getTexture(), textureRegion.getRegionX() + 145, textureRegion.getRegionY(), 145, 92);
		upgradeTopMid = new Image(frameTextureRegion);
		upgradeTopMid.setWidth(580 - 2 * 145);
		root.addActor(upgradeTopMid);
		
		frameTextureRegion = new TextureRegion(textureRegion.getTexture(), textureRegion.getRegionX() + 352 - 145, textureRegion.getRegionY(), 145, 92);
		upgradeTopEnd = new Image(frameTextureRegion);
		root.addActor(upgradeTopEnd);
		
		textureRegion = this.game.saveManager.atlas.findRegion("upgradebgm");
		// The middle row is a 20-pixel-tall slice stretched to totalHeight minus both caps:
		// 372-92-55 = 225.
		frameTextureRegion = new TextureRegion(textureRegion.getTexture(), textureRegion.getRegionX(), textureRegion.getRegionY(), 145, 1 * 20);
		upgradeMid = new Image(frameTextureRegion);
		upgradeMid.setHeight(totalHeight - 92 - 55);
		root.addActor(upgradeMid);
		
		frameTextureRegion = new TextureRegion(textureRegion.getTexture(), textureRegion.getRegionX() + 145, textureRegion.getRegionY(), 145, 1 * 20);
		upgradeMidMid = new Image(frameTextureRegion);
		upgradeMidMid.setHeight(upgradeMid.getHeight());
		upgradeMidMid.setWidth(580 - 2 * 145);
		root.addActor(upgradeMidMid);
		
		frameTextureRegion = new TextureRegion(textureRegion.getTexture(), textureRegion.getRegionX() + 352 - 145, textureRegion.getRegionY(), 145, 1 * 20);
		upgradeMidEnd = new Image(frameTextureRegion);
		upgradeMidEnd.setHeight(upgradeMid.getHeight());
		root.addActor(upgradeMidEnd);
		
		textureRegion = this.game.saveManager.atlas.findRegion("upgradebgb");
		frameTextureRegion = new TextureRegion(textureRegion.getTexture(), textureRegion.getRegionX(), textureRegion.getRegionY(), 145, 55);
		upgradeBottom = new Image(frameTextureRegion);
		root.addActor(upgradeBottom);
		
		frameTextureRegion = new TextureRegion(textureRegion.getTexture(), textureRegion.getRegionX() + 145, textureRegion.getRegionY(), 145, 55);
		upgradeBottomMid = new Image(frameTextureRegion);
		upgradeBottomMid.setWidth(580 - 2 * 145);	
		root.addActor(upgradeBottomMid);
		
		frameTextureRegion = new TextureRegion(textureRegion.getTexture(), textureRegion.getRegionX() + 352 - 145, textureRegion.getRegionY(), 145, 55);
		upgradeBottomEnd = new Image(frameTextureRegion);		
		root.addActor(upgradeBottomEnd);
		
		// Centres the frame horizontally and vertically around y 360. With totalHeight 372 the top
		// row sits at 186+360-92 = 454, the middle row at 229 and the bottom row at 174, so the
		// frame spans y 174 to 546.
		upgradeTop.setX(this.game.camera.width / 2 - 580 / 2);
		upgradeTopMid.setX(upgradeTop.getX() + upgradeTop.getWidth());
		upgradeTopEnd.setX(upgradeTopMid.getX() + upgradeTopMid.getWidth());
		upgradeTop.setY((int)(totalHeight / 2 + 360 - upgradeTop.getHeight()));
		upgradeTopMid.setY(upgradeTop.getY());
		upgradeTopEnd.setY(upgradeTop.getY());
		
		upgradeMid.setX(upgradeTop.getX());
		upgradeMidMid.setX(upgradeTopMid.getX());
		upgradeMidEnd.setX(upgradeTopEnd.getX());
		upgradeMid.setY(upgradeTop.getY() - upgradeMid.getHeight());
		upgradeMidMid.setY(upgradeMid.getY());
		upgradeMidEnd.setY(upgradeMid.getY());
		
		upgradeBottom.setX(upgradeTop.getX());
		upgradeBottomMid.setX(upgradeTopMid.getX());
		upgradeBottomEnd.setX(upgradeTopEnd.getX());
		upgradeBottom.setY(upgradeMid.getY() - upgradeBottom.getHeight());
		upgradeBottomMid.setY(upgradeBottom.getY());
		upgradeBottomEnd.setY(upgradeBottom.getY());
		
		textureRegion = this.game.saveManager.atlas.findRegion("darkbgt");
		// Dark pieces are 288-42 = 246 wide; the right half is sliced from x 42 of the region, so
		// the two halves form a 492-wide box.
		frameTextureRegion = new TextureRegion(textureRegion.getTexture(), textureRegion.getRegionX(), textureRegion.getRegionY(), 288 - 2 * 21, 23);
		darkTop = new Image(frameTextureRegion);
		root.addActor(darkTop);
		
		frameTextureRegion = new TextureRegion(textureRegion.getTexture(), textureRegion.getRegionX() + 288 - 246, textureRegion.getRegionY(), 288 - 2 * 21, 23);
		darkTopEnd = new Image(frameTextureRegion);
		root.addActor(darkTopEnd);
		
		textureRegion = this.game.saveManager.atlas.findRegion("darkbgm");
		frameTextureRegion = new TextureRegion(textureRegion.getTexture(), textureRegion.getRegionX(), textureRegion.getRegionY(), 288 - 2 * 21, 28);
		darkMid = new Image(frameTextureRegion);
		darkMid.setHeight(panelHeight);
		root.addActor(darkMid);
		
		frameTextureRegion = new TextureRegion(textureRegion.getTexture(), textureRegion.getRegionX() + 288 - 246, textureRegion.getRegionY(), 288 - 2 * 21, 28);
		darkMidEnd = new Image(frameTextureRegion);
		darkMidEnd.setHeight(panelHeight);
		root.addActor(darkMidEnd);
		
		TextureRegion flippedTextureRegion = this.game.saveManager.atlas.findRegion("darkbgt-d");
		TextureRegion flippedFrameTextureRegion = new TextureRegion(flippedTextureRegion.getTexture(), flippedTextureRegion.getRegionX(), flippedTextureRegion.getRegionY(), 288 - 2 * 21, 23);
		darkTopFlipped = new Image(flippedFrameTextureRegion);
		// Mirrored vertically about its own centre, so it keeps its layout box but draws upside
		// down.
		darkTopFlipped.setOrigin(darkTopFlipped.getWidth() / 2, darkTopFlipped.getHeight() / 2);
		darkTopFlipped.setScale(1.0f, -1.0f);
		root.addActor(darkTopFlipped);
		
		flippedFrameTextureRegion = new TextureRegion(flippedTextureRegion.getTexture(), flippedTextureRegion.getRegionX() + 288 - 246, flippedTextureRegion.getRegionY(), 288 - 2 * 21, 23);
		darkTopEndFlipped = new Image(flippedFrameTextureRegion);
		darkTopEndFlipped.setOrigin(darkTopEndFlipped.getWidth() / 2, darkTopEndFlipped.getHeight() / 2);
		darkTopEndFlipped.setScale(1.0f, -1.0f);
		root.addActor(darkTopEndFlipped);
		
		// The inner box starts 43 pixels in from the frame's left edge; its top strip's bottom is
		// 18% of the 92-pixel top row below that row, e.g. 454-16.56 truncated to 437. darkMid
		// then starts at 243 and the flipped strip at 220.
		darkTop.setX((int)(upgradeTop.getX() + 43.0f));
		darkTopEnd.setX(darkTop.getX() + darkTop.getWidth());
		darkTop.setY((int)(upgradeTop.getY() - upgradeTop.getHeight() * 0.18f));
		darkTopEnd.setY(darkTop.getY());
		
		darkMid.setX(darkTop.getX());
		darkMidEnd.setX(darkTopEnd.getX());
		darkMid.setY(darkTop.getY() - darkMid.getHeight());
		darkMidEnd.setY(darkMid.getY());

		darkTopFlipped.setX(darkTop.getX());
		darkTopEndFlipped.setX(darkTopEnd.getX());
		darkTopFlipped.setY(darkMid.getY() - darkTopFlipped.getHeight());
		darkTopEndFlipped.setY(darkTopFlipped.getY());
		
		flippedTextureRegion = this.game.saveManager.atlas.findRegion("darkbgm-d");
		flippedFrameTextureRegion = new TextureRegion(flippedTextureRegion.getTexture(), flippedTextureRegion.getRegionX(), flippedTextureRegion.getRegionY(), 288 - 2 * 21, 28);
		darkMidFlipped = new Image(flippedFrameTextureRegion);
		root.addActor(darkMidFlipped);
		
		flippedFrameTextureRegion = new TextureRegion(flippedTextureRegion.getTexture(), flippedTextureRegion.getRegionX() + 288 - 246, flippedTextureRegion.getRegionY(), 288 - 2 * 21, 28);
		darkMidEndFlipped = new Image(flippedFrameTextureRegion);
		root.addActor(darkMidEndFlipped);
		
		// The close button sits in the frame's top-right corner, inset by 85% of its width on both
		// axes.
		resourceCounter = new Button(this.game.saveManager.atlas.findRegion("resourcex"),
				this.game.saveManager.atlas.findRegion("white"), root, this.game.stageHelper);
		resourceCounter.setX((int)(upgradeTop.getX() + 580 - resourceCounter.getWidth() * 0.85f));
		resourceCounter.setY((int)(upgradeBottom.getY() + totalHeight - resourceCounter.getWidth() * 0.85f));
		resourceCounter.setVisible4(true);
		
		titleLabel = new BitmapLabel("-", this.game.saveManager.atlas4, content);
		titleLabel.shadowOffsetX = 0;
		titleLabel.shadowOffsetY = 2;
		// Runs after the frame is placed, because setTitle positions the text from upgradeTop.
		setTitle(this.game.settings.settingsTitle);
		
		soundVolume = new SlideBar(this.game, content, this.game.saveManager.atlas.findRegion("soundvolume"), this.game.saveManager.atlas.findRegion("soundvolumeoff"));
		// Sliders start at 45% of the left dark half; music sits 1.125 slider heights below sound.
		soundVolume.setXPos((int)(darkTop.getX() + darkTop.getWidth() * 0.45f));
		soundVolume.setValue(this.game.saveManager.soundVolume);
		soundVolume.setYPos((int)(darkTop.getY() + darkTop.getHeight() / 2 - soundVolume.getStartHeight()));
		
		musicVolume = new SlideBar(this.game, content, this.game.saveManager.atlas.findRegion("musicvolume"), this.game.saveManager.atlas.findRegion("musicvolumeoff"));
		musicVolume.setXPos(soundVolume.getXPos());
		musicVolume.setValue(this.game.saveManager.musicVolume);
		musicVolume.setYPos((int)(soundVolume.getYPos() - musicVolume.getStartHeight() * 1.125f));
		
		darkBar = new Image(this.game.saveManager.atlas.findRegion("darkbgl"));
		// The bar covers 98% of the 492-wide box, starting 2% of one half in, just under the music
		// slider.
		darkBar.setWidth(darkTop.getWidth() * 2 * 0.98f);
		content.addActor(darkBar);
		darkBar.setX(darkTop.getX() + darkTop.getWidth() * 0.02f);
		darkBar.setY(musicVolume.getYPos() - musicVolume.getStartHeight() * 0.125f);
		
		valueLabel = new ImageText(this.game.settings.linkText, this.game.saveManager.atlas4, content);
		valueLabel.setColor3(GameScreen.colorWhiteB.r, GameScreen.colorWhiteB.g, GameScreen.colorWhiteB.b, GameScreen.colorWhiteB.a);
		valueLabel.setTextVisible(true);
		// The link text is centred on the seam between the two dark halves, 1.25 text heights
		// below the bar.
		valueLabel.setX(darkTop.getX() + darkTop.getWidth() - valueLabel.getTextWidth() / 2);
		valueLabel.setY(darkBar.getY() - valueLabel.getTextHeight() * 1.25f);
		
		// The height is the gap from the top of darkTopFlipped to the bar, so it can only be set
		// once darkBar is placed.
		darkMidFlipped.setHeight((int)(darkBar.getY() - (darkTopFlipped.getY() + darkTopFlipped.getHeight())));
		darkMidEndFlipped.setHeight(darkMidFlipped.getHeight());
		
		darkMidFlipped.setX(darkTop.getX());
		darkMidEndFlipped.setX(darkTopEnd.getX());
		darkMidFlipped.setY(darkTopFlipped.getY() + darkTopFlipped.getHeight());
		darkMidEndFlipped.setY(darkMidFlipped.getY());
		
		// Click area sized to the link text (height x1.125) and placed at the label's position.
		toggleButton = new ClickableImage(this.game.saveManager.atlas.findRegion("white"), content, this.game.stageHelper, (int)valueLabel.getTextWidth(), (int)(valueLabel.getTextHeight() * 1.125f));
		toggleButton.setImageVisible(true);
		toggleButton.setImageX((int)valueLabel.getX());
		toggleButton.setImageY((int)valueLabel.getY());
		
		// Keeps the frame art behind the interactive content.
		root.setZIndex(0);
		content.setZIndex(100);
		
		buttons = new UpgradePanel10(this.game, this.stage, false, true, false);
	}

	/**
	 * Outside taps are checked only when game.world.tapCell is set. The pointer is unprojected
	 * into stage coordinates and tested against the frame rectangle: 580 wide from upgradeTop,
	 * totalHeight tall from upgradeBottom.
	 */
	public void update() {
		boolean isOutsideClick = false;
		if (game.world.tapCell != null) {
			Vector3 unprojectedVector3 = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
			game.camera.viewport.unproject(unprojectedVector3);
			if (unprojectedVector3.x < upgradeTop.getX() || unprojectedVector3.x > upgradeTop.getX() + 580 ||
					unprojectedVector3.y < upgradeBottom.getY() || unprojectedVector3.y > upgradeBottom.getY() + totalHeight) {
				isOutsideClick = true;
			}
		}
		// A close click or an outside tap clears board highlights, hides the panel, sets pauseFlag
		// and plays the close sound; in that frame no other input is handled.
		if (resourceCounter.consumeClick() || isOutsideClick) {
			game.level.board.hideHighlights();
			this.setShown(false);
			game.pauseFlag = true;
			game.saveManager.playSound("xout");
		} else {
			// Opens an external page through the platform's URI handler.
			if (toggleButton.pollClick()) {
				Gdx.net.openURI("http://www.developer.example/game/");
			}
			
			if (soundVolume.handleDrag()) {
				if (game.saveManager.soundVolume != soundVolume.value) {
					game.saveManager.soundVolume = soundVolume.value;
				}
			}
			
			if (musicVolume.handleDrag()) {
				if (game.saveManager.musicVolume != musicVolume.value) {
					// Going from muted to audible restarts the current difficulty's track at the
					// old volume of 0, and the loop below then raises it. All 3 tables get the new
					// volume, and reaching 0 stops the current track.
					if (game.saveManager.musicVolume == 0 && musicVolume.value != 0) {
						game.effectTables[game.difficulty].setVolume(game.saveManager.musicVolume);
						game.effectTables[game.difficulty].play();
					}
					game.saveManager.musicVolume = musicVolume.value;
					for (int i = 0; i < 3; i++) {
						game.effectTables[i].setVolume(game.saveManager.musicVolume);
					}
					if (musicVolume.value == 0) {
						game.effectTables[game.difficulty].stop();
					}
				}
			}			
		}
	}
	
	/**
	 * Both setters move only the slider; saveManager is updated by update when a drag changes the
	 * value.
	 */
	public void setMusicVolume(float value) {
		musicVolume.setValue(value);
	}
	
	public void setSoundVolume(float value) {
		soundVolume.setValue(value);
	}
		
	/**
	 * Starts at 1.6 scale and shrinks by 0.1 until the text is at most 435 wide, then centres it
	 * on the 580-wide frame.
	 */
	public void setTitle(String title) {
		titleLabel.setText(title, this.game.saveManager.atlas4, content);
		float scale = 1.6f;
		titleLabel.setScale3(scale, scale);
		while (titleLabel.getTextWidth() > 435.0f) {
			scale -= 0.1f;
			titleLabel.setScale3(scale, scale);
		}
		titleLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
		titleLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
		titleLabel.setLayer(1);
		titleLabel.layoutX(upgradeTop.getX() + 580 / 2 - titleLabel.getTextWidth() / 2);
		// The title is raised by its max height times how far the scale dropped: 0 extra at 1.6,
		// 0.4 times the max height at 1.2.
		scale = 1.6f - titleLabel.getScaleX();
		titleLabel.layoutY(upgradeTop.getY() + 0.025f * upgradeTop.getHeight() + titleLabel.getMaxHeight() * scale);
	}	
	
	/**
	 * Adding only when root has no parent keeps repeated shows from re-adding it. Hiding also
	 * hides buttons and detaches root. game.isTutorialDone is set to the same flag.
	 */
	public void setShown(boolean isShown) {
		frame = 0;
		
		if (isShown) {
			if (!root.hasParent()) {
				stage.addActor(root);
				root.setVisible(true);
			}
		} else {
			buttons.setShown(false);
			root.setVisible(false);
			root.remove();
		}
		visible = isShown;
		game.isTutorialDone = isShown;
	}
	
	/**
	 * Tests the unprojected pointer against the inner area: x from darkTop's left across 290+203
	 * pixels, y from the music slider up to the top of the sound slider.
	 */
	public boolean isPointerInside() {
		Vector3 unprojectedVector3 = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
		game.camera.viewport.unproject(unprojectedVector3);
		
		if (unprojectedVector3.x < darkTop.getX() || unprojectedVector3.x > darkTop.getX() + 290 + 203 ||
				unprojectedVector3.y < musicVolume.getYPos() || unprojectedVector3.y > soundVolume.getYPos() + soundVolume.getStartHeight()) {
			return false;
		}
		return true;
	}
}
