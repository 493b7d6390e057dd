/*
 * Runs the trial timeout at once and checks the demo screen. Its left soft key prints the download
 * site, up and down keep it open, and any other key ends the MIDlet.
 */
package app.player;

import static app.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import app.Emulator;
import app.screens.DemoScreen;
import app.ui.MidletHideTask;
import app.ui.ResourceStrings;

public class TrialTest {
	@Test
	public void theDemoScreenShowsWhenTheTrialTimeIsUpAndOtherKeysEndTheMidlet() throws Exception {
		// Runs the hide task directly on the started MIDlet instead of waiting for the trial time.
		new MidletHideTask(Emulator.start()).run();
		await("the demo screen", 3000, () -> current() instanceof DemoScreen);
		assertEquals(ResourceStrings.getString("DEMO") + " " + ResourceStrings.getString("BUY_MESSAGE"), ((TextScreen) current()).text);

		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// System.out is swapped for a buffer to catch the printed site. The finally block restores
		// it even if the wait fails.
		System.setOut(new PrintStream(printed, true));
		try {
			key(SOFT_LEFT);
			await("the download site requested", 3000, () -> printed.toString().contains(ResourceStrings.getString("DOWNLOAD_SITE")));
		} finally {
			System.setOut(out);
		}
		key(UP);
		key(DOWN);
		assertTrue(current() instanceof DemoScreen);
		key('1');
		assertFalse("the MIDlet ended", current() instanceof DemoScreen);
	}
}
