/*
 * Builds 224 generated recipe-and-upgrade tables at construction, then shows one of them for a
 * tapped building. open reads the tile and its table (picked by the number in the tile's level
 * key), fills the four recipe slots and the upgrade section, and stores row, col and the tile for
 * later frames. update, called each frame while the panel is open, turns a slot click into
 * launchFromSpot and an upgrade click into applyBuild. Both re-check the tile and spend inputs
 * through game.randomizer when the player can afford them; otherwise they hand the shortfall to
 * game.npcState's missing-resources popup. setShown keeps isOpen and game.isTutorialDone equal to
 * the panel's visibility.
 */
package ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Production panel of the rank 1 ("rb-") buildings: four recipe slots, of which the building
 * level unlocks the first ones, and an upgrade section. Each recipe turns up to four inputs
 * (rowTypes/rowFlags) into up to two outputs (topCells/bottomCells) in scores seconds; the
 * upgrade of level l costs leftCells/rightCells[l] and takes colCounts[l] seconds.
 */
public class StagePanel {

	/**
	 * Red used for amounts the player cannot cover; MissionPanel2 colours its missing-amount
	 * labels with it.
	 */
	public static final Color ALERT_COLOR = new Color(1f, 0.25f, 0.25f, 1f);

	private GameScreen game;
	private Stage stage;
	public Group backgroundGroup, overlayGroup;
	public Image topImage, bottomImage;
	private Image middleImage;
	private Button closeButton;
	private BitmapLabel titleLabel;
	/**
	 * Slot index r is recipe r and is titled level r+1; slot r becomes usable once the building's
	 * choice reaches r.
	 */
	public ResourcePanel11[] slots = new ResourcePanel11[4];
	public ResourceUpgradePanel3 upgradePanel;
	public boolean isOpen = false;
	/**
	 * Set only by a successful open and read by update, so update needs an earlier open that
	 * passed its checks.
	 */
	private int row, col;
	private TileState state;
	private BoardState data;
	/**
	 * One table per level-key number 0-223, filled by initData.
	 */
	private BoardState[] entries = new BoardState[224];

	public StagePanel(GameScreen game, Stage stage) {
		this.game = game;
		this.stage = stage;
		backgroundGroup = new Group();
		overlayGroup = new Group();

		topImage = new Image(game.saveManager.atlas.findRegion("upgradebgt"));
		backgroundGroup.addActor(topImage);
		middleImage = new Image(game.saveManager.atlas.findRegion("upgradebgm"));
		backgroundGroup.addActor(middleImage);
		bottomImage = new Image(game.saveManager.atlas.findRegion("upgradebgb"));
		backgroundGroup.addActor(bottomImage);

		closeButton = new Button(game.saveManager.atlas.findRegion("resourcex"), game.saveManager.atlas.findRegion("white"), overlayGroup, game.stageHelper);
		closeButton.setVisible4(true);

		titleLabel = new BitmapLabel("-", game.saveManager.atlas4, overlayGroup);
		titleLabel.shadowOffsetX = 0;
		titleLabel.shadowOffsetY = 2;

		for (int i = 0; i < 4; i++) {
			slots[i] = new ResourcePanel11(game, this, overlayGroup, i);
		}
		upgradePanel = new ResourceUpgradePanel3(game, this);

		// initData and layout run after the slots and upgrade panel exist, since layout sizes
		// everything from slots[0]'s width and repositions upgradePanel.
		initData();
		layout();
	}

	private void initData() {
		for (int i = 0; i < entries.length; i++) {
			BoardState entry = new BoardState();
			// Each entry records its own index.
			entry.rowCounts[0] = i;
			for (int r = 0; r < 4; r++) {
				// Recipe r takes 120*(r+1)^2 seconds: 120, 480, 1080 and 1920.
				entry.scores[r] = 120 * (r + 1) * (r + 1);
				if (i >= 100 && i < 200) {
					// basic resources are made from coins only
					entry.rowTypes[r][0] = 300;
					// Entries 100-199 spend resource 300 only: 20, 40, 60 or 80 of it for recipes
					// 0-3.
					entry.rowFlags[r][0] = 20 * (r + 1);
				} else {
					// goods are made from two basic resources
					entry.rowTypes[r][0] = 100 + (i * 2) % 19;
					entry.rowFlags[r][0] = 5 * (r + 1);
					entry.rowTypes[r][1] = 100 + (i * 2 + 1) % 19;
					entry.rowFlags[r][1] = 5 * (r + 1);
				}
				// The first output is the entry's own index, except for entry 200, whose four
				// recipes make 200, 201, 202 and 203; it yields 2(r+1) units. The second output is
				// always resource 301, at r+1 units.
				entry.topCells[r][0] = i == 200 ? 200 + r : i;
				entry.bottomCells[r][0] = 2 * (r + 1);
				entry.topCells[r][1] = 301;
				entry.bottomCells[r][1] = r + 1;

				// The upgrade from level r takes 600*(r+1) seconds (600 to 2400) and 250*(r+1) of
				// resource 300.
				entry.colCounts[r] = 600 * (r + 1);
				entry.leftCells[r][0] = 300;
				entry.rightCells[r][0] = 250 * (r + 1);
				if (r < 2) {
					// building (level 1) takes coins only; later upgrades take goods as well
					continue;
				}
				// From r = 2 on, the upgrade also needs 20*(r+1) each of resources 104 and 105,
				// i.e. 60 of each at r = 2.
				entry.leftCells[r][1] = 104;
				entry.rightCells[r][1] = 20 * (r + 1);
				entry.leftCells[r][2] = 105;
				entry.rightCells[r][2] = 20 * (r + 1);
			}
			entries[i] = entry;
		}
	}

