/*
 * Builds M-Bus request frames as byte arrays and offers helpers for checksums, ack detection and
 * baud-rate codes. Most public builders first pick an address: the primary address byte for a
 * PrimaryAddress, otherwise defaultAddress. They then assemble a payload and pass it to
 * buildLongFrame or buildShortFrame, which add the start, length, checksum and stop bytes. Every
 * checksum comes from checksum, either directly or through setChecksum, which writes the result
 * into the array it is given. All methods are static, and the only shared state is defaultAddress,
 * which no shown method reassigns.
 */
package com.bridetra.metering.izar.module.internal.protocol.mbus;

import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.internal.protocol.mbus.frame.KeyBlock;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.PrimaryAddress;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.measure.Unit;
import javax.measure.quantity.Time;

import tec.uom.se.unit.Units;

public final class MbusFrameBuilder {

    /**
     * A complete acknowledgement is this single byte with no framing, and isAckFrame tests for
     * exactly that.
     */
    private static final byte ACK_BYTE = (byte) 0xE5;
    private static final byte SHORT_START = 0x10;
    private static final byte LONG_START = 0x68;
    private static final byte END_BYTE = 0x16;
    private static final byte SND_NKE_C = 0x40;
    private static final byte SND_UD_C = 0x53;
    private static final byte REQ_UD2_C = 0x5B;
    /**
     * Address written into frames for any identifiable that is not a PrimaryAddress; it is not
     * final, so a new value would reach every builder that reads it.
     */
    private static byte defaultAddress = (byte) 0xFD;
    private static final byte CI_SELECT = 0x50;
    private static final byte CI_DATA_81 = 0x51;
    private static final byte CI_DATA_82 = 0x52;
    private static final int BYTE_MASK = 0xFF;
    private static final int PARAM_COUNT = 5;

    private MbusFrameBuilder() {
        // utility class
    }

    /**
     * Sends SND_NKE to the primary address, or to defaultAddress for either secondary-address
     * type; any other input, null included, yields an empty array rather than a frame.
     */
    public static byte[] buildInitFrame(Identifiable identifiable) {
        if (identifiable instanceof PrimaryAddress) {
            byte addressByte = ((PrimaryAddress) identifiable).getAddressType();
            return buildShortFrame(SND_NKE_C, addressByte);
        }
        if (identifiable instanceof MbusAddress || identifiable instanceof MbusSecondaryAddress) {
            return buildShortFrame(SND_NKE_C, defaultAddress);
        }
        return new byte[0];
    }

    /**
     * A PrimaryAddress gets the same SND_NKE short frame as buildInitFrame, and an MbusAddress
     * gets a long SND_UD frame to 0xFD with CI_DATA_82 carrying its secondary address; anything
     * else returns null, so callers must check the result.
     */
    public static byte[] buildSecondaryAddressFrame(Identifiable identifiable) {
        if (identifiable instanceof PrimaryAddress) {
            byte addressByte = ((PrimaryAddress) identifiable).getAddressType();
            return buildShortFrame(SND_NKE_C, addressByte);
        }
        if (identifiable instanceof MbusAddress) {
            // The secondary address and its manufacturer are dereferenced directly, so both must
            // be present.
            MbusSecondaryAddress secondary = ((MbusAddress) identifiable).getSecondaryAddress();
            HexString serial = new HexString(secondary.getSerialNumberMsbFirst());
            HexString maker = new HexString(secondary.getManufacturer().getManufacturerCode());
            // serial number is sent LSB first, followed by manufacturer, version and type
            HexString payload = HexString.getReverted(serial);
            payload.append(maker);
            payload.append(new HexString(new byte[] {secondary.getVersion()}));
            payload.append(new HexString(new byte[] {secondary.getType()}));
            // For example, serial bytes 12 34 56 78 go out as 78 56 34 12, followed by the
            // manufacturer code bytes, then one version byte and one type byte.
            return buildHexFrame((byte) 0xFD, CI_DATA_82, new HexString(payload.getByteArray()));
        }
        return null;
    }

