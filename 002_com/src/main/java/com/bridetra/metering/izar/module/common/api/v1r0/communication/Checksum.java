package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import java.util.zip.CRC32;

/**
 * Utility class for generating checksum of input bytes.
 */
public final class Checksum {
	
	/**
	 * Private constructor of utility class
	 */
	private Checksum() {
	}

	/**
	 * Generates the checksum, CRC-32 (04C11DB7), of input byte array.
	 *
	 * @param byteTab
	 *            array
	 * @param startIndex
	 *            position to start
	 * @param checksumLength
	 *            length of byte array
	 * @return Generated checksum byte array
	 */
	public static byte[] getCrc32_04C11DB7(final byte[] byteTab, final int startIndex, final int checksumLength) {
		// java.util.zip.CRC32 uses the reflected 04C11DB7 polynomial with an initial value and
		// final XOR of all ones.
		final CRC32 pppCRC32 = new CRC32();

		// checksumLength is used as the exclusive end index, not as a count. Indices outside the
		// array throw ArrayIndexOutOfBoundsException.
		for (int i = startIndex; i < checksumLength; i++) {
			pppCRC32.update(byteTab[i]);
		}

		long crc32Value = pppCRC32.getValue();

		// Least significant byte first, e.g. 0xCBF43926 becomes 26 39 F4 CB.
		final byte[] returnArray = new byte[4];
		returnArray[0] = (byte) (crc32Value & 0x00FF);
		crc32Value >>= 8;

		returnArray[1] = (byte) (crc32Value & 0x00FF);
		crc32Value >>= 8;

		returnArray[2] = (byte) (crc32Value & 0x00FF);
		crc32Value >>= 8;

		returnArray[3] = (byte) (crc32Value & 0x00FF);

		return returnArray;
	}
	
	/**
	 * Generates the checksum, CRC-16 (3D65) of input byte array.
	 *
	 * @param byteTab
	 *            byte array
	 * @param startIndex
	 *            position to start
	 * @param checksumLength
	 *            length of byte array
	 * @return Computed checksum on 2 bytes, or null if parameters are invalid
	 */
	public static byte[] getCrc3D65(final byte[] byteTab, int startIndex, int checksumLength) {
		// Returns null for a null array instead of throwing, unlike getOneByteCheckSum.
		if (null == byteTab) {
			return null;
		}

		// Check range
		if (startIndex < 0) {
			startIndex = 0;
		}
		// checksumLength is an exclusive end index, clamped to the array length. A start equal to
		// the end gives the checksum of an empty range.
		if (checksumLength > byteTab.length) {
			checksumLength = byteTab.length;
		}
		if (startIndex > checksumLength) {
			return null;
		}

		// Two trailing zero bytes are appended so the last 16 message bits are shifted fully
		// through the register.
		byte[] data = new byte[checksumLength - startIndex + 2];
		for (int i = 0; i < checksumLength - startIndex; ++i) {
			data[i] = (byte) (byteTab[i + startIndex] & 0xFF);
		}

		int crc = 0x0000;
		int polynome = 0x3D65;
		boolean bit;
		boolean doBit;

		if (data.length > (checksumLength - startIndex) + 1) {
			data[checksumLength - startIndex] = 0x00;
			data[(checksumLength - startIndex) + 1] = 0x00;

			for (final int element : data) {
				int c = element;
				for (int fBit = 0; fBit < 8; fBit++) {
					// The top bit before the shift decides whether the polynomial is XORed in
					// after the next message bit enters, most significant bit first.
					bit = (crc & 0x8000) != 0x0000;
					if ((c & 0x80) >> 7 == 1) {
						doBit = true;
					} else {
						doBit = false;
					}
					// Bits above 16 are never masked off. They never reach the 0x8000 test or the
					// output, which reads only the low 16 bits.
					crc = crc << 1;
					crc = crc + (doBit ? 1 : 0);
					c = c << 1;
					if (bit) {
						crc = crc ^ polynome;
					}
				}
			}
			crc = crc ^ 0xFFFF;
		} else {
			crc = 0;
		}

		final byte[] checksum = new byte[2];
		// High byte first, unlike the CRC-32 and IrDA variants, which put the low byte first.
		checksum[0] = (byte) ((crc >> 8) & 0xFF);
		checksum[1] = (byte) (crc & 0x00FF);

		return checksum;
	}
	
