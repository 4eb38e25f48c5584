/*
 * Builds an animated button in its own Group on the screen's stage. The group holds a base image,
 * a back and a bolt layer centered on it, left and mirrored right sets of six wing frames, and a
 * zero-alpha touch area sized to the base. Each update fades the back and bolt when the active
 * flag changes, advances the wing frames on a timer, shrinks and dims the group while it is held,
 * keeps a bobbing action running, and returns whether a click completed. After finish, press
 * feedback and bobbing are no longer reapplied while the group fades out. dispose nulls the child
 * actors, so update must not run after it.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.math.Interpolation;

public class BattleButton {
  private Image buttonImage;
  private Image boltImage;
  private Image backImage;

  private Group root;
  private ClickableImage touchButton;

  private GameScreen screen;

  /**
   * Indexed [side][frame]: side 0 is the left wing and side 1 its mirror, and only the frame at
   * wingFrame is visible on each side.
   */
  private Image[][] wings = new Image[2][6];

  private float wingTime = 0;
  private float wingInterval = 0.125f;
  private int wingFrame = 0;
  private int wingStep = 1;

  /**
   * Holds the last value passed to update, so fades start only when the flag changes, not on every
   * frame.
   */
  private boolean active = false;

  private boolean finished = false;

  public BattleButton(GameScreen screen) {
    this.screen = screen;

    root = new Group();
    this.screen.camera.stage.addActor(root);

    backImage = new Image(this.screen.saveManager.atlas.findRegion("battlebuttonback"));
    root.addActor(backImage);

    buttonImage = new Image(this.screen.saveManager.atlas.findRegion("battlebutton"));
    root.addActor(buttonImage);
    backImage.setX((buttonImage.getWidth() - backImage.getWidth()) / 2);
    backImage.setY((buttonImage.getHeight() - backImage.getHeight()) / 2 + 1);

    boltImage = new Image(this.screen.saveManager.atlas.findRegion("battlebuttonbolt"));
    root.addActor(boltImage);

    boltImage.setX((buttonImage.getWidth() - boltImage.getWidth()) / 2);
    boltImage.setY((buttonImage.getHeight() - boltImage.getHeight()) / 2);

    for (int i = 0; i < 2; i++) {
      for (int f = 0; f < 6; f++) {
        wings[i][f] = new Image(this.screen.saveManager.atlas.findRegion("battlewing" + f));
        root.addActor(wings[i][f]);

        if (f != 0) {
          wings[i][f].setVisible(false);
        }

        if (i == 0) {
          // The left wing's right edge sits 6 px inside the base's left edge; the right wing is
          // flipped about its own center, which keeps it within its bounds at x 114.
          wings[i][f].setX(buttonImage.getX() + 6 - wings[i][f].getWidth());
        } else {
          // right wing is the left one mirrored
          wings[i][f].setOrigin(wings[i][f].getWidth() / 2, wings[i][f].getHeight() / 2);
          wings[i][f].setScale(-1f, 1f);

          wings[i][f].setX(buttonImage.getX() + 114);
        }
      }

    }

    wings[0][0].setY(51);
    wings[0][1].setY(46);
    wings[0][2].setY(32);
    wings[0][3].setY(26);
    wings[0][4].setY(43);
    wings[0][5].setY(55);

    for (int f = 0; f < 6; f++) {
      wings[1][f].setY(wings[0][f].getY());
    }

    touchButton = new ClickableImage(this.screen.saveManager.atlas.findRegion("white"), root, this.screen.stageHelper, (int) buttonImage.getWidth(), (int) buttonImage.getHeight());
    // Made visible so it can be hit, since ClickableImage checks the selector only while its image
    // is visible; its zero alpha keeps it unseen.
    touchButton.setImageVisible(true);

    root.setOrigin(buttonImage.getWidth() / 2, buttonImage.getHeight() / 2);
  }

  public boolean update(float delta, boolean isActive) {
    if (isActive) {
      if (!active) {
        boltImage.clearActions();
        boltImage.addAction(Actions.fadeIn(0.2f));

        backImage.clearActions();
        backImage.addAction(Actions.fadeIn(0.2f));
      }
    } else if (active) {
      boltImage.clearActions();
      boltImage.addAction(Actions.fadeOut(0.2f));

      backImage.clearActions();
      backImage.addAction(Actions.fadeOut(0.2f));
    }

    active = isActive;
    boltImage.setVisible(active);
    backImage.setVisible(active);

    // wing animation runs back and forth through the frames
    wingTime += delta;
    // wingTime is reset to 0 rather than reduced, so any overshoot past the interval is dropped.
    // Traced from frame 5: the step gives 6, which wraps to 0 with step -1; the next tick gives
    // -1, which resets to 1 with step +1. The frames therefore show as 0,1,2,3,4,5,0,1 and so on.
    if (wingTime > wingInterval) {
      wingTime = 0;

      wings[0][wingFrame].setVisible(false);
      wings[1][wingFrame].setVisible(false);

      wingFrame+= wingStep;
      if (wingFrame == 6) {
        wingFrame = 0;
        wingStep = -1;
      }

      if (wingFrame < 0) {
        wingFrame = 1;
        wingStep = 1;
      }

      wings[0][wingFrame].setVisible(true);
      wings[1][wingFrame].setVisible(true);
    }

    if (!finished) {
      if (touchButton.hasPress()) {
        root.setScale(0.85f, 0.85f);
        root.setColor(1, 1, 1, 0.7f);
      } else {
        root.setScale(1, 1);
        root.setColor(1, 1, 1, 1);
      }

      // Queues a new bob only when no action is running: the group rises a quarter of the base
      // height over 1.5 s with sine easing, then returns, a 3 s cycle.
      if (!root.hasActions()) {
        root.addAction(
            Actions.sequence(
                Actions.moveBy(0, buttonImage.getHeight() / 4, 1.5f, Interpolation.sine),
                Actions.moveBy(0, -buttonImage.getHeight() / 4, 1.5f, Interpolation.sine)
            )
        );
      }
    }

    return touchButton.pollClick();
  }

  public int getSize() {
    return (int) (buttonImage.getWidth() + wings[0][0].getWidth() * 1.5f);
  }

  /**
   * Only the children are detached and their references nulled; the root group itself stays on the
   * stage.
   */
  public void dispose() {
    buttonImage.clearActions();
    buttonImage.setVisible(false);
    buttonImage.remove();
    buttonImage = null;

    boltImage.clearActions();
    boltImage.setVisible(false);
    boltImage.remove();
    boltImage = null;

    backImage.clearActions();
    backImage.setVisible(false);
    backImage.remove();
    backImage = null;

    for (int i = 0; i < 2; i++) {
      for (int f = 0; f < 6; f++) {
        wings[i][f].clearActions();
        wings[i][f].setVisible(false);
        wings[i][f].remove();
        wings[i][f] = null;
      }

    }

    touchButton.disposeImage();
    touchButton = null;
  }

  public void setX(int x) {
    root.setX(x);
  }

  public void setY(int y) {
    root.setY(y);
  }

  public void finish() {
    finished = true;
    root.addAction(Actions.fadeOut(0.5f));
  }
}
