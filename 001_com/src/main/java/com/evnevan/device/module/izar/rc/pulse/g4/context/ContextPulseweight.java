/*
 * Maps the pulse weight parameter to the one-byte numerator and denominator held in RAM. It also
 * builds the single-selection list of pulse weights offered to the user, always including the
 * current one.
 */
package com.evnevan.device.module.izar.rc.pulse.g4.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterValidationException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.evnevan.device.module.common.rc.pulse.VtCalculator;
import com.evnevan.device.module.common.types.PulseWeight;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.g4.IRamData;

import java.util.ArrayList;
import java.util.List;

public final class ContextPulseweight
{
	@Annotations.DeviceInject
	private IRamData ramData;

	@Annotations.DeviceInject
	private VtCalculator vtCalculator;

	@Annotations.RawGetter(EnumParameters.PULSEWEIGHT)
	public PulseWeight getRawValue()
	{
		HexString hsNumerator = ramData.getNumerator();
		HexString hsDenominator = ramData.getDenominator();

		// Only the first byte of each RAM value is used, read as unsigned from 0 to 255.
		Long numerator = (long) (hsNumerator.getByteArray()[0] & 0xFF);
		Long denominator = (long) (hsDenominator.getByteArray()[0] & 0xFF);

		PulseWeight newList = vtCalculator.matchPulse(numerator, denominator);

		// When the pair is not one of the calculator's known combinations, a plain PulseWeight is
		// built from the raw numerator and denominator.
		if (newList == null)
		{
			newList = new PulseWeight(numerator, denominator);
		}

		return newList;
	}

	@Annotations.RawSetter(EnumParameters.PULSEWEIGHT)
	public void setRawValue(PulseWeight value) throws ParameterValidationException
	{
		Long denominator = value.getDenominator();
		Long numerator = value.getNumerator();

		// Each part must be at least 1 and fit in one unsigned byte, so 0 or 256 is rejected, and
		// the exception carries both values.
		if (numerator < 1 || numerator > 0xFF || denominator < 1 || denominator > 0xFF)
		{
			throw new ParameterValidationException(EnumParameterErrorMessage.VALUE_OUT_OF_RANGE,
					numerator, denominator);
		}

		HexString hsNumerator = new HexString(new int[] { numerator.intValue() });
		HexString hsDenominator = new HexString(new int[] { denominator.intValue() });

		ramData.setNumerator(hsNumerator);
		ramData.setDenominator(hsDenominator);
	}

	@Annotations.ParameterGetter(EnumParameters.PULSEWEIGHT)
	public ISingleSelectionParameterValue<PulseWeight> getValue(
			ISingleSelectionParameterValue<PulseWeight> value)
	{
		value.setValid(true);

		PulseWeight selectedValue = getRawValue();
		value.setSelection(selectedValue);

		List<PulseWeight> possibles = vtCalculator.getDefaultPulseCombinations();

		List<PulseWeight> newList = new ArrayList<PulseWeight>(possibles.size());
		for (PulseWeight single : possibles)
		{
			// Only default combinations with a numerator of at most 30 are offered.
			if (single.getNumerator() <= 30)
			{
				newList.add(single);
			}
		}

		value.getPossibleValues().clear();
		value.getPossibleValues().addAll(newList);
		// If the current RAM value is not among the offered ones (compared with equals), it is
		// inserted first so the selection always appears in the list.
		if (!newList.contains(selectedValue))
		{
			value.getPossibleValues().add(0, selectedValue);
		}
		return value;
	}
}
