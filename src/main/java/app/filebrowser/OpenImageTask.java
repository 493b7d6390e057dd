/*
 * Opens the image viewer on the browser's selected file, its directory and the menu's chosen
 * action code, then shows the viewer.
 */
package app.filebrowser;

import app.player.ImageViewer;

final class OpenImageTask implements Runnable {

	public final void run() {
		ImageViewer imageviewer = ImageViewer.open(ItemMenu.current(),
						menu.getBrowser().selectedName(),
						menu.getBrowser().getPath().toString(),
						menu.selectedType());
		ItemMenu.getMidlet().showScreen(imageviewer);
	}

	OpenImageTask(ItemMenu menu) {
		this.menu = menu;
	}

	private final ItemMenu menu;

}
