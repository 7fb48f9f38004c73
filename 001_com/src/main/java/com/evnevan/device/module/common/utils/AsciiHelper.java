package com.evnevan.device.module.common.utils;

/**
 * Injectable object of the g4 radio modules for text held in RAM; the module's Bootstrap registers
 * it.
 */
public final class AsciiHelper {
}
