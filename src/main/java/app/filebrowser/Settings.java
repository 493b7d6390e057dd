/*
 * Builds the settings menu from a fixed run of rows: a title, then theme, start-mode, play-mode
 * and playlist-action groups, each led by a header and split by blank rows. The saved playlist
 * names taken from Playlist follow after that run. Theme, mode and repeat choices are stored as
 * indexes into the name arrays and shown by a tick icon on the chosen row. refreshMenu, onShow,
 * keyPressed and onSelect find rows by sums of the array lengths plus fixed offsets, so the row
 * layout and those sums must change together. Playlist reads getRepeatIndex when it picks the next
 * track.
 */
package app.filebrowser;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.view.BaseCanvas;
import app.player.MenuCanvas;
import app.player.MultiTapTextInput;
import app.player.TextScreen;
import app.playlist.SavePlaylistScreen;
import app.ui.Theme;

public final class Settings extends MenuCanvas {

	private static Settings instance;
	private byte themeIndex = 0;
	private byte modeIndex = 0;
	private byte repeatIndex = 2;
	// 0 = no repeat, 1 = repeat track, 2 = repeat all

	private static String[] themeNames = { "Blue theme", "Orange theme",
		"Pink theme", "Black theme" };
	private static String[] modeNames = { "Media Player", "File Explorer" };
	private static String[] repeatNames = { "No repeat", "Repeat track",
	"Repeat all" };
	private static String[] playlistActions = { "Save current Playlist",
		"Clear current Playlist", "Shuffle Playlist" };
	
	/**
	 * Set once the three ticks have been placed, so onShow places them only on its first run.
	 */
	private boolean initialized = false;

	protected Settings() {
		super("Setting");
		softKeysMode = true;
		rightLabel = "";
		clearItems();

		// With the current arrays the fixed rows are 0 title, 1 theme header, 2-5 themes, 6 blank,
		// 7 mode header, 8-9 modes, 10 blank, 11 play-mode header, 12-14 repeat options, 15 blank,
		// 16 playlist header and 17-19 actions; the 8 in the sums counts the non-option rows.
		addItem("Settings:", null, -1, "/icons/settings.jpg", false);
		addItem("Select Theme", null, -1, "/icons/settings.jpg", false);
		for (int i = 0; i < themeNames.length; i++) {
			addItem(themeNames[i], null, -1, null, false);
		}
		addItem("", null, -1, null, false);// empty
		addItem("Start app in mode", null, -1, "/icons/settings.jpg", false);
		for (int i = 0; i < modeNames.length; i++) {
			addItem(modeNames[i], null, -1, null, false);
		}
		addItem("", null, -1, null, false);
		addItem("Play mode", null, -1, "/icons/settings.jpg", false);
		for (int i = 0; i < repeatNames.length; i++) {
			addItem(repeatNames[i], null, -1, null, false);
		}
		addItem("", null, -1, null, false);
		addItem("Current Playlist", null, -1, "/icons/settings.jpg", false);
		for (int i = 0; i < playlistActions.length; i++) {
			addItem(playlistActions[i], null, -1, null, false);
		}

		refreshMenu();
		layoutItems();
	}

	/**
	 * Every row after the fixed run (20 rows with the current arrays) is removed by deleting at
	 * that index repeatedly. A blank row, a header and one row per saved name are then appended
	 * from row 22 on, so repeated calls do not pile up names.
	 */
	public final void refreshMenu() {
		// Remove previously loaded playlists
		if (size() > themeNames.length + modeNames.length
				+ playlistActions.length + repeatNames.length + 8) {
			final int noToRemove = size() - themeNames.length
			- modeNames.length - playlistActions.length
			- repeatNames.length - 8;
			for (int j = 0; j < noToRemove; j++) {
				removeItem(themeNames.length + modeNames.length
						+ playlistActions.length + repeatNames.length + 8);
			}
		}

		final Playlist playlist = Playlist.getInstance();

		// Show available playlist names.
		if (playlist.getPlaylistNames() != null
				&& playlist.getPlaylistNames().size() > 0) {
			addItem("", null, -1, null, false);
			addItem("Available Playlists", null, -1, "/icons/settings.jpg",
					false);

			for (int i = 0; i < playlist.getPlaylistNames().size(); i++) {
				addItem((String) playlist.getPlaylistNames().elementAt(i),
						null, -1, null, false);
			}
		}
		// Removing rows can leave the cursor past the end, so it is clamped to the last row.
		if (this.getSelectedIndex() >= size()) {
			this.setSelectedIndex(size() - 1);
		}
	}