	/**
	 * The number after the '-' of the key picks the entry; numbers past the table give null.
	 */
	public BoardState find(String key) {
		// Everything after the first '-' is parsed: "rb-12" gives 12, while "rb--5" gives -5 and
		// so returns null. A key without '-' is parsed whole, since indexOf returns -1. A
		// non-numeric remainder throws NumberFormatException.
		int n = Integer.parseInt(key.substring(key.indexOf('-') + 1));
		if (n >= 0 && n < entries.length) {
			return entries[n];
		}
		return null;
	}

	public float getBottomY() {
		return bottomImage.getY();
	}

	private void layout() {
		// slotWidth is the unit for the slot positions and for the middle piece's height.
		int slotWidth = slots[0].getPanelWidth();
		topImage.setX(game.camera.width / 2 - topImage.getWidth() / 2);
		// The top edge sits camera.padding below the 720-unit top.
		topImage.setY(720 - game.camera.padding - topImage.getHeight());
		middleImage.setX(topImage.getX());
		// two rows of slots, each with its title above it, then the upgrade section and its title
		middleImage.setHeight(2.8f * slotWidth);
		middleImage.setY(topImage.getY() - middleImage.getHeight());
		bottomImage.setX(topImage.getX());
		bottomImage.setY(middleImage.getY() - bottomImage.getHeight());
		topImage.setZIndex(0);
		middleImage.setZIndex(1);
		bottomImage.setZIndex(2);

		for (int i = 0; i < 4; i++) {
			// Slots form two columns either side of the centre and two rows, each row 1.1 slot
			// widths tall. i%2 picks the column and i/2 the row, so slot 3 sits right of centre,
			// 2.2 slot widths below the top of the middle piece.
			slots[i].setX((int) (topImage.getX() + topImage.getWidth() / 2 - slotWidth + (i % 2) * slotWidth));
			slots[i].setY((int) (middleImage.getY() + middleImage.getHeight() - (i / 2 + 1) * slotWidth * 1.1f));
		}
		upgradePanel.repositionX();
		upgradePanel.repositionY();

		// The close button overhangs the top-right corner by 15% of its width.
		closeButton.setX((int) (topImage.getX() + topImage.getWidth() - closeButton.getWidth() * 0.85f));
		closeButton.setY((int) (topImage.getY() + topImage.getHeight() - closeButton.getWidth() * 0.85f));
	}

	private void setTitle(String text) {
		titleLabel.setText(text, game.saveManager.atlas4, overlayGroup);
		titleLabel.setScale3(1.4f, 1.4f);
		titleLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
		titleLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
		titleLabel.setLayer(1);
		titleLabel.layoutX(topImage.getX() + topImage.getWidth() / 2 - titleLabel.getTextWidth() / 2.0f);
		// The title sits at 20% of the top piece's height.
		titleLabel.layoutY(topImage.getY() + topImage.getHeight() * 0.2f);
	}

