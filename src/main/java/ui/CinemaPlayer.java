/*
 * Runs line-based scripts for cutscenes, main stories and side stories against the shared
 * GameScreen. Each script line is split on ']' into a command name and its fields, and execute
 * maps the name through commandNames to one action. update re-reads the script from its start on
 * every pass, skips the lines already consumed (counted in line), and runs more lines until one
 * waits, blocks, yields, sets a delay or stops. A waiting line is not consumed and runs again each
 * pass until completeWait, checkTarget or tickMonsters moves line past it. Dialogue strings come
 * from a separate per-language table loaded by loadText and found by key.
 */
package ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import com.badlogic.gdx.Gdx;

public class CinemaPlayer {

	/**
	 * Position in this array is the opcode used by the switch cases in execute and resumeAt, so
	 * inserting or reordering an entry shifts every case number after it.
	 */
	private static final String[] commandNames = {
		"speakers",
		"setstate",
		"talk",
		"hidedialog",
		"hidespeaker",
		"showspeaker",
		"mission",
		"waitmission",
		"delay",
		"newstory",
		"resources",
		"waitfor",
		"unlock",
		"cameraright",
		"sneakres",
		"havebuilding",
		"lock",
		"buildtype",
		"haveexhibit",
		"waitall",
		"statueupgrade",
		"giftdelivery",
		"unlockresearch",
		"setstoryover",
		"markbutton",
		"markworld",
		"settobuilding",
		"updatelabels",
		"enableattack",
		"enablemissions",
		"rate5stars",
		"markcloud",
		"text",
		"cinema",
		"endcinema",
		"skipnocloud",
		"markertarget",
		"startevent",
		"eventmission",
		"markevent",
		"launchattack",
		"hidealldialog",
		"zero",
		"droprocks",
		"hidedialogbasic",
		"paint",
		"makeroom",
		"lightning",
		"dropcrystals",
		"rainbow",
		"unlockunicorn",
		"finalstargate",
		"restorehud",
		"disableattacks",
		"seasonal"
	};

	/**
	 * Order gives the launchattack cases 0 to 3; an unknown name falls back to 0.
	 */
	private static final String[] attackNames = {
		"paintattack",
		"rockattack",
		"statueattack",
		"resourceattack"
	};

	/**
	 * Index is the story id for loadStory and newstory; hidedialog tests against the last index,
	 * storyNames.length - 1.
	 */
	public static final String[] storyNames = {
		"tutorial",
		"laboratory",
		"step2",
		"step3",
		"step4",
		"step5",
		"step6",
		"step7",
		"step8",
		"step9",
		"step10",
		"step11",
		"storyover"
	};

	/**
	 * Index is the side-story id for loadStory and the position of its flag in subsPlayed;
	 * serializeState writes this array's length, so the order must hold across saves.
	 */
	public static final String[] subNames = {
		"dogfound",
		"bluesmoke",
		"squirrelstatue",
		"levelgift0",
		"rabbitfound",
		"hamsterfound",
		"guineapigfound",
		"slowdownbuilding",
		"squirrelbattle",
		"boarbattle",
		"boarescaped",
		"levelgift1",
		"levelgift0nr",
		"levelgift1nr",
		"jackolantern",
		"snowman"
	};

	/**
	 * Index is the waitKind set by waitfor; indices 5, 6, 7, 8, 10 and 11 are tested as bare
	 * numbers in execute, resumeAt, completeWait and checkTarget.
	 */
	public static final String[] cinemaStates = {
		"tapcontinue",
		"missionwait",
		"buildstart",
		"statueupgradestart",
		"resupgradestart",
		"inworld",
		"returned",
		"playtimewait",
		"pyramidgate",
		"usecloudmarker",
		"finalstargatedone",
		"noevent"
	};

	private GameScreen game;
	/**
	 * script holds the whole active script and is re-read on each pass; text holds the key]string
	 * table for the current language.
	 */
	private String script, text;
	public int cinemaIndex;
	private boolean skipping;
	/**
	 * Fields of waitfor: waitTarget is the level awaited by kinds 5 and 8, and kind 8 writes
	 * waitValue into the choice of cell waitRow, waitCol once that level is shown.
	 */
	private int waitTarget, waitRow, waitCol, waitValue;
	/**
	 * Number of script lines already read; update reads this many lines and runs the last of them
	 * again, so a wait is ended by incrementing this past the waiting line.
	 */
	public int line;
	public boolean waiting;
	// index into cinemaStates, -1 when nothing is awaited
	int waitKind;
	/**
	 * Pause set by the delay command, in the same units as update's t; while positive, update only
	 * counts it down.
	 */
	public float delay;
	/**
	 * When true, the next time the script runs out update skips its end handling (starting
	 * pendingStory or parking) and clears this flag.
	 */
	public boolean pendingEnd;
	/**
	 * Story index queued by newstory, or -1; it is loaded only when the current script reaches its
	 * end.
	 */
	private int pendingStory;
	/**
	 * blocked and yielded stop a pass without consuming the line, so it is tried again next pass,
	 * and update clears both at the start of each pass; stopped, set by setstoryover, halts update
	 * and nothing in this class sets it back to false after the constructor.
	 */
	private boolean blocked, yielded, stopped;

	/**
	 * Amount added by tickMonsters toward threshold while a playtimewait (kind 7) is pending.
	 */
	public int progress;
	private int threshold;

