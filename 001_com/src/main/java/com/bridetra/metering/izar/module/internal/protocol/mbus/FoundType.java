package com.bridetra.metering.izar.module.internal.protocol.mbus;

/**
 * Outcome that DiscoveryRegistry records for a probed secondary address.
 */
public enum FoundType {
    /** Exactly one device answered and was recorded. */
    FOUND,
    /** Several devices answered, the address pattern must be refined. */
    COLLISION,
    /** One device answered the select but its data could not be read. */
    ERROR_GET_STANDARD
}
