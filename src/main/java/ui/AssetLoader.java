package ui;

import com.badlogic.gdx.graphics.Color;

/**
 * Queues, loads and looks up the splash texture, the texture atlas, three music tracks and the
 * sound effects named in SOUND_NAMES. Call queueAssets first, then poll getProgress until it
 * reports completion.
 */
public class AssetLoader {
	public GameScreen game;
	public q0.d_2 assetManager;
	public com.badlogic.gdx.graphics.g2d.k_2 atlas2;
	public com.badlogic.gdx.graphics.g2d.k_2 atlas3;
	public com.badlogic.gdx.graphics.g2d.k_2 atlas4;
	public com.badlogic.gdx.graphics.g2d.k_2 atlas;

	public x0.m_2 splashTexture;

	public float soundVolume = 0.75f, musicVolume = 0.5f;

	/**
	 * One slot per entry in SOUND_NAMES, at the same index. Slots stay null until queueSounds
	 * runs.
	 */
	private PendingCommand sounds[] = new PendingCommand[SOUND_NAMES.length];

	public boolean ready = false;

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

		atlas = assetManager.L("data/images/pack",com.badlogic.gdx.graphics.g2d.k_2.class);
		// Every atlas field points at the same pack, so callers using atlas2, atlas3 or atlas4 all
		// draw from one texture.
		atlas2 = atlas;
		atlas3 = atlas;
		atlas4 = atlas;

		for (int i = 0;i < 3;i++) {
			game.effectTables[i] = assetManager.L("data/music/track" + i + ".ogg",t0.a_2.class);
			game.effectTables[i].E(musicVolume);
			game.effectTables[i].g(false);
		}

		queueSounds();
	}

	/**
	 * Returns a fraction while loading. When the manager reports completion, it fetches the loaded
	 * assets and returns 1.1, above any real fraction, so callers can tell loading is over. This
	 * fetch runs on every call once loading is complete, not just the first.
	 */
	public float getProgress() {
		if (assetManager.h0()) {
			loadAssets();
			return 1.1f;
		}
		else return assetManager.S();
	}

	public void dispose() {
		assetManager.dispose();
	}

	/**
	 * Linear search by label. Returns null when the name is unknown or when queueSounds has not
	 * yet run.
	 */
	public t0.b_2 getSound(String name) {
		t0.b_2 sound = null;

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

	public void queueAssets() {
		assetManager = new q0.d_2();
		r0.p_2.b_2 param = new r0.p_2.b_2();
		param.f = x0.m_2.b_2.MipMapLinearNearest;
		param.g = x0.m_2.b_2.Linear;
		param.c = true;

		for (int i = 0;i < 3;i++) {

			assetManager.Z("data/music/track" + i + ".ogg",t0.a_2.class);

		}

		// Every path fetched later in loadAssets and queueSounds must be queued here first.
		queueSoundFiles();

		assetManager.Z("data/images/pack",com.badlogic.gdx.graphics.g2d.k_2.class);
	}

	public void queueSounds() {

		for (int i = 0; i < SOUND_NAMES.length; i++) {

			sounds[i] = new PendingCommand();
			sounds[i].label = SOUND_NAMES[i];

			sounds[i].owner = assetManager.L("data/sounds/" + SOUND_NAMES[i] + ".ogg",t0.b_2.class);

		}
	}

	public void queueSoundFiles() {

		for (int i = 0; i < SOUND_NAMES.length; i++) {

			assetManager.Z("data/sounds/" + SOUND_NAMES[i] + ".ogg",t0.b_2.class);

		}
	}

	public void loadSplash() {

		splashTexture = new x0.m_2(p0.h_2.e.b("data/splash.png"),true);
		// The minifying filter uses mipmaps, which the texture constructor is asked to generate by
		// its second argument.
		splashTexture.N(x0.m_2.b_2.MipMapLinearNearest,x0.m_2.b_2.Nearest);
	}

	public void playSound(String name) {
		// Sound effects are muted by the music flag as well as by a zero volume.
		if (game.isMusicOn && soundVolume > 0) {
			t0.b_2 sound = getSound(name);
			if (sound != null) sound.m(soundVolume);
		}

	}

	public void stopSounds() {
		for (int i = 0; i < SOUND_NAMES.length; i++) {

			if (sounds[i] != null && sounds[i].owner != null) sounds[i].owner.c();
		}
	}
}
