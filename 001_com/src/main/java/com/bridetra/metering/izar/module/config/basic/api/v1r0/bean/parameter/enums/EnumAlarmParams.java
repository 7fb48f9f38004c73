/*
 * Names the parameters of the ALARM group; each constant reports that fixed group and its own
 * constant name.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;

@ApiBeanMarker
public enum EnumAlarmParams implements IParameter {
    /**
     * Many conditions come as a set of constants: LEAK has DURATION, ENABLED, HISTORIC_ENABLED and
     * two THRESHOLD constants, while REVERSEFLOW has no DURATION constant.
     */
    HOLD_TIME,
    BATTERY_LOW_DETECTION_ENABLED,
    LEAK_DETECTION_DURATION,
    LEAK_DETECTION_ENABLED,
    LEAK_DETECTION_HISTORIC_ENABLED,
    LEAK_THRESHOLD_TIME,
    LEAK_THRESHOLD_VALUE,
    METER_BLOCKED_DETECTION_DURATION,
    METER_BLOCKED_DETECTION_ENABLED,
    METER_BLOCKED_DETECTION_HISTORIC_ENABLED,
    OVERFLOW_DETECTION_DURATION,
    OVERFLOW_DETECTION_ENABLED,
    OVERFLOW_DETECTION_HISTORIC_ENABLED,
    OVERFLOW_THRESHOLD_VALUE,
    REVERSEFLOW_DETECTION_ENABLED,
    REVERSEFLOW_DETECTION_HISTORIC_ENABLED,
    REVERSEFLOW_THRESHOLD_VALUE,
    UNDERFLOW_DETECTION_DURATION,
    UNDERFLOW_DETECTION_ENABLED,
    UNDERFLOW_DETECTION_HISTORIC_ENABLED,
    UNDERFLOW_THRESHOLD_VALUE,
    SENSOR_FRAUD_DETECTION_ENABLED,
    SENSOR_FRAUD_HISTORIC_DETECTION_ENABLED,
    AIR_IN_PIPE_DETECTION_ENABLED,
    LOW_TEMPERATURE_DETECTION_ENABLED,
    UNCLIP_DETECTION,
    UNCLIP_HISTORIC_DETECTION;

    @Override
    public final String getGroupName() {
        // Fixed for every constant, so grouping by this string puts all of these in one bucket.
        return "ALARM";
    }

    @Override
    public final String getName() {
        // Returns the declared spelling, so renaming a constant changes the name callers see.
        return name();
    }
}
