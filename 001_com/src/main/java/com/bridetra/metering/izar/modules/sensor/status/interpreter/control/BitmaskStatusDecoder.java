package com.bridetra.metering.izar.modules.sensor.status.interpreter.control;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusAttributes;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusDefinition;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The decoder does the work needed to make sense of bit assignment in a sequence of bytes based on a intended bit
 * placement in a status source.
 * The decoder takes the intended bits in a status source as they are and decodes them for the given byte array.
 * <p>
 * The interpretation is carried out according to the following steps:
 * <ol>
 * <li>if no bits are set in the data no status can be determined and an empty list is returned.</li>
 * <li>parallel status definitions are matched in the order of definition</li>
 * <li>exclusive status definitions are matched in the order of definition</li>
 * <li>the UNKNOWN status is reported if a bit is set that does not match any known status</li>
 * </ol>
 *
 *
 */
public class BitmaskStatusDecoder {
    private static final Logger logger = LoggerFactory.getLogger(BitmaskStatusDecoder.class);

    /**
     * Decodes the passed <em>valuable</em> bits in the passed data according to the passed source rules.
     * <p>
     * If the data is {@code null} an empty list is returned.<br>
     * If the data does not have any set bit to be valuable an empty list is returned.
     * @param data Array of bytes containing the reportCode bits to decode.
     * @param source {@link StatusSource} containing the bit rules for interpretation. If {@code null} an empty list is returned.
     * @return List of matched statuses or an empty list if no status can be determined.
     */
    public final List<StatusDefinition> decode(byte[] data, StatusSource source) {
        // Data without any set bit yields an empty list here, because allowEmpty is false.
        return decodeBits(data, source, false);
    }
    
    /**
     * Decodes the passed bits in the passed data according to the passed source rules.
     * @param data Array of bytes containing the reportCode bits to decode. If {@code null} an empty list is returned.
     * @param source {@link StatusSource} containing the bit rules for interpretation. If {@code null} an empty list is returned.
     * @param allowEmpty {@code true} if data without any set bit should still be interpreted.
     * @return List of matched statuses or an empty list if no status can be determined.
     */
    public static List<StatusDefinition> decodeBits(byte[] data, StatusSource source, boolean allowEmpty) {
        List<StatusDefinition> result = new ArrayList<>();
        if (data == null) {
            // There is no meaningful reportCode that can be determined.
            return Collections.emptyList();
        }
        // BitSet.valueOf is little-endian: bit 0 is the lowest bit of data[0] and bit 8 is the
        // lowest bit of data[1]. For example, {0x01, 0x80} sets bits 0 and 15.
        BitSet rawBits = BitSet.valueOf(data);
        // length() is 0 exactly when no bit is set.
        if (!allowEmpty && rawBits.length() == 0) {
            // There was no bit set to be valuable.
            return Collections.emptyList();
        }
        if (source == null) {
            logger.debug("There are no interpretation rules for the status {}", rawBits.toLongArray());
            // Without a reportCode source rule no status can be determined.
            return Collections.emptyList();
        }
        
        // An optional validBitMask attribute limits which bits are interpreted at all.
        StatusAttributes attributes = source.getInterpretationInformation();
        BitSet validityMask = new BitSet(0);
        if (attributes != null) {
            Map<String, String> attributeMap = attributes.getAttributes();
            if (attributeMap.containsKey("validBitMask")) {
                String validBitMask = attributeMap.get("validBitMask");
                try {
                    // The first two characters are skipped before hex parsing, so the attribute
                    // needs a two-character prefix ahead of the hex digits. The bytes then map to
                    // bits in the same way as the data.
                    byte[] bytes = HexString.getByteArray(validBitMask.substring(2));
                    validityMask = BitSet.valueOf(bytes);
                } catch (HexStringException e) {
                    logger.error("The defined valid bit mask is invalid.", e);
                    return Collections.emptyList();
                }
            }
        }
        
        // For example, a mask with bits 0 to 3 and data bits 1 and 5 leave only bit 1, so bit 5
        // can no longer produce UNKNOWN.
        if (!validityMask.isEmpty()) {
            // Clear all bits that are not valid as defined in the interpretation information.
            rawBits.and(validityMask);
        }
        
        List<StatusDefinition> parallel = source.getParallelDefinitions();
        List<StatusDefinition> exclusive = source.getExclusiveDefinitions();
        
        if (parallel.isEmpty() && exclusive.isEmpty()) {
            // The source definitions are not filled with sensor reportCode features.
            return Collections.emptyList();
        }
        
        // Parallel definitions run first and consume their bits, so exclusive definitions see only
        // the bits that are left.
        for (StatusDefinition statusDefinition : parallel) {
            BitSet bits = statusDefinition.getBits();
            BitSet filteredBits = (BitSet) rawBits.clone();
            filteredBits.and(bits);
            // A definition matches when every one of its bits is set in the data, and extra bits
            // do not prevent the match. The xor then clears exactly those bits. For example, data
            // bits {0,2} and definition {0} match and leave {2}.
            if (filteredBits.equals(bits)) {
                // The definition does at least respect all bits in the passed data
                result.add(statusDefinition);
                // Remove status from report if it was detected.
                rawBits.xor(bits);
            }
        }
        
        // An exclusive definition matches only when the remaining bits equal its bits exactly, so
        // one extra bit anywhere rules it out. The first such definition wins.
        for (StatusDefinition statusDefinition : exclusive) {
            BitSet bits = statusDefinition.getBits();
            BitSet filteredBits = (BitSet) rawBits.clone();
            if (filteredBits.equals(bits)) {
                result.add(statusDefinition);
                // Remove status from report if it was detected.
                rawBits.xor(bits);
                break;
            }
        }
        
        // UNKNOWN is appended after any matches, so one result can hold both known statuses and
        // UNKNOWN.
        if (!rawBits.isEmpty()) {
            // if there are unknown bits left there is an unknown value contained in the bit container.
            result.add(StatusDefinition.UNKNOWN);
        }
        
        return result;
    }
}
