/*
 * Builds and lays out an upgrade panel inside a DreamFactoryView: a background, an upgrade button,
 * a title with the level, a status line, a timer with clock and arrow icons, and four resource
 * slots laid out two by two. Every element is placed as an offset from the background's origin
 * (originX, originY) scaled by its size w by h. layoutHorizontal and layoutVertical move that
 * origin and re-place elements from it. setResource fills a slot with an icon and count,
 * setHighlight switches a count's colour, and setTime and setLevel refresh the text.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourceUpgradePanel2 {

	private GameScreen game;
	private DreamFactoryView panel;

	private Image background;
	private float w, h;
	/**
	 * Background's lower-left corner as integers, the base for every offset; the layout methods
	 * update them.
	 */
	private int originX, originY;

	public UpgradeButton upgradeBar;
	private ImageText titleLabel, statusLabel, timeLabel;

	private ImageText[] countLabels = new ImageText[4];
	private Image clockIcon, arrowIcon;
	private Image[] icons = new Image[4];
	/**
	 * Amount last set per slot; setHighlight ignores slots whose amount is 0.
	 */
	private int[] counts = new int[4];
	/**
	 * True shows the count in colorWhiteAlt, false in ALERT_COLOR.
	 */
	private boolean[] highlighted=new boolean[4];

	/**
	 * Slot box size taken from the panel's first slot; setResource fits each icon inside it.
	 */
	private int iconWidth, iconHeight;

	public ResourceUpgradePanel2(GameScreen game, DreamFactoryView panel) {
		this.game = game;
		this.panel = panel;

		background = new Image(game.saveManager.atlas.findRegion("resourceupgradebg"));
		w = background.getWidth();
		h = background.getHeight();
		panel.pageGroup.addActor(background);

		// Centres the background across topBackground's width, measured from bottomBackground's x.
		background.setX(this.panel.bottomBackground.getX()+(this.panel.topBackground.getWidth()/2f-w/2f));
		background.setY(this.panel.getBottomY() + this.panel.topBackground.getWidth() * 0.055f);

		originX = (int) background.getX();
		originY = (int) background.getY();

		upgradeBar = new UpgradeButton(game.saveManager.atlas.findRegion("resourceupgrade"), this.game.settings.resourceTitle, this.game.saveManager.atlas4, this.game.saveManager.atlas.findRegion("white"), this.panel.overlayGroup, game.stageHelper);
		upgradeBar.setX((int) (originX + w * 0.72f));
		upgradeBar.setY((int) (originY + (h / 2f - upgradeBar.getIconHeight() / 2)));
		upgradeBar.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g, GameScreen.colorRust.b, GameScreen.colorRust.a);
		upgradeBar.setZIndex(1);
		upgradeBar.setVisible6(true);

		// Starts at level number 1, the same text setLevel(0) produces.
		titleLabel = new ImageText(this.game.settings.resourceTitle + " - " + this.game.settings.levelLabel + " " + 1, this.game.saveManager.atlas4, this.panel.overlayGroup);
		titleLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a);
		titleLabel.setX(originX + w / 2f - titleLabel.getTextWidth() / 2f);
		titleLabel.setY(originY + h * 0.99f);
		titleLabel.setTextVisible(true);

		statusLabel = new ImageText(this.game.settings.statusText, this.game.saveManager.atlas4, this.panel.overlayGroup);
		statusLabel.setScale2(0.85f, 0.85f);
		statusLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		statusLabel.setTextVisible(true);
		statusLabel.setX(originX + w * 0.27f);
		statusLabel.setY(originY + h * 0.66f);

		// Placeholder until setTime, which centres the label at 0.14 of the width instead of this
		// 0.095 offset.
		timeLabel = new ImageText("00:00", this.game.saveManager.atlas4, this.panel.overlayGroup);
		timeLabel.raiseColon=true;
		timeLabel.setScale2(0.85f, 0.85f);
		timeLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		timeLabel.setTextVisible(true);
		timeLabel.setX(originX + w * 0.095f);
		timeLabel.setY(originY + h * 0.66f);

		clockIcon = new Image(this.game.saveManager.atlas.findRegion("resourceclock"));
		this.panel.overlayGroup.addActor(clockIcon);

		arrowIcon = new Image(this.game.saveManager.atlas.findRegion("resourcearrow"));
		this.panel.overlayGroup.addActor(arrowIcon);

		for (int j = 0; j < 4; j++) {
			counts[j] = 0;
			countLabels[j] = new ImageText("0", this.game.saveManager.atlas4, this.panel.overlayGroup);
			countLabels[j].setScale2(0.85f, 0.85f);
			countLabels[j].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
			countLabels[j].setTextVisible(false);

			// Plain white placeholders not yet added to any group; setResource replaces them.
			icons[j] = new Image(this.game.saveManager.atlas.findRegion("white"));

		}

		iconWidth = panel.slots[0].iconWidth;
		iconHeight = panel.slots[0].iconHeight;

	}

	/**
	 * Changes colour only on a real change of state and only for a non-empty slot; for an empty
	 * slot the highlighted flag is left as it was.
	 */
	public void setHighlight(int index, boolean on){

		if (counts[index]!=0) {
			if (!highlighted[index] && on)
				countLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
			if (highlighted[index] && !on)
				countLabels[index].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);

			highlighted[index] = on;
		}

	}

	/**
	 * r picks the atlas region "rs-"+r; index picks the slot: even on the left, odd on the right,
	 * 0 and 1 on the top row, 2 and 3 on the bottom.
	 */
	public void setResource(int index, int r, int amount, boolean highlighted) {

		this.highlighted[index]=highlighted;
		counts[index] = amount;
		countLabels[index].setText(""+game.formatCompact(amount),game.saveManager.atlas4,panel.overlayGroup);
		countLabels[index].setScale2(0.85f, 0.85f);

		if (index % 2 == 0) {
			countLabels[index].setX(originX + w * 0.48f-countLabels[index].getTextWidth()/2f);
		} else {
			countLabels[index].setX(originX + w * 0.64f-countLabels[index].getTextWidth()/2f);
		}

		// The old icon is hidden and detached before the new one is made, so repeated calls do not
		// stack images.
		icons[index].setVisible(false);
		icons[index].remove();
		icons[index] = new Image(game.saveManager.atlas.findRegion("rs-" + r));
		panel.overlayGroup.addActor(icons[index]);

		float cw = icons[index].getWidth();
		float ch = icons[index].getHeight();

		// Fit the icon into the slot size, keeping its aspect ratio.
		if (cw > ch) {
			// Worked case: an 80x40 region with iconWidth 60 becomes 60x30; a 40x80 region with
			// iconHeight 60 becomes 30x60.
			icons[index].setWidth(iconWidth);
			icons[index].setHeight((iconWidth / cw) * ch);
		} else {
			icons[index].setWidth((iconHeight / ch) * cw);
			icons[index].setHeight(iconHeight);
		}

		// Icons are centred at 0.41 or 0.57 of the width, each 0.07 left of its count's centre
		// (0.48 or 0.64).
		if (index % 2 == 0) {
			icons[index].setX(originX + w * 0.41f-icons[index].getWidth()/2f);
		} else {
			icons[index].setX(originX + w * 0.57f-icons[index].getWidth()/2f);
		}
		if (index<2)
			icons[index].setY(originY + h * 0.7f-icons[index].getHeight()/2f);
		else
			icons[index].setY(originY + h * 0.3f-icons[index].getHeight()/2f);

		// The count is centred vertically on its icon, so it follows the icon's row.
		countLabels[index].setY(icons[index].getY()+icons[index].getHeight()/2f-countLabels[index].getTextHeight()/2f);

		// An amount of 0 hides both icon and count.
		if (amount==0){
			countLabels[index].setTextVisible(false);
			icons[index].setVisible(false);
		}else{
			countLabels[index].setTextVisible(true);
		}

		if (this.highlighted[index])
			countLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
		else
			countLabels[index].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);

	}

	/**
	 * Centres the time at 0.14 of the width, puts the clock to its left with a gap of a quarter of
	 * the clock's width, and centres the arrow under the time near the bottom edge.
	 */
	public void setTime(String time) {
		timeLabel.setText(time, game.saveManager.atlas4, panel.overlayGroup);
		timeLabel.setScale2(0.85f, 0.85f);
		timeLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		timeLabel.setTextVisible(true);
		timeLabel.setX(originX + w * 0.14f-timeLabel.getTextWidth()/2f);
		timeLabel.setY(originY + h * 0.66f);
		timeLabel.setTextVisible(true);

		clockIcon.setX(timeLabel.getX() - clockIcon.getWidth() * 1.25f);
		clockIcon.setY(timeLabel.getY());
		arrowIcon.setX(timeLabel.getX() + timeLabel.getTextWidth() / 2f - arrowIcon.getWidth() / 2f);
		arrowIcon.setY(originY + h * 0.08f);
	}

	/**
	 * Takes a zero-based level; level 0 shows as 1.
	 */
	public void setLevel(int level) {
		this.titleLabel.setText(game.settings.resourceTitle + " - " + game.settings.levelLabel + " " + (level + 1), game.saveManager.atlas4,panel.overlayGroup);
		titleLabel.setColor3(GameScreen.colorWhite.r, GameScreen.colorWhite.g, GameScreen.colorWhite.b, GameScreen.colorWhite.a);
		titleLabel.setX(originX + w / 2f - titleLabel.getTextWidth() / 2f);
		titleLabel.setY(originY + h * 0.99f);
		titleLabel.setTextVisible(true);

	}

	/**
	 * Sets all four slots to v, including slots that setResource hid for an amount of 0.
	 */
	public void setVisible5(boolean v){

		upgradeBar.setVisible6(v);
		background.setVisible(v);
		titleLabel.setTextVisible(v);
		statusLabel.setTextVisible(v);
		timeLabel.setTextVisible(v);
		clockIcon.setVisible(v);
		arrowIcon.setVisible(v);

		for (int j=0;j<4;j++){

			countLabels[j].setTextVisible(v);
			icons[j].setVisible(v);

		}

	}

	/**
	 * Only x positions are recomputed, by the constructor's rule; slot icons and counts are not
	 * moved here.
	 */
	public void layoutHorizontal() {

		background.setX(0f);
		background.setX(this.panel.bottomBackground.getX()+(this.panel.topBackground.getWidth()/2f-w/2f));
		originX = (int) background.getX();

		titleLabel.setX(originX + w / 2f - titleLabel.getTextWidth() / 2f);

		upgradeBar.setX((int) (originX + w * 0.72f));
		statusLabel.setX(originX + w * 0.27f);

		timeLabel.setX(originX + w * 0.14f-timeLabel.getTextWidth()/2f);

		clockIcon.setX(timeLabel.getX()-clockIcon.getWidth()*1.25f);
		arrowIcon.setX(timeLabel.getX()+timeLabel.getTextWidth()/2f-arrowIcon.getWidth()/2f);

		// Moves the background to index 10 in its group's draw order.
		background.setZIndex(10);

	}

	/**
	 * Only y positions change; the background goes 0.65 of bottomBackground's height above its
	 * base, a different rule from the constructor's, and slot icons and counts are not moved.
	 */
	public void layoutVertical(){
		background.setY(this.panel.bottomBackground.getY()+this.panel.bottomBackground.getHeight()*0.65f);
		originY = (int) background.getY();
		titleLabel.setY(originY + h * 0.99f);
		upgradeBar.setY((int) (originY + (h / 2f - upgradeBar.getIconHeight() / 2)));

		statusLabel.setY(originY+h*0.66f);
		timeLabel.setY(originY+h*0.66f);

		clockIcon.setY(timeLabel.getY());
		arrowIcon.setY(originY+h*0.08f);
	}

}
