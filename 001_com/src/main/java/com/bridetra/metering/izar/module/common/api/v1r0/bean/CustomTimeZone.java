package com.bridetra.metering.izar.module.common.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.TimeZone;

/**
 * Custom time zone constants.
 */
@ApiBeanMarker
public final class CustomTimeZone
{
    /**
     * Shared by all callers; TimeZone is mutable, so never change this instance.
     */
    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    private CustomTimeZone()
    {
        // Nothing to do
    }
}
