/*
 * Error flags reported by a device. Seven of them come in pairs with a *_HIST variant that is
 * marked historic through the boolean constructor; every flag built with the no-argument
 * constructor is not historic.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumErrorFlag
{
    LEAKAGE,
    LEAKAGE_HIST(true),
    MANIPULATION,
    MANIPULATION_HIST(true),
    UNCLIPPED,
    UNCLIPPED_HIST(true),
    BLOCKED,
    BLOCKED_HIST(true),
    UNDERFLOW,
    UNDERFLOW_HIST(true),
    OVERFLOW,
    OVERFLOW_HIST(true),
    BACKFLOW,
    BACKFLOW_HIST(true),
    MINOR_SW, MAIN_SW,
    MINOR_HW,
    MAIN_HW,
    TEMP_SENSOR,
    COMMUNICATION,
    BATTERY,
    APPLICATION_ERROR,
    UNKNOWN;

    private final boolean historic;

    private EnumErrorFlag()
    {
        historic = false;
    }

    private EnumErrorFlag(boolean isHistoric)
    {
        historic = isHistoric;
    }

    public final boolean isHistoric()
    {
        return historic;
    }

    /**
     * Creates a EnumErrorFlag from the given string in a not CaseSensitve way.
     */
    public static EnumErrorFlag getFromCode(String code)
    {
        // Unmatched or null codes yield UNKNOWN, since equalsIgnoreCase(null) is false. For
        // example, "backflow_hist" gives BACKFLOW_HIST and "leak" gives UNKNOWN.
        EnumErrorFlag flag = UNKNOWN;
        for (EnumErrorFlag item : values())
        {
            if (item.name().equalsIgnoreCase(code))
            {
                flag = item;
                break;
            }
        }

        return flag;
    }
}
