/*
 * Extends the tec.uom.se Units system with meter-related units. Each unit constant is built from a
 * library unit, a new base unit or a converter, then added with
 * AbstractSystemOfUnits.Helper.addUnit to the system's own unit set, which extractUnits reads from
 * a private field by reflection. Static fields initialise in textual order, so UNITS must be
 * assigned before the first unit constant. The static block that labels units on the shared
 * FORMATTER must come after every constant it uses. Per-locale formatters are created on first
 * request, cached in a map and dropped by resetFormatterCache.
 */
package com.bridetra.metering.izar.module.unit.api;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.unit.api.quantity.DeltaTemperature;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.measure.Unit;
import javax.measure.quantity.Angle;
import javax.measure.quantity.Area;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Energy;
import javax.measure.quantity.Length;
import javax.measure.quantity.Mass;
import javax.measure.quantity.Pressure;
import javax.measure.quantity.Temperature;
import javax.measure.quantity.Time;
import javax.measure.quantity.Volume;

import tec.uom.se.AbstractConverter;
import tec.uom.se.AbstractSystemOfUnits;
import tec.uom.se.format.AbstractUnitFormat;
import tec.uom.se.format.LocalUnitFormat;
import tec.uom.se.format.SimpleUnitFormat;
import tec.uom.se.format.UnitStyle;
import tec.uom.se.function.AddConverter;
import tec.uom.se.function.RationalConverter;
import tec.uom.se.quantity.QuantityDimension;
import tec.uom.se.unit.BaseUnit;
import tec.uom.se.unit.MetricPrefix;
import tec.uom.se.unit.ProductUnit;
import tec.uom.se.unit.TransformedUnit;
import tec.uom.se.unit.Units;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApiBeanMarker
public final class AdvUnits extends Units {

    /**
     * Used only to report a failed reflective lookup in extractUnits.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AdvUnits.class);

    /**
     * The Unit format to parse or print units symbol.
     */
    public static final SimpleUnitFormat FORMATTER = SimpleUnitFormat.getInstance();
    /**
     * A plain HashMap, so every read and write goes through synchronized (LOCALE_FORMATTER) in
     * getFormatter and resetFormatterCache.
     */
    private static final Map<Locale, LocalUnitFormat> LOCALE_FORMATTER = new HashMap<>();

    /**
     * Unit set of the system of units, extracted by reflection; the additional units are registered in it.
     **/
    private static final Set<Unit<?>> UNITS = extractUnits();

    private static Set<Unit<?>> extractUnits() {
        try {
            // The field is declared on AbstractSystemOfUnits and read from the Units singleton.
            // Field.get returns the field's own Set reference, so units added to it are seen by
            // that instance.
            Field f = AbstractSystemOfUnits.class.getDeclaredField("units");
            // The field is not public, so access must be opened first; a refusal surfaces as
            // SecurityException and is caught below.
            f.setAccessible(true);
            Object obj = Units.getInstance();
            // Raw cast: the element type of the set is not checked at runtime.
            return (Set) f.get(obj);
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException ex) {
            LOG.error("Cannot extract unit list", ex);
        }
        // Reached on any caught failure, leaving UNITS null for every addUnit call that follows.
        return null;
    }

    /**
     * Unit absolute pressure
     **/
    public static final Unit<Pressure> BAR = AbstractSystemOfUnits.Helper.addUnit(UNITS, new TransformedUnit<Pressure>(PASCAL, new RationalConverter(100 * 1000, 1)), "Bar");
    /**
     * Unit absolute pressure
     **/
    public static final Unit<Pressure> PSIG = AbstractSystemOfUnits.Helper.addUnit(UNITS, new TransformedUnit<Pressure>(PASCAL, RationalConverter.of(1000000000000000L, 145037738007L)), "Psig");
    /**
     * Unit mass
     **/
    public static final Unit<Mass> TON = AbstractSystemOfUnits.Helper.addUnit(UNITS, new TransformedUnit<>("Ton", KILOGRAM, new RationalConverter(1000, 1)), "Ton");

