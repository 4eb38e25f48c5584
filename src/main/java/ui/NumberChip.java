/*
 * Shows a die-like chip: an image with a number label, kept together in one group added to the
 * caller's root. roll draws a value from 1 to maxValue, redrawing while it equals previousValue.
 * reset returns the chip to "??" with both values at zero. setX and setY store the origin that
 * roll and reset reposition from. celebrate briefly turns the label gold and shrinks the group,
 * and spin rotates only the image, so the label stays upright.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Interpolation;

public class NumberChip {

	private Group group;
	private Image image;
	private ImageText label;
	private GameScreen game;
	public int value;
	public int previousValue;
	private int originX;
	private int originY;
	private int rotationIndex;
	/**
	 * Angles selected by setRotationIndex, so valid indices run from 0 to 3.
	 */
	private int rotations[] = new int[] {180, 0, 90, 270};

	public NumberChip(GameScreen g, TextureRegion region, Group root) {
		game = g;
		group = new Group();
		root.addActor(group);
		image = new Image(region);
		// The pivot sits half the image height in from each edge, which is the centre only for a
		// square image.
		image.setOrigin(image.getHeight()/2f,image.getHeight()/2f);
		group.addActor(image);
		label = new ImageText("??",game.saveManager.atlas4,group);
		label.setScale2(1.8f,1.8f);
	}

	public void celebrate() {
		label.setColor3(GameScreen.colorGold.r,GameScreen.colorGold.g,GameScreen.colorGold.b,GameScreen.colorGold.a);
		// The group pivots on the image's pivot, so the shrink closes in on the chip's centre.
		group.setOrigin(image.getX()+image.getOriginX(), image.getY()+image.getOriginY());
		group.addAction(
			Actions.sequence(
				Actions.scaleTo(0.85f, 0.85f, 0.5f, Interpolation.pow2Out),
				Actions.scaleTo(1.00f, 1.00f, 0.0625f, Interpolation.pow2Out),
				// Back to normal color
				Actions.run(
					new Runnable() {
						@Override
						public void run() {
							label.setColor3(GameScreen.colorWhiteB.r,GameScreen.colorWhiteB.g,GameScreen.colorWhiteB.b,GameScreen.colorWhiteB.a);
						}
					}
				)
			)
		);
	}

	/**
	 * maxValue must be at least 1, and at least one value in 1..maxValue must differ from
	 * previousValue, or the loop never ends. With previousValue 0, as after reset, the first draw
	 * always stands.
	 */
	public void roll(int maxValue) {
		value = game.seededRandom.nextInt(maxValue)+1;
		while (value == previousValue) {
			value = game.seededRandom.nextInt(maxValue)+1;
		}
		label.setText(value+"",game.saveManager.atlas4,group);
		label.setScale2(1.8f,1.8f);
		label.setColor3(GameScreen.colorWhiteB.r,GameScreen.colorWhiteB.g,GameScreen.colorWhiteB.b,GameScreen.colorWhiteB.a);
		setX(originX);
		// setY adds 7 to what it is given, so passing originY - 7 puts the chip back in the same
		// place; for example, setY(100) stores 107, and this call repeats setY(100).
		setY(originY-7);
	}

	public void fadeOut() {
		group.clearActions();
		group.addAction(Actions.fadeOut(0.5f));
	}

	public int getWidth() {
		return (int)image.getWidth();
	}
	public int getHeight() {
		return (int)image.getHeight();
	}

	public void reset() {
		group.clearActions();
		group.setColor(1,1,1,1);
		group.setScale(1,1);
		label.setText("??",game.saveManager.atlas4,group);
		label.setScale2(1.8f,1.8f);
		label.setColor3(GameScreen.colorWhiteB.r,GameScreen.colorWhiteB.g,GameScreen.colorWhiteB.b,GameScreen.colorWhiteB.a);
		setX(originX);
		setY(originY-7);
		value = 0;
		previousValue = 0;
	}

	public void setRotationIndex(int r) {
		group.clearActions();
		group.setColor(1,1,1,1);
		label.setColor3(GameScreen.colorWhiteB.r,GameScreen.colorWhiteB.g,GameScreen.colorWhiteB.b,GameScreen.colorWhiteB.a);
		rotationIndex = r;
		image.setRotation(rotations[rotationIndex]);
	}

	public void setX(int x) {
		originX = x;
		image.setX(x);
		// The label is centred on half the image height, matching the pivot set in the
		// constructor.
		label.setX(image.getX()+image.getHeight()/2f-label.getTextWidth()/2f);
	}

	public void setY(int y) {
		originY = y+7;
		image.setY(originY);
		label.setY(image.getY()+image.getHeight()/2f-(label.getTextHeight()*1.125f));
	}

	public void setZ(int z) {
		image.setZIndex(z);
		// The label goes one layer above the image's z index so the number draws over it.
		label.setLayer(z+1);
	}

	public void spin(float amount, float duration) {
		image.addAction(Actions.rotateBy(amount, duration, Interpolation.linear));
	}
}
