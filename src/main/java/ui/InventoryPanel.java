/*
 * Builds an inventory window from nine atlas slices (three rows, each cut into a left piece, a
 * 10-pixel middle strip stretched to 204 wide and a right piece) and fills it with one ScoreButton
 * per slotIds entry. relayout positions every slice, writes the title, rebuilds the slots and
 * shows the window; setShown and handleInput read slots, so relayout must run first. handleInput
 * closes on the close button or on a tap outside the frame.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

public class InventoryPanel {
	/**
	 * Item ids in display order; index i becomes slot i, so slots 0, 8, 16 and 24 anchor the four
	 * dividers and each run of four shares one animation delay. Each id also indexes
	 * randomizer.unlocked, so that array needs at least 119 entries.
	 */
	public static final int[] slotIds = new int[] {
		100, 101, 102, 103, 104, 105, 106, 5, 6, 7,
		8, 107, 108, 109, 110, 111, 112, 113, 114, 115,
		116, 117, 118, 0, 1, 2, 3, 4
	};

	private GameScreen game;
	private Stage stage;
	/**
	 * Null until refreshSlots fills them; rebuilt on each relayout rather than reused.
	 */
	private ScoreButton[] slots = new ScoreButton[InventoryPanel.slotIds.length];
	private Button closeButton;
	private Image[] dividers = new Image[4];

	public Group mainGroup;
	public Group sideGroup;

	public BitmapLabel titleLabel;
	public Image anchorImage;
	public Image topMiddle;
	public Image topRight;
	public Image midLeft;
	public Image midMiddle;
	public Image midRight;
	public Image bottomLeft;
	public Image bottomMiddle;
	public Image bottomRight;

	/**
	 * Measured once so dividers can be sized and centered on a slot row.
	 */
	private int barHeight;
	/**
	 * Bottom edge of the footer row, cached for close-button placement; relayout updates it.
	 */
	private float bottomY;

	public boolean showing = false;

	public InventoryPanel (GameScreen game, Stage windowUI) {
		this.game = game;
		this.stage = windowUI;
		this.mainGroup = new Group();
		this.sideGroup = new Group();

		// Image takes its size from the region, so the top row is 80 high and each side piece 333
		// wide; the middle strip is a 10-pixel slice centered on offset 333 that is later
		// stretched.
		TextureRegion headerTopRegion = this.game.saveManager.atlas.findRegion("resourcebgt");
		TextureRegion headerTopLeft = new TextureRegion(headerTopRegion.getTexture(), headerTopRegion.getRegionX(), headerTopRegion.getRegionY(), 3 * 111, 80);
		this.anchorImage = new Image(headerTopLeft);
		this.mainGroup.addActor(this.anchorImage);
		this.anchorImage.setZIndex(0);

		TextureRegion headerTopMiddleRegion = new TextureRegion(headerTopRegion.getTexture(), headerTopRegion.getRegionX() + 666 - 333 - 5, headerTopRegion.getRegionY(), 10, 80);
		this.topMiddle = new Image(headerTopMiddleRegion);
		this.topMiddle.setWidth(204.0F);
		this.mainGroup.addActor(this.topMiddle);
		this.topMiddle.setZIndex(1);

		TextureRegion headerTopRightRegion = new TextureRegion(headerTopRegion.getTexture(), headerTopRegion.getRegionX() + 666 - 333, headerTopRegion.getRegionY(), 3 * 111, 80);
		this.topRight = new Image(headerTopRightRegion);
		this.mainGroup.addActor(this.topRight);
		this.topRight.setZIndex(2);

		TextureRegion bodyLeftRegion = this.game.saveManager.atlas.findRegion("resourcebgm");
		TextureRegion bodyMiddleRegion1 = new TextureRegion(bodyLeftRegion.getTexture(), bodyLeftRegion.getRegionX(), bodyLeftRegion.getRegionY(), 333, 100);
		this.midLeft = new Image(bodyMiddleRegion1);
		// The body slice is 100 high in the atlas and stretched to 418, so the full panel is 80 +
		// 418 + 57 = 555 high.
		this.midLeft.setHeight(418.0F);
		this.mainGroup.addActor(this.midLeft);
		this.anchorImage.setZIndex(3);

		TextureRegion bodyMiddleRegion2 = new TextureRegion(bodyLeftRegion.getTexture(), bodyLeftRegion.getRegionX() + 666 - 333 - 5, bodyLeftRegion.getRegionY(), 10, 100);
		this.midMiddle = new Image(bodyMiddleRegion2);
		this.midMiddle.setHeight(418.0F);
		this.midMiddle.setWidth(204.0F);
		this.mainGroup.addActor(this.midMiddle);
		this.topMiddle.setZIndex(4);

		TextureRegion bodyRightRegion = new TextureRegion(bodyLeftRegion.getTexture(), bodyLeftRegion.getRegionX() + 666 - 333, bodyLeftRegion.getRegionY(), 333, 100);
		this.midRight = new Image(bodyRightRegion);
		this.midRight.setHeight(418.0F);
		this.mainGroup.addActor(this.midRight);
		this.midRight.setZIndex(5);

		TextureRegion footerLeftRegion = this.game.saveManager.atlas.findRegion("resourcebgb");
		TextureRegion footerLeftBack = new TextureRegion(footerLeftRegion.getTexture(), footerLeftRegion.getRegionX(), footerLeftRegion.getRegionY(), 333, 57);
		this.bottomLeft = new Image(footerLeftBack);
		this.mainGroup.addActor(this.bottomLeft);
		this.anchorImage.setZIndex(6);

		TextureRegion footerMiddleRegion = new TextureRegion(footerLeftRegion.getTexture(), footerLeftRegion.getRegionX() + 666 - 333 - 5, footerLeftRegion.getRegionY(), 10, 57);
		this.bottomMiddle = new Image(footerMiddleRegion);
		this.bottomMiddle.setWidth(204.0F);
		this.mainGroup.addActor(this.bottomMiddle);
		this.topMiddle.setZIndex(7);

		TextureRegion footerRightRegion = new TextureRegion(footerLeftRegion.getTexture(), footerLeftRegion.getRegionX() + 666 - 333, footerLeftRegion.getRegionY(), 333, 57);
		this.bottomRight = new Image(footerRightRegion);
		this.mainGroup.addActor(this.bottomRight);
		this.bottomRight.setZIndex(8);
		// midLeft briefly serves as a reference point: topRight lands at anchorX + 333 + 333
		// before midLeft moves back under the anchor. relayout recomputes all nine positions, so
		// these values hold only until it runs.
		this.anchorImage.setX(this.game.camera.width / 2 - (this.anchorImage.getWidth() - this.midLeft.getWidth() / 2));
		this.anchorImage.setY(720 - this.anchorImage.getHeight() * 1.02F);
		this.midLeft.setX(this.anchorImage.getX() + this.anchorImage.getWidth());
		this.midLeft.setY(this.anchorImage.getY());
		this.topRight.setX(this.midLeft.getX() + this.midLeft.getWidth());
		this.topRight.setY(this.anchorImage.getY());
		this.midLeft.setX(this.anchorImage.getX());
		this.midLeft.setY(this.anchorImage.getY() - this.midLeft.getHeight());
		this.bottomLeft.setX(this.anchorImage.getX());
		this.bottomLeft.setY(this.midLeft.getY() - this.bottomLeft.getHeight());
		this.bottomY = this.bottomLeft.getY();

		this.closeButton = new Button(this.game.saveManager.atlas.findRegion("resourcex"), this.game.saveManager.atlas.findRegion("white"), this.sideGroup, this.game.stageHelper);
		this.closeButton.setX((int) (this.topRight.getX() + this.topRight.getWidth() - this.closeButton.getWidth() * 0.85F));
		// bottomY + panelHeight is the top edge of the header, so the button sits 0.85 of its
		// width in from the top-right corner.
		this.closeButton.setY((int) (this.getBottomY() + this.getPanelHeight() - this.closeButton.getWidth() * 0.85F));
		this.closeButton.setVisible4(true);

		Image resourceBar = new Image(this.game.saveManager.atlas.findRegion("resbar"));

		this.barHeight = (int) resourceBar.getHeight();
		resourceBar.remove();

		for (int i = 0; i < this.dividers.length; i++) {
			this.dividers[i] = new Image(this.game.saveManager.atlas.findRegion("white"));
			// Black at 12.5 percent alpha, as wide as the frame minus 56 and 15 percent taller
			// than a bar.
			this.dividers[i].setColor(0.0F, 0.0F, 0.0F, 0.125F);
			this.dividers[i].setWidth(this.anchorImage.getWidth() + 204.0F + this.topRight.getWidth() - 56.0F);
			this.dividers[i].setHeight(this.barHeight * 1.15F);
			this.mainGroup.addActor(this.dividers[i]);
		}

		this.titleLabel = new BitmapLabel("-", this.game.saveManager.atlas, this.sideGroup);
		this.titleLabel.shadowOffsetX = 0.0F;
		this.titleLabel.shadowOffsetY = 2.0F;
	}

	private void refreshSlots () {
		for (int i = 0; i < InventoryPanel.slotIds.length; i++) {
			// Old buttons are disposed before the array is overwritten; on the first call every
			// entry is null and skipped.
			if (this.slots[i] != null) {
				this.slots[i].dispose();
			}
		}

		int order = 0;

		for (int row = 0; row < InventoryPanel.slotIds.length; row++) {
			this.slots[row] = new ScoreButton(this.game, this.mainGroup, InventoryPanel.slotIds[row], order, this.anchorImage);
			this.slots[row].refresh();

			if (this.game.randomizer.unlocked[InventoryPanel.slotIds[row]]) {
				this.slots[row].setHighlighted(true);
			}
			else {
				this.slots[row].setHighlighted(false);
			}

			order++;
		}

		// Centers the dividers on the frame width anchor + 204 + topRight; with both sides 333
		// that is 870, so an 814-wide divider starts 28 pixels in from anchorX.
		int x = (int) (this.anchorImage.getX() + (this.anchorImage.getWidth() + 204.0F + this.topRight.getWidth()) / 2.0F - this.dividers[0].getWidth() / 2.0F);

		for (int row = 0; row < this.dividers.length; row++) {
			// Each divider lines up with every eighth slot, offset down by half its extra height;
			// with a 40-high bar the divider is 46 high and starts 3 below the slot container.
			this.dividers[row].setY(this.slots[row * 4 * 2].container.getY() - (this.dividers[row].getHeight() - this.barHeight) / 2.0F);
			this.dividers[row].setX(x);
		}
	}

	/**
	 * With the stretched heights this is 57 + 418 + 80 = 555.
	 */
	private int getPanelHeight () {
		return (int) (this.bottomLeft.getHeight() + this.midLeft.getHeight() + this.anchorImage.getHeight());
	}

	public void handleInput () {
		// Close takes priority: when it fires, the slots are not polled on that call.
		if (this.closeButton.consumeClick()) {
			this.game.level.hints.hide();
			setShown(false);
			this.game.pauseFlag = true;
			this.game.saveManager.playSound("xout");
		}
		else {
			for (int i = 0; i < InventoryPanel.slotIds.length; i++) {
				if (this.slots[i].consumeClick()) {
					this.game.level.hints.setValue(InventoryPanel.slotIds[i], true);
				}
			}

			if (this.game.world.tapCell == null) {
				return;
			}

			// Screen coordinates from Gdx.input are y-down; unproject maps them into the camera's
			// world space, where the panel bounds below are expressed.
			Vector3 inventoryTouch = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);

			this.game.camera.viewport.unproject(inventoryTouch);

			// Bounds run from the anchor's left to topRight's right edge and from the footer's
			// bottom to the header's top; any point outside hides the window.
			if (inventoryTouch.x < this.anchorImage.getX() || inventoryTouch.x > this.topRight.getX() + this.topRight.getWidth() || inventoryTouch.y < this.bottomLeft.getY() || inventoryTouch.y > this.anchorImage.getY() + this.anchorImage.getHeight()) {
				this.game.world.hideHighlights();
				this.game.pauseFlag = true;
				setShown(false);
				// Drops any pending close click so it does not fire again on the next call.
				this.closeButton.consumeClick();
				this.game.saveManager.playSound("xout");
			}
		}
	}

	public float getBottomY () {
		return this.bottomY;
	}

	public void updateTitle () {
		this.titleLabel.setText(this.game.settings.playerName + " (" + this.game.settings.regionName + ": " + this.game.numberFormat.format(this.game.randomizer.total) + ")", this.game.saveManager.atlas, this.sideGroup);

		float scale = 1.4F;

		this.titleLabel.setScale3(scale, scale);

		// Shrinks from 1.4 in steps of 0.1 until the text fits 82 percent of 2 × 333 + 204 = 870,
		// about 713 pixels.
		while (this.titleLabel.getTextWidth() > (this.anchorImage.getWidth() * 2.0F + this.topMiddle.getWidth()) * 0.82F) {
			scale -= 0.1F;

			this.titleLabel.setScale3(scale, scale);
		}

		this.titleLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
		this.titleLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
		this.titleLabel.setLayer(1);
		this.titleLabel.layoutX(this.anchorImage.getX() + this.anchorImage.getWidth() + this.topMiddle.getWidth() / 2.0F - this.titleLabel.getTextWidth() / 2.0F - this.closeButton.getWidth() / 4);
		// 1.4 - (1.4 - scaleX) equals scaleX, so the lift above mid-header shrinks with the text
		// scale.
		this.titleLabel.layoutY(this.anchorImage.getY() - this.anchorImage.getHeight() * 0.5F + this.titleLabel.getMaxHeight() * 0.8F * (1.4F - (1.4F - this.titleLabel.getScaleX())));
	}

	public void setShown (boolean state) {
		if (state) {
			// Attaches each group only if it has no parent, so repeated shows do not add it twice.
			if (!this.mainGroup.hasParent()) {
				stage.addActor(this.mainGroup);
				this.mainGroup.setVisible(true);
			}

			if (!this.sideGroup.hasParent()) {
				stage.addActor(this.sideGroup);
				this.sideGroup.setVisible(true);
			}

			for (int i = 0; i < InventoryPanel.slotIds.length; i++) {
				// clear drops any running action so a re-show restarts the pop-in.
				this.slots[i].icon.clear();
				this.slots[i].icon.setScale(0.5F, 0.5F);
				// Integer division staggers rows of four: slots 0-3 start at once, 4-7 after 0.05
				// s, up to 24-27 after 0.3 s, each growing from half size over 0.25 s.
				this.slots[i].icon.addAction(Actions.sequence(Actions.delay((i / 4) * 0.05F), Actions.scaleTo(1.0F, 1.0F, 0.25F, Interpolation.swingOut)));
			}
		}
		else {
			this.mainGroup.setVisible(false);
			this.sideGroup.setVisible(false);
			this.mainGroup.remove();
			this.sideGroup.remove();
		}

		this.showing = state;
		this.game.isTutorialDone = state;
	}

	public void relayout () {
		this.game.level.stopEffects();
		this.game.saveManager.playSound("storage");
		// Centers the 870-wide frame: with camera width 1280, anchorX is 640 - 333 - 102 = 205 and
		// the right edge 1075.
		this.anchorImage.setX((int) (this.game.camera.width / 2 - this.anchorImage.getWidth() - this.topMiddle.getWidth() / 2.0F));
		this.topMiddle.setX(this.anchorImage.getX() + this.anchorImage.getWidth());
		this.topRight.setX(this.topMiddle.getX() + this.topMiddle.getWidth());
		this.midLeft.setX(this.anchorImage.getX());
		this.midMiddle.setX(this.anchorImage.getX() + this.anchorImage.getWidth());
		this.midRight.setX(this.topMiddle.getX() + this.topMiddle.getWidth());
		this.bottomLeft.setX(this.anchorImage.getX());
		this.bottomMiddle.setX(this.anchorImage.getX() + this.anchorImage.getWidth());
		this.bottomRight.setX(this.topMiddle.getX() + this.topMiddle.getWidth());
		// With heights 80, 418 and 57 this gives 277.5 + 360 - 60 = 577.5, cast to 577, putting
		// the footer's bottom at 577 - 418 - 57 = 102.
		this.anchorImage.setY((int) ((this.anchorImage.getHeight() + this.midLeft.getHeight() + this.bottomLeft.getHeight()) / 2.0F + (360) - this.anchorImage.getHeight() * 0.75F));
		this.topMiddle.setY(this.anchorImage.getY());
		this.topRight.setY(this.anchorImage.getY());
		this.midLeft.setY(this.anchorImage.getY() - this.midLeft.getHeight());
		this.midMiddle.setY(this.midLeft.getY());
		this.midRight.setY(this.midLeft.getY());
		this.bottomLeft.setY(this.midLeft.getY() - this.bottomLeft.getHeight());
		this.bottomMiddle.setY(this.bottomLeft.getY());
		this.bottomRight.setY(this.bottomLeft.getY());
		// Updated before the close button is placed, since its Y reads getBottomY.
		this.bottomY = this.bottomLeft.getY();
		this.anchorImage.setZIndex(0);
		this.midLeft.setZIndex(1);
		this.bottomLeft.setZIndex(2);
		this.closeButton.setX((int) (this.topRight.getX() + this.topRight.getWidth() - this.closeButton.getWidth() * 0.85F));
		this.closeButton.setY((int) (this.getBottomY() + this.getPanelHeight() - this.closeButton.getWidth() * 0.85F));
		// Title, slots and show run last because they read the positions set above, and setShown
		// needs the slots that refreshSlots creates.
		updateTitle();
		refreshSlots();
		setShown(true);
	}

	/**
	 * Refreshes and re-highlights the first slot whose id matches; an unknown id, or a call before
	 * the slots exist, changes nothing.
	 */
	public void refreshSlot (int id) {
		boolean found = false;

		for (int i = 0; i < InventoryPanel.slotIds.length && !found; i++) {
			if (InventoryPanel.slotIds[i] == id && this.slots[i] != null) {
				this.slots[i].refresh();

				if (this.game.randomizer.unlocked[InventoryPanel.slotIds[i]]) {
					this.slots[i].setHighlighted(true);
				}
				else {
					this.slots[i].setHighlighted(false);
				}

				found = true;
			}
		}
	}
}
