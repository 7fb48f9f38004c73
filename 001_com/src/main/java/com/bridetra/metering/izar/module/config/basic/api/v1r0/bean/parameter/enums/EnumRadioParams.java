/*
 * Names the parameters of the RADIO group; each constant returns that group and its declared
 * constant name.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;

@ApiBeanMarker
public enum EnumRadioParams implements IParameter {
    ENABLED,
    STANDBY_MODE,
    HISTORY_TRANSMISSION,
    TRANSMISSION_OMS_SECURITY_PROFILE,
    /**
     * Mobile and fixed variants are separate constants, for both telegram content and telegram
     * length.
     */
    TELEGRAM_CONTENT_MOBILE,
    TELEGRAM_CONTENT_FIXED,
    TELEGRAM_LENGTH_MOBILE,
    TELEGRAM_LENGTH_FIXED;

    @Override
    public final String getGroupName() {
        return "RADIO";
    }

    @Override
    public final String getName() {
        return name();
    }
}
