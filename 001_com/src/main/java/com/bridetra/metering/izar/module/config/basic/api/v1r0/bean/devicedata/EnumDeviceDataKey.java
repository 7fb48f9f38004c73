/*
 * Keys naming the identification values of a device; IDeviceIdentification looks up each one and
 * returns it as a String.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumDeviceDataKey {
    MANUFACTURER_HEX,
    MANUFACTURER_LETTERCODE,
    MANUFACTURER_NAME,
    GENERATION_HEX,
    DEVICE_NAME,
    DEVICE_TYPE_KEY,
    FIRMWARE,
    FIRMWARE_MAIN,
    FIRMWARE_SUB,
    FIRMWARE_PATCH,
    MEDIUM_HEX,
    MEDIUM_NAME,
    PRODUCTION_NUMBER,
    SERIAL_NUMBER,
    SPDE_ADDRESS;

}
