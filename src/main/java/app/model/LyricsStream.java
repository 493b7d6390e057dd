package app.model;

import java.io.InputStream;

/**
 * Value object defining a structure for representing a music lyrics file.
 */
public final class LyricsStream {

	/** Input stream for the file source of the lyrics. */
	private InputStream source;
	/** The title of the lyrics*/
	private String title;
	/** The offset of the first line of the lyrics from the start of the lyrics
	 * source */
	private int startOffset = -1, 
		/** The offset of the last line of the lyrics, relative to the start of the lyrics source */
		endOffset = -1;
		
	/**
	 * Gets the offset of the last line.
	 * 
	 * @return The offset of the last line.
	 */
	public final int getEndOffset() {
		// Stays -1 until set, which marks an offset that was never assigned.
		return endOffset;
	}

	/**
	 * Sets the end offset.
	 * 
	 * @param newEndOffset The new end offset.
	 */
	public final void setEndOffset(int newEndOffset) {
		this.endOffset = newEndOffset;
	}

	/**
	 * Gets the offset of the first line.
	 * 
	 * @return The offset of the first line.
	 */
	public final int getStartOffset() {
		// Stays -1 until set, so callers can tell an unset start from an offset of zero.
		return startOffset;
	}
	
	/**
	 * Sets the start offset.
	 * 
	 * @param newStartOffset The new start offset.
	 */
	public final void setStartOffset(int newStartOffset) {
		this.startOffset = newStartOffset;
	}

	/**
	 * Gets the title of the lyrics.
	 * 
	 * @return The title of the lyrics.
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * Sets the title of the lyrics.
	 * 
	 * @param newTitle The new title of the lyrics.
	 */
	public final void setTitle(String newTitle) {
		this.title = newTitle;
	}
	
	/**
	 * Gets the source in which the lyrics text is stored.
	 * 
	 * @return The input stream containing the lyrics.
	 */
	public final InputStream getSource() {
		// The stream is held as given; reading it elsewhere moves the same position these offsets
		// refer to.
		return source;
	}
	
	/**
	 * Sets the source in which the lyrics text is stored.
	 * 
	 * @param newSource The new source.
	 */
	public final void setSource(InputStream newSource) {
		// Replacing the source does not reset the offsets, so they may still describe the previous
		// stream.
		this.source = newSource;
	}
}