	// set by eventmission for the next quest that is created
	private boolean rewardFlag;
	/**
	 * One entry per subNames entry, saved and restored through serializeState and loadFlags.
	 */
	public boolean[] subsPlayed = new boolean[subNames.length];
	/**
	 * Indexed by the full item id from findItemId; havebuilding blocks until the entry is true.
	 */
	public boolean[] flags = new boolean[305];
	/**
	 * Indexed by item id modulo 1000; haveexhibit blocks until the entry is true.
	 */
	public boolean[] states = new boolean[8];

	public CinemaPlayer(GameScreen g) {
		line = 0;
		waiting = false;
		waitKind = -1;
		delay = 0;
		pendingEnd = false;
		pendingStory = -1;
		blocked = false;
		yielded = false;
		stopped = false;
		progress = 0;
		threshold = 0;
		rewardFlag = false;
		game = g;
	}

	/**
	 * Reads item key and amount pairs from field 1 on, so 'resources]a]5]b]3' fills slot 0 with
	 * a's id and 5 and slot 1 with b's id and 3; the p.length - 1 bound drops a trailing unpaired
	 * field. All four slots are then passed to the randomizer and to applyRewards, filled or not.
	 */
	private void applyResources(String[] p) {
		int index = 0;
		UpgradeData ug = new UpgradeData();
		for (int i = 1; i < p.length - 1;) {
			ug.iconIds[index] = game.gameEffects.findItemId(p[i++]);
			ug.amounts[index++] = Integer.parseInt(p[i++]);
		}
		for (int i = 0; i < 4; i++) {
			game.randomizer.addValue(ug.iconIds[i], ug.amounts[i]);
		}
		game.battleState.applyRewards(ug);
	}

	// strips the variant markers from a speaker name
	private String stripVariant(String text) {
		// Every occurrence of each marker is removed, in the order baby, old, redeyes, so
		// 'babyXold' becomes 'X'.
		String working = text;
		if (text.contains("baby")) {
			working = text.replace("baby", "");
			text = new String(working);
		}
		if (text.contains("old")) {
			working = text.replace("old", "");
			text = new String(working);
		}
		if (text.contains("redeyes")) {
			working = text.replace("redeyes", "");
			text = new String(working);
		}
		return working;
	}

	/**
	 * Builds a Quest from a line laid out as flag]pet]world]type]sub-quests]reward marker]reward
	 * pairs: field 1 'yes' marks it hovered, field 2 gives the pet index, field 3 is 'all' (-1) or
	 * a world from animalNames, field 4 the quest type. Each sub-quest consumes a different number
	 * of fields by type, so a line must match these cases exactly or every later field shifts.
	 */
	private void runEvent(String[] p) {
		Quest m = new Quest(game, game.cameraState.listGroup);
		int pos = 1;
		if (p[pos++].equals("yes")) {
			m.hovered = true;
		}
		m.step = indexOf(p[pos++], PetView.petNames, -1);
		if (p[pos++].equals("all")) {
			m.lastIndex = -1;
		} else {
			// p[pos - 1] is the field just tested against 'all', since pos was already advanced.
			m.lastIndex = indexOf(p[pos - 1], AnimalSquad.animalNames, -1);
		}
		// quest type
		m.index = indexOf(p[pos++], QuestManager.questNames, -1);
		m.show(m.index);

		// sub-quests up to the reward marker
		int index = 0;
		// Loops until a field containing 'reward', which is consumed too; types with no case here
		// (15 to 18, or -1 for an unknown name) take no parameter fields.
		while (true) {
			int x = pos++;
			if (p[x].contains("reward")) {
				break;
			}
			m.slotIds[index] = indexOf(p[x], QuestManager.questNames, -1);
			switch (m.slotIds[index]) {
				case 0:
				case 2:
				case 8:
				case 11:
				case 21:
				case 22:
					m.counts[index] = game.gameEffects.findItemId(p[pos++]);
					m.maxCounts[index] = Integer.parseInt(p[pos++]);
					// Type 0 with item 2000 and amount 2 counts existing trapCount[0] beyond the
					// first toward the goal: with 3, totals starts at 2.
					if (m.slotIds[index] == 0) {
						if (m.counts[index] == 2000 && m.maxCounts[index] == 2) {
							int hutCount = game.resourceState.trapCount[0];
							if (hutCount > 1) {
								m.totals[index] = hutCount - 1;
							}
						}
					}
					break;
				// Type 1 takes three fields: item, timer value, then target amount.
				case 1:
					m.counts[index] = game.gameEffects.findItemId(p[pos++]);
					m.timers[index] = Integer.parseInt(p[pos++]);
					m.maxCounts[index] = Integer.parseInt(p[pos++]);
					break;
				case 3:
				case 7:
				case 19:
					m.maxCounts[index] = Integer.parseInt(p[pos++]);
					// Type 3 starts one step ahead when the world has no bursts.
					if (m.slotIds[index] == 3 && game.world.bursts.size() == 0) {
						m.totals[index]++;
					}
					break;
				case 4:
				case 6:
				case 10:
				case 12:
				case 13:
				case 14:
				case 20:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
					m.maxCounts[index] = Integer.parseInt(p[pos++]);
					break;
				case 5:
					m.counts[index] = indexOf(p[pos++], AnimalSquad.animalNames, 0);
					m.maxCounts[index] = Integer.parseInt(p[pos++]);
					break;
				case 9:
					// Keys 0 to 3 add an item field reduced modulo 1000, key 4 adds an unlock key,
					// any other key adds no field; the goal is always one.
					m.counts[index] = indexOf(p[pos++], ResearchPanel.buildingKeys, -1);
					if (m.counts[index] == 0 || m.counts[index] == 1
						|| m.counts[index] == 2 || m.counts[index] == 3) {
						m.timers[index] = game.gameEffects.findItemId(p[pos++]) % 1000;
					} else if (m.counts[index] == 4) {
						m.timers[index] = indexOf(p[pos++], ResearchPanel.unlockKeys, 0);
					}
					m.maxCounts[index] = 1;
					break;
			}
			index++;
		}
		// rewards
		int n = (p.length - pos) / 2;
		for (index = 0; index < n; index++) {
			m.values[index] = game.gameEffects.findItemId(p[pos++]);
			m.costs[index] = Integer.parseInt(p[pos++]);
		}
		// The flag is cleared here so that a later plain mission line is not marked locked.
		m.locked = rewardFlag;
		rewardFlag = false;
		game.gameEffects.addQuest(m);
		// Type 5 turns on bottom button 0 and marks the world given by the first sub-quest's
		// counts value; value 11 marks world 5 instead.
		if (m.index == 5) {
			game.level.progress.setBottomButtonState(0, true);
			int level = m.counts[0];
			if (level != 11) {
				game.level.progress.setWorldState(level, true);
			} else {
				game.level.progress.setWorldState(5, true);
			}
		}
		// Type 20 for the current level completes upgrade quests at once when that level's saved
		// cell row is -1.
		if (m.index == 20) {
			if (game.currentLevel == m.lastIndex && game.world.savedCells[game.currentLevel].row == -1) {
				game.gameEffects.completeUpgradeQuests();
			}
		}
	}

