/*
 * Runs the main game screen: it turns touch gestures into camera pans, pinch zoom and building
 * drags on a 25 × 56 tile board, and it saves and restores game state as strings in libGDX
 * Preferences. Every record is a run of fields each ended by ']', so each loader must read fields
 * in exactly the order its saver writes them: saveGame pairs with loadGame, and saveWorld's squad,
 * cell, paint and reservation records pair with loadPeth and loadLowRes. A forced save also copies
 * each key into an XmlWriter, and every loader can read from that writer instead of Preferences.
 * Loading a level settles upgrades and production whose end times passed while the game was
 * closed. Helpers place a cell's particle actors at fixed offsets and format numbers and
 * durations.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Most collaborators are public fields the constructor leaves null, so they must be assigned
 * before saveGame, loadGame, update or the gesture callbacks run; only preferences (opened lazily
 * in loadGame, checked in saveGame) and world (checked by most gesture callbacks) are guarded.
 * Gesture state lives in isDragging, isPanning, isSelecting, touchX and touchY, which touchDown,
 * pan, zoom and panStop update in step.
 */
public class GameScreen implements GestureDetector.GestureListener {

    /**
     * Number of purchasable products; it sizes slotDone and bounds the loop in update, so
     * settings.purchases and progressState.entryDefs need at least this many entries.
     */
    public static final int slotCount = SaveData.products.length;
    /**
     * libGDX colours are mutable objects even though these fields are final, so code that changes
     * one of them in place changes it for every user; the several white entries are separate
     * instances, so changing one leaves the others alone.
     */
    public static final Color colorGrey = new Color(0.7F, 0.7F, 0.7F, 0.99F);
    public static final Color colorYellow = new Color(1.0F, 0.9098039F, 0.28235295F, 1.0F);
    public static final Color colorOrange = new Color(0.81960785F, 0.40784314F, 0.0F, 1.0F);
    public static final Color colorWhite = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    public static final Color colorWhiteAlt = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    public static final Color colorGold = new Color(0.99607843F, 0.8352941F, 0.0F, 1.0F);
    public static final Color colorBlue = new Color(0.14509805F, 0.5764706F, 0.8784314F, 1.0F);
    public static final Color colorGreen = new Color(0.11764706F, 0.3529412F, 0.0F, 1.0F);
    public static final Color colorDarkRed = new Color(0.40784314F, 0.007843138F, 0.0F, 1.0F);
    public static final Color colorRust = new Color(0.77254903F, 0.28627452F, 0.011764706F, 1.0F);
    public static final Color colorWhiteB = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    public static final Color colorBeige = new Color(0.90588236F, 0.8392157F, 0.80784315F, 1.0F);
    public static final Color colorWhiteC = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    public static final Color colorTeal = new Color(0.011764706F, 0.34117648F, 0.52156866F, 1.0F);
    public static final Color colorWhiteD = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    /**
     * Strips every non-digit so a level key can be turned into a number: "rb-104" becomes "104"
     * and then 104. A key with no digit leaves an empty string, and Integer.parseInt then throws
     * NumberFormatException, so each key parsed this way must contain a digit. Digits from
     * separate groups join, so "a1-2" yields 12.
     */
    public static Pattern NON_DIGITS = Pattern.compile("[^0-9]");

    public UpgradePanel bossState;
    public UpgradePanel2 helperState;
    public StageManager eventManager;
    public Group rootGroup;
    public WaveDirector resourceState;
    public Boolean isActive;
    public UpgradePanel3 dungeonState;
    public int baseHeight;
    public long lastSaveTime;
    public int screenWidth;
    public int screenHeight;
    public int viewWidth;
    public int viewHeight;
    /**
     * Created once by refreshInput and reused on every later call, so its listener stays this
     * screen across each rebuild of the input chain.
     */
    private GestureDetector overlay;
    /**
     * Screen position of the previous pointer event; touchDown sets it at the start of a gesture,
     * and pan measures each camera step from it before storing the new position.
     */
    private float touchX;
    private float touchY;
    public float displayWidth;
    public float displayHeight;
    public UpgradePanel5 tutorials;
    public UpgradePanel6 itemState;
    public UpgradePanel7 inventory;
    public UpgradePanel4 loadState;
    public UpgradePanel9 timers;
    public UpgradePanel10 npcs;
    public UpgradePanel11 trophies;
    public StatueShapes missionTracker;
    public int currentLevel;
    public int currentWorld;
    public LevelScreen level;
    public TileBoard world;
    public boolean isBlocked;
    public StageHolder camera;
    public ResourceStore randomizer;
    public boolean viewportReady;
    public SaveData settings;
    public StagePanel achievements;
    public MinigameBoard wheelGame;
    public GlyphSink game;
    public InventoryPanel researchState;
    public DreamFactoryController chestState;
    public boolean isReady;
    public UpgradePanel8 storage;
    public CinemaPlayer monsterState, subState;
    public int sideInset;
    public UpgradePanel9 exhibit;
    public AssetLoader saveManager;
    public PanelManager craftState;
    public Stage stage;
    public Stage uiStage;
    public ShapeLibrary bonusState;
    public ShapeTable timerState;
    public OrthographicCamera backgroundTexture, overlayTexture, mainCamera;
    public SectorManager specialState;
    public ShapeLibrary2 unitState;
    public ShapeLoader decorState;
    public UpgradePanel11 rewardState;
    public ContourTable mapView;
    public StripPanel pendingAction;
    public GameController trophyState;
    public FadeOverlay hud;
    public ReinforcementSet battleState;
    public Preferences preferences;
    public IntroTransition questState;
    public PolygonShapes shop;
    public ShopPanel progressState;
    public LevelUpPanel guideState;
    public UpgradePanel12 zoomState;
    public MissionListPanel cameraState;
    public QuestManager gameEffects;
    public ItemSelectPanel trapState;
    public float uiScale = 1.0F;
    /**
     * Base for pinch zoom: zoom multiplies it by the ratio of start to current finger distance, so
     * the camera zoom is worldScale times that ratio within the clamp.
     */
    public float worldScale = 1.0F;
    /**
     * Set by zoom and cleared only at panStop; while it is true pan returns at once, so a pinch
     * does not also pan the camera or drag a building.
     */
    public boolean isDragging = false;
    /**
     * True while a pan moves the camera; panStop uses it to tell a finished pan, which recentres
     * on the grid, from a finished building drag.
     */
    public boolean isPanning = false;
    /**
     * True once pan has picked up a building; later pan events then move that building instead of
     * the camera until panStop clears it.
     */
    public boolean isSelecting = false;
    public boolean isLoading = false;
    public boolean isTutorialDone = true;
    /**
     * Saved as the second field of the "various" record, where 20 and 21 are written as 1. When it
     * loads as 1, loadGame starts the level and changes to currentLevel, and saveWorld writes the
     * board only while it or lastTurn is 1.
     */
    public int lastRound;
    public int lastStep;
    public int lastTurn;
    public int selectedIndex = -1;
    public boolean pauseFlag = false;
    public boolean isTouched = false;
    /**
     * The constructor replaces both generators: random gets seed 0 and so yields the same sequence
     * on every run, while seededRandom is seeded from the current time.
     */
    public Random random = new Random();
    public Random seededRandom = new Random();
    /**
     * First field of the "various" record; as with lastRound, 20 and 21 are saved as 1, and a
     * loaded value of 1 sets lastStep to 1 and starts the level.
     */
    public int lastPhase = 1;
    public boolean isInitialized = false;
    public boolean isEventActive = false;
    public int eventCount = 0;
    public boolean inGame = false;
    public boolean canAct = true;
    public float offsetX = 0.0F;
    public float offsetY = 0.0F;
    public float offsetZ = 0.0F;
    public Music[] effectTables = new Music[3];
    public int difficulty = 0;
    /**
     * One flag per product slot, set by update once that slot's pending purchase has been granted.
     */
    private boolean[] slotDone = new boolean[slotCount];
    // Tint per paint colour index of a building.
    public Color[] slotColors = new Color[3];
    public boolean isFlagged = false;
    public boolean isCleared = false;
    public int pendingCount = 0;
    public long pendingTime = 0L;
    public boolean isHovering = false;
    private boolean isHintShown = false;
    public MessageBanner gameState = null;
    /**
     * Saved as field 30 of the "various" record and restored by loadGame; stays "USD" when no
     * record exists.
     */
    public String currencyCode = "USD";
    public boolean isSoundOn = true;
    // Day of the last session as "month/day".
    private String versionTag = "0/1";
    /**
     * Set by the constructor when the default locale did not format zero as the ASCII digit, in
     * which case numberFormat uses US conventions.
     */
    public boolean isLocaleUs = false;
    public ModeConfig dataStore;
    public HitArea stageHelper;
    /**
     * Preferences name taken from dataStore.tag; loadGame opens the store under it when
     * preferences is still null.
     */
    private String saveKey;
    /**
     * Mirror store: saveGame and saveWorld write to it only on forced saves, and loadGame,
     * loadPeth and loadLowRes read from it instead of Preferences when their flag asks for it.
     */
    private XmlWriter saveWriter;
    public ActionController tutorial;
    public Placeholder dialogState;
    /**
     * Whole-number formatter; the constructor picks its locale and allows no fraction digits, so
     * under Locale.US 1234.7 formats as "1,235".
     */
    public NumberFormat numberFormat;
    public ShopWindow eventState;
    public MissionPanel2 npcState;
    public GiftPanel config;
    public GameScreen2 screen;
    public CharacterController spriteManager;
    public GlyphTable harvestState;
    public ResourcePanel5 bossView;

    /**
     * Builds the objects that depend only on gameType and this screen: paint tints, both random
     * generators, the mode config, the hit area, the save store name and writer, the tutorial
     * controller and the number format. Every other subsystem field is left for later assignment.
     */
    public GameScreen(int gameType) {
        slotColors[0] = new Color(1.0F, 1.0F, 0.0F, 0.99F);
        slotColors[1] = new Color(1.0F, 0.627451F, 0.627451F, 0.99F);
        slotColors[2] = new Color(0.627451F, 0.627451F, 1.0F, 0.99F);
        random = new Random(0);
        seededRandom = new Random(System.currentTimeMillis());
        dataStore = new ModeConfig(gameType);
        stageHelper = new HitArea(this, dataStore.inputConfig);
        for (int i = 0; i < slotCount; i++) {
            slotDone[i] = false;
        }
        saveKey = dataStore.tag;
        saveWriter = new XmlWriter();
        // The writer gets its back reference to this screen before any save or load uses it.
        saveWriter.setContext(this);
        tutorial = new ActionController(this);
        dialogState = new Placeholder();
        // Formats zero with the default locale: if the first character is the ASCII '0', the
        // default locale's number format is used; if that locale writes zero with another script's
        // digit, the screen falls back to Locale.US and records that in isLocaleUs.
        String test = String.format("%02d", 0);
        if (test.charAt(0) == '0') {
            this.numberFormat = NumberFormat.getNumberInstance();
        } else {
            this.numberFormat = NumberFormat.getNumberInstance(Locale.US);
            isLocaleUs = true;
        }
        numberFormat.setMaximumFractionDigits(0);
    }

    /**
     * Unlocks entries 14 and 15 through chestState during two calendar windows, and only once
     * randomizer.computeTier() exceeds 14. Outside a window the matching subState.subsPlayed flag
     * is cleared, so it is false again when that window next opens.
     */
    private void checkDoubleTapHints(int month, int day) {
        if (randomizer.computeTier() > 14) {
            // Month is 1-based here because loadGame adds 1 to Calendar's month, so the first
            // window is days 25 to 31 of month 10 and the second days 16 to 31 of month 12; month
            // 12, day 20 tries entry 15. The bound 32 admits every day of either month.
            if (month == 10 && day > 24 && day < 32) {
                if (!subState.subsPlayed[14]) {
                    chestState.tryUnlock(14);
                }
            } else {
                subState.subsPlayed[14] = false;
            }
            if (month == 12 && day > 15 && day < 32) {
                if (!subState.subsPlayed[15]) {
                    chestState.tryUnlock(15);
                }
            } else {
                subState.subsPlayed[15] = false;
            }
        }
    }

    /**
     * Clears three progressState flags and the minigame's counts; loadGame calls it when the
     * stored day tag differs from today's.
     */
    private void resetSlotFlags() {
        progressState.upgradeBonusShown = false;
        progressState.rewardUnlocked = false;
        progressState.gemUnlocked = false;
        wheelGame.resetCounts();
    }