	public static synchronized Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

	protected final void paint(final Graphics g) {
		super.paint(g);
		drawStatus(g);
	}

	public final void onShow() {
		super.onShow();

		if (!initialized) {
			// Ticks the saved choices in repeat, mode, theme order. For example, repeatIndex 2
			// ticks row 14, modeIndex 0 ticks row 8 and themeIndex 0 ticks row 2, and the cursor
			// ends on the theme row.
			setSelectedIndex(themeNames.length + modeNames.length + repeatIndex
					+ 6);
			setMarked(true);
			instance.setSelectedIndex(themeNames.length + instance.modeIndex
					+ 4);
			setMarked(true);

			instance.setSelectedIndex(instance.themeIndex + 2);
			setMarked(true);
			initialized = true;
		}
	}

	protected final void keyPressed(final int keyCode) {
		if (keyCode == -5 || keyCode == -6 || keyCode == -10) {

			// The name count is read before any action runs, so the playlist-row range below
			// matches the rows now on screen.
			int prevPlaylistsSize = 0;
			final Vector namesVector = Playlist.getInstance().getPlaylistNames();

			if (namesVector != null) {
				prevPlaylistsSize = namesVector.size();
			}

			// Change theme
			if (getSelectedIndex() - 2 != themeIndex && getSelectedIndex() >= 2
					&& getSelectedIndex() < themeNames.length + 2) {
				// Like the mode and repeat branches, this runs only on a row in its group other
				// than the chosen one; the old index is kept so its row can be unticked.
				final byte currentThemeIndex = themeIndex;
				final Theme theme = Theme.getInstance();

				themeIndex = (byte) (getSelectedIndex() - 2);
				theme.loadTheme(themeIndex);

				// Rebuild background for all screens

				BaseCanvas.rebuildBackground(true);
				// These rebuilds and the per-screen relayout come after loadTheme, so they run
				// with the new theme loaded.
				MenuCanvas.invalidateAll(true);
				MultiTapTextInput.buildKeyboardImage(true);
				lyricsOverlay.createBackdrop();

				for (int i = 0; i < screens.size(); i++) {
					if (screens.elementAt(i) instanceof MenuCanvas) {
						((MenuCanvas) screens.elementAt(i)).layoutItems();
					} else if (screens.elementAt(i) instanceof TextScreen) {
						((TextScreen) screens.elementAt(i)).update();
					}
				}

				// setMarked acts on the selected row, so the cursor visits the old row to untick
				// it, then the new row, where it stays.
				setSelectedIndex(currentThemeIndex + 2);
				setMarked(false);
				// mark new item
				setSelectedIndex(themeIndex + 2);
				setMarked(true);

			} else if (getSelectedIndex() - 4 - themeNames.length != modeIndex
					&& getSelectedIndex() >= 4 + themeNames.length
					&& getSelectedIndex() < themeNames.length + modeNames.length
					+ 4) {
				final byte prevMode = modeIndex;
				modeIndex = (byte) (getSelectedIndex() - 4 - themeNames.length);

				setSelectedIndex(prevMode + 4 + themeNames.length);
				setMarked(false);
				// mark new item
				setSelectedIndex(modeIndex + 4 + themeNames.length);
				setMarked(true);

			} else if (getSelectedIndex() - 6 - themeNames.length
					- modeNames.length != repeatIndex
					&& getSelectedIndex() >= 6 + themeNames.length
					+ modeNames.length
					&& getSelectedIndex() < themeNames.length + modeNames.length
					+ repeatNames.length + 6) {
				final byte prevRepeatIndex = repeatIndex;
				repeatIndex = (byte) (getSelectedIndex() - 6 - themeNames.length - modeNames.length);

				setSelectedIndex(prevRepeatIndex + 6 + themeNames.length
						+ modeNames.length);
				setMarked(false);
				// mark new item
				setSelectedIndex(repeatIndex + 6 + themeNames.length
						+ modeNames.length);
				setMarked(true);

			} else if (getSelectedIndex() == 8 + themeNames.length
					+ modeNames.length + repeatNames.length) {
				// With the current arrays, row 17 opens the save screen, row 18 empties the
				// playlist down to its add row and row 19 shuffles it; both of the latter then
				// show the playlist.
				final SavePlaylistScreen screen = SavePlaylistScreen.open(this);
				midlet.showScreen(screen);
			} else if (getSelectedIndex() == 9 + themeNames.length
					+ modeNames.length + repeatNames.length) {
				final Playlist playlist = Playlist.getInstance();

				// The count is taken once because size() shrinks as rows go, and removing at index
				// 1 each time keeps row 0.
				final int count = playlist.size() - 1;
				for (int i = 0; i < count; i++) {
					playlist.removeItem(1);
				}
				playlist.setCurrentIndex(0);
				playlist.layoutItems();

				midlet.setCurrentIndex(2);
				midlet.showScreen(playlist);
			} else if (getSelectedIndex() == 10 + themeNames.length
					+ modeNames.length + repeatNames.length) {
				final Playlist playlist = Playlist.getInstance();

				playlist.shufflePlaylist();
				midlet.setCurrentIndex(2);
				midlet.showScreen(playlist);

			} else if (getSelectedIndex() >= 10 + playlistActions.length
					+ themeNames.length + modeNames.length + repeatNames.length
					&& getSelectedIndex() < themeNames.length + modeNames.length
					+ repeatNames.length + prevPlaylistsSize
					+ playlistActions.length + 10) {
				// Rows from 22 up to 22 plus the earlier name count hold saved names and open the
				// playlist menu.
				final PlaylistMenu userMenu = PlaylistMenu.show(this);
				midlet.showScreen(userMenu);
			}
			refresh();
		} else {
			super.keyPressed(keyCode);
		}
	}

