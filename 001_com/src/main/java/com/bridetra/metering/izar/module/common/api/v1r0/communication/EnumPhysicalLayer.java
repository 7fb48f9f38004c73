package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Defines all possible physical layer protocols, also see {@link EnumProtocolLayer}
 *
 */
@ApiBeanMarker
public enum EnumPhysicalLayer {
    /**
     * The physical layer protocol for Bluetooth
     */
    BLUETOOTH("btspp"),
    /**
     * The physical layer protocol for USB
     */
    USB("usbhid"),
    /**
     * The physical layer protocol for NFC
     */
    NFC("nfc"),
    /**
     * The physical layer protocol for ethernet
     */
    ETHERNET("tcpip"),
    /**
     * The physical layer protocol for serial
     */
    SERIAL("com"),

    /**
     * The physical layer protocol for the serial modem
     */
    SERIAL_MODEM("com");

    /**
     * Gets the enum value by its name, ignoring case
     *
     * @param name the enum name to analyze
     * @return the matching enum value, BLUETOOTH if none matches
     */
    public static EnumPhysicalLayer getFromCode(final String name) {
        // The lookup uses the constant name, not the lua string, so SERIAL and SERIAL_MODEM stay
        // distinct although both map to "com".
        EnumPhysicalLayer elem = BLUETOOTH;
        for (final EnumPhysicalLayer item : EnumPhysicalLayer.values()) {
            // A null or unknown name matches nothing, and the result falls back to BLUETOOTH
            // instead of null.
            if (item.name().equalsIgnoreCase(name)) {
                elem = item;
                break;
            }
        }
        return elem;
    }

    /**
     * The string representation in the lua scripts
     */
    private final String luaString;

    /**
     * The constructor for enum, the given string chose the corresponding protocol name in the lua script
     *
     * @param luaString The corresponding protocol name in the lua script
     */
    private EnumPhysicalLayer(final String luaString) {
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

    /**
     * Always returns an empty text
     */
    @Override
    public final String toString() {
        // name() is unaffected by this override, so getFromCode(item.name()) still returns the
        // same constant.
        return "";
    }

}
