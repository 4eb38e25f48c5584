/*
 * Draws one resource counter: a bar image with a type-specific icon at its left end and a number
 * label right-aligned against a plus button at its right end. The tessera and time types also show
 * a cropped fill overlay for count against context.randomizer.total. All values are read from
 * context.randomizer.counts at the icon index. The caller places the bar with setBarX and setBarY
 * and builds the label with refreshLabel. On a change it calls beginAnimation, then
 * updateAnimation each frame; once the end time passes, refreshLabel snaps everything to the final
 * count.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.math.Interpolation;

public class ResourceBar {
	public static final Color labelColor = GameScreen.colorWhiteD;;
	
	private GameScreen context;
	
	public Button plusButton; 
	private Image overlayImage;
	private ImageText countLabel;
	private Group parentGroup;
	
	/**
	 * Value the current animation counts from; refreshLabel sets it to the live count.
	 */
	private int displayedValue;
	/**
	 * Value the label shows during an animation. beginAnimation copies it into displayedValue, so
	 * a new animation resumes from whatever was on screen.
	 */
	private int targetValue;
	
	/**
	 * End time in the units of context.world.now, as set by beginAnimation.
	 */
	private long endTime;
	public boolean animating = false;
	
	private long duration = 750;
	
	public BurstEffect burstEffect;
	/**
	 * Compact bars never show the plus button, whatever setVisible is given.
	 */
	private boolean compact = false;
	public static final int BITS_RES = 0; 
	public static final int ASH_RES = 1;
	public static final int TESSERA = 2;
	public static final int TIME_RES = 4;
	public static final int TIME_RES2 = 5;
	
	private int type;
	
	private int iconIndex;
	
	private Image barImage;
	private Image iconImage;
	private float barHeight;
	private TextureRegion insideRegion;
	private int insideWidth;
	private int insideHeight;
	
	/**
	 * Remembered visibility, reapplied to labels and overlays that are rebuilt later.
	 */
	private boolean shown = true;
	
	public ResourceBar(GameScreen context, Group parentGroup, int type)
	{
		this.context = context;
		this.parentGroup = parentGroup;
		
		this.type = type;
		
		// The tessera icon follows the level's current energy hint. Compact mode is set only by
		// the two time types.
		switch (type)
		{
			case BITS_RES:
				iconIndex = 300;
				break;
			case ASH_RES:
				iconIndex = 302;
				break;
			case TESSERA:
				iconIndex = context.level.hints.energy; 
				break;
			case TIME_RES: 
				iconIndex = 223; 
				compact = true; 
				break;
			case TIME_RES2: 
				iconIndex = 220; 
				compact = true; 
				break;
		}
		
		barImage = new Image(this.context.saveManager.atlas.findRegion("resbar"));
		parentGroup.addActor(barImage);
		
		iconImage = new Image(context.saveManager.atlas.findRegion("rs-" + iconIndex));
		float iconWidth = iconImage.getWidth();
		float iconHeight = iconImage.getHeight();
		
		// The icon is fitted into a square 1.2 times the bar's height, keeping its aspect ratio.
		// With a bar 30 high (square 36) and an icon 40×20, the icon becomes 36×18.
		barHeight = barImage.getHeight() * 1.2f;
		
		if (iconWidth > iconHeight)
		{
			iconImage.setWidth(barHeight);
			iconImage.setHeight(barHeight / iconWidth * iconHeight);
		}
		else
		{
			iconImage.setWidth(barHeight / iconHeight * iconWidth);
			iconImage.setHeight(barHeight);
		}
		
		parentGroup.addActor(iconImage);
		iconImage.setOrigin(iconImage.getWidth() / 2f, iconImage.getHeight() / 2f);
		
		// Only the fill types need the inside region's size, which updateFill uses to crop the
		// overlay.
		if (type == TESSERA || type == TIME_RES || type == TIME_RES2)
		{
			insideRegion = this.context.saveManager.atlas.findRegion("resbarinside");
			Image insideRef = new Image(insideRegion);
			
			insideWidth = (int)insideRef.getWidth();
			insideHeight = (int)insideRef.getHeight();
		}
		
		plusButton = new Button(this.context.saveManager.atlas.findRegion("plus"), this.context.saveManager.atlas.findRegion("white"), this.parentGroup, this.context.stageHelper);
		plusButton.setVisible4(!compact);
	}
	
	private void pulseIcon()
	{
		iconImage.clearActions();
		iconImage.addAction(Actions.sequence(Actions.scaleTo(1.75f, 1.75f, 0.3f),
				Actions.scaleTo(1f, 1f, 0.65f, Interpolation.swingOut)));
	}
	
	/**
	 * Replaces the icon with the region for the current energy hint, centres it on the bar's left
	 * end and rebuilds the label for the new index.
	 */
	public void rebuildIcon(boolean pulse)
	{
		iconIndex = context.level.hints.energy;
		
		iconImage.clearActions();
		iconImage.setVisible(false);
		iconImage.remove();
		iconImage = null;
		
		iconImage = new Image(context.saveManager.atlas.findRegion("rs-" + context.level.hints.energy));
		float iconWidth = iconImage.getWidth();
		float iconHeight = iconImage.getHeight();
		
		barHeight = barImage.getHeight() * 1.2f;
		
		if (iconWidth > iconHeight)
		{
			iconImage.setWidth(barHeight);
			iconImage.setHeight(barHeight / iconWidth * iconHeight);
		}
		else
		{
			iconImage.setWidth(barHeight / iconHeight * iconWidth);
			iconImage.setHeight(barHeight);
		}
		
		parentGroup.addActor(iconImage);
		
		iconImage.setX(barImage.getX() + barImage.getHeight() / 2f - iconImage.getWidth() / 2f);
		iconImage.setY(barImage.getY() + barImage.getHeight() / 2f - iconImage.getHeight() / 2f);
		
		iconImage.setOrigin(iconImage.getWidth() / 2f, iconImage.getHeight() / 2f);
		
		if(pulse)
		{
			pulseIcon();
		}
		
		refreshLabel();
	}
	
	public int getBarY()
	{
		return (int)barImage.getY();
	}
	
	public int getBarHeight()
	{
		return (int)barHeight;
	}
	
	public int getBarWidth()
	{
		return (int)barImage.getWidth();
	}
	
	public int getBarX()
	{
		return (int)barImage.getX();
	}
	
	/**
	 * Gives the bar's Y less 0.1 of its image height. With an image 30 high: barY - 18 + 15 = barY
	 * - 3.
	 */
	public int getIconY()
	{
		return (int)(barImage.getY() - barHeight / 2f + barImage.getHeight() / 2f);
	}
	
	public void beginAnimation()
	{
		duration = 750;
		// The difference uses the old displayedValue, so it must be taken before the assignment
		// below. Changes under 50 animate in 500 instead of 750.
		int diff = Math.abs(displayedValue - context.randomizer.counts[iconIndex]);
		
		if (diff < 50)
		{
			duration = 500;
		}
		
		displayedValue = targetValue;
		
		animating = true;
		endTime = context.world.now + duration;
		
		// The icon pulses only when the amount has gone up.
		if (context.randomizer.counts[iconIndex] > displayedValue)
		{
			pulseIcon();	
		}
	}
	
	public void refreshLabel()
	{
		if (type == TESSERA || type == TIME_RES || type == TIME_RES2)
		{
			// With a zero total the fill is left as it was, since updateFill divides by the total.
			if (context.randomizer.total != 0)
			{
				updateFill(context.randomizer.counts[iconIndex]);
			}
		}
		
		animating = false;
		
		if (countLabel != null)
		{
			countLabel.setTextVisible(false);
			countLabel.clearText();
			countLabel = null;
		}
		
		displayedValue = context.randomizer.counts[iconIndex];
		targetValue = displayedValue;
		
		if (type == BITS_RES)
		{
			// Bits labels are capped at 999,999,999 and all other types at 9,999,999.
			countLabel = new ImageText(context.numberFormat.format(Math.min(999999999, displayedValue)), context.saveManager.atlas, parentGroup);
		}
		else
		{
			countLabel = new ImageText(context.numberFormat.format(Math.min(9999999, displayedValue)), context.saveManager.atlas, parentGroup);
		}
		
		// The label's right edge sits on the plus button's left edge, and it is raised by 0.675 of
		// its text height from the bar's centre line.
		countLabel.setX(plusButton.getX() - countLabel.getTextWidth());
		countLabel.setY(barImage.getY() + barImage.getHeight() / 2f - countLabel.getTextHeight() * 0.675f);
		countLabel.setColor3(labelColor.r, labelColor.g, labelColor.b, labelColor.a);
		countLabel.setTextVisible(shown);
	}

	public void setVisible(boolean b)
	{
		shown = b;
		if (countLabel != null)
		{
			countLabel.setTextVisible(b);
		}
		
		barImage.setVisible(b);
		if(overlayImage != null)
		{
			overlayImage.setVisible(b);
		}
		iconImage.setVisible(b);
		
		// A compact bar keeps its plus button hidden even when the bar is shown.
		if(compact)
		{
			plusButton.setVisible4(false);
		}
		else
		{
			plusButton.setVisible4(b);
		}
		
		if (burstEffect != null)
		{
			burstEffect.stopAll();
		}
	}
	
	public void setBarX(int x)
	{
		barImage.setX(x);
		// The icon is centred within a square the bar's height wide at the left end. The plus
		// button is placed so half its width overhangs the bar's right end.
		iconImage.setX(barImage.getX() + barImage.getHeight() / 2f - iconImage.getWidth() / 2f);
		plusButton.setX((int)(barImage.getX() + barImage.getWidth() - plusButton.getWidth() * 0.5f));
	}
	
	public void setBarY(int y)
	{
		// y is the bottom of a strip barHeight tall, and the bar image is centred in it. With
		// barHeight 36, image height 30 and y 100, the bar sits at 103.
		barImage.setY(y + barHeight / 2f - barImage.getHeight() / 2f);
		iconImage.setY(barImage.getY() + barImage.getHeight() / 2f - iconImage.getHeight() / 2f);
		plusButton.setY((int)(barImage.getY() + barImage.getHeight() / 2f - plusButton.getHeight() / 2));
	}
	
	/**
	 * Sets the layering bar, overlay, icon, label, plus button from bottom to top.
	 */
	public void raiseZIndex()
	{
		barImage.setZIndex(150);
		if(overlayImage != null)
		{
			overlayImage.setZIndex(151);
		}
		iconImage.setZIndex(152);
		if(countLabel != null)
		{
			countLabel.setLayer(153);
		}
		plusButton.setZ(200);
	}
	
	/**
	 * Each call makes a new effect centred on the plus button. stopEffect needs one to exist.
	 */
	public void showEffect()
	{		
		burstEffect = new BurstEffect(context, parentGroup);
		burstEffect.start(plusButton.getX() + plusButton.getWidth() / 2, plusButton.getY() + plusButton.getHeight() / 2, 80f);
	}
	
	public void stopEffect()
	{
		burstEffect.enabled = false;
	}
	
	public void updateAnimation()
	{
		// Needs a label from an earlier refreshLabel whenever time remains.
		long remaining = endTime - context.world.now;
		
		if (remaining > 0)
		{
			if (type == TESSERA || type == TIME_RES || type == TIME_RES2)
			{
				// The fill uses the value from the previous frame, before targetValue is
				// recomputed below.
				updateFill(targetValue);
			}
			// move the shown count linearly toward the current amount
			targetValue = displayedValue + (int)((context.randomizer.counts[iconIndex] - displayedValue)
					* ((duration - remaining) / (float)duration));
			
			if (type == BITS_RES)
			{
				countLabel.setText(context.numberFormat.format(Math.min(999999999, targetValue)), context.saveManager.atlas,
						parentGroup);
			}
			else
			{
				countLabel.setText(context.numberFormat.format(Math.min(9999999, targetValue)), context.saveManager.atlas,
						parentGroup);
			}
			
			countLabel.setX(plusButton.getX() - countLabel.getTextWidth());
			countLabel.setY(barImage.getY() + barImage.getHeight() / 2f - countLabel.getTextHeight() * 0.675f);
			
			// The alert colour marks a count that is falling.
			if (displayedValue <= context.randomizer.counts[iconIndex])
			{
				countLabel.setColor3(labelColor.r, labelColor.g, labelColor.b, labelColor.a);
			}
			else
			{
				countLabel.setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b,
						StagePanel.ALERT_COLOR.a);
			}
			
		}
		else
		{
			refreshLabel();
		}
		
		countLabel.setTextVisible(shown);
	}
	
	public void updateFill(int count)
	{
		if (overlayImage != null)
			{		
				overlayImage.setVisible(false);
				overlayImage.remove();
				overlayImage = null;
			}
		
		// The fraction is clamped to 0..1 before cropping. A count of 30 out of 120 with an inside
		// width of 200 gives a strip 50 wide.
		float percentage = (float)count / (context.randomizer.total);
		
		if (percentage > 1f)
		{
			percentage = 1f;
		}
		
		if (percentage < 0f)
		{
			percentage = 0f;
		}
		
		// crop the inside texture to the filled fraction of the bar
		TextureRegion overlayRegion =
			new TextureRegion(insideRegion.getTexture(), insideRegion.getRegionX(), insideRegion.getRegionY(),
					(int)(percentage * insideWidth), insideHeight);
		overlayImage = new Image(overlayRegion);
		
		parentGroup.addActor(overlayImage);
		
		// The overlay is inset 10 and 11 from the bar's corner so it sits inside the bar frame.
		overlayImage.setX(barImage.getX() + 10f);
		overlayImage.setY(barImage.getY() + 11f);
		
		// The new overlay was added on top, so the layering is reapplied to keep the icon, label
		// and button above it.
		raiseZIndex();
		overlayImage.setVisible(shown);
	}
}
