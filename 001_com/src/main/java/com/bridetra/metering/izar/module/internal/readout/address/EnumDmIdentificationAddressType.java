package com.bridetra.metering.izar.module.internal.readout.address;

import java.util.HashMap;
import java.util.Map;

/**
 * Types of address codes.
 * Each type has a defined String identifier which is used to define the public unique Id.
 */
public enum EnumDmIdentificationAddressType{

    /**
     * String is used as unique id
     */
    STRING(0,""),
    /**
     * The primary address is used as a base to generate the unique Id out of the other data.
     */
    PRIMARY(1,"Y"),
    /**
     * The fabrication address is used as unique Id.
     */
    FABRICATION(2,"F"),
    /**
     * M-Bus secondary address
     */
    MBUS(3,"U"),
    /**
     * SPDE Sappel address
     */
    SPDE(4,"P"),
    /**
     * Manual created address.
     */
    MANUAL(5,"X"),
    /**
     * DIN address.
     */
    DIN(6,"I"),
    /**
     * M-Bus manufacturer specific address.
     */
    MBUS_MANUFACTURER_SPECIFIC(7,"V"),
    /**
     * Raw Sappel address
     */
    RAW_SAPPEL(8,"R");

    private static final Map<Integer, EnumDmIdentificationAddressType>
            BY_CODE = new HashMap<Integer, EnumDmIdentificationAddressType>();
    private static final Map<String, EnumDmIdentificationAddressType>
            BY_SYMBOL = new HashMap<String, EnumDmIdentificationAddressType>();

    private final int code;
    private final String symbol;

    static {
        // Enum constants are built before this block runs, so values() is complete. The map fields
        // are declared above the block and must stay there, or they are still null here.
        for (final EnumDmIdentificationAddressType e : values()) {
            BY_CODE.put(e.getCode(), e);
            // Codes and symbols must be unique. A duplicate silently replaces the earlier constant
            // in its map.
            BY_SYMBOL.put(e.getSymbol(), e);
        }
    }

    /**
     * Constructor
     *
     * @param code identifying code
     * @param symbol public exposed symbol
     */
    EnumDmIdentificationAddressType(final int code, final String symbol) {
        this.code = code;
        this.symbol = symbol;
    }

    /**
     * Get static instance by code.
     *
     * @param code to create
     * @return static instance
     */
    private static EnumDmIdentificationAddressType fromCode(final int code) {
        // Returns null for a code no constant has.
        return BY_CODE.get(code);
    }

    /**
     * Get static instance by symbol.
     *
     * @param symbol to create
     * @return static instance
     */
    private static EnumDmIdentificationAddressType fromSymbol(final String symbol) {
        // Returns null for a symbol no constant has.
        return BY_SYMBOL.get(symbol);
    }

    /**
     * Getter for the code identifier.
     *
     * @return code
     */
    private int getCode() {
        return this.code;
    }

    /**
     * Getter for the public symbol.
     *
     * @return symbol
     */
    private String getSymbol() {
        return this.symbol;
    }
}
