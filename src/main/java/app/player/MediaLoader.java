/*
 * Loads a media URL into the owner's player on its own thread. When forceReload is set or the URL
 * differs from the owner's current path, it releases the old player and builds a new one, first
 * straight from the URL and then from an input stream with a media type chosen by file extension.
 * It then records the path and type, loads subtitles or lyrics, and swaps in a fresh player
 * listener. Every successful run then realizes and prefetches the player, attaches video for type
 * 1 media, applies any pending seek and may start playback. Any exception tears the state back
 * down and shows an error screen.
 */
package app.player;

import app.filebrowser.Playlist;
import app.player2.PlayerStateListener;
import app.screens.ErrorScreen;
import app.screens.LyricsScreen;
import app.ui.LyricScroller;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

/**
 * Asynchronously loads the media player with the required media assets.
 */
final class MediaLoader extends Thread {
	
	/** Instance of the container this thread belongs to */
	private final NowPlayingScreen owner;
	
	private final boolean forceReload;
	private final String mediaUrl;
	private final boolean showLyrics;
	private final boolean autoPlay;
	
	MediaLoader(final NowPlayingScreen owner, final boolean forceReload, final String mediaUrl, final boolean showLyrics, final boolean autoPlay) {
		this.owner = owner;
		this.forceReload = forceReload;
		this.mediaUrl = mediaUrl;
		this.showLyrics = showLyrics;
		this.autoPlay = autoPlay;
	}
	
