import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One music player over javax.microedition.media: load a resource, set volume and loop count,
 * play, stop. It loops forever unless setLoop(n) asks for n plays. Any failure is swallowed, so a
 * device without sound still runs the game.
 */
public class SoundPlayer {
	private Player player;
	private int loops = -1;

	public SoundPlayer() {
	}

	/** Stops and frees what played before, then readies the file (.mid as MIDI, else WAV). */
	public synchronized void load(String path) {
		// The previous Player is stopped and closed before a new one is created.
		stop();
		// The count is reset here, so setLoop must follow load to take effect.
		loops = -1;
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path),
					path.endsWith(".mid") ? "audio/midi" : "audio/x-wav");
			player.realize();
			player.prefetch();
		} catch (Exception e) {
			// After a failed load the player is null. The later calls then fail inside their try
			// and do nothing.
			player = null;
		}
	}

	public synchronized void setVolume(int level) {
		try {
			((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
		} catch (Exception e) {
		}
	}

	/** n plays; -1 (the default) loops until stopped. */
	public synchronized void setLoop(int n) {
		loops = n;
	}

	public synchronized void play() {
		try {
			// The loop count must be set before start; -1 repeats until stopped.
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
		}
	}

	public synchronized void stop() {
		try {
			player.stop();
			player.close();
		} catch (Exception e) {
		}
		// The player is cleared even when stop or close threw, so a broken player is never reused.
		player = null;
	}
}
