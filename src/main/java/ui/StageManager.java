/*
 * Tracks seven levels and moves the game into and out of the selected one. Each level is a
 * CellData with a type (0 or 1), a grid value, a done flag and a start time. selectLevel picks a
 * level, advance starts a 1.5-second countdown that update runs only while the game is idle, and
 * the end of the countdown releases the level. finishLevel builds a HuntStage for the two type-1
 * levels, while serialize and load keep the done flags and start times in a ']'-separated string.
 */
package ui;

public class StageManager {
    /**
     * The array length sets how many levels exist and how many entries serialize writes.
     */
    public static final String[] levelNames = new String[]{"monkeyworld", "foxworld", "skunkworld", "squirrelworld", "boarworld", "squirrelbattle", "boarbattle"};
    private GameScreen game;
    /**
     * Index of the selected level, or -1 when none; update and finishLevel index levels with it.
     */
    public int currentLevel;
    /**
     * Counts unlocked levels: unlock and load raise it, and update lowers it when a level ends.
     */
    public int activeCount;
    private boolean running;
    private float elapsed;
    private CellData[] levels;
    public HuntStage hunt;

    public StageManager(GameScreen game) {
        currentLevel = -1;
        activeCount = 0;
        running = false;
        elapsed = 0F;
        levels = new CellData[levelNames.length];

        this.game = game;
        for(int i = 0; i < levelNames.length; i++) {
            levels[i] = new CellData();
        }

        // Levels 5 and 6 are the only type-1 entries. Their grid values 5 and 6 repeat those of
        // levels 3 and 4, which findEventIndex tells apart by type. Every entry uses the same
        // value for gridX and gridY.
        levels[0].level = 0;
        levels[0].gridX = 9;
        levels[0].gridY = 9;
        levels[0].done = false;
        levels[1].level = 0;
        levels[1].gridX = 7;
        levels[1].gridY = 7;
        levels[1].done = false;
        levels[2].level = 0;
        levels[2].gridX = 8;
        levels[2].gridY = 8;
        levels[2].done = false;

        levels[3].level = 0;
        levels[3].gridX = 5;
        levels[3].gridY = 5;
        levels[3].done = false;
        levels[4].level = 0;
        levels[4].gridX = 6;
        levels[4].gridY = 6;
        levels[4].done = false;

        levels[5].level = 1;
        levels[5].gridX = 5;
        levels[5].gridY = 5;
        levels[5].done = false;
        levels[6].level = 1;
        levels[6].gridX = 6;
        levels[6].gridY = 6;
        levels[6].done = false;
    }

    /**
     * elapsed grows only while every listed state is idle and no quest is active for the level's
     * gridX, so the 1.5 s wait pauses rather than restarts. When it passes, a type-1 level grants
     * items 27 and 26, and with isSoundOn also reopens the menu, hints and camera panel. Any level
     * then clears its done flag, resets currentLevel to -1 and lowers activeCount by one.
     */
    public void update(float delta) {
        if(currentLevel != -1 && running && !game.eventState.isOpen && !game.gameState.busy && !game.subState.pendingEnd && !game.craftState.visible && !game.bossState.active && !game.battleState.busy && !game.cameraState.isBusy() && !game.gameEffects.hasActiveQuest(levels[currentLevel].gridX)) {
            elapsed += delta;
            if(elapsed > 1.5F) {
                if(levels[currentLevel].level == 1) {
                    game.gameEffects.onItemCollected(27);
                    game.gameEffects.onItemCollected(26);
                    game.level.progress.updateEventButton();
                    if(game.isSoundOn) {
                        game.level.progress.showMenu();
                        game.level.hints.show();
                        game.cameraState.show();
                    }
                }

                levels[currentLevel].done = false;
                currentLevel = -1;
                running = false;
                activeCount--;
                game.isHovering = true;
                game.lastStep = 1;
                game.selectedIndex = game.currentWorld;
            }
        }
    }

    /**
     * Starts the countdown for the selected level and clears its done flag at once; it does
     * nothing when no level is selected. Level 6 also marks the level view dirty.
     */
    public void advance() {
        if(currentLevel != -1) {
            levels[currentLevel].done = false;
            running = true;
            elapsed = 0;
            if(currentLevel == 6) {
                game.level.dirty = true;
            }
        }
    }

    /**
     * Writes the level count, then a done digit and a start time per level, each followed by ']'.
     * Seven levels with only level 0 done and no time give "7]1]0]0]0]..." with 15 fields in all.
     */
    public String serialize() {
        StringBuilder builder = new StringBuilder(levelNames.length + "]");

        for(int i = 0; i < levelNames.length; i++) {
            builder.append(levels[i].done ? "1]" : "0]");
            builder.append(levels[i].startTime + "]");
        }
        return builder.toString();
    }

    /**
     * Chooses a level without starting it; advance must follow to run its countdown. The sound
     * name joins the PetView.petOrder entry for the level's gridY with a random number below that
     * pet's chatter count.
     */
    public void selectLevel(int index) {
        currentLevel = index;
        game.isHovering = true;
        game.lastStep = 1;
        game.selectedIndex = levels[index].gridX;
        game.level.progress.setEventsOpen(false, true);
        game.level.waiting = true;
        game.level.retry = true;
        game.saveManager.playSound(PetView.petOrder[levels[currentLevel].gridY] + "-" + game.random.nextInt(PetView.chatterCounts[PetView.petOrder[levels[currentLevel].gridY]]));
    }

