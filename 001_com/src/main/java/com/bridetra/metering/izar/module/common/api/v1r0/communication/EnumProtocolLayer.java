package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Defines all possible protocol layers, also see {@link EnumPhysicalLayer}
 *
 */
@ApiBeanMarker
public enum EnumProtocolLayer {
    /**
     * Used for the most comunications
     */
    BTR("btr"),
    /**
     * Used for battery powered RDC/Motion
     */
    BTR_RDC_MOTION("btr-rdc-motion"),
    /**
     * Used for reading PRIOS without starting it
     */
    PRIOS("priosirda"),
    /**
     * Used for reading HYD groups with IRDA
     */
    HY_GROUP_IRDA("hyirda"),
    /**
     * Used for the meters communicating with M-Bus
     */
    MBUS("mbus"),
    /**
     * Used for the meters communicating via izar center
     */
    IZAR_CENTER("izarcenter"),

    /**
     * Used for TCP/IP modem communication
     */
    ASN1("asn1");

    /**
     * The string representation in the lua scripts
     */
    private final String luaString;

    /**
     * The constructor for enum, the given string chose the corresponding protocol name in the lua script
     *
     * @param luaString The corresponding protocol name in the lua script
     */
    private EnumProtocolLayer(final String luaString) {
        // Each constant has a distinct lua string, so the mapping could be reversed, but no lookup
        // method is defined here.
        this.luaString = luaString;
    }

    /**
     * Gets the string representation for the enum value in the lua script
     *
     * @return The lua name
     */
    public final String toLuaString() {
        // For example, IZAR_CENTER gives "izarcenter" and BTR_RDC_MOTION gives "btr-rdc-motion".
        return this.luaString;
    }

}
