/*
 * Binds each pulse-module setting to a dotted CATEGORY.NAME identifier string, which callers read
 * through getUniqueId as declared by IEnumParameters.
 */
package com.evnevan.device.module.izar.rc.pulse;

import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;

public enum EnumParameters implements IEnumParameters {
    /**
     * Identifiers are grouped by the prefix before the dot, for example TIME for date, time and
     * lifetime, and ALARM for the thresholds and durations below.
     */
    CURRENT_DATE("TIME.CURRENT_DATE"),
    CURRENT_TIME("TIME.CURRENT_TIME"),
    LIFETIME("TIME.LIFETIME"),
    METER_SERIAL_NUMBER("ADDRESS.RADIO_SERIAL_NUMBER"),
    SPDEADDRESS("ADDRESS.RADIO_SPDE"),
    METER_MEDIUM("ADDRESS.MEDIUM"),
    RADIO("RADIO.ENABLED"),
    HISTORY("RADIO.HISTORY_TRANSMISSION"),
    PULSEWEIGHT("PULSE.INPUT_1_PULSEWEIGHT"),
    PULSEWEIGHT_NUMERATOR("PULSE.INPUT_1_NUMERATOR"),
    PULSEWEIGHT_DENOMINATOR("PULSE.INPUT_1_DENOMINATOR"),
    DUEDATEREADINGINTERVAL("DUE_DATE.INTERVAL_1"),
    DUE_DATE("DUE_DATE.DATE_1"),
    DUE_DATE_WEEKDAY("DUE_DATE.WEEKDAY_1"),
    DUE_DATE_COUNT("DUE_DATE.VOLUME_VALUE_1_1"),
    ALARM_HOLD_TIME("ALARM.HOLD_TIME"),
    LEAK_DURATION("ALARM.LEAK_THRESHOLD_TIME"),
    LEAK_RATE("ALARM.LEAK_DETECTION_DURATION"),
    OVERFLOW_DURATION("ALARM.OVERFLOW_DETECTION_DURATION"),
    OVERFLOW_RATE("ALARM.OVERFLOW_THRESHOLD_VALUE"),
    UNDERFLOW_DURATION("ALARM.UNDERFLOW_DETECTION_DURATION"),
    UNDERFLOW_RATE("ALARM.UNDERFLOW_THRESHOLD_VALUE"),
    BLOCKED_DURATION("ALARM.METER_BLOCKED_DETECTION_DURATION"),
    BACKFLOW_RATE("ALARM.REVERSEFLOW_THRESHOLD_VALUE"),
    METER_COUNT("MEASUREMENT.VOLUME"),
    METER_UNIT("MEASUREMENT.VOLUME_UNIT");

    /**
     * Set once per constant by the constructor; the enum name itself, such as SPDEADDRESS, is
     * never what gets returned.
     */
    private final String uniqueId;

    EnumParameters(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Final, so a constant-specific body cannot return anything other than the constructor's
     * string.
     */
    @Override
    public final String getUniqueId() {
        return this.uniqueId;
    }

}