    /**
     * Requests class 2 data with REQ_UD2 from the primary address; every other input, null
     * included, falls back to defaultAddress.
     */
    public static byte[] buildSelectByIdFrame(Identifiable identifiable) {
        if (identifiable instanceof PrimaryAddress) {
            byte addressByte = ((PrimaryAddress) identifiable).getAddressType();
            return buildShortFrame(REQ_UD2_C, addressByte);
        }
        return buildShortFrame(REQ_UD2_C, defaultAddress);
    }

    public static byte[] buildSelectFrame(byte address) {
        return buildShortFrame(REQ_UD2_C, address);
    }

    public static byte[] buildDataPayloadFrame(Identifiable identifiable, byte[] payload, Integer... overrideCi) {
        byte addr = defaultAddress;
        if (identifiable instanceof PrimaryAddress) {
            addr = ((PrimaryAddress) identifiable).getAddressType();
        }
        byte ci;
        // Only the first override is read, and Integer.byteValue keeps its low 8 bits, so 0x1B2
        // becomes CI 0xB2; a null element throws NullPointerException, and with no override the CI
        // is CI_DATA_81.
        if (overrideCi != null && overrideCi.length != 0) {
            ci = overrideCi[0].byteValue();
        } else {
            ci = CI_DATA_81;
        }
        return buildLongFrame(SND_UD_C, addr, ci, new HexString(payload));
    }

    /**
     * Sends payloadHex with CI_SELECT to the primary address byte, or to defaultAddress for any
     * other identifiable.
     */
    public static byte[] buildAddressedHexFrame(Identifiable identifiable, HexString payloadHex, HexString extra) {
        if (identifiable instanceof PrimaryAddress) {
            return buildHexFrame(((PrimaryAddress) identifiable).getAddressType(), CI_SELECT, payloadHex);
        }
        return buildHexFrame(defaultAddress, CI_SELECT, payloadHex);
    }

    public static byte[] buildSingleByteFrame(byte address) {
        return buildShortFrame(SND_NKE_C, address);
    }

    /**
     * The C field is always SND_UD and there is no payload, so the length field is 3.
     */
    public static byte[] buildControlFrame(byte typeArg, byte address, byte ci) {
        return buildLongFrame(SND_UD_C, address, ci, null);
    }

    /**
     * The first argument lands in the address field, not the C field, which is fixed to SND_UD;
     * with no payload the result is 68 03 03 68 53 A CI CS 16.
     */
    public static byte[] buildControlFrameAlt(byte controlByte, byte ci) {
        return buildLongFrame(SND_UD_C, controlByte, ci, null);
    }

    /**
     * Same layout as buildLongFrame, but with two fixed bytes after the CI, then payload, then
     * fcsPayload; the checksum covers every byte from the C field to the end of fcsPayload.
     */
    private static byte[] buildExtendedLongFrame(byte controlByte, byte addressType, byte ci, byte firstDataByte, byte secondDataByte, HexString payload, HexString fcsPayload) {
        int payloadLen = 0;
        if (fcsPayload != null) {
            payloadLen = fcsPayload.getByteCount();
        }
        int length = payloadLen + 3;
        byte[] header = new byte[] {
                LONG_START,
                (byte) (length & 0xFF),
                (byte) (length & 0xFF),
                LONG_START,
                controlByte,
                addressType,
                ci,
                firstDataByte,
                secondDataByte
        };
        HexString frame = new HexString(header);
        if (payload != null) {
            frame.append(payload);
        }
        if (fcsPayload != null) {
            frame.append(fcsPayload);
        }
        int checksum = checksum(frame.getByteArray(), 4, frame.getByteCount() - 4);
        frame.append(new HexString(new int[] {checksum}));
        frame.append(new HexString(new byte[] {END_BYTE}));
        return frame.getByteArray();
    }

