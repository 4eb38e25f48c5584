/*
 * Shows up to five research entries as rows of a table in its own scene2d group, each with a name
 * cell, a value cell and a time cell. A checkbox sits over the time cell, and one shared highlight
 * image marks the chosen row. refresh rebuilds the rows from boardHandler.researchList, lays them
 * out and picks a default choice. updateSelection is meant to be called repeatedly: it moves the
 * choice when a checkbox is clicked and updates the countdown of running entries. The items array,
 * the selected flags and selectedIndex are shared state that refresh rebuilds and updateSelection
 * reads.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.Iterator;

public class ResearchListPanel {

	private ImageText nameLabels[] = new ImageText[5], valueLabels[] = new ImageText[5], timeLabels[] = new ImageText[5];
	private com.badlogic.gdx.scenes.scene2d.ui.Image backgrounds[] = new Image[5], valueBackgrounds[] = new Image[5], timeBackgrounds[] = new Image[5];

	private Button checkboxes[] = new Button[5];
	private int rowY[] = new int[5];

	private boolean selected[] = new boolean[5];
	public PositionState items[] = new PositionState[5];
	public int selectedIndex = -1;

	private Image highlight;

	private GameScreen game;
	private com.badlogic.gdx.scenes.scene2d.Group root;

	/**
	 * Needs game.saveManager's atlases to be loaded already, because the regions are looked up
	 * here; width is the total row width that the three cells and their gaps share.
	 */
	public ResearchListPanel(GameScreen game, com.badlogic.gdx.scenes.scene2d.Group guiStage, int width) {
		this.game = game;

		root = new com.badlogic.gdx.scenes.scene2d.Group();
		guiStage.addActor(root);

		for (int i = 0; i < 5; i++) {
			backgrounds[i] = new Image(this.game.saveManager.atlas.findRegion("white"));
			backgrounds[i].setColor(0, 73f / 255f, 132f / 255f, 1f);
			root.addActor(backgrounds[i]);

			valueBackgrounds[i] = new Image(this.game.saveManager.atlas.findRegion("white"));
			valueBackgrounds[i].setColor(0, 73f / 255f, 132f / 255f, 1f);
			root.addActor(valueBackgrounds[i]);

			timeBackgrounds[i] = new Image(this.game.saveManager.atlas.findRegion("white"));
			timeBackgrounds[i].setColor(0, 73f / 255f, 132f / 255f, 1f);
			root.addActor(timeBackgrounds[i]);

			nameLabels[i] = new ImageText("-", this.game.saveManager.atlas4, root);
			nameLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b,
					GameScreen.colorWhiteAlt.a);

			valueLabels[i] = new ImageText("-", this.game.saveManager.atlas4, root);
			valueLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b,
					GameScreen.colorWhiteAlt.a);

			timeLabels[i] = new ImageText("??:??:??", this.game.saveManager.atlas4, root);
			timeLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b,
					GameScreen.colorWhiteAlt.a);

			// Every cell gets the height of the name label's text, so all rows have one common
			// height.
			backgrounds[i].setHeight(nameLabels[i].getTextHeight());
			valueBackgrounds[i].setHeight(nameLabels[i].getTextHeight());
			timeBackgrounds[i].setHeight(nameLabels[i].getTextHeight());

			checkboxes[i] = new Button(this.game.saveManager.atlas.findRegion("unchecked"), this.game.saveManager.atlas.findRegion("white"), root,
					this.game.stageHelper);

			// The time cell fits the "??:??:??" placeholder plus 4 px padding on each side.
			timeBackgrounds[i].setWidth(timeLabels[i].getTextWidth() + 8);

			// Example: width 400 and time cell 72 give a value cell of (int)(328*0.6)-4 = 192 and
			// a name cell of 400-72-192-8 = 128, so 128+4+192+4+72 = 400.
			int actualValueWidth = (int) ((width - timeBackgrounds[i].getWidth()) * 0.6f) - 4;
			valueBackgrounds[i].setWidth(actualValueWidth);
			backgrounds[i].setWidth(width - timeBackgrounds[i].getWidth() - valueBackgrounds[i].getWidth() - 8);

			// Rows start with non-null placeholder entries, but the first refresh sets every item
			// back to null before filling them.
			items[i] = new PositionState(-1, -1);
		}

		// One highlight shared by all rows; it is moved onto the checkbox of whichever row is
		// chosen.
		highlight = new Image(this.game.saveManager.atlas.findRegion("checked"));
		root.addActor(highlight);

	}

	/**
	 * Scans the 12 active slots for one whose originX and originY match the row's item and treats
	 * its seed as an end time in milliseconds. For example, a seed of 125000 and now at 5000 give
	 * 120 seconds. If no slot matches, time stays 0 and the result is negative.
	 */
	private int getRemainingSeconds(int index) {
		int duration = 0;
		long time = 0;

		int i = 0;
		while (time == 0 && i < 12) {
			if (game.specialState.boardHandler.activeSlots[i] != null
					&& game.specialState.boardHandler.activeSlots[i].originY == items[index].originY
					&& game.specialState.boardHandler.activeSlots[i].originX == items[index].originX) {
				time = game.specialState.boardHandler.activeSlots[i].seed;
			}
			i++;
		}
		duration = (int) ((time - game.world.now) / 1000);

		return duration;
	}

	public void updateSelection() {
		//Update selectionButtons
		for (int k = 0; k < 5; k++) {
			// Only selectable rows react to clicks. Whenever any selected flag is set, refresh has
			// already set selectedIndex to a valid row, so the old checkbox can be shown again
			// before the new one is hidden.
			if (selected[k] && checkboxes[k].consumeClick()) {
				checkboxes[selectedIndex].setVisible4(true);
				selectedIndex = k;
				checkboxes[selectedIndex].setVisible4(false);

				highlight.setX(checkboxes[selectedIndex].getX());
				highlight.setY(checkboxes[selectedIndex].getY());

				// The dependent queue view is refreshed so it follows the new choice.
				game.specialState.boardHandler.queueView.refresh();

				game.saveManager.playSound("researchselect");
			}
			// Running entries (lastDirection 2) get their countdown re-rendered and right-aligned:
			// x = right edge of the time cell - 4 - text width, at the row's stored baseline.
			if (items[k] != null && items[k].lastDirection == 2) {
				timeLabels[k].setText(game.formatTime(getRemainingSeconds(k)),
						game.saveManager.atlas4, root);
				timeLabels[k].setX(timeBackgrounds[k].getX()
						+ timeBackgrounds[k].getWidth() - 4
						- timeLabels[k].getTextWidth());
				timeLabels[k].setY(rowY[k]);

				// Entries whose depth equals the current level are tinted blue, and all others are
				// tinted white; the colour is reapplied on every call.
				if (items[k].depth == game.currentLevel) {
					nameLabels[k].setColor3(GameScreen.colorBlue.r,
							GameScreen.colorBlue.g, GameScreen.colorBlue.b,
							GameScreen.colorBlue.a);
					valueLabels[k].setColor3(GameScreen.colorBlue.r,
							GameScreen.colorBlue.g, GameScreen.colorBlue.b,
							GameScreen.colorBlue.a);
					timeLabels[k].setColor3(GameScreen.colorBlue.r,
							GameScreen.colorBlue.g, GameScreen.colorBlue.b,
							GameScreen.colorBlue.a);
				} else {
					nameLabels[k].setColor3(GameScreen.colorWhiteAlt.r,
							GameScreen.colorWhiteAlt.g,
							GameScreen.colorWhiteAlt.b,
							GameScreen.colorWhiteAlt.a);
					valueLabels[k].setColor3(GameScreen.colorWhiteAlt.r,
							GameScreen.colorWhiteAlt.g,
							GameScreen.colorWhiteAlt.b,
							GameScreen.colorWhiteAlt.a);
					timeLabels[k].setColor3(GameScreen.colorWhiteAlt.r,
							GameScreen.colorWhiteAlt.g,
							GameScreen.colorWhiteAlt.b,
							GameScreen.colorWhiteAlt.a);
				}
			}
		}
	}

	/**
	 * originY picks the name table and originX indexes into it. An originY outside 0 to 4 returns
	 * null, and an originX outside the table throws.
	 */
	public String getItemName(PositionState item) {
		switch (item.originY) {
		case 0:
			return game.settings.type0Names[item.originX];

		case 1:
			return game.settings.type1Names[item.originX];

		case 2:
			return game.settings.type2Names[item.originX];

		case 3:
			return game.settings.type3Names[item.originX];

		case 4:
			return game.settings.type4Names[item.originX];
		}

		return null;
	}

	/**
	 * Every row shares the same widths, so row 0 stands for all of them; the two 4 px gaps match
	 * the 8 px taken off in the constructor, giving back the constructor's width up to int
	 * truncation.
	 */
	public int getRowWidth() {
		return (int) (backgrounds[0].getWidth() + 4 + valueBackgrounds[0]
				.getWidth() + 4 + timeBackgrounds[0].getWidth());
	}

	public void setRootX(int x) {
		root.setX(x);
	}

	public void setRootY(int y) {
		root.setY(y);
	}

	public void refresh() {
		selectedIndex = -1;
		for (int k = 0; k < 5; k++) {
			items[k] = null;
			selected[k] = false;
		}

		int index = 0;
		Iterator<PositionState> iter = game.specialState.boardHandler.researchList.iterator();
		// Keeps only entries with lastDirection 0 or 2. Entries with originY 0 and originX below 5
		// are skipped while that world is locked, and continue moves on without using up a row.
		// Filling stops after five kept entries.
		while (index < 5 && iter.hasNext()) {
			PositionState item = iter.next();
			if (item.lastDirection == 0 || item.lastDirection == 2) {
				if (item.originY == 0) {
					if (item.originX < 5) {
						if (!game.level.progress.worldUnlocked[item.originX]) continue;
					}
				}

				items[index] = item;
				index++;
			}
		}

		int s = 0;
		// Rows are visited from 4 down to 0 while s counts up from 0, so row 4 gets y = 0, which
		// is the bottom in scene2d's y-up layout, and row 0 ends up on top.
		for (int k = 4; k > -1; k--) {
			// Running entries show their countdown, every other filled row becomes selectable, and
			// empty rows show "???" in all three cells.
			if (items[k] != null && items[k].originY != -1) {
				if (items[k].lastDirection == 2) {
					// Show the remaining time instead of a checkbox
					timeLabels[k].setText(game.formatTime(getRemainingSeconds(k)),
							game.saveManager.atlas4, root);
				} else selected[k] = true;

				nameLabels[k].setText(game.settings.typeNames[items[k].originY],
						game.saveManager.atlas4, root);
				valueLabels[k].setText(getItemName(items[k]),
						game.saveManager.atlas4, root);
			} else {
				nameLabels[k].setText("???", game.saveManager.atlas4, root);
				valueLabels[k].setText("???", game.saveManager.atlas4, root);
				timeLabels[k].setText("???", game.saveManager.atlas4, root);
			}

			nameLabels[k]
					.setColor3(GameScreen.colorWhiteAlt.r,
							GameScreen.colorWhiteAlt.g,
							GameScreen.colorWhiteAlt.b,
							GameScreen.colorWhiteAlt.a);
			valueLabels[k].setColor3(GameScreen.colorWhiteAlt.r,
					GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b,
					GameScreen.colorWhiteAlt.a);
			timeLabels[k]
					.setColor3(GameScreen.colorWhiteAlt.r,
							GameScreen.colorWhiteAlt.g,
							GameScreen.colorWhiteAlt.b,
							GameScreen.colorWhiteAlt.a);

			backgrounds[k].setX(0);
			valueBackgrounds[k].setX(backgrounds[k].getWidth() + 4);
			timeBackgrounds[k].setX(valueBackgrounds[k].getX()
					+ valueBackgrounds[k].getWidth() + 4);

			// Filled rows are left-aligned with a 4 px inset, while placeholder rows are centred
			// in their cells.
			if (items[k] != null && items[k].originY != -1) {
				nameLabels[k].setX(backgrounds[k].getX() + 4);
				valueLabels[k].setX(valueBackgrounds[k].getX() + 4);
				timeLabels[k].setX(timeBackgrounds[k].getX() + 4);
			} else {
				nameLabels[k]
						.setX(backgrounds[k].getX()
								+ backgrounds[k].getWidth() / 2
								- nameLabels[k].getTextWidth() / 2);
				valueLabels[k]
						.setX(valueBackgrounds[k].getX()
								+ valueBackgrounds[k].getWidth() / 2
								- valueLabels[k].getTextWidth() / 2);
				timeLabels[k].setX(timeBackgrounds[k].getX()
						+ timeBackgrounds[k].getWidth() / 2
						- timeLabels[k].getTextWidth() / 2);
			}

			//Rows
			int y = (int) (backgrounds[k].getHeight() * s + 4 * s);

			backgrounds[k].setY(y);
			valueBackgrounds[k].setY(y);
			timeBackgrounds[k].setY(y);

			// Moves the text baseline to the middle of the row; a height of 20 and a text height
			// of 10 raise y by 10 - 6 = 4.
			y = (int) (y + backgrounds[k].getHeight() / 2.f
					- valueLabels[k].getTextHeight() * 0.6f);

			int maxWidth = (int) (backgrounds[k].getWidth() - 12);
			float smallestScale = 1.0f;
			// Shrinks the label in 5% steps until it fits 12 px inside its cell; the later y
			// offset of textHeight*(1-scale) compensates for the shrunken text.
			while (nameLabels[k].getTextWidth() > maxWidth) {
				smallestScale -= 0.05f;
				nameLabels[k].setScale2(smallestScale, smallestScale);
				nameLabels[k].setX(nameLabels[k].getX());
			}

			nameLabels[k].setY(y + nameLabels[k].getTextHeight()
					* (1f - smallestScale));

			maxWidth = (int) (valueBackgrounds[k].getWidth() - 12);
			smallestScale = 1.0f;
			while (valueLabels[k].getTextWidth() > maxWidth) {
				smallestScale -= 0.05f;
				valueLabels[k].setScale2(smallestScale, smallestScale);
				valueLabels[k].setX(nameLabels[k].getX());
			}
			// The value label's x is reset to its own cell after scaling.
			valueLabels[k].setX(valueBackgrounds[k].getX() + 4);
			valueLabels[k].setY(y + valueLabels[k].getTextHeight()
					* (1f - smallestScale));

			timeLabels[k].setY(y);
			// The baseline is kept so updateSelection can reposition the countdown without
			// rerunning the layout.
			rowY[k] = y;

			s++;

			// The checkbox is centred on the time cell and raised 3 px.
			checkboxes[k].setX((int) (timeBackgrounds[k].getX()
					+ timeBackgrounds[k].getWidth() / 2 - checkboxes[k]
					.getWidth() / 2));
			checkboxes[k].setY((int) (timeBackgrounds[k].getY()
					+ timeBackgrounds[k].getHeight() / 2 - checkboxes[k]
					.getHeight() / 2) + 3);

			// Selectable rows show the checkbox in place of the time text, and running rows show
			// the reverse.
			if (selected[k]) {
				timeLabels[k].setTextVisible(false);
				checkboxes[k].setVisible4(true);
			} else {
				timeLabels[k].setTextVisible(true);
				checkboxes[k].setVisible4(false);
			}

		}

		int i = 0;
		boolean found = false;
		// The lowest-index selectable row, which is the top one drawn, becomes the default choice.
		while (!found && i < 5) {
			if (selected[i]) {
				selectedIndex = i;
				found = true;
			}
			i++;
		}

		// The chosen row's checkbox is hidden and the highlight drawn in its place; with no
		// selectable row, the highlight is hidden.
		if (selectedIndex != -1) {
			checkboxes[selectedIndex].setVisible4(false);

			highlight.setX(checkboxes[selectedIndex].getX());
			highlight.setY(checkboxes[selectedIndex].getY());

			highlight.setVisible(true);
		} else
			highlight.setVisible(false);

		game.specialState.boardHandler.queueView.refresh();
	}

	/**
	 * Only hides the checkboxes and the highlight; passing true changes nothing, and the next
	 * refresh makes them visible again.
	 */
	public void setActive(boolean active) {
		if (!active) {
			highlight.setVisible(false);
			for (int k = 0; k < 5; k++) {//Update selectionButtons
				checkboxes[k].setVisible4(false);
			}

		}
	}

}
