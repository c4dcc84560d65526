/*
 * Builds and draws the in-game menu: a row of five command icons along the top, and a set of
 * numbered screens below it (party, status, skills, items, equipment, system menu, shop, roster,
 * crafting and a skill list) chosen by screenState. Control always runs the same way: a navigation
 * method changes screenState, enterScreenState loads that screen's data and sets its panel
 * geometry, and drawScreen paints it each frame from shared fields such as the panel rectangles,
 * scrollOffset, the selection bytes and the static GameState tables. drawScreen skips screen
 * content while layoutReady is false, so enterScreenState must finish before content appears.
 * loadImages, called from the constructor, keeps each sprite either as a whole strip or as cut
 * frames, depending on GameMIDlet.self.cutImg, and every draw call picks the matching form. Every
 * method first compares a static guardToken with an entry of BuildCheck.tokens and returns with no
 * effect when they differ.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MainPanel {
	/**
	 * The whole digit strip, used when GameMIDlet.self.cutImg is false. In cutImg mode loadImages
	 * cuts it into whiteNumberFrames and then sets it to null, so draw code must read only the
	 * form its mode keeps. The same rule holds for each Image and Image[] pair below.
	 */
	private Image whiteNumber;
	/**
	 * Eleven 7x7 cells cut left to right from the strip, so cell k starts at x = 7k.
	 * TextUtil.drawNumberFrames takes this array with a 7 px advance.
	 */
	private Image[] whiteNumberFrames;
	private Image redNumber;
	/**
	 * Red digits, used in the equipment compare view to show how much a stat would drop.
	 */
	private Image[] redNumberFrames;
	private Image blueNumber;
	/**
	 * Blue digits, used in the equipment compare view to show how much a stat would rise.
	 */
	private Image[] blueNumberFrames;
	/**
	 * The five command icons, stored as one strip of 23x12 cells at 23 px steps, drawn along the
	 * top of screens 1 to 9.
	 */
	private Image infoCmdMenu;
	private Image[] infoCmdMenuFrames;
	/**
	 * Overlay drawn over the focused command while menuMode is 1. It uses the same 23 px cell
	 * layout as infoCmdMenu.
	 */
	private Image infoCmdSelectOn;
	private Image[] infoCmdSelectOnFrames;
	/**
	 * Overlay drawn over the focused command while menuMode is 2.
	 */
	private Image infoCmdSelectOff;
	private Image[] infoCmdSelectOffFrames;
	private Image lvIcon;
	private Image expIcon;
	/**
	 * Stat label art, loaded lazily on entering screens 2, 8 and 13. Screen 8 draws it as six
	 * 23x14 cells stacked at 14 px steps. Screens 2 and 13 draw it whole.
	 */
	private Image infoParams;
	/**
	 * Six 13x13 cells. Cells 0 to 4 head the five equip slot rows, and cell 5 is the icon for
	 * consumable items. Equip shop rows pick cell equipNameIds[id - 1] - 1.
	 */
	private Image equipIcon;
	private Image[] equipIconFrames;
	private Image arrowIcon;
	private Image[] arrowFrames;
	/**
	 * Three 13x13 cells, picked by skill type: type 2 uses cell 0, type 3 uses cell 1 and type 1
	 * uses cell 2.
	 */
	private Image skillIcon;
	private Image[] skillIconFrames;
	/**
	 * Cursor image, loaded only once. Most cursor draws anchor it TOP|RIGHT so that it sits just
	 * left of the row it marks.
	 */
	private Image cloudCursor;
	private Image cloudCursorAnchored;
	/**
	 * Three 7x7 cells. Cell 0 is drawn beside a stat gain, cell 1 beside a stat loss, and cell 2
	 * just before a held count.
	 */
	private Image addDelIcon;
	private Image[] addDelFrames;
	/**
	 * Loaded on first use by drawCoinBox and kept afterwards.
	 */
	private Image coinIcon;
	/**
	 * Loaded on first use by drawQiCounter and kept afterwards.
	 */
	private Image qiIcon;
	/**
	 * Copy of selectedItem taken by moveToNextScreen, which then switches on this copy to choose
	 * the target screen.
	 */
	private byte savedSelection;
	/**
	 * Focused command on the top row, always from 1 to 5. selectNextItem and selectPrevItem wrap
	 * it at both ends.
	 */
	private byte selectedItem;
	/**
	 * 1 while the command row has focus (screen 1), and 2 inside any other screen. It picks which
	 * overlay strip marks selectedItem.
	 */
	private byte menuMode;
	/**
	 * Current screen. 1 party overview, 2 member status, 3 member pick, 4 skill list, 5 skill
	 * target, 6 item list, 7 item target, 8 equipment, 9 system menu, 10 shop, 11 roster, 12
	 * crafting, 13 reserve member detail, 15 numbered skill list. Only states 1 to 9 show the
	 * command row.
	 */
	public byte screenState;
	/**
	 * Selected row in the screen 15 list. The list is laid out in itemColumns columns.
	 */
	public byte listIndex;
	/**
	 * View inside screen 9. 0 is the menu, 1 the wrapped about lines, 2 the version lines and 3
	 * the save slot list.
	 */
	public byte subMode;
	/**
	 * Header text drawn at the top of screens 10, 11 and 12. A null value draws nothing.
	 */
	public String title;
	/**
	 * Shop kind. 1 buys items at itemBuyPrices, 2 sells held items at itemSellPrices, 3 buys
	 * equips at equipBuyPrices, and 4 sells bag equips at equipSellPrices.
	 */
	public byte shopType;
	/**
	 * 0 shows the description of the selected entry. 1 replaces it with the total price prompt and
	 * the two-choice confirmation.
	 */
	public byte confirmPhase;
	/**
	 * With the value 1, the first of the two confirmation choices is highlighted and holds the
	 * cursor. Any other value selects the second choice.
	 */
	public byte confirmYes;
	/**
	 * How screen 11 fills the reserve. 1 recruits the ids already in rosterRoleIds. 2 first
	 * gathers the team ids other than 1 and 2.
	 */
	public byte actionMode;
	/**
	 * Row in the roster list, and the index into GameState.reserveRoles used by screens 11 and 13.
	 */
	public byte charIndex;
	/**
	 * Crafting phase. States 1 and 2 show the cursor and a pick prompt. State 3 reports
	 * craftResultItem, then craftResultEquip, or failure.
	 */
	public byte craftState;
	public byte craftSelection;
	/**
	 * Rows of {item id, count}. These are the same arrays as the matching GameState.items rows, so
	 * the counts follow the inventory.
	 */
	public short[][] craftList;
	public byte pendingCount;
	public byte tabIndex;
	/**
	 * Rows marked in a third colour in the crafting list. -1 marks nothing, and enterScreenState
	 * resets both on entering screen 12.
	 */
	public byte craftHighlightA;
	public byte craftHighlightB;
	/**
	 * Result ids for crafting state 3, both 1-based. An item result wins over an equip result, and
	 * both at 0 or below mean failure.
	 */
	public byte craftResultItem;
	public byte craftResultEquip;
	/**
	 * Tables parsed from the compoundItem and compoundEquip sections of item.txt by
	 * loadCompoundTables.
	 */
	public byte[][] compoundItems;
	public byte[][] compoundEquips;
	/**
	 * Navigation table used by moveToSubScreen and moveToPrevScreen. Each row holds a
	 * screenState, a key value and another screenState.
	 */
	private byte[][] navigationTable = null;
	/**
	 * drawScreen does nothing at all while this is false, not even the background.
	 */
	public boolean visible;
	/**
	 * Cleared at the start of enterScreenState and of every navigation step, and set at the end of
	 * enterScreenState. While it is false, drawScreen draws only the background and the command
	 * row.
	 */
	private boolean layoutReady;
	/**
	 * Either 0 or 3. It is added to cursor and arrow positions so that they bob.
	 */
	private byte bobOffset;
	/**
	 * In screens 2 and 13, the value 1 shows the stat and equipment panel. In screen 8, 6 means
	 * browsing slots and 7 means choosing a replacement from the sub panel.
	 */
	public byte subView;
	/**
	 * Selected skill, as an index into the shown member's skills. Screen 5 also reads it through
	 * skillIndexes.
	 */
	public byte selectedIndex;
	/**
	 * Skill ids of the current member, copied in screen 4. Screen 5 uses
	 * skillIndexes[selectedIndex] - 1 to index the skill name and range tables.
	 */
	public byte[] skillIndexes;
	/**
	 * Index into GameState.items, used by the item list and item target screens. useItemOn sets it
	 * to -1 once no items are left.
	 */
	public byte equipSelection;
	/**
	 * Equip slot row, from 0 to 4. It indexes the member's equipIds and equips, and the rows of
	 * slotItems and of the bag.
	 */
	public byte attrIndex;
	/**
	 * Row in the replacement sub panel. 0 is the fixed unequip entry, and k > 0 means
	 * slotItems[attrIndex][k - 1].
	 */
	public byte slotIndex;
	/**
	 * Per-slot lists of bag equips that the current member may wear, rebuilt by refreshSlotItems.
	 * A slot with no candidates stays null.
	 */
	public Equip[][] slotItems;
	/**
	 * System menu labels, built once on the first entry to screen 9. The music entry, when
	 * present, is row 1, and the hint entry follows it.
	 */
	public String[] menuItems;
	public byte menuSelection;
	public byte progressSelection;
	public byte shopIndex;
	/**
	 * Rows of {id, unit price} for the current shop. The id is 1-based into the item or equip
	 * tables that shopType selects.
	 */
	public int[][] shopEntries;
	/**
	 * Units to buy or sell. Totals are shopEntries[listSelection][1] * quantity, and both
	 * purchaseSelected and sellSelected reset it to 0.
	 */
	public byte quantity;
	/**
	 * Held count for each shopEntries row, always the same length as shopEntries after
	 * computeHeldCounts.
	 */
	public short[] heldCounts;
	public byte listSelection;
	/**
	 * Active members shown in screens 1 to 8. partyIndex and every selectedTargets entry index
	 * into it.
	 */
	public Role[] party;
	public byte partyIndex;
	/**
	 * Party indexes that receive a skill or item. The cursor is drawn beside each of them in
	 * screens 5 and 7.
	 */
	public byte[] selectedTargets;
	/**
	 * Clip saved before a scrolling panel narrows the clip, and restored afterwards so that later
	 * drawing is not cut off.
	 */
	private short savedClipX;
	private short savedClipY;
	private short savedClipW;
	private short savedClipH;
	/**
	 * Geometry of the main scrolling panel, set by enterScreenState for each screen. Screen 8 sets
	 * panelY and panelH again on every draw.
	 */
	private short panelX;
	private short panelY;
	private short panelW;
	private short panelH;
	/**
	 * Vertical translation applied to panel content. It starts at 0, only grows negative as rows
	 * scroll up, and changes in whole multiples of cellSize.
	 */
	private short scrollOffset;
	/**
	 * Geometry of the replacement list in screen 8. The width fits five glyphs, and the height
	 * fits three rows plus 6 px.
	 */
	private short subPanelX;
	private short subPanelY;
	private short subPanelW;
	private short subPanelH;
	/**
	 * Scroll offset for the sub panel, kept by the same rules as scrollOffset.
	 */
	private short subScrollOffset;
	/**
	 * While true, drawSaveBar shows the save confirmation image and counts saveTimer down once per
	 * frame.
	 */
	public boolean saveShown;
	public byte saveTimer;
	private Image saveBarOkIcon;
	/**
	 * Wrapped lines of the about text. Even lines are drawn highlighted and odd lines plain.
	 */
	private String[] aboutLines;
	private String[] versionLines;
	/**
	 * Vertical pitch, in pixels, between party rows in screens 1, 3, 5 and 7. The cursor y is
	 * computed with the same pitch.
	 */
	private byte rowSpacing = 50;
	/**
	 * Role ids listed in screen 11. Screen 11 assumes that GameState.reserveRoles has the same
	 * order.
	 */
	public byte[] rosterRoleIds;
	/**
	 * Columns in the skill grids, recomputed by enterScreenState as screenWidth /
	 * skillColumnWidth.
	 */
	public byte skillColumns = 2;
	/**
	 * Columns in the item grid and in the screen 15 list, recomputed as screenWidth /
	 * itemColumnWidth.
	 */
	public byte itemColumns = 2;
	/**
	 * Cell widths computed from the font in enterScreenState. They are 0 until the first call.
	 */
	private short skillColumnWidth = 0;
	private short itemColumnWidth = 0;
	private int pendingTick = 0;
	/**
	 * Colour passed to setColor for selected rows. It is the same value as the first colour
	 * literal given to TextUtil.drawColorText throughout.
	 */
	private int highlightColor = 14902310;
	/**
	 * Each guardToken is compared with BuildCheck.tokens at the index in its name. When they
	 * differ, the method that checks it returns at once.
	 */
	public static int guardToken8 = 14833;
	public static int guardToken9 = 11064;
	public static int guardToken10 = 28977;
	public static int guardToken11 = 42159;
	public static int guardToken12 = 50401;
	public static int guardToken13 = 11139;

	static {
		byte[][] levelTable = {
			new byte[0], {13, 14, 15, 16}, {13, 14, 15, 16, 17, 18, 19, 20},
			{13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24}
		};
	}
	
	/**
	 * Starts on screen 1 with focus on the command row and the first command selected, then builds
	 * the navigation table and loads the shared images.
	 */
	public MainPanel() {
		this.menuMode = 1;
		this.selectedItem = 1;
		this.screenState = 1;
		this.layoutReady = false;
		this.navigationTable = null;
		// Each row is {from state, key, to state}. For example, FIRE in state 3 goes to 4, and
		// BACK in state 4 goes to 3. A state with no row for a key leaves moveToSubScreen or
		// moveToPrevScreen without effect.
		this.navigationTable = new byte[15][];
		this.navigationTable[0] = new byte[]{2, Keys.KEY_CODE_BACK, 1};
		this.navigationTable[1] = new byte[]{3, Canvas.FIRE, 4};
		this.navigationTable[2] = new byte[]{4, Canvas.FIRE, 5};
		this.navigationTable[3] = new byte[]{5, Canvas.FIRE, 1};
		this.navigationTable[4] = new byte[]{5, Keys.KEY_CODE_BACK, 4};
		this.navigationTable[5] = new byte[]{4, Keys.KEY_CODE_BACK, 3};
		this.navigationTable[6] = new byte[]{3, Keys.KEY_CODE_BACK, 1};
		this.navigationTable[7] = new byte[]{6, Canvas.FIRE, 7};
		this.navigationTable[8] = new byte[]{7, Canvas.FIRE, 1};
		this.navigationTable[9] = new byte[]{7, Keys.KEY_CODE_BACK, 6};
		this.navigationTable[10] = new byte[]{6, Keys.KEY_CODE_BACK, 1};
		this.navigationTable[11] = new byte[]{8, Keys.KEY_CODE_BACK, 1};
		this.navigationTable[12] = new byte[]{9, Keys.KEY_CODE_BACK, 1};
		this.navigationTable[13] = new byte[]{11, Canvas.FIRE, 13};
		this.navigationTable[14] = new byte[]{13, Keys.KEY_CODE_BACK, 11};
		// Router screen 2 goes with screenState 1, and router screen 3 with every other state,
		// matching the choice in moveToSubScreen and moveToPrevScreen.
		ScreenRouter.showScreen(2);
		// Loads after the table is built. The cutImg choice made here fixes which form of each
		// sprite every draw call must use.
		loadImages();
	}
	
	/**
	 * Rebuilds slotItems, one row per equip slot, from the bag. If the current member has
	 * equipTypeFlags, only bag equips whose type is listed in equipTypeFlags are kept. A slot with no
	 * matching equip is left null rather than given an empty array, and draw code tests for that
	 * null.
	 */
	public final void refreshSlotItems() {
		// Reads party[partyIndex], so partyIndex must be valid before the call. Screen 8 entry
		// resets it to 0 first.
		if (guardToken11!=BuildCheck.tokens[11]) return;
		// A null equipTypeFlags means no restriction: every bag equip in each slot becomes a
		// candidate.
		if (this.party[this.partyIndex].equipTypeFlags == null) {
			// The row count comes from bagItemIds while the rows read come from bagItems, so both
			// bag arrays must have the same number of slots.
			this.slotItems = new Equip[GameState.bagItemIds.length][];
			for (int slot = 0; slot < this.slotItems.length; slot++) {
				Vector list = new Vector();
				for (int i = 0; GameState.bagItems[slot] != null && i < GameState.bagItems[slot].length; i++)
					list.addElement(GameState.bagItems[slot][i]);
				// An empty slot stays null. The screen 8 draw code tests for null before reading a
				// row.
				if (list.size() > 0) {
					this.slotItems[slot] = new Equip[list.size()];
					list.copyInto(slotItems[slot]);
				}
			}
		} else {
			this.slotItems = new Equip[GameState.bagItemIds.length][];
			for (int slot = 0; slot < this.slotItems.length; slot++) {
				Vector list = new Vector();
				for (int i = 0; GameState.bagItems[slot] != null && i < GameState.bagItems[slot].length; i++) {
					// Equip ids are 1-based, so id 4 reads equipTypes[3]. The equip is kept only
					// if that type appears in the member's flags.
					byte type = GameState.equipTypes[GameState.bagItemIds[slot][i] - 1];
					if (TextUtil.containsId(this.party[this.partyIndex].equipTypeFlags, type))
						list.addElement(GameState.bagItems[slot][i]);
				}
				if (list.size() > 0) {
					this.slotItems[slot] = new Equip[list.size()];
					list.copyInto(slotItems[slot]);
				}
			}
		}
	}
	
	public final void loadCompoundTables() {
		if (guardToken12!=BuildCheck.tokens[12]) return;
		// Reads the whole item.txt and passes the same text to both parsers, which pick out
		// sections that start at the given label and stop at "end".
		String cfg = TextUtil.loadText("/txt/item.txt");
		this.compoundItems = TextUtil.parseByteTable(cfg, "compoundItem:", "end", "=");
		this.compoundEquips = TextUtil.parseByteTable(cfg, "compoundEquip:", "end", "=");
	}
	
	/**
	 * Rebuilds shopEntries for shopType. Buy shops read a fixed id list from shop.txt, the item
	 * sell shop lists what GameState.items holds, and the equip sell shop lists each distinct bag
	 * equip once. It then refreshes heldCounts and keeps listSelection inside the list.
	 */
	public final void refreshShopEntries() {
		if (guardToken10!=BuildCheck.tokens[10]) return;
		// For item buy shops, a missing section gives ids == null, and shopEntries then keeps
		// whatever it held before.
		if (this.shopType == 1) {
			String cfg = TextUtil.loadText("/txt/shop.txt");
			// Builds the section label from shopIndex, so shopIndex 2 reads the section labelled
			// itemShop2:.
			short[] ids = TextUtil.parseShortList(cfg, new StringBuffer("itemShop").append(this.shopIndex).append(":").toString(), "end", "=");
			if (ids != null) {
				this.shopEntries = new int[ids.length][2];
				for (int i = 0; i < ids.length; i++) {
					this.shopEntries[i][0] = ids[i];
					// Ids are 1-based, so id 7 takes its price from itemBuyPrices[6].
					this.shopEntries[i][1] = GameState.itemBuyPrices[this.shopEntries[i][0] - 1];
				}
			}
		} else if (this.shopType == 3) {
			String cfg = TextUtil.loadText("/txt/shop.txt");
			// Equip buy shops work the same way, but use the equipShop section and the equip price
			// table.
			short[] ids = TextUtil.parseShortList(cfg, new StringBuffer("equipShop").append(this.shopIndex).append(":").toString(), "end", "=");
			if (ids != null) {
				this.shopEntries = new int[ids.length][2];
				for (int i = 0; i < ids.length; i++) {
					this.shopEntries[i][0] = ids[i];
					this.shopEntries[i][1] = GameState.equipBuyPrices[this.shopEntries[i][0] - 1];
				}
			}
		} else if (this.shopType == 2) {
			// Cleared first, so an empty inventory leaves shopEntries null and drawScreen stops
			// after the title bar.
			this.shopEntries = null;
			if (GameState.items != null) {
				this.shopEntries = new int[GameState.items.length][2];
				for (int i = 0; i < GameState.items.length; i++) {
					this.shopEntries[i][0] = GameState.items[i][0];
					// An id past the end of the sell price table keeps price 0. The shop footer
					// then adds a fixed suffix to that item's description.
					if ((GameState.items[i][0] - 1) < GameState.itemSellPrices.length)
						this.shopEntries[i][1] = GameState.itemSellPrices[GameState.items[i][0] - 1];
				}
			}
		} else if (this.shopType == 4) {
			// Cleared first, so a bag with no positive ids leaves shopEntries null.
			this.shopEntries = null;
			Vector list = new Vector();
			// Counts duplicate equip ids across all bag slots, so each id appears once in the
			// list. Ids 0 and below are skipped. For example, bag ids {3,3,5} give the pairs {3,2}
			// and {5,1}. Only the id is copied into shopEntries. The count is rebuilt by
			// computeHeldCounts.
			for (int i = 0; GameState.bagItemIds != null && i < GameState.bagItemIds.length; i++) {
				for (int j = 0; GameState.bagItemIds[i] != null && j < GameState.bagItemIds[i].length; j++) {
					if (GameState.bagItemIds[i][j] > 0) {
						boolean found = false;
						for (int k = 0; k < list.size(); k++) {
							short[] pair = (short[]) list.elementAt(k);
							if (pair[0] == GameState.bagItemIds[i][j]) {
								pair[1]++;
								found = true;
								break;
							}
						}
						if (!found) {
							list.addElement(new short[]{(short) GameState.bagItemIds[i][j], 1});
						}
					}
				}
			}
			if (list.size() > 0) {
				short[][] pairs = new short[list.size()][2];
				// Copies the {id, count} pairs out of the Vector. Only the ids are used after this
				// point.
				list.copyInto(pairs);
				this.shopEntries = new int[list.size()][2];
				for (int i = 0; i < list.size(); i++) {
					this.shopEntries[i][0] = pairs[i][0];
					// Sell price by 1-based equip id, so id 5 reads equipSellPrices[4].
					this.shopEntries[i][1] = GameState.equipSellPrices[this.shopEntries[i][0] - 1];
				}
			}
		}
		// Runs after every branch so heldCounts always has the same length as shopEntries.
		computeHeldCounts(this.shopEntries);
		// Keeps the cursor on a row that exists after the list shrinks. For example, length 3 with
		// listSelection 5 becomes 2.
		if (this.shopEntries != null && this.listSelection > (this.shopEntries.length - 1))
			this.listSelection = (byte) (this.shopEntries.length - 1);
	}
	
	/**
	 * Fills heldCounts. For item shops it uses the held count from GameState.items, or 0 when
	 * none are held. For equip shops it counts matching ids in the bag row chosen by
	 * equipNameIds[id - 1] - 1. A null entries array leaves heldCounts untouched.
	 */
	private void computeHeldCounts(int[][] entries) {
		// Rebuilds heldCounts from scratch each time, so it is always the same length as the
		// entries passed in.
		if (guardToken9!=BuildCheck.tokens[9]) return;
		if (entries == null) return;
		this.heldCounts = new short[entries.length];
		if (this.shopType == 1 || this.shopType == 2) {
			for (int i = 0; i < entries.length; i++) {
				// The inner loop does not stop at a match, so if an id appears in more than one
				// items row, the last row's count wins.
				for (int j = 0; GameState.items != null && j < GameState.items.length; j++) {
					if (GameState.items[j][0] == entries[i][0])
						this.heldCounts[i] = GameState.items[j][1];
				}
			}
			return;
		}
		// Equip counts come from one bag row only: the row that the equip's name id selects.
		if (this.shopType == 3 || this.shopType == 4) {
			this.heldCounts = new short[entries.length];
			for (int i = 0; i < entries.length; i++) {
				short count = 0;
				// equipNameIds is 1-based into the bag rows. For example, id 7 with
				// equipNameIds[6] = 3 scans bagItemIds[2]. The loop stops when that row is null,
				// which leaves the count at 0.
				for (int j = 0; GameState.bagItemIds != null && GameState.bagItemIds[GameState.equipNameIds[entries[i][0] - 1] - 1] != null && j < GameState.bagItemIds[GameState.equipNameIds[entries[i][0] - 1] - 1].length; j++) {
					if (GameState.bagItemIds[GameState.equipNameIds[entries[i][0] - 1] - 1][j] == entries[i][0])
						count++;
				}
				this.heldCounts[i] = count;
			}
		}
	}
	
	/**
	 * Loads each UI strip. In cutImg mode, each strip is cut into fixed-size frames and then
	 * dropped, so only one form of each sprite stays referenced. Cell sizes set here must match
	 * the regions that drawScreen passes to drawRegion in the other mode.
	 */
	private void loadImages() {
		if (guardToken13!=BuildCheck.tokens[13]) return;
		this.whiteNumber = TextUtil.loadImage("/sys/white_number_s.ps");
		// Eleven cells at a 7 px pitch, matching the 7 px advance that the number drawing helpers
		// use.
		if (GameMIDlet.self.cutImg) {
			this.whiteNumberFrames = new Image[11];
			for (int i = 0; i < 11; i++) {
				this.whiteNumberFrames[i] = Image.createImage(this.whiteNumber, i * 7, 0, 7, 7, Sprite.TRANS_NONE);
			}
			this.whiteNumber = null;
		}
		this.redNumber = TextUtil.loadImage("/sys/red_number_s.ps");
		if (GameMIDlet.self.cutImg) {
			this.redNumberFrames = new Image[11];
			for (int i = 0; i < 11; i++) {
				this.redNumberFrames[i] = Image.createImage(this.redNumber, i * 7, 0, 7, 7, Sprite.TRANS_NONE);
			}
			this.redNumber = null;
		}
		this.blueNumber = TextUtil.loadImage("/sys/blue_number_s.ps");
		if (GameMIDlet.self.cutImg) {
			this.blueNumberFrames = new Image[11];
			for (int i = 0; i < 11; i++) {
				this.blueNumberFrames[i] = Image.createImage(this.blueNumber, i * 7, 0, 7, 7, Sprite.TRANS_NONE);
			}
			this.blueNumber = null;
		}
		// The cursor is loaded only when missing, so it survives any later call of this method.
		if (this.cloudCursor == null) {
			this.cloudCursor = TextUtil.loadImage("/sys/cloudCursor.ps");
			// The anchored cursor is a horizontal mirror of the cloud image. It is kept in both
			// modes, and plain drawRegion calls use the same transform.
			this.cloudCursorAnchored = Image.createImage(this.cloudCursor, 0, 0, this.cloudCursor.getWidth(), this.cloudCursor.getHeight(), Sprite.TRANS_MIRROR);
		}
		this.infoCmdMenu = TextUtil.loadImage("/sys/info_command_menu.ps");
		// Five 23x12 cells, one for each command. drawScreen places cell i at x = (i + 1) *
		// spacing + i * 23.
		if (GameMIDlet.self.cutImg) {
			this.infoCmdMenuFrames = new Image[5];
			for (int i = 0; i < 5; i++) {
				this.infoCmdMenuFrames[i] = Image.createImage(this.infoCmdMenu, i * 23, 0, 23, 12, Sprite.TRANS_NONE);
			}
			this.infoCmdMenu = null;
		}
		this.infoCmdSelectOn = TextUtil.loadImage("/sys/info_command_select.ps");
		if (GameMIDlet.self.cutImg) {
			this.infoCmdSelectOnFrames = new Image[5];
			for (int i = 0; i < 5; i++) {
				this.infoCmdSelectOnFrames[i] = Image.createImage(this.infoCmdSelectOn, i * 23, 0, 23, 12, Sprite.TRANS_NONE);
			}
			this.infoCmdSelectOn = null;
		}
		this.infoCmdSelectOff = TextUtil.loadImage("/sys/info_command_select.ps");
		if (GameMIDlet.self.cutImg) {
			this.infoCmdSelectOffFrames = new Image[5];
			for (int i = 0; i < 5; i++) {
				this.infoCmdSelectOffFrames[i] = Image.createImage(this.infoCmdSelectOff, i * 23, 0, 23, 12, Sprite.TRANS_NONE);
			}
			this.infoCmdSelectOff = null;
		}
		this.lvIcon = TextUtil.loadImage("/sys/lv.ps");
		this.expIcon = TextUtil.loadImage("/sys/exp.ps");
		this.skillIcon = TextUtil.loadImage("/sys/skill_icon.ps");
		// Three 13x13 skill type icons.
		if (GameMIDlet.self.cutImg) {
			this.skillIconFrames = new Image[3];
			for (int i = 0; i < 3; i++) {
				this.skillIconFrames[i] = Image.createImage(this.skillIcon, i * 13, 0, 13, 13, Sprite.TRANS_NONE);
			}
			this.skillIcon = null;
		}
		this.equipIcon = TextUtil.loadImage("/sys/equip_icon.ps");
		// Six 13x13 cells: five equip slot icons and one item icon.
		if (GameMIDlet.self.cutImg) {
			this.equipIconFrames = new Image[6];
			for (int i = 0; i < 6; i++) {
				this.equipIconFrames[i] = Image.createImage(this.equipIcon, i * 13, 0, 13, 13, Sprite.TRANS_NONE);
			}
			this.equipIcon = null;
		}
		this.arrowIcon = TextUtil.loadImage("/sys/arrow.ps");
		if (GameMIDlet.self.cutImg) {
			// Frames 0 and 1 are the two strip cells (up arrow and down arrow, as used on scroll
			// hints). Frames 2 and 3 are cell 0 turned by 90 and by 270 degrees, used as
			// the next-member and previous-member arrows.
			this.arrowFrames = new Image[4];
			for (int i = 0; i < 2; i++) {
				this.arrowFrames[i] = Image.createImage(this.arrowIcon, i * 11, 0, 11, 7, Sprite.TRANS_NONE);
			}
			this.arrowFrames[2] = Image.createImage(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_ROT90);
			this.arrowFrames[3] = Image.createImage(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_ROT270);
			this.arrowIcon = null;
		}
		this.addDelIcon = TextUtil.loadImage("/sys/adddel.ps");
		// Three 7x7 markers: gain, loss and count.
		if (GameMIDlet.self.cutImg) {
			this.addDelFrames = new Image[3];
			for (int i = 0; i < 3; i++) {
				this.addDelFrames[i] = Image.createImage(this.addDelIcon, i * 7, 0, 7, 7, Sprite.TRANS_NONE);
			}
			this.addDelIcon = null;
		}
		TextUtil.loadImage("/sys/equip_using.ps");
	}
	
	/**
	 * Loads only portraits still null, so reopening a screen does not reload images that members
	 * already hold.
	 */
	private void loadPartyImages() {
		if (guardToken13!=BuildCheck.tokens[13]) return;
		// A null party is allowed and loads nothing.
		for (int i = 0; this.party != null && i < this.party.length; i++) {
			if (this.party[i].portrait == null)
				this.party[i].portrait = TextUtil.loadImage(this.party[i].faceName);
		}
	}
	
	/**
	 * Prepares the current screenState: it clears layoutReady, recomputes column widths from the
	 * font, loads that screen's data, resets its selections and sets its panel rectangle. Callers
	 * set screenState first and then call this method.
	 */
	public final void enterScreenState() {
		if (guardToken8!=BuildCheck.tokens[8]) return;
		System.gc();
		this.layoutReady = false;
		// Cell width is a 15 px icon margin, five glyph widths and 10 px. With 12 px glyphs that
		// is 85, so a 176 px screen gets 2 skill columns.
		this.skillColumnWidth = (short) (15 + TextUtil.font.stringWidth("字") * 5 + 10);
		this.skillColumns = (byte) (GameState.screenWidth / this.skillColumnWidth);
		// Cell width is 15 px, four glyph widths and 35 px of room for the count. With 12 px
		// glyphs that is 98, so a 176 px screen gets 1 item column.
		this.itemColumnWidth = (short) (15 + (TextUtil.font.stringWidth("字") << 2) + 35);
		this.itemColumns = (byte) (GameState.screenWidth / this.itemColumnWidth);
		switch (this.screenState) {
			case 1 -> loadPartyImages();
			// Member status: starts with the stat panel (subView 1) on the first member. Narrow
			// screens move the panel up to y 70.
			case 2 -> {
				if (this.infoParams == null)
					this.infoParams = TextUtil.loadImage("/sys/info_params.ps");
				this.subView = 1;
				this.selectedIndex = 0;
				this.partyIndex = 0;
				this.panelX = 10;
				if (GameState.screenWidth < 176)
					this.panelY = 70;
				else
					this.panelY = 80;
				this.panelW = (short) (GameState.screenWidth - 20);
				// Leaves 105 px of the screen height outside the panel.
				this.panelH = (short) (GameState.screenHeight - 105);
				this.scrollOffset = 0;
			}
			case 3 -> {
				loadPartyImages();
				this.partyIndex = 0;
				this.selectedIndex = 0;
			}
			// Copies the current member's skill ids for the target screen. A member with no skills
			// gets null, and the skill panel is then skipped.
			case 4 -> {
				loadPartyImages();
				if (this.party[this.partyIndex].skills != null) {
					this.skillIndexes = new byte[this.party[this.partyIndex].skills.length];
					for (int k = 0; k < this.party[this.partyIndex].skills.length; k++) {
						this.skillIndexes[k] = this.party[this.partyIndex].skills[k].id;
					}
				} else this.skillIndexes = null;
				this.panelX = 5;
				this.panelY = 80;
				this.panelW = GameState.screenWidth;
				// Rounds the height down to whole rows. For example, screen height 208 and
				// cellSize 16 give (208 - 125) / 16 * 16 = 80, which is 5 rows.
				this.panelH = (short) ((GameState.screenHeight - 125) / TextUtil.cellSize * TextUtil.cellSize);
				this.scrollOffset = 0;
			}
			case 5 -> loadPartyImages();
			case 6, 15 -> {
				// the item list loads its table first, then shares the skill list layout
				if (this.screenState == 6)
					GameState.loadItemTable();
				this.panelX = 10;
				this.panelY = 30;
				this.panelW = (short) (GameState.screenWidth - 20);
				this.panelH = (short) ((GameState.screenHeight - 64) / TextUtil.cellSize * TextUtil.cellSize);
				this.scrollOffset = 0;
			}
			case 7 -> loadPartyImages();
			// partyIndex must be reset before refreshSlotItems, because that method filters the
			// bag by party[partyIndex].
			case 8 -> {
				loadPartyImages();
				if (this.infoParams == null)
					this.infoParams = TextUtil.loadImage("/sys/info_params.ps");
				this.partyIndex = 0;
				this.attrIndex = 0;
				refreshSlotItems();
				this.subView = 6;
				this.panelX = 20;
				this.panelY = 116;
				this.panelW = GameState.screenWidth;
				// Slot list height in whole rows. The width and model checks below shrink it to
				// one row or to three rows.
				this.panelH = (short) ((GameState.screenHeight - 140) / TextUtil.cellSize * TextUtil.cellSize);
				if (GameState.screenWidth < 176)
					this.panelH = (short) (TextUtil.cellSize + 2);
				if (GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("K1"))
					this.panelH = (short) (TextUtil.cellSize * 3);
				this.scrollOffset = 0;
				this.subPanelW = (short) (TextUtil.font.stringWidth("字") * 5);
				this.subPanelH = (short) (TextUtil.cellSize * 3 + 6);
				// Sub panel x is right-aligned with a 5 px margin, but never more than 80.
				this.subPanelX = (short) (GameState.screenWidth - this.subPanelW - 5) > 80 ? (short) 80 : (short) (GameState.screenWidth - this.subPanelW - 5);
				if (GameState.screenWidth < 176)
					this.subPanelY = 112;
				else
					this.subPanelY = 134;
				// If the sub panel would reach into the bottom bar (one font line plus 4 px), it
				// moves to the top at y 18.
				if (this.subPanelY + this.subPanelH > GameState.screenHeight - (TextUtil.font.getHeight() + 4))
					this.subPanelY = 18;
				this.subScrollOffset = 0;
			}
			case 9 -> {
				// The about text is read and wrapped only once, to screenWidth - 10. Later entries
				// reuse the wrapped lines.
				if (this.aboutLines == null) {
					String about = TextUtil.loadText("/txt/about.txt");
					this.aboutLines = TextUtil.wrapText(TextUtil.extractSection(about, "staff:", "staffEnd"), "\r\n", GameState.screenWidth - 10);
					this.versionLines = TextUtil.wrapText(TextUtil.extractSection(about, "ver:", "verEnd"), "\r\n", GameState.screenWidth - 10);
				}
				// menuItems is built only once. Its length (2, 3 or 4) depends on allowMusic and
				// on whether a save tool exists. The draw code puts the music state at row 1 and
				// the hint state at row 2, or at row 1 when there is no music entry.
				if (GameMIDlet.self.allowMusic) {
					if (this.menuItems == null)
						if (GameMIDlet.self.engine.sceneHost.saveTool != null)
							this.menuItems = new String[]{"储存进度", "音乐开关", "贴示开关", "离开游戏"};
						else
							this.menuItems = new String[]{"储存进度", "音乐开关", "离开游戏"};
				} else if (this.menuItems == null)
					if (GameMIDlet.self.engine.sceneHost.saveTool != null)
						this.menuItems = new String[]{"储存进度", "贴示开关", "离开游戏"};
					else
						this.menuItems = new String[]{"储存进度", "离开游戏"};
			}
			case 10 -> {
				// Item shops load the item table and leave room below the list for the
				// description: 30 px, two text lines and 8 px.
				if (this.shopType == 1 || this.shopType == 2) {
					GameState.loadItemTable();
					this.panelX = 5;
					this.panelY = (short) (TextUtil.font.getHeight() + 8);
					this.panelW = (short) (GameState.screenWidth - 5);
					this.panelH = (short) ((GameState.screenHeight - (TextUtil.font.getHeight() + 8 + 30 + (TextUtil.font.getHeight() << 1) + 8)) / TextUtil.cellSize * TextUtil.cellSize);
					this.scrollOffset = 0;
				} else if (this.shopType == 3 || this.shopType == 4) {
					this.panelX = 5;
					this.panelY = (short) (TextUtil.font.getHeight() + 8);
					this.panelW = (short) (GameState.screenWidth - 5);
					this.panelH = (short) ((GameState.screenHeight - (this.panelY + (TextUtil.font.getHeight() << 1) + 8)) / TextUtil.cellSize * TextUtil.cellSize);
					this.scrollOffset = 0;
				}
			}
			case 11 -> {
				// Recruitment runs only while reserveRoles is null, so entering the screen again
				// does not recruit the same roles twice.
				if (this.actionMode == 1) {
					if (this.rosterRoleIds != null && GameState.reserveRoles == null) {
						for (int i = 0; i < this.rosterRoleIds.length; i++)
							GameState.recruitRole(this.rosterRoleIds[i]);
					}
				} else if (this.actionMode == 2 && GameState.reserveRoles == null) {
					for (int i = 0; GameState.teamIds != null && i < GameState.teamIds.length; i++) {
						if (GameState.teamIds[i] != 1 && GameState.teamIds[i] != 2)
							this.rosterRoleIds = TextUtil.appendId(this.rosterRoleIds, GameState.teamIds[i]);
					}
					for (int i = 0; this.rosterRoleIds != null && i < this.rosterRoleIds.length; i++)
						GameState.recruitRole(this.rosterRoleIds[i]);
				}
				this.panelX = 20;
				// The list starts below two lines of header, and the column labels sit one row
				// above panelY.
				this.panelY = (short) ((TextUtil.font.getHeight() << 1) + 16);
				this.panelW = (short) (GameState.screenWidth - 40);
				this.panelH = (short) ((GameState.screenHeight - (TextUtil.font.getHeight() << 2) - 16) / TextUtil.cellSize * TextUtil.cellSize);
				this.scrollOffset = 0;
			}
			// Crafting starts in state 1 with no highlighted rows and a list rebuilt from the
			// current inventory.
			case 12 -> {
				GameState.loadItemTable();
				this.craftState = 1;
				this.craftHighlightA = -1;
				this.craftHighlightB = -1;
				buildCraftList();
				this.panelX = 20;
				this.panelY = (short) (TextUtil.font.getHeight() + 16);
				this.panelW = (short) (GameState.screenWidth - 5);
				this.panelH = (short) ((GameState.screenHeight - ((TextUtil.font.getHeight() << 1) + 16)) / TextUtil.cellSize * TextUtil.cellSize);
				this.scrollOffset = 0;
			}
			// Reserve member detail. The skill panel starts at y 142 and runs to cellSize + 13 px
			// above the bottom.
			case 13 -> {
				if (this.infoParams == null)
					this.infoParams = TextUtil.loadImage("/sys/info_params.ps");
				this.subView = 1;
				this.selectedIndex = 0;
				this.partyIndex = 0;
				this.panelX = 10;
				this.panelY = 142;
				this.panelW = (short) (GameState.screenWidth - 20);
				this.panelH = (short) (GameState.screenHeight - (TextUtil.cellSize + this.panelY + 13));
				this.scrollOffset = 0;
			}
		}
		// layoutReady becomes true only after every field of this screen is set, so drawScreen
		// never reads a half-built layout.
		System.gc();
		this.layoutReady = true;
	}
	
	/**
	 * Paints one frame: the background, the command row for states 1 to 9, then the body for
	 * screenState. Scrolling panels adjust scrollOffset here during drawing, so drawing also keeps
	 * the selected row visible.
	 */
	public final void drawScreen(Graphics g) {
		if (guardToken8!=BuildCheck.tokens[8]) return;
		if (!this.visible) return;
		// Toggling every fourth frame moves the cursors and arrows by 3 px at a steady rhythm.
		if (GameEngine.ui.frameCount % 4 == 0)
			toggleBobOffset();
		// Screen 13 replaces the two-part background with one full-screen rounded panel.
		if (this.screenState == 13) {
			g.setColor(6000495);
			g.fillRoundRect(0, 0, GameState.screenWidth, GameState.screenHeight, 8, 8);
			g.setColor(3297388);
			g.drawRoundRect(0, 0, GameState.screenWidth, GameState.screenHeight, 8, 8);
		} else {
			drawBackground(g);
		}
		// Five 23 px icons take 115 px, and the rest is split into six equal gaps. With width 176,
		// spacing is 61 / 6 = 10, so the icons sit at x 10, 43, 76, 109 and 142.
		if (this.screenState >= 1 && this.screenState <= 9) {
			int i;
			for (i = 0; i < 5; i++) {
				int spacing = (GameState.screenWidth - 115) / 6;
				if (GameMIDlet.self.cutImg)
					g.drawImage(this.infoCmdMenuFrames[i], (i + 1) * spacing + i * 23, 4, Graphics.TOP | Graphics.LEFT);
				else
					g.drawRegion(this.infoCmdMenu, i * 23, 0, 23, 12, Sprite.TRANS_NONE, (i + 1) * spacing + i * 23, 4, Graphics.TOP | Graphics.LEFT);
			}
			// The overlay for command k goes at x = k * spacing + (k - 1) * 23, the same spot as
			// the plain icon under it.
			if (this.menuMode == 1) {
				int spacing = (GameState.screenWidth - 115) / 6;
				switch (this.selectedItem) {
					case 1 -> {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.infoCmdSelectOnFrames[0], spacing, 4, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.infoCmdSelectOn, 0, 0, 23, 12, Sprite.TRANS_NONE, spacing, 4, Graphics.TOP | Graphics.LEFT);
					}
					case 2 -> {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.infoCmdSelectOnFrames[1], spacing * 2 + 23, 4, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.infoCmdSelectOn, 23, 0, 23, 12, Sprite.TRANS_NONE, spacing * 2 + 23, 4, Graphics.TOP | Graphics.LEFT);
					}
					case 3 -> {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.infoCmdSelectOnFrames[2], spacing * 3 + 46, 4, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.infoCmdSelectOn, 46, 0, 23, 12, Sprite.TRANS_NONE, spacing * 3 + 46, 4, Graphics.TOP | Graphics.LEFT);
					}
					case 4 -> {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.infoCmdSelectOnFrames[3], spacing * 4 + 69, 4, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.infoCmdSelectOn, 69, 0, 23, 12, Sprite.TRANS_NONE, spacing * 4 + 69, 4, Graphics.TOP | Graphics.LEFT);
					}
					case 5 -> {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.infoCmdSelectOnFrames[4], spacing * 5 + 92, 4, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.infoCmdSelectOn, 92, 0, 23, 12, Sprite.TRANS_NONE, spacing * 5 + 92, 4, Graphics.TOP | Graphics.LEFT);
					}
				}
			} else if (this.menuMode == 2) {
				int spacing = (GameState.screenWidth - 115) / 6;
				switch (this.selectedItem) {
					case 1 -> {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.infoCmdSelectOffFrames[0], spacing, 4, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.infoCmdSelectOff, 0, 0, 23, 12, Sprite.TRANS_NONE, spacing, 4, Graphics.TOP | Graphics.LEFT);
					}
					case 2 -> {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.infoCmdSelectOffFrames[1], spacing * 2 + 23, 4, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.infoCmdSelectOff, 23, 0, 23, 12, Sprite.TRANS_NONE, spacing * 2 + 23, 4, Graphics.TOP | Graphics.LEFT);
					}
					case 3 -> {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.infoCmdSelectOffFrames[2], spacing * 3 + 46, 4, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.infoCmdSelectOff, 46, 0, 23, 12, Sprite.TRANS_NONE, spacing * 3 + 46, 4, Graphics.TOP | Graphics.LEFT);
					}
					case 4 -> {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.infoCmdSelectOffFrames[3], spacing * 4 + 69, 4, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.infoCmdSelectOff, 69, 0, 23, 12, Sprite.TRANS_NONE, spacing * 4 + 69, 4, Graphics.TOP | Graphics.LEFT);
					}
					case 5 -> {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.infoCmdSelectOffFrames[4], spacing * 5 + 92, 4, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.infoCmdSelectOff, 92, 0, 23, 12, Sprite.TRANS_NONE, spacing * 5 + 92, 4, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		int i = 0, count = 0;
		// The background and command row are drawn before this check, so they still show while a
		// layout is being rebuilt.
		if (!this.layoutReady) return;
		switch (this.screenState) {
			// Party overview: one row per member at a 50 px pitch from y 25, with the coin box
			// near the bottom right.
			case 1:
				for (i = 0; this.party != null && i < this.party.length; i++)
					drawPartyMember(g, this.party[i], 5, 25 + i * this.rowSpacing);
				drawCoinBox(g, GameState.screenWidth - 60, GameState.screenHeight - TextUtil.cellSize - 2 - 17);
				drawTickIcon(g);
				return;
			// Member status: the portrait row, then, when subView is 1, six stats right-aligned at
			// panelX + 45 on 14 px rows and the five equip slots.
			case 2:
				drawPartyMember(g, this.party[this.partyIndex], 5, 25);
				if (this.subView != 1) return;
				g.drawImage(this.infoParams, this.panelX, this.panelY, Graphics.TOP | Graphics.LEFT);
				byte rowH = (byte) TextUtil.font.getHeight();
				if (GameMIDlet.self.cutImg) {
					TextUtil.drawNumberFrames(g, this.party[this.partyIndex].getAttack(), this.panelX + 45, this.panelY + 2, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
					TextUtil.drawNumberFrames(g, this.party[this.partyIndex].getDefense(), this.panelX + 45, this.panelY + 2 + 14, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
					TextUtil.drawNumberFrames(g, this.party[this.partyIndex].getMagicDefense(), this.panelX + 45, this.panelY + 2 + 28, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
					TextUtil.drawNumberFrames(g, this.party[this.partyIndex].getMagic(), this.panelX + 45, this.panelY + 2 + 42, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
					TextUtil.drawNumberFrames(g, this.party[this.partyIndex].getSpeed(), this.panelX + 45, this.panelY + 2 + 56, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
					TextUtil.drawNumberFrames(g, this.party[this.partyIndex].getDodgeRate(), this.panelX + 45, this.panelY + 2 + 70, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
				} else {
					TextUtil.drawNumber(g, this.party[this.partyIndex].getAttack(), this.panelX + 45, this.panelY + 2, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
					TextUtil.drawNumber(g, this.party[this.partyIndex].getDefense(), this.panelX + 45, this.panelY + 2 + 14, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
					TextUtil.drawNumber(g, this.party[this.partyIndex].getMagicDefense(), this.panelX + 45, this.panelY + 2 + 28, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
					TextUtil.drawNumber(g, this.party[this.partyIndex].getMagic(), this.panelX + 45, this.panelY + 2 + 42, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
					TextUtil.drawNumber(g, this.party[this.partyIndex].getSpeed(), this.panelX + 45, this.panelY + 2 + 56, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
					TextUtil.drawNumber(g, this.party[this.partyIndex].getDodgeRate(), this.panelX + 45, this.panelY + 2 + 70, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
				}
				for (i = 0; i < 5; i++) {
					if (GameMIDlet.self.cutImg)
						g.drawImage(this.equipIconFrames[i], this.panelX + 52, this.panelY + i * rowH, Graphics.TOP | Graphics.LEFT);
					else
						g.drawRegion(this.equipIcon, i * 13, 0, 13, 13, Sprite.TRANS_NONE, this.panelX + 52, this.panelY + i * rowH, Graphics.TOP | Graphics.LEFT);
				}
				g.setColor(0);
				// Each filled slot shows the equip name, then its level digits and then a suffix
				// glyph measured past the combined name and level text. Some model names shift
				// these by 2 or 3 px.
				for (i = 0; i < 5; i++) {
					// An equipIds value of 0 means the slot is empty. A positive value means
					// equips[i] is set.
					if (this.party[this.partyIndex].equipIds[i] > 0) {
						g.setColor(148, 22, 9);
						g.drawString(this.party[this.partyIndex].equips[i].name, this.panelX + 67, this.panelY - 1 + i * rowH - ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("V8")) ? 3 : 0), Graphics.TOP | Graphics.LEFT);
						if (GameMIDlet.self.cutImg)
							TextUtil.drawNumberFrames(g, this.party[this.partyIndex].equips[i].level, this.panelX + 68 + TextUtil.font.stringWidth(this.party[this.partyIndex].equips[i].name), this.panelY + 2 + i * rowH, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						else
							TextUtil.drawNumber(g, this.party[this.partyIndex].equips[i].level, this.panelX + 68 + TextUtil.font.stringWidth(this.party[this.partyIndex].equips[i].name), this.panelY + 2 + i * rowH, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						g.drawString("级", this.panelX + 69 + TextUtil.font.stringWidth(new StringBuffer().append(this.party[this.partyIndex].equips[i].name).append(this.party[this.partyIndex].equips[i].level).toString()) + ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("X800")) ? 2 : 0), this.panelY - 1 + i * rowH - ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("V8")) ? 3 : 0), Graphics.TOP | Graphics.LEFT);
					}

				}
				// On wider screens the member arrows sit at y 40. The next arrow is shown when a
				// later member exists, and the previous arrow when partyIndex > 0.
				if (GameState.screenWidth > 128) {
					if (this.partyIndex < this.party.length - 1)
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.arrowFrames[2], 44 + this.bobOffset, 40, Graphics.HCENTER | Graphics.VCENTER);
						else
							g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_ROT90, 44 + this.bobOffset, 40, Graphics.HCENTER | Graphics.VCENTER);
					if (this.partyIndex > 0) {
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.arrowFrames[3], 5 + this.bobOffset, 40, Graphics.HCENTER | Graphics.VCENTER);
							return;
						}
						g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_ROT270, 5 + this.bobOffset, 40, Graphics.HCENTER | Graphics.VCENTER);
					}
					return;
				}
				if (this.partyIndex < this.party.length - 1)
					if (GameMIDlet.self.cutImg)
						g.drawImage(this.arrowFrames[2], 64 + this.bobOffset, 32, Graphics.HCENTER | Graphics.VCENTER);
					else
						g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_ROT90, 64 + this.bobOffset, 32, Graphics.HCENTER | Graphics.VCENTER);
				if (this.partyIndex > 0) {
					if (GameMIDlet.self.cutImg) {
						g.drawImage(this.arrowFrames[3], 8 + this.bobOffset, 32, Graphics.HCENTER | Graphics.VCENTER);
						return;
					}
					g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_ROT270, 8 + this.bobOffset, 32, Graphics.HCENTER | Graphics.VCENTER);
				}
				return;
			// Member pick: every member is listed, and the mirrored cursor marks partyIndex at the
			// same 50 px pitch.
			case 3:
				for (i = 0; this.party != null && i < this.party.length; i++)
					drawPartyMember(g, this.party[i], 5, 25 + i * this.rowSpacing);
				if (GameMIDlet.self.cutImg) {
					g.drawImage(this.cloudCursorAnchored, 42 + this.bobOffset, 27 + this.partyIndex * this.rowSpacing, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawRegion(this.cloudCursor, 0, 0, this.cloudCursor.getWidth(), this.cloudCursor.getHeight(), Sprite.TRANS_MIRROR, 42 + this.bobOffset, 27 + this.partyIndex * this.rowSpacing, Graphics.TOP | Graphics.LEFT);
				}
				drawTickIcon(g);
				return;
			// Skill list: a clipped grid of skills with a scroll hint arrow above and below, and
			// the selected skill's progress, description and cost in the footer.
			case 4:
				drawPartyMember(g, this.party[this.partyIndex], 5, 25);
				if (this.skillIndexes != null) {
					drawTitleBar(g, 0, GameState.screenHeight - TextUtil.font.getHeight() - 8);
					this.savedClipX = (short) g.getClipX();
					this.savedClipY = (short) g.getClipY();
					this.savedClipW = (short) g.getClipWidth();
					this.savedClipH = (short) g.getClipHeight();
					g.setClip(this.panelX, this.panelY, this.panelW, this.panelH);
					// Keeps the selected row inside the panel. count is the row's top on screen.
					// For example, panelY 80, cellSize 16, scrollOffset -48 and row 1 give count
					// 48. The gap of 32 is 2 whole cells, so scrollOffset becomes -16.
					if ((count = this.panelY + this.selectedIndex / this.skillColumns * TextUtil.cellSize + this.scrollOffset) < this.panelY) {
						int steps;
						if ((this.panelY - count) % TextUtil.cellSize > 0) {
							steps = (this.panelY - count) / TextUtil.cellSize + 1;
						} else {
							steps = (this.panelY - count) / TextUtil.cellSize;
						}
						this.scrollOffset = (short) (this.scrollOffset + TextUtil.cellSize * steps);
					} else if (count + 10 > this.panelY + this.panelH) {
						int steps;
						if ((count + 10 - this.panelY - this.panelH) % TextUtil.cellSize > 0) {
							steps = (count + 10 - this.panelY - this.panelH) / TextUtil.cellSize + 1;
						} else {
							steps = (count + 10 - this.panelY - this.panelH) / TextUtil.cellSize;
						}
						this.scrollOffset = (short) (this.scrollOffset - TextUtil.cellSize * steps);
					}
					// All rows below are laid out unscrolled and shifted by this translation. The
					// clip set above hides rows outside the panel.
					g.translate(0, this.scrollOffset);
					for (i = 0; this.skillIndexes != null && i < this.skillIndexes.length; i++) {
						if (this.selectedIndex == i) {
							g.setColor(this.highlightColor);
						} else {
							g.setColor(0);
						}
						if (this.party[this.partyIndex].skills[i].type == 1) {
							if (GameMIDlet.self.cutImg) {
								g.drawImage(this.skillIconFrames[2], this.panelX + i % this.skillColumns * this.skillColumnWidth, this.panelY + 2 + i / this.skillColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawRegion(this.skillIcon, 26, 0, 13, 13, Sprite.TRANS_NONE, this.panelX + i % this.skillColumns * this.skillColumnWidth, this.panelY + 2 + i / this.skillColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							}
						} else if (this.party[this.partyIndex].skills[i].type == 2) {
							if (GameMIDlet.self.cutImg)
								g.drawImage(this.skillIconFrames[0], this.panelX + i % this.skillColumns * this.skillColumnWidth, this.panelY + 2 + i / this.skillColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							else
								g.drawRegion(this.skillIcon, 0, 0, 13, 13, Sprite.TRANS_NONE, this.panelX + i % this.skillColumns * this.skillColumnWidth, this.panelY + 2 + i / this.skillColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
						} else if (this.party[this.partyIndex].skills[i].type == 3) {
							if (GameMIDlet.self.cutImg)
								g.drawImage(this.skillIconFrames[1], this.panelX + i % this.skillColumns * this.skillColumnWidth, this.panelY + 2 + i / this.skillColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							else
								g.drawRegion(this.skillIcon, 13, 0, 13, 13, Sprite.TRANS_NONE, this.panelX + i % this.skillColumns * this.skillColumnWidth, this.panelY + 2 + i / this.skillColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
						}
						if (this.selectedIndex == i) {
							TextUtil.drawColorText(g, this.party[this.partyIndex].skills[i].name, this.panelX + 15 + i % this.skillColumns * this.skillColumnWidth, this.panelY + i / this.skillColumns * TextUtil.cellSize - ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("V8")) ? 2 : 0), 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
						} else {
							g.setColor(0);
							g.drawString(this.party[this.partyIndex].skills[i].name, this.panelX + 15 + i % this.skillColumns * this.skillColumnWidth, this.panelY + i / this.skillColumns * TextUtil.cellSize - ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("V8")) ? 2 : 0), Graphics.TOP | Graphics.LEFT);
						}
						// Levels are shown only for skills that have a positive maxLevel.
						if (this.party[this.partyIndex].skills[i].maxLevel > 0) {
							if (GameMIDlet.self.cutImg)
								TextUtil.drawNumberFrames(g, this.party[this.partyIndex].skills[i].level, this.panelX + 16 + i % this.skillColumns * this.skillColumnWidth + TextUtil.font.stringWidth(this.party[this.partyIndex].skills[i].name), this.panelY + i / this.skillColumns * TextUtil.cellSize + 3, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
							else
								TextUtil.drawNumber(g, this.party[this.partyIndex].skills[i].level, this.panelX + 16 + i % this.skillColumns * this.skillColumnWidth + TextUtil.font.stringWidth(this.party[this.partyIndex].skills[i].name), this.panelY + i / this.skillColumns * TextUtil.cellSize + 3, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
							g.setColor(148, 22, 9);
							g.drawString("级", this.panelX + 17 + i % this.skillColumns * this.skillColumnWidth + TextUtil.font.stringWidth(new StringBuffer().append(this.party[this.partyIndex].skills[i].name).append(this.party[this.partyIndex].skills[i].level).toString()) + ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("X800")) ? 2 : 0), this.panelY + i / this.skillColumns * TextUtil.cellSize - ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("V8")) ? 2 : 0), Graphics.TOP | Graphics.LEFT);
						}
					}
					// The translation is undone and the full clip restored before drawing the hint
					// arrows, which sit outside the panel.
					g.translate(0, -this.scrollOffset);
					g.setClip(this.savedClipX, this.savedClipY, this.savedClipW, this.savedClipH);
					if (this.scrollOffset < 0)
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.arrowFrames[0], this.panelX + this.panelW / 2, this.panelY - 8 + this.bobOffset, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_NONE, this.panelX + this.panelW / 2 - this.panelX / 2, this.panelY - 8 + this.bobOffset, Graphics.TOP | Graphics.LEFT);
					// Rows = ceil(skills / columns). For example, 7 skills in 2 columns make 4
					// rows. The down arrow appears when those rows, shifted by scrollOffset, still
					// reach past panelH.
					if (this.party[this.partyIndex].skills != null && (this.party[this.partyIndex].skills.length / this.skillColumns + ((this.party[this.partyIndex].skills.length % this.skillColumns == 0) ? 0 : 1)) * TextUtil.cellSize + this.scrollOffset > this.panelH)
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.arrowFrames[1], this.panelX + this.panelW / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
						else
							g.drawRegion(this.arrowIcon, 11, 0, 11, 7, Sprite.TRANS_NONE, this.panelX + this.panelW / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
					// The footer joins training progress, or the finished text at maxLevel, with
					// the skill note. The counter shows the mana cost at the current level.
					if (this.party[this.partyIndex].skills != null && this.selectedIndex >= 0) {
						g.setColor(0);
						StringBuffer info = new StringBuffer();
						if (this.party[this.partyIndex].skills[this.selectedIndex].maxLevel > 0) {
							// While level is below maxLevel, training progress is shown. Otherwise
							// it shows the finished text.
							if (this.party[this.partyIndex].skills[this.selectedIndex].level < this.party[this.partyIndex].skills[this.selectedIndex].maxLevel) {
								info.append("修炼度:").append(new StringBuffer().append(this.party[this.partyIndex].skills[this.selectedIndex].exp).append("/").append(this.party[this.partyIndex].skills[this.selectedIndex].nextExp).toString()).append("，");
							} else {
								info.append("修炼成功，");
							}
						}
						info.append(this.party[this.partyIndex].skills[this.selectedIndex].note);
						TextUtil.drawText(g, info.toString(), GameState.screenHeight - 4, 1);
						drawQiCounter(g, this.party[this.partyIndex].skills[this.selectedIndex].getMpCost(this.party[this.partyIndex].skills[this.selectedIndex].level), GameState.screenWidth - 50, GameState.screenHeight - TextUtil.font.getHeight() - 8 - 18);
					}
				}
				drawTickIcon(g);
				return;
			// Skill target: the title names the skill from skillIndexes, and the member rows start
			// below the title bar.
			case 5:
				drawTitleBar(g, 0, 0);
				g.setColor(0);
				g.drawString(new StringBuffer().append(GameState.skillNames[this.skillIndexes[this.selectedIndex] - 1]).append("对谁使用？").toString(), 8, 4, Graphics.TOP | Graphics.LEFT);
				count = TextUtil.font.getHeight() + 8;
				for (i = 0; this.party != null && i < this.party.length; i++)
					drawPartyMember(g, this.party[i], 5, count + i * this.rowSpacing);
				// Range 1 marks only the chosen targets. Range 2 marks every member.
				if (GameState.skillRanges[this.skillIndexes[this.selectedIndex] - 1] == 1) {
					if (GameMIDlet.self.cutImg) {
						for (i = 0; this.selectedTargets != null && i < this.selectedTargets.length; i++)
							g.drawImage(this.cloudCursorAnchored, 42 + this.bobOffset, count + 6 + this.selectedTargets[i] * this.rowSpacing, Graphics.TOP | Graphics.LEFT);
					} else {
						for (i = 0; this.selectedTargets != null && i < this.selectedTargets.length; i++)
							g.drawRegion(this.cloudCursor, 0, 0, this.cloudCursor.getWidth(), this.cloudCursor.getHeight(), Sprite.TRANS_MIRROR, 42 + this.bobOffset, count + 6 + this.selectedTargets[i] * this.rowSpacing, Graphics.TOP | Graphics.LEFT);
					}
				} else if (GameState.skillRanges[this.skillIndexes[this.selectedIndex] - 1] == 2) {
					for (i = 0; this.party != null && i < this.party.length; i++) {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.cloudCursorAnchored, 42 + this.bobOffset, count + 6 + i * this.rowSpacing, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.cloudCursor, 0, 0, this.cloudCursor.getWidth(), this.cloudCursor.getHeight(), Sprite.TRANS_MIRROR, 42 + this.bobOffset, count + 6 + i * this.rowSpacing, Graphics.TOP | Graphics.LEFT);
					}
				}
				drawTickIcon(g);
				return;
			// Item list: the item grid, like the skill grid but stepping by equipSelection in
			// itemColumns columns, with the selected item's note in the footer.
			case 6:
				drawTitleBar(g, 0, GameState.screenHeight - TextUtil.font.getHeight() - 8);
				if (GameState.items != null) {
					this.savedClipX = (short) g.getClipX();
					this.savedClipY = (short) g.getClipY();
					this.savedClipW = (short) g.getClipWidth();
					this.savedClipH = (short) g.getClipHeight();
					g.setClip(this.panelX, this.panelY, this.panelW, this.panelH);
					if ((count = this.panelY + this.equipSelection / this.itemColumns * TextUtil.cellSize + this.scrollOffset) < this.panelY) {
						int steps;
						if ((this.panelY - count) % TextUtil.cellSize > 0) {
							steps = (this.panelY - count) / TextUtil.cellSize + 1;
						} else {
							steps = (this.panelY - count) / TextUtil.cellSize;
						}
						this.scrollOffset = (short) (this.scrollOffset + TextUtil.cellSize * steps);
					} else if (count + 10 > this.panelY + this.panelH) {
						int steps;
						if ((count + 10 - this.panelY - this.panelH) % TextUtil.cellSize > 0) {
							steps = (count + 10 - this.panelY - this.panelH) / TextUtil.cellSize + 1;
						} else {
							steps = (count + 10 - this.panelY - this.panelH) / TextUtil.cellSize;
						}
						this.scrollOffset = (short) (this.scrollOffset - TextUtil.cellSize * steps);
					}
					g.translate(0, this.scrollOffset);
					for (i = 0; GameState.items != null && i < GameState.items.length; i++) {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.equipIconFrames[5], this.panelX + i % this.itemColumns * this.itemColumnWidth, this.panelY + 2 + i / this.itemColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.equipIcon, 65, 0, 13, 13, Sprite.TRANS_NONE, this.panelX + i % this.itemColumns * this.itemColumnWidth, this.panelY + 2 + i / this.itemColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
						// An id beyond itemNames draws a fixed placeholder name instead of
						// indexing past the table.
						if (GameState.items[i][0] <= GameState.itemNames.length) {
							if (this.equipSelection == i) {
								TextUtil.drawColorText(g, GameState.itemNames[GameState.items[i][0] - 1], this.panelX + 15 + i % this.itemColumns * this.itemColumnWidth, this.panelY + i / this.itemColumns * TextUtil.cellSize - ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("V8")) ? 2 : 0), 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
							} else {
								g.setColor(0);
								g.drawString(GameState.itemNames[GameState.items[i][0] - 1], this.panelX + 15 + i % this.itemColumns * this.itemColumnWidth, this.panelY + i / this.itemColumns * TextUtil.cellSize - ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("V8")) ? 2 : 0), Graphics.TOP | Graphics.LEFT);
							}
							if (GameMIDlet.self.cutImg)
								g.drawImage(this.addDelFrames[2], this.panelX + 15 + i % this.itemColumns * this.itemColumnWidth + TextUtil.font.stringWidth(GameState.itemNames[GameState.items[i][0] - 1]), this.panelY + 5 + i / this.itemColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							else
								g.drawRegion(this.addDelIcon, 14, 0, 7, 7, Sprite.TRANS_NONE, this.panelX + 15 + i % this.itemColumns * this.itemColumnWidth + TextUtil.font.stringWidth(GameState.itemNames[GameState.items[i][0] - 1]), this.panelY + 5 + i / this.itemColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							if (GameMIDlet.self.cutImg)
								TextUtil.drawNumberFrames(g, GameState.items[i][1], this.panelX + 15 + i % this.itemColumns * this.itemColumnWidth + TextUtil.font.stringWidth(GameState.itemNames[GameState.items[i][0] - 1]) + 10, this.panelY + 5 + i / this.itemColumns * TextUtil.cellSize, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
							else
								TextUtil.drawNumber(g, GameState.items[i][1], this.panelX + 15 + i % this.itemColumns * this.itemColumnWidth + TextUtil.font.stringWidth(GameState.itemNames[GameState.items[i][0] - 1]) + 10, this.panelY + 5 + i / this.itemColumns * TextUtil.cellSize, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawString("未知物品", this.panelX + 15 + i % this.itemColumns * this.itemColumnWidth, this.panelY + i / this.itemColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
						}
					}
					g.translate(0, -this.scrollOffset);
					g.setClip(this.savedClipX, this.savedClipY, this.savedClipW, this.savedClipH);
					if (this.scrollOffset < 0)
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.arrowFrames[0], this.panelX + this.panelW / 2, this.panelY - 8 + this.bobOffset, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_NONE, this.panelX + this.panelW / 2, this.panelY - 8 + this.bobOffset, Graphics.TOP | Graphics.LEFT);
					// Down arrow test: rows = ceil(items / itemColumns) times cellSize, plus
					// scrollOffset, compared with panelH. A null item list counts as 0.
					if (((GameState.items == null) ? 0 : (GameState.items.length / this.itemColumns + ((GameState.items.length % this.itemColumns == 0) ? 0 : 1)) * TextUtil.cellSize + this.scrollOffset) > this.panelH)
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.arrowFrames[1], this.panelX + this.panelW / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.arrowIcon, 11, 0, 11, 7, Sprite.TRANS_NONE, this.panelX + this.panelW / 2 - this.panelX / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.LEFT);
					g.setColor(0);
					// The note is drawn only when the selection and the 1-based id both fall
					// inside their tables.
					if (GameState.items != null && this.equipSelection < GameState.items.length && GameState.items[this.equipSelection][0] - 1 < GameState.itemNotes.length)
						TextUtil.drawText(g, GameState.itemNotes[GameState.items[this.equipSelection][0] - 1], GameState.screenHeight - 4, 1);
				}
				drawTickIcon(g);
				return;
			// Item target: the title names the selected item, and the cursor marks every entry of
			// selectedTargets.
			case 7:
				drawTitleBar(g, 0, 0);
				g.setColor(0);
				g.drawString(new StringBuffer().append(GameState.itemNames[GameState.items[this.equipSelection][0] - 1]).append("对谁使用？").toString(), 8, 4, Graphics.TOP | Graphics.LEFT);
				count = TextUtil.font.getHeight() + 8;
				for (i = 0; this.party != null && i < this.party.length; i++)
					drawPartyMember(g, this.party[i], 5, count + i * this.rowSpacing);
				if (GameMIDlet.self.cutImg) {
					for (i = 0; this.selectedTargets != null && i < this.selectedTargets.length; i++)
						g.drawImage(this.cloudCursorAnchored, 42 + this.bobOffset, count + 6 + this.selectedTargets[i] * this.rowSpacing, Graphics.TOP | Graphics.LEFT);
				} else {
					for (i = 0; this.selectedTargets != null && i < this.selectedTargets.length; i++)
						g.drawRegion(this.cloudCursor, 0, 0, this.cloudCursor.getWidth(), this.cloudCursor.getHeight(), Sprite.TRANS_MIRROR, 42 + this.bobOffset, count + 6 + this.selectedTargets[i] * this.rowSpacing, Graphics.TOP | Graphics.LEFT);
				}
				drawTickIcon(g);
				return;
			// Equipment: the member row, six stats in two columns, then a scrolling list of the
			// five slots with either a slot browser (subView 6) or a replacement chooser (subView
			// 7).
			case 8:
				drawTitleBar(g, 0, GameState.screenHeight - TextUtil.font.getHeight() - 8);
				drawPartyMember(g, this.party[this.partyIndex], 5, 25);
				count = 0;
				// i is reused here as the base y of the stat block: 45 on narrow screens and 55
				// otherwise.
				if (GameState.screenWidth < 176) {
					i = 45;
				} else {
					i = 55;
				}
				// Cells 0 to 2 of the stat label art go in the left column at x 20, and cells 3 to
				// 5 in the right column at x 74, on 15 px rows.
				g.drawRegion(this.infoParams, 0, 0, 23, 14, Sprite.TRANS_NONE, 20, i + 25, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(this.infoParams, 0, 14, 23, 14, Sprite.TRANS_NONE, 20, i + 25 + 15, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(this.infoParams, 0, 28, 23, 14, Sprite.TRANS_NONE, 20, i + 25 + 30, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(this.infoParams, 0, 42, 23, 14, Sprite.TRANS_NONE, 74, i + 25, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(this.infoParams, 0, 56, 23, 14, Sprite.TRANS_NONE, 74, i + 25 + 15, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(this.infoParams, 0, 70, 23, 14, Sprite.TRANS_NONE, 74, i + 25 + 30, Graphics.TOP | Graphics.LEFT);
				if (GameMIDlet.self.cutImg) {
					TextUtil.drawNumberFrames(g, this.party[this.partyIndex].getAttack(), 45, i + 25 + 2, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
					TextUtil.drawNumberFrames(g, this.party[this.partyIndex].getDefense(), 45, i + 25 + 18, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
					TextUtil.drawNumberFrames(g, this.party[this.partyIndex].getMagicDefense(), 45, i + 25 + 34, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
					TextUtil.drawNumberFrames(g, this.party[this.partyIndex].getMagic(), 100, i + 25 + 2, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
					TextUtil.drawNumberFrames(g, this.party[this.partyIndex].getSpeed(), 100, i + 25 + 18, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
					TextUtil.drawNumberFrames(g, this.party[this.partyIndex].getDodgeRate(), 100, i + 25 + 34, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
				} else {
					TextUtil.drawNumber(g, this.party[this.partyIndex].getAttack(), 45, i + 25 + 2, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
					TextUtil.drawNumber(g, this.party[this.partyIndex].getDefense(), 45, i + 25 + 18, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
					TextUtil.drawNumber(g, this.party[this.partyIndex].getMagicDefense(), 45, i + 25 + 34, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
					TextUtil.drawNumber(g, this.party[this.partyIndex].getMagic(), 100, i + 25 + 2, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
					TextUtil.drawNumber(g, this.party[this.partyIndex].getSpeed(), 100, i + 25 + 18, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
					TextUtil.drawNumber(g, this.party[this.partyIndex].getDodgeRate(), 100, i + 25 + 34, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
				}
				this.savedClipX = (short) g.getClipX();
				this.savedClipY = (short) g.getClipY();
				this.savedClipW = (short) g.getClipWidth();
				this.savedClipH = (short) g.getClipHeight();
				// Panel y and height are recomputed on every frame from screen width and model
				// name, overriding the values set by enterScreenState.
				if (GameState.screenWidth < 176) {
					this.panelY = 114;
				} else if (GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("KG77")) {
					this.panelY = 130;
				} else if (GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("X800")) {
					this.panelY = 125;
				} else {
					this.panelY = 134;
				}
				if (GameState.screenWidth < 176) {
					this.panelH = (short) (TextUtil.cellSize + 1);
				} else if (GameState.screenWidth < 240) {
					this.panelH = (short) (3 * TextUtil.cellSize);
				} else {
					this.panelH = (short) (GameState.screenHeight - this.panelY - TextUtil.cellSize - 10);
				}
				// Same keep-visible scroll as the skill grid, but one slot per row, keyed on
				// attrIndex.
				if ((count = this.panelY + this.attrIndex * TextUtil.cellSize + this.scrollOffset) < this.panelY) {
					int steps;
					if ((this.panelY - count) % TextUtil.cellSize > 0) {
						steps = (this.panelY - count) / TextUtil.cellSize + 1;
					} else {
						steps = (this.panelY - count) / TextUtil.cellSize;
					}
					this.scrollOffset = (short) (this.scrollOffset + TextUtil.cellSize * steps);
				} else if (count + 10 > this.panelY + this.panelH) {
					int steps;
					if ((count + 10 - this.panelY - this.panelH) % TextUtil.cellSize > 0) {
						steps = (count + 10 - this.panelY - this.panelH) / TextUtil.cellSize + 1;
					} else {
						steps = (count + 10 - this.panelY - this.panelH) / TextUtil.cellSize;
					}
					this.scrollOffset = (short) (this.scrollOffset - TextUtil.cellSize * steps);
				}
				g.setClip(this.panelX, this.panelY, this.panelW, this.panelH);
				g.translate(0, this.scrollOffset);
				for (i = 0; i < 5; i++) {
					if (GameMIDlet.self.cutImg)
						g.drawImage(this.equipIconFrames[i], this.panelX, this.panelY + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
					else
						g.drawRegion(this.equipIcon, i * 13, 0, 13, 13, Sprite.TRANS_NONE, this.panelX, this.panelY + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
				}
				g.setColor(0);
				for (i = 0; i < 5; i++) {
					if (this.party[this.partyIndex].equipIds[i] > 0) {
						g.setColor(148, 22, 9);
						g.drawString(this.party[this.partyIndex].equips[i].name, this.panelX + 17, this.panelY + i * TextUtil.cellSize - 1 - ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("V8")) ? 3 : 0), Graphics.TOP | Graphics.LEFT);
						if (GameMIDlet.self.cutImg)
							TextUtil.drawNumberFrames(g, this.party[this.partyIndex].equips[i].level, this.panelX + 18 + TextUtil.font.stringWidth(this.party[this.partyIndex].equips[i].name), this.panelY + i * TextUtil.cellSize + 2, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						else
							TextUtil.drawNumber(g, this.party[this.partyIndex].equips[i].level, this.panelX + 18 + TextUtil.font.stringWidth(this.party[this.partyIndex].equips[i].name), this.panelY + i * TextUtil.cellSize + 2, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						g.drawString("级", this.panelX + 19 + TextUtil.font.stringWidth(new StringBuffer().append(this.party[this.partyIndex].equips[i].name).append(this.party[this.partyIndex].equips[i].level).toString()) + ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("X800")) ? 2 : 0), this.panelY + i * TextUtil.cellSize - ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("V8")) ? 3 : 0), Graphics.TOP | Graphics.LEFT);
					}

				}
				g.translate(0, -this.scrollOffset);
				g.setClip(this.savedClipX, this.savedClipY, this.savedClipW, this.savedClipH);
				if (this.scrollOffset < 0)
					if (GameMIDlet.self.cutImg)
						g.drawImage(this.arrowFrames[0], this.panelX + this.panelW / 2, this.panelY - 8 + this.bobOffset, Graphics.TOP | Graphics.LEFT);
					else
						g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_NONE, this.panelX + this.panelW / 2, this.panelY - 8 + this.bobOffset, Graphics.TOP | Graphics.LEFT);
				// Five slot rows are always listed, so the down arrow depends only on panelH and
				// scrollOffset.
				if (5 * TextUtil.cellSize + this.scrollOffset > this.panelH)
					if (GameMIDlet.self.cutImg)
						g.drawImage(this.arrowFrames[1], this.panelX + this.panelW / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.LEFT);
					else
						g.drawRegion(this.arrowIcon, 11, 0, 11, 7, Sprite.TRANS_NONE, this.panelX + this.panelW / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.LEFT);
				// Browsing: the cursor marks the slot. A filled slot shows its experience, or a
				// max-level text at maxEquipLevel, followed by its note.
				if (this.subView == 6) {
					g.setColor(0);
					if (this.party[this.partyIndex].equipIds != null && this.attrIndex < this.party[this.partyIndex].equipIds.length) {
						g.drawImage(this.cloudCursor, this.panelX + this.bobOffset, this.panelY + this.attrIndex * TextUtil.cellSize + this.scrollOffset, Graphics.TOP | Graphics.RIGHT);
						if (this.party[this.partyIndex].equipIds[this.attrIndex] > 0) {
							StringBuffer info = new StringBuffer();
							if (this.party[this.partyIndex].equips[this.attrIndex].level < GameState.maxEquipLevel) {
								info.append("装备经验:").append(this.party[this.partyIndex].equips[this.attrIndex].exp).append("/").append(this.party[this.partyIndex].equips[this.attrIndex].nextExp);
							} else {
								info.append("等级已达上限");
							}
							info.append(new StringBuffer().append("，").append(this.party[this.partyIndex].equips[this.attrIndex].note).toString());
							TextUtil.drawText(g, info.toString(), GameState.screenHeight - 4, 1);
						}
					}
					if (GameState.screenWidth > 128) {
						if (this.partyIndex < this.party.length - 1)
							if (GameMIDlet.self.cutImg)
								g.drawImage(this.arrowFrames[2], 44 + this.bobOffset, 35, Graphics.HCENTER | Graphics.VCENTER);
							else
								g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_ROT90, 44 + this.bobOffset, 35, Graphics.HCENTER | Graphics.VCENTER);
						if (this.partyIndex > 0)
							if (GameMIDlet.self.cutImg)
								g.drawImage(this.arrowFrames[3], 5 + this.bobOffset, 35, Graphics.HCENTER | Graphics.VCENTER);
							else
								g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_ROT270, 5 + this.bobOffset, 35, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						if (this.partyIndex < this.party.length - 1)
							if (GameMIDlet.self.cutImg)
								g.drawImage(this.arrowFrames[2], 64 + this.bobOffset, 27, Graphics.HCENTER | Graphics.VCENTER);
							else
								g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_ROT90, 64 + this.bobOffset, 27, Graphics.HCENTER | Graphics.VCENTER);
						if (this.partyIndex > 0)
							if (GameMIDlet.self.cutImg)
								g.drawImage(this.arrowFrames[3], 8 + this.bobOffset, 27, Graphics.HCENTER | Graphics.VCENTER);
							else
								g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_ROT270, 8 + this.bobOffset, 27, Graphics.HCENTER | Graphics.VCENTER);

					}
				} else if (this.subView == 7) {
					this.savedClipX = (short) g.getClipX();
					this.savedClipY = (short) g.getClipY();
					this.savedClipW = (short) g.getClipWidth();
					this.savedClipH = (short) g.getClipHeight();
					if (GameState.screenWidth < 176) {
						i = 55;
					} else {
						i = 65;
					}
					// Bonuses of the equip now in this slot. An empty slot counts as 0 for each
					// stat.
					int currentWeaponBonus = (this.party[this.partyIndex].equipIds[this.attrIndex] == 0) ? 0 : GameState.getWeaponAttack(this.party[this.partyIndex].equips[this.attrIndex]);
					int currentShieldBonus = ((this.party[this.partyIndex].equipIds[this.attrIndex] == 0) ? 0 : GameState.getShieldBonus(this.party[this.partyIndex].equips[this.attrIndex]));
					int currentArmorBonus = ((this.party[this.partyIndex].equipIds[this.attrIndex] == 0) ? 0 : GameState.getArmorDefense(this.party[this.partyIndex].equips[this.attrIndex]));
					int currentHeadBonus = ((this.party[this.partyIndex].equipIds[this.attrIndex] == 0) ? 0 : GameState.getHeadBonus(this.party[this.partyIndex].equips[this.attrIndex]));
					int currentBootsBonus = ((this.party[this.partyIndex].equipIds[this.attrIndex] == 0) ? 0 : GameState.getBootsBonus(this.party[this.partyIndex].equips[this.attrIndex]));
					int currentAccessoryBonus = ((this.party[this.partyIndex].equipIds[this.attrIndex] == 0) ? 0 : GameState.getAccessoryBonus(this.party[this.partyIndex].equips[this.attrIndex]));
					int selectedWeaponBonus = 0;
					int selectedShieldBonus = 0;
					int selectedArmorBonus = 0;
					int selectedHeadBonus = 0;
					int selectedBootsBonus = 0;
					int selectedAccessoryBonus = 0;
					// Candidate bonuses are read only for a real candidate. The unequip entry
					// (slotIndex 0) leaves them at 0, so each difference is zero or a loss.
					if (this.slotIndex > 0) {
						selectedWeaponBonus = (this.slotIndex == 0) ? 0 : GameState.getWeaponAttack(this.slotItems[this.attrIndex][this.slotIndex - 1]);
						selectedShieldBonus = (this.slotIndex == 0) ? 0 : GameState.getShieldBonus(this.slotItems[this.attrIndex][this.slotIndex - 1]);
						selectedArmorBonus = (this.slotIndex == 0) ? 0 : GameState.getArmorDefense(this.slotItems[this.attrIndex][this.slotIndex - 1]);
						selectedHeadBonus = (this.slotIndex == 0) ? 0 : GameState.getHeadBonus(this.slotItems[this.attrIndex][this.slotIndex - 1]);
						selectedBootsBonus = (this.slotIndex == 0) ? 0 : GameState.getBootsBonus(this.slotItems[this.attrIndex][this.slotIndex - 1]);
						selectedAccessoryBonus = (this.slotIndex == 0) ? 0 : GameState.getAccessoryBonus(this.slotItems[this.attrIndex][this.slotIndex - 1]);
					}
					// For each stat, a gain draws the gain marker and the blue amount, a loss
					// draws the loss marker and the red amount, and no change draws nothing. For
					// example, current attack 12 with the unequip entry gives a red 12. The left
					// column (x 55) and right column (x 108) step by 16 px.
					if (selectedWeaponBonus - currentWeaponBonus > 0) {
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.addDelFrames[0], 55, i + 25, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumberFrames(g, selectedWeaponBonus - currentWeaponBonus, 55, i + 25, this.blueNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawRegion(this.addDelIcon, 0, 0, 7, 7, Sprite.TRANS_NONE, 55, i + 25, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumber(g, selectedWeaponBonus - currentWeaponBonus, 55, i + 25, this.blueNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						}
					} else if (selectedWeaponBonus - currentWeaponBonus < 0) {
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.addDelFrames[1], 55, i + 25, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumberFrames(g, currentWeaponBonus - selectedWeaponBonus, 55, i + 25, this.redNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawRegion(this.addDelIcon, 7, 0, 7, 7, Sprite.TRANS_NONE, 55, i + 25, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumber(g, currentWeaponBonus - selectedWeaponBonus, 55, i + 25, this.redNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						}
					}
					if (selectedShieldBonus - currentShieldBonus > 0) {
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.addDelFrames[0], 55, i + 25 + 16, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumberFrames(g, selectedShieldBonus - currentShieldBonus, 55, i + 25 + 16, this.blueNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawRegion(this.addDelIcon, 0, 0, 7, 7, Sprite.TRANS_NONE, 55, i + 25 + 16, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumber(g, selectedShieldBonus - currentShieldBonus, 55, i + 25 + 16, this.blueNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						}
					} else if (selectedShieldBonus - currentShieldBonus < 0) {
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.addDelFrames[1], 55, i + 25 + 16, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumberFrames(g, currentShieldBonus - selectedShieldBonus, 55, i + 25 + 16, this.redNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawRegion(this.addDelIcon, 7, 0, 7, 7, Sprite.TRANS_NONE, 55, i + 25 + 16, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumber(g, currentShieldBonus - selectedShieldBonus, 55, i + 25 + 16, this.redNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						}
					}
					if (selectedArmorBonus - currentArmorBonus > 0) {
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.addDelFrames[0], 55, i + 25 + 32, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumberFrames(g, selectedArmorBonus - currentArmorBonus, 55, i + 25 + 32, this.blueNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawRegion(this.addDelIcon, 0, 0, 7, 7, Sprite.TRANS_NONE, 55, i + 25 + 32, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumber(g, selectedArmorBonus - currentArmorBonus, 55, i + 25 + 32, this.blueNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						}
					} else if (selectedArmorBonus - currentArmorBonus < 0) {
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.addDelFrames[1], 55, i + 25 + 32, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumberFrames(g, currentArmorBonus - selectedArmorBonus, 55, i + 25 + 32, this.redNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawRegion(this.addDelIcon, 7, 0, 7, 7, Sprite.TRANS_NONE, 55, i + 25 + 32, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumber(g, currentArmorBonus - selectedArmorBonus, 55, i + 25 + 32, this.redNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						}
					}
					if (selectedHeadBonus - currentHeadBonus > 0) {
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.addDelFrames[0], 108, i + 25, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumberFrames(g, selectedHeadBonus - currentHeadBonus, 108, i + 25, this.blueNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawRegion(this.addDelIcon, 0, 0, 7, 7, Sprite.TRANS_NONE, 108, i + 25, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumber(g, selectedHeadBonus - currentHeadBonus, 108, i + 25, this.blueNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						}
					} else if (selectedHeadBonus - currentHeadBonus < 0) {
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.addDelFrames[1], 108, i + 25, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumberFrames(g, currentHeadBonus - selectedHeadBonus, 108, i + 25, this.redNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawRegion(this.addDelIcon, 7, 0, 7, 7, Sprite.TRANS_NONE, 108, i + 25, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumber(g, currentHeadBonus - selectedHeadBonus, 108, i + 25, this.redNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						}
					}
					if (selectedBootsBonus - currentBootsBonus > 0) {
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.addDelFrames[0], 108, i + 25 + 16, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumberFrames(g, selectedBootsBonus - currentBootsBonus, 108, i + 25 + 16, this.blueNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawRegion(this.addDelIcon, 0, 0, 7, 7, Sprite.TRANS_NONE, 108, i + 25 + 16, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumber(g, selectedBootsBonus - currentBootsBonus, 108, i + 25 + 16, this.blueNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						}
					} else if (selectedBootsBonus - currentBootsBonus < 0) {
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.addDelFrames[1], 108, i + 25 + 16, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumberFrames(g, currentBootsBonus - selectedBootsBonus, 108, i + 25 + 16, this.redNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawRegion(this.addDelIcon, 7, 0, 7, 7, Sprite.TRANS_NONE, 108, i + 25 + 16, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumber(g, currentBootsBonus - selectedBootsBonus, 108, i + 25 + 16, this.redNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						}
					}
					if (selectedAccessoryBonus - currentAccessoryBonus > 0) {
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.addDelFrames[0], 108, i + 25 + 32, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumberFrames(g, selectedAccessoryBonus - currentAccessoryBonus, 108, i + 25 + 32, this.blueNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawRegion(this.addDelIcon, 0, 0, 7, 7, Sprite.TRANS_NONE, 108, i + 25 + 32, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumber(g, selectedAccessoryBonus - currentAccessoryBonus, 108, i + 25 + 32, this.blueNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						}
					} else if (selectedAccessoryBonus - currentAccessoryBonus < 0) {
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.addDelFrames[1], 108, i + 25 + 32, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumberFrames(g, currentAccessoryBonus - selectedAccessoryBonus, 108, i + 25 + 32, this.redNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawRegion(this.addDelIcon, 7, 0, 7, 7, Sprite.TRANS_NONE, 108, i + 25 + 32, Graphics.TOP | Graphics.RIGHT);
							TextUtil.drawNumber(g, currentAccessoryBonus - selectedAccessoryBonus, 108, i + 25 + 32, this.redNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						}
					}
					// The replacement list: the box, then a clip, then rows scrolled by
					// subScrollOffset. Row 0 is the unequip text and candidates follow from row 1.
					drawPanelBox(g, this.subPanelX, this.subPanelY, this.subPanelW, this.subPanelH);
					g.setClip(this.subPanelX, this.subPanelY, this.subPanelW, this.subPanelH);
					if ((count = this.subPanelY + this.slotIndex * TextUtil.cellSize + this.subScrollOffset) < this.subPanelY) {
						int steps;
						if ((this.subPanelY - count) % TextUtil.cellSize > 0) {
							steps = (this.subPanelY - count) / TextUtil.cellSize + 1;
						} else {
							steps = (this.subPanelY - count) / TextUtil.cellSize;
						}
						this.subScrollOffset = (short) (this.subScrollOffset + TextUtil.cellSize * steps);
					} else if (count + this.cloudCursor.getHeight() > this.subPanelY + this.subPanelH) {
						int steps;
						if ((count + this.cloudCursor.getHeight() - this.subPanelY - this.subPanelH) % TextUtil.cellSize > 0) {
							steps = (count + this.cloudCursor.getHeight() - this.subPanelY - this.subPanelH) / TextUtil.cellSize + 1;
						} else {
							steps = (count + this.cloudCursor.getHeight() - this.subPanelY - this.subPanelH) / TextUtil.cellSize;
						}
						this.subScrollOffset = (short) (this.subScrollOffset - TextUtil.cellSize * steps);
					}
					g.translate(0, this.subScrollOffset);
					g.setColor(0);
					g.drawString("卸下", this.subPanelX + 5, this.subPanelY + 3 - ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("V8")) ? 2 : 0), Graphics.TOP | Graphics.LEFT);
					for (i = 0; this.slotItems != null && this.slotItems[this.attrIndex] != null && i < this.slotItems[this.attrIndex].length; i++) {
						g.setColor(0);
						g.drawString(this.slotItems[this.attrIndex][i].name, this.subPanelX + 5, this.subPanelY + 3 + (i + 1) * TextUtil.cellSize - ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("V8")) ? 2 : 0), Graphics.TOP | Graphics.LEFT);
						if (GameMIDlet.self.cutImg) {
							TextUtil.drawNumberFrames(g, this.slotItems[this.attrIndex][i].level, this.subPanelX + 6 + TextUtil.font.stringWidth(this.slotItems[this.attrIndex][i].name), this.subPanelY + 3 + (i + 1) * TextUtil.cellSize + 2, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							TextUtil.drawNumber(g, this.slotItems[this.attrIndex][i].level, this.subPanelX + 6 + TextUtil.font.stringWidth(this.slotItems[this.attrIndex][i].name), this.subPanelY + 3 + (i + 1) * TextUtil.cellSize + 2, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						}
						g.setColor(227, 0, 123);
						g.drawString("级", this.subPanelX + 6 + TextUtil.font.stringWidth(new StringBuffer().append(this.slotItems[this.attrIndex][i].name).append(this.slotItems[this.attrIndex][i].level).toString()) + ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("X800")) ? 2 : 0), this.subPanelY + 3 + (i + 1) * TextUtil.cellSize - ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("V8")) ? 2 : 0), Graphics.TOP | Graphics.LEFT);
					}
					// The list translation is undone and the clip restored, then the translation
					// is applied again, so that the cursor left of the box is not clipped but
					// still follows the scroll.
					g.translate(0, -this.subScrollOffset);
					g.setClip(this.savedClipX, this.savedClipY, this.savedClipW, this.savedClipH);
					g.translate(0, this.subScrollOffset);
					g.drawImage(this.cloudCursor, this.subPanelX + this.bobOffset, this.subPanelY + 6 + this.slotIndex * TextUtil.cellSize, Graphics.TOP | Graphics.RIGHT);
					g.translate(0, -this.subScrollOffset);
					if (this.subScrollOffset < 0)
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.arrowFrames[0], this.subPanelX + this.subPanelW / 2, this.subPanelY - 8 + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
						else
							g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_NONE, this.subPanelX + this.subPanelW / 2, this.subPanelY - 8 + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
					// The unequip row adds one to the row count. A null candidate list gives 0,
					// which hides the down arrow.
					if (((this.slotItems[this.attrIndex] == null) ? 0 : this.slotItems[this.attrIndex].length + 1) * TextUtil.cellSize + this.subScrollOffset > this.subPanelH)
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.arrowFrames[1], this.subPanelX + this.subPanelW / 2, this.subPanelY + this.subPanelH - 2 + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
						} else {
							g.drawRegion(this.arrowIcon, 11, 0, 11, 7, Sprite.TRANS_NONE, this.subPanelX + this.subPanelW / 2, this.subPanelY + this.subPanelH - 2 + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
						}
					g.setColor(0);
					// Footer details are shown only for a real candidate that is within the list,
					// never for the unequip entry.
					if (this.slotIndex != 0 && this.slotIndex > 0 && this.slotItems != null && this.slotItems[this.attrIndex] != null && this.slotIndex <= this.slotItems[this.attrIndex].length) {
						StringBuffer info = new StringBuffer();
						if (this.slotItems[this.attrIndex][this.slotIndex - 1].level < GameState.maxEquipLevel) {
							info.append("装备经验:").append(this.slotItems[this.attrIndex][this.slotIndex - 1].exp).append("/").append(this.slotItems[this.attrIndex][this.slotIndex - 1].nextExp);
						} else {
							info.append("等级已达上限");
						}
						info.append(new StringBuffer().append(",").append(this.slotItems[this.attrIndex][this.slotIndex - 1].note).toString());
						TextUtil.drawText(g, info.toString(), GameState.screenHeight - 4, 1);
					}
				}
				drawTickIcon(g);
				return;
			case 9:
				// Menu view: the items are centred in the space below the 20 px header. For
				// example, height 208, 4 items and a 16 px font give a first row at (208 - 20 -
				// 64) / 2 + 20 = 82.
				if (this.subMode == 0) {
					count = (short) ((GameState.screenHeight - 20 - this.menuItems.length * TextUtil.font.getHeight()) / 2 + 20);
					for (i = 0; this.menuItems != null && i < this.menuItems.length; i++) {
						if (i == this.menuSelection) {
							TextUtil.drawColorText(g, this.menuItems[i], GameState.screenWidth / 2, count + i * TextUtil.font.getHeight(), 14902310, 16777215, Graphics.TOP | Graphics.HCENTER);
						} else {
							g.setColor(0);
							g.drawString(this.menuItems[i], GameState.screenWidth / 2, count + i * TextUtil.font.getHeight(), Graphics.TOP | Graphics.HCENTER);
						}
						// Toggle states are drawn at fixed rows offset by the width of a sample
						// label: music at row 1, and hints at row 2, or at row 1 when music is
						// off.
						if (GameMIDlet.self.allowMusic) {
							g.setColor(0);
							g.drawString(GameMIDlet.self.playMusic ? "开" : "关", GameState.screenWidth / 2 + TextUtil.font.stringWidth("声音开"), count + 1 * TextUtil.font.getHeight(), Graphics.TOP | Graphics.HCENTER);
						}
						if (GameMIDlet.self.engine.sceneHost.saveTool != null) {
							g.setColor(0);
							g.drawString(GameMIDlet.self.engine.sceneHost.hintsOn ? "开" : "关", GameState.screenWidth / 2 + TextUtil.font.stringWidth("声音开"), count + TextUtil.font.getHeight() * (GameMIDlet.self.allowMusic ? 2 : 1), Graphics.TOP | Graphics.HCENTER);
						}
					}
					if (this.cloudCursor != null)
						g.drawImage(this.cloudCursor, GameState.screenWidth / 2 - TextUtil.font.stringWidth("储存") + this.bobOffset, count + this.menuSelection * TextUtil.font.getHeight() + 3, Graphics.TOP | Graphics.RIGHT);
					drawTickIcon(g);
					return;
				}
				if (this.subMode == 1) {
					// If every about line fits in height - 22, the lines are centred in one
					// column. Otherwise they are drawn in pairs, with the even line as a label at
					// x 10 and the odd line beside it on row i / 2. Either way the top is never
					// above 20.
					if (this.aboutLines != null && this.aboutLines.length * TextUtil.cellSize <= GameState.screenHeight - 22) {
						count = (short) ((GameState.screenHeight - 20 - this.aboutLines.length * TextUtil.cellSize) / 2 + 20);
						if (count < 20) count = 20;
						for (i = 0; i < this.aboutLines.length; i++) {
							if (i % 2 == 0) {
								TextUtil.drawColorText(g, this.aboutLines[i], GameState.screenWidth / 2, count + TextUtil.cellSize * i, 14902310, 16777215, Graphics.TOP | Graphics.HCENTER);
							} else {
								g.setColor(0);
								g.drawString(this.aboutLines[i], GameState.screenWidth / 2, count + TextUtil.cellSize * i, Graphics.TOP | Graphics.HCENTER);
							}
						}
					} else if (this.aboutLines != null && this.aboutLines.length * TextUtil.cellSize > GameState.screenHeight - 22) {
						count = (short) ((GameState.screenHeight - 20 - this.aboutLines.length / 2 * TextUtil.cellSize) / 2 + 20);
						if (count < 20) count = 20;
						for (i = 0; i < this.aboutLines.length; i++) {
							if (i % 2 == 0) {
								TextUtil.drawColorText(g, this.aboutLines[i], 10, count + TextUtil.cellSize * (i / 2), 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
							} else {
								g.setColor(0);
								g.drawString(this.aboutLines[i], 10 + TextUtil.font.stringWidth("程序") + 10, count + TextUtil.cellSize * (i / 2), Graphics.TOP | Graphics.LEFT);
							}
						}
					}
					return;
				}
				if (this.subMode == 2) {
					// Version lines are bottom-anchored, starting at mid-screen and stepping down
					// one font line each.
					for (i = 0; i < this.versionLines.length; i++) {
						TextUtil.drawColorText(g, this.versionLines[i], GameState.screenWidth / 2, GameState.screenHeight / 2 + TextUtil.font.getHeight() * i, 14902310, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
					}
					return;
				}
				if (this.subMode == 3) {
					// Save slots are listed as a fixed label plus the slot number from 1, one per
					// save name, and drawSaveBar overlays the confirmation while it is active.
					count = (short) ((GameState.screenHeight - 20 - GameState.saveNames.length * TextUtil.cellSize) / 2 + 20);
					for (i = 0; i < GameState.saveNames.length; i++) {
						if (this.progressSelection == i) {
							TextUtil.drawColorText(g, new StringBuffer().append("进度").append(i + 1).toString(), GameState.screenWidth / 2, count + TextUtil.cellSize * i, 14902310, 16777215, Graphics.TOP | Graphics.HCENTER);
						} else {
							g.setColor(0);
							g.drawString(new StringBuffer().append("进度").append(i + 1).toString(), GameState.screenWidth / 2, count + TextUtil.cellSize * i, Graphics.TOP | Graphics.HCENTER);
						}
					}
					if (this.cloudCursor != null)
						g.drawImage(this.cloudCursor, GameState.screenWidth / 2 - TextUtil.font.stringWidth("储存") + this.bobOffset, count + this.progressSelection * TextUtil.font.getHeight() + 3, Graphics.TOP | Graphics.RIGHT);
					drawSaveBar(g);
					drawTickIcon(g);
					return;
				}
				return;
			// Shop: the title and coin box on top, a clipped list of entries with a quantity
			// picker on the selected row, then a footer that shows the description, or the
			// confirmation while confirmPhase is 1.
			case 10:
				drawTitleBar(g, 0, 0);
				drawTitleBar(g, 0, GameState.screenHeight - TextUtil.font.getHeight() - 8);
				TextUtil.font.getHeight();
				g.setColor(0);
				if (this.title != null)
					g.drawString(this.title, 9, 3, Graphics.TOP | Graphics.LEFT);
				drawCoinBox(g, GameState.screenWidth - 60, 3);
				// With no entries, only the bars, title and coin box are drawn.
				if (this.shopEntries == null) return;
				this.savedClipX = (short) g.getClipX();
				this.savedClipY = (short) g.getClipY();
				this.savedClipW = (short) g.getClipWidth();
				this.savedClipH = (short) g.getClipHeight();
				g.setClip(this.panelX, this.panelY, this.panelW, this.panelH);
				// Keep-visible scroll with a 12 px row allowance instead of 10.
				if ((count = this.panelY + this.listSelection * TextUtil.cellSize + this.scrollOffset) < this.panelY) {
					int steps;
					if ((this.panelY - count) % TextUtil.cellSize > 0) {
						steps = (this.panelY - count) / TextUtil.cellSize + 1;
					} else {
						steps = (this.panelY - count) / TextUtil.cellSize;
					}
					this.scrollOffset = (short) (this.scrollOffset + TextUtil.cellSize * steps);
				} else if (count + 12 > this.panelY + this.panelH) {
					int steps;
					if ((count + 12 - this.panelY - this.panelH) % TextUtil.cellSize > 0) {
						steps = (count + 12 - this.panelY - this.panelH) / TextUtil.cellSize + 1;
					} else {
						steps = (count + 12 - this.panelY - this.panelH) / TextUtil.cellSize;
					}
					this.scrollOffset = (short) (this.scrollOffset - TextUtil.cellSize * steps);
				}
				g.translate(0, this.scrollOffset);
				for (i = 0; this.shopEntries != null && i < this.shopEntries.length; i++) {
					if (i == this.listSelection) {
						g.setColor(this.highlightColor);
					} else {
						g.setColor(0);
					}
					if (this.shopType == 1) {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.equipIconFrames[5], 9, this.panelY + 3 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.equipIcon, 65, 0, 13, 13, Sprite.TRANS_NONE, 9, this.panelY + 3 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
						if (i == this.listSelection) {
							TextUtil.drawColorText(g, GameState.itemNames[this.shopEntries[i][0] - 1], 28, this.panelY + i * TextUtil.cellSize, 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
						} else {
							g.setColor(0);
							g.drawString(GameState.itemNames[this.shopEntries[i][0] - 1], 28, this.panelY + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
						}
					} else if (this.shopType == 2) {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.equipIconFrames[5], 9, this.panelY + 3 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.equipIcon, 65, 0, 13, 13, Sprite.TRANS_NONE, 9, this.panelY + 3 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
						if (this.shopEntries[i][0] - 1 < GameState.itemNames.length) {
							if (i == this.listSelection) {
								TextUtil.drawColorText(g, GameState.itemNames[this.shopEntries[i][0] - 1], 28, this.panelY + i * TextUtil.cellSize, 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
							} else {
								g.setColor(0);
								g.drawString(GameState.itemNames[this.shopEntries[i][0] - 1], 28, this.panelY + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							}
							// Held counts in the item sell list appear only on screens wider than
							// 128 px.
							if (GameState.screenWidth > 128) {
								if (GameMIDlet.self.cutImg)
									g.drawImage(this.addDelFrames[2], 30 + TextUtil.font.stringWidth(GameState.itemNames[this.shopEntries[i][0] - 1]), this.panelY + 5 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
								else
									g.drawRegion(this.addDelIcon, 14, 0, 7, 7, Sprite.TRANS_NONE, 30 + TextUtil.font.stringWidth(GameState.itemNames[this.shopEntries[i][0] - 1]), this.panelY + 5 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
								if (GameMIDlet.self.cutImg)
									TextUtil.drawNumberFrames(g, this.heldCounts[i], 30 + TextUtil.font.stringWidth(GameState.itemNames[this.shopEntries[i][0] - 1]) + 10, this.panelY + 6 + i * TextUtil.cellSize, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
								else
									TextUtil.drawNumber(g, this.heldCounts[i], 30 + TextUtil.font.stringWidth(GameState.itemNames[this.shopEntries[i][0] - 1]) + 10, this.panelY + 6 + i * TextUtil.cellSize, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
							}
						}
					} else if (this.shopType == 3) {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.equipIconFrames[GameState.equipNameIds[this.shopEntries[i][0] - 1] - 1], 9, this.panelY + 3 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.equipIcon, (GameState.equipNameIds[this.shopEntries[i][0] - 1] - 1) * 13, 0, 13, 13, Sprite.TRANS_NONE, 9, this.panelY + 3 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
						if (i == this.listSelection) {
							TextUtil.drawColorText(g, GameState.equipNames[this.shopEntries[i][0] - 1], 28, this.panelY + i * TextUtil.cellSize, 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
						} else {
							g.setColor(0);
							g.drawString(GameState.equipNames[this.shopEntries[i][0] - 1], 28, this.panelY + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
						}
					} else if (this.shopType == 4) {
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.equipIconFrames[GameState.equipNameIds[this.shopEntries[i][0] - 1] - 1], 9, this.panelY + 3 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							g.drawImage(this.addDelFrames[2], 30 + TextUtil.font.stringWidth(GameState.equipNames[this.shopEntries[i][0] - 1]), this.panelY + 5 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							TextUtil.drawNumberFrames(g, this.heldCounts[i], 30 + TextUtil.font.stringWidth(GameState.equipNames[this.shopEntries[i][0] - 1]) + 10, this.panelY + 6 + i * TextUtil.cellSize, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawRegion(this.equipIcon, (GameState.equipNameIds[this.shopEntries[i][0] - 1] - 1) * 13, 0, 13, 13, Sprite.TRANS_NONE, 9, this.panelY + 3 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							g.drawRegion(this.addDelIcon, 14, 0, 7, 7, Sprite.TRANS_NONE, 30 + TextUtil.font.stringWidth(GameState.equipNames[this.shopEntries[i][0] - 1]), this.panelY + 5 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							TextUtil.drawNumber(g, this.heldCounts[i], 30 + TextUtil.font.stringWidth(GameState.equipNames[this.shopEntries[i][0] - 1]) + 10, this.panelY + 6 + i * TextUtil.cellSize, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						}
						if (i == this.listSelection) {
							TextUtil.drawColorText(g, GameState.equipNames[this.shopEntries[i][0] - 1], 28, this.panelY + i * TextUtil.cellSize, 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
						} else {
							g.setColor(0);
							g.drawString(GameState.equipNames[this.shopEntries[i][0] - 1], 28, this.panelY + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
						}
					}
				}
				// The left and right arrows and the quantity sit at the right edge of the selected
				// row, inside the scrolled and clipped area.
				if (GameMIDlet.self.cutImg) {
					g.drawImage(this.arrowFrames[3], GameState.screenWidth - 36, this.panelY + 4 + this.listSelection * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
					g.drawImage(this.arrowFrames[2], GameState.screenWidth - 15, this.panelY + 4 + this.listSelection * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
					TextUtil.drawNumberFrames(g, this.quantity, GameState.screenWidth - 18, this.panelY + 6 + this.listSelection * TextUtil.cellSize, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
				} else {
					g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_ROT270, GameState.screenWidth - 36, this.panelY + 4 + this.listSelection * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
					g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_ROT90, GameState.screenWidth - 15, this.panelY + 4 + this.listSelection * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
					TextUtil.drawNumber(g, this.quantity, GameState.screenWidth - 18, this.panelY + 6 + this.listSelection * TextUtil.cellSize, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
				}
				g.translate(0, -this.scrollOffset);
				g.setClip(this.savedClipX, this.savedClipY, this.savedClipW, this.savedClipH);
				if (this.scrollOffset < 0)
					if (GameMIDlet.self.cutImg) {
						g.drawImage(this.arrowFrames[0], GameState.screenWidth / 2, this.panelY - 5 + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
					} else {
						g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_NONE, GameState.screenWidth / 2, this.panelY - 5 + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
					}
				if (this.shopEntries.length * TextUtil.cellSize + this.scrollOffset > this.panelH)
					if (GameMIDlet.self.cutImg)
						g.drawImage(this.arrowFrames[1], GameState.screenWidth / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
					else
						g.drawRegion(this.arrowIcon, 11, 0, 11, 7, Sprite.TRANS_NONE, GameState.screenWidth / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
				g.setColor(0);
				if (this.shopType == 1 || this.shopType == 2) {
					// Buy shops append the held count in brackets when it is above 0. An item with
					// price 0 also gets a fixed suffix after its description.
					if (this.confirmPhase == 0 && this.shopEntries[this.listSelection][0] - 1 < GameState.itemNotes.length) {
						String price = "";
						if (this.shopType == 1 && this.heldCounts[this.listSelection] > 0)
							price = new StringBuffer().append("(").append(this.heldCounts[this.listSelection]).append(")").toString();
						if (this.shopEntries[this.listSelection][1] > 0) {
							TextUtil.drawText(g, new StringBuffer().append(GameState.itemNotes[this.shopEntries[this.listSelection][0] - 1]).append(price).toString(), GameState.screenHeight - 4, 1);
						} else {
							TextUtil.drawText(g, new StringBuffer().append(GameState.itemNotes[this.shopEntries[this.listSelection][0] - 1]).append("(非卖品)").append(price).toString(), GameState.screenHeight - 4, 1);
						}
					}
				} else if ((this.shopType == 3 || this.shopType == 4) && this.confirmPhase == 0) {
					String price = "";
					if (this.shopType == 3 && this.heldCounts[this.listSelection] > 0)
						price = new StringBuffer().append("(").append(this.heldCounts[this.listSelection]).append(")").toString();
					TextUtil.drawText(g, new StringBuffer().append(GameState.equipNotes[this.shopEntries[this.listSelection][0] - 1]).append(price).toString(), GameState.screenHeight - 4, 1);
				}
				g.setColor(0);
				// Unit price and total price for the selected entry, right-aligned above the
				// bottom bar.
				g.drawString(new StringBuffer().append("单价:").append(this.shopEntries[this.listSelection][1]).append(" 总价:").append(this.shopEntries[this.listSelection][1] * this.quantity).toString(), GameState.screenWidth - 3, GameState.screenHeight - TextUtil.font.getHeight() - 8, Graphics.BOTTOM | Graphics.RIGHT);
				// The prompt shows the total with buy wording for shop types 1 and 3, and sell
				// wording for 2 and 4. The two choices sit 20 px apart at the right, and the
				// cursor follows confirmYes.
				if (this.confirmPhase == 1) {
					if (this.shopType == 1) {
						g.drawString(new StringBuffer().append("一共").append(this.shopEntries[this.listSelection][1] * this.quantity).append("元,是否买入？").toString(), 7, GameState.screenHeight - 22 + ((GameState.screenHeight <= 160) ? 8 : 0), Graphics.TOP | Graphics.LEFT);
					} else if (this.shopType == 3) {
						g.drawString(new StringBuffer().append("一共").append(this.shopEntries[this.listSelection][1] * this.quantity).append("元,是否买入？").toString(), 7, GameState.screenHeight - 22 + ((GameState.screenHeight <= 160) ? 8 : 0), Graphics.TOP | Graphics.LEFT);
					} else if (this.shopType == 2) {
						g.drawString(new StringBuffer().append("一共").append(this.shopEntries[this.listSelection][1] * this.quantity).append("元,是否卖出？").toString(), 7, GameState.screenHeight - 22 + ((GameState.screenHeight <= 160) ? 8 : 0), Graphics.TOP | Graphics.LEFT);
					} else if (this.shopType == 4) {
						g.drawString(new StringBuffer().append("一共").append(this.shopEntries[this.listSelection][1] * this.quantity).append("元,是否卖出？").toString(), 7, GameState.screenHeight - 22 + ((GameState.screenHeight <= 160) ? 8 : 0), Graphics.TOP | Graphics.LEFT);
					}
					if (this.confirmYes == 1) {
						TextUtil.drawColorText(g, "是", GameState.screenWidth - 22, GameState.screenHeight - 45, 14902310, 16777215, Graphics.BOTTOM | Graphics.RIGHT);
						g.setColor(0);
						g.drawString("否", GameState.screenWidth - 2, GameState.screenHeight - 45, Graphics.BOTTOM | Graphics.RIGHT);
						g.drawImage(this.cloudCursor, GameState.screenWidth - 22 - 15 + this.bobOffset, GameState.screenHeight - 45, Graphics.BOTTOM | Graphics.RIGHT);
					} else {
						g.setColor(0);
						g.drawString("是", GameState.screenWidth - 22, GameState.screenHeight - 45, Graphics.BOTTOM | Graphics.RIGHT);
						TextUtil.drawColorText(g, "否", GameState.screenWidth - 2, GameState.screenHeight - 45, 14902310, 16777215, Graphics.BOTTOM | Graphics.RIGHT);
						g.drawImage(this.cloudCursor, GameState.screenWidth - 2 - 15 + this.bobOffset, GameState.screenHeight - 45, Graphics.BOTTOM | Graphics.RIGHT);
					}
					return;
				}
				return;
			// Roster: name and level columns under header labels, with the selected reserve
			// member's experience, health and mana pairs in the footer.
			case 11:
				drawTitleBar(g, 0, 0);
				drawTitleBar(g, 0, GameState.screenHeight - TextUtil.font.getHeight() - 8);
				g.setColor(0);
				if (this.title != null)
					g.drawString(this.title, 9, 3, Graphics.TOP | Graphics.LEFT);
				g.setColor(this.highlightColor);
				g.drawString("名字", this.panelX, this.panelY - TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
				g.drawString("等级", this.panelX + this.panelW, this.panelY - TextUtil.cellSize, Graphics.TOP | Graphics.RIGHT);
				g.setColor(0);
				this.savedClipX = (short) g.getClipX();
				this.savedClipY = (short) g.getClipY();
				this.savedClipW = (short) g.getClipWidth();
				this.savedClipH = (short) g.getClipHeight();
				if ((count = this.panelY + this.charIndex * TextUtil.cellSize + this.scrollOffset) < this.panelY) {
					int steps;
					if ((this.panelY - count) % TextUtil.cellSize > 0) {
						steps = (this.panelY - count) / TextUtil.cellSize + 1;
					} else {
						steps = (this.panelY - count) / TextUtil.cellSize;
					}
					this.scrollOffset = (short) (this.scrollOffset + TextUtil.cellSize * steps);
				} else if (count + this.cloudCursor.getHeight() > this.panelY + this.panelH) {
					int steps;
					if ((count + this.cloudCursor.getHeight() - this.panelY - this.panelH) % TextUtil.cellSize > 0) {
						steps = (count + this.cloudCursor.getHeight() - this.panelY - this.panelH) / TextUtil.cellSize + 1;
					} else {
						steps = (count + this.cloudCursor.getHeight() - this.panelY - this.panelH) / TextUtil.cellSize;
					}
					this.scrollOffset = (short) (this.scrollOffset - TextUtil.cellSize * steps);
				}
				g.setClip(this.panelX, this.panelY, this.panelW, this.panelH);
				g.translate(0, this.scrollOffset);
				for (i = 0; this.rosterRoleIds != null && i < this.rosterRoleIds.length; i++) {
					g.drawString(GameState.roleNames[this.rosterRoleIds[i] - 1], this.panelX, this.panelY + TextUtil.cellSize * i, Graphics.TOP | Graphics.LEFT);
					// Assumes reserveRoles is filled in the same order as rosterRoleIds.
					// Recruiting in case 11 of enterScreenState builds both together.
					g.drawString(String.valueOf(GameState.reserveRoles[i].stats[0]), this.panelX + this.panelW, this.panelY + TextUtil.cellSize * i, Graphics.TOP | Graphics.RIGHT);
				}
				g.translate(0, -this.scrollOffset);
				g.setClip(this.savedClipX, this.savedClipY, this.savedClipW, this.savedClipH);
				g.setColor(0);
				// The footer text is clipped to one line inside a 6 px margin, so a long text
				// cannot draw over the list.
				g.setClip(6, GameState.screenHeight - 4 - TextUtil.font.getHeight(), GameState.screenWidth - 12, TextUtil.font.getHeight());
				if (GameState.reserveRoles != null) {
					StringBuffer info = new StringBuffer();
					// stats 1 and 2, 3 and 4, and 5 and 6 are each shown as current/maximum pairs.
					info.append("经验:").append(GameState.reserveRoles[this.charIndex].stats[1]).append(new StringBuffer().append("/").append(GameState.reserveRoles[this.charIndex].stats[2]).toString());
					info.append(",生命:").append(GameState.reserveRoles[this.charIndex].stats[3]).append(new StringBuffer().append("/").append(GameState.reserveRoles[this.charIndex].stats[4]).toString());
					info.append(",魔法:").append(GameState.reserveRoles[this.charIndex].stats[5]).append(new StringBuffer().append("/").append(GameState.reserveRoles[this.charIndex].stats[6]).toString());
					TextUtil.drawText(g, info.toString(), GameState.screenHeight - 4, 1);
				}
				g.setClip(this.savedClipX, this.savedClipY, this.savedClipW, this.savedClipH);
				if (this.scrollOffset < 0)
					if (GameMIDlet.self.cutImg)
						g.drawImage(this.arrowFrames[0], this.panelX + this.panelW / 2, this.panelY - 5 + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
					else
						g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_NONE, this.panelX + this.panelW / 2, this.panelY - 5 + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
				if (this.rosterRoleIds != null && this.rosterRoleIds.length * TextUtil.cellSize + this.scrollOffset > this.panelH)
					if (GameMIDlet.self.cutImg)
						g.drawImage(this.arrowFrames[1], this.panelX + this.panelW / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
					else
						g.drawRegion(this.arrowIcon, 11, 0, 11, 7, Sprite.TRANS_NONE, this.panelX + this.panelW / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
				// The cursor y adds scrollOffset by hand, because it is drawn after the
				// translation is undone.
				if (this.rosterRoleIds != null && this.cloudCursor != null)
					g.drawImage(this.cloudCursor, this.panelX + this.bobOffset, 5 + this.panelY + TextUtil.cellSize * this.charIndex + this.scrollOffset, Graphics.TOP | Graphics.RIGHT);
				drawTickIcon(g);
				return;
			// Crafting: items with their counts, colour-coded for the selection and the two
			// highlight rows, with a prompt or a result line at the bottom.
			case 12:
				drawTitleBar(g, 0, 0);
				drawTitleBar(g, 0, GameState.screenHeight - TextUtil.font.getHeight() - 8);
				g.setColor(0);
				if (this.title != null)
					g.drawString(this.title, 9, 3, Graphics.TOP | Graphics.LEFT);
				if (this.craftList == null) return;
				this.savedClipX = (short) g.getClipX();
				this.savedClipY = (short) g.getClipY();
				this.savedClipW = (short) g.getClipWidth();
				this.savedClipH = (short) g.getClipHeight();
				g.setClip(this.panelX, this.panelY, this.panelW, this.panelH);
				if ((count = this.panelY + this.craftSelection * TextUtil.cellSize + this.scrollOffset) < this.panelY) {
					int steps;
					if ((this.panelY - count) % TextUtil.cellSize > 0) {
						steps = (this.panelY - count) / TextUtil.cellSize + 1;
					} else {
						steps = (this.panelY - count) / TextUtil.cellSize;
					}
					this.scrollOffset = (short) (this.scrollOffset + TextUtil.cellSize * steps);
				} else if (count + this.cloudCursor.getHeight() > this.panelY + this.panelH) {
					int steps;
					if ((count + this.cloudCursor.getHeight() - this.panelY - this.panelH) % TextUtil.cellSize > 0) {
						steps = (count + this.cloudCursor.getHeight() - this.panelY - this.panelH) / TextUtil.cellSize + 1;
					} else {
						steps = (count + this.cloudCursor.getHeight() - this.panelY - this.panelH) / TextUtil.cellSize;
					}
					this.scrollOffset = (short) (this.scrollOffset - TextUtil.cellSize * steps);
				}
				g.translate(0, this.scrollOffset);
				for (i = 0; this.craftList != null && i < this.craftList.length; i++) {
					if (GameMIDlet.self.cutImg)
						g.drawImage(this.equipIconFrames[5], this.panelX, this.panelY + 2 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
					else
						g.drawRegion(this.equipIcon, 65, 0, 13, 13, Sprite.TRANS_NONE, this.panelX, this.panelY + 2 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
					if (this.craftSelection == i) {
						g.setColor(16776960);
					} else {
						g.setColor(16579813);
					}
					// The highlight colour is applied after the selection colour, so a highlighted
					// row keeps it even while selected.
					if ((this.craftHighlightA >= 0 && i == this.craftHighlightA) || (this.craftHighlightB >= 0 && i == this.craftHighlightB))
						g.setColor(16628595);
					if (this.craftList[i][0] <= GameState.itemNames.length) {
						g.drawString(GameState.itemNames[this.craftList[i][0] - 1], this.panelX + 15, this.panelY + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
						if (GameMIDlet.self.cutImg) {
							g.drawImage(this.addDelFrames[2], this.panelX + 15 + TextUtil.font.stringWidth(GameState.itemNames[this.craftList[i][0] - 1]), this.panelY + 5 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							TextUtil.drawNumberFrames(g, this.craftList[i][1], this.panelX + 15 + TextUtil.font.stringWidth(GameState.itemNames[this.craftList[i][0] - 1]) + 10, this.panelY + 5 + i * TextUtil.cellSize, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawRegion(this.addDelIcon, 14, 0, 7, 7, Sprite.TRANS_NONE, this.panelX + 15 + TextUtil.font.stringWidth(GameState.itemNames[this.craftList[i][0] - 1]), this.panelY + 5 + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							TextUtil.drawNumber(g, this.craftList[i][1], this.panelX + 15 + TextUtil.font.stringWidth(GameState.itemNames[this.craftList[i][0] - 1]) + 10, this.panelY + 5 + i * TextUtil.cellSize, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
						}
					} else {
						g.drawString("未知物品", this.panelX + 15, this.panelY + i * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
					}
				}
				g.translate(0, -this.scrollOffset);
				g.setClip(this.savedClipX, this.savedClipY, this.savedClipW, this.savedClipH);
				// The cursor shows only while a material is being picked (states 1 and 2).
				if (this.craftState == 1 || this.craftState == 2) {
					g.translate(0, this.scrollOffset);
					if (GameMIDlet.self.cutImg)
						g.drawImage(this.cloudCursor, this.panelX + this.bobOffset, this.panelY + 4 + this.craftSelection * TextUtil.cellSize, Graphics.TOP | Graphics.RIGHT);
					else
						g.drawRegion(this.cloudCursor, 0, 0, 19, 11, Sprite.TRANS_NONE, this.panelX + this.bobOffset, this.panelY + 4 + this.craftSelection * TextUtil.cellSize, Graphics.TOP | Graphics.RIGHT);
					g.translate(0, -this.scrollOffset);
				}
				if (this.scrollOffset < 0)
					if (GameMIDlet.self.cutImg)
						g.drawImage(this.arrowFrames[0], this.panelX + this.panelW / 2 - this.panelX / 2, this.panelY - 10 + this.bobOffset, Graphics.TOP | Graphics.LEFT);
					else
						g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_NONE, this.panelX + this.panelW / 2 - this.panelX / 2, this.panelY - 10 + this.bobOffset, Graphics.TOP | Graphics.LEFT);
				if (((this.craftList == null) ? 0 : this.craftList.length * TextUtil.cellSize + this.scrollOffset) > this.panelH)
					if (GameMIDlet.self.cutImg) {
						g.drawImage(this.arrowFrames[1], this.panelX + this.panelW / 2 - this.panelX / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawRegion(this.arrowIcon, 11, 0, 11, 7, Sprite.TRANS_NONE, this.panelX + this.panelW / 2 - this.panelX / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.LEFT);
					}
				g.setColor(0);
				if (this.craftState == 1) {
					g.drawString("请选择一项素材", 7, GameState.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
				} else if (this.craftState == 2) {
					g.drawString("请选择与之合成的素材", 7, GameState.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
				} else if (this.craftState == 3) {
					// An item result is reported first, then an equip result, and a fixed failure
					// text when neither id is positive.
					if (this.craftResultItem > 0) {
						g.drawString(new StringBuffer().append("合成出了").append(GameState.itemNames[this.craftResultItem - 1]).toString(), 7, GameState.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
					} else if (this.craftResultEquip > 0) {
						g.drawString(new StringBuffer().append("合成出了").append(GameState.equipNames[this.craftResultEquip - 1]).toString(), 7, GameState.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
					} else {
						g.drawString("合成失败", 7, GameState.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
					}
				}
				return;
			// Reserve member detail: the same layout as member status, but reading
			// GameState.reserveRoles[charIndex] at fixed y positions 57 to 127, followed by the
			// skill grid.
			case 13:
				drawPartyMember(g, GameState.reserveRoles[this.charIndex], 5, 5);
				if (this.subView == 1) {
					g.drawImage(this.infoParams, this.panelX, 55, Graphics.TOP | Graphics.LEFT);
					count = (byte) TextUtil.font.getHeight();
					if (GameMIDlet.self.cutImg) {
						TextUtil.drawNumberFrames(g, GameState.reserveRoles[this.charIndex].getAttack(), this.panelX + 45, 57, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
						TextUtil.drawNumberFrames(g, GameState.reserveRoles[this.charIndex].getDefense(), this.panelX + 45, 71, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
						TextUtil.drawNumberFrames(g, GameState.reserveRoles[this.charIndex].getMagicDefense(), this.panelX + 45, 85, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
						TextUtil.drawNumberFrames(g, GameState.reserveRoles[this.charIndex].getMagic(), this.panelX + 45, 99, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
						TextUtil.drawNumberFrames(g, GameState.reserveRoles[this.charIndex].getSpeed(), this.panelX + 45, 113, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
						TextUtil.drawNumberFrames(g, GameState.reserveRoles[this.charIndex].getDodgeRate(), this.panelX + 45, 127, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
					} else {
						TextUtil.drawNumber(g, GameState.reserveRoles[this.charIndex].getAttack(), this.panelX + 45, 57, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
						TextUtil.drawNumber(g, GameState.reserveRoles[this.charIndex].getDefense(), this.panelX + 45, 71, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
						TextUtil.drawNumber(g, GameState.reserveRoles[this.charIndex].getMagicDefense(), this.panelX + 45, 85, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
						TextUtil.drawNumber(g, GameState.reserveRoles[this.charIndex].getMagic(), this.panelX + 45, 99, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
						TextUtil.drawNumber(g, GameState.reserveRoles[this.charIndex].getSpeed(), this.panelX + 45, 113, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
						TextUtil.drawNumber(g, GameState.reserveRoles[this.charIndex].getDodgeRate(), this.panelX + 45, 127, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
					}
					for (i = 0; i < 5; i++) {
						if (GameMIDlet.self.cutImg)
							g.drawImage(this.equipIconFrames[i], this.panelX + 52, 55 + i * count, Graphics.TOP | Graphics.LEFT);
						else
							g.drawRegion(this.equipIcon, i * 13, 0, 13, 13, Sprite.TRANS_NONE, this.panelX + 52, 55 + i * count, Graphics.TOP | Graphics.LEFT);
					}
					g.setColor(0);
					for (i = 0; i < 5; i++) {
						if (GameState.reserveRoles[this.charIndex].equipIds[i] > 0) {
							g.setColor(0);
							g.drawString(GameState.reserveRoles[this.charIndex].equips[i].name, this.panelX + 67, 54 + i * count, Graphics.TOP | Graphics.LEFT);
							if (GameMIDlet.self.cutImg)
								TextUtil.drawNumberFrames(g, GameState.reserveRoles[this.charIndex].equips[i].level, this.panelX + 68 + TextUtil.font.stringWidth(GameState.reserveRoles[this.charIndex].equips[i].name), 54 + i * count + 2, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
							else
								TextUtil.drawNumber(g, GameState.reserveRoles[this.charIndex].equips[i].level, this.panelX + 68 + TextUtil.font.stringWidth(GameState.reserveRoles[this.charIndex].equips[i].name), 54 + i * count + 2, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
							g.setColor(227, 0, 123);
							g.drawString("级", this.panelX + 69 + TextUtil.font.stringWidth(new StringBuffer().append(GameState.reserveRoles[this.charIndex].equips[i].name).append(GameState.reserveRoles[this.charIndex].equips[i].level).toString()) + ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("X800")) ? 2 : 0), 54 + i * count, Graphics.TOP | Graphics.LEFT);
						}

					}
					this.savedClipX = (short) g.getClipX();
					this.savedClipY = (short) g.getClipY();
					this.savedClipW = (short) g.getClipWidth();
					this.savedClipH = (short) g.getClipHeight();
					g.setClip(this.panelX, this.panelY, this.panelW, this.panelH);
					if ((count = this.panelY + this.selectedIndex / this.skillColumns * TextUtil.cellSize + this.scrollOffset) < this.panelY) {
						int steps;
						if ((this.panelY - count) % TextUtil.cellSize > 0) {
							steps = (this.panelY - count) / TextUtil.cellSize + 1;
						} else {
							steps = (this.panelY - count) / TextUtil.cellSize;
						}
						this.scrollOffset = (short) (this.scrollOffset + TextUtil.cellSize * steps);
					} else if (count + 10 > this.panelY + this.panelH) {
						int steps;
						if ((count + 10 - this.panelY - this.panelH) % TextUtil.cellSize > 0) {
							steps = (count + 10 - this.panelY - this.panelH) / TextUtil.cellSize + 1;
						} else {
							steps = (count + 10 - this.panelY - this.panelH) / TextUtil.cellSize;
						}
						this.scrollOffset = (short) (this.scrollOffset - TextUtil.cellSize * steps);
					}
					g.translate(0, this.scrollOffset);
					// The skill grid is drawn only on screens wider than 128 px. Otherwise the
					// translation and clip are simply undone.
					if (GameState.screenWidth > 128) {
						for (i = 0; GameState.reserveRoles[this.charIndex].skills != null && i < GameState.reserveRoles[this.charIndex].skills.length; i++) {
							if (this.selectedIndex == i) {
								g.setColor(this.highlightColor);
							} else {
								g.setColor(0);
							}
							if (GameState.reserveRoles[this.charIndex].skills[i].type == 1) {
								if (GameMIDlet.self.cutImg) {
									g.drawImage(this.skillIconFrames[2], this.panelX + i % this.skillColumns * this.skillColumnWidth, this.panelY + 2 + i / this.skillColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
								} else {
									g.drawRegion(this.skillIcon, 26, 0, 13, 13, Sprite.TRANS_NONE, this.panelX + i % this.skillColumns * this.skillColumnWidth, this.panelY + 2 + i / this.skillColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
								}
							} else if (GameState.reserveRoles[this.charIndex].skills[i].type == 2) {
								if (GameMIDlet.self.cutImg)
									g.drawImage(this.skillIconFrames[0], this.panelX + i % this.skillColumns * this.skillColumnWidth, this.panelY + 2 + i / this.skillColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
								else
									g.drawRegion(this.skillIcon, 0, 0, 13, 13, Sprite.TRANS_NONE, this.panelX + i % this.skillColumns * this.skillColumnWidth, this.panelY + 2 + i / this.skillColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							} else if (GameState.reserveRoles[this.charIndex].skills[i].type == 3) {
								if (GameMIDlet.self.cutImg) {
									g.drawImage(this.skillIconFrames[1], this.panelX + i % this.skillColumns * this.skillColumnWidth, this.panelY + 2 + i / this.skillColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
								} else {
									g.drawRegion(this.skillIcon, 13, 0, 13, 13, Sprite.TRANS_NONE, this.panelX + i % this.skillColumns * this.skillColumnWidth, this.panelY + 2 + i / this.skillColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
								}
							}
							if (this.selectedIndex == i) {
								TextUtil.drawColorText(g, GameState.reserveRoles[this.charIndex].skills[i].name, this.panelX + 15 + i % this.skillColumns * this.skillColumnWidth, this.panelY + i / this.skillColumns * TextUtil.cellSize, 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
							} else {
								g.setColor(0);
								g.drawString(GameState.reserveRoles[this.charIndex].skills[i].name, this.panelX + 15 + i % this.skillColumns * this.skillColumnWidth, this.panelY + i / this.skillColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							}
							if (GameState.reserveRoles[this.charIndex].skills[i].maxLevel > 0) {
								if (GameMIDlet.self.cutImg) {
									TextUtil.drawNumberFrames(g, GameState.reserveRoles[this.charIndex].skills[i].level, this.panelX + 16 + i % this.skillColumns * this.skillColumnWidth + TextUtil.font.stringWidth(GameState.reserveRoles[this.charIndex].skills[i].name), this.panelY + i / this.skillColumns * TextUtil.cellSize + 2, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.LEFT);
								} else {
									TextUtil.drawNumber(g, GameState.reserveRoles[this.charIndex].skills[i].level, this.panelX + 16 + i % this.skillColumns * this.skillColumnWidth + TextUtil.font.stringWidth(GameState.reserveRoles[this.charIndex].skills[i].name), this.panelY + i / this.skillColumns * TextUtil.cellSize + 2, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.LEFT);
								}
								g.setColor(227, 0, 123);
								g.drawString("级", this.panelX + 16 + i % this.skillColumns * this.skillColumnWidth + TextUtil.font.stringWidth(new StringBuffer().append(GameState.reserveRoles[this.charIndex].skills[i].name).append(GameState.reserveRoles[this.charIndex].skills[i].level).toString()) + ((GameMIDlet.self.modelName != null && GameMIDlet.self.modelName.equals("X800")) ? 2 : 0), this.panelY + i / this.skillColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
							}
						}
						g.translate(0, -this.scrollOffset);
						g.setClip(this.savedClipX, this.savedClipY, this.savedClipW, this.savedClipH);
						if (this.scrollOffset < 0)
							if (GameMIDlet.self.cutImg) {
								g.drawImage(this.arrowFrames[0], this.panelX + this.panelW / 2, this.panelY - 8 + this.bobOffset, Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_NONE, this.panelX + this.panelW / 2 - this.panelX / 2, this.panelY - 8 + this.bobOffset, Graphics.TOP | Graphics.LEFT);
							}
						if (GameState.reserveRoles[this.charIndex].skills != null && (GameState.reserveRoles[this.charIndex].skills.length / this.skillColumns + ((GameState.reserveRoles[this.charIndex].skills.length % this.skillColumns == 0) ? 0 : 1)) * TextUtil.cellSize + this.scrollOffset > this.panelH)
							if (GameMIDlet.self.cutImg) {
								g.drawImage(this.arrowFrames[1], this.panelX + this.panelW / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
							} else {
								g.drawRegion(this.arrowIcon, 11, 0, 11, 7, Sprite.TRANS_NONE, this.panelX + this.panelW / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.HCENTER);
							}
						if (GameState.reserveRoles[this.charIndex].skills != null && this.selectedIndex >= 0) {
							g.setColor(0);
							drawTitleBar(g, 0, GameState.screenHeight - TextUtil.font.getHeight() - 8);
							StringBuffer info = new StringBuffer();
							if (GameState.reserveRoles[this.charIndex].skills[this.selectedIndex].maxLevel > 0) {
								if (GameState.reserveRoles[this.charIndex].skills[this.selectedIndex].level < GameState.reserveRoles[this.charIndex].skills[this.selectedIndex].maxLevel) {
									info.append("修炼度:").append(new StringBuffer().append(GameState.reserveRoles[this.charIndex].skills[this.selectedIndex].exp).append("/").append(GameState.reserveRoles[this.charIndex].skills[this.selectedIndex].nextExp).toString()).append(",");
								} else {
									info.append("修炼成功,");
								}
							}
							info.append(GameState.reserveRoles[this.charIndex].skills[this.selectedIndex].note);
							TextUtil.drawText(g, info.toString(), GameState.screenHeight - 4, 1);
						}
					} else {
						g.translate(0, -this.scrollOffset);
						g.setClip(this.savedClipX, this.savedClipY, this.savedClipW, this.savedClipH);
					}
				}
				drawTickIcon(g);
				return;
			// Numbered skill list: every skill name with its number from 1, in itemColumns
			// columns, with the selected skill's note at the top and its damage text at the
			// bottom.
			case 15:
				drawTitleBar(g, 0, 0);
				drawTitleBar(g, 0, GameState.screenHeight - TextUtil.font.getHeight() - 8);
				TextUtil.font.getHeight();
				if (GameState.skillNames == null) return;
				this.savedClipX = (short) g.getClipX();
				this.savedClipY = (short) g.getClipY();
				this.savedClipW = (short) g.getClipWidth();
				this.savedClipH = (short) g.getClipHeight();
				g.setClip(this.panelX, this.panelY, this.panelW, this.panelH);
				if ((count = this.panelY + this.listIndex / this.itemColumns * TextUtil.cellSize + this.scrollOffset) < this.panelY) {
					int steps;
					if ((this.panelY - count) % TextUtil.cellSize > 0) {
						steps = (this.panelY - count) / TextUtil.cellSize + 1;
					} else {
						steps = (this.panelY - count) / TextUtil.cellSize;
					}
					this.scrollOffset = (short) (this.scrollOffset + TextUtil.cellSize * steps);
				} else if (count + 10 > this.panelY + this.panelH) {
					int steps;
					if ((count + 10 - this.panelY - this.panelH) % TextUtil.cellSize > 0) {
						steps = (count + 10 - this.panelY - this.panelH) / TextUtil.cellSize + 1;
					} else {
						steps = (count + 10 - this.panelY - this.panelH) / TextUtil.cellSize;
					}
					this.scrollOffset = (short) (this.scrollOffset - TextUtil.cellSize * steps);
				}
				g.translate(0, this.scrollOffset);
				for (i = 0; GameState.skillNames != null && i < GameState.skillNames.length; i++) {
					if (this.listIndex == i) {
						TextUtil.drawColorText(g, new StringBuffer().append(i + 1).append("：").append(GameState.skillNames[i]).toString(), this.panelX + 5 + i % this.itemColumns * this.itemColumnWidth, this.panelY + i / this.itemColumns * TextUtil.cellSize, 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
					} else {
						g.setColor(0);
						g.drawString(new StringBuffer().append(i + 1).append("：").append(GameState.skillNames[i]).toString(), this.panelX + 5 + i % this.itemColumns * this.itemColumnWidth, this.panelY + i / this.itemColumns * TextUtil.cellSize, Graphics.TOP | Graphics.LEFT);
					}
				}
				g.translate(0, -this.scrollOffset);
				g.setClip(this.savedClipX, this.savedClipY, this.savedClipW, this.savedClipH);
				if (this.scrollOffset < 0)
					if (GameMIDlet.self.cutImg)
						g.drawImage(this.arrowFrames[0], this.panelX + this.panelW / 2, this.panelY - 8 + this.bobOffset, Graphics.TOP | Graphics.LEFT);
					else
						g.drawRegion(this.arrowIcon, 0, 0, 11, 7, Sprite.TRANS_NONE, this.panelX + this.panelW / 2, this.panelY - 8 + this.bobOffset, Graphics.TOP | Graphics.LEFT);
				if (((GameState.skillNames == null) ? 0 : (GameState.skillNames.length / this.itemColumns + ((GameState.skillNames.length % this.itemColumns == 0) ? 0 : 1)) * TextUtil.cellSize + this.scrollOffset) > this.panelH)
					if (GameMIDlet.self.cutImg) {
						g.drawImage(this.arrowFrames[1], this.panelX + this.panelW / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawRegion(this.arrowIcon, 11, 0, 11, 7, Sprite.TRANS_NONE, this.panelX + this.panelW / 2 - this.panelX / 2, this.panelY + this.panelH + this.bobOffset, Graphics.TOP | Graphics.LEFT);
					}
				g.setColor(0);
				// Stops before the notes when listIndex is outside the skill tables.
				if (GameState.skillNames == null || this.listIndex >= GameState.skillNames.length || this.listIndex >= GameState.skillNames.length)
					return;
				TextUtil.drawLabel(g, GameState.skillNotes[this.listIndex], 3, 0);
				TextUtil.drawText(g, GameState.skillDamages[this.listIndex], GameState.screenHeight - 4, 1);
				return;
		}
	}
	
	/**
	 * Keeps each GameState.items row for which TextUtil.containsId(null, id) is true.
	 * Vector.copyInto stores the row references, so craftList rows are the same arrays as the
	 * inventory rows.
	 */
	public final void buildCraftList() {
		if (guardToken8!=BuildCheck.tokens[8]) return;
		Vector list = new Vector();
		for (int i = 0; GameState.items != null && i < GameState.items.length; i++) {
			if (TextUtil.containsId(null, GameState.items[i][0]))
				list.addElement(GameState.items[i]);
		}
		// An empty result sets craftList to null, and screen 12 then stops after its title.
		if (list.size() > 0) {
			this.craftList = new short[list.size()][2];
			list.copyInto(this.craftList);
		} else {
			this.craftList = null;
		}
	}
	
	/**
	 * Flips between 0 and 3. drawScreen calls it every fourth frame.
	 */
	private void toggleBobOffset() {
		if (guardToken8!=BuildCheck.tokens[8]) return;
		if (this.bobOffset == 0) {
			this.bobOffset = 3;
			return;
		}
		this.bobOffset = 0;
	}
	
	/**
	 * Loads the confirmation image on first show, counts saveTimer down once per call, and hides
	 * the bar and drops the image when the count reaches 0 or below. For example, saveTimer 30
	 * keeps it up for 30 frames.
	 */
	private void drawSaveBar(Graphics g) {
		if (guardToken9!=BuildCheck.tokens[9]) return;
		if (this.saveShown) {
			if (this.saveBarOkIcon == null)
				this.saveBarOkIcon = TextUtil.loadImage("/sys/savebar_ok.ps");
			if (this.saveBarOkIcon != null)
				g.drawImage(this.saveBarOkIcon, GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			this.saveTimer--;
			if (this.saveTimer <= 0) {
				this.saveShown = false;
				this.saveBarOkIcon = null;
			}
		}
	}
	
	/**
	 * Fills the screen, then draws a 19 px header bar and a body panel from y 21 to the bottom.
	 */
	private static void drawBackground(Graphics g) {
		if (guardToken11!=BuildCheck.tokens[11]) return;
		g.setColor(9293818);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.setColor(6000495);
		g.fillRoundRect(0, 0, GameState.screenWidth, 19, 8, 8);
		g.setColor(3297388);
		g.drawRoundRect(0, 0, GameState.screenWidth, 19, 8, 8);
		g.setColor(6000495);
		g.fillRoundRect(0, 21, GameState.screenWidth, GameState.screenHeight - 19, 8, 8);
		g.setColor(3297388);
		g.drawRoundRect(0, 21, GameState.screenWidth, GameState.screenHeight - 19, 8, 8);
	}
	
	/**
	 * A 55x17 box with the coin icon at the left and GameState.money right-aligned 5 px inside the
	 * right edge.
	 */
	private void drawCoinBox(Graphics g, int x, int y) {
		if (guardToken12!=BuildCheck.tokens[12]) return;
		g.setColor(14540236);
		g.fillRoundRect(x, y, 55, 17, 4, 4);
		g.setColor(3355477);
		g.drawRoundRect(x, y, 55, 17, 4, 4);
		g.setColor(12794422);
		if (this.coinIcon == null)
			this.coinIcon = TextUtil.loadImage("/sys/coin.ps");
		g.drawImage(this.coinIcon, x + 5, y + 5, Graphics.TOP | Graphics.LEFT);
		if (GameMIDlet.self.cutImg) {
			TextUtil.drawNumberFrames(g, GameState.money, x + 55 - 5, y + 6, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
			return;
		}
		TextUtil.drawNumber(g, GameState.money, x + 55 - 5, y + 6, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
	}
	
	/**
	 * A 48x17 box with the qi icon and the given count right-aligned 5 px inside the right edge.
	 */
	private void drawQiCounter(Graphics g, int count, int x, int y) {
		if (guardToken11!=BuildCheck.tokens[11]) return;
		g.setColor(14540236);
		g.fillRoundRect(x, y, 48, 17, 4, 4);
		g.setColor(3355477);
		g.drawRoundRect(x, y, 48, 17, 4, 4);
		if (this.qiIcon == null)
			this.qiIcon = TextUtil.loadImage("/sys/qi.ps");
		g.drawImage(this.qiIcon, x + 5, y + 3, Graphics.TOP | Graphics.LEFT);
		if (GameMIDlet.self.cutImg) {
			TextUtil.drawNumberFrames(g, count, x + 48 - 5, y + 5, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
			return;
		}
		TextUtil.drawNumber(g, count, x + 48 - 5, y + 5, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
	}
	
	/**
	 * x is not read. The bar always spans the full width from x 0, and is one font line plus 8 px
	 * tall.
	 */
	public static void drawTitleBar(Graphics g, int x, int y) {
		if (guardToken12!=BuildCheck.tokens[12]) return;
		g.setColor(13225382);
		g.fillRoundRect(0, y, GameState.screenWidth, TextUtil.font.getHeight() + 8, 4, 4);
		g.setColor(0);
		g.drawRoundRect(0, y, GameState.screenWidth, TextUtil.font.getHeight() + 8, 4, 4);
	}
	
	private static void drawPanelBox(Graphics g, int x, int y, int w, int h) {
		if (guardToken9!=BuildCheck.tokens[9]) return;
		g.setColor(13421755);
		g.fillRoundRect(x, y, w, h, 4, 4);
		g.setColor(0);
		g.drawRoundRect(x, y, w, h, 4, 4);
	}
	
	/**
	 * Draws one member row. Narrow screens (< 176) show the name, 64 px bars and the level block
	 * on one line. Wider screens add the portrait, with the name centred under it when the
	 * portrait is wider than the name. The rows always use a left margin of 5; x is not read.
	 */
	private void drawPartyMember(Graphics g, Role member, int x, int y) {
		if (guardToken11!=BuildCheck.tokens[11]) return;
		if (GameState.screenWidth < 176) {
			TextUtil.drawColorText(g, member.name, 5, y, 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
			if (GameMIDlet.self.cutImg) {
				drawHpMpBarsFrames(g, member, this.whiteNumberFrames, 64, 5, y + 18);
			} else {
				drawHpMpBars(g, member, this.whiteNumber, 64, 5, y + 18);
			}
			drawMemberStats(g, member, GameState.screenWidth - 45, y + 3);
			return;
		}
		if (GameState.screenWidth >= 176) {
			if (member.portrait != null) {
				g.drawImage(member.portrait, 5, y + 3, Graphics.TOP | Graphics.LEFT);
				if (member.portrait.getWidth() > TextUtil.font.stringWidth(member.name)) {
					TextUtil.drawColorText(g, member.name, 5 + member.portrait.getWidth() / 2, y + 3 + member.portrait.getHeight(), 14902310, 16777215, Graphics.TOP | Graphics.HCENTER);
				} else {
					TextUtil.drawColorText(g, member.name, 5, y + 3 + member.portrait.getHeight(), 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				TextUtil.drawColorText(g, member.name, 5, y, 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
			}
			if (GameMIDlet.self.cutImg) {
				// Wide screens start the bars after the width of a four-glyph sample string plus
				// 10 px, and make them screenWidth - 130 px wide.
				drawHpMpBarsFrames(g, member, this.whiteNumberFrames, GameState.screenWidth - 130, 5 + TextUtil.font.stringWidth("近日春山") + 5, y + 20);
			} else {
				drawHpMpBars(g, member, this.whiteNumber, GameState.screenWidth - 130, 5 + TextUtil.font.stringWidth("近日春山") + 5, y + 20);
			}
			drawMemberStats(g, member, GameState.screenWidth - 45, y + 3);
		}
	}
	
	/**
	 * stats[0], stats[1] and stats[2] are drawn right-aligned at x + 40, at y + 1, y + 16 and y +
	 * 30, beside the level and experience icons.
	 */
	private void drawMemberStats(Graphics g, Role member, int x, int y) {
		if (guardToken11!=BuildCheck.tokens[11]) return;
		g.drawImage(this.lvIcon, x, y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.expIcon, x, y + 21, Graphics.TOP | Graphics.LEFT);
		if (GameMIDlet.self.cutImg) {
			TextUtil.drawNumberFrames(g, member.stats[0], x + 40, y + 1, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
		} else {
			TextUtil.drawNumber(g, member.stats[0], x + 40, y + 1, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
		}
		if (GameMIDlet.self.cutImg) {
			TextUtil.drawNumberFrames(g, member.stats[1], x + 40, y + 16, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
		} else {
			TextUtil.drawNumber(g, member.stats[1], x + 40, y + 16, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
		}
		if (GameMIDlet.self.cutImg) {
			TextUtil.drawNumberFrames(g, member.stats[2], x + 40, y + 30, this.whiteNumberFrames, 7, Graphics.TOP | Graphics.RIGHT);
		} else {
			TextUtil.drawNumber(g, member.stats[2], x + 40, y + 30, this.whiteNumber, 7, 7, Graphics.TOP | Graphics.RIGHT);
		}
	}
	
	/**
	 * Draws a health and a mana bar halfWidth px wide, with the current/maximum numbers above each
	 * and a short diagonal line as the slash between them. stats[4] and stats[6] must not be 0,
	 * because they are divisors.
	 */
	public static void drawHpMpBars(Graphics g, Role member, Image digitRef, int halfWidth, int x, int y) {
		if (guardToken10!=BuildCheck.tokens[10]) return;
		// The fill length scales current by maximum over the inner width. For example, 150 of 300
		// with halfWidth 64 gives 150 * 62 / 300 = 31 px.
		short health = (short) (member.stats[3] * (halfWidth - 2) / member.stats[4]);
		short mana = (short) (member.stats[5] * (halfWidth - 2) / member.stats[6]);
		int px = x;
		int py = y + 8;
		int mx = x;
		int my = y + 21;
		g.setColor(3539200);
		g.drawLine(x + halfWidth / 2 - 2, y + 6, x + halfWidth / 2 + 2, y + 2);
		g.drawLine(x + halfWidth / 2 - 2, y + 19, x + halfWidth / 2 + 2, y + 15);
		g.setColor(5709583);
		g.drawRect(px, py, halfWidth, 3);
		g.drawRect(mx, my, halfWidth, 3);
		g.setColor(9830400);
		// The full inner track is drawn in the empty colour first, so the fill drawn after it
		// covers only the held part.
		g.drawLine(px + 1, py + 1, px + 1 + halfWidth - 2, py + 1);
		g.drawLine(px + 1, py + 2, px + 1 + halfWidth - 2, py + 2);
		g.setColor(2509969);
		g.drawLine(mx + 1, my + 1, mx + 1 + halfWidth - 2, my + 1);
		g.drawLine(mx + 1, my + 2, mx + 1 + halfWidth - 2, my + 2);
		// A fill of 0 or less draws nothing, leaving the track empty.
		if (health > 0) {
			g.setColor(16764108);
			g.drawLine(px + 1, py + 1, px + 1 + health, py + 1);
			g.setColor(16742006);
			g.drawLine(px + 1, py + 2, px + 1 + health, py + 2);
		}
		if (mana > 0) {
			g.setColor(14543359);
			g.drawLine(mx + 1, my + 1, mx + 1 + mana, my + 1);
			g.setColor(10469887);
			g.drawLine(mx + 1, my + 2, mx + 1 + mana, my + 2);
		}
		// Current values are right-aligned just left of the middle slash, and maximum values at
		// the right edge.
		TextUtil.drawNumber(g, member.stats[3], x + halfWidth / 2 - 3, y, digitRef, 7, 7, Graphics.TOP | Graphics.RIGHT);
		TextUtil.drawNumber(g, member.stats[4], x + halfWidth, y, digitRef, 7, 7, Graphics.TOP | Graphics.RIGHT);
		TextUtil.drawNumber(g, member.stats[5], x + halfWidth / 2 - 3, y + 13, digitRef, 7, 7, Graphics.TOP | Graphics.RIGHT);
		TextUtil.drawNumber(g, member.stats[6], x + halfWidth, y + 13, digitRef, 7, 7, Graphics.TOP | Graphics.RIGHT);
	}
	
	/**
	 * The same as drawHpMpBars, but reads digits from cut frames.
	 */
	public static void drawHpMpBarsFrames(Graphics g, Role member, Image[] digitFrames, int halfWidth, int x, int y) {
		if (guardToken13!=BuildCheck.tokens[13]) return;
		short health = (short) (member.stats[3] * (halfWidth - 2) / member.stats[4]);
		short mana = (short) (member.stats[5] * (halfWidth - 2) / member.stats[6]);
		int px = x;
		int py = y + 8;
		int mx = x;
		int my = y + 21;
		g.setColor(3539200);
		g.drawLine(x + halfWidth / 2 - 2, y + 6, x + halfWidth / 2 + 2, y + 2);
		g.drawLine(x + halfWidth / 2 - 2, y + 19, x + halfWidth / 2 + 2, y + 15);
		g.setColor(5709583);
		g.drawRect(px, py, halfWidth, 3);
		g.drawRect(mx, my, halfWidth, 3);
		g.setColor(9830400);
		g.drawLine(px + 1, py + 1, px + 1 + halfWidth - 2, py + 1);
		g.drawLine(px + 1, py + 2, px + 1 + halfWidth - 2, py + 2);
		g.setColor(2509969);
		g.drawLine(mx + 1, my + 1, mx + 1 + halfWidth - 2, my + 1);
		g.drawLine(mx + 1, my + 2, mx + 1 + halfWidth - 2, my + 2);
		if (health > 0) {
			g.setColor(16764108);
			g.drawLine(px + 1, py + 1, px + 1 + health, py + 1);
			g.setColor(16742006);
			g.drawLine(px + 1, py + 2, px + 1 + health, py + 2);
		}
		if (mana > 0) {
			g.setColor(14543359);
			g.drawLine(mx + 1, my + 1, mx + 1 + mana, my + 1);
			g.setColor(10469887);
			g.drawLine(mx + 1, my + 2, mx + 1 + mana, my + 2);
		}
		TextUtil.drawNumberFrames(g, member.stats[3], x + halfWidth / 2 - 3, y, digitFrames, 7, Graphics.TOP | Graphics.RIGHT);
		TextUtil.drawNumberFrames(g, member.stats[4], x + halfWidth, y, digitFrames, 7, Graphics.TOP | Graphics.RIGHT);
		TextUtil.drawNumberFrames(g, member.stats[5], x + halfWidth / 2 - 3, y + 13, digitFrames, 7, Graphics.TOP | Graphics.RIGHT);
		TextUtil.drawNumberFrames(g, member.stats[6], x + halfWidth, y + 13, digitFrames, 7, Graphics.TOP | Graphics.RIGHT);
	}
	
	/**
	 * Opens the screen for the focused command: 1 goes to status, 2 to member pick, 3 to items, 4
	 * to equipment and 5 to the system menu. Focus leaves the command row (menuMode 2).
	 */
	public final void moveToNextScreen() {
		if (guardToken8!=BuildCheck.tokens[8]) return;
		this.layoutReady = false;
		this.savedSelection = this.selectedItem;
		this.menuMode = 2;
		// A selectedItem outside 1 to 5 keeps the current screenState, which is then entered
		// again.
		switch (this.savedSelection) {
			case 1:
				this.screenState = 2;
				break;
			case 2:
				this.screenState = 3;
				break;
			case 3:
				this.screenState = 6;
				break;
			case 4:
				this.screenState = 8;
				break;
			case 5:
				this.screenState = 9;
				break;
		}
		ScreenRouter.showScreen(3);
		enterScreenState();
	}
	
	/**
	 * Moves to the state the navigation table gives for Canvas.FIRE. A result of 0 or less leaves the
	 * current screen as it is.
	 */
	public final void moveToSubScreen() {
		if (guardToken10!=BuildCheck.tokens[10]) return;
		byte next = TextUtil.navigate(this.navigationTable, this.screenState, Canvas.FIRE);
		if (next > 0) {
			this.layoutReady = false;
			this.screenState = next;
			// Returning to state 1 gives focus back to the command row and router screen 2. Any
			// other state uses menuMode 2 and router screen 3.
			if (this.screenState == 1) {
				this.menuMode = 1;
				ScreenRouter.showScreen(2);
			} else {
				this.menuMode = 2;
				ScreenRouter.showScreen(3);
			}
			enterScreenState();
		}
	}
	
	/**
	 * Moves to the state that the navigation table gives for the back key. For example, state 4
	 * goes back to 3 and state 3 back to 1, and a state with no row stays put.
	 */
	public final void moveToPrevScreen() {
		if (guardToken10!=BuildCheck.tokens[10]) return;
		byte next = TextUtil.navigate(this.navigationTable, this.screenState, Keys.KEY_CODE_BACK);
		if (next > 0) {
			this.layoutReady = false;
			this.screenState = next;
			if (this.screenState == 1) {
				this.menuMode = 1;
				ScreenRouter.showScreen(2);
			} else {
				this.menuMode = 2;
				ScreenRouter.showScreen(3);
			}
			enterScreenState();
		}
	}
	
	/**
	 * Moves focus right along the command row, wrapping from 5 to 1.
	 */
	public final void selectNextItem() {
		if (guardToken13!=BuildCheck.tokens[13]) return;
		if (this.selectedItem < 5) {
			this.selectedItem++;
			return;
		}
		this.selectedItem = 1;
	}
	
	/**
	 * Moves focus left, wrapping from 1 to 5.
	 */
	public final void selectPrevItem() {
		if (guardToken8!=BuildCheck.tokens[8]) return;
		if (this.selectedItem > 1) {
			this.selectedItem--;
			return;
		}
		this.selectedItem = 5;
	}
	
	/**
	 * Applies an out-of-battle healing skill by its name. The first named skill heals
	 * selectedTargets[0], and the second heals every member whose health is above 0. The caster
	 * always pays the mana cost. Any other name changes nothing, and the roles are saved either
	 * way.
	 */
	public final void useHealingSkill(int skillId) {
		if (guardToken10!=BuildCheck.tokens[10]) return;
		String name = GameState.skillNames[skillId - 1];
		if (name.equals("雨露")) {
			// The mana is taken before the target is checked, so a skill used on a member at 0
			// health still costs mana and shows a message.
			this.party[this.partyIndex].stats[5] -= this.party[this.partyIndex].skills[GameEngine.ui.menu.mainPanel.selectedIndex].getMpCost(this.party[this.partyIndex].skills[GameEngine.ui.menu.mainPanel.selectedIndex].level);
			if (this.party[this.selectedTargets[0]].stats[3] > 0) {
				// Heals a percentage of maximum health given by the skill power, capped at the
				// maximum. For example, maximum 200 and power 30 add 60, so 170 of 200 becomes
				// 200.
				this.party[this.selectedTargets[0]].stats[3] += this.party[this.selectedTargets[0]].stats[4] * this.party[this.partyIndex].skills[GameEngine.ui.menu.mainPanel.selectedIndex].getPower(this.party[this.partyIndex].skills[GameEngine.ui.menu.mainPanel.selectedIndex].level) / 100;
				if (this.party[this.selectedTargets[0]].stats[3] > this.party[this.selectedTargets[0]].stats[4])
					this.party[this.selectedTargets[0]].stats[3] = this.party[this.selectedTargets[0]].stats[4];
			} else {
				GameEngine.ui.menu.showMessage("技能使用无效");
			}
		} else if (name.equals("雨悲")) {
			this.party[this.partyIndex].stats[5] -= this.party[this.partyIndex].skills[GameEngine.ui.menu.mainPanel.selectedIndex].getMpCost(this.party[this.partyIndex].skills[GameEngine.ui.menu.mainPanel.selectedIndex].level);
			for (int i = 0; i < this.party.length; i++) {
				if (this.party[i].stats[3] > 0) {
					this.party[i].stats[3] += this.party[i].stats[4] * this.party[this.partyIndex].skills[GameEngine.ui.menu.mainPanel.selectedIndex].getPower(this.party[this.partyIndex].skills[GameEngine.ui.menu.mainPanel.selectedIndex].level) / 100;
					if (this.party[i].stats[3] > this.party[i].stats[4])
						this.party[i].stats[3] = this.party[i].stats[4];
				}
			}
		}
		GameState.saveRoleRecords(GameState.roles);
	}
	
	/**
	 * Equips the chosen sub panel entry, or unequips with slotIndex 0. It moves equips between the
	 * member and the bag, rebuilds slotItems, recomputes the member's six equip bonus totals and
	 * saves that member.
	 */
	public final void swapEquip() {
		if (guardToken12!=BuildCheck.tokens[12]) return;
		if (this.party[this.partyIndex].equipIds == null)
			this.party[this.partyIndex].equipIds = new byte[5];
		// Unequip does nothing when the slot is already empty.
		if (this.slotIndex == 0) {
			if (this.party[this.partyIndex].equipIds[this.attrIndex] > 0) {
				// Adds to the bag before clearing the slot, because the bag copy reads the old
				// id and equip.
				GameState.bagItemIds[this.attrIndex] = TextUtil.appendId(GameState.bagItemIds[this.attrIndex], this.party[this.partyIndex].equipIds[this.attrIndex]);
				GameState.bagItems[this.attrIndex] = TextUtil.appendEquip(GameState.bagItems[this.attrIndex], this.party[this.partyIndex].equips[this.attrIndex]);
				refreshSlotItems();
				this.party[this.partyIndex].equipIds[this.attrIndex] = 0;
				this.party[this.partyIndex].equips[this.attrIndex] = null;
			}
		} else if (this.slotIndex > 0) {
			// The old id and equip are captured before the slot is overwritten, because they are
			// returned to the bag afterwards.
			byte currentEquipId = this.party[this.partyIndex].equipIds[this.attrIndex];
			Equip currentEquip = this.party[this.partyIndex].equips[this.attrIndex];
			this.party[this.partyIndex].equipIds[this.attrIndex] = this.slotItems[this.attrIndex][this.slotIndex - 1].equipId;
			this.party[this.partyIndex].equips[this.attrIndex] = this.slotItems[this.attrIndex][this.slotIndex - 1];
			if (currentEquipId > 0) {
				byte newItemId = this.slotItems[this.attrIndex][this.slotIndex - 1].equipId;
				int targetEquipId = this.slotItems[this.attrIndex][this.slotIndex - 1].equipId;
				this.party[this.partyIndex].equipIds[this.attrIndex] = newItemId;
				this.party[this.partyIndex].equips[this.attrIndex] = TextUtil.findEquip(this.slotItems[this.attrIndex], targetEquipId);
				// The old equip is added to the bag first, then the new one is removed by id, and
				// slotItems is rebuilt to match the bag.
				GameState.bagItemIds[this.attrIndex] = TextUtil.appendId(GameState.bagItemIds[this.attrIndex], currentEquipId);
				GameState.bagItems[this.attrIndex] = TextUtil.appendEquip(GameState.bagItems[this.attrIndex], currentEquip);
				GameState.bagItemIds[this.attrIndex] = TextUtil.removeByte(GameState.bagItemIds[this.attrIndex], newItemId);
				GameState.bagItems[this.attrIndex] = TextUtil.removeEquipById(GameState.bagItems[this.attrIndex], targetEquipId);
				refreshSlotItems();
			} else {
				byte targetItemId = this.slotItems[this.attrIndex][this.slotIndex - 1].equipId;
				int targetEquipId = this.slotItems[this.attrIndex][this.slotIndex - 1].equipId;
				this.party[this.partyIndex].equipIds[this.attrIndex] = targetItemId;
				this.party[this.partyIndex].equips[this.attrIndex] = TextUtil.findEquip(this.slotItems[this.attrIndex], targetEquipId);
				GameState.bagItemIds[this.attrIndex] = TextUtil.removeByte(GameState.bagItemIds[this.attrIndex], targetItemId);
				GameState.bagItems[this.attrIndex] = TextUtil.removeEquipById(GameState.bagItems[this.attrIndex], targetEquipId);
				refreshSlotItems();
				// After filling an empty slot, the cursor goes back to the unequip row, because
				// the candidate list changed.
				this.slotIndex = 0;
			}
		}
		// The totals start from 0 and are summed again over every slot, so no earlier bonus is
		// counted twice.
		this.party[this.partyIndex].stats[13] = 0;
		this.party[this.partyIndex].stats[15] = 0;
		this.party[this.partyIndex].stats[14] = 0;
		this.party[this.partyIndex].stats[16] = 0;
		this.party[this.partyIndex].stats[17] = 0;
		this.party[this.partyIndex].stats[18] = 0;
		for (int i = 0; this.party[this.partyIndex].equipIds != null && i < this.party[this.partyIndex].equipIds.length; i++) {
			this.party[this.partyIndex].stats[13] += GameState.getWeaponAttack(this.party[this.partyIndex].equips[i]);
			this.party[this.partyIndex].stats[15] += GameState.getArmorDefense(this.party[this.partyIndex].equips[i]);
			this.party[this.partyIndex].stats[14] += GameState.getShieldBonus(this.party[this.partyIndex].equips[i]);
			this.party[this.partyIndex].stats[16] += GameState.getHeadBonus(this.party[this.partyIndex].equips[i]);
			this.party[this.partyIndex].stats[17] += GameState.getBootsBonus(this.party[this.partyIndex].equips[i]);
			this.party[this.partyIndex].stats[18] += GameState.getAccessoryBonus(this.party[this.partyIndex].equips[i]);
		}
		// Saves only the edited member.
		GameState.saveRoleRecords(new Role[]{this.party[this.partyIndex]});
		this.slotIndex = 0;
	}
	
	/**
	 * Applies the item through GameState.useItem, then clamps equipSelection to the new last row,
	 * or to -1 once the inventory is gone, so that the item screens do not index past the list.
	 */
	public final void useItemOn(Role[] members, int itemId) {
		if (guardToken10!=BuildCheck.tokens[10]) return;
		GameState.useItem(members, itemId);
		if (GameState.items != null) {
			if (this.equipSelection > GameState.items.length - 1)
				this.equipSelection = (byte) (GameState.items.length - 1);
		} else {
			this.equipSelection = -1;
		}
		GameState.saveRoleRecords(members);
	}
	
	/**
	 * Buys quantity units of the selected entry only when money covers the total. Otherwise
	 * nothing changes. For example, price 40 and quantity 3 need 120. shopEntries stays the same,
	 * and only heldCounts is refreshed.
	 */
	public final void purchaseSelected() {
		if (guardToken12!=BuildCheck.tokens[12]) return;
		if (this.shopType == 1) {
			int totalCost = this.shopEntries[this.listSelection][1] * this.quantity;
			if (GameState.money >= totalCost) {
				GameState.addItem(this.shopEntries[this.listSelection][0], this.quantity);
				GameState.money -= totalCost;
				this.quantity = 0;
				computeHeldCounts(this.shopEntries);
			}
			return;
		}
		if (this.shopType == 3) {
			int totalCost = this.shopEntries[this.listSelection][1] * this.quantity;
			if (GameState.money >= totalCost) {
				int equipId = this.shopEntries[this.listSelection][0];
				// Equips are added one at a time, so buying 3 makes three bag entries.
				for (int i = 0; i < this.quantity; i++) {
					GameState.addEquipToBag(equipId);
				}
				GameState.money -= totalCost;
				this.quantity = 0;
				computeHeldCounts(this.shopEntries);
			}
		}
	}
	
	/**
	 * Sells quantity units of the selected entry, credits the total and rebuilds the list, because
	 * sold entries can disappear. The rebuild also clamps listSelection. Shop types other than 2
	 * and 4 return before anything changes.
	 */
	public final void sellSelected() {
		if (guardToken11!=BuildCheck.tokens[11]) return;
		int totalValue;
		if (this.shopType == 2) {
			totalValue = this.shopEntries[this.listSelection][1] * this.quantity;
			GameState.removeItem(this.shopEntries[this.listSelection][0], this.quantity);
		} else {
			if (this.shopType != 4) return;
			totalValue = this.shopEntries[this.listSelection][1] * this.quantity;
			int equipId = this.shopEntries[this.listSelection][0];
			for (int i = 0; i < this.quantity; i++) {
				GameState.removeEquipFromBag(equipId);
			}
		}
		GameState.money += totalValue;
		this.quantity = 0;
		refreshShopEntries();
	}
	
	/**
	 * Draws the shared tick icon in a bottom corner: the right corner for a fixed set of model
	 * names, the left corner otherwise. When the icon is still null, this call only loads it, and
	 * it first shows on the next frame.
	 */
	private static void drawTickIcon(Graphics g) {
		if (guardToken12!=BuildCheck.tokens[12]) return;
		if (ScreenRouter.tickIcon != null) {
			if (GameMIDlet.self.modelName != null && (GameMIDlet.self.modelName.equals("E2") || GameMIDlet.self.modelName.equals("E398") || GameMIDlet.self.modelName.equals("L6") || GameMIDlet.self.modelName.equals("L7") || GameMIDlet.self.modelName.equals("K1") || GameMIDlet.self.modelName.equals("V8"))) {
				g.drawImage(ScreenRouter.tickIcon, GameState.screenWidth - 1, GameState.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
				return;
			}
			g.drawImage(ScreenRouter.tickIcon, 1, GameState.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
			return;
		}
		ScreenRouter.tickIcon = TextUtil.loadImage("/sys/tick.ps");
	}
}
