/*
 * Computes the byte length of a power data record from the power unit selected in the parameter
 * passed at construction. The total is the calculateDif length for the entry plus a unit-dependent
 * length plus four value bytes, and the selection is read again on every call.
 */
package com.evnevan.device.module.common.sharky.telegram;

import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;
import com.evnevan.device.module.common.IDataInformationBlock;
import com.evnevan.device.module.common.types.SelectableDimensionUnit;

import tec.uom.se.unit.MetricPrefix;
import tec.uom.se.unit.Units;

public final class PowerLengthCalculator<E extends IEnumParameters> extends AbstractLengthCalculator<E> {

  private final ISingleSelectionParameterValue<SelectableDimensionUnit> powerUnitParameter;

  private static final int VALUE_LENGTH = 4;

  public PowerLengthCalculator(final ISingleSelectionParameterValue<SelectableDimensionUnit> powerUnitParameter) {
    this.powerUnitParameter = powerUnitParameter;
  }

  @Override
  public final int calculate(final IGenericRamData<E> ramParameterProvider, final IDataInformationBlock entry) {
    int extendedLength = 0;
    final int entryLength = AbstractLengthCalculator.calculateDif(entry.getSubUnit(), entry.getTariff(), entry.getStorageId());
    final SelectableDimensionUnit powerSelectableDimension = powerUnitParameter.getSelection();

    // Only MBtu/h and kW are accepted, matched with equals: MBtu/h gives calculateDif(...) + 3 +
    // 4, kW gives calculateDif(...) + 1 + 4, and any other unit throws
    // ParameterUnknownValueException and aborts getDataRecordsLength.
    if (powerSelectableDimension.getUnit().equals(MetricPrefix.MEGA(AdvUnits.BTU.divide(Units.HOUR)))) {
      extendedLength = 3;
    } else if (powerSelectableDimension.getUnit().equals(MetricPrefix.KILO(Units.WATT))) {
      extendedLength = 1;
    } else {
      throw new ParameterUnknownValueException(powerSelectableDimension);
    }
    return entryLength + extendedLength + VALUE_LENGTH;
  }

}
