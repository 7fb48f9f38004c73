package com.bridetra.metering.izar.module.common.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Modules' types (services) supported by izar-center.
 */
@ApiBeanMarker
public enum EnumModuleType
{
    /**
     * Fallback of getFromCode; it has no encodings, so getEncodings returns an empty set.
     */
    UNKNOWN("unkwnown", EnumTransmissionType.UNKNOWN),

    MIOTY("MIOTY", EnumTransmissionType.MIOTY, EnumTransmissionEncoding.MIOTY),

    MBUS("Wired M-Bus", EnumTransmissionType.WIRED_MBUS, EnumTransmissionEncoding.WIRED_MBUS),

    R3("Radio R3", EnumTransmissionType.R3, EnumTransmissionEncoding.R3_T1),

    /**
     * Shares transmission type R3 with module R3 but adds the two C1 encodings.
     */
    G5("BiDi Radio G5", EnumTransmissionType.R3, EnumTransmissionEncoding.R3_T1, EnumTransmissionEncoding.R3_C1_A, EnumTransmissionEncoding.R3_C1_B),

    R4("Radio R4", EnumTransmissionType.L_MODE, EnumTransmissionEncoding.L_MODE_R4, EnumTransmissionEncoding.L_MODE_R4P);

    /**
     * {@link EnumModuleType} description.
     */
    private final String description;

    /**
     * Supported transmission type for the module.
     */
    private final EnumTransmissionType supportedType;

    /**
     * Supported transmission encodings for the module.
     */
    private final Set<EnumTransmissionEncoding> encodings;

    EnumModuleType(final String description, final EnumTransmissionType supportedType)
    {
        this.description = description;
        this.supportedType = supportedType;
        this.encodings = Collections.emptySet();
    }

    EnumModuleType(final String description, final EnumTransmissionType supportedType, final EnumTransmissionEncoding firstEncoding,
        final EnumTransmissionEncoding... otherEncodings)
    {
        this.description = description;
        this.supportedType = supportedType;
        // EnumSet.of needs at least one element, hence the separate first encoding; the wrapper
        // keeps the shared constant's set read-only.
        this.encodings = Collections.unmodifiableSet(EnumSet.of(firstEncoding, otherEncodings));
    }

    /**
     * The description.
     *
     * @return {@link #description}.
     */
    public final String getDescription()
    {
        return description;
    }

    /**
     * The supported transmission type for the module.
     *
     * @return {@link #supportedType}.
     */
    public final EnumTransmissionType getSupportedType()
    {
        return supportedType;
    }

    /**
     * The supported transmission encodings for the module.
     *
     * @return {@link #encodings}.
     */
    public final Set<EnumTransmissionEncoding> getEncodings()
    {
        return encodings;
    }

    /**
     * {@link EnumModuleType} from the given code.
     *
     * @param code name from which the {@link EnumModuleType} must be searched.
     * @return the {@link EnumModuleType} or UNKNOWN as default if no corresponding {@link EnumModuleType}.
     */
    public static EnumModuleType getFromCode(final String code)
    {
        // Matches the constant name ignoring case, not the description: "r4" gives R4, while
        // "Radio R4" and null give UNKNOWN.
        EnumModuleType result = UNKNOWN;
        for (final EnumModuleType type : EnumModuleType.values())
        {
            if (type.name().equalsIgnoreCase(code))
            {
                result = type;
                break;
            }
        }
        return result;
    }
}
