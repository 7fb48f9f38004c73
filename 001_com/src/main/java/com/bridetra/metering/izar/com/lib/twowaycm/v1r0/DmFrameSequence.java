package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Frame Sequence
 *
 */
@Root(name = "DmFrameSequence")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = {"frame"}, attributes = {})
public class DmFrameSequence {

    /**
     * Elements
     */
    @ElementList(name = "frame", entry = "frame", inline = true, required = false)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private List<DmFrameData> frame;

    /**
     * Default no-arg constructor
     */
    public DmFrameSequence() {}

    /**
     * Get the {@link DmFrameData} property
     * @return list of {@link DmFrameData}
     */
    public List<DmFrameData> getFrame() {
        // Frames are optional here, unlike the required frames list in DmCTR. An empty sequence is
        // allowed.
        if (this.frame == null) {
            this.frame = new ArrayList<>();
        }
        return this.frame;
    }

    /**
     * Set the {@link DmFrameData} property
     * @param frame list of {@link DmFrameData}
     */
    public void setFrame(List<DmFrameData> frame) {
        // Stores the list as given. Null yields a new empty list on the next get.
        this.frame = frame;
    }
}
