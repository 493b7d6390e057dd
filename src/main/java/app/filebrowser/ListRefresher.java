/*
 * Relists the browser's current directory and restores the previous selection index; it does
 * nothing when the platform reports no FileConnection API version.
 */
package app.filebrowser;

final class ListRefresher implements Runnable {

	public final void run() {
		if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
			int selected = browser.getSelectedIndex();
			browser.browseTo(browser.getPath().toString());
			browser.setSelectedIndex(selected);
		}
	}

	ListRefresher(FileBrowser browser) {
		this.browser = browser;
	}

	private final FileBrowser browser;
}
