/*
 * Schedules the game's timed quests and attacks. reset counts the open quests by type (countTasks)
 * and scans the tile grid (scanBoard) into per-kind counts and lowest-level tables. tick advances
 * the timers every frame and, once enough unpaused time has passed, grants world unlocks, advances
 * the stage, picks a quest through chooseEvent or launches an attack through triggerRandomEvent.
 * chooseEvent builds offer lists from the scan, marks eligible quest types in pendingChoices and
 * hands one seeded-random pick to startEvent, which fills a Quest and its rewards. refreshOffers
 * finishes research unlocked by a level and queues it in cacheOffers for dispatchOffers. lastUsed
 * and attackEnabled are saved and loaded as "]"-separated strings.
 */
package ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WaveDirector {
    /**
     * Shared game state. Every timer check, grid scan and quest built here reads or writes through
     * it.
     */
    private GameScreen game;
    /**
     * One flag per special index 0–4, set by scanBoard when a rank-9 tile with that key number is
     * placed. chooseEvent uses indices 1, 2, 3 and 4 to gate quest types 4, 15, 17 and 16.
     */
    public boolean[] unlocked;
    public boolean[] visitedModes = new boolean[5];
    /**
     * Compared with world.now in chooseEvent: quest types 5 and 7 need a minimum gap since this
     * time.
     */
    public long lastEventTime;
    public long startTime;
    /**
     * Quest type 3 is offered only when world.now has moved far enough past this time.
     */
    public long lastRaidTime;
    /**
     * Number of placed rank-6 tiles whose key number is below 5, recounted by scanBoard and
     * raisable through addCheapCount. Quest type 8 needs more than 2 and draws its target from
     * 0..cheapCount.
     */
    private int cheapCount;
    /**
     * Number of rank-6 tiles whose key number is 5 or more. Quest type 21 needs at least one and
     * draws its target from 0..highCount.
     */
    private int highCount;
    /**
     * Number of placed rank-7 tiles. Quest type 3 needs more than 20.
     */
    private int lureCount;
    /**
     * Number of heal tiles with index 0. In the fallback offer list, the other heal kinds are
     * offered while their count stays below this.
     */
    private int rockCount;
    /**
     * Placed rank-4 tiles per heal index 0–3.
     */
    private int[] healCount;
    /**
     * Placed rank-5 tiles per trap index 0–7.
     */
    public int[] trapCount;
    /**
     * Copies of card numbers 64 and up, one slot per resource id, so unitCounts[k] counts card 64
     * + k.
     */
    public int[] unitCounts;
    /**
     * Type of the last quest started, or -1 before any. Most quest types in chooseEvent refuse to
     * repeat this value.
     */
    public int lastEventType;
    /**
     * Placed rank-1 tiles per card number, indexed by the digits of the tile's key.
     */
    public int[] cardCounts;
    /**
     * Placed rank-3 tiles. Attack 0 needs at least 5, and quest type 13 needs more than 5.
     */
    public int resourceCount;
    /**
     * Open quests per quest type, indexed like QuestManager.questNames. A nonzero entry blocks a
     * second quest of that type in chooseEvent.
     */
    private int[] typeCounts;
    /**
     * Scratch flags that chooseEvent rebuilds on every call, one per quest type eligible this
     * round.
     */
    private boolean[] pendingChoices;
    /**
     * Grid cells whose data index is not -1. Quest type 28 draws from nextInt(placedCount), so it
     * is offered only when this is nonzero.
     */
    public int placedCount;
    /**
     * Lowest-level tables, 9999 meaning no entry: for each index, the choice level of a placed
     * tile that is idle (timer zero) and can still upgrade (choice below nextLevel). The heal,
     * trap and card tables keep the minimum; this one keeps the last qualifying tile's level.
     */
    private int[] bestTimes;
    private int[] bestHealTimes;
    private int[] bestTrapTimes;
    private int[] bestCardTimes;
    /**
     * Set by scanBoard and cleared when quest type 0 or 1 starts. Offers of those types need a
     * fresh scan.
     */
    private boolean statsReady;
    /**
     * Upgrade offers as CellIndex(encoded id, level): the id's thousands digit picks the board
     * (card, 1000+heal, 2000+trap, 3000+special, 9000 statue), and row -1 marks an empty slot. The
     * array is null until chooseEvent fills it.
     */
    private CellIndex[] slotOffers;
    /**
     * Research offers as CellIndex(category, item or position), with row -1 empty. Filled by
     * refreshOffers or chooseEvent and read by startEvent type 9 and dispatchOffers.
     */
    private CellIndex[] cacheOffers;
    /**
     * Counts advanceStage calls. tick stops advancing once this reaches 3.
     */
    public int stage;
    /**
     * Unpaused seconds since the last scheduled action. tick runs its schedule only above 10 and
     * resets this to 0 after each action.
     */
    public float elapsed;
    /**
     * Seconds toward the next autosave, which tick triggers each time it passes 60.
     */
    private float checkTimer;
    /**
     * Seconds since the last chooseEvent, compared with raidThreshold.
     */
    private float raidTimer;
    /**
     * Seconds since the last random attack, compared with attackThreshold.
     */
    public float eventTimer;
    /**
     * Seconds between quest picks, recomputed by computeRaidInterval whenever raidTimer is reset
     * or a quest count drops.
     */
    public float raidThreshold;
    /**
     * Seconds between random attacks. triggerRandomEvent moves it in steps of 600.
     */
    public float attackThreshold;
    /**
     * Active overlay cells without a placed tile, excluding the last column. Quest types 0 and 12
     * need more than 8.
     */
    public int freeSlotCount;
    public int attacksToday;
    private boolean wasRunning;
    /**
     * Set once refreshOffers sees level 15 or an exhibit unlock. Until then tick never calls
     * chooseEvent or dispatchOffers.
     */
    public boolean advanced;
    /**
     * Set when quest type 22 starts, which keeps chooseEvent from offering it again while true.
     */
    public boolean rescued;
    /**
     * One timestamp per world 0–11, with 0 meaning unset. grantUnlocks acts on worlds whose time
     * has passed, and the save format always writes all 12.
     */
    public long[] lastUsed;
    /**
     * Per-attack switches, indexed like ATTACK_NAMES. triggerRandomEvent only rolls for enabled
     * attacks.
     */
    private boolean[] attackEnabled;
    /**
     * Item ids for quest type 2, least-held first, with -1 for an empty slot.
     */
    public int[] secondaryOffers;
    /**
     * Encoded ids (card, 1000+heal, 2000+trap) for quest type 0, with -1 for an empty slot.
     */
    private int[] primaryOffers;
    /**
     * True while refreshOffers has queued research that dispatchOffers has not yet turned into a
     * quest. It also keeps chooseEvent from running in tick.
     */
    public boolean offersReady;
    public boolean changed;
    /**
     * Array length sizes attackEnabled and the saved flag string, and the position of each entry
     * is the attack index used in triggerRandomEvent.
     */
    public static final String[] ATTACK_NAMES = {"resourceattack", "rockattack", "paintattack", "statueattack"};
    /**
     * Seconds the pending action has stayed unshown. advanceStage needs (stage+1)*480 of them.
     */
    public float waitTimer;

    /**
     * Array sizes here fix the ranges the scans use: 5 specials, 4 heal kinds, 8 trap kinds, 224
     * card slots and 12 worlds. Quest picks start every 90 seconds and attacks every 600 until
     * recomputed.
     */
    public WaveDirector(GameScreen game) {
        unlocked = new boolean[5];
        typeCounts = new int[QuestManager.questNames.length];
        pendingChoices = new boolean[QuestManager.questNames.length];
        lastEventType = -1;
        healCount = new int[4];
        trapCount = new int[8];
        unitCounts = new int[ShopWindow.resourceIds.length];
        cardCounts = new int[224];
        bestTimes = new int[5];
        bestHealTimes = new int[4];
        bestTrapTimes = new int[8];
        bestCardTimes = new int[224];
        attackEnabled = new boolean[ATTACK_NAMES.length];
        secondaryOffers = new int[4];
        primaryOffers = new int[4];
        slotOffers = new CellIndex[4];
        cacheOffers = new CellIndex[4];
        stage = 0;
        elapsed = 0f;
        checkTimer = 0;
        raidTimer = 0;
        eventTimer = 0;
        waitTimer = 0;
        raidThreshold = 90.0F;
        attackThreshold = 600.0F;
        lastUsed = new long[12];
        this.game = game;
    }

    /**
     * Rebuilds typeCounts from the quest list held by gameEffects, zeroing first so stale counts
     * from a previous level don't remain.
     */
    private void countTasks() {
        for(int i = 0; i < QuestManager.questNames.length; i++) {
            typeCounts[i] = 0;
        }

        for(Quest quest : game.gameEffects.quests) {
            // A quest counts if it is level-independent (lastIndex -1), belongs to the current
            // level, or has slot id 7 or 19 in its first slot, whatever its level.
            if (quest.lastIndex == -1 || quest.lastIndex == game.currentLevel || quest.slotIds[0] == 7 || quest.slotIds[0] == 19) {
                typeCounts[quest.index]++;
            }
        }
    }

    /**
     * Prices a reward item for a quest. Base cost comes from the quest type and the sum of its
     * four maxCounts, is scaled by an item factor and a random 1.0–1.5 multiplier, then rounded
     * down to a multiple of 5 with a floor of 5.
     */
    private int estimateCost(Quest quest, int itemId) {
        int cost = 0;
        int total = 0;

        for(int i = 0; i < 4; ++i) {
            total += quest.maxCounts[i];
        }

        // Types 0, 1, 8, 9, 19 and 21 pay min(20, total*10), type 2 pays total/5 (at least 1),
        // types 15–17 pay 10, and any other type keeps a base of 0, which the final floor raises
        // to 5.
        if (quest.index != 0 && quest.index != 1) {
            switch(quest.index) {
                case 2 -> cost = Math.max(1, total / 5);
                case 8, 9, 19, 21 -> cost = Math.min(20, total * 10);
                case 15, 16, 17 -> cost = 10;
            }
        } else {
            cost = Math.min(20, total * 10);
        }

        // Item ids 104–106 halve the price and 107–110 take a fifth of it.
        float factor = switch(itemId) {
            case 104, 105, 106 -> 0.5F;
            case 107, 108, 109, 110 -> 0.2F;
            default -> 1.0F;
        };

        // Example: base 20, factor 1, random 0.8 gives 20*1.4/5 = 5.6, truncated to 5, then 25. A
        // type-0 quest with total 1 and item 104 gives 10*0.5*1.2/5 = 1.2, so 5.
        cost = Math.max(5, (int)(cost * factor * (game.seededRandom.nextFloat() / 2.0F + 1.0F) / 5) * 5);
        return cost;
    }

    /**
     * Writes 1–3 reward entries into quest.values and quest.costs, followed by a final entry for
     * item 301 with cost 10. quest.maxCounts must already be set, because estimateCost reads them.
     */
    private void fillRewards(Quest quest) {
        List options = new ArrayList();

        // Walks InventoryPanel.slotIds up to the first entry equal to 111, offering only items the
        // randomizer has unlocked.
        for(int slot = 0; InventoryPanel.slotIds[slot] != 111; ++slot) {
            int itemId = InventoryPanel.slotIds[slot];
            if (game.randomizer.unlocked[itemId]) {
                options.add(new CellIndex(itemId, this.estimateCost(quest, itemId)));
            }
        }

        // Fixed options always present, so the list has at least two entries. Item 191 gets a
        // second chance while count 190 is below 5, and item 302 has a 29% chance while its count
        // is below 20.
        options.add(new CellIndex(300, 50));
        options.add(new CellIndex(191, game.seededRandom.nextInt(2) + 1));
        if (game.randomizer.counts[190] < 5) {
            options.add(new CellIndex(191, game.seededRandom.nextInt(2) + 1));
        }

        if (game.randomizer.counts[302] < 20 && game.seededRandom.nextInt(100) > 70) {
            options.add(new CellIndex(302, game.seededRandom.nextInt(3) + 1));
        }

        // Collections.shuffle without an argument uses its own random source, so this order does
        // not come from seededRandom.
        Collections.shuffle(options);
        int pickCount = game.seededRandom.nextInt(3) + 1;
        // Takes a window of pickCount consecutive options from start. nextInt's bound is
        // exclusive, so with 6 options and pickCount 3, start is 0–2 and the window fits. With
        // fewer options than pickCount, start is 0 and the index check trims the window.
        int start = game.seededRandom.nextInt(Math.max(1, options.size() - pickCount));

        int filled = 0;
        for(int i = 0; i < pickCount; i++) {
            int index = start + i;
            if (index < options.size()) {
                quest.values[filled] = ((CellIndex)options.get(index)).row;
                quest.costs[filled] = ((CellIndex)options.get(index)).col;
                // Items 5–8 pay a fifth of the price, with a floor of 2: 25 becomes 5, and 5
                // becomes 2.
                if (quest.values[filled] > 4 && quest.values[filled] < 9) {
                    quest.costs[filled] = Math.max(2, quest.costs[filled] / 5);
                }

                filled++;
            }
        }

        for(int i = 0; i < filled; ++i) {
            if (quest.values[i] > 4 && quest.values[i] < 9 && quest.values[i] > 15) {
                quest.values[i] = 15;
            }
        }

        // Entry number filled is always written, so values and costs need room for pickCount+1
        // entries.
        quest.values[filled] = 301;
        quest.costs[filled] = 10;
    }

    /**
     * Once per frame after the warm-up, selects progress entry 5 while its lastUsed is still 0 and
     * count 302 is below 15.
     */
    private void tryClaimBonus() {
        ShopPanel progress = game.progressState;
        if (progress.lastUsed[5] == 0L && game.randomizer.counts[302] < 15) {
            progress.selectEntry(5, 0L);
        }

    }

    /**
     * Returns a random unlocked item from slotIds before the first 107, or item 300, which is
     * always added to the candidates.
     */
    private int pickRandomType() {
        List types = new ArrayList();

        for(int slot = 0; InventoryPanel.slotIds[slot] != 107; ++slot) {
            int itemId = InventoryPanel.slotIds[slot];
            if (game.randomizer.unlocked[itemId]) {
                types.add(itemId);
            }
        }

        types.add(300);
        int picked = 100;
        if (!types.isEmpty()) {
            Collections.shuffle(types);
            picked = (Integer)types.get(0);
        }

        types.clear();
        return picked;
    }

    /**
     * Looks at the tile under each of the two squads and takes the lowest choice that is still
     * below nextLevel. Returns that plus one, or 100 when neither squad qualifies. Example:
     * choices 3 and 5 give 4.
     */
    private int findLowestWait() {
        int lowest = 99;

        for(int i = 0; i < 2; ++i) {
            if (game.world.squads[i] != null) {
                TileState tile = game.world.tileGrid.cells[game.world.squads[i].row][game.world.squads[i].col].data;
                if (tile.choice < lowest && tile.choice < tile.nextLevel) {
                    lowest = tile.choice;
                }
            }
        }

        // The increment makes the result a timer value directly. startEvent type 1 therefore uses
        // a statue offer's level as is, where other offers add one.
        ++lowest;
        return lowest;
    }

    /**
     * Rolls for one random attack and, if one starts, moves attackThreshold. eventTimer is reset
     * even when no attack starts.
     */
    private void triggerRandomEvent() {
        eventTimer = 0f;
        int chance = 37;
        int attack = -1;

        // Attacks are tried in index order with chances 37, 18, 9 and 4 percent. The first enabled
        // attack that passes its roll wins.
        for(int i = 0; i < ATTACK_NAMES.length && attack == -1; chance /= 2) {
            if (attackEnabled[i] && game.seededRandom.nextInt(100) < chance) {
                // Attack 0 also needs at least 5 resource tiles. A passed roll without them leaves
                // the search going.
                if (i != 0 || resourceCount >= 5) {
                    attack = i;
                }
            }

            ++i;
        }

        // An open quest of type 7 forces attack 2 whatever the rolls gave.
        if (typeCounts[7] != 0) {
            attack = 2;
        }

        if (attack != -1) {
            switch(attack) {
                case 0 -> game.level.showEffectB();
                case 1 -> game.level.showEffectC();
                case 2 -> game.level.showEffectA();
                case 3 -> game.level.showEffectD();
            }

            // Grows by 600 if the level shows effects after the attack, otherwise shrinks by 600.
            // The clamp below turns values above 2340 or below 600 into 600, so repeated attacks
            // with effects go 600, 1200, 1800, then back to 600.
            attackThreshold = game.level.hasEffects() ? attackThreshold + 600.0F : attackThreshold - 600.0F;
            if (attackThreshold > 2340.0F || attackThreshold < 60 * 10) {
                attackThreshold = 60 * 10;
            }
        }

    }

    /**
     * Moves to the next stage, restarts the wait for the one after, and opens the pending action.
     */
    private void advanceStage() {
        ++stage;
        waitTimer = 0;
        game.pendingAction.setOpen(true);
    }

    /**
     * True only when a type-14 quest is open, the tier is at least 20, and some type-14 quest on
     * the current level is hovered or locked. Boosting raises the targets of quest types 2, 12 and
     * 13.
     */
    private boolean isBoosted() {
        boolean boosted = false;
        if (typeCounts[14] != 0 && game.randomizer.computeTier() >= 20) {
            for(Quest quest : game.gameEffects.quests) {
                if (quest.index == 14 && (quest.hovered || quest.locked) && quest.lastIndex == game.currentLevel) {
                    boosted = true;
                }
            }
        }

        return boosted;
    }

    /**
     * Picks the seconds until the next quest pick from the number of open positions: itemCount
     * minus the open type-14 and type-6 quests.
     */
    private float computeRaidInterval() {
        int steps = game.cameraState.itemCount;
        int open = steps - typeCounts[14] - typeCounts[6];
        // Without a type-14 quest and with more than one open position, the pace is 90 seconds.
        // Otherwise it goes 9, 19 or 29 seconds for 0, 1 or 2 open, 119 for 3–4, itemCount*300 for
        // 5–10, and 3599 above 10. Example: itemCount 6, one type-14 quest, no type-6 quests gives
        // 5 open, so 1800.
        if (typeCounts[14] == 0 && open > 1) {
            return 90.0F;
        } else if (open < 1) {
            return 9.0F;
        } else if (open == 1) {
            return 19.0F;
        } else if (open == 2) {
            return 29.0F;
        } else if (open < 5) {
            return 119.0F;
        } else {
            return open > 10 ? 3599.0F : steps * 5.0F * 60.0F;
        }
    }

    /**
     * Builds a quest of the given type for the current level and adds it to gameEffects. Types 0,
     * 1 and 2 read the offer arrays that chooseEvent filled before setting the matching
     * pendingChoices flag, and type 9 reads cacheOffers. Type numbers without a case build
     * nothing.
     */
    private void startEvent(int eventType) {
        lastEventType = eventType;
        Quest quest = new Quest(game, game.cameraState.listGroup);
        quest.hovered = false;
        quest.lastIndex = game.currentLevel;
        quest.index = eventType;
        quest.step = PetView.petOrder[game.currentLevel];
        switch(eventType) {
            // Primary offers, one placement each. It runs only after chooseEvent has filled
            // primaryOffers.
            case 0 -> {
                statsReady = false;
                quest.setType(eventType);
                int filled = 0;
                int chance = 100;

                // The same offer index is retried after a failed roll, with chances 100, 25, 6 and
                // 1. The first non-empty offer is always taken, and each later one becomes less
                // likely.
                for(int i = 0; i < 4; ++i) {
                    if (primaryOffers[filled] != -1 && game.seededRandom.nextInt(100) < chance) {
                        quest.slotIds[filled] = 0;
                        quest.counts[filled] = primaryOffers[filled];
                        quest.maxCounts[filled] = 1;
                        ++filled;
                    }

                    chance /= 4;
                }

                // Rewards are priced before the quest is added, and a quest whose offers all
                // failed or were empty is dropped.
                this.fillRewards(quest);
                if (filled != 0) {
                    game.gameEffects.addQuest(quest);
                }
            }
            // Upgrade offers from slotOffers. Each entry's encoded id becomes the count and its
            // level the timer.
            case 1 -> {
                statsReady = false;
                quest.setType(eventType);
                int filled = 0;
                int chance = 100;

                for(int i = 0; i < 4; ++i) {
                    if (slotOffers[filled].row != -1 && game.seededRandom.nextInt(100) < chance) {
                        quest.slotIds[filled] = 1;
                        quest.counts[filled] = slotOffers[filled].row;
                        // Card, heal, trap and special levels are bumped by one. Statue levels
                        // (9000) already carry the +1 from findLowestWait.
                        if (quest.counts[filled] != 9000) {
                            quest.timers[filled] = slotOffers[filled].col + 1;
                        } else {
                            quest.timers[filled] = slotOffers[filled].col;
                        }

                        quest.maxCounts[filled] = 1;
                        ++filled;
                    }

                    chance /= 4;
                }

                this.fillRewards(quest);
                if (filled != 0) {
                    game.gameEffects.addQuest(quest);
                }
            }
            // Collect quests for the least-held items. Each target starts at 50–95 in steps of 5,
            // scales with tier, and is raised 1.5 times when boosted.
            case 2 -> {
                quest.setType(eventType);
                boolean boosted = this.isBoosted();
                int filled = 0;
                int chance = 100;

                for(int i = 0; i < 4; ++i) {
                    if (secondaryOffers[filled] != -1 && game.seededRandom.nextInt(100) < chance) {
                        quest.slotIds[filled] = 2;
                        quest.counts[filled] = secondaryOffers[filled];
                        // Example: a roll of 72 gives 70; tier 20 scales by 1.2 to 84; rounding up
                        // to a multiple of 5 gives 85.
                        quest.maxCounts[filled] = Math.max(50, game.seededRandom.nextInt(70) + 30) / 5 * 5;
                        float scale = game.randomizer.computeTier() / 100f + 1.0F;
                        quest.maxCounts[filled] *= scale;
                        if (boosted) {
                            quest.maxCounts[filled] *= 1.5F;
                        }

                        quest.maxCounts[filled] = (int)Math.ceil(quest.maxCounts[filled] / 5f);
                        quest.maxCounts[filled] *= 5;
                        ++filled;
                    }

                    // Chances fall 100, 33, 11, 3 percent, or 100, 50, 25, 12 percent when
                    // boosted.
                    if (!boosted) {
                        chance /= 3;
                    } else {
                        chance /= 2;
                    }
                }

                this.fillRewards(quest);
                if (filled != 0) {
                    game.gameEffects.addQuest(quest);
                }
            }
            // Single-step quest with fixed rewards: items 190, 191 and 301.
            case 3 -> {
                quest.setType(eventType);
                quest.slotIds[0] = 3;
                quest.maxCounts[0] = 1;
                quest.values[0] = 190;
                quest.costs[0] = 3;
                quest.values[1] = 191;
                quest.costs[1] = 2;
                quest.values[2] = 301;
                quest.costs[2] = 20;
                game.gameEffects.addQuest(quest);
            }
            // Level-independent quest (lastIndex -1, step 5). It pays item 191 while fewer than 5
            // are held, and 100 of item 300 afterwards.
            case 4 -> {
                quest.lastIndex = -1;
                quest.step = 5;
                quest.setType(eventType);
                quest.slotIds[0] = 4;
                quest.maxCounts[0] = 1;
                // The item 301 reward below is the same in both cases.
                if (game.randomizer.counts[191] < 5) {
                    quest.values[0] = 191;
                    quest.costs[0] = 1;
                } else {
                    quest.values[0] = 300;
                    quest.costs[0] = 100;
                }

                quest.values[1] = 301;
                quest.costs[1] = 30;
                game.gameEffects.addQuest(quest);
            }
            // Sends the player to a random other unlocked world among 0–4 and 11, then marks that
            // world's state and bottom button 0.
            case 5 -> {
                int[] worlds = new int[12];
                int worldCount = 0;

                for(int world = 0; world < 12; ++world) {
                    if (game.level.progress.worldUnlocked[world] && world != game.currentLevel && (world < 5 || world == 11)) {
                        worlds[worldCount] = world;
                        ++worldCount;
                    }
                }

                quest.setType(quest.index);
                quest.slotIds[0] = 5;
                // nextInt needs at least one qualifying world.
                quest.counts[0] = worlds[game.seededRandom.nextInt(worldCount)];
                quest.maxCounts[0] = 1;
                quest.values[0] = 300;
                quest.costs[0] = 10;
                quest.values[1] = 301;
                quest.costs[1] = 5;
                game.gameEffects.addQuest(quest);
                // World 11 is shown through world state 5, the same mapping grantUnlocks uses.
                if (quest.counts[0] == 11) {
                    game.level.progress.setWorldState(5, true);
                } else {
                    game.level.progress.setWorldState(quest.counts[0], true);
                }

                game.level.progress.setBottomButtonState(0, true);
            }
            // Adds the quest, then immediately rolls an attack. triggerRandomEvent forces attack 2
            // whenever a type-7 quest is counted.
            case 7 -> {
                quest.setType(eventType);
                quest.slotIds[0] = 7;
                quest.maxCounts[0] = 1;
                quest.values[0] = 300;
                quest.costs[0] = 50;
                quest.values[1] = 301;
                quest.costs[1] = 10;
                game.gameEffects.addQuest(quest);
                this.triggerRandomEvent();
            }
            // Target 2..cheapCount on the 8000 board. The floor of 2 applies even when the roll is
            // lower.
            case 8 -> {
                quest.setType(eventType);
                quest.slotIds[0] = 8;
                quest.counts[0] = 8000;
                quest.maxCounts[0] = Math.max(2, game.seededRandom.nextInt(cheapCount + 1));
                this.fillRewards(quest);
                game.gameEffects.addQuest(quest);
            }
            // Research quest from cacheOffers, with chances 100, 33, 11 and 3 percent. Unlike
            // types 0–2, the quest is added even if no offer passed.
            case 9 -> {
                quest.lastIndex = -1;
                quest.step = 5;
                quest.setType(eventType);
                int filled = 0;
                int chance = 100;

                for(int i = 0; i < 4; ++i) {
                    if (cacheOffers[filled].row != -1 && game.seededRandom.nextInt(100) < chance) {
                        quest.slotIds[filled] = 9;
                        quest.counts[filled] = cacheOffers[filled].row;
                        quest.timers[filled] = cacheOffers[filled].col;
                        quest.maxCounts[filled] = 1;
                        ++filled;
                    }

                    chance /= 3;
                }

                this.fillRewards(quest);
                game.gameEffects.addQuest(quest);
            }
            case 10 -> {
                quest.setType(eventType);
                quest.slotIds[0] = 10;
                quest.maxCounts[0] = 1;
                quest.values[0] = 302;
                quest.costs[0] = 1;
                quest.values[1] = 301;
                quest.costs[1] = 20;
                game.gameEffects.addQuest(quest);
            }
            // Target 5–15 items of a random type. The reward is 2 per item up to 20, a fifth of
            // that for items 5–8, plus min(30, count*3) of item 301. Example: 10 items give cost
            // 20; tier 40 scales the target by 1.1 to 11, so the 301 reward is min(30, 33) = 30.
            case 12 -> {
                quest.setType(eventType);
                quest.slotIds[0] = 12;
                quest.maxCounts[0] = game.seededRandom.nextInt(11) + 5;
                quest.values[0] = this.pickRandomType();
                quest.costs[0] = Math.min(20, quest.maxCounts[0] * 2);
                if (quest.values[0] > 4 && quest.values[0] < 9) {
                    quest.costs[0] = Math.max(2, quest.costs[0] / 5);
                }

                // Tier raises targets by a quarter of its percentage: tier 40 gives 1.1.
                float scale = 1.0F + game.randomizer.computeTier() / 100f / 4.0F;
                quest.maxCounts[0] *= scale;
                if (this.isBoosted()) {
                    quest.maxCounts[0] *= 2.25F;
                }

                quest.values[1] = 301;
                quest.costs[1] = Math.min(30, quest.maxCounts[0] * 3);
                game.gameEffects.addQuest(quest);
            }
            // Target 5–8 items of a random type, paying 5 per item and 10 per item of item 301.
            // Boosting multiplies the target by 2.75.
            case 13 -> {
                quest.setType(eventType);
                quest.slotIds[0] = 13;
                quest.maxCounts[0] = game.seededRandom.nextInt(4) + 5;
                quest.values[0] = this.pickRandomType();
                quest.costs[0] = quest.maxCounts[0] * 5;
                if (quest.values[0] > 4 && quest.values[0] < 9) {
                    quest.costs[0] = Math.max(2, quest.costs[0] / 5);
                }

                float scale = 1.0F + game.randomizer.computeTier() / 100f / 4.0F;
                quest.maxCounts[0] *= scale;
                if (this.isBoosted()) {
                    quest.maxCounts[0] *= 2.75F;
                }

                quest.values[1] = 301;
                quest.costs[1] = quest.maxCounts[0] * 10;
                game.gameEffects.addQuest(quest);
            }
            // Target of at least 3, up to itemCount+4, paying one item 191 and 5 of item 301 per
            // unit.
            case 14 -> {
                quest.setType(eventType);
                quest.slotIds[0] = 14;
                quest.maxCounts[0] = Math.max(3, game.seededRandom.nextInt(game.cameraState.itemCount + 5));
                quest.values[0] = 191;
                quest.costs[0] = 1;
                quest.values[1] = 301;
                quest.costs[1] = quest.maxCounts[0] * 5;
                game.gameEffects.addQuest(quest);
            }
            // Types 15, 16 and 17 differ only in their slot id. Each needs one completion, and
            // rewards come from fillRewards.
            case 15 -> {
                quest.setType(eventType);
                quest.slotIds[0] = 15;
                quest.maxCounts[0] = 1;
                this.fillRewards(quest);
                game.gameEffects.addQuest(quest);
            }
            case 16 -> {
                quest.setType(eventType);
                quest.slotIds[0] = 16;
                quest.maxCounts[0] = 1;
                this.fillRewards(quest);
                game.gameEffects.addQuest(quest);
            }
            case 17 -> {
                quest.setType(eventType);
                quest.slotIds[0] = 17;
                quest.maxCounts[0] = 1;
                this.fillRewards(quest);
                game.gameEffects.addQuest(quest);
            }
            // Level-independent tier quest. The target is the tier plus 1 or 2, and totals holds
            // the tier itself. Rewards of 190 and 302 double while their counts are low.
            case 18 -> {
                quest.lastIndex = -1;
                quest.step = 5;
                quest.index = 18;
                quest.slotIds[0] = 18;
                quest.maxCounts[0] = game.randomizer.computeTier() + (game.seededRandom.nextInt(2) + 1);
                quest.totals[0] = game.randomizer.computeTier();
                quest.values[0] = 191;
                quest.costs[0] = 1;
                quest.values[1] = 190;
                if (game.randomizer.counts[190] < 10) {
                    quest.costs[1] = 2;
                } else {
                    quest.costs[1] = 1;
                }

                quest.values[2] = 302;
                if (game.randomizer.counts[302] < 11) {
                    quest.costs[2] = 2;
                } else {
                    quest.costs[2] = 1;
                }

                quest.values[3] = 301;
                // Example: tier 23 plus 2 gives 25, so 25/5*10 = 50 of item 301, with a floor of
                // 5.
                quest.costs[3] = Math.max(5, quest.maxCounts[0] / 5 * 10);
                game.gameEffects.addQuest(quest);
            }
            case 19 -> {
                quest.setType(eventType);
                quest.slotIds[0] = 19;
                quest.maxCounts[0] = 1;
                this.fillRewards(quest);
                game.gameEffects.addQuest(quest);
            }
            case 20 -> {
                quest.setType(eventType);
                quest.slotIds[0] = 20;
                quest.maxCounts[0] = 1;
                quest.values[0] = 302;
                quest.costs[0] = 2;
                quest.values[1] = 301;
                quest.costs[1] = 20;
                game.gameEffects.addQuest(quest);
            }
            // Target 1..highCount on the 8005 board.
            case 21 -> {
                quest.setType(eventType);
                quest.slotIds[0] = 21;
                quest.counts[0] = 8005;
                quest.maxCounts[0] = Math.max(1, game.seededRandom.nextInt(highCount + 1));
                this.fillRewards(quest);
                game.gameEffects.addQuest(quest);
            }
            // Count is a random value 100–105 with target 1000. Values 104 and 105 pay 2 of item
            // 302 instead of 1.
            case 22 -> {
                quest.setType(eventType);
                quest.slotIds[0] = 22;
                quest.counts[0] = game.seededRandom.nextInt(6) + 100;
                quest.maxCounts[0] = 1000;
                quest.values[0] = 302;
                if (quest.counts[0] < 104) {
                    quest.costs[0] = 1;
                } else {
                    quest.costs[0] = 2;
                }

                quest.values[1] = 301;
                quest.costs[1] = 25;
                game.gameEffects.addQuest(quest);
                // Blocks any later type-22 pick while this stays set.
                rescued = true;
            }
            // Target 1..placedCount. chooseEvent only offers this type when placedCount is
            // nonzero, which nextInt needs.
            case 28 -> {
                quest.setType(eventType);
                quest.slotIds[0] = 28;
                quest.maxCounts[0] = game.seededRandom.nextInt(placedCount) + 1;
                quest.values[0] = 300;
                quest.costs[0] = 50;
                quest.values[1] = 301;
                quest.costs[1] = 25;
                game.gameEffects.addQuest(quest);
            }
        }

    }

    /**
     * Rebuilds every count and lowest-level table from the 25×56 tile grid, then marks the stats
     * ready for chooseEvent. Tables are reset to 0 or 9999 first so tiles removed since the last
     * scan no longer count.
     */
    private void scanBoard() {
        int i;
        for(i = 0; i < 5; ++i) {
            unlocked[i] = false;
            bestTimes[i] = 9999;
        }

        for(i = 0; i < 4; ++i) {
            healCount[i] = 0;
            bestHealTimes[i] = 9999;
        }

        for(i = 0; i < 8; ++i) {
            trapCount[i] = 0;
            bestTrapTimes[i] = 9999;
        }

        for(i = 0; i < 201; ++i) {
            cardCounts[i] = 0;
            bestCardTimes[i] = 9999;
        }

        for(i = 0; i < unitCounts.length; ++i) {
            unitCounts[i] = 0;
        }

        resourceCount = 0;
        cheapCount = 0;
        highCount = 0;
        lureCount = 0;
        freeSlotCount = 0;
        rockCount = 0;
        placedCount = 0;

        // Each cell either adds to freeSlotCount (unplaced, overlay active, not the last column)
        // or is counted by the rank of its tile data.
        for(int row = 0; row < 25; ++row) {
            for(int col = 0; col < 56; ++col) {
                if (game.world.tileGrid.cells[row][col].data.index != -1) {
                    ++placedCount;
                }

                if (!game.world.tileGrid.cells[row][col].placed) {
                    if (game.world.overlayGrid.cells[row][col].active && col < 55) {
                        ++freeSlotCount;
                    }
                } else {
                    TileState tile = game.world.tileGrid.cells[row][col].data;
                    switch(tile.rank) {
                        case 1, 9 -> {
                            tile = game.world.tileGrid.cells[row][col].data;
                            // The kind index is the number in levelKey with all non-digit
                            // characters removed, so a key like "rb-12" gives 12.
                            int index = Integer.parseInt(GameScreen.NON_DIGITS.matcher(tile.levelKey).replaceAll(""));
                            if (tile.rank == 9) {
                                unlocked[index] = true;
                            } else {
                                ++cardCounts[index];
                                // Cards from 64 upward map to unitCounts, one per resource id.
                                if (index >= 64 && index < 64 + ShopWindow.resourceIds.length) {
                                    ++unitCounts[index - 64];
                                }
                            }

                            tile = game.world.tileGrid.cells[row][col].data;
                            // Only idle tiles that can still upgrade count toward the lowest-level
                            // tables.
                            if (tile.choice < tile.nextLevel && tile.timer == 0L) {
                                if (tile.rank == 9) {
                                    // Specials 0 and 1 never get a level here, so they stay 9999
                                    // and are never upgrade offers.
                                    if (index != 1 && index != 0) {
                                        bestTimes[index] = tile.choice;
                                    }
                                } else if (tile.choice < bestCardTimes[index]) {
                                    bestCardTimes[index] = tile.choice;
                                }
                            }
                        }
                        case 3 -> ++resourceCount;
                        // Rank 4 is a heal tile and rank 5 a trap tile, each indexed by its key
                        // number. Heal index 0 also counts toward rockCount.
                        case 4, 5 -> {
                            tile = game.world.tileGrid.cells[row][col].data;
                            int index = Integer.parseInt(GameScreen.NON_DIGITS.matcher(tile.levelKey).replaceAll(""));
                            if (tile.rank == 4) {
                                ++healCount[index];
                                if (index == 0) {
                                    ++rockCount;
                                }

                                tile = game.world.tileGrid.cells[row][col].data;
                                if (tile.choice < tile.nextLevel && tile.timer == 0L && tile.choice < bestHealTimes[index]) {
                                    bestHealTimes[index] = tile.choice;
                                }
                            } else {
                                ++trapCount[index];
                                tile = game.world.tileGrid.cells[row][col].data;
                                if (tile.choice < tile.nextLevel && tile.timer == 0L && tile.choice < bestTrapTimes[index]) {
                                    bestTrapTimes[index] = tile.choice;
                                }
                            }
                        }
                        // Rank-6 tiles split on their key number: below 5 counts as cheap,
                        // otherwise as high.
                        case 6 -> {
                            tile = game.world.tileGrid.cells[row][col].data;
                            if (Integer.parseInt(GameScreen.NON_DIGITS.matcher(tile.levelKey).replaceAll("")) < 5) {
                                ++cheapCount;
                            } else {
                                ++highCount;
                            }
                        }
                        case 7 -> ++lureCount;
                    }
                }
            }
        }

        // Enables offers of quest types 0 and 1 until one of them starts.
        this.statsReady = true;
    }

    /**
     * Parses "count]v0]v1]..." as written by saveLastUsed. Data without "]" leaves lastUsed
     * unchanged, and count must not exceed 12.
     */
    public void readLastUsed(String data) {
        if (data.contains("]")) {
            String[] parts = data.split("]");
            int count = Integer.parseInt(parts[0]);

            for(int i = 0; i < count; ++i) {
                lastUsed[i] = Long.parseLong(parts[1 + i]);
            }
        }

    }

    /**
     * Parses "count]flags" as written by saveAttackFlags, where each character '1' enables the
     * attack at that position. Example: "4]1010" enables attacks 0 and 2.
     */
    public void readAttackFlags(String data) {
        if (data.contains("]")) {
            String[] parts = data.split("]");
            int count = Integer.parseInt(parts[0]);

            for(int i = 0; i < count; ++i) {
                attackEnabled[i] = parts[1].charAt(i) == '1';
            }
        }

    }

    /**
     * Counts a newly opened quest of this type so chooseEvent won't offer another.
     */
    public void incrementCount(int type) {
        ++typeCounts[type];
    }

    /**
     * While worlds are not open, surfaces every other world whose lastUsed time is set and already
     * past world.now. Worlds 5–10 are handled through the event manager, and worlds 0–4 and 11
     * through world states.
     */
    public void grantUnlocks() {
        if (!game.level.progress.worldsOpen) {
            for(int world = 0; world < 12; ++world) {
                if (world != game.currentLevel && lastUsed[world] != 0L && lastUsed[world] < game.world.now) {
                    // Worlds 5–10 mark their event entry, and the bottom button 6 only while the
                    // event list is closed. A world with no matching event is skipped.
                    if (world >= 5 && world != 11) {
                        int eventIndex = game.eventManager.findEventIndex(world);
                        if (eventIndex != -1) {
                            game.level.progress.setEventState(eventIndex, true);
                            game.level.progress.setEventsOpen(game.level.progress.eventsOpen, false);
                            if (!game.level.progress.eventsOpen) {
                                game.level.progress.setBottomButtonState(6, true);
                            }
                        }
                    } else {
                        game.level.progress.setBottomButtonState(0, true);
                        // World 11 shares world state 5, as in startEvent type 5.
                        if (world == 11) {
                            game.level.progress.setWorldState(5, true);
                        } else {
                            game.level.progress.setWorldState(world, true);
                        }
                    }
                }
            }
        }

    }

    public void clearAttackFlags() {
        for(int i = 0; i < ATTACK_NAMES.length; ++i) {
            attackEnabled[i] = false;
        }

    }

    public void addCheapCount(int amount) {
        cheapCount += amount;
    }

    public void addHighCount(int amount) {
        highCount += amount;
    }

    public void enableAttack(int index) {
        attackEnabled[index] = true;
    }

    /**
     * Always writes all 12 entries, each followed by "]", for example "12]0]0]...".
     */
    public String saveLastUsed() {
        StringBuilder builder = new StringBuilder("12]");

        for(int i = 0; i < 12; ++i) {
            builder.append(lastUsed[i] + "]");
        }

        return builder.toString();
    }

    /**
     * Writes the attack count and one '0' or '1' per attack, for example "4]0110".
     */
    public String saveAttackFlags() {
        StringBuilder builder = new StringBuilder(ATTACK_NAMES.length + "]");

        for(int i = 0; i < ATTACK_NAMES.length; ++i) {
            builder.append(attackEnabled[i] ? "1" : "0");
        }

        return builder.toString();
    }

    // The thousands digit selects the board prefix; statue keys carry no number.
    public String buildKey(int id) {
        String key = new String();
        switch(id / 1000) {
            case 0 -> key = "rb-";
            case 1 -> key = "str-";
            case 2 -> key = "ex-";
            case 3 -> key = "sp-";
            case 9 -> {
                return "statue-";
            }
            default -> {
                return key;
            }
        }

        // Example: id 1003 gives "str-3" and id 2007 gives "ex-7". The ids match the encoding used
        // for slotOffers.
        key = key + (id % 1000)+"";
        return key;
    }

    /**
     * Per-frame driver. It pauses while the level waits in event levels 5 or 6 and while the
     * player hovers. Otherwise it runs the timers, autosaves each minute, and, when no menu or
     * tutorial blocks play, runs the schedule once more than 10 unpaused seconds have passed.
     */
    public void tick(float delta) {
        if (game.level.waiting && (game.eventManager.currentLevel == 5 || game.eventManager.currentLevel == 6)) {
        } else if (!game.isHovering) {
            // The stage wait counts only while a pending action exists and is not yet shown.
            if (game.pendingAction != null && !game.pendingAction.shown) {
                waitTimer += delta;
            }

            raidTimer += delta;
            eventTimer += delta;
            checkTimer += delta;
            if (checkTimer > 60 * 1) {
                game.saveGame(false);
                checkTimer = 0;
            }

            // Elapsed time and everything scheduled below pause while an end state, tutorial,
            // crafting view, busy game state, banner or level tutorial is up.
            if (!game.subState.pendingEnd && !game.isTutorialDone && !game.craftState.visible && !game.gameState.busy && game.level.banner == null && game.level.tutorial == null) {
                elapsed += delta;
                // Queued research becomes a quest as soon as no overlay or camera work is in the
                // way, independently of the 10-second gate.
                if (advanced && offersReady && !game.gameEffects.achievements.visible && !game.gameEffects.progress.open && game.questState == null && !game.cameraState.isBusy()) {
                    dispatchOffers();
                }

                if (!game.isTutorialDone && wasRunning) {
                    elapsed = 0f;
                }

                wasRunning = game.isTutorialDone;
                // Past 10 seconds, unlocks, monsters and the bonus run every frame until one of
                // the actions below resets elapsed.
                if (elapsed > 10f) {
                    this.grantUnlocks();
                    game.monsterState.tickMonsters((int)elapsed);
                    tryClaimBonus();
                    // Stage n needs (n+1)*480 seconds of waiting: 480, 960, then 1440. Stages stop
                    // at 3.
                    if (game.pendingAction != null && stage < 3 && waitTimer > (stage + 1) * 60 * 8 && !game.gameEffects.achievements.visible && game.tutorial.state != 112 && !game.battleState.busy && game.world.selectedCell == null) {
                        advanceStage();
                        elapsed = 0f;
                    }

                    // A quest pick waits for raidThreshold and for any queued research to be
                    // dispatched first.
                    if (advanced && !game.gameEffects.achievements.visible && !game.gameEffects.progress.open && raidTimer > raidThreshold && !offersReady && game.questState == null && !game.cameraState.isBusy()) {
                        chooseEvent();
                        elapsed = 0f;
                    }

                    // Attacks need eventTimer past attackThreshold, no selection or busy worker, a
                    // level other than 5 or 6, cinema index below 11 and no effects already
                    // showing.
                    if (game.world.selectedCell == null && !game.isFlagged && eventTimer > attackThreshold && !game.isTutorialDone && !game.world.hasBusyWorker() && !game.isSelecting && game.currentLevel != 5 && game.currentLevel != 6 && game.monsterState.cinemaIndex < 11 && !game.level.hasEffects()) {
                        triggerRandomEvent();
                        elapsed = 0f;
                    }
                }

            }
        }
    }

    /**
     * Restarts the quest-pick timer, collects every quest type eligible now into pendingChoices,
     * and starts one of them chosen by seededRandom. Offer arrays are filled before their type is
     * flagged, so startEvent always finds them ready.
     */
    public void chooseEvent() {
        raidTimer = 0f;
        raidThreshold = this.computeRaidInterval();

        for(int i = 0; i < QuestManager.questNames.length; ++i) {
            pendingChoices[i] = false;
        }

        ArrayList candidates;
        // With no open type-14 quest and more than 3 items, only type 14 is eligible.
        if (typeCounts[14] != 0 || game.cameraState.itemCount <= 3) {
            // Upgrade offers (type 1) need no open or just-started type-1 quest and a fresh board
            // scan.
            if (typeCounts[1] == 0 && lastEventType != 1 && statsReady) {
                candidates = new ArrayList();

                // Each kind with an upgradable level is affordable when all four item types in
                // that level's row are item 300 or unlocked.
                for(int card = 0; card < 119; ++card) {
                    if (bestCardTimes[card] != 9999) {
                        BoardState board = game.achievements.find("rb-" + card);
                        boolean affordable = true;

                        for(int i = 0; i < 4; ++i) {
                            // The row index is the tile's lowest level, so the table entry must
                            // not be 9999 here.
                            int itemId = board.rowTypes[bestCardTimes[card]][i];
                            if (itemId != 300 && !game.randomizer.unlocked[itemId]) {
                                affordable = false;
                            }
                        }

                        if (affordable) {
                            candidates.add(new CellIndex(card, bestCardTimes[card]));
                        }
                    }
                }

                for(int heal = 0; heal < 4; ++heal) {
                    if (bestHealTimes[heal] != 9999) {
                        BoardState board = game.storage.findLevel("str-" + heal);
                        boolean affordable = true;

                        for(int i = 0; i < 4; ++i) {
                            int itemId = board.rowTypes[bestHealTimes[heal]][i];
                            if (itemId != 300 && !game.randomizer.unlocked[itemId]) {
                                affordable = false;
                            }
                        }

                        if (affordable) {
                            candidates.add(new CellIndex(heal + 1000, bestHealTimes[heal]));
                        }
                    }
                }

                // Traps are offered only on levels 0–4 and 11.
                if (game.currentLevel <= 4 || game.currentLevel == 11) {
                    for(int trap = 0; trap < 8; ++trap) {
                        if (bestTrapTimes[trap] != 9999) {
                            BoardState board = game.exhibit.getUpgradeData("ex-" + trap);
                            boolean affordable = true;

                            for(int i = 0; i < 4; ++i) {
                                int itemId = board.rowTypes[bestTrapTimes[trap]][i];
                                if (itemId != 300 && !game.randomizer.unlocked[itemId]) {
                                    affordable = false;
                                }
                            }

                            if (affordable) {
                                candidates.add(new CellIndex(trap + 2000, bestTrapTimes[trap]));
                            }
                        }
                    }
                }

                for(int special = 0; special < 5; ++special) {
                    // Specials 0 and 1 are allowed only on levels 0–4 and 11. They never have a
                    // level from scanBoard anyway.
                    if (bestTimes[special] != 9999 && (special >= 2 || game.currentLevel <= 4 || game.currentLevel == 11)) {
                        BoardState board = game.specialState.findConfig("sp-" + special);
                        boolean affordable = true;

                        for(int i = 0; i < 4; ++i) {
                            int itemId = board.rowTypes[bestTimes[special]][i];
                            if (itemId != 300 && !game.randomizer.unlocked[itemId]) {
                                affordable = false;
                            }
                        }

                        if (affordable && bestTimes[special] != 9999) {
                            candidates.add(new CellIndex(3000 + special, bestTimes[special]));
                        }
                    }
                }

                // A statue offer uses the next wait level under a squad. 100 means no squad
                // qualifies.
                int lowestWait = this.findLowestWait();
                if (lowestWait < 99) {
                    BoardState board = game.inventory.getTierById("statue-" + game.currentLevel);
                    boolean affordable = true;

                    for(int i = 0; i < 4; ++i) {
                        int itemId = board.rowTypes[lowestWait][i];
                        if (itemId != 300 && !game.randomizer.unlocked[itemId]) {
                            affordable = false;
                        }
                    }

                    if (affordable) {
                        candidates.add(new CellIndex(9000, lowestWait));
                    }
                }

                // Up to four shuffled candidates fill slotOffers, and the rest stay CellIndex(-1,
                // -1).
                if (!candidates.isEmpty()) {
                    Collections.shuffle(candidates);

                    int i;
                    for(i = 0; i < 4; ++i) {
                        slotOffers[i] = new CellIndex(-1, -1);
                    }

                    for(i = 0; i < slotOffers.length && i < candidates.size(); ++i) {
                        slotOffers[i] = (CellIndex)candidates.get(i);
                    }

                    pendingChoices[1] = true;
                    candidates.clear();
                }
            }

            // Set once a primary offer outside items 5..8 was found; skips the remaining event types.
            int found = 0;
            // Primary offers (type 0) list kinds with no placed tile yet, and need more than 8
            // free slots.
            if (typeCounts[0] == 0 && lastEventType != 0 && statsReady && freeSlotCount > 8) {
                candidates = new ArrayList();
                // A missing trap sets found, which drops every other quest type below this block.
                if (game.currentLevel <= 4 || game.currentLevel == 11) {
                    for(int trap = 0; trap < 8; ++trap) {
                        if (trapCount[trap] == 0 && game.exhibit.flags[trap] && (game.currentLevel < 5 || game.currentLevel == 11)) {
                            candidates.add(2000 + trap);
                            found = 1;
                        }
                    }
                }

                if (found == 0) {
                    // Missing cards from 5 to 118 that are unlocked. Cards 64–67 are skipped
                    // outside levels 0–4 and 11.
                    for(int card = 5; card < 119; ++card) {
                        if (cardCounts[card] == 0 && game.randomizer.unlocked[card] && (card >= 5 || card == game.currentLevel)) {
                            if (card > 63 && card < 68 && game.currentLevel > 4 && game.currentLevel != 11) {
                                continue;
                            }

                            candidates.add(card);
                            // Only cards from 9 upward set found, so missing cards 5–8 alone keep
                            // the other quest types open.
                            if (card <= 4 || card >= 9) {
                                found = 1;
                            }
                        }
                    }

                    if (game.monsterState.cinemaIndex > 1) {
                        for(int heal = 0; heal < 4; ++heal) {
                            if (healCount[heal] == 0 && game.storage.flags[heal]) {
                                candidates.add(1000 + heal);
                            }
                        }
                    }
                }

                // With nothing missing, the fallback lists cards with fewer than 4 copies
                // (skipping the unit card range), heals other than 0 below rockCount, and missing
                // traps.
                if (candidates.isEmpty()) {
                    if (game.monsterState.cinemaIndex > 1) {
                        int i;
                        for(i = 5; i < 119; ++i) {
                            if ((i < 64 || i > 64 + ShopWindow.resourceIds.length) && cardCounts[i] < 4 && game.randomizer.unlocked[i]) {
                                candidates.add(i);
                            }
                        }

                        for(i = 0; i < 4; ++i) {
                            if (i != 0 && healCount[i] < rockCount * 1 && game.storage.flags[i]) {
                                candidates.add(1000 + i);
                            }
                        }

                        if (game.currentLevel <= 4 || game.currentLevel == 11) {
                            for(i = 0; i < 8; ++i) {
                                if (trapCount[i] == 0 && game.exhibit.flags[i]) {
                                    candidates.add(2000 + i);
                                }
                            }
                        }
                    }
                } else {
                    // A non-empty missing list takes precedence over the upgrade offers prepared
                    // above.
                    pendingChoices[1] = false;
                }

                // Up to four shuffled candidates fill primaryOffers, and the rest stay -1.
                if (!candidates.isEmpty()) {
                    Collections.shuffle(candidates);

                    int i;
                    for(i = 0; i < 4; ++i) {
                        primaryOffers[i] = -1;
                    }

                    for(i = 0; i < primaryOffers.length && i < candidates.size(); ++i) {
                        primaryOffers[i] = (Integer)candidates.get(i);
                    }

                    pendingChoices[0] = true;
                    candidates.clear();
                }
            }

            // The remaining types are considered only when no missing trap or card numbered 9 and
            // up was found.
            if (found == 0) {
                if (typeCounts[2] == 0) {
                    int slot;
                    for(slot = 0; slot < 4; ++slot) {
                        secondaryOffers[slot] = -1;
                    }

                    candidates = new ArrayList();

                    for(slot = 0; slot < InventoryPanel.slotIds.length; ++slot) {
                        int itemId = InventoryPanel.slotIds[slot];
                        // Candidates are unlocked items outside 5–8, below 115, held fewer than
                        // randomizer.total times, and for ids 0–4 only the current level's own.
                        if (itemId < 5 || itemId > 8) {
                            if (itemId < 115 && game.randomizer.unlocked[itemId] && game.randomizer.counts[itemId] < game.randomizer.total && (itemId >= 5 || itemId == game.currentLevel)) {
                                candidates.add(new CellIndex(itemId, game.randomizer.counts[itemId]));
                            }
                        }
                    }

                    if (!candidates.isEmpty()) {
                        // Least-held items come first.
                        Collections.sort(candidates, new Comparator<CellIndex>() {
                            public int compare(CellIndex first, CellIndex second) {
                                return Integer.compare(first.col, second.col);
                            }
                        });

                        int i;
                        for(i = 0; i < 4; ++i) {
                            secondaryOffers[i] = -1;
                        }

                        for(i = 0; i < secondaryOffers.length && i < candidates.size(); ++i) {
                            secondaryOffers[i] = ((CellIndex)candidates.get(i)).row;
                        }

                        candidates.clear();
                        pendingChoices[2] = true;
                    }
                }

                // Research positions with lastDirection 0 and no existing quest become cache
                // offers, on levels 0–4 and 11 only.
                if (typeCounts[9] == 0 && lastEventType != 9 && (game.currentLevel <= 4 || game.currentLevel == 11)) {
                    candidates = new ArrayList();

                    int size = game.specialState.boardHandler.researchList.size();
                    for(int i = 0; i < size; ++i) {
                        PositionState position = game.specialState.boardHandler.researchList.get(i);
                        if (position != null && position.lastDirection == 0 && !game.gameEffects.hasQuestFor(position.originY, position.originX)) {
                            candidates.add(new CellIndex(position.originY, position.originX));
                        }
                    }

                    if (!candidates.isEmpty()) {
                        int i;
                        for(i = 0; i < 4; ++i) {
                            cacheOffers[i] = new CellIndex(-1, -1);
                        }

                        for(i = 0; i < cacheOffers.length && i < candidates.size(); ++i) {
                            CellIndex offer = (CellIndex)candidates.get(i);
                            cacheOffers[i] = new CellIndex(offer.row, offer.col);
                        }

                        candidates.clear();
                        pendingChoices[9] = true;
                    }
                }

                // Type 3 needs more than 20 lure tiles, cinema index above 10, a long gap since
                // lastRaidTime and research item 0 unlocked.
                if (typeCounts[3] == 0 && lastEventType != 3 && lureCount > 20 && game.monsterState.cinemaIndex > 10 && game.world.now - lastRaidTime > 172800000L && game.specialState.boardHandler.isItemUnlocked(0)) {
                    pendingChoices[3] = true;
                }

                // Type 4 needs special 1 and more than 2 of item 190, and is withdrawn outside
                // levels 0–4 and 11.
                if (unlocked[1] && typeCounts[4] == 0 && lastEventType != 4 && game.randomizer.counts[190] > 2) {
                    pendingChoices[4] = true;
                    if (game.currentLevel > 4 && game.currentLevel != 11) {
                        pendingChoices[4] = false;
                    }
                }

                if (typeCounts[5] == 0 && lastEventType != 5 && game.level.progress.worldUnlocked[1] && game.world.now - lastEventTime > 57600000L) {
                    pendingChoices[5] = true;
                }

                // Type 7 also passes a 15% roll, so most otherwise eligible rounds skip it.
                if (typeCounts[7] == 0 && attackEnabled[2] && !game.isFlagged && game.world.now - lastEventTime > 1800000L && game.currentLevel != 5 && game.currentLevel != 6 && game.seededRandom.nextInt(100) < 15) {
                    pendingChoices[7] = true;
                }

                if (typeCounts[8] == 0 && cheapCount > 2 && lastEventType != 8) {
                    pendingChoices[8] = true;
                }

                if (typeCounts[21] == 0 && highCount > 0 && lastEventType != 21) {
                    pendingChoices[21] = true;
                }

                if (typeCounts[10] == 0 && game.world.tipShown && game.world.elapsedSecs > 60 * 30 && lastEventType != 10) {
                    pendingChoices[10] = true;
                }

                if (typeCounts[12] == 0 && lastEventType != 12 && freeSlotCount > 8 && game.currentLevel != 5 && game.currentLevel != 6) {
                    pendingChoices[12] = true;
                }

                if (typeCounts[13] == 0 && lastEventType != 13 && resourceCount > 5 && game.currentLevel != 5 && game.currentLevel != 6) {
                    pendingChoices[13] = true;
                }

                if (typeCounts[15] == 0 && unlocked[2] && !game.world.autoHarvest && lastEventType != 15) {
                    pendingChoices[15] = true;
                }

                if (typeCounts[16] == 0 && unlocked[4] && !game.isFlagged && lastEventType != 16) {
                    pendingChoices[16] = true;
                }

                if (typeCounts[17] == 0 && unlocked[3] && !game.isCleared && lastEventType != 17) {
                    pendingChoices[17] = true;
                }

                if (typeCounts[18] == 0 && lastEventType != 18) {
                    pendingChoices[18] = true;
                }

                // Type 19 needs item 120. Either squad 1 is absent on levels 0–4, or the next
                // level is still locked on levels 0–3.
                if (typeCounts[19] == 0 && lastEventType != 19 && game.randomizer.counts[120] != 0) {
                    if (game.currentLevel < 5 && game.world.squads[1] == null) {
                        pendingChoices[19] = true;
                    }

                    if (game.currentLevel < 4 && !game.level.progress.worldUnlocked[game.currentLevel + 1]) {
                        pendingChoices[19] = true;
                    }
                }

                if (typeCounts[22] == 0 && lastEventType != 22 && !rescued && game.randomizer.unlocked[106]) {
                    pendingChoices[22] = true;
                }

                if (typeCounts[28] == 0 && lastEventType != 28 && placedCount != 0 && game.monsterState.cinemaIndex < 11) {
                    pendingChoices[28] = true;
                }
            }
        } else {
            // The only choice in this branch, so type 14 starts whenever the interval elapses.
            pendingChoices[14] = true;
        }

        // Eligible types are compacted into choices in type order, so each has the same chance.
        int[] choices = new int[QuestManager.questNames.length];
        int choiceCount = 0;

        for(int i = 0; i < QuestManager.questNames.length; ++i) {
            if (pendingChoices[i]) {
                choices[choiceCount] = i;
                ++choiceCount;
            }
        }

        // When nothing is eligible, no quest starts. The timer has already been reset, so the next
        // try waits a full interval.
        if (choiceCount != 0) {
            this.startEvent(choices[game.seededRandom.nextInt(choiceCount)]);
        }

    }

    /**
     * Turns every queued research offer into one level-independent type-9 quest without random
     * rolls, then clears offersReady. Entries are read in order until the first row of -1.
     */
    public void dispatchOffers() {
        Quest quest = new Quest(game, game.cameraState.listGroup);
        quest.hovered = false;
        quest.index = 9;
        quest.lastIndex = -1;
        quest.step = 5;
        quest.setType(9);
        boolean added = false;
        int filled = 0;

        for(int i = 0; i < 4; ++i) {
            if (cacheOffers[filled].row != -1) {
                quest.slotIds[filled] = 9;
                quest.counts[filled] = cacheOffers[filled].row;
                quest.timers[filled] = cacheOffers[filled].col;
                quest.maxCounts[filled] = 1;
                ++filled;
                added = true;
            }
        }

        // With no queued entry, nothing is added and offersReady stays set.
        if (added) {
            this.fillRewards(quest);
            game.gameEffects.addQuest(quest);
            offersReady = false;
        }

    }

    /**
     * True while a type-4 quest is counted.
     */
    public boolean hasHealed() {
        return typeCounts[4] != 0;
    }

    /**
     * True while a type-11 quest is counted.
     */
    public boolean hasBlessing() {
        return typeCounts[11] != 0;
    }

    /**
     * Dropping a quest opens a position, so the pick interval is recomputed at once.
     */
    public void decrementCount(int type) {
        --typeCounts[type];
        raidThreshold = this.computeRaidInterval();
    }

    /**
     * Applies a new level: finishes every research item and exhibit whose unlock level has been
     * reached and is still locked. It queues up to four of them in cacheOffers for dispatchOffers
     * and applies all unlocks once at the end.
     */
    public void refreshOffers(int level) {
        if (level > 14) {
            advanced = true;
        }

        int i;
        // From level 2, all four storage flags are set together if the first is still off.
        if (level > 1 && !game.storage.flags[0]) {
            for(i = 0; i < 4; ++i) {
                game.storage.flags[i] = true;
            }
        }

        // Queued offers are cleared only when none are waiting, though new unlocks are still
        // written from slot 0.
        if (!offersReady) {
            for(i = 0; i < 4; ++i) {
                cacheOffers[i] = new CellIndex(-1, -1);
            }
        }

        int filled = 0;

        // Items 64–67 use research category 3, and all others category 0. A threshold of 0 means
        // the item has no level unlock.
        for(int itemId = 0; itemId < 201; ++itemId) {
            int unlockLevel = game.randomizer.thresholds[itemId];
            if (level >= unlockLevel && unlockLevel != 0) {
                int category = 0;
                if (itemId >= 64 && itemId <= 67) {
                    category = 3;
                }

                if (game.specialState.boardHandler.isLocked(category, itemId)) {
                    offersReady = true;
                    game.specialState.boardHandler.finishResearch(category, itemId);
                    game.eventState.refreshBuildingType(itemId);
                    // Items 0–4 are queued only when equal to the current level, but their
                    // research is finished either way.
                    if (filled < 4 && (itemId > 4 || itemId == game.currentLevel)) {
                        cacheOffers[filled].row = category;
                        cacheOffers[filled].col = itemId;
                    }

                    ++filled;
                }
            }
        }

        // Exhibits use category 1 and their own step table. Any exhibit unlock also sets advanced.
        for(i = 0; i < 8; ++i) {
            int steps = UpgradePanel9.levelSteps[i];
            if (level >= steps && steps != 0 && game.specialState.boardHandler.isLocked(1, i)) {
                offersReady = true;
                game.specialState.boardHandler.finishResearch(1, i);
                game.eventState.refreshExhibitType(i);
                if (filled < 4) {
                    advanced = true;
                    cacheOffers[filled].row = 1;
                    cacheOffers[filled].col = i;
                }

                ++filled;
            }
        }

        // One applyUnlocks call covers all research finished in this call.
        if (offersReady) {
            game.specialState.boardHandler.applyUnlocks();
        }

    }

    /**
     * countTasks must run before computeRaidInterval, which reads the fresh type counts. scanBoard
     * then restores statsReady for chooseEvent.
     */
    public void reset() {
        countTasks();
        raidThreshold = computeRaidInterval();
        scanBoard();
    }

}
