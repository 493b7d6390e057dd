/*
 * Checks three things: the settings rows, the left and right cycle through the seven screens with
 * its header marker, and the ticker's message lines. A row counts as ticked when its icon is
 * /icons/tick.jpg. The theme, mode and repeat choices always show three ticks, one in each group.
 */
package app.player;

import static app.Emulator.*;
import static org.junit.Assert.*;

import java.util.HashSet;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import app.Emulator;
import app.filebrowser.FileBrowser;
import app.filebrowser.Playlist;
import app.filebrowser.Settings;
import app.model.LyricEntry;
import app.screens.AboutScreen;
import app.screens.LyricsScreen;
import app.ui.LyricScroller;
import app.ui.ResourceStrings;
import app.ui.Theme;
import app.view.BaseCanvas;

public class SettingsTest {
	@BeforeClass
	public static void startTheMidlet() {
		Emulator.start();
	}

	/**
	 * Lists the ticked row indexes, each followed by a space, such as "2 8 14 ".
	 */
	private static String ticked(Settings settings) {
		StringBuffer rows = new StringBuffer();
		for (int i = 0; i < settings.size(); i++) {
			if ("/icons/tick.jpg".equals(((LyricEntry) settings.items().elementAt(i)).getIcon())) {
				rows.append(i).append(' ');
			}
		}
		return rows.toString();
	}

	@Test
	public void settingRowsTickTheChoiceAndUpDownSkipTheTitles() throws Exception {
		Settings settings = Settings.getInstance();
		show(5, settings);
		// One tick per group: theme at row 2, mode at row 8 and repeat at row 14.
		assertEquals("2 8 14 ", ticked(settings));
		assertEquals(2, settings.getSelectedIndex());
		// Up from the first choice wraps to the last row, so rows 0 and 1 are never selected.
		key(UP);
		assertEquals(settings.size() - 1, settings.getSelectedIndex());
		key(DOWN);
		assertEquals(2, settings.getSelectedIndex());

		key(DOWN);
		key(FIRE);
		// Row 3 is theme 1, so the tick moves from 2 to 3 and the colors change at once.
		assertEquals(1, settings.getThemeIndex());
		assertEquals(0xe07010, Theme.textColor);
		assertEquals("3 8 14 ", ticked(settings));
		int[] pixel = new int[1];
		((TextScreen) AboutScreen.getInstance()).background.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals("the other screens are drawn in the new theme", Theme.borderColor, pixel[0] & 0xffffff);

		key(DOWN);
		key(DOWN);
		key(DOWN);
		// Rows 6 and 7 are skipped: three down presses go 3, 4, 5, 8.
		assertEquals(8, settings.getSelectedIndex());
		key(DOWN);
		key(FIRE);
		assertEquals(1, settings.getModeIndex());
		key(UP);
		key(UP);
		// Two up presses from 9 go to 8 and then 5.
		assertEquals(5, settings.getSelectedIndex());
		key(DOWN);
		key(DOWN);
		key(DOWN);
		// The path 5, 8, 9, 12 shows that rows 10 and 11 are skipped too.
		assertEquals(12, settings.getSelectedIndex());
		key(FIRE);
		// Row 12 is repeat 0, the first of the repeat rows 12 to 14.
		assertEquals(0, settings.getRepeatIndex());
		assertEquals("3 9 12 ", ticked(settings));
	}

	@Test
	public void leftAndRightCycleTheScreensAndTheHeaderShowsWhich() throws Exception {
		// Lists the seven screens in cycle order. A screen's position here is the index passed to
		// show and returned by getCurrentIndex.
		Class[] order = { NowPlayingScreen.class, LyricsScreen.class, Playlist.class, CutterScreen.class, FileBrowser.class,
				Settings.class, AboutScreen.class };
		show(2, Playlist.getInstance());
		// The screen markers start at this header x: 7 pixels plus the width of the bold title.
		int dots = 7 + Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth(ResourceStrings.getString("PLAYER_TITLE"));
		// Starting from the playlist at 2, seven right presses visit 3 to 9, and i % 7 wraps 7, 8
		// and 9 to 0, 1 and 2.
		for (int i = 3; i < 10; i++) {
			key(RIGHT);
			final Class shown = order[i % 7];
			await(shown.getName(), 3000, () -> shown.isInstance(current()));
			assertEquals(i % 7, BaseCanvas.getMidlet().getCurrentIndex());
			int width = current().getWidth();
			// Each screen gets an equal slot of (width - dots) / 7 pixels on header row 7. For a
			// 240-pixel screen with dots at 60, screen 3 is checked at x = 60 + 3 * 25 + 1 = 136.
			assertEquals(Theme.selectionColor, screen()[7 * width + dots + i % 7 * ((width - dots) / 7) + 1] & 0xffffff);
		}
		// The loop ends on the playlist, so left goes to 1, then 0, then around to 6.
		key(LEFT);
		await("the lyrics screen", 3000, () -> current() instanceof LyricsScreen);
		key(LEFT);
		key(LEFT);
		await("the about screen", 3000, () -> current() instanceof AboutScreen);
		assertEquals(ResourceStrings.getString("INFORMATION"), ((TextScreen) current()).text);
		// A press near the left of the header, at 20,2, goes to now playing.
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(20, 2);
		await("a tap on the header shows now playing", 3000, () -> current() instanceof NowPlayingScreen);
		assertEquals(0, BaseCanvas.getMidlet().getCurrentIndex());
	}

	@Test
	public void theTickerCyclesTheMessageLines() throws Exception {
		LyricScroller ticker = LyricScroller.getInstance();
		HashSet shown = new HashSet();
		// Polls every 20 ms, for up to 20 seconds, until three different messages have run. Each
		// running message is recorded and cleared with setMessage(null) so the next line can come,
		// and a ticker still initializing is started by hand.
		for (long end = System.currentTimeMillis() + 20000; shown.size() < 3 && System.currentTimeMillis() < end; pause(20)) {
			if (ticker.getScrollState() == LyricScroller.RUNNING) {
				shown.add(ticker.getMessage());
				ticker.setMessage(null);
			} else if (ticker.getScrollState() == LyricScroller.INITIALIZING) {
				ticker.startScrolling();
			}
		}
		HashSet lines = new HashSet();
		for (int i = 0; i < ResourceStrings.getStringCount("message"); i++) {
			lines.add(ResourceStrings.getStringAt("message", i));
		}
		// The loop stops at three, so with more than three message lines not all of them can be
		// seen and the test fails.
		assertEquals(lines, shown);
	}
}
