/*
 * Maps an int to a header type by direct lookup in a fixed table of the constants NONE, RSVD, SHRT
 * and LONG; the table is the class's only state.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumMBusHeaderType;

/**
 * Lookup table of the M-Bus header type for each of the 256 byte values.
 */
@ApiBeanMarker
public final class HeadInterpreterHelper {

    /**
     * Private, so this class of static members is never instantiated.
     */
    private HeadInterpreterHelper() {
    }

    /**
     * The position of each entry is its lookup key, so inserting or removing an entry shifts every
     * later mapping.
     */
    private static final EnumMBusHeaderType[] WIRELESS_HEADER_TYPE = {EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE,
            EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE,
            EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE,
            EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE,
            EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE,
            EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE,
            EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE,
            EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE,
            EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE,
            EnumMBusHeaderType.NONE, EnumMBusHeaderType.LONG, EnumMBusHeaderType.NONE, EnumMBusHeaderType.LONG,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.SHRT, EnumMBusHeaderType.LONG, EnumMBusHeaderType.NONE, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.LONG, EnumMBusHeaderType.LONG, EnumMBusHeaderType.SHRT,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.LONG, EnumMBusHeaderType.SHRT,
            EnumMBusHeaderType.NONE, EnumMBusHeaderType.SHRT, EnumMBusHeaderType.LONG, EnumMBusHeaderType.NONE,
            EnumMBusHeaderType.SHRT, EnumMBusHeaderType.LONG, EnumMBusHeaderType.LONG, EnumMBusHeaderType.LONG,
            EnumMBusHeaderType.SHRT, EnumMBusHeaderType.LONG, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE,
            EnumMBusHeaderType.LONG, EnumMBusHeaderType.LONG, EnumMBusHeaderType.SHRT, EnumMBusHeaderType.LONG,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE,
            EnumMBusHeaderType.SHRT, EnumMBusHeaderType.SHRT, EnumMBusHeaderType.LONG, EnumMBusHeaderType.SHRT,
            EnumMBusHeaderType.LONG, EnumMBusHeaderType.SHRT, EnumMBusHeaderType.LONG, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.NONE, EnumMBusHeaderType.LONG, EnumMBusHeaderType.LONG,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.NONE,
            EnumMBusHeaderType.SHRT, EnumMBusHeaderType.LONG, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.SHRT, EnumMBusHeaderType.LONG, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE,
            EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE,
            EnumMBusHeaderType.NONE, EnumMBusHeaderType.NONE, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.LONG, EnumMBusHeaderType.LONG, EnumMBusHeaderType.SHRT, EnumMBusHeaderType.LONG,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD,
            EnumMBusHeaderType.RSVD, EnumMBusHeaderType.RSVD};

    /**
     * Indexes the table with no range check, so a negative or too large argument throws
     * ArrayIndexOutOfBoundsException; a raw Java byte above 0x7F is negative and needs b & 0xFF
     * first.
     */
    public static EnumMBusHeaderType getMBusHeaderType(int rssi) {
        return WIRELESS_HEADER_TYPE[rssi];
    }
}
