package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.HashMap;
import java.util.Map;

/**
 * isError is true only for CRC_CHECK_FAILED and UNKNOWN_ENCRYPTION_MODE. The compact frame error
 * levels report isError false and isHead true.
 */
@ApiBeanMarker
public enum EnumParsingLevel {
    /**
     * The telegram was fully parsed but no decryption key was provided, so the data stays encrypted.
     */
    FULL_CIPHERED(false),
    /**
     * Fully parsed and all encrypted parts were decrypted.
     */
    FULL_CLEARTEXT(false),
    /**
     * Some encrypted parts were decrypted and parsed, others could not be decrypted.
     */
    PARTIAL_NOKEY(false),
    /**
     * Only the head part was parsed.
     */
    HEAD_ONLY(true),
    /**
     * Head part parsed, no key was available.
     */
    HEAD_NOKEY(true),
    /**
     * Head part parsed but the CRC check failed.
     */
    CRC_CHECK_FAILED(true, true),
    /**
     * Head part parsed but the encryption mode is unknown.
     */
    UNKNOWN_ENCRYPTION_MODE(true, true),
    /**
     * compact frame error code - format frame is missing
     */
    COMPACT_FRAME_WITHOUT_FORMAT_FRAME(true),
    /**
     * compact frame error code - error in the underlying format frame
     */
    COMPACT_FRAME_WITH_FORMAT_FRAME_ERROR(true),
    /**
     * compact frame error code - format signature crc is not correct
     */
    COMPACT_FRAME_FALSE_FORMAT_SIGNATURE_CRC(true),
    /**
     * compact frame error code - full frame crc is not correct
     */
    COMPACT_FRAME_FALSE_FULL_FRAME_CRC(true);

    private static final Map<String, EnumParsingLevel> LOOKUP_CODE = new HashMap<>();
    private final boolean head;
    private final boolean isError;

    static {
        for (final EnumParsingLevel item : values()) {
            LOOKUP_CODE.put(item.name(), item);
        }
    }

    private EnumParsingLevel(boolean isHeadParsingResult) {
        head = isHeadParsingResult;
        isError = false;
    }

    private EnumParsingLevel(boolean isHeadParsingResult, boolean isError) {
        head = isHeadParsingResult;
        this.isError = isError;
    }

    /**
     * Access via Name.
     */
    public static EnumParsingLevel getFromCode(String code) {
        // Exact, case-sensitive name lookup. Unknown or null codes return null.
        return LOOKUP_CODE.get(code);
    }


    public static EnumParsingLevel getFromOrdinal(int ordinal) {
        // Out-of-range ordinals fall back to FULL_CIPHERED instead of throwing. Reordering or
        // inserting constants changes what stored ordinals resolve to.
        EnumParsingLevel result = FULL_CIPHERED;

        for (EnumParsingLevel item : values()) {
            if (item.ordinal() == ordinal) {
                result = item;
                break;
            }
        }

        return result;
    }


    public final boolean isHead() {
        return head;
    }


    public final boolean isError() {
        return isError;
    }
}