    /**
     * Writes the whole game state to Preferences under fixed keys and flushes; when forceSave
     * survives the check below, each key also goes to saveWriter, and the other levels' saved keys
     * are copied there before commit. Returns at once while preferences is still null.
     */
    public void saveGame(boolean forceSave) {
        if (preferences == null) return;

        // Value slot 301 of randomizer decides whether forced saves are allowed: while it is 0,
        // every save goes to Preferences only and saveWriter is left untouched.
        int forceSaveFlag = randomizer.counts[301];
        if (forceSaveFlag == 0) {
            forceSave = false;
        }

        StringBuilder saveData = new StringBuilder();

        // begin runs before any put, and commit runs only at the end of the copy block below, so
        // all mirror writes of one save fall between them.
        if (forceSave) {
            saveWriter.begin();
        }

        // Stored values 20 and 21 are written as 1, so a reload treats them as phase 1; any other
        // value, such as 7, is written unchanged as "7]".
        int phase = (lastPhase == 21 || lastPhase == 20) ? 1 : lastPhase;
        saveData.append(phase + "]");

        int round = (lastRound == 21 || lastRound == 20) ? 1 : lastRound;
        saveData.append(round + "]");

        // Third field: currentLevel when no level is selected and it is below 5 or equals 11, else
        // currentWorld. loadGame reads this field back into currentLevel either way, so with
        // selectedIndex 0 and currentWorld 3 a reload starts with currentLevel 3.
        if (level.selectedIndex == -1 && (currentLevel < 5 || currentLevel == 11)) {
            saveData.append(currentLevel + "]");
        } else {
            saveData.append(currentWorld + "]");
        }

        // Fields 3 to 5; loadGame keeps field 4 in a local and passes it to monsterState.resumeAt
        // rather than storing it back in line.
        saveData.append(monsterState.cinemaIndex + "]");
        saveData.append(monsterState.line + "]");
        saveData.append(monsterState.progress + "]");
        saveData.append(isTutorialDone + "]");
        saveData.append(saveManager.musicVolume + "]");
        saveData.append(saveManager.soundVolume + "]");
        saveData.append(difficulty + "]");
        // The day tag is saved as it stands; loadGame compares it with today's "month/day" to
        // decide on the daily reset.
        saveData.append(versionTag + "]");
        saveData.append(progressState.upgradeBonusShown + "]");
        saveData.append(progressState.gemUnlocked + "]");
        saveData.append(progressState.rewardUnlocked + "]");
        saveData.append(lastSaveTime + "]");
        // Field 15 is always "false", and loadGame reads it into introActive, so that flag is true
        // only when no "various" record exists.
        saveData.append("false]");
        // Fields 16 and 17 restore the chosen shop entry: loadGame passes them to
        // progressState.selectEntry unless field 16 is -1.
        saveData.append(progressState.selectedIndex + "]");
        saveData.append(progressState.readyTime + "]");
        saveData.append(pendingCount + "]");
        saveData.append(isHintShown + "]");
        saveData.append(isEventActive + "]");
        saveData.append(eventCount + "]");
        saveData.append(resourceState.stage + "]");
        saveData.append(resourceState.lastEventTime + "]");
        saveData.append(resourceState.startTime + "]");
        saveData.append(resourceState.lastRaidTime + "]");
        saveData.append(resourceState.eventTimer + "]");
        saveData.append(resourceState.attacksToday + "]");
        saveData.append(resourceState.advanced + "]");
        saveData.append(resourceState.rescued + "]");
        saveData.append(currencyCode + "]");
        saveData.append(isSoundOn + "]");

        // The record holds 32 fields, indexes 0 to 31, and loadGame reads each by index, so a new
        // field must be appended at the end and read at the same index there.
        preferences.putString("various", saveData.toString());

        if (forceSave) {
            saveWriter.put("various", saveData.toString());
        }

        // Per-level resource data is saved only for a free-play level that was not forced; its key
        // carries the level number, as in "lowres-3".
        if (level.selectedIndex == -1 && !level.forced) {
            String lowresData = randomizer.encodeListed();
            preferences.putString("lowres-" + currentLevel, lowresData);
            if (forceSave) {
                saveWriter.put("lowres-" + currentLevel, lowresData);
            }
        }

        String highresData = randomizer.encodeHidden();
        preferences.putString("highres", highresData);
        if (forceSave) {
            saveWriter.put("highres", highresData);
        }

        // Same condition as above; saveWorld is told not to flush, since the flush below covers
        // it, and to mirror into saveWriter only when this save is forced.
        if (level.selectedIndex == -1 && !level.forced) {
            saveWorld(currentLevel, false, forceSave);
        }

        // Each remaining block follows one pattern: a subsystem serialises itself, the string goes
        // to Preferences under a fixed key and, on a forced save, to saveWriter under the same
        // key; loadGame reads each key back with its own default.
        String cloudTargetData = level.serialize();
        preferences.putString("cloudtarget", cloudTargetData);
        if (forceSave) {
            saveWriter.put("cloudtarget", cloudTargetData);
        }

        String eventData = gameEffects.serialize();
        preferences.putString("missions", eventData);
        if (forceSave) {
            saveWriter.put("missions", eventData);
        }

        String eventDataStr = eventManager.serialize();
        preferences.putString("events", eventDataStr);
        if (forceSave) {
            saveWriter.put("events", eventDataStr);
        }

        String exploredData = level.progress.encodeWorldUnlocks();
        preferences.putString("explored", exploredData);
        if (forceSave) {
            saveWriter.put("explored", exploredData);
        }

        String worldResData = level.hints.serialize();
        preferences.putString("worldres", worldResData);
        if (forceSave) {
            saveWriter.put("worldres", worldResData);
        }

        String crystalsData = level.serializeFlags();
        preferences.putString("dropcrystals", crystalsData);
        if (forceSave) {
            saveWriter.put("dropcrystals", crystalsData);
        }

        String visitedData = level.progress.encodeMinigameUnlocks();
        preferences.putString("visited", visitedData);
        if (forceSave) {
            saveWriter.put("visited", visitedData);
        }

        String availableData = randomizer.encodeFlags();
        preferences.putString("available", availableData);
        if (forceSave) {
            saveWriter.put("available", availableData);
        }

        String wheelGameData = wheelGame.serialize();
        preferences.putString("wheelgame", wheelGameData);
        if (forceSave) {
            saveWriter.put("wheelgame", wheelGameData);
        }

        String lastSpecialData = progressState.serialize();
        preferences.putString("lastspecial", lastSpecialData);
        if (forceSave) {
            saveWriter.put("lastspecial", lastSpecialData);
        }

        String storageData = storage.encodeFlags();
        preferences.putString("storage", storageData);
        if (forceSave) {
            saveWriter.put("storage", storageData);
        }

        String attacksData = resourceState.saveAttackFlags();
        preferences.putString("attacks", attacksData);
        if (forceSave) {
            saveWriter.put("attacks", attacksData);
        }

        String exhibitData = exhibit.serializeFlags();
        preferences.putString("exhibit", exhibitData);
        if (forceSave) {
            saveWriter.put("exhibit", exhibitData);
        }

        String specialData = specialState.encodeFlags();
        preferences.putString("special", specialData);
        if (forceSave) {
            saveWriter.put("special", specialData);
        }

        String researchData = specialState.boardHandler.serialize();
        preferences.putString("research", researchData);
        if (forceSave) {
            saveWriter.put("research", researchData);
        }

        String subData = subState.serializeState();
        preferences.putString("subdone", subData);
        if (forceSave) {
            saveWriter.put("subdone", subData);
        }

        String markerData = world.serializeState();
        preferences.putString("markers", markerData);
        if (forceSave) {
            saveWriter.put("markers", markerData);
        }

        // One flush writes every put above to storage together; without it the values stay in
        // memory only.
        preferences.flush();

        // Completes the mirror with the other levels' records: for levels 0 to 11 except the
        // current one it copies the peth, world, paint, resa and lowres keys already held in
        // Preferences. This block, and with it the commit, runs only when pendingTime is below
        // 301.
        if (forceSave && pendingTime < 301) {
            for (int i = 0; i < 12; i++) {
                if (i != currentLevel) {
                    String pethKey = "peth-" + i;
                    String pethData = preferences.getString(pethKey, " ");
                    // The default " " contains no ']', so levels never saved are skipped instead
                    // of being copied as empty records.
                    if (pethData.contains("]")) {
                        saveWriter.put(pethKey, pethData);
                    }

                    String worldKey = "world-" + i;
                    String worldData = preferences.getString(worldKey, " ");
                    if (worldData.contains("]")) {
                        saveWriter.put(worldKey, worldData);
                    }

                    String paintKey = "paint-" + i;
                    String paintData = preferences.getString(paintKey, " ");
                    if (paintData.contains("]")) {
                        saveWriter.put(paintKey, paintData);
                    }

                    String resaKey = "resa-" + i;
                    String resaData = preferences.getString(resaKey, " ");
                    if (resaData.contains("]")) {
                        saveWriter.put(resaKey, resaData);
                    }

                    String lowresKey = "lowres-" + i;
                    String lowresData = preferences.getString(lowresKey, " ");
                    if (lowresData.contains("]")) {
                        saveWriter.put(lowresKey, lowresData);
                    }
                }
            }
            saveWriter.commit();
        }
    }

    /**
     * Saves one level's board: squad positions under "peth-N", all 25 × 56 cells under "world-N",
     * the running paint under "paint-N" and the reservation under "resa-N", and sets
     * resourceState.lastUsed[N] to the earliest end time found, or 0. worldIdx picks N, forceSave
     * flushes Preferences at the end, and force mirrors each key into saveWriter.
     */
    public void saveWorld(int worldIdx, boolean forceSave, boolean force) {
        // Starts the minimum search at Long.MAX_VALUE so any real end time replaces it; if none
        // does, it is reset to 0 below. When the board is missing or neither lastRound nor
        // lastTurn is 1, the value stays at Long.MAX_VALUE and no record is written.
        resourceState.lastUsed[worldIdx] = Long.MAX_VALUE;

        if (level.board != null) {
            if (lastRound == 1 || lastTurn == 1) {
                StringBuilder pethData = new StringBuilder();

                // Each present squad adds row, column and unit count, so two squads give six
                // fields and one gives three; loadPeth reads them in groups of three starting with
                // squad 0.
                for (int i = 0; i < 2; i++) {
                    if (level.board.squads[i] != null) {
                        pethData.append(level.board.squads[i].row + "]");
                        pethData.append(level.board.squads[i].col + "]");
                        pethData.append(level.board.squads[i].unitCount + "]");
                    }
                }
                preferences.putString("peth-" + worldIdx, pethData.toString());
                if (force) {
                    saveWriter.put("peth-" + worldIdx, pethData.toString());
                }

                // While the board is boosted, tickValue takes the lastTime of the rank 9 cell
                // whose key digits are 2, scanning in row-major order so the last match wins; it
                // stays 0 otherwise or when no such cell exists.
                long tickValue = 0;
                if (level.board.boosted) {
                    for (int row = 0; row < 25; row++) {
                        for (int col = 0; col < 56; col++) {
                            TileState buildingState = level.board.tileGrid.cells[row][col].data;
                            if (buildingState.rank == 9 && Integer.parseInt(NON_DIGITS.matcher(buildingState.levelKey).replaceAll("")) == 2) {
                                tickValue = level.board.tileGrid.cells[row][col].data.lastTime;
                            }
                        }
                    }
                }

                // Row-major cell stream; loadPeth reads it back in the same row and column order,
                // taking a number of fields per cell that depends on its first field and its rank.
                StringBuilder worldData = new StringBuilder();

                for (int row = 0; row < 25; row++) {
                    for (int col = 0; col < 56; col++) {
                        Cell2 cell = level.board.tileGrid.cells[row][col];

                        // A cell is saved only when it is placed or selected, has a level other
                        // than -1, is not kind 5, is not in placement mode, and is not the active
                        // reservation cell. Every other cell is written as a single "-1]", so the
                        // stream always covers all 25 × 56 = 1400 cells in row-major order.
                        if ((cell.placed || cell.hovered) && cell.data.choice != -1 && cell.data.mark != 5 && !cell.placeholderShown &&
                                (level.board.loaderFour == null || !level.board.loaderFour.running ||
                                        level.board.loaderFour.cell.row != row ||
                                        level.board.loaderFour.cell.col != col)) {

                            // Each saved cell begins with level, key and paint index; for example
                            // a rank 7 cell at level 2 with key K, paint -1 and zone 4 is written
                            // as "2]K]-1]4]".
                            worldData.append(level.board.tileGrid.cells[row][col].data.choice + "]");
                            worldData.append(level.board.tileGrid.cells[row][col].data.levelKey + "]");
                            worldData.append(level.board.tileGrid.cells[row][col].data.index + "]");

                            if (level.board.tileGrid.cells[row][col].data.rank == 7) {
                                worldData.append(level.board.tileGrid.cells[row][col].data.zone + "]");
                            }

                            TileState cellState = level.board.tileGrid.cells[row][col].data;
                            // Cells of rank 0 and 3 stop after the first three fields and rank 7
                            // after its zone; every other rank writes eight more fields, the count
                            // loadPeth expects.
                            if (cellState.rank != 0 && cellState.rank != 3 && cellState.rank != 7) {
                                if (cellState.rank != 9) {
                                    // For ranks other than 9, the cell's lastTime lowers the
                                    // minimum when it is non-zero, later than world.now and, while
                                    // the world is boosted, later than tickValue; with lastUsed
                                    // 5000, now 1000 and lastTime 3000 the minimum becomes 3000.
                                    if (!world.boosted || cellState.lastTime > tickValue) {
                                        if (cellState.lastTime != 0 && cellState.lastTime < resourceState.lastUsed[worldIdx] && cellState.lastTime > world.now) {
                                            resourceState.lastUsed[worldIdx] = cellState.lastTime;
                                        }
                                    }
                                    // A non-zero upgrade timer lowers the minimum with no check
                                    // against the current time.
                                    if (cellState.timer != 0 && cellState.timer < resourceState.lastUsed[worldIdx]) {
                                        resourceState.lastUsed[worldIdx] = cellState.timer;
                                    }
                                }
                                worldData.append(level.board.tileGrid.cells[row][col].data.timer + "]");
                                worldData.append(level.board.tileGrid.cells[row][col].data.lastTime + "]");
                                worldData.append(level.board.tileGrid.cells[row][col].data.tier + "]");
                                worldData.append(level.board.tileGrid.cells[row][col].data.targetY + "]");
                                worldData.append(level.board.tileGrid.cells[row][col].data.targetX + "]");
                                worldData.append(level.board.tileGrid.cells[row][col].data.slotX + "]");

                                TileState unitState = level.board.tileGrid.cells[row][col].data;
                                // Seventh extra field: -1 when the cell has an assigned unit
                                // (targetX above -1) whose tileX is not greater than this row,
                                // else 1; loadPeth passes it back as the last argument of
                                // applyTarget. Whenever targetX is above -1, targetY and targetX
                                // must index a live squad and unit.
                                if (unitState.targetX > -1 && row >= level.board.squads[unitState.targetY].units[unitState.targetX].tileX) {
                                    worldData.append("-1]");
                                } else {
                                    worldData.append("1]");
                                }
                                worldData.append(level.board.tileGrid.cells[row][col].data.stalled + "]");
                            }
                        } else {
                            worldData.append("-1]");
                        }
                    }
                }

                // No end time was found, so 0 is stored instead of Long.MAX_VALUE.
                if (resourceState.lastUsed[worldIdx] == Long.MAX_VALUE) {
                    resourceState.lastUsed[worldIdx] = 0;
                }

                // Saved after the cell scan so "actiontime" includes the minimum just computed for
                // this level.
                String actionData = resourceState.saveLastUsed();
                preferences.putString("actiontime", actionData);
                if (force) {
                    saveWriter.put("actiontime", actionData);
                }

                preferences.putString("world-" + worldIdx, worldData.toString());
                if (force) {
                    saveWriter.put("world-" + worldIdx, worldData.toString());
                }

                StringBuilder attackData = new StringBuilder();
                // Paint record: row, column and expiry of world.loaderOne while it has started,
                // otherwise the single field "-1]", which loadLowRes skips.
                if (world.loaderOne != null && world.loaderOne.started) {
                    attackData.append(world.loaderOne.tile.row + "]");
                    attackData.append(world.loaderOne.tile.col + "]");
                    attackData.append(world.loaderOne.expireTime + "]");
                } else {
                    attackData.append("-1]");
                }

                preferences.putString("paint-" + worldIdx, attackData.toString());
                if (force) {
                    saveWriter.put("paint-" + worldIdx, attackData.toString());
                }

                attackData = new StringBuilder();
                // Reservation record: row, column and deadline of world.loaderFour while it is not
                // resolved, otherwise "-1]".
                if (world.loaderFour != null && !world.loaderFour.resolved) {
                    attackData.append(world.loaderFour.cell.row + "]");
                    attackData.append(world.loaderFour.cell.col + "]");
                    attackData.append(world.loaderFour.deadline + "]");
                } else {
                    attackData.append("-1]");
                }

                preferences.putString("resa-" + worldIdx, attackData.toString());
                if (force) {
                    saveWriter.put("resa-" + worldIdx, attackData.toString());
                }
            }
        }

        // saveGame passes false here and flushes once itself after all keys are written.
        if (forceSave) {
            preferences.flush();
        }
    }

