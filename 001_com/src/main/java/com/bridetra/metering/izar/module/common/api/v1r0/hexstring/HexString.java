package com.bridetra.metering.izar.module.common.api.v1r0.hexstring;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.CustomTimeZone;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;
import com.bridetra.metering.izar.system.data.utils.HexCodec;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Mutable byte buffer that shows itself as hex text, for example "0F001101": upper case, two
 * characters a byte, no separators. The getTypeX and setTypeX methods read and write the M-Bus
 * data types of EN 13757-3 (A = BCD, B = signed integer, C = unsigned integer, D = boolean,
 * F = date and time, G = date, H = float, I = date and time, J = time, M = date or time of
 * variable length). Their lsbFirst flag tells the byte order of the buffer: true is the order of
 * M-Bus frames and the default, false is the most significant byte first, as RAM values are held.
 */
@ApiBeanMarker
public final class HexString implements Comparable<HexString> {

    /** Year of the type G and I year field 0; type F counts from 1900 plus its hundred-year bits. */
    private static final int BASE_YEAR = 2000;
    /** Type G wildcards: day 0 is every day, month 15 every month, year 127 every year. */
    private static final int EVERY_MONTH = 15;
    private static final int EVERY_YEAR = 127;

    /** the bytes, in the order they are shown */
    private byte[] data;

    /**
     * Copy constructor.
     *
     * @param other the hex string to copy
     */
    public HexString(final HexString other) {
        this.data = other.data.clone();
    }

    /**
     * @param hex hex text such as "0F001101" or "FF AA 55 00"; white space is ignored and an odd
     *            number of digits gets a leading 0, so "1f" and "f" give 1F and 0F
     * @throws HexStringException CANNOT_PARSE_NULL or CANNOT_PARSE_VALUE
     */
    public HexString(final String hex) throws HexStringException {
        this.data = getByteArray(hex);
    }

    /**
     * @param hex hex text as for {@link #HexString(String)}
     * @param byteCount the length of the buffer; shorter text is filled up with leading zero bytes
     * @throws HexStringException LENGTH_MUST_BE_LESS_OR_EQUAL_BYTECOUNT when the text is longer
     */
    public HexString(final String hex, final int byteCount) throws HexStringException {
        final byte[] parsed = getByteArray(hex);
        if (parsed.length > byteCount) {
            throw new HexStringException(EnumHexStringErr.LENGTH_MUST_BE_LESS_OR_EQUAL_BYTECOUNT, hex, Integer.valueOf(byteCount));
        }
        this.data = new byte[byteCount];
        System.arraycopy(parsed, 0, this.data, byteCount - parsed.length, parsed.length);
    }

    /**
     * @param bytes the bytes, copied
     */
    public HexString(final byte[] bytes) {
        this.data = bytes.clone();
    }

    /**
     * @param bytes the source
     * @param offset the first byte to take
     * @param length the number of bytes to take
     */
    public HexString(final byte[] bytes, final int offset, final int length) {
        this.data = Arrays.copyOfRange(bytes, offset, offset + length);
    }

    /**
     * @param values one value a byte; only the low eight bits count, so -80 gives B0
     */
    public HexString(final int... values) {
        this.data = toBytes(values);
    }

    /**
     * @param date the date
     * @param byteCount the length; only 2, a type G date (LSB first), is supported
     * @throws HexStringException LENGTHS_DO_NOT_MATCH or CANNOT_CREATE_FROM_DATE
     */
    public HexString(final DatePoint date, final int byteCount) throws HexStringException {
        this.data = new byte[byteCount];
        setTypeG(date, true);
    }

    // ---------------------------------------------------------------- text

    /**
     * Parses hex text as {@link #HexString(String)} does.
     *
     * @param hex the text
     * @return the bytes
     * @throws HexStringException CANNOT_PARSE_NULL or CANNOT_PARSE_VALUE
     */
    public static byte[] getByteArray(final String hex) throws HexStringException {
        if (hex == null) {
            throw new HexStringException(EnumHexStringErr.CANNOT_PARSE_NULL);
        }
        String digits = hex.replaceAll("\\s", "");
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        try {
            return HexCodec.hexToBytes(digits.toCharArray());
        } catch (final ParseException e) {
            throw new HexStringException(EnumHexStringErr.CANNOT_PARSE_VALUE, e, hex);
        }
    }

