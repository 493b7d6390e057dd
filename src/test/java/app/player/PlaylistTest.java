/*
 * Works the playlist's item menu, saved playlists and shuffle by pressing keys on the playlist and
 * settings screens. The setup adds three 20-second entries below the Add Media row at row 0.
 * menuOf opens a row's item menu, and pick runs an action on it. show(2, ...) and show(5, ...)
 * open the playlist and settings screens by their place in the screen cycle. All tests share one
 * playlist, so the first test restores the entries it moves or removes.
 */
package app.player;

import static app.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Emulator;
import app.filebrowser.Playlist;
import app.filebrowser.PlaylistItemMenu;
import app.filebrowser.PlaylistMenu;
import app.filebrowser.Settings;
import app.model.LyricEntry;
import app.playlist.SavePlaylistScreen;

public class PlaylistTest {
	private static Playlist playlist;

	@BeforeClass
	public static void startWithThreeEntries() throws Exception {
		String a = card("music/a.wav", wav(20));
		String b = card("music/b.wav", wav(20));
		String c = card("music/c.wav", wav(20));
		Emulator.start();
		playlist = Playlist.getInstance();
		playlist.addEntry("a.wav", a, 0, null, false);
		playlist.addEntry("b.wav", b, 0, null, false);
		playlist.addEntry("c.wav", c, 0, null, false);
	}

	/** Shows the playlist and opens the item menu of a row. */
	private static String[] menuOf(int row) throws Exception {
		show(2, playlist);
		// The loop stops after 20 down presses, so it cannot spin forever when the row is never
		// reached.
		for (int i = 0; playlist.getSelectedIndex() != row && i < 20; i++) {
			key(DOWN);
		}
		key(FIRE);
		assertTrue(current() instanceof PlaylistItemMenu);
		return rows((MenuCanvas) current());
	}

	@Test
	public void theItemMenuMovesRemovesRefreshesAndCancels() throws Exception {
		// The first entry offers only Move down, and the last only Move up.
		assertArrayEquals(new String[] { "Play", "Move down", "Remove from playlist", "Refresh", "Cancel" }, menuOf(1));
		pick("Cancel");
		assertSame(playlist, current());
		assertArrayEquals(new String[] { "Play", "Move up", "Remove from playlist", "Refresh", "Cancel" }, menuOf(3));
		// rows[0] is the Add Media row and rows[1] to rows[3] are the three entries, kept as the
		// reference order.
		String[] rows = rows(playlist);
		pick("Move up");
		// Moving row 3 up swaps it with row 2, and the selection follows to row 2.
		assertArrayEquals(new String[] { rows[0], rows[1], rows[3], rows[2] }, rows(playlist));
		assertEquals(2, playlist.getSelectedIndex());
		menuOf(2);
		pick("Move down");
		// Moving it back down restores the reference order.
		assertArrayEquals(rows, rows(playlist));

		final NowPlayingScreen player = NowPlayingScreen.getInstance();
		menuOf(2);
		pick("Play");
		await("loaded", 3000, () -> rows[2].equals(player.getTitle()));
		final Object loaded = player.getPlayer();
		menuOf(2);
		pick("Refresh");
		// Refresh loads the entry again, so a new Player object replaces the old one.
		await("loaded again", 3000, () -> player.getPlayer() != loaded && rows[2].equals(player.getTitle()));
		key('5');

		menuOf(3);
		pick("Remove from playlist");
		assertArrayEquals(new String[] { rows[0], rows[1], rows[2] }, rows(playlist));
		// Removing the last row drops it, and adding it again at the end restores the order.
		playlist.addEntry(rows[3], "file:///c/music/" + rows[3], 0, null, false);

		menuOf(3);
		pick("Play");
		await("the last row loaded", 3000, () -> rows[3].equals(player.getTitle()));
		key('5');
		menuOf(1);
		pick("Remove from playlist");
		// With row 3 playing, removing row 1 shifts the current index from 3 to 2.
		assertEquals("the current entry is followed", 2, playlist.getCurrentIndex());
		menuOf(2);
		pick("Remove from playlist");
		// The current entry is now the last row, 2. Removing it moves the current index to the new
		// last row, 1.
		assertEquals("the current last row removed", 1, playlist.getCurrentIndex());
		// Removing the last entry and adding all three back restores the original entries in their
		// original order.
		playlist.removeItem(1);
		for (int i = 1; i < 4; i++) {
			playlist.addEntry(rows[i], "file:///c/music/" + rows[i], 0, null, false);
		}
	}

