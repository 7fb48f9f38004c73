/*
 * Names the standard device session steps: initializing, same-device and same-type checks, login,
 * the reads, alarm reset, writing the configuration, date sync and shutdown.
 */
package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumDeviceDefaultOperation {

	INITIALIZE,

	CHECK_FOR_SAME_DEVICE,

	CHECK_FOR_SAME_TYPE,

	LOGIN,

	READ_MEASUREMENT,

	READ_CONFIGURATION,

	READ_DEBUG_INFORMATION,

	RESET_ALARMS,

	WRITE_CONFIGURATION,

	SHUTDOWN,

	SYNC_DATE
}
