package com.evnevan.device.module.common.sharky;

import com.evnevan.device.module.common.types.SelectableDataRecord;
import com.evnevan.device.module.common.types.SelectableDataRecordsList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines the Sharky history log contents enumeration.
 * Elements with an R3 value of {@code Integer.MIN_VALUE} are only available in R4.
 */
public enum HistoryLogContentsEnumeration {
	/**
	 * Constants built with three arguments use the same value in R3 and R4. The value lookups scan
	 * constants in declaration order, so the first match wins.
	 */
	TIME(0x01, 0x02, SelectableDataRecordsList.TIME),

	DATE(0x02, 0x02, SelectableDataRecordsList.DATE),

	ENERGY(0x03, 0x04, SelectableDataRecordsList.ENERGY),

	TARIFF1(0x04, 0x04, SelectableDataRecordsList.TARIFF_1),

	TARIFF2(0x05, 0x04, SelectableDataRecordsList.TARIFF_2),

	TARIFF3(0x06, 0x04, SelectableDataRecordsList.TARIFF_3),

	TARIFF4(0x07, 0x04, SelectableDataRecordsList.TARIFF_4),

	TARIFFDEFINITION1(0x08, 0x02, SelectableDataRecordsList.TARIFF_1_DEFINITION),

	TARIFFDEFINITION2(0x09, 0x02, SelectableDataRecordsList.TARIFF_2_DEFINITION),

	TARIFFDEFINITION3(0x0A, 0x02, SelectableDataRecordsList.TARIFF_3_DEFINITION),

	TARIFFDEFINITION4(0x0B, 0x02, SelectableDataRecordsList.TARIFF_4_DEFINITION),

	VOLUME(0x0C, 0x04, SelectableDataRecordsList.VOLUME),

	ZVERRBI(0x0D, 0x02, SelectableDataRecordsList.ERRORS),

	ONTIME(0x0E, 0x02, SelectableDataRecordsList.ONTIME),

	ERRORTIME(0x0F, 0x02, SelectableDataRecordsList.ERRORTIME),

	PULSIN1(0x10, 0x04, SelectableDataRecordsList.PULSEIN_1),

	PULSIN2(0x11, 0x04, SelectableDataRecordsList.PULSEIN_2),

	PULSINDEFINITION1(0x12, 0x01, SharkySelectableDataRecordsList.PULSEIN_1_PPI),

	PULSINDEFINITION2(0x13, 0x01, SharkySelectableDataRecordsList.PULSEIN_2_PPI),

	TEMPERATURE_FLOW(0x14, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_HOT),

	TEMPERATURE_RETURN(0x15, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_COLD),

	TEMPERATURE_DIFFERENCE(0x16, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_DIFFERENCE),

	OVERLOADTIME_TEMPERATURE(0x17, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_OVERLOADTIME),

	OVERLOADTIME_FLOW_RATE(0x18, 0x02, SharkySelectableDataRecordsList.FLOWRATE_OVERLOADTIME),

	TEMPERATURE_FORWARD_LAST_AV(0x19, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_HOT_AVERAGE),

	TEMPERATURE_RETURN_LAST_AV(0x1A, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_COLD_AVERAGE),

	TEMPERATURE_DIFFERENCE_LAST_AV(0x1B, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_DIFFERENCE_AVERAGE),

	FLOW_RATE_MAX(0x1C, 0x03, SelectableDataRecordsList.FLOWRATE_MAX),

	FLOW_RATE_MAX_TIME(0x1D, 0x02, SharkySelectableDataRecordsList.FLOWRATE_MAX_TIME),

	FLOW_RATE_MAX_DATE(0x1E, 0x02, SharkySelectableDataRecordsList.FLOWRATE_MAX_DATE),

	POWER_MAX(0x1F, 0x04, SelectableDataRecordsList.POWER_MAX),

	POWER_MAX_TIME(0x20, 0x02, SharkySelectableDataRecordsList.POWER_MAX_TIME),

	POWER_MAX_DATE(0x21, 0x02, SharkySelectableDataRecordsList.POWER_MAX_DATE),

	/**
	 * These R4-only entries take R4 values 0x22 to 0x27. That shifts the temperature maximum
	 * entries below, so 0x22 means FLOW_RATE_MAX_LOG_12 in R4 but TEMPERATURE_FLOW_MAX in R3.
	 */
	FLOW_RATE_MAX_LOG_12(Integer.MIN_VALUE, 0x22, 0x03,
			SharkySelectableDataRecordsList.FLOWRATE_MAX_LOG_1_2),

	FLOW_RATE_MAX_TIME_LOG_12(Integer.MIN_VALUE, 0x23, 0x02,
			SharkySelectableDataRecordsList.FLOWRATE_MAX_LOG_1_2_TIME),

	FLOW_RATE_MAX_DATE_LOG_12(Integer.MIN_VALUE, 0x24, 0x02,
			SharkySelectableDataRecordsList.FLOWRATE_MAX_LOG_1_2_DATE),

	POWER_MAX_LOG_12(Integer.MIN_VALUE, 0x25, 0x04,
			SharkySelectableDataRecordsList.POWER_MAX_LOG_1_2),