    /**
     * Lays out 68 L L 68 C A CI data CS 16, where L counts the C, A and CI bytes plus the payload;
     * a null payload leaves just those three bytes between the header and the checksum.
     */
    public static byte[] buildLongFrame(byte controlByte, byte addressType, byte ci, HexString payloadHex) {
        int payloadLen = 0;
        if (payloadHex != null) {
            payloadLen = payloadHex.getByteCount();
        }
        // length field covers control, address and CI bytes plus the payload
        int length = payloadLen + 3;
        // Only the low byte of length is kept, so the field is exact only for payloads up to 252
        // bytes.
        byte[] header = new byte[] {
                LONG_START,
                (byte) (length & 0xFF),
                (byte) (length & 0xFF),
                LONG_START,
                controlByte,
                addressType,
                ci
        };
        HexString frame = new HexString(header);
        if (payloadHex != null) {
            frame.append(payloadHex);
        }
        // Summing starts at offset 4, the C byte, and runs through the last payload byte, which is
        // exactly the L counted bytes; the start and length bytes are excluded.
        int checksum = checksum(frame.getByteArray(), 4, frame.getByteCount() - 4);
        frame.append(new HexString(new int[] {checksum}));
        frame.append(new HexString(new byte[] {END_BYTE}));
        return frame.getByteArray();
    }

    /**
     * Fixes the C field to SND_UD; most payload-carrying builders go through here.
     */
    public static byte[] buildHexFrame(byte addressType, byte ci, HexString payload) {
        return buildLongFrame(SND_UD_C, addressType, ci, payload);
    }

    public static byte[] buildRawHexFrame(HexString payload) {
        return buildHexFrame(defaultAddress, CI_DATA_81, payload);
    }

    public static byte[] buildRawFrame(byte addressType, byte ci, byte[] payload) {
        return buildLongFrame(SND_UD_C, addressType, ci, new HexString(payload));
    }

    /**
     * Writes three length-prefixed UTF-8 strings after the prefix 0F 00 05, capped at 40, 30 and
     * 20 bytes; the caps count bytes, not characters. Example: "ab", "c" and "" give 0F 00 05 02
     * 61 62 01 63 00, nine bytes, so L is 12.
     */
    private static byte[] buildStringFrame(String s1, String s2, String s3) {
        byte[] a = s1.getBytes(StandardCharsets.UTF_8);
        if (a.length > 40) {
            a = Arrays.copyOfRange(a, 0, 40);
        }
        byte[] b = s2.getBytes(StandardCharsets.UTF_8);
        if (b.length > 30) {
            b = Arrays.copyOfRange(b, 0, 30);
        }
        byte[] c = s3.getBytes(StandardCharsets.UTF_8);
        if (c.length > 20) {
            c = Arrays.copyOfRange(c, 0, 20);
        }
        // The 6 is the three prefix bytes plus one length byte per string.
        int length = 6 + a.length + b.length + c.length;
        byte[] frame = new byte[length];
        frame[0] = 0x0F;
        frame[1] = 0x00;
        frame[2] = 0x05;
        frame[3] = (byte) a.length;
        System.arraycopy(a, 0, frame, 4, a.length);
        frame[4 + a.length] = (byte) b.length;
        System.arraycopy(b, 0, frame, 5 + a.length, b.length);
        frame[5 + a.length + b.length] = (byte) c.length;
        System.arraycopy(c, 0, frame, 6 + a.length + b.length, c.length);
        return buildLongFrame(SND_UD_C, defaultAddress, CI_DATA_81, new HexString(frame));
    }

