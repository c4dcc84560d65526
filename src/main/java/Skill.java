/**
 * A learned skill with its table data from skill.txt and its training: level, exp (uses so far,
 * never reduced) and nextExp (the exp at which the next level comes).
 */
public class Skill {
	public byte id;
	public String name;
	public String note;
	/** 1 when the skill can be picked in battle (battleSkill). */
	public byte battleUsable;
	/** The kind 1 to 3 (skillType): 1 aims at party members, 2 and 3 at enemies; picks the icon. */
	public byte type;
	public byte maxLevel;
	public byte level = 1;
	public int exp;
	public int nextExp;
	public short levelUpNum;
	public short damage;
	public short addDamage;
	public short mp;

	public Skill(byte id) {
		this.id = id;
	}

	/** MP spent on a use; skill.txt has no per-level MP, so every level costs mp. */
	public int getMpCost(int level) {
		// The level argument is ignored.
		return mp;
	}

	/** damage at level 1, plus addDamage for every level above. */
	public short getPower(int level) {
		// For example, damage 10 and addDamage 4 at level 3 give 18. The short cast wraps results
		// above 32767.
		return (short) (damage + addDamage * (level - 1));
	}

	/** Cumulative: levelUpNum uses per level (at least 1, so a level never comes for free). */
	public int getNextExp() {
		// For example, levelUpNum 5 at level 3 needs 15 total uses. A levelUpNum of 0 or less
		// counts as 1.
		return Math.max(levelUpNum, 1) * level;
	}
}
