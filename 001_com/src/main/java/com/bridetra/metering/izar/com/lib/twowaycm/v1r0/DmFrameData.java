package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Frame Data
 *
 */
@Root(name = "DmFrameData")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = {}, attributes = {"time", "direction", "rssi", "snr", "mId", "type", "repeated", "schedState"})
public class DmFrameData {

    /**
     * Elements
     */
    @Text(required = false)
    private String value;

    /**
     * Attributes
     */
    @Attribute(required = true, name = "time")
    private String time;
    // Only time is required. Every other attribute, and the text body, may be absent and then
    // reads as null.
    @Attribute(required = false, name = "direction")
    private DmDirection direction;
    // rssi and snr are boxed so a missing reading stays null rather than becoming 0.0.
    @Attribute(required = false, name = "rssi")
    private Double rssi;
    @Attribute(required = false, name = "snr")
    private Double snr;
    // mId is boxed as well. No range is checked here.
    @Attribute(required = false, name = "mId")
    private Integer mId;
    @Attribute(required = false, name = "type")
    private DmDownLinkMessageType type;
    @Attribute(required = false, name = "repeated")
    private DmFrameRepeated repeated;
    @Attribute(required = false, name = "schedState")
    private DmTransmissionSchedulerResult schedState;

    /**
     * Default no-arg constructor
     */
    public DmFrameData() {}

    /**
     * Get value property
     * @return value
     */
    public String getValue() {
        // May be null, since the text body of a frame is optional.
        return this.value;
    }

    /**
     * Set value property
     * @param value data string
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Get time parameter
     * @return time
     */
    public String getTime() {
        return this.time;
    }

    /**
     * Set time parameter
     * @param time time
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Get direction parameter
     * @return {@link DmDirection}
     */
    public DmDirection getDirection() {
        return this.direction;
    }

    /**
     * Set direction parameter
     * @param direction {@link DmDirection}
     */
    public void setDirection(DmDirection direction) {
        this.direction = direction;
    }

    /**
     * Get rssi parameter
     * @return rssi
     */
    public Double getRssi() {
        return this.rssi;
    }

    /**
     * Set RSSI parameter
     * @param rssi decimal
     */
    public void setRssi(Double rssi) {
        this.rssi = rssi;
    }

    /**
     * Get signal to noise ratio
     * @return snr
     */
    public Double getSnr() {
        return this.snr;
    }

    /**
     * Set signal to noise ratio
     * @param snr decimal
     */
    public void setSnr(Double snr) {
        this.snr = snr;
    }

    /**
     * Get mId property
     * @return mId
     */
    public Integer getMId() {
        // The XML name comes from the field annotation, not from the MId spelling of these
        // accessors.
        return this.mId;
    }

    /**
     * Set mId property
     * @param mId integer
     */
    public void setMId(Integer mId) {
        this.mId = mId;
    }

    /**
     * Get type property
     * @return {@link DmDownLinkMessageType}
     */
    public DmDownLinkMessageType getType() {
        return this.type;
    }

    /**
     * Set type property
     * @param type {@link DmDownLinkMessageType}
     */
    public void setType(DmDownLinkMessageType type) {
        this.type = type;
    }

    /**
     * Get repeated property
     * @return {@link DmFrameRepeated}
     */
    public DmFrameRepeated getRepeated() {
        return this.repeated;
    }

    /**
     * Set repeated property
     * @param repeated {@link DmFrameRepeated}
     */
    public void setRepeated(DmFrameRepeated repeated) {
        this.repeated = repeated;
    }

    /**
     * Get schedState property
     * @return {@link DmTransmissionSchedulerResult}
     */
    public DmTransmissionSchedulerResult getSchedState() {
        return this.schedState;
    }

    /**
     * Set schedState property
     * @param schedState {@link DmTransmissionSchedulerResult}
     */
    public void setSchedState(DmTransmissionSchedulerResult schedState) {
        this.schedState = schedState;
    }
}
