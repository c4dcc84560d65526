import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The screens the field opens with number keys, from a new game
 * (team.txt: money 200; items 草药 x3, 晨露 x2, 还魂露 x1, 兽皮 x2, 铁矿 x1, 玉符 x1; weapon bag {铁剑}).
 * Prices from item.txt, equip.txt and shop.txt.
 */
public class ShopTest {
	static final int D = -2, R = -4, OK = -5, BACK = -7;

	static void keys(int... raw) {
		MenuTest.keys(raw);
	}

	@Test
	public void buyTakesThePriceAndShortMoneyChangesNothing() {
		MenuTest.newGame();
		// Number keys are sent as their character codes; '1' opens itemShop1.
		keys('1', R, R, OK, OK); // itemShop1 row 1: 草药, itemBuyPrice 10, two
		assertEquals(200 - 20, GameState.money);
		assertEquals(3 + 2, GameState.countItem(1));
		// 4 * 60 = 240 is more than the 180 left, so neither money nor count changes.
		keys(D, D, R, R, R, R, OK, OK); // row 3: 还魂露 at 60, four cost 240 > 180
		assertEquals(180, GameState.money);
		assertEquals(1, GameState.countItem(3));
		keys(BACK, '7', R, OK, OK); // equipShop1 row 1: 铁剑, equipBuyPrice 80, to the weapon row
		assertEquals(100, GameState.money);
		MenuTest.weaponBag(2, 2);
	}

	@Test
	public void sellUpToTheCountHeldAndNotForSale() {
		MainPanel p = MenuTest.newGame();
		// Four R presses, but the quantity stops at 3: 3 * 5 = 15.
		keys('3', R, R, R, R, OK, OK); // 草药: quantity stops at the 3 held, itemSellPrice 5
		assertEquals(200 + 3 * 5, GameState.money);
		assertEquals(0, GameState.countItem(1));
		// A sell price of 0 never reaches the confirm phase, so 玉符 stays.
		keys(D, D, D, D, R, OK); // the sold-out row is gone: row 5 is 玉符, sell price 0
		assertEquals(0, p.confirmPhase);
		assertEquals(1, GameState.countItem(7));
		assertEquals(215, GameState.money);
		// 215 + 40 = 255; the weapon row ends up empty.
		keys(BACK, '9', R, OK, OK); // the first bag equip: 铁剑, equipSellPrice 40
		assertEquals(255, GameState.money);
		MenuTest.weaponBag();
	}

	@Test
	public void craftYieldsTheTableResultOrKeepsTheMaterials() {
		MainPanel p = MenuTest.newGame();
		keys('0', OK, D, OK); // 草药 + 晨露: compoundItem 1=1,2,4 gives 回元散
		assertEquals(4, p.craftResultItem);
		assertEquals(2, GameState.countItem(1));
		assertEquals(1, GameState.countItem(2));
		assertEquals(1, GameState.countItem(4));
		// A failed craft keeps both materials.
		keys(OK, OK, D, D, OK); // again: 草药 + 还魂露 has no row: 合成失败
		assertEquals(3, p.craftState);
		assertEquals(0, p.craftResultItem + p.craftResultEquip);
		assertEquals(2, GameState.countItem(1));
		assertEquals(1, GameState.countItem(3));
		keys(OK, D, D, D, OK, D, OK); // 兽皮 + 铁矿: compoundEquip 1=5,6,9 gives 皮甲 (armour, row 3)
		assertEquals(9, p.craftResultEquip);
		assertEquals(1, GameState.countItem(5));
		assertEquals(0, GameState.countItem(6));
		assertArrayEquals(new byte[]{9}, GameState.bagItemIds[2]);
		assertEquals(9, GameState.bagItems[2][0].equipId);
	}

	@Test
	public void aCandidateJoinsAndLeaves() {
		MenuTest.newGame();
		keys('*', D, OK, OK); // candidates 林雪, 石虎 (role.txt roles not in the team); 石虎 joins
		assertArrayEquals(new byte[]{1, 3}, GameState.teamIds);
		assertEquals(3, GameState.roles[1].roleId);
		assertEquals(2, GameState.getBattleRoles().length);
		// Opening the list again rebuilds it, so 石虎 is gone and only 林雪 is left.
		keys('*'); // the list is rebuilt without him
		assertEquals(1, GameState.reserveRoles.length);
		assertEquals(2, GameState.reserveRoles[0].roleId);
		keys(BACK, '#', OK, OK); // members other than roles 1 and 2 may leave: 石虎
		assertArrayEquals(new byte[]{1}, GameState.teamIds);
		assertEquals(1, GameState.roles.length);
	}
}
