/*
 * Builds one reward column as a scene2d group. The group holds a two-half background stacked from
 * atlas strips, a resource icon, an amount label, a price or reward button with a hidden second
 * button at the same spot, and a wrapped text label. The constructor first scales the amount down
 * when its computed cost is high, then recomputes and rounds the cost for the button text. It lays
 * out the pieces from the bottom up, deriving each position from the piece below. setSelected then
 * switches between the full detail view and a darkened icon that shows only the wrapped text.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class RewardSlot {
    private GameScreen screen;
    public boolean selected;

    public int resourceIndex;
    public int amount;
    public int cost;
    public boolean rewarded;

    public Group group;

    private Image topDarkBg;
    private Image topLightBg;
    private Image midDarkBg;
    private Image midLightBg;
    private Image disabledDarkBg;
    private Image disabledLightBg;
    private Image slotLeftImage;
    private Image slotRightImage;

    private Image resourceIcon;
    private Image dividerLeft;
    private Image dividerRight;

    private ImageText2 amountLabel;
    public CardWidget buyButton;
    public UpgradeButton resourceCost;
    private WrappedLabel speedBar;

    public RewardSlot(final GameScreen screen, int resourceIndex, int amount, boolean upper, boolean rewarded) {
        this.resourceIndex = resourceIndex;
        this.amount = amount;
        this.rewarded = rewarded;
        this.screen = screen;

        this.group = new Group();

        // Large costs shrink the amount by integer division: a cost of 250 quarters an amount of
        // 10 to 2, a cost of 120 halves it to 5, and costs up to 89 leave it unchanged.
        this.cost = this.screen.randomizer.computeDuration(this.resourceIndex, this.amount);
        if (cost > 199) {
            this.amount /= 4;
        } else if (cost > 89) {
            this.amount /= 2;
        }

        TextureRegion image = this.screen.saveManager.atlas.findRegion("darkbgt");
        // Each background piece is split into a left half taken from the region's first 105 pixels
        // and a right half taken from the last 105 pixels of a 288-pixel span, giving a panel 210
        // pixels wide.
        TextureRegion patchImage = new TextureRegion(image.getTexture(), image.getRegionX(), image.getRegionY(), 105, 28);
        this.topDarkBg = new Image(patchImage);
        this.group.addActor(this.topDarkBg);
        patchImage = new TextureRegion(image.getTexture(), image.getRegionX() + 288 - 105, image.getRegionY(), 105, 28);
        this.topLightBg = new Image(patchImage);
        this.group.addActor(this.topLightBg);
        image = this.screen.saveManager.atlas.findRegion("darkbgm");
        patchImage = new TextureRegion(image.getTexture(), image.getRegionX(), image.getRegionY(), 105, 10);
        this.midDarkBg = new Image(patchImage);
        this.group.addActor(this.midDarkBg);
        patchImage = new TextureRegion(image.getTexture(), image.getRegionX() + 288 - 105, image.getRegionY(), 105, 10);
        this.midLightBg = new Image(patchImage);
        this.group.addActor(this.midLightBg);
        image = this.screen.saveManager.atlas.findRegion("darkbgm-d");
        patchImage = new TextureRegion(image.getTexture(), image.getRegionX(), image.getRegionY(), 105, 10);
        this.disabledDarkBg = new Image(patchImage);
        this.group.addActor(this.disabledDarkBg);
        patchImage = new TextureRegion(image.getTexture(), image.getRegionX() + 288 - 105, image.getRegionY(), 105, 10);
        this.disabledLightBg = new Image(patchImage);
        this.group.addActor(this.disabledLightBg);
        image = this.screen.saveManager.atlas.findRegion("darkbgt-d");
        patchImage = new TextureRegion(image.getTexture(), image.getRegionX(), image.getRegionY(), 105, 28);
        this.slotLeftImage = new Image(patchImage);
        // Flipping vertically around the centre turns this top strip into the bottom cap while its
        // on-screen bounds stay the same.
        this.slotLeftImage.setOrigin(this.slotLeftImage.getWidth() / 2, this.slotLeftImage.getHeight() / 2);
        this.slotLeftImage.setScale(1, -1);
        this.group.addActor(this.slotLeftImage);
        patchImage = new TextureRegion(image.getTexture(), image.getRegionX() + 288 - 105, image.getRegionY(), 105, 28);
        this.slotRightImage = new Image(patchImage);
        this.slotRightImage.setOrigin(this.slotRightImage.getWidth() / 2, this.slotRightImage.getHeight() / 2);
        this.slotRightImage.setScale(1, -1);
        this.group.addActor(this.slotRightImage);
        this.slotLeftImage.setX(1);
        // Upper slots sit one pixel higher than lower ones.
        if (upper) {
            this.slotLeftImage.setY(1);
        } else {
            this.slotLeftImage.setY(0);
        }
        this.slotRightImage.setX(this.slotLeftImage.getX() + this.slotLeftImage.getWidth());
        this.slotRightImage.setY(this.slotLeftImage.getY());

        this.resourceIcon = new Image(this.screen.saveManager.atlas.findRegion("rs-" + this.resourceIndex));
        this.group.addActor(this.resourceIcon);
        image = this.screen.saveManager.atlas.findRegion("darkbgl");
        patchImage = new TextureRegion(image.getTexture(), image.getRegionX(), image.getRegionY(), 99, 4);
        this.dividerLeft = new Image(patchImage);
        this.group.addActor(this.dividerLeft);
        // The divider halves are 99 and 105 pixels wide, and the right one starts 179 pixels into
        // the region.
        patchImage = new TextureRegion(image.getTexture(), image.getRegionX() + 278 - 99, image.getRegionY(), 105, 4);
        this.dividerRight = new Image(patchImage);
        this.group.addActor(this.dividerRight);

        this.amountLabel = new ImageText2(this.screen.numberFormat.format(this.amount), this.screen.saveManager.atlas4, this.group);
        this.amountLabel.setScale4(1.4f, 1.4f);
        this.amountLabel.setVisible3(true);
        this.amountLabel.setTextColor(0.91764705882352941176470588235294f, 0.91764705882352941176470588235294f, 0.91764705882352941176470588235294f, 1);
        this.amountLabel.setShadowColor(0.24705882352941176470588235294118f, 0.21176470588235294117647058823529f, 0.19215686274509803921568627450980f, 1);
        this.amountLabel.shadowOffsetX = 1;
        this.amountLabel.shadowOffsetY = -2;
        this.amountLabel.setZ(100);

        // Round the shown price to steps of 10 or 5
        this.cost = this.screen.randomizer.computeDuration(this.resourceIndex, this.amount);
        if (cost > 100) {
            this.cost = this.cost / 10 * 10;
        } else if (cost > 10) {
            this.cost = this.cost / 5 * 5;
        }

        if (!this.rewarded) {
            // The button label uses the rounded cost from just above.
            this.buyButton = new CardWidget(this.screen.saveManager.atlas.findRegion("buyspeed"), this.screen.saveManager.atlas.findRegion("rs-302"), this.screen.settings.pendingAction + " " + cost, this.screen.saveManager.atlas4, this.screen.saveManager.atlas.findRegion("white"), this.group, this.screen.stageHelper);
            this.buyButton.setTint(0.91764705882352941176470588235294f, 0.91764705882352941176470588235294f, 0.91764705882352941176470588235294f, 1);
        } else {
            // Rewarded slots show the wallet text when it is shorter than 10 characters, and the
            // shop text otherwise.
            if (this.screen.settings.wallet.length() < 10) {
                this.buyButton = new CardWidget(this.screen.saveManager.atlas.findRegion("rewardspeed"), this.screen.saveManager.atlas.findRegion("rewarded"), this.screen.settings.wallet, this.screen.saveManager.atlas4, this.screen.saveManager.atlas.findRegion("white"), this.group, this.screen.stageHelper);
            } else {
                this.buyButton = new CardWidget(this.screen.saveManager.atlas.findRegion("rewardspeed"), this.screen.saveManager.atlas.findRegion("rewarded"), this.screen.settings.shop, this.screen.saveManager.atlas4, this.screen.saveManager.atlas.findRegion("white"), this.group, this.screen.stageHelper);
            }
            this.buyButton.setTint(0.91764705882352941176470588235294f, 0.91764705882352941176470588235294f, 0.91764705882352941176470588235294f, 1);
        }

        this.buyButton.setShown(true);
        this.buyButton.zOffset = -2;
        this.buyButton.offsetY = 4;
        this.buyButton.setZIndex(20);

        // Centres the button on the seam between the two halves, at x 106, and places it an eighth
        // of the cap height above the cap's bottom.
        this.buyButton.setX((int) (this.slotLeftImage.getX() + this.slotLeftImage.getWidth() - this.buyButton.getWidthInt() / 2));
        this.buyButton.setY((int) (this.slotLeftImage.getY() + this.slotLeftImage.getHeight() / 8));

        // Hidden second button placed at the buy button's position, one z-index above it.
        this.resourceCost = new UpgradeButton(this.screen.saveManager.atlas.findRegion("resourcestart"), this.screen.settings.pauseFlag, this.screen.saveManager.atlas4, this.screen.saveManager.atlas.findRegion("white"), this.group, this.screen.stageHelper);
        this.resourceCost.setVisible6(false);
        this.resourceCost.setX(this.buyButton.getXInt());
        this.resourceCost.setY(this.buyButton.getYInt());
        this.resourceCost.setColor(GameScreen.colorGreen.r, GameScreen.colorGreen.g, GameScreen.colorGreen.b, GameScreen.colorGreen.a);
        this.resourceCost.setZIndex(21);

        this.dividerLeft.setX((int) (this.slotLeftImage.getX() + this.slotLeftImage.getWidth() - this.dividerLeft.getWidth()) - 1);
        // The divider sits at 95% of the button's height, and the amount label below is positioned
        // from it.
        this.dividerLeft.setY(this.buyButton.getYInt() + this.buyButton.getHeightInt() * 0.95f);
        this.dividerRight.setX(this.dividerLeft.getX() + this.dividerLeft.getWidth());
        this.dividerRight.setY(this.dividerLeft.getY());

        this.amountLabel.setOffsetX((int) (this.slotLeftImage.getX() + this.slotLeftImage.getWidth() - this.amountLabel.getWidth2() / 2.0f));
        this.amountLabel.setOffsetY(this.dividerLeft.getY() + this.dividerLeft.getHeight() - this.amountLabel.getMaxHeight() * 0.40f);

        // Fills the space from the top of the bottom cap up to the divider's middle.
        this.disabledDarkBg.setHeight(this.dividerLeft.getY() + this.dividerLeft.getHeight() / 2 - (this.slotLeftImage.getY() + this.slotLeftImage.getHeight()));
        this.disabledDarkBg.setX(this.slotLeftImage.getX());
        this.disabledDarkBg.setY(this.slotLeftImage.getY() + this.slotLeftImage.getHeight());
        this.disabledLightBg.setHeight(this.disabledDarkBg.getHeight());
        this.disabledLightBg.setX(this.disabledDarkBg.getX() + this.disabledDarkBg.getWidth());
        this.disabledLightBg.setY(this.disabledDarkBg.getY());

        // Makes the stack end exactly 250 above the bottom cap's y: the 28-high cap, then the
        // filler, then this piece of 194 minus the filler's height, then the 28-high top.
        this.midDarkBg.setHeight(222 - this.topDarkBg.getHeight() - this.disabledDarkBg.getHeight());
        this.midDarkBg.setX(this.slotLeftImage.getX());
        this.midDarkBg.setY(this.disabledDarkBg.getY() + this.disabledDarkBg.getHeight());
        this.midLightBg.setHeight(this.midDarkBg.getHeight());
        this.midLightBg.setX(this.midDarkBg.getX() + this.midDarkBg.getWidth());
        this.midLightBg.setY(this.midDarkBg.getY());

        // Fit the icon into the free space, keeping its aspect ratio
        int totalHeight = (int) (this.midDarkBg.getHeight() + this.topDarkBg.getHeight() - this.amountLabel.getMaxHeight());
        // The available space is the height above the amount label and 96% of the 210-pixel width,
        // which truncates to 201. The width the icon would need at that full height is compared
        // against it.
        int totalWidth = (int) (this.midDarkBg.getWidth() * 2 * 0.96f);
        int currentRequiredWidth = (int) ((totalHeight / (this.resourceIcon.getHeight() * 1.0f)) * this.resourceIcon.getWidth());
        int newHeight = totalHeight;
        if (currentRequiredWidth > totalWidth) {
            // An icon that is too wide has its height scaled down in proportion: a 200 by 100 icon
            // with 150 free height needs 300 width, so the height becomes 150 * 201 / 300 = 100
            // and the width 200.
            newHeight = (totalHeight * totalWidth) / currentRequiredWidth;
        }
        // Width is set before height because it is derived from the icon's current height.
        this.resourceIcon.setWidth(newHeight / this.resourceIcon.getHeight() * this.resourceIcon.getWidth());
        this.resourceIcon.setHeight(newHeight);

        this.resourceIcon.setX((int) ((this.slotLeftImage.getX() + this.slotLeftImage.getWidth()) - this.resourceIcon.getWidth() / 2));
        this.topDarkBg.setX(this.slotLeftImage.getX());
        this.topDarkBg.setY(this.midDarkBg.getY() + this.midDarkBg.getHeight());
        this.topLightBg.setX(this.topDarkBg.getX() + this.topDarkBg.getWidth());
        this.topLightBg.setY(this.topDarkBg.getY());

        int topmostWithIcon = (int) (this.amountLabel.getOffsetY() + this.amountLabel.getMaxHeight() * 1.8f);
        float centerOffset = (this.topDarkBg.getY() + this.topDarkBg.getHeight() / 2) - topmostWithIcon;
        centerOffset /= 2;
        this.resourceIcon.setY(topmostWithIcon + centerOffset - this.resourceIcon.getHeight() / 2);
        // The wrap width is 91% of the 210-pixel panel, which truncates to 191 pixels.
        this.speedBar = new WrappedLabel(this.screen.settings.colorYellow, this.screen.saveManager.atlas4, this.group, (int) (this.topDarkBg.getWidth() * 2 * 0.91f));
        this.speedBar.setScale(1, 1);

        // Shrink the text until it fits on two lines
        float scale = 1;
        // Each pass lowers the scale by 0.02 and re-wraps the text, until it fits on at most two
        // lines.
        while (this.speedBar.getLineCount() > 2) {
            scale -= 0.02f;
            this.speedBar.setScale(scale, scale);
            this.speedBar.setText(this.screen.settings.colorYellow, this.screen.saveManager.atlas4, this.group, (int) (this.topDarkBg.getWidth() * 2 * 0.91f));
        }
        this.speedBar.setColor2(GameScreen.colorBlue.r, GameScreen.colorBlue.g, GameScreen.colorBlue.b, GameScreen.colorBlue.a);
        this.speedBar.setOriginX((int) (this.topDarkBg.getX() + this.topDarkBg.getWidth() - this.speedBar.getMaxLineWidth() / 2));
        // Scale stays exactly 1 only if the loop never ran. One line sits at 0.7 of the cap height
        // (19.6 above the cap's y) and two lines at 1.0625. Shrunk text sits at 1.5 cap heights
        // plus half the first line's height times (2 minus the scale).
        if (scale == 1) {
            if (this.speedBar.getLineCount() == 1) {
                this.speedBar.setOriginY(this.slotLeftImage.getY() + this.slotLeftImage.getHeight() * 0.7f);
            } else {
                this.speedBar.setOriginY(this.slotLeftImage.getY() + this.slotLeftImage.getHeight() * 1.0625f);
            }
        } else {
            this.speedBar.setOriginY(this.slotLeftImage.getY() + this.slotLeftImage.getHeight() * 1.5f + this.speedBar.getFirstLineHeight() * (1 - scale + 1) * 0.5f);
        }
        // Sets the pivot at x 144 on the bottom edge for any scaling or rotation of the whole
        // slot.
        this.group.setOrigin(144, 0);
    }

    /**
     * When unselected, the icon is drawn as a near-opaque black silhouette and only the wrapped
     * text is shown. When selected, the icon's colours return and the amount and button show
     * instead of the text.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (this.selected) {
            this.resourceIcon.setColor(1, 1, 1, 1);
        } else {
            this.resourceIcon.setColor(0, 0, 0, 0.99f);
        }
        this.amountLabel.setVisible3(this.selected);
        this.buyButton.setShown(this.selected);
        this.speedBar.setVisibleLines(!this.selected);
    }
}