    /**
     * Calendar Unit time
     * calendar month is a 'date unit', that depends on time zone and nbr of current month
     **/
    public static final Unit<?> CAL_MONTH = AbstractSystemOfUnits.Helper.addUnit(UNITS, new BaseUnit<>("month", QuantityDimension.TIME), "Month");
    /**
     * Average Unit time: a twelfth of the mean Gregorian year (2629746 s)
     **/
    public static final Unit<Time> AVR_MONTH = AbstractSystemOfUnits.Helper.addUnit(UNITS, new TransformedUnit<>("month", SECOND, new RationalConverter(2629746, 1)), "Month");
    /**
     * Unit time of 30 days
     **/
    @Deprecated
    public static final Unit<Time> MONTH = AbstractSystemOfUnits.Helper.addUnit(UNITS, new TransformedUnit<>("Month", SECOND, new RationalConverter(2592000, 1)), "Month");

    /**
     * Unit time
     **/
    public static final Unit<?> CAL_YEAR = AbstractSystemOfUnits.Helper.addUnit(UNITS, new BaseUnit<>("year", QuantityDimension.TIME), "Year");

    /**
     * Unit volume
     **/
    public static final Unit<Volume> US_GALLON = AbstractSystemOfUnits.Helper.addUnit(UNITS, new TransformedUnit<Volume>("gal", Units.CUBIC_METRE, RationalConverter.of(1000, 264172)), "gal", UnitStyle.LABEL);
    /**
     * Unit volume
     **/
    public static final Unit<Volume> IMP_GALLON = AbstractSystemOfUnits.Helper.addUnit(UNITS, new TransformedUnit<Volume>("igal", Units.CUBIC_METRE, RationalConverter.of(454609, 100000000)), "igal", UnitStyle.LABEL);

    /**
     * Unit length
     **/
    public static final Unit<Length> FEET = AbstractSystemOfUnits.Helper.addUnit(UNITS, new TransformedUnit<Length>("ft", METRE, RationalConverter.of(100000, 328084)), "ft", "ft", UnitStyle.SYMBOL_AND_LABEL);

    /**
     * Unit area
     **/
    public static final Unit<Area> SQUARE_FEET = AbstractSystemOfUnits.Helper.addUnit(UNITS, new ProductUnit<>(FEET.multiply(FEET)), "ft²", "ft²", UnitStyle.SYMBOL_AND_LABEL);
    /**
     * Unit volume
     **/
    public static final Unit<Volume> CUBIC_FEET = AbstractSystemOfUnits.Helper.addUnit(UNITS, new ProductUnit<>(SQUARE_FEET.multiply(FEET)), "ft³", "ft³", UnitStyle.SYMBOL_AND_LABEL);

    /**
     * Unit angle
     **/
    public static final Unit<Angle> DEGREE = AbstractSystemOfUnits.Helper.addUnit(UNITS, new TransformedUnit<Angle>(RADIAN, RationalConverter.of(10000, 572958)), "\u00B0");

    /**
     * Unit energy
     **/
    public static final Unit<Energy> CALORIE = AbstractSystemOfUnits.Helper.addUnit(UNITS, new TransformedUnit<>("cal", JOULE, RationalConverter.of(41855, 10000)), "cal", "cal", UnitStyle.SYMBOL_AND_LABEL);
    /**
     * Unit energy
     **/
    public static final Unit<Energy> BTU = AbstractSystemOfUnits.Helper.addUnit(UNITS, new TransformedUnit<>("BTU", JOULE, RationalConverter.of(1055056, 1000)), "BTU", "BTU", UnitStyle.SYMBOL_AND_LABEL);
    /**
     * Unit temperature
     **/
    public static final Unit<Temperature> FAHRENHEIT = AbstractSystemOfUnits.Helper.addUnit(UNITS, new TransformedUnit<>("\u00B0F", KELVIN, new AddConverter(273.15).concatenate(RationalConverter.of(10, 18).concatenate(new AddConverter(-32.0000)))), "\u00B0F", "\u00B0F", UnitStyle.SYMBOL_AND_LABEL);