	/**
	 * Opens the panel for the building at (row, col). A building that is upgrading or producing
	 * closes it instead.
	 */
	public void open(int row, int col) {
		TileState tile = game.world.tileGrid.cells[row][col].data;
		data = find(tile.levelKey);
		// Closes instead of opening while the building is upgrading (timer) or producing
		// (lastTime), or when its key has no table; setShown(false) also clears
		// game.isTutorialDone.
		if (tile.timer != 0 || tile.lastTime != 0 || data == null) {
			setShown(false);
			return;
		}
		// Stored only after the checks, so a refused open leaves the earlier row, col and tile in
		// place.
		this.state = tile;
		this.row = row;
		this.col = col;
		// layout runs on every open, so positions follow the current camera.width and
		// camera.padding.
		layout();

		setTitle(game.settings.levelText + " " + tile.choice);
		for (int r = 0; r < 4; r++) {
			for (int i = 0; i < 4; i++) {
				// The flag is true when stock covers the amount: with 20 of resource 300 needed
				// and 25 held, counts >= 20 holds.
				slots[r].setAmount(i, data.rowTypes[r][i], data.rowFlags[r][i], game.randomizer.counts[data.rowTypes[r][i]] >= data.rowFlags[r][i]);
			}
			for (int j = 0; j < 2; j++) {
				slots[r].setSecondary(j, data.topCells[r][j], data.bottomCells[r][j]);
			}
			slots[r].setStartIcon(data.topCells[r][0]);
			slots[r].setClock(game.formatTime(data.scores[r]));
			slots[r].setTitle(game.settings.levelText + " " + (r + 1));
			// choice 0 unlocks slot 0 only; choice 3 unlocks all four.
			if (r <= tile.choice) {
				slots[r].showUnlocked();
			} else {
				slots[r].showLocked();
			}
		}

		// The last level has no upgrade.
		if (tile.choice < 3) {
			// The upgrade from level choice reads cost row choice: at choice 1 the panel shows 500
			// of resource 300 and 1200 seconds.
			for (int i = 0; i < 4; i++) {
				upgradePanel.setSlot(i, data.leftCells[tile.choice][i], data.rightCells[tile.choice][i], game.randomizer.counts[data.leftCells[tile.choice][i]] >= data.rightCells[tile.choice][i]);
			}
			upgradePanel.setClock(game.formatTime(data.colCounts[tile.choice]));
			upgradePanel.setTitle(tile.choice);
			upgradePanel.setShown(true);
		} else {
			upgradePanel.setShown(false);
		}
		setShown(true);
		game.saveManager.playSound("selectbuilding");
	}

