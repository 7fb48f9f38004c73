/*
 * Checks how HexString parses hex text, which error codes it reports, and the number and date
 * codings it reads and writes. The codings are type A BCD, type B signed and type C unsigned
 * binary, and types F and G dates. Each is read LSB first by default, or MSB first when false is
 * passed. Every failing case goes through assertError, which runs the call and requires a
 * HexStringException with the given code.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.hexstring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;

import org.junit.Test;

/**
 * Rules of HexString that frame decoding and RAM access rest on.
 */
public class HexStringTest {

    @Test
    public void oddDigitCountsAndFilling() {
        // Integer.toHexString callers pass odd digit counts: "f" is one byte 0F
        assertArrayEquals(new byte[] {0x0F}, HexString.getByteArray("f"));
        // The three digits of 12c become 012c, that is the bytes 01 2C.
        assertArrayEquals(new byte[] {0x01, 0x2C}, HexString.getByteArray("12c"));
        // a shorter text is filled up to the byte count with leading zero bytes
        assertEquals("0000", new HexString("", 2).getString());
    }

    @Test
    public void badTextIsReported() {
        assertError(EnumHexStringErr.CANNOT_PARSE_VALUE, () -> new HexString("0G"));
        assertError(EnumHexStringErr.CANNOT_PARSE_VALUE, () -> HexString.getByteArray("AABBMM"));
        assertError(EnumHexStringErr.CANNOT_PARSE_NULL, () -> new HexString((String) null));
        assertError(EnumHexStringErr.LENGTH_MUST_BE_LESS_OR_EQUAL_BYTECOUNT, () -> new HexString("010203", 2));
        assertError(EnumHexStringErr.LENGTHS_DO_NOT_MATCH, () -> HexString.getMasked(new HexString("0102"), new HexString("0F")));
    }

    @Test
    public void typeAIsBcdLeastSignificantByteFirst() {
        assertEquals(5678L, new HexString("7856").getTypeA().longValue());
        // 34F1 read LSB first gives F1 34. The leading F nibble supplies the minus sign and 134
        // the digits.
        assertEquals(-134L, new HexString("34F1").getTypeA().longValue());
        final HexString firmware = new HexString("0000");
        firmware.setTypeA(Long.valueOf(12));
        // 12 written LSB first puts byte 12 before byte 00, while with false the order flips to
        // 0012.
        assertEquals("1200", firmware.getString());
        firmware.setTypeA(Long.valueOf(12), false);
        assertEquals("0012", firmware.getString());

        final HexString bad = new HexString("1A");
        assertFalse(bad.isTypeAValid());
        assertError(EnumHexStringErr.CANNOT_CONVERT_INTO_BCD, bad::getTypeA);
        // 12345 needs five BCD digits, one more than the four that two bytes hold.
        assertError(EnumHexStringErr.CANNOT_CONVERT_INTO_BCD, () -> firmware.setTypeA(Long.valueOf(12345)));
    }

