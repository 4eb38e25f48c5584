/*
 * Builds the scene2d actor group for one timed shop offer. The constructor reads the entry's name
 * from game.settings.itemNames and its numbers and four icon/amount pairs from
 * panel.entryDefs[index], then creates every image and text label inside root. It positions them
 * mostly from the bottom cap upward, because each placement reads sizes or positions set before
 * it. Many elements centre on x 194, the seam where the left and right halves join. Callers move
 * the panel with setPanelX/setPanelY, detach it with remove, refresh the countdown with
 * updateTimer, and reformat the price with setPriceText.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.text.NumberFormat;
import java.util.Locale;

public class UpgradePanel5 {

	/**
	 * The four-slot arrays run in parallel: iconIds[i], amounts[i], icons[i] and amountLabels[i]
	 * all describe the same item.
	 */
	private int[]       iconIds = new int[4];
	private int[]       amounts = new int[4];
	private Image[]     icons = new Image[4];
	private ImageText[] amountLabels = new ImageText[4];
	private GameScreen  game;
	/**
	 * Uses the same units as game.world.now. updateTimer divides their difference by 1000 to get
	 * the seconds it displays.
	 */
	private long        endTime;
	public int          slot;
	private int         index;
	private long        createdTime;
	/**
	 * Every actor below is added to this group, so moving or removing root moves or removes the
	 * whole panel.
	 */
	public Group        root;
	private Image  barTopLeft;
	private Image  barTopRight;
	private Image  bodyLeft;
	private Image  bodyRight;
	private Image  bodyMidLeft;
	private Image  bodyMidRight;
	private Image  bodyMidLeftExt;
	private Image  bodyMidRightExt;
	private Image  bottomLeft;
	private Image  bottomRight;
	private Image  lowerLeft;
	private Image  lowerRight;
	private Image  crystal;
	private Image  gradientTop;
	private Image  gradientBottom;
	private Image  stripeOne;
	private Image  stripeTwo;
	private Image  stripeThree;
	private Image  stripeFour;
	private Image  stripeFive;
	private Image  stripeSix;
	private Image  stripeSeven;
	private Image  stripeEight;
	private ImageText    priceLabel;
	private ImageText    baseLabel;
	private ImageText    totalLabel;
	private ImageText    percentLabel;
	private ImageText    captionLabel;
	private ImageText    timeCaption;
	private ImageText    timeLabel;
	public  UpgradeButton  upgradeButton;
	private Image  discountImage;
	private Image  coinIcon;
	private ImageText    nameLabel;
	
	/**
	 * price is in hundredths of the currency unit, and index selects both the item name and
	 * panel.entryDefs entry. Steps must stay in this order: actors are created first, then placed,
	 * because later placements read the positions of earlier ones.
	 */
	public UpgradePanel5(GameScreen game, int index, long price, long endTime, int slot, ShopPanel panel, long createdTime) {
		this.game = game;
		this.endTime = endTime;
		this.slot = slot;
		this.index = index;
		this.createdTime = createdTime;
		String name = new String();
		String baseText = new String();
		String totalText = new String();
		String percentText = new String();
		name = game.settings.itemNames[this.index];
		// The tier value feeds baseLabel and the category value feeds totalLabel, both formatted
		// with the game's shared number format.
		baseText = game.numberFormat.format(panel.entryDefs[this.index].tier);
		totalText = game.numberFormat.format(panel.entryDefs[this.index].category);
		// A bonus of 25 gives "25% " followed by the localized bonus word.
		percentText = "" + panel.entryDefs[this.index].bonus + "% " + game.settings.bonusText;
		iconIds = new int[4];
		amounts = new int[4];
		// The ints are copied, so the panel keeps the values it was built with.
		for (int i =0; i < 4; i++) {
			iconIds[i] = panel.entryDefs[this.index].iconIds[i];
			amounts[i] = panel.entryDefs[this.index].amounts[i];
		}
		root = new Group();
		// the panel is built from the left and right parts of 288 px wide atlas regions
		TextureRegion src = game.saveManager.atlas.findRegion("darkbgt-d");
		// The left piece is the first 185 columns and 28 rows of the source region.
		TextureRegion region = new TextureRegion(src.getTexture(), src.getRegionX(), src.getRegionY(), 185, 28);
		barTopLeft = new Image(region); root.addActor(barTopLeft); 
		// Offset 288-185 = 103 takes the last 185 columns. Placed side by side, the two pieces
		// form a 370-wide strip that shows both ends of the source.
		region = new TextureRegion(src.getTexture(), src.getRegionX() + 288-185, src.getRegionY(), 185, 28);
		barTopRight = new Image(region); root.addActor(barTopRight); 
		src = game.saveManager.atlas.findRegion("darkbgm");
		region = new TextureRegion(src.getTexture(), src.getRegionX(), src.getRegionY(), 185, 10);
		bodyLeft = new Image(region); root.addActor(bodyLeft); 
		region = new TextureRegion(src.getTexture(), src.getRegionX() + 288-185, src.getRegionY(), 185, 10);
		bodyRight = new Image(region); root.addActor(bodyRight); 
		src = game.saveManager.atlas.findRegion("darkbgm-d");
		region = new TextureRegion(src.getTexture(), src.getRegionX(), src.getRegionY(), 185, 10);
		bodyMidLeft = new Image(region); root.addActor(bodyMidLeft); 
		bodyMidLeftExt = new Image(region); root.addActor(bodyMidLeftExt); 
		// Image takes its size from the region, so this is 28 * 1.5 = 42 tall. The same 42 later
		// separates stripeThree from stripeFour.
		bodyMidLeftExt.setHeight(barTopLeft.getHeight() * 1.5f);
		region = new TextureRegion(src.getTexture(), src.getRegionX() + 288-185, src.getRegionY(), 185, 10);
		bodyMidRight = new Image(region); root.addActor(bodyMidRight); 
		bodyMidRightExt = new Image(region); root.addActor(bodyMidRightExt); 
		bodyMidRightExt.setHeight(barTopLeft.getHeight() * 1.5f);
		src = game.saveManager.atlas.findRegion("darkbgt-d");
		region = new TextureRegion(src.getTexture(), src.getRegionX(), src.getRegionY(), 185, 28);
		// Reuses the top-bar artwork. Flipping it with scale (1, -1) about its centre turns it
		// upside down while keeping it in the same 28-tall box.
		bottomLeft = new Image(region); 
		bottomLeft.setOrigin(bottomLeft.getWidth()/2, bottomLeft.getHeight()/2);
		bottomLeft.setScale(1,-1);
		root.addActor(bottomLeft); 
		region = new TextureRegion(src.getTexture(), src.getRegionX() + 288-185, src.getRegionY(), 185, 28);
		bottomRight = new Image(region); 
		bottomRight.setOrigin(bottomRight.getWidth()/2, bottomRight.getHeight()/2);
		bottomRight.setScale(1,-1);
		root.addActor(bottomRight); 
		src = game.saveManager.atlas.findRegion("darkbgm-d");
		region = new TextureRegion(src.getTexture(), src.getRegionX(), src.getRegionY(), 185, 10);
		lowerLeft = new Image(region); 
		root.addActor(lowerLeft); 
		region = new TextureRegion(src.getTexture(), src.getRegionX() + 288-185, src.getRegionY(), 185, 10);
		lowerRight = new Image(region); 
		root.addActor(lowerRight); 

		// bottomLeft at (9, 0) is the anchor for the whole layout. bottomRight follows at 9 + 185
		// = 194, which is the seam.
		bottomLeft.setX(9);
		bottomLeft.setY(0);
		bottomRight.setX(bottomLeft.getX() + bottomLeft.getWidth());
		bottomRight.setY(bottomLeft.getY());
		
		crystal = new Image(game.saveManager.atlas.findRegion("crystal-sp")); root.addActor(crystal);
		
		gradientTop = new Image(game.saveManager.atlas.findRegion("dark-gradient"));
		// Every text-fit loop below measures against this width of 360.
		gradientTop.setWidth(360); root.addActor(gradientTop);
		gradientBottom = new Image(game.saveManager.atlas.findRegion("dark-gradient"));
		gradientBottom.setWidth(360); root.addActor(gradientBottom);
		
		src = game.saveManager.atlas.findRegion("darkbgl");
		// Stripe pairs go left then right: One+Five, Two+Six, Three+Seven, Four+Eight. The left
		// pieces are 179 wide and the right pieces start 99 columns in and are 185 wide, all 4
		// tall.
		region = new TextureRegion(src.getTexture(), src.getRegionX(), src.getRegionY(), 179, 4);
		stripeOne = new Image(region); root.addActor(stripeOne); 
		stripeTwo = new Image(region); root.addActor(stripeTwo); 
		stripeThree = new Image(region); root.addActor(stripeThree); 
		stripeFour = new Image(region); root.addActor(stripeFour); 
		region = new TextureRegion(src.getTexture(), src.getRegionX() + 278-179, src.getRegionY(), 185, 4);
		stripeFive = new Image(region); root.addActor(stripeFive); 
		stripeSix = new Image(region); root.addActor(stripeSix); 
		stripeSeven = new Image(region); root.addActor(stripeSeven); 
		stripeEight = new Image(region); root.addActor(stripeEight); 
		
		// A price of 450 becomes 4.5 and 500 becomes 5.0.
		float actualPrice = (float)price / 100f;
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		if (game.isLocaleUs) {
			numberFormat = NumberFormat.getNumberInstance(Locale.US);
		}
		// "4.5" does not end in ".0", so at least two decimals are forced and it shows as 4.50.
		// "5.0" keeps the default minimum, so with the maximum of 2 it shows as 5.
		String val = "" + actualPrice;
		if (!val.endsWith(".0") && !val.contains(",0"))
			numberFormat.setMinimumFractionDigits(2);
		numberFormat.setMaximumFractionDigits(2);
		// Other currencies show the code after the number; USD shows a "$" prefix instead.
		if (!game.settings.currency.equals("USD")) {
			priceLabel = new ImageText(numberFormat.format(actualPrice) + " " + game.settings.currency, game.saveManager.atlas4, root);
		}
		else
			priceLabel = new ImageText("$" + numberFormat.format(actualPrice), game.saveManager.atlas4, root);
		priceLabel.setScale2(1.4f, 1.4f);
		priceLabel.setTextVisible(true);
		priceLabel.setColor3(0.52156866f, 1f, 0.26666668f, 1f);
 		priceLabel.setLayer(100);
		baseLabel = new ImageText("" + baseText, game.saveManager.atlas4, root);
		baseLabel.setScale2(1.4f, 1.4f);
		baseLabel.setTextVisible(true);
		baseLabel.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
		baseLabel.setLayer(100);
		totalLabel = new ImageText("" + totalText, game.saveManager.atlas4, root);
		totalLabel.setTextVisible(true);
		totalLabel.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
		totalLabel.setLayer(100);
		percentLabel = new ImageText(percentText, game.saveManager.atlas4, root);
		float scale = 0.85f;
		percentLabel.setScale2(scale, scale);
		// Shrinks from 0.85 in steps of 0.05 until the text is at most 0.38 * 360 = 136.8 wide.
		while (percentLabel.getTextWidth() > gradientTop.getWidth() * 0.38f) {
			scale = scale - 0.05f;
			percentLabel.setScale2(scale, scale);
		}
		percentLabel.setTextVisible(true);
		percentLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		percentLabel.setLayer(200);
		captionLabel = new ImageText(game.settings.costText + ":", game.saveManager.atlas4, root);
		scale = 1f;
		// The limit is 0.4 * 360 - 10 = 134. The scale is set only when shrinking, so text that
		// already fits keeps its initial scale.
		while (captionLabel.getTextWidth() > gradientTop.getWidth() * 0.4f - 10) {
			scale = scale - 0.05f;
			captionLabel.setScale2(scale, scale);
		}
		captionLabel.setTextVisible(true);
		captionLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		captionLabel.setLayer(200);
		timeCaption = new ImageText(game.settings.timeLeftText + ": ", game.saveManager.atlas4, root);
		// This placeholder only sizes the line for the fit loop below. updateTimer replaces it
		// with the real remaining time.
		timeLabel = new ImageText("48:00:00", game.saveManager.atlas4, root);
		scale = 1;
		// caption and timer share one line, shrink both until they fit
		while (timeCaption.getTextWidth() + timeLabel.getTextWidth() > gradientTop.getWidth() * 0.98f) {
			scale = scale - 0.05f;
			timeCaption.setScale2(scale, scale);
			timeLabel.setScale2(scale, scale);
		}
		timeCaption.setTextVisible(true);
		timeCaption.setColor3(GameScreen.colorWhiteB.r, GameScreen.colorWhiteB.g, GameScreen.colorWhiteB.b, GameScreen.colorWhiteB.a);
		timeCaption.setLayer(200);
		timeLabel.setTextVisible(true);
		timeLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		timeLabel.setLayer(200);
		upgradeButton = new UpgradeButton(game.saveManager.atlas.findRegion("resourceupgrade"), game.settings.upgradeText, game.saveManager.atlas4, 
				game.saveManager.atlas.findRegion("white"), root, game.stageHelper);
		upgradeButton.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g, GameScreen.colorRust.b, GameScreen.colorRust.a);
		upgradeButton.setVisible6(true);
		upgradeButton.setZIndex(20);
		
		// Centres the button's icon on the seam, x 194, and lifts it by an eighth of the bottom
		// cap's height.
		upgradeButton.setX( (int)( bottomLeft.getX() + bottomLeft.getWidth() - upgradeButton.getIconWidth()/2));
		upgradeButton.setY( (int)( bottomLeft.getY() + bottomLeft.getHeight()/8));
		
		// The right edge sits one pixel left of the seam: 194 - 179 - 1 = 14. stripeFive then
		// starts at 14 + 179 = 193.
		stripeOne.setX( (int)( bottomLeft.getX() + bottomLeft.getWidth() - stripeOne.getWidth()) -1);
		// Puts the stripe at 95% of the button icon's height, so it slightly overlaps the icon's
		// top.
		stripeOne.setY( (int) (upgradeButton.getIconY() + upgradeButton.getIconHeight() * 0.95f));
		stripeFive.setX( stripeOne.getX() + stripeOne.getWidth());
		stripeFive.setY( (int) stripeOne.getY());
		
		// Centres the price on the seam and sets it partly over the stripe.
		priceLabel.setX((int)(bottomLeft.getX() + bottomLeft.getWidth() - priceLabel.getTextWidth() / 2));
		priceLabel.setY(stripeOne.getY() + stripeOne.getHeight() - priceLabel.getTextHeight() * 0.4f) ;
		
		// Fills from the top of the bottom cap at y 28 up to the middle of stripeOne, so its
		// height depends on the button size.
		bodyMidLeft.setHeight(stripeOne.getY() + stripeOne.getHeight()/2
				- (bottomLeft.getY() + bottomLeft.getHeight())) ;
		bodyMidLeft.setX(bottomLeft.getX());
		bodyMidLeft.setY(bottomLeft.getY() + bottomLeft.getHeight()); 
		
		bodyMidRight.setHeight(bodyMidLeft.getHeight());
		bodyMidRight.setX(bodyMidLeft.getX() + bodyMidLeft.getWidth());
		bodyMidRight.setY(bodyMidLeft.getY());
		
		// Whatever height bodyMidLeft takes, this makes bodyMidLeft plus bodyLeft plus the 28-tall
		// top bar equal 480. The top bar then always starts at y 480 and the panel ends at 508.
		bodyLeft.setHeight(480 - barTopLeft.getHeight() - bodyMidLeft.getHeight());
		bodyLeft.setX(bottomLeft.getX());
		bodyLeft.setY(bodyMidLeft.getY() + bodyMidLeft.getHeight()); 
		
		bodyRight.setHeight(bodyLeft.getHeight());
		bodyRight.setX(bodyLeft.getX() + bodyLeft.getWidth());
		bodyRight.setY(bodyLeft.getY());
		crystal.setX( (int)( bottomLeft.getX() + bottomLeft.getWidth() - crystal.getWidth()/2));
		
		discountImage = new Image(game.saveManager.atlas.findRegion("discount"));
		// Sized 10 wider than the total text, which it covers. It is centred over totalLabel
		// below.
		discountImage.setWidth(totalLabel.getTextWidth() + 10);
		root.addActor(discountImage);
		
		coinIcon = new Image(game.saveManager.atlas.findRegion("rs-302"));
		root.addActor(coinIcon);
		
		float w = coinIcon.getWidth(); float h = coinIcon.getHeight();
		// The coin is scaled to 75% of the base text height, truncated, keeping its aspect ratio.
		// For a 40x32 region and text height 30, it becomes 22 tall and 27.5 wide.
		float coinHScaled = (int) (baseLabel.getTextHeight() * 0.75f);
		coinIcon.setWidth(coinHScaled / h * w);
		coinIcon.setHeight(coinHScaled);
		
		barTopLeft.setX(bottomLeft.getX());
		barTopLeft.setY(bodyLeft.getY() + bodyLeft.getHeight()); 
		
		barTopRight.setX(barTopLeft.getX() + barTopLeft.getWidth());
		barTopRight.setY(barTopLeft.getY());
		
		// A 28-tall body strip directly under the top bar, from y 452 to 480.
		lowerLeft.setHeight(barTopLeft.getHeight());
		lowerLeft.setX(barTopLeft.getX());
		lowerLeft.setY(barTopLeft.getY() - lowerLeft.getHeight());
		lowerRight.setHeight(lowerLeft.getHeight());
		lowerRight.setX(barTopLeft.getX() + barTopLeft.getWidth());
		lowerRight.setY(lowerLeft.getY());
		
		// 28 * 1.6 = 44.8. Both gradients use it.
		gradientTop.setHeight(barTopLeft.getHeight() * 1.6f);
		gradientBottom.setHeight(gradientTop.getHeight());
				
		nameLabel = new ImageText(name, game.saveManager.atlas4, root);
		nameLabel.setScale2(1.2f, 1.2f);
		scale = 1.2f;
		// Starts at 1.2 and drops by 0.1 until the name is at most 0.96 * 360 = 345.6 wide.
		while (nameLabel.getTextWidth() > gradientTop.getWidth() * 0.96f) {
			scale = scale - 0.1f;
			nameLabel.setScale2(scale, scale);
		}
		nameLabel.setColor3(GameScreen.colorWhiteB.r, GameScreen.colorWhiteB.g, GameScreen.colorWhiteB.b, GameScreen.colorWhiteB.a);
		nameLabel.setTextVisible(true);
		nameLabel.setX(barTopLeft.getX() + barTopLeft.getWidth()- nameLabel.getTextWidth() / 2);
		// Unshrunk, the factor is 0 and the name sits at lowerLeft's y. At scale 1.0 it is about
		// 0.3, lifting the name by roughly 0.3 text heights to make up for the smaller glyphs.
		float factor = (1.2f - nameLabel.getScaleX()) * 1.5f;
		nameLabel.setY(lowerLeft.getY() + nameLabel.getTextHeight() * factor);
		
		stripeTwo.setX((int)(bottomLeft.getX() + bottomLeft.getWidth() - stripeTwo.getWidth()) -1);
		// Directly below lowerLeft: (int)(452 - 4) = 448.
		float y = (int) (lowerLeft.getY() - stripeTwo.getHeight()); 
		stripeTwo.setY(y);
		stripeSix.setX(stripeTwo.getX() + stripeTwo.getWidth());
		stripeSix.setY(y);
		
		gradientTop.setX(stripeOne.getX());
		gradientTop.setY(stripeOne.getY() + stripeOne.getHeight()/2);
		gradientBottom.setX(gradientTop.getX());
		// Hangs below stripeSix, so its top edge is at 448 and its bottom at about 403.2.
		gradientBottom.setY(stripeSix.getY() - gradientBottom.getHeight()); 
		
		for (int i =0; i < 4; i++) {
			amountLabels[i] = new ImageText(game.numberFormat.format(amounts[i]), game.saveManager.atlas4, root);
			amountLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
			amountLabels[i].setTextVisible(true);
			// All four rows start on the same line under gradientBottom. Rows 2 and 3 are moved
			// down one text height after the loop.
			amountLabels[i].setY(gradientBottom.getY() - amountLabels[i].getTextHeight() * 1.35f);
				
			// The icon region name is "rs-" followed by the entry's icon id, so each id must have
			// a matching atlas region.
			icons[i] = new Image(game.saveManager.atlas.findRegion("rs-" + iconIds[i]));
			w = icons[i].getWidth();
			h = icons[i].getHeight();
			float hScaledSmall = (int) amountLabels[i].getTextHeight();
			float hScaledLarge = (int) (amountLabels[i].getTextHeight() * 2);
			// keep the aspect ratio, but no wider than twice the text height
			float newWidth = hScaledSmall / h * w;
			if (newWidth < hScaledLarge) {
				icons[i].setWidth(newWidth);
				icons[i].setHeight(hScaledSmall);
			}
			else {
				icons[i].setWidth(hScaledLarge);
				icons[i].setHeight(hScaledSmall / w * h);
			}
			root.addActor(icons[i]);
		}
		// The factor is 0 when the caption kept scale 1. Otherwise the caption is raised by 2 * (1
		// - scale) text heights.
		factor = (1f - captionLabel.getScaleX());
		if (factor == 0)
			captionLabel.setY(amountLabels[0].getY());
		else 
			captionLabel.setY(amountLabels[0].getY() + captionLabel.getTextHeight() * factor * 2);
		captionLabel.setX(gradientTop.getX() + 5);

		// Forms a 2x2 grid: items 0 and 1 on the top row, items 2 and 3 one text height lower in
		// the same columns.
		amountLabels[2].setY(amountLabels[0].getY() - amountLabels[0].getTextHeight());
		amountLabels[3].setY(amountLabels[1].getY() - amountLabels[1].getTextHeight());
		// Columns sit at 50% and 85% of the gradient width. With gradientTop.x = 14, that is x 194
		// and x 320.
		icons[0].setX(gradientTop.getX() + gradientTop.getWidth() * 0.5f);
		icons[1].setX(gradientTop.getX() + gradientTop.getWidth() * 0.85f);
		icons[2].setX(icons[0].getX());
		icons[3].setX(icons[1].getX());
		
		for (int i =0; i < 4; i++) {
			// Centres each icon on a point 0.65 of its label's text height up from the label's y.
			icons[i].setY(
					amountLabels[i].getY() + amountLabels[i].getTextHeight() * 0.65f 
					- icons[i].getHeight() / 2);
			// Right-aligns each amount to end 4 pixels before its icon, so wider numbers grow
			// leftward.
			amountLabels[i].setX(icons[i].getX() - amountLabels[i].getTextWidth() - 4);
		}
		
		// The coin's right edge touches the seam. The base value ends a third of a coin width to
		// its left.
		coinIcon.setX((int) ( bottomLeft.getX() + bottomLeft.getWidth() - coinIcon.getWidth()));
		
		baseLabel.setX(coinIcon.getX() - coinIcon.getWidth()/3 - baseLabel.getTextWidth());
		baseLabel.setY(gradientBottom.getY() - baseLabel.getTextHeight() * 0.3f);
		// Runs after baseLabel's y is set, because it centres the coin on the top edge of the base
		// value.
		coinIcon.setY(baseLabel.getY() + baseLabel.getTextHeight() - coinIcon.getHeight() / 2);
		
		// The total value starts three quarters of a coin width right of the seam, mirroring the
		// base value on the left.
		totalLabel.setX(bottomRight.getX() + coinIcon.getWidth() * 0.75f);
		totalLabel.setY(gradientBottom.getY() + totalLabel.getTextHeight() * 0.3f); 
		discountImage.setX(
				totalLabel.getX() + totalLabel.getTextWidth() / 2 - discountImage.getWidth() / 2);
		discountImage.setY(totalLabel.getY() + totalLabel.getTextHeight() * 0.25f);
		
		// Right edge at 90% of the right top bar: 194 + 166.5 = 360.5. The label is centred on the
		// total line and lifted by (1 - scale) text heights if it was shrunk.
		percentLabel.setX(barTopRight.getX() + barTopRight.getWidth() * 0.9f - percentLabel.getTextWidth());
		factor = (1f - percentLabel.getScaleX());
		percentLabel.setY(totalLabel.getY() + totalLabel.getTextHeight()/2 - percentLabel.getTextHeight()/2 
				+ percentLabel.getTextHeight() * factor);
		
		stripeThree.setX(stripeOne.getX()); 
		// Puts stripeThree 42 above the top of gradientTop. stripeFour goes another 42 below it,
		// so the two stripes frame a 42-tall band.
		stripeThree.setY((int) (gradientTop.getY() + gradientTop.getHeight() + bodyMidLeftExt.getHeight()));
		stripeSeven.setX(stripeFive.getX());
		stripeSeven.setY((int) stripeThree.getY()); 
		stripeFour.setX(stripeOne.getX()); 
		stripeFour.setY( (int) (stripeThree.getY() - barTopLeft.getHeight() * 1.5f));
		stripeEight.setX(stripeFive.getX());
		stripeEight.setY((int) stripeFour.getY()); 
		
		bodyMidLeftExt.setX(barTopLeft.getX()); 
		// The extension pieces, also 42 tall, fill that band from stripeFour's middle upward.
		bodyMidLeftExt.setY( (int) (stripeFour.getY() + stripeFour.getHeight()/2));
		
		bodyMidRightExt.setX(bodyMidLeftExt.getX() + bodyMidLeftExt.getWidth());
		bodyMidRightExt.setY( (int) (bodyMidLeftExt.getY()));
		
		// Centres caption plus timer as one line within the gradient, using the widths measured
		// with the placeholder time.
		timeCaption.setX(gradientTop.getX() + 
				(gradientTop.getWidth()/2 - (timeCaption.getTextWidth() + timeLabel.getTextWidth())/2));
		factor = (1.2f - nameLabel.getScaleX()) * 1.5f;
		timeCaption.setY(stripeFour.getY() + stripeOne.getHeight() * 1.5f + timeCaption.getTextHeight() * factor);
		
		// Must run after timeCaption is placed, because it positions timeLabel from timeCaption's
		// x and y.
		updateTimer();
		float y1 = (int) (stripeThree.getY() + stripeThree.getHeight() * 2);
		// Centres the crystal between a point two stripe heights above stripeThree and the lower
		// amount row, then raises it 11.
		y = y1 + (amountLabels[2].getY() - y1) / 2 - crystal.getHeight() / 2 + 11;
		crystal.setY(y); 
		
		// In scene2d each setZIndex call moves that actor within root's children, clamped to the
		// child count. The order of these calls therefore decides the final stacking, from
		// background to front.
		barTopLeft.setZIndex(0);
		barTopRight.setZIndex(1);
		bodyLeft.setZIndex(2);
		bodyRight.setZIndex(3);
		bottomLeft.setZIndex(4);
		bottomRight.setZIndex(5);
		bodyMidLeft.setZIndex(6);
		bodyMidRight.setZIndex(7);
		gradientTop.setZIndex(8);
		stripeOne.setZIndex(9);
		stripeFive.setZIndex(10);
		crystal.setZIndex(11);
		lowerLeft.setZIndex(12);
		lowerRight.setZIndex(13);
		stripeTwo.setZIndex(14);
		stripeTwo.setZIndex(15);
		gradientBottom.setZIndex(16);
		bodyMidLeftExt.setZIndex(17);
		bodyMidRightExt.setZIndex(18);
		stripeThree.setZIndex(19);
		stripeSeven.setZIndex(20);
		stripeFour.setZIndex(21);
		stripeEight.setZIndex(22);
		coinIcon.setZIndex(30);
		priceLabel.setLayer(50);
		baseLabel.setLayer(100);
		totalLabel.setLayer(300);
		percentLabel.setLayer(400);
		timeLabel.setLayer(500);
		timeCaption.setLayer(600);
		
		for (int i =0; i < 4; i++) {
			// Indexes above the child count are clamped, so icons and the discount image end up
			// last, drawn in front of the background.
			icons[i].setZIndex(1000 + i);
			amountLabels[i].setLayer(1010 + i*8);
		}
		
		// Any scaling or rotation of root pivots on x 144 at its base.
		root.setOrigin(144, 0);
		discountImage.setZIndex(2000);
	}
	
	/**
	 * Detaches the whole group from its parent.
	 */
	public void remove() {
		root.remove();
	}
	
	/**
	 * text is the currency code, not the price. The amount is read again from
	 * game.settings.products[index].priceCents rather than from the constructor's price.
	 * Formatting and placement match the constructor.
	 */
	public void setPriceText(String text) {
		float actualPrice = (float) game.settings.products[index].priceCents / 100f;
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		if (game.isLocaleUs) {
			numberFormat = NumberFormat.getNumberInstance(Locale.US);
		}
		String val = "" + actualPrice;
		// Same rule as in the constructor: 4.5 is shown as 4.50, while 5.0 is shown as 5.
		if (!val.endsWith(".0") && !val.contains(",0"))
			numberFormat.setMinimumFractionDigits(2);
		if (!text.equals("USD")) {
			priceLabel.setText(numberFormat.format(actualPrice) + " " + text, game.saveManager.atlas4, root);
		}
		else
			priceLabel.setText("$" + numberFormat.format(actualPrice), game.saveManager.atlas4, root);
		priceLabel.setScale2(1.4f, 1.4f);
		priceLabel.setTextVisible(true);
		priceLabel.setColor3(0.52156866f, 1f, 0.26666668f, 1f);
		priceLabel.setLayer(100);
		// The new text can change its width, so it is re-centred on the seam.
		priceLabel.setX((int)(bottomLeft.getX() + bottomLeft.getWidth() - priceLabel.getTextWidth() / 2));
		priceLabel.setY(stripeOne.getY() + stripeOne.getHeight() - priceLabel.getTextHeight() * 0.4f) ;
	}
	
	/**
	 * Moves the whole panel, because every actor is a child of root.
	 */
	public void setPanelX(int x) {
		root.setX(x);
	}
	
	public void setPanelY(int y) {
		root.setY(y);
	}
	/**
	 * Call this each time the clock advances. It rewrites the text, colour and position of
	 * timeLabel only.
	 */
	public void updateTimer() {
		// A difference of 7,200,000 becomes 7200 seconds, formatted by game.formatTime.
		long remaining = (endTime - game.world.now)/1000;
		timeLabel.setText(game.formatTime((int) remaining), game.saveManager.atlas4, root);
		// three hours or less left: alert colour
		timeLabel.setColor3(remaining > 3 * 3600 ? GameScreen.colorGold.r : StagePanel.ALERT_COLOR.r, 
				remaining > 3 * 3600 ? GameScreen.colorGold.g : StagePanel.ALERT_COLOR.g, 
				remaining > 3 * 3600 ? GameScreen.colorGold.b : StagePanel.ALERT_COLOR.b, 
				remaining > 3 * 3600 ? GameScreen.colorGold.a : StagePanel.ALERT_COLOR.a);
		timeLabel.setLayer(200);
		timeLabel.setY(timeCaption.getY());
		// Placed right after the caption on the same line, so it follows the caption's current
		// width.
		timeLabel.setX(timeCaption.getX() + timeCaption.getTextWidth());
	}
}
