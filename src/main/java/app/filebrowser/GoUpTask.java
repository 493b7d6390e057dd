package app.filebrowser;

/**
 * Same parent cut as ".."; openDirectory sets path to it only when ".." is selected, which
 * keyPressed sets up by selecting index 0.
 */
final class GoUpTask implements Runnable {

	public final void run() {
		browser.openDirectory(browser.getPath().toString().substring(0, browser.getPath().toString().lastIndexOf('/', browser.getPath().length() - 2) + 1));
	}

	GoUpTask(FileBrowser browser) {
		this.browser = browser;
	}

	private final FileBrowser browser;

}
