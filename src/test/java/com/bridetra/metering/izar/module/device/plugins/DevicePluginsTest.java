/*
 * Feeds wM-Bus, Mioty and LoRa frames to the manufacturer plugins as far as the dispatchers take
 * them. It checks the resulting measurements, dates, media and error codes. The mbus helper sets
 * the length byte, builds the head, and runs FrameParser and then the plugin registry. The mioty
 * and lora helpers build a frame description, look up the manufacturer code from the EUI and call
 * their dispatcher. Each helper records whether a plugin handled the frame. Small readers then
 * pull values, dates and error codes from the reading.
 */
package com.bridetra.metering.izar.module.device.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumDeviceCategory;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.internal.readout.bean.LoraFrameDesc;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.readout.bean.MiotyFrameDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EUI64;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescLora;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMioty;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMioty;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable.IRequestMoreInfoCallable;
import com.bridetra.metering.izar.module.readout.impl.ReadoutDecryptImplV1R0;
import com.bridetra.metering.izar.module.readout.impl.java.dispatch.PluginDispatcher;
import com.bridetra.metering.izar.module.readout.impl.java.lora.LoraPluginDispatcher;
import com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret.DevicePluginRegistry;
import com.bridetra.metering.izar.module.readout.impl.java.radio.FrameParser;
import com.bridetra.metering.izar.module.readout.impl.java.radio.RadioFrameReadoutTest;
import com.bridetra.metering.izar.system.data.oui.ManufacturerLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;

import org.junit.Test;

/**
 * The manufacturer plugins as the dispatchers find them through ServiceLoader. Without a licence
 * the interpreters above the dispatchers refuse, so each frame is prepared as they would prepare
 * it and handed to FrameParser and DevicePluginRegistry (M-Bus), PluginDispatcher (Mioty) or
 * LoraPluginDispatcher (LoRa).
 */
public class DevicePluginsTest {

	/** 2025-12-16 10:30 UTC. */
	private static final long RECEPTION = 1765881000000L;

	/** Kamstrup (2D2C) MC21 (version 1B, cold water 16), CI 7A, no encryption: info codes 0400, volume 1000 l, due date 30.11.2025 with 10000 l. */
	private static final String KAMSTRUP = "00442D2C785634121B167A2A00000002FF2004000413E8030000441310270000426C3E3B";

	/** wM-Bus frame prepared as RadioFrameInterpreter does, parsed by FrameParser, then its records interpreted by the registry. */
	private static MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> mbus(final String hex, final boolean[] plugin,
			final IInterpretCallable... callables) throws Exception {
		// The hex constants start with a placeholder length byte, which is set here to the count
		// of bytes after it. For the 36-byte frame constant that is 35, so shortened or edited
		// frames need no manual length fix.
		final byte[] frame = HexString.getByteArray(hex);
		frame[0] = (byte) (frame.length - 1);
		// The head is built by the radio readout test's helper before the raw message with the
		// reception time is attached.
		final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> reading = RadioFrameReadoutTest.head(frame);
		reading.setRawMessage(new RawMessage(frame, RECEPTION));
		FrameParser.INSTANCE.parseFrame(frame, reading, true, null, callables);
		// without INTERPRET_OMS FrameParser stops at the head; the records start after CI, access number, status and configuration
		assertEquals(EnumParsingLevel.HEAD_ONLY, reading.getFrameParsingLevel());
		// Offset 15 follows the header layout: L at 0, C at 1, manufacturer at 2–3, id at 4–7,
		// version at 8, type at 9 and CI at 10. Access number, status and two configuration bytes
		// take 11–14. plugin[0] carries the registry's answer out, because the helper returns the
		// reading.
		plugin[0] = DevicePluginRegistry.INSTANCE.interpretData2(reading, frame, 15, null, callables);
		return reading;
	}

