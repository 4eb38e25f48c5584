/*
 * Decides when story sequences on game.subState start, either from building taps or from direct
 * requests. Every path ends in unlockFeature, which marks the story played, loads it and sets
 * pendingEnd, so further requests are dropped until that flag is cleared elsewhere. Stories 3, 11,
 * 12 and 13 skip the already-played check; the others play once.
 */
package ui;

public class DreamFactoryController {
    private GameScreen game;

    public DreamFactoryController(GameScreen game) {
        this.game = game;
    }

    /**
     * The value -1 means no story and is ignored. While pendingEnd is set, the request is dropped
     * without marking the story played, so it can succeed on a later call. Otherwise it runs
     * update with a zero time step straight after loading.
     */
    private void unlockFeature(int i) {
        if (i == -1) {
            return;
        }
        if (!game.subState.pendingEnd) {
            game.subState.subsPlayed[i] = true;
            game.subState.loadStory(i, false);
            game.subState.pendingEnd = true;
            game.subState.update(0.0f);
        }
    }

    public void onBuildingTapped(int x, int y) {
        TileState state = game.world.tileGrid.cells[x][y].data;
        // Removes whatever GameScreen.NON_DIGITS matches from the level key and parses the rest;
        // the branches below compare this number with 1 to 5.
        int levelKey = Integer.parseInt(GameScreen.NON_DIGITS.matcher(state.levelKey).replaceAll(""));
        int index = -1;

        // On every tap, rank 8 buildings with keys 1 to 4 unlock world slots 1 to 4. They also
        // pick story 0, 4, 5 or 6 if it has not played yet, and the camera moves only when a story
        // was picked.
        if (state.rank == 8) {
            if (levelKey == 1) {
                game.level.progress.worldUnlocked[1] = true;
                if (!game.subState.subsPlayed[0]) {
                    index = 0;
                }
            } else if (levelKey == 2) {
                game.level.progress.worldUnlocked[2] = true;
                if (!game.subState.subsPlayed[4]) {
                    index = 4;
                }
            } else if (levelKey == 3) {
                game.level.progress.worldUnlocked[3] = true;
                if (!game.subState.subsPlayed[5]) {
                    index = 5;
                }
            } else if (levelKey == 4) {
                game.level.progress.worldUnlocked[4] = true;
                if (!game.subState.subsPlayed[6]) {
                    index = 6;
                }
            }
            if (index != -1) {
                game.level.progress.layout();
                game.level.focusCameraOffset(x + 1, y);
            }
        }
        if (state.rank == 6 && levelKey == 5 && !game.subState.subsPlayed[2]) {
            index = 2;
            game.level.progress.layout();
            game.level.progress.worldUnlocked[1] = true;
            game.level.focusCameraOffset(x, y);
        }

        if (index == -1) return;

        // This last gate reads monsterState's played flags, not subState's.
        if (index == 3 || index == 11 || index == 12 || index == 13 ||
                !game.monsterState.subsPlayed[index]) {
            unlockFeature(index);
        }
    }

    public void tryUnlock(int flagIndex) {
        if (flagIndex != 3 && flagIndex != 11 && flagIndex != 12 && flagIndex != 13 &&
                game.subState.subsPlayed[flagIndex]) {
            return;
        }
        unlockFeature(flagIndex);
    }

    public void tryUnlockAt(int x, int y, int flagIndex) {
        TileState state = game.world.tileGrid.cells[x][y].data;
        if (game.subState.subsPlayed[flagIndex] && flagIndex != 3 && flagIndex != 11 &&
                flagIndex != 12 && flagIndex != 13) {
            return;
        }
        // Story 1 plays only for a tile whose mark is 2. Any other tile turns the request into -1,
        // which unlockFeature ignores.
        if (flagIndex == 1) {
            if (state.mark != 2) {
                flagIndex = -1;
            }
            else {
                game.level.focusCameraOffset(x, y);
            }
        }
        unlockFeature(flagIndex);
    }

    /**
     * Unlike unlockFeature, this loads and runs the cinema without checking pendingEnd first.
     */
    public void setTimeScale(byte fills) {
        game.subState.loadCinema(fills);
        game.subState.pendingEnd = true;
        game.subState.update(0.0f);
    }
}
