/*
 * Lays out and updates a HUD panel for resource upgrades: a background image with a progress
 * button, title, name and time labels, clock and arrow icons, and a 2x2 grid of resource icons
 * with amount labels. The constructor builds every element and places it at a fixed fraction of
 * the background's size from the background's origin. setSlot, setTime and setTitle then refresh
 * content and re-place whatever changed size. layoutHorizontal and layoutVertical re-read the HUD
 * geometry and move everything along one axis. setPanelVisible shows or hides the whole panel.
 * Slot indices must be 0 to 3, or the arrays throw ArrayIndexOutOfBoundsException.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourceUpgradePanel {

	// NB "slots" are indexed as N=[0,3] assuming a 2x2 grid is used

	// List of resource amounts and icons
	private ImageText[] amountLabels = new ImageText[4];
	private Image[] resourceIcons = new Image[4];
	/**
	 * A zero amount marks an empty slot: setSlotHighlighted ignores it and setSlot hides its label
	 * and icon.
	 */
	private int[] amounts = new int[4];
	/**
	 * True selects colorWhiteAlt for the slot's amount label and false selects
	 * StagePanel.ALERT_COLOR.
	 */
	private boolean[] highlighted = new boolean[4];

	// Reference to game screen / HUD
	private GameScreen gameScreen;
	private ShieldPanel hud;

	// Elements for background panel
	private Image background;
	private float backgroundWidth;
	private float backgroundHeight;
	private int originX;
	/**
	 * Truncated to int, so every element is placed from a whole-pixel origin even when the
	 * centring math gives a fraction.
	 */
	private int originY;

	// Progress bar & labels
	public UpgradeButton progressBar;
	private ImageText titleLabel;
	private ImageText nameLabel;
	private ImageText timeLabel;
	private Image clockIcon;
	private Image arrowIcon;

	// Layout settings for resource icons
	private int iconWidth;
	private int iconHeight;

	public ResourceUpgradePanel(GameScreen gameScreen, ShieldPanel hud) {
		this.gameScreen = gameScreen;
		this.hud = hud;

		// Set up background image
		this.background = new Image(this.gameScreen.saveManager.atlas.findRegion("resourceupgradebg"));
		this.backgroundWidth = this.background.getWidth();
		this.backgroundHeight = this.background.getHeight();
		// The background goes into the HUD backdrop, while every other element is drawn in
		// hud.overlay.
		this.hud.backdrop.addActor(this.background);

		// Snap background panel position
		this.background.setX(this.hud.bottomBg.getX() + (this.hud.topBg.getWidth() / 2f - this.backgroundWidth / 2f));
		this.background.setY(this.hud.getPanelBottom() + this.hud.topBg.getWidth() * 0.055f);
		this.originX = (int)this.background.getX();
		this.originY = (int)this.background.getY();

		// Set up progress bar
		this.progressBar = new UpgradeButton(this.gameScreen.saveManager.atlas.findRegion("resourceupgrade"), this.gameScreen.settings.worldName, this.gameScreen.saveManager.atlas4, this.gameScreen.saveManager.atlas.findRegion("white"), this.hud.overlay, this.gameScreen.stageHelper);
		this.progressBar.setX((int)(this.originX + this.backgroundWidth * 0.72f));
		// Centres the progress button vertically on the background, 72% of the way across.
		this.progressBar.setY((int)(this.originY + (this.backgroundHeight / 2f - this.progressBar.getIconHeight() / 2)));
		this.progressBar.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g, GameScreen.colorRust.b, GameScreen.colorRust.a);
		this.progressBar.setZIndex(1);
		this.progressBar.setVisible6(true);

		// Set up labels
		this.titleLabel = new ImageText(this.gameScreen.settings.worldName + " - " + this.gameScreen.settings.levelName + " 1", this.gameScreen.saveManager.atlas4, this.hud.overlay);
		this.titleLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a);
		this.titleLabel.setX(this.originX + this.backgroundWidth / 2f - this.titleLabel.getTextWidth() / 2f);
		this.titleLabel.setY(this.originY + this.backgroundHeight * 0.99f);
		this.titleLabel.setTextVisible(true);

		this.nameLabel = new ImageText(this.gameScreen.settings.levelTitle, this.gameScreen.saveManager.atlas4, this.hud.overlay);
		this.nameLabel.setScale2(0.85f, 0.85f);
		this.nameLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		this.nameLabel.setTextVisible(true);
		this.nameLabel.setX(this.originX + this.backgroundWidth * 0.27f);
		this.nameLabel.setY(this.originY + this.backgroundHeight * 0.66f);

		// The time label starts at 9.5% of the width, uncentred, until setTime re-centres it at
		// 14%.
		this.timeLabel = new ImageText("00:00", this.gameScreen.saveManager.atlas4, this.hud.overlay);
		this.timeLabel.raiseColon = true;
		this.timeLabel.setScale2(0.85f, 0.85f);
		this.timeLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		this.timeLabel.setTextVisible(true);
		this.timeLabel.setX(this.originX + this.backgroundWidth * 0.095f);
		this.timeLabel.setY(this.originY + this.backgroundHeight * 0.66f);

		// The clock and arrow icons are only positioned in setTime.
		this.clockIcon = new Image(this.gameScreen.saveManager.atlas.findRegion("resourceclock"));
		this.hud.overlay.addActor(this.clockIcon);

		this.arrowIcon = new Image(this.gameScreen.saveManager.atlas.findRegion("resourcearrow"));
		this.hud.overlay.addActor(this.arrowIcon);

		// Set up resource icons
		for(int i = 0; i < 4; i++) {
			this.amounts[i] = 0;

			this.amountLabels[i] = new ImageText("0", this.gameScreen.saveManager.atlas4, this.hud.overlay);
			this.amountLabels[i].setScale2(0.85f, 0.85f);
			this.amountLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
			this.amountLabels[i].setTextVisible(false);

			// These white placeholders are not added to any group; setSlot removes and replaces
			// each one with the real resource image.
			this.resourceIcons[i] = new Image(this.gameScreen.saveManager.atlas.findRegion("white"));
		}

		// Icon size limits taken from the first hud slot
		this.iconWidth = this.hud.slots[0].iconMaxWidth;
		this.iconHeight = this.hud.slots[0].iconMaxHeight;
	}

	public void setSlotHighlighted(int slot, boolean highlightOn) {
		// Empty slots keep their stored flag unchanged, so a highlight request on them has no
		// effect.
		if(this.amounts[slot] == 0) {
			return;
		}

		// Recolouring happens only when the flag changes, so repeated calls with the same value
		// just store it.
		if(this.highlighted[slot] == false && highlightOn == true) {
			this.amountLabels[slot].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
		}
		if(this.highlighted[slot] == true && highlightOn == false) {
			this.amountLabels[slot].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
		}

		this.highlighted[slot] = highlightOn;
	}

	/**
	 * Fills one grid cell: 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right (even is
	 * left, under 2 is top). Each call discards the cell's previous icon and rebuilds it from the
	 * atlas region "rs-" plus resourceID.
	 */
	public void setSlot(int slotN, int resourceID, int amount, boolean highlighted) {
		this.highlighted[slotN] = highlighted;
		this.amounts[slotN] = amount;

		this.amountLabels[slotN].setText("" + this.gameScreen.formatCompact(amount), this.gameScreen.saveManager.atlas4, this.hud.overlay);
		this.amountLabels[slotN].setScale2(0.85f, 0.85f);

		if(slotN % 2 == 0) { //left
			// The amount label is centred 7% of the width to the right of its icon's centre (0.48
			// against 0.41 on the left, 0.64 against 0.57 on the right).
			this.amountLabels[slotN].setX(this.originX + this.backgroundWidth * 0.48f - this.amountLabels[slotN].getTextWidth() / 2f);
		} else { //right
			this.amountLabels[slotN].setX(this.originX + this.backgroundWidth * 0.64f - this.amountLabels[slotN].getTextWidth() / 2f);
		}

		this.resourceIcons[slotN].setVisible(false);
		// Detaching the old icon from its parent stops it from staying in the overlay once the
		// array slot points at the new image.
		this.resourceIcons[slotN].remove();
		this.resourceIcons[slotN] = new Image(this.gameScreen.saveManager.atlas.findRegion("rs-" + resourceID));
		this.hud.overlay.addActor(this.resourceIcons[slotN]);

		float w = this.resourceIcons[slotN].getWidth();
		float h = this.resourceIcons[slotN].getHeight();
		// Scales the icon to fit the box while keeping its aspect ratio. For example, a 64x32
		// region with iconWidth 48 becomes 48 wide and 48 / 64 * 32 = 24 high. Square regions take
		// the height branch.
		if(w > h) { //fix width
			this.resourceIcons[slotN].setWidth(this.iconWidth);
			this.resourceIcons[slotN].setHeight(this.iconWidth / w * h);
		} else {	//fix height
			this.resourceIcons[slotN].setWidth(this.iconHeight / h * w);
			this.resourceIcons[slotN].setHeight(this.iconHeight);
		}

		if(slotN % 2 == 0) { //left
			this.resourceIcons[slotN].setX(this.originX + this.backgroundWidth * 0.41f - this.resourceIcons[slotN].getWidth() / 2f);
		} else { //right
			this.resourceIcons[slotN].setX(this.originX + this.backgroundWidth * 0.57f - this.resourceIcons[slotN].getWidth() / 2f);
		}
		if(slotN < 2) { //top
			this.resourceIcons[slotN].setY(this.originY + this.backgroundHeight * 0.7f - this.resourceIcons[slotN].getHeight() / 2f);
		} else { //bottom
			this.resourceIcons[slotN].setY(this.originY + this.backgroundHeight * 0.3f - this.resourceIcons[slotN].getHeight() / 2f);
		}

		// This must come after the icon is sized and placed, because the label is centred
		// vertically on the icon's final middle.
		this.amountLabels[slotN].setY(this.resourceIcons[slotN].getY() + this.resourceIcons[slotN].getHeight() / 2f - this.amountLabels[slotN].getTextHeight() / 2f );

		// A nonzero amount shows only the label; the new icon relies on its default visibility.
		if(amount == 0) {
			this.amountLabels[slotN].setTextVisible(false);
			this.resourceIcons[slotN].setVisible(false);
		} else {
			this.amountLabels[slotN].setTextVisible(true);
		}

		if(this.highlighted[slotN]) {
			this.amountLabels[slotN].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
		} else {
			this.amountLabels[slotN].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
		}
	}

	public void setTime(String time) {
		this.timeLabel.setText(time, this.gameScreen.saveManager.atlas4, this.hud.overlay);
		this.timeLabel.setScale2(0.85f, 0.85f);
		this.timeLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		this.timeLabel.setTextVisible(true);
		// Centres the time text at 14% of the background width, so longer strings spread equally
		// to both sides.
		this.timeLabel.setX(this.originX + this.backgroundWidth * 0.14f - this.timeLabel.getTextWidth() / 2f);
		this.timeLabel.setY(this.originY + this.backgroundHeight * 0.66f);
		this.timeLabel.setTextVisible(true);

		// The clock sits to the left of the text with a quarter of its own width as a gap, and the
		// arrow is centred horizontally under the text near the bottom of the panel.
		this.clockIcon.setX(this.timeLabel.getX() - this.clockIcon.getWidth() * 1.25f);
		this.clockIcon.setY(this.timeLabel.getY());

		this.arrowIcon.setX(this.timeLabel.getX() + this.timeLabel.getTextWidth() / 2f - this.arrowIcon.getWidth() / 2f);
		this.arrowIcon.setY(this.originY + this.backgroundHeight * 0.08f);

	}

	/**
	 * Takes a zero-based index and shows it plus one, so setTitle(2) displays "... 3".
	 */
	public void setTitle(int i) {
		this.titleLabel.setText(this.gameScreen.settings.worldName + " - " + this.gameScreen.settings.levelName + " " + (i+1), this.gameScreen.saveManager.atlas4, this.hud.overlay);
		this.titleLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a);
		this.titleLabel.setX(this.originX + this.backgroundWidth / 2f - this.titleLabel.getTextWidth() / 2f);
		this.titleLabel.setY(this.originY + this.backgroundHeight * 0.99f);
		this.titleLabel.setTextVisible(true);
	}

	/**
	 * Applies one visibility to every element. Showing the panel turns on all four amount labels
	 * and icons whatever their amounts, without reapplying setSlot's hiding of empty slots.
	 */
	public void setPanelVisible(boolean panelVisible) {
		this.progressBar.setVisible6(panelVisible);
		this.background.setVisible(panelVisible);
		this.titleLabel.setTextVisible(panelVisible);
		this.nameLabel.setTextVisible(panelVisible);
		this.timeLabel.setTextVisible(panelVisible);
		this.clockIcon.setVisible(panelVisible);
		this.arrowIcon.setVisible(panelVisible);

		for(int i = 0; i < 4; i++) {
			this.amountLabels[i].setTextVisible(panelVisible);
			this.resourceIcons[i].setVisible(panelVisible);
		}
	}

	/**
	 * Recomputes originX from the HUD with the constructor's formula and re-places every element
	 * horizontally with the same fractions used by the constructor, setSlot and setTime. Y
	 * positions are left as they are.
	 */
	public void layoutHorizontal() {
		this.background.setX(0);
		this.background.setX(this.hud.bottomBg.getX() + (this.hud.topBg.getWidth() / 2f - this.backgroundWidth / 2f));
		this.originX = (int)this.background.getX();

		this.titleLabel.setX(this.originX + this.backgroundWidth / 2f - this.titleLabel.getTextWidth() / 2f);
		this.progressBar.setX((int)(this.originX + this.backgroundWidth * 0.72f));
		this.nameLabel.setX(this.originX + this.backgroundWidth * 0.27f);

		this.timeLabel.setX(this.originX + this.backgroundWidth * 0.14f - this.timeLabel.getTextWidth() / 2f);

		this.clockIcon.setX(this.timeLabel.getX() - this.clockIcon.getWidth() * 1.25f);

		this.arrowIcon.setX(this.timeLabel.getX() + this.timeLabel.getTextWidth() / 2f - this.arrowIcon.getWidth() / 2f);

		for(int i = 0; i < 4; i++) {
			this.resourceIcons[i].setX(this.originX + this.backgroundWidth * (i % 2 == 0 ? 0.41f : 0.57f) - this.resourceIcons[i].getWidth() / 2f);
			this.amountLabels[i].setX(this.originX + this.backgroundWidth * (i % 2 == 0 ? 0.48f : 0.64f) - this.amountLabels[i].getTextWidth() / 2f);
		}

		// Raises the background's drawing order within the backdrop group.
		this.background.setZIndex(10);
	}

	/**
	 * Recomputes originY at 65% up bottomBg's height, unlike the constructor's placement above the
	 * panel bottom. It then re-applies each element's vertical fraction and leaves X untouched, so
	 * the two layout methods can be called in either order.
	 */
	public void layoutVertical() {
		this.background.setY(this.hud.bottomBg.getY() + this.hud.bottomBg.getHeight() * 0.65f);
		this.originY = (int)this.background.getY();

		this.titleLabel.setY(this.originY + this.backgroundHeight * 0.99f);
		this.progressBar.setY((int)(this.originY + (this.backgroundHeight / 2f - this.progressBar.getIconHeight() / 2)));
		this.nameLabel.setY(this.originY + this.backgroundHeight * 0.66f);
		this.timeLabel.setY(this.originY + this.backgroundHeight * 0.66f);
		this.clockIcon.setY(this.timeLabel.getY());
		this.arrowIcon.setY(this.originY + this.backgroundHeight * 0.08f);

		for(int i = 0; i < 4; i++) {
			this.resourceIcons[i].setY(this.originY + this.backgroundHeight * (i < 2 ? 0.7f : 0.3f) - this.resourceIcons[i].getHeight() / 2f);
			// Recentred after the icon move, in the same order as in setSlot, so each label stays
			// vertically aligned with its icon.
			this.amountLabels[i].setY(this.resourceIcons[i].getY() + this.resourceIcons[i].getHeight() / 2f - this.amountLabels[i].getTextHeight() / 2f);
		}
	}
}
