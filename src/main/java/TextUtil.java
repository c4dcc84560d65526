import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static helpers of the game: the data-file readers, resource and image loading, the text and
 * number drawing, small array helpers and the menu navigation lookup.
 *
 * <h2>The data format (every file under /txt/, one format for all readers)</h2>
 * <pre>
 * Encoding   UTF-8 (a leading BOM is skipped). Lines end in LF or CRLF.
 * Lines      A line is trimmed of blanks and CR before it is compared. Blank lines are ignored.
 *            There is no comment syntax.
 * Section    START ... END, each marker alone on its line. The section is the text between the
 *            FIRST line equal to START and the first line after it equal to END (whole line,
 *            case-sensitive; "role1end", "role1End" and "end" are three different markers). A
 *            missing START or END gives null. Readers of a nested block are run on the cut outer
 *            section, so an outer section whose body holds "end"-closed blocks needs its own end
 *            marker (team.txt role1: .. role1end, levelup.txt role1: .. role1End, enemy.txt
 *            enemy1: .. enemy1End). A marker needs no colon (scene.txt: scene1File .. scene1FileEnd).
 * Key line   key=value. The key is the text before the FIRST '=', trimmed, compared whole
 *            ("def" never finds "magicdef", "1" never finds "13"); the value is the text after that
 *            '=', trimmed. The first matching line of the text wins, nested sections included, so
 *            a key read from a whole file must be unique in that file. A missing key or an empty
 *            value gives null (strings, lists) or 0 (numbers).
 * Numbers    Signed decimal; a missing, empty or malformed number reads as 0. byte and short
 *            readers narrow by cast.
 * List       key=a,b,c: the value split at ',', each part trimmed, empty parts dropped.
 *            Any list or table with no element is null.
 * Rows       Inside a section each line holding the separator sep (mostly "=") is one row, in
 *            file order; other lines (nested markers, blank lines) are skipped. The row is the text
 *            after the first sep (cut before the first stop in the 5-argument readStringArray).
 *            The text before sep is a label for people and never part of the row: arrays are
 *            indexed by row order, and callers read entry id-1, so rows run 1..n without gaps.
 *            1-D readers give one element per row (an empty row: 0, or null for strings).
 *            Table readers split each row as a List (an empty row: a null inner array).
 *
 *   money=500                     readInt / readByte / readShort / readString, getIntValue ...
 *   x=170,190                     getShortArray / getByteArray / getStringArray / readShortList,
 *                                 readFlags (byte[]) and readKeyedStrings (String[]) alike
 *   skillMP:                      readShortArray(t, "skillMP:", "end", "=")  gives {5, 0, 8}
 *   1=5
 *   2=
 *   3=8
 *   end
 *   sceneEnemy:                   parseByteTable(t, "sceneEnemy:", "end", "=") gives {{1,2}, null}
 *   1=1,2
 *   2=
 *   end
 *   equipName:                    readStringArray(t, "equipName:", "end", "=", ",") gives the name,
 *   1=铁剑,1                       readByteArray(t, "equipName:", "end", ",") the number after the
 *   end                           comma: each equipName row holds exactly one comma.
 *   levelSkill:                   getValues(t, "5") gives every value of key 5, each keeping its own
 *   5=5,2;6,1=9,10                '=' ("5,2;6,1=9,10"); split and splitInts cut such values.
 *   levelSkillEnd
 *
 * Free text  extractSection/readSection return the section verbatim (trimmed at both ends);
 *            wrapText breaks it into lines at each line break and at the width given.
 * Images     loadImage(path) reads a resource image; ".ps" files are plain PNG data under that
 *            name. loadImageInDir(name, dir) loads dir + name + ".png" (a bare battleBack name
 *            of scene.txt is /battlemap/NAME.png).
 * </pre>
 */
public final class TextUtil {

	/** The game font: the system font, medium size (the 12-pixel glyph the layouts assume). */
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/** Row pitch in pixels of the menu lists (MainPanel). */
	public static final int cellSize = 16;
	/** Row pitch in pixels of the battle skill and item menus (BattleScene). */
	public static final int lineSpacing = 14;

