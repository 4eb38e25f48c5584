/*
 * Shows a floating reward number with an icon beside it that fades in, fades out and grows after
 * an optional delay. show rebuilds the label text, sizes the icon to the label's height, centres
 * the pair on the group's x and queues the animation on the group. The group is created off-stage
 * and attached to the camera stage on each show.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ShopPopup {
    private Image icon;
    private GameScreen game;
    public Group group;
    private ImageText2 label;
    private String animName;
    private int angle = 0;

    /**
     * x fixes the popup's horizontal centre; the label starts as "0" and is rebuilt on every show.
     */
    public ShopPopup(final GameScreen game, final int x) {
        this.game = game;
        this.group = new Group();
        this.group.setX((float) x);
        this.label = new ImageText2("0", game.saveManager.atlas, this.group);
    }

    public void setX2(final int x) {
        this.group.setX((float) x);
    }

    /**
     * A non-zero value replaces 360 as the label's vertical centre in show.
     */
    public void setAngle(final int x) {
        this.angle = x;
    }

    public void show(final int i, final int goldDriver, final boolean large, final float delay) {
        // Removing and re-adding puts the group last on the stage, so it draws above actors
        // already there.
        if (this.group.hasParent()) {
            this.group.remove();
        }

        this.game.camera.stage.addActor(this.group);
        this.label.build(this.game.numberFormat.format(goldDriver), this.game.saveManager.atlas, this.group);
        this.label.setScale4(1.4F, 1.4F);
        this.label.setVisible3(true);
        this.label.setTextColor(1.0F, 1.0F, 1.0F, 1.0F);
        this.label.setShadowColor(0.03137255F, 0.0627451F, 0.1254902F, 1.0F);
        this.label.shadowOffsetX = 1;
        this.label.shadowOffsetY = -2;
        this.label.setZ(100);
        if (this.angle == 0) {
            this.label.setOffsetY(360.0F - this.label.getMaxHeight() / 2.0F);
        } else {
            this.label.setOffsetY((float) this.angle - this.label.getMaxHeight() / 2.0F);
        }

        if (this.icon != null) {
            this.icon.setVisible(false);
            this.icon.remove();
            this.icon = null;
        }

        this.icon = new Image(this.game.saveManager.atlas.findRegion("rs-" + i));
        this.group.addActor((Actor) this.icon);
        float rw = this.icon.getWidth();
        float rh = this.icon.getHeight();
        Actor iconActor;

        int targetH;
        iconActor = this.icon;
        targetH = (int) this.label.getMaxHeight();
        float maxh = (float) targetH;
        iconActor.setWidth(maxh / rh * rw);
        this.icon.setHeight(maxh);
        // Centres label plus icon and a gap of an eighth icon width on x 0: label width 40 and
        // icon width 20 give offset -31.25 and icon x 11.25, so the pair spans -31.25 to 31.25.
        this.label.setOffsetX(-(this.label.getWidth2() + this.icon.getWidth() * 1.125F) / 2.0F);
        this.icon.setX(this.label.getOffsetX() + this.label.getWidth2() + this.icon.getWidth() * 0.125F);
        this.icon.setY(this.label.getOffsetY() + this.label.getMaxHeight() - this.icon.getHeight() / 2.0F);
        float targetScale;
        // large picks scale 4 with the smallshopfx sound; otherwise scale 12 with largeshopfx.
        if (large) {
            targetScale = 4.0F;
        } else {
            targetScale = 12.0F;
        }

        this.animName = large ? "smallshopfx" : "largeshopfx";
        this.group.clearActions();
        this.group.setVisible(true);
        this.group.setScale(1.0F, 1.0F);
        this.group.setColor(1.0F, 1.0F, 1.0F, 0.0F);
        // Scaling pivots on x 0 at the icon's vertical centre, so the popup grows outward from its
        // middle.
        this.group
                .setOrigin(0.0F, this.icon.getY() + this.icon.getHeight() / 2.0F);
        // Alpha starts at 0, so nothing shows during the delay; then the sound plays and the group
        // fades in over 0.405 s and out over 0.81 s while scaling over 1.25 s.
        this.group
                .addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.saveManager.playSound(ShopPopup.this.animName);
                    }
                }), Actions.parallel(Actions.sequence(Actions.fadeIn(0.40500003F), Actions.fadeOut(0.81000006F)), Actions.scaleTo(targetScale, targetScale, 1.25F))));
    }
}
