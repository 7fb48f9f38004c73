/*
 * Builds M-Bus byte frames for a Kamstrup device plugin. Short frames are 0x10, C, A, checksum,
 * stop; long frames are 0x68, length twice, 0x68, C, A, CI, user data, checksum, stop. A
 * single-byte 0xE5 acknowledgement check is also provided. Most public builders choose the address
 * and CI byte, pack a payload with little-endian multi-byte fields, and pass it to buildLongFrame
 * or buildShortFrame, which compute the checksum through checksum/setChecksum. An Identifiable
 * argument resolves to a PrimaryAddress's address type when it is one, otherwise to 0xFD, and
 * applyFrameFlag edits a built frame afterwards and re-sums it.
 */
package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com;

import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.internal.protocol.mbus.frame.KeyBlock;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.PrimaryAddress;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.measure.Unit;
import javax.measure.quantity.Time;

import tec.uom.se.unit.Units;

public class MbusFrameBuilder {

    private int frameNumber;

    private boolean enabled;

    /**
     * Filled only by the public constructor; the private constructor leaves this, frameNumber and
     * enabled at their Java defaults.
     */
    private List<KamstrupDibVibCombination> combinations;

    /**
     * Copies the varargs elements into a fresh list, so later writes to the caller's array do not
     * reach this builder; enabled always starts false.
     */
    public MbusFrameBuilder(final int frameNumber, final KamstrupDibVibCombination... combinations) {
        this.combinations = new ArrayList<KamstrupDibVibCombination>();
        this.frameNumber = frameNumber;
        enabled = false;
        this.combinations.addAll(Arrays.asList(combinations));
    }

    /**
     * A read-only view of the live list, not a snapshot.
     */
    public final List<KamstrupDibVibCombination> getCombinations() {
        return Collections.unmodifiableList(combinations);
    }

    public final int getFrameNumber() {
        return frameNumber;
    }

    private boolean isEnabled() {
        return enabled;
    }

    private MbusFrameBuilder() {
    }


    /**
     * Adds bytes as unsigned values and masks after each step, which equals the sum modulo 256;
     * for example 0xFF then 0x02 gives 0x101, masked to 0x01. There is no bounds check, so offset
     * plus length must stay within data.
     */
    public static int checksum(byte[] data, int offset, int length) {
        int sum = 0;
        for (int i = offset; i < (offset + length); i++) {
            sum += data[i] & 0xFF;
            sum = sum & 0xFF;
        }
        return sum;
    }

    /**
     * Writes the sum into the given array in place and returns that same array, so callers can
     * chain it.
     */
    public static byte[] setChecksum(byte[] data, int sumindex, int offset, int length) {
        int sum = checksum(data, offset, length) & 0xFF;
        data[sumindex] = (byte) sum;

        return data;
    }

    /**
     * Maps an interval in seconds onto eight codes by upper bound; for example 1000 fails the 450
     * and 900 tests and passes 1800, giving 0xBA. Zero and negative values give 0xB8, and 28800 or
     * more gives 0xBF.
     */
    public static byte encodeIntervalCode(int intervalInSeconds) {
        if (intervalInSeconds < 450) {
            return (byte) 0xB8;
        }
        if (intervalInSeconds < 900) {
            return (byte) 0xB9;
        }
        if (intervalInSeconds < 1800) {
            return (byte) 0xBA;
        }
        if (intervalInSeconds < 3600) {
            return (byte) 0xBB;
        }
        if (intervalInSeconds < 7600) {
            return (byte) 0xBC;
        }
        if (intervalInSeconds < 13800) {
            return (byte) 0xBD;
        }
        if (intervalInSeconds < 28800) {
            return (byte) 0xBE;
        }
        return (byte) 0xBF;
    }

    /**
     * Masking with 0xFF lets a signed byte such as (byte) 0xBD match case 0xBD and give 9600; any
     * byte outside 0xB8..0xBF gives -1.
     */
    public static int decodeBaudRate(byte baudrate) {
        switch (baudrate & 0xFF) {
            case 0xB8:
                return 300;
            case 0xB9:
                return 600;
            case 0xBA:
                return 1200;
            case 0xBB:
                return 2400;
            case 0xBC:
                return 4800;
            case 0xBD:
                return 9600;
            case 0xBE:
                return 19200;
            case 0xBF:
                return 38400;
        }

        return -1;
    }