	/**
	 * Executes this asynchronous thread.
	 */
	public final void run() {
		try {
			final Playlist playlist = Playlist.getInstance();
			// With forceReload false and an unchanged URL, the whole rebuild is skipped and only
			// the realize, prefetch and resume steps below run on the existing player.
			if (forceReload || !mediaUrl.equals(NowPlayingScreen.getPath(owner))) {
				LyricScroller.getInstance().setMessage("Loading... please wait.");
				NowPlayingScreen.setBusy(owner, true);
				// The old player is released before a new one is created, so two players never
				// hold the media at once.
				owner.release();
				
				NowPlayingScreen.setMenuVisible(owner, false);
				NowPlayingScreen.setSoftKeysMode(owner, false);
				
				try {
					NowPlayingScreen.setPlayer(owner, Manager.createPlayer(mediaUrl));
				} catch (MediaException e) {
					// The stream fallback runs only when the platform cannot create a player from
					// the URL itself.
					final InputStream inputStream = Connector.openInputStream(mediaUrl);
					// The default covers unmatched extensions. For example, "kar" gives
					// audio/midi, while an unlisted "ogg" gives video/mpeg if the playlist's
					// selected type is 1, and audio/mpeg otherwise.
					String mediaType = "audio/mpeg";
					final String ext = owner.getExtension();
					if ("wav".equals(ext)) {
						mediaType = "audio/x-wav";
					} else if ("au".equals(ext)) {
						mediaType = "audio/basic";
					} else if ("mid".equals(ext) || "kar".equals(ext)) {
						mediaType = "audio/midi";
					} else if ("mp3".equals(ext)) {
						mediaType = "audio/mpeg";
                    } else if ("jts".equals(ext)) {
                    	mediaType = "audio/x-tone-seq";
                    } else if ("amr".equals(ext)) {
                    	mediaType = "audio/amr";
                    } else if ("awb".equals(ext)) {
                    	mediaType = "audio/amr-wb";
                    } else if ("imy".equals(ext)) {
                    	mediaType = "audio/imelody";
                    } else if ("gif".equals(ext)) {
                    	mediaType = "image/gif";
					} else if ("3gp".equals(ext) || "3gpp".equals(ext)) {
						mediaType = "video/3gpp";
					} else
					if (playlist.selectedType() == 1) {   // video media
						mediaType = "video/mpeg";
					}
					try {
						NowPlayingScreen.setPlayer(owner, Manager.createPlayer(inputStream, mediaType));
					} catch (Exception streamFailure) {
						// The stream is closed here only when no player could be built from it. On
						// success it is left open for the player.
						inputStream.close();
						throw streamFailure;
					}
				}
				
				// The path is stored only after a player exists, so a failed creation never
				// records the new URL.
				NowPlayingScreen.setPath(owner, mediaUrl);
				NowPlayingScreen.setMediaType(owner, playlist.selectedType());
				owner.updateTitle();
				NowPlayingScreen.setFullscreen(owner, false); 
				NowPlayingScreen.getLyricsScreen(owner).reset();
				
				if (showLyrics) {
					if (NowPlayingScreen.getMediaType(owner) == 1) {
						NowPlayingScreen.getLyricsScreen(owner).loadSrt(mediaUrl);
					} else {
						NowPlayingScreen.getLyricsScreen(owner).loadLrc(mediaUrl);
					}
				} else {
					NowPlayingScreen.getLyricsScreen(owner).setText("Save <filename>.lrc or <filename>.srt in current directory and reload.");
					NowPlayingScreen.getLyricsScreen(owner).refresh();
				}
				
				// The previous listener's thread is stopped before it is replaced, so listeners
				// from older players do not pile up.
				if (NowPlayingScreen.getPlayerListener(owner) != null) {
					NowPlayingScreen.getPlayerListener(owner).stopThread();
				}
				NowPlayingScreen.setPlayerListener(owner, new PlayerStateListener(owner, NowPlayingScreen.getCutterScreen(owner)));
				owner.getPlayer().addPlayerListener(NowPlayingScreen.getPlayerListener(owner));
				
				// Any video control held belonged to the released player, so it is hidden and
				// cleared. The next step can then attach a new one.
				if (NowPlayingScreen.getVideoControl(owner) != null) {
					NowPlayingScreen.getVideoControl(owner).setVisible(false);
					NowPlayingScreen.setVideoControl(owner, null);
				}
			}
			owner.getPlayer().realize();
			owner.getPlayer().prefetch();
			if (NowPlayingScreen.getVideoControl(owner) == null && NowPlayingScreen.getMediaType(owner) == 1) {
				if (NowPlayingScreen.setVideoControl(owner, (VideoControl) owner.getPlayer().getControl("VideoControl")) != null) {
					NowPlayingScreen.getVideoControl(owner).initDisplayMode(VideoControl.USE_DIRECT_VIDEO, LyricsScreen.getInstance());
					NowPlayingScreen.getVideoControl(owner).setDisplayLocation(0, 0);
					// The video fills the width and leaves room at the bottom for three text rows,
					// 17 pixels and the lyrics backdrop.
					NowPlayingScreen.getVideoControl(owner).setDisplaySize(NowPlayingScreen.screenWidth(), NowPlayingScreen.getScreenHeight() - (NowPlayingScreen.getFont().getHeight() * 3 + 17 + LyricScroller.getInstance().getBackdrop().getHeight()));
					NowPlayingScreen.getVideoControl(owner).setVisible(true);
				}
			}
			// A value of -1 means no seek is pending.
			final int resumeAt = NowPlayingScreen.takePendingSeek(owner);
			if (resumeAt != -1) {
				owner.seekTo(resumeAt);
			}
			NowPlayingScreen.setBusy(owner, false);
			LyricScroller.getInstance().setMessage("Ready to play");
			// Re-checks whether the cutter can work on this media, which also clears its mark in
			// and mark out times.
			NowPlayingScreen.getCutterScreen(owner).checkMp3Loaded();
			
			// Video media is never started automatically.
			if (autoPlay && playlist.selectedType() != 1) {
				owner.play();
			}
		} catch (Exception e) {
			owner.release();
			NowPlayingScreen.setBusy(owner, false);
			// The path is cleared so that the next run with this same URL does not skip the
			// reload.
			NowPlayingScreen.setPath(owner, null);
			NowPlayingScreen.getLyricsScreen(owner).reset();
			NowPlayingScreen.getLyricsScreen(owner).setText("Save <filename>.lrc or <filename>.srt in current directory and reload.");
			final ErrorScreen errorScreen = ErrorScreen.show(NowPlayingScreen.getInstance(), "Cannot read media!");
			NowPlayingScreen.getMidlet().showScreen(errorScreen);
		}
	}

}
