/*
 * Demo notice with Yes and No soft-key labels. show fills the shared instance with either the demo
 * or the expired-demo message, each followed by the buy message. In keyPressed, star or key codes
 * -5, -6 and -10 open the download site through the platform. Up and down scroll via the base
 * class, and any other key calls saveSettings on the midlet.
 */
package app.screens;

import app.player.TextScreen;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

import app.ui.ResourceStrings;

public final class DemoScreen extends TextScreen {
	/* UI fields */
	private static DemoScreen instance;

	protected DemoScreen() {
		super("Demo", 1);
		softKeysMode = true;
		leftLabel = "Yes";
		rightLabel = "No";
	}

	public static synchronized DemoScreen show(boolean isExpired) {
		if (instance == null) {
			instance = new DemoScreen();
		}
		if (!isExpired) {
			instance.setText(ResourceStrings.getString("DEMO") + " " + 
					ResourceStrings.getString("BUY_MESSAGE"));
		} else {
			instance.setText(ResourceStrings.getString("DEMO_EXPIRED") + " "
					+ ResourceStrings.getString("BUY_MESSAGE"));
		}
		return instance;
	}

	protected final void paint(Graphics g) {
		super.paint(g);
		drawStatus(g);
	}

	protected final void keyPressed(int keyCode) {
		int keyIn = getGameAction(keyCode);
		if ( !(keyIn == UP || keyIn == DOWN ||
				keyCode == KEY_STAR || keyCode == -5 || keyCode == -6 || keyCode == -10)) {
			// Any other key stops here after saving, without scrolling.
			midlet.saveSettings();
			return;
		}
		if(keyCode == KEY_STAR || keyCode == -5 || keyCode == -6 || keyCode == -10) {
			try {
				// A ConnectionNotFoundException from this request is ignored and the screen stays
				// as it was.
				midlet.platformRequest(ResourceStrings.getString("DOWNLOAD_SITE"));
			} catch (ConnectionNotFoundException cnfe) {
			}
		} else {
			super.keyPressed(keyCode);
		}
	}

	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
	}
}
