/*
 * Tests a touch point against image bounds, using a hot spot offset from the touch by the marker
 * image's half width and full height. createMarker must run first: it adds the hidden marker to a
 * group and caches its sizes, and without it both offsets stay 0 so the hot spot is the raw touch
 * point. setTouchPoint updates the point before each test, and the public flags hold input state
 * for callers.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class HitArea {
    private GameScreen screen;
    private Image marker;
    public int touchX;
    public int touchY;
    private int markerHeight;
    private int markerHalfWidth;
    private int markerWidth;
    private int markerBoxHeight;
    private int cellX;
    private int cellY;
    private int tapWidth;
    private int tapHeight;
    private float scale;
    public boolean pressed;
    public boolean released;
    public boolean locked;
    public boolean selected;
    public boolean flagged;
    public boolean confirmed;
    public boolean enabled;
    private long timestamp;

    public HitArea(final GameScreen screen, final boolean enabled) {
        this.screen = screen;
        this.pressed = false;
        this.released = false;
        this.locked = false;
        this.selected = false;
        this.flagged = false;
        this.confirmed = false;
        this.enabled = enabled;
        this.timestamp = 0L;
    }

    /**
     * Uses the image's own parent for the offset: the magnitude of the parent's X is always
     * subtracted and the magnitude of its Y always added, e.g. parent X -30 or 30 both lower x by
     * 30. The bounds test is strict, so a hot spot exactly on an edge misses.
     */
    public boolean overlapsImage(final Image image) {
        int x = (int)image.getX();
        int y = (int)image.getY();
        final Actor parent = image.getParent();
        if (parent != null) {
            int n = (int)parent.getX();
            if (n > 0) {
                x -= n;
            }
            else {
                x += n;
            }
            n = (int)parent.getY();
            if (n > 0) {
                y += n;
            }
            else {
                y -= n;
            }
        }
        // the hot spot is the bottom center of the marker, offset from the touch point
        if (this.touchX + this.markerHalfWidth > x && this.touchX + this.markerHalfWidth < x + image.getWidth() && this.touchY + this.markerHeight > y && this.touchY + this.markerHeight < y + image.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Same test as overlapsImage, but the caller supplies the parent; passing null skips the
     * offset.
     */
    public boolean overlapsInGroup(final Image image, Group parent) {
        int x = (int)image.getX();
        int y = (int)image.getY();
        if (parent != null) {
            final int offsetX = (int)parent.getX();
            if (offsetX > 0) {
                x -= offsetX;
            }
            else {
                x += offsetX;
            }
            final int offsetY = (int)parent.getY();
            if (offsetY > 0) {
                y += offsetY;
            }
            else {
                y -= offsetY;
            }
        }
        if (this.touchX + this.markerHalfWidth > x && this.touchX + this.markerHalfWidth < x + image.getWidth() && this.touchY + this.markerHeight > y && this.touchY + this.markerHeight < y + image.getHeight()) {
            return true;
        }
        return false;
    }

    public void setTouchPoint(final int touchX, final int touchY) {
        this.touchX = touchX;
        this.touchY = touchY;
    }

    public void createMarker(final com.badlogic.gdx.graphics.g2d.TextureRegion region, final Group group) {
        (this.marker = new Image(region)).setVisible(false);
        this.marker.setZIndex(5);
        group.addActor(this.marker);
        // Cached so the overlap tests avoid reading the image sizes on every call.
        this.markerHeight = (int)this.marker.getHeight();
        this.markerHalfWidth = (int)(this.marker.getWidth() / 2.0f);
        this.markerWidth = (int)this.marker.getWidth();
        this.markerBoxHeight = (int)this.marker.getHeight();
    }

    public void setSize(final int cellX, final int cellY) {
        this.cellX = cellX;
        this.cellY = cellY;
    }

    public void setTapSize(final int tapWidth, final int tapHeight) {
        this.tapWidth = tapWidth;
        this.tapHeight = tapHeight;
    }

    public void setScale(final float scale) {
        this.scale = scale;
    }
}
