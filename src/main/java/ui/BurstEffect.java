/*
 * Animates eight particle images that fly outward from a point in a ring using scene2d actions.
 * Particles are relaunched as they finish for as long as enabled is true. start sets the origin
 * and radius and computes eight destinations 45° apart at three quarters of the radius. It then
 * launches every particle with a random stagger. update, called each frame, relaunches idle
 * particles and maintains allDone. stopAll halts and hides the particles; clear also removes and
 * nulls them, so createParticles must run before any other method uses them again.
 */
package ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class BurstEffect {
    public Group group;
    private Image[] particles = new Image[8];
    private float[] startX = new float[8];
    private float[] startY = new float[8];
    /**
     * Destination of each particle relative to the origin, filled by start.
     */
    private float[] offsetX = new float[8];
    private float[] offsetY = new float[8];
    private boolean[] active = new boolean[8];
    private float angleStep;
    private int originX;
    private int originY;
    private float radius;
    private float distance;
    private float delay;
    public int hitCount, cycleCount;
    private int startRotation;
    private int endRotation;
    public boolean enabled, allDone;
    public GameScreen game;
    public int selectedIndex;

    public BurstEffect( GameScreen game, Group parentGroup) {
        this.game = game;
        group = new Group();
        parentGroup.addActor( group);
        createParticles();
        enabled = true;
        allDone = false;
        selectedIndex = -1;
        hitCount = 0;
        cycleCount = 0;
    }

    public void start( int startX, int startY, float inRadius) {
        this.originX = startX;
        this.originY = startY;
        this.radius = inRadius;
        this.selectedIndex = -1;
        this.hitCount = 0;
        this.cycleCount = 0;
        group.setX( 0); group.setY( 0);
        group.clearActions();
        int i;
        for (i = 0; i < 8; i++) {
            this.startX[i] = originX;
            this.startY[i] = originY;
            this.active[i] = false;
        }
        this.angleStep = 360f / 8; // the space between each particle
        // For example, a radius of 100 gives a distance of 75, so particle 2, at 90°, ends about
        // (0, 75) from the origin.
        this.distance = 0.75f * this.radius;
        for (i = 0; i < 8; i++) {
            this.offsetX[i] = (float)(this.distance * Math.cos( Math.toRadians( this.angleStep * i)));
            this.offsetY[i] = (float)(this.distance * Math.sin( Math.toRadians( this.angleStep * i)));
        }
        for (i = 0; i < 8; i++) {
            launchParticle( i, true);
        }
        // The hint buttons are refreshed after every start.
        game.level.hints.refreshButtons();
    }

    private void launchParticle( int index, boolean isBegin) {
        particles[index].clearActions();
        particles[index].setZIndex( 0);
        particles[index].setVisible( false);
        particles[index].setScale( 0.025f, 0.025f);
        particles[index].setColor( 0.5f, 1f, 0.5f, 1);
        particles[index].setX( originX); particles[index].setY( originY);
        // Per-launch extra delay from 0 to 0.495 s in steps of 0.005; it is also subtracted from
        // the hold before the fade.
        delay = ( game.seededRandom.nextInt( 100) / 100f) * 0.5f;
        // The start angle falls in 180 to 359 degrees, and the end angle within -180 to +179
        // degrees of it.
        startRotation = 180 + game.seededRandom.nextInt( 180);
        endRotation = startRotation + game.seededRandom.nextInt( 360) - 180;
        particles[index].setRotation( startRotation);
        // Only the first launch from start adds a random stagger of up to 1 s, so the initial
        // burst does not appear all at once.
        float iniDelay = ( isBegin) ? game.seededRandom.nextFloat(): 0;
        // After the delays, the move and rotation last 1 s, while the scale branch takes 0.25 +
        // (0.5 - delay) + 0.25 = 1 - delay s; since delay is at most 0.495, the 1 s move decides
        // when the particle is hidden.
        particles[index].addAction( sequence( visible( false), delay( iniDelay), delay( delay * 1f),
                        visible( true) , parallel( moveTo( originX + offsetX[index], originY + offsetY[index], 1f),
                        rotateTo( endRotation, 1f), sequence( scaleTo( 0.45f, 0.45f, 0.25f),
                                delay( (0.5f - delay) * 1f), fadeOut(  0.25f))), visible( false)));
    }
    
    public void stopAll() {
        for (int i = 0; i < 8; i++) {
            particles[i].clearActions();
            particles[i].setVisible( false);
        }
    }

    public void clear() {
        for (int i = 0; i < 8; i++) {
            particles[i].clearActions();
            particles[i].setVisible( false);
            // The array slots become null, so update, start and stopAll would fail until
            // createParticles refills them.
            particles[i].remove();
            particles[i] = null;
        }
    }
    
    public void createParticles() { // puts actors in the input group and later refers to them for animation
        for (int i = 0; i < 8; i++) {
            // A previous image is removed first, so repeated calls do not leave stray actors in
            // the group.
            if (particles[i] != null) particles[i].remove();
            particles[i] = new Image( game.saveManager.atlas.findRegion("rs-301"));
            particles[i].setVisible( false);
            particles[i].setZIndex( 0);
            particles[i].setScale( 0.7f, 0.7f);
            group.addActor( particles[i]);
        }
    }

    /**
     * Call each frame. A particle with no actions is relaunched while enabled; allDone is true only
     * when every particle is idle.
     */
    public void update() {
        allDone = true;
        for (int i = 0; i < 8; i++) {
            if (!particles[i].hasActions()) {
                // When enabled, idle particles are relaunched and allDone stays false; only after
                // enabled is cleared can allDone become true, once every particle has finished.
                if (!enabled) continue;
                launchParticle( i, false);
            }
            allDone = false;
        }

    }
}
