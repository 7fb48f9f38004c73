package com.evnevan.device.module.common.g4;

/**
 * Injectable object of the g4 radio modules for the full error state; the module's Bootstrap
 * registers it. The module reads the error state into the device status itself.
 */
public final class FullErrorStateMapper {
}
