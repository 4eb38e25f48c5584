/*
 * Plays an opening wipe on the camera stage. Two dark stripes, each 360 high, are stacked so the
 * upper one covers 360 to 720. Two 2-pixel white lines slide in from opposite sides over 1.75
 * seconds and meet along the seam between them. After a 2-second delay the halves part: the upper
 * group rises to 720 and the lower one drops to -360 over another 1.75 seconds. The caller polls
 * isAlive until both group moves end, then calls dispose once to detach every actor.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.math.Interpolation;

public class IntroTransition {
	private Group topGroup;
	private Group bottomGroup;
	private Image topStripe;
	private Image bottomStripe;
	private Image topEdge;
	private Image bottomEdge;
	
	public IntroTransition(GameScreen context)
	{
		// The shared monster state is rewound to position 0 with no delay before the wipe is
		// built.
		context.monsterState.resumeAt(0);
		context.monsterState.delay = 0f;
		
		// Each half gets its own group so that a single move action carries its stripe and line
		// together.
		topGroup = new Group();
		context.camera.stage.getRoot().addActor(topGroup);
		
		bottomGroup = new Group();
		context.camera.stage.getRoot().addActor(bottomGroup);
		
		topStripe = new Image(context.saveManager.atlas.findRegion("white"));
		topStripe.setColor(AssetLoader.DARK_COLOR.r, AssetLoader.DARK_COLOR.g, AssetLoader.DARK_COLOR.b, AssetLoader.DARK_COLOR.a);
		topGroup.addActor(topStripe);
		
		topStripe.setWidth(context.camera.width);
		topStripe.setHeight(360f);
		
		topStripe.setX(0f);
		topStripe.setY(0f);
		
		bottomStripe = new Image(context.saveManager.atlas.findRegion("white"));
		bottomStripe.setColor(AssetLoader.DARK_COLOR.r, AssetLoader.DARK_COLOR.g, AssetLoader.DARK_COLOR.b, AssetLoader.DARK_COLOR.a);
		bottomGroup.addActor(bottomStripe);
		
		bottomStripe.setWidth(context.camera.width);
		bottomStripe.setHeight(360f);
		
		bottomStripe.setX(0f);
		bottomStripe.setY(0);
		
		// This line keeps the atlas region's own colour, unlike the stripes, which are tinted with
		// the dark colour.
		topEdge = new Image(context.saveManager.atlas.findRegion("white"));
		topGroup.addActor(topEdge);
		
		topEdge.setWidth(context.camera.width);
		topEdge.setHeight(2f);
		
		// The top line starts one full width to the right and the bottom line one width to the
		// left, so both lie outside the 0 to width span until their moves bring them to x 0.
		topEdge.setX(context.camera.width);
		topEdge.setY(0f);
		
		bottomEdge = new Image(context.saveManager.atlas.findRegion("white"));
		bottomGroup.addActor(bottomEdge);
		
		bottomEdge.setWidth(context.camera.width);
		bottomEdge.setHeight(2f);
		
		bottomEdge.setX(-context.camera.width);
		// At 360 - 2 = 358 the bottom line runs along the top of the lower stripe, right under the
		// top line once the upper group is raised to 360.
		bottomEdge.setY(bottomStripe.getHeight() - bottomEdge.getHeight());
		
		topGroup.setY(bottomStripe.getHeight());
		bottomGroup.setY(0f);
		
		topEdge.addAction(Actions.moveTo(0, 0, 1.75f, Interpolation.pow2In));
		bottomEdge.addAction(Actions.moveTo(0, bottomEdge.getY(), 1.75f, Interpolation.pow2In));
		
		// The 2-second delay outlasts the 1.75-second line slides, so the halves part only after
		// the seam is complete; the whole run takes 3.75 seconds.
		topGroup.addAction(Actions.sequence(Actions.delay(2.0f),
				Actions.moveTo(0, 720, 1.75f, Interpolation.pow2Out)));
		bottomGroup.addAction(Actions.sequence(Actions.delay(2.0f),
				Actions.moveTo(0, -360, 1.75f, Interpolation.pow2Out)));
	}
	
	public boolean isAlive()
	{
		// Only the two groups' own actions are checked, not the lines' slides, which end earlier.
		// The result turns false once both parting moves finish.
		return topGroup.hasActions() || bottomGroup.hasActions();
	}
	
	/**
	 * Detaches every actor and clears references. After this call, isAlive would fail on the
	 * null groups.
	 */
	public void dispose()
	{
		topStripe.setVisible(false);
		topStripe.remove();
		topStripe = null;
		
		bottomStripe.setVisible(false);
		bottomStripe.remove();
		bottomStripe = null;
		
		topEdge.setVisible(false);
		topEdge.remove();
		topEdge = null;
		
		bottomEdge.setVisible(false);
		bottomEdge.remove();
		bottomEdge = null;
		
		topGroup.clearActions();
		topGroup.setVisible(false);
		topGroup.remove();
		topGroup = null;
		
		bottomGroup.clearActions();
		bottomGroup.setVisible(false);
		bottomGroup.remove();
		bottomGroup = null;
	}
}
