/**
 * The device's raw key codes, with MicroEmulator's codes as defaults. GameState.loadGameConfig
 * overwrites them from /txt/keyset.txt (soft keys swapped on the models it lists); GameEngine
 * turns a raw code into a logical key with them.
 */
public class KeyState {
	/**
	 * These are bytes, so every code read from keyset.txt must fit in -128..127.
	 */
	public static byte keyUp = -1;
	public static byte keyDown = -2;
	public static byte keyLeft = -3;
	public static byte keyRight = -4;
	public static byte keyOk = -5;
	public static byte softKeyLeft = -6;
	public static byte softKeyRight = -7;
	/**
	 * 48 to 57 are the character codes of '0' to '9'.
	 */
	public static byte key0 = 48;
	public static byte key1 = 49;
	public static byte key3 = 51;
	public static byte key7 = 55;
	public static byte key9 = 57;
}
