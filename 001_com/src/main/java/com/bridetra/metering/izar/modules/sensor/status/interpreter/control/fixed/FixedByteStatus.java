package com.bridetra.metering.izar.modules.sensor.status.interpreter.control.fixed;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.StatusByte;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;

/**
 * A status holding a single byte value together with its raw bytes.
 */
public final class FixedByteStatus extends StatusByte {

    /**
     * Kept apart from the raw bytes; nothing here derives one from the other.
     */
    private final byte value;


    /**
     * Constructs a new FixedByteStatus without a source.
     *
     * @param value
     *      The status value.
     *
     * @param raw
     *      The raw status bytes.
     */
    public FixedByteStatus(final byte value, final byte[] raw) {
        super(raw);
        this.value = value;
    }


    /**
     * Constructs a new FixedByteStatus.
     *
     * @param value
     *      The status value.
     *
     * @param raw
     *      The raw status bytes.
     *
     * @param source
     *      Mapping and meaning of the status flags.
     */
    public FixedByteStatus(final byte value, final byte[] raw, final StatusSource source) {
        // The source is stored as given, even null, with no catalog fallback.
        this(value, raw);
        this.source = source;
    }


    private byte getData() {
        return value;
    }

}
