/*
 * Shows an error reason on one shared instance. show records the screen to return to, and any key
 * press goes back to it.
 */
package app.screens;

import app.player.TextScreen;
import app.view.BaseCanvas;

import javax.microedition.lcdui.Graphics;

public final class ErrorScreen extends TextScreen {
	/* UI fields */
	private BaseCanvas previousScreen;
	private static ErrorScreen instance;

	protected ErrorScreen() {
		super("Error", 1);
	}

	public static synchronized ErrorScreen show(BaseCanvas previous, String reason) {
		if (instance == null) {
			instance = new ErrorScreen();
		}
		instance.previousScreen = previous;
		instance.setText(reason);
		return instance;
	}

	protected final void paint(Graphics g) {
		super.paint(g);
		drawStatus(g);
	}

	protected final void keyPressed(int code) {
		// Every key returns, and the base class never gets the key, so the text cannot be scrolled
		// with keys.
		midlet.showScreen(previousScreen);
	}

	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
	}
}
