import javax.microedition.lcdui.Image;

/**
 * Which kind of menu screen is up: 2 the menu's top screen (back closes the menu), 3 a
 * sub-screen (back returns one screen). tickIcon is the confirm soft key's mark that MainPanel
 * loads and draws.
 */
public class ScreenRouter {
	public static int screen;
	public static Image tickIcon;

	public static void showScreen(int s) {
		// Any value is stored unchecked. The back key's effect depends on whether it is 2 or 3.
		screen = s;
	}
}
