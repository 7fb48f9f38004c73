package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumDataType
{
    /**
     * NUMBER holds identifiers such as serial numbers, unlike QUANTITY.
     */
    QUANTITY, STRING,
    /**
     * numbers such as serial numbers
     */
    NUMBER, DATE,
    /**
     * no data
     */
    NONE;
}
