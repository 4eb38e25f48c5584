/*
 * Builds and lays out one resource panel on a shared scene2d Group. The panel holds a background,
 * name, count and timer texts, a 2x2 grid of amount rows, two bonus rows, a status icon, an
 * upgrade button, a lock overlay and a wrapped description. Every position is a fraction of the
 * background's size, offset by originX and originY, so setOriginX and setOriginY must run again
 * after origins or texts change. The setters cache the latest values in amounts and bonuses, and
 * refresh combines those caches with the unlocked flag to decide what is shown.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourcePanel12 {
	private Group group;
	private GameScreen context;

	private Image background;
	/**
	 * Taken from the background region's size in the constructor, and every layout fraction below
	 * multiplies these; e.g. 0.59500f of a 300-wide panel puts an amount label's centre 178.5
	 * pixels right of originX.
	 */
	private float panelWidth;
	private float panelHeight;
	private ImageText nameLabel;
	private ImageText countLabel; 
	public UpgradeButton upgradeButton;
	private ImageText timerLabel; 
	//Labels used to display resource amounts
	private ImageText[] amountLabels=new ImageText[4]; 
	private Image[] amountIcons=new Image[4];
	//Saves the lastest resource amount
	private int[] amounts=new int[4]; 

	/**
	 * Slot 0 is printed as "+n" and, after refresh, shows no icon; slot 1 is compact-formatted and
	 * shows an icon.
	 */
	private ImageText[] bonusLabels=new ImageText[2]; 
	private Image[] bonusIcons=new Image[2];
	//Saves the lastest resource bonuses
	private int[] bonuses=new int[2]; 

	private Image clockIcon; // Clock icon at the left of the timer text
	//Status icon, loaded by index
	private Image statusIcon; 
	//Saves whether the amount labels use the normal color or the alert color
	private boolean[] highlighted=new boolean[4]; 
	//Initially set to 1, will be slowly shrinked when the description text is too long
	private float zoom=1; 
	//Position on the screen
	private int originX,originY; 
	public int iconWidth,iconHeight; //Size of the resource's icon
	/**
	 * Bounding box for the status icon, while the smaller iconWidth/iconHeight box bounds the
	 * amount and bonus icons.
	 */
	private int maxIconWidth, maxIconHeight;
	/**
	 * Written only by refresh; while it is false, setHighlighted does nothing.
	 */
	private boolean unlocked;
	private Image lockedIcon;
	private WrappedLabel descriptionLabel;
	
	
	public ResourcePanel12(GameScreen context,Group group){
		this.context=context;
		this.group=group;
		background=new Image(
				context.saveManager.atlas.findRegion("resourcepanel"));
		// Added first, so actors added to the group later draw above it.
		this.group.addActor(background);
		this.panelWidth=background.getWidth();
		this.panelHeight=background.getHeight();
		nameLabel = new ImageText(context.settings.y,
				context.saveManager.atlas4,this.group);
		nameLabel.setScale2(0.85f, 0.85f);
		nameLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g,GameScreen.colorGold.b, GameScreen.colorGold.a);
		countLabel = new ImageText(context.settings.z,
				context.saveManager.atlas4,this.group);
		countLabel.setScale2(0.85f, 0.85f);
		countLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g,
				GameScreen.colorGold.b, GameScreen.colorGold.a);
		
		upgradeButton=new UpgradeButton(
			context.saveManager.atlas.findRegion("resourceupgrade"),
			context.settings.g,context.saveManager.atlas4,
			context.saveManager.atlas.findRegion("white"),
			this.group,context.stageHelper);
		upgradeButton.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g,
				GameScreen.colorRust.b, GameScreen.colorRust.a);
		upgradeButton.setZIndex(1);
		upgradeButton.setVisible6(true);
		
		// Starts with a placeholder time; setTimerText replaces it and moves the clock icon beside
		// it.
		timerLabel = new ImageText("00:00",context.saveManager.atlas4,this.group);
		timerLabel.raiseColon=true;
		timerLabel.setScale2(0.85f, 0.85f);
		timerLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g,
				GameScreen.colorGold.b, GameScreen.colorGold.a);
		timerLabel.setTextVisible(true);

		//Initialize amount icons and labels
		for(int i=0;i<4;i++){
			amounts[i]=0;
			amountLabels[i]=new ImageText("0",context.saveManager.atlas4,this.group);
			amountLabels[i].setScale2(0.85f, 0.85f);
			amountLabels[i].setColor3(GameScreen.colorWhiteAlt.r,
					GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b,
					GameScreen.colorWhiteAlt.a);
			amountLabels[i].setTextVisible(true);
			// Placeholder that is not added to the group; setAmount swaps it for the real "rs-"
			// region icon and adds that, and until then the slot stays non-null so refresh and
			// setVisible7 can toggle it.
			amountIcons[i]=new Image(context.saveManager.atlas.findRegion("white"));
		}

		//Initialize bonus icons and labels
		for(int i=0;i<2;i++){
			bonuses[i]=0;
			bonusLabels[i]=new ImageText("0",context.saveManager.atlas4,this.group);
			bonusLabels[i].setScale2(0.85f, 0.85f);
			bonusLabels[i].setColor3(GameScreen.colorWhiteAlt.r,
					GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b,
					GameScreen.colorWhiteAlt.a);
			bonusLabels[i].setTextVisible(true);
			bonusIcons[i]=new Image(context.saveManager.atlas.findRegion("white"));
		}
		this.group.addActor(clockIcon=new Image(
				context.saveManager.atlas.findRegion("resourceclock")));
		// Placeholder like the amount icons, not added to the group until setStatusIcon replaces
		// it.
		statusIcon=new Image(context.saveManager.atlas.findRegion("white"));
		// Values are truncated to ints; with a 300x200 panel, status icons fit in 109x97 and
		// amount and bonus icons fit in 30x24.
		maxIconWidth=(int)(panelWidth*0.364);
		maxIconHeight=(int)(panelHeight*0.489);
		iconWidth=(int)(panelWidth*0.1);
		iconHeight=(int)(panelHeight*0.12);
		lockedIcon=new Image(context.saveManager.atlas.findRegion("resourcelocked"));
		this.group.addActor(lockedIcon);
		lockedIcon.setX(background.getX());
		lockedIcon.setY(background.getY());
		// Wraps at 91% of the panel width, the same width refresh uses when it rewraps.
		descriptionLabel=new WrappedLabel(context.settings.u1,
				context.saveManager.atlas4,this.group,
				(int)(background.getWidth()*0.910f));
		descriptionLabel.setColor2(GameScreen.colorBlue.r, GameScreen.colorBlue.g,
				GameScreen.colorBlue.b, GameScreen.colorBlue.a);
	}

	/**
	 * Truncates the background's float height to whole pixels.
	 */
	public int getPanelHeight() {
		return (int)background.getHeight();
	}

	/**
	 * Clears the texts and detaches the icons, clock, status icon and upgrade button from the
	 * scene. No other method should be called afterwards, since they all dereference the nulled
	 * fields.
	 */
	public void dispose() {
		upgradeButton.dispose();
		upgradeButton=null;
		nameLabel.clearText();
		countLabel.clearText();
		timerLabel.clearText();

		for(int i=0;i<4;i++){
			if(amountLabels[i]!=null) {
				amountLabels[i].clearText();
			}
			if(amountIcons[i]!=null) {
				amountIcons[i].setVisible(false);
				amountIcons[i].remove();
				amountIcons[i]=null;
			}
		}
		for(int i=0;i<2;i++){
			if(bonusLabels[i]!=null) {
				bonusLabels[i].clearText();
			}
			if(bonusIcons[i]!=null) {
				bonusIcons[i].setVisible(false);
				bonusIcons[i].remove();
				bonusIcons[i]=null;
			}
		}
		clockIcon.setVisible(false);
		clockIcon.remove();
		clockIcon=null;
		
		statusIcon.setVisible(false);
		statusIcon.remove();
		statusIcon=null;

	}

	/**
	 * Rebuilds the description, applies the locked or unlocked look and lays the panel out again.
	 * When locked, only the lock overlay and the description show. When unlocked, the background,
	 * texts, clock, status icon and every row with a nonzero cached value show instead. z chooses
	 * which of two settings strings becomes the description.
	 */
	public void refresh(boolean unlocked,boolean z) {
		this.unlocked=unlocked;
		String str=(!z? context.settings.u1 : context.settings.x1);
		// Zoom restarts at 1 on each call, so a shorter new text is not left shrunk from an
		// earlier call.
		zoom=1f;
		descriptionLabel.setScale(zoom, zoom);
		descriptionLabel.setText(str, context.saveManager.atlas4,
				this.group,(int)(background.getWidth()*0.910f));
		// Shrinks in 0.05 steps and rewraps until the text fits in two lines; e.g. text that wraps
		// to three lines at 1.0 and to two at 0.90 ends with zoom 0.90, which setOriginY then uses
		// to shift the description.
		while(descriptionLabel.getLineCount()>2){
			zoom-=0.05f;
			descriptionLabel.setScale(zoom, zoom);
			descriptionLabel.setText(str, context.saveManager.atlas4,
					this.group,(int)(background.getWidth()*0.910f));
		}
		descriptionLabel.setColor2(GameScreen.colorBlue.r, GameScreen.colorBlue.g,
				GameScreen.colorBlue.b, GameScreen.colorBlue.a);
		
		//Reset label positions to fit the text
		setOriginX(originX);
		setOriginY(originY);
		lockedIcon.setVisible(!this.unlocked);
		descriptionLabel.setVisibleLines(!this.unlocked);
		background.setVisible(this.unlocked);
		for(int i=0;i<4;i++){
			// Rows whose cached amount is zero stay hidden in both states.
			if(amounts[i]!=0){
				amountLabels[i].setTextVisible(unlocked);
				amountIcons[i].setVisible(unlocked);
			}else{
				amountLabels[i].setTextVisible(false);
				amountIcons[i].setVisible(false);
			}
		}
		for(int i=0;i<2;i++){
			if(bonuses[i]!=0){
				bonusLabels[i].setTextVisible(this.unlocked);
				// Bonus slot 0 never shows an icon here, only its "+n" label.
				if(i!=0)
					bonusIcons[i].setVisible(this.unlocked);
				else
					bonusIcons[i].setVisible(false);
			}else{
				bonusLabels[i].setTextVisible(false);
				
				bonusIcons[i].setVisible(false);
			}
		}
		clockIcon.setVisible(this.unlocked);
		statusIcon.setVisible(this.unlocked);		
		nameLabel.setTextVisible(this.unlocked);
		countLabel.setTextVisible(this.unlocked);
		timerLabel.setTextVisible(this.unlocked);
		
		// A second layout pass after the visibility changes recomputes every position from the
		// cached origin.
		setOriginX(originX);
		setOriginY(originY);		
	}

	/**
	 * Switches an amount label between colorWhiteAlt (z true) and the alert colour (z false), but
	 * only when z differs from the stored flag. Calls for a zero amount, or while the panel is
	 * locked, are ignored and leave the flag unchanged; the next setAmount then sets both the flag
	 * and the colour directly.
	 */
	public void setHighlighted(int index, boolean z) {
		if(amounts[index]!=0){
			if(unlocked) {
			if(highlighted[index]==false && z)
				amountLabels[index].setColor3(
						GameScreen.colorWhiteAlt.r,
						GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b,
						GameScreen.colorWhiteAlt.a);
			if(highlighted[index]==true && !z)
				amountLabels[index].setColor3(StagePanel.ALERT_COLOR.r, 
						StagePanel.ALERT_COLOR.g, 
						StagePanel.ALERT_COLOR.b, 
						StagePanel.ALERT_COLOR.a);
			highlighted[index]=z;
			}
		}
	}

	/**
	 * Caches the amount, shows it compact-formatted and, for a nonzero amount, replaces the icon
	 * with region "rs-"+iconIndex. Indices 0 to 3 form a 2x2 grid: even indices use the left
	 * column and odd ones the right; 0 and 1 form the upper row at 80% of the height, and 2 and 3
	 * the lower row at 67.5%. z is stored as the highlight flag and picks the label colour at the
	 * end.
	 */
	public void setAmount(int index, int iconIndex, int amount, boolean z) {
		highlighted[index]=z;
		amounts[index]=amount;
		amountLabels[index].setText(""+context.formatCompact(amount),
				context.saveManager.atlas4,group);
		amountLabels[index].setScale2(0.85f, 0.85f);
		// Centres the label at 59.5% or 88.7% of the width; setOriginX right-aligns these same
		// labels at 68% or 96%, so the final X depends on which of the two ran last.
		if(index%2==0)
			amountLabels[index].setX(originX+this.panelWidth*0.59500f
					-amountLabels[index].getTextWidth()/2f);
		else
			amountLabels[index].setX(originX+this.panelWidth*0.88700f
					-amountLabels[index].getTextWidth()/2f);
		if(amount==0){
			amountLabels[index].setTextVisible(false);			
			amountIcons[index].setVisible(false);
		}else{
			// The previous icon is detached before its slot is overwritten, so repeated calls do
			// not pile up images in the group.
			amountIcons[index].setVisible(false);
			amountIcons[index].remove();
			amountIcons[index]=new Image(
					context.saveManager.atlas.findRegion("rs-"+iconIndex));
			this.group.addActor(amountIcons[index]);
			float fh,fw;
			fw=amountIcons[index].getWidth();
			fh=amountIcons[index].getHeight();
			// Fits the longer side to the box: a 60x40 region with iconWidth 30 becomes 30x20, and
			// a 40x60 region with iconHeight 24 becomes 16x24.
			if(fw>fh){
				amountIcons[index].setWidth(iconWidth);
				amountIcons[index].setHeight(iconWidth/fw*fh);
			}else{
				amountIcons[index].setWidth(iconHeight/fh*fw);
				amountIcons[index].setHeight(iconHeight);
			}

			//Position amount icons
			if(index%2==0)
				amountIcons[index].setX(originX+this.panelWidth*0.48000f
						-amountIcons[index].getWidth()/2f);
			else
				amountIcons[index].setX(originX+this.panelWidth*0.76000f
						-amountIcons[index].getWidth()/2f);
			if(index<2)
				amountIcons[index].setY(originY+this.panelHeight*0.80000f
						-amountIcons[index].getHeight()/2f);
			else
				amountIcons[index].setY(originY+this.panelHeight*0.67500f
						-amountIcons[index].getHeight()/2f);
		}
		//Position amount labels
		amountLabels[index].setY(amountIcons[index].getY()
				+amountIcons[index].getHeight()/2f
				-amountLabels[index].getTextHeight()/2f);
		// A true flag means the normal colorWhiteAlt; false means the alert colour.
		if(highlighted[index])
			amountLabels[index].setColor3(GameScreen.colorWhiteAlt.r,
					GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b,
					GameScreen.colorWhiteAlt.a);
		else
			amountLabels[index].setColor3(StagePanel.ALERT_COLOR.r, 
					StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, 
					StagePanel.ALERT_COLOR.a);
	}

	/**
	 * Follows the setAmount pattern for the two bonus slots, with both icons on one row at 41.5%
	 * of the height. Slot 0 is printed as "+"+bonus without compact formatting and left-aligned at
	 * 44% of the width. Slot 1 is compact-formatted and centred at 88.7%. The colour is always
	 * reset to colorWhiteAlt.
	 */
	public void setBonus(int index, int iconIndex, int bonus) {		
		bonuses[index]=bonus;
		
		if(index==0)
			bonusLabels[index].setText("+"+bonus,
					context.saveManager.atlas4,group);
		else
			bonusLabels[index].setText(""
					+context.formatCompact(bonus),
					context.saveManager.atlas4,group);
		
		bonusLabels[index].setScale2(0.85f, 0.85f);
		bonusLabels[index].setColor3(GameScreen.colorWhiteAlt.r, 
				GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, 
				GameScreen.colorWhiteAlt.a);
		if(index%2==0)
			bonusLabels[index].setX(originX+this.panelWidth*0.44f);
		else
			bonusLabels[index].setX(originX+this.panelWidth*0.88700f
					-bonusLabels[index].getTextWidth()/2f);
		// A zero bonus keeps the old icon but hides it, and the label is still placed against that
		// icon's position.
		if(bonus==0){
			bonusLabels[index].setTextVisible(false);
			bonusIcons[index].setVisible(false);
		}else{
			bonusIcons[index].setVisible(false);
			bonusIcons[index].remove();
			
			bonusIcons[index]=new Image(
					context.saveManager.atlas.findRegion("rs-"+iconIndex));
			this.group.addActor(bonusIcons[index]);
			float fh,fw;
			fw=bonusIcons[index].getWidth();
			fh=bonusIcons[index].getHeight();
			if(fw>fh){
				bonusIcons[index].setWidth(iconWidth);
				bonusIcons[index].setHeight(iconWidth/fw*fh);
			}else{
				bonusIcons[index].setWidth(iconHeight/fh*fw);
				bonusIcons[index].setHeight(iconHeight);
			}

			//Position bonus icons
			if(index%2==0)
				bonusIcons[index].setX(originX+this.panelWidth*0.48000f
						-bonusIcons[index].getWidth()/2f);
			else
				bonusIcons[index].setX(originX+this.panelWidth*0.76000f
						-bonusIcons[index].getWidth()/2f);
			bonusIcons[index].setY(originY+this.panelHeight*0.41500f
					-bonusIcons[index].getHeight()/2f);
		}
		//Position bonus labels
		bonusLabels[index].setY(bonusIcons[index].getY()
				+bonusIcons[index].getHeight()/2f
				-bonusLabels[index].getTextHeight()/2f);
	}

	/**
	 * Replaces the status icon with region "str-"+iconIndex from atlas3, fits its longer side to
	 * maxIconWidth or maxIconHeight, and centres it at 20% of the width and 59.375% of the height.
	 * The new image is visible by default; refresh and setVisible7 control it afterwards.
	 */
	public void setStatusIcon(int iconIndex) {
		//Reset the status icon
		statusIcon.setVisible(false);
		statusIcon.remove();
		//Readd the status icon
		statusIcon=new Image(context.saveManager.atlas3.findRegion("str-"+iconIndex));		
		this.group.addActor(statusIcon);
		float fh,fw;
		fw=statusIcon.getWidth();
		fh=statusIcon.getHeight();
		if(fw>fh){
			statusIcon.setWidth(maxIconWidth);
			statusIcon.setHeight(maxIconWidth/fw*fh);
		}else{			
			statusIcon.setWidth(maxIconHeight/fh*fw);
			statusIcon.setHeight(maxIconHeight);
		}

		statusIcon.setX(originX+this.panelWidth*0.20000f
				-statusIcon.getWidth()/2f);
		statusIcon.setY(originY+this.panelHeight*0.59375f
				-statusIcon.getHeight()/2f);
	}

	/**
	 * Sets the timer text, centres it at 24% of the width and puts the clock icon to its left on
	 * the same Y.
	 */
	public void setTimerText(String str) {
		timerLabel.setText(str, context.saveManager.atlas4,group);
		timerLabel.setScale2(0.85f, 0.85f);
		timerLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g,
				GameScreen.colorGold.b, GameScreen.colorGold.a);
		timerLabel.setX(originX+this.panelWidth*0.24000f
				-timerLabel.getTextWidth()/2f);
		timerLabel.setY((int)(originY+this.panelHeight*0.85000f));
		
		// The gap left of the text depends on string length: 8 characters puts the clock one
		// clock-width to the left, 7 puts it 1.125 widths left, and any other length, such as the
		// 5-character "00:00", puts it 1.25 widths left.
		if(str.length()==8){
			clockIcon.setX(timerLabel.getX()-clockIcon.getWidth()*1f);
		}else if(str.length()==7){
			clockIcon.setX(timerLabel.getX()-clockIcon.getWidth()*1.125f);
		}else{
			clockIcon.setX(timerLabel.getX()-clockIcon.getWidth()*1.25f);
		}
		clockIcon.setY(timerLabel.getY());
	}

	/**
	 * Shows or hides every part, including the upgrade button, regardless of zero amounts or the
	 * lock state; lockedIcon and the description are not touched.
	 */
	public void setVisible7(boolean bool) {
		background.setVisible(bool);
		timerLabel.setTextVisible(bool);
		nameLabel.setTextVisible(bool);
		countLabel.setTextVisible(bool);
		
		for(int i=0;i<4;i++){
			amountIcons[i].setVisible(bool);
			amountLabels[i].setTextVisible(bool);
		}
		for(int i=0;i<2;i++){
			bonusIcons[i].setVisible(bool);
			bonusLabels[i].setTextVisible(bool);
		}
		clockIcon.setVisible(bool);
		statusIcon.setVisible(bool);
		
		upgradeButton.setVisible6(bool);

	}

	/**
	 * Moves every horizontal position to the new origin. The description and upgrade button are
	 * centred on the panel, and the name and count are centred at 69%. Amount and bonus labels are
	 * right-aligned so their text ends at 68% for the left column or 96% for the right. The
	 * timer's left edge goes to 18%.
	 */
	public void setOriginX(int x) {
		originX=x;
		background.setX(originX);
		lockedIcon.setX(originX);
		
		descriptionLabel.setOriginX((int)(
			originX+this.panelWidth/2f-descriptionLabel.getMaxLineWidth()/2));
		upgradeButton.setX((int)(originX+this.panelWidth/2
				-upgradeButton.getIconWidth()/2));
		countLabel.setX(originX+(this.panelWidth*0.69000f
				-countLabel.getTextWidth()/2f));
		timerLabel.setX(originX+this.panelWidth*0.18000f);
		nameLabel.setX(originX+this.panelWidth*0.69000f
				-nameLabel.getTextWidth()/2f);
		amountLabels[0].setX(originX+this.panelWidth*0.68000f
				-amountLabels[0].getTextWidth());
		amountLabels[1].setX(originX+this.panelWidth*0.96000f
				-amountLabels[1].getTextWidth());
		amountLabels[2].setX(originX+this.panelWidth*0.68000f
				-amountLabels[2].getTextWidth());		
		amountLabels[3].setX(originX+this.panelWidth*0.96000f
				-amountLabels[3].getTextWidth());
		bonusLabels[0].setX(originX+this.panelWidth*0.68000f
				-bonusLabels[0].getTextWidth());
		bonusLabels[1].setX(originX+this.panelWidth*0.96000f
				-bonusLabels[1].getTextWidth());
		statusIcon.setX(originX+this.panelWidth*0.20000f
				-statusIcon.getWidth()/2f);
	}

	/**
	 * Moves every vertical position to the new origin; run it after texts change so label heights
	 * and the description's line count are current.
	 */
	public void setOriginY(int y) {
		originY=y;
		background.setY(originY);
		lockedIcon.setY(originY);
			
		// A multi-line description starts 15% up the panel, plus getRemainingWidth()*(1-zoom), a
		// term that is zero at zoom 1. A single line sits lower, at 7.6%; with a 200-high panel
		// that is 30 versus 15.2 above originY.
		if(descriptionLabel.getLineCount()!=1)
			descriptionLabel.setOriginY(originY
					+this.panelHeight*0.15f
					+descriptionLabel.getRemainingWidth()*(1f-zoom));
		else
			descriptionLabel.setOriginY(originY
					+this.panelHeight*0.0760f);
		
		upgradeButton.setY((int)(originY+this.panelHeight*0.00500f));
		
		nameLabel.setY((int)(originY+this.panelHeight*0.87000f));
		countLabel.setY((int)(originY+this.panelHeight*0.48500f));
		timerLabel.setY((int)(originY+this.panelHeight*0.85000f));
		// Places the amount rows at 74% and 61% and the bonus row at 36%, overriding the
		// icon-centred Y that setAmount and setBonus set.
		amountLabels[0].setY(originY+this.panelHeight*0.740f);
		amountLabels[1].setY(originY+this.panelHeight*0.740f);
		amountLabels[2].setY(originY+this.panelHeight*0.610f);
		amountLabels[3].setY(originY+this.panelHeight*0.610f);
		bonusLabels[0].setY(originY+this.panelHeight*0.360f);
		bonusLabels[1].setY(originY+this.panelHeight*0.360f);
		statusIcon.setY(originY+this.panelHeight*0.59375f-statusIcon.getHeight()/2f);
	}

}