    /**
     * Unit self defined reactive
     **/
    public static final Unit<?> REACTIVE = AbstractSystemOfUnits.Helper.addUnit(UNITS, new BaseUnit<>("R"), "R");

    /**
     * Unit data rate
     **/
    public static final Unit<?> BAUD = AbstractSystemOfUnits.Helper.addUnit(UNITS, SECOND.inverse(), "Bd");

    /**
     * Unit decibel
     **/
    public static final Unit<?> DB = AbstractSystemOfUnits.Helper.addUnit(UNITS, new BaseUnit<>("dB"), "dB");
    /**
     * The quotient W / mW is dimensionless. No logarithmic converter is attached, so this unit
     * carries the dBm symbol only.
     */
    public static final Unit<?> DBM = AbstractSystemOfUnits.Helper.addUnit(UNITS, WATT.divide(MetricPrefix.MILLI(WATT)), "dBm");

    /**
     * Unit bits
     **/
    public static final Unit<?> BIT = AbstractSystemOfUnits.Helper.addUnit(UNITS, new BaseUnit<>("bit"), "bit");
    /**
     * SECOND divided by the BIT base unit and then inverted yields bit per second.
     */
    public static final Unit<?> BIT_TIME = AbstractSystemOfUnits.Helper.addUnit(UNITS, SECOND.divide(BIT).inverse(), "bit time");

    /**
     * Unit counts
     **/
    public static final Unit<Dimensionless> ROTATION = AbstractSystemOfUnits.Helper.addUnit(UNITS, new BaseUnit<>("rotation"), "rotation");
    /**
     * ROTATION, PULSE, BYTE and PPM are each a new base unit typed as Dimensionless; no converter
     * between them or to ONE is defined here.
     */
    public static final Unit<Dimensionless> PULSE = AbstractSystemOfUnits.Helper.addUnit(UNITS, new BaseUnit<>("pulse"), "pulse");

    /**
     * Reuses PERCENT with an identity converter, so 1 %RH converts to exactly 1 %; only the
     * printed symbol differs.
     */
    public static final Unit<Dimensionless> _RH = AbstractSystemOfUnits.Helper.addUnit(UNITS, new TransformedUnit<>("%RH", PERCENT, AbstractConverter.IDENTITY), "%RH");
    /**
     * Unit integer
     **/
    public static final Unit<Dimensionless> BYTE = AbstractSystemOfUnits.Helper.addUnit(UNITS, new BaseUnit<>("byte"), "B");
    /**
     * Unit ratio
     **/
    public static final Unit<Dimensionless> PPM = AbstractSystemOfUnits.Helper.addUnit(UNITS, new BaseUnit<>("PPM"), "PPM");

    /**
     * Unit delta temperature.
     **/
    public static final Unit<DeltaTemperature> DELTA_CELSIUS = AbstractSystemOfUnits.Helper.addUnit(UNITS, (Unit<DeltaTemperature>) new BaseUnit<DeltaTemperature>("\u0394\u00B0C"), "\u0394\u00B0C");
    /**
     * Unit delta temperature
     **/
    public static final Unit<DeltaTemperature> DELTA_FAHRENHEIT = AbstractSystemOfUnits.Helper.addUnit(UNITS, (Unit<DeltaTemperature>) new TransformedUnit<DeltaTemperature>("\u0394\u00B0F", DELTA_CELSIUS, RationalConverter.of(10, 18)), "\u0394\u00B0F", "\u0394\u00B0F", UnitStyle.SYMBOL_AND_LABEL);
    /**
     * Unit delta temperature
     **/
    public static final Unit<DeltaTemperature> DELTA_KELVIN = AbstractSystemOfUnits.Helper.addUnit(UNITS, (Unit<DeltaTemperature>) new TransformedUnit<DeltaTemperature>("\u0394K", DELTA_CELSIUS, AbstractConverter.IDENTITY), "\u0394K", "\u0394K", UnitStyle.SYMBOL_AND_LABEL);

