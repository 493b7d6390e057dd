/*
 * Text-entry screen that names and saves the current playlist, then returns to the screen that
 * opened it. open reuses one shared instance, records the caller and empties the shared input
 * buffer. keyPressed lets the multi-tap base class type characters first. It then leaves on pound
 * or a non-digit direction key. On key codes -5, -6 or -10 it saves the buffered name through
 * Playlist and refreshes the caller.
 */
package app.playlist;

import app.filebrowser.Playlist;
import app.filebrowser.Settings;
import app.player.MultiTapTextInput;
import app.view.BaseCanvas;

import javax.microedition.lcdui.Graphics;

public final class SavePlaylistScreen extends MultiTapTextInput {
	/* UI fields */
	private BaseCanvas previousScreen;
	private static SavePlaylistScreen instance;

	protected SavePlaylistScreen() {
		super("Save as");
	}

	protected final void paint(Graphics g) {
		super.paint(g);
		drawStatus(g);
	}

	protected final void keyPressed(int code) {
		// Pound returns at once, before the base class can treat it as typed input, and saves
		// nothing.
		if (code == KEY_POUND) {
			midlet.showScreen(previousScreen);
			return;
		}
		super.keyPressed(code);
		int keyIn = getGameAction(code);
		// a direction key that is not also a digit leaves the screen
		if ((keyIn == UP || keyIn == DOWN || keyIn == LEFT || keyIn == RIGHT)
				&& (code < KEY_NUM0 || code > KEY_NUM9)) {
			midlet.showScreen(previousScreen);
			return;
		}
		if (code == -5 || code == -6
				|| code == -10) {
			// An empty name only shows a prompt and keeps this screen open.
			if ("".equals(inputBuffer.toString())) {
				lyricsOverlay.setMessage("Please enter playlist name.");
				return;
			}
			Playlist playlist = Playlist.getInstance();
			playlist.savePlaylist(inputBuffer.toString());
			// When saving, the caller must be a Settings screen, or this cast throws.
			Settings settings = (Settings) previousScreen;
			settings.refreshMenu();
			settings.layoutItems();
			settings.markInitialized(true);
			midlet.showScreen(previousScreen);
		}
	}

	public static synchronized SavePlaylistScreen open(
			BaseCanvas previousScreen) {
		if (instance == null) {
			instance = new SavePlaylistScreen();
		}
		instance.previousScreen = previousScreen;
		inputBuffer.setLength(0);

		return instance;
	}
}
