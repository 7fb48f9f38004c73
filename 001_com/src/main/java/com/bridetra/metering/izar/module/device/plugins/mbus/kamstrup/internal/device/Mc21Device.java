package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.device;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IMBusDevicePluginSPI;

/**
 * This class represents kamstrup devices of type mc21.
 */
public class Mc21Device extends AbstractRearrangingDevice {

    /** Device name (or acronym) */
    private static String deviceName = "MC21";

    /** Type code */
    private static byte typeCode = (byte) 0x1B;

    /**
     * Kamstrup device filter for mc21.
     */
    public static final IMBusDevicePluginSPI.DeviceFilterMBus FILTER =
            new IMBusDevicePluginSPI.DeviceFilterMBus(
                    new HexString(MANUFACTURER_CODE),
                    new HexString(new byte[] { typeCode }),
                    new HexString(new byte[] { (byte) 0x16 }));
}
