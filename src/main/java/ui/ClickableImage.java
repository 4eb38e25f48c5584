/*
 * Turns touches on a zero-alpha image, added to a parent group, into click and press queries. Two
 * sources feed it. The image's own listener sets pressed on touch down and released when touch up
 * lands inside the image. An external HitArea's pressed and released flags are checked against the
 * image's overlap. pollClick consumes a completed click from either source, and hasPress reports a
 * held press; replaceRegion and disposeImage rebuild or remove the image.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ClickableImage {
  public Image image;

  private HitArea selector;
  public Group targetGroup;
  private com.badlogic.gdx.graphics.g2d.TextureRegion region;
  private Group parent;

  public boolean pressed = false;

  public boolean released = false;

  public boolean enabled = true;


  public ClickableImage(com.badlogic.gdx.graphics.g2d.TextureRegion region, Group grp, HitArea selector,  int width, int height) {
    this.region = region;
    this.selector = selector;
    this.parent = grp;

    image = new Image(region);
    image.setVisible(false);

    image.setWidth(width);
    image.setHeight(height);

    image.setColor(0, 0, 0, 0);

    this.parent.addActor(image);

    setupTouchListener();


    targetGroup = null;
  }


  // A press followed by a release over the image, reported by the shared selector; consumes both flags.
  private boolean checkSelectorRelease() {
    if ((selector != null) && selector.pressed) {
      boolean overlap;
      if (targetGroup == null) {
        overlap = selector.overlapsImage(image);
      } else {
        overlap = selector.overlapsInGroup(image, targetGroup);
      }

      if (overlap) {
        if (selector.released) {
          selector.released = false;
          selector.pressed = false;
          return true;
        }
      }
    }
    return false;
  }

  private boolean checkSelectorPress() {
    if ((selector != null) && selector.pressed) {
      boolean overlap;
      if (targetGroup == null) {
        overlap = selector.overlapsImage(image);
      } else {
        overlap = selector.overlapsInGroup(image, targetGroup);
      }
      if (overlap) {
        if (selector.pressed) {
          return true;
        }
      }
    }
    return false;
  }

  public void setupTouchListener() {
    image.addListener(new InputListener() {
      // Returning true claims the touch, so this listener also receives the matching touchUp; when
      // disabled, both flags are cleared instead.
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (!enabled) {
          pressed = false;
          released = false;
        } else {
          pressed = true;
        }

        return true;
      }
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (!enabled) {
          pressed = false;
          released = false;
        } else if (image.hit(x, y, true) != null) {
          released = true;
        } else {
          pressed = false;
        }
      }
    });
  }

  public void moveToGroup(Group g) {
    // parent is not updated here, so a later replaceRegion adds the new image to the group given
    // to the constructor.
    image.remove();
    g.addActor(image);
  }

  public int getImageWidth() {
    return (int) image.getWidth();
  }

  public void replaceRegion(int width, int height) {
    disposeImage();

    image = new Image(region);
    // The new image starts hidden, so callers must call setImageVisible again before the selector
    // path of pollClick can fire.
    image.setVisible(false);

    image.setWidth(width);
    image.setHeight(height);

    image.setColor(0, 0, 0, 0);

    parent.addActor(image);

    setupTouchListener();
  }

  public void disposeImage() {
    image.clear();
    image.remove();
    image = null;
  }

  public void setImageVisible(boolean b) {
    image.setVisible(b);
  }

  public void setImageX(int x) {
    image.setX(x);
  }

  public void setImageY(int y) {
    image.setY(y);
  }

  public void setImageZ(int i) {
    image.setZIndex(i + 2);
  }

  public boolean pollClick() {
    // A listener click is consumed first, before visibility and enabled are checked.
    if (pressed && released) {
      pressed = false;
      released = false;
      return true;
    }
    if (!image.isVisible()) {
      return false;
    }

    if (enabled) {
      return checkSelectorRelease();
    }

    return false;
  }

  public boolean hasPress() {
    if (pressed) {
      return true;
    }

    return checkSelectorPress();
  }
}
