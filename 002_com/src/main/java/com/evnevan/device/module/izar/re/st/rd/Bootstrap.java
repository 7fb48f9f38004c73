/*
 * Once the device model has loaded, registers a single new RcLifetimeCalculator under its class
 * through the bootstrap's injection registration.
 */
package com.evnevan.device.module.izar.re.st.rd;

import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.AbstractBootstrap;
import com.evnevan.device.module.common.rc.pulse.RcLifetimeCalculator;

public class Bootstrap extends AbstractBootstrap {

    @Override
    public void onModelLoaded(final IDeviceModel deviceModel) {

        registerInjectionObjects(RcLifetimeCalculator.class, new RcLifetimeCalculator());

    }
}
