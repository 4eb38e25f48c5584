/*
 * Builds a button from an icon, a text label and a transparent background image, kept in its own
 * Group inside the given parent group. Presses arrive either from a scene2d listener on the
 * background, which sets pressed and released, or from a polled HitArea checked in updateTouch.
 * consumeClick reports one click from either path and clears it. While the button is held, the
 * icon and label are darkened by shade and the group is scaled around the background's centre.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class UpgradeButton {

	public Group group;
	public Image icon;
	public ImageText label;
	public Image background;
	/**
	 * The label colour that showNormal restores and showPressed multiplies by shade; each is 0
	 * until setColor is called.
	 */
	public float baseRed, baseGreen, baseBlue, baseAlpha;
	public int gap;
	public int yOffset;
	public int xOffset;
	public boolean pressed,released;
	public boolean interactive;
	public boolean tintOnPress;
	public boolean scaleOnPress;
	private float scaleX,scaleY;
	private float fitScale;
	private boolean expanded;
	private HitArea touchTracker;
	
	public UpgradeButton(TextureRegion atlasRegion,String str, TextureAtlas atlas,
			TextureRegion atlasRegion2, Group group2,HitArea hit) {
		group2.addActor(group=new Group());
		icon=new Image(atlasRegion);
		icon.setVisible(false);
		group.addActor(icon);
		label=new ImageText(str, atlas, group);
		label.setTextVisible(false);
		fitScale=1;
		fitText(str, atlas);
		background=new Image(atlasRegion2);
		background.setVisible(false);
		background.setWidth(icon.getWidth());
		background.setHeight(icon.getHeight());
		// Fully transparent, so it serves only as the input surface over the icon.
		background.setColor(0,0,0,0);
		group.addActor(background);
		addTouchListener();
		yOffset=-2;
		gap=0;
		tintOnPress=true;
		scaleOnPress=true;
		interactive=true;
		setScale(0.95f, 0.95f);
		setShade(0.8f);
		touchTracker=hit;
		expanded=false;
	}
	/**
	 * Polls the HitArea and returns true once when the touch is released over the background,
	 * clearing the tracker's flags so the click is not reported again. While the touch is held
	 * over the background, the pressed look is applied once; dragging off restores the normal
	 * look.
	 */
	private boolean updateTouch() {
		if(touchTracker==null)
			return false;
		if(!touchTracker.pressed)
			return false;
		if(touchTracker.overlapsImage(background)) {
			if(touchTracker.released){
				showNormal();
				touchTracker.released=false;
				touchTracker.pressed = false;
				//trả về :true cho hàm gọi nó ra tay-cái nút đang đc nhấn
				//là nút nào thì trong logic của mnh sẽ tự xác định UpgradeButton nào đang dc nhấn
				return true;
			}else{
				if(!expanded) {//=false, chưa mở rộng chưa căng phồng
					showPressed();
				}
			}
		}else if (touchTracker.pressed){
			if(expanded && background.isVisible()) {
				showNormal();
			}
		}
		return false;
	}
	
	private void showPressed(){
		if(tintOnPress) {
			icon.setColor(shade,shade,shade,1);
			label.setColor3(this.baseRed*shade, this.baseGreen*shade, this.baseBlue*shade, this.baseAlpha);
		}
		if(scaleOnPress) {
			group.setOrigin(background.getX()+background.getWidth()/2f, background.getY()+background.getHeight()/2f);
			group.setScale(scaleX, scaleY);
		}
		expanded=true;
	}
	
	private void showNormal() {
		if(tintOnPress) {
			icon.setColor(1,1,1,1);
			label.setColor3(this.baseRed, this.baseGreen, this.baseBlue, this.baseAlpha);
		}
		if(scaleOnPress) {
			group.setOrigin(background.getX()+background.getWidth()/2f, background.getY()+background.getHeight()/2f);
			group.setScale(1,1);
		}
		expanded=false;
	}
	
	/**
	 * Shrinks the label in 0.02 steps until its width is at most 85% of the icon's. For example, a
	 * 100-wide icon gives a limit of 85, and a label wider than that at 1.0 is retried at 0.98,
	 * 0.96 and so on. fitScale keeps the zoom that passed, and setY uses it.
	 */
	private void fitText(String str, TextureAtlas atlas){
		this.fitScale=1f;
		float zoom=1f;
		do {
			this.fitScale=zoom;
			label.setScale2(zoom, zoom);
			label.setText(str, atlas, group);
			zoom-=0.02f;
		}while(label.getTextWidth()>icon.getWidth()*0.85f);
	}
	
	public void addTouchListener(){
		background.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,int button) {
				if(interactive){
					pressed=true;
					if(!released){
						showPressed();
					}
				}else{
					pressed=false;
					released=false;
				}
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,int button) {
				if(interactive) {
					if(pressed){
						showNormal();
					}
					// released is set only if the touch lifts while still over the background;
					// lifting elsewhere cancels the press.
					if(background.hit(x, y, true)!=null)
						released=true;
					else
						pressed=false;
				}else{
					released=false;
					pressed=false;
				}
			}	
		});
	}

	public int getIconHeight() {
		return (int)icon.getHeight();
	}

	public int getIconWidth() {
		return (int)icon.getWidth();
	}

	public int getIconX() {
		return (int)icon.getX();
	}
	public int getIconY() {
		return (int)icon.getY();
	}

	public void dispose() {
		icon.setVisible(false);
		icon.remove();
		icon=null;
		label.clearText();
		group.setVisible(false);
		group.remove();
		group=null;
	}

	public void setColor(float r, float g, float b, float a) {
		this.baseRed=r;
		this.baseGreen=g;
		this.baseBlue=b;
		this.baseAlpha=a;
		label.setColor3(r, g, b, a);		
	}
	private float shade;
	public void setShade(float color){
		shade=color;
	}

	public void setScale(float f, float g) {
		this.scaleX=f;
		this.scaleY=g;
	}

	/**
	 * Lowers the scale from the given zoom in 0.02 steps until the text fits, without re-laying
	 * the text or updating fitScale.
	 */
	public void shrinkToFit(String str, TextureAtlas atlas, float zoom) {
		do {
			label.setScale2(zoom, zoom);
			zoom-=0.02f;
		}while(label.getTextWidth()>icon.getWidth()*0.85f);
	}

	public void setText(String str, TextureAtlas atlas) {
		label.setText(str, atlas, group);
		fitText(str, atlas);
	}
	
	public void setVisible6(boolean bool){
		icon.setVisible(bool);
		label.setTextVisible(bool);
		background.setVisible(bool);
	}

	public void setX(int x) {
		icon.setX(x);
		label.setX(icon.getX()
				+ (icon.getWidth() - label.getTextWidth()) / 2f+xOffset);
		background.setX(x);
	}
	public void setY(int y) {
		icon.setY(y);
		// Uses three offsets. A fitted label is raised by (1-fitScale) of its height, e.g. 2
		// pixels for fitScale 0.9 and height 20. A label scaled above 1 is lowered by 60% of the
		// excess, e.g. 6 for scale 1.5 and height 20. Otherwise the label is centred, minus gap.
		if(fitScale!=1)
			label.setY(icon.getY()
					+ (icon.getHeight() - label.getTextHeight()) / 2f-gap
					+(1f-fitScale)*label.getTextHeight()
					+yOffset);
		else if(label.getScaleX()>1)
			label.setY(icon.getY() 
					+ (icon.getHeight() - label.getTextHeight()) / 2f
					+ yOffset+(-(label.getScaleX()-1f)*label.getTextHeight()*0.60f)  ); 			
		else
		label.setY(icon.getY() 
				+ (icon.getHeight() - label.getTextHeight()) / 2f-gap
				+ yOffset);
		background.setY(y);
	}

	public void setZIndex(int index) {
		group.setZIndex(index);
		icon.setZIndex(index);
		label.setLayer(index+1);
		// Puts the background above the label by three levels per character plus one; e.g. index 1
		// with a 5-character text gives 1+1+15+1 = 18.
		background.setZIndex(index+1+ //'1' for label is 1 level higher 
				label.getText().length()*3+1);
	}

	/**
	 * Checks the listener path first and polls the HitArea only while the background is visible.
	 */
	public boolean consumeClick() {
		if(pressed && released){
			pressed=false;
			released=false;
			return true;
		}else if(background.isVisible()) {
			return updateTouch();
		}else {
			return false;
		}
	}

}
