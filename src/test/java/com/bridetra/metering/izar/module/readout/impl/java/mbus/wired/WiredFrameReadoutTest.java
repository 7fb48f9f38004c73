package com.bridetra.metering.izar.module.readout.impl.java.mbus.wired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.bean.MbusWiredFrameDesc;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.readout.mbus.MbusTelegramParser;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusWired;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.impl.ReadoutDecryptImplV1R0;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.measure.Quantity;

import org.junit.Test;

import tec.uom.se.unit.Units;

/**
 * A wired RSP_UD long frame from behind the licence check. WiredFrameInterpreter checks the
 * frame and refuses unlicensed, so the test starts at the frame parser it calls; without the
 * wired feature it reads the head, and the records come from the telegram parser its licensed
 * branch calls.
 */
public class WiredFrameReadoutTest {

	/** A long frame around the body, with its length and checksum. */
	private static byte[] longFrame(final String body) {
		int sum = 0;
		for (final byte b : HexString.getByteArray(body)) {
			sum += b & 0xFF;
		}
		final int length = body.length() / 2;
		return HexString.getByteArray(String.format("68%02X%02X68%s%02X16", length, length, body, sum & 0xFF));
	}

	/** The reading as WiredFrameInterpreter prepares it for a long frame, after its licence check. */
	private static MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> reading(final byte[] frame) {
		final MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> reading = new MeasurementReadingData<>();
		reading.setRawMessage(new RawMessage(frame, 0L));
		final MbusWiredFrameDesc desc = new MbusWiredFrameDesc();
		desc.setFrameType(EnumTelegramType.MBUS_LONG_FRAME);
		reading.setFrameDescription(desc);
		desc.setLField(frame[1]);
		desc.setCField(frame[4]);
		desc.setCiField(frame[6]);
		return reading;
	}

	@Test
	public void rspUdGivesIdAndValues() {
		final byte[] frame = longFrame("08057278563412430401072A0000000C13452301000259E800");
		final MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> reading = reading(frame);
		final AbstractFrameDescMBusWired desc = reading.getFrameDescription();

		MBusWiredFrameParser.parseWiredFrame(frame, reading, true, new ReadoutDecryptImplV1R0());
		assertEquals(EnumParsingLevel.HEAD_ONLY, reading.getFrameParsingLevel());
		assertEquals("UABC010712345678000", desc.getMeterId().getUid());
		assertEquals("Example water meter", desc.getMeterName());
		assertEquals("Example Metering", desc.getManufacturerName());

		final byte[] records = Arrays.copyOfRange(frame, 19, frame.length - 2);
		MbusTelegramParser.INSTANCE.parseRecords(records, reading, records.length);
		final Measurement<ISemanticValue> current = reading.getMeasurementsCurrent(reading.getMainMeasurementSource());
		final Quantity<?> volume = ((MeasurementQuantity<?, ?>) current.getMeasurement("volume")).getValue();
		assertEquals(12.345, volume.getValue().doubleValue(), 1e-9);
		assertEquals(Units.CUBIC_METRE, volume.getUnit());
		final Quantity<?> flow = ((MeasurementQuantity<?, ?>) current.getMeasurement("flow.temperature")).getValue();
		assertEquals(2.32, flow.getValue().doubleValue(), 1e-9);
		assertEquals(Units.CELSIUS, flow.getUnit());
	}

	@Test
	public void tooShortLongHeaderCarriesTheFormatError() {
		final byte[] frame = longFrame("08057278563412");
		final MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> reading = reading(frame);
		MBusWiredFrameParser.parseWiredFrame(frame, reading, true, null);
		assertTrue(reading.isFrameFormatError());
	}

	@Test
	public void aesFrameIsReadWithTheKeysGivenToInterpretFull() throws Exception {
		final byte[] key = HexString.getByteArray("000102030405060708090A0B0C0D0E0F");
		final Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(HexString.getByteArray("43047856341201072A2A2A2A2A2A2A2A")));
		final byte[] frame = longFrame("08057278563412430401072A001005"
				+ HexString.getString(aes.doFinal(HexString.getByteArray("2F2F0C13452301002F2F2F2F2F2F2F2F"))));
		final MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> reading = reading(frame);
		// the decryptor MBusWiredInterpreter.interpretFull(raw, keys) hands on
		final IReadoutDecryptSPI decrypt = new ReadoutDecryptImplV1R0(List.of(key), List.of(key));
		MBusWiredFrameParser.parseWiredFrame(frame, reading, true, decrypt);

		// the payload step of the parser's licensed branch
		final Method payload = MBusWiredFrameParser.class.getDeclaredMethod("decryptAndInterpretPayload", byte[].class, int.class, byte.class,
				MeasurementReadingData.class, IReadoutDecryptSPI.class, int.class, IInterpretCallable[].class);
		payload.setAccessible(true);
		payload.invoke(null, frame, 19, (byte) 0x2A, reading, decrypt, 0x72, new IInterpretCallable[0]);
		assertEquals(EnumParsingLevel.FULL_CIPHERED, reading.getFrameParsingLevel());
		final Measurement<ISemanticValue> current = reading.getMeasurementsCurrent(reading.getMainMeasurementSource());
		assertEquals(12.345, ((MeasurementQuantity<?, ?>) current.getMeasurement("volume")).getValue().getValue().doubleValue(), 1e-9);
	}
}
