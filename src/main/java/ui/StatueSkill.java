/*
 * Runs a timed statue-strike effect on a free tile near the center of the view. The constructor
 * picks the tile and starts it, and update, called each frame, drives it until it returns false.
 * The ground target pulses until expireTime. After that, arm sets armed, and 250 ms later the
 * statue image and four copies of it flicker in. When the statue image's actions end, cancel
 * removes the target and the copies and restores the tile. expireTime, startTime and the board
 * clock world.now share one time unit, in which costTo seconds are scaled by 1000.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Interpolation;

public class StatueSkill 
{
	public boolean active = false;
	public boolean armed = false;

	/**
	 * Board time at which the target stops pulsing and the strike is armed.
	 */
	public long expireTime;
	private int level;

	private long startTime = 0;
 
	/**
	 * Set once, when the camera is sent back to the tile ahead of expireTime.
	 */
	private boolean statueSpawned = false;
	
	public boolean attacking = false;
	
	private Image targetImage;
	public CellIndex tile;
	private GameScreen game;

	/**
	 * If no free tile is found (row -1) or the game is flagged, active stays false and nothing is
	 * built.
	 */
	public StatueSkill(GameScreen game)
	{
		this.game = game;
		TileBoard world = game.world;
		if(world.positioner == null) world.positioner = new TargetFinder(game);
		this.tile = world.positioner.findFreeSpotNear(world.viewCol + (world.visibleCols / 2), world.viewRow + (world.visibleRows / 2));
		if(this.tile.row != -1 && !this.game.isFlagged)
		{
			game.level.board.hideHighlights();
			this.active = true;
			// The target pulses for 2000 board-time units before arming.
			this.expireTime = world.now + 2000;
			this.level = 1;
			world.tileGrid.cells[tile.row][tile.col].data.index = 1;	
			world.tileGrid.cells[tile.row][tile.col].showTargetBadge(1, true, false);
			placeTarget();
			game.level.focusCamera(tile.row, tile.col);
			game.gameState.show(
				game.settings.colorTeal + " " +
				game.settings.colorTeal + " " +
				game.settings.colorTeal
			);
		}
	}

	/**
	 * Builds the tile as "rk-5" with choice one below nextLevel. Its main image is detached,
	 * hidden and set fully transparent, so update can fade it in later.
	 */
	private void placeTarget()
	{
		game.resourceState.freeSlotCount--;
		game.resourceState.startTime = game.world.now;
		
		game.world.tileGrid.cells[tile.row][tile.col].build(tile.row, tile.col, 1, "rk-" + 5);
		game.world.tileGrid.cells[tile.row][tile.col].data.choice = game.world.tileGrid.cells[tile.row][tile.col].data.nextLevel - 1;
		game.world.tileGrid.cells[tile.row][tile.col].mainImage.setVisible(false);
		game.world.tileGrid.cells[tile.row][tile.col].mainImage.remove();		
		game.world.tileGrid.cells[tile.row][tile.col].mainImage.setColor(1,1,1,0);
		
		targetImage = new Image(game.saveManager.atlas.findRegion("groundtarget-" + level));
		// With the origin at the center, the pulse grows the target around the tile rather than
		// from its corner.
		targetImage.setOrigin(targetImage.getWidth() / 2, targetImage.getHeight() / 2);
		game.world.hintLayer.addActor(targetImage);
		targetImage.setX(game.world.tileX(tile.row, tile.col));
		targetImage.setY(game.world.tileY(tile.row, tile.col) + 4);
		
		DreamFactoryController controller = game.chestState;
		controller.onBuildingTapped(tile.row, tile.col);
		pulseTarget();
		game.resourceState.addHighCount(1);
	}

	/**
	 * Starts a new pulse only after the previous one ends, so calling this every frame loops it.
	 * Scale runs from 0.125 to 2 over 2.5 s, while the fade-out starts at 0.85 s and lasts 1.65 s,
	 * ending at the same moment.
	 */
	private void pulseTarget()
	{
		if(!targetImage.hasActions())
		{
			targetImage.setScale(0.125f, 0.125f);
			targetImage.setColor(1,1,1,1);
			targetImage.addAction(Actions.parallel(
				Actions.sequence(
					Actions.delay(0.85f),
					Actions.fadeOut(1.65f)
				),
				Actions.scaleTo(2, 2, 2.5f)
			));
		}
	}


	/**
	 * Returns whether the effect is still running. Once it returns false, tile is null, so update
	 * must not run again.
	 */
	public boolean update(float timeDelta)
	{
		// This teardown runs only if a frame first sees the clock more than 250 units past
		// expireTime before arm has run.
		if(!this.armed && game.world.now > expireTime + 250)
		{
			targetImage.clear();
			targetImage.setVisible(false);
			targetImage.remove();
			this.active = false;
			cancel();
		}
		else
		{
			if(!this.armed && game.world.now > expireTime )
			{
				arm();
			}
			// For example, if costTo returns 1.5, this fires 1500 units before expireTime, which
			// is 500 units after the constructor.
			if(!statueSpawned && game.world.now > expireTime - (long)(game.level.costTo(tile.row, tile.col) * 1000))
			{
				statueSpawned = true;
				game.level.stopEffects();
				game.level.focusCamera(tile.row, tile.col);
			}
			if(!armed) pulseTarget();

			if(armed)
			{
				if(!attacking)
				{
					// The first armed frame only schedules the strike 250 units ahead; the images
					// are built on a later frame.
					if(startTime == 0)
					{
						startTime = game.world.now + 250;
					}
					else if(game.world.now > startTime) 
					{
						Cell2[][] cells = game.world.tileGrid.cells;
						for(int i = 0; i < 4; i++)
						{
							cells[tile.row][tile.col].particles[i] = new Image(game.saveManager.atlas.findRegion("statue-5"));
							cells[tile.row][tile.col].root.addActor(cells[tile.row][tile.col].particles[i]);	
							cells[tile.row][tile.col].particles[i].setColor(1,1,1,0);
							cells[tile.row][tile.col].particles[i].setColor(0.8f,0.8f,0.8f,0);

							cells[tile.row][tile.col].particles[i].setX(cells[tile.row][tile.col].mainImage.getX());
							cells[tile.row][tile.col].particles[i].setY(cells[tile.row][tile.col].mainImage.getY());
							// Integer halving gives offsets of (-170, 128), (170, 128), (-341,
							// 256) and (341, 256) for copies 0 to 3. Each copy moves out in 0.8 s
							// and back in 1.0 s while it flickers for 3.0 s.
							int shiftX = 256 + 85;
							if(i % 2 == 0) shiftX = -shiftX;
							int shiftY = 256;
							if(i < 2) { shiftX /= 2; shiftY = 128; }
							cells[tile.row][tile.col].particles[i].addAction(Actions.parallel(
								Actions.sequence(
									Actions.fadeIn(0.3f, Interpolation.sine),
									Actions.fadeOut(0.3f, Interpolation.pow2Out),
									Actions.fadeIn(0.5f, Interpolation.sine),
									Actions.fadeOut(1.0f, Interpolation.pow2Out),
									Actions.fadeIn(0.7f, Interpolation.sine),
									Actions.fadeOut(0.2f, Interpolation.pow2Out)
								),
								Actions.sequence(
									Actions.moveBy(shiftX, shiftY, 0.8f, Interpolation.pow2Out),
									Actions.moveBy(-shiftX, -shiftY, 1.0f, Interpolation.pow2Out)										
								)
							));									
						}
						cells[tile.row][tile.col].data.index = -1;
						// The origin is centered horizontally and 64 up from the image's bottom
						// edge.
						cells[tile.row][tile.col].mainImage.setOrigin(cells[tile.row][tile.col].mainImage.getWidth() / 2, 64);
						cells[tile.row][tile.col].root.addActor(cells[tile.row][tile.col].mainImage);
						cells[tile.row][tile.col].mainImage.setVisible(true);
						game.world.hideTiles();
						cells[tile.row][tile.col].mainImage.setColor(1,1,1,0);
						// The flicker lasts 3.1 s and ends fully opaque. The lightning sound fires
						// at 2.4 s.
						cells[tile.row][tile.col].mainImage.addAction(Actions.parallel(					
							Actions.sequence(
								Actions.fadeIn(0.3f, Interpolation.sine),
								Actions.fadeOut(0.3f, Interpolation.pow2Out),
								Actions.fadeIn(0.5f, Interpolation.sine),
								Actions.fadeOut(1.0f, Interpolation.pow2Out),
								Actions.fadeIn(1.0f, Interpolation.sine)													
							),
							Actions.sequence(
								Actions.delay(2.4f),
								Actions.run(new Runnable(){
									@Override
									public void run()
									{
										game.saveManager.playSound("lightning");
									}
								})
							)
						));
						attacking = true;	
						game.saveManager.playSound("statueattack");
					}
				}
				else
				{
					// The statue's flicker ending is what finishes the effect.
					if(!game.world.tileGrid.cells[tile.row][tile.col].mainImage.hasActions())
					{
						cancel();
						armed = false;
						active = false;
					}
				}
			}
		}
		return this.active;
	}

	/**
	 * Without a tile it does nothing; without a world it ends the effect instead of arming.
	 */
	public void arm()
	{
		if(tile.row != -1)
		{
			if(game.world != null)
			{
				this.armed = true;
			}
			else this.active = false;
		}
	}

	/**
	 * Safe to repeat, because the target image and tile are nulled after their first cleanup. The
	 * tile's main image is left opaque and visible.
	 */
	public void cancel()
	{
		Actor part;
		if(this.targetImage != null)
		{
			targetImage.clear();
			targetImage.setVisible(false);
			targetImage.remove();
			targetImage = null;
		}
		
		if(this.tile != null)
		{
			Cell2 occupant = game.world.tileGrid.cells[tile.row][tile.col];
			for(int i = 0; i < 4; i++)
			{
				if(tile != null && occupant.particles[i] != null)
				{ 
					part = occupant.particles[i];
					part.clearActions();
					occupant.particles[i].setVisible(false);
					occupant.particles[i].remove();
					occupant.particles[i] = null;
				}
			}
			
			occupant.mainImage.setColor(1,1,1,1);
			occupant.mainImage.setVisible(true);
			occupant.updateVisibility(true);
			
			this.tile = null;
		}
	}
}
