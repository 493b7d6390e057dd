/*
 * A single shared canvas that drives one MMAPI Player for the current media item. It draws either
 * the playback view (volume box, title, elapsed and total time, progress bar, play state glyph) or
 * a pop-up menu, and turns keys, key repeats and touches into playback actions. The touch handlers
 * mostly fake key codes and call keyPressed, so nearly every action runs through it. Loading runs
 * on a MediaLoader thread started by playPath, and the package-level static accessors let other
 * code in the package set the player, path, media type, video control, busy flag and pending seek.
 * Seek and volume calls reach the player only in REALIZED, PREFETCHED or STARTED state.
 */
package app.player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import app.filebrowser.Playlist;
import app.model.LyricEntry;
import app.player2.PlayerStateListener;
import app.screens.ErrorScreen;
import app.screens.LyricsScreen;
import app.ui.Theme;
import app.view.BaseCanvas;

public final class NowPlayingScreen extends BaseCanvas {
	private boolean menuVisible = false;
	/**
	 * Indexes menuLabels, so the default 2 selects "2-Play/Pause"; keyPressed branches on 0 to 6
	 * in the same order as the labels.
	 */
	private byte menuIndex = 2;
	private Player player;
	private String mediaPath;
	/**
	 * Stays -1 until set from outside; the value 1 is treated as video by isVideo, play and
	 * updateLyrics.
	 */
	private int mediaType = -1;
	private String title;
	/**
	 * Written by paint and read by the pointer handlers to size the progress bar, so touches use
	 * the values from the last paint.
	 */
	private long mediaTime;
	private long mediaDuration;
	/**
	 * The last entry is drawn and selectable only when videoControl is non-null; the loops use
	 * length - 1 otherwise.
	 */
	private static final String[] menuLabels = {"1-Backward", "3-Forward", "2-Play/Pause", "5-Stop", "4-Previous", "6-Next", "Fullscreen"};
	/**
	 * Kept in 0..100; keys change it in steps of 10 and clamp at both ends.
	 */
	private byte volume = 100;
	private boolean muted;
	private VideoControl videoControl;
	private static NowPlayingScreen instance;
	private boolean fullscreen = false;
	/**
	 * While true, keyPressed ignores every key except pound.
	 */
	private boolean busy = false;
	private LyricsScreen lyricsScreen = LyricsScreen.getInstance();
	private PlayerStateListener playerListener;
	private CutterScreen cutterScreen;
	/**
	 * -1 means no seek is waiting; takePendingSeek hands the value out and clears it.
	 */
	private int pendingSeek = -1;
	
	protected NowPlayingScreen() {
		super("Now Playing");
		cutterScreen = CutterScreen.open(this);
	}

	/**
	 * Synchronized so that two threads making the first call still share one instance.
	 */
	public synchronized static NowPlayingScreen getInstance() {
		if (instance == null) {
			instance = new NowPlayingScreen();
		}
		return instance;
	}
	
