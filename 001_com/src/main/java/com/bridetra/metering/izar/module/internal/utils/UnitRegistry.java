/*
 * Builds, once, a table from text keys to units of measurement: every EnumUnit symbol, plus
 * compound keys for selected quotients and products. A compound key is the first symbol, a slash
 * or star, then the second symbol. Callers resolve a key with getUnit on INSTANCE.
 */
package com.bridetra.metering.izar.module.internal.utils;

import com.bridetra.metering.izar.module.internal.utils.enums.EnumUnit;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.measure.Unit;

import tec.uom.se.unit.MetricPrefix;

public final class UnitRegistry {

	public static final UnitRegistry INSTANCE = new UnitRegistry();

	private final Map<String, Unit<?>> units;

	private UnitRegistry() {
		units = new HashMap<>();
		putQuotient(EnumUnit.GRAMM, EnumUnit.HOUR);
		putQuotient(EnumUnit.JOULE, EnumUnit.HOUR);
		putQuotient(EnumUnit.LITER, EnumUnit.HOUR);
		putQuotient(EnumUnit.LITER, EnumUnit.MINUTE);
		putQuotient(EnumUnit.LITER, EnumUnit.SECOND);
		putQuotient(EnumUnit.USLIQGAL, EnumUnit.HOUR);
		putQuotient(EnumUnit.USLIQGAL, EnumUnit.MINUTE);
		putProduct(EnumUnit.WATT, EnumUnit.HOUR);
		// kilowatt hour, keyed with the kilo prefix in front of the watt symbol
		units.put(MetricPrefix.KILO.toString() + EnumUnit.WATT.getSymbol() + "*" + EnumUnit.HOUR.getSymbol(),
				MetricPrefix.KILO(EnumUnit.WATT.getUnit()).multiply(EnumUnit.HOUR.getUnit()));
		putQuotient(EnumUnit.CUBICFEET, EnumUnit.HOUR);
		putQuotient(EnumUnit.IMPERIAL_GAL, EnumUnit.MINUTE);

		// Plain symbols are added last, so a symbol equal to a compound key already stored
		// replaces that entry.
		for (final EnumUnit unit : EnumUnit.values()) {
			units.put(unit.getSymbol(), unit.getUnit());
		}
	}

	private void putProduct(final EnumUnit first, final EnumUnit other) {
		// do not change the format, unless you know what you are doing
		units.put(first.getSymbol() + "*" + other.getSymbol(), first.getUnit().multiply(other.getUnit()));
	}

	private void putQuotient(final EnumUnit first, final EnumUnit other) {
		// do not change the format, unless you know what you are doing
		units.put(first.getSymbol() + "/" + other.getSymbol(), first.getUnit().divide(other.getUnit()));
	}

	private Set<String> getUnitKeys() {
		return units.keySet();
	}

	@SuppressWarnings("squid:S1452")
	public final Unit<?> getUnit(final String key) {
		// Gives null for any key not built in the constructor; matching is exact and case
		// sensitive.
		return units.get(key);
	}

	private Set<String> getUnitNames() {
		return units.keySet();
	}

	/**
	 * Hands out the backing map itself, so changes made through it alter what getUnit returns.
	 */
	private Map<String, Unit<?>> getUnitMap() {
		return units;
	}
}
