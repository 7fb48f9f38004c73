/*
 * Works out the byte length of a pulse input's record in a telegram from the pulse parameter's
 * current state. match accepts an entry only when the inherited check passes and its sub unit
 * equals the one given at construction. When the parameter is active, calculate hands the work to
 * an energy, volume or unit-less calculator picked from the selected unit's M-Bus description.
 * When it is inactive, calculate returns a fixed length chosen from the default parameter's name.
 */
package com.evnevan.device.module.common.sharky.telegram;

import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.evnevan.device.module.common.IDataInformationBlock;
import com.evnevan.device.module.common.types.SelectableDimensionUnit;

public final class PulseInputLengthCalculator<E extends IEnumParameters> extends AbstractLengthCalculator<E> {
    /**
     * Read on every calculate call, so a change of selection or activity takes effect on the next
     * length computed.
     */
    private final ISingleSelectionParameterValue<SelectableDimensionUnit> pulseParameter;
    private final int subUnit;

    @Override
    public final boolean match(final CommunicationTelegramContentsEnumeration identity) {
        if (super.match(identity) && subUnit == identity.getSubUnit()) {
            return true;
        }
        return false;
    }

    @Override
    public final int calculate(final IGenericRamData<E> genericRamData, final IDataInformationBlock identity) {
        final int length;

        if (pulseParameter.isActive()) {
            final SelectableDimensionUnit dimensionUnit = pulseParameter.getSelection();

            final SemanticValueMBus.EnumDescription description = dimensionUnit.getMbusDataBlock().getDescription();
            final AbstractLengthCalculator calculator;
            // A new delegate is built on each call and given this same pulse parameter, so its own
            // unit checks see the same selection; any other description throws
            // ParameterUnknownValueException.
            switch (description) {
                case ENERGY: {
                    calculator = new EnergyLengthCalculator<>(pulseParameter);
                }
                break;
                case VOLUME: {
                    calculator = new VolumeLengthCalculator<>(pulseParameter);
                }
                break;
                case CUMULATION_COUNTER:
                    calculator = new NoUnitLengthCalculator<>();
                    break;

                default:
                    throw new ParameterUnknownValueException("No calculator found: ", description);

            }
            length = calculator.calculate(genericRamData, identity);
        } else {
            // Any occurrence of the character 1 anywhere in the default parameter's name picks 9:
            // a name containing 1 gives 9, and one without it gives 10.
            if(pulseParameter.getDefaultParameter().getName().contains("1")) {
                length = 9;
            }
            else {
                length = 10;
            }
        }

        return length;
    }

    public PulseInputLengthCalculator(final ISingleSelectionParameterValue<SelectableDimensionUnit> pulseParameter,
                                      final int subUnit) {
        this.pulseParameter = pulseParameter;
        this.subUnit = subUnit;
    }
}
