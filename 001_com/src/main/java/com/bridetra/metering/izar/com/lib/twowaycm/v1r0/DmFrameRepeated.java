/*
 * Marks a DmFrameData as FRESH or SUBSEQUENT in its optional repeated attribute; the values travel
 * as constant names.
 */
package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Frame Repeated
 *
 */
@Root(name = "DmFrameRepeated")
@Namespace(reference = "http://www.bridetra-metering.com/")
public enum DmFrameRepeated {

    FRESH, SUBSEQUENT;

    /**
     * Default no-arg constructor
     */
    DmFrameRepeated() {}
}
