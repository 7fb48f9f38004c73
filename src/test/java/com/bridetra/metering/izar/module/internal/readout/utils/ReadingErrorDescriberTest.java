package com.bridetra.metering.izar.module.internal.readout.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumErrorFlag;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumSeverity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Status bytes to descriptions, through the device definitions (manufacturer and version to
 * sensor type) and the shipped status mappings.
 */
public class ReadingErrorDescriberTest {

	private static List<String> names(final List<DeviceErrorDesc> descs) {
		final List<String> names = new ArrayList<>();
		for (final DeviceErrorDesc desc : descs) {
			names.add(desc.getErrorCode() + "/" + desc.getErrorFlags() + "/" + desc.getSeverity());
		}
		return names;
	}

	@Test
	public void mbusStatusByteGivesItsDescriptions() {
		final List<DeviceErrorDesc> descs = ReadingErrorDescriber.INSTANCE.describeStatusByte((byte) 0x0E, "ABC", "0x01");
		assertEquals(List.of("power_low/[BATTERY]/ERROR", "permanent_error/[MAIN_HW]/ALARM", "application_error/[APPLICATION_ERROR]/ERROR"),
				names(descs));
		assertEquals("mbus_status_byte", descs.get(0).getErrorSource());
	}

	@Test
	public void bitsWithoutDefinitionAndUnknownDevices() {
		// bit 5 is manufacturer specific: no definition, so it is reported as unknown
		assertEquals(List.of("temporary_error/[MINOR_HW]/ERROR", "unknown/[UNKNOWN]/ERROR"),
				names(ReadingErrorDescriber.INSTANCE.describeStatusByte((byte) 0x30, "ABC", "01")));
		// an exclusive status field matches only alone: 0x03 is the abnormal condition, not busy and error
		assertEquals(List.of("abnormal_condition/[APPLICATION_ERROR]/ALARM"),
				names(ReadingErrorDescriber.INSTANCE.describeStatusByte((byte) 0x03, "ABC", "01")));
		// a device without a definition has no sensor type, so nothing is described
		assertEquals(Collections.emptyList(), ReadingErrorDescriber.INSTANCE.describeStatusByte((byte) 0x0E, "ABC", "7F"));
	}

	@Test
	public void priosFlagsComeFromTheBuiltInCatalog() {
		final List<DeviceErrorDesc> descs = ReadingErrorDescriber.INSTANCE.describePriosFrame("A000", "SAP", "80");
		final List<EnumErrorFlag> flags = new ArrayList<>();
		for (final DeviceErrorDesc desc : descs) {
			flags.addAll(desc.getErrorFlags());
			assertEquals(EnumSeverity.ALARM, desc.getSeverity());
		}
		assertTrue(flags.contains(EnumErrorFlag.LEAKAGE));
		assertTrue(flags.contains(EnumErrorFlag.BLOCKED));
	}

	@Test
	public void scrCodeIsOneValueOfTheTopThreeBits() {
		// 0x47: 0x40 is communication_timeout, the low bits do not count
		assertEquals(List.of("communication_timeout/[COMMUNICATION]/ALARM"),
				names(ReadingErrorDescriber.INSTANCE.describePriosScrFrame("47")));
	}
}
