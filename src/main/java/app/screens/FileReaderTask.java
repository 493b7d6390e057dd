/*
 * Reads the next chunk of a file for FileReadScreen on its own thread, opening the screen's
 * connection and stream only when its stream is null. It sets the chunk as the screen's text, then
 * shows the screen, also after a read error.
 */
package app.screens;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileReaderTask implements Runnable {
	private final FileReadScreen owner;
	/* thread fields */
	private final String path;
	private final String name;

	FileReaderTask(FileReadScreen owner, String path, String name) {
		this.owner = owner;
		this.path = path;
		this.name = name;
	}
	
	public final void run() {
		String fileURL = path + name;
		try {
			if (owner.stream == null) {
				owner.fileConnection = (FileConnection) Connector.open(fileURL,
						Connector.READ);
				owner.stream = owner.fileConnection.openInputStream();
			}
			int ch = 0;
			int count = 0;
			StringBuffer sb = new StringBuffer();
			// Chunks after the first start with an ellipsis to mark a continuation.
			if (owner.pageCount != 1)
				sb.append("...");
			// count++ <= 200 allows up to 201 characters per chunk; each byte is cast straight to
			// a char.
			while (((count++) <= 200) && ((ch = owner.stream.read()) != -1)) {
				sb.append((char) ch);
			}
			// End of file closes the streams so a later request restarts; otherwise a trailing
			// ellipsis shows more remains.
			if (ch == -1) {
				owner.closeStreams();
			}
			else {
				sb.append("...");
			}
			owner.setText(sb.toString());
		} catch (Exception e) {
			owner.setText("Unable to read file!");
			owner.closeStreams();
			owner.pageCount = 0;
		}
		FileReadScreen.getMidlet().showScreen(owner);
	}
}
