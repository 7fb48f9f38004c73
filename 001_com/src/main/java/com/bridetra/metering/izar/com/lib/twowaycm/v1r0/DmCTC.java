package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Attribute;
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
     * Attributes
     */
    @Attribute(required = true, name = "transactionId")
    private String transactionId;

    /**
     * Default no-arg constructor
     */
    public DmCTC() {}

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
}
