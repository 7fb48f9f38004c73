/*
 * Mutable holder for what is known about one center device. It stores the device id, MAC address,
 * memory and maintenance-mode flags, M-Bus baud rate, firmware and an Fcb. No value is validated,
 * and each getter returns the stored reference as is.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;

@ApiBeanMarker public final class MBusCenterDevice {
    private Identifiable deviceId;
    private String macAddress;
    /**
     * Starts as a fresh Fcb, so inc() works before any setFcb. getFcb returns this same instance,
     * so toggling through the getter changes this device's state. setFcb shares the caller's
     * object instead of copying it.
     */
    private Fcb fcb = new Fcb();

    private boolean memory;

    private boolean maintenanceModeActive;

    /**
     * Stays 0 until setMBusBaudrate is called; the class supplies no default rate.
     */
    private int mBusBaudrate;
    
    private String firmware;


    public final Identifiable getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(final Identifiable deviceId) {
        this.deviceId = deviceId;
    }

    public final String getMacAddress() {
        return macAddress;
    }

    public final void setMacAddress(final String macAddress) {
        this.macAddress = macAddress;
    }

    public final Fcb getFcb() {
        return fcb;
    }

    public final void setFcb(final Fcb fcb) {
        this.fcb = fcb;
    }

    public final boolean isMemory() {
        return memory;
    }

    public final boolean isMaintenanceModeActive() {
        return maintenanceModeActive;
    }

    public final int getMBusBaudrate() {
        return mBusBaudrate;
    }

    public final void setMemory(final boolean memory) {
        this.memory = memory;
    }

    public final void setMaintenanceModeActive(final boolean maintenanceModeActive) {
        this.maintenanceModeActive = maintenanceModeActive;
    }

    public final void setMBusBaudrate(final int mBusBaudrate) {
        this.mBusBaudrate = mBusBaudrate;
    }

	public final String getFirmware() {
		return firmware;
	}

	public final void setFirmware(String firmware) {
		this.firmware = firmware;
	}
}
