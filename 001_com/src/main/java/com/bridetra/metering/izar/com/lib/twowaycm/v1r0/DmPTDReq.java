package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * 
 * Request to send a one way query to the meter to force a response from the meter.
 * This option is used to update the life presence with a keep alive message for a
 * duration (minimum 5min) to the ESI, if the meter is registered. Keep alive messages
 * are sent immediately after receiving of a meter frame and a repeat interval of 1 min.
 */
@Root(name = "DmPTDReq")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = {}, attributes = { "duration", "time", "mode", "mIdTx", "responseDelayMode" })
public class DmPTDReq {

    // The element text holds the meter address. It is optional, so a request with no text content
    // leaves this null.
    @Text(required = false)
    private String value;

    // Required, in minutes. The documented 5-minute minimum is not checked here: any Integer,
    // including 0 or a negative value, is stored and written as is.
    @Attribute(name = "duration", required = true)
    private Integer duration;

    // Required. It is kept as a plain string, so this class does not apply the timestamp pattern
    // given in the setter docs.
    @Attribute(name = "time", required = true)
    private String time;

    // Written as the enum constant name, for example "MRT". Renaming a DmRawDataType constant
    // changes the XML, and an unknown name makes reading fail.
    @Attribute(name = "mode", required = true)
    private DmRawDataType mode;

    // Optional, so null leaves the attribute out. DmPTLEntry, by contrast, requires mIdTx.
    @Attribute(name = "mIdTx", required = false)
    private Integer mIdTx;

    // Optional: null leaves the attribute out. Values are written by their constant name (NORMAL,
    // FAST, COPY).
    @Attribute(name = "responseDelayMode", required = false)
    private DmResponseDelayMode responseDelayMode;

    /**
     * Gets the value (MeterAddress) of the keep alive message request.
     * 
     * @return possible object is {@link String }
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value (MeterAddress) of the keep alive message request.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the duration of the keep alive message request in minutes
     * 
     * @return possible object is {@link Integer }
     */
    public Integer getDuration() {
        return duration;
    }

    /**
     * Sets the duration of the keep alive message request in minutes
     * 
     * @param value
     *            allowed object is {@link Integer }
     */
    public void setDuration(Integer value) {
        this.duration = value;
    }

    /**
     * Gets the point in time up to when snapshots remain do be delivered to the ESI in UTC.
     * 
     * @return possible object is {@link String }
     */
    public String getTime() {
        return time;
    }

    /**
     * Sets the point in time up to when snapshots remain do be delivered to the ESI in UTC.
     * 
     * Validation regex state the string is formatted like this: \d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2}(\.\d{3})?Z?
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setTime(String value) {
        this.time = value;
    }

    /**
     * Gets the value of the mode property.
     * 
     * @return possible object is {@link DmRawDataType }
     */
    public DmRawDataType getMode() {
        return mode;
    }

    /**
     * Sets the value of the mode property.
     * 
     * @param value
     *            allowed object is {@link DmRawDataType }
     */
    public void setMode(DmRawDataType value) {
        this.mode = value;
    }

    /**
     * Gets the mIdTx of the keep alive message request.
     * 
     * @return possible object is {@link Integer }
     */
    public Integer getMIdTx() {
        return mIdTx;
    }

    /**
     * Sets the mIdTx of the keep alive message request.
     * 
     * @param value
     *            allowed object is {@link Integer }
     */
    public void setMIdTx(Integer value) {
        this.mIdTx = value;
    }

    /**
     * Gets the value of the responseDelayMode prioperty.
     * 
     * @return possible object is {@link DmResponseDelayMode }
     */
    public DmResponseDelayMode getResponseDelayMode() {
        return responseDelayMode;
    }

    /**
     * Sets the value of the responseDelayMode prioperty.
     * 
     * @param value
     *            allowed object is {@link DmResponseDelayMode }
     */
    public void setResponseDelayMode(DmResponseDelayMode value) {
        this.responseDelayMode = value;
    }
}
