/*
 * Base class that keeps the device model for an operation in one field.
 */
package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;

/**
 * Abstract device default operation implementation
 */
public abstract class AbstractDeviceDefaultOperation implements IDeviceDefaultOperation {

    /**
     * Null until setDeviceModel is called.
     */
    private IDeviceModel deviceModel;

    @Override
    public IDeviceModel getDeviceModel() {
        return deviceModel;
    }

    @Override
    public void setDeviceModel(IDeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }
}
