/*
 * Holds the real-money product price table, one billing record per product slot, the platform
 * flags and a large set of English default texts, all as public fields that the rest of the game
 * reads directly. Field initializers run first: the static products table, then the purchases
 * array (still all null), the flags, the text fields and the numbered name arrays built by list.
 * The constructor then fills every purchase slot. Each text field is a plain mutable String, so
 * any of them can be replaced after construction to change what the panels show.
 */
package ui;

/**
 * The platform's settings and the game's texts (GameScreen.settings). The launcher creates it.
 * On the desktop nothing is bought: no purchase is ever pending, ads and rewarded videos stay
 * off, and the texts are English.
 */
public class SaveData {
	/** A product the shop sells for real money: slots 0-4 are gem packs, 5-12 bundle offers. */
	public static class Product {
		/**
		 * Whole-number price, so sums and comparisons stay exact; the table below stores values
		 * from 99 to 4999.
		 */
		public final long priceCents;

		/**
		 * Package-private, so products are created inside this package, here only by the products
		 * table.
		 */
		Product(long priceCents) {
			this.priceCents = priceCents;
		}
	}

	/** The billing state of one product slot: set when the platform reports it paid. */
	public static class Purchase {
		/**
		 * Starts false for a new Purchase; SaveData itself never sets it, so on the desktop it
		 * stays false unless other code changes it.
		 */
		public boolean pending;
	}

	/**
	 * Indexed by product slot, with 13 entries. Slots 0-4 rise from 99 to 4999. Slots 5-12 come in
	 * equal-priced pairs: 5 and 6 at 299, 7 and 8 at 499, 9 and 10 at 999, 11 and 12 at 1999.
	 * Static and final, so every SaveData shares this one table.
	 */
	public static final Product[] products = {
		new Product(99), new Product(499), new Product(999), new Product(1999), new Product(4999),
		new Product(299), new Product(299), new Product(499), new Product(499),
		new Product(999), new Product(999), new Product(1999), new Product(1999) };

	/**
	 * Sized from products.length, so each product gets a billing slot (13 now); the elements are
	 * null until the constructor runs.
	 */
	public Purchase[] purchases = new Purchase[products.length];

	/**
	 * Language code for the texts below, which are all English.
	 */
	public String language = "en";
	/**
	 * Three separate currency strings, all set to the same code.
	 */
	public String currency = "USD", currencyCode = "USD", currencyName = "USD";
	/**
	 * Both are 1, which leaves any size multiplied by them unchanged.
	 */
	public float density = 1f, scaleFactor = 1f;
	/**
	 * All three start off; nothing in this class turns them on.
	 */
	public boolean remindersEnabled = false, tutorialRequested = false, awaitingAction = false;
	/**
	 * Both start true, matching the launcher's answers that no ad or rewarded video is ever
	 * available.
	 */
	public boolean adsDisabled = true, adsSuppressed = true;
	public boolean cycleEffects = true, suspended = false;
	public String startLink = "http://localhost/";