    /**
     * Inverse of encodeBaudDivisor over the six rates 300..9600; for example (byte) 0x07 gives
     * 9600, and unknown divisors give -1.
     */
    public static int decodeBaudDivisor(byte divisor) {
        switch (divisor & 0xFF) {
            case 0xff:
                return 300;
            case 0x7f:
                return 600;
            case 0x3f:
                return 1200;
            case 0x1f:
                return 2400;
            case 0x0f:
                return 4800;
            case 0x07:
                return 9600;
        }

        return -1;
    }

    /**
     * Returns -1 for any rate not listed, for example 19200, so callers must check before casting
     * to a byte.
     */
    public static int encodeBaudDivisor(int baudrate) {
        switch (baudrate) {
            case 300:
                return 0xff;
            case 600:
                return 0x7f;
            case 1200:
                return 0x3f;
            case 2400:
                return 0x1f;
            case 4800:
                return 0x0f;
            case 9600:
                return 0x07;
        }

        return -1;
    }

    /**
     * M-Bus delimiters: 0xE5 single-character acknowledgement, 0x10 short-frame start, 0x68
     * long-frame start, 0x16 stop byte.
     */
    private static final byte ACK_BYTE = (byte) 0xE5;
    private static final byte SHORT_START = (byte) 0x10;
    private static final byte LONG_START = (byte) 0x68;
    private static final byte END_BYTE = (byte) 0x16;

    /**
     * C-field values; applyFrameFlag can later set or clear bit 0x20 of whichever one a frame
     * carries.
     */
    private static final byte SND_NKE_C = (byte) 0x40;
    private static final byte SND_UD_C = (byte) 0x53;
    private static final byte SELECT_C = (byte) 0x5B;

    /**
     * Static and not final, so every builder without a PrimaryAddress shares this one value; 0xFD
     * is the M-Bus address used with secondary addressing.
     */
    private static byte defaultAddress = (byte) 0xFD;
    private static final byte CI_SELECT = (byte) 0x50;
    private static final byte CI_DATA_81 = (byte) 0x51;
    private static final byte CI_DATA_82 = (byte) 0x52;

    private static final int BYTE_MASK = 0xff;
    /**
     * Total length of a short frame; applyFrameFlag uses it to tell short frames from long ones.
     */
    private static final int HEADER_LENGTH = 5;

    private static byte[] ackFrame() {

        return new byte[]{ACK_BYTE};
    }

    /**
     * The address comes from a PrimaryAddress, otherwise 0xFD; data goes out unchanged with CI
     * 0x50.
     */
    public static byte[] buildDataFrame(Identifiable identifiable, HexString data, HexString number) {
        if (identifiable instanceof PrimaryAddress) {
            return buildHexFrame(((PrimaryAddress) identifiable).getAddressType(), CI_SELECT, data);
        } else {
            return buildHexFrame(defaultAddress, CI_SELECT, data);
        }
    }

    /**
     * A PrimaryAddress gives its own address, an MbusAddress or MbusSecondaryAddress gives 0xFD,
     * and anything else, including null, gives an empty array rather than a frame.
     */
    public static byte[] buildInitFrame(Identifiable identifiable) {
        if (identifiable instanceof PrimaryAddress) {
            return buildShortFrame(SND_NKE_C, ((PrimaryAddress) identifiable).getAddressType());
        } else if (identifiable instanceof MbusAddress || identifiable instanceof MbusSecondaryAddress) {
            return buildShortFrame(SND_NKE_C, defaultAddress);
        } else {
            return new byte[0];
        }
    }

