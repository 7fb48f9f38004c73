package com.evnevan.device.module.izar.rc.pulse.g4;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceModelSPI;

import java.util.Collections;
import java.util.Set;

/**
 * Ties the g4 radio modules (HyGroup IrDA) to their matcher file, their communication parameters
 * and the license feature they need.
 */
public final class DeviceModelSPIImpl implements IDeviceModelSPI {

	@Override
	public final EnumDeviceModule getSupportedDevice() {
		return EnumDeviceModule.IZAR_RADIO_RC_PULSE_G4;
	}

	@Override
	public final Set<String> getSupportedMatchers() {
		return Collections.singleton("/com/evnevan/device/module/izar/rc/pulse/g4/matcher/g4.properties");
	}

	@Override
	public final String getSupportedComParams() {
		return "/com/evnevan/device/module/izar/rc/pulse/g4/communication/default.properties";
	}

	@Override
	public final Feature getRequiredFeature() {
		return Feature.CONFIG_BASIC;
	}
}
