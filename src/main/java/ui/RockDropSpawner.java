/*
 * Runs a single rock drop: a free cell near the view centre is marked with a badge and a pulsing
 * ground target, and four seconds later a carrier brings a rock to it, releases it and leaves. The
 * constructor picks the cell, updates resource counters, builds a scaled rock tile with its image
 * detached, and points the camera at it. update must be called every frame while it returns true;
 * it spawns the carrier, re-anchors the tile image when the rock is released, and ends by clearing
 * the target once the carrier has returned.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class RockDropSpawner {
	// marks a free cell with a ground target, then a carrier drops a rock onto it

	private GameScreen game;
	public CellIndex position;
	/**
	 * world.now time in milliseconds at which the carrier is spawned, four seconds after
	 * construction.
	 */
	public long spawnTime;
	public boolean active = false;
	public boolean dropping = false;
	/**
	 * 0 until the carrier reaches stage 5, then now + 250, so the rock is released a quarter
	 * second later.
	 */
	private long holdUntil = 0;
	private CreatureActor drop;
	private Image targetImage;
	/**
	 * Marks that the camera has already moved to the target, which happens only once.
	 */
	private boolean triggered = false;

	private int kind = 0;
	public boolean landed = false;
	private int variant;
	/**
	 * Per-cell value from tileCost, applied both to the cell's tile and to the rock the carrier
	 * holds.
	 */
	private float scale = 1;
	/**
	 * Seconds of carrier updates before the chatter sound plays: 2.25 while approaching, 1.45
	 * after the release.
	 */
	private float elapsedLimit = 2.25f;
	private float elapsed = 0;
	private boolean soundPlayed;

	public RockDropSpawner(GameScreen game) {
		this.game = game;
		if (game.world.positioner == null) game.world.positioner = new TargetFinder(game);
		position = game.world.positioner.findFreeSpotNear(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2);
		// Needs both a free cell and an unflagged game; otherwise active stays false and nothing
		// is marked.
		if (position.row != -1 && !game.isFlagged) {
			game.level.board.hideTiles();
			active = true;
			spawnTime = 4000 + game.world.now;
			variant = 1;
			game.world.tileGrid.cells[position.row][position.col].data.index = variant;
			game.world.tileGrid.cells[position.row][position.col].showTargetBadge(variant, true, false);
			setupTarget();
			game.level.focusCamera(position.row, position.col);
			game.gameState.show(game.settings.colorTeal + " " + game.settings.colorTeal + " " + game.settings.colorTeal);
		}
	}

	private void setupTarget() {
		game.resourceState.freeSlotCount--;
		game.resourceState.startTime = game.world.now;
		kind = game.seededRandom.nextInt(3);
		game.world.tileGrid.cells[position.row][position.col].build(position.row, position.col, 1, "rk-" + kind);
		// A random 0 or 1 capped by nextLevel, so a nextLevel of 0 always gives 0.
		game.world.tileGrid.cells[position.row][position.col].data.choice = Math.min(game.world.tileGrid.cells[position.row][position.col].data.nextLevel, game.seededRandom.nextInt(2));
		scale = game.tileCost(position.row, position.col);
		game.world.tileGrid.cells[position.row][position.col].applyScale(scale);
		// Detaches the tile image so only the carried rock is visible; it is re-added to the cell
		// root when the rock lands.
		game.world.tileGrid.cells[position.row][position.col].mainImage.setVisible(false);
		game.world.tileGrid.cells[position.row][position.col].mainImage.remove();

		targetImage = new Image(game.saveManager.atlas.findRegion("groundtarget-" + variant));
		targetImage.setOrigin(targetImage.getWidth() / 2f, targetImage.getHeight() / 2f);
		game.world.hintLayer.addActor(targetImage);
		targetImage.setX(game.world.tileX(position.row, position.col));
		targetImage.setY(game.world.tileY(position.row, position.col) + 4);
		animateTarget();
		game.resourceState.addCheapCount(1);
		soundPlayed = false;
		elapsed = 0;
		elapsedLimit = 2.25f;
	}

	private void animateTarget() {
		// Same pulse as the gift targets: 1/8 to 2x over 2.5 s, fading from 0.85 s, restarted only
		// once the previous one has finished.
		if (!targetImage.hasActions()) {
			targetImage.setScale(0.125f, 0.125f);
			targetImage.setColor(1, 1, 1, 1);
			targetImage.addAction(Actions.parallel(Actions.sequence(Actions.delay(0.85f), Actions.fadeOut(1.65f)), Actions.scaleTo(2, 2, 2.5f)));
		}
	}

	public void clearTarget() {
		if (targetImage != null) {
			targetImage.clear();
			targetImage.setVisible(false);
			targetImage.remove();
			targetImage = null;
		}
		if (drop != null) {
			drop.dispose();
			drop = null;
		}
		// Shows the cell's tile image again and refreshes the cell's visibility before the
		// position is dropped.
		if (position != null) {
			game.world.tileGrid.cells[position.row][position.col].mainImage.setVisible(true);
			game.world.tileGrid.cells[position.row][position.col].updateVisibility(true);
		}
		position = null;
	}

	public boolean update(float delta) {
		// spawnDrop sets dropping once now passes spawnTime, so this branch only runs when no
		// carrier could be created. update relies on not being called after it returns false,
		// since targetImage and position are then null.
		if (!dropping && game.world.now > spawnTime + 250) {
			targetImage.clear();
			targetImage.setVisible(false);
			targetImage.remove();
			active = false;
			clearTarget();
		} else {
			if (!dropping && game.world.now > spawnTime) {
				spawnDrop();
			}
			if (!triggered) {
				// costTo is taken as seconds: a cost of 2 moves the camera 2000 ms before
				// spawnTime.
				if ( game.world.now > spawnTime - (long)(game.level.costTo(position.row, position.col) * 1000)) {
					triggered = true;
					game.level.stopEffects(); // done once
					game.level.focusCamera(position.row, position.col);
				}
			}
			if (dropping) {
				drop.update(delta);
				if (!soundPlayed) {
					elapsed += delta;
					if (elapsed > elapsedLimit) {
						soundPlayed = true;
						// Chatter is always taken from the third entry of petOrder.
						game.saveManager.playSound(PetView.petOrder[2] + "-" + game.seededRandom.nextInt(PetView.chatterCounts[PetView.petOrder[2]]));
					}
				}
			}
			// && binds tighter than ||: the pulse restarts while not dropping, or while the
			// carrier is at stage 0 in mode 5.
			if (drop != null && drop.currentStage == 0 && drop.mode == 5 || !dropping) {
				animateTarget();
			}
			if (dropping) {
				// Stage 5 matches the mode passed to startMove in spawnDrop and is the release
				// step.
				if (drop.currentStage == drop.mode) {
					if (drop.currentStage == 5) {
						if (holdUntil == 0) {
							holdUntil = game.world.now + 250;
						} else if (game.world.now > holdUntil) {
							// rock landed: move the tile image from the carrier back onto the cell and settle it
							landed = true;
							game.world.tileGrid.cells[position.row][position.col].data.index = -1;
							drop.accessory.clearActions();
							game.world.tileGrid.cells[position.row][position.col].mainImage.setX(drop.bodyGroup.getX() + drop.accessory.getX() - game.world.tileGrid.cells[position.row][position.col].root.getX());
							game.world.tileGrid.cells[position.row][position.col].mainImage.setY(drop.bodyGroup.getY() + drop.accessory.getY() - game.world.tileGrid.cells[position.row][position.col].root.getY());
							game.world.tileGrid.cells[position.row][position.col].mainImage.setOrigin(game.world.tileGrid.cells[position.row][position.col].mainImage.getWidth() / 2, game.world.tileGrid.cells[position.row][position.col].mainImage.getHeight() / 2);
							game.world.tileGrid.cells[position.row][position.col].mainImage.setRotation(drop.bodyGroup.getRotation() + drop.accessory.getRotation());
							// Puts back the tile image detached in setupTarget, at the carrier's
							// position, so it can settle onto the cell.
							game.world.tileGrid.cells[position.row][position.col].root.addActor(game.world.tileGrid.cells[position.row][position.col].mainImage);
							game.world.tileGrid.cells[position.row][position.col].mainImage.setVisible(true);
							game.world.hideTiles();
							// Over 0.5 s the rock turns upright and slides to the cell origin,
							// with no shadow offset.
							game.world.tileGrid.cells[position.row][position.col].mainImage.addAction(Actions.parallel(
								Actions.rotateTo(0, 0.5f),
								Actions.moveTo(game.world.tileGrid.cells[position.row][position.col].originX,
									game.world.tileGrid.cells[position.row][position.col].originY, 0.5f)
							));
							drop.accessory.setVisible(false);
							drop.accessory.remove();
							// Sends the carrier away; when it is back at stage 0 with no body
							// actions, the branch below clears the target and ends the drop.
							drop.startMove(position.row, position.col, 0);
							game.saveManager.playSound("rockdrop");
							soundPlayed = false;
							elapsed = 0;
							elapsedLimit = 1.45f;
						}
					} else if (drop.currentStage == 0 && !drop.bodyGroup.hasActions()) {
						clearTarget();
						dropping = false;
						active = false;
					}
				}
			}
		}
		// False once the drop has ended or a carrier could not be created.
		return active;
	}

	public void spawnDrop() {
		if (position.row != -1) {
			if (game.world != null && game.world.overlayLayer != null) {
				// The carrier is created with 5, matching the stage value checked in update.
				drop = new CreatureActor(game, game.world.overlayLayer, 5, game.world);
				drop.startMove(position.row, position.col, 5);
				drop.setScaledAccessory(kind, scale);
				dropping = true;
			} else {
				// With no overlay layer, the drop is abandoned here, and the next update after
				// spawnTime + 250 clears the target.
				active = false;
			}
		}
	}
}