	/**
	 * Per frame while open: the close button, the recipe start buttons, the upgrade button and
	 * taps outside the panel.
	 */
	public void update() {
		if (closeButton.consumeClick()) {
			close();
			game.pauseFlag = true;
			game.saveManager.playSound("xout");
			return;
		}
		// Only unlocked slots answer clicks; r < 4 also bounds the loop if choice exceeds 3.
		for (int r = 0; r <= state.choice && r < 4; r++) {
			if (slots[r].progress.consumeClick()) {
				// close runs before the action because close clears game.isTutorialDone, and a
				// missing-resources popup opened by the action must set it again afterwards.
				close();
				game.pauseFlag = true;
				launchFromSpot(row, col, r);
				return;
			}
		}
		if (state.choice < 3 && upgradePanel.icon.consumeClick()) {
			close();
			game.pauseFlag = true;
			applyBuild(row, col, state, false);
			return;
		}
		// Only when game.world.tapCell is set, the touch is unprojected from screen pixels to the
		// camera's world units. It is then tested against the whole background, from the bottom
		// piece up to the top piece.
		if (game.world.tapCell != null) {
			Vector3 touch = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0f);
			game.camera.viewport.unproject(touch);
			if (touch.x < topImage.getX() || touch.x > topImage.getX() + topImage.getWidth() || touch.y < bottomImage.getY() || touch.y > topImage.getY() + topImage.getHeight()) {
				close();
				game.pauseFlag = true;
				// Discards any close-button click from the same tap, so a later frame does not
				// handle it again.
				closeButton.consumeClick();
				game.saveManager.playSound("xout");
			}
		}
	}

	/**
	 * Starts recipe r on the building at (row, col): its inputs are spent and the production ends
	 * scores[r] seconds from now. Missing inputs open the missing-resources popup.
	 */
	public void launchFromSpot(int row, int col, int r) {
		TileState tile = game.world.tileGrid.cells[row][col].data;
		BoardState entry = find(tile.levelKey);
		// Busy buildings are ignored silently, without a popup.
		if (tile.timer != 0 || tile.lastTime != 0) {
			return;
		}
		if (!game.randomizer.canAfford(entry.rowTypes[r][0], entry.rowFlags[r][0], entry.rowTypes[r][1], entry.rowFlags[r][1],
				entry.rowTypes[r][2], entry.rowFlags[r][2], entry.rowTypes[r][3], entry.rowFlags[r][3])) {
			// Each shortfall is the amount needed minus the amount held, e.g. 20 needed and 5 held
			// gives 15. Inputs already covered come out zero or negative, and MissionPanel2 clamps
			// them to 0. Kind 0 with choice r stages this recipe for the popup's buy button.
			game.npcState.showResourceMission(entry.rowTypes[r][0], entry.rowFlags[r][0] - game.randomizer.counts[entry.rowTypes[r][0]],
					entry.rowTypes[r][1], entry.rowFlags[r][1] - game.randomizer.counts[entry.rowTypes[r][1]],
					entry.rowTypes[r][2], entry.rowFlags[r][2] - game.randomizer.counts[entry.rowTypes[r][2]],
					entry.rowTypes[r][3], entry.rowFlags[r][3] - game.randomizer.counts[entry.rowTypes[r][3]],
					row, col, 0, r, (int) topImage.getX(), (int) topImage.getY(), false);
			return;
		}
		// All four pairs are spent, only after canAfford has passed.
		for (int i = 0; i < 4; i++) {
			game.randomizer.consume(entry.rowTypes[r][i], entry.rowFlags[r][i]);
		}
		tile.tier = r;
		// Times are in milliseconds, and 1000L makes the product a long: recipe 1 ends 480 * 1000
		// = 480000 ms after now. A nonzero lastTime then makes open and launchFromSpot refuse this
		// tile.
		tile.lastTime = game.world.now + entry.scores[r] * 1000L;
		game.saveManager.playSound("startbuild");
	}

	/**
	 * Builds (newBuild) or upgrades the building at (row, col) with the nearest free pet: the
	 * costs of its level are spent and the work ends colCounts seconds from now.
	 */
	public void applyBuild(int row, int col, TileState tile, boolean newBuild) {
		Cell2 cell = game.world.tileGrid.cells[row][col];
		// Refuses while the building is already upgrading or at choice 3, the last level.
		if (tile.timer != 0 || tile.choice >= 3) {
			return;
		}
		// The pet is checked before the cost, so a missing pet spends nothing.
		CellIndex worker = game.world.nearestWorker(row, col);
		if (worker == null) {
			game.npcState.showPetMission(row, col);
			return;
		}
		BoardState entry = find(tile.levelKey);
		int l = tile.choice;
		if (!game.randomizer.canAfford(entry.leftCells[l][0], entry.rightCells[l][0], entry.leftCells[l][1], entry.rightCells[l][1],
				entry.leftCells[l][2], entry.rightCells[l][2], entry.leftCells[l][3], entry.rightCells[l][3])) {
			// Uses the same shortfall rule as launchFromSpot, staged as kind 1 with level l.
			game.npcState.showResourceMission(entry.leftCells[l][0], entry.rightCells[l][0] - game.randomizer.counts[entry.leftCells[l][0]],
					entry.leftCells[l][1], entry.rightCells[l][1] - game.randomizer.counts[entry.leftCells[l][1]],
					entry.leftCells[l][2], entry.rightCells[l][2] - game.randomizer.counts[entry.leftCells[l][2]],
					entry.leftCells[l][3], entry.rightCells[l][3] - game.randomizer.counts[entry.leftCells[l][3]],
					row, col, 1, l, (int) topImage.getX(), (int) topImage.getY(), newBuild);
			return;
		}
		for (int i = 0; i < 4; i++) {
			game.randomizer.consume(entry.leftCells[l][i], entry.rightCells[l][i]);
		}
		// Remembers which pet works here: the worker's row goes in targetY and its col in targetX.
		tile.targetY = worker.row;
		tile.targetX = worker.col;
		// A nonzero timer marks the building as upgrading until this time, in milliseconds; at
		// level 0 that is 600000 ms after now.
		tile.timer = game.world.now + entry.colCounts[l] * 1000L;
		// Sends the pet at squads[worker.row].units[worker.col] to this tile.
		game.world.squads[worker.row].units[worker.col].moveToTile(row, col, 4);
		if (newBuild) {
			cell.cancelBuild();
		}
		game.saveManager.playSound(newBuild ? "startbuild" : "upgrade");
		// Drops any drag and placeholder state left on the cell.
		cell.dragging = false;
		cell.placeholderShown = false;
	}

	public void close() {
		setShown(false);
	}

	public void setShown(boolean shown) {
		if (shown) {
			// Each group is added only when it has no parent, so repeated opens do not add it
			// twice.
			if (!backgroundGroup.hasParent()) { stage.addActor(backgroundGroup); backgroundGroup.setVisible(true); }
			if (!overlayGroup.hasParent()) { stage.addActor(overlayGroup); overlayGroup.setVisible(true); }
		} else {
			backgroundGroup.setVisible(false);
			overlayGroup.setVisible(false);
			// Hiding also removes both groups from the stage, which is why showing adds them
			// again.
			backgroundGroup.remove();
			overlayGroup.remove();
		}
		isOpen = shown;
		// isTutorialDone follows the panel's visibility; MissionPanel2.show also writes it.
		game.isTutorialDone = shown;
	}
}
