/*
 * Draws one resource counter as a touchable button: a bar, an icon, a capped count label, a fill
 * bar sized to count over total, and a transparent overlay that catches touches. The overlay's
 * listener sets touched and released, applying pressed and normal styles, and consumeClick reports
 * a finished click once and resets it. refresh rebuilds the label and fill bar from
 * game.randomizer; fillBar exists only after refresh has run, and the press styles recolour it.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ScoreButton {
	public Group container;
	public Image icon;
	private Image bar;
	private Image fillBar;
	private Image overlay;
	private GameScreen game;
	private TextureRegion fillRegion;
	/**
	 * Full pixel size of the resbarinside region; refresh crops it to the fill ratio.
	 */
	private int fillWidth;
	private int fillHeight;
	private ImageText valueLabel;
	private int slot;
	private float pressScaleX = 0.95f;
	private float pressScaleY = 0.95f;
	private float dimFactor = 0.8f;
	public boolean touched = false;
	public boolean released = false;
	public ScoreButton( GameScreen _g, Group group, final int statSlot, int itemIndex, Image barImage ) {
		game = _g;
		slot = statSlot;
		group.addActor( container = new Group() );
		
		bar = new Image( game.saveManager.atlas.findRegion( "resbar" ));
		container.addActor( bar );
		
		icon = new Image( game.saveManager.atlas.findRegion( "rs-" + slot )); 
		float iconW = icon.getWidth();
		float iconH = icon.getHeight();
		// The icon is fitted into a square 1.2 times the bar height, keeping its aspect; example:
		// bar height 40 and a 64 by 32 icon give 48 by 24.
		float iconMaxSize = bar.getHeight() * 1.2f;
		if( iconW > iconH ) {
			icon.setWidth( iconMaxSize );
			icon.setHeight( iconMaxSize / iconW * iconH );
		}
		else {
			icon.setHeight( iconMaxSize );
			icon.setWidth( iconMaxSize / iconH * iconW );
		}		
		container.addActor( icon );
			
		// Counts above 9,999,999 are shown as 9,999,999.
		valueLabel = new ImageText( game.numberFormat.format( Math.min( 9999999, game.randomizer.counts[ slot ])), game.saveManager.atlas4, container ); 
		valueLabel.setColor3( ResourceBar.labelColor.r, ResourceBar.labelColor.g, ResourceBar.labelColor.b, ResourceBar.labelColor.a );
		
		// The grid starts 12% across the reference bar image and 2 pixels below its y.
		int panelX = (int)(barImage.getX() + barImage.getWidth() * 0.12 );
		int panelY = (int)( barImage.getY()) - 2;
		
		// four buttons per row
		container.setX( panelX + itemIndex % 4 * 204 );
		// Example: itemIndex 5 is column 1 and row 1, so 204 right and 64 plus the bar height down
		// from the panel origin.
		container.setY( panelY - itemIndex / 4 * 64 - bar.getHeight());
		bar.setX( 0 );
		bar.setY( 0 );
		
		container.setOrigin( bar.getWidth() / 2, bar.getHeight() / 2 );
		icon.setOrigin( icon.getWidth() / 2, icon.getHeight() / 2 );
		
		// The icon is centred near the bar's left end, a half bar height in, at mid height.
		icon.setX( bar.getX() + bar.getHeight() / 2 - icon.getWidth() * 0.52f  );
		icon.setY( bar.getY() + bar.getHeight() / 2 - icon.getHeight() * 0.45f );
		
		// The label is right-aligned to 90% of the bar width and centred vertically.
		valueLabel.setX( bar.getX() + bar.getWidth() * 0.9f - valueLabel.getTextWidth() );
		valueLabel.setY( bar.getY() + bar.getHeight() / 2 - valueLabel.getTextHeight() * 0.675f );
		
		overlay = new Image( game.saveManager.atlas.findRegion( "white"));
		overlay.setWidth( bar.getWidth() );
		overlay.setHeight( bar.getHeight() );
		// Fully transparent but still hit by touches; it is added last so it sits on top.
		overlay.setColor( 0, 0, 0, 0 );
		container.addActor( overlay ); 
		overlay.setX( bar.getX() );
		overlay.setY( bar.getY() );
		overlay.addListener( new InputListener() {
			@Override
			public boolean touchDown( InputEvent ev, float X, float Y, int pointer, int button ){  

				touched = true;
				// The pressed look is skipped while an earlier click is still unconsumed.
				if( !released ) {
					applyPressedStyle();
				}
				return true;					
			
			} 
			@Override
			public void touchUp( InputEvent ev, float X, float Y, int pointer, int button ) {
			   // released is true only if the finger lifts inside the overlay; lifting outside
			   // also clears touched, cancelling the press.
			   released = overlay.hit( X, Y, true ) != null;
			   if( touched ) {
			   		applyNormalStyle();
			   } 			
			   if( !released ) {
			   		touched = false;
			   }
			}    				
		});
		
		fillRegion = game.saveManager.atlas.findRegion( "resbarinside" );
		Image temp = new Image( fillRegion );
		fillWidth = (int) temp.getWidth();
		fillHeight = (int) temp.getHeight();
	} // End constructor
	private void applyPressedStyle() {
		fillBar.setColor( dimFactor, dimFactor, dimFactor, 1 );
		bar.setColor( dimFactor, dimFactor, dimFactor, 1 );
		icon.setColor( dimFactor, dimFactor, dimFactor, 1 );
		valueLabel.setColor3( ResourceBar.labelColor.r * dimFactor, ResourceBar.labelColor.g * dimFactor, ResourceBar.labelColor.b * dimFactor, ResourceBar.labelColor.a );  

		container.setScale( pressScaleX, pressScaleY );
	}
	private void applyNormalStyle() {
		fillBar.setColor( 1, 1, 1, 1 );
		bar.setColor( 1, 1, 1, 1 );
		icon.setColor( 1, 1, 1, 1 );
		valueLabel.setColor3( ResourceBar.labelColor.r, ResourceBar.labelColor.g, ResourceBar.labelColor.b, ResourceBar.labelColor.a );  

		container.setScale( 1, 1 );
	}
	public void dispose() {
		// Each part is checked for null, so dispose can run more than once.
		if( fillBar != null ) {
			fillBar.setVisible( false );
			fillBar.remove();
			fillBar = null;
		}
		if( bar != null ) {
			bar.setVisible( false );
			bar.remove();
			bar = null;
		}      		
		if( icon != null ) {
			icon.setVisible( false );
			icon.remove();
			icon = null;
		}   
		if( valueLabel != null ) {
			valueLabel.setTextVisible( false );
			valueLabel.clearText();
		 	valueLabel = null;
		}
		if( overlay != null ) {
			overlay.clearListeners();
			overlay.setVisible( false );
			overlay.remove();
			overlay = null;
		}
	} // End dispose()
	public void setHighlighted( boolean isHover ) {
		overlay.setVisible( isHover );
		if( isHover ) {
			valueLabel.setColor3( ResourceBar.labelColor.r, ResourceBar.labelColor.g, ResourceBar.labelColor.b, ResourceBar.labelColor.a );
			bar.setColor( 1, 1, 1, 1 );
			icon.setColor( 1, 1, 1, 1 );    					
		} 
		else {
			valueLabel.setColor3( ResourceBar.labelColor.r * dimFactor, ResourceBar.labelColor.g * dimFactor, ResourceBar.labelColor.b * dimFactor, ResourceBar.labelColor.a );  
			bar.setColor( dimFactor, dimFactor, dimFactor, 1 );
			// When not highlighted the icon becomes a near-opaque black silhouette.
			icon.setColor( 0, 0, 0, 0.99f );
		}
	} // End setHighlighted()
	public boolean consumeClick() {
		// Both flags are cleared, so each completed click is reported once.
		if( touched && released ) {
			touched = false;
			released = false;
			return true;
		}
		return false;
	} // End consumeClick()
	public void refresh() {
		int currentValue = Math.min( 9999999, game.randomizer.counts[ slot ] ); 
		valueLabel.setText( game.numberFormat.format( currentValue ), game.saveManager.atlas4, container );
		valueLabel.setColor3( ResourceBar.labelColor.r, ResourceBar.labelColor.g, ResourceBar.labelColor.b, ResourceBar.labelColor.a );    			
		valueLabel.setX( bar.getX() + bar.getWidth() * 0.9f - valueLabel.getTextWidth() );
		valueLabel.setY( bar.getY() + bar.getHeight() / 2 - valueLabel.getTextHeight() * 0.675f );
		valueLabel.setLayer( 500 );
		if( fillBar != null ){
			fillBar.setVisible( false );
			fillBar.remove();    		
			fillBar = null;
		}
		
		// Example: a count of 250, a total of 1000 and a fill width of 200 give a 50-pixel-wide
		// fill; the ratio is clamped to 0..1.
		float fillRatio = (float) currentValue / game.randomizer.total;
		if( fillRatio > 1 ) fillRatio = 1;
	
		if( fillRatio < 0 ) fillRatio = 0;

		float displayWidth = fillWidth * fillRatio;  		
		// The texture is cropped from its left edge, not scaled, so the fill shows part of the
		// full image.
		TextureRegion fillSubRegion = new TextureRegion( fillRegion.getTexture(), fillRegion.getRegionX(), fillRegion.getRegionY(), (int) displayWidth, fillHeight );
		fillBar = new Image( fillSubRegion );
		container.addActor( fillBar );
		fillBar.setX( bar.getX() + 10 );
		fillBar.setY( bar.getY() + 11 );
		// Stacking is bar, fill, icon, label, then the overlay on top so it keeps receiving
		// touches.
		bar.setZIndex( 150 );
		fillBar.setZIndex( 151 );
		icon.setZIndex( 152 );
		valueLabel.setLayer( 153 );
		overlay.setZIndex( 500 );
	} // End refresh()

}