    static {
        // Runs after all unit constants above are assigned; placed earlier, it would pass null
        // units to label.
        initFormater(FORMATTER);
    }

    /**
     * Each label call sets the text this formatter prints and parses for the given unit. The
     * MetricPrefix and multiply calls build the prefixed or product units that receive a label.
     */
    private static void initFormater(SimpleUnitFormat formater) {
        //normal units
        formater.label(CUBIC_METRE, "m\u00B3");
        formater.label(CELSIUS, "\u00B0C");
        // DELTA_FAHRENHEIT is 10/18 of this unit, so 18 Δ°F equal 10 Δ°C. DELTA_KELVIN maps to it
        // one to one.
        formater.label(DELTA_CELSIUS, "\u0394\u00B0C");
        // PSIG is Pascal scaled by 1000000000000000 / 145037738007, about 6894.76 Pa per unit, so
        // 2 lb/in2 is about 13789.5 Pa.
        formater.label(PSIG, "lb/in2");
        formater.label(WEEK, "week");

        // FAHRENHEIT converts to kelvin by applying the right-most converter first. For 212 °F:
        // minus 32 gives 180, times 10/18 gives 100, plus 273.15 gives 373.15 K.
        formater.label(MetricPrefix.MILLI(FAHRENHEIT), "m\u00B0F");

        //energy units
        formater.label(MetricPrefix.GIGA(CALORIE), "Gcal");
        // CALORIE is 41855/10000 = 4.1855 J, so 1 Mcal is 4185500 J and 1 Gcal is 4185500000 J.
        formater.label(MetricPrefix.MEGA(CALORIE), "Mcal");
        formater.label(MetricPrefix.KILO(CALORIE), "kcal");
        // BTU is 1055056/1000 = 1055.056 J, so 1 kBTU is 1055056 J.
        formater.label(MetricPrefix.KILO(BTU), "kBTU");

        formater.label(_RH, "%RH");
        formater.label(MetricPrefix.MILLI(_RH), "m%RH");
        // BAR is Pascal times 100 * 1000, so 1 bar = 100000 Pa. It was registered under the name
        // "Bar" but prints in lower case.
        formater.label(BAR, "bar");
        formater.label(BYTE, "B");
        formater.label(PPM, "PPM");

        formater.label(DBM, "dBm");
        formater.label(DB, "dB");

        // Watt-hour units are products of WATT and HOUR. For example, 1 kWh = 1000 W × 3600 s =
        // 3600000 J.
        formater.label(MetricPrefix.MILLI(WATT).multiply(HOUR), "mWh");
        formater.label(WATT.multiply(HOUR), "Wh");
        formater.label(MetricPrefix.KILO(WATT).multiply(HOUR), "kWh");
        formater.label(MetricPrefix.MEGA(WATT).multiply(HOUR), "MWh");
        formater.label(MetricPrefix.MEGA(JOULE), "MJ");
        formater.label(MetricPrefix.GIGA(JOULE), "GJ");

    }

    private AdvUnits() {
        // nothing
    }

    /**
     * The Unit formatter for the specific locale to parse or print units symbol.
     */
    public static AbstractUnitFormat getFormatter(Locale locale) {
        // One LocalUnitFormat per locale is created and reused; initFormater is applied only
        // to FORMATTER, so these instances carry none of its labels.
        synchronized (LOCALE_FORMATTER) {
            // The lookup and the put both run inside the lock, so concurrent first calls for one
            // locale share a single instance.
            LocalUnitFormat contex = LOCALE_FORMATTER.get(locale);
            if (contex == null) {
                contex = LocalUnitFormat.getInstance(locale);
                LOCALE_FORMATTER.put(locale, contex);
            }
            return contex;
        }
    }

    /**
     * After clearing, the next getFormatter call for each locale creates a fresh LocalUnitFormat.
     */
    public static void resetFormatterCache() {
        synchronized (LOCALE_FORMATTER) {
            LOCALE_FORMATTER.clear();
        }
    }

}