    /**
     * Fixes the virtual height at 1536 and scales the width by the display's aspect ratio, then
     * sizes the hit area and its tap region from that. For a 1920 × 1080 display the width is 1920
     * × 1536 / 1080 = 2730.67, truncated to 2730.
     */
    public void updateViewport() {
        displayWidth = Gdx.graphics.getWidth();
        displayHeight = Gdx.graphics.getHeight();
        viewportReady = true;
        this.isActive = Boolean.TRUE;

        baseHeight = 1536;
        screenWidth = (int) (displayWidth * ((float) baseHeight / displayHeight));

        screenHeight = baseHeight;
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        stageHelper.setSize(screenWidth, screenHeight);
        // Tap region is 3.15 quarters of the width by a third of the height: with width 2730,
        // 682.5 × 3.15 = 2149.875 gives 2149, and 1536 / 3 gives 512.
        int stageWidth = (int) ((screenWidth / 4.0f) * 3.15f);
        int stageHeight = (int) (screenHeight / 3.0f);
        stageHelper.setTapSize(stageWidth, stageHeight);
        // With a display cutout the side inset is 3.5 % of the virtual width, 95 for a width of
        // 2730; otherwise it is 0.
        sideInset = dataStore.hasCutout ? (int) (screenWidth * 0.035f) : 0;
    }

    /**
     * Rebuilds the input chain from the current camera.stage and world; call it again whenever
     * either changes, since the multiplexer only holds the processors it was given.
     */
    public void refreshInput() {
        if (overlay == null) {
            overlay = new GestureDetector(this);
        }
        // Taps more than 0.14 s apart count as separate taps rather than one multi-tap.
        overlay.setTapCountInterval(0.14f);
        // The multiplexer offers each event to camera.stage, then to the gesture detector, then,
        // in input mode 0 with a world present, to the world's UI stage, stopping at the first
        // processor that reports the event handled; the order therefore decides which layer wins a
        // touch.
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(camera.stage);
        multiplexer.addProcessor(overlay);
        if (dataStore.inputMode == 0) {
            TileBoard grid2 = world;
            if (grid2 != null) {
                multiplexer.addProcessor(grid2.uiStage);
            }
        }
        Gdx.input.setInputProcessor(multiplexer);
    }

    /**
     * Places ten particle actors at fixed offsets from the cell origin, each with its own rotation
     * and scale origin; buildSlot.particles must hold at least ten actors, and setPosition takes
     * their bottom-left corners.
     */
    public void layoutPanelA(Cell2 buildSlot) {
        buildSlot.particles[0].setPosition(buildSlot.originX - 1, buildSlot.originY + 170);
        buildSlot.particles[0].setOrigin(47, 0);

        buildSlot.particles[1].setOrigin(54, 33);
        buildSlot.particles[1].setPosition(buildSlot.originX - 22, buildSlot.originY + 146);
        buildSlot.particles[2].setOrigin(16, 0);
        buildSlot.particles[2].setPosition(buildSlot.originX + 40, buildSlot.originY + 166);
        buildSlot.particles[3].setOrigin(83, 0);
        buildSlot.particles[3].setPosition(buildSlot.originX - 28, buildSlot.originY + 170);
        buildSlot.particles[4].setOrigin(0, 30);
        buildSlot.particles[4].setPosition(buildSlot.originX + 47, buildSlot.originY + 132);
        buildSlot.particles[5].setOrigin(4, 0);
        buildSlot.particles[5].setPosition(buildSlot.originX + 52, buildSlot.originY + 166);
        buildSlot.particles[6].setOrigin(66, 48);
        buildSlot.particles[6].setPosition(buildSlot.originX - 5, buildSlot.originY + 125);
        buildSlot.particles[7].setOrigin(0, 80);
        buildSlot.particles[7].setPosition(buildSlot.originX + 48, buildSlot.originY + 80);
        buildSlot.particles[8].setOrigin(43, 82);
        buildSlot.particles[8].setPosition(buildSlot.originX + 18, buildSlot.originY + 94);
        buildSlot.particles[9].setOrigin(9, 69);
        buildSlot.particles[9].setPosition(buildSlot.originX + 47, buildSlot.originY + 109);
    }

    /**
     * Places five particle actors at fixed offsets from the cell origin without changing their
     * origins; the particle array needs at least five entries.
     */
    public void layoutPanelB(Cell2 buildSlot) {
        buildSlot.particles[0].setX(buildSlot.originX);
        buildSlot.particles[0].setY(buildSlot.originY - 10);
        buildSlot.particles[1].setX(buildSlot.originX + 11);
        buildSlot.particles[1].setY(buildSlot.originY - 130);
        buildSlot.particles[2].setX(buildSlot.originX + 98);
        buildSlot.particles[2].setY(buildSlot.originY - 131);
        buildSlot.particles[3].setX(buildSlot.originX + 104);
        buildSlot.particles[3].setY(buildSlot.originY - 42);
        buildSlot.particles[4].setX(buildSlot.originX + 215);
        buildSlot.particles[4].setY(buildSlot.originY - 18);
    }

    /**
     * Gives particles 1 and 2 an origin at the centre of particle 1's size, then places particles
     * 0 to 2; 1 and 2 share one position, so they overlap exactly.
     */
    public void layoutPanelC(Cell2 buildSlot) {
        buildSlot.particles[1].setOrigin(buildSlot.particles[1].getWidth() / 2, buildSlot.particles[1].getHeight() / 2);
        buildSlot.particles[2].setOrigin(buildSlot.particles[1].getWidth() / 2, buildSlot.particles[1].getHeight() / 2);
        buildSlot.particles[0].setX(buildSlot.originX - 42);
        buildSlot.particles[0].setY(buildSlot.originY + 222);
        buildSlot.particles[1].setX(buildSlot.originX + 101);
        buildSlot.particles[1].setY(buildSlot.originY + 279);
        buildSlot.particles[2].setX(buildSlot.originX + 101);
        buildSlot.particles[2].setY(buildSlot.originY + 279);
    }

    /**
     * Places six particle actors; every offset is added to the cell's current origin, so the cell
     * must already be positioned when this runs.
     */
    public void layoutPanelD(Cell2 buildSlot) {
        buildSlot.particles[0].setX(buildSlot.originX + 12);
        buildSlot.particles[0].setY(buildSlot.originY + 172);
        buildSlot.particles[1].setX(buildSlot.originX + 99);
        buildSlot.particles[1].setY(buildSlot.originY + 122);
        buildSlot.particles[2].setX(buildSlot.originX + 180);
        buildSlot.particles[2].setY(buildSlot.originY + 134);
        buildSlot.particles[3].setX(buildSlot.originX + 131);
        buildSlot.particles[3].setY(buildSlot.originY + 206);
        buildSlot.particles[4].setX(buildSlot.originX + 206);
        buildSlot.particles[4].setY(buildSlot.originY + 205);
        buildSlot.particles[5].setX(buildSlot.originX + 55);
        buildSlot.particles[5].setY(buildSlot.originY + 245);
    }

    /**
     * Replaces both stage fields with new Stage objects; Stage() with no arguments uses a scaling
     * viewport sized to the current screen.
     */
    public void createStages() {
        uiStage = new Stage();
        stage = new Stage();
    }

    /**
     * Places four particle actors at fixed offsets above the cell origin.
     */
    public void layoutPanelE(Cell2 buildSlot) {
        buildSlot.particles[0].setX(buildSlot.originX + 45);
        buildSlot.particles[0].setY(buildSlot.originY + 260);
        buildSlot.particles[1].setX(buildSlot.originX + 95);
        buildSlot.particles[1].setY(buildSlot.originY + 253);
        buildSlot.particles[2].setX(buildSlot.originX + 117);
        buildSlot.particles[2].setY(buildSlot.originY + 236);
        buildSlot.particles[3].setX(buildSlot.originX + 145);
        buildSlot.particles[3].setY(buildSlot.originY + 219);
    }

    /**
     * Places three particle actors and sets particle 0's origin to its horizontal centre, 20 units
     * up.
     */
    public void layoutPanelF(Cell2 buildSlot) {
        buildSlot.particles[0].setX(buildSlot.originX + 42);
        buildSlot.particles[0].setY(buildSlot.originY + 179);
        buildSlot.particles[0].setOrigin(buildSlot.particles[0].getWidth() / 2, 20);
        buildSlot.particles[1].setX(buildSlot.originX - 22);
        buildSlot.particles[1].setY(buildSlot.originY - 2);
        buildSlot.particles[2].setX(buildSlot.originX + 203);
        buildSlot.particles[2].setY(buildSlot.originY + 83);
    }

    /**
     * Lays out eleven particle actors for a cell from tileOffset, using the key's digits as the
     * variant, sets each actor's origin and the matching world.mirrored flag, then hides the
     * actors that variant does not use. The variant changes both positions and visibility.
     */
    public void layoutSlotTiles(Cell2 buildSlot) {
        GridPoint2 coords;
        // The level key must contain a digit; a key whose digits are 64 selects the variant with
        // the first six actors hidden.
        int slotVariant = Integer.parseInt(NON_DIGITS.matcher(buildSlot.data.levelKey).replaceAll(""));
        coords = tileOffset(0, slotVariant);
        buildSlot.particles[0].setX(buildSlot.originX + coords.x);
        buildSlot.particles[0].setY(buildSlot.originY + coords.y);
        buildSlot.particles[0].setOrigin(86, 42);
        // world.mirrored is indexed by actor, not by cell, so each call rewrites the same eleven
        // flags.
        world.mirrored[0] = true;

        coords = tileOffset(1, slotVariant);
        buildSlot.particles[1].setX(buildSlot.originX + coords.x);
        buildSlot.particles[1].setY(buildSlot.originY + coords.y);
        buildSlot.particles[1].setOrigin(57, 20);
        world.mirrored[1] = false;

        coords = tileOffset(2, slotVariant);
        buildSlot.particles[2].setX(buildSlot.originX + coords.x);
        buildSlot.particles[2].setY(buildSlot.originY + coords.y);
        buildSlot.particles[2].setOrigin(47, 87);
        world.mirrored[2] = false;

        coords = tileOffset(3, slotVariant);
        buildSlot.particles[3].setX(buildSlot.originX + coords.x);
        buildSlot.particles[3].setY(buildSlot.originY + coords.y);
        buildSlot.particles[3].setOrigin(45, 16);
        world.mirrored[3] = false;

        coords = tileOffset(4, slotVariant);
        buildSlot.particles[4].setX(buildSlot.originX + coords.x);
        buildSlot.particles[4].setY(buildSlot.originY + coords.y);
        buildSlot.particles[4].setOrigin(23, 69);
        world.mirrored[4] = false;

        coords = tileOffset(5, slotVariant);
        buildSlot.particles[5].setX(buildSlot.originX + coords.x);
        buildSlot.particles[5].setY(buildSlot.originY + coords.y);
        buildSlot.particles[5].setOrigin(16, 52);
        world.mirrored[5] = true;

        coords = tileOffset(6, slotVariant);
        buildSlot.particles[6].setX(buildSlot.originX + coords.x);
        buildSlot.particles[6].setY(buildSlot.originY + coords.y);
        buildSlot.particles[6].setOrigin(40, 23);
        world.mirrored[6] = true;

        coords = tileOffset(7, slotVariant);
        buildSlot.particles[7].setX(buildSlot.originX + coords.x);
        buildSlot.particles[7].setY(buildSlot.originY + coords.y);
        buildSlot.particles[7].setOrigin(15, 19);
        world.mirrored[7] = true;

        coords = tileOffset(8, slotVariant);
        buildSlot.particles[8].setX(buildSlot.originX + coords.x);
        buildSlot.particles[8].setY(buildSlot.originY + coords.y);
        buildSlot.particles[8].setOrigin(17, 32);
        world.mirrored[8] = false;

        coords = tileOffset(9, slotVariant);
        buildSlot.particles[9].setX(buildSlot.originX + coords.x);
        buildSlot.particles[9].setY(buildSlot.originY + coords.y);
        buildSlot.particles[9].setOrigin(15, 16);
        world.mirrored[9] = true;

        coords = tileOffset(10, slotVariant);
        buildSlot.particles[10].setX(buildSlot.originX + coords.x);
        buildSlot.particles[10].setY(buildSlot.originY + coords.y);
        buildSlot.particles[10].setOrigin(15, 20);
        world.mirrored[10] = true;

        // Variant 64 hides actors 0 to 5 and keeps 6 to 10.
        if (slotVariant == 64) {
            for (int i = 0; i < 6; i++) {
                buildSlot.particles[i].setVisible(false);
            }
        }
        // Variant 0 keeps only the actor indexes listed in TileBoard.lowerRows; if it listed 2 and
        // 7, those two keep their visibility and the other nine are hidden. Nothing here sets an
        // actor visible, so it relies on actors starting visible.
        if (slotVariant == 0) {
            for (int i = 0; i < 11; i++) {
                boolean visible = false;
                for (int j = 0; j < TileBoard.lowerRows.length; j++) {
                    if (i == TileBoard.lowerRows[j]) {
                        visible = true;
                    }
                }
                if (!visible) {
                    buildSlot.particles[i].setVisible(false);
                }
            }
        }
    }

    /**
     * Places eight particle actors, two of them left of the origin.
     */
    public void layoutPanelG(Cell2 buildSlot) {
        buildSlot.particles[0].setX(buildSlot.originX + 8);
        buildSlot.particles[0].setY(buildSlot.originY + 4);
        buildSlot.particles[1].setX(buildSlot.originX + 222);
        buildSlot.particles[1].setY(buildSlot.originY + 112);
        buildSlot.particles[2].setX(buildSlot.originX + 198);
        buildSlot.particles[2].setY(buildSlot.originY + 192);
        buildSlot.particles[3].setX(buildSlot.originX + 139);
        buildSlot.particles[3].setY(buildSlot.originY + 244);
        buildSlot.particles[4].setX(buildSlot.originX + 75);
        buildSlot.particles[4].setY(buildSlot.originY + 246);
        buildSlot.particles[5].setX(buildSlot.originX + 52);
        buildSlot.particles[5].setY(buildSlot.originY + 201);
        buildSlot.particles[6].setX(buildSlot.originX - 58);
        buildSlot.particles[6].setY(buildSlot.originY + 4);
        buildSlot.particles[7].setX(buildSlot.originX - 16);
        buildSlot.particles[7].setY(buildSlot.originY + 36);
    }

    /**
     * Returns the offset of actor index from a cell origin for a variant; indexes outside 0 to 10
     * start from (0, 0). Variant 64 moves actors 6 to 8 by (−70, +5) and every other index by
     * (−112, −112); variant 0 adds (6, 33). Index 7 with variant 64 starts at (89, 57) and returns
     * (19, 62); index 2 with variant 0 returns (91, 224).
     */
    public GridPoint2 tileOffset(int index, int variant) {
        GridPoint2 coords = new GridPoint2(0, 0);
        switch (index) {
            case 0:
                coords.x = -21;
                coords.y = 217;
                break;
            case 1:
                coords.x = 69;
                coords.y = 275;
                break;
            case 2:
                coords.x = 85;
                coords.y = 191;
                break;
            case 3:
                coords.x = 36;
                coords.y = 252;
                break;
            case 4:
                coords.x = 56;
                coords.y = 184;
                break;
            case 5:
                coords.x = 131;
                coords.y = 241;
                break;
            case 6:
                coords.x = 59;
                coords.y = 54;
                break;
            case 7:
                coords.x = 89;
                coords.y = 57;
                break;
            case 8:
                coords.x = 84;
                coords.y = 37;
                break;
            case 9:
                coords.x = 217;
                coords.y = 136;
                break;
            case 10:
                coords.x = 224;
                coords.y = 119;
                break;
        }
        // The two adjustments never both apply, since the variant is a single value.
        if (variant == 64) {
            if (index > 5 && index < 9) {
                coords.x -= 70;
                coords.y += 5;
            } else {
                coords.x -= 112;
                coords.y -= 112;
            }
        }
        if (variant == 0) {
            coords.x += 6;
            coords.y += 33;
        }
        return coords;
    }

