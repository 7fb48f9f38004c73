package com.bridetra.metering.izar.system.data;

import static org.junit.Assert.assertEquals;

import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;
import com.bridetra.metering.izar.system.data.semantic.entity.Dimension;
import com.bridetra.metering.izar.system.data.semantic.entity.SemanticDefinition;
import com.bridetra.metering.izar.system.data.semantic.entity.SemanticDefinitions;
import com.bridetra.metering.izar.system.data.semantic.lookup.SemanticIndex;
import com.bridetra.metering.izar.system.data.unit.conversion.UnitConverter;
import com.bridetra.metering.izar.system.data.unit.conversion.UnitDefinitionLoader;

import java.util.Arrays;
import java.util.Collections;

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

	/** A dimension defined with two extensions is found by both of them, in any order. */
	@Test
	public void semanticIdIsFoundByAllTheExtensionsOfItsDimension() {
		final SemanticDefinitions definitions = new SemanticDefinitions();
		definitions.addSemanticDefinition(new SemanticDefinition("volume.backward.accumulated", "vba", Double.class,
				Collections.singletonList(new Dimension("VOLUME", 0, 0, Arrays.asList("ACCUMULATION", "BACKWARD"))), null));
		final SemanticIndex index = new SemanticIndex(definitions);
		assertEquals("volume.backward.accumulated", index.findSemanticId("VOLUME", Arrays.asList("BACKWARD", "ACCUMULATION"), 0, 0));
	}

}
