/*
 * Builds and handles the options menu for the file browser's selected entry. show rebinds one
 * reused instance to a browser and fills it according to the entry's type from
 * FileBrowser.getFileType: 0 folder, 1 and 2 media, 3 image, 4 to 6 text, 7 the browser's Options
 * row, and anything else unknown. Each menu row's own type is an action code. keyPressed runs only
 * codes 0, 1, 4, 5, 6, 7 and 15 and answers every other code with a demo message. Back keys and
 * Cancel return to the browser, closing the text reader first when a text file was selected.
 */
package app.filebrowser;

import javax.microedition.lcdui.Graphics;

import app.model.LyricEntry;
import app.player.MenuCanvas;
import app.screens.FileReadScreen;
import app.ui.SharedList;

public final class ItemMenu extends MenuCanvas  {

	public static synchronized ItemMenu show(FileBrowser browser) {
		if (instance == null) {
			instance = new ItemMenu();
		}
		instance.browser = browser;
		instance.clearItems();
		// Row order sets the default, since index 0 is selected below; for unknown types Cancel
		// comes first.
		switch (instance.browser.selectedType()) {
			case 0:
				instance.addItem("Open", null, 0, null, false);
				instance.addItem("Add files to playlist", null, 16, null, false);
				instance.addItem("Copy", null, 20, null, false);
				instance.addItem("Cancel", null, 1, null, false);
				instance.addItem("Hide / Unhide", null, 2, null, false);
				instance.addItem("Properties", null, 3, null, false);
				instance.addItem("Rename", null, 19, null, false);
				instance.addItem("Delete", null, 18, null, false);
				break;
			case 1:
			case 2:
				instance.addItem("Add to playlist", null, 15, null, false);
				instance.addItem("Copy", null, 20, null, false);
				instance.addItem("Lock / Unlock File", null, 17, null, false);
				instance.addItem("Hide / Unhide File", null, 2, null, false);
				instance.addItem("Properties", null, 3, null, false);
				instance.addItem("Send via BT", null, 26, null, false);
				instance.addItem("Rename", null, 19, null, false);
				instance.addItem("Delete", null, 18, null, false);
				instance.addItem("Cancel", null, 1, null, false);
				break;
			case 3:
				instance.addItem("Preview", null, 7, null, false);
				instance.addItem("Preview(No resize)", null, 8, null, false);
				instance.addItem("Zoom in", null, 10, null, false);
				instance.addItem("Zoom out", null, 11, null, false);
				instance.addItem("Flip", null, 12, null, false);
				instance.addItem("Rotate Clockwise", null, 13, null, false);
				instance.addItem("Rotate Anticlockwise", null, 14, null, false);
				instance.addItem("Refresh Image", null, 9, null, false);
				instance.addItem("Copy", null, 20, null, false);
				instance.addItem("Lock / Unlock File", null, 17, null, false);
				instance.addItem("Hide / Unhide File", null, 2, null, false);
				instance.addItem("Properties", null, 3, null, false);
				instance.addItem("Send via BT", null, 26, null, false);
				instance.addItem("Rename", null, 19, null, false);
				instance.addItem("Delete", null, 18, null, false);
				instance.addItem("Cancel", null, 1, null, false);
				break;
			case 4:
			case 5:
			case 6:
				instance.addItem("Show text from start", null, 4, null, false);
				instance.addItem("Current Page", null, 5, null, false);
				instance.addItem("Next Page", null, 6, null, false);
				instance.addItem("Copy", null, 20, null, false);
				instance.addItem("Lock / Unlock File", null, 17, null, false);
				instance.addItem("Hide / Unhide File", null, 2, null, false);
				instance.addItem("Properties", null, 3, null, false);
				instance.addItem("Send via BT", null, 26, null, false);
				instance.addItem("Rename", null, 19, null, false);
				instance.addItem("Delete", null, 18, null, false);
				instance.addItem("Cancel", null, 1, null, false);
			break;
			case 7:
				// The Options row gets folder-wide actions; show adds Paste later when the shared
				// registry holds something.
				instance.addItem("Create Folder", null, 21, "/icons/settings.jpg", false);
				instance.addItem("Delete Files", null, 24, "/icons/settings.jpg", false);
				instance.addItem("Copy Folder", null, 22, "/icons/settings.jpg", false);
				instance.addItem("Send via Bluetooth", null, 25, "/icons/settings.jpg", false);
				break;
			default:
				instance.addItem("Cancel", null, 1, null, false);
				instance.addItem("Copy", null, 20, null, false);
				instance.addItem("Lock / Unlock File", null, 17, null, false);
				instance.addItem("Hide / Unhide File", null, 2, null, false);
				instance.addItem("Properties", null, 3, null, false);
				instance.addItem("Send via BT", null, 26, null, false);
				instance.addItem("Rename", null, 19, null, false);
				instance.addItem("Delete", null, 18, null, false);
				// Unknown files can still reach the text reader through action codes 4 to 6.
				instance.addItem("Show data(Not Recommended)", null, 4, null, false);
				instance.addItem("Current Page(Not Recommended)", null, 5, null, false);
				instance.addItem("Next Page(Not Recommended)", null, 6, null, false);
			break;
		}
		instance.layoutItems();
		instance.setSelectedIndex(0);
		return instance;
	}

