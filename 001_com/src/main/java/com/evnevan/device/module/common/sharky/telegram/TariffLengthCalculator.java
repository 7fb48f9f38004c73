/*
 * Works out the byte length of one tariff's record from what the tariff mode parameter selects.
 * match narrows the inherited check to entries whose tariff equals the tariff given at
 * construction. calculate sends energy quadrant records to an EnergyLengthCalculator built on the
 * energy unit parameter and forward or reverse volume records to a VolumeLengthCalculator built on
 * the volume unit parameter. It gives a time record a fixed length, so for the other records the
 * length follows whichever unit those parameters hold at call time.
 */
package com.evnevan.device.module.common.sharky.telegram;

import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.evnevan.device.module.common.IDataInformationBlock;
import com.evnevan.device.module.common.sharky.SharkySelectableDataRecordsList;
import com.evnevan.device.module.common.types.SelectableDataRecord;
import com.evnevan.device.module.common.types.SelectableDataRecordsList;
import com.evnevan.device.module.common.types.SelectableDimensionUnit;

public final class TariffLengthCalculator<E extends IEnumParameters> extends AbstractLengthCalculator<E> {

    /**
     * Its selection decides which of the two unit parameters, if any, is consulted; the other one
     * is not read on that call.
     */
    private final ISingleSelectionParameterValue<SelectableDataRecord> tariffModeParameter;
    private final ISingleSelectionParameterValue<SelectableDimensionUnit> energyParameter;
    private final ISingleSelectionParameterValue<SelectableDimensionUnit> volumeParameter;
    private final int tariff;

    @Override
    public final boolean match(final CommunicationTelegramContentsEnumeration identity) {
        if (super.match(identity) && tariff == identity.getTariff()) {
            return true;
        }
        return false;
    }

    @Override
    public final int calculate(final IGenericRamData<E> genericRamData, final IDataInformationBlock identity) {
        // Read once per call; every branch below compares against this same selection.
        SelectableDataRecord selection = tariffModeParameter.getSelection();
        final int length;

        // All eight quadrant records, plain, forward and reverse, share the energy calculator, so
        // another energy record needs adding to this list to get a length.
        if (selection.equalsAny(SharkySelectableDataRecordsList.ENERGY_QUADRANT_1,
                SharkySelectableDataRecordsList.ENERGY_QUADRANT_2, SharkySelectableDataRecordsList.ENERGY_QUADRANT_3,
                SharkySelectableDataRecordsList.ENERGY_QUADRANT_4,
                SharkySelectableDataRecordsList.ENERGY_FORWARD_QUADRANT_1,
                SharkySelectableDataRecordsList.ENERGY_FORWARD_QUADRANT_4,
                SharkySelectableDataRecordsList.ENERGY_REVERSE_QUADRANT_1,
                SharkySelectableDataRecordsList.ENERGY_REVERSE_QUADRANT_4)) {
            final EnergyLengthCalculator calculator = new EnergyLengthCalculator<>(energyParameter);
            length = calculator.calculate(genericRamData, identity);
        } else if (selection.equalsAny(SelectableDataRecordsList.VOLUME_FORWARD, SelectableDataRecordsList.VOLUME_REVERSE)) {
            final VolumeLengthCalculator<E> calculator = new VolumeLengthCalculator<>(volumeParameter);
            length = calculator.calculate(genericRamData, identity);
        } else if (selection.equals(SelectableDataRecordsList.TIME)) {
            length = 8;
        } else {
            throw new ParameterUnknownValueException("Calculation error: ", selection);
        }
        return length;
    }

    public TariffLengthCalculator(final ISingleSelectionParameterValue<SelectableDataRecord> tariffModeParameter,
                                  final ISingleSelectionParameterValue<SelectableDimensionUnit> energyParameter,
                                  final ISingleSelectionParameterValue<SelectableDimensionUnit> volumeParameter,
                                  final int tariff) {
        this.tariffModeParameter = tariffModeParameter;
        this.energyParameter = energyParameter;
        this.volumeParameter = volumeParameter;
        this.tariff = tariff;
    }
}
