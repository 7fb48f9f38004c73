package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * 
 * Information on the current underlying radio technology
 */
@Root(name = "DmRadioInformation")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = {}, attributes = { "extensionBlockInterval", "type", "rtuSize", "mId", "coreFrameHandling",
        "crystalTolerance" })
public class DmRadioInformation {

    // Optional: null leaves the attribute out. Attributes are written in the @Order sequence, with
    // this one first.
    @Attribute(name = "extensionBlockInterval", required = false)
    private DmExtensionBlockInterval extensionBlockInterval;

    // Optional, left null when the attribute is absent.
    @Attribute(name = "type", required = false)
    private DmDownLinkRadioType type;

    // Typed Long, but the documented range is 1 to 240. Nothing here rejects values outside it,
    // such as 0 or 241.
    @Attribute(name = "rtuSize", required = false)
    private Long rtuSize;

    // This is the only required attribute of this element: reading fails without it, and writing
    // fails when it is null. It is a Long here, while DmRxFrame uses Integer for its mId.
    @Attribute(name = "mId", required = true)
    private Long mId;

    // Optional, left null when the attribute is absent.
    @Attribute(name = "coreFrameHandling", required = false)
    private DmCoreFrameHandling coreFrameHandling;

    // Optional, left null when the attribute is absent.
    @Attribute(name = "crystalTolerance", required = false)
    private DmCrystalTolerance crystalTolerance;

    /**
     * Gets the extsensionBlockInterval of the radio technology
     * 
     * @return possible object is {@link DmExtensionBlockInterval }
     */
    public DmExtensionBlockInterval getExtensionBlockInterval() {
        return extensionBlockInterval;
    }

    /**
     * Sets the extsensionBlockInterval of the radio technology
     * 
     * @param value
     *            allowed object is {@link DmExtensionBlockInterval }
     */
    public void setExtensionBlockInterval(DmExtensionBlockInterval value) {
        this.extensionBlockInterval = value;
    }

    /**
     * Gets the type of the communication closing
     * 
     * @return possible object is {@link DmDownLinkRadioType }
     */
    public DmDownLinkRadioType getType() {
        return type;
    }

    /**
     * Sets the type of the communication closing
     * 
     * @param value
     *            allowed object is {@link DmDownLinkRadioType }
     */
    public void setType(DmDownLinkRadioType value) {
        this.type = value;
    }

    /**
     * Gets the rtuSize of the communication path, values in the range from 1 to 240.
     * 
     * @return possible object is {@link Long }
     */
    public Long getRtuSize() {
        return rtuSize;
    }

    /**
     * Sets the rtuSize of the communication path, values in the range from 1 to 240.
     * 
     * @param value
     *            allowed object is {@link Long }
     */
    public void setRtuSize(Long value) {
        this.rtuSize = value;
    }

    /**
     * Gets the mId radio technology specific.
     * 
     * @return possible object is {@link Long }
     */
    public Long getMId() {
        return mId;
    }

    /**
     * Sets the mId radio technology specific.
     * 
     * @param value
     *            allowed object is {@link Long }
     */
    public void setMId(Long value) {
        this.mId = value;
    }

    /**
     * Gets the coreFrameHandling of the communication frame.
     * 
     * @return possible object is {@link DmCoreFrameHandling }
     */
    public DmCoreFrameHandling getCoreFrameHandling() {
        return coreFrameHandling;
    }

    /**
     * Sets the coreFrameHandling of the communication frame.
     * 
     * @param value
     *            allowed object is {@link DmCoreFrameHandling }
     */
    public void setCoreFrameHandling(DmCoreFrameHandling value) {
        this.coreFrameHandling = value;
    }

    /**
     * Gets the crystalTolerance sets how much drift the meters and concentrators in the network has.
     * 
     * @return possible object is {@link DmCrystalTolerance }
     */
    public DmCrystalTolerance getCrystalTolerance() {
        return crystalTolerance;
    }

    /**
     * Sets the crystalTolerance sets how much drift the meters and concentrators in the network has.
     * 
     * @param value
     *            allowed object is {@link DmCrystalTolerance }
     */
    public void setCrystalTolerance(DmCrystalTolerance value) {
        this.crystalTolerance = value;
    }
}