	/** Types "omx0": three taps of 6, a pause that ends the cycle, 6 again, x from a keyboard, 0. */
	private static void typeTheName() {
		key('6');
		key('6');
		key('6');
		pause(1200);
		key('6');
		key('x');
		key('0');
	}

	@Test
	public void playlistsAreSavedUnderANameLoadedAndDeleted() throws Exception {
		Settings settings = Settings.getInstance();
		show(5, settings);
		pick("Save current Playlist");
		assertTrue(current() instanceof SavePlaylistScreen);
		// Soft left with an empty name refuses to save and stays on the input screen.
		key(SOFT_LEFT);
		awaitMessage("Please enter playlist name.");
		assertTrue(current() instanceof SavePlaylistScreen);
		typeTheName();
		// The 1 is typed and then erased by key code -8, as the buffer check shows.
		key('1');
		key(-8);
		assertEquals("omx0", MultiTapTextInput.inputBuffer.toString());
		key(SOFT_LEFT);
		awaitMessage("Playlist saved: omx0");
		assertSame(settings, current());
		String[] rows = rows(settings);
		// The saved name is listed last, right under the Available Playlists title.
		assertEquals(Arrays.asList("Available Playlists", "omx0"), Arrays.asList(rows).subList(rows.length - 2, rows.length));

		pick("Save current Playlist");
		// Saving the same name again is refused.
		typeTheName();
		key(SOFT_LEFT);
		awaitMessage("Playlist already exists.");

		// The rows are copied before loading. Playing row 2 first shows that loading replaces what
		// is playing with the first saved entry.
		final String[] saved = rows(playlist);
		menuOf(2);
		pick("Play");
		show(5, settings);
		pick("omx0");
		assertTrue(current() instanceof PlaylistMenu);
		pick("Load");
		assertSame(playlist, current());
		assertArrayEquals(saved, rows(playlist));
		await("the first entry loaded", 3000, () -> saved[1].equals(NowPlayingScreen.getInstance().getTitle()));

		show(5, settings);
		pick("Clear current Playlist");
		assertSame(playlist, current());
		// Clearing leaves only the Add Media row, and pressing FIRE on it opens the file browser.
		assertArrayEquals(new String[] { "+ Add Media" }, rows(playlist));
		key(FIRE);
		assertSame("the only row adds media", app.filebrowser.FileBrowser.getInstance(), current());
		show(5, settings);
		pick("Save current Playlist");
		// A name is typed here, so the refusal comes from the empty playlist, not from an empty
		// name.
		key('7');
		key(SOFT_LEFT);
		awaitMessage("No media to save.");

		show(5, settings);
		pick("omx0");
		pick("Delete");
		awaitMessage("Playlist deleted");
		assertSame(settings, current());
		// Deleting removes the name from the settings rows.
		assertFalse(Arrays.asList(rows(settings)).contains("omx0"));
	}

	@Test
	public void shuffleReordersTheMediaAndTheCurrentEntryFollows() throws Exception {
		menuOf(2);
		pick("Play");
		// Keeps the value of the playing entry so it can be found again after the shuffle.
		Object current = ((LyricEntry) playlist.items().elementAt(2)).getValue();
		HashSet before = new HashSet(playlist.items());
		show(5, Settings.getInstance());
		pick("Shuffle Playlist");
		assertSame(playlist, current());
		assertEquals("+ Add Media", rows(playlist)[0]);
		// Shuffling keeps the same entries in some new order, and the current index still points
		// at the playing one.
		assertEquals(before, new HashSet(playlist.items()));
		assertEquals(current, ((LyricEntry) playlist.items().elementAt(playlist.getCurrentIndex())).getValue());
	}
}
