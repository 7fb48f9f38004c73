/*
 * Pairs each constant with a symbol string and a javax.measure unit, both set once in the
 * constructor and exposed as public final fields. UnitConversions registers every constant's unit
 * under its symbol.
 */
package com.bridetra.metering.izar.module.internal.units.constants;

import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import javax.measure.Unit;

import tec.units.ri.AbstractUnit;
import tec.units.ri.unit.Units;

/**
 * Some common units used for meters.
 */
@Deprecated
public enum MeterUnit {
  /**
   * The symbol need not equal the constant name: RH is known as "%RH" and IMPERIAL_GAL as
   * "IMPGAL".
   */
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
  /**
   * VERSION and EMPTY both use the dimensionless unit ONE, so the unit alone does not tell them
   * apart.
   */
  VERSION("VERSION", AbstractUnit.ONE), 
  VOLT("VOLT", Units.VOLT),
  WATT("WATT", Units.WATT),
  WEEK("WEEK", Units.WEEK),
  YEAR("YEAR", Units.YEAR),

  HERTZ("HERTZ", Units.HERTZ),
  /**
   * Litre divided by 1000, so 250 of this unit equal 0.25 litre.
   */
  MILLI_LITER("MILLI_LITER", Units.LITRE.divide(1000)),
  CUBICMETER("CUBICMETER", Units.CUBIC_METRE),

  /** Decibel */
  DB("db", AdvUnits.DBM),
  PERCENT("PERCENT", Units.PERCENT),
  BYTE("BYTE", AdvUnits.BYTE), 
  
  // composite units built from two units
  WATT_HOURS("COMPOSITE_WH", Units.WATT.multiply(Units.HOUR)),
  LITER_PER_HOUR("COMPOSITE_L_H", Units.LITRE.divide(Units.HOUR)),
  LITER_PER_MIN("COMPOSITE_L_MIN", Units.LITRE.divide(Units.MINUTE)),
  LITER_PER_SEC("COMPOSITE_L_S", Units.LITRE.divide(Units.SECOND)),
  
  EMPTY("EMPTY", AbstractUnit.ONE);

  /**
   * Symbol under which the measuring unit is known.
   */
  public final String symbol;

  public final Unit<?> unit;

  public static MeterUnit[] copyValues() {
    return MeterUnit.values().clone();
  }
  
  private MeterUnit(String symbol, Unit<?> unit) {
    this.symbol = symbol;
    this.unit = unit;
  }
}
