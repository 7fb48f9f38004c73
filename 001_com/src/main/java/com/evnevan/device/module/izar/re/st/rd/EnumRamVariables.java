/*
 * Lists the RAM variables of the sensor module; the id of each constant is the name that
 * IRamData's annotations resolve to a RAM position, so an id must match the model file exactly,
 * spaces and case included.
 */
package com.evnevan.device.module.izar.re.st.rd;

import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;

/**
 * The RAM variables of the sensor module. Each id is the name of its RAM position in the module's
 * model file.
 */
public enum EnumRamVariables implements IEnumParameters {
    CURRENT_DATE("Current Date"),
    /**
     * Time of day is split into minutes and hours, which SimpleRawValues reads and writes together
     * as one TimePoint.
     */
    CURRENT_TIME_MINUTES("Current Time Minutes"),
    CURRENT_TIME_HOURS("Current Time Hours"),
    CURRENT_TEMPERATURE("Current Temperature"),
    AVERAGE_TEMPERATURE("Average Temperature"),
    MIN_TEMPERATURE("Min Temperature"),
    MAX_TEMPERATURE("Max Temperature"),
    SENSOR_ALARM("Sensor Alarm"),
    ALARM_REQUEST_RANDOMIZE_GEN_REPETITION_PERIOD("Alarm Request Randomize Gen Repetition Period"),
    REMAINING_LIFETIME_DAYS("Remaining Lifetime Days"),
    IC("Ic"),
    IV("Iv"),
    QN("Qn"),
    QL("Ql"),
    S_BATTERY_DATA("S Battery Data"),
    STOC_DELAY("STOC Delay"),
    /**
     * USER_PASS and RF_KEY have only setters in IRamData, so through it they are written but not
     * read back.
     */
    USER_PASS("User Pass"),
    RF_KEY("RF Key");

    private final String uniqueId;

    EnumRamVariables(final String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public final String getUniqueId() {
        return uniqueId;
    }
}
