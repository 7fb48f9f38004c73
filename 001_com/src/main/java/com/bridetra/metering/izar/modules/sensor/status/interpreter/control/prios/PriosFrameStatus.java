/*
 * Decodes the first three bytes of a PRIOS frame's Data Field into frame header fields and ten
 * alarm booleans, and maps the alarms that are set to status definitions. The main constructor
 * indexes the source's parallel definitions by name and rejects arrays shorter than three bytes.
 * It then splits byte 0 into flag, type and size code, byte 1 into three leak and blocking flags
 * plus five value bits, and byte 2 into eight single-bit flags. The second constructor only
 * resolves the source named prios_frame before delegating. decodeFlags reports the alarm booleans
 * alone, in a fixed order, so several definitions can come back at once.
 */
package com.bridetra.metering.izar.modules.sensor.status.interpreter.control.prios;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.StatusByte;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorStatusSources;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusDefinition;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Status information of a PRIOS frame, read from the first three bytes of the Data Field of a Telegram.
 */
public class PriosFrameStatus extends StatusByte {

    /**
     * Used only to record the short-input error just before the exception is thrown.
     */
    private static final Logger logger = LoggerFactory.getLogger(PriosFrameStatus.class);

    /**
     * Key passed to SensorStatusSources.getStatusSource by the second constructor.
     */
    private static String priosFrameName = "prios_frame";

    private static final String missingBytesMessage = "To determine the status of the PRIOS Frame at least byte 1, 2 and 3 of the Data "
                                                    + "Field must be passed.";

    /**
     * Each key must match the name of a parallel definition in the source, since decodeFlags
     * fetches definitions from statusMap by these strings.
     */
    private static final String IS_LEAK_KEY = "izar_is_leak";
    private static final String WAS_LEAK_KEY = "izar_was_leak";
    private static final String BLOCKED_KEY = "izar_blocked";
    private static final String BACKFLOW_KEY = "izar_backflow";
    private static final String UNDERFLOW_KEY = "izar_underflow";
    private static final String OVERFLOW_KEY = "izar_overflow";
    private static final String IS_MANIP_ELE_KEY = "izar_is_manip_ele";
    private static final String WAS_MANIP_ELE_KEY = "izar_was_manip_ele";
    private static final String IS_MANIP_MEC_KEY = "izar_is_manip_mec";
    private static final String WAS_MANIP_MEC_KEY = "izar_was_manip_mec";

    /**
     * Multiplier for the size code; codes 0 to 15 give frame sizes from 4 to 131072.
     */
    private static final int BLOCK_SIZE = 4;
    private final boolean frameFlag;
    private final byte frameType;
    private final int frameSize;
    private final boolean isLeak;
    private final boolean wasLeak;
    private final boolean isBlocked;
    private final int valueBits;
    private final boolean isBackflow;
    private final boolean isUnderflow;
    private final boolean isOverflow;
    private final boolean reservedFlag;
    private final boolean isManipElectronic;
    private final boolean wasManipElectronic;
    private final boolean isManipMechanical;
    private final boolean wasManipMechanical;
    private final Map<String, StatusDefinition> statusMap = new HashMap<String, StatusDefinition>();