    /**
     * Packs two records, each a 04 FD marker with its own third byte followed by a four-byte
     * little-endian int. For example, numberA 0x01020304 is sent as 04 03 02 01. The 14 payload
     * bytes give L = 17.
     */
    public static byte[] buildNumericFrame(int numberA, int numberB) {

        byte[] pattern = {(byte) (numberA & 0xff), (byte) ((numberA >> 8) & 0xff), (byte) ((numberA >> 16) & 0xff), (byte) ((numberA >> 24) & 0xff)};
        byte[] number = {(byte) (numberB & 0xff), (byte) ((numberB >> 8) & 0xff), (byte) ((numberB >> 16) & 0xff), (byte) ((numberB >> 24) & 0xff)};

        HexString hexString = new HexString("04FD12");
        hexString.append(new HexString(pattern));
        hexString.append(new HexString("04FD16"));
        hexString.append(new HexString(number));

        return buildHexFrame(defaultAddress, CI_DATA_81, new HexString(hexString));
    }

    /**
     * The two payloads differ only in the last byte, 01 for on and 00 for off.
     */
    public static byte[] buildSwitchFrame(boolean on) {
        HexString hexString;
        if (on) {
            hexString = new HexString("0F001001");
        } else {
            hexString = new HexString("0F001000");
        }
        return buildHexFrame(defaultAddress, CI_DATA_81, hexString);

    }

    /**
     * Seven payload bytes (04 FD 20 plus time as a little-endian int), so L = 10.
     */
    public static byte[] buildTimeFrame(int time) {

        byte[] tim = new byte[]{0x04, (byte) 0xFD, 0x20, (byte) (time & 0xff), (byte) ((time >> 8) & 0xff), (byte) ((time >> 16) & 0xff), (byte) ((time >> 24) & 0xff)};

        return buildHexFrame(defaultAddress, CI_DATA_81, new HexString(tim));
    }

    /**
     * Like buildDataPayloadFrame, but the caller chooses the C field through frame.
     */
    private static byte[] buildFrameFor(byte frame, Identifiable identifiable, byte data, HexString hex) {
        byte addressType = (byte) 0xfd;
        if (identifiable instanceof PrimaryAddress) {
            addressType = ((PrimaryAddress) identifiable).getAddressType();
        }
        return buildLongFrame(frame, addressType, data, hex);
    }

    /**
     * Produces a long frame with no user data, in which type fills the CI field.
     */
    public static byte[] buildControlFrame(byte channel, byte address, byte type) {

        return buildLongFrame(SND_UD_C, address, type, null);
    }

    /**
     * Builds M-Bus long frame
     *
     * @param controlField C field
     * @param address      A field
     * @param dataType     CI field
     * @param data         user data, may be null
     * @return full M-Bus long frame including checksum and stop byte
     */
    public static byte[] buildLongFrame(byte controlField, byte address, byte dataType, HexString data) {
        // L counts C, A and CI plus the user data, and both length bytes carry it; for example 4
        // data bytes give L = 7. The mask wraps L if more than 252 data bytes are given.
        int length = 3;
        int dataLength = (data == null) ? 0 : data.getByteCount();

        length += dataLength;

        byte[] frame = {LONG_START, (byte) (length & 0xff), (byte) (length & 0xff), LONG_START, controlField, address, dataType};

        HexString hexString = new HexString(frame);

        if (data != null) {
            hexString.append(data);
        }

        // The sum starts at index 4, so it covers C, A, CI and the data but not the 68 L L 68
        // header. With no data, C 0x53, A 0xFD and CI 0x50 sum to 0x1A0, giving checksum 0xA0 and
        // the frame 68 03 03 68 53 FD 50 A0 16.
        int checksum = checksum(hexString.getByteArray(), 4, hexString.getByteCount() - 4);

        hexString.append(new HexString(new int[]{checksum}));
        hexString.append(new HexString(new byte[]{END_BYTE}));

        return hexString.getByteArray();
    }

    /**
     * Places numberA and numberB after the CI byte and before data and number; the checksum again
     * runs from the C field through the last appended byte.
     */
    private static byte[] buildExtendedLongFrame(byte controlField, byte address, byte dataType, byte numberA, byte numberB, HexString data, HexString number) {
        int length = 3;
        int numberLength = (number == null) ? 0 : number.getByteCount();

        length += numberLength;

        byte[] frame = {LONG_START, (byte) (length & 0xff), (byte) (length & 0xff), LONG_START, controlField, address, dataType, numberA, numberB};

        HexString hexString = new HexString(frame);

        if (data != null) {
            hexString.append(data);
        }

        if (number != null) {
            hexString.append(number);
        }

        int checksum = checksum(hexString.getByteArray(), 4, hexString.getByteCount() - 4);

        hexString.append(new HexString(new int[]{checksum}));
        hexString.append(new HexString(new byte[]{END_BYTE}));

        return hexString.getByteArray();
    }

