package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * 4 value enum for bidirectional communication
 */
@ApiBeanMarker
public enum EnumBidiMode
{
    /**
     * Declared from EXTENDED_FAST down to NONE, and ordinal() follows this order.
     */
    EXTENDED_FAST, FAST, SLOW, NONE;
}
