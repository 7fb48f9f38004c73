/*
 * Outcome codes carried by DmCTR's required result attribute. Simple XML writes and reads each
 * constant by its exact name, so renaming or removing a constant stops existing XML documents from
 * parsing. NOT_FINISHED_YET and NO_ERROR sit first, followed by the failure reasons.
 */
package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Command Transaction Result
 *
 */
@Root(name = "DmCommandTransactionResult")
@Namespace(reference = "http://www.bridetra-metering.com/")
public enum DmCommandTransactionResult {

    NOT_FINISHED_YET,
    NO_ERROR,
    ABORTED_BY_USER,
    OUTDATED_MESSAGE_COUNTER,
    PARSING_OF_COMMAND_FAILED,
    FRAGMENT_EXCEEDS_MTU,
    LIFETIME_EXCEEDED,
    SND_UD2_IS_FRAGMENT,
    BIDI_ACCESS_WINDOW_CLOSED,
    DATA_FLOW_CONTROL,
    APPLICATION_ERROR,
    BUSY_RETRIES_EXCEEDED,
    UNEXPECTED_ACCESS_COUNTER,
    PROTOCOL_VIOLATION,
    COMMAND_METER_LEFT_FAC,
    NACK_RECEIVED,
    COMMAND_SEQUENCES_OUTDATED;

    /**
     * Default no-arg constructor
     */
    DmCommandTransactionResult() {}
}
