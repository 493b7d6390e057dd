package app.player;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.model.LyricEntry;
import app.ui.ImageCache;
import app.ui.Theme;
import app.view.BaseCanvas;

/**
 * The <code>MenuCanvas</code> class is the list screen under the playlist, the settings, the file
 * browser and their option menus. Each row is a <code>LyricEntry</code>: its key is the text
 * shown, its value the data, its type the row's kind or action code, its icon the icon path.
 */
public abstract class MenuCanvas extends BaseCanvas {
	/**
	 * Selection bar shared by all menus, drawn in the theme's colours.
	 */
	private static Image selectionBar;
	/**
	 * items() hands out this very Vector, so callers see and change the live rows.
	 */
	private final Vector items = new Vector();
	/**
	 * Can be -1 or past the last row; selectedItem is then null.
	 */
	private int selectedIndex = 0;
	/**
	 * First row drawn, moved by layoutItems so that the selected row stays visible.
	 */
	private int firstVisible = 0;
	protected LyricEntry selectedItem;

	/**
	 * Invoked as soon as this class is instantiated.
	 * 
	 * @param title title for this screen.
	 */
	protected MenuCanvas(final String title) {
		super(title);
		// Only the first menu builds the bar; later menus reuse it until invalidateAll(true).
		invalidateAll(false);
	}

	/**
	 * (re)Builds the selection bar the menus share.
	 * 
	 * @param rebuild rebuilds the bar if true, for example after the theme changed.
	 */
	public static synchronized void invalidateAll(final boolean rebuild) {
		if (selectionBar == null || rebuild) {
			// Sized to the screen width and one row; a font or width change needs a rebuild.
			selectionBar = Image.createImage(width, rowHeight());
			final Graphics graphics = selectionBar.getGraphics();
			graphics.setColor(Theme.highlightColor);
			graphics.fillRect(0, 0, width, rowHeight());
			graphics.setColor(Theme.selectionColor);
			// The rounded fill is inset 1 pixel, leaving a highlight border around the bar.
			graphics.fillRoundRect(1, 1, width - 2, rowHeight() - 2, 6, 6);
		}
	}

	private static int rowHeight() {
		// 4 pixels of padding; paint draws the text 2 pixels below the row top.
		return font.getHeight() + 4;
	}

	/**
	 * Number of rows that fit between the header band and the footer.
	 */
	private static int visibleRows() {
		// Header band and footer each take font height + 5. With height 320 and font 16: (320 -
		// 42) / 20 = 13 rows.
		return (height - ((font.getHeight() + 5) << 1)) / rowHeight();
	}

	public void addItem(final String key, final Object data, final int type, final String icon, final boolean active) {
		items.addElement(new LyricEntry(key, data, type, icon, active));
	}

	public final void clearItems() {
		items.removeAllElements();
		// selectedIndex is kept; the next setSelectedIndex or layoutItems resolves it against the
		// new rows.
		selectedItem = null;
	}

	public final void removeItem(final int index) {
		items.removeElementAt(index);
		// Re-reads the index, so selectedItem becomes the row that moved up, or null if the last
		// row went.
		setSelectedIndex(selectedIndex);
	}

	/**
	 * Replaces the selected row.
	 */
	public final void replaceEntry(final String key, final Object data, final int type, final String icon, final boolean active) {
		// The selected index must be a valid row, or setElementAt throws
		// ArrayIndexOutOfBoundsException.
		items.setElementAt(new LyricEntry(key, data, type, icon, active), selectedIndex);
		// Points selectedItem at the new entry instead of the replaced one.
		setSelectedIndex(selectedIndex);
	}

	public final Vector items() {
		return items;
	}

	public final int size() {
		return items.size();
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Selects a row; -1 or any index outside the rows selects none.
	 */
	public final void setSelectedIndex(final int index) {
		selectedIndex = index;
		selectedItem = index >= 0 && index < items.size() ? (LyricEntry) items.elementAt(index) : null;
	}

	public final LyricEntry getSelectedItem() {
		return selectedItem;
	}

	public final String selectedName() {
		return selectedItem == null ? null : selectedItem.getKey();
	}

	public final int selectedType() {
		return selectedItem == null ? -1 : selectedItem.getType();
	}

	public final Object selectedPath() {
		return selectedItem == null ? null : selectedItem.getValue();
	}

	/**
	 * Whether a row already holds this value, compared as <code>LyricEntry.equals</code> does.
	 */
	public final boolean isDuplicate(final Object data) {
		return items.contains(new LyricEntry(null, data, -1, null, false));
	}

	/**
	 * Lays the rows out so that the selected one is visible, then repaints.
	 */
	public final void layoutItems() {
		// Resolves selectedItem first, since the rows may have changed since the index was set.
		setSelectedIndex(selectedIndex);
		// With 5 visible rows and firstVisible 0, selecting row 7 sets firstVisible to 3, the last
		// row in view.
		if (selectedIndex >= 0 && selectedIndex < firstVisible) {
			firstVisible = selectedIndex;
		} else if (selectedIndex >= firstVisible + visibleRows()) {
			firstVisible = selectedIndex - visibleRows() + 1;
		}
		// Keeps the last page full; with fewer rows than fit, the first row stays at the top.
		if (firstVisible > Math.max(0, items.size() - visibleRows())) {
			firstVisible = Math.max(0, items.size() - visibleRows());
		}
		repaint();
	}

	public void show() {
		super.show();
		onShow();
	}

	/**
	 * Called each time the screen is shown.
	 */
	public void onShow() {
		layoutItems();
	}

	/**
	 * Called after up or down moved the selection.
	 */
	protected void onSelect() {
	}

	protected void keyPressed(final int keyCode) {
		final int action = getGameAction(keyCode);
		// Up from the first row wraps to the last, down from the last to the first.
		if ((action == UP || action == DOWN) && items.size() > 0) {
			if (action == UP) {
				setSelectedIndex(selectedIndex > 0 ? selectedIndex - 1 : items.size() - 1);
			} else {
				setSelectedIndex(selectedIndex < items.size() - 1 ? selectedIndex + 1 : 0);
			}
			// Called before layoutItems, with selectedItem already set to the new row.
			onSelect();
			layoutItems();
		} else if (action == LEFT) {
			midlet.previousScreen();
		} else if (action == RIGHT) {
			midlet.nextScreen();
		}
	}

	protected void paint(final Graphics graphics) {
		super.paint(graphics);
		graphics.setFont(font);
		// Same band height that visibleRows leaves free at the top.
		final int top = font.getHeight() + 5;
		for (int i = firstVisible; i < items.size() && i < firstVisible + visibleRows(); i++) {
			final LyricEntry entry = (LyricEntry) items.elementAt(i);
			final int y = top + (i - firstVisible) * rowHeight();
			if (i == selectedIndex) {
				graphics.drawImage(selectionBar, 0, y, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(Theme.cursorColor);
			} else {
				graphics.setColor(Theme.textColor);
			}
			int x = 4;
			// Loaded through ImageCache on every paint; a row without icon path draws its text at
			// x 4.
			final Image icon = entry.getIcon() == null ? null : ImageCache.getInstance().loadImage(entry.getIcon());
			if (icon != null) {
				graphics.drawImage(icon, x, y + rowHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
				x += icon.getWidth() + 4;
			}
			graphics.drawString(entry.getKey(), x, y + 2, Graphics.TOP | Graphics.LEFT);
		}
	}
}
