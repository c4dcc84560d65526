/*
 * Keeps the whole game's state in static fields and moves it between text resources under /txt,
 * Role, Skill and Equip objects, and the MIDP record store. loadGameConfig and loadSceneConfig
 * read device, key, music and role settings. A new game runs loadTeamData; a saved game runs
 * loadSaveSlot or loadDefaultGame, which call loadGame. Both paths load the skill and equipment
 * tables before any role is built with createRole and loadRoleData and appended by addRoleToTeam.
 * teamRecords keeps each role's stats, skills, equipment and position, which saveGame writes and
 * loadGame reads back in the same field order. Each method first compares checkKey18 or checkKey19
 * with the matching BuildCheck.keys entry and returns its default value early when they differ.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Declares only static members and no constructor, so every caller shares one copy of this state
 * through the class name.
 */
public final class GameState {
    /**
     * Zero until loadGameConfig reads config.txt, so loadSceneConfig's width test only passes
     * after loadGameConfig has run.
     */
    public static short screenWidth = 0;
    public static short screenHeight = 0;
    /**
     * Chooses the "phase<N>" entry that loadScene looks up inside a scene section; saveGame and
     * loadGame store it as a single byte.
     */
    public static byte phase = 1;
    /**
     * File name picked by loadScene; left null when the scene section has no entry for the current
     * phase and no "phaseAll" entry.
     */
    public static String currentScene;
    public static byte defaultScene;
    public static byte progress;
    /**
     * Row of sceneEnemyLists for the loaded scene, found at scene number minus one.
     */
    public static byte[] sceneEnemies;
    public static byte enemyCount;
    public static boolean allowFly;
    public static String bgMusic;
    public static String sceneInfo;
    public static boolean sceneFlag;
    public static String battleBack;
    public static short[] worldMap;
    /**
     * These four tables come from scene.txt on the first loadScene call and are then reused by
     * later calls, each indexed by scene number minus one.
     */
    private static byte[] flyFlags;
    private static byte[][] sceneEnemyLists;
    private static byte[] enemyCounts;
    private static short[][] sceneOutTable;

    // 队伍
    public static Role[] roles;
    /**
     * Role ids of the party in join order; addRoleToTeam appends without duplicates, removeRole
     * deletes, and loadSaveSlot and loadDefaultGame rebuild roles from it.
     */
    public static byte[] teamIds;
    /**
     * Rows of {itemId, count}; null stands for an empty inventory.
     */
    public static short[][] items;
    /**
     * Five groups of bag equipment ids, kept parallel by index to bagItems; addEquipToBag picks
     * the group from the value read for the id in equip.txt.
     */
    public static byte[][] bagItemIds;
    public static byte battleState;
    /**
     * Pixel distance between party members; computeSteps turns it into stepCount.
     */
    private static byte followerSpacing = 15;
    /**
     * How many entries of the leader's movePlan separate one follower from the next;
     * placeFollowers reads row multiples of it.
     */
    public static byte stepCount = 0;
    public static int money;
    public static Equip[][] bagItems;
    /**
     * Roles added by recruitRole; they are built like party members but are not placed in roles or
     * teamIds.
     */
    public static Role[] reserveRoles;

    // 游戏数据
    private static byte[] skillMaxLevel;
    /**
     * Every skill table below is indexed by skill id minus one and filled once by loadSkillTable.
     */
    public static String[] skillNames;
    public static byte[] skillFiles;
    public static byte[] battleSkills;
    public static byte[] skillTypes;
    public static byte[] skillRanges;
    public static short[] skillDamages;
    public static String[] skillNotes;
    public static short[] skillMp;
    public static byte[] skillDirections;
    private static short[] skillLevelUpNums;
    private static short[] addSkillDamages;
    public static String[] skillConnections;
    public static byte[] mapSkills;

    public static int encounterRate = 5;
    public static int maxEquipLevel = 5;    // equipment level cap

    /**
     * Every equipment table below is indexed by equipment id minus one and filled once by
     * loadEquipTable.
     */
    public static String[] equipNames;
    public static byte[] equipNameIds;
    public static byte[] equipTypes;
    public static String[] equipNotes;
    public static short[][] equipEffects;
    public static int[] equipBuyPrices;
    public static int[] equipSellPrices;
    private static int equipExpNeeded[];
    private static short[][] addEquipEffects;
    private static byte[] upgradeChannels;
    private static byte[] experiencePercents;

    public static byte[] extraIds;
    public static byte[] extraData;
    public static byte[] hiddenFlags;
    public static short[] roleMp;
    public static short[] bonusAtk;
    public static short[] bonusDef;
    public static short[] bonusSpd;
    public static short[] learnedSkills;

    public static String[] roleNames;
    public static String[] roleFaces;
    public static String[][] roleBodies;
    public static String[] roleSmallBodies;
    public static String[] roleFlyBodies;
    public static String[] roleSmallFlyBodies;

    /**
     * One record per role id that caches stats, skill and equipment arrays and a position;
     * loadRoleData uses a record in place of team.txt data, and saveGame serialises every record.
     */
    public static RoleRecord[] teamRecords;
    /**
     * Set to true by loadGame only when the record name read differs from saveName; nothing in
     * this class clears it.
     */
    public static boolean loadedFromSave;

    /**
     * Defaults that loadSceneConfig replaces with the values read from the battleMusic section of
     * scene.txt.
     */
    public static String battleMusic = null;//戰鬥音乐
    public static String winMusic = null;//胜利音乐
    public static String loseMusic = null;//失败音乐
    public static int battleVolume = 100;//戰鬥音量
    public static int winVolume = 100; //胜利音量
    public static int loseVolume = 100;//失败音量
    public static String currentMusic;
    public static boolean currentMusicLoops;

    /**
     * Item tables are indexed by item id minus one and filled once by loadItemTable.
     */
    public static String[] itemNames;
    public static byte[] itemTypes;
    public static byte[] itemTargets;
    public static byte[] itemRanges;
    private static byte[] itemRunOut;
    public static byte[] battleItems;
    public static String[] itemNotes;
    public static String itemDefaultAni;
    public static short[] itemBuyPrices;
    public static short[] itemSellPrices;

    /**
     * loadScene reads these from scene.txt only while they are zero, so a nonzero value restored
     * by loadGame takes precedence over the file.
     */
    public static short liveBackScene;
    public static byte liveBackPos;
    public static boolean useTouchScreen;
    public static boolean useLRImg;

    // 存档相关
    public static String saveName = "TaleOfWind3Win";
    private static String movieSaveName = "TaleOfWind3Movie";
    /**
     * Cleared by loadTeamData and loadSaveSlot, written as the last field of every save record,
     * and restored from that field by loadGame.
     */
    private static boolean storeFlag = false;
    public static String[] saveNames = {"TaleOfWind3_1", "TaleOfWind3_2"};
    /**
     * Index into saveNames, so it must be 0 or 1 while saveNames holds two names.
     */
    static byte saveSlot;          // 当前操作的存档槽位
    static byte[] slotMarkers = {-1, -1};

    public static int checkKey18 = 14833;
    public static int checkKey19 = 39774;

    /**
     * Adds itemCount to the first row whose id matches, or appends a new row when none does. For
     * example, with items {{3,2}}, addItem(3,5) gives {{3,7}} and addItem(4,1) then gives
     * {{3,7},{4,1}}. Ids and counts are stored as short, so values outside the short range wrap.
     */
    public static void addItem(int itemType, int itemCount) {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        // With no table yet, a one-row table is built, so a null items array never has to be
        // handled later in this method.
        if (items == null) {
            items = new short[1][2];
            items[0][0] = (short) itemType;
            items[0][1] = (short) itemCount;
        } else {
            boolean find = false;
            for (int i = 0; items != null && i < items.length; i++) {
                if (items[i][0] == itemType) {
                    items[i][1] += itemCount;
                    find = true;
                    break;
                }
            }
            if (!find) {
                // Grows the table by one row; arraycopy moves the existing row arrays by
                // reference, and the new last row receives the item.
                short[][] itemsTmp = new short[items.length + 1][2];
                System.arraycopy(items, 0, itemsTmp, 0, items.length);
                itemsTmp[itemsTmp.length - 1][0] = (short) (itemType);
                itemsTmp[itemsTmp.length - 1][1] = (short) (itemCount);

                items = itemsTmp;
            }
        }
    }

    /**
     * Sets up a new game with role 1 as the only starting member, and takes items, bag equipment
     * and money from team.txt. Roles are appended to whatever roles already holds, so it starts
     * from an empty party only when roles is null beforehand.
     */
    public static void loadTeamData() {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        byte roleList[] = {1};
        storeFlag = false;
        // The tables must be loaded before createRole, because loadRoleData and loadRoleEquips
        // index skillNames and equipNames by id.
        loadSkillTable();
        loadEquipTable();
        battleState = 0;

        // 初始化英雄信息
        for (int i = 0; i < roleList.length; i++) {
            addRoleToTeam(createRole(roleList[i]));
        }
        // The first role appended is at index 0, so it becomes the leader that placeFollowers and
        // removeRole rely on.
        roles[0].isLeader = true;

        //默认加载第一阶段数据
        phase = 1;

        String t = TextUtil.readText("/txt/team.txt");
        items = TextUtil.parseShortTable(t, "item:", "end", "=");
        bagItemIds = TextUtil.parseByteTable(t, "bag:", "end", "=");
        // With no bag section, five empty groups are created; bagItems is left as it was.
        if (bagItemIds == null) {
            bagItemIds = new byte[5][];
        } else {
            // 装备
            bagItems = new Equip[5][];
            // Expects the parsed bag table to have at least five rows, one per group; each
            // nonempty row becomes an Equip array of the same length, built by createEquip.
            for (int i = 0; i < 5; i++) {
                int len = 0;
                if (bagItemIds[i] != null && (len = bagItemIds[i].length) > 0) {
                    bagItems[i] = new Equip[len];
                    for (int j = 0; j < bagItemIds[i].length; j++) {
                        bagItems[i][j] = createEquip(bagItemIds[i][j]);
                    }
                }
            }
        }
        money = TextUtil.readInt(t, "money");
    }

