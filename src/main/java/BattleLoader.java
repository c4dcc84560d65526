/**
 * Loads a battle on its own thread. On success the intro may end (introFinished); on failure the
 * battle is released and the field comes back with a message.
 */
public class BattleLoader implements Runnable {
	private BattleScene battle;

	public BattleLoader(BattleScene battle) {
		this.battle = battle;
		// The thread starts in the constructor; battle is assigned first, so run always sees it.
		new Thread(this).start();
	}

	public void run() {
		// Runs off the canvas thread; introFinished is raised only after a complete load.
		if (battle.loadBattle()) {
			battle.introFinished = true;
			return;
		}
		battle.releaseBattle();
		// On failure the world is reset here, from the loader thread, and the field is shown with
		// a message.
		GameWorld world = GameEngine.canvas.scene;
		world.battle = null;
		world.battleRunning = false;
		world.showMessage("战斗载入失败");
	}
}