    /**
     * Stops scanning at the first level found done.
     */
    public boolean hasAnyUnlocked() {
        boolean hasUnlocked = false;
        for(int i = 0; i < levelNames.length && !hasUnlocked; i++) {
            if(levels[i].done) {
                hasUnlocked = true;
            }
        }
        return hasUnlocked;
    }

    /**
     * Returns the first done type-0 level with the given gridX, or -1. For gridX 5 only level 3
     * can match, since level 5 is type 1.
     */
    public int findEventIndex(int gridX) {
        int matchIndex = -1;
        for(int i = 0; i < levels.length && matchIndex == -1; i++) {
            if(levels[i].gridX == gridX && levels[i].level != 1 && levels[i].done) {
                matchIndex = i;
            }
        }
        return matchIndex;
    }

    public boolean isEnabled(int index) {
        return levels[index].done;
    }

    public void disposeHunt() {
        if(hunt != null) {
            hunt.dispose();
            hunt = null;
        }
    }

    /**
     * Reads the serialize format: parts[0] is the count, and each level takes two more fields, so
     * i advances by two per level. The count must not exceed the seven entries in levels. A string
     * without ']' skips parsing and still calls markSpecialQuests.
     */
    public void load(String saveKey) {
        boolean found = false;
        if(saveKey.contains("]")) {
            // Marks each animal index held as lastIndex by a locked quest. Levels are looked up
            // here by gridX, so every gridX must be a valid animal index.
            boolean[] usedAnimals = new boolean[AnimalSquad.animalNames.length];
            for(Quest entry : game.gameEffects.quests) {
                if(entry.locked && entry.lastIndex != -1) {
                    usedAnimals[entry.lastIndex] = true;
                }
            }

            String[] parts = saveKey.split("]");
            int count = Integer.parseInt(parts[0]);
            activeCount = 0;

            int i = 1;
            for(int level = 0; level < count; level++) {
                levels[level].done = parts[i++].charAt(0) == '1';
                levels[level].startTime = Long.parseLong(parts[i++]);

                // timed unlocks expire once their time has passed
                if (levels[level].done && levels[level].startTime != 0L && System.currentTimeMillis() > levels[level].startTime) {
                    levels[level].done = false;
                    levels[level].startTime = 0L;
                }

                if (levels[level].done) {
                    // A done type-0 level whose animal no locked quest holds is dropped while
                    // cinemaIndex is 10 or less. Levels that stay done count toward activeCount.
                    if (!usedAnimals[levels[level].gridX] && levels[level].level != 1 && game.monsterState.cinemaIndex <= 10) {
                        levels[level].done = false;
                    } else {
                        activeCount++;
                    }
                }

                // found records whether any type-1 level stayed done; without one,
                // markSpecialQuests runs.
                if (levels[level].done && levels[level].level == 1) {
                    found = true;
                }
            }
        }

        if(!found) {
            game.gameEffects.markSpecialQuests();
        }
    }

    /**
     * Marks the level done and counts it, closing the events panel the same way selectLevel does.
     */
    public void unlock(int levelIndex) {
        levels[levelIndex].done = true;
        activeCount++;
        game.level.progress.setEventsOpen(false, true);
    }

    /**
     * Level 5 gets a HuntStage with two hunters and level 6 one with a single hunter, both with
     * killGoal 10. These match HuntStage's level-5 run-away ending and level-6 speed-ups.
     * disposeHunt runs first, so an earlier hunt's actors leave the stage before the new crosshair
     * is added.
     */
    public void finishLevel() {
        byte currentType = levels[currentLevel].level;
        disposeHunt();
        if(currentType == 1) {
            if(currentLevel == 5) {
                hunt = new HuntStage(game, 2, 5, 10);
                game.chestState.tryUnlock(8);
            }
            if(currentLevel == 6) {
                hunt = new HuntStage(game, 1, 6, 10);
                game.chestState.tryUnlock(9);
            }
            game.level.hints.setShown(false);
            game.level.hints.setEnabled(false);
            game.level.progress.setMenuVisible(false);
            game.cameraState.setPanelVisible(false);
            // Dismisses both world squads, skipping empty slots.
            for(int i = 0; i < 2; i++) {
                AnimalSquad squad = game.world.squads[i];
                if(squad != null) {
                    squad.dismiss(i);
                }
            }
        } else {
            // Type-0 levels 0 and 2 hide the bonus panel and show opposite side panels: the left
            // one for level 0, the right one for level 2.
            if(currentLevel == 0) {
                game.level.hints.bonusPanel.setShown(false);
                game.level.hints.rightPanel.setVisible(false);
                game.level.hints.leftPanel.setVisible(true);
            }
            if(currentLevel == 2) {
                game.level.hints.bonusPanel.setShown(false);
                game.level.hints.leftPanel.setVisible(false);
                game.level.hints.rightPanel.setVisible(true);
            }
        }
        game.level.retry = false;
    }
}
