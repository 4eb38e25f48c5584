/*
 * Builds one level card from atlas images inside a group the caller supplies: a stats panel at the
 * bottom, a flipped reflection, a stretched middle background, a top bar, the level icon and its
 * title. The constructor creates the stats panel first and fills it through loadData from the
 * stored level named by imageString plus index. It then stacks the images upward from the panel's
 * height, so each Y position depends on the one placed before it. setHighlighted and refreshStats
 * later update the same panel and icon, getHeight reports the stacked size, and dispose detaches
 * the images and disposes the panel.
 */
package ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class LevelCard2 {

    private GameScreen game;
    private Group parent;
    /**
     * Level record set by loadData; refreshStats reads its first row of types and thresholds, so
     * it needs loadData to have run.
     */
    private BoardState data;
    private Image topBar;
    private Image middleBar;
    private Image icon;
    private Image reflection;
    private Image bottomShade;
    private Image bottomBar;
    public ResourcePanel12 stats;
    private ImageText titleLabel;

    public LevelCard2(GameScreen gameRef,
            Group parentGroup,
            String imageString,
            int index) {

        game = gameRef;
        parent = parentGroup;

        // Stats
        stats = new ResourcePanel12(game, parentGroup);
        // Must come after the stats panel exists because loadData writes into it; the name
        // imageString + index is also the icon's region name and the source of the title's item
        // id.
        loadData(imageString + index, index);

        // Title label on bottom
        titleLabel = new ImageText(
                game.gameEffects.getItemName(
                        game.gameEffects.parseItemId(imageString + index)),
                game.saveManager.atlas,
                parent);

        // Draw background
        topBar = new Image(game.saveManager.atlas.findRegion("darkbgt"));
        parent.addActor(topBar);

        middleBar = new Image(game.saveManager.atlas.findRegion("darkbgm"));
        // Stretch this part to hold the stats panel plus the title
        middleBar.setHeight(stats.getPanelHeight() * 0.8f * 1.5f + titleLabel.getTextHeight());
        parent.addActor(middleBar);

        // Draw reflection over the bottom of main background
        reflection = new Image(game.saveManager.atlas.findRegion("darkbgt-d"));
        // With the origin at the centre, the vertical flip mirrors the image in place instead of
        // swinging it below its Y.
        reflection.setOrigin(reflection.getWidth() / 2, reflection.getHeight() / 2);
        reflection.setScale(1, -1);
        parent.addActor(reflection);
        // Stacking runs upward: the reflection starts a quarter of its height above the panel top,
        // middleBar sits on the reflection and topBar on middleBar.
        reflection.setY(stats.getPanelHeight() + (reflection.getHeight() / 4));
        middleBar.setY(reflection.getY() + reflection.getHeight());
        topBar.setY(middleBar.getY() + middleBar.getHeight());

        // Draw icon for level
        icon = new Image(game.saveManager.atlas.findRegion(imageString + index));

        // Scale the icon to fit, keeping proportions
        int maxWidth;
        int maxHeight;

        // The icon may take 80% of the card width, and a height of the middle bar plus 1.675
        // top-bar heights less the title height.
        maxWidth = (int) (middleBar.getWidth() * 0.8f);
        maxHeight = (int) (middleBar.getHeight() + (topBar.getHeight() * 1.675f)
                - titleLabel.getTextHeight());
        float originalWidth = icon.getWidth();
        float originalHeight = icon.getHeight();
        // Wide icons are fitted to maxWidth and all others to maxHeight, keeping the aspect ratio;
        // e.g. 200×100 with maxWidth 160 becomes 160×80.
        if (originalWidth > originalHeight) {
            icon.setWidth(maxWidth);
            icon.setHeight(maxWidth / originalWidth * originalHeight);
        } else {
            icon.setWidth(maxHeight / originalHeight * originalWidth);
            icon.setHeight(maxHeight);
        }

        // Only X is set here; Y waits until bottomBar is placed, because it is measured from that
        // bar.
        icon.setX(middleBar.getX() + (middleBar.getWidth() / 2) - (icon.getWidth() / 2));
        parent.addActor(icon);

        // Shade under the title
        bottomShade = new Image(game.saveManager.atlas.findRegion("darkbgm-d"));
        bottomShade.setHeight(titleLabel.getTextHeight() / 2);
        parent.addActor(bottomShade);
        bottomShade.setX(middleBar.getX());
        bottomShade.setY(reflection.getY() + reflection.getHeight());

        // Shrink label until it fits the card width
        float textScale = 1;
        // Shrinks the title in 0.05 steps until it is at most 90% of the card width; e.g. three
        // steps leave a scale of 0.85.
        while (titleLabel.getTextWidth() > middleBar.getWidth() * 0.9f) {
            textScale -= 0.05f;
            titleLabel.setScale2(textScale, textScale);
        }

        // Position label
        titleLabel.setX((middleBar.getX() + (middleBar.getWidth() / 2)) - (titleLabel.getTextWidth() / 2));
        // The lift grows with the shrink: scale 0.8 and text height 40 add 8 above
        // reflection.getY() + 7.
        titleLabel.setY(reflection.getY() + 7 + (titleLabel.getTextHeight() * (1 - textScale)));
        Color color = GameScreen.colorWhiteC;
        titleLabel.setColor3(
                color.r,
                color.g,
                color.b,
                color.a);
        
        // Draw bottom border
        bottomBar = new Image(game.saveManager.atlas.findRegion("darkbgl"));
        parent.addActor(bottomBar);
        bottomBar.setX((middleBar.getX() + (middleBar.getWidth() / 2)) - (bottomBar.getWidth() / 2));
        bottomBar.setY(bottomShade.getY() + bottomShade.getHeight());
        // The icon rests 1.5 bottom-bar heights above the bottom bar's base.
        icon.setY(bottomBar.getY() + (bottomBar.getHeight() * 1.5f));

        // Z-Order
        topBar.setZIndex(0); 
        // Higher indices draw above lower ones in the parent group, so the bars sit behind the
        // icon and the bottom border above the shade; the title uses its own setLayer.
        middleBar.setZIndex(1); 
        reflection.setZIndex(2);
        icon.setZIndex(5);
        bottomShade.setZIndex(10); 
        bottomBar.setZIndex(15);
        titleLabel.setLayer(20);
        
    }
    
    public int getHeight() {
        // Adds the panel height to the middle bar, half the reflection and two top-bar heights;
        // the float part is truncated to an int before the sum.
        return stats.getPanelHeight() + (int)(middleBar.getHeight() + (reflection.getHeight() / 2) +
                (topBar.getHeight() * 2));
    }

    public void dispose() {

        // Each image is hidden, detached from the parent and nulled; setHighlighted dereferences
        // icon, so it cannot be called after dispose.
        topBar.setVisible(false);
        topBar.remove();
        topBar = null;

        middleBar.setVisible(false);
        middleBar.remove();
        middleBar = null;

        reflection.setVisible(false);
        reflection.remove();
        reflection = null;

        icon.setVisible(false);
        icon.remove();
        icon = null;

        stats.dispose();

    }

    public void setHighlighted(
            boolean viewingLibrarySubtab,
            boolean animate) {
        // When not highlighted, the icon becomes a black silhouette at 0.99 alpha and the title
        // text is hidden; the flag and animate are passed on to the stats panel.
        if (viewingLibrarySubtab) {
            icon.setColor(1, 1, 1, 1);
        } else {
            icon.setColor(0, 0, 0, 0.99f);
        }
        titleLabel.setTextVisible(viewingLibrarySubtab);
        stats.refresh(viewingLibrarySubtab, animate);
    }

    public void refreshStats() {
        for (int index = 0; index < 4; index++) {
            // Repeats the check from loadData against the current randomizer counts, so slot
            // highlights follow counts that changed after the card was built; only row 0 of the
            // level's types and thresholds is used.
            stats.setHighlighted(index, game.randomizer.counts[data.rowTypes[0][index]] >= data.rowFlags[0][index]);
        }
    }

    public void loadData(String boardName, int levelId) {

        // findLevel must return a level for boardName, since every value below is read from it
        // directly.
        data = game.storage.findLevel(boardName);

        // Stats
        stats.setVisible7(true);
        stats.setOriginX(4);
        stats.setOriginY(0);
        stats.setStatusIcon(data.rowCounts[0]);
        stats.setTimerText(game.formatTime(data.scores[0]));

        // Stats panel
        int resourceId;
        for (int slot = 0; slot < 4; slot++) {
            resourceId = data.rowTypes[0][slot];
            // Each of the four slots shows a resource id and its required amount, marked met when
            // the randomizer's count for that id reaches the amount; e.g. a count of 5 against 5
            // is met, 4 is not.
            stats.setAmount(slot, resourceId, data.rowFlags[0][slot], game.randomizer.counts[resourceId] >= data.rowFlags[0][slot]);
        }

        // Bonus points
        stats.setBonus(0, data.startPoints[0][0], data.endPoints[0][0]);
        stats.setBonus(1, data.startPoints[0][1], data.endPoints[0][1]);

    }

    public boolean isComplete() {
        // Returns whatever the stats panel's upgrade button reports from consumeClick, not
        // anything in the level data.
        return stats.upgradeButton.consumeClick();
    }

}
