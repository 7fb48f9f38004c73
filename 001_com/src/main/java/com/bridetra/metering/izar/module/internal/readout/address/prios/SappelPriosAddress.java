package com.bridetra.metering.izar.module.internal.readout.address.prios;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.Manufacturer;
import com.bridetra.metering.izar.module.common.api.v1r0.spde.MeterNumberEncodingFormat;
import com.bridetra.metering.izar.module.common.api.v1r0.spde.MeterNumberEncodingFormatTable;

import java.text.ParseException;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class SappelPriosAddress.
 */
public class SappelPriosAddress {

	private byte[] addressBytes;
	private char supplierCode;
	private char meterType;
	private char diameter;
	private int manufactureYear;
	private String serialNumber;
	private String formattedAddress;
	private int formatIndex;
	private byte formatCode;
	private Manufacturer manufacturer;
	private boolean valid;

	private static final String KAMSTRUP_PREFIX = "kamstrup";
	private static String METER_NAME_KEY = KAMSTRUP_PREFIX + "MeterName";
	private static String CONFIG_NO_KEY = KAMSTRUP_PREFIX + "ConfigNo";
	private static String TYPE_NO_KEY = KAMSTRUP_PREFIX + "TypeNo";
	private static String PROGRAM_NO_KEY = KAMSTRUP_PREFIX + "ProgramNo";

	/**
	 * Instantiates a new sappel prios address.
	 */
	@SuppressWarnings("unused")
	private SappelPriosAddress() {

	}

	/**
	 * Instantiates a new sappel prios address.
	 *
	 * @param manufacturerBytes the manufacturer bytes
	 * @param addressBytes the address bytes
	 */
	public SappelPriosAddress(byte[] manufacturerBytes, byte[] addressBytes) {
		// Uses format code 0x07 when none is given.
		this(manufacturerBytes, addressBytes, (byte) 0x07);
	}

	/**
	 * Decodes a 6 byte Sappel PRIOS address. Bits 44..47 hold the index into the
	 * format table, followed downwards by 5 bit letters (value is mapped to char:
	 * 0 = '@', 1 = 'A', 2 = 'B', ...); the remaining low bits hold the meter number.
	 *
	 * @param manufacturerBytes the manufacturer bytes
	 * @param addressBytes      the address bytes
	 * @param code              the code
	 */

