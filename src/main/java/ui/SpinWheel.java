/*
 * Runs a prize wheel built from three groups, added to the parent in draw order. ringGroup holds
 * the ring and the pointer chip, spinGroup holds up to six symbol markers on a circle and is the
 * part that rotates, and effectGroup holds the reward highlight and two sparkles. All three share
 * one position, so coordinates derived from the ring line up across them. The expected order is
 * setup, setStopIndex, spin, then update every frame until it returns false; after that,
 * celebrate, syncPointer and showReward present the result, and reset clears the effects. The
 * chosen sector comes from the wheel's rotation in fixed 60-degree steps.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Interpolation;

public class SpinWheel {
    private GameScreen game;
    private Group ringGroup;
    private Group spinGroup;
    private Group effectGroup;
    private Image ring;
    /**
     * Six markers are created once and reused; setup shows only the first slotCount, so slotCount
     * must be at most 6.
     */
    private ResourceMarker[] slots;
    private int slotCount;
    /**
     * Holds a copy of each slot's symbol id; landed is read from symbols.
     */
    private int[] results;
    private Color[] slotColors;
    /**
     * Start rotation and sector offset. segmentIndex subtracts both, so at rest the measured angle
     * equals angleOffset.
     */
    public int baseAngle;
    public int angleOffset;
    private float baseRotation;
    /**
     * Last rotation seen by trackRotation, truncated to whole degrees, followed by the degrees
     * turned since the last pointer tick.
     */
    private int lastRotation;
    private int tickAccum;
    /**
     * Seconds since spin began, and the spin's length; update picks the sector 1.25 seconds before
     * targetTime.
     */
    public float elapsed;
    public float targetTime;
    private Image highlight;
    /**
     * Passed to the pointer on each tick; forced to 5 when setup placed a bonus symbol.
     */
    private int stopIndex;
    /**
     * Set once update has picked a sector after the rotation action ends, so that branch runs at
     * most once per spin.
     */
    private boolean resolved;
    /**
     * Sector index under the pointer, -1 until update picks it; landed is the symbol id in that
     * sector.
     */
    public int selected;
    public int landed;
    /**
     * Copy of the pointer chip's value, taken by syncPointer.
     */
    public int pointerValue;
    private NumberChip pointer;
    private Image sparkleA;
    private Image sparkleB;

    public SpinWheel(final GameScreen gameScreen, final Group stage) {
        this.slots = new ResourceMarker[6];
        this.results = new int[6];
        this.slotColors = new Color[6];
        this.resolved = false;
        this.selected = -1;
        this.landed = -1;
        this.pointerValue = 0;
        // hasBonus and symbols are declared further down but are initialized here with the other
        // fields.
        this.hasBonus = false;
        this.symbols = new int[6];
        this.game = gameScreen;
        // Adding the groups in this order draws the markers above the ring and the effects above
        // both.
        this.ringGroup = new Group();
        stage.addActor(this.ringGroup);
        this.spinGroup = new Group();
        stage.addActor(this.spinGroup);
        this.effectGroup = new Group();
        stage.addActor(this.effectGroup);
        this.slotColors[0] = new Color(0.6f, 0.6f, 1.0f, 1.0f);
        this.slotColors[1] = new Color(0.6f, 1.0f, 0.6f, 1.0f);
        this.slotColors[2] = new Color(1.0f, 0.6f, 0.6f, 1.0f);
        this.slotColors[3] = new Color(1.0f, 1.0f, 0.6f, 1.0f);
        this.slotColors[4] = new Color(0.6f, 1.0f, 1.0f, 1.0f);
        this.slotColors[5] = new Color(1.0f, 0.6f, 1.0f, 1.0f);
        for (int i = 0; i < 6; ++i) {
            this.slots[i] = new ResourceMarker(this.game, this.spinGroup);
        }
        this.pointer = new NumberChip(this.game, this.game.saveManager.atlas.findRegion("gamepointer"), this.ringGroup);
        (this.sparkleA = new Image(this.game.saveManager.atlas.findRegion("sp-3d1"))).setWidth(this.sparkleA.getWidth() * 2.5f);
        this.sparkleA.setHeight(this.sparkleA.getHeight() * 2.5f);
        this.sparkleA.setOrigin(this.sparkleA.getWidth() / 2.0f, this.sparkleA.getHeight() / 2.0f);
        (this.sparkleB = new Image(this.game.saveManager.atlas.findRegion("sp-3d1"))).setWidth(this.sparkleA.getWidth());
        this.sparkleB.setHeight(this.sparkleA.getHeight());
        this.sparkleB.setOrigin(this.sparkleB.getWidth() / 2.0f, this.sparkleB.getHeight() / 2.0f);
    }

    // Index of the 60-degree sector currently under the pointer.
    private int segmentIndex() {
        // Example: baseAngle 0, angleOffset 30, rotation -660 after a spin: 690 % 360 = 330, and
        // 330 / 60 gives sector 5.
        int n = (int)Math.round(-((double)this.spinGroup.getRotation() - this.baseAngle - this.angleOffset)) % 360;
        return n / 60;
    }

    // Ticks the pointer once for every 15 degrees the wheel has turned.
    private void trackRotation() {
        // The compound assignment truncates the int sum, and the counter restarts at zero without
        // carrying the excess: 14 stored plus a 3.6-degree step gives 17, which ticks and resets.
        this.tickAccum += Math.abs(this.spinGroup.getRotation() - this.lastRotation);
        this.lastRotation = (int)this.spinGroup.getRotation();
        if (this.tickAccum > 15) {
            this.tickAccum = 0;
            this.pointer.roll(this.stopIndex);
        }
    }

    public void syncPointer() {
        this.pointer.celebrate();
        this.pointerValue = this.pointer.value;
    }

    public void celebrate() {
        // Needs selected to have been set by update; at -1 the array index fails.
        this.slots[this.selected].pulse();
        this.game.saveManager.playSound("minigameplop");
    }

    public void showReward(final int n) {
        // The sparkles are re-added here because reset removes them from the scene.
        if (this.sparkleA.hasParent()) {
            this.sparkleA.remove();
        }
        this.effectGroup.addActor(this.sparkleA);
        this.sparkleA.setScale(0.25f, 0.25f);
        if (this.sparkleB.hasParent()) {
            this.sparkleB.remove();
        }
        this.effectGroup.addActor(this.sparkleB);
        this.sparkleB.setScale(0.25f, 0.25f);
        if (this.highlight != null) {
            this.highlight.clearActions();
            this.highlight.setVisible(false);
            this.highlight.remove();
            this.highlight = null;
        }
        // The region name is the reward number plus 200, so reward 5 loads "rs-205".
        this.highlight = new Image(this.game.saveManager.atlas.findRegion("rs-" + (n + 200)));
        final float width = this.highlight.getWidth();
        final float height = this.highlight.getHeight();
        // Fitted, with its aspect ratio kept, into a square the size of a slot marker, then
        // centered on the ring's middle.
        final float diameter = this.slots[0].getDiameter();
        if (width > height) {
            this.highlight.setWidth(diameter);
            this.highlight.setHeight(diameter / width * height);
        }
        else {
            this.highlight.setWidth(diameter / height * width);
            this.highlight.setHeight(diameter);
        }
        this.highlight.setX(this.ring.getX() + this.ring.getWidth() / 2.0f - this.highlight.getWidth() / 2.0f);
        this.highlight.setY(this.ring.getY() + this.ring.getHeight() / 2.0f - this.highlight.getHeight() / 2.0f);
        // The origin is set after resizing so the scale actions grow around the center.
        this.highlight.setOrigin(this.highlight.getWidth() / 2.0f, this.highlight.getHeight() / 2.0f);
        this.effectGroup.addActor(this.highlight);
        this.highlight.setColor(1.0f, 1.0f, 1.0f, 0.0f);
        // Fades in while swinging up to twice its size over half a second, then returns to normal
        // size in 0.0625 seconds.
        this.highlight.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0.25f), Actions.scaleTo(2.0f, 2.0f, 0.5f, Interpolation.swingOut)), Actions.scaleTo(1.0f, 1.0f, 0.0625f, Interpolation.swingOut)));
        this.sparkleA.setX(this.highlight.getX() + this.highlight.getWidth() / 2.0f - this.sparkleA.getWidth() / 2.0f);
        this.sparkleA.setY(this.highlight.getY() + this.highlight.getHeight() / 2.0f - this.sparkleA.getHeight() / 2.0f);
        this.sparkleB.setX(this.sparkleA.getX());
        this.sparkleB.setY(this.sparkleA.getY());
        // Both sparkles grow from quarter scale and turn forever in opposite directions, one full
        // turn every 7 seconds.
        this.sparkleA.addAction(Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.5f), Actions.forever(Actions.rotateBy(360.0f, 7.0f))));
        this.sparkleB.addAction(Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 0.5f), Actions.forever(Actions.rotateBy(-360.0f, 7.0f))));
        this.sparkleA.setVisible(true);
        this.sparkleB.setVisible(true);
        this.pointer.fadeOut();
    }

    public int getCenterX() {
        // Ring center in the parent's coordinates; this relies on setup placing the ring at the
        // group's origin.
        return (int)(this.ringGroup.getX() + this.ring.getWidth() / 2.0f);
    }

    public int getCenterY() {
        return (int)(this.ringGroup.getY() + this.ring.getHeight() / 2.0f);
    }

    public void reset() {
        // Clears only the reward effects and the pick. The ring, markers and landed stay as they
        // are, and showReward puts the sparkles back.
        this.pointer.reset();
        if (this.highlight != null) {
            this.highlight.clearActions();
            this.highlight.setVisible(false);
            this.highlight.remove();
            this.highlight = null;
        }
        this.sparkleA.clearActions();
        this.sparkleA.setVisible(false);
        this.sparkleA.remove();
        this.sparkleB.clearActions();
        this.sparkleB.setVisible(false);
        this.sparkleB.remove();
        this.tickAccum = 0;
        this.selected = -1;
        this.elapsed = 0.0f;
    }

    private static final float[] SPACINGS;
    private static final int[] SYMBOL_IDS;
    private int[] symbols;
    private boolean hasBonus;

    public void setStopIndex(int n) {
        // A bonus from setup overrides the caller's index with 5, so this call must follow setup
        // for the same round.
        this.stopIndex = (hasBonus ? 5 : n);
    }

    public void setVisible(final boolean visible) {
        this.ringGroup.setVisible(visible);
        this.spinGroup.setVisible(visible);
        this.effectGroup.setVisible(visible);
    }

    /**
     * Rebuilds the wheel for one round: marker symbols, sizes, positions and start rotation. round
     * is the starting index into SYMBOL_IDS, so it must be 0 to 6.
     */
    public void setup(final int x, final int y, final int size, final int slotCount, final int baseAngle, final int angleOffset, final int rotationIndex, final int round, final int roundCount, final float baseRotation) {
        this.slotCount = slotCount;
        this.baseAngle = baseAngle;
        this.angleOffset = angleOffset;
        this.baseRotation = baseRotation;
        // The previous ring is removed so that repeated setup calls do not stack ring images.
        if (this.ring != null) {
            this.ring.clearActions();
            this.ring.setVisible(false);
            this.ring.remove();
            this.ring = null;
        }
        this.ring = new Image(this.game.saveManager.atlas.findRegion("gamering"));
        this.ring.setOrigin(this.ring.getWidth() / 2.0f, this.ring.getHeight() / 2.0f);
        this.ringGroup.addActor(this.ring);
        this.ring.setX(0.0f);
        this.ring.setY(0.0f);
        this.ring.setZIndex(1);
        // Places the pointer chip at the ring center.
        this.pointer.setX((int)(this.ring.getX() + this.ring.getWidth() / 2.0f - this.pointer.getHeight() / 2));
        this.pointer.setY((int)(this.ring.getY() + this.ring.getHeight() / 2.0f - this.pointer.getWidth() / 2));
        this.pointer.setRotationIndex(rotationIndex);
        this.ring.setZIndex(0);
        this.pointer.setZ(5);
        // Angle between slots in whole degrees from integer division, for example 72 for five
        // slots.
        final float n4 = (float)(360 / slotCount);
        final float n5 = (int)(size * 0.87f);
        // Example: size 400 and six slots give n5 348, spacing 348 / 3 = 116, radius (348 - 116) /
        // 2 + 12 = 128, and marker size 104.
        final float spacing = n5 / SpinWheel.SPACINGS[slotCount];
        final float n6 = (n5 - spacing) / 2.0f + 12.0f;
        final float n7 = spacing * 0.9f;
        // Slots take consecutive ids starting at round and wrapping, so round 5 with four slots
        // gives 105, 106, 100, 101.
        int next = round;
        for (int i = 0; i < slotCount; ++i) {
            this.symbols[i] = SpinWheel.SYMBOL_IDS[next++];
            if (next == SpinWheel.SYMBOL_IDS.length) {
                next = 0;
            }
        }
        this.hasBonus = false;
        boolean buildingBonus = false;
        // On the last round a bonus symbol may replace one of the slots.
        if (round == roundCount - 1 && this.game.random.nextInt(100) > 50) {
            // nextInt(100) > 50 passes on 51..99, which is 49 chances in 100. Then a 20-in-100
            // roll puts symbol 191 in a random slot; otherwise a separate 20-in-100 roll goes on
            // to the grid check.
            if (this.game.random.nextInt(100) < 20) {
                this.hasBonus = true;
                this.symbols[this.game.random.nextInt(slotCount)] = 191;
            }
            else if (this.game.random.nextInt(100) < 20) {
                boolean b = false;
                // Scans a 25-by-56 grid for a placed cell whose levelKey is "sp-1" and stops at
                // the first match; symbol 190 is used only if one is found.
                for (int i = 0; i < 56; ++i) {
                    for (int j = 0; j < 25; ++j) {
                        final Cell2 placedBuilding = this.game.world.tileGrid.cells[j][i];
                        if (placedBuilding.placed && placedBuilding.data.levelKey.equals("sp-1")) {
                            b = true;
                            break;
                        }
                    }
                    if (b) {
                        break;
                    }
                }
                if (b) {
                    this.hasBonus = true;
                    this.symbols[this.game.random.nextInt(slotCount)] = 190;
                    buildingBonus = true;
                }
            }
        }
        // This check runs on every round, and its random slot can be the one that just received
        // 191, replacing it.
        if (!buildingBonus && this.game.randomizer.counts[190] < 3 && this.game.game.isAvailable()) {
            this.hasBonus = true;
            this.symbols[this.game.random.nextInt(slotCount)] = 190;
        }
        for (int n8 = 0; n8 < slotCount; ++n8) {
            final int symbol = (this.results[n8] = this.symbols[n8]);
            this.slots[n8].show(symbol, 100, (int)n7, true, n8);
            // Each marker sits on a circle of radius n6 around the ring center at angle n4 *
            // index, in spinGroup coordinates, which match the ring's because the groups share x
            // and y.
            this.slots[n8].setPosition((int)(Math.cos(Math.toRadians(n4 * n8)) * n6 + this.ring.getX() + this.ring.getWidth() / 2.0f), (int)(Math.sin(Math.toRadians(n4 * n8)) * n6 + this.ring.getY() + this.ring.getHeight() / 2.0f));
        }
        this.ringGroup.setX(x);
        this.ringGroup.setY(y);
        this.spinGroup.setX(x);
        this.spinGroup.setY(y);
        // A pivot at the ring center makes rotation turn the markers around the wheel's middle.
        this.spinGroup.setOrigin(this.ring.getX() + this.ring.getWidth() / 2.0f, this.ring.getY() + this.ring.getHeight() / 2.0f);
        this.effectGroup.setX(x);
        this.effectGroup.setY(y);
        this.spinGroup.setRotation(baseAngle);
        // The ring lives in ringGroup, so it is turned by hand here and in update, baseRotation
        // ahead of the markers.
        this.ring.setRotation(baseRotation + baseAngle);
        // Starting lastRotation at the start angle keeps the first tick from counting the whole
        // initial rotation.
        this.lastRotation = baseAngle;
        for (int i = 0; i < slotCount; ++i) {
            // Counter-rotation keeps each marker upright while the group turns.
            this.slots[i].group.setRotation(-this.spinGroup.getRotation());
        }
        this.pointer.reset();
        if (this.highlight != null) {
            this.highlight.setVisible(false);
        }
        if (this.sparkleA != null) {
            this.sparkleA.setVisible(false);
        }
        if (this.sparkleB != null) {
            this.sparkleB.setVisible(false);
        }
    }

    public void spin(final int n) {
        // Turns 600 to 900 degrees clockwise in 60-degree steps, so the wheel always ends a whole
        // number of sectors from where it began; 720, for instance, brings it back to its start
        // angle.
        final int n2 = 600 + this.game.random.nextInt(6) * 60;
        // Duration is n + 9 seconds with cubic ease-out; the pointer spins four turns backward and
        // finishes 2 seconds earlier.
        this.targetTime = n + 9.0f;
        this.spinGroup.addAction(Actions.rotateBy((float)(-n2), this.targetTime, Interpolation.pow3Out));
        this.pointer.spin(-1440.0f, this.targetTime - 2.0f);
        this.resolved = false;
        this.selected = -1;
        this.elapsed = 0.0f;
    }

    public boolean update(final float n) {
        this.elapsed += n;
        if (this.spinGroup.hasActions()) {
            // While the rotation action runs, the ring and the marker icons follow spinGroup's
            // angle every frame.
            this.ring.setRotation(this.baseRotation + this.spinGroup.getRotation());
            for (int i = 0; i < this.slotCount; ++i) {
                this.slots[i].group.setRotation(-this.spinGroup.getRotation());
            }
            // The sector is fixed 1.25 seconds before the end while the wheel is still slowing;
            // after that the pointer stops ticking.
            if (this.selected == -1 && this.elapsed > this.targetTime - 1.25f) {
                this.landed = this.symbols[this.selected = this.segmentIndex()];
            }
            if (this.selected == -1) {
                this.trackRotation();
            }
            return true;
        }
        // Runs when the rotation ended before elapsed reached the early pick; this path sets
        // selected but leaves landed unchanged.
        if (!this.resolved && this.selected == -1) {
            this.selected = this.segmentIndex();
            this.resolved = true;
        }
        return false;
    }

    static {
        // SPACINGS is indexed by slotCount and entry 0 is not used; SYMBOL_IDS is the cycle of ids
        // setup draws from.
        SPACINGS = new float[] { 0.0f, 1.0f, 2.0f, 2.154f, 2.414f, 2.701f, 3.0f, 3.304f };
        SYMBOL_IDS = new int[] { 100, 101, 102, 103, 104, 105, 106 };
    }
}
