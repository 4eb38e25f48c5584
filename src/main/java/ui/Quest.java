/*
 * Holds the state of one quest entry: four-slot arrays for ids, values, costs, counts, limits,
 * totals and timers, plus flags and an on-screen Button. show creates the button from the "md-"
 * region and positions it, so it must run before setSelected, updatePosition or dispose, which all
 * use the button.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.Group;

public class Quest
{
    public int[] maxCounts;
    public int[] slotIds;
    public String imageName;
    public Button button;
    /**
     * progress and lastIndex start at -1 as "not yet set" markers.
     */
    public float progress = -1;
    public boolean selected = false;
    public boolean hovered = false;
    public boolean locked = false;
    public int lastIndex = -1;
    public int index;
    public boolean flagged = false;
    public int[] values;
    public int[] counts;
    public int[] totals;
    public int[] timers;
    public int[] costs;
    public int step;
    private GameScreen game;
    private Group group;

    /**
     * Creates a Quest
     * @param gameIn GameScreen
     * @param groupIn Group
     */
    public Quest(GameScreen gameIn, Group groupIn)
    {
        values = new int[4];
        costs = new int[4];
        slotIds = new int[4];
        counts = new int[4];
        maxCounts = new int[4];
        totals = new int[4];
        timers = new int[4];

        game = gameIn;
        group = groupIn;
        // Every slot id starts at -1 so an empty slot differs from id 0.
        for(int slot = 0;slot < 4;slot++)
        {
            slotIds[slot] = -1;
            totals[slot] = 0;
        }
    }

    public void dispose()
    {
        button.setVisible4(false);
        button.dispose();
        button = null;
    }
    /**
     * Creates the button showing the "md-" image with this id
     * @param yin int image id, also used for the position
     */
    public void show(int yin)
    {
        // ZoomTransition looks up this same region name to copy the image.
        imageName = "md-" + yin;
        button = new Button(game.saveManager.atlas.findRegion(imageName),game.saveManager.atlas.findRegion("white"),group,game.stageHelper);
        button.resetOnRelease = false;

        updatePosition(yin);
    }

    public void setType(int typeIn)
    {
        index = typeIn;
    }

    public void setSelected(boolean selectedIn)
    {
        selected = selectedIn;
        // A deselected quest hides its button rather than dimming it.
        button.setVisible4(selectedIn);
    }

    public void updatePosition(int yin)
    {
        // Rows are 86 units apart, the second term adding nothing; row 3 sits at y 258.
        button.setY(yin * 86 + yin * 0);
    }
}
