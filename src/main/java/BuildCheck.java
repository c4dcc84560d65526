/**
 * Build-integrity tokens: each GameState method returns at once unless its checkKey equals
 * keys[18] or keys[19], each MainPanel method unless its guardToken equals tokens[8..13]. The
 * other entries are not compared.
 */
public class BuildCheck {
	/**
	 * The arrays are final but their entries can still be written.
	 */
	public static final int[] keys = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 14833, 39774};
	public static final int[] tokens = {0, 0, 0, 0, 0, 0, 0, 0, 14833, 11064, 28977, 42159, 50401, 11139};
}
