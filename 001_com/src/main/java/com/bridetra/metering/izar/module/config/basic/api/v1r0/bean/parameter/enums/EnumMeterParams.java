/*
 * Names the parameters of the METER group; each constant returns that group and its declared
 * constant name.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;

@ApiBeanMarker
public enum EnumMeterParams implements IParameter {
    QP,
    PROTECTION_LEVEL,
    HARDWARE_VARIANT,
    DEVICE_SPECIFIC_FIRMWARE_VERSION,
    HARDWARE_VERSION,
    READOUT_INTERVAL,
    CONNECTED_METER,
    KAMSTRUP_PROG_ID;

    @Override
    public final String getGroupName() {
        return "METER";
    }

    @Override
    public final String getName() {
        // Uses name(), so QP reports "QP" and every name stays exactly as declared.
        return name();
    }
}
