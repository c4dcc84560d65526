import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * Starts battles from the field, turns the player's keys into BattleScene's command round and
 * ends battles: a win goes back to the field, a defeat through the SMS revive screen.
 * <p>
 * Keys (logical keys; confirm = FIRE, back = Keys.KEY_CODE_BACK), read only once the intro is over:
 * <pre>
 * battleState 1, menuIndex 0   left/right: command (攻击 技能 物品 等待 自动); confirm: choose it
 *                menuIndex 1   arrows: enemy; confirm: attack it; back: commands
 *                menuIndex 2   arrows: skill; confirm: take it (enough MP); back: commands
 *                menuIndex 21  arrows: target (single-target skills); confirm; back: skills
 *                menuIndex 3   arrows: item; confirm: take it; back: commands
 *                menuIndex 31  arrows: party member; confirm; back: items
 * battleState 2, 3             any key: stops auto battle after this round
 * battleState 4, 5             confirm: next victory / defeat message
 * battleState 6                confirm: 购买 (SMS revive); back: 离开
 * </pre>
 */
public class BattleController {
	private GameWorld world;
	private Random random = new Random();

	public BattleController(GameWorld world) {
		this.world = world;
	}

	/** After a field step: the scene's enemies are met at encounterRate percent. */
	public void onStep() {
		// nextInt(100) gives 0 to 99, so encounterRate 0 never starts a battle and 100 or more
		// starts one on every step.
		if (GameState.sceneEnemies != null && random.nextInt(100) < GameState.encounterRate) {
			startBattle();
		}
	}

	/** A new battle against the scene's enemy pool; false when there is no party or no pool. */
	public boolean startBattle() {
		Role[] roles = GameState.getBattleRoles();
		if (roles == null) return false;
		BattleScene battle = new BattleScene();
		battle.roles = roles;
		battle.presetEnemyIds = null;
		// The battle is set on the world before canLoad and withdrawn again when canLoad fails.
		world.battle = battle;
		if (!battle.canLoad()) {
			world.battle = null;
			return false;
		}
		// battleRunning is raised before the loader starts, so paint routes to the battle while it
		// loads; the loader clears both on failure.
		world.battleRunning = true;
		battle.startLoader();
		return true;
	}

	/** Each frame before drawBattle: runs the round the keys asked for (nextTurn reads files). */
	public void tick() {
		// Called from paint on the canvas thread, so key handling only raises nextTurnPending and
		// never runs a round itself.
		if (world.nextTurnPending && world.battle != null) {
			world.battle.nextTurn();
		}
	}

	public void keyPressed(int key) {
		BattleScene b = world.battle;
		// Keys are ignored during the intro and while a round is pending, so one press cannot ask
		// for two rounds.
		if (b == null || b.introPhase != 1 || world.nextTurnPending) return;
		switch (b.battleState) {
		case 1:
			commandKey(b, b.roles[b.activeRoleIndex], key);
			break;
		case 2:
		case 3:
			b.autoBattle = false;
			break;
		case 4:
			// Each confirm moves on one message; the confirm after the last one ends the battle.
			if (key == Canvas.FIRE && ++b.winMessageIndex >= b.winMessages.length) {
				endBattle(b, true);
			}
			break;
		case 5:
			if (key == Canvas.FIRE && ++b.loseMessageIndex >= b.loseMessages.length) {
				b.battleState = 6;
			}
			break;
		case 6:
			if (key == Canvas.FIRE) {
				if (SmsBilling.purchase()) {
					for (int i = 0; i < b.roles.length; i++) {
						// After a purchase every role's stats[3] takes stats[4], so none counts as
						// fallen, and a round is asked for.
						b.roles[i].stats[3] = b.roles[i].stats[4];
					}
					world.nextTurnPending = true;
				} else {
					endBattle(b, false);
					// The message is shown after endBattle has released the battle.
					world.showMessage("短信购买未成功");
				}
			} else if (key == Keys.KEY_CODE_BACK) {
				endBattle(b, false);
			}
			break;
		default:
			break;
		}
	}