	private static IRequestMoreInfoCallable<AbstractFrameDescMBus> kamstrupInfo(final String name) {
		return new IRequestMoreInfoCallable<AbstractFrameDescMBus>() {
			@Override
			public Map<String, String> getMoreInformation(final AbstractFrameDescMBus frame) {
				// All three keys are returned for every frame; only the meter name varies, and it
				// decides whether the plugin knows the meter.
				final Map<String, String> info = new HashMap<>();
				info.put("kamstrupMeterName", name);
				info.put("kamstrupTypeNo", "0004602");
				info.put("kamstrupConfigNo", "00000000001");
				return info;
			}
		};
	}

	private static Map<Integer, Measurement<ISemanticValue>> points(final AbstractReadingData<?, ISemanticValue> reading) {
		// These are the main source's measurements, keyed by the index the tests pick them by. A
		// frame without them may give null, which the too-short LoRa test allows.
		return reading.getMeasurementsMap(reading.getMainMeasurementSource());
	}

	private static double value(final Measurement<ISemanticValue> point, final ISemanticValue semantic) {
		// The cast assumes a quantity. A semantic whose measurement is missing fails with a
		// NullPointerException, and one that is not a quantity fails with a ClassCastException.
		return ((MeasurementQuantity<?, ?>) point.getMeasurement(semantic.getUid())).getValue().getValue().doubleValue();
	}

	private static String date(final Measurement<ISemanticValue> point) {
		final DatePoint d = point.getTimePoint().getDate();
		// The parts are not zero-padded, so months and days below 10 have a single digit in the
		// expected strings.
		return d.getYear() + "-" + d.getMonth() + "-" + d.getDay();
	}

	private static List<String> codes(final AbstractFrameDesc desc) {
		final List<String> codes = new ArrayList<>();
		// Codes are collected in the order the description lists them, so the list assertions
		// check that order too.
		for (final DeviceErrorDesc error : desc.getErrorDesc()) {
			codes.add(error.getErrorCode());
		}
		return codes;
	}

	@Test
	public void kamstrupFrameReachesItsPluginAndMovesDueDatesByTheMeterConfiguration() throws Exception {
		final boolean[] plugin = new boolean[1];
		final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> reading = mbus(KAMSTRUP, plugin, kamstrupInfo("MC21"));
		assertTrue(plugin[0]);
		// The plugin raises the reading from HEAD_ONLY, where FrameParser left it, to
		// FULL_CLEARTEXT.
		assertEquals(EnumParsingLevel.FULL_CLEARTEXT, reading.getFrameParsingLevel());
		final SemanticValueMBus volume = new SemanticValueMBus(SemanticValueMBus.EnumDescription.VOLUME);
		// 1000 l (bytes E8 03 read LSB first, 0x03E8) gives 1.0, and the stored 10000 l (bytes 10
		// 27, 0x2710) gives 10.0.
		assertEquals(1.0, value(points(reading).get(0), volume), 1e-9);
		assertEquals(10.0, value(points(reading).get(1), volume), 1e-9);
		// frame 1 of the module's radio group: the monthly target volume belongs to the first of the reception month
		assertEquals("2025-12-1", date(points(reading).get(1)));
		// info codes 0400: leak bits of the first byte
		assertEquals(List.of("kamstrup_leak_1"), codes(reading.getFrameDescription()));
	}

	@Test
	public void kamstrupWithoutMeterInformationKeepsTheStandardInterpretation() throws Exception {
		final boolean[] plugin = new boolean[1];
		// With no callable at all, the plugin still takes the frame but leaves the due date where
		// the frame puts it.
		MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> reading = mbus(KAMSTRUP, plugin);
		assertTrue(plugin[0]);
		assertEquals("2025-11-30", date(points(reading).get(1)));
		// an unknown meter name gives no combinations, so nothing is moved either
		reading = mbus(KAMSTRUP, plugin, kamstrupInfo("MC99"));
		assertEquals("2025-11-30", date(points(reading).get(1)));
	}

