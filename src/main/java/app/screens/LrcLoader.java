/*
 * Loads timed lyrics for a media file on its own thread from the .lrc file beside it, reading line
 * by line. For a line with [mm:ss] tags, each tag's time in seconds is mapped to the line's text
 * in a table. Untagged non-blank lines, and tags whose times fail to parse, go into the plain
 * lyrics text. Both go into a new LyricsData on the screen for showLyricAt. On failure the screen
 * is reset and tells the user how to add lyrics.
 */
package app.screens;

import app.model.LyricsData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class LrcLoader implements Runnable {
	private final LyricsScreen screen;
	private final String path;

	LrcLoader(LyricsScreen screen, String path) {
		this.screen = screen;
		this.path = path;
	}
	public final void run() {
		// Swaps the extension: song.mp3 becomes song.lrc; a path with no dot becomes just lrc.
		String lrcPath = path.substring(0, path.lastIndexOf('.') + 1) + "lrc";
		FileConnection fileConnection = null;
		InputStream is = null;
		try {
			fileConnection = (FileConnection) Connector.open(lrcPath, Connector.READ);
			is = fileConnection.openInputStream();
			int ch = 0;
			Hashtable metadata = new Hashtable();
			StringBuffer lyricBuf = new StringBuffer();
			for (;;) {
				StringBuffer sb = new StringBuffer();
				// Reads one line up to the newline or end of file; bytes become chars one by one,
				// so a carriage return stays in the line.
				while (((ch = is.read()) != -1) && (ch != '\n')) {
					sb.append((char) ch);
				}
				StringBuffer line = new StringBuffer();
				Vector headers = new Vector();
				for (int i = 0; i < sb.length(); i++) {
					char c = sb.charAt(i);
					if (c == '[') {
						try {
							int timEnd;
							// The minute runs from [ to the next colon and the second from there
							// to the next ]; if either is missing, substring throws, the catch
							// below skips the tag, and the characters after the [ become text.
							String minute = sb.toString().substring(i + 1,
									(timEnd = sb.toString().indexOf(
											':', i + 1)));
							if (timEnd != -1) {
								i = timEnd;
							}
							int secEnd;
							String sec = sb.toString().substring(i + 1,
									(secEnd = sb.toString().indexOf(
											']', i + 1)));
							if (secEnd != -1) {
								i = secEnd;
							}
							try {
								double fullSec = Double.parseDouble(sec);
								// method of rounding off nearest integer
								if ((fullSec % (int) fullSec) > 0.5) {
									fullSec = Math.ceil(fullSec);
								}
								int timeInSeconds = (Integer.parseInt(minute) * 60)
								+ (int) fullSec;
								headers.addElement(new Integer(
										timeInSeconds));
							} catch (NumberFormatException nfe) {
								// An unparsable time keeps the raw tag text as a plain lyric line.
								lyricBuf.append(minute + ":" + sec);
								lyricBuf.append('\n');

							}
						} catch (IndexOutOfBoundsException ai) {
							// malformed line
						}
					}
					else if (c == '<') {
						try {
							int tagEnd;
							// Angle-bracket tags are skipped through the next >; with no >, only
							// the < is dropped.
							if ((tagEnd = sb.toString().indexOf('>',
									i + 1)) != -1) {
								i = tagEnd;
							}
						} catch (IndexOutOfBoundsException ai) {
							// malformed line
						}
					}
					else {
						line.append(c);
					}
				}
				if (headers.size() != 0) {
					// Each tag of a line stores the same text, so [00:10][01:30]Chorus shows at 10
					// and at 90 seconds.
					for (int i = 0; i < headers.size(); i++) {
						metadata.put(headers.elementAt(i), line.toString());
					}
				}
				else if (!"".equals(line.toString().trim())) {
					lyricBuf.append(line.toString());
					lyricBuf.append('\n');
				}
				// Leaves the loop only after the final, unterminated line has been handled.
				if (ch == -1) {
					break;
				}
			}
			screen.lyrics = new LyricsData();
			screen.lyrics.setText(lyricBuf);
			screen.lyrics.setMetadata(metadata);
			screen.setText(lyricBuf.toString());
			screen.refresh();
		} catch (Exception e) {
			screen.reset();
			screen.setText("Save <filename>.lrc or <filename>.srt in current directory "
					+ "and reload.");
			LyricsScreen.showMessage("Unable to read " + lrcPath);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fileConnection != null) {
					fileConnection.close();
				}
			} catch (IOException ioe) {
			}
		}
	}
}
