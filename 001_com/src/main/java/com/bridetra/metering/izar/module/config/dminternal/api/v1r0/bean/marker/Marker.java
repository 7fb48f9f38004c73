package com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.marker;

/**
 * Marker interface without members.
 */
public interface Marker
{
}
