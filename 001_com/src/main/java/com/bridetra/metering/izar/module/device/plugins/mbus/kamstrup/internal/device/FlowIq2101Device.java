/*
 * Defines the FLOWIQ 2101 variant. It inherits all MC21 behaviour, meaning status-byte error
 * decoding and history rearranging, and adds only its own M-Bus filter.
 */
package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.device;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IMBusDevicePluginSPI;

/**
 * This class represents kamstrup devices of type FLOWIQ 2101.
 */
public final class FlowIq2101Device extends Mc21Device {

    private static String deviceName2 = "FLOWIQ 2101";

    /**
     * This version byte goes into FILTER2 in place of MC21's 0x1B; the manufacturer code and
     * device type 0x16 stay the same.
     */
    private static byte typeCode2 = (byte) 0x1F;

    /**
     * Kamstrup device filter for flowiq_2101.
     */
    public static final IMBusDevicePluginSPI.DeviceFilterMBus FILTER2 =
            new IMBusDevicePluginSPI.DeviceFilterMBus(
                    new HexString(MANUFACTURER_CODE),
                    new HexString(new byte[] { typeCode2 }),
                    new HexString(new byte[] { (byte) 0x16 }));
}
