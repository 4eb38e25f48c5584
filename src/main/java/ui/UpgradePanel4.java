/*
 * Runs a pop-up panel for one grid tile that offers either a timed upgrade or a clean action, paid
 * in resources or with a speed-up resource. The constructor builds the frame images and widgets
 * into two groups. show() refreshes the cost texts and picks showTimedPanel or showCleanPanel.
 * Each of these sizes the background through positionPanel and resizeBackground, lays out one pair
 * of buttons, and then attaches the groups to the stage. update() polls the buttons on each call
 * and closes the panel on cancel or on a tap outside it. The pay paths end in completeTimedTile or
 * completeCleanTile; the selectedRow, selectedCol and paidBySpeed fields carry state between these
 * steps.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

public class UpgradePanel4 {
    /**
     * topGroup holds the frame and dark inner images, and bottomGroup holds the buttons, labels
     * and side images. Both are on the stage only between setPanelVisible(true) and
     * setPanelVisible(false).
     */
    public Group topGroup;
    public Group bottomGroup;
    private GameScreen screen;
    private Stage stage;
    private com.badlogic.gdx.scenes.scene2d.ui.Image topBgImage;
    private com.badlogic.gdx.scenes.scene2d.ui.Image middleBgImage;
    private com.badlogic.gdx.scenes.scene2d.ui.Image bottomBgImage;
    private com.badlogic.gdx.scenes.scene2d.ui.Image darkTopImage;
    private com.badlogic.gdx.scenes.scene2d.ui.Image darkMiddleImage;
    private com.badlogic.gdx.scenes.scene2d.ui.Image darkBgBottomImage;
    public BitmapLabel titleLabel;
    private WrappedLabel descLabel;
    private CardWidget upgradeButtonPrimary;
    private CardWidget upgradeButtonSecondary;
    private CardWidget speedButtonPrimary;
    private CardWidget speedButtonSecondary;
    private UpgradeButton startButton;
    private Button cancelButton;
    private com.badlogic.gdx.scenes.scene2d.ui.Image darkFlipImage;
    private com.badlogic.gdx.scenes.scene2d.ui.Image leftSideImage;
    private com.badlogic.gdx.scenes.scene2d.ui.Image rightSideImage;
    /**
     * Mirrors the last argument passed to setPanelVisible.
     */
    public boolean panelVisible = false;
    /**
     * Set only by showTimedPanel and cleared on hide. update() reads it to decide whether to poll
     * the primary (timed) button pair or the secondary (clean) pair, and whether to refresh the
     * countdown title.
     */
    private boolean upgradeActive = false;
    /**
     * True only for the length of a completeTimedTile or completeCleanTile call made from the
     * start button. The complete methods then skip the normal resource charge, because resource
     * 302 has already been spent.
     */
    private boolean paidBySpeed = false;
    /**
     * Cached Y of the bottom frame image, refreshed after each layout. The constructor reads it
     * through getBottomBgY to place the cancel button.
     */
    private float bottomBgY;
    /**
     * Full panel height. positionPanel recomputes it and uses it for the lower screen clamp.
     */
    private int panelGap;
    /**
     * The tile the panel acts on. The show methods and complete methods write these fields, and
     * update and the pay methods read them to find the tile's cost data.
     */
    private int selectedRow;
    private int selectedCol;

    public UpgradePanel4(GameScreen screen, Stage stage) {
        this.screen = screen;
        this.stage = stage;
        this.topGroup = new Group();
        this.bottomGroup = new Group();
        
        // Top background image
        this.topBgImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(this.screen.saveManager.atlas.findRegion("upgradebgt"));
        this.topGroup.addActor(this.topBgImage);
        this.topBgImage.setZIndex(0);
        
        // Main background image
        this.middleBgImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(this.screen.saveManager.atlas.findRegion("upgradebgm"));
        this.topGroup.addActor(this.middleBgImage);
        this.middleBgImage.setZIndex(1);
        
        // Bottom background image
        this.bottomBgImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(this.screen.saveManager.atlas.findRegion("upgradebgb"));
        this.topGroup.addActor(this.bottomBgImage);
        // topBgImage is given z-index 2 and then 0. Its X centres it on the camera width, and its
        // Y leaves a gap of 2% of its height below the 720-unit top; for example, a height of 100
        // gives y = 618.
        this.topBgImage.setZIndex(2);
        this.topBgImage.setX((float)(this.screen.camera.width / 2) - this.topBgImage.getWidth() / 2.0F);
        this.topBgImage.setY(720.0F - this.topBgImage.getHeight() * 1.02F);
        this.topBgImage.setZIndex(0);
        // bottomBgImage has not been moved yet, so these values come from its starting Y.
        // positionPanel recomputes panelGap before it is used.
        this.bottomBgY = this.bottomBgImage.getY();
        this.panelGap = (int)(this.topBgImage.getY() - this.bottomBgImage.getY());
        
        // Dark background images
        this.darkTopImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(this.screen.saveManager.atlas.findRegion("darkbgt"));
        this.topGroup.addActor(this.darkTopImage);
        this.darkMiddleImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(this.screen.saveManager.atlas.findRegion("darkbgm"));
        this.topGroup.addActor(this.darkMiddleImage);
        this.darkFlipImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(this.screen.saveManager.atlas.findRegion("darkbgt-d"));
        // The origin is set to the centre before the -1 Y scale, so the top-cap art flips in place
        // and serves as the bottom cap instead of flipping about its corner.
        this.darkFlipImage.setOrigin(this.darkFlipImage.getWidth() / 2.0F, this.darkFlipImage.getHeight() / 2.0F);
        this.darkFlipImage.setScale(1.0F, -1.0F);
        this.topGroup.addActor(this.darkFlipImage);
        
        // Side images
        this.leftSideImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(this.screen.saveManager.atlas.findRegion("darkbgl"));
        this.bottomGroup.addActor(this.leftSideImage);
        // Both side images use the same atlas region. The layout code relies on this when it
        // positions rightSideImage using leftSideImage's width and height.
        this.rightSideImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(this.screen.saveManager.atlas.findRegion("darkbgl"));
        this.bottomGroup.addActor(this.rightSideImage);
        
        // Cancel button
        this.cancelButton = new Button(this.screen.saveManager.atlas.findRegion("resourcex"), this.screen.saveManager.atlas.findRegion("white"), this.bottomGroup, this.screen.stageHelper);
        this.cancelButton.setX((int)(this.topBgImage.getX() + this.topBgImage.getWidth() - this.cancelButton.getWidth() * 0.85F));
        // The cancel button sits at the top-right corner, with its X pulled back by 85% of its
        // width so that 15% hangs past the frame edge. showTimedPanel and showCleanPanel re-anchor
        // it after the frame moves.
        this.cancelButton.setY((int)(this.getBottomBgY() + (float)this.getPanelHeight() - this.cancelButton.getWidth() * 0.85F));
        this.cancelButton.setVisible4(true);
        
        // Title label
        this.titleLabel = new BitmapLabel("-", this.screen.saveManager.atlas, this.bottomGroup);
        this.titleLabel.shadowOffsetX = 0.0F;
        this.titleLabel.shadowOffsetY = 2.0F;
        
        // Description label
        this.descLabel = new WrappedLabel(this.screen.settings.secondaryResourceName, this.screen.saveManager.atlas, this.bottomGroup, (int)((float)this.darkTopImage.getWidth() * 0.9F));
        this.descLabel.setScale(0.85F, 0.85F);
        Color color = GameScreen.colorWhiteB;
        this.descLabel.setColor2(color.r, color.g, color.b, color.a);
        this.descLabel.setOriginX(this.topBgImage.getX() + this.topBgImage.getWidth() * 0.105F);
        this.descLabel.setOriginY(this.topBgImage.getY() - this.topBgImage.getHeight() / 4.0F);
        
        // Upgrade buttons
        this.upgradeButtonPrimary = new CardWidget(this.screen.saveManager.atlas.findRegion("resourceupgrade"), this.screen.saveManager.atlas.findRegion("rs-8"), this.screen.settings.primaryResourceName + "  2", this.screen.saveManager.atlas, this.screen.saveManager.atlas.findRegion("white"), this.bottomGroup, this.screen.stageHelper);
        this.upgradeButtonPrimary.zOffset = -2;
        this.upgradeButtonPrimary.offsetY = 4;
        // colorRust stays in color and tints the next three buttons as well. show() later gives
        // both speed buttons a fixed tint of their own.
        color = GameScreen.colorRust;
        this.upgradeButtonPrimary.setTint(color.r, color.g, color.b, color.a);
        this.upgradeButtonPrimary.setZIndex(1);
        this.upgradeButtonPrimary.setShown(false);
        
        this.upgradeButtonSecondary = new CardWidget(this.screen.saveManager.atlas.findRegion("resourceupgrade"), this.screen.saveManager.atlas.findRegion("rs-5"), this.screen.settings.secondaryResourceName + " 3", this.screen.saveManager.atlas, this.screen.saveManager.atlas.findRegion("white"), this.bottomGroup, this.screen.stageHelper);
        this.upgradeButtonSecondary.zOffset = -2;
        this.upgradeButtonSecondary.offsetY = 4;
        this.upgradeButtonSecondary.setTint(color.r, color.g, color.b, color.a);
        this.upgradeButtonSecondary.setZIndex(1);
        this.upgradeButtonSecondary.setShown(false);
        
        // Speed buttons
        this.speedButtonPrimary = new CardWidget(this.screen.saveManager.atlas.findRegion("buyspeed"), this.screen.saveManager.atlas.findRegion("rs-302"), 
            this.screen.settings.primaryResourceName + "  " + this.screen.randomizer.computeDuration(8, 2), this.screen.saveManager.atlas, this.screen.saveManager.atlas.findRegion("white"), this.bottomGroup, this.screen.stageHelper);
        this.speedButtonPrimary.zOffset = -2;
        this.speedButtonPrimary.offsetY = 4;
        this.speedButtonPrimary.setTint(color.r, color.g, color.b, color.a);
        this.speedButtonPrimary.setZIndex(1);
        this.speedButtonPrimary.setShown(false);
        
        this.speedButtonSecondary = new CardWidget(this.screen.saveManager.atlas.findRegion("buyspeed"), this.screen.saveManager.atlas.findRegion("rs-302"), 
            this.screen.settings.secondaryResourceName + "  " + this.screen.randomizer.computeDuration(5, 3), this.screen.saveManager.atlas, this.screen.saveManager.atlas.findRegion("white"), this.bottomGroup, this.screen.stageHelper);
        this.speedButtonSecondary.zOffset = -2;
        this.speedButtonSecondary.offsetY = 4;
        this.speedButtonSecondary.setTint(color.r, color.g, color.b, color.a);
        this.speedButtonSecondary.setZIndex(1);
        this.speedButtonSecondary.setShown(false);
        
        // Start button
        this.startButton = new UpgradeButton(this.screen.saveManager.atlas.findRegion("resourcestart"), this.screen.settings.startLabel, this.screen.saveManager.atlas, this.screen.saveManager.atlas.findRegion("white"), this.bottomGroup, this.screen.stageHelper);
        // The start button stays hidden until a speed button confirms there is enough of resource
        // 302. Its z-index of 20 puts it above the other widgets.
        this.startButton.setVisible6(false);
        color = GameScreen.colorGreen;
        this.startButton.setColor(color.r, color.g, color.b, color.a);
        this.startButton.setZIndex(20);
    }

    // Refreshes the button texts and opens the panel that fits the tile's state.
    public void show(int row, int col) {
        // Each cost comes from the tile's data.choice: the primary upgrade costs choice×2 and the
        // secondary costs choice×3. For example, choice 4 shows 8 and 12. All four buttons are
        // hidden here, and the chosen panel method reveals its own pair.
        this.upgradeButtonPrimary.setText(this.screen.settings.primaryResourceName + "  " + this.screen.world.tileGrid.cells[row][col].data.choice * 2, this.screen.saveManager.atlas);
        CardWidget button = this.upgradeButtonPrimary;
        Color color = GameScreen.colorRust;
        button.setTint(color.r, color.g, color.b, color.a);
        this.upgradeButtonPrimary.setZIndex(10);
        this.upgradeButtonPrimary.setShown(false);
        this.upgradeButtonSecondary.setText(this.screen.settings.secondaryResourceName + " " + this.screen.world.tileGrid.cells[row][col].data.choice * 3, this.screen.saveManager.atlas);
        this.upgradeButtonSecondary.setTint(color.r, color.g, color.b, color.a);
        this.upgradeButtonSecondary.setZIndex(10);
        this.upgradeButtonSecondary.setShown(false);
        this.speedButtonPrimary.setText(this.screen.settings.primaryResourceName + "  " + this.screen.randomizer.computeDuration(8, this.screen.world.tileGrid.cells[row][col].data.choice * 2), this.screen.saveManager.atlas);
        // The speed buttons get this fixed tint, not colorRust. Their amounts come from
        // computeDuration with the same arguments that update() checks against counts[302].
        this.speedButtonPrimary.setTint(0.91764706F, 0.91764706F, 0.91764706F, 1.0F);
        this.speedButtonPrimary.setZIndex(10);
        this.speedButtonPrimary.setShown(false);
        this.speedButtonSecondary.setText(this.screen.settings.secondaryResourceName + "  " + this.screen.randomizer.computeDuration(this.screen.world.tileGrid.cells[row][col].data.index + 5, this.screen.world.tileGrid.cells[row][col].data.choice * 3), this.screen.saveManager.atlas);
        this.speedButtonSecondary.setTint(0.91764706F, 0.91764706F, 0.91764706F, 1.0F);
        this.speedButtonSecondary.setZIndex(10);
        this.speedButtonSecondary.setShown(false);
        // If loaderOne is running on this tile and has not expired, the timed panel opens. If
        // loaderOne belongs to another tile, the clean panel opens. If loaderOne is on this tile
        // but has expired, nothing opens. With no loaderOne, the clean panel opens only when
        // data.index is not -1, the value the complete methods store.
        if (this.screen.world.loaderOne != null) {
            // now and expireTime are compared as raw values. The countdown below divides
            // their difference by 1000, so both are treated as milliseconds.
            if (this.screen.world.now < this.screen.world.loaderOne.expireTime && row == this.screen.world.loaderOne.tile.row && col == this.screen.world.loaderOne.tile.col) {
                this.showTimedPanel(row, col);
            } else if (row != this.screen.world.loaderOne.tile.row || col != this.screen.world.loaderOne.tile.col) {
                this.showCleanPanel(row, col);
            }
        } else if (this.screen.world.tileGrid.cells[row][col].data.index != -1) {
            this.showCleanPanel(row, col);
        }

    }

    /**
     * A group is added to the stage only if it has no parent, so repeated show calls do not attach
     * it twice. Hiding also clears upgradeActive. Both branches copy the flag into panelVisible
     * and screen.isTutorialDone.
     */
    public void setPanelVisible(boolean visible) {
        if (visible) {
            if (!this.topGroup.hasParent()) {
                this.stage.addActor(this.topGroup);
                this.topGroup.setVisible(true);
            }

            if (!this.bottomGroup.hasParent()) {
                this.stage.addActor(this.bottomGroup);
                this.bottomGroup.setVisible(true);
            }
        } else {
            this.upgradeActive = false;
            this.topGroup.setVisible(false);
            this.bottomGroup.setVisible(false);
            this.topGroup.remove();
            this.bottomGroup.remove();
        }

        this.panelVisible = visible;
        this.screen.isTutorialDone = visible;
    }

    /**
     * The text is rewrapped at 90% of the dark top width, the same width the constructor uses. The
     * colour is set again after the new text is applied.
     */
    public void setDescription(String text) {
        this.descLabel.setText(text, this.screen.saveManager.atlas, this.bottomGroup, (int)((float)this.darkTopImage.getWidth() * 0.9F));
        WrappedLabel label = this.descLabel;
        Color color = GameScreen.colorWhiteB;
        label.setColor2(color.r, color.g, color.b, color.a);
        this.descLabel.setAlpha(10);
    }

    /**
     * The order of steps matters. setDescription must run first, because the content height
     * depends on the description's getRemainingWidth(). positionPanel moves topBgImage and
     * darkTopImage, and resizeBackground then stacks the new middle parts under them.
     * resizeBackground also creates the darkBgBottomImage that is used further down.
     */
    private void showTimedPanel(int row, int col) {
        this.selectedRow = row;
        this.selectedCol = col;
        this.upgradeActive = true;
        this.setDescription(this.screen.settings.upgradeDescription);
        // The content height is getRemainingWidth() plus 2.3 button heights; for example, 120 +
        // 2.3×40 = 212.
        this.positionPanel(row, col, (int)((float)this.descLabel.getRemainingWidth() + (float)this.upgradeButtonPrimary.getHeightInt() * 2.3F));
        this.resizeBackground((int)((float)this.descLabel.getRemainingWidth() + (float)this.upgradeButtonPrimary.getHeightInt() * 2.3F));
        this.bottomBgY = (float)this.bottomBgImage.getY();
        // The countdown is the whole seconds left: an expireTime 90,500 ms after now gives 90,
        // which is passed to formatTime.
        this.setTitle(this.screen.formatTime((int)((this.screen.world.loaderOne.expireTime - this.screen.world.now) / 1000L)));
        this.descLabel.setOriginX(this.darkTopImage.getX() + 14.0F);
        this.descLabel.setOriginY(this.darkTopImage.getY() - this.darkTopImage.getHeight() / 2.0F);
        this.descLabel.setVisibleLines(true);
        this.descLabel.setAlpha(10);
        // The upgrade button is centred on the frame. Integer division halves the button width, so
        // an odd width rounds down.
        this.upgradeButtonPrimary.setX((int)(this.topBgImage.getX() + (this.topBgImage.getWidth() / 2.0F - (float)(this.upgradeButtonPrimary.getWidthInt() / 2))));
        this.rightSideImage.setX(this.darkTopImage.getX() + this.darkTopImage.getWidth() / 2.0F - this.leftSideImage.getWidth() / 2.0F);
        // rightSideImage is centred under the description, its centre placed half a first-line
        // height below the point getRemainingWidth() below the label origin.
        this.rightSideImage.setY(this.descLabel.getOriginY() - (float)this.descLabel.getRemainingWidth() + (float)(this.descLabel.getFirstLineHeight() / 2) - this.leftSideImage.getHeight() / 2.0F);
        this.rightSideImage.setZIndex(14);
        // offset is half the distance from the middle of the flipped dark cap up to a point four
        // side-image heights above rightSideImage. The button is placed that far above the top of
        // bottomBgImage, minus 22.5% of a button height.
        float offset = (this.rightSideImage.getY() + this.rightSideImage.getHeight() * 4.0F - (this.darkFlipImage.getY() + this.darkFlipImage.getHeight() / 2.0F)) / 2.0F;
        this.upgradeButtonPrimary.setY((int)(this.bottomBgImage.getY() + ((float)this.bottomBgImage.getHeight() + offset) - (float)this.upgradeButtonSecondary.getHeightInt() * 0.225F));
        this.upgradeButtonPrimary.setShown(true);
        this.upgradeButtonPrimary.setZIndex(11);
        this.speedButtonPrimary.setX(this.upgradeButtonPrimary.getXInt());
        // The speed button is stacked 0.95 of its height below the upgrade button, so the two
        // overlap by 5%.
        this.speedButtonPrimary.setY((int)((float)this.upgradeButtonPrimary.getYInt() - (float)this.speedButtonPrimary.getHeightInt() * 0.95F));
        this.speedButtonPrimary.setShown(true);
        this.speedButtonPrimary.setZIndex(12);
        this.startButton.setVisible6(false);
        // gap is half the space between the speed button's top and the upgrade button's bottom,
        // plus 1. Because of the overlap this is usually near zero: for an upgrade Y of 300 and a
        // height of 40, speed Y is 262 and gap = (300-262-40)/2+1 = 0.
        int gap = (this.upgradeButtonPrimary.getYInt() - this.speedButtonPrimary.getYInt() - this.speedButtonPrimary.getHeightInt()) / 2 + 1;
        this.leftSideImage.setX(this.darkTopImage.getX() + this.darkTopImage.getWidth() / 2.0F - this.leftSideImage.getWidth() / 2.0F);
        // leftSideImage is centred on the dark panel and set at the seam between the two buttons,
        // lowered by 1.25 of its own height.
        this.leftSideImage.setY((float)(this.speedButtonPrimary.getYInt() + this.speedButtonPrimary.getHeightInt() + gap) - this.leftSideImage.getHeight() * 1.25F);
        this.leftSideImage.setZIndex(13);
        this.upgradeButtonSecondary.setShown(false);
        this.speedButtonSecondary.setShown(false);
        // The start button takes the speed button's exact spot, so revealing it in update() makes
        // it appear to replace the speed button.
        this.startButton.setX(this.speedButtonPrimary.getXInt());
        this.startButton.setY(this.speedButtonPrimary.getYInt());
        this.startButton.setZIndex(15);
        // The cancel button is re-anchored to the moved frame's top-right corner, this time
        // measured from topBgImage, not from bottomBgY.
        this.cancelButton.setX((int)(this.topBgImage.getX() + this.topBgImage.getWidth() - this.cancelButton.getWidth() * 0.85F));
        this.cancelButton.setY((int)(this.topBgImage.getY() + this.topBgImage.getHeight() - this.cancelButton.getWidth() * 0.85F));
        this.cancelButton.setZ(16);
        // The height spans from the top of the flipped dark cap up to the middle of
        // rightSideImage. A z-index of 100 is beyond the child count, so scene2d moves the image
        // to the end of topGroup and it draws last.
        this.darkBgBottomImage.setHeight(this.rightSideImage.getY() - (this.darkFlipImage.getY() + this.darkFlipImage.getHeight()) + this.rightSideImage.getHeight() / 2.0F);
        this.darkBgBottomImage.setX(this.darkMiddleImage.getX());
        this.darkBgBottomImage.setY(this.darkMiddleImage.getY());
        this.darkBgBottomImage.setZIndex(100);
        // The groups are attached only after the layout is complete.
        this.setPanelVisible(true);
    }

    /**
     * This follows the same layout steps as showTimedPanel, using the secondary pair. It does not
     * change upgradeActive.
     */
    private void showCleanPanel(int row, int col) {
        this.selectedRow = row;
        this.selectedCol = col;
        this.setDescription(this.screen.settings.changeDescription);
        this.positionPanel(row, col, (int)((float)this.descLabel.getRemainingWidth() + (float)this.upgradeButtonSecondary.getHeightInt() * 2.3F));
        this.resizeBackground((int)((float)this.descLabel.getRemainingWidth() + (float)this.upgradeButtonSecondary.getHeightInt() * 2.3F));
        this.bottomBgY = (float)this.bottomBgImage.getY();
        BoardState state;
        // The title lookup depends on data.rank: rank 1 uses achievements, 4 uses storage, 5 uses
        // exhibit and 9 uses specialState, each keyed by levelKey. Ranks 6 to 8 and any other
        // value give null.
        switch(this.screen.world.tileGrid.cells[row][col].data.rank) {
            case 1:
                state = this.screen.achievements.find(this.screen.world.tileGrid.cells[row][col].data.levelKey);
                break;
            case 4:
                state = this.screen.storage.findLevel(this.screen.world.tileGrid.cells[row][col].data.levelKey);
                break;
            case 5:
                state = this.screen.exhibit.getUpgradeData(this.screen.world.tileGrid.cells[row][col].data.levelKey);
                break;
            case 6:
            case 7:
            case 8:
            default:
                state = null;
                break;
            case 9:
                state = this.screen.specialState.findConfig(this.screen.world.tileGrid.cells[row][col].data.levelKey);
        }

        String title;
        // A missing state or a null label falls back to defaultDescription.
        if (state == null || (title = state.label) == null) {
            title = this.screen.settings.defaultDescription;
        }

        this.setTitle(title);
        this.descLabel.setOriginX(this.darkTopImage.getX() + 14.0F);
        this.descLabel.setOriginY(this.darkTopImage.getY() - this.darkTopImage.getHeight() / 2.0F);
        this.descLabel.setVisibleLines(true);
        this.descLabel.setAlpha(10);
        // The value image shows the resource that will be charged. data.index 2 gives region
        // "rs-7", and payClean then checks counts[7].
        this.upgradeButtonSecondary.replaceValueImage(this.screen.saveManager.atlas.findRegion("rs-" + (this.screen.world.tileGrid.cells[row][col].data.index + 5)));
        this.upgradeButtonSecondary.offsetY = 2;
        Color color = GameScreen.colorRust;
        this.upgradeButtonSecondary.setTint(color.r, color.g, color.b, color.a);
        this.upgradeButtonSecondary.setX((int)(this.topBgImage.getX() + (this.topBgImage.getWidth() / 2.0F - (float)(this.upgradeButtonSecondary.getWidthInt() / 2))));
        this.rightSideImage.setX(this.darkTopImage.getX() + this.darkTopImage.getWidth() / 2.0F - this.leftSideImage.getWidth() / 2.0F);
        this.rightSideImage.setY(this.descLabel.getOriginY() - (float)this.descLabel.getRemainingWidth() + (float)(this.descLabel.getFirstLineHeight() / 2) - this.leftSideImage.getHeight() / 2.0F);
        this.rightSideImage.setZIndex(14);
        // The same offset formula as in showTimedPanel, applied here to the secondary upgrade
        // button.
        float offset = (this.rightSideImage.getY() + this.rightSideImage.getHeight() * 4.0F - (this.darkFlipImage.getY() + this.darkFlipImage.getHeight() / 2.0F)) / 2.0F;
        this.upgradeButtonSecondary.setY((int)(this.bottomBgImage.getY() + ((float)this.bottomBgImage.getHeight() + offset) - (float)this.upgradeButtonSecondary.getHeightInt() * 0.225F));
        this.upgradeButtonSecondary.setShown(true);
        this.upgradeButtonSecondary.setZIndex(11);
        this.speedButtonSecondary.setX(this.upgradeButtonSecondary.getXInt());
        this.speedButtonSecondary.setY((int)((float)this.upgradeButtonSecondary.getYInt() - (float)this.speedButtonSecondary.getHeightInt() * 0.95F));
        this.speedButtonSecondary.setShown(true);
        this.startButton.setVisible6(false);
        this.speedButtonSecondary.setZIndex(12);
        // Same seam gap as in showTimedPanel, computed from the secondary pair.
        int gap = (this.upgradeButtonSecondary.getYInt() - this.speedButtonSecondary.getYInt() - this.speedButtonSecondary.getHeightInt()) / 2 + 1;
        this.leftSideImage.setX(this.darkTopImage.getX() + this.darkTopImage.getWidth() / 2.0F - this.leftSideImage.getWidth() / 2.0F);
        this.leftSideImage.setY((float)(this.speedButtonSecondary.getYInt() + this.speedButtonSecondary.getHeightInt() + gap) - this.leftSideImage.getHeight() * 1.25F);
        this.leftSideImage.setZIndex(13);
        this.upgradeButtonPrimary.setShown(false);
        this.speedButtonPrimary.setShown(false);
        this.startButton.setX(this.speedButtonSecondary.getXInt());
        this.startButton.setY(this.speedButtonSecondary.getYInt());
        this.startButton.setZIndex(15);
        this.cancelButton.setX((int)(this.topBgImage.getX() + this.topBgImage.getWidth() - this.cancelButton.getWidth() * 0.85F));
        this.cancelButton.setY((int)(this.topBgImage.getY() + this.topBgImage.getHeight() - this.cancelButton.getWidth() * 0.85F));
        this.cancelButton.setZ(16);
        // Same darkBgBottomImage sizing as in showTimedPanel. resizeBackground created this image
        // just before.
        this.darkBgBottomImage.setHeight(this.rightSideImage.getY() - (this.darkFlipImage.getY() + this.darkFlipImage.getHeight()) + this.rightSideImage.getHeight() / 2.0F);
        this.darkBgBottomImage.setX(this.darkMiddleImage.getX());
        this.darkBgBottomImage.setY(this.darkMiddleImage.getY());
        this.darkBgBottomImage.setZIndex(100);
        this.setPanelVisible(true);
    }

    // Rebuilds the stretchable middle parts for the given content height.
    private void resizeBackground(int contentHeight) {
        // darkHeight is the content height minus 40; for example, 212 gives 172.
        int darkHeight = contentHeight - 40;
        // The old images are removed and replaced on each call instead of being resized, so the
        // fields always refer to the newest actors. The null checks cover the first call, when
        // darkBgBottomImage has never been set.
        if (this.darkMiddleImage != null) {
            this.darkMiddleImage.setVisible(false);
            this.darkMiddleImage.remove();
            this.darkMiddleImage = null;
        }

        this.darkMiddleImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(this.screen.saveManager.atlas.findRegion("darkbgm"));
        this.darkMiddleImage.setHeight((float)darkHeight);
        this.topGroup.addActor(this.darkMiddleImage);
        this.darkMiddleImage.setVisible(true);
        if (this.darkBgBottomImage != null) {
            this.darkBgBottomImage.setVisible(false);
            this.darkBgBottomImage.remove();
            this.darkBgBottomImage = null;
        }

        this.darkBgBottomImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(this.screen.saveManager.atlas.findRegion("darkbgm-d"));
        this.topGroup.addActor(this.darkBgBottomImage);
        this.darkBgBottomImage.setVisible(true);
        // For example, with darkHeight 172 and a dark top height of 30, middleHeight is 232 and
        // the middle frame image is 204 tall.
        int middleHeight = (int)((float)darkHeight + this.darkTopImage.getHeight() * 2.0F);
        if (this.middleBgImage != null) {
            this.middleBgImage.setVisible(false);
            this.middleBgImage.remove();
            this.middleBgImage = null;
        }

        this.middleBgImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(this.screen.saveManager.atlas.findRegion("upgradebgm"));
        this.middleBgImage.setHeight((float)(middleHeight - 28));
        this.topGroup.addActor(this.middleBgImage);
        this.middleBgImage.setZIndex(1);
        this.middleBgImage.setVisible(true);
        this.middleBgImage.setX(this.topBgImage.getX());
        // The frame stacks downwards: the middle part sits directly under topBgImage and the
        // bottom part under the middle.
        this.middleBgImage.setY(this.topBgImage.getY() - this.middleBgImage.getHeight());
        this.bottomBgImage.setY(this.middleBgImage.getY() - this.bottomBgImage.getHeight());
        this.middleBgImage.setZIndex(1);
        this.bottomBgImage.setZIndex(2);
        // The dark column is centred on the frame and hangs from darkTopImage, which positionPanel
        // has already placed. Z-indices 3 to 5 keep it above frame indices 0 to 2.
        this.darkTopImage.setX(this.topBgImage.getX() + this.topBgImage.getWidth() / 2.0F - this.darkTopImage.getWidth() / 2.0F);
        this.darkMiddleImage.setX(this.darkTopImage.getX());
        this.darkFlipImage.setX(this.darkTopImage.getX());
        this.darkMiddleImage.setY(this.darkTopImage.getY() - this.darkMiddleImage.getHeight());
        this.darkFlipImage.setY(this.darkMiddleImage.getY() - this.darkFlipImage.getHeight());
        this.darkTopImage.setZIndex(3);
        this.darkMiddleImage.setZIndex(4);
        this.darkFlipImage.setZIndex(5);
    }

    /**
     * This is the sum of the three frame parts' heights. The constructor uses it to place the
     * cancel button.
     */
    private int getPanelHeight() {
        return (int)((float)this.bottomBgImage.getHeight() + (float)this.middleBgImage.getHeight() + (float)this.topBgImage.getHeight());
    }

    // Places the panel next to the tile on screen, clamped to the screen margins.
    private int positionPanel(int row, int col, int contentHeight) {
        // The tile's Y is measured relative to the level camera. Adding half the view height and
        // the cell height gives the tile's top in level view units, and this is scaled to the
        // 720-unit UI height. Subtracting the top-cap height puts the panel's top at the tile's
        // top. For example, tile Y 500, camera 400, view 480 and cell 60 give 400×720/480 = 600,
        // minus a cap of 100 is 500.
        float tilePos = this.screen.world.tileGrid.cells[row][col].mainImage.getY() - this.screen.level.camera.position.y;
        int panelY = (int)(((int)(tilePos + (float)(this.screen.level.viewHeight / 2)) + this.screen.world.tileGrid.cells[row][col].height) * 720 / this.screen.level.viewHeight - this.topBgImage.getHeight());
        // panelGap is the full panel height: the top cap, the bottom cap, the content and two dark
        // caps.
        this.panelGap = (int)((float)this.topBgImage.getHeight() + (float)this.bottomBgImage.getHeight() + (float)contentHeight + this.darkTopImage.getHeight() * 2.0F);
        // The lower clamp keeps the panel's bottom edge (panelY + top height - panelGap) at or
        // above the margin. The upper clamp runs afterwards, so it wins when the two conflict.
        if (panelY < this.screen.camera.margin + this.panelGap - this.topBgImage.getHeight()) {
            panelY = (int)((float)(this.screen.camera.margin + this.panelGap) - this.topBgImage.getHeight());
        }

        if (panelY > 720 - this.screen.camera.padding - this.topBgImage.getHeight()) {
            panelY = (int)(720.0F - (float)this.screen.camera.padding - this.topBgImage.getHeight());
        }

        this.topBgImage.setY((float)panelY);
        // The dark top cap starts 60% of its own height below panelY.
        this.darkTopImage.setY((float)panelY - this.darkTopImage.getHeight() * 0.6F);
        tilePos = this.screen.world.tileGrid.cells[row][col].mainImage.getX() - this.screen.level.camera.position.x + (float)(this.screen.level.viewWidth / 2);
        // The X position is 85 level units right of the tile, scaled from the level view width to
        // the camera width. It is then clamped between the margins on both sides, with the right
        // clamp applied last.
        int panelX = ((int)tilePos + 85) * this.screen.camera.width / this.screen.level.viewWidth;
        if (panelX < this.screen.camera.margin) {
            panelX = this.screen.camera.margin;
        }

        if (panelX > this.screen.camera.width - this.screen.camera.margin - this.topBgImage.getWidth()) {
            panelX = (int)((float)this.screen.camera.width - (float)this.screen.camera.margin - this.topBgImage.getWidth());
        }

        this.topBgImage.setX((float)panelX);
        // The middle and bottom parts are restacked with their current heights. resizeBackground
        // stacks them again after it replaces the middle image.
        this.middleBgImage.setX(this.topBgImage.getX());
        this.middleBgImage.setY(this.topBgImage.getY() - this.middleBgImage.getHeight());
        this.bottomBgImage.setX(this.topBgImage.getX());
        this.bottomBgImage.setY(this.middleBgImage.getY() - this.bottomBgImage.getHeight());
        return panelY;
    }

    public float getBottomBgY() {
        return this.bottomBgY;
    }

    // Shrinks the title until it fits the panel width.
    public void setTitle(String text) {
        // The title starts at scale 1.4 and drops by 0.01 per pass until its width is no more than
        // 70% of the frame's width. The text is set again on each pass before rescaling.
        this.titleLabel.setText(text, this.screen.saveManager.atlas, this.bottomGroup);
        this.titleLabel.setScale3(1.4F, 1.4F);
        float scale = 1.4F;

        while(this.titleLabel.getTextWidth() > this.topBgImage.getWidth() * 0.7F) {
            scale -= 0.01F;
            this.titleLabel.setText(text, this.screen.saveManager.atlas, this.bottomGroup);
            this.titleLabel.setScale3(scale, scale);
        }

        BitmapLabel label = this.titleLabel;
        Color color = GameScreen.colorYellow;
        label.setGlyphColor(color.r, color.g, color.b, color.a);
        label = this.titleLabel;
        color = GameScreen.colorOrange;
        label.setShadowColor(color.r, color.g, color.b, color.a);
        this.titleLabel.setLayer(5);
        this.titleLabel.layoutX(this.topBgImage.getX() + this.topBgImage.getWidth() * 0.475F - this.titleLabel.getTextWidth() / 2.0F);
        // scale is reused as a vertical lift of (1.4 - final scale) × 0.44 × cap height, so a
        // shrunk title sits higher. For example, a scale of 1.2 and a cap height of 100 lift it by
        // 8.8.
        scale = (1.4F - scale) * 0.44F * this.topBgImage.getHeight();
        this.titleLabel.layoutY(this.topBgImage.getY() + this.topBgImage.getHeight() * 0.2F + scale);
    }

    public void update() {
        // While the timed panel is active, each call redraws the countdown from loaderOne's
        // remaining time.
        if (this.screen.world.loaderOne != null && this.upgradeActive) {
            this.setTitle(this.screen.formatTime((int)((this.screen.world.loaderOne.expireTime - this.screen.world.now) / 1000L)));
        }

        // A cancel click handles the whole call: it closes the panel, and no other button or tap
        // is checked.
        if (this.cancelButton.consumeClick()) {
            this.screen.level.board.hideHighlights();
            this.setPanelVisible(false);
            this.screen.pauseFlag = true;
            this.screen.saveManager.playSound("xout");
        } else {
            if (this.upgradeActive) {
                // After a speed-up start, the speed amount is spent here and paidBySpeed makes
                // completeTimedTile skip its usual charge of choice×2 from resource 8. The flag is
                // reset right after the call.
                if (this.startButton.consumeClick()) {
                    this.screen.saveManager.playSound("confirm");

                    // Speeding up spends resource 302 with the same computeDuration amount that
                    // the speed button checked, in place of the normal resource 8 cost.
                    this.screen.randomizer.consume(302, this.screen.randomizer.computeDuration(8, this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.choice * 2));
                    this.paidBySpeed = true;
                    this.completeTimedTile(this.selectedRow, this.selectedCol);
                    this.paidBySpeed = false;
                    this.screen.world.hideHighlights();
                    this.screen.pauseFlag = true;
                    this.setPanelVisible(false);
                }

                // An upgrade button click tries the normal resource payment and closes the panel
                // either way.
                if (this.upgradeButtonPrimary.update()) {
                    this.payTimed();
                }

                // If counts[302] is short of the speed price, the progress view is opened at tab
                // 302. Otherwise the speed button hides and the start button appears in its place,
                // so a second click is needed to spend.
                if (this.speedButtonPrimary.update()) {
                    if (this.screen.randomizer.counts[302] < this.screen.randomizer.computeDuration(8, this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.choice * 2)) {
                        this.screen.progressState.setTab(302);
                    } else {
                        this.speedButtonPrimary.setShown(false);
                        this.startButton.setVisible6(true);
                    }
                }
            } else {
                // On the clean side, the start button spends resource 302 at the
                // computeDuration(index+5, choice×3) amount that the secondary speed button
                // checked.
                if (this.startButton.consumeClick()) {
                    this.screen.saveManager.playSound("confirm");
                    this.screen.randomizer.consume(302, this.screen.randomizer.computeDuration(this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.index + 5, this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.choice * 3));
                    this.paidBySpeed = true;
                    this.completeCleanTile(this.selectedRow, this.selectedCol);
                    this.paidBySpeed = false;
                    this.screen.world.hideHighlights();
                    this.screen.pauseFlag = true;
                    this.setPanelVisible(false);
                }

                if (this.upgradeButtonSecondary.update()) {
                    this.payClean();
                }

                // Same check as the primary speed button, using the clean price arguments.
                if (this.speedButtonSecondary.update()) {
                    if (this.screen.randomizer.counts[302] < this.screen.randomizer.computeDuration(this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.index + 5, this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.choice * 3)) {
                        this.screen.progressState.setTab(302);
                    } else {
                        this.speedButtonSecondary.setShown(false);
                        this.startButton.setVisible6(true);
                    }
                }
            }

            // A press outside the panel closes it.
            if (this.screen.world.tapCell != null) {
                // The raw pointer position is unprojected through the UI viewport into the same
                // units as the images. The hit box runs from the frame's left edge to its right
                // edge, and from the bottom of bottomBgImage to the top of topBgImage.
                Vector3 touch = new Vector3((float)Gdx.input.getX(), (float)Gdx.input.getY(), 0.0F);
                this.screen.camera.viewport.unproject(touch);
                if (touch.x < this.topBgImage.getX() || touch.x > this.topBgImage.getX() + this.topBgImage.getWidth() || touch.y < this.bottomBgImage.getY() || touch.y > this.topBgImage.getY() + this.topBgImage.getHeight()) {
                    this.screen.world.hideHighlights();
                    this.screen.pauseFlag = true;
                    this.setPanelVisible(false);
                    this.cancelButton.consumeClick();
                    this.screen.saveManager.playSound("xout");
                }
            }
        }

    }

    /**
     * The tile completes only if counts[8] covers choice×2. Otherwise the panel closes and a
     * resource mission asks for the shortfall; for example, choice 3 needs 6, so holding 4 asks
     * for 2. The mission also gets the tile, 5, the panel's X and the title's Y offset.
     */
    private void payTimed() {
        if (this.screen.randomizer.counts[8] >= this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.choice * 2) {
            this.completeTimedTile(this.selectedRow, this.selectedCol);
            this.screen.world.hideHighlights();
            this.screen.pauseFlag = true;
            this.setPanelVisible(false);
        } else {
            this.setPanelVisible(false);
            this.screen.npcState.showResourceMission(8, this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.choice * 2 - this.screen.randomizer.counts[8], 0, 0, 0, 0, 0, 0, this.selectedRow, this.selectedCol, 5, 0, (int)this.topBgImage.getX(), (int)this.titleLabel.getOffsetY(), false);
        }

    }

    /**
     * The clean cost is drawn from resource index+5 at choice×3. For example, index 1 and choice 2
     * need counts[6] ≥ 6. A shortfall opens a resource mission with 6 in place of 5.
     */
    private void payClean() {
        if (this.screen.randomizer.counts[this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.index + 5] >= this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.choice * 3) {
            this.completeCleanTile(this.selectedRow, this.selectedCol);
            this.screen.world.hideHighlights();
            this.screen.pauseFlag = true;
            this.setPanelVisible(false);
        } else {
            this.setPanelVisible(false);
            this.screen.npcState.showResourceMission(this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.index + 5, this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.choice * 3 - this.screen.randomizer.counts[this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.index + 5], 0, 0, 0, 0, 0, 0, this.selectedRow, this.selectedCol, 6, 0, (int)this.topBgImage.getX(), (int)this.titleLabel.getOffsetY(), false);
        }

    }

    /**
     * The tile must be the one loaderOne tracks, because loaderOne is dereferenced here.
     * Cancelling it and setting it to null stops the countdown in update() and changes which panel
     * show() picks next time. The consume and addValue calls read data.choice before data.index is
     * set to -1.
     */
    public void completeTimedTile(int row, int col) {
        this.screen.world.hideHighlights();
        this.selectedRow = row;
        this.selectedCol = col;
        this.screen.gameEffects.onItemCollected(7);
        this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].playBuildAnimation(-1);
        if (!this.paidBySpeed) {
            this.screen.randomizer.consume(8, this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.choice * 2);
        }
        // Resource 301 is credited with choice×2 whether the tile was paid normally or by speed.
        this.screen.randomizer.addValue(301, this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.choice * 2);
        this.screen.world.loaderOne.cancel();
        this.screen.world.loaderOne = null;
        this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].collectBadge();
        this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.index = -1;
        this.screen.saveManager.playSound("paintavoid");
    }

    /**
     * data.index must stay unchanged until the charge: consume uses index+5, so setting -1 first
     * would charge resource 4 instead.
     */
    public void completeCleanTile(int row, int col) {
        this.screen.world.hideHighlights();
        this.selectedRow = row;
        this.selectedCol = col;
        // The tile image's running actions are cleared first, so only the new colour fade below
        // acts on it.
        this.screen.world.tileGrid.cells[row][col].mainImage.clearActions();
        this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].playBuildAnimation(-1);
        if (!this.paidBySpeed) {
            this.screen.randomizer.consume(this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.index + 5, this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.choice * 3);
        }
        // Resource 301 is credited with choice×3 whether the tile was paid normally or by speed.
        this.screen.randomizer.addValue(301, this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.choice * 3);
        this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].collectBadge();
        this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].data.index = -1;
        // Fades the tile image to opaque white over 0.75 seconds.
        ColorAction action = new ColorAction();
        action.setEndColor(new Color(1.0F, 1.0F, 1.0F, 1.0F));
        action.setDuration(0.75F);
        this.screen.world.tileGrid.cells[this.selectedRow][this.selectedCol].mainImage.addAction(action);
        this.screen.gameEffects.onItemCollected(28);
        this.screen.saveManager.playSound("paintclean");
    }

}
