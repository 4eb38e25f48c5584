/*
 * Builds one stacked info card inside a scene2d Group and keeps it in sync with the player's
 * resources. The card has a ResourcePanel8 bar at the bottom, dark background pieces above it, an
 * icon scaled into the frame, a label strip and an ImageText name. The constructor fills the bar
 * through loadConfig first, then places the pieces bottom to top, each Y taken from the piece
 * under it. reveal sets completed, after which setActive always leaves the icon lit and the name
 * shown. updateRequirements re-checks the four costs against game.randomizer.counts, and dispose
 * removes and nulls the actors, so no other method should run after it.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class InfoPanel
{
	/**
	 * Upgrade data for the key sectorId+slot; only row 0 of rowTypes, rowFlags, rowCounts and
	 * bottomCells is read.
	 */
	private BoardState config;
	/**
	 * Set only by reveal; once true it overrides the dimming in setActive.
	 */
	private boolean completed = false;
	private GameScreen game;
	private Group group;
	public int slot;
	private Image bottomImage;
	private ImageText gauge;
	public ResourcePanel8 infoBar;
	private Image iconImage;
	private Image frameImage;
	private Image labelImage;
	private Image shadowImage;
	private Image topImage;

	/**
	 * Constructor
	 * @param gameIn GameScreen
	 * @param groupIn Group
	 * @param sectorId String
	 * @param slotIn int
	 * @param buildingId int
	 */
	public InfoPanel(GameScreen gameIn,Group groupIn,String sectorId,int slotIn,
					 int buildingId)
	{
		game = gameIn;
		group = groupIn;
		slot = slotIn;

		// Must exist before loadConfig, which writes into it, and before layout, because its panel
		// height sets the first Y offset.
		infoBar = new ResourcePanel8(game,groupIn,buildingId);

		loadConfig(sectorId + slotIn,slotIn);

		int iconId = game.gameEffects.parseItemId(sectorId + slotIn);
		gauge = new ImageText(game.gameEffects.getItemName(iconId),
				game.saveManager.atlas,groupIn);

		topImage = new Image(game.saveManager.atlas.findRegion("darkbgt"));
		group.addActor(topImage);
		frameImage = new Image(game.saveManager.atlas.findRegion("darkbgm"));
		// Frame height is 1.5 × 80% of the bar height plus the text height; a 100-high bar and
		// 20-high text give 140.
		frameImage.setHeight(1.5f * (0.8f * infoBar.getPanelHeight()) + gauge.getTextHeight());
		group.addActor(frameImage);
		shadowImage = new Image(game.saveManager.atlas.findRegion("darkbgt-d"));
		shadowImage.setOrigin(shadowImage.getWidth()/2,shadowImage.getHeight()/2);
		// Scaling by (1,-1) about the centre flips the shadow vertically without moving its
		// bounds.
		shadowImage.setScale(1,-1);
		group.addActor(shadowImage);

		// Stacking order: shadow a quarter of its own height above the bar, frame on the shadow,
		// top piece on the frame; each line reads the Y set just before it.
		shadowImage.setY(infoBar.getPanelHeight() + shadowImage.getHeight()/4);
		frameImage.setY(shadowImage.getY() + shadowImage.getHeight());
		topImage.setY(frameImage.getY() + frameImage.getHeight());

		iconImage = new Image(game.saveManager.atlas.findRegion(sectorId + slotIn));
		group.addActor(iconImage);

		int iconWidth = (int)(0.95f * frameImage.getWidth());
		int iconHeight = (int)(frameImage.getHeight() + topImage.getHeight() * 1.675f
				- gauge.getTextHeight());
		// Ratio is taken before setWidth changes the width. Wide icons are fitted to 95% of the
		// frame width, others to iconHeight, both keeping the ratio; a 200×100 icon in a 150-wide
		// frame becomes 142×71.
		float iconRatio = iconImage.getWidth()/iconImage.getHeight();
		if (iconImage.getWidth() > iconImage.getHeight())
		{
			iconImage.setWidth(iconWidth);
			iconImage.setHeight(iconWidth / iconRatio);
		}
		else
		{
			iconImage.setWidth(iconHeight * iconRatio);
			iconImage.setHeight(iconHeight);
		}
		iconImage.setX(frameImage.getX() + frameImage.getWidth()/2 - iconImage.getWidth()/2);

		bottomImage = new Image(game.saveManager.atlas.findRegion("darkbgm-d"));
		bottomImage.setHeight(gauge.getTextHeight()/2);
		group.addActor(bottomImage);

		bottomImage.setX(frameImage.getX());
		bottomImage.setY(shadowImage.getY() + shadowImage.getHeight());
		// Shrinks the name in 0.05 steps while it is wider than 90% of the frame, relying on
		// getTextWidth reporting the scaled width.
		float tempscale = 1.0f;
		while(gauge.getTextWidth() > .9f * frameImage.getWidth())
		{
			tempscale -= .05f;
			gauge.setScale2(tempscale,tempscale);
		}
		gauge.setX(frameImage.getX() + frameImage.getWidth()/2 - gauge.getTextWidth()/2);
		// Raises the text by the height lost to scaling: 20-high text at scale 0.9 moves up 2.
		gauge.setY(shadowImage.getY() + 7
				+ gauge.getTextHeight() * (1 - tempscale));
		gauge.setColor3(GameScreen.colorWhiteC.r,GameScreen.colorWhiteC.g,
				GameScreen.colorWhiteC.b,GameScreen.colorWhiteC.a);

		labelImage = new Image(game.saveManager.atlas.findRegion("darkbgl"));
		group.addActor(labelImage);
		labelImage.setX(frameImage.getX() + frameImage.getWidth()/2 - labelImage.getWidth()/2);
		labelImage.setY(bottomImage.getY() + bottomImage.getHeight());
		// Must follow the label's placement because the icon sits 1.5 label heights above the
		// label's bottom.
		iconImage.setY(labelImage.getY() + labelImage.getHeight() * 1.5f);

		// Depth order after all actors are added: backgrounds lowest, then icon, bottom strip,
		// label, and the text layer on top.
		topImage.setZIndex(0);
		frameImage.setZIndex(1);
		shadowImage.setZIndex(2);
		iconImage.setZIndex(5);
		bottomImage.setZIndex(10);
		labelImage.setZIndex(15);
		gauge.setLayer(20);
	}

	/**
	 * Bar height plus frame, half the shadow and twice the top piece, truncated to int.
	 */
	public int totalHeight()
	{
		return infoBar.getPanelHeight() +
				( (int)(frameImage.getHeight() + shadowImage.getHeight()/2 + topImage.getHeight() * 2));
	}

	/**
	 * The gauge is not a child actor here, so its text is hidden and cleared instead of removed;
	 * infoBar is disposed but the field keeps its reference.
	 */
	public void dispose()
	{
		topImage.setVisible(false);
		topImage.remove();
		topImage = null;
		frameImage.setVisible(false);
		frameImage.remove();
		frameImage = null;
		shadowImage.setVisible(false);
		shadowImage.remove();
		shadowImage = null;
		bottomImage.setVisible(false);
		bottomImage.remove();
		bottomImage = null;
		gauge.setTextVisible(false);
		gauge.clearText();
		gauge  = null;
		iconImage.setVisible(false);
		iconImage.remove();
		iconImage = null;
		labelImage.setVisible(false);
		labelImage.remove();
		labelImage = null;
		infoBar.dispose();
	}

	public void reveal()
	{
		infoBar.layoutTitle();
		iconImage.setColor(1,1,1,1);
		gauge.setTextVisible(true);
		completed = true;
	}

	/**
	 * Inactive turns the icon into an almost opaque black silhouette and hides the name.
	 */
	public void setActive(boolean activeIn,int buildingId)
	{
		if(activeIn)
			iconImage.setColor(1,1,1,1);
		else
			iconImage.setColor(0,0,0,.99f);
		gauge.setTextVisible(activeIn);
		infoBar.setState(activeIn,buildingId);

		if(completed)
		{
			iconImage.setColor(1,1,1,1);
			gauge.setTextVisible(true);
		}
	}

	/**
	 * Repeats the affordability check from loadConfig for all four cost slots without rewriting
	 * their types or amounts.
	 */
	public void updateRequirements()
	{
		for(int p = 0;p < 4;p++)
		{
			infoBar.setValueActive(p,game.randomizer.counts[config.rowTypes[0][p]] >= config.rowFlags[0][p]);
		}
	}

	/**
	 * The total text is bottomCells[0][0], a slash, then the formatted colCounts[0].
	 */
	public void loadConfig(String levelKey,int choice)
	{
		config = game.exhibit.getUpgradeData(levelKey);
		infoBar.setShownAll(true);
		infoBar.setPanelX(4);
		infoBar.setPanelY(0);
		infoBar.setExIcon(config.rowCounts[0]);
		infoBar.setTime(game.formatTime(config.scores[0]));
		for(int p = 0;p < 4;p++)
		{
			int resType = config.rowTypes[0][p];
			int resPrice = config.rowFlags[0][p];
			infoBar.setValue(p,resType,resPrice,game.randomizer.counts[resType] >= resPrice);
		}
		infoBar.setTotal(config.bottomCells[0][0]
				+ "/" + game.formatTime(config.colCounts[0]));
	}

	/**
	 * Delegates to consumeClick on the bar's upgrade button.
	 */
	public boolean isReady()
	{
		return infoBar.upgradeButton.consumeClick();
	}
}
