package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Command Transaction List Response
 *
 */
@Root(name = "DmCTLRsp")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = {"transaction"}, attributes = {})
public class DmCTLRsp {

    /**
     * Elements
     */
    @ElementList(name = "transaction", entry = "transaction", inline = true, required = false)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private List<DmListedTransaction> transaction;

    /**
     * Default no-arg constructor
     */
    public DmCTLRsp() {}

    /**
     * Get the {@link DmListedTransaction} property
     * @return list of {@link DmListedTransaction}
     */
    public List<DmListedTransaction> getTransaction() {
        // Created on first read so callers can add entries without a null check. The same list
        // object is returned every time.
        if (transaction == null) {
            transaction = new ArrayList<>();
        }
        return this.transaction;
    }

    /**
     * Set the {@link DmListedTransaction} property
     * @param transaction list of {@link DmListedTransaction}
     */
    public void setTransaction(List<DmListedTransaction> transaction) {
        // Keeps the caller's list itself. A null here is replaced by a fresh empty list on the
        // next get.
        this.transaction = transaction;
    }
}
