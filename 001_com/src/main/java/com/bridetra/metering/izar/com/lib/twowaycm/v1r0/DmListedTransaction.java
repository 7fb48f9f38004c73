package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Listed transaction entry for CT List Response.
 */
@Root(name = "DmListedTransaction")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = {}, attributes = { "validityTime", "meterAddress", "transactionId", "rfAdaptorAddress",
        "progress" })
public class DmListedTransaction {

    // Required: reading XML without validityTime fails, and writing fails when this is null. The
    // time is kept as the string that was sent and is never parsed.
    @Attribute(name = "validityTime", required = true)
    private String validityTime;

    // Required like validityTime, so a null meter address makes writing fail.
    @Attribute(name = "meterAddress", required = true)
    private String meterAddress;

    // Optional: an entry without transactionId reads with this field null, and a null value leaves
    // the attribute out when written.
    @Attribute(name = "transactionId", required = false)
    private String transactionId;

    // Optional: stays null when no RFA address was sent, and null leaves the attribute out.
    @Attribute(name = "rfAdaptorAddress", required = false)
    private String rfAdaptorAddress;

    // Required: a missing progress attribute makes reading fail, and a null value makes writing
    // fail.
    @Attribute(name = "progress", required = true)
    private DmCommandTransactionStatus progress;

    /**
     * Gets the validity time of the listed transaction in UTC format. The validity time represents the time of the 
	 * last actution on the entry in UTC. This could be a new entry a status change or an entry that hasn’t been 
	 * modified for a longer period of time. The value of this attribute is given by the PCPC ESI since the clocks 
	 * in the RFA or corresponding meters might differ from the clock of the PCPC.
     * 
     * @return possible object is {@link String }
     */
    public String getValidityTime() {
        // Returns the stored string without parsing it; callers must interpret the UTC format
        // themselves.
        return validityTime;
    }

    /**
     * Sets the value of the validityTime property, representing the time of the last actution on the entry in UTC.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setValidityTime(String value) {
        this.validityTime = value;
    }

    /**
     * Gets the value of the meterAddress property, representing the address of the meter.
     * 
     * @return possible object is {@link String }
     */
    public String getMeterAddress() {
        return meterAddress;
    }

    /**
     * Sets the value of the meterAddress property, representing the address of the meter.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setMeterAddress(String value) {
        this.meterAddress = value;
    }

    /**
     * Gets the value of the transactionId property, representing the transactionId of the requested transmission.
     * 
     * @return possible object is {@link String }
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Sets the value of the transactionId property, representing the transactionId of the requested transmission.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setTransactionId(String value) {
        this.transactionId = value;
    }

    /**
     * Gets the value of the rfAdaptorAddress property, representing the rfAdaptorAddress when an RFA was used to transmit the ESI frame.
     * 
     * @return possible object is {@link String }
     */
    public String getRfAdaptorAddress() {
        return rfAdaptorAddress;
    }

    /**
     * Sets the value of the rfAdaptorAddress property, representing the rfAdaptorAddress when an RFA was used to transmit the ESI frame.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setRfAdaptorAddress(String value) {
        this.rfAdaptorAddress = value;
    }

    /**
     * Gets the value of the progress property, representing the current command transaction status.
     * 
     * @return possible object is {@link DmCommandTransactionStatus }
     */
    public DmCommandTransactionStatus getProgress() {
        return progress;
    }

    /**
     * Sets the value of the progress property, representing the current command transaction status.
     * 
     * @param value
     *            allowed object is {@link DmCommandTransactionStatus }
     */
    public void setProgress(DmCommandTransactionStatus value) {
        this.progress = value;
    }
}
