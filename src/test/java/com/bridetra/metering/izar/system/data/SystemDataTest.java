package com.bridetra.metering.izar.system.data;

import static org.junit.Assert.assertEquals;

import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;
import com.bridetra.metering.izar.system.data.unit.conversion.UnitConverter;
import com.bridetra.metering.izar.system.data.unit.conversion.UnitDefinitionLoader;

import org.junit.Test;

/**
 * Catalog look-ups and unit conversion on the shipped definition files.
 */
public class SystemDataTest {

	@Test
	public void catalogAndUnits() {
		assertEquals("WATER", DeviceCatalog.INSTANCE.getNormString("07"));
		assertEquals("07", DeviceCatalog.INSTANCE.getHexStringOfDevice("WATER"));
		assertEquals("UNKNOWN_MEDIUM", DeviceCatalog.INSTANCE.getNormStringByCode(Integer.valueOf(0x15)));
		assertEquals("Example Metering", DeviceCatalog.INSTANCE.getDeviceAttribute("ABC"));
		assertEquals("Example heat meter", DeviceCatalog.INSTANCE.getDeviceTypeAttributeByNumber("ABC", 2));

		final UnitConverter units = new UnitConverter(UnitDefinitionLoader.load());
		assertEquals(1500.0, units.convert("m3", 1.5, "l"), 1e-9);
		assertEquals(26.85, units.convert("K", 300, "degC"), 1e-9);
		assertEquals(293.15, units.convert("degC", 20, "K"), 1e-9);
		// a unit that no definition names is left as it is
		assertEquals(1.5, units.convert("m3", 1.5, "gal"), 1e-9);
	}

}
