/*
 * Holds a one-byte primary address in a single-element array. That byte comes either straight from
 * the caller or parsed from characters 1 to 3 of a string.
 */
package com.bridetra.metering.izar.module.internal.readout.address.sensor;

import com.bridetra.metering.izar.module.internal.readout.address.EnumDmIdentificationAddressType;
import com.bridetra.metering.izar.module.internal.readout.address.SensorAddress;

/**
 * Primary address
 */
public final class PrimaryAddress extends SensorAddress {

/**********************************************************************************************************************
 * Instance members
 *********************************************************************************************************************/
    private final byte[] code = new byte[1];

/**********************************************************************************************************************
 * Constructors
 *********************************************************************************************************************/
    /**
     * Constructor
     *
     * @param type string whose characters 1 to 3 hold the address
     */
    private PrimaryAddress(final String type) {
        // The address type is always PRIMARY for this class.
        super(EnumDmIdentificationAddressType.PRIMARY);

        // Example: "Y012" parses to 12. "Yabc" throws NumberFormatException, and the address
        // becomes 0. A string shorter than four characters throws StringIndexOutOfBoundsException,
        // which is not caught. Values above 255 wrap in the cast, so "Y300" stores 44.
        try {
            // we parse the type string
            this.code[0] = (byte) Integer.parseInt(type.substring(1, 4));
        } catch (final NumberFormatException pException) {
            this.code[0] = 0;
        }
    }

    /**
     * Constructor
     *
     * @param type address
     */
    public PrimaryAddress(final byte type) {
        super(EnumDmIdentificationAddressType.PRIMARY);

        // The byte is stored as given, without any range check.
        this.code[0] = type;
    }

/**********************************************************************************************************************
 * Getters & setters
 *********************************************************************************************************************/
    public final byte getAddressType() {
        // The byte is signed, so an address of 200 is returned as -56. Mask it with 0xff to get
        // the unsigned value.
        return this.code[0];
    }

}
