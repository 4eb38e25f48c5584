/*
 * Builds a quest reward dialog inside one scene2d Group and drives it each frame. The constructor
 * creates every actor once, without placing it. show(quest) copies the quest's first four values
 * and costs into rewardData, lays the frame out around the camera centre and picks the title text.
 * update(dt) watches three close triggers: a click on either confirm button, a tap outside the
 * frame, or the double-reward card. It then hands the rewards on and calls setActive(false), which
 * detaches the group from the stage. Both show and setRewardText end with applyZOrder, so layering
 * is restored after each layout pass.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

public class RewardPanel {

    /**
     * Set only by setActive, so it is true exactly while the group has been attached by the last
     * call.
     */
    public boolean visible = false;

    private GameScreen game;
    private Stage stage;

    private Group group;
    public BitmapLabel titleLabel;
    private Button resourceBar;
    private UpgradeButton buySpeedLabel;
    private ResultPanel speedIndicator;
    private PetView rewardIcon;
    private CardWidget rewardSpeedLabel;

    /**
     * Allocated once and reused for every quest; show overwrites slots 0 to 3 of iconIds and
     * amounts, and update reads those same four slots.
     */
    public UpgradeData rewardData;

    /**
     * Six frame slices, a left and a right image for each of three rows; show positions them so
     * the left slices end at the horizontal centre of the camera.
     */
    public Image topBg;
    public Image topRightBg;
    public Image midBg;
    public Image midRightBg;
    public Image bottomBg;
    public Image bottomRightBg;

    /**
     * Only builds actors into group; nothing is on the stage until setActive(true), and positions
     * stay unset until show runs.
     */
    public RewardPanel(GameScreen gameScreen, Stage stage) {
        this.game = gameScreen;
        this.stage = stage;
        this.group = new Group();

        // declaring top panel
        this.titleLabel = new BitmapLabel(
                this.game.settings.title,
                this.game.saveManager.atlas,
                this.group
        );
        this.titleLabel.shadowOffsetX = 0;
        this.titleLabel.shadowOffsetY = 2;
        // 1.40 is the base title scale; setRewardText shrinks from it and measures its vertical
        // offset against it.
        this.titleLabel.setScale3(1.40f, 1.40f);
        this.titleLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        this.titleLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);

        this.resourceBar = new Button(
                this.game.saveManager.atlas.findRegion("resourcex"),
                this.game.saveManager.atlas.findRegion("white"),
                this.group,
                this.game.stageHelper
        );
        this.buySpeedLabel = new UpgradeButton(
                this.game.saveManager.atlas.findRegion("buyspeed"),
                this.game.settings.buySpeedText,
                this.game.saveManager.atlas,
                this.game.saveManager.atlas.findRegion("white"),
                this.group,
                this.game.stageHelper
        );
        // Sized from the buy-speed button's icon height, at 87.5% of it, so the button must
        // already exist; an icon 64 tall gives 56.
        this.speedIndicator = new ResultPanel(
                this.game,
                this.group,
                (int) (this.buySpeedLabel.getIconHeight() * 0.875f)
        );
        this.rewardIcon = new PetView(this.game, this.group, 0);
        this.rewardIcon.rebuildAppearance(
                0,
                false,
                true
        );
        this.rewardIcon.setPetScale(0.70f);
        this.rewardIcon.hideNameplate();

        this.buySpeedLabel.dispose();
        this.buySpeedLabel = null;
        this.buySpeedLabel = new UpgradeButton(
                this.game.saveManager.atlas.findRegion("buyspeed"),
                this.game.settings.buySpeedText,
                this.game.saveManager.atlas,
                this.game.saveManager.atlas.findRegion("white"),
                this.group,
                this.game.stageHelper
        );
        this.buySpeedLabel.setVisible6(true);
        this.buySpeedLabel.setColor(234 / 255.0f, 234 / 255.0f, 234 / 255.0f, 255 / 255.0f);

        // The card shows settings.rewardSpeedText when rewardAmountText is shorter than 10
        // characters, otherwise the fixed "X 2"; a 12-character rewardAmountText selects "X 2".
        this.rewardSpeedLabel = (this.game.settings.rewardAmountText.length() < 10 ?
            new CardWidget(
                    this.game.saveManager.atlas.findRegion("rewardspeed"),
                    this.game.saveManager.atlas.findRegion("rewarded"),
                    this.game.settings.rewardSpeedText,
                    this.game.saveManager.atlas,
                    this.game.saveManager.atlas.findRegion("white"),
                    this.group,
                    this.game.stageHelper
            ) :
            new CardWidget(
                    this.game.saveManager.atlas.findRegion("rewardspeed"),
                    this.game.saveManager.atlas.findRegion("rewarded"),
                    "X 2",
                    this.game.saveManager.atlas,
                    this.game.saveManager.atlas.findRegion("white"),
                    this.group,
                    this.game.stageHelper
            ));
        // Kept hidden here; show reveals it only when the game is enabled and the randomizer tier
        // is above 3.
        this.rewardSpeedLabel.setShown(false);
        this.rewardSpeedLabel.zOffset = -2;
        this.rewardSpeedLabel.offsetY = 4;
        this.rewardSpeedLabel.setTint(234 / 255.0f, 234 / 255.0f, 234 / 255.0f, 255 / 255.0f);

        this.rewardData = new UpgradeData(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0L);

        // Each frame row is cut from one atlas region as two 324-wide slices: one at the region's
        // left edge and one starting 666 - 324 = 342 pixels in, covering pixels 342 to 665.
        TextureRegion tempBg = this.game.saveManager.atlas.findRegion("resourcebgt");
        TextureRegion tempPattern = new TextureRegion(
                tempBg.getTexture(),
                tempBg.getRegionX(),
                tempBg.getRegionY(),
                324,
                74
        );
        this.group.addActor(this.topBg = new Image(tempPattern));
        tempPattern = new TextureRegion(
                tempBg.getTexture(),
                tempBg.getRegionX() + (666 - 324),
                tempBg.getRegionY(),
                324,
                74
        );
        this.group.addActor(this.topRightBg = new Image(tempPattern));
        tempBg = this.game.saveManager.atlas.findRegion("resourcebgm");
        tempPattern = new TextureRegion(
                tempBg.getTexture(),
                tempBg.getRegionX(),
                tempBg.getRegionY(),
                324,
                100
        );
        this.group.addActor(this.midBg = new Image(tempPattern));
        // The middle row is stretched to the result panel's height minus half the top row; with a
        // panel 200 tall and a top row 74 tall it becomes 163.
        this.midBg.setHeight(this.speedIndicator.getHeight2() - this.topBg.getHeight() / 2.0f);
        tempPattern = new TextureRegion(
                tempBg.getTexture(),
                tempBg.getRegionX() + (666 - 324),
                tempBg.getRegionY(),
                324,
                100
        );
        this.group.addActor(this.midRightBg = new Image(tempPattern));
        // The right middle slice copies the left one's stretched height so both halves line up.
        this.midRightBg.setHeight(this.midBg.getHeight());
        tempBg = this.game.saveManager.atlas.findRegion("resourcebgb");
        tempPattern = new TextureRegion(
                tempBg.getTexture(),
                tempBg.getRegionX(),
                tempBg.getRegionY(),
                324,
                55
        );
        this.group.addActor(this.bottomBg = new Image(tempPattern));

        tempPattern = new TextureRegion(
                tempBg.getTexture(),
                tempBg.getRegionX() + (666 - 324),
                tempBg.getRegionY(),
                324,
                55
        );
        this.group.addActor(this.bottomRightBg = new Image(tempPattern));
    }

    /**
     * For the frame Images, setZIndex is the scene2d child index, so 0 to 5 draws them first. The
     * rising values after that stack the bar, title, result panel, buy button and card above them,
     * with the pet icon given the largest depth.
     */
    private void applyZOrder() {
        this.topBg.setZIndex(0);
        this.topRightBg.setZIndex(1);
        this.midBg.setZIndex(2);
        this.midRightBg.setZIndex(3);
        this.bottomBg.setZIndex(4);
        this.bottomRightBg.setZIndex(5);
        this.resourceBar.setZ(6);
        this.titleLabel.setLayer(7);
        this.speedIndicator.setZ(10);
        this.buySpeedLabel.setZIndex(20);
        this.rewardSpeedLabel.setZIndex(21);
        this.rewardIcon.setDepth(50000);
    }

    /**
     * Any close trigger sets requestBattle, and the panel is closed once at the end of the frame
     * whichever trigger fired; the pet icon animates first regardless.
     */
    public void update(float dt) {
        boolean requestBattle = false;
        this.rewardIcon.update(dt);
        // A confirm click adds each of the four (iconId, amount) pairs to the randomizer, applies
        // the whole record to battleState and plays the confirm sound.
        if (this.resourceBar.consumeClick() || this.buySpeedLabel.consumeClick()) {
            for (int i = 0; i < 4; i++) {
                this.game.randomizer.addValue(
                        this.rewardData.iconIds[i],
                        this.rewardData.amounts[i]
                );
            }
            this.game.battleState.applyRewards(this.rewardData);
            this.game.saveManager.playSound("confirmrewards");
            requestBattle = true;
        }
        // a tap outside the panel accepts the rewards
        if (this.game.world.tapCell != null) {
            // Gdx.input gives screen pixels, so the point is unprojected through the camera into
            // the stage's world space before it is compared with the frame images' positions.
            Vector3 tapPoint = new Vector3(
                    Gdx.input.getX(),
                    Gdx.input.getY(),
                    0.0f
            );
            this.game.camera.viewport.unproject(tapPoint);
            // The frame's bounds run from topBg's left edge to topRightBg's right edge, and from
            // bottomBg's bottom to topBg's top; a tap inside them does nothing here.
            if (!(tapPoint.x >= this.topBg.getX() &&
                    tapPoint.x <= this.topRightBg.getX() + this.topRightBg.getWidth() &&
                    tapPoint.y >= this.bottomBg.getY() &&
                    tapPoint.y <= this.topBg.getY() + this.topBg.getHeight()
            )) {
                // Clearing tapCell means the next frame sees no tap until a new one is set. Unlike
                // the button path, this path plays no sound.
                this.game.world.tapCell = null;
                // accept rewards
                for (int i = 0; i < 4; i++) {
                    this.game.randomizer.addValue(
                        this.rewardData.iconIds[i],
                        this.rewardData.amounts[i]
                );
                }
                this.game.battleState.applyRewards(this.rewardData);
                requestBattle = true;
            }
        }
        // When the card's update returns true, the four amounts are doubled (15 becomes 30) and
        // tutorial step 112 is scheduled before closing.
        if (this.rewardSpeedLabel.update()) {
            for (int i = 0; i < 4; i++) {
                this.rewardData.amounts[i] *= 2;
            }
            this.game.tutorial.schedule(112, 0, 0, 0);
            requestBattle = true;
        }

        // Closing clears world highlights, sets the pause flag, detaches the panel and gives the
        // camera state a 1.5 second cooldown.
        if (requestBattle) {
            this.game.world.hideHighlights();
            this.game.pauseFlag = true;
            this.setActive(false);
            this.game.cameraState.cooldown = 1.50f;
        }
    }

    /**
     * Shortens the title text, applies it, shrinks it until it fits, then positions it between the
     * pet icon and the resource bar.
     */
    public void setRewardText(String altName) {
        // truncate
        if (altName.length() - altName.replace("-", "").length() > 1) {
            StringBuilder stringBuilder = new StringBuilder();
            int index = 0;
            for (int i = 0; i < 2; ) {
                if (altName.charAt(index + 1) == '-') {
                    i++;
                }
                if (i <= 1) {
                    stringBuilder.append(altName.charAt(index));
                }
                index++;
            }
            altName = new String(stringBuilder.toString());
        }
        // Titles longer than 39 characters lose their leading "title : " prefix to save room.
        if (altName.length() > 39) {
            altName = altName.replace(
                    this.game.settings.title + " : ",
                    ""
            );
            altName = new String(altName);
        }
        this.titleLabel.setText(
                altName,
                this.game.saveManager.atlas,
                this.group
        );
        // Scale restarts at 1.40 and drops by 0.10 while the text is wider than 70% of both top
        // slices. With 648 total the limit is 453.6, so a title measuring 500 at 1.40 and 428 at
        // 1.20 ends at 1.20.
        this.titleLabel.setScale3(1.40f, 1.40f);
        float scale = 1.40f;
        while (this.titleLabel.getTextWidth() > (this.topBg.getWidth() + this.topRightBg.getWidth()) * 0.70f) {
            scale -= 0.10f;
            this.titleLabel.setScale3(scale, scale);
        }
        this.titleLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
        this.titleLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);

        // indent is the horizontal space left over: the full top width minus 1.5 resource-bar
        // widths, minus the 0.70-scaled ring width times 0.85, minus the text width. Half of it is
        // added after the ring, so the title sits in the middle of the gap. With 648, a 60 bar, a
        // 100 ring and text 400 wide: 648 - 90 - 59.5 - 400 = 98 after truncation.
        int indent = (int) (
                this.topBg.getWidth() + this.topRightBg.getWidth() -
                        this.resourceBar.getWidth() * 1.5f -
                        this.rewardIcon.ringImage.getWidth() * 0.85f * 0.70f -
                        this.titleLabel.getTextWidth()
        );
        this.titleLabel.layoutX(
                this.topBg.getX() +
                        this.rewardIcon.ringImage.getWidth() * 0.95f * 0.70f +
                        indent / 2
        );
        // offsetScale is how far the title shrank below 1.40; at scale 1.20 it is 0.20, and the
        // title is raised by 0.20 times its maximum glyph height.
        float offsetScale = 1.40f - this.titleLabel.getScaleX();
        this.titleLabel.layoutY(
                this.topBg.getY() - this.topBg.getHeight() * 0.10f +
                        (
                                this.titleLabel.getMaxHeight() *
                                offsetScale
                        )
        );

        // setText is given the group, so layering is reapplied once the title has been rebuilt.
        this.applyZOrder();
    }

    /**
     * game.isTutorialDone always mirrors the visible state. Showing adds the group only when it
     * has no parent, so repeated calls never add it twice. Hiding clears pending actions before
     * removing it, so the built actors survive and can be reattached.
     */
    public void setActive(boolean state) {
        this.visible = state;
        this.game.isTutorialDone = state;

        if (state) {
            if (!this.group.hasParent()) {
                this.stage.addActor(this.group);
            }
            this.group.setVisible(true);
        } else {
            this.group.clearActions();
            this.group.setVisible(false);
            this.group.remove();
        }
    }

    /**
     * The quest's values, costs and maxCounts are read at indexes 0 to 3.
     */
    public void show(Quest quest) {
        for (int i = 0; i < 4; i++) {
            this.rewardData.iconIds[i] = quest.values[i];
            this.rewardData.amounts[i] = quest.costs[i];
        }

        // The left slices end at the camera's horizontal centre and the right slices start there,
        // so the seam is the screen's middle.
        this.topBg.setX(this.game.camera.width / 2 - this.topBg.getWidth());
        this.topRightBg.setX(this.topBg.getX() + this.topBg.getWidth());
        // topBg's y is 360 minus half the total height, plus the top and middle heights. With rows
        // 74, 163 and 55 tall, the top, middle and bottom rows land at y 451, 288 and 233.
        this.topBg.setY(
                360.0f - (
                        this.topBg.getHeight() +
                        this.midBg.getHeight() +
                        this.bottomBg.getHeight()
                ) / 2 +
                (
                        this.topBg.getHeight() +
                        this.midBg.getHeight()
                )
        );
        this.topRightBg.setY(this.topBg.getY());
        this.topBg.setZIndex(0);
        this.midBg.setX(this.topBg.getX());
        this.midRightBg.setX(this.topRightBg.getX());
        this.midBg.setY(this.topBg.getY() - this.midBg.getHeight());
        this.midRightBg.setY(this.midBg.getY());
        this.bottomBg.setX(this.topBg.getX());
        this.bottomRightBg.setX(this.topRightBg.getX());
        this.bottomBg.setY(this.midBg.getY() - this.bottomBg.getHeight());
        this.bottomRightBg.setY(this.bottomBg.getY());
        // The bar overhangs the top-right corner: 85% of its width lies left of the frame's right
        // edge, and its y is the frame's top minus 0.85 of its width.
        this.resourceBar.setX((int) (this.topRightBg.getX() + this.topRightBg.getWidth() - this.resourceBar.getWidth() * 0.85f));
        this.resourceBar.setY((int) (this.bottomBg.getY() + (this.bottomBg.getHeight() + this.midBg.getHeight() + this.topBg.getHeight()) - this.resourceBar.getWidth() * 0.85f));
        this.resourceBar.setVisible4(true);

        // Counts the reward slots with a non-zero maxCount; only exactly one such slot earns a
        // detailed " - " suffix, and zero or several keep the plain "title : quest name".
        int accumulated = 0;
        for (int i = 0; i < 4; i++) {
            if (quest.maxCounts[i] != 0) {
                accumulated++;
            }
        }

        if (accumulated != 1) {
            this.setRewardText(
                    this.game.settings.title + " : " +
                            this.game.settings.questNames[quest.index]
            );
        } else {
            boolean set = true;

            // Most cases use counts[0] as an index into a names table. Cases 8, 21, 29 and 30 take
            // it modulo 1000, so 1005 reads unitNames[5]. Case 7 puts bonusName before the quest
            // name, case 10 shows questNames[11], and cases 15, 16, 17 and 19 use fixed entries.
            // Any other index clears set and falls back to the plain title.
            switch (quest.index) {

                case 0:
                case 1:
                case 11:
                    this.setRewardText(
                            this.game.settings.title + " : " +
                                    this.game.settings.questNames[quest.index] + " - " +
                                    this.game.gameEffects.getItemName(quest.counts[0])
                    );
                    break;
                case 2:
                    this.setRewardText(
                            this.game.settings.title + " : " +
                                    this.game.settings.questNames[quest.index] + " - " +
                                    this.game.settings.timerNames[quest.counts[0]]
                    );
                    break;
                case 3:
                    this.setRewardText(
                            this.game.settings.title + " : " +
                                    this.game.settings.questNames[quest.index] + " - " +
                                    this.game.settings.targetName
                    );
                    break;
                case 5:
                    this.setRewardText(
                            this.game.settings.title + " : " +
                                    this.game.settings.questNames[quest.index] + " - " +
                                    this.game.settings.missionNames[quest.counts[0]]
                    );
                    break;
                case 7:
                    this.setRewardText(
                            this.game.settings.title + " : " +
                                    this.game.settings.bonusName + " - " +
                                    this.game.settings.questNames[quest.index]
                    );
                    break;
                case 8:
                    this.setRewardText(
                            this.game.settings.title + " : " +
                                    this.game.settings.questNames[quest.index] + " - " +
                                    this.game.settings.unitNames[quest.counts[0] % 1000]
                    );
                    break;
                case 9:
                    this.setRewardText(
                            this.game.settings.title + " : " +
                                    this.game.settings.questNames[quest.index] + " - " +
                                    this.game.specialState.boardHandler.describeResearch(quest.timers[0], quest.counts[0])
                    );
                    break;
                case 10:
                    this.setRewardText(
                            this.game.settings.title + " : " +
                                    this.game.settings.questNames[11]
                    );
                    break;
                case 15:
                    this.setRewardText(
                            this.game.settings.title + " : " +
                                    this.game.settings.questNames[quest.index] + " - " +
                                    this.game.settings.bonusNames[2]
                    );
                    break;
                case 16:
                    this.setRewardText(
                            this.game.settings.title + " : " +
                                    this.game.settings.questNames[quest.index] + " - " +
                                    this.game.settings.bonusNames[4]
                    );
                    break;
                case 17:
                    this.setRewardText(
                            this.game.settings.title + " : " +
                                    this.game.settings.questNames[quest.index] + " - " +
                                    this.game.settings.bonusNames[3]
                    );
                    break;
                case 19:
                    this.setRewardText(
                            this.game.settings.title + " : " +
                                    this.game.settings.questNames[quest.index] + " - " +
                                    this.game.settings.timerNames[120]
                    );
                    break;
                case 21:
                    this.setRewardText(
                            this.game.settings.title + " : " +
                                    this.game.settings.questNames[quest.index] + " - " +
                                    this.game.settings.unitNames[quest.counts[0] % 1000]
                    );
                    break;
                case 22:
                    this.setRewardText(
                            this.game.settings.title + " : " +
                                    this.game.settings.questNames[quest.index] + " - " +
                                    this.game.settings.timerNames[quest.counts[0]]
                    );
                    break;
                case 29:
                case 30:
                    this.setRewardText(
                            this.game.settings.title + " : " +
                                    this.game.settings.questNames[quest.index] + " - " +
                                    this.game.settings.unitNames[quest.counts[0] % 1000]
                    );
                    break;

                default:
                    set = false;
            }

            if (!set) {
                this.setRewardText(
                        this.game.settings.title + " : " +
                                this.game.settings.questNames[quest.index]
                );
            }
        }
        // The result panel is centred on the seam between the top slices, with its top edge 21
        // units above topBg's bottom.
        this.speedIndicator.setResult(quest);
        this.speedIndicator.setX((int) (this.topBg.getX() + this.topBg.getWidth() - this.speedIndicator.getWidth4() / 2));
        this.speedIndicator.setY((int) (this.topBg.getY() + 21 - this.speedIndicator.getHeight2()));

        // The pet icon is rebuilt for the quest's step. Its 0.70-scaled ring is centred on the
        // frame's left edge and hangs 85% of that ring width below topBg's bottom.
        this.rewardIcon.rebuildAppearance(
                quest.step,
                false,
                true
        );
        this.rewardIcon.setActive(true);
        this.rewardIcon.hideNameplate();
        this.rewardIcon.setPosition(
                (int) (this.topBg.getX() - this.rewardIcon.getRingWidth() * 0.70f / 2.0f),
                (int) (this.topBg.getY() - this.rewardIcon.getRingWidth() * 0.70f * 0.85f)
        );

        // Both buttons share a y 4 units above the result panel. When the game is enabled and the
        // tier exceeds 3, the buy button and card sit side by side over the panel. Otherwise the
        // buy button is centred on the seam and the card stays hidden.
        this.buySpeedLabel.setY(this.speedIndicator.getY() + 4);
        if (
                this.game.game.isEnabled() &&
                this.game.randomizer.computeTier() > 3
        ) {
            this.buySpeedLabel.setX(this.speedIndicator.getX2() + this.buySpeedLabel.getIconWidth() / 2);
            this.rewardSpeedLabel.setX(this.speedIndicator.getX2() + this.speedIndicator.getWidth4() - this.rewardSpeedLabel.getWidthInt() - this.rewardSpeedLabel.getWidthInt() / 2);
            this.rewardSpeedLabel.setY(this.buySpeedLabel.getIconY());
            this.rewardSpeedLabel.setShown(true);
        } else {
            this.buySpeedLabel.setX(
                    (int) (this.topBg.getX() + this.topBg.getWidth() - this.buySpeedLabel.getIconWidth() / 2)
            );
            this.rewardSpeedLabel.setShown(false);
        }

        this.applyZOrder();
    }

}
