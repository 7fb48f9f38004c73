package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * 
 * IZAR parent DM PCPC toplevel down package.
 * Root element for IZAR two-way communication downstream messages.
 */
@Root(name = "pcpcDown")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = { "ctObject", "ctCancelReq", "ctListReq", "ctStateReq", "lurkRequest", "keepAliveRequest" }, attributes = { "version" })
public class PcpcDown {

    // Every child element is optional, and nothing here limits a message to one request. All
    // non-null ones are written, in the @Order sequence ctObject, ctCancelReq, ctListReq,
    // ctStateReq, lurkRequest, keepAliveRequest.
    @Element(name = "ctObject", required = false)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private DmCTO ctObject;

    @Element(name = "ctCancelReq", required = false)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private DmCTC ctCancelReq;

    @Element(name = "ctListReq", required = false)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private DmCTLReq ctListReq;

    @Element(name = "ctStateReq", required = false)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private DmCTSReq ctStateReq;

    // The element named lurkRequest wraps a DmPTLReq, whose entries appear inside it as inline
    // lurkEntry elements.
    @Element(name = "lurkRequest", required = false)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private DmPTLReq lurkRequest;

    // The XML uses the field-level name keepAliveRequest, not the DmPTDReq root name, so renaming
    // this annotation changes the wire format.
    @Element(name = "keepAliveRequest", required = false)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private DmPTDReq keepAliveRequest;

    // Optional version string. Null leaves it out, and no value is checked or defaulted here.
    @Attribute(name = "version", required = false)
    private String version;

    /**
     * Gets the CT request.
     * 
     * @return possible object is {@link DmCTO }
     */
    public DmCTO getCtObject() {
        // Returns null when the message carried no ctObject element. The other getters likewise
        // return null for absent elements.
        return ctObject;
    }

    /**
     * Sets the CT request.
     * 
     * @param value
     *            allowed object is {@link DmCTO }
     */
    public void setCtObject(DmCTO value) {
        this.ctObject = value;
    }

    /**
     * Gets the CT cancel request.
     * 
     * @return possible object is {@link DmCTC }
     */
    public DmCTC getCtCancelReq() {
        return ctCancelReq;
    }

    /**
     * Sets the CT cancel request.
     * 
     * @param value
     *            allowed object is {@link DmCTC }
     */
    public void setCtCancelReq(DmCTC value) {
        this.ctCancelReq = value;
    }

    /**
     * Gets the CT list request.
     * 
     * @return possible object is {@link DmCTLReq }
     */
    public DmCTLReq getCtListReq() {
        return ctListReq;
    }

    /**
     * Sets the CT list request.
     * 
     * @param value
     *            allowed object is {@link DmCTLReq }
     */
    public void setCtListReq(DmCTLReq value) {
        this.ctListReq = value;
    }

    /**
     * Gets the CT state request.
     * 
     * @return possible object is {@link DmCTSReq }
     */
    public DmCTSReq getCtStateReq() {
        return ctStateReq;
    }

    /**
     * Sets the CT state request.
     * 
     * @param value
     *            allowed object is {@link DmCTSReq }
     */
    public void setCtStateReq(DmCTSReq value) {
        this.ctStateReq = value;
    }

    /**
     * Gets the CT lurk request.
     * 
     * @return possible object is {@link DmPTLReq }
     */
    public DmPTLReq getLurkRequest() {
        return lurkRequest;
    }

    /**
     * Sets the CT lurk request.
     * 
     * @param value
     *            allowed object is {@link DmPTLReq }
     */
    public void setLurkRequest(DmPTLReq value) {
        this.lurkRequest = value;
    }

    /**
     * Gets the CT keep alive request.
     * 
     * @return possible object is {@link DmPTDReq }
     */
    public DmPTDReq getKeepAliveRequest() {
        return keepAliveRequest;
    }

    /**
     * Sets the CT keep alive request.
     * 
     * @param value
     *            allowed object is {@link DmPTDReq }
     */
    public void setKeepAliveRequest(DmPTDReq value) {
        this.keepAliveRequest = value;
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
