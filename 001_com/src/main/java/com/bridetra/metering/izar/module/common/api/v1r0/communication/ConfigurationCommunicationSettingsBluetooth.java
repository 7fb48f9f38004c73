package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Configuration for the bluetooth settings
 *
 */
@ApiBeanMarker
public final class ConfigurationCommunicationSettingsBluetooth {
    /**
     * The connected bluetooth device address
     */
    private String address = "";

    /**
     * One of the execution action lists loaded at application startup
     */
    private String openActionList = "";

    /**
     * Default constructor
     */
    public ConfigurationCommunicationSettingsBluetooth() {
        // Both strings start empty rather than null, so the getters of a default object return
        // empty text.
        super();
    }

    /**
     * Copy constructor
     *
     * @param orig Object to copy
     */
    public ConfigurationCommunicationSettingsBluetooth(final ConfigurationCommunicationSettingsBluetooth orig) {
        super();

        // A null original leaves both fields as empty strings.
        if (orig == null) {
            return;
        }
        // Strings are immutable, so sharing the references gives a copy that cannot change the
        // original.
        this.address = orig.address;
        this.openActionList = orig.openActionList;
    }

    /**
     * One of the execution action lists loaded at application startup
     *
     * @return The execution action list
     */
    public final String getOpenActionList() {
        return this.openActionList;
    }

    /**
     * One of the execution action lists loaded at application startup
     *
     * @param openActionList The execution action list
     */
    public final void setOpenActionList(final String openActionList) {
        this.openActionList = openActionList;
    }

    /**
     * The connected bluetooth device address
     *
     * @return The connected bluetooth device address
     */
    public final String getAddress() {
        return this.address;
    }

    /**
     * Sets the connected bluetooth device address
     *
     * @param address The connected bluetooth device address
     */
    public final void setAddress(final String address) {
        // Null is accepted and stored, and toString then writes 'null'.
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

        // Only the address is written; the open action list never appears in this text.
        builder.append("Address=").append(this.address).append('\n');

        return builder.toString();
    }

}
