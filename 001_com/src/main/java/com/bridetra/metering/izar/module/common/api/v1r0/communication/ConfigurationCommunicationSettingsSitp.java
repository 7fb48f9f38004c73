package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;

/**
 * Configuration for the SITP settings
 *
 */
@ApiBeanMarker
public final class ConfigurationCommunicationSettingsSitp {
    /**
     * The information for key selection
     */
    private SitpKeyInformation keyInformation;
    /**
     * The secondary device address for M-Bus
     */
    private MbusSecondaryAddress deviceAddress;

    /**
     * Default constructor
     */
    public ConfigurationCommunicationSettingsSitp() {
        // Both fields start as null. There is no toString override, so the inherited Object text
        // is used.
        super();
    }

    /**
     * Copy constructor
     *
     * @param orig Object to copy
     */
    public ConfigurationCommunicationSettingsSitp(final ConfigurationCommunicationSettingsSitp orig) {
        super();

        // A null original leaves both fields null.
        if (orig == null) {
            return;
        }
        // Unlike the other settings classes, both fields are copied into new objects through their
        // copy constructors rather than shared. A null field stays null.
        this.keyInformation = orig.keyInformation == null ? null : new SitpKeyInformation(orig.keyInformation);
        this.deviceAddress = orig.deviceAddress == null ? null : new MbusSecondaryAddress(orig.deviceAddress);
    }

    /**
     * Gets the secondary device address for M-Bus
     *
     * @return the secondary device address for M-Bus
     */
    public final MbusSecondaryAddress getDeviceAddress() {
        // Returns the stored reference, not a copy.
        return this.deviceAddress;
    }

    /**
     * Gets the information for key selection
     *
     * @return the information for key selection
     */
    public final SitpKeyInformation getKeyInformation() {
        return this.keyInformation;
    }

    /**
     * Sets the secondary device address for M-Bus
     *
     * @param deviceAddress the secondary device address for M-Bus
     */
    public final void setDeviceAddress(final MbusSecondaryAddress deviceAddress) {
        // Stores the given reference without copying, unlike the copy constructor.
        this.deviceAddress = deviceAddress;
    }

    /**
     * Sets the information for key selection
     *
     * @param keyInformation the information for key selection
     */
    public final void setKeyInformation(final SitpKeyInformation keyInformation) {
        this.keyInformation = keyInformation;
    }
}
