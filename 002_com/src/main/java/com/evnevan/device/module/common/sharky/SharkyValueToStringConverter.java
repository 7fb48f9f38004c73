package com.evnevan.device.module.common.sharky;

import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exceptions.value.UnsupportedValueException;
import com.bridetra.metering.izar.module.internal.units.format.FormattedNumber;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus.EnumDescription;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import java.math.RoundingMode;

import javax.measure.Unit;

import tec.units.ri.unit.Units;

/**
 * SharkyValueToStringConverter is a utility class to convert the parameters
 * extracted from the payload to formatted numbers using the configured decimal
 * point, and to units according to the configured unit settings.
 */
public final class SharkyValueToStringConverter {

	/**
	 * Holds only static methods and is never instantiated.
	 */
	private SharkyValueToStringConverter() {
	}

	/**
	 * Retrieves a value from a tariff with the matching decimal point.
	 *
	 * @param data            data from which the required information should be
	 *                        taken
	 * @param sharkyRamParams Sharky payload encoder parameters
	 * @param count           counter reading extracted from the payload to be
	 *                        converted
	 * @param VIFEtarifnummer the tariff number
	 * @return count as a formatted number
	 */
	public static <E extends IEnumParameters> FormattedNumber getTariffAsNumber(final IGenericRamData<E> data,
			final SharkyRamParam<E> sharkyRamParams, final Double count, final int VIFEtarifnummer) {

		// Only the low nibble selects the tariff, so higher bits are ignored: 0x13 is handled as
		// energy tariff 0x03. The exception carries the masked value, not the one passed in.
		switch (VIFEtarifnummer & 0x0F) {

		case 0x00:
		case 0x01:
		case 0x02:
		case 0x03:
		case 0x04:
		case 0x05:
		case 0x06:
		case 0x07:
			// count is unboxed when passed on, so a null count throws NullPointerException for
			// energy and volume tariffs.
			return SharkyValueToStringConverter.getEnergyAsNumber(data, sharkyRamParams, count);

		case 0x0C:
		case 0x0E:
			return SharkyValueToStringConverter.getVolumeAsNumber(data, sharkyRamParams, count);

		// Operating hours are shown as whole numbers, with no decimal shift.
		case 0x08:
			return new FormattedNumber(count, 0);

		default:
			throw new UnsupportedValueException(VIFEtarifnummer & 0x0F);
		}
	}

	/**
	 * Retrieves the unit of a tariff.
	 *
	 * @param data            data from which the required information should be
	 *                        taken
	 * @param sharkyRamParams Sharky payload encoder parameters
	 * @param VIFEtarifnummer the tariff number
	 * @return unit
	 */
	public static <E extends IEnumParameters> Unit<?> getTariffUnitAsUnit(final IGenericRamData<E> data,
			final SharkyRamParam<E> sharkyRamParams, final int VIFEtarifnummer) {

		// Uses the same mask and cases as getTariffAsNumber and getTariffDimension, so a tariff's
		// number, unit and dimension stay consistent; change all three together.
		switch (VIFEtarifnummer & 0x0F) {

		case 0x00:
		case 0x01:
		case 0x02:
		case 0x03:
		case 0x04:
		case 0x05:
		case 0x06:
		case 0x07:
			return SharkyValueToStringConverter.getEnergyUnitAsUnit(data, sharkyRamParams);

		case 0x0C:
		case 0x0E:
			return SharkyValueToStringConverter.getVolumeUnitAsUnit(data, sharkyRamParams);

		case 0x08:
			return Units.HOUR;

		default:
			throw new UnsupportedValueException(VIFEtarifnummer & 0x0F);

		}
	}

