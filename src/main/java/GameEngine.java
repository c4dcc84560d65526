import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The canvas. Its thread runs the frame loop (paint the active screen: menu, title, battle or
 * field; count the frame; sleep). It turns raw key codes into logical keys (KeyState, Keys) and
 * holds the title: new game, continue (the two save slots, once a save was made), about, version.
 * canvas and ui are this one object.
 */
public class GameEngine extends Canvas implements Runnable {
	public static GameEngine canvas;
	public static GameEngine ui;
	/** The scene; sceneHost is the same object. */
	public GameWorld scene;
	public GameWorld sceneHost;
	public GameMenu menu;
	/** Raised once per painted frame; battles advance on even frames. */
	public int frameCount;
	public int viewWidth;
	public int viewHeight;
	public boolean titleShown = true;
	private String[] titleItems = {};
	private int titleIndex;

	public GameEngine() {
		// Both statics point at this one canvas.
		canvas = ui = this;
		setFullScreenMode(true);
		viewWidth = getWidth();
		viewHeight = getHeight();
	}

	protected void sizeChanged(int w, int h) {
		viewWidth = w;
		viewHeight = h;
	}

	public void run() {
		while (true) {
			repaint();
			// serviceRepaints waits for paint to finish, so each pass paints at most one frame and
			// then sleeps 50 ms.
			serviceRepaints();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		if (menu != null && menu.isOpen()) {
			menu.draw(g);
		} else if (titleShown) {
			drawTitle(g);
		} else if (scene.battleRunning) {
			// The pending round runs before drawing, on this thread, so the frame shows its
			// result.
			scene.battleControl.tick();
			if (scene.battle != null)
				scene.battle.drawBattle(g);
		} else {
			scene.drawField(g);
		}
		// Counted on every screen, menus and title included.
		frameCount++;
	}

	protected void keyPressed(int raw) {
		int key = logicalKey(raw);
		// Unmapped keys are dropped before any screen sees them.
		if (key == 0) {
			return;
		}
		// The menu comes first, so about and version opened from the title take the keys while the
		// title stays underneath.
		if (menu.isOpen()) {
			menu.keyPressed(key);
		} else if (titleShown) {
			titleKey(key);
		} else {
			scene.keyPressed(key);
		}
	}

	/**
	 * Raw device code to logical key: the arrows to UP/DOWN/LEFT/RIGHT, OK or the left soft key
	 * to FIRE, the right soft key to Keys.KEY_CODE_BACK, the configured number keys to their
	 * digit, other digits and '*' '#' to themselves; anything else to 0.
	 */
	public static int logicalKey(int raw) {
		// The configured codes are checked first, so a device code that is also a digit maps to
		// its arrow or confirm key.
		if (raw == KeyState.keyUp)
			return UP;
		if (raw == KeyState.keyDown)
			return DOWN;
		if (raw == KeyState.keyLeft)
			return LEFT;
		if (raw == KeyState.keyRight)
			return RIGHT;
		// The left soft key confirms like OK.
		if (raw == KeyState.keyOk || raw == KeyState.softKeyLeft)
			return FIRE;
		if (raw == KeyState.softKeyRight)
			return Keys.KEY_CODE_BACK;
		if (raw == KeyState.key0)
			return '0';
		if (raw == KeyState.key1)
			return '1';
		if (raw == KeyState.key3)
			return '3';
		if (raw == KeyState.key7)
			return '7';
		if (raw == KeyState.key9)
			return '9';
		if (raw >= '0' && raw <= '9' || raw == '*' || raw == '#')
			return raw;
		return 0;
	}

	/** The title list; "continue" only once GameState.hasSaveFile() says a save was made. */
	public void showTitle() {
		if (scene != null)
			scene.stopBgm();
		titleItems = GameState.hasSaveFile() ? new String[]{"新游戏", "继续游戏", "关于", "版本"}
				: new String[]{"新游戏", "关于", "版本"};
		titleIndex = 0;
		titleShown = true;
	}

	private void drawTitle(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(TextUtil.font);
		int h = TextUtil.font.getHeight() + 8;
		int y = (getHeight() - titleItems.length * h) / 2;
		for (int i = 0; i < titleItems.length; i++) {
			g.setColor(i == titleIndex ? 0xFFCC00 : 0xFFFFFF);
			g.drawString(titleItems[i], getWidth() / 2, y + i * h, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(0xFFCC00);
		g.drawRect(getWidth() / 4, y + titleIndex * h - 3, getWidth() / 2, h - 2);
	}

	private void titleKey(int key) {
		if (key == UP || key == DOWN) {
			// Adding length - 1 is one step back modulo the length, so UP from the first row goes
			// to the last.
			titleIndex = (titleIndex + (key == UP ? titleItems.length - 1 : 1)) % titleItems.length;
			return;
		}
		// The slot list is recognized by its first row's text.
		boolean slots = titleItems[0].startsWith("进度");
		if (key == Keys.KEY_CODE_BACK && slots) {
			showTitle();
		} else if (key == FIRE) {
			String s = titleItems[titleIndex];
			if (s.equals("新游戏")) {
				newGame();
			} else if (s.equals("继续游戏")) {
				titleItems = new String[]{"进度1", "进度2"};
				for (int i = 0; i < 2; i++) {
					// A slot without a record store is marked empty; confirm on it does nothing.
					if (!saved(GameState.saveNames[i]))
						titleItems[i] += "（空）";
				}
				titleIndex = 0;
			} else if (s.equals("关于")) {
				menu.openAbout(1);
			} else if (s.equals("版本")) {
				menu.openAbout(2);
			} else if (slots && !s.endsWith("（空）")) {
				continueGame(titleIndex);
			}
		}
	}

	private static boolean saved(String name) {
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(name))
				return true;
		}
		return false;
	}

	/** Title "new game": role 1, items, bag and money of team.txt, the default scene, the field. */
	public void newGame() {
		GameState.resetGameData();
		// Steps are computed before the team loads, since trail lengths use GameState.stepCount.
		GameState.computeSteps(GameWorld.WALK);
		GameState.loadTeamData();
		GameState.loadScene(GameState.defaultScene);
		titleShown = false;
		scene.enterField();
	}

	/**
	 * Title "continue": loads save slot 0 or 1; a save holds no scene, so the revive scene. The
	 * leader stands where its saved record says.
	 */
	public void continueGame(int slot) {
		// The slot is chosen before reset and load, so loadSaveSlot reads this slot.
		GameState.saveSlot = (byte) slot;
		GameState.resetGameData();
		GameState.computeSteps(GameWorld.WALK);
		GameState.loadSaveSlot();
		GameState.loadScene(GameState.liveBackScene);
		// The leader's record must exist, or rr is null here.
		RoleRecord rr = GameState.findRoleRecord(GameState.roles[0].roleId);
		GameState.roles[0].posX = rr.posX;
		GameState.roles[0].posY = rr.posY;
		GameState.roles[0].setDir(rr.dir);
		titleShown = false;
		scene.enterField();
	}
}
