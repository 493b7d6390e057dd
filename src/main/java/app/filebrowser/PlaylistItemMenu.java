/*
 * Offers options for the selected playlist row; the menu is rebuilt on each show and keyPressed
 * applies the chosen option to that playlist. Rows carry action codes: 0 cancel, 1 play, 2 remove,
 * 3 refresh, 4 and 5 move, 6 cutter. Only playlist types 0 and 1 get rows, so any other type
 * leaves the menu empty. Every handled action ends by showing the playlist with its next refresh
 * skipped.
 */
package app.filebrowser;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.model.LyricEntry;
import app.player.CutterScreen;
import app.player.MenuCanvas;
import app.player.NowPlayingScreen;

public final class PlaylistItemMenu extends MenuCanvas {
	public static synchronized PlaylistItemMenu show(Playlist playlist) {
		if (instance == null) {
			instance = new PlaylistItemMenu();
		}
		instance.playlist = playlist;
		instance.clearItems();
		switch (instance.playlist.selectedType()) {
			case 0:
			case 1:
				instance.addItem("Play", null, 1, null, false);
				String musicPath=instance.playlist.selectedName();
				String ext = musicPath != null ? musicPath.substring(musicPath.lastIndexOf('.') + 1).toLowerCase() : null;
				// Cutter is offered only for names ending in '.mp3' in any case; a null name gives
				// a null extension and no Cutter row.
				if ("mp3".equalsIgnoreCase(ext)){
					instance.addItem("Cutter", null, 6, null, false);
				}
				// Move up appears only from index 2, so the row at index 1 never swaps with index
				// 0. Move down appears for every row but the last, and keyPressed relies on both
				// checks for its index bounds.
				if (instance.playlist.getSelectedIndex() > 1) {
					instance.addItem("Move up", null, 4, null, false);
				}
				if (instance.playlist.getSelectedIndex() < instance.playlist.items().size() - 1) {
					instance.addItem("Move down", null, 5, null, false);
				}
				instance.addItem("Remove from playlist", null, 2, null, false);
				instance.addItem("Refresh", null, 3, null, false);
				instance.addItem("Cancel", null, 0, null, false);
			break;
		}



		instance.layoutItems();
		instance.setSelectedIndex(0);
		return instance;
	}

	protected final void keyPressed(int keyCode) {
		int action=getGameAction(keyCode);
		if (keyCode == -5 || keyCode == -6 || keyCode == -10) {
			switch (selectedType()) {
				case 0:
				break;
				case 1:
				case 3:
				case 6:
					NowPlayingScreen player = NowPlayingScreen.getInstance();
					// The chosen row becomes the current one before playback starts.
					playlist.setCurrentIndex(playlist.getSelectedIndex());
					if (selectedType() == 6) {
						CutterScreen cutterScreen=CutterScreen.open( player);
						midlet.setCurrentIndex(3);
						midlet.showScreen(cutterScreen);
					} else {
						midlet.setCurrentIndex(0);
						midlet.showScreen(player);
					}
					// Action 3 "Refresh" replays with the second flag set; action 6 opens the
					// cutter on the player. Loading starts once the screen is shown, so an error
					// screen from the loader stays on top.
					player.playPath((String) playlist.selectedPath(), selectedType() == 3,true,playlist.getSelectedItem().isActive());
					return;

				// Example: selected row 3 swaps with row 2, and the selection follows to 2.
				case 4: {
					int selected = playlist.getSelectedIndex();
					Vector list = playlist.items();
					LyricEntry tempEntry = (LyricEntry) list.elementAt(selected);
					list.setElementAt(list.elementAt(selected - 1), selected);
					list.setElementAt(tempEntry, selected - 1);
					playlist.setSelectedIndex(selected - 1);
					playlist.layoutItems();
				break;
				}
				// Mirrors move up; selected + 1 exists because Move down is never offered on the
				// last row.
				case 5: {
					int selected = playlist.getSelectedIndex();
					Vector list = playlist.items();
					LyricEntry tempEntry = (LyricEntry) list.elementAt(selected);
					list.setElementAt(list.elementAt(selected + 1), selected);
					list.setElementAt(tempEntry, selected + 1);
					playlist.setSelectedIndex(selected + 1);
					playlist.layoutItems();
				break;
				}
				case 2:
					playlist.removeItem(playlist.getSelectedIndex());
					// The current entry keeps its place: a row removed before it, or the removed
					// last row, moves it back by one.
					if (playlist.getSelectedIndex() < playlist.getCurrentIndex() || playlist.getCurrentIndex() >= playlist.size()) {
						// Example: with current 3, removing row 1 leaves current at 2.
						playlist.setCurrentIndex(playlist.getCurrentIndex() - 1);
					}
					playlist.layoutItems();
				break;
				default:
					// Unknown codes leave this menu on screen.
					return;
			}
			// After any change the playlist keeps its selection when it is shown again.
			playlist.skipNextRefresh(true);
			midlet.showScreen(playlist);
		} else if (keyCode == -7 || action == LEFT || action == RIGHT || keyCode == KEY_POUND || keyCode == -11 || keyCode == -8) {
			playlist.skipNextRefresh(true);
			midlet.showScreen(playlist);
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

	protected PlaylistItemMenu() {
		super("Options");
		softKeysMode=true;
	}

	private Playlist playlist;

	private static PlaylistItemMenu instance;

}
