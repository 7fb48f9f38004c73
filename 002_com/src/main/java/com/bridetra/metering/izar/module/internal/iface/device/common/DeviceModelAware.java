/*
 * Lets a component receive a DeviceModel through setDeviceModel, as part of the
 * DeviceModelComponent family.
 */
package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;

public interface DeviceModelAware extends DeviceModelComponent {

	public void setDeviceModel(DeviceModel deviceModel);
}
