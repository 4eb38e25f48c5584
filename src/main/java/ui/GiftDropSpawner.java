/*
 * Runs a three-part gift drop: ground targets are placed on three formation cells, a carrier is
 * spawned for each at a staggered time, and each carrier flies in, releases its gift onto the cell
 * and leaves. The constructor picks the cells, hides their tile images, marks them with a target
 * badge and a pulsing ground image, and points the camera at them. update must be called every
 * frame; it moves each slot from waiting to carrying, landing, returning and finished, and returns
 * true while any slot is unfinished. The three slots share the arrays below by index, and a single
 * chatter timer that only slot 2 advances.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class GiftDropSpawner {
	// marks three cells with ground targets, then a carrier drops a gift onto each in turn

	private GameScreen game;
	/**
	 * One cell per slot; clearTarget nulls an entry, and finished[i] then keeps update from
	 * reading it again.
	 */
	public CellIndex[] targets = new CellIndex[3];
	/**
	 * world.now time in milliseconds at which each carrier is spawned; if a slot still has no
	 * carrier 250 ms after it, the slot is cleared.
	 */
	public long[] dropTimes = new long[3];
	public boolean[] active = new boolean[3];
	/**
	 * Stays 0 until the carrier first reaches the drop step, then becomes now + 250, so the gift
	 * is released a quarter second later.
	 */
	private long[] holdUntil = new long[3];
	private CreatureView[] drops = new CreatureView[3];
	private Image[] targetImages = new Image[3];
	private boolean[] finished = new boolean[3];
	/**
	 * Set when the gift has left the carrier; from then on update flags the cell as soon as its
	 * settle animation ends.
	 */
	private boolean[] dropped = new boolean[3];
	public boolean hasPending = false;
	/**
	 * Shared by all slots, so the camera is moved to an upcoming drop only once.
	 */
	private boolean focusSet = false;
	private int level;

	/**
	 * Seconds of carrier updates before slot 2 plays a chatter sound: 2.25 while it approaches,
	 * 1.5 after its gift is released.
	 */
	private float triggerTime = 2.25f;
	private float elapsed = 0;
	private boolean triggered = false;

	private int variant;
	private int phase;

	public GiftDropSpawner(GameScreen game, int levelId, int variant) {
		this.game = game;
		this.variant = variant;
		this.level = levelId;
		if (game.world.positioner == null) game.world.positioner = new TargetFinder(game);
		targets = game.world.positioner.findFormationSlots(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2, variant);
		// A row of -1 means no formation was found; nothing is marked and hasPending stays false.
		if (targets[0].row != -1) {
			game.level.board.hideTiles();
			hasPending = true;
			phase = 2;
			for (int i = 0; i < 3; i++) {
				// Staggered so slot 0 drops last: with now 10000 the times are 14000, 12625
				// and 11250.
				dropTimes[i] = 4000 + game.world.now - i * 1375;
				game.world.tileGrid.cells[targets[i].row][targets[i].col].data.index = phase;
				game.world.tileGrid.cells[targets[i].row][targets[i].col].showTargetBadge(phase, true, false);
				setupTarget(i);
			}
			// focus on the targets' center when one of them is near it, else on the first target
			int avgRow = 0, avgCol = 0;
			for (int i = 0; i < 3; i++) {
				avgRow += targets[i].row;
				avgCol += targets[i].col;
			}
			// Integer division truncates, so rows 10, 12 and 15 give avgRow 12.
			avgRow /= 3;
			avgCol /= 3;
			boolean isNear = false;
			for (int i = 0; i < 3; i++) {
				// A target counts as near when its row lies strictly within half of visibleCols of
				// avgRow and its col strictly within half of visibleRows of avgCol.
				if (targets[i].row > avgRow - game.world.visibleCols / 2 && targets[i].row < avgRow + game.world.visibleCols / 2 &&
					targets[i].col > avgCol - game.world.visibleRows / 2 && targets[i].col < avgCol + game.world.visibleRows / 2) {
					isNear = true;
				}
			}
			if (isNear) {
				game.level.focusCamera(avgRow, avgCol);
			} else {
				game.level.focusCamera(targets[0].row, targets[0].col);
			}
		}
	}

	private void setupTarget(int i) {
		// Builds the tile now but makes its images fully transparent, so only the ground target
		// shows until the gift lands.
		game.world.tileGrid.cells[targets[i].row][targets[i].col].build(targets[i].row, targets[i].col, 1, "rs-" + variant);
		game.world.tileGrid.cells[targets[i].row][targets[i].col].buildingType = 4;
		game.world.tileGrid.cells[targets[i].row][targets[i].col].data.index = phase;
		game.world.tileGrid.cells[targets[i].row][targets[i].col].data.flagged = false;
		game.world.tileGrid.cells[targets[i].row][targets[i].col].mainImage.setColor(1, 1, 1, 0);
		game.world.tileGrid.cells[targets[i].row][targets[i].col].shadowImage.setColor(1, 1, 1, 0);

		targetImages[i] = new Image(game.saveManager.atlas.findRegion("groundtarget-" + phase));
		targetImages[i].setOrigin(targetImages[i].getWidth() / 2f, targetImages[i].getHeight() / 2f);
		game.world.hintLayer.addActor(targetImages[i]);
		targetImages[i].setX(game.world.tileX(targets[i].row, targets[i].col));
		targetImages[i].setY(game.world.tileY(targets[i].row, targets[i].col) + 4);
		animateTarget(i);
		// Resets the shared chatter timer; the constructor calls this once per slot and every call
		// leaves the same values.
		triggered = false;
		elapsed = 0;
		triggerTime = 2.25f;
	}

	private void animateTarget(int i) {
		// Restarts the pulse only after the previous one has finished, so calling this every frame
		// does not stack actions; the image grows from 1/8 to 2x over 2.5 s while a fade starting
		// at 0.85 s and lasting 1.65 s ends at the same moment.
		if (!targetImages[i].hasActions()) {
			targetImages[i].setScale(0.125f, 0.125f);
			targetImages[i].setColor(1, 1, 1, 1);
			targetImages[i].addAction(Actions.parallel(Actions.sequence(Actions.delay(0.85f), Actions.fadeOut(1.65f)), Actions.scaleTo(2, 2, 2.5f)));
		}
	}

	private void clearTarget(int i) {
		if (targets[i] != null && targets[i].row != -1) {
			// The cell is restored only when it is placed, not busy and its buildingType is not 5;
			// the image, carrier and target entry are released in every case.
			if (game.world.tileGrid.cells[targets[i].row][targets[i].col].placed && !game.world.tileGrid.cells[targets[i].row][targets[i].col].busy) {
				if (game.world.tileGrid.cells[targets[i].row][targets[i].col].buildingType != 5 && game.world.tileGrid.cells[targets[i].row][targets[i].col].buildingType != 5) {
					game.world.tileGrid.cells[targets[i].row][targets[i].col].buildingType = 999;
					game.world.tileGrid.cells[targets[i].row][targets[i].col].data.flagged = true;
					game.world.tileGrid.cells[targets[i].row][targets[i].col].mainImage.setColor(1, 1, 1, 1);
					game.world.tileGrid.cells[targets[i].row][targets[i].col].shadowImage.setColor(1, 1, 1, 1);
					game.world.tileGrid.cells[targets[i].row][targets[i].col].data.index = -1;
					game.world.tileGrid.cells[targets[i].row][targets[i].col].updateVisibility(true);
				}
			}
		}
		if (targetImages[i] != null) {
			targetImages[i].clear();
			targetImages[i].setVisible(false);
			targetImages[i].remove();
			targetImages[i] = null;
		}
		if (drops[i] != null) {
			drops[i].dispose();
			drops[i] = null;
		}
		targets[i] = null;
	}

	public boolean update(float delta) {
		for (int i = 0; i < 3; i++) {
			// Once the settle animation started at landing has ended, the cell gets buildingType
			// 999 and is flagged, unless it is already 999 or 5.
			if (drops[i] != null && dropped[i]) {
				if (game.world.tileGrid.cells[targets[i].row][targets[i].col].mainImage != null && !game.world.tileGrid.cells[targets[i].row][targets[i].col].mainImage.hasActions()) {
					if (game.world.tileGrid.cells[targets[i].row][targets[i].col].buildingType != 999 && game.world.tileGrid.cells[targets[i].row][targets[i].col].buildingType != 5) {
						game.world.tileGrid.cells[targets[i].row][targets[i].col].buildingType = 999;
						game.world.tileGrid.cells[targets[i].row][targets[i].col].data.flagged = true;
					}
				}
			}
			// spawnDrop normally sets active as soon as now passes dropTimes[i], so this branch
			// only catches a slot whose carrier could not be created, 250 ms after its time.
			if (targetImages[i] != null && !active[i] && game.world.now > dropTimes[i] + 250) {
				targetImages[i].clear();
				targetImages[i].setVisible(false);
				targetImages[i].remove();
				finished[i] = true;
				clearTarget(i);
				finished[i] = true;
			} else {
				if (!finished[i] && !active[i] && game.world.now > dropTimes[i]) {
					spawnDrop(i);
				}
				// costTo is taken as seconds: with a cost of 1.5 and a drop time of 14000, the
				// camera moves once now passes 12500.
				if (!focusSet && !finished[i] && game.world.now > dropTimes[i] - (long) (game.level.costTo(targets[i].row, targets[i].col) * 1000)) {
					focusSet = true;
					game.level.stopEffects();
					game.level.focusCamera(targets[i].row, targets[i].col);
				}
				if (active[i]) {
					drops[i].update(delta);
					// Slot 2 has the earliest drop time, so its carrier alone drives the chatter
					// timer.
					if (i == 2 && !triggered) {
						elapsed += delta;
						if (elapsed > triggerTime) {
							triggered = true;
							game.saveManager.playSound(PetView.petOrder[level] + "-" + game.seededRandom.nextInt(PetView.chatterCounts[PetView.petOrder[level]]));
						}
					}
				}
				if (!finished[i]) {
					// && binds tighter than ||, so the pulse is restarted while no carrier is
					// active, or while the carrier is in state 0 with action 4.
					if (drops[i] != null && drops[i].state == 0 && drops[i].action == 4 || !active[i]) {
						animateTarget(i);
					}
				}
				if (!finished[i]) {
					// state equal to action means the carrier has reached the step it was asked
					// for: 4 is the drop step and 0 the step set after release.
					if (active[i] && drops[i].state == drops[i].action) {
						if (drops[i].state == 4) {
							// The first matching frame only starts the hold; the release happens
							// on the first frame after it.
							if (holdUntil[i] == 0) {
								holdUntil[i] = game.world.now + 250;
							} else if (game.world.now > holdUntil[i]) {
								// gift landed: move the tile image from the carrier onto the cell and settle it
								dropped[i] = true;
								game.world.tileGrid.cells[targets[i].row][targets[i].col].data.index = -1;
								drops[i].accessory.clearActions();
								// Carrier body plus accessory offset, minus the cell root, puts
								// the tile image in cell-root space exactly where the carrier was
								// holding the gift.
								game.world.tileGrid.cells[targets[i].row][targets[i].col].mainImage.setX(drops[i].bodyGroup.getX() + drops[i].accessory.getX() - game.world.tileGrid.cells[targets[i].row][targets[i].col].root.getX());
								game.world.tileGrid.cells[targets[i].row][targets[i].col].mainImage.setY(drops[i].bodyGroup.getY() + drops[i].accessory.getY() - game.world.tileGrid.cells[targets[i].row][targets[i].col].root.getY());
								game.world.tileGrid.cells[targets[i].row][targets[i].col].mainImage.setOrigin(game.world.tileGrid.cells[targets[i].row][targets[i].col].mainImage.getWidth() / 2, game.world.tileGrid.cells[targets[i].row][targets[i].col].mainImage.getHeight() / 2);
								game.world.tileGrid.cells[targets[i].row][targets[i].col].mainImage.setRotation(drops[i].bodyGroup.getRotation() + drops[i].accessory.getRotation());
								game.world.tileGrid.cells[targets[i].row][targets[i].col].mainImage.setColor(1, 1, 1, 1);
								game.world.tileGrid.cells[targets[i].row][targets[i].col].shadowImage.setColor(1, 1, 1, 0);
								game.world.tileGrid.cells[targets[i].row][targets[i].col].shadowImage.addAction(Actions.fadeIn(0.5f));
								game.world.hideTiles();
								// Over 0.5 s the gift turns upright and slides to the cell origin
								// raised by the shadow height, while the shadow fades in.
								game.world.tileGrid.cells[targets[i].row][targets[i].col].mainImage.addAction(Actions.parallel(
									Actions.rotateTo(0, 0.5f),
									Actions.moveTo(game.world.tileGrid.cells[targets[i].row][targets[i].col].originX,
										game.world.tileGrid.cells[targets[i].row][targets[i].col].originY + game.world.tileGrid.cells[targets[i].row][targets[i].col].shadowImage.getHeight(), 0.5f)
								));
								drops[i].accessory.setVisible(false);
								drops[i].accessory.remove();
								// Sends the carrier off with action 0; when it is back in state 0
								// with no body actions, the branch below finishes the slot.
								drops[i].startMove(targets[i].row, targets[i].col, 0);
								game.saveManager.playSound("giftdrop");
								if (i == 2) {
									triggered = false;
									elapsed = 0;
									triggerTime = 1.5f;
								}
							}
						} else if (!finished[i] && drops[i].state == 0 && !drops[i].bodyGroup.hasActions()) {
							clearTarget(i);
							active[i] = false;
							finished[i] = true;
						}
					}
				}
			}
		}
		// Recomputed every frame, so it is true exactly while some slot is unfinished; it is also
		// the return value.
		hasPending = false;
		for (int i = 0; i < 3; i++) {
			if (!finished[i]) {
				hasPending = true;
			}
		}
		return hasPending;
	}

	public void spawnDrop(int i) {
		if (targets[i].row != -1) {
			if (game.world != null && game.world.overlayLayer != null) {
				drops[i] = new CreatureView(game, game.world.overlayLayer, level, game.world);
				drops[i].startMove(targets[i].row, targets[i].col, 4);
				drops[i].setAccessory(variant);
				active[i] = true;
			} else {
				// Leaves the slot inactive; update later overwrites hasPending and clears this
				// slot 250 ms after its drop time.
				hasPending = false;
			}
		}
	}

	public void dispose() {
		// Releases every slot through clearTarget, restoring the cells that meet its conditions.
		for (int i = 0; i < 3; i++) {
			clearTarget(i);
		}
		targets = null;
	}
}
