/*
 * Opens the .srt file beside a media file on its own thread and attaches its stream to a new
 * LyricsStream on the screen. It reads the first cue through parseSrtStream and clears the text
 * until showSrtAt displays cues. On failure the screen is reset and tells the user how to add
 * subtitles.
 */
package app.screens;

import app.model.LyricsStream;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class SrtLoader implements Runnable {
	private final LyricsScreen screen;
	private final String path;

	SrtLoader(LyricsScreen screen, String path) {
		this.screen = screen;
		this.path = path;
	}

	public final void run() {
		// Same extension swap as for lyrics: song.mp3 becomes song.srt.
		String srtPath = path.substring(0, path.lastIndexOf('.') + 1) + "srt";
		FileConnection fileConnection = null;
		InputStream is = null;
		try {
			fileConnection = (FileConnection) Connector.open(srtPath, Connector.READ);
			is = fileConnection.openInputStream();
			if (is != null) {
				screen.srtSource = new LyricsStream();
				screen.srtSource.setSource(is);
				// Sets the first cue's times, so showSrtAt can compare playback seconds against
				// them.
				screen.parseSrtStream();
				screen.setText("");
				screen.refresh();
			}
		} catch (Exception e) {
			screen.reset();
			screen.setText("Save <filename>.lrc or <filename>.srt in current directory "
					+ "and reload.");
			LyricsScreen.showMessage("Unable to read " + srtPath);
		} finally {
			// The stream stays open for the later cues, and reset closes it.
			if (fileConnection != null) {
				try {
					fileConnection.close();
				} catch (IOException ioe) {
				}
			}
		}
	}
}
