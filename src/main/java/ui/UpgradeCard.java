/*
 * Builds one purchasable offer card as a Scene2D Group. The constructor cuts atlas regions into
 * left and right halves, stacks them into a panel about 508 px tall, and arranges around a centre
 * line at x 130 a price, a subtitle, a value with a resource icon, a bonus figure with a discount
 * badge, a detail caption, a crystal picture and three buttons placed on the same spot. Nearly
 * every position is computed from actors placed earlier, so the order of the steps in the
 * constructor matters. rewardMode decides whether a formatted price or a reward caption is shown,
 * and whether the buy or the reward button is visible. setPrice later replaces the price text and
 * centres it again, reusing the strip and bar geometry the constructor left behind.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Not an actor itself: callers show, move or scale the card through root, which owns every image,
 * label and button built here.
 */
public class UpgradeCard {

    /**
     * Supplies the atlases, settings captions, currency code, locale flag and number format used
     * throughout the layout.
     */
    private GameScreen screen;

    /**
     * Read only while constructing, so changing it afterwards does not swap the visible button or
     * the price caption.
     */
    public boolean rewardMode;

    private Image topFlipRight;
    private Image topFlipLeft;
    private Image topBgRight;
    private Image topBgLeft;
    private Image midBgLeft;
    private Image midBgRight;
    private Image darkMidRight;
    private Image darkMidLeft;
    private Image bottomLeft;
    private Image bottomRight;
    private Image crystalIcon;
    private Image gradientTop;
    private Image gradientBottom;

    private ImageText priceLabel;
    private ImageText subtitleLabel;
    private ImageText valueLabel;
    private ImageText bonusLabel;
    private ImageText detailLabel;

    /**
     * The three buttons are public so callers can attach handlers and toggle them; all three share
     * the buy button's icon position and are shown or hidden rather than moved.
     */
    public UpgradeButton buyButton;
    public CardWidget rewardButton;
    public UpgradeButton resourceButton;

    public Group root;

    /**
     * In normal mode this value divided by 100 becomes the price, so 499 gives 4.99.
     */
    public float amount;
    private Image resourceIcon;
    public int tier;

    private Image barLeftTop;
    private Image barLeftBottom;
    private Image barRightTop;
    private Image barRightBottom;

    /**
     * Sized to the bonus text plus 6 px and centred over it, and hidden together with the bonus
     * when price is 0.
     */
    private Image discountBadge;

