/*
 * Manages one building on a staggered tile board. build copies a building definition into this
 * cell's TileState by name, creates the Scene2D images for it and places them at screen
 * coordinates worked out from the tile column and row; reset removes every actor again, and build
 * calls it first, so a cell can be rebuilt many times. Pointer input goes through startDrag, then
 * dragTo, then endDrag or dropPlaced, which hand the building to a merge worker, rebuild it in the
 * target tile's Cell2 and empty this one, or slide it back. placeFrom, onDrop and cancelBuild run
 * a build/no-build/cancel overlay on top of the same drag group. The TileBoard's grids, position
 * indices, layers and tile cursor are shared with every other cell.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;

/**
 * Each tile of the board's building grid holds one of these. Most image fields stay null until
 * build creates them for the definition's mark, and reset sets them back to null.
 */
public class Cell2 {
	/**
	 * Grey at almost full alpha. build tints mark 16 buildings whose choice is 1, 2 or 5 with it,
	 * and playBuildAnimation uses it as the bounce tint for the same cases.
	 */
	public static final Color DIM_COLOR = new Color(0.5F, 0.5F, 0.5F, 0.99F);
	public static final Color CLEAR_COLOR = new Color(0.5F, 0.5F, 0.5F, 0.0F);
	public Polygon footprint;
	/**
	 * Hit polygon taken by rank from a definition table in build and placed at the building's
	 * origin; applyScale replaces it with a scaled copy.
	 */
	public Polygon bounds;
	/**
	 * Five-point hit area that showReadyBadge and showTargetBadge move onto the badge;
	 * collectBadge and reset set it back to null.
	 */
	public Polygon barBounds;
	/**
	 * Pointer offset from the origin when the drag starts. dragTo subtracts it so the building
	 * keeps its place under the finger instead of jumping its corner to the pointer.
	 */
	private float dragOffsetX;
	private float dragOffsetY;
	/**
	 * Distance from the board's tap highlight to the origin when the drag starts; dragTo uses it
	 * to keep the tile cursor at the same spot under the moving group.
	 */
	private int ghostOffsetX;
	private int ghostOffsetY;
	/**
	 * Tile-shaped highlight, created only for buildings whose data is done; shown in the board's
	 * hint layer on hover and faded out by flyTo.
	 */
	private Image tileHighlight;
	/**
	 * True from flyTo until restoreAfterMove. While set, startDrag, setHovered and the image part
	 * of updateVisibility do nothing.
	 */
	public boolean busy = false;
	/**
	 * Index into board.workers taken from findFreeSlot at drag start; -1 means no merge worker.
	 * Both drag-end paths set it back to -1.
	 */
	public int actionIndex;
	/**
	 * Unscaled sprite width and height (height times cap) saved in build, so applyScale always
	 * scales from these and repeated calls do not compound.
	 */
	private int baseWidth;
	private int baseHeight;
	public Image rayImage;
	public Image rayOverlay;
	public float reserveY;
	public Image sideImage;
	public Image shadowImage;
	public Image shadowCopy;
	public int slot = 0;
	public int effectWidth;
	public int effectHeight;
	/**
	 * Extra lift of the ready badge. It is always 0 when a badge is shown, so collectBadge lowers
	 * top by exactly the badge height that showReadyBadge added.
	 */
	private float labelOffset;
	/**
	 * Resource number and amount shown by the floating label; showReadyBadge fills them from the
	 * definition's tier tables.
	 */
	public int effectType;
	public int effectAmount;
	public FloatingLabel effect;
	public Burst cursorEffect;
	public Image mainImage;
	public Image dragImage;
	public Image glowImage;
	/**
	 * Movable copy of the building, built in build only when data.done is set. Drag, hover, flyTo
	 * and the build-button placeholder all show this group while the resting images are hidden.
	 */
	public Group dragGroup;
	private Image iconImage;
	private Image buildButton;
	private Image noBuildButton;
	public Image readyBadge;
	public Group badgeGroup;
	private Image cancelButton;
	private Image cancelHighlight;
	public int width;
	public Polygon buildBounds;
	public int height;
	public Polygon cancelBounds;
	/**
	 * originX/originY is the bottom-left of the building rectangle on screen, and right/top its
	 * opposite edges; with a shadow the origin is the shadow's corner. top also grows while a
	 * badge is shown.
	 */
	public int originX;
	public int originY;
	public int right;
	public int top;
	/**
	 * Tile column and row. They are the first and second index into cellPositions.indices and the
	 * grids, and tileY alone picks the row group in board.columnGroups.
	 */
	public int tileX;
	public int tileY;
	public int dragStartX;
	public int dragStartY;
	/**
	 * Set at the end of build; startDrag needs it. A rejected drop clears it and restorePosition
	 * sets it again.
	 */
	public boolean placed = false;
	public boolean dragging = false;
	/**
	 * Copied from the overlay tile's extraValue when that tile is active and the data is not
	 * locked.
	 */
	public int extra = 0;
	public boolean hovered = false;
	public boolean visibleSet = false;
	/**
	 * -1 on an empty cell. build copies data.mark into it, or 999 for a shadowed resource, and
	 * most later steps branch on it.
	 */
	public int buildingType = -1;
	public boolean locked = false;
	public boolean hasShadow = false;
	public boolean placeholderShown = false;
	/**
	 * Eleven and six are the largest counts any building type uses (eleven for marks 8, 10 and 11,
	 * six smoke puffs). Only the first few slots are filled for most types, and reset clears every
	 * slot.
	 */
	public Image[] particles = new Image[11];
	public Image[] smoke = new Image[6];
	public float spawnTimer = 0.0F;
	public float spawnInterval = 0.0F;
	public boolean paused = false;
	public float baseScale = 0.75F;
	/**
	 * Per-tile state; build overwrites it by copying the named definition into it.
	 */
	public TileState data;
	private GameScreen game;
	private AssetLoader assets;
	/**
	 * Group that holds this building's actors. build gives buildings with a non-zero mark a new
	 * group of their own; reset gives homeGroup back to cells that had one.
	 */
	public Group root;
	/**
	 * Group this cell started in; updateVisibility(true) attaches root to it, and reset makes it
	 * root again.
	 */
	private Group homeGroup;
	private TileBoard board;
	/**
	 * buildingGrid holds one Cell2 per tile (the board's tileGrid); tileGrid is the overlay grid
	 * with hit shapes, active flags and extra values. The two names are crossed on purpose to
	 * match the board's field names.
	 */
	private CellGrid2 buildingGrid;
	private CellGrid tileGrid;
	/**
	 * The board's shared showTile image. startDrag replaces it on the board and here, so other
	 * cells still hold the old one until setBoard runs.
	 */
	private Image tileCursor;

	/**
	 * Only stores the collaborators and a fresh TileState; no actors exist until build runs.
	 * homeGroup starts as the given root.
	 */
	public Cell2(GameScreen game, Group root, int tileX, int tileY, TileBoard board, int slot) {
		this.game = game;
		this.assets = game.saveManager;
		this.root = root;
		this.homeGroup = root;
		this.board = board;
		this.buildingGrid = board.tileGrid;
		this.tileGrid = board.overlayGrid;
		this.tileCursor = board.showTile;
		this.slot = slot;
		this.data = new TileState();
		this.tileX = tileX;
		this.tileY = tileY;
	}

	/**
	 * Scans the visible rows from four above the view down, and the visible columns widened by two
	 * on each side, then returns the first overlay cell whose hit shape contains the point, or
	 * null. The result is made as CellIndex(col, row), and every caller then indexes
	 * cells[target.row][target.col] and compares target.row with tileX, so its row field carries
	 * the column.
	 */
	private CellIndex findTileAt(int x, int y) {
		// With viewRow 0 the loop starts at row -4; the bounds check skips those negative rows
		// instead of reading outside the array.
		for(int row = this.board.viewRow - 4; row < this.board.viewRow + this.board.visibleRows; ++row) {
			for(int col = this.board.viewCol - 2; col < this.board.viewCol + this.board.visibleCols + 2; ++col) {
				// the map is 25 columns by 56 rows
				if(col > -1 && row > -1 && col < 25 && row < 56 && this.tileGrid.cells[col][row].hitShape.contains(x, y)) {
					return new CellIndex(col, row);
				}
			}
		}

		return null;
	}

	/**
	 * Tiles are 256 pixels wide and even rows shift half a tile left. Example: tileX 3, tileY 4
	 * gives 768 - 128 = 640, plus startLevel. getScreenX uses this for locked data, and applyScale
	 * always uses it.
	 */
	private int computeX() {
		int base = this.tileX * 256;
		int stagger = this.tileY % 2 == 0 ? base - 128 : base;
		return stagger + this.data.startLevel;
	}

	/**
	 * Removes the three overlay buttons made by placeFrom and drops both hit polygons, so onDrop's
	 * later tests on cancelBounds and buildBounds are skipped.
	 */
	private void clearBuildButtons() {
		if(this.buildButton != null) {
			this.buildButton.setVisible(false);
			this.buildButton.remove();
			this.buildButton = null;
		}
		buildBounds = null;
		if(this.noBuildButton != null) {
			this.noBuildButton.setVisible(false);
			this.noBuildButton.remove();
			this.noBuildButton = null;
		}
		if(this.cancelButton != null) {
			this.cancelButton.setVisible(false);
			this.cancelButton.remove();
			this.cancelButton = null;
		}

		cancelBounds = null;
	}

