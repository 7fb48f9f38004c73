/*
 * Checks the profile loader against the files that the test module's DeviceFileProfile lists. It
 * loads all profiles of one device type, reads their fields, and finds single profiles by id or by
 * device type and name. A file that is listed but unreadable or missing, an unknown name, and a
 * module with no registered files each give null or an empty list instead of an exception.
 */
package com.evnevan.device.module.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.evnevan.device.module.common.types.SelectableConnectedMeter;

import java.util.List;

import org.junit.Test;

/**
 * Device profile files of the test module, registered in the test resources' META-INF/services.
 */
public class DeviceProfileFileLoaderTest {

	private static final DeviceProfileFileLoader LOADER = DeviceProfileFileLoader.INSTANCE;

	@Test
	public void loadsTheProfilesOfADevice() {
		// Device type 7 matches two of the listed files, and the asserted order puts 702 ahead of
		// 701.
		final List<SelectableConnectedMeter> profiles = LOADER.getDeviceProfiles(EnumDeviceModule.TEST_DEVICE, 7);
		assertEquals("[702_Electricity, 701_HeatMeter]", profiles.toString());

		// Index 1 is the heat meter, per the order asserted just above.
		final SelectableConnectedMeter heat = profiles.get(1);
		assertEquals(7, heat.getDeviceType());
		assertEquals("K01", heat.getKamProgID());
		assertEquals(3, heat.getRealDataType());
		assertEquals("12345678", heat.getSerialNumber());
		assertEquals("kWh", heat.getMeterUnit());
		// RAM address LSB first; a value's MM marks are cut off
		assertEquals("AABB", heat.getRamValues().get("12345678"));
		assertEquals("CCDD", heat.getRamValues().get("00000100"));

		// Lookup by device type plus profile name.
		final SelectableConnectedMeter electricity = LOADER.getDeviceProfileFile(EnumDeviceModule.TEST_DEVICE, 7, "Electricity");
		assertEquals(15, electricity.getZveiPeriod());
		assertEquals(30, electricity.getRfPeriod());
		assertEquals(702, electricity.getDeviceProfileID());
	}

	@Test
	public void unreadableMissingAndUnknownProfilesAreNotFound() {
		assertEquals("103_Water", LOADER.getDeviceProfileFile(EnumDeviceModule.TEST_DEVICE, 103).toString());
		// 704 is listed but cannot be read and 705 is listed but has no resource; both give null
		// rather than throwing.
		assertNull("unreadable", LOADER.getDeviceProfileFile(EnumDeviceModule.TEST_DEVICE, 704));
		assertNull("missing", LOADER.getDeviceProfileFile(EnumDeviceModule.TEST_DEVICE, 705));
		assertNull(LOADER.getDeviceProfileFile(EnumDeviceModule.TEST_DEVICE, 7, "Gas"));
		// HYDRUS_V2 has no registered profile files, so the result is an empty list, not null.
		assertTrue(LOADER.getDeviceProfiles(EnumDeviceModule.HYDRUS_V2, 7).isEmpty());
	}
}
