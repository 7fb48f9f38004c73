package com.evnevan.device.module.common.hydrus;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.DmNumber;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterValidationException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Scaling between raw RAM integers and decimal values by powers of ten.
 */
public abstract class AbstractSimpleRawValues {
	
	/**
	 * Calculate a value from ram.
	 *
	 * @param valueA as Long 
	 * @param precisionOfDevice as Integer
	 * @param offset the offset
	 * @param precisionOfValue the additional precision of the value
	 * @param inverse the inverse
	 * @return the value as DmNumber 
	 */
	protected final DmNumber calculateValueFromRam(Long valueA, BigInteger precisionOfDevice, int offset,
			int precisionOfValue, boolean inverse) {
		// calculate the precision
		double scale1 = Math.pow(10.0, offset);
		// The result is valueA / 10^offset / 10^p, with p = precisionOfDevice, or p - 6 when
		// inverse. For example, 123456 with offset 0 and p 3 gives 123.456, and inverse gives
		// 123456000.
		double scale2;
		if(inverse){
			scale2 = Math.pow(10.0, (precisionOfDevice.doubleValue() - 6.0));
		}else{
			scale2 = Math.pow(10.0,precisionOfDevice.doubleValue());
		}
		
		
		// scale the value typea with the maximum precision
		double precisionvalue = (valueA.doubleValue() / scale1) / scale2;
		// if the precisionOfThe Value should be 0
		if (precisionOfValue == 0) {
			// keep only the digits below 10^(8 - precisionOfDevice)
			double scale4 = Math.pow(10.0, (8 - precisionOfDevice.intValue()));
			// For example, p 3 keeps the remainder modulo 10^5, so 123456.7 becomes 23456.7.
			precisionvalue = precisionvalue % scale4;
		}
		// create a DmNumber
		DmNumber number = new DmNumber(Double.valueOf(precisionvalue), precisionOfDevice.intValue() + precisionOfValue,
				precisionOfDevice.intValue() + precisionOfValue, false, RoundingMode.DOWN);
		return number;
	}

	/**
	 * Calculate a ram value from value.
	 *
	 * @param value the value
	 * @param precisionOfDevice the precision of the device
	 * @param offset1 the offset1
	 * @param inverse the inverse
	 * @param targetRamValue the current ram value
	 * @return the value as HexString
	 */
	protected final HexString calculateRamFromValue(DmNumber value, BigInteger precisionOfDevice,
			int offset1, boolean inverse, HexString targetRamValue) {
		// calc the precision
		double scale1 = Math.pow(10.0, offset1);
		// This inverts calculateValueFromRam but does not undo the modulo, so 123.456 with p 3 and
		// offset 0 gives 123456.
		double scale2;
		if(inverse){
			scale2 = Math.pow(10.0, (precisionOfDevice.doubleValue() - 6.0));
		}else{
			scale2 = Math.pow(10.0,precisionOfDevice.doubleValue());
		}
		// get the high precision value
		BigDecimal hpValue = value.getValueHighprecision();
		// multiply the value with the precision
		BigDecimal hpValue2 = hpValue.multiply(BigDecimal.valueOf(scale2));
		// longValue() drops any fraction left after scaling, and BigDecimal.valueOf uses the
		// double's shortest decimal form.
		BigDecimal hpValue3 = hpValue2.multiply(BigDecimal.valueOf(scale1));
		// create a long with the value
		long valW2 = hpValue3.longValue();
		// create a hexstring with the same size of the current value
		HexString result=new HexString(targetRamValue);
		// set the value
		result.setTypeA(Long.valueOf(valW2), false);
		return result;
	}
	
	/**
	 * Converts the leak detection threshold to its raw value.
	 * 
	 * @param liter the leak detection threshold
	 * @param unit the resolution code (0, 1 or 2)
	 * @return the raw threshold as HexString
	 * @throws ParameterValidationException if the value could not be set
	 */
	protected HexString setLeakDetectionWaterThreshold(Double liter, int unit) throws ParameterValidationException {
		// This only returns the raw value and writes nothing. The threshold is trunc(liter ×
		// 250000), since 15 × 10^6 / 60 = 250000, and it saturates at Integer.MAX_VALUE above
		// about 8589.9 liter.
		HexString stringVal;
		// scale the threshold and cut the fraction
		double threshold = (int) (liter * 15 * 1000000 / 60);
		

		// Each resolution divides by 8, 80 or 800 and needs at least one full step. For example,
		// 0.001 gives 250, and code 0 turns that into 31.25, stored as 31 ("1f").
		switch (unit) {
		case 0:
			if(threshold < 8.0){
				throw new ParameterValidationException(EnumParameterErrorMessage.VALUE_OUT_OF_RANGE, liter, unit);
			}
			threshold = threshold / 8.0;
			break;
		case 1:
			if(threshold < 80.0){
				throw new ParameterValidationException(EnumParameterErrorMessage.VALUE_OUT_OF_RANGE, liter, unit);
			}
			threshold = threshold / 80.0;
			break;
		case 2:
			if(threshold < 800.0){
				throw new ParameterValidationException(EnumParameterErrorMessage.VALUE_OUT_OF_RANGE, liter, unit);
			}
			threshold = threshold / 800.0;
			break;
		default:
			throw new ParameterUnknownValueException(unit);
		}
		stringVal=new HexString(Integer.toHexString((int) threshold));
		
		return stringVal;
	}
	
}
