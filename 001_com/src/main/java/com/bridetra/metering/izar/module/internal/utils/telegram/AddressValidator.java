/*
 * Checks and extracts parts of meter id strings: a device number from characters 1 to 3, a
 * seven-character length test, and numeric address ranges. Every check is private, so only
 * INSTANCE is reachable from outside.
 */
package com.bridetra.metering.izar.module.internal.utils.telegram;

public final class AddressValidator {

	public static final AddressValidator INSTANCE = new AddressValidator();

	private AddressValidator() {
	}

	private static Integer parseDeviceNumber(String meterId) {
		if (meterId == null || meterId.length() < 4) {
			return null;
		} else {
			// Parses indexes 1 to 3 in base 10, e.g. "A042xyz" gives 42; non-digits there throw
			// NumberFormatException.
			return Integer.parseInt(meterId.substring(1, 4), 10);
		}
	}

	private static String extractDeviceNumber(String meterId) {
		if (meterId == null || meterId.length() < 4) {
			return null;
		} else {
			// Parsing and printing back drops leading zeros, so "A007..." gives "7".
			final Integer number = Integer.parseInt(meterId.substring(1, 4), 10);
			return number.toString();
		}
	}

	private static boolean hasValidLength(final String meterId) {
		if (meterId == null) {
			return false;
		} else {
			return meterId.length() == 7;
		}
	}

	@Deprecated
	private static boolean isNumericAddress(final String meterId) {
		if (meterId == null) {
			return false;
		} else {
			return meterId.matches("[0-9]{1,3}");
		}
	}

	/**
	 * Returns true if the given meterId string is representing a numeric
	 * address between 0 and 254 - excluding the addresses 251, 252 and 253.
	 */
	private static boolean isValidAddress(final String meterId) {
		// A null id also lands in the catch, since parseInt throws NumberFormatException for null.
		// "250" passes, while "252" and "300" fail.
		try {
			final int n = Integer.parseInt(meterId);
			return n >= 0 && n < 255 && n != 251 && n != 252 && n != 253 && n != 255;
		} catch (final NumberFormatException e) {
			return false;
		}
	}
}
