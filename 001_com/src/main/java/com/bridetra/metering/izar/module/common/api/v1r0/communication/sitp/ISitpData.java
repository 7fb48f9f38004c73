package com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Marker interface of all SITP data objects.
 *
 */
@ApiBeanMarker
public interface ISitpData {
}
