import javax.microedition.lcdui.Image;

/**
 * A party member: its RPG data (stats, skills, equipment) and its battle-only state.
 * <p>
 * stats[] columns: 0 level, 1 exp, 2 exp for the next level, 3/4 HP/max HP, 5/6 MP/max MP,
 * base 7 attack, 8 magic, 9 defense, 10 magic defense, 11 speed, 12 dodge; equipment bonus
 * 13 weapon, 14 shield, 15 armor, 16 head, 17 boots, 18 accessory; buffs 21 attack, 25 dodge
 * (22 to 24 are cleared but never set), 26 to 30 their round timers, 31/32 heal over time,
 * 33 skip-turn counter.
 * <p>
 * The getters add base + bonus + buff. Which bonus feeds which getter follows the equipment
 * comparison screen (MainPanel state 8, subView 7), which draws the k-th bonus on the k-th stat
 * row: weapon 13 on attack, shield 14 on defense, armor 15 on magic defense, head 16 on magic,
 * boots 17 on speed, accessory 18 on dodge. Column 12 is the one base column nothing else uses,
 * so it is the dodge base.
 */
public class Role extends Character {
	public byte roleId;
	public String name;
	public String faceName;
	public Image portrait;
	public int[] stats;
	public boolean inTeam;
	public boolean isLeader;
	public byte roleType;
	public byte[] equipTypeFlags;
	public byte[] skillIds;
	public Skill[] skills;
	public byte[] equipIds;
	public Equip[] equips;
	// Written by the items 诱惑香 and 破魔香; nothing reads them.
	public int skillMpCost;
	public int bonusAtkValue;
	public int skillDamageValue;

	// Battle-only state (BattleScene).
	public byte[] targets;
	public byte actionMode;
	public byte chosenSkillIndex;
	public byte chosenItem;
	public Skill[] usableSkills;
	public byte[] battleSkillIds;
	public AnimationPlayer animPlayer;
	public String battleAniPath;
	public short headOffset;
	public int hpBefore;
	public int mpBefore;

	public Role() {
	}

	public Role(Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
	}

	public int getAttack() {
		// Only attack adds a buff column here. For example, base 20, weapon 5 and buff 3 give 28.
		return stats[7] + stats[13] + stats[21];
	}

	public int getDefense() {
		// Defense, magic defense, magic and speed add no buff column, only base plus equipment.
		return stats[9] + stats[14];
	}

	public int getMagicDefense() {
		return stats[10] + stats[15];
	}

	public int getMagic() {
		return stats[8] + stats[16];
	}

	public int getSpeed() {
		return stats[11] + stats[17];
	}

	/** A percentage: BattleScene misses when a roll of 0 to 100 is at most this. */
	public int getDodgeRate() {
		// For example, base 5, accessory 3 and buff 2 give 10, so a roll of 0 to 10 misses.
		return stats[12] + stats[18] + stats[25];
	}
}