	@Test
	public void kamstrupInfoCodeOfOneByteStillGivesItsErrors() throws Exception {
		final boolean[] plugin = new boolean[1];
		// info codes as one byte (DIF 01): 04, leak bits of the first byte
		final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> reading =
				mbus(KAMSTRUP.replace("02FF200400", "01FF2004"), plugin, kamstrupInfo("MC21"));
		assertTrue(codes(reading.getFrameDescription()).contains("kamstrup_leak_1"));
	}

	@Test
	public void sontexFramePlacesEveryYearDueDatesBeforeTheMeterTime() throws Exception {
		final boolean[] plugin = new boolean[1];
		// Sontex (EE4D) version 16: meter time 16.12.2025 10:30, due date "every 31.12" with 10000 l
		final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> reading =
				mbus("0044EE4D7856341216087A2A000000046D1E2A303C0413E8030000441310270000426CFFFC", plugin);
		assertTrue(plugin[0]);
		final Measurement<ISemanticValue> history = points(reading).get(1);
		assertEquals("2024-12-31", date(history));
		// The due date becomes the time point of the stored measurement, so no DATE value is left
		// among its measurements.
		assertNull(history.getMeasurement(new SemanticValueMBus(SemanticValueMBus.EnumDescription.DATE).getUid()));
		assertEquals(10.0, value(history, new SemanticValueMBus(SemanticValueMBus.EnumDescription.VOLUME)), 1e-9);
	}

	@Test
	public void mbusFrameOfAManufacturerWithoutPluginGetsTheDefaultInterpretation() throws Exception {
		final boolean[] plugin = new boolean[1];
		final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> reading =
				mbus("00445A6B7856341201077A2A0000000413E8030000", plugin);
		// No plugin answers for this manufacturer, yet the registry's default interpretation still
		// yields the volume.
		assertFalse(plugin[0]);
		assertEquals(1.0, value(points(reading).get(0), new SemanticValueMBus(SemanticValueMBus.EnumDescription.VOLUME)), 1e-9);
	}

	/** Mioty frame prepared as MiotyFrameInterpreter does, then dispatched. */
	private static MeasurementReadingData<AbstractFrameDescMioty, ISemanticValue> mioty(final String eui, final String payload,
			final Integer mpf, final boolean expectPlugin) {
		final RawMessage raw = new RawMessage(HexString.getByteArray(payload), RECEPTION);
		raw.setEndPoint(new EUI64(eui));
		final MeasurementReadingData<AbstractFrameDescMioty, ISemanticValue> reading = new MeasurementReadingData<>(raw);
		final MiotyFrameDesc desc = new MiotyFrameDesc();
		desc.setFrameType(EnumTelegramType.MIOTY);
		reading.setFrameDescription(desc);
		// HEAD_ONLY is the starting level; a plugin that decodes the payload raises it to
		// FULL_CLEARTEXT, as the tests with and without a plugin show.
		reading.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
		desc.setMpfByte(mpf);
		final EUI64 endPoint = (EUI64) raw.getEndPoint();
		desc.setEpEui(endPoint);
		final String code = ManufacturerLookup.INSTANCE.getManufacturer(endPoint).getCode();
		// The EUI's manufacturer prefix size is set from the length of the looked-up code before
		// that code goes onto the description.
		endPoint.setManufacturerPrefixSize(code.length());
		desc.setManufacturerCode(code);
		// A new decryption service is passed for each frame, and the dispatcher's answer must
		// equal expectPlugin.
		assertEquals(expectPlugin, PluginDispatcher.INSTANCE.interpretFrameAndDecrypt(reading, raw.getRawFrame(), new ReadoutDecryptImplV1R0()));
		return reading;
	}