    /**
     * A PrimaryAddress gives its address; any other value, including null, gives 0xFD.
     */
    public static byte[] buildSelectByIdFrame(Identifiable identifiable) {
        if (identifiable instanceof PrimaryAddress) {
            return buildShortFrame(SELECT_C, ((PrimaryAddress) identifiable).getAddressType());
        } else {
            return buildShortFrame(SELECT_C, defaultAddress);
        }
    }

    public static byte[] buildSelectFrame(byte selectAddress) {

        return buildShortFrame(SELECT_C, selectAddress);
    }

    /**
     * A PrimaryAddress yields a SND_NKE short frame, and an MbusAddress yields a long frame to
     * 0xFD with CI 0x52. Any other value, including a bare MbusSecondaryAddress, returns null, so
     * callers must handle null.
     */
    public static byte[] buildSecondaryAddressFrame(Identifiable mbusId) {

        if (mbusId instanceof PrimaryAddress) {
            return buildShortFrame(SND_NKE_C, ((PrimaryAddress) mbusId).getAddressType());
        }

        if (mbusId instanceof MbusAddress) {

            MbusSecondaryAddress mbusAddress = ((MbusAddress) mbusId).getSecondaryAddress();
            HexString hexString;
            HexString serialNumber = new HexString(mbusAddress.getSerialNumberMsbFirst());
            HexString manufacturerCode = new HexString(mbusAddress.getManufacturer().getManufacturerCode());
            // Reversing the MSB-first serial puts it least significant byte first, ahead of the
            // manufacturer code, version and type.
            hexString = HexString.getReverted(serialNumber);
            hexString.append(manufacturerCode);
            hexString.append(new HexString(new byte[]{mbusAddress.getVersion()}));
            hexString.append(new HexString(new byte[]{mbusAddress.getType()}));
            return buildLongFrame(SND_UD_C, defaultAddress, CI_DATA_82, new HexString(hexString.getByteArray()));
        }

        return null;
    }

    /**
     * The interval code becomes the CI byte of a frame with no data; for example setTime 3600
     * passes only the 7600 test, giving CI 0xBC.
     */
    public static byte[] buildIntFrame(Identifiable mbusId, int setTime) {
        if (mbusId instanceof PrimaryAddress) {
            return buildControlFrameAlt(((PrimaryAddress) mbusId).getAddressType(), encodeIntervalCode(setTime));
        } else {
            return buildControlFrameAlt(defaultAddress, encodeIntervalCode(setTime));
        }
    }

    /**
     * A private alias that adds nothing to buildShortFrame.
     */
    private static byte[] buildShortFrameAlt(byte controlField, byte address) {

        return buildShortFrame(controlField, address);
    }

    /**
     * Builds short M-Bus frame
     *
     * @param controlField C field
     * @param address      A field
     * @return short M-Bus frame including checksum and stop byte
     */
    public static byte[] buildShortFrame(byte controlField, byte address) {
        // The checksum covers only C and A, at indices 1 and 2, and lands at index 3; for example
        // C 0x40 with A 0xFD sums to 0x13D, giving 10 40 FD 3D 16.
        byte[] frame = {SHORT_START, controlField, address, (byte) (0x00), END_BYTE};

        return setChecksum(frame, 3, 1, 2);
    }

    /**
     * Sends the SND_NKE control field to the given address.
     */
    public static byte[] buildSingleByteFrame(byte address) {

        return buildShortFrame(SND_NKE_C, address);
    }

    public static byte[] buildControlFrameAlt(byte channel, byte type) {
        return buildLongFrame(SND_UD_C, channel, type, null);
    }