	protected final void paint(Graphics g) {
		super.paint(g);
		if (!menuVisible) {
			g.setColor(Theme.borderColor);
			// Fills the lower part of a 40-pixel box at x 6: at volume 70 it starts 28 px down and
			// is 12 px tall, and at 100 it has zero height. The pointer handlers hit-test this
			// same rectangle.
			g.fillRect(6, font.getHeight() + 25 + 40 * volume/100, 31, 40 - 40 * volume/100);
			g.setColor(Theme.highlightColor);
			// Draws the full 3-pixel progress track, which sits just above the lyrics overlay
			// backdrop.
			g.fillRect(4, height - font.getHeight() - 11 - lyricsOverlay.getBackdrop().getHeight(), width - 8, 3);
			g.setColor(Theme.textColor);
			if (title != null) {
				g.drawString(title, 4, height - 3*font.getHeight() - 15 - lyricsOverlay.getBackdrop().getHeight(), 0);
				if (player != null) {
					// getDuration gives microseconds, or TIME_UNKNOWN, in which case no times or
					// progress are drawn.
					mediaDuration = player.getDuration();
					if (mediaDuration != Player.TIME_UNKNOWN) {
						// Shows minutes and seconds without zero padding, so 125 s reads "2:5",
						// right-aligned at the edge.
						g.drawString((mediaDuration/1000000/60) + ":" + (mediaDuration/1000000%60), width - 4 - font.stringWidth((mediaDuration/1000000/60) + ":" + (mediaDuration/1000000%60)), height - (font.getHeight()<<1) - 13 - lyricsOverlay.getBackdrop().getHeight(), 0);
						mediaTime = player.getMediaTime();
						if (mediaTime != Player.TIME_UNKNOWN) {
							// Both fields now hold seconds, so the progress ratio below uses
							// matching units.
							mediaTime = mediaTime/1000000;
							mediaDuration = mediaDuration/1000000;
							g.drawString((mediaTime/60) + ":" + (mediaTime%60), 4, height - (font.getHeight()<<1) - 13 - lyricsOverlay.getBackdrop().getHeight(), 0);
							g.setColor(Theme.accentColor);
							if (mediaDuration != 0) {
								// At width 240, 60 s into 180 s the bar is 232 * 60 / 180 = 77 px
								// wide; the zero check stops a division by zero for media shorter
								// than a second.
								g.fillRect(4, height - font.getHeight() - 11 - lyricsOverlay.getBackdrop().getHeight(), (int) ((width - 8) * mediaTime/mediaDuration), 3);
							}
						}
					}
				}
			}
			g.setColor(Theme.accentColor);
			if (player != null) {
				// A half disc means playing and a square means any other state; tapping the
				// square's area toggles play and pause.
				if (player.getState() == Player.STARTED) {
					g.fillArc(width/2 - 12, height - (font.getHeight()<<1) - 10 - lyricsOverlay.getBackdrop().getHeight(), 16, 8, -90, 180);
				} else {
					g.fillRect(width/2 - 4, height - (font.getHeight()<<1) - 10 - lyricsOverlay.getBackdrop().getHeight(), 8, 8);
				}
			}
		}
		if (menuVisible) {
			// Items stack upward from the bottom, one row of font height plus 4 px per item, so
			// index 0 is lowest and the highest index is on top.
			for (int i = 0; i < (videoControl == null ? menuLabels.length - 1 : menuLabels.length); i++) {
				if (menuIndex != i) {
					g.setColor(Theme.highlightColor);
				} else {
					g.setColor(Theme.selectionColor);
				}
				g.fillRect(4, height - font.getHeight() * (i + 2) - ((i + 2)<<2) - lyricsOverlay.getBackdrop().getHeight(), width - 8, font.getHeight() + 2);
				g.setColor(Theme.cursorColor);
				g.drawString(menuLabels[i], width/2 - font.stringWidth(menuLabels[i])/2, height - font.getHeight() * (i + 2) - ((i + 2) << 2) + 1 - lyricsOverlay.getBackdrop().getHeight(), 0);
			}
		}
		// Drawn last so the status appears over the screen content.
		drawStatus(g);
	}
	
