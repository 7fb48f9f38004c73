package com.bridetra.metering.izar.module.common.api.v1r0.hexstring;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class wrap byte arrays with utility methods.
 *
 */
@ApiBeanMarker
public final class BcdString {

    /** the logger */
    private static final Logger LOG = LoggerFactory.getLogger(BcdString.class);

    /**
     * Convert a MSB, little endian bcd-code into a binary-coded integer value.
     * @param buffer the buffer to read the value from
     * @param offset the position where the value starts in the given buffer
     * @param lengthInBytes the length of the value to read
     * @param sign the sign for the value, allowed is +1 or -1
     * @return the bigInteger value
     * @throws NumberFormatException when an invalid tetrade (hexadecimal tetrade representing 0xA to 0xF) occurs.
     */
    public static BigInteger bigIntegerValue(final byte[] buffer, final int offset, final int lengthInBytes, int sign)
            throws NumberFormatException {
        // Requires lengthInBytes >= 1 and offset + lengthInBytes <= buffer.length. Bytes are least
        // significant first, so reading starts at the last byte: {0x34, 0x12} gives 1234.
        int index = offset + lengthInBytes - 1;

        // An F high nibble in the last byte marks a negative value; only its low nibble is a
        // digit. {0x34, 0xF1} gives -134.
        BigInteger value;
        // store the sign
        if ((buffer[index] & 0xF0) == 0xF0) {
            // negative value
            value = BigInteger.valueOf(intValue((byte)(buffer[index] & 0x0F)));
            // The caller's sign is flipped, so passing -1 together with an F nibble yields a
            // positive result.
            sign = -sign;
        } else {
            // positive value
            value = BigInteger.valueOf(intValue(buffer[index]));
        }

        // read the rest
        final BigInteger factor = BigInteger.valueOf(100);
        // Each byte holds two decimal digits, hence the factor 100 per step towards offset.
        while (index > offset) {
            index--;
            value = value.multiply(factor).add(BigInteger.valueOf(intValue(buffer[index])));
        }

        // Only the sign of the int matters; any negative value negates the result.
        if (sign < 0) {
            value = value.negate();
        }

        return value;
    }

    /**
     * Converts a byte of two digits stored as binary-coded decimal into a integer.
     *
     * @param val the byte value to convert
     * @return an integer holding the numerical value of the given digits
     * @throws NumberFormatException when an invalid tetrade occurs
     */
    @SuppressWarnings("boxing")
    private static int intValue(final byte val) throws NumberFormatException {
        // 0x47 gives 4 * 10 + 7 = 47.
        final int lsbNibble = val & 0x0F;
        final int msbNibble = (val & 0xF0) >> 4;

        // Any nibble above 9 throws, including the F sign nibble, so callers must mask it off
        // before calling.
        if (lsbNibble <= 0x09 && msbNibble <= 0x09) {
            // ok
            return lsbNibble + msbNibble * 10;
        } else {
            // nok
            if (LOG.isDebugEnabled()) {
                final StringBuilder sb = new StringBuilder();
                sb.append("Invalid tetrade used: ").append(String.format("%02X", lsbNibble)).append(String.format("%02X", msbNibble));
                LOG.trace(sb.toString());
            }

            // The exception carries no message.
            throw new NumberFormatException();
        }
    }

    /**
     * Convert a MSB, little endian bcd-code into a binary-coded integer value.
     *
     * @param buffer the buffer to read the value from
     * @param offset the position where the value starts in the given buffer
     * @param lengthInBytes the length of the value to read
     * @return the decoded long value
     * @throws NumberFormatException when an invalid tetrade (hexademical tetrade representing 0xA to 0xF) occurs.
     */
    public static long longValue(final byte[] buffer, final int offset, final int lengthInBytes) throws NumberFormatException {

        // Same layout and length rules as bigIntegerValue, with the sign always taken from the
        // buffer.
        int index = offset + lengthInBytes - 1;

        long sign;
        long value;
        // store the sign
        if ((buffer[index] & 0xF0) == 0xF0) {
            // negative value
            value = intValue((byte)(buffer[index] & 0x0F));
            sign = -1;
        } else {
            // positive value
            value = intValue(buffer[index]);
            sign = 1;
        }

        // read the rest
        while (index > offset) {
            index--;
            // Nine bytes (18 digits) always fit in a long; longer inputs can overflow silently,
            // which bigIntegerValue avoids.
            value = value * 100 + intValue(buffer[index]);
        }

        // evaluate the sign of the result
        return value * sign;
    }

    /**
     * Do not use.
     */
    private BcdString() {
    }
}
