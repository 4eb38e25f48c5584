package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * Scrolling message banner driven by a per-frame state machine: fade in, widen with a sliding bar,
 * scroll text left, fade out, then detach from the stage. One message at a time; show() is ignored
 * while busy is true.
 */
public class MessageBanner {

	private int centerX;

	private GameScreen context;
	private Stage stage;
	private Group root; //root group (holding image and text)
	
	private Group frameGroup; //edge marker group
	private Image leftEdge;
	private Image rightEdge;
	
	private Group textGroup; //text group
	private Table textTable; //text table

	private Image background; //for background image
	private int bannerHeight; //banner image height

	private int startY; //start display position Y
	private int shownY; //full-visible display position Y
	
	public boolean busy = false; //banner busy display flag

	private int state = 0; //current state

	private Image bar; //bar image

	private int barOffset;

	private ImageText textLabel; //text instance
	private int textWidth; //initial banner width

	private String text; //current display text
	private float typeTime; //text reveal time
	private float fadeTime; //text fade out time
	
	//constructor
	public MessageBanner(GameScreen context, Stage stage) {
		
		this.context = context;
		this.stage = stage;
		
		//create root group
		this.root = new Group();
		
		//set banner image 
		this.background = new Image(this.context.saveManager.atlas.findRegion("messageb"));
		
		//set banner height
		this.bannerHeight = (int)this.background.getHeight();
		
		//add image actor
		this.root.addActor(this.background);
				
		//create text group
		this.textGroup = new Group();
		
		//create text table
		this.textTable = new Table();
		
		//add table actor
		this.root.addActor(this.textTable);
		
		//create text label instance (not added to render yet)
		this.textLabel = new ImageText("-", this.context.saveManager.atlas4, this.textGroup);
		
		//create frame group - for edge markers
		this.frameGroup = new Group();
		
		//add frame group
		this.root.addActor(this.frameGroup);

		//set left edge marker image (mirrored)
		this.leftEdge = new Image(this.context.saveManager.atlas.findRegion("messaged"));
		// Scale -1 on x about the centre mirrors the marker in place, so the same region serves as
		// the left edge.
		this.leftEdge.setOrigin(this.leftEdge.getWidth() / 2, this.leftEdge.getHeight() / 2);
		this.leftEdge.setScale(-1, 1);
		this.frameGroup.addActor(this.leftEdge);

		//set right edge marker image 
		this.rightEdge = new Image(this.context.saveManager.atlas.findRegion("messaged"));
		this.frameGroup.addActor(this.rightEdge);
				
		//set start and visible positions - shown position is 12.5% of the banner height above start
		this.startY = 576;
		// Shown position sits one eighth of the banner height above startY; for a 64 pixel banner
		// that is 576 + 8 = 584.
		this.shownY = this.startY + (int)(this.bannerHeight * 0.125f);
		
		//set text table at the shown position
		this.textTable.setY(this.shownY);

		//white image used as the sliding bar
		this.bar = new Image(this.context.saveManager.atlas.findRegion("white"));

		//add to group
		this.root.addActor(this.bar);

		//hide it by default
		this.bar.setY(-this.context.viewHeight);
		// Parked one view height below zero and hidden; only its x position is read, to size the
		// banner while it slides.
		this.bar.setVisible(false);
		
		//screen center and bar travel distance
		this.centerX = this.context.camera.width / 2;
		// Distance the bar slides and the extra distance the text scrolls past its own width.
		this.barOffset = 612;
	}

		
	//set layout for specific width
	private void layoutForWidth(int width) {
		
		//set banner width - but use current default banner height
		this.background.setWidth(width);
		
		//move to center
		this.background.setX(this.centerX - width / 2);
		this.background.setY(this.startY);
				
		//kill any leftover animations
		this.background.clearActions();

		//pin to left edge
		this.leftEdge.setX(this.background.getX() - this.leftEdge.getWidth() + 4);
		// Markers overlap the background by 4 pixels on each side, so no gap shows between frame
		// and body.
		this.leftEdge.setY(this.background.getY());
		this.leftEdge.clearActions();

		//pin to right edge
		this.rightEdge.setX(this.background.getX() + width - 4);
		this.rightEdge.setY(this.leftEdge.getY());
		this.rightEdge.clearActions();

		//show
		this.setShown(true);
		
		//change order - image
		this.background.setZIndex(0);
		// Background goes under the table so the text draws on top; the frame group is pushed to
		// 200 so the markers cover the text edges.
		this.textTable.setZIndex(1);
		
		//change order - text
		this.textLabel.setLayer(2);

		//set edge frame above all
		this.frameGroup.setZIndex(200);
		
		//reset existing table layout
		this.textTable.clearChildren();
		
		//resize table to current width
		this.textTable.setWidth(width);
		// Children are cleared before the group is re-added, otherwise each resize would append
		// another cell.
		this.textTable.setHeight(this.bannerHeight);
		
		//set table to size of group
		this.textTable.add(this.textGroup).size(width, this.bannerHeight);
		
		//enable clipping for table
		this.textTable.setClip(true);
		
		//center table
		this.textTable.setX(this.centerX - width / 2);
	}
		
