/*
 * Shows up to five ShopPopup reward icons in fixed horizontal positions and tracks whether any of
 * them is still animating. Each slot is at a multiple of one sixth of the camera width, so for
 * width 1200 slots 0 to 4 sit at 600, 400, 800, 200 and 1000, filling from the center outward. The
 * show methods reset these positions and start popups. updateSlots must be called regularly to
 * detach popups whose actions have ended and to clear busy.
 */
package ui;

public class ReinforcementSet 
{
	
	private GameScreen game;
	
	/**
	 * True while any attached popup still has actions; set eagerly by each show method and
	 * recomputed by updateSlots.
	 */
	public boolean busy = false;
	
	private ShopPopup[] slots = new ShopPopup[5];

	public ReinforcementSet(GameScreen game)
	{
		this.game = game;
		int w = this.game.camera.width / 6;	
		slots[0] = new ShopPopup(this.game, w * 3);
		slots[1] = new ShopPopup(this.game, w * 2);
		slots[2] = new ShopPopup(this.game, w * 4);
		slots[3] = new ShopPopup(this.game, w * 1);
		slots[4] = new ShopPopup(this.game, w * 5);		
	}

	/**
	 * An attached popup with no remaining actions is hidden and detached, which frees its slot for
	 * recordValue.
	 */
	public void updateSlots()
	{
		boolean output = false;
		for(int i = 0; i < 5; i++)
		{
			if(slots[i].group.hasParent())
			{
				if(!slots[i].group.hasActions())
				{
					slots[i].group.setVisible(false);
					slots[i].group.remove();
				}
				else
				{
					output = true;	
				}
			}
		}
		busy = output;
	}
	
	/**
	 * Uses the first detached slot in index order, so the center is preferred. If all five are
	 * attached, nothing is shown but the positions are still reset.
	 */
	public void recordValue(int x, int y)
	{
		int iconW = this.game.camera.width / 6;
		
		slots[0].setX2(iconW * 3);
		slots[1].setX2(iconW * 2);
		slots[2].setX2(iconW * 4);
		slots[3].setX2(iconW * 1);
		slots[4].setX2(iconW * 5);

		boolean found = false;
		int freeIndex = 0;
		for(int i = 0; i < 5 && !found; i++)
		{
			if(!slots[i].group.hasParent())
			{
				found = true;
				freeIndex = i;
			}
		}
		if(found)
		{
			busy = true;
			slots[freeIndex].show(x, y, false, 0.f);
		}
	}

	/**
	 * Shows each of the first four reward entries with a non-zero amount, centered on the screen.
	 * For example, amounts {0, 5, 0, 3} give idx {1, 3} and count 2. With no non-zero amount
	 * nothing is shown, and busy stays true until the next updateSlots.
	 */
	public void applyRewards(UpgradeData formation)
	{
		int iconW = this.game.camera.width / 6;
		
		busy = true;
		// Only slots 0 to 3 are stopped. Any of them that is not shown again below is left
		// attached without actions, so the next updateSlots detaches it.
		for(int i = 0; i < 4; i++)
		{
			if(slots[i].group.hasParent())
			{
				slots[i].group.clearActions();
			}
		}
		int count = 0;
		int[] idx = new int[4];
		// Collects the indices of non-zero amounts among the first four; the shows below read
		// those entries in order.
		for(int i = 0; i < 4; i++)
		{
			if(formation.amounts[i] != 0) idx[count++] = i;
		}
	
		slots[0].setX2(iconW * 3);
		slots[1].setX2(iconW * 2);
		slots[2].setX2(iconW * 4);
		slots[3].setX2(iconW * 1);
		slots[4].setX2(iconW * 5);

		// Entries with a delay are staggered 0.525 s apart.
		switch(count)
		{
		case 1:
			slots[0].show(formation.iconIds[idx[0]], formation.amounts[idx[0]], true, 0.f);
			break;
		case 2:
			slots[1].show(formation.iconIds[idx[0]], formation.amounts[idx[0]], true, 0.f); 
			slots[2].show(formation.iconIds[idx[1]], formation.amounts[idx[1]], true, 0.f);
			break;
		case 3:
			slots[0].show(formation.iconIds[idx[0]], formation.amounts[idx[0]], true, 0.f);
			slots[1].show(formation.iconIds[idx[1]], formation.amounts[idx[1]], true, 0.525f);
			slots[2].show(formation.iconIds[idx[2]], formation.amounts[idx[2]], true, 1.05f);
			break;
		case 4:
			slots[2].show(formation.iconIds[idx[0]], formation.amounts[idx[0]], true, 0.f);
			slots[3].show(formation.iconIds[idx[1]], formation.amounts[idx[1]], true, 0.525f);
			slots[0].show(formation.iconIds[idx[2]], formation.amounts[idx[2]], true, 1.05f);
			slots[1].show(formation.iconIds[idx[3]], formation.amounts[idx[3]], true, 1.5749999f);
			break;
		}		
	}

	/**
	 * Stops every attached popup, then reveals entry i's four rewards at 0.525 s intervals on
	 * slots 3, 4, 1 and 2, after slot 0.
	 */
	public void recordOffer(int i)
	{
		busy = true;
		
		for(int s = 0; s < 5; s++)
		{
			if(slots[s].group.hasParent())
			{
				slots[s].group.clearActions();
			}
		}
		
		int iconW = this.game.camera.width / 6;
			
		slots[0].setX2(iconW * 3);
		slots[1].setX2(iconW * 2);
		slots[2].setX2(iconW * 4);
		slots[3].setX2(iconW * 1);
		slots[4].setX2(iconW * 5);
			
		slots[3].show(game.progressState.entryDefs[i].iconIds[0], game.progressState.entryDefs[i].amounts[0], true, 0.525f);
		slots[4].show(game.progressState.entryDefs[i].iconIds[3], game.progressState.entryDefs[i].amounts[3], true, 1.05f);
		slots[1].show(game.progressState.entryDefs[i].iconIds[1], game.progressState.entryDefs[i].amounts[1], true, 1.5749999f);
		slots[2].show(game.progressState.entryDefs[i].iconIds[2], game.progressState.entryDefs[i].amounts[2], true, 2.1f);
		// The center slot appears at once with the entry's tier as its amount.
		slots[0].show(302, game.progressState.entryDefs[i].tier, false, 0.f);
	}

}