    /**
     * Restores the save slot chosen by saveSlot. loadGame must run before the loop because it
     * refills teamIds and teamRecords, and loadRoleData then picks up each role's saved record.
     */
    public static void loadSaveSlot() {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        battleState = 0;
        storeFlag = false;
        loadSkillTable();
        loadEquipTable();
        loadGame(saveNames[saveSlot]);
        for (int i = 0; i < teamIds.length; i++) {
            addRoleToTeam(createRole(teamIds[i]));
        }
        roles[0].isLeader = true;
    }

    /**
     * 默认进入游戏
     */
    public static void loadDefaultGame() {
        if (checkKey19 != BuildCheck.keys[19])
            return;
        battleState = 0;
        loadSkillTable();
        loadEquipTable();
        loadGame(saveName);
        for (int i = 0; i < teamIds.length; i++) {
            addRoleToTeam(createRole(teamIds[i]));
        }
        roles[0].isLeader = true;
    }

    /**
     * Reads the default scene, the battle, win and lose music and their volumes, and the role
     * name, face and body tables. It must run before createRole, which looks up roleNames and
     * roleFaces.
     */
    public static void loadSceneConfig() {
        if (checkKey19 != BuildCheck.keys[19])
            return;
        // 加载场景配置
        String t, s;
        defaultScene = TextUtil.readByte(t = TextUtil.readText("/txt/scene.txt"), "default");
        s = TextUtil.readSection(t, "battleMusic:", "end");
        GameState.battleMusic = TextUtil.readString(s, "inbattle");
        GameState.winMusic = TextUtil.readString(s, "win");
        GameState.loseMusic = TextUtil.readString(s, "lose");
        GameState.battleVolume = TextUtil.readInt(s, "inbattleVolume");
        GameState.winVolume = TextUtil.readInt(s, "winVolume");
        GameState.loseVolume = TextUtil.readInt(s, "loseVolume");

        // 加载角色配置
        String t2 = TextUtil.readText("/txt/role.txt");
        roleNames = TextUtil.readStringArray(t2, "roleName:", "end", "=");
        roleFaces = TextUtil.readStringArray(t2, "roleFace:", "end", "=");
        roleBodies = TextUtil.readStringTable(t2, "roleBody:", "roleBodyEnd", "=");
        roleFlyBodies = TextUtil.readKeyedStrings(t2, "roleFlyBody");
        roleSmallBodies = TextUtil.readKeyedStrings(t2, "roleSmallBody");
        roleSmallFlyBodies = TextUtil.readKeyedStrings(t2, "roleSmallFlyBody");

        // Only holds when loadGameConfig has already set screenWidth; a later loadGame replaces
        // extraIds whenever the record stores any.
        if (GameState.screenWidth >= 176) {
            extraIds = new byte[]{5, 7};
        }
    }

    /**
     * Copies device flags and screen size from config.txt into GameMIDlet.self and GameState, then
     * key codes from keyset.txt into KeyState. Most flags count as true only when the stored byte
     * equals 1; useTouchScreen, notUseMusicClose and useLRImg count as true for any value above 0.
     */
    public static void loadGameConfig() {
        if (checkKey19 != BuildCheck.keys[19])
            return;
        // 加载其他游戏配置
        String t = TextUtil.readText("/txt/config.txt");
        GameMIDlet.self.modelName = TextUtil.readString(t, "modelName");
        GameMIDlet.self.cutMapImg = TextUtil.readByte(t, "cutMapImg") == 1;
        GameMIDlet.self.cutSpLibImg = TextUtil.readByte(t, "cutSpLibImg") == 1;
        GameMIDlet.self.cutImg = TextUtil.readByte(t, "cutImg") == 1;
        GameMIDlet.self.useBackLayerCache = TextUtil.readByte(t, "useBackLayerCache") == 1;
        GameMIDlet.self.cacheFullScene = TextUtil.readByte(t, "cacheFullScene") == 1;
        GameMIDlet.self.useEnemyFlash = TextUtil.readByte(t, "useEnemyFlash") == 1;
        GameMIDlet.self.unloadBeforeBattle = TextUtil.readByte(t, "unloadBeforeBattle") == 1;
        GameMIDlet.self.clearBackLayerCache = TextUtil.readByte(t, "clearBackLayerCache") == 1;
        GameMIDlet.self.moreSleep = TextUtil.readByte(t, "moreSleep") == 1;
        GameMIDlet.self.allowDebug = TextUtil.readByte(t, "alowDebug") == 1;
        GameMIDlet.self.useAreaCopy = TextUtil.readByte(t, "useAreaCopy") == 1;
        GameMIDlet.self.allowMusic = TextUtil.readByte(t, "allowMusic") == 1;
        GameState.screenWidth = TextUtil.readShort(t, "screenWidth");
        GameState.screenHeight = TextUtil.readShort(t, "screenHeight");
        //是否开启声音
        if (GameMIDlet.self.allowMusic) {
            GameMIDlet.self.playMusic = true;
        } else {
            GameMIDlet.self.playMusic = false;
        }
        GameState.useTouchScreen = TextUtil.readByte(t, "useTouchScreen") > 0;
        GameMIDlet.self.notUseMusicClose = TextUtil.readByte(t, "notUseMusicClose") > 0;
        GameState.useLRImg = TextUtil.readByte(t, "useLRImg") > 0;

        System.gc();

        //加载按键配置
        t = TextUtil.readText("/txt/keyset.txt");
        // For each key, a value of 0 leaves the current KeyState code unchanged, so keyset.txt
        // only has to list the keys it overrides.
        int key = TextUtil.readByte(t, "\u4e0a");
        if (key != 0) {
            KeyState.keyUp = (byte) key;
        }
        key = TextUtil.readByte(t, "\u4e0b");
        if (key != 0) {
            KeyState.keyDown = (byte) key;
        }
        key = TextUtil.readByte(t, "\u5de6");
        if (key != 0) {
            KeyState.keyLeft = (byte) key;
        }
        key = TextUtil.readByte(t, "\u53f3");
        if (key != 0) {
            KeyState.keyRight = (byte) key;
        }
        key = TextUtil.readByte(t, "\u786e\u5b9a");
        if (key != 0) {
            KeyState.keyOk = (byte) key;
        }
        key = TextUtil.readByte(t, "\u5de6\u8f6f");
        if (key != 0) {
            // The null check sends a config without modelName to the normal mapping; for the six
            // listed model names the code read for the left soft key is stored as softKeyRight.
            if (GameMIDlet.self.modelName != null && (GameMIDlet.self.modelName.equals("E2") || GameMIDlet.self.modelName.equals("E398")
                    || GameMIDlet.self.modelName.equals("L6") || GameMIDlet.self.modelName.equals("L7")
                    || GameMIDlet.self.modelName.equals("K1") || GameMIDlet.self.modelName.equals("V8"))) {
                //E2软键映射相反
                KeyState.softKeyRight = (byte) key;
            } else {
                KeyState.softKeyLeft = (byte) key;
            }
        }
        key = TextUtil.readByte(t, "\u53f3\u8f6f");
        if (key != 0) {
            // The mirror of the branch above: for the same model names the code read for the right
            // soft key is stored as softKeyLeft.
            if (GameMIDlet.self.modelName != null && (GameMIDlet.self.modelName.equals("E2") || GameMIDlet.self.modelName.equals("E398")
                    || GameMIDlet.self.modelName.equals("L6") || GameMIDlet.self.modelName.equals("L7")
                    || GameMIDlet.self.modelName.equals("K1") || GameMIDlet.self.modelName.equals("V8"))) {
                //E2软键映射相反
                KeyState.softKeyLeft = (byte) key;
            } else {
                KeyState.softKeyRight = (byte) key;
            }
        }
        // Only digit keys 0, 1, 3, 7 and 9 can be remapped here.
        key = TextUtil.readByte(t, "0");
        if (key != 0) {
            KeyState.key0 = (byte) key;
        }
        key = TextUtil.readByte(t, "1");
        if (key != 0) {
            KeyState.key1 = (byte) key;
        }
        key = TextUtil.readByte(t, "3");
        if (key != 0) {
            KeyState.key3 = (byte) key;
        }
        key = TextUtil.readByte(t, "7");
        if (key != 0) {
            KeyState.key7 = (byte) key;
        }
        key = TextUtil.readByte(t, "9");
        if (key != 0) {
            KeyState.key9 = (byte) key;
        }
        System.gc();
    }

