import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A role's HP and MP bars and numbers in its slot of the battle panel; the party menu draws the
 * same bars, so both forms hand over to MainPanel.
 */
public class RoleStatusPanel {
	/** With the digit strip cut into cells (cutImg). */
	public static void draw(Graphics g, Role role, Image[] digitCuts, short barWidth, int x, int y) {
		// This form takes one pre-cut image per digit cell.
		MainPanel.drawHpMpBarsFrames(g, role, digitCuts, barWidth, x, y);
	}

	/** With the whole digit strip. */
	public static void drawWithSheet(Graphics g, Role role, Image digitSheet, short barWidth, int x, int y) {
		// This form takes one strip image that is cut into digit cells as it draws.
		MainPanel.drawHpMpBars(g, role, digitSheet, barWidth, x, y);
	}
}
