/*
 * Keeps the DeviceModel passed to setDeviceModel in a field and returns it from getDeviceModel; it
 * stays null until the setter runs.
 */
package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;

public abstract class DeviceModelHolder implements DeviceModelAware {

	private DeviceModel deviceModel;

	public DeviceModel getDeviceModel() {
		return this.deviceModel;
	}

	@Override
	public void setDeviceModel(DeviceModel deviceModel) {
		this.deviceModel = deviceModel;
	}
}
