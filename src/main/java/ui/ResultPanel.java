/*
 * Builds a 560-pixel-wide result panel from sliced atlas textures, then fills it with up to four
 * icon-and-number rows and a gold heading. The constructor creates every background piece once
 * inside a private group attached to the caller's group. It lays them out as 255/50/255-pixel
 * columns stacked from the bottom up, and creates the heading and four placeholder labels.
 * setResult can be called repeatedly: it drops the previous icons, builds new ones for the quest's
 * rows and hangs them below the divider under the top bar. Moving or reordering the panel only
 * touches the private group, so all children follow it.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResultPanel
{
	private GameScreen context;
	/**
	 * Copies of the quest's values and costs from the last setResult call, one slot per row.
	 */
	private int[] rowIds;
	private int[] rowCounts;
	private Image[] rowIcons;
	private ImageText[] rowLabels;
	private ImageText totalLabel;
	
	private Image topLeftBar;
	private Image topMidBar;
	private Image topRightBar;
	
	private Image midLeftBar;
	private Image midMidBar;
	private Image midRightBar;
	
	private Image bottomLeftBar;
	private Image bottomMidBar;
	private Image bottomRightBar;
	
	private Image lineLeft;
	private Image lineMid;
	private Image lineRight;
	
	private Image gapLeft;
	private Image gapMid;
	private Image gapRight;
	
	private Image lowerLeft;
	private Image lowerMid;
	private Image lowerRight;
	
	private Image footLeft;
	private Image footMid;
	private Image footRight;

	/**
	 * Height of the stretched middle band; starts at 118 and grows by the constructor's
	 * lowerHeight, so read it only after construction.
	 */
	public int panelHeight = 118;
	
	/**
	 * Parent of every actor in the panel; all child positions below are relative to it.
	 */
	private Group root;
	
	public ResultPanel(GameScreen context, Group g, int lowerHeight)
	{
		this.context = context;
		
		rowIcons = new Image[4];
		rowLabels = new ImageText[4];
		rowIds = new int[4];
		rowCounts = new int[4];

		root = new Group();
		g.addActor(root);
		
		totalLabel = new ImageText(context.settings.totalText, context.saveManager.atlas, root);
		{
			Color c = GameScreen.colorGold;
			totalLabel.setColor3(c.r, c.g, c.b, c.a);
		}
		
		// Must happen before the middle bars are sized, since they take panelHeight as their
		// height.
		panelHeight += lowerHeight;
		
		// TOP BAR //
		{
			TextureRegion base = context.saveManager.atlas.findRegion("darkbgt-d");
			
			// Left slice is 255 (687 - 432) pixels wide and 23 high from the region's left edge.
			// The mid slice takes 50 pixels starting 119 in, and the right slice 255 pixels
			// starting 33 in, so the three widths add up to 560.
			TextureRegion tex = new TextureRegion(base.getTexture(), base.getRegionX(), base.getRegionY(), (687 - 432), 23);
			topLeftBar = new Image(tex);
			root.addActor(topLeftBar);
			
			tex = new TextureRegion(base.getTexture(), base.getRegionX() + 144 - 25, base.getRegionY(), 50, 23);
			topMidBar = new Image(tex);
			root.addActor(topMidBar);
			
			tex = new TextureRegion(base.getTexture(), base.getRegionX() + 288 - 255, base.getRegionY(), 255, 23);
			topRightBar = new Image(tex);
			root.addActor(topRightBar);
		}
		
		// MIDDLE BAR //
		{
			TextureRegion base = context.saveManager.atlas.findRegion("darkbgm");
			
			TextureRegion tex = new TextureRegion(base.getTexture(), base.getRegionX(), base.getRegionY(), (687 - 432), 10);
			midLeftBar = new Image(tex);
			// Stretches the 10-pixel strip vertically to panelHeight, e.g. 118 + 40 = 158 for
			// lowerHeight 40.
			midLeftBar.setHeight(panelHeight);
			root.addActor(midLeftBar);

			tex = new TextureRegion(base.getTexture(), base.getRegionX() + 144 - 25, base.getRegionY(), 50, 10);
			midMidBar = new Image(tex);
			midMidBar.setHeight(panelHeight);
			root.addActor(midMidBar);

			tex = new TextureRegion(base.getTexture(), base.getRegionX() + 288 - 255, base.getRegionY(), (687 - 432), 10);
			midRightBar = new Image(tex);
			midRightBar.setHeight(panelHeight);
			root.addActor(midRightBar);
		}
		
		// BOTTOM BAR //
		{
			TextureRegion base = context.saveManager.atlas.findRegion("darkbgt-d");
			
			TextureRegion tex = new TextureRegion(base.getTexture(), base.getRegionX(), base.getRegionY(), (687 - 432), 23);
			bottomLeftBar = new Image(tex);
			bottomLeftBar.setOrigin(bottomLeftBar.getWidth() / 2, bottomLeftBar.getHeight() / 2);
			// Flipping on Y around the centre origin mirrors the top-bar texture in place, so the
			// same region serves as the bottom edge without moving the actor.
			bottomLeftBar.setScale(1, -1);
			root.addActor(bottomLeftBar);

			tex = new TextureRegion(base.getTexture(), base.getRegionX() + 144 - 25, base.getRegionY(), 50, 23);
			bottomMidBar = new Image(tex);
			bottomMidBar.setOrigin(bottomLeftBar.getWidth() / 2, bottomLeftBar.getHeight() / 2);
			bottomMidBar.setScale(1, -1);
			root.addActor(bottomMidBar);

			tex = new TextureRegion(base.getTexture(), base.getRegionX() + 288 - 255, base.getRegionY(), (687 - 432), 23);
			bottomRightBar = new Image(tex);
			bottomRightBar.setOrigin(bottomRightBar.getWidth() / 2, bottomRightBar.getHeight() / 2);
			bottomRightBar.setScale(1, -1);
			root.addActor(bottomRightBar);
		}
		
		// Columns are chained left to right at x = 0, 255 and 305; the middle and bottom rows copy
		// these x values.
		topLeftBar    .setX(0);
		topMidBar     .setX(topLeftBar.getX() + topLeftBar.getWidth());
		topRightBar   .setX(topMidBar.getX() + topMidBar.getWidth());
		
		midLeftBar    .setX(topLeftBar.getX());
		midMidBar     .setX(topMidBar.getX());
		midRightBar   .setX(topRightBar.getX());
		
		bottomLeftBar .setX(topLeftBar.getX());
		bottomMidBar  .setX(topMidBar.getX());
		bottomRightBar.setX(topRightBar.getX());
		
		bottomLeftBar .setY(0);
		bottomMidBar  .setY(bottomLeftBar.getY());
		bottomRightBar.setY(bottomLeftBar.getY());

		// Rows stack from the bottom: bottom bars at y 0, middle at 23, top at 23 + panelHeight.
		midLeftBar    .setY(bottomLeftBar.getY() + bottomLeftBar.getHeight());
		midMidBar     .setY(midLeftBar.getY());
		midRightBar   .setY(midLeftBar.getY());
		
		topLeftBar    .setY(midLeftBar.getY() + midLeftBar.getHeight());
		topMidBar     .setY(topLeftBar.getY());
		topRightBar   .setY(topLeftBar.getY());
		
		// LINE //
		{
			TextureRegion base = context.saveManager.atlas.findRegion("darkbgl");
			
			TextureRegion tex = new TextureRegion(base.getTexture(), base.getRegionX(), base.getRegionY(), (464 - 234), 4);
			lineLeft = new Image(tex);
			root.addActor(lineLeft);

			tex = new TextureRegion(base.getTexture(), base.getRegionX() + 139 - 45, base.getRegionY(), 90, 4);
			lineMid = new Image(tex);
			root.addActor(lineMid);

			tex = new TextureRegion(base.getTexture(), base.getRegionX() + 278 - 230, base.getRegionY(), (464 - 234), 4);
			lineRight = new Image(tex);
			root.addActor(lineRight);
		}

		lineLeft.setX(topLeftBar.getX() + 5);
		lineMid .setX(lineLeft.getX() + lineLeft.getWidth());
		lineRight.setX(lineMid.getX() + lineMid.getWidth());

		// The divider sits three quarters of lowerHeight above the bottom bar, e.g. 23 + 40 * 0.75
		// = 53.
		lineLeft.setY(bottomLeftBar.getY() + bottomLeftBar.getHeight() + lowerHeight * 0.75f);
		lineMid .setY(lineLeft.getY());
		lineRight.setY(lineLeft.getY());
		
		// BACKGROUND BETWEEN BOTTOMBAR AND LINE //
		{
			TextureRegion base = context.saveManager.atlas.findRegion("darkbgm-d");
			
			TextureRegion tex = new TextureRegion(base.getTexture(), base.getRegionX(), base.getRegionY(), (687 - 432), 10);
			gapLeft = new Image(tex);
			// Fills exactly the space between the bottom bar's top and the divider, so lineLeft's
			// y must already be set.
			gapLeft.setHeight(lineLeft.getY() - (bottomLeftBar.getY() + bottomLeftBar.getHeight()));
			root.addActor(gapLeft);

			tex = new TextureRegion(base.getTexture(), base.getRegionX() + 144 - 25, base.getRegionY(), 50, 10);
			gapMid = new Image(tex);
			gapMid.setHeight(gapLeft.getHeight());
			root.addActor(gapMid);

			tex = new TextureRegion(base.getTexture(), base.getRegionX() + 288 - 255, base.getRegionY(), (687 - 432), 10);
			gapRight = new Image(tex);
			gapRight.setHeight(gapLeft.getHeight());
			root.addActor(gapRight);
		}
		
		gapLeft .setX(midLeftBar.getX());
		gapMid  .setX(midMidBar.getX());
		gapRight.setX(midRightBar.getX());
		
		gapLeft .setY(bottomLeftBar.getY() + bottomLeftBar.getHeight());
		gapMid  .setY(gapLeft.getY());
		gapRight.setY(gapLeft.getY());

		// BACKGROUND BELOW TOP BAR //
		{
			TextureRegion base = context.saveManager.atlas.findRegion("darkbgm-d");
			
			TextureRegion tex = new TextureRegion(base.getTexture(), base.getRegionX(), base.getRegionY(), (687 - 432), 10);
			lowerLeft = new Image(tex);
			// Height follows the heading's text height, which is why totalLabel is created before
			// any layout.
			lowerLeft.setHeight(totalLabel.getTextHeight() * 0.45f);
			root.addActor(lowerLeft);

			tex = new TextureRegion(base.getTexture(), base.getRegionX() + 144 - 25, base.getRegionY(), 50, 10);
			lowerMid = new Image(tex);
			lowerMid.setHeight(lowerLeft.getHeight());
			root.addActor(lowerMid);

			tex = new TextureRegion(base.getTexture(), base.getRegionX() + 288 - 255, base.getRegionY(), (687 - 432), 10);
			lowerRight = new Image(tex);
			lowerRight.setHeight(lowerLeft.getHeight());
			root.addActor(lowerRight);
		}
		
		lowerLeft .setX(midLeftBar.getX());
		lowerMid  .setX(midMidBar.getX());
		lowerRight.setX(midRightBar.getX());
		
		lowerLeft .setY(topLeftBar.getY() - lowerLeft.getHeight());
		lowerMid  .setY(lowerLeft.getY());
		lowerRight.setY(lowerLeft.getY());
		
		// TEXT LABELS //
		for (int i=0; i < 4; i++)
		{
			// Placeholder labels; setResult hides all four and gives new text only to the rows it
			// uses.
			rowLabels[i] = new ImageText("-", context.saveManager.atlas, root);
		}
		
		// SECOND LINE //
		{
			TextureRegion base = context.saveManager.atlas.findRegion("darkbgl");
			
			TextureRegion tex = new TextureRegion(base.getTexture(), base.getRegionX(), base.getRegionY(), (464 - 234), 4);
			footLeft = new Image(tex);
			root.addActor(footLeft);

			tex = new TextureRegion(base.getTexture(), base.getRegionX() + 139 - 45, base.getRegionY(), 90, 4);
			footMid = new Image(tex);
			root.addActor(footMid);

			tex = new TextureRegion(base.getTexture(), base.getRegionX() + 278 - 230, base.getRegionY(), (464 - 234), 4);
			footRight = new Image(tex);
			root.addActor(footRight);
		}

		// The left piece starts at 4, while the middle and right pieces reuse the first divider's
		// x positions (235 and 325).
		footLeft .setX(topLeftBar.getX() + 4);
		footMid  .setX(lineLeft.getX() + lineLeft.getWidth());
		footRight.setX(lineMid.getX() + lineMid.getWidth());
		
		// Sits directly under the band below the top bar; setResult uses this y as the reference
		// for its icons.
		footLeft .setY(lowerLeft.getY() - footLeft.getHeight());
		footMid  .setY(footLeft.getY());
		footRight.setY(footLeft.getY());
		
		totalLabel.setLayer(100);
	}
	
	public int getHeight2()
	{
		// Bar heights add up to 23 + panelHeight + 23, hence the 46, with the heading's text
		// height added on top.
		return (int)(panelHeight + 46 + totalLabel.getTextHeight());
	}
	
	public int getWidth4()
	{
		// Sum of the three column widths, 255 + 50 + 255.
		return 560;
	}
	
	public int getX2()
	{
		return (int)root.getX();
	}
	
	public int getY()
	{
		return (int)root.getY();
	}
	
	public void setX(int x)
	{
		root.setX(x);
	}

	public void setY(int y)
	{
		root.setY(y);
	}
	
	public void setZ(int z)
	{
		root.setZIndex(z);
	}
	
	public void setResult(Quest result)
	{
		// Counts rows with a positive cost; icons and labels are then built for indices 0 to
		// rowCount - 1.
		int rowCount = 0;
		
		for (int i=0; i < 4; i++)
		{
			rowIds[i] = result.values[i];
			rowCounts[i] = result.costs[i];

			if (rowCounts[i] > 0)
				rowCount++;
			
			rowLabels[i].setTextVisible(false);

			// Detaches any icon left from a previous call, so icons do not pile up in root across
			// results.
			if (rowIcons[i] != null)
			{
				rowIcons[i].clearActions();
				rowIcons[i].setVisible(false);
				rowIcons[i].remove();
				rowIcons[i] = null;
			}
		}
		
		// Side of the square box each icon is fitted into: 255 / 3 = 85 pixels.
		int width4 = (int)(bottomLeftBar.getWidth() / 3);

		for (int i=0; i < rowCount; i++)
		{
			rowIcons[i] = new Image(context.saveManager.atlas.findRegion("rs-" + result.values[i]));

			float fw = rowIcons[i].getWidth();
			float fh = rowIcons[i].getHeight();

			// Fits the icon into the 85-pixel box keeping its aspect ratio: a 120x60 region
			// becomes 85 by 42.5, and a 60x120 one becomes 42.5 by 85.
			if (fw > fh)
			{
				rowIcons[i].setWidth(width4);
				rowIcons[i].setHeight(width4 / fw * fh);
			}
			else
			{
				rowIcons[i].setWidth(width4 / fh * fw);
				rowIcons[i].setHeight(width4);
			}

			root.addActor(rowIcons[i]);

			// Total panel width, 560, measured from the bar slices.
			float bottomWidth = 
				bottomLeftBar.getWidth() + topMidBar.getWidth() + topRightBar.getWidth();
			
			// Half a line height below the second divider; icons and labels hang below this y.
			int sy = (int)(footLeft.getY() - footLeft.getHeight() / 2);

			// Spreads icon centres over a span 20% wider than the panel, starting 10% left of it.
			// With 560 wide, the start is -56 and the step is 672 / (rowCount + 1). For two rows
			// the centres land at 168 and 392; for one row at 280, the panel centre.
			rowIcons[i].setX(
				(bottomLeftBar.getX() - bottomWidth * 0.1f) + 

				(bottomWidth * 1.2f / (rowCount + 1)) * (i + 1) - 
					rowIcons[i].getWidth() / 2);

			// Centres the icon vertically on sy - 42, which is 85 / 2 in integer math.
			rowIcons[i].setY(sy - width4 / 2 - rowIcons[i].getHeight() / 2);
			
			rowLabels[i].setText(context.numberFormat.format(result.costs[i]), context.saveManager.atlas, root);
			
			{
				Color c = GameScreen.colorWhiteAlt;
				rowLabels[i].setColor3(c.r, c.g, c.b, c.a);
			}
			
			// Centres the cost text under its icon, placing it a full box height plus 1.1 text
			// heights below sy.
			rowLabels[i].setX(rowIcons[i].getX() + rowIcons[i].getWidth() / 2.0f - rowLabels[i].getTextWidth() / 2.0f);
			rowLabels[i].setY(sy - width4 - rowLabels[i].getTextHeight() * 1.1f);
		}

		// The middle slice's centre, 255 + 25 = 280, is also the panel centre, so the heading is
		// centred on the panel.
		totalLabel.setX(topMidBar.getX() + topMidBar.getWidth() / 2 - totalLabel.getTextWidth() / 2);
		// Puts the heading inside the top bar, 1.375 text heights down from its upper edge.
		totalLabel.setY(topLeftBar.getY() + topLeftBar.getHeight() - totalLabel.getTextHeight() * 1.375f);
	}
}