	// drops up to ten rocks near the view centre and adds a quest to clear them
	private void spawnRocks(int object, int color) {
		// Rock variant is color - 8000, so 8006 builds 'rk-6'; any of the ten findSpot calls may
		// return row -1, and only placed rocks are counted.
		game.world.clearObstacles(10);
		int count = 0;
		for (int i = 0; i < 10; i++) {
			CellIndex centre = game.world.positioner.findSpot(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2, 302);
			if (centre.row != -1) {
				game.world.tileGrid.cells[centre.row][centre.col].build(centre.row, centre.col, 1, "rk-" + (color - 8000));
				game.world.tileGrid.cells[centre.row][centre.col].data.choice = 0;
				count++;
			}
		}
		// No quest is added when nothing was placed; otherwise the goal is the placed count and
		// rewards scale with it, so seven rocks give 14 of item 302 and 70 of item 301.
		if (count != 0) {
			Quest m = new Quest(game, game.cameraState.listGroup);
			m.hovered = false;
			m.lastIndex = game.currentLevel;
			m.step = 9;
			m.index = object;
			m.show(object);
			m.slotIds[0] = object;
			m.counts[0] = color;
			m.maxCounts[0] = count;
			m.values[0] = 302;
			m.costs[0] = count * 2;
			m.values[1] = 301;
			m.costs[1] = count * 10;
			game.gameEffects.addQuest(m);
			game.world.hideTiles();
		}
	}

	/**
	 * Linear, exact match; returns the first matching position or notFound, so 'b' in
	 * {'a','b','b'} gives 1, and callers choose the fallback, often 0 rather than -1.
	 */
	private int indexOf(String text, String[] list, int notFound) {
		boolean found = false;
		int index = 0;
		while (!found && index < list.length) {
			if (list[index].equals(text)) {
				found = true;
			} else {
				index++;
			}
		}
		return (found ? index : notFound);
	}

	// utility function to find speaker index in the pet array
	private int findSlot(String name) {
		// Compares the pet id with the pet shown in panel 0, then panel 1; -1 means neither, which
		// hidespeaker and showspeaker skip.
		int index = 0;
		int id = indexOf(name, PetView.petNames, -1);
		if (game.craftState.getSlot(0) == id) {
			index = 0;
		} else if (game.craftState.getSlot(1) == id) {
			index = 1;
		} else {
			index = -1;
		}
		return index;
	}

	/**
	 * Scans the table for a line whose part before the first ']' equals key and returns the part
	 * between the first and second ']'; a missing key yields a single space. The table is re-read
	 * from its start on every call.
	 */
	private String lookupText(String key) {
		boolean found = false;
		boolean done = false;
		String line;
		String[] p = new String[2];
		BufferedReader b = new BufferedReader(new StringReader(text));
		while (!found && !done) {
			try {
				line = b.readLine();
				if (line != null) {
					p = line.split("]");
					if (p.length > 1 && p[0].equals(key)) {
						found = true;
					}
				} else {
					done = true;
				}
			} catch (IOException e) {
				break;
			}
		}
		if (!found) {
			p[1] = " ";
		}
		return p[1];
	}

