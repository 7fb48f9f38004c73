/*
 * Computes the byte length of a flow data record from the flow unit selected in the parameter
 * passed at construction. Only US gallons per minute and cubic metres per hour are accepted; any
 * other unit throws ParameterUnknownValueException. The result adds the length from calculateDif,
 * the unit-dependent length and three value bytes.
 */
package com.evnevan.device.module.common.sharky.telegram;

import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;
import com.evnevan.device.module.common.IDataInformationBlock;
import com.evnevan.device.module.common.types.SelectableDimensionUnit;

import tec.uom.se.unit.Units;

public final class FlowLengthCalculator<E extends IEnumParameters> extends AbstractLengthCalculator<E> {

  private final ISingleSelectionParameterValue<SelectableDimensionUnit> flowUnitParameter;

  private static final int VALUE_LENGTH = 3;

  public FlowLengthCalculator(final ISingleSelectionParameterValue<SelectableDimensionUnit> flowUnitParameter) {
    this.flowUnitParameter = flowUnitParameter;
  }

  @Override
  public final int calculate(final IGenericRamData<E> ramParameterProvider, final IDataInformationBlock entry) {
    int extendedLength = 0;
    final int entryLength = AbstractLengthCalculator.calculateDif(entry.getSubUnit(), entry.getTariff(), entry.getStorageId());
    final SelectableDimensionUnit flowSelectableDimension = flowUnitParameter.getSelection();

    // The selection is compared with equals against newly built quotient units, so it must match
    // exactly; m³/h gives calculateDif(...) + 1 + 3, and US gal/min gives calculateDif(...) + 2 +
    // 3.
    if (flowSelectableDimension.getUnit().equals(AdvUnits.US_GALLON.divide(Units.MINUTE))) {
      extendedLength = 2;
    } else if (flowSelectableDimension.getUnit().equals(Units.CUBIC_METRE.divide(Units.HOUR))) {
      extendedLength = 1;
    } else {
      throw new ParameterUnknownValueException(flowSelectableDimension);
    }
    return entryLength + extendedLength + VALUE_LENGTH;
  }

}
