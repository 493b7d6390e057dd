package app.filebrowser;

import app.player.ImageViewer;

/**
 * Opens ImageViewer for the selected file, with the menu action code as its mode.
 */
final class AddToPlaylistTask implements Runnable {

	public final void run() {
		ImageViewer imageviewer = ImageViewer.open(ItemMenu.current(),
						ItemMenu.browserOf(menu).selectedName(),
						ItemMenu.browserOf(menu).getPath().toString(),
						menu.selectedType());
		ItemMenu.appMidlet().showScreen(imageviewer);
	}

	AddToPlaylistTask(ItemMenu menu) {
		this.menu = menu;
	}

	private final ItemMenu menu;

}
