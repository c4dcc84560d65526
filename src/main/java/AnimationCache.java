/**
 * The battle animations loaded so far, shared by name between roles; BattleScene grows it and
 * releaseBattle empties it.
 */
public class AnimationCache {
	/**
	 * A static array starts null until something assigns it; readers must allow for that.
	 */
	public static Animation[] animations;
}
