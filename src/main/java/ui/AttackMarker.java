/*
 * Places a pulsing ground-target image on one grid cell and, once expireTime passes, sends a
 * creature to that cell. The first constructor finds a cell near the centre of the visible view
 * and sets a 15000 ms deadline. The second restores a given cell, variant and deadline. update is
 * called each tick with elapsed seconds and returns started. Through it the target pulses until
 * the deadline, startAttack spawns the creature, and a sound plays after a timer. When the
 * creature reaches stage 4 it holds for 5000 ms, then moves in mode 0, and the marker cancels once
 * the creature's body stops animating.
 */
package ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Marks a ground target, then sends a creature to attack it once expireTime passes. Times are
 * compared with world.now, in milliseconds.
 */
public class AttackMarker {
    private GameScreen game;
    public CellIndex tile;
    private Image targetImage;
    private int variant;
    private CreatureActor attackUnit;
    public boolean started = false, attacking = false;
    private long holdUntil = 0;
    private boolean reached = false;
    private float timeLimit = 2.25f, elapsed = 0;
    private boolean fired = false;
    public long expireTime;

    public AttackMarker( GameScreen game) {
        this.game = game;
        // The positioner is created only when absent, so later markers reuse the same instance.
        if (this.game.world.positioner == null) this.game.world.positioner = new TargetFinder( this.game);
        // Searches from the middle of the visible area, using integer division; for example
        // viewCol 10 and visibleCols 9 give column 14.
        tile = this.game.world.positioner.findNearestIdleUnit( this.game.world.viewCol + this.game.world.visibleCols / 2,
                this.game.world.viewRow + this.game.world.visibleRows / 2);
        // A row of -1 means no cell was found; returning here leaves started false and creates no
        // target image.
        if (tile.row == -1 || this.game.isFlagged) return;
        this.game.level.board.hideHighlights();
        started = true;
        expireTime = this.game.world.now + 15000;
        // The variant, 0 to 2, selects the badge, the "groundtarget-" atlas region, the slot
        // colour restored on timeout and the creature's paint.
        this.variant = this.game.seededRandom.nextInt( 3);
        Cell2 cell = this.game.world.tileGrid.cells[tile.row][tile.col];
        cell.data.index = variant;
        cell.showTargetBadge( variant, true, true);
        showTarget();
        this.game.level.focusCamera( tile.row, tile.col);
        this.game.gameState.show( this.game.settings.tealText + " " + this.game.settings.whiteDText);
    }

    /**
     * Restores a marker from stored values: there is no positioner search and no random variant,
     * and the highlights are not hidden.
     */
    public AttackMarker( GameScreen game, int row, int col, int inVariant, long inExpireTime) {
        this.game = game;
        // Without a world nothing is set up and started stays false.
        if (this.game.world == null) return;
        tile = new CellIndex( row, col);
        if (tile.row == -1) return;
        started = true;
        this.variant = inVariant;
        this.expireTime = inExpireTime;
        Cell2 cell = this.game.world.tileGrid.cells[tile.row][tile.col];
        cell.data.index = variant;
        cell.showTargetBadge( variant, true, true);
        showTarget();
        this.game.level.focusCamera( tile.row, tile.col);
        this.game.gameState.show( this.game.settings.tealText + " " + this.game.settings.whiteDText);
    }

    /**
     * Resets the sound timer to 2.25 s each time a target is shown; the image sits 4 px above the
     * tile origin.
     */
    private void showTarget() {
        game.resourceState.startTime = game.world.now;
        targetImage = new Image( game.saveManager.atlas.findRegion("groundtarget-" + variant));
        targetImage.setOrigin( targetImage.getWidth() / 2, targetImage.getHeight() / 2);
        game.world.hintLayer.addActor( targetImage);
        targetImage.setX( game.world.tileX( tile.row, tile.col)); targetImage.setY( 4 + game.world.tileY( tile.row, tile.col));
        pulseTarget();
        fired = false;
        elapsed = 0;
        timeLimit = 2.25f;
    }

    private void pulseTarget() {
        // pulseTarget runs on many ticks, so it skips while the previous pulse is still animating,
        // letting one cycle finish before the next begins.
        if (targetImage.hasActions()) return;
        targetImage.setScale( 0.125f, 0.125f);
        targetImage.setColor( 1,1,1,1);
        // The image grows from 1/8 to 2x over 2.5 s while fading out from 0.85 s for 1.65 s, so
        // both end together at 2.5 s.
        targetImage.addAction( parallel( sequence( delay( 0.85f), fadeOut( 1.65f)), scaleTo( 2f, 2f, 2.5f)));
    }
    
    public boolean update( float elapsedTime) {
        // This timeout is reached only if startAttack did not set attacking at the deadline, for
        // example when the world or overlay layer was missing.
        if (!attacking && game.world.now > expireTime + 5000) {
            targetImage.clear(); targetImage.setVisible( false); targetImage.remove();
            game.world.tileGrid.cells[tile.row][tile.col].mainImage.setColor( game.slotColors[variant]);
            cancel();
            return (started = false);
        }
        if (!attacking && game.world.now > expireTime) startAttack();
        // costTo is treated as seconds ahead of the deadline; a result of 2.5 triggers this 2500
        // ms before expireTime, once only.
        if (!reached && game.world.now > expireTime - (long) (1000 * game.level.costTo( tile.row, tile.col))) {
            reached = true;
            game.level.stopEffects();
            game.level.focusCamera( tile.row, tile.col);
        }
        if (attacking) {
            attackUnit.update( elapsedTime);
            // elapsed accumulates tick times, and the sound fires once after timeLimit: 2.25 s at
            // first, then 3.45 s after the creature turns back.
            if (!fired && (float)(elapsed += elapsedTime) > timeLimit) {
                fired = true;
                game.saveManager.playSound( "" + PetView.petOrder[2] + "-" + game.seededRandom.nextInt( PetView.chatterCounts[ PetView.petOrder[2]]));
            }
        }
        // The target keeps pulsing before the attack starts, and while the creature is at stage 0
        // in mode 4.
        if ((attackUnit != null && attackUnit.currentStage == 0 && attackUnit.mode == 4) || !attacking) pulseTarget();
        if (attacking && attackUnit.currentStage == attackUnit.mode) {
            if (attackUnit.mode == 4) {
                // On the first matching tick a hold of 5000 ms begins; once it passes, the
                // creature moves in mode 0 and the sound timer rearms.
                if (holdUntil == 0) holdUntil = game.world.now + 5000;
                else if (game.world.now > holdUntil) {
                    attackUnit.startMove( tile.row, tile.col, 0);
                    fired = false;
                    elapsed = 0;
                    timeLimit = 3.45f;
                }
            } else if (!attackUnit.bodyGroup.hasActions()) {
                cancel();
                attacking = false;
                started = false;
            }
        }
        return started;
    }

    public void startAttack() {
        if (tile.row == -1) return;
        if (game.world == null || game.world.overlayLayer == null) { started = false; return; }
        attackUnit = new CreatureActor( game, game.world.overlayLayer, 5, game.world);
        // Mode 4 is the move the hold logic in update waits for.
        attackUnit.startMove( tile.row, tile.col, 4);
        attackUnit.setPaint( variant);
        attacking = true;
    }

    public void cancel() { // clear the image out of the level and dispose creature
        if (targetImage != null) {
            targetImage.clear();
            targetImage.setVisible( false);
            targetImage.remove();
        }
        if (attackUnit != null) attackUnit.dispose();
        // tile becomes null here, so update must not be called again after cancel or after it has
        // returned false.
        tile = null;
    }
}
