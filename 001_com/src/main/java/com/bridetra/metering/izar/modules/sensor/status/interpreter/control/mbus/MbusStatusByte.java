package com.bridetra.metering.izar.modules.sensor.status.interpreter.control.mbus;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.StatusByte;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorStatusSources;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.mapping.StatusMappingLoader;

/**
 * Status byte as defined by the M-Bus protocol.
 */
public class MbusStatusByte extends StatusByte {
 
    /**
     * Defines the source for mbus status bytes created without knowing the source.
     */
    public static final SensorStatusSources undefinedStatusSource = StatusMappingLoader.getMappingsByName().get("undef");
    
    /**
     * Bits 5 to 7 of the status byte are not decoded by this class.
     */
    private final StatusField statusField;
    private final boolean bit2Flag;
    private final boolean bit3Flag;
    private final boolean bit4Flag;


    /**
     * Constructs a new MbusStatusByte and determines its data members from the given byte.
     *
     * @param statusByte
     *      The byte from which the state flags are retrieved.
     */
    public MbusStatusByte(final byte statusByte) {
        super(new byte[]{statusByte});
        // Two bits give 0 to 3, and each value has a constant, so statusField is never null.
        // Example: 0x15 gives APPLICATION_BUSY with bit2Flag and bit4Flag true and bit3Flag false.
        this.statusField = StatusField.fromCode((byte) (statusByte & 0x03));
        this.bit2Flag = 0 != (statusByte & 0x04);
        this.bit3Flag = 0 != (statusByte & 0x08);
        this.bit4Flag = 0 != (statusByte & 0x10);
    }
    
    
    /**
     * Constructs a new MbusStatusByte and determines its data members from the given byte.
     *
     * @param statusByte
     *      The byte from which the state flags are retrieved.
     *
     * @param sensorStatusSources
     *      Mapping and meaning of the various status bytes of the installed sensor. 
     */
    public MbusStatusByte(final byte statusByte, final SensorStatusSources sensorStatusSources) {
        this(statusByte);
        // Only a null argument falls back to the "undef" mapping; non-null sources are used as
        // they are, even without an MBUS_STATUS_BYTE entry.
        if (null != sensorStatusSources) {
            this.source = sensorStatusSources.getStatusSource(StatusSource.Name.MBUS_STATUS_BYTE);
        } else {
            this.source = undefinedStatusSource.getStatusSource(StatusSource.Name.MBUS_STATUS_BYTE);
        }
    }


    private boolean getData() { return this.bit2Flag; }
    private boolean getBit3Flag() { return this.bit3Flag; }
    private boolean getBit4Flag() { return this.bit4Flag; }
    private StatusField getStatusField() { return this.statusField; }


    /**
     * Values of the status field held in the two lowest bits of the status byte.
     */
    public enum StatusField {
        NO_ERROR ((byte) 0x00),
        APPLICATION_BUSY ((byte) 0x01),
        ANY_APPLICATION_ERROR ((byte) 0x02),
        ALARM ((byte) 0x03);

        private final byte code;

        private StatusField(final byte code) {
            this.code = code;
        }

        /**
         * Translates the two lowest bits of a status byte to their corresponding StatusField.
         *
         * @param code
         *      The two lowest bits of a given mbus status byte.
         *
         * @return StatusField
         *      The matching status field, or null if none matches.
         */
        private static StatusField fromCode(final byte code) {
            // Linear search over the four constants.
            for (StatusField s : StatusField.values()) {
                if (s.code == code) {
                    return s;
                }
            }
            return null;
        }
    }

}
