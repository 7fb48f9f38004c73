package com.bridetra.metering.izar.modules.sensor.status.interpreter.control.mbus;

/**
 * Priority of a state group of the M-Bus status byte.
 */
public enum Priority {
    B,
    C,
    D,
    NO_PRIORITY
}
