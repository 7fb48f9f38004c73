package com.evnevan.device.module.common.hydrus;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.DmNumber;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import java.math.RoundingMode;

import javax.measure.Unit;
import javax.measure.quantity.Volume;

import tec.uom.se.unit.Units;

/**
 * The Class CommonValueToStringConverter provides methods to convert raw values to DmNumber, etc. 
 * 
 */
public final class CommonValueToStringConverter {
	
	/**
	 * Instantiates a new common values to string converter.
	 */
	private CommonValueToStringConverter(){
		
	}
	
	/**
	 * Gets the bacterial risc count as number (DmNumber).
	 *
	 * @param historyBcounter the history b counter
	 * @param fileHandling the number of decimal places
	 * @return the bacterial risc count as number
	 */
	public static DmNumber getBacterialRiscCountAsNumber(double historyBcounter, int fileHandling) {
		// calculate the precision
		double scale = Math.pow(10.0, (-1.0 * fileHandling));
		// This shifts the decimal point left by fileHandling places: 1234 with 2 gives 12.34,
		// rounded HALF_UP to that many decimals.
		double precisionvalue = historyBcounter * scale;
		// create the number
		DmNumber number = new DmNumber(Double.valueOf(precisionvalue), fileHandling, fileHandling,
				false, RoundingMode.HALF_UP);

		return number;
	}
	
	/**
	 * Gets the volume as number (DmNumber).
	 *
	 * @param volume the volume
	 * @param fileHandling the number of decimal places
	 * @return the volume as number
	 */
	public static DmNumber getVolumeAsNumber(double volume, int fileHandling) {
		// calculate the precision
		double scale = Math.pow(10.0, (-1.0 * fileHandling));
		// The scaling is the same as for the bacterial count, so 5000 with 3 gives 5.000.
		double precisionvalue = volume * scale;
		// create the number
		DmNumber number = new DmNumber(Double.valueOf(precisionvalue), fileHandling, fileHandling,
				false, RoundingMode.HALF_UP);

		return number;
	}
	
	/**
	 * Gets the volume Unit from Hydrus
	 *
	 * @param volumenUnit the volumen unit
	 * @return the unit
	 * @throws ParameterUnknownValueException if the value for the unit is unknown
	 */
	public static Unit<Volume> getVolumeUnitAsUnit(int volumenUnit) throws ParameterUnknownValueException {
		Unit<Volume> unit;
		
		// Only codes 0 to 4 are valid and any other throws. Cubic feet is code 1 here but comes
		// last in the flow-rate codes below.
		switch (volumenUnit) {
		case 0:
			unit = Units.CUBIC_METRE;
			break;
		case 1:
			unit = AdvUnits.CUBIC_FEET;
			break;
		case 2:
			unit = AdvUnits.US_GALLON;
			break;
		case 3:
			unit = AdvUnits.IMP_GALLON;
			break;
		case 4:
			unit = Units.LITRE;
			break;
		default:
			throw new ParameterUnknownValueException(volumenUnit);
		}
		
		return unit;
	}
	
	/**
	 * Gets the flow rate as number (DmNumber).
	 *
	 * @param flowrate the flowrate
	 * @param fileHandling the number of decimal places
	 * @return the flow rate as number
	 */
	public static DmNumber getFlowRateAsNumber(Long flowrate, int fileHandling) {
		// calculate the precision
		double scale = Math.pow(10.0, (-1.0 * fileHandling));
		// A null flowrate throws on unboxing.
		double precisionvalue = flowrate.doubleValue() * scale;
		// create the number
		DmNumber number = new DmNumber(Double.valueOf(precisionvalue), fileHandling, fileHandling,
				false, RoundingMode.HALF_UP);

		return number;
	}
	
	/**
	 * Gets the flow rate unit from Hydrus
	 *
	 * @param flowrateUnit the flowrate unit
	 * @return the unit
	 * @throws ParameterUnknownValueException if the value for the unit is unknown
	 */
	public static Unit<?> getFlowRateUnitAsUnit(int flowrateUnit) throws ParameterUnknownValueException {
		Unit<?> unit;
		// Codes come in groups of three (per second, minute, hour) for cubic metre, litre, US
		// gallon, imperial gallon and cubic foot, so code = 3 × group + time. For example, 7 = 3 ×
		// 2 + 1 is US gallon per minute.
		switch (flowrateUnit) {
		case 0:
			unit = Units.CUBIC_METRE.divide(Units.SECOND);
			break;
		case 1:
			unit = Units.CUBIC_METRE.divide(Units.MINUTE);
			break;
		case 2:
			unit = Units.CUBIC_METRE.divide(Units.HOUR);
			break;
		case 3:
			unit = Units.LITRE.divide(Units.SECOND);
			break;
		case 4:
			unit = Units.LITRE.divide(Units.MINUTE);
			break;
		case 5:
			unit = Units.LITRE.divide(Units.HOUR);
			break;
		case 6:
			unit = AdvUnits.US_GALLON.divide(Units.SECOND);
			break;
		case 7:
			unit = AdvUnits.US_GALLON.divide(Units.MINUTE);
			break;
		case 8:
			unit = AdvUnits.US_GALLON.divide(Units.HOUR);
			break;
		case 9:
			unit = AdvUnits.IMP_GALLON.divide(Units.SECOND);
			break;

		case 0xa:
			unit = AdvUnits.IMP_GALLON.divide(Units.MINUTE);
			break;
		case 0xb:
			unit = AdvUnits.IMP_GALLON.divide(Units.HOUR);
			break;
		case 0xc:
			unit = AdvUnits.CUBIC_FEET.divide(Units.SECOND);
			break;
		case 0xd:
			unit = AdvUnits.CUBIC_FEET.divide(Units.MINUTE);
			break;
		case 0xe:
			unit = AdvUnits.CUBIC_FEET.divide(Units.HOUR);
			break;
		default:
			throw new ParameterUnknownValueException(flowrateUnit);
		}
		return unit;
	}
	
	/**
	 * Get the temperature from Hydrus
	 * 
	 * @param doubleValue the temperature as double
	 * @return the temperature as DmNumber with a maximum precision of 1 digit
	 */
	public static DmNumber getTemperatureAsNumber(double doubleValue) {
		// calculate the precision
		double scale = Math.pow(10.0, (-1.0));
		// The raw temperature is in tenths, so 215 gives 21.5, rounded HALF_UP to one decimal.
		double precisionvalue = doubleValue * scale;
		// create the number
		DmNumber number = new DmNumber(Double.valueOf(precisionvalue), 1, 1,
				false, RoundingMode.HALF_UP);

		return number;
	}
	
}