	/** Resources: the text of a resource as UTF-8, or null when it is missing. */
	public static String readText(String path) {
		try {
			InputStream in = TextUtil.class.getResourceAsStream(path);
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// This copies until end of stream, because a single read may return fewer bytes than
			// the resource holds.
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			// The text is decoded only after all bytes are read, so a UTF-8 character split across
			// two 1024-byte chunks still decodes whole.
			String s = new String(out.toByteArray(), "UTF-8");
			// Only one leading BOM is dropped.
			return s.length() > 0 && s.charAt(0) == '\uFEFF' ? s.substring(1) : s;
		} catch (Exception e) {
			return null;
		}
	}

	public static String loadText(String path) {
		return readText(path);
	}

	/** Images: a resource image, or null when it cannot be read. */
	public static Image loadImage(String path) {
		try {
			InputStream in = TextUtil.class.getResourceAsStream(path);
			if (in == null)
				return null;
			Image image = Image.createImage(in);
			in.close();
			return image;
		} catch (Exception e) {
			return null;
		}
	}

	public static Image loadImageInDir(String name, String dir) {
		return loadImage(dir + name + ".png");
	}

	/** Sections: the text between the marker lines start and end (see the class comment), or null. */
	public static String extractSection(String text, String start, String end) {
		if (text == null)
			return null;
		int from = -1;
		// If the last line has no newline, it runs to the end of the text.
		for (int i = 0, j; i < text.length(); i = j + 1) {
			j = text.indexOf('\n', i);
			if (j < 0)
				j = text.length();
			// trim removes the CR of CRLF lines, so both line endings compare alike.
			String line = text.substring(i, j).trim();
			if (from < 0) {
				// Only the first START line counts. Later lines equal to START are body text.
				if (line.equals(start))
					from = j + 1;
			} else if (line.equals(end)) {
				// The END line itself is excluded. A section with an empty body gives "", not
				// null. For example, "a:\n1=2\nend" with start "a:" gives "1=2".
				return text.substring(from, i).trim();
			}
		}
		return null;
	}

	public static String readSection(String text, String start, String end) {
		return extractSection(text, start, end);
	}

	/** Key lines: the value of the first line with this key, null or 0 when missing. */
	public static String readString(String text, String key) {
		String[] v = getValues(text, key);
		// Only the first match counts. A present key with an empty value still gives null.
		return v == null || v[0].length() == 0 ? null : v[0];
	}

	public static String getString(String text, String key) {
		return readString(text, key);
	}

	public static byte readByte(String text, String key) {
		// The cast wraps values outside the byte range: "200" reads as -56.
		return (byte) num(readString(text, key));
	}

	public static short readShort(String text, String key) {
		return (short) num(readString(text, key));
	}

	public static short getShort(String text, String key) {
		return readShort(text, key);
	}

	public static int readInt(String text, String key) {
		return num(readString(text, key));
	}

	public static int getIntValue(String text, String key) {
		return readInt(text, key);
	}

	/** Every value of the lines with this key, in file order (each may hold its own '='), or null. */
	public static String[] getValues(String text, String key) {
		// split trims each line and drops blank ones, so CR endings and empty lines never reach
		// the key test.
		String[] lines = split(text, "\n");
		Vector v = new Vector();
		for (int i = 0; lines != null && i < lines.length; i++) {
			// The line is split only at the first '=', so "a=b=c" gives key "a" and value "b=c".
			int e = lines[i].indexOf('=');
			if (e >= 0 && lines[i].substring(0, e).trim().equals(key))
				v.addElement(lines[i].substring(e + 1).trim());
		}
		// This is null when no line matches, never an empty array, so callers may read v[0] after
		// the null test.
		return strings(v);
	}

	/** Key-line lists: key=a,b,c as an array, null when missing. */
	public static short[] getShortArray(String text, String key) {
		// For example, "x=170,190" gives {170, 190}, and "x=1,,2" gives {1, 2} because empty parts
		// are dropped.
		return shorts(split(readString(text, key), ","));
	}

