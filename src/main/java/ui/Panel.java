package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.math.Interpolation;

/**
 * The top bar's bonus counter: the icon of resource 301 followed by its count. setCount stores a
 * new count and marks the panel for refresh; the next refresh redraws the label and pulses the
 * icon when the count went up.
 */
public class Panel {

	private static final int RESOURCE = 301;

	private GameScreen context;
	private Group parentGroup;

	private Image iconImage;
	private ImageText countLabel;

	public boolean needsRefresh = false;

	private int count;
	private int shownCount;
	private int x;
	private int y;
	private float iconSize;
	private boolean shown = true;

	public Panel(GameScreen context, Group parentGroup)
	{
		this.context = context;
		this.parentGroup = parentGroup;

		iconImage = new Image(context.saveManager.atlas.findRegion("rs-" + RESOURCE));
		// The icon is fitted into the same box as the resource bar icons: 1.2 times the bar height.
		iconSize = new Image(context.saveManager.atlas.findRegion("resbar")).getHeight() * 1.2f;
		// Fits the icon into an iconSize box and keeps its aspect: the longer side becomes
		// iconSize. A 40x20 icon with iconSize 48 becomes 48x24.
		if (iconImage.getWidth() > iconImage.getHeight())
		{
			iconImage.setHeight(iconSize / iconImage.getWidth() * iconImage.getHeight());
			iconImage.setWidth(iconSize);
		}
		else
		{
			iconImage.setWidth(iconSize / iconImage.getHeight() * iconImage.getWidth());
			iconImage.setHeight(iconSize);
		}
		// A centred origin makes the pulse scale around the middle of the icon.
		iconImage.setOrigin(iconImage.getWidth() / 2f, iconImage.getHeight() / 2f);
		parentGroup.addActor(iconImage);

		// Builds the first label here, so countLabel is never null for layout or getWidth.
		reset();
	}

	public void setCount(int value)
	{
		count = value;
		needsRefresh = true;
	}

	public void refresh()
	{
		needsRefresh = false;
		// Taken before buildLabel, which overwrites shownCount.
		boolean grew = count > shownCount;
		buildLabel();
		if (grew)
		{
			// Drops a running pulse so a new rise restarts it: up to 1.75x in 0.3 s, then back to
			// 1x in 0.65 s.
			iconImage.clearActions();
			iconImage.addAction(Actions.sequence(Actions.scaleTo(1.75f, 1.75f, 0.3f),
					Actions.scaleTo(1f, 1f, 0.65f, Interpolation.swingOut)));
		}
	}

	/**
	 * Takes the count straight from the randomizer and redraws it without the pulse.
	 */
	public void reset()
	{
		count = context.randomizer.counts[RESOURCE];
		needsRefresh = false;
		buildLabel();
	}

	private void buildLabel()
	{
		shownCount = count;
		if (countLabel != null)
		{
			// A new label is made on every rebuild. The old one is hidden and emptied first so its
			// glyphs don't stay on screen.
			countLabel.setTextVisible(false);
			countLabel.clearText();
		}
		// Capped at 9999999 so the label width, and with it getWidth, stays bounded.
		countLabel = new ImageText(context.numberFormat.format(Math.min(9999999, shownCount)), context.saveManager.atlas, parentGroup);
		countLabel.setColor3(ResourceBar.labelColor.r, ResourceBar.labelColor.g, ResourceBar.labelColor.b, ResourceBar.labelColor.a);
		layout();
	}

	public void layout()
	{
		iconImage.setX(x + iconSize / 2f - iconImage.getWidth() / 2f);
		iconImage.setY(y + iconSize / 2f - iconImage.getHeight() / 2f);
		countLabel.setX(x + iconSize * 1.1f);
		countLabel.setY(y + iconSize / 2f - countLabel.getTextHeight() * 0.675f);
		// Re-applies visibility so a label rebuilt while hidden stays hidden.
		iconImage.setVisible(shown);
		countLabel.setTextVisible(shown);
	}

	public void setShown(boolean value)
	{
		shown = value;
		iconImage.setVisible(value);
		countLabel.setTextVisible(value);
	}

	public void setX(int value)
	{
		x = value;
		layout();
	}

	public void setY(int value)
	{
		y = value;
		layout();
	}

	public int getWidth()
	{
		return (int) (iconSize * 1.1f + countLabel.getTextWidth());
	}

	public int getRight()
	{
		return x + getWidth();
	}
}