    @Test
    public void typeBAndCByteOrderAndSign() {
        final HexString hex = new HexString("3412");
        // 34 12 read LSB first is 0x1234, and with false it is read as written, giving 0x3412.
        assertEquals(0x1234L, hex.getTypeC().longValue());
        assertEquals(0x3412L, hex.getTypeC(false).longValue());
        // RAM values are held most significant byte first: 00 05 is 5
        assertEquals(5, new HexString("0005").getTypeC(false).intValue());

        final HexString negative = new HexString("FEFF");
        // FE FF read LSB first is 0xFFFE, which is 65534 unsigned and -2 as a signed 16-bit value.
        assertEquals(-2L, negative.getTypeB().longValue());
        assertEquals(65534L, negative.getTypeC().longValue());
        // 00 80 read LSB first is 0x8000, the lowest signed 16-bit value, and type B counts it as
        // invalid.
        assertFalse(new HexString("0080").isTypeBValid());
        assertTrue(negative.isTypeBValid());

        final HexString target = new HexString(new byte[2]);
        target.setTypeB(Long.valueOf(-2));
        assertEquals(negative, target);
        // 300 is 0x012C, which is written MSB first as 01 2C.
        target.setTypeC(Long.valueOf(300), false);
        assertEquals("012C", target.getString());
        // 32768 is one above 32767, the largest signed 16-bit value.
        assertError(EnumHexStringErr.INVALID_VALUE, () -> target.setTypeB(Long.valueOf(32768)));
        assertError(EnumHexStringErr.CANNOT_CONVERT_NEGATIVE_VALUE_TO_UNSIGNED_VALUE, () -> target.setTypeC(Long.valueOf(-1)));

        final byte[] frame = HexString.getByteArray("00 FE FF FF FF 18 FC");
        // From index 1, FE FF FF FF read LSB first is 0xFFFFFFFE, which is -2 signed. The last two
        // bytes 18 FC give 0xFC18, which is -1000 as a signed 16-bit value. Read MSB first without
        // sign, the same four bytes are 0xFEFFFFFF.
        assertEquals(-2L, HexString.readLongFromByteArrayLsbFirstSigned(frame, 1));
        assertEquals(-1000, HexString.readIntFromByteArrayLsbFirst(frame, 5));
        assertEquals(0xFEFFFFFFL, HexString.readLongFromByteArray(frame, 1));
    }

    @Test
    public void dates() {
        // 15.03.2021: day 15, month 3, year 21 split over bits 5-7 and 12-15
        assertEquals(new DatePoint(2021, 3, 15), HexString.getTypeG((byte) 0xAF, (byte) 0x23));
        assertTrue(HexString.getTypeG((byte) 0xFF, (byte) 0xFF).isInvalid());
        assertTrue(HexString.getTypeG((byte) 0x00, (byte) 0x00).isInvalid());
        // 31.02.2021 does not exist: invalid, not rolled over to 03.03.2021
        assertTrue(HexString.getTypeG((byte) 0xBF, (byte) 0x22).isInvalid());
        // every year (127), 1 June: placed at its last occurrence before the reception instant
        final RawMessage received = new RawMessage(new byte[0], new DatePoint(2021, 3, 15).getTimeInMillis());
        final DatePoint yearly = HexString.getTypeG((byte) 0xE1, (byte) 0xF6, received);
        assertTrue(yearly.isEveryYear());
        // The reception instant lies in month 3, before month 6 of that year, so the last
        // occurrence of month 6 falls in the year before.
        assertEquals(2020, yearly.getYear());
        assertEquals(6, yearly.getMonth());

        final HexString ram = new HexString(new byte[2]);
        ram.setTypeG(new DatePoint(2021, 3, 15), false);
        // With false the two bytes are written in reverse, so AF 23 becomes 23 AF, and they are
        // read back the same way.
        assertEquals("23AF", ram.getString());
        assertEquals(new DatePoint(2021, 3, 15), ram.getTypeG(false));

        // type F: 10:30 on that date; the hundred-year bits of the hour byte pick the century
        assertEquals(new DateTimePoint(1921, 3, 15, 10, 30), new HexString("1E0AAF23").getTypeF());
        // The hour byte 2A is 0A with bit 5 set, and with it the same date and time land a hundred
        // years later.
        assertEquals(new DateTimePoint(2021, 3, 15, 10, 30), HexString.getTypeF((byte) 0x1E, (byte) 0x2A, (byte) 0xAF, (byte) 0x23, true));
        // 9E differs from 1E only in the top bit of the first byte, and that bit alone makes the
        // whole value invalid.
        assertTrue(new HexString("9E0AAF23").getTypeF().isAllInvalid());
    }

    private static void assertError(final EnumHexStringErr expected, final Runnable call) {
        try {
            // A call that returns normally fails the test. An exception other than
            // HexStringException passes through and fails the test as an error.
            call.run();
            fail("expected " + expected);
        } catch (final HexStringException e) {
            assertEquals(expected, e.getErrorCode());
        }
    }
}
