package com.evnevan.device.module.common.sharky;

import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterWithUnit;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import javax.measure.Unit;

import tec.uom.se.unit.MetricPrefix;
import tec.uom.se.unit.Units;

/**
 * Helper class for finding Units.
 */
public class SharkyUnitFinder {
	/**
	 * Constructor.
	 */
	private SharkyUnitFinder() {
	
	}
	
	/**
	 * Sets the unit for the given tariff.
	 * 
	 * @param ramData ramdata
	 * @param sharkyRamParam helper class for ram parameter
	 * @param tariff tariff
	 * @param parameter parameter
	 */
	public static <E extends IEnumParameters> void setUnitTariff(IGenericRamData<E> ramData,
			SharkyRamParam<E> sharkyRamParam, int tariff, IParameterWithUnit parameter) {
		
		// ZCEINH selects the energy unit code and UNITVG the volume unit code. Both are read
		// before the switch, whatever the tariff.
		int zceinh = ramData.getRamVariableValue(sharkyRamParam.getParamZCEINH()).getTypeC(false).intValue();
		
		int unitVg = ramData.getRamVariableValue(sharkyRamParam.getParamUNITVG()).getTypeC(false).intValue();
		
		// Tariff codes 0-7 are energy, 8 is operating time, and 12 and 14 are volume. Codes 9-11,
		// 13, 15 and anything else throw.
		switch (tariff) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// Only energy codes 0-4 are accepted here, so the volume codes 5-7 that getUnitPulsIn
			// also knows are rejected for a tariff.
			switch (zceinh) {
			case 0: // Wh
			case 1: // Joule
			case 2: // BTU
			case 3: // Calorie
			case 4: // MWh
				parameter.setUnit(getUnitPulsIn(zceinh));
				break;
			default:
				throw new ParameterUnknownValueException(zceinh);
			}
			break;
		case 8: //Operation time
			parameter.setUnit(Units.HOUR);
			break;
		case 12:
		case 14:
			// Any nonzero UNITVG selects US gallons.
			if (unitVg == 0) {
				parameter.setUnit(Units.CUBIC_METRE);			
			}
			else { 
				parameter.setUnit(AdvUnits.US_GALLON);
			}
			break;
		default:
			throw new ParameterUnknownValueException(tariff);
		}
	}
	
	/**
	 * Sets the unit for pulsin*.
	 * 
	 * @param value value
	 * @param parameter parameter
	 */
	public static void setUnitPulsIn(int value, IParameterWithUnit parameter) {
		parameter.setUnit(getUnitPulsIn(value));
	}
	
	/**
	 * Returns the unit for given value.
	 * 
	 * @param value value
	 * @return corresponding unit
	 */
	protected static Unit<?> getUnitPulsIn(int value) {
		// Codes 0-4 are energy units and codes 5 and 7 are volume units, matching
		// getUnitPulsInDimension.
		switch (value) {
		case 0:
			return MetricPrefix.KILO(Units.WATT).multiply(Units.HOUR);
		case 1:
			return MetricPrefix.GIGA(Units.JOULE);
		case 2:
			return MetricPrefix.MEGA(AdvUnits.BTU);
		case 3:
			return MetricPrefix.GIGA(AdvUnits.CALORIE);
		case 4:
			return MetricPrefix.MEGA(Units.WATT).multiply(Units.HOUR);
		case 5:
			return Units.CUBIC_METRE;
		case 6:
			// Code 6 has no unit, so null is returned, and setUnitPulsIn hands that null to the
			// parameter.
			return null;
		case 7:
			return AdvUnits.US_GALLON;
		default:
			throw new ParameterUnknownValueException(value);
		}
	}
	
	/**
	 * Returns the dimension for given value.
	 * 
	 * @param value value
	 * @return corresponding dimension
	 */
	protected static SemanticValueMBus.EnumDescription getUnitPulsInDimension(int value) throws ParameterUnknownValueException {
		switch (value) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			return SemanticValueMBus.EnumDescription.ENERGY;
		case 5:
		case 7:
			return SemanticValueMBus.EnumDescription.VOLUME;
		case 6:
			// Code 6 carries no unit, so its dimension is the generic ANY_VIF.
			return SemanticValueMBus.EnumDescription.ANY_VIF;
		default:
			throw new ParameterUnknownValueException(value);
		}
	}
	
	/**
	 * Sets the power unit.
	 * 
	 * @param ramData ramdata
	 * @param sharkyRamParam helper class for ram parameter
	 * @param parameter parameter
	 */
	public static <E extends IEnumParameters> void setUnitPower(IGenericRamData<E> ramData,
			SharkyRamParam<E> sharkyRamParam, IParameterWithUnit parameter) {
		int value = ramData.getRamVariableValue(sharkyRamParam.getParamPUMBTU()).getTypeC(false).intValue();
		
		// Only 0 (kW) and 1 (MBtu/h) are accepted; other codes throw.
		switch (value) {
		case 0:	
			parameter.setUnit(MetricPrefix.KILO(Units.WATT));
			break;
		case 1:	
			parameter.setUnit(MetricPrefix.MEGA(AdvUnits.BTU).divide(Units.HOUR));
			break;
		default:
			throw new ParameterUnknownValueException(value);
		}
	}
	
	/**
	 * Sets the flow rate unit.
	 * 
	 * @param ramData ramdata
	 * @param sharkyRamParam helper class for ram parameter
	 * @param parameter parameter
	 */
	public static <E extends IEnumParameters> void setUnitFlowRate(IGenericRamData<E> ramData,
			SharkyRamParam<E> sharkyRamParam, IParameterWithUnit parameter) {
		int value = ramData.getRamVariableValue(sharkyRamParam.getParamUNITVG()).getTypeC(false).intValue();
		
		// Only 0 (m³/h) and 1 (US gal/min) are accepted here; other codes throw.
		switch (value) {
		case 0:	
			parameter.setUnit(Units.CUBIC_METRE.divide(Units.HOUR));
			break;
		case 1:	
			parameter.setUnit(AdvUnits.US_GALLON.divide(Units.MINUTE));
			break;
		default:
			throw new ParameterUnknownValueException(value);
		}			
	}
}
