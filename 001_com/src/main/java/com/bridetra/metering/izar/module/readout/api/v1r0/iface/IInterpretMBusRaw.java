package com.bridetra.metering.izar.module.readout.api.v1r0.iface;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;

/**
 * API for raw wireless mbus interpreters.
 * 
 *
 */
@ApiBeanMarker
public interface IInterpretMBusRaw
{

    /**
     * interprets raw data in vdb structure.
     * 
     * @param data
     *            vdb raw data
     * @param readingData
     *            will be completed by the single values.
     */
    public <T extends AbstractFrameDesc> void interpretRawVdbData( byte[] data,
            AbstractReadingData<T, ? super SemanticValueMBus> readingData );

}
