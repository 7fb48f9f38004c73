package com.bridetra.metering.izar.modules.sensor.status.interpreter.control.mbus;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorStatusSources;

/**
 * Bridetra Metering specific interpretation of the M-Bus status byte, including a state group.
 */
public final class BridetraMeteringStatusByte extends MbusStatusByte {

    /**
     * ERROR_MASK keeps bits 3 to 7 and overlaps STATE_MASK in bits 3 and 4. Example: 0x1A gives
     * highBits 0x18, lowBits 0x02 and stateGroup NOT_USED.
     */
    private static byte ERROR_MASK =        (byte) 0b11111000;
    private static byte LOW_BITS_MASK =     (byte) 0b00000111;
    private static byte STATE_MASK =        (byte) 0b00011000;

    private byte highBits;
    private byte lowBits;
    private StateGroup stateGroup;


    private BridetraMeteringStatusByte(final byte statusByte) {
        super(statusByte);
        this.highBits = (byte) (statusByte & BridetraMeteringStatusByte.ERROR_MASK);
        this.lowBits = (byte) (statusByte & BridetraMeteringStatusByte.LOW_BITS_MASK);
        // STATE_MASK leaves only 0x00, 0x08, 0x10 or 0x18, and each has a constant, so fromCode
        // never returns null here.
        this.stateGroup = StateGroup.fromCode((byte) (statusByte & BridetraMeteringStatusByte.STATE_MASK));
    }


    /**
     * Constructs a new BridetraMeteringStatusByte based on the given byte value.
     *
     * @param statusByte
     *      The byte from which the state flags are retrieved.
     *
     * @param sensorStatusSources
     *      Mapping and meaning of the state flags.
     */
    public BridetraMeteringStatusByte(final byte statusByte, SensorStatusSources sensorStatusSources) {
        super(statusByte, sensorStatusSources);
        this.highBits = (byte) (statusByte & BridetraMeteringStatusByte.ERROR_MASK);
        this.lowBits = (byte) (statusByte & BridetraMeteringStatusByte.LOW_BITS_MASK);
        this.stateGroup = StateGroup.fromCode((byte) (statusByte & BridetraMeteringStatusByte.STATE_MASK));
    }


    private byte getData() { return this.highBits; }
    private byte getBit3Flag() { return this.lowBits; }
    private StateGroup getBit4Flag() { return this.stateGroup; }


    /**
     * Enumeration of state group flags.
     */
    public enum StateGroup {
        /**
         * Codes are the already masked bits 3 and 4, not shifted down; NOT_USED carries
         * NO_PRIORITY.
         */
        NO_ERROR ((byte) 0x00, Priority.D),
        PERMANENT_DEVICE_ERROR ((byte) 0x08, Priority.B),
        TEMPORARY_DEVICE_ERROR ((byte) 0x10, Priority.C),
        NOT_USED ((byte) 0x18, Priority.NO_PRIORITY);

        private final Priority priority;
        private final byte code;

        private StateGroup(final byte code, final Priority prio) {
            this.code = code;
            this.priority = prio;
        }

        private Priority getPriority() {
            return this.priority;
        }

        /**
         * Translates the masked state bits of a status byte to their corresponding StateGroup.
         *
         * @param code
         *      The state bits (mask 0x18) of a given status byte.
         *
         * @return StateGroup
         *      The matching state group, or null if none matches.
         */
        public static StateGroup fromCode(final byte code) {
            // A code outside the four masked values returns null.
            for (StateGroup s : BridetraMeteringStatusByte.StateGroup.values()) {
                if (s.code == code) {
                    return s;
                }
            }
            return null;
        }
    }
}
