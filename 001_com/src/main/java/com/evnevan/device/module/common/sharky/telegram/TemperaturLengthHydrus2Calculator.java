/*
 * Computes a temperature record's length from a unit fixed at construction: the calculateDif
 * result for the entry's sub unit, tariff and storage id, plus 1 for Celsius or 2 for Fahrenheit.
 */
package com.evnevan.device.module.common.sharky.telegram;

import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;
import com.evnevan.device.module.common.IDataInformationBlock;

import javax.measure.Unit;

import tec.uom.se.unit.Units;

public final class TemperaturLengthHydrus2Calculator<E extends IEnumParameters> extends AbstractLengthCalculator<E> {

    private final Unit<?> unit;

    @Override
    public final int calculate(final IGenericRamData<E> genericRamData, final IDataInformationBlock identity) {
        final int dif = calculateDif(identity.getSubUnit(), identity.getTariff(), identity.getStorageId());

        final int unitLength;
        if (unit.equals(Units.CELSIUS)) {
            unitLength = 0x01;
        } else if (unit.equals(AdvUnits.FAHRENHEIT)) {
            unitLength = 0x02;
        } else {
            // Any other unit, kelvin for example, throws; unlike TemperatureLengthCalculator, no
            // value length is added on top of the unit part.
            throw new ParameterUnknownValueException(unit);
        }

        return dif + unitLength;
    }

    public TemperaturLengthHydrus2Calculator(final Unit<?> unit) {
        this.unit = unit;
    }
}
