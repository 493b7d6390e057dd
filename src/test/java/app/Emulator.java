package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.filebrowser.Playlist;
import app.filebrowser.Settings;
import app.model.LyricEntry;
import app.player.MenuCanvas;
import app.player.NowPlayingScreen;
import app.ui.LyricScroller;
import app.ui.Theme;
import app.view.BaseCanvas;
import midlet.LyricsReaderMIDlet;

/**
 * Starts the MIDlet in MicroEmulator, headless, and drives it as a user would: keys go through
 * the emulator's display, files go on its memory card.
 */
public final class Emulator {
	/** Key codes of MicroEmulator's default device. */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private Emulator() {
	}

	/** Starts the MIDlet with fresh record stores in memory. */
	public static LyricsReaderMIDlet start() {
		// Memory record stores start empty and are lost when the JVM ends.
		return start("memory");
	}

	/** Starts the MIDlet with its record stores in files under user.home. */
	public static LyricsReaderMIDlet startOnFiles() {
		return start("file");
	}

	private static LyricsReaderMIDlet start(String rms) {
		Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "--impl", "org.microemu.cldc.file.FileSystem",
				"midlet.LyricsReaderMIDlet" });
		return BaseCanvas.getMidlet();
	}

	/**
	 * Starts the MIDlet again in a JVM of its own, on the record stores in files under user.home,
	 * and returns the line of state it printed. The given start count and mode are then stored in
	 * the settings record, as saveSettings stores them.
	 */
	public static String restart(int startCount, int mode) throws Exception {
		// Same user.home and classpath, so the child reads the record store files this JVM wrote.
		Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", "-Duser.home=" + System.getProperty("user.home"), "-cp",
				System.getProperty("java.class.path"), Emulator.class.getName(), String.valueOf(startCount),
				String.valueOf(mode))
				.redirectErrorStream(true).start();
		BufferedReader output = new BufferedReader(new InputStreamReader(child.getInputStream()));
		String state = null;
		// Reads to the end; the last STATE line wins, and the result is null when none was
		// printed.
		for (String line; (line = output.readLine()) != null;) {
			if (line.startsWith("STATE ")) {
				state = line.substring(6);
			}
		}
		// Waited for only after the output is drained, so a full pipe cannot stall the child.
		child.waitFor();
		return state;
	}

	/** The restarted MIDlet: prints what it read back, then stores the start count and mode given. */
	public static void main(String[] args) throws Exception {
		try {
			// Both arguments must fit a byte, -128 to 127, or parseByte throws.
			readBack(startOnFiles(), Byte.parseByte(args[0]), Byte.parseByte(args[1]));
		} finally {
			// Exits even on failure, so the emulator's threads cannot keep the child alive and
			// restart can finish reading.
			System.exit(0);
		}
	}

	private static void readBack(LyricsReaderMIDlet midlet, byte startCount, byte mode) throws Exception {
		// Gives the MIDlet time to read its record stores and show its first screen.
		pause(1500);
		Playlist playlist = Playlist.getInstance();
		Settings settings = Settings.getInstance();
		NowPlayingScreen player = NowPlayingScreen.getInstance();
		System.out.println("STATE " + current().getClass().getSimpleName() + " index " + midlet.getCurrentIndex()
				+ ", volume " + player.getVolume() + ", theme " + settings.getThemeIndex() + " " + Integer.toHexString(Theme.textColor)
				+ ", mode " + settings.getModeIndex() + ", repeat " + settings.getRepeatIndex() + ", rows " + playlist.size()
				+ ", entry " + playlist.getCurrentIndex() + " " + player.getTitle() + " at " + player.getPositionSeconds());
		// false: the store must already exist, or RecordStoreNotFoundException is thrown.
		RecordStore store = RecordStore.openRecordStore("settingRecordStore", false);
		int id = store.enumerateRecords(null, null, false).nextRecordId();
		byte[] record = store.getRecord(id);
		// The record must be at least 10 bytes long; offsets 7 and 9 are where the mode and start
		// count are written.
		record[7] = mode;
		record[9] = startCount;
		// Written after the STATE line, so this start prints the old values and the next start
		// reads the new ones.
		store.setRecord(id, record, 0, record.length);
		store.closeRecordStore();
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/** The top half of the current screen as painted, one int a pixel; the message ticker is below it. */
	public static int[] screen() {
		Displayable shown = current();
		Image image = Image.createImage(shown.getWidth(), shown.getHeight());
		display().paint(image.getGraphics());
		// Rows 0 to height / 2 - 1; pixel (x, y) is at y * width + x.
		int[] pixels = new int[shown.getWidth() * shown.getHeight() / 2];
		image.getRGB(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight() / 2);
		return pixels;
	}

	/** Presses and releases a key, then lets the screen catch up. */
	public static void key(int code) {
		display().keyPressed(code);
		display().keyReleased(code);
		// Key events are handled on the display thread; the pause lets the repaint land before the
		// next step.
		pause(150);
	}

	/** Presses a key twice with no pause between, as a quick double press does. */
	public static void doubleKey(int code) {
		// No release in between, so the second press arrives while the key still counts as down.
		display().keyPressed(code);
		display().keyPressed(code);
		pause(150);
	}

	/** The repeat event a held key sends. */
	public static void repeat(int code) {
		display().keyRepeated(code);
		pause(150);
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits up to the given time for the condition; fails the test when it never holds. */
	public static void await(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before the deadline, so one already true returns at once;
		// polled every 50 ms.
		while (!condition.call().booleanValue()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			pause(50);
		}
	}

	/** The names of the rows of a menu. */
	public static String[] rows(MenuCanvas menu) {
		Vector items = menu.items();
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((LyricEntry) items.elementAt(i)).getKey();
		}
		return names;
	}

	/** Moves the selection of the menu shown to the row of that name. */
	public static void select(String name) {
		MenuCanvas menu = (MenuCanvas) current();
		// At most 40 presses; as down wraps, this reaches any row of a menu of up to 40 rows.
		for (int i = 0; !name.equals(menu.selectedName()) && i < 40; i++) {
			key(DOWN);
		}
		if (!name.equals(menu.selectedName())) {
			throw new AssertionError("No row " + name);
		}
	}

	/** Selects the row of that name in the menu shown and picks it. */
	public static void pick(String name) {
		select(name);
		key(FIRE);
	}

	public static void awaitMessage(final String message) throws Exception {
		await(message, 3000, () -> message.equals(LyricScroller.getInstance().getMessage()));
	}

	/** Shows one of the MIDlet's screens as its own code does, and waits until it is shown. */
	public static void show(int index, final BaseCanvas screen) throws Exception {
		BaseCanvas.getMidlet().setCurrentIndex(index);
		BaseCanvas.getMidlet().showScreen(screen);
		// showScreen may take effect later, so wait until the display really holds the screen.
		await("the screen shown", 3000, () -> current() == screen);
	}

	/** Opens the playlist, selects the row and picks "Play", the first row of its item menu. */
	public static void playRow(int row) throws Exception {
		Playlist playlist = Playlist.getInstance();
		show(2, playlist);
		// At most 50 presses; FIRE follows even if the row was never reached.
		for (int i = 0; playlist.getSelectedIndex() != row && i < 50; i++) {
			key(DOWN);
		}
		// The first FIRE opens the item menu, the second picks its first row.
		key(FIRE);
		key(FIRE);
	}

	/** A silent mono WAV of the given length. */
	public static byte[] wav(int seconds) throws IOException {
		// 8000 one-byte samples a second, all zero; signed 8-bit zero is silence. 30 seconds gives
		// 240000 bytes.
		byte[] pcm = new byte[8000 * seconds];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 8, 1, true, false), pcm.length),
				AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
	}

	/** A file on the emulator's memory card c/, as file:/// URL; the folders are made. */
	public static String card(String path, byte[] content) throws IOException {
		File file = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/" + path);
		// Makes the folders the path names below c/.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(content);
		} finally {
			out.close();
		}
		return "file:///c/" + path;
	}
}
