package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.filebrowser.Playlist;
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

	public static LyricsReaderMIDlet start() {
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--impl",
				"org.microemu.cldc.file.FileSystem", "midlet.LyricsReaderMIDlet" });
		return BaseCanvas.getMidlet();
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
		int[] pixels = new int[shown.getWidth() * shown.getHeight() / 2];
		image.getRGB(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight() / 2);
		return pixels;
	}

	/** Presses and releases a key, then lets the screen catch up. */
	public static void key(int code) {
		display().keyPressed(code);
		display().keyReleased(code);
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
		while (!condition.call().booleanValue()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			pause(50);
		}
	}

	/** Opens the playlist, selects the row and picks "Play", the first row of its item menu. */
	public static void playRow(int row) {
		Playlist playlist = Playlist.getInstance();
		BaseCanvas.getMidlet().setCurrentIndex(2);
		BaseCanvas.getMidlet().showScreen(playlist);
		for (int i = 0; playlist.getSelectedIndex() != row && i < 50; i++) {
			key(DOWN);
		}
		key(FIRE);
		key(FIRE);
	}

	/** A silent mono WAV of the given length. */
	public static byte[] wav(int seconds) throws IOException {
		byte[] pcm = new byte[8000 * seconds];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 8, 1, true, false), pcm.length),
				AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
	}

	/** A file on the emulator's memory card c/, as file:/// URL; the folders are made. */
	public static String card(String path, byte[] content) throws IOException {
		File file = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/" + path);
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
