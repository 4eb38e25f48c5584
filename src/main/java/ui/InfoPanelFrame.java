/*
 * Builds a resizable nine-piece frame from sub-rectangles of the atlas region "resourceupgradebg".
 * The right-hand pieces reuse the left slices mirrored. The center column and center row stretch
 * so that the pieces add up to the requested width and height. The constructor adds all nine
 * images, unpositioned, to the caller's group. setLeft and setBottom then lay them out from one
 * corner, and setVisible shows or hides them together.
 */
package ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class InfoPanelFrame
{
    /**
     * Size as passed to the constructor. The stretched pieces are sized from these values once, so
     * the getters only report them and do not resize anything.
     */
    private int width;
    private int height;

    private Image bottomLeft;
    private Image bottomRight;
    private Image bottomMiddle;
    private Image middleLeft;
    private Image middleRight;
    private Image middleCenter;
    private Image topLeft;
    private Image topRight;
    private Image topCenter;

    public InfoPanelFrame(int widthRef,int heightRef,Group root,GameScreen game)
    {
        width = widthRef;
        height = heightRef;
        
        TextureRegion bgRegion = game.saveManager.atlas.findRegion("resourceupgradebg");
        // Corner slices are 100 wide, so each stretched middle column gets width - 200 and the row
        // still sums to width. For example, 637 gives 100 + 437 + 100.
        TextureRegion bgRegionSub = new TextureRegion(bgRegion.getTexture(),bgRegion.getRegionX(),bgRegion.getRegionY(),100,40);

        bottomLeft = new Image(bgRegionSub);
        root.addActor(bottomLeft);
        bottomRight = new Image(bgRegionSub);
        // With the origin at the center, scale(-1,1) mirrors the piece in place, so it still fills
        // the box that setX gives it. Flipping about the default origin would draw it to the left
        // of its x instead.
        bottomRight.setOrigin(bottomRight.getWidth() / 2, bottomRight.getHeight() / 2);
        bottomRight.setScale(-1,1);
        root.addActor(bottomRight);
        
        bgRegionSub = new TextureRegion(bgRegion.getTexture(),bgRegion.getRegionX() + 40,bgRegion.getRegionY(),40,40);
        bottomMiddle = new Image(bgRegionSub);
        bottomMiddle.setWidth(width - 200);
        root.addActor(bottomMiddle);
        
        bgRegionSub = new TextureRegion(bgRegion.getTexture(),bgRegion.getRegionX(),bgRegion.getRegionY() + 40,100,20);
        middleLeft = new Image(bgRegionSub);
        // The top and bottom rows are 40 high each, so the middle row takes height - 80. For
        // example, 206 gives 126.
        middleLeft.setHeight(height - 80);
        root.addActor(middleLeft);
        middleRight = new Image(bgRegionSub);
        middleRight.setHeight(height - 80);
        // The origin is taken after setHeight so the mirror axis sits at the center of the
        // stretched height.
        middleRight.setOrigin(middleRight.getWidth() / 2, middleRight.getHeight() / 2);
        middleRight.setScale(-1,1);
        root.addActor(middleRight);
        
        bgRegionSub = new TextureRegion(bgRegion.getTexture(),bgRegion.getRegionX() + 40,bgRegion.getRegionY() + 40,40,20);
        middleCenter = new Image(bgRegionSub);
        middleCenter.setWidth(width - 200);
        middleCenter.setHeight(height - 80);
        root.addActor(middleCenter);
        
        bgRegionSub = new TextureRegion(bgRegion.getTexture(),bgRegion.getRegionX(),bgRegion.getRegionY() + 41,100,40);
        topLeft = new Image(bgRegionSub);
        root.addActor(topLeft);
        topRight = new Image(bgRegionSub);
        topRight.setOrigin(topRight.getWidth() / 2, topRight.getHeight() / 2);
        topRight.setScale(-1,1);
        root.addActor(topRight);
        
        bgRegionSub = new TextureRegion(bgRegion.getTexture(),bgRegion.getRegionX() + 40,bgRegion.getRegionY() + 41,40,40);
        topCenter = new Image(bgRegionSub);
        topCenter.setWidth(width - 200);
        root.addActor(topCenter);
    }

    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
        return width;
    }

    /**
     * Reads back the x that setLeft gave the left column, truncated to int.
     */
    public int getLeft()
    {
        return (int)bottomLeft.getX();
    }

    /**
     * topLeft is the piece that setBottom puts at the given y, so this returns that value
     * truncated to int.
     */
    public int getBottom()
    {
        return (int)topLeft.getY();
    }

    public void setVisible(boolean flag)
    {
        bottomLeft.setVisible(flag);
        bottomMiddle.setVisible(flag);
        bottomRight.setVisible(flag);
        middleLeft.setVisible(flag);
        middleCenter.setVisible(flag);
        middleRight.setVisible(flag);
        topLeft.setVisible(flag);
        topCenter.setVisible(flag);
        topRight.setVisible(flag);
    }
    
    /**
     * Each row is laid out left to right, with every piece starting at the previous piece's x plus
     * its width. This relies on the widths set in the constructor. The top row reads bottomLeft's
     * width, which equals topLeft's because both come from 100-wide slices.
     */
    public void setLeft(int left)
    {
        bottomLeft.setX(left);
        bottomMiddle.setX(left + bottomLeft.getWidth());
        bottomRight.setX(bottomMiddle.getX() + bottomMiddle.getWidth());
        
        middleLeft.setX(left);
        middleCenter.setX(left + middleLeft.getWidth());
        middleRight.setX(middleCenter.getX() + middleCenter.getWidth());
        
        topLeft.setX(left);
        topCenter.setX(left + bottomLeft.getWidth());
        topRight.setX(topCenter.getX() + topCenter.getWidth());
    }

    /**
     * Stacks upward from the given y, since scene2d y grows upward. The top* images sit lowest,
     * the middle row sits 40 above, and the bottom* images sit highest. For example, bottom 100
     * puts the middle row at 140 and the bottom* row at 140 + 126 = 266.
     */
    public void setBottom(int bottom)
    {
        topLeft.setY(bottom);
        topCenter.setY(bottom);
        topRight.setY(bottom);
        
        middleLeft.setY(bottom + topLeft.getHeight());
        middleCenter.setY(middleLeft.getY());
        middleRight.setY(middleLeft.getY());
        
        bottomLeft.setY(middleLeft.getY() + middleLeft.getHeight());
        bottomMiddle.setY(bottomLeft.getY());
        bottomRight.setY(bottomLeft.getY());
    }
}
