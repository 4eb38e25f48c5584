/*
 * Builds a map marker inside its own scene2d Group: a circle background with either a resource
 * icon or a count label on top, all centred on the group's origin. The constructor only creates
 * the empty group and attaches it to the parent. show must run before pulse or getDiameter,
 * because both read circleImage, which stays null until then. Each show call first removes the
 * circle, icon and label it built last time, so calling it again rebuilds the marker instead of
 * stacking actors.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Interpolation;

public class ResourceMarker {

    private GameScreen game;

    private Image circleImage;
    private Image icon;
    private ImageText2 label;

    public Group group;

    public ResourceMarker(GameScreen game, Group parent) {
        this.game = game;
        group = new Group();
        parent.addActor(group);
    }

    /**
     * The circle shrinks to 85% while the icon grows to 1.8x over 0.5 s, then both snap back in
     * 0.0625 s; the centred origins set in show make them scale about their middles.
     */
    public void pulse() {
        circleImage.addAction(Actions.sequence(
          Actions.scaleTo(0.85f, 0.85f, 0.5f, Interpolation.pow2Out),
          Actions.scaleTo(1.0f, 1.0f, 0.0625f, Interpolation.pow2Out)
        ));
        icon.addAction(Actions.sequence(
          Actions.scaleTo(1.8f, 1.8f, 0.5f, Interpolation.pow2Out),
          Actions.scaleTo(1.0f, 1.0f, 0.0625f, Interpolation.pow2Out)
        ));
    }

    /**
     * The circle region's width, truncated to an int.
     */
    public int getDiameter() {
        return (int)circleImage.getWidth();
    }

    public void setPosition(int x, int y) {
        group.setX(x);
        group.setY(y);
    }

    public void show(int whichResource, int count, int diameter, boolean showIcon, int size) {
        // Actions are cleared before removal so an unfinished pulse does not keep running on the
        // discarded image.
        if (circleImage != null) {
            circleImage.clearActions();
            circleImage.setVisible(false);
            circleImage.remove();
            circleImage = null;
        }

        if (icon != null) {
            icon.clearActions();
            icon.setVisible(false);
            icon.remove();
            icon = null;
        }

        circleImage = new Image(game.saveManager.atlas.findRegion("gamecircle"));
        group.addActor(circleImage);

        icon = new Image(game.saveManager.atlas.findRegion("rs-" + whichResource));
        float iconWidth = icon.getWidth();
        float iconHeight = icon.getHeight();
        // Fit the icon inside the circle, keeping its aspect ratio.
        float maxWidth = circleImage.getWidth() * 0.65f;
        // With a 100-wide circle, maxWidth is 65: a 40x20 icon becomes 65 x 32.5.
        if (iconWidth > iconHeight) {
            icon.setWidth(maxWidth);
            icon.setHeight(maxWidth / iconWidth * iconHeight);
        } else {
            // A 20x40 icon becomes 32.5 x 65; square icons take this branch too.
            icon.setWidth(maxWidth / iconHeight * iconWidth);
            icon.setHeight(maxWidth);
        }

        group.addActor(icon);

        icon.setOrigin(icon.getWidth() / 2.0f, icon.getHeight() / 2.0f);
        circleImage.setOrigin(circleImage.getWidth() / 2.0f, circleImage.getHeight() / 2.0f);

        if (label != null) {
            label.setVisible3(false);
            label.clear();
            label = null;
        }

        label = new ImageText2(count + "", game.saveManager.atlas4, group);
        label.shadowOffsetX = 1;
        label.shadowOffsetY = -1;
        label.setTextColor(0.91764706f, 0.91764706f, 0.91764706f, 1.0f);
        label.setShadowColor(0.29803923f, 0.25490198f, 0.22745098f, 1.0f);

        // Offsetting by minus half the size centres each piece on the group origin, so setPosition
        // places the marker's centre.
        circleImage.setX(-circleImage.getWidth() / 2.0f);
        icon.setX(-icon.getWidth() / 2.0f);
        label.setOffsetX(-label.getWidth2() / 2.0f);

        circleImage.setY(-circleImage.getHeight() / 2.0f);
        icon.setY(-icon.getHeight() / 2.0f);
        label.setOffsetY(-label.getMaxHeight() * 0.7f);

        circleImage.setZIndex(1);
        icon.setZIndex(2);
        label.setZ(3);

        // Only one of icon or count is shown at a time.
        icon.setVisible(showIcon);
        label.setVisible3(!showIcon);

        group.setOrigin(0.0f, 0.0f);
    }

}
