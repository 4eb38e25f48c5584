/*
 * Holds one staged action and runs it when execute is called. schedule records the tile, an action
 * code in state and a parameter, and marks the action pending. setSlots adds four slot id/amount
 * pairs and a second parameter, which only code 108 reads. execute branches on state, feeding
 * values to the randomizer and battle state or moving tile timestamps. It then clears the settings
 * flag and pending, returns state to -1 and saves the game.
 */
package ui;

// Runs a staged action once its button press is confirmed
public class ActionController {
	/**
	 * Set by schedule and cleared at the end of execute.
	 */
	public boolean pending = false;

	public int state; // step of the button press process

	private GameScreen context;

	private int row;
	private int col;

	/**
	 * Starts as the schedule parameter; code 108 replaces it with nextParam before calling the
	 * follow-up handler.
	 */
	private int nextState;
	private int nextParam;
	/**
	 * Filled by setSlots and read only by code 108, which skips any pair whose amount is 0.
	 */
	private int[] slotTargets = new int[4];
	private int[] slotAmounts = new int[4];

	// constructor
	public ActionController(GameScreen gameScreen) {
		this.context = gameScreen;
		// -1 means nothing is staged, and execute always returns state to -1.
		state = -1;
	}

	// execute button press and reset state
	public void execute() {
		// Reached when execute runs without a prior schedule, for example a second call after a
		// reset.
		if (this.state == -1)
		{
			context.randomizer.addValue(302, 1);
			context.battleState.recordValue(302, 1);
		}

		if (this.state == 114) {

			// Code 114 passes the stored row and col as the value pair, then refreshes the wheel
			// game's buttons only if one exists.
			context.randomizer.addValue(row, col);
			context.battleState.recordValue(row, col);
			MinigameBoard wheelGame = context.wheelGame;
			if (wheelGame != null) {
				wheelGame.updateButtons();
			}
		}

		if (this.state == 112) {

			for (int i = 0; i < 4; i++) {
				// Codes 112 and 113 both add four icon/amount pairs and then hand the whole reward
				// object to the battle state; they differ only in the reward source.
				context.randomizer.addValue(context.gameEffects.achievements.rewardData.iconIds[i],
						context.gameEffects.achievements.rewardData.amounts[i]);
			}
			context.battleState.applyRewards(context.gameEffects.achievements.rewardData);

		}
		if (this.state == 113) {

			for (int i = 0; i < 4; i++) {
				context.randomizer.addValue(context.config.rewards.iconIds[i],
						context.config.rewards.amounts[i]);
			}
			context.battleState.applyRewards(context.config.rewards);

		}
		if (this.state == 109) {

			TileState t=context.world.tileGrid.cells[row][col].data;
			// Only nonzero timestamps are moved to one unit before now, so a zero value stays
			// zero.
			if (t.lastTime!=0){
				t.lastTime = context.world.now - 1L;
			}
			if (t.timer != 0) {
				t.timer = context.world.now - 1L;
			}
			
		}
			if (this.state == 107) {

			context.randomizer.addValue(row , col);
			context.battleState.recordValue(row, col);
			context.gameEffects.addAmount(row, col);

			
		}
		if (this.state == 108) {

			// Example: schedule(108, 3, 7, 9) then setSlots(..., 2) leaves state 9 and nextState 2
			// after the swap, so case 9 calls startShield(3, 7, 2).
			for (int i = 0; i < 4; i++) {
				if (slotAmounts[i] != 0) {
					context.randomizer.addValue(slotTargets[i],
							slotAmounts[i]);
				}
			}
			// the staged follow-up action runs next, with the slot parameter as its argument
			this.state = this.nextState;
			this.nextState = this.nextParam;
			switch (this.state) {
			case 0:
				context.achievements.launchFromSpot(this.row, this.col,
						nextState);
				break;
			case 1:
				context.achievements.applyBuild(
						row,
						col,
								context.world.tileGrid.cells[row][col].data,
						context.world.tileGrid.cells[row][col].placeholderShown);
				break;
			case 2:
				context.inventory.upgradeCell(row,
						col);
				break;
			case 3:
				context.storage.startBuild(row, col,
						context.world.tileGrid.cells[row][col].data,
						context.world.tileGrid.cells[row][col].placeholderShown);
				break;
			case 4:
				context.exhibit.startUpgrade(
						row,
						col,
								context.world.tileGrid.cells[row][col].data,
						context.world.tileGrid.cells[row][col].placeholderShown);
				break;
			case 5:
				context.loadState.completeTimedTile(row, col);
				break;
			case 6:
				context.loadState.completeCleanTile(row, col);
				break;
			case 7:
				context.rewardState.placeUpgrade(row,
						col);
				break;
			case 8:
				context.helperState.openAt(row, col);
				break;
			case 9:
				context.specialState.mainHandler.startShield(row, col, nextState);
				break;
			case 10:
				context.specialState.mainHandler.beginBuildOrUpgrade(
						row,
						col,
								context.world.tileGrid.cells[row][col].data,
						context.world.tileGrid.cells[row][col].placeholderShown);
				break;
			case 11:
				context.specialState.sideHandler.startDreamFactory(row, col, nextState);
				break;
			case 12:
				context.specialState.sideHandler.startBuildOrUpgrade(
						row,
						col,
								context.world.tileGrid.cells[row][col].data,
						context.world.tileGrid.cells[row][col].placeholderShown);
				break;
			case 13:
				context.specialState.shopHandler.startHarvest(row, col, nextState);
				break;
			case 14:
				context.specialState.shopHandler.startBuildOrUpgrade(
						row,
						col,
								context.world.tileGrid.cells[row][col].data,
						context.world.tileGrid.cells[row][col].placeholderShown);
				break;
			case 15:
				context.specialState.battleHandler.tryBuild(row, col,
						context.world.tileGrid.cells[row][col].data,
						context.world.tileGrid.cells[row][col].placeholderShown);
				break;
			case 16:
				context.specialState.boardHandler.startSelectedResearch();
				break;
			case 17:
				context.specialState.boardHandler.tryStartBuild(
						row,
						col,
								context.world.tileGrid.cells[row][col].data,
						context.world.tileGrid.cells[row][col].placeholderShown);
				break;
			case 18:
				context.dungeonState.upgradeTile(row, col);
				break;
			default:
				break;
			}

		} else {
			// Every code except 108 reaches this branch, but only 0, 107 and 110 do more here, so
			// 107 also reports item 22 after its earlier recording.
			if (this.state != 0) {
				if (this.state == 107) {
					context.gameEffects.onItemCollected(22);
				} else if (this.state == 110) {
					// Code 110 moves the timer while code 0 moves lastTime; both then report item
					// 10 and flag the tile.
					context.world.tileGrid.cells[this.row][this.col].data.timer = context.world.now - 1L;
					context.gameEffects.onItemCollected(10);
					context.world.flagTileAt(this.row,
							this.col);
				}
			} else {
				context.world.tileGrid.cells[this.row][this.col].data.lastTime = context.world.now - 1L;
				context.gameEffects.onItemCollected(10);
				context.world.flagTileAt(this.row,
						this.col);

			}

		}

		// Saving comes last so the saved game includes the changes above and the cleared flags.
		context.settings.awaitingAction = false;

		this.pending = false;
		this.state = -1;
		context.saveGame(true);
	}

	// stage the item to be picked up after button press
	public void schedule(int itemId, int row, int col, int param) {
		this.row = row;
		this.col = col;
		this.state = itemId;
		this.nextState = param;
		this.pending = true;
		// Passes the larger of the sound and music volumes to setScale.
		context.game.setScale(Math.max(context.saveManager.soundVolume,
				context.saveManager.musicVolume));
	}

	/**
	 * Call before execute for code 108 to use slot data; execute does not clear these values, so
	 * they persist until the next call.
	 */
	public void setSlots(int s1id, int s1amount, int s2id, int s2amount,
			int s3id, int s3amount, int s4id, int s4amount, int param) {
		this.slotTargets[0] = s1id;
		this.slotAmounts[0] = s1amount;
		this.slotTargets[1] = s2id;
		this.slotAmounts[1] = s2amount;
		this.slotTargets[2] = s3id;
		this.slotAmounts[2] = s3amount;
		this.slotTargets[3] = s4id;
		this.slotAmounts[3] = s4amount;
		this.nextParam = param;
	}

}
