/*
 * Message kinds that type both DmCommandData, where the attribute is required, and DmFrameData,
 * where it is optional; the XML holds the constant names.
 */
package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Down Link Message Type
 *
 */
@Root(name = "DmDownLinkMessageType")
@Namespace(reference = "http://www.bridetra-metering.com/")
public enum DmDownLinkMessageType {

    UNKNOWN, SND_NKE, SND_UD, SND_UD2, SND_UD3, REQ_UD1, REQ_UD2, ACK, NACK, CNF_IR, SND_NR,
    SND_IR, ACC_NR, ACC_DMD, RSP_UD;

    /**
     * Default no-arg constructor
     */
    DmDownLinkMessageType() {}
}
