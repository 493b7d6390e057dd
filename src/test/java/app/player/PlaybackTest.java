/*
 * Drives the now playing screen through its number keys, its select menu and the end of a track,
 * checking the player's state and position after each step. Two entries are loaded: a 30-second
 * first.wav at row 1 and a 2-second second.wav at row 2. The player's clock runs only while
 * STARTED, so positions read after a stop or pause are exact seconds.
 */
package app.player;

import static app.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Emulator;
import app.view.BaseCanvas;
import app.filebrowser.Playlist;
import app.filebrowser.PlaylistItemMenu;
import app.filebrowser.Settings;
import app.ui.LyricScroller;

public class PlaybackTest {
	private static NowPlayingScreen player;

	@BeforeClass
	public static void startWithTwoEntries() throws Exception {
		String first = card("music/first.wav", wav(30));
		String second = card("music/second.wav", wav(2));
		Emulator.start();
		Playlist.getInstance().addEntry("first.wav", first, 0, null, false);
		Playlist.getInstance().addEntry("second.wav", second, 0, null, false);
		player = NowPlayingScreen.getInstance();
	}

	private static void awaitPlaying(final String title) throws Exception {
		await(title + " playing", 3000, () -> title.equals(player.getTitle()) && player.getPlayer().getState() == Player.STARTED);
	}

	private static long position() {
		return player.getPositionSeconds();
	}

	@Test
	public void playsAnEntryFromItsItemMenuAndTheKeysControlIt() throws Exception {
		Playlist playlist = Playlist.getInstance();
		BaseCanvas.getMidlet().showScreen(playlist);
		// Row 0 holds the Add Media row, so pressing down until row 1 is selected reaches
		// first.wav.
		while (playlist.getSelectedIndex() != 1) {
			key(DOWN);
		}
		key(FIRE);
		assertTrue(current() instanceof PlaylistItemMenu);
		// The second FIRE picks Play, the first row of the item menu.
		key(FIRE);
		awaitPlaying("first.wav");
		assertSame(player, current());
		assertEquals(0, BaseCanvas.getMidlet().getCurrentIndex());
		// Thirty seconds, in microseconds.
		assertEquals(30000000L, player.getPlayer().getDuration());

		// 5 stops, 2 starts and a second 2 pauses, leaving the player PREFETCHED with its clock
		// frozen.
		key('5');
		key('2');
		key('2');
		assertEquals(Player.PREFETCHED, player.getPlayer().getState());
		key('3');
		// Starting from 0: 3 moves forward 5 seconds to 5, 9 forward 10 to 15, 7 back 10 to 5, and
		// 1 back 5 to 0.
		assertEquals(5, position());
		key('9');
		assertEquals(15, position());
		key('7');
		assertEquals(5, position());
		key('1');
		assertEquals(0, position());
		// Held keys move less than pressed ones: held 3 and 9 together reach 3 seconds rather than
		// 15, and held 7 and 1 bring it back to 0.
		repeat('3');
		repeat('9');
		assertEquals(3, position());
		repeat('7');
		repeat('1');
		assertEquals(0, position());
		// Two presses of 8 give 7 and then 13.
		key('8');
		assertEquals(7, position());
		key('8');
		assertEquals(13, position());
		key('2');
		assertEquals(Player.STARTED, player.getPlayer().getState());
		// Stop also rewinds the position to 0.
		key('5');
		assertEquals(Player.PREFETCHED, player.getPlayer().getState());
		assertEquals(0, position());

		VolumeControl volume = (VolumeControl) player.getPlayer().getControl("VolumeControl");
		key('0');
		assertTrue(volume.isMuted());
		key('0');
		assertFalse(volume.isMuted());
		// Each down press lowers the level by 10, from 100 to 80. Three up presses would reach
		// 110, but the level stops at 100.
		key(DOWN);
		key(DOWN);
		assertEquals(80, volume.getLevel());
		key(UP);
		key(UP);
		key(UP);
		assertEquals(100, player.getVolume());

		// 6 moves to the next entry and 4 back to the previous one.
		key('6');
		await("next entry", 3000, () -> "second.wav".equals(player.getTitle()));
		key('4');
		await("previous entry", 3000, () -> "first.wav".equals(player.getTitle()));
	}

	@Test
	public void theSelectKeyOpensAMenuWithTheSameActions() throws Exception {
		playRow(1);
		awaitPlaying("first.wav");
		// The player is stopped first, so picking the Play/Pause row has something to start.
		key('5');
		key(FIRE);
		key(FIRE);
		assertEquals("Play/Pause is selected first", Player.STARTED, player.getPlayer().getState());
		key(FIRE);
		// One row below Play/Pause is 3-Forward. The position is read right after the start, so it
		// shows 5.
		key(DOWN);
		key(FIRE);
		assertEquals("3-Forward", 5, position());
		key(FIRE);
		// Two up presses land on the 5-Stop row.
		key(UP);
		key(UP);
		key(FIRE);
		assertEquals("5-Stop", Player.PREFETCHED, player.getPlayer().getState());
		assertEquals(0, position());
		key(FIRE);
		// Soft right closes the menu without acting, so the following 3 reaches the player and
		// moves the stopped position from 0 to 5.
		key(SOFT_RIGHT);
		key('3');
		assertEquals("the menu closed without acting", 5, position());
	}

	@Test
	public void theEndOfATrackMovesOnByThePlayMode() throws Exception {
		final Vector events = new Vector();
		// Repeat index 1 plays the same track again when it ends.
		Settings.getInstance().setRepeatIndex((byte) 1);
		playRow(2);
		awaitPlaying("second.wav");
		player.getPlayer().addPlayerListener(new PlayerListener() {
			public void playerUpdate(Player source, String event, Object data) {
				events.addElement(event);
			}
		});
		// Looks for a started event after the first endOfMedia. Before any endOfMedia the search
		// begins at 0, and a started event at index 0 fails the > 0 check.
		await("the same track again", 4000, () -> events.indexOf("started", Math.max(0, events.indexOf("endOfMedia"))) > 0);
		assertEquals("second.wav", player.getTitle());

		// Repeat index 2 wraps from the last entry to the first.
		Settings.getInstance().setRepeatIndex((byte) 2);
		await("the first track after the last", 4000, () -> "first.wav".equals(player.getTitle()));
		awaitPlaying("first.wav");

		// Repeat index 0 stops after the last entry: the player ends PREFETCHED, the title stays
		// and the ticker shows its add-music message.
		Settings.getInstance().setRepeatIndex((byte) 0);
		playRow(2);
		awaitPlaying("second.wav");
		await("a stop after the last track", 4000, () -> player.getPlayer().getState() == Player.PREFETCHED);
		// The pause shows that nothing starts again afterwards.
		pause(500);
		assertEquals("second.wav", player.getTitle());
		assertEquals(Player.PREFETCHED, player.getPlayer().getState());
		assertEquals("Please add music to the playlist. Use Left/Right keys.", LyricScroller.getInstance().getMessage());
	}
}
