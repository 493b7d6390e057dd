/*
 * Checks that the state saved when '#' ends the MIDlet is read back by later starts, each in a JVM
 * of its own sharing one user.home on disk. The test builds a playlist and settings, plays a row,
 * presses keys, and ends the MIDlet with '#'. Each restart prints what it read, then overwrites
 * the stored start count and mode that the next restart reads.
 */
package app;

import static app.Emulator.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.media.Player;

import org.junit.Test;

import app.filebrowser.Playlist;
import app.filebrowser.Settings;
import app.player.NowPlayingScreen;

public class StateTest {
	/**
	 * Deletes depth first; listFiles gives null for a plain file, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	@Test
	public void poundSavesTheStateTheNextStartReadsBackUntilTheTenthStart() throws Exception {
		File home = new File("target/state-home");
		delete(home);
		// Puts the memory card and the record store files in a fresh folder; restart passes this
		// user.home on to the child JVMs.
		System.setProperty("user.home", home.getAbsolutePath());
		String first = card("music/first.wav", wav(30));
		String second = card("music/second.wav", wav(30));
		startOnFiles();
		Playlist.getInstance().addEntry("first.wav", first, 0, null, false);
		Playlist.getInstance().addEntry("second.wav", second, 0, null, false);
		Settings.getInstance().setThemeIndex((byte) 3);
		Settings.getInstance().setRepeatIndex((byte) 1);
		Settings.getInstance().setModeIndex((byte) 1);
		// Row 2 is second.wav, since row 0 of the playlist is the add row.
		playRow(2);
		final NowPlayingScreen player = NowPlayingScreen.getInstance();
		await("second.wav playing", 3000, () -> "second.wav".equals(player.getTitle()) && player.getPlayer().getState() == Player.STARTED);
		key('2');
		key('9');
		key(DOWN);
		key(DOWN);
		key('#');
		await("the MIDlet ended", 3000, () -> !(current() instanceof NowPlayingScreen));

		// The first restart reads what '#' saved, with the browser at index 4 and a position of 10
		// seconds. It then stores start count 9 and mode 0.
		assertEquals("FileBrowser index 4, volume 80, theme 3 e0e0e0, mode 1, repeat 1, rows 3, entry 2 second.wav at 10", restart(9, 0));
		// Mode 0 and start count 9, written by the previous restart, are read back here, and the
		// saved state is still restored.
		assertEquals("the ninth saved start still plays", "NowPlayingScreen index 0, volume 80, theme 3 e0e0e0, mode 0, repeat 1, rows 3, entry 2 second.wav at 10",
				restart(10, 0));
		// Once start count 10 is stored, the start opens the demo screen with index -1 instead of
		// the saved state.
		assertTrue(restart(10, 0).startsWith("DemoScreen index -1"));
	}
}
