/*
 * Draws a horizontal slider made of a red track, a green fill cropped to the current value, a
 * knob, and a pair of side images of which one shows: the start image when the value is above
 * zero, the end image at zero. handleDrag polls the touch point and turns it into a value from 0
 * to 1. setValue applies that value by rebuilding the fill and re-running setXPos, setYPos and
 * setZIndex with the stored position and order.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;

public class SlideBar {
    private int xPos, yPos, zOrder;
    /**
     * Fraction of the track that is filled, from 0 to 1.
     */
    public float value;

    private GameScreen screen;
    private Group group;

    private Image knobImage,
            trackImage, progressImage;
    private com.badlogic.gdx.graphics.g2d.TextureRegion
            slideTexture, fillTexture;

    private int trackWidth, trackHeight;
    private int snapStep;
    public Image startImage, endImage;


    public SlideBar(GameScreen _screen, Group _group,
             com.badlogic.gdx.graphics.g2d.TextureRegion startTexture, com.badlogic.gdx.graphics.g2d.TextureRegion endTexture) {
        screen = _screen;
        group = _group;

        slideTexture = screen.saveManager.atlas.findRegion("slidegreen");
        progressImage = new Image(slideTexture);
        group.addActor(progressImage);
        trackImage = new Image(screen.saveManager.atlas.findRegion("slidered"));
        group.addActor(trackImage);
        trackWidth = (int) trackImage.getWidth();
        trackHeight = (int) trackImage.getHeight();
        // A quarter of the track width, used as the extra horizontal margin that still counts as a
        // hit.
        snapStep = trackWidth / 4;

        knobImage = new Image(screen.saveManager.atlas.findRegion("slidebutton"));
        group.addActor(knobImage);
        startImage = new Image(startTexture);
        group.addActor(startImage);
        endImage = new Image(endTexture);
        group.addActor(endImage);
    }

    /**
     * Returns true only when a touch lands on the bar during this call; touches elsewhere leave
     * the value unchanged.
     */
    public boolean handleDrag() {
        boolean touchReturn = false;
        if(Gdx.input.isTouched()) {
            Vector2 stageCoordsTouch = screen.camera.stage.screenToStageCoordinates(new Vector2(Gdx.input.getX(),
                    Gdx.input.getY()));

            // touches slightly beside the track still count
            boolean withinXBounds = stageCoordsTouch.x >= progressImage.getX()-snapStep &&
                    stageCoordsTouch.x <= progressImage.getX()+trackWidth+snapStep;
            // The vertical hit range is the knob's height, plus 17.5% of it above and below.
            boolean withinYBounds =
                    stageCoordsTouch.y >= knobImage.getY() - knobImage.getHeight() * 0.175f &&
                            stageCoordsTouch.y <= knobImage.getY() + knobImage.getHeight() +
                                    knobImage.getHeight() * 0.175f;

            if(withinXBounds && withinYBounds) {
                touchReturn = true;

                if(stageCoordsTouch.x < progressImage.getX()) {
                    stageCoordsTouch.x = progressImage.getX();
                }
                if(stageCoordsTouch.x > progressImage.getX()+trackWidth) {
                    stageCoordsTouch.x = progressImage.getX()+trackWidth;
                }
                // Example: a 200-pixel track touched 150 pixels from its left end gives 0.75,
                // while 3 pixels gives 0.015, which snaps to 0.
                value = (stageCoordsTouch.x - progressImage.getX()) / (float) trackWidth;
                if(value < 0.02f) {
                    value = 0;
                } else if(value > 0.98f) {
                    value = 1;
                }
                setValue(value);

                startImage.setVisible(value != 0);
                endImage.setVisible(!startImage.isVisible());
            }
        }

        return touchReturn;
    }

    public int getStartHeight() {
        return (int)startImage.getHeight();
    }

    public int getXPos() {
        return xPos;
    }
    public int getYPos() {
        return yPos;
    }



    public void setValue(float _value) {
        value = _value;

        knobImage.setX(progressImage.getX() +trackWidth*value - knobImage.getWidth()/2f);

        // rebuild the filled part of the track, cropped to the current value
        progressImage.remove();
        // The region starts at the green texture region's own corner, so the fill shows its
        // leftmost progressWidth pixels; a value of 0 gives a zero-width region.
        int progressWidth = (int)(trackWidth*value);
        fillTexture = new com.badlogic.gdx.graphics.g2d.TextureRegion(slideTexture.getTexture(),
                slideTexture.getRegionX(), slideTexture.getRegionY(), progressWidth, trackHeight);
        progressImage = new Image(fillTexture);
        group.addActor(progressImage);

        startImage.setVisible(value != 0);
        endImage.setVisible(!startImage.isVisible());

        // The new fill is a fresh actor added at the end of the group, so position and stacking
        // are applied to it again.
        setXPos(xPos);
        setYPos(yPos);
        setZIndex(zOrder);
    }

    public void setXPos(int _xPos) {
        xPos = _xPos;
        progressImage.setX(xPos);
        trackImage.setX(xPos);
        knobImage.setX(xPos + trackWidth*value - knobImage.getWidth()/2f);
        // The start image sits left of the track with a gap of one eighth of its width, and the
        // end image shares that spot.
        startImage.setX(xPos - startImage.getWidth()*1.125f);
        endImage.setX(startImage.getX());
    }

    public void setYPos(int _yPos) {
        yPos = _yPos;
        startImage.setY(yPos);
        endImage.setY(yPos);
        // The track and fill are centered vertically on the start image.
        progressImage.setY((int)(yPos + startImage.getHeight()/2 - progressImage.getHeight()/2));
        trackImage.setY(progressImage.getY());

        // Example: a knob 40 high on a track 20 high sits 13 pixels below the track's bottom edge.
        knobImage.setY(progressImage.getY() -(knobImage.getHeight()-trackHeight)*0.65f);
    }

    public void setZIndex(int _zIndex) {
        zOrder = _zIndex;
        progressImage.setZIndex(zOrder);
        trackImage.setZIndex(zOrder);
        startImage.setZIndex(zOrder);
        endImage.setZIndex(zOrder);
        // The knob is raised 10 above the shared index so it draws over the fill and the track.
        knobImage.setZIndex(zOrder+10);
    }
}
