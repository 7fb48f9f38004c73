package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Command Transaction List Request
 *
 */
@Root(name = "DmCTLReq")
@Namespace(reference = "http://www.bridetra-metering.com/")
public class DmCTLReq {

    /**
     * Default no-arg constructor
     */
    public DmCTLReq() {}

}