	@Test
	public void miotyFramesReachFraunhoferAndBridetraMetering() {
		// Fraunhofer weather sensor: battery 80 %, 2981 x 0.1 K, 45 %RH, 10132 x 0.1 hPa
		MeasurementReadingData<AbstractFrameDescMioty, ISemanticValue> reading = mioty("70B3D56770000001", "05500BA52D2794", null, true);
		assertEquals(EnumParsingLevel.FULL_CLEARTEXT, reading.getFrameParsingLevel());
		assertEquals(EnumDeviceCategory.WEATHER, reading.getFrameDescription().getDeviceMedium());
		final Measurement<ISemanticValue> current = points(reading).get(0);
		// The bytes 0B A5 give 2981, that is 298.1 K, and 298.1 − 273.15 = 24.95. The bytes 27 94
		// give 10132, that is 1013.2 hPa.
		assertEquals(24.95, value(current, new SemanticValueMioty(SemanticValueMioty.EnumDescription.TEMPERATURE)), 1e-9);
		assertEquals(1013.2, value(current, new SemanticValueMioty(SemanticValueMioty.EnumDescription.PRESSURE)), 1e-9);
		assertTrue(codes(reading.getFrameDescription()).isEmpty());
		// battery below 10 %
		reading = mioty("70B3D56770000001", "05090BA52D2794", null, true);
		assertEquals(List.of("default_power_low"), codes(reading.getFrameDescription()));

		// BridetraMetering: address format 0, medium 3 (water), device number 010203; MPF 128 hands the payload to the OMS parser
		reading = mioty("94A40C0300010203", "7A99B21683F7B146E3", 128, true);
		assertEquals(EnumDeviceCategory.WATER, reading.getFrameDescription().getDeviceMedium());
		// The device number bytes 01 02 03 are read as one binary number, 0x010203 = 66051, not as
		// BCD.
		assertEquals("66051", reading.getFrameDescription().getMeterDeviceNumber());
	}

	@Test
	public void miotyFraunhoferPayloadWithoutItsBatteryByteGivesNoStatus() {
		// weather sensor type byte alone
		final MeasurementReadingData<AbstractFrameDescMioty, ISemanticValue> reading = mioty("70B3D56770000001", "05", null, true);
		// The plugin still takes the frame, but without the battery byte it reports no error
		// codes.
		assertTrue(codes(reading.getFrameDescription()).isEmpty());
	}

	@Test
	public void miotyFrameOfAManufacturerWithoutPluginGetsTheDefault() {
		final MeasurementReadingData<AbstractFrameDescMioty, ISemanticValue> reading = mioty("94193A0103000001", "05500BA52D2794", null, false);
		// With no plugin the frame stays at HEAD_ONLY, and its medium stays OTHER.
		assertEquals(EnumParsingLevel.HEAD_ONLY, reading.getFrameParsingLevel());
		assertEquals(EnumDeviceCategory.OTHER, reading.getFrameDescription().getDeviceMedium());
	}

