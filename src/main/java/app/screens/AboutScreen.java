/*
 * Shows the about text from the string resources, and on each size change puts a small picture
 * above the text's background. Digit keys go to the now-playing screen, so its key handling still
 * works here. Other keys go to the text base class.
 */
package app.screens;

import app.player.NowPlayingScreen;
import app.player.TextScreen;
import app.ui.ImageCache;
import app.ui.ResourceStrings;
import app.ui.Theme;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends TextScreen {
	/* UI fields */
	private static AboutScreen instance;
	
	protected AboutScreen() {
		super("About", 1);
		setText(ResourceStrings.getString("INFORMATION"));
	}

	public static synchronized AboutScreen getInstance() {
		if (instance == null) {
			instance = new AboutScreen();
		}
		return instance;
	}

	protected final void paint(Graphics g) {
		super.paint(g);
		drawStatus(g);
	}

	protected final void keyPressed(int code) {
		if (code >= KEY_NUM0 && code <= KEY_NUM9) {
			NowPlayingScreen nowPlayingScrn = NowPlayingScreen.getInstance();
			nowPlayingScrn.keyPressed(code);
			return;
		}
		super.keyPressed(code);
	}
	
	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
	}

	public final void onSizeChanged() {
		super.onSizeChanged();
		Image newImg = ImageCache.getInstance().loadImage("/jordanlee.jpg");
		// The picture is used only if it loads and fits within 70 by 70 pixels; otherwise the
		// background is left as it is.
		if (newImg == null || newImg.getHeight() > 70 || newImg.getWidth() > 70) {
			return;
		}
		// The new image is as wide as the background and taller by the picture's height; for
		// example, a 240x300 background and a 60x60 picture give 240x360.
		Image newlyCreatedImage = Image.createImage(background.getWidth(), background.getHeight() + newImg.getHeight());
		Graphics iGraphics = newlyCreatedImage.getGraphics();
        /* fill the background with border colour */
        iGraphics.setColor(Theme.borderColor);
        // Only the top band under the picture is filled; the old background covers everything
        // below it.
        iGraphics.fillRect(0, 0, newlyCreatedImage.getWidth(), newImg.getHeight());
        // Centres the picture: with width 240 and picture width 60, x = 120 - 30 = 90.
        iGraphics.drawImage(newImg, background.getWidth() / 2 - newImg.getWidth() / 2, 0, 0);
		iGraphics.drawImage(background, 0, 0 + newImg.getHeight(), 0);
		background = newlyCreatedImage;
		refreshLayout();
	}
}
