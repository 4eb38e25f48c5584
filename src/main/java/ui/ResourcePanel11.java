package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * One slot panel showing a locked or unlocked background, a start button, a clock, up to four cost
 * amounts in a 2x2 grid and two secondary amounts in one row. setX and setY must be called before
 * the set* methods, since those position from originX and originY.
 */
public class ResourcePanel11 {

	private boolean enabled = false;

	private StagePanel screen; //screen instance
	private int index; //group index
	private GameScreen context; //context instance
	private Group group; //associated group for this panel
	
	private Image panelImage; //unlocked panel background
	private Image lockedImage;

	/**
	 * Size of the small amount icons, taken from the panel image: 10% of its width and 12% of its
	 * height.
	 */
	public int iconWidth, iconHeight; //max icon width and height
	
	//width and height - original image width and height
	private float panelWidth, panelHeight;
	private int originX, originY;
	
	private ImageText titleLabel; //resource title
	private ImageText rateLabel, costLabel, valueLabel, countLabel; //parameter labels

	public UpgradeButton progress;
	private ImageText clockLabel; //resource clock label
	private Image clockIcon; //resource clock icon
	private Image startIcon; //resource start icon
	
	private ImageText[] amountLabels; //regular resource labels
	private int[] amounts;
	
	private ImageText[] secondaryLabels; //secondary resource labels
	private int[] secondaryAmounts; //secondary resource amounts
	
	private Image[] amountIcons; //regular resource icons
	private Image[] secondaryIcons; //secondary resource icons

	private int iconMaxWidth, iconMaxHeight;
	
	/**
	 * Last known sufficiency per amount slot; it lets setEnabledAt recolour only when the state
	 * changes.
	 */
	private boolean[] flags; //insufficient or sufficient flags (to prevent state polling every loop)

	//constructor
	public ResourcePanel11(GameScreen context, StagePanel screen, Group group, int index) {
		
		this.amountLabels = new ImageText[4];
		this.amountIcons = new Image[4];
		this.amounts = new int[4];
		
		this.secondaryLabels = new ImageText[2];
		this.secondaryIcons = new Image[2];
		this.secondaryAmounts = new int[2];
		
		// Four slots to match amountLabels; index must be 0 to 3 in every method that takes one.
		this.flags = new boolean[4];
		
		//remember instance
		this.context = context;
		this.group = group;
		this.screen = screen;
		
		//remember index
		this.index = index;
		
		//create panel image actor
		this.panelImage = new Image(this.context.saveManager.atlas.findRegion("resourcepanel"));
		
		//remember width and height
		this.panelWidth = this.panelImage.getWidth();
		this.panelHeight = this.panelImage.getHeight();

		//create locked panel image actor
		this.lockedImage = new Image(this.context.saveManager.atlas.findRegion("resourcelocked"));
		
		//==========================================
		//create parameter and resource name labels
		//==========================================
		
		this.titleLabel = new ImageText(context.settings.titleText, this.context.saveManager.atlas4, group);
		this.titleLabel.setTextVisible(true);
		
		this.rateLabel = new ImageText(context.settings.rateText, this.context.saveManager.atlas4, group);
		this.rateLabel.setScale2(0.85f, 0.85f);
		this.rateLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);