	/**
	 * From here on come texts shown by the panels, with English defaults; several fields hold the
	 * same word, e.g. levelLabel, levelName and levelText are all "Level".
	 */
	public String NON_DIGITS = "protected";
	public String actionEighteenMessage = "Action eighteen";
	public String actionFourteenMessage = "Action fourteen";
	public String actionThirteenMessage = "Action thirteen";
	public String amountText = "Amount";
	public String beardedLabel = "Bearded";
	public String bigBlueText = "Big blue";
	public String birdText = "Bird";
	public String blueText = "Blue";
	public String bodyFont = "Text";
	public String bonusName = "Bonus";
	public String bonusText = "Bonus";
	public String buildText = "Build";
	public String buttonText = "Button";
	/**
	 * MissionPanel2 puts this, a space and the gem cost on its buy button, e.g. "Buy 12" for a
	 * cost of 12.
	 */
	public String buyPrefix = "Buy";
	public String buySpeedText = "Buy speed";
	/**
	 * First label of MissionPanel2's buy button, before showResourceMission rewrites it with the
	 * cost.
	 */
	public String buyText = "Buy";
	public String cancelText = "Cancel";
	public String capacityLabel = "Capacity";
	public String capacityName = "Capacity";
	public String cellActionTitle = "Cell action";
	public String changeDescription = "Change description";
	public String colorBeige = "Beige";
	public String colorGrey = "Grey";
	public String colorRust = "Rust";
	public String colorTeal = "Shield";
	public String colorWhiteC = "White";
	public String colorYellow = "Yellow";
	public String confirmLabel = "OK";
	public String costPrefix = "Cost:";
	public String costText = "Cost";
	public String countPrefix = "x";
	public String currencyText = "Gems";
	public String defaultDescription = "Default description";
	public String defaultFont = "Text";
	public String description = "Description";
	public String dreamText = "Dream";
	public String emptyText = "Empty";
	public String extraText = "Extra";
	public String factoryDoneText = "Factory done";
	public String fixedRuleDetail = "Fixed rule detail";
	public String font = "Hello!";
	public String g = "Buy";
	public String gameTitle = "Builder";
	public String giftText = "Gift";
	public String groupRuleName = "Group rule";
	public String harvestDoneText = "Harvest done";
	public String hasPending = "Pending";
	public String headerText = "Header";
	public String helperMessage = "Helper";
	public String helperTitle = "Helper";
	public String hintText = "Hint";
	public String inProgressText = "In progress";
	public String indexPrefix = "No.";
	public String infoTextA = "Info text";
	public String infoTextB = "Info text";
	public String infoTextC = "Info text";
	public String isLocaleUs = "Decorations";
	public String isSoundOn = "Resources";
	public String labelBottom = "Label bottom";
	public String labelCaption = "Label";
	public String labelFont = "Label";
	public String labelText = "Label";
	public String labelTop = "Label top";
	public String lastRound = "Wood";
	public String lastStep = "Stone";
	public String lastTurn = "Gold";
	/**
	 * StagePanel titles its panel with this, a space and the building's choice, e.g. "Level 2",
	 * and titles each recipe slot r with "Level r+1".
	 */
	public String levelLabel = "Level";
	public String levelName = "Level";
	public String levelText = "Level";
	public String levelTextFormat = "Level 999";
	public String levelTitle = "Level";
	public String levelWord = "Level";
	public String linkText = "More games";
	public String lockedAltText = "Locked alt";
	public String lockedCardMessage = "Locked card";
	public String lockedEarlyLevelText = "Locked early level";
	public String lockedName = "Locked";
	public String lockedNeedsAmountText = "Needs 999";
	public String lockedSecondaryText = "Locked secondary";
	public String lockedText = "Locked";
	public String logLabel = "Log";
	public String logPrefix = "Log";
	public String longRewardText = "Long reward";
	public String lowLevelMessage = "Low level";
	public String maxText = "Max";
	public String message = "Message";
	public String message2 = "Message";
	public String midText = "Mid";
	public String midValueText = "Mid value";
	public String middleTitle = "Middle";
	public String miniLabel = "Mini";
	public String minigameCost = "Costs 1 token";
	public String minigameTitle = "Minigame";
	/**
	 * Title of MissionPanel2's missing-resources popup.
	 */
	public String missingItemsMessage = "Missing items";
	public String name11 = "Name";
	public String name12 = "Name";
	public String name13 = "Name";
	public String name14 = "Name";
	public String name15 = "Name";
	public String name16 = "Name";
	public String namePrefix = "Name:";
	public String nameText = "Name";
	public String noCardSlotMessage = "No card slot";
	public String noFlaggedCellMessage = "No flagged cell";
	public String noFreeCellMessage = "No free cell";
	public String noLoaderMessage = "No loader";
	public String noNamedCellMessage = "No named cell";
	public String noResearchLabel = "No research";
	public String noResearchText = "No research";
	public String noSavedCellMessage = "No saved cell";
	public String noSpaceText = "Not enough storage space";
	public String noSpaceTitle = "No space";
	public String noSpareCellMessage = "No spare cell";
	public String noTrapsMessage = "No traps";
	public String nothingToSendText = "Nothing to send";
	public String panelMiddleText = "Panel middle";
	public String panelTopText = "Panel top";
	public String pauseFlag = "Start";
	public String pendingAction = "Speed up";
	public String percentSuffix = "%";
	public String placeholderText = "Placeholder";
	public String playerName = "Player";
	public String popLabel = "Pop";
	public String portalLockedText = "Portal locked";
	public String prefix = ">";
	public String priceText = "Price";
	public String primaryHint = "Primary hint";
	public String primaryResourceName = "Primary resource";
	public String rateName = "Rate";
	public String rateText = "Rate";
	public String redTarget = "Red target";
	public String redTarget2 = "Red target";
	public String redText = "Missing";
	public String redText2 = "Missing";
	public String regionName = "Region";
	public String reloadText = "Reload";
	public String researchText = "Research";
	public String resourceName = "Resource";
	public String resourcePanelSubtitle = "Resource panel subtitle";
	public String resourcePanelTitle = "Resource panel";
	public String resourceText = "Resource";
	public String resourceTitle = "Resource";
	public String rewardAmountText = "Reward";
	public String rewardCaption = "Reward";
	public String rewardInProgressText = "Reward in progress";
	public String rewardName = "Reward";
	public String rewardSpeedText = "Reward speed";
	public String rewardText = "Reward";
	public String rewardTextAlt = "Reward text alt";
	public String rewardTextLong = "Reward text long";
	public String rewardTextShort = "Reward text short";
	public String rulesTarget = "Rules target";
	public String secondText = "Second";
	public String secondaryHint = "Secondary hint";
	public String secondaryResourceName = "Secondary resource";
	public String selectedIndex = "Food";
	public String selectedKey = "Selected key";
	public String sentText = "Sent!";
	public String settingsTitle = "Settings";
	public String shieldDoneText = "Shield done";
	public String shieldText = "Shield";
	public String shop = "Free";
	public String shortRewardText = "Reward";
	public String slotCount = "Specials";
	public String slotName0 = "Slot name";
	public String slotName1 = "Slot name";
	public String slotName2 = "Slot name";
	public String slotName3 = "Slot name";
	public String slotPrefix = "Slot";
	public String slotText = "Slot";
	public String specialRuleName = "Special rule";
	public String specialTileMessage = "Special tile";
	public String speedText = "Speed";
	public String speedUpText = "Speed up";
	public String squadMessage = "Squad";
	public String startLabel = "Start";
	public String startText = "Start";
	public String statusText = "Status";
	public String subtitleFont = "Subtitle";
	public String subtitleText = "Subtitle";
	public String targetName = "Target";
	public String targetWorldText = "Target world";
	public String tealText = "Shielded";
	public String text1 = "Text";
	public String text2 = "Text";
	public String textA = "Text";
	public String textB = "Text";
	public String timeLeftText = "Time left";
	public String timeName = "Time";
	public String title = "Title";
	public String titleA = "Title";
	public String titleB = "Title";
	public String titleC = "Title";
	public String titleD = "Title";
	public String titleFont = "Title";
	public String titleLabel = "Title";
	public String titleText = "Title";
	public String titleTextUpdate = "Title text update";
	public String topText = "Top";
	public String topTitle = "Top";
	public String topValueText = "Top value";
	public String totalText = "Total";
	public String u1 = "Available";
	public String unitName = "Unit";
	public String upgradeButtonText = "Upgrade button";
	public String upgradeDescription = "Upgrade description";
	public String upgradeLabel = "Upgrade";
	public String upgradeLabelStyle = "Upgrade";
	public String upgradeName = "Upgrade";
	public String upgradeText = "Upgrade";
	public String upgradeTitle = "Upgrade";
	public String valueFont = "Value";
	public String valueText = "Value";
	public String versionTag = "Houses";
	public String wallet = "Gems";
	public String whiteDText = "White dtext";
	public String worldCost = "Costs gems";
	public String worldName = "World";
	public String worldTitle = "World";
	public String statueName = "Statue";
	/**
	 * Used as the popup title by MissionPanel2.showPetMission and, for the next field, by
	 * showUnavailable.
	 */
	public String noFreePetMessage = "No free pet";
	public String unavailableMessage = "Not available";
	public String x1 = "Sold out";
	public String y = "Name";
	public String z = "Count";
	public String harvestTitle = "Harvest";
	public String harvestText = "Harvest";
	public String lockedTitle = "Locked";
	public String craftTitle = "Craft";
	public String craftText = "Craft";
	public String craftLockedTitle = "Craft locked";
	public String craftLockedText = "Craft locked";

