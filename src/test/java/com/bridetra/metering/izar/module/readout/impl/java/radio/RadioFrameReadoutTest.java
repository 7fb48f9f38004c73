package com.bridetra.metering.izar.module.readout.impl.java.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumCrcMode;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumFrameFormat;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.Checksum;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.Manufacturer;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.internal.readout.address.prios.SappelPriosAddress;
import com.bridetra.metering.izar.module.internal.readout.bean.MbusWiredRadioFrameDesc;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.readout.mbus.CompactProfileHelper;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusParseException;
import com.bridetra.metering.izar.module.internal.utils.format.ReadingTextFormatter;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.IzarInterpretationService;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.impl.ReadoutDecryptImplV1R0;
import com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret.DevicePluginRegistry;
import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.ServiceConfigurationError;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Radio frames from behind the licence check: RadioFrameInterpreter reads the header fields
 * and then refuses unlicensed, so the tests fill the frame description as it does and start at the
 * parsers it calls. The per-frame checks keep them at HEAD_ONLY; the values come from the data
 * interpreter that the licensed branch calls next.
 */
public class RadioFrameReadoutTest {

	/** An OMS frame of meter ABC-01-07-12345678 (a frame without CRC, its L-field set here). */
	private static byte[] frame(final String hex) {
		final byte[] frame = HexString.getByteArray(hex);
		frame[0] = (byte) (frame.length - 1);
		return frame;
	}

	/** The header fields RadioFrameInterpreter sets after its licence check. */
	public static MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> head(final byte[] frame) {
		final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> data = new MeasurementReadingData<>();
		data.setRawMessage(new RawMessage(frame, 0L));
		final MbusWiredRadioFrameDesc desc = new MbusWiredRadioFrameDesc();
		desc.setFrameType(EnumTelegramType.UNKNOWN);
		data.setFrameDescription(desc);
		desc.setLField(frame[0]);
		desc.setCField(frame[1]);
		desc.setMField(frame, 2, 2);
		desc.setAFieldSecondaryAddress(frame, 4, 6);
		desc.setCiField(frame[10]);
		desc.setManufacturer(Manufacturer.extractManufacturer(frame, 2));
		desc.setManufacturerName(DeviceCatalog.INSTANCE.getDeviceAttribute(desc.getManufacturer()));
		return data;
	}

	private static MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> readOms(final byte[] frame,
			final IReadoutDecryptSPI decrypt) throws MBusParseException {
		final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> data = head(frame);
		FrameParser.INSTANCE.parseFrame(frame, data, true, decrypt);
		assertEquals("unlicensed the header parser stops at the head", EnumParsingLevel.HEAD_ONLY, data.getFrameParsingLevel());
		DevicePluginRegistry.INSTANCE.interpretData2(data, frame, 15, decrypt);
		return data;
	}

	@Test
	public void theFacadeRefusesWithoutLicence() {
		try {
			IzarInterpretationService.INSTANCE.getDefaultReadoutInterpret();
			fail("the interpreter must not be built without a licence");
		} catch (final ServiceConfigurationError e) {
			assertEquals("Invalid license", e.getCause().getMessage());
		}
	}

	@Test
	public void formatAFramesWithCrcsEndingOnAWholeBlockAreDetected() throws Exception {
		// the first step after the licence check in RadioFrameInterpreter.interpretFrame
		final Method detect = RadioFrameInterpreter.class.getDeclaredMethod("detectCrcAndFormat", AbstractFrameDescMBusRadio.class,
				RawMessage.class, EnumCrcMode.class, EnumFrameFormat.class);
		detect.setAccessible(true);
		// L = 0x19: 10 + 16 bytes, 2 CRC pairs, the rest filling a whole block
		final byte[] frame = new byte[30];
		frame[0] = 0x19;
		// L = 0xF0: 10 + 231 bytes with 16 CRC pairs, 273 bytes in all
		final byte[] longFrame = new byte[273];
		longFrame[0] = (byte) 0xF0;
		for (final byte[] each : new byte[][] { frame, longFrame }) {
			final MbusWiredRadioFrameDesc desc = new MbusWiredRadioFrameDesc();
			detect.invoke(null, desc, new RawMessage(each, 0L), EnumCrcMode.AUTO, EnumFrameFormat.AUTO);
			assertEquals(EnumCrcMode.WITH, desc.getCrc());
			assertEquals(EnumFrameFormat.A, desc.getFrameFormat());
		}
	}

	@Test
	public void omsFrameGivesIdAndValues() throws Exception {
		final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> data = readOms(
				frame("004443047856341201077A01000000" + "0C1345230100" + "0259E800"), new ReadoutDecryptImplV1R0());
		assertEquals("FRAMETYPE\tOPEN_METERING_SHORT\t\nCIFIELD\t122\t\nID\tABC-01-07-12345678\t\nSTATUS\t0\t\n"
				+ "VOLUME\t12.345\tm3\nFLOW_TEMPERATURE\t2.32\t°C", ReadingTextFormatter.toText(data));
		assertEquals("Example water meter", data.getFrameDescription().getMeterName());
	}

	@Test
	public void hourlyProfileEntriesKeepTheirOwnTimes() throws Exception {
		// DMFB container: volume profile of two 1-byte entries an hour apart, stamped 15.03.2024 10:00
		final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> data = readOms(
				frame("004443047856341201077A01000000" + "0C1345230100" + "0DFD760AA511" + "304102" + "0A0F33" + "0507"),
				new ReadoutDecryptImplV1R0());
		final String text = ReadingTextFormatter.toText(data);
		assertTrue(text, text.endsWith("\nTIMEPOINT[1]\t20240315100000\tdatetime\nVOLUME[2]\t0.007\tm3\nTIMEPOINT[2]\t20240315090000\tdatetime"));
	}

