/*
 * Tracks the player's quests, each holding four goal slots: slotIds is the goal type, counts the
 * target, timers an extra parameter, totals the progress so far and maxCounts the amount needed.
 * Game events come in through triggerFor, onItemCollected, onLevelUp, addCount, addAmount, onBuilt
 * and onQuestCompleted. Each one adds progress to the matching slots and then calls updateQuest,
 * which flags a quest once every slot is met and sets the shared reward and timer state. addQuest,
 * removeQuest and load keep the on-screen list in step with the quests list and with the
 * cameraState item count. load parses the ']'-separated string that serialize writes, field for
 * field in the same order.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.badlogic.gdx.math.Interpolation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuestManager
{

    /**
     * Quest type labels, indexed by position.
     */
    public static final String[] questNames =
    {
        "build",
        "upgrade",
        "gather",
        "removecloud",
        "portal",
        "visitworld",
        "minigame",
        "avoidattack",
        "removerock",
        "research",
        "bluesmoke",
        "speedup",
        "dream",
        "merge",
        "completemissions",
        "enableharvester",
        "enabledefense",
        "enabledream",
        "levelup",
        "cloudmarker",
        "exploremarker",
        "removesquirrel",
        "buyshop",
        "activatepyramid",
        "activatestargate",
        "disablestargate",
        "battlesquirrel",
        "battleboar",
        "removepaint",
        "removejackolantern",
        "removesnowman",
    };

    // ---- Instance fields ----

    private GameScreen game;

    /**
     * Quests in list order; addQuest appends, so the entries before the old size are the ones it
     * slides to make room. Most loops skip null entries, and serialize writes none for them.
     */
    public List<Quest> quests = new ArrayList<Quest>();

    /**
     * Label-to-id table. initItems fills only slots 0 to 68 and the rest stay null, which
     * findItemId skips.
     */
    public LabelValue[] items = new LabelValue[305];

    public MissionPanel progress;


    /**
     * Reset and set by each updateQuest call, so after a loop over all quests it reflects only the
     * last quest checked.
     */
    public boolean rewardReady = false;
    /**
     * Cached by refreshActiveFlag: true while at least one non-null quest is hovered.
     */
    public boolean anyActive = false;
    /**
     * Set by load when it creates the default index-6 quest; nothing here sets it back to false.
     */
    public boolean hasDefaultQuest = false;

    public RewardPanel achievements;

    // ---- Methods ----

    public QuestManager(GameScreen game)
    {
        this.game = game;

        quests.clear();

        // Both panels are attached to the camera's stage, so the camera must exist before this
        // manager is built.
        achievements = new RewardPanel(this.game, this.game.camera.stage);
        progress = new MissionPanel(this.game, this.game.camera.stage);

        initItems();
    }

    /**
     * Recomputes one quest's completion and reacts to it; every progress method calls this after
     * changing totals.
     */
    private void updateQuest(Quest quest) {
        rewardReady = false;
        quest.flagged = true;

        // A slot is done once totals reaches maxCounts, and any short slot clears the flag.
        // Example: totals {3,0,0,0} with maxCounts {3,1,0,0} leaves it false, because slot 1 is at
        // 0 of 1.
        for (int i = 0; i < 4; i++) {
            if (quest.totals[i] < quest.maxCounts[i]) {
                quest.flagged = false;
            }
        }

        if (quest.flagged) {
            // Math.max(1, 5) always yields 5, so the timer is set to 5 on each completion check
            // that passes.
            game.resourceState.eventTimer = Math.max(1, 5);
            rewardReady = true;
            game.cameraState.cooldown = 1.5f;

            // Only hovered quests notify monsterState, and only locked quests advance the event
            // manager.
            if (quest.hovered) {
                game.monsterState.completeWait(1);
            }

            if (quest.locked) {
                game.eventManager.advance();
            }
        }
    }

    /**
     * The !anyActive test only stops reassignment; the loop still visits every quest.
     */
    private void refreshActiveFlag() {
        anyActive = false;
        for (Quest quest : quests) {
            if (quest != null && quest.hovered && !anyActive) {
                anyActive = true;
            }
        }
    }

    /**
     * Ids fall into ranges that getItemName and toQuestId also use: under 1000 plain items, 1000s
     * storage, 2000s creatures, 3000s specials, 8000s board objects and 9000 the statue.
     */
    private void initItems() {
        items[0] = new LabelValue("fish", 0);
        items[1] = new LabelValue("bone", 1);
        items[2] = new LabelValue("carrot", 2);
        items[3] = new LabelValue("broccoli", 3);
        items[4] = new LabelValue("lettuce", 4);

        items[5] = new LabelValue("yellowwater", 5);
        items[6] = new LabelValue("redwater", 6);
        items[7] = new LabelValue("bluewater", 7);
        items[8] = new LabelValue("multiwater", 8);

        items[9] = new LabelValue("goldbattery", 64);
        items[10] = new LabelValue("goldtriangle", 65);
        items[11] = new LabelValue("goldkey", 66);
        items[12] = new LabelValue("goldbirdhouse", 67);

        items[13] = new LabelValue("mushroom", 100);
        items[14] = new LabelValue("acorn", 101);
        items[15] = new LabelValue("smallfeather", 102);
        items[16] = new LabelValue("hotpepper", 103);
        items[17] = new LabelValue("walnut", 104);
        items[18] = new LabelValue("bigfeather", 105);
        items[19] = new LabelValue("yellowpepper", 106);
        items[20] = new LabelValue("woodblock", 107);
        items[21] = new LabelValue("pinecone", 108);
        items[22] = new LabelValue("honey", 109);

        items[23] = new LabelValue("tokenfoot", 110);
        items[24] = new LabelValue("arrow", 111);
        items[25] = new LabelValue("strawberry", 112);
        items[26] = new LabelValue("blueberry", 113);
        items[27] = new LabelValue("tokenbird", 114);

        items[28] = new LabelValue("battery", 115);
        items[29] = new LabelValue("triangle", 116);
        items[30] = new LabelValue("key", 117);
        items[31] = new LabelValue("birdhouse", 118);

        items[32] = new LabelValue("banana", 223);
        items[33] = new LabelValue("cloudmarker", 120);

        items[34] = new LabelValue("portalgem", 190);
        items[35] = new LabelValue("gametoken", 191);

        items[36] = new LabelValue("box0", 200);
        items[37] = new LabelValue("box1", 201);
        items[38] = new LabelValue("box2", 202);
        items[39] = new LabelValue("box3", 203);
        items[40] = new LabelValue("scroll", 210);

        items[41] = new LabelValue("bolt0", 220);
        items[42] = new LabelValue("bolt1", 221);
        items[43] = new LabelValue("bolt2", 222);

        items[44] = new LabelValue("gold", 300);
        items[45] = new LabelValue("experience", 301);
        items[46] = new LabelValue("crystal", 302);

        items[47] = new LabelValue("warehouse", 1000);
        items[48] = new LabelValue("silo0", 1001);
        items[49] = new LabelValue("silo1", 1002);
        items[50] = new LabelValue("silo2", 1003);

        items[51] = new LabelValue("ammonite", 2000);
        items[52] = new LabelValue("allosaurus", 2001);
        items[53] = new LabelValue("plesiosaur", 2002);
        items[54] = new LabelValue("spinosaurus", 2003);
        items[55] = new LabelValue("stegosaurus", 2004);
        items[56] = new LabelValue("triceratops", 2005);
        items[57] = new LabelValue("velociraptor", 2006);
        items[58] = new LabelValue("mammoth", 2007);

        items[59] = new LabelValue("research", 3000);
        items[60] = new LabelValue("portal", 3001);
        items[61] = new LabelValue("harvester", 3002);
        items[62] = new LabelValue("defence", 3003);
        items[63] = new LabelValue("shield", 3004);

        items[64] = new LabelValue("rock", 8000);
        items[65] = new LabelValue("squirrelstatue", 8005);
        items[66] = new LabelValue("jackolantern", 8006);
        items[67] = new LabelValue("snowman", 8007);

        items[68] = new LabelValue("statue", 9000);
    }

    /**
     * Disposes each quest's display before dropping it and resets the camera's item count to zero,
     * so load starts from an empty list.
     */
    private void clearQuests() {
        for (Quest quest : quests) {
            if (quest != null) {
                quest.dispose();
            }
        }
        game.cameraState.itemCount = 0;
        quests.clear();
    }

    /**
     * Returns true when no live tile on the 56 by 25 grid matches the item id.
     */
    private boolean isAbsentFromBoard(int itemId) {
        int cat;
        // The id range picks the tile rank to look for: under 1000 gives rank 1, 1000 to 2999
        // gives rank 5, anything higher gives rank 2. Example: 2003 gives rank 5.
        if (itemId < 1000) {
            cat = 1;
        } else if (itemId < 3000) {
            cat = 5;
        } else {
            cat = 2;
        }

        // Subtracting 1000 until the value is at most 999 keeps the last three digits, so 2003
        // becomes 3 and can be compared with the digits of a tile's levelKey.
        while (itemId > 999) {
            itemId -= 1000;
        }

        boolean absent = true;
        for (int x = 0; x < 56; x++) {
            for (int y = 0; y < 25; y++) {
                // The grid is indexed row first, so y selects the row and x the column.
                Cell2 tile = game.world.tileGrid.cells[y][x];
                if (tile.placed) {
                    TileState state = tile.data;
                    // Only tiles with a non-zero timer count as present.
                    if (state.rank == cat && state.timer != 0L) {
                        // Rank 2 tiles match on rank alone; other ranks must also carry the
                        // reduced id in their levelKey digits. parseInt throws if the levelKey has
                        // no digits. The scan does not stop at the first match.
                        if (cat == 2 || Integer.parseInt(GameScreen.NON_DIGITS.matcher(state.levelKey).replaceAll("")) == itemId) {
                            absent = false;
                        }
                    }
                }
            }
        }

        return absent;
    }

    /**
     * Adds progress to every slot whose goal type equals actionType when the tile maps to that
     * slot's target through toQuestId.
     */
    public void triggerFor(int actionType, TileState state) {
        for (Quest quest : quests) {
            for (int i = 0; i < 4; i++) {
                if (actionType == quest.slotIds[i]) {
                    switch (actionType) {
                        case 0:
                        case 8:
                            // continue inside the switch moves on to the next slot, skipping the
                            // shared check after the switch.
                            if (quest.counts[i] == toQuestId(state)) {
                                quest.totals[i]++;
                            }
                            continue;
                        // Only case 11 falls through to the shared target check below, which gives
                        // it the same rule as cases 0 and 8.
                        case 11:
                            break;
                        case 21:
                        case 29:
                        case 30:
                            if (quest.counts[i] == toQuestId(state)) {
                                quest.totals[i]++;
                            }
                            continue;
                        case 1:
                            // upgrade quests also require the tile's level
                            if (quest.counts[i] == toQuestId(state) && state.choice >= quest.timers[i]) {
                                quest.totals[i]++;
                            }
                            continue;
                        // Any other goal type that matches actionType gets no progress from this
                        // method.
                        default:
                            continue;
                    }
                    if (quest.counts[i] == toQuestId(state)) {
                        quest.totals[i]++;
                    }
                }
            }

            // Completion is rechecked for every quest, even one with no matching slot.
            updateQuest(quest);
        }
    }

    /**
     * The thousands digit picks the name table and the remainder indexes it. Example: 2005 reads
     * creatureNames[5]. Ids in the 9000s all return statueName; 4000s to 8000s return null.
     */
    public String getItemName(int id) {
        int category = id / 1000;
        if (category == 0) {
            return game.settings.itemNames[id];
        }
        switch (category) {
            case 1:
                return game.settings.storageNames[id - 1000];
            case 2:
                return game.settings.creatureNames[id - 2000];
            case 3:
                return game.settings.specialNames[id - 3000];
            case 9:
                return game.settings.statueName;
            default:
                return null;
        }
    }

    /**
     * Appends a quest, credits progress that already exists on the board, registers it with
     * resourceState and animates it into the list.
     */
    public void addQuest(Quest newQuest)
    {
        int oldCount = quests.size();
        // This is the camera's item count before the add, used below to choose how far existing
        // entries slide.
        int pixelBottomY = game.cameraState.itemCount;

        quests.add(newQuest);

        for (int i = 0; i < 4; i++) {
            // Type-0 slots aimed at 4000 to 4004 count rank-9 tiles already placed. Example:
            // target 4002 matches tiles whose levelKey digits are 2, adding one per tile and
            // rechecking after each.
            if (newQuest.slotIds[i] == 0) {
                int val = newQuest.counts[i];
                if (val >= 4000 && val < 4005) {
                    for (int x = 0; x < 56; x++) {
                        for (int y = 0; y < 25; y++) {
                            Cell2 tile = game.world.tileGrid.cells[y][x];
                            if (!tile.placed) continue;

                            TileState state = tile.data;
                            if (state.rank != 9) continue;

                            if (Integer.parseInt(GameScreen.NON_DIGITS.matcher(state.levelKey).replaceAll("")) == newQuest.counts[i] % 1000) {
                                newQuest.totals[i]++;
                                updateQuest(newQuest);
                            }
                        }
                    }
                }
            }
        }

        newQuest.show(newQuest.index);
        game.resourceState.incrementCount(newQuest.index);

        // The list is rebuilt and animated only for quests that apply to every level (-1) or to
        // the current one.
        if (newQuest.lastIndex == -1 || newQuest.lastIndex == game.currentLevel) {
            game.cameraState.rebuild();
            // act(0) lays the rebuilt list out at once, so the positions read below are current.
            game.cameraState.act(0f);

            // The new button starts invisible and at zero scale, then fades in and swings up to
            // full size over 1.7 seconds.
            newQuest.button.setColor(1.0f, 1.0f, 1.0f, 0.0f);
            newQuest.button.image.setScale(0.0f, 0.0f);
            newQuest.button.image.addAction(Actions.parallel(
                Actions.fadeIn(1.7f),
                Actions.scaleTo(1.0f, 1.0f, 1.7f, Interpolation.swingOut)
            ));

            // shift the existing entries so the new one slides in
            if (pixelBottomY < 5) {
                for (int i = 0; i < oldCount; i++) {
                    Quest quest = quests.get(i);
                    if (quest.selected) {
                        int y = (int) quest.button.image.getY();
                        quest.button.image.setY(y + 43);
                        quest.button.image.addAction(Actions.moveBy(0.0f, -43.0f, 0.85f));
                    }
                }
            } else if (game.cameraState.getScrollIndex() == 0) {
                for (int i = 0; i < oldCount; i++) {
                    Quest quest = quests.get(i);
                    if (quest.selected) {
                        int y = (int) quest.button.image.getY();
                        quest.button.image.setY(y + 86);
                        quest.button.image.addAction(Actions.moveBy(0.0f, -86.0f, 0.85f));
                    }
                }
            }
        }

        // Adding a quest can only turn anyActive on, so it is recomputed only when it is currently
        // false.
        if (!anyActive) {
            refreshActiveFlag();
        }
        // Checked last, so a quest whose goals were met by the board scan above is flagged at
        // once.
        updateQuest(newQuest);
    }

    /**
     * Runs when no level entry is selected and neither the saved cell nor the level slot for the
     * current level has a row, and it force-completes index-28 quests while nothing is placed.
     */
    public void refreshProgress()
    {
        if (game.level.selectedIndex == -1)
        {
            if (game.world.savedCells[game.currentLevel].row == -1 && game.level.slots[game.currentLevel].row == -1) {
                completeUpgradeQuests();
            }
        }

        if (game.resourceState.placedCount == 0) {
            for (Quest quest : quests) {
                if (quest == null) continue;

                int lastIndex = quest.lastIndex;
                if (lastIndex != game.currentLevel && lastIndex != -1) continue;
                if (quest.index != 28) continue;

                // A quest whose lastIndex is 8 is left alone, so level 8's index-28 quest is never
                // forced here.
                boolean reachedLimit = lastIndex == 8;
                if (!reachedLimit) {
                    // Setting totals one past maxCounts satisfies slot 0 whatever its target; the
                    // other slots must still be met for the quest to flag.
                    quest.totals[0] = quest.maxCounts[0] + 1;
                    updateQuest(quest);
                }
            }
        }
    }

    /**
     * Force-completes slot 0 of index-26 and index-27 quests that apply to the current level or to
     * all levels.
     */
    public void markSpecialQuests() {
        for (Quest quest : quests) {
            if (quest == null) continue;

            int lastIndex = quest.lastIndex;
            if (lastIndex != game.currentLevel && lastIndex != -1) continue;
            if (quest.index != 26 && quest.index != 27) continue;

            quest.totals[0] = quest.maxCounts[0] + 1;
            updateQuest(quest);
        }
    }

    /**
     * Does nothing once cinemaIndex reaches 11.
     */
    public void completeUpgradeQuests() {
        if (game.monsterState.cinemaIndex < 11) {
            boolean buildingReady = false;
            boolean monsterCondition = false;

            for (Quest quest : quests) {
                if (quest == null) continue;

                int lastIndex = quest.lastIndex;
                if (lastIndex != game.currentLevel && lastIndex != -1) continue;

                int idx = quest.index;
                // Only hovered index-19 or index-20 quests qualify; each one completes slot 0 and
                // clears the current level's slot position to -1.
                if ((idx == 19 || idx == 20) && quest.hovered) {
                    // Overwritten by each qualifying quest, so the last one decides whether a
                    // counter is spent below.
                    monsterCondition = (idx == 19);
                    quest.totals[0] = 1;
                    updateQuest(quest);

                    CellIndex ctx = game.level.slots[game.currentLevel];
                    ctx.row = -1;
                    ctx.col = -1;
                    buildingReady = true;
                }
            }

            // Takes one from randomizer count 120, never below zero, and only when the last
            // qualifying quest had index 19.
            if (buildingReady && game.randomizer.counts[120] > 0 && monsterCondition) {
                game.randomizer.counts[120]--;
            }
        }
    }

    /**
     * Counts a finished quest toward type-14 slots in quests of the same level. A finished global
     * (-1) quest counts toward quests on the current level.
     */
    public void onQuestCompleted(Quest completed) {
        for (Quest quest : quests) {
            for (int i = 0; i < 4; i++) {
                if (quest.slotIds[i] == 14 &&
                    (completed.lastIndex == quest.lastIndex ||
                     (completed.lastIndex == -1 && quest.lastIndex == game.currentLevel))) {
                    quest.totals[i]++;
                }
            }
            updateQuest(quest);
        }
    }

    public void checkBuildQuests() {
        for (Quest quest : quests) {
            if (quest == null) continue;

            int lastIndex = quest.lastIndex;
            // Current-level quests are checked, plus global quests only when their index is 11.
            if (lastIndex != game.currentLevel && (lastIndex != -1 || quest.index != 11)) continue;

            // Slot 0 completes once its target id is absent from the board, as decided by
            // isAbsentFromBoard.
            if (isAbsentFromBoard(quest.counts[0])) {
                quest.totals[0] = 1;
            }
            updateQuest(quest);
        }
    }

    /**
     * True when some non-null quest with exactly this lastIndex is locked; -1 matches only global
     * quests.
     */
    public boolean hasActiveQuest(int lastIndex) {
        boolean hasActive = false;
        for (Quest quest : quests) {
            if (quest != null && quest.lastIndex == lastIndex && quest.locked && !hasActive) {
                hasActive = true;
            }
        }
        return hasActive;
    }

    /**
     * Turns a prefixed key into an item id by adding the prefix's range base to its digits.
     * Example: "str-3" gives 1003 and "sp-2" gives 3002. Without a known prefix it returns 0, and
     * parseInt throws if no digits remain.
     */
    public int parseItemId(String input) {
        int id = Integer.parseInt(GameScreen.NON_DIGITS.matcher(input).replaceAll(""));
        if (input.contains("rb-")) {
            return id;
        } else if (input.contains("str-")) {
            return id + 1000;
        } else if (input.contains("ex-")) {
            return id + 2000;
        } else if (input.contains("sp-")) {
            return id + 3000;
        }
        return 0;
    }

    /**
     * Each quest takes 31 tokens, in this order: hovered, locked, step, lastIndex, index, then
     * five per slot, two per reward and flagged. Any change must match serialize.
     */
    public void load(String data, boolean init)
    {
        clearQuests();

        boolean defaultQuest = false;

        // String.split drops trailing empty strings, so the ']' that ends serialize's output adds
        // no token.
        String[] tokens = data.split("]");

        int index = 0;

        int count = Integer.parseInt(tokens[index]);
        index++;

        for (int i = 0; i < count; i++)
        {
            Quest newQuest = new Quest(game, game.cameraState.listGroup);

            // Only the exact text "true" reads as true; anything else is false.
            newQuest.hovered = tokens[index].equals("true");
            index++;

            newQuest.locked = tokens[index].equals("true");
            index++;

            newQuest.step = Integer.parseInt(tokens[index]);
            index++;

            newQuest.lastIndex = Integer.parseInt(tokens[index]);
            index++;

            newQuest.index = Integer.parseInt(tokens[index]);
            index++;

            for (int j = 0; j < 4; j++)
            {
                newQuest.slotIds[j] = Integer.parseInt(tokens[index]); index++;
                newQuest.counts[j] = Integer.parseInt(tokens[index]); index++;
                newQuest.timers[j] = Integer.parseInt(tokens[index]); index++;
                newQuest.totals[j] = Integer.parseInt(tokens[index]); index++;
                newQuest.maxCounts[j] = Integer.parseInt(tokens[index]); index++;
            }

            for (int j = 0; j < 4; j++)
            {
                newQuest.values[j] = Integer.parseInt(tokens[index]); index++;
                newQuest.costs[j] = Integer.parseInt(tokens[index]); index++;
            }

            newQuest.flagged = tokens[index].equals("true");
            index++;

            newQuest.show(newQuest.index);

            // A loaded index-6 quest stops the default quest below from being created.
            if (newQuest.index == 6)
            {
                defaultQuest = true;
            }

            quests.add(newQuest);

            if (newQuest.index == 0)
            {
                // Each load adds one to slot 0 of an index-0 quest whose target is under 5 and
                // differs from its lastIndex.
                if (newQuest.counts[0] < 5 && newQuest.counts[0] != newQuest.lastIndex)
                {
                    newQuest.totals[0]++;
                }
            }

            if (newQuest.index == 5) {
                // Unlocks the target world on the level progress panel, with target 11 mapped to
                // world 5, and enables bottom button 0.
                if (newQuest.counts[0] == 11) {
                    game.level.progress.setWorldState(5, true);
                } else {
                    game.level.progress.setWorldState(newQuest.counts[0], true);
                }
                game.level.progress.setBottomButtonState(0, true);
            }

            if (newQuest.index == 9) {
                // Type-9 slots gain one for each cat and subcat pair that the board handler
                // reports as completed.
                for (int j = 0; j < 4; ++j) {
                    if (newQuest.slotIds[j] == 9 &&
                        game.specialState.boardHandler.isCompleted(newQuest.counts[j], newQuest.timers[j])) {
                        newQuest.totals[j]++;
                    }
                }
            }
        }

        // On first load, when no index-6 quest exists and item 1 is unlocked, a global index-6
        // quest is created that needs 2 of goal type 6.
        if (init && !defaultQuest) {

            if (game.specialState.boardHandler.isItemUnlocked(1)) {
                Quest newQuest = new Quest(game, game.cameraState.listGroup);

                newQuest.step = 6;
                newQuest.hovered = false;
                newQuest.lastIndex = -1;
                newQuest.index = 6;
                newQuest.show(6);
                newQuest.slotIds[0] = 6;
                newQuest.maxCounts[0] = 2;

                // The first reward is 3 of id 190 (portalgem in the items table) while item 2 is
                // unlocked and fewer than 5 are held, otherwise 100 of id 300 (gold). The second
                // reward is always 10 of 301 (experience).
                if (game.specialState.boardHandler.isItemUnlocked(2) &&
                    game.randomizer.counts[190] < 5) {
                    newQuest.values[0] = 190;
                    newQuest.costs[0] = 3;
                } else {
                    newQuest.values[0] = 300;
                    newQuest.costs[0] = 100;
                }

                newQuest.values[1] = 301;
                newQuest.costs[1] = 10;
                quests.add(newQuest);
                hasDefaultQuest = true;
            }
        }

        // The list is rebuilt once after all quests are added, rather than per quest as addQuest
        // does.
        game.cameraState.rebuild();

        refreshActiveFlag();
    }

    /**
     * Linear search that returns the first matching entry's id, or -1 when no label matches.
     */
    public int findItemId(String itemLabel) {
        int itemId = -1;
        boolean found = false;

        for (int i = 0; i < items.length && !found; ++i) {
            if (items[i] != null && items[i].name.equals(itemLabel)) {
                itemId = items[i].count;
                found = true;
            }
        }
        return itemId;
    }


    /**
     * Writes every field followed by ']', so the result always ends with ']'. Booleans are written
     * as "true" or "false", which load compares against "true".
     */
    public String serialize()
    {
        // The leading count is the list size.
        StringBuilder builder = new StringBuilder(quests.size() + "]");
        for (Quest quest : quests)
        {
            if (quest != null)
            {
                builder.append((quest.hovered) + "]");
                builder.append((quest.locked) + "]");

                builder.append(quest.step + "]");
                builder.append(quest.lastIndex + "]");
                builder.append(quest.index + "]");

                for (int j = 0; j < 4; j++)
                {
                    builder.append(quest.slotIds[j] + "]");
                    builder.append(quest.counts[j] + "]");
                    builder.append(quest.timers[j] + "]");
                    builder.append(quest.totals[j] + "]");
                    builder.append(quest.maxCounts[j] + "]");
                }

                for (int j = 0; j < 4; j++)
                {
                    builder.append(quest.values[j] + "]");
                    builder.append(quest.costs[j] + "]");
                }

                builder.append((quest.flagged) + "]");
            }
        }

        return builder.toString();
    }

    /**
     * True when cat 0 names one of the first five levels (subcat under 5) that is not yet visited,
     * or when any type-9 slot targets this cat and subcat pair.
     */
    public boolean hasQuestFor(int cat, int subcat) {
        boolean hasQuest = false;
        if (cat == 0 && subcat < 5 && !game.level.visited[subcat]) {
            hasQuest = true;
        }

        for (Quest quest : quests) {
            if (hasQuest) break;

            for (int i = 0; i < 4; ++i) {
                if (quest.slotIds[i] == 9 &&
                    quest.counts[i] == cat &&
                    quest.timers[i] == subcat) {
                    hasQuest = true;
                }
            }
        }

        return hasQuest;
    }

    /**
     * Once a non-null quest reports hovered, later quests can no longer reset the result, so this
     * returns true when any quest is hovered.
     */
    public boolean hasAnyActive() {
        boolean active = false;

        for (Quest quest : quests) {
            if (!active && quest != null) {
                active = quest.hovered;
            }
        }

        return active;
    }

    /**
     * Undoes addQuest's bookkeeping: decrements the camera item count and the resourceState count
     * for this index, then disposes the quest.
     */
    public void removeQuest(Quest target)
    {
        game.cameraState.itemCount--;
        game.resourceState.decrementCount(target.index);
        quests.remove(target);
        target.dispose();
        // Removing a quest can only clear anyActive, so it is recomputed only when it is currently
        // true.
        if (anyActive) {
            refreshActiveFlag();
        }
    }

    // Maps a board tile to the item id used by quest targets.
    public int toQuestId(final TileState ts) {
        int id = 0;

        // Ranks without a case, such as 3, 7 or 8, map to 0.
        switch (ts.rank) {
            case 6:
                id = 8000;
                id += Integer.parseInt(GameScreen.NON_DIGITS.matcher(ts.levelKey).replaceAll(""));
                // Board objects below 8005 collapse to 8000. Example: digits 3 give 8003, which
                // becomes 8000, while digits 7 stay 8007.
                if (id < 8005) {
                    id = 8000;
                }
                break;
            case 2:
                id = 9000;
                break;
            case 1:
                id = Integer.parseInt(GameScreen.NON_DIGITS.matcher(ts.levelKey).replaceAll(""));
                break;
            case 4:
                id = 1000;
                id += Integer.parseInt(GameScreen.NON_DIGITS.matcher(ts.levelKey).replaceAll(""));
                break;
            case 5:
                id = 2000;
                id += Integer.parseInt(GameScreen.NON_DIGITS.matcher(ts.levelKey).replaceAll(""));
                break;
            case 9:
                id = 3000;
                id += Integer.parseInt(GameScreen.NON_DIGITS.matcher(ts.levelKey).replaceAll(""));
                break;
        }

        return id;
    }

    /**
     * The argument is compared with each slot's goal type, not its target.
     */
    public void onItemCollected(int itemId) {
        for (Quest quest : quests) {
            for (int i = 0; i < 4; ++i) {
                if (itemId == quest.slotIds[i]) {
                    boolean isValidProgress = false;

                    // For type 5 the slot's target holds a level index, so scope is checked
                    // against the target rather than the quest's lastIndex.
                    if (itemId == 5) {
                        int j = quest.counts[i];
                        isValidProgress = (j == game.currentLevel || j == -1);
                    } else {
                        int j = quest.lastIndex;
                        if (j == game.currentLevel || j == -1) {
                            isValidProgress = true;
                        }
                    }

                    if (isValidProgress) {
                        quest.totals[i]++;
                    }
                }
            }

            updateQuest(quest);
        }
    }

    /**
     * Type-18 slots take the value itself, not a sum. Example: value 7 against maxCounts 10 leaves
     * the slot unfinished until a later call passes 10 or more.
     */
    public void onLevelUp(int value) {
        for (Quest quest : quests) {
            for (int i = 0; i < 4; ++i) {
                if (quest.slotIds[i] == 18) {
                    int j = quest.lastIndex;
                    if (j == -1 || j == game.currentLevel) {
                        quest.totals[i] = value;
                    }
                }
            }

            updateQuest(quest);
        }
    }

    /**
     * Adds the amount to type-2 slots whose target is cat, for quests on the current level or on
     * all levels.
     */
    public void addCount(int cat, int amount)
    {
        for (Quest quest : quests) {
            for (int i = 0; i < 4; ++i) {
                if (quest.slotIds[i] == 2) {
                    int j = quest.lastIndex;
                    if ((j == -1 || j == game.currentLevel) && quest.counts[i] == cat) {
                        quest.totals[i] += amount;
                    }
                }
            }

            updateQuest(quest);
        }
    }

    /**
     * Unlike addCount, type-9 slots are matched on cat and subcat only, with no level check.
     */
    public void onBuilt(int cat, int subcat)
    {
        for (Quest quest : quests) {
            for (int i = 0; i < 4; ++i) {
                if (quest.slotIds[i] == 9 &&
                    quest.counts[i] == cat &&
                    quest.timers[i] == subcat) {
                    quest.totals[i]++;
                }
            }

            updateQuest(quest);
        }
    }

    /**
     * Same rule as addCount, but for type-22 slots.
     */
    public void addAmount(int cat, int amount) {
        for (Quest quest : quests) {
            for (int i = 0; i < 4; ++i) {
                if (quest.slotIds[i] == 22) {
                    int j = quest.lastIndex;
                    if ((j == -1 || j == game.currentLevel) && quest.counts[i] == cat) {
                        quest.totals[i] += amount;
                    }
                }
            }

            updateQuest(quest);
        }
    }

}
