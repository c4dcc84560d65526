import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * The party menu played with keys from a new game. Expected numbers come
 * from the shipped tables: team.txt gives role 1 (冯天) max HP 120, MP 30, attack 18, weapon 木剑,
 * skills 冯家刀 and 雨露, items 草药 x3, 晨露 x2, 还魂露 x1, ..., weapon bag {铁剑} and money 200.
 */
public class MenuTest {
	static final int U = -1, D = -2, R = -4, OK = -5, BACK = -7;

	static void keys(int... raw) {
		for (int k : raw)
			Emulator.press(k);
	}

	/** From wherever other tests left the game: back to the title, then 新游戏. */
	static MainPanel newGame() {
		Emulator.boot();
		GameEngine e = GameEngine.canvas;
		// Closes up to eight levels of open menus before checking for a battle or the title.
		for (int i = 0; i < 8 && e.menu.isOpen(); i++)
			keys(BACK);
		if (e.scene.battleRunning)
			e.showTitle(); // no key leaves a battle at once; new game ends it
		else if (!e.titleShown)
			system(menu(9), "离开游戏");
		for (int i = 0; i < 4 && e.titleShown; i++) {
			keys(BACK, OK); // BACK: the slot list back to the first row
			if (e.menu.isOpen())
				keys(BACK, U); // about or version was selected
		}
		assertFalse(e.titleShown);
		return e.menu.mainPanel;
	}

	/** Opens the party menu's screen for the given state through the top command bar. */
	static MainPanel menu(int state) {
		MainPanel p = GameEngine.ui.menu.mainPanel;
		if (!GameEngine.ui.menu.isOpen())
			keys(OK);
		// OK opens the selected command; otherwise BACK and R move one command right. Only states
		// within five moves are reached, and assertEquals catches the rest.
		for (int i = 0; i < 5 && p.screenState != state; i++) {
			keys(OK);
			if (p.screenState != state)
				keys(BACK, R);
		}
		assertEquals(state, p.screenState);
		return p;
	}

	/** Moves to the system menu row with this text and confirms it. */
	static void system(MainPanel p, String row) {
		// The row must exist and lie within four moves; indexOf gives -1 for an unknown text, and
		// the loop then confirms whatever row it stopped on.
		int i = Arrays.asList(p.menuItems).indexOf(row);
		for (int k = 0; k < 4 && p.menuSelection != i; k++)
			keys(p.menuSelection < i ? D : U);
		keys(OK);
	}

	/** Bag row 0 (weapons) holds these ids, in bagItemIds and in the parallel bagItems alike (an empty row is null). */
	static void weaponBag(int... ids) {
		// A null row counts as empty, as it does after the last equip leaves it.
		assertEquals(ids.length, GameState.bagItemIds[0] == null ? 0 : GameState.bagItemIds[0].length);
		assertEquals(ids.length, GameState.bagItems[0] == null ? 0 : GameState.bagItems[0].length);
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], GameState.bagItemIds[0][i]);
			assertEquals(ids[i], GameState.bagItems[0][i].equipId);
		}
	}

	@Test
	public void rainDewHealsAHurtMemberAndCostsMp() {
		newGame();
		Role r = GameState.roles[0];
		r.stats[3] = 50;
		r.stats[5] = 7;
		MainPanel p = menu(3);
		keys(OK, OK); // 冯天's skills; 冯家刀 has mapSkill 0
		assertEquals(4, p.screenState);
		keys(R, OK); // 雨露 needs 8 MP: 魔法不足
		assertEquals(4, p.screenState);
		assertEquals(7, r.stats[5]);
		r.stats[5] = 30;
		keys(OK, OK); // 雨露 on 冯天
		assertEquals(1, p.screenState);
		// 50 + 120 * 30 / 100 = 86 HP.
		assertEquals(50 + 120 * 30 / 100, r.stats[3]); // skillDamage 30 (% of max HP) at level 1
		assertEquals(30 - 8, r.stats[5]); // skillMP 8
	}

	@Test
	public void herbHealsAndItsCountDrops() {
		newGame();
		Role r = GameState.roles[0];
		r.stats[3] = 50;
		menu(6);
		keys(OK, OK); // the first item, 草药, on 冯天
		assertEquals(120, r.stats[3]); // +200, capped at max HP 120
		assertEquals(2, GameState.countItem(1));
	}

	@Test
	public void equipAndUnequipKeepTheBagAligned() {
		newGame();
		Role r = GameState.roles[0];
		menu(8);
		keys(OK, D, OK); // weapon slot, bag row 1: 铁剑 replaces 木剑, which goes to the bag
		assertEquals(2, r.equipIds[0]);
		// 18 + 8 = 26; 木剑's 4 no longer counts.
		assertEquals(18 + 8, r.getAttack()); // equipEffect 2 = 1,8
		weaponBag(1);
		keys(OK, OK); // row 0: unequip
		assertEquals(0, r.equipIds[0]);
		assertEquals(18, r.getAttack());
		weaponBag(1, 2);
	}

	@Test
	public void saveToSlotTwoAndContinueRestoresTheParty() {
		MainPanel p = newGame();
		Role r = GameState.roles[0];
		menu(6);
		keys(OK, OK); // one 草药 used: 2 left
		menu(8);
		keys(OK, D, OK, BACK); // 铁剑 equipped
		r.stats[3] = 77;
		r.posX = 12;
		// A copy is taken because the load replaces these values; it is compared after Continue.
		int[] stats = r.stats.clone();
		system(menu(9), "储存进度");
		keys(D, OK); // slot 2
		assertTrue(p.saveShown);
		keys(BACK);
		system(p, "离开游戏");
		assertTrue(GameEngine.canvas.titleShown);
		keys(D, OK, D, OK); // 继续游戏, 进度2
		assertFalse(GameEngine.canvas.titleShown);
		// Read again after loading instead of using the reference held from before the save.
		r = GameState.roles[0];
		assertArrayEquals(new byte[]{1}, GameState.teamIds);
		assertArrayEquals(stats, r.stats);
		assertEquals(2, r.equipIds[0]);
		assertEquals(26, r.getAttack());
		assertEquals(2, r.skills.length);
		weaponBag(1);
		assertEquals(2, GameState.countItem(1));
		assertEquals(200, GameState.money);
		assertEquals(12, r.posX);
	}
}
