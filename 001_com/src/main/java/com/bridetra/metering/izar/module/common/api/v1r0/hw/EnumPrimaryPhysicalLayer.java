package com.bridetra.metering.izar.module.common.api.v1r0.hw;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * The enum Primary Physical Layer. The primary modules can be connected either over Bluetooth, Serial Port or Ethernet and
 * potentially over USB.
 *
 */
@ApiBeanMarker
public enum EnumPrimaryPhysicalLayer {
    /** Serial Port */
    SERIAL,
    /** Bluetooth wireless Port */
    BT,
    /** Ethernet Port */
    ETHERNET,
    /** USB Port */
    USB;
}
