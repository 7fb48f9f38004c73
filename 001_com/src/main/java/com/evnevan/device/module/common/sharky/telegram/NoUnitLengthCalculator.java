/*
 * Computes a data record length that depends on no unit or parameter value: the calculateDif
 * length for the entry plus two VIF bytes and four value bytes.
 */
package com.evnevan.device.module.common.sharky.telegram;

import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.evnevan.device.module.common.IDataInformationBlock;

public final class NoUnitLengthCalculator<E extends IEnumParameters> extends AbstractLengthCalculator<E> {

  private static final int VIF_LENGTH = 2;

  private static final int VALUE_LENGTH = 4;

  public NoUnitLengthCalculator() {
  }

  @Override
  @SuppressWarnings(
      value = "US_USELESS_SUPPRESSION")
  public final int calculate(final IGenericRamData<E> ramParameterProvider, final IDataInformationBlock entry) {
    // Only the entry's sub-unit, tariff and storage id change the result; the provider argument is
    // unused.
    final int entryLength = AbstractLengthCalculator.calculateDif(entry.getSubUnit(), entry.getTariff(), entry.getStorageId());
    return entryLength + VIF_LENGTH + VALUE_LENGTH;
  }

}
