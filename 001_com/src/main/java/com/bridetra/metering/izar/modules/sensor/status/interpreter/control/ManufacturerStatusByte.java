package com.bridetra.metering.izar.modules.sensor.status.interpreter.control;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorStatusSources;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;

/**
 * This status byte represents the status byte send by a sensor manufacturer.
 * 
 *
 */
public final class ManufacturerStatusByte extends StatusByte {

    public ManufacturerStatusByte(byte[] data, SensorStatusSources mapping) {
        super(data);

        // Without a mapping the source stays null, so decodeFlags returns an empty list.
        if (mapping != null) {
            this.source = mapping.getStatusSource(StatusSource.Name.MANUFACTURER_SPECIFIC);
        }
    }
}
