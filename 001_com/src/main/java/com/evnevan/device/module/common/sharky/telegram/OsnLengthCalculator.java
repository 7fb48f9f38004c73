/*
 * Reads a record length straight from a RAM variable chosen at construction, returning its type-C
 * value as an int. When the variable is unavailable it returns 0, which getDataRecordsLength
 * treats as an error by throwing ParameterRuntimeException.
 */
package com.evnevan.device.module.common.sharky.telegram;

import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.evnevan.device.module.common.IDataInformationBlock;

public final class OsnLengthCalculator<E extends IEnumParameters> extends AbstractLengthCalculator<E> {

  private final E ramOWSNPIDL;

  public OsnLengthCalculator(final E ramOWSNPIDL) {
    this.ramOWSNPIDL = ramOWSNPIDL;
  }

  @Override
  public final int calculate(final IGenericRamData<E> ramParameterProvider, final IDataInformationBlock entry) {
    if (ramParameterProvider.isAvailable(ramOWSNPIDL)) {
      final Number segmentation = ramParameterProvider.getRamVariableValue(ramOWSNPIDL).getTypeC();
      return segmentation.intValue();
    } else {
      return 0;
    }
  }
}
