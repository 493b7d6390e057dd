package app.model;

import java.io.InputStream;

/**
 * Value object holding a subtitle file's stream and the cue last read from it.
 */
public final class LyricsStream {

	/** Input stream for the file source of the lyrics. */
	private InputStream source;
	/** The text of the current cue */
	private String text;
	/** The second the current cue starts at */
	private int startTime = -1, 
		/** The second the current cue ends at */
		endTime = -1;
		
	/**
	 * Gets the second the cue ends at.
	 * 
	 * @return The end time in seconds.
	 */
	public final int getEndTime() {
		// Stays -1 until set, which marks a time that was never assigned.
		return endTime;
	}

	/**
	 * Sets the end time.
	 * 
	 * @param newEndTime The new end time in seconds.
	 */
	public final void setEndTime(int newEndTime) {
		this.endTime = newEndTime;
	}

	/**
	 * Gets the second the cue starts at.
	 * 
	 * @return The start time in seconds.
	 */
	public final int getStartTime() {
		// Stays -1 until set, so callers can tell an unset start from a start at zero.
		return startTime;
	}
	
	/**
	 * Sets the start time.
	 * 
	 * @param newStartTime The new start time in seconds.
	 */
	public final void setStartTime(int newStartTime) {
		this.startTime = newStartTime;
	}

	/**
	 * Gets the text of the cue.
	 * 
	 * @return The text of the cue.
	 */
	public final String getText() {
		return text;
	}

	/**
	 * Sets the text of the cue.
	 * 
	 * @param newText The new text of the cue.
	 */
	public final void setText(String newText) {
		this.text = newText;
	}
	
	/**
	 * Gets the source in which the lyrics text is stored.
	 * 
	 * @return The input stream containing the lyrics.
	 */
	public final InputStream getSource() {
		// The stream is held as given; reading it elsewhere moves its position, so the next cue is
		// read from there.
		return source;
	}
	
	/**
	 * Sets the source in which the lyrics text is stored.
	 * 
	 * @param newSource The new source.
	 */
	public final void setSource(InputStream newSource) {
		// Replacing the source does not reset the times, so they may still describe the previous
		// stream.
		this.source = newSource;
	}
}
