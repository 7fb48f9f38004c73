package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import java.util.List;

/**
 * Abstract class to represent meter measurements: the current measurement and its history.
 *
 * @param <S> the matching Measurement type
 */
@ApiBeanMarker
public abstract class MeterMeasurements<S extends ISemanticValue> {

    /**
     * The latest measurement, kept apart from the history list.
     */
    abstract public Measurement<S> getMeasurementsCurrent();

    /**
     * Earlier measurements, each of the same semantic type S as the current one.
     */
    abstract public List<Measurement<S>> getMeasurementsHistory();
    /**
     * Returns the semantic value type of the measurements.
     * @return type information about your S
     */
    @ApiBeanMarker
    abstract public Class<S> getSemanticValueType();
}
