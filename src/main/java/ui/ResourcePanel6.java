/*
 * Lays out and updates an upgrade panel's resource readout. It puts a background image in the
 * parent's root group, and in the parent's overlay group it builds gold title labels, an upgrade
 * button, a countdown label with a clock icon, a strength icon, four resource slots in a
 * two-by-two grid and two count slots. setPanelX and setPanelY store the origin. setResource,
 * setCount, setStrengthIcon and setTimer then place their pieces relative to that stored origin,
 * so the origin should be set before those calls, and they must run again after it moves. Every
 * offset is a fraction of the background's size.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourcePanel6 {
	private int originX;
	private int originY;
	/**
	 * Slot i sits in column i % 2 (0 left, 1 right) and in the top row when i < 2, otherwise in
	 * the lower row; a value of zero hides the slot.
	 */
	private ImageText[] valueLabels = new ImageText[4];
	private Image[] iconImages = new Image[4];
	private int[] values = new int[4];
	private ImageText[] countLabels = new ImageText[2];
	private Image[] countIcons = new Image[2];
	private int[] countValues = new int[2];
	/**
	 * True selects the white text color and false the alert color; setHighlighted recolors only
	 * when this flag changes.
	 */
	private boolean[] highlighted = new boolean[4];
	private GameScreen screen;
	private UpgradePanel8 parent;
	private Image background;
	private float width, height;
	private ImageText leftLabel, rightLabel;
	public UpgradeButton upgradeButton;
	private ImageText timerLabel;
	private Image clockIcon, strengthIcon;
	private int iconMaxWidth, iconMaxHeight;
	public int iconWidth, iconHeight;

	public ResourcePanel6(GameScreen screen, UpgradePanel8 parent) {
		this.screen = screen;
		this.parent = parent;

		// The background's size is read right after creation, and every later offset and icon box
		// is a fraction of it, so it must be built before anything else.
		background = new Image(this.screen.saveManager.atlas.findRegion("resourcepanel"));
		this.parent.root.addActor(background);
		width = background.getWidth();
		height = background.getHeight();

		// The titles get text, scale and color here but no position until setPanelX and setPanelY
		// run.
		leftLabel = new ImageText(this.screen.settings.resourcePanelTitle, this.screen.saveManager.atlas4,
				this.parent.overlay);
		leftLabel.setScale2(0.85f, 0.85f);
		leftLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g,
				GameScreen.colorGold.b, GameScreen.colorGold.a);
		rightLabel = new ImageText(this.screen.settings.resourcePanelSubtitle, this.screen.saveManager.atlas4,
				this.parent.overlay);
		rightLabel.setScale2(0.85f, 0.85f);
		rightLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g,
				GameScreen.colorGold.b, GameScreen.colorGold.a);
		upgradeButton = new UpgradeButton(this.screen.saveManager.atlas.findRegion("resourceupgrade"),
				this.screen.settings.upgradeButtonText, this.screen.saveManager.atlas4, this.screen.saveManager.atlas.findRegion("white"),
				this.parent.overlay, this.screen.stageHelper);
		upgradeButton.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g,
				GameScreen.colorRust.b, GameScreen.colorRust.a);
		upgradeButton.setZIndex(1);
		upgradeButton.setVisible6(true);
		// Starts as a five-character string; setTimer replaces its text and places it.
		timerLabel = new ImageText("00:00", this.screen.saveManager.atlas4, this.parent.overlay);
		timerLabel.raiseColon = true;
		timerLabel.setScale2(0.85f, 0.85f);
		timerLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g,
				GameScreen.colorGold.b, GameScreen.colorGold.a);
		timerLabel.setTextVisible(true);

		for (int i = 0; i < 4; i++) {
			values[i] = 0;			
			valueLabels[i] = new ImageText("0", this.screen.saveManager.atlas4, this.parent.overlay);
			valueLabels[i].setScale2(0.85f, 0.85f);
			valueLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g,
					GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
			valueLabels[i].setTextVisible(true);
			// These plain images are not added to the overlay; setResource replaces each one with
			// an rs- icon once its value is nonzero.
			iconImages[i] = new Image(this.screen.saveManager.atlas.findRegion("white")); // Placeholder
		}
		for (int i = 0; i < 2; i++) {
			countValues[i] = 0;
			countLabels[i] = new ImageText("0", this.screen.saveManager.atlas4, this.parent.overlay);
			countLabels[i].setScale2(0.85f, 0.85f);
			countLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g,
					GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
			countLabels[i].setTextVisible(true);
			// setCount never replaces countIcons[0], so slot 0 keeps using this image as its icon.
			countIcons[i] = new Image(this.screen.saveManager.atlas.findRegion("white"));
		}

		clockIcon = new Image(this.screen.saveManager.atlas.findRegion("resourceclock"));
		this.parent.overlay.addActor(clockIcon);
		strengthIcon = new Image(this.screen.saveManager.atlas.findRegion("white")); // PLACEHOLDER
		
		// Example: a 400 by 200 background gives a 145 by 97 strength-icon box and a 40 by 24 box
		// for resource and count icons.
		iconMaxWidth = (int)(width*0.364);
		iconMaxHeight = (int)(height*0.489);
		iconWidth = (int)(width*0.10);
		iconHeight = (int)(height*0.12);
	}

	public int getBackgroundHeight() {
		return (int)background.getHeight();
	}

	public int getBackgroundWidth() {
		return (int)background.getWidth();
	}

	/**
	 * Only a slot with a nonzero value reacts. Turning the flag on gives white text, turning it
	 * off gives the alert color, and passing the current flag again leaves the color alone. i must
	 * be 0 to 3.
	 */
	public void setHighlighted(int i, boolean val) {
		if (values[i] != 0) {
			if (!highlighted[i] && val) {
				valueLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g,
						GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
			}
			if (highlighted[i] && !val) {
				valueLabels[i].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g,
						StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
			}
			highlighted[i] = val;
		}
	}

	/**
	 * Stores the value, writes its compact text and centers that text in the slot's column. A zero
	 * value hides the text and icon; otherwise the rs-<resourceType> region replaces the old icon.
	 * The color follows hl directly, whether or not the flag changed.
	 */
	public void setResource(int i, int resourceType, int value, boolean hl) {
		highlighted[i] = hl;
		values[i] = value;
		valueLabels[i].setText("" + screen.formatCompact(value), screen.saveManager.atlas4, parent.overlay);
		valueLabels[i].setScale2(0.85f, 0.85f);

		// X positions for ImageText differ between the left and right column
		int LHS = i % 2;
		if (LHS == 0) {
			valueLabels[i].setX(originX + width*0.595f - valueLabels[i].getTextWidth()/2f);
		} else {
			valueLabels[i].setX(originX + width*0.887f - valueLabels[i].getTextWidth()/2f);
		}

		if (value == 0) {
			valueLabels[i].setTextVisible(false);
			iconImages[i].setVisible(false);
		} else {
			iconImages[i].setVisible(false);
			// The old icon is detached before the new one is added, so each slot keeps one icon
			// actor in the overlay.
			iconImages[i].remove();
			iconImages[i] = new Image(screen.saveManager.atlas.findRegion("rs-" + resourceType));
			parent.overlay.addActor(iconImages[i]);
			float oldWidth = iconImages[i].getWidth();
			float oldHeight = iconImages[i].getHeight();
			// Fits the region into the iconWidth by iconHeight box while keeping its aspect ratio,
			// with the longer side filling the box. Example: iconWidth 40 and an 80 by 40 region
			// give 40 by 20; iconHeight 24 and a 30 by 60 region give 12 by 24.
			if (oldWidth > oldHeight) {
				iconImages[i].setWidth(iconWidth);
				iconImages[i].setHeight(oldHeight * (iconWidth/oldWidth));
			} else {
				iconImages[i].setWidth(oldWidth * (iconHeight/oldHeight));
				iconImages[i].setHeight(iconHeight);
			}
			if (LHS == 0) {
				iconImages[i].setX(originX + width*0.48f - iconImages[i].getWidth()/2f);
			} else {
				iconImages[i].setX(originX + width*0.76f - iconImages[i].getWidth()/2f);
			}

			// Slots 0 and 1 share the top row at 80% of the height, and slots 2 and 3 share the
			// row at 67.5%.
			if (i < 2) {
				iconImages[i].setY(originY + height*0.80f - iconImages[i].getHeight()/2f);
			} else {
				iconImages[i].setY(originY + height*0.675f - iconImages[i].getHeight()/2f);
			}
		}

		// Centers the text vertically on the icon; for a zero value this uses the hidden icon
		// still in the slot.
		valueLabels[i].setY(iconImages[i].getY() + iconImages[i].getHeight()/2f - valueLabels[i].getTextHeight()/2f);

		if (highlighted[i]) {
			valueLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g,
					GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
		} else {
			valueLabels[i].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g,
					StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
		}
	}

	/**
	 * Slot 0 shows a raw "+count" and keeps its existing image as its icon; slot 1 shows the
	 * compact count with the rs-<resourceType> icon. Both icons sit in one row at 41.5% of the
	 * height.
	 */
	public void setCount(int i, int resourceType, int count) {
		countValues[i] = count;
		countLabels[i].setText((i == 0 ? ("+" + count) : ("" + screen.formatCompact(count))), 
				screen.saveManager.atlas4, parent.overlay);
		countLabels[i].setScale2(0.85f, 0.85f);
		countLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g,
				GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);

		// X positions for ImageText differ between the left and right column
		int LHS = i % 2;
		if (LHS == 0) {
			// Slot 0's text starts at a fixed left edge instead of being centered.
			countLabels[i].setX(originX + width*0.44f);
		} else {
			countLabels[i].setX(originX + width*0.887f - countLabels[i].getTextWidth()/2f);
		}

		if (count == 0) {
			countLabels[i].setTextVisible(false);
			countIcons[i].setVisible(false);
		} else {
			countIcons[i].setVisible(false);
			countIcons[i].remove();
			// Slot 0 reuses its image, which is detached above and added again here, so it ends up
			// last among the overlay's children.
			if (i != 0) {
				countIcons[i] = new Image(screen.saveManager.atlas.findRegion("rs-" + resourceType));
			}
			parent.overlay.addActor(countIcons[i]);
			float oldWidth = countIcons[i].getWidth();
			float oldHeight = countIcons[i].getHeight();
			if (oldWidth > oldHeight) {
				countIcons[i].setWidth(iconWidth);
				countIcons[i].setHeight(oldHeight * (iconWidth/oldWidth));
			} else {
				countIcons[i].setWidth(oldWidth * (iconHeight/oldHeight));
				countIcons[i].setHeight(iconHeight);
			}
			if (LHS == 0) {
				countIcons[i].setX(originX + width*0.48f - countIcons[i].getWidth()/2f);
			} else {
				countIcons[i].setX(originX + width*0.76f - countIcons[i].getWidth()/2f);
			}

			countIcons[i].setY(originY + height*0.415f - countIcons[i].getHeight()/2f);
		}

		countLabels[i].setY(countIcons[i].getY() + countIcons[i].getHeight()/2f - countLabels[i].getTextHeight()/2f);
	}

	/**
	 * Swaps in the str-<strengthLevel> region from atlas3 and fits it into the iconMaxWidth by
	 * iconMaxHeight box with the same longer-side rule as the slot icons. It is then centered at
	 * 20% of the width and 59.375% of the height.
	 */
	public void setStrengthIcon(int strengthLevel) {
		strengthIcon.setVisible(false);
		strengthIcon.remove();
		strengthIcon = new Image(screen.saveManager.atlas3.findRegion("str-" + strengthLevel));
		parent.overlay.addActor(strengthIcon);
		
		float oldWidth = strengthIcon.getWidth();
		float oldHeight = strengthIcon.getHeight();
		if (oldWidth > oldHeight) {
			strengthIcon.setWidth(iconMaxWidth);
			strengthIcon.setHeight(oldHeight * (iconMaxWidth/oldWidth));
		} else {
			strengthIcon.setWidth(oldWidth * (iconMaxHeight/oldHeight));
			strengthIcon.setHeight(iconMaxHeight);
		}
		strengthIcon.setX(originX + width*0.20f - strengthIcon.getWidth()/2f);
		strengthIcon.setY(originY + height*0.59375f - strengthIcon.getHeight()/2f);
	}

	/**
	 * Centers the text at 24% of the width and puts the clock icon to its left, level with the
	 * label.
	 */
	public void setTimer(String val) {
		timerLabel.setText(val, screen.saveManager.atlas4, parent.overlay);
		timerLabel.setScale2(0.85f, 0.85f);
		timerLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g,
				GameScreen.colorGold.b, GameScreen.colorGold.a);
		timerLabel.setX(originX + width*0.24f - timerLabel.getTextWidth()/2f);
		timerLabel.setY((int)(originY + height*0.85f));
		// the clock icon keeps more distance from shorter timer strings
		if (val.length() == 8) {
			clockIcon.setX(timerLabel.getX() - clockIcon.getWidth());
		} else if (val.length() == 7) {
			clockIcon.setX(timerLabel.getX() - clockIcon.getWidth() * 1.125f);
		} else {
			clockIcon.setX(timerLabel.getX() - clockIcon.getWidth() * 1.25f);
		}
		clockIcon.setY(timerLabel.getY());
	}

	/**
	 * Toggles all actors the panel holds in one call.
	 */
	public void setPanelVisible(boolean val) {
		background.setVisible(val);
		timerLabel.setTextVisible(val);
		leftLabel.setTextVisible(val);
		rightLabel.setTextVisible(val);
		for (int i = 0; i < 4; i++) {
			iconImages[i].setVisible(val);
			valueLabels[i].setTextVisible(val);
		}
		for (int i = 0; i < 2; i++) {
			countIcons[i].setVisible(val);
			countLabels[i].setTextVisible(val);
		}
		clockIcon.setVisible(val);
		strengthIcon.setVisible(val);
		upgradeButton.setVisible6(val);
	}

	/**
	 * Stores the horizontal origin and moves the background, button, titles, timer, value and
	 * count labels and strength icon. The slot icons and the clock keep their old X until their
	 * setters run again. Here value and count labels are right-aligned at 68% or 96%, while
	 * setResource and setCount center them, so whichever runs last decides.
	 */
	public void setPanelX(int x) {
		originX = x;
		background.setX(originX);
		upgradeButton.setX((int)(originX + width / 2 - upgradeButton.getIconWidth() / 2));
		rightLabel.setX(originX + (width*0.69f - rightLabel.getTextWidth()/2f));
		timerLabel.setX(originX + width*0.18f);
		leftLabel.setX(originX + width*0.69f - leftLabel.getTextWidth()/2f);
		valueLabels[0].setX(originX + width*0.68f - valueLabels[0].getTextWidth());
		valueLabels[1].setX(originX + width*0.96f - valueLabels[1].getTextWidth());
		valueLabels[2].setX(originX + width*0.68f - valueLabels[2].getTextWidth());
		valueLabels[3].setX(originX + width*0.96f - valueLabels[3].getTextWidth());
		countLabels[0].setX(originX + width*0.68f - countLabels[0].getTextWidth());
		countLabels[1].setX(originX + width*0.96f - countLabels[1].getTextWidth());
		strengthIcon.setX(originX + width*0.20f - strengthIcon.getWidth()/2f);
	}

	/**
	 * Stores the vertical origin and moves the text to fixed rows; setResource and setCount later
	 * recenter their labels on the icons.
	 */
	public void setPanelY(int y) {
		originY = y;
		background.setY(originY);
		upgradeButton.setY((int)(originY + height*0.005f));
		leftLabel.setY((int)(originY + height*0.87f));
		rightLabel.setY((int)(originY + height*0.485f));
		timerLabel.setY((int)(originY + height*0.85f));
		valueLabels[0].setY(originY + height*0.74f);
		valueLabels[1].setY(originY + height*0.74f);
		valueLabels[2].setY(originY + height*0.61f);
		valueLabels[3].setY(originY + height*0.61f);
		countLabels[0].setY(originY + height*0.36f);
		countLabels[1].setY(originY + height*0.36f);
		strengthIcon.setY(originY + height*0.59375f - strengthIcon.getHeight()/2f);
	}
}
