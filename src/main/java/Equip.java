/**
 * One piece of equipment, in a role's slot or in the bag, with its table data from equip.txt and
 * its training: level (1 to GameState.maxEquipLevel), exp and nextExp.
 * <p>
 * effects is the equipEffect row {kind, value, ...}; addEffects is the addEquipEffect row whose
 * first number is added to the value for every level above 1.
 */
public class Equip {
	public byte equipId;
	public String name;
	public String note;
	public byte level = 1;
	public int exp;
	public int nextExp;
	/** The base exp per level, from equipLevelUpExperience. */
	public int expNeeded;
	public short[] effects;
	public short[] addEffects;
	/** 1 while the equipment gains exp after a battle (openUpgradeChannel). */
	public byte upgradable;
	/** The percentage of the battle exp it gains (experiencePercent). */
	public byte expPercent;

	public Equip(int equipId) {
		this.equipId = (byte) equipId;
	}

	public int effectAt(int level) {
		// Value 10 with an add of 2 gives 14 at level 3.
		return effects[1] + addEffects[0] * (level - 1);
	}

	/** Cumulative and growing with the level, so BattleScene's level loop always stops. */
	public int getNextExp() {
		// expNeeded 50 gives 150 at level 3; the max keeps it above 0 when the table gives 0.
		return Math.max(expNeeded, 1) * level;
	}
}
