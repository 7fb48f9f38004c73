/*
 * Decodes the two alarm-flag bytes of a LoRa MIU into sixteen booleans, one per bit, and attaches
 * a status source that gives the flags their mapping and meaning. The single-argument constructor
 * fills the flags from the bytes. The two-argument constructor stores the bytes and chooses the
 * source: the sensor's own IZAR_USA_LORA_MIU_ALARM_FLAGS source when present, otherwise the
 * catalog default. The flags are set only at construction and are read through private getters.
 */
package com.bridetra.metering.izar.modules.sensor.status.interpreter.control.lora;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.StatusByte;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorStatusSources;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSourceCatalog;

/**
 * Alarm flags of an IZAR USA LoRa MIU.
 */
public final class LoraMiuAlarmFlags extends StatusByte {

    /**
     * Catalog entry name passed to StatusSourceCatalog.findSource when the sensor sources have no
     * MIU alarm-flag source.
     */
    private static String defaultName = "default_izar_usa_lora_miu_alarmflag";

    /**
     * Every flag starts false, so rejected input leaves all sixteen reporting no alarm.
     */
    private boolean leak = false;
    private boolean wasLeak = false;
    private boolean blocked = false;
    private boolean backflow = false;
    private boolean underflow = false;
    private boolean overflow = false;
    private boolean manipElectronic = false;
    private boolean wasManipElectronic = false;
    private boolean manipMechanical = false;
    private boolean wasManipMechanical = false;
    private boolean reserved1 = false;
    private boolean wasReserved1 = false;
    private boolean reserved2 = false;
    private boolean wasReserved2 = false;
    private boolean reserved3 = false;
    private boolean wasReserved3 = false;


    /**
     * Constructs a new LoraMiuAlarmFlags without a source.
     *
     * @param statusBytes
     *      The bytes from which the state flags are retrieved.
     */
    public LoraMiuAlarmFlags(final byte[] statusBytes) {
        super(statusBytes);
        // Only an array of exactly two bytes is decoded; null, shorter or longer input returns
        // here with every flag at its false default.
        if (statusBytes == null || 2 != statusBytes.length) {
            return;
        }
        // Byte 0 holds the first eight flags from bit 0 upward; for example 0x05 sets leak and
        // blocked and nothing else.
        leak            = 0 != (statusBytes[0] & 0x01);
        wasLeak         = 0 != (statusBytes[0] & 0x02);
        blocked         = 0 != (statusBytes[0] & 0x04);
        backflow        = 0 != (statusBytes[0] & 0x08);
        underflow       = 0 != (statusBytes[0] & 0x10);
        overflow        = 0 != (statusBytes[0] & 0x20);
        manipElectronic = 0 != (statusBytes[0] & 0x40);
        wasManipElectronic = 0 != (statusBytes[0] & 0x80);
        // Byte 1 continues with the mechanical manipulation pair in bits 0 and 1, then three
        // reserved pairs, each current flag on the even bit and its was-flag on the odd bit above
        // it.
        manipMechanical = 0 != (statusBytes[1] & 0x01);
        wasManipMechanical = 0 != (statusBytes[1] & 0x02);
        reserved1       = 0 != (statusBytes[1] & 0x04);
        wasReserved1    = 0 != (statusBytes[1] & 0x08);
        reserved2       = 0 != (statusBytes[1] & 0x10);
        wasReserved2    = 0 != (statusBytes[1] & 0x20);
        reserved3       = 0 != (statusBytes[1] & 0x40);
        wasReserved3    = 0 != (statusBytes[1] & 0x80);
    }


    /**
     * Constructs a new LoraMiuAlarmFlags.
     *
     * @param statusBytes
     *      The bytes from which the state flags are retrieved.
     *
     * @param sensorStatusSources
     *      Mapping and meaning of the state flags.
     */
    public LoraMiuAlarmFlags(final byte[] statusBytes, final SensorStatusSources sensorStatusSources) {
        super(statusBytes);
        // The sensor's source is looked up twice, once to test it for null and once to store it; a
        // null sensorStatusSources also falls back to the catalog default.
        if ((null != sensorStatusSources) && (null != sensorStatusSources.getStatusSource(StatusSource.Name.IZAR_USA_LORA_MIU_ALARM_FLAGS))) {
            this.source = sensorStatusSources.getStatusSource(StatusSource.Name.IZAR_USA_LORA_MIU_ALARM_FLAGS);
        } else {
            this.source = StatusSourceCatalog.findSource(defaultName, StatusSource.Name.IZAR_USA_LORA_MIU_ALARM_FLAGS);
        }
    }


    private boolean getData() { return leak; }
    private boolean getWasLeak() { return wasLeak; }
    private boolean getBlocked() { return blocked; }
    private boolean getBackflow() { return backflow; }
    private boolean getUnderflow() { return underflow; }
    private boolean getOverflow() { return overflow; }
    private boolean getManipElectronic() { return manipElectronic; }
    private boolean getWasManipElectronic() { return wasManipElectronic; }
    private boolean getManipMechanical() { return manipMechanical; }
    private boolean getWasManipMechanical() { return wasManipMechanical; }
    private boolean getReserved1() { return reserved1; }
    private boolean getWasReserved1() { return wasReserved1; }
    private boolean getReserved2() { return reserved2; }
    private boolean getWasReserved2() { return wasReserved2; }
    private boolean getReserved3() { return reserved3; }
    private boolean getWasReserved3() { return wasReserved3; }

}
