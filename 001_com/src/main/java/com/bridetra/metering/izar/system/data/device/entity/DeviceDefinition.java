package com.bridetra.metering.izar.system.data.device.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One device type: found by manufacturer code and version (M-Bus address), or by supplier code
 * and meter type (PRIOS address). The key names the device; the alarm type names the sensor type
 * of the status mappings that describe its status bytes.
 */
@Root(name = "device")
public final class DeviceDefinition {

    @Attribute(name = "key")
    private String key;

    @Attribute(name = "manufacturer", required = false)
    private String manufacturer;

    /**
     * The version as hex digits, e.g. "3C" or "0x3C".
     */
    @Attribute(name = "version", required = false)
    private String version;

    @Attribute(name = "supplier", required = false)
    private String supplier;

    @Attribute(name = "meterType", required = false)
    private String meterType;

    @Attribute(name = "alarmType", required = false)
    private String alarmType;

    @Attribute(name = "generation", required = false)
    private String generation;

    public final String getKey() {
        return key;
    }

    public final String getManufacturer() {
        return manufacturer;
    }

    public final String getVersion() {
        return version;
    }

    public final String getSupplier() {
        return supplier;
    }

    public final String getMeterType() {
        return meterType;
    }

    public final String getAlarmType() {
        return alarmType;
    }

    public final String getGeneration() {
        return generation;
    }
}
