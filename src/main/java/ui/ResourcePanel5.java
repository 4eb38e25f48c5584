/*
 * Builds a modal panel over a dimmed backdrop. It has a frame of nine select-* pieces around a
 * coloured fill, inner dark bars cut from atlas regions, a title shrunk to fit, a wrapped value
 * text, start, cancel and close buttons, a PetView gauge, and two streams of sparks leaving its
 * sides. The constructor creates and lays out every actor once, against the frame height it
 * computes. update must run each frame to poll the buttons, detect taps outside the frame and
 * launch sparks. setShown toggles the whole root and mirrors its state into visible and the
 * screen's isTutorialDone flag; after dispose, no other method may be called.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Gdx;

public class ResourcePanel5 {
  private GameScreen screen;

  /**
   * Top group on the stage root. It holds the backdrop, the sparks and the panel, so hiding it
   * hides everything.
   */
  private Group root;
  /**
   * Child of panel that holds the buttons, labels, gauge and centre bar. Outside-tap bounds are
   * shifted by its position.
   */
  private Group contentGroup;
  private Image background;
  /**
   * Mirrors the last argument passed to setShown and is set only there.
   */
  public boolean visible = false;

  /**
   * Pool of 80 spark images. Row 0 starts inside the frame's left edge and flies off-screen left;
   * row 1 starts inside the right edge and flies off-screen right.
   */
  private Image sparks[][] = new Image[2][40];
  /**
   * Per-row countdown in seconds. A row launches one spark when its timer drops below zero, then
   * resets it to 0.1.
   */
  private float spawnTimers[] = new float[]{0.1f, 0.1f};
  private int lastSparkY[] = new int[2];
  /**
   * Height of the inner dark area, computed once in the constructor. The frame's middle column is
   * 54 taller.
   */
  private int panelHeight;

  private Group panel;
  private Image topLeft;
  private Image topMid;
  private Image topRight;

  private Image midLeft;
  private Image fill;
  private Image midRight;

  private Image bottomLeft;
  private Image bottomMid;
  private Image bottomRight;
  
  private Image leftBar;
  private Image bottomLeftBar;
  private Image rightBar;
  private Image bottomRightBar;
  private Image leftMid;
  private Image rightMid;
  private Image leftLowerBar;
  private Image rightLowerBar;
  private Image centerBar;

  private Button closeButton;
  public UpgradeButton cancelButton;
  public UpgradeButton startButton;

  private WrappedLabel valueLabel;
  private PetView gauge;
  private BitmapLabel titleLabel;

  /**
   * Height from the bottom of the bottom row to the top of the middle column. It is used as the
   * spread of random spark Y values.
   */
  private int panelTop;

  public ResourcePanel5(GameScreen screen) {
    this.screen = screen;

    this.root = new Group();
    this.screen.camera.stage.getRoot().addActor(this.root);
    
    this.panel = new Group();
    this.contentGroup = new Group();
    
    this.background = new Image(this.screen.saveManager.atlas.findRegion("white"));
    this.background.setColor(AssetLoader.DARK_COLOR.r, AssetLoader.DARK_COLOR.g, AssetLoader.DARK_COLOR.b, 0.75f);
    this.root.addActor(this.background);
    this.background.setWidth(this.screen.camera.width);
    this.background.setHeight(720.0f);

    for (int row = 0; row < 2; ++row) {
      for (int col = 0; col < 40; ++col) {
          this.sparks[row][col] = new Image(this.screen.saveManager.atlas.findRegion("rs-301"));
          sparks[row][col].setWidth(sparks[row][col].getWidth() * 0.6f);
          sparks[row][col].setHeight(sparks[row][col].getHeight() * 0.6f);

          this.sparks[row][col].setVisible(false);
          this.sparks[row][col].setX(this.screen.camera.width / 2 - this.sparks[row][col].getWidth() / 2);
          this.root.addActor(this.sparks[row][col]);          
      }
    }
    
    // Added after the sparks, so the panel draws above them.
    this.root.addActor(this.panel);
    this.panel.addActor(this.contentGroup);
    
    // Frame pieces are added in this order, so the top row draws over the middle and bottom pieces
    // where they meet.
    this.midLeft = new Image(this.screen.saveManager.atlas.findRegion("select-ml"));
    this.panel.addActor(this.midLeft);

    this.fill = new Image(this.screen.saveManager.atlas.findRegion("white"));
    this.fill.setColor(0.15686275f, 0.5803922f, 0.8901961f, 1.0f);
    this.panel.addActor(this.fill);

    this.midRight = new Image(this.screen.saveManager.atlas.findRegion("select-mr"));
    this.panel.addActor(this.midRight);

    this.bottomLeft = new Image(this.screen.saveManager.atlas.findRegion("select-bl"));
    this.panel.addActor(this.bottomLeft);

    this.bottomMid = new Image(this.screen.saveManager.atlas.findRegion("select-bm"));
    this.panel.addActor(this.bottomMid);

    this.bottomRight = new Image(this.screen.saveManager.atlas.findRegion("select-br"));
    this.panel.addActor(this.bottomRight);

    this.topLeft = new Image(this.screen.saveManager.atlas.findRegion("select-tl"));
    this.panel.addActor(this.topLeft);

    this.topMid = new Image(this.screen.saveManager.atlas.findRegion("select-tm"));
    this.panel.addActor(this.topMid);

    this.topRight = new Image(this.screen.saveManager.atlas.findRegion("select-tr"));
    this.panel.addActor(this.topRight);

    this.startButton = new UpgradeButton(this.screen.saveManager.atlas.findRegion("resourcestart"),
                                       this.screen.settings.startText, this.screen.saveManager.atlas4,
                                       this.screen.saveManager.atlas.findRegion("white"), this.contentGroup, this.screen.stageHelper);

    this.valueLabel = new WrappedLabel(this.screen.settings.valueText, this.screen.saveManager.atlas4, this.contentGroup, 387);
    this.valueLabel.setOriginY(0);

    // Combines the label's getRemainingWidth and first-line height with the start button's icon
    // height, truncated to int. The result sizes leftMid, rightMid and the frame.
    this.panelHeight = (int) (this.valueLabel.getRemainingWidth() - this.valueLabel.getFirstLineHeight() * 0.75f + this.startButton.getIconHeight());

    TextureRegion bg = this.screen.saveManager.atlas.findRegion("darkbgt");
    // Each bar pair takes two 215 by 28 slices of one region: the left slice from its origin and
    // the right slice 73 px in (288 − 215). Placed side by side, they span 430 px, the width the
    // cancel button and centre bar positions assume.
    TextureRegion bar = new TextureRegion(bg.getTexture(), bg.getRegionX(), bg.getRegionY(), 215, 28);
    this.leftBar = new Image(bar);
    this.panel.addActor(this.leftBar);

    bar = new TextureRegion(bg.getTexture(), bg.getRegionX() + 288 - 215, bg.getRegionY(), 215, 28);
    this.rightBar = new Image(bar);
    this.panel.addActor(this.rightBar);

    bg = this.screen.saveManager.atlas.findRegion("darkbgm");
    bar = new TextureRegion(bg.getTexture(), bg.getRegionX(), bg.getRegionY(), 215, 28);
    this.leftMid = new Image(bar);
    // Only the middle bars are stretched to panelHeight. The top and bottom bars keep the slice's
    // 28 px height.
    this.leftMid.setHeight(this.panelHeight);
    this.panel.addActor(this.leftMid);

    bar = new TextureRegion(bg.getTexture(), bg.getRegionX() + 288 - 215, bg.getRegionY(), 215, 28);
    this.rightMid = new Image(bar);
    this.rightMid.setHeight(this.panelHeight);
    this.panel.addActor(this.rightMid);
    
    bg = this.screen.saveManager.atlas.findRegion("darkbgm-d");
    bar = new TextureRegion(bg.getTexture(), bg.getRegionX(), bg.getRegionY(), 215, 28);
    this.leftLowerBar = new Image(bar);
    // The lower bars are 0.6 of the start icon's height and sit on top of the bottom bars, behind
    // the buttons.
    this.leftLowerBar.setHeight(this.startButton.getIconHeight() * 0.6f);
    this.panel.addActor(this.leftLowerBar);

    bar = new TextureRegion(bg.getTexture(), bg.getRegionX() + 288 - 215, bg.getRegionY(), 215, 28);
    this.rightLowerBar = new Image(bar);
    this.rightLowerBar.setHeight(this.leftLowerBar.getHeight());
    this.panel.addActor(this.rightLowerBar);
    
    bg = this.screen.saveManager.atlas.findRegion("darkbgb-d");
    bar = new TextureRegion(bg.getTexture(), bg.getRegionX(), bg.getRegionY(), 215, 28);
    this.bottomLeftBar = new Image(bar);
    this.panel.addActor(this.bottomLeftBar);

    bar = new TextureRegion(bg.getTexture(), bg.getRegionX() + 288 - 215, bg.getRegionY(), 215, 28);
    this.bottomRightBar = new Image(bar);
    this.panel.addActor(this.bottomRightBar);

    this.centerBar = new Image(this.screen.saveManager.atlas.findRegion("darkbgl"));
    // Centred later on the 215 px seam between the left and right bar slices.
    this.centerBar.setWidth(419.25f);
    this.contentGroup.addActor(this.centerBar);

    this.closeButton = new Button(this.screen.saveManager.atlas.findRegion("resourcex"),
                                  this.screen.saveManager.atlas.findRegion("white"), this.contentGroup, this.screen.stageHelper);

    // The middle column is 54 taller than the inner area and centred on Y 360. For example,
    // panelHeight 300 gives a height of 354 and a y of 183.
    int height = 54 + this.panelHeight;
    // X centres a width made of the two bottom corner widths plus 351.5.
    int x = (int) (this.screen.camera.width / 2 - ((this.bottomLeft.getWidth() + 351.5f + this.bottomRight.getWidth()) / 2));
    int y = 360 - height / 2;

    // Middle column: edge pieces and the fill are stretched to the frame height and laid out left
    // to right.
    this.midLeft.setHeight(height);
    this.midLeft.setX(x);
    this.midLeft.setY(y);

    this.fill.setHeight(height);
    this.fill.setWidth(403.30002f);
    this.fill.setX(this.midLeft.getX() + this.midLeft.getWidth());
    this.fill.setY(this.midLeft.getY());
    
    this.midRight.setHeight(height);
    this.midRight.setX(this.fill.getX() + this.fill.getWidth());
    this.midRight.setY(this.midLeft.getY());

    // The bottom row hangs below the middle column and the top row sits on its upper edge. Their
    // middle pieces take the fill's width.
    this.bottomLeft.setX(this.midLeft.getX());
    this.bottomLeft.setY(this.midLeft.getY() - this.bottomLeft.getHeight());

    this.bottomMid.setWidth(this.fill.getWidth());
    this.bottomMid.setX(this.fill.getX());
    this.bottomMid.setY(this.bottomLeft.getY());
    
    this.bottomRight.setX(this.midRight.getX());
    this.bottomRight.setY(this.bottomLeft.getY());

    this.topLeft.setX(this.midLeft.getX());
    this.topLeft.setY(this.midLeft.getY() + this.midLeft.getHeight());

    this.topMid.setWidth(this.fill.getWidth());
    this.topMid.setX(this.topLeft.getX() + this.topLeft.getWidth());
    this.topMid.setY(this.topLeft.getY());
    
    this.topRight.setX(this.topMid.getX() + this.topMid.getWidth());
    this.topRight.setY(this.topLeft.getY());

    // Tucks the close button into the top-right corner, with 0.85 of its width inside. The Y
    // offset also uses the button's width.
    this.closeButton.setX((int)(this.topRight.getX() + this.topRight.getWidth() - this.closeButton.getWidth() * 0.85f));
    this.closeButton.setY((int)(this.topRight.getY() + this.topRight.getHeight() - this.closeButton.getWidth() * 0.85f));
    this.closeButton.setVisible4(true);

    this.startButton.setColor(GameScreen.colorGreen.r, GameScreen.colorGreen.g, GameScreen.colorGreen.b, GameScreen.colorGreen.a);
    // An index past the child count makes scene2d place the actor last, so it draws above the
    // earlier contentGroup children.
    this.startButton.setZIndex(1000);
    this.startButton.setVisible6(true);

    this.cancelButton = new UpgradeButton(this.screen.saveManager.atlas.findRegion("redbutton"),
        this.screen.settings.cancelText, this.screen.saveManager.atlas4,
        this.screen.saveManager.atlas.findRegion("white"), this.contentGroup, this.screen.stageHelper);
    this.cancelButton.setColor(GameScreen.colorDarkRed.r, GameScreen.colorDarkRed.g, GameScreen.colorDarkRed.b, GameScreen.colorDarkRed.a);
    this.cancelButton.setZIndex(1000);
    this.cancelButton.setVisible6(true);

    this.gauge = new PetView(this.screen, this.contentGroup, 0);
    this.gauge.rebuildAppearance(0, false, true);
    // The 0.7 scale set here reappears in the gauge's placement offsets below.
    this.gauge.setPetScale(0.7f);
    this.gauge.hideNameplate();
    this.gauge.setActive(true);

    // Fill centre minus 215, so the 430 px bar pair is centred under the top row's middle piece.
    this.leftBar.setX((int)(this.topLeft.getX() + this.topLeft.getWidth() + this.topMid.getWidth() / 2 - 215f));
    this.rightBar.setX(this.leftBar.getX() + this.leftBar.getWidth());
    // Inner bars start 0.7 top-corner heights below the top row's base and stack downward: top
    // bars, stretched middle bars, then bottom bars. The lower bars then rest on the bottom bars,
    // overlapping the middle ones.
    this.leftBar.setY((int)(this.topLeft.getY() - this.topLeft.getHeight() * 0.7f));
    this.rightBar.setY(this.leftBar.getY());

    this.leftMid.setX(this.leftBar.getX());
    this.rightMid.setX(this.rightBar.getX());
    this.leftMid.setY(this.leftBar.getY() - this.leftMid.getHeight());
    this.rightMid.setY(this.leftMid.getY());

    this.bottomLeftBar.setX(this.leftBar.getX());
    this.bottomRightBar.setX(this.rightBar.getX());
    this.bottomLeftBar.setY(this.leftMid.getY() - this.bottomLeftBar.getHeight());
    this.bottomRightBar.setY(this.bottomLeftBar.getY());

    this.leftLowerBar.setX(this.leftBar.getX());
    this.rightLowerBar.setX(this.rightBar.getX());
    this.leftLowerBar.setY(this.bottomLeftBar.getY() + this.bottomLeftBar.getHeight());
    this.rightLowerBar.setY(this.leftLowerBar.getY());

    this.startButton.setX((int)(leftBar.getX() + this.startButton.getIconWidth() / 4));
    this.startButton.setY((int)(this.bottomLeftBar.getY() + this.bottomLeftBar.getHeight() * 0.25f) - 2);

    // The cancel button's right side sits 1.25 icon widths inside the pair's 430 px right end. Its
    // Y matches the start button's icon.
    this.cancelButton.setX((int)(leftBar.getX() + 430 - this.cancelButton.getIconWidth() * 1.25f));
    this.cancelButton.setY((int)this.startButton.getIconY());

    this.centerBar.setX(leftBar.getX() + 215 - this.centerBar.getWidth() / 2);
    this.centerBar.setY(this.leftLowerBar.getY() + this.leftLowerBar.getHeight() - this.centerBar.getHeight() / 2);

    if (this.gauge != null) {
      // Places the gauge over the top-left corner, with offsets derived from its ring width times
      // the 0.7 scale.
      this.gauge.setPosition((int)(this.topLeft.getX() - this.gauge.getRingWidth() * 1.25f * 0.7f / 2), (int)(this.topLeft.getY() - this.gauge.getRingWidth() * 0.75f * 0.7f * 0.85f));
    }

    this.titleLabel = new BitmapLabel("-", this.screen.saveManager.atlas4, this.contentGroup);
    this.titleLabel.shadowOffsetX = 0.0f;
    this.titleLabel.shadowOffsetY = 2.0f;

    // The title may span the full frame width, measured across the bottom row.
    int titleSpace = (int)(this.bottomLeft.getWidth() + this.bottomMid.getWidth() + this.bottomRight.getWidth());

    this.titleLabel.setText(this.screen.settings.titleText, this.screen.saveManager.atlas4, this.contentGroup);

    // shrink the title until it fits beside the close button
    this.titleLabel.setScale3(1.6f, 1.6f);
    float fScale = 1.6f;
    // Each pass lowers the scale by 0.05, starting at 1.6. The limit reserves 2.35 close-button
    // widths; for example, titleSpace 500 and a close width of 60 leave 359 px.
    while (this.titleLabel.getTextWidth() > titleSpace - this.closeButton.getWidth() * 2.35f) {
      fScale -= 0.05f;
      this.titleLabel.setScale3(fScale, fScale);
    }

    this.titleLabel.setGlyphColor(GameScreen.colorYellow.r, GameScreen.colorYellow.g, GameScreen.colorYellow.b, GameScreen.colorYellow.a);
    this.titleLabel.setShadowColor(GameScreen.colorOrange.r, GameScreen.colorOrange.g, GameScreen.colorOrange.b, GameScreen.colorOrange.a);
    this.titleLabel.setLayer(1000);

    this.titleLabel.layoutX(topLeft.getX() + titleSpace / 2 - this.titleLabel.getTextWidth() / 2);
    float baseline = topLeft.getY() - this.titleLabel.getMaxHeight() * 0.65f;
    // Baseline is 0.65 max heights below the top row's base. The added term is zero at full 1.6
    // scale and grows by max height times the amount the scale was reduced.
    this.titleLabel.layoutY(baseline + this.titleLabel.getMaxHeight() * (1.6f - this.titleLabel.getScaleX()));
    // Both contentGroup and panel take their origin at the centre of the fill area, so panel
    // scaling in setShown pops from the panel centre.
    this.contentGroup.setOrigin(this.bottomLeft.getX() + this.bottomLeft.getWidth() + this.fill.getWidth() / 2, this.bottomLeft.getY() + this.bottomLeft.getHeight() + this.fill.getHeight() / 2);
    this.panelTop = (int)(this.bottomLeft.getHeight() + this.midLeft.getHeight());
    this.valueLabel.setOriginX(this.leftBar.getX() + 21.5f);
    this.valueLabel.setOriginY(this.leftBar.getY() - this.leftBar.getHeight() * 0.4f);
    this.valueLabel.setAlpha(1000);
    this.panel.setOrigin(this.bottomLeft.getX() + this.bottomLeft.getWidth() + this.fill.getWidth() / 2, this.bottomLeft.getY() + this.bottomLeft.getHeight() + this.fill.getHeight() / 2);
    // root goes to the back of the stage root, so other stage actors draw over it. Index 100 puts
    // panel last within root, and 150 puts contentGroup last within panel, so content draws over
    // the frame and bars.
    this.root.setZIndex(0);
    this.panel.setZIndex(100);
    this.contentGroup.setZIndex(150);
  }

  /**
   * Runs each frame whether or not the panel is shown. It advances the gauge, closes the panel on
   * close, cancel or an outside tap, opens the start link on start, and launches sparks.
   */
  public void update(final float delta) {
    // Becomes 1 only when this frame's tap lies outside the frame.
    float f = 0.0f;
    this.gauge.update(delta);
    
    // a touch outside the panel counts as closing it
    if (this.screen.world.tapCell != null) {
      // Gdx.input gives screen pixels with Y growing downward; unproject maps them into stage
      // coordinates before the bounds test.
      Vector3 v = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
      this.screen.camera.viewport.unproject(v);

      // Outside means left of topLeft, right of topRight's far edge, below the bottom row's base
      // or above the top row's top, each shifted by contentGroup's position.
      if (v.x < this.contentGroup.getX() + this.topLeft.getX() || v.x > this.contentGroup.getX() + this.topRight.getX() + this.topRight.getWidth()
          || v.y < this.contentGroup.getY() + this.bottomLeft.getY() || v.y > this.contentGroup.getY() + this.topLeft.getY() + this.topLeft.getHeight()) {
        f = 1;
      }
    }
    
    // Because of short-circuit evaluation, once the close button or an outside tap matches,
    // cancelButton.consumeClick is not called that frame.
    if (this.closeButton.consumeClick() || f == 1 || this.cancelButton.consumeClick()) {
      // pauseFlag is set only on dismissal, not when start is pressed.
      this.screen.pauseFlag = true;
      this.setShown(false);
      this.screen.saveManager.playSound("xout");
    }

    // Start hides the panel, sets screen.isEventActive and opens the settings' startLink through
    // Gdx.net.openURI, without playing a sound.
    if (this.startButton.consumeClick()) {
      this.setShown(false);
      this.screen.isEventActive = true;
      Gdx.net.openURI(this.screen.settings.startLink);
    }

    for (int row = 0; row < 2; ++row) {
      this.spawnTimers[row] -= delta;
      for (int col = 0; col < 40; ++col) {
        if (this.sparks[row][col].hasActions()) {
          continue;
        }
        
        if (spawnTimers[row] < 0.0f) {
          spawnTimers[row] = 0.1f;
          
          int offset = (int)(this.sparks[row][col].getWidth() * 2);
          int targetX;
          
          if (row == 0) {
            targetX = -offset;
          } else {
            targetX = offset + this.screen.camera.width;
          }

          int y;

          do {
            // Y is half a bottom-corner height above the frame's base plus nextInt(panelTop), so
            // panelTop must be positive. The do-while draws at least once and redraws until Y is
            // more than 1.5 spark heights from the row's previous spark.
            y = (int)(this.bottomLeft.getY() + this.bottomLeft.getHeight() / 2 + this.screen.seededRandom.nextInt(this.panelTop));
          }
          while (Math.abs(lastSparkY[row] - y) <= this.sparks[row][col].getHeight() * 1.5f);
          
          this.lastSparkY[row] = y;
          
          if (row == 0) {
            // Sparks start 1.5 widths inside the frame's left or right edge, then fly outward to
            // targetX, past the screen edge.
            this.sparks[row][col].setX(this.bottomLeft.getX() + this.sparks[row][col].getWidth() * 1.5f);
          } else {
            this.sparks[row][col].setX(this.bottomRight.getX() + this.bottomRight.getWidth() - this.sparks[row][col].getWidth() * 1.5f);
          }
          
          this.sparks[row][col].setY(y);
          
          // Start angle is 180 to 359; the end angle is 81 to 220 degrees lower.
          float startRotation = 180 + this.screen.seededRandom.nextInt(180);
          float endRotation = startRotation + this.screen.seededRandom.nextInt(180 - 40) - 40 - 180;
          
          this.sparks[row][col].setRotation(startRotation);
          this.sparks[row][col].setColor(1, 1, 1, 1);
          this.sparks[row][col].setVisible(true);
          
          // Each flight lasts 3 s and the spark is invisible after 2.25 s. It becomes reusable
          // only when its actions end at 3 s.
          this.sparks[row][col].addAction(
              Actions.parallel(
                  Actions.moveTo(targetX, y, 3.0f, Interpolation.pow2Out),
                  Actions.rotateTo(endRotation, 3.0f),
                  Actions.sequence(
                      Actions.delay(1.5f),
                      Actions.fadeOut(0.75f)
                  )
              )
          );
        }
      }
    }
  }

  /**
   * Removes the sparks and inner bars one by one, then root, which detaches the backdrop, frame,
   * buttons and labels beneath it; the gauge reference is only dropped. Fields are nulled, so a
   * later update or setShown throws.
   */
  public void dispose() {
    this.gauge = null;

    for (int row = 0; row < 2; ++row) {
      for (int col = 0; col < 40; ++col) {
          this.sparks[row][col].clearActions();
          this.sparks[row][col].setVisible(false);
          this.sparks[row][col].remove();
          this.sparks[row][col] = null;
      }
    }

    this.leftBar.setVisible(false);
    this.leftBar.remove();
    this.leftBar = null;

    this.bottomLeftBar.setVisible(false);
    this.bottomLeftBar.remove();
    this.bottomLeftBar = null;

    this.rightBar.setVisible(false);
    this.rightBar.remove();
    this.rightBar = null;

    this.bottomRightBar.setVisible(false);
    this.bottomRightBar.remove();
    this.bottomRightBar = null;

    this.leftMid.setVisible(false);
    this.leftMid.remove();
    this.leftMid = null;

    this.rightMid.setVisible(false);
    this.rightMid.remove();
    this.rightMid = null;

    this.leftLowerBar.setVisible(false);
    this.leftLowerBar.remove();
    this.leftLowerBar = null;

    this.rightLowerBar.setVisible(false);
    this.rightLowerBar.remove();
    this.rightLowerBar = null;

    this.centerBar.setVisible(false);
    this.centerBar.remove();
    this.centerBar = null;

    this.root.setVisible(false);
    this.root.remove();
    this.root = null;
    
    this.contentGroup.setVisible(false);
    this.contentGroup.remove();
    this.contentGroup = null;
    
    this.panel.setVisible(false);
    this.panel.remove();
    this.panel = null;
  }

  /**
   * Showing restarts the pop-in: the panel scales from 0.95 to full size over 1 s with elastic
   * overshoot, and each show is counted in screen.eventCount. Hiding just turns root invisible,
   * with no exit animation.
   */
  public void setShown(final boolean v) {
    this.root.setVisible(v);

    if (v) {
      this.panel.clearActions();
      this.panel.setScale(0.95f, 0.95f);
      this.panel.addAction(Actions.scaleTo(1.0f, 1.0f, 1.0f, Interpolation.elasticOut));
      this.screen.eventCount += 1;
    }
    
    this.visible = v;
    // isTutorialDone follows visibility and is true exactly while the panel is shown.
    this.screen.isTutorialDone = v;
  }  
}
