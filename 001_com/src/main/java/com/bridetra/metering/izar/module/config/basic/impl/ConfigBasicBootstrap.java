package com.bridetra.metering.izar.module.config.basic.impl;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.mobile.core.services.impl.device.identification.DeviceInterpreter;
import com.bridetra.metering.izar.mobile.core.services.impl.device.exception.DeviceMatcher;
import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceServicesImpl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bootstraps this module. It validates the license and sets up the services of this
 * module.
 */
public final class ConfigBasicBootstrap {

    /**
     * The instance of this class.
     */
    public static final ConfigBasicBootstrap INSTANCE = new ConfigBasicBootstrap();

    /**
     * Flag is read and written only inside the synchronized block below.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Stays false until initialize has run with the CONFIG_BASIC feature licensed.
     */
    private boolean advancedEnabled;

    /**
     * Constructor.
     */
    private ConfigBasicBootstrap() {
        // disable the EMF reference clearing queue unless it is configured otherwise
        System.setProperty("org.eclipse.emf.common.util.ReferenceClearingQueue",
            System.getProperty("org.eclipse.emf.common.util.ReferenceClearingQueue", "false"));
    }

    /**
     * Used to switch features related to advanced config on and off.
     * 
     * @return True if the license has the "advanced config" feature enabled.
     */
    public boolean isAdvancedEnabled() {
        return advancedEnabled;
    }

    /**
     * Starts this module. Validates the license and initializes all services for this
     * module.
     * 
     * @throws IllegalStateException If the current license is invalid thus blocking this
     *         module.
     */
    public void initialize() {

        // The lock makes the check and the setup one step, so concurrent callers run the setup at
        // most once and later callers return at once.
        synchronized (this) {
            if (initialized.get()) {
                return;
            }

            final LicenseService licenseService = LicenseService.getInstance();
            // An invalid license throws on every call and leaves the module uninitialized.
            if (!licenseService.validate()) {
                throw new IllegalStateException("Invalid license");
            }

            // Without CONFIG_BASIC nothing is set up and initialized stays false, so every later
            // call validates the license again.
            if (licenseService.hasFeature(Feature.CONFIG_BASIC)) {
                final IConnectionFactoryService cfs = PrimaryModuleService.INSTANCE
                    .getConnectionFactoryService();
                final DeviceServicesImpl deviceServices = DeviceServicesImpl.INSTANCE;

                deviceServices.setDeviceInterpreterService(new DeviceInterpreter(cfs));

                final DeviceMatcher deviceMatcher = DeviceMatcher.INSTANCE;
                deviceMatcher.initialize(true);

                deviceServices.setDeviceInterpreterService(new DeviceInterpreter(cfs));

                advancedEnabled = licenseService.hasFeature(Feature.CONFIG_ADVANCED);

                // Set last, so an exception in any step above leaves the flag false and the next
                // call repeats the whole setup.
                initialized.set(true);
            }
        }
    }
}
