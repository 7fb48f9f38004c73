/*
 * Direction of a frame for DmFrameData's optional direction attribute; UNSET, RX or TX appear in
 * the XML by name.
 */
package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Direction
 *
 */
@Root(name = "DmDirection")
@Namespace(reference = "http://www.bridetra-metering.com/")
public enum DmDirection {

    UNSET, RX, TX;

    /**
     * Default no-arg constructor
     */
    DmDirection() {}
}
