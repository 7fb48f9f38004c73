package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Command Transaction Cancel Request
 *
 */
@Root(name = "DmCTC")
@Namespace(reference = "http://www.bridetra-metering.com/")
public class DmCTC {

    /**
     * Default no-arg constructor
     */
    public DmCTC() {}

}