	public static EnumDescription getTariffDimension(final int VIFEtarifnummer) throws UnsupportedValueException {
		EnumDescription unit;
		switch (VIFEtarifnummer & 0x0F) {
		case 0x00:
		case 0x01:
		case 0x02:
		case 0x03:
		case 0x04:
		case 0x05:
		case 0x06:
		case 0x07:
			unit = EnumDescription.ENERGY;
			break;
		case 0x0C:
		case 0x0E:
			unit = EnumDescription.VOLUME;
			break;
		case 0x08:
			unit = EnumDescription.OPERATING_TIME;
			break;
		default:
			throw new UnsupportedValueException(VIFEtarifnummer & 0x0F);
		}
		return unit;
	}

	/**
	 * Returns an energy value with the matching decimal point.
	 *
	 * @param data            data from which the required information should be
	 *                        taken
	 * @param sharkyRamParams Sharky payload encoder parameters
	 * @param count           counter reading extracted from the payload to be
	 *                        converted
	 * @return count as a formatted number
	 */
	public static <E extends IEnumParameters> FormattedNumber getEnergyAsNumber(final IGenericRamData<E> data,
			final SharkyRamParam<E> sharkyRamParams, final double count) {

		final int KOMMAE = data.getRamVariableValue(sharkyRamParams.getParamKOMMAE()).getTypeB(false).intValue();

		// Shifts the decimal point left by KOMMAE places: 123456 with KOMMAE 3 becomes 123.456 and
		// is shown with exactly 3 decimals. Math.pow gives an inexact double, and HALF_UP rounding
		// to KOMMAE places hides the residue.
		final double correctedCount = count * Math.pow(10, -1 * KOMMAE);
		return new FormattedNumber(correctedCount, KOMMAE, KOMMAE, false, RoundingMode.HALF_UP);
	}

	/**
	 * Retrieves the unit of an energy value.
	 *
	 * @param data            data from which the required information should be
	 *                        taken
	 * @param sharkyRamParams Sharky payload encoder parameters
	 * @return unit
	 */
	public static <E extends IEnumParameters> Unit<?> getEnergyUnitAsUnit(final IGenericRamData<E> data,
			final SharkyRamParam<E> sharkyRamParams) throws UnsupportedValueException {

		// Codes 0 to 4 select kWh, GJ, million BTU, Gcal and MWh, and any other code throws. This
		// is the same table as in SharkyUnitFinder.setUnitTariff, so keep both in step.
		final int ZCEINH = data.getRamVariableValue(sharkyRamParams.getParamZCEINH()).getTypeC(false).intValue();

		Unit<?> u;
		switch (ZCEINH) {

		case 0x02: // BTU
			u = AdvUnits.BTU.multiply(1E6);
			break;

		case 0x00: // kWh
			u = Units.WATT.multiply(1000).multiply(Units.HOUR);
			break;

		case 0x04: // MWh
			u = Units.WATT.multiply(1E6).multiply(Units.HOUR);
			break;

		case 0x01: // GJ
			u = Units.JOULE.multiply(1E9);
			break;

		case 0x03: // Gcal
			u = AdvUnits.CALORIE.multiply(1E9);
			break;

		default:
			throw new UnsupportedValueException(ZCEINH);
		}
		return u;
	}

	/**
	 * Returns a volume with the matching decimal point.
	 *
	 * @param data            data from which the required information should be
	 *                        taken
	 * @param sharkyRamParams Sharky payload encoder parameters
	 * @param count           counter reading extracted from the payload to be
	 *                        converted
	 * @return count as a formatted number
	 */
	public static <E extends IEnumParameters> FormattedNumber getVolumeAsNumber(final IGenericRamData<E> data,
			final SharkyRamParam<E> sharkyRamParams, final double count) {

		// Same scaling as energy but with the volume setting: 4567 with KOMMAV 2 becomes 45.67.
		final int KOMMAV = data.getRamVariableValue(sharkyRamParams.getParamKOMMAV()).getTypeB(false).intValue();

		final double correctedCount = count * Math.pow(10, -1 * KOMMAV);
		return new FormattedNumber(correctedCount, KOMMAV, KOMMAV, false, RoundingMode.HALF_UP);
	}

