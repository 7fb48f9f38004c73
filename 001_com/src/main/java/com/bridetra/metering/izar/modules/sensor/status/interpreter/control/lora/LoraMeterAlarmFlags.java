package com.bridetra.metering.izar.modules.sensor.status.interpreter.control.lora;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.StatusByte;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorStatusSources;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSourceCatalog;

/**
 * Alarm flags of an IZAR USA LoRa meter.
 */
public final class LoraMeterAlarmFlags extends StatusByte {

    /**
     * Catalog name of the source used when the caller supplies none for
     * IZAR_USA_LORA_METER_ALARM_FLAGS.
     */
    private static String defaultName = "default_izar_usa_lora_meter_alarmflag";


    /**
     * Constructs a new LoraMeterAlarmFlags without a source.
     *
     * @param statusByte
     *      The byte from which the state flags are retrieved.
     */
    private LoraMeterAlarmFlags(final byte[] statusByte) {
        super(statusByte);
    }


    /**
     * Constructs a new LoraMeterAlarmFlags.
     *
     * @param statusByte
     *      The byte from which the state flags are retrieved.
     *
     * @param sensorStatusSources
     *      Mapping and meaning of the state flags.
     */
    public LoraMeterAlarmFlags(final byte[] statusByte, final SensorStatusSources sensorStatusSources) {
        super(statusByte);
        // The catalog default is used both when no sources are given and when the given sources
        // have no entry for this name.
        if (null == sensorStatusSources || null == sensorStatusSources.getStatusSource(StatusSource.Name.IZAR_USA_LORA_METER_ALARM_FLAGS)) {
            this.source = StatusSourceCatalog.findSource(defaultName, StatusSource.Name.IZAR_USA_LORA_METER_ALARM_FLAGS);
        } else {
            this.source = sensorStatusSources.getStatusSource(StatusSource.Name.IZAR_USA_LORA_METER_ALARM_FLAGS);
        }
    }


    /**
     * Constructs a new LoraMeterAlarmFlags.
     *
     * @param statusByte
     *      The byte from which the state flags are retrieved.
     *
     * @param sensorStatusSources
     *      Mapping and meaning of the state flags, used if no source is given.
     *
     * @param source
     *      Mapping and meaning of the state flags.
     */
    public LoraMeterAlarmFlags(final byte[] statusByte, final SensorStatusSources sensorStatusSources, StatusSource source) {
        // Delegates only to store the bytes; the source is chosen below.
        this(statusByte);
        // Precedence is the explicit source first, then the sensor's own mapping, then the catalog
        // default.
        if (null == source) {
            if ((null != sensorStatusSources) && (null != sensorStatusSources.getStatusSource(StatusSource.Name.IZAR_USA_LORA_METER_ALARM_FLAGS))) {
                this.source = sensorStatusSources.getStatusSource(StatusSource.Name.IZAR_USA_LORA_METER_ALARM_FLAGS);
            } else {
                this.source = StatusSourceCatalog.findSource(defaultName, StatusSource.Name.IZAR_USA_LORA_METER_ALARM_FLAGS);
            }
        } else {
            this.source = source;
        }
    }

}