	private void commandKey(BattleScene b, Role r, int key) {
		boolean back = key == Keys.KEY_CODE_BACK;
		boolean fire = key == Canvas.FIRE;
		switch (b.menuIndex) {
		case 0:
			if (key == Canvas.LEFT) {
				b.selectPreviousMenu();
			} else if (key == Canvas.RIGHT) {
				b.selectNextMenu();
			} else if (fire) {
				command(b, r);
			}
			break;
		case 1:
			if (fire) {
				nextRole(b);
			} else if (back) {
				b.menuIndex = 0;
			} else {
				r.targets[0] = cycle(b.getAliveEnemies(), r.targets[0], key);
			}
			break;
		case 2:
			if (fire) {
				chooseSkill(b, r);
			} else if (back) {
				b.menuIndex = 0;
			} else {
				// move never wraps; the skill picked follows the cursor so confirm takes the
				// highlighted one.
				b.selectedSkillIndex = (byte) move(b.selectedSkillIndex, r.usableSkills.length, b.skillColumns, key);
				r.chosenSkillIndex = b.selectedSkillIndex;
			}
			break;
		case 21:
			if (fire) {
				nextRole(b);
			} else if (back) {
				b.menuIndex = 2;
			} else if (r.targets.length == 1) {
				// A code below 10 is a party index, so the cursor cycles the party; otherwise it
				// cycles the living enemies.
				r.targets[0] = cycle(r.targets[0] < 10 ? party(b) : b.getAliveEnemies(), r.targets[0], key);
			}
			break;
		case 3:
			if (fire) {
				r.chosenItem = b.selectedItemIndex;
				r.actionMode = 2;
				// The item first targets the acting role; menu 31 lets the player pick another
				// member.
				r.targets = new byte[]{b.activeRoleIndex};
				b.menuIndex = 31;
			} else if (back) {
				b.menuIndex = 0;
			} else {
				b.selectedItemIndex = (byte) move(b.selectedItemIndex, b.itemList.length, b.itemColumns, key);
			}
			break;
		case 31:
			if (fire) {
				nextRole(b);
			} else if (back) {
				b.menuIndex = 3;
			} else {
				r.targets[0] = cycle(party(b), r.targets[0], key);
			}
			break;
		default:
			break;
		}
	}

	/** Confirm on the command bar: 0 attack, 1 skill, 2 item, 3 wait, 4 auto. */
	private void command(BattleScene b, Role r) {
		// A fallen or paused role (its title says so) gets no orders.
		if (r.stats[3] <= 0 || r.stats[33] > 0) {
			nextRole(b);
			return;
		}
		switch (b.menuCursor) {
		case 0:
			r.actionMode = 0;
			// Starts on the first living enemy; the list must not be empty here.
			r.targets = new byte[]{b.getAliveEnemies()[0]};
			b.menuIndex = 1;
			break;
		case 1:
			if (r.usableSkills == null) {
				world.showMessage("没有可用的技能");
				// break leaves menuIndex at 0, so the command bar stays open.
				break;
			}
			b.selectedSkillIndex = 0;
			r.chosenSkillIndex = 0;
			b.menuIndex = 2;
			break;
		case 2:
			if (b.itemList == null) {
				world.showMessage("没有可用的物品");
				break;
			}
			b.menuIndex = 3;
			break;
		case 3:
			r.actionMode = 3;
			r.targets = new byte[]{b.activeRoleIndex};
			nextRole(b);
			break;
		case 4:
			b.autoBattle = true;
			// Auto mode runs the round at once, without asking the remaining roles.
			b.autoRound = true;
			world.nextTurnPending = true;
			break;
		default:
			break;
		}
	}

