package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.AbstractMeasurementData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementDate;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;

import java.util.List;

/**
 * <h3>Measurement entry</h3>
 * A measurement entry containing real measurement data values and the date of the measurement.
 *
 */
public interface IMeasurementEntry
{
  /**
   * Returns the samples recorded at this date.
   * @return the samples recorded at this date
   */
  public List<AbstractMeasurementData<SemanticValueMBus>> getValues();

  /**
   * Returns a date the values are referencing.
   * @return a date the values are referencing.
   */
  public MeasurementDate<SemanticValueMBus> getDate();
}
