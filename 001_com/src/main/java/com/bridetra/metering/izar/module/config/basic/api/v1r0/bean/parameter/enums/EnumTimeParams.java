/*
 * Names the parameters of the TIME group; each constant reports the group TIME and its constant
 * name, so CURRENT_DATE yields "CURRENT_DATE".
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;

@ApiBeanMarker
public enum EnumTimeParams implements IParameter {
    CURRENT_DATE,
    CURRENT_TIME,
    LIFETIME,
    BATTERY_CHANGE_DATE,
    ONTIME,
    ERRORTIME;

    @Override
    public final String getGroupName() {
        // Same string for all six constants.
        return "TIME";
    }

    @Override
    public final String getName() {
        return name();
    }
}
