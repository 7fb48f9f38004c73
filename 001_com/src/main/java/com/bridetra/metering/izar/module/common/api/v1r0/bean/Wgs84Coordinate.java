package com.bridetra.metering.izar.module.common.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * A position on earth in WGS84 degrees, e.g. the place where a frame was received.
 */
@ApiBeanMarker
public final class Wgs84Coordinate
{
    /**
     * The latitude in degrees, positive to the north.
     */
    private final double latitude;
    /**
     * The longitude in degrees, positive to the east.
     */
    private final double longitude;

    public Wgs84Coordinate(final double latitude, final double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }
}
