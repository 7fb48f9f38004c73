/*
 * Static helpers that turn a raw reading and a power-of-ten exponent into a Number: they first
 * scale with BigInteger or BigDecimal and then narrow to long or double when the result fits.
 * MeasurementQuantity calls scaleByPowerOfTen and then one of the two range checks.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.data;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.math.BigDecimal;
import java.math.BigInteger;

@ApiBeanMarker
class ExponentResolver {
	private ExponentResolver() {
	}

	private static final BigInteger LONG_MAX_VALUE = BigInteger.valueOf(Long.MAX_VALUE);

	private static final BigInteger LONG_MIN_VALUE = BigInteger.valueOf(Long.MIN_VALUE);

	private static final BigDecimal DOUBLE_MAX_POSITIVE_VALUE_RANGE = BigDecimal.valueOf(Double.MAX_VALUE);

	private static final BigDecimal DOUBLE_MIN_POSITIVE_VALUE_RANGE = BigDecimal.valueOf(Double.MIN_VALUE);

	private static final BigDecimal DOUBLE_MAX_NEGATIVE_VALUE_RANGE = BigDecimal.valueOf(-1 * Double.MAX_VALUE);

	private static final BigDecimal DOUBLE_MIN_NEGATIVE_VALUE_RANGE = BigDecimal.valueOf(-1 * Double.MIN_VALUE);
	
	
	/**
	 * Upper bound for the unscaled digits of a BigDecimal that may become a double, taken from the
	 * decimal form of Double.MAX_VALUE; the next constant is the negative counterpart.
	 */
	private static final BigInteger LONG_MAX_VALUE_THAT_FITS_INTO_DOUBLE = BigDecimal.valueOf(Double.MAX_VALUE).unscaledValue();


	private static final BigInteger LONG_MIN_VALUE_THAT_FITS_INTO_DOUBLE = BigDecimal.valueOf(-1.0 * Double.MAX_VALUE).unscaledValue();
	
	
	/**
	 * Integral sources become Long at exponent 0, BigInteger when scaled up and BigDecimal when
	 * scaled down; for example Integer 5 with exponent 2 gives BigInteger 500, and with exponent
	 * -2 gives BigDecimal 0.05. Double and Float go through BigDecimal.valueOf, so the decimal
	 * string of the double is what gets scaled; a null source gives null.
	 */
	static Number scaleByPowerOfTen(final Number source, final int exponent) {
		if (source == null) {
			return null;
		}

		if (exponent == 0) {
			if ((source instanceof Byte) || (source instanceof Short) || (source instanceof Integer) || (source instanceof Long)) {
				return source.longValue();
			}
			else if ((source instanceof Double) || (source instanceof Float)) {
				return BigDecimal.valueOf(source.doubleValue());
			}

			// BigInteger, BigDecimal and any other Number type come back unchanged at exponent 0.
			return source;
		}

		if (exponent > 0) {
			if ((source instanceof Byte) || (source instanceof Short) || (source instanceof Integer) || (source instanceof Long)) {
				final BigInteger factor = BigInteger.TEN.pow(exponent);

				return factor.multiply(BigInteger.valueOf(source.longValue()));
			}
			else if (source instanceof BigInteger) {
				final BigInteger factor = BigInteger.TEN.pow(exponent);

				return factor.multiply((BigInteger)source);
			}
			else if (source instanceof BigDecimal) {
				return ((BigDecimal)source).scaleByPowerOfTen(exponent);
			}
			else {
				return BigDecimal.valueOf(source.doubleValue()).scaleByPowerOfTen(exponent);
			}
		}
		else {
			BigDecimal big = null;

			if ((source instanceof Byte) || (source instanceof Short) || (source instanceof Integer) || (source instanceof Long)) {
				big = BigDecimal.valueOf(source.longValue());
			}
			else if (source instanceof BigInteger) {
				big = new BigDecimal((BigInteger)source);
			}
			else if (source instanceof BigDecimal) {
				big = (BigDecimal)source;
			}
			else {
				big = BigDecimal.valueOf(source.doubleValue());
			}

			return big.scaleByPowerOfTen(exponent);
		}
	}

	/**
	 * Both bounds are inclusive, so Long.MAX_VALUE itself becomes a Long, while one more stays a
	 * BigInteger.
	 */
	static Number checkLongValueRange(final BigInteger rawValue) {
		if ((LONG_MAX_VALUE.compareTo(rawValue) >= 0) && (LONG_MIN_VALUE.compareTo(rawValue) <= 0)) {
			return rawValue.longValue();
		}

		return rawValue;
	}

	// Returns a double only if the value can be represented as one, otherwise keeps the BigDecimal
	static Number checkDoubleValueRange(final BigDecimal rawValue) {
		// The value must lie strictly between Double.MIN_VALUE and Double.MAX_VALUE (mirrored for
		// negatives), and its unscaled digits must not exceed the bound; 12.34 has unscaled value
		// 1234 and becomes the double 12.34.
		if (rawValue.signum() == 1) {
			if (DOUBLE_MIN_POSITIVE_VALUE_RANGE.compareTo(rawValue) < 0
					&& DOUBLE_MAX_POSITIVE_VALUE_RANGE.compareTo(rawValue) > 0
					&& LONG_MAX_VALUE_THAT_FITS_INTO_DOUBLE.compareTo(rawValue.unscaledValue()) >=0) {
				return rawValue.doubleValue();
			}
		}
		else if (rawValue.signum() == -1) {
			if (DOUBLE_MIN_NEGATIVE_VALUE_RANGE.compareTo(rawValue) > 0
					&& DOUBLE_MAX_NEGATIVE_VALUE_RANGE.compareTo(rawValue) < 0
					&& LONG_MIN_VALUE_THAT_FITS_INTO_DOUBLE.compareTo(rawValue.unscaledValue()) <=0) {
				return rawValue.doubleValue();
			}
		}
		else {
			// Zero always becomes 0.0.
			return rawValue.doubleValue();
		}
		
		return rawValue;
	}
}