	public SappelPriosAddress(byte[] manufacturerBytes, byte[] addressBytes, byte code) {
		this.formatCode = code;
		this.manufacturer = new Manufacturer(manufacturerBytes);
		// Only exactly 6 bytes are accepted. Null or any other length fails before any bit is
		// decoded.
		Objects.requireNonNull(addressBytes, "The address field byte array must not be null to be able to decode the Sappel PRIOS address.");
		if (addressBytes.length != 6) {
			throw new IllegalArgumentException(
					"The address field byte array must contain 6 bytes to decode the Sappel PRIOS address.");
		}
		// Keeps a private copy, so later changes to the caller's array do not alter this address.
		this.addressBytes = addressBytes.clone();
		// BitSet.valueOf numbers bits little-endian: bit 0 is the lowest bit of byte 0, so bits
		// 44..47 are the high nibble of byte 5.
		final BitSet readingBitSet = BitSet.valueOf(addressBytes);

		// toByteArray returns an empty array when all four bits are zero, and the else branch maps
		// that to index 0. Example: byte 5 = 0x30 gives index 3.
		byte[] indexBytes = readingBitSet.get(44, 48).toByteArray();
		if (indexBytes.length == 1) {
			this.formatIndex = indexBytes[0];
		} else {
			this.formatIndex = 0;
		}
		// check if index is defined in format table
		if (MeterNumberEncodingFormatTable.get().checkIndex(formatIndex)) {
			// check if the manufacturer is valid for the format table
			this.valid = MeterNumberEncodingFormatTable.checkManufacturer(this.manufacturer.getManufacturerId());
		} else {
			this.valid = false;
		}

		// get the format entry from the table
		MeterNumberEncodingFormat format = MeterNumberEncodingFormatTable.get().get(formatIndex);
		// calculate the string of the leading letters from the bit string
		int numberOfLetters = format.getNumberOfLetters();
		StringBuilder lettersBuilder = new StringBuilder();
		for (int i = 0; i < numberOfLetters; i++) {
			// Letter i takes bits 39-5i..43-5i, so the first letter is highest: bits 39..43, then
			// 34..38. A zero value yields an empty array and '@', the same char as 0 + 64; value 1
			// gives 'A'.
			byte[] letterBytes = readingBitSet.get(39 - i * 5, 44 - i * 5).toByteArray();
			char nextChar = letterBytes.length == 1
					? (char) (letterBytes[0] + 64)
					: '@';
			lettersBuilder.append(nextChar);
		}
		String letterString = lettersBuilder.toString();
		// calculate the meter number value from the bit string
		int meterNumber;
		// The meter number is every bit below the letters: with 3 letters that is bits 0..28 (29
		// bits). All-zero bits give an empty array and 0.
		long[] longArray = readingBitSet.get(0, 44 - (numberOfLetters * 5)).toLongArray();
		if (longArray.length == 1) {
			meterNumber = (int) longArray[0];
		} else {
			meterNumber = 0;
		}

		this.supplierCode = format.getSupplierCode(letterString);
		this.meterType = format.getMeterType(letterString);
		this.diameter = format.getDiameter(letterString);
		this.manufactureYear = format.getManufactureYear(meterNumber);
		this.serialNumber = format.getSerialNumber(meterNumber);
		this.formattedAddress = format.format(letterString, meterNumber);
	}

	/**
	 * Instantiates a new sappel prios address.
	 *
	 * @param original the original
	 */
	public SappelPriosAddress(SappelPriosAddress original) {
		// Re-decodes from copies of the manufacturer code and address bytes, so every derived
		// field is recomputed, not shared.
		this(
				Arrays.copyOf(original.manufacturer.getManufacturerCode(), original.manufacturer.getManufacturerCode().length),
				Arrays.copyOf(original.getAddressBytes(), original.getAddressBytes().length),
				original.formatCode);
	}

	/**
	 * Encode address.
	 *
	 * @param formattedString the formatted string
	 * @return the byte[]
	 */
	public static byte[] encodeAddress(String formattedString) {
		// Input is trimmed and uppercased, so letter case and surrounding whitespace do not
		// matter.
		String readingString = StringUtils.trimToEmpty(formattedString).toUpperCase(Locale.ENGLISH);
		long leadingLetters = 0;
		long numbers = 0;
		for (int i = 0; i < readingString.length(); i++) {
			char c = readingString.charAt(i);
			// Each letter adds 5 bits, 'A' = 1 up to 'Z' = 26. Any other char is taken as a
			// decimal digit c - '0'.
			if ('A' <= c && c <= 'Z') {
				leadingLetters = (leadingLetters << 5) + (c - 64);
			} else {
				numbers = (numbers * 10) + (c - 48);
			}
		}
		// Keeps the last three letters (15 bits) at bits 29..43 and the low 29 bits of the number,
		// so bits 44..47 (the format index) stay 0. Example: "AB12" gives letters 34, number 12,
		// value 0x44000000C.
		long addressNumber = (((leadingLetters & 0x7FFF) << 29) + (numbers & 0x1FFFFFFF));

		byte[] readingBytes = new byte[6];
		// Low byte first, matching the BitSet.valueOf order used when decoding; "AB12" becomes 0C
		// 00 00 40 04 00.
		readingBytes[0] = (byte) (addressNumber & 0xFF);
		readingBytes[1] = (byte) ((addressNumber >> 8) & 0xFF);
		readingBytes[2] = (byte) ((addressNumber >> 16) & 0xFF);
		readingBytes[3] = (byte) ((addressNumber >> 24) & 0xFF);
		readingBytes[4] = (byte) ((addressNumber >> 32) & 0xFF);
		readingBytes[5] = (byte) ((addressNumber >> 40) & 0xFF);

		return readingBytes;
	}

