package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * 
 * Request for monitor if the meter is transmitting
 */
@Root(name = "DmPTLReq")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = { "lurkEntry" }, attributes = {})
public class DmPTLReq {

    // The list is inline: each DmPTLEntry is written as a sibling lurkEntry element with no
    // wrapping element. A request with no entries leaves this field null.
    @ElementList(name = "lurkEntry", entry = "lurkEntry", inline = true, required = false)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private List<DmPTLEntry> lurkEntry;

    /**
     * Gets the lurkEntry list of the lurking queries.
     * @return Lurking queries
     */
    public List<DmPTLEntry> getLurkEntry() {
        // Lazy creation means callers never get null, even after setLurkEntry(null) or after
        // reading a request with no entries.
        if (lurkEntry == null) {
            lurkEntry = new ArrayList<DmPTLEntry>();
        }
        // Returns the live list, so adding to it changes what is serialized.
        return lurkEntry;
    }

    /**
     * Sets the lurkEntry list of the lurking queries.
     * @param value Lurking queries
     */
    public void setLurkEntry(List<DmPTLEntry> value) {
        this.lurkEntry = value;
    }

}
