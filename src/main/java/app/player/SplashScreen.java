package app.player;

import app.ui.ResourceStrings;
import app.ui.Theme;
import app.view.BaseCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The <code>SplashScreen</code> class implements the form shown to user when
 * application starts.
 */
public final class SplashScreen extends BaseCanvas {
		
	private static SplashScreen instance;
	
	/**
	 * Invoked as soon as this class is instantiated.
	 */
	protected SplashScreen() {
		// The base constructor enters full screen mode and registers this screen in the shared
		// list.
		super(ResourceStrings.getString("TITLE_ME_NAME"));
	}
	
	/**
	 * Returns the only instance on this class.
	 * 
	 * @return instance of this class.
	 */
	public static synchronized SplashScreen getInstance() {
		// The instance is created lazily. Synchronization keeps concurrent callers from building
		// two instances.
		if (instance == null) {
			instance = new SplashScreen();
		}
		return instance;
	}
	
	/**
	 * Renders the screen.
	 * 
	 * @param graphics reference to the Graphics object where graphics needs
	 *                 to be displayed.
	 */
	protected final void paint(final Graphics graphics) {
		super.paint(graphics);

		final Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		graphics.setFont(bigFont);
		graphics.setColor(Theme.textColor);
		// The title starts at the vertical middle of the screen. The subtitle is placed directly
		// below it, offset by the large font's height.
		graphics.drawString(ResourceStrings.getString("TITLE_MEDIA_PLAYER"), (width -  bigFont.stringWidth(ResourceStrings.getString("TITLE_MEDIA_PLAYER"))) / 2, height / 2, Graphics.TOP | Graphics.LEFT);

		final Font littleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		graphics.setFont(littleFont);
		graphics.drawString(ResourceStrings.getString("SUBTITLE_MEDIA_PLAYER"), (width -  littleFont.stringWidth(ResourceStrings.getString("SUBTITLE_MEDIA_PLAYER"))) / 2, height / 2 + bigFont.getHeight(), Graphics.TOP
				| Graphics.LEFT);
	}
	
	/**
	 * Handles a key state changed to pressed events.
	 * 
	 * @param keyCode key code of the physical key being pressed.
	 */
	protected final void keyPressed(final int keyCode) {
		if (keyCode == KEY_POUND) {
			// Index 5 is set before base handling, so the header dot reflects it on the next
			// paint.
			midlet.setCurrentIndex(5);
		}
		super.keyPressed(keyCode);
	}
	
}
