package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Defines if the process should be stopped under some conditions
 */
@ApiBeanMarker
public enum EnumStopOnSignalMode {
    /**
     * No lua string is attached; constants are known only by their Java name and order.
     */
    IGNORE, STOP_ON_SET, STOP_ON_UNSET
}
