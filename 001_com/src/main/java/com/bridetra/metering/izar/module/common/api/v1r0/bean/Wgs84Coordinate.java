package com.bridetra.metering.izar.module.common.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * A position on earth in WGS84 degrees, e.g. the place where a frame was received.
 */
@ApiBeanMarker
public final class Wgs84Coordinate
{
}
