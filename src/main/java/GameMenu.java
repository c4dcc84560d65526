import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menu owner (GameEngine.ui.menu): opens and closes the MainPanel screens and turns the
 * logical keys into their moves. The party menu is states 1 to 9; the field opens the shop (10),
 * the roster (11, details 13), crafting (12) and the skill catalogue (15); the title opens the
 * about and version pages (9, subMode 1 and 2). Navigation inside the party menu follows
 * MainPanel's navigationTable: moveToSubScreen is the confirm move, moveToPrevScreen the back move.
 */
public class GameMenu {
	private static final int OK = Canvas.FIRE;
	private static final int BACK = Keys.KEY_CODE_BACK;
	private static final String[] SHOP_TITLES = {"购买物品", "出售物品", "购买装备", "出售装备"};
	public MainPanel mainPanel;
	private String message;
	private int messageTimer;

	public GameMenu() {
		this.mainPanel = new MainPanel();
	}

	/**
	 * Shows text in a bar over the menu for about 30 frames.
	 */
	public void showMessage(String text) {
		this.message = text;
		// About 1.5 seconds at the frame loop's 50 ms sleep.
		this.messageTimer = 30;
	}

	public void open() {
		this.mainPanel.subMode = 0;
		// useItemOn leaves -1 when the last item was used; the item screen indexes with it.
		this.mainPanel.equipSelection = 0;
		show(1);
	}

	public boolean isOpen() {
		return this.mainPanel.visible;
	}

