/*
 * Computes a temperature record's length from the unit currently selected in a parameter: the
 * calculateDif result for the entry's sub unit, tariff and storage id, plus a unit part and a
 * fixed value part.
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

public final class TemperatureLengthCalculator<E extends IEnumParameters> extends AbstractLengthCalculator<E> {

    private final ISingleSelectionParameterValue<SelectableDimensionUnit> temperatureUnitParameter;

    /**
     * Added to every result whatever the unit.
     */
    private final static int VALUE_LENGTH = 2;

    @Override
    public final int calculate(final IGenericRamData<E> genericRamData, final IDataInformationBlock identity) {
        final int dif = calculateDif(identity.getSubUnit(), identity.getTariff(), identity.getStorageId());

        final int unitLength;
        // The selection is read on each call, so the length follows later changes to the
        // parameter.
        final SelectableDimensionUnit selection = temperatureUnitParameter.getSelection();
        if (selection.getUnit().equals(Units.CELSIUS)) {
            unitLength = 1;
        } else if (selection.getUnit().equals(AdvUnits.FAHRENHEIT)) {
            unitLength = 2;
        } else {
            throw new ParameterUnknownValueException(selection);
        }

        // For example, Fahrenheit with a calculateDif result of d gives d + 2 + 2 = d + 4, while
        // Celsius gives d + 3.
        return dif + unitLength + VALUE_LENGTH;
    }

    public TemperatureLengthCalculator(final ISingleSelectionParameterValue<SelectableDimensionUnit> temperatureUnitParameter) {
        this.temperatureUnitParameter = temperatureUnitParameter;
    }
}
