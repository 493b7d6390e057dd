/*
 * Lists device storage as a navigable menu. The root shows the filesystem roots from
 * FileSystemRegistry, and deeper levels list one directory through a FileConnection; each entry is
 * typed by its extension and inserted in grouped, name-sorted order. One shared instance holds the
 * current directory URL in a mutable buffer, which OpenEntryTask, GoUpTask, ListRefresher and
 * ItemMenu read and extend directly. Key presses start those tasks on new threads, and the tasks
 * call openDirectory or browseTo. Both rebuild the list through showEntries, which adds a '..' row
 * at the top and an Options row at the end whenever the path is below the root.
 */
package app.filebrowser;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;

import app.model.LyricEntry;
import app.player.MenuCanvas;

public final class FileBrowser extends MenuCanvas {
	public final void loadRoot() {
		if (path == null) {
			path = new StringBuffer("file:///");
		}
		// Only an empty list starts a listing, so returning to a filled browser keeps its entries
		// and selection.
		if (size() == 0) {
			new Thread(new ListRefresher(this)).start();
			return;
		}
	}

	public static synchronized FileBrowser getInstance() {
		if (instance == null) {
			instance = new FileBrowser();
		}
		return instance;
	}

	protected FileBrowser() {
		super("Add Media");
		softKeysMode=true;
	}

	protected final void paint(Graphics g) {
		// The Up label shows only below the root, matching the case in which keyPressed accepts
		// the keys for going up.
		if (!"file:///".equals(path.toString())) {
			rightLabel="Up";
		} else {
			rightLabel="";
		}
		super.paint(g);
		drawStatus(g);
	}

