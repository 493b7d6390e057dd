package app.view;

import app.player.NowPlayingScreen;

import app.ui.LyricScroller;
import app.ui.ResourceStrings;
import app.ui.Theme;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.LyricsReaderMIDlet;

/**
 * The <code>BaseCanvas</code> class extends <code>Canvas</code> class and
 * can be used as a base class for all other and must not be directly
 * instantiated. This class provides behaviors and attributes needed by all
 * screens / forms inside the MIDlet.
 */
public abstract class BaseCanvas extends Canvas {
	/**
	 * One shared small font. Its height plus 5 pixels is the header band height used for layout
	 * and hit testing throughout.
	 */
	protected static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Width and height are static, so every screen uses the size read by the most recently
	 * constructed screen.
	 */
	protected static int height;
	protected static int width;
	protected static LyricScroller lyricsOverlay;
	protected static LyricsReaderMIDlet midlet;
	private static Image background;
	protected static int pointerX;
	protected static int pointerY;
	/**
	 * Every constructed screen is appended here. Nothing shown ever removes one, so singletons
	 * keep this list short.
	 */
	protected static Vector screens = new Vector();
	protected String leftLabel = "Select";
	protected String rightLabel = "Cancel";
	
	/**
	 * Title of this screen that would be shown at the bottom of this screen.
	 */
	protected String title;

	/**
	 * Soft key mode if true shows the soft key labels at the bottom of the
	 * screen instead of the title.
	 */
	protected boolean softKeysMode;

	/**
	 * Invoked as soon as this class is instantiated.
	 * 
	 * @param title title for this screen.
	 */
	protected BaseCanvas(final String title) {
		this.title = title;
		// Full screen mode must be set before reading the size, so that width and height cover the
		// whole display, including the soft key area.
		setFullScreenMode(true);
		height = getHeight();
		width = getWidth();
		lyricsOverlay = LyricScroller.getInstance();
		// Passing false means the background is drawn once and shared. Screens built later reuse
		// it unless someone asks for a rebuild.
		rebuildBackground(false);
		screens.addElement(this);
	}

	/**
	 * (re)Builds the screen background.
	 * 
	 * @param rebuild rebuilds the background if true.
	 */
	protected static synchronized void rebuildBackground(final boolean rebuild) {
		// The background is static and shared, hence synchronized. Passing true forces a redraw,
		// for example after theme colours change.
		if (background == null || rebuild) {
			background = Image.createImage(width, height);
			final Graphics graphics = background.getGraphics();
			graphics.setFont(font);
			// The gradient covers the header plus half the screen. For example, a 12 pixel font on
			// a 320 pixel screen gives 12 + 5 + 160 = 177 rows.
			final int bandHeight = font.getHeight() + 5 + height / 2;

			for (int i = 0; i < bandHeight; i++) {
				// Each channel is interpolated linearly from gradientColors[0] to
				// gradientColors[1]. Multiplying before dividing keeps integer precision. The last
				// row stops one step short of the end colour.
				graphics.setColor(Theme.gradientColors[0][0] + i * (Theme.gradientColors[1][0] - Theme.gradientColors[0][0]) / bandHeight,
						Theme.gradientColors[0][1] + i * (Theme.gradientColors[1][1] - Theme.gradientColors[0][1]) / bandHeight,
						Theme.gradientColors[0][2] + i * (Theme.gradientColors[1][2] - Theme.gradientColors[0][2]) / bandHeight);
				graphics.drawLine(0, i, width, i);
			}

			// The footer gradient spans the font height plus 5 rows and is drawn upward from the
			// bottom edge.
			for (int i = 0; i < font.getHeight() + 5; i++) {
				graphics.setColor(Theme.gradientColors[0][0] + i * (Theme.gradientColors[1][0] - Theme.gradientColors[0][0]) / (font.getHeight() + 5),
						Theme.gradientColors[0][1] + i * (Theme.gradientColors[1][1] - Theme.gradientColors[0][1]) / (font.getHeight() + 5),
						Theme.gradientColors[0][2] + i * (Theme.gradientColors[1][2] - Theme.gradientColors[0][2]) / (font.getHeight() + 5));
				graphics.drawLine(0, height - i, width, height - i);
			}
				
			graphics.setColor(Theme.borderColor);
			// This quarter ellipse, from 0 to 90 degrees, gives the body its curved upper edge
			// below the header.
			graphics.fillArc(-width, font.getHeight() + 5, (width << 1) + 1, height, 0, 90);
			// The body fill stops font height + 3 pixels above the bottom, which leaves the footer
			// gradient visible.
			graphics.fillRect(0, bandHeight, width, height - bandHeight - font.getHeight() - 3);
				
			graphics.setColor(Theme.highlightColor);
			graphics.fillArc( 6, font.getHeight() + 25,  5,  5, 0, 360);
			graphics.fillArc( 8, font.getHeight() + 33, 12, 12, 0, 360);
			graphics.fillArc(17, font.getHeight() + 45, 20, 20, 0, 360);
			
			graphics.setColor(Theme.textColor);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			graphics.drawString(ResourceStrings.getString("PLAYER_TITLE"), 5, 3, Graphics.LEFT | Graphics.TOP);
			// The x value here must match the one computed in paint, or the highlighted dot will
			// not sit on a drawn dot.
			final int x = 7 + Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth(ResourceStrings.getString("PLAYER_TITLE"));
			graphics.setColor(Theme.borderColor);
			// Seven index dots are spaced (width - x) / 7 apart. For example, width 240 and x 87
			// give a spacing of 21. paint highlights the dot at midlet.getCurrentIndex().
			for (int i = 0; i < 7; i++) {
				graphics.fillArc(x + i * ((width - x) / 7), 6, 3, 3, 0, 360);
			}
		}
	}

