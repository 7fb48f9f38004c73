/*
 * Severity level attached to a device error, ranging from informational through system error to
 * alarm.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumSeverity
{
    /**
     * eher informativer Charakter
     */
    INFO,
    /**
     * Systemfehler
     */
    ERROR,
    /**
     * Alarm
     */
    ALARM;

}
