/*
 * Names the transmission norms and gives each a readable description; EnumTransmissionType maps
 * each transmission type onto one of these norms.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Known transmission norms supported.
 */
@ApiBeanMarker
public enum EnumTransmissionNorm
{
    /**
     * Used as the norm for types that have no known norm, such as OPTICAL and MANUAL.
     */
    UNKNOWN("Unknown"),

    MBUS("M-Bus"),

    MIOTY("MIOTY"),

    LORA("LoRa");

    private final String description;

    EnumTransmissionNorm(final String description)
    {
        this.description = description;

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
}
