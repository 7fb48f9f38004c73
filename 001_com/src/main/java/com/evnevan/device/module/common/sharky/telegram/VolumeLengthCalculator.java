/*
 * Computes a volume record's length from the unit selected in a volume unit parameter: the
 * calculateDif result for the entry's sub unit, tariff and storage id, plus a unit part and a
 * fixed value part of 4.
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

public final class VolumeLengthCalculator<E extends IEnumParameters> extends AbstractLengthCalculator<E> {

    private final ISingleSelectionParameterValue<SelectableDimensionUnit> volumeUnitParameter;

    private final static int VALUE_LENGTH = 4;

    @Override
    public final int calculate(final IGenericRamData<E> genericRamData, final IDataInformationBlock identity) {
        final int dif = calculateDif(identity.getSubUnit(), identity.getTariff(), identity.getStorageId());

        final int unitLength;
        // Read on each call, so a new selection changes the next length.
        final SelectableDimensionUnit selection = volumeUnitParameter.getSelection();
        if (selection.getUnit().equals(AdvUnits.US_GALLON)) {
            unitLength = 2;
        } else if (selection.getUnit().equals(Units.CUBIC_METRE)) {
            unitLength = 1;
        } else {
            // Only US gallon and cubic metre are handled; any other unit throws
            // ParameterUnknownValueException.
            throw new ParameterUnknownValueException(selection);
        }

        // For example, cubic metre with a calculateDif result of d gives d + 1 + 4 = d + 5.
        return dif + unitLength + VALUE_LENGTH;
    }

    public VolumeLengthCalculator(final ISingleSelectionParameterValue<SelectableDimensionUnit> volumeUnitParameter) {
        this.volumeUnitParameter = volumeUnitParameter;
    }
}
