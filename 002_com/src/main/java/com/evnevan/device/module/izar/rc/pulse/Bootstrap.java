/*
 * Once the device model has loaded, registers three objects for injection, each keyed by its
 * class: the device-profile handle obtained from the platform's DeviceServicesImpl singleton, a
 * new VtCalculator and a new RcLifetimeCalculator.
 */
package com.evnevan.device.module.izar.rc.pulse;

import com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.profile.IDeviceProfileHandle;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceServicesImpl;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.AbstractBootstrap;
import com.evnevan.device.module.common.rc.pulse.RcLifetimeCalculator;
import com.evnevan.device.module.common.rc.pulse.VtCalculator;

public class Bootstrap extends AbstractBootstrap {

	@Override
	public void onModelLoaded(IDeviceModel deviceModel) {
		final IDeviceProfileHandle popUpService = DeviceServicesImpl.INSTANCE.getDeviceConfigurationPopUpService();

		// The two calculators are created anew on every call of onModelLoaded, while the profile
		// handle comes from the shared service singleton.
		final VtCalculator vtCalculator = new VtCalculator();
		final RcLifetimeCalculator pulseLifetimeCalculator = new RcLifetimeCalculator();

		registerInjectionObjects(IDeviceProfileHandle.class, popUpService);
		registerInjectionObjects(VtCalculator.class, vtCalculator);
		registerInjectionObjects(RcLifetimeCalculator.class,
				pulseLifetimeCalculator);

	}

}