	public final void keyPressed(int keyCode) {
		int keyState;
		
		keyState = getGameAction(keyCode);
		
		// Pound saves settings even while a load is busy.
		if (keyCode == KEY_POUND) {
			midlet.saveSettings();
		} else if (busy) {
			return;
		} else if (keyCode == -5 || keyCode == -6 || keyCode == -10) { //menu
			if (menuVisible) {
				if (menuIndex == 2) {
					togglePlayPause();
					if (videoControl != null) {
						midlet.showSecondScreen();
					}
				} else if (menuIndex == 0) {
					seekBackward((byte) (5));
					if (videoControl != null) {
						midlet.showSecondScreen();
					}
				} else if (menuIndex == 1) {
					seekForward((byte) (5));
					if (videoControl != null) {
						midlet.showSecondScreen();
					}
				} else if (menuIndex == 3) {
					stopPlayback(false);
				} else if (menuIndex == 4 || menuIndex == 5) {
					boolean isPlaying = false;
					if (player != null) {
						isPlaying = player.getState() == Player.STARTED;
					}
					// Index 4 ("4-Previous") asks the playlist for direction 2 and index 5 for 1;
					// the new item starts only if the current one was playing.
					instance.playIndex(menuIndex == 4 ? 2 : 1, isPlaying);
				} else if (menuIndex == 6 && videoControl != null) {
					try {
						if (!fullscreen) {
							// Fullscreen gives the whole canvas to video; windowed mode leaves
							// room below for the title, the time texts and the lyricsOverlay.
							videoControl.setDisplaySize(width, height);
							fullscreen = true;
						} else {
							videoControl.setDisplaySize(width, height - 3*font.getHeight() - 17 - lyricsOverlay.getBackdrop().getHeight());
							fullscreen = false;
						}
						midlet.showSecondScreen();
					} catch (MediaException me) {
						return;
					}
				}
			}
			// After an item runs this closes the menu; from closed it opens the menu and switches
			// to soft-key mode.
			if (menuVisible) {
				menuVisible = false;
				softKeysMode = false;
			} else {
				menuVisible = true;
				softKeysMode = true;
			}
			repaint();
			serviceRepaints();
			return;
		} else if (keyCode == -7 || keyCode == -11 || keyCode == -8) { //close
			if (menuVisible) {
				menuVisible = false;
				softKeysMode = false;
				repaint();
				serviceRepaints();
				return;
			}
			if (keyCode == -11 || keyCode == -8){
				midlet.saveSettings();
			}
		}
		
		// Number keys mirror the menu labels and always close the menu afterwards.
		if (keyCode == KEY_NUM2) { //play/pause
			togglePlayPause();
			
			menuVisible = false;
			softKeysMode = false;
			repaint();
			serviceRepaints();
			return;
		} else if (keyCode == KEY_NUM0) { //mute
			// The flag flips first so setMute gets the new state; play applies it again on each
			// start.
			muted = !muted;
			setMute(muted);
			
			menuVisible = false;
			softKeysMode = false;
			repaint();
			serviceRepaints();
			return;
		} else if (keyCode == KEY_NUM1) { //seek backward
			seekBackward((byte) (5));
			
			menuVisible = false;
			softKeysMode = false;
			repaint();
			serviceRepaints();
			return;
		} else if (keyCode == KEY_NUM3) { //seekForward
			seekForward((byte) (5));
			
			menuVisible = false;
			softKeysMode = false;
			repaint();
			serviceRepaints();
			return;
		} else if (keyCode == KEY_NUM7) {
			seekBackward((byte) (10));
			
			menuVisible = false;
			softKeysMode = false;
			repaint();
			serviceRepaints();
			return;
		} else if (keyCode == KEY_NUM9) {
			seekForward((byte) (10));
			
			menuVisible = false;
			softKeysMode = false;
			repaint();
			serviceRepaints();
			return;
		} else if (keyCode == KEY_NUM8) {
			// Jumps to the next 20 % mark of the track.
			seekNextSegment();
			
			menuVisible = false;
			softKeysMode = false;
			repaint();
			serviceRepaints();
			return;
		} else if (keyCode == KEY_NUM4 || keyCode == KEY_NUM6) {
			boolean isPlaying = false;
			if (player != null) {
				isPlaying = player.getState() == Player.STARTED;
			}
			instance.playIndex(keyCode == KEY_NUM4 ? 2 : 1, isPlaying);
			
			menuVisible = false;
			softKeysMode = false;
			repaint();
			serviceRepaints();
			return;
		} else if (keyCode == KEY_NUM5) { //stop
			stopPlayback(false);
			
			menuVisible = false;
			softKeysMode = false;
			repaint();
			serviceRepaints();
			return;
		}
		
		// Game actions are reached only when no number shortcut matched; Left and Right change
		// screens.
		if (keyState == Canvas.RIGHT) {
			midlet.nextScreen();
			return;
		} else if (keyState == Canvas.LEFT) {
			midlet.previousScreen();
			return;
		} else if (keyState == Canvas.UP) {
			if (!menuVisible) {
				// Adds 10 and clamps, so 95 becomes 100 and not 105.
				if (volume + 10 <= 100) {
					volume = (byte) (volume + 10);
				} else {
					volume = 100;
				}
				setVolume(volume);
			} else {
				// In the menu Up moves to the higher-drawn item and wraps to 0 past the last
				// index, which is 5 without video and 6 with it.
				if (menuIndex < (videoControl == null ? menuLabels.length - 2 : menuLabels.length - 1)) {
					menuIndex++;
				} else {
					menuIndex = 0;
				}
			}
			repaint();
			serviceRepaints();
			return;
		} else if (keyState == Canvas.DOWN) {
			if (!menuVisible) {
				if (volume - 10 >= 0) {
					volume = (byte) (volume - 10);
				} else {
					volume = 0;
				}
				setVolume(volume);
			} else {
				// Down wraps from 0 to the last index, 5 or 6 depending on video.
				menuIndex = (byte) (menuIndex > 0 ? menuIndex - 1 : (videoControl == null ? menuLabels.length - 2 : menuLabels.length - 1));
			}
			repaint();
			serviceRepaints();
			return;
		} else if (keyState == Canvas.FIRE) {
			// Fire goes through the -6 menu path, so it opens the menu or runs the selected item.
			keyPressed(-6);
			return;
		}
	}
	