    /**
     * crystal picks the atlas region "crystal-<crystal>", amount feeds the price label, value
     * feeds valueLabel, and price feeds bonusLabel; a price of 0 hides the bonus, detail and
     * badge.
     */
    public UpgradeCard(GameScreen screen, String subtitle, int crystal, float price, float value,
                       float amount, String detailCaption,
                       boolean rewardMode, int tier) {

        this.screen = screen;
        this.rewardMode = rewardMode;
        this.tier = tier;
        this.amount = amount;

        root = new Group();

        // Each panel piece keeps only a 125 x 28 slice of its region, so every Image starts 125 px
        // wide; the later setHeight calls stretch the slices vertically.
        TextureRegion ninepatch = this.screen.saveManager.atlas.findRegion("darkbgt-d");
        TextureRegion newpatch = new TextureRegion(ninepatch.getTexture(), ninepatch.getRegionX(), ninepatch.getRegionY(), 125, 28);
        topBgLeft = new Image(newpatch);
        root.addActor(topBgLeft);

        // The right slice starts 288 - 125 = 163 px into the region, so the two halves sit side by
        // side and together span 250 px.
        newpatch = new TextureRegion(ninepatch.getTexture(), ninepatch.getRegionX() + 288 - 125, ninepatch.getRegionY(), 125, 28);
        topBgRight = new Image(newpatch);
        root.addActor(topBgRight);

        ninepatch = this.screen.saveManager.atlas.findRegion("darkbgm");
        newpatch = new TextureRegion(ninepatch.getTexture(), ninepatch.getRegionX(), ninepatch.getRegionY(), 125, 28);
        midBgLeft = new Image(newpatch);
        root.addActor(midBgLeft);

        newpatch = new TextureRegion(ninepatch.getTexture(), ninepatch.getRegionX() + 288 - 125, ninepatch.getRegionY(), 125, 28);
        midBgRight = new Image(newpatch);
        root.addActor(midBgRight);

        ninepatch = this.screen.saveManager.atlas.findRegion("darkbgm-d");
        newpatch = new TextureRegion(ninepatch.getTexture(), ninepatch.getRegionX(), ninepatch.getRegionY(), 125, 28);
        darkMidLeft = new Image(newpatch);
        root.addActor(darkMidLeft);

        newpatch = new TextureRegion(ninepatch.getTexture(), ninepatch.getRegionX() + 288 - 125, ninepatch.getRegionY(), 125, 28);
        darkMidRight = new Image(newpatch);
        root.addActor(darkMidRight);

        // same top piece, mirrored vertically for the lower edge
        ninepatch = this.screen.saveManager.atlas.findRegion("darkbgt-d");
        newpatch = new TextureRegion(ninepatch.getTexture(), ninepatch.getRegionX(), ninepatch.getRegionY(), 125, 28);
        topFlipLeft = new Image(newpatch);
        topFlipLeft.setOrigin(topFlipLeft.getWidth() / 2, topFlipLeft.getHeight() / 2);
        // The origin was moved to the centre first, so the flip mirrors the slice in place; around
        // the default bottom-left origin it would be drawn below its own y.
        topFlipLeft.setScale(1, -1);
        root.addActor(topFlipLeft);

        newpatch = new TextureRegion(ninepatch.getTexture(), ninepatch.getRegionX() + 288 - 125, ninepatch.getRegionY(), 125, 28);
        topFlipRight = new Image(newpatch);
        topFlipRight.setOrigin(topFlipRight.getWidth() / 2, topFlipRight.getHeight() / 2);
        topFlipRight.setScale(1, -1);
        root.addActor(topFlipRight);

        ninepatch = this.screen.saveManager.atlas.findRegion("darkbgm-d");
        newpatch = new TextureRegion(ninepatch.getTexture(), ninepatch.getRegionX(), ninepatch.getRegionY(), 125, 28);
        bottomLeft = new Image(newpatch);
        root.addActor(bottomLeft);

        newpatch = new TextureRegion(ninepatch.getTexture(), ninepatch.getRegionX() + 288 - 125, ninepatch.getRegionY(), 125, 28);
        bottomRight = new Image(newpatch);
        root.addActor(bottomRight);

        // Every other piece is positioned from this anchor. Its right edge, 5 + 125 = 130, is the
        // horizontal centre used for the buttons, crystal and labels.
        topFlipLeft.setX(5);
        topFlipLeft.setY(0);

        topFlipRight.setX(topFlipLeft.getX() + topFlipLeft.getWidth());
        topFlipRight.setY(topFlipLeft.getY());

        // A reward card always shows the "crystal-rw" art and ignores the crystal argument.
        if (!this.rewardMode) {
            crystalIcon = new Image(this.screen.saveManager.atlas.findRegion("crystal-" + crystal));
        } else {
            crystalIcon = new Image(this.screen.saveManager.atlas.findRegion("crystal-rw"));
        }
        root.addActor(crystalIcon);

        gradientTop = new Image(this.screen.saveManager.atlas.findRegion("dark-gradient"));
        // The 240 px width has to be set before the text-fitting loops below, because they measure
        // against it.
        gradientTop.setWidth(240);
        root.addActor(gradientTop);

        gradientBottom = new Image(this.screen.saveManager.atlas.findRegion("dark-gradient"));
        gradientBottom.setWidth(240);
        root.addActor(gradientBottom);

        ninepatch = this.screen.saveManager.atlas.findRegion("darkbgl");
        newpatch = new TextureRegion(ninepatch.getTexture(), ninepatch.getRegionX(), ninepatch.getRegionY(), 119, 4);
        barLeftTop = new Image(newpatch);
        root.addActor(barLeftTop);

        // These lower bar slices are 125 px wide and start 278 - 119 = 159 px into the region,
        // while the upper slices take the first 119 px.
        newpatch = new TextureRegion(ninepatch.getTexture(), ninepatch.getRegionX() + 278 - 119, ninepatch.getRegionY(), 125, 4);
        barLeftBottom = new Image(newpatch);
        root.addActor(barLeftBottom);

        ninepatch = this.screen.saveManager.atlas.findRegion("darkbgl");
        newpatch = new TextureRegion(ninepatch.getTexture(), ninepatch.getRegionX(), ninepatch.getRegionY(), 119, 4);
        barRightTop = new Image(newpatch);
        root.addActor(barRightTop);

        newpatch = new TextureRegion(ninepatch.getTexture(), ninepatch.getRegionX() + 278 - 119, ninepatch.getRegionY(), 125, 4);
        barRightBottom = new Image(newpatch);
        root.addActor(barRightBottom);

        if (!this.rewardMode) {

            // amount is a float, so this is floating division: 499 gives 4.99 and 500 gives 5.0.
            float fprice = amount / 100;
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            if (this.screen.isLocaleUs) {
                numberFormat = NumberFormat.getNumberInstance(Locale.US);
            }
            String priceString = "" + fprice;
            // A whole price such as 5.0 ends in ".0" and keeps the default format, printing "5". A
            // price of 4.5 forces two decimals and prints "4.50".
            if (!priceString.endsWith(".0") && !priceString.contains(",0")) {
                numberFormat.setMinimumFractionDigits(2);
            }

            // Other currencies are shown as number, space and code, for example "4.99 EUR"; USD is
            // shown as "$4.99".
            if (!this.screen.settings.currencyCode.equals("USD")) {
                priceLabel = new ImageText(numberFormat.format(fprice) + " " + this.screen.settings.currencyCode,
                        this.screen.saveManager.atlas4, root);
            } else {
                priceLabel = new ImageText("$" + numberFormat.format(fprice),
                        this.screen.saveManager.atlas4, root);
            }

        } else {

            // In reward mode the price strip shows the configured reward caption instead of a
            // number.
            priceLabel = new ImageText(
                    this.screen.settings.rewardCaption,
                    this.screen.saveManager.atlas4, root);

        }
        priceLabel.setScale2(1.4f, 1.4f);
        float predefinedScale = 1.4f;
        // shrink the text until it fits into the gradient strip
        while (priceLabel.getTextWidth() > 0.95f * gradientTop.getWidth()) {
            // The scale drops in steps of 0.1 until the text is no wider than 0.95 × 240 = 228 px.
            predefinedScale -= 0.1f;
            priceLabel.setScale2(predefinedScale, predefinedScale);
        }
        priceLabel.setTextVisible(true);
        priceLabel.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        priceLabel.setLayer(100);
        priceLabel.getScaleX();

        // Both gradients become 28 × 1.6 = 44.8 px tall; their widths were set to 240 earlier.
        gradientTop.setHeight(topBgLeft.getHeight() * 1.6f);
        gradientBottom.setHeight(gradientTop.getHeight());

        subtitleLabel = new ImageText(subtitle,
                this.screen.saveManager.atlas4, root);
        subtitleLabel.setScale2(1.2f, 1.2f);
        predefinedScale = 1.2f;
        // The subtitle may take up to 0.96 × 240 = 230.4 px before it shrinks.
        while (subtitleLabel.getTextWidth() > 0.96f * gradientTop.getWidth()) {
            predefinedScale -= 0.1f;
            subtitleLabel.setScale2(predefinedScale, predefinedScale);
        }
        subtitleLabel.setColor3(GameScreen.colorWhiteB.r, GameScreen.colorWhiteB.g, GameScreen.colorWhiteB.b, GameScreen.colorWhiteB.a);
        subtitleLabel.setTextVisible(true);

        valueLabel = new ImageText(
                this.screen.numberFormat.format(value),
                this.screen.saveManager.atlas4, root);
        valueLabel.setScale2(1.4f, 1.4f);
        valueLabel.setTextVisible(true);
        valueLabel.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        valueLabel.setLayer(100);

        // The price argument is shown here, through the screen's shared number format rather than
        // the currency format used above.
        bonusLabel = new ImageText(this.screen.numberFormat.format(price), this.screen.saveManager.atlas4, root);
        bonusLabel.setTextVisible(true);
        bonusLabel.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        bonusLabel.setLayer(100);
        bonusLabel.setScale2(1.2f, 1.2f);

        detailLabel = new ImageText(detailCaption,
                this.screen.saveManager.atlas4, root);
        detailLabel.setScale2(1.2f, 1.2f);
        predefinedScale = 1.2f;
        // This is the room left beside the bonus figure. With a 40 px bonus text it is 240 - 64 -
        // (40 - 16) = 152 px, so bonusLabel must be built and scaled first.
        int predefinedWidth = (int) (gradientTop.getWidth() - 2 * 32 - (bonusLabel.getTextWidth() - 16));
        // Shrinks in finer steps of 0.05, so a long caption gets as close to the limit as it can.
        while (detailLabel.getTextWidth() > predefinedWidth) {
            predefinedScale -= 0.05f;
            detailLabel.setScale2(predefinedScale, predefinedScale);
        }
        detailLabel.setTextVisible(true);
        detailLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        detailLabel.setLayer(200);

        buyButton = new UpgradeButton(
                this.screen.saveManager.atlas.findRegion("buyspeed"), this.screen.settings.buyText,
                this.screen.saveManager.atlas4,
                this.screen.saveManager.atlas.findRegion("white"),
                root,
                this.screen.stageHelper
        );
        buyButton.setColor(0.91764706f, 0.91764706f, 0.91764706f, 1.0f);
        buyButton.setZIndex(20);

        // Captions of 10 or more characters switch to the separate long reward text.
        if (this.screen.settings.rewardText.length() < 10) {
            rewardButton = new CardWidget(
                    this.screen.saveManager.atlas.findRegion("rewardspeed"), this.screen.saveManager.atlas.findRegion("rewarded"),
                    this.screen.settings.rewardText,
                    this.screen.saveManager.atlas4,
                    this.screen.saveManager.atlas.findRegion("white"),
                    root,
                    this.screen.stageHelper
            );
        } else {
            rewardButton = new CardWidget(
                    this.screen.saveManager.atlas.findRegion("rewardspeed"), this.screen.saveManager.atlas.findRegion("rewarded"),
                    this.screen.settings.rewardTextLong,
                    this.screen.saveManager.atlas4,
                    this.screen.saveManager.atlas.findRegion("white"),
                    root,
                    this.screen.stageHelper
            );
        }
        rewardButton.setTint(0.91764706f, 0.91764706f, 0.91764706f, 1.0f);
        rewardButton.zOffset = -2;
        rewardButton.offsetY = 4;
        rewardButton.setZIndex(20);

        // Centres the buy icon on x 130. Its y is 28 / 8 = 3.5, truncated to 3, just above the
        // bottom of the panel.
        buyButton.setX((int) ((topFlipLeft.getX() + topFlipLeft.getWidth()) - buyButton.getIconWidth() / 2));
        buyButton.setY((int) (topFlipLeft.getY() + topFlipLeft.getHeight() / 8));

        // The reward button takes the buy button's icon position, so only one of the two should be
        // visible at a time; the branch below decides which.
        rewardButton.setX(buyButton.getIconX());
        rewardButton.setY(buyButton.getIconY());

        // A reward card also hides the detail caption; the bonus figure is left visible.
        if (this.rewardMode) {
            rewardButton.setShown(true);
            buyButton.setVisible6(false);
            detailLabel.setTextVisible(false);
        } else {
            buyButton.setVisible6(true);
            detailLabel.setTextVisible(true);
            rewardButton.setShown(false);
        }

        resourceButton = new UpgradeButton(
                this.screen.saveManager.atlas.findRegion("resourcestart"), this.screen.settings.resourceText,
                this.screen.saveManager.atlas4,
                this.screen.saveManager.atlas.findRegion("white"),
                root,
                this.screen.stageHelper
        );
        // Starts hidden at the shared spot. Its z-index 21 puts it above the buy button (20)
        // whenever a caller shows it.
        resourceButton.setVisible6(false);
        resourceButton.setX(buyButton.getIconX());
        resourceButton.setY(buyButton.getIconY());
        resourceButton.setColor(GameScreen.colorGreen.r, GameScreen.colorGreen.g, GameScreen.colorGreen.b, GameScreen.colorGreen.a);
        resourceButton.setZIndex(21);

        // Places the bar's right end one pixel left of the centre: 130 - 119 - 1 = 10. Its y sits
        // at 95% of the buy icon's height, just under the icon's top.
        barLeftTop.setX((int) ((topFlipLeft.getX() + topFlipLeft.getWidth()) - barLeftTop.getWidth()) - 1);
        barLeftTop.setY(buyButton.getIconY() + buyButton.getIconHeight() * 0.95f);

        barLeftBottom.setX(barLeftTop.getX() + barLeftTop.getWidth());
        barLeftBottom.setY(barLeftTop.getY());

        gradientTop.setX(barLeftTop.getX());
        // The upper gradient starts at the bar's vertical middle, 2 px into the 4 px bar.
        gradientTop.setY(barLeftTop.getY() + barLeftTop.getHeight() / 2);

        priceLabel.setX((int) ((topFlipLeft.getX() + topFlipLeft.getWidth()) - priceLabel.getTextWidth() / 2));
        // addscale is 0 at full size and grows as the label shrinks; at scale 1.2 the label is
        // raised by 0.2 × its text height, to offset the smaller glyphs.
        float addscale = 1.4f - priceLabel.getScaleX();
        priceLabel.setY(barLeftTop.getY() + barLeftTop.getHeight() - priceLabel.getTextHeight() * 0.4f
                + priceLabel.getTextHeight() * addscale);

        // Fills the gap from the top of the flipped slices (y 28) up to the middle of the bar
        // above the button.
        darkMidLeft.setHeight((barLeftTop.getY() + barLeftTop.getHeight() / 2) -
                (topFlipLeft.getY() + topFlipLeft.getHeight()));
        darkMidLeft.setX(topFlipLeft.getX());
        darkMidLeft.setY(topFlipLeft.getY() + topFlipLeft.getHeight());

        darkMidRight.setHeight(darkMidLeft.getHeight());
        darkMidRight.setX(darkMidLeft.getX() + darkMidLeft.getWidth());
        darkMidRight.setY(darkMidLeft.getY());

        // Stretches the middle so the top pieces start at y 480: 28 + darkMid height + (480 - 28 -
        // darkMid height) = 480.
        midBgLeft.setHeight(480 - topBgLeft.getHeight() - darkMidLeft.getHeight());
        midBgLeft.setX(topFlipLeft.getX());
        midBgLeft.setY(darkMidLeft.getY() + darkMidLeft.getHeight());

        midBgRight.setHeight(midBgLeft.getHeight());
        midBgRight.setX(midBgLeft.getX() + midBgLeft.getWidth());
        midBgRight.setY(midBgLeft.getY());

        resourceIcon = new Image(this.screen.saveManager.atlas.findRegion("rs-302"));
        root.addActor(resourceIcon);
        float aw = resourceIcon.getWidth();
        float ah = resourceIcon.getHeight();
        // The icon height is truncated to 75% of the value text height, and the width follows the
        // icon's aspect ratio. A 40 x 20 icon beside 30 px text becomes 22 tall and 44 wide.
        float sw = (int)((valueLabel.getTextHeight() * 0.75f));
        resourceIcon.setWidth(sw / ah * aw);
        resourceIcon.setHeight(sw);

        discountBadge = new Image(this.screen.saveManager.atlas.findRegion("discount"));
        discountBadge.setWidth(bonusLabel.getTextWidth() + 6);
        root.addActor(discountBadge);

        // Only x is set here; y waits until the upper gradient and the bonus line have been
        // placed.
        crystalIcon.setX((int) ((topFlipLeft.getX() + topFlipLeft.getWidth()) - crystalIcon.getWidth() / 2));

        topBgLeft.setX(topFlipLeft.getX());
        // The top pieces span y 480 to 508, which is the highest edge of the card in Scene2D's
        // upward y axis.
        topBgLeft.setY(midBgLeft.getY() + midBgLeft.getHeight());

        topBgRight.setX(topBgLeft.getX() + topBgLeft.getWidth());
        topBgRight.setY(topBgLeft.getY());

        bottomLeft.setHeight(topBgLeft.getHeight());
        bottomLeft.setX(topBgLeft.getX());
        // The lower copy sits directly beneath the top pieces, at 480 - 28 = 452, overlapping the
        // upper end of the middle pieces.
        bottomLeft.setY(topBgLeft.getY() - bottomLeft.getHeight());

        bottomRight.setHeight(bottomLeft.getHeight());;
        bottomRight.setX(topBgLeft.getX() + topBgLeft.getWidth());
        bottomRight.setY(bottomLeft.getY());

        subtitleLabel.setX(topBgLeft.getX()
                + topBgLeft.getWidth() - subtitleLabel.getTextWidth() / 2);
        // The 1.5 factor lifts a shrunken subtitle further: at scale 1.0 it rises by 0.3 × its
        // text height.
        addscale = (1.2f - subtitleLabel.getScaleX()) * 1.5f;
        subtitleLabel.setY(bottomLeft.getY() + subtitleLabel.getTextHeight() * addscale);

        barRightTop.setX((int) ((topFlipLeft.getX() + topFlipLeft.getWidth()) - barRightTop.getWidth()) - 1);
        // The second bar pair hangs just below y 452, and the lower gradient hangs beneath that
        // bar.
        barRightTop.setY(bottomLeft.getY() - barRightTop.getHeight());

        barRightBottom.setX(barRightTop.getX() + barRightTop.getWidth());
        barRightBottom.setY(barRightTop.getY());

        gradientBottom.setX(gradientTop.getX());
        gradientBottom.setY(barRightBottom.getY() - gradientBottom.getHeight());

        // Centres the value text, a gap of one third of the icon width, and the icon as one unit
        // on x 130. With text 60 and icon 30 the unit is 100 wide, so x = 80.
        valueLabel.setX((int) ((topFlipLeft.getX() + topFlipLeft.getWidth()) -
                (valueLabel.getTextWidth()
                        + resourceIcon.getWidth() / 3 + resourceIcon.getWidth()) / 2));
        valueLabel.setY(gradientBottom.getY() - valueLabel.getTextHeight() * 0.3f);

        // The icon follows the text after the same one-third gap, with its vertical midpoint on
        // the top of the text.
        resourceIcon.setX(valueLabel.getX() + valueLabel.getTextWidth()
                + resourceIcon.getWidth() / 3);
        resourceIcon.setY(valueLabel.getY() + valueLabel.getTextHeight() - resourceIcon.getHeight() / 2);

        bonusLabel.setX(topBgLeft.getX() + 32);
        // The bonus figure is left aligned 32 px inside the panel, at x 37, and sits 1.4 text
        // heights below the lower gradient.
        bonusLabel.setY(gradientBottom.getY() - bonusLabel.getTextHeight() * 1.4f);

        // centre the crystal between the top gradient and the bonus line
        int topPoint = (int) (gradientTop.getY() + gradientTop.getHeight());
        crystalIcon.setY(topPoint
                + (bonusLabel.getY() - topPoint )/ 2
                - crystalIcon.getHeight() / 2);

        // Centres the badge over the bonus text and raises it by 0.475 × the text height, so it
        // overlaps the figure's upper half.
        discountBadge.setX(bonusLabel.getX() + bonusLabel.getTextWidth() / 2 - discountBadge.getWidth() / 2);
        discountBadge.setY(bonusLabel.getY() + bonusLabel.getTextHeight() * 0.475f);

        // The detail caption is centred in the space right of the bonus figure. That space starts
        // 20 px after the bonus text, and its width is 240 - 64 - 8 - bonus width; with a 40 px
        // bonus at x 37 the centre is 97 + 64 = 161.
        int midLineX = (int) (bonusLabel.getX() + bonusLabel.getTextWidth() + 20);
        float rightSpaceWidth = gradientTop.getWidth() - 2 * 32 - 8 - bonusLabel.getTextWidth();
        int midRightLineX = (int) (midLineX + rightSpaceWidth / 2);
        detailLabel.setX(midRightLineX - detailLabel.getTextWidth() / 2);
        addscale = 1.2f - detailLabel.getScaleX();
        detailLabel.setY(bonusLabel.getY() + detailLabel.getTextHeight() * addscale);

        // Fixes the draw order of the panel images inside root from back to front, because they
        // were added in a different order. A higher index draws later.
        topBgLeft.setZIndex(0);
        topBgRight.setZIndex(1);
        midBgLeft.setZIndex(2);
        midBgRight.setZIndex(3);
        topFlipLeft.setZIndex(4);
        topFlipRight.setZIndex(5);
        darkMidLeft.setZIndex(6);
        darkMidRight.setZIndex(7);
        gradientTop.setZIndex(8);
        barLeftTop.setZIndex(9);
        barLeftBottom.setZIndex(10);
        crystalIcon.setZIndex(11);
        bottomLeft.setZIndex(12);
        bottomRight.setZIndex(13);
        barRightTop.setZIndex(14);
        barRightTop.setZIndex(15);
        gradientBottom.setZIndex(16);
        resourceIcon.setZIndex(20);
        // The labels use their own layer values rather than the actor z-order, so these values
        // only rank the labels against each other.
        priceLabel.setLayer(30);
        valueLabel.setLayer(100);
        bonusLabel.setLayer(300);
        detailLabel.setLayer(400);
        discountBadge.setZIndex(2000);

        // A zero price shows no bonus, detail or badge; the rest of the layout is unchanged.
        if (price == 0) {
            bonusLabel.setTextVisible(false);
            detailLabel.setTextVisible(false);
            discountBadge.setVisible(false);
        }

        // Sets the pivot for any scale or rotation applied to the group at x 144 on its bottom
        // edge.
        root.setOrigin(144, 0);

    }

