/*
 * Shows a level-up celebration on the stage. A dimmed backdrop fades in, and a content group
 * springs open vertically; it holds a badge, a level caption and two rows of sparks. Two sounds
 * play on a timer. The constructor builds and starts everything, and setLevel swaps the caption.
 * The owner must call update every frame until it returns true, then call dispose. While the panel
 * lives it holds the screen's isTutorialDone flag at true, and dispose sets it back to false.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.math.Interpolation;

public class LevelUpPanel {
  /**
   * Holds only the backdrop, so its fade runs separately from the vertical scale animation on
   * contentGroup.
   */
  private Group fadeGroup;
  private Group contentGroup;
  private Image overlay;
  private Image beam;
  private ImageText levelLabel;
  private Image badge;

  /**
   * Pool of 80 reusable spark images in two rows of 40. Row 0 flies off the left edge of the
   * screen and row 1 off the right edge.
   */
  private Image sparks[][] = new Image[2][40];
  /**
   * Per-row countdown in seconds. A row launches one spark when its timer drops below zero, then
   * resets it to 0.1, so each row emits about ten sparks a second.
   */
  private float spawnTimers[] = new float[]{0.1f, 0.1f};
  /**
   * Y of the last spark launched in each row, used to keep the next spark of that row more than
   * 1.25 spark heights away.
   */
  private int lastSparkY[] = new int[2];
  
  private GameScreen screen;
  private float elapsedTime;
  /**
   * Set once the close animation has started, so the close branch in update runs only once.
   */
  private boolean closing = false;
  
  public LevelUpPanel(GameScreen screen, int newLevel) {
    this.screen = screen;
    
    this.fadeGroup = new Group();
    this.screen.camera.stage.addActor(fadeGroup);
    
    this.contentGroup = new Group();
    this.screen.camera.stage.addActor(contentGroup);
    
    this.overlay = new Image(this.screen.saveManager.atlas.findRegion("white"));
    this.overlay.setColor(AssetLoader.DARK_COLOR.r, AssetLoader.DARK_COLOR.g, AssetLoader.DARK_COLOR.b, 0.75f);
    fadeGroup.addActor(this.overlay);
    this.overlay.setWidth(this.screen.camera.width);
    this.overlay.setHeight(720.0f);
    
    this.beam = new Image(this.screen.saveManager.atlas.findRegion("white"));
    this.beam.setWidth(this.screen.camera.width);
    
    for (int row = 0; row < 2; ++row) {
      for (int col = 0; col < 40; ++col) {
          this.sparks[row][col] = new Image(this.screen.saveManager.atlas.findRegion("rs-301"));
          sparks[row][col].setWidth(sparks[row][col].getWidth() * 0.6f);
          sparks[row][col].setHeight(sparks[row][col].getHeight() * 0.6f);

          this.sparks[row][col].setVisible(false);
          this.sparks[row][col].setX(this.screen.camera.width / 2 - this.sparks[row][col].getWidth() / 2);
          this.contentGroup.addActor(this.sparks[row][col]);          
      }
    }
    
    this.badge = new Image(this.screen.saveManager.atlas.findRegion("experience"));
    // Width is computed from the region's original height before the height changes, which keeps
    // the aspect ratio; a 100 by 132 region becomes 150 by 198.
    this.badge.setWidth(198f / this.badge.getHeight() * this.badge.getWidth());
    this.badge.setHeight(198f);
    this.contentGroup.addActor(this.badge);
    
    // setLevel positions the caption against the badge's not-yet-final position, so the lines
    // below place the caption again once the badge has moved.
    this.setLevel(newLevel);
    
    this.beam.setHeight(this.badge.getHeight() * 0.6f);
    this.badge.setX(this.screen.camera.width / 2 - this.badge.getWidth() / 2);
    // Centres the badge on Y 360, half the 720-high overlay, then lifts it by one caption height
    // to leave room for the caption beneath it.
    this.badge.setY(360.0f - this.badge.getHeight() / 2 + this.levelLabel.getTextHeight());
    this.levelLabel.setX(this.badge.getX() + this.badge.getWidth() / 2 - this.levelLabel.getTextWidth() / 2);
    this.levelLabel.setY(this.badge.getY() - this.levelLabel.getTextHeight() * 1.55f);
    this.beam.setX(0);
    this.beam.setY(this.badge.getY() + this.badge.getHeight() * 0.125f);
    
    // Puts the origin on the beam's centre line, so scaling Y from 0 opens the content outward
    // from that line.
    this.contentGroup.setOrigin(this.screen.camera.width / 2, this.beam.getY() + this.beam.getHeight() / 2);
    
    for (int i = 0; i < 2; ++i) {
      // Seeding with the beam centre makes the first spark's spacing check in update fail, so a
      // random height is always drawn for it.
      this.lastSparkY[i] = (int)(this.beam.getY() + this.beam.getHeight() / 2);
    }
    
    this.fadeGroup.setColor(1.0f, 1.0f, 1.0f, 0.0f);
    this.fadeGroup.addAction(Actions.fadeIn(0.5f));

    // Timeline: the content opens from 0.5 s over 2 s with elastic overshoot; the opening sound
    // plays at 0.7 s and the second sound at 2.45 s.
    this.contentGroup.setScale(1.0f, 0.0f);
    this.contentGroup.addAction(
      Actions.parallel(
          Actions.sequence(
              Actions.delay(0.7f),
              Actions.run(new Runnable() {
                public void run() {
                  screen.saveManager.playSound("levelupopen");
                }
              }),
              Actions.delay(1.75f),
              Actions.run(new Runnable() {
                public void run() {
                  screen.saveManager.playSound("levelfx");
                }
              })
          ),
          Actions.sequence(
              Actions.delay(0.5f), 
              Actions.scaleTo(1.0f, 1.0f, 2.0f, Interpolation.elasticOut)
          )
        )
    );
    this.screen.isTutorialDone = true;
    this.beam.setVisible(false);
    this.screen.gameEffects.onLevelUp(newLevel);
  }
  
  /**
   * Must be the last call, because it nulls fields that update and setLevel dereference. Removing
   * the two groups also detaches the overlay and any actors left inside them.
   */
  public void dispose() {
    this.beam.setVisible(false);
    this.beam.remove();
    this.beam = null;
    
    this.badge.setVisible(false);
    this.badge.remove();
    this.badge = null;
    
    this.levelLabel.setTextVisible(false);
    this.levelLabel.clearText();
    this.levelLabel = null;
    
    for (int row = 0; row < 2; ++row) {
      for (int col = 0; col < 40; ++col) {
          this.sparks[row][col].clearActions();
          this.sparks[row][col].setVisible(false);
          this.sparks[row][col].remove();
          this.sparks[row][col] = null;
      }
    }
    
    this.contentGroup.clearActions();
    this.contentGroup.setVisible(false);
    this.contentGroup.remove();
    this.contentGroup = null;
    
    this.fadeGroup.clearActions();
    this.fadeGroup.setVisible(false);
    this.fadeGroup.remove();
    this.fadeGroup = null;
    
    this.screen.isTutorialDone = false;
  }
  
  /**
   * Can be called again after construction. The old caption is hidden and cleared first. The new
   * one is built from the settings' level word and the formatted number, added to contentGroup and
   * centred 1.55 caption heights below the badge.
   */
  public void setLevel(int newLevel) {
    if (this.levelLabel != null) {
      this.levelLabel.setTextVisible(false);
      this.levelLabel.clearText();
      this.levelLabel = null;
    }
    
    this.levelLabel = new ImageText(this.screen.settings.levelWord + " " + this.screen.numberFormat.format(newLevel), this.screen.saveManager.atlas4, this.contentGroup);
    this.levelLabel.setScale2(2.0f, 2.0f);
    this.levelLabel.setColor3(0.90588236f, 0.94509804f, 0.99215686f, 1.0f);
    this.levelLabel.setTextVisible(true);
    this.levelLabel.setX(this.badge.getX() + this.badge.getWidth() / 2 - this.levelLabel.getTextWidth() / 2);
    this.levelLabel.setY(this.badge.getY() - this.levelLabel.getTextHeight() * 1.55f);
    this.beam.setZIndex(0);
  }

  /**
   * Returns true once closing has begun and contentGroup's scale-out has finished, about 0.85 s
   * after the close starts; the caller then disposes.
   */
  public boolean update(float deltaTime) {
    this.elapsedTime += deltaTime;

    for (int row = 0; row < 2; ++row) {
      // The timer is decremented once per frame for each row, not once per spark.
      spawnTimers[row] -= deltaTime;
      for (int col = 0; col < 40; ++col) {
        // A spark with running actions is still in flight. Its action set ends after 3 s, and the
        // spark becomes available again.
        if (sparks[row][col].hasActions()) {
          continue;
        }
        
        // After the reset below, the timer is 0.1, so the other idle sparks in this row wait for
        // later frames.
        if (spawnTimers[row] < 0.0f) {
          spawnTimers[row] = 0.1f;
          
          int offset = (int)(sparks[row][col].getWidth() * 2);
          int targetX;
          
          if (row == 0) {
            targetX = -offset;
          } else {
            targetX = offset + this.screen.camera.width;
          }
          
          float minY = this.beam.getY();
          float tempInt = this.beam.getHeight() / 2;
          
          int y = (int)(minY + tempInt);
          
          // keep consecutive sparks of a row apart vertically
          while (Math.abs(lastSparkY[row] - y) <= sparks[row][col].getHeight() * 1.25f) {
            // The range runs from beam.y + 1.25h to about beam.y + beamHeight − h. nextInt needs
            // the beam to be taller than 2.25 spark heights or it throws. Example: beam 118.8 (0.6
            // × 198) and h = 20 give bound 73, so Y runs from beam.y + 25 to beam.y + 97.
            minY = this.beam.getY() + this.screen.seededRandom.nextInt((int)(this.beam.getHeight() - sparks[row][col].getHeight() * 2.25f));
            tempInt = sparks[row][col].getHeight() * 1.25f;
            y = (int)(minY + tempInt);
          }
          
          this.lastSparkY[row] = y;
          
          if (row == 0) {
            this.sparks[row][col].setX(this.screen.camera.width / 2 - this.sparks[row][col].getWidth() * 1.5f);
          } else {
            this.sparks[row][col].setX(this.screen.camera.width / 2 + this.sparks[row][col].getWidth() / 2);
          }
          
          this.sparks[row][col].setY(y);
          
          // Start angle is 180 to 359; end = start − 220 + nextInt(140). Each spark therefore
          // turns back between 81 and 220 degrees over 3 s.
          float startRotation = 180 + this.screen.seededRandom.nextInt(180);
          float endRotation = startRotation + this.screen.seededRandom.nextInt(180 - 40) - 40 - 180;
          
          this.sparks[row][col].setRotation(startRotation);
          this.sparks[row][col].setColor(1, 1, 1, 1);
          this.sparks[row][col].setVisible(true);
          
          // The spark travels off-screen along a fixed Y and is fully faded by 2.25 s, but it
          // stays busy until its actions finish at 3 s.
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
    
    // Closing starts on input or after 5.5 s. Clearing contentGroup's actions stops the intro
    // scale and any sound that has not yet played.
    if ((this.screen.isInputReady() || this.elapsedTime > 5.5f) && !closing) {
      this.closing = true;
      fadeGroup.clearActions();
      fadeGroup.addAction(Actions.sequence(Actions.delay(0.2f), Actions.fadeOut(0.6f)));

      this.contentGroup.clearActions();
      this.contentGroup.addAction(Actions.sequence(Actions.scaleTo(1.0f, 0.0f, 0.85f, Interpolation.pow2In)));
      this.screen.saveManager.playSound("levelupclose");
    }

    return closing && !this.contentGroup.hasActions();
  }
}