	// runs one script line
	private void execute(String[] p) {
		// An unknown command gives -1, which no case matches, so the line is passed over.
		int op = indexOf(p[0], commandNames, -1);
		int wantState, slot;
		switch (op) {
			case 1: // setstate
				slot = findSlot(stripVariant(p[1]));
				wantState = indexOf(p[2], PetView.stateNames, -1);
				game.craftState.setProgress(slot, wantState, Float.parseFloat(p[3]));
				break;
			case 2: // pet talks
				// When the dialogue panels are hidden, nothing is shown and the line is consumed
				// with no wait.
				if (game.craftState.visible) {
					int special = -1;
					// A name with 'old' or 'baby' picks the panel whose flag matches rather than
					// matching by pet; a baby match overrides an old one, and panel 1 wins over
					// panel 0.
					if (p[1].contains("old")) {
						// need old guy
						for (int i = 0; i < 2; i++) {
							if (game.craftState.panels[i].bearded) {
								special = i;
							}
						}
					}
					if (p[1].contains("baby")) {
						// need baby
						for (int i = 0; i < 2; i++) {
							if (game.craftState.panels[i].mini) {
								special = i;
							}
						}
					}
					if (special == -1) {
						slot = findSlot(stripVariant(p[1]));
					} else {
						slot = special;
					}
					wantState = indexOf(p[2], PetView.stateNames, -1);
					String pieces = lookupText(p[3]);
					game.craftState.setText(slot, wantState, pieces);
					// A tap on the dialogue ends this wait (PanelManager.update's completeWait(0)).
					waiting = true;
					waitKind = 0;
				}
				break;
			case 3: // hidedialog
				game.craftState.setActive(false);
				// Build quests are rechecked only while game.monsterState.cinemaIndex is the last
				// storyNames index.
				if (game.monsterState.cinemaIndex == storyNames.length - 1) {
					game.gameEffects.checkBuildQuests();
				}
				break;
			case 4: // hidespeaker
				slot = findSlot(stripVariant(p[1]));
				if (slot != -1) {
					game.craftState.setEnabled(slot, false);
				}
				break;
			case 5: // showspeaker
				slot = findSlot(stripVariant(p[1]));
				if (slot != -1) {
					game.craftState.setEnabled(slot, true);
				}
				break;
			case 0: // speakers
				game.craftState.setActive(true);
				// With one name, 'none' is passed for the second speaker; setCharacters disables
				// any panel whose name is not in petNames.
				if (p.length == 3) {
					setCharacters(p[1], p[2]);
				} else {
					setCharacters(p[1], "none");
				}
				break;
			case 6: // mission
				// Missions are deferred while the camera is busy or the achievements or progress
				// window is up; yielded keeps this line for the next pass.
				if (!game.cameraState.isBusy() && !game.gameEffects.achievements.visible && !game.gameEffects.progress.open) {
					runEvent(p);
				} else {
					yielded = true;
				}
				break;
			case 7: // waitmission
				// Waits only if some quest is active; notifyDialogClosed ends it through
				// completeWait(1).
				if (game.gameEffects.hasAnyActive()) {
					waiting = true;
					waitKind = 1;
				}
				break;
			case 8: // delay
				// The delay line is still consumed before the run stops, so it does not run again
				// when the delay expires.
				delay = Float.parseFloat(p[1]);
				break;
			case 9: // newstory
				// An unknown story name falls back to 0.
				pendingStory = indexOf(p[1], storyNames, 0);
				break;
			case 10: // resources
				applyResources(p);
				break;
			case 11: // waitfor
				waiting = true;
				waitKind = indexOf(p[1], cinemaStates, 0);
				// playtimewait (7) takes its target from field 2; tickMonsters counts toward it.
				if (waitKind == 7) {
					threshold = Integer.parseInt(p[2]);
				}
				// inworld (5) and pyramidgate (8) name a level in field 2; pyramidgate also takes
				// row, column and value fields.
				if (waitKind == 5 || waitKind == 8) {
					waitTarget = indexOf(p[2], AnimalSquad.animalNames, 0);
				}
				// waits that are already satisfied end at once
				if (waitKind == 8) {
					waitRow = Integer.parseInt(p[3]);
					waitCol = Integer.parseInt(p[4]);
					waitValue = Integer.parseInt(p[5]);
					if (game.currentLevel == waitTarget) {
						waiting = false;
						waitTarget = -1;
						waitKind = -1;
						game.world.tileGrid.cells[waitRow][waitCol].data.choice = waitValue;
					}
				}
				if (waitKind == 5) {
					if (game.currentLevel == waitTarget) {
						waiting = false;
						waitKind = -1;
						waitTarget = -1;
					}
				}
				// returned (6) and noevent (11) end at once when the current level is below 5 or
				// equals 11.
				if (waitKind == 6) {
					if (game.currentLevel < 5 || game.currentLevel == 11) {
						waiting = false;
						waitKind = -1;
					}
				}
				// finalstargatedone (10) ends at once when no banner is shown.
				if (waitKind == 10) {
					if (game.level.banner == null) {
						waiting = false;
						waitKind = -1;
					}
				}
				if (waitKind == 11) {
					if (game.currentLevel < 5 || game.currentLevel == 11) {
						waiting = false;
						waitKind = -1;
					}
				}
				break;
			case 12: // unlock
				// The thousands of an item id pick the category and the rest the index: id 2015
				// sets exhibit.flags[15] and refreshes category 2; ids with thousands of 4 or more
				// are not handled.
				for (int i = 1; i < p.length; i++) {
					int id = game.gameEffects.findItemId(p[i]);
					switch (id / 1000) {
						case 0:
							game.randomizer.unlocked[id % 1000] = true;
							game.eventState.showCategory(0);
							break;
						case 1:
							game.storage.flags[id % 1000] = true;
							game.eventState.showCategory(1);
							break;
						case 2:
							game.exhibit.flags[id % 1000] = true;
							game.eventState.showCategory(2);
							break;
						case 3:
							game.specialState.enabled[id % 1000] = true;
							game.eventState.showCategory(3);
							break;
					}
				}
				break;
			case 13: // cameraright
				game.level.focusCameraOffset(Integer.parseInt(p[1]), Integer.parseInt(p[2]));
				break;
			case 14: // sneakres
				addCounts(p);
				break;
			case 15: // havebuilding
				// Blocks, retrying every pass, until flags holds the building's full item id.
				blocked = !flags[game.gameEffects.findItemId(p[1])];
				break;
			case 16: // lock
				// Handles categories 0 to 2 only; category 3 ids are not relocked here.
				for (int i = 1; i < p.length; i++) {
					int id = game.gameEffects.findItemId(p[i]);
					switch (id / 1000) {
						case 0:
							game.randomizer.unlocked[id % 1000] = false;
							game.eventState.showCategory(0);
							break;
						case 1:
							game.storage.flags[id % 1000] = false;
							game.eventState.showCategory(1);
							break;
						case 2:
							game.exhibit.flags[id % 1000] = false;
							game.eventState.showCategory(2);
							break;
					}
				}
				break;
			case 17: // buildtype
				game.eventState.showCategory(indexOf(p[1], ShopWindow.categoryNames, 0));
				break;
			case 18: // haveexhibit wait only
				blocked = !states[game.gameEffects.findItemId(p[1]) % 1000];
				break;
			case 19: // waitall
				// While a quest is active, blocking follows anyActive and is rechecked every pass;
				// no wait kind is set, so no outside call is needed to end it.
				if (game.gameEffects.hasAnyActive()) {
					blocked = game.gameEffects.anyActive;
				}
				break;
			case 20: // statueupgrade
				game.pendingCount = Integer.parseInt(p[1]);
				break;
			case 21: // giftdelivery
				game.level.onTapCell(indexOf(p[1], AnimalSquad.animalNames, 7), game.level.tierFor(game.randomizer.computeTier()));
				break;
			case 22: // unlockresearch
				int caseId = indexOf(p[1], ResearchPanel.buildingKeys, 0);
				if (caseId == 4) {
					game.specialState.boardHandler.finishResearch(caseId, indexOf(p[2], ResearchPanel.unlockKeys, 0));
				} else {
					game.specialState.boardHandler.finishResearch(caseId, game.gameEffects.findItemId(p[2]));
					if (caseId == 0 || caseId == 3) {
						game.eventState.refreshBuildingType(game.gameEffects.findItemId(p[2]));
					}
				}
				break;
			case 23: // setstoryover
				stopped = true;
				break;
			case 24: // markbutton
				game.level.progress.setBottomButtonState(indexOf(p[1], BottomMenu.SECTION_NAMES, 0), true);
				break;
			case 25: // markworld
				game.level.progress.setWorldState(indexOf(p[1], AnimalSquad.animalNames, 0), true);
				break;
			case 26: // settobuilding
				game.eventState.scrollToItem(indexOf(p[1], ShopWindow.categoryNames, 0), game.gameEffects.findItemId(p[2]) % 1000);
				break;
			case 27: // updatelabels
				game.level.hints.syncIcons();
				break;
			case 28: // enableattack
				game.resourceState.enableAttack(indexOf(p[1], WaveDirector.ATTACK_NAMES, 0));
				break;
			case 29: // enable missions
				game.resourceState.advanced = true;
				break;
			case 30: // rate 5stars
				// Shown only outside events and while eventCount is below 3; the panel is created
				// once and reused.
				if (!game.isEventActive && game.eventCount < 3) {
					if (game.bossView == null) {
						game.bossView = new ResourcePanel5(game);
					}
					game.bossView.setShown(true);
				}
				break;
			case 31: // mark cloud
				int world = indexOf(p[1], AnimalSquad.animalNames, 0);
				// Adds the marker only while the named world is the current level; otherwise
				// blocks and retries each pass.
				if (world == game.currentLevel) {
					game.level.addMarker(Integer.parseInt(p[2]), Integer.parseInt(p[3]), true);
				} else {
					blocked = true;
				}
				break;
			case 32: // text loading
				loadText(p[1]);
				break;
			case 33: // cinema
				// Selects the cinema level as the worldNames index plus 100, the offset loadCinema
				// subtracts, then waits for returned (6), which endcinema completes.
				if (!game.isHovering && !game.subState.pendingEnd) {
					game.level.selectLevel((byte) (indexOf(p[1], CharacterController.worldNames, 0) + 100));
					waitKind = 6;
					waiting = true;
				} else {
					blocked = true;
				}
				break;
			case 34: // endcinema
				game.isHovering = true;
				game.lastStep = 1;
				game.selectedIndex = game.currentWorld;
				game.level.forced = true;
				game.subState.completeWait(6);
				game.monsterState.completeWait(6);
				break;
			case 35: // skipnocloud
				// Field 1 is used as the cell row and field 2 as the column; when that cell's rank
				// is not 7, update jumps past the next line containing 'skipmarker'.
				world = Integer.parseInt(p[1]);
				int level = Integer.parseInt(p[2]);
				skipping = !(game.world.tileGrid.cells[world][level].data.rank == 7);
				break;
			case 36: // markertarget
				// Stores the named world's marker target and saves the game at once.
				game.level.slots[indexOf(p[1], AnimalSquad.animalNames, 0)].row = Integer.parseInt(p[2]);
				game.level.slots[indexOf(p[1], AnimalSquad.animalNames, 0)].col = Integer.parseInt(p[3]);
				game.saveGame(false);
				break;
			case 37: // start event
				int eventId = indexOf(p[1], StageManager.levelNames, 0);
				game.eventManager.unlock(eventId);
				break;
			case 38: // eventmission
				rewardFlag = true;
				if (!game.cameraState.isBusy() && !game.gameEffects.achievements.visible && !game.gameEffects.progress.open) {
					runEvent(p);
				} else {
					yielded = true;
				}
				break;
			case 39: // markevent
				game.level.progress.setEventState(indexOf(p[1], StageManager.levelNames, 0), true);
				break;
			case 40: // launchattack
				// Blocks while hovering or while subState has a pending end; the rock, statue and
				// resource attacks also block when their loader is still null after the effect
				// call, so the line retries next pass.
				if (!game.isHovering && !game.subState.pendingEnd) {
					switch (indexOf(p[1], attackNames, 0)) {
						case 0: // paintattack
							game.level.showEffectA();
							break;
						case 1: // rockattack
							game.level.showEffectC();
							// block if failed
							if (game.world.loaderTwo == null) {
								blocked = true;
							}
							break;
						case 2: // statueattack
							game.level.showEffectD();
							// block if failed
							if (game.world.loaderThree == null) {
								blocked = true;
							}
							break;
						case 3: // resourceattack
							game.level.showEffectB();
							// block if failed
							if (game.world.loaderFour == null) {
								blocked = true;
							}
							break;
					}
				} else {
					blocked = true;
				}
				break;
			case 41: // hidealldialog
				game.craftState.hideAll();
				break;
			case 42: // zero
				game.randomizer.counts[game.gameEffects.findItemId(p[1])] = 0;
				break;
			case 43: // droprocks
				// Makes room for count obstacles, then tries count spots near the view centre;
				// each placed rock gets a variant 0 to 4 and a choice 1 to 3 from seededRandom,
				// and spots with row -1 are skipped.
				int count = Integer.parseInt(p[1]);
				game.world.clearObstacles(count);
				for (int i = 0; i < count; i++) {
					CellIndex centre = game.world.positioner.findFreeSpotNear(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2);
					if (centre.row != -1) {
						game.world.tileGrid.cells[centre.row][centre.col].build(
								centre.row,
								centre.col,
								1,
								"rk-" + game.seededRandom.nextInt(5));
						game.world.tileGrid.cells[centre.row][centre.col].data.choice = game.seededRandom.nextInt(3) + 1;
					}
				}
				game.world.hideTiles();
				break;
			case 44: // hidedialogbasic
				game.craftState.reset();
				break;
			case 45: // paint
				// Each found cell gets a random index 0 to 2 that picks both its badge and its
				// colour from game.slotColors.
				count = Integer.parseInt(p[1]);
				for (int i = 0; i < count; i++) {
					CellIndex centre = game.world.positioner.findNearestExcludingNumbers(game.world.viewCol + game.world.visibleCols / 2, game.world.viewRow + game.world.visibleRows / 2);
					if (centre.row != -1) {
						TileState data = game.world.tileGrid.cells[centre.row][centre.col].data;
						data.stalled = false;
						data.index = game.seededRandom.nextInt(3);
						game.world.tileGrid.cells[centre.row][centre.col].showTargetBadge(game.world.tileGrid.cells[centre.row][centre.col].data.index, false, true);
						game.level.board.tileGrid.cells[centre.row][centre.col].mainImage.setColor(game.slotColors[game.world.tileGrid.cells[centre.row][centre.col].data.index]);
					}
				}
				break;
			case 46: // makeroom
				count = Integer.parseInt(p[1]);
				game.world.clearObstacles(count);
				break;
			case 47: // lightning
				game.level.popup = new FlashEffect(game, game.camera.stage, p[1].equals("yes"));
				break;
			case 48: // dropcrystals
				game.level.loaded = true;
				break;
			case 49: // rainbow
				game.level.tutorial = new LevelUpAnimation(game);
				break;
			case 50: // unlockunicorn
				game.level.progress.worldUnlocked[5] = true;
				break;
			case 51: // finalstargate
				game.level.banner = new ReelIntro(game);
				break;
			case 52: // restorehud
				game.level.progress.arrow.slideIn();
				game.level.progress.layout();
				game.level.hints.show();
				game.cameraState.resetScrollPosition();
				break;
			case 53: // disableattacks
				game.resourceState.clearAttackFlags();
				break;
			case 54: // seasonal
				if (!game.cameraState.isBusy() && !game.gameEffects.achievements.visible && !game.gameEffects.progress.open) {
					int object = game.gameEffects.findItemId(p[1]);
					// Item 8006 gives a type 29 quest, any other item type 30; the same id sets
					// the rock variant in spawnRocks.
					spawnRocks(object == 8006 ? 29 : 30, object);
				} else {
					yielded = true;
				}
				break;
		}
	}

