/*
 * Derives values from a compact profile spacing record: the value per interval from a pulse count,
 * and the measuring unit scaled by the record's exponent, optionally per hour. It also holds a
 * fixed list of pulse weights and matches a numerator and denominator against that list by equal
 * ratio. Parse failures of the spacing bytes are rethrown as HexStringException.
 */
package com.evnevan.device.module.common.rc.pulse;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.EnumHexStringErr;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
import com.bridetra.metering.izar.module.internal.readout.mbus.CompactProfileHelper;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusDataRecord;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusParseException;
import com.evnevan.device.module.common.types.PulseWeight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.measure.Unit;

import tec.uom.se.unit.Units;

public final class VtCalculator {

	private final List<PulseWeight> defaultPulseCombinations;

	/**
	 * Thirteen weights in ascending order of numerator / denominator, from 1/100 up to 250/1.
	 * matchPulse returns the first match in this order.
	 */
	public VtCalculator() {
		List<PulseWeight> weights = new ArrayList<>();
		weights.add(new PulseWeight(1L, 100L));
		weights.add(new PulseWeight(5L, 100L));
		weights.add(new PulseWeight(1L, 10L));
		weights.add(new PulseWeight(25L, 100L));
		weights.add(new PulseWeight(5L, 10L));
		weights.add(new PulseWeight(1L, 1L));
		weights.add(new PulseWeight(25L, 10L));
		weights.add(new PulseWeight(5L, 1L));
		weights.add(new PulseWeight(10L, 1L));
		weights.add(new PulseWeight(25L, 1L));
		weights.add(new PulseWeight(50L, 1L));
		weights.add(new PulseWeight(100L, 1L));
		weights.add(new PulseWeight(250L, 1L));
		this.defaultPulseCombinations = Collections.unmodifiableList(weights);
	}

	/**
	 * Scales the pulse count by 10 to the power of the record's exponent, then divides by
	 * profileIntervalsPerHour. For example, 50 pulses with exponent -2 and 4 intervals give 50 ×
	 * 0.01 / 4 = 0.125. A zero divisor uses double division and gives Infinity or NaN rather than
	 * an exception.
	 */
	public final double getVt(HexString profileSpacing, HexString pulses, HexString profileIntervalsPerHour) {
		MBusDataRecord parsedProfileSpacing = null;
		try {
			parsedProfileSpacing = CompactProfileHelper.ProfileSpacing.parseRecord(profileSpacing.getByteArray());
		} catch (MBusParseException e) {
			// The MBusParseException is kept as the cause.
			throw new HexStringException(EnumHexStringErr.CANNOT_PARSE_VALUE, e);
		}
		double pulseCount = pulses.getTypeC().doubleValue();
		double pulsePerInterval = profileIntervalsPerHour.getTypeC().doubleValue();
		double scale = Math.pow(10, parsedProfileSpacing.getExponent());
		return ((pulseCount * scale) / pulsePerInterval);
	}

	public final Unit<?> getUnitPerHour(HexString profileSpacingHex, boolean dontCareAboutExponent) {
		Unit<?> unit = getUnit(profileSpacingHex, dontCareAboutExponent);
		// A spacing record without a unit gives null rather than an exception.
		if (unit == null) {
			return null;
		}
		return unit.divide(Units.HOUR);
	}

	public final Unit<?> getUnit(HexString profileSpacingHex, boolean dontCareAboutExponent) {
		MBusDataRecord parsedProfileSpacing = null;
		try {
			parsedProfileSpacing = CompactProfileHelper.ProfileSpacing.parseRecord(profileSpacingHex.getByteArray());
		} catch (MBusParseException e) {
			throw new HexStringException(EnumHexStringErr.CANNOT_PARSE_VALUE, e);
		}
		int exponent = parsedProfileSpacing.getExponent();
		Unit<?> unit = parsedProfileSpacing.getUnit();
		// With dontCareAboutExponent false, an exponent of -3 multiplies the unit by 0.001. With
		// true, the unit is returned unscaled.
		if (unit != null && !dontCareAboutExponent) {
			unit = unit.multiply((Math.pow(10, exponent)));
		}
		return unit;
	}

	public final Unit<?> getUnit(HexString profileSpacingHex) {
		return getUnit(profileSpacingHex, false);
	}

	/**
	 * @return a list of default pulse combinations.
	 */
	public final List<PulseWeight> getDefaultPulseCombinations() {
		// Returns a new copy, so callers may change it without affecting the stored list.
		return new ArrayList<>(defaultPulseCombinations);
	}

	/**
	 * Tries to match pulse numbers with known {@link PulseWeight}s.
	 *
	 * @param numerator
	 *            the numerator
	 * @param denominator
	 *            the denominator
	 * @return the matched pulse or null
	 */
	public final PulseWeight matchPulse(long numerator, long denominator) {
		List<PulseWeight> allKnownPulseCombinations = getDefaultPulseCombinations();
		for (PulseWeight pulseWeight : allKnownPulseCombinations) {
			long pulseWeightDenominator = pulseWeight.getDenominator();
			long pulseWeightNumerator = pulseWeight.getNumerator();
			// in case of an identical match
			if (numerator == pulseWeightNumerator && denominator == pulseWeightDenominator) {
				return pulseWeight;
			} else {
				// and in case of a match after division
				if (denominator != 0 && pulseWeightDenominator != 0) {
					long commonNominator = (denominator * pulseWeightDenominator);
					long divisorMatches1 = (commonNominator / denominator) * numerator;
					long divisorMatches2 = (commonNominator / pulseWeightDenominator) * pulseWeightNumerator;
					if (divisorMatches1 == divisorMatches2) {
						return pulseWeight;
					}
				}
			}
		}

		// Reached when no weight has the same ratio.
		return null;
	}

}
