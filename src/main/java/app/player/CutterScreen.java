package app.player;

import app.ui.ImageCache;
import app.ui.Theme;
import app.view.BaseCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * This class implements the MP3 cutter form, which shows the loaded media
 * with its progress and lets the user mark in and mark out points.
 */
public final class CutterScreen extends BaseCanvas {

	// Container this screen belongs to.
	private NowPlayingScreen playerModel;

	// Markin and Markout times.
	private long markInTime = 0L;
	/**
	 * Times are in microseconds, and 0 means unset. A mark out is kept only when it is greater
	 * than mark in.
	 */
	private long markOutTime = 0L;

	// Button labels.
	private static final String[] buttonLabels = {"Mark In", "Mark Out", "Save"};

	// Icons for buttons.
	private static Image[] buttonIcons;

	private byte selectedButton = 0;
	private boolean mp3Loaded;
	private static CutterScreen instance;

	/**
	 * Invoked as soon as this class is instantiated.
	 */
	protected CutterScreen() {
		super("MP3 Cutter");
		final ImageCache iconCache = ImageCache.getInstance();

		// The icons are static but loaded in the constructor. Since open reuses one instance, this
		// runs once.
		buttonIcons = new Image[buttonLabels.length];
		for (int i = 0; i < buttonLabels.length; i++) {
			buttonIcons[i] = iconCache.loadImage("/icons/" + buttonLabels[i] + ".jpg");
		}
	}

	/**
	 * Returns an instance of this class.
	 * 
	 * @param nowPlayingScreen now playing screen.
	 * @return instance of this class.
	 */
	public static synchronized CutterScreen open(NowPlayingScreen nowPlayingScreen) {
		if (instance == null) {
			instance = new CutterScreen();
		}
		// The model is rebound on every open, so the singleton follows the caller's current
		// player.
		instance.playerModel = nowPlayingScreen;
		return instance;
	}