	// speakers: sets both speakers and their variant flags
	private void setCharacters(String a, String b) {
		// Each name loses its baby, old and redeyes markers, which are stored on its panel as
		// mini, bearded and angry; the rest of the name opens that panel on the pet, or disables
		// the panel when it is not in petNames.
		boolean smallA, oldA, angryA, smallB, oldB, angryB;
		smallA = oldA = angryA = false;
		smallB = oldB = angryB = false;
		String working = a;
		if (a.contains("baby")) {
			working = a.replace("baby", "");
			a = new String(working);
			smallA = true;
		}
		if (a.contains("old")) {
			working = a.replace("old", "");
			a = new String(working);
			oldA = true;
		}
		if (a.contains("redeyes")) {
			working = a.replace("redeyes", "");
			a = new String(working);
			angryA = true;
		}
		PetView p = game.craftState.panels[0];
		p.mini = smallA;
		p.bearded = oldA;
		p.angry = angryA;
		working = b;
		if (b.contains("baby")) {
			working = b.replace("baby", "");
			b = new String(working);
			smallB = true;
		}
		if (b.contains("old")) {
			working = b.replace("old", "");
			b = new String(working);
			oldB = true;
		}
		if (b.contains("redeyes")) {
			working = b.replace("redeyes", "");
			b = new String(working);
			angryB = true;
		}
		p = game.craftState.panels[1];
		p.mini = smallB;
		p.bearded = oldB;
		p.angry = angryB;
		int id = indexOf(a, PetView.petNames, -1);
		if (id != -1) {
			game.craftState.open(0, id);
		} else {
			game.craftState.setEnabled(0, false);
		}
		id = indexOf(b, PetView.petNames, -1);
		if (id != -1) {
			game.craftState.open(1, id);
		} else {
			game.craftState.setEnabled(1, false);
		}
	}