    /**
     * Empty: pausing leaves all screen state as it is.
     */
    public void pause() {
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    /**
     * Taps are not handled here; returning false reports them as unhandled to the gesture
     * detector.
     */
    @Override
    public boolean tap(float x, float y, int count, int button) {
        return false;
    }

    /**
     * Records the long-pressed point as world.hoverCell after unprojecting it through mainCamera;
     * the CellIndex is built from the world x and y as they stand, with no grid lookup here.
     */
    @Override
    public boolean longPress(float x, float y) {
        Vector3 stageTouch = new Vector3(x, y, 0);
        mainCamera.unproject(stageTouch);
        world.hoverCell = new CellIndex((int) stageTouch.x, (int) stageTouch.y);
        return false;
    }

    /**
     * Clears the tapPending flag and tapCell that touchDown set, so a fling leaves no tap waiting.
     * Its arguments are velocities, not positions.
     */
    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        if (world != null) {
            Vector3 stageTouch = new Vector3(velocityX, velocityY, 0);
            mainCamera.unproject(stageTouch);
            touchX = velocityX;
            touchY = velocityY;
            world.tapPending = false;
            world.tapCell = null;
        }
        return false;
    }

    /**
     * Handles each drag step: at the first step it tries to pick up the highlighted building, then
     * either moves that building or pans the camera. A step is ignored while a pinch is active,
     * while the pointer is over the visible zoom panel, or while the special board's gauge is
     * being touched.
     */
    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        Vector3 stageTouch = new Vector3(x, y, 0);
        mainCamera.unproject(stageTouch);

        Vector3 position;
        if (world == null || isDragging) return false;

        if (zoomState.visible && zoomState.isPointerInside()) return false;
        if (specialState.battleHandler.isVisible && specialState.battleHandler.isTouchOnGauge()) return false;

        // Runs only while neither a drag nor a pan is under way; once one starts, later steps skip
        // this block until panStop clears the flags.
        if (world.inputEnabled && !isSelecting && !isPanning) {
            CellIndex selectedCell = world.highlightCell;
            if (selectedCell != null) {
                Cell2 selectedBuilding = world.tileGrid.cells[selectedCell.row][selectedCell.col];

                if (selectedBuilding.data.done) {
                    // A building can be picked up only when it is finished, not producing
                    // (lastTime 0) unless it is rank 5, not upgrading, shows no ready badge or
                    // effect and is not stalled; a rank 9 building keyed "sp-0" is also held while
                    // the current level has an active slot on the special board.
                    boolean canSelect = (selectedBuilding.data.lastTime == 0 || selectedBuilding.data.rank == 5) &&
                            selectedBuilding.data.timer == 0 &&
                            selectedBuilding.readyBadge == null &&
                            selectedBuilding.effect == null &&
                            !selectedBuilding.data.stalled && (
                            selectedBuilding.data.rank != 9 ||
                                    specialState.boardHandler.activeSlots[currentLevel] == null ||
                                    !selectedBuilding.data.levelKey.equals("sp-0"));

                    if (canSelect) {
                        isSelecting = true;
                        selectedBuilding.startDrag((int) stageTouch.x, (int) stageTouch.y);
                        world.tapHighlight.setVisible(false);
                        world.tapHighlight.remove();
                    } else {
                        // A failed check drops the highlight, so the same step goes on to pan the
                        // camera instead.
                        isSelecting = false;
                        selectedBuilding.hovered = false;
                        world.highlightCell = null;
                    }
                } else {
                    isSelecting = false;
                    world.highlightCell = null;
                }
            }
        }

        // Moves the picked-up building to the world point under the finger on each step.
        if (isSelecting) {
            if (world.inputEnabled && world.highlightCell != null) {
                CellIndex selectedCell = world.highlightCell;
                world.tileGrid.cells[selectedCell.row][selectedCell.col].dragTo((int) stageTouch.x, (int) stageTouch.y);
            }
        } else if (world.inputEnabled) {
            isPanning = true;
            position = mainCamera.position;

            // Moves the camera opposite to the finger, scaling screen pixels to world units by
            // viewHeight / displayHeight; screen y grows downward, hence the reversed y term. With
            // displayHeight 1080 and viewHeight 1536, a 100 pixel drag to the right moves the
            // camera about 142 units left.
            position.set(
                    position.x - (x - touchX) / displayHeight * viewHeight,
                    position.y - (touchY - y) / displayHeight * viewHeight,
                    0
            );
            touchX = x;
            touchY = y;

            position = mainCamera.position;
            // Clamps the camera centre so the view stays inside the board: x between half the view
            // width and columnXs[24] minus that half, y between half the view height plus 64 and
            // rowYs[55] minus half the view height. The halves use integer division, so a width of
            // 2731 gives 1365.
            if (position.x < viewWidth / 2) {
                position.x = viewWidth / 2;
            }
            if (position.x > world.columnXs[24] - viewWidth / 2) {
                position.x = world.columnXs[24] - viewWidth / 2;
            }
            if (position.y < viewHeight / 2 + 64) {
                position.y = viewHeight / 2 + 64;
            }
            if (position.y > world.rowYs[55] - viewHeight / 2) {
                position.y = world.rowYs[55] - viewHeight / 2;
            }
        }

