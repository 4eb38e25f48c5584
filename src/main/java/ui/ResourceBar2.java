/*
 * Builds a framed panel for one resource id inside a Group. Each frame piece has a left and a
 * right half cut from the two edges of an atlas region: a vertically flipped dim piece at the
 * bottom, a dim and a normal middle strip, and a top piece. The panel also holds a thin bar, an
 * icon, a count label and an UpgradeButton chosen by id. The constructor lays the pieces out
 * bottom-up, placing each from the ones below it, then fits the icon into the space left.
 * viewUpdate rebuilds the label from the screen's counts and timer state and shrinks it until it
 * fits.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourceBar2 {
  private GameScreen screen;
  public int resourceId;
  public Group group;
  private Image topLeft;
  private Image middleLeft;
  private Image bottomLeft;
  private Image lowerMiddleLeft;
  private Image barLeft;

  private Image icon;

  private Image topRight;
  private Image middleRight;
  private Image bottomRight;
  private Image lowerMiddleRight;
  private Image barRight;
  public UpgradeButton button;

  private ImageText label;

  public ResourceBar2(GameScreen screen, int position) {
    resourceId = position;
    this.screen = screen;
    group = new Group();

    com.badlogic.gdx.graphics.g2d.TextureRegion darkTopRegion = screen.saveManager.atlas.findRegion("darkbgt");
    com.badlogic.gdx.graphics.g2d.TextureRegion darkTopCrop = new com.badlogic.gdx.graphics.g2d.TextureRegion(darkTopRegion.getTexture(), darkTopRegion.getRegionX(),
        darkTopRegion.getRegionY(), 105, 28);

    topLeft = new Image(darkTopCrop);
    group.addActor(topLeft);

    // The right half starts 288 - 105 = 183 px into the region and takes its last 105 px, so the
    // two halves join at the panel's center.
    com.badlogic.gdx.graphics.g2d.TextureRegion darkTopCrop2 = new com.badlogic.gdx.graphics.g2d.TextureRegion(darkTopRegion.getTexture(), darkTopRegion.getRegionX() + 288 - 105,
        darkTopRegion.getRegionY(), 105, 28);

    topRight = new Image(darkTopCrop2);
    group.addActor(topRight);

    com.badlogic.gdx.graphics.g2d.TextureRegion darkMiddleRegion = screen.saveManager.atlas.findRegion("darkbgm");
    com.badlogic.gdx.graphics.g2d.TextureRegion darkMiddleCrop = new com.badlogic.gdx.graphics.g2d.TextureRegion(darkMiddleRegion.getTexture(), darkMiddleRegion.getRegionX(),
        darkMiddleRegion.getRegionY(), 105, 10);

    middleLeft = new Image(darkMiddleCrop);
    group.addActor(middleLeft);

    com.badlogic.gdx.graphics.g2d.TextureRegion darkMiddleCrop2 = new com.badlogic.gdx.graphics.g2d.TextureRegion(darkMiddleRegion.getTexture(), darkMiddleRegion.getRegionX() + 288 - 105,
        darkMiddleRegion.getRegionY(), 105, 10);

    middleRight = new Image(darkMiddleCrop2);
    group.addActor(middleRight);

    com.badlogic.gdx.graphics.g2d.TextureRegion darkDimMiddleRegion = screen.saveManager.atlas.findRegion("darkbgm-d");
    com.badlogic.gdx.graphics.g2d.TextureRegion darkDimMiddleCrop = new com.badlogic.gdx.graphics.g2d.TextureRegion(darkDimMiddleRegion.getTexture(), darkDimMiddleRegion.getRegionX(),
        darkDimMiddleRegion.getRegionY(), 105, 10);

    lowerMiddleLeft = new Image(darkDimMiddleCrop);
    group.addActor(lowerMiddleLeft);

    com.badlogic.gdx.graphics.g2d.TextureRegion darkDimMiddleCrop2 = new com.badlogic.gdx.graphics.g2d.TextureRegion(darkDimMiddleRegion.getTexture(), darkDimMiddleRegion.getRegionX() + 288 - 105,
        darkDimMiddleRegion.getRegionY(), 105, 10);

    lowerMiddleRight = new Image(darkDimMiddleCrop2);
    group.addActor(lowerMiddleRight);

    com.badlogic.gdx.graphics.g2d.TextureRegion darkDimTopRegion = screen.saveManager.atlas.findRegion("darkbgt-d");
    com.badlogic.gdx.graphics.g2d.TextureRegion darkDimTopCrop = new com.badlogic.gdx.graphics.g2d.TextureRegion(darkDimTopRegion.getTexture(), darkDimTopRegion.getRegionX(),
        darkDimTopRegion.getRegionY(), 105, 28);

    bottomLeft = new Image(darkDimTopCrop);
    // Flipped vertically about its center so the top-piece art serves as the bottom while staying
    // within the same bounds.
    bottomLeft.setOrigin(bottomLeft.getWidth() / 2, bottomLeft.getHeight() / 2);
    bottomLeft.setScale(1, -1);
    group.addActor(bottomLeft);

    com.badlogic.gdx.graphics.g2d.TextureRegion darkDimTopCrop2 = new com.badlogic.gdx.graphics.g2d.TextureRegion(darkDimTopRegion.getTexture(), darkDimTopRegion.getRegionX() + 288 - 105,
        darkDimTopRegion.getRegionY(), 105, 28);

    bottomRight = new Image(darkDimTopCrop2);
    bottomRight.setOrigin(bottomRight.getWidth() / 2, bottomRight.getHeight() / 2);
    bottomRight.setScale(1, -1);
    group.addActor(bottomRight);


    // The 5 px margin sets the seam: bottomRight starts at 5 + 105 = 110, and the button, label
    // and icon are all centered on x 110.
    bottomLeft.setX(5);
    bottomLeft.setY(0);

    bottomRight.setX(bottomLeft.getX() + bottomLeft.getWidth());
    bottomRight.setY(bottomLeft.getY());

    icon = new Image(screen.saveManager.atlas.findRegion("rs-" + resourceId));
    group.addActor(icon);


    com.badlogic.gdx.graphics.g2d.TextureRegion darkGoodBarRegion = screen.saveManager.atlas.findRegion("darkbgl");
    com.badlogic.gdx.graphics.g2d.TextureRegion darkGoodBarCrop = new com.badlogic.gdx.graphics.g2d.TextureRegion(darkGoodBarRegion.getTexture(), darkGoodBarRegion.getRegionX(),
        darkGoodBarRegion.getRegionY(), 99, 4);
    barLeft = new Image(darkGoodBarCrop);
    group.addActor(barLeft);

    // The right bar piece starts 278 - 99 = 179 px in and is 105 px wide, while the left piece is
    // 99 px, so the bar spans 204 px.
    com.badlogic.gdx.graphics.g2d.TextureRegion darkGoodBarCrop2 = new com.badlogic.gdx.graphics.g2d.TextureRegion(darkGoodBarRegion.getTexture(), darkGoodBarRegion.getRegionX() + 278 - 99,
        darkGoodBarRegion.getRegionY(), 105, 4);
    barRight = new Image(darkGoodBarCrop2);
    group.addActor(barRight);

    label = new ImageText(screen.randomizer.counts[resourceId] + " x " + screen.settings.timerState[resourceId], screen.saveManager.atlas4, group);
    label.setTextVisible(true);
    label.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
    label.setLayer(100);

    // Ids 200 to 203 get the buy-speed button. Otherwise, 210 gets start, 220 to 222 get upgrade,
    // and every other id gets reward speed. For example, 221 takes the upgrade branch and 205 the
    // reward-speed one.
    if (resourceId < 200 || resourceId > 203) {
      if (resourceId == 210) {
        button = new UpgradeButton(screen.saveManager.atlas.findRegion("resourcestart"), screen.settings.startText, screen.saveManager.atlas4, screen.saveManager.atlas.findRegion("white"), group, screen.stageHelper);
        button.setColor(GameScreen.colorGreen.r, GameScreen.colorGreen.g, GameScreen.colorGreen.b, GameScreen.colorGreen.a);
      } else if (resourceId > 219 && resourceId < 223) {
        button = new UpgradeButton(screen.saveManager.atlas.findRegion("resourceupgrade"), screen.settings.upgradeText, screen.saveManager.atlas4, screen.saveManager.atlas.findRegion("white"), group, screen.stageHelper);
        button.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g, GameScreen.colorRust.b, GameScreen.colorRust.a);
      } else {
        button = new UpgradeButton(screen.saveManager.atlas.findRegion("rewardspeed"), screen.settings.speedText, screen.saveManager.atlas4, screen.saveManager.atlas.findRegion("white"), group, screen.stageHelper);
        button.setColor(0.91764706f, 0.91764706f, 0.91764706f, 1);
      }

    } else {
      button = new UpgradeButton(screen.saveManager.atlas.findRegion("buyspeed"), screen.settings.buySpeedText, screen.saveManager.atlas4, screen.saveManager.atlas.findRegion("white"), group, screen.stageHelper);
      button.setColor(0.91764706f, 0.91764706f, 0.91764706f, 1);
    }

    button.setVisible6(true);
    button.setZIndex(20);

    
    // The button sits on the seam at x 110 minus half its icon width, 28 / 8 = 3.5 px above the
    // panel bottom; the bar is then stacked on its icon.
    button.setX((int) (bottomLeft.getX() + bottomLeft.getWidth() - button.getIconWidth() / 2));
    button.setY((int) (bottomLeft.getY() + bottomLeft.getHeight() / 8));

    // 110 - 99 - 1 = 10, so barLeft covers 10 to 109 and barRight starts at 109.
    barLeft.setX((int) (bottomLeft.getX() + bottomLeft.getWidth() - barLeft.getWidth()) - 1);
    barLeft.setY(button.getIconY() + button.getIconHeight() * 1f);

    barRight.setX(barLeft.getX() + barLeft.getWidth());
    barRight.setY(barLeft.getY());


    label.setX((int) (bottomLeft.getX() + bottomLeft.getWidth() - label.getTextWidth() / 2f));
    label.setY(barLeft.getY() + barLeft.getHeight() - label.getTextHeight() * 0.2f);

    // This strip fills from the top of the bottom piece at y 28 up to the middle of the bar, so
    // its height follows the button's icon height.
    lowerMiddleLeft.setHeight(barLeft.getY() + barLeft.getHeight() / 2 - (bottomLeft.getY() + bottomLeft.getHeight()));
    lowerMiddleLeft.setX(bottomLeft.getX());
    lowerMiddleLeft.setY(bottomLeft.getY() + bottomLeft.getHeight());

    lowerMiddleRight.setHeight(lowerMiddleLeft.getHeight());
    lowerMiddleRight.setX(lowerMiddleLeft.getX() + lowerMiddleLeft.getWidth());
    lowerMiddleRight.setY(lowerMiddleLeft.getY());

    // With lower-middle height h, the middle starts at 28 + h and is 200 - h tall. The top piece
    // therefore always lands at y 228, and the frame ends at 256 whatever h is.
    middleLeft.setHeight(228 - topLeft.getHeight() - lowerMiddleLeft.getHeight());
    middleLeft.setX(bottomLeft.getX());
    middleLeft.setY(lowerMiddleLeft.getY() + lowerMiddleLeft.getHeight());

    middleRight.setHeight(middleLeft.getHeight());
    middleRight.setX(middleLeft.getX() + middleLeft.getWidth());
    middleRight.setY(middleLeft.getY());

    float origWidth = icon.getWidth();
    float origHeight = icon.getHeight();

    // fit the icon into the free area, keeping its aspect ratio
    int availableHeight = (int) (middleLeft.getHeight() + topLeft.getHeight() - label.getTextHeight());
    int availableWidth = (int) (middleLeft.getWidth() * 2 * 0.96f);

    int origRatioWidth = (int) ((availableHeight / origHeight) * origWidth);

    if (origRatioWidth > availableWidth) {
      availableHeight = (availableHeight * availableWidth) / origRatioWidth;
    }

    float widthRatio = availableHeight / origHeight;
    float scaledWidth = origWidth * widthRatio;

    icon.setWidth(scaledWidth);
    icon.setHeight(availableHeight);
    icon.setX((int) (bottomLeft.getX() + bottomLeft.getWidth() - icon.getWidth() / 2));


    topLeft.setX(bottomLeft.getX());
    topLeft.setY(middleLeft.getY() + middleLeft.getHeight());


    topRight.setX(topLeft.getX() + topLeft.getWidth());
    topRight.setY(topLeft.getY());


    // The icon is centered vertically between 1.8 text heights above the label and the middle of
    // the top piece; heightGap is half that span.
    int offsetBottom = (int) (label.getY() + label.getTextHeight() * 1.8f);

    float heightGap = ((topLeft.getY() + topLeft.getHeight() / 2 - offsetBottom) / 2);

    icon.setY(offsetBottom + heightGap - icon.getHeight() / 2);

    group.setOrigin(144, 0);
  }

  /**
   * Call this after the counts or timer state change. The width limit is 1.8 * 105 = 189 px; text
   * over it first loses the " x " separator, then its scale falls by 0.02 per step until it fits.
   */
  public void viewUpdate() {
    String text = screen.randomizer.counts[resourceId] + " x " + screen.settings.timerState[resourceId];

    label.setText(text, screen.saveManager.atlas4, group);
    label.setTextVisible(true);
    label.setX((int) (bottomLeft.getX() + bottomLeft.getWidth() - label.getTextWidth() / 2f));
    // The line height is taken before any shrink, so the later lift is measured from full-size
    // text.
    int oy = (int) label.getTextHeight();
    int origY = (int) (barLeft.getY() + barLeft.getHeight() - label.getTextHeight() * 0.2f);

    if (label.getTextWidth() > bottomLeft.getWidth() * 1.8f) {
      text = screen.randomizer.counts[resourceId] + " " + screen.settings.timerState[resourceId];
      label.setText(text, screen.saveManager.atlas4, group);
      label.setX((int) (bottomLeft.getX() + bottomLeft.getWidth() - label.getTextWidth() / 2f));
    }

    float scale = 1;

    // shrink the text step by step until it fits the bar
    while (label.getTextWidth() > bottomLeft.getWidth() * 1.8f) {
      scale -= 0.02f;
      label.setScale2(scale, scale);
      label.setText(text, screen.saveManager.atlas4, group);

      label.setX((int) (middleLeft.getX() + bottomLeft.getWidth() - label.getTextWidth() / 2f));
    }

    // Shrunk text is lifted by the lost scale times 1.2 line heights. At a scale near 0.9 with a
    // 20 px line, that is about origY + 20 * 0.1 * 1.2 = origY + 2.4, truncated to origY + 2.
    // scampi is exactly 0 only when the loop never ran.
    float scampi = 1 - scale;
    if (scampi == 0) {
      label.setY(origY);
    } else {
      label.setY((int) (origY + oy * (scampi * 1.2f)));
    }

    label.setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
    label.setLayer(100);
  }
}
