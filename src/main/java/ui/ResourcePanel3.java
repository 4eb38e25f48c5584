/*
 * Builds a resource panel from a background atlas image plus gold labels, a timer with a clock
 * icon, an upgrade button, four upper slots and two lower slots. Everything except the background
 * goes into the layer's overlay group. Every position and size is a fraction of the background
 * image's width and height, offset by the stored panelX and panelY. setSlot, setSecondarySlot and
 * setDangerIcon swap in new icon images and place them from that stored position, so setPanelX and
 * setPanelY should run first. Those two setters move the labels and the danger icon but not the
 * slot icons. Upper slot labels turn the alert colour while a slot is disabled.
 */
package ui;

import static ui.GameScreen.colorGold;
import static ui.GameScreen.colorRust;
import static ui.GameScreen.colorWhiteAlt;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourcePanel3 {
    private GameScreen game;
    private UpgradePanel3 layer;
    private Image panelImage;
    private int panelX, panelY;
    private float panelWidth, panelHeight;

    private ImageText leftLabel;
    private ImageText rightLabel;
    public UpgradeButton upgradeButton;
    private ImageText timerLabel;
    private Image clockIcon, dangerIcon;

    /**
     * Bounding box for the danger icon; iconMaxWidth and iconMaxHeight below bound the slot icons.
     */
    private int iconWidth, iconHeight;
    public int iconMaxWidth, iconMaxHeight;

    /**
     * The last level set per upper slot; 0 marks an empty slot, which setSlotEnabled leaves alone.
     */
    private int[] upperLevels = new int[4];
    private ImageText[] upperLabels = new ImageText[4];
    private Image[] upperIcons = new Image[4];

    private int[] lowerLevels = new int[2];
    private ImageText[] lowerLabels = new ImageText[2];
    private Image[] lowerIcons = new Image[2];

    /**
     * Current enabled state per upper slot, kept so that setSlotEnabled recolours only on a
     * change.
     */
    private boolean[] slotEnabled = new boolean[4];

    public ResourcePanel3( GameScreen game, UpgradePanel3 layer, int screenHeight) {
        this.game = game;
        this.layer = layer;
        panelImage = new Image( game.saveManager.atlas.findRegion("resourcepanel"));
        layer.panelGroup.addActor( panelImage);
        // Panel size comes from the atlas region, and every layout fraction below scales from it.
        panelWidth = panelImage.getWidth(); panelHeight = panelImage.getHeight();

        leftLabel = new ImageText( game.settings.labelFont, game.saveManager.atlas4, layer.overlayGroup);
        leftLabel.setScale2( 0.85f, 0.85f);
        leftLabel.setColor3( colorGold.r, colorGold.g, colorGold.b, colorGold.a);
        rightLabel = new ImageText( game.settings.valueFont, game.saveManager.atlas4, layer.overlayGroup);
        rightLabel.setScale2( 0.85f, 0.85f);
        rightLabel.setColor3( colorGold.r, colorGold.g, colorGold.b, colorGold.a);

        upgradeButton = new UpgradeButton( game.saveManager.atlas.findRegion("resourceupgrade"),
                game.settings.upgradeText,
                game.saveManager.atlas4, game.saveManager.atlas.findRegion("white"),
                layer.overlayGroup, game.stageHelper);
        upgradeButton.setColor( colorRust.r, colorRust.g, colorRust.b, colorRust.a);
        upgradeButton.setZIndex(1);
        upgradeButton.setVisible6( true);

        timerLabel = new ImageText( "00:00", game.saveManager.atlas4, layer.overlayGroup);
        timerLabel.raiseColon = true;
        timerLabel.setScale2( 0.85f, 0.85f);
        timerLabel.setColor3( colorGold.r, colorGold.g, colorGold.b, colorGold.a);
        timerLabel.setTextVisible( true);

        for (int i = 0; i < 4; i++) {
            upperLevels[i] = 0;
            upperLabels[i] = new ImageText( "0", game.saveManager.atlas4, layer.overlayGroup);
            upperLabels[i].setScale2( 0.85f, 0.85f);
            upperLabels[i].setColor3( colorWhiteAlt.r, colorWhiteAlt.g, colorWhiteAlt.b, colorWhiteAlt.a);
            upperLabels[i].setTextVisible( true);
            // Placeholder images that are not added to any group; setSlot replaces them when a
            // slot gets a level.
            upperIcons[i] = new Image( game.saveManager.atlas.findRegion("white"));
        }
        for (int i = 0; i < 2; i++) {
            lowerLevels[i] = 0;
            lowerLabels[i] = new ImageText( "0", game.saveManager.atlas4, layer.overlayGroup);
            lowerLabels[i].setScale2( 0.85f, 0.85f);
            lowerLabels[i].setColor3( colorWhiteAlt.r, colorWhiteAlt.g, colorWhiteAlt.b, colorWhiteAlt.a);
            lowerLabels[i].setTextVisible( true);
            lowerIcons[i] = new Image( game.saveManager.atlas.findRegion("white"));
        }

        clockIcon = new Image( game.saveManager.atlas.findRegion("resourceclock"));
        layer.overlayGroup.addActor( clockIcon);
        // Also a placeholder until setDangerIcon swaps in a real image.
        dangerIcon =new Image( game.saveManager.atlas.findRegion("white"));
        // For a 250×180 panel this gives a danger box of 91×88 and slot icon limits of 25×21, with
        // fractions truncated by the int casts.
        iconWidth = (int)( 0.364 * panelWidth);
        iconHeight = (int)( 0.489 * panelHeight);
        iconMaxWidth = (int)( 0.1 * panelWidth);
        iconMaxHeight = (int)( 0.12 * panelHeight);
    }

    public int getPanelHeight() { return (int)panelImage.getHeight(); }
    public int getPanelWidth() { return (int)panelImage.getWidth(); }

    public void updateUpgrade( int numberOfUpgrades) {
        // Exactly 4 upgrades shows the max text; any other count, including more than 4, shows the
        // upgrade text.
        if (numberOfUpgrades != 4) upgradeButton.setText( game.settings.upgradeText, game.saveManager.atlas4);
        else upgradeButton.setText( game.settings.maxText, game.saveManager.atlas4);
        upgradeButton.setColor( colorRust.r, colorRust.g, colorRust.b, colorRust.a);
        upgradeButton.setZIndex(1);
    }

    public void setSlotEnabled( int slotIndex, boolean enabled) {
        // Empty slots are skipped entirely, and their slotEnabled entry is not updated.
        if (upperLevels[slotIndex] == 0) return;
        // Recolouring happens only when the state actually changes: light when it turns on, alert
        // colour when it turns off.
        if (!slotEnabled[slotIndex] && enabled) upperLabels[slotIndex].setColor3( colorWhiteAlt.r, colorWhiteAlt.g, colorWhiteAlt.b, colorWhiteAlt.a);
        if (slotEnabled[slotIndex] && !enabled) upperLabels[slotIndex].setColor3( StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
        slotEnabled[slotIndex] = enabled;
    }

    public void setSlot( int slotIndex, int iconId, int upgradeLevel, boolean enabled) {
        slotEnabled[slotIndex] = enabled;
        upperLevels[slotIndex] = upgradeLevel;
        upperLabels[slotIndex].setText( "" + game.formatCompact( upgradeLevel), game.saveManager.atlas4, layer.overlayGroup);
        upperLabels[slotIndex].setScale2( 0.85f, 0.85f);

        // Even slots form the left column and odd slots the right; slots 0 and 1 use the upper row
        // and slots 2 and 3 the lower row.
        boolean isLeft = (slotIndex % 2 == 0);
        // The label is centred at 59.5% or 88.7% of the panel width, by its text width.
        if (isLeft) upperLabels[slotIndex].setX( panelX + 0.595f * panelWidth - upperLabels[slotIndex].getTextWidth() / 2);
        else upperLabels[slotIndex].setX( panelX + 0.887f * panelWidth - upperLabels[slotIndex].getTextWidth() / 2);
        
        // Level 0 hides both the label and the icon but keeps the old icon image, whose position
        // still places the label vertically.
        if (upgradeLevel == 0) {
            upperLabels[slotIndex].setTextVisible( false);
            upperIcons[slotIndex].setVisible( false);
        } else {
            upperIcons[slotIndex].setVisible( false);
            // The old icon is detached before it is replaced, so repeated calls do not stack
            // images in the overlay group.
            upperIcons[slotIndex].remove(); 
            upperIcons[slotIndex] = new Image( game.saveManager.atlas.findRegion("rs-" + iconId));
            layer.overlayGroup.addActor( upperIcons[slotIndex]);
            // These locals shadow the iconWidth and iconHeight fields and hold the new region's
            // natural size.
            float iconWidth = upperIcons[slotIndex].getWidth(), iconHeight = upperIcons[slotIndex].getHeight();
            // Scales the icon to fit the slot box while keeping its aspect ratio; a 40×20 region
            // with iconMaxWidth 25 becomes 25×12.5.
            if (iconWidth > iconHeight) {
                upperIcons[slotIndex].setWidth( iconMaxWidth); upperIcons[slotIndex].setHeight( iconHeight * (iconMaxWidth / iconWidth));
            } else {
                upperIcons[slotIndex].setWidth( iconWidth * (iconMaxHeight / iconHeight)); upperIcons[slotIndex].setHeight( iconMaxHeight);
            }
            if (isLeft) upperIcons[slotIndex].setX( panelX + 0.48f * panelWidth - upperIcons[slotIndex].getWidth() / 2);
            else upperIcons[slotIndex].setX( panelX + 0.76f * panelWidth - upperIcons[slotIndex].getWidth() / 2);
            if (slotIndex < 2) upperIcons[slotIndex].setY( panelY + 0.8f * panelHeight - upperIcons[slotIndex].getHeight() / 2);
            else upperIcons[slotIndex].setY( panelY + 0.675f * panelHeight - upperIcons[slotIndex].getHeight() / 2);
        }
        // Centres the label vertically on the icon.
        upperLabels[slotIndex].setY( upperIcons[slotIndex].getY() + upperIcons[slotIndex].getHeight() / 2 - upperLabels[slotIndex].getTextHeight() / 2);

        // Unlike setSlotEnabled, this always applies the colour for the given state.
        if (slotEnabled[slotIndex]) upperLabels[slotIndex].setColor3( colorWhiteAlt.r, colorWhiteAlt.g, colorWhiteAlt.b, colorWhiteAlt.a);
        else upperLabels[slotIndex].setColor3( StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
    }

    /**
     * Lower slot 0 shows a blank label and a hidden icon, so only slot 1 shows a level; a level of
     * 0 is displayed rather than hidden, and both icons share one row at 41.5% of the height.
     */
    public void setSecondarySlot( int slotIndex, int iconId, int upgradeLevel) {
        lowerLevels[slotIndex] = upgradeLevel;
        if (slotIndex == 0) lowerLabels[slotIndex].setText( " ", game.saveManager.atlas4, layer.overlayGroup);
        else lowerLabels[slotIndex].setText( "" + game.formatCompact( upgradeLevel), game.saveManager.atlas4, layer.overlayGroup);
        lowerLabels[slotIndex].setScale2( 0.85f, 0.85f);
        lowerLabels[slotIndex].setColor3( colorWhiteAlt.r, colorWhiteAlt.g, colorWhiteAlt.b, colorWhiteAlt.a);

        boolean isLeft = (slotIndex % 2 == 0);
        if (isLeft) lowerLabels[slotIndex].setX( panelX + 0.595f * panelWidth - lowerLabels[slotIndex].getTextWidth() / 2);
        else lowerLabels[slotIndex].setX( panelX + 0.887f * panelWidth - lowerLabels[slotIndex].getTextWidth() / 2);

        lowerIcons[slotIndex].setVisible( false);
        lowerIcons[slotIndex].remove();
        lowerIcons[slotIndex] = new Image( game.saveManager.atlas.findRegion("rs-" + iconId));
        layer.overlayGroup.addActor( lowerIcons[slotIndex]);
        float iconWidth = lowerIcons[slotIndex].getWidth(), iconHeight = lowerIcons[slotIndex].getHeight();
        if (iconWidth > iconHeight) {
            lowerIcons[slotIndex].setWidth( iconMaxWidth); lowerIcons[slotIndex].setHeight( iconHeight * (iconMaxWidth / iconWidth));
        } else {
            lowerIcons[slotIndex].setWidth( iconWidth * (iconMaxHeight / iconHeight)); lowerIcons[slotIndex].setHeight( iconMaxHeight);
        }
        if (isLeft) lowerIcons[slotIndex].setX( panelX + 0.48f * panelWidth - lowerIcons[slotIndex].getWidth() / 2);
        else lowerIcons[slotIndex].setX( panelX + 0.76f * panelWidth - lowerIcons[slotIndex].getWidth() / 2);
        lowerIcons[slotIndex].setY( panelY + 0.415f * panelHeight - lowerIcons[slotIndex].getHeight() / 2);
        // The slot 0 icon is still created, added and positioned, so the layout stays consistent,
        // but it is not shown.
        if (slotIndex == 0) lowerIcons[slotIndex].setVisible( false);

        lowerLabels[slotIndex].setY( lowerIcons[slotIndex].getY() + lowerIcons[slotIndex].getHeight() / 2 - lowerLabels[slotIndex].getTextHeight() / 2);
    }

    public void setDangerIcon( int occupantCode) {
        dangerIcon.setVisible( false);
        dangerIcon.remove();
        // Codes 17 and 16 pick different images from atlas3; any other code re-adds the previous
        // image, which stays hidden.
        if (occupantCode == 17) dangerIcon = new Image( game.saveManager.atlas3.findRegion( "dc-" + 12));
        if (occupantCode == 16) dangerIcon = new Image( game.saveManager.atlas3.findRegion( "dc-" + 11));
        layer.overlayGroup.addActor( dangerIcon);
        float width = dangerIcon.getWidth(), height = dangerIcon.getHeight();
        // Fits the icon into the iconWidth × iconHeight box with its aspect ratio kept, centred at
        // 20% of the width and 59.375% of the height.
        if (width > height) {
            dangerIcon.setWidth( iconWidth); dangerIcon.setHeight( height * (iconWidth / width));
        } else {
            dangerIcon.setWidth( width * (iconHeight / height)); dangerIcon.setHeight( iconHeight);
        }
        dangerIcon.setX( panelX + 0.2f * panelWidth - dangerIcon.getWidth() / 2);
        dangerIcon.setY( panelY + 0.59375f * panelHeight - dangerIcon.getHeight() / 2);
    }

    public void setTimerText( String timeText) {
        timerLabel.setText( timeText, game.saveManager.atlas4, layer.overlayGroup);
        timerLabel.setScale2( 0.85f, 0.85f);
        timerLabel.setColor3( colorGold.r, colorGold.g, colorGold.b, colorGold.a);
        // Centres the timer text at 24% of the width, replacing the left-edge position that
        // setPanelX gives it.
        timerLabel.setX( panelX + 0.24f * panelWidth - timerLabel.getTextWidth() / 2);
        timerLabel.setY( (int)(panelY + 0.85f * panelHeight));
        // The clock's offset depends on the text length: 8 characters such as "00:00:00" leave it
        // touching the text, 7 add an eighth of its width as a gap, and any other length adds a
        // quarter.
        if (timeText.length() == 8) clockIcon.setX( timerLabel.getX() - clockIcon.getWidth());
        else if (timeText.length() == 7) clockIcon.setX( timerLabel.getX() - 1.125f * clockIcon.getWidth());
        else clockIcon.setX( timerLabel.getX() - 1.25f * clockIcon.getWidth());
        clockIcon.setY( timerLabel.getY());
    }
    
    /**
     * Upper and lower icons are toggled too, so a hidden empty slot icon becomes visible again
     * when the panel is shown.
     */
    public void setPanelVisible( boolean visible) {
        panelImage.setVisible( visible);
        timerLabel.setTextVisible( visible);
        leftLabel.setTextVisible( visible);
        rightLabel.setTextVisible( visible);
        for (int i = 0; i < 4; i++) {
            upperIcons[i].setVisible( visible);
            upperLabels[i].setTextVisible( visible);
        }
        for (int i = 0; i < 2; i++) {
            lowerIcons[i].setVisible( visible);
            lowerLabels[i].setTextVisible( visible);
        }
        clockIcon.setVisible( visible);
        dangerIcon.setVisible( visible);
        upgradeButton.setVisible6( visible);
    }

    public void setPanelX( int panelX) {
        this.panelX = panelX;
        panelImage.setX( panelX);
        // The upgrade button is centred horizontally and sits at 0.5% of the height above the
        // panel bottom.
        upgradeButton.setX( (int)(this.panelX + panelWidth / 2 - upgradeButton.getIconWidth() / 2));
        rightLabel.setX( this.panelX + (0.69f * panelWidth - rightLabel.getTextWidth() / 2));
        timerLabel.setX( this.panelX + 0.18f * panelWidth);
        leftLabel.setX( this.panelX + 0.69f * panelWidth - leftLabel.getTextWidth() / 2);
        // Here slot labels are right-aligned at 68% and 96% of the width, whereas setSlot and
        // setSecondarySlot centre them at 59.5% and 88.7%; whichever runs last sets the final
        // position.
        upperLabels[0].setX( this.panelX + 0.68f * panelWidth - upperLabels[0].getTextWidth());
        upperLabels[1].setX( this.panelX + 0.96f * panelWidth - upperLabels[1].getTextWidth());
        upperLabels[2].setX( this.panelX + 0.68f * panelWidth - upperLabels[2].getTextWidth());
        upperLabels[3].setX( this.panelX + 0.96f * panelWidth - upperLabels[3].getTextWidth());
        lowerLabels[0].setX( this.panelX + 0.68f * panelWidth - lowerLabels[0].getTextWidth());
        lowerLabels[1].setX( this.panelX + 0.96f * panelWidth - lowerLabels[1].getTextWidth());
        dangerIcon.setX( this.panelX + 0.2f * panelWidth - dangerIcon.getWidth() / 2);
    }

    public void setPanelY( int panelY) {
        this.panelY = panelY;
        panelImage.setY( panelY);
        upgradeButton.setY( (int)(this.panelY + 0.005f * panelHeight));
        leftLabel.setY( (int)(this.panelY + 0.87f * panelHeight));
        timerLabel.setY( (int)(this.panelY + 0.85f * panelHeight));
        rightLabel.setY( (int)(this.panelY + 0.485f * panelHeight));
        // Fixed rows for the slot labels; setSlot and setSecondarySlot later re-centre each label
        // on its icon.
        upperLabels[0].setY( this.panelY + 0.74f * panelHeight);
        upperLabels[1].setY( this.panelY + 0.74f * panelHeight);
        upperLabels[2].setY( this.panelY + 0.61f * panelHeight);
        upperLabels[3].setY( this.panelY + 0.61f * panelHeight);
        lowerLabels[0].setY( this.panelY + 0.36f * panelHeight);
        lowerLabels[1].setY( this.panelY + 0.36f * panelHeight);
        // The slot icons keep their old coordinates here; they move only when their slot is set
        // again.
        dangerIcon.setY( this.panelY + 0.59375f * panelHeight - dangerIcon.getHeight() / 2);
    }
}
