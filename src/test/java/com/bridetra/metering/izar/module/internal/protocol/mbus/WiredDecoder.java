/*
 * Decodes a wired M-Bus long frame for the layers under test, without any licence check. Every
 * interpretFull and interpretHead overload funnels into the first interpretFull, which ignores
 * keys, decryption and callables. That method attaches a long-frame description, lets
 * MBusWiredFrameParser fill in the header, and hands the data records to MbusTelegramParser.
 */
package com.bridetra.metering.izar.module.internal.protocol.mbus;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.internal.readout.bean.MbusWiredFrameDesc;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.readout.mbus.MbusTelegramParser;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusWired;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired;
import com.bridetra.metering.izar.module.readout.impl.java.mbus.wired.MBusWiredFrameParser;

import java.util.Arrays;
import java.util.List;

/**
 * The wired interpreter the M-Bus layers are given, started behind the licence check: the head of
 * a long header telegram read by MBusWiredFrameParser, its records by MbusTelegramParser.
 */
public final class WiredDecoder implements IInterpretMBusWired {

	/**
	 * This single shared instance is what every test passes to the layers and uses for decoding.
	 */
	public static final WiredDecoder INSTANCE = new WiredDecoder();

	@Override
	public AbstractReadingData<AbstractFrameDescMBusWired, ISemanticValue> interpretFull(final RawMessage message,
			final IInterpretCallable... callables) {
		final byte[] frame = message.getRawFrame();
		final MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> reading = new MeasurementReadingData<>(message);
		final MbusWiredFrameDesc desc = new MbusWiredFrameDesc();
		desc.setFrameType(EnumTelegramType.MBUS_LONG_FRAME);
		reading.setFrameDescription(desc);
		// The header parser fills the frame description, including the meter id that later yields
		// the uid.
		MBusWiredFrameParser.parseWiredFrame(frame, reading, false, null);
		// Records start at index 19, after the 4 start bytes, C, A and CI, and the 12-byte fixed
		// header. The last two bytes, checksum and stop, are cut off. A 30-byte frame yields bytes
		// 19 to 27, which is 9 bytes, and 9 equals 30 - 21. A frame of 21 bytes or fewer has no
		// records and decodes to the header alone.
		if (frame.length > 21) {
			MbusTelegramParser.INSTANCE.parseRecords(Arrays.copyOfRange(frame, 19, frame.length - 2), reading, frame.length - 21);
		}
		return reading;
	}

	@Override
	public AbstractReadingData<AbstractFrameDescMBusWired, ISemanticValue> interpretFull(final RawMessage message, final List<byte[]> keys,
			final IInterpretCallable... callables) {
		// Keys are ignored, since wired frames are decoded here unencrypted.
		return interpretFull(message);
	}

	@Override
	public AbstractReadingData<AbstractFrameDescMBusWired, ISemanticValue> interpretFull(final RawMessage message,
			final IReadoutDecryptSPI decrypt, final IInterpretCallable... callables) {
		return interpretFull(message);
	}

	@Override
	public AbstractReadingData<AbstractFrameDescMBusWired, ISemanticValue> interpretHead(final byte[] data) {
		// Raw bytes are wrapped into a message, and the head is decoded as fully as a whole
		// message.
		return interpretFull(new RawMessage(data, 0L));
	}

	@Override
	public AbstractReadingData<AbstractFrameDescMBusWired, ISemanticValue> interpretHead(final RawMessage message) {
		return interpretFull(message);
	}
}
