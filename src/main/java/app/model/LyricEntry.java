package app.model;

/**
 * An entry of a list screen: a file, a playlist entry, a setting or a menu action.
 */
public final class LyricEntry {
	private Object value;
	private String icon;
	private String key;
	private int type;
	private boolean active;
	
	/**
	 * Fields are fixed at construction; the class has no setters.
	 */
	public LyricEntry(String inKey ,Object inValue, int inType, String inIcon, boolean inIsActive) { 
		key = inKey;
		value = inValue;
		type = inType;
		icon = inIcon;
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
	 * Gets the path of the entry's icon.
	 *  
	 * @return The icon path, or null for none.
	 */
	public final String getIcon() { 
		return icon;
	} 
	
	public final int getType() { 
		return type;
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