	// sneakres item key], amount]: adds the amounts straight to the stock
	private void addCounts(String[] p) {
		// Pair parsing matches applyResources, but no rewards are applied and randomizer.addValue
		// is not called.
		int index = 0;
		UpgradeData ug = new UpgradeData();
		for (int i = 1; i < p.length - 1;) {
			ug.iconIds[index] = game.gameEffects.findItemId(p[i++]);
			ug.amounts[index++] = Integer.parseInt(p[i++]);
		}
		for (int i = 0; i < 4; i++) {
			game.randomizer.counts[ug.iconIds[i]] = game.randomizer.counts[ug.iconIds[i]] + ug.amounts[i];
		}
	}

	/**
	 * Writes the side-story count, ']', then '1' or '0' per flag, e.g. '16]1000000000000000' when
	 * only the first has played; loadFlags reads this back.
	 */
	public String serializeState() {
		StringBuilder sb = new StringBuilder(subNames.length + "]");
		for (int i = 0; i < subNames.length; i++) {
			sb.append((subsPlayed[i] ? "1" : "0"));
		}
		return sb.toString();
	}

	/**
	 * Field 1 of the first script line is loaded as the text table, so scripts begin with their
	 * text line. It then reads to line v and rebuilds the wait state of a waitmission, waitfor or
	 * waitall there, as execute does, except that pyramidgate never ends at once and
	 * finalstargatedone always does.
	 */
	public void resumeAt(int v) {
		line = v;
		String[] prepared;
		BufferedReader b = new BufferedReader(new StringReader(script));
		String text = new String();
		waiting = false;
		try {
			text = b.readLine();
			prepared = text.split("]");
			loadText(prepared[1]);
			// With v at 0 or 1, text stays the first line.
			for (int i = 1; i < line; i++) {
				text = b.readLine();
			}
			if (text != null) {
				prepared = text.split("]");
				// restore the wait state of the line being resumed
				int cmd = indexOf(prepared[0], commandNames, -1);
				switch (cmd){
					case 7: // waitmission
						if (game.gameEffects.hasAnyActive()) {
							waiting = true;
							waitKind = 1;
						}
						break;
					case 11: // waitfor
						waiting = true;
						waitKind = indexOf(prepared[1], cinemaStates, 0);
						if (waitKind == 7) {
							threshold = Integer.parseInt(prepared[2]);
						}
						if (waitKind == 5 || waitKind == 8) {
							waitTarget = indexOf(prepared[2], AnimalSquad.animalNames, 0);
						}
						if (waitKind == 8) {
							waitRow = Integer.parseInt(prepared[3]);
							waitCol = Integer.parseInt(prepared[4]);
							waitValue = Integer.parseInt(prepared[5]);
						}
						if (waitKind == 5) {
							if (game.currentLevel == waitTarget) {
								waiting = false;
								waitKind = -1;
								waitTarget = -1;
							}
						}
						if (waitKind == 6) {
							if (game.currentLevel < 5 || game.currentLevel == 11) {
								waiting = false;
								waitKind = -1;
							}
						}
						if (waitKind == 10) {
							waiting = false;
							waitKind = -1;
						}
						if (waitKind == 11) {
							if (game.currentLevel < 5 || game.currentLevel == 11) {
								waiting = false;
								waitKind = -1;
							}
						}
						break;
					case 19: // waitall
						if (game.gameEffects.hasAnyActive()) {
							blocked = game.gameEffects.anyActive;
						}
						break;
				}
			}
		} catch (IOException e) {
		}
	}

