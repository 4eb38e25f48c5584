/*
 * Shows a short animated banner: an "n/n" count label beside a battle icon. After a delay it plays
 * a sound, fades in and out while scaling up twelvefold, then hides itself. The root group is
 * built once and re-added to the stage on every show call. clear tears everything down, after
 * which show cannot run because root and label are null.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class BattleBanner {
    public Group root;
    private GameScreen game;
    private ImageText2 label;
    private Image battleIcon;
    private String effectKey;

    public BattleBanner(GameScreen game) {
        this.game = game;
        root = new Group();
        label = new ImageText2("0", this.game.saveManager.atlas, root);
        root.setX(this.game.camera.width/2);
        root.setY(360);
    }

    public void show(int cid, int volley, float at) {
        // Detaching first and clearing actions makes a repeated call restart the animation instead
        // of stacking a second sequence on the same group.
        if (root.hasParent()) {
            root.clearActions();
            root.remove();
        }
        this.game.camera.stage.addActor(this.root);
        label.build(volley + "/" + volley, this.game.saveManager.atlas, root);
        label.setScale4(1.4f,1.4f);
        label.setVisible3(true);
        label.setTextColor(1f,1f,1f,1f);
        label.setShadowColor(0.03137255f,0.0627451f,0.1254902f,1f);
        label.shadowOffsetX = 1;
        label.shadowOffsetY = -2;
        label.setZ(100);
        // Lifts the label by a twelfth of the gap between 360 and half its height; a max height of
        // 48 gives (360 - 24) / 12 = 28.
        label.setOffsetY((360f-label.getMaxHeight()/2f)/12f);
        //Battle icon
        if (battleIcon != null) {
            battleIcon.setVisible(false);
            battleIcon.remove();
            battleIcon = null;
        }
        battleIcon = new Image(game.saveManager.atlas.findRegion("battle-" + cid));
        root.addActor(battleIcon);
        float width = battleIcon.getWidth();
        float height = battleIcon.getHeight();
        int rHeight = (int)label.getMaxHeight();
        // Fits the icon to the label height and keeps its aspect: a 64x32 region with a 48 high
        // label scales by 1.5 to 96x48.
        float scale = (float)rHeight/height;
        float rWidth = width*scale;
        battleIcon.setWidth(rWidth);
        battleIcon.setHeight(rHeight);
        label.setOffsetX(-(label.getWidth2()-battleIcon.getWidth()*1.125f)/2f);
        battleIcon.setX(label.getOffsetX() - battleIcon.getWidth()*1.125f);
        battleIcon.setY(label.getOffsetY() + label.getMaxHeight() - battleIcon.getHeight()/2f);
        effectKey = "largeshopfx";
        root.setVisible(true);
        root.setScale(1f,1f);
        root.setColor(1f,1f,1f,0f);
        // Starts transparent with its scale origin at the icon's vertical centre, so the growth
        // spreads from there; fade in plus fade out take 1.215 s of the 1.25 s scale.
        root.setOrigin(0f,battleIcon.getY() + battleIcon.getHeight()/2f);
        root.addAction(Actions.sequence(
                Actions.delay(at),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.saveManager.playSound(effectKey);
                    }
                }),
                Actions.parallel(
                        Actions.sequence(
                                Actions.fadeIn(0.40500003f),
                                Actions.fadeOut(0.81000006f)),
                        Actions.scaleTo(12,12,1.25f)),
                        Actions.visible(false)
        ));
    }

    public void clear() {
        if (battleIcon != null) {
            battleIcon.clearActions();
            battleIcon.setVisible(false);
            battleIcon.remove();
            battleIcon = null;
        }
        if (label != null) {
            label.setVisible3(false);
            label.clear();
            label = null;
        }
        if (root != null) {
            root.clearActions();
            root.setVisible(false);
            root.remove();
            root = null;
        }
    }
}
