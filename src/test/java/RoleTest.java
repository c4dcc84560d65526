import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/**
 * The model: Role's stat getters over the stats[] columns, no level-up for free on the
 * skills and equipment GameState makes, and a role's training kept through a save to the
 * emulator's record store and a load.
 */
public class RoleTest {

	/** From wherever other tests left the game: the title, then 新游戏. */
	static void newGame() {
		StartTest.title();
		Emulator.press(-5);
		assertFalse(GameEngine.canvas.titleShown);
	}

	/** Base + equipment bonus + buff, per the column map in Role's comment. */
	@Test
	public void gettersAddTheirOwnColumns() {
		Role r = new Role();
		r.stats = new int[34];
		for (int i = 0; i < 31; i++)
			r.stats[i] = 1 << i; // every column its own bit: a wrong column shows in the sum
		assertEquals((1 << 7) + (1 << 13) + (1 << 21), r.getAttack());
		assertEquals((1 << 9) + (1 << 14), r.getDefense());
		assertEquals((1 << 8) + (1 << 16), r.getMagic());
		assertEquals((1 << 10) + (1 << 15), r.getMagicDefense());
		assertEquals((1 << 11) + (1 << 17), r.getSpeed());
		assertEquals((1 << 12) + (1 << 18) + (1 << 25), r.getDodgeRate());
	}

	/**
	 * BattleScene levels a skill or an equipment while exp >= nextExp; the equipment loop has no
	 * other stop. So what GameState makes starts below its next level, and Equip's threshold grows.
	 */
	@Test
	public void noLevelUpForFree() {
		newGame();
		for (int id = 1; id <= GameState.skillNames.length; id++) {
			Skill s = GameState.createSkill(id);
			assertTrue(s.name, s.exp == 0 && s.nextExp > 0);
		}
		Role r = GameState.roles[0];
		for (int i = 0; i < r.skills.length; i++)
			assertTrue(r.skills[i].name, r.skills[i].exp == 0 && r.skills[i].nextExp > 0);
		Equip[] made = {r.equips[0], GameState.bagItems[0][0], GameState.bagItems[4][1]}; // 木剑, 铁剑, 玉佩
		for (int i = 0; i < made.length; i++) {
			Equip e = made[i];
			assertTrue(e.name, e.exp == 0 && e.nextExp > 0);
			// Each level's threshold must be above the one before, up to maxEquipLevel.
			for (int level = 2, last = e.nextExp; level <= GameState.maxEquipLevel; level++) {
				e.level = (byte) level;
				assertTrue(e.name + " level " + level, e.getNextExp() > last);
				last = e.getNextExp();
			}
			// Back to level 1 so these shared objects stay as the new game made them.
			e.level = 1;
		}
	}

	/** At the model's level: GameState.saveGame, a reset, GameState.loadSaveSlot. */
	@Test
	public void savedRoleSurvivesSaveAndLoad() {
		newGame();
		boolean[] saved = new boolean[1];
		// Runs on the event thread so the frame loop never sees the reset state between save and
		// load; saved[] carries the result out of the lambda.
		Display.getDisplay(GameMIDlet.self).callSerially(() -> {
			Role r = GameState.roles[0];
			r.stats[0] = 7; // level
			r.stats[1] = 321; // exp
			r.stats[7] = 40; // base attack
			r.stats[3] = 55; // HP
			r.skills[1].level = 3; // 雨露
			r.skills[1].exp = 7;
			// the weapon bag's 铁剑 (equipEffect 2 = 1,8, addEquipEffect 2) into the weapon slot, at level 2
			Equip sword = GameState.bagItems[0][0];
			// Both bag rows change together so ids and Equip objects stay parallel; the 木剑 from
			// the slot becomes bag entry 1.
			GameState.bagItemIds[0] = new byte[]{1};
			GameState.bagItems[0] = new Equip[]{r.equips[0]};
			r.equipIds[0] = 2;
			r.equips[0] = sword;
			sword.level = 2;
			sword.exp = 5;
			GameState.money = 1234;
			saved[0] = GameState.saveGame(GameState.saveNames[0]);
			GameState.resetGameData();
			// Slot 0 is the one saved above under saveNames[0].
			GameState.saveSlot = 0;
			GameState.loadSaveSlot();
		});
		// Two frames for the serial call to run before the asserts.
		Emulator.frames(2);
		assertTrue(saved[0]);
		Role r = GameState.roles[0];
		assertEquals(1, GameState.roles.length);
		assertEquals(7, r.stats[0]);
		assertEquals(321, r.stats[1]);
		assertEquals(55, r.stats[3]);
		// Base 40 + equipEffect 8 + 2 from level 2 = 50.
		assertEquals(40 + 8 + 2, r.getAttack()); // the weapon bonus recomputed at level 2
		assertEquals(3, r.skills[1].level);
		assertEquals(7, r.skills[1].exp);
		assertEquals(3 * 3, r.skills[1].nextExp); // skillLevelUpNum 4=3, cumulative per level
		assertEquals(2, r.equipIds[0]);
		assertEquals(2, r.equips[0].level);
		assertEquals(5, r.equips[0].exp);
		assertArrayEquals(new byte[]{1}, GameState.bagItemIds[0]);
		assertEquals(1, GameState.bagItems[0][0].equipId);
		assertEquals(1234, GameState.money);
	}
}