	//show specific banner text
	public void show(String text) {
		
		//banner not busy showing other message
		if(this.busy == false) {
			
			//begin assembling string builder
			StringBuilder sb = new StringBuilder("         " + text);
			
			//short messages are repeated once
			if(text.length() < 50) sb.append(" " + text);
					
			//get string
			this.text = sb.toString();
										
			//set as busy and init
			this.busy = true;
			
			//init first state
			this.state = 0;
			
			//play sound
			this.context.saveManager.playSound("messagestart");
		}
	}

	/**
	 * Adding is idempotent: root joins the stage only if it has no parent. Hiding also clears busy
	 * and cancels root actions, so a new show() can start at once.
	 */
	public void setShown(boolean enabled) {
		
		//enable
		if(enabled) {
			
			//check root and show it
			if(!this.root.hasParent()) {
				
				//add to stage
				this.stage.addActor(this.root);
			
				//check background image and show it
				if(!this.background.hasParent()) {
					
					//add to root
					this.root.addActor(background);
				}
			}
			
		} else {
			
			//remove from stage
			this.busy = false;
			this.root.clearActions();
			this.root.remove();
		}
	}
		
	/**
	 * Must be called every frame. State 0 sets up, 1 tracks the bar, 2 counts down to fade, 3
	 * waits for the fade, and 4 tears down; states past 4 do nothing until show() resets the state
	 * to 0.
	 */
	public void update(float delta) {
		
		//update current state
		switch(this.state) {
		
			//initial state (clean and set up parameters)
			case 0:
				//clear action
				this.root.clearActions();
				this.textGroup.clearActions();
				this.frameGroup.clearActions();
				
				//reset image color transparency's (super important!)
				this.background.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				this.leftEdge.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				this.rightEdge.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				this.root.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				// Alpha is reset here because the previous message ended with fade-outs that left
				// these actors transparent.
				this.textGroup.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				this.frameGroup.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				
				//start width from both edge markers
				this.textWidth = (int)(this.leftEdge.getWidth() + this.rightEdge.getWidth());

				//set text
				this.textLabel.setText(this.text, this.context.saveManager.atlas4, this.textGroup);
				
				//set color for all text items at once using the fast method
				this.textLabel.setColor3(GameScreen.colorWhiteB.r,  GameScreen.colorWhiteB.g, GameScreen.colorWhiteB.b, 
						GameScreen.colorWhiteB.a);
				
				//check height - and tweak so text body is centered vertically 
				this.textLabel.setY(this.textLabel.getTextHeight() * 0.57f);
								
				//set our particular layout
				this.layoutForWidth(this.textWidth);
				
				//disable actions
				this.root.clearActions();

				//lower opacity
				this.root.setColor(1.0f, 1.0f, 1.0f, 0.0f);
				//fade in
				this.root.addAction(Actions.fadeIn(0.5f));
				
				//clear actions
				this.bar.clearActions();
				
				//set bar x
				this.bar.setX(this.textWidth);
				
				//slide the bar to the right side
				this.bar.addAction(Actions.moveBy(this.barOffset , 0, 2.0f));					
				
				//calculate text progressive reveal speed
				this.typeTime = this.textLabel.getText().length() / (float)8;
				
				//clear text layout
				this.textGroup.clearActions();
				
				//start scrolling animation, moving text group to the left
				this.textGroup.addAction(Actions.moveBy(-(this.textLabel.getTextWidth() + this.barOffset), 0, this.typeTime));
								
				//calculate pre-fade time
				this.fadeTime = this.typeTime * 0.525f;
								
				//set up next state
				this.state++;
								
				// Initial width is only the two markers, so the banner opens from a sliver and
				// grows as the bar moves right.
				break;

			// Case 1 has no break, so the fade countdown also runs while the bar is still sliding.
			case 1:
				//while the bar slides, the banner follows it
				if(this.bar.hasActions() == true) {
					
					//resize banner to bar position
					this.layoutForWidth((int)this.bar.getX());
					
				} else {
					
					//go to next state
					this.state++;
				}
								
				//falls through to the pre-fade countdown
			case 2:
				
				//pre-fade-out duration  
				this.typeTime -= delta;

				//time to begin fading out
				if(this.typeTime < this.fadeTime) {

					//fade out
					this.background.addAction(Actions.fadeOut(1.0f));
					// Staggered fade lengths let the body go first and the frame last; state 3
					// waits on the frame group's action, the longest.
					this.textGroup.addAction(Actions.fadeOut(1.05f));
					this.frameGroup.addAction(Actions.fadeOut(1.70f));
										
					//next state
					this.state++;
					
					//play sound
					this.context.saveManager.playSound("messageend");
				}
				
				// Fade starts once the remaining time drops below 52.5% of the scroll time; for a
				// 40 character string typeTime is 5 s, so fading begins after about 2.4 s.
				break;

			case 3:
				//wait until actions have finished
				if(this.frameGroup.hasActions() == true) break;
						
				//go to next state
				this.state++;
				
				// Reaching state 4 only advances; teardown happens on the next update.
				break;
				
			case 4:
				
				//disable 
				this.busy = false;				
				//stop display
				this.setShown(false);
				
				//reset
				this.context.resourceState.elapsed = 0.0f;
				
				// State is left at 4, so later updates repeat the teardown until show() resets it.
				break;
		}
	}

}