	public final void keyRepeated(int keyCode) {
		int keyState;
		
		// Held keys seek in smaller steps than single presses: 1 s for 1 and 3, 2 s for 7 and 9.
		if (keyCode == KEY_NUM1) { //seek backward
			seekBackward((byte) (1));
			
			menuVisible = false;
			softKeysMode = false;
			repaint();
			serviceRepaints();
			return;
		} else if (keyCode == KEY_NUM3) {
			seekForward((byte) 1);
			
			menuVisible = false;
			softKeysMode = false;
			repaint();
			serviceRepaints();
			return;
		} else if (keyCode == KEY_NUM9) {
			seekForward((byte) (2));
			
			menuVisible = false;
			softKeysMode = false;
			repaint();
			serviceRepaints();
			return;
		} else if (keyCode == KEY_NUM7) {
			seekBackward((byte) 2);
			
			menuVisible = false;
			softKeysMode = false;
			repaint();
			serviceRepaints();
			return;
		}
		
		keyState = getGameAction(keyCode);
		// Held Up and Down repeat the volume or menu step through keyPressed.
		if (keyState == Canvas.UP || keyState == Canvas.DOWN) {
			keyPressed(keyCode);
		}
	}
	
	protected final void pointerPressed(int x, int y) {
		// Stored so pointerDragged can measure vertical movement from here.
		pointerX = x;
		pointerY = y;
		
		if (!menuVisible) {
			// A tap in the top strip, one font height plus 5 px, saves settings the same way pound
			// does.
			if (y <= font.getHeight() + 5) {
				keyPressed(KEY_POUND);
				return;
			} else if (pointInRect(x, y, 6, font.getHeight() + 25, 31, 40)) {
				// A tap inside the filled part raises the volume, a tap in the rest of the box
				// lowers it.
				if (pointInRect(x, y, 6, font.getHeight() + 25 + 40 * volume/100, 31, 40 - 40 * volume/100)) {
					keyPressed(getKeyCode(UP));
				} else {
					keyPressed(getKeyCode(DOWN));
				}
				return;
			} else if (pointInRect(x, y, 4, height - font.getHeight() - 11 - lyricsOverlay.getBackdrop().getHeight(), width - 8, 3)) {
				// Tapping the played part of the bar seeks back 5 s and tapping beyond it seeks
				// forward 5 s.
				if (mediaDuration != 0 && pointInRect(x, y, 4, height - font.getHeight() - 11 - lyricsOverlay.getBackdrop().getHeight(), (int) ((width - 8) * mediaTime/mediaDuration), 3)) {
					keyPressed(KEY_NUM1);
				} else {
					keyPressed(KEY_NUM3);
				}
				return;
			} else if (pointInRect(x, y, width/2 - 4, height - (font.getHeight()<<1) - 10 - lyricsOverlay.getBackdrop().getHeight(), 8, 8)) {
				keyPressed(KEY_NUM2);
				return;
			} else if (pointInRect(x, y, 0, 0, width, height - font.getHeight() - 2)) {
				keyPressed(getKeyCode(FIRE)); //enable menu
				return;
			} else {
				super.pointerPressed(x, y);
				return;
			}
		} else {
			int itemCount = videoControl == null ? menuLabels.length - 1 : menuLabels.length;
			// Rows are font height plus 4 px, counted down from the top item. With font height 16
			// and 6 items a tap 25 px below the top is row 1, so menuIndex is 5 - 1 = 4.
			if (pointInRect(x, y, 4, height - (font.getHeight()+4) * (itemCount+1) - lyricsOverlay.getBackdrop().getHeight(), width - 8, (font.getHeight() + 4) * itemCount)) {
				menuIndex = (byte) ((itemCount-1) - (y - (height - (font.getHeight()+4) * (itemCount+1) - lyricsOverlay.getBackdrop().getHeight()))/(font.getHeight()+4));
				keyPressed(getKeyCode(FIRE));
				return;
			} else if (pointInRect(x, y, 0, 0, width, height - font.getHeight() - 2)) {
				// A tap outside the menu closes it through the -7 close path.
				keyPressed(-7);
				return;
			} else {
				super.pointerPressed(x, y);
				return;
			}
		}
	}
	
