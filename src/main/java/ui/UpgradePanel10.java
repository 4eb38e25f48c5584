/*
 * Builds a modal upgrade panel on a scene2d Stage: a stretchable nine-slice frame, a column of
 * dark bars sized from the wrapped text, a title, a close button, two action buttons and an
 * optional pet view. The constructor creates every piece and then positions them in a fixed order.
 * layoutPanels places the frame from totalHeight, layoutBars hangs the dark bars off the frame's
 * top-left slice, and layoutWidgets places buttons, text, centre background and pet relative to
 * both. Frame pieces and the close button sit in root, while most widgets live in content, which
 * is raised above root's other children at the end. setShown attaches or detaches root, and update
 * ticks the pet.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class UpgradePanel10 {
    private GameScreen context;
    private Stage stage;
    private Group root;
    private Group content;

    // Full-screen overlay image (behind everything)
    private Image overlay;

    // Central dark background inside content group
    private Image centerBg;

    // Main button in the bottom bar
    public UpgradeButton primaryButton;

    // Wrapped text inside the dark bar
    private WrappedLabel progressBar;

    // Height of center dark bar depending on text
    private int barHeight;
    /**
     * Full frame height: barHeight plus the 92-px top row, the 55-px bottom row and 28 more, so
     * the stretched middle row gets barHeight + 28; e.g. barHeight 200 gives 375 and a 228-px
     * middle row.
     */
    private int totalHeight;

    // Panel images
    private Image topLeft, topMid, topRight;
    /**
     * Nine-slice frame: the left and right columns keep the 130-px source width and the middle
     * column is stretched to 260, so the panel is 520 wide; rows are 92 high, stretched, and 55
     * high.
     */
    private Image midLeft, midMid, midRight;
    private Image botLeft, botMid, botRight;

    // Bars images
    private Image topBarLeft, midBarLeft,    topBarRight, midBarRight, lowBarLeft, lowBarRight, bottomBarLeft, bottomBarRight;

    // Top-Right Close button
    public Button closeButton;

    // Title label
    private BitmapLabel valueLabel;

    // Secondary button and pet
    public UpgradeButton secondaryButton;
    /**
     * Stays null unless the constructor got hasEffect, so every use of it is guarded or needs that
     * flag.
     */
    private PetView effect;

    public UpgradePanel10(GameScreen ctx, Stage s, boolean hasEffect, boolean hasOverlay, boolean useDark) {
        context = ctx;
        stage   = s;

        root    = new Group();
        content = new Group();
        // content is added first, but its z-index is raised at the end of the constructor so it
        // draws above the frame pieces and overlay added later to root.
        root.addActor(content);

        // Optional full-screen overlay (alpha behind)
        if (hasOverlay) {
            overlay = new Image(context.saveManager.atlas.findRegion("white"));
            overlay.setWidth(context.camera.width);
            overlay.setHeight(context.camera.width);
            overlay.setPosition(0, 0);
            Color darkColor = AssetLoader.DARK_COLOR;
            // The overlay takes the shared dark colour at 75% alpha, dimming whatever lies behind
            // the panel.
            overlay.setColor(darkColor.r,darkColor.g,darkColor.b, 0.75f);
            root.addActor(overlay);
        }

        // Center dark background
        centerBg = new Image(context.saveManager.atlas.findRegion("darkbgl"));
        // 419.25 px wide; layoutWidgets centres it on the 430-px dark column.
        centerBg.setWidth(167.7f * 2.5f);
        content.addActor(centerBg);

        // Main button in the bottom bar
        if (!useDark) {
            primaryButton = new UpgradeButton(context.saveManager.atlas.findRegion("resourcestart"), context.settings.titleFont, context.saveManager.atlas4, context.saveManager.atlas.findRegion("white"), content, context.stageHelper);
        } else {
            primaryButton = new UpgradeButton(context.saveManager.atlas.findRegion("redbutton"), context.settings.titleFont, context.saveManager.atlas4, context.saveManager.atlas.findRegion("white"), content, context.stageHelper);
        }

        // Wrapped text label
        progressBar = new WrappedLabel(context.settings.bodyFont,context.saveManager.atlas4, content, 387);
        progressBar.setOriginY(0);

        // calc barheight to fit text in a dark center bar
        barHeight = (int) (progressBar.getRemainingWidth() - progressBar.getFirstLineHeight() * 0.75f + primaryButton.getIconHeight());

        totalHeight = barHeight + 92 + 55 + 28;

        // Build panel frame
        TextureRegion bgT = context.saveManager.atlas.findRegion("upgradebgt");

        // top-left
        TextureRegion regTL = new TextureRegion(bgT.getTexture(), bgT.getRegionX(),bgT.getRegionY(), 130,92);
        topLeft = new Image(regTL);
        root.addActor(topLeft);
        // top-mid
        TextureRegion regTM = new TextureRegion(bgT.getTexture(), bgT.getRegionX()+130,bgT.getRegionY(), 130,92);
        topMid = new Image(regTM);
        topMid.setWidth(260);
        root.addActor(topMid);
        // top-right
        TextureRegion regTR = new TextureRegion(bgT.getTexture(), bgT.getRegionX()+352-130,bgT.getRegionY(), 130,92);
        topRight = new Image(regTR);
        root.addActor(topRight);

        // mid strip
        TextureRegion bgM = context.saveManager.atlas.findRegion("upgradebgm");

        // mid-left
        TextureRegion regML = new TextureRegion(bgM.getTexture(), bgM.getRegionX(),bgM.getRegionY(), 130, 20);
        midLeft = new Image(regML);
        // Middle row height = totalHeight - 92 - 55, so the three rows add up to exactly
        // totalHeight.
        midLeft.setHeight(totalHeight - 92 - 55);
        root.addActor(midLeft);
        // mid-mid (stretched)
        TextureRegion regMM = new TextureRegion(bgM.getTexture(), bgM.getRegionX()+130,bgM.getRegionY(), 130, 20);
        midMid = new Image(regMM);
        midMid.setHeight(midLeft.getHeight());
        midMid.setWidth(260);
        root.addActor(midMid);
        // mid-right
        TextureRegion regMR = new TextureRegion(bgM.getTexture(), bgM.getRegionX()+352-130,bgM.getRegionY(), 130, 20);
        midRight = new Image(regMR);
        midRight.setHeight(midLeft.getHeight());
        root.addActor(midRight);

        // bottom strip
        TextureRegion bgB = context.saveManager.atlas.findRegion("upgradebgb");

        // bottom-left
        TextureRegion regBL = new TextureRegion(bgB.getTexture(), bgB.getRegionX(),bgB.getRegionY(), 130, 55);
        botLeft = new Image(regBL);
        root.addActor(botLeft);
        // bottom-mid
        TextureRegion regBM = new TextureRegion(bgB.getTexture(), bgB.getRegionX()+130,bgB.getRegionY(), 130, 55);
        botMid = new Image(regBM);
        botMid.setWidth(260);
        root.addActor(botMid);
        // bottom-right
        TextureRegion regBR = new TextureRegion(bgB.getTexture(), bgB.getRegionX()+352-130,bgB.getRegionY(), 130, 55);
        botRight = new Image(regBR);
        root.addActor(botRight);

        // Layout panel above
        layoutPanels();

        //Dark center bars
        TextureRegion barTREG = context.saveManager.atlas.findRegion("darkbgt");

        // top-left
        TextureRegion regTBL = new TextureRegion(barTREG.getTexture(), barTREG.getRegionX(),barTREG.getRegionY(), 215, 28);
        topBarLeft = new Image(regTBL);
        root.addActor(topBarLeft);
        // top-right
        TextureRegion regTBR = new TextureRegion(barTREG.getTexture(), barTREG.getRegionX()+288 - 215,barTREG.getRegionY(), 215, 28);
        topBarRight = new Image(regTBR);
        root.addActor(topBarRight);

        // central bar
        TextureRegion barMREG = context.saveManager.atlas.findRegion("darkbgm");

        // mid-left
        TextureRegion regMBL= new TextureRegion(barMREG.getTexture(), barMREG.getRegionX(),barMREG.getRegionY(), 215, 28);
        midBarLeft = new Image(regMBL);
        midBarLeft.setHeight(barHeight);
        root.addActor(midBarLeft);
        // mid-right
        TextureRegion regMBR = new TextureRegion(barMREG.getTexture(), barMREG.getRegionX()+288 - 215,barMREG.getRegionY(), 215, 28);
        midBarRight = new Image(regMBR);
        midBarRight.setHeight(barHeight);
        root.addActor(midBarRight);

        // lower bar
        TextureRegion barLREG = context.saveManager.atlas.findRegion("darkbgm-d");

        // lower-left
        TextureRegion regLBL = new TextureRegion(barLREG.getTexture(), barLREG.getRegionX(),barLREG.getRegionY(), 215, 28);
        lowBarLeft = new Image(regLBL);
        // Low bars are 60% of the main button's icon height; layoutBars puts them right on top of
        // the bottom bars, overlapping the lower end of the mid bars.
        lowBarLeft.setHeight(primaryButton.getIconHeight() * 0.6f);
        root.addActor(lowBarLeft);
        // lower-right
        TextureRegion regLBR = new TextureRegion(barLREG.getTexture(), barLREG.getRegionX()+288 - 215,barLREG.getRegionY(), 215, 28);
        lowBarRight = new Image(regLBR);
        lowBarRight.setHeight(lowBarLeft.getHeight());
        root.addActor(lowBarRight);

        // bottom bar
        TextureRegion barBREG = context.saveManager.atlas.findRegion("darkbgb-d");

        // bottom-left
        TextureRegion regBBL = new TextureRegion(barBREG.getTexture(), barBREG.getRegionX(),barBREG.getRegionY(), 215, 28);
        bottomBarLeft = new Image(regBBL);
        root.addActor(bottomBarLeft);
        // bottom-right
        TextureRegion regBBR = new TextureRegion(barBREG.getTexture(), barBREG.getRegionX()+288 - 215,barBREG.getRegionY(), 215, 28);
        bottomBarRight = new Image(regBBR);
        root.addActor(bottomBarRight);

        // Layout bars below panel
        layoutBars();

        // Top-right close button
        closeButton = new Button(context.saveManager.atlas.findRegion("resourcex"), context.saveManager.atlas.findRegion("white"), root, context.stageHelper);
        closeButton.setVisible4(true);

        // Title label
        valueLabel = new BitmapLabel("-", context.saveManager.atlas4, content);
        valueLabel.shadowOffsetX = 0;
        valueLabel.shadowOffsetY = 2;
        // setLabel reads the close button's width and topLeft's position, so it must follow both
        // the button's creation and layoutPanels.
        setLabel(context.settings.labelText);
        progressBar.setText(context.settings.bodyFont, context.saveManager.atlas4, content, 387);
        progressBar.setColor2(1,1,1,1);
        progressBar.setAlpha(1000);
        primaryButton.setZIndex(1000);
        primaryButton.setVisible6(true);

        // Secondary button; colors swap with useDark
        if (!useDark) {
            secondaryButton = new UpgradeButton(context.saveManager.atlas.findRegion("redbutton"), context.settings.subtitleFont, context.saveManager.atlas4, context.saveManager.atlas.findRegion("white"), content, context.stageHelper);
            secondaryButton.setColor(GameScreen.colorDarkRed.r, GameScreen.colorDarkRed.g, GameScreen.colorDarkRed.b, GameScreen.colorDarkRed.a);
            primaryButton.setColor(GameScreen.colorGreen.r, GameScreen.colorGreen.g, GameScreen.colorGreen.b, GameScreen.colorGreen.a);
        } else {
            secondaryButton = new UpgradeButton(context.saveManager.atlas.findRegion("resourcestart"), context.settings.subtitleFont, context.saveManager.atlas4, context.saveManager.atlas.findRegion("white"), content, context.stageHelper);
            secondaryButton.setColor(GameScreen.colorGreen.r, GameScreen.colorGreen.g, GameScreen.colorGreen.b, GameScreen.colorGreen.a);
            primaryButton.setColor(GameScreen.colorDarkRed.r, GameScreen.colorDarkRed.g, GameScreen.colorDarkRed.b, GameScreen.colorDarkRed.a);
        }
        secondaryButton.setZIndex(1000);
        secondaryButton.setVisible6(true);

        // Optional pet view
        if (hasEffect) {
            // Starts at level 0; showEffect rebuilds it for another level with the same scale and
            // hidden nameplate.
            effect = new PetView(context, content, 0);
            effect.rebuildAppearance(0, false, true);
            effect.setPetScale(0.7f);
            effect.hideNameplate();
            effect.setActive(true);
        }

        // Move widgets to correct positions
        layoutWidgets();
        // Root behind content
        root.setZIndex(0);
        // root goes to the back of the stage; an index past the end of root's children puts
        // content last, so it draws on top.
        content.setZIndex(100);
    }

    private void layoutBars() {
        // Insets the bar column 45 px from the frame's left edge; with 430 px of bars this leaves
        // 45 px on the right as well, centring it in the 520-px frame.
        topBarLeft.setX((int)(topLeft.getX() + 45));
        topBarRight.setX(topBarLeft.getX() + topBarLeft.getWidth());

        // The top bars sit 18% of the top-slice height (about 16 px) below that slice's bottom
        // edge.
        topBarLeft.setY((int)(topLeft.getY() - topLeft.getHeight() * 0.18f));
        topBarRight.setY(topBarLeft.getY());

        midBarLeft.setX(topBarLeft.getX());
        midBarRight.setX(topBarRight.getX());
        // Bars stack downward: each pair's y is the previous pair's y minus its own height.
        midBarLeft.setY(topBarLeft.getY() - midBarLeft.getHeight());
        midBarRight.setY(midBarLeft.getY());

        bottomBarLeft.setX(topBarLeft.getX());
        bottomBarRight.setX(topBarRight.getX());
        bottomBarLeft.setY(midBarLeft.getY() - bottomBarLeft.getHeight());
        bottomBarRight.setY(bottomBarLeft.getY());

        lowBarLeft.setX(topBarLeft.getX());
        lowBarRight.setX(topBarRight.getX());
        // The low bars start at the top edge of the bottom bars, which is the mid bars' base, so
        // they cover the lower part of the mid bars instead of adding height.
        lowBarLeft.setY(bottomBarLeft.getY() + bottomBarLeft.getHeight());
        lowBarRight.setY(lowBarLeft.getY());
    }

    private void layoutWidgets() {

        // Close button
        closeButton.setX( (int)(topLeft.getX() + 130 * 4f - closeButton.getWidth() * 0.85f));
        // botLeft.y + totalHeight is the frame's top edge; the button width also serves as the
        // vertical offset.
        closeButton.setY( (int) (botLeft.getY() + totalHeight - closeButton.getWidth() * 0.85f));

        // Wrapped text
        progressBar.setOriginX(topBarLeft.getX() + 21.5f);
        // The text starts 21.5 px inside the bar column and 36.8 px (40% of 92) below the top
        // slice's bottom edge.
        progressBar.setOriginY(topLeft.getY() - topLeft.getHeight() * 0.4f);

        // Main button
        primaryButton.setX((int) (topBarLeft.getX() + primaryButton.getIconWidth()/4));
        // 28 × 0.25 = 7, so after the int cast and the -2 the button sits 5 px above the bottom
        // bars' base.
        primaryButton.setY((int) (bottomBarLeft.getY() + bottomBarLeft.getHeight() * 0.25f) - 2);

        // Secondary button
        secondaryButton.setX((int) (topBarLeft.getX() + 430 - secondaryButton.getIconWidth()* 1.25f));
        // Aligned to the primary button's icon y rather than to its own y.
        secondaryButton.setY(primaryButton.getIconY());

        // Center dark background
        centerBg.setX(  topBarLeft.getX() + 215 - centerBg.getWidth()/2f);
        // Vertically centred on the top edge of the low bars.
        centerBg.setY(  lowBarLeft.getY() + lowBarLeft.getHeight() - centerBg.getHeight()/2f);

        // Pet
        if (effect != null) {
            // The 0.7 factors match the pet scale set in the constructor and showEffect; the pet
            // is shifted left of and below the top slice's origin by fractions of its ring width.
            effect.setPosition(
                    (int) (topLeft.getX() - effect.getRingWidth() * 1.25f * 0.7f/2),
                    (int) (topLeft.getY()- effect.getRingWidth() * 0.75f * 0.7f * 0.85f));
        }
    }

    private void layoutPanels() {
        // 52 × 5 = 260, half of the 520-px frame width, so the frame is centred horizontally.
        topLeft.setX(context.camera.width/2 - 52*5);
        topMid.setX(topLeft.getX() + topLeft.getWidth());
        topRight.setX(topMid.getX() + topMid.getWidth());

        // Puts the frame's top at totalHeight / 2 + 360 (integer halving), so its middle sits near
        // y = 360; e.g. totalHeight 375 gives a top of 547, topLeft.y of 455 and a bottom of 172.
        topLeft.setY((int) (totalHeight / 2 + 360 - topLeft.getHeight()));
        topMid.setY(topLeft.getY());
        topRight.setY(topLeft.getY());

        midLeft.setX(topLeft.getX());
        midMid.setX(topMid.getX());
        midRight.setX(topRight.getX());

        // Each row hangs directly below the one above it, so the rows neither overlap nor leave
        // gaps.
        midLeft.setY(topLeft.getY() - midLeft.getHeight());
        midMid.setY(midLeft.getY());
        midRight.setY(midLeft.getY());

        botLeft.setX(topLeft.getX());
        botMid.setX(topMid.getX());
        botRight.setX(topRight.getX());

        botLeft.setY(midLeft.getY() - botLeft.getHeight());
        botMid.setY(botLeft.getY());
        botRight.setY(botLeft.getY());
    }

    /**
     * Requires a panel built with hasEffect; otherwise effect is null and this throws
     * NullPointerException. It repeats the constructor's setup after the rebuild.
     */
    public void showEffect(int level) {
        effect.rebuildAppearance(level, false, true);
        effect.setPetScale(0.7f);
        effect.hideNameplate();
        effect.setActive(true);
    }

    /**
     * Fits the title between two close-button widths. It starts at scale 1.6 and drops by 0.05
     * while the text is wider than 520 - 2 × close width; e.g. a 60-px button allows 400 px.
     */
    public void setLabel(String label) {
        valueLabel.setText(label, context.saveManager.atlas4, content);
        float scale = 1.6f;
        valueLabel.setScale3(scale, scale);

        while (valueLabel.getTextWidth() > 520 - closeButton.getWidth()  * 2) {
        scale -= 0.05f;
        valueLabel.setScale3(scale, scale);
        }
        valueLabel.setLayer(1);
        valueLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        valueLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
        valueLabel.setLayer(1);
        // topLeft.x + 260 is the frame's horizontal centre, so the title is centred on it.
        valueLabel.layoutX(topLeft.getX() + 260f - valueLabel.getTextWidth()/2f);
        // A shrunken title is raised by (1.6 - scale) × its max height; e.g. scale 1.4 lifts it by
        // 0.2 × maxHeight.
        float diffScale = (1.6f - valueLabel.getScaleX());
        valueLabel.layoutY(topLeft.getY() + topLeft.getHeight() * 0.05f + valueLabel.getMaxHeight()* diffScale);

    }

    public void setShown(boolean show) {
        if (show) {
            // Adds root only when it has no parent, so repeated show calls do not add it twice.
            if (!root.hasParent()) {
                stage.addActor(root);
                root.setVisible(true);
            }
        } else {
            // Hiding both clears visibility and detaches root; a later show re-attaches it.
            root.setVisible(false);
            root.remove();
        }
    }

    public void update(float dt) {
    // Forwards dt only to the pet; nothing else here is ticked.
    if (effect != null) effect.update(dt);
    }

}