	public static short[] readShortList(String text, String key) {
		return getShortArray(text, key);
	}

	public static byte[] getByteArray(String text, String key) {
		return bytes(split(readString(text, key), ","));
	}

	public static byte[] readFlags(String text, String key) {
		return getByteArray(text, key);
	}

	public static String[] getStringArray(String text, String key) {
		return split(readString(text, key), ",");
	}

	public static String[] readKeyedStrings(String text, String key) {
		return getStringArray(text, key);
	}

	/** Section rows, one element per row: null when the section is missing or has no rows. */
	public static String[] readStringArray(String text, String start, String end, String sep) {
		return readStringArray(text, start, end, sep, null);
	}

	public static String[] readStringArray(String text, String start, String end, String sep, String stop) {
		// A missing section makes split return null, so the loop is skipped and the result is
		// null.
		String[] lines = split(extractSection(text, start, end), "\n");
		Vector v = new Vector();
		for (int i = 0; lines != null && i < lines.length; i++) {
			// The row is the text after the first sep. The label before it is never used, so rows
			// are indexed by file order only.
			int e = lines[i].indexOf(sep);
			if (e < 0)
				continue;
			String row = lines[i].substring(e + sep.length());
			if (stop != null && row.indexOf(stop) >= 0)
				row = row.substring(0, row.indexOf(stop));
			row = row.trim();
			// An empty row is kept as null so later rows keep their index. For skillMP 1=5, 2=,
			// 3=8 this gives {"5", null, "8"}, and the number readers then give {5, 0, 8}.
			v.addElement(row.length() > 0 ? row : null);
		}
		return strings(v);
	}

	public static String[] splitSections(String text, String start, String end, String sep) {
		return readStringArray(text, start, end, sep, null);
	}

	public static byte[] readByteArray(String text, String start, String end, String sep) {
		return bytes(readStringArray(text, start, end, sep, null));
	}

	public static byte[] getByteRows(String text, String start, String end, String sep) {
		return readByteArray(text, start, end, sep);
	}

	public static byte[] readByteList(String text, String start, String end) {
		return readByteArray(text, start, end, "=");
	}

	public static short[] readShortArray(String text, String start, String end, String sep) {
		return shorts(readStringArray(text, start, end, sep, null));
	}

	public static short[] parseShortList(String text, String start, String end, String sep) {
		return readShortArray(text, start, end, sep);
	}

	public static int[] readIntArray(String text, String start, String end, String sep) {
		return ints(readStringArray(text, start, end, sep, null));
	}

	public static int[] getIntArray(String text, String start, String end, String sep) {
		return readIntArray(text, start, end, sep);
	}

	/** Section tables: each row a comma list; an empty row gives a null inner array. */
	public static String[][] readStringTable(String text, String start, String end, String sep) {
		String[] rows = readStringArray(text, start, end, sep, null);
		if (rows == null)
			return null;
		String[][] t = new String[rows.length][];
		for (int i = 0; i < rows.length; i++)
			t[i] = split(rows[i], ",");
		return t;
	}

	public static short[][] parseShortTable(String text, String start, String end, String sep) {
		String[] rows = readStringArray(text, start, end, sep, null);
		if (rows == null)
			return null;
		short[][] t = new short[rows.length][];
		for (int i = 0; i < rows.length; i++)
			t[i] = shorts(split(rows[i], ","));
		return t;
	}

	public static byte[][] parseByteTable(String text, String start, String end, String sep) {
		String[] rows = readStringArray(text, start, end, sep, null);
		if (rows == null)
			return null;
		byte[][] t = new byte[rows.length][];
		for (int i = 0; i < rows.length; i++)
			t[i] = bytes(split(rows[i], ","));
		return t;
	}

	public static byte[][] getByteMatrix(String text, String start, String end, String sep) {
		return parseByteTable(text, start, end, sep);
	}

