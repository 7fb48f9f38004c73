/*
 * Pairs each unit constant with a string symbol and a javax.measure Unit taken from tec.uom.se or
 * AdvUnits, and exposes both through getters. The two private lookups scan the constants in
 * declaration order, so when several constants share a unit, the earliest one wins.
 */
package com.bridetra.metering.izar.module.internal.utils.enums;

import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import javax.measure.Unit;

import tec.uom.se.AbstractUnit;
import tec.uom.se.unit.Units;

/**
 * Enum holding the valid units
 */
@Deprecated
public enum EnumUnit {
	RH("%RH", AdvUnits._RH), 
	AMPERE("AMPERE", Units.AMPERE), 
	BAR("BAR", AdvUnits.BAR), 
	BTU("BTU", AdvUnits.BTU), 
	CALORIE("CALORIE", AdvUnits.CALORIE), 
	CUBICFEET("CUBICFEET", AdvUnits.CUBIC_FEET), 
	DAY("DAY", Units.DAY), 
	DBM("DBM", AdvUnits.DBM), 
	DEGREECELSIUS("DEGREECELSIUS", Units.CELSIUS), 
	DEGREEFAHRENHEIT("DEGREEFAHRENHEIT", AdvUnits.FAHRENHEIT), 
	GRAMM("GRAMM", Units.GRAM), 
	HOUR("HOUR", Units.HOUR), 
	IMPERIAL_GAL("IMPGAL", AdvUnits.IMP_GALLON), 
	JOULE("JOULE", Units.JOULE), 
	KELVIN("KELVIN", Units.KELVIN), 
	LITER("LITER", Units.LITRE), 
	MINUTE("MINUTE", Units.MINUTE), 
	MONTH("MONTH", AdvUnits.MONTH), 
	PERHOUR("PERHOUR", Units.HOUR.inverse()), 
	PERMINUTE("PERMINUTE", Units.MINUTE.inverse()), 
	PERSECOND("PERSECOND", Units.SECOND.inverse()),
	SECOND("SECOND", Units.SECOND), 
	USLIQGAL("USLIQGAL", AdvUnits.US_GALLON), 
	VERSION("VERSION", AbstractUnit.ONE),
	VOLT("VOLT", Units.VOLT), 
	WATT("WATT", Units.WATT), 
	WEEK("WEEK", Units.WEEK), 
	YEAR("YEAR", Units.YEAR),
	HERTZ("HERTZ", Units.HERTZ),
	MILLI_LITER("MILLI_LITER", Units.LITRE.divide(1000.0)),
	CUBICMETER("CUBICMETER", Units.CUBIC_METRE),
	/**
	 * Shares AdvUnits.DBM with DBM and uses a lowercase symbol, so a search by unit returns DBM
	 * and a search by symbol needs exactly "db".
	 */
	DB("db", AdvUnits.DBM),
	PERCENT("PERCENT",Units.PERCENT),
	BYTE("BYTE", AdvUnits.BYTE),
	
	/**
	 * The composite entries have symbols prefixed with COMPOSITE_ and units built by multiplying
	 * or dividing base units, such as watt times hour.
	 */
	WATT_HOURS("COMPOSITE_WH", Units.WATT.multiply(Units.HOUR)),
	LITER_PER_HOUR("COMPOSITE_L_H", Units.LITRE.divide(Units.HOUR)),
	LITER_PER_MIN("COMPOSITE_L_MIN", Units.LITRE.divide(Units.MINUTE)),
	LITER_PER_SEC("COMPOSITE_L_S", Units.LITRE.divide(Units.SECOND)),	
	EMPTY("EMPTY",AbstractUnit.ONE);

	private final String symbol;
	private final Unit<?> unit;

	EnumUnit(String symbol, final Unit<?> unit) {
		this.symbol = symbol;
		this.unit = unit;
	}

	/**
	 * Linear scan using case-sensitive String.equals that returns the first constant whose symbol
	 * matches, or null when none does, including for a null argument.
	 */
	private static EnumUnit findBySymbol(String symbol) {
		for (EnumUnit enumUnit : values()) {
			if (enumUnit.symbol.equals(symbol)) {
				return enumUnit;
			}
		}
		return null;
	}

	/**
	 * Returns the first constant in declaration order whose unit equals the argument, or null
	 * otherwise, so AbstractUnit.ONE resolves to VERSION and never to EMPTY.
	 */
	private static EnumUnit findByUnit(Unit<?> unit) {
		for (EnumUnit enumUnit : values()) {
			if (enumUnit.unit.equals(unit)) {
				return enumUnit;
			}
		}
		return null;
	}

	public final String getSymbol() {
		return symbol;
	}

	public final Unit<?> getUnit() {
		return unit;
	}

	
}//end of unit class