	POWER_MAX_TIME_LOG_12(Integer.MIN_VALUE, 0x26, 0x02,
			SharkySelectableDataRecordsList.POWER_MAX_LOG_1_2_TIME),

	POWER_MAX_DATE_LOG_12(Integer.MIN_VALUE, 0x27, 0x02,
			SharkySelectableDataRecordsList.POWER_MAX_LOG_1_2_DATE),

	/**
	 * From here on the R4 value is the R3 value plus 6, for example 0x22 becomes 0x28 and 0x2A
	 * becomes 0x30.
	 */
	TEMPERATURE_FLOW_MAX(0x22, 0x28, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_HOT_MAX),

	TEMPERATURE_FLOW_MAX_TIME(0x23, 0x29, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_HOT_MAX_TIME),

	TEMPERATURE_FLOW_MAX_DATE(0x24, 0x2A, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_HOT_MAX_DATE),

	TEMPERATURE_RETURN_MAX(0x25, 0x2B, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_COLD_MAX),

	TEMPERATURE_RETURN_MAX_TIME(0x26, 0x2C, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_COLD_MAX_TIME),

	TEMPERATURE_RETURN_MAX_DATE(0x27, 0x2D, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_COLD_MAX_DATE),

	TEMPERATURE_DIFFERENCE_MAX(0x28, 0x2E, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_DIFFERENCE_MAX),

	TEMPERATURE_DIFFERENCE_MAX_TIME(0x29, 0x2F, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_DIFFERENCE_MAX_TIME),

	TEMPERATURE_DIFFERENCE_MAX_DATE(0x2A, 0x30, 0x02, SharkySelectableDataRecordsList.TEMPERATURE_DIFFERENCE_MAX_DATE);

	/**
	 * Filled in the static block rather than the constructor, because enum constants are
	 * constructed before the enum's static fields are initialized, so the map would still be null
	 * inside the constructor. If two constants share a data record, the one declared later
	 * replaces the earlier entry.
	 */
	private static Map<SelectableDataRecord, HistoryLogContentsEnumeration> DATARECORD_MAP = new HashMap<SelectableDataRecord, HistoryLogContentsEnumeration>();

	static {
		for (final HistoryLogContentsEnumeration hle : HistoryLogContentsEnumeration.values()) {
			DATARECORD_MAP.put(hle.getDatarecord(), hle);
		}
	}

	private final int valueR3;
	private final int valueR4;
	private final int size;
	private final SelectableDataRecord datarecord;

	/**
	 * valueR4 copies valueR3, so the element has the same value in both variants.
	 */
	private HistoryLogContentsEnumeration(final int valueR3, final int size, final SelectableDataRecord datarecord) {
		this(valueR3, valueR3, size, datarecord);
	}

	private HistoryLogContentsEnumeration(final int valueR3, final int valueR4, final int size,
			final SelectableDataRecord datarecord) {
		this.valueR3 = valueR3;
		this.valueR4 = valueR4;
		this.size = size;
		this.datarecord = datarecord;
	}

	/**
	 * Get the size for an given enumeration value.
	 *
	 * @param r4
	 *            {@code true} if the value is an R4 value otherwise it is R3
	 * @param value
	 *            the value for the enumeration
	 * @return the size or -1 if no element has this value
	 */
	public static int getSizeFromValue(final boolean r4, final int value) {
		for (final HistoryLogContentsEnumeration hle : HistoryLogContentsEnumeration.values()) {
			// In R3 mode a value of Integer.MIN_VALUE matches the first R4-only entry, so the
			// result is 3 rather than -1.
			final int e = r4 ? hle.getValueR4() : hle.getValueR3();
			if (e == value)
				return hle.size;
		}
		return -1;
	}

