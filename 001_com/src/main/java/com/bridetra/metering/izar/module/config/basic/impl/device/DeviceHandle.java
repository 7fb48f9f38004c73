package com.bridetra.metering.izar.module.config.basic.impl.device;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.common.ConfigurationSettingsAdv;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;

/**
 * Basic implementation of <code>IDeviceHandle</code>.
 */
public final class DeviceHandle implements IDeviceHandle {

    private final IDeviceModel deviceModel;
    private final IDeviceIdentification deviceIdentification;
    private final ParameterChangeDispatcher dispatcher;
    /**
     * Null until setConfigurationSettings is called; the only field that can change after
     * construction.
     */
    private ConfigurationSettingsAdv configurationSettings;

    /**
     * @param deviceModel The underlying runtime model.
     * @param deviceIdentification The current device instance.
     */
    public DeviceHandle(final IDeviceModel deviceModel,
                        final IDeviceIdentification deviceIdentification) {
        this.deviceModel = deviceModel;
        this.deviceIdentification = deviceIdentification;

        // Must come after deviceModel is assigned, because the dispatcher's constructor calls
        // getDeviceModel() on this handle to register itself before this constructor finishes.
        this.dispatcher = new ParameterChangeDispatcher(this);
    }

    /**
     * Get the runtime model handle.
     * 
     * @return The runtime back end.
     */
    public IDeviceModel getDeviceModel() {
        return deviceModel;
    }

    /**
     * @return The parameter-change dispatcher instance created for this handle.
     */
    public ParameterChangeDispatcher getDispatcher() {
        // The same instance for the whole life of the handle.
        return dispatcher;
    }

    @Override
    public IDeviceIdentification getDeviceIdentification() {
        return deviceIdentification;
    }

    /**
     * Get the config settings associated with the device helper instance.
     * 
     * @return Internal settings for identification.
     */
    public ConfigurationSettingsAdv getConfigurationSettings() {
        return configurationSettings;
    }

    /**
     * Set the config settings associated with the device helper instance.
     * 
     * @param configurationSettings Internal settings for identification.
     */
    public void setConfigurationSettings(final ConfigurationSettingsAdv configurationSettings) {
        this.configurationSettings = configurationSettings;
    }

    /**
     * Returns the creation item of the runtime data if it is a scan result.
     * 
     * @return The scan result, or null.
     */
    @Override
    public IScanResult getFoundDevice() {
        final IScanResult scanResult;
        final Object object;
        // instanceof is false for a null creation item, so that case also yields null.
        if ((object = deviceModel.getDeviceRuntimeData().getCreationItem()) instanceof IScanResult) {
            scanResult = (IScanResult) object;
        } else {
            scanResult = null;
        }
        return scanResult;
    }
}
