package app.filebrowser;

/**
 * At the roots a selected root is entered directly; deeper, files and folders open ItemMenu; ".."
 * opens the parent.
 */
final class OpenEntryTask implements Runnable {

	public final void run() {
		if (!"..".equals(name)) {
			if ("file:///".equals(FileBrowser.pathOf(browser).toString())) {
				FileBrowser.pathOf(browser).append(name);
				browser.openDirectory(FileBrowser.pathOf(browser).toString());
				return;
			} else {
				ItemMenu itemMenu=ItemMenu.show(FileBrowser.current());
				FileBrowser.getMidlet().showScreen(itemMenu);
			}
		} else {
			browser.openDirectory(FileBrowser.pathOf(browser).toString().substring(0, FileBrowser.pathOf(browser).toString().lastIndexOf('/', FileBrowser.pathOf(browser).length() - 2) + 1));
		}
	}

	OpenEntryTask(FileBrowser browser, String name) {
		this.browser = browser;
		this.name = name;
	}

	private final FileBrowser browser;

	private final String name;

}
