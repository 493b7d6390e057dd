package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Utility class responsible for loading the resource strings and converting between integers and byte arrays.
 */
public class ResourceStrings {
	private static Hashtable strings;
	
	static {
		strings = new Hashtable();		
	}
	
	/**
	 * Translates from bytes to integers.
	 * 
	 * @param bytearray The bytearray to be translated.
	 * @return 32-bit integer representation of the byte array.
	 */
	public static int bytesToInt(byte[] bytearray) {
		int intval=0;
		
		// Starts at the last byte, so the array is little-endian: {1,0,0,0} gives 1.
		for (int i = bytearray.length - 1; i >= 0 ; --i) {
			for (int k = 8; k > 0; --k) {
				intval <<= 1;
				
				if ((bytearray[i] & (1<<(k-1))) != 0) {
					intval|=1; 
				}				
			}
		}
		
		return intval;
	}
	
	/**
	 * Translates an integer to a 4 position bytearray.
	 * 
	 * @param intval Integer to be translated.
	 * @return Bytearray representation of the integer.
	 */
	public static byte[] intToBytes(int intval) {
		byte[] bytearray = new byte[4];
		
		for (int i = 31; i >= 0; --i) {
			if ((intval & (1<<i)) != 0) {
				// Bit i goes to byte i/8, the reverse of bytesToInt, so the two round-trip.
				bytearray[i/8] |= 1<<(i % 8);
			}
		}
		
		return bytearray;
	}
	
	/**
	 * Loads the resource strings used in the program.
	 */
	public static void loadStrings() {
		StringBuffer stringKey = new StringBuffer();
		StringBuffer stringData = new StringBuffer();
		int currByte = 1;
		boolean parseKey = true;
		InputStream is = null;
		
		is = ResourceStrings.class.getResourceAsStream("/data/000.dat");
		
		try {
			// Key-Value resource loading
			while ((currByte = is.read()) != -1) {
				// A byte of 1 separates fields, switching between key and value; a pair is stored
				// when its value ends.
				if (currByte == 1) {
					if (!parseKey) {
						strings.put(stringKey.toString(), stringData.toString());
  
						stringKey.setLength(0);
						stringData.setLength(0);
					}
					
					parseKey = !parseKey;
					continue;
				}
		
				if (parseKey) {
					// Key bytes are shifted down by 9.
					stringKey.append((char)((currByte) - 9));
					continue;
				}
				
				// Value bytes are shifted down by the key length, so the same value is stored
				// differently under different keys.
				stringData.append((char)(currByte - stringKey.length()));
			}
			
		} catch (IOException e) {
		
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {					
			}
		}
		
		is = ResourceStrings.class.getResourceAsStream("/data/001.dat");
		
		try {
			// Key-ArrayOf-Value resource loading
			stringKey.setLength(0);
			stringData.setLength(0);
			
			int k = 0; 
			int arrayLength = 0;
			String[] stringArray = null;
				
			while ((currByte = is.read()) != -1) {
				if (currByte == 1) {					
					if (!parseKey) {
						stringArray[k] = stringData.toString();
						++ k;
						
						// The key is stored only when the last element has been read.
						if (k == arrayLength) {
							strings.put(stringKey.toString(), stringArray);
							stringKey.setLength(0);
							parseKey = true;
						}
						
						stringData.setLength(0);
						
						continue;
					}
					
					k = 0;
					// After a key, the next byte gives the array length, so arrays hold at most
					// 255 entries.
					arrayLength = is.read();						
					stringArray = new String[arrayLength];
					parseKey = false;
						
					continue;
				}
					
				if (parseKey) {
					// Array keys are shifted down by 8, not 9 as in the first file.
					stringKey.append((char)(currByte - 8));
					continue;
				}
					
				stringData.append((char)(currByte - stringKey.length()));
					
			}
				
		} catch (IOException e) {
			
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Retrieves a string identified by the specified key from the loaded strings.
	 * 
	 * @param key Key to identify the string.
	 * @return Loaded string.
	 */
	public static String getString(String key) {
		return (String)strings.get(key);
	}
	
	public static String getStringAt(String key, int pos) {
		// Throws if the key is absent or pos is past the end.
		return ((String[])strings.get(key)) [pos];
	}
	
	public static int getStringCount(String key) {
		return ((String[])strings.get(key)).length;
	}
}