    /**
     * Lays out 0F 00 0B, four bytes of block1, id1's low byte, four bytes of block2, id2 as two
     * bytes low first, a text-length byte, the text, then four bytes of block3. Each KeyBlock must
     * yield at least four bytes, or indexing throws.
     */
    private static byte[] buildRegistrationFrame(KeyBlock block1, int id1, KeyBlock block2, int id2, String content, KeyBlock block3) {
        byte[] keys1 = block1.getBytes();
        byte[] keys2 = block2.getBytes();
        byte[] keys3 = block3.getBytes();
        byte[] textBytes = content.getBytes(StandardCharsets.UTF_8);
        // The 19 is the 15 header bytes plus block3's four trailing bytes; a 5-byte text gives 24
        // bytes, with the text at offsets 15 to 19 and block3 at 20 to 23.
        int length = 19 + textBytes.length;
        byte[] frame = new byte[length];

        byte[] header = new byte[] {
                0x0F,
                0x00,
                0x0B,
                keys1[0],
                keys1[1],
                keys1[2],
                keys1[3],
                (byte) id1,
                keys2[0],
                keys2[1],
                keys2[2],
                keys2[3],
                (byte) (id2 & 0xFF),
                (byte) ((id2 >> 8) & 0xFF),
                (byte) (textBytes.length & 0xFF)
        };

        System.arraycopy(header, 0, frame, 0, header.length);
        System.arraycopy(textBytes, 0, frame, 15, textBytes.length);
        frame[length - 4] = keys3[0];
        frame[length - 3] = keys3[1];
        frame[length - 2] = keys3[2];
        frame[length - 1] = keys3[3];
        return buildLongFrame(SND_UD_C, defaultAddress, CI_DATA_81, new HexString(frame));
    }

    /**
     * Uses the same length-prefixed scheme as buildStringFrame, with prefix 0F 00 06 and an id
     * byte, and four strings capped at 40, 40, 40 and 60 bytes.
     */
    private static byte[] buildNamedStringsFrame(int id, String s1, String s2, String s3, String s4) {
        byte[] a = s1.getBytes(StandardCharsets.UTF_8);
        if (a.length > 40) {
            a = Arrays.copyOfRange(a, 0, 40);
        }
        byte[] b = s2.getBytes(StandardCharsets.UTF_8);
        if (b.length > 40) {
            b = Arrays.copyOfRange(b, 0, 40);
        }
        byte[] c = s3.getBytes(StandardCharsets.UTF_8);
        if (c.length > 40) {
            c = Arrays.copyOfRange(c, 0, 40);
        }
        byte[] d = s4.getBytes(StandardCharsets.UTF_8);
        if (d.length > 60) {
            d = Arrays.copyOfRange(d, 0, 60);
        }

        // The 8 is three prefix bytes, the id byte and four length bytes, so four empty strings
        // give 0F 00 06 id 00 00 00 00.
        int length = 8 + a.length + b.length + c.length + d.length;
        byte[] frame = new byte[length];
        frame[0] = 0x0F;
        frame[1] = 0x00;
        frame[2] = 0x06;
        frame[3] = (byte) id;
        // each string is written as a length byte followed by its bytes
        int index = 4;
        frame[index++] = (byte) a.length;
        System.arraycopy(a, 0, frame, index, a.length);
        index += a.length;
        frame[index++] = (byte) b.length;
        System.arraycopy(b, 0, frame, index, b.length);
        index += b.length;
        frame[index++] = (byte) c.length;
        System.arraycopy(c, 0, frame, index, c.length);
        index += c.length;
        frame[index++] = (byte) d.length;
        System.arraycopy(d, 0, frame, index, d.length);
        return buildLongFrame(SND_UD_C, defaultAddress, CI_DATA_81, new HexString(frame));
    }

