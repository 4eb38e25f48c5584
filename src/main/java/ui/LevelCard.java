/*
 * Builds one level's card from stacked atlas images, a title and a star row, and updates it to
 * show whether the level is available or done. The constructor calls load first, which reads the
 * level config and fills the star row's requirements, bonuses, status icon and timer. The image
 * layout then builds upward from the star row's height and the title's text size. refresh and
 * markCompleted recolour the icon and switch the title. The completed flag keeps later refresh
 * calls from darkening the card again.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class LevelCard {
	private BoardState levelData;
	private boolean completed = false;

	public int levelNumber;

	private GameScreen context;

	private Image baseImage;
	private Group parent;
	private Image topBackground;
	private Image middleBackground;
	private Image reflection;
	private Image icon;
	private Image footer;

	private ImageText titleLabel;
	public ResourcePanel12 starRow;

	public LevelCard(GameScreen context, Group parent, String mapname,
			int numericId) {
		this.context = context;
		this.parent = parent;
		this.levelNumber = numericId;

		this.starRow = new ResourcePanel12(this.context, parent);

		// The config name is mapname followed by the level number, the same key used for the title
		// and the icon region.
		this.load(mapname + this.levelNumber, this.levelNumber);

		
			this.titleLabel = new ImageText(
					this.context.gameEffects.getItemName(this.context.gameEffects
							.parseItemId(mapname + this.levelNumber)), context.saveManager.atlas4,
					this.parent);

		this.topBackground = new Image(
				this.context.saveManager.atlas.findRegion("darkbgt"));
		parent.addActor(topBackground);

		this.middleBackground = new Image(
				this.context.saveManager.atlas.findRegion("darkbgm"));
		// Height is 1.2 times the star row height plus the title text height.
		this.middleBackground.setHeight(this.starRow.getPanelHeight() * 0.8f
				 * 1.5f + this.titleLabel.getTextHeight());
		parent.addActor(middleBackground);

		this.reflection = new Image(this.context.saveManager.atlas.findRegion("darkbgt-d"));
		this.reflection.setOrigin(this.reflection.getWidth() / 2.0f,
				this.reflection.getHeight() / 2.0f);
		// Flips the image vertically about the centre set just above.
		this.reflection.setScale(1.0f, -1.0f);
		parent.addActor(reflection);

		this.middleBackground.setX(10.0f);
		this.reflection.setX(10.0f);
		// The reflection sits a quarter of its own height above the star row. The middle and top
		// images stack directly on it.
		this.reflection.setY(this.starRow.getPanelHeight()
				+ this.reflection.getHeight() / 4.0f);
		this.middleBackground.setY(this.reflection.getY()
				+ this.reflection.getHeight());
		this.topBackground.setX(this.middleBackground.getX());
		this.topBackground.setY(this.middleBackground.getY()
				+ this.middleBackground.getHeight());

		this.icon = new Image(this.context.saveManager.atlas
				.findRegion(mapname + this.levelNumber));
		parent.addActor(icon);

		// Landscape icons are fitted to 80% of the middle width, others to this height, keeping
		// their aspect ratio. Example: a 200x100 icon with middle width 300 becomes 240x120.
		int targetWidth = (int) (this.middleBackground.getWidth() * 0.8f);
		int targetHeight = (int) (this.middleBackground.getHeight()
				+ this.topBackground.getHeight() * 1.675f - this.titleLabel
				.getTextHeight());
		float srcWidth = this.icon.getWidth(), srcHeight = this.icon
				.getHeight();
		if (srcWidth > srcHeight) {
			this.icon.setWidth(targetWidth);
			this.icon.setHeight(targetWidth / srcWidth * srcHeight);
		} else {
			this.icon.setWidth(targetHeight / srcHeight * srcWidth);
			this.icon.setHeight(targetHeight);
		}
		this.icon.setX(this.middleBackground.getX() + this.middleBackground.getWidth()
				/ 2.0f - this.icon.getWidth() / 2.0f);

		this.footer = new Image( this.context.saveManager.atlas
				.findRegion("darkbgm-d"));
		// The footer is half the title text height and starts where the middle background does.
		this.footer.setHeight(titleLabel.getTextHeight() / 2.0f);
		parent.addActor(footer);
		this.footer.setX(this.middleBackground.getX());
		this.footer.setY(this.reflection.getY()
				+ this.reflection.getHeight());

		float scale = 1.0f;
		// Shrinks the title in 0.05 steps while its width exceeds 90% of the middle width.
		while (titleLabel.getTextWidth() > this.middleBackground.getWidth()
				* 0.9f) {
			scale -= 0.05f;
			this.titleLabel.setScale2(scale, scale);
		}

		this.titleLabel.setX(this.middleBackground.getX()
				+ this.middleBackground.getWidth() / 2.0f - this.titleLabel
				.getTextWidth() / 2.0f);
		// Lifts the title by the height lost to scaling.
		this.titleLabel.setY(this.reflection.getY() + 7.0f + this.titleLabel
				.getTextHeight() * (1.0f - scale));
		Color textColor = GameScreen.colorWhiteC;

		this.titleLabel.setColor3(textColor.r, textColor.g, textColor.b,
				textColor.a);
		this.baseImage = new Image(this.context.saveManager.atlas.findRegion("darkbgl"));

		this.parent.addActor(baseImage);
		this.baseImage.setX(this.middleBackground.getX() + this.middleBackground.getWidth()
				/ 2.0f - this.baseImage.getWidth() / 2.0f);
		this.baseImage.setY(this.footer.getY()
				+ this.footer.getHeight() );

		this.icon.setY(this.baseImage.getY()
				+ this.baseImage.getHeight() * 1.5f);
		// Draw order from back to front: top, middle, reflection, icon, footer, base, then the
		// title on layer 20.
		this.topBackground.setZIndex(0);
		this.middleBackground.setZIndex(1);
		this.reflection.setZIndex(2);
		this.icon.setZIndex(5);
		this.footer.setZIndex(10);
		this.baseImage.setZIndex(15);
		this.titleLabel.setLayer(20);
	}

	public int getHeight() {
		// The star row height plus the middle height, half the reflection height and twice the top
		// height, truncated to int.
		return this.starRow.getPanelHeight()
				+ (int) (this.middleBackground.getHeight() + this.reflection.getHeight() / 2.0f + this.topBackground
						.getHeight() * 2.0f );
	}

	/**
	 * Nulls the icon, so refresh or markCompleted must not be called afterwards.
	 */
	public void dispose() {
		this.topBackground.setVisible(false);
		this.topBackground.remove();
		this.topBackground = null;

		this.middleBackground.setVisible(false);
		this.middleBackground.remove();
		this.middleBackground = null;

		this.reflection.setVisible(false);
		this.reflection.remove();
		this.reflection = null;

		this.icon.setVisible(false);
		this.icon.remove();
		this.icon = null;

		this.starRow.dispose();
	}

	public void markCompleted() {
		// Sets completed so that later refresh calls keep the icon white and the title shown.
		this.starRow.refresh(false, true);
		this.icon.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		this.titleLabel.setTextVisible(true);
		this.completed = true;

	}

	public void refresh(boolean available, boolean alreadyComplete, int starCount) {
		if (available) {
			this.icon.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		} else {
			// Unavailable levels draw the icon black at 0.99 alpha and hide the title.
			this.icon.setColor(0.0f, 0.0f, 0.0f, 0.99f);
		}

		this.titleLabel.setTextVisible(available);
		this.starRow.refresh(available, alreadyComplete);
		// Either completion source overrides the unavailable look set above.
		if (alreadyComplete) {
			this.icon.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			this.titleLabel.setTextVisible(true);
		}
		if (this.completed) {
			this.icon.setColor(1.0f, 1.0f, 1.0f, 1.0f);
			this.titleLabel.setTextVisible(true);
		}
	}

	public void updateRequirements() {
		for (int i = 0; i < 4; i++) {
			// A row is highlighted when the collected count of its type meets its flag; for
			// example, count 5 against flag 3 highlights it.
			this.starRow.setHighlighted(i,
					this.context.randomizer.counts[this.levelData.rowTypes[0][i]] >= this.levelData.rowFlags[0][i]);
		}
	}

	public void load(String mapname, int xpos) {

		this.levelData = context.specialState.findConfig(mapname);
		this.starRow.setVisible7(true);
		this.starRow.setOriginX(14);
		this.starRow.setOriginY(0);
		// Parses as an integer whatever remains of mapname after removing NON_DIGITS matches.
		this.starRow.setStatusIcon(Integer.parseInt(GameScreen.NON_DIGITS
				.matcher(mapname).replaceAll("")));
		// Shows the first score entry formatted as time.
		this.starRow.setTimerText(this.context.formatTime(this.levelData.scores[0]));

		for (int i = 0; i < 4; i++) {
			this.starRow.setAmount(
					i,
					this.levelData.rowTypes[0][i],
					this.levelData.rowFlags[0][i],
					this.context.randomizer.counts[this.levelData.rowTypes[0][i]] >= this.levelData.rowFlags[0][i]);
		}
		// Only the first two start/end pairs of the config are shown as bonuses.
		for (int i = 0; i < 2; i++) {
			this.starRow.setBonus(i, this.levelData.startPoints[0][i],
					this.levelData.endPoints[0][i]);
		}
	}

	public boolean isAnimating() {
		// Returns the result of consumeClick on the star row's upgrade button.
		return this.starRow.upgradeButton.consumeClick();
	}
}
