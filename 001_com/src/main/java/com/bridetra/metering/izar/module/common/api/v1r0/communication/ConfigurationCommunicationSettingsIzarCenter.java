package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Configuration for the izar center settings
 *
 */
@ApiBeanMarker
public final class ConfigurationCommunicationSettingsIzarCenter {

    /**
     * The baudrate to set in MBusConfigObj
     */
    private int mbusBaudrate;

    /**
     * If parameter MBusBaudrate has to affected to the MBusObject
     */
    private boolean setMBusBaudrate;

    /**
     * The user name to set in MBusConfigObj
     */
    private String mbusUser = "0";

    /**
     * The password to set in MBusConfigObj
     */
    private String mbusPassword = "0";

    /**
     * Default constructor
     */
    public ConfigurationCommunicationSettingsIzarCenter() {
        // The baudrate starts at 0 and the flag at false, while the user name and password start
        // as the string "0" rather than empty.
        super();
    }

    /**
     * Copy constructor
     *
     * @param orig Object to copy
     */
    public ConfigurationCommunicationSettingsIzarCenter(final ConfigurationCommunicationSettingsIzarCenter orig) {
        super();

        // A null original keeps these defaults.
        if (orig == null) {
            return;
        }

        // All four fields are primitives or immutable strings, so the copy is independent of the
        // original.
        this.mbusBaudrate = orig.mbusBaudrate;
        this.setMBusBaudrate = orig.setMBusBaudrate;
        this.mbusUser = orig.mbusUser;
        this.mbusPassword = orig.mbusPassword;
    }

    /**
     * Gets the baudrate to set in MBusConfigObj
     *
     * @return baudrate to set in MBusConfigObj
     */
    public final int getMbusBaudrate() {
        return this.mbusBaudrate;
    }

    /**
     * Gets the password to set in MBusConfigObj
     *
     * @return password to set in MBusConfigObj
     */
    public final String getMbusPassword() {
        return this.mbusPassword;
    }

    /**
     * Gets the user name to set in MBusConfigObj
     *
     * @return user name to set in MBusConfigObj
     */
    public final String getMbusUser() {
        return this.mbusUser;
    }

    /**
     * Gets if parameter MBusBaudrate has to affected to the MBusObject
     *
     * @return If parameter MBusBaudrate has to affected to the MBusObject
     */
    public final boolean isSetMBusBaudrate() {
        // Tells whether getMbusBaudrate is meant to be applied. The baudrate value is kept and
        // copied regardless of this flag.
        return this.setMBusBaudrate;
    }

    /**
     * Sets the baudrate to set in MBusConfigObj
     *
     * @param mbusBaudrate the baudrate to set in MBusConfigObj
     */
    public final void setMbusBaudrate(final int mbusBaudrate) {
        this.mbusBaudrate = mbusBaudrate;
    }

    /**
     * Sets the password to set in MBusConfigObj
     *
     * @param mbusPassword password to set in MBusConfigObj
     */
    public final void setMbusPassword(final String mbusPassword) {
        // The password is stored as given; only toString hides it.
        this.mbusPassword = mbusPassword;
    }

    /**
     * Sets the user name to set in MBusConfigObj
     *
     * @param mbusUser user name to set in MBusConfigObj
     */
    public final void setMbusUser(final String mbusUser) {
        this.mbusUser = mbusUser;
    }

    /**
     * Sets if parameter MBusBaudrate has to affected to the MBusObject
     *
     * @param setMBusBaudrate If parameter MBusBaudrate has to affected to the MBusObject
     */
    public final void setSetMBusBaudrate(final boolean setMBusBaudrate) {
        // Changing the flag leaves the stored baudrate untouched.
        this.setMBusBaudrate = setMBusBaudrate;
    }

    /**
     * Gets a string which contains representation to all instance variables in human readable format
     *
     * @return A string which contains representation to all instance variables in human readable format
     */
    @Override
    public final String toString() {

        final StringBuilder builder = new StringBuilder();

        // The flag from isSetMBusBaudrate is not written, so a baudrate of 0 here does not show
        // whether it would be applied.
        builder.append("MBus baudrate=").append(this.mbusBaudrate).append('\n');
        builder.append("MBus user=").append(this.mbusUser).append('\n');

        // The password is masked, never written out
        builder.append("MBus password=").append("******").append('\n');

        return builder.toString();
    }
}
