package com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;

import java.util.Map;

/**
 * interface to get more information about e.g. the frame header fields, especially the vendor specific fields.
 */
@ApiBeanMarker
public interface IRequestMoreInfoCallable<T extends AbstractFrameDesc> extends IInterpretCallable
{

    /**
     * special keys which application could use to filter more infos.
     */
    public static final String DEVICE_TIME_ZONE = "TZ";
    /**
     * Map keys an implementation may use in the result of getMoreInformation, alongside
     * DEVICE_TIME_ZONE.
     */
    public static final String MIOTY_SENSOR_TYPE = "MIOTY_TYPE";
    /**
     * These string values are what callers filter on, so changing one breaks existing lookups.
     */
    public static final String FORMAT_FRAME = "FORMAT_FRAME";

    /**
     * special streams which frame fields wants to get processed by the application utilizing this interface.
     * @return all the information which implementation could add to data block frame.
     */
    public Map<String, String> getMoreInformation( T frame );
}
