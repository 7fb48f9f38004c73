/*
 * Enumerates two concentrator versions, each pairing a numeric code with a label, and resolves
 * either string back to its constant through the static lookups below.
 */
package com.bridetra.metering.izar.system.data.enums;

/**
 * The versions of mobile data concentrators available.
 *
 */
public enum MobileDataConcentratorVersion {

    ONE("1", "mobile_1x"),
    TWO("2", "mobile_2x");

    private static final String ONE_CODE = "1";
    private static final String TWO_CODE = "2";
    private static final String ONE_NAME = "mobile_1x";
    private static final String TWO_NAME = "mobile_2x";

    private final String code;
    private final String label;

    private MobileDataConcentratorVersion(String code, String label) {
        this.code = code;
        this.label = label;
    }

    private String getCode() {
        return code;
    }

    private String getLabel() {
        return label;
    }

    /**
     * Resolves "1" to ONE and "2" to TWO by exact, case-sensitive comparison; any other value,
     * including null, throws IllegalArgumentException rather than returning null.
     */
    private static MobileDataConcentratorVersion fromCode(String code) {
        if (ONE_CODE.equals(code)) {
            return ONE;
        } else if (TWO_CODE.equals(code)) {
            return TWO;
        }
        throw new IllegalArgumentException("Unsupported version for MobileDataconcentratorVersion");
    }

    /**
     * Counterpart of fromCode for labels: only the exact strings "mobile_1x" and "mobile_2x"
     * resolve, and anything else, null included, throws.
     */
    private static MobileDataConcentratorVersion fromLabel(String label) {
        if (ONE_NAME.equals(label)) {
            return ONE;
        } else if (TWO_NAME.equals(label)) {
            return TWO;
        }
        throw new IllegalArgumentException("Unsupported version for MobileDataconcentratorVersion");
    }
}
