package app.ui;

/**
 * The letters of the phone keys and the on-screen keyboard used for text entry.
 */
public final class KeyLayout {
	/**
	 * The letters of keys 2 to 9, indexed from key 2; each cycle ends with the key's digit.
	 */
	public static final char[][] cycles = { "abc2".toCharArray(), "def3".toCharArray(), "ghi4".toCharArray(),
			"jkl5".toCharArray(), "mno6".toCharArray(), "pqrs7".toCharArray(), "tuv8".toCharArray(),
			"wxyz9".toCharArray() };

	/**
	 * The 3 x 10 on-screen keyboard: '#' ends the second row, the third row ends with the left
	 * and right keys and the close key, which is drawn as a cross.
	 */
	public static final char[][] grid = { "QWERTYUIOP".toCharArray(), "ASDFGHJKL#".toCharArray(),
			"ZXCVBNM<> ".toCharArray() };

	/**
	 * Holds only static tables; a cycle is found at key digit minus 2, so key 7 gives pqrs7.
	 */
	private KeyLayout() {
	}
}
