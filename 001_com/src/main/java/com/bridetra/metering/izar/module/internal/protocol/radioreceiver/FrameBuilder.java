/*
 * Assembles one radio frame as a HexString in this order: two fixed leading bytes, a length, type
 * and subtype, three 4-byte identifiers, a bidi-mode byte, a control byte, the payload, a checksum
 * and a closing 0xEF byte. toPaddedHex writes multi-byte numbers as zero-padded big-endian hex,
 * and getReverted then turns them into little-endian byte order.
 */
package com.bridetra.metering.izar.module.internal.protocol.radioreceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.Checksum;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumBidiMode;

import org.apache.commons.lang3.StringUtils;

public class FrameBuilder {

	public String address;

	/**
	 * <pre>
	 * 0x00, 0xBF
	 * Len
	 * FrameType
	 * FrameSubtype
	 * MeterId
	 * ContentDeviceID
	 * SenderID
	 * BidiMode
	 * Control
	 * Payload
	 * CRC
	 * EF
	 * </pre>
	 */
	private static HexString buildFrame(final int frameType, final int frameSubType, final long meterId, final long contentDeviceId, final long senderId, final HexString payload,
			final EnumBidiMode bidiMode, final int control) {
		final HexString frame = new HexString("00BF");

		// Len
		// header fields, payload, CRC and end byte
		HexString frameLength = toPaddedHex(16 + payload.getByteCount() + 2 + 1, 2);
		// The 16 counts the header from frame type to control (1+1+4+4+4+1+1). For example, a
		// 4-byte payload gives 16+4+2+1 = 23 = "0017", and the reversal turns that into the bytes
		// 17 00.
		frameLength = HexString.getReverted(frameLength);

		frame.append(frameLength);

		frame.append(new HexString(frameType));
		frame.append(new HexString(frameSubType));

		HexString tmp = HexString.getReverted(toPaddedHex(meterId, 4));
		frame.append(tmp);

		tmp = HexString.getReverted(toPaddedHex(contentDeviceId, 4));
		frame.append(tmp);

		tmp = HexString.getReverted(toPaddedHex(senderId, 4));
		frame.append(tmp);

		// SLOW is the only mode that writes 0x00; any other value, null included, writes 0x01.
		if (bidiMode == EnumBidiMode.SLOW) {
			frame.append(new HexString(0x00));
		} else {
			frame.append(new HexString(0x01));
		}

		frame.append(new HexString(control));

		frame.append(payload);

		// CRC
		frame.append(new HexString(Checksum.getCrcHygroupIrda(frame.getByteArray(), 2, frame.getByteCount())));

		// The checksum is taken before this end byte is appended, so it never covers it. Its start
		// offset of 2 skips the two leading bytes.
		frame.append(new HexString((byte) 0xEF));

		return frame;
	}

	private static HexString toPaddedHex(final long value, final int bytes) {
		final String rawHex = Long.toHexString(value);

		// leftPad only widens, so a value that needs more than bytes*2 digits keeps its full
		// length; a negative long always gives 16 digits. Example: 0x1A with bytes 4 gives
		// "0000001a".
		return new HexString(StringUtils.leftPad(rawHex, bytes * 2, '0'));
	}

	public FrameBuilder() {
		super();
	}

	public FrameBuilder(final String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(final String address) {
		this.address = address;
	}

}
