/*
 * Holds the mutable state of one board tile; UpgradePanel11 reads its levelKey and choice to pick
 * costs and writes timer, targetX and targetY when a build starts.
 */
package ui;

public class TileState
{
    public String levelKey;
    public int startLevel;
    public int baseLevel;
    public boolean done;
    public boolean flagged = false;
    public int count = 1;
    public int cap = 1;
    public boolean visible = false;
    public boolean active = false;
    public boolean locked;
    public boolean marked = false;
    public int mark = 0;
    public int rank = 0;
    public int nextLevel, phase;
    public int progress;
    public int index = -1;
    public long lastTime;
    /**
     * Absolute finish time in milliseconds, set to world.now plus seconds times 1000; 0 means no
     * build is running, which open, refresh and placeUpgrade check.
     */
    public long timer;
    /**
     * Row of the level table used for costs, duration and rewards; -1 stops the panel from
     * opening.
     */
    public int choice = 1;
    public int tier;
    public int slotX, zone;
    /**
     * Index of the unit that works on the tile: targetY selects the squad and targetX the unit in
     * it.
     */
    public int targetX = -1, targetY = -1;
    public boolean stalled = false;
    public boolean glowing = false;
    public long glowStart = 0L;

    /**
     * Copies every field except choice, slotX, zone, targetX, targetY, stalled, glowing and
     * glowStart, which keep the destination's values. A null levelKey throws.
     */
    public void copyTo(final TileState state)
    {
        state.levelKey = new String(this.levelKey);
        state.startLevel = this.startLevel;
        state.baseLevel = this.baseLevel;
        state.done = this.done;
        state.flagged = this.flagged;
        state.count = this.count;
        state.cap = this.cap;
        state.visible = this.visible;
        state.active = this.active;
        state.locked = this.locked;
        state.marked = this.marked;
        state.mark = this.mark;
        state.rank = this.rank;
        state.nextLevel = this.nextLevel;
        state.phase = this.phase;
        state.progress = this.progress;
        state.index = this.index;
        state.lastTime = this.lastTime;
        state.timer = this.timer;
        state.tier = this.tier;
    }
}
