/*
 * Tracks counts of resource ids 0–304 together with unit prices, unlock flags and thresholds. The
 * constructor sets thresholds, then loadPrices builds prices from recipes starting from the one
 * seeded price. addValue and consume change counts, clamp them and notify the hint buttons, panels
 * and research screen. recount sums a total from the board that isAvailable compares against.
 * encodeFlags, encodeListed and encodeHidden each write a "]"-separated string that the matching
 * decode method reads back.
 */
package ui;

public class ResourceStore
{
    // resource ids written by encodeListed
    public static final int[] listedIds =
        {0,1,2,3,4,5,6,7,8,100,101,102,103,104,105,106,107,108,109,110,111,112,113,114,
        115,116,117,118,120};

    // resource ids written by encodeHidden
    private static final int[] hiddenIds = { 190,191,200,201,202,203,210,220,221,222,223,300,301,302 };

    public int[] counts;
    public int[] prices;
    public boolean[] unlocked;
    public int[] thresholds;
    public int total;
    private GameScreen game;

    /**
     * Sets up thresholds and prices
     * @param gameIn Main application class
     */
    public ResourceStore(GameScreen gameIn)
    {
        // Sized 305 so ids 0–304, including 300–302, are valid indexes.
        counts = new int[305];
        prices = new int[305];
        unlocked = new boolean[305];
        thresholds = new int[305];

        total = 0;

        game = gameIn;

        // Tiers: ids 0–4 get 9, 107–110 get 20–35, 111–114 get 70–85, 115–118 get 185–200, each
        // step 5.
        for(int i = 0;i < 5;i++)
        {
            thresholds[i] = 9;
        }
        for(int i = 107;i < 111;i++)
        {
            thresholds[i] = 20 + 5 * (i - 107);
        }
        for(int i = 111;i < 115;i++)
        {
            thresholds[i] = 70 + 5 * (i - 111);
        }
        for(int i = 115;i < 119;i++)
        {
            thresholds[i] = 185 + 5 * (i - 115);
        }
        // Must run after the 115–118 loop because it reads thresholds[118] (200), giving 210, 220,
        // 230 and 240.
        for(int i = 64;i < 68;i++)
        {
            thresholds[i] = 10 + thresholds[118] + 10 * (i - 64);
        }

        thresholds[200] = 50 + thresholds[118];

        loadPrices();

        // Resource 300 starts unlocked.
        unlocked[300] = true;
    }

    /**
     * Each price is the sum of input price × input quantity over four recipe rows, divided by the
     * output quantity, in integer math; two units of 300 making four outputs give 2×1000/4 = 500.
     * Only prices[300] is seeded, so an input not priced by an earlier loop adds zero, which makes
     * the loop order matter.
     */
    private void loadPrices()
    {
        prices[300] = 1000;
        for (int i = 100; i < 119; i++)
        {
            BoardState build = game.achievements.find("rb-" + i);
            int price = 0;
            for(int m = 0;m < 4;m++)
            {
                int num = build.rowFlags[0][m];
                if(num != 0)
                {
                    int resv = build.rowTypes[0][m];
                    price += prices[resv] * num;
                }
            }
            price /= build.bottomCells[0][0];
            prices[i] = price;
        }
        for (int i = 0; i < 5; i++)
        {
            BoardState build = game.achievements.find("rb-" + i);
            int price = 0;
            for(int m = 0;m < 4;m++)
            {
                int num = build.rowFlags[0][m];
                if(num != 0)
                {
                    int resv = build.rowTypes[0][m];
                    price += prices[resv] * num;
                }
            }
            price /= build.bottomCells[0][0];
            prices[i] = price;
        }
        for (int i = 5; i < 9; i++)
        {
            BoardState build = game.achievements.find("rb-" + i);
            int price = 0;
            for(int m = 0;m < 4;m++)
            {
                int num = build.rowFlags[0][m];
                if(num != 0)
                {
                    int resv = build.rowTypes[0][m];
                    price += prices[resv] * num;
                }
            }
            price /= build.bottomCells[0][0];
            // Items 5–8 cost four times their recipe value.
            price *= 4;
            prices[i] = price;
        }
        // Ids 200–203 all use the single "rb-200" recipe, so they get the same price.
        BoardState build = game.achievements.find("rb-200");
        for(int m = 200;m < 204;m++)
        {
            int price = 0;
            for(int p = 0;p < 4;p++)
            {
                int num = build.rowFlags[0][p];
                if(num != 0)
                {
                    int resv = build.rowTypes[0][p];
                    price += prices[resv] * num;
                }
            }
            price /= build.bottomCells[0][0];
            prices[m] = price;
        }
        // Doubling comes after every loop, so prices already derived from 104–106 use the
        // undoubled values.
        for(int i = 104;i < 107;i++)
        {
            prices[i] *= 2;
        }
    }

