package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * 
 * Result of a request to the ESI transmission scheduler.
 */
@Root(name = "DmTransmissionSchedulerResult")
@Namespace(reference = "http://www.bridetra-metering.com/")
public enum DmTransmissionSchedulerResult {

    /**
     * Request was not accepted by the ESI
     */
    ERROR,

    /**
     * Request was accepted by the ESI but some of the requested properties are part of a future standard and currently not supported.
     */
    WARNING,

    /**
     * Request was successfully accepted by the ESI
     */
    SUCCESS
}
