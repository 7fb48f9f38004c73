/*
 * Maps concrete javax.measure units, including metric-prefixed and composite ones, onto a smaller
 * set of EnumUnit constants using one HashMap that the private constructor of an eagerly created
 * singleton fills. Only the kind of unit is kept and the prefix is dropped, so kilojoule,
 * megajoule and joule all give JOULE. Lookups rely on Unit equals and hashCode, so a unit matches
 * only when it equals one of the keys, and any other unit yields null.
 */
package com.bridetra.metering.izar.module.internal.utils.enums;

import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import java.util.HashMap;
import java.util.Map;

import javax.measure.Unit;

import tec.uom.se.unit.MetricPrefix;
import tec.uom.se.unit.Units;

/**
 * Converts a JSR-363 Unit to our proprietary EnumUnit.
 */
@Deprecated
public final class UnitEnumLookup {
	/**
	 * Static instance of UnitEnumLookup
	 */
	public static final UnitEnumLookup INSTANCE = new UnitEnumLookup();

	/**
	 * Many keys point to the same value; the map is filled once in the constructor and after that
	 * the shown code only reads it.
	 */
	private final Map<Unit<?>, EnumUnit> unitMap = new HashMap<>();

	/**
	 * Private so that INSTANCE is the only object; each put registers one form of a unit, and a
	 * later put with an equal key replaces the earlier value.
	 */
	private UnitEnumLookup() {
		unitMap.put(Units.CUBIC_METRE, EnumUnit.LITER);
		unitMap.put(AdvUnits.CUBIC_FEET, EnumUnit.CUBICFEET);
		unitMap.put(AdvUnits.US_GALLON, EnumUnit.USLIQGAL);
		unitMap.put(AdvUnits.IMP_GALLON, EnumUnit.IMPERIAL_GAL);
		unitMap.put(Units.LITRE, EnumUnit.LITER);
		unitMap.put(MetricPrefix.MILLI(Units.LITRE), EnumUnit.LITER);
		unitMap.put(AdvUnits.BTU, EnumUnit.BTU);
		unitMap.put(MetricPrefix.KILO(AdvUnits.BTU), EnumUnit.BTU);
		unitMap.put(AdvUnits.CALORIE, EnumUnit.CALORIE);
		unitMap.put(MetricPrefix.KILO(AdvUnits.CALORIE), EnumUnit.CALORIE);
		unitMap.put(MetricPrefix.MEGA(AdvUnits.CALORIE), EnumUnit.CALORIE);
		unitMap.put(MetricPrefix.GIGA(AdvUnits.CALORIE), EnumUnit.CALORIE);
		unitMap.put(MetricPrefix.GIGA(Units.JOULE), EnumUnit.JOULE);
		unitMap.put(MetricPrefix.MEGA(Units.JOULE), EnumUnit.JOULE);
		unitMap.put(MetricPrefix.KILO(Units.JOULE), EnumUnit.JOULE);
		unitMap.put(Units.JOULE, EnumUnit.JOULE);
		// Energy keys from milliwatt-hour to megawatt-hour are built by multiplying a prefixed
		// watt by the hour, and all of them map to WATT_HOURS.
		unitMap.put(MetricPrefix.MILLI(Units.WATT).multiply(Units.HOUR), EnumUnit.WATT_HOURS);
		unitMap.put(Units.WATT.multiply(Units.HOUR), EnumUnit.WATT_HOURS);
		unitMap.put(MetricPrefix.KILO(Units.WATT).multiply(Units.HOUR), EnumUnit.WATT_HOURS);
		unitMap.put(MetricPrefix.MEGA(Units.WATT).multiply(Units.HOUR), EnumUnit.WATT_HOURS);
		unitMap.put(MetricPrefix.MILLI(AdvUnits.FAHRENHEIT), EnumUnit.DEGREEFAHRENHEIT);
		unitMap.put(AdvUnits.FAHRENHEIT, EnumUnit.DEGREEFAHRENHEIT);
		unitMap.put(MetricPrefix.MILLI(Units.CELSIUS), EnumUnit.DEGREECELSIUS);
		unitMap.put(Units.CELSIUS, EnumUnit.DEGREECELSIUS);
		// Calorie per hour and joule per hour, plain or prefixed, are grouped under WATT together
		// with the prefixed watts further down.
		unitMap.put(AdvUnits.CALORIE.divide(Units.HOUR), EnumUnit.WATT);
		unitMap.put(MetricPrefix.KILO(AdvUnits.CALORIE.divide(Units.HOUR)), EnumUnit.WATT);
		unitMap.put(MetricPrefix.MEGA(AdvUnits.CALORIE.divide(Units.HOUR)), EnumUnit.WATT);
		unitMap.put(MetricPrefix.GIGA(AdvUnits.CALORIE.divide(Units.HOUR)), EnumUnit.WATT);
		unitMap.put(Units.JOULE.divide(Units.HOUR), EnumUnit.WATT);
		unitMap.put(MetricPrefix.KILO(Units.JOULE.divide(Units.HOUR)), EnumUnit.WATT);
		unitMap.put(MetricPrefix.MEGA(Units.JOULE.divide(Units.HOUR)), EnumUnit.WATT);
		unitMap.put(MetricPrefix.GIGA(Units.JOULE.divide(Units.HOUR)), EnumUnit.WATT);
		unitMap.put(Units.WATT, EnumUnit.WATT);
		unitMap.put(MetricPrefix.MILLI(Units.WATT), EnumUnit.WATT);
		unitMap.put(MetricPrefix.KILO(Units.WATT), EnumUnit.WATT);
		unitMap.put(MetricPrefix.MEGA(Units.WATT), EnumUnit.WATT);

		// Flow keys are grouped only by their time base: any volume per hour gives LITER_PER_HOUR,
		// per minute gives LITER_PER_MIN and per second gives LITER_PER_SEC, whatever the volume
		// unit; for example AdvUnits.US_GALLON.divide(Units.MINUTE) gives LITER_PER_MIN.
		unitMap.put(Units.LITRE.divide(Units.HOUR), EnumUnit.LITER_PER_HOUR);
		unitMap.put(Units.LITRE.divide(Units.MINUTE), EnumUnit.LITER_PER_MIN);
		unitMap.put(Units.LITRE.divide(Units.SECOND), EnumUnit.LITER_PER_SEC);
		unitMap.put(MetricPrefix.MILLI(Units.LITRE).divide(Units.HOUR), EnumUnit.LITER_PER_HOUR);
		unitMap.put(MetricPrefix.MILLI(Units.LITRE).divide(Units.MINUTE), EnumUnit.LITER_PER_MIN);
		unitMap.put(MetricPrefix.MILLI(Units.LITRE).divide(Units.SECOND), EnumUnit.LITER_PER_SEC);
		unitMap.put(MetricPrefix.MICRO(Units.LITRE).divide(Units.MINUTE), EnumUnit.LITER_PER_MIN);
		unitMap.put(MetricPrefix.MICRO(Units.LITRE).divide(Units.SECOND), EnumUnit.LITER_PER_SEC);

		unitMap.put(MetricPrefix.MILLI(Units.CUBIC_METRE).divide(Units.HOUR), EnumUnit.LITER_PER_HOUR);
		unitMap.put(MetricPrefix.MILLI(Units.CUBIC_METRE).divide(Units.MINUTE), EnumUnit.LITER_PER_MIN);
		unitMap.put(AdvUnits.CUBIC_FEET.divide(Units.HOUR), EnumUnit.LITER_PER_HOUR);
		unitMap.put(AdvUnits.CUBIC_FEET.divide(Units.MINUTE), EnumUnit.LITER_PER_MIN);
		unitMap.put(AdvUnits.CUBIC_FEET.divide(Units.SECOND), EnumUnit.LITER_PER_SEC);
		unitMap.put(AdvUnits.US_GALLON.divide(Units.HOUR), EnumUnit.LITER_PER_HOUR);
		unitMap.put(AdvUnits.US_GALLON.divide(Units.MINUTE), EnumUnit.LITER_PER_MIN);
		unitMap.put(AdvUnits.US_GALLON.divide(Units.SECOND), EnumUnit.LITER_PER_SEC);
		unitMap.put(AdvUnits.IMP_GALLON.divide(Units.HOUR), EnumUnit.LITER_PER_HOUR);
		unitMap.put(AdvUnits.IMP_GALLON.divide(Units.MINUTE), EnumUnit.LITER_PER_MIN);
		unitMap.put(AdvUnits.IMP_GALLON.divide(Units.SECOND), EnumUnit.LITER_PER_SEC);

		// Time and mass entries, where kilogram maps to GRAMM because the prefix is dropped here
		// as well.
		unitMap.put(Units.DAY, EnumUnit.DAY);
		unitMap.put(Units.YEAR, EnumUnit.YEAR);
		unitMap.put(Units.HOUR, EnumUnit.HOUR);
		unitMap.put(Units.GRAM, EnumUnit.GRAMM);
		unitMap.put(MetricPrefix.KILO(Units.GRAM), EnumUnit.GRAMM);
		unitMap.put(MetricPrefix.KILO(AdvUnits.TON), EnumUnit.GRAMM);
		unitMap.put(MetricPrefix.KILO(AdvUnits.TON), EnumUnit.GRAMM);

		unitMap.put(MetricPrefix.MILLI(AdvUnits.BAR), EnumUnit.BAR);
		unitMap.put(AdvUnits.BAR, EnumUnit.BAR);
		// Pascal and hectopascal are grouped with bar under BAR.
		unitMap.put(Units.PASCAL, EnumUnit.BAR);
		unitMap.put(MetricPrefix.HECTO(Units.PASCAL), EnumUnit.BAR);

		// Volt from nano up to mega all map to VOLT.
		unitMap.put(MetricPrefix.NANO(Units.VOLT), EnumUnit.VOLT);
		unitMap.put(MetricPrefix.MICRO(Units.VOLT), EnumUnit.VOLT);
		unitMap.put(MetricPrefix.MILLI(Units.VOLT), EnumUnit.VOLT);
		unitMap.put(Units.VOLT, EnumUnit.VOLT);
		unitMap.put(MetricPrefix.KILO(Units.VOLT), EnumUnit.VOLT);
		unitMap.put(MetricPrefix.MEGA(Units.VOLT), EnumUnit.VOLT);

		unitMap.put(MetricPrefix.MILLI(AdvUnits._RH), EnumUnit.RH);
		unitMap.put(AdvUnits._RH, EnumUnit.RH);
		
	}

	/**
	 * HashMap.get returns null for an unmapped or null unit, so callers must handle null; for
	 * example MetricPrefix.MEGA(Units.WATT) gives WATT, while Units.SECOND, which is not a key,
	 * gives null.
	 */
	private EnumUnit findEnumUnit(final Unit<?> unit) {
		return unitMap.get(unit);
	}
}
