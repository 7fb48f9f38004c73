package com.bridetra.metering.izar.module.osintegration.java.wiredtransceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

/**
 * This class is a abstract implementation to represent a wired M-Bus device.
 *
 */
public abstract class AbstractIdentifiable {

	/**
	 * Subclass constructors must assign this array, because every getter below reads it without a
	 * null check.
	 */
	protected byte[] bytes = null;

	/**
	 * The hyphen of the manufacturer definition
	 */
	public static final int FIRST_HYPHEN = 3;
	/**
	 * The minimum size for CSI identifier
	 */
	public static final int MIN_SIZE_CSI_ID = 16;
	/**
	 * The minimum size for Eric identifier
	 */
	public static final int MIN_SIZE_ERIC_ID = 18;

	/**
	 * Default constructor
	 */
	protected AbstractIdentifiable() {
		// default constructor
	}

	/**
	 * Get method for the bytes of the identifier.
	 *
	 * @return byte[]: a copy of the bytes of the identifier
	 */
	public byte[] getByte() {
		// A copy is returned so callers cannot change the stored identifier.
		return bytes.clone();
	}

	/**
	 * Gets the first value in the array of the stored identifier
	 *
	 * @return the first value in the array
	 */
	public byte getFirst() {
		// A primary identifier holds only this single byte.
		return bytes[0];
	}

	/**
	 * Gets the bytes of the identifier as {@link HexString}.
	 *
	 * @return the identifier bytes as hex string
	 */
	public HexString getHs() {
		return new HexString(bytes);
	}

	/**
	 * Creates and returns the <code>AbstractIdentifiable</code> depending on the input.
	 *
	 * @param identifier the string representing the identifier
	 * @return the <code>AbstractIdentifiable</code> representing the identifier, null if the string is malformatted.
	 */
	public static AbstractIdentifiable getIdentifiable(String identifier) {
		// This is checked first, so a hyphen at index 3 means secondary, whatever the first
		// character is.
		if (identifier.indexOf('-') == FIRST_HYPHEN) {
			return new MBusSecondaryIdentifier(identifier);
		} else if (identifier.charAt(0) == 'U') {
			return new MBusSecondaryIdentifier(identifier);
		} else if (identifier.charAt(0) == 'Y') {
			return new MBusPrimaryIdentifier(identifier);
		}

		// Any other first character gives null, so callers must check the result.
		return null;
	}
}
