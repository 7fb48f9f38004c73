package com.bridetra.metering.izar.module.common.api.v1r0.communication.mdc;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;

import java.io.IOException;
import java.util.List;

/**
 * Adds device registration to the Btr application layer; a failed transfer surfaces as IOException
 * rather than a return value.
 */
@ApiBeanMarker
public interface IApplicationlayerMdc extends IApplicationLayerBtr {
    
    /** register the given devices
     * @param deviceEuis the registration info of the devices
     * @throws IOException
     */
    void registerDevices(List<MdcRegisterInfo> deviceEuis) throws IOException;
}
