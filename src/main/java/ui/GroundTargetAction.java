/*
 * Drives one timed ground attack on a board cell. It marks the cell with a pulsing target image
 * and spawns a creature attacker once the deadline passes. It then watches the attacker's stage
 * and mode to reset, capture or release the cell. A constructor picks the cell and the deadline,
 * and the owner then calls update each frame until it returns false; expire ends the action early.
 * The cell's data index holds the target kind while targeted and is set to -1 on resolution, and
 * release resets the cell unless that already happened, removes the image and disposes the
 * attacker.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class GroundTargetAction {
	private GameScreen game;
	private int targetKind;						// current kind of target
	public CellIndex cell;						// current target in cell-coordinates
	public boolean running = false;				// true when running
	public boolean attackStarted = false;		// true once the attacker is spawned
	private Image targetImage;					// current image depending upon level
	/**
	 * A zero value means the 250 ms resolution wait has not begun.
	 */
	private long resolveTime = 0;				// time at which the attack on the cell resolves
	private boolean alertSent = false;		// true once the camera was focused near the deadline
	private boolean attackIssued = false;		// true once the cell has been reset
	public boolean resolved = false;			// true once the attack reached the cell
	private CreatureActor attacker;			// attacker actor
	
	public long deadline;						// expire at this time
	
	/**
	 * Seconds of attack time before the charge sound plays; showTargetImage sets 2.25 and
	 * resolution sets 3.25.
	 */
	private float chargeThreshold = 2.25f;
	private float elapsed = 0;
	private boolean chargeDone = false;
	
	/**
	 * Picks the cell of kind 3 nearest the centre of the visible area and, unless the game is
	 * flagged, starts a five-second countdown on it; if no cell is found or the game is flagged,
	 * running stays false and nothing is shown.
	 */
	public GroundTargetAction(GameScreen parent) {
		game = parent;
		TileBoard world = game.world;
		
		// The finder is created lazily and kept on the board for later targets.
		if(world.positioner == null)
			world.positioner = new TargetFinder(game);
		
		cell = world.positioner.findNearestOfKind3(world.viewCol+world.visibleCols / 2, world.viewRow + world.visibleRows / 2);
		if(cell.row != -1) {
			if(!game.isFlagged) {
				game.level.board.hideHighlights();	// hide other markers
				running = true;
				int level = 1;
				deadline = world.now + 5000;
	
				targetKind = level;						// prepare the target grid
				Cell2[][] tree = world.tileGrid.cells;
				// Tags the cell with the target kind; resolution clears it back to -1.
				tree[cell.row][cell.col].data.index = level;
				
				showTargetImage();
				game.level.focusCamera(cell.row, cell.col);
				game.gameState.show(game.settings.colorTeal+" "+game.settings.NON_DIGITS);
			}
		}
	}
	
	/**
	 * Also restarts the charge timer, so the sound delay counts from a fresh 2.25 s.
	 */
	private void showTargetImage() {
		game.resourceState.startTime = game.world.now;
		targetImage = new Image(game.saveManager.atlas.findRegion("groundtarget-"+targetKind));
		targetImage.setOrigin(targetImage.getWidth()/2, targetImage.getHeight()/2);
		game.world.hintLayer.addActor(targetImage);
		targetImage.setX(game.world.tileX(cell.row, cell.col));
		targetImage.setY(game.world.tileY(cell.row, cell.col)+4);
		playFadeAnimation();
		
		chargeDone = false;
		elapsed = 0;
		chargeThreshold = 2.25f;
	}
	
	private void playFadeAnimation() {
		// Restarts only when the previous cycle has finished, so calling this every frame loops a
		// 2.5 s pulse: the image grows from 1/8 to double size and fades out after 0.85 s.
		if(!targetImage.hasActions()) {
			targetImage.setScale(1.f / 8, 1.f / 8);
			targetImage.setColor(1, 1, 1, 1);
			targetImage.addAction(Actions.parallel(
				Actions.sequence(Actions.delay(0.85f), Actions.fadeOut(0.5f)),
				Actions.scaleTo(2, 2, 2.5f)
			));
		}		
	}
	
	public boolean update(float delta) {
		// Reached only when no attacker was spawned in the 250 ms after the deadline, for instance
		// when spawnAttacker found no overlay layer; the target is then dropped.
		if(!(attackStarted) && game.world.now >  deadline + 250) {
			targetImage.clear();
			targetImage.setVisible(false);
			targetImage.remove();
			running = false;
			release();
		}
		else {
			if(!(attackStarted) && game.world.now >  deadline) 
				spawnAttacker();
			
			// shortly before the deadline, focus the camera on the target
			if(!(alertSent))
				if(game.world.now > deadline - (long)(1000*game.level.costTo(cell.row, cell.col))) {

					// The lead time scales with costTo: a cost of 1.5 focuses the camera 1500 ms
					// before the deadline.
					alertSent = true;
					game.level.stopEffects();
					game.level.focusCamera(cell.row, cell.col);
				}
			
			if(attackStarted) {
				attacker.update(delta);
				
				// elapsed grows only while the attacker exists, so the sound plays once,
				// chargeThreshold seconds into the attack or after resolution.
				if(!(chargeDone) && (elapsed += delta) > chargeThreshold) {
					chargeDone = true;
					int layerIndex = 2;
					int variantIndex = PetView.chatterCounts[PetView.petOrder[layerIndex]];
					// Picks a random variant from the chatter count of the creature at position 2
					// of petOrder.
					int randomIndex = game.seededRandom.nextInt(variantIndex);
					
					game.saveManager.playSound(PetView.petOrder[layerIndex]+"-"+randomIndex);
				}
			}
			
			// keep looping the target
			if((attacker != null && attacker.currentStage == 0 && attacker.mode == 6) || !(attackStarted))
				playFadeAnimation();
				
			// destroy the shadow / growing image when the attack sequence actually starts
			if(attacker != null && attacker.currentStage == 2 && attacker.mode == 0 && !(attackIssued)) {
				// At stage 2 with mode 0 the cell is reset once its shadow stops animating; a busy
				// cell or one without a shadow is only marked as handled, so no reset is attempted
				// later.
				Cell2[][]dim = game.world.tileGrid.cells;

				
				Cell2 g = dim[cell.row][cell.col];
				if(!(g.busy)) {
					
					if(g.shadowImage != null) {
						
						if(!(g.shadowImage.hasActions())) {
							attackIssued = true;
							dim[cell.row][cell.col].reset(true, true);
							dim[cell.row][cell.col].notifyBoard();
						}
					}
					else
						attackIssued = true;
				}
				else
					attackIssued = true;
			}

			// once the attacker settles, resolve the attack on the cell or finish
			if(attackStarted) {
				CreatureActor attacker = this.attacker;
				if(attacker.currentStage == attacker.mode) {
					if(attacker.currentStage == 6) {
						// The cell resolves 250 ms after the attacker first reaches stage 6 in
						// mode 6.
						if(resolveTime == 0)
							resolveTime = game.world.now + 250;
						else {
							if(game.world.now > resolveTime) {
								resolved = true;
								Cell2[][] tree = game.world.tileGrid.cells;
								TileState data = tree[cell.row][cell.col].data;
								data.index = -1;
								attacker.setAccessoryImage(data.levelKey);
								attacker.accessory.setRotation(22.5f);
								Actor child = attacker.accessory;
								// Places the accessory relative to the body group so it sits over
								// the cell: with originX 300, body x 200 and width 40, x = 100 - 6
								// - 20 = 74.
								child.setX(-(attacker.bodyGroup.getX() - tree[cell.row][cell.col].originX) - 6 - tree[cell.row][cell.col].width/2);
								child.setY(tree[cell.row][cell.col].originY - attacker.bodyGroup.getY() + 106 - tree[cell.row][cell.col].height/2);
		
								tree[cell.row][cell.col].mainImage.setVisible(false);
								Cell2 grid = tree[cell.row][cell.col];
								grid.placed = false;
								grid.shadowImage.addAction(Actions.fadeOut(0.375f));

								int music = 0;
				
								attacker.startMove(cell.row, cell.col, music);
								game.saveManager.playSound("resourceattack");
								
								chargeDone = false;
								elapsed = 0;
								// Restarts the charge timer with a longer 3.25 s delay for the
								// follow-up sound.
								chargeThreshold = 3.25f;
							}
						}
					}
					// attacker idle or leaving: reset the cell if needed and finish
					else if((attacker.currentStage == 0 || attacker.currentStage == 7) && !(attacker.bodyGroup.hasActions()))  {
						// Finishes once the attacker is at stage 0 or 7 with an idle body; the
						// cell is reset here only if no earlier step did it.
						if(!(attackIssued)) {
							Cell2[][]tree = game.world.tileGrid.cells;
							tree[cell.row][cell.col].reset(true, true);
							tree[cell.row][cell.col].notifyBoard();
						}
						release();
						attackStarted = false;
						running = false;
					}				
				}
			}
		}
		// False tells the caller the action has finished or could not start.
		return running;
	}
	
	/**
	 * Before the deadline the target is simply cancelled; afterwards the attacker's accessory is
	 * hidden or, if it has none, the attacker is asked to exit quickly.
	 */
	public void expire() {
		if(game.world.now < deadline) {
			release();
			running = false;
		}
		else {
			if(attacker.accessory != null)
				attacker.accessory.setVisible(false);
			else
				attacker.requestFastExit();
		}
	}
	
	/**
	 * Spawns the attacker on the overlay layer heading for the target cell in mode 6; without a
	 * world or overlay layer the action stops instead.
	 */
	public void spawnAttacker() {
		if(cell.row != -1) {
			if(game.world != null && game.world.overlayLayer != null) {
				attacker = new CreatureActor(game, game.world.overlayLayer, 5, game.world);
								
				attacker.startMove(cell.row, cell.col, 6);

				attackStarted = true;
			}
			else
				running = false;
		}
	}
	
	/**
	 * cell is set to null last, so this must follow any use of the cell.
	 */
	public void release() {
		if(!(attackIssued)) {
			if(cell != null && cell.row != -1) {
				game.world.tileGrid.cells[cell.row][cell.col].reset(true, true);
				game.world.tileGrid.cells[cell.row][cell.col].notifyBoard();
			}
		}
		
		if(targetImage != null) {
			targetImage.clear();
			targetImage.setVisible(false);
			targetImage.remove();
			targetImage = null;
		}
		
		if(attacker != null) {
			attacker.dispose();
			attacker = null;
		}
		cell = null;
	}
	
	/*
	 * creates a target at a given cell with a given kind and deadline
	 */
	public GroundTargetAction(GameScreen parent, int x, int y, int level, long end) {
		game = parent;
		// With no world the action stays not running and cell stays null.
		if(game.world == null)
			return;
		
		// Unlike the first constructor, there is no flag check or highlight hiding, and the
		// deadline is used as given.
		cell = new CellIndex(x, y);
		if(cell.row != -1) {
			running = true;
			targetKind = level;
			deadline = end;
			
			Cell2[][] tree = game.world.tileGrid.cells;
			tree[cell.row][cell.col].data.index = level;
			showTargetImage();
			
			game.level.focusCamera(cell.row, cell.col);
			game.gameState.show(game.settings.colorTeal+" "+game.settings.NON_DIGITS);
		}
	}
}
