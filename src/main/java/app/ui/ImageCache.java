package app.ui;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Image cache used for performance optimization.
 * Creating an image from the file takes some time, so caching already created ones helps to save time.
 */
public final class ImageCache {
	private static ImageCache instance;
	private Hashtable cache;

	/**
	 * Private constructor method to preserve singleton pattern. Initializes the cache.
	 */
	private ImageCache() {		
		cache = new Hashtable();
	}
	
	/**
	 * Gets the instance of self.
	 * 
	 * @return The instance of self.
	 */
	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		
		return instance;
	}
	
	/**
	 * Loads an image file.
	 * 
	 * @param imageFilePath Path to the image file.
	 * @return The loaded image.
	 */
	public final Image loadImage(String imageFilePath) {
		Image img;
		
		// Only images that loaded successfully are stored, so a failed path is retried on every
		// call.
		if ((img = (Image)cache.get(imageFilePath)) == null) {
			try {
				img = Image.createImage(imageFilePath);
				cache.put(imageFilePath, img);				
			} catch (IOException e) {
			}					
		}
		
		// Null when the image could not be read.
		return img;
	}
}
