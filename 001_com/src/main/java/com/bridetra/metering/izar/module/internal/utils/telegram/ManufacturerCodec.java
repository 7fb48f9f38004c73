/*
 * Converts a three-letter code to and from two bytes. Each letter, offset from '@' (64), takes
 * five bits of a 15-bit value that is stored low byte first.
 */
package com.bridetra.metering.izar.module.internal.utils.telegram;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;

public final class ManufacturerCodec {

	private static final int LETTER_MASK = 0x1F;

	public static final ManufacturerCodec INSTANCE = new ManufacturerCodec();

	private ManufacturerCodec() {
	}

	private String fromHexString(String manHex) throws HexStringException {
		return decodeManufacturer(HexString.getByteArray(manHex));
	}

	public static String decodeManufacturer(final byte[] manBytes) {
		// The top bit of the second byte is masked off. Example: bytes 0x43, 0x04 give 1091, whose
		// fields 1, 2 and 3 become "ABC".
		int man = (0xFF & manBytes[0]) + ((0x7F & manBytes[1]) << 8);
		StringBuilder manufacturer = new StringBuilder();
		manufacturer.append((char) (((man >> 10) & LETTER_MASK) + 64));
		manufacturer.append((char) (((man >> 5) & LETTER_MASK) + 64));
		manufacturer.append((char) ((man & LETTER_MASK) + 64));
		return manufacturer.toString();
	}

	private String toHexString(char[] manufacturer) {
		return HexString.getString(encodeManufacturer(manufacturer));
	}

	public static byte[] encodeManufacturer(final char[] manStr) {
		// Example: "ABC" gives (1<<10)+(2<<5)+3 = 1091 = 0x0443, stored as 0x43 then 0x04. Fewer
		// than three chars throw ArrayIndexOutOfBoundsException.
		int man = ((LETTER_MASK & (manStr[0] - 64)) << 10) + ((LETTER_MASK & (manStr[1] - 64)) << 5)
				+ (LETTER_MASK & (manStr[2] - 64));
		byte[] manBytes = new byte[2];
		manBytes[0] = (byte) (0xFF & man);
		manBytes[1] = (byte) (0xFF & (man >> 8));
		return manBytes;
	}

	/**
	 * Accepts only a nine-byte array. A first byte of 0x01 gives a fixed label and 0x00 decodes
	 * bytes 1 and 2 as letters; any other first byte or a wrong length gives null.
	 */
	private String describeCode(byte[] identBytes) {
		if (identBytes == null || identBytes.length != 9) {
			return null;
		} else if (identBytes[0] == 0x01) {
			return "SAP";
		} else if (identBytes[0] == 0x00) {
			return decodeManufacturer(new byte[] { identBytes[1], identBytes[2] });
		} else {
			return null;
		}
	}

}
