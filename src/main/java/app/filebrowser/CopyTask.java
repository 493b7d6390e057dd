package app.filebrowser;

/**
 * Lists the path already extended by ItemMenu, then returns to the browser.
 */
final class CopyTask implements Runnable {

	public final void run() {
		ItemMenu.browserOf(menu).openDirectory(ItemMenu.browserOf(menu).getPath().toString());
		ItemMenu.midlet().showScreen(ItemMenu.browserOf(menu));
	}

	CopyTask(ItemMenu menu) {
		this.menu = menu;
	}

	private final ItemMenu menu;

}
