/*
 * Fires a ring of 40 image particles outward from one point, then reports when they have all
 * played out. The constructor adds a child group under the given root and fills it with hidden
 * images. burst resets the shared per-particle arrays and counters, queues a delayed fly-out,
 * spin, grow and fade on every image, and sets active. checkFinished is polled afterwards: it
 * clears active once each image is done, then hides everything. clearImages removes and nulls
 * every image, so createImages must run again before burst, hideAll or checkFinished is used.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ParticleBurst {

    private Image[] images;
    private float[] startX, startY;
    private float[] velX, velY;
    private boolean[] finished;
    public boolean active;
    public boolean idle;
    public int index, counter, phase;
    public Group root;
    public GameScreen game;

    public ParticleBurst(GameScreen game, Group root) {
        this.idle = true;
        this.images = new Image[40];
        this.startX = new float[40];
        this.startY = new float[40];
        this.velX = new float[40];
        this.velY = new float[40];
        this.finished = new boolean[40];
        this.game = game;
        // The particles live in their own group, so burst can reset its position and clear its
        // actions without touching the caller's root; it must be assigned before createImages adds
        // images to it.
        root.addActor((this.root = new Group()));
        this.createImages();
        this.active = false;
        this.index = -1;
        this.counter = 0;
        this.phase = 0;
    }

    private void hideAll() {
        this.idle = true;
        for(int i=0; i<40; i++) {
            this.images[i].clearActions();
            this.images[i].setVisible(false);
        }
    }

    public void burst(int xx, int yy, float speed, float delay, float style) {

        this.idle = false;
        this.index = -1;
        this.counter = 0;
        this.phase = 0;
        this.root.setX(0.0f);
        this.root.setY(0.0f);
        this.root.clearActions();

        int mode = (int)style;

        // The ring radius is speed times style, and a style of 0 keeps speed unchanged: speed 100
        // with style 1.5 gives 150.
        float targetSpeed = (style != 0) ? speed * style : speed;
        // The tint is used only when (int)style is non-zero, so any style below 1 keeps particles
        // white. With style 1 the tint is 1.0; with style 2 it is 1 + 0.4125 = 1.4125.
        float colorStyle = 1.0f - (1.0f - style) * 0.4125f;

        for(int i=0; i<40; i++) {
            this.startX[i] = xx;
            this.startY[i] = yy;

            this.finished[i] = false;
        }

        // Spread the particles evenly around a circle, 9 degrees apart
        for(int i=0; i<40; i++) {
            // Each velocity is the offset a particle reaches at the end of its one-second moveTo,
            // not a per-frame speed.
            this.velX[i] = (float)(targetSpeed * Math.cos(Math.toRadians(9 * i)));
            this.velY[i] = (float)(targetSpeed * Math.sin(Math.toRadians(9 * i)));
        }

        for(int i=0; i<40; i++) {

            this.images[i].clearActions();
            this.images[i].setVisible(false);

            // Every image restarts at scale 0.025, which checkFinished uses to tell a particle
            // that has not grown yet from one that has played out.
            this.images[i].setScale(0.025f, 0.025f);
            if(mode == 0) {
                this.images[i].setColor(1.0f, 1.0f, 1.0f, 1.0f);
            } else {
                this.images[i].setColor(colorStyle, colorStyle, colorStyle, 1.0f);
            }
            this.images[i].setX(xx);
            this.images[i].setY(yy);

            // scatterTime runs from 0 to 0.495 in steps of 0.01. The fade is delayed by 0.5 minus
            // that, so starts are staggered but every fade ends together. With scatterTime 0.3, a
            // particle appears at delay + 0.3 and fades from delay + 0.75 to delay + 1.0.
            float scatterTime = (this.game.seededRandom.nextInt(100) / 100.0f) * 0.5f;
            // The start angle is 180 to 359, and the end angle is 0 to 538, so a particle can turn
            // up to about half a circle either way.
            int rotation1 = 180 + this.game.seededRandom.nextInt(180);
            int rotation2 = rotation1 - 180 + this.game.seededRandom.nextInt(360);
            this.images[i].setRotation(rotation1);

            this.images[i].addAction(
                    Actions.sequence(
                            Actions.visible(false),
                            Actions.delay(delay),
                            Actions.delay(scatterTime * 1.0f),
                            Actions.visible(true),
                            Actions.parallel(
                                    Actions.moveTo(xx + this.velX[i], yy + this.velY[i], 1.0f),
                                    Actions.rotateTo(rotation2, 1.0f),
                                    Actions.sequence(
                                            Actions.scaleTo(0.5f, 0.5f, 0.25f),
                                            Actions.delay((0.5f - scatterTime) * 1.0f),
                                            Actions.fadeOut(0.25f)
                                    )
                            ),
                            Actions.visible(false)
                    )
            );

        }

        // active is set only after every image has its sequence, so checkFinished treats the burst
        // as running from here on.
        this.active = true;

    }

    public void clearImages() {
        for(int i=0; i<40; i++) {
            this.images[i].clearActions();
            this.images[i].setVisible(false);
            // After this loop every slot is null, so createImages must run before the images are
            // used again.
            this.images[i].remove();
            this.images[i] = null;
        }
    }

    public void createImages() {
        for(int i=0; i<40; i++) {
            // An old image is removed from its parent before it is replaced, so calling
            // createImages again does not leave stale actors in the group.
            if(this.images[i] != null) {
                this.images[i].remove();
            }
            this.images[i] = new Image(this.game.saveManager.atlas.findRegion("rs-301"));
            this.images[i].setVisible(false);
            this.images[i].setZIndex(1000);
            this.images[i].setScale(0.7f, 0.7f);
            this.root.addActor(this.images[i]);
        }
    }

    public void checkFinished() {
        boolean isFinished = true;
        for(int i=0; i<40; i++) {
            // An image that has grown and then been hidden counts as done, even if its actions
            // have not been removed yet.
            boolean done = this.images[i].getScaleX() != 0.025f && !this.images[i].isVisible();
            // An image still counts as running while it has actions and is not yet marked done.
            if(this.images[i].getActions().size != 0 && !done) {
                isFinished = false;
            }
        }
        if(isFinished) {
            this.active = false;
        }
        // This also runs when active was already false, so polling before any burst simply hides
        // all images again.
        if(!this.active) {
            this.hideAll();
        }
    }

}
