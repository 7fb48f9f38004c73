/*
 * Identifies a radio-to-wired M-Bus adapter. Every instance gets the group
 * RADIO_2_WIREDMBUS_ADAPTER and the same fixed uid, so any two instances carry identical
 * identifiers.
 */
package com.bridetra.metering.izar.module.internal.readout.address;

import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumIdentifiableGroup;
import com.bridetra.metering.izar.module.internal.readout.bean.MeterIdentifier;

/**
 * This address describes a unique id to connect controlled devices with a radio 2 wired MBus converter.<br>
 */
public final class Radio2WiredMbusAdapterAddress extends MeterIdentifier {

/**********************************************************************************************************************
 * Constructors
 *********************************************************************************************************************/

    /**
     * Constructor
     *
     */
    public Radio2WiredMbusAdapterAddress() {
        // ADAPTER_NAME is already set when this runs, because class initialisation finishes before
        // any instance is created.
        super(EnumIdentifiableGroup.RADIO_2_WIREDMBUS_ADAPTER,ADAPTER_NAME);
    }

/**********************************************************************************************************************
 * Class members
 *********************************************************************************************************************/
    
    private static String ADAPTER_NAME ="R2W-MBUS-ADAPTER";

}