        return false;
    }

    /**
     * Ends a gesture: hides highlights, then either finishes a pan by recentring the camera or
     * finishes a building drag, and clears the flags so the next gesture starts fresh.
     */
    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        if (world != null) {
            world.hideHighlights();
            // Ending a pan and ending a drag are exclusive. A building in placement mode is dropped
            // with its build buttons, and any other building ends its drag with a merge, a move or
            // a slide back.
            if (isPanning && world.inputEnabled) {
                isPanning = false;
                world.centerCameraOnGrid();
            } else if (world.inputEnabled) {
                if (world.highlightCell != null) {
                    Cell2 selectedBuilding = world.tileGrid.cells[world.highlightCell.row][world.highlightCell.col];

                    if (!selectedBuilding.placeholderShown) {
                        selectedBuilding.endDrag();
                    } else {
                        selectedBuilding.dropPlaced();
                    }
                }

                world.highlightCell = null;
                isSelecting = false;
            }
        }
        // Cleared even when world is null, so a finished pinch never leaves pan blocked.
        isDragging = false;
        return false;
    }

    @Override
    public void pinchStop() {
    }

    /**
     * Sets the camera zoom from the pinch ratio, clamped to 0.375 through 1: spreading fingers
     * from 200 to 400 pixels gives 1 × 200 / 400 = 0.5, and pinching from 400 to 200 gives 2,
     * clamped to 1. Returns true, reporting the pinch handled, even when world is missing or input
     * is disabled.
     */
    @Override
    public boolean zoom(float initialDistance, float distance) {
        if (world != null && world.inputEnabled) {
            float newScale = worldScale * (initialDistance / distance);
            if (newScale > 1.0f) {
                newScale = 1.0f;
            }
            if (newScale < 0.375f) {
                newScale = 0.375f;
            }
            mainCamera.zoom = newScale;
            mainCamera.update();
            // Blocks pan for the rest of the gesture so the fingers' movement does not also scroll
            // or drag.
            isDragging = true;
        }
        return true;
    }

    /**
     * Starts each gesture: drops any highlight, marks a tap pending, stores the screen point as
     * the origin for pan deltas, and stores the world point under the finger as world.tapCell.
     */
    @Override
    public boolean touchDown(float sx, float sy, int pointer, int button) {
        if (world != null) {
            world.highlightCell = null;
            world.tapPending = true;
            touchX = sx;
            touchY = sy;

            Vector3 worldPos = new Vector3(sx, sy, 0);
            mainCamera.unproject(worldPos);
            world.tapCell = new CellIndex((int) worldPos.x, (int) worldPos.y);
        }
        return false;
    }

    /**
     * Updates battle slots, runs the tutorial when settings request it, and grants each purchase
     * marked pending. The pending flag is cleared right after granting, so each purchase is
     * granted once, and each grant ends in its own forced save.
     */
    public void update() {
        battleState.updateSlots();
        if (settings.tutorialRequested) {
            tutorial.execute();
        }
        for (int i = 0; i < slotCount; i++) {
            if (settings.purchases[i].pending) {
                // The first five products add a fixed amount from ShopPanel.rewardLimits to value
                // slot 302; later products add their entry's tier there plus four icon and amount
                // pairs, and are recorded as offers.
                if (i < 5) {
                    randomizer.addValue(302, ShopPanel.rewardLimits[i]);
                    battleState.recordValue(302, ShopPanel.rewardLimits[i]);
                } else {
                    randomizer.addValue(302, progressState.entryDefs[i].tier);
                    for (int j2 = 0; j2 < 4; j2++) {
                        randomizer.addValue(progressState.entryDefs[i].iconIds[j2], progressState.entryDefs[i].amounts[j2]);
                    }
                    battleState.recordOffer(i);
                }
                slotDone[i] = true;
                settings.purchases[i].pending = false;
                game.isVisible(i);
                // Two pending purchases in one call therefore cause two forced saves.
                saveGame(true);
            }
        }
    }

    /**
     * Switches to the level's camera, resets the view size to the virtual screen and rebuilds the
     * input chain.
     */
    void resetCamera() {
        mainCamera = level.camera;
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        refreshInput();
    }

    /**
     * Returns the string value of jsonField by replacing the text "field":" with '^' and copying
     * characters up to the next double quote; for field a in {"a":"xyz","b":"q"} the result is
     * "xyz". The value must be a quoted string, and it ends at the first double quote inside it. A
     * field written with a space after the colon is not found, so the scan runs past the end and
     * throws StringIndexOutOfBoundsException; a '^' earlier in the text is taken as the marker.
     */
    public String extractJsonValue(String jsonField, String jsonString) {
        String result = new String();
        String marked = new String(jsonString.replace("\"" + jsonField + "\":\"", "^"));

        int index = 0;
        char current;
        do {
            current = marked.charAt(index);
            index++;
        } while (current != '^');

        for (; marked.charAt(index) != '"'; index++) {
            result = result + marked.charAt(index);
        }

        return result;
    }

    /**
     * Shortens counts from 1000 up to thousands with at most one truncated decimal: 999 gives
     * "999", 1050 gives "1k", 1250 gives "1.2k" and 12999 gives "12.9k". Negative numbers are
     * below 1000 and print unchanged.
     */
    public String formatCompact(int num) {
        String result = new String("");
        if (num < 1000)
            result = result + num;
        else {
            int hundreds = num % 1000;
            if (hundreds < 100)
                result = result + (num / 1000) + "k";
            else
                result = result + (num / 1000) + "." + hundreds / 100 + "k";
        }
        return result;
    }

    /**
     * Formats seconds as h:mm:ss from one hour up and m:ss below it: 3725 gives "1:02:05", 125
     * gives "2:05" and 59 gives "0:59". seconds / 3600 is already integer division, so the floor
     * changes nothing.
     */
    public String formatTime(int seconds) {
        String result = new String("");
        int hours = (int) Math.floor(seconds / 3600);
        boolean hasHours = false;
        if (seconds >= 3600) {
            result = result + hours + ":";
            hasHours = true;
        }
        seconds = seconds - hours * 60 * 60;
        int minutes = (int) Math.floor(seconds / 60);
        if (hasHours) {
            result = result + String.format(Locale.US, "%02d", minutes) + ":";
        } else {
            result = result + minutes + ":";
        }
        seconds = seconds - minutes * 60;
        result = result + String.format(Locale.US, "%02d", seconds);
        return result;
    }

    /**
     * Sets isReady to true; nothing in this class clears it.
     */
    public void markDirty() {
        isReady = true;
    }

    /**
     * Hides the first eight particle actors of the cell; its particle array must hold at least
     * eight.
     */
    public void registerLandmark(Cell2 buildSlot) {
        for (int i = 0; i < 8; i++) {
            buildSlot.particles[i].setVisible(false);
        }
    }

    /**
     * Restarts a vertical grow-in: clearing old actions first means a repeat call begins again
     * from zero height, and swingOut lets the scale overshoot 1 before settling over 0.25 s.
     */
    public void animateGrow(Group group) {
        group.clearActions();
        group.setScale(1f, 0f);
        group.addAction(Actions.scaleTo(1f, 1f, 0.25f, Interpolation.swingOut));
    }

    /**
     * Same as animateGrow, but starts at 37.5 % height.
     */
    public void animateGrowPartial(Group group) {
        group.clearActions();
        group.setScale(1f, 0.375f);
        group.addAction(Actions.scaleTo(1f, 1f, 0.25f, Interpolation.swingOut));
    }

    /**
     * True when the screen was touched this frame, or when the hit area has recorded both a press
     * and a release; that pair is consumed by clearing both flags, so it reports true once per
     * press-and-release.
     */
    public boolean isInputReady() {
        if (Gdx.input.justTouched()) return true;
        HitArea screenHelper = stageHelper;
        if (screenHelper.pressed && screenHelper.released) {
            screenHelper.pressed = false;
            screenHelper.released = false;
            return true;
        }
        return false;
    }

    /**
     * Maps an icon id to a fixed offset, with row and col holding its two coordinates; ids 112 and
     * 113 share one offset, as do 114 and 110, and 65 and 66. Unlisted ids return (0, 0).
     */
    public CellIndex layoutSlotTiles2(int iconBit) {
        CellIndex offset = new CellIndex(0, 0);
        switch (iconBit) {
            case 67:
                offset.row = 119;
                offset.col = 12;
                break;
            case 111:
                offset.row = 7;
                offset.col = 10;
                break;
            case 112:
            case 113:
                offset.row = 10;
                offset.col = 36;
                break;
            case 114:
            case 110:
                offset.row = 18;
                offset.col = 69;
                break;
            case 118:
                offset.row = -8;
                offset.col = 37;
                break;
            case 65:
            case 66:
                offset.row = 103;
                offset.col = 12;
                break;
            case 116:
                offset.row = 49;
                offset.col = 38;
                break;
            case 220:
                offset.row = -23;
                offset.col = -121;
                break;
            case 1:
                offset.row = -82;
                offset.col = -22;
                break;
            case 64:
                offset.row = 119;
                offset.col = 18;
                break;
            case 117:
                offset.row = 141;
                offset.col = 160;
                break;
            case 107:
                offset.row = 12;
                offset.col = 44;
                break;
            case 109:
                offset.row = 38;
                offset.col = 13;
                break;
        }
        return offset;
    }

    /**
     * Restores the game from Preferences or, when useFileWriter is true, from saveWriter, reading
     * the "various" record first and then each subsystem's key in a fixed order. It runs the daily
     * reset when the stored day tag differs from today's, starts the level named by the record,
     * and starts the intro or requests an ad as needed. Subsystem fields must already be set,
     * except wheelGame, which is created if missing.
     */
    public void loadGame(boolean useFileWriter) {
        String base;
        int month, day, discreteLevel, chestType;
        long ticks;
        boolean introActive;
        // The store is opened lazily under saveKey, so saveGame writes nothing until this has run
        // or preferences was set elsewhere.
        if (this.preferences == null)
            this.preferences = Gdx.app.getPreferences(this.saveKey);
        final String eventKey;
        String data;

        if (useFileWriter)
            eventKey = this.saveWriter.get("various");
        else
            eventKey = this.preferences.getString("various", " ");

        // A missing record has no ']', so the fresh-game defaults in the else branch apply; field
        // indexes follow the order saveGame writes them.
        if (eventKey.contains("]")) {
            String[] eventData = eventKey.split("]");
            this.lastPhase = Integer.parseInt(eventData[0]);
            this.lastRound = Integer.parseInt(eventData[1]);
            this.currentLevel = Integer.parseInt(eventData[2]);

            this.monsterState.cinemaIndex = Integer.parseInt(eventData[3]);
            // Field 4 stays local and goes to monsterState.resumeAt after the story is loaded.
            discreteLevel = Integer.parseInt(eventData[4]);

            this.monsterState.progress = Integer.parseInt(eventData[5]);

            this.isTutorialDone = eventData[6].equals("true");

            this.saveManager.musicVolume = Float.parseFloat(eventData[7]);
            // Each volume is passed to zoomState as soon as it is read.
            this.zoomState.setMusicVolume(this.saveManager.musicVolume);
            this.saveManager.soundVolume = Float.parseFloat(eventData[8]);
            this.zoomState.setSoundVolume(this.saveManager.soundVolume);
            this.difficulty = Integer.parseInt(eventData[9]);
            this.versionTag = new String(eventData[10]);
            this.progressState.upgradeBonusShown = eventData[11].equals("true");
            this.progressState.gemUnlocked = eventData[12].equals("true");
            this.progressState.rewardUnlocked = eventData[13].equals("true");
            this.lastSaveTime = Long.parseLong(eventData[14]);
            // saveGame always writes "false" here, so introActive is only true on the fresh-game
            // path.
            introActive = eventData[15].equals("true");
            chestType = Integer.parseInt(eventData[16]);
            ticks = Long.parseLong(eventData[17]);
            this.pendingCount = Integer.parseInt(eventData[18]);
            this.isHintShown = eventData[19].equals("true");
            this.isEventActive = eventData[20].equals("true");
            this.eventCount = Integer.parseInt(eventData[21]);
            this.resourceState.stage = Integer.parseInt(eventData[22]);
            this.resourceState.lastEventTime = Long.parseLong(eventData[23]);
            this.resourceState.startTime = Long.parseLong(eventData[24]);
            this.resourceState.lastRaidTime = Long.parseLong(eventData[25]);
            this.resourceState.eventTimer = Float.parseFloat(eventData[26]);
            this.resourceState.attacksToday = Integer.parseInt(eventData[27]);
            this.resourceState.advanced = eventData[28].equals("true");
            this.resourceState.rescued = eventData[29].equals("true");
            this.currencyCode = eventData[30];
            this.isSoundOn = eventData[31].equals("true");
        } else {
            // No record: no chosen shop entry (chestType -1), story position 0, and the intro may
            // start if value slot 301 is 0.
            ticks = 0L;
            discreteLevel = 0;
            introActive = true;
            chestType = -1;
        }
        Calendar calendar = new GregorianCalendar();
        // Calendar field 2 is MONTH, which counts from 0, and field 5 is DAY_OF_MONTH, so day 7 of
        // the third month gives base "3/7", the same format as versionTag.
        month = calendar.get(2) + 1;
        day = calendar.get(5);
        base = new String(month + "/" + day);
        // The story is loaded before resuming at the saved position, so resumeAt acts on the
        // restored story index.
        monsterState.loadStory(monsterState.cinemaIndex, true);
        monsterState.resumeAt(discreteLevel);

        if (useFileWriter) {
            data = this.saveWriter.get("research");
        } else {
            data = this.preferences.getString("research", "none");
        }

        this.specialState.boardHandler.deserialize(data);
        level.initUi();

        if (useFileWriter) {
            data = this.saveWriter.get("cloudtarget");
        } else {
            data = this.preferences.getString("cloudtarget", "0]");
        }

        level.loadCells(data);

        if (useFileWriter) {
            data = this.saveWriter.get("highres");
        } else {
            data = this.preferences.getString("highres", " ");
        }

        this.randomizer.decodeHidden(data);

        if (useFileWriter) {
            data = this.saveWriter.get("missions");
        } else {
            data = this.preferences.getString("missions", "0]");
        }

        // The missions' second argument is true when the stored day tag differs from today's.
        this.gameEffects.load(data, !base.equals(this.versionTag));

        if (useFileWriter) {
            data = this.saveWriter.get("events");
        } else {
            data = this.preferences.getString("events", "none");
        }

        this.eventManager.load(data);

        if (useFileWriter) {
            data = this.saveWriter.get("dropcrystals");
        } else {
            data = this.preferences.getString("dropcrystals", "none");
        }

        level.loadFlags(data);

        // The minigame board is created on first load, before its "wheelgame" data is read further
        // down.
        if (this.wheelGame == null) {
            this.wheelGame = new MinigameBoard(this, camera.stage);
        }

        // A saved round of 1 starts the level and switches to currentLevel, passing useFileWriter
        // on.
        if (this.lastRound == 1) {
            this.level.startLevel();
            this.level.changeLevel(this.currentLevel, useFileWriter);
        }

        // A saved phase of 1 resets lastStep to 1 and starts the level.
        if (this.lastPhase == 1) {
            this.lastStep = 1;
            this.level.startLevel();
        }

        // With a saved shop entry, its ready time is restored and world.now refreshed; when that
        // time is less than an hour away or already past, waitTimer is set to 3600. A readyTime
        // 1,800,000 ms after now gives 1800 s, so the timer is set.
        if (chestType != -1) {
            progressState.selectEntry(chestType, ticks);
            this.world.now = System.currentTimeMillis();
            if ((progressState.readyTime - world.now) / 1000L < 3600L) {
                this.resourceState.waitTimer = 3600.0F;
            }
        }

        // Rebuilt here so the input chain uses the world as it stands after the level start above.
        this.refreshInput();

        this.isLoading = true;
        this.isInitialized = true;

        if (useFileWriter) {
            data = this.saveWriter.get("worldres");
        } else {
            data = this.preferences.getString("worldres", "none");
        }

        level.hints.load(data);

        if (useFileWriter) {
            data = this.saveWriter.get("explored");
        } else {
            data = this.preferences.getString("explored", "none");
        }

        level.progress.loadWorldUnlocks(data);

        if (useFileWriter) {
            data = this.saveWriter.get("visited");
        } else {
            data = this.preferences.getString("visited", "none");
        }

        this.level.progress.loadMinigameUnlocks(data);

        if (useFileWriter) {
            data = this.saveWriter.get("storage");
        } else {
            data = this.preferences.getString("storage", "none");
        }

        this.storage.decodeFlags(data);

        // The event panel is switched to categories 1, 2 and 3 as their data loads, and ends on
        // category 0.
        eventState.showCategory(1);

        if (useFileWriter) {
            data = this.saveWriter.get("attacks");
        } else {
            data = this.preferences.getString("attacks", "none");
        }

        resourceState.readAttackFlags(data);

        if (useFileWriter) {
            data = this.saveWriter.get("exhibit");
        } else {
            data = this.preferences.getString("exhibit", "none");
        }

        this.exhibit.loadFlags(data);

        this.eventState.showCategory(2);
        if (useFileWriter) {
            data = this.saveWriter.get("special");
        } else {
            data = this.preferences.getString("special", "none");
        }
        this.specialState.decodeFlags(data);

        this.eventState.showCategory(3);

        if (useFileWriter) {
            data = this.saveWriter.get("available");
        } else {
            data = this.preferences.getString("available", "none");
        }
        this.randomizer.decodeFlags(data);

        this.eventState.showCategory(0);

        if (useFileWriter) {
            data = this.saveWriter.get("actiontime");
        } else {
            data = this.preferences.getString("actiontime", "none");
        }
        // Restores the stored end times and then grants unlocks from the restored state.
        this.resourceState.readLastUsed(data);
        this.resourceState.grantUnlocks();

        if (useFileWriter) {
            data = this.saveWriter.get("wheelgame");
        } else {
            data = this.preferences.getString("wheelgame", "none");
        }
        this.wheelGame.load(data);

        if (useFileWriter) {
            data = this.saveWriter.get("lastspecial");
        } else {
            data = this.preferences.getString("lastspecial", "none");
        }
        this.progressState.restore(data);

        // First load on a new day: clears the daily flags, picks a new shop entry, stores today's
        // tag, resets attacksToday and rescued, and runs the date checks. versionTag is updated
        // here, so a later load on the same day skips this block.
        if (!this.versionTag.equals(base)) {
            resetSlotFlags();
            progressState.upgradeBonusShown = false;
            progressState.gemUnlocked = false;
            progressState.rewardUnlocked = false;

            progressState.pickRandomEntry();
            this.versionTag = new String(base);
            resourceState.attacksToday = 0;
            resourceState.rescued = false;
            // A pending default quest adds 2 to value slot 191 once and then clears its flag.
            if (this.gameEffects.hasDefaultQuest) {
                this.randomizer.counts[191] += 2;
                this.gameEffects.hasDefaultQuest = false;
                this.level.progress.setBottomButtonState(5, true);
            }
            checkDoubleTapHints(month, day);
        }

        if (useFileWriter) {
            data = this.saveWriter.get("subdone");
        } else {
            data = this.preferences.getString("subdone", "none");
        }
        subState.loadFlags(data);
        this.specialState.boardHandler.applyUnlocks();

        // The intro runs only for a fresh game whose value slot 301 is 0; otherwise, with sound
        // off, the minigame is toggled instead.
        if (introActive && randomizer.counts[301] == 0) {
            this.questState = new IntroTransition(this);
        } else if (!isSoundOn) {
            this.level.progress.toggleMinigame(true);
        }

        this.cameraState.cooldown = 1.5F;

        if (!wheelGame.isReady()) {
            level.progress.showMinigameButton();
        }

        // An ad is requested only when loading from Preferences and neither ad flag is set, so
        // loading from saveWriter never requests one.
        if (!useFileWriter) {
            if (!settings.adsDisabled && !settings.adsSuppressed) {
                this.game.showAd();
            }
        }
    }

    /**
     * Restores a level's squads and board cells from the "peth-N" and "world-N" records, or builds
     * the level's starting layout when no squad record exists, then settles work that finished
     * while the game was closed. Inside this method the parameter level shadows the field: the
     * number is level and the screen object is this.level.
     */
    public void loadPeth(int level, boolean useFileWriter) {
        this.isFlagged = false;
        this.isCleared = false;
        this.world.boosted = false;
        final String eventDataStr;
        if (useFileWriter) {
            eventDataStr = this.saveWriter.get("peth-" + level);
        } else {
            eventDataStr = this.preferences.getString("peth-" + level, " ");
        }
        String[] textData = null;
        String loadData = new String(eventDataStr);

        // No saved squads: levels 5, 6, 11 and 103 keep their board, and every other level first
        // calls world.layoutTiles.
        if (loadData.contains("]")) {
            textData = loadData.split("]");
        } else {
            if (level != 11 && level != 5 && level != 6 && level != 103) world.layoutTiles();
        }

        int j;
        // Existing squads are disposed and cleared so nothing from the previous level survives.
        for (j = 0; j < 2; j++) {
            if (this.level.board.squads[j] != null) {
                this.level.board.squads[j].dispose();
                this.level.board.squads[j] = null;
            }
        }

        for (j = 0; j < 2; j++) {
            // Squad j reads fields 3j to 3j+2 as row, column and level; "12]24]3]" splits into
            // three fields, so squad 0 is restored at (12, 24) with level 3 and squad 1 takes the
            // fallback path.
            if (textData != null && textData.length > 3 * j) {
                int y = Integer.parseInt(textData[3 * j]);
                int x = Integer.parseInt(textData[1 + (3 * j)]);
                int squadLevel = Integer.parseInt(textData[2 + (3 * j)]);
                // A saved row or column of 0 leaves that squad slot empty.
                if (y != 0 && x != 0) {
                    this.level.board.squads[j] = new AnimalSquad(this, this.world, this.currentLevel, j);
                    this.level.board.squads[j].setLevel(squadLevel);
                    this.level.board.squads[j].moveTo(y, x);
                }
            } else if (j == 0) {
                if (this.level.selectedIndex == -1) {
                    this.level.board.squads[j] = new AnimalSquad(this, this.world, this.currentLevel, j);
                    this.world.squads[j].setLevel(1);
                } else if (this.level.levelInfo.highIndices[j] != -1) {
                    this.level.board.squads[j] = new AnimalSquad(this, this.world, this.level.levelInfo.lowIndices[j], j);
                    this.world.squads[j].setLevel(this.level.levelInfo.highBounds[j]);
                    this.world.squads[j].moveTo(this.level.levelInfo.highIndices[j], this.level.levelInfo.lowBounds[j]);

                    // Timed cells here get a lastTime of world.now plus 3,600,000 ms, one hour
                    // ahead.
                    switch (level) {
                        case 100:
                        case 101:
                        case 102:
                            this.world.tileGrid.cells[13][35].build(13, 35, 1, "str-0");
                            this.world.tileGrid.cells[11][31].build(11, 31, 1, "rb-200");
                            this.world.tileGrid.cells[11][31].data.lastTime = this.world.now + 3600000L;
                            this.world.squads[0].units[7].applyTarget(11, 31, 4, -1.0F);
                            this.world.tileGrid.cells[13][20].build(13, 20, 1, "rb-200");
                            this.world.tileGrid.cells[13][20].data.lastTime = this.world.now + 3600000L;
                            break;
                        case 103: {
                            this.world.tileGrid.cells[19][38].build(19, 38, 1, "dc-16");
                            PetActor firstPet = this.world.squads[0].units[0];
                            // Level 103 places its two cells one row above squad 0's first unit,
                            // one four columns across and one in the same column, using the unit's
                            // tileX as a row and tileY as a column.
                            int row = firstPet.tileX - 1;
                            int col = firstPet.tileY + 4;
                            this.world.tileGrid.cells[row][col].build(row, col, 1, "dc-12");
                            this.world.squads[0].units[1].applyTarget(row, col, 4, -1.0F);
                            TileState state = this.world.tileGrid.cells[row][col].data;
                            state.choice = 3;
                            state.lastTime = this.world.now + 3600000L;
                            firstPet = this.world.squads[0].units[0];
                            int row2 = firstPet.tileX - 1;
                            int col2 = firstPet.tileY;
                            this.world.tileGrid.cells[row2][col2].build(row2, col2, 1, "dc-12");
                            this.world.squads[0].units[0].applyTarget(row2, col2, 4, -1.0F);
                            TileState state2 = this.world.tileGrid.cells[row2][col2].data;
                            state2.choice = 3;
                            state2.lastTime = this.world.now + 3600000L;
                            break;
                        }
                        default:
                            break;
                    }
                }

                // Starting layout for levels 0 to 9 and 11 when squad 0 has no saved data, applied
                // after the branch above: each case moves squad 0 and builds fixed cells, many of
                // them marked stalled, and most also set the squad's level and one cell's level.
                // Levels not listed, such as 10 or 100, get nothing here.
                switch (level) {
                    case 0:
                        this.world.squads[j].moveTo(14, 28);
                        this.world.tileGrid.cells[13][35].build(13, 35, 1, "str-0");
                        break;
                    case 1:
                        this.world.squads[j].setLevel(3);
                        this.world.squads[j].moveTo(12, 25);
                        this.world.tileGrid.cells[12][27].data.choice = 3;
                        this.world.tileGrid.cells[13][35].build(13, 35, 1, "str-0");
                        this.world.tileGrid.cells[14][30].build(14, 30, 1, "ex-0");
                        this.world.tileGrid.cells[14][30].data.stalled = true;
                        this.world.tileGrid.cells[15][29].build(15, 29, 1, "rb-100");
                        this.world.tileGrid.cells[15][29].data.stalled = true;
                        this.world.tileGrid.cells[16][30].build(16, 30, 1, "rb-101");
                        this.world.tileGrid.cells[16][30].data.stalled = true;
                        this.world.tileGrid.cells[15][23].build(15, 23, 1, "rb-103");
                        this.world.tileGrid.cells[15][23].data.stalled = true;
                        this.world.tileGrid.cells[16][24].build(16, 24, 1, "rb-102");
                        this.world.tileGrid.cells[16][24].data.stalled = true;
                        this.world.tileGrid.cells[11][28].build(11, 28, 1, "rb-8");
                        this.world.tileGrid.cells[11][28].data.stalled = true;
                        this.world.tileGrid.cells[12][30].build(12, 30, 1, "rb-6");
                        this.world.tileGrid.cells[12][30].data.stalled = true;
                        this.world.tileGrid.cells[10][32].build(10, 32, 1, "rb-104");
                        this.world.tileGrid.cells[10][32].data.stalled = true;
                        this.world.tileGrid.cells[10][33].build(10, 33, 1, "rb-106");
                        this.world.tileGrid.cells[10][33].data.stalled = true;
                        this.world.tileGrid.cells[11][34].build(11, 34, 1, "rb-105");
                        this.world.tileGrid.cells[11][34].data.stalled = true;
                        break;
                    case 2:
                        this.world.squads[j].setLevel(3);
                        this.world.squads[j].moveTo(12, 26);
                        this.world.tileGrid.cells[12][28].data.choice = 3;
                        this.world.tileGrid.cells[10][35].build(10, 35, 1, "str-0");
                        this.world.tileGrid.cells[10][25].build(10, 25, 1, "ex-1");
                        this.world.tileGrid.cells[10][25].data.stalled = true;
                        this.world.tileGrid.cells[15][29].build(15, 29, 1, "rb-100");
                        this.world.tileGrid.cells[15][29].data.stalled = true;
                        this.world.tileGrid.cells[16][30].build(16, 30, 1, "rb-101");
                        this.world.tileGrid.cells[16][30].data.stalled = true;
                        this.world.tileGrid.cells[15][23].build(15, 23, 1, "rb-103");
                        this.world.tileGrid.cells[15][23].data.stalled = true;
                        this.world.tileGrid.cells[16][24].build(16, 24, 1, "rb-102");
                        this.world.tileGrid.cells[16][24].data.stalled = true;
                        this.world.tileGrid.cells[12][33].build(12, 33, 1, "rb-105");
                        this.world.tileGrid.cells[12][33].data.stalled = true;
                        this.world.tileGrid.cells[13][31].build(13, 31, 1, "rb-104");
                        this.world.tileGrid.cells[13][31].data.stalled = true;
                        this.world.tileGrid.cells[14][33].build(14, 33, 1, "rb-106");
                        this.world.tileGrid.cells[14][33].data.stalled = true;
                        this.world.tileGrid.cells[12][22].build(12, 22, 1, "rb-7");
                        this.world.tileGrid.cells[12][22].data.stalled = true;
                        break;
                    case 3:
                        this.world.squads[j].setLevel(3);
                        this.world.squads[j].moveTo(13, 29);
                        this.world.tileGrid.cells[13][31].data.choice = 3;
                        this.world.tileGrid.cells[16][30].build(16, 30, 1, "str-0");
                        this.world.tileGrid.cells[14][23].build(14, 23, 1, "ex-2");
                        this.world.tileGrid.cells[14][23].data.stalled = true;
                        this.world.tileGrid.cells[9][25].build(9, 25, 1, "rb-100");
                        this.world.tileGrid.cells[9][25].data.stalled = true;
                        this.world.tileGrid.cells[11][21].build(11, 21, 1, "rb-101");
                        this.world.tileGrid.cells[11][21].data.stalled = true;
                        this.world.tileGrid.cells[10][23].build(10, 23, 1, "rb-103");
                        this.world.tileGrid.cells[10][23].data.stalled = true;
                        this.world.tileGrid.cells[10][31].build(10, 31, 1, "rb-102");
                        this.world.tileGrid.cells[10][31].data.stalled = true;
                        this.world.tileGrid.cells[10][27].build(10, 27, 1, "rb-105");
                        this.world.tileGrid.cells[10][27].data.stalled = true;
                        this.world.tileGrid.cells[12][23].build(12, 23, 1, "rb-104");
                        this.world.tileGrid.cells[12][23].data.stalled = true;
                        this.world.tileGrid.cells[11][25].build(11, 25, 1, "rb-106");
                        this.world.tileGrid.cells[11][25].data.stalled = true;
                        this.world.tileGrid.cells[12][33].build(12, 33, 1, "rb-5");
                        this.world.tileGrid.cells[12][33].data.stalled = true;
                        break;
                    case 4:
                        this.world.squads[j].setLevel(3);
                        this.world.squads[j].moveTo(12, 26);
                        this.world.tileGrid.cells[12][28].data.choice = 3;

                        this.world.tileGrid.cells[10][35].build(10, 35, 1, "str-0");
                        this.world.tileGrid.cells[10][31].build(10, 31, 1, "ex-3");
                        this.world.tileGrid.cells[10][31].data.stalled = true;
                        this.world.tileGrid.cells[13][35].build(13, 35, 1, "rb-100");
                        this.world.tileGrid.cells[13][35].data.stalled = true;
                        this.world.tileGrid.cells[14][33].build(14, 33, 1, "rb-101");
                        this.world.tileGrid.cells[14][33].data.stalled = true;
                        this.world.tileGrid.cells[13][31].build(13, 31, 1, "rb-103");
                        this.world.tileGrid.cells[13][31].data.stalled = true;
                        this.world.tileGrid.cells[15][31].build(15, 31, 1, "rb-102");
                        this.world.tileGrid.cells[15][31].data.stalled = true;
                        this.world.tileGrid.cells[12][33].build(12, 33, 1, "rb-105");
                        this.world.tileGrid.cells[12][33].data.stalled = true;
                        this.world.tileGrid.cells[10][25].build(10, 25, 1, "rb-104");
                        this.world.tileGrid.cells[10][25].data.stalled = true;
                        this.world.tileGrid.cells[14][29].build(14, 29, 1, "rb-106");
                        this.world.tileGrid.cells[14][29].data.stalled = true;
                        this.world.tileGrid.cells[13][25].build(13, 25, 1, "rb-8");
                        this.world.tileGrid.cells[13][25].data.stalled = true;
                        break;
                    case 5:
                        this.world.squads[j].setLevel(8);
                        this.world.squads[j].moveTo(12, 24);
                        this.world.tileGrid.cells[12][24].data.choice = 8;

                        this.world.tileGrid.cells[12][34].build(12, 34, 1, "str-0");
                        this.world.tileGrid.cells[11][35].build(11, 35, 1, "str-3");
                        this.world.tileGrid.cells[12][35].build(12, 35, 1, "str-2");
                        break;
                    case 6:
                        this.world.squads[j].moveTo(13, 26);
                        this.world.tileGrid.cells[19][38].build(19, 38, 1, "dc-16");
                        break;
                    case 9:
                        this.world.squads[j].setLevel(3);
                        this.world.squads[j].moveTo(12, 24);
                        this.world.tileGrid.cells[12][26].data.choice = 3;
                        this.world.tileGrid.cells[9][31].build(9, 31, 1, "rb-223");
                        this.world.tileGrid.cells[14][30].build(14, 30, 1, "rb-223");
                        this.world.tileGrid.cells[10][22].build(10, 22, 1, "rb-223");
                        this.world.tileGrid.cells[14][21].build(14, 21, 1, "rb-223");
                        this.world.tileGrid.cells[12][38].build(12, 38, 1, "str-0");
                        this.world.tileGrid.cells[10][31].build(10, 31, 1, "rb-100");
                        this.world.tileGrid.cells[10][31].data.stalled = true;
                        this.world.tileGrid.cells[15][28].build(15, 28, 1, "rb-101");
                        this.world.tileGrid.cells[15][28].data.stalled = true;
                        this.world.tileGrid.cells[13][19].build(13, 19, 1, "rb-103");
                        this.world.tileGrid.cells[13][19].data.stalled = true;
                        this.world.tileGrid.cells[9][24].build(9, 24, 1, "rb-102");
                        this.world.tileGrid.cells[9][24].data.stalled = true;
                        this.world.tileGrid.cells[10][26].build(10, 26, 1, "rb-104");
                        this.world.tileGrid.cells[10][26].data.stalled = true;
                        this.world.tileGrid.cells[14][26].build(14, 26, 1, "rb-106");
                        this.world.tileGrid.cells[14][26].data.stalled = true;
                        this.world.tileGrid.cells[12][17].build(12, 17, 1, "rb-105");
                        this.world.tileGrid.cells[12][17].data.stalled = true;
                        break;
                    case 7:
                        this.world.squads[j].setLevel(2);
                        this.world.squads[j].moveTo(13, 25);
                        this.world.tileGrid.cells[13][27].data.choice = 2;
                        this.world.tileGrid.cells[12][37].build(12, 37, 1, "str-0");
                        this.world.tileGrid.cells[12][36].build(12, 36, 1, "str-1");
                        this.world.tileGrid.cells[11][37].build(11, 37, 1, "str-2");
                        this.world.tileGrid.cells[12][38].build(12, 38, 1, "str-3");
                        this.world.tileGrid.cells[8][31].build(8, 31, 1, "rb-5");
                        this.world.tileGrid.cells[8][31].data.stalled = true;
                        this.world.tileGrid.cells[15][31].build(15, 31, 1, "rb-7");
                        this.world.tileGrid.cells[15][31].data.stalled = true;
                        this.world.tileGrid.cells[8][23].build(8, 23, 1, "rb-8");
                        this.world.tileGrid.cells[8][23].data.stalled = true;
                        this.world.tileGrid.cells[15][23].build(15, 23, 1, "rb-6");
                        this.world.tileGrid.cells[15][23].data.stalled = true;
                        this.world.tileGrid.cells[10][34].build(10, 34, 1, "rb-100");
                        this.world.tileGrid.cells[10][34].data.stalled = true;
                        this.world.tileGrid.cells[10][35].build(10, 35, 1, "rb-101");
                        this.world.tileGrid.cells[10][35].data.stalled = true;
                        this.world.tileGrid.cells[13][35].build(13, 35, 1, "rb-104");
                        this.world.tileGrid.cells[13][35].data.stalled = true;
                        this.world.tileGrid.cells[14][34].build(14, 34, 1, "rb-103");
                        this.world.tileGrid.cells[14][34].data.stalled = true;
                        this.world.tileGrid.cells[11][17].build(11, 17, 1, "rb-105");
                        this.world.tileGrid.cells[11][17].data.stalled = true;
                        this.world.tileGrid.cells[12][17].build(12, 17, 1, "rb-102");
                        this.world.tileGrid.cells[12][17].data.stalled = true;
                        this.world.tileGrid.cells[12][16].build(12, 16, 1, "rb-106");
                        this.world.tileGrid.cells[12][16].data.stalled = true;
                        this.world.tileGrid.cells[12][30].build(12, 30, 1, "sp-4");
                        break;
                    case 8:
                        this.world.squads[j].setLevel(2);
                        this.world.squads[j].moveTo(12, 28);
                        this.world.tileGrid.cells[12][30].data.choice = 2;

                        this.world.tileGrid.cells[12][37].build(12, 37, 1, "str-0");
                        this.world.tileGrid.cells[12][36].build(12, 36, 1, "str-1");
                        this.world.tileGrid.cells[11][37].build(11, 37, 1, "str-2");
                        this.world.tileGrid.cells[12][38].build(12, 38, 1, "str-3");
                        this.world.tileGrid.cells[10][34].build(10, 34, 1, "rb-7");
                        this.world.tileGrid.cells[10][34].data.stalled = true;
                        this.world.tileGrid.cells[11][34].build(11, 34, 1, "rb-5");
                        this.world.tileGrid.cells[11][34].data.stalled = true;
                        this.world.tileGrid.cells[13][34].build(13, 34, 1, "rb-8");
                        this.world.tileGrid.cells[13][34].data.stalled = true;
                        this.world.tileGrid.cells[14][34].build(14, 34, 1, "rb-6");
                        this.world.tileGrid.cells[14][34].data.stalled = true;
                        this.world.tileGrid.cells[9][24].build(9, 24, 1, "rb-106");
                        this.world.tileGrid.cells[9][24].data.stalled = true;
                        this.world.tileGrid.cells[10][22].build(10, 22, 1, "rb-102");
                        this.world.tileGrid.cells[10][22].data.stalled = true;
                        this.world.tileGrid.cells[11][20].build(11, 20, 1, "rb-101");
                        this.world.tileGrid.cells[11][20].data.stalled = true;
                        this.world.tileGrid.cells[12][16].build(12, 16, 1, "rb-104");
                        this.world.tileGrid.cells[12][16].data.stalled = true;
                        this.world.tileGrid.cells[13][20].build(13, 20, 1, "rb-100");
                        this.world.tileGrid.cells[13][20].data.stalled = true;
                        this.world.tileGrid.cells[14][22].build(14, 22, 1, "rb-105");
                        this.world.tileGrid.cells[14][22].data.stalled = true;
                        this.world.tileGrid.cells[15][24].build(15, 24, 1, "rb-103");
                        this.world.tileGrid.cells[15][24].data.stalled = true;
                        break;

                    case 11:
                        this.world.squads[j].setLevel(3);
                        this.world.squads[j].moveTo(12, 29);
                        this.world.tileGrid.cells[12][31].data.choice = 3;
                        this.world.tileGrid.cells[13][36].build(13, 36, 1, "str-0");
                        this.world.tileGrid.cells[12][35].build(12, 35, 1, "str-1");
                        this.world.tileGrid.cells[12][36].build(12, 36, 1, "str-2");
                        this.world.tileGrid.cells[12][37].build(12, 37, 1, "str-3");
                        this.world.tileGrid.cells[8][25].build(8, 25, 1, "dc-14");
                        this.world.tileGrid.cells[16][25].build(16, 25, 1, "dc-14");
                        this.world.tileGrid.cells[20][33].build(20, 33, 1, "dc-16");
                        // Level 11 also places four markers through world.placeMarker.
                        this.world.placeMarker(8, 11, 9);
                        this.world.placeMarker(8, 43, 7);
                        this.world.placeMarker(16, 43, 5);
                        this.world.placeMarker(16, 11, 8);
                        this.world.tileGrid.cells[11][26].build(11, 26, 1, "ex-0");
                        this.world.tileGrid.cells[11][26].data.stalled = true;
                        this.world.tileGrid.cells[14][26].build(14, 26, 1, "ex-0");
                        this.world.tileGrid.cells[14][26].data.stalled = true;
                        this.world.tileGrid.cells[11][14].build(11, 14, 1, "rb-101");
                        this.world.tileGrid.cells[11][14].data.stalled = true;
                        this.world.tileGrid.cells[11][13].build(11, 13, 1, "rb-100");
                        this.world.tileGrid.cells[11][13].data.stalled = true;
                        this.world.tileGrid.cells[13][13].build(13, 13, 1, "rb-103");
                        this.world.tileGrid.cells[13][13].data.stalled = true;
                        this.world.tileGrid.cells[10][15].build(10, 15, 1, "rb-102");
                        this.world.tileGrid.cells[10][15].data.stalled = true;
                        this.world.tileGrid.cells[14][14].build(14, 14, 1, "rb-105");
                        this.world.tileGrid.cells[14][14].data.stalled = true;
                        this.world.tileGrid.cells[12][11].build(12, 11, 1, "rb-104");
                        this.world.tileGrid.cells[12][11].data.stalled = true;
                        this.world.tileGrid.cells[14][15].build(14, 15, 1, "rb-106");
                        this.world.tileGrid.cells[14][15].data.stalled = true;

                        this.world.tileGrid.cells[10][29].build(10, 29, 1, "rb-112");
                        this.world.tileGrid.cells[10][29].data.stalled = true;
                        this.world.tileGrid.cells[10][28].build(10, 28, 1, "rb-111");
                        this.world.tileGrid.cells[10][28].data.stalled = true;
                        this.world.tileGrid.cells[15][28].build(15, 28, 1, "rb-114");
                        this.world.tileGrid.cells[15][28].data.stalled = true;
                        this.world.tileGrid.cells[14][29].build(14, 29, 1, "rb-113");
                        this.world.tileGrid.cells[14][29].data.stalled = true;

                        this.world.tileGrid.cells[10][37].build(10, 37, 1, "rb-117");
                        this.world.tileGrid.cells[10][37].data.stalled = true;
                        this.world.tileGrid.cells[10][36].build(10, 36, 1, "rb-115");
                        this.world.tileGrid.cells[10][36].data.stalled = true;
                        this.world.tileGrid.cells[15][36].build(15, 36, 1, "rb-116");
                        this.world.tileGrid.cells[15][36].data.stalled = true;
                        this.world.tileGrid.cells[14][37].build(14, 37, 1, "rb-118");
                        this.world.tileGrid.cells[14][37].data.stalled = true;

                        this.world.tileGrid.cells[12][17].build(12, 17, 1, "rb-200");
                        this.world.tileGrid.cells[12][17].data.stalled = true;

                        this.world.tileGrid.cells[9][20].build(9, 20, 1, "rb-109");
                        this.world.tileGrid.cells[9][20].data.stalled = true;
                        this.world.tileGrid.cells[9][19].build(9, 19, 1, "rb-110");
                        this.world.tileGrid.cells[9][19].data.stalled = true;
                        this.world.tileGrid.cells[15][19].build(15, 19, 1, "rb-107");
                        this.world.tileGrid.cells[15][19].data.stalled = true;
                        this.world.tileGrid.cells[16][20].build(16, 20, 1, "rb-108");
                        this.world.tileGrid.cells[16][20].data.stalled = true;
                        break;
                }
            } else {
                // Squad 1 without saved data: with a selected level it is built from levelInfo
                // when its high index is not -1, and levels 100 to 102 then assign its unit 7 to
                // cell (13, 20); otherwise levels 0, 7, 8, 9 and 11 create it at a fixed spot and
                // level. This also runs when the save held only squad 0.
                if (this.level.selectedIndex != -1 && this.level.levelInfo.highIndices[j] != -1) {
                    this.level.board.squads[j] = new AnimalSquad(this, this.world, this.level.levelInfo.lowIndices[j], j);
                    this.world.squads[j].setLevel(this.level.levelInfo.highBounds[j]);
                    this.world.squads[j].moveTo(this.level.levelInfo.highIndices[j], this.level.levelInfo.lowBounds[j]);
                    switch (level) {
                        case 100:
                        case 101:
                        case 102:
                            this.world.squads[1].units[7].applyTarget(13, 20, 4, 1.0F);
                            break;
                        default:
                            break;
                    }
                } else if (level == 0) {
                    this.level.board.squads[j] = new AnimalSquad(this, this.world, this.currentLevel, j);
                    this.world.squads[j].setLevel(1);
                    this.world.squads[j].moveTo(12, 24);
                } else if (level == 11) {
                    this.level.board.squads[j] = new AnimalSquad(this, this.world, this.currentLevel, j);
                    this.world.tileGrid.cells[12][21].data.choice = 3;
                    this.world.squads[j].setLevel(3);
                    this.world.squads[j].moveTo(12, 21);
                    this.world.tileGrid.cells[12][23].data.choice = 3;
                } else if (level == 7) {
                    this.level.board.squads[j] = new AnimalSquad(this, this.world, this.currentLevel, j);
                    this.world.squads[j].setLevel(2);
                    this.world.squads[j].moveTo(10, 25);
                    this.world.tileGrid.cells[10][27].data.choice = 2;
                } else if (level == 8) {
                    this.level.board.squads[j] = new AnimalSquad(this, this.world, this.currentLevel, j);
                    this.world.squads[j].setLevel(2);
                    this.world.squads[j].moveTo(12, 22);
                    this.world.tileGrid.cells[12][24].data.choice = 2;
                } else if (level == 9) {
                    this.level.board.squads[j] = new AnimalSquad(this, this.world, this.currentLevel, j);
                    this.world.squads[j].setLevel(3);
                    this.world.squads[j].moveTo(12, 33);
                    this.world.tileGrid.cells[12][35].data.choice = 3;
                }
            }
        }

        // Board record; when it holds no ']' (the Preferences default is "-"), the grids are not
        // reset and the board keeps the layout built above.
        String textData2;
        if (useFileWriter) {
            textData2 = this.saveWriter.get("world-" + level);
        } else {
            textData2 = this.preferences.getString("world-" + level, "-");
        }

        String loadData2 = new String(textData2);

        long tile6time = 0;
        // With a record, both grids are refreshed and reset before the cells are read; the stream
        // must hold at least one field for each of the 1400 cells.
        if (loadData2.contains("]")) {
        this.level.board.overlayGrid.refreshAll();
        this.level.board.tileGrid.reset();
            String[] textData3 = loadData2.split("]");
            int index = 0;

            for (int r = 0; r < 25; ++r) {
                for (int c = 0; c < 56; ++c) {
                    this.level.board.tileGrid.cells[r][c].setBoard(this.level.board, this.level.board.groundType);
                    this.level.board.overlayGrid.cells[r][c].setMap(this.level.board, this.level.board.groundType);
                    // A first field of -1 means the cell was not saved; any other value is the
                    // cell's level, followed by its key and paint index.
                    int levelValue = Integer.parseInt(textData3[index]);
                    index++;
                    if (levelValue != -1) {
                        // revealCell runs before the rank is read, and the rank then decides how
                        // many more fields belong to this cell: one for rank 7, none for ranks 0
                        // and 3, eight for the rest.
                        this.level.board.tileGrid.revealCell(r, c, textData3[index]);
                        index++;
                        TileState state = this.level.board.tileGrid.cells[r][c].data;
                        state.choice = levelValue;
                        state.index = Integer.parseInt(textData3[index]);
                        index++;

                        state = this.level.board.tileGrid.cells[r][c].data;
                        // Rank 6 cells with key digits below 5 get a scale from tileCost; the
                        // others are drawn at full scale.
                        if (state.rank == 6 && state.choice != -1) {
                            if (Integer.parseInt(NON_DIGITS.matcher(state.levelKey).replaceAll("")) < 5) {
                                this.level.board.tileGrid.cells[r][c].applyScale(this.tileCost(r, c));
                            } else {
                                this.level.board.tileGrid.cells[r][c].applyScale(1.0f);
                            }
                        }
                        state = this.level.board.tileGrid.cells[r][c].data;
                        if (state.rank == 7) {
                            state.zone = Integer.parseInt(textData3[index]);
                            index++;
                        } else if (state.rank != 0 && state.rank != 3) {
                            state.timer = Long.parseLong(textData3[index]);
                            index++;
                            state.lastTime = Long.parseLong(textData3[index]);
                            index++;
                            state.tier = Integer.parseInt(textData3[index]);
                            index++;
                            state.targetY = Integer.parseInt(textData3[index]);
                            index++;
                            state.targetX = Integer.parseInt(textData3[index]);
                            index++;
                            state.slotX = Integer.parseInt(textData3[index]);
                            index++;
                            // The task field written by saveWorld (-1 or 1) becomes the last
                            // argument of applyTarget for units whose work is still running.
                            int task = Integer.parseInt(textData3[index]);
                            index++;
                            // A unit whose cell's production is still running, on ranks other than
                            // 5 and 9, is sent back to that cell; a running unpainted upgrade does
                            // the same for any rank.
                            if (this.level.board.tileGrid.cells[r][c].data.lastTime > System.currentTimeMillis()) {
                                TileState current = this.level.board.tileGrid.cells[r][c].data;
                                if (current.rank != 5 && current.rank != 9) {
                                    this.level.board.squads[current.targetY].units[current.targetX].applyTarget(r, c, 4, task);
                                }
                            }
                            TileState current = this.level.board.tileGrid.cells[r][c].data;
                            if (current.timer > 0L && current.index == -1 && current.timer > System.currentTimeMillis()) {
                                this.level.board.squads[current.targetY].units[current.targetX].applyTarget(r, c, 4, task);
                            }
                            this.level.board.tileGrid.cells[r][c].data.stalled = textData3[index].equals("true");
                            index++;
                        }
                        state = this.level.board.tileGrid.cells[r][c].data;
                        // Ranks 1 and 5 above level 0 mark their key number in monsterState.flags
                        // or monsterState.states, so those arrays must be longer than any such key
                        // number.
                        if (state.rank == 1 && state.choice != 0) {
                            this.monsterState.flags[Integer.parseInt(NON_DIGITS.matcher(state.levelKey).replaceAll(""))] = true;
                        }
                        state = this.level.board.tileGrid.cells[r][c].data;
                        if (state.rank == 5 && state.choice != 0) {
                            this.monsterState.states[Integer.parseInt(NON_DIGITS.matcher(state.levelKey).replaceAll(""))] = true;
                        }
                        state = this.level.board.tileGrid.cells[r][c].data;
                        // A rank 9 cell keyed "sp-2" with a set time turns on boosted while that
                        // time lies ahead, and tile6time keeps the time even when it has passed,
                        // so the passes below can credit work that ended before it; with several
                        // such cells the last one read wins.
                        if (state.rank == 9 && state.lastTime != 0L && state.levelKey.equals("sp-2")) {
                            if (this.level.board.tileGrid.cells[r][c].data.lastTime > System.currentTimeMillis()) {
                                this.world.boosted = true;
                            }
                            tile6time = this.level.board.tileGrid.cells[r][c].data.lastTime;
                        }
                    }
                }
            }
        }

        // Second pass over placed cells: restores paint badges and tints, and advances rank 4
        // cells whose upgrade timer has run out. Rank 4 levels rise only here; the third pass
        // clears their timer but skips the level increase for rank 4.
        for (int row = 0; row < 25; ++row) {
            for (int col = 0; col < 56; ++col) {
                Cell2 cell = this.level.board.tileGrid.cells[row][col];
                if (cell.placed) {
                    TileState state = cell.data;
                    int paintColor = state.index;
                    // Painted cells of any rank but 3 get a badge; rank 6 shows it with different
                    // flags and keeps its image colour, while other ranks are tinted with
                    // slotColors[index], so index must be 0 to 2.
                    if (paintColor != -1) {
                        if (state.rank != 3) {
                            if (state.rank == 6) {
                                cell.showTargetBadge(paintColor, false, false);
                            } else {
                                cell.showTargetBadge(paintColor, false, true);
                                Cell2 painted = this.level.board.tileGrid.cells[row][col];
                                painted.mainImage.setColor(this.slotColors[painted.data.index]);
                            }
                        }
                    }
                    // Unlike the third pass, this does not reset the timer and does not check the
                    // paint index.
                    long upgradeEnd = this.level.board.tileGrid.cells[row][col].data.timer;
                    if (upgradeEnd > 0L && upgradeEnd <= System.currentTimeMillis()) {
                        TileState current = this.level.board.tileGrid.cells[row][col].data;
                        if (current.rank == 4) {
                            if (current.choice < current.nextLevel) {
                                current.choice++;

                                // Reaching level 1 triggers event 0; any higher level triggers
                                // event 1, and marks 16 and 17 add item events at particular
                                // levels.
                                if (current.choice == 1) {
                                    this.gameEffects.triggerFor(0, current);
                                } else {
                                    this.gameEffects.triggerFor(1, current);

                                    if (this.level.board.tileGrid.cells[row][col].data.mark == 17)
                                        this.gameEffects.onItemCollected(23);
                                    TileState upgraded = this.level.board.tileGrid.cells[row][col].data;
                                    if (upgraded.mark == 16) {
                                        if (upgraded.choice == 3)
                                            this.gameEffects.onItemCollected(24);
                                        if (this.level.board.tileGrid.cells[row][col].data.choice == 5)
                                            this.gameEffects.onItemCollected(25);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Totals are recounted after the rank 4 levels change and before production results are
        // credited.
        randomizer.recount();

        // Third pass: settles finished production, retries stalled producers and completes
        // upgrades, comparing each end time with the current clock.
        for (int row = 0; row < 25; ++row) {
            for (int col = 0; col < 56; ++col) {
                Cell2 cell = this.level.board.tileGrid.cells[row][col];
                if (cell.placed) {
                    TileState state = cell.data;
                    long productionEnd = state.lastTime;
                    // Only unpainted cells with a production end time take part; a finished one
                    // has lastTime set to 0 first, and one still running is passed to
                    // specialState.markReady.
                    if (productionEnd > 0L && state.index == -1) {
                        if (productionEnd <= System.currentTimeMillis()) {
                            TileState finished = this.level.board.tileGrid.cells[row][col].data;
                            finished.lastTime = 0L;
                            if (finished.rank == 9)
                                this.specialState.applyResult(row, col, false);
                            finished = this.level.board.tileGrid.cells[row][col].data;
                            // A finished rank 1 producer releases its unit, and is unstalled with
                            // both recipe pairs added only when it is inside the boost window
                            // (boosted, or ended before tile6time) and its recipe's first input is
                            // available; otherwise it stalls. With tile6time 5000, an end of 4000
                            // is inside the window; an end of 6000 without boosted stalls.
                            if (finished.rank == 1) {
                                BoardState buildingData = this.achievements.find(finished.levelKey);
                                TileState current = this.level.board.tileGrid.cells[row][col].data;
                                this.level.board.squads[current.targetY].units[current.targetX].applyTarget(row, col, 0, 0.0F);

                                if (this.level.board.boosted || tile6time != 0L && productionEnd < tile6time) {
                                    int recipe = this.level.board.tileGrid.cells[row][col].data.tier;
                                    if (this.randomizer.isAvailable(buildingData.topCells[recipe][0], buildingData.bottomCells[recipe][0])) {
                                        this.level.board.tileGrid.cells[row][col].data.stalled = false;
                                        for (int i = 0; i < 2; i++) {
                                            int currentRecipe = this.level.board.tileGrid.cells[row][col].data.tier;
                                            this.randomizer.addValue(buildingData.topCells[currentRecipe][i], buildingData.bottomCells[currentRecipe][i]);
                                        }
                                    } else {
                                        this.level.board.tileGrid.cells[row][col].data.stalled = true;
                                    }
                                } else {
                                    this.level.board.tileGrid.cells[row][col].data.stalled = true;
                                }
                            }
                            finished = this.level.board.tileGrid.cells[row][col].data;
                            // A finished rank 5 cell adds both recipe pairs without an
                            // availability check when inside the boost window, and stalls
                            // otherwise.
                            if (finished.rank == 5) {
                                BoardState buildingData = this.exhibit.getUpgradeData(finished.levelKey);

                                if (!this.level.board.boosted && (tile6time == 0L || productionEnd >= tile6time)) {
                                    this.level.board.tileGrid.cells[row][col].data.stalled = true;
                                } else {
                                    for (int i = 0; i < 2; i++) {
                                        int recipe = this.world.tileGrid.cells[row][col].data.tier;
                                        this.randomizer.addValue(buildingData.topCells[recipe][i], buildingData.bottomCells[recipe][i]);
                                    }
                                }
                            }
                        } else {
                            int category = this.level.board.tileGrid.cells[row][col].data.rank;
                            this.specialState.markReady(row, col);
                        }
                    }
                    // A stalled unpainted rank 1 or 5 cell gets the same check: inside the boost
                    // window with its first input available it is unstalled and its recipe added,
                    // else it shows a ready badge. productionEnd is this cell's end time read
                    // before clearing; a cell without one reads 0, which is below any set
                    // tile6time.
                    TileState waiting = this.level.board.tileGrid.cells[row][col].data;
                    if (waiting.stalled && waiting.index == -1) {
                        BoardState buildingData = null;
                        if (waiting.rank == 1)
                            buildingData = this.achievements.find(waiting.levelKey);
                        TileState current = this.level.board.tileGrid.cells[row][col].data;
                        if (current.rank == 5)
                            buildingData = this.exhibit.getUpgradeData(current.levelKey);
                        if (buildingData != null) {
                            if (this.level.board.boosted || tile6time != 0L && productionEnd < tile6time) {
                                int recipe = this.level.board.tileGrid.cells[row][col].data.tier;
                                if (this.randomizer.isAvailable(buildingData.topCells[recipe][0], buildingData.bottomCells[recipe][0])) {
                                    this.level.board.tileGrid.cells[row][col].data.stalled = false;
                                    for (int i = 0; i < 2; i++) {
                                        int currentRecipe = this.level.board.tileGrid.cells[row][col].data.tier;
                                        this.randomizer.addValue(buildingData.topCells[currentRecipe][i], buildingData.bottomCells[currentRecipe][i]);
                                    }
                                } else {
                                    this.level.board.tileGrid.cells[row][col].showReadyBadge(false);
                                }
                            } else {
                                this.level.board.tileGrid.cells[row][col].showReadyBadge(false);
                            }
                        }
                    }

                    // Completes an unpainted upgrade whose timer has passed: looks up the building
                    // data by rank, credits the level's reward pair, clears the timer, changes the
                    // level and returns the unit to idle.
                    TileState upgrading = this.level.board.tileGrid.cells[row][col].data;
                    long upgradeEnd = upgrading.timer;
                    if (upgradeEnd > 0L && upgrading.index == -1 && upgradeEnd <= System.currentTimeMillis()) {
                        BoardState buildingData = new BoardState();
                        // Rank 2 also advances the squad given by slotX, and rank 4 recounts
                        // totals; any unlisted rank keeps a newly constructed BoardState.
                        switch (this.world.tileGrid.cells[row][col].data.rank) {
                            case 1:
                                buildingData = this.achievements.find(this.level.board.tileGrid.cells[row][col].data.levelKey);
                                break;
                            case 2:
                                buildingData = this.inventory.getTierById(this.level.board.tileGrid.cells[row][col].data.levelKey);
                                this.world.squads[this.world.tileGrid.cells[row][col].data.slotX].advance(true);
                                break;
                            case 4:
                                buildingData = this.storage.findLevel(this.level.board.tileGrid.cells[row][col].data.levelKey);
                                this.randomizer.recount();
                                break;
                            case 5:
                                buildingData = this.exhibit.getUpgradeData(this.level.board.tileGrid.cells[row][col].data.levelKey);
                                break;
                            case 6:
                                buildingData = this.rewardState.findLevel(this.level.board.tileGrid.cells[row][col].data.levelKey);
                                break;
                            case 9:
                                buildingData = this.specialState.findConfig(this.level.board.tileGrid.cells[row][col].data.levelKey);
                                break;
                        }
                        int levelValue = this.level.board.tileGrid.cells[row][col].data.choice;
                        // Only levels 0 to 7 are credited, from entry [level][1] of the start and
                        // end point arrays.
                        if (levelValue > -1 && levelValue < 8)
                            this.randomizer.addValue(buildingData.startPoints[levelValue][1], buildingData.endPoints[levelValue][1]);
                        TileState current = this.level.board.tileGrid.cells[row][col].data;
                        current.timer = 0L;
                        int category = this.world.tileGrid.cells[row][col].data.rank;
                        // Ranks other than 6 and 4 go up one level while below nextLevel; rank 6
                        // instead goes down one, and at -1 fires an event chosen by its key number
                        // (below 5, 5, 6 or 7), notifies the board and resets the cell.
                        if (category != 6) {
                            if (current.choice < current.nextLevel && category != 4) {
                                current.choice++;

                                if (current.choice == 1) {
                                    this.gameEffects.triggerFor(0, current);
                                } else {
                                    this.gameEffects.triggerFor(1, current);

                                    if (this.level.board.tileGrid.cells[row][col].data.mark == 17) {
                                        this.gameEffects.onItemCollected(23);
                                        Cell2 target = this.level.board.tileGrid.cells[row][col];
                                        // Mark 17 also moves the camera to the cell, offset by its
                                        // count and twice its cap.
                                        this.level.focusCamera(target.tileX + target.data.count, target.tileY + target.data.cap * 2);
                                    }
                                    TileState upgraded = this.level.board.tileGrid.cells[row][col].data;
                                    if (upgraded.mark == 16) {
                                        if (upgraded.choice == 3) {
                                            this.gameEffects.onItemCollected(24);
                                            // The "dc-16" cell is left out of the camera move.
                                            if (!this.level.board.tileGrid.cells[row][col].data.levelKey.equals("dc-16")) {
                                                Cell2 target = this.level.board.tileGrid.cells[row][col];
                                                this.level.focusCamera(target.tileX + target.data.count, target.tileY + target.data.cap * 2);
                                            }
                                        }

                                        if (this.level.board.tileGrid.cells[row][col].data.choice == 5)
                                            this.gameEffects.onItemCollected(25);
                                    }
                                }
                            }
                        } else if (--current.choice == -1) {
                            int variant = Integer.parseInt(NON_DIGITS.matcher(current.levelKey).replaceAll(""));
                            if (variant < 5) {
                                this.gameEffects.triggerFor(8, this.level.board.tileGrid.cells[row][col].data);
                            } else if (variant == 5) {
                                this.gameEffects.triggerFor(21, this.level.board.tileGrid.cells[row][col].data);
                            } else if (variant == 6) {
                                this.gameEffects.triggerFor(29, this.level.board.tileGrid.cells[row][col].data);
                            } else if (variant == 7) {
                                this.gameEffects.triggerFor(30, this.level.board.tileGrid.cells[row][col].data);
                            }

                            this.level.board.tileGrid.cells[row][col].notifyBoard();
                            this.level.board.tileGrid.cells[row][col].reset(true, true);
                        }
                        // Returns the assigned unit to idle with task 0; targetY and targetX must
                        // still index a unit.
                        TileState assigned = this.level.board.tileGrid.cells[row][col].data;
                        this.level.board.squads[assigned.targetY].units[assigned.targetX].applyTarget(row, col, 0, 0.0F);
                        TileState seen = this.level.board.tileGrid.cells[row][col].data;
                        if (seen.rank == 1) {
                            this.monsterState.flags[Integer.parseInt(NON_DIGITS.matcher(seen.levelKey).replaceAll(""))] = true;
                        }
                        seen = this.level.board.tileGrid.cells[row][col].data;
                        if (seen.rank == 5) {
                            this.monsterState.states[Integer.parseInt(NON_DIGITS.matcher(seen.levelKey).replaceAll(""))] = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads level index: its resource lists and the shared hidden values, then rebuilds the board
     * through loadPeth, restores the paint and reservation records, strips paint from category 3
     * cells, and restores markers and the camera. The ground type comes from currentLevel, not
     * from index.
     */
    public void loadLowRes(int index, boolean useFileWriter) {
        String message;
        int row, col;
        long endTime;
        if (useFileWriter) {
            message = this.saveWriter.get("lowres-" + index);
        } else {
            message = this.preferences.getString("lowres-" + index, " ");
        }

        // Decoded in the same order saveGame writes the two keys, listed values before the shared
        // hidden ones.
        this.randomizer.decodeListed(message);

        if (useFileWriter) {
            message = this.saveWriter.get("highres");
        } else {
            message = this.preferences.getString("highres", " ");
        }

        this.randomizer.decodeHidden(message);
        this.world.groundType = this.currentLevel;

        // The board is reset and prepared before loadPeth fills it.
        this.world.resetState();
        this.world.prepareBoard();
        this.loadPeth(index, useFileWriter);
        level.hints.syncIcons();
        level.progress.layout();

        if (useFileWriter) {
            message = this.saveWriter.get("paint-" + index);
        } else {
            message = this.preferences.getString("paint-" + index, "-1]");
        }

        // A record of "-1]" splits into one field and is skipped by the length check; "5]9]T]"
        // with T still ahead passes cell (5, 9) to level.spawnBurst and shows it white, while a
        // passed T tints it with its paint colour.
        String[] dataStrings = message.split("]");
        if (dataStrings.length > 1) {
            row = Integer.parseInt(dataStrings[0]);
            if (row != -1) {
                col = Integer.parseInt(dataStrings[1]);
                endTime = Long.parseLong(dataStrings[2]);
                if (endTime > System.currentTimeMillis()) {
                    this.level.spawnBurst(row, col, this.level.board.tileGrid.cells[row][col].data.index, endTime);
                    this.level.board.tileGrid.cells[row][col].mainImage.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                } else {
                    this.level.board.tileGrid.cells[row][col].mainImage.setColor(this.slotColors[this.level.board.tileGrid.cells[row][col].data.index]);
                }
            }
        }

        if (useFileWriter) {
            message = this.saveWriter.get("resa-" + index);
        } else {
            message = this.preferences.getString("resa-" + index, "-1]");
        }

        // A reservation still running is passed to level.spawnWave; one that has expired resets
        // its cell and notifies the board.
        dataStrings = message.split("]");
        if (dataStrings.length > 1) {
            row = Integer.parseInt(dataStrings[0]);
            if (row != -1) {
                col = Integer.parseInt(dataStrings[1]);
                endTime = Long.parseLong(dataStrings[2]);
                if (endTime > System.currentTimeMillis()) {
                    this.level.spawnWave(row, col, this.level.board.tileGrid.cells[row][col].data.index, endTime);
                    this.level.board.tileGrid.cells[row][col].mainImage.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                } else {
                    this.level.board.tileGrid.cells[row][col].reset(true, true);
                    this.level.board.tileGrid.cells[row][col].notifyBoard();
                }
            }
        }
        // Without a reservation, every category 3 cell loses its paint colour. With one, only the
        // reserved category 3 cell keeps a colour.
        if (this.level.board.loaderFour == null) {
            for (row = 0; row < 25; row++) {
                for (col = 0; col < 56; col++) {
                    TileState state = this.level.board.tileGrid.cells[row][col].data;
                    if (state.rank == 3 && state.index != -1) {
                        state.index = -1;
                    }
                }
            }
        } else {
            for (row = 0; row < 25; row++) {
                for (col = 0; col < 56; col++) {
                    TileState state = this.level.board.tileGrid.cells[row][col].data;
                    if (state.rank == 3 && state.index != -1) {
                        CellIndex reserved = this.level.board.loaderFour.cell;
                        if (reserved.row != row || reserved.col != col) {
                            state.index = -1;
                        }
                    }
                }
            }
        }

        if (useFileWriter) {
            message = this.saveWriter.get("markers");
        } else {
            message = this.preferences.getString("markers", "none");
        }

        // Marker state is loaded before the saved cursor is read from world.savedCells, so in free
        // play the camera centres on that cell unless its row is -1.
        this.world.loadState(message);
        if (this.level.selectedIndex == -1) {
            CellIndex cursorIndex = this.world.savedCells[this.currentLevel];
            if (cursorIndex.row != -1) {
                this.level.focusCamera(cursorIndex.row, cursorIndex.col);
            }
        }
        // After all cells are restored, tiles are hidden, unlocks are granted and a story wait of
        // kind 8 is finished.
        this.level.board.hideTiles();
        this.resourceState.grantUnlocks();
        if (this.monsterState.waiting && this.monsterState.waitKind == 8) {
            this.monsterState.finishWait();
        }
    }

    /**
     * Scale for a rank 6 cell from its progress: 0.3 plus 0.7 times (choice + 1) / (nextLevel +
     * 1). Level 1 of 3 gives 0.3 + 0.7 × 2 / 4 = 0.65, level -1 gives 0.3, and a level equal to
     * nextLevel gives 1.0.
     */
    public float tileCost(int row, int col) {
        return 0.3f + 0.7f * (((float) this.level.board.tileGrid.cells[row][col].data.choice + 1.0f) / ((float) this.level.board.tileGrid.cells[row][col].data.nextLevel + 1.0f));
    }
}