		this.costLabel = new ImageText(context.settings.costText, this.context.saveManager.atlas4, group);
		this.costLabel.setScale2(0.85f, 0.85f);
		this.costLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);

		this.valueLabel = new ImageText(context.settings.lockedText, this.context.saveManager.atlas4, group);
		this.valueLabel.setColor3(GameScreen.colorBlue.r, GameScreen.colorBlue.g, GameScreen.colorBlue.b, GameScreen.colorBlue.a);

		this.countLabel = new ImageText(context.settings.slotText + " " + (index + 1), this.context.saveManager.atlas4, group);
		this.countLabel.setColor3(GameScreen.colorBlue.r, GameScreen.colorBlue.g, GameScreen.colorBlue.b, GameScreen.colorBlue.a);
		
		//create start button
		this.progress = new UpgradeButton(this.context.saveManager.atlas.findRegion("resourcestart"), context.settings.startText, this.context.saveManager.atlas4, this.context.saveManager.atlas.findRegion("white"), group, this.context.stageHelper);
		this.progress.setColor(GameScreen.colorGreen.r, GameScreen.colorGreen.g, GameScreen.colorGreen.b, GameScreen.colorGreen.a);
		this.progress.setZIndex(1);
		this.progress.setVisible6(true);
		
		this.clockLabel = new ImageText("00:00", this.context.saveManager.atlas4, group);
		this.clockLabel.raiseColon = true;
		this.clockLabel.setScale2(0.85f, 0.85f);
		this.clockLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		this.clockLabel.setTextVisible(true);
		
		//reset array
		for(int i = 0; i < 4; i++) {
			
			this.amounts[i] = 0;
			this.amountLabels[i] = new ImageText("0", this.context.saveManager.atlas4, group);
			this.amountLabels[i].setScale2(0.85f, 0.85f);
			this.amountLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b,
					GameScreen.colorWhiteAlt.a);
			
			this.amountLabels[i].setTextVisible(true);
	
			//create placeholder
			this.amountIcons[i] = new Image(this.context.saveManager.atlas.findRegion("white"));
		}
		
		//reset array
		for(int i = 0; i < 2; i++) {
			
			this.secondaryAmounts[i] = 0;
			this.secondaryLabels[i] = new ImageText("0", this.context.saveManager.atlas4, group);
			this.secondaryLabels[i].setScale2(0.85f, 0.85f);
			this.secondaryLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b,
					GameScreen.colorWhiteAlt.a);
			
			this.secondaryLabels[i].setTextVisible(true);
	
			//create placeholder
			this.secondaryIcons[i] = new Image(this.context.saveManager.atlas.findRegion("white"));
		}
		
		this.clockIcon = new Image(this.context.saveManager.atlas.findRegion("resourceclock"));
		group.addActor(clockIcon);
		
		//create placeholder
		this.startIcon = new Image(this.context.saveManager.atlas.findRegion("white"));

		//maximum accepted sizes
		this.iconMaxWidth = (int)(this.panelWidth * 0.364); //36.4% width
		// The start icon is fitted within 36.4% by 48.9% of the panel, much larger than the amount
		// icons.
		this.iconMaxHeight = (int)(this.panelHeight * 0.489); //48.9% height

		//accepted sizes
		this.iconWidth = (int)(0.10 * this.panelWidth); //10% width
		this.iconHeight = (int)(0.12 * this.panelHeight); //12% height
	}
	
	public int getPanelWidth() {
		
		return (int)this.panelImage.getWidth();
	}

	//set sufficient or insufficient state of an amount
	public void setEnabledAt(int index, boolean enabled) {

		//cannot make text visible (still invisible)
		if(this.amounts[index] == 0) return;
		
		//enable it - set as enough resources
		if(this.flags[index] == false && enabled == true) {

			this.amountLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, 
					GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
		}

		//disable it - set as insufficient
		if(this.flags[index] == true && enabled == false) {

			this.amountLabels[index].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, 
					StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
		}
		
		//remember flag
		this.flags[index] = enabled;
	}
	
	//set icon and amount
	public void setAmount(int index, int id, int amount, boolean enabled) {

		//save flag
		this.flags[index] = enabled;

		//save value
		this.amounts[index] = amount;
		
		//set value
		this.amountLabels[index].setText(""+context.formatCompact(amount),  this.context.saveManager.atlas4, group);
		// Scale is reapplied after setText, and the text width read below depends on that scale.
		this.amountLabels[index].setScale2(0.85f, 0.85f);
		
		//check if its left or right and set coordinates
		if((index % 2) == 0) {

			//left
			this.amountLabels[index].setX(this.originX + (this.panelWidth * 0.595f) - (this.amountLabels[index].getTextWidth() / 2.0f));
			
		} else {

			//right
			this.amountLabels[index].setX(this.originX + (this.panelWidth * 0.887f) - (this.amountLabels[index].getTextWidth() / 2.0f));
		}

		//no amount
		if(amount == 0) {
				
			//hide
			this.amountLabels[index].setTextVisible(false);
			// An amount of 0 hides the slot, and showUnlocked also keeps it hidden while the
			// amount is 0.
			this.amountIcons[index].setVisible(false);
			
		} else {
			
			//hide and remove image
			this.amountIcons[index].setVisible(false);
			// The old icon is detached before it is replaced; otherwise it would stay in the
			// group.
			this.amountIcons[index].remove();
			
			//set image
			this.amountIcons[index] = new Image(this.context.saveManager.atlas.findRegion("rs-" + id));
			group.addActor(this.amountIcons[index]);
			
			//read icon width and height
			float iconWidth = this.amountIcons[index].getWidth();
			float iconHeight = this.amountIcons[index].getHeight();
			
			//if horizontal
			if(iconWidth > iconHeight) {
				
				//check width
				this.amountIcons[index].setWidth(this.iconWidth);
				// Aspect is kept by fitting the longer side. A 40x20 icon on a 300 pixel wide
				// panel becomes 30x15. A square icon takes the height branch.
				this.amountIcons[index].setHeight((this.iconWidth / iconWidth) * iconHeight);
				
			} else { //vertical
				
				//check height
				this.amountIcons[index].setWidth((this.iconHeight / iconHeight) * iconWidth);
				this.amountIcons[index].setHeight(this.iconHeight);
			}

			//center icon in its column
			if((index % 2) == 0) {
				
				//left
				this.amountIcons[index].setX(this.originX + (this.panelWidth * 0.48f) - (this.amountIcons[index].getWidth() / 2.0f));
				
			} else {

				//right
				this.amountIcons[index].setX(this.originX + (this.panelWidth * 0.76f) - (this.amountIcons[index].getWidth() / 2.0f));
			}
			
			//top row
			if(index < 2) {
	
				this.amountIcons[index].setY(this.originY + (this.panelHeight * 0.80f) - (this.amountIcons[index].getHeight() / 2.0f));
	
			} else { //bottom row
	
				this.amountIcons[index].setY(this.originY + (this.panelHeight * 0.675f) - (this.amountIcons[index].getHeight() / 2.0f));
			}
		}
			
		//center label vertically on icon
		this.amountLabels[index].setY(this.amountIcons[index].getY() + (this.amountIcons[index].getHeight() / 2.0f) - (this.amountLabels[index].getTextHeight() / 2.0f));
		
		//flag for enough resources
		if(this.flags[index] == true) {
			
			this.amountLabels[index].setColor3(
					GameScreen.colorWhiteAlt.r, 
					GameScreen.colorWhiteAlt.g, 
					GameScreen.colorWhiteAlt.b,
					GameScreen.colorWhiteAlt.a);
			
		} else {

			this.amountLabels[index].setColor3(
					StagePanel.ALERT_COLOR.r, 
					StagePanel.ALERT_COLOR.g, 
					StagePanel.ALERT_COLOR.b,
					StagePanel.ALERT_COLOR.a);
		}
	}

	/**
	 * Swaps in the locked background and hides every value, the start button and the icons. The
	 * enabled flag set here also controls the title dimming done in setTitle.
	 */
	public void showLocked() {
		
		//hide panel image actor
		if(this.panelImage.hasParent()) {
			this.panelImage.setVisible(false);
			this.panelImage.remove();
		}
		
		//show locked panel image actor
		if(!this.lockedImage.hasParent()) {
			this.lockedImage.setVisible(true);
			// Backgrounds go into the screen's backgroundGroup, not this panel's group, so they
			// draw beneath the labels.
			this.screen.backgroundGroup.addActor(this.lockedImage);
		}
		
		//remember
		this.enabled = false;

		//disable start button (progress)
		this.progress.setVisible6(false);
		
		//==========================================
		//set parameter and resource name labels
		//==========================================
		
		this.valueLabel.setTextVisible(true);
		this.countLabel.setTextVisible(true);
		this.rateLabel.setTextVisible(false);
		this.costLabel.setTextVisible(false);
		this.clockLabel.setTextVisible(false);
		
		//hide all amount labels
		for(int i = 0; i < 4; i++) {
			
			this.amountLabels[i].setTextVisible(false);
			this.amountIcons[i].setVisible(false);
		}
		
		//hide all secondary labels
		for(int i = 0; i < 2; i++) {
			
			this.secondaryLabels[i].setTextVisible(false);
			this.secondaryIcons[i].setVisible(false);
		}
		
		// A dimmed title, at 65% of normal alpha, marks a locked slot.
		this.titleLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a * 0.65f);
		
		//hide icons
		this.startIcon.setVisible(false);
		this.clockIcon.setVisible(false);
	}
	
	/**
	 * Reverses showLocked. Amounts and secondary amounts of 0 stay hidden, so this depends on
	 * setAmount and setSecondary having run.
	 */
	public void showUnlocked() {
		
		//hide locked panel image actor
		if(this.lockedImage.hasParent()) {
			this.lockedImage.setVisible(false);
			this.lockedImage.remove();
		}
		
		//show panel image actor
		if(!this.panelImage.hasParent()) {
			this.panelImage.setVisible(true);
			this.screen.backgroundGroup.addActor(this.panelImage);
		}
				
		//remember
		this.enabled = true;
		
		//enable start button (progress)
		this.progress.setVisible6(true);

		//==========================================
		//set parameter and resource name labels
		//==========================================
		
		this.valueLabel.setTextVisible(false);
		this.countLabel.setTextVisible(false);
		this.rateLabel.setTextVisible(true);
		this.costLabel.setTextVisible(true);
		this.clockLabel.setTextVisible(true);

		//show amount labels that have a value
		for(int i = 0; i < 4; i++) {
			
			this.amountLabels[i].setTextVisible((this.amounts[i] == 0) ? false: true);
			this.amountIcons[i].setVisible((this.amounts[i] == 0) ? false: true);
		}
		
		//show secondary labels that have a value
		for(int i = 0; i < 2; i++) {
			
			this.secondaryLabels[i].setTextVisible((this.secondaryAmounts[i] == 0) ? false: true);
			this.secondaryIcons[i].setVisible((this.secondaryAmounts[i] == 0) ? false: true);
		}
		
		this.titleLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a);

		//show icons
		this.startIcon.setVisible(true);
		this.clockIcon.setVisible(true);
	}

	//set secondary icon and amount
	public void setSecondary(int index, int id, int amount) {

		//save value
		this.secondaryAmounts[index] = amount;

		//set value
		this.secondaryLabels[index].setText(""+context.formatCompact(amount),  this.context.saveManager.atlas4, group);
		this.secondaryLabels[index].setScale2(0.85f, 0.85f);
		this.secondaryLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b,
				GameScreen.colorWhiteAlt.a);
		
		//check if its left or right and set coordinates
		if((index % 2) == 0) {

			//left
			this.secondaryLabels[index].setX(this.originX + (this.panelWidth * 0.595f) - (this.secondaryLabels[index].getTextWidth() / 2.0f));
			
		} else {

			//right
			this.secondaryLabels[index].setX(this.originX + (this.panelWidth * 0.887f) - (this.secondaryLabels[index].getTextWidth() / 2.0f));
		}

		//no amount
		if(amount == 0) {
				
			//hide
			this.secondaryLabels[index].setTextVisible(false);
			this.secondaryIcons[index].setVisible(false);
			
		} else {
			
			//hide and remove image
			this.secondaryIcons[index].setVisible(false);
			this.secondaryIcons[index].remove();
			
			//set image
			this.secondaryIcons[index] = new Image(this.context.saveManager.atlas.findRegion("rs-" + id));
			group.addActor(this.secondaryIcons[index]);
			
			//read icon width and height
			float iconWidth = this.secondaryIcons[index].getWidth();
			float iconHeight = this.secondaryIcons[index].getHeight();
			
			//if horizontal
			if(iconWidth > iconHeight) {
				
				//check width
				this.secondaryIcons[index].setWidth(this.iconWidth);
				this.secondaryIcons[index].setHeight((this.iconWidth / iconWidth) * iconHeight);
				
			} else { //vertical
				
				//check height
				this.secondaryIcons[index].setWidth((this.iconHeight / iconHeight) * iconWidth);
				this.secondaryIcons[index].setHeight(this.iconHeight);
			}

			//center icon in its column
			if((index % 2) == 0) {

				//left
				this.secondaryIcons[index].setX(this.originX + (this.panelWidth * 0.48f) - (this.secondaryIcons[index].getWidth() / 2.0f));
				
			} else {

				//right
				this.secondaryIcons[index].setX(this.originX + (this.panelWidth * 0.76f) - (this.secondaryIcons[index].getWidth() / 2.0f));
			}

			//vertical position
			this.secondaryIcons[index].setY(this.originY + (this.panelHeight * 0.415f) - (this.secondaryIcons[index].getHeight() / 2.0f));
		}
			
		//center label vertically on icon
		this.secondaryLabels[index].setY(this.secondaryIcons[index].getY() + (this.secondaryIcons[index].getHeight() / 2.0f) - (this.secondaryLabels[index].getTextHeight() / 2.0f));
	}

	//define start icon
	public void setStartIcon(int i) {

		//hide and remove image
		this.startIcon.setVisible(false);
		this.startIcon.remove();
		
		//set image
		this.startIcon = new Image(this.context.saveManager.atlas.findRegion("rs-" + i));
		group.addActor(this.startIcon);
		
		//read icon width and height
		float iconWidth = this.startIcon.getWidth();
		float iconHeight = this.startIcon.getHeight();
		
		//if horizontal
		if(iconWidth > iconHeight) {
			
			//check width
			this.startIcon.setWidth(this.iconMaxWidth);
			this.startIcon.setHeight((this.iconMaxWidth / iconWidth) * iconHeight);
			
		} else { //vertical
			
			//check height
			this.startIcon.setWidth((this.iconMaxHeight / iconHeight) * iconWidth);
			this.startIcon.setHeight(this.iconMaxHeight);
		}
		
		//center icon at its position on the panel
		this.startIcon.setX(this.originX + (this.panelWidth * 0.20f) - (this.startIcon.getWidth() / 2.0f));
		// The icon is centred at 20% of the width and 59.375% of the height from the panel origin.
		this.startIcon.setY(this.originY + (this.panelHeight* 0.59375f) - (this.startIcon.getHeight()/ 2.0f));
	}

	//set clock
	public void setClock(String s) {

		//set value
		this.clockLabel.setText(s, this.context.saveManager.atlas4, group);
		this.clockLabel.setScale2(0.85f, 0.85f);
		this.clockLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		
		//get and set
		this.clockLabel.setX(this.originX + (this.panelWidth * 0.24f) - (this.clockLabel.getTextWidth() / 2.0f));
		this.clockLabel.setY((int)(this.originY + (this.panelHeight * 0.85f)));

		//read if format is 00:00:00
		if(s.length() == 8) {
			
			//move
			this.clockIcon.setX(this.clockLabel.getX() - this.clockIcon.getWidth());
			
		} else if (s.length() == 7) {

			//move
			this.clockIcon.setX(this.clockLabel.getX() - (this.clockIcon.getWidth() * 1.125f));
			
		} else { //shorter, e.g. 00:00

			//move
			this.clockIcon.setX(this.clockLabel.getX() - (this.clockIcon.getWidth() * 1.25f));
		}
		
		//set y
		this.clockIcon.setY(this.clockLabel.getY());
	}
	
	//define title
	public void setTitle(String s) {
		
		//set value
		this.titleLabel.setText(s, this.context.saveManager.atlas4, group);
		this.titleLabel.setScale2(1.10f, 1.10f);
		
		// Reads the enabled flag, so after a lock change setTitle must be called again or the
		// dimming must be applied separately.
		if(this.enabled) {
			
			//set white-ish text
			this.titleLabel.setColor3(GameScreen.colorWhite.r, 
				GameScreen.colorWhite.g, 
				GameScreen.colorWhite.b,
				GameScreen.colorWhite.a);
			
		} else {

			//set dimmed white-ish text
			this.titleLabel.setColor3(GameScreen.colorWhite.r, 
				GameScreen.colorWhite.g, 
				GameScreen.colorWhite.b,
				GameScreen.colorWhite.a * 0.65f);
		}		
		
		//set X and Y position
		this.titleLabel.setX(this.originX + (this.panelWidth / 2.0f) - (this.titleLabel.getTextWidth() / 2.0f));
		// The title sits at the top edge, lifted by 10% of the text height.
		this.titleLabel.setY(this.originY + (this.panelHeight) - (this.titleLabel.getTextHeight() * 0.10f));
		this.titleLabel.setLayer(1);
	}
	
	/**
	 * Call again after any label text changes, since several x values are centred on the text
	 * width at the time of the call. setAmount and setSecondary later overwrite the label x values
	 * set here.
	 */
	public void setX(int x) {
		
		//set x
		this.originX = x;
		this.panelImage.setX(this.originX);
		
		//set locked panel at origin
		this.lockedImage.setX(this.originX);

		//relocate UI elements
		this.progress.setX((int)(this.originX + (this.panelWidth / 2) - (this.progress.getIconWidth() / 2)));
		
		this.valueLabel.setX((int)(this.originX + (this.panelWidth / 2) - (this.valueLabel.getTextWidth() / 2.0f)));
		this.countLabel.setX((int)(this.originX + (this.panelWidth / 2) - (this.countLabel.getTextWidth() / 2.0f)));
		
		this.costLabel.setX(this.originX + ((this.panelWidth * 0.69f) - (this.costLabel.getTextWidth() / 2.0f)));
		this.clockLabel.setX(this.originX + (this.panelWidth * 0.18f));
		this.rateLabel.setX(this.originX + (this.panelWidth * 0.69f) - (this.rateLabel.getTextWidth() / 2.0f));
		
		//left/right justify
		this.amountLabels[0].setX(this.originX + (this.panelWidth * 0.68f) - this.amountLabels[0].getTextWidth());
		this.amountLabels[1].setX(this.originX + (this.panelWidth * 0.96f) - this.amountLabels[1].getTextWidth());
		this.amountLabels[2].setX(this.originX + (this.panelWidth * 0.68f) - this.amountLabels[2].getTextWidth());
		this.amountLabels[3].setX(this.originX + (this.panelWidth * 0.96f) - this.amountLabels[3].getTextWidth());
		
		//left/right justify
		this.secondaryLabels[0].setX(this.originX + (this.panelWidth * 0.68f) - this.secondaryLabels[0].getTextWidth());
		this.secondaryLabels[1].setX(this.originX + (this.panelWidth * 0.96f) - this.secondaryLabels[1].getTextWidth());
		
		//title
		this.titleLabel.setX(this.originX + (this.panelWidth / 2.0f) - (this.titleLabel.getTextWidth() / 2.0f));
	}
	
	//set y
	public void setY(int y) {
		
		//set y
		this.originY = y;
		this.panelImage.setY(this.originY);

		//set locked panel at origin
		this.lockedImage.setY(this.originY);

		//relocate UI elements
		this.progress.setY((int)(this.originY + (this.panelHeight * 0.005f)));
		this.valueLabel.setY((int)(this.originY + (this.panelHeight * 0.14f)));
		this.countLabel.setY((int)(this.originY + (this.panelHeight * 0.01f)));
		this.rateLabel.setY((int)(this.originY + (this.panelHeight * 0.87f)));
		this.costLabel.setY((int)(this.originY + (this.panelHeight * 0.485f)));
		this.clockLabel.setY((int)(this.originY + (this.panelHeight * 0.85f)));
		
		this.amountLabels[0].setY(this.originY + (this.panelHeight * 0.74f));
		this.amountLabels[1].setY(this.originY + (this.panelHeight * 0.74f));
		this.amountLabels[2].setY(this.originY + (this.panelHeight * 0.61f));
		this.amountLabels[3].setY(this.originY + (this.panelHeight * 0.61f));

		this.secondaryLabels[0].setY(this.originY + (this.panelHeight * 0.36f));
		this.secondaryLabels[1].setY(this.originY + (this.panelHeight * 0.36f));

		this.titleLabel.setY(this.originY + (this.panelHeight) - (this.titleLabel.getTextHeight() * 0.10f));
	}
}