    /**
     * @param bytes the bytes
     * @return upper-case hex text without separators, e.g. "0F0011"
     */
    public static String getString(final byte[] bytes) {
        return join(bytes, null);
    }

    /**
     * @param value a byte value; only the low eight bits count, so -1 gives "FF"
     * @return two upper-case hex digits
     */
    public static String getString(final int value) {
        return String.format("%02X", Integer.valueOf(value & 0xFF));
    }

    /**
     * @param values one value a byte
     * @return upper-case hex text without separators
     */
    public static String getString(final int[] values) {
        return getString(toBytes(values));
    }

    /**
     * @param value the byte
     * @return two upper-case hex digits
     */
    public static String getHumanReadableString(final byte value) {
        return getString(value);
    }

    /**
     * @param bytes the bytes
     * @return upper-case hex text with a space between the bytes, e.g. "0F 00 11"
     */
    public static String getHumanReadableString(final byte[] bytes) {
        return join(bytes, Character.valueOf(' '));
    }

    /**
     * @param separator the character between the bytes
     * @param bytes the bytes
     * @return upper-case hex text, e.g. "0F,00,11" for ','
     */
    public static String getHumanReadableString(final char separator, final byte[] bytes) {
        return join(bytes, Character.valueOf(separator));
    }

    /**
     * @return upper-case hex text without separators
     */
    public String getString() {
        return getString(this.data);
    }

    /**
     * @param hex the new content as hex text
     * @throws HexStringException CANNOT_PARSE_NULL or CANNOT_PARSE_VALUE
     */
    public void setString(final String hex) throws HexStringException {
        this.data = getByteArray(hex);
    }

    /**
     * @return upper-case hex text with a space between the bytes
     */
    public String getHumanReadableString() {
        return getHumanReadableString(this.data);
    }

    /**
     * @param separator the character between the bytes
     * @return upper-case hex text with the given separator
     */
    public String getHumanReadableString(final char separator) {
        return getHumanReadableString(separator, this.data);
    }

    /**
     * @param lsbFirst true to read the text last byte first, as M-Bus plain text is sent
     * @return the bytes as US-ASCII text
     */
    public String getASCIIString(final boolean lsbFirst) {
        return new String(ordered(lsbFirst), StandardCharsets.US_ASCII);
    }

    // ---------------------------------------------------------------- bytes

    /**
     * @return a copy of the bytes
     */
    public byte[] getByteArray() {
        return this.data.clone();
    }

    /**
     * @param bytes the new content, copied
     */
    public void setByteArray(final byte... bytes) {
        this.data = bytes.clone();
    }

    /**
     * @return the number of bytes
     */
    public int getByteCount() {
        return this.data.length;
    }

    /**
     * @param other bytes to add at the end
     */
    public void append(final HexString other) {
        append(other.data);
    }

    /**
     * @param bytes bytes to add at the end
     */
    public void append(final byte... bytes) {
        final byte[] joined = Arrays.copyOf(this.data, this.data.length + bytes.length);
        System.arraycopy(bytes, 0, joined, this.data.length, bytes.length);
        this.data = joined;
    }

    /**
     * @param values one value a byte, added at the end
     */
    public void append(final int... values) {
        append(toBytes(values));
    }

    /**
     * @param from first byte, inclusive
     * @return the bytes from the given index to the end
     */
    public HexString getSlice(final int from) {
        return getSlice(from, this.data.length);
    }

    /**
     * @param from first byte, inclusive
     * @param to last byte, exclusive
     * @return the bytes in the range
     */
    public HexString getSlice(final int from, final int to) {
        return new HexString(Arrays.copyOfRange(this.data, from, to));
    }

    /**
     * @param bytes the source
     * @param from first byte, inclusive
     * @param to last byte, exclusive
     * @return the bytes in the range
     */
    public static byte[] getSlice(final byte[] bytes, final int from, final int to) {
        return Arrays.copyOfRange(bytes, from, to);
    }

    /**
     * @param parts the parts in order
     * @return a new hex string holding all parts one after the other
     */
    public static HexString concatenate(final HexString... parts) {
        final HexString result = new HexString(new byte[0]);
        for (final HexString part : parts) {
            result.append(part);
        }
        return result;
    }

