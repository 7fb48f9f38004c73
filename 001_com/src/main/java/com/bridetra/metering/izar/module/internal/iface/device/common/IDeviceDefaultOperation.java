package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;

/**
 * Device operation which has access to the device model it operates on.
 *
 */
public interface IDeviceDefaultOperation extends IDeviceOperation {

    /**
     * Implementations return the model most recently passed to setDeviceModel.
     */
    IDeviceModel getDeviceModel();

    void setDeviceModel(IDeviceModel deviceModel);
}