    /**
     * Unless a PrimaryAddress gives another address, the frame goes to 0xFD; the CI byte defaults
     * to 0x51.
     */
    public static byte[] buildDataPayloadFrame(Identifiable mbusId, byte[] bytes, Integer... ints) {
        byte address = (byte) 0xfd;
        if (mbusId instanceof PrimaryAddress) {
            address = ((PrimaryAddress) mbusId).getAddressType();
        }
        // Only ints[0] is read, and byteValue keeps its low eight bits, so 0x151 becomes CI 0x51;
        // a null first element throws when unboxed.
        if (ints == null || ints.length == 0) {
            return buildLongFrame(SND_UD_C, address, CI_DATA_81, new HexString(bytes));
        } else {
            return buildLongFrame(SND_UD_C, address, ints[0].byteValue(), new HexString(bytes));
        }
    }

    public static byte[] buildRawFrame(byte channel, byte address, byte[] frame) {

        return buildLongFrame(SND_UD_C, address, CI_DATA_82, new HexString(frame));
    }

    /**
     * Every frame built here uses SND_UD as its control field.
     */
    public static byte[] buildHexFrame(byte aAddress, byte aDataType, HexString aFrame) {

        return buildLongFrame(SND_UD_C, aAddress, aDataType, aFrame);
    }

    /**
     * Only a frame of exactly one byte equal to 0xE5 counts; null, an empty array, or 0xE5 with
     * more bytes after it return false.
     */
    public static boolean isAckFrame(byte[] data) {
        if (data != null && data.length == 1 && ACK_BYTE == data[0]) {
            return true;
        }

        return false;
    }

    /**
     * Changes the given array in place and returns it; null comes back unchanged, while a non-null
     * array must not be empty because index 0 is read without a check.
     */
    public static byte[] applyFrameFlag(int channel, byte[] aFrame) {

        if (aFrame == null) {
            return aFrame;
        }

        // bit 0x20 of the control field is set for channel 1 and cleared otherwise; the checksum is recomputed
        if (aFrame.length == HEADER_LENGTH && aFrame[0] == SHORT_START) {
            aFrame[1] &= ~0x20;
            aFrame[1] |= channel == 1 ? 0x20 : 0;
            return setChecksum(aFrame, 3, 1, 2);
        } else if (aFrame[0] == SHORT_START || aFrame[0] == LONG_START) {
            aFrame[4] &= ~0x20;
            aFrame[4] |= channel == 1 ? 0x20 : 0;
            return setChecksum(aFrame, aFrame.length - 2, 4, aFrame.length - 6);
        }

        return aFrame;
    }

    /**
     * Mirrors buildSwitchFrame's layout with third byte 0x11, but here on sends 00 and off sends
     * 01.
     */
    public static byte[] buildConfigFrame(boolean on) {
        HexString frame;

        if (on) {
            frame = new HexString("0F001100");
        } else {
            frame = new HexString("0F001101");
        }

        return buildHexFrame(defaultAddress, CI_DATA_81, frame);
    }

    public static byte[] buildRawHexFrame(HexString aHexString) {

        return buildHexFrame(defaultAddress, CI_DATA_81, aHexString);
    }

    /**
     * Only the first four bytes of each KeyBlock are used, so each must hold at least four. cnt is
     * sent as two little-endian bytes, and km and the name length as one byte each.
     */
    private static byte[] buildRegistrationFrame(final KeyBlock dk, final int km, final KeyBlock kkey, final int cnt, final String name, final KeyBlock download_key) {

        final byte[] dkBuffer = dk.getBytes();
        final byte[] kkeyBbytes = kkey.getBytes();
        final byte[] downloadkeyBytes = download_key.getBytes();
        final byte[] registrationNameBytes = name.getBytes(StandardCharsets.UTF_8);
        // The 15 parameter bytes, then the name, then 4 download-key bytes make 19 plus the name
        // length; a name of "AB" gives 21 bytes, with the key at indices 17 to 20.
        byte[] frame = new byte[19 + registrationNameBytes.length];
        byte[] frameParameter = new byte[]{0x0F, 0x00, 0x0b,
                dkBuffer[0], dkBuffer[1], dkBuffer[2], dkBuffer[3],
                (byte) km,
                kkeyBbytes[0], kkeyBbytes[1], kkeyBbytes[2], kkeyBbytes[3],
                (byte) (cnt & 0xff),
                (byte) ((cnt >> 8) & 0xff),
                (byte) (registrationNameBytes.length & 0xff)};

        System.arraycopy(frameParameter, 0, frame, 0, frameParameter.length);
        // The name is never shortened, so a name longer than 255 bytes wraps in its length byte
        // while all of its bytes are still copied.
        System.arraycopy(registrationNameBytes, 0, frame, frameParameter.length,
                registrationNameBytes.length);
        // Writing from the end places the download key directly after the name, whatever the
        // name's length.
        frame[frame.length - 4] = downloadkeyBytes[0];
        frame[frame.length - 3] = downloadkeyBytes[1];
        frame[frame.length - 2] = downloadkeyBytes[2];
        frame[frame.length - 1] = downloadkeyBytes[3];
        return buildLongFrame(SND_UD_C, defaultAddress, CI_DATA_81, new HexString(frame));
    }


