/*
 * Plays playlist entries whose lyric files sit beside them on the card and checks what the lyrics
 * screen and the ticker show. The class setup writes every file and then adds five entries in a
 * fixed order, so playRow(1) to playRow(5) reach song, clip, plain, lost and gone. Each test
 * either stops playback with the 5 key or leaves the error screen, so the next test starts idle.
 */
package app.player;

import static app.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Emulator;
import app.filebrowser.Playlist;
import app.screens.ErrorScreen;
import app.screens.LyricsScreen;
import app.ui.LyricScroller;

public class LyricsTest {
	private static final String HINT = "Save <filename>.lrc or <filename>.srt in current directory and reload.";

	@BeforeClass
	public static void startWithMediaAndTheirLyrics() throws Exception {
		String song = card("music/song.wav", wav(8));
		// Only lines with a time tag are timed. The ar tag and the plain line are expected below
		// the timed line. The second line carries two tags, at 2 and 4 seconds.
		card("music/song.lrc", "[ar:Someone]\nuntimed line\n[00:01.00]first line\n[00:02.00][00:04.00]second line\n".getBytes());
		// These bytes are no audio stream, so the player reads no duration and its clock never
		// reaches an end of media.
		String clip = card("video/clip.3gp", "not decodable here".getBytes());
		card("video/clip.srt", "1\n00:00:01,000 --> 00:00:02,000\nHello\n\n2\n00:00:03,000 --> 00:00:04,000\nWorld\n".getBytes());
		String plain = card("music/plain.wav", wav(2));
		// This entry is marked as having lyrics, like song and clip, but no lost.lrc is written,
		// so the read fails.
		String lost = card("music/lost.wav", wav(2));
		Emulator.start();
		Playlist playlist = Playlist.getInstance();
		playlist.addEntry("song.wav", song, 0, null, true);
		playlist.addEntry("clip.3gp", clip, 1, null, true);
		playlist.addEntry("plain.wav", plain, 0, null, false);
		playlist.addEntry("lost.wav", lost, 0, null, true);
		// This entry points at a file that is never written to the card, so loading it fails.
		playlist.addEntry("gone.wav", "file:///c/music/gone.wav", 0, null, false);
	}

	private static String shown() {
		return ((TextScreen) LyricsScreen.getInstance()).text;
	}

	private static void awaitShown(final String text) throws Exception {
		await("\"" + text + "\" shown", 3000, () -> text.equals(shown()));
	}

	@Test
	public void anLrcBesideTheSongShowsItsUntimedLinesThenEachTimedLineAtItsSecond() throws Exception {
		playRow(1);
		// The current timed line comes first, then a blank line, then the untimed lines with the
		// tag's brackets dropped.
		awaitShown("first line\n\nar:Someone\nuntimed line\n");
		awaitShown("second line\n\nar:Someone\nuntimed line\n");
		key('5');
	}

	@Test
	public void anSrtBesideTheVideoShowsEachCueFromItsStartToItsEnd() throws Exception {
		final NowPlayingScreen player = NowPlayingScreen.getInstance();
		playRow(2);
		await("the video loaded", 3000, () -> "clip.3gp".equals(player.getTitle()));
		pause(1500);
		// Loading alone leaves the video PREFETCHED. The 2 key starts it and brings up the lyrics
		// screen.
		assertEquals("video is never started by itself", Player.PREFETCHED, player.getPlayer().getState());
		key('2');
		assertSame(LyricsScreen.getInstance(), current());
		awaitShown("Hello\n");
		// Each cue vanishes at its end time, so across seconds 1 to 4 the text goes Hello, empty,
		// World, empty.
		awaitShown("");
		awaitShown("World\n");
		awaitShown("");
		// With no known duration the clock has no end, so the player must still be STARTED well
		// after the last cue.
		pause(2500);
		assertEquals("the clock runs on after the last cue", Player.STARTED, player.getPlayer().getState());
		boolean ticking = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			ticking |= thread instanceof app.player2.PlaybackThread && thread.isAlive();
		}
		assertTrue("the playback ticker survives the end of the subtitles", ticking);
		key(FIRE);
		key('5');
	}

	@Test
	public void anEntryWithoutLyricsShowsTheHintAndAMissingFileIsReported() throws Exception {
		playRow(3);
		await("plain.wav", 3000, () -> "plain.wav".equals(NowPlayingScreen.getInstance().getTitle()));
		awaitShown(HINT);
		playRow(4);
		// lost.wav expects lyrics, so the failed read of its lrc is reported on the ticker while
		// the hint is still shown.
		await("the missing lyrics reported", 3000,
				() -> "Unable to read file:///c/music/lost.lrc".equals(LyricScroller.getInstance().getMessage()));
		awaitShown(HINT);
		key('5');
	}

	@Test
	public void unreadableMediaShowsTheErrorScreenAndAnyKeyReturns() throws Exception {
		playRow(5);
		await("the error screen", 3000, () -> current() instanceof ErrorScreen);
		assertEquals("Cannot read media!", ((TextScreen) current()).text);
		key('1');
		assertSame(NowPlayingScreen.getInstance(), current());
		// Leaving the error screen leaves no media path loaded.
		assertNull(NowPlayingScreen.getPath(NowPlayingScreen.getInstance()));
	}
}
