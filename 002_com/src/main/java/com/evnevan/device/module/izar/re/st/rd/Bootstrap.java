package com.evnevan.device.module.izar.re.st.rd;

import com.bridetra.metering.izar.module.config.core.runtime.injection.marker.InjectionMarker;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceScanner;
import com.bridetra.metering.izar.module.internal.iface.device.common.DeviceModelExtension;
import com.evnevan.device.module.common.rc.pulse.RcLifetimeCalculator;

/**
 * Runs on model load to register objects for injection.
 */
public class Bootstrap extends DeviceModelExtension {

    @Override
    public void onModelLoaded(final DeviceModel deviceModel) {

        final DeviceScanner dcr = DeviceScanner.INSTANCE;

        registerInjectionObjects(InjectionMarker.class, dcr.injectionMarker);
        // Each model load registers a new RcLifetimeCalculator instance.
        registerInjectionObjects(RcLifetimeCalculator.class, new RcLifetimeCalculator());

    }
}
