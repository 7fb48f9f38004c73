package com.bridetra.metering.izar.modules.sensor.status.interpreter.control;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusDefinition;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;

import java.util.List;

/**
 * {@code StatusByte} is the base representation of a reportCode byte.
 * This class cannot be instantiated directly. Rather use one of its subclasses.
 * 
 *
 */
public class StatusByte {
    protected byte[] data;
    /** The status feature definition depending on the respective implementation. */
    protected StatusSource source;
    /**
     * Each instance gets its own decoder in the constructor.
     */
    protected BitmaskStatusDecoder decoder;

    private static String mdmDeviceId = "H00000IZARMDM";
    private static String momDeviceId = "H00000IZARMOM";
    private static String registryKey = "registry";
    
    /**
     * Subclasses call this first and then set source. If they do not, source stays null and
     * decoding yields an empty list.
     */
    protected StatusByte(byte[] data) {
        decoder = new BitmaskStatusDecoder();
        this.data = data;
    }

    private byte[] getData() {
        return data;
    }

    /**
     * Getter for the wrapped status source.
     * @return The reportCode soure based on the configuration or {@code null} if there is no meaningful source for interpretation.
     */
    public final StatusSource getSource() {
        return source;
    }

    /**
     * Decodes the reportCode of the current field based on the configuration.
     * <p>
     * If the field does not have a {@code StatusSource} configured an empty list is returned.<br>
     * If there is a problem with the field's content the {@code StatusDefinition.UNKNOWN} definition is returned.
     * @return The list of currently set flags.
     */
    public List<StatusDefinition> decodeFlags() {
        // Null data, data without set bits and a missing source all give an empty list. Bits left
        // unmatched add UNKNOWN.
        return decoder.decode(this.data, this.source);
    }

    private StatusByte() {
    }
}
