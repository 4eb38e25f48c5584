/*
 * Builds and lays out one resource panel inside an upgrade panel: a background on the panel's
 * root, plus gold title and clock labels, an upgrade button, a 2x2 grid of counters, two bonus
 * slots and a statue image, all made against the panel's overlay. setX and setY store the panel
 * origin and move the labels, statue and button. setCounter, setBonus, setStatue and setClock
 * replace images and place them from that stored origin, so the origin should be set before those
 * calls. Every position is a fraction of the background region's native size, and icons are fitted
 * into fixed boxes that keep their aspect ratio.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResourcePanel4
{
	private GameScreen screen;
    private UpgradePanel7 panel;

    private Image background;
    /**
     * Panel origin, set only by setX and setY; every setter places items relative to it, so it is
     * 0 until those run.
     */
    private int panelX;
    private int panelY;
    /**
     * Native size of the background region, read once; all layout fractions are taken from these
     * two values.
     */
    private float panelWidth;
    private float panelHeight;

    private ImageText topLabel;
    public UpgradeButton upgradeBar;
    private ImageText middleLabel;
    private ImageText clockLabel;
    private Image clockIcon;

    /**
     * Slots 0 to 3 form a 2x2 grid: even indexes sit in the left column and odd ones in the right,
     * with 0 and 1 on the upper row.
     */
    private ImageText[] counterLabels = new ImageText[4];
    private Image[] counterIcons = new Image[4];
    /**
     * The last count for each slot; a zero count makes setHighlighted ignore that slot.
     */
    private int[] counts = new int[4];

    /**
     * Bonus slot 0 always shows the text +1 with its icon hidden, while slot 1 shows the formatted
     * value.
     */
    private ImageText[] bonusLabels = new ImageText[2];
    private Image[] bonusIcons = new Image[2];
    private int[] bonusValues = new int[2];

    private Image statueImage;
    private int statueMaxWidth;
    private int statueMaxHeight;

    /**
     * Fit box for counter and bonus icons, 10% by 12% of the panel; a 250 by 200 panel gives 25 by
     * 24.
     */
    public int iconMaxWidth;
    public int iconMaxHeight;

    /**
     * True shows a counter label in colorWhiteAlt, false in StagePanel.ALERT_COLOR.
     */
    private boolean[] highlighted = new boolean[4];

    public ResourcePanel4(GameScreen s, UpgradePanel7 p, int x)
    {
        screen = s;
        panel = p;

        background = new Image(screen.saveManager.atlas.findRegion("resourcepanel"));
        panel.root.addActor(background);
        panelWidth = background.getWidth();
        panelHeight = background.getHeight();

        // upgrades

        topLabel = new ImageText(screen.settings.topTitle, screen.saveManager.atlas4, panel.overlay);
        topLabel.setScale2(0.85f, 0.85f);
        topLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);

        middleLabel = new ImageText(screen.settings.middleTitle, screen.saveManager.atlas4, panel.overlay);
        middleLabel.setScale2(0.85f, 0.85f);
        middleLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);

        upgradeBar = new UpgradeButton(screen.saveManager.atlas.findRegion("resourceupgrade"), screen.settings.upgradeTitle, screen.saveManager.atlas4, screen.saveManager.atlas.findRegion("white"), panel.overlay, screen.stageHelper);
        upgradeBar.setColor(GameScreen.colorRust.r, GameScreen.colorRust.g, GameScreen.colorRust.b, GameScreen.colorRust.a);
        upgradeBar.setZIndex(1);
        upgradeBar.setVisible6(true);

        clockLabel = new ImageText("00:00", screen.saveManager.atlas4, panel.overlay);
        clockLabel.raiseColon = true;
        clockLabel.setScale2(0.85f, 0.85f);
        clockLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        clockLabel.setTextVisible(true);

        // counters

        for (int i = 0; i < 4; i++)
        {
            counts[i] = 0;

            counterLabels[i] = new ImageText("0", screen.saveManager.atlas4, panel.overlay);
            counterLabels[i].setScale2(0.85f, 0.85f);
            counterLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
            counterLabels[i].setTextVisible(true);

            // A placeholder image that is not added to any group; setCounter swaps it out when a
            // count is non-zero.
            counterIcons[i] = new Image(screen.saveManager.atlas.findRegion("white"));
        }

        // bonus counters

        for (int i = 0; i < 2; i++)
        {
            bonusValues[i] = 0;

            bonusLabels[i] = new ImageText("0", screen.saveManager.atlas4, panel.overlay);
            bonusLabels[i].setScale2(0.85f, 0.85f);
            bonusLabels[i].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
            bonusLabels[i].setTextVisible(true);

            // A placeholder as well, which setBonus replaces on its first call.
            bonusIcons[i] = new Image(screen.saveManager.atlas.findRegion("white"));
        }

        // clock icon

        clockIcon = new Image(screen.saveManager.atlas.findRegion("resourceclock"));
        panel.overlay.addActor(clockIcon);

        // statue icon

        statueImage = new Image(screen.saveManager.atlas.findRegion("white"));

        // max icon sizes

        statueMaxWidth = (int)(panelWidth * 0.364);
        statueMaxHeight = (int)(panelHeight * 0.489);

        iconMaxWidth = (int)(panelWidth * 0.100);
        iconMaxHeight = (int)(panelHeight * 0.120);
    }

    /**
     * The casts truncate the float size toward zero.
     */
    public int getPanelHeight() { return (int)background.getHeight(); }
    public int getPanelWidth() { return (int)background.getWidth(); }

    public void setHighlighted(int index, boolean h)
    {
        // Slots with a zero count are skipped entirely and keep their stored flag.
        if (counts[index] != 0)
        {
            // The color changes only on a transition; passing the value already stored leaves the
            // label as it is.
            if (!highlighted[index] && h)
            {
                counterLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);
            }

            if (highlighted[index] && !h)
            {
                counterLabels[index].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
            }

            highlighted[index] = h;
        }
    }

    public void setCounter
    (
        int index, // 0 - 3
        int icon,
        int count,
        boolean highlight
    )
    {
        // The flag is stored even for a zero count; it picks the label color at the end.
        highlighted[index] = highlight;

        // set the label

        counts[index] = count;
        counterLabels[index].setText("" + screen.formatCompact(count), screen.saveManager.atlas4, panel.overlay);
        counterLabels[index].setScale2(0.85f, 0.85f);

        // Centers the label at 59.5% (even) or 88.7% (odd) of the panel width, using the new
        // text's width.
        if (index % 2 == 0) { counterLabels[index].setX(panelX + panelWidth * 0.595f - counterLabels[index].getTextWidth() / 2); }
        else counterLabels[index].setX(panelX + panelWidth * 0.887f - counterLabels[index].getTextWidth() / 2);

        // A zero count hides the label and the current icon but keeps the icon object;
        // setPanelVisible(true) shows both again.
        if (count == 0)
        {
            counterLabels[index].setTextVisible(false);
            counterIcons[index].setVisible(false);
        }

        else
        {
            // set the icon

            counterIcons[index].setVisible(false);
            // The old icon is detached before a new one is built from region rs-<icon>, so each
            // slot keeps a single image on the overlay.
            counterIcons[index].remove();
            counterIcons[index] = new Image(screen.saveManager.atlas.findRegion("rs-" + icon));
            panel.overlay.addActor(counterIcons[index]);
            float w = counterIcons[index].getWidth();
            float h = counterIcons[index].getHeight();

            // scale the icon

            if (w > h)
            {
                // Wider icons take the full box width and a proportional height; because w is a
                // float the division keeps fractions, so a 50 by 25 region in a 25-wide box
                // becomes 25 by 12.5. Square or tall icons take the box height instead.
                counterIcons[index].setWidth(iconMaxWidth);
                counterIcons[index].setHeight(iconMaxWidth / w * h);
            }

            else
            {
                counterIcons[index].setWidth(iconMaxHeight / h * w);
                counterIcons[index].setHeight(iconMaxHeight);
            }

            // Icon centers sit at 48% (even) or 76% (odd) of the width, and at 80% (slots 0 and 1)
            // or 67.5% (slots 2 and 3) of the height.
            if (index % 2 == 0) { counterIcons[index].setX(panelX + panelWidth * 0.480f - counterIcons[index].getWidth() / 2); }
            else { counterIcons[index].setX(panelX + panelWidth * 0.760f - counterIcons[index].getWidth() / 2); }

            if (index < 2) { counterIcons[index].setY(panelY + panelHeight * 0.80f - counterIcons[index].getHeight() / 2); }
            else { counterIcons[index].setY(panelY + panelHeight * 0.675f - counterIcons[index].getHeight() / 2); }
        }

        // Vertically centers the label on the slot's icon; for a zero count this uses whatever
        // image the slot already holds.
        counterLabels[index].setY(counterIcons[index].getY() + counterIcons[index].getHeight() / 2 - counterLabels[index].getTextHeight() / 2);

        if (highlighted[index]) { counterLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a); }
        else counterLabels[index].setColor3(StagePanel.ALERT_COLOR.r, StagePanel.ALERT_COLOR.g, StagePanel.ALERT_COLOR.b, StagePanel.ALERT_COLOR.a);
    }

    public void setBonus
    (
        int index, // 0 - 1
        int icon,
        int value
    )
    {
        bonusValues[index] = value;

        // set the label

        if (index == 0) { bonusLabels[index].setText("+1", screen.saveManager.atlas4, panel.overlay); }
        else bonusLabels[index].setText("" + screen.formatCompact(value), screen.saveManager.atlas4, panel.overlay);

        bonusLabels[index].setScale2(0.85f, 0.85f);
        bonusLabels[index].setColor3(GameScreen.colorWhiteAlt.r, GameScreen.colorWhiteAlt.g, GameScreen.colorWhiteAlt.b, GameScreen.colorWhiteAlt.a);

        // Bonus slots reuse the counter columns, with the label centered at 59.5% or 88.7% of the
        // width.
        if (index % 2 == 0) { bonusLabels[index].setX(panelX + panelWidth * 0.595f - bonusLabels[index].getTextWidth() / 2); }
        else bonusLabels[index].setX(panelX + panelWidth * 0.887f - bonusLabels[index].getTextWidth() / 2);

        // set the icon

        bonusIcons[index].setVisible(false);
        // Same replace-and-fit steps as setCounter, but they run even when value is 0.
        bonusIcons[index].remove();
        bonusIcons[index] = new Image(screen.saveManager.atlas.findRegion("rs-" + icon));
        panel.overlay.addActor(bonusIcons[index]);
        float w = bonusIcons[index].getWidth();
        float h = bonusIcons[index].getHeight();

        // scale the icon

        if (w > h)
        {
            bonusIcons[index].setWidth(iconMaxWidth);
            bonusIcons[index].setHeight(iconMaxWidth / w * h);
        }

        else
        {
            bonusIcons[index].setWidth(iconMaxHeight / h * w);
            bonusIcons[index].setHeight(iconMaxHeight);
        }

        if (index % 2 == 0) { bonusIcons[index].setX(panelX + panelWidth * 0.480f - bonusIcons[index].getWidth() / 2); }
        else { bonusIcons[index].setX(panelX + panelWidth * 0.760f - bonusIcons[index].getWidth() / 2); }

        // Both bonus icons are centered at 41.5% of the panel height.
        bonusIcons[index].setY(panelY + panelHeight * 0.415f - bonusIcons[index].getHeight() / 2);

        // Slot 0's icon is placed and then hidden; its size still centers the +1 label on the next
        // line.
        if (index == 0) bonusIcons[index].setVisible(false);

        bonusLabels[index].setY(bonusIcons[index].getY() + bonusIcons[index].getHeight() / 2 - bonusLabels[index].getTextHeight() / 2);
    }

    public void setStatue(int icon)
    {
        statueImage.setVisible(false);
        statueImage.remove();
        // Statue art comes from atlas3, while the counter and bonus icons come from atlas.
        statueImage = new Image(screen.saveManager.atlas3.findRegion("statue-" + icon));
        panel.overlay.addActor(statueImage);
        float w = statueImage.getWidth();
        float h = statueImage.getHeight();

        // scale the icon

        if (w > h)
        {
            // Fitted into the statue box the same way the icons are fitted; a 200 by 100 region in
            // a 91-wide box becomes 91 by 45.5.
            statueImage.setWidth(statueMaxWidth);
            statueImage.setHeight(statueMaxWidth / w * h);
        }

        else
        {
            statueImage.setWidth(statueMaxHeight / h * w);
            statueImage.setHeight(statueMaxHeight);
        }

        // Centered at 20% of the width and 59.375% of the height.
        statueImage.setX(panelX + panelWidth * 0.200f - statueImage.getWidth() / 2);
        statueImage.setY(panelY + panelHeight * 0.59375f - statueImage.getHeight() / 2);
    }

    public void setClock(String s)
    {
        clockLabel.setText(s, screen.saveManager.atlas4, panel.overlay);
        clockLabel.setScale2(0.85f, 0.85f);
        clockLabel.setColor3(GameScreen.colorGold.r, GameScreen.colorGold.g, GameScreen.colorGold.b, GameScreen.colorGold.a);
        // Centers the label at 24% of the width, replacing the left-edge position that setX gives
        // it.
        clockLabel.setX(panelX + panelWidth * 0.240f - clockLabel.getTextWidth() / 2);
        clockLabel.setY((int)(panelY + panelHeight * 0.850f));

        // position the side icon

        if (s.length() == 8) { clockIcon.setX(clockLabel.getX() - clockIcon.getWidth()); }
        else if (s.length() == 7) { clockIcon.setX(clockLabel.getX() - clockIcon.getWidth() * 1.125f); }

        else
        {
            // The icon sits left of the label, with a gap that depends on text length: none for 8
            // characters, an eighth of the icon width for 7, and a quarter otherwise. With a
            // 32-pixel icon and 00:00, it lands 40 pixels left of the label's x.
            clockIcon.setX(clockLabel.getX() - clockIcon.getWidth() * 1.25f);
        }

        // Aligns the icon's y with the label's y.
        clockIcon.setY(clockLabel.getY());
    }

    public void setPanelVisible(boolean v)
    {
        // Shows or hides every part together, including zero-count counter slots and bonus slot
        // 0's icon, which the setters had hidden.
        background.setVisible(v);
        clockLabel.setTextVisible(v);
        topLabel.setTextVisible(v);
        middleLabel.setTextVisible(v);

        for (int i = 0; i < 4; i++)
        {
            counterIcons[i].setVisible(v);
            counterLabels[i].setTextVisible(v);
        }

        for (int i = 0; i < 2; i++)
        {
            bonusIcons[i].setVisible(v);
            bonusLabels[i].setTextVisible(v);
        }

        clockIcon.setVisible(v);
        statueImage.setVisible(v);
        upgradeBar.setVisible6(v);
    }

    public void setX(int x)
    {
        // Moves the background, button, titles, clock label, counter and bonus labels, and statue;
        // the counter, bonus and clock icons keep their old x until their setters run again.
        panelX = x;
        background.setX(x);

        // Centers the upgrade button on the panel width, truncated to a whole pixel.
        upgradeBar.setX((int)(panelX + panelWidth / 2 - upgradeBar.getIconWidth() / 2));
        middleLabel.setX(panelX + (panelWidth * 0.690f - middleLabel.getTextWidth() / 2));
        clockLabel.setX(panelX + panelWidth * 0.180f);
        topLabel.setX(panelX + panelWidth * 0.690f - topLabel.getTextWidth() / 2);

        // Right-aligns the counter labels at 68% and 96% of the width; setCounter later centers
        // them at 59.5% and 88.7% instead.
        counterLabels[0].setX(panelX + panelWidth * 0.68f - counterLabels[0].getTextWidth());
        counterLabels[1].setX(panelX + panelWidth * 0.96f - counterLabels[1].getTextWidth());
        counterLabels[2].setX(panelX + panelWidth * 0.68f - counterLabels[2].getTextWidth());
        counterLabels[3].setX(panelX + panelWidth * 0.96f - counterLabels[3].getTextWidth());

        bonusLabels[0].setX(panelX + panelWidth * 0.68f - bonusLabels[0].getTextWidth());
        bonusLabels[1].setX(panelX + panelWidth * 0.96f - bonusLabels[1].getTextWidth());

        statueImage.setX(panelX + panelWidth * 0.200f - statueImage.getWidth() / 2);
    }

    public void setY(int y)
    {
        // As in setX, the counter, bonus and clock icons are not moved here.
        panelY = y;
        background.setY(y);

        // The upgrade button sits just above the panel's bottom edge, at 0.5% of its height.
        upgradeBar.setY((int)(panelY + panelHeight * 0.005f));
        topLabel.setY((int)(panelY + panelHeight * 0.870f));
        middleLabel.setY((int)(panelY + panelHeight * 0.485f));
        clockLabel.setY((int)(panelY + panelHeight * 0.850f));

        // The upper counter row sits at 74% and the lower at 61% of the height, until setCounter
        // centers each label on its icon.
        counterLabels[0].setY(panelY + panelHeight * 0.74f);
        counterLabels[1].setY(panelY + panelHeight * 0.74f);
        counterLabels[2].setY(panelY + panelHeight * 0.61f);
        counterLabels[3].setY(panelY + panelHeight * 0.61f);

        bonusLabels[0].setY(panelY + panelHeight * 0.36f);
        bonusLabels[1].setY(panelY + panelHeight * 0.36f);

        // Keeps the statue's vertical center at 59.375% of the height, matching setStatue.
        statueImage.setY(panelY + panelHeight * 0.59375f - statueImage.getHeight() / 2);
    }
}
