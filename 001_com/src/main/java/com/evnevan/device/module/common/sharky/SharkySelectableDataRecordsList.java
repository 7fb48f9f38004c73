/*
 * Declares the extra data record keys of the SHA-RKY meters as shared constants, on top of the
 * common list this class extends. Most keys start a builder from a record that is already defined,
 * either an inherited one or one earlier in this class, add name parts, numbers or other records,
 * and finish with create(). The two leak flow rates are made straight from a single name instead.
 * All are static finals that are fixed once, when the class is initialized, and the class holds no
 * instance state.
 */
package com.evnevan.device.module.common.sharky;

import com.evnevan.device.module.common.types.SelectableDataRecord;
import com.evnevan.device.module.common.types.SelectableDataRecordsList;

/**
 * The data records of a SHA-RKY beside the common ones it inherits: its flow (hot), return (cold)
 * and difference temperatures, the maxima of its logs, its energy quadrants and tariff switches, its
 * leak detection and its pulse inputs. Each record is built from an inherited one declared above it.
 */
public class SharkySelectableDataRecordsList extends SelectableDataRecordsList {

	/**
	 * Each temperature family follows one pattern: the plain record, then average and maximum
	 * derived from it, then date and time derived from the maximum. A derived record must be
	 * declared below the record it reads, because a static initializer may not read a later static
	 * field by its simple name.
	 */
	public static final SelectableDataRecord TEMPERATURE_HOT = SelectableDataRecord.create(TEMPERATURE).add("HOT").create();
	public static final SelectableDataRecord TEMPERATURE_HOT_AVERAGE = SelectableDataRecord.create(TEMPERATURE_HOT).add("AVERAGE").create();
	public static final SelectableDataRecord TEMPERATURE_HOT_MAX = SelectableDataRecord.create(TEMPERATURE_HOT).add("MAX").create();
	public static final SelectableDataRecord TEMPERATURE_HOT_MAX_DATE = SelectableDataRecord.create(TEMPERATURE_HOT_MAX).add(DATE).create();
	public static final SelectableDataRecord TEMPERATURE_HOT_MAX_TIME = SelectableDataRecord.create(TEMPERATURE_HOT_MAX).add(TIME).create();

	/**
	 * The same pattern as the hot family, with COLD as the added part.
	 */
	public static final SelectableDataRecord TEMPERATURE_COLD = SelectableDataRecord.create(TEMPERATURE).add("COLD").create();
	public static final SelectableDataRecord TEMPERATURE_COLD_AVERAGE = SelectableDataRecord.create(TEMPERATURE_COLD).add("AVERAGE").create();
	public static final SelectableDataRecord TEMPERATURE_COLD_MAX = SelectableDataRecord.create(TEMPERATURE_COLD).add("MAX").create();
	public static final SelectableDataRecord TEMPERATURE_COLD_MAX_DATE = SelectableDataRecord.create(TEMPERATURE_COLD_MAX).add(DATE).create();
	public static final SelectableDataRecord TEMPERATURE_COLD_MAX_TIME = SelectableDataRecord.create(TEMPERATURE_COLD_MAX).add(TIME).create();

	/**
	 * The same pattern again, with DIFFERENCE added to the inherited TEMPERATURE.
	 */
	public static final SelectableDataRecord TEMPERATURE_DIFFERENCE = SelectableDataRecord.create(TEMPERATURE).add("DIFFERENCE").create();
	public static final SelectableDataRecord TEMPERATURE_DIFFERENCE_AVERAGE = SelectableDataRecord.create(TEMPERATURE_DIFFERENCE).add("AVERAGE").create();
	public static final SelectableDataRecord TEMPERATURE_DIFFERENCE_MAX = SelectableDataRecord.create(TEMPERATURE_DIFFERENCE).add("MAX").create();
	public static final SelectableDataRecord TEMPERATURE_DIFFERENCE_MAX_DATE = SelectableDataRecord.create(TEMPERATURE_DIFFERENCE_MAX).add(DATE).create();
	public static final SelectableDataRecord TEMPERATURE_DIFFERENCE_MAX_TIME = SelectableDataRecord.create(TEMPERATURE_DIFFERENCE_MAX).add(TIME).create();

	/**
	 * RETURN and OVERLOADTIME hang straight off the inherited TEMPERATURE rather than off one of
	 * the three families above. They get no average, maximum, date or time variants here.
	 */
	public static final SelectableDataRecord TEMPERATURE_RETURN = SelectableDataRecord.create(TEMPERATURE).add("RETURN").create();
	public static final SelectableDataRecord TEMPERATURE_OVERLOADTIME = SelectableDataRecord.create(TEMPERATURE).add("OVERLOADTIME").create();

