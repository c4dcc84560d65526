import static org.junit.Assert.*;

import org.junit.Test;

/**
 * TextUtil's one text format, the rules the data readers of every job rest on, and the
 * bag removal of MainPanel.swapEquip. These readers need no emulator (TextUtil's font is
 * only measured when text is drawn or wrapped).
 */
public class TextUtilTest {
	/** A section after a stray "end", with rows out of label order, an empty row and a label
	 * holding "end", then a second section with the same start marker. */
	static final String LIST = "end\nlist:\n2=4\n1=5,6\n3=\nlegend=7\nend\nlist:\n9=9\nend\n";

	@Test
	public void sectionsRowsAndEmptyRows() {
		// the first start line; the first whole "end" line after it
		assertEquals("2=4\n1=5,6\n3=\nlegend=7", TextUtil.extractSection(LIST, "list:", "end"));
		// rows in file order, labels ignored; an empty row is null, or a null inner array in a table
		assertArrayEquals(new String[]{"4", "5,6", null, "7"}, TextUtil.readStringArray(LIST, "list:", "end", "="));
		byte[][] t = TextUtil.parseByteTable(LIST, "list:", "end", "=");
		assertEquals(4, t.length);
		assertArrayEquals(new byte[]{5, 6}, t[1]);
		assertNull(t[2]);
		// scene.txt: scene 2 has no enemies (sceneEnemy 2=); "music:" ends at its own "end", not at
		// the battleMusic section's "end" before it
		String scene = TextUtil.readText("/txt/scene.txt");
		byte[][] enemies = TextUtil.parseByteTable(scene, "sceneEnemy:", "end", "=");
		assertArrayEquals(new byte[]{1, 1, 1, 2, 2, 3}, enemies[0]);
		assertNull(enemies[1]);
		assertArrayEquals(new String[]{"/music/scene1.wav", "/music/scene2.wav"},
				TextUtil.readStringArray(scene, "music:", "end", "="));
		// equip.txt equipName rows "name,number": the name before the comma, the number after it
		String equip = TextUtil.readText("/txt/equip.txt");
		// With the "," separator the name before the comma is kept. readByteArray below keeps the
		// number after it.
		String[] names = TextUtil.readStringArray(equip, "equipName:", "end", "=", ",");
		assertEquals("木剑", names[0]);
		assertEquals("皮甲", names[8]);
		assertArrayEquals(new byte[]{1, 1, 2, 3, 4, 5, 5, 1, 3}, TextUtil.readByteArray(equip, "equipName:", "end", ","));
	}

	@Test
	public void wholeKeysAndMissingText() {
		String t = "13=5\n1=1\nmagicdef=7\ndef=3\nempty=\nlist=1, 2,,3\n";
		// Keys match whole, so "1" does not hit "13", and "def" below does not hit "magicdef".
		assertEquals(1, TextUtil.readInt(t, "1"));
		assertEquals(3, TextUtil.readInt(t, "def"));
		// Spaces are trimmed and the empty item between ",," is dropped: "1, 2,,3" gives {1, 2,
		// 3}.
		assertArrayEquals(new short[]{1, 2, 3}, TextUtil.getShortArray(t, "list"));
		// keyset.txt: "左" and "左软" are two keys
		String keys = TextUtil.readText("/txt/keyset.txt");
		assertEquals(-6, TextUtil.readByte(keys, "左软"));
		assertEquals(-3, TextUtil.readByte(keys, "左"));
		// an empty value, a missing key, section or end marker, a missing file: null or 0
		assertNull(TextUtil.readString(t, "empty"));
		assertEquals(0, TextUtil.readInt(t, "empty"));
		assertEquals(0, TextUtil.readInt(t, "none"));
		assertNull(TextUtil.getByteArray(t, "none"));
		assertNull(TextUtil.readStringArray(t, "none:", "end", "="));
		// A start marker with no "end" after it gives null.
		assertNull(TextUtil.extractSection("list:\n1=1\n", "list:", "end"));
		String missing = TextUtil.readText("/txt/none.txt");
		assertNull(missing);
		// Every reader takes the null text of a missing file and gives null or 0.
		assertNull(TextUtil.readSection(missing, "a:", "end"));
		assertNull(TextUtil.readString(missing, "a"));
		assertEquals(0, TextUtil.readShort(missing, "a"));
		assertNull(TextUtil.readShortArray(missing, "a:", "end", "="));
		assertNull(TextUtil.parseByteTable(missing, "a:", "end", "="));
		assertNull(TextUtil.readStringTable(missing, "a:", "end", "="));
	}

	/** swapEquip takes an equipped item out of both bag arrays (bagItemIds, bagItems). */
	@Test
	public void bagRemovalKeepsIdsAndEquipsAligned() {
		byte[] ids = {6, 7, 6};
		Equip[] bag = {new Equip(6), new Equip(7), new Equip(6)};
		Equip last = bag[2];
		// Only the first 6 goes, from both arrays, so the later duplicate keeps its place and its
		// Equip object.
		ids = TextUtil.removeByte(ids, 6);
		bag = TextUtil.removeEquipById(bag, 6);
		assertArrayEquals(new byte[]{7, 6}, ids);
		assertEquals(2, bag.length);
		assertEquals(7, bag[0].equipId);
		assertSame(last, bag[1]);
		// an id not in the bag leaves both as they were
		assertArrayEquals(new byte[]{7, 6}, TextUtil.removeByte(ids, 5));
		assertEquals(2, TextUtil.removeEquipById(bag, 5).length);
		// the last one out leaves an empty row: null, as team.txt's bag row 3=
		assertNull(TextUtil.removeByte(new byte[]{7}, 7));
		assertNull(TextUtil.removeEquipById(new Equip[]{bag[0]}, 7));
	}
}