	/**
	 * A drag first closes any open menu, then works like a tap on the volume box or progress bar.
	 * A vertical move of more than one font height acts as Down or Up, and pointerY is reset so
	 * each further font height gives one more step.
	 */
	protected final void pointerDragged(int x, int y) {
		if (menuVisible) {
			keyPressed(-7);
		}
		
		if (pointInRect(x, y, 6, font.getHeight() + 25, 31, 40)) {
			if (pointInRect(x, y, 6, font.getHeight() + 25 + 40 * volume/100, 31, 40 - 40 * volume/100)) {
				keyPressed(getKeyCode(UP));
			} else {
				keyPressed(getKeyCode(DOWN));
			}
			return;
		} else if (pointInRect(x, y, 4, height - font.getHeight() - 11 - lyricsOverlay.getBackdrop().getHeight(), width - 8, 3)) {
			if (mediaDuration != 0 && pointInRect(x, y, 4, height - font.getHeight() - 11 - lyricsOverlay.getBackdrop().getHeight(), (int) ((width - 8) * mediaTime/mediaDuration), 3)) {
				keyPressed(KEY_NUM1);
			} else {
				keyPressed(KEY_NUM3);
			}
			return;
		} else if (y - pointerY > font.getHeight()) {
			keyPressed(getKeyCode(DOWN));
			pointerY = y;
			return;
		} else if (pointerY - y > font.getHeight()) {
			keyPressed(getKeyCode(UP));
			pointerY = y;
			return;
		}
		super.pointerDragged(x, y);
	}

	public final void playIndex(int where, boolean autoPlay) {
		Playlist playlist = Playlist.getInstance();
		LyricEntry entry;
		// The entry's value is the media path and its active flag decides whether subtitles are
		// loaded; a null entry leaves playback alone and shows a hint.
		if ((entry = (LyricEntry) playlist.nextItem(where)) != null) {
			playPath((String) entry.getValue(),  false,  autoPlay, entry.isActive());
		} else {
			lyricsOverlay.setMessage("Please add music to the playlist. Use Left/Right keys.");
		}
	}
	
	public final void playPath(String path, boolean resumePlayback, boolean forcePlay, boolean loadSubtitles) {
		// Returns at once, so the player and path may still be the old ones right after this call.
		new MediaLoader(this, resumePlayback, path, loadSubtitles, forcePlay).start();
	}
	
	public final String getExtension() {
		if (mediaPath != null) {
			// With no dot in the path, lastIndexOf gives -1, so the whole path comes back
			// lowercased.
			return mediaPath.substring(mediaPath.lastIndexOf('.') + 1).toLowerCase();
		}
		return null;
	}
	
	protected final void updateTitle() {
		// mediaPath must be set before this call. The name after the last slash is cut at the
		// first prefix that is wider than the canvas less 15 px, minus one more character.
		String item = mediaPath.substring(mediaPath.lastIndexOf('/') + 1);
		int stringLen = item.length();
		for (int i = 0; i < item.length(); i++) {
			if (font.substringWidth(item, 0, i)  + 15 > width) {
				stringLen = i-1;
				break;
			}
		}
		title = item.substring(0, stringLen);
	}
	
	/**
	 * Only a STARTED player is paused; any REALIZED, PREFETCHED or UNREALIZED one is started, and
	 * a null player loads the first item.
	 */
	private void togglePlayPause() {
		if (player != null) {
			if (player.getState() == Player.STARTED) {
				stopPlayback(true);
				return;
			} else if (player.getState() == Player.PREFETCHED
					|| player.getState() == Player.REALIZED
					|| player.getState() == Player.UNREALIZED) {
				play();
				return;
			}
		} else {
			play();
		}
	}
	
