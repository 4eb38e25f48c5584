/*
 * Holds one shop entry's definition: tier, category, bonus and duration, plus four icon ids paired
 * by index with four amounts. Both constructors size the two arrays to four.
 */
package ui;

public class UpgradeData {
	public int tier;
	public long duration;
	public int category;
	public int bonus;
	public int[] iconIds;
	public int[] amounts;
	/**
	 * Starts at -1, and nothing in this class changes it.
	 */
	public int selected = -1;
	
	public UpgradeData() {
		iconIds = new int[4];
		amounts = new int[4];
	}
	
	public UpgradeData(int cat, int initialTier, int bonus2, 
			int icon1, int amount1,
			int icon2, int amount2,
			int icon3, int amount3,
			int icon4, int amount4, long duration) {
		iconIds = new int[4];
		amounts = new int[4];
		tier = initialTier;
		category = cat;
		bonus = bonus2;
		iconIds[0] = icon1;
		iconIds[1] = icon2;
		iconIds[2] = icon3;
		iconIds[3] = icon4;
		amounts[0] = amount1;
		amounts[1] = amount2;
		amounts[2] = amount3;
		amounts[3] = amount4;
		this.duration = duration;
	}
}
