package com.evnevan.device.module.izar.rc.pulse.g4.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterValidationException;
import com.evnevan.device.module.common.rc.pulse.VtCalculator;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.g4.IRamData;

/**
 * Converts the backflow rate between a 16 bit pulse count in RAM and a value scaled by vt, which
 * comes from the pulse weight VIF, numerator and denominator.
 */
public final class ContextBackflowRate
{
	@Annotations.DeviceInject
	private IRamData ramdata;

	@Annotations.DeviceInject
	private VtCalculator vtCalculator;

	/**
	 * Here the backflow is calculated. Every pulse represents the pulseweight (from Ram datas)
	 */
	@Annotations.RawGetter(EnumParameters.BACKFLOW_RATE)
	public Long getRawValue()
	{
		long backflowPulses = ramdata.getBackflowDurationPulses().getTypeC(false);
		double vt = vtCalculator.getVt(ramdata.getPulseWeightVIF(), ramdata.getNumerator(),
				ramdata.getDenominator());

		// For example, 120 pulses with vt 0.25 give 30.
		return Math.round(backflowPulses * vt);
	}

	/**
	 * Here the backflow is set in Pulse-unit. Every pulse represents the pulseweight (from Ram
	 * datas)
	 * 
	 * @param values the backflow value to convert into pulses
	 * @throws ParameterValidationException if the pulse count does not fit into 16 bit
	 */
	@Annotations.RawSetter(EnumParameters.BACKFLOW_RATE)
	public void setRawValue(Long values) throws ParameterValidationException
	{
		long backflowPulses = 0;
		double vt = vtCalculator.getVt(ramdata.getPulseWeightVIF(), ramdata.getNumerator(),
				ramdata.getDenominator());
		// When vt is not positive, no division happens and a pulse count of 0 is stored.
		if (vt > 0)
		{
			backflowPulses = (long) ((values / vt) + .5); // +.5: Round up from 5
		}

		// first check that the input is only 16bit.
		long temp = backflowPulses & 0xFF_FF_FF_FF_FF_FF_00_00L;
		if (Math.abs(temp) > 0)
		{
			ParameterValidationException ex = new ParameterValidationException(
					EnumParameterErrorMessage.VALUE_OUT_OF_RANGE, backflowPulses);

			throw ex;
		}

		HexString hsBackflow = new HexString(new byte[2]);
		hsBackflow.setTypeC(backflowPulses, false);

		ramdata.setBackflowDurationPulses(hsBackflow);
	}
}
