package app.screens;

import app.model.LyricsData;
import app.model.LyricsStream;
import app.player.NowPlayingScreen;
import app.player.TextScreen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Singleton screen showing LRC lyrics or SRT subtitles for the current track, filled by loader
 * threads.
 */
public final class LyricsScreen extends TextScreen {
	private static LyricsScreen instance;
	LyricsData lyrics;
	LyricsStream srtSource;

	protected LyricsScreen() {
		super("Lyrics/Video", 1);
		setText("Save <filename>.lrc or <filename>.srt in current directory "
				+ "and reload.");
	}

	public static synchronized LyricsScreen getInstance() {
		if (instance == null) {
			instance = new LyricsScreen();
		}
		return instance;
	}

	// lets the loaders reach the inherited overlay
	static void showMessage(String message) {
		lyricsOverlay.setMessage(message);
	}

	public final void show() {
		super.show();
		NowPlayingScreen nowPlayingScrn = NowPlayingScreen.getInstance();
		if(!nowPlayingScrn.isVideo()){
			// Layout depends on the media type: for video the text area is moved to sit above
			// the overlay backdrop.
			setBounds(font.getHeight() + 4 + 3, height - (font.getHeight() << 1) - 11 - 1);
		}else {
			setBounds((height - (font.getHeight() * 3) - 17 - lyricsOverlay.getBackdrop().getHeight()), 
					(font.getHeight() << 1) + 11 + 1 +lyricsOverlay.getBackdrop().getHeight());
		}
	}

	protected final void paint(Graphics g) {
		NowPlayingScreen nowPlayingScrn = NowPlayingScreen.getInstance();
		if (nowPlayingScrn.isFullscreenVideo()) {
			// nothing to draw
			return;
		}
		super.paint(g);
		if(!nowPlayingScrn.isVideo()){
			drawStatus(g);
		}
	}

	protected final void keyPressed(int code) {
		if ((code >= KEY_NUM0 && code <= KEY_NUM9) || code == -5
				|| code == -6 || code == -10) {
			// Only the non-digit keys close this screen first; digits are passed to the
			// now-playing screen while lyrics stay shown.
			if (code < KEY_NUM0 || code > KEY_NUM9) {
				midlet.previousScreen();
			}
			NowPlayingScreen nowPlayingScrn = NowPlayingScreen.getInstance();
			nowPlayingScrn.closeMenu(false);
			nowPlayingScrn.keyPressed(code);
			return;
		}
		super.keyPressed(code);
	}

	protected final void keyRepeated(int code) {
		// Holding 1, 3, 7 or 9 repeats on the now-playing screen; up and down repeat as scroll
		// presses here.
		if(code == KEY_NUM1 || code == KEY_NUM3 || code == KEY_NUM7 || code == KEY_NUM9){
			NowPlayingScreen nowPlayingScrn = NowPlayingScreen.getInstance();
			nowPlayingScrn.keyRepeated(code);
		} else {
			int keyIn = getGameAction(code);
			if (keyIn == UP || keyIn == DOWN) {
				keyPressed(code);
			}
		}
	}

	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
	}

	public final void loadLrc(String lyricsURL) {
		new Thread(new LrcLoader(this, lyricsURL)).start();
	}

	/**
	 * Times are keys in whole seconds as built by the loader, so only an exact second match
	 * updates the text.
	 */
	public final void showLyricAt(int seconds) {
		if (lyrics == null) {
			return;
		}
		Hashtable metadata = lyrics.getMetadata();
		StringBuffer lyricBuf = lyrics.getText();
		String line = (String) metadata.get(new Integer(seconds));
		if (line != null) {
			if (lyricBuf.toString().length() != 0) {
				setText(line + "\n\n" + lyricBuf.toString());
			}else {
				setText(line);
			}
			refresh();
		}
	}

	public final void loadSrt(String srtURL) {
		new Thread(new SrtLoader(this, srtURL)).start();
	}

	/**
	 * Past the current cue's end the next cue is parsed and the call recurses until the time is
	 * inside or before a cue, or the stream has ended.
	 */
	final public void showSrtAt(int seconds) {
		if (srtSource == null) {
			return;
		}
		else if (seconds > srtSource.getEndTime()) {
			parseSrtStream();
			showSrtAt(seconds);
			return;
		}
		if (seconds == srtSource.getStartTime()) { 
			setText(srtSource.getText());
			refresh();
		}
		else if (seconds == srtSource.getEndTime()) {
			setText("");
			parseSrtStream();
			showSrtAt(seconds);
			refresh();
		}
	}

	/**
	 * Reads one cue: stops at a blank line or at end of stream; offsets are updated only when a
	 * time line was found, and a stream that ends without one is reset.
	 */
	void parseSrtStream() {
		InputStream is = srtSource.getSource();
		int startTime = -1;
		int endTime = -1;
		// 1 when the previous line was a subtitle number, so this one holds the times
		int srtLine = 0;
		StringBuffer cueText = new StringBuffer();
		int ch;
		try {
			for (;;) {
				StringBuffer sb = new StringBuffer();
				while (((ch = is.read()) != -1) && (ch != '\n')) {
					sb.append((char) ch);
				}
				if (sb.toString().trim().equals("")) {
					break;
				}
				if (srtLine == 1) {
					// The time line is read here, before the number check, because the number
					// check below would overwrite srtLine.
					startTime = parseSrtTime(sb.toString().substring(0, sb.toString().indexOf("-->")).trim());
					endTime = parseSrtTime(sb.toString().substring(sb.toString().indexOf("-->") + 3).trim());
				}
				try {
					Integer.parseInt(sb.toString().trim()); // if number, no exception thrown, else exception
					// next line is the time line
					srtLine = 1;
				}
				catch (NumberFormatException nfe) {
					if (srtLine == 0) {
						cueText.append(sb);
						cueText.append('\n');
					}
					else {
						// the time line has been read, text follows
						srtLine = 0;
					}
				}
				if (ch == -1) {
					break;
				}
			}
			if (startTime != -1 && endTime != -1) {
				srtSource.setStartTime(startTime);
				srtSource.setEndTime(endTime);
				srtSource.setText(cueText.toString());
			} else if (ch == -1) {
				reset();
			}
		} catch (Exception e) {
			reset();
			setText("Unable to parse srt");
			refresh();
		}
	}

	/**
	 * Returns whole seconds, not milliseconds: "00:01:02,600" gives 62 + 1 = 63, since ms above
	 * 500 rounds up.
	 */
	private static int parseSrtTime(String lyricTime) {
		int timEnd = lyricTime.indexOf(':');
		int hh = Integer.parseInt(lyricTime.substring(0, timEnd));

		int minEnd = lyricTime.indexOf(':', timEnd + 1);
		int mm = Integer.parseInt(lyricTime.substring(timEnd + 1, minEnd));

		int secEnd = lyricTime.indexOf(',', minEnd + 1);
		int ss = Integer.parseInt(lyricTime.substring(minEnd + 1, secEnd));

		int ms = Integer.parseInt(lyricTime.substring(secEnd + 1));

		int timeInSeconds = (hh * 60 * 60) + (mm * 60) + ss;
		if (ms > 500) {
			timeInSeconds++;
		}

		return timeInSeconds;
	}

	/**
	 * Drops both lyric sources and closes the SRT stream so a later load starts clean.
	 */
	public final void reset() {
		InputStream is = null;
		lyrics = null;
		if (srtSource != null) {
			is = srtSource.getSource();
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {}
		}
		srtSource = null;
	}
}
