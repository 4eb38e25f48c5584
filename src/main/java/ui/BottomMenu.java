/*
 * Builds and runs a bottom menu bar inside a scene2d Group: a row of seven section buttons, plus
 * rows of world, minigame and event buttons that pop up above it. The constructor creates the
 * buttons from atlas regions and attaches the group to the stage. layout must run before update,
 * because it creates the arrow and positions every button, and update dereferences the arrow on
 * every call. Each frame, update polls the arrow, the section buttons and whichever row is open,
 * and routes clicks to other screens through the shared context. Unlock flags round-trip through a
 * count-prefixed string of '1' and '0' characters.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.math.Interpolation;

public class BottomMenu {
    // Main bottom bar sections
    public static final String[] SECTION_NAMES = {"worlds", "build", "inventory", "shop", "settings", "minigames", "events"};
    /**
     * Section indices are fixed by position: SECTION_COUNT - 1 (6) is events and SECTION_COUNT - 2
     * (5) is minigames, and the code below reaches those buttons through these expressions.
     */
    private static final int SECTION_COUNT = SECTION_NAMES.length; // 7
    private IconButton[] bottomButtons;   // 7 sections: worlds, build, inventory, shop, settings, minigames, events
    private IconButton[] worldButtons;    // 6 world buttons
    private IconButton[] minigameButtons; // 4 minigame buttons
    private IconButton[] eventButtons;    // up to 5 event buttons

    /**
     * A locked world shows its image in place of its button, and clicking the image opens the
     * upgrade offer in update.
     */
    private Button[] worldImages;         // 6 locked world images
    private Button[] minigameImages;      // 4 locked minigame images
    /**
     * Changed through setWorldsOpen so that the buttons and images stay in step with the flag.
     */
    public boolean worldsOpen;
    private boolean minigamesOpen;
    public boolean eventsOpen;

    // Arrow button that shows or hides the bottom menu
    public ActionButton arrow;
    /**
     * Set by showMenu and hideMenu before their slide starts, so it reflects the target state
     * while the animation is still running; the arrow click in update toggles on it.
     */
    public boolean visible;


    // World Unlocking
    public boolean[] worldUnlocked;
    public boolean[] minigameUnlocked;

    private Group root;
    private GameScreen context;

    public BottomMenu(GameScreen context) {
        bottomButtons = new IconButton[SECTION_COUNT];
        worldButtons = new IconButton[6];
        minigameButtons = new IconButton[4];
        eventButtons = new IconButton[5];
        worldImages = new Button[6];
        minigameImages = new Button[4];
        worldsOpen = false;
        minigamesOpen = false;
        eventsOpen = false;
        visible = false;

        worldUnlocked = new boolean[12];
        minigameUnlocked = new boolean[12];
        this.context = context;
        root = new Group();
        for (int i = 0; i < SECTION_COUNT; i++) {
            // Regions "ui-bottom-0" to "ui-bottom-6" are used, and every button is added to root
            // so that it slides with the menu.
            bottomButtons[i] = new IconButton(context, context.saveManager.atlas.findRegion("ui-bottom-" + i), root, context.stageHelper);
            bottomButtons[i].setVisible8(true);
            bottomButtons[i].setY(0);
        }
        // The minigames section starts visible only when boardHandler.isCompleted(4, 1) holds;
        // layout can still hide it later.
        bottomButtons[SECTION_COUNT - 2].setVisible8(context.specialState.boardHandler.isCompleted(4, 1));
        // The events section starts hidden; update then sets its visibility every frame from
        // eventManager.activeCount.
        bottomButtons[SECTION_COUNT - 1].setVisible8(false);

        for (int i = 0; i < 6; i++) {
            worldButtons[i] = new IconButton(context, context.saveManager.atlas.findRegion("world-" + i), root, context.stageHelper);
            worldButtons[i].setVisible8(false);

            worldImages[i] = new Button(context.saveManager.atlas.findRegion("worldu-" + i), context.saveManager.atlas.findRegion("white"), root, context.stageHelper);
            worldImages[i].setVisible4(false);
            // Centering the origin makes the scale-in animation in setWorldsOpen grow the image
            // from its middle.
            worldImages[i].image.setOrigin(worldImages[i].getWidth()/2, worldImages[i].getHeight()/2);
        }

        for (int i = 0; i < 4; i++) {
            minigameButtons[i] = new IconButton(context, context.saveManager.atlas.findRegion("mg-" + i), root, context.stageHelper);
            minigameButtons[i].setVisible8(false);

            minigameImages[i] = new Button(context.saveManager.atlas.findRegion("mgd-" + i), context.saveManager.atlas.findRegion("white"), root, context.stageHelper);
            minigameImages[i].setVisible4(false);
            minigameImages[i].image.setOrigin(minigameImages[i].getWidth()/2, minigameImages[i].getHeight()/2);
        }
        for (int i = 0; i < 5; i++) {
            // Every slot starts with the "ev-0" icon; refreshEvents swaps in the right icon for
            // each enabled event.
            eventButtons[i] = new IconButton(context, context.saveManager.atlas.findRegion("ev-0"), root, context.stageHelper);
            eventButtons[i].setVisible8(false);
        }
        // World 0 is always unlocked; both load methods force the same flag after parsing.
        worldUnlocked[0] = true;
        // Adds root to the stage. arrow is still null at this point, so only the group is shown.
        setMenuVisible(true);
    }

    /**
     * Only the first eventCount entries are meaningful; later entries keep stale values.
     */
    private int[] eventIndices = new int[5]; // maps button slot -> event type
    private int eventCount = 0;

    /**
     * Fills slots in ascending event index with the enabled events and stops at five. For example,
     * if events 1, 3 and 4 are enabled, slots 0 to 2 get 1, 3 and 4 and eventCount becomes 3.
     * Slots past eventCount are left untouched, so callers hide them.
     */
    private void refreshEvents() {
        eventCount = 0;
        for (int i = 0; i < StageManager.levelNames.length && eventCount < 5; i++) {
            if (context.eventManager.isEnabled(i)) {
                eventButtons[eventCount].setIcon(context.saveManager.atlas.findRegion("ev-" + i));
                eventButtons[eventCount].setVisible8(true);
                // Same height as the world row: the bar's icon top, overlapped slightly by the
                // 0.945 factor.
                eventButtons[eventCount].setY((int) (bottomButtons[0].getIconY() + bottomButtons[0].getIconHeight() * 0.945f));
                eventIndices[eventCount] = i;
                eventCount++;
            }
        }
    }
    public void layout() {
        // Created once, on camera.stage rather than in root, so the arrow stays put while the menu
        // slides.
        if (arrow == null) arrow = new ActionButton(context.saveManager.atlas.findRegion("ui-bottom"), context.saveManager.atlas.findRegion("white"), context.saveManager.atlas.findRegion("ui-arrow"), context.camera.stage, context.stageHelper);
        arrow.setShown(true);
        arrow.setPosX(0);
        arrow.setPosY(0);
        // Section i is placed at iconWidth * 0.9 * (i + 1), which leaves x 0 to the arrow. With a
        // width of 100, the sections sit at 90, 180, up to 630.
        for (int i = 0; i < SECTION_COUNT; i++) bottomButtons[i].setX((int)(bottomButtons[i].getIconWidth() * 0.9f * (i + 1)));
        // This must run after the x loop above, because hideMinigameButton overrides the events
        // section's x to take over the minigames position.
        if(!context.wheelGame.isReady()) this.hideMinigameButton();
        // World buttons sit in a row above the bottom bar
        for (int i = 0; i < 6; i++) {
            worldButtons[i].setY((int) (bottomButtons[0].getIconY() + bottomButtons[0].getIconHeight() * 0.945f));
            // World i sits above section i, which relies on the section x values set earlier in
            // this method.
            worldButtons[i].setX(bottomButtons[i].getIconX());

            // Locked world images follow their buttons
            worldImages[i].setX(worldButtons[i].getIconX());
            worldImages[i].setY(worldButtons[i].getIconY());
        }

        // Minigame buttons sit above bottom buttons 2..5
        for (int i = 0; i < 4; i++) {
            minigameButtons[i].setX(bottomButtons[i + 2].getIconX());
            // This reads worldButtons[0], which the previous loop has just positioned, so the
            // world and minigame rows share one height.
            minigameButtons[i].setY(worldButtons[0].getIconY());

            // Locked minigame images follow their buttons
            minigameImages[i].setX(minigameButtons[i].getIconX());
            minigameImages[i].setY(minigameButtons[i].getIconY());
        }
    }


    public void update() {
        // Events button visible while any event is active
        bottomButtons[SECTION_COUNT - 1].setVisible8(context.eventManager.activeCount > 0);

        // Arrow clicks are ignored while the menu, the camera slide group or the hints are still
        // animating, so a second click cannot start a competing slide.
        if (arrow.handleInput() && !root.hasActions() && !context.cameraState.slideGroup.hasActions() && !context.level.hints.root.hasActions()) {
            context.saveManager.playSound("minigame");
            if (visible) {
                toggleMinigame(false);
            } else {
                openMinigame();
            }
        }

        for (int i = 0; i < SECTION_COUNT; i++) {
            if (bottomButtons[i].handleInput()) {
                // handleInput has already consumed the click, so while the craft panel is open the
                // click is simply dropped.
                if (context.craftState.visible)continue;
                bottomButtons[i].setExclamationVisible(false);
                // Every row except the clicked section's own row is closed first, so at most one
                // popup row is open; the switch then toggles the clicked section's row.
                if(i != 0) this.setWorldsOpen(false);
                if(i != 5) this.setMinigamesOpen(false);
                if(i != SECTION_COUNT - 1) this.setEventsOpen(false, true);
                switch (i) {
                    case 0: // worlds
                        if(!worldsOpen) context.level.stopEffects();
                        this.setWorldsOpen(!worldsOpen);
                        break;
                    case 1: // build
                        // The build section does nothing unless lastRound is 1.
                        if (context.lastRound != 1) break;
                        context.saveManager.playSound("shopcategory");
                        if(!context.eventState.isOpen) {
                            context.level.stopEffects();
                            context.eventState.reopen();
                        } else context.level.stopEffects();
                        break;
                    case 2: // inventory
                        context.level.stopEffects();
                        context.saveManager.playSound("shopcategory");
                        if(!context.trapState.shown) {
                            context.level.stopEffects();
                            context.trapState.setPanelVisible(true);
                        } else context.level.stopEffects();
                        break;
                    case 3: // shop
                        context.saveManager.playSound("shopcategory");
                        if (!context.progressState.visible) {
                            context.progressState.setTab(1);
                        } else context.level.stopEffects();
                        break;
                    case 4: // settings
                        context.saveManager.playSound("shop");
                        if(!context.zoomState.visible) {
                            context.level.stopEffects();
                            context.zoomState.setShown(true);
                        } else context.level.stopEffects();
                        break;
                    case 5: // minigames
                        if(!minigamesOpen) context.level.stopEffects();
                        this.setMinigamesOpen(!minigamesOpen);
                        break;
                    case 6: // events
                        if(!eventsOpen) context.level.stopEffects();
                        bottomButtons[SECTION_COUNT - 1].setExclamationVisible(false);
                        this.setEventsOpen(!eventsOpen, true);
                        break;
                }
            }
        }
        // World buttons (only when open)
        if (worldsOpen) {
            for (int i = 0; i < 6; i++) {
                if(worldButtons[i].handleInput() && !context.craftState.visible){
                    context.isHovering = true;
                    context.lastStep = 1;
                    worldButtons[i].setExclamationVisible(false);
                    // After this button's badge is cleared, the worlds section badge is cleared
                    // too once no world button still shows one.
                    boolean at = false;
                    for (int j = 0; j < 6; j++)
                        if (worldButtons[j].exclamation.isVisible()) at = true;
                    if (!at)this.setBottomButtonState(0, false);
                    // Slots 0 to 4 select index i and play a chatter sound chosen from PetView
                    // tables. Slot 5 maps to index 11, so it selects 11 and plays "11-k" with k
                    // drawn from 0 up to chatterCounts[11].
                    if (i < 5) {
                        context.selectedIndex = i;
                        context.level.selectedIndex = -1;
                        context.saveManager.playSound(PetView.petOrder[i] + "-" + context.seededRandom.nextInt(PetView.chatterCounts[PetView.petOrder[i]]));
                    } else {
                        context.selectedIndex = 11;
                        context.level.selectedIndex = -1;
                        context.saveManager.playSound(11 + "-" + context.seededRandom.nextInt(PetView.chatterCounts[11]));
                    }
                    // Restarts the timing for the newly selected world and clears the current
                    // event level.
                    context.resourceState.startTime = context.world.now;
                    context.resourceState.elapsed = 0f;
                    context.eventManager.currentLevel = -1;
                }
                // World images (only when worldsOpen)
                if (worldImages[i].consumeClick()) {
                    // Every locked world image opens the same offer, built from the settings world
                    // title and cost.
                    context.bossState.showUpgrade(context.settings.worldTitle, context.settings.worldCost);
                }
            }
        }

        // Minigame buttons
        if(minigamesOpen){
            for (int i = 0; i < 4; i++) {
                if (minigameButtons[i].handleInput() && !context.craftState.visible) {
                    context.level.stopEffects();
                    // Slot i selects wheelGame level i + 2, matching the counts index checked in
                    // setMinigamesOpen.
                    context.wheelGame.select(i + 2);
                    context.wheelGame.setActive(true);
                    context.saveManager.playSound("bottombutton");
                }

                // Minigame images (only when minigamesOpen)
                if (minigameImages[i].consumeClick()) {
                    context.bossState.showUpgrade(context.settings.minigameTitle, context.settings.minigameCost);
                }
            }
        }

        // Event buttons (only when eventsOpen)
        if(eventsOpen){
            // Only the filled slots are polled; each slot maps back to its event through
            // eventIndices.
            for (int i = 0; i < eventCount; i++) {
                if(eventButtons[i].handleInput()){
                    if(context.craftState.visible) continue;
                    eventButtons[i].setExclamationVisible(false);
                    context.level.stopEffects();
                    context.eventManager.selectLevel(eventIndices[i]);
                }
            }
            if(context.currentLevel >= 5 && context.currentLevel != 11) {
            } else context.currentWorld = context.currentLevel;
        }
    }
    public void showMinigameButton() {
        // Only changes visibility; positions set by layout or hideMinigameButton are left as they
        // are.
        bottomButtons[5].setVisible8(true);
    }
    public String encodeWorldUnlocks() {
        // The output is "12]" followed by one character per slot. For example, with only world 0
        // unlocked the result is "12]100000000000".
        StringBuilder sb = new StringBuilder(String.valueOf("12]"));
        for (int i = 0; i < 12; i++) sb.append(worldUnlocked[i] ? "1" : "0");
        return sb.toString();
    }

    public String encodeMinigameUnlocks() {
        StringBuilder sb = new StringBuilder(String.valueOf("12]"));
        for (int i = 0; i < 12; i++) sb.append(minigameUnlocked[i] ? "1" : "0");
        return sb.toString();
    }

    public void hideMinigameButton() {
        this.setMinigamesOpen(false);
        bottomButtons[5].setVisible8(false);
        // Moves the events section to iconWidth * 0.9 * 6, the x that layout gives the minigames
        // section, so no gap is left in the bar.
        bottomButtons[SECTION_COUNT - 1].setX((int)(bottomButtons[SECTION_COUNT - 1].getIconWidth() * 0.9f * 6));
    }

    public void closeAll() {
        this.setWorldsOpen(false);
        this.setMinigamesOpen(false);
        this.setEventsOpen(false, true);
    }

    /**
     * refreshEvents runs first so that the slot-to-event mapping is current. If eventType is not
     * enabled, no slot matches and no badge changes.
     */
    public void setEventState(int eventType, boolean on) {
        refreshEvents();
        boolean found = false;
        for (int i = 0; i < eventCount && !found; i++) {
            if (eventIndices[i] == eventType) {
                eventButtons[i].setExclamationVisible(on);
                found = true;
            }
        }
        // refreshEvents makes every enabled slot visible, so every slot is hidden again when the
        // row is closed. Only the exclamation state is kept for later.
        if (!eventsOpen) for (int i = 0; i < eventCount; i++) eventButtons[i].setVisible8(false);
    }

    public void setBottomButtonState(int i, boolean state) {bottomButtons[i].setExclamationVisible(state);}

    public void setWorldState(int i, boolean state) {worldButtons[i].setExclamationVisible(state);}

    public void updateEventButton() {
        // update overwrites this visibility from activeCount on its next call.
        bottomButtons[SECTION_COUNT - 1].setVisible8(context.eventManager.hasAnyUnlocked());
    }
    /**
     * The text before ']' is read as a count, and that many characters after it are read as flags.
     * For example, "12]110000000000" unlocks worlds 0 and 1. The count must not exceed 12 or the
     * flag length, or indexing throws. Input without ']' leaves the flags as they are.
     */
    public void loadWorldUnlocks(String s) {
        if (s.contains("]")) {
            String[] parts = s.split("]");
            int count = Integer.parseInt(parts[0]);
            for (int i = 0; i < count; i++) worldUnlocked[i] = parts[1].charAt(i) == '1';
        }
        worldUnlocked[0] = true;
    }
    public void setMenuVisible(boolean visible) {
        this.visible = visible;
        // root is added to the stage only once; the hasParent check prevents adding it again.
        // arrow can still be null before layout runs.
        if (visible && !root.hasParent())
            context.camera.stage.addActor(root);
        root.setVisible(visible);
        if (arrow != null) {
            arrow.setShown(visible);
        }
    }
    /**
     * Reads the same format as loadWorldUnlocks, into the minigame flags.
     */
    public void loadMinigameUnlocks(String s) {
        if (s.contains("]")) {
            String[] parts = s.split("]");
            int count = Integer.parseInt(parts[0]);
            for (int i = 0; i < count; i++) minigameUnlocked[i] = parts[1].charAt(i) == '1';
        }
        worldUnlocked[0] = true;
    }


    /**
     * Opening rebuilds the slots from the current enabled events before positioning them; closing
     * hides all five slots.
     */
    public void setEventsOpen(boolean open, boolean popAnim) {
        if (open) context.saveManager.playSound("bottombutton");
        eventsOpen = open;
        if (open) {
            refreshEvents();
            for (int i = 0; i < eventCount; i++) {
                // Right-aligns the row so that it ends above the events section. For example, with
                // eventCount 3 the slots sit over sections 4, 5 and 6.
                eventButtons[i].setX(bottomButtons[SECTION_COUNT - eventCount + i].getIconX());
                if(popAnim) eventButtons[i].handleInput();
            }
            // Hide any unused slots
            for (int i = eventCount; i < 5; i++) {
                eventButtons[i].setVisible8(false);
                eventButtons[i].handleInput();
            }
        } else {
            for (int i = 0; i < 5; i++) eventButtons[i].setVisible8(false);
        }
    }

    public void setMinigamesOpen(boolean open) {
        if (open) {
            context.saveManager.playSound("bottombutton");
        }
        minigamesOpen = open;
        if (open) {
            for (int i = 0; i < 4; i++) {
                // A minigame shows as a button while its wheelGame level is under 3, and as its
                // image otherwise. Slot i
                // uses wheelGame level i + 2, the same offset used by select in update.
                boolean visible = context.wheelGame.counts[i + 2] < 3;
                minigameButtons[i].setVisible8(visible);
                minigameImages[i].setVisible4(!visible);
                minigameButtons[i].handleInput();
                if (visible) {
                    minigameButtons[i].playPopAnimation();
                    minigameButtons[i].handleInput();
                } else {
                    // Locked images grow from half size to full size over 0.25 seconds with a
                    // swing-out overshoot, around the center set in the constructor.
                    minigameImages[i].image.setScale(0.5f, 0.5f);
                    minigameImages[i].image.addAction(Actions.scaleTo(1, 1, 0.25f, Interpolation.swingOut));
                }
            }
        } else {
            for (int i = 0; i < 4; i++) {
                minigameButtons[i].setVisible8(false);
                minigameImages[i].setVisible4(false);
            }
        }
    }
    /**
     * worldsOpen is assigned before the loop, so inside it !worldsOpen is false when opening and
     * true when closing. Opening also clears the worlds section badge. An unlocked world pops its
     * button and hides its image; a locked world hides its button and scales its image in.
     */
    public void setWorldsOpen(boolean open) {
        if (open) {
            context.saveManager.playSound("bottombutton");
        }
        worldsOpen = open;
        for (int i = 0; i < 6; i++) {
            if (!open) {
                worldButtons[i].setVisible8(open);
                worldButtons[i].handleInput();
                worldImages[i].setVisible4(worldsOpen);
            } else {
                this.setBottomButtonState(0, false);
                if (worldUnlocked[i]) {
                    worldButtons[i].setVisible8(open);
                    worldButtons[i].playPopAnimation();
                    worldImages[i].setVisible4(!worldsOpen);
                    worldButtons[i].handleInput();
                }
                else {
                    worldButtons[i].setVisible8(!worldsOpen);
                    worldImages[i].setVisible4(worldsOpen);

                    worldImages[i].image.setScale(0.5f, 0.5f);
                    worldImages[i].image.addAction(Actions.scaleTo(1, 1, 0.25f, Interpolation.swingOut));
                }
            }
        }
    }


    public void toggleMinigame(boolean open) {
        // This slides the menu away, hides the hints, spins the arrow ring and clears
        // context.isSoundOn, which lets the next arrow click reopen the menu through openMinigame.
        hideMenu();
        context.level.hints.hide();
        arrow.spinRing(!open ? context.isSoundOn : !context.isSoundOn);
        context.isSoundOn = false;
    }

    public void openMinigame() {
        // Does nothing while context.isSoundOn is already true, so a second open cannot restart
        // the slide.
        if (!context.isSoundOn) {
            showMenu();
            context.level.hints.show();
            arrow.spinRing(context.isSoundOn);
            context.isSoundOn = true;
        }
    }


    /**
     * clearActions cancels any show slide still in progress. The group then slides to y -216 over
     * 1.5 seconds, and the rows close only after it arrives, so they move down with the bar. root
     * stays attached and visible.
     */
    public void hideMenu() {
        visible = false;
        root.clearActions();
        root.addAction(Actions.sequence(Actions.moveTo(0, -216, 1.5f, Interpolation.pow2), Actions.run(new Runnable() {
            public void run() {
                setWorldsOpen(false);
                setMinigamesOpen(false);
                setEventsOpen(false, true);
            }
        })));
    }

    public void showMenu() {
        visible = true;
        this.setWorldsOpen(false);
        root.clearActions();
        // The group first moves to y -43 over 0.25 seconds, then settles at 0 over 0.75 seconds
        // with a swing-out overshoot. setMenuVisible then makes sure it is attached and visible.
        root.addAction(Actions.sequence(Actions.moveTo(0, -43, 0.25f, Interpolation.pow2Out), Actions.moveTo(0, 0, 0.75f, Interpolation.swingOut)));
        setMenuVisible(true);
    }
}