	/**
	 * Encode address hex.
	 *
	 * @param formattedString the formatted string
	 * @return the hex string
	 */
	public static HexString encodeAddressHex(String formattedString) {
		return new HexString(encodeAddress(formattedString));
	}

	/**
	 * From bytes.
	 *
	 * @param addressBytes the address bytes
	 * @return the string
	 * @throws ParseException the parse exception
	 */
	private static String fromBytes(byte[] addressBytes) throws ParseException {
		// decode the address with a fixed manufacturer code
		SappelPriosAddress converter = new SappelPriosAddress(new byte[] { 48, 76 }, addressBytes, (byte) 0x07);
		if (converter.isValid()) {
			return converter.formattedAddress;
		}
		throw new ParseException("Bytes could not be parsed into valid SPDE address: " + HexString.getHumanReadableString(addressBytes), -1);
	}

	/**
	 * From hex string.
	 *
	 * @param addressBytes the address bytes
	 * @return the string
	 * @throws ParseException the parse exception
	 */
	private static String fromHexString(HexString addressBytes) throws ParseException {
		final byte[] addressArray = addressBytes.getByteArray();
		// decode the address with a fixed manufacturer code
		SappelPriosAddress converter = new SappelPriosAddress(new byte[] { 48, 76 }, addressArray, (byte) 0x07);
		if (converter.isValid()) {
			return converter.formattedAddress;
		}
		throw new ParseException("Bytes could not be parsed into valid SPDE address: " + HexString.getHumanReadableString(addressArray), -1);
	}

	/**
	 * Gets the address bytes.
	 *
	 * @return the address bytes
	 */
	public final byte[] getAddressBytes() {
		// Returns a copy, so the stored bytes cannot be changed through it.
		return this.addressBytes.clone();
	}

	/**
	 * Gets the diameter.
	 *
	 * @return the diameter
	 */
	private char getDiameter() {
		return this.diameter;
	}

	/**
	 * Gets the letter.
	 *
	 * @param letterBytes a bytearray with the 5 bit letter value in the
	 *                    first byte
	 * @return the letter
	 */
	private static char decodeLetter(byte[] letterBytes) {
		char nextChar = letterBytes.length == 1
				? (char) (letterBytes[0] + 64)
				: '@';
		return nextChar;
	}

	/**
	 * Gets the manufacturer.
	 *
	 * @return the manufacturer
	 */
	public final Manufacturer getManufacturer() {
		return this.manufacturer;
	}

	/**
	 * Gets the manufacture year.
	 *
	 * @return the manufacture year
	 */
	private int getManufactureYear() {
		return this.manufactureYear;
	}

	/**
	 * Gets the address.
	 *
	 * @return the address
	 */
	public final String getAddress() {
		return this.formattedAddress;
	}

	/**
	 * Gets the meter type.
	 *
	 * @return the meter type
	 */
	public final char getMeterType() {
		return this.meterType;
	}

	/**
	 * Gets the serial number.
	 *
	 * @return the serial number
	 */
	private String getSerialNumber() {
		return this.serialNumber;
	}

	/**
	 * Gets the formatted address.
	 *
	 * @return the formatted address
	 */
	public final String getFormattedAddress() {
		return this.formattedAddress;
	}

	/**
	 * Gets the format index.
	 *
	 * @return the format index
	 */
	public final int getFormatIndex() {
		return this.formatIndex;
	}

	/**
	 * Gets the supplier code.
	 *
	 * @return the supplier code
	 */
	public final char getSupplierCode() {
		return this.supplierCode;
	}

	/**
	 * Gets the format code.
	 *
	 * @return the format code
	 */
	public final byte getFormatCode() {
		return this.formatCode;
	}

	/**
	 * Checks if is valid.
	 *
	 * @return true, if is valid
	 */
	public final boolean isValid() {
		return this.valid;
	}

}