	// ends a pending tile wait when its target level is already shown
	public void finishWait() {
		// Unlike checkTarget it does not advance line, so update runs that waitfor line once more,
		// where it ends at once while the level still matches.
		if (waitKind == 8) {
			if (game.currentLevel == waitTarget) {
				waiting = false;
				waitTarget = -1;
				waitKind = -1;
				game.world.tileGrid.cells[waitRow][waitCol].data.choice = waitValue;
			}
		}
	}

	/**
	 * theWorld is a cinema id, a worldNames index plus 100; the new script replaces the current
	 * one and starts from its first line.
	 */
	public void loadCinema(byte theWorld) {
		cinemaIndex = theWorld;
		line = 0;
		delay = 0;
		String theName = "data/data/cinema-" + CharacterController.worldNames[theWorld - 100] + ".csv";
		script = Gdx.files.internal(theName).readString();
		pendingStory = -1;
		blocked = false;
	}

	/**
	 * isStory picks a main story from storyNames, otherwise a side story from subNames; either way
	 * any queued newstory is dropped.
	 */
	public void loadStory(int id, boolean isStory) {
		cinemaIndex = id;
		line = 0;
		delay = 0;
		String theName;
		if (isStory) {
			theName = "data/data/story-" + storyNames[id] + ".csv";
		} else {
			theName = "data/data/sub-" + subNames[id] + ".csv";
		}
		script = Gdx.files.internal(theName).readString();
		pendingStory = -1;
		blocked = false;
	}

