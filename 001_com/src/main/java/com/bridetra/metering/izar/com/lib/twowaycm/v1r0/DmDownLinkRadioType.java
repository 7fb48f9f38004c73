/*
 * Three radio choices, C2, LRM and AUTO; Simple XML converts each one to and from its constant
 * name in attribute text.
 */
package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Down Link Radio Type
 *
 */
@Root(name = "DmDownLinkRadioType")
@Namespace(reference = "http://www.bridetra-metering.com/")
public enum DmDownLinkRadioType {

    C2,
    LRM,
    AUTO;

    /**
     * Default no-arg constructor
     */
    DmDownLinkRadioType() {}

}
