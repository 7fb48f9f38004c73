package com.bridetra.metering.izar.modules.sensor.status.interpreter.control.mbus;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.StatusByte;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorStatusSources;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;

/**
 * M-Bus error flags of a Telegram.
 */
public final class MbusErrorFlags extends StatusByte {
    
    /**
     * Constructs a new MbusErrorFlags.
     *
     * @param statusBytes
     *      The bytes from which the state flags are retrieved.
     *
     * @param sensorStatusSources
     *      Mapping and meaning of the state flags.
     */
    public MbusErrorFlags(final byte[] statusBytes, final SensorStatusSources sensorStatusSources) {
        // sensorStatusSources must not be null: there is no fallback here, so null ends in a
        // NullPointerException.
        super(statusBytes);
        this.source = 
            sensorStatusSources.getStatusSource(StatusSource.Name.MBUS_ERROR_FLAGS);
    }

}