	/**
	 * Retrieves the unit of a volume.
	 *
	 * @param data            data from which the required information should be
	 *                        taken
	 * @param sharkyRamParams Sharky payload encoder parameters
	 * @return unit
	 */
	public static <E extends IEnumParameters> Unit<?> getVolumeUnitAsUnit(final IGenericRamData<E> data,
			final SharkyRamParam<E> sharkyRamParams) {

		final int UNITVG = data.getRamVariableValue(sharkyRamParams.getParamUNITVG()).getTypeC(false).intValue();

		Unit<?> u;
		// Falls back to US gallons for any code other than 0, so unknown volume codes never throw
		// here.
		switch (UNITVG) {
		case 0x00:
			u = Units.CUBIC_METRE;
			break;

		default:  // All other values of UNITVG are treated as US gallon
			u = AdvUnits.US_GALLON;
			break;
		}
		return u;
	}

	/**
	 * Returns a volume flow rate with the matching decimal point.
	 *
	 * @param data            data from which the required information should be
	 *                        taken
	 * @param sharkyRamParams Sharky payload encoder parameters
	 * @param flowRate        counter reading extracted from the payload to be
	 *                        converted
	 * @return flow rate as a formatted number
	 */
	public static <E extends IEnumParameters> FormattedNumber getFlowRateAsNumber(final IGenericRamData<E> data,
			final SharkyRamParam<E> sharkyRamParams, final double flowRate) {

		// Flow rate uses its own decimal setting: 1250 with KOMMAQ 3 becomes 1.250.
		final int KOMMAQ = data.getRamVariableValue(sharkyRamParams.getParamKOMMAQ()).getTypeB(false).intValue();

		final double correctedCount = flowRate * Math.pow(10, -1 * KOMMAQ);
		return new FormattedNumber(correctedCount, KOMMAQ, KOMMAQ, false, RoundingMode.HALF_UP);
	}

	/**
	 * Retrieves the unit of a volume flow rate.
	 *
	 * @param data            data from which the required information should be
	 *                        taken
	 * @param sharkyRamParams Sharky payload encoder parameters
	 * @return unit
	 */
	public static <E extends IEnumParameters> Unit<?> getFlowRateUnitAsUnit(final IGenericRamData<E> data,
			final SharkyRamParam<E> sharkyRamParams) {

		final int UNITVG = data.getRamVariableValue(sharkyRamParams.getParamUNITVG()).getTypeC(false).intValue();

		Unit<?> u;
		// Unlike SharkyUnitFinder.setUnitFlowRate, nonzero codes other than 1 do not throw here.
		switch (UNITVG) {
		case 0x00:
			u = Units.CUBIC_METRE.divide(Units.HOUR);
			break;

		default: // All other values of UNITVG are treated as US gallon per minute
			u = AdvUnits.US_GALLON.divide(Units.MINUTE);
			break;
		}
		return u;
	}

	/**
	 * Returns a power with the matching decimal point.
	 *
	 * @param data            data from which the required information should be
	 *                        taken
	 * @param sharkyRamParams Sharky payload encoder parameters
	 * @param count           counter reading extracted from the payload to be
	 *                        converted
	 * @return count as a formatted number
	 */
	public static <E extends IEnumParameters> FormattedNumber getPowerAsNumber(final IGenericRamData<E> data,
			final SharkyRamParam<E> sharkyRamParams, final double count) {

		// Power uses its own decimal setting: 875 with KOMMAP 1 becomes 87.5.
		final int KOMMAP = data.getRamVariableValue(sharkyRamParams.getParamKOMMAP()).getTypeB(false).intValue();

		final double correctedCount = count * Math.pow(10, -1 * KOMMAP);
		return new FormattedNumber(correctedCount, KOMMAP, KOMMAP, false, RoundingMode.HALF_UP);
	}

