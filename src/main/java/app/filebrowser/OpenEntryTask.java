/*
 * Handles the browser's selected entry off the key thread. At the root, the chosen root is
 * appended to the path and listed; '..' opens the parent directory; any other entry opens the item
 * options menu.
 */
package app.filebrowser;

final class OpenEntryTask implements Runnable {

	public final void run() {
		if (!"..".equals(name)) {
			if ("file:///".equals(browser.getPath().toString())) {
				browser.getPath().append(name);
				browser.openDirectory(browser.getPath().toString());
				return;
			} else {
				ItemMenu itemMenu=ItemMenu.show(FileBrowser.current());
				FileBrowser.getMidlet().showScreen(itemMenu);
			}
		} else {
			browser.openDirectory(browser.getPath().toString().substring(0, browser.getPath().toString().lastIndexOf('/', browser.getPath().length() - 2) + 1));
		}
	}

	OpenEntryTask(FileBrowser browser, String name) {
		this.browser = browser;
		this.name = name;
	}

	private final FileBrowser browser;

	private final String name;

}