	/**
	 * These are the date and time of the inherited flow rate maximum. Then comes a second maximum
	 * built from the parts LOG, 1 and 2, added in that order, with its own date and time derived
	 * from it. The power records below repeat this exactly.
	 */
	public static final SelectableDataRecord FLOWRATE_MAX_DATE = SelectableDataRecord.create(FLOWRATE_MAX).add(DATE).create();
	public static final SelectableDataRecord FLOWRATE_MAX_TIME = SelectableDataRecord.create(FLOWRATE_MAX).add(TIME).create();
	public static final SelectableDataRecord FLOWRATE_MAX_LOG_1_2 = SelectableDataRecord.create(FLOWRATE_MAX).add("LOG").add(1).add(2).create();
	public static final SelectableDataRecord FLOWRATE_MAX_LOG_1_2_DATE = SelectableDataRecord.create(FLOWRATE_MAX_LOG_1_2).add(DATE).create();
	public static final SelectableDataRecord FLOWRATE_MAX_LOG_1_2_TIME = SelectableDataRecord.create(FLOWRATE_MAX_LOG_1_2).add(TIME).create();
	public static final SelectableDataRecord POWER_MAX_DATE = SelectableDataRecord.create(POWER_MAX).add(DATE).create();
	public static final SelectableDataRecord POWER_MAX_TIME = SelectableDataRecord.create(POWER_MAX).add(TIME).create();
	public static final SelectableDataRecord POWER_MAX_LOG_1_2 = SelectableDataRecord.create(POWER_MAX).add("LOG").add(1).add(2).create();
	public static final SelectableDataRecord POWER_MAX_LOG_1_2_DATE = SelectableDataRecord.create(POWER_MAX_LOG_1_2).add(DATE).create();
	public static final SelectableDataRecord POWER_MAX_LOG_1_2_TIME = SelectableDataRecord.create(POWER_MAX_LOG_1_2).add(TIME).create();
	/**
	 * The inherited FLOWRATE record, not FLOWRATE_MAX, is the base of the overload time.
	 */
	public static final SelectableDataRecord FLOWRATE_OVERLOADTIME = SelectableDataRecord.create(FLOWRATE).add("OVERLOADTIME").create();
	/**
	 * These two have no record as their base. They are created from one name each, so nothing
	 * inherited is part of them.
	 */
	public static final SelectableDataRecord LEAKAGE_FLOWRATE = SelectableDataRecord.create("LEAKAGE_FLOWRATE");
	public static final SelectableDataRecord LEAK_FLOWRATE_AT_LEAK = SelectableDataRecord.create("LEAK_FLOWRATE_AT_LEAK");

	/**
	 * Each quadrant record is ENERGY plus QUADRANT and a number from 1 to 4. Forward and reverse
	 * variants exist only for quadrants 1 and 4, and they add their direction before QUADRANT.
	 */
	public static final SelectableDataRecord ENERGY_QUADRANT_1 = SelectableDataRecord.create(ENERGY).add("QUADRANT").add(1).create();
	public static final SelectableDataRecord ENERGY_QUADRANT_2 = SelectableDataRecord.create(ENERGY).add("QUADRANT").add(2).create();
	public static final SelectableDataRecord ENERGY_QUADRANT_3 = SelectableDataRecord.create(ENERGY).add("QUADRANT").add(3).create();
	public static final SelectableDataRecord ENERGY_QUADRANT_4 = SelectableDataRecord.create(ENERGY).add("QUADRANT").add(4).create();
	public static final SelectableDataRecord ENERGY_FORWARD_QUADRANT_1 = SelectableDataRecord.create(ENERGY).add("FORWARD").add("QUADRANT").add(1).create();
	public static final SelectableDataRecord ENERGY_FORWARD_QUADRANT_4 = SelectableDataRecord.create(ENERGY).add("FORWARD").add("QUADRANT").add(4).create();
	public static final SelectableDataRecord ENERGY_REVERSE_QUADRANT_1 = SelectableDataRecord.create(ENERGY).add("REVERSE").add("QUADRANT").add(1).create();
	public static final SelectableDataRecord ENERGY_REVERSE_QUADRANT_4 = SelectableDataRecord.create(ENERGY).add("REVERSE").add("QUADRANT").add(4).create();
	/**
	 * Here whole inherited records, TARIFF_1 to TARIFF_4, are added as parts, just as DATE and
	 * TIME are above, and ENABLED follows them.
	 */
	public static final SelectableDataRecord ENERGY_TARIFF_1_ENABLED = SelectableDataRecord.create(ENERGY).add(TARIFF_1).add("ENABLED").create();
	public static final SelectableDataRecord ENERGY_TARIFF_2_ENABLED = SelectableDataRecord.create(ENERGY).add(TARIFF_2).add("ENABLED").create();
	public static final SelectableDataRecord ENERGY_TARIFF_3_ENABLED = SelectableDataRecord.create(ENERGY).add(TARIFF_3).add("ENABLED").create();
	public static final SelectableDataRecord ENERGY_TARIFF_4_ENABLED = SelectableDataRecord.create(ENERGY).add(TARIFF_4).add("ENABLED").create();

	/**
	 * Each pulse input gets two records of its own, OR_LEAK_MODUL and PPI, both derived from the
	 * inherited input record.
	 */
	public static final SelectableDataRecord PULSEIN_1_OR_LEAK_MODUL = SelectableDataRecord.create(PULSEIN_1).add("OR_LEAK_MODUL").create();
	public static final SelectableDataRecord PULSEIN_2_OR_LEAK_MODUL = SelectableDataRecord.create(PULSEIN_2).add("OR_LEAK_MODUL").create();
	public static final SelectableDataRecord PULSEIN_1_PPI = SelectableDataRecord.create(PULSEIN_1).add("PPI").create();
	public static final SelectableDataRecord PULSEIN_2_PPI = SelectableDataRecord.create(PULSEIN_2).add("PPI").create();

	/**
	 * The class carries only static constants. A protected constructor still lets another list
	 * extend it, the way this one extends the common list, while code outside the package and its
	 * subclasses cannot create instances.
	 */
	protected SharkySelectableDataRecordsList() {
	}
}
