package com.bridetra.metering.izar.module.osintegration.java.wiredtransceiver;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *	holds the secondary identification scheme of a MBus device
 */
public class MBusSecondaryIdentifier extends AbstractIdentifiable{

	/**
	 * ID_MANU of the master, if none is required
	 */
	private static final String WILDCARD_MANUFACTURER = "___";
	/**
	 * local logger to send out log messages
	 */
	private static final Logger LOG = LoggerFactory.getLogger(MBusSecondaryIdentifier.class);
	
	/**
	 * constants for known fields within the identifier
	 */
	private static final int MANUFACTURER_LENGTH = 3;
	private static final int MANUFACTURER_IN_BYTES = 2;
	private static final int SECONDARY_IN_BYTES = 8;
	
	private static final int ID_ERIC_MANU_START = 0;
	private static final int ID_ERIC_MANU_END = 3;
	private static final int ID_ERIC_GENERATION_START = 4;
	private static final int ID_ERIC_GENERATION_END = 6;
	private static final int ID_ERIC_TYPE_START = 7;
	private static final int ID_ERIC_TYPE_END = 9;
	private static final int ID_ERIC_SERIALNO_START = 10;					//MMM-GG-TT-NNNNNNNN
	private static final int ID_ERIC_SERIALNO_END = 18;						//MMM -> manufacturer, GG -> generation, TT -> type, NNNNNNNN -> serial number
	
	private static final int ID_CSI_MANU_START = 1;
	private static final int ID_CSI_MANU_END = 4;
	private static final int ID_CSI_GENERATION_START = 4;
	private static final int ID_CSI_GENERATION_END = 6;
	private static final int ID_CSI_TYPE_START = 6;
	private static final int ID_CSI_TYPE_END = 8;
	private static final int ID_CSI_SERIALNO_START = 8;						//UMMMGGTTNNNNNNNN
	private static final int ID_CSI_SERIALNO_END = 16;						//MMM -> manufacturer, GG -> generation, TT -> type, NNNNNNNN -> serial number
	private static final int HEXADECIMAL = 16;

