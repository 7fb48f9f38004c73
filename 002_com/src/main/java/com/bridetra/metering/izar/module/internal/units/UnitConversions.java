/*
 * Builds one map at class initialisation from text keys to javax.measure units: quotient keys
 * "A/B" from pairs of MeterUnit values, two watt-hour product keys joined by "*", then every
 * MeterUnit under its own symbol. The map is a public, mutable HashMap shared through INSTANCE, so
 * a put or remove by any caller is seen by all.
 */
package com.bridetra.metering.izar.module.internal.units;

import com.bridetra.metering.izar.module.internal.units.constants.MeterUnit;

import java.util.HashMap;
import java.util.Map;

import javax.measure.Unit;

import tec.units.ri.unit.MetricPrefix;

public final class UnitConversions {

  public static final UnitConversions INSTANCE = new UnitConversions();

  public final Map<String, Unit<?>> conversions = new HashMap<>();

  private UnitConversions() {

    addQuotient(MeterUnit.GRAMM, MeterUnit.HOUR);
    addQuotient(MeterUnit.JOULE, MeterUnit.HOUR);
    addQuotient(MeterUnit.LITER, MeterUnit.HOUR);
    addQuotient(MeterUnit.LITER, MeterUnit.MINUTE);
    addQuotient(MeterUnit.LITER, MeterUnit.SECOND);
    addQuotient(MeterUnit.USLIQGAL, MeterUnit.HOUR);
    addQuotient(MeterUnit.USLIQGAL, MeterUnit.MINUTE);

    conversions.put(MeterUnit.WATT.symbol + "*" + MeterUnit.HOUR.symbol,
        MeterUnit.WATT.unit.multiply(MeterUnit.HOUR.unit));

    // The key is the prefix's toString text followed by "WATT*HOUR".
    conversions.put(MetricPrefix.KILO.toString() + MeterUnit.WATT.symbol + "*" + MeterUnit.HOUR.symbol,
        MetricPrefix.KILO(MeterUnit.WATT.unit).multiply(MeterUnit.HOUR.unit));

    addQuotient(MeterUnit.CUBICFEET, MeterUnit.HOUR);
    addQuotient(MeterUnit.IMPERIAL_GAL, MeterUnit.MINUTE);

    // every single unit is also registered under its own symbol
    for (MeterUnit u : MeterUnit.copyValues()) {
      conversions.put(u.symbol, u.unit);
    }
  }

  private void addQuotient(final MeterUnit zaehler, final MeterUnit nenner) {
    // Key and unit both come from the two entries, e.g. LITER and HOUR give "LITER/HOUR" mapped to
    // litre divided by hour.
    conversions.put(zaehler.symbol + "/" + nenner.symbol, zaehler.unit.divide(nenner.unit));
  }
}
