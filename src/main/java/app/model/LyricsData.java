package app.model;

import java.util.Hashtable;

/**
 * Value object for lyrics-related data.
 * 
 * This class provides getters and setters for the properties of a set of lyrics.
 */
public final class LyricsData {
	/**
	 * The text (body) of the lyrics.
	 */
	private StringBuffer text;
	/**
	 * A hash table storing the metadata information.
	 */
	private Hashtable metadata;
	
	/**
	 * Returns the text of the lyrics.
	 * 
	 * @return Text of the lyrics.
	 */
	public final StringBuffer getText() {
		// The buffer itself is returned, so appending to it changes the text held here.
		return text;
	}
	
	/**
	 * Sets the text of the lyrics.
	 * 
	 * @param newText Text of the lyrics.
	 */
	public final void setText(StringBuffer newText) {
		this.text = newText;
	}
	
	/**
	 * Returns a hash table containing metadata information.
	 *
	 * @return A hash table containing metadata information.
	 */	
	public final Hashtable getMetadata() {
		// The table itself is returned, so caller changes to it show up here; it is null until
		// set.
		return metadata;
	}
	
	/**
	 * Sets the hash table containing metadata information.
	 * 
	 * @param newMetadata A hash table containing metadata information.
	 */
	public final void setMetadata(Hashtable newMetadata) {
		// The table is stored as given, so later changes by the caller show up here.
		this.metadata = newMetadata;
	}
}
