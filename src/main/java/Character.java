import javax.microedition.lcdui.Image;

/**
 * The map sprite: a figure on the field with its position, facing, home point and, for the
 * leader, the trail of {x, y, dir} rows that the followers walk on. Role extends it. The map
 * renderer is not rebuilt, so these members only hold the state that GameState and the field
 * stand-in read. (In the default package this class shadows java.lang.Character.)
 */
public class Character {
	public Image image;
	public int frameWidth;
	public int frameHeight;
	public short posX;
	public short posY;
	public byte dir;
	public int homeX;
	public int homeY;
	/** The leader's trail, rows {x, y, dir}; follower n stands on row n * GameState.stepCount. */
	public short[][] movePlan;
	/** Followers are refreshed every period steps (GameState.placeFollowers divides by it). */
	public int period = 1;
	public boolean showOnMap;
	public byte spriteType;
	/** The sprite's own hit points on the map, apart from the battle stats. */
	public int hp;
	public boolean loaded;

	public Character() {
	}

	public Character(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}

	public void setDir(int dir) {
		this.dir = (byte) dir;
	}

	public void setHp(int hp) {
		this.hp = hp;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/** Back to the start state when the role joins the team: no trail of its own. */
	public void reset() {
		movePlan = null;
	}

	/** A fresh trail for the current team, every row at this sprite's place. */
	public void initFromTeam() {
		// Clearing first makes loadFromTeam rebuild every row at the current place.
		movePlan = null;
		loadFromTeam();
	}

	/**
	 * Makes the trail long enough for the current team: (members - 1) * stepCount + 1 rows. Rows
	 * already walked are kept; new rows start at this sprite's place.
	 */
	public void loadFromTeam() {
		// 3 members with stepCount 4 give 9 rows; follower 1 stands on row 4, follower 2 on row 8.
		// GameState.roles must hold at least one member.
		int rows = (GameState.roles.length - 1) * GameState.stepCount + 1;
		// The trail never shrinks, so a longer one is kept after a member leaves.
		if (movePlan != null && movePlan.length >= rows)
			return;
		short[][] plan = new short[rows][];
		for (int i = 0; i < rows; i++) {
			// Old rows are reused as the same arrays, not copied.
			if (movePlan != null && i < movePlan.length)
				plan[i] = movePlan[i];
			else
				plan[i] = new short[]{posX, posY, dir};
		}
		movePlan = plan;
	}

	/** Called every period steps on a follower; the sprite drawing it would redo is not rebuilt. */
	public void recalc() {
	}
}