	/**
	 * Ends only a missionwait (kind 1), since completeWait ignores any other pending kind.
	 */
	public void notifyDialogClosed() {
		if (waiting) {
			completeWait(1);
		}
	}

	/**
	 * Counts only during a playtimewait; with threshold 3, ticks of 2 then 1 reach 3, end the wait
	 * and reset progress to 0. Amounts sent outside kind 7 are dropped.
	 */
	public void tickMonsters(int amount) {
		if (waitKind == 7) {
			progress = progress + amount;
			if (progress >= threshold) {
				completeWait(7);
				progress = 0;
			}
		}
	}

	public void update(float t) {
		if (!stopped) {
			// Block and yield last for one pass only.
			yielded = false;
			blocked = false;
			if (delay > 0) {
				delay = delay - t;
			} else {
				// The script is re-read from its start each pass; line is the only position kept
				// between passes.
				BufferedReader b = new BufferedReader(new StringReader(script));
				String text = new String();
				// Cleared so that a waiting line, the last one read, runs again and re-arms its
				// own wait.
				waiting = false;
				String[] prepared;
				try {
					// restore from resume
					for (int i = 0; i < line; i++) {
						text = b.readLine();
					}
					while (text != null && !waiting && !blocked && !(delay > 0) && !stopped && !yielded) {
						prepared = text.split("]");
						execute(prepared);
						if (skipping) {
							// The marker line itself is passed over by the advance below.
							while (!text.contains("skipmarker")) {
								text = b.readLine();
								line++;
							}
							skipping = false;
						}
						// The advance also happens after a delay line; every advance resets
						// resourceState.elapsed.
						if (!waiting && !blocked && !stopped && !yielded) {
							text = b.readLine();
							line++;
							game.resourceState.elapsed = 0;
						}
					}
				} catch (IOException e) {
				}
				// At the end of the script a queued newstory starts on the next pass; otherwise
				// the player parks with waiting set and kind -1, and each later pass finds the end
				// again until a new script is loaded. pendingEnd suppresses both once.
				if (text == null) {
					if (!pendingEnd) {
						if (pendingStory != -1) {
							loadStory(pendingStory, true);
						} else {
							waiting = true;
							waitKind = -1;
						}
					}
					pendingEnd = false;
				}
			}
		}
	}

	/**
	 * Reads the serializeState format: the number before ']' says how many flag characters follow,
	 * each '1' marking a played side story; a line without ']' changes nothing.
	 */
	public void loadFlags(String line) {
		if (line.contains("]")) {
			String[] p = line.split("]");
			int index = Integer.parseInt(p[0]);
			for (int i = 0; i < index; i++) {
				subsPlayed[i] = (p[1].charAt(i) == '1' ? true : false);
			}
		}
	}

	/**
	 * The file name joins the given table name with the current settings language.
	 */
	public void loadText(String s) {
		text = Gdx.files.internal("data/data/text-" + s + "-" + game.settings.language + ".csv").readString();
	}

	/**
	 * Acts only when kind is the pending wait, and only for kinds 0 to 4, 6, 7 and 9 to 11;
	 * inworld (5) and pyramidgate (8) end through checkTarget. Advancing line makes the next
	 * update start after the waiting line instead of re-running it.
	 */
	public void completeWait(int kind) {
		if (waitKind == kind) {
			switch (kind) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
				case 7:
				case 9:
				case 10:
				case 11:
					waiting = false;
					waitKind = -1;
					line++;
					break;
			}
		}
	}

	// ends a level or tile wait once its target level is shown
	public void checkTarget() {
		// Only kinds 5 and 8 are handled, any other returns unchanged; both advance line past the
		// waitfor line, and kind 8 also writes waitValue into the stored cell's choice.
		if (game.currentLevel == waitTarget) {
			switch (waitKind) {
				case 5:
					waiting = false;
					break;
				case 8:
					waiting = false;
					game.world.tileGrid.cells[waitRow][waitCol].data.choice = waitValue;
					break;
				default:
					return;
			}
			waitKind = -1;
			waitTarget = -1;
			line++;
		}
	}
}
