/*
 * Carries an image of a device as raw bytes; the array is stored and returned as given, without
 * copying.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public class DeviceViewDesc {

	private byte[] deviceImage;

	
	public byte[] getDeviceImage() {
		return deviceImage;
	}

	public void setDeviceImage(byte[] deviceImage) {
		this.deviceImage = deviceImage;
	}
}
