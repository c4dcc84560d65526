import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Battles met by a step on the field and played with keys, through
 * BattleController into BattleScene. Each test starts a new game from the title; the scene's pool
 * (GameState.sceneEnemies / enemyCount, scene.txt data) is narrowed to one enemy and encounterRate
 * set to 100, so the first step meets it. New game, team.txt role 1: HP 120, MP 30, attack
 * 18 + 木剑 4 (equip.txt 1=1,4) = 22, defense 6, speed 10; money 200.
 */
public class BattleTest {
	private static final int LEFT = -3, RIGHT = -4, OK = -5;
	private int rate;
	private short liveBack;

	@Before
	public void newGame() {
		Emulator.boot();
		// Both are saved because meet() and the revive test change them; GameState is static and
		// shared by every test class in this JVM.
		rate = GameState.encounterRate;
		liveBack = GameState.liveBackScene;
		// The reset runs through callSerially, on the display's event thread, so the frame loop
		// never sees a half-cleared scene; frames(2) lets it run before OK is pressed.
		Display.getDisplay(GameMIDlet.self).callSerially(() -> {
			GameWorld w = GameEngine.canvas.scene;
			GameEngine.ui.menu.mainPanel.visible = false;
			w.battleRunning = false;
			w.battle = null;
			w.nextTurnPending = false;
			GameEngine.canvas.showTitle();
		});
		Emulator.frames(2);
		Emulator.press(OK); // 新游戏
		assertFalse(GameEngine.canvas.titleShown);
		// Music is on so that the currentMusic assertions follow the battle tracks.
		GameMIDlet.self.playMusic = true;
	}

	@After
	public void restore() {
		GameState.encounterRate = rate;
		GameState.liveBackScene = liveBack;
		// Cleared so a later test never gets a revive that is already paid.
		SmsBilling.setPaidForTest(false);
	}

	/** 山贼 (enemy.txt enemy2: exp 12, gold 20, drops 晨露 / 铁矿) beaten by auto battle. */
	@Test
	public void victoryGivesSpoilsAndLevelUp() {
		BattleScene b = meet(2);
		round(b, LEFT, OK); // command 4 自动: normal attacks every round to the end
		assertEquals(4, b.battleState);
		assertEquals("/music/win.wav", GameState.currentMusic); // scene.txt win=
		// OK pages through the win messages until the battle closes; the 60-press bound turns a
		// stuck battle into a failed assertNull instead of a hang.
		for (int i = 0; i < 60 && GameEngine.canvas.scene.battleRunning; i++)
			Emulator.press(OK);
		assertNull(GameEngine.canvas.scene.battle);
		assertEquals("/music/scene1.wav", GameState.currentMusic); // scene.txt music 1=
		Role r = GameState.roles[0];
		// exp 0 + 12 >= 10 (team.txt baseInfo 3): level 2, next 10 + (2 * (2 + 1))^2 = 46
		assertEquals(2, r.stats[0]);
		assertEquals(12, r.stats[1]);
		assertEquals(46, r.stats[2]);
		// levelup.txt role1: hp +20, mp +6, attack +3; a level-up fills HP and MP
		assertEquals(140, r.stats[4]);
		assertEquals(140, r.stats[3]);
		assertEquals(36, r.stats[5]);
		assertEquals(21, r.stats[7]);
		// 风霜 (6) from enemySkill 2=6, 冰刃封 (3) from levelSkill 2==3
		assertTrue(TextUtil.contains(r.skillIds, 6) && TextUtil.contains(r.skillIds, 3));
		assertEquals(200 + 20, GameState.money);
		// a drop announced is one more in the pack (team.txt: 晨露 x2)
		boolean dew = Arrays.asList(b.winMessages).contains("获得晨露");
		// Drops are random, so the expected count follows whether the message was shown.
		assertEquals(dew ? 3 : 2, GameState.countItem(2));
	}

	/** Lost, the revive purchase refused: half the money, full HP/MP, the revive scene. */
	@Test
	public void defeatRefusedReviveHalvesMoney() {
		GameState.liveBackScene = 2;
		BattleScene b = loseToWolf();
		Emulator.press(OK); // 购买: the stand-in answers unpaid
		assertFalse(GameEngine.canvas.scene.battleRunning);
		assertNull(GameEngine.canvas.scene.battle);
		assertEquals(200 / 2, GameState.money);
		assertEquals(120, b.roles[0].stats[3]);
		assertEquals(30, b.roles[0].stats[5]);
		assertEquals("村庄", GameState.currentScene); // scene.txt scene2File phaseAll
	}

	/** A paid revive (set by this test) refills HP and the battle goes on, money kept. */
	@Test
	public void paidReviveResumesBattle() {
		BattleScene b = loseToWolf();
		SmsBilling.setPaidForTest(true);
		Emulator.press(OK);
		assertTrue(until(() -> ready(b), 100));
		assertTrue(GameEngine.canvas.scene.battleRunning);
		assertEquals(120, b.roles[0].stats[3]);
		assertEquals(200, GameState.money);
	}

