/*
 * Builds one fixed lookup catalog that ties measurement tags such as "volume.main" to quantity
 * classes, default units and allowed unit lists. The eagerly built instance fills five maps once
 * in the constructor and never changes them afterwards. Tag-keyed and quantity-keyed maps hold the
 * same list objects, so a tag and its quantity always report the same units. Lookups go through
 * private getters that answer null for anything not registered.
 */
package com.bridetra.metering.izar.system.data.devicetype.entity;

import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Energy;
import javax.measure.quantity.Pressure;
import javax.measure.quantity.Temperature;
import javax.measure.quantity.Volume;

import tec.uom.se.unit.MetricPrefix;
import tec.uom.se.unit.Units;

/**
 * UnitCatalog contains all quantities and their valid units.
 * 
 *
 */
public final class UnitCatalog {

	/**
	 * Created during class initialization; the private constructor makes this the only instance.
	 */
	public static final UnitCatalog INSTANCE = new UnitCatalog();

	private final Map<String, Class<?>> classByTag = new HashMap<>();
	private final Map<Class<?>, String> tagByClass = new HashMap<>();
	/**
	 * Several tags can point at one list object: "volume.main", "volume.main.vb" and Volume.class
	 * all share the same volume list.
	 */
	private final Map<String, List<Unit<?>>> unitsByTag = new HashMap<>();
	private final Map<String, Unit<?>> unitByTag = new HashMap<>();
	private final Map<Class<?>, List<Unit<?>>> unitsByQuantity = new HashMap<>();

	private UnitCatalog() {
		List<Unit<?>> energies = new ArrayList<>();
		energies.add(AdvUnits.BTU);
		energies.add(MetricPrefix.KILO(AdvUnits.BTU));
		energies.add(Units.JOULE);
		energies.add(MetricPrefix.KILO(Units.JOULE));
		energies.add(MetricPrefix.MEGA(Units.JOULE));
		energies.add(MetricPrefix.GIGA(Units.JOULE));
		energies.add(AdvUnits.CALORIE);
		energies.add(MetricPrefix.KILO(AdvUnits.CALORIE));
		energies.add(MetricPrefix.MEGA(AdvUnits.CALORIE));
		energies.add(MetricPrefix.GIGA(AdvUnits.CALORIE));
		// Watt times hour yields the watt-hour, and the next lines put milli, kilo and mega
		// prefixes on that derived unit.
		energies.add(Units.WATT.multiply(Units.HOUR));
		energies.add(MetricPrefix.MILLI(Units.WATT.multiply(Units.HOUR)));
		energies.add(MetricPrefix.KILO(Units.WATT.multiply(Units.HOUR)));
		energies.add(MetricPrefix.MEGA(Units.WATT.multiply(Units.HOUR)));
		unitsByTag.put("energy.main", energies);
		unitsByQuantity.put(Energy.class, energies);

		List<Unit<?>> temperature = new ArrayList<>();
		temperature.add(Units.CELSIUS);
		temperature.add(MetricPrefix.MILLI(Units.CELSIUS));
		temperature.add(AdvUnits.FAHRENHEIT);
		temperature.add(MetricPrefix.MILLI(AdvUnits.FAHRENHEIT));
		unitsByTag.put("temp", temperature);
		unitsByQuantity.put(Temperature.class, temperature);

		List<Unit<?>> pressure = new ArrayList<>();
		pressure.add(AdvUnits.BAR);
		pressure.add(MetricPrefix.MILLI(AdvUnits.BAR));
		pressure.add(Units.PASCAL);
		pressure.add(MetricPrefix.HECTO(Units.PASCAL));
		unitsByTag.put("pressure", pressure);
		unitsByQuantity.put(Pressure.class, pressure);

		List<Unit<?>> volume = new ArrayList<>();
		volume.add(Units.CUBIC_METRE);
		volume.add(Units.LITRE);
		volume.add(MetricPrefix.MILLI(Units.LITRE));
		volume.add(AdvUnits.CUBIC_FEET);
		volume.add(AdvUnits.IMP_GALLON);
		volume.add(AdvUnits.US_GALLON);
		unitsByTag.put("volume.main", volume);
		unitsByTag.put("volume.main.vb", volume);
		unitsByQuantity.put(Volume.class, volume);

		// Unitless tags map to an empty list rather than being left out, so a lookup for
		// "tag_without_unit" or Dimensionless.class returns an empty list instead of null.
		List<Unit<?>> tagsWithoutUnit = new ArrayList<>();
		unitsByTag.put("tag_without_unit", tagsWithoutUnit);
		unitsByQuantity.put(Dimensionless.class, tagsWithoutUnit);

		classByTag.put("volume.main", Volume.class);
		classByTag.put("volume.main.vb", Volume.class);
		classByTag.put("pressure", Pressure.class);
		classByTag.put("temp", Temperature.class);
		classByTag.put("energy.main", Energy.class);
		// "energy.hca" gets a quantity class and a default unit but no unit list, so getUnitsByTag
		// returns null for it.
		classByTag.put("energy.hca", Energy.class);

		tagByClass.put(Volume.class, "volume.main");
		// Volume.class is already mapped on the line above, so putIfAbsent leaves the tag as
		// "volume.main" and "volume.main.vb" is never stored.
		tagByClass.putIfAbsent(Volume.class, "volume.main.vb");
		tagByClass.put(Pressure.class, "pressure");
		tagByClass.put(Temperature.class, "temp");
		tagByClass.put(Energy.class, "energy.main");

		unitByTag.put("volume.main", Units.LITRE);
		unitByTag.put("volume.main.vb", Units.LITRE);
		unitByTag.put("pressure", Units.PASCAL);
		unitByTag.put("temp", Units.CELSIUS);
		unitByTag.put("energy.main", Units.WATT.multiply(Units.HOUR));
		// The "energy.hca" default is the watt, a power unit, even though its class in classByTag
		// is Energy.
		unitByTag.put("energy.hca", Units.WATT);
	}

	/**
	 * Get quantity class by tag
	 * 
	 * @param tag
	 *            the tag
	 * @return the quantity class
	 */
	private Class<?> getClassByTag(String tag) {
		return classByTag.get(tag);
	}

	/**
	 * Get unit by tag
	 * 
	 * @param tag
	 *            the tag
	 * @return the unit
	 */
	private Unit<?> getUnitByTag(String tag) {
		return unitByTag.get(tag);
	}

	/**
	 * Get units by quantity
	 * 
	 * @param quantity
	 *            the quantity
	 * @return the units
	 */
	private List<Unit<?>> getUnitsByQuantity(Class<?> quantity) {
		// Returns null for quantities with no entry; Dimensionless.class is the one case that gets
		// an empty list.
		return unitsByQuantity.get(quantity);
	}

	/**
	 * Get units by tag
	 * 
	 * @param tag
	 *            the tag
	 * @return the units
	 */
	private List<Unit<?>> getUnitsByTag(String tag) {
		return unitsByTag.get(tag);
	}

	/**
	 * Get tag by quantity
	 * 
	 * @param quantity
	 *            the quantity
	 * @return the tag
	 */
	private String getTagByClass(Class<?> quantity) {
		// Each class maps to a single tag, so Volume.class yields "volume.main";
		// Dimensionless.class has no entry and yields null.
		return tagByClass.get(quantity);
	}
}
