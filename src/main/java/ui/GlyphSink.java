package ui;

/**
 * The platform's services as the game calls them through GameScreen.game: the window title,
 * billing (purchase requests and their acknowledgement), ads and rewarded videos, and the
 * mirrored cloud save.
 */
public interface GlyphSink {
	void setTitle(String title);

	/** True while a rewarded video can hand its reward over. */
	boolean isActive();

	/** Uploads the mirrored save snapshot. */
	void save(String content);

	/** Purchase request for the shop's product slot. */
	void collect(int slot);

	/** Purchase request from the offer strip. */
	void requestUpgrade(int slot);

	/** Acknowledges the purchase in slot i once it has been granted. */
	boolean isVisible(int slot);

	/**
	 * Queried by the game. The desktop launcher answers false to each of these flags.
	 */
	boolean hasBonus();

	boolean isHighValueMode();

	boolean isAvailable();

	boolean isEnabled();

	boolean isWide();

	/** Starts a rewarded video at the given volume. */
	void setScale(float volume);

	/** Shows an interstitial ad. */
	void showAd();
}
