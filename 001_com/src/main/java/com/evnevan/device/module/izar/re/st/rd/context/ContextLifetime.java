package com.evnevan.device.module.izar.re.st.rd.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterValidationException;
import com.evnevan.device.module.common.rc.pulse.RcLifetimeCalculator;
import com.evnevan.device.module.izar.re.st.rd.Annotations;
import com.evnevan.device.module.izar.re.st.rd.EnumParameters;
import com.evnevan.device.module.izar.re.st.rd.IRamData;
import com.evnevan.device.module.util.internal.LifetimeCalculator;

/**
 * LifeTimeParameter is a combination of various other parameters,
 * thus special getter and setter methods are needed.
 *
 */

public final class ContextLifetime {

	/** IRamData initial Values from deviceRamRead */
	@Annotations.DeviceInject
	private IRamData ramData;

	@Annotations.DeviceInject
	private RcLifetimeCalculator lifetimeCalculator;

	/** The initial value from the first value calculation */
	private Long initialLifeDaysLeft;

	/** The initial value from the first value calculation */
	private Long initialN;

	/** The initial value from the first value calculation */
	private Double initialIc;

	/**
	 * This calculates the value for the device attribute(s) for the Parameter.
	 *
	 * @return rawValue
	 */
	@Annotations.RawGetter(EnumParameters.LIFETIME)
	public final Double getRawValue() {

		long lifeDaysLeft;

		lifeDaysLeft = ramData.getRemainingLifetimeDays().getTypeC(false).longValue();

		// The initial values are captured on the first read only. Later changes are compared
		// against that state, so valueChanged needs this getter to have run first.
		if (initialLifeDaysLeft == null) {
			initialLifeDaysLeft = lifeDaysLeft;
		}
		if (initialN == null) {
			// Low nibble only, the same 0x0F mask valueChanged uses for n.
			initialN = HexString.getMasked(ramData.getAlarmRequestRandomizeGenRepetitionPeriod(), new HexString(new int[] { 15 })).getTypeB(false);
		}
		if (initialIc == null) {
			// 0.05 per unit, read unsigned, e.g. raw 20 gives 1.0.
			initialIc = 0.05 * (ramData.getIc().getByteArray()[0] & 0xFF);
		}

		// Returns the current days, rounded, not the initial value.
		return LifetimeCalculator.roundDaysToSemester(lifeDaysLeft);
	}

	/**
	 * Calculates the new value for ram according the current parameter value.
	 * The value will be set into the ram model, which will be optionally written
	 * to device.
	 *
	 * @throws ParameterValidationException exception
	 */
	@Annotations.ParameterChange(EnumParameters.LIFETIME)
	@Annotations.RamChange(EnumParameters.LIFETIME)
	public final void valueChanged() throws ParameterValidationException {
		// Qn/h
		final double qnh;
		// Qmax/h
		final double qmax;
		// IV
		final double iv;
		// Sb
		final double sb;
		// Ic
		final double ic;
		final byte[] stocDelay;
		final double stocValue;

		long n;
		double im;
		double in;

		// Raw scalings: iv is 0.05 per unit and sb is 0.5 per unit.
		iv = 0.05d * ramData.getIv().getTypeC(false).doubleValue();
		qnh = ramData.getQn().getTypeC(false).doubleValue();
		qmax = ramData.getQl().getTypeC(false).doubleValue();
		sb = 0.5d * ramData.getSBatteryData().getTypeC(false).doubleValue();
		n = HexString.getMasked(ramData.getAlarmRequestRandomizeGenRepetitionPeriod(), new HexString("0F")).getTypeB(false);
		ic = 0.05d * (ramData.getIc().getByteArray()[0] & 0xFF);
		stocDelay = ramData.getSTOCDELAY().getByteArray();
		double sum = 0;
		// Bytes are summed unsigned. An empty array makes the average 0/0, which is NaN.
		for (int i = 0; i < stocDelay.length; i++) {
			sum += stocDelay[i] & 0xFF;
		}

		stocValue = sum / stocDelay.length;
		// im uses the initial n and Ic, and in uses the current ones, so the new lifetime reflects
		// the change relative to the state first read.
		im = lifetimeCalculator.calculateIm(iv, qnh, qmax, initialN, initialIc, stocValue, false, false);
		in = lifetimeCalculator.calculateIm(iv, qnh, qmax, n, ic, stocValue, false, false);

		// A non-positive result is rejected before any days are computed or written.
		if (in <= 0) {
			throw new ParameterValidationException(EnumParameterErrorMessage.VALUE_OUT_OF_RANGE,
					"Calculated negative energy value ", in);
		}

		// Throws if getRawValue has not yet set initialLifeDaysLeft.
		im = lifetimeCalculator.calculateCr(sb, im, initialLifeDaysLeft.longValue());

		n = lifetimeCalculator.calculateDays(im, in, sb);
		// Clamped to 32767, the largest value of the signed two-byte field written below.
		if (n > 32767) {
			n = 32767;
		}
		final HexString lifedaysleft = new HexString("", 2);
		lifedaysleft.setTypeB(Long.valueOf(n), false);

		ramData.setRemainingLifetimeDays(lifedaysleft);

	}

	/**
	 * Reset Lifetime context.
	 */
	public final void reset() {
		// The life days, initialN and initialIc are cleared and recaptured on the next read.
		initialLifeDaysLeft = null;
		initialN = null;
		initialIc = null;
	}

}