	/** LoRa payload prepared as LoraInterpreter does, then dispatched. */
	private static MeasurementReadingData<AbstractFrameDescLora, ISemanticValue> lora(final String eui, final String payload,
			final String port, final boolean expectPlugin) {
		final RawMessage raw = new RawMessage(HexString.getByteArray(payload), RECEPTION);
		raw.setEndPoint(new EUI64(eui));
		// The port is passed as fport metadata, and each test uses the port its payload layout
		// belongs to.
		raw.setMetaData("fport", port);
		final MeasurementReadingData<AbstractFrameDescLora, ISemanticValue> reading = new MeasurementReadingData<>(raw);
		final LoraFrameDesc desc = new LoraFrameDesc();
		desc.setFrameType(EnumTelegramType.LORA);
		reading.setFrameDescription(desc);
		reading.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);
		final EUI64 endPoint = (EUI64) raw.getEndPoint();
		desc.setDevEui(endPoint);
		final String code = ManufacturerLookup.INSTANCE.getManufacturer(endPoint).getCode();
		endPoint.setManufacturerPrefixSize(code.length());
		desc.setManufacturerCode(code);
		assertEquals(expectPlugin, LoraPluginDispatcher.INSTANCE.interpretFullData(reading, raw.getRawFrame(), null));
		return reading;
	}

	@Test
	public void loraPayloadReachesIzarUsaInterpreter() {
		// port 20: index values 10000 and 20000 l, stamped 19.05. 09:30, one hour apart
		final MeasurementReadingData<AbstractFrameDescLora, ISemanticValue> reading = lora("94A40C0000123456", "10C4C68EB4FEAB59B4546A", "20", true);
		final SemanticValueMBus volume = new SemanticValueMBus(SemanticValueMBus.EnumDescription.VOLUME);
		// The bytes 10 27 00 00 and 20 4E 00 00, read LSB first, are 10000 and 20000, and they
		// land at indexes 1 and 2.
		assertEquals(10000.0, value(points(reading).get(1), volume), 1e-9);
		assertEquals(20000.0, value(points(reading).get(2), volume), 1e-9);
		assertEquals("2025-5-19", date(points(reading).get(1)));
		// One hour is 3 600 000 ms between the two time points.
		assertEquals(3600000L, points(reading).get(2).getTimePoint().getTimeInMillis() - points(reading).get(1).getTimePoint().getTimeInMillis());
	}

	@Test
	public void loraAlarmOfTheSecondOuiGetsItsErrorDescriptions() {
		// EUI prefix 001101, port 11: index 10000 l, alarm flags 0103 (leak, was leak, mechanical manipulation), 19.05. 09:30
		final MeasurementReadingData<AbstractFrameDescLora, ISemanticValue> reading = lora("0011010000123456", "10270000030100000B325E", "11", true);
		// The three codes appear in the order the alarm flags are listed.
		assertEquals(List.of("leak", "was_leak", "manip_mechanical"), codes(reading.getFrameDescription()));
	}

	@Test
	public void loraPayloadTooShortIsAFormatError() {
		// These six bytes hold the two index values without the time stamp. The plugin still
		// answers true, but it marks a format error and yields no measurements.
		final MeasurementReadingData<AbstractFrameDescLora, ISemanticValue> reading = lora("94A40C0000123456", "10270000204E", "20", true);
		assertTrue(reading.isFrameFormatError());
		assertTrue(points(reading) == null || points(reading).isEmpty());
	}

	@Test
	public void loraPayloadReachesElvacoWhoseOmsPayloadNeedsTheLicensedMBusInterpreter() {
		// a DevEUI of the plugin without a payload interpreter of its own: the dispatcher's defaults
		final MeasurementReadingData<AbstractFrameDescLora, ISemanticValue> reading = lora("94193A0201000001", "000413E8030000", "2", true);
		assertEquals(EnumDeviceCategory.OTHER, reading.getFrameDescription().getDeviceMedium());
		// 94193A0103: OMS application layer, handed to the raw M-Bus interpreter, which the missing licence refuses
		try {
			// This EUI's payload goes on to the M-Bus interpreter. The refusal arrives as a
			// ServiceConfigurationError whose cause carries the licence message, not as a
			// dispatcher result.
			lora("94193A0103000001", "000413E8030000", "2", true);
			fail();
		} catch (final ServiceConfigurationError e) {
			assertEquals("Invalid license", e.getCause().getMessage());
		}
	}

	@Test
	public void loraPayloadOfAManufacturerWithoutPluginGetsTheDefault() {
		// The same EUI that reaches a plugin over Mioty has none for LoRa, so the dispatcher
		// answers false and leaves the frame at HEAD_ONLY with medium OTHER.
		final MeasurementReadingData<AbstractFrameDescLora, ISemanticValue> reading = lora("70B3D56770000001", "000413E8030000", "2", false);
		assertEquals(EnumParsingLevel.HEAD_ONLY, reading.getFrameParsingLevel());
		assertEquals(EnumDeviceCategory.OTHER, reading.getFrameDescription().getDeviceMedium());
	}
}
