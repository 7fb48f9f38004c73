/*
 * Pairs one M-Bus address with the FoundType that a probe assigned to it, as held by
 * DiscoveryRegistry. Only the constructors set the two fields, and the getters read them back.
 */
package com.bridetra.metering.izar.module.internal.protocol.mbus;

import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;

@Deprecated
public class DiscoveryEntry {

    private static final String VENDOR_NAME = "kamstrup";
    private static String METER_NAME_KEY = "kamstrupMeterName";
    private static String CONFIG_NO_KEY = "kamstrupConfigNo";
    private static String TYPE_NO_KEY = "kamstrupTypeNo";
    private static String PROGRAM_NO_KEY = "kamstrupProgramNo";

    private DiscoveryEntry() {
    }

    /**
     * Keeps the id only when it is an MbusAddress. Any other Identifiable, or null, leaves the
     * address null, so getAddress returns null and that null shows up in the registry's lists.
     */
    public DiscoveryEntry(Identifiable meterId, FoundType foundType) {
        if (meterId instanceof MbusAddress) {
            this.address = (MbusAddress) meterId;
        } else {
            this.address = null;
        }
        this.foundType = foundType;
    }

    public DiscoveryEntry(MbusAddress address, FoundType foundType) {
        this.address = address;
        this.foundType = foundType;
    }

    public final MbusAddress getAddress() {
        return address;
    }

    public final FoundType getFoundType() {
        return foundType;
    }

    //====================[ data ]==
    private MbusAddress address;
    private FoundType foundType;

}
