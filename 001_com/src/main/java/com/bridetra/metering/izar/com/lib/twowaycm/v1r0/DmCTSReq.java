package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Command Transaction Status Request
 *
 */
@Root(name = "DmCTSReq")
@Namespace(reference = "http://www.bridetra-metering.com/")
public class DmCTSReq {

    /**
     * Default no-arg constructor
     */
    public DmCTSReq() {}

}
