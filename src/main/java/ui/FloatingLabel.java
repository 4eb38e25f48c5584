/*
 * Builds a short-lived label that rises through a parent group: one constructor shows a resource
 * icon beside a "+amount" text, the other a text line built from settings. Both build a fresh
 * group, lay out the label, then start the same animation: a 0.125 s fade-in, a 704-unit
 * sine-eased rise over two seconds, and a fade-out that begins at 1.65 s. reset detaches and drops
 * the icon, group and label.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Interpolation;

public class FloatingLabel {

	private Image icon;
	private ImageText2 label;
	public Group group;

	/**
	 * Each part is checked for null on its own, so calling reset on a partly built or already
	 * reset label is harmless.
	 */
	public void reset() {
		if (icon!=null) {
			icon.clear();
			icon.setVisible(false);
			icon.remove();
			icon = null;
		}
		if (group!=null) {
			group.clear();
			group.setVisible(false);
			group.remove();			
			group = null;
		}
		if (label!=null) {
			label.clear();
			label = null;
		}
	}

	public FloatingLabel(GameScreen game, int x, int y, Group parent, int type, int amount) {
		reset();
		group = new Group();
		parent.addActor(group);
		icon = new Image(game.saveManager.atlas.findRegion("rs-"+type));
		float width = icon.getWidth();
		float height = icon.getHeight();
		// The longer side is fixed and the other is scaled to keep the ratio; for example, 170 by
		// 100 becomes 85 by 50, and 50 by 100 becomes 32 by 64.
		if (width > height) {
			// Width is the larger size
			// Set the width to 85 and adjusts the height to maintain the ratio
			icon.setWidth(85f);
			icon.setHeight((85f/width)*height);
		} else {
			// Height is the larger size
			// Set the height to 64 and adjusts the width to maintain the ratio
			icon.setWidth((64f/height)*width);
			icon.setHeight(64f);
		}
		group.addActor(icon);
		label = new ImageText2("+"+amount, game.saveManager.atlas4, group);
		label.setTextColor(254f/255f,236f/255f,230f/255f,1.0f);
		label.setShadowColor(76f/255f,65f/255f,58f/255f,1.0f);
		label.setZ(0);
		label.setScale4(2.25f,2.25f);
		label.setShadowOffsetY(-0.2f);
		// The text and icon sit side by side with an 8-unit gap, and the pair is centred on x: the
		// text starts half the combined width left of x, and the icon starts just after the text.
		int totalWidth = (int)(label.getWidth2()+icon.getWidth()+8);
		label.setOffsetX(x-totalWidth/2);
		icon.setX(label.getOffsetX()+label.getWidth2()+8f);
		label.setOffsetY(y-label.getMaxHeight()/2f);
		// The icon is centred vertically on a point 1.325 label heights above the label's bottom
		// offset.
		icon.setY((label.getOffsetY()+(label.getMaxHeight()*2.65f)/2f)-icon.getHeight()/2f);

		// The group starts fully transparent, so the fade-in is what makes it appear.
		group.setColor(1f,1f,1f,0f);
		// The fade-out ends at about 2.125 s, just after the two-second rise finishes.
		group.addAction(
			Actions.parallel(
				Actions.fadeIn(0.125f),
				Actions.moveBy(0f, 704f, 2.0f, Interpolation.sine),
				Actions.sequence(
					Actions.delay(1.65f),
					Actions.fadeOut(0.47500002f)
				)
			)
		);		
	}

	/**
	 * With noText false, the text is the settings prefix followed by the modifier; otherwise
	 * modifier 4 selects textB and any other value selects textA.
	 */
	public FloatingLabel(GameScreen game, int x, int y, Group parent, int modifier, boolean noText, float scale) {
		reset();
		group = new Group();
		parent.addActor(group);
		if (!noText) {
			label = new ImageText2(game.settings.prefix+" "+modifier, game.saveManager.atlas4, group );
		} else {
			switch (modifier) {
				case 4:
					label = new ImageText2( game.settings.textB, game.saveManager.atlas4, group );
					break;
				default:
					label = new ImageText2( game. settings.textA, game.saveManager.atlas4, group );
					break;				
			}
		}
		label.setTextColor(254f/255f,236f/255f,230f/255f,1.0f);
		label.setShadowColor(76f/255f,65f/255f,58f/255f,1.0f);
		label.setZ(0);
		// Both the scale and the shadow offset are divided by scale; a scale of 2 gives 1.125 and
		// -0.1.
		label.setScale4(2.25f/(((scale==1.0f)?1.0f:scale)),2.25f/(((scale==1.0f)?1.0f:scale)));
		label.setShadowOffsetY(-0.2f/(((scale==1.0f)?1.0f:scale)));
		// Only x is centred on the text width; y is used as the bottom offset unchanged.
		label.setOffsetX(x-label.getWidth2()/2f);
		label.setOffsetY(y);
		group.setColor(1f,1f,1f,0f);
		group.addAction(
			Actions.parallel(
				Actions.fadeIn(0.125f),
				Actions.moveBy(0f, 704f, 2.0f, Interpolation.sine),
				Actions.sequence(
					Actions.delay(1.65f),
					Actions.fadeOut(0.47500002f)
				)
			)
		);
	}
}
