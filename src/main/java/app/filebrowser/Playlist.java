/*
 * Keeps one on-screen playlist whose row 0 is a fixed "+ Add Media" entry and whose later rows are
 * media URIs, persisted in RMS record stores. loadPlaylist and savePlaylist share one record
 * layout: byte 0 holds the row position, byte 1 the active flag and the rest the URI text. Each
 * named playlist gets its own store, and the names are kept one record each in "$playlistNames$",
 * which savePlaylistNames rewrites whole. nextItem and shufflePlaylist move currentIndex, which
 * getInstance and onShow put back as the selection.
 */
package app.filebrowser;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import app.model.LyricEntry;
import app.player.MenuCanvas;
import app.player.NowPlayingScreen;
import app.ui.RecordByteComparator;

public final class Playlist extends MenuCanvas {

	private static Playlist instance;
	private int currentIndex;
	/**
	 * One-shot flag: the next onShow clears it instead of reselecting currentIndex, so a selection
	 * made just before the screen is shown survives.
	 */
	private boolean suppressRefresh = false;
	private Vector playlistNames;

	public final Vector getPlaylistNames() {
		return playlistNames;
	}

	protected Playlist() {
		super("Playlist");
		loadPlaylist(null);

		// Load names of playlists
		RecordStore rs = null;
		// Created before the store is opened, so it stays non-null, possibly empty, when reading
		// fails and the exception is swallowed.
		playlistNames = new Vector();
		try {
			rs = RecordStore.openRecordStore("$playlistNames$", true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				byte[] b = re.nextRecord();
				playlistNames.addElement(new String(b));
			}

		} catch (final Exception e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (final Exception e) {
				}
			}
		}
	}

	/**
	 * A null name loads the default "$playlist$" store, and a store that does not exist is created
	 * empty. The rows are cleared and the add row is re-added first, which keeps it at row 0.
	 */
	public final void loadPlaylist(final String name) {
		String playlistName = name;
		if (playlistName == null) {
			playlistName = "$playlist$";
		}

		clearItems();
		addEntry("+ Add Media", null, -1, "/icons/settings.jpg", false);
		// Load the saved records

		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(playlistName, true);
			final RecordEnumeration re = rs.enumerateRecords(null,
					new RecordByteComparator(), false);
			while (re.hasNextElement()) {
				final byte[] b = re.nextRecord();
				// first two bytes hold the position and the active flag
				final String uri = new String(b).substring(2);
				// For a URI such as "/music/a.mp3" the title becomes "a.mp3".
				final String title = uri
						.substring(uri.lastIndexOf('/') + 1);
				// Type is 0 when getFileType reports 1 and 1 otherwise; the row is active when
				// byte 1 equals 1.
				addEntry(title, uri, (FileBrowser.getFileType(uri) == 1) ? 0
						: 1, null, b[1] == 1);
			}

		} catch (final Exception e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (final Exception e) {
				}
			}
		}
		layoutItems();

		// Unless the default literal was used, the loaded playlist is selected and played from row
		// 0, and suppressRefresh stops the next onShow from moving the cursor.
		if (playlistName != "$playlist$") {
			final NowPlayingScreen player = NowPlayingScreen.getInstance();
			currentIndex = 0;
			setSelectedIndex(0);
			suppressRefresh = true;
			player.playIndex(0, false);
		}
	}

	public static synchronized Playlist getInstance() {
		if (instance == null) {
			instance = new Playlist();
		}
		instance.setSelectedIndex(instance.currentIndex);

		return instance;
	}

	protected final void paint(final Graphics g) {
		super.paint(g);
		drawStatus(g);
	}

	public final void onShow() {
		super.onShow();
		if (!suppressRefresh) {
			setSelectedIndex(currentIndex);
			repaint();
			serviceRepaints();
		} else {
			suppressRefresh = false;
		}
	}

	protected final void keyPressed(final int keyCode) {
		// For these three key codes, row 0 opens the file browser at its root and any other row
		// opens the item menu; other keys get the default list handling.
		if (keyCode == -5 || keyCode == -6 || keyCode == -10) {
			if (getSelectedIndex() == 0) {
				final FileBrowser fb = FileBrowser.getInstance();
				fb.loadRoot();
				midlet.setCurrentIndex(4);
				midlet.showScreen(fb);
			} else {
				final PlaylistItemMenu userMenu = PlaylistItemMenu.show(instance);
				midlet.showScreen(userMenu);
			}
			repaint();
			serviceRepaints();
		} else {
			super.keyPressed(keyCode);
		}
	}

	protected final void pointerPressed(final int x, final int y) {
		super.pointerPressed(x, y);
	}

	public final void addEntry(final String title, final Object data,
			final int type, final String iconPath, final boolean active) {
		// Rows for which isDuplicate(data) is true are dropped without notice.
		if (!isDuplicate(data)) {
			super.addItem(title, data, type, iconPath, active);
		}
	}

	/**
	 * Direction 1 moves forward and 2 backward. Returns null when only the add row exists, or when
	 * repeat is 0 and the move would pass the last row or go before row 1. Otherwise moves wrap
	 * around row 0: with rows 0..3 at row 3 going forward, the result is row 1. Any other
	 * direction keeps the cursor unless it is on row 0, which steps to row 1.
	 */
	public final Object nextItem(final int navigationDirection) {
		final byte repeatIndex = Settings.getInstance().getRepeatIndex();
		if (size() <= 1) {
			return null;
		}

		int index = getSelectedIndex();
		if ((repeatIndex == 0 && navigationDirection == 1 && index == size() - 1)
				|| (repeatIndex == 0 && navigationDirection == 2 && index <= 1)) {
			return null;
		}

		if (navigationDirection == 1
				|| (index == 0 && navigationDirection != 2)) {
			if (index == size() - 1) {
				index = 1;
				setSelectedIndex(index);
			} else {
				setSelectedIndex(++index);
			}
		}
		if (navigationDirection == 2) {
			if (index <= 1) {
				index = size() - 1;
				setSelectedIndex(index);
			} else {
				setSelectedIndex(--index);
			}
		}

		currentIndex = getSelectedIndex();
		return getSelectedItem();
	}

	public final int getCurrentIndex() {
		return currentIndex;

	}

	public final void setCurrentIndex(final int currentIndex) {
		if (currentIndex < size() && currentIndex >= 0) {
			this.currentIndex = currentIndex;
		}
	}

	/**
	 * A null name writes the default store silently and skips both checks; a named save needs at
	 * least one media row and a name not yet in playlistNames.
	 */
	public final void savePlaylist(final String playlistName) {
		final String name;
		if (playlistName == null) {
			name = "$playlist$";
		} else if (size() == 1) {
			lyricsOverlay.setMessage("No media to save.");
			return;
		} else if (playlistNames != null && playlistNames.contains(playlistName)) {
			lyricsOverlay.setMessage("Playlist already exists.");
			return;
		} else {
			name = playlistName;
		}

		final Vector itemsVector = items();

		RecordStore rs = null;
		// Deleting first makes the save replace the old records; when the store does not exist,
		// delete throws and the exception is ignored.
		try {
			RecordStore.deleteRecordStore(name);
			rs = RecordStore.openRecordStore(name, true);
		} catch (final Exception e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (final Exception e1) {
				}
			}
		}
		if (itemsVector.size() <= 1) {
			return;
		}
		try {
			rs = RecordStore.openRecordStore(name, true);
			// Row 0 is never stored. The two spaces reserve the prefix bytes, which are then
			// overwritten; for example, row 3, active, starts with bytes 3 and 1.
			for (int i = 1; i < itemsVector.size(); i++) {
				final byte[] b = ("  " + ((LyricEntry) itemsVector
						.elementAt(i)).getValue()).getBytes();
				b[0] = (byte) i;
				b[1] = (byte) (((LyricEntry) itemsVector.elementAt(i))
						.isActive() ? 1 : 0);
				rs.addRecord(b, 0, b.length);
			}
		} catch (final Exception e) {
			// A playlist whose records could not be written is not listed or reported as saved.
			lyricsOverlay.setMessage("Unable to save playlist.");
			return;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (final Exception e1) {
				}
			}
		}
		if (!"$playlist$".equals(name)) {
			playlistNames.addElement(name);
			savePlaylistNames();
			lyricsOverlay.setMessage("Playlist saved: " + name);
		}

	}

	private void savePlaylistNames() {

		if (playlistNames == null) {
			return;
		}

		RecordStore rs = null;
		try {
			RecordStore.deleteRecordStore("$playlistNames$");
			rs = RecordStore.openRecordStore("$playlistNames$", true);
		} catch (final Exception e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (final Exception e1) {
				}
			}
		}
		if (playlistNames.size() <= 0) {
			return;
		}
		try {
			rs = RecordStore.openRecordStore("$playlistNames$", true);
			for (int i = 0; i < playlistNames.size(); i++) {

				final byte[] nameBytes = playlistNames.elementAt(i).toString().getBytes();
				rs.addRecord(nameBytes, 0, nameBytes.length);
			}

		} catch (final Exception e) {
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (final Exception e1) {
				}
			}
		}

	}

	public final void skipNextRefresh(final boolean skip) {
		suppressRefresh = true;
	}

	/**
	 * The name is removed and the names store rewritten even when the store calls throw.
	 */
	public final void deletePlaylist(final String name) {
		RecordStore rs = null;
		try {
			RecordStore.deleteRecordStore(name);
			rs = RecordStore.openRecordStore(name, true);
		} catch (final Exception e) {
			playlistNames.removeElement(name);
			savePlaylistNames();
			return;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (final Exception e1) {
				}
			}

		}

		playlistNames.removeElement(name);
		savePlaylistNames();

	}

	/**
	 * Swaps each media row i with a random row in 1..size()-1 (1, 2 or 3 for four rows), so row 0
	 * stays put, and moves currentIndex and the cursor along with the current track.
	 */
	public final void shufflePlaylist() {

		if (size() <= 1) {
			return;
		}
		final Random randomNG = new Random();
		final Vector itemsVector = items();

		for (int i = 1; i < size(); i++) {
			final LyricEntry temp = (LyricEntry) itemsVector.elementAt(i);
			final int loc = randomNG.nextInt(size() - 1) + 1;

			itemsVector.setElementAt(itemsVector.elementAt(loc), i);
			itemsVector.setElementAt(temp, loc);

			if (currentIndex == i) {
				setSelectedIndex(loc);
				currentIndex = loc;
			} else if (currentIndex == loc) {
				setSelectedIndex(i);
				currentIndex = i;
			}
		}
		layoutItems();

	}

}
