/**
 * Logical key constants handed to the controllers next to javax.microedition.lcdui.Canvas.UP,
 * DOWN, LEFT, RIGHT and FIRE (confirm). KEY_CODE_BACK is the back key (the right soft key); it is
 * a byte constant other than 8 (FIRE), since MainPanel's navigationTable rows hold both.
 */
public class Keys {
	/**
	 * This must differ from every Canvas game action, FIRE (8) included, or navigation rows become
	 * ambiguous.
	 */
	public static final byte KEY_CODE_BACK = 16;
}
