package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Configuration for the ethernet settings
 *
 */
@ApiBeanMarker
public final class ConfigurationCommunicationSettingsEthernet {

    /**
     * The connected tcp/ip server device address, use e.g. '192.168.0.160'
     */
    private String address;

    /**
     * The port of the connected tcp/ip server
     */
    private int port = 10001;

    /**
     * Default constructor
     */
    public ConfigurationCommunicationSettingsEthernet() {
        // The address starts as null, unlike the empty strings of the Bluetooth settings, and the
        // port starts at 10001.
        super();
    }

    /**
     * Copy constructor
     *
     * @param orig Object to copy
     */
    public ConfigurationCommunicationSettingsEthernet(final ConfigurationCommunicationSettingsEthernet orig) {
        super();

        // A null original keeps a null address and port 10001.
        if (orig == null) {
            return;
        }
        // Strings are immutable, so sharing the reference keeps the copy independent.
        this.address = orig.address;
        this.port = orig.port;
    }

    /**
     * Gets the connected tcp/ip server device address, use e.g. '192.168.0.160'
     *
     * @return The connected tcp/ip server device address, use e.g. '192.168.0.160'
     */
    public final String getAddress() {
        return this.address;
    }

    /**
     * Gets the connected tcp/ip server device port, use e.g. '10001'
     *
     * @return The connected tcp/ip server device port, use e.g. '10001'
     */
    public final int getPort() {
        return this.port;
    }

    /**
     * Sets the connected tcp/ip device address, use e.g. '192.168.0.160'
     *
     * @param address The connected tcp/ip server device address, use e.g. '192.168.0.160'
     */
    public final void setAddress(final String address) {
        this.address = address;
    }

    /**
     * Sets the connected tcp/ip server device port, use e.g. '10001'
     *
     * @param port The connected tcp/ip server device port, use e.g. '10001'
     */
    public final void setPort(final int port) {
        // No range check: values outside 0 to 65535 are stored as given.
        this.port = port;
    }

    /**
     * Gets a string which contains representation to all instance variables in human readable format
     *
     * @return A string which contains representation to all instance variables in human readable format
     */
    @Override
    public final String toString() {

        final StringBuilder builder = new StringBuilder();

        // A missing address is written as 'null'.
        builder.append("Address=").append(this.address).append('\n');
        builder.append("Port=").append(this.port).append('\n');

        return builder.toString();
    }
}
