package app;

import static app.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import app.filebrowser.Playlist;
import app.model.LyricEntry;
import midlet.LyricsReaderMIDlet;

public class StartupTest {
	@Test
	public void anEmptyPlaylistOpensOnThePlaylistScreenAfterTheSplash() throws Exception {
		LyricsReaderMIDlet midlet = start();
		await("the playlist screen", 3000, () -> current() == Playlist.getInstance());
		assertEquals(2, midlet.getCurrentIndex());
		assertEquals(1, Playlist.getInstance().size());
		assertEquals("+ Add Media", ((LyricEntry) Playlist.getInstance().items().elementAt(0)).getKey());
	}
}