	/** Takes the highlighted skill when the MP suffices and sets the targets its type calls for. */
	private void chooseSkill(BattleScene b, Role r) {
		Skill skill = r.usableSkills[r.chosenSkillIndex];
		if (r.stats[5] < skill.getMpCost(skill.level)) {
			world.showMessage("气不足");
			return;
		}
		r.actionMode = 1;
		// battleSkillIds are counted from 1; the GameState tables from 0, so id 3 reads
		// skillRanges[2].
		int id = r.battleSkillIds[r.chosenSkillIndex] - 1;
		// Range 1 is one target; every other value takes the whole side.
		boolean all = GameState.skillRanges[id] != 1;
		if (GameState.skillTypes[id] == 1) {
			// Type 1 aims at the party, types 2 and 3 at the living enemies.
			r.targets = all ? party(b) : new byte[]{b.activeRoleIndex};
		} else if (GameState.skillTypes[id] == 2 || GameState.skillTypes[id] == 3) {
			byte[] alive = b.getAliveEnemies();
			r.targets = all ? alive : new byte[]{alive[0]};
		} else {
			// A skill without a target kind acts on its user.
			r.targets = new byte[]{b.activeRoleIndex};
			nextRole(b);
			return;
		}
		b.menuIndex = 21;
	}

	/** The role has its orders: the next living, unpaused role gets the menu, or the round runs. */
	private void nextRole(BattleScene b) {
		b.menuIndex = 0;
		int slot = b.currentRoleSlot + 1;
		// Fallen roles (stats[3] <= 0) and paused ones (stats[33] > 0) are skipped, as in command.
		while (slot < b.roleOrder.length && (b.roles[b.roleOrder[slot]].stats[3] <= 0 || b.roles[b.roleOrder[slot]].stats[33] > 0)) {
			slot++;
		}
		if (slot < b.roleOrder.length) {
			b.currentRoleSlot = (byte) slot;
			b.activeRoleIndex = b.roleOrder[slot];
			b.menuCursor = 0;
		} else {
			// No role left to ask: the round runs on the next tick.
			world.nextTurnPending = true;
		}
	}

	/** Won: back to the field. Lost: half the money, full HP/MP, the revive scene. */
	private void endBattle(BattleScene b, boolean won) {
		// The battle is released before the world lets go of it, while it can still be reached.
		b.releaseBattle();
		world.battle = null;
		world.battleRunning = false;
		if (!won) {
			GameState.halveMoney();
			// A defeat returns to the revive scene; a win keeps the scene the battle started in.
			GameState.loadScene(GameState.liveBackScene);
		}
		world.playBgm();
	}

	/** Party target codes: every role index. */
	private static byte[] party(BattleScene b) {
		byte[] codes = new byte[b.roles.length];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = (byte) i;
		}
		return codes;
	}

	/** Left/up: the previous code of the list, right/down: the next, wrapping. */
	private static byte cycle(byte[] codes, byte current, int key) {
		int step = key == Canvas.LEFT || key == Canvas.UP ? -1 : key == Canvas.RIGHT || key == Canvas.DOWN ? 1 : 0;
		// When current is not in the list, at stays 0 and the move starts from the first code.
		int at = 0;
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] == current) at = i;
		}
		// Adding codes.length keeps the index non-negative: at 0, step -1 over 3 codes gives 2.
		return codes[(at + step + codes.length) % codes.length];
	}

	/** Grid move: left/right by one, up/down by a row; a move off the grid stays put. */
	private static int move(int selected, int count, int columns, int key) {
		int to = selected;
		if (key == Canvas.LEFT) to--;
		else if (key == Canvas.RIGHT) to++;
		else if (key == Canvas.UP) to -= columns;
		else if (key == Canvas.DOWN) to += columns;
		// A move off the grid is refused, not wrapped: with 5 skills in 2 columns, DOWN from 4
		// would reach 6 and stays at 4.
		return to >= 0 && to < count ? to : selected;
	}
}