	@Test
	public void aesFrameIsReadWithItsKeyOnly() throws Exception {
		final byte[] key = HexString.getByteArray("000102030405060708090A0B0C0D0E0F");
		final String head = "004443047856341201077A2A001005";
		final byte[] iv = new byte[16];
		System.arraycopy(frame(head), 2, iv, 0, 8);
		Arrays.fill(iv, 8, 16, (byte) 0x2A);
		final Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		final byte[] frame = frame(head + HexString.getString(aes.doFinal(HexString.getByteArray("2F2F0C13452301002F2F2F2F2F2F2F2F"))));

		final IReadoutDecryptSPI decrypt = new ReadoutDecryptImplV1R0().createInstanceForKey(key);
		final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> data = readOms(frame, decrypt);
		assertEquals(EnumParsingLevel.FULL_CIPHERED, data.getFrameParsingLevel());
		assertTrue(ReadingTextFormatter.toText(data).endsWith("\nVOLUME\t12.345\tm3"));

		final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> wrongKey = readOms(frame,
				new ReadoutDecryptImplV1R0().createInstanceForKey(new byte[16]));
		assertEquals(EnumParsingLevel.HEAD_NOKEY, wrongKey.getFrameParsingLevel());
		assertFalse(ReadingTextFormatter.toText(wrongKey).contains("VOLUME"));
	}

	@Test
	public void durationRecordsKeepTheirTimeUnit() throws Exception {
		// VIFE 0x63: a duration whose low two bits give days
		final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> data = readOms(
				frame("004443047856341201077A01000000" + "0C1345230100" + "02DA630500"), new ReadoutDecryptImplV1R0());
		final String text = ReadingTextFormatter.toText(data);
		assertTrue(text, text.endsWith("\tday"));
	}

	@Test
	public void priosFrameGivesAddressAndValues() {
		final byte[] frame = frame("0044304C" + HexString.getString(SappelPriosAddress.encodeAddress("A15BB123456"))
				+ "A0" + "03" + "0A" + "00" + "13" + "4B39300000");
		final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> data = head(frame);
		FrameInterpreter.INSTANCE.interpret(frame, data, true, new ReadoutDecryptImplV1R0());
		assertEquals(EnumParsingLevel.HEAD_ONLY, data.getFrameParsingLevel());
		assertEquals("PRIOS water meter", data.getFrameDescription().getMeterName());

		// a payload starting with the header key 0x4B is read as cleartext
		FrameInterpreter.interpretMeasurements(frame, 11, data, new ReadoutDecryptImplV1R0(), 0, 0, 0);
		assertEquals("FRAMETYPE\tPRIOS_SHORT\t\nCIFIELD\t160\t\nID\tSAP-80-07-A15BB123456\t\nERRORFLAGS\t0000\t\n"
				+ "TRANSMIT_PERIOD\t32\ts\nREMAINING_BATTERY_LIFE_TIME\t5\tyear\nVOLUME\t12.345\tm3", ReadingTextFormatter.toText(data));
	}

	@Test
	public void realDataAlarmWithoutItsStatusRecordIsAFormatError() {
		// CI 0x71, but bytes 19..21 are not the status record 02 FD 17
		final byte[] frame = frame("004443047856341201077101000000" + "0C1345230100" + "0259E800");
		final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> data = head(frame);
		RadioFrameParser.INSTANCE.parseFrame(frame, data, true, null);
		assertEquals(EnumTelegramType.REAL_DATA_ALARM, data.getFrameDescription().getFrameType());
		assertTrue(data.isFrameFormatError());
	}

	@Test
	public void shortOrCorruptFramesGiveTheParsersErrors() throws Exception {
		final byte[] shortLong = frame("00444304785634120107" + "72010203");
		try {
			FrameParser.INSTANCE.parseFrame(shortLong, head(shortLong), true, null);
			fail("a long header needs 12 bytes");
		} catch (final MBusParseException e) {
			assertEquals("Telegram too short...", e.getMessage());
		}

		// extended link layer CI 0x8D: CC, ACC, session number, CRC of the rest
		final byte[] ell = frame("00444304785634120107" + "8D202A00000000" + "0000" + "7A2A000000" + "0C1345230100");
		MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> data = head(ell);
		FrameParser.INSTANCE.parseFrame(ell, data, true, null);
		assertEquals(EnumParsingLevel.CRC_CHECK_FAILED, data.getFrameParsingLevel());

		final byte[] crc = Checksum.getCrc3D65(ell, 19, ell.length);
		ell[17] = crc[1];
		ell[18] = crc[0];
		data = head(ell);
		FrameParser.INSTANCE.parseFrame(ell, data, true, null);
		assertEquals(EnumParsingLevel.HEAD_ONLY, data.getFrameParsingLevel());
		assertEquals(EnumTelegramType.OPEN_METERING_SHORT, data.getFrameDescription().getFrameType());
	}

	@Test
	public void halfMonthProfileStepsLandOnTheHalfMonthDays() {
		// spacing code 253 with unit bits 3: half months, which end on the 14th and on the last day
		final CompactProfileHelper.ProfileSpacing halfMonths = new CompactProfileHelper.ProfileSpacing(253, 3);
		assertEquals("14.06.2024", halfMonths.shift(new DatePoint(2024, 4, 30), 3).toString());
		// an inverse profile steps back: half a month before the 14th is the end of the month before
		assertEquals("29.02.2024", halfMonths.shift(new DatePoint(2024, 3, 14), -1).toString());
	}
}
