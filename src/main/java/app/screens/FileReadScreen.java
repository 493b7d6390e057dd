/*
 * Shows a text file in chunks, with the chunk number appended to the title. readPage uses an
 * action code to decide between two paths: reshow the current chunk, or start a FileReaderTask
 * thread. The task opens the file into the shared stream and fileConnection fields when needed,
 * reads the next chunk into the text and shows this screen. closeStreams closes both fields and
 * clears the stream, so the next task reopens the file from its start.
 */
package app.screens;

import app.player.TextScreen;
import app.view.BaseCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;

public final class FileReadScreen extends TextScreen {
	/* UI fields */
	private BaseCanvas previousScreen;
	private static FileReadScreen instance;
	/**
	 * Shared with FileReaderTask, which opens it; null means the next read begins at the start of
	 * the file.
	 */
	InputStream stream = null;
	FileConnection fileConnection;
	/**
	 * Number of the chunk last requested for fileURL; 0 before any read.
	 */
	int pageCount = 0;
	private String fileURL;

	private FileReadScreen(String title) {
		super(title, 0);
	}

	public static synchronized FileReadScreen open(BaseCanvas previous,
			String fileURL) {
		if (instance == null) {
			instance = new FileReadScreen(fileURL);
		}
		else {
			// The title is reset on every open because readPage appends a "(n)" counter to it.
			instance.title = fileURL;
		}
		instance.previousScreen = previous;
		return instance;
	}

	protected final void paint(Graphics g) {
		super.paint(g);
		drawStatus(g);
	}

	protected final void keyPressed(int code) {
		int keyIn = getGameAction(code);
		// All these keys return to the previous screen; any other key scrolls via the base class.
		if (code == KEY_POUND || code == -5 || code == -6
				|| code == -10 || keyIn == FIRE || code == -8 
				|| keyIn == LEFT || code == -11 || keyIn == RIGHT || code == -7) {
			midlet.showScreen(previousScreen);
			return;
		}
		super.keyPressed(code);
	}

	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
	}

	public final void readPage(int action, final String fileRoot,
			final String selectedFileName) {
		// Another file than the one read last starts at its first chunk.
		if (!(fileRoot + selectedFileName).equals(fileURL)) {
			closeStreams();
			pageCount = 0;
			fileURL = fileRoot + selectedFileName;
		}
		// The cases fall through. Action 5 reshows any chunk already read. Action 4 reshows chunk
		// 1, or else closes the stream to restart. Action 6 reads the next chunk unless chunk 1
		// was already read to the end.
		switch (action) {
		case 5:
			if (pageCount != 0) {
				title += "(" + pageCount + ")";
				midlet.showScreen(this);
				break;
			}
		case 4:
			if (pageCount == 1) {
				title += "(" + pageCount + ")";
				midlet.showScreen(this);
				break;
			}
			closeStreams();
		case 6:
			if (pageCount == 1 && stream == null) {
				title += "(" + pageCount + ")";
				midlet.showScreen(this);
				break;
			}
			// With no open stream the read restarts, so the counter does too; for example, action
			// 4 while on chunk 3 titles the page (1).
			if (stream == null) {
				pageCount = 0;
			}
			title += "(" + (++pageCount) + ")";
			new Thread(new FileReaderTask(this, fileRoot, selectedFileName)).start();
			break;
		default:
			break;
		}
	}

	public final void closeStreams() {
		InputStream is = stream;
		FileConnection fileCon = fileConnection;
		if (is != null) {
			try {
				is.close();
			} catch (IOException ioe) {
			}

			// Only the stream is cleared; fileConnection keeps its closed reference until a task
			// opens a new one.
			stream = null;
		}
		if (fileCon != null) {
			try {
				fileCon.close();
			} catch (IOException ioe) {
			}
		}
	}
}