	/** Strings: the trimmed, non-empty parts of s between the separators, null when there are none. */
	public static String[] split(String s, String sep) {
		if (s == null)
			return null;
		Vector v = new Vector();
		// i can reach s.length(), so the text after the last separator is still read. The loop
		// advances by sep.length(), so sep must be non-empty.
		for (int i = 0, j; i <= s.length(); i = j + sep.length()) {
			j = s.indexOf(sep, i);
			// With no separator left, the last part runs to the end. For example, split(" a, ,b ",
			// ",") gives {"a", "b"}.
			if (j < 0)
				j = s.length();
			String part = s.substring(i, j).trim();
			if (part.length() > 0)
				v.addElement(part);
		}
		return strings(v);
	}

	public static int[] splitInts(String s, String sep) {
		return ints(split(s, sep));
	}

	/**
	 * The lines of text (a line break ends a paragraph; the last character of lineSep is the one
	 * looked for, so LF and CRLF text both work), each paragraph broken so that no line is wider
	 * than maxWidth pixels in the game font. Never null.
	 */
	public static String[] wrapText(String text, String lineSep, int maxWidth) {
		// For "\r\n" only '\n' is searched for. The trim inside split removes the CR, and blank
		// paragraphs are dropped.
		String[] p = split(text, lineSep.substring(lineSep.length() - 1));
		Vector v = new Vector();
		for (int i = 0; p != null && i < p.length; i++) {
			int from = 0;
			// j starts at 1, so every line holds at least one character, even a character wider
			// than maxWidth.
			for (int j = 1; j < p[i].length(); j++) {
				// The measured text runs from "from" through j inclusive. When that is too wide,
				// the line ends just before j.
				if (font.substringWidth(p[i], from, j + 1 - from) > maxWidth) {
					v.addElement(p[i].substring(from, j));
					from = j;
				}
			}
			// The rest of each paragraph is always emitted, so a short paragraph becomes exactly
			// one line.
			v.addElement(p[i].substring(from));
		}
		// Null or blank text gives a zero-length array.
		String[] lines = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}

	/** Debug output to System.out. */
	public static void printStrings(String[] a, String label) {
		StringBuffer b = new StringBuffer(label);
		for (int i = 0; a != null && i < a.length; i++)
			b.append(a[i]).append(' ');
		System.out.println(b.toString());
	}

	public static void printInts(int[] a, String label) {
		StringBuffer b = new StringBuffer(label);
		for (int i = 0; a != null && i < a.length; i++)
			b.append(a[i]).append(' ');
		System.out.println(b.toString());
	}

	public static void printIntMatrix(int[][] m, String label) {
		for (int i = 0; m != null && i < m.length; i++)
			printInts(m[i], label + i + ": ");
	}

	/** Navigation: rows {from, key, to}; the "to" of the first row for this state and key, else 0. */
	public static byte navigate(byte[][] table, byte state, int key) {
		// Rows are scanned in order and the first match wins, so a later duplicate row is never
		// reached. A result of 0 means no row matched. A key outside the byte range never matches.
		for (int i = 0; i < table.length; i++)
			if (table[i][0] == state && table[i][1] == key)
				return table[i][2];
		return 0;
	}