    /**
     * Any unit other than MINUTE, HOUR or DAY, null included, gives unit code 0; comparison is by
     * reference, so an equal but distinct Unit instance also maps to 0.
     */
    private static byte[] buildTimeParameterFrame(int param, int c1, int c2, int level, Unit<Time> timeUnit) {
        int unitCode = 0;
        if (Units.MINUTE == timeUnit) {
            unitCode = 1;
        } else if (Units.HOUR == timeUnit) {
            unitCode = 2;
        } else if (Units.DAY == timeUnit) {
            unitCode = 3;
        }
        // Fourteen bytes: 0F 00 08, then param as 16 bits, c1 as one byte, c2 as 32 bits, level as
        // 16 bits and the unit code as 16 bits, each multi-byte value low byte first.
        byte[] frame = new byte[14];
        frame[0] = 0x0F;
        frame[1] = 0x00;
        frame[2] = 0x08;
        frame[3] = (byte) (param & 0xFF);
        frame[4] = (byte) ((param >> 8) & 0xFF);
        frame[5] = (byte) c1;
        frame[6] = (byte) (c2 & 0xFF);
        frame[7] = (byte) ((c2 >> 8) & 0xFF);
        frame[8] = (byte) ((c2 >> 16) & 0xFF);
        frame[9] = (byte) ((c2 >> 24) & 0xFF);
        frame[10] = (byte) (level & 0xFF);
        frame[11] = (byte) ((level >> 8) & 0xFF);
        frame[12] = (byte) (unitCode & 0xFF);
        frame[13] = (byte) ((unitCode >> 8) & 0xFF);
        return buildLongFrame(SND_UD_C, defaultAddress, CI_DATA_81, new HexString(frame));
    }

    /**
     * Same 14-byte layout as buildTimeParameterFrame, with c3's low 16 bits in place of the unit
     * code; for example, param 0x0102 is written 02 01.
     */
    public static byte[] buildParameterFrame(int param, int c1, int c2, int level, int c3) {
        byte[] frame = new byte[14];
        frame[0] = 0x0F;
        frame[1] = 0x00;
        frame[2] = 0x08;
        frame[3] = (byte) (param & 0xFF);
        frame[4] = (byte) ((param >> 8) & 0xFF);
        frame[5] = (byte) c1;
        frame[6] = (byte) (c2 & 0xFF);
        frame[7] = (byte) ((c2 >> 8) & 0xFF);
        frame[8] = (byte) ((c2 >> 16) & 0xFF);
        frame[9] = (byte) ((c2 >> 24) & 0xFF);
        frame[10] = (byte) (level & 0xFF);
        frame[11] = (byte) ((level >> 8) & 0xFF);
        frame[12] = (byte) (c3 & 0xFF);
        frame[13] = (byte) ((c3 >> 8) & 0xFF);
        return buildLongFrame(SND_UD_C, defaultAddress, CI_DATA_81, new HexString(frame));
    }

    /**
     * Sends no payload, and the CI field carries the code from encodeIntervalCode. For example,
     * 2400 is not below 1800 but is below 3600 (0xE10), giving 0xBB, which decodeBaudRate reads
     * back as 2400.
     */
    public static byte[] buildIntFrame(Identifiable identifiable, int value) {
        if (identifiable instanceof PrimaryAddress) {
            byte addressByte = ((PrimaryAddress) identifiable).getAddressType();
            return buildControlFrameAlt(addressByte, encodeIntervalCode(value));
        }
        return buildControlFrameAlt(defaultAddress, encodeIntervalCode(value));
    }

    public static byte[] buildResetFrame(int unused) {
        // Fixed seven-byte payload 04 FD 20 00 00 00 00, sent with CI_DATA_81 to defaultAddress.
        byte[] payload = new byte[7];
        payload[0] = 0x04;
        payload[1] = (byte) 0xFD;
        payload[2] = 0x20;
        payload[3] = 0x00;
        payload[4] = 0x00;
        payload[5] = 0x00;
        payload[6] = 0x00;
        return buildHexFrame(defaultAddress, CI_DATA_81, new HexString(payload));
    }

    /**
     * Four-byte payload whose last byte is 01 when enabling and 00 when disabling.
     */
    public static byte[] buildSwitchFrame(boolean enable) {
        HexString payload;
        if (enable) {
            payload = new HexString("0F001001");
        } else {
            payload = new HexString("0F001000");
        }
        return buildHexFrame(defaultAddress, CI_DATA_81, payload);
    }

    /**
     * The last payload byte is 00 when enable is true and 01 when false, the reverse of
     * buildSwitchFrame.
     */
    public static byte[] buildConfigFrame(boolean enable) {
        HexString payload;
        if (enable) {
            payload = new HexString("0F001100");
        } else {
            payload = new HexString("0F001101");
        }
        return buildHexFrame(defaultAddress, CI_DATA_81, payload);
    }

