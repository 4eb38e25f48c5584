/*
 * Moves one item image from its start point along a Catmull-Rom curve through (x1,y1) to (x2,y2),
 * while it shrinks and then fades out. The constructor adds the image to the camera stage and
 * allocates the sample arrays. start precomputes 180 positions and headings and attaches the scale
 * and fade actions. update picks a sample from the elapsed time and sets finished once the
 * 1.125-second run has passed. hide detaches the image, and the object holds no image afterwards.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class SpinnerEffect
{
    private GameScreen game;
    private Image image;
    private CatmullRomSpline<Vector2> curve;
    private Vector2 curvePoint;
    private int step;
    private float stepTime;
    public boolean active = false;
    /**
     * These hold 180 precomputed samples along the curve. The same index in points, angles and
     * times refers to the same sample.
     */
    private Vector3[] points = new Vector3[180];
    private float[] angles = new float[180];
    private float[] times = new float[180];
    private Vector2[] controlPoints = new Vector2[5];
    public boolean finished = false;
    public int slot = -1;

    private int startX;
    private int startY;

    public SpinnerEffect(GameScreen gameref,int itemref,int startXRef,int startYRef)
    {
        game = gameref;
        startX = startXRef;
        startY = startYRef;
        
        // Centering the origin makes rotation and scaling happen around the image's middle.
        image = new Image(game.saveManager.atlas.findRegion("rs-" + itemref));
        game.camera.stage.addActor(image);

        image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
        image.setPosition(startX,startY);

        for(int i = 0; i < 180;i++)
        {
            // Sample parameters run from 0 up to 179/180, so the last sample lies just short of
            // the end point.
            times[i] = i / (float)(180);
        }

        for(int i = 0; i < controlPoints.length;i++)
        {
            controlPoints[i] = new Vector2();
        }

        for(int i = 0; i < 180;i++)
        {
            points[i] = new Vector3();
        }
    }

    public int getImageHeight()
    {
        return (int)image.getHeight();
    }

    public int getWidth()
    {
        return (int)image.getWidth();
    }

    public void hide()
    {
        image.clearActions();
        image.setVisible(false);
        image.remove();
        image = null;
    }

    public void start(int slotref,int x1,int y1,int x2,int y2)
    {
        // bail out if already active
        if(image.hasActions())
        {
            return;
        }
        // A run with actions still attached is left alone. The actions end after 1.125 seconds,
        // after which start can run again.
        slot = slotref;

        float duration = 1.125F;

        active = true;
        finished = false;

        // The start and end points are doubled because the outer control points of a non-looping
        // Catmull-Rom spline only shape tangents. With them doubled, the path runs from the start
        // through (x1,y1) to (x2,y2).
        controlPoints[0].x = startX;
        controlPoints[0].y = startY;
        
        controlPoints[1].x = startX;
        controlPoints[1].y = startY;

        controlPoints[2].x = x1;
        controlPoints[2].y = y1;
        
        controlPoints[3].x = x2;
        controlPoints[3].y = y2;
        
        controlPoints[4].x = x2;
        controlPoints[4].y = y2;

        curve = new CatmullRomSpline<Vector2>(controlPoints, false);
        curvePoint = new Vector2();
        for(int i = 0; i < 180;i++)
        {
            curve.derivativeAt(curvePoint,times[i]);
            // The tangent's angle in degrees, turned by 90 - 16, becomes the image rotation, so
            // the sprite keeps a fixed tilt relative to its direction of travel.
            angles[i] = curvePoint.angle() + 90 - 16;
            
            curve.valueAt(curvePoint,times[i]);

            // Positions are truncated to whole pixels.
            points[i].x = (int)curvePoint.x;
            points[i].y = (int)curvePoint.y;
        }

        image.clearActions();
        image.setColor(1,1,1,1);
        image.setScale(1F,1F);
        // The image shrinks to half size over the whole 1.125 seconds and fades out over the last
        // 0.25 seconds, starting at 0.875.
        image.addAction(Actions.parallel
        (
            Actions.scaleTo(0.5F,0.5F,duration),
            Actions.sequence
            (
                Actions.delay(duration - 0.25F),
                Actions.fadeOut(0.25F)
            )
        )
        );
                

        step = 0;
        stepTime = 0;

        image.setPosition(points[0].x,points[0].y);
    }

    public void update(float delta)
    {
        // Elapsed time maps straight to a sample, so the path spans the 1.125 s animation at any
        // frame rate.
        stepTime += delta;
        step = (int)((stepTime / 1.125F) * 180);
        // For example, 0.5 seconds elapsed gives step 80. At 1.125 seconds or later, step reaches
        // 180 and the run ends without moving the image.
        if(step > 179)
        {
            active = false;
            finished = true;
            return;
        }
        image.setX(points[step].x);
        image.setY(points[step].y);
        image.setRotation(angles[step]);
    }
}
