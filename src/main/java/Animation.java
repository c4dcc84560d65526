import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite animation read from a .ani file: one image of equal cells and, per action, the row of
 * cells it plays. Battle roles use action 0 idle, 1 hurt, 2 fallen and higher actions for the
 * moves that skill actStep rows name; effect animations use action 0.
 * <p>
 * The .ani format is the game's key=value text (TextUtil), the file at directory + name:
 * <pre>
 * image=hero.png    the cell image, a file in the same directory as the .ani
 * cell=24,32        the cell width and height; cells are counted left to right, then down
 * 0=0,1             action 0: the cell indices of its frames, in order
 * 1=2               action 1, and so on: one row per action, numbered from 0 without gaps
 * </pre>
 * A frame is drawn with its bottom centre at the given point (a role's feet), mirrored when
 * mirrored is set. An action the file does not have plays action 0.
 */
public class Animation {
	public String name;
	public boolean mirrored;
	private String directory = "";
	private boolean loaded;
	private Image image;
	private short[] cell;
	private short[][] actions;

	public void setName(String name) {
		this.name = name;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * Reads the .ani file and its image once; a missing file leaves the animation empty.
	 */
	public synchronized void load() {
		// loaded is set before reading, so a later call never reads the file again, even when the
		// first read found nothing.
		if (loaded) return;
		loaded = true;
		String text = TextUtil.readText(directory + name);
		String imageName = TextUtil.getString(text, "image");
		if (imageName != null) image = TextUtil.loadImage(directory + imageName);
		cell = TextUtil.getShortArray(text, "cell");
		// Rows are counted from 0 up to the first missing number, so with rows 0 and 2 but no 1,
		// only action 0 is kept.
		int count = 0;
		while (TextUtil.getShortArray(text, String.valueOf(count)) != null) count++;
		actions = new short[count][];
		for (int i = 0; i < count; i++) {
			actions[i] = TextUtil.getShortArray(text, String.valueOf(i));
		}
	}

	/** The cells of an action; an action the file lacks gives action 0, an empty file none. */
	short[] framesOf(int action) {
		load();
		// No row 0 means no actions at all; callers take null as nothing to draw.
		if (actions.length == 0) return null;
		return action >= 0 && action < actions.length ? actions[action] : actions[0];
	}

	/** Number of frames of an action, at least 1. */
	public int frameCount(int action) {
		short[] frames = framesOf(action);
		return frames == null || frames.length == 0 ? 1 : frames.length;
	}

	/**
	 * The frame's box relative to the point it is drawn at: {x, y, width, height}. Every cell has
	 * the same size, so the frame and the last three arguments do not change it; [3] is the height
	 * BattleScene puts numbers and the pointer above. null when the file gave no cell size.
	 */
	public short[] getFrameBounds(int action, int frame, int x, int y, int transform) {
		load();
		if (cell == null || cell.length < 2) return null;
		// cell=24,32 gives {-12, -32, 24, 32}: a box from 12 left of the point to 12 right of it,
		// and 32 up.
		return new short[]{(short) (-cell[0] / 2), (short) -cell[1], cell[0], cell[1]};
	}

	/** Draws frame (taken modulo the action's length) of action with its bottom centre at x, y. */
	public void draw(Graphics g, int action, int frame, int x, int y) {
		short[] frames = framesOf(action);
		if (image == null || cell == null || cell.length < 2 || frames == null || frames.length == 0) return;
		// frame may be any running count; abs and modulo turn it into an index, so frame 5 of a
		// 2-frame action draws frames[1].
		int c = frames[Math.abs(frame) % frames.length];
		// Cells per image row, at least 1 so an image narrower than a cell cannot divide by zero.
		// A 96 px wide image of 24 px cells has 4, so cell 5 is column 1 of row 1.
		int columns = Math.max(image.getWidth() / cell[0], 1);
		g.drawRegion(image, c % columns * cell[0], c / columns * cell[1], cell[0], cell[1],
				mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
