package com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * The optical head type enumeration
 */
@ApiBeanMarker
public enum EnumOpticalHead {
    /** The blue tooth used */
    BLUETOOTH,

    /** The serial based head used */
    SERIAL;
}
