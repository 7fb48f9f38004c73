/*
 * Two-valued setting, ONCE or TWICE, that Simple XML maps to and from its constant name; it has no
 * fields or behaviour.
 */
package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Core Frame Handling
 *
 */
@Root(name = "DmCoreFrameHandling")
@Namespace(reference = "http://www.bridetra-metering.com/")
public enum DmCoreFrameHandling {

    ONCE, TWICE;

    /**
     * Default no-arg constructor
     */
    DmCoreFrameHandling() {}

}
