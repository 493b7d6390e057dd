package app.player;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.Theme;
import app.view.BaseCanvas;

/**
 * The <code>TextScreen</code> class shows a text in a window between the header band and the
 * footer, wrapped to the window's width; up and down scroll it a line at a time.
 */
public abstract class TextScreen extends BaseCanvas {
	/**
	 * The text rendered in the theme's colours.
	 */
	protected Image background;
	/**
	 * Package-visible, so tests can read the text shown.
	 */
	String text = "";
	/**
	 * <code>Graphics.HCENTER</code> centres the lines, 0 sets them left.
	 */
	private final int align;
	private int top;
	private int windowHeight;
	private int scrollY;
	private int maxScroll;

	/**
	 * Invoked as soon as this class is instantiated.
	 * 
	 * @param title title for this screen.
	 * @param align <code>Graphics.HCENTER</code> or 0.
	 */
	protected TextScreen(final String title, final int align) {
		super(title);
		this.align = align;
		// With screen height 320 and font 16 the window starts at y 23 and is 320 - 32 - 12 = 276
		// tall.
		setBounds(font.getHeight() + 4 + 3, height - (font.getHeight() << 1) - 11 - 1);
	}

	public void setText(final String text) {
		// Null becomes empty text, which still wraps to one empty line.
		this.text = text == null ? "" : text;
		onSizeChanged();
	}

	/**
	 * Sets the text window.
	 * 
	 * @param top y of the window's top.
	 * @param height height of the window.
	 */
	public final void setBounds(final int top, final int height) {
		this.top = top;
		this.windowHeight = height;
		refreshLayout();
	}

	/**
	 * Renders the text anew into <code>background</code>.
	 */
	public void onSizeChanged() {
		// 10 pixels less than the screen: 5 on each side, the x of left-set lines.
		final Vector lines = wrap(text, width - 10);
		final int lineHeight = font.getHeight() + 2;
		// Image.createImage rejects a zero height.
		background = Image.createImage(width, Math.max(1, lines.size() * lineHeight));
		final Graphics graphics = background.getGraphics();
		graphics.setColor(Theme.borderColor);
		graphics.fillRect(0, 0, background.getWidth(), background.getHeight());
		graphics.setColor(Theme.textColor);
		graphics.setFont(font);
		for (int i = 0; i < lines.size(); i++) {
			if (align == Graphics.HCENTER) {
				graphics.drawString((String) lines.elementAt(i), width / 2, i * lineHeight, Graphics.TOP | Graphics.HCENTER);
			} else {
				graphics.drawString((String) lines.elementAt(i), 5, i * lineHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
		// The image height changed, so the scroll limit must be worked out again.
		refreshLayout();
	}

	protected void sizeChanged(final int w, final int h) {
		onSizeChanged();
	}

	/**
	 * Resets the scroll limits to <code>background</code>.
	 */
	public final void refreshLayout() {
		maxScroll = background == null ? 0 : Math.max(0, background.getHeight() - windowHeight);
		// Keeps the scroll position, cut back to the new limit.
		scrollY = Math.min(scrollY, maxScroll);
	}

	/**
	 * Renders the text again, for example after the theme changed.
	 */
	public final void update() {
		onSizeChanged();
		repaint();
	}

	/**
	 * Scrolls back to the top.
	 */
	public final void start() {
		scrollY = 0;
		repaint();
	}

	/**
	 * Splits the text at its line breaks and wraps each line at word boundaries; a word wider
	 * than the window is cut.
	 */
	private static Vector wrap(final String text, final int maxWidth) {
		final Vector lines = new Vector();
		int start = 0;
		// <= yields an empty last line after a trailing newline, e.g. "a\n" gives "a" and "".
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			String rest = text.substring(start, end);
			while (font.stringWidth(rest) > maxWidth) {
				// Shrinks the prefix until it fits, but never below one character, so each pass
				// takes something off.
				int cut = rest.length() - 1;
				while (cut > 1 && font.substringWidth(rest, 0, cut) > maxWidth) {
					cut--;
				}
				// Breaks at the last space before the cut; a space at index 0 is ignored, as it
				// would give an empty line.
				final int space = rest.lastIndexOf(' ', cut);
				if (space > 0) {
					cut = space;
				}
				lines.addElement(rest.substring(0, cut));
				// trim drops the break's space and any leading spaces of the rest.
				rest = rest.substring(cut).trim();
			}
			lines.addElement(rest);
			// Skips the newline itself.
			start = end + 1;
		}
		return lines;
	}

	protected void keyPressed(final int keyCode) {
		final int action = getGameAction(keyCode);
		if (action == UP || action == DOWN) {
			// One step is one line height, as drawn into background.
			scrollY += action == UP ? -(font.getHeight() + 2) : font.getHeight() + 2;
			scrollY = Math.max(0, Math.min(scrollY, maxScroll));
			repaint();
		} else if (action == LEFT) {
			midlet.previousScreen();
		} else if (action == RIGHT) {
			midlet.nextScreen();
		}
	}

	protected void paint(final Graphics graphics) {
		super.paint(graphics);
		// Clips to the window so the scrolled image never covers the header or footer; the full
		// clip is restored after.
		graphics.setClip(0, top, width, windowHeight);
		graphics.drawImage(background, 0, top - scrollY, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, width, height);
	}
}
