package com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;

import java.util.List;

/**
 * vendor depending interface for vendor specific, not standardized MBus data 
 */
@ApiBeanMarker
public interface IFormatFrameCallable extends IInterpretCallable
{

    /**
     * @param frame AbstractFrameDescMBus the interpreted raw MBus data
     * @return formated MBus data (e.g. every single MBus value in a separate MBus page)
     */
    public <T extends AbstractFrameDescMBus> RawMessage getFormatFrame( T frame );

    /**
     * @param frame AbstractFrameDescMBus the interpreted raw MBus data
     * @return vendor specific data block list for vendor specific, not standardized MBus data
     */
    public <T extends AbstractFrameDescMBus> List<IDibVib> getDibVib( T frame );
}
