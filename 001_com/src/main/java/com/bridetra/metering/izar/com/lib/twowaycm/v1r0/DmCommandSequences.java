package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Command Sequences
 *
 */
@Root(name = "DmCommandSequences")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = {"sequence"}, attributes = {})
public class DmCommandSequences {

    /**
     * Elements
     */
    @ElementList(name = "sequence", entry = "sequence", inline = true, required = true)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private List<DmCommandSequence> sequence;

    /**
     * Default no-arg constructor
     */
    public DmCommandSequences() {}

    /**
     * Get the {@link DmCommandSequence} property
     * @return list of {@link DmCommandSequence}
     */
    public List<DmCommandSequence> getSequence() {
        // Created on first read so sequences can be appended without a null check. The field is
        // null until then.
        if (this.sequence == null) {
            this.sequence = new ArrayList<>();
        }
        return this.sequence;
    }

    /**
     * Set the {@link DmCommandSequence} property
     * @param sequence list of {@link DmCommandSequence}
     */
    public void setSequence(List<DmCommandSequence> sequence) {
        // Stores the list as given. Null yields a new empty list on the next get.
        this.sequence = sequence;
    }
}
