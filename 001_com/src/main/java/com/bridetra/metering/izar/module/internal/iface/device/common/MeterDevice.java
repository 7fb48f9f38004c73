package com.bridetra.metering.izar.module.internal.iface.device.common;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Storage class which holds information's about the energy meter behind a gateway.
 *
 */
@Data
@EqualsAndHashCode(of = "meterDeviceId")
public class MeterDevice {

    /** Meter ID */
    private String meterDeviceId;

    /** Gateway Id */
    private String gatewayDeviceId;

    /** Manufacturer ID */
    private String meterDeviceManu;

    /** Version of the meter device */
    private int meterDeviceVersion;
}
