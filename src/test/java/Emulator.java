import java.awt.Graphics;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test support: boots MicroEmulator in this JVM once (java.awt.headless, no window) and starts
 * GameMIDlet as org.microemu.app.Main does, with the same options as the README's start command
 * (--usesystemclassloader --resizableDevice 240 320) and an in-memory record store. It is Main's
 * setup with the Swing window swapped for a display that paints into an image.
 */
public final class Emulator {
	private static J2SEMutableImage screen;

	private Emulator() {
	}

	/** Starts the MIDlet on first use and waits until its frame loop runs. */
	public static synchronized void boot() {
		// Boots once per JVM; every test class shares this one running game.
		if (GameMIDlet.self != null)
			return;
		// Must be set before any AWT class loads, so no window is ever opened.
		System.setProperty("java.awt.headless", "true");
		Common emulator = new Common(new Context());
		// A memory record store writes nothing to disk, so saves last only as long as the JVM.
		List<String> args = new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms", "memory",
				"--resizableDevice", "240", "320", "GameMIDlet"));
		emulator.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				J2SEDevice.class);
		emulator.initMIDlet(true);
		long end = System.currentTimeMillis() + 20000;
		// Three painted frames show the loop is running; the 20 s limit throws rather than hangs.
		while (GameEngine.canvas == null || GameEngine.canvas.frameCount < 3) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("GameMIDlet did not start");
			sleep(20);
		}
	}

	/** Sends a raw key code (KeyState's codes) to the canvas as a press and release, then waits 3 frames. */
	public static void press(int rawKey) {
		DisplayAccess display = MIDletBridge.getMIDletAccess(GameMIDlet.self).getDisplayAccess();
		display.keyPressed(rawKey);
		display.keyReleased(rawKey);
		// Press and release are sent together; the three frames let the game's loop read the key
		// before the next one arrives.
		frames(3);
	}

	/** Waits until n more frames have been painted. */
	public static void frames(int n) {
		int target = GameEngine.canvas.frameCount + n;
		// The limit grows with n, for example 10 000 + 3 * 200 = 10 600 ms for a key press.
		long end = System.currentTimeMillis() + 10000 + n * 200L;
		while (GameEngine.canvas.frameCount < target) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("frame loop stopped at frame " + GameEngine.canvas.frameCount);
			sleep(5);
		}
	}

	/** Saves the last painted screen as a PNG. */
	public static void screenshot(String path) throws java.io.IOException {
		// Locks the same monitor as repaintRequest so the image is never read while it is being
		// painted.
		synchronized (Context.class) {
			ImageIO.write((java.awt.image.RenderedImage) screen.getImage(), "png", new File(path));
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrown unchecked so an interrupted wait fails the test.
			throw new RuntimeException(e);
		}
	}

	/** The emulator context of org.microemu.app.Headless, with a display that keeps its image. */
	private static final class Context implements EmulatorContext, DisplayComponent {
		private final InputMethod inputMethod = new J2SEInputMethod();
		private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
		private final FontManager fontManager = new J2SEFontManager();

		public DisplayComponent getDisplayComponent() {
			return this;
		}

		public InputMethod getDeviceInputMethod() {
			return inputMethod;
		}

		public DeviceDisplay getDeviceDisplay() {
			return deviceDisplay;
		}

		public FontManager getDeviceFontManager() {
			return fontManager;
		}

		public InputStream getResourceAsStream(String name) {
			return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
		}

		public boolean platformRequest(String url) {
			return false;
		}

		/**
		 * No listeners are kept; repaintRequest paints straight into the image.
		 */
		public void addDisplayRepaintListener(DisplayRepaintListener l) {
		}

		public void removeDisplayRepaintListener(DisplayRepaintListener l) {
		}

		public MutableImage getDisplayImage() {
			return screen;
		}

		/** Paints the current Displayable into the screen image, as the Swing display does. */
		public void repaintRequest(int x, int y, int w, int h) {
			J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
			synchronized (Context.class) {
				// The image is made at the device's full size on the first repaint; a screenshot
				// needs at least one repaint before it.
				if (screen == null)
					screen = new J2SEMutableImage(display.getFullWidth(), display.getFullHeight());
				Graphics g = screen.getImage().getGraphics();
				display.paintDisplayable(g, x, y, w, h);
				g.dispose();
			}
		}
	}
}
