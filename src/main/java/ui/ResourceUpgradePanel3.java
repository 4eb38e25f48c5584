/*
 * Builds an upgrade panel in the HUD: a background in the background group, and in the overlay
 * group an upgrade button, a title, a subtitle, a clock text with clock and arrow images, and four
 * resource slots in a 2x2 grid, each with a count label and an icon. Every position is a fraction
 * of the panel's size added to panelX and panelY, which are cached from the background. setSlot
 * fills a slot and setSlotHighlight recolours its count. setClock updates the time and moves the
 * clock and arrow images with it. repositionX and repositionY recompute the panel origin from the
 * HUD and move the fixed parts. The constructor reads hud.slots[0], so the HUD's slots must exist
 * first.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourceUpgradePanel3 {

	/**
	 * Provides the atlases, display strings, colours and number formatting used throughout.
	 */
	private GameScreen ctx;
	private StagePanel hud;

	private Image background;

	public UpgradeButton icon;

	private ImageText titleLabel;
	private ImageText subtitleLabel;

	private ImageText clockLabel;
	private ImageText[] labels;
	private Image[] valueImages;
	private Image clockImage;
	private Image arrowImage;

	/**
	 * Taken from the background texture's size and never changed afterwards.
	 */
	private float panelWidth;
	private float panelHeight;
	/**
	 * Truncated copies of the background position; the reposition methods update these before
	 * moving anything that depends on them.
	 */
	private int panelX;
	private int panelY;

	/**
	 * Copied from the first HUD slot; setSlot scales every slot icon to fit within these bounds.
	 */
	private int iconMaxWidth;
	private int iconMaxHeight;

	/**
	 * slotValues holds the last amount per slot, where 0 marks a slot setSlotHighlight ignores.
	 * slotFlags holds the current colour state: true for the normal white and false for the alert
	 * colour.
	 */
	private int[] slotValues;
	private boolean[] slotFlags;

	public ResourceUpgradePanel3(GameScreen ctx, StagePanel hud) {
		labels = new ImageText[4];
		valueImages = new Image[4];
		slotValues = new int[4];
		slotFlags = new boolean[4];

		this.ctx = ctx;
		this.hud = hud;

		background = new Image(this.ctx.saveManager.atlas.findRegion("resourceupgradebg"));
		this.panelWidth = this.background.getWidth();
		this.panelHeight = this.background.getHeight();

		this.hud.backgroundGroup.addActor(this.background);

		// Centres the panel on the top image's width, measured from the bottom image's X. With
		// bottom X 100, top width 800 and panel width 400, X = 100 + 400 - 200 = 300.
		this.background.setX(
				this.hud.bottomImage.getX() + (this.hud.topImage.getWidth() / 2f - this.panelWidth / 2f));
		this.background.setY(this.hud.getBottomY() + this.hud.topImage.getWidth() * 0.055f);

		this.panelX = (int) this.background.getX();
		this.panelY = (int) this.background.getY();

		// The button sits at 72% of the panel width and is centred vertically using its own icon
		// height.
		this.icon = new UpgradeButton(
				this.ctx.saveManager.atlas.findRegion("resourceupgrade"),
				this.ctx.settings.upgradeText,
				this.ctx.saveManager.atlas4,
				this.ctx.saveManager.atlas.findRegion("white"),
				this.hud.overlayGroup,
				this.ctx.stageHelper
				);

		this.icon.setX((int) (this.panelX + this.panelWidth * 0.72f));
		this.icon.setY((int) (this.panelY + (this.panelHeight / 2f - this.icon.getIconHeight() / 2)));
		this.icon.setColor(
				GameScreen.colorRust.r,
				GameScreen.colorRust.g,
				GameScreen.colorRust.b,
				GameScreen.colorRust.a
				);
		this.icon.setZIndex(1);
		this.icon.setVisible6(true);

		// The title starts at level 1; setTitle replaces the number.
		this.titleLabel = new ImageText(
				this.ctx.settings.upgradeText + " - " + this.ctx.settings.levelText + " 1",
				this.ctx.saveManager.atlas4,
				this.hud.overlayGroup
				);
		this.titleLabel.setColor3(
				GameScreen.colorWhite.r,
				GameScreen.colorWhite.g,
				GameScreen.colorWhite.b,
				GameScreen.colorWhite.a
				);
		// The title is centred horizontally and placed at 99% of the panel height.
		this.titleLabel.setX(this.panelX + this.panelWidth / 2f - this.titleLabel.getTextWidth() / 2f);
		this.titleLabel.setY(this.panelY + this.panelHeight * 0.99f);
		this.titleLabel.setTextVisible(true);

		this.subtitleLabel = new ImageText(
				this.ctx.settings.subtitleText,
				this.ctx.saveManager.atlas4,
				this.hud.overlayGroup
				);
		this.subtitleLabel.setScale2(0.85f, 0.85f);
		this.subtitleLabel.setColor3(
				GameScreen.colorGold.r,
				GameScreen.colorGold.g,
				GameScreen.colorGold.b,
				GameScreen.colorGold.a
				);
		this.subtitleLabel.setTextVisible(true);
		this.subtitleLabel.setX(this.panelX + this.panelWidth * 0.27f);
		this.subtitleLabel.setY(this.panelY + this.panelHeight * 0.66f);

		// The clock is placed at 9.5% of the width here but centred on 14% by setClock and
		// repositionX.
		this.clockLabel = new ImageText(
				"00:00",
				this.ctx.saveManager.atlas4,
				this.hud.overlayGroup
				);
		this.clockLabel.raiseColon = true;
		this.clockLabel.setScale2(0.85f, 0.85f);
		this.clockLabel.setColor3(
				GameScreen.colorGold.r,
				GameScreen.colorGold.g,
				GameScreen.colorGold.b,
				GameScreen.colorGold.a
				);
		this.clockLabel.setTextVisible(true);
		this.clockLabel.setX(this.panelX + this.panelWidth * 0.095f);
		this.clockLabel.setY(this.panelY + this.panelHeight * 0.66f);

		// a single clock and arrow image; each of the four slots gets its own
		// icon in setSlot

		this.clockImage = new Image(this.ctx.saveManager.atlas.findRegion("resourceclock"));
		this.hud.overlayGroup.addActor(this.clockImage);

		this.arrowImage = new Image(this.ctx.saveManager.atlas.findRegion("resourcearrow"));
		this.hud.overlayGroup.addActor(this.arrowImage);

		// Value images start as placeholders that are not added to any group; setSlot removes and
		// replaces them.
		for (int i = 0; i < 4; i++) {
			this.slotValues[i] = 0;

			this.labels[i] = new ImageText("0", this.ctx.saveManager.atlas4, this.hud.overlayGroup);
			this.labels[i].setScale2(0.85f, 0.85f);
			this.labels[i].setColor3(
					GameScreen.colorWhiteAlt.r,
					GameScreen.colorWhiteAlt.g,
					GameScreen.colorWhiteAlt.b,
					GameScreen.colorWhiteAlt.a
					);
			this.labels[i].setTextVisible(false);

			this.valueImages[i] = new Image(this.ctx.saveManager.atlas.findRegion("white"));
		}

		// Throws if the HUD has no slots.
		ResourcePanel11 firstSlot = this.hud.slots[0];

		// all icons use the same display width and height in their boxes
		this.iconMaxWidth = firstSlot.iconWidth;
		this.iconMaxHeight = firstSlot.iconHeight;
	}

	/**
	 * Changes colour only on a real change of state: off to on turns the count white, on to off
	 * turns it to the alert colour. Repeated calls leave the colour alone. Slots holding 0 are
	 * skipped entirely and keep their flag.
	 */
	public void setSlotHighlight(int idx, boolean highlight) {
		if (this.slotValues[idx] == 0)
			return;

		if (!this.slotFlags[idx] && highlight)
			this.labels[idx].setColor3(
					GameScreen.colorWhiteAlt.r,
					GameScreen.colorWhiteAlt.g,
					GameScreen.colorWhiteAlt.b,
					GameScreen.colorWhiteAlt.a
					);

		if (this.slotFlags[idx] && !highlight)
			this.labels[idx].setColor3(
					StagePanel.ALERT_COLOR.r,
					StagePanel.ALERT_COLOR.g,
					StagePanel.ALERT_COLOR.b,
					StagePanel.ALERT_COLOR.a
					);

		this.slotFlags[idx] = highlight;
	}

	/**
	 * idx must be 0 to 3, or the array access throws. The icon number selects the atlas region
	 * named "rs-" plus that number. The label text is set and scaled before its width is used for
	 * centring.
	 */
	public void setSlot(int idx, int icon, int amount, boolean flag) {
		this.slotFlags[idx] = flag;
		this.slotValues[idx] = amount;
		this.labels[idx].setText("" + this.ctx.formatCompact(amount), this.ctx.saveManager.atlas4, this.hud.overlayGroup);
		this.labels[idx].setScale2(0.85f, 0.85f);

		// the slots form a 2x2 grid: even indices in the left column, odd
		// indices in the right column

		if (idx % 2 == 0)
			this.labels[idx].setX(this.panelX + this.panelWidth * 0.48f - this.labels[idx].getTextWidth() / 2f);
		else
			this.labels[idx].setX(this.panelX + this.panelWidth * 0.64f - this.labels[idx].getTextWidth() / 2f);

		// remove() does nothing for a placeholder with no parent; a previous slot icon is taken
		// off the overlay group.
		this.valueImages[idx].setVisible(false);
		this.valueImages[idx].remove();
		this.valueImages[idx] = new Image(this.ctx.saveManager.atlas.findRegion("rs-" + icon));
		this.hud.overlayGroup.addActor(this.valueImages[idx]);

		float iw = this.valueImages[idx].getWidth();
		float ih = this.valueImages[idx].getHeight();

		// scale the icon to the shared icon size, keeping its aspect ratio
		if (iw > ih) {
			this.valueImages[idx].setWidth(this.iconMaxWidth);
			this.valueImages[idx].setHeight(this.iconMaxWidth / iw * ih);
		}
		else {
			this.valueImages[idx].setWidth(this.iconMaxHeight / ih * iw);
			this.valueImages[idx].setHeight(this.iconMaxHeight);
		}

		// the icon and the resource count are centered within the slot, with the icon
		// on left and the count centered to its right

		if (idx % 2 == 0)
			this.valueImages[idx].setX(this.panelX + this.panelWidth * 0.41f - this.valueImages[idx].getWidth() / 2f);
		else
			this.valueImages[idx].setX(this.panelX + this.panelWidth * 0.57f - this.valueImages[idx].getWidth() / 2f);

		// 0, 1 are top row, 2, 3 are bottom row

		if (idx < 2)
			this.valueImages[idx].setY(this.panelY + this.panelHeight * 0.7f - this.valueImages[idx].getHeight() / 2f);
		else
			this.valueImages[idx].setY(this.panelY + this.panelHeight * 0.3f - this.valueImages[idx].getHeight() / 2f);

		// vertically center the count on its icon

		this.labels[idx].setY(
				this.valueImages[idx].getY() + this.valueImages[idx].getHeight() / 2f - this.labels[idx].getTextHeight() / 2f
				);

		// an amount of 0 hides both the count and the icon

		if (amount == 0) {
			this.labels[idx].setTextVisible(false);
			this.valueImages[idx].setVisible(false);
		}
		else
			this.labels[idx].setTextVisible(true);

		// The colour follows the flag just stored, matching the states setSlotHighlight expects.
		if (this.slotFlags[idx])
			this.labels[idx].setColor3(
					GameScreen.colorWhiteAlt.r,
					GameScreen.colorWhiteAlt.g,
					GameScreen.colorWhiteAlt.b,
					GameScreen.colorWhiteAlt.a
					);
		else
			this.labels[idx].setColor3(
					StagePanel.ALERT_COLOR.r,
					StagePanel.ALERT_COLOR.g,
					StagePanel.ALERT_COLOR.b,
					StagePanel.ALERT_COLOR.a
					);
	}

	/**
	 * The text width changes with the time, so the clock text is centred on 14% of the width again
	 * on each call. The clock image sits to its left, with a gap of a quarter of the image's
	 * width: a 20 wide image goes at labelX - 25. The arrow is centred under the text at 8% of the
	 * panel height.
	 */
	public void setClock(String text) {
		this.clockLabel.setText(text, this.ctx.saveManager.atlas4, this.hud.overlayGroup);
		this.clockLabel.setScale2(0.85f, 0.85f);
		this.clockLabel.setColor3(
				GameScreen.colorGold.r,
				GameScreen.colorGold.g,
				GameScreen.colorGold.b,
				GameScreen.colorGold.a
				);
		this.clockLabel.setTextVisible(true);
		this.clockLabel.setX(this.panelX + this.panelWidth * 0.14f - this.clockLabel.getTextWidth() / 2f);
		this.clockLabel.setY(this.panelY + this.panelHeight * 0.66f);

		this.clockLabel.setTextVisible(true);

		this.clockImage.setX(this.clockLabel.getX() - this.clockImage.getWidth() * 1.25f);
		this.clockImage.setY(this.clockLabel.getY());

		this.arrowImage.setX(
				this.clockLabel.getX() + this.clockLabel.getTextWidth() / 2f - this.arrowImage.getWidth() / 2f);
		this.arrowImage.setY(this.panelY + this.panelHeight * 0.08f);
	}

	/**
	 * idx is zero-based, so idx 2 shows level 3.
	 */
	public void setTitle(int idx) {
		this.titleLabel.setText(
				this.ctx.settings.upgradeText + " - " + this.ctx.settings.levelText + " " + (idx + 1),
				this.ctx.saveManager.atlas4,
				this.hud.overlayGroup
				);
		this.titleLabel.setColor3(
				GameScreen.colorWhite.r,
				GameScreen.colorWhite.g,
				GameScreen.colorWhite.b,
				GameScreen.colorWhite.a
				);
		this.titleLabel.setX(this.panelX + this.panelWidth / 2f - this.titleLabel.getTextWidth() / 2f);
		this.titleLabel.setY(this.panelY + this.panelHeight * 0.99f);
		this.titleLabel.setTextVisible(true);
	}

	/**
	 * Applies to all four slots whatever their amounts.
	 */
	public void setShown(boolean visible) {
		this.icon.setVisible6(visible);
		this.background.setVisible(visible);
		this.titleLabel.setTextVisible(visible);
		this.subtitleLabel.setTextVisible(visible);
		this.clockLabel.setTextVisible(visible);
		this.clockImage.setVisible(visible);
		this.arrowImage.setVisible(visible);

		for (int i = 0; i < 4; i++) {
			this.labels[i].setTextVisible(visible);
			this.valueImages[i].setVisible(visible);
		}
	}

	/**
	 * Moves the background and the fixed parts to the new X; slot counts and icons keep their X
	 * until setSlot runs again. The background is then put at index 10 within its group.
	 */
	public void repositionX() {
		this.background.setX(0);
		this.background.setX(
				this.hud.bottomImage.getX() + (this.hud.topImage.getWidth() / 2f - this.panelWidth / 2f)
				);
		this.panelX = (int) this.background.getX();

		this.titleLabel.setX(this.panelX + this.panelWidth / 2f - this.titleLabel.getTextWidth() / 2f);
		this.icon.setX((int) (this.panelX + this.panelWidth * 0.72f));

		this.subtitleLabel.setX(this.panelX + this.panelWidth * 0.27f);
		this.clockLabel.setX(this.panelX + this.panelWidth * 0.14f - this.clockLabel.getTextWidth() / 2f);
		this.clockImage.setX(this.clockLabel.getX() - this.clockImage.getWidth() * 1.25f);
		this.arrowImage.setX(
				this.clockLabel.getX() + this.clockLabel.getTextWidth() / 2f - this.arrowImage.getWidth() / 2f);

		this.background.setZIndex(10);
	}

	/**
	 * Uses a different formula from the constructor: the bottom image's Y plus 65% of its height.
	 * Slot counts and icons are not moved.
	 */
	public void repositionY() {
		this.background.setY(this.hud.bottomImage.getY() + this.hud.bottomImage.getHeight() * 0.65f);
		this.panelY = (int) this.background.getY();

		this.titleLabel.setY(this.panelY + this.panelHeight * 0.99f);
		this.icon.setY((int) (this.panelY + (this.panelHeight / 2f - this.icon.getIconHeight() / 2)));

		this.subtitleLabel.setY(this.panelY + this.panelHeight * 0.66f);

		this.clockLabel.setY(this.panelY + this.panelHeight * 0.66f);
		this.clockImage.setY(this.clockLabel.getY());
		this.arrowImage.setY(this.panelY + this.panelHeight * 0.08f);
	}

}
