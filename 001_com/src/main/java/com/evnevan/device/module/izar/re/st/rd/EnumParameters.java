/*
 * Names the parameters of the sensor module; each constant keeps the GROUP.NAME id that
 * getUniqueId returns, and SimpleRawValues binds its date and time accessors to these constants by
 * annotation.
 */
package com.evnevan.device.module.izar.re.st.rd;

import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;

/**
 * The parameters of the sensor module, each with the id GROUP.NAME of its default parameter.
 */
public enum EnumParameters implements IEnumParameters {
    CURRENT_DATE("TIME.CURRENT_DATE"),
    /**
     * One time parameter, while the RAM keeps hours and minutes as two variables that
     * SimpleRawValues joins.
     */
    CURRENT_TIME("TIME.CURRENT_TIME"),
    LIFETIME("TIME.LIFETIME"),
    RADIO("RADIO.ENABLED"),
    CURRENT_TEMPERATURE("MEASUREMENT.TEMPERATURE_CELSIUS"),
    AVERAGE_TEMPERATURE("MEASUREMENT.TEMPERATURE_AVG"),
    MIN_TEMPERATURE("MEASUREMENT.TEMPERATURE_MIN"),
    MAX_TEMPERATURE("MEASUREMENT.TEMPERATURE_MAX");

    private final String uniqueId;

    EnumParameters(final String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public final String getUniqueId() {
        return uniqueId;
    }
}
