/*
 * Offers Load, Delete and Cancel for the playlist row selected on the Settings screen. The rows
 * are built once in the constructor. show only rebinds the settings screen and resets the
 * selection, and keyPressed reads the playlist name from settings at the moment of the key press.
 */
package app.filebrowser;

import javax.microedition.lcdui.Graphics;

import app.player.MenuCanvas;

/**
 * Options for a saved playlist, opened from the Settings screen.
 */
public final class PlaylistMenu extends MenuCanvas {

	public static synchronized PlaylistMenu show(Settings settings) {
		if (instance == null) {
			instance = new PlaylistMenu();
		}
		instance.settings = settings;
		instance.setSelectedIndex(0);
		return instance;
	}

	protected final void keyPressed(int keyCode) {
		int action=getGameAction(keyCode);
		if (keyCode == -5 || keyCode == -6 || keyCode == -10) {
			switch (selectedType()) {
				case 1:
					Playlist playlist = Playlist.getInstance();
					playlist.loadPlaylist(settings.selectedName());
					midlet.setCurrentIndex(2);
					midlet.showScreen(playlist);
					return;
				case 2:
					Playlist.getInstance().deletePlaylist(settings.selectedName());
					settings.refreshMenu();
					settings.layoutItems();
					lyricsOverlay.setMessage("Playlist deleted");
				// Delete falls through to here, so after removing the playlist and rebuilding the
				// settings menu it returns to settings the same way Cancel does.
				case 0:
					midlet.showScreen(settings);
					return;
			}
		} else if (keyCode == -7 || action == LEFT || action == RIGHT || keyCode == KEY_POUND || keyCode == -11 || keyCode == -8) {
			midlet.showScreen(settings);
		} else {
			super.keyPressed(keyCode);
		}
	}

	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
	}

	protected final void paint(Graphics g) {
		super.paint(g);
		drawStatus(g);
	}

	protected PlaylistMenu() {
		super("Options");
		softKeysMode=true;
		this.clearItems();
		addItem("Load", null, 1, null, false);
		addItem("Delete", null, 2, null, false);
		addItem("Cancel", null, 0, null, false);
		this.layoutItems();
	}

	private Settings settings;

	private static PlaylistMenu instance;

}
