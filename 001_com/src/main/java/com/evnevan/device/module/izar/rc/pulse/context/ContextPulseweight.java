/*
 * Reads and writes the pulse weight kept as a numerator byte and a denominator byte in RAM, and
 * offers it as a selection. getRawValue prefers a matching predefined weight from VtCalculator.
 * getValue lists the calculator's default combinations and adds the current weight when it is
 * missing. setRawValue range-checks both parts before writing either.
 */
package com.evnevan.device.module.izar.rc.pulse.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterValidationException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.evnevan.device.module.common.rc.pulse.VtCalculator;
import com.evnevan.device.module.common.types.PulseWeight;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.IRamData;

import java.util.List;

/**
 * PulseWeight context.
 *
 */
public final class ContextPulseweight {
    @Annotations.DeviceInject
    private IRamData ramData;

    @Annotations.DeviceInject
    private VtCalculator vtCalculator;

    /**
     * Bounds for both parts: each is written as one unsigned byte, and zero is excluded.
     */
    private static final int PULSE_MIN = 1;
    private static final int PULSE_MAX = 255;

    /**
     * pulseweight parameter value raw getter.
     *
     * @return pulseweight value
     */
    @Annotations.RawGetter(EnumParameters.PULSEWEIGHT)
    public final PulseWeight getRawValue() {
        final HexString numerator = ramData.getNumeratorPI();
        final HexString denominator = ramData.getDenominatorPI();

        // Each part is the first byte read unsigned, so 0x80 gives 128 rather than -128.
        final Long valueNumerator = (long) (numerator.getByteArray()[0] & 0xFF);
        final Long valueDenominator = (long) (denominator.getByteArray()[0] & 0xFF);

        final PulseWeight pulseweight = vtCalculator.matchPulse(valueNumerator, valueDenominator);
        // When no predefined weight matches, a plain weight is built from the raw bytes, so the
        // getter never returns null.
        return (pulseweight == null) ? new PulseWeight(valueNumerator, valueDenominator) : pulseweight;

    }

    /**
     * pulseweight parameter value raw setter.
     *
     * @param pulseweight
     *        to be set
     * @throws ParameterValidationException
     *         in case value is out of range
     */
    @Annotations.RawSetter(EnumParameters.PULSEWEIGHT)
    public final void setRawValue(final PulseWeight pulseweight) throws ParameterValidationException {
        final Long numerator = pulseweight.getNumerator();
        final Long denominator = pulseweight.getDenominator();
        // Both parts must lie in 1..255, so for example 1/0 or 256/1 throw and leave RAM
        // unchanged. The check comes before both writes, so the two parts are never updated
        // separately.
        if (numerator >= PULSE_MIN && numerator <= PULSE_MAX && denominator >= PULSE_MIN && denominator <= PULSE_MAX) {
            final HexString numeratorHex = new HexString(new int[] { numerator.intValue() });
            final HexString denominatorHex = new HexString(new int[] { denominator.intValue() });
            ramData.setNumeratorPI(numeratorHex);
            ramData.setDenominatorPI(denominatorHex);
        } else {
            throw new ParameterValidationException(EnumParameterErrorMessage.VALUE_OUT_OF_RANGE);
        }
    }

    /**
     * pulseweight get value getter.
     *
     * @param in
     *        possible and current selected value
     * @return pulseweight
     */
    @Annotations.ParameterGetter(EnumParameters.PULSEWEIGHT)
    public final ISingleSelectionParameterValue<PulseWeight> getValue(final ISingleSelectionParameterValue<PulseWeight> in) {
        // The current value is always marked valid, even when it is not one of the defaults.
        in.setValid(true);
        final PulseWeight selectedValue =  getRawValue();
        in.setSelection(selectedValue);
        final List<PulseWeight> possibleVtCombinations = vtCalculator.getDefaultPulseCombinations();
        in.getPossibleValues().clear();
        in.getPossibleValues().addAll(possibleVtCombinations);
        // A current weight outside the defaults is inserted at index 0, so the selection is always
        // in the offered list.
        if (!possibleVtCombinations.contains(selectedValue)) {
            in.getPossibleValues().add(0, selectedValue);
        }
        return in;
    }
}
