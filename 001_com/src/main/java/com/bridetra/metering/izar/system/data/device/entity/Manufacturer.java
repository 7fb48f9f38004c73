/*
 * Immutable code and name pair read from a manufacturer element; DeviceLookup indexes names by
 * code.
 */
package com.bridetra.metering.izar.system.data.device.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A manufacturer: its code (M-Bus letters or IEEE OUI) and its name.
 */
@Root(name = "manufacturer")
public final class Manufacturer {

    @Attribute(name = "code")
    private final String code;

    @Attribute(name = "name")
    private final String name;

    /**
     * Simple XML sets the final fields through this constructor, matching each parameter
     * annotation to its required attribute.
     */
    public Manufacturer(@Attribute(name = "code") final String code, @Attribute(name = "name") final String name) {
        this.code = code;
        this.name = name;
    }

    public final String getCode() {
        return code;
    }

    public final String getName() {
        return name;
    }
}