	/** 冯家刀 (skill.txt 1: power 15, MP 6) on 野狼 (enemy.txt enemy1: HP 40, defense 4). */
	@Test
	public void skillDamageAndMpCost() {
		BattleScene b = meet(1);
		round(b, RIGHT, OK, OK, OK); // 技能, first skill, the one enemy
		// Power 15 + attack 22 - defense 4 = 33 damage, which leaves 40 - 33 = 7 HP.
		assertEquals(40 - (15 + 22 - 4), b.enemyStats[0][0]);
		assertEquals(30 - 6, b.roles[0].stats[5]);
		assertEquals(1, b.roles[0].usableSkills[0].exp); // one training point per use
	}

	/** With MP 5 below 冯家刀's 6 the skill is refused: the skill list stays, no round runs. */
	@Test
	public void skillRefusedWithoutMp() {
		GameState.roles[0].stats[5] = 5;
		BattleScene b = meet(1);
		Emulator.press(RIGHT);
		Emulator.press(OK);
		Emulator.press(OK);
		assertEquals(2, b.menuIndex);
		assertFalse(GameEngine.canvas.scene.nextTurnPending);
		assertEquals(5, b.roles[0].stats[5]);
	}

	/** 晨露 (item.txt 2: MP +50, used up) on the one member, chosen from the battle item list. */
	@Test
	public void itemInBattle() {
		GameState.roles[0].stats[5] = 0;
		BattleScene b = meet(1);
		round(b, RIGHT, RIGHT, OK, RIGHT, OK, OK); // 物品, 2nd of 草药 晨露 还魂露, member 1
		assertEquals(30, b.roles[0].stats[5]); // 0 + 50, capped at max MP 30
		assertEquals(2 - 1, GameState.countItem(2)); // team.txt: 晨露 x2
	}

	/** 等待, then 野狼 attacks: 12 (enemy.txt enemy1) - defense 6 + 0..5; a miss takes nothing. */
	@Test
	public void enemyTurnAttacks() {
		BattleScene b = meet(1);
		Role r = b.roles[0];
		// 野狼 can miss, so rounds repeat up to 8 times until HP first drops; stopping on that hit
		// keeps the loss to a single attack.
		for (int i = 0; i < 8 && r.stats[3] == 120; i++)
			round(b, LEFT, LEFT, OK);
		int loss = 120 - r.stats[3];
		assertTrue("loss " + loss, loss >= 12 - 6 && loss <= 12 - 6 + 5);
		assertEquals(40, b.enemyStats[0][0]); // waiting did not attack
	}

	/** With 1 HP the party waits until 野狼 hits; returns the battle on the revive screen. */
	private static BattleScene loseToWolf() {
		GameState.roles[0].stats[3] = 1;
		BattleScene b = meet(1);
		for (int i = 0; i < 8 && b.battleState == 1; i++)
			round(b, LEFT, LEFT, OK); // 等待
		// 5 is the defeat message; the OK below moves on to the revive prompt (6).
		assertEquals(5, b.battleState);
		assertEquals("/music/lose.wav", GameState.currentMusic); // scene.txt lose=
		Emulator.press(OK); // the defeat message
		assertEquals(6, b.battleState);
		return b;
	}

	/** One step meets the enemy of enemy.txt id alone; returns the battle once its commands open. */
	private static BattleScene meet(int id) {
		GameState.sceneEnemies = new byte[]{(byte) id};
		GameState.enemyCount = 1;
		GameState.encounterRate = 100;
		// RIGHT is a field step; with rate 100 it always meets the enemy.
		Emulator.press(RIGHT);
		BattleScene b = GameEngine.canvas.scene.battle;
		assertNotNull(b);
		// The intro must finish (introPhase 1) before command keys take effect.
		assertTrue(until(() -> b.introPhase == 1 && ready(b), 300));
		assertEquals(1, b.enemyStats.length);
		return b;
	}

	/** Presses one command round's keys and waits until the round is over (commands, won or lost). */
	private static void round(BattleScene b, int... keys) {
		for (int k : keys)
			Emulator.press(k);
		// 3000 frames leaves room for auto battle to reach its end; battleState 4 (won) and 5
		// (lost) also end the wait.
		assertTrue(until(() -> ready(b) || b.battleState >= 4, 3000));
	}

	private static boolean ready(BattleScene b) {
		return b.battleState == 1 && !GameEngine.canvas.scene.nextTurnPending;
	}

	/**
	 * Polls once per frame and checks again at the end, so a condition met on the last frame still
	 * counts.
	 */
	private static boolean until(BooleanSupplier done, int frames) {
		for (int i = 0; i < frames && !done.getAsBoolean(); i++)
			Emulator.frames(1);
		return done.getAsBoolean();
	}
}