	/**
	 * Finds an {@code HistoryLogContentsEnumeration} instance by it's value.
	 *
	 * @param r4
	 *            {@code true} if the history log component is R4 otherwise it is R3
	 * @param value
	 *            the value
	 * @return the instance or <tt>null</tt> if no one instance was found
	 */
	public static HistoryLogContentsEnumeration searchByValue(final boolean r4, final int value) {
		for (final HistoryLogContentsEnumeration element : HistoryLogContentsEnumeration.values()) {
			// && binds tighter than ||, so each side tests only the value of its own variant. The
			// result is the same as findByValue.
			if (r4 && value == element.getValueR4() || !r4 && value == element.getValueR3()) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Finds an {@code HistoryLogContentsEnumeration} instance by it's corresponding {@code SelectableDataRecord}.
	 *
	 * @param datarecord
	 *            the corresponding {@code SelectableDataRecord}
	 * @return the instance or <tt>null</tt> if no one instance was found
	 */
	public static HistoryLogContentsEnumeration searchByDataRecord(final SelectableDataRecord datarecord) {
		return DATARECORD_MAP.get(datarecord);
	}

	/**
	 * Returns all values.
	 *
	 * @param r4
	 *            {@code true} for R4 values otherwise R3 values
	 * @return the list for all values
	 */
	public static List<SelectableDataRecord> getAllValues(final boolean r4) {
		// The capacity is the number of constants, an upper bound on the result size.
		final List<SelectableDataRecord> result = new ArrayList<SelectableDataRecord>(
				HistoryLogContentsEnumeration.values().length);
		for (final HistoryLogContentsEnumeration hle : HistoryLogContentsEnumeration.values()) {
			// The > 0 test drops the Integer.MIN_VALUE marker, so R3 lists leave out the six
			// R4-only records. Order follows declaration order, and each call returns a new
			// mutable list.
			if (r4 && hle.getValueR4() > 0 || !r4 && hle.getValueR3() > 0) {
				result.add(hle.getDatarecord());
			}
		}
		return result;
	}

	/**
	 * Returns all values without definitions.
	 *
	 * @param r4
	 *            {@code true} for R4 values otherwise R3 values
	 * @return the list for all values without definitions
	 */
	public static List<SelectableDataRecord> getAllValuesWithoutDefinition(final boolean r4) {
		final List<SelectableDataRecord> result = new ArrayList<SelectableDataRecord>(
				HistoryLogContentsEnumeration.values().length);
		result.addAll(getAllValues(r4));

		// remove(Object) drops only the first equal element and does nothing when it is absent, so
		// removing a record already filtered out is harmless.
		result.remove(TARIFFDEFINITION1.getDatarecord());
		result.remove(TARIFFDEFINITION2.getDatarecord());
		result.remove(TARIFFDEFINITION3.getDatarecord());
		result.remove(TARIFFDEFINITION4.getDatarecord());

		result.remove(PULSINDEFINITION1.getDatarecord());
		result.remove(PULSINDEFINITION2.getDatarecord());

		// Unlike getAllValues, the returned list cannot be modified.
		return Collections.unmodifiableList(result);
	}

	/**
	 * Search for an {@code HistoryLogContentsEnumeration} element by value.
	 *
	 * @param r4
	 *            {@code true} for an R4 value otherwise {@code false}
	 * @param value
	 *            the value to search for
	 * @return the element or <tt>null</tt>
	 */
	public static HistoryLogContentsEnumeration findByValue(final boolean r4, final int value) {
		for (final HistoryLogContentsEnumeration element : HistoryLogContentsEnumeration.values()) {
			if (value == (r4 ? element.getValueR4() : element.getValueR3())) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Returns a list with all values without definitions and temperature max values.
	 *
	 * @param r4
	 *            {@code true} for R4 values otherwise R3 values
	 * @return the list without definition and temperature maximum values
	 */
	public static List<SelectableDataRecord> getAllElementsWithoutDefinitionsAndMaxValuesTemperature(final boolean r4) {
		final List<SelectableDataRecord> result = new ArrayList<SelectableDataRecord>(
				HistoryLogContentsEnumeration.values().length);
		result.addAll(getAllValues(r4));

		// Definitions are removed as in getAllValuesWithoutDefinition, then the temperature
		// maximum records with their time and date.
		result.remove(TARIFFDEFINITION1.getDatarecord());
		result.remove(TARIFFDEFINITION2.getDatarecord());
		result.remove(TARIFFDEFINITION3.getDatarecord());
		result.remove(TARIFFDEFINITION4.getDatarecord());

		result.remove(PULSINDEFINITION1.getDatarecord());
		result.remove(PULSINDEFINITION2.getDatarecord());

		result.remove(TEMPERATURE_FLOW_MAX.getDatarecord());
		result.remove(TEMPERATURE_FLOW_MAX_TIME.getDatarecord());
		result.remove(TEMPERATURE_FLOW_MAX_DATE.getDatarecord());

		result.remove(TEMPERATURE_RETURN_MAX.getDatarecord());
		result.remove(TEMPERATURE_RETURN_MAX_TIME.getDatarecord());
		result.remove(TEMPERATURE_RETURN_MAX_DATE.getDatarecord());

		result.remove(TEMPERATURE_DIFFERENCE_MAX.getDatarecord());
		result.remove(TEMPERATURE_DIFFERENCE_MAX_TIME.getDatarecord());
		result.remove(TEMPERATURE_DIFFERENCE_MAX_DATE.getDatarecord());

		// Only the forward average is removed. The return and difference averages remain in the
		// list.
		result.remove(TEMPERATURE_FORWARD_LAST_AV.getDatarecord());

		return Collections.unmodifiableList(result);
	}

	/**
	 * Getter for the value in Sharky R3.
	 *
	 * @return the value in Sharky R3
	 */
	public final int getValueR3() {
		return valueR3;
	}

	/**
	 * Getter for the value in Sharky R4.
	 *
	 * @return the value in Sharky R4
	 */
	public final int getValueR4() {
		return valueR4;
	}

	/**
	 * Getter for the size of this enumeration element.
	 *
	 * @return the size of this enumeration element
	 */
	public final int getSize() {
		return size;
	}

	/**
	 * Getter for the corresponding {@code SelectableDataRecord} for this enumeration element.
	 *
	 * @return the corresponding {@code SelectableDataRecord}
	 */
	public final SelectableDataRecord getDatarecord() {
		return datarecord;
	}
}
