/*
 * Gives the VolumeLengthHydrus2Calculator length for the same fixed unit plus one, so any unit
 * rejected there is rejected here too; for example, US gallon gives d + 3 instead of d + 2.
 */
package com.evnevan.device.module.common.sharky.telegram;

import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.evnevan.device.module.common.IDataInformationBlock;
import com.evnevan.device.module.common.types.SelectableDimensionUnit;

public final class VolumeOtherLengthHydrus2Calculator<E extends IEnumParameters> extends VolumeLengthHydrus2Calculator<E> {

    public VolumeOtherLengthHydrus2Calculator(final SelectableDimensionUnit selectableDimensionUnit) {
        super(selectableDimensionUnit);
    }

    @Override
    public final int calculate(final IGenericRamData<E> genericRamData, final IDataInformationBlock identity) {
        return super.calculate(genericRamData, identity) + 1;
    }
}
