/*
 * Computes a volume record's length from a unit fixed at construction. The result is the
 * calculateDif result for the entry's sub unit, tariff and storage id plus a vif part picked by
 * unit; no value part is added. The class is not final, so a subclass can build on this result.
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

public class VolumeLengthHydrus2Calculator<E extends IEnumParameters> extends AbstractLengthCalculator<E> {

    private final SelectableDimensionUnit selectableDimensionUnit;

    @Override
    public int calculate(final IGenericRamData<E> genericRamData, final IDataInformationBlock identity) {
        final int dif = calculateDif(identity.getSubUnit(), identity.getTariff(), identity.getStorageId());
        final int vif;

        final Unit<?> unit = selectableDimensionUnit.getUnit();
        if (unit.equals(AdvUnits.CUBIC_FEET)) {
            vif = 3;
        } else if (unit.equals(AdvUnits.IMP_GALLON)) {
            vif = 7;
        } else if (unit.equals(AdvUnits.US_GALLON)) {
            vif = 2;
        } else if (unit.equals(Units.CUBIC_METRE) || unit.equals(MetricPrefix.KILO(Units.LITRE))) {
            vif = 1;
        } else {
            // Any unit not listed above throws, and no length is produced.
            throw new ParameterUnknownValueException(selectableDimensionUnit);
        }

        return dif + vif;
    }

    public VolumeLengthHydrus2Calculator(final SelectableDimensionUnit selectableDimensionUnit) {
        this.selectableDimensionUnit = selectableDimensionUnit;
    }
}
