import java.util.TimerTask;

/**
 * Fades a killed enemy out: blinks its draw flag (stats[13]) on the battle's 50 ms timer, leaves
 * it off, then lets the party's action go on (battle.enemyFading) and stops.
 */
public class EnemyFadeTask extends TimerTask {
	public int[] stats;
	public byte index;
	private BattleScene battle;
	private int ticks;

	public EnemyFadeTask(BattleScene battle) {
		this.battle = battle;
	}

	public void run() {
		ticks++;
		// Ticks 1 to 7 set the flag to 1, 0, 1, 0, 1, 0, 1; tick 8, about 400 ms on the 50 ms
		// timer, turns it off for good.
		if (ticks < 8) {
			stats[13] = ticks % 2;
			return;
		}
		stats[13] = 0;
		// enemyFading is cleared before cancel, so the action can go on.
		battle.enemyFading = false;
		cancel();
	}
}