	public final void play() {
		if (player != null) {
			try {
				// Mute and volume are applied again before start, since they could only reach the
				// player in a ready state.
				setMute(muted);
				setVolume(volume);
				player.start();
				if (videoControl != null) {
					videoControl.setVisible(true);
				}
				if (mediaType == 1) {
					midlet.showSecondScreen();
				}
				repaint();
				serviceRepaints();
			} catch (MediaException me) {
				ErrorScreen errorScreen = ErrorScreen.show(instance, "Cannot read media!");
				midlet.showScreen(errorScreen);
			}
        } else {
        	// With no player yet, the playlist is asked for direction 0 and that item starts at
        	// once.
        	playIndex(0, true);
        }
	}
	
	/**
	 * retainPosition true pauses in place and keeps video shown; false also rewinds to 0 and hides
	 * the video. Failures are ignored.
	 */
	private void stopPlayback(boolean retainPosition) {
		if (player != null) {
			if (videoControl != null) {
				if (!retainPosition) {
					videoControl.setVisible(false); //hide
				} else {
					videoControl.setVisible(true); //show
				}
			}
			try {
				player.stop(); //actually pauses
				if (!retainPosition) {
					player.setMediaTime(0); //effectively resets
				}
			} catch (MediaException me) { }
		}
	}
	
	public final void setVolume(byte level) {
		// Stored even when the player is not ready, so the next play applies it.
		volume = level;
		if (player != null && (player.getState() == Player.PREFETCHED
				|| player.getState() == Player.REALIZED
				|| player.getState() == Player.STARTED)) {
			VolumeControl volumeControl = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");
	        if (volumeControl != null) {
	            volumeControl.setLevel(level);
	        }
		}
	}
	
	private void setMute(boolean state) {
		if (player != null && (player.getState() == Player.PREFETCHED
            || player.getState() == Player.REALIZED
            || player.getState() == Player.STARTED)) {
			VolumeControl volumeControl = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");
			if (volumeControl != null) {
				volumeControl.setMute(state);
			}
		}
	}
	
	/**
	 * Returns the time the player actually set, in microseconds, or -1 when not ready or on
	 * failure.
	 */
	private long seekForward(byte time) {
		long position = -1;
		if (player != null && (player.getState() == Player.PREFETCHED
            || player.getState() == Player.REALIZED
            || player.getState() == Player.STARTED)) {
			try {
				position = player.setMediaTime(player.getMediaTime() + time*1000000);
			} catch (MediaException me) { }
		}
		return position;
	}

	public final long seekTo(int time) {
		long position = -1;
		if (player != null && (player.getState() == Player.PREFETCHED
            || player.getState() == Player.REALIZED
            || player.getState() == Player.STARTED)) {
			try {
				// The long constant keeps times past about 2147 s from overflowing int.
				position = player.setMediaTime(time*1000000L);
			} catch (MediaException me) { }
		} else {
			// Before the player is ready the time is kept, and MediaLoader seeks once it is.
			pendingSeek = time;
		}
		return position;
	}
	
	public final long getPositionSeconds() {
		long position = -1;
		if (player != null && (player.getState() == Player.PREFETCHED
            || player.getState() == Player.REALIZED
            || player.getState() == Player.STARTED)) {
			// Whole seconds, or -1 when the player is not in a ready state.
			position = player.getMediaTime()/1000000;
		}
		return position;
	}
	
	public final long getPositionMicros() {
		long position = -1;
		if (player != null && (player.getState() == Player.PREFETCHED
            || player.getState() == Player.REALIZED
            || player.getState() == Player.STARTED)) {
			position = player.getMediaTime();
		}
		return position;
	}
	
	// jumps to the next 20% mark of the track, wrapping from the end back to 20%
	private long seekNextSegment() {
		long position = -1;
		if (player != null && (player.getState() == Player.PREFETCHED
            || player.getState() == Player.REALIZED
            || player.getState() == Player.STARTED)) {
			try {
				position = player.getMediaTime()/1000000;
				long duration = player.getDuration()/1000000;
				// Duration 200 s at 50 s: 50 * 100 / 200 + 1 = 26, so i stops at 40 and the seek
				// goes to 80 s plus 1 s. At 90 of 100 s i reaches 100 and wraps to 20. Unknown or
				// zero durations become 0 and are skipped here.
				if (position < duration) {
					int i = 0;
					do {
						i = i + 20;
					} while (i < position*100/duration + 1);
					if (i == 100) {
						i = 20;
					}
					position = player.setMediaTime((i)*duration*10000 + 1000000);
				}
			} catch (MediaException me) { }
		}
		return position;
	}
	