    /**
     * Payload is 04 FD 12, then first as four bytes low first, then 04 FD 16, then second the same
     * way. For example, 0x01020304 is written 04 03 02 01, and the 14-byte payload gives L = 17.
     */
    public static byte[] buildRegisterPairFrame(int first, int second) {
        byte[] firstBytes = new byte[] {
                (byte) (first & 0xFF),
                (byte) ((first >> 8) & 0xFF),
                (byte) ((first >> 16) & 0xFF),
                (byte) ((first >> 24) & 0xFF)
        };
        byte[] secondBytes = new byte[] {
                (byte) (second & 0xFF),
                (byte) ((second >> 8) & 0xFF),
                (byte) ((second >> 16) & 0xFF),
                (byte) ((second >> 24) & 0xFF)
        };
        HexString payload = new HexString("04FD12");
        payload.append(new HexString(firstBytes));
        payload.append(new HexString("04FD16"));
        payload.append(new HexString(secondBytes));
        return buildHexFrame(defaultAddress, CI_DATA_81, new HexString(payload));
    }

    /**
     * Short frame 10 C A CS 16, whose checksum slot starts at 00 and is filled from bytes 1 and 2;
     * C 40 with A FD sums to 0x13D, stored as 3D.
     */
    public static byte[] buildShortFrame(byte controlByte, byte address) {
        byte[] frame = new byte[] {
                SHORT_START,
                controlByte,
                address,
                0x00,
                END_BYTE
        };
        return setChecksum(frame, 3, 1, 2);
    }

    /**
     * True only for a one-element array holding ACK_BYTE; null, empty and longer arrays are false,
     * so an ack followed by more bytes does not match.
     */
    public static boolean isAckFrame(byte[] frame) {
        return !(frame == null || frame.length != 1) && ACK_BYTE == frame[0];
    }

    /**
     * Each of these four sends a one-byte payload with CI_SELECT to defaultAddress. For 0x65 the
     * frame is 68 04 04 68 53 FD 50 65 05 16, because 0x53 + 0xFD + 0x50 + 0x65 = 517 and 517 mod
     * 256 = 5.
     */
    public static byte[] buildFrame65() {
        return buildHexFrame(defaultAddress, CI_SELECT, new HexString(new byte[] {0x65}));
    }

    public static byte[] buildFrameE0() {
        return buildHexFrame(defaultAddress, CI_SELECT, new HexString(new byte[] {(byte) 0xE0}));
    }

    public static byte[] buildFrameE1() {
        return buildHexFrame(defaultAddress, CI_SELECT, new HexString(new byte[] {(byte) 0xE1}));
    }

    public static byte[] buildFrameE2() {
        return buildHexFrame(defaultAddress, CI_SELECT, new HexString(new byte[] {(byte) 0xE2}));
    }

    /** Arithmetic sum of the given bytes, modulo 256. */
    public static int checksum(byte[] data, int start, int length) {
        // Masking makes negative Java bytes add as 0 to 255, and only the final sum is reduced;
        // the int would need a range of millions of bytes to overflow.
        int acc = 0;
        int end = start + length;
        for (int i = start; i < end; ++i) {
            acc += data[i] & 0xFF;
        }
        return acc & 0xFF;
    }

    private static byte[] buildAckFrame() {
        return new byte[] {
                ACK_BYTE
        };
    }

    /**
     * Long frame with any C field, addressed like the public builders: the primary address byte,
     * otherwise defaultAddress.
     */
    private static byte[] buildFrameFor(byte controlByte, Identifiable identifiable, byte ci, HexString payload) {
        byte addressType = defaultAddress;
        if (identifiable instanceof PrimaryAddress) {
            addressType = ((PrimaryAddress) identifiable).getAddressType();
        }
        return buildLongFrame(controlByte, addressType, ci, payload);
    }

