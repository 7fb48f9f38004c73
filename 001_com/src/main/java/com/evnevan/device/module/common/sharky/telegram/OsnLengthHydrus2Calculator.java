/*
 * Computes a record length as one data byte plus a segment length taken from two RAM variables
 * chosen at construction.
 */
package com.evnevan.device.module.common.sharky.telegram;

import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.evnevan.device.module.common.IDataInformationBlock;

public final class OsnLengthHydrus2Calculator<E extends IEnumParameters> extends AbstractLengthCalculator<E> {

  private final E osnLength;

  private final E osnType;

  public OsnLengthHydrus2Calculator(final E osnLength, final E osnType) {
    this.osnLength = osnLength;
    this.osnType = osnType;
  }

  @Override
  public final int calculate(final IGenericRamData<E> ramParameterProvider, final IDataInformationBlock entry) {

    // If getTypeD(false) on the type variable yields true, the segment length is fixed at 4,
    // giving 5; otherwise it is the length variable's type-C value, or 0 when unavailable, giving
    // 1.
    final Boolean isUserType = ramParameterProvider.getRamVariableValue(osnType).getTypeD(false);
    final int segLen = isUserType ? 4 : (ramParameterProvider.isAvailable(osnLength) ? ramParameterProvider.getRamVariableValue(osnLength).getTypeC().intValue() : 0);
    final int dataLen = 1;
    return dataLen + segLen;
  }

}
