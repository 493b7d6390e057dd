package app.ui;

import javax.microedition.rms.RecordComparator;

/**
 * Orders records by their first byte.
 */
public final class RecordByteComparator implements RecordComparator {
	/**
	 * Compares two records by their first byte.
	 *
	 * @param record1 first record.
	 * @param record2 second record.
	 * @return <code>PRECEDES</code> if the first byte of the first record is smaller,
	 *         <code>FOLLOWS</code> otherwise.
	 */
	public final int compare(byte[] record1, byte[] record2) {
		// Bytes compare as signed, so 0x80 to 0xFF sort before 0x00.
		if (record1[0] < record2[0]) {
			return PRECEDES;
			
		}
		
		// Equal first bytes also return FOLLOWS; EQUIVALENT is never returned.
		return FOLLOWS;
	}
}
