/*
 * Progress values for DmCTSRsp's required progress attribute; each constant's name is the exact
 * text that the XML must contain.
 */
package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Command Transaction Status
 *
 */
@Root(name = "DmCommandTransactionStatus")
@Namespace(reference = "http://www.bridetra-metering.com/")
public enum DmCommandTransactionStatus {

    UNKNOWN, PENDING, ACTIVE, HANDSHAKE, DONE;

    /**
     * Default no-arg constructor
     */
    DmCommandTransactionStatus() {}
}
