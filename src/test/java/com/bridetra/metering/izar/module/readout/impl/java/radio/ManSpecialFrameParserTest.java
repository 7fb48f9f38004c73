package com.bridetra.metering.izar.module.readout.impl.java.radio;

import static org.junit.Assert.assertEquals;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import org.junit.Test;

/**
 * Manufacturer specific radio frames (CI A0h-B7h), which RadioFrameInterpreter hands on after its
 * licence check: their payload is left to the device plugin of the manufacturer.
 */
public class ManSpecialFrameParserTest {

	private static MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> parse(final String hex, final boolean full) {
		final byte[] frame = HexString.getByteArray(hex);
		frame[0] = (byte) (frame.length - 1);
		final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> data = RadioFrameReadoutTest.head(frame);
		ManSpecialFrameParser.parseManSpecial(frame, data, full, null);
		assertEquals(EnumTelegramType.MAN_SPECIAL, data.getFrameDescription().getFrameType());
		assertEquals("12345678", data.getFrameDescription().getMeterDeviceNumber());
		return data;
	}

	@Test
	public void thePayloadGoesToTheManufacturersPlugin() {
		// no plugin for this manufacturer: the head is read, the payload stays unread
		assertEquals(EnumParsingLevel.HEAD_NOKEY, parse("0044A511785634121B07A1010203040506", true).getFrameParsingLevel());
		assertEquals(EnumParsingLevel.HEAD_ONLY, parse("0044A511785634121B07A1010203040506", false).getFrameParsingLevel());
		// the Kamstrup plugin takes it
		assertEquals(EnumParsingLevel.FULL_CIPHERED, parse("00442D2C785634121B16A1010203040506", true).getFrameParsingLevel());
	}
}
