package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;

/**
 * A handle is used to hold a device identification. The device identification and the scan result of the found
 * device can be retrieved.
 */
@ApiBeanMarker
public interface IDeviceHandle {

	/**
	 * The identification of the device this handle stands for.
	 */
	public IDeviceIdentification getDeviceIdentification();

	/**
	 * The scan result under which this device was found.
	 */
	public IScanResult getFoundDevice();
}
