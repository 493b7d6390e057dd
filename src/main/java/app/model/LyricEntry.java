package app.model;

/**
 * An entry in the lyrics list.
 */
public final class LyricEntry {
	private Object value;
	private String label;
	private String key;
	private int index;
	private boolean active;
	
	/**
	 * Fields are fixed at construction; the class has no setters.
	 */
	public LyricEntry(String inKey ,Object inValue, int inIndex, String inLabel, boolean inIsActive) { 
		key = inKey;
		value = inValue;
		index = inIndex;
		label = inLabel;
		active = inIsActive;
	}
	
	/**
	 * Gets the lyrics entry key.
	 * 
	 * @return The lyrics entry key.
	 */
	public final String getKey() { 
		return key;
	}
	
	/**
	 * Gets the lyrics entry value.
	 *  
	 * @return The lyrics entry value.
	 */
	public final Object getValue() { 
		return value;
	} 
	
	/**
	 * Gets the lyrics entry label.
	 *  
	 * @return The lyrics entry label.
	 */
	public final String getLabel() { 
		return label;
	} 
	
	public final int getIndex() { 
		return index;
	}
	
	public final boolean isActive() { 
		return active;
	}
	
	/**
	 * Two entries are equal when their string values match, ignoring case.
	 */
	public final boolean equals(Object otherObject) {
		String val;
        if( otherObject instanceof LyricEntry) {
            // Both values are cast to String, so any other value type throws ClassCastException; a
            // null value on this entry throws NullPointerException.
            if ((val = (String)((LyricEntry)otherObject).value) != null) {
            // Comparing the lower-cased forms makes "Song" and "song" equal.
            return ((String)value).toLowerCase().equals(val.toLowerCase());            
            } else {
            	return false;
            }
        }
        
        // For objects that are not entries, this falls back to identity.
        return super.equals(otherObject);
	}
}
