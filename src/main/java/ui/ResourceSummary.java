/*
 * Builds a summary panel inside a parent scene2d Group for the item selected in a
 * ResearchListPanel. It shows up to four icon-and-count columns to the right of a vertical
 * divider, and a time readout with a clock icon to the left of it. The constructor creates the
 * labels, clock and divider once. refresh() recreates the icons and rewrites text, colors and
 * positions from resourceData.items and selectedIndex, while setActive() hides the columns and
 * shows one of two wrapped hint labels. Both modes reuse the same actors, so whichever of the two
 * runs last decides what is visible.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourceSummary {
	
	private GameScreen game;	
	
	/**
	 * One count label per column, created once and reused; refresh rewrites its text, color, scale
	 * and position.
	 */
	private ImageText[] valueLabels = new ImageText[4];
	/**
	 * Icons are rebuilt on every refresh; a null slot means no icon is currently attached to the
	 * group.
	 */
	private Image[] icons = new Image[4];

	private Group group;
	private WrappedLabel topLabel, bottomLabel;
	private ImageText timeLabel;
	private Image clockIcon, divider;
	private ResearchListPanel resourceData;
	
	/**
	 * iconSize is the wrap width for both hint labels; columnWidth is recomputed in refresh and
	 * keeps its previous value when no column has a positive count.
	 */
	private int iconSize, columnWidth;
	private int width, height, iconMaxHeight, iconMaxWidth;
	
	public ResourceSummary(GameScreen game, Group parent, ResearchListPanel resourceData, 
			int width, int height) {
		this.game = game;
		this.resourceData = resourceData;
		this.width = width;
		this.height = height;

		// Hints wrap to 96% of the panel width, e.g. width 200 gives 192.
		this.iconSize = (int)(0.96f * width);
		
		group = new Group();
		parent.addActor(group);
		
		for (int i = 0; i < 4; i++) {
			valueLabels[i] = new ImageText("-", this.game.saveManager.atlas4, group);
			valueLabels[i].setTextVisible(true);
		}
		
		timeLabel = new ImageText("-", this.game.saveManager.atlas4, group);
		timeLabel.setScale2(0.85f, 0.85f);
		
		divider = new Image(this.game.saveManager.atlas.findRegion("vline"));
		
		group.addActor(divider);
		// The divider sits at a quarter of the width and is 5% taller than the panel, starting 2%
		// below it; with width 200 and height 100 it is at x 50 and spans y -2 to 103.
		divider.setHeight((int)(1.05f * this.height));
		divider.setX((int) (0.25f * this.width));
		divider.setY(-(int) (0.02f * this.height));

		// Icons are fitted into a square whose side is 75% of the panel height.
		iconMaxHeight = (int)(0.75f * this.height);
		iconMaxWidth = iconMaxHeight;
		
		clockIcon = new Image(this.game.saveManager.atlas.findRegion("resourceclock"));
		group.addActor(clockIcon);
		
		topLabel = new WrappedLabel(game.settings.primaryHint, game.saveManager.atlas4, group, iconSize);
		// Shrinks the top hint in 0.05 steps from full scale, re-wrapping the text at each step,
		// until it fits in at most two lines.
		for (float scale = 1.0f; ; scale -= 0.05f) {
			topLabel.setScale(scale, scale);
			topLabel.setText(game.settings.primaryHint, game.saveManager.atlas4, group, iconSize);
			if (topLabel.getLineCount() > 2) {
				// continue loop
			} else {
				break;
			}
		}
		topLabel.setColor2(GameScreen.colorWhiteB.r, GameScreen.colorWhiteB.g, GameScreen.colorWhiteB.b, GameScreen.colorWhiteB.a);
		
		bottomLabel = new WrappedLabel(game.settings.secondaryHint, game.saveManager.atlas4, group, iconSize);
		// Same fitting for the bottom hint, starting from 0.85 scale.
		for (float scale = 0.85f; ; scale -= 0.05f) {
			bottomLabel.setScale(scale, scale);
			bottomLabel.setText(game.settings.secondaryHint, game.saveManager.atlas4, group, iconSize);
			if (bottomLabel.getLineCount() > 2) {
				// continue loop
			} else {
				break;
			}
		}
		bottomLabel.setColor2(GameScreen.colorWhiteB.r, GameScreen.colorWhiteB.g, GameScreen.colorWhiteB.b, GameScreen.colorWhiteB.a);
	}
	
	/**
	 * Hint mode: hides each column whose icon exists, plus the time, clock and divider. It centres
	 * both hints on the wrap width with the first line just below the top, then shows the top hint
	 * when flag is true and the bottom hint otherwise.
	 */
	public void setActive(boolean flag) {
		for (int i = 0; i < 4; i++) {
			if (icons[i] != null) {
				icons[i].setVisible(false);
				valueLabels[i].setTextVisible(false);
			}
		}
		timeLabel.setTextVisible(false);
		clockIcon.setVisible(false);
		divider.setVisible(false);			
		topLabel.setOriginX((width - iconSize) / 2);
		topLabel.setOriginY(height - topLabel.getFirstLineHeight() * 1.35f);		
		bottomLabel.setOriginX((width - iconSize) / 2);
		bottomLabel.setOriginY(height - bottomLabel.getFirstLineHeight() * 1.35f);		
		topLabel.setVisibleLines(flag);		
		bottomLabel.setVisibleLines(!flag);
	}
	
	/**
	 * Column mode, built from the selected item. A selectedIndex of -1 is clamped to 0 for
	 * lookups, so item 0 still sets the column count, while the text and icons fall back to
	 * placeholders.
	 */
	public void refresh() {
		divider.setVisible(true);
		clockIcon.setVisible(true);
		topLabel.setVisibleLines(false);
		bottomLabel.setVisibleLines(false);
		// Counts the columns with a positive count; the first that many column indices are then
		// shown. With none, every count label is hidden and only the time readout remains.
		int rewardCount = 0;
		for (int i = 0; i < 4; i++) {
			if (resourceData.items[Math.max(0, resourceData.selectedIndex)] != null &&
					resourceData.items[Math.max(0, resourceData.selectedIndex)].colCounts[i] > 0) {
				rewardCount++;
			}
		}
		if (rewardCount > 0) {
			// Splits the space right of the divider evenly: width 200, a divider ending at 52 and
			// three columns give (200-52)/3 = 49 pixels each.
			columnWidth = (int)(width - (divider.getX() + divider.getWidth())) / rewardCount;
		}
		for (int i = 0; i < 4; i++) {
			// Detaches the previous icon so repeated refreshes don't stack images in the group.
			if (icons[i] != null) {
				icons[i].setVisible(false);
				icons[i].remove();
				icons[i] = null;						
			}
			if (i < rewardCount) {
				if (resourceData.selectedIndex != -1 && resourceData.items[Math.max(0, resourceData.selectedIndex)] != null) {
					valueLabels[i].setText(
							"" + game.formatCompact(resourceData.items[Math.max(0, resourceData.selectedIndex)].colCounts[i]), 
							this.game.saveManager.atlas4, group);
				} else {
					valueLabels[i].setText("???", this.game.saveManager.atlas4, group);
				}
				// A count larger than game.randomizer.counts at the item's rowCounts entry is
				// drawn in the alert color; otherwise the standard color is used.
				if (resourceData.items[Math.max(0, resourceData.selectedIndex)] == null) {
					valueLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, 
							GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
				} else if (resourceData.items[Math.max(0, resourceData.selectedIndex)].colCounts[i] > 
								game.randomizer.counts[resourceData.items[Math.max(0, resourceData.selectedIndex)].rowCounts[i]]) {
					valueLabels[i].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, 
							StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
				} else {
					valueLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, 
							GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
				}
				valueLabels[i].setScale2(0.85f, 0.85f);
				if (resourceData.selectedIndex != -1 && resourceData.items[Math.max(0, resourceData.selectedIndex)] != null) {
					// The region name comes from the item's rowCounts entry; the placeholder uses
					// the column index and is tinted black at 0.99 alpha.
					icons[i] = new Image(this.game.saveManager.atlas.findRegion("rs-" + resourceData.items[Math.max(0, resourceData.selectedIndex)].rowCounts[i]));
				} else {
					icons[i] = new Image(this.game.saveManager.atlas.findRegion("rs-" + i));
					icons[i].setColor(0.0f, 0.0f, 0.0f, 0.99f);
				}
				float iconWidth = icons[i].getWidth();
				float iconHeight = icons[i].getHeight();
				// Fits the icon into the square and keeps its aspect ratio: a 60x30 region with
				// side 75 becomes 75x37.5.
				if (iconWidth > iconHeight) {
					icons[i].setWidth(iconMaxHeight);
					icons[i].setHeight(iconMaxHeight / iconWidth * iconHeight);
				} else {
					icons[i].setWidth(iconMaxWidth / iconHeight * iconWidth);
					icons[i].setHeight(iconMaxWidth);
				}
				group.addActor(icons[i]);
				// Centres the icon in its column and vertically in the top band; the count is
				// centred under it, 0.85 text heights below that band.
				icons[i].setX(divider.getX() + i * columnWidth + columnWidth / 2 - icons[i].getWidth() / 2);
				icons[i].setY(height - iconMaxWidth + iconMaxWidth / 2 - icons[i].getHeight() / 2);
				valueLabels[i].setX(icons[i].getX() + icons[i].getWidth() / 2 - valueLabels[i].getTextWidth() / 2);
				valueLabels[i].setY(height - iconMaxWidth - valueLabels[i].getTextHeight() * 0.85f);				
			} else {
				valueLabels[i].setTextVisible(false);
			}
		}
		
		// The time text comes from the item's mode via formatTime, or a placeholder when nothing
		// valid is selected.
		if (resourceData.selectedIndex != -1 && resourceData.items[Math.max(0, resourceData.selectedIndex)] != null) {
			timeLabel.setText(game.formatTime(resourceData.items[Math.max(0, resourceData.selectedIndex)].mode), this.game.saveManager.atlas4, group);
		} else {
			timeLabel.setText("??:??", this.game.saveManager.atlas4, group);
		}
		timeLabel.setScale2(0.85f, 0.85f);
		timeLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
		// The clock sits a quarter of its width in from the left edge. The time text ends a
		// quarter clock width before the divider and shares the clock's y.
		clockIcon.setX(clockIcon.getWidth() * 0.25f);
		clockIcon.setY(height - clockIcon.getHeight() * 1.125f);
		timeLabel.setX(divider.getX() - timeLabel.getTextWidth() - clockIcon.getWidth() * 0.25f);
		timeLabel.setY(clockIcon.getY());
	}
	
	public void setX(int x) {
		group.setX(x);
	}
	
	public void setY(int y) {
		group.setY(y);
	}
}
