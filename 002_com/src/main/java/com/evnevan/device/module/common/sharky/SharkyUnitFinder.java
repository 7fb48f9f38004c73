package com.evnevan.device.module.common.sharky;

import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exceptions.value.UnsupportedValueException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterWithUnit;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescription;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import javax.measure.Unit;

import tec.units.ri.unit.Units;

/**
 * Static helpers that map Sharky unit settings and VIF extension numbers to units. An unknown code
 * throws UnsupportedValueException unless a branch states a fallback.
 */
public class SharkyUnitFinder {

	private SharkyUnitFinder() {
	}

	/**
	 * Sets the unit of a parameter for a tariff.
	 *
	 * @param data            data from which the required information should be
	 *                        taken
	 * @param sharkyRamParams Sharky payload encoder parameters
	 * @param VIFEtarifnummer the tariff number of the VIF extension
	 * @param parameter       parameter for which the unit has to be set
	 */
	public static <E extends IEnumParameters> void setUnitTariff(final IGenericRamData<E> data,
			final SharkyRamParam<E> sharkyRamParams, final int VIFEtarifnummer, final IParameterWithUnit parameter) {

		final int ZCEINH = data.getRamVariableValue(sharkyRamParams.getParamZCEINH()).getTypeC(false).intValue();
		final int UNITVG = data.getRamVariableValue(sharkyRamParams.getParamUNITVG()).getTypeC(false).intValue();

		// The number is not masked here, unlike in SharkyValueToStringConverter. Only 0x00 to
		// 0x08, 0x0C and 0x0E are accepted, so any value with a bit above the low nibble set
		// throws.
		switch (VIFEtarifnummer) {
		case 0x00:
		case 0x01:
		case 0x02:
		case 0x03:
		case 0x04:
		case 0x05:
		case 0x06:
		case 0x07:
			// Energy tariffs take their unit from ZCEINH. Codes 0 to 4 map to kWh, GJ, million
			// BTU, Gcal and MWh, and any other code throws.
			switch (ZCEINH) {

			case 0x02: // BTU
				parameter.setUnit(AdvUnits.BTU.multiply(1E6));
				break;

			case 0x00: // kWh
				parameter.setUnit(Units.WATT.multiply(1000).multiply(Units.HOUR));
				break;

			case 0x04: // MWh
				parameter.setUnit(Units.WATT.multiply(1E6).multiply(Units.HOUR));
				break;

			case 0x01: // GJ
				parameter.setUnit(Units.JOULE.multiply(1E9));
				break;

			case 0x03: // Gcal
				parameter.setUnit(AdvUnits.CALORIE.multiply(1E9));
				break;

			default:
				throw new UnsupportedValueException(ZCEINH);
			}
			break;

		case 0x08:
			parameter.setUnit(Units.HOUR);
			break;

		case 0x0C:
		case 0x0E:
			// Only UNITVG 0 means cubic metres; every other value gives US gallons, including
			// values that setUnitFlowRate rejects.
			switch (UNITVG) {
			case 0x00:
				parameter.setUnit(Units.CUBIC_METRE);
				break;

			default: // All other values of UNITVG are treated as US gallon
				parameter.setUnit(AdvUnits.US_GALLON);
				break;
			}
			break;

		default:
			throw new UnsupportedValueException(VIFEtarifnummer);
		}
	}

	/**
	 * For input 0x06 getUnitPulsIn returns null, so the parameter's unit is set to null.
	 */
	public static void setUnitPulsIn(final int VIFEeingangnummer, final IParameterWithUnit parameter) {
		parameter.setUnit(getUnitPulsIn(VIFEeingangnummer));
	}

	/**
	 * Input 0x04 counts as energy here too. 0x06 is reported as CUMULATION_COUNTER, whereas
	 * getUnitPulsInDimension reports it as ANY_VIF.
	 */
	public static EnumDescription getDescriptionPulsIn(final int VIFEeingangnummer) {
		switch (VIFEeingangnummer) {
		case 0x00: // Energy W
		case 0x01: // Energy J
		case 0x02: // Energy BTU
		case 0x03: // Energy Cal
		case 0x04:
			return EnumDescription.ENERGY;

		case 0x05: // Volume fluid m³
		case 0x07: // Volume fluid US gallon
			return EnumDescription.VOLUME;

		case 0x06: // just a counter
			return EnumDescription.CUMULATION_COUNTER;

		default:
			throw new UnsupportedValueException(VIFEeingangnummer);
		}
	}

