/*
 * Runs one turn-based battle. startLoader passes the scene to a BattleLoader, and loadBattle fills
 * enemy, role, position, skill, item and turn-order data from text resources while drawBattle
 * shows a sword intro that fills with loadProgress. Once battleReady is set, drawBattle is called
 * every canvas frame. It uses the shared battleState and actionFrame counters to play the current
 * player or enemy action and apply its damage on set frames, then calls nextTurn. nextTurn walks
 * the speed-sorted turnOrder, picks targets and effects, and finishes in victory (state 4) or
 * defeat (state 5). Every method but the constructor returns early when its guardKey field differs
 * from the matching Guard.values entry.
 */
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BattleScene{
	/**
	 * Intro switch: 0 means drawBattle only draws the loading intro, and drawBattle sets it to 1
	 * once the intro has finished.
	 */
	public byte introPhase;
	/**
	 * drawBattle leaves the intro only when this is true and introProgress has reached 100, so
	 * both conditions must hold before the battle is drawn.
	 */
	boolean introFinished = false;
	/**
	 * Percentage set by loadBattle at fixed steps (0, 20, 30, 50, 70, 90, 100). The intro only
	 * moves its visible progress towards this value.
	 */
	private byte loadProgress;
	/**
	 * Visible intro progress. It rises by at most 10 per intro frame, never passes loadProgress,
	 * and sets how much of the red sword is revealed.
	 */
	private byte introProgress;
	/**
	 * Both sword images are loaded when the scene is built, because the intro is drawn before
	 * loadBattle runs. They are set to null when the intro ends.
	 */
	Image swordImage = TextUtil.loadImage("/sys/sword.ps");
	Image swordRedImage = TextUtil.loadImage("/sys/swordred.ps");
	/**
	 * Drawn at the bottom-right corner during the intro when not null. This class only ever clears
	 * it.
	 */
	Image cornerImage;
	/**
	 * Copied from GameState when the scene is built. drawPlayerAction uses the pair to place the
	 * end point of area skill effects.
	 */
	private short screenWidth=GameState.screenWidth;
	private short screenHeight=GameState.screenHeight;

	/**
	 * Battle mode read by drawBattle and drawBattleMenu: 1 command menu, 2 player action, 3 enemy
	 * action, 4 victory messages, 5 defeat messages, 6 a full-screen two-choice offer. Any other
	 * value draws only the background.
	 */
	public byte battleState;
	/**
	 * Sub-screen of state 1 as drawBattleMenu reads it: 0 command bar, 1 enemy target, 2 skill
	 * list, 21 skill target, 3 item list, 31 item target. nextTurn resets it to 0.
	 */
	public byte menuIndex;
	private Image mapImage;
	private Image fingerImage;
	private Image menuFontImage;
	/**
	 * With cutImg set, the menu font sheet is cut into ten 23x12 pieces: 0-4 are the normal
	 * command labels (top row) and 5-9 the highlighted ones (second row).
	 */
	private Image[] menuFontCuts;
	private Image numberFontImage;
	/**
	 * Eleven 7x7 digit cells cut from the number sheet when cutImg is set. Otherwise the whole
	 * sheet is kept in numberFontImage.
	 */
	private Image[] numberFontCuts;

	private Image skillIconImage;
	/**
	 * Sized for six entries, but drawBattleMenu only fills and reads indices 0 to 2, one for each
	 * skill type 1-3.
	 */
	private Image[] skillIconCuts;

	private Image equipIconImage;
	private Image equipIconCut;

	private Image addDelImage;
	private Image addDelCut;
	private Image arrowImage;
	private Image[] arrowCuts;

	private Image qiImage;
	/**
	 * Height of the bottom panel holding portraits and lists. loadBattle derives it from the font
	 * height and the screen width.
	 */
	private short bottomPanelHeight;
	/**
	 * Height of the command bar drawn just above the bottom panel when menuIndex is 0.
	 */
	private short menuBarHeight=21;
	private Image[] enemyImages;
	private String[] enemyTypeNames;
	/**
	 * Per-enemy stat rows. In this class column 0 is HP, 2 MP, 4 attack, 5 magic attack, 6
	 * defense, 7 magic defense, 8 speed, 9 exp and 10 gold. 11 and 12 are turn snapshots of HP and
	 * MP, 13 a visibility flag, 15, 17 and 19 timers that clear 14, 16 and 18, 20 skipped turns,
	 * 21 poison per round and 22 poison rounds left.
	 */
	public int[][] enemyStats;
	private String[] enemyNames;
	/**
	 * Parallel drop tables per enemy: item ids (1-based) and, where present, the percent chance
	 * for the item at the same index.
	 */
	private byte[][] enemyItemIds;
	private short[][] enemyItemRates;
	private String[] enemyImgNames;
	/**
	 * Skill rows read from each enemy's skill section. nextTurn only ever uses element 0 as the
	 * enemy's skill id.
	 */
	private byte[][] enemySkills;
	/**
	 * Idle animation counter. drawBattle advances it every second canvas frame and wraps it at
	 * 127, and role draws take it modulo their frame count.
	 */
	private byte animFrame;
	private boolean battleReady=false;
	public byte menuCursor;

	/**
	 * Frame counter of the running action, advanced by drawBattle on even canvas frames. The
	 * action ends at 20, and every step table is keyed on this value.
	 */
	private int actionFrame;
	/**
	 * One ARGB buffer per player target in which every non-transparent pixel is made opaque white.
	 * Targets drawn from the same image file share one buffer.
	 */
	private int[][] enemyFlashPixels;
	/**
	 * Horizontal shift of each enemy image while it attacks or is hit. 0 means it sits at its
	 * anchor.
	 */
	private byte[] enemyHitOffset;
	/**
	 * Per-role shift used by drawRole while the role is hit (x) or dodges (y). drawBattle resets
	 * both to 0 on frame 8 of an enemy action.
	 */
	private byte[] attackOffsetX;
	private byte[] attackOffsetY;
	/**
	 * Width in pixels of the HP/MP bars passed to RoleStatusPanel.
	 */
	private short barWidth=52;
	/**
	 * Created on first need to run EnemyFadeTask every 50 ms. releaseBattle cancels it and sets it
	 * to null.
	 */
	private Timer effectTimer;
	/**
	 * Toggles between 0 and 3 every third canvas frame, so selection fingers and scroll arrows bob
	 * up and down.
	 */
	private byte bounceOffset;
	/**
	 * Lines shown one at a time in state 4. nextTurn builds them on victory and resets
	 * winMessageIndex to 0.
	 */
	public String[] winMessages;
	public short winMessageIndex;

	/**
	 * Lines shown in state 5. endBattleLose builds them and resets loseMessageIndex to 0.
	 */
	public String[] loseMessages;
	public byte loseMessageIndex;
	/**
	 * Index of the enemy acting in state 3 and of the role it hits. Both are chosen in nextTurn
	 * and read by drawBattle, useSkill and drawDamageNumbers.
	 */
	private byte attackerEnemyIndex;
	private byte targetRoleIndex;
	/**
	 * Rows of {id, speed}. An id below 10 is a role index and 10 or more is an enemy index plus
	 * 10. sortTurnOrder puts the fastest first, and turnIndex walks it once per round.
	 */
	private short[][] turnOrder;
	byte enemyCount=0;
	/**
	 * Role indices in turn order, taken from the sorted turnOrder. The command menu starts each
	 * round at the first living entry.
	 */
	public byte[] roleOrder;
	public byte currentRoleSlot;
	/**
	 * Bottom-centre anchor of each enemy image, read from battlepos.txt for the current enemy
	 * count.
	 */
	private short[] enemyScreenX=null;
	private short[] enemyScreenY=null;
	/**
	 * Position in turnOrder of the actor now acting. It is reset to 0 at the start of each round.
	 */
	private byte turnIndex;
	/**
	 * Feet anchor of each role animation, read from battlepos.txt for the party size.
	 */
	private short[] roleScreenX;
	private short[] roleScreenY;
	/**
	 * When autoBattle is set, nextTurn sets autoRound for each new round. autoRound forces every
	 * living role to a plain attack on enemy slot 10.
	 */
	public boolean autoBattle;
	public boolean autoRound;
	public Role[] roles;
	public byte activeRoleIndex;
	public byte selectedSkillIndex;
	public byte selectedItemIndex;
	/**
	 * Battle-usable inventory rows copied from GameState.items. Element 0 is the 1-based item id
	 * and element 1 the count. It is null when no item qualifies.
	 */
	public short[][] itemList;
	/**
	 * Enemy action kind chosen in nextTurn: 0 plain attack, 1 skill with the 1-based id in
	 * skillIndex.
	 */
	private byte actionType;
	private byte skillIndex;

	/**
	 * Clip saved before a scrolled list is drawn inside the menu panel, so the clip can be
	 * restored afterwards.
	 */
	private short savedClipX;
	private short savedClipY, savedClipWidth, savedClipHeight;
	/**
	 * Rectangle that clips the skill and item lists. loadBattle sets it inside the bottom panel,
	 * with a height that holds whole text lines.
	 */
	private short menuPanelX;
	private short menuPanelY;
	private short menuPanelWidth;
	private short menuPanelHeight;
	/**
	 * Vertical scroll of the skill and item lists, always a multiple of TextUtil.lineSpacing and
	 * zero or negative. The two lists share it, and only loadBattle resets it.
	 */
	private short scrollOffset;
	/**
	 * Ids of the enemies actually in this battle, used after a victory to look up skills the roles
	 * learn from them.
	 */
	private byte[] enemyIds;
	/**
	 * When set, these ids fix the enemies and their count. When null, loadBattle rolls a count and
	 * picks from GameState.sceneEnemies.
	 */
	public byte[] presetEnemyIds;
	/**
	 * Order in which role slots are drawn, so overlapping roles layer correctly. Party sizes 2-4
	 * read it from battlepos.txt.
	 */
	private byte[] drawOrder;
	/**
	 * Acting-role choreography rows: {actionFrame, animation action, animation frame, x percent, x
	 * shift, y percent, y shift}. Percent moves the role that share of the way towards its target.
	 */
	private byte[][] skillActSteps;
	/**
	 * Effect sprite rows: {actionFrame, sprite frame, x percent, x shift, y percent, y shift},
	 * placed between the actor and the target points given to drawActEffect.
	 */
	private byte[][] effectSteps;
	/**
	 * Rows of {actionFrame, rise}. On these frames HP/MP changes are drawn, shifted by rise. The
	 * first row's frame minus one is when a player action takes effect.
	 */
	private byte[][] headSteps;
	/**
	 * actionFrame values on which targeted enemies flash white or shake.
	 */
	private byte[] damageFlashFrames;
	private Image actEffectImage;
	private AnimationPlayer actEffectSprite;
	/**
	 * Latches so that a player or enemy action applies its damage once, and so that fade tasks
	 * start once per action. nextTurn clears both.
	 */
	private boolean effectPlayed;
	private boolean enemyEffectPlayed;
	/**
	 * Read through GameEngine.canvas.scene.battle. When set, the two chance-based skills that
	 * freeze or instantly defeat an enemy only show a message.
	 */
	public boolean bossBattle;

	/**
	 * Defaults only. loadBattle recomputes the columns and cell widths from the font width and the
	 * screen width.
	 */
	public byte skillColumns=2;
	public byte itemColumns=2;
	private short skillCellWidth=75;
	private short itemCellWidth=82;
	private int pendingCount=0;
	/**
	 * team.txt text kept after the first read so later player actions do not read it again.
	 * enemyAttackText likewise keeps the plain enemy attack section.
	 */
	private String teamText;
	private String enemyAttackText;
	/**
	 * Set while an action animation is playing. drawBattle steps actionFrame only while this is
	 * true, and actionSide chooses which end-of-action path runs at frame 20.
	 */
	private boolean actionPending;
	private byte actionSide;
	/**
	 * Values of actionSide. They tell drawBattle which side's action is running while
	 * actionPending is set.
	 */
	private static byte ACTION_PLAYER=1;
	private static byte ACTION_ENEMY=2;
	/**
	 * Set when a fade task starts for a defeated enemy. While it is true, drawBattle holds a
	 * player action's actionFrame so the turn cannot end mid-fade.
	 */
	public boolean enemyFading;
	/**
	 * Message shown in the title bar over the battle. drawBattle counts messageTimer down once per
	 * drawn frame and clears both when it reaches zero.
	 */
	boolean messageShowing=false;
	String floatingMessage;
	short messageTimer;
	/**
	 * Result of the dodge roll in an enemy plain attack. drawDamageNumbers shows a miss label in
	 * place of damage when it is set.
	 */
	private boolean attackMissed=false;
	/**
	 * Set only when an enemy had enough MP and its skill ran. It gates the target shake and the
	 * effect drawing.
	 */
	private boolean enemySkillUsed=false;
	private static String[] textCache;
	/**
	 * Loaded on first draw of state 6 and cleared by releaseBattle.
	 */
	private Image cloudCursorImage;
	/**
	 * Banner flags set in updateStatusTimers. They stay on for effectDuration drawn frames,
	 * counted down by teamEffectTimer and enemyEffectTimer.
	 */
	private boolean teamHealing;
	private boolean enemyBleeding;
	private byte effectDuration=20;
	private byte teamEffectTimer;
	private byte enemyEffectTimer;
	/**
	 * Each guardKey field is compared with the same-numbered Guard.values entry at the top of most
	 * methods, and a mismatch makes the method return early or return a default.
	 */
	public static int guardKey0 = 59342;
	public static int guardKey1 = 57386;
	public static int guardKey2 = 37824;
	public static int guardKey3 = 21148;
	public static int guardKey4 = 12988;
	public static int guardKey5 = 33690;
	public static int guardKey6 = 61787;
	public static int guardKey7 = 25962;

	public BattleScene(){
		ScreenFlags.set(0);
	}

	/**
	 * True only if the guard matches and at least one enemy source exists, either fixed
	 * presetEnemyIds or GameState.sceneEnemies to pick from.
	 */
	public final boolean canLoad(){
		if (guardKey5 != Guard.values[5]) return false;
		if (presetEnemyIds == null && GameState.sceneEnemies == null) {
			return false;
		}
		return true;
	}

	/**
	 * Creates a BattleLoader for this scene. The object itself is not kept here.
	 */
	public final void startLoader(){
		if (guardKey1 != Guard.values[1]) return;
		new BattleLoader(this);
	}

	/**
	 * Fills all battle data in order: cell layout, background, role and enemy positions, enemy
	 * count and stats, role animations and skill lists, turn order, items, panel sizes and music.
	 * Requires roles to be set first. Returns false if the guard fails, an enemy section is
	 * missing from enemy.txt, or any exception is thrown (it is printed). battleState is set to 1
	 * before returning true.
	 */
	public final boolean loadBattle(){
		if (guardKey7 != Guard.values[7]) return false;
		try{
			// Collects garbage and pauses 300 ms before the image loads begin. An interrupted
			// sleep only prints its trace.
			System.gc();
			try{
				Thread.sleep(300);
			}catch (InterruptedException e){
				e.printStackTrace();
			}
			if(GameMIDlet.self.debug){
				System.out.println("战斗场景初始化");
			}
			loadProgress = 0;
			// Skill cell = 15 px icon + five character widths + 10 px spacing. With a 12 px glyph
			// that is 85, so a 176 px screen gets 2 columns.
			skillCellWidth=(short)(15+TextUtil.font.stringWidth("字")*5+10);
			skillColumns= (byte)(GameState.screenWidth/skillCellWidth);
			// Item cell = 15 px icon + four character widths (shift by 2) + 27 px for the count.
			// With a 12 px glyph that is 90, giving 1 column on 176 px.
			itemCellWidth=(short)(15+(TextUtil.font.stringWidth("字")<<2)+27);
			itemColumns= (byte)(GameState.screenWidth/itemCellWidth);

			loadProgress = 20;
			if(GameState.battleBack!= null){
				// A background name with neither .png nor .ps is looked up inside /battlemap/.
				// Otherwise the name is used as the full path.
				if(!GameState.battleBack.toLowerCase().endsWith(".png") && !GameState.battleBack.toLowerCase().endsWith(".ps")){
					mapImage =TextUtil.loadImageInDir(GameState.battleBack,"/battlemap/");
				}else{
					mapImage = TextUtil.loadImage(GameState.battleBack);
				}
			}
			loadProgress = 30;

			attackOffsetX = new byte[roles.length];
			attackOffsetY = new byte[roles.length];

			fingerImage =TextUtil.loadImage("/battle/finger.ps");

			String posText=TextUtil.readText("/txt/battlepos.txt");
			String teamPosText=TextUtil.extractSection(posText,"team:", "teamEnd");
			String enemyPosText=TextUtil.extractSection(posText, "enemy:", "enemyEnd");
			// Position tables depend on the party size. One role reads scalar x and y and draws
			// alone. Sizes 2-4 read arrays and a drawOrder. Other sizes leave drawOrder null and
			// positions at zero.
			roleScreenX = new short[roles.length]; roleScreenY = new short[roles.length]; drawOrder=null;
			if( roles.length==1){
				String section=TextUtil.extractSection(teamPosText,"amount1:", "amount1End");
				roleScreenX[0] = TextUtil.getShort(section, "x");
				roleScreenY[0] = TextUtil.getShort(section, "y");
				drawOrder=new byte[]{0};
			}else if( roles.length==2){
				String section=TextUtil.extractSection(teamPosText,"amount2:", "amount2End");
				roleScreenX= TextUtil.getShortArray(section, "x");
				roleScreenY= TextUtil.getShortArray(section, "y");
				drawOrder=TextUtil.getByteArray(section, "drawOrder");
			}else if( roles.length==3){
				String section=TextUtil.extractSection(teamPosText,"amount3:", "amount3End");
				roleScreenX= TextUtil.getShortArray(section, "x");
				roleScreenY= TextUtil.getShortArray(section, "y");
				drawOrder=TextUtil.getByteArray(section, "drawOrder");
			}else if( roles.length==4){
				String section=TextUtil.extractSection(teamPosText,"amount4:", "amount4End");
				roleScreenX= TextUtil.getShortArray(section, "x");
				roleScreenY= TextUtil.getShortArray(section, "y");
				drawOrder=TextUtil.getByteArray(section, "drawOrder");
			}
			Random random=null;
			if(presetEnemyIds== null){
				random=new Random();
				random.setSeed(System.currentTimeMillis());
				// Gives a roll in 0..100. Above 90 all GameState.enemyCount enemies appear, 71-90
				// one fewer, 41-70 two fewer, otherwise one. Example: enemyCount 3 and roll 55
				// gives 1. A count too small to reduce stays whole.
				int roll=Math.abs(random.nextInt())/(Integer.MAX_VALUE/100);
				if( roll>90){
					enemyCount= GameState.enemyCount;
				}else if( roll>70){
					if(GameState.enemyCount>1){
						enemyCount= (byte)( GameState.enemyCount-1 );
					}else{
						enemyCount= GameState.enemyCount;
					}
				}else if( roll>40){
					if(GameState.enemyCount>2){
						enemyCount= (byte)( GameState.enemyCount-2 );
					}else{
						enemyCount= GameState.enemyCount;
					}
				}else{
					enemyCount=1;
				}
			}else{
				enemyCount=(byte)(presetEnemyIds.length);
			}

			// Enemy anchors come from the section for that count. A count outside 1-4 leaves both
			// arrays null.
			if( enemyCount==1){
				String section = TextUtil.extractSection(enemyPosText,"amount1:", "amount1End");
				enemyScreenX=TextUtil.getShortArray(section, "x");
				enemyScreenY=TextUtil.getShortArray(section, "y");
			}else if( enemyCount==2){
				String section = TextUtil.extractSection(enemyPosText,"amount2:", "amount2End");
				enemyScreenX=TextUtil.getShortArray(section, "x");
				enemyScreenY=TextUtil.getShortArray(section, "y");
			}else if( enemyCount==3){
				String section = TextUtil.extractSection(enemyPosText,"amount3:", "amount3End");
				enemyScreenX=TextUtil.getShortArray(section, "x");
				enemyScreenY=TextUtil.getShortArray(section, "y");
			}else if( enemyCount==4){
				String section = TextUtil.extractSection(enemyPosText,"amount4:", "amount4End");
				enemyScreenX=TextUtil.getShortArray(section, "x");
				enemyScreenY=TextUtil.getShortArray(section, "y");
			}

			String enemyFileText=TextUtil.readText("/txt/enemy.txt");
			// Display names in enemy.txt order. An enemy id n takes entry n-1.
			enemyTypeNames=TextUtil.splitSections(enemyFileText, "enemyName:", "end", "=");

			enemyStats=new int[ enemyCount][];
			enemyNames=new String[ enemyCount];
			enemyItemIds=new byte[ enemyCount][];
			enemyItemRates=new short[ enemyCount][];
			enemyImages=new Image[ enemyCount];
			enemyImgNames=new String[ enemyCount];
			enemySkills=new byte[ enemyCount][];
			enemyHitOffset=new byte[ enemyCount];
			enemyIds=new byte[ enemyCount];
			loadProgress = 50;
			// Random picks are made per slot, so the same enemy id can fill several slots.
			for(int i=0;i< enemyCount;i++){
				byte enemyId;
				if(presetEnemyIds== null){
					// Splits the non-negative random range into equal bands, one for each scene
					// enemy. The band the value falls into picks the id.
					int step=Integer.MAX_VALUE/ GameState.sceneEnemies.length;
					enemyId = GameState.sceneEnemies[Math.abs( random.nextInt())/ step];
				}else{
					enemyId= presetEnemyIds[i];
				}
				String enemySection=TextUtil.extractSection(enemyFileText,"enemy"+enemyId+":", "enemy"+enemyId+"End");
				if(enemySection== null){
					// A missing section aborts the whole load. Arrays filled so far stay partly
					// built.
					return false;
				}
				this.enemyIds[i]=enemyId;

				int[] baseStats=TextUtil.getIntArray(enemySection, "data:", "dataEnd", "=");
				// The file values are followed by 12 zeroed runtime columns. Columns up to 22 are
				// used here, which fit when the file gives at least 11 values.
				enemyStats[i] = new int[baseStats.length+12];
				System.arraycopy(baseStats, 0, enemyStats[i], 0, baseStats.length);

				// Starts the HP/MP snapshots at their loaded values and sets column 13 so
				// drawEnemies shows the enemy.
				enemyStats[i][11]=enemyStats[i][0];
				enemyStats[i][12]=enemyStats[i][2];
				enemyStats[i][13]=1;
				enemyItemIds[i]=TextUtil.getByteArray(enemySection, "item");
				enemyItemRates[i]=TextUtil.getShortArray(enemySection, "itemrnd");
				enemySkills[i]=TextUtil.getByteRows(enemySection, "skill:", "end", "=");
				enemyNames[i]= enemyTypeNames[enemyId-1];
				enemyImgNames[i]=TextUtil.getString(enemySection,"img");
				// enemies sharing an image file share the loaded image
				for(int j=0;j<i;j++){
					if( enemyImgNames[i].equals( enemyImgNames[j])){  enemyImages[i]= enemyImages[j];}
				}
				// Loads the image only when no earlier slot used the same file, so duplicate
				// enemies share one Image.
				if( enemyImages[i]== null) enemyImages[i]=TextUtil.loadImage( enemyImgNames[i]);
			}
			loadProgress = 70;
			String teamFileText = TextUtil.readText("/txt/team.txt");
			// Per-role setup: portrait, battle animation from the role's team.txt section, and the
			// two battle skill lists.
			for (int i = 0; i < roles.length; i++) {
				String roleSection = TextUtil.extractSection(teamFileText, "role" + roles[i].roleId + ":", "role"
						+ roles[i].roleId + "end");
				if(roles[i].faceName!=null)
				roles[i].portrait = TextUtil.loadImage(roles[i].faceName);

				roles[i].battleAniPath = TextUtil.getString(roleSection,"battleAni");
				roles[i].animPlayer=null;
				// For non-PNG animations, reuses an Animation with the same name from
				// AnimationCache. Otherwise it creates one from /battle/role/ and appends it by
				// copying the cache into an array one larger. Frames are loaded up front only when
				// cutSpLibImg is set.
				if(!roles[i].battleAniPath.toLowerCase().endsWith(".png")){
					String aniName=roles[i].battleAniPath;
					Animation ani=null;
					boolean aniExist=false;
					for(int k=0;AnimationCache.animations!=null&&k<AnimationCache.animations.length;k++){
						if(AnimationCache.animations[k].name.equals(aniName)){
							ani=AnimationCache.animations[k];
							aniExist=true;
							break;
						}
					}
					if(!aniExist){
						ani=new Animation();
						ani.setName(aniName);
						ani.setDirectory("/battle/role/");
						if(GameMIDlet.self.cutSpLibImg){
							ani.load();
						}
						if(AnimationCache.animations==null){
							AnimationCache.animations=new Animation[1];
						}else{
							Animation[] tmpAni=new Animation[AnimationCache.animations.length+1];
							System.arraycopy(AnimationCache.animations,0,tmpAni,0,AnimationCache.animations.length);
							AnimationCache.animations=tmpAni;
						}
						AnimationCache.animations[AnimationCache.animations.length-1]=ani;
					}
					roles[i].animPlayer=new AnimationPlayer(ani);
				}
				// battleSkillIds keeps, in learned order, the role's skill ids whose
				// GameState.battleSkills flag (indexed by id-1) is 1. It stays null when none
				// qualify.
				Vector vectorData=new Vector();
				roles[i].battleSkillIds=null;
				for(int k=0;roles[i].skillIds!=null&&k<roles[i].skillIds.length;k++){
					if(GameState.battleSkills[roles[i].skillIds[k]-1]==1){
						vectorData.addElement(new Byte(roles[i].skillIds[k]));
					}
				}
				if(vectorData.size()>0){
					roles[i].battleSkillIds=new byte[vectorData.size()];
					Byte v[]=new Byte[vectorData.size()];
					vectorData.copyInto(v);
					for(int k=0;k<roles[i].battleSkillIds.length;k++){
						roles[i].battleSkillIds[k]=v[k].byteValue();
					}
				}
				// usableSkills keeps the role's Skill objects marked battleUsable. The skill menu
				// and the MP checks read this list.
				Vector skillVector=new Vector();
				roles[i].usableSkills=null;
				for(int k=0;roles[i].skills!=null&&k<roles[i].skills.length;k++){
					if(roles[i].skills[k].battleUsable==1){
						skillVector.addElement(roles[i].skills[k]);
					}
				}
				if(skillVector.size()>0){
					roles[i].usableSkills=new Skill[skillVector.size()];
					skillVector.copyInto(roles[i].usableSkills);
				}
				if(GameMIDlet.self.debug){
					for(int k=0;roles[i].usableSkills!=null&&k<roles[i].usableSkills.length;k++){
						System.out.println("精灵"+i+"的战斗可用技能"+k+"="+roles[i].usableSkills[k].name);
					}
				}
			}
			// Builds one {id, speed} row per role, then one per enemy with id 10 + index and speed
			// from column 8, before sorting.
			turnOrder = new short[enemyCount+roles.length][2];
			for(int i=0;roles!=null&&i<roles.length;i++){
				turnOrder[i][0] = (short)i;
				turnOrder[i][1] = (short)roles[i].getSpeed();
			}
			int roleCount=roles.length;
			// enemies are numbered from 10 in the turn order
			for (int i = 0; i < enemyCount; i++) {
				turnOrder[roleCount + i][0] = (short) (i + 10);
				turnOrder[roleCount + i][1] = (short) enemyStats[i][8];
			}
			sortTurnOrder(turnOrder);
			// Copies the role ids out of the sorted order. Example: sorted ids {11, 1, 10, 0} give
			// roleOrder {1, 0}.
			roleOrder = new byte[roles.length]; int v = 0;
			for (int i = 0; i < turnOrder.length; i++) {
				if (turnOrder[i][0] < 10) {
					roleOrder[v] = (byte) (turnOrder[i][0]);
					v++;
				}
			}
			// The menu starts with the fastest role. If that role is at 0 HP, the first living
			// role in roleOrder is used. If none is alive, the first entry stays.
			currentRoleSlot = 0; activeRoleIndex = roleOrder[currentRoleSlot];
			if (roles[activeRoleIndex].stats[3] <= 0) {
				for (int i = 0; i < roleOrder.length; i++) {
					if (roles[roleOrder[i]].stats[3] > 0) {
						currentRoleSlot = (byte) (i);
						activeRoleIndex = roleOrder[currentRoleSlot];
						break;
					}
				}
			}
			loadProgress = 90;
			loadItemList();
			autoBattle = false; autoRound = false;
			// Bottom panel = three text lines + 5 px, at least 64. Screens 128 px wide or less use
			// two lines + 10, and the listed model names use two lines + 5.
			bottomPanelHeight=(short)(TextUtil.font.getHeight()*3+5);
			if(bottomPanelHeight<64){
				bottomPanelHeight=64;
			}
			if(GameState.screenWidth<=128){
				bottomPanelHeight=(short)((TextUtil.font.getHeight()<<1)+10);
			}
			if(GameMIDlet.self.modelName!= null &&
					(GameMIDlet.self.modelName.equals("E398") || GameMIDlet.self.modelName.equals("L7") ||
							GameMIDlet.self.modelName.equals("K1") || GameMIDlet.self.modelName.equals("L6") || GameMIDlet.self.modelName.equals("N6230i"))){
				bottomPanelHeight=(short)((TextUtil.font.getHeight()<<1)+5);
			}
			menuPanelX=4;
			menuPanelY=(short)(GameState.screenHeight-bottomPanelHeight);
			menuPanelWidth=(short)(GameState.screenWidth-8);
			if(GameState.screenWidth>128&&(GameMIDlet.self.modelName== null||
					!GameMIDlet.self.modelName.equals("E398") && !GameMIDlet.self.modelName.equals("L7") &&
							!GameMIDlet.self.modelName.equals("K1") && !GameMIDlet.self.modelName.equals("L6") && !GameMIDlet.self.modelName.equals("N6230i"))){
				// Rounds the list area down to whole lines. Example: panel 64 and lineSpacing 16
				// give (59/16)*16 = 48, so three rows show.
				menuPanelHeight=(short)((bottomPanelHeight-5)/TextUtil.lineSpacing*TextUtil.lineSpacing);
			}else{
				menuPanelHeight=bottomPanelHeight;
			}
			scrollOffset=0;
			battleState = 1;
			// Battle music starts only when music is enabled and a non-empty track is set. The
			// sound player is created on first use, and GameState records the track as looping.
			if(GameMIDlet.self.playMusic && GameState.battleMusic!=null && !GameState.battleMusic.equals("")){
				if(GameEngine.canvas.scene.soundPlayer==null){
					GameEngine.canvas.scene.soundPlayer=new SoundPlayer();
				}
				GameEngine.canvas.scene.soundPlayer.load( GameState.battleMusic);
				GameState.currentMusic=GameState.battleMusic;
				GameState.currentMusicLoops=true;
				GameEngine.canvas.scene.soundPlayer.setVolume(GameState.battleVolume);
				GameEngine.canvas.scene.soundPlayer.play();
			}
			loadProgress = 100;
			return true;
		}catch (Exception e){ e.printStackTrace(); return false; }
	}

	/**
	 * Recomputes the equipment bonus columns 13 to 18 from scratch by summing over
	 * every equipped item. That is why they are zeroed first.
	 */
	private static void recalcRoleStats(Role r){
		if (guardKey0 != Guard.values[0]) return;
		if(GameMIDlet.self.debug){
			System.out.println("修改 队伍人数的基本属性");
		}
		r.stats[13] = 0; r.stats[15] = 0; r.stats[14] = 0; r.stats[16] = 0; r.stats[17] = 0;r.stats[18] = 0;
		// Each equipped item's weapon, armor, shield, head, boots and accessory bonuses are looked
		// up through GameState and added in. A role with no equips keeps all six at 0.
		for (int e = 0; r.equips != null && e < r.equips.length; e++) {
			r.stats[13] += GameState.getWeaponAttack(r.equips[e]);
			r.stats[15] += GameState.getArmorDefense(r.equips[e]);
			r.stats[14] += GameState.getShieldBonus(r.equips[e]);
			r.stats[16] += GameState.getHeadBonus(r.equips[e]);
			r.stats[17] += GameState.getBootsBonus(r.equips[e]);
			r.stats[18] += GameState.getAccessoryBonus(r.equips[e]);
		}
	}

	/**
	 * Rebuilds itemList from GameState.items, keeping entries whose battleItems flag (item id - 1)
	 * is 1, and resets the selection to 0. Exceptions are printed and leave the earlier list in
	 * place.
	 */
	private void loadItemList(){
		if (guardKey3 != Guard.values[3]) return;
		try{
			GameState.loadItemTable();
			Vector vectorData=new Vector();
			for (int i = 0; GameState.items != null && i < GameState.items.length; i++) {
					if(GameState.battleItems[GameState.items[i][0]-1]==1){
							vectorData.addElement(GameState.items[i]);
					}
			}
			if(vectorData.size()>0){
				itemList=new short[vectorData.size()][];
				vectorData.copyInto(itemList);
			}else{
				itemList=null;
			}
			if(itemList==null){ selectedItemIndex=0; return;}
			selectedItemIndex=0;
			if(selectedItemIndex>itemList.length-1){ selectedItemIndex = (byte)(itemList.length-1); }
		}catch (Exception e){e.printStackTrace();}
	}

	/**
	 * Clears battleReady first so the draw methods stop reading battle data. It then drops caches
	 * (including the shared AnimationCache), resets each role's battle choices and status columns
	 * 21-33, and cancels the fade timer.
	 */
	public final void releaseBattle(){
		if (guardKey3 != Guard.values[3]) return;
		battleReady=false;
		textCache=null; cloudCursorImage=null;  AnimationCache.animations=null;
		for(int j=0;roles!=null&&j<roles.length;j++){
			roles[j].animPlayer = null;   roles[j].battleAniPath = null;
			roles[j].actionMode = 0; roles[j].targets = null;
			roles[j].chosenSkillIndex = 0;   roles[j].chosenItem = 0;
			roles[j].stats[21] = 0;
			roles[j].stats[22] = 0; roles[j].stats[23] = 0;
			roles[j].stats[24] = 0;
			roles[j].stats[25] = 0; roles[j].stats[31] = 0; roles[j].stats[26] = 0;
			roles[j].stats[27] = 0;
			roles[j].stats[28] = 0; roles[j].stats[29] = 0;
			roles[j].stats[30] = 0; roles[j].stats[32] = 0;roles[j].stats[33] = 0;
		}
		if(effectTimer != null){
			effectTimer.cancel();
			effectTimer=null;
		}

		System.gc();
	}


	/**
	 * Called every canvas frame. During introPhase 0 it only draws the intro. Afterwards it steps
	 * the running action, advances the idle and bounce counters, and draws the layers for
	 * battleState in that state's order, then the floating message. Exceptions are printed and the
	 * frame is dropped.
	 */
	public final void drawBattle(Graphics g){
		if (guardKey2 != Guard.values[2]) return;
		try{
		if(introPhase == 0) {
			g.setColor(0x000000);
			g.setClip(0, 0, GameEngine.canvas.viewWidth, GameEngine.canvas.viewHeight);
			g.fillRect(0, 0, GameEngine.canvas.getWidth(), GameEngine.canvas.getHeight());
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

			g.setColor(0xFFFFFF);
			if(swordRedImage != null) {
				// The red sword is clipped to introProgress percent of its width and revealed left
				// to right. Example: an 80 px sword at 50 shows its left 40 px. The plain sword is
				// then drawn over it.
				g.setClip(GameState.screenWidth/2 - swordRedImage.getWidth()/2, GameState.screenHeight/2 - swordRedImage.getHeight()/2,
						  swordRedImage.getWidth() * introProgress / 100, swordRedImage.getHeight());
				g.drawImage(swordRedImage, GameState.screenWidth/2, GameState.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
				g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			}
			if(swordImage != null) {
				g.drawImage(swordImage, GameState.screenWidth/2, GameState.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
			}
			if(cornerImage != null) {
				g.drawImage(cornerImage, GameState.screenWidth, GameState.screenHeight, Graphics.RIGHT|Graphics.BOTTOM);
			}

			// The visible progress catches up in steps of 10 without overshooting. Example:
			// introProgress 20 and loadProgress 25 give 25.
			if(introProgress < loadProgress) {
				introProgress += 10;
				if(introProgress > loadProgress) introProgress = loadProgress;
			}

			// Leaving the intro releases the intro images and resets both progress values. Setting
			// battleReady lets the next frame draw the battle.
			if(introFinished && introProgress >= 100) {
				loadProgress = 0;
				introProgress = 0;
				swordRedImage = null;
				swordImage = null;
				cornerImage = null;
				introPhase = 1;
				battleReady = true;
			}
			// A 30 ms sleep paces each intro frame.
			try{ Thread.sleep(30); }catch (InterruptedException e){ e.printStackTrace(); }
			return;
		}
		if(!battleReady) return;

		g.setColor(0x5B8F6F);
		g.setClip(0, 0, GameEngine.canvas.viewWidth, GameEngine.canvas.viewHeight);
		g.fillRect(0, 0, GameEngine.canvas.getWidth(), GameEngine.canvas.getHeight());
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		// Actions run at half the canvas rate. At actionFrame 20 the action ends: the flag is
		// cleared, the turn moves on and nextTurn picks the next actor. A player action also
		// clears chosenSkillIndex, and its counter pauses while enemies fade.
		if(GameEngine.canvas.frameCount % 2 == 0){
			if(actionPending){
				if(actionSide==ACTION_PLAYER){
					if(actionFrame >=20){
						actionPending=false;
						pauseForGc();
						roles[activeRoleIndex].chosenSkillIndex=0;
						actionFrame = 0; turnIndex++; nextTurn();
					}else if(!enemyFading){
						actionFrame++;
					}
				}else if(actionSide==ACTION_ENEMY){
					if(actionFrame >= 20){
						actionPending=false;
						pauseForGc();
						actionFrame = 0; turnIndex++; nextTurn();
					}else{
						actionFrame++;
					}
				}
			}
		}
		if( GameEngine.canvas.frameCount % 2 == 0){animFrame++; if(animFrame>=127){animFrame=0;}}
		if( GameEngine.canvas.frameCount % 3 == 0){ if(bounceOffset==0){bounceOffset=3;}else{bounceOffset=0;}}
		if(mapImage!=null)g.drawImage(mapImage, 0, 0, Graphics.TOP|Graphics.LEFT);
		switch(battleState){
		// Command menu state: heal numbers from updateStatusTimers float over living healed roles
		// until teamEffectTimer runs out, then poison numbers and the menu are drawn.
		case 1:
			drawEnemies(g);
			drawRoles(g);
			if(teamHealing){
				for(int i=0;i<roles.length;i++){
					if(roles[i].stats[3]>0 && roles[i].stats[31]>0){
						g.setColor(0xFF0000);
						g.drawString("+"+String.valueOf(roles[i].stats[31]),roleScreenX[i],roleScreenY[i]-roles[i].headOffset,Graphics.BOTTOM|Graphics.HCENTER);
					}
				}
				teamEffectTimer--;
				if(teamEffectTimer<=0){teamHealing=false;}
			}
			drawPoisonDamage(g);
			drawBattleMenu(g);
			break;
		case 2:
			drawEnemies(g);
			drawRoles(g);
			drawPlayerAction(g);
			drawBattleMenu(g);
			break;
		// Enemy action timeline on actionFrame: 1 lean forward, 2 resolve the hit or skill once,
		// 3-7 shake the target (x if hit, y if dodged), 8 reset all offsets. Later frames only
		// wait for frame 20.
		case 3:
			drawRoles(g);
			drawEnemies(g);
			if(battleReady && enemyStats[attackerEnemyIndex][0]>0){
				if(actionFrame ==1){ enemyHitOffset[attackerEnemyIndex]=-3;}
				if(actionType==0){
					if(actionFrame ==2 && !effectPlayed){
						enemyHitOffset[attackerEnemyIndex]=-5;
						int dodgeRate=roles[targetRoleIndex].getDodgeRate();
						Random r1=new Random();
						r1.setSeed(System.currentTimeMillis());
						// Dividing the non-negative random int by 21474836 gives 0..100. The
						// attack misses when the roll is at most the target's dodge rate. Example:
						// dodge 15, roll 12 gives a miss.
						int roll=Math.abs(r1.nextInt())/21474836;
						if( roll<= dodgeRate){  attackMissed=true;  }else{  attackMissed=false;}
						if(!attackMissed){
							Random r2=new Random();
							r2.setSeed(System.currentTimeMillis());
							// bonus is 0..5. Damage = enemy column 4 + column 14 - target defense
							// + bonus, with a floor of 1, and HP is floored at 0. Example: 20 + 0
							// - 12 + 3 = 11.
							int bonus=Math.abs(r2.nextInt())/429496729;
							int dmg=enemyStats[attackerEnemyIndex][4] + enemyStats[attackerEnemyIndex][14] - roles[targetRoleIndex].getDefense()+bonus;
							if(dmg<=0) dmg=1;
							roles[targetRoleIndex].stats[3]-=dmg;
							if(roles[targetRoleIndex].stats[3]<0){roles[targetRoleIndex].stats[3]=0;}
						}
						effectPlayed = true;
					}else if(actionFrame >= 3 && actionFrame <= 7){
						if(!attackMissed){attackOffsetX[targetRoleIndex]=-6;}else{attackOffsetY[targetRoleIndex]=-4;}
					}else if(actionFrame ==8){
						enemyHitOffset[attackerEnemyIndex]=0; attackOffsetX[targetRoleIndex]=0; attackOffsetY[targetRoleIndex]=0;
					}
					if(!attackMissed)drawActEffect(g, enemyScreenX[attackerEnemyIndex], enemyScreenY[attackerEnemyIndex], roleScreenX[targetRoleIndex], roleScreenY[targetRoleIndex]);
				}else if(actionType==1){
					if(actionFrame ==2 && !effectPlayed){
						enemyHitOffset[attackerEnemyIndex]=5;
						// The enemy skill fires only if column 2 MP covers GameState.skillMp for
						// that id. If not, enemySkillUsed stays false and no effect or shake is
						// shown.
						if(enemyStats[attackerEnemyIndex][2] >=GameState.skillMp[skillIndex-1]){
							enemySkillUsed=true;
							useSkill(skillIndex);
						}
						effectPlayed = true;
					}else if(actionFrame >=3 && actionFrame <= 7){
						if(enemySkillUsed)attackOffsetX[targetRoleIndex]=-6;
					}else if(actionFrame ==8){
						enemyHitOffset[attackerEnemyIndex]=0; attackOffsetX[targetRoleIndex]=0; attackOffsetY[targetRoleIndex]=0;
					}
					if(enemySkillUsed)drawActEffect(g, enemyScreenX[attackerEnemyIndex], enemyScreenY[attackerEnemyIndex], roleScreenX[targetRoleIndex], roleScreenY[targetRoleIndex]);
				}
				// The skill name shows in the title bar for frames 1-6 of an enemy skill.
				if(actionType==1 && actionFrame >= 1 && actionFrame <= 6){
					drawTitleBar(g);
					g.setColor(0x000000);
					g.drawString(GameState.skillNames[skillIndex-1], GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
				}
				drawDamageNumbers(g, ACTION_ENEMY);
			}
			drawBattleMenu(g);
			break;
		case 4:
			drawRoles(g);
			drawBattleMenu(g);
			break;
		case 5:
			drawRoles(g);
			drawEnemies(g);
			drawBattleMenu(g);
			break;
		case 6:
			// State 6 loads its cursor image on first draw and lays out two bottom-right choices,
			// with the cursor placed against the first.
			if(cloudCursorImage==null){
				cloudCursorImage=TextUtil.loadImage("/sys/cloudCursor.ps");
			}
			g.setColor(0xDDDDCC);
			g.fillRoundRect(0, 0, GameState.screenWidth, GameState.screenHeight, 5, 5);
			g.setColor(0x353752);
			g.drawRoundRect(0, 0, GameState.screenWidth, GameState.screenHeight, 5, 5);
			g.setColor(0x000000);
			g.drawString("发短信战斗复活", GameState.screenWidth/2, 5, Graphics.TOP|Graphics.HCENTER);
			TextUtil.drawTextShadow(g, "购买", GameState.screenWidth-TextUtil.font.stringWidth("购买　　离开 "), GameState.screenHeight-2, 0xE36426, 0xFFFFFF, Graphics.BOTTOM|Graphics.LEFT);
			g.setColor(0x000000);
			g.drawString("离开", GameState.screenWidth-TextUtil.font.stringWidth("离开 "), GameState.screenHeight-2, Graphics.BOTTOM|Graphics.LEFT);
			g.drawImage(cloudCursorImage,GameState.screenWidth-TextUtil.font.stringWidth("购买　　离开 "),GameState.screenHeight-2-TextUtil.font.getHeight(),Graphics.RIGHT|Graphics.TOP);
			break;
		default:
			break;
		}
		// The floating message is drawn after the state layers so it stays on top, and it expires
		// after messageTimer drawn frames.
		if(battleReady && messageShowing && floatingMessage!= null){
			drawTitleBar(g);
			g.setColor(0x000000);
			g.drawString(floatingMessage, GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
			messageTimer--;
			if(messageTimer<=0){ messageShowing=false; floatingMessage=null; }
		}
		}catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Draws the rounded title strip across the top, one font line plus 6 px high. Callers draw
	 * their text at y = 3 inside it.
	 */
	private static void drawTitleBar(Graphics g){
		if (guardKey6 != Guard.values[6]) return;
		g.setColor(0xC9CDA6); g.fillRoundRect(0, 0, GameState.screenWidth, TextUtil.font.getHeight()+6, 4, 4);g.setColor(0x000000); g.drawRoundRect(0, 0, GameState.screenWidth, TextUtil.font.getHeight()+6, 4, 4);
	}

	/**
	 * Runs a garbage collection, plus a 200 ms pause when the moreSleep option is set. It is
	 * called before effect loading and between turns.
	 */
	private static void pauseForGc(){
		if (guardKey6 != Guard.values[6]) return;
		System.gc();
		if(GameMIDlet.self.moreSleep){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prepares the acting role's effect sprite and step tables. actionMode 0 reads the role's
	 * attack section (or the default one), 1 the chosen skill's own file, and 2
	 * GameState.itemDefaultAni. If actionText is null, the four tables keep their previous values.
	 */
	private void loadActionEffect(){
		if (guardKey0 != Guard.values[0]) return;
		pauseForGc();
		String actionText=null;
		if( roles[activeRoleIndex].actionMode==0){
			if(teamText==null){
				teamText=TextUtil.readText("/txt/team.txt");
			}
			String roleSection=TextUtil.extractSection(teamText,"role"+roles[activeRoleIndex].roleId+":", "role"+roles[activeRoleIndex].roleId+"end");
			actionText=TextUtil.extractSection(roleSection,"attack:", "attackEnd");
			if(actionText== null){
				actionText=TextUtil.extractSection(teamText,"attackDefault:","attackDefaultEnd");
			}
		}else if( roles[activeRoleIndex].actionMode==1){
			byte skillId= roles[activeRoleIndex].battleSkillIds[ roles[activeRoleIndex].chosenSkillIndex];
			String skillText=TextUtil.readText("/txt/skill"+GameState.skillFiles[skillId-1]+".txt");
			actionText=TextUtil.extractSection(skillText,"skill"+GameState.skillFiles[skillId-1]+":", "skill"+GameState.skillFiles[skillId-1]+"End");
		}else if( roles[activeRoleIndex].actionMode==2){
			actionText=GameState.itemDefaultAni;
		}
		int effectType=0;
		Animation ani=null;
		// actEffect gives a name and, for animations, a directory. A .ani name builds an
		// Animation. A .png or .ps name is a sheet cut into actEffectWidth x actEffectHeight
		// frames. Any other name builds no Animation, so the sheet branch reuses actEffectImage.
		String[] aniName=TextUtil.getStringArray(actionText, "actEffect");
		int actEffectWidth=TextUtil.getIntValue(actionText, "actEffectWidth");
		int actEffectHeight=TextUtil.getIntValue(actionText, "actEffectHeight");
		if(aniName!=null){
			if(!aniName[0].toLowerCase().endsWith(".png") && !aniName[0].toLowerCase().endsWith(".ps")){
				if(aniName[0].toLowerCase().endsWith(".ani")){
					effectType=1;
					ani=new Animation();
					ani.setName(aniName[0]);
					ani.setDirectory(aniName[1]);
					if( roles[activeRoleIndex].actionMode==1){
						byte skillId= roles[activeRoleIndex].battleSkillIds[ roles[activeRoleIndex].chosenSkillIndex];
						// For player skills, direction value 1 mirrors the animation. Enemy
						// effects in nextTurn mirror instead on value 2 or on a plain attack.
						if(GameState.skillDirections[skillId-1]==1){
							ani.mirrored=true;
						}else{
							ani.mirrored=false;
						}
					}
					if(GameMIDlet.self.cutSpLibImg){
						ani.load();
					}
				}
			}else{
				effectType=0;
				actEffectImage=TextUtil.loadImage(aniName[0]);
			}
		}
		if(effectType!=0){
			actEffectSprite=new AnimationPlayer(ani);
		}else{
			actEffectSprite=new AnimationPlayer(actEffectImage,actEffectWidth,actEffectHeight);
		}
		if(actionText!=null){
			if( roles[activeRoleIndex].actionMode==1){
				skillActSteps= TextUtil.getByteMatrix(actionText,"actStep:", "actStepEnd", "=");
				effectSteps= TextUtil.getByteMatrix(actionText,"effectStep:", "effectStepEnd", "=");
				headSteps=TextUtil.getByteMatrix(actionText, "headNum:", "headNumEnd", "=");
				damageFlashFrames = TextUtil.getByteArray(actionText, "damageFlash");
				// A skill without its own actStep table falls back to the shared one in
				// /txt/skill.txt.
				if( skillActSteps== null){
					skillActSteps=TextUtil.getByteMatrix(TextUtil.readText("/txt/skill.txt"),"actStep:", "actStepEnd", "=");
				}
			}else{
				skillActSteps= TextUtil.getByteMatrix(actionText,"actStep:", "actStepEnd", "=");
				effectSteps= TextUtil.getByteMatrix(actionText,"effectStep:", "effectStepEnd", "=");
				headSteps=TextUtil.getByteMatrix(actionText, "headNum:", "headNumEnd", "=");
				damageFlashFrames=TextUtil.getByteArray(actionText, "damageFlash");
			}
		}
		System.gc();
	}

	/**
	 * Advances the battle by one actor. It first checks for defeat (all role HP 0) and victory
	 * (all enemy HP 0). Otherwise it snapshots HP/MP and starts the next actor at turnIndex,
	 * recursing past actors that cannot act. When the round is used up it ticks status timers and
	 * reopens the menu, or runs an auto round.
	 */
	public final void nextTurn(){
		if (guardKey6 != Guard.values[6]) return;
		ScreenFlags.set(0);
		GameEngine.canvas.scene.menuActive = false;
		GameEngine.canvas.scene.battleRunning = true;
		GameEngine.canvas.scene.nextTurnPending=false;
		menuIndex = 0;
		selectedSkillIndex=0;
		int healthSum=0;
		// Negative HP is clamped to 0 before summing, so a wiped party sums to exactly 0. Either
		// victoryFlag branch ends in endBattleLose.
		for(int i=0;i<this.roles.length;i++){
			if(this.roles[i].stats[3]<0){  this.roles[i].stats[3]=0;}
			healthSum+=this.roles[i].stats[3];
		}
		if(healthSum<=0){
			if(GameEngine.canvas.scene.victoryFlag){
				endBattleLose();
				return;
			}
			endBattleLose();
			return;
		}
		int enemyHealthSum=0;
		// A defeated enemy's image slot is cleared, which hides it in drawEnemies and the menus.
		for(int i=0;i<enemyStats.length;i++){
			if(enemyStats[i][0]<=0){ enemyImages[i]=null;}
			enemyHealthSum+=enemyStats[i][0];
		}
		if(enemyHealthSum<=0){
			// Victory music replaces the battle track once, without looping.
			if(GameMIDlet.self.playMusic){
				GameEngine.canvas.scene.stopBgm();
				if( GameState.winMusic!=null&& !GameState.winMusic.equals("")){
					if(GameEngine.canvas.scene.soundPlayer==null){
						GameEngine.canvas.scene.soundPlayer=new SoundPlayer();
					}
					GameEngine.canvas.scene.soundPlayer.load( GameState.winMusic);
					GameState.currentMusic=GameState.winMusic;
					GameState.currentMusicLoops=false;
					GameEngine.canvas.scene.soundPlayer.setLoop(1);
					GameEngine.canvas.scene.soundPlayer.setVolume(GameState.winVolume);
					GameEngine.canvas.scene.soundPlayer.play();
				}
			}
			Vector vt=new Vector();
			int exp=0; int gold=0;
			// Rewards total over all enemies, alive or not. Example: exp 30 + 45 gives 75 for each
			// living role.
			for(int i=0;enemyStats!=null&&i<enemyStats.length;i++){
				exp+=enemyStats[i][9];
				gold+=enemyStats[i][10];
			}
			vt.addElement(new String("战斗胜利"));
			vt.addElement(new String("获得经验值"+exp));
			int bonusGold=0;
			GameState.loadItemTable();
			String levelupText=TextUtil.readText("/txt/levelup.txt");
			for(int i=0;i<this.roles.length;i++){
				String levelSkillText="";
				if(this.roles[i].stats[3]>0){
					// Equipment with effect 7 or 8 restores that percent of max HP/MP (stats 4/6),
					// capped at max. Effect 9 adds exp*(value-1), so value 2 doubles the role's
					// exp. Effect 10 sets bonus gold once, from the first item that gives a
					// positive amount.
					for(int o=0;this.roles[i].equipIds!=null&&o<this.roles[i].equipIds.length;o++){
						if(this.roles[i].equipIds[o]!=0){
							short effectType= GameState.equipEffects[this.roles[i].equipIds[o]-1][0];
							short effectValue= GameState.equipEffects[this.roles[i].equipIds[o]-1][1];
							switch(effectType){
							case 7:
								this.roles[i].stats[3] += this.roles[i].stats[4]*effectValue/100;
								if(this.roles[i].stats[3]>this.roles[i].stats[4]) {this.roles[i].stats[3]=this.roles[i].stats[4];}
								break;
							case 8:
								this.roles[i].stats[5] += this.roles[i].stats[6]*effectValue/100;
								if(this.roles[i].stats[5]>this.roles[i].stats[6]) {this.roles[i].stats[5]=this.roles[i].stats[6];}
								break;
							case 9:
								this.roles[i].stats[1] += exp*(effectValue-1);
								break;
							case 10:
								if(bonusGold<=0) bonusGold = gold*(effectValue-1);
								break;
							default:
								break;
							}
							// Upgradable gear gains expPercent% of the battle exp and levels while
							// exp reaches nextExp. Example: expPercent 50 and exp 75 add 37. At
							// the level cap it is marked not upgradable and its exp is pinned at
							// the next threshold.
							if(this.roles[i].equips[o].upgradable==1){
								if(this.roles[i].equips[o].level< GameState.maxEquipLevel){
									boolean leveled=false;
									this.roles[i].equips[o].exp+= this.roles[i].equips[o].expPercent*exp/100;
									vt.addElement(new String("装备"+this.roles[i].equips[o].name+"得经验"+(this.roles[i].equips[o].expPercent*exp/100)));
									while(this.roles[i].equips[o].exp>=this.roles[i].equips[o].nextExp){
										this.roles[i].equips[o].level++;
										this.roles[i].equips[o].nextExp=this.roles[i].equips[o].getNextExp();
										leveled=true;
									}
									if(leveled){
										if(this.roles[i].equips[o].level< GameState.maxEquipLevel){
											vt.addElement(new String("装备"+this.roles[i].equips[o].name+"升级"));
										}else{
											vt.addElement(new String("装备"+this.roles[i].equips[o].name+"达上限"));
											this.roles[i].equips[o].upgradable=0;
										}
									}
								}
								if(this.roles[i].equips[o].level>= GameState.maxEquipLevel){
									this.roles[i].equips[o].level=(byte) GameState.maxEquipLevel;
									this.roles[i].equips[o].exp=this.roles[i].equips[o].getNextExp();
									this.roles[i].equips[o].nextExp=this.roles[i].equips[o].getNextExp();
								}
								// Equipment bonuses are recomputed after each upgradable item, so
								// a level gained here shows up in the role's totals at once.
								recalcRoleStats(this.roles[i]);
							}
						}
					}
					String roleSection=TextUtil.extractSection(levelupText,"role"+this.roles[i].roleId+":", "role"+this.roles[i].roleId+"End");
					levelSkillText=TextUtil.extractSection(roleSection,"levelSkill:", "levelSkillEnd");
					String enemySkillText=TextUtil.extractSection(roleSection,"enemySkill:", "enemySkillEnd");
					String statusText=TextUtil.extractSection(roleSection,"status:", "statusEnd");
					// enemySkill maps an enemy id to a skill id. Each enemy present teaches that
					// skill once to a living role that lacks it.
					for(int j=0;enemyIds!=null&&j<enemyIds.length;j++){
						int skillLearned=TextUtil.getIntValue(enemySkillText,String.valueOf(enemyIds[j]));
						if(skillLearned>0 && !TextUtil.contains(this.roles[i].skillIds,skillLearned)){
							this.roles[i].skillIds=TextUtil.appendValue(this.roles[i].skillIds,skillLearned);
							GameState.addSkillToRole(this.roles[i], GameState.createSkill(skillLearned));
							vt.addElement(new String(this.roles[i].name+"习得"+GameState.skillNames[skillLearned-1]));
						}
					}
					// stats[1] is exp, stats[2] the next threshold and stats[0] the level. Each
					// pass raises the level, adds (2*(level+1))^2 to the threshold, adds the
					// statusText gains and refills HP and MP. Example: reaching level 3 adds 64.
					this.roles[i].stats[1]+=exp;
					while(this.roles[i].stats[1]>=this.roles[i].stats[2]){
						this.roles[i].stats[0]++;
						this.roles[i].stats[2] += ((this.roles[i].stats[0]+1)<<1)*((this.roles[i].stats[0]+1)<<1);
						this.roles[i].stats[4] += TextUtil.getIntValue(statusText, "hp");
						this.roles[i].stats[3] = this.roles[i].stats[4];
						this.roles[i].stats[6] += TextUtil.getIntValue(statusText, "mp");
						this.roles[i].stats[5] = this.roles[i].stats[6];
						this.roles[i].stats[7] += TextUtil.getIntValue(statusText, "attack");
						this.roles[i].stats[8] += TextUtil.getIntValue(statusText, "magic");
						this.roles[i].stats[9] += TextUtil.getIntValue(statusText, "def");
						this.roles[i].stats[10] += TextUtil.getIntValue(statusText, "magicdef");
						this.roles[i].stats[11] += TextUtil.getIntValue(statusText, "speed");
						vt.addElement(new String(this.roles[i].name+"升级到"+this.roles[i].stats[0]+"级"));
						vt.addElement(new String("生命增加"+TextUtil.getIntValue(statusText, "hp")));
						vt.addElement(new String("魔法值增加"+TextUtil.getIntValue(statusText, "mp")));
						vt.addElement(new String("普攻增加"+TextUtil.getIntValue(statusText, "attack")));
						vt.addElement(new String("魔攻增加"+TextUtil.getIntValue(statusText, "magic")));
						vt.addElement(new String("普防增加"+TextUtil.getIntValue(statusText, "def")));
						vt.addElement(new String("魔防增加"+TextUtil.getIntValue(statusText, "magicdef")));
						vt.addElement(new String("速度增加"+TextUtil.getIntValue(statusText, "speed")));
					}
				}
				// Skills level while their exp (one per use, added in useSkill) reaches nextExp.
				// On reaching maxLevel the exp is pinned and the loop stops because level now
				// equals maxLevel.
				for(int j=0;this.roles[i].usableSkills!=null&&j<this.roles[i].usableSkills.length;j++){
					while( this.roles[i].usableSkills[j].maxLevel>0 && this.roles[i].usableSkills[j].level< this.roles[i].usableSkills[j].maxLevel && this.roles[i].usableSkills[j].exp>=this.roles[i].usableSkills[j].nextExp){
						this.roles[i].usableSkills[j].level++;
						this.roles[i].usableSkills[j].nextExp=this.roles[i].usableSkills[j].getNextExp();
						if(this.roles[i].usableSkills[j].level>= this.roles[i].usableSkills[j].maxLevel){
							vt.addElement(new String("技能"+this.roles[i].usableSkills[j].name+"达到上限"));
							this.roles[i].usableSkills[j].exp=this.roles[i].usableSkills[j].nextExp;
							this.roles[i].usableSkills[j].level=this.roles[i].usableSkills[j].maxLevel;
							continue;
						}
						vt.addElement(new String("技能"+this.roles[i].usableSkills[j].name+"升级了"));
					}
				}
				String learned[]=null;
				// Then level-gated skills from levelup.txt are learned. Dead roles run this too,
				// because levelSkillText stays empty for them.
				if((learned= learnSkills(levelSkillText, this.roles[i]))!= null){
					for(int n=0;n<learned.length;n++){
						vt.addElement(learned[n]);
					}
				}
			}
			// Role records are saved before gold and drops, after all exp and level changes.
			GameState.saveRoleRecords(this.roles);
			int totalGold=gold+bonusGold;
			vt.addElement(new String("获得金币"+totalGold));
			GameState.money+= totalGold;
			// Each drop whose rate exists drops when a 0..100 roll is at most the rate. A drop
			// with no rate always drops. Ids beyond itemNames are skipped. The message is added
			// once per name, but every drop adds an item.
			Random r = new Random();  r.setSeed(System.currentTimeMillis());
			for(int i=0;enemyItemIds!=null&&i<enemyItemIds.length;i++){
				for(int j=0;enemyItemIds[i]!=null&&j<enemyItemIds[i].length;j++){
					boolean dropped=true;
					if(enemyItemRates[i]!=null&&j<enemyItemRates[i].length){
						short rate=enemyItemRates[i][j];
						int percent=Math.abs(r.nextInt()) / (Integer.MAX_VALUE / 100);
						if(percent<=rate){
							dropped=true;
						}else{
							dropped=false;
						}
					}
					if(dropped && enemyItemIds[i][j]<=GameState.itemNames.length){
						boolean exist=false;
						for(int n=0;n<vt.size();n++){
							if(((String)vt.elementAt(n)).equals("获得"+GameState.itemNames[enemyItemIds[i][j]-1])){
								exist=true;
							}
						}
						if(!exist)vt.addElement(new String("获得"+GameState.itemNames[enemyItemIds[i][j]-1]));
						GameState.addItem(enemyItemIds[i][j],1);
					}
				}
			}
			if(vt.size()>0){
				winMessages=new String[vt.size()];
				vt.copyInto(winMessages);
			}
			winMessageIndex=0;
			// State 4 hands control to drawBattleMenu, which shows winMessages from index 0. The
			// win message array is replaced only when the message list is non-empty.
			battleState = 4;
			return;
		}
		// Per-action latches and flash buffers are reset before the next actor, so a new action
		// can apply damage and start fades again.
		effectPlayed = false;
		enemyEffectPlayed = false;
		enemyFading=false;
		enemySkillUsed=false;
		enemyFlashPixels=null; attackMissed=false;
		System.gc();
		// HP/MP snapshots taken here are what drawDamageNumbers compares against, so the numbers
		// shown are the change made by this one action.
		for(int i=0;i<enemyStats.length;i++){
			enemyStats[i][11]=enemyStats[i][0];
			enemyStats[i][12]=enemyStats[i][2];
		}
		for(int i=0;i<this.roles.length;i++){
			this.roles[i].hpBefore=this.roles[i].stats[3];
			this.roles[i].mpBefore=this.roles[i].stats[5];
		}
		if(turnIndex < turnOrder.length){
			actionFrame = 0;
			// Ids under 10 are roles. A dead role, or one with a positive stats[33] skip counter
			// (counted down here), forfeits its turn and the method recurses to the next entry.
			if(turnOrder[turnIndex][0] < 10){
				activeRoleIndex = (byte)(turnOrder[turnIndex][0]);
				if(this.roles[activeRoleIndex].stats[3] > 0){
					if(this.roles[activeRoleIndex].stats[33]<=0){
						// An auto round, or a role with no chosen targets, becomes a plain attack
						// on enemy slot 10.
						if(autoRound){
							this.roles[activeRoleIndex].actionMode = 0;
							this.roles[activeRoleIndex].targets=new byte[]{10};
						}
						if( this.roles[activeRoleIndex].targets==null){
							this.roles[activeRoleIndex].actionMode = 0;
							this.roles[activeRoleIndex].targets=new byte[]{10};
						}
						// actionMode 3 takes no action and only passes the turn.
						if( this.roles[activeRoleIndex].actionMode!= 3){
							// A plain attack always hits one enemy. More targets, or an ally
							// target, are replaced by enemy slot 10.
							if(this.roles[activeRoleIndex].actionMode == 0){
								if( this.roles[activeRoleIndex].targets.length>1){  this.roles[activeRoleIndex].targets = new byte[]{10};}
								if( this.roles[activeRoleIndex].targets.length==1 &&  this.roles[activeRoleIndex].targets[0] < 10){   this.roles[activeRoleIndex].targets[0]= 10;}
							}
							// A single enemy target that is already dead moves to a living enemy.
							// The loop keeps the last living index found, so for HP {0, 5, 3} it
							// picks slot 12.
							if( this.roles[activeRoleIndex].targets.length==1 &&  this.roles[activeRoleIndex].targets[0] >= 10 &&  enemyStats[ this.roles[activeRoleIndex].targets[0]-10][0]<=0){
								for(int i=0;i< enemyCount;i++){
									if( enemyStats[i][0]>0){  this.roles[activeRoleIndex].targets[0]=(byte)(i+10);}
								}
							}
							// Multi-enemy target lists drop defeated enemies, so both the effect
							// and the damage skip them.
							if( this.roles[activeRoleIndex].targets.length>= 1 &&  this.roles[activeRoleIndex].targets[0] >= 10){
								byte[] aliveTargets=null;
								for(int k=0;k<this.roles[activeRoleIndex].targets.length;k++){
									if(enemyStats[this.roles[activeRoleIndex].targets[k]-10][0]>0){
										aliveTargets=TextUtil.appendValue(aliveTargets, this.roles[activeRoleIndex].targets[k]);
									}
								}
								this.roles[activeRoleIndex].targets=aliveTargets;
							}
							if( this.roles[activeRoleIndex].targets[0] >= 10){
								// With useEnemyFlash on, each targeted enemy's pixels are read
								// once. Every pixel whose alpha byte is nonzero becomes opaque
								// white, and drawPlayerAction draws these silhouettes on flash
								// frames.
								if(GameMIDlet.self.useEnemyFlash){
									// white silhouettes of the targeted enemies, shared between enemies using the same image
									enemyFlashPixels=new int[this.roles[activeRoleIndex].targets.length][];
									for(int i=0;i<this.roles[activeRoleIndex].targets.length;i++){
										for(int j=0;j<i;j++){
											if(enemyImgNames[ this.roles[activeRoleIndex].targets[i]-10].equals(enemyImgNames[this.roles[activeRoleIndex].targets[j]-10])){
												enemyFlashPixels[i]=enemyFlashPixels[j];
											}
										}
										if(enemyFlashPixels[i]==null){
											enemyFlashPixels[i] = new int[ enemyImages[ this.roles[activeRoleIndex].targets[i]-10].getWidth() *  enemyImages[ this.roles[activeRoleIndex].targets[i]-10].getHeight()];
											enemyImages[ this.roles[activeRoleIndex].targets[i]-10].getRGB(enemyFlashPixels[i], 0, enemyImages[this.roles[activeRoleIndex].targets[i]-10].getWidth(), 0, 0, enemyImages[ this.roles[activeRoleIndex].targets[i]-10].getWidth(), enemyImages[this.roles[activeRoleIndex].targets[i]-10].getHeight());
											for(int j=0;j<enemyFlashPixels[i].length;j++){
												if( (enemyFlashPixels[i][j]>>24)!=0 ){  enemyFlashPixels[i][j]=0xFFFFFFFF;}
											}
										}
									}
								}
								// Both branches load the effect and enter state 2, so drawBattle
								// starts stepping actionFrame through startRoleAction.
								loadActionEffect();
								battleState = 2;
								System.gc();
								startRoleAction();
								return;
							}
							enemyFlashPixels=null;
							loadActionEffect();
							battleState = 2;
							System.gc();
							startRoleAction();
							return;
						}
						turnIndex++;
						actionFrame = 0;
						nextTurn();
						return;
					}
					if(this.roles[activeRoleIndex].stats[33]>0){this.roles[activeRoleIndex].stats[33]--;}
					turnIndex++;
					actionFrame = 0;
					nextTurn();
					return;
				}
				turnIndex++;
				actionFrame = 0;
				nextTurn();
				return;
			}
			enemyFlashPixels=null;
			// Enemy turn. A dead enemy has its freeze counter cleared and passes. A positive
			// column 20 makes a living enemy lose this turn while the counter drops by one.
			attackerEnemyIndex = (byte) (turnOrder[turnIndex][0] - 10);
			if(enemyStats[attackerEnemyIndex][0]<=0){
				enemyStats[attackerEnemyIndex][20]=0;
				turnIndex++;
				actionFrame = 0; nextTurn();
				return;
			}
			if(enemyStats[attackerEnemyIndex][20]>0){
				if(enemyStats[attackerEnemyIndex][20]>0)enemyStats[attackerEnemyIndex][20]--;
				turnIndex++;
				actionFrame = 0; nextTurn();
				return;
			}
			// The target is picked from equal random bands over the party. If that role is dead,
			// the first living role is taken instead.
			Random r=new Random();     r.setSeed(System.currentTimeMillis());
			int roleStep=Integer.MAX_VALUE/ this.roles.length;
			targetRoleIndex = (byte)(Math.abs(r.nextInt())/roleStep);
			if(this.roles[targetRoleIndex].stats[3]<=0){
				for(int i=0;i< this.roles.length;i++){
					if(this.roles[i].stats[3]>0){targetRoleIndex = (byte)i;  break; }
				}
			}
			if(enemySkills[attackerEnemyIndex]!=null){
				// Roughly a 30% chance (roll below 30 of 0..100) to use the enemy's first listed
				// skill, and only if column 2 MP covers its cost. Otherwise a plain attack.
				int rate=Math.abs(new Random().nextInt())/ (Integer.MAX_VALUE / 100);
				if(GameMIDlet.self.debug){
					System.out.println("敌人技能概率数字="+rate);
				}
				if(rate<30){
					skillIndex = enemySkills[attackerEnemyIndex][0];
					if( enemyStats[attackerEnemyIndex][2]>= GameState.skillMp[skillIndex-1]){  actionType = 1;}else{ actionType = 0;}
				}else{ actionType = 0; }
			}else{ actionType = 0; }
			pauseForGc();
			String actionText=null;
			int effectType=0;
			Animation anim=null;
			// The plain enemy attack section is read from enemy.txt once and cached in
			// enemyAttackText.
			if( actionType==0){
				if( enemyAttackText== null){
					actionText=TextUtil.extractSection(TextUtil.readText("/txt/enemy.txt"),"attack:", "attackEnd");
					enemyAttackText= actionText;
				}else{  actionText= enemyAttackText;}
			}else if( actionType==1){
				String skillText=TextUtil.readText("/txt/skill"+GameState.skillFiles[ skillIndex-1]+".txt");
				actionText=TextUtil.extractSection(skillText,"skill"+GameState.skillFiles[skillIndex-1]+":", "skill"+GameState.skillFiles[skillIndex-1]+"End");
			}
			String[] aniName=TextUtil.getStringArray(actionText, "actEffect");
			int actEffectWidth=TextUtil.getIntValue(actionText, "actEffectWidth");
			int actEffectHeight=TextUtil.getIntValue(actionText, "actEffectHeight");
			if(aniName!=null){
				// Unlike player effects, any enemy effect name without .png or .ps is loaded as an
				// Animation.
				if(!aniName[0].toLowerCase().endsWith(".png") && !aniName[0].toLowerCase().endsWith(".ps")){
					effectType=1;
					anim=new Animation();
					anim.setName(aniName[0]);
					anim.setDirectory(aniName[1]);
					if( actionType==0){
						anim.mirrored=true;
					}else if( actionType==1){
						if(GameState.skillDirections[ skillIndex-1]==2){
							anim.mirrored=true;
						}else{
							anim.mirrored=false;
						}
					}
					if(GameMIDlet.self.cutSpLibImg){
						anim.load();
					}
				}else{
					effectType=0;
					actEffectImage=TextUtil.loadImage(aniName[0]);
				}
			}
			if(effectType!=0){
				actEffectSprite=new AnimationPlayer(anim);
			}else{
				actEffectSprite=new AnimationPlayer(actEffectImage,actEffectWidth,actEffectHeight);
			}
			effectSteps=TextUtil.getByteMatrix(actionText, "effectStep:", "effectStepEnd", "=");
			headSteps=TextUtil.getByteMatrix(actionText, "headNum:", "headNumEnd", "=");
			System.gc();
			if(GameMIDlet.self.moreSleep){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Entering state 3 with actionPending and actionSide ACTION_ENEMY lets drawBattle play
			// the enemy timeline and call nextTurn at frame 20.
			battleState = 3;
			System.gc();
			if(enemyStats[ attackerEnemyIndex][0] <= 0){
				actionFrame = 0;
				turnIndex++; nextTurn();
				return;
			}
			actionFrame = 0; actionSide=ACTION_ENEMY; actionPending=true;
		}else{
			// End of round: the item list is refreshed to current counts and the status timers
			// tick once before the next round.
			loadItemList();
			updateStatusTimers();
			// When autoBattle is set, the next round runs straight away without opening the
			// command menu.
			if(autoBattle){
				autoRound=true;
			}else{
				autoRound=false;
			}
			// An auto round restarts turnOrder at 0 at once, without opening the menu.
			if(autoRound){
				turnIndex=0;
				actionFrame=0;
				nextTurn();
				return;
			}
			// Otherwise the command menu reopens on the first living role in speed order, with the
			// cursor on the first command.
			battleState=1;
			menuIndex=0;
			turnIndex=0;
			actionFrame=0;
			currentRoleSlot=0;
			activeRoleIndex=roleOrder[currentRoleSlot];
			if(this.roles[activeRoleIndex].stats[3]<=0){
				for(int i=0;i<roleOrder.length;i++){
					if(this.roles[roleOrder[i]].stats[3]>0){
						currentRoleSlot=(byte)i;
						activeRoleIndex=roleOrder[currentRoleSlot];
						break;
					}
				}
			}
			menuCursor=0;
		}
	}

	/**
	 * Ticks every timed status once per round. For living enemies, columns 15, 17 and 19 count
	 * down and clear 14, 16 and 18 at zero, and poison applies. For roles, columns 26-30 count
	 * down and clear 21-25, and healing over time applies.
	 */
	private void updateStatusTimers(){
		if (guardKey2 != Guard.values[2]) return;
		for(int i=0;enemyStats!=null&&i<enemyStats.length;i++){
			if(enemyStats[i][0]>0){
				if(enemyStats[i][15]>0){
					enemyStats[i][15]--;
				}else{
					enemyStats[i][14]=0;
				}
				if(enemyStats[i][17]>0){
					enemyStats[i][17]--;
				}else{
					enemyStats[i][16]=0;
				}
				if(enemyStats[i][19]>0){
					enemyStats[i][19]--;
				}else{
					enemyStats[i][18]=0;
				}
				// poison damage over time
				if(enemyStats[i][22]>0){
					enemyBleeding=true;
					enemyEffectTimer=effectDuration;
					enemyStats[i][22]--;
					// Poison subtracts column 21 and starts the damage banner. A result below 0 is
					// raised to 1, so poison alone drops HP to 0 only with an exact hit. Example:
					// HP 5 and poison 8 give 1, HP 8 and poison 8 give 0.
					enemyStats[i][0]-=enemyStats[i][21];
					if(enemyStats[i][0]<0){
						enemyStats[i][0]=1;
					}
				}
			}
		}
		for(int i=0;roles!=null&&i<roles.length;i++){
			if(roles[i].stats[26]>0){
				roles[i].stats[26]--;
			}
			if(roles[i].stats[27]>0){
				roles[i].stats[27]--;
			}
			if(roles[i].stats[28]>0){
				roles[i].stats[28]--;
			}
			if(roles[i].stats[29]>0){
				roles[i].stats[29]--;
			}
			if(roles[i].stats[30]>0){
				roles[i].stats[30]--;
			}
			// healing over time
			if(roles[i].stats[32]>0){
				teamHealing=true;
				teamEffectTimer=effectDuration;
				if(roles[i].stats[3]>0){
					roles[i].stats[3]+=roles[i].stats[31];
					if(roles[i].stats[3]>roles[i].stats[4]){
						roles[i].stats[3]=roles[i].stats[4];
					}
				}
				roles[i].stats[32]--;
			} else roles[i].stats[31]=0;
			if(roles[i].stats[26]<=0){
				roles[i].stats[21]=0;
			}
			if(roles[i].stats[27]<=0){
				roles[i].stats[22]=0;
			}
			if(roles[i].stats[28]<=0){
				roles[i].stats[23]=0;
			}
			if(roles[i].stats[29]<=0){
				roles[i].stats[24]=0;
			}
			if(roles[i].stats[30]<=0){
				roles[i].stats[25]=0;
			}
			if(roles[i].stats[32]<=0){
				roles[i].stats[32]=0;
			}
		}
	}

	/**
	 * A living actor starts the player-side animation at frame 0. A dead one skips straight to the
	 * next turn.
	 */
	private void startRoleAction(){
		if (guardKey3 != Guard.values[3]) return;
		if(roles[activeRoleIndex].stats[3]>0){
			actionFrame=0;
			actionSide=ACTION_PLAYER;
			actionPending=true;
			return;
		}
		actionFrame=0;
		turnIndex++;
		nextTurn();
	}

	/**
	 * Draws the bottom panel and whatever menu or message the current state and menuIndex need.
	 * State 1 also loads and cuts the menu sheets on first use. Most branches return as soon as
	 * their title text is drawn.
	 */
	private void drawBattleMenu(Graphics g){
		if (guardKey5 != Guard.values[5]) return;
		if(!battleReady) return;
		g.setColor(0xDDDDCC);
		g.fillRoundRect(0, GameState.screenHeight-bottomPanelHeight, GameState.screenWidth, bottomPanelHeight, 5, 5);
		g.setColor(0x353752);
		g.drawRoundRect(0, GameState.screenHeight-bottomPanelHeight, GameState.screenWidth, bottomPanelHeight, 5, 5);
		if(battleState==1){
			// Loads only when the form used for drawing is missing: the cut pieces with cutImg,
			// the whole sheet without it. After cutting, the sheet is set to null to free memory.
			if(GameMIDlet.self.cutImg && menuFontCuts==null || !GameMIDlet.self.cutImg && menuFontImage==null){
				System.gc();
				if(GameMIDlet.self.moreSleep){
					try{
						Thread.sleep(400);
					}catch (InterruptedException e){
						e.printStackTrace();
					}
				}
				menuFontImage=TextUtil.loadImage("/battle/menufont.ps");
				if(GameMIDlet.self.cutImg){
					menuFontCuts=new Image[10];
					for(int i=0;i<5;i++){
						menuFontCuts[i]=Image.createImage(menuFontImage, i*23, 0, 23, 12, Sprite.TRANS_NONE);
					}
					for(int i=5;i<10;i++){
						menuFontCuts[i]=Image.createImage(menuFontImage, (i-5)*23, 12, 23, 12, Sprite.TRANS_NONE);
					}
					menuFontImage=null;
				}
				equipIconImage=TextUtil.loadImage("/sys/equip_icon.ps");
				if(GameMIDlet.self.cutImg){
					equipIconCut=Image.createImage(equipIconImage, 65, 0, 13, 13, Sprite.TRANS_NONE);
					equipIconImage=null;
				}
				addDelImage=TextUtil.loadImage("/sys/adddel.ps");
				if(GameMIDlet.self.cutImg){
					addDelCut=Image.createImage(addDelImage, 14, 0, 7, 7, Sprite.TRANS_NONE);
					addDelImage=null;
				}
				arrowImage=TextUtil.loadImage("/sys/arrow.ps");
				if(GameMIDlet.self.cutImg){
					arrowCuts=new Image[2];
					for(int i=0;i<2;i++){
						arrowCuts[i]=Image.createImage(arrowImage, i*11, 0, 11, 7, Sprite.TRANS_NONE);
					}
					arrowImage=null;
				}
				skillIconImage=TextUtil.loadImage("/sys/skill_icon.ps");
				if(GameMIDlet.self.cutImg){
					skillIconCuts=new Image[6];
					for(int i=0;i<3;i++){
						skillIconCuts[i]=Image.createImage(skillIconImage, i*13, 0, 13, 13, Sprite.TRANS_NONE);
					}
					skillIconImage=null;
				}
				numberFontImage=TextUtil.loadImage("/sys/white_number_s.ps");
				if(GameMIDlet.self.cutImg){
					numberFontCuts=new Image[11];
					for(int i=0;i<11;i++){
						numberFontCuts[i]=Image.createImage(numberFontImage, i*7, 0, 7, 7, Sprite.TRANS_NONE);
					}
					numberFontImage=null;
				}
			}
		}
		if(battleState==1 && menuIndex==0){
			g.setColor(0xDDDDCC);
			g.fillRoundRect(1, GameState.screenHeight-bottomPanelHeight-menuBarHeight-1, GameState.screenWidth-3, menuBarHeight, 6, 6);
			g.setColor(0x353752);
			g.drawRoundRect(1, GameState.screenHeight-bottomPanelHeight-menuBarHeight-1, GameState.screenWidth-3, menuBarHeight, 6, 6);
			// Five 23 px labels with equal gaps. Example: a 176 px screen gives gap (176-115)/6 =
			// 10, so labels start at 10, 43, 76, 109 and 142. Two listed model names shift them 7
			// px down.
			short gap=(short)((GameState.screenWidth-115)/6);
			for(int i=0;i<5;i++){
				if(GameMIDlet.self.cutImg){
					g.drawImage(menuFontCuts[i], (i+1)*gap+i*23,
							GameState.screenHeight-bottomPanelHeight-menuBarHeight/2-1+(GameMIDlet.self.modelName!=null
							&& (GameMIDlet.self.modelName.equals("KG90n") || GameMIDlet.self.modelName.equals("KG77")) ? 7 : 0), Graphics.LEFT|Graphics.VCENTER);
				}else{
					g.drawRegion(menuFontImage, i*23, 0, 23, 12, Sprite.TRANS_NONE, (i+1)*gap+i*23,
							GameState.screenHeight-bottomPanelHeight-menuBarHeight/2-1+(GameMIDlet.self.modelName!=null
							&& (GameMIDlet.self.modelName.equals("KG90n") || GameMIDlet.self.modelName.equals("KG77")) ? 7 : 0), Graphics.LEFT|Graphics.VCENTER);
				}
			}
			// The highlighted label for menuCursor is drawn over its normal label. The highlight
			// comes from the second row of the sheet.
			if(GameMIDlet.self.cutImg){
				g.drawImage(menuFontCuts[menuCursor+5], (menuCursor+1)*gap+menuCursor*23,
						GameState.screenHeight-bottomPanelHeight-menuBarHeight/2-1+(GameMIDlet.self.modelName!=null
						&& (GameMIDlet.self.modelName.equals("KG90n") || GameMIDlet.self.modelName.equals("KG77")) ? 7 : 0), Graphics.LEFT|Graphics.VCENTER);
			}else{
				g.drawRegion(menuFontImage, menuCursor*23, 12, 23, 12, Sprite.TRANS_NONE, (menuCursor+1)*gap+menuCursor*23,
						GameState.screenHeight-bottomPanelHeight-menuBarHeight/2-1+(GameMIDlet.self.modelName!=null
						&& (GameMIDlet.self.modelName.equals("KG90n") || GameMIDlet.self.modelName.equals("KG77")) ? 7 : 0), Graphics.LEFT|Graphics.VCENTER);
			}
		}
		// Portraits and status bars are drawn in every case except the state 1 skill and item
		// lists, which need the panel space. Each role takes a 60 px column.
		if(battleState!=1 || menuIndex!=2 && menuIndex!=3){
			for(int i=0;i<roles.length;i++){
				if(roles[i].portrait!=null){
					g.drawImage(roles[i].portrait, 5+i*60, GameState.screenHeight-bottomPanelHeight+3, Graphics.TOP|Graphics.LEFT);
				}
				if(GameMIDlet.self.cutImg){
					if(GameMIDlet.self.modelName!= null && (GameMIDlet.self.modelName.equals("E398")
							|| GameMIDlet.self.modelName.equals("L7") || GameMIDlet.self.modelName.equals("K1")
							|| GameMIDlet.self.modelName.equals("L6") || GameMIDlet.self.modelName.equals("N6230i"))){
						// Small screens (height 160 or less) and the listed models lift the status
						// bars 25 px.
						RoleStatusPanel.draw(g, roles[i], numberFontCuts, barWidth, 4+i*60, GameState.screenHeight-bottomPanelHeight+33-25);
					}else{
						RoleStatusPanel.draw(g, roles[i], numberFontCuts, barWidth, 4+i*60, GameState.screenHeight-bottomPanelHeight+33-(GameState.screenHeight<=160?25:0));
					}
				}else{
					if(GameMIDlet.self.modelName!= null && (GameMIDlet.self.modelName.equals("E398")
							|| GameMIDlet.self.modelName.equals("L7") || GameMIDlet.self.modelName.equals("K1")
							|| GameMIDlet.self.modelName.equals("L6") || GameMIDlet.self.modelName.equals("N6230i"))){
						RoleStatusPanel.drawWithSheet(g, roles[i], numberFontImage, barWidth, 4+i*60, GameState.screenHeight-bottomPanelHeight+33-25);
					}else{
						RoleStatusPanel.drawWithSheet(g, roles[i], numberFontImage, barWidth, 4+i*60, GameState.screenHeight-bottomPanelHeight+33-(GameState.screenHeight<=160?25:0));
					}
				}
			}
		}
		if(battleState==1){
			drawTitleBar(g);
			g.setColor(0x000000);
			// In the command bar the title shows, in this order: the healing banner, the poison
			// banner, then whether the active role acts, is dead or is skipping.
			if(menuIndex==0){
				if(teamHealing){
					g.drawString("队伍持续回复", GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
					return;
				}
				if(enemyBleeding && !teamHealing){
					g.drawString("敌人持续伤害", GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
					return;
				}
				if(roles[activeRoleIndex].stats[33]<=0){
					if(roles[activeRoleIndex].stats[3]>0){
						g.drawString(roles[activeRoleIndex].name+"行动中", GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
						return;
					}
					g.drawString(roles[activeRoleIndex].name+"死亡", GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
					return;
				}
				g.drawString(roles[activeRoleIndex].name+"暂停行动", GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
				return;
			}
			if(menuIndex==1){
				// The enemy target picker moves off a defeated target to the first living enemy
				// and points the finger above that enemy's image.
				if(roles[activeRoleIndex].stats[33]<=0 && roles[activeRoleIndex].stats[3]>0){
					boolean hasTarget=true;
					if(roles[activeRoleIndex].targets!=null && roles[activeRoleIndex].targets[0]>=10){
						if(enemyStats[roles[activeRoleIndex].targets[0]-10][0]<=0){
							hasTarget=false;
							for(int i=0;i<enemyStats.length;i++){
								if(enemyStats[i][0]>0){
									roles[activeRoleIndex].targets[0]=(byte)(i+10);
									hasTarget=true;
									break;
								}
							}
						}
						if(hasTarget){
							g.drawString(enemyNames[roles[activeRoleIndex].targets[0]-10], GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
							g.drawImage(fingerImage, enemyScreenX[roles[activeRoleIndex].targets[0]-10],
									enemyScreenY[roles[activeRoleIndex].targets[0]-10]-enemyImages[roles[activeRoleIndex].targets[0]-10].getHeight()+bounceOffset, Graphics.BOTTOM|Graphics.HCENTER);
						}
					}
					return;
				}
			}else if(menuIndex==2){
				if(roles[activeRoleIndex].stats[33]<=0 && roles[activeRoleIndex].usableSkills!=null){
					savedClipX=(short)g.getClipX();
					savedClipY=(short)g.getClipY();
					savedClipWidth=(short)g.getClipWidth();
					savedClipHeight=(short)g.getClipHeight();
					g.setClip(menuPanelX, menuPanelY, menuPanelWidth, menuPanelHeight);
					// scroll so the selected row stays inside the panel
					int rowY=menuPanelY+selectedSkillIndex/skillColumns*TextUtil.lineSpacing+scrollOffset;
					if(rowY<menuPanelY){
						int rest=(menuPanelY-rowY)%TextUtil.lineSpacing;
						int rows;
						if(rest>0){
							rows=(menuPanelY-rowY)/TextUtil.lineSpacing+1;
						}else{
							rows=(menuPanelY-rowY)/TextUtil.lineSpacing;
						}
						scrollOffset+=TextUtil.lineSpacing*rows;
					}else if(rowY+10>menuPanelY+menuPanelHeight){
						int rest=(rowY+10-menuPanelY-menuPanelHeight)%TextUtil.lineSpacing;
						int rows;
						if(rest>0){
							rows=(rowY+10-menuPanelY-menuPanelHeight)/TextUtil.lineSpacing+1;
						}else{
							rows=(rowY+10-menuPanelY-menuPanelHeight)/TextUtil.lineSpacing;
						}
						scrollOffset-=TextUtil.lineSpacing*rows;
					}
					g.translate(0, scrollOffset);
					for(int i=0;roles[activeRoleIndex].usableSkills!=null && i<roles[activeRoleIndex].usableSkills.length;i++){
						// The icon follows skill type: type 1 uses cell 2, type 2 cell 0 and type
						// 3 cell 1 of the 13 px icon strip.
						if(roles[activeRoleIndex].usableSkills[i].type==1){
							if(GameMIDlet.self.cutImg){
								g.drawImage(skillIconCuts[2], menuPanelX+i%skillColumns*skillCellWidth, menuPanelY+2+i/skillColumns*TextUtil.lineSpacing, Graphics.TOP|Graphics.LEFT);
							}else{
								g.drawRegion(skillIconImage, 26, 0, 13, 13, Sprite.TRANS_NONE, menuPanelX+i%skillColumns*skillCellWidth,
										menuPanelY+2+i/skillColumns*TextUtil.lineSpacing, Graphics.TOP|Graphics.LEFT);
							}
						}else if(roles[activeRoleIndex].usableSkills[i].type==2){
							if(GameMIDlet.self.cutImg){
								g.drawImage(skillIconCuts[0], menuPanelX+i%skillColumns*skillCellWidth, menuPanelY+2+i/skillColumns*TextUtil.lineSpacing, Graphics.TOP|Graphics.LEFT);
							}else{
								g.drawRegion(skillIconImage, 0, 0, 13, 13, Sprite.TRANS_NONE, menuPanelX+i%skillColumns*skillCellWidth,
										menuPanelY+2+i/skillColumns*TextUtil.lineSpacing, Graphics.TOP|Graphics.LEFT);
							}
						}else if(roles[activeRoleIndex].usableSkills[i].type==3){
							if(GameMIDlet.self.cutImg){
								g.drawImage(skillIconCuts[1], menuPanelX+i%skillColumns*skillCellWidth, menuPanelY+2+i/skillColumns*TextUtil.lineSpacing, Graphics.TOP|Graphics.LEFT);
							}else{
								g.drawRegion(skillIconImage, 13, 0, 13, 13, Sprite.TRANS_NONE, menuPanelX+i%skillColumns*skillCellWidth,
										menuPanelY+2+i/skillColumns*TextUtil.lineSpacing, Graphics.TOP|Graphics.LEFT);
							}
						}
						if(i==selectedSkillIndex){
							TextUtil.drawTextShadow(g, roles[activeRoleIndex].usableSkills[i].name, menuPanelX+15+i%skillColumns*skillCellWidth,
									menuPanelY+2+i/skillColumns*TextUtil.lineSpacing-(GameMIDlet.self.modelName!=null
									&& GameMIDlet.self.modelName.equals("V8") ? 3 : 0), 0xE36426, 0xFFFFFF, Graphics.TOP|Graphics.LEFT);
						}else{
							g.setColor(0x000000);
							g.drawString(roles[activeRoleIndex].usableSkills[i].name, menuPanelX+15+i%skillColumns*skillCellWidth,
									menuPanelY+2+i/skillColumns*TextUtil.lineSpacing-(GameMIDlet.self.modelName!=null
									&& GameMIDlet.self.modelName.equals("V8") ? 3 : 0), Graphics.TOP|Graphics.LEFT);
						}
						// Leveled skills show their level in digits, followed by a level label
						// whose x comes from the width of name plus number.
						if(roles[activeRoleIndex].usableSkills[i].maxLevel>0){
							if(GameMIDlet.self.cutImg){
								TextUtil.drawNumber(g, roles[activeRoleIndex].usableSkills[i].level,
										menuPanelX+16+i%skillColumns*skillCellWidth+TextUtil.font.stringWidth(roles[activeRoleIndex].usableSkills[i].name),
										menuPanelY+2+i/skillColumns*TextUtil.lineSpacing+2, numberFontCuts, 7, Graphics.TOP|Graphics.LEFT);
							}else{
								TextUtil.drawNumberRegion(g, roles[activeRoleIndex].usableSkills[i].level,
										menuPanelX+16+i%skillColumns*skillCellWidth+TextUtil.font.stringWidth(roles[activeRoleIndex].usableSkills[i].name),
										menuPanelY+2+i/skillColumns*TextUtil.lineSpacing+2, numberFontImage, 7, 7, Graphics.TOP|Graphics.LEFT);
							}
							g.setColor(227, 0, 123);
							g.drawString("级",
									menuPanelX+16+i%skillColumns*skillCellWidth+TextUtil.font.stringWidth(roles[activeRoleIndex].usableSkills[i].name
									+roles[activeRoleIndex].usableSkills[i].level)
									+(GameMIDlet.self.modelName!=null && GameMIDlet.self.modelName.equals("X800") ? 2 : 0),
									menuPanelY+2+i/skillColumns*TextUtil.lineSpacing-(GameMIDlet.self.modelName!=null
									&& GameMIDlet.self.modelName.equals("V8") ? 3 : 0), Graphics.TOP|Graphics.LEFT);
						}
					}
					// Undoes the scroll translation and restores the clip before the fixed parts
					// are drawn. The next two translations cancel each other.
					g.translate(0, -scrollOffset);
					g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
					g.translate(0, scrollOffset);
					g.translate(0, -scrollOffset);
					g.setColor(0x000000);
					// The description of the chosen skill is centred when it fits. Otherwise it is
					// wrapped, prefixed with training progress, or a completed marker once the
					// level is maxed.
					if(6+TextUtil.font.stringWidth(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].note)<=GameState.screenWidth){
						g.drawString(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].note, GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
					}else{
						StringBuffer buffer=new StringBuffer();
						if(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].maxLevel>0){
							if(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level<roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].maxLevel){
								buffer.append("修炼度:")
										.append(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].exp+"/"
										+roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].nextExp).append("，");
							}else{
								buffer.append("修炼成功，");
							}
						}
						buffer.append(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].note);
						TextUtil.drawLongText(g, buffer.toString(), 3, 0);
					}
					g.setColor(0xDDDDCC);
					// A small box above the panel's right edge shows the chosen skill's MP cost at
					// its current level.
					g.fillRoundRect(GameState.screenWidth-50, GameState.screenHeight-bottomPanelHeight-18, 48, 17, 4, 4);
					g.setColor(0x333355);
					g.drawRoundRect(GameState.screenWidth-50, GameState.screenHeight-bottomPanelHeight-18, 48, 17, 4, 4);
					if(qiImage==null){
						qiImage=TextUtil.loadImage("/sys/qi.ps");
					}
					g.drawImage(qiImage, GameState.screenWidth-48, GameState.screenHeight-bottomPanelHeight-15, Graphics.TOP|Graphics.LEFT);
					if(GameMIDlet.self.cutImg){
						TextUtil.drawNumber(g, roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level),
								GameState.screenWidth-7, GameState.screenHeight-bottomPanelHeight-13, numberFontCuts, 7, Graphics.RIGHT|Graphics.TOP);
					}else{
						TextUtil.drawNumberRegion(g, roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level),
								GameState.screenWidth-7, GameState.screenHeight-bottomPanelHeight-13, numberFontImage, 7, 7, Graphics.RIGHT|Graphics.TOP);
					}
					// An up arrow appears once the list is scrolled. A down arrow appears while
					// rows times lineSpacing plus scrollOffset still exceeds the panel height.
					if(scrollOffset<0){
						if(GameMIDlet.self.cutImg){
							g.drawImage(arrowCuts[0], GameState.screenWidth/2, menuPanelY+bounceOffset-8, Graphics.TOP|Graphics.HCENTER);
						}else{
							g.drawRegion(arrowImage, 0, 0, 11, 7, Sprite.TRANS_NONE, GameState.screenWidth/2, menuPanelY+bounceOffset-8, Graphics.TOP|Graphics.HCENTER);
						}
					}
					if((roles[activeRoleIndex].usableSkills==null ? 0 : roles[activeRoleIndex].usableSkills.length/skillColumns*TextUtil.lineSpacing+scrollOffset)>menuPanelHeight){
						if(GameMIDlet.self.cutImg){
							g.drawImage(arrowCuts[1], GameState.screenWidth/2, menuPanelY+menuPanelHeight+bounceOffset-8, Graphics.TOP|Graphics.HCENTER);
							return;
						}
						g.drawRegion(arrowImage, 11, 0, 11, 7, Sprite.TRANS_NONE, GameState.screenWidth/2, menuPanelY+menuPanelHeight+bounceOffset-8, Graphics.TOP|Graphics.HCENTER);
					}
					return;
				}
			}else if(menuIndex==21){
				if(roles[activeRoleIndex].stats[33]<=0 && roles[activeRoleIndex].battleSkillIds!=null){
					// Skill types 2 and 3 aim at enemies and type 1 at allies. Fingers mark every
					// chosen target, and a single enemy target is moved off a dead enemy first.
					if(GameState.skillTypes[roles[activeRoleIndex].battleSkillIds[roles[activeRoleIndex].chosenSkillIndex]-1]!=2
							&& GameState.skillTypes[roles[activeRoleIndex].battleSkillIds[roles[activeRoleIndex].chosenSkillIndex]-1]!=3){
						if(GameState.skillTypes[roles[activeRoleIndex].battleSkillIds[roles[activeRoleIndex].chosenSkillIndex]-1]==1){
							for(int i=0;i<roles[activeRoleIndex].targets.length;i++){
								g.drawImage(fingerImage, roleScreenX[roles[activeRoleIndex].targets[i]],
										roleScreenY[roles[activeRoleIndex].targets[i]]-roles[roles[activeRoleIndex].targets[i]].headOffset+bounceOffset, Graphics.BOTTOM|Graphics.HCENTER);
							}
							g.setColor(0x000000);
							if(6+TextUtil.font.stringWidth(GameState.skillNotes[roles[activeRoleIndex].battleSkillIds[roles[activeRoleIndex].chosenSkillIndex]-1])<=GameState.screenWidth){
								g.drawString(GameState.skillNotes[roles[activeRoleIndex].battleSkillIds[roles[activeRoleIndex].chosenSkillIndex]-1], GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
								return;
							}
							TextUtil.drawLongText(g, GameState.skillNotes[roles[activeRoleIndex].battleSkillIds[roles[activeRoleIndex].chosenSkillIndex]-1], 3, 0);
							return;
						}
					}else if(roles[activeRoleIndex].stats[3]>0){
						if(roles[activeRoleIndex].targets.length==1){
							if(roles[activeRoleIndex].targets[0]>=10 && enemyStats[roles[activeRoleIndex].targets[0]-10][0]<=0){
								for(int i=0;i<enemyStats.length;i++){
									if(enemyStats[i][0]>0){
										roles[activeRoleIndex].targets[0]=(byte)(i+10);
										break;
									}
								}
							}
							g.setColor(0x000000);
							g.drawString(enemyNames[roles[activeRoleIndex].targets[0]-10], GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
						}
						for(int i=0;i<roles[activeRoleIndex].targets.length;i++){
							g.drawImage(fingerImage, enemyScreenX[roles[activeRoleIndex].targets[i]-10],
									enemyScreenY[roles[activeRoleIndex].targets[i]-10]-enemyImages[roles[activeRoleIndex].targets[i]-10].getHeight()+bounceOffset, Graphics.BOTTOM|Graphics.HCENTER);
						}
						return;
					}
				}
			}else if(menuIndex==3){
				// The item list follows the skill list layout and its scroll rules, with one equip
				// icon per cell, then the name, a marker and the count.
				GameState.loadItemTable();
				if(itemList!=null){
					savedClipX=(short)g.getClipX();
					savedClipY=(short)g.getClipY();
					savedClipWidth=(short)g.getClipWidth();
					savedClipHeight=(short)g.getClipHeight();
					g.setClip(menuPanelX, menuPanelY, menuPanelWidth, menuPanelHeight);
					// scroll so the selected row stays inside the panel
					int rowY=menuPanelY+selectedItemIndex/itemColumns*TextUtil.lineSpacing+scrollOffset;
					if(rowY<menuPanelY){
						int rest=(menuPanelY-rowY)%TextUtil.lineSpacing;
						int rows;
						if(rest>0){
							rows=(menuPanelY-rowY)/TextUtil.lineSpacing+1;
						}else{
							rows=(menuPanelY-rowY)/TextUtil.lineSpacing;
						}
						scrollOffset+=TextUtil.lineSpacing*rows;
					}else if(rowY+10>menuPanelY+menuPanelHeight){
						int rest=(rowY+10-menuPanelY-menuPanelHeight)%TextUtil.lineSpacing;
						int rows;
						if(rest>0){
							rows=(rowY+10-menuPanelY-menuPanelHeight)/TextUtil.lineSpacing+1;
						}else{
							rows=(rowY+10-menuPanelY-menuPanelHeight)/TextUtil.lineSpacing;
						}
						scrollOffset-=TextUtil.lineSpacing*rows;
					}
					g.translate(0, scrollOffset);
					for(int i=0;itemList!=null && i<itemList.length;i++){
						if(GameMIDlet.self.cutImg){
							g.drawImage(equipIconCut, menuPanelX+i%itemColumns*itemCellWidth, menuPanelY+2+i/itemColumns*TextUtil.lineSpacing, Graphics.TOP|Graphics.LEFT);
						}else{
							g.drawRegion(equipIconImage, 65, 0, 13, 13, Sprite.TRANS_NONE, menuPanelX+i%itemColumns*itemCellWidth,
									menuPanelY+2+i/itemColumns*TextUtil.lineSpacing, Graphics.TOP|Graphics.LEFT);
						}
						if(i==selectedItemIndex){
							TextUtil.drawTextShadow(g, GameState.itemNames[itemList[i][0]-1], menuPanelX+15+i%itemColumns*itemCellWidth,
									menuPanelY+2+i/itemColumns*TextUtil.lineSpacing-(GameMIDlet.self.modelName!=null
									&& GameMIDlet.self.modelName.equals("V8") ? 3 : 0), 0xE36426, 0xFFFFFF, Graphics.TOP|Graphics.LEFT);
						}else{
							g.setColor(0x000000);
							g.drawString(GameState.itemNames[itemList[i][0]-1], menuPanelX+15+i%itemColumns*itemCellWidth,
									menuPanelY+2+i/itemColumns*TextUtil.lineSpacing-(GameMIDlet.self.modelName!=null
									&& GameMIDlet.self.modelName.equals("V8") ? 3 : 0), Graphics.TOP|Graphics.LEFT);
						}
						if(GameMIDlet.self.cutImg){
							g.drawImage(addDelCut, menuPanelX+15+i%itemColumns*itemCellWidth+TextUtil.font.stringWidth(GameState.itemNames[itemList[i][0]-1]),
									menuPanelY+4+i/itemColumns*TextUtil.lineSpacing, Graphics.TOP|Graphics.LEFT);
						}else{
							g.drawRegion(addDelImage, 14, 0, 7, 7, Sprite.TRANS_NONE,
									menuPanelX+15+i%itemColumns*itemCellWidth+TextUtil.font.stringWidth(GameState.itemNames[itemList[i][0]-1]),
									menuPanelY+4+i/itemColumns*TextUtil.lineSpacing, Graphics.TOP|Graphics.LEFT);
						}
						if(GameMIDlet.self.cutImg){
							// The item count x starts from 20 plus the cell offset rather than
							// from menuPanelX.
							TextUtil.drawNumber(g, itemList[i][1],
									20+i%itemColumns*itemCellWidth+TextUtil.font.stringWidth(GameState.itemNames[itemList[i][0]-1])+5,
									menuPanelY+4+i/itemColumns*TextUtil.lineSpacing, numberFontCuts, 7, Graphics.TOP|Graphics.LEFT);
						}else{
							TextUtil.drawNumberRegion(g, itemList[i][1],
									20+i%itemColumns*itemCellWidth+TextUtil.font.stringWidth(GameState.itemNames[itemList[i][0]-1])+5,
									menuPanelY+4+i/itemColumns*TextUtil.lineSpacing, numberFontImage, 7, 7, Graphics.TOP|Graphics.LEFT);
						}
					}
					g.translate(0, -scrollOffset);
					g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
					g.translate(0, scrollOffset);
					g.translate(0, -scrollOffset);
					g.setColor(0x000000);
					if(6+TextUtil.font.stringWidth(GameState.itemNotes[itemList[selectedItemIndex][0]-1])<=GameState.screenWidth){
						g.drawString(GameState.itemNotes[itemList[selectedItemIndex][0]-1], GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
					}else{
						TextUtil.drawLongText(g, GameState.itemNotes[itemList[selectedItemIndex][0]-1], 3, 0);
					}
					if(scrollOffset<0){
						if(GameMIDlet.self.cutImg){
							g.drawImage(arrowCuts[0], GameState.screenWidth/2, menuPanelY+bounceOffset-8, Graphics.TOP|Graphics.HCENTER);
						}else{
							g.drawRegion(arrowImage, 0, 0, 11, 7, Sprite.TRANS_NONE, GameState.screenWidth/2, menuPanelY+bounceOffset-8, Graphics.TOP|Graphics.HCENTER);
						}
					}
					if((itemList==null ? 0 : itemList.length/itemColumns*TextUtil.lineSpacing+scrollOffset)>menuPanelHeight){
						if(GameMIDlet.self.cutImg){
							g.drawImage(arrowCuts[1], GameState.screenWidth/2, menuPanelY+menuPanelHeight+bounceOffset-8, Graphics.TOP|Graphics.HCENTER);
							return;
						}
						g.drawRegion(arrowImage, 11, 0, 11, 7, Sprite.TRANS_NONE, GameState.screenWidth/2, menuPanelY+menuPanelHeight+bounceOffset-8, Graphics.TOP|Graphics.HCENTER);
					}
					return;
				}
			}else if(menuIndex==31){
				// Item target: ally targets get a finger and the item description. Enemy targets
				// get the name and fingers after retargeting away from a defeated enemy.
				if(roles[activeRoleIndex].targets[0]<10){
					g.drawImage(fingerImage, roleScreenX[roles[activeRoleIndex].targets[0]],
							roleScreenY[roles[activeRoleIndex].targets[0]]-roles[roles[activeRoleIndex].targets[0]].headOffset+bounceOffset, Graphics.BOTTOM|Graphics.HCENTER);
					if(6+TextUtil.font.stringWidth(GameState.itemNotes[itemList[selectedItemIndex][0]-1])<=GameState.screenWidth){
						g.drawString(GameState.itemNotes[itemList[selectedItemIndex][0]-1], GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
						return;
					}
					TextUtil.drawLongText(g, GameState.itemNotes[itemList[selectedItemIndex][0]-1], 3, 0);
					return;
				}
				if(roles[activeRoleIndex].targets[0]>=10 && roles[activeRoleIndex].stats[3]>0){
					if(roles[activeRoleIndex].targets.length==1){
						if(roles[activeRoleIndex].targets[0]>=10 && enemyStats[roles[activeRoleIndex].targets[0]-10][0]<=0){
							for(int i=0;i<enemyStats.length;i++){
								if(enemyStats[i][0]>0){
									roles[activeRoleIndex].targets[0]=(byte)(i+10);
									break;
								}
							}
						}
						g.drawString(enemyNames[roles[activeRoleIndex].targets[0]-10], GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
					}
					for(int i=0;i<roles[activeRoleIndex].targets.length;i++){
						g.drawImage(fingerImage, enemyScreenX[roles[activeRoleIndex].targets[i]-10],
								enemyScreenY[roles[activeRoleIndex].targets[i]-10]-enemyImages[roles[activeRoleIndex].targets[i]-10].getHeight()+bounceOffset, Graphics.BOTTOM|Graphics.HCENTER);
					}
					return;
				}
			}
		}else if(battleState==4){
			drawTitleBar(g);
			g.setColor(0x000000);
			// Victory lines are centred when narrower than the screen, otherwise wrapped. The
			// debug note prints only when there are none left.
			if(winMessages!=null && winMessageIndex<winMessages.length){
				if(winMessageIndex<winMessages.length){
					if(TextUtil.font.stringWidth(winMessages[winMessageIndex])<GameState.screenWidth){
						g.drawString(winMessages[winMessageIndex], GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
						return;
					}
					TextUtil.drawLongText(g, winMessages[winMessageIndex], 3, 0);
					return;
				}
			}else if(GameMIDlet.self.debug){
				System.out.println("wininfo为空");
				return;
			}
		}else if(battleState==5){
			drawTitleBar(g);
			g.setColor(0x000000);
			if(loseMessages!=null && loseMessageIndex<loseMessages.length){
				g.drawString(loseMessages[loseMessageIndex], GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
				return;
			}
			if(GameMIDlet.self.debug){
				System.out.println("loseInfo为空");
			}
		}
	}

	/**
	 * In state 4, roles are drawn idle if alive and in the fallen pose if not, in drawOrder.
	 * Otherwise each role is drawn normally, except the actor in state 2, which follows
	 * skillActSteps.
	 */
	private void drawRoles(Graphics g){
		if (guardKey6 != Guard.values[6]) return;
		if(!battleReady) return;
		if(battleState==4){
			for(int i=0;i<drawOrder.length;i++){
				if(roles[drawOrder[i]].stats[3]>0){
					roles[drawOrder[i]].animPlayer.setAction(0);
					roles[drawOrder[i]].animPlayer.setFrame(animFrame%roles[drawOrder[i]].animPlayer.frameCount);
					roles[drawOrder[i]].animPlayer.draw(g, roleScreenX[drawOrder[i]], roleScreenY[drawOrder[i]]);
				}else{
					roles[drawOrder[i]].animPlayer.setAction(2);
					roles[drawOrder[i]].animPlayer.setFrame(0);
					roles[drawOrder[i]].animPlayer.draw(g, roleScreenX[drawOrder[i]], roleScreenY[drawOrder[i]]);
				}
			}
			return;
		}
		for(int i=0;drawOrder!=null && i<drawOrder.length;i++){
			if(battleState==2 && drawOrder[i]==activeRoleIndex){
				for(int j=0;skillActSteps!=null && j<skillActSteps.length;j++){
					if(skillActSteps[j][0]==actionFrame){
						byte action=skillActSteps[j][1];
						byte frame=skillActSteps[j][2];
						byte xPercent=skillActSteps[j][3];
						byte xShift=skillActSteps[j][4];
						byte yPercent=skillActSteps[j][5];
						byte yShift=skillActSteps[j][6];
						// Actions other than 0-2 move the actor a share of the way to its target.
						// Example: start x 40, target 130, xPercent 50 and shift -5 give 40+45-5 =
						// 80. For an enemy target, x aims at the left edge of its image.
						if(action!=0 && action!=1 && action!=2){
							// the acting role moves part of the way towards its target
							short startX;
							short startY;
							int targetX;
							short targetY;
							if(roles[activeRoleIndex].targets[0]<10){
								startX=roleScreenX[activeRoleIndex];
								startY=roleScreenY[activeRoleIndex];
								targetX=roleScreenX[roles[activeRoleIndex].targets[0]];
								targetY=roleScreenY[roles[activeRoleIndex].targets[0]];
							}else{
								startX=roleScreenX[activeRoleIndex];
								startY=roleScreenY[activeRoleIndex];
								targetX=enemyScreenX[roles[activeRoleIndex].targets[0]-10]-enemyImages[roles[activeRoleIndex].targets[0]-10].getWidth()/2;
								targetY=enemyScreenY[roles[activeRoleIndex].targets[0]-10];
							}
							roles[activeRoleIndex].animPlayer.setAction(action);
							roles[activeRoleIndex].animPlayer.setFrame(frame);
							roles[activeRoleIndex].animPlayer.draw(g, startX+(targetX-startX)*xPercent/100+xShift, startY+(targetY-startY)*yPercent/100+yShift);
						}else{
							drawRole(g, drawOrder[i]);
						}
					}
				}
				if(skillActSteps==null){
					drawRole(g, drawOrder[i]);
					continue;
				}
				// While actionFrame is still within the step table, the actor is drawn only on
				// frames listed there, so it can disappear between steps.
				if(actionFrame<=skillActSteps[skillActSteps.length-1][0]){
					continue;
				}
			}
			drawRole(g, drawOrder[i]);
		}
	}

	/**
	 * Picks the pose from HP: at or below half of max the role plays action 1, above half action 0
	 * with the hit offsets, and at 0 the single frame of action 2. Each also updates headOffset
	 * from that action's frame bounds, for numbers and fingers.
	 */
	private void drawRole(Graphics g, int index){
		if (guardKey6 != Guard.values[6]) return;
		if(roles[index].stats[3]>0){
			if(roles[index].stats[3]<=roles[index].stats[4]/2){
				roles[index].animPlayer.setAction(1);
				roles[index].animPlayer.setFrame(animFrame%roles[index].animPlayer.frameCount);
				roles[index].animPlayer.draw(g, roleScreenX[index], roleScreenY[index]);
				short[] bounds;
				if((bounds=roles[index].animPlayer.animation.getFrameBounds(1, 0, 0, 0, 0))!=null){
					roles[index].headOffset=bounds[3];
				}
				return;
			}
			roles[index].animPlayer.setAction(0);
			roles[index].animPlayer.setFrame(animFrame%roles[index].animPlayer.frameCount);
			roles[index].animPlayer.draw(g, roleScreenX[index]+attackOffsetX[index], roleScreenY[index]+attackOffsetY[index]);
			short[] bounds;
			if((bounds=roles[index].animPlayer.animation.getFrameBounds(0, 0, 0, 0, 0))!=null){
				roles[index].headOffset=bounds[3];
			}
			return;
		}
		roles[index].animPlayer.setAction(2);
		roles[index].animPlayer.setFrame(0);
		roles[index].animPlayer.draw(g, roleScreenX[index], roleScreenY[index]);
		short[] bounds;
		if((bounds=roles[index].animPlayer.animation.getFrameBounds(2, 0, 0, 0, 0))!=null){
			roles[index].headOffset=bounds[3];
		}
	}

	/**
	 * Plays the acting role's effect and feedback. It applies the action once on the frame before
	 * the first headSteps entry and starts fades for enemies that reach 0 HP just after the last.
	 */
	private void drawPlayerAction(Graphics g){
		if (guardKey0 != Guard.values[0]) return;
		if(!battleReady) return;
		if(roles[activeRoleIndex].stats[3]>0){
			// With flashing on, each silhouette is drawn at the enemy's top-left, found from its
			// bottom-centre anchor and hit offset, on every damageFlash frame.
			if(GameMIDlet.self.useEnemyFlash){
				for(int i=0;damageFlashFrames!=null && i<damageFlashFrames.length;i++){
					if(damageFlashFrames[i]==actionFrame){
						for(int j=0;enemyFlashPixels!=null && j<enemyFlashPixels.length;j++){
							if(enemyFlashPixels[j]!=null && roles[activeRoleIndex].targets[j]>=10){
								g.drawRGB(enemyFlashPixels[j], 0, enemyImages[roles[activeRoleIndex].targets[j]-10].getWidth(),
										enemyScreenX[roles[activeRoleIndex].targets[j]-10]+enemyHitOffset[roles[activeRoleIndex].targets[j]-10]
										-enemyImages[roles[activeRoleIndex].targets[j]-10].getWidth()/2,
										enemyScreenY[roles[activeRoleIndex].targets[j]-10]-enemyImages[roles[activeRoleIndex].targets[j]-10].getHeight(),
										enemyImages[roles[activeRoleIndex].targets[j]-10].getWidth(), enemyImages[roles[activeRoleIndex].targets[j]-10].getHeight(),
										true);
							}
						}
					}
				}
			}else if(roles[activeRoleIndex].targets[0]>=10){
				// Without flashing, enemy targets shift 4 px on flash frames and return the frame
				// after the last flash.
				for(int i=0;damageFlashFrames!=null && i<damageFlashFrames.length;i++){
					if(damageFlashFrames[i]==actionFrame){
						for(int j=0;j<roles[activeRoleIndex].targets.length;j++){
							enemyHitOffset[roles[activeRoleIndex].targets[j]-10]=4;
						}
					}
				}
				if(damageFlashFrames!=null && actionFrame==damageFlashFrames[damageFlashFrames.length-1]+1){
					for(int i=0;i<roles[activeRoleIndex].targets.length;i++){
						enemyHitOffset[roles[activeRoleIndex].targets[i]-10]=0;
					}
				}
			}
			// The effect runs to a single ally, stays on the actor for several allies, aims at
			// (3/4 width, 1/2 height) for skills whose range is not 1, and otherwise aims at the
			// first enemy target.
			if(roles[activeRoleIndex].targets[0]<10){
				if(roles[activeRoleIndex].targets.length<=1){
					drawActEffect(g, roleScreenX[activeRoleIndex], roleScreenY[activeRoleIndex], roleScreenX[roles[activeRoleIndex].targets[0]], roleScreenY[roles[activeRoleIndex].targets[0]]);
				}else{
					drawActEffect(g, roleScreenX[activeRoleIndex], roleScreenY[activeRoleIndex], roleScreenX[activeRoleIndex], roleScreenY[activeRoleIndex]);
				}
			}else if(roles[activeRoleIndex].actionMode==1 && GameState.skillRanges[roles[activeRoleIndex].battleSkillIds[roles[activeRoleIndex].chosenSkillIndex]-1]!=1){
				drawActEffect(g, roleScreenX[activeRoleIndex], roleScreenY[activeRoleIndex], screenWidth*3/4, screenHeight/2);
			}else{
				drawActEffect(g, roleScreenX[activeRoleIndex], roleScreenY[activeRoleIndex], enemyScreenX[roles[activeRoleIndex].targets[0]-10], enemyScreenY[roles[activeRoleIndex].targets[0]-10]);
			}
			drawDamageNumbers(g, ACTION_PLAYER);
			if(roles[activeRoleIndex].actionMode==1 && actionFrame>=1 && actionFrame<=6){
				drawTitleBar(g);
				g.setColor(0x000000);
				g.drawString(GameState.skillNames[roles[activeRoleIndex].battleSkillIds[roles[activeRoleIndex].chosenSkillIndex]-1], GameState.screenWidth/2, 3, Graphics.TOP|Graphics.HCENTER);
			}
			// the action takes effect one frame before the first head number
			if(headSteps!=null && actionFrame==headSteps[0][0]-1 && !effectPlayed){
				if(roles[activeRoleIndex].actionMode==0){
					// bonus is 0..10. Damage = role attack - enemy column 6 + bonus, with a floor
					// of 1, and HP is floored at 0. Example: 30 - 20 + 4 = 14.
					int bonus=Math.abs(new Random().nextInt())/214748364;
					int dmg;
					if((dmg=roles[activeRoleIndex].getAttack()-enemyStats[roles[activeRoleIndex].targets[0]-10][6]+bonus)<=0){
						dmg=1;
					}
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]-=dmg;
					if(enemyStats[roles[activeRoleIndex].targets[0]-10][0]<0){
						enemyStats[roles[activeRoleIndex].targets[0]-10][0]=0;
					}
				}else if(roles[activeRoleIndex].actionMode==1){
					// The skill only resolves when current MP (stats[5]) covers its cost at its
					// level. Otherwise the turn plays with no effect.
					if(roles[activeRoleIndex].stats[5]>=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)){
						useSkill(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].id);
					}
				}else if(roles[activeRoleIndex].actionMode==2){
					// Items are used only on ally targets, and only while the chosen entry still
					// has a count above 0. An enemy target only clears the choice.
					if(roles[activeRoleIndex].targets[0]<10){
						if(GameMIDlet.self.debug){
							System.out.println("roles["+activeRoleIndex+"].choosedItem="+roles[activeRoleIndex].chosenItem);
						}
						if(itemList!=null && roles[activeRoleIndex].chosenItem<itemList.length && itemList[roles[activeRoleIndex].chosenItem][1]>0){
							Vector vector=new Vector(1, 1);
							for(int i=0;roles[activeRoleIndex].targets!=null && i<roles[activeRoleIndex].targets.length;i++){
								vector.addElement(roles[roles[activeRoleIndex].targets[i]]);
							}
							if(vector.size()>0){
								Role[] targetRoles=new Role[vector.size()];
								vector.copyInto(targetRoles);
								GameState.useItem(targetRoles, itemList[roles[activeRoleIndex].chosenItem][0]);
							}
						}
						roles[activeRoleIndex].chosenItem=0;
					}else if(roles[activeRoleIndex].targets[0]>=10){
						roles[activeRoleIndex].chosenItem=0;
					}
				}
				effectPlayed=true;
			}
			// enemies killed by this action start fading out
			if(headSteps!=null && actionFrame==headSteps[headSteps.length-1][0]+1 && !enemyEffectPlayed){
				for(int i=0;i<enemyStats.length;i++){
					// An enemy counts as newly defeated when its HP fell below the turn snapshot
					// and is now 0 or less. Each gets its own EnemyFadeTask every 50 ms on the
					// shared timer.
					if(enemyStats[i][0]<enemyStats[i][11] && enemyStats[i][0]<=0){
						EnemyFadeTask task=new EnemyFadeTask(this);
						task.stats=enemyStats[i];
						task.index=(byte)i;
						if(effectTimer==null){
							effectTimer=new Timer();
						}
						effectTimer.schedule(task, 0L, 50L);
						enemyFading=true;
					}
				}
				enemyEffectPlayed=true;
			}
		}
	}

	/**
	 * On each effectSteps frame it places the sprite that share of the way from (fromX, fromY) to
	 * (toX, toY), plus the shifts. Example: from 40 to 200 at 25% with shift 0 gives x 80.
	 */
	private void drawActEffect(Graphics g, int fromX, int fromY, int toX, int toY){
		if (guardKey6 != Guard.values[6]) return;
		if(actEffectSprite==null) return;
		for(int i=0;effectSteps!=null && i<effectSteps.length;i++){
			if(effectSteps[i][0]==actionFrame){
				byte frame=effectSteps[i][1];
				byte xPercent=effectSteps[i][2];
				byte xShift=effectSteps[i][3];
				byte yPercent=effectSteps[i][4];
				byte yShift=effectSteps[i][5];
				actEffectSprite.setFrame(frame);
				actEffectSprite.draw(g, fromX+(toX-fromX)*xPercent/100+xShift, fromY+(toY-fromY)*yPercent/100+yShift);
			}
		}
	}

	/**
	 * Draws the HP and MP changes since the turn snapshot on the headSteps frames, rising by each
	 * step's offset. The mode is the actionSide of the action.
	 */
	private void drawDamageNumbers(Graphics g, int mode){
		if (guardKey0 != Guard.values[0]) return;
		for(int i=0;headSteps!=null && i<headSteps.length;i++){
			if(headSteps[i][0]==actionFrame){
				byte rise=headSteps[i][1];
				if(mode==ACTION_PLAYER){
					for(int j=0;j<enemyStats.length;j++){
						// For player actions, enemy losses print as negative values above the
						// image. Role HP gains or losses print at head height. An MP gain moves up
						// a line when an HP number is also shown.
						if(enemyStats[j][0]<enemyStats[j][11]){
							g.setColor(0xFF0000);
							g.drawString(String.valueOf(enemyStats[j][0]-enemyStats[j][11]), enemyScreenX[j],
									enemyScreenY[j]-enemyImages[j].getHeight()+rise, Graphics.BOTTOM|Graphics.HCENTER);
						}
					}
					for(int j=0;j<roles.length;j++){
						boolean hpShown=false;
						if(roles[j].stats[3]>roles[j].hpBefore){
							g.setColor(0xFF0000);
							g.drawString("+"+String.valueOf(roles[j].stats[3]-roles[j].hpBefore), roleScreenX[j],
									roleScreenY[j]-roles[j].headOffset+rise, Graphics.BOTTOM|Graphics.HCENTER);
							hpShown=true;
						}else if(roles[j].stats[3]<roles[j].hpBefore){
							g.setColor(0xFF0000);
							g.drawString(String.valueOf(roles[j].stats[3]-roles[j].hpBefore), roleScreenX[j],
									roleScreenY[j]-roles[j].headOffset+rise, Graphics.BOTTOM|Graphics.HCENTER);
							hpShown=true;
						}
						if(roles[j].stats[5]>roles[j].mpBefore){
							int lineShift=0;
							if(hpShown){
								lineShift=-TextUtil.lineSpacing;
							}
							g.setColor(0x00F0FF);
							g.drawString("+"+String.valueOf(roles[j].stats[5]-roles[j].mpBefore), roleScreenX[j],
									roleScreenY[j]-roles[j].headOffset+rise+lineShift, Graphics.BOTTOM|Graphics.HCENTER);
						}
					}
				}
				// For enemy actions, enemy MP and HP gains print above them. A miss prints only at
				// the target, repeated once per role. Otherwise role HP/MP changes print, with
				// gains set 10 px lower.
				if(mode==ACTION_ENEMY){
					for(int j=0;j<enemyStats.length;j++){
						if(enemyStats[j][2]>enemyStats[j][12]){
							g.setColor(0x00F0FF);
							g.drawString("+"+String.valueOf(enemyStats[j][2]-enemyStats[j][12]), enemyScreenX[j],
									enemyScreenY[j]-enemyImages[j].getHeight()+rise, Graphics.BOTTOM|Graphics.HCENTER);
						}
						if(enemyStats[j][0]>enemyStats[j][11]){
							g.setColor(0xFF0000);
							g.drawString("+"+String.valueOf(enemyStats[j][0]-enemyStats[j][11]), enemyScreenX[j],
									enemyScreenY[j]-enemyImages[j].getHeight()+rise, Graphics.BOTTOM|Graphics.HCENTER);
						}
					}
					for(int j=0;j<roles.length;j++){
						if(attackMissed){
							g.setColor(0x00F0FF);
							g.drawString("miss", roleScreenX[targetRoleIndex], roleScreenY[targetRoleIndex]-roles[targetRoleIndex].headOffset+rise, Graphics.BOTTOM|Graphics.HCENTER);
						}else{
							if(roles[j].stats[3]>roles[j].hpBefore){
								g.setColor(0xFF0000);
								g.drawString("+"+String.valueOf(roles[j].stats[3]-roles[j].hpBefore), roleScreenX[j],
										roleScreenY[j]-roles[j].headOffset+10+rise, Graphics.BOTTOM|Graphics.HCENTER);
							}else if(roles[j].stats[3]<roles[j].hpBefore){
								g.setColor(0xFF0000);
								g.drawString(String.valueOf(roles[j].stats[3]-roles[j].hpBefore), roleScreenX[j],
										roleScreenY[j]-roles[j].headOffset+rise, Graphics.BOTTOM|Graphics.HCENTER);
							}
							if(roles[j].stats[5]>roles[j].mpBefore){
								g.setColor(0x00F0FF);
								g.drawString("+"+String.valueOf(roles[j].stats[5]-roles[j].mpBefore), roleScreenX[j],
										roleScreenY[j]-roles[j].headOffset+10+rise, Graphics.BOTTOM|Graphics.HCENTER);
							}else if(roles[j].stats[5]<roles[j].mpBefore){
								g.setColor(0x00F0FF);
								g.drawString(String.valueOf(roles[j].stats[5]-roles[j].mpBefore), roleScreenX[j],
										roleScreenY[j]-roles[j].headOffset+rise, Graphics.BOTTOM|Graphics.HCENTER);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * An enemy is drawn only while its column 13 flag is 1 and its image is still set. nextTurn
	 * clears the image once HP reaches 0.
	 */
	private void drawEnemies(Graphics g){
		if (guardKey6 != Guard.values[6]) return;
		if(!battleReady) return;
		for(int i=0;enemyStats!=null && i<enemyStats.length;i++){
			if(enemyStats[i][13]==1 && enemyImages[i]!=null){
				g.drawImage(enemyImages[i], enemyScreenX[i]+enemyHitOffset[i], enemyScreenY[i], Graphics.BOTTOM|Graphics.HCENTER);
			}
		}
	}

	/**
	 * Moves the command cursor left, wrapping from 0 to 4 across the five commands.
	 */
	public final void selectPreviousMenu(){
		if (guardKey0 != Guard.values[0]) return;
		if(menuCursor<=0){
			menuCursor=4;
			return;
		}
		menuCursor--;
	}

	/**
	 * Moves the command cursor right, wrapping from 4 back to 0.
	 */
	public final void selectNextMenu(){
		if (guardKey7 != Guard.values[7]) return;
		if(menuCursor>=4){
			menuCursor=0;
			return;
		}
		menuCursor++;
	}

	// shell sort by speed, fastest first
	private void sortTurnOrder(short[][] order){
		if (guardKey6 != Guard.values[6]) return;
		int n;
		// Positions are handled 1-based (order[p-1]). The final gap-1 pass is an insertion sort,
		// so rows end up sorted by column 1, highest first. Example: speeds {5, 9, 7} become {9,
		// 7, 5}.
		for(int gap=(n=order.length+1)/2;gap>0;gap/=2){
			for(int i=gap;i<n;i++){
				int j=i-gap;
				while(j>=gap){
					short[] first=order[j-1];
					short[] second=order[j+gap-1];
					if((first[1]<second[1] ? 1 : first[1]>second[1] ? -1 : 0)>0){
						order[j-1]=second;
						order[j+gap-1]=first;
						j-=gap;
						continue;
					}
					j=0;
				}
			}
		}
	}

	/**
	 * Applies a skill by its name from GameState.skillNames. In state 2 the actor's chosen usable
	 * skill is paid for and applied to its targets, then gains one exp if it can still level. In
	 * state 3 the acting enemy pays the MP and hits the target role or the whole party. Names not
	 * listed do nothing.
	 */
	private void useSkill(int skillId){
		if (guardKey6 != Guard.values[6]) return;
		String skillName=GameState.skillNames[skillId-1];
		if(battleState==2){
			if(skillName.equals("冯家刀")){
				// The usual damage pattern: MP cost is paid, then power + attack (or magic) -
				// enemy defense (or magic defense). A result of 0 or less still removes 1 HP, and
				// HP is floored at 0.
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				int dmg;
				if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getAttack()
						-getEnemyDefense(roles[activeRoleIndex].targets[0]-10))>0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]-=dmg;
				}else{
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]--;
				}
				if(enemyStats[roles[activeRoleIndex].targets[0]-10][0]<0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]=0;
				}
			}else if(skillName.equals("冰刃心")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				int dmg;
				if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getMagic()
						-getEnemyMagicDefense(roles[activeRoleIndex].targets[0]-10))>0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]-=dmg;
				}else{
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]--;
				}
				if(enemyStats[roles[activeRoleIndex].targets[0]-10][0]<0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]=0;
				}
			}else if(skillName.equals("冰刃寒")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				for(int i=0;enemyStats!=null && i<enemyStats.length;i++){
					int dmg;
					if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getMagic()-getEnemyMagicDefense(i))>0){
						enemyStats[i][0]-=dmg;
					}else{
						enemyStats[i][0]--;
					}
					if(enemyStats[i][0]<0){
						enemyStats[i][0]=0;
					}
				}
			}else if(skillName.equals("冰刃封")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				// A 0..100 roll at most the skill's power sets enemy column 20 to 2, which makes
				// nextTurn skip that enemy's next two turns. A failed roll, or a boss battle, only
				// shows a message.
				if(!GameEngine.canvas.scene.battle.bossBattle){
					short chance=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
					Random random=new Random();
					random.setSeed(System.currentTimeMillis());
					if(Math.abs(random.nextInt())/21474836<=chance){
						enemyStats[roles[activeRoleIndex].targets[0]-10][20]=2;
					}else{
						GameEngine.canvas.scene.showMessage("冰冻失败");
					}
				}else{
					GameEngine.canvas.scene.showMessage("BOSS战无效");
				}
			}else if(skillName.equals("冰刃诛")){
				// This branch, and the similar one below, charges no cost. Every enemy loses HP
				// equal to the actor's current MP, and MP drops to 0. The later one also sets
				// stats[33] to 100, which skips that many of the actor's turns.
				for(int i=0;enemyStats!=null && i<enemyStats.length;i++){
					enemyStats[i][0]-=roles[activeRoleIndex].stats[5];
					if(enemyStats[i][0]<0){
						enemyStats[i][0]=0;
					}
				}
				roles[activeRoleIndex].stats[5]=0;
			}else if(skillName.equals("捕风捉影")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				int dmg;
				if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getAttack()
						-getEnemyDefense(roles[activeRoleIndex].targets[0]-10))>0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]-=dmg;
				}else{
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]--;
				}
				if(enemyStats[roles[activeRoleIndex].targets[0]-10][0]<0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]=0;
				}
			}else if(skillName.equals("雷厉风行")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				for(int i=0;enemyStats!=null && i<enemyStats.length;i++){
					int dmg;
					if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getAttack()-getEnemyDefense(i))>0){
						enemyStats[i][0]-=dmg;
					}else{
						enemyStats[i][0]--;
					}
					if(enemyStats[i][0]<0){
						enemyStats[i][0]=0;
					}
				}
			}else if(skillName.equals("风魔狂雷")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				// Stores a timed bonus in stats[21] equal to power percent of current attack.
				// stats[26] = 3 clears it after three round ticks.
				roles[activeRoleIndex].stats[21]=roles[activeRoleIndex].getAttack()*roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)
						/100;
				roles[activeRoleIndex].stats[26]=3;
			}else if(skillName.equals("雨露")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				// A living ally regains power percent of max HP, capped at max. Example: max 200
				// at 30% restores 60. A dead target only gets a message, but MP is already spent.
				if(roles[roles[activeRoleIndex].targets[0]].stats[3]>0){
					roles[roles[activeRoleIndex].targets[0]].stats[3]+=roles[roles[activeRoleIndex].targets[0]].stats[4]
							*roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)/100;
					if(roles[roles[activeRoleIndex].targets[0]].stats[3]>roles[roles[activeRoleIndex].targets[0]].stats[4]){
						roles[roles[activeRoleIndex].targets[0]].stats[3]=roles[roles[activeRoleIndex].targets[0]].stats[4];
					}
				}else{
					GameEngine.canvas.scene.showMessage("技能使用无效");
				}
			}else if(skillName.equals("雨慈")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				if(roles[roles[activeRoleIndex].targets[0]].stats[3]>0){
					// Heals once now and stores the same amount in stats[31] for four more round
					// ticks in updateStatusTimers.
					roles[roles[activeRoleIndex].targets[0]].stats[31]=roles[roles[activeRoleIndex].targets[0]].stats[4]
							*roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)/100;
					roles[roles[activeRoleIndex].targets[0]].stats[3]+=roles[roles[activeRoleIndex].targets[0]].stats[31];
					if(roles[roles[activeRoleIndex].targets[0]].stats[3]>roles[roles[activeRoleIndex].targets[0]].stats[4]){
						roles[roles[activeRoleIndex].targets[0]].stats[3]=roles[roles[activeRoleIndex].targets[0]].stats[4];
					}
					roles[roles[activeRoleIndex].targets[0]].stats[32]=4;
				}else{
					GameEngine.canvas.scene.showMessage("技能使用无效");
				}
			}else if(skillName.equals("雨悲")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				for(int i=0;i<roles.length;i++){
					if(roles[i].stats[3]>0){
						roles[i].stats[3]+=roles[i].stats[4]
								*roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)/100;
						if(roles[i].stats[3]>roles[i].stats[4]){
							roles[i].stats[3]=roles[i].stats[4];
						}
					}
				}
			}else if(skillName.equals("九毒银针")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				short poison;
				// Hits the target for power at once (at least 1) and stores that amount as column
				// 21 poison for four rounds in column 22.
				if((poison=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level))>0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][21]=poison;
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]-=poison;
				}else{
					enemyStats[roles[activeRoleIndex].targets[0]-10][21]=1;
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]--;
				}
				if(enemyStats[roles[activeRoleIndex].targets[0]-10][0]<0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]=0;
				}
				enemyStats[roles[activeRoleIndex].targets[0]-10][22]=4;
			}else if(skillName.equals("毒透")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				for(int i=0;enemyStats!=null && i<enemyStats.length;i++){
					short poison;
					if((poison=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level))>0){
						enemyStats[i][21]=poison;
						enemyStats[i][0]-=poison;
					}else{
						enemyStats[i][21]=1;
						enemyStats[i][0]--;
					}
					if(enemyStats[i][0]<0){
						enemyStats[i][0]=0;
					}
					enemyStats[i][22]=4;
				}
			}else if(skillName.equals("唤魂")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				// Revives only a target at exactly 0 HP, setting HP and MP to power percent of
				// their maximums.
				if(roles[roles[activeRoleIndex].targets[0]].stats[3]==0){
					roles[roles[activeRoleIndex].targets[0]].stats[3]=roles[roles[activeRoleIndex].targets[0]].stats[4]
							*roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)/100;
					roles[roles[activeRoleIndex].targets[0]].stats[5]=roles[roles[activeRoleIndex].targets[0]].stats[6]
							*roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)/100;
				}
			}else if(skillName.equals("雀舞天狂")){
				for(int i=0;enemyStats!=null && i<enemyStats.length;i++){
					enemyStats[i][0]-=roles[activeRoleIndex].stats[5];
					if(enemyStats[i][0]<0){
						enemyStats[i][0]=0;
					}
				}
				roles[activeRoleIndex].stats[5]=0;
				roles[activeRoleIndex].stats[33]=100;
			}else if(skillName.equals("风霜")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				int dmg;
				if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getMagic()
						-getEnemyMagicDefense(roles[activeRoleIndex].targets[0]-10))>0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]-=dmg;
				}else{
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]--;
				}
				if(enemyStats[roles[activeRoleIndex].targets[0]-10][0]<0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]=0;
				}
			}else if(skillName.equals("风霜残暴")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				for(int i=0;enemyStats!=null && i<enemyStats.length;i++){
					int dmg;
					if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getMagic()-getEnemyMagicDefense(i))>0){
						enemyStats[i][0]-=dmg;
					}else{
						enemyStats[i][0]--;
					}
					if(enemyStats[i][0]<0){
						enemyStats[i][0]=0;
					}
				}
			}else if(skillName.equals("圣焱")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				int dmg;
				if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getAttack()
						-getEnemyDefense(roles[activeRoleIndex].targets[0]-10))>0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]-=dmg;
				}else{
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]--;
				}
				if(enemyStats[roles[activeRoleIndex].targets[0]-10][0]<0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]=0;
				}
			}else if(skillName.equals("幻化")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				for(int i=0;enemyStats!=null && i<enemyStats.length;i++){
					int dmg;
					if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getAttack()-getEnemyDefense(i))>0){
						enemyStats[i][0]-=dmg;
					}else{
						enemyStats[i][0]--;
					}
					if(enemyStats[i][0]<0){
						enemyStats[i][0]=0;
					}
				}
			}else if(skillName.equals("诛刃")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				int dmg;
				if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getAttack()
						-getEnemyDefense(roles[activeRoleIndex].targets[0]-10))>0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]-=dmg;
				}else{
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]--;
				}
				if(enemyStats[roles[activeRoleIndex].targets[0]-10][0]<0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]=0;
				}
			}else if(skillName.equals("叠影")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				// Stores power percent of the actor's dodge rate in stats[25] for five round ticks
				// (stats[30]).
				roles[activeRoleIndex].stats[25]=roles[activeRoleIndex].getDodgeRate()*roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)
						/100;
				roles[activeRoleIndex].stats[30]=5;
			}else if(skillName.equals("刺杀")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				if(!GameEngine.canvas.scene.battle.bossBattle){
					short chance=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
					Random random=new Random();
					random.setSeed(System.currentTimeMillis());
					if(Math.abs(random.nextInt())/21474836<=chance){
						enemyStats[roles[activeRoleIndex].targets[0]-10][0]=0;
					}else{
						GameEngine.canvas.scene.showMessage("秒杀失败");
					}
				}else{
					GameEngine.canvas.scene.showMessage("BOSS战无效");
				}
			}else if(skillName.equals("乾坤")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				int dmg;
				if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getAttack()
						-getEnemyDefense(roles[activeRoleIndex].targets[0]-10))>0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]-=dmg;
				}else{
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]--;
				}
				if(enemyStats[roles[activeRoleIndex].targets[0]-10][0]<0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]=0;
				}
			}else if(skillName.equals("崩击")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				int dmg;
				if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getAttack()
						-getEnemyDefense(roles[activeRoleIndex].targets[0]-10))>0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]-=dmg;
				}else{
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]--;
				}
				if(enemyStats[roles[activeRoleIndex].targets[0]-10][0]<0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]=0;
				}
				// After the hit, stats[33] = 1 makes nextTurn skip this actor's next turn.
				roles[activeRoleIndex].stats[33]=1;
			}else if(skillName.equals("飞天剑")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				for(int i=0;enemyStats!=null && i<enemyStats.length;i++){
					int dmg;
					if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getAttack()-getEnemyDefense(i))>0){
						enemyStats[i][0]-=dmg;
					}else{
						enemyStats[i][0]--;
					}
					if(enemyStats[i][0]<0){
						enemyStats[i][0]=0;
					}
				}
			}else if(skillName.equals("擒拿")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				int dmg;
				if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getAttack()
						-getEnemyDefense(roles[activeRoleIndex].targets[0]-10))>0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]-=dmg;
				}else{
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]--;
				}
				if(enemyStats[roles[activeRoleIndex].targets[0]-10][0]<0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]=0;
				}
			}else if(skillName.equals("迅速")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				int dmg;
				if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getAttack()
						-getEnemyDefense(roles[activeRoleIndex].targets[0]-10))>0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]-=dmg;
				}else{
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]--;
				}
				if(enemyStats[roles[activeRoleIndex].targets[0]-10][0]<0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]=0;
				}
				roles[activeRoleIndex].stats[33]=1;
			}else if(skillName.equals("必中")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				int dmg;
				if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getAttack()
						-getEnemyDefense(roles[activeRoleIndex].targets[0]-10))>0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]-=dmg;
				}else{
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]--;
				}
				if(enemyStats[roles[activeRoleIndex].targets[0]-10][0]<0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]=0;
				}
			}else if(skillName.equals("戒燥戒傲")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				int dmg;
				if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getAttack()
						-getEnemyDefense(roles[activeRoleIndex].targets[0]-10))>0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]-=dmg;
				}else{
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]--;
				}
				if(enemyStats[roles[activeRoleIndex].targets[0]-10][0]<0){
					enemyStats[roles[activeRoleIndex].targets[0]-10][0]=0;
				}
			}else if(skillName.equals("怒焱")){
				roles[activeRoleIndex].stats[5]-=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getMpCost(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level);
				for(int i=0;enemyStats!=null && i<enemyStats.length;i++){
					int dmg;
					if((dmg=roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].getPower(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level)+roles[activeRoleIndex].getAttack()-getEnemyDefense(i))>0){
						enemyStats[i][0]-=dmg;
					}else{
						enemyStats[i][0]--;
					}
					if(enemyStats[i][0]<0){
						enemyStats[i][0]=0;
					}
				}
			}
			if(roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].maxLevel>0 && roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].level<roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].maxLevel){
				roles[activeRoleIndex].usableSkills[roles[activeRoleIndex].chosenSkillIndex].exp++;
			}
			return;
		}
		if(battleState==3){
			// Enemy skills add the enemy's column 5 (magic) or column 4 (attack) to the listed
			// skill damage, less the role's magic or plain defense, with a minimum of 1. Only
			// living roles are hit, and HP is floored at 0.
			if(skillName.equals("冰刃心") || skillName.equals("风霜")){
				enemyStats[attackerEnemyIndex][2]-=GameState.skillMp[skillId-1];
				if(roles[targetRoleIndex].stats[3]>0){
					int dmg;
					if((dmg=GameState.skillDamages[skillId-1]+enemyStats[attackerEnemyIndex][5]-roles[targetRoleIndex].getMagicDefense())>0){
						roles[targetRoleIndex].stats[3]-=dmg;
					}else{
						roles[targetRoleIndex].stats[3]--;
					}
					if(roles[targetRoleIndex].stats[3]<0){
						roles[targetRoleIndex].stats[3]=0;
					}
				}
			}else if(skillName.equals("冰刃寒")){
				enemyStats[attackerEnemyIndex][2]-=GameState.skillMp[skillId-1];
				for(int i=0;roles!=null && i<roles.length;i++){
					if(roles[i].stats[3]>0){
						int dmg;
						if((dmg=GameState.skillDamages[skillId-1]+enemyStats[attackerEnemyIndex][5]-roles[i].getMagicDefense())>0){
							roles[i].stats[3]-=dmg;
						}else{
							roles[i].stats[3]--;
						}
						if(roles[i].stats[3]<0){
							roles[i].stats[3]=0;
						}
					}
				}
			}else if(skillName.equals("捕风捉影") || skillName.equals("诛刃") || skillName.equals("乾坤")
					|| skillName.equals("擒拿") || skillName.equals("崩击")
					|| skillName.equals("戒燥戒傲") || skillName.equals("狂躁")){
				enemyStats[attackerEnemyIndex][2]-=GameState.skillMp[skillId-1];
				if(roles[targetRoleIndex].stats[3]>0){
					int dmg;
					if((dmg=GameState.skillDamages[skillId-1]+enemyStats[attackerEnemyIndex][4]-roles[targetRoleIndex].getDefense())>0){
						roles[targetRoleIndex].stats[3]-=dmg;
					}else{
						roles[targetRoleIndex].stats[3]--;
					}
					if(roles[targetRoleIndex].stats[3]<0){
						roles[targetRoleIndex].stats[3]=0;
					}
				}
			}else if(skillName.equals("雷厉风行") || skillName.equals("飞天剑")
					|| skillName.equals("怒焱")){
				enemyStats[attackerEnemyIndex][2]-=GameState.skillMp[skillId-1];
				for(int i=0;roles!=null && i<roles.length;i++){
					if(roles[i].stats[3]>0){
						int dmg;
						if((dmg=GameState.skillDamages[skillId-1]+enemyStats[attackerEnemyIndex][4]-roles[i].getDefense())>0){
							roles[i].stats[3]-=dmg;
						}else{
							roles[i].stats[3]--;
						}
						if(roles[i].stats[3]<0){
							roles[i].stats[3]=0;
						}
					}
				}
			}
		}
	}

	/**
	 * Two passes: first count the living enemies, then fill target ids as index + 10. Example: HP
	 * {0, 5, 3} gives {11, 12}. With none alive it returns an empty array.
	 */
	public final byte[] getAliveEnemies(){
		if (guardKey7 != Guard.values[7]) return null;
		int count=0;
		for(int i=0;i<enemyStats.length;i++){
			if(enemyStats[i][0]>0){
				count++;
			}
		}
		byte[] alive=new byte[count];
		int n=0;
		for(int i=0;i<enemyStats.length;i++){
			if(enemyStats[i][0]>0){
				alive[n]=(byte)(i+10);
				n++;
			}
		}
		return alive;
	}

	/**
	 * Plays the defeat track once when music is on, builds a single-line loseMessages, enters
	 * state 5 and saves role records. Both bossBattle branches add the same line.
	 */
	private void endBattleLose(){
		if (guardKey3 != Guard.values[3]) return;
		if(GameMIDlet.self.playMusic){
			GameEngine.canvas.scene.stopBgm();
			if(GameState.loseMusic!=null && !GameState.loseMusic.equals("")){
				if(GameEngine.canvas.scene.soundPlayer==null){
					GameEngine.canvas.scene.soundPlayer=new SoundPlayer();
				}
				GameEngine.canvas.scene.soundPlayer.load(GameState.loseMusic);
				GameState.currentMusic=GameState.loseMusic;
				GameState.currentMusicLoops=false;
				GameEngine.canvas.scene.soundPlayer.setLoop(1);
				GameEngine.canvas.scene.soundPlayer.setVolume(GameState.loseVolume);
				GameEngine.canvas.scene.soundPlayer.play();
			}
		}
		Vector vector=new Vector();
		if(bossBattle){
			vector.addElement(new String("战斗失败"));
		}else{
			vector.addElement(new String("战斗失败"));
		}
		if(vector.size()>0){
			loseMessages=new String[vector.size()];
			vector.copyInto(loseMessages);
		}
		loseMessageIndex=0;
		battleState=5;
		GameState.saveRoleRecords(roles);
	}

	/**
	 * Plain defense is column 6 plus columns 16 and 17. The magic version uses column 7 with the
	 * same two additions.
	 */
	private int getEnemyDefense(int index){
		if (guardKey6 != Guard.values[6]) return 0;
		return enemyStats[index][6]+enemyStats[index][16]+enemyStats[index][17];
	}

	private int getEnemyMagicDefense(int index){
		if (guardKey6 != Guard.values[6]) return 0;
		return enemyStats[index][7]+enemyStats[index][16]+enemyStats[index][17];
	}

	// each row of required is {skill id, minimum level}
	private static boolean skillIsFit(Role role, int[][] required){
		// A null requirement list passes. Each row fails if the role lacks the skill id, or holds
		// that skill below the minimum level.
		if (guardKey3 != Guard.values[3]) return false;
		for(int i=0;required!=null && i<required.length;i++){
			if(!TextUtil.contains(role.skillIds, required[i][0])){
				return false;
			}
			for(int j=0;role.skills!=null && j<role.skills.length;j++){
				if(role.skills[j].id==required[i][0] && role.skills[j].level<required[i][1]){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Reads the levelup entries keyed by the role's current level. Each is "requirements=skill
	 * ids", with requirements as "id,level;id,level" or empty. Example: "3,2;5,1=7,8" teaches 7
	 * and 8 once skill 3 is level 2+ and skill 5 level 1+. Returns the learned lines, or null if
	 * none.
	 */
	private String[] learnSkills(String levelSkillText, Role role){
		if (guardKey2 != Guard.values[2]) return null;
		String[] entries;
		TextUtil.printStrings(entries=TextUtil.getValues(levelSkillText, String.valueOf(role.stats[0])), "tempstr=");
		if(entries!=null){
			Vector vector=new Vector();
			for(int i=0;i<entries.length;i++){
				int[][] needSkills=null;
				int indexOf=entries[i].indexOf("=");
				System.out.println("==="+entries[i].substring(indexOf, entries[i].length()));
				int[] skillNums;
				TextUtil.printInts(skillNums=TextUtil.splitInts(entries[i].substring(indexOf+1, entries[i].length()), ","), "skillNum==");
				String needSkill=entries[i].substring(0, indexOf);
				System.out.println("needskill="+needSkill);
				// An empty requirement part leaves needSkills null, which skillIsFit accepts, so
				// those skills have no requirement.
				if(needSkill!=null && !needSkill.equals("")){
					String[] parts;
					needSkills=new int[(parts=TextUtil.split(needSkill, ";")).length][];
					for(int j=0;j<needSkills.length;j++){
						needSkills[j]=TextUtil.splitInts(parts[j], ",");
					}
					TextUtil.printIntMatrix(needSkills, "needskillEx2==");
				}
				System.out.println("skillIsFit(roles[i], needskillEx2)="+skillIsFit(role, needSkills));
				if(needSkill==null || skillIsFit(role, needSkills)){
					// Only skills the role does not already have are added, so learning at the
					// same level again adds nothing twice.
					for(int j=0;skillNums!=null && j<skillNums.length;j++){
						if(!TextUtil.contains(role.skillIds, skillNums[j])){
							role.skillIds=TextUtil.appendValue(role.skillIds, skillNums[j]);
							GameState.addSkillToRole(role, GameState.createSkill(skillNums[j]));
							vector.addElement(new String(role.name+"习得"+GameState.skillNames[skillNums[j]-1]));
						}
					}
				}
			}
			if(vector.size()>0){
				String[] learned=new String[vector.size()];
				vector.copyInto(learned);
				TextUtil.printStrings(learned, "learnNote=");
				return learned;
			}
		}
		return null;
	}

	/**
	 * While the poison banner is up and no healing banner is shown, each living enemy's column 21
	 * amount is drawn above it. The timer counts down only on these frames.
	 */
	private void drawPoisonDamage(Graphics g){
		if (guardKey2 != Guard.values[2]) return;
		if(enemyBleeding && !teamHealing){
			for(int i=0;i<enemyStats.length;i++){
				if(enemyStats[i][0]>0){
					g.setColor(0xFF0000);
					g.drawString("-"+String.valueOf(enemyStats[i][21]),
							enemyScreenX[i], enemyScreenY[i]-enemyImages[i].getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
				}
			}
			enemyEffectTimer--;
			if(enemyEffectTimer<=0){
				enemyBleeding=false;
			}
		}
	}

	/**
	 * Gives other code the shared per-enemy image array, or null when the guard fails.
	 */
	static Image[] getEnemyImages(BattleScene battle){
		if (guardKey0 != Guard.values[0]) return null;
		return battle.enemyImages;
	}
}
