package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Command Sequence
 *
 */
@Root(name = "DmCommandSequence")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = {"command"}, attributes = {"startEnd", "startFrom"})
public class DmCommandSequence {

    /**
     * Elements
     */
    @ElementList(name = "command", entry = "command", inline = true, required = true)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private List<DmCommandData> command;

    /**
     * Attributes
     */
    @Attribute(required = false, name = "startEnd")
    private Integer startEnd;
    // startEnd and startFrom are optional boxed integers: absent means null, not zero, and no
    // range is checked here.
    @Attribute(required = false, name = "startFrom")
    private Integer startFrom;

    /**
     * Default no-arg constructor
     */
    public DmCommandSequence() {}

    /**
     * Get the {@link DmCommandData} property
     * @return list of {@link DmCommandData}
     */
    public List<DmCommandData> getCommand() {
        // Created on first read so commands can be appended directly. The same list is returned on
        // every call.
        if (this.command == null) {
            this.command = new ArrayList<>();
        }
        return this.command;
    }

    /**
     * Set the {@link DmCommandData} property
     * @param command list of {@link DmCommandData}
     */
    public void setCommand(List<DmCommandData> command) {
        // Keeps the caller's list. Null resets it to a fresh empty list on the next get.
        this.command = command;
    }

    /**
     * Get the startEnd parameter
     * @return startEnd
     */
    public Integer getStartEnd() {
        return this.startEnd;
    }

    /**
     * Set the startEnd parameter
     * @param startEnd integer
     */
    public void setStartEnd(Integer startEnd) {
        this.startEnd = startEnd;
    }

    /**
     * Get the startFrom parameter
     * @return startFrom
     */
    public Integer getStartFrom() {
        return this.startFrom;
    }

    /**
     * Set the startFrom parameter
     * @param startFrom integer
     */
    public void setStartFrom(Integer startFrom) {
        this.startFrom = startFrom;
    }
}
