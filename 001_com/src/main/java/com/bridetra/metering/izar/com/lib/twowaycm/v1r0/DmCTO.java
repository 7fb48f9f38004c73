package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Command Transmission Order
 */
@Root(name = "DmCTO")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = {"radioInformation", "sequences"},
        attributes = {"validityTime", "meterAddress", "responseType", "executionTime", "transactionId", "rfAdaptorAddress", "priority", "responseDelayMode"})
public class DmCTO {

    /**
     * Elements
     */
    @Element(required = true, name = "radioInformation")
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private DmRadioInformation radioInformation;
    // Both child elements are required. A document without either fails to read, and a null value
    // fails on write.
    @Element(required = true, name = "sequences")
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private DmCommandSequences sequences;

    /**
     * Attributes
     */
    @Attribute(required = true, name = "validityTime")
    private String validityTime;
    // validityTime, meterAddress and transactionId are required attributes. The times are kept as
    // raw strings and are not parsed or checked here.
    @Attribute(required = true, name = "meterAddress")
    private String meterAddress;
    // Optional attributes stay null when absent from the XML and are left out when written.
    @Attribute(required = false, name = "responseType")
    private DmResponseType responseType;
    // executionTime is a free string like validityTime. This class enforces no ordering between
    // the two.
    @Attribute(required = false, name = "executionTime")
    private String executionTime;
    @Attribute(required = true, name = "transactionId")
    private String transactionId;
    @Attribute(required = false, name = "rfAdaptorAddress")
    private String rfAdaptorAddress;
    // Enum attributes travel as the constant name, so renaming a constant in DmPriority or
    // DmResponseType changes what documents are accepted.
    @Attribute(required = false, name = "priority")
    private DmPriority priority;
    @Attribute(required = false, name = "responseDelayMode")
    private DmResponseDelayMode responseDelayMode;

    /**
     * Default no-arg constructor
     */
    public DmCTO() {}

    /**
     * Get the {@link DmRadioInformation} property
     * @return {@link DmRadioInformation}
     */
    public DmRadioInformation getRadioInformation() {
        return this.radioInformation;
    }

    /**
     * Set the {@link DmRadioInformation} property
     * @param radioInformation {@link DmRadioInformation}
     */
    public void setRadioInformation(DmRadioInformation radioInformation) {
        this.radioInformation = radioInformation;
    }

    /**
     * Get the {@link DmCommandSequences} property
     * @return {@link DmCommandSequences}
     */
    public DmCommandSequences getSequences() {
        return this.sequences;
    }

    /**
     * Set the {@link DmCommandSequences} property
     * @param sequences {@link DmCommandSequences}
     */
    public void setSequences(DmCommandSequences sequences) {
        this.sequences = sequences;
    }

    /**
     * Get the validityTime parameter
     * @return validityTime
     */
    public String getValidityTime() {
        return this.validityTime;
    }

    /**
     * Set the validityTime parameter
     * @param validityTime validity time
     */
    public void setValidityTime(String validityTime) {
        this.validityTime = validityTime;
    }

    /**
     * Get the meterAddress parameter
     * @return meterAddress
     */
    public String getMeterAddress() {
        return this.meterAddress;
    }

    /**
     * Set the meterAddress parameter
     * @param meterAddress meter address
     */
    public void setMeterAddress(String meterAddress) {
        // No format check on the address: whatever string is set is written as is.
        this.meterAddress = meterAddress;
    }

    /**
     * Get the responseType parameter
     * @return {@link DmResponseType}
     */
    public DmResponseType getResponseType() {
        return this.responseType;
    }

    /**
     * Set the responseType parameter
     * @param responseType {@link DmResponseType}
     */
    public void setResponseType(DmResponseType responseType) {
        this.responseType = responseType;
    }

    /**
     * Get the executionTime parameter
     * @return executionTime
     */
    public String getExecutionTime() {
        return this.executionTime;
    }

    /**
     * Set the executionTime parameter
     * @param executionTime execution time
     */
    public void setExecutionTime(String executionTime) {
        this.executionTime = executionTime;
    }

    /**
     * Get the transactionId parameter
     * @return transactionId
     */
    public String getTransactionId() {
        return this.transactionId;
    }

    /**
     * Set the transactionId parameter
     * @param transactionId string
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Get the rfAdaptorAddress parameter
     * @return rfAdaptorAddress
     */
    public String getRfAdaptorAddress() {
        return this.rfAdaptorAddress;
    }

    /**
     * Set the rfAdaptorAddress parameter
     * @param rfAdaptorAddress RF adaptor address
     */
    public void setRfAdaptorAddress(String rfAdaptorAddress) {
        this.rfAdaptorAddress = rfAdaptorAddress;
    }

    /**
     * Get the priority parameter
     * @return {@link DmPriority}
     */
    public DmPriority getPriority() {
        return this.priority;
    }

    /**
     * Set the priority parameter
     * @param priority {@link DmPriority}
     */
    public void setPriority(DmPriority priority) {
        this.priority = priority;
    }

    /**
     * Get the responseDelayMode parameter
     * @return {@link DmResponseDelayMode}
     */
    public DmResponseDelayMode getResponseDelayMode() {
        return this.responseDelayMode;
    }

    /**
     * Set the responseDelayMode parameter
     * @param responseDelayMode {@link DmResponseDelayMode}
     */
    public void setResponseDelayMode(DmResponseDelayMode responseDelayMode) {
        this.responseDelayMode = responseDelayMode;
    }
}
