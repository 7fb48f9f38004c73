package com.bridetra.metering.izar.module.internal.protocol.mbus;

/**
 * Order in which DeviceSearch resolves the wildcard nibbles of a secondary address.
 */
public enum SearchDirection {
    /** From the most significant serial byte down. */
    FORWARD,
    /** From the least significant serial byte up. */
    REVERSE
}
