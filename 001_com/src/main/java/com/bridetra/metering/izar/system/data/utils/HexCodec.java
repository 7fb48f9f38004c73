package com.bridetra.metering.izar.system.data.utils;

import java.text.ParseException;

/**
 * Hexadecimal encoding and decoding of <i>byte</i> arrays.
 *
 */
public final class HexCodec {

    /**
     * Hexadecimal digits for encoding <i>bytes</i>.
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
            'E', 'F' };

    /**
     * Hexadecimal decoding of a <i>char</i> sequence.
     *
     * @param hex
     *            Sequence of hexadecimal digits (<b>0..9</b> and <b>A..F</b>) whose length is divisible by <b>2</b>
     * @return <i>byte</i> array with converted values
     * @throws ParseException
     *             If the argument array contains some unsupported character or is an odd-sized array
     */
    public static byte[] hexToBytes(final char[] hex) throws ParseException {
        // length must be divisible by two
        final int length = hex.length;
        // A set low bit means an odd length. Without this check, "ABC" would read index 3 for the
        // second pair and fail with ArrayIndexOutOfBoundsException instead of ParseException.
        if ((length & 0x01) != 0) {
            // odd character count
            throw new ParseException("Odd number of characters.", 0);
        }
        // allocate in target array
        final byte[] out = new byte[length >> 1];
        // The loop tests only j, which the body advances by two per output byte. "0A1F" decodes to
        // {0x0A, 0x1F}, and an empty array decodes to an empty result.
        for (int i = 0, j = 0; j < length; i++) {
            // left shift most significant string byte and add the least significant string byte
            byte value = (byte) ((digitValue(hex, j++) << 4 | digitValue(hex, j++)) & 0xFF);
            out[i] = value;
        }
        return out;
    }

    /**
     * Encodes the contents of the argument <b>byte</b> array to a hexadecimal <i>char</i> array.
     *
     * @param bytes
     *            Array of <i>bytes</i> to be converted to a hexadecimal string
     * @return Array of characters copied from the argument array as a hexadecimal string
     */
    public static char[] bytesToHex(final byte[] bytes) {
        final int l = bytes.length;
        final char[] out = new char[l << 1];
        // two characters form the hex value
        int i = 0;
        for (int j = 0; i < l; i++) {
            // The mask drops the sign extension of the byte before the shift, so (byte) 0xAB
            // yields 'A' then 'B'. Output uses uppercase digits only.
            out[j++] = HEX_DIGITS[(0xF0 & bytes[i]) >>> 4];
            out[j++] = HEX_DIGITS[0x0F & bytes[i]];
        }
        return out;
    }

    private static String bytesToHexString(final byte[] bytes) {
        return new String(bytesToHex(bytes));
    }

    /**
     * Converts a hexadecimal digit at the given index.
     *
     * @param hex
     *            Character sequence given as can array of hexadecimals (<b>0..9</b> and <b>A..F</b>)
     * @param i
     *            Position of digit to evaluate
     * @return Numeric value of selected character
     * @throws ParseException
     *             If character @ i is not within the range of hexadecimal digits
     */
    private static int digitValue(final char[] hex, final int i) throws ParseException {
        // hex digit
        final char c = hex[i];
        // convert to numeric value
        int d = Character.digit(c, 16);
        // Character.digit also accepts lowercase a..f, so "0a" decodes like "0A". The error offset
        // is the character index.
        if (d == -1) {
            throw new ParseException("Illegal hexadecimal character " + c + " at index " + i, i);
        }
        return d;
    }
}
