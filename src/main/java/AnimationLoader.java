/**
 * Loads an animation named in a data table whose row gives the .ani file and its directory, the
 * same pair as an actEffect row (role.txt roleBody: file.ani,/dir/).
 */
public class AnimationLoader {
	public static Animation load(String aniFile, String directory) {
		Animation animation = new Animation();
		animation.setName(aniFile);
		animation.setDirectory(directory);
		// Loads at once, so the file and its image are read here rather than on first draw.
		animation.load();
		return animation;
	}
}
