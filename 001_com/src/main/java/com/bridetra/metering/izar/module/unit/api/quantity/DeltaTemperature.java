package com.bridetra.metering.izar.module.unit.api.quantity;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import javax.measure.Quantity;

/**
 * Quantity type for temperature differences.
 */
@ApiBeanMarker
public interface DeltaTemperature extends Quantity<DeltaTemperature> {
   
}
