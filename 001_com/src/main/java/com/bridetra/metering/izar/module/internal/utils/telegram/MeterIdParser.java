/*
 * Cuts fixed-position fields out of meter ids of at least 19 characters. An id starting with "Z"
 * has every field shifted one place right, and a shorter or null id gives null from each getter.
 */
package com.bridetra.metering.izar.module.internal.utils.telegram;

public final class MeterIdParser {

	public static final MeterIdParser INSTANCE = new MeterIdParser();

	private static String meterIdTemplate910 = "U___910EFFFFFFFF000";

	private static String meterIdTemplate900 = "U___900EFFFFFFFF000";

	private static String wildcardTemplate = "U___FFFF";

	private static String prefix910 = "U___910E";

	private static String zeroSuffix = "000";

	private static String code91 = "91";

	private static String code90 = "90";

	private MeterIdParser() {
	}

	/**
	 * Eight characters from index 8, or 9 after "Z"; for the template "U___910EFFFFFFFF000" that
	 * is "FFFFFFFF".
	 */
	private static String getSerial(String meterId) {
		if (meterId == null || meterId.length() < 19) {
			return null;
		}
		if (meterId.startsWith("Z")) {
			return meterId.substring(9, 17);
		} else {
			return meterId.substring(8, 16);
		}
	}

	/**
	 * Three characters from index 1, or 2 after "Z"; the same template gives "___".
	 */
	public static String getManufacturerCode(String meterId) {
		if (meterId == null || meterId.length() < 19) {
			return null;
		}
		if (meterId.startsWith("Z")) {
			return meterId.substring(2, 5);
		} else {
			return meterId.substring(1, 4);
		}
	}

	/**
	 * Two characters from index 4, or 5 after "Z"; the template gives "91".
	 */
	public static String getVersionCode(String meterId) {
		if (meterId == null || meterId.length() < 19) {
			return null;
		}
		if (meterId.startsWith("Z")) {
			return meterId.substring(5, 7);
		} else {
			return meterId.substring(4, 6);
		}
	}

	/**
	 * Two characters from index 6, or 7 after "Z"; the template gives "0E".
	 */
	private static String getMediumCode(String meterId) {
		if (meterId == null || meterId.length() < 19) {
			return null;
		}
		if (meterId.startsWith("Z")) {
			return meterId.substring(7, 9);
		} else {
			return meterId.substring(6, 8);
		}
	}

	/**
	 * True only for exactly eight characters, each a digit or F in either case; null gives false.
	 */
	private static boolean isValidIdentifier(String meterId) {
		if (meterId == null) {
			return false;
		} else {
			return meterId.matches("[0-9Ff]{8}");
		}
	}

}
