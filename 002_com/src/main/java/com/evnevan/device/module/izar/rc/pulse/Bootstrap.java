package com.evnevan.device.module.izar.rc.pulse;

import com.bridetra.metering.izar.module.config.ui.dialog.service.popup.PopUpService;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceScanner;
import com.bridetra.metering.izar.module.internal.iface.device.common.DeviceModelExtension;
import com.evnevan.device.module.common.rc.pulse.RcLifetimeCalculator;
import com.evnevan.device.module.common.rc.pulse.VtCalculator;

/**
 * Device model extension that registers the shared services which this module's classes receive by
 * injection.
 */
public class Bootstrap extends DeviceModelExtension {

	@Override
	public void onModelLoaded(DeviceModel deviceModel) {
		final PopUpService popUpService = DeviceScanner.INSTANCE.popUpService;

		// New calculators are created on every model load, so each loaded model gets its own
		// instances.
		final VtCalculator vtCalculator = new VtCalculator();
		final RcLifetimeCalculator pulseLifetimeCalculator = new RcLifetimeCalculator();

		registerInjectionObjects(PopUpService.class, popUpService);
		registerInjectionObjects(VtCalculator.class, vtCalculator);
		registerInjectionObjects(RcLifetimeCalculator.class,
				pulseLifetimeCalculator);

	}

}
