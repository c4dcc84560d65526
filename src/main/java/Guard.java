/**
 * Build-integrity tokens: each BattleScene method returns at once unless its guardKey equals the
 * entry here.
 */
public class Guard {
	/**
	 * The order matters: each BattleScene method compares against its own index.
	 */
	public static final int[] values = {59342, 57386, 37824, 21148, 12988, 33690, 61787, 25962};
}