	protected final void pointerPressed(final int x, final int y) {
		super.pointerPressed(x, y);
	}

	public final byte getThemeIndex() {
		return themeIndex;
	}

	public final byte getModeIndex() {
		return modeIndex;
	}

	public final byte getRepeatIndex() {
		return repeatIndex;
	}

	/**
	 * Each setter ignores values outside its name array.
	 */
	public final void setThemeIndex(final byte theme) {
		if (theme < themeNames.length && theme >= 0) {
			themeIndex = theme;
		}
	}

	public final void setModeIndex(final byte mode) {
		if (mode < modeNames.length && mode >= 0) {
			modeIndex = mode;
		}
	}

	public final void setRepeatIndex(final byte repeat) {
		if (repeat < repeatNames.length && repeat >= 0) {
			repeatIndex = repeat;
		}
	}

	/**
	 * Rewrites the selected row of the singleton with the same name, path and type but with a tick
	 * icon or none, so callers select the target row first.
	 */
	private void setMarked(final boolean marked) {
		String markerImage = null;
		if (marked) {
			markerImage = "/icons/tick.jpg";
		}
		instance.replaceEntry(instance.selectedName(), instance
				.selectedPath(), instance.selectedType(), markerImage,
				false);
		layoutItems();
	}

	/**
	 * Moves the cursor off non-option rows. Row 1 jumps to the last row, rows 0, 6, 10, 15 and 20
	 * jump forward two, and rows 7, 11, 16 and 21 jump back two; so row 10 lands on 12 and row 16
	 * on 14.
	 */
	protected final void onSelect() {
		super.onSelect();
		if (getSelectedIndex() == 1) {
			setSelectedIndex(size() - 1);
		} else if (getSelectedIndex() == 0
				|| getSelectedIndex() == themeNames.length + 2
				|| getSelectedIndex() == themeNames.length + modeNames.length
				+ 4
				|| getSelectedIndex() == themeNames.length + modeNames.length
				+ playlistActions.length + 6
				|| getSelectedIndex() == themeNames.length + modeNames.length
				+ repeatNames.length + playlistActions.length + 8) {
			setSelectedIndex(getSelectedIndex() + 2);
		} else if (getSelectedIndex() == themeNames.length + 3
				|| getSelectedIndex() == themeNames.length + modeNames.length
				+ 5
				|| getSelectedIndex() == themeNames.length + modeNames.length
				+ playlistActions.length + 7
				|| getSelectedIndex() == themeNames.length + modeNames.length
				+ repeatNames.length + playlistActions.length + 9) {
			setSelectedIndex(getSelectedIndex() - 2);
		}
	}
	/**
	 * Makes onShow skip its first-run tick placement.
	 */
	public final void markInitialized(boolean value){
		initialized = true;
	}
}
