package com.bridetra.metering.izar.system.data;

/**
 * Marker interface.
 */
public interface DataMarker {
}