    /**
     * Only call this after construction: it reuses the gradient, bar and flipped-slice geometry
     * the constructor laid out. key is a currency code, amount is in hundredths, and f is the
     * atlas used to draw the new text.
     */
    public void setPrice(String key, long amount, TextureAtlas f) {
        // amount is a long here, so the 100.0f divisor keeps the division fractional: 1299 gives
        // 12.99, not 12.
        float fprice = amount / 100.0f;
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        if (this.screen.isLocaleUs) {
            numberFormat = NumberFormat.getNumberInstance(Locale.US);
        }
        String priceString = "" + fprice;
        if (!priceString.endsWith(".0") && !priceString.contains(",0")) {
            numberFormat.setMinimumFractionDigits(2);
        }

        // Same rule as in the constructor: "USD" gets a "$" prefix, and any other code is appended
        // after a space.
        if (!key.equals("USD")) {
            priceLabel.setText(numberFormat.format(fprice) + " " + key,
                    f, root);
        } else {
            priceLabel.setText("$" + numberFormat.format(fprice),
                    f, root);
        }
        // The scale is reset to 1.4 before fitting, so a shorter new price can grow back after a
        // long one had shrunk the label.
        priceLabel.setScale2(1.4f, 1.4f);
        float predefinedScale = 1.4f;
        while (priceLabel.getTextWidth() > 0.95f * gradientTop.getWidth()) {
            predefinedScale -= 0.1f;
            priceLabel.setScale2(predefinedScale, predefinedScale);
        }
        priceLabel.setTextVisible(true);
        priceLabel.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
        // This leaves the label on layer 100, whereas the constructor finishes it on layer 30.
        priceLabel.setLayer(100);

        // Centres the label on x 130 again and applies the same raise as the constructor, since
        // both the width and the scale may have changed.
        priceLabel.setX((int) ((topFlipLeft.getX() + topFlipLeft.getWidth()) - priceLabel.getTextWidth() / 2));
        float addscale = 1.4f - priceLabel.getScaleX();
        priceLabel.setY(barLeftTop.getY() + barLeftTop.getHeight() - priceLabel.getTextHeight() * 0.4f
                + priceLabel.getTextHeight() * addscale);
    }

}
