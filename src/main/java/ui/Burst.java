/*
 * Plays a one-shot fan of sixteen sprite particles that spring from a point, travel outward along
 * an upward arc and fade away. The constructor builds and hides the sprites once inside their own
 * group. play resets them, computes each particle's target and delay, then hands the motion to
 * scene2d actions. play raises the active flag and checkFinished lowers it once every particle's
 * action queue is empty, so callers poll checkFinished before treating the burst as free.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Burst {
    public GameScreen game;
    public Group group;
    public boolean active;
    public int index;
    /**
     * All per-particle arrays have 16 slots, one per sprite; dx/dy hold the outward offset and
     * delays the wait before the sprite appears.
     */
    private Image[] particles;
    private float[] startX;
    private float[] startY;
    private float[] dx;
    private float[] dy;
    private float[] delays;

    public Burst(final GameScreen game, final Group root, final int z) {
        this(game, root, z, 1.0F);
    }

    public Burst(final GameScreen game, final Group root, final int z, final float scale) {
        this.particles = new Image[16];
        this.startX = new float[16];
        this.startY = new float[16];
        this.dx = new float[16];
        this.dy = new float[16];
        this.delays = new float[16];
        this.game = game;
        this.group = new Group();
        root.addActor((Actor) this.group);
    // Index 0 puts the burst behind the siblings already in root.
    this.group.setZIndex(0);
    this.index = 0;
        // Each sprite is fitted so its longer side equals maxSize with its aspect kept; a 128x64
        // region at scale 1 becomes 64x32.
        float maxSize = 64.0F * scale;

        int r;

        for (r = 0; r < 16; ++r) {
            if (this.particles[r] != null) {
                this.particles[r].remove();
            }

            this.particles[r] = new Image(game.saveManager.atlas.findRegion("rs-301"));
            float width = this.particles[r].getWidth();
            float h = this.particles[r].getHeight();
            if (width > h) {
                this.particles[r].setWidth(maxSize);
                this.particles[r].setHeight(maxSize / width * h);
            } else {
                this.particles[r].setWidth(maxSize / h * width);
                this.particles[r].setHeight(maxSize);
            }

            this.particles[r].setVisible(false);
            this.particles[r].setZIndex(1000);
            this.particles[r].setScale(0.7F, 0.7F);
            this.group.addActor((Actor) this.particles[r]);
        }

        this.active = false;
    }

    /**
     * Afterwards group and every particle slot hold null, so play and checkFinished must not be
     * called again.
     */
    public void dispose() {

        for (int i = 0; i < 16; ++i) {
            this.particles[i].clearActions();
            this.particles[i].setVisible(false);
            this.particles[i].remove();
            this.particles[i] = null;
        }

        this.group.clearActions();
        this.group.setVisible(false);
        this.group.remove();
        this.group = null;
    }

    /**
     * Any animation still running is cleared first, so calling play mid-burst restarts the burst
     * rather than layering a second one.
     */
    public void play(final int x, final int y, final float radius) {
        this.group.setX(0.0F);
        this.group.setY(0.0F);
        this.group.clearActions();
        int i = 0;

        int z;
    float tmpX;
        for (z = 0; z < 16; ++z) {
            this.startX[z] = (float) x;
            this.startY[z] = (float) y;
        }

        // Directions step 3 degrees from 60 to 105, so the fan opens upward; with radius 100, slot
        // 10 lies at 90 degrees, giving dx 0 and dy 100. Delays grow by about 0.051 s per slot.
        for (z = 0; z < 16; ++z) {
            this.dx[z] = (float) (radius * Math.cos(Math.toRadians(
                    (double) (60.0F + (float) z * 3.0F))));
            this.dy[z] = (float) (radius * Math.sin(Math.toRadians((double) (60.0F
                    + (float) z * 3.0F))));
            this.delays[z] = (float) z * 0.050976563F;
        }

        int n = this.delays.length;

        // shuffle the directions, retrying a few times to avoid near-identical neighbours
        for (z = 0; z < n; ++z) {
            // i is an offset from z, so the swap partner z + i stays within z..15.
            i = this.game.seededRandom.nextInt(n - z);

            for (int w = 0; Math.abs(this.dx[z]
                                             - this.dx[i]) < 17.0F
                                    && w < 6; ++w) {
                i = this.game.seededRandom
                        .nextInt(n - z);
            }

            // Only dx/dy are swapped and delays stay in slot order, so the order of appearance no
            // longer follows the angle.
            tmpX = this.dx[z];
            float tmp = this.dy[z];
            this.dx[z] = this.dx[z + i];
            this.dy[z] = this.dy[z + i];
            this.dx[z + i] = tmpX;
            this.dy[z + i] = tmp;
        }

        for (z = 0; z < 16; ++z) {
            this.particles[z].clearActions();
            this.particles[z].setVisible(false);
            this.particles[z].setScale(0.025F, 0.025F);
            this.particles[z].setColor(1.0F, 1.0F, 1.0F, 1.0F);
            this.particles[z].setX((float) x + this.dx[z] / 7.0F);
            this.particles[z].setY((float) y);
            float waitTime = this.delays[z];
            // Start rotation is 180 to 359 degrees and the end angle n lands 81 to 220 degrees
            // below it, so every particle turns the same way by a random amount.
            i = this.game.seededRandom.nextInt(180) + 180;
            n = this.game.seededRandom
                            .nextInt(140) + i
                            - 180 - 40;
            this.particles[z].setRotation((float) i);
            // Each particle waits its delay times 1.125, then for 1.125 s moves to its target and
            // rotates while growing from 0.025 to full size in 0.28 s, holding 0.56 s and fading
            // in the last 0.28 s.
            this.particles[z]
                    .addAction(Actions.sequence(Actions.visible(false), Actions.delay(waitTime * 1.125F), Actions.visible(true), Actions.parallel(Actions.moveTo((float) x + this.dx[z], (float) y
                                            + this.dy[z], 1.125F), Actions.rotateTo((float) n, 1.125F), Actions.sequence(Actions.scaleTo(1.0F, 1.0F, 0.28125F), Actions.delay(0.5625F), Actions.fadeOut(0.28125F)))));
        }

        this.active = true;
    }

    /**
     * scene2d drops each action when it completes, so this lowers active roughly 2 s after play,
     * once the latest particle's sequence ends.
     */
    public void checkFinished() {
        boolean allDone = true;

        for (int i = 0; i < 16; ++i) {
            if (this.particles[i].hasActions()) {
                allDone = false;
            }
        }

        if (allDone == true) {
            this.active = false;
        }

    }
}