	/**
	 * CRC16 IRDA computation for Hygroup protocol<br>
	 * The computed checksum is returned low byte first.
	 *
	 * @param byteTab
	 *            byte array
	 * @param startIndex
	 *            position to start
	 * @param endIndex
	 *            length of byte array
	 * @return Computed checksum as an array of 2 bytes or null if parameters are not is a valid range
	 */
	public static byte[] getCrcHygroupIrda(final byte[] byteTab, final int startIndex, final int endIndex) {
		// Start value and final XOR are both 0xFFFF. The byte update is the shift-free form of the
		// reflected CCITT polynomial (0x8408).
		int crc = 0xFFFF;
		if (null == byteTab) {
			return null;
		}

		int finalStartIndex = startIndex;
		if (startIndex < 0) {
			finalStartIndex = 0;
		}
		byte x;
		// The loop stops at endIndex or the array end, whichever comes first. An empty range
		// returns {0, 0}, since 0xFFFF XOR 0xFFFF is 0.
		for (int i = finalStartIndex; (i < endIndex) && (i < byteTab.length); i++) {
			x = (byte) (byteTab[i] ^ (byte) crc);
			x = (byte) (x ^ (byte) (x << 4));
			// x is a signed byte. The masks drop its sign extension, keeping only the 8 shifted
			// data bits in each term.
			crc = (((crc >> 8) ^ ((x << 8) & 0xFFFF)) & 0xFFFF) ^ ((x << 3) & 0x7FF);
			crc = (crc ^ ((x >> 4) & 0xF)) & 0xFFFF;
		}
		crc = (crc ^ 0xFFFF) & 0xFFFF;

		final byte[] returnArray = new byte[2];

		// Low byte first
		returnArray[0] = (byte) (crc & 0xFF);
		returnArray[1] = (byte) ((crc >> 8) & 0xFF);

		return returnArray;
	}
	
	/**
	 * Generates the CheckSum on one byte (modulo 256)
	 * 
	 * @param byteTab
	 * @param startIndex
	 *            If <0 as index 0 as first starter
	 * @param checksumLength
	 * @return computed checksum on 1 byte
	 */
	public static byte getOneByteCheckSum(final  byte[] byteTab, final  int startIndex, final  int checksumLength) {

		// Null throws here, while the other checksum methods return null.
		if (byteTab == null) {
			throw new NullPointerException();
		}

		int softCheckSum = 0;
		int newStartIndex = startIndex;

		if (startIndex < 0) {
			newStartIndex = 0;
		}

		// checksumLength is an exclusive end index and is not clamped to the array length.
		for (int i = newStartIndex; i < checksumLength; i++) {
			softCheckSum += (byteTab[i] & 0x0FF);
		}

		// Sum of unsigned byte values modulo 256, e.g. 0xFF + 0x02 = 257 gives 0x01.
		return (byte) (softCheckSum % 256);
	}	
	
	/**
	 * Generates the TwoByteCheckSum LSBF
	 * 
	 * @param byteTab
	 *            array
	 * @param startIndex
	 *            If <0 as index 0 as first starter
	 * @param checksumLength
	 *            length
	 * @return computed checksum on 2 bytes, least significant byte first
	 */
	public static byte[] getTwoByteCheckSumLSBF(final byte[] byteTab, final int startIndex, final int checksumLength) {

		if (null == byteTab) {
			return null;
		}
		int newStartIndex = startIndex;
		int softCheckSum = 0;

		if (startIndex < 0) {
			newStartIndex = 0;
		}

		for (int i = newStartIndex; i < checksumLength; i++) {
			softCheckSum += (byteTab[i] & 0x0FF);
		}

		// Low byte then high byte of the sum modulo 65536, e.g. a sum of 0x1234 gives {0x34,
		// 0x12}.
		return new byte[] { (byte) (softCheckSum % 256), (byte) ((softCheckSum / 256) % 256) };
	}	
}
