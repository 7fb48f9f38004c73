/*
 * Translates a numeric flow rate unit code from device data into a javax.measure Unit, and either
 * returns it or sets it on a parameter. The codes come from a fixed table that is filled once when
 * the class loads. Codes outside that table raise ParameterUnknownValueException.
 */
package com.evnevan.device.module.common.hydrus;

import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterWithUnit;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import java.util.HashMap;
import java.util.Map;

import javax.measure.Unit;

import tec.uom.se.unit.Units;

/**
 * The Class UnitFinderHelper.
 */
public final class UnitFinderHelper {

	/**
	 * Only static members are used, so this class is never instantiated.
	 */
	private UnitFinderHelper() {}

	/**
	 * Filled only in the static block below and only read afterwards.
	 */
	private static final Map<Integer, Unit<?>> FLOW_RATE_MAP = new HashMap<>();

	static {
		// Codes run in groups of three per volume unit, in the order second, minute, hour, so code
		// = 3 × volume index + time index. For example, 7 = 3 × 2 + 1 is US gallons per minute,
		// and 14 is cubic feet per hour.
		FLOW_RATE_MAP.put(0, Units.CUBIC_METRE.divide(Units.SECOND));
		FLOW_RATE_MAP.put(1, Units.CUBIC_METRE.divide(Units.MINUTE));
		FLOW_RATE_MAP.put(2, Units.CUBIC_METRE.divide(Units.HOUR));
		FLOW_RATE_MAP.put(3, Units.LITRE.divide(Units.SECOND));
		FLOW_RATE_MAP.put(4, Units.LITRE.divide(Units.MINUTE));
		FLOW_RATE_MAP.put(5, Units.LITRE.divide(Units.HOUR));
		FLOW_RATE_MAP.put(6, AdvUnits.US_GALLON.divide(Units.SECOND));
		FLOW_RATE_MAP.put(7, AdvUnits.US_GALLON.divide(Units.MINUTE));
		FLOW_RATE_MAP.put(8, AdvUnits.US_GALLON.divide(Units.HOUR));
		FLOW_RATE_MAP.put(9, AdvUnits.IMP_GALLON.divide(Units.SECOND));
		FLOW_RATE_MAP.put(10, AdvUnits.IMP_GALLON.divide(Units.MINUTE));
		FLOW_RATE_MAP.put(11, AdvUnits.IMP_GALLON.divide(Units.HOUR));
		FLOW_RATE_MAP.put(12, AdvUnits.CUBIC_FEET.divide(Units.SECOND));
		FLOW_RATE_MAP.put(13, AdvUnits.CUBIC_FEET.divide(Units.MINUTE));
		FLOW_RATE_MAP.put(14, AdvUnits.CUBIC_FEET.divide(Units.HOUR));
	}

	/**
	 * Sets the unit flow rate.
	 *
	 * @param param
	 *            the param
	 * @param rawData
	 *            the raw data
	 */
	public static void setUnitFlowRate(IParameterWithUnit param, int rawData) {
		// The lookup runs before setUnit, so on an unknown code the exception is thrown and the
		// parameter keeps its current unit.
		param.setUnit(getUnitFlowRate(rawData));
	}

	/**
	 * Gets the unit flow rate.
	 *
	 * @param rawData
	 *            the raw data
	 * @return the unit flow rate
	 * @throws ParameterUnknownValueException
	 *             the parameter unknown value exception
	 */
	public static Unit<?> getUnitFlowRate(int rawData) throws ParameterUnknownValueException {
		Unit<?> unit = FLOW_RATE_MAP.get(rawData);
		// Negative codes and codes above 14 are not in the map, so the lookup returns null for
		// them.
		if (unit == null) {
			throw new ParameterUnknownValueException(EnumParameterErrorMessage.VALUE_UNKNOWN);
		}
		return unit;
	}

}
