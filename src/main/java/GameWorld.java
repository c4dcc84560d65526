import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The scene (GameEngine.canvas.scene, the same object as sceneHost) and the field. The field is a
 * plain stand-in for the map renderer and its event scripts, which this program does not hold
 * and does not rebuild: it shows the current scene, the leader's name, level, HP/MP and the money
 * and, while hintsOn, a key legend. Arrows take a step (which may meet enemies), confirm opens the
 * party menu, and the number keys open the screens the map's events would have opened.
 */
public class GameWorld {
	/** Pixels per step; GameState.computeSteps spaces the followers by it. */
	public static final byte WALK = 4;
	/** The key legend; it is also the saveTool that shows the hints toggle in the system menu. */
	private static final String[] LEGEND = {"方向键 行走", "确定/左软键 菜单", "1 买物品  3 卖物品",
			"7 买装备  9 卖装备", "0 合成  5 技能图鉴", "* 入队  # 离队"};
	/** The current scene. */
	public static GameWorld game;
	/** Steps walked; GameState refreshes followers every role.period steps. */
	public int steps;
	/** Where a role that leaves the team goes home to. */
	public Point spawn = new Point();
	public BattleScene battle;
	public BattleController battleControl;
	public SoundPlayer soundPlayer;
	public boolean victoryFlag;
	public boolean nextTurnPending;
	public boolean menuActive;
	public boolean battleRunning;
	public boolean hintsOn = true;
	public Object saveTool = LEGEND;
	private String message;
	private int messageTimer;

	/** A map point. */
	public static class Point {
		public int x;
		public int y;
	}

	public GameWorld() {
		// The newest scene becomes GameWorld.game. The battle controller is built after that, with
		// this scene as its owner.
		game = this;
		battleControl = new BattleController(this);
	}

	/** Shows the field (after the title or a battle) with the scene's music. */
	public void enterField() {
		battleRunning = false;
		playBgm();
	}

	public void stopBgm() {
		if (soundPlayer != null)
			soundPlayer.stop();
	}

	/** Remembers what plays (GameState.currentMusic, currentMusicLoops) and plays it if music is on. */
	public void playMusic(String path, boolean loop) {
		// These are recorded before the checks below, so the wanted track is known even while
		// music is off or the path is empty.
		GameState.currentMusic = path;
		GameState.currentMusicLoops = loop;
		if (!GameMIDlet.self.playMusic || path == null || path.equals(""))
			return;
		// One player per scene is reused, and load closes whatever it played before.
		if (soundPlayer == null)
			soundPlayer = new SoundPlayer();
		soundPlayer.load(path);
		// This must come after load, which resets the count to -1 (endless), so looping music
		// needs no call here.
		if (!loop)
			soundPlayer.setLoop(1);
		soundPlayer.play();
	}

	public void playBgm() {
		playMusic(GameState.bgMusic, true);
	}

	/** In battle the text shows in the battle's title bar; on the field below the status. */
	public void showMessage(String text) {
		if (battleRunning && battle != null) {
			battle.floatingMessage = text;
			battle.messageShowing = true;
			battle.messageTimer = 30;
		} else {
			message = text;
			// messageTimer drops by one per drawField call, so a field message stays for 30 draws.
			messageTimer = 30;
		}
	}

	public void drawField(Graphics g) {
		int w = GameState.screenWidth;
		int h = TextUtil.font.getHeight() + 4;
		g.setColor(0x204020);
		g.fillRect(0, 0, GameEngine.canvas.getWidth(), GameEngine.canvas.getHeight());
		g.setFont(TextUtil.font);
		g.setColor(0xFFFFFF);
		Role r = GameState.roles[0];
		String[] lines = {"场景 " + GameState.currentScene, r.name + "  等级 " + r.stats[0],
				"HP " + r.stats[3] + "/" + r.stats[4] + "  MP " + r.stats[5] + "/" + r.stats[6],
				"金钱 " + GameState.money, "位置 " + r.posX + "," + r.posY + "  步数 " + steps};
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 4, 4 + i * h, Graphics.TOP | Graphics.LEFT);
		if (messageTimer > 0) {
			messageTimer--;
			g.setColor(0xFFCC00);
			g.drawString(message, w / 2, 8 + lines.length * h, Graphics.TOP | Graphics.HCENTER);
		}
		if (hintsOn) {
			g.setColor(0xC0E0C0);
			// saveTool must hold a String[] while hintsOn is set, or this cast throws.
			String[] legend = (String[]) saveTool;
			for (int i = 0; i < legend.length; i++)
				g.drawString(legend[i], 4, GameState.screenHeight - (legend.length - i) * h, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void keyPressed(int key) {
		// During a battle every key goes to the battle controller, so none of the field keys below
		// apply.
		if (battleRunning) {
			battleControl.keyPressed(key);
			return;
		}
		switch (key) {
			case Canvas.UP -> step(0, -1);
			case Canvas.DOWN -> step(0, 1);
			case Canvas.LEFT -> step(-1, 0);
			case Canvas.RIGHT -> step(1, 0);
			case Canvas.FIRE -> GameEngine.ui.menu.open();
			case '1' -> GameEngine.ui.menu.openShop(1);
			case '3' -> GameEngine.ui.menu.openShop(2);
			case '7' -> GameEngine.ui.menu.openShop(3);
			case '9' -> GameEngine.ui.menu.openShop(4);
			case '0' -> GameEngine.ui.menu.openCraft();
			case '*' -> GameEngine.ui.menu.openRoster(1);
			case '#' -> GameEngine.ui.menu.openRoster(2);
			case '5' -> GameEngine.ui.menu.openCatalogue();
			// Any other key, the back key included, does nothing on the field.
			default -> {
			}
		}
	}

	/** One step of the leader; afterwards the battle controller rolls for an encounter. */
	private void step(int dx, int dy) {
		Role r = GameState.roles[0];
		r.posX += dx * WALK;
		r.posY += dy * WALK;
		steps++;
		// The encounter roll happens only after the position and the step count are updated.
		battleControl.onStep();
	}
}
