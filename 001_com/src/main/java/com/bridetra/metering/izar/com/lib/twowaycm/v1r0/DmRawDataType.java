package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * 
 * Possible types of snapshots.
 */
@Root(name = "DmRawDataType")
@Namespace(reference = "http://www.bridetra-metering.com/")
public enum DmRawDataType {

    /**
     * Snapshot of the meter is a meter reading snapshot
     */
    MRT,

    /**
     * Snapshot of the meter is a message of A channel
     */
    MRCA,

    /**
     * Snapshot of the meter is a message of B channel
     */
    MRCB,

    /**
     * Snapshot of the meter is a message of meter reading status snapshot
     */
    MRR4,

    /**
     * Snapshot of the meter is a message of meter reading status snapshot in a special format
     */
    MRR4P,

    /**
     * Snapshot of the meter is a message package
     */
    IM
}
