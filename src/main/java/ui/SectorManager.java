/*
 * Routes building actions to one of five mode panels by the number left after stripping non-digits
 * from a tile's levelKey. createHandlers must run before activate, runCurrent or handleCell, since
 * the panels are null until then. activate stores the mode that runCurrent later updates.
 * markReady locks a cell and sets game flags for modes 3 and 4; applyResult unlocks it and clears
 * them, plus autoHarvest for mode 2. The enabled flags are saved by encodeFlags and read by
 * decodeFlags.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Stage;

public class SectorManager
{
	public boolean active = false;
	public BoardState[] configs;
	public boolean[] enabled;
	private GameScreen game;
	private Stage stage;
	public ResearchPanel boardHandler;
	public PortalPanel battleHandler;
	public HarvestPanel shopHandler;
	public DreamFactoryView sideHandler;
	public ShieldPanel mainHandler;
	/**
	 * Defaults to 0, so runCurrent before any activate updates the research panel.
	 */
	private int currentMode;

	/**
	 * Sets up a new sector manager
	 * @param gameIn GameScreen
	 * @param stageIn Stage
	 */
	public SectorManager(GameScreen gameIn, Stage stageIn)
	{
		configs = new BoardState[5];
		enabled = new boolean[5];
		game = gameIn;
		stage = stageIn;
	}

	/**
	 * Updates the handler of the last activated mode
	 */
	public void runCurrent()
	{
		switch (currentMode)
		{
			case 0:
				boardHandler.update();
				break;
			case 1:
				battleHandler.update();
				break;
			case 2:
				shopHandler.update();
				break;
			case 3:
				sideHandler.update();
				break;
			case 4:
				mainHandler.update();
				break;
		}
	}

	/**
	 * Resets the building at the given cell and its sector flag
	 * @param col Int
	 * @param row Int
	 * @param result whether to show the sector's message
	 */
	public void applyResult(int col, int row, boolean result)
	{
		// All digits in the key are joined: "b-3" gives 3, while "a1-2" gives 12, which matches no
		// case.
		int choice = Integer.parseInt(GameScreen.NON_DIGITS.matcher(game.world.tileGrid.cells[col][row].data.levelKey).replaceAll(""));
		Cell2 building = game.world.tileGrid.cells[col][row];
		// The reset and unlock happen for every key, even those without a case below.
		building.data.lastTime = 0;
		building.locked = false;
		switch (choice)
		{
			case 2:
				game.world.autoHarvest = false;
				if (result)
				{
					game.gameState.show(game.settings.harvestDoneText);
				}
				break;
			case 3:
				game.isCleared = false;
				if (result)
				{
					game.gameState.show(game.settings.factoryDoneText);
				}
				break;
			case 4:
				game.isFlagged = false;
				if (result)
				{
					game.gameState.show(game.settings.shieldDoneText);
				}
				break;
		}
	}

	public String encodeFlags()
	{
		StringBuilder chunk = new StringBuilder();
		// Fixed length: "5]" then five 0/1 characters.
		chunk.append("5]");

		for (int l = 0; l < 5; l++)
			chunk.append(enabled[l] ? "1" : "0");

		return chunk.toString();
	}

	/**
	 * Parses the text after the first '-'; "x-3" returns configs[3], and any number of 5 or more
	 * returns null. A string without '-' runs past its end and throws.
	 */
	public BoardState findConfig(String chunk)
	{
		int j = 0;
		while (chunk.charAt(j) != '-')
			j++;
		String out = new String();
		for (int l = j + 1; l < chunk.length(); l++)
			out += chunk.charAt(l);
		j = Integer.parseInt(out);
		if (j < 5)
			return configs[j];
		return null;
	}

	/**
	 * Create our displays and info panels
	 */
	public void createHandlers()
	{
		mainHandler = new ShieldPanel(game,stage);
		sideHandler = new DreamFactoryView(game,stage);
		shopHandler = new HarvestPanel(game,stage);
		battleHandler = new PortalPanel(game,stage);
		boardHandler = new ResearchPanel(game,stage);
	}

	public void decodeFlags(String chunk)
	{
		if(chunk.contains("]"))
		{
			String[] chunkArr = chunk.split("]");
			int valCount = Integer.parseInt(chunkArr[0]);
			// Reads the count from the first field and that many characters from the second; input
			// without "]" leaves the flags unchanged.
			for(int l = 0;l < valCount;l++)
				enabled[l] = chunkArr[1].charAt(l) == '1';
		}
	}

	public void activate(int col,int row)
	{
		int key = Integer.parseInt(GameScreen.NON_DIGITS.matcher(game.world.tileGrid.cells[col][row].data.levelKey).replaceAll(""));
		currentMode = key;
		switch (key)
		{
			case 0:
				boardHandler.selectResearch(col,row);
				break;
			case 1:
				battleHandler.open(col,row);
				break;
			case 2:
				shopHandler.showBuilding(col,row);
				break;
			case 3:
				sideHandler.showBuilding(col,row);
				break;
			case 4:
				mainHandler.showCell(col,row);
				break;
		}
		// Marked after dispatch, using the same key as currentMode.
		game.resourceState.visitedModes[currentMode] = true;
	}

	public void markReady(int col,int row)
	{
		int key = Integer.parseInt(GameScreen.NON_DIGITS.matcher(game.world.tileGrid.cells[col][row].data.levelKey).replaceAll(""));
		// The lock is set for every key; only modes 3 and 4 also set a game flag.
		game.world.tileGrid.cells[col][row].locked = true;
		switch (key)
		{
			case 3:
				game.isCleared = true;
				break;
			case 4:
				game.isFlagged = true;
				break;
		}
	}

	public void handleCell(int col,int row,TileState p, boolean fill)
	{
		// Reads the key from the passed TileState, not from the grid cell.
		int key = Integer.parseInt(GameScreen.NON_DIGITS.matcher(p.levelKey).replaceAll(""));
		switch (key)
		{
			case 0:
				boardHandler.tryStartBuild(col,row,p,fill);
				break;
			case 1:
				battleHandler.tryBuild(col,row,p,fill);
				break;
			case 2:
				shopHandler.startBuildOrUpgrade(col,row,p,fill);
				break;
			case 3:
				sideHandler.startBuildOrUpgrade(col,row,p,fill);
				break;
			case 4:
				mainHandler.beginBuildOrUpgrade(col,row,p,fill);
				break;
		}
	}
}
