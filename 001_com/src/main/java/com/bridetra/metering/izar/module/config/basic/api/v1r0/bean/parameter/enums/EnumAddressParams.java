/*
 * Names the parameters of the ADDRESS group; each constant reports that group and its own declared
 * name.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;

/**
 * Configuration parameters grouped ADDRESS.
 */
@ApiBeanMarker
public enum EnumAddressParams implements IParameter {
    RADIO_SERIAL_NUMBER, RADIO_SPDE, OWNERSHIP_NUMBER, OWNERSHIP_NUMBER_TYPE, OWNERSHIP_NUMBER_CODING, MBUS_PRIMARY_1, MBUS_PRIMARY_2, MBUS_SECONDARY, MEDIUM;

    @Override
    public final String getGroupName() {
        return "ADDRESS";
    }

    @Override
    public final String getName() {
        // MEDIUM here and MEDIUM in EnumMeasurementParams both return "MEDIUM", so only the group
        // name tells them apart.
        return name();
    }
}
