package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * 
 * Uplink: Received meter frame message
 */
@Root(name = "DmRxFrame")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = {}, attributes = { "ts", "t", "rssi", "snr", "mId" })
public class DmRxFrame {

    // Holds the raw frame data as element text. It is optional, so a frame element without content
    // leaves this null.
    @Text(required = false)
    private String value;

    // Required timestamp, kept unparsed, so this class never checks the pattern given in the
    // setter docs.
    @Attribute(name = "ts", required = true)
    private String ts;

    // Required. Although the docs name IM as the only current value, any DmRawDataType constant is
    // accepted and is written by its constant name.
    @Attribute(name = "t", required = true)
    private DmRawDataType t;

    // A Double, so an absent attribute reads as null rather than 0.0. The docs limit it to ESI
    // test mode.
    @Attribute(name = "rssi", required = false)
    private Double rssi;

    // Like rssi: null when absent, and written only when set.
    @Attribute(name = "snr", required = false)
    private Double snr;

    // Optional Integer, while DmRadioInformation uses Long for mId.
    @Attribute(name = "mId", required = false)
    private Integer mId;

    /**
     * Gets the value of the meter raw data frame.
     * 
     * @return possible object is {@link String }
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the meter raw data frame.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the point in time when the frame was received by the first ESI in test mode only.
     * 
     * @return possible object is {@link String }
     */
    public String getTs() {
        return ts;
    }

    /**
     * Sets the point in time when the frame was received by the first ESI in test mode only.
     * 
     * Validation regex state the string is formatted like this: \d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2}(\.\d{3})?Z?
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setTs(String value) {
        this.ts = value;
    }

    /**
     * Gets the currently only possible value is "IM" to indicate a message package instead of a snapshot.
     * 
     * @return possible object is {@link DmRawDataType }
     */
    public DmRawDataType getT() {
        return t;
    }

    /**
     * Sets the currently only possible value is "IM" to indicate a message package instead of a snapshot.
     * 
     * @param value
     *            allowed object is {@link DmRawDataType }
     */
    public void setT(DmRawDataType value) {
        this.t = value;
    }

    /**
     * Gets the rssi is only available in ESI test mode.
     * 
     * @return possible object is {@link Double }
     */
    public Double getRssi() {
        return rssi;
    }

    /**
     * Sets the rssi is only available in ESI test mode.
     * 
     * @param value
     *            allowed object is {@link Double }
     */
    public void setRssi(Double value) {
        this.rssi = value;
    }

    /**
     * Gets the snr is only available in ESI test mode.
     * 
     * @return possible object is {@link Double }
     */
    public Double getSnr() {
        return snr;
    }

    /**
     * Sets the snr is only available in ESI test mode.
     * 
     * @param value
     *            allowed object is {@link Double }
     */
    public void setSnr(Double value) {
        this.snr = value;
    }

    /**
     * Gets the value of the mId property.
     * 
     * @return possible object is {@link Integer }
     */
    public Integer getMId() {
        return mId;
    }

    /**
     * Sets the value of the mId property.
     * 
     * @param value
     *            allowed object is {@link Integer }
     */
    public void setMId(Integer value) {
        this.mId = value;
    }
}
