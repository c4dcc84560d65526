import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Plays one Animation (a battle role or an .ani effect) or one effect strip of equal cells,
 * frame by frame: setAction, setFrame, then draw with the frame's bottom centre at the point.
 * A strip that is null draws nothing.
 */
public class AnimationPlayer {
	public Animation animation;
	/** Frames in the current action (cells of the strip), at least 1. */
	public int frameCount = 1;
	private int action;
	private int frame;
	private Image strip;
	private int cellWidth;
	private int cellHeight;

	public AnimationPlayer(Animation animation) {
		this.animation = animation;
		// Takes frameCount from action 0; with a null animation it stays 1.
		setAction(0);
	}

	public AnimationPlayer(Image strip, int cellWidth, int cellHeight) {
		this.strip = strip;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		if (strip != null && cellWidth > 0 && cellHeight > 0) {
			// A 96 x 64 strip of 32 x 32 cells gives 3 * 2 = 6 frames; a strip smaller than one
			// cell still counts 1.
			frameCount = Math.max((strip.getWidth() / cellWidth) * (strip.getHeight() / cellHeight), 1);
		}
	}

	public void setAction(int action) {
		this.action = action;
		// The frame is kept across an action change; draw wraps it into the new action's length.
		if (animation != null) frameCount = animation.frameCount(action);
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public void draw(Graphics g, int x, int y) {
		if (animation != null) {
			animation.draw(g, action, frame, x, y);
		} else if (strip != null && cellWidth > 0 && cellHeight > 0) {
			int columns = Math.max(strip.getWidth() / cellWidth, 1);
			// frameCount is only computed in the constructor, so the strip path never changes it.
			int c = Math.abs(frame) % frameCount;
			g.drawRegion(strip, c % columns * cellWidth, c / columns * cellHeight, cellWidth, cellHeight, Sprite.TRANS_NONE, x, y,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
