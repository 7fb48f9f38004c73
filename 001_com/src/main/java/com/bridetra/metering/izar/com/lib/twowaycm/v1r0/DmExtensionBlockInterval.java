/*
 * LONG or SHORT interval setting, serialized by constant name, so the identifiers themselves are
 * part of the XML format.
 */
package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Extension Block Interval
 *
 */
@Root(name = "DmExtensionBlockInterval")
@Namespace(reference = "http://www.bridetra-metering.com/")
public enum DmExtensionBlockInterval {

    LONG, SHORT;

    /**
     * Default no-arg constructor
     */
    DmExtensionBlockInterval() {}
}
