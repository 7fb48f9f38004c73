package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Type of M-BUS header of a message.
 */
@ApiBeanMarker
public enum EnumMBusHeaderType
{
    /**
     * reserved/unused
     */
    RSVD,
    /**
     * no header
     */
    NONE,
    /**
     * short header (C,A,CI)
     */
    SHRT,
    /**
     * long header (C,A,CI,ID,Man,Ver,Dev)
     */
    LONG;


}
