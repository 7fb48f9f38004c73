/*
 * Read-only lookup of device identification strings by EnumDeviceDataKey, with contains to test
 * for a key before calling get.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public interface IDeviceIdentification {
	public String get(EnumDeviceDataKey key);

	public boolean contains(EnumDeviceDataKey key);

}
