package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * 
 * Priority of the request to the device.
 */
@Root(name = "DmPriority")
@Namespace(reference = "http://www.bridetra-metering.com/")
public enum DmPriority {

    /**
     * Request to be answered according to queueing rules depending on the response delay mode.
     */
    NORMAL,

    /**
     * Request to be inserted into the sending queue before all normal requests. Answer will be provided with minimum latency.
     */
    HIGH
}
