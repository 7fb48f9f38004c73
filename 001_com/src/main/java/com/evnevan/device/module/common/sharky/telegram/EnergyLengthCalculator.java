/*
 * Computes the byte length of an energy data record whose size depends on the selected energy
 * display unit. The total is the length from calculateDif for the entry's sub-unit, tariff and
 * storage id, plus a unit-dependent length of one to three bytes, plus four value bytes. The
 * selection is read from the parameter given at construction on every call, so a changed selection
 * affects the next calculation.
 */
package com.evnevan.device.module.common.sharky.telegram;

import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.evnevan.device.module.common.IDataInformationBlock;
import com.evnevan.device.module.common.sharky.EnumDisplayUnitKommaEnergy;
import com.evnevan.device.module.common.types.SelectableDimensionUnit;

public final class EnergyLengthCalculator<E extends IEnumParameters> extends AbstractLengthCalculator<E> {

  private final ISingleSelectionParameterValue<SelectableDimensionUnit> energyDisplayParameter;

  /**
   * Added after the DIF and unit lengths; with KWH_01 the unit part is 1, so the result is
   * calculateDif(...) + 1 + 4.
   */
  private static final int VALUE_LENGTH = 4;

  public EnergyLengthCalculator(final ISingleSelectionParameterValue<SelectableDimensionUnit> energyDisplayParameter) {
    this.energyDisplayParameter = energyDisplayParameter;
  }

  @Override
  public final int calculate(final IGenericRamData<E> ramParameterProvider, final IDataInformationBlock entry) {
    return AbstractLengthCalculator.calculateDif(entry.getSubUnit(), entry.getTariff(), entry.getStorageId()) + calculateVifLength(energyDisplayParameter.getSelection()) + VALUE_LENGTH;
  }

  private static int calculateVifLength(final SelectableDimensionUnit selectableDimensionUnit) {
    // The selected dimension unit is mapped to a display constant, and the switch groups constants
    // by the unit bytes they need; GCAL_1 needs 3, so its record takes calculateDif(...) + 3 + 4.
    // Constants not listed throw ParameterUnknownValueException, which aborts the whole length
    // sum.
    final EnumDisplayUnitKommaEnergy unitKommaEnergy = EnumDisplayUnitKommaEnergy.searchByDimension(selectableDimensionUnit);
    switch (unitKommaEnergy) {
      case KWH_01:
      case KWH_1:
      case MWH_0001:
      case MWH_001:
      case GJ_0001:
      case GJ_001: {
        return 1;
      }
      case MWH_01:
      case MWH_1:
      case GJ_01:
      case GJ_1:
      case GCAL_0001:
      case GCAL_001:
      case GCAL_01:
      case MBTU_0001:
      case MBTU_001:
      case MBTU_01:
      case MBTU_1: {
        return 2;
      }
      case GCAL_1: {
        return 3;
      }
      default:
        throw new ParameterUnknownValueException("Energy: ", unitKommaEnergy);
    }
  }

}
