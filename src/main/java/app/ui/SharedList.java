package app.ui;

import java.util.Vector;

/**
 * Holds a single application-wide vector.
 */
public final class SharedList {
	/** The shared vector. */
	private static Vector registry;
	
	static {
		registry = new Vector();
	}
	
	/**
	 * Gets the shared vector.
	 * 
	 * @return The registry instance.
	 */
	public static Vector getRegistry() {		
		// Every caller gets the same vector, created once when the class loads.
		return registry;
	}
}
