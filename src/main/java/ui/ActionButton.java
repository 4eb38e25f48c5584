/*
 * Builds a touchable button from three texture regions: a face, a transparent hit-area image sized
 * to the face, and a ring that can spin, all grouped under one root actor on the given stage.
 * Presses arrive by two paths: a scene2d listener on the hit area records touchDown/touchUp flags,
 * and handleHit polls the shared HitArea's pressed/released flags against the hit image.
 * handleInput is the per-frame entry point; it returns true once per completed click and clears
 * the flags it consumed. While held, applyPressedLook darkens and shrinks the face, and
 * restoreLook undoes it.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Interpolation;

public class ActionButton {

	//internal vars to control pressing/lifting of button
	public boolean touchDown = false; 
	public boolean touchUp = false;
	
	//to control behavior
	public boolean tintEnabled = true;
	public boolean scaleEnabled = true;
	public boolean inputEnabled = true;
	
	public float pressScale = 0.5f;
	
	private float pressScaleX;
	private float pressScaleY;
	
	public Group root;
	public Image face;
	public Image hitArea;
	
	public Group parentGroup;
	
	public float originX;
	public float originY;
	
	private float tint;
	
	//ring
	public Image ring;
	
	private boolean pressed;
	
	private com.badlogic.gdx.graphics.g2d.TextureRegion hitRegion;
	
	private HitArea owner;
	
	public ActionButton(com.badlogic.gdx.graphics.g2d.TextureRegion img, com.badlogic.gdx.graphics.g2d.TextureRegion img2,
			com.badlogic.gdx.graphics.g2d.TextureRegion img3, Stage baseStage, HitArea b) {
		
		owner = b;
		
		hitRegion = img2;
		
		//build an base group off the stage
		baseStage.addActor(root = new Group());
		
		//add the face
		root.addActor(face = new Image(img));
		face.setVisible(false);
		originX = face.getWidth()/2.0f;
		originY = face.getHeight()/2.0f;
		face.setOrigin(originX, originY);
		
		//add the ring
		root.addActor(ring = new Image(img3));
		ring.setVisible(false);
		// Overwrites the face's values, so from here originX/originY hold the ring's half-size;
		// the hit area and later face scaling pivot on these.
		originX = ring.getWidth()/2.0f;
		originY = ring.getHeight()/2.0f;
		ring.setOrigin(originX, originY);
		// Starts at the angle spinRing(false) targets, so the first spinRing(true) turns it half a
		// turn.
		ring.setRotation(-180.0f);
		
		//add the hit area
		root.addActor(hitArea = new Image(hitRegion));
		hitArea.setVisible(false);
		hitArea.setWidth(face.getWidth());
		hitArea.setHeight(face.getHeight());
		//hide the hit area completely
		hitArea.setColor(0,0,0,0);
		hitArea.setOrigin(originX, originY);
		
		addTouchListener();
		
		//default scale values to minimize typos
		setPressScale(0.95f,0.95f);
		setTint(0.80f);
		pressed = false;
		
		//default to no parent group set
		parentGroup = null;
		
	}
	
	/**
	 * Polling path: returns true once when the owner reports a release over the hit area, clearing
	 * the owner's flags so the same release is not counted twice; while held over it the pressed
	 * look is applied once, and moving off restores it.
	 */
	private boolean handleHit() {
		//only react while the owner reports a press
		if ( (owner != null) && owner.pressed ) {
			
			if ( (parentGroup==null && owner.overlapsImage(hitArea)) || (parentGroup!=null && owner.overlapsInGroup(hitArea, parentGroup)) ) {
				//clicked on the hit area
				if (owner.released) {
					//the player clicked on the hit area recently
					restoreLook();
					owner.released = false;
					owner.pressed = false;
					return true;
				} else {
					if (pressed == false) applyPressedLook();
				}
				
				
			} else {
				//the player didn't click (recently) on the hit area
				//but still has it drawn onscreen and pressed
				//reset the look of the button
				if (pressed && hitArea.isVisible()) {
					restoreLook();
				}
				
			}
		}
		
		return false;
		
	}
	
	private void applyPressedLook() {
		
		pressed = true;

		if (tintEnabled) {
			face.setColor(tint,tint,tint,1.0f);
		}
		
		if (scaleEnabled) {
			face.setOrigin(originX,originY);
			face.setScale(pressScaleX,pressScaleY);
		}
		
	}
	
	private void restoreLook() {

		pressed = false;
		
		if (tintEnabled) {
			face.setColor(1.0f,1.0f,1.0f,1.0f);
		}
		
		if (scaleEnabled) {
			face.setOrigin(originX,originY);
			face.setScale(1.0f,1.0f);
		}

	}
	
	public void addTouchListener() {
		hitArea.addListener(
			
			new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x,float y, int pointer, int button) {
					
					if (inputEnabled) {
						touchDown = true;
						if (touchUp == false) {
							applyPressedLook();
						}
					} else {
						touchDown = false;
						touchUp = false;
					}
					
					// Returning true claims the touch so scene2d sends the matching touchUp to
					// this listener.
					return true;
				}
				

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					
				if (inputEnabled) {
					// Coordinates are local to the hit area; a release outside sets touchUp false
					// and clears touchDown, which cancels the click.
					boolean inside = hitArea.hit(x, y, true) != null;
					touchUp = inside;
					if (touchDown == true) {
						restoreLook();
					}
					if (!inside) {
						touchDown = false;
					}
				} else {
					touchDown = false;
					touchUp = false;
				}
				
				}
			}
			
		);
	}
	
	public void spinRing(boolean flip) {
		
		float degree = 0.0f;
		if (!flip) {
			degree = -180.0f;
		}
		
		// Clearing first lets a new spin replace one still running instead of both acting on the
		// rotation.
		ring.clearActions();
		ring.addAction(Actions.rotateTo(degree,1.75f,Interpolation.swingOut));
		
	}
	
	public void setTint(float in) {
		tint = in;
	}

	public void setPressScale(float x, float y) {
		pressScaleX = x;
		pressScaleY = y;
	}
	
	public void setShown(boolean isShown) {
		face.setVisible(isShown);
		ring.setVisible(isShown);
		hitArea.setVisible(isShown);
	}
	
	public void setPosX(int mX) {
		face.setX(mX);
		// Centres the ring on the face; e.g. face 100 wide, ring 120 wide and mX 50 give ring x
		// 40.
		ring.setX(mX+face.getWidth()/2.0f - ring.getWidth()/2.0f);
		hitArea.setX(mX);
	}
	
	public void setPosY(int mY) {
		face.setY(mY);
		// Centred the same way as X, but raised 6 units.
		ring.setY(mY+face.getHeight()/2.0f - ring.getHeight()/2.0f + 6);
		hitArea.setY(mY);
	}

	public void slideOut() {
		
		root.clearActions();
		
		// Drops the root 216 units over 1.5 s and hides the parts only after the move ends.
		root.addAction(Actions.sequence(
			Actions.moveTo(0,-216,1.5f,Interpolation.pow2),
			Actions.run( new Runnable() {
				@Override
				public void run() {
					setShown(false);
				}
			})
		));
		
		
	}
	
	public void slideIn() {
		
		// Removes a pending slideOut so its hide step cannot fire after the button is shown again.
		root.clearActions();
		
		root.addAction(Actions.sequence(
			Actions.moveTo(0,-43,0.25f,Interpolation.pow2Out),
			Actions.moveTo(0,0,0.75f,Interpolation.swingOut)
		));
		
		// Shown at once so the button stays visible throughout the slide.
		setShown(true);
		
	}
	
	public boolean handleInput() {

		// A completed listener click, pressed and released inside the hit area; both flags are
		// consumed so it reports only once.
		if (touchDown && touchUp) {
			
			//reset touch states
			touchDown = false;
			touchUp = false;
			
			//return back to normal
			face.clearActions();
			face.setScale(1.0f,1.0f);
			
			return true;
		}
		
		// The polling path runs only while the button is shown and input is enabled.
		if ( (hitArea.isVisible()) && (inputEnabled == true)) {
			return handleHit();
		}
		
		return false;

	}
	
}