	/**
	 * Renders the screen.
	 * 
	 * @param graphics reference to the <code>Graphics</code> object upon
	 *                 which graphics can be drawn.
	 */
	protected final void paint(final Graphics graphics) {
		super.paint(graphics);

		graphics.setColor(Theme.borderColor);
		graphics.fillRect(6, font.getHeight() + 25, 31, 40);

		if (mp3Loaded) {
			graphics.setColor(Theme.highlightColor);
			graphics.fillRect(4, height - font.getHeight() - 11 - lyricsOverlay.getBackdrop().getHeight(), width - 8, 3);
			graphics.setColor(Theme.textColor);
			if (playerModel.getTitle() != null) {
				graphics.drawString(playerModel.getTitle(), 4, height - font.getHeight() * 3 - 15 - lyricsOverlay.getBackdrop().getHeight(), Graphics.TOP | Graphics.LEFT);

				long duration;
				if (playerModel.getPlayer() != null && (duration = playerModel.getPlayer().getDuration()) != Player.TIME_UNKNOWN) {
					// Duration is in microseconds. For example, 185,000,000 prints "3:5", because
					// seconds are not zero padded.
					graphics.drawString((duration / 1000000L / 60L) + ":" + (duration / 1000000L % 60L), width - 4 - font.stringWidth((duration / 1000000L / 60L) + ":" + (duration / 1000000L % 60L)), height - (font.getHeight() << 1) - 13 - lyricsOverlay.getBackdrop().getHeight(), Graphics.TOP | Graphics.LEFT);
					// Progress bar
					if (playerModel.getPositionMicros() != Player.TIME_UNKNOWN) {
						graphics.drawString((playerModel.getPositionSeconds() / 60L) + ":" + (playerModel.getPositionSeconds() % 60L), 4, height - (font.getHeight() << 1) - 13 - lyricsOverlay.getBackdrop().getHeight(), Graphics.TOP | Graphics.LEFT);

						graphics.setColor(Theme.accentColor);
						// Example: width 240, 60 s played of a 120,000,000 microsecond track gives
						// 232 * 60e6 / 120e6 = 116 pixels.
						graphics.fillRect(4, height - font.getHeight() - 11 - lyricsOverlay.getBackdrop().getHeight(), (int)((width - 8) * playerModel.getPositionSeconds() * 1000000L / duration), 3);
						
						// When mark out is unset or earlier than mark in, the highlight runs from
						// mark in to the current position instead.
						if (markInTime < markOutTime) {
							graphics.fillRect(4 + (int)((width - 8) * markInTime / duration), height - font.getHeight() - 11 - lyricsOverlay.getBackdrop().getHeight() - 2, (int)((width - 8) * (markOutTime - markInTime)/ duration), 7);
						} else if (markOutTime < markInTime) {
							if (playerModel.getPositionMicros() > markInTime) {
								graphics.fillRect(4 + (int)((width - 8) * markInTime / duration), height - font.getHeight() - 11 - lyricsOverlay.getBackdrop().getHeight() - 2, (int)((width - 8) * (playerModel.getPositionMicros() - markInTime)/ duration), 7);
							}
						}
					}
				}
			}

			graphics.setColor(Theme.accentColor);
			if (playerModel.getPlayer() != null) {
				if (playerModel.getPlayer().getState() == Player.STARTED) {
					graphics.fillArc(width / 2 - 12, height - (font.getHeight() << 1) - 10 - lyricsOverlay.getBackdrop().getHeight(),  16,  8, -90, 180);
				} else {
					graphics.fillRect(width / 2 - 4, height - (font.getHeight() << 1) - 10 - lyricsOverlay.getBackdrop().getHeight(), 8, 8);
				}
			}

			for (int i = 0; i < buttonLabels.length; i++) {
				if (selectedButton != i) {
					graphics.setColor(Theme.highlightColor);
				} else {
					graphics.setColor(Theme.selectionColor);
				}
				// Buttons stack upward from the bottom, so index 0 is lowest. "i + 4 << 2" parses
				// as (i + 4) * 4.
				graphics.fillRect(4, height - font.getHeight() * (i + 4) - (i + 4 << 2) - lyricsOverlay.getBackdrop().getHeight() - 5, width - 8, font.getHeight() + 2);

				graphics.setColor(Theme.cursorColor);
				graphics.drawString(buttonLabels[i], width / 2 - font.stringWidth(buttonLabels[i]) / 2, height - font.getHeight() * (i + 4) - (i + 4 << 2) + 1 - lyricsOverlay.getBackdrop().getHeight() - 5, Graphics.TOP | Graphics.LEFT);

				graphics.drawImage(buttonIcons[i], 5, height - font.getHeight() * (i + 4) - (i + 4 << 2) + 1 - lyricsOverlay.getBackdrop().getHeight() - 5, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			graphics.setColor(Theme.textColor);
			graphics.drawString("MP3 Cutter", 4, height - font.getHeight() * 3 - 15 - lyricsOverlay.getBackdrop().getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		drawStatus(graphics);
	}

	/**
	 * Handles key state changed to pressed event.
	 * 
	 * @param keyCode key code of the physical key being pressed.
	 */
	public final void keyPressed(final int keyCode) {
		final int action = this.getGameAction(keyCode);

		if (keyCode == KEY_POUND) {
			midlet.saveSettings();
		} else if (keyCode == -5 || keyCode == -6 || keyCode == -10) {
			if (selectedButton == 0) {   // SELECT key pressed
				markInTime = playerModel.getPositionMicros();
				lyricsOverlay.setMessage("Marked in");
				return;
			} else if (selectedButton == 1) {
				markOutTime = playerModel.getPositionMicros();
				// A mark out at or before mark in is rejected and reset to 0.
				if (markOutTime <= markInTime) {
					lyricsOverlay.setMessage("Mark out must be greater than markin.");
					markOutTime = 0L;
				} else {
					lyricsOverlay.setMessage("Marked out");
				}
				return;
			} else if (selectedButton == 2) {
				lyricsOverlay.setMessage("Save functionality not available in demo version. Buy full version from www.store.example.");
				return;
			}
			return;
		} else if (keyCode == -7 || keyCode == -11 || keyCode == -8) {
			if (keyCode == -11 || keyCode == -8) {
				midlet.saveSettings();
			}
		} else if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// Digit keys go to the player model, which handles seeking and play control.
			playerModel.keyPressed(keyCode);
			return;
		}

		// UP increases the index, which moves focus to a higher button because the stack grows
		// upward. The index wraps at both ends.
		if (action == UP) {   // Up key pressed
			if (mp3Loaded) {
				if (selectedButton < buttonLabels.length - 1) {
					selectedButton++;
				} else {
					selectedButton = 0;
				}
			}
			refresh();
		} else if (action == DOWN) {   // Down key pressed
			if (mp3Loaded) {
				if (selectedButton > 0) {
					selectedButton--;
				} else {
					selectedButton = (byte)(buttonLabels.length - 1);
				}
			}
			refresh();
		} else if (action == RIGHT) {   // Right key pressed
			midlet.nextScreen();
		} else if (action == LEFT) {   // Left key pressed
			midlet.previousScreen();
		}
	}

	/**
	 * Handles key repeats.
	 * 
	 * @param keyCode key code of the physical key being repeated.
	 */
	public final void keyRepeated(int keyCode) {
		// Only these digit repeats are forwarded to the player model.
		if (keyCode == KEY_NUM1 || keyCode == KEY_NUM3 || keyCode == KEY_NUM7 || keyCode == KEY_NUM9) {
			playerModel.keyRepeated(keyCode);
		}
	}

	/**
	 * Handles the pointer pressed event.
	 * 
	 * @param x x-coordinate of the point that was pressed.
	 * @param y y-coordinate of the point that was pressed.
	 */
	protected final void pointerPressed(final int x, final int y) {
		pointerX = x;
		pointerY = y;

		final int length = buttonLabels.length;

		if (y <= font.getHeight() + 5) {
			super.pointerPressed(x, y);
		} else if (pointInRect(x, y, 4, height - font.getHeight() - 11 - lyricsOverlay.getBackdrop().getHeight(), width - 8, 3)) {   // Progress bar pressed
			// A tap on the filled part of the bar maps to KEY_NUM1, and a tap beyond it maps to
			// KEY_NUM3. With no player or no known duration it always maps to KEY_NUM3.
			if (playerModel.getPlayer() != null && playerModel.getPlayer().getDuration() > 0 && pointInRect(x, y, 4, height - font.getHeight() - 11 - lyricsOverlay.getBackdrop().getHeight(), (int)((width - 8) * playerModel.getPositionSeconds() * 1000000L / playerModel.getPlayer().getDuration()), 3)) {   // Progress bar before pointer pressed
				this.keyPressed(KEY_NUM1);
			} else {   // Progress bar after pointer pressed
				this.keyPressed(KEY_NUM3);
			}
		} else if (pointInRect(x, y, width / 2 - 4, height - (font.getHeight() << 1) - 10 - lyricsOverlay.getBackdrop().getHeight(), 8, 8)) {   // Play / pause button pressed
			this.keyPressed(KEY_NUM2);
		} else if (mp3Loaded && pointInRect(x, y, 4, height - (font.getHeight() + 4) * (length + 1) - lyricsOverlay.getBackdrop().getHeight() - (font.getHeight() << 2) + 16, width - 8, (font.getHeight() + 4) * length - 1)) {   // Any tab button pressed
			// The row is computed from the tap's offset within the button block, counted from the
			// top and flipped to match the bottom-up order. The button is then activated through
			// -6.
			selectedButton = (byte)(length - 1 - (y - (height - (font.getHeight() + 4) * (length + 1) - lyricsOverlay.getBackdrop().getHeight() - (font.getHeight() << 2) + 16)) / (font.getHeight() + 4));
			refresh();
			this.keyPressed(-6);
		} else if (pointInRect(x, y, 0, 0, width, height - font.getHeight() - 2)) {   // Body pressed
			this.keyPressed(-7);
		} else {
			super.pointerPressed(x, y);
		}
	}

	/**
	 * Checks whether an mp3 is loaded and clears the mark in and mark out
	 * times.
	 */
	public final void checkMp3Loaded() {
		// An mp3 is recognised only by the extension returned from getExtension. Marks are cleared
		// every time.
		if (playerModel == null || !"mp3".equals(playerModel.getExtension())) {
			mp3Loaded = false;
		} else {
			mp3Loaded = true;
		}
		markInTime = 0L;
		markOutTime = 0L;
	}
	
}