	public void draw(Graphics g) {
		this.mainPanel.drawScreen(g);
		if (this.messageTimer > 0) {
			this.messageTimer--;
			int y = GameState.screenHeight / 2 - 10;
			MainPanel.drawTitleBar(g, 0, y);
			g.setColor(0);
			g.drawString(this.message, GameState.screenWidth / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * shopType: 1 buy items, 2 sell items, 3 buy equipment, 4 sell equipment (itemShop1 /
	 * equipShop1 of shop.txt).
	 */
	public void openShop(int shopType) {
		MainPanel p = this.mainPanel;
		p.shopType = (byte) shopType;
		// Shops start on the first page.
		p.shopIndex = 1;
		p.title = SHOP_TITLES[shopType - 1];
		p.listSelection = p.quantity = p.confirmPhase = 0;
		// The item table is loaded before the entries are built from it.
		GameState.loadItemTable();
		p.refreshShopEntries();
		show(10);
	}

	public void openCraft() {
		MainPanel p = this.mainPanel;
		p.loadCompoundTables();
		p.title = "合成";
		p.craftSelection = p.craftResultItem = p.craftResultEquip = 0;
		show(12);
	}

	/**
	 * actionMode 1: the roles of role.txt not in the team may join; 2: members other than roles 1
	 * and 2 may leave (MainPanel.enterScreenState lists them).
	 */
	public void openRoster(int actionMode) {
		MainPanel p = this.mainPanel;
		p.actionMode = (byte) actionMode;
		p.title = actionMode == 1 ? "招募队友" : "队友离队";
		p.charIndex = 0;
		p.rosterRoleIds = null;
		// Cleared so the roster screen rebuilds its list on entry.
		GameState.reserveRoles = null;
		// The loop runs only for mode 1; mode 2 leaves rosterRoleIds null. Role ids run from 1 to
		// roleNames.length.
		for (int id = 1; actionMode == 1 && id <= GameState.roleNames.length; id++) {
			if (!TextUtil.containsByte(GameState.teamIds, id))
				p.rosterRoleIds = TextUtil.appendByte(p.rosterRoleIds, id);
		}
		show(11);
	}

	public void openCatalogue() {
		this.mainPanel.listIndex = 0;
		show(15);
	}

	/**
	 * subMode 1 about, 2 version. Opened from the title, which stays shown under the menu.
	 */
	public void openAbout(int subMode) {
		this.mainPanel.subMode = (byte) subMode;
		show(9);
	}

	public void keyPressed(int key) {
		MainPanel p = this.mainPanel;
		Role[] party = p.party;
		// Other keys give 0, so move leaves the cursor where it is.
		int dx = key == Canvas.LEFT ? -1 : key == Canvas.RIGHT ? 1 : 0;
		int dy = key == Canvas.UP ? -1 : key == Canvas.DOWN ? 1 : 0;
		switch (p.screenState) {
			case 1 -> {
				if (key == BACK) close();
				else if (key == OK) p.moveToNextScreen();
				else if (dx < 0) p.selectPrevItem();
				else if (dx > 0) p.selectNextItem();
			}
			case 2 -> {
				if (key == BACK) p.moveToPrevScreen();
				else p.partyIndex = (byte) move(p.partyIndex, dx, party.length);
			}
			case 3 -> {
				if (key == BACK) p.moveToPrevScreen();
				else if (key == OK) p.moveToSubScreen();
				else p.partyIndex = (byte) move(p.partyIndex, dy, party.length);
			}
			case 4 -> {
				if (key == BACK) p.moveToPrevScreen();
				else if (p.skillIndexes != null) {
					// A grid move: with 3 columns DOWN moves by 3, and a move off the grid is
					// refused.
					p.selectedIndex = (byte) move(p.selectedIndex, dx + dy * p.skillColumns, p.skillIndexes.length);
					Skill s = party[p.partyIndex].skills[p.selectedIndex];
					// Only skills marked 1 in mapSkills can be used on the map; OK on any other
					// does nothing.
					if (key == OK && GameState.mapSkills[s.id - 1] == 1) {
						if (party[p.partyIndex].stats[5] < s.getMpCost(s.level)) {
							showMessage("魔法不足");
						} else {
							p.selectedTargets = new byte[]{p.partyIndex};
							p.moveToSubScreen();
						}
					}
				}
			}
			case 5 -> {
				if (key == BACK) p.moveToPrevScreen();
				else if (key == OK) {
					p.useHealingSkill(p.skillIndexes[p.selectedIndex]);
					p.moveToSubScreen();
				} else if (GameState.skillRanges[p.skillIndexes[p.selectedIndex] - 1] == 1)
					p.selectedTargets[0] = (byte) move(p.selectedTargets[0], dy, party.length);
			}
			case 6 -> {
				if (key == BACK) p.moveToPrevScreen();
				else if (GameState.items != null) {
					p.equipSelection = (byte) move(p.equipSelection, dx + dy * p.itemColumns, GameState.items.length);
					if (key == OK) {
						p.selectedTargets = new byte[]{0};
						p.moveToSubScreen();
					}
				}
			}
			case 7 -> {
				if (key == BACK) p.moveToPrevScreen();
				else if (key == OK) {
					// Row [0] of an items entry is the item id passed on.
					p.useItemOn(new Role[]{party[p.selectedTargets[0]]}, GameState.items[p.equipSelection][0]);
					p.moveToSubScreen();
				} else p.selectedTargets[0] = (byte) move(p.selectedTargets[0], dy, party.length);
			}
			case 8 -> {
				if (p.subView == 6) {
					if (key == BACK) p.moveToPrevScreen();
					else if (key == OK) {
						p.subView = 7;
						p.slotIndex = 0;
					} else if (dx != 0) {
						p.partyIndex = (byte) move(p.partyIndex, dx, party.length);
						p.refreshSlotItems();
					} else p.attrIndex = (byte) move(p.attrIndex, dy, 5);
				} else {
					if (key == BACK) p.subView = 6;
					else if (key == OK) {
						p.swapEquip();
						p.subView = 6;
					} else p.slotIndex = (byte) move(p.slotIndex, dy, p.slotItems[p.attrIndex] == null ? 1 : p.slotItems[p.attrIndex].length + 1);
				}
			}
			case 9 -> {
				// Any key closes the about and version pages.
				if (p.subMode == 1 || p.subMode == 2) {
					close();
				} else if (p.subMode == 3) {
					if (key == BACK) p.subMode = 0;
					else if (key == OK) {
						if (GameState.saveGame(GameState.saveNames[p.progressSelection])) {
							p.saveShown = true;
							p.saveTimer = 20;
							// The store is made after the first save so the title offers continue.
							if (!GameState.hasSaveFile())
								GameState.ensureSaveStore();
						}
					} else p.progressSelection = (byte) move(p.progressSelection, dy, GameState.saveNames.length);
				} else if (key == BACK) {
					p.moveToPrevScreen();
				} else if (key == OK) {
					// The rows are told apart by their text, since the music and hint rows come
					// and go (MainPanel.enterScreenState, case 9).
					String row = p.menuItems[p.menuSelection];
					if (row.equals("储存进度")) {
						p.subMode = 3;
						p.progressSelection = 0;
					} else if (row.equals("音乐开关")) {
						GameMIDlet.self.playMusic = !GameMIDlet.self.playMusic;
						if (GameMIDlet.self.playMusic)
							GameEngine.canvas.scene.playMusic(GameState.currentMusic, GameState.currentMusicLoops);
						else
							GameEngine.canvas.scene.stopBgm();
					} else if (row.equals("贴示开关")) {
						GameMIDlet.self.engine.sceneHost.hintsOn = !GameMIDlet.self.engine.sceneHost.hintsOn;
					} else if (row.equals("离开游戏")) {
						close();
						GameEngine.canvas.showTitle();
					}
				} else p.menuSelection = (byte) move(p.menuSelection, dy, p.menuItems.length);
			}
			case 10 -> {
				boolean selling = p.shopType == 2 || p.shopType == 4;
				if (key == BACK) {
					if (p.confirmPhase == 1) p.confirmPhase = 0;
					else close();
				} else if (p.shopEntries != null && p.confirmPhase == 1) {
					// Toggles between yes (1) and no (0).
					if (dx != 0) p.confirmYes = (byte) (1 - p.confirmYes);
					else if (key == OK) {
						p.confirmPhase = 0;
						// purchaseSelected does nothing when the money is short: say so.
						if (p.confirmYes == 1 && selling) p.sellSelected();
						else if (p.confirmYes == 1 && GameState.money < p.shopEntries[p.listSelection][1] * p.quantity) showMessage("金钱不足");
						else if (p.confirmYes == 1) p.purchaseSelected();
					}
				} else if (p.shopEntries != null) {
					// Price 0 marks an item the shop will not buy.
					if (key == OK && selling && p.quantity > 0 && p.shopEntries[p.listSelection][1] == 0) {
						showMessage("非卖品");
					} else if (key == OK && p.quantity > 0) {
						p.confirmPhase = 1;
						p.confirmYes = 1;
					} else if (dy != 0) {
						p.listSelection = (byte) move(p.listSelection, dy, p.shopEntries.length);
						// The quantity starts again at 0 on every new row.
						p.quantity = 0;
					} else {
						// Up to 99 when buying, up to the count held when selling.
						p.quantity = (byte) move(p.quantity, dx, selling ? p.heldCounts[p.listSelection] + 1 : 100);
					}
				}
			}
			case 11 -> {
				if (key == BACK) close();
				else if (GameState.reserveRoles != null) {
					p.charIndex = (byte) move(p.charIndex, dy, GameState.reserveRoles.length);
					if (key == OK) p.moveToSubScreen();
				}
			}
			case 12 -> {
				if (key == BACK) {
					close();
				} else if (p.craftState == 3) {
					// Any key after a result starts a new pick.
					p.craftSelection = 0;
					p.enterScreenState();
				} else if (p.craftList != null) {
					p.craftSelection = (byte) move(p.craftSelection, dy, p.craftList.length);
					if (key == OK && p.craftState == 1) {
						p.craftHighlightA = p.craftSelection;
						p.craftState = 2;
					} else if (key == OK && p.craftSelection != p.craftHighlightA) {
						p.craftHighlightB = p.craftSelection;
						int a = p.craftList[p.craftHighlightA][0];
						int b = p.craftList[p.craftHighlightB][0];
						p.craftResultItem = recipe(p.compoundItems, a, b);
						// An item recipe takes precedence; the equipment table is only searched
						// when none matches.
						p.craftResultEquip = p.craftResultItem > 0 ? 0 : recipe(p.compoundEquips, a, b);
						if (p.craftResultItem > 0 || p.craftResultEquip > 0) {
							// Materials are used only when a recipe matches; state 3 shows the
							// result either way.
							GameState.removeItem(a, 1);
							GameState.removeItem(b, 1);
							if (p.craftResultItem > 0) GameState.addItem(p.craftResultItem, 1);
							else GameState.addEquipToBag(p.craftResultEquip);
						}
						p.craftState = 3;
					}
				}
			}
			case 13 -> {
				// Read before the key is checked, so reserveRoles must be set on this screen.
				Role r = GameState.reserveRoles[p.charIndex];
				if (key == BACK) p.moveToPrevScreen();
				else if (key == OK) {
					if (p.actionMode == 1) GameState.addRoleToTeam(r);
					else GameState.removeRole(p.rosterRoleIds[p.charIndex]);
					close();
				} else if (r.skills != null)
					p.selectedIndex = (byte) move(p.selectedIndex, dx + dy * p.skillColumns, r.skills.length);
			}
			case 15 -> {
				if (key == BACK) close();
				else p.listIndex = (byte) move(p.listIndex, dx + dy * p.itemColumns, GameState.skillNames.length);
			}
		}
	}

	private void show(int state) {
		// The party is refreshed on every open, so screens see members joined since.
		this.mainPanel.party = GameState.roles;
		this.mainPanel.screenState = (byte) state;
		this.mainPanel.enterScreenState();
		// Screen 2 for the party menu, 3 for the others.
		ScreenRouter.showScreen(state == 1 ? 2 : 3);
		// Visible only after the state is entered.
		this.mainPanel.visible = true;
	}

	/**
	 * Also clears the roster's lists, so the next visit rebuilds them.
	 */
	private void close() {
		this.mainPanel.visible = false;
		this.messageTimer = 0;
		GameState.reserveRoles = null;
		this.mainPanel.rosterRoleIds = null;
	}

	/**
	 * A cursor move by d (one step, or a row of a grid), kept inside 0..n-1.
	 */
	private static int move(int sel, int d, int n) {
		// With n = 5, sel 4 and d 1 give 5, which is refused, so it stays 4.
		return sel + d >= 0 && sel + d < n ? sel + d : sel;
	}

	/**
	 * The result id of the compoundItem / compoundEquip row {material a, material b, result}
	 * that takes the two materials in either order, or 0.
	 */
	private static byte recipe(byte[][] table, int a, int b) {
		for (int i = 0; table != null && i < table.length; i++) {
			// Null rows are skipped; the first match wins.
			if (table[i] != null && ((table[i][0] == a && table[i][1] == b) || (table[i][0] == b && table[i][1] == a)))
				return table[i][2];
		}
		return 0;
	}
}
