/*
 * Keeps a squad of eight PetActor units laid out as a fixed eight-tile formation around a statue
 * tile on the TileBoard grid, and shows only the first unitCount of them. moveTo must run first,
 * because it sets row and col, gives each unit its home tile and builds every formation tile plus
 * the statue tile. advance then grows the squad one unit at a time and marks that unit's tile.
 * update moves the shown units each frame. dispose nulls the unit array, so no other method may
 * run after it.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;

public class AnimalSquad
{

	/**
	 * Anchor tile of the formation. Unit 0 stands here and the statue sits two columns to the
	 * right, at (row, col + 2).
	 */
	public int row;
	public int col;

	private GameScreen game;
	private TileBoard world;
	private Group group;

	/**
	 * Only ever increased by update; nothing in this class reads it.
	 */
	public float timer = 0;

	/**
	 * All eight actors exist from construction on; squad size is controlled by visibility, not by
	 * creating or removing actors.
	 */
	public PetActor[] units = new PetActor[8];

	public int unitType;
	public int level;
	/**
	 * Number of shown units, from 1 to 8; units[0..unitCount-1] are the shown ones.
	 */
	public int unitCount = 1;

	public boolean active = false;
	public float elapsed = 0.f;
	public float interval = 0.f;
	
	public static final String[] animalNames = {
		"cat","dog","rabbit","hamster","guineapig","squirrel","boar","fox","skunk","monkey","owl","unicorn"
	};

	/**
	 * Builds all eight actors on the board's overlay layer. A type 6 squad gets a type 7 actor in
	 * slot 1; the type 11 branch builds the same actor as the default branch.
	 */
	public AnimalSquad(GameScreen game, TileBoard world, int type, int level)
	{
		this.game = game;
		this.world = world;
		this.group = world.overlayLayer;

		this.unitType = type;
		this.level = level;

		for(int i = 0; i < 8; i++)
		{
			if(unitType == 11)
			{				
				units[i] = new PetActor(game, group, 11, world, level);
			}
			else if(unitType == 6)
			{
				// the second unit of a type 6 squad is a type 7 unit
				if(i == 1)
				{
					units[i] = new PetActor(game, group, 7, world, level);
				}
				else
				{
					units[i] = new PetActor(game, group, unitType, world, level);
				}
			}
			else
			{
				units[i] = new PetActor(game, group, unitType, world, level);
			}
		}
	}

	/**
	 * Shows one more unit, raises the anchor cell's choice by one up to its nextLevel, and
	 * rebuilds the new unit's tile as "stt-" plus the unit type. When the squad is already at 8,
	 * unitCount stays 8 and the case 7 tile is simply rebuilt.
	 */
	public void advance(boolean isBoosted)
	{
		if(unitCount < 8)
		{
			unitCount++;
		}

		// This is the anchor cell (row, col), the tile of unit 0, not the statue tile at col + 2.
		Cell2 statue = world.tileGrid.cells[this.row][this.col];
		if(statue.data.choice < statue.data.nextLevel)
		{
			statue.data.choice++;
		}
		
		
		// Odd columns shift the rows of the side units down by one. For example col 3 puts unit 1
		// at (row, col + 1), while col 4 puts it at (row - 1, col + 1).
		int offsetX = (this.col % 2);
		
		// marks the tile of the unit that was just added
		switch(unitCount - 1)
		{
		case 7:
			game.world.tileGrid.cells[this.row][this.col + 4].build(this.row, this.col + 4, 1, "stt-" + unitType);
			break;
		case 6:
			game.world.tileGrid.cells[this.row + offsetX][this.col + 3].build(this.row + offsetX, this.col + 3, 1, "stt-" + unitType);
			break;
		case 5:
			game.world.tileGrid.cells[this.row - 1 + offsetX][this.col + 3].build(this.row - 1 + offsetX, this.col + 3, 1, "stt-" + unitType);
			break;
		case 4:
			game.world.tileGrid.cells[this.row + 1][this.col + 2].build(this.row + 1, this.col + 2, 1, "stt-" + unitType);
			break;
		case 3:
			game.world.tileGrid.cells[this.row - 1][this.col + 2].build(this.row - 1, this.col + 2, 1, "stt-" + unitType);
			break;
		case 2:
			game.world.tileGrid.cells[this.row + offsetX][this.col + 1].build(this.row + offsetX, this.col + 1, 1, "stt-" + unitType);
			break;
		case 1:
			game.world.tileGrid.cells[this.row - 1 + offsetX][this.col + 1].build(this.row - 1 + offsetX, this.col + 1, 1, "stt-" + unitType);
			break;
		}

		for(int i = 0; i < 8; i++)
		{
			units[i].setShown(i < unitCount);
		}
		world.hideTiles();
	}



	public void triggerFirst()
	{
		units[0].fadeInAll();
	}

	/**
	 * Returns 100 while computeTier is 2 or less; above that it returns 100 to 103 from the seeded
	 * generator.
	 */
	public int pickType()
	{
		return game.randomizer.computeTier() > 2 ? 100 + game.seededRandom.nextInt(4) : 100;
	}

	/**
	 * Hides only the currently shown units and leaves unitCount unchanged, so a later advance or
	 * moveTo shows them again.
	 */
	public void dismiss(int exceptId)
	{
		for(int i = 0; i < unitCount; i++)
		{
			units[i].setShown(false);
		}
	}


	/**
	 * Returns the index of the first shown unit whose state is 0 and that is not busy, has no
	 * running body actions and is not in mode 4. It returns -1 when no shown unit qualifies.
	 */
	public int freeSlot()
	{
		int id = -1;
		for(int i = 0; i < unitCount && id == -1; i++)
		{
			if(
				units[i].state == 0 && 
				!units[i].busy && 
				units[i].body.hasActions() == false &&
				units[i].mode != 4
			) id = i;
		}
		return id;
	}

	/**
	 * Every unit is shown while it is placed; visibility is cut back to the first unitCount at the
	 * end.
	 */
	public void moveTo(int row, int col)
	{		
		for(int i = 0; i < 8; i++)
		{
			units[i].setShown(true);
		}


		this.row = row;
		this.col = col;
		int offsetX = (col % 2);

		// units are laid out around the statue tile at (row, col + 2)
		units[1].placeAtTile(row - 1 + offsetX, col + 1);
		units[1].setHomeTile(row - 1 + offsetX, col + 1);
		units[0].placeAtTile(row, col);
		units[0].setHomeTile(row, col);
		units[2].placeAtTile(row + offsetX, col + 1);
		units[2].setHomeTile(row + offsetX, col + 1);

		units[3].placeAtTile(row - 1, col + 2);
		units[3].setHomeTile(row - 1, col + 2);
		units[4].placeAtTile(row + 1, col + 2);
		units[4].setHomeTile(row + 1, col + 2);

		units[5].placeAtTile(row - 1 + offsetX, col + 3);
		units[5].setHomeTile(row - 1 + offsetX, col + 3);
		units[6].placeAtTile(row + offsetX, col + 3);
		units[6].setHomeTile(row + offsetX, col + 3);

		units[7].placeAtTile(row, col + 4);
		units[7].setHomeTile(row, col + 4);

		// Unit 0's tile always gets the typed "stt-" name. Every other tile gets it only if its
		// unit is shown; otherwise it is built as plain "stt".
		for(int i = 0; i < 8; i++)
		{
			switch(i)
			{
			case 0:
				game.world.tileGrid.cells[row][col].build(row, col, 1, "stt-" + unitType);
				break;
			case 1:
				if(i < unitCount)
				{
					game.world.tileGrid.cells[row - 1 + offsetX][col + 1].build(row - 1 + offsetX, col + 1, 1, "stt-" + unitType);
				}
				else
				{
					game.world.tileGrid.cells[row - 1 + offsetX][col + 1].build(row - 1 + offsetX, col + 1, 1, "stt");
				}
				break;
			case 2:
				if(i < unitCount)
				{
					game.world.tileGrid.cells[row + offsetX][col + 1].build(row + offsetX, col + 1, 1, "stt-" + unitType);
				}
				else
				{
					game.world.tileGrid.cells[row + offsetX][col + 1].build(row + offsetX, col + 1, 1, "stt");
				}
				break;
			case 3:
				if(i < unitCount)
				{
					game.world.tileGrid.cells[row - 1][col + 2].build(row - 1, col + 2, 1, "stt-" + unitType);
				}
				else
				{
					game.world.tileGrid.cells[row - 1][col + 2].build(row - 1, col + 2, 1, "stt");
				}
				break;
			case 4:
				if(i < unitCount)
				{
					game.world.tileGrid.cells[row + 1][col + 2].build(row + 1, col + 2, 1, "stt-" + unitType);
				}
				else
				{
					game.world.tileGrid.cells[row + 1][col + 2].build(row + 1, col + 2, 1, "stt");
				}
				break;
			case 5:
				if(i < unitCount)
				{
					game.world.tileGrid.cells[row - 1 + offsetX][col + 3].build(row - 1 + offsetX, col + 3, 1, "stt-" + unitType);
				}
				else
				{
					game.world.tileGrid.cells[row - 1 + offsetX][col + 3].build(row - 1 + offsetX, col + 3, 1, "stt");
				}
				break;
			case 6:
				if(i < unitCount)
				{
					game.world.tileGrid.cells[row + offsetX][col + 3].build(row + offsetX, col + 3, 1, "stt-" + unitType);
				}
				else
				{
					game.world.tileGrid.cells[row + offsetX][col + 3].build(row + offsetX, col + 3, 1, "stt");
				}
				break;
			case 7:
				if(i < unitCount)
				{
					game.world.tileGrid.cells[row][col + 4].build(row, col + 4, 1, "stt-" + unitType);
				}
				else
				{
					game.world.tileGrid.cells[row][col + 4].build(row, col + 4, 1, "stt");
				}
				break;
			}
		}



		// The statue tile in the middle of the formation stores the squad level in slotX.
		game.world.tileGrid.cells[row][col + 2].build(row, col + 2, 1, "statue-" + unitType);
		game.world.tileGrid.cells[row][col + 2].data.slotX = level;


		for(int i = 0; i < 8; i++)
		{
			units[i].setShown(i < unitCount);
		}
		world.updateZOrder();
	}

	/**
	 * Clears each actor's parts before nulling it, and leaves units itself null.
	 */
	public void dispose()
	{
		for(int i = 0; i < 8; i++)
		{
			units[i].disposeParts();
			units[i] = null;
		}
		units = null;
		active = false;
		elapsed = 0.f;
	}

	/**
	 * Only sets the count. The tiles and unit visibility follow it at the next moveTo or advance.
	 */
	public void setLevel(int count)
	{
		unitCount = count;
	}

	/**
	 * Raises every unit, shown or hidden, above its siblings so the squad draws on top.
	 */
	public void clearAll()
	{
		for(int i = 0; i < 8; i++)
		{
			units[i].bringToFront();
		}
	}

	/**
	 * Moves only the shown units. After the board reports refreshed tiles, it brings the squad
	 * back to the front.
	 */
	public void update(float timeDelta)
	{
		timer += timeDelta;
		for(int i = 0; i < unitCount; i++)
		{
			units[i].updateMove(timeDelta);
		}

		if(world.tilesRefreshed)
		{
			clearAll();
		}

	}
	
}