    /**
     * @param hostName truncated to 40 bytes (UTF-8)
     * @param portName truncated to 30 bytes (UTF-8)
     * @param username truncated to 20 bytes (UTF-8)
     * @return long frame carrying the three length-prefixed strings
     */

    private static byte[] buildStringFrame(final String hostName, final String portName, final String username) {
        byte[] host = hostName.getBytes(StandardCharsets.UTF_8);
        if (host.length > 40) {
            host = Arrays.copyOfRange(host, 0, 40);
        }
        byte[] port = portName.getBytes(StandardCharsets.UTF_8);
        if (port.length > 30) {
            port = Arrays.copyOfRange(port, 0, 30);
        }
        byte[] user = username.getBytes(StandardCharsets.UTF_8);
        if (user.length > 20) {
            user = Arrays.copyOfRange(user, 0, 20);
        }


        int index = 0;
        // Six fixed bytes are the three header bytes 0F 00 05 plus one length byte per string.
        // Cutting by bytes can split a multi-byte UTF-8 character at the limit.
        final byte[] frame = new byte[6 + host.length + port.length + user.length];
        frame[index++] = 0x0F;
        frame[index++] = 0x00;
        frame[index++] = 0x05;
        frame[index++] = (byte) host.length;
        System.arraycopy(host, 0, frame, index, host.length);
        index += host.length;
        frame[index++] = (byte) port.length;
        System.arraycopy(port, 0, frame, index, port.length);
        index += port.length;
        frame[index++] = (byte) user.length;
        System.arraycopy(user, 0, frame, index, user.length);
        return buildLongFrame(SND_UD_C, defaultAddress, CI_DATA_81, new HexString(frame));
    }


