package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Defines all possible communication layers
 */
@ApiBeanMarker
public enum EnumCommunicationLayer {

    /**
     * No communication layer
     */
    NONE("none"),
    /**
     * Used for wired optical communication with TECHEM devices
     */
    TECHEM("techem"),
    /**
     * Used for wired optical communication
     */
    WIRED_OPTO_HEAD("wbtoh"),

    /**
     * Used for modem communication
     */
    MODEM("modem"),

    /**
     * Used for hyd opto head communication
     */
    HYD_OPTO_HEAD("hybtoh");

    /**
     * Gets the enum wrapper around the lua String
     *
     * @param luaString the lua string to analyze
     * @return the enum wrapper around the lua String, null if none matches
     */
    public static EnumCommunicationLayer getFromCode(final String luaString) {
        // Matching is case-insensitive on the lua string, not on the constant name. For example,
        // "WBTOH" gives WIRED_OPTO_HEAD, while "WIRED_OPTO_HEAD" gives null.
        EnumCommunicationLayer elem = null;
        for (final EnumCommunicationLayer item : EnumCommunicationLayer.values()) {
            // A null argument never matches, since equalsIgnoreCase returns false for null, so the
            // result is null rather than NONE.
            if (item.luaString.equalsIgnoreCase(luaString)) {
                elem = item;
                break;
            }
        }
        // Callers must handle null, which is distinct from NONE.
        return elem;
    }

    /**
     * The string representation in the lua scripts
     */
    private final String luaString;

    /**
     * Creates the enum value with its string representation in the lua script
     *
     * @param luaString The lua name
     */
    private EnumCommunicationLayer(final String luaString) {
        this.luaString = luaString;
    }

    /**
     * Gets the string representation for the enum value in the lua script
     *
     * @return The lua name
     */
    public final String toLuaString() {
        return this.luaString;
    }
}