    /**
     * Constructs a new PriosFrameStatus and determines its data members based on the given status source.
     *
     * @param source
     *      Mapping and meaning of the state flags.
     *
     * @param statusByte
     *      The bytes from which the state flags are retrieved.
     */
    public PriosFrameStatus(final StatusSource source, final byte[] statusByte) {
        super(statusByte);
        this.source = source;
        // The source is indexed before the length check, so a null source fails here even when the
        // bytes are too short.
        for (StatusDefinition definition : source.getParallelDefinitions()) {
            this.statusMap.put(definition.getName(), definition);
        }
        // Bytes beyond the third are accepted and ignored.
        if (statusByte.length < 3) {
            logger.error(missingBytesMessage);
            throw new IllegalArgumentException(missingBytesMessage);
        }
        // Bytes 0 to 2 are read directly; the check above ensures they are present.
        // Example: byte 0 = 0xA3 gives frameFlag true, frameType
        // 0x20 and frameSize 2^3 * 4 = 32.
        byte byte0 = statusByte[0];
        this.frameFlag = 0 != (byte0 & 0x80);
        // The type keeps bits 4 to 6 in place rather than shifting them down, so its values are
        // multiples of 0x10 from 0x00 to 0x70.
        this.frameType = (byte) (byte0 & 0x70);
        this.frameSize = sizeForCode(byte0 & 0x0f);
        byte byte1 = statusByte[1];
        // Masking works despite sign extension of negative bytes: for byte 1 = 0xC5, isLeak and
        // wasLeak are true, isBlocked is false and valueBits is 5.
        this.isLeak = 0 != (byte1 & 0x80);
        this.wasLeak = 0 != (byte1 & 0x40);
        this.isBlocked = 0 != (byte1 & 0x20);
        // valueBits is the low five bits, so it always lies between 0 and 31.
        this.valueBits = byte1 & 0x1f;
        byte byte2 = statusByte[2];
        // Byte 2 is read from bit 7 down; for example 0x81 sets only isBackflow and
        // wasManipMechanical.
        this.isBackflow = 0 != (byte2 & 0x80);
        this.isUnderflow = 0 != (byte2 & 0x40);
        this.isOverflow = 0 != (byte2 & 0x20);
        this.reservedFlag = 0 != (byte2 & 0x10);
        this.isManipElectronic = 0 != (byte2 & 0x8);
        this.wasManipElectronic = 0 != (byte2 & 0x4);
        this.isManipMechanical = 0 != (byte2 & 0x2);
        this.wasManipMechanical = 0 != (byte2 & 0x1);
    }


    /**
     * Constructs a new PriosFrameStatus using the PRIOS frame source of the given sensor status sources.
     *
     * @param sensorStatusSources
     *      Mapping and meaning of the state flags.
     *
     * @param statusByte
     *      The bytes from which the state flags are retrieved.
     */
    public PriosFrameStatus(final SensorStatusSources sensorStatusSources, final byte[] statusByte) {
        // Resolves the source by name and delegates; a null sensorStatusSources throws
        // NullPointerException here.
        this(sensorStatusSources.getStatusSource(priosFrameName), statusByte);
    }


    /**
     * Returns 2 to the power of the code times BLOCK_SIZE; the double result is exact for codes 0
     * to 15, so the int cast loses nothing.
     */
    private static int sizeForCode(final int code) {
        return (int) Math.pow(2.0, (double) code) * BLOCK_SIZE;
    }


    private boolean getFrameFlag() { return frameFlag; }
    private byte getFrameType() { return frameType; }
    private int getFrameSize() { return frameSize; }
    private boolean getIsLeak() { return isLeak; }
    private boolean getWasLeak() { return wasLeak; }
    private boolean getIsBlocked() { return isBlocked; }
    private int getValueBits() { return valueBits; }
    private boolean getIsBackflow() { return isBackflow; }
    private boolean getIsUnderflow() { return isUnderflow; }
    private boolean getIsOverflow() { return isOverflow; }
    private boolean getReservedFlag() { return reservedFlag; }
    private boolean getIsManipElectronic() { return isManipElectronic; }
    private boolean getWasManipElectronic() { return wasManipElectronic; }
    private boolean getIsManipMechanical() { return isManipMechanical; }
    private boolean getWasManipMechanical() { return wasManipMechanical; }


    /**
     * frameFlag, frameType, frameSize, valueBits and reservedFlag are never reported; only the ten
     * alarm booleans map to definitions.
     */
    @Override
    public final List<StatusDefinition> decodeFlags() {
        List<StatusDefinition> retList = new ArrayList<StatusDefinition>();
        addIfSet(this.isLeak, IS_LEAK_KEY, retList);
        addIfSet(this.wasLeak, WAS_LEAK_KEY, retList);
        addIfSet(this.isBlocked, BLOCKED_KEY, retList);
        addIfSet(this.isBackflow, BACKFLOW_KEY, retList);
        addIfSet(this.isUnderflow, UNDERFLOW_KEY, retList);
        addIfSet(this.isOverflow, OVERFLOW_KEY, retList);
        addIfSet(this.isManipElectronic, IS_MANIP_ELE_KEY, retList);
        addIfSet(this.wasManipElectronic, WAS_MANIP_ELE_KEY, retList);
        addIfSet(this.isManipMechanical, IS_MANIP_MEC_KEY, retList);
        addIfSet(this.wasManipMechanical, WAS_MANIP_MEC_KEY, retList);
        return retList;
    }


    /**
     * A set flag whose key is missing from statusMap adds null to the list.
     */
    private void addIfSet(final boolean flag, final String key, final List<StatusDefinition> target) {
        if (flag) {
            target.add(this.statusMap.get(key));
        }
    }

}
