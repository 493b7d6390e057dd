package app.ui;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class that stores the color schemes used in the user interface.
 */
public final class Theme {	
	private static Theme instance;
	/** Standard background color */
	public static int backgroundColor = 0xf0f0ff;
	/** Standard text color */
	public static int textColor = 0x9696ff;
	/** Standard selected color (usually same as text) */
	public static int highlightColor = 0x9696ff;
	/** Standard border color */
	public static int borderColor = 0xf0f0f5;
	/** Spacing between lines of text */
	public static int lineSpacing = 0xae;
	/** Standard shadow color */
	public static int shadowColor = 0x0;	
	/** Accentuated text color */
	public static int accentColor = 0xff;
		
	/** Selection indicator color */
	public static int selectionColor = 0x1450ff;
	/** Cursor color */
	public static int cursorColor = 0x0;
	/** Progress bar color */
	public static int progressColor = 0xcc9696ff;
	/** Progress bar track/background color */
	public static int progressTrackColor = 0xcc9696ff;
	/** Gradient background colors */
	public static int[][] gradientColors = { { 180, 180, 255 }, { 255, 255, 255} };
	
	/**
	 * Default constructor, preserving singleton.
	 */
	private Theme() {}
	
	/**
	 * Gets the theme instance.
	 * 
	 * @return The theme instance.
	 */
	public static synchronized Theme getInstance() {
		if (instance == null) {
			instance = new Theme();
		}
		
		return instance;
	}
	
	/**
	 * Load the theme corresponding to the specified index.
	 * 
	 * @param themeIndex Index of the theme to be loaded.
	 */
	public final void loadTheme(byte themeIndex) {
		InputStream is = null;
		try {
			is = this.getClass().getResourceAsStream("/themes.dat");
			
			// Each theme occupies 68 bytes (17 four-byte values)
			for (int i = 0; i < (themeIndex * 68); ++i) {
				is.read();
			}
			
			byte[] colorDataArray = new byte[4];
			
			for (int j = 0; j < 4; ++j) {
				// A read past the end returns -1, which becomes a 0xFF byte instead of stopping.
				colorDataArray[j] = (byte) is.read();
			}
			
			// Fields are read in a fixed order, so the file layout must match this sequence
			// exactly.
			backgroundColor = ResourceStrings.bytesToInt(colorDataArray);
			
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}
			
			textColor = ResourceStrings.bytesToInt(colorDataArray);
			
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}
			
			highlightColor = ResourceStrings.bytesToInt(colorDataArray);
			
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}
			
			borderColor = ResourceStrings.bytesToInt(colorDataArray);
			
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}
			
			// Line spacing is stored in the same four-byte form as the colors.
			lineSpacing = ResourceStrings.bytesToInt(colorDataArray);
			
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}
			
			shadowColor = ResourceStrings.bytesToInt(colorDataArray);
			
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}
			
			accentColor = ResourceStrings.bytesToInt(colorDataArray);
			
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}
			
			selectionColor = ResourceStrings.bytesToInt(colorDataArray);
			
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}
			
			cursorColor = ResourceStrings.bytesToInt(colorDataArray);
			
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}
			
			progressColor = ResourceStrings.bytesToInt(colorDataArray);
			
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}
			
			progressTrackColor = ResourceStrings.bytesToInt(colorDataArray);
			
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}

			// Gradient components take the last six values of a theme, first the start color then
			// the end color.
			gradientColors[0][0] = ResourceStrings.bytesToInt(colorDataArray);
						
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}
			
			gradientColors[0][1] = ResourceStrings.bytesToInt(colorDataArray);
			
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}
			
			gradientColors[0][2] = ResourceStrings.bytesToInt(colorDataArray);
			
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}
			
			gradientColors[1][0] = ResourceStrings.bytesToInt(colorDataArray);
						
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}
			
			gradientColors[1][1] = ResourceStrings.bytesToInt(colorDataArray);
			
			for (int j = 0; j < 4; ++j) {
				colorDataArray[j] = (byte) is.read();
			}
			
			gradientColors[1][2] = ResourceStrings.bytesToInt(colorDataArray);
		
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
