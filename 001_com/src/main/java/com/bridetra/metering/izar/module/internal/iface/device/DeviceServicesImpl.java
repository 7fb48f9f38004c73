/*
 * Singleton registry for three device services. Code elsewhere sets each service through its
 * setter, and callers read it back through the matching getter from the shared INSTANCE.
 */
package com.bridetra.metering.izar.module.internal.iface.device;

import com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.profile.IDeviceProfileHandle;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceInterpreterService;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceMatcherService;

public final class DeviceServicesImpl {
    /**
     * The only instance, since the constructor is private. Each field stays null until its setter
     * has been called.
     */
    public static final DeviceServicesImpl INSTANCE = new DeviceServicesImpl();

    private IDeviceProfileHandle deviceConfigurationPopUpService;
    private IDeviceInterpreterService deviceInterpreterService;
    private IDeviceMatcherService deviceMatcherService;

    /**
     * Private so that INSTANCE is the only place where services are stored.
     */
    private DeviceServicesImpl() {
        // do nothing
    }

    /**
     * Returns null if setDeviceConfigurationPopUpService has not been called yet.
     */
    public IDeviceProfileHandle getDeviceConfigurationPopUpService() {
        return deviceConfigurationPopUpService;
    }

    public IDeviceInterpreterService getDeviceInterpreterService() {
        return deviceInterpreterService;
    }

    public IDeviceMatcherService getDeviceMatcherService() {
        return deviceMatcherService;
    }

    public void setDeviceConfigurationPopUpService(final IDeviceProfileHandle deviceConfigurationPopUpService) {
        this.deviceConfigurationPopUpService = deviceConfigurationPopUpService;
    }

    public void setDeviceInterpreterService(final IDeviceInterpreterService deviceInterpreterService) {
        this.deviceInterpreterService = deviceInterpreterService;
    }

    public void setDeviceMatcherService(final IDeviceMatcherService deviceMatcherService) {
        this.deviceMatcherService = deviceMatcherService;
    }
}
