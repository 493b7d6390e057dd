/*
 * Opens again the directory at the menu's browser path, then shows that browser as the current
 * screen.
 */
package app.filebrowser;

final class OpenFolderTask implements Runnable {

	public final void run() {
		menu.getBrowser().openDirectory(menu.getBrowser().getPath().toString());
		ItemMenu.getMidlet().showScreen(menu.getBrowser());
	}

	OpenFolderTask(ItemMenu menu) {
		this.menu = menu;
	}

	private final ItemMenu menu;

}
