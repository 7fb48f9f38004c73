package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Defines if scan timings are loaded from the lua configuration.
 */
@ApiBeanMarker
public enum EnumScanTimingSelection {
    /**
     * No lua string is attached, and reordering these constants changes their ordinal values.
     */
    SLOW, FAST, KEEP
}
