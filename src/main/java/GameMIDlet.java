import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: startApp sets self, shows the engine's canvas, reads config.txt (the flags below,
 * the screen size and the keys) and then scene.txt and role.txt, builds the menu and the scene,
 * shows the title and starts the frame loop.
 */
public class GameMIDlet extends MIDlet {
	public static GameMIDlet self;
	public GameEngine engine;
	/** Device model from config.txt (may be null); it selects soft-key swaps and pixel nudges. */
	public String modelName;
	public boolean debug;
	public boolean allowDebug;
	public boolean cutImg;
	public boolean cutMapImg;
	public boolean cutSpLibImg;
	public boolean useBackLayerCache;
	public boolean cacheFullScene;
	public boolean useEnemyFlash;
	public boolean unloadBeforeBattle;
	public boolean clearBackLayerCache;
	public boolean moreSleep;
	public boolean useAreaCopy;
	/** The device can play music (config.txt); playMusic is the player's on/off setting. */
	public boolean allowMusic;
	public boolean playMusic;
	public boolean notUseMusicClose;

	protected void startApp() {
		// startApp runs again when the MIDlet resumes; this keeps the engine and its thread from
		// being built twice.
		if (engine != null)
			return;
		self = this;
		engine = new GameEngine();
		Display.getDisplay(this).setCurrent(engine);
		// Config is read before the menu and scene are built, since they use its flags and screen
		// size.
		GameState.loadGameConfig();
		GameState.loadSceneConfig();
		// Debug mode is on only when config.txt allows it.
		debug = allowDebug;
		engine.menu = new GameMenu();
		engine.scene = engine.sceneHost = new GameWorld();
		engine.showTitle();
		// The frame loop starts last, so its first paint finds the menu, scene and title in place.
		new Thread(engine).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
