/*
 * Represents one object on a staggered tile map, held by grid cell and layer. createSprite copies
 * a named struct into placement, builds the sprite and an optional underlay image, and stores
 * their screen positions and a tile-shaped hit polygon. The sprite starts hidden and detached;
 * show or setShown(true) adds it to this item's group and the underlay to the map's back layer.
 * reset removes both images and clears derived state, so an item can be rebuilt in place.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Polygon;

public class GridItem {
    private GameScreen screen;
    private Group group;
    public Image sprite;
    private Image overlay;
    private TileBoard map;
    public int width;
    public int height;
    public int screenX;
    public int screenY;
    public boolean active;
    /**
     * Copied from the matching cell of the map's overlay grid, only for unlocked placements whose
     * cell is active.
     */
    public int extraValue;
    /**
     * Vertical distance from the underlay's Y to the sprite's Y, stored once both are placed.
     */
    public int overlayOffset;
    public boolean updated;
    public int layer;
    public String decoration;
    public Polygon hitShape;
    public TileState placement;
    public int gridX;
    public int gridY;

    public GridItem(GameScreen screen, final Group group, final int gridX, final int gridY, final TileBoard map, final int layer) {
        this.active = false;
        this.extraValue = 0;
        this.overlayOffset = 0;
        this.updated = false;
        this.decoration = null;
        this.screen = screen;
        this.group = group;
        this.map = map;
        this.layer = layer;
        this.gridX = gridX;
        this.gridY = gridY;
        // Owned by this item and overwritten by each createSprite through copyTo.
        this.placement = new TileState();
    }

    /**
     * Locked placements use fixed 256-pixel columns, e.g. gridX 3, gridY 2, startLevel 10 gives
     * 768 - 128 + 10 = 650.
     */
    private int computePixelX() {
        int x = this.gridX * 256;
        // even rows are shifted left by half a tile
        if (this.gridY % 2 == 0) {
            x -= 128;
        }
        return x + this.placement.startLevel;
    }

    /**
     * Unlocked items start from the map's column X; a visible placement is centred in the
     * half-tile, e.g. column 500, odd row, width 200 gives 500 + 128 - 100 = 528.
     */
    public int getScreenX() {
        if (this.placement.locked) {
            return this.computePixelX();
        }
        int x = this.map.columnXs[this.gridX];
        if (this.gridY % 2 == 0) {
            x -= 128;
        }
        if (this.placement.visible) {
            x += 128;
            x -= this.width / 2;
        }
        if (this.placement.startLevel != 0) {
            x += this.placement.startLevel;
        }
        return x;
    }

    /**
     * Row Y from the map plus the placement's baseLevel, with no stagger in Y.
     */
    public int getScreenY() {
        return this.map.rowYs[this.gridY] + this.placement.baseLevel;
    }

    /**
     * The order matters: reset clears the old images and hitShape, width is measured before
     * getScreenX reads it, and the hit polygon is always rebuilt here because reset nulls it.
     */
    public void createSprite(final int x, final int y, final int variant, final String structName, final boolean withUnderlay, final byte underlayIndex) {
        this.map.findStruct(structName).copyTo(this.placement);
        this.reset();
        this.sprite = new Image(this.screen.saveManager.atlas3.findRegion(this.placement.levelKey));
        this.sprite.setOrigin(this.sprite.getWidth() / 2.0f, this.sprite.getHeight() / 2.0f);
        this.width = (int)this.sprite.getWidth();
        this.height = (int)this.sprite.getHeight();
        if (withUnderlay) {
            (this.overlay = new Image(this.screen.saveManager.atlas3.findRegion("under-" + underlayIndex))).setX(this.map.tileX(this.gridX, this.gridY) - (this.overlay.getWidth() - 256.0f) / 2.0f);
            this.overlay.setY(this.map.tileY(this.gridX, this.gridY) - this.overlay.getHeight() + 128.0f);
        }
        if (!this.placement.locked) {
            final GridItem gridItem = this.map.overlayGrid.cells[this.gridX][this.gridY];
            if (gridItem.active) {
                this.extraValue = gridItem.extraValue;
            }
        }
        this.sprite.setX(this.getScreenX());
        this.sprite.setY(this.getScreenY());
        this.screenX = (int)this.sprite.getX();
        this.screenY = (int)this.sprite.getY();
        if (this.overlay != null) {
            this.overlayOffset = (int)(this.screenY - this.overlay.getY());
        }
        // Left hidden and unattached until show or setShown(true).
        this.sprite.setVisible(false);
        this.active = true;
        if (this.hitShape == null) {
            // Local outline with vertices (0,0), (256,0), (256,64), (128,128), (0,64), closed back
            // at the origin, placed at the tile's map position.
            this.hitShape = new Polygon(new float[] { 0.0f, 0.0f, 256.0f, 0.0f, 256.0f, 64.0f, 128.0f, 128.0f, 0.0f, 64.0f, 0.0f, 0.0f });
        }
        this.hitShape.setPosition(this.map.tileX(this.gridX, this.gridY), this.map.tileY(this.gridX, this.gridY));
    }

    public void reset() {
        this.overlayOffset = 0;
        this.width = 0;
        this.height = 0;
        this.active = false;
        this.extraValue = 0;
        if (this.sprite != null) {
            this.sprite.clear();
            this.sprite.setVisible(false);
            this.sprite.remove();
            this.sprite = null;
        }
        if (this.overlay != null) {
            this.overlay.setVisible(false);
            this.overlay.remove();
            this.overlay = null;
        }
        this.decoration = null;
        this.hitShape = null;
    }

    /**
     * Requires a prior createSprite, since the sprite is used without a null check.
     */
    public void show() {
        if (this.overlay != null) {
            this.overlay.setVisible(true);
            if (!this.overlay.hasParent()) {
                this.map.backLayer.addActor(this.overlay);
            }
        }
        this.sprite.setVisible(true);
        if (!this.sprite.hasParent()) {
            this.group.addActor(this.sprite);
        }
    }

    /**
     * Does not move hitShape; when both map and cell change, call this before setGridPosition,
     * which positions the polygon with the current map.
     */
    public void setMap(final TileBoard map, final int layer) {
        this.map = map;
        this.layer = layer;
    }

    public void setGridPosition(final int gridX, final int gridY) {
        this.gridX = gridX;
        this.gridY = gridY;
        if (this.hitShape == null) {
            this.hitShape = new Polygon(new float[] { 0.0f, 0.0f, 256.0f, 0.0f, 256.0f, 64.0f, 128.0f, 128.0f, 0.0f, 64.0f, 0.0f, 0.0f });
        }
        this.hitShape.setPosition(this.map.tileX(this.gridX, this.gridY), this.map.tileY(this.gridX, this.gridY));
    }

    /**
     * Marks the item updated even when there is no sprite; hiding detaches the images from their
     * parents, and showing reattaches any that lost one.
     */
    public void setShown(final boolean visible) {
        this.updated = true;
        if (this.sprite != null) {
            this.sprite.setVisible(visible);
            if (this.overlay != null) {
                this.overlay.setVisible(visible);
            }
            if (visible) {
                if (!this.sprite.hasParent()) {
                    this.group.addActor(this.sprite);
                }
                if (this.overlay != null && !this.overlay.hasParent()) {
                    this.map.backLayer.addActor(this.overlay);
                }
            }
            else {
                this.sprite.remove();
                if (this.overlay != null) {
                    this.overlay.remove();
                }
            }
        }
    }
}
