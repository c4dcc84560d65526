/**
 * The saved copy of a role in GameState.teamRecords: what saveGame writes and loadRoleData takes
 * back. stats, skill and equipment arrays are shared with the live role by reference.
 */
public class RoleRecord {
	public byte roleId;
	public int[] stats;
	public byte[] skillIds;
	public Skill[] skillList;
	public byte[] equipIds;
	public Equip[] equipItems;
	/**
	 * Positions are saved as short, so coordinates outside -32768..32767 do not survive a save.
	 */
	public short posX;
	public short posY;
	public byte dir;
}