	protected final void keyPressed(int keyCode) {
		// Select keys open the chosen entry on a new thread, which keeps connection I/O out of the
		// key handler.
		if (keyCode == -5 || keyCode == -6 || keyCode == -10) {
			String name;
			if (getSelectedIndex() != -1 && (name = selectedName()) != null) {
				(new Thread(new OpenEntryTask(this, name))).start();
				repaint();
				serviceRepaints();
			}
		} else if (keyCode == -7 || keyCode == -11 || keyCode == -8) {
			if (!"file:///".equals(path.toString())) {
				setSelectedIndex(0);
				(new Thread(new GoUpTask(this))).start();
				repaint();
				serviceRepaints();
			}
		} else {
			super.keyPressed(keyCode);
		}

	}

	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
	}

	/**
	 * Lists dir and shows it. Forward navigation appends to path before calling, so here path is
	 * set to dir only when '..' is the selected row. At the root the registry roots are listed
	 * instead of opening a connection.
	 */
	public final void openDirectory(String dir) {
		Enumeration fileList = null;
		if ("file:///".equals(dir)) {
			try {
				fileList = FileSystemRegistry.listRoots();
				if ("..".equals(selectedName())) {
					path.delete(0, path.length()).append(dir);
				}
			} catch (Exception ex) {
				// A failed root listing leaves both the list and the path unchanged.
				return;
			}
			showEntries(fileList);
			repaint();
			serviceRepaints();
			return;
		} else {
			FileConnection fileConnection = null;
			try {
				fileConnection = (FileConnection) Connector.open(dir, Connector.READ);
				// The true flag includes hidden entries in the listing.
				fileList = fileConnection.list("*", true);
				if ("..".equals(selectedName())) {
					path.delete(0, path.length()).append(dir);
				}
			} catch (Exception ex) {
				// Opening failed: drop the last path segment again
				if (!"..".equals(selectedName())) {
					path.delete(dir.lastIndexOf('/', dir.length() - 2) + 1, dir.length());
				}
				return;
			} finally {
				if (fileConnection != null) {
					try {
						fileConnection.close();
					} catch (IOException ex1) {
					}
				}
			}
			showEntries(fileList);
			repaint();
			serviceRepaints();
			return;
		}
	}

	/**
	 * Synchronized on the browser, so two listing threads cannot interleave their rebuilds of the
	 * item vector.
	 */
	private synchronized void showEntries(Enumeration fileList) {
		int type;
		clearItems();
		selectedItem =  null;
		lyricsOverlay.setMessage("Loading sorted list..");
		if (!"file:///".equals(path.toString())) {
			// '..' is added through the superclass, so it bypasses sorted insertion and stays at
			// index 0, which addItem then starts past.
			super.addItem("..", null, -1, "/icons/up.jpg", false);
		}
		while (fileList.hasMoreElements()) {
			String entry;
			type = getFileType(entry = (String) fileList.nextElement());
			addItem(entry,entry, type,
			type == 0 ? "/icons/directory.jpg"
			: (type == 4 || type == 5 || type == 6) ? "/icons/text.jpg"
			: type == 3 ? "/icons/image.jpg"
			: type == 1 ? "/icons/music.jpg"
			: type == 2 ? "/icons/video.jpg"
			:null
			,false
			);
		}
		if (!"file:///".equals(path.toString())) {
			// Added last with type 7, the Options row sorts behind every other type and lands at
			// the end.
			addItem("Options", null, 7, "/icons/settings.jpg",false);
		}
		layoutItems();
		if (size()>0) {
			super.setSelectedIndex(0);
		}else {
			super.setSelectedIndex(-1);
		}
		lyricsOverlay.setMessage(null);
	}

	/**
	 * Lists directory without touching path; a failed open just returns and leaves the old entries
	 * on screen.
	 */
	public final void browseTo(String directory) {
		Enumeration fileList = null;
		if ("file:///".equals(directory)) {
			try {
				fileList = FileSystemRegistry.listRoots();
			} catch (Exception ex) {
				return;
			}
		} else {
			FileConnection fileConnection = null;
			try {
				fileConnection = (FileConnection) Connector.open(directory, Connector.READ);
				fileList = fileConnection.list("*", true);
			} catch (Exception ex) {
				return;
			} finally {
				if (fileConnection != null) {
					try {
						fileConnection.close();
					} catch (IOException ex1) {
					}
				}
			}
		}
		showEntries(fileList);
		repaint();
		serviceRepaints();
	}

	public final StringBuffer getPath() {
		return path;
	}

	/**
	 * Classifies by the text after the last dot, ignoring case, but a trailing '/' is checked
	 * first, so 'a.txt/' is a directory (0). With no dot the whole name becomes the extension.
	 * Example: 'Song.MP3' gives 'mp3' and 1, 'clip.gif' gives 2 rather than 3, and unknown
	 * extensions give -1.
	 */
	public final static int getFileType(String name) {
		String ext =name.substring(name.lastIndexOf('.')+1).toLowerCase();
		if (name.charAt(name.length()-1)=='/') {
			return 0;
		}
		if ("txt".equals(ext)) {
			return 4;
		}
		if ("lrc".equals(ext)) {
			return 5;
		}
		if ("srt".equals(ext)) {
			return 6;
		}
		if ("jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext) || "bmp".equals(ext)) {
			return 3;
		}
		if ("mp3".equals(ext) || "wav".equals(ext) || "au".equals(ext) || "midi".equals(ext)|| "amr".equals(ext)|| "kar".equals(ext)|| "jts".equals(ext)|| "awb".equals(ext)|| "imy".equals(ext)|| "wma".equals(ext)) {
			return 1;
		}
		if ("3gp".equals(ext) || "3gpp".equals(ext) || "mp4".equals(ext) || "avi".equals(ext) || "mpg".equals(ext) || "gif".equals(ext)) {
			return 2;
		}
		return -1;
	}

	/**
	 * Walks forward from the first sortable index and stops before the first entry of a higher
	 * type. It also stops before any type -1 entry when the new type is 0 to 6, and before a
	 * same-type entry whose lowercase key is greater. The result groups types 0 to 6 in ascending
	 * order, then -1, then 7; equal names go after existing ones. Example: in [.., a/, x.mp3],
	 * 'b/' passes 'a/', stops at x.mp3 and lands at index 2.
	 */
	public final void addItem(String key, Object data, int type, String icon, boolean active) {
		int firstIndex = !"file:///".equals(path.toString()) ? 1 : 0;
		Vector list = items();
		// Insert keeping entries grouped by type and sorted by name within a type
		while (firstIndex < super.size()
				&& (((LyricEntry) list.elementAt(firstIndex)).getType() != type
				|| ((LyricEntry) list.elementAt(firstIndex)).getKey().toLowerCase().compareTo(
						key.toLowerCase()) <= 0)
						&& (((LyricEntry) list.elementAt(firstIndex)).getType() <= type
						|| type == -1 || type == 7)
						&& (type == -1 || type == 7 || ((LyricEntry) list
								.elementAt(firstIndex)).getType() != -1)) {
			firstIndex++;
		}
		list.insertElementAt(new LyricEntry(key, data, type, icon, false), firstIndex);
	}

	/**
	 * Returns the shared instance without creating it, so it is null until getInstance has run.
	 */
	static FileBrowser current() {
		return instance;
	}

	/**
	 * Whether the current listing holds an entry of that name.
	 */
	final boolean hasFile(String name) {
		Vector list = items();
		for (int i = 0; i < list.size(); i++) {
			// Keys are compared case-sensitively, so 'song.lrc' does not match 'Song.LRC'.
			if (name.equals(((LyricEntry) list.elementAt(i)).getKey())) {
				return true;
			}
		}
		return false;
	}

	private StringBuffer path;

	private static FileBrowser instance;
}
