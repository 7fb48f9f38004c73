package com.bridetra.metering.izar.module.internal.protocol.mbus;

/**
 * The enumeration of header types.
 */
public enum EnumHeaderType {

    /** No header. */
    NONE,
    /** Short header. */
    SHORT,
    /** Long header. */
    LONG
}
