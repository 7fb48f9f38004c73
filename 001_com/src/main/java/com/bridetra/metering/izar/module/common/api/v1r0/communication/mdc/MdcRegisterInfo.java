/*
 * Holds one device's registration data as three plain strings with final getters and setters, and
 * is the element type of the list passed to registerDevices in the MDC application layer.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.communication.mdc;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public final class MdcRegisterInfo {
    /**
     * Each field stays null until its setter runs, and no setter checks or converts the value it
     * stores.
     */
    private String devEUI;
    private String devAddress;
    private String networkSessionKey;

    public final String getDevEUI() {
        return devEUI;
    }

    public final String getDevAddress() {
        return devAddress;
    }

    public final String getNetworkSessionKey() {
        return networkSessionKey;
    }

    public final void setDevEUI(String devEUI) {
        this.devEUI = devEUI;
    }

    public final void setDevAddress(String devAddress) {
        this.devAddress = devAddress;
    }

    public final void setNetworkSessionKey(String networkSessionKey) {
        this.networkSessionKey = networkSessionKey;
    }
}
