/*
 * Describes one entry of a measurement readout: a single measurement date together with its list
 * of measurement data, both typed with ISemanticValue.
 */
package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.AbstractMeasurementData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementDate;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import java.util.List;

@ApiBeanMarker
public interface IMeasurementEntry {

	MeasurementDate<ISemanticValue> getDate();

	List<AbstractMeasurementData<ISemanticValue>> getValues();

}
