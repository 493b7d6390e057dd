/*
 * Stand-in for the Mobile Media API's Manager (JSR 135): microemu-jsr-135 is not served, and
 * MicroEmulator's own Manager.createPlayer(String) returns null. Its players stand in for the
 * phone's speaker and screen, which these machines lack: they are silent, their media time is a
 * clock that runs while STARTED, and their duration is read from the stream with
 * javax.sound.sampled (WAV/AU/AIFF by the JDK, MP3 by mp3spi), else TIME_UNKNOWN. They give a
 * VolumeControl and no VideoControl. Only the members this project calls.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public final class Manager {
	/** Fires the end of media of every started player. */
	private static final Timer clock = new Timer(true);

	private Manager() {
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		return createPlayer(Connector.openInputStream(locator), null);
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		// Content that cannot be decoded still gives a player here, with TIME_UNKNOWN. The Mobile
		// Media API's Manager throws MediaException when it cannot create a player.
		return new SilentPlayer(readDuration(stream), type);
	}

	/**
	 * Reads the whole stream and returns its length in microseconds. Compressed streams such as
	 * MP3 give no frame count, so they are decoded to PCM and their frames counted.
	 */
	private static long readDuration(InputStream stream) {
		try {
			AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(stream));
			long frames = in.getFrameLength();
			float rate = in.getFormat().getFrameRate();
			if (frames == AudioSystem.NOT_SPECIFIED || rate == AudioSystem.NOT_SPECIFIED) {
				AudioFormat encoded = in.getFormat();
				AudioFormat pcm = new AudioFormat(encoded.getSampleRate(), 16, encoded.getChannels(), true, false);
				in = AudioSystem.getAudioInputStream(pcm, in);
				byte[] buffer = new byte[8192];
				long bytes = 0;
				for (int read; (read = in.read(buffer)) != -1;) {
					bytes += read;
				}
				frames = bytes / pcm.getFrameSize();
				rate = pcm.getFrameRate();
			}
			return (long) (frames * 1000000.0 / rate);
		} catch (Exception e) {
			return Player.TIME_UNKNOWN;
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	private static final class SilentPlayer implements Player, VolumeControl {
		private final long duration;
		private final String type;
		private final Vector listeners = new Vector();
		private int state = UNREALIZED;
		/** Media time when the clock last started, stopped or was set. */
		private long mediaTime;
		private long startedAt;
		private TimerTask endOfMedia;
		private int level = 100;
		private boolean muted;

		SilentPlayer(long duration, String type) {
			this.duration = duration;
			this.type = type;
		}

		public synchronized void realize() throws MediaException {
			checkOpen();
			if (state == UNREALIZED) {
				state = REALIZED;
			}
		}

		public synchronized void prefetch() throws MediaException {
			realize();
			if (state == REALIZED) {
				state = PREFETCHED;
			}
		}

		public void start() throws MediaException {
			synchronized (this) {
				prefetch();
				if (state == STARTED) {
					return;
				}
				// A player at its end starts again from the beginning.
				if (duration != TIME_UNKNOWN && mediaTime >= duration) {
					mediaTime = 0;
				}
				state = STARTED;
				runClock();
			}
			tell(PlayerListener.STARTED, new Long(getMediaTime()));
		}

		public void stop() throws MediaException {
			synchronized (this) {
				checkOpen();
				if (state != STARTED) {
					return;
				}
				halt(PREFETCHED);
			}
			tell(PlayerListener.STOPPED, new Long(getMediaTime()));
		}

		public void deallocate() {
			try {
				stop();
			} catch (MediaException e) {
			}
			synchronized (this) {
				if (state == PREFETCHED) {
					state = REALIZED;
				}
			}
		}

		public void close() {
			synchronized (this) {
				if (state == CLOSED) {
					return;
				}
				if (state == STARTED) {
					halt(PREFETCHED);
				}
				state = CLOSED;
			}
			tell(PlayerListener.CLOSED, null);
		}

		public synchronized long setMediaTime(long now) throws MediaException {
			checkOpen();
			if (state == UNREALIZED) {
				throw new IllegalStateException("Player is unrealized");
			}
			mediaTime = Math.max(0, duration == TIME_UNKNOWN ? now : Math.min(now, duration));
			if (state == STARTED) {
				runClock();
			}
			return mediaTime;
		}

		public synchronized long getMediaTime() {
			if (state != STARTED) {
				return mediaTime;
			}
			long now = mediaTime + (System.currentTimeMillis() - startedAt) * 1000;
			return duration == TIME_UNKNOWN ? now : Math.min(now, duration);
		}

		public synchronized int getState() {
			return state;
		}

		public long getDuration() {
			return duration;
		}

		public String getContentType() {
			return type;
		}

		public void setLoopCount(int count) {
			// Not called by the project: every media plays once.
		}

		public void addPlayerListener(PlayerListener listener) {
			listeners.addElement(listener);
		}

		public void removePlayerListener(PlayerListener listener) {
			listeners.removeElement(listener);
		}

		/**
		 * Returns the control in any state. The Mobile Media API throws IllegalStateException
		 * while the player is UNREALIZED or CLOSED.
		 */
		public Control[] getControls() {
			return new Control[] { this };
		}

		public Control getControl(String controlType) {
			return controlType.endsWith("VolumeControl") ? this : null;
		}

		/**
		 * No VOLUME_CHANGED event reaches the listeners here, unlike the Mobile Media API's
		 * VolumeControl.
		 */
		public void setMute(boolean mute) {
			muted = mute;
		}

		public boolean isMuted() {
			return muted;
		}

		public int setLevel(int newLevel) {
			level = Math.max(0, Math.min(100, newLevel));
			return level;
		}

		public int getLevel() {
			return level;
		}

		/** Starts the clock from mediaTime and schedules the end of media. */
		private void runClock() {
			startedAt = System.currentTimeMillis();
			if (endOfMedia != null) {
				endOfMedia.cancel();
				endOfMedia = null;
			}
			if (duration != TIME_UNKNOWN) {
				final TimerTask task = new TimerTask() {
					public void run() {
						synchronized (SilentPlayer.this) {
							if (endOfMedia != this) {
								return;
							}
							endOfMedia = null;
							mediaTime = duration;
							state = PREFETCHED;
						}
						tell(PlayerListener.END_OF_MEDIA, new Long(duration));
					}
				};
				endOfMedia = task;
				clock.schedule(task, Math.max(0, (duration - mediaTime) / 1000));
			}
		}

		/** Stops the clock at the current media time and moves to the given state. */
		private void halt(int newState) {
			mediaTime = getMediaTime();
			if (endOfMedia != null) {
				endOfMedia.cancel();
				endOfMedia = null;
			}
			state = newState;
		}

		private void checkOpen() {
			if (state == CLOSED) {
				throw new IllegalStateException("Player is closed");
			}
		}

		private void tell(String event, Object data) {
			Object[] targets;
			synchronized (listeners) {
				targets = new Object[listeners.size()];
				listeners.copyInto(targets);
			}
			for (int i = 0; i < targets.length; i++) {
				((PlayerListener) targets[i]).playerUpdate(this, event, data);
			}
		}
	}
}
