package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * 
 * IZAR parent DM PCPC toplevel up package.
 * Root element for IZAR two-way communication upstream messages.
 */
@Root(name = "pcpcUp")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = { "meterData", "ctResponse", "ctListRsp", "ctStateRsp" }, attributes = { "version" })
public class PcpcUp {

    // All four payloads are optional and independent. A message with none of them reads as all
    // nulls, and any non-null ones are written in the order meterData, ctResponse, ctListRsp,
    // ctStateRsp.
    @Element(name = "meterData", required = false)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private DmRxFrame meterData;

    // Optional: null when no ctResponse element was present.
    @Element(name = "ctResponse", required = false)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private DmCTR ctResponse;

    // Optional: null when no ctListRsp element was present.
    @Element(name = "ctListRsp", required = false)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private DmCTLRsp ctListRsp;

    // Optional: null when no ctStateRsp element was present.
    @Element(name = "ctStateRsp", required = false)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private DmCTSRsp ctStateRsp;

    // Optional version string. Null leaves the attribute out, and nothing here checks its value.
    @Attribute(name = "version", required = false)
    private String version;

    /**
     * Gets the data frame sent by the meter.
     * 
     * @return possible object is {@link DmRxFrame }
     */
    public DmRxFrame getMeterData() {
        // Returns null when the message carried no meterData element, so callers must test before
        // reading the frame.
        return meterData;
    }

    /**
     * Sets the data frame sent by the meter.
     * 
     * @param value
     *            allowed object is {@link DmRxFrame }
     */
    public void setMeterData(DmRxFrame value) {
        this.meterData = value;
    }

    /**
     * Gets the transaction response.
     * 
     * @return possible object is {@link DmCTR }
     */
    public DmCTR getCtResponse() {
        return ctResponse;
    }

    /**
     * Sets the transaction response.
     * 
     * @param value
     *            allowed object is {@link DmCTR }
     */
    public void setCtResponse(DmCTR value) {
        this.ctResponse = value;
    }

    /**
     * Gets the transaction list.
     * 
     * @return possible object is {@link DmCTLRsp }
     */
    public DmCTLRsp getCtListRsp() {
        return ctListRsp;
    }

    /**
     * Sets the transaction list.
     * 
     * @param value
     *            allowed object is {@link DmCTLRsp }
     */
    public void setCtListRsp(DmCTLRsp value) {
        this.ctListRsp = value;
    }

    /**
     * Gets the transaction state response.
     * 
     * @return possible object is {@link DmCTSRsp }
     */
    public DmCTSRsp getCtStateRsp() {
        return ctStateRsp;
    }

    /**
     * Sets the transaction state response.
     * 
     * @param value
     *            allowed object is {@link DmCTSRsp }
     */
    public void setCtStateRsp(DmCTSRsp value) {
        this.ctStateRsp = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return possible object is {@link String }
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setVersion(String value) {
        this.version = value;
    }
}