    /**
     * Loads scene s, which is 1-based. For example, s 3 with phase 2 reads the "scene3File" to
     * "scene3FileEnd" section of scene.txt and takes its "phase2" entry, falling back to
     * "phaseAll". It returns false when neither entry exists or when any exception occurs, such as
     * s lying beyond a table.
     */
    public static boolean loadScene(int s) {
        if (checkKey18 != BuildCheck.keys[18])
            return false;
        try {
            // 场景
            currentScene = null;
            sceneEnemies = null;

            String t, s2;
            currentScene = TextUtil.readString(s2 = TextUtil.readSection(t = TextUtil.readText("/txt/scene.txt"),
                    "scene" + s + "File", "scene" + s + "FileEnd"), "phase" + phase);
            if (currentScene == null) {
                currentScene = TextUtil.readString(s2, "phaseAll");
            }
            if (currentScene == null)
                return false;
            // Parsed only on the first call; every later scene reads from the same cached table at
            // index s - 1.
            if (sceneEnemyLists == null) {
                sceneEnemyLists = TextUtil.parseByteTable(t, "sceneEnemy:", "end", "=");
            }
            sceneEnemies = sceneEnemyLists[s - 1];
            if (enemyCounts == null) {
                enemyCounts = TextUtil.readByteArray(t, "sceneEnemyCount:", "end", "=");
            }
            enemyCount = enemyCounts[s - 1];
            if (flyFlags == null) {
                flyFlags = TextUtil.readByteArray(t, "allowFly:", "end", "=");
            }
            allowFly = (flyFlags[s - 1] == 1);

            // Music and battle background, unlike the tables above, are parsed again from the
            // scene text on each call.
            bgMusic = TextUtil.readStringArray(t, "music:", "end", "=")[s - 1];
            battleBack = TextUtil.readStringArray(t, "battleBack:", "end", "=")[s - 1];
            if (sceneOutTable == null) {
                sceneOutTable = TextUtil.parseShortTable(t, "sceneOut:", "end", "=");
            }
            if (liveBackScene == 0) {
                liveBackScene = TextUtil.readShort(t, "liveBackScene");
            }
            if (liveBackPos == 0) {
                liveBackPos = TextUtil.readByte(t, "liveBackPos");
            }
            if (worldMap == null) {
                worldMap = TextUtil.readShortList(t, "worldmap");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns straight away once skillNames is set, so skill.txt is parsed only once per run;
     * resetGameData keeps these tables.
     */
    private static void loadSkillTable() {
        if (checkKey19 != BuildCheck.keys[19])
            return;
        if (skillNames != null) {
            return;
        }
        String t = TextUtil.readText("/txt/skill.txt");
        skillMaxLevel = TextUtil.readByteArray(t, "skillMaxLevel:", "end", "=");
        skillNames = TextUtil.readStringArray(t, "skillName:", "end", "=");
        skillFiles = TextUtil.readByteArray(t, "skillFile:", "end", "=");
        skillTypes = TextUtil.readByteArray(t, "skillType:", "end", "=");
        battleSkills = TextUtil.readByteArray(t, "battleSkill:", "end", "=");
        skillRanges = TextUtil.readByteArray(t, "skillRange:", "end", "=");
        skillDamages = TextUtil.readShortArray(t, "skillDamage:", "end", "=");
        skillNotes = TextUtil.readStringArray(t, "skillNote:", "end", "=");
        skillMp = TextUtil.readShortArray(t, "skillMP:", "end", "=");
        skillDirections = TextUtil.readByteArray(t, "skillDirection:", "end", "=");
        skillLevelUpNums = TextUtil.readShortArray(t, "skillLevelUpNum:", "end", "=");
        addSkillDamages = TextUtil.readShortArray(t, "addSkillDamage:", "end", "=");
        skillConnections = TextUtil.readStringArray(t, "skillConnection:", "end", "=");
        mapSkills = TextUtil.readByteArray(t, "mapSkill:", "end", "=");
    }

    /**
     * Loaded once, guarded by equipNames. The equipName section is parsed twice: with "=" and ","
     * to get names, and with "," alone to get equipNameIds, the same parse addEquipToBag uses to
     * pick a bag group.
     */
    private static void loadEquipTable() {
        if (checkKey19 != BuildCheck.keys[19])
            return;
        if (equipNames != null) {
            return;
        }
        String t = TextUtil.readText("/txt/equip.txt");
        equipNames = TextUtil.readStringArray(t, "equipName:", "end", "=", ",");
        equipNameIds = TextUtil.readByteArray(t, "equipName:", "end", ",");
        equipTypes = TextUtil.readByteArray(t, "equipType:", "end", "=");
        equipNotes = TextUtil.readStringArray(t, "equipEffectNote:", "end", "=");
        equipEffects = TextUtil.parseShortTable(t, "equipEffect:", "end", "=");
        equipBuyPrices = TextUtil.readIntArray(t, "equipBuyPrice:", "end", "=");
        equipSellPrices = TextUtil.readIntArray(t, "equipSellPrice:", "end", "=");
        equipExpNeeded = TextUtil.readIntArray(t, "equipLevelUpExperience:", "end", "=");
        addEquipEffects = TextUtil.parseShortTable(t, "addEquipEffect:", "end", "=");
        upgradeChannels = TextUtil.readByteArray(t, "openUpgradeChannel:", "end", "=");
        experiencePercents = TextUtil.readByteArray(t, "experiencePercent:", "end", "=");
    }

    //学会技能
    public static void learnSkill(Role role, int skillId) {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        if (TextUtil.containsByte(role.skillIds, skillId)) {
            return;
        }
        role.skillIds = TextUtil.appendByte(role.skillIds, skillId);
        addSkillToRole(role, createSkill(skillId));
    }

    /**
     * 为角色添加新技能
     *
     * @param role  角色
     * @param skill 新技能
     */
    public static void addSkillToRole(Role role, Skill skill) {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        // The new slot is always the last one, filled after the array is created or grown.
        if (role.skills == null) {
            role.skills = new Skill[1];
        } else {
            Skill[] skillsTmp = new Skill[role.skills.length + 1];
            System.arraycopy(role.skills, 0, skillsTmp, 0, role.skills.length);
            role.skills = skillsTmp;
        }

        role.skills[role.skills.length - 1] = skill;
    }

    /**
     * Takes i units of itemId from the matching rows in order, then drops every row whose count is
     * at most zero. For example, {{2,3},{5,1},{2,4}} with removeItem(2,5) empties the first row,
     * leaves 2 in the third row, and ends as {{5,1},{2,2}}. Asking for more than is held only
     * empties the rows.
     */
    public static void removeItem(int itemId, int i) {
        if (checkKey19 != BuildCheck.keys[19])
            return;
        if (items == null) {
            return;
        }
        for (int j = 0; i > 0 && j < items.length; j++) {
            if (items[j][0] == itemId) {
                if (items[j][1] >= i) {
                    items[j][1] -= i;
                    i = 0;
                } else {
                    i -= items[j][1];
                    items[j][1] = 0;
                }
            }
        }

        // Walks backwards so that removing row j does not shift rows not yet visited.
        for (int j = items.length - 1; j >= 0; j--) {
            if (items[j][1] <= 0) {
                items = TextUtil.removeShortPair(items, j);
            }
        }
    }

    /**
     * Adds one copy of the equipment to the bag. Its group index is the value read for itemId from
     * equip.txt minus one; for example, a value of 2 puts it in group 1. That value must be
     * between 1 and 5. equip.txt is read again on every call.
     */
    public static void addEquipToBag(int itemId) {
        if (checkKey19 != BuildCheck.keys[19])
            return;
        String t = TextUtil.readText("/txt/equip.txt");
        int[] levels = TextUtil.readIntArray(t, "equipName:", "end", ",");

        if (bagItemIds == null) {
            bagItemIds = new byte[5][];
        }
        bagItemIds[levels[itemId - 1] - 1] = TextUtil.appendByte(bagItemIds[levels[itemId - 1] - 1], (byte) itemId);

        if (bagItems == null) {
            bagItems = new Equip[5][];
        }
        // The Equip array receives its entry in the same position as the id above, which keeps
        // bagItems parallel to bagItemIds.
        bagItems[levels[itemId - 1] - 1] = TextUtil.appendEquip(bagItems[levels[itemId - 1] - 1], createEquip((byte) itemId));
    }

    /**
     * Removes only the first matching entry in the item's group from both parallel arrays; when no
     * entry matches, nothing changes. bagItemIds must not be null.
     */
    public static void removeEquipFromBag(int itemId) {
        if (checkKey19 != BuildCheck.keys[19])
            return;
        String t = TextUtil.readText("/txt/equip.txt");
        int[] levels = TextUtil.readIntArray(t, "equipName:", "end", ",");
        for (int i = 0; bagItemIds[levels[itemId - 1] - 1] != null && i < bagItemIds[levels[itemId - 1] - 1].length; i++) {
            if (bagItemIds[levels[itemId - 1] - 1][i] == itemId) {
                bagItemIds[levels[itemId - 1] - 1] = TextUtil.removeByteAt(bagItemIds[levels[itemId - 1] - 1], i);
                bagItems[levels[itemId - 1] - 1] = TextUtil.removeEquipAt(bagItems[levels[itemId - 1] - 1], i);
                break;
            }
        }
    }

    /**
     * 判断某个角色是否在队友中
     */
    public static boolean isInTeam(Character c) {
        if (checkKey19 != BuildCheck.keys[19])
            return false;
        for (int i = 0; roles != null && i < roles.length; i++) {
            if (c == roles[i])
                return true;
        }
        return false;
    }

    // stats[3] 当前生命，stats[4] 生命上限
    private static void addHp(Role role, int i) {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        role.stats[3] = role.stats[3] + i;
        if (role.stats[3] > role.stats[4]) {
            role.stats[3] = role.stats[4];
        }
    }

    // stats[5] 当前法力，stats[6] 法力上限
    private static void addMp(Role role, int i) {
        if (checkKey19 != BuildCheck.keys[19])
            return;
        role.stats[5] = role.stats[5] + i;
        if (role.stats[5] > role.stats[6]) {
            role.stats[5] = role.stats[6];
        }
    }

    /**
     * 加载物品相关数据
     */
    public static void loadItemTable() {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        if (itemNames == null) {
            String t = TextUtil.readText("/txt/item.txt");
            itemNames = TextUtil.readStringArray(t, "itemName:", "end", "=");
            itemTypes = TextUtil.readByteArray(t, "itemType:", "end", "=");
            itemTargets = TextUtil.readByteArray(t, "itemTarget:", "end", "=");

            battleItems = TextUtil.readByteArray(t, "battleItem:", "end", "=");
            itemRunOut = TextUtil.readByteArray(t, "itemRunOut:", "end", "=");
            itemRanges = TextUtil.readByteArray(t, "itemRange:", "end", "=");
            itemNotes = TextUtil.readStringArray(t, "itemNote:", "end", "=");
            itemDefaultAni = TextUtil.readSection(t, "itemDefaultAni:", "itemDefaultAniEnd");
            itemNotes = TextUtil.readStringArray(t, "itemNote:", "end", "=");
            itemBuyPrices = TextUtil.readShortArray(t, "itemBuyPrice:", "end", "=");
            itemSellPrices = TextUtil.readShortArray(t, "itemSellPrice:", "end", "=");
        }
    }

    /**
     * The effect is chosen by comparing the item's name from item.txt with fixed strings, and it
     * applies only to roles[0]. The roles parameter hides the static field: most branches change
     * the argument's first role, while the two branches that set skillMpCost write
     * GameState.roles[0]. Nothing happens when countItem finds none of the item.
     */
    public static void useItem(Role[] roles, int id) {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        int i = GameState.countItem(id);
        if (i > 0) {
            loadItemTable();
            if (itemNames[id - 1].equals("草药")) {
                // Healing and MP items take effect only when the target's HP is above zero.
                if (roles[0].stats[3] > 0) {
                    addHp(roles[0], 200);
                }
            } else if (itemNames[id - 1].equals("金创药")) {
                if (roles[0].stats[3] > 0) {
                    addHp(roles[0], 450);
                }
            } else if (itemNames[id - 1].equals("云山仙药")) {
                if (roles[0].stats[3] > 0) {
                    addHp(roles[0], 900);
                }
            } else if (itemNames[id - 1].equals("灵散")) {
                if (roles[0].stats[3] > 0) {
                    addMp(roles[0], 450);
                }
            } else if (itemNames[id - 1].equals("回元散")) {
                if (roles[0].stats[3] > 0) {
                    addHp(roles[0], 100);
                    addMp(roles[0], 30);
                }
            } else if (itemNames[id - 1].equals("玉神虚散")) {
                if (roles[0].stats[3] > 0) {
                    addHp(roles[0], 300);
                    addMp(roles[0], 150);
                }
            } else if (itemNames[id - 1].equals("真丸")) {
                if (roles[0].stats[3] > 0) {
                    addHp(roles[0], 600);
                    addMp(roles[0], 300);
                }
            } else if (itemNames[id - 1].equals("聚神丸")) {
                if (roles[0].stats[3] > 0) {
                    addMp(roles[0], 200);
                }
            } else if (itemNames[id - 1].equals("归元神丸")) {
                // Revive items act only on a target at zero HP or below, setting HP to a fraction
                // of the maximum; with a maximum of 1000, this gives 200, and the branch at 643
                // gives 500.
                if (roles[0].stats[3] <= 0) {
                    roles[0].stats[3] = roles[0].stats[4] / 5;
                }
            } else if (itemNames[id - 1].equals("晨露")) {
                if (roles[0].stats[3] > 0) {
                    addMp(roles[0], 50);
                }
            } else if (itemNames[id - 1].equals("还魂露")) {
                if (roles[0].stats[3] <= 0) {
                    roles[0].stats[3] = roles[0].stats[4] / 2;
                }
            } else if (itemNames[id - 1].equals("命之酒")) {
                // Permanent stat increases apply whether or not the target is alive.
                roles[0].stats[4] += 10;
            } else if (itemNames[id - 1].equals("益神灵")) {
                roles[0].stats[6] += 7;
            } else if (itemNames[id - 1].equals("钢力丸")) {
                roles[0].stats[7] += 1;
            } else if (itemNames[id - 1].equals("追风散")) {
                roles[0].stats[11] += 1;
            } else if (itemNames[id - 1].equals("刚体剂")) {
                roles[0].stats[9] += 1;
            } else if (itemNames[id - 1].equals("诱惑香")) {
                GameState.roles[0].skillMpCost = 20;
                GameState.roles[0].bonusAtkValue = -80;
                GameState.roles[0].skillDamageValue = 1000;
            } else if (itemNames[id - 1].equals("破魔香")) {
                GameState.roles[0].skillMpCost = 500;
                GameState.roles[0].bonusAtkValue = 400;
                GameState.roles[0].skillDamageValue = 1000;
            } else if (itemNames[id - 1].equals("延龄草")) {
                roles[0].stats[8] += 1;
            } else if (itemNames[id - 1].equals("长生药")) {
                if (roles[0].stats[3] > 0) {
                    roles[0].stats[3] = roles[0].stats[4];
                }
            } else if (itemNames[id - 1].equals("回仙散")) {
                if (roles[0].stats[3] > 0) {
                    roles[0].stats[5] = roles[0].stats[6];
                }
            } else if (itemNames[id - 1].equals("太上仙丹")) {
                // Restores HP and MP fully, with no check on whether the target is alive.
                roles[0].stats[3] = roles[0].stats[4];
                roles[0].stats[5] = roles[0].stats[6];
            }
            // The item is used up only when its itemRunOut flag is 1; a name that matches no
            // branch is still used up under that flag.
            if (itemRunOut[id - 1] == 1) {
                removeItem(id, 1);
            }
        }
    }

    /**
     * Adds up the counts of every row with the id, so duplicate rows, such as those loadGame can
     * restore, are counted together; returns 0 when items is null.
     */
    public static int countItem(int id) {
        if (checkKey19 != BuildCheck.keys[19])
            return 0;
        int i = 0;
        for (int j = 0; items != null && j < items.length; j++) {
            if (items[j] != null && items[j][0] == id) {
                i += items[j][1];
            }
        }
        return i;
    }

    /**
     * 获取战斗中的角色
     *
     * @return 角色组，可能为空
     */
    public static Role[] getBattleRoles() {
        if (checkKey19 != BuildCheck.keys[19])
            return null;
        Vector v = new Vector();
        Role[] roleArray = null;
        int i;
        for (i = 0; i < 4 && i < roles.length; i++) {
            if (roles[i].inTeam) {
                v.addElement(roles[i]);
            }
        }
        if (v.size() > 0) {
            roleArray = new Role[v.size()];
            v.copyInto(roleArray);
        }
        return roleArray;
    }

    /**
     * 获取武器攻击力
     *
     * @param e 装备对象
     * @return 攻击力数值
     */
    public static int getWeaponAttack(Equip e) {
        if (checkKey18 != BuildCheck.keys[18])
            return 0;
        if (e != null && e.equipId > 0) {
            switch (e.effects[0]) {
                case 1:
                    return e.effectAt(e.level);
                case 12:
                    return e.effectAt(e.level);
            }
        }
        return 0;
    }

    /**
     * 获取防具防御力
     *
     * @param e 装备对象
     * @return 防御力数值
     */
    public static int getArmorDefense(Equip e) {
        if (checkKey18 != BuildCheck.keys[18])
            return 0;
        if (e != null && e.equipId > 0) {
            switch (e.effects[0]) {
                case 3:
                    return e.effectAt(e.level);
                case 12:
                    return e.effectAt(e.level);
            }
        }
        return 0;
    }

    /**
     * 获取头盔加成
     *
     * @param e 头盔装备
     * @return 加成数值
     */
    public static int getHeadBonus(Equip e) {
        if (checkKey18 != BuildCheck.keys[18])
            return 0;
        if (e != null && e.equipId > 0) {
            switch (e.effects[0]) {
                case 4:
                    return e.effectAt(e.level);
                case 12:
                    return e.effectAt(e.level);
            }
        }
        return 0;
    }

    /**
     * 获取盾牌加成
     *
     * @param e 盾牌装备
     * @return 加成数值
     */
    public static int getShieldBonus(Equip e) {
        if (checkKey18 != BuildCheck.keys[18])
            return 0;
        if (e != null && e.equipId > 0) {
            switch (e.effects[0]) {
                case 2:
                    return e.effectAt(e.level);
                case 12:
                    return e.effectAt(e.level);
            }
        }
        return 0;
    }

    /**
     * 获取鞋子加成
     *
     * @param e 鞋子装备
     * @return 加成数值
     */
    public static int getBootsBonus(Equip e) {
        if (checkKey19 != BuildCheck.keys[19])
            return 0;
        if (e != null && e.equipId > 0) {
            switch (e.effects[0]) {
                case 5:
                    return e.effectAt(e.level);
                case 12:
                    return e.effectAt(e.level);
            }
        }
        return 0;
    }

    /**
     * 获取饰品加成
     *
     * @param e 饰品装备
     * @return 加成数值
     */
    public static int getAccessoryBonus(Equip e) {
        if (checkKey18 != BuildCheck.keys[18])
            return 0;
        if (e != null && e.equipId > 0) {
            switch (e.effects[0]) {
                case 6:
                    return e.effectAt(e.level);
                case 12:
                    return e.effectAt(e.level);
            }
        }
        return 0;
    }

    /**
     * 添加已学习的技能
     *
     * @param skillType 技能ID
     */
    public static void addLearnedSkill(int skillType) {
        if (checkKey19 != BuildCheck.keys[19])
            return;
        if (skillType > 0) {
            GameState.learnedSkills = TextUtil.appendShort(GameState.learnedSkills, skillType);
        }
    }

    /**
     * 检查是否已学习某技能
     *
     * @param skillType 技能ID
     * @return 是否已学习
     */
    public static boolean hasLearnedSkill(int skillType) {
        if (checkKey18 != BuildCheck.keys[18])
            return false;
        if (TextUtil.containsShort(GameState.learnedSkills, skillType)) {
            return true;
        }
        return false;
    }

    /**
     * 创建角色对象
     *
     * @param id 角色ID
     * @return 创建的角色对象
     */
    public static Role createRole(int id) {
        if (checkKey19 != BuildCheck.keys[19])
            return null;
        Role role = null;

        String[][] b = TextUtil.readStringTable(TextUtil.readText("/txt/role.txt"), "roleBody:", "end", "=");
        if (b[id - 1][0].toLowerCase().endsWith(".png") || b[id - 1][0].toLowerCase().endsWith(".ps")) {
            role = new Role(
                    TextUtil.loadImage(b[id - 1][0]),
                    Integer.parseInt(b[id - 1][1]),
                    Integer.parseInt(b[id - 1][2])
            );
            role.setLoaded(true);
        } else if (b[id - 1][0].toLowerCase().endsWith(".ani")) {
            // 加载动画
            Animation anim = AnimationLoader.load(b[id - 1][0], b[id - 1][1]);
            role = new AnimatedRole();
            ((AnimatedRole) role).setAnimation(anim);
            ((AnimatedRole) role).setLoaded(true);
        }

        // HP is zeroed here, but loadRoleData then replaces stats for any role that has a team.txt
        // section.
        role.setHp(0);
        role.roleId = (byte) id;
        // Requires loadSceneConfig to have filled roleNames and roleFaces, which are indexed by
        // role id minus one.
        role.name = roleNames[role.roleId - 1];
        role.faceName = roleFaces[role.roleId - 1];
        role.spriteType = 1;
        loadRoleData(role);
        return role;
    }

    /**
     * Fills a role's data from its team.txt section, from "role<id>:" to "role<id>end". Without
     * that section the role is marked out of the team, and its stats and equipment are left as
     * they were. With it, a saved RoleRecord is used when one exists, and team.txt otherwise.
     * Equipment bonuses are then recomputed, and the result is recorded through saveRoleRecords.
     */
    public static void loadRoleData(Role role) {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        String s;

        if ((s = TextUtil.readSection(TextUtil.readText("/txt/team.txt"), "role" + role.roleId + ":", "role" + role.roleId + "end")) == null) {
            role.faceName = roleFaces[role.roleId - 1];
            role.inTeam = false;
            return;
        }
        role.inTeam = true;

        RoleRecord rr = findRoleRecord(role.roleId);
        if (rr != null) {
            // These are reference assignments, so the role and its record share the same stats,
            // skill and equipment arrays, and later changes to one show through the other.
            role.stats = rr.stats;
            role.skillIds = rr.skillIds;
            role.skills = rr.skillList;
            role.equipIds = rr.equipIds;
            role.equipTypeFlags = TextUtil.readFlags(s, "equipTypes");
            // Role id 1 gets roleType 1 and every other id gets 2; the same rule is repeated in
            // the team.txt branch.
            if (role.roleId == 1) {
                role.roleType = 1;
            } else {
                role.roleType = 2;
            }
        } else {
            // 属性
            int[] infos = TextUtil.readIntArray(s, "baseInfo:", "end", "=");
            // stats always has 34 slots; baseInfo fills the start and the rest stay zero, so
            // baseInfo must list at most 34 values.
            role.stats = new int[34];
            System.arraycopy(infos, 0, role.stats, 0, infos.length);

            // 技能
            role.skillIds = TextUtil.readByteList(s, "skill:", "end");
            loadRoleSkills(role);    // 角色技能

            // 装备
            role.equipIds = TextUtil.readByteArray(s, "equip:", "end", "=");

            role.equipTypeFlags = TextUtil.readFlags(s, "equipTypes");
            if (role.roleId == 1) {
                role.roleType = 1;
            } else {
                role.roleType = 2;
            }
        }
        if (role.equipIds == null) {
            role.equipIds = new byte[5];
        } else {
            // Pads equipment to five slots with zeros; for example, {4,7} becomes {4,7,0,0,0}, and
            // zero marks an empty slot.
            if (role.equipIds.length < 5) {
                byte[] equipIdsTmp = new byte[5];
                System.arraycopy(role.equipIds, 0, equipIdsTmp, 0, role.equipIds.length);
                role.equipIds = null;
                role.equipIds = equipIdsTmp;
            }
        }
        // A record's Equip array is used as it is, and loadRoleEquips is skipped, so the equipment
        // tables are only read for roles without a record.
        if (rr != null) {
            role.equips = rr.equipItems;
        } else {
            loadRoleEquips(role);
        }

        // 处理装备加成
        role.stats[13] = 0;
        role.stats[15] = 0;
        role.stats[14] = 0;
        role.stats[16] = 0;
        role.stats[17] = 0;
        role.stats[18] = 0;
        for (int j = 0; role.equipIds != null && j < role.equipIds.length; j++) {
            role.stats[13] += getWeaponAttack(role.equips[j]);
            role.stats[15] += getArmorDefense(role.equips[j]);
            role.stats[14] += getShieldBonus(role.equips[j]);
            role.stats[16] += getHeadBonus(role.equips[j]);
            role.stats[17] += getBootsBonus(role.equips[j]);
            role.stats[18] += getAccessoryBonus(role.equips[j]);
        }

        role.faceName = roleFaces[role.roleId - 1];
        // Creates the role's record on its first load, or refreshes it with the arrays set above,
        // so later createRole calls find it through findRoleRecord.
        saveRoleRecords(new Role[]{role});
    }

    /**
     * 创建技能对象
     *
     * @param id 技能ID
     * @return 创建的技能对象
     */
    public static Skill createSkill(int id) {
        if (checkKey19 != BuildCheck.keys[19])
            return null;
        Skill skill = new Skill((byte) id);
        // The id is 1-based and loadSkillTable must have run; an id beyond the tables throws
        // ArrayIndexOutOfBoundsException.
        skill.maxLevel = skillMaxLevel[id - 1];
        skill.name = skillNames[id - 1];
        skill.battleUsable = battleSkills[id - 1];
        skill.type = skillTypes[id - 1];
        skill.damage = skillDamages[id - 1];
        skill.note = skillNotes[id - 1];
        skill.mp = skillMp[id - 1];
        skill.levelUpNum = skillLevelUpNums[id - 1];
        // getNextExp runs before addDamage is set, so it cannot use addDamage.
        skill.nextExp = skill.getNextExp();
        skill.addDamage = addSkillDamages[id - 1];
        return skill;
    }

    /**
     * 加载角色技能
     *
     * @param role 角色对象
     */
    private static void loadRoleSkills(Role role) {
        if (checkKey19 != BuildCheck.keys[19])
            return;
        if (role.skillIds != null) {
            role.skills = new Skill[role.skillIds.length];
        }
        for (int i = 0; role.skillIds != null && i < role.skillIds.length; i++) {
            role.skills[i] = new Skill(role.skillIds[i]);
            role.skills[i].maxLevel = skillMaxLevel[role.skillIds[i] - 1];
            role.skills[i].name = skillNames[role.skillIds[i] - 1];
            role.skills[i].battleUsable = battleSkills[role.skillIds[i] - 1];
            role.skills[i].type = skillTypes[role.skillIds[i] - 1];
            role.skills[i].damage = skillDamages[role.skillIds[i] - 1];
            role.skills[i].note = skillNotes[role.skillIds[i] - 1];
            role.skills[i].mp = skillMp[role.skillIds[i] - 1];
            role.skills[i].levelUpNum = skillLevelUpNums[role.skillIds[i] - 1];
            role.skills[i].nextExp = role.skills[i].getNextExp();
            role.skills[i].addDamage = addSkillDamages[role.skillIds[i] - 1];
        }
    }

    /**
     * 创建装备对象
     *
     * @param id 装备ID
     * @return 创建的装备对象
     */
    private static Equip createEquip(byte id) {
        if (checkKey18 != BuildCheck.keys[18])
            return null;
        try {
            Equip equip = new Equip(id);
            equip.equipId = id;
            if (equip.equipId > 0) {
                equip.name = equipNames[id - 1];
                equip.note = equipNotes[id - 1];
                equip.effects = equipEffects[id - 1];
                equip.expNeeded = equipExpNeeded[id - 1];
                equip.nextExp = equip.getNextExp();
                equip.addEffects = addEquipEffects[id - 1];
                equip.upgradable = upgradeChannels[id - 1];
                equip.expPercent = experiencePercents[id - 1];
            }
            return equip;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载角色装备
     *
     * @param role 角色对象
     */
    private static void loadRoleEquips(Role role) {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        try {
            if (role.equipIds != null) {
                role.equips = new Equip[role.equipIds.length];
            }

            for (int i = 0; role.equipIds != null && i < role.equipIds.length; i++) {
                // The constructor argument here is the slot index i, unlike createEquip, which
                // passes the equipment id; the next line sets equipId either way.
                role.equips[i] = new Equip(i);
                role.equips[i].equipId = role.equipIds[i];
                if (role.equips[i].equipId > 0) {
                    role.equips[i].name = equipNames[role.equipIds[i] - 1];
                    role.equips[i].note = equipNotes[role.equipIds[i] - 1];
                    role.equips[i].effects = equipEffects[role.equipIds[i] - 1];
                    role.equips[i].expNeeded = equipExpNeeded[role.equipIds[i] - 1];
                    role.equips[i].nextExp = role.equips[i].getNextExp();
                    role.equips[i].addEffects = addEquipEffects[role.equipIds[i] - 1];
                    role.equips[i].upgradable = upgradeChannels[role.equipIds[i] - 1];
                    role.equips[i].expPercent = experiencePercents[role.equipIds[i] - 1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds role x and appends it to reserveRoles, not to roles or teamIds; loadRoleData is
     * called again only when createRole left stats null.
     */
    public static void recruitRole(int x) {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        Role r = createRole(x);
        // 添加到待命表
        if (reserveRoles == null) {
            reserveRoles = new Role[1];
        } else {
            Role[] rolesTmp = new Role[reserveRoles.length + 1];
            System.arraycopy(reserveRoles, 0, rolesTmp, 0, reserveRoles.length);
            reserveRoles = rolesTmp;
        }
        reserveRoles[reserveRoles.length - 1] = r;

        if (r.stats == null) {
            loadRoleData(r);
        }
    }

    /**
     * Appends r to the party, fills its data when stats is null, hides it from the map,
     * repositions every follower behind the leader, and adds its id to teamIds once.
     */
    public static void addRoleToTeam(Role r) {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        if (roles == null) {
            roles = new Role[1];
        } else {
            Role[] rolesTmp = new Role[roles.length + 1];
            System.arraycopy(roles, 0, rolesTmp, 0, roles.length);
            roles = rolesTmp;
        }
        roles[roles.length - 1] = r;
        if (r.stats == null) {
            loadRoleData(r);
        }
        r.reset();
        r.showOnMap = false;

        // The first member added sets up the leader's move plan. Later additions reload it from
        // the team, and this must happen before placeFollowers reads movePlan.
        if (roles[0].movePlan == null) {
            roles[0].initFromTeam();
        } else {
            roles[0].loadFromTeam();
        }
        // Needs the movePlan prepared just above, together with the current stepCount.
        placeFollowers();
        if (!TextUtil.containsByte(teamIds, r.roleId))
            teamIds = TextUtil.appendByte(teamIds, r.roleId);
    }

    /**
     * Removes the first party member with role id x: later entries shift left, the last slot is
     * dropped, and the id leaves teamIds. For example, [A,B,C] without B becomes [A,C]; when C is
     * removed, nothing shifts and the truncation drops it. roles must hold another member
     * afterwards, since roles[0] is used once the array shrinks.
     */
    public static void removeRole(int x) {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        Role r;
        for (int i = 0; i < roles.length; i++) {
            if (roles[i].roleId == x) {
                r = roles[i];

                // 重置队友位置表
                boolean find = false;
                for (int j = 0; roles != null && j < roles.length; j++) {
                    if (find) {
                        if (j < roles.length - 1) {
                            roles[j] = roles[j + 1];
                        } else {
                            roles[j] = null;
                        }
                    } else {
                        if (roles[j] == r && j < roles.length - 1) {
                            roles[j] = roles[j + 1];
                            find = true;
                        }
                    }
                }

                Role[] rolesTmp = new Role[roles.length - 1];
                System.arraycopy(roles, 0, rolesTmp, 0, roles.length - 1);
                roles = rolesTmp;
                roles[0].loadFromTeam();

                // The removed role is left with zero HP and a home position at the game's spawn
                // point.
                r.setHp(0);
                r.homeX = GameWorld.game.spawn.x;
                r.homeY = GameWorld.game.spawn.y;
                for (int j = 0; j < teamIds.length; j++) {
                    if (teamIds[j] == r.roleId) {
                        teamIds = TextUtil.removeByteAt(teamIds, j);
                        break;
                    }
                }
                System.gc();
                return;
            }
        }
    }

    /**
     * Follower k (array index k, from 1) takes the x, y and direction stored in row k*stepCount of
     * the leader's movePlan; with stepCount 4, followers use rows 4, 8 and so on. movePlan must
     * have more than (roles.length - 1) * stepCount rows.
     */
    public static void placeFollowers() {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        int roleId = 0;
        short[][] roleMovePlan = GameState.roles[0].movePlan;
        for (int i = 0; roles != null && i < roles.length; i++) {
            if (i == 0) {
                continue;
            }
            roles[i].posX = roleMovePlan[(roleId + 1) * GameState.stepCount][0];
            roles[i].posY = roleMovePlan[(roleId + 1) * GameState.stepCount][1];
            roles[i].setDir(roleMovePlan[(roleId + 1) * GameState.stepCount][2]);
            // recalc runs only on steps that are a multiple of the follower's period, and only
            // while GameWorld.game exists.
            if (GameWorld.game != null && GameWorld.game.steps % roles[i].period == 0) {
                roles[i].recalc();
            }
            roleId++;
        }
    }

    /**
     * 复位所有游戏数据
     */
    public static void resetGameData() {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        hiddenFlags = null;
        roleMp = null;
        bonusAtk = null;
        learnedSkills = null;
        bonusDef = null;
        bonusSpd = null;
        teamIds = null;
        roles = null;
        items = null;
        bagItemIds = null;
        bagItems = null;
        money = 0;

        teamRecords = null;
    }

    /**
     * Sets stepCount to followerSpacing divided by stepPixels, rounded up; for example 15 with
     * stepPixels 4 gives 3 remainder 3, so 4. stepPixels must be non-zero.
     */
    public static void computeSteps(byte stepPixels) {
        if (checkKey19 != BuildCheck.keys[19])
            return;
        // 向上取整：followerSpacing / stepPixels
        byte a = (byte) (followerSpacing / stepPixels);
        byte b = (byte) (followerSpacing % stepPixels);
        byte steps;
        if (b > 0) {
            steps = (byte) (a + 1);
        } else {
            steps = a;
        }
        stepCount = steps;
    }

    /**
     * Integer division rounds toward zero, so 15 becomes 7; every role that has stats is also
     * restored to full HP and MP.
     */
    public static void halveMoney() {
        if (checkKey19 != BuildCheck.keys[19])
            return;
        GameState.money /= 2;
        for (int i = 0; roles != null && i < roles.length; i++) {
            if (roles[i].stats != null) {
                roles[i].stats[3] = roles[i].stats[4];
                roles[i].stats[5] = roles[i].stats[6];
            }
        }
    }

    /**
     * Looks only at the leader's skill ids.
     */
    public static boolean hasSkill(int type) {
        if (checkKey18 != BuildCheck.keys[18])
            return false;
        if (TextUtil.containsByte(roles[0].skillIds, type)) {
            return true;
        }
        return false;
    }

    /**
     * 判断背包物品中，或某人装备中是否有某个物品
     */
    public static boolean hasEquipOrItem(int roleType, int itemType) {
        if (checkKey18 != BuildCheck.keys[18])
            return false;
        for (int i = 0; bagItemIds != null && i < bagItemIds.length; i++) {
            for (int j = 0; bagItemIds[i] != null && j < bagItemIds[i].length; j++) {
                if (bagItemIds[i][j] == itemType)
                    return true;
            }
        }
        for (int i = 0; i < roles.length; i++) {
            if (roles[i].roleId == roleType) {
                if (TextUtil.containsByte(roles[i].equipIds, itemType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /***
     * 查找战斗者已有数据
     * */
    public static RoleRecord findRoleRecord(int roleId) {
        if (checkKey18 != BuildCheck.keys[18])
            return null;
        for (int i = 0; teamRecords != null && i < teamRecords.length; i++) {
            if (teamRecords[i].roleId == roleId) {
                return teamRecords[i];
            }
        }
        return null;
    }

    /***
     * 刷新存档内容
     * */
    public static void saveRoleRecords(Role[] battleRoles) {
        if (checkKey19 != BuildCheck.keys[19])
            return;
        boolean find = false;
        for (int i = 0; battleRoles != null && i < battleRoles.length; i++) {
            find = false;
            for (int j = 0; teamRecords != null && j < teamRecords.length; j++) {
                if (teamRecords[j].roleId == battleRoles[i].roleId) {
                    find = true;
                    teamRecords[j].stats = battleRoles[i].stats;
                    teamRecords[j].skillIds = battleRoles[i].skillIds;
                    teamRecords[j].skillList = battleRoles[i].skills;
                    teamRecords[j].equipIds = battleRoles[i].equipIds;
                    teamRecords[j].equipItems = battleRoles[i].equips;
                    break;
                }
            }

            if (!find && battleRoles[i].roleId > 0) {
                if (teamRecords == null) {
                    teamRecords = new RoleRecord[1];
                } else {
                    RoleRecord[] teamRecordsTmp = new RoleRecord[teamRecords.length + 1];
                    System.arraycopy(teamRecords, 0, teamRecordsTmp, 0, teamRecords.length);
                    teamRecords = teamRecordsTmp;
                }

                teamRecords[teamRecords.length - 1] = new RoleRecord();
                teamRecords[teamRecords.length - 1].roleId = battleRoles[i].roleId;
                teamRecords[teamRecords.length - 1].stats = battleRoles[i].stats;
                teamRecords[teamRecords.length - 1].skillIds = battleRoles[i].skillIds;
                teamRecords[teamRecords.length - 1].skillList = battleRoles[i].skills;
                teamRecords[teamRecords.length - 1].equipIds = battleRoles[i].equipIds;
                teamRecords[teamRecords.length - 1].equipItems = battleRoles[i].equips;
                teamRecords[teamRecords.length - 1].posX = battleRoles[i].posX;
                teamRecords[teamRecords.length - 1].posY = battleRoles[i].posY;
                teamRecords[teamRecords.length - 1].dir = battleRoles[i].dir;
            }
        }
    }

    /**
     * 保存游戏
     */
    public static boolean saveGame(String recordName) {
        if (checkKey19 != BuildCheck.keys[19])
            return false;
        saveRoleRecords(roles);

        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore(recordName, true);
            // The store is opened with create set to true so that it exists, then closed, because
            // MIDP refuses to delete a store that is still open; reopening then gives an empty
            // store.
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore(recordName);

            recordStore = RecordStore.openRecordStore(recordName, true);
        } catch (RecordStoreFullException e) {
            storeFlag = false;
            e.printStackTrace();
            return false;
        } catch (RecordStoreNotFoundException e) {
            storeFlag = false;
            e.printStackTrace();
            return false;
        } catch (RecordStoreException e) {
            // If opening fails, recordStore is null or closed, so there is nothing to write to.
            e.printStackTrace();
            return false;
        }

        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(ba);
        byte[] bb;
        try {
            // Field order here must match loadGame exactly. Each array length is written as one
            // byte, and loadGame reads it back signed, so only lengths of 1 to 127 round-trip.
            dos.writeByte(phase);
            dos.writeByte(progress);
            dos.writeByte(GameMIDlet.self.playMusic ? 1 : 0); // 配置

            int temp;
            temp = hiddenFlags != null ? hiddenFlags.length : 0;
            dos.writeByte(temp);
            if (temp > 0) {
                dos.write(hiddenFlags);
            }

            temp = roleMp != null ? roleMp.length : 0;
            dos.writeByte(temp);
            if (temp > 0) {
                for (int i = 0; i < temp; i++) {
                    dos.writeShort(roleMp[i]);
                }
            }

            temp = bonusAtk != null ? bonusAtk.length : 0;
            dos.writeByte(temp);
            if (temp > 0) {
                for (int i = 0; i < temp; i++) {
                    dos.writeShort(bonusAtk[i]);
                }
            }

            temp = learnedSkills != null ? learnedSkills.length : 0;
            dos.writeByte(temp);
            if (temp > 0) {
                for (int i = 0; i < temp; i++) {
                    dos.writeShort(learnedSkills[i]);
                }
            }

            temp = bonusDef != null ? bonusDef.length : 0;
            dos.writeByte(temp);
            if (temp > 0) {
                for (int i = 0; i < temp; i++) {
                    dos.writeShort(bonusDef[i]);
                }
            }

            temp = bonusSpd != null ? bonusSpd.length : 0;
            dos.writeByte(temp);
            if (temp > 0) {
                for (int i = 0; i < temp; i++) {
                    dos.writeShort(bonusSpd[i]);
                }
            }
            // teamIds must not be null here.
            dos.writeByte(teamIds.length);
            dos.write(teamIds);

            if (extraIds != null) {
                dos.writeByte(extraIds.length);
                dos.write(extraIds);
            } else {
                dos.writeByte(0);
            }

            // Item ids are written as one byte and counts as a short, so item ids must fit in a
            // signed byte to read back unchanged.
            if (items != null) {
                dos.writeByte(items.length);
                for (int i = 0; i < items.length; i++) {
                    dos.writeByte(items[i][0]);
                    dos.writeShort(items[i][1]);
                }
            } else {
                dos.writeByte(0);
            }

            // Always writes five bag groups, each headed by a short count; an entry with id 0 or
            // below writes only its id, while any other entry adds a level byte and an int of
            // experience. bagItemIds must hold five groups.
            int len = 0;
            for (int i = 0; i < 5; i++) {
                dos.writeShort(len = (bagItemIds[i] != null ? bagItemIds[i].length : 0));
                if (len > 0 && bagItems != null) {
                    for (int j = 0; bagItems[i] != null && j < bagItems[i].length; j++) {
                        dos.write(bagItemIds[i][j]);
                        if (bagItemIds[i][j] > 0) {
                            dos.writeByte(bagItems[i][j].level);
                            dos.writeInt(bagItems[i][j].exp);
                        }
                    }
                }
            }

            // 金钱
            if (money < 0) {
                money = 99999;
            }
            dos.writeInt(money);

            // 战斗角色记录
            dos.writeByte(teamRecords != null ? teamRecords.length : 0);
            for (int i = 0; teamRecords != null && i < teamRecords.length; i++) {
                dos.writeByte(teamRecords[i].roleId);

                // 属性
                dos.writeByte(teamRecords[i].stats.length);
                for (int j = 0; j < teamRecords[i].stats.length; j++) {
                    dos.writeInt(teamRecords[i].stats[j]);
                }

                // 技能
                if (teamRecords[i].skillIds == null) {
                    dos.writeByte((byte) 0);
                } else {
                    dos.writeByte(teamRecords[i].skillIds.length);

                    for (int j = 0; j < teamRecords[i].skillIds.length; j++) {
                        dos.writeByte(teamRecords[i].skillIds[j]);
                        dos.writeByte(teamRecords[i].skillList[j].level);
                        dos.writeInt(teamRecords[i].skillList[j].exp);
                    }
                }

                // 装备
                if (teamRecords[i].equipIds == null) {
                    dos.writeShort(0);
                } else {
                    dos.writeShort(teamRecords[i].equipIds.length);

                    for (int j = 0; j < teamRecords[i].equipIds.length; j++) {
                        dos.writeByte(teamRecords[i].equipIds[j]);
                        if (teamRecords[i].equipIds[j] > 0) {
                            dos.writeByte(teamRecords[i].equipItems[j].level);
                            dos.writeInt(teamRecords[i].equipItems[j].exp);
                        }
                    }
                }

                // Only the leader's record gets the current map position just before writing;
                // other records keep the position they were given when created.
                if (teamRecords[i].roleId == roles[0].roleId) {
                    teamRecords[i].posX = roles[0].posX;
                    teamRecords[i].posY = roles[0].posY;
                    teamRecords[i].dir = roles[0].dir;
                }
                dos.writeShort(teamRecords[i].posX);
                dos.writeShort(teamRecords[i].posY);
                dos.writeByte(teamRecords[i].dir);
            }

            // These trailing fields close the record and are the last ones loadGame reads.
            dos.writeShort(liveBackScene);
            dos.writeByte(liveBackPos);
            dos.writeBoolean(storeFlag);
            bb = ba.toByteArray();
            try {
                recordStore.addRecord(bb, 0, bb.length);
            } finally {
                recordStore.closeRecordStore();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * 读取存档
     *
     * @return boolean
     */
    private static boolean loadGame(String recordName) {
        if (checkKey18 != BuildCheck.keys[18])
            return false;
        RecordStore recordStore = null;
        RecordEnumeration recordEnumeration = null; //读档列表
        byte[] buffer = null;

        try { // 打开存储文件
            recordStore = RecordStore.openRecordStore(recordName, false);
            // 记录集枚举对象，可以遍历所有记录
            recordEnumeration = recordStore.enumerateRecords(null, null, false);
            if (recordEnumeration.hasNextElement()) {
                // When a record is found, the store stays open until the read below closes it.
                buffer = recordStore.getRecord(recordEnumeration.nextRecordId());
            } else recordStore.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        if (buffer == null)
            return false;

        ByteArrayInputStream ba = new ByteArrayInputStream(buffer);
        DataInputStream dis = new DataInputStream(ba);
        try {
            recordStore.closeRecordStore();
            int temp;
            // Values are read in exactly the order saveGame writes them; changing one side without
            // the other misreads everything after the change.
            phase = dis.readByte();
            progress = dis.readByte();
            GameMIDlet.self.playMusic = dis.readByte() == 1; //配置

            temp = dis.readByte();
            if (temp > 0) {
                hiddenFlags = new byte[temp];
                for (int i = 0; i < temp; i++) {
                    hiddenFlags[i] = dis.readByte();
                }
            }

            temp = dis.readByte();
            if (temp > 0) {
                roleMp = new short[temp];
                for (int i = 0; i < roleMp.length; i++) {
                    roleMp[i] = dis.readShort();
                }
            }

            temp = dis.readByte();
            if (temp > 0) {
                bonusAtk = new short[temp];
                for (int i = 0; i < bonusAtk.length; i++) {
                    bonusAtk[i] = dis.readShort();
                }
            }

            temp = dis.readByte();
            if (temp > 0) {
                learnedSkills = new short[temp];
                for (int i = 0; i < learnedSkills.length; i++) {
                    learnedSkills[i] = dis.readShort();
                }
            }

            temp = dis.readByte();
            if (temp > 0) {
                bonusDef = new short[temp];
                for (int i = 0; i < bonusDef.length; i++) {
                    bonusDef[i] = dis.readShort();
                }
            }

            temp = dis.readByte();
            if (temp > 0) {
                bonusSpd = new short[temp];
                for (int i = 0; i < bonusSpd.length; i++) {
                    bonusSpd[i] = dis.readShort();
                }
            }

            // 队员
            temp = dis.readByte();
            if (temp > 0) {
                teamIds = new byte[temp];
                for (int i = 0; i < teamIds.length; i++) {
                    teamIds[i] = dis.readByte();
                }
            }

            temp = dis.readByte();
            if (temp > 0) {
                extraIds = new byte[temp];
                for (int i = 0; i < extraIds.length; i++) {
                    extraIds[i] = dis.readByte();
                }
            }

            temp = dis.readByte();
            if (temp > 0) {
                items = new short[temp][2];
                for (int i = 0; i < items.length; i++) {
                    // Ids come back through a signed readByte, matching the single byte written by
                    // saveGame.
                    items[i][0] = dis.readByte();
                    items[i][1] = dis.readShort();
                }
            }

            // Five bag groups are always recreated, even when every group is empty.
            bagItemIds = new byte[5][];
            bagItems = new Equip[5][];
            int len = 0;
            for (int i = 0; i < 5; i++) {
                if ((len = dis.readShort()) > 0) {
                    bagItemIds[i] = new byte[len];
                    bagItems[i] = new Equip[len];
                    for (int j = 0; j < len; j++) {
                        bagItemIds[i][j] = dis.readByte();
                        bagItems[i][j] = new Equip(bagItemIds[i][j]);
                        bagItems[i][j].equipId = bagItemIds[i][j];
                        // Entries with id 0 or below carry no level or experience, mirroring
                        // saveGame, and stay as empty Equip slots.
                        if (bagItemIds[i][j] > 0) {
                            bagItems[i][j].level = dis.readByte();
                            bagItems[i][j].exp = dis.readInt();
                            bagItems[i][j].name = equipNames[bagItemIds[i][j] - 1];
                            bagItems[i][j].note = equipNotes[bagItemIds[i][j] - 1];
                            bagItems[i][j].effects = equipEffects[bagItemIds[i][j] - 1];
                            bagItems[i][j].expNeeded = equipExpNeeded[bagItemIds[i][j] - 1];
                            bagItems[i][j].nextExp = bagItems[i][j].getNextExp();
                            bagItems[i][j].addEffects = addEquipEffects[bagItemIds[i][j] - 1];
                            bagItems[i][j].upgradable = upgradeChannels[bagItemIds[i][j] - 1];
                            bagItems[i][j].expPercent = experiencePercents[bagItemIds[i][j] - 1];
                        }
                    }
                }
            }

            // 金钱
            money = dis.readInt();
            if (money < 0) {
                money = 99999;
            }

            // 战斗角色记录
            int len2 = 0;
            temp = dis.readByte();
            if (temp > 0) {
                teamRecords = new RoleRecord[temp];

                for (int i = 0; teamRecords != null && i < teamRecords.length; i++) {
                    teamRecords[i] = new RoleRecord();
                    teamRecords[i].roleId = dis.readByte();

                    // 属性
                    if ((len = dis.readByte()) > 0) {
                        // stats always gets 34 slots, so a stored count above 34 would run past
                        // the array.
                        teamRecords[i].stats = new int[34];
                        for (int j = 0; j < len; j++) {
                            teamRecords[i].stats[j] = dis.readInt();
                        }
                    }
                    // 技能
                    if ((len2 = dis.readByte()) > 0) {
                        teamRecords[i].skillIds = new byte[len2];
                        teamRecords[i].skillList = new Skill[len2];
                        for (int j = 0; j < teamRecords[i].skillIds.length; j++) {
                            teamRecords[i].skillIds[j] = dis.readByte();
                            teamRecords[i].skillList[j] = new Skill(teamRecords[i].skillIds[j]);
                            teamRecords[i].skillList[j].level = dis.readByte();
                            teamRecords[i].skillList[j].exp = dis.readInt();
                            // Fills saved skills from the skill tables the same way createSkill
                            // does, which requires loadSkillTable to have run; both load paths
                            // call it before loadGame.
                            teamRecords[i].skillList[j].maxLevel = skillMaxLevel[teamRecords[i].skillIds[j] - 1];
                            teamRecords[i].skillList[j].name = skillNames[teamRecords[i].skillIds[j] - 1];
                            teamRecords[i].skillList[j].battleUsable = battleSkills[teamRecords[i].skillIds[j] - 1];
                            teamRecords[i].skillList[j].type = skillTypes[teamRecords[i].skillIds[j] - 1];
                            teamRecords[i].skillList[j].damage = skillDamages[teamRecords[i].skillIds[j] - 1];
                            teamRecords[i].skillList[j].note = skillNotes[teamRecords[i].skillIds[j] - 1];
                            teamRecords[i].skillList[j].mp = skillMp[teamRecords[i].skillIds[j] - 1];
                            teamRecords[i].skillList[j].levelUpNum = skillLevelUpNums[teamRecords[i].skillIds[j] - 1];
                            teamRecords[i].skillList[j].nextExp = teamRecords[i].skillList[j].getNextExp();
                            teamRecords[i].skillList[j].addDamage = addSkillDamages[teamRecords[i].skillIds[j] - 1];
                        }
                    }

                    // 装备
                    if ((len = dis.readShort()) > 0) {
                        teamRecords[i].equipIds = new byte[len];
                        teamRecords[i].equipItems = new Equip[len];

                        for (int j = 0; j < teamRecords[i].equipIds.length; j++) {
                            teamRecords[i].equipIds[j] = dis.readByte();
                            teamRecords[i].equipItems[j] = new Equip(teamRecords[i].equipIds[j]);
                            teamRecords[i].equipItems[j].equipId = teamRecords[i].equipIds[j];
                            if (teamRecords[i].equipIds[j] > 0) {
                                teamRecords[i].equipItems[j].level = dis.readByte();
                                teamRecords[i].equipItems[j].exp = dis.readInt();
                                teamRecords[i].equipItems[j].name = equipNames[teamRecords[i].equipIds[j] - 1];
                                teamRecords[i].equipItems[j].note = equipNotes[teamRecords[i].equipIds[j] - 1];
                                teamRecords[i].equipItems[j].effects = equipEffects[teamRecords[i].equipIds[j] - 1];
                                teamRecords[i].equipItems[j].expNeeded = equipExpNeeded[teamRecords[i].equipIds[j] - 1];
                                teamRecords[i].equipItems[j].nextExp = teamRecords[i].equipItems[j].getNextExp();
                                teamRecords[i].equipItems[j].addEffects = addEquipEffects[teamRecords[i].equipIds[j] - 1];
                                teamRecords[i].equipItems[j].upgradable = upgradeChannels[teamRecords[i].equipIds[j] - 1];
                                teamRecords[i].equipItems[j].expPercent = experiencePercents[teamRecords[i].equipIds[j] - 1];
                            }
                        }
                    }

                    teamRecords[i].posX = dis.readShort();
                    teamRecords[i].posY = dis.readShort();
                    teamRecords[i].dir = dis.readByte();
                }
            }
            liveBackScene = dis.readShort();
            liveBackPos = dis.readByte();

            // Last field of the record; reaching it means every field before it was read.
            storeFlag = dis.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
            return false;
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
            return false;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }
        // Any record other than the one named saveName, such as a slot save, sets the flag.
        if (!recordName.equals(saveName)) {
            loadedFromSave = true;
        }
        return true;
    }

    /**
     * 函数功能：创建存档
     */
    public static void ensureSaveStore() {
        if (checkKey18 != BuildCheck.keys[18])
            return;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(movieSaveName, true);
            recordStore.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }


    /**
     * 查找是否存在存档文件
     */
    public static boolean hasSaveFile() {
        if (checkKey19 != BuildCheck.keys[19])
            return false;
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(movieSaveName)) {
                return true;
            }
        }
        return false;
    }

}