	/**
	 * Expects the unit code on its own, in the range 0 to 7; getPulsInUnitAsUnit extracts it from
	 * bits 4 to 6 of the input number. Returns null for 0x06, a plain counter without unit.
	 */
	public static Unit<?> getUnitPulsIn(final int VIFEeingangnummer) {
		switch (VIFEeingangnummer) {
		case 0x00: // Energy W
			return Units.WATT.multiply(1000).multiply(Units.HOUR);

		case 0x01: // Energy J
			return Units.JOULE.multiply(1E9);

		case 0x02: // Energy BTU
			return AdvUnits.BTU.multiply(1E6);

		case 0x03: // Energy Cal
			return AdvUnits.CALORIE.multiply(1E9);

		case 0x04: // Energy MWh
			return Units.WATT.multiply(1E6).multiply(Units.HOUR);

		case 0x05: // Volume intake m³
			return Units.CUBIC_METRE;

		case 0x06: // just a counter
			return null;

		case 0x07: // Volume fluid US gallon
			return AdvUnits.US_GALLON;

		default:
			throw new UnsupportedValueException(VIFEeingangnummer);
		}
	}

	public static EnumDescription getUnitPulsInDimension(final int VIFEeingangnummer) throws UnsupportedValueException {
		switch (VIFEeingangnummer) {

		case 0x00: // Energy W
		case 0x01: // Energy J
		case 0x02: // Energy BTU
		case 0x03: // Energy Cal
		case 0x04: // Energy MWh
			return EnumDescription.ENERGY;

		case 0x05: // Volume m³
		case 0x07: // Volume US gallon
			return EnumDescription.VOLUME;

		case 0x06: // A non standard unit has been found (just a counter, without unit)
			return EnumDescription.ANY_VIF;
		default:
			throw new UnsupportedValueException(VIFEeingangnummer);
		}
	}

	/**
	 * Sets the unit of the power value.
	 *
	 * @param data            data from which the required information should be
	 *                        taken
	 * @param sharkyRamParams Sharky payload encoder parameters
	 * @param parameter       parameter for which the unit has to be set
	 */
	public static <E extends IEnumParameters> void setUnitPower(final IGenericRamData<E> data,
			final SharkyRamParam<E> sharkyRamParams, final IParameterWithUnit parameter) {

		final int PUMBTU = data.getRamVariableValue(sharkyRamParams.getParamPUMBTU()).getTypeC(false).intValue();

		// Only 0 (kW) and 1 (million BTU per hour) are accepted and other codes throw, whereas
		// getPowerUnitAsUnit treats every nonzero code as BTU per hour.
		switch (PUMBTU) {
		case 0x0:
			parameter.setUnit(Units.WATT.multiply(1000));
			break;

		case 0x1:
			parameter.setUnit(AdvUnits.BTU.multiply(1E6).divide(Units.HOUR));
			break;

		default:
			throw new UnsupportedValueException(PUMBTU);
		}
	}

	/**
	 * Sets the unit of the flow rate value.
	 *
	 * @param data            data from which the required information should be
	 *                        taken
	 * @param sharkyRamParams Sharky payload encoder parameters
	 * @param parameter       parameter for which the unit has to be set
	 */
	public static <E extends IEnumParameters> void setUnitFlowRate(final IGenericRamData<E> data,
			final SharkyRamParam<E> sharkyRamParams, final IParameterWithUnit parameter) {

		final int UNITVG = data.getRamVariableValue(sharkyRamParams.getParamUNITVG()).getTypeC(false).intValue();

		// Only 0 (m³/h) and 1 (US gallons per minute) are accepted and other codes throw, whereas
		// getFlowRateUnitAsUnit falls back to gallons per minute.
		switch (UNITVG) {
		case 0x0:
			parameter.setUnit(Units.CUBIC_METRE.divide(Units.HOUR));
			break;

		case 0x1:
			parameter.setUnit(AdvUnits.US_GALLON.divide(Units.MINUTE));
			break;

		default:
			throw new UnsupportedValueException(UNITVG);
		}
	}

}