    /**
     * Add something to this resource total
     * @param vIn Index of resource type
     * @param vIn2 Amount being added
     */
    public void addValue(int vIn, int vIn2)
    {
        // Ignores ids outside the array and amounts of zero or less; the sum is taken in long and
        // capped at 2146483647 so it cannot wrap negative.
        if((vIn > -1 && vIn < counts.length) && (vIn2 > 0))
        {
            if((long)counts[vIn] + vIn2 < 2146483647L)
                counts[vIn] += vIn2;
            else
                counts[vIn] = 2146483647;
            // Updates the UI shown for the changed id: 300 and 302 reset hint buttons 0 and 1, 301
            // updates the counter, and the hint energy id resets button 2.
            if(vIn == 300)
            {
                game.level.hints.resetButton(0);
            }
            if(vIn == 302)
            {
                game.level.hints.resetButton(1);
            }
            if(vIn == 301)
            {
                game.level.hints.updateCounter();
            }
            if(vIn == game.level.hints.energy)
            {
                game.level.hints.resetButton(2);
            }
            if(game.researchState.showing)
            {
                game.researchState.refreshSlot(vIn);
            }
            if(vIn == 223)
                game.level.hints.leftPanel.beginAnimation();
            if(vIn == 220)
                game.level.hints.rightPanel.beginAnimation();
            game.gameEffects.addCount(vIn, vIn2);
        }
    }

    /**
     * Scans the 25×56 board; for each rank-4 tile it adds rowFlags[l][0] for every level l below
     * the tile's choice, so choice 2 adds rows 0 and 1.
     */
    public void recount()
    {
        total = 0;
        for(int x = 0;x < 25;x++)
        {
            for(int y = 0;y < 56;y++)
            {
                TileState check = game.level.board.tileGrid.cells[x][y].data;
                if(check.rank == 4)
                {
                    BoardState curBuild = game.storage.findLevel(check.levelKey);
                    for(int l = 0;l < game.level.board.tileGrid.cells[x][y].data.choice;l++)
                    {
                        total += curBuild.rowFlags[l][0];
                    }
                }
            }
        }
        if(game.researchState.showing)
        {
            game.researchState.updateTitle();
        }
    }

    public String encodeFlags()
    {
        StringBuilder chunk = new StringBuilder();
        // Fixed length: "305]" followed by one 0/1 character per id.
        chunk.append("305]");

        for(int m = 0;m < 305;m++)
        {
            chunk.append(unlocked[m] ? "1" : "0");
        }
        return chunk.toString();
    }

    public String encodeHidden()
    {
        StringBuilder chunk = new StringBuilder();
        // Writes the count, then each value followed by "]"; values 5 and 0 give "2]5]0]".
        chunk.append(hiddenIds.length + "]");

        for(int i = 0;i < hiddenIds.length;i++)
        {
            chunk.append(counts[hiddenIds[i]] + "]");
        }
        return chunk.toString();
    }

    public int computeTier()
    {
        // Inverts a triangular scale of 50: with n = counts[301], tier = (1+√(8n/50+1))/2
        // truncated, so n=0 gives 1, n=50 gives (1+3)/2=2 and n=150 gives (1+5)/2=3.
        return (int)((1 + Math.sqrt(counts[301] * 8 / 50f + 1)) / 2);
    }

