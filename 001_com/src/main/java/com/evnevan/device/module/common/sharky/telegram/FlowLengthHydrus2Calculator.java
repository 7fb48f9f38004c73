/*
 * Computes the byte length of a flow data record for a unit fixed at construction, not one read
 * from a parameter on each call, and the ramParameterProvider argument is not read. Unlike
 * FlowLengthCalculator, no separate value-byte constant is added: the result is the calculateDif
 * length plus a unit-dependent amount.
 */
package com.evnevan.device.module.common.sharky.telegram;

import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;
import com.evnevan.device.module.common.IDataInformationBlock;
import com.evnevan.device.module.common.types.SelectableDimensionUnit;

import javax.measure.Unit;

import tec.uom.se.unit.MetricPrefix;
import tec.uom.se.unit.Units;

public final class FlowLengthHydrus2Calculator<E extends IEnumParameters> extends AbstractLengthCalculator<E> {

  private final SelectableDimensionUnit selectableDimensionUnit;

  public FlowLengthHydrus2Calculator(final SelectableDimensionUnit selectableDimensionUnit) {
    this.selectableDimensionUnit = selectableDimensionUnit;
  }

  @Override
  public final int calculate(final IGenericRamData<E> ramParameterProvider, final IDataInformationBlock entry) {
    int extendedLength = 0;
    final int entryLength = AbstractLengthCalculator.calculateDif(entry.getSubUnit(), entry.getTariff(), entry.getStorageId());
    final Unit<?> unit = selectableDimensionUnit.getUnit();
    // Cubic feet or US gallons per second, minute or hour add 4, imperial gallons add 8, and cubic
    // metres or kilolitres per any of those time units add 1; kL/min, for example, gives
    // calculateDif(...) + 1.
    if (unit.equals(AdvUnits.CUBIC_FEET.divide(Units.SECOND)) || unit.equals(AdvUnits.CUBIC_FEET.divide(Units.MINUTE)) || unit.equals(AdvUnits.CUBIC_FEET.divide(Units.HOUR))) {
      extendedLength = 4;
    }else if (unit.equals(AdvUnits.IMP_GALLON.divide(Units.SECOND)) || unit.equals(AdvUnits.IMP_GALLON.divide(Units.MINUTE)) || unit.equals(AdvUnits.IMP_GALLON.divide(Units.HOUR))) {
      extendedLength = 8;
    }else if (unit.equals(AdvUnits.US_GALLON.divide(Units.SECOND)) || unit.equals(AdvUnits.US_GALLON.divide(Units.MINUTE)) || unit.equals(AdvUnits.US_GALLON.divide(Units.HOUR))) {
      extendedLength = 4;
    }else if (unit.equals(Units.CUBIC_METRE.divide(Units.SECOND)) || unit.equals(Units.CUBIC_METRE.divide(Units.MINUTE)) || unit.equals(Units.CUBIC_METRE.divide(Units.HOUR)) ||unit.equals(MetricPrefix.KILO(Units.LITRE).divide(Units.SECOND)) || unit.equals(MetricPrefix.KILO(Units.LITRE).divide(Units.MINUTE)) || unit.equals(MetricPrefix.KILO(Units.LITRE).divide(Units.HOUR))) {
      extendedLength = 1;
    }else {
      throw new ParameterUnknownValueException(selectableDimensionUnit);
    }
    return entryLength + extendedLength;
  }

}