	protected final void keyPressed(int keyCode) {
		int action=getGameAction(keyCode);
		if (keyCode == -5 || keyCode == -6 || keyCode == -10) {
			int type;

			// Codes outside this list, including the Options-row actions 21 to 25, fall to the
			// demo message.
			if ((type=selectedType()) == 0 || type == 1 || type == 4
					|| type == 5 || type == 6 || type == 7
					|| type == 15) {
				switch (selectedType()) {
					case 0:
						// Action 0 "Open" enters the selected folder by appending its name before
						// a background listing; OpenFolderTask lists the new path.
						browser.getPath().append(browser.selectedName());
						(new Thread(new OpenFolderTask(this))).start();
					return;
					case 1:
						returnToBrowser();
					break;
					case 15:
						// Audio files look for lyrics and all others for subtitles, using the name
						// up to and including its last dot plus 'lrc' or 'srt'. For example,
						// 'song.mp3' checks 'song.lrc', and a name without a dot checks plain
						// 'lrc'. The last argument tells whether that companion file is in the
						// current listing.
						if (FileBrowser.getFileType(browser.selectedName())== 1)
						{
							String lyricsFile = browser.selectedName().substring(0, browser.selectedName()
											.lastIndexOf('.') + 1) + "lrc";
							// Audio entries are added with type 0 and all others with 1; the full
							// path is the directory URL followed by the name.
							Playlist.getInstance().addEntry(browser.selectedName(), browser.getPath() + browser.selectedName(),
											0, null, browser.hasFile(lyricsFile));
						}else
						{
							String subtitlesFile = browser.selectedName().substring(0, browser.selectedName()
											.lastIndexOf('.') + 1) + "srt";
							Playlist.getInstance().addEntry(browser.selectedName(), browser.getPath() + browser.selectedName(),
											1, null, browser.hasFile(subtitlesFile));
						}
						Playlist.getInstance().layoutItems();
						midlet.showScreen(browser);
						lyricsOverlay.setMessage("Playlist updated");
					return;
					case 7:
						(new Thread(new OpenImageTask(this))).start();
					return;
					case 4:
					case 5:
					case 6:
						// Codes 4, 5 and 6 pass on to readPage as the reading mode: from the
						// start, the current page or the next page.
						FileReadScreen fileReadScreen = FileReadScreen.open(instance, browser.selectedName());
						fileReadScreen.readPage(selectedType(), browser.getPath().toString(), browser.selectedName());
						fileReadScreen.start();
					return;
				}
			} else {
				lyricsOverlay.setMessage("Blocked in Demo version...");
				return;
			}

		} else if (keyCode == -7 || action == LEFT || action == RIGHT || keyCode == KEY_POUND || keyCode == -11 || keyCode == -8) {
			// Left, right, '#' and the listed soft keys all act as back.
			returnToBrowser();
		} else {
			super.keyPressed(keyCode);
		}
	}

	/**
	 * For text types, the reader screen is fetched with no file name and its streams are closed
	 * before the browser is shown again.
	 */
	private void returnToBrowser() {
		if (browser.selectedType() == 4 || browser.selectedType() == 5 || browser.selectedType() == 6) {
			FileReadScreen.open(this, null).closeStreams();
		}
		midlet.showScreen(browser);
	}

	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
	}

	protected final void paint(Graphics g) {
		super.paint(g);
		drawStatus(g);
	}

	/**
	 * Paste is offered only on the Options menu and only while SharedList holds something; the
	 * contains test compares against an entry carrying 'Paste' as its data, as the added row does.
	 */
	public final void show() {
		super.show();
		if (browser.selectedType() == 7) {
			if (SharedList.getRegistry().size() != 0) {
				if (!(items().contains(new LyricEntry(null, "Paste", -1, null, false)))) {
					addItem("Paste", "Paste", 23, "/icons/settings.jpg", false);
					layoutItems();
				}
			}
		}
	}

	public final FileBrowser getBrowser() {
		return browser;
	}

	/**
	 * Null until the first call to show.
	 */
	static ItemMenu current() {
		return instance;
	}

	protected ItemMenu() {
		super("Options");
		softKeysMode=true;
	}

	/**
	 * Rebound on every show(browser), so actions apply to the browser last passed in.
	 */
	private FileBrowser browser;

	private static ItemMenu instance;

}
