/*
 * Loads the game's music, sound effects and image pack through a libGDX AssetManager and plays
 * sounds by name once loading is done. queueAssets must run first to create the manager and queue
 * every file. getProgress is then polled until the manager reports completion, which triggers
 * loadAssets to fetch the atlas, set up three music tracks in game.effectTables and fill the
 * name-to-sound table. Until that table is filled, getSound returns null and playSound does
 * nothing.
 */
package ui;

import com.badlogic.gdx.graphics.Color;

public class AssetLoader {
	public GameScreen game;
	public com.badlogic.gdx.assets.AssetManager assetManager;
	public com.badlogic.gdx.graphics.g2d.TextureAtlas atlas2;
	public com.badlogic.gdx.graphics.g2d.TextureAtlas atlas3;
	public com.badlogic.gdx.graphics.g2d.TextureAtlas atlas4;
	public com.badlogic.gdx.graphics.g2d.TextureAtlas atlas;

	public com.badlogic.gdx.graphics.Texture splashTexture;

	public float soundVolume = 0.75f, musicVolume = 0.5f;

	/**
	 * One slot per entry of SOUND_NAMES, at the same index; each slot stays null until queueSounds
	 * fills it.
	 */
	private PendingCommand sounds[] = new PendingCommand[SOUND_NAMES.length];

	public boolean ready = false;

	/**
	 * Each entry names the file data/sounds/<name>.ogg, and its position is the index used in
	 * sounds.
	 */
	private static final String SOUND_NAMES[] = new String[] {
	"0-0","0-1","0-2","10-0","10-1","10-2","1-0","11-0","11-1","1-1","2-0","2-1","3-0","3-1","3-2","4-0","4-1","4-2","4-3","5-0","5-1","6-0",
	"6-1","6-2","7-0","7-1","7-2","8-0","8-1","8-2","9-0","9-1","9-2","battlebolts","battlehit","bottombutton","builddone","cancelbuild","cloud",
	"confirm","confirmrewards","dinosaur","dreamfactory","dreamfactorystart","dream","dreamtouch","giftdrop","giftend",
	"goldready","harvester","harvesterstart","harvestgold","harvestres","havester","iappopup",
	"largeshopfx","launch","levelfx","levelupclose","levelupopen","lightning","merge",
	"messageend","messagestart","minigame","minigameplop","missioncomplete","no","noresearch","opengift","openmission","paintavoid","paintclean","paint","petmissing","portalminus",
	"portal","portalplus","portalstart","portalworld","questionmark","removecloud","research","researchselect",
	"researchstart","resmissing","resourceattack","resourceready","rockdrop","rock","rockremoved","rockremove","selectbuilding",
	"shield","shieldstart","shopcategory","shop","smallshopfx",
	"speedprogress","startbuild","statueattack","statue","storage","takeoff","tapcontinue","upgrade","xout","yes"};

	public static final Color ACCENT_COLOR = new Color(36f/255f,177f/255f,240f/255f,1f);
	public static final Color DARK_COLOR = new Color(1f/255f,3f/255f,5f/255f,1f);

	private void loadAssets() {

		// All four atlas fields point to this one pack, so code reading atlas2, atlas3 or atlas4
		// gets the same regions.
		atlas = assetManager.get("data/images/pack",com.badlogic.gdx.graphics.g2d.TextureAtlas.class);
		atlas2 = atlas;
		atlas3 = atlas;
		atlas4 = atlas;

		// Tracks 0 to 2 must match the three queued in queueAssets, since AssetManager.get throws
		// for an asset that was not loaded.
		for (int i = 0;i < 3;i++) {
			game.effectTables[i] = assetManager.get("data/music/track" + i + ".ogg",com.badlogic.gdx.audio.Music.class);
			game.effectTables[i].setVolume(musicVolume);
			game.effectTables[i].setLooping(false);
		}

		queueSounds();
	}

	/**
	 * Advances loading by one step per call; on completion it returns 1.1, above the 0 to 1 range
	 * of getProgress, so callers can tell "loaded and set up" apart from plain progress.
	 */
	public float getProgress() {
		if (assetManager.update()) {
			loadAssets();
			return 1.1f;
		}
		else return assetManager.getProgress();
	}

	public void dispose() {
		assetManager.dispose();
	}

	/**
	 * Linear scan that stops at the first slot whose label equals name; returns null for an
	 * unknown name or before queueSounds has run.
	 */
	public com.badlogic.gdx.audio.Sound getSound(String name) {
		com.badlogic.gdx.audio.Sound sound = null;

		int i = 0;
		boolean found = false;
		while (i < SOUND_NAMES.length && !found) {

			if (sounds[i] != null && sounds[i].label.equals(name)) {
				if (sounds[i].owner != null) sound = sounds[i].owner;
				found = true;
			}
			i++;
		}

		return sound;
	}

	/**
	 * Creates a fresh manager, so anything queued earlier is no longer reachable from this object;
	 * must run before getProgress.
	 */
	public void queueAssets() {
		assetManager = new com.badlogic.gdx.assets.AssetManager();
		com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter param = new com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter();
		param.minFilter = com.badlogic.gdx.graphics.Texture.TextureFilter.MipMapLinearNearest;
		param.magFilter = com.badlogic.gdx.graphics.Texture.TextureFilter.Linear;
		param.genMipMaps = true;

		for (int i = 0;i < 3;i++) {

			assetManager.load("data/music/track" + i + ".ogg",com.badlogic.gdx.audio.Music.class);

		}

		queueSoundFiles();

		assetManager.load("data/images/pack",com.badlogic.gdx.graphics.g2d.TextureAtlas.class);
	}

	/**
	 * Fetches the finished Sound for every name, so it needs queueSoundFiles to have been queued
	 * and loading to be complete.
	 */
	public void queueSounds() {

		for (int i = 0; i < SOUND_NAMES.length; i++) {

			sounds[i] = new PendingCommand();
			sounds[i].label = SOUND_NAMES[i];

			sounds[i].owner = assetManager.get("data/sounds/" + SOUND_NAMES[i] + ".ogg",com.badlogic.gdx.audio.Sound.class);

		}
	}

	public void queueSoundFiles() {

		for (int i = 0; i < SOUND_NAMES.length; i++) {

			assetManager.load("data/sounds/" + SOUND_NAMES[i] + ".ogg",com.badlogic.gdx.audio.Sound.class);

		}
	}

	/**
	 * Loads the splash texture directly, outside the manager, with mipmaps, so it can be shown
	 * while the queued assets are still loading.
	 */
	public void loadSplash() {

		splashTexture = new com.badlogic.gdx.graphics.Texture(com.badlogic.gdx.Gdx.files.internal("data/splash.png"),true);
		splashTexture.setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.MipMapLinearNearest,com.badlogic.gdx.graphics.Texture.TextureFilter.Nearest);
	}

	public void playSound(String name) {
		// Sound effects are muted by a zero sound volume.
		if (soundVolume > 0) {
			com.badlogic.gdx.audio.Sound sound = getSound(name);
			// Names with no loaded sound are ignored without error.
			if (sound != null) sound.play(soundVolume);
		}

	}

	/**
	 * Stops every playing instance of each loaded sound; null slots are skipped, so before
	 * queueSounds this does nothing.
	 */
	public void stopSounds() {
		for (int i = 0; i < SOUND_NAMES.length; i++) {

			if (sounds[i] != null && sounds[i].owner != null) sounds[i].owner.stop();
		}
	}
}
