package com.bridetra.metering.izar.module.internal.readout.bean;

/**
 * The Enum EnumDataFieldMeaning.
 */
public enum EnumDataFieldMeaning {
	
	/** The no data. */
	NO_DATA, 
 /** The integer. */
 INTEGER,
	
	/** The real. */
	REAL,
	
	/** The bcd. */
	BCD,
	
	/** The variable length. */
	VARIABLE_LENGTH,
	
	/** The special functions. */
	SPECIAL_FUNCTIONS,;

	/**
	 * Calculate data field meaning from readout information.
	 * @param code the data field code
	 * @return the corresponding datafield meaning or null if SPECIAL_FUNCTIONS is coded
	 */
	public static EnumDataFieldMeaning fromCode(int code) {
		// Only the low nibble counts: 0x34 maps like 0x04 to INTEGER, and 0x0F yields null.
		switch (code & 0x0F) {
		case 0x00:
		case 0x08:
			return NO_DATA;

		case 0x01:
		case 0x02:
		case 0x03:
		case 0x04:
		case 0x06:
		case 0x07:
			return INTEGER;

		case 0x05:
			return REAL;

		case 0x09:
		case 0x0a:
		case 0x0b:
		case 0x0c:
		case 0x0e:
			return BCD;

		case 0x0d:
			return VARIABLE_LENGTH;

		default:
			return null;
		}
	}

	/**
	 * Gets the data length.
	 *
	 * @param datafield the datafield
	 * @param manufacturerSpecificBcdLength the manufacturer specific bcd length
	 * @return the data length, or -1 if it is variable or unknown
	 */
	public static int getDataLength(int datafield, Integer manufacturerSpecificBcdLength) {
		// Unlike fromCode, the code is not masked, so any value above 0x0F returns -1. Lengths are
		// in bytes: 0x07 is 8, 0x06 and 0x0E are 6.
		switch (datafield) {
		case 0x00:
		case 0x08:
			return 0;

		case 0x01:
		case 0x09:
			return 1;

		case 0x02:
		case 0x0A:
			return 2;

		case 0x03:
		case 0x0B:
			return 3;

		case 0x04:
		case 0x05:
		case 0x0C:
			return 4;

		case 0x06:
		case 0x0E:
			return 6;

		case 0x07:
			return 8;

		case 0x0D:
			return -1;

		case 0x0F:
			return -1;

		default:
			return -1;
		}
	}
}
