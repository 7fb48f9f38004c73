package com.bridetra.metering.izar.module.config.dminternal.api.v1r0;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ServiceConfigurationError;

import org.junit.Test;

/**
 * The locator of the device manager's services finds the UI provider that the library registers,
 * which refuses without a licence.
 */
public class ServiceLocatorTest {

	@Test
	public void findsTheRegisteredUiProvider() {
		try {
			ServiceLocator.INSTANCE.getUiProvider();
			fail("the UI provider starts the configuration, which needs a licence");
		} catch (final ServiceConfigurationError expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("DeviceUIProviderImplV1R0"));
		}
	}
}
