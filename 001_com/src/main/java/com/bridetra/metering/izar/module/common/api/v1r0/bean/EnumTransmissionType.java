/*
 * Names the ways a frame can be transmitted, pairing each with a readable description and the norm
 * it belongs to; EnumModuleType picks one of these as a module's supported type.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Known transmission types supported.
 */
@ApiBeanMarker
public enum EnumTransmissionType
{
    UNKNOWN("Unknown", EnumTransmissionNorm.UNKNOWN),

    /**
     * R3, L_MODE and WIRED_MBUS all map to the MBUS norm, so the norm alone cannot tell them
     * apart.
     */
    R3("M-Bus Radio", EnumTransmissionNorm.MBUS),

    L_MODE("M-Bus L-Mode", EnumTransmissionNorm.MBUS),

    LORA("LoRa", EnumTransmissionNorm.LORA),

    MIOTY("MIOTY", EnumTransmissionNorm.MIOTY),

    WIRED_MBUS("M-Bus wired", EnumTransmissionNorm.MBUS),

    /**
     * OPTICAL and MANUAL share the UNKNOWN norm with UNKNOWN itself.
     */
    OPTICAL("IrDA", EnumTransmissionNorm.UNKNOWN),

    MANUAL("Manual", EnumTransmissionNorm.UNKNOWN);

    private final String description;

    private final EnumTransmissionNorm associatedNorm;

    EnumTransmissionType(final String description, final EnumTransmissionNorm associatedNorm)
    {
        this.description = description;
        this.associatedNorm = associatedNorm;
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
     * The associated transmission norm.
     *
     * @return {@link #associatedNorm}.
     */
    public final EnumTransmissionNorm getAssociatedNorm()
    {
        return associatedNorm;
    }
}
