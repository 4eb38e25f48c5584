/*
 * Builds a size-by-size group holding the atlas image named "rs-" plus the resource id, scaled so
 * its longer side equals size and centred in that square.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

//------------------------------------------------------------------------------
// Displays the icon corresponding to a resource type
//------------------------------------------------------------------------------
public class ResourceIcon {
    
    private GameScreen game;
    public int resourceId; // The resource this icon represents
    public int slot;
    private int size;
    public Group group;
    public Image icon;
    
    public ResourceIcon(GameScreen gameRef, int resourceTypeId, int initialSize) {
        game = gameRef;
        resourceId = resourceTypeId;
        size = initialSize;
        group = new Group();
        icon = new Image(game.saveManager.atlas.findRegion("rs-" + resourceId));
        
        // Fit the larger dimension to size, keeping proportions
        float scale;
        
        float originalWidth = icon.getWidth();
        float originalHeight = icon.getHeight();
        // e.g. size 64 with a 128×64 image gives 64×32, which the centring below places at y 16.
        if (originalWidth > originalHeight) {
            scale = size;
            icon.setWidth(scale);
            icon.setHeight(scale / originalWidth * originalHeight);
        }
        else {
            scale = size;
            icon.setWidth(scale / originalHeight * originalWidth);
            icon.setHeight(scale);
        }
        
        group.addActor(icon);
        // size / 2 is integer division, so an odd size such as 33 centres on 16 rather than 16.5.
        icon.setX((size / 2) - (icon.getWidth() / 2));
        icon.setY((size / 2) - (icon.getHeight() / 2));
        
    }
    
}
