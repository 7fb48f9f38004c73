package com.evnevan.device.module.common.sharky;

import com.bridetra.metering.izar.module.unit.api.AdvUnits;
import com.evnevan.device.module.common.types.SelectableDimensionUnit;

import javax.measure.Unit;

import tec.uom.se.unit.MetricPrefix;
import tec.uom.se.unit.Units;

/**
 * The units in which a SHA-RKY displays its energy, each with the position of its last digit
 * ("komma"): KWH_01 is kWh with one decimal, MWH_0001 MWh with three. The energy unit codes are
 * those of {@link SharkyUnitFinder}.
 */
public enum EnumDisplayUnitKommaEnergy {

	KWH_01(MetricPrefix.KILO(Units.WATT).multiply(Units.HOUR), -1),
	KWH_1(MetricPrefix.KILO(Units.WATT).multiply(Units.HOUR), 0),
	MWH_0001(MetricPrefix.MEGA(Units.WATT).multiply(Units.HOUR), -3),
	MWH_001(MetricPrefix.MEGA(Units.WATT).multiply(Units.HOUR), -2),
	MWH_01(MetricPrefix.MEGA(Units.WATT).multiply(Units.HOUR), -1),
	MWH_1(MetricPrefix.MEGA(Units.WATT).multiply(Units.HOUR), 0),
	GJ_0001(MetricPrefix.GIGA(Units.JOULE), -3),
	GJ_001(MetricPrefix.GIGA(Units.JOULE), -2),
	GJ_01(MetricPrefix.GIGA(Units.JOULE), -1),
	GJ_1(MetricPrefix.GIGA(Units.JOULE), 0),
	GCAL_0001(MetricPrefix.GIGA(AdvUnits.CALORIE), -3),
	GCAL_001(MetricPrefix.GIGA(AdvUnits.CALORIE), -2),
	GCAL_01(MetricPrefix.GIGA(AdvUnits.CALORIE), -1),
	GCAL_1(MetricPrefix.GIGA(AdvUnits.CALORIE), 0),
	MBTU_0001(MetricPrefix.MEGA(AdvUnits.BTU), -3),
	MBTU_001(MetricPrefix.MEGA(AdvUnits.BTU), -2),
	MBTU_01(MetricPrefix.MEGA(AdvUnits.BTU), -1),
	MBTU_1(MetricPrefix.MEGA(AdvUnits.BTU), 0);

	private final Unit<?> unit;
	private final int exponent;

	EnumDisplayUnitKommaEnergy(final Unit<?> unit, final int exponent) {
		this.unit = unit;
		this.exponent = exponent;
	}

	/**
	 * @param dimension an energy unit and the exponent of its last digit
	 * @return the display unit of that unit and exponent, null for none
	 */
	public static EnumDisplayUnitKommaEnergy searchByDimension(final SelectableDimensionUnit dimension) {
		for (final EnumDisplayUnitKommaEnergy value : values()) {
			if (value.unit.equals(dimension.getUnit()) && value.exponent == dimension.getMbusDataBlock().getExponent()) {
				return value;
			}
		}
		return null;
	}
}