    /**
     * @param value the source
     * @return a new hex string with the bytes in reverse order
     */
    public static HexString getReverted(final HexString value) {
        return new HexString(reverse(value.data));
    }

    /**
     * @param value the value
     * @param mask the mask, as long as the value
     * @return value AND mask, byte by byte
     * @throws HexStringException LENGTHS_DO_NOT_MATCH
     */
    public static HexString getMasked(final HexString value, final HexString mask) throws HexStringException {
        checkSameLength(value, mask);
        final byte[] result = new byte[value.data.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (value.data[i] & mask.data[i]);
        }
        return new HexString(result);
    }

    /**
     * @param first the first value
     * @param second the second value, as long as the first
     * @return first OR second, byte by byte
     * @throws HexStringException LENGTHS_DO_NOT_MATCH
     */
    public static HexString getORValue(final HexString first, final HexString second) throws HexStringException {
        checkSameLength(first, second);
        final byte[] result = new byte[first.data.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (first.data[i] | second.data[i]);
        }
        return new HexString(result);
    }

    /**
     * @return true if every byte is FF, the M-Bus mark of a value not set
     */
    public boolean containsOnly0xFF() {
        for (final byte b : this.data) {
            if (b != (byte) 0xFF) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- plain numbers

    /**
     * @param bytes the bytes, most significant first
     * @return all bytes read as one unsigned number; more than four bytes overflow
     */
    public static int readIntFromByteArray(final byte[] bytes) {
        int result = 0;
        for (final byte b : bytes) {
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }

    /**
     * @param bytes the source
     * @param offset the first byte
     * @return the two bytes at offset, least significant first, as a signed 16-bit number
     */
    public static int readIntFromByteArrayLsbFirst(final byte[] bytes, final int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] << 8);
    }

    /**
     * @param bytes the source
     * @param offset the first byte
     * @return the four bytes at offset, most significant first, as an unsigned number
     */
    public static long readLongFromByteArray(final byte[] bytes, final int offset) {
        return readIntFromByteArray(Arrays.copyOfRange(bytes, offset, offset + 4)) & 0xFFFFFFFFL;
    }

    /**
     * @param bytes the source
     * @param offset the first byte
     * @return the four bytes at offset, least significant first, as a signed 32-bit number
     */
    public static long readLongFromByteArrayLsbFirstSigned(final byte[] bytes, final int offset) {
        return readIntFromByteArray(reverse(Arrays.copyOfRange(bytes, offset, offset + 4)));
    }

    /**
     * Reads an M-Bus LVAR binary number (LVAR E0h to F6h).
     *
     * @param bytes the source
     * @param length the number of bytes
     * @param offset the first byte
     * @return the bytes, least significant first, as a signed number
     */
    public static BigInteger getLVarBigValue(final byte[] bytes, final int length, final int offset) {
        if (length == 0) {
            return BigInteger.ZERO;
        }
        return new BigInteger(reverse(Arrays.copyOfRange(bytes, offset, offset + length)));
    }

    // ---------------------------------------------------------------- type A, BCD

    /**
     * @return the BCD value, least significant byte first; an F in the top nibble makes it negative
     * @throws HexStringException CANNOT_CONVERT_INTO_BCD for a digit above 9 or an empty buffer
     */
    public Long getTypeA() throws HexStringException {
        if (this.data.length == 0) {
            throw new HexStringException(EnumHexStringErr.CANNOT_CONVERT_INTO_BCD, getString());
        }
        try {
            return Long.valueOf(BcdString.longValue(this.data, 0, this.data.length));
        } catch (final NumberFormatException e) {
            throw new HexStringException(EnumHexStringErr.CANNOT_CONVERT_INTO_BCD, e, getString());
        }
    }

    /**
     * @return true if {@link #getTypeA()} can read the value
     */
    public boolean isTypeAValid() {
        try {
            getTypeA();
            return true;
        } catch (final HexStringException e) {
            return false;
        }
    }

    /**
     * @param value the value, written least significant byte first
     * @throws HexStringException CANNOT_CONVERT_INTO_BCD when it does not fit the buffer
     */
    public void setTypeA(final Long value) throws HexStringException {
        setTypeA(value, true);
    }

    /**
     * Writes the value as BCD into the current buffer; a negative value gets F in the top nibble.
     *
     * @param value the value
     * @param lsbFirst the byte order
     * @throws HexStringException CANNOT_CONVERT_INTO_BCD when it does not fit the buffer
     */
    public void setTypeA(final Long value, final boolean lsbFirst) throws HexStringException {
        final boolean negative = value.longValue() < 0;
        final String digits = Long.toString(Math.abs(value.longValue()));
        final int room = this.data.length * 2 - (negative ? 1 : 0);
        if (digits.length() > room) {
            throw new HexStringException(EnumHexStringErr.CANNOT_CONVERT_INTO_BCD, value);
        }
        final byte[] result = new byte[this.data.length];
        for (int i = 0; i < digits.length(); i++) {
            final int digit = digits.charAt(digits.length() - 1 - i) - '0';
            result[i / 2] |= (byte) (digit << (4 * (i % 2)));
        }
        if (negative) {
            result[result.length - 1] |= (byte) 0xF0;
        }
        this.data = lsbFirst ? result : reverse(result);
    }

    // ---------------------------------------------------------------- type B and C, integers

    /**
     * @return the signed value, least significant byte first
     */
    public Long getTypeB() {
        return getTypeB(true);
    }

    /**
     * @param lsbFirst the byte order
     * @return the signed value; the top bit of the most significant byte is the sign
     */
    public Long getTypeB(final boolean lsbFirst) {
        final byte[] msbFirst = ordered(lsbFirst);
        long result = msbFirst.length > 0 && msbFirst[0] < 0 ? -1L : 0L;
        for (final byte b : msbFirst) {
            result = (result << 8) | (b & 0xFF);
        }
        return Long.valueOf(result);
    }

    /**
     * @return false for an empty buffer and for the M-Bus mark of an invalid value, 80 in the most
     *         significant byte (LSB first) and 00 in all others
     */
    public boolean isTypeBValid() {
        if (this.data.length == 0) {
            return false;
        }
        for (int i = 0; i < this.data.length - 1; i++) {
            if (this.data[i] != 0) {
                return true;
            }
        }
        return this.data[this.data.length - 1] != (byte) 0x80;
    }

    /**
     * @param value the value, written least significant byte first
     * @throws HexStringException INVALID_VALUE when it does not fit the buffer
     */
    public void setTypeB(final Long value) throws HexStringException {
        setTypeB(value, true);
    }

    /**
     * Writes a signed value into the current buffer.
     *
     * @param value the value
     * @param lsbFirst the byte order
     * @throws HexStringException INVALID_VALUE when it does not fit the buffer
     */
    public void setTypeB(final Long value, final boolean lsbFirst) throws HexStringException {
        final int bits = 8 * this.data.length;
        final long v = value.longValue();
        if (bits < 64 && (v < -(1L << (bits - 1)) || v >= (1L << (bits - 1)))) {
            throw new HexStringException(EnumHexStringErr.INVALID_VALUE, value);
        }
        write(v, lsbFirst);
    }

    /**
     * @return the unsigned value, least significant byte first
     */
    public Long getTypeC() {
        return getTypeC(true);
    }

    /**
     * @param lsbFirst the byte order
     * @return the unsigned value; more than eight bytes overflow
     */
    public Long getTypeC(final boolean lsbFirst) {
        long result = 0;
        for (final byte b : ordered(lsbFirst)) {
            result = (result << 8) | (b & 0xFF);
        }
        return Long.valueOf(result);
    }

    /**
     * @param value the value, written least significant byte first
     * @throws HexStringException CANNOT_CONVERT_NEGATIVE_VALUE_TO_UNSIGNED_VALUE or INVALID_VALUE
     */
    public void setTypeC(final Long value) throws HexStringException {
        setTypeC(value, true);
    }

    /**
     * Writes an unsigned value into the current buffer.
     *
     * @param value the value
     * @param lsbFirst the byte order
     * @throws HexStringException CANNOT_CONVERT_NEGATIVE_VALUE_TO_UNSIGNED_VALUE, or INVALID_VALUE
     *             when it does not fit the buffer
     */
    public void setTypeC(final Long value, final boolean lsbFirst) throws HexStringException {
        final long v = value.longValue();
        if (v < 0) {
            throw new HexStringException(EnumHexStringErr.CANNOT_CONVERT_NEGATIVE_VALUE_TO_UNSIGNED_VALUE, value);
        }
        if (this.data.length < 8 && v >= (1L << (8 * this.data.length))) {
            throw new HexStringException(EnumHexStringErr.INVALID_VALUE, value);
        }
        write(v, lsbFirst);
    }

    // ---------------------------------------------------------------- type D, boolean

    /**
     * @return false for the value 0, true otherwise
     */
    public Boolean getTypeD() {
        return getTypeD(true);
    }

    /**
     * @param lsbFirst the byte order
     * @return false for the value 0, true otherwise
     */
    public Boolean getTypeD(final boolean lsbFirst) {
        return Boolean.valueOf(getTypeC(lsbFirst).longValue() != 0);
    }

    /**
     * @param value written as 1 or 0 into the current buffer, least significant byte first
     */
    public void setTypeD(final Boolean value) {
        write(value.booleanValue() ? 1 : 0, true);
    }

    // ---------------------------------------------------------------- type H, float

    /**
     * @return the IEEE 754 single precision value, least significant byte first
     * @throws HexStringException LENGTHS_DO_NOT_MATCH unless the buffer has four bytes
     */
    public Float getTypeH() throws HexStringException {
        if (this.data.length != 4) {
            throw new HexStringException(EnumHexStringErr.LENGTHS_DO_NOT_MATCH, Integer.valueOf(this.data.length), Integer.valueOf(4));
        }
        return Float.valueOf(Float.intBitsToFloat(getTypeC().intValue()));
    }

    /**
     * @return true for four bytes that hold a number (not NaN)
     */
    public boolean isTypeHValid() {
        return this.data.length == 4 && !Float.isNaN(Float.intBitsToFloat(getTypeC().intValue()));
    }

    // ---------------------------------------------------------------- dates and times

    /**
     * @return the type G date, least significant byte first
     * @throws HexStringException LENGTHS_DO_NOT_MATCH unless the buffer has two bytes
     */
    public DatePoint getTypeG() throws HexStringException {
        return getTypeG(true);
    }

    /**
     * @param lsbFirst the byte order
     * @return the type G date, see {@link #getTypeG(byte, byte)}
     * @throws HexStringException LENGTHS_DO_NOT_MATCH unless the buffer has two bytes
     */
    public DatePoint getTypeG(final boolean lsbFirst) throws HexStringException {
        checkLength(2);
        final byte[] bytes = ordered(!lsbFirst);
        return getTypeG(bytes[0], bytes[1]);
    }

    /**
     * Writes the date as type G: day in bits 0-4, month in bits 8-11, year - 2000 in bits 5-7 and
     * 12-15. A date flagged every day, month or year gets the wildcard 0, 15 or 127.
     *
     * @param date the date
     * @param lsbFirst the byte order
     * @throws HexStringException LENGTHS_DO_NOT_MATCH unless the buffer has two bytes,
     *             CANNOT_CREATE_FROM_DATE for an invalid date or a year outside 2000-2099
     */
    public void setTypeG(final DatePoint date, final boolean lsbFirst) throws HexStringException {
        checkLength(2);
        if (date == null || date.isInvalid()) {
            throw new HexStringException(EnumHexStringErr.CANNOT_CREATE_FROM_DATE, date);
        }
        final int year = date.isEveryYear() ? EVERY_YEAR : date.getYear() - BASE_YEAR;
        if (year < 0 || year > 99 && year != EVERY_YEAR) {
            throw new HexStringException(EnumHexStringErr.CANNOT_CREATE_FROM_DATE, date);
        }
        final int month = date.isEveryMonth() ? EVERY_MONTH : date.getMonth();
        final int day = date.isEveryDay() ? 0 : date.getDay();
        final byte[] result = new byte[] {(byte) (day | (year & 0x07) << 5), (byte) (month | (year & 0x78) << 1)};
        this.data = lsbFirst ? result : reverse(result);
    }

    /**
     * Reads a type G date from its two bytes in frame order. FF FF, month 0 or 13-14 and year
     * 100-126 give an invalid date. The wildcards day 0, month 15 and year 127 give a date flagged
     * every day, month or year, placed at its last occurrence before today.
     *
     * @param lsb the first byte
     * @param msb the second byte
     * @return the date
     */
    public static DatePoint getTypeG(final byte lsb, final byte msb) {
        return typeG(lsb, msb, null);
    }

    /**
     * Reads a type G date as {@link #getTypeG(byte, byte)}, but places a wildcard date at its last
     * occurrence before the reception instant of the message.
     *
     * @param lsb the first byte
     * @param msb the second byte
     * @param message the message the date was read from; null places it before today
     * @return the date
     */
    public static DatePoint getTypeG(final byte lsb, final byte msb, final RawMessage message) {
        Calendar base = null;
        if (message != null) {
            base = Calendar.getInstance(CustomTimeZone.GMT);
            base.setTimeInMillis(message.getReceptionInstant());
        }
        return typeG(lsb, msb, base);
    }

    private static DatePoint typeG(final byte lsb, final byte msb, final Calendar base) {
        final int day = lsb & 0x1F;
        final int month = msb & 0x0F;
        final int year = (lsb & 0xE0) >> 5 | (msb & 0xF0) >> 1;
        final boolean everyDay = day == 0;
        final boolean everyMonth = month == EVERY_MONTH;
        final boolean everyYear = year == EVERY_YEAR;
        if (lsb == (byte) 0xFF && msb == (byte) 0xFF || month == 0 || month > 12 && !everyMonth || year > 99 && !everyYear) {
            return DatePoint.createInvalid();
        }
        if (everyDay || everyMonth || everyYear) {
            return new DatePoint(BASE_YEAR + year, month, day, everyYear, everyMonth, everyDay, base);
        }
        return new DatePoint(BASE_YEAR + year, month, day);
    }

    /**
     * @return the type F date and time of the four bytes, least significant byte first, see
     *         {@link #getTypeF(byte, byte, byte, byte, boolean)}
     * @throws HexStringException LENGTHS_DO_NOT_MATCH unless the buffer has four bytes
     */
    public DateTimePoint getTypeF() throws HexStringException {
        checkLength(4);
        return getTypeF(this.data[0], this.data[1], this.data[2], this.data[3], true);
    }

    /**
     * Reads a type F date and time: minute (bit 7 = invalid), hour (bits 5-6 = hundred years),
     * day and month as in type G. The year is 1900 + 100 * hundred years + the year field.
     *
     * @param b0 first byte
     * @param b1 second byte
     * @param b2 third byte
     * @param b3 fourth byte
     * @param lsbFirst true when the bytes are given in frame order
     * @return the point; invalid when the invalid bit is set or a field is out of range
     */
    public static DateTimePoint getTypeF(final byte b0, final byte b1, final byte b2, final byte b3, final boolean lsbFirst) {
        final byte[] bytes = lsbFirst ? new byte[] {b0, b1, b2, b3} : new byte[] {b3, b2, b1, b0};
        return dateTime(bytes[0], bytes[1], bytes[2], bytes[3], 0, 1900 + 100 * ((bytes[1] & 0x60) >> 5));
    }

    /**
     * Reads a type J time: second, minute and hour, one byte each.
     *
     * @param second first byte
     * @param minute second byte
     * @param hour third byte
     * @return the time; invalid when a field is out of range
     */
    public static TimePoint getTypeJ(final byte second, final byte minute, final byte hour) {
        final TimePoint time = new TimePoint(hour & 0x1F, minute & 0x3F, second & 0x3F);
        time.setInvalid(time.getHour() > 23 || time.getMinute() > 59 || time.getSecond() > 59);
        return time;
    }

    /**
     * Reads a type I date and time: second (bit 7 = invalid), minute, hour, then day, month and
     * year as in type G.
     *
     * @param bytes six bytes in frame order
     * @return the point; invalid when the invalid bit is set or a field is out of range
     * @throws HexStringException LENGTHS_DO_NOT_MATCH unless six bytes are given
     */
    public static DateTimePoint getTypeI(final byte[] bytes) throws HexStringException {
        if (bytes.length != 6) {
            throw new HexStringException(EnumHexStringErr.LENGTHS_DO_NOT_MATCH, Integer.valueOf(bytes.length), Integer.valueOf(6));
        }
        return dateTime(bytes[1] & 0x3F | bytes[0] & 0x80, bytes[2], bytes[3], bytes[4], bytes[0] & 0x3F, BASE_YEAR);
    }

    /**
     * Reads a type M date or time of variable length by its length: 2 bytes type G, 3 type J,
     * 4 type F, 6 type I.
     *
     * @param bytes the bytes in frame order
     * @return a DatePoint, TimePoint or DateTimePoint
     * @throws HexStringException CANNOT_CONVERT_INTO_DATE for any other length
     */
    public static Object getTypeM(final byte[] bytes) throws HexStringException {
        switch (bytes.length) {
        case 2:
            return getTypeG(bytes[0], bytes[1]);
        case 3:
            return getTypeJ(bytes[0], bytes[1], bytes[2]);
        case 4:
            return getTypeF(bytes[0], bytes[1], bytes[2], bytes[3], true);
        case 6:
            return getTypeI(bytes);
        default:
            throw new HexStringException(EnumHexStringErr.CANNOT_CONVERT_INTO_DATE, getString(bytes));
        }
    }

    /**
     * Reads a date stamp in frame order: two bytes are a type G date, three bytes an hour byte
     * followed by a type G date.
     *
     * @return the point; the time is invalid for a date only
     * @throws HexStringException CANNOT_CONVERT_INTO_DATE for any other length
     */
    public DateTimePoint getDate() throws HexStringException {
        switch (this.data.length) {
        case 2:
            return new DateTimePoint(getTypeG(this.data[0], this.data[1]));
        case 3:
            final TimePoint time = new TimePoint(this.data[0] & 0x1F, 0, 0);
            time.setInvalid(time.getHour() > 23);
            return new DateTimePoint(getTypeG(this.data[1], this.data[2]), time);
        default:
            throw new HexStringException(EnumHexStringErr.CANNOT_CONVERT_INTO_DATE, getString());
        }
    }

    // ---------------------------------------------------------------- object

    /**
     * {@inheritDoc}
     * <p>Compares the bytes unsigned, one by one; a prefix sorts first.</p>
     */
    @Override
    public int compareTo(final HexString other) {
        return Arrays.compareUnsigned(this.data, other.data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof HexString && Arrays.equals(this.data, ((HexString) obj).data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(this.data);
    }

    /**
     * @return the same as {@link #getString()}
     */
    @Override
    public String toString() {
        return getString();
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Builds a date and time from the type F layout: bit 7 of minute is the invalid bit, the year
     * field (0-99) is added to baseYear.
     */
    private static DateTimePoint dateTime(final int minute, final byte hour, final byte dayYear, final byte monthYear, final int second,
            final int baseYear) {
        final int min = minute & 0x3F;
        final int h = hour & 0x1F;
        final int day = dayYear & 0x1F;
        final int month = monthYear & 0x0F;
        final int year = (dayYear & 0xE0) >> 5 | (monthYear & 0xF0) >> 1;
        if ((minute & 0x80) != 0 || min > 59 || h > 23 || second > 59 || day == 0 || month == 0 || month > 12 || year > 99) {
            return DateTimePoint.createInvalid();
        }
        return new DateTimePoint(baseYear + year, month, day, h, min, second);
    }

    private static String join(final byte[] bytes, final Character separator) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0 && separator != null) {
                sb.append(separator.charValue());
            }
            sb.append(getString(bytes[i]));
        }
        return sb.toString();
    }

    private static byte[] toBytes(final int[] values) {
        final byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    private static byte[] reverse(final byte[] bytes) {
        final byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[bytes.length - 1 - i];
        }
        return result;
    }

    /**
     * @return the bytes as held, or reversed when reverse is true
     */
    private byte[] ordered(final boolean reverse) {
        return reverse ? reverse(this.data) : this.data;
    }

    /**
     * Writes the low bytes of value into the current buffer.
     */
    private void write(final long value, final boolean lsbFirst) {
        final byte[] result = new byte[this.data.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (i < 8 ? value >> (8 * i) : value >> 63);
        }
        this.data = lsbFirst ? result : reverse(result);
    }

    private void checkLength(final int expected) throws HexStringException {
        if (this.data.length != expected) {
            throw new HexStringException(EnumHexStringErr.LENGTHS_DO_NOT_MATCH, Integer.valueOf(this.data.length), Integer.valueOf(expected));
        }
    }

    private static void checkSameLength(final HexString first, final HexString second) throws HexStringException {
        if (first.data.length != second.data.length) {
            throw new HexStringException(EnumHexStringErr.LENGTHS_DO_NOT_MATCH, Integer.valueOf(first.data.length), Integer.valueOf(second.data.length));
        }
    }
}