	/**
	 * Parses two hex characters into one byte. An unparsable field is logged and rejected with
	 * IllegalArgumentException, as 0xFF would be a wildcard.
	 */
	private static byte convertGVTM(final String identifier, final int start, final int end) {
		byte ret;
		try {
			ret = (byte) Integer.parseInt(identifier.substring(start, end), HEXADECIMAL);
		} catch (NumberFormatException e) {
			LOG.error(e.getMessage(), e);
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return ret;
	}

	/**
	 * Interprets the manufacturer with the given bytes and writes the result
	 * into the array at the given position. If given byte array is too short, then
	 * the byte array itself is returned without changes.
	 *
	 * @param bytes
	 *            Byte array to be filled with manufacturer and returned.
	 * @param pos
	 *            The position within the byte array where the manufacturer will
	 *            be filled.
	 * @param manufacturer
	 *            Is only allowed to be 3 character long.
	 * @return the bytes including the mapped manufacturer.
	 */
	public static byte[] interpretManu(final byte[] bytes, final int pos, final String manufacturer, final boolean isDeviceIdCustom) {
		// A null manufacturer throws NullPointerException here. Any length other than 3 leaves the
		// array unchanged.
		if (manufacturer.length() != MANUFACTURER_LENGTH) {
			// not possible
			return bytes;
		}
		if (bytes == null || bytes.length < pos + MANUFACTURER_IN_BYTES) {
			return bytes;
		}
		final int ONEBYTEMASK = 255;
		// Both bytes are preset to 0xFF so that the wildcard "___" leaves 0xFF 0xFF.
		bytes[pos+1] = (byte)ONEBYTEMASK; //Wildcard
		bytes[pos+0] = (byte)ONEBYTEMASK; //Wildcard
		
		final int MASK1TO5 = 0x1F;
		final int BYTE_IN_BITS = 8;
		final int MASK1TO7 = 0x7F;
		final int MASK8 = 0x80;
		
		if (WILDCARD_MANUFACTURER.equals(manufacturer)) {
			return bytes;
		}
		// 15 bits  --> 000 0000 0000 0000 = 100 0000 = 'A' 
		int id = (((manufacturer.charAt(0) - '@') & MASK1TO5) << 10) 
		+ (((manufacturer.charAt(1) - '@') & MASK1TO5) << 5)
		+ ((manufacturer.charAt(2) - '@') & MASK1TO5);
		// Each letter is coded as char - '@' in 5 bits, low byte first. For "ABC":
		// (1<<10)+(2<<5)+3 = 1091 = 0x0443, stored as 0x43, 0x04.
		bytes[pos] = (byte) (id & ONEBYTEMASK);
		bytes[pos+1] = (byte) ((id >> BYTE_IN_BITS) & ONEBYTEMASK);
		
		// bit 16 will be 0 by default and will be 1 if the iDevice is custom
		bytes[pos+1] = (byte) (
				( bytes[pos+1] & MASK1TO7 ) 	// bit 9...15 will be unchanged
				|                           	// bit 16 will be
				( (isDeviceIdCustom == true)? MASK8 : 0x00) 	// 1 if iDevice is custom
				);
		
		return bytes;
	}

	/**
	 * Unrecognised text leaves all 8 bytes zero. An empty string throws
	 * StringIndexOutOfBoundsException at charAt(0), and null throws NullPointerException.
	 */
	public MBusSecondaryIdentifier(final String identifier) {
		bytes = new byte[SECONDARY_IN_BYTES];
		byte[] newBytes = new byte[SECONDARY_IN_BYTES];
			
			String manu = null; 
			int typeMedium = -1;
			int generationVersion = -1;
			int serial = -1;
			boolean deviceIdCustom = false;
			
			// either MMM-GG-TT-NNNNNNNN (18 characters) or UMMMGGTTNNNNNNNN (16 characters)
			if (identifier.indexOf('-') == MANUFACTURER_LENGTH && identifier.length() >= ID_ERIC_SERIALNO_END) {
				manu = identifier.substring(ID_ERIC_MANU_START, ID_ERIC_MANU_END);
				generationVersion = convertGVTM(identifier, ID_ERIC_GENERATION_START, ID_ERIC_GENERATION_END);
				typeMedium = convertGVTM(identifier, ID_ERIC_TYPE_START, ID_ERIC_TYPE_END);
				// The dash form needs its first '-' at index 3 and at least 18 characters. The
				// other form needs a leading 'U' and at least 16.
				serial = interpretSerialNo(identifier.substring(ID_ERIC_SERIALNO_START, ID_ERIC_SERIALNO_END));
			} else if (identifier.charAt(0) == 'U' && identifier.length() >= ID_CSI_SERIALNO_END) {
				manu = identifier.substring(ID_CSI_MANU_START, ID_CSI_MANU_END);
				generationVersion = convertGVTM(identifier, ID_CSI_GENERATION_START, ID_CSI_GENERATION_END);
				typeMedium = convertGVTM(identifier, ID_CSI_TYPE_START, ID_CSI_TYPE_END);
				serial = interpretSerialNo(identifier.substring(ID_CSI_SERIALNO_START, ID_CSI_SERIALNO_END));
			}
			if (manu != null) {
				// -1 only results from a serial of eight 'F'/'f', which packs to 0xFFFFFFFF.
				if(serial == -1)
				{
					newBytes[0] = (byte) (0xFF);  //Wildcard
					newBytes[1] = (byte) (0xFF);  //Wildcard
					newBytes[2] = (byte) (0xFF);  //Wildcard
					newBytes[3] = (byte) (0xFF);  //Wildcard
				}else {
					// Packed BCD, low byte first. "12345678" gives 0x12345678, stored as 78 56 34
					// 12.
					newBytes[0] = (byte) (serial & 0xFF);
					newBytes[1] = (byte) ((serial>>(1*8)) & 0xFF);
					newBytes[2] = (byte) ((serial>>(2*8)) & 0xFF);
					newBytes[3] = (byte) ((serial>>(3*8)) & 0xFF);
				}
				// Layout is bytes 0-3 serial, 4-5 manufacturer, 6 generation/version, 7
				// type/medium. manu always has 3 characters here, so the returned array is
				// newBytes itself.
				bytes = interpretManu(newBytes, MANUFACTURER_IN_BYTES * 2, manu, false);
				bytes[MANUFACTURER_IN_BYTES * 3] = (byte) generationVersion;
				bytes[MANUFACTURER_IN_BYTES * 4 - 1] = (byte) typeMedium;
			} 
	}
	
	/**
	 * Digits and 'F'/'f' each add one nibble, and all other characters are skipped without one.
	 * Callers pass 8 characters, which fit in 32 bits.
	 */
	private int interpretSerialNo(final String serialText) {
		int ret = 0;
		byte[] asciiBytes = serialText.getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < asciiBytes.length; i++) {
			if (asciiBytes[i] >= '0' && asciiBytes[i] <= '9') {
				ret = (ret << 4) | (asciiBytes[i] - '0');
			} else if (asciiBytes[i] == 'F' || asciiBytes[i] == 'f') {
				ret = (ret << 4) | 0x0F;
			}
		}
		return ret;
	}

}
