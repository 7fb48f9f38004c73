/*
 * Holds the bytes of an M-Bus error report and turns them into status definitions by bit mask. The
 * constructor picks the sensor's MBUS_ERROR_REPORT source, or the catalog default when the sensor
 * sources are null or lack one. decodeFlags then hands the stored data and that source to
 * BitmaskStatusDecoder.
 */
package com.bridetra.metering.izar.modules.sensor.status.interpreter.control.mbus;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.BitmaskStatusDecoder;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.StatusByte;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorStatusSources;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusDefinition;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSourceCatalog;

import java.util.List;

/**
 * M-Bus error report of a Telegram.
 */
public final class MbusErrorReport extends StatusByte {
    
    /**
     * Name looked up in StatusSourceCatalog for the fallback source.
     */
    private static String defaultName = "default_mbus_error_report";


    /**
     * Constructs a new MbusErrorReport.
     *
     * @param statusBytes
     *      The bytes from which the state flags are retrieved.
     *
     * @param sensorStatusSources
     *      Mapping and meaning of the state flags.
     */
    public MbusErrorReport(final byte[] statusBytes, final SensorStatusSources sensorStatusSources) {
        super(statusBytes);
        if ((null != sensorStatusSources) && (null != sensorStatusSources.getStatusSource(StatusSource.Name.MBUS_ERROR_REPORT))) {
            this.source = sensorStatusSources.getStatusSource(StatusSource.Name.MBUS_ERROR_REPORT);
        } else {
            this.source =
                StatusSourceCatalog.findSource(defaultName, StatusSource.Name.MBUS_ERROR_REPORT);
        }
    }


    /**
     * Overrides the inherited decoding so the bits are read through
     * BitmaskStatusDecoder.decodeBits with its third argument set to true.
     */
    @Override
    public final List<StatusDefinition> decodeFlags() {
        return BitmaskStatusDecoder.decodeBits(this.data, source, true);
    }

}
