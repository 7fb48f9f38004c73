package com.bridetra.metering.izar.module.osintegration.java.wiredtransceiver;

/**
 * This class is an extension of the {@link AbstractIdentifiable}. It can just hold one byte to represent an Id in Mbus
 *
 */
public class MBusPrimaryIdentifier extends AbstractIdentifiable {

	/**
	 * Constructor
	 *
	 * @param identifier the identifier, a prefix character followed by the primary address
	 */
	public MBusPrimaryIdentifier(String identifier) {
		bytes = new byte[1];
		try {
			// This skips the prefix character. "Y5" gives 5, and 300 wraps to 44 in the cast.
			bytes[0] = (byte) Integer.parseInt(identifier.substring(1));
		} catch (NumberFormatException e) {
			// Text that is not a number is rejected.
			throw e;
		}
	}
}
