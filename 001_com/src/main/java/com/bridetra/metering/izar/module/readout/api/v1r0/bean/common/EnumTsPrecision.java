/*
 * Precision of a timestamp: date only, date with time, or time only.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumTsPrecision
{
    DATE,
    DATE_TIME,
    TIME;
}