	/**
	 * Retrieves the unit of a power value.
	 *
	 * @param data            data from which the required information should be
	 *                        taken
	 * @param sharkyRamParams Sharky payload encoder parameters
	 * @return unit
	 */
	public static <E extends IEnumParameters> Unit<?> getPowerUnitAsUnit(final IGenericRamData<E> data,
			final SharkyRamParam<E> sharkyRamParams) {

		final int PUMBTU = data.getRamVariableValue(sharkyRamParams.getParamPUMBTU()).getTypeC(false).intValue();

		Unit<?> u;
		// Unlike SharkyUnitFinder.setUnitPower, which accepts only 0 and 1, no PUMBTU code throws
		// here.
		switch (PUMBTU) {
		case 0x00:
			u = Units.WATT.multiply(1000);
			break;

		default: // All other values of PUMBTU are treated as MBTU per hour
			u = AdvUnits.BTU.multiply(1E6).divide(Units.HOUR);
			break;
		}
		return u;
	}

	/**
	 * Returns a temperature with one decimal place.
	 *
	 * @param temperature counter reading extracted from the payload to be
	 *                    converted
	 * @return temperature as a formatted number
	 */
	public static FormattedNumber getTemperatureAsNumber(final double temperature) {

		// Temperatures always carry one fixed decimal, independent of the device settings: 235
		// becomes 23.5.
		final Double correctedTemperature = temperature * Math.pow(10, -1);
		return new FormattedNumber(correctedTemperature, 1, 1, false, RoundingMode.HALF_UP);
	}

	/**
	 * Retrieves the unit of a temperature value.
	 *
	 * @param data            data from which the required information should be
	 *                        taken
	 * @param sharkyRamParams Sharky payload encoder parameters
	 * @return unit
	 */
	public static <E extends IEnumParameters> Unit<?> getTemperatureUnitAsUnit(final IGenericRamData<E> data,
			final SharkyRamParam<E> sharkyRamParams) {

		final int TEMPUF = data.getRamVariableValue(sharkyRamParams.getParamTEMPUF()).getTypeC(false).intValue();

		Unit<?> u;
		// The scaled number is the same for both units; only the unit changes with TEMPUF.
		switch (TEMPUF) {
		case 0x00:
			u = Units.CELSIUS;
			break;

		default: // All other values of TEMPUF are treated as Fahrenheit
			u = AdvUnits.FAHRENHEIT;
			break;
		}
		return u;
	}

	/**
	 * Returns the content of a pulse input with the number of decimal points
	 * taken from bits 2 and 3 of the input number.
	 *
	 * @param count             counter reading extracted from the payload to be
	 *                          converted
	 * @param VIFEeingangnummer the input number
	 * @return count as a formatted number
	 */
	public static FormattedNumber getPulsInAsNumber(final double count, final int VIFEeingangnummer) {

		// Bits 2 and 3 give 0 to 3 decimal places. For example, input number 0x5C gives (0x5C &
		// 0x0C) >> 2 = 3, so a count of 1234 becomes 1.234.
		final int UMR = (VIFEeingangnummer & 0x0C) >> 2;
		final double correctedCount = count * Math.pow(10, -1 * UMR);

		return new FormattedNumber(correctedCount, UMR, UMR, false, RoundingMode.HALF_UP);
	}

	/**
	 * Retrieves the unit of a pulse input.
	 *
	 * @param VIFEeingangnummer the input number
	 * @return unit
	 */
	public static Unit<?> getPulsInUnitAsUnit(final int VIFEeingangnummer) {
		// Bits 4 to 6 give a unit code from 0 to 7, and getUnitPulsIn accepts all of them, so this
		// never throws. For example, 0x5C gives (0x5C & 0x70) >> 4 = 5, cubic metres. Code 6
		// yields a null unit. Bits 0, 1 and 7 play no part in the unit.
		final int UM = (VIFEeingangnummer & 0x70) >> 4;
		return SharkyUnitFinder.getUnitPulsIn(UM);

	}

}
