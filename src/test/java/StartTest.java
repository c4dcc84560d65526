import static org.junit.Assert.*;

import java.io.InputStreamReader;
import java.util.Properties;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

/**
 * The start: GameMIDlet reads config.txt, keyset.txt, scene.txt and
 * role.txt, and the title's new game builds the team of team.txt in scene 1 of scene.txt.
 */
public class StartTest {

	/** Back to the title from wherever other tests left the game, on the event thread. */
	static void title() {
		// The test may start from a booted game or from a fresh one, so it boots first.
		Emulator.boot();
		Display.getDisplay(GameMIDlet.self).callSerially(() -> {
			// The menu and any battle that an earlier test left running are cleared before the
			// title is shown.
			GameEngine.ui.menu.mainPanel.visible = false;
			GameEngine.canvas.scene.battleRunning = false;
			GameEngine.canvas.showTitle();
		});
		// callSerially only queues the block, so the test waits two frames before relying on what
		// it changed.
		Emulator.frames(2);
	}

	@Test
	public void startReadsConfigSceneAndKeys() throws Exception {
		Emulator.boot();
		// config.txt: screenWidth=240, screenHeight=320, allowMusic=1, cutImg=1, cutMapImg=0, no modelName
		assertEquals(240, GameState.screenWidth);
		assertEquals(320, GameState.screenHeight);
		GameMIDlet m = GameMIDlet.self;
		assertTrue(m.allowMusic && m.cutImg && !m.cutMapImg);
		assertNull(m.modelName);
		// loadSceneConfig ran after the screen size was known: width 240 >= 176 sets extraIds {5, 7}
		assertArrayEquals(new byte[]{5, 7}, GameState.extraIds);
		// scene.txt: default=1 and its battleMusic section; role.txt: roleName and roleBody rows
		assertEquals(1, GameState.defaultScene);
		assertEquals("/music/battle.wav", GameState.battleMusic);
		assertEquals("/music/lose.wav", GameState.loseMusic);
		assertEquals(80, GameState.winVolume);
		assertArrayEquals(new String[]{"冯天", "林雪", "石虎"}, GameState.roleNames);
		assertArrayEquals(new String[]{"/role/body3.png", "16", "24"}, GameState.roleBodies[2]);

		// keyset.txt holds MicroEmulator's codes, the KeyState defaults: scramble them and let the
		// start's loadGameConfig read them back from the file.
		Properties keys = new Properties();
		keys.load(new InputStreamReader(StartTest.class.getResourceAsStream("/txt/keyset.txt"), "UTF-8"));
		Display.getDisplay(m).callSerially(() -> {
			// These five keys get a value that keyset.txt does not hold. Reading the file's codes
			// back then proves that loadGameConfig reread them.
			KeyState.keyUp = KeyState.keyOk = KeyState.softKeyLeft = KeyState.softKeyRight = KeyState.key7 = 99;
			GameState.loadGameConfig();
		});
		Emulator.frames(2);
		byte[] read = {KeyState.keyUp, KeyState.keyDown, KeyState.keyLeft, KeyState.keyRight, KeyState.keyOk,
				KeyState.softKeyLeft, KeyState.softKeyRight, KeyState.key0, KeyState.key1, KeyState.key7};
		String[] names = {"上", "下", "左", "右", "确定", "左软", "右软", "0", "1", "7"};
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], Byte.parseByte(keys.getProperty(names[i])), read[i]);
		// raw code -> logical key (no modelName: the soft keys are not swapped)
		assertEquals(Canvas.UP, GameEngine.logicalKey(KeyState.keyUp));
		assertEquals(Canvas.RIGHT, GameEngine.logicalKey(KeyState.keyRight));
		assertEquals(Canvas.FIRE, GameEngine.logicalKey(KeyState.keyOk));
		assertEquals(Canvas.FIRE, GameEngine.logicalKey(KeyState.softKeyLeft));
		assertEquals(Keys.KEY_CODE_BACK, GameEngine.logicalKey(KeyState.softKeyRight));
		assertEquals('7', GameEngine.logicalKey(KeyState.key7));
		// Digit and '#' codes that keyset.txt does not map pass through as they are.
		assertEquals('5', GameEngine.logicalKey('5'));
		assertEquals('#', GameEngine.logicalKey('#'));
		// An unmapped raw code gives 0.
		assertEquals(0, GameEngine.logicalKey(-20));
	}

	@Test
	public void newGameFromTheTitle() {
		title();
		Emulator.press(-5); // an earlier game, left hurt and rich: none of it may survive a new game
		title();
		// stats[3] is the HP that team.txt sets to 120, so a value of 1 surviving would show the
		// old role was kept.
		GameState.roles[0].stats[3] = 1;
		// team.txt gives 200, so 9999 left over would show the old money was kept.
		GameState.money = 9999;
		Emulator.press(-6); // the left soft key confirms 新游戏
		assertFalse(GameEngine.canvas.titleShown);
		assertFalse(GameEngine.canvas.scene.battleRunning);
		// team.txt: the team is role 1 (冯天); baseInfo 8=18 attack, 11=5 magic defense, 4=120 HP;
		// equip 1=1 木剑 (equipEffect 1,4: weapon +4), 3=4 布衣 (3,3: armour +3); skill 1=1, 2=4 (雨露)
		assertEquals(1, GameState.roles.length);
		Role r = GameState.roles[0];
		assertEquals("冯天", r.name);
		assertTrue(r.isLeader);
		assertEquals(120, r.stats[3]);
		assertEquals(18 + 4, r.getAttack());
		assertEquals(5 + 3, r.getMagicDefense());
		assertEquals("雨露", r.skills[1].name);
		// item: rows {id, count}; bag: 1=2 2=3 3= 4=5 5=6,7, the Equip rows aligned with the ids
		short[][] items = {{1, 3}, {2, 2}, {3, 1}, {5, 2}, {6, 1}, {7, 1}};
		assertEquals(items.length, GameState.items.length);
		for (int i = 0; i < items.length; i++)
			assertArrayEquals(items[i], GameState.items[i]);
		byte[][] bag = {{2}, {3}, null, {5}, {6, 7}};
		for (int i = 0; i < 5; i++) {
			assertArrayEquals(bag[i], GameState.bagItemIds[i]);
			// The null row 3= is skipped here and checked on its own below.
			for (int j = 0; bag[i] != null && j < bag[i].length; j++)
				assertEquals(bag[i][j], GameState.bagItems[i][j].equipId);
		}
		assertNull(GameState.bagItems[2]);
		assertEquals(200, GameState.money);
		// scene.txt default=1: phaseAll=竹林, sceneEnemy 1=1,1,1,2,2,3, sceneEnemyCount 1=2,
		// music 1=/music/scene1.wav (the field plays it), battleBack 1=bg1
		assertEquals("竹林", GameState.currentScene);
		assertArrayEquals(new byte[]{1, 1, 1, 2, 2, 3}, GameState.sceneEnemies);
		assertEquals(2, GameState.enemyCount);
		assertEquals("/music/scene1.wav", GameState.currentMusic);
		assertEquals("bg1", GameState.battleBack);
	}
}
