package com.evnevan.device.module.izar.rc.pulse.g4;

/**
 * Display-name keys of the g4 radio modules' selectable values; the constant name is the key.
 */
public enum EnumDisplayedNames {
    POSVAL_RADIO_ENHANCED_FRAME_TYPE_SHORT,
    POSVAL_RADIO_ENHANCED_FRAME_TYPE_LONG,
    POSVAL_RADIO_ENHANCED_FRAME_TYPE_VERY_LONG
}
