package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * 
 * Response delay mode of the request to the device.
 */
@Root(name = "DmResponseDelayMode")
@Namespace(reference = "http://www.bridetra-metering.com/")
public enum DmResponseDelayMode {

    /**
     * Response delay according to device specific configuration
     */
    NORMAL,

    /**
     * Minimum response delay supported by the device
     */
    FAST,

    /**
     * Copy mode providing the shortest possible latency but no guarantee to cover all meters in the network at a time
     */
    COPY
}