    public String encodeListed()
    {
        StringBuilder chunk = new StringBuilder();
        chunk.append(listedIds.length + "]");

        for(int i = 0;i < listedIds.length;i++)
        {
            chunk.append(counts[listedIds[i]] + "]");
        }
        return chunk.toString();
    }

    /**
     * True only when all four type/amount pairs are covered by current counts.
     */
    public boolean canAfford(int t0Type, int t0Val, int t1Type, int t1Val, int t2Type, int t2Val,
                             int t3Type, int t3Val)
    {
        return counts[t0Type] >= t0Val && counts[t1Type] >= t1Val && counts[t2Type] >= t2Val &&
                counts[t3Type] >= t3Val;
    }

    /**
     * Consumes some of this resource
     * @param vIn Index of resource type
     * @param vIn2 Amount of the resource to consume
     */
    public void consume(int vIn, int vIn2)
    {
        // Same range checks as addValue, but the count is floored at 0, and there is no counter
        // update or gameEffects call.
        if((vIn > -1 && vIn < counts.length) && (vIn2 > 0))
        {
            counts[vIn] -= vIn2;
            if(counts[vIn] < 0)
                counts[vIn] = 0;
            if(vIn == 300)
            {
                game.level.hints.resetButton(0);
            }
            if(vIn == 302)
            {
                game.level.hints.resetButton(1);
            }
            if(vIn == game.level.hints.energy)
            {
                game.level.hints.resetButton(2);
            }
            if(game.researchState.showing)
            {
                game.researchState.refreshSlot(vIn);
            }
            if(vIn == 223)
                game.level.hints.leftPanel.beginAnimation();
            if(vIn == 220)
                game.level.hints.rightPanel.beginAnimation();
        }
    }

    /**
     * price × value is computed in long and divided by one million, with a floor of 1; price 500 ×
     * 4000 gives 2.
     */
    public int computeDuration(int type, int value)
    {
        return Math.max(1,(int)(((long)prices[type] * value) / 1000 / 1000));
    }

    /**
     * Reads the count from the first field and that many characters from the second; input without
     * "]" leaves the flags unchanged.
     */
    public void decodeFlags(String chunk)
    {
        if(chunk.contains("]"))
        {
            String[] chunkArr = chunk.split("]");
            int valCount = Integer.parseInt(chunkArr[0]);
            for(int l = 0;l < valCount;l++)
                unlocked[l] = chunkArr[1].charAt(l) == '1';
        }
    }

    /**
     * The l-th value goes to hiddenIds[l], so the stored count must not exceed the table length.
     */
    public void decodeHidden(String chunk)
    {
        if(chunk.contains("]"))
        {
            String[] chunkArr = chunk.split("]");
            int valCount = Integer.parseInt(chunkArr[0]);
            for(int l = 0;l < valCount;l++)
                counts[hiddenIds[l]] = Integer.parseInt(chunkArr[l + 1]);
        }
    }

    /**
     * The l-th value goes to listedIds[l], so the stored count must not exceed the table length.
     */
    public void decodeListed(String chunk)
    {
        if(chunk.contains("]"))
        {
            String[] chunkArr = chunk.split("]");
            int valCount = Integer.parseInt(chunkArr[0]);
            for(int l = 0;l < valCount;l++)
                counts[listedIds[l]] = Integer.parseInt(chunkArr[l + 1]);
        }
        else
        {
            // Without "]", ids 0–120 are zeroed, which covers every listed id; higher ids keep
            // their counts.
            for(int l = 0;l < 121;l++)
                counts[l] = 0;
        }
    }

    /**
     * Ids 300 and 301 always pass; others pass while count + value stays within the recount total,
     * so with total 10 and count 7, value 3 passes and 4 fails.
     */
    public boolean isAvailable(int i0Type, int i0Value)
    {
        return i0Type == 300 || i0Type == 301 || counts[i0Type] + i0Value <= total;
    }
}
