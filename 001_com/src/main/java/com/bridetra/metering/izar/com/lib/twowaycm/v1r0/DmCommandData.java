package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Command Data
 *
 */
@Root(name = "DmCommandData")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = {}, attributes = "type")
public class DmCommandData {

    /**
     * Elements
     */
    @Text(required = true)
    private String value;

    /**
     * Attributes
     */
    @Attribute(required = true, name = "type")
    private DmDownLinkMessageType type;

    /**
     * Default no-arg constructor
     */
    public DmCommandData() {}

    /**
     * Get value property
     * @return value
     */
    public String getValue() {
        // The value is the element's text body. As a @Text class it may carry attributes but no
        // child elements.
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
        // type is required, so a command without a DmDownLinkMessageType cannot be written.
        this.type = type;
    }
}
