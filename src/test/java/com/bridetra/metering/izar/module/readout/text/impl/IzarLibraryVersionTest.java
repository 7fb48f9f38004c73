package com.bridetra.metering.izar.module.readout.text.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The version of the library and its modules from the shipped properties.
 */
public class IzarLibraryVersionTest {

	@Test
	public void versionAndModulesAreRead() {
		final IzarLibraryVersion version = IzarLibraryVersion.INSTANCE;
		assertEquals("1.0-SNAPSHOT", version.getVersion());
		final Map<String, String> modules = new HashMap<>();
		for (final IzarLibraryVersion.ModuleVersion module : version.getModules()) {
			modules.put(module.getName(), module.getVersion());
		}
		assertEquals("1.0-SNAPSHOT", modules.get("readout"));
		assertTrue(modules.containsKey("config"));
	}
}