	/**
	 * Renders the screen.
	 * 
	 * @param graphics reference to <code>Graphics</code> object where
	 *                 graphics can be displayed on the screen.
	 */
	protected void paint(final Graphics graphics) {
		graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.setFont(font);
		graphics.setColor(Theme.textColor);
		if (!softKeysMode) {
			// The title is centred. A title wider than the screen gives a negative x.
			graphics.drawString(title, (width - font.stringWidth(title)) / 2, height - font.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(Theme.highlightColor);
			// These half discs on each side of the title are the left and right touch targets.
			// pointerPressed tests the same rectangles.
			graphics.fillArc((width - font.stringWidth(title)) / 2 - 15, height - font.getHeight() - 2, 20, font.getHeight(), 90, 180);
			graphics.fillArc((width - font.stringWidth(title)) / 2 + font.stringWidth(title) - 5, height - font.getHeight() - 2, 20, font.getHeight(), -90, 180);
		} else {
			graphics.drawString(leftLabel, 0, height - font.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(rightLabel, width - font.stringWidth(rightLabel), height - font.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
		}

		// -1 means no index is shown. Only values 0 to 6 land on a drawn dot.
		if (midlet.getCurrentIndex() != -1) {
			final int x = 7 + Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth(ResourceStrings.getString("PLAYER_TITLE"));
			graphics.setColor(Theme.selectionColor);
			graphics.fillArc(x + midlet.getCurrentIndex() * ((width - x) / 7), 6, 3, 3, 0, 360);
		}
	}

	/**
	 * Handles key repeats.
	 * 
	 * @param keyCode physical key code.
	 */
	protected void keyRepeated(final int keyCode) {
		// A held pound key saves settings.
		if (keyCode == KEY_POUND) {
			midlet.saveSettings();
		}
	}

	/**
	 * Handles pointer (touch screen / stylus) press.
	 * 
	 * @param x x-coordinate of the pointer being pressed.
	 * @param y y-coordinate of the pointer being pressed.
	 */
	protected void pointerPressed(final int x, final int y) {
		// The press position is kept as the origin for measuring drags.
		pointerX = x;
		pointerY = y;
		try {
			// A tap in the header band always jumps to the now playing screen with index 0.
			if (y <= font.getHeight() + 5) {
				final NowPlayingScreen nowPlayingScreen = NowPlayingScreen.getInstance();
				midlet.setCurrentIndex(0);
				midlet.showScreen(nowPlayingScreen);
				return;
			}
			// This rectangle must stay in step with the left half disc drawn in paint.
			if (!softKeysMode && pointInRect(x, y, (width - font.stringWidth(title)) / 2 - 15, height - font.getHeight() - 2, 20, font.getHeight())) {
				this.keyPressed(this.getKeyCode(LEFT));
				return;
			}
			if (!softKeysMode && pointInRect(x, y, (width - font.stringWidth(title)) / 2 + font.stringWidth(title) - 5, height - font.getHeight() - 2, 20, font.getHeight())) {
				this.keyPressed(this.getKeyCode(RIGHT));
				return;
			}
			if (softKeysMode && pointInRect(x, y, 0, height - font.getHeight(), width / 2, font.getHeight())) {   // Left soft key pressed
				// -6 and -7 are passed as the left and right soft key codes.
				this.keyPressed(-6);
				return;
			}
			if (softKeysMode && pointInRect(x, y, width / 2, height - font.getHeight(), width / 2, font.getHeight())) {   // Right soft key pressed
				this.keyPressed(-7);
				return;
			}
		} catch (Exception e) {
			// Do nothing.
		}
	}

	/**
	 * Evaluates if a pointer event occurred in the rectangle defined by the
	 * parameter. If the x, y coordinates are within the rectangle it returns
	 * true otherwise false.
	 * 
	 * @param x x coordinate of the point in the rectangle.
	 * @param y y coordinate of the point in the rectangle.
	 * @param x1 rectangle top left corner.
	 * @param y1 rectangle top left corner.
	 * @param width width of the rectangle.
	 * @param height height of the rectangle.
	 */
	protected static boolean pointInRect(final int x, final int y, final int x1, final int y1, final int width, final int height) {
		// The edges are inclusive, so a rectangle of width w accepts w + 1 columns.
		if (x >= x1 && x <= x1 + width && y >= y1 && y <= y1 + height) {
			return true;
		}
		return false;
	}

	/**
	 * Handles pointer (touch screen / stylus) drag.
	 * 
	 * @param x x-coordinate of the pointer being pressed.
	 * @param y y-coordinate of the pointer being pressed.
	 */
	protected void pointerDragged(final int x, final int y) {
		// A drag of more than half the screen fires one key, then resets the origin so the next
		// key needs another full stretch. A rightward drag maps to LEFT and a downward drag to UP.
		if (x - pointerX > width / 2) {
			this.keyPressed(this.getKeyCode(LEFT));
			pointerX = x;
			return;
		}
		if (pointerX - x > width / 2) {
			this.keyPressed(this.getKeyCode(RIGHT));
			pointerX = x;
			return;
		}
		if (y - pointerY > height / 2) {
			this.keyPressed(this.getKeyCode(UP));
			pointerY = y;
			return;
		}
		if (pointerY - y > height / 2) {
			this.keyPressed(this.getKeyCode(DOWN));
			pointerY = y;
			return;
		}
	}

	/**
	 * Hands this screen to the lyrics overlay.
	 */
	public void show() {
		lyricsOverlay.setScreen(this);
	}

	/**
	 * Draws the song lyrics status on the screen.
	 * 
	 * @param graphics <code>Graphics</code> object on which lyrics will be
	 *                 drawn.
	 */
	protected static void drawStatus(final Graphics graphics) {
		// INITIALIZING draws nothing. ANIMATING shows only the top getScrollOffset() rows of the
		// backdrop, as if sliding in. RUNNING shows the whole backdrop with the message scrolling
		// in from the right edge.
		if (lyricsOverlay.getScrollState() != LyricScroller.INITIALIZING) {
			if (lyricsOverlay.getScrollState() == LyricScroller.ANIMATING) {
				// A cropped copy of the backdrop is created on every paint while animating.
				graphics.drawImage(Image.createImage(lyricsOverlay.getBackdrop(), 0, 0, lyricsOverlay.getBackdrop().getWidth(), lyricsOverlay.getScrollOffset(), 0), 0, height - font.getHeight() - lyricsOverlay.getScrollOffset() - 5, Graphics.TOP | Graphics.LEFT);
			} else if (lyricsOverlay.getScrollState() == LyricScroller.RUNNING) {
				graphics.drawImage(lyricsOverlay.getBackdrop(), 0, height - font.getHeight() - 4 - lyricsOverlay.getBackdrop().getHeight(), Graphics.TOP | Graphics.LEFT);
				graphics.setColor(Theme.backgroundColor);
				graphics.drawString(lyricsOverlay.getMessage(), width - lyricsOverlay.getScrollOffset(), height - (font.getHeight() << 1) - 5, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Returns current display width.
	 * 
	 * @return current screen width.
	 */
	public static int screenWidth() {
		return width;
	}

	/** 
	 * Returns default font.
	 * 
	 * @return the default font used by the MIDlet.
	 */
	public static Font getFont() {
		return font;
	}

	/**
	 * Returns the midlet instance.
	 * 
	 * @return midlet instance.
	 */
	public static LyricsReaderMIDlet getMidlet() {
		return midlet;
	}

	/**
	 * Sets the midlet instance.
	 * 
	 * @param midlet the MIDlet instance.
	 */
	public static void setMidlet(LyricsReaderMIDlet midlet) {
		BaseCanvas.midlet = midlet;
	}

	/**
	 * Repaints the screen.
	 */
	public final void refresh() {
		// serviceRepaints blocks until the pending paint has finished, so the screen is current
		// when this returns.
		repaint();
		serviceRepaints();
	}

	/**
	 * Returns the currently set title for this screen.
	 * 
	 * @return title of this screen.
	 */
	public String getTitle() {
		return title;
	}

	/** 
	 * Sets the title for this screen.
	 * 
	 * @param title title to set.
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

}