	/**
	 * Numbers: the decimal digits of value from a digit strip (cell d holds digit d, cell 10 the
	 * minus sign), placed by anchor like drawImage. The strip forms cut cells from one image, the
	 * frame forms draw pre-cut cells.
	 */
	public static void drawNumber(Graphics g, int value, int x, int y, Image strip, int cellW, int cellH, int anchor) {
		// A negative value keeps its '-', which maps to cell 10.
		String s = String.valueOf(value);
		// For example, 123 with cellW 8 and a RIGHT anchor at x = 100 starts drawing at 76.
		x = align(x, s.length() * cellW, anchor, Graphics.RIGHT, Graphics.HCENTER);
		y = align(y, cellH, anchor, Graphics.BOTTOM, Graphics.VCENTER);
		for (int i = 0; i < s.length(); i++)
			g.drawRegion(strip, cell(s.charAt(i)) * cellW, 0, cellW, cellH, Sprite.TRANS_NONE, x + i * cellW, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawNumberRegion(Graphics g, int value, int x, int y, Image strip, int cellW, int cellH, int anchor) {
		drawNumber(g, value, x, y, strip, cellW, cellH, anchor);
	}

	public static void drawNumber(Graphics g, int value, int x, int y, Image[] frames, int cellW, int anchor) {
		String s = String.valueOf(value);
		x = align(x, s.length() * cellW, anchor, Graphics.RIGHT, Graphics.HCENTER);
		// The height comes from frames[0], so all frames must share one height.
		y = align(y, frames[0].getHeight(), anchor, Graphics.BOTTOM, Graphics.VCENTER);
		for (int i = 0; i < s.length(); i++)
			g.drawImage(frames[cell(s.charAt(i))], x + i * cellW, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawNumberFrames(Graphics g, int value, int x, int y, Image[] frames, int cellW, int anchor) {
		drawNumber(g, value, x, y, frames, cellW, anchor);
	}

	/** Text: s in color over an outline (drawColorText) or a shadow (drawTextShadow); the colour stays set. */
	public static void drawColorText(Graphics g, String s, int x, int y, int color, int outlineColor, int anchor) {
		g.setColor(outlineColor);
		// Four copies offset by one pixel form the outline.
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	public static void drawTextShadow(Graphics g, String s, int x, int y, int color, int shadowColor, int anchor) {
		g.setColor(shadowColor);
		g.drawString(s, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * One line of text in a bar: mode 0 = the top bar (y is the top edge, a text that fits is
	 * centred), mode 1 = the bottom info line (y is the bottom edge, left aligned). Text wider than
	 * the screen is clipped 6 pixels inside both edges and scrolls to its end and back to its start.
	 */
	public static void drawText(Graphics g, String s, int y, int mode) {
		// w is the screen width less a 6-pixel margin on each side.
		int h = font.getHeight(), w = GameState.screenWidth - 12, tw = font.stringWidth(s), x = 6;
		if (tw <= w) {
			if (mode == 0)
				x = (GameState.screenWidth - tw) / 2;
		} else {
			// One step is 50 ms, and the cycle is tw - w + 40 steps long. For example, when the
			// text is 30 pixels too wide, steps 0 to 20 hold at the start, 20 to 50 scroll one
			// pixel per step, and 50 to 70 hold at the end before it jumps back.
			x -= Math.min(tw - w, Math.max(0, (int) (System.currentTimeMillis() / 50 % (tw - w + 40)) - 20));
		}
		// clipRect only narrows the clip, so the old clip is saved and restored afterward.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		// In mode 1, y is the bottom edge, so the clip starts h pixels above it.
		g.clipRect(6, mode == 1 ? y - h : y, w, h);
		g.drawString(s, x, y, (mode == 1 ? Graphics.BOTTOM : Graphics.TOP) | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	public static void drawText(Graphics g, int value, int y, int mode) {
		drawText(g, String.valueOf(value), y, mode);
	}

	public static void drawLongText(Graphics g, String s, int y, int mode) {
		drawText(g, s, y, mode);
	}

	public static void drawLabel(Graphics g, String s, int y, int mode) {
		drawText(g, s, y, mode);
	}

	/** Arrays: append returns a new array one longer (a null array counts as empty). */
	public static byte[] appendByte(byte[] a, int v) {
		int n = a == null ? 0 : a.length;
		byte[] b = new byte[n + 1];
		if (a != null)
			System.arraycopy(a, 0, b, 0, n);
		// The cast keeps only the low 8 bits of v.
		b[n] = (byte) v;
		return b;
	}

	public static byte[] appendValue(byte[] a, int v) {
		return appendByte(a, v);
	}

	public static byte[] appendId(byte[] a, int v) {
		return appendByte(a, v);
	}

	public static short[] appendShort(short[] a, int v) {
		int n = a == null ? 0 : a.length;
		short[] b = new short[n + 1];
		if (a != null)
			System.arraycopy(a, 0, b, 0, n);
		b[n] = (short) v;
		return b;
	}

	public static Equip[] appendEquip(Equip[] a, Equip e) {
		int n = a == null ? 0 : a.length;
		Equip[] b = new Equip[n + 1];
		if (a != null)
			System.arraycopy(a, 0, b, 0, n);
		b[n] = e;
		return b;
	}

	/** Removal returns a new array without that element, or null when none is left. */
	public static byte[] removeByteAt(byte[] a, int index) {
		// a must be non-null and index in range. A one-element array becomes null whatever the
		// index, so callers must handle null.
		if (a.length == 1)
			return null;
		byte[] b = new byte[a.length - 1];
		System.arraycopy(a, 0, b, 0, index);
		// This copies the elements after index one place down.
		System.arraycopy(a, index + 1, b, index, b.length - index);
		return b;
	}

	/** Removes the first element equal to v; a without v is returned as it is. */
	public static byte[] removeByte(byte[] a, int v) {
		int i = indexOf(a, v);
		// When v is absent, the same array object comes back, not a copy.
		return i < 0 ? a : removeByteAt(a, i);
	}

	public static Equip[] removeEquipAt(Equip[] a, int index) {
		if (a.length == 1)
			return null;
		Equip[] b = new Equip[a.length - 1];
		System.arraycopy(a, 0, b, 0, index);
		System.arraycopy(a, index + 1, b, index, b.length - index);
		return b;
	}

	/** Removes the first equip with this equipId; a without one is returned as it is. */
	public static Equip[] removeEquipById(Equip[] a, int equipId) {
		int i = equipIndex(a, equipId);
		return i < 0 ? a : removeEquipAt(a, i);
	}

	public static short[][] removeShortPair(short[][] a, int index) {
		if (a.length == 1)
			return null;
		short[][] b = new short[a.length - 1][];
		System.arraycopy(a, 0, b, 0, index);
		System.arraycopy(a, index + 1, b, index, b.length - index);
		return b;
	}

	/** The first equip with this equipId, or null. */
	public static Equip findEquip(Equip[] a, int equipId) {
		int i = equipIndex(a, equipId);
		return i < 0 ? null : a[i];
	}

	/** Membership: a null array holds nothing, except in containsId, where null means every id. */
	public static boolean contains(byte[] a, int v) {
		return indexOf(a, v) >= 0;
	}

	public static boolean containsByte(byte[] a, int v) {
		return indexOf(a, v) >= 0;
	}

	public static boolean containsId(byte[] a, int v) {
		// A null list allows every id.
		return a == null || indexOf(a, v) >= 0;
	}

	public static boolean containsShort(short[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++)
			if (a[i] == v)
				return true;
		return false;
	}

	private static int indexOf(byte[] a, int v) {
		for (int i = 0; a != null && i < a.length; i++)
			if (a[i] == v)
				return i;
		return -1;
	}

	private static int equipIndex(Equip[] a, int equipId) {
		for (int i = 0; a != null && i < a.length; i++)
			if (a[i].equipId == equipId)
				return i;
		return -1;
	}

	private static int num(String s) {
		try {
			// Null, empty, malformed and out-of-range text all give 0. For example, "9999999999"
			// reads as 0.
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static int[] ints(String[] s) {
		if (s == null)
			return null;
		int[] a = new int[s.length];
		for (int i = 0; i < s.length; i++)
			a[i] = num(s[i]);
		return a;
	}

	private static short[] shorts(String[] s) {
		if (s == null)
			return null;
		short[] a = new short[s.length];
		for (int i = 0; i < s.length; i++)
			a[i] = (short) num(s[i]);
		return a;
	}

	private static byte[] bytes(String[] s) {
		if (s == null)
			return null;
		byte[] a = new byte[s.length];
		for (int i = 0; i < s.length; i++)
			a[i] = (byte) num(s[i]);
		return a;
	}

	private static String[] strings(Vector v) {
		if (v.size() == 0)
			return null;
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	private static int cell(char c) {
		// The input comes from String.valueOf(int), so only digits and '-' occur.
		return c == '-' ? 10 : c - '0';
	}

	private static int align(int p, int size, int anchor, int far, int middle) {
		// far is tested before middle. With neither bit set (LEFT or TOP), p is unchanged.
		return (anchor & far) != 0 ? p - size : (anchor & middle) != 0 ? p - size / 2 : p;
	}
}
