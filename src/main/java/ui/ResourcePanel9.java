/*
 * Draws one resource panel: a background that switches between a normal and a locked image, a name
 * label, capacity, rate, clock and status labels, an index label, a start button, a dream icon and
 * a two-by-two grid of resource slots. The constructor builds every actor from the atlas and hands
 * the group to each label, but leaves the background detached until showLocked or showUnlocked
 * adds it to host.pageGroup. All layout is posX/posY plus a fraction of the panel texture size. So
 * setX and setY should run before the setters that read those positions. The slot arrays are
 * shared by setSlot, setSlotActive and showUnlocked.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourcePanel9 {

	// Main variables
	private int posX;
	private int posY;

	// Stage group
	private Group group;

	// Images
	public UpgradeButton timer;
	private Image panelImage;
	private Image lockedImage;
	private Image clockIcon;
	private Image dreamIconRef;
	/**
	 * Placeholder images until setSlot swaps in a real icon for a non-empty slot; the placeholders
	 * are never added to the group.
	 */
	private Image[] slotIcons = new Image[4];
	/**
	 * Box the dream icon is fitted into, derived from the panel size in the constructor.
	 */
	private int dreamWidth;
	private int dreamHeight;
	/**
	 * Box each slot icon is fitted into; public, and shadowed by float locals of the same name
	 * inside setSlot.
	 */
	public int iconWidth;
	public int iconHeight;
	private GameScreen context;

	// Info
	private int index;
	private float panelWidth, panelHeight;

	// Elements
	private ImageText resourceLabel;
	private ImageText lockedLabel;
	private ImageText indexLabel;
	private ImageText rateLabel;
	private ImageText clockLabel;
	private ImageText[] slotLabels = new ImageText[4];
	private ImageText capacityLabel;
	private ImageText statusLabel;

	private DreamFactoryView host;

	/**
	 * Written by showLocked and showUnlocked; setResourceText reads it to choose full or dimmed
	 * alpha.
	 */
	private boolean unlocked = false;

	/**
	 * Amount per slot, where 0 means empty: it hides the slot in setSlot and showUnlocked and
	 * makes setSlotActive do nothing.
	 */
	private int[] slotValues = new int[4];
	/**
	 * True gives a slot label the white colour, false the alert colour.
	 */
	private boolean[] slotActive = new boolean[4];

	public ResourcePanel9(GameScreen context, DreamFactoryView host, Group group, int index) {

		this.context = context;
		this.group = group;
		this.host = host;
		this.index = index;
		
		panelImage = new Image(this.context.saveManager.atlas.findRegion("resourcepanel"));
		// Every layout fraction in this class multiplies these texture dimensions.
		this.panelWidth = panelImage.getWidth();
		this.panelHeight = panelImage.getHeight();

		lockedImage = new Image(this.context.saveManager.atlas.findRegion("resourcelocked"));

		resourceLabel = new ImageText(this.context.settings.resourceName, this.context.saveManager.atlas, this.group);
		resourceLabel.setTextVisible(true);

		capacityLabel = new ImageText(this.context.settings.capacityName, this.context.saveManager.atlas, this.group);
		capacityLabel.setScale2(0.85f, 0.85f);
		capacityLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);

		rateLabel = new ImageText(this.context.settings.rateName, this.context.saveManager.atlas, this.group);
		rateLabel.setScale2(0.85f, 0.85f);
		rateLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		
		lockedLabel = new ImageText(this.context.settings.lockedName, this.context.saveManager.atlas, this.group);
		lockedLabel.setColor3(GameScreen.colorBlue.r, GameScreen.colorBlue.g, GameScreen.colorBlue.b, GameScreen.colorBlue.a);

		// The index is zero-based, so index 0 shows the prefix followed by " 1".
		indexLabel = new ImageText(this.context.settings.indexPrefix + " " + (this.index + 1), this.context.saveManager.atlas, this.group);
		indexLabel.setColor3(GameScreen.colorBlue.r, GameScreen.colorBlue.g, GameScreen.colorBlue.b, GameScreen.colorBlue.a);

		timer = new UpgradeButton(this.context.saveManager.atlas.findRegion("resourcestart"),
				this.context.settings.buttonText, this.context.saveManager.atlas,
				this.context.saveManager.atlas.findRegion("white"), this.group, this.context.stageHelper);
		timer.setColor(GameScreen.colorGreen.r, GameScreen.colorGreen.g, GameScreen.colorGreen.b, GameScreen.colorGreen.a);
		timer.setZIndex(1);
		timer.setVisible6(true);

		clockLabel = new ImageText("00:00", this.context.saveManager.atlas, this.group);
		clockLabel.raiseColon = true;
		clockLabel.setScale2(0.85f, 0.85f);
		clockLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		clockLabel.setTextVisible(true);
		
		// Create the 4 resource slot elements
		for(int i = 0; i < 4; i++) {
			
			slotValues[i] = 0;
			
			slotLabels[i] = new ImageText("0", this.context.saveManager.atlas, this.group);
			slotLabels[i].setScale2(0.85f, 0.85f);
			slotLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
			slotLabels[i].setTextVisible(true);
			
			slotIcons[i] = new Image(this.context.saveManager.atlas.findRegion("white"));
			
		}
		
		statusLabel = new ImageText("0", this.context.saveManager.atlas, this.group);
		statusLabel.setScale2(0.85f, 0.85f);
		statusLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		statusLabel.setTextVisible(true);
		
		clockIcon = new Image(this.context.saveManager.atlas.findRegion("resourceclock"));
		this.group.addActor(clockIcon);
		dreamIconRef = new Image(this.context.saveManager.atlas.findRegion("white"));

		// Casts truncate: a 300x200 panel gives a 109x97 dream box (109.2 and 97.8 cut down).
		this.dreamWidth = (int) (this.panelWidth * 0.364);
		this.dreamHeight = (int) (this.panelHeight * 0.489);
		// For the same 300x200 panel the slot icon box is 30x24.
		this.iconWidth = (int) (this.panelWidth * 0.1);
		this.iconHeight = (int) (this.panelHeight * 0.12);
		
	}
	
	public int getWidth3() {
		return (int) panelImage.getWidth();
	}

	/**
	 * Index must be 0 to 3. Recolours only on a state change, so repeated calls with the same
	 * value do nothing. For an empty slot even the flag is left unchanged.
	 */
	public void setSlotActive(int index, boolean active) {
		
		if(slotValues[index] != 0) {

			// If was inactive, then now active
			if(!slotActive[index] && active) {
				slotLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
			}
		
			// If was active, then now inactive	
			if(slotActive[index] && !active) {
		
				slotLabels[index].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
				
			}
			
			slotActive[index] = active;
			
		}
		
	}

	/**
	 * Slot layout follows the index: even indexes sit in the left column and odd ones in the
	 * right; 0 and 1 form the top row, 2 and 3 the bottom row. The label is re-centred here on the
	 * column, replacing the right alignment setX gives it.
	 */
	public void setSlot(int index, int reference, int amount, boolean active) {
		
		slotActive[index] = active;
		slotValues[index] = amount;

		// Scale is reapplied after every setText, as the other setters do.
		slotLabels[index].setText("" + context.formatCompact(amount) , this.context.saveManager.atlas, this.group);
		slotLabels[index].setScale2(0.85f, 0.85f);

		
		// Labels
		if(index % 2 == 0) {

			// Left side
			slotLabels[index].setX((this.posX) + (this.panelWidth * 0.595f) - (slotLabels[index].getTextWidth() / 2));
			
		} else {

			// Right side
			slotLabels[index].setX((this.posX) + (this.panelWidth * 0.887f) - (slotLabels[index].getTextWidth() / 2));

		}


		// If amount = 0, then no resource
		if(amount == 0) {
			
			// For an empty slot the icon is only hidden, not moved. The label Y set below then
			// follows the old icon's position.
			slotLabels[index].setTextVisible(false);
			slotIcons[index].setVisible(false);
			
		} else {

			// SlotIcon
			slotIcons[index].setVisible(false);
			// The old icon is detached before the new one is made, so repeated calls don't stack
			// actors in the group. The atlas region name is "rs-" followed by the reference.
			slotIcons[index].remove();
			slotIcons[index] = new Image(this.context.saveManager.atlas.findRegion("rs-" + reference));
			this.group.addActor(slotIcons[index]);
			
			float iconWidth = slotIcons[index].getWidth();
			float iconHeight = slotIcons[index].getHeight();
			
			// Aspect fit: the longer side is scaled to the box, and int divided by float gives a
			// float. A 60x40 texture in a 30x24 box becomes 30 by 30/60*40 = 20.
			if (iconWidth > iconHeight) {

				// Width in focus
				slotIcons[index].setWidth(this.iconWidth);
				slotIcons[index].setHeight(this.iconWidth / iconWidth * iconHeight);

			} else {

				// Height in focus
				slotIcons[index].setWidth(this.iconHeight / iconHeight * iconWidth);
				slotIcons[index].setHeight(this.iconHeight);

			}

			// Left or right
			if (index % 2 == 0) {
	
				// Left side
				slotIcons[index].setX((this.posX) + (this.panelWidth * 0.48f) - (slotIcons[index].getWidth() / 2));
	
			} else {
	
				// Right side
				slotIcons[index].setX((this.posX) + (this.panelWidth * 0.76f) - (slotIcons[index].getWidth() / 2));
	
			}

			// Top or Bottom
			if (index < 2) {
	
				// Top
				slotIcons[index].setY((this.posY) + (this.panelHeight * 0.8f) - (slotIcons[index].getHeight() / 2));
	
			} else {
	
				// Bottom
				slotIcons[index].setY((this.posY) + (this.panelHeight * 0.675f) - (slotIcons[index].getHeight() / 2));
	
			}
		
		}
		
		// Center label vertically on icon
		slotLabels[index].setY(slotIcons[index].getY() + (slotIcons[index].getHeight() / 2) - (slotLabels[index].getTextHeight() / 2));
		
		// Active or not
		if(slotActive[index]) {
			
			slotLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
			
		} else {

			slotLabels[index].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
		
		}
		
	}

	/**
	 * The hasParent checks keep a second call from adding the locked image twice. Only the locked
	 * and index labels stay visible, and the name is dimmed to 65% alpha.
	 */
	public void showLocked() {
		
		// Locked
		if (this.panelImage.hasParent()) {
			this.panelImage.setVisible(false);
			this.panelImage.remove();
		}

		if (!this.lockedImage.hasParent()) {
			this.lockedImage.setVisible(true);
			host.pageGroup.addActor(this.lockedImage);
		}

		unlocked = false;

		timer.setVisible6(false);
		lockedLabel.setTextVisible(true);
		indexLabel.setTextVisible(true);
		capacityLabel.setTextVisible(false);
    rateLabel.setTextVisible(false);
		clockLabel.setTextVisible(false);
		
		for(int i = 0; i < 4; i++) {
			
			slotLabels[i].setTextVisible(false);
			slotIcons[i].setVisible(false);
			
		}
		
		statusLabel.setTextVisible(false);
		resourceLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a * 0.65f);
		dreamIconRef.setVisible(false);
		clockIcon.setVisible(false);
		
	}

	/**
	 * The reverse of showLocked. Slots with a zero amount stay hidden, so what was shown before
	 * locking is not restored blindly.
	 */
	public void showUnlocked() {
		
		// Unlocked
		if (this.lockedImage.hasParent()) {
			this.lockedImage.setVisible(false);
			this.lockedImage.remove();
		}

		if (!this.panelImage.hasParent()) {
			this.panelImage.setVisible(true);
			host.pageGroup.addActor(this.panelImage);
		}

		unlocked = true;

		timer.setVisible6(true);
		lockedLabel.setTextVisible(false);
		indexLabel.setTextVisible(false);
		capacityLabel.setTextVisible(true);
    rateLabel.setTextVisible(true);
		clockLabel.setTextVisible(true);
		
		for(int i = 0; i < 4; i++) {
			
			slotLabels[i].setTextVisible(slotValues[i] != 0);
			slotIcons[i].setVisible(slotValues[i] != 0);
			
		}
		
		statusLabel.setTextVisible(true);
		resourceLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a);
		dreamIconRef.setVisible(true);
		clockIcon.setVisible(true);
		
	}

	/**
	 * Right-aligns the status text to the right edge of slot 1's label. Slot 1 should therefore be
	 * set first, or the old label position is used. The result is centred vertically at 41.5% of
	 * the panel height.
	 */
	public void setStatusText(String statusText) {

		statusLabel.setText(statusText, this.context.saveManager.atlas, this.group);
		statusLabel.setScale2(0.85f, 0.85f);
		statusLabel.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);

		// Labels
		statusLabel.setX(slotLabels[1].getX() + slotLabels[1].getTextWidth() - statusLabel.getTextWidth());
		statusLabel.setY((this.posY) + (this.panelHeight * 0.415f) - (statusLabel.getTextHeight() / 2));
		
	}
	
	/**
	 * Always loads the "dream-2" region and fits it to the dream box. The local width and height
	 * shadow the fields, and "this." picks the box. A 100x80 texture in a 109x97 box becomes 109
	 * wide by 87.2 high. It is centred at 20% across and 59.375% up the panel.
	 */
	public void setDream(int ref) {

		// Icons
		this.dreamIconRef.setVisible(false);
		this.dreamIconRef.remove();
		this.dreamIconRef = new Image(this.context.saveManager.atlas.findRegion("dream-2"));
		this.group.addActor(this.dreamIconRef);

		// Get dimensions of icon texture
		float dreamWidth = this.dreamIconRef.getWidth();
		float dreamHeight = this.dreamIconRef.getHeight();

		if (dreamWidth > dreamHeight) {

			// Width in focus
			this.dreamIconRef.setWidth(this.dreamWidth);
			this.dreamIconRef.setHeight(this.dreamWidth / dreamWidth * dreamHeight);

		} else {

			// Height in focus
			this.dreamIconRef.setWidth(this.dreamHeight / dreamHeight * dreamWidth);
			this.dreamIconRef.setHeight(this.dreamHeight);

		}

		this.dreamIconRef.setX((this.posX) + (this.panelWidth * 0.2f) - (this.dreamIconRef.getWidth() / 2));
		this.dreamIconRef.setY((this.posY) + (this.panelHeight * 0.59375f) - (this.dreamIconRef.getHeight() / 2));

	}

	/**
	 * The label is centred at 24% of the panel width, and its Y is truncated to a whole pixel.
	 */
	public void setClockText(String clockText) {

		clockLabel.setText(clockText, this.context.saveManager.atlas, this.group);
		clockLabel.setScale2(0.85f, 0.85f);
		clockLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		
		// Labels
		clockLabel.setX((this.posX) + (this.panelWidth * 0.24f) - (clockLabel.getTextWidth() / 2));
		clockLabel.setY((int) ((this.posY) + (this.panelHeight * 0.85f)));
		
		// Clock icon
		if(clockText.length() == 8) {
			clockIcon.setX(clockLabel.getX() - clockIcon.getWidth());
		} else if(clockText.length() == 7) {
			clockIcon.setX(clockLabel.getX() - (clockIcon.getWidth() * 1.125f));
		} else {
			clockIcon.setX(clockLabel.getX() - (clockIcon.getWidth() * 1.25f));
		}
		clockIcon.setY(clockLabel.getY());
		
	}
	
	/**
	 * Scaled to 1.1 and centred across the panel. The label sits at the top edge, pulled down by a
	 * tenth of the text height. Its alpha follows the lock state.
	 */
	public void setResourceText(String name) {
		
		resourceLabel.setText(name, this.context.saveManager.atlas, this.group);
		resourceLabel.setScale2(1.1f, 1.1f);
		
		if(unlocked) {
			resourceLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a);
		} else {
			resourceLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a * 0.65f);
		}
		resourceLabel.setX((this.posX) + (this.panelWidth / 2) - (resourceLabel.getTextWidth() / 2));
		resourceLabel.setY((this.posY) + (this.panelHeight) - (resourceLabel.getTextHeight() * 0.1f));
		resourceLabel.setLayer(1);

	}

	/**
	 * Stores posX and repositions the background and labels. Label widths are read now, so text
	 * set later is re-centred only by its own setter. Icons placed by setSlot and setDream don't
	 * move here.
	 */
	public void setX(int x) {

		posX = x;

		panelImage.setX(posX);
		lockedImage.setX(posX);
		timer.setX((int) ((this.posX) + (this.panelWidth / 2) - (timer.getIconWidth() / 2)));
		lockedLabel.setX((int) ((this.posX) + (this.panelWidth / 2) - (lockedLabel.getTextWidth() / 2)));
		indexLabel.setX((int) ((this.posX) + (this.panelWidth / 2) - (indexLabel.getTextWidth() / 2)));
		
		rateLabel.setX((this.posX) + ((this.panelWidth * 0.690f) - (rateLabel.getTextWidth() / 2)));
		clockLabel.setX((this.posX) + (this.panelWidth * 0.180f));
		
		capacityLabel.setX((this.posX) + (this.panelWidth * 0.690f) - (capacityLabel.getTextWidth() / 2));
		
		slotLabels[0].setX((this.posX) + (this.panelWidth * 0.680f) - (slotLabels[0].getTextWidth()));
		slotLabels[1].setX((this.posX) + (this.panelWidth * 0.960f) - (slotLabels[1].getTextWidth()));
		slotLabels[2].setX((this.posX) + (this.panelWidth * 0.680f) - (slotLabels[2].getTextWidth()));
		slotLabels[3].setX((this.posX) + (this.panelWidth * 0.960f) - (slotLabels[3].getTextWidth()));
		
		statusLabel.setX((this.posX) + (this.panelWidth * 0.950f) - (statusLabel.getTextWidth()));
		
		resourceLabel.setX((this.posX) + (this.panelWidth / 2) - (resourceLabel.getTextWidth() / 2));
		
	}

	/**
	 * Stores posY and moves each element to its fixed row. Slot icons and the dream icon are not
	 * moved, and setSlot later re-centres slot labels on their icons.
	 */
	public void setY(int y) {

		posY = y;

		panelImage.setY(posY);
		lockedImage.setY(posY);
		
		// The start button sits just above the bottom edge, at 0.5% of the panel height.
		timer.setY((int) ((this.posY) + (this.panelHeight * .005f)));
		lockedLabel.setY((int) ((this.posY) + (this.panelHeight * 0.14f)));
		indexLabel.setY((int) ((this.posY) + (this.panelHeight * 0.01f)));
		
		capacityLabel.setY((int) ((this.posY) + (this.panelHeight * 0.87f)));
		rateLabel.setY((int) ((this.posY) + (this.panelHeight * 0.485f)));
		clockLabel.setY((int) ((this.posY) + (this.panelHeight * 0.85f)));

		slotLabels[0].setY((this.posY) + (this.panelHeight * 0.74f));
		slotLabels[1].setY((this.posY) + (this.panelHeight * 0.74f));
		slotLabels[2].setY((this.posY) + (this.panelHeight * 0.61f));
		slotLabels[3].setY((this.posY) + (this.panelHeight * 0.61f));
		
		statusLabel.setY((this.posY) + (this.panelHeight * 0.360f));
		
		resourceLabel.setY((this.posY) + (this.panelHeight) - (resourceLabel.getTextHeight() * 0.1f));
		
	}
	
}