	private long seekBackward(byte seconds) {
		long position = -1;
		if (player != null && (player.getState() == Player.PREFETCHED
            || player.getState() == Player.REALIZED
            || player.getState() == Player.STARTED)) {
			try {
				// The result is in microseconds, or -1 when not ready or on failure.
				position = player.setMediaTime(player.getMediaTime() - seconds*1000000);
			} catch (MediaException me) { }
		}
		return position;
	}
	
	public final byte getVolume() {
		return volume;
	}
	
	public final void updateLyrics() {
		// Video shows subtitles at the current second unless it is fullscreen; other media shows
		// the lyric at that second.
		if (player != null && (player.getState() == Player.STARTED)) {
			long position = player.getMediaTime();
			if (position != Player.TIME_UNKNOWN) {
				position = position / 1000000;
				if (mediaType == 1) {
					if (!isFullscreenVideo()) {
						lyricsScreen.showSrtAt((int) position);
					}
				} else {
					lyricsScreen.showLyricAt((int) position);
				}
			}
		}
	}
	
	public final void release() {
		if (player != null) {
			// Stops and rewinds before deallocate; the player field keeps its reference.
			stopPlayback(false);
			player.deallocate();
		}
	}
	
	public final boolean isFullscreenVideo() {
		// True only while a started player is in fullscreen mode.
		if (player != null && fullscreen && player.getState() == Player.STARTED) {
			return true;
		}
		return false;
	}
	
	public final boolean isVideo() {
		if (mediaType == 1) { //video
			return true;
		} else {
			return false;
		}
	}
	
	public final void closeMenu(boolean b) {
		menuVisible = false;
		softKeysMode = false;
	}
	
	public final Player getPlayer() {
		return player;
	}

	/**
	 * Package-level accessors take the screen as an argument and read or write its private state
	 * directly.
	 */
	static String getPath(NowPlayingScreen screen) {
		return screen.mediaPath;
	}

	static void setPath(NowPlayingScreen screen, String path) {
		screen.mediaPath = path;
	}

	static void setBusy(NowPlayingScreen screen, boolean busy) {
		screen.busy = busy;
	}

	static void setMenuVisible(NowPlayingScreen screen, boolean visible) {
		screen.menuVisible = visible;
	}

	static void setSoftKeysMode(NowPlayingScreen screen, boolean softKeys) {
		screen.softKeysMode = softKeys;
	}

	static void setPlayer(NowPlayingScreen screen, Player player) {
		screen.player = player;
	}

	static int getMediaType(NowPlayingScreen screen) {
		return screen.mediaType;
	}

	static void setMediaType(NowPlayingScreen screen, int mediaType) {
		screen.mediaType = mediaType;
	}

	static void setFullscreen(NowPlayingScreen screen, boolean fullscreen) {
		screen.fullscreen = fullscreen;
	}

	static LyricsScreen getLyricsScreen(NowPlayingScreen screen) {
		return screen.lyricsScreen;
	}

	static PlayerStateListener getPlayerListener(NowPlayingScreen screen) {
		return screen.playerListener;
	}

	static void setPlayerListener(NowPlayingScreen screen, PlayerStateListener listener) {
		screen.playerListener = listener;
	}

	static CutterScreen getCutterScreen(NowPlayingScreen screen) {
		return screen.cutterScreen;
	}

	static VideoControl getVideoControl(NowPlayingScreen screen) {
		return screen.videoControl;
	}

	static VideoControl setVideoControl(NowPlayingScreen screen, VideoControl control) {
		// Returns the control it stores, so a caller can assign and use it in one step.
		return screen.videoControl = control;
	}

	static int takePendingSeek(NowPlayingScreen screen) {
		// Read and clear, so each pending seek is handed out only once.
		int time = screen.pendingSeek;
		screen.pendingSeek = -1;
		return time;
	}

	static int getScreenHeight() {
		// Reads the base canvas height, which is static there and so is readable without an
		// instance.
		return height;
	}
	public final String getTitle() {
		return title;
	}
}
