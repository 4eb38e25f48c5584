/*
 * Builds and lays out one slot panel: a backdrop image or a locked image, a title, a timer with a
 * clock icon, a progress button, four resource icons with amount labels, a status line and a
 * shield icon. The constructor creates the text actors with placeholder strings in the shared
 * Group, but the backdrop images go to parent.backdrop only from show and hide. setPanelX and
 * setPanelY place everything at fractions of the panel texture's size. setSlot, setTitle,
 * setCountdownText, setStatusText and setShieldIcon rebuild one piece and re-place it from panelX
 * and panelY, so they rely on those being set. Because ImageText.setText discards color and scale,
 * every text updater reapplies both.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourcePanel2 {
	
	private GameScreen game;
	private ShieldPanel parent;
	private Group group;
	/**
	 * Zero-based; numberText shows index + 1.
	 */
	private int index;
	
	private Image panel;
	private Image locked;
	
	private ImageText labelText;
	private ImageText numberText;
	private ImageText timerText;
	private ImageText capacityText;
	private ImageText popText;
	
	private ImageText titleText;

	private ImageText[] slotLabels = new ImageText[4];
	/**
	 * setSlot stores each slot's amount here, not its type. Zero means the slot is empty: show
	 * hides it and setSlotActive ignores it.
	 */
	private int[] slotTypes = new int[4];
	/**
	 * True draws the slot label in colorWhiteAlt, false in ALERT_COLOR.
	 */
	private boolean[] slotPriorities = new boolean[4];
	private Image[] slotIcons = new Image[4];
	
	private ImageText statusText;
	
	private Image shieldIcon;
	private Image clockIcon;
	
	public UpgradeButton progressBar;
	
	/**
	 * The box a slot icon is fitted into: 10% of the panel width by 12% of its height.
	 */
	public int iconMaxWidth;
	public int iconMaxHeight;
	
	private float panelWidth;
	private float panelHeight;
	
	private int panelX;
	private int panelY;
	
	/**
	 * The box the shield icon is fitted into, filled in by the constructor.
	 */
	private int shieldWidth;
	private int shieldHeight;
	
	/**
	 * True after show and false after hide; setTitle reads it to decide whether to dim the title.
	 */
	private boolean visible = false;
	
	public ResourcePanel2(GameScreen game, ShieldPanel parent,Group group, int index) {
		
		this.game = game;
		this.parent = parent;
		this.group = group;
		this.index = index;
		
		// The size of this texture drives every fractional position below.
		panel = new Image(this.game.saveManager.atlas.findRegion("resourcepanel"));
		panelWidth = panel.getWidth();
		panelHeight = panel.getHeight();
		
		locked = new Image(this.game.saveManager.atlas.findRegion("resourcelocked"));
		
		// titleText is still in the group after hide, which only dims it to 65% alpha.
		titleText = new ImageText(this.game.settings.titleLabel,this.game.saveManager.atlas4,group);
		titleText.setTextVisible(true);
		
		popText= new ImageText(this.game.settings.popLabel,this.game.saveManager.atlas4,group);
		popText.setScale2(0.85f,0.85f);
		popText.setColor3(GameScreen.colorGold.r,GameScreen.colorGold.g,GameScreen.colorGold.b,GameScreen.colorGold.a);
		
		capacityText= new ImageText(this.game.settings.capacityLabel,this.game.saveManager.atlas4,group);
		capacityText.setScale2(0.85f,0.85f);
		capacityText.setColor3(GameScreen.colorGold.r,GameScreen.colorGold.g,GameScreen.colorGold.b,GameScreen.colorGold.a);

		labelText= new ImageText(this.game.settings.labelCaption,this.game.saveManager.atlas4,group);
		labelText.setColor3(GameScreen.colorBlue.r,GameScreen.colorBlue.g,GameScreen.colorBlue.b,GameScreen.colorBlue.a);

		// For index 2 this reads the slot prefix followed by " 3".
		numberText= new ImageText(this.game.settings.slotPrefix+" " + (index+1),this.game.saveManager.atlas4,group);
		numberText.setColor3(GameScreen.colorBlue.r,GameScreen.colorBlue.g,GameScreen.colorBlue.b,GameScreen.colorBlue.a);

		progressBar = new UpgradeButton(this.game.saveManager.atlas.findRegion("resourcestart"),this.game.settings.upgradeLabel,this.game.saveManager.atlas4,this.game.saveManager.atlas.findRegion("white"),group,this.game.stageHelper);
		progressBar.setColor(GameScreen.colorGreen.r,GameScreen.colorGreen.g,GameScreen.colorGreen.b,GameScreen.colorGreen.a);
		progressBar.setZIndex(1);
		progressBar.setVisible6(true);
		
		// raiseColon lifts the colon of this "mm:ss"-style string.
		timerText = new ImageText("00:00",this.game.saveManager.atlas4,group);
		timerText.raiseColon = true;
		timerText.setScale2(0.85f,0.85f);
		timerText.setColor3(GameScreen.colorGold.r,GameScreen.colorGold.g,GameScreen.colorGold.b,GameScreen.colorGold.a);
		timerText.setTextVisible(true);
		
		for(int i=0;i<4;i++) {
			slotTypes[i] = 0;
			
			slotLabels[i] = new ImageText("0",this.game.saveManager.atlas4,group);
			slotLabels[i].setScale2(0.85f,0.85f);
			slotLabels[i].setColor3(GameScreen.colorWhiteAlt.r,GameScreen.colorWhiteAlt.g,GameScreen.colorWhiteAlt.b,GameScreen.colorWhiteAlt.a);
			slotLabels[i].setTextVisible(true);
			
			// These placeholders are never added to the group; setSlot swaps in the real icon.
			slotIcons[i] = new Image(this.game.saveManager.atlas.findRegion("shield"));
			
		}
		
		statusText = new ImageText("0",this.game.saveManager.atlas4,group);
		statusText.setScale2(0.85f,0.85f);
		statusText.setColor3(GameScreen.colorWhiteAlt.r,GameScreen.colorWhiteAlt.g,GameScreen.colorWhiteAlt.b,GameScreen.colorWhiteAlt.a);
		statusText.setTextVisible(true);
		
		// Unlike the clock, shieldIcon starts as a plain white region outside the group until
		// setShieldIcon replaces it.
		clockIcon = new Image(this.game.saveManager.atlas.findRegion("resourceclock"));
		group.addActor(clockIcon);
		
		shieldIcon = new Image(this.game.saveManager.atlas.findRegion("white"));
		
		// For a panel 220 wide, shieldWidth is (int) 80.08 = 80.
		shieldWidth = (int) (panelWidth*0.364);
		shieldHeight = (int) (panelHeight*0.489);
		
		iconMaxWidth = (int) (panelWidth*0.1);
		iconMaxHeight = (int) (panelHeight*0.12);

	}
	
	public int getPanelWidth() {
		return (int) panel.getWidth();
	}

	/**
	 * Recolors only on a change of state, and only for non-empty slots; for an empty slot the
	 * stored priority stays as it was.
	 */
	public void setSlotActive(int slot, boolean active) {
		if(slotTypes[slot] != 0) {
			if(!slotPriorities[slot] && active) {
				slotLabels[slot].setColor3(GameScreen.colorWhiteAlt.r,GameScreen.colorWhiteAlt.g,GameScreen.colorWhiteAlt.b,GameScreen.colorWhiteAlt.a);
			}
			if(slotPriorities[slot] && ! active) {
				slotLabels[slot].setColor3(StagePanel.ALERT_COLOR.r,StagePanel.ALERT_COLOR.g,StagePanel.ALERT_COLOR.b,StagePanel.ALERT_COLOR.a);
			}
			slotPriorities[slot] = active;
		}
	}

	/**
	 * Even slots form the left column and odd slots the right. Labels center at 59.5% or 88.7% of
	 * the width, and slots 0 and 1 sit on the upper row.
	 */
	public void setSlot(int index, int type,int amount,boolean priority) {		
		
		slotPriorities[index] = priority;

		slotTypes[index] = amount;
		
		slotLabels[index].setText(""+this.game.formatCompact(amount),this.game.saveManager.atlas4,group);
		slotLabels[index].setScale2(0.85f,0.85f);
		
		if(index%2==0) {
			slotLabels[index].setX(panelX+(panelWidth*0.595f)-(slotLabels[index].getTextWidth()/2));
		} else {
			slotLabels[index].setX(panelX+(panelWidth*0.887f)-(slotLabels[index].getTextWidth()/2));
		}
		
		// With amount zero the old icon is kept, only hidden, and its position still sets the
		// label's Y below.
		if(amount == 0) {
			slotLabels[index].setTextVisible(false);
			slotIcons[index].setVisible(false);

		} else {
			
			slotIcons[index].setVisible(false);
			slotIcons[index].remove();
			// The atlas region name is "rs-" followed by the type number.
			slotIcons[index] = new Image(game.saveManager.atlas.findRegion("rs-"+type));
			group.addActor(slotIcons[index]);
			
			float w = slotIcons[index].getWidth();
			float h = slotIcons[index].getHeight();
			
			// Fits the icon to its box while keeping its aspect ratio. With iconMaxWidth 22, a
			// 44x30 icon becomes 22x15.
			if(w > h) {
				slotIcons[index].setWidth(iconMaxWidth);
				slotIcons[index].setHeight((iconMaxWidth / w) * h);
			} else {
				slotIcons[index].setWidth((iconMaxHeight / h) * w);
				slotIcons[index].setHeight(iconMaxHeight);
			}
			
			if(index%2==0) {
				slotIcons[index].setX(panelX+(panelWidth*0.48f)-(slotIcons[index].getWidth()/2));
			} else {
				slotIcons[index].setX(panelX+(panelWidth*0.76f)-(slotIcons[index].getWidth()/2));
			}
			
			if(index<2){
				slotIcons[index].setY(panelY+(panelHeight*0.80f)-(slotIcons[index].getHeight()/2));
			} else {
				slotIcons[index].setY(panelY+(panelHeight*0.675f)-(slotIcons[index].getHeight()/2));
			}
			
		}
		
		// Centers the label vertically on its icon.
		slotLabels[index].setY(slotIcons[index].getY()+(slotIcons[index].getHeight()/2)-(slotLabels[index].getTextHeight()/2));
		
		if(slotPriorities[index]) {
			slotLabels[index].setColor3(GameScreen.colorWhiteAlt.r,GameScreen.colorWhiteAlt.g,GameScreen.colorWhiteAlt.b,GameScreen.colorWhiteAlt.a);
		} else {
			slotLabels[index].setColor3(StagePanel.ALERT_COLOR.r,StagePanel.ALERT_COLOR.g,StagePanel.ALERT_COLOR.b,StagePanel.ALERT_COLOR.a);
		}
		
	}
	
	/**
	 * Swaps the panel for the locked image on parent.backdrop. The hasParent checks keep a
	 * repeated call from adding the image twice. The caption and slot number appear only in this
	 * locked state.
	 */
	public void hide() {
		if(panel.hasParent()) {
			panel.setVisible(false);
			panel.remove();
		}
		if(!locked.hasParent()) {
			locked.setVisible(true);
			parent.backdrop.addActor(locked);
		}
		visible = false;
		
		progressBar.setVisible6(false);
		
		labelText.setTextVisible(true);
		numberText.setTextVisible(true);

		popText.setTextVisible(false);
		capacityText.setTextVisible(false);
		timerText.setTextVisible(false);
		
		for(int i=0;i<4;i++) {
			slotLabels[i].setTextVisible(false);
			slotIcons[i].setVisible(false);
		}
		
		statusText.setTextVisible(false);
		
		titleText.setColor3(GameScreen.colorWhite.r,GameScreen.colorWhite.g,GameScreen.colorWhite.b,GameScreen.colorWhite.a*0.65f);
	
		shieldIcon.setVisible(false);
		clockIcon.setVisible(false);
	}
	
	public void show() {
	
		if(locked.hasParent()) {
			locked.setVisible(false);
			locked.remove();
		}
		if(!panel.hasParent()) {
			panel.setVisible(true);
			parent.backdrop.addActor(panel);
		}
		visible = true;

		progressBar.setVisible6(true);
		
		labelText.setTextVisible(false);
		numberText.setTextVisible(false);

		popText.setTextVisible(true);
		capacityText.setTextVisible(true);
		timerText.setTextVisible(true);
		
		for(int i=0;i<4;i++) {
			// Only slots with a non-zero amount reappear.
			slotLabels[i].setTextVisible(slotTypes[i]!=0);
			slotIcons[i].setVisible(slotTypes[i]!=0);
		}
		
		statusText.setTextVisible(true);
		
		titleText.setColor3(GameScreen.colorWhite.r,GameScreen.colorWhite.g,GameScreen.colorWhite.b,GameScreen.colorWhite.a);
		
		shieldIcon.setVisible(true);
		clockIcon.setVisible(true);
	}

	/**
	 * Right-aligns the status to the right edge of slot 1's label, so it follows that label's
	 * current position and width.
	 */
	public void setStatusText(String value) {
		
		statusText.setText(value,this.game.saveManager.atlas4,group);
		statusText.setScale2(0.85f,0.85f);
		statusText.setColor3(GameScreen.colorWhiteAlt.r,GameScreen.colorWhiteAlt.g,GameScreen.colorWhiteAlt.b,GameScreen.colorWhiteAlt.a);

		statusText.setX((slotLabels[1].getX()+slotLabels[1].getTextWidth())-statusText.getTextWidth());
		statusText.setY(panelY+(panelHeight*0.415f)-(statusText.getTextHeight()/2));
	}
	
	/**
	 * Replaces the shield image with the "shield" region, fitted into shieldWidth by shieldHeight
	 * and centered at 20% across and 59.375% up the panel.
	 */
	public void setShieldIcon(int index) {
		
		shieldIcon.setVisible(false);
		shieldIcon.remove();
		shieldIcon = new Image(this.game.saveManager.atlas.findRegion("shield"));
		group.addActor(shieldIcon);
		
		float w = shieldIcon.getWidth();
		float h = shieldIcon.getHeight();
		
		if(w > h) {
			shieldIcon.setWidth(shieldWidth);
			shieldIcon.setHeight((shieldWidth / w) * h);
		} else {
			shieldIcon.setWidth((shieldHeight / h) * w);
			shieldIcon.setHeight(shieldHeight);
		}
		
		shieldIcon.setX(panelX+(panelWidth*0.200f)-(shieldIcon.getWidth()/2));
		shieldIcon.setY(panelY+(panelHeight*0.59375f)-(shieldIcon.getHeight()/2));
		
	}

	public void setCountdownText(String value) {
				
		timerText.setText(value,this.game.saveManager.atlas4,group);
		timerText.setScale2(0.85f,0.85f);
		timerText.setColor3(GameScreen.colorGold.r,GameScreen.colorGold.g,GameScreen.colorGold.b,GameScreen.colorGold.a);
		
		timerText.setX(panelX+(panelWidth*0.240f)-(timerText.getTextWidth()/2));
		timerText.setY((int)(panelY+(panelHeight*0.85f)));
		
		// The clock's gap grows for strings that are not 8 long. With a clock 16 wide, 8
		// characters put it 16 pixels left of the timer, 7 characters 18, and any other length 20.
		if(value.length() == 8) {
			clockIcon.setX(timerText.getX()-clockIcon.getWidth());
		}
		else if(value.length() == 7) {
			clockIcon.setX(timerText.getX()-(clockIcon.getWidth()*1.125f));
		} else {
			clockIcon.setX(timerText.getX()-(clockIcon.getWidth()*1.250f));
		}
		clockIcon.setY(timerText.getY());
		
	}

	/**
	 * Centers the title and sets its Y 10% of its height below the panel top; setLayer(1) then
	 * draws it above the other actors.
	 */
	public void setTitle(String value) {
		titleText.setText(value,this.game.saveManager.atlas4,group);
		titleText.setScale2(1.1f,1.1f);
		
		if(visible)
			titleText.setColor3(GameScreen.colorWhite.r,GameScreen.colorWhite.g,GameScreen.colorWhite.b,GameScreen.colorWhite.a);
		else
			titleText.setColor3(GameScreen.colorWhite.r,GameScreen.colorWhite.g,GameScreen.colorWhite.b,GameScreen.colorWhite.a*0.65f);
				
		titleText.setX(panelX+(panelWidth/2)-(titleText.getTextWidth()/2));
		titleText.setY(panelY+panelHeight-(titleText.getTextHeight()*0.1f));
		titleText.setLayer(1);
	}
	
	/**
	 * Positions use the texts' current widths, so a text changed later is re-placed by its own
	 * updater. Here slot labels are right-aligned at 68% and 96%, while setSlot centers them at
	 * other fractions.
	 */
	public void setPanelX(int value) {
		
		panelX = value;

		panel.setX(panelX);
		locked.setX(panelX);
		
		progressBar.setX((int)(panelX+(panelWidth/2)-(progressBar.getIconWidth()/2)));

		labelText.setX((int)(panelX+(panelWidth/2)-(labelText.getTextWidth()/2)));
		numberText.setX((int)(panelX+(panelWidth/2)-(numberText.getTextWidth()/2)));
		
		capacityText.setX(panelX+((panelWidth*0.69f)-(capacityText.getTextWidth()/2)));
		timerText.setX(panelX+(panelWidth*0.18f));
		popText.setX(panelX+(panelWidth*0.69f)-(popText.getTextWidth()/2));
		
		slotLabels[0].setX(panelX+(panelWidth*0.680f)-(slotLabels[0].getTextWidth()));
		slotLabels[1].setX(panelX+(panelWidth*0.960f)-(slotLabels[1].getTextWidth()));
		slotLabels[2].setX(panelX+(panelWidth*0.680f)-(slotLabels[2].getTextWidth()));
		slotLabels[3].setX(panelX+(panelWidth*0.960f)-(slotLabels[3].getTextWidth()));
		
		statusText.setX(panelX+(panelWidth*0.950f)-statusText.getTextWidth());
		
		titleText.setX(panelX+(panelWidth/2)-(titleText.getTextWidth()/2));
	 
	}
	
	/**
	 * Puts each element at a fixed fraction of the panel height above panelY. The progress button
	 * sits just above the bottom edge and the timer near the top.
	 */
	public void setPanelY(int value) {
		
		panelY = value;
		
		panel.setY(panelY);
		locked.setY(panelY);
		
		progressBar.setY((int)(panelY + (panelHeight*0.005f)));
		
		labelText.setY((int)(panelY + (panelHeight*0.140f) ));
		numberText.setY((int)(panelY + (panelHeight*0.010f) ));
		popText.setY((int)(panelY + (panelHeight*0.870f) ));
		capacityText.setY((int)(panelY + (panelHeight*0.485f) ));
		timerText.setY((int)(panelY + (panelHeight*0.850f) ));
		
		slotLabels[0].setY(panelY + (panelHeight*0.740f));
		slotLabels[1].setY(panelY + (panelHeight*0.740f));
		slotLabels[2].setY(panelY + (panelHeight*0.610f));
		slotLabels[3].setY(panelY + (panelHeight*0.610f));
		
		statusText.setY(panelY + (panelHeight*0.360f));
		
		titleText.setY(panelY + (panelHeight)-(titleText.getTextHeight()*0.1f) );

	}
}
