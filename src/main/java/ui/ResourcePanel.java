/*
 * Lays out an upgrade panel: a background image, name and value labels, an upgrade button, a 2×2
 * grid of four slot entries, a row of two cost entries and a badge, each placed at fixed fractions
 * of the background's size from an origin. The background goes into the layer's panel group and
 * every other part into its overlay group. setPanelX and setPanelY move the background, labels,
 * button and badge, but setSlot, setCost and setBadge place their icons from the origin current at
 * call time, so the origin must be set before they run. Slot labels switch to the alert colour
 * when their slot is disabled.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourcePanel {

	private int slotValues[];
	private int costValues[];
	
	private ImageText slotLabels[];
	private Image slotIcons[];
	private ImageText costLabels[];
	private Image costIcons[];
	
	private Image background;
	
	private Image badge;
	
	private ImageText nameLabel;
	private ImageText valueLabel;
	
	public UpgradeButton upgradeButton;
	
	/**
	 * Panel position; zero until setPanelX/setPanelY are called, and read by every icon placement.
	 */
	private int originX;
	private int originY;
	
	private float panelWidth;
	private float panelHeight;
	
	private int badgeMaxWidth;
	private int badgeMaxHeight;
	
	public int iconWidth;
	public int iconHeight;
	
	/**
	 * Per-slot flag choosing the label colour: normal when true, the alert colour when false.
	 */
	private boolean slotEnabled[];
	
	private GameScreen game;
	private UpgradePanel2 layer;
	
	public ResourcePanel(GameScreen newgame, UpgradePanel2 newlayer, int index) {
		
		
		game = newgame;
		layer = newlayer;
		
		// Fixed capacity of four slots and two costs; a position outside 0–3 or 0–1 throws
		// ArrayIndexOutOfBoundsException.
		slotValues = new int[4];
		costValues = new int[2];
		slotLabels = new ImageText[4];
		slotIcons = new Image[4];
		costLabels = new ImageText[2];
		costIcons = new Image[2];
		slotEnabled = new boolean[4];
		
		//draw background
		background = new Image(game.saveManager.atlas.findRegion("resourcepanel"));
		layer.panelGroup.addActor(background);
		panelWidth = background.getWidth();
		panelHeight = background.getHeight();
		
		
		//draw the name and value labels
		nameLabel = new ImageText(game.settings.labelTop, game.saveManager.atlas4, layer.overlayGroup);
		nameLabel.setScale2(0.85f,0.85f);
		nameLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		valueLabel = new ImageText(game.settings.labelBottom, game.saveManager.atlas4, layer.overlayGroup);
		valueLabel.setScale2(0.85f,0.85f);
		valueLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		
		//setup the upgrade button
		upgradeButton = new UpgradeButton(
				game.saveManager.atlas.findRegion("resourceupgrade"),
				game.settings.upgradeLabelStyle,
				game.saveManager.atlas4,
				game.saveManager.atlas.findRegion("white"),
				layer.overlayGroup,
				game.stageHelper
		);
		upgradeButton.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g, GameScreen.colorRust.b, GameScreen.colorRust.a);
		upgradeButton.setZIndex(1);
		upgradeButton.setVisible6(true);
		
		for (int t=0; t<4; t++) {
			
			slotValues[t] = 0;
		
			//draw the labels
			slotLabels[t] = new ImageText("0", game.saveManager.atlas4, layer.overlayGroup);
			slotLabels[t].setScale2(0.85f,0.85f);
			slotLabels[t].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
			slotLabels[t].setTextVisible(true);
			
			
			
			//placeholder icon until a resource is set
			slotIcons[t] = new Image(game.saveManager.atlas.findRegion("white"));
			
		}
		
		for (int t=0; t<2; t++) {
			
			costValues[t] = 0;
		
			//draw the labels
			costLabels[t] = new ImageText("0", game.saveManager.atlas4, layer.overlayGroup);
			costLabels[t].setScale2(0.85f,0.85f);
			costLabels[t].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
			costLabels[t].setTextVisible(true);
			
			
			//placeholder icon until a resource is set
			costIcons[t] = new Image(game.saveManager.atlas.findRegion("white"));
			
		}
		
		badge = new Image(game.saveManager.atlas.findRegion("white"));
		
		// Badge and icon bounding boxes scale with the background; e.g. a 250×160 panel gives a
		// 91×78 badge box and a 25×19 icon box.
		badgeMaxWidth = (int) (panelWidth * 0.364);
		badgeMaxHeight = (int) (panelHeight * 0.489);

		
		//define the max sizes of the icons
		iconWidth = (int) (panelWidth * 0.1);
		iconHeight = (int) (panelHeight * 0.12);
		
		
		
	
	}
	
	public int getPanelHeight() {
		return (int) background.getHeight();
	}
	
	public int getPanelWidth() {
		return (int) background.getWidth();
	}
	
	/**
	 * Recolours a slot label only when its enabled state actually changes; slots holding zero are
	 * ignored and keep their previous flag.
	 */
	public void setSlotActive(int position, boolean isYes) {
		
		if (slotValues[position] != 0) {
			
			if ((slotEnabled[position] == false) && isYes) {
				slotLabels[position].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
			}
			
			if (slotEnabled[position] && (isYes == false)) {
				slotLabels[position].setColor3(StagePanel.ALERT_COLOR.r,StagePanel.ALERT_COLOR.g,StagePanel.ALERT_COLOR.b,StagePanel.ALERT_COLOR.a);
			}
			
			slotEnabled[position] = isYes;
			
		}
		
	}
	
	public void setSlot(int position, int resourceId, int value, boolean isActive) {
		
		slotEnabled[position] = isActive;
		slotValues[position] = value;
		//draw the labels
		slotLabels[position].setText(""+game.formatCompact(value), game.saveManager.atlas4, layer.overlayGroup);
		slotLabels[position].setScale2(0.85f,0.85f);
		
		// Positions run 0 1 on the top row and 2 3 below: even indices sit in the left column, odd
		// ones in the right.
		if ((position % 2) == 0) {
			// Centres the label on 59.5% or 88.7% of the panel width, replacing the right-aligned
			// x that setPanelX gave it.
			slotLabels[position].setX(originX + panelWidth*0.595f - ((float)(slotLabels[position].getTextWidth()) / 2.0f));
		} else {
			slotLabels[position].setX(originX + panelWidth*0.887f - ((float)(slotLabels[position].getTextWidth()) / 2.0f));
		}
		
		// A zero value hides both parts; the old icon stays where it was, hidden, and still sets
		// the label's y below.
		if (value == 0) {
			slotLabels[position].setTextVisible(false);
			slotIcons[position].setVisible(false);
		} else {
		
			//redraw the icon
			slotIcons[position].setVisible(false);
			// The old icon is detached before its replacement is added, so the overlay holds only
			// one icon per slot.
			slotIcons[position].remove();
			
			slotIcons[position] = new Image(game.saveManager.atlas.findRegion("rs-"+resourceId));
			layer.overlayGroup.addActor(slotIcons[position]);
			
			float xWidth = slotIcons[position].getWidth();
			float yWidth = slotIcons[position].getHeight();
			
			// Fits the icon inside the iconWidth × iconHeight box keeping its aspect ratio: e.g. a
			// 50×25 icon with iconWidth 25 becomes 25×12.5; square icons take the height branch.
			if ( xWidth >  yWidth ) {
				//wider than high
				slotIcons[position].setWidth(iconWidth);
				slotIcons[position].setHeight((iconWidth/xWidth)*yWidth);
			} else {
				//higher than wide
				slotIcons[position].setWidth((iconHeight/yWidth)*xWidth);
				slotIcons[position].setHeight(iconHeight);
			}
			
			//manually aligning resources
			if ( (position % 2) == 0) {
				//left hand side
				slotIcons[position].setX(originX + panelWidth*0.48f - slotIcons[position].getWidth()/2.0f);
			} else {
				//right hand side
				slotIcons[position].setX(originX + panelWidth*0.76f - slotIcons[position].getWidth()/2.0f);
			}
			
			// Positions 0 and 1 are centred at 80% of the panel height, 2 and 3 at 67.5%.
			if (position < 2) {
				//top row
				slotIcons[position].setY(originY + panelHeight*0.8f - slotIcons[position].getHeight()/2.0f);
			} else {
				//lower row
				slotIcons[position].setY(originY + panelHeight*0.675f - slotIcons[position].getHeight()/2.0f);
			}
		
		}
		
		// Vertically centres the label on its icon, so it has to follow the icon's placement
		// above.
		slotLabels[position].setY(slotIcons[position].getY() + slotIcons[position].getHeight()/2.0f - slotLabels[position].getTextHeight()/2.0f);
		
		//normal colour if enabled, alert colour if not
		if (slotEnabled[position]) {
			slotLabels[position].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
		} else {
			slotLabels[position].setColor3(StagePanel.ALERT_COLOR.r,StagePanel.ALERT_COLOR.g,StagePanel.ALERT_COLOR.b,StagePanel.ALERT_COLOR.a);
		}
		
	}
	
	/**
	 * Same layout as a slot but on a single row centred at 41.5% of the height, always in the
	 * normal colour and with no enabled flag.
	 */
	public void setCost(int position, int resourceId, int value) {

		costValues[position] = value;
		//draw the labels
		costLabels[position].setText(""+game.formatCompact(value), game.saveManager.atlas4, layer.overlayGroup);
		costLabels[position].setScale2(0.85f,0.85f);
		costLabels[position].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
		
		if ((position % 2) == 0) {
			costLabels[position].setX(originX + panelWidth*0.595f - ((float)(costLabels[position].getTextWidth()) / 2.0f));
		} else {
			costLabels[position].setX(originX + panelWidth*0.887f - ((float)(costLabels[position].getTextWidth()) / 2.0f));
		}
		
		//redraw the icon
		costIcons[position].setVisible(false);
		// Detached before the replacement is added, so each cost position keeps a single icon in
		// the overlay.
		costIcons[position].remove();
		costIcons[position] = new Image(game.saveManager.atlas.findRegion("rs-"+resourceId));
		layer.overlayGroup.addActor(costIcons[position]);
		
		float xWidth = costIcons[position].getWidth();
		float yWidth = costIcons[position].getHeight();
		
		if ( xWidth >  yWidth ) {
			//wider than high
			costIcons[position].setWidth(iconWidth);
			costIcons[position].setHeight((iconWidth/xWidth)*yWidth);
		} else {
			//higher than wide
			costIcons[position].setWidth((iconHeight/yWidth)*xWidth);
			costIcons[position].setHeight(iconHeight);
		}
		
		
		//manually aligning resources
		if ( (position % 2) == 0) {
			//left hand side
			costIcons[position].setX(originX + panelWidth*0.48f - costIcons[position].getWidth()/2.0f);
		} else {
			//right hand side
			costIcons[position].setX(originX + panelWidth*0.76f - costIcons[position].getWidth()/2.0f);
		}
		
		costIcons[position].setY(originY + panelHeight*0.415f - costIcons[position].getHeight()/2.0f);
		
		
		
		// Cost position 0 is always hidden after setup, whatever its value, so only position 1
		// shows until setShown(true) reveals both.
		if (position == 0) {
			costLabels[position].setTextVisible(false);
			costIcons[position].setVisible(false);
		}
		
		costLabels[position].setY(costIcons[position].getY() + costIcons[position].getHeight()/2.0f - costLabels[position].getTextHeight()/2.0f);
		
	}

	/**
	 * Loads the third atlas region "c-" followed by bId minus 5 (e.g. bId 7 gives "c-2"), fits it
	 * in the badge box keeping its aspect ratio, and centres it at 20% width and 59.375% height.
	 */
	public void setBadge(int bId) {
		
		//reset the badge
		badge.setVisible(false);
		badge.remove();
		
		//rebuild the badge
		badge = new Image(game.saveManager.atlas3.findRegion("c-"+(bId-5)));
		layer.overlayGroup.addActor(badge);
		
		float xWidth = badge.getWidth();
		float yWidth = badge.getHeight();
		
		if ( xWidth >  yWidth ) {
			//wider than high
			badge.setWidth(badgeMaxWidth);
			badge.setHeight((badgeMaxWidth/xWidth)*yWidth);
		} else {
			//higher than wide
			badge.setWidth((badgeMaxHeight/yWidth)*xWidth);
			badge.setHeight(badgeMaxHeight);
		}
		
		badge.setX(originX + panelWidth*0.20f - badge.getWidth()/2.0f);
		
		badge.setY(originY + panelHeight*0.59375f - badge.getHeight()/2.0f);
		
	}
	
	/**
	 * Applies to every part at once, so showing also reveals slot and cost entries that setSlot or
	 * setCost hid.
	 */
	public void setShown(boolean show) {
		
		//set the background visibility
		background.setVisible(show);
		nameLabel.setTextVisible(show);
		valueLabel.setTextVisible(show);
		
		for (int t=0; t<4; t++) {
			slotIcons[t].setVisible(show);
			slotLabels[t].setTextVisible(show);
		}
		for (int t=0; t<2; t++) {
			costIcons[t].setVisible(show);
			costLabels[t].setTextVisible(show);
		}
		//set the badge
		badge.setVisible(show);
		upgradeButton.setVisible6(show);
		
	}

	public void setPanelX(int xIn) {
		originX = xIn;
		
		background.setX(xIn);

		// Centres the upgrade button horizontally on the panel.
		upgradeButton.setX((int) (originX + panelWidth/2 - upgradeButton.getIconWidth()/2));
		
		valueLabel.setX(originX + (panelWidth*0.69f - valueLabel.getTextWidth()/2.0f));
		nameLabel.setX(originX + panelWidth*0.69f - nameLabel.getTextWidth()/2.0f);
		
		// Right-aligns slot labels at 68% and 96% of the width; a later setSlot recentres them.
		slotLabels[0].setX(originX + panelWidth*0.68f - slotLabels[0].getTextWidth());
		slotLabels[1].setX(originX + panelWidth*0.96f - slotLabels[1].getTextWidth());
		slotLabels[2].setX(originX + panelWidth*0.68f - slotLabels[2].getTextWidth());
		slotLabels[3].setX(originX + panelWidth*0.96f - slotLabels[3].getTextWidth());

		// Cost labels are right-aligned the same way until a later setCost recentres them.
		costLabels[0].setX(originX + panelWidth*0.68f - costLabels[0].getTextWidth());
		costLabels[1].setX(originX + panelWidth*0.96f - costLabels[1].getTextWidth());
		
		// Slot and cost icons are not moved here; only the badge follows the new origin.
		badge.setX(originX + panelWidth*0.20f - badge.getWidth()/2.0f);
		
		
		
		
	}

	public void setPanelY(int yIn) {
		originY = yIn;
		
		background.setY(yIn);
		
		// The button sits just above the panel's bottom edge; the labels use fixed height
		// fractions.
		upgradeButton.setY((int) (originY + panelHeight*0.005f));
		
		nameLabel.setY((int) (originY + panelHeight*0.87f));
		valueLabel.setY((int) (originY + panelHeight*0.485f));
		
		// Slot label rows; a later setSlot realigns each one to its icon's vertical centre.
		slotLabels[0].setY(originY + panelHeight*0.74f);
		slotLabels[1].setY(originY + panelHeight*0.74f);
		slotLabels[2].setY(originY + panelHeight*0.61f);
		slotLabels[3].setY(originY + panelHeight*0.61f);
		
		costLabels[0].setY(originY + panelHeight*0.36f);
		costLabels[1].setY(originY + panelHeight*0.36f);
		
		// The badge keeps its centre at 59.375% of the panel height.
		badge.setY(originY + panelHeight*0.59375f - badge.getHeight()/2.0f);
		
		
		
	}
}
