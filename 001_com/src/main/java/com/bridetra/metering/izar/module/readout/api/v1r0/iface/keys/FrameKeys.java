package com.bridetra.metering.izar.module.readout.api.v1r0.iface.keys;

/**
 * Util class for Strings which contain information about frame, e.g. frame counter.
 * 
 * 
 */

public final class FrameKeys
{

    /**
     * Key strings naming frame values; being private, only this class sees them.
     */
    private static String FRAME_COUNTER = "frameCounter";
    private static String FRAME_PORT    = "framePort";

}
