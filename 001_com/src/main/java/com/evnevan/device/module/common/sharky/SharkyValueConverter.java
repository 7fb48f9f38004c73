package com.evnevan.device.module.common.sharky;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.DmNumber;
import com.bridetra.metering.izar.module.internal.iface.device.common.IReadonlyRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import java.math.RoundingMode;

import javax.measure.Unit;

import tec.uom.se.unit.Units;

/**
 * Turns raw sharky register values into scaled DmNumbers and their units. Decimal places and unit
 * codes are read from the RAM data.
 */
public final class SharkyValueConverter {

	private SharkyValueConverter() {
		
	}
	/**
	 * Converts the value of the given tariff from the ramdata according to the given datapool parameter definition to a DmNumber object 
	 * containing the double tariff value and the correct amount of decimal places.
	 * 
	 * @param ramData ramdata
	 * @param paramGroup sharky parameter definition holder
	 * @param value tariff value
	 * @param stripFlags flags shall be stripped
	 * 
	 * @return tariff as number 
	 */	
	public static <E extends IEnumParameters> DmNumber getTariffAsNumber(final IReadonlyRamData<E> ramData, final SharkyRamParam<E> paramGroup, final Double value, final int stripFlags) {
		// Only the low four bits select the tariff kind; e.g. stripFlags 0x3C gives 12, a volume.
		// The codes match those in SharkyUnitFinder.setUnitTariff.
		switch (stripFlags & 0xF) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			return getEnergyAsNumber(ramData, paramGroup, value);
		case 8:
			// Operating time is used unscaled, with no decimals.
			return new DmNumber(value, 0);
		case 12:
		case 14:
			return getVolumeAsNumber(ramData, paramGroup, value);
		default:
			throw new ParameterUnknownValueException(stripFlags & 0xF);
		}
	}
	
	/**
	 * Returns the unit for the given tariff.
	 * 
	 * @param ramData ramdata
	 * @param sharkyRamParam helper class for ram parameter 
	 * @param stripFlags flags shall be stripped
	 * 
	 * @return tariff unit
	 */
	public static <E extends IEnumParameters> Unit<?> getTariffUnitAsUnit(IReadonlyRamData<E> ramData, SharkyRamParam<E> sharkyRamParam, final int stripFlags) {
		switch (stripFlags & 0xF) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			return getEnergyUnitAsUnit(ramData, sharkyRamParam);
		case 8:
			return Units.HOUR;
		case 12:
		case 14:
			return getVolumeUnitAsUnit(ramData, sharkyRamParam);
		default:
			throw new ParameterUnknownValueException(stripFlags & 0xF);
		}
	}
	
	/**
	 * Returns the dimension for the given tariff.
	 * 
	 * @param value value
	 * @return corresponding dimension
	 */
	public static SemanticValueMBus.EnumDescription getTariffDimension(final int value) throws ParameterUnknownValueException {
		// Uses the same low-nibble coding as getTariffAsNumber and getTariffUnitAsUnit, so the
		// three switches must stay in step.
		switch (value & 0xF) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			return SemanticValueMBus.EnumDescription.ENERGY;
		case 8:
			return SemanticValueMBus.EnumDescription.OPERATING_TIME;
		case 12:
		case 14:
			return SemanticValueMBus.EnumDescription.VOLUME;
		default:
			throw new ParameterUnknownValueException(value & 0xF);
		}
	}
	
	/**
	 * Converts the given energy value into a DmNumber with the value converted with the factor given in ramdata
	 * and the number of decimals also taken from the ramdata.
	 * 
	 * @param ramData ramdata
	 * @param sharkyRamParam helper class for ram parameter
	 * @param value value
	 * @return number converted to energy 
	 */
	public static <E extends IEnumParameters> DmNumber getEnergyAsNumber(IReadonlyRamData<E> ramData, SharkyRamParam<E> sharkyRamParam, final double value) {
		
		// KOMMAE holds the number of decimal places. It both scales the raw value and sets the
		// DmNumber precision.
		final int decimals = ramData.getRamVariableValue(sharkyRamParam.getParamKOMMAE()).getTypeB(false).intValue();
			
		// Shifts the decimal point left; e.g. raw 12345 with 3 decimals becomes 12.345.
		final double newValue = value * Math.pow(10, -1.0 * decimals);
			
		return new DmNumber(newValue, decimals, decimals, false, RoundingMode.HALF_UP);
	}
	
	/**
	 * Returns the energy unit from given sharky ramdata.
	 * 
	 * @param ramData ramdata
	 * @param sharkyRamParam helper class for ram parameter
	 * @return energy unit
	 */
	public static <E extends IEnumParameters> Unit<?> getEnergyUnitAsUnit(IReadonlyRamData<E> ramData, SharkyRamParam<E> sharkyRamParam) throws ParameterUnknownValueException{
		
		int value = ramData.getRamVariableValue(sharkyRamParam.getParamZCEINH()).getTypeC(false).intValue();
		
		return getUnit(value);			
	}
	
	/**
	 * Returns the Unit relating the given value
	 * 
	 * @param value value
	 * @return unit
	 */
	public static Unit<?> getUnit(final int value) {
		
		// Codes 0-4 give the same units as SharkyUnitFinder.getUnitPulsIn, built by multiplying
		// instead of with metric prefixes. Codes 5-7 throw here.
		switch(value) {
		case 0:
			return Units.WATT.multiply(1000).multiply(Units.HOUR);
		case 1:
			return Units.JOULE.multiply(1E9);
		case 2:
			return AdvUnits.BTU.multiply(1E6);
		case 3:
			return AdvUnits.CALORIE.multiply(1E9);
		case 4: 
			return Units.WATT.multiply(1E6).multiply(Units.HOUR);
		default:
			throw new ParameterUnknownValueException(value);
		}
	}
	
	/**
	 * Returns the DmNumber for the given volume.
	 * 
	 * @param ramData ramdata
	 * @param sharkyRamParam helper class for ram parameter
	 * @param value value
	 * @return volume
	 */
	public static <E extends IEnumParameters> DmNumber getVolumeAsNumber(final IReadonlyRamData<E> ramData, final SharkyRamParam<E> sharkyRamParam, final double value) {
		
		final int decimals = ramData.getRamVariableValue(sharkyRamParam.getParamKOMMAV()).getTypeB(false).intValue();
			
		final double newValue = value * Math.pow(10, -1.0 * decimals);
			
		return new DmNumber(newValue, decimals, decimals, false, RoundingMode.HALF_UP);
	}
	/**
	 * Returns the volume unit from given sharky ramdata.
	 * 
	 * @param ramData ramdata
	 * @param sharkyRamParam helper class for ram parameter
	 * 
	 * @return volume unit
	 */
	public static <E extends IEnumParameters> Unit<?> getVolumeUnitAsUnit(IReadonlyRamData<E> ramData, SharkyRamParam<E> sharkyRamParam) {
			
			int unitVg = ramData.getRamVariableValue(sharkyRamParam.getParamUNITVG()).getTypeC(false).intValue();
			
			// Any nonzero UNITVG yields US gallons.
			if (unitVg == 0) {
				return Units.CUBIC_METRE;			
			}
			else { 
				return AdvUnits.US_GALLON;
			}		
	}

	public static <E extends IEnumParameters> DmNumber getFlowRateAsNumber(IReadonlyRamData<E> ramData, SharkyRamParam<E> sharkyRamParam, final double value) {
		// Flow rate is scaled by the KOMMAQ decimals, the same way energy is.
		final int decimals = ramData.getRamVariableValue(sharkyRamParam.getParamKOMMAQ()).getTypeB(false).intValue();
		
		final double newValue = value * Math.pow(10, -1.0 * decimals);
			
		return new DmNumber(newValue, decimals, decimals, false, RoundingMode.HALF_UP);
	}
	
	public static <E extends IEnumParameters> Unit<?> getFlowRateUnitAsUnit(IReadonlyRamData<E> ramData, SharkyRamParam<E> sharkyRamParam) {		
		int unitVg = ramData.getRamVariableValue(sharkyRamParam.getParamUNITVG()).getTypeC(false).intValue();
		
		if (unitVg == 0) {
			return Units.CUBIC_METRE.divide(Units.HOUR);			
		}
		else { 
			return AdvUnits.US_GALLON.divide(Units.MINUTE);
		}		
	}
	
	public static <E extends IEnumParameters> DmNumber getPowerAsNumber(final IReadonlyRamData<E> ramData, final SharkyRamParam<E> valueGroup, final double value) {
		// Power is scaled by the KOMMAP decimals.
		final int decimals = ramData.getRamVariableValue(valueGroup.getParamKOMMAP()).getTypeB(false).intValue();
		
		final double newValue = value * Math.pow(10, -1.0 * decimals);
			
		return new DmNumber(newValue, decimals, decimals, false, RoundingMode.HALF_UP);
	}
	
	public static <E extends IEnumParameters> Unit<?> getPowerUnitAsUnit(IReadonlyRamData<E> ramData, SharkyRamParam<E> sharkyRamParam) {		
		int value = ramData.getRamVariableValue(sharkyRamParam.getParamPUMBTU()).getTypeC(false).intValue();
		
		// Zero yields kW and any other code yields MBtu/h.
		if (value == 0) {
			return Units.WATT.multiply(1000);			
		}
		else { 
			return AdvUnits.BTU.multiply(1E6).divide(Units.HOUR);
		}	
		
	}
	
	public static DmNumber getTemperatureAsNumber(final double value) {
		// Temperature always has one fixed decimal; e.g. raw 215 becomes 21.5.
		final int decimals = 1;
		final double newValue = value * Math.pow(10, -1.0 * decimals);
		
		return new DmNumber(newValue, decimals, decimals, false, RoundingMode.HALF_UP);
	}
	
	public static <E extends IEnumParameters> Unit<?> getTemperatureUnitAsUnit(IReadonlyRamData<E> ramData, final SharkyRamParam<E> valueGroup) {
		final int value = ramData.getRamVariableValue(valueGroup.getParamTEMPUF()).getTypeC(false).intValue();
		
		// Zero selects Celsius and any other TEMPUF value selects Fahrenheit.
		if (value == 0) {
			return Units.CELSIUS;
		}
		return AdvUnits.FAHRENHEIT;	
	}
	
	public static DmNumber getPulsInAsNumber(double value, final int stripFlags) {
		// Bits 2-3 give the decimal places (0-3); e.g. stripFlags 0x58 gives 2, so raw 1234
		// becomes 12.34.
		final int decimals = (stripFlags & 0xC) >> 2;
		final double newValue = value * Math.pow(10, -1.0 * decimals);
		
		return new DmNumber(newValue, decimals, decimals, false, RoundingMode.HALF_UP);
	}
	
	public static Unit<?> getPulsInUnitAsUnit(int stripFlags) {
		// Bits 4-6 give the unit code; e.g. 0x58 gives 5, cubic metres. The three-bit mask keeps
		// the code within 0-7, so the throwing default is never reached, and code 6 yields null.
		final int value = (stripFlags & 0x70) >> 4;
		
		return SharkyUnitFinder.getUnitPulsIn(value);
		
	}
	
	/**
	 * Returns the dimension for the given pulse input flags.
	 * 
	 * @param stripFlags flags
	 * @return corresponding dimension
	 */
	public static SemanticValueMBus.EnumDescription getUnitPulsInDimension(final int stripFlags) {
		// Uses the same bits 4-6 as getPulsInUnitAsUnit, so the unit and the dimension always
		// agree.
		final int value = (stripFlags & 0x70) >> 4;
		
		return SharkyUnitFinder.getUnitPulsInDimension(value);
	}
}
