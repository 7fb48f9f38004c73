package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Command Transaction Status Response
 *
 */
@Root(name = "DmCTSRsp")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = {},
        attributes = {"transactionId", "progress"})
public class DmCTSRsp {

    /**
     * Attributes
     */
    @Attribute(required = true, name = "transactionId")
    private String transactionId;
    // Both attributes are required. progress must be one of the DmCommandTransactionStatus
    // constant names.
    @Attribute(required = true, name = "progress")
    private DmCommandTransactionStatus progress;

    /**
     * Default no-arg constructor
     */
    public DmCTSRsp() {}

    /**
     * Get the transactionId parameter
     * @return transactionId
     */
    public String getTransactionId() {
        return this.transactionId;
    }

    /**
     * Set the transactionId parameter
     * @param transactionId id of the transaction
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Get the progress parameter
     * @return {@link DmCommandTransactionStatus}
     */
    public DmCommandTransactionStatus getProgress() {
        return this.progress;
    }

    /**
     * Set the progress parameter
     * @param progress {@link DmCommandTransactionStatus}
     */
    public void setProgress(DmCommandTransactionStatus progress) {
        // Null is accepted by the setter but makes the required attribute fail when written.
        this.progress = progress;
    }
}