	/**
	 * Numbered name tables built at construction by list, where index i reads "word i": questNames
	 * holds "Quest 0" to "Quest 30". The sizes bound the valid indices, and a lookup at or past
	 * the size throws ArrayIndexOutOfBoundsException.
	 */
	public String[] questNames = list("Quest", 31);
	public String[] itemNames = list("Item", 1000);
	/**
	 * The 305 names cover resource indices 0-304, which include 300, 301 and 302, the resource
	 * numbers used by StagePanel, Panel and MissionPanel2.
	 */
	public String[] resourceNames = list("Resource", 305);
	/**
	 * Most tables hold 400 names; every SaveData builds all of them, over eleven thousand strings
	 * in total, when it is created.
	 */
	public String[] typeNames = list("Type", 400);
	public String[] type0Names = list("House", 400);
	public String[] type1Names = list("Building", 400);
	public String[] type2Names = list("Statue", 400);
	public String[] type3Names = list("Storage", 400);
	public String[] type4Names = list("Special", 400);
	public String[] researchNames = list("Research", 400);
	public String[] ruleNames = list("Rule", 400);
	/**
	 * 1000 names, like itemNames; these two are the only tables larger than 400.
	 */
	public String[] unitNames = list("Pet", 1000);
	public String[] timerNames = list("Timer", 400);
	public String[] missionNames = list("Mission", 400);
	/**
	 * Only 13 names, the same count as products.
	 */
	public String[] rewardNames = list("Reward", 13);
	public String[] bonusNames = list("Bonus", 400);
	public String[] buildingNames = list("Building", 400);
	public String[] petLabels = list("Pet", 400);
	public String[] labels = list("Label", 400);
	public String[] boardLabels = list("Board", 400);
	public String[] variantNames = list("Variant", 400);
	public String[] effectTables = list("Storage", 400);
	public String[] bonusState = list("Special", 400);
	public String[] timerState = list("Resource", 400);
	public String[] storageNames = list("Storage", 400);
	public String[] creatureNames = list("Creature", 400);
	public String[] specialNames = list("Special", 400);

	/**
	 * Replaces the nulls the array starts with, so purchases[i].pending can be read for every slot
	 * 0-12 without a null check.
	 */
	public SaveData() {
		for (int i = 0; i < purchases.length; i++) {
			purchases[i] = new Purchase();
		}
	}

	/** n numbered names: "word 0" .. "word n-1". */
	private static String[] list(String word, int n) {
		// An n of 0 gives an empty array; a negative n makes the array creation throw
		// NegativeArraySizeException.
		String[] names = new String[n];
		for (int i = 0; i < n; i++) {
			// For example, list("Pet", 3) gives "Pet 0", "Pet 1" and "Pet 2". The method is static
			// so the field initializers above can call it before the constructor runs.
			names[i] = word + " " + i;
		}
		return names;
	}
}
