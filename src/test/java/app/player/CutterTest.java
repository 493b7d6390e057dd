/*
 * Loads an MP3 through the playlist into the cutter screen and checks its mark in and mark out
 * messages. First, with nothing loaded, a tap on the cutter's bar must leave the screen still
 * answering keys.
 */
package app.player;

import static app.Emulator.*;
import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.Emulator;
import app.filebrowser.FileBrowser;
import app.filebrowser.Playlist;
import app.model.LyricEntry;
import app.ui.LyricScroller;
import app.view.BaseCanvas;

public class CutterTest {
	@Test
	public void theCutterPlaysAnMp3AndMarksItsCut() throws Exception {
		InputStream in = CutterTest.class.getResourceAsStream("/tone.mp3");
		byte[] mp3 = new byte[in.available()];
		in.read(mp3);
		String url = card("music/tone.mp3", mp3);
		Emulator.start();
		final NowPlayingScreen player = NowPlayingScreen.getInstance();
		final CutterScreen cutter = CutterScreen.open(player);
		show(3, cutter);
		// The tap is at half the width. It sits above the footer font, a 10-pixel margin and the
		// message backdrop, which the test takes as the bar.
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(cutter.getWidth() / 2,
				cutter.getHeight() - BaseCanvas.getFont().getHeight() - 10 - LyricScroller.getInstance().getBackdrop().getHeight());
		key(RIGHT);
		// RIGHT moving on to the browser shows that the tap left the screen working.
		await("a tap on the bar with nothing loaded is handled", 3000, () -> current() instanceof FileBrowser);
		Playlist.getInstance().addEntry("tone.mp3", url, 0, null, false);
		Playlist.getInstance().addEntry("song.wav", card("music/song.wav", wav(1)), 0, null, false);
		BaseCanvas.getMidlet().showScreen(Playlist.getInstance());
		// Rows are the add row, tone.mp3 and song.wav; two DOWNs reach song.wav and FIRE opens its
		// item menu.
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertEquals("no cutter for other media", "Move up", ((LyricEntry) ((MenuCanvas) current()).items().elementAt(1)).getKey());
		// Back to the playlist, up to tone.mp3, then its menu's second row opens the cutter at
		// index 3.
		key(SOFT_RIGHT);
		key(UP);
		key(FIRE);
		key(DOWN);
		key(FIRE);
		assertSame(cutter, current());
		assertEquals(3, BaseCanvas.getMidlet().getCurrentIndex());
		await("tone.mp3 playing", 3000, () -> "tone.mp3".equals(player.getTitle()) && player.getPlayer().getState() == Player.STARTED);
		// The duration is in microseconds, so 3 means 3 seconds.
		assertEquals("the duration decoded from the MP3", 3, player.getPlayer().getDuration() / 1000000);

		// '2' and FIRE set mark in. UP and FIRE are refused because mark out would not exceed mark
		// in. '3' and FIRE set mark out, and a last UP and FIRE bring the demo's save message.
		key('2');
		key(FIRE);
		awaitMessage("Marked in");
		key(UP);
		key(FIRE);
		awaitMessage("Mark out must be greater than markin.");
		key('3');
		key(FIRE);
		awaitMessage("Marked out");
		key(UP);
		key(FIRE);
		awaitMessage("Save functionality not available in demo version. Buy full version from www.store.example.");
	}
}
