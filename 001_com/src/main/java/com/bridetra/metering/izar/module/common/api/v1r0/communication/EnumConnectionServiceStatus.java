package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Representation related to the corresponding CSI values of the DLMS meter
 *
 */
@ApiBeanMarker
public enum EnumConnectionServiceStatus {
    /**
     * The status is unknown
     */
    UNKNOWN(0, null),
    /**
     * The service is not reserved
     */
    NOT_RESERVED(10, "1"),
    /**
     * The service is reserved but there is no external reason
     */
    RESERVED(20, "2"),

    /**
     * The service is reserved but from an external reason. In this case the meter shuld not switch to an error status
     */
    EXTERNAL_RESERVED(30, null),
    /**
     * The service is broken indipendend of the reason
     */
    ERROR(40, "0");

    /**
     * Gets the enum representation of the corresponding cs value
     *
     * @param csValue The CS value of the meter which correcponds to the enum entry (e.g. "0" for error)
     * @return The corresponding enum value
     */
    public static EnumConnectionServiceStatus getEnumFromCSIValue(final String csValue) {

        // Null input and unmatched values both give UNKNOWN. UNKNOWN and EXTERNAL_RESERVED have no
        // CSI value, so the lookup never returns them. For example, "2" gives RESERVED and "3"
        // gives UNKNOWN.
        EnumConnectionServiceStatus resultEnum = UNKNOWN;
        if (csValue != null) {
            for (final EnumConnectionServiceStatus possibleResultEnum : EnumConnectionServiceStatus.values()) {
                // The comparison is exact and case-sensitive, so a value with spaces such as " 1"
                // does not match.
                if (csValue.equals(possibleResultEnum.csiValue)) {
                    resultEnum = possibleResultEnum;
                    break;
                }
            }
        }
        return resultEnum;
    }

    /**
     * Combine two states with their weight
     *
     * @param status1 The first state
     * @param status2 The second state
     * @return The higher state of both
     */
    public static final EnumConnectionServiceStatus compareWeight(final EnumConnectionServiceStatus status1,
            final EnumConnectionServiceStatus status2) {

        // Identical arguments return early, which is also the only case in which two nulls are
        // accepted.
        if (status1 == status2) {
            return status1;
        }
        // The weights 0, 10, 20, 30 and 40 all differ, so the higher one always wins; for example,
        // RESERVED and ERROR give ERROR. A null paired with a different argument throws
        // NullPointerException.
        if (status1.weight < status2.weight) {
            return status2;
        }
        return status1;
    }

    /**
     * The weight of the status related to the other status
     */
    private final int weight;

    /**
     * The corresponding CSI value
     */
    private final String csiValue;

    /**
     * Gets the enum representation related to the corresponding CSI values of the DLMS meter
     *
     * @param weight   The weight (may be = the weight if a similar status, but differn't one)
     * @param csiValue The corresponding CSI value
     */
    private EnumConnectionServiceStatus(final int weight, final String csiValue) {
        this.weight = weight;
        this.csiValue = csiValue;
    }
}
