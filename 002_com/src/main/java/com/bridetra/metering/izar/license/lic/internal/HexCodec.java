package com.bridetra.metering.izar.license.lic.internal;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * Decodes the hex text of a license. Text that is not hex decodes to null, which no license
 * validates.
 */
public final class HexCodec {

	private HexCodec() {
		// NOP
	}

	public static byte[] decode(final String hex) {
		if (hex == null) {
			return null;
		}
		try {
			// line breaks and blanks of a license file are not part of the data
			return com.bridetra.metering.izar.system.data.utils.HexCodec.hexToBytes(hex.replaceAll("\\s", "").toCharArray());
		} catch (ParseException e) {
			return null;
		}
	}

	public static byte[] decode(final byte[] hex) {
		return hex == null ? null : decode(new String(hex, StandardCharsets.US_ASCII));
	}
}