	/**
	 * Starts a new burst at the building centre first, then plays a hop: the image rises 83.2
	 * pixels while squashing to 1.35 by 0.75 over 0.25 s, then drops back and unsquashes over 0.3
	 * s. labelType -1 skips the floating label. The label's flag is true for marks 16 and 17, and
	 * it gets data.count as a float.
	 */
	public void playBuildAnimation(int labelType) {
		this.refreshCursor();
		if(labelType != -1) {
			this.effect = new FloatingLabel(this.game, this.originX + this.width / 2, this.originY + this.height, this.root, labelType, this.data.mark == 17 || this.data.mark == 16, (float)this.data.count);
		}

		// Dimmed mark 16 buildings hop back to DIM_COLOR; all others tint towards white.
		Color tint = GameScreen.colorWhiteD;
		if(this.data.mark == 16 && (this.data.choice == 1 || this.data.choice == 2 || this.data.choice == 5)) {
			tint = DIM_COLOR;
		}

		int count;
		if(this.mainImage != null) {
			this.mainImage.setOrigin(this.mainImage.getWidth() / 2.0F, this.mainImage.getHeight() / 2.0F);
			this.mainImage.addAction(Actions.sequence(Actions.parallel(Actions.color(tint, 0.25F), Actions.moveBy(0.0F, 83.2F, 0.25F, Interpolation.pow2In), Actions.scaleTo(1.35F, 0.75F, 0.25F)), Actions.parallel(Actions.moveBy(0.0F, -83.2F, 0.3F, Interpolation.pow2Out), Actions.scaleTo(1.0F, 1.0F, 0.3F))));
		}

		if(this.rayImage != null) {
			this.rayImage.setOrigin(this.rayImage.getWidth() / 2.0F, this.rayImage.getHeight() / 2.0F);
			this.rayImage.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0.0F, 83.2F, 0.25F, Interpolation.pow2In), Actions.scaleTo(1.35F, 0.75F, 0.25F)), Actions.parallel(Actions.moveBy(0.0F, -83.2F, 0.3F, Interpolation.pow2Out), Actions.scaleTo(1.0F, 1.0F, 0.3F))));
		}

		// Mark 18's ten particles hop with the building and stay visible, since build leaves them
		// showing as part of the picture.
		if(this.data.mark == 18) {
			for(int index = 0; index < 10; ++index) {
				this.particles[index].addAction(Actions.sequence(Actions.moveBy(0.0F, 83.2F, 0.25F, Interpolation.pow2In), Actions.moveBy(0.0F, -83.2F, 0.3F, Interpolation.pow2Out)));
			}
		}

		// Existing actions are cleared first so an earlier fade cannot fight this one; the side
		// image fades while rising and is hidden once back down.
		if(this.sideImage != null) {
			this.sideImage.clearActions();
			this.sideImage.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0.0F, 83.2F, 0.25F, Interpolation.pow2In), Actions.fadeOut(0.25F)), Actions.moveBy(0.0F, -83.2F, 0.3F), Actions.visible(false)));
		}

		// Picks how many leading particle slots rise and vanish. Marks 7 and 9 instead fade every
		// existing particle over 0.55 s and use count 0, so the loop below does nothing for them.
		// Example: mark 12 gives count 3, so particles 0 to 2 rise, fade out and end hidden.
		switch(this.data.mark) {
			case 7:
			case 9:
				for(int index = 0; index < 11; ++index) {
					if(this.particles[index] != null) {
						this.particles[index].clearActions();
						this.particles[index].addAction(Actions.fadeOut(0.55F));
					}
				}

				count = 0;
				break;
			case 8:
			case 10:
			case 11:
				count = 11;
				break;
			case 12:
				count = 3;
				break;
			case 13:
				count = 6;
				break;
			case 19:
				count = 5;
				break;
			default:
				count = 0;
		}

		// Relies on build having filled the first count slots for this mark.
		for(int index = 0; index < count; ++index) {
			this.particles[index].addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0.0F, 83.2F, 0.25F, Interpolation.pow2In), Actions.fadeOut(0.25F)), Actions.moveBy(0.0F, -83.2F, 0.3F), Actions.visible(false)));
		}

	}

	/**
	 * Replaces any earlier label and burst, and centres both on the tile rather than the sprite:
	 * +128 and +64 are half of the 256 by 128 tile diamond used for rank 7 bounds. An amount of 0
	 * gives no label, but the burst still plays.
	 */
	public void showEffect(int type, int amount) {
		this.effectType = type;
		this.effectAmount = amount;
		if(this.effect != null) {
			this.effect.reset();
			this.effect = null;
		}

		if(this.effectAmount != 0) {
			this.effect = new FloatingLabel(this.game, this.board.tileX(this.tileX, this.tileY) + 128, this.board.tileY(this.tileX, this.tileY) + 64, this.root, this.effectType, this.effectAmount);
		}

		if(this.cursorEffect != null) {
			this.cursorEffect.dispose();
			this.cursorEffect = null;
		}

		this.cursorEffect = new Burst(this.game, this.root, 301);
		this.cursorEffect.play(this.board.tileX(this.tileX, this.tileY) + 128, this.board.tileY(this.tileX, this.tileY) + 64, 512.0F);
	}

	/**
	 * Unlike showEffect, the old label is not reset first, and the new one sits at the top centre
	 * of the building rectangle.
	 */
	public void setEffect(int type, int amount) {
		this.effectType = type;
		this.effectAmount = amount;
		this.effect = new FloatingLabel(this.game, this.originX + this.width / 2, this.originY + this.height, this.root, type, amount);
	}

	/**
	 * Disposes the previous burst before making the next one, so only one burst exists per cell.
	 * The extra parameter is 1/count, for example 0.5 for a two-wide building; it plays at the
	 * rectangle's centre with 640.
	 */
	public void refreshCursor() {
		if(this.cursorEffect != null) {
			this.cursorEffect.dispose();
			this.cursorEffect = null;
		}

		this.cursorEffect = new Burst(this.game, this.root, 301, 1.0F / (float)this.data.count);
		this.cursorEffect.play(this.originX + this.width / 2, this.originY + this.height / 2, 640.0F);
	}

	/**
	 * Does nothing unless startDrag set dragging. The group's position is the resting spot plus
	 * the pointer's movement minus the grab offset. Example: origin (1000, 500), grabbed at (1040,
	 * 530) so offset (40, 30); the pointer at (1100, 560) gives dx 100, so x = dragStartX + 60.
	 */
	public void dragTo(int x, int y) {
		if(this.dragging) {
			int dx = x - this.originX;
			int dy = y - this.originY;
			int drawX = (int)((float)this.dragStartX + ((float)dx - this.dragOffsetX));
			int drawY = (int)((float)this.dragStartY + ((float)dy - this.dragOffsetY));
			// This 64-pixel drop changes only drawY for the view test below; setPosition
			// recomputes the spot without it.
			if(this.board.viewRow == 0) {
				drawY -= 64;
			}

			// follow the pointer only while the building stays inside the camera view
			if((float)(drawX + this.width / 2) > this.game.mainCamera.position.x - (float)(this.game.viewWidth / 2) && (float)(drawX + this.width / 2) < this.game.mainCamera.position.x + (float)(this.game.viewWidth / 2) && (float)(drawY + 128) > this.game.mainCamera.position.y - (float)(this.game.viewHeight / 2) && (float)(drawY + 64) < this.game.mainCamera.position.y + (float)(this.game.viewHeight / 2)) {
				this.mainImage.setVisible(false);
				if(this.shadowImage != null) {
					this.shadowImage.setVisible(false);
				}

				// Re-adds the group to the upper layer if an earlier step took it out.
				if(!this.dragGroup.hasParent()) {
					this.board.upperLayer.addActor(this.dragGroup);
				}

				this.dragGroup.setVisible(true);
				this.dragGroup.setPosition((float)this.dragStartX + ((float)dx - this.dragOffsetX), (float)this.dragStartY + ((float)dy - this.dragOffsetY));
				// The resting image does not move while hidden, so refreshing dragStart from it
				// each call keeps the position relative to the resting spot.
				if(!this.hasShadow) {
					this.dragStartX = (int)this.mainImage.getX();
					this.dragStartY = (int)this.mainImage.getY();
				} else {
					this.dragStartX = (int)this.shadowImage.getX();
					this.dragStartY = (int)this.shadowImage.getY();
				}

				// The cursor keeps its start-of-drag distance from the group; the +4 matches the
				// lift build gives tileHighlight.
				this.tileCursor.setX(this.dragGroup.getX() - (float)this.ghostOffsetX);
				this.tileCursor.setY(this.dragGroup.getY() - (float)this.ghostOffsetY + 4.0F);
				// Flagged buildings with a worker slot update the merge preview on every move: old
				// highlights are cleared, the tile under the cursor centre is found, and the
				// worker is given that tile's Cell2 and this one. With no tile under the cursor
				// nothing is selected.
				if(this.data.flagged && this.actionIndex != -1) {
					int cursorX = (int)(this.tileCursor.getX() + this.tileCursor.getWidth() / 2.0F);
					int cursorY = (int)(this.tileCursor.getY() + this.tileCursor.getHeight() / 2.0F);
					this.board.clearVisibleState();
					CellIndex target = this.findTileAt(cursorX, cursorY);
					if(target != null) {
						this.board.workers[this.actionIndex].select(this.buildingGrid.cells[target.row][target.col], this);
					}
				}

			}
		}
	}

	/**
	 * Expects placeFrom to have created the buttons. While dragging, the build button shows only
	 * if the tile under the cursor is active and canPlace allows it, or it is this cell's own
	 * tile; otherwise the no-build button shows. When not dragging the build button always shows.
	 */
	public void onDrop(CellIndex point) {
		if(this.dragging) {
			CellIndex target = this.findTileAt((int)(this.tileCursor.getX() + this.tileCursor.getWidth() / 2.0F), (int)(this.tileCursor.getY() + this.tileCursor.getHeight() / 2.0F));
			if(target != null && (this.board.overlayGrid.cells[target.row][target.col].active && this.board.cellPositions.canPlace(target.row, target.col, this) || target.row == this.tileX && target.col == this.tileY)) {
				this.buildButton.setVisible(true);
				this.noBuildButton.setVisible(false);
			} else {
				this.buildButton.setVisible(false);
				this.noBuildButton.setVisible(true);
			}
		} else {
			this.buildButton.setVisible(true);
			this.noBuildButton.setVisible(false);
		}

		// point's row and col go to contains as the x and y of the tap. A tap on cancel runs
		// reset(false, true) so cancelHighlight survives long enough to fade to white and remove
		// itself.
		if(this.board.tapCell != null && this.cancelBounds != null) {
			if(this.cancelBounds.contains(point.row, point.col)) {
				this.reset(false, true);
				this.notifyBoard();
				this.board.selectedCell = null;
				this.game.pauseFlag = true;
				this.board.hideTiles();
				this.assets.playSound("cancelbuild");
				this.cancelHighlight.clear();
				this.cancelHighlight.addAction(Actions.sequence(Actions.color(GameScreen.colorWhiteD, 0.75F), Actions.removeActor()));
			} else if(this.buildBounds != null && this.buildBounds.contains(point.row, point.col) && this.buildButton.isVisible()) {
				this.game.level.clearPending();
				this.data.choice = 0;
				switch(this.data.rank) {
					case 1:
						this.game.achievements.applyBuild(this.tileX, this.tileY, this.data, true);
						break;
					case 4:
						this.game.storage.startBuild(this.tileX, this.tileY, this.data, true);
						break;
					case 5:
						this.game.exhibit.startUpgrade(this.tileX, this.tileY, this.data, true);
						break;
					case 9:
						this.game.specialState.handleCell(this.tileX, this.tileY, this.data, true);
						break;
					default:
						break;
				}

				this.game.monsterState.completeWait(2);
				if(this.cancelHighlight != null) {
					this.cancelHighlight.clear();
					this.cancelHighlight.addAction(Actions.sequence(Actions.color(GameScreen.colorWhiteD, 0.75F), Actions.removeActor()));
				}
			}
		}

		// The highlight is placed at negative coordinates and serves as the source of the pulsing
		// colour, which is copied onto the building and its drag copy on each call.
		if(this.cancelHighlight != null) {
			if(this.mainImage != null) {
				this.mainImage.setColor(this.cancelHighlight.getColor());
			}

			if(this.dragImage != null) {
				this.dragImage.setColor(this.cancelHighlight.getColor());
			}
		}

	}

	/**
	 * Grows the images from zero scale about their centre over 1.5 s while fading in over 0.75 s.
	 * The shadow uses the main image's size for its origin, so both grow about the same point;
	 * build always creates the main image before any shadow.
	 */
	public void playAppearAnimation() {
		if(this.mainImage != null) {
			this.mainImage.setScale(0.0F, 0.0F);
			this.mainImage.setColor(1.0F, 1.0F, 1.0F, 0.0F);
			this.mainImage.setOrigin(this.mainImage.getWidth() / 2.0F, this.mainImage.getHeight() / 2.0F);
			this.mainImage.addAction(Actions.parallel(Actions.fadeIn(0.75F), Actions.scaleTo(1.0F, 1.0F, 1.5F, Interpolation.sine)));
		}

		if(this.shadowImage != null) {
			this.shadowImage.setScale(0.0F, 0.0F);
			this.shadowImage.setColor(1.0F, 1.0F, 1.0F, 0.0F);
			this.shadowImage.setOrigin(this.mainImage.getWidth() / 2.0F, this.mainImage.getHeight() / 2.0F);
			this.shadowImage.addAction(Actions.parallel(Actions.fadeIn(0.75F), Actions.scaleTo(1.0F, 1.0F, 1.5F, Interpolation.sine)));
		}

	}

	/**
	 * Three outcomes: a ready merge worker takes over; the building lands on another tile; or it
	 * slides back. The actionIndex reset at the end covers all three.
	 */
	public void endDrag() {
		if(this.dragging) {
			this.tileCursor.setVisible(false);
			MergeController worker;
			// A worker that is valid and not yet active performs the merge, and this cell does no
			// further placement work.
			if(this.actionIndex != -1 && (worker = this.board.workers[this.actionIndex]).valid && !worker.active) {
				worker.commitMerge();
				this.dragging = false;
			} else {
				// The drop point is read from the group before it is removed, and every later
				// animation starts from it.
				int dropX = (int)this.dragGroup.getX();
				int dropY = (int)this.dragGroup.getY();
				this.dragGroup.setVisible(false);
				this.dragGroup.remove();
				this.mainImage.setVisible(true);
				if(this.shadowImage != null) {
					this.shadowImage.setVisible(true);
				}

				if(this.rayImage != null) {
					this.rayImage.setVisible(true);
				}

				CellIndex target = this.findTileAt((int)(this.tileCursor.getX() + this.tileCursor.getWidth() / 2.0F), (int)(this.tileCursor.getY() + this.tileCursor.getHeight() / 2.0F));
				// The target's row field holds the column, so this asks whether the cursor ended
				// on a different tile.
				if(target != null && (target.row != this.tileX || target.col != this.tileY)) {
					if(this.board.overlayGrid.cells[target.row][target.col].active && this.board.cellPositions.canPlace(target.row, target.col, this)) {
						// The glow image's scale is carried over to the target cell's glow image
						// once that cell is rebuilt.
						float savedScaleX = 0.0F;
						float savedScaleY = 0.0F;
						if(this.glowImage != null) {
							savedScaleX = this.glowImage.getScaleX();
							savedScaleY = this.glowImage.getScaleY();
						}

						// Marks this tile's position index as empty before the target is built.
						this.board.cellPositions.indices[this.tileX][this.tileY].row = -1;
						// Mark 18 particles live in the drag group with local coordinates since
						// startDrag, so adding the drop point gives their screen positions, which
						// are the start points of their slide later.
						Vector2[] startPositions = new Vector2[10];
						if(this.buildingType == 18) {
							for(int index = 0; index < 10; ++index) {
								startPositions[index] = new Vector2(this.particles[index].getX() + (float)dropX, this.particles[index].getY() + (float)dropY);
							}
						}

						// The source is unlisted and its footprint passed to the board before
						// hiding. updateVisibility runs while dragging is still true, so only its
						// type-based root hiding applies here.
						this.notifyBoard();
						this.board.setTilesForStruct(this.tileX, this.tileY, 1, this.data);
						this.board.cellPositions.markTiles(this.tileX, this.tileY, this.data);
						this.updateVisibility(false);
						this.dragging = false;
						// The target tile's own Cell2 is rebuilt from this levelKey. choice always
						// moves with it; rank 5 also keeps its timer, last time and tier, while
						// rank 3 starts unstalled with zeroed timers.
						this.buildingGrid.cells[target.row][target.col].build(target.row, target.col, 1, this.data.levelKey);
						Cell2 moved = this.buildingGrid.cells[target.row][target.col];
						moved.data.choice = this.data.choice;
						if(moved.glowImage != null) {
							moved.glowImage.setScale(savedScaleX, savedScaleY);
						}

						if(this.data.rank == 5) {
							this.buildingGrid.cells[target.row][target.col].data.timer = this.data.timer;
							this.buildingGrid.cells[target.row][target.col].data.lastTime = this.data.lastTime;
							this.buildingGrid.cells[target.row][target.col].data.tier = this.data.tier;
						}

						if(this.data.rank == 3) {
							this.buildingGrid.cells[target.row][target.col].data.stalled = false;
							this.buildingGrid.cells[target.row][target.col].data.lastTime = 0L;
							this.buildingGrid.cells[target.row][target.col].data.timer = 0L;
						}

						// The new image appears at the drop point and slides to its resting spot
						// in 0.125 s; with a shadow that spot is one shadow height higher.
						this.buildingGrid.cells[target.row][target.col].mainImage.setPosition((float)dropX, (float)dropY);
						if(this.buildingGrid.cells[target.row][target.col].shadowImage == null) {
							this.buildingGrid.cells[target.row][target.col].mainImage.addAction(Actions.moveTo(this.buildingGrid.cells[target.row][target.col].getScreenX(), this.buildingGrid.cells[target.row][target.col].getScreenY(), 0.125F));
						} else {
							this.buildingGrid.cells[target.row][target.col].mainImage.addAction(Actions.moveTo(this.buildingGrid.cells[target.row][target.col].getScreenX(), this.buildingGrid.cells[target.row][target.col].getScreenY() + this.buildingGrid.cells[target.row][target.col].shadowImage.getHeight(), 0.125F));
						}

						this.buildingGrid.cells[target.row][target.col].updateVisibility(true);
						this.buildingGrid.cells[target.row][target.col].mainImage.setVisible(true);
						if(this.buildingGrid.cells[target.row][target.col].rayImage != null) {
							this.buildingGrid.cells[target.row][target.col].rayImage.setPosition((float)(dropX - 6), (float)dropY);
							this.buildingGrid.cells[target.row][target.col].rayImage.addAction(Actions.moveTo(this.buildingGrid.cells[target.row][target.col].getScreenX() - 6, this.buildingGrid.cells[target.row][target.col].getScreenY(), 0.125F));
							this.buildingGrid.cells[target.row][target.col].rayImage.setVisible(true);
						}

						// layoutPanelA sets the rebuilt particles' final positions, which are read
						// before each particle is put back at its recorded start and sent to its
						// end.
						if(this.buildingGrid.cells[target.row][target.col].buildingType == 18) {
							this.game.layoutPanelA(this.buildingGrid.cells[target.row][target.col]);
							Vector2[] endPositions = new Vector2[10];

							for(int index = 0; index < 10; ++index) {
								endPositions[index] = new Vector2(this.buildingGrid.cells[target.row][target.col].particles[index].getX(), this.buildingGrid.cells[target.row][target.col].particles[index].getY());
							}

							for(int index = 0; index < 10; ++index) {
								this.buildingGrid.cells[target.row][target.col].particles[index].setX(startPositions[index].x);
								this.buildingGrid.cells[target.row][target.col].particles[index].setY(startPositions[index].y);
								this.buildingGrid.cells[target.row][target.col].particles[index].addAction(Actions.moveTo(endPositions[index].x, endPositions[index].y, 0.125F));
							}
						}

						this.game.saveManager.playSound("no");
						this.board.hideTiles();
					} else {
						if(!this.dragGroup.hasParent()) {
							this.board.upperLayer.addActor(this.dragGroup);
						}

						this.dragGroup.setPosition((float)dropX, (float)dropY);
						this.dragGroup.setVisible(true);
						this.mainImage.setVisible(false);
						if(this.rayImage != null) {
							this.rayImage.setVisible(false);
						}

						if(this.shadowImage != null) {
							this.shadowImage.setVisible(false);
						}

						// Steps are counted as whole columns plus half the row difference, as two
						// staggered rows make one tile step. Example: from (5, 10) to (7, 16):
						// sqrt(4 + 9) ≈ 3.6, truncated to 3, so 0.375 s. A one-row move in the
						// same column gives 0 and the group jumps straight back.
						int distance = (int)Math.sqrt((double)((this.tileX - target.row) * (this.tileX - target.row) + (this.tileY - target.col) / 2 * ((this.tileY - target.col) / 2)));
						this.dragGroup.addAction(Actions.moveTo(this.getScreenX(), this.getScreenY(), (float)distance * 0.125F, Interpolation.pow2Out));
						this.board.effectState.add(this.tileX, this.tileY);
						this.placed = false;
						this.game.saveManager.playSound("resmissing");
					}
				} else {
					this.dragGroup.setVisible(false);
					if(this.shadowImage != null) {
						this.shadowImage.setVisible(true);
					}

					this.mainImage.setPosition((float)dropX, (float)dropY);
					this.mainImage.setVisible(true);

					int screenX = this.getScreenX();
					int screenY = this.getScreenY();
					if(this.shadowImage == null) {
						this.mainImage.addAction(Actions.moveTo((float)screenX, (float)screenY, 0.125F));
					}

					if(this.rayImage != null) {
						this.rayImage.setPosition((float)(dropX - 6), (float)dropY);
						this.rayImage.setVisible(true);
						this.rayImage.addAction(Actions.moveTo((float)(screenX - 6), (float)screenY, 0.125F));
					}

					if(this.shadowImage != null) {
						this.mainImage.addAction(Actions.moveTo((float)screenX, this.shadowImage.getHeight() + (float)screenY, 0.125F));
						this.shadowImage.setPosition((float)dropX, (float)dropY);
						this.shadowImage.setVisible(true);
						this.shadowImage.addAction(Actions.moveTo((float)screenX, (float)screenY, 0.125F));
					}

					// Type 14: the side image is laid out again at the same offset from the drop
					// point and slides to the resting offset. layoutPanelE first puts the
					// particles at their final places; each is then shifted by the drop point's
					// distance from the origin and slides back from there.
					if(this.buildingType == 14) {
						this.sideImage.remove();
						// The offset comes from the number left after GameScreen.NON_DIGITS
						// matches are removed from levelKey.
						CellIndex sideOffset = this.game.layoutSlotTiles2(Integer.parseInt(GameScreen.NON_DIGITS.matcher(this.data.levelKey).replaceAll("")));
						this.sideImage.setX((float)(dropX + sideOffset.row));
						this.sideImage.setY((float)(dropY + sideOffset.col));
						this.root.addActor(this.sideImage);
						this.sideImage.addAction(Actions.moveTo((float)(this.originX + sideOffset.row), (float)(this.originY + sideOffset.col), 0.125F));
						this.game.layoutPanelE(this);
						Vector2[] endPositions = new Vector2[4];

						for(int index = 0; index < 4; ++index) {
							endPositions[index] = new Vector2(this.particles[index].getX(), this.particles[index].getY());
						}

						for(int index = 0; index < 4; ++index) {
							this.particles[index].remove();
							this.particles[index].setX(this.particles[index].getX() - (float)this.originX + (float)dropX);
							this.particles[index].setY(this.particles[index].getY() - (float)this.originY + (float)dropY);
							this.root.addActor(this.particles[index]);
							this.particles[index].clearActions();
							this.particles[index].addAction(Actions.moveTo(endPositions[index].x, endPositions[index].y, 0.125F));
						}
					}

					// Mark 18 uses the same shift-and-slide as type 14, with layoutPanelA and ten
					// particles.
					if(this.buildingType == 18) {
						this.game.layoutPanelA(this);
						Vector2[] endPositions = new Vector2[10];

						for(int index = 0; index < 10; ++index) {
							endPositions[index] = new Vector2(this.particles[index].getX(), this.particles[index].getY());
						}

						for(int index = 0; index < 10; ++index) {
							this.particles[index].remove();
							this.particles[index].setX(this.particles[index].getX() - (float)this.originX + (float)dropX);
							this.particles[index].setY(this.particles[index].getY() - (float)this.originY + (float)dropY);
							this.root.addActor(this.particles[index]);
							this.particles[index].clearActions();
							this.particles[index].addAction(Actions.moveTo(endPositions[index].x, endPositions[index].y, 0.125F));
						}
					}

					this.game.saveManager.playSound("no");
					this.dragging = false;
				}

				// Both non-merge paths end by clearing the board's visible-state highlights.
				this.board.clearVisibleState();
			}

			this.actionIndex = -1;
		}
	}

	/**
	 * Ends a flyTo: busy is cleared first so that updateVisibility(true) at the end actually shows
	 * the images. The drag group loses its actions and the 0.5 scale flyTo gave it.
	 */
	public void restoreAfterMove() {
		this.busy = false;
		if(this.hasShadow) {
			this.shadowImage.setX((float)this.getScreenX());
			this.shadowImage.setY((float)this.getScreenY());
			this.shadowImage.setVisible(true);
			// With a shadow the main image sits one shadow height above the shadow's corner, the
			// same layout build uses.
			this.mainImage.setX((float)this.originX);
			this.mainImage.setY((float)this.originY + this.shadowImage.getHeight());
		} else {
			this.mainImage.setX((float)this.getScreenX());
			this.mainImage.setY((float)this.getScreenY());
		}

		this.mainImage.setVisible(true);
		this.dragGroup.clearActions();
		this.dragGroup.setVisible(false);
		this.dragGroup.remove();
		this.dragGroup.setScale(1.0F, 1.0F);
		this.updateVisibility(true);
		this.actionIndex = -1;
	}

	/**
	 * Drop path for a pending placement made by placeFrom. A valid new tile is set up with
	 * placeFrom, so the button overlay moves with it; there is no merge check and no sound.
	 */
	public void dropPlaced() {
		int dropX = (int)this.dragGroup.getX();
		int dropY = (int)this.dragGroup.getY();
		this.dragGroup.setVisible(false);
		this.dragGroup.remove();
		this.mainImage.setVisible(true);
		this.tileCursor.setVisible(false);
		CellIndex target = this.findTileAt((int)(this.tileCursor.getX() + this.tileCursor.getWidth() / 2.0F), (int)(this.tileCursor.getY() + this.tileCursor.getHeight() / 2.0F));
		if(target != null && (target.row != this.tileX || target.col != this.tileY)) {
			if(this.board.overlayGrid.cells[target.row][target.col].active && this.board.cellPositions.canPlace(target.row, target.col, this)) {
				// Same order of source teardown as endDrag, except the unlisting happens after the
				// board calls.
				this.board.cellPositions.indices[this.tileX][this.tileY].row = -1;
				this.board.setTilesForStruct(this.tileX, this.tileY, 1, this.data);
				this.board.cellPositions.markTiles(this.tileX, this.tileY, this.data);
				this.notifyBoard();
				this.updateVisibility(false);
				this.buildingGrid.cells[target.row][target.col].placeFrom(target.row, target.col, this.data.levelKey);
				this.buildingGrid.cells[target.row][target.col].dragGroup.setPosition((float)dropX, (float)dropY);
				// The target's group, which carries the buttons, slides from the drop point to its
				// resting spot.
				this.buildingGrid.cells[target.row][target.col].dragGroup.addAction(Actions.moveTo(this.buildingGrid.cells[target.row][target.col].getScreenX(), this.buildingGrid.cells[target.row][target.col].getScreenY(), 0.125F));
				if(this.buildingGrid.cells[target.row][target.col].rayOverlay != null) {
					this.buildingGrid.cells[target.row][target.col].rayOverlay.setPosition(this.buildingGrid.cells[target.row][target.col].rayImage.getX(), this.buildingGrid.cells[target.row][target.col].rayImage.getY());
				}

				this.board.hideTiles();
				this.buildingGrid.cells[target.row][target.col].mainImage.setVisible(true);
				this.dragging = false;
			} else {
				if(!this.dragGroup.hasParent()) {
					this.board.upperLayer.addActor(this.dragGroup);
				}

				this.dragGroup.setPosition((float)dropX, (float)dropY);
				this.dragGroup.setVisible(true);
				this.mainImage.setVisible(false);
				// Same distance rule as in endDrag: columns plus half the row difference, then
				// 0.125 s per whole step.
				int distance = (int)Math.sqrt((double)((this.tileX - target.row) * (this.tileX - target.row) + (this.tileY - target.col) / 2 * ((this.tileY - target.col) / 2)));
				this.dragGroup.addAction(Actions.moveTo((float)this.getScreenX(), (float)this.getScreenY(), (float)distance * 0.125F, Interpolation.pow2Out));
				this.board.effectState.add(this.tileX, this.tileY);
				this.placed = false;
			}
		} else {
			if(!this.dragGroup.hasParent()) {
				this.board.upperLayer.addActor(this.dragGroup);
			}

			this.mainImage.setVisible(false);
			this.dragGroup.setVisible(true);
			this.dragGroup.addAction(Actions.moveTo((float)this.getScreenX(), (float)this.getScreenY(), 0.125F));
			this.dragging = false;
			this.board.effectState.add(this.tileX, this.tileY);
		}

	}

	/**
	 * Locked data keeps the computeX layout. Otherwise the board's column position is used, with
	 * even rows shifted half a tile left, visible data centred on the tile (+128 - width/2), a
	 * quarter tile to the left per unit of count - cap difference, and startLevel added. Example:
	 * count 3, cap 1 moves it 2 * 256 / 4 = 128 left.
	 */
	public int getScreenX() {
		if(this.data.locked) {
			return this.computeX();
		} else {
			int screenX = this.board.columnXs[this.tileX];
			if(this.tileY % 2 == 0) {
				screenX -= 128;
			}

			if(this.data.visible) {
				screenX += 128;
				screenX -= this.width / 2;
			}

			if(this.data.count != this.data.cap) {
				screenX -= Math.abs(this.data.count - this.data.cap) * 256 / 4;
			}

			if(this.data.startLevel != 0) {
				screenX += this.data.startLevel;
			}

			return screenX;
		}
	}

	/**
	 * Row position from the board plus the definition's baseLevel.
	 */
	public int getScreenY() {
		return this.board.rowYs[this.tileY] + this.data.baseLevel;
	}

	/**
	 * Stops any fade on the side image and forces full alpha.
	 */
	public void stopGlow() {
		if(this.sideImage != null) {
			this.sideImage.clearActions();
			this.sideImage.getColor().a = 1.0F;
		}
	}

	/**
	 * Unlike reset, badgeGroup is emptied and detached but kept, so the next badge call reuses it.
	 */
	public void clearBadge() {
		if(this.readyBadge != null) {
			this.readyBadge.clear();
			this.readyBadge.setVisible(false);
			this.readyBadge.remove();
			this.readyBadge = null;
		}

		if(this.iconImage != null) {
			this.iconImage.clear();
			this.iconImage.setVisible(false);
			this.iconImage.remove();
			this.iconImage = null;
		}

		if(this.badgeGroup != null) {
			this.badgeGroup.clear();
			this.badgeGroup.remove();
		}

	}

	/**
	 * variant is not read. The grids are read from the board again because setBoard may have
	 * changed it. The definition is copied before reset, so reset and the lines after it use the
	 * new column and row.
	 */
	public void build(int column, int row, int variant, String name) {
		this.buildingGrid = this.board.tileGrid;
		this.tileGrid = this.board.overlayGrid;
		this.tileX = column;
		this.tileY = row;
		this.board.findStruct(name).copyTo(this.data);
		this.reset(true, true);
		this.board.cellPositions.indices[this.tileX][this.tileY].row = this.tileX;
		this.board.cellPositions.indices[this.tileX][this.tileY].col = this.tileY;
		// Mark 0 buildings stay in the shared group; mark 999 gets its own group only when the
		// board is not animating. activeTiles gains this cell at most once.
		if(this.data.mark != 0 && (this.data.mark != 999 || !this.board.animating)) {
			this.root = new Group();
			this.buildingType = this.data.mark;
			if(!this.board.activeTiles.contains(this)) {
				this.board.activeTiles.add(this);
			}
		}

		this.dragging = false;
		this.busy = false;
		// Footprint bounds: the half-width around the column must stay in 0..24, and the rows must
		// fit below 56. Example: count 3 at column 1 gives 1 - 1 = 0 > -1, so it is accepted.
		// The footprint reaches row + cap + count - 2; the 3x3 marks 16 and 17 reach row +11 and +10.
		int lowestRow = this.data.count != 3 || this.data.cap != 3 ? row + this.data.cap + this.data.count - 2 : this.data.mark == 16 ? row + 11 : this.data.mark == 17 ? row + 10 : row + 4;
		if(column - this.data.count / 2 > -1 && column + this.data.count / 2 < 25 && row > -1) {
			if(lowestRow < 56) {
				// Only multi-tile footprints are marked on the board and filled with blockers
				// below.
				if(this.data.count != 1 || this.data.cap != 1) {
					this.board.setTilesForStruct(this.tileX, this.tileY, 1, this.data);
					this.buildingType = this.data.mark;

					this.board.cellPositions.indices[this.tileX][this.tileY].row = this.tileX;
					this.board.cellPositions.indices[this.tileX][this.tileY].col = this.tileY;
					// staggered rows: the neighbours of an even row lie one column further left
					int offset;
					if(this.tileY % 2 == 0) {
						offset = -1;
					} else {
						offset = 0;
					}

					// fill the rest of a multi-tile footprint with blocker cells
					if(this.data.count == 2 && this.data.cap == 2) {
						// Example: anchor (6, 10), an even row, gives offset -1, so blockers are
						// built at (5, 11), (6, 11) and (6, 12). Each blocker is a full build of
						// another Cell2 in game.world's grid, not this.buildingGrid.
						this.game.world.tileGrid.cells[this.tileX + offset][this.tileY + 1].build(this.tileX + offset, this.tileY + 1, 1, "dc-17");
						this.game.world.tileGrid.cells[this.tileX + offset + 1][this.tileY + 1].build(this.tileX + offset + 1, this.tileY + 1, 1, "dc-17");
						this.game.world.tileGrid.cells[this.tileX][this.tileY + 2].build(this.tileX, this.tileY + 2, 1, "dc-17");
					}

					// The 3 by 3 footprint fills rows +1 to +4 in the staggered diamond; marks 16
					// and 17 then extend it down to rows +11 and +10, the same limits lowestRow
					// checks.
					if(this.data.count == 3 && this.data.cap == 3) {
						this.game.world.tileGrid.cells[this.tileX + offset][this.tileY + 1].build(this.tileX + offset, this.tileY + 1, 1, "dc-17");
						this.game.world.tileGrid.cells[this.tileX + offset + 1][this.tileY + 1].build(this.tileX + offset + 1, this.tileY + 1, 1, "dc-17");
						this.game.world.tileGrid.cells[this.tileX - 1][this.tileY + 2].build(this.tileX - 1, this.tileY + 2, 1, "dc-17");
						this.game.world.tileGrid.cells[this.tileX][this.tileY + 2].build(this.tileX, this.tileY + 2, 1, "dc-17");
						this.game.world.tileGrid.cells[this.tileX + 1][this.tileY + 2].build(this.tileX + 1, this.tileY + 2, 1, "dc-17");
						this.game.world.tileGrid.cells[this.tileX + offset][this.tileY + 3].build(this.tileX + offset, this.tileY + 3, 1, "dc-17");
						this.game.world.tileGrid.cells[this.tileX + offset + 1][this.tileY + 3].build(this.tileX + offset + 1, this.tileY + 3, 1, "dc-17");
						this.game.world.tileGrid.cells[this.tileX][this.tileY + 4].build(this.tileX, this.tileY + 4, 1, "dc-17");
						if(this.data.mark == 16) {
							this.game.world.tileGrid.cells[this.tileX][this.tileY + 6].build(this.tileX, this.tileY + 6, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX + 1][this.tileY + 6].build(this.tileX + 1, this.tileY + 6, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX][this.tileY + 8].build(this.tileX, this.tileY + 8, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX + 1][this.tileY + 8].build(this.tileX + 1, this.tileY + 8, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX][this.tileY + 10].build(this.tileX, this.tileY + 10, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX + 1][this.tileY + 10].build(this.tileX + 1, this.tileY + 10, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX + offset + 1][this.tileY + 5].build(this.tileX + offset + 1, this.tileY + 5, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX + offset + 2][this.tileY + 5].build(this.tileX + offset + 2, this.tileY + 5, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX + offset + 1][this.tileY + 7].build(this.tileX + offset + 1, this.tileY + 7, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX + offset + 2][this.tileY + 7].build(this.tileX + offset + 2, this.tileY + 7, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX + offset][this.tileY + 9].build(this.tileX + offset, this.tileY + 9, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX + offset + 1][this.tileY + 9].build(this.tileX + offset + 1, this.tileY + 9, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX + offset + 1][this.tileY + 11].build(this.tileX + offset + 1, this.tileY + 11, 1, "dc-17");
						}

						if(this.data.mark == 17) {
							this.game.world.tileGrid.cells[this.tileX][this.tileY + 6].build(this.tileX, this.tileY + 6, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX][this.tileY + 8].build(this.tileX, this.tileY + 8, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX][this.tileY + 10].build(this.tileX, this.tileY + 10, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX + offset][this.tileY + 5].build(this.tileX + offset, this.tileY + 5, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX + offset + 1][this.tileY + 5].build(this.tileX + offset + 1, this.tileY + 5, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX + offset][this.tileY + 7].build(this.tileX + offset, this.tileY + 7, 1, "dc-17");
							this.game.world.tileGrid.cells[this.tileX + offset + 1][this.tileY + 7].build(this.tileX + offset + 1, this.tileY + 7, 1, "dc-17");
						}
					}
				}

				// Only done buildings get the drag group, drag image and hover highlight.
				// glowImage is made only once, and type 1 also gets a ray overlay in the group,
				// moved 6 pixels left like rayImage.
				if(this.data.done) {
					this.dragGroup = new Group();
					this.dragGroup.setVisible(false);
					this.dragImage = new Image(this.assets.atlas3.findRegion(this.data.levelKey));
					this.dragGroup.addActor(this.dragImage);
					this.dragImage.setOrigin(this.dragImage.getWidth() / 2.0F, this.dragImage.getHeight() / 2.0F);
					if(this.buildingType == 1) {
						if(this.glowImage == null) {
							this.glowImage = new Image(this.assets.atlas.findRegion("white"));
							this.board.upperLayer.addActor(this.glowImage);
							this.glowImage.setVisible(false);
						}

						this.rayOverlay = new Image(this.assets.atlas3.findRegion("ray-" + Integer.parseInt(GameScreen.NON_DIGITS.matcher(this.data.levelKey).replaceAll(""))));
						this.dragGroup.addActor(this.rayOverlay);
						this.rayOverlay.setOrigin(this.rayOverlay.getWidth() / 2.0F, this.rayOverlay.getHeight() / 2.0F - 6.0F);
						this.rayOverlay.setX(-6.0F);
						this.rayOverlay.setY(0.0F);
					}

					this.tileHighlight = new Image(this.assets.atlas.findRegion("showtile"));
					this.tileHighlight.setVisible(false);
				}

				// Height is the sprite height times cap. Example: a 200-pixel sprite with cap 2
				// gives 400.
				this.mainImage = new Image(this.assets.atlas3.findRegion(this.data.levelKey));
				this.baseWidth = (int)this.mainImage.getWidth();
				this.baseHeight = (int)this.mainImage.getHeight() * this.data.cap;
				this.mainImage.setOrigin(this.mainImage.getWidth() / 2.0F, this.mainImage.getHeight() / 2.0F);
				this.width = (int)this.mainImage.getWidth();
				this.height = (int)this.mainImage.getHeight() * this.data.cap;
				// Shadowed resources: the shadow is as tall as the building when the building is
				// lower than half its width, otherwise the shadow art is scaled to the building
				// width keeping its aspect; its width is at least 128. Example: width 300, height
				// 100, and 100 < 150 gives a 100-pixel shadow. height grows by the shadow, and top
				// is set again once the origin is known.
				if(this.data.mark == 999 && !this.board.animating) {
					this.buildingType = 999;
					this.shadowImage = new Image(this.assets.atlas3.findRegion("resourceshadow"));
					this.shadowImage.setHeight(this.height < this.width / 2?(float)this.height:this.shadowImage.getHeight() * (float)this.width / this.shadowImage.getWidth());
					if(this.width < 128) {
						this.shadowImage.setWidth(128.0F);
					} else {
						this.shadowImage.setWidth((float)this.width);
					}

					this.shadowImage.setVisible(false);
					this.hasShadow = true;
					this.height += (int)this.shadowImage.getHeight();
					this.top = this.originY + this.height;
					// The drag copy gets its own shadow, with the drag image lifted by its height
					// to match the resting layout.
					if(this.data.done) {
						this.shadowCopy = new Image(this.assets.atlas3.findRegion("resourceshadow"));
						this.shadowCopy.setHeight(this.shadowImage.getHeight());
						this.shadowCopy.setWidth(this.shadowImage.getWidth());
						this.dragGroup.addActor(this.shadowCopy);
						this.dragImage.setY(this.shadowCopy.getHeight());
					}
				}

				if(!this.data.locked) {
					GridItem tile = this.tileGrid.cells[this.tileX][this.tileY];
					if(tile.active) {
						this.extra = tile.extraValue;
					}
				}

				// With a shadow, the origin is the shadow's corner and the main image sits one
				// shadow height above it.
				if(this.hasShadow) {
					this.shadowImage.setX((float)this.getScreenX());
					this.shadowImage.setY((float)this.getScreenY());
					this.originX = (int)this.shadowImage.getX();
					this.originY = (int)this.shadowImage.getY();
					this.right = this.width + this.originX;
					this.top = this.originY + this.height;
					this.mainImage.setX((float)this.originX);
					this.mainImage.setY((float)this.originY + this.shadowImage.getHeight());
				} else {
					this.mainImage.setX((float)this.getScreenX());
					this.mainImage.setY((float)this.getScreenY());
					this.originX = (int)this.mainImage.getX();
					this.originY = (int)this.mainImage.getY();
					this.right = this.originX + this.width;
					this.top = this.originY + this.height;
				}

				// Types 6, 10 and 14 get a side image with the "l" suffix that starts fully
				// transparent and sits at an offset from the origin given by layoutSlotTiles2.
				if(this.buildingType == 6 || this.buildingType == 10 || this.buildingType == 14) {
					this.sideImage = new Image(this.assets.atlas3.findRegion(this.data.levelKey + "l"));
					this.root.addActor(this.sideImage);
					this.sideImage.setColor(1.0F, 1.0F, 1.0F, 0.0F);
					CellIndex sideOffset = this.game.layoutSlotTiles2(Integer.parseInt(GameScreen.NON_DIGITS.matcher(this.data.levelKey).replaceAll("")));
					this.sideImage.setX((float)(this.originX + sideOffset.row));
					this.sideImage.setY((float)(this.originY + sideOffset.col));
				}

				// Type 1's ray image is placed 6 pixels left of the origin, and its origin point
				// is 6 pixels below centre; three ray particles start hidden.
				if(this.buildingType == 1) {
					this.rayImage = new Image(this.assets.atlas3.findRegion("ray-" + Integer.parseInt(GameScreen.NON_DIGITS.matcher(this.data.levelKey).replaceAll(""))));
					this.root.addActor(this.rayImage);
					this.rayImage.setOrigin(this.rayImage.getWidth() / 2.0F, this.rayImage.getHeight() / 2.0F - 6.0F);
					this.rayImage.setX((float)(this.originX - 6));
					this.rayImage.setY((float)this.originY);

					for(int index = 0; index < 3; ++index) {
						this.particles[index] = new Image(this.assets.atlas3.findRegion("minerayparticle"));
						this.root.addActor(this.particles[index]);
						this.particles[index].setVisible(false);
					}
				}

				// Types 2 and 11 store an effect area as fractions of the sprite size. Example:
				// width 200 gives 62 by default. Rank 1 definitions start from 0.31 by 0.97, and a
				// few numbers override one or both; other ranks use 0.42 by 0.86.
				if(this.buildingType == 2 || this.buildingType == 11) {
					this.effectWidth = (int)((float)this.width * 0.31F);
					this.effectHeight = (int)((float)this.height * 0.97F);
					if(this.data.rank == 1) {
						switch(Integer.parseInt(GameScreen.NON_DIGITS.matcher(this.data.levelKey).replaceAll(""))) {
							case 100:
								this.effectWidth = (int)((float)this.width * 0.15F);
								this.effectHeight = (int)((float)this.height * 0.79F);
								break;
							case 101:
								this.effectWidth = (int)((float)this.width * 0.48F);
								break;
							case 103:
								this.effectWidth = (int)((float)this.width * 0.45F);
								this.effectHeight = (int)((float)this.height * 0.96F);
								break;
							case 104:
								this.effectWidth = (int)((float)this.width * 0.24F);
								this.effectHeight = (int)((float)this.height * 0.93F);
								break;
							case 106:
								this.effectWidth = (int)((float)this.width * 0.22F);
								this.effectHeight = (int)((float)this.height * 0.94F);
								break;
							case 108:
								this.effectWidth = (int)((float)this.width * 0.56F);
								this.effectHeight = (int)((float)this.height * 0.96F);
								break;
							default:
								break;
						}
					} else {
						this.effectWidth = (int)((float)this.width * 0.42F);
						this.effectHeight = (int)((float)this.height * 0.86F);
					}

					// Six smoke puffs, each picking one of three variants at random.
					for(int index = 0; index < 6; ++index) {
						this.smoke[index] = new Image(this.assets.atlas3.findRegion("smokeparticle-" + this.game.random.nextInt(3)));
						this.root.addActor(this.smoke[index]);
						this.smoke[index].setOrigin(this.smoke[index].getWidth() / 2.0F, this.smoke[index].getHeight() / 2.0F);
						this.smoke[index].setVisible(false);
					}
				}

				// Type 3 picks each of four particles at random from the four "rs-" regions
				// numbered 200 to 203.
				if(this.buildingType == 3) {
					for(int index = 0; index < 4; ++index) {
						this.particles[index] = new Image(this.assets.atlas.findRegion("rs-" + (this.game.random.nextInt(4) + 200)));
						this.root.addActor(this.particles[index]);
						this.particles[index].setOrigin(this.particles[index].getWidth() / 2.0F, this.particles[index].getHeight() / 2.0F);
						this.particles[index].setVisible(false);
					}
				}

				// Types 7 and 9 use six particles drawn at half size.
				if(this.buildingType == 7) {
					for(int index = 0; index < 6; ++index) {
						this.particles[index] = new Image(this.assets.atlas.findRegion("rs-" + Integer.parseInt(GameScreen.NON_DIGITS.matcher(this.data.levelKey).replaceAll(""))));
						this.particles[index].setWidth(this.particles[index].getWidth() / 2.0F);
						this.particles[index].setHeight(this.particles[index].getHeight() / 2.0F);
						this.root.addActor(this.particles[index]);
						this.particles[index].setVisible(false);
					}
				}

				if(this.buildingType == 9) {
					for(int index = 0; index < 6; ++index) {
						this.particles[index] = new Image(this.assets.atlas.findRegion("shield"));
						this.particles[index].setWidth(this.particles[index].getWidth() / 2.0F);
						this.particles[index].setHeight(this.particles[index].getHeight() / 2.0F);
						this.root.addActor(this.particles[index]);
						this.particles[index].setVisible(false);
					}
				}

				// Types 12, 13 and 14 create hidden particles and then let a GameScreen layout
				// method place them.
				if(this.buildingType == 12) {
					for(int index = 0; index < 3; ++index) {
						this.particles[index] = new Image(this.assets.atlas.findRegion("sp-3d" + index));
						this.root.addActor(this.particles[index]);
						this.particles[index].setVisible(false);
					}

					this.game.layoutPanelC(this);
				}

				if(this.buildingType == 13) {
					for(int index = 0; index < 6; ++index) {
						this.particles[index] = new Image(this.assets.atlas.findRegion(this.data.levelKey + "l" + index));
						this.root.addActor(this.particles[index]);
						this.particles[index].setVisible(false);
					}

					this.game.layoutPanelD(this);
				}

				if(this.buildingType == 14) {
					for(int index = 0; index < 4; ++index) {
						this.particles[index] = new Image(this.assets.atlas.findRegion(this.data.levelKey + "r" + index));
						this.root.addActor(this.particles[index]);
						this.particles[index].setVisible(false);
					}

					this.game.layoutPanelE(this);
				}

				// Choices 1, 2 and 5 dim the building. A wider building scales its whole root
				// group by count and cap about the bottom centre.
				if(this.buildingType == 16) {
					if(this.data.choice == 1 || this.data.choice == 2 || this.data.choice == 5) {
						this.mainImage.setColor(DIM_COLOR);
					}

					for(int index = 0; index < 8; ++index) {
						this.particles[index] = new Image(this.assets.atlas.findRegion(this.data.levelKey + "l" + index));
						this.root.addActor(this.particles[index]);
						this.particles[index].setVisible(false);
					}

					this.game.layoutPanelG(this);
					if(this.data.count != 1) {
						this.root.setOrigin(this.originX + this.mainImage.getWidth() / 2.0F, this.originY);
						this.root.setScale((float)this.data.count, (float)this.data.cap);
					}
				}

				// Mark 17 dims only for choice 1, with the same colour as DIM_COLOR.
				if(this.data.mark == 17) {
					if(this.data.choice == 1) {
						this.mainImage.setColor(0.5F, 0.5F, 0.5F, 0.99F);
					}

					for(int index = 0; index < 3; ++index) {
						this.particles[index] = new Image(this.assets.atlas.findRegion(this.data.levelKey + "l" + index));
						this.root.addActor(this.particles[index]);
						this.particles[index].setVisible(false);
					}

					this.game.layoutPanelF(this);
					if(this.data.count != 1) {
						this.root.setOrigin(this.originX + this.mainImage.getWidth() / 2.0F, this.originY);
						this.root.setScale((float)this.data.count, (float)this.data.cap);
					}
				}

				// Mark 18's ten particles are left visible, and top is raised a third of the
				// height, for example 100 for a 300-pixel building.
				if(this.data.mark == 18) {
					for(int index = 0; index < 10; ++index) {
						this.particles[index] = new Image(this.assets.atlas.findRegion(this.data.levelKey + "l" + index));
						this.root.addActor(this.particles[index]);
					}

					this.game.layoutPanelA(this);
					this.top += this.height / 3;
				}

				// Marks 8, 10 and 11 use eleven "e" particles that start hidden at zero scale.
				if(this.data.mark == 8 || this.data.mark == 10 || this.data.mark == 11) {
					for(int index = 0; index < 11; ++index) {
						this.particles[index] = new Image(this.assets.atlas.findRegion(this.data.levelKey + "e" + index));
						this.root.addActor(this.particles[index]);
						this.particles[index].setScale(0.0F, 0.0F);
						this.particles[index].setVisible(false);
					}

					this.game.layoutSlotTiles(this);
				}

				// Mark 19 adds an "s" side image and five transparent particles laid out by
				// layoutPanelB.
				if(this.data.mark == 19) {
					this.sideImage = new Image(this.assets.atlas3.findRegion(this.data.levelKey + "s"));
					this.root.addActor(this.sideImage);
					this.sideImage.setColor(1.0F, 1.0F, 1.0F, 0.0F);
					CellIndex sideOffset = this.game.layoutSlotTiles2(Integer.parseInt(GameScreen.NON_DIGITS.matcher(this.data.levelKey).replaceAll("")));
					this.sideImage.setX((float)(this.originX + sideOffset.row));
					this.sideImage.setY((float)(this.originY + sideOffset.col));

					for(int index = 0; index < 5; ++index) {
						this.particles[index] = new Image(this.assets.atlas.findRegion(this.data.levelKey + "l" + index));
						this.root.addActor(this.particles[index]);
						this.particles[index].setColor(1.0F, 1.0F, 1.0F, 0.0F);
					}

					this.game.layoutPanelB(this);
				}

				// The main image stays hidden at the end of build; updateVisibility(true) shows it
				// later.
				this.mainImage.setVisible(false);
				this.placed = true;
				// Hit polygons come from the definition table that matches the rank. Rank 7 has a
				// fixed 256 by 128 diamond instead; unlisted ranks get none.
				switch(this.data.rank) {
					case 1:
						this.bounds = new Polygon(this.game.mapView.find(this.data.levelKey).getVertices());
						break;
					case 2:
						this.bounds = new Polygon(this.game.missionTracker.find(this.data.levelKey).getVertices());
						break;
					case 3:
						this.bounds = new Polygon(this.game.harvestState.find(this.data.levelKey).getVertices());
						break;
					case 4:
						this.bounds = new Polygon(this.game.bonusState.find(this.data.levelKey).getVertices());
						break;
					case 5:
						this.bounds = new Polygon(this.game.timerState.find(this.data.levelKey).getVertices());
						break;
					case 6:
						this.bounds = new Polygon(this.game.decorState.find(this.data.levelKey).getVertices());
						break;
					case 7:
						this.bounds = new Polygon(new float[]{128.0F, 0.0F, 256.0F, 64.0F, 128.0F, 128.0F, 0.0F, 64.0F});
						break;
					case 8:
						this.bounds = new Polygon(this.game.unitState.find(this.data.levelKey).getVertices());
						// These keys take the first free one of the board's two extra slots; when
						// both are taken the cell is not registered.
						if(this.data.levelKey.equals("dc-13") || this.data.levelKey.equals("dc-14")) {
							int index = 0;

							while(index < 2) {
								if(this.board.extraTiles[index] == null) {
									this.board.extraTiles[index] = this;
									break;
								}

								++index;
							}
						}

						if(this.data.levelKey.equals("dc-15") || this.data.levelKey.equals("dc-16")) {
							this.board.pendingTile = this;
						}
						break;
					case 9:
						this.bounds = new Polygon(this.game.shop.find(this.data.levelKey).getVertices());
						break;
					default:
						break;
				}

				// Single tiles sit at the origin, with rank 3 using the main image's y. Wider
				// buildings shift left. Example: width 256 and count 2 give originX + 128 - 256 =
				// originX - 128; count 3 gives originX - 256.
				if(this.bounds != null) {
					if(this.data.count == 1 && this.data.cap == 1) {
						if(this.data.rank == 3) {
							this.bounds.setPosition((float)this.originX, this.mainImage.getY());
						} else {
							this.bounds.setPosition((float)this.originX, (float)this.originY);
						}
					} else {
						if(this.data.count == 2) {
							this.bounds.setPosition((float)this.originX + this.mainImage.getWidth() / 2.0F - this.mainImage.getWidth() * (float)(this.data.count - 1), (float)this.originY);
						}

						if(this.data.count == 3) {
							this.bounds.setPosition((float)this.originX - this.mainImage.getWidth() * (float)(this.data.count - 2), (float)this.originY);
						}
					}
				}

				// The +4 lift matches the tile cursor's offset in dragTo.
				if(this.tileHighlight != null) {
					this.tileHighlight.setX(this.board.tileX(this.tileX, this.tileY));
					this.tileHighlight.setY(this.board.tileY(this.tileX, this.tileY) + 4);
				}
			}
		}
	}

	/**
	 * Needs a done building, since it fades tileHighlight. It hides the real images, and for
	 * another tile moves the drag group into the row group of this tile and starts it from the
	 * resting spot. The group then shrinks to half size while moving to (x, y) over 0.35 s;
	 * restoreAfterMove undoes this.
	 */
	public void flyTo(int x, int y, int targetColumn, int targetRow) {
		this.busy = true;
		this.tileHighlight.clearActions();
		this.tileHighlight.addAction(Actions.sequence(Actions.fadeOut(0.125F), Actions.removeActor()));
		this.mainImage.setVisible(false);
		if(this.shadowImage != null) {
			this.shadowImage.setVisible(false);
		}

		if(this.tileX != targetColumn || this.tileY != targetRow) {
			this.dragGroup.clearActions();
			this.dragGroup.remove();
			this.board.columnGroups[this.tileY].addActor(this.dragGroup);
			this.board.columnGroups[this.tileY].setVisible(true);
			if(!this.hasShadow) {
				this.dragGroup.setX(this.mainImage.getX());
				this.dragGroup.setY(this.mainImage.getY());
			} else {
				this.dragGroup.setX(this.shadowImage.getX());
				this.dragGroup.setY(this.shadowImage.getY());
			}
		}

		this.dragGroup.setVisible(true);
		this.dragGroup.setOrigin(this.mainImage.getWidth() / 2.0F, this.mainImage.getHeight() / 2.0F);
		this.dragGroup.setScale(1.0F, 1.0F);
		this.dragGroup.addAction(Actions.parallel(Actions.moveTo((float)x, (float)y, 0.35F), Actions.scaleTo(0.5F, 0.5F, 0.35F)));
	}

	/**
	 * selectedCell is set before build, then the buttons are made and added to the drag group.
	 */
	public void placeFrom(int column, int row, String name) {
		this.board.selectedCell = new CellIndex(column, row);
		this.build(column, row, 1, name);
		if(this.buildButton == null) {
			this.buildButton = new Image(this.assets.atlas.findRegion("build"));
		} else {
			this.buildButton.remove();
		}

		this.dragGroup.addActor(this.buildButton);
		// Rectangle in button-local coordinates; it is moved to stage coordinates further down.
		this.buildBounds = new Polygon(new float[]{0.0F, 0.0F, this.buildButton.getWidth(), 0.0F, this.buildButton.getWidth(), this.buildButton.getHeight(), 0.0F, this.buildButton.getHeight()});
		if(this.noBuildButton == null) {
			this.noBuildButton = new Image(this.assets.atlas.findRegion("nobuild"));
		} else {
			this.noBuildButton.remove();
		}

		this.dragGroup.addActor(this.noBuildButton);
		if(this.cancelButton == null) {
			this.cancelButton = new Image(this.assets.atlas.findRegion("cancelbuild"));
		} else {
			this.cancelButton.remove();
		}

		this.dragGroup.addActor(this.cancelButton);
		this.cancelBounds = new Polygon(new float[]{0.0F, 0.0F, this.cancelButton.getWidth(), 0.0F, this.cancelButton.getWidth(), this.cancelButton.getHeight(), 0.0F, this.cancelButton.getHeight()});
		this.dragGroup.setX(this.mainImage.getX());
		this.dragGroup.setY(this.mainImage.getY());
		if(this.dragGroup.hasParent()) {
			this.dragGroup.clear();
			this.dragGroup.remove();
		}

		this.mainImage.setVisible(true);
		this.board.hideTiles();
		this.dragImage.setVisible(false);
		this.dragGroup.setVisible(true);
		this.board.upperLayer.addActor(this.dragGroup);
		// The build button is centred on the group's bottom-left corner and the cancel button on
		// its right edge at the same height. Each hit rectangle is the group position plus the
		// button offset.
		this.buildButton.setX(-this.buildButton.getWidth() / 2.0F);
		this.buildButton.setY(-this.buildButton.getHeight() / 2.0F);
		this.buildButton.setVisible(true);
		this.noBuildButton.setX(this.buildButton.getX());
		this.noBuildButton.setY(this.buildButton.getY());
		this.noBuildButton.setVisible(false);
		this.buildBounds.setPosition(this.dragGroup.getX() + this.buildButton.getX(), this.dragGroup.getY() + this.buildButton.getY());
		this.cancelButton.setX((float)this.width - this.cancelButton.getWidth() / 2.0F);
		this.cancelButton.setY(this.buildButton.getY());
		this.cancelBounds.setPosition(this.dragGroup.getX() + this.cancelButton.getX(), this.dragGroup.getY() + this.cancelButton.getY());
		// Pulses between grey and white every 0.75 s with no end. onDrop and cancelBuild copy its
		// colour onto the building.
		this.cancelHighlight = new Image(this.assets.atlas.findRegion("white"));
		this.game.stage.addActor(this.cancelHighlight);
		this.cancelHighlight.setX(-this.cancelHighlight.getWidth() * 4.0F);
		this.cancelHighlight.setY(-this.cancelHighlight.getHeight() * 4.0F);
		this.cancelHighlight.addAction(Actions.forever(Actions.sequence(Actions.color(GameScreen.colorGrey, 0.75F), Actions.color(GameScreen.colorWhiteD, 0.75F))));
		this.placeholderShown = true;
	}

	/**
	 * Drops the overlay and the placeholder state, then hops the building back into place. The
	 * pulse colour is copied onto the building before the highlight is destroyed, so the fade to
	 * white starts from the shade shown on screen.
	 */
	public void cancelBuild() {
		this.data.choice = 0;
		this.dragGroup.setVisible(false);
		this.dragGroup.remove();
		this.clearBuildButtons();
		this.placeholderShown = false;
		this.board.selectedCell = null;
		this.mainImage.setVisible(true);
		this.board.hideTiles();
		this.mainImage.setColor(this.cancelHighlight.getColor());
		// Example for the fade time: if grey's red were 0.5 and the pulse stood at 0.75, the
		// remaining time is (1 - 0.5) * 0.75 = 0.375 s.
		float pulseRed = this.cancelHighlight.getColor().r;
		float greyRed = GameScreen.colorGrey.r;
		this.cancelHighlight.clear();
		this.cancelHighlight.setVisible(false);
		this.cancelHighlight.remove();
		this.cancelHighlight = null;
		this.mainImage.setOrigin(this.mainImage.getWidth() / 2.0F, this.mainImage.getHeight() / 2.0F);
		// the remaining fade time depends on how far the pulse had already moved away from grey
		this.mainImage.addAction(Actions.parallel(Actions.color(GameScreen.colorWhiteD, (1.0F - (pulseRed - greyRed) / (1.0F - greyRed)) * 0.75F), Actions.sequence(Actions.parallel(Actions.moveBy(0.0F, 83.2F, 0.25F, Interpolation.pow2In), Actions.scaleTo(1.35F, 0.75F, 0.25F)), Actions.parallel(Actions.moveBy(0.0F, -83.2F, 0.25F, Interpolation.pow2Out), Actions.scaleTo(1.0F, 1.0F, 0.25F)))));
		// Type 14's side image hops with the building.
		if(this.sideImage != null && this.buildingType == 14) {
			this.sideImage.clearActions();
			this.sideImage.addAction(Actions.sequence(Actions.moveBy(0.0F, 83.2F, 0.25F, Interpolation.pow2In), Actions.moveBy(0.0F, -83.2F, 0.25F, Interpolation.pow2Out)));
		}
		if(this.rayImage != null) {
			this.rayImage.setColor(this.mainImage.getColor());
			this.rayImage.addAction(Actions.parallel(Actions.color(GameScreen.colorWhiteD, (1.0F - (pulseRed - greyRed) / (1.0F - greyRed)) * 0.75F), Actions.sequence(Actions.parallel(Actions.moveBy(0.0F, 83.2F, 0.25F, Interpolation.pow2In)), Actions.parallel(Actions.moveBy(0.0F, -83.2F, 0.25F, Interpolation.pow2Out)))));
		}

		this.game.pauseFlag = true;
		// The free-slot counter always goes down by one. On level 0, below ten free slots, rank
		// other than 9, an unset first unlock flag and fewer than 12 resources, tryUnlock(7) runs.
		int freeSlots = --this.game.resourceState.freeSlotCount;
		if(this.game.currentLevel == 0 && freeSlots < 10 && this.data.rank != 9) {
			if(!this.game.resourceState.unlocked[0] && this.game.resourceState.resourceCount < 12) {
				this.game.chestState.tryUnlock(7);
			}

		}
	}

	/**
	 * Needs readyBadge, whose position and height it reads. Index -1 shows the stored reward above
	 * the badge; then a burst plays, stalled clears, top drops by the badge height that
	 * showReadyBadge added, and the badge is removed.
	 */
	public void collectBadge() {
		if(this.data.index == -1) {
			if(this.effect != null) {
				this.effect.reset();
				this.effect = null;
			}

			this.effect = new FloatingLabel(this.game, (int)(this.readyBadge.getX() + this.readyBadge.getWidth() / 2.0F), (int)this.readyBadge.getY(), this.root, this.effectType, this.effectAmount);
		}

		this.refreshCursor();
		this.data.stalled = false;
		this.game.pauseFlag = true;
		this.top = (int)((float)this.top - (this.readyBadge.getHeight() - this.labelOffset));
		this.barBounds = null;
		this.clearBadge();
	}

	/**
	 * Mark 0 buildings are never in the board's list, so only other marks are unlisted.
	 */
	public void notifyBoard() {
		if(this.data.mark != 0) {
			this.board.unlistTile(this.tileX, this.tileY);
		}
	}

	/**
	 * Removes every actor and clears the state so build can start over; this tile's position index
	 * is set to -1. clearHighlight false keeps cancelHighlight for its own fade. detachRoot
	 * removes a root group of this cell's own and gives homeGroup back, but never touches the
	 * shared row group.
	 */
	public void reset(boolean clearHighlight, boolean detachRoot) {
		this.busy = false;
		this.dragging = false;
		CellIndex cell = this.board.cellPositions.indices[this.tileX][this.tileY];
		cell.row = -1;
		cell.col = -1;
		this.width = 0;
		this.height = 0;
		this.placed = false;
		this.extra = 0;
		this.hasShadow = false;
		this.buildingType = -1;
		this.placeholderShown = false;
		this.hovered = false;
		this.locked = false;

		int i;
		for(i = 0; i < 11; ++i) {
			if(this.particles[i] != null) {
				this.particles[i].clear();
				this.particles[i].setVisible(false);
				this.particles[i].remove();
				this.particles[i] = null;
			}
		}

		for(i = 0; i < 6; ++i) {
			if(this.smoke[i] != null) {
				this.smoke[i].clear();
				this.smoke[i].setVisible(false);
				this.smoke[i].remove();
				this.smoke[i] = null;
			}
		}

		if(this.rayImage != null) {
			this.rayImage.clear();
			this.rayImage.setVisible(false);
			this.rayImage.remove();
			this.rayImage = null;
		}

		if(this.rayOverlay != null) {
			this.rayOverlay.clear();
			this.rayOverlay.setVisible(false);
			this.rayOverlay.remove();
			this.rayOverlay = null;
		}

		if(this.sideImage != null) {
			this.sideImage.clear();
			this.sideImage.setVisible(false);
			this.sideImage.remove();
			this.sideImage = null;
		}

		if(this.tileHighlight != null) {
			this.tileHighlight.clear();
			this.tileHighlight.setVisible(false);
			this.tileHighlight.remove();
			this.tileHighlight = null;
		}

		if(this.mainImage != null) {
			this.mainImage.clear();
			this.mainImage.setVisible(false);
			this.mainImage.remove();
			this.mainImage = null;
		}

		if(this.dragImage != null) {
			this.dragImage.clear();
			this.dragImage.setVisible(false);
			this.dragImage.remove();
			this.dragImage = null;
		}

		if(this.shadowImage != null) {
			this.shadowImage.clear();
			this.shadowImage.setVisible(false);
			this.shadowImage.remove();
			this.shadowImage = null;
		}

		if(this.shadowCopy != null) {
			this.shadowCopy.clear();
			this.shadowCopy.setVisible(false);
			this.shadowCopy.remove();
			this.shadowCopy = null;
		}

		if(this.dragGroup != null) {
			this.dragGroup.clear();
			this.dragGroup.setVisible(false);
			this.dragGroup.remove();
			this.dragGroup = null;
		}

		if(this.glowImage != null) {
			this.glowImage.clear();
			this.glowImage.setVisible(false);
			this.glowImage.remove();
			this.glowImage = null;
		}

		if(this.cancelHighlight != null && clearHighlight) {
			this.cancelHighlight.clear();
			this.cancelHighlight.setVisible(false);
			this.cancelHighlight.remove();
			this.cancelHighlight = null;
		}

		this.data.stalled = false;
		if(this.readyBadge != null) {
			this.readyBadge.clear();
			this.readyBadge.setVisible(false);
			this.readyBadge.remove();
			this.readyBadge = null;
		}

		if(this.iconImage != null) {
			this.iconImage.clear();
			this.iconImage.setVisible(false);
			this.iconImage.remove();
			this.iconImage = null;
		}

		if(this.badgeGroup != null) {
			this.badgeGroup.clear();
			this.badgeGroup.remove();
			this.badgeGroup = null;
		}

		if(this.effect != null) {
			this.effect.reset();
			this.effect = null;
		}

		if(this.cursorEffect != null) {
			this.cursorEffect.dispose();
			this.cursorEffect = null;
		}

		if(detachRoot && this.root != null && this.root != this.board.columnGroups[this.tileY]) {
			this.root.clear();
			this.root.setVisible(false);
			this.root.remove();
			this.root = this.homeGroup;
		}

		this.clearBuildButtons();
		this.footprint = null;
		this.bounds = null;
		this.barBounds = null;
	}

	/**
	 * Scale 1 does nothing. Size comes from the base values, and the image is centred on the
	 * tile's middle (computeX + 128) even when data is not locked. Example: baseHeight 300, scale
	 * 0.5: height 150 and y = screenY + 150 - 75 - 25 = screenY + 50. The bounds are rebuilt at
	 * the new origin.
	 */
	public void applyScale(float scale) {
		if(scale != 1.0F) {
			this.mainImage.setOrigin(this.mainImage.getWidth() / 2.0F, 0.0F);
			this.mainImage.setWidth((float)this.baseWidth * scale);
			this.mainImage.setHeight((float)this.baseHeight * scale);
			this.mainImage.setX((float)(this.computeX() + 128) - this.mainImage.getWidth() / 2.0F);
			this.mainImage.setY((float)(this.getScreenY() + this.baseHeight / 2) - this.mainImage.getHeight() / 2.0F - this.mainImage.getHeight() / 3.0F * (1.0F - scale));
			this.width = (int)this.mainImage.getWidth();
			this.height = (int)this.mainImage.getHeight();
			this.originX = (int)this.mainImage.getX();
			this.originY = (int)this.mainImage.getY();
			this.right = this.originX + this.width;
			this.top = this.originY + this.height;
			if(this.bounds != null) {
				float[] vertices = this.bounds.getVertices();

				// getVertices returns the polygon's own local array, so this scales it in place
				// before the new polygon is made from it.
				for(int index = 0; index < vertices.length; ++index) {
					vertices[index] *= scale;
				}

				this.bounds = null;
				this.bounds = new Polygon(vertices);
				this.bounds.setPosition((float)this.originX, (float)this.originY);
			}

		}
	}

	/**
	 * Without a placeholder, only the drag group is taken down; with one, the cell is rebuilt and
	 * the overlay made again. The resting images then go back to the layout build uses.
	 */
	public void restorePosition() {
		if(!this.placeholderShown) {
			this.dragGroup.setVisible(false);
			this.dragGroup.remove();
		} else {
			this.reset(true, true);
			this.placeFrom(this.tileX, this.tileY, this.data.levelKey);
		}

		if(this.hasShadow) {
			this.shadowImage.setX((float)this.getScreenX());
			this.shadowImage.setY((float)this.getScreenY());
			this.shadowImage.setVisible(true);
			this.mainImage.setX((float)this.originX);
			this.mainImage.setY((float)this.originY + this.shadowImage.getHeight());
		} else {
			this.mainImage.setX((float)this.getScreenX());
			this.mainImage.setY((float)this.getScreenY());
		}

		if(!this.placeholderShown) {
			this.mainImage.setVisible(true);
		}

		// Particles that startDrag moved into the drag group go back into root and are laid out
		// again.
		if(this.buildingType == 18) {
			for(int index = 0; index < 10; ++index) {
				this.particles[index].remove();
				this.root.addActor(this.particles[index]);
			}

			this.game.layoutPanelA(this);
		}

		if(this.buildingType == 14) {
			this.sideImage.remove();
			this.root.addActor(this.sideImage);
			CellIndex sideOffset = this.game.layoutSlotTiles2(Integer.parseInt(GameScreen.NON_DIGITS.matcher(this.data.levelKey).replaceAll("")));
			this.sideImage.setX((float)(this.originX + sideOffset.row));
			this.sideImage.setY((float)(this.originY + sideOffset.col));

			for(int index = 0; index < 4; ++index) {
				this.particles[index].remove();
				this.root.addActor(this.particles[index]);
			}

			this.game.layoutPanelE(this);
		}

		if(this.shadowImage != null) {
			this.shadowImage.setVisible(true);
		}

		if(this.rayImage != null) {
			this.rayImage.setX((float)this.getScreenX());
			this.rayImage.setY((float)this.getScreenY());
			this.rayImage.setVisible(true);
		}

		this.board.columnGroups[this.tileY].setVisible(true);
		this.placed = true;
		this.dragging = false;
	}

	/**
	 * Rebinds the board and its grids and cursor; no actors are moved.
	 */
	public void setBoard(TileBoard board, int slot) {
		this.board = board;
		this.slot = slot;
		this.buildingGrid = board.tileGrid;
		this.tileGrid = board.overlayGrid;
		this.tileCursor = board.showTile;
	}

	public void setHomeGroup(Group homeGroup) {
		this.homeGroup = homeGroup;
	}

	/**
	 * visibleSet is always set. The image part is skipped while busy or dragging. With a loader
	 * present, the main image changes only if the loader's position is set and is another tile; a
	 * null position leaves it unchanged.
	 */
	public void updateVisibility(boolean visible) {
		this.visibleSet = true;
		if(this.mainImage != null && !this.busy && !this.dragging) {
			if(this.board.loaderTwo != null) {
				if(this.board.loaderTwo.position != null && (this.board.loaderTwo.position.row != this.tileX || this.board.loaderTwo.position.col != this.tileY)) {
					this.mainImage.setVisible(visible);
				}
			} else {
				this.mainImage.setVisible(visible);
			}

			if(this.readyBadge != null) {
				this.readyBadge.setVisible(visible);
			}

			if(this.iconImage != null) {
				this.iconImage.setVisible(visible);
			}

			if(this.rayImage != null) {
				this.rayImage.setVisible(visible);
			}

			if(this.shadowImage != null) {
				this.shadowImage.setVisible(visible);
			}

			// Showing attaches a root group of this cell's own to homeGroup, and puts the images
			// back into root when the main image has no parent. Hiding detaches them again.
			if(visible) {
				if(this.root != this.board.columnGroups[this.tileY] && !this.root.hasParent()) {
					this.homeGroup.addActor(this.root);
				}

				if(!this.mainImage.hasParent()) {
					this.root.addActor(this.mainImage);
					if(this.rayImage != null) {
						this.root.addActor(this.rayImage);
					}

					if(this.shadowImage != null) {
						this.root.addActor(this.shadowImage);
					}

					if(this.sideImage != null) {
						this.root.addActor(this.sideImage);
					}
				}
			} else {
				if(this.root != this.board.columnGroups[this.tileY]) {
					this.root.remove();
				}

				this.mainImage.remove();
				if(this.shadowImage != null) {
					this.shadowImage.remove();
				}

				if(this.tileHighlight != null) {
					this.tileHighlight.remove();
				}
			}
		}

		// For these types the whole root group follows the flag, and on show the layers are
		// ordered: main 5, ray and side 20, smoke 20, particles 25.
		if(this.buildingType == 1 || this.buildingType == 6 || this.buildingType == 2 || this.buildingType == 8 || this.buildingType == 7 || this.buildingType == 9 || this.buildingType == 10 || this.data.mark == 11 || this.data.mark == 12 || this.data.mark == 13 || this.data.mark == 14 || this.data.mark == 15 || this.data.mark == 16 || this.data.mark == 17 || this.data.mark == 18 || this.data.mark == 19) {
			this.root.setVisible(visible);
			if(visible) {
				int count;
				if(this.mainImage != null) {
					this.mainImage.setZIndex(5);
				}

				if(this.rayImage != null) {
					this.rayImage.setZIndex(20);
				}

				if(this.sideImage != null) {
					this.sideImage.setZIndex(20);
				}

				if(this.buildingType == 2 || this.buildingType == 11) {
					for(int index = 0; index < 6; ++index) {
						this.smoke[index].setZIndex(20);
					}
				}

				// Per-type particle count for ordering. Example: type 16 gives 8, so particles 0
				// to 7 go to 25. Null slots are skipped.
				switch(this.buildingType) {
					case 7:
					case 9:
					case 13:
						count = 6;
						break;
					case 8:
					case 10:
					case 11:
						count = 11;
						break;
					case 12:
					case 17:
						count = 3;
						break;
					case 16:
						count = 8;
						break;
					case 18:
						count = 10;
						break;
					case 19:
						count = 5;
						break;
					default:
						count = 0;
				}

				for(int index = 0; index < count; ++index) {
					if(this.particles[index] != null) {
						this.particles[index].setZIndex(25);
					}
				}

				// Mark 15 stacks its ten particles at 10 to 19, above the main image and below the
				// ray (20) and side image (30).
				if(this.data.mark == 15) {
					this.mainImage.setZIndex(5);

					for(int index = 0; index < 10; ++index) {
						this.particles[index].setZIndex(index + 10);
					}

					this.rayImage.setZIndex(20);
					this.sideImage.setZIndex(30);
				}

				// Mark 19 puts its side image behind the main image (2 under 6) and stacks five
				// particles at 10 to 14.
				if(this.data.mark == 19) {
					this.sideImage.setZIndex(2);
					this.mainImage.setZIndex(6);

					for(int index = 0; index < 5; ++index) {
						this.particles[index].setZIndex(index + 10);
					}
				}
			}

		}
	}

	/**
	 * Ignored while dragging or busy. Hover works only for buildings with a tile highlight: the
	 * highlight goes into the hint layer and the drag copy replaces the real images at their
	 * resting spot. hovered is stored in every non-ignored call.
	 */
	public void setHovered(boolean hovered) {
		if(!this.dragging && !this.busy) {
			if(hovered) {
				if(this.tileHighlight != null) {
					if(!this.tileHighlight.hasParent()) {
						this.board.hintLayer.addActor(this.tileHighlight);
					}

					this.tileHighlight.setVisible(true);
					this.mainImage.setVisible(false);
					if(this.shadowImage != null) {
						this.shadowImage.setVisible(false);
					}

					this.root.addActor(this.dragGroup);
					if(!this.hasShadow) {
						this.dragGroup.setPosition(this.mainImage.getX(), this.mainImage.getY());
					} else {
						this.dragGroup.setPosition(this.shadowImage.getX(), this.shadowImage.getY());
					}

					this.dragGroup.setVisible(true);
				}
			} else if(this.tileHighlight != null) {
				this.tileHighlight.setVisible(false);
				this.tileHighlight.remove();
				this.dragGroup.setVisible(false);
				this.dragGroup.remove();
				this.mainImage.setVisible(true);
				if(this.shadowImage != null) {
					this.shadowImage.setVisible(true);
				}
			}

			this.hovered = hovered;
		}
	}

	/**
	 * Only ranks 1 and 5 show a badge; for other ranks nothing changes. Setting stalled marks the
	 * reward as waiting, and the reward type and amount come from the tier row of the upgrade
	 * tables.
	 */
	public void showReadyBadge(boolean animate) {
		BoardState buildingData = null;
		if(this.data.rank == 1) {
			buildingData = this.game.achievements.find(this.data.levelKey);
		}

		if(this.data.rank == 5) {
			buildingData = this.game.exhibit.getUpgradeData(this.data.levelKey);
		}

		if(buildingData != null) {
			if(this.barBounds == null) {
				this.barBounds = new Polygon(new float[]{58.0F, 0.0F, 116.0F, 32.0F, 116.0F, 130.0F, 0.0F, 130.0F, 0.0F, 32.0F});
			}

			if(this.badgeGroup == null) {
				this.badgeGroup = new Group();
			}

			this.badgeGroup.clear();
			this.badgeGroup.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			this.data.stalled = true;
			if(this.readyBadge == null) {
				this.readyBadge = new Image(this.assets.atlas.findRegion("resourceready"));
			} else {
				this.readyBadge.setVisible(true);
				this.readyBadge.clear();
				this.readyBadge.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}

			float badgeWidth = this.readyBadge.getWidth();
			float badgeHeight = this.readyBadge.getHeight();
			if(this.iconImage != null) {
				this.iconImage.clear();
				this.iconImage.setVisible(false);
				this.iconImage.remove();
				this.iconImage = null;
			}

			this.effectType = buildingData.topCells[this.data.tier][0];
			this.effectAmount = buildingData.bottomCells[this.data.tier][0];
			this.iconImage = new Image(this.assets.atlas.findRegion("rs-" + this.effectType));
			// The icon fits 75% of the badge width or 61% of its height, scaled by its longer
			// side. Example: a 100 by 130 badge and an 80 by 40 icon give 75 by 37.5.
			int maxIconWidth = (int)(0.75F * badgeWidth);
			int maxIconHeight = (int)(0.61F * badgeHeight);
			float iconWidth = this.iconImage.getWidth();
			float iconHeight = this.iconImage.getHeight();
			if(iconWidth > iconHeight) {
				this.iconImage.setWidth((float)maxIconWidth);
				this.iconImage.setHeight((float)maxIconWidth / iconWidth * iconHeight);
			} else {
				this.iconImage.setWidth((float)maxIconHeight / iconHeight * iconWidth);
				this.iconImage.setHeight((float)maxIconHeight);
			}

			float scaledIconWidth = this.iconImage.getWidth();
			float scaledIconHeight = this.iconImage.getHeight();
			this.badgeGroup.addActor(this.readyBadge);
			this.badgeGroup.addActor(this.iconImage);
			this.root.addActor(this.badgeGroup);
			this.labelOffset = 0.0F;
			// Centred above the building; rank 5 with a non-zero number moves a quarter width
			// left, and "rb-223" sits a third of the height higher.
			if(this.data.rank != 5 || Integer.parseInt(GameScreen.NON_DIGITS.matcher(this.data.levelKey).replaceAll("")) == 0) {
				this.readyBadge.setX((float)(this.originX + this.width / 2) - badgeWidth / 2.0F);
			} else {
				this.readyBadge.setX((float)(this.originX + this.width / 2 - this.width / 4) - badgeWidth / 2.0F);
			}

			if(this.data.levelKey.equals("rb-223")) {
				this.readyBadge.setY((float)(this.originY + this.height) + this.labelOffset + (float)(this.height / 3));
			} else {
				this.readyBadge.setY((float)(this.originY + this.height) + this.labelOffset);
			}

			this.iconImage.setX(this.readyBadge.getX() + badgeWidth / 2.0F - scaledIconWidth / 2.0F);
			// The icon is centred at 59% of the badge height.
			this.iconImage.setY(this.readyBadge.getY() + 0.59F * badgeHeight - scaledIconHeight / 2.0F);
			if(animate) {
				this.badgeGroup.clearActions();
				this.badgeGroup.setY(0.0F);
				if(this.data.levelKey.equals("rb-223")) {
					this.readyBadge.setY((float)(this.originY + this.height) + this.labelOffset + (float)(this.height / 3));
				} else {
					this.readyBadge.setY((float)(this.originY + this.height) + this.labelOffset);
				}

				this.iconImage.setY(this.readyBadge.getY() + 0.59F * badgeHeight - scaledIconHeight / 2.0F);
				// The group bobs 21 pixels up and back over 5 s.
				this.badgeGroup.addAction(Actions.parallel(Actions.fadeIn(1.0F), Actions.sequence(Actions.moveBy(0.0F, 21.0F, 2.5F, Interpolation.sine), Actions.moveBy(0.0F, -21.0F, 2.5F, Interpolation.sine))));
			}

			this.barBounds.setPosition(this.readyBadge.getX(), this.readyBadge.getY());
			// top is raised by the badge height; collectBadge lowers it by the same amount.
			this.top = (int)((float)this.top + (badgeHeight + this.labelOffset));
		}
	}

	/**
	 * Same badge layout as showReadyBadge, but with a "bullseye-" icon for target, no rank check
	 * and no change to stalled. show false only empties the badge group.
	 */
	public void showTargetBadge(int target, boolean animate, boolean show) {
		if(this.barBounds == null) {
			this.barBounds = new Polygon(new float[]{58.0F, 0.0F, 116.0F, 32.0F, 116.0F, 130.0F, 0.0F, 130.0F, 0.0F, 32.0F});
		}

		if(this.badgeGroup == null) {
			this.badgeGroup = new Group();
		}

		this.badgeGroup.clear();
		this.badgeGroup.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		if(show) {
			if(this.readyBadge == null) {
				this.readyBadge = new Image(this.assets.atlas.findRegion("resourceready"));
			} else {
				this.readyBadge.setVisible(true);
				this.readyBadge.clear();
				this.readyBadge.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}

			float badgeWidth = this.readyBadge.getWidth();
			float badgeHeight = this.readyBadge.getHeight();
			if(this.iconImage != null) {
				this.iconImage.clear();
				this.iconImage.setVisible(false);
				this.iconImage.remove();
				this.iconImage = null;
			}

			this.iconImage = new Image(this.assets.atlas.findRegion("bullseye-" + target));
			float maxIconWidth = (float)((int)(0.75F * badgeWidth));
			float maxIconHeight = (float)((int)(0.61F * badgeHeight));
			float iconWidth = this.iconImage.getWidth();
			float iconHeight = this.iconImage.getHeight();
			if(iconWidth > iconHeight) {
				this.iconImage.setWidth(maxIconWidth);
				this.iconImage.setHeight(maxIconWidth / iconWidth * iconHeight);
			} else {
				this.iconImage.setWidth(maxIconHeight / iconHeight * iconWidth);
				this.iconImage.setHeight(maxIconHeight);
			}

			float scaledIconWidth = this.iconImage.getWidth();
			float scaledIconHeight = this.iconImage.getHeight();
			this.badgeGroup.addActor(this.readyBadge);
			this.badgeGroup.addActor(this.iconImage);
			this.root.addActor(this.badgeGroup);
			this.labelOffset = 0.0F;
			this.readyBadge.setX((float)(this.originX + this.width / 2) - badgeWidth / 2.0F);
			this.readyBadge.setY((float)(this.originY + this.height) + this.labelOffset);
			this.iconImage.setX(this.readyBadge.getX() + badgeWidth / 2.0F - scaledIconWidth / 2.0F);
			this.iconImage.setY(this.readyBadge.getY() + 0.59F * badgeHeight - scaledIconHeight / 2.0F);
			this.barBounds.setPosition(this.readyBadge.getX(), this.readyBadge.getY());
			if(animate) {
				this.readyBadge.setY((float)(this.originY + this.height));
				this.barBounds.setPosition(this.readyBadge.getX(), this.readyBadge.getY());
				this.iconImage.setY(this.readyBadge.getY() + 0.59F * badgeHeight - scaledIconHeight / 2.0F);
				this.badgeGroup.addAction(Actions.parallel(Actions.fadeIn(1.0F), Actions.sequence(Actions.moveBy(0.0F, 21.0F, 2.5F, Interpolation.sine), Actions.moveBy(0.0F, -21.0F, 2.5F, Interpolation.sine))));
			}

			this.top = (int)((float)this.top + (badgeHeight + this.labelOffset));
		}
	}

	/**
	 * Only a placed, idle building with data.index -1 can be dragged. Without a drag group,
	 * dragging is still set and the sound plays, but nothing moves.
	 */
	public void startDrag(int x, int y) {
		if(!this.busy && this.placed && this.data.index == -1) {
			// Takes a merge worker slot for the whole drag; endDrag gives it back by setting -1.
			this.actionIndex = this.board.findFreeSlot();
			int offsetY = y - this.originY;
			this.ghostOffsetX = (int)((float)this.originX - this.board.tapHighlight.getX());
			this.ghostOffsetY = (int)((float)this.originY - this.board.tapHighlight.getY());
			this.dragStartX = this.originX;
			this.dragStartY = this.originY;
			this.dragOffsetX = (float)(x - this.originX);
			this.dragOffsetY = (float)offsetY;
			if(this.dragGroup != null) {
				this.dragImage.setVisible(true);
				this.mainImage.setVisible(false);
				if(this.shadowImage != null) {
					this.shadowImage.setVisible(false);
				}

				if(this.rayImage != null) {
					this.rayImage.setVisible(false);
					this.rayOverlay.setScale(this.rayImage.getScaleX(), this.rayImage.getScaleY());
				}

				this.board.upperLayer.addActor(this.dragGroup);
				if(!this.hasShadow) {
					this.dragGroup.setX(this.mainImage.getX());
					this.dragGroup.setY(this.mainImage.getY());
				} else {
					this.dragGroup.setX(this.shadowImage.getX());
					this.dragGroup.setY(this.shadowImage.getY());
				}

				this.dragGroup.setVisible(true);
				this.tileCursor.setVisible(false);
				this.tileCursor.remove();

				// A fresh cursor image replaces the board's showTile on each drag and goes under
				// the group in the upper layer (z 0 under 5).
				this.board.showTile = new Image(this.assets.atlas.findRegion("showtile"));
				this.tileCursor = this.board.showTile;
				this.board.upperLayer.addActor(this.tileCursor);
				this.tileCursor.setZIndex(0);
				this.dragGroup.setZIndex(5);
				this.tileCursor.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				this.tileCursor.setVisible(true);
				this.tileCursor.setX(this.dragGroup.getX() - (float)this.ghostOffsetX);
				this.tileCursor.setY(this.dragGroup.getY() - (float)this.ghostOffsetY + 4.0F);

				// The ray overlay goes to the ray's screen spot, 6 pixels left, in group-local
				// coordinates.
				if(this.rayOverlay != null) {
					this.rayOverlay.remove();
					this.rayOverlay.setPosition((float)(this.getScreenX() - 6) - this.dragGroup.getX(), (float)this.getScreenY() - this.dragGroup.getY());
					this.dragGroup.addActor(this.rayOverlay);
					this.rayOverlay.setVisible(true);
				}

				// Type 14 side image and particles, and mark 18 particles, move into the drag
				// group. Their screen positions are turned into group-local ones by subtracting
				// the group position, so they travel with it.
				if(this.buildingType == 14) {
					this.sideImage.remove();
					this.sideImage.setX(this.sideImage.getX() - this.dragGroup.getX());
					this.sideImage.setY(this.sideImage.getY() - this.dragGroup.getY());
					this.dragGroup.addActor(this.sideImage);

					for(int index = 0; index < 4; ++index) {
						this.particles[index].remove();
						this.particles[index].setX(this.particles[index].getX() - this.dragGroup.getX());
						this.particles[index].setY(this.particles[index].getY() - this.dragGroup.getY());
						this.dragGroup.addActor(this.particles[index]);
					}
				}

				if(this.buildingType == 18) {
					for(int index = 0; index < 10; ++index) {
						this.particles[index].remove();
						this.particles[index].setX(this.particles[index].getX() - this.dragGroup.getX());
						this.particles[index].setY(this.particles[index].getY() - this.dragGroup.getY());
						this.dragGroup.addActor(this.particles[index]);
					}
				}
			}

			this.game.saveManager.playSound("yes");
			this.dragging = true;
		}
	}
}
