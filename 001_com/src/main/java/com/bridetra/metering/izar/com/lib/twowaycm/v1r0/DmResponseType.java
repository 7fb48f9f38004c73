package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * 
 * Type of the uplink response message.
 */
@Root(name = "DmResponseType")
@Namespace(reference = "http://www.bridetra-metering.com/")
public enum DmResponseType {

    /**
     * Normal uplink message with one raw data message per radio frame.
     */
    NORMAL,

    /**
     * Extended uplink message with multiple raw data messages per radio frame.
     */
    EXTENDED
}
