package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Configuration for the usb settings
 *
 */
@ApiBeanMarker
public final class ConfigurationCommunicationSettingsUsb {
    /**
     * The connected usb reader device address. 'jpsusb.1.0.u-boot.1'.
     */
    private String address;

    /**
     * Default constructor
     */
    public ConfigurationCommunicationSettingsUsb() {
        // The address starts as null, so toString writes 'Address=null' until one is set.
        super();
    }

    /**
     * Copy constructor
     *
     * @param orig Object to copy
     */
    public ConfigurationCommunicationSettingsUsb(final ConfigurationCommunicationSettingsUsb orig) {
        super();

        // A null original keeps the null address.
        if (orig == null) {
            return;
        }

        // Strings are immutable, so sharing the reference keeps the copy independent.
        this.address = orig.address;
    }

    /**
     * Gets the connected usb reader device address. 'jpsusb.1.0.u-boot.1'.
     *
     * @return The connected usb reader device address. 'jpsusb.1.0.u-boot.1'.
     */
    public final String getAddress() {
        return this.address;
    }

    /**
     * Sets the connected usb reader device address. 'jpsusb.1.0.u-boot.1'.
     *
     * @param address The connected usb reader device address. 'jpsusb.1.0.u-boot.1'.
     */
    public final void setAddress(final String address) {
        // The address format is not checked; any string or null is stored.
        this.address = address;
    }

    /**
     * Gets a string which contains representation to all instance variables in human readable format
     *
     * @return A string which contains representation to all instance variables in human readable format
     */
    @Override
    public final String toString() {

        final StringBuilder builder = new StringBuilder();

        builder.append("Address=").append(this.address).append('\n');

        return builder.toString();
    }
}
