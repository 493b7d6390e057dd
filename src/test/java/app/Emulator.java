package app;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.view.BaseCanvas;
import midlet.LyricsReaderMIDlet;

/**
 * Starts the MIDlet in MicroEmulator, headless, and drives it as a user would: keys go through
 * the emulator's display, files go on its memory card.
 */
public final class Emulator {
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

	/** Presses and releases a key, then lets the screen catch up. */
	public static void key(int code) {
		display().keyPressed(code);
		display().keyReleased(code);
		pause(150);
	}

	public static void hold(int code) {
		display().keyPressed(code);
		display().keyRepeated(code);
		display().keyReleased(code);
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