    /**
     * Shares buildStringFrame's layout but uses header byte 0x06 and a single-byte number before
     * the strings. The first three strings are cut to 40 bytes and the fourth to 60.
     */
    private static byte[] buildNamedStringsFrame(final int number, final String string1, final String string2, final String string3, final String string4) {


        int index = 0;
        byte[] bytes = string1.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 40) {
            bytes = Arrays.copyOfRange(bytes, 0, 40);
        }
        byte[] text = string2.getBytes(StandardCharsets.UTF_8);
        if (text.length > 40) {
            text = Arrays.copyOfRange(text, 0, 40);
        }
        byte[] admin = string3.getBytes(StandardCharsets.UTF_8);
        if (admin.length > 40) {
            admin = Arrays.copyOfRange(admin, 0, 40);
        }
        byte[] fwupdate = string4.getBytes(StandardCharsets.UTF_8);
        if (fwupdate.length > 60) {
            fwupdate = Arrays.copyOfRange(fwupdate, 0, 60);
        }
        // Eight fixed bytes are the three header bytes, the number byte and four length bytes; for
        // example four empty strings give an 8-byte payload.
        final byte[] frame = new byte[8 + bytes.length + text.length + admin.length + fwupdate.length];
        frame[index++] = 0x0F;
        frame[index++] = 0x00;
        frame[index++] = 0x06;
        frame[index++] = (byte) number;
        frame[index++] = (byte) bytes.length;
        System.arraycopy(bytes, 0, frame, index, bytes.length);
        index += bytes.length;
        frame[index++] = (byte) text.length;
        System.arraycopy(text, 0, frame, index, text.length);
        index += text.length;
        frame[index++] = (byte) admin.length;
        System.arraycopy(admin, 0, frame, index, admin.length);
        index += admin.length;
        frame[index++] = (byte) fwupdate.length;
        System.arraycopy(fwupdate, 0, frame, index, fwupdate.length);
        return buildLongFrame(SND_UD_C, defaultAddress, CI_DATA_81, new HexString(frame));
    }

    /**
     * Lays out a 14-byte payload after 0F 00 08: broadcast in 2 little-endian bytes, type in 1,
     * tryCount in 4, and judge and repeat in 2 each. The long frame therefore has L = 17.
     */
    public static byte[] buildParameterFrame(final int broadcast, final int type, final int tryCount, final int judge, final int repeat) {

        final byte[] frame = new byte[14];
        frame[0] = 0x0F;
        frame[1] = 0x00;
        frame[2] = 0x08;
        frame[3] = (byte) (broadcast & 0xff);
        frame[4] = (byte) ((broadcast >> 8) & 0xff);
        frame[5] = (byte) type;
        frame[6] = (byte) (tryCount & 0xff);
        frame[7] = (byte) ((tryCount >> 8) & 0xff);
        frame[8] = (byte) ((tryCount >> 16) & 0xff);
        frame[9] = (byte) ((tryCount >> 24) & 0xff);
        frame[10] = (byte) (judge & 0xff);
        frame[11] = (byte) ((judge >> 8) & 0xff);
        frame[12] = (byte) (repeat & 0xff);
        frame[13] = (byte) ((repeat >> 8) & 0xff);
        return buildLongFrame(SND_UD_C, defaultAddress, CI_DATA_81, new HexString(frame));
    }

    private static byte[] buildTimeParameterFrame(final int broadcast, final int type, final int tryCount, final int judge, final Unit<Time> seconds) {

        // Units are compared by identity with the tec.uom.se constants; minute, hour and day map
        // to 1, 2 and 3. Any other unit, including seconds or null, stays 0.
        int unit = 0;
        if (Units.MINUTE == seconds) {
            unit = 1;
        } else if (Units.HOUR == seconds) {
            unit = 2;
        } else if (Units.DAY == seconds) {
            unit = 3;
        }
        final byte[] frame = new byte[14];
        frame[0] = 0x0F;
        frame[1] = 0x00;
        frame[2] = 0x08;
        frame[3] = (byte) (broadcast & 0xff);
        frame[4] = (byte) ((broadcast >> 8) & 0xff);
        frame[5] = (byte) type;
        frame[6] = (byte) (tryCount & 0xff);
        frame[7] = (byte) ((tryCount >> 8) & 0xff);
        frame[8] = (byte) ((tryCount >> 16) & 0xff);
        frame[9] = (byte) ((tryCount >> 24) & 0xff);
        frame[10] = (byte) (judge & 0xff);
        frame[11] = (byte) ((judge >> 8) & 0xff);
        // The unit code takes the two bytes that buildParameterFrame uses for repeat, so both
        // payloads keep the same 14-byte layout.
        frame[12] = (byte) (unit & 0xff);
        frame[13] = (byte) ((unit >> 8) & 0xff);
        return buildLongFrame(SND_UD_C, defaultAddress, CI_DATA_81, new HexString(frame));
    }

    /**
     * Each of the four builders below sends one payload byte with CI 0x50 to 0xFD, so L = 4; only
     * that byte (0x65, 0xE0, 0xE1 or 0xE2) differs.
     */
    public static byte[] buildModeFrame() {
        return buildLongFrame(SND_UD_C, defaultAddress, CI_SELECT, new HexString(new byte[]{0x65}));
    }

    public static byte[] buildInitSessionFrame() {
        return buildLongFrame(SND_UD_C, defaultAddress, CI_SELECT, new HexString(new byte[]{(byte) 0xE0}));
    }

    public static byte[] buildReleaseFrame() {
        return buildLongFrame(SND_UD_C, defaultAddress, CI_SELECT, new HexString(new byte[]{(byte) 0xE1}));
    }

    public static byte[] buildQueryFrame() {
        return buildLongFrame(SND_UD_C, defaultAddress, CI_SELECT, new HexString(new byte[]{(byte) 0xE2}));

    }
}
