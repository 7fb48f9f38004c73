/*
 * Base description for LoRa frames that names the metadata keys for device address, EUI, RSSI and
 * SNR, and leaves the device EUI, device address and manufacturer code to subclasses.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EUI64;

@ApiBeanMarker
public abstract class AbstractFrameDescLora extends AbstractFrameDesc {

    /**
     * Addr parameter name for device model
     */
    public static final String METADATA_DEVICE_ADDR = "addr";

    /**
     * Eui parameter name for device model.
     */
    public static final String METADATA_DEVICE_EUI = "eui";

    public static final String METADATA_RSSI = "rssi";

    public static final String METADATA_SNR = "snr";

    abstract public EUI64 getDevEui();

    abstract public HexString getDeviceAddr();

    abstract public String getManufacturerCode();

    @Override
    public String toString() {
        EUI64 devEui = getDevEui();
        HexString deviceAddr = getDeviceAddr();
        // A missing identifier prints as "null", the address is rendered with ':' between its
        // bytes, and the shared frame text is nested inside the braces.
        return "{ type=FrameDescLora" +
                ", devEui= " + (devEui == null ? null : devEui.getUid()) +
                ", devAddr= " + (deviceAddr == null ? null : deviceAddr.getHumanReadableString(':')) +
                ", " + super.toString() + " }";
    }
}