    private static byte[] buildShortFrameAlt(byte controlByte, byte addressType) {
        return buildShortFrame(controlByte, addressType);
    }

    /**
     * Maps a value to one of eight codes, 0xB8 to 0xBF, by the ascending thresholds 450, 900,
     * 1800, 3600, 7600, 13800 and 28800 (0x1C2 to 0x7080); anything below 450, negatives included,
     * gives 0xB8, and 28800 or more gives 0xBF.
     */
    public static byte encodeIntervalCode(int value) {
        if (value < 0x1C2) {
            return (byte) 0xB8;
        }
        if (value < 0x384) {
            return (byte) 0xB9;
        }
        if (value < 0x708) {
            return (byte) 0xBA;
        }
        if (value < 0xE10) {
            return (byte) 0xBB;
        }
        if (value < 0x1DB0) {
            return (byte) 0xBC;
        }
        if (value < 0x35E8) {
            return (byte) 0xBD;
        }
        if (value < 0x7080) {
            return (byte) 0xBE;
        }
        return (byte) 0xBF;
    }

    /**
     * The mask lets a negative Java byte such as (byte) 0xBD match its case and return 9600;
     * unknown codes return -1.
     */
    public static int decodeBaudRate(byte code) {
        switch (code & 0xFF) {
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
            default:
                return -1;
        }
    }

    /**
     * Inverse of encodeBaudDivisor for six rates; (byte) 0xFF is -1 in Java, but the mask makes it
     * match case 0xFF and return 300, and any other value gives -1.
     */
    public static int decodeBaudDivisor(byte divisor) {
        switch (divisor & 0xFF) {
            case 0x07:
                return 9600;
            case 0x0F:
                return 4800;
            case 0x1F:
                return 2400;
            case 0x3F:
                return 1200;
            case 0x7F:
                return 600;
            case 0xFF:
                return 300;
            default:
                return -1;
        }
    }

    /**
     * Only the six rates from 300 to 9600 have divisors; any other rate, such as 19200, returns
     * -1.
     */
    public static int encodeBaudDivisor(int baud) {
        switch (baud) {
            case 300:
                return 0xFF;
            case 600:
                return 0x7F;
            case 1200:
                return 0x3F;
            case 2400:
                return 0x1F;
            case 4800:
                return 0x0F;
            case 9600:
                return 0x07;
            default:
                return -1;
        }
    }

    /**
     * Writes the low byte of the sum of frame[start] through frame[start + length - 1] into
     * frame[index], and returns the same array, so the caller's reference sees the change.
     */
    public static byte[] setChecksum(byte[] frame, int index, int start, int length) {
        frame[index] = (byte) (checksum(frame, start, length) & BYTE_MASK);
        return frame;
    }

    /** Sets (flag == 1) or clears bit 0x20 of the control byte and recomputes the checksum. */
    public static byte[] applyFrameFlag(int flag, byte[] frame) {
        // A null frame is returned as it is.
        if (frame == null) {
            return frame;
        }
        // A 5-byte short frame has its C field at offset 1 and its checksum at offset 3, covering
        // bytes 1 and 2.
        if (frame.length == 5 && frame[0] == SHORT_START) {
            frame[1] = (byte) ((frame[1] & 0xFFFFFFDF) | (flag == 1 ? 32 : 0));
            return setChecksum(frame, 3, 1, 2);
        }
        // Other framed arrays use the long layout: C at offset 4 and the checksum second from
        // last, covering frame.length - 6 bytes (all but four header bytes, checksum and stop);
        // flag 1 turns C 53 into 73, and flag 0 turns 73 back into 53.
        if (frame[0] == SHORT_START || frame[0] == LONG_START) {
            int index = frame.length - 2;
            int start = 4;
            int length = frame.length - 6;
            frame[4] = (byte) ((frame[4] & 0xFFFFFFDF) | (flag == 1 ? 32 : 0));
            return setChecksum(frame, index, start, length);
        }
        // Arrays starting with neither start byte, such as a lone ACK, come back unchanged.
        return frame;
    }
}
