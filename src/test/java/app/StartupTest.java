/*
 * Starts the MIDlet on fresh in-memory record stores and checks where it lands after the splash.
 * It then checks that one band of the now-playing screen is a single background colour. Last, it
 * checks that a pause and resume keep the shown screen and its index.
 */
package app;

import static app.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.filebrowser.Playlist;
import app.model.LyricEntry;
import app.player.NowPlayingScreen;
import app.screens.AboutScreen;
import app.view.BaseCanvas;
import midlet.LyricsReaderMIDlet;

public class StartupTest {
	@Test
	public void anEmptyPlaylistOpensOnThePlaylistScreenAfterTheSplash() throws Exception {
		LyricsReaderMIDlet midlet = start();
		await("the playlist screen", 3000, () -> current() == Playlist.getInstance());
		assertEquals(2, midlet.getCurrentIndex());
		// An empty playlist still holds one row, the add action checked next.
		assertEquals(1, Playlist.getInstance().size());
		assertEquals("+ Add Media", ((LyricEntry) Playlist.getInstance().items().elementAt(0)).getKey());

		show(0, NowPlayingScreen.getInstance());
		int width = current().getWidth();
		int[] pixels = screen();
		// The band is 14 pixel rows starting just under the header, over the right quarter of the
		// width; with font height 10 that is rows 16 to 29. Each pixel must equal the one at x =
		// width * 3 / 4 on its row.
		for (int y = BaseCanvas.getFont().getHeight() + 6; y < BaseCanvas.getFont().getHeight() + 20; y++) {
			for (int x = width * 3 / 4; x < width; x++) {
				assertEquals("background row " + y + " at " + x, pixels[y * width + width * 3 / 4], pixels[y * width + x]);
			}
		}

		show(6, AboutScreen.getInstance());
		// Calls the lifecycle methods directly, as the platform would around an interruption.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		pause(500);
		assertSame("a resume keeps the screen shown", AboutScreen.getInstance(), current());
		assertEquals(6, midlet.getCurrentIndex());
	}
}
