/**
 * Screen overlay flags; BattleScene clears them (set(0)) when a battle starts and at every turn.
 */
public class ScreenFlags {
	public static int flags;

	public static void set(int f) {
		// This replaces every bit at once, so set(0) clears all overlays together.
		flags = f;
	}
}
