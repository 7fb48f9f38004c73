package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * 
 * Adds a query to the PCPC ESI to monitor if a meter is transmitting.
 * Every time a meter is received the corresponding lurking query is executed
 * and the corresponding registration is sent to the PCPC.
 */
@Root(name = "DmPTLEntry")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = {}, attributes = { "meterAddress", "duration", "rfAdaptorAddress", "mIdTx", "responseDelayMode" })
public class DmPTLEntry {

    // Required: an entry without meterAddress fails to read, and a null value fails to write.
    @Attribute(name = "meterAddress", required = true)
    private String meterAddress;

    // Required, in minutes. The setter does not enforce the 5-minute minimum given in its docs, so
    // 0 or 4 is stored unchanged.
    @Attribute(name = "duration", required = true)
    private Integer duration;

    // Optional: null leaves the attribute out of the written entry.
    @Attribute(name = "rfAdaptorAddress", required = false)
    private String rfAdaptorAddress;

    // Required here, unlike mIdTx in DmPTDReq, so a lurk entry without it fails to read.
    @Attribute(name = "mIdTx", required = true)
    private Integer mIdTx;

    // Optional. Values are written by their constant name (NORMAL, FAST, COPY), so renaming a
    // constant changes the XML.
    @Attribute(name = "responseDelayMode", required = false)
    private DmResponseDelayMode responseDelayMode;

    /**
     * Gets the meterAddress.
     * @return Meter address
     */
    public String getMeterAddress() {
        return meterAddress;
    }

    /**
     * Sets the meterAddress.
     * @param value Meter address
     */
    public void setMeterAddress(String value) {
        this.meterAddress = value;
    }

    /**
     * Gets duration in minutes of the lurking query. Minimum is 5 minutes.
     * @return Duration in minutes
     */
    public Integer getDuration() {
        return duration;
    }

    /**
     * Sets duration in minutes of the lurking query. Minimum is 5 minutes.
     * @param value Duration in minutes
     */
    public void setDuration(Integer value) {
        this.duration = value;
    }

    /**
     * Gets the Wireless MBUS address of the indirectly coupled meters.
     * @return Wireless MBUS address
     */
    public String getRfAdaptorAddress() {
        return rfAdaptorAddress;
    }

    /**
     * Sets the Wireless MBUS address of the indirectly coupled meters.
     * @param value Wireless MBUS address
     */
    public void setRfAdaptorAddress(String value) {
        this.rfAdaptorAddress = value;
    }

    /**
     * Gets the id of the transmission.
     * @return mIdTx
     */
    public Integer getMIdTx() {
        return mIdTx;
    }

    /**
     * Sets the id of the transmission.
     * @param value mIdTx
     */
    public void setMIdTx(Integer value) {
        this.mIdTx = value;
    }

    /**
     * Gets the priority of the response.
     * @return Response delay mode
     */
    public DmResponseDelayMode getResponseDelayMode() {
        return responseDelayMode;
    }

    /**
     * Sets the priority of the response.
     * @param value Response delay mode
     */
    public void setResponseDelayMode(DmResponseDelayMode value) {
        this.responseDelayMode = value;
    }
}
