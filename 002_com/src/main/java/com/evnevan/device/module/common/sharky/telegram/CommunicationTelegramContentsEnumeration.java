/*
 * Describes the meter subtable entries, each tying a selectable data record to its subtable number
 * in protocol revisions R3 and R4, a log storage ID where it has one, and a byte length or a
 * length calculator class. It also builds and parses the request bodies that list which subtables
 * a meter should send. Class loading creates the register constants first. A static block then
 * adds seven entries for each of storage IDs 1 to 4 and fifteen for each of storage IDs 5 to 28,
 * and every constructor call registers its entry in a record-to-entry map used by
 * searchByDataRecord. getTelegramDefinitionR3/R4 turn a list of entries into a header byte, one
 * byte per subtable (two for a log entry, adding its storage ID), an end marker, a zero byte and
 * 0xFF padding; parseTelegramDefinitionR3/R4 read such a body back. setMedium changes shared
 * static state that later lookups and definitions of every caller see.
 */
package com.evnevan.device.module.common.sharky.telegram;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.EnumHexStringErr;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
import com.evnevan.device.module.common.IDataInformationBlock;
import com.evnevan.device.module.common.sharky.SharkySelectableDataRecordsList;
import com.evnevan.device.module.common.types.SelectableDataRecord;
import com.evnevan.device.module.common.types.SelectableDataRecordsList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class maps selectable data records to a data record subtable ID used for the communication with a meter.
 * Each data record is mapped to two IDs: A subtable ID for protocol revision 3 (R3) and another subtable ID for protocol revision 4 (R4).
 * Additionally some data records are mapped to a storage ID.
 * <p>
 * A record's sub unit and tariff are the numbers that follow PULSEIN and TARIFF in it. The length
 * of a record whose size follows the meter's units (energy, volume, flow, power, temperatures,
 * tariffs, pulse inputs, times, ownership number) is left to its length calculator; the others
 * have a fixed length.
 */
public class CommunicationTelegramContentsEnumeration implements IDataInformationBlock {

	private static final Logger LOG = LoggerFactory.getLogger(CommunicationTelegramContentsEnumeration.class);

	/**
	 * Maps each record to the entry built with it. The constructor fills it, so it must be
	 * initialized above the first constant. An entry built later with an equal record replaces the
	 * earlier mapping, and setMedium re-puts the two temperature records after swapping them.
	 */
	private static final Map<SelectableDataRecord, CommunicationTelegramContentsEnumeration> DATARECORD_MAP =
		new HashMap<SelectableDataRecord, CommunicationTelegramContentsEnumeration>();

	/**
	 * Whether the last setMedium call named a medium of 0x0A or 0x0B. It starts false, so the
	 * temperature entries hold their declared records until such a medium is set. Shared by every
	 * user of the class.
	 */
	private static boolean coldmeter = false;

	/**
	 * Telegram numbers for the R4 definition methods. Only number 4 selects the 32-byte size; any
	 * other value, not just 1 to 3, selects the 40-byte one.
	 */
	public static final int TELEGRAM_1 = 1;
	public static final int TELEGRAM_2 = 2;
	public static final int TELEGRAM_3 = 3;
	public static final int TELEGRAM_4 = 4;

	/**
	 * Sizes of a definition body in bytes: 40 for R4 telegrams other than 4, and 32 for R4
	 * telegram 4 and for every R3 definition. Each body ends with the end marker and a zero byte,
	 * so at most size minus 3 entry bytes follow the header, e.g. 29 for 32.
	 */
	private static final int MAX_DEFINITION_BYTES_LONG = 40;
	private static final int MAX_DEFINITION_BYTES_SHORT = 32;

	/**
	 * Inclusive subtable range of log entries; each R4 value is the R3 one plus one. A log has
	 * energy, volume and two tariff subtables at start+0 to +3, its date at the time subtable
	 * start+4, and up to ten more after that, so 0x2A + 10 = 0x34 is the last R3 log subtable.
	 */
	private static final int LOG_SUBTABLE_START_R3 = 0x26;
	private static final int LOG_SUBTABLE_START_R4 = 0x27;
	private static final int LOG_SUBTABLE_END_R3 = 0x34;
	private static final int LOG_SUBTABLE_END_R4 = 0x35;

	/**
	 * Subtable of a log's date entry. The definition builder adds it for any log whose other
	 * subtables are requested without it.
	 */
	private static final int LOG_SUBTABLE_TIME_R3 = 0x2A;
	private static final int LOG_SUBTABLE_TIME_R4 = 0x2B;

	/**
	 * The records whose length a calculator gives, by their last segments, e.g. TARIFF_1 for
	 * TARIFF_ENERGY_1 and a log's TARIFF_1. Declared above the constants, which look it up.
	 */
	private static final Object[][] LENGTH_CALCULATORS = {
		{ SelectableDataRecordsList.ENERGY, EnergyLengthCalculator.class },
		{ SelectableDataRecordsList.VOLUME, VolumeLengthCalculator.class },
		{ SelectableDataRecordsList.FLOWRATE, FlowLengthCalculator.class },
		{ SelectableDataRecordsList.FLOWRATE_MAX, FlowLengthCalculator.class },
		{ SelectableDataRecordsList.POWER, PowerLengthCalculator.class },
		{ SelectableDataRecordsList.POWER_MAX, PowerLengthCalculator.class },
		{ SharkySelectableDataRecordsList.TEMPERATURE_HOT, TemperatureLengthCalculator.class },
		{ SharkySelectableDataRecordsList.TEMPERATURE_COLD, TemperatureLengthCalculator.class },
		{ SharkySelectableDataRecordsList.TEMPERATURE_DIFFERENCE, TemperatureLengthCalculator.class },
		{ SelectableDataRecordsList.TARIFF_1, TariffLengthCalculator.class },
		{ SelectableDataRecordsList.TARIFF_2, TariffLengthCalculator.class },
		{ SelectableDataRecordsList.TARIFF_3, TariffLengthCalculator.class },
		{ SelectableDataRecordsList.TARIFF_4, TariffLengthCalculator.class },
		{ SelectableDataRecordsList.PULSEIN_1, PulseInputLengthCalculator.class },
		{ SelectableDataRecordsList.PULSEIN_2, PulseInputLengthCalculator.class },
		{ SharkySelectableDataRecordsList.PULSEIN_1_OR_LEAK_MODUL, PulseInputLengthCalculator.class },
		{ SharkySelectableDataRecordsList.PULSEIN_2_OR_LEAK_MODUL, PulseInputLengthCalculator.class },
		{ SelectableDataRecordsList.ONTIME, TimeCalculator.class },
		{ SelectableDataRecordsList.ERRORTIME, TimeCalculator.class },
		{ SelectableDataRecordsList.ADDRESS_OWNERSHIPNUMBER, OsnLengthCalculator.class } };

	// ###########################################################################################
	// #########################################Registers#########################################
	// ###########################################################################################

	public static final CommunicationTelegramContentsEnumeration HEADER = new CommunicationTelegramContentsEnumeration(0, (SelectableDataRecord) null, true);
	/**
	 * HEADER and END_OF_TEL carry no record and no length. Their subtables 0 and 1, ORed with
	 * 0xC0, give the 0xC0 and 0xC1 bytes that open and close a definition. They are not in VALUES,
	 * so parsing never returns them.
	 */
	public static final CommunicationTelegramContentsEnumeration END_OF_TEL = new CommunicationTelegramContentsEnumeration(1, (SelectableDataRecord) null, true);

	/**
	 * Each register entry uses the same subtable in R3 and R4, has no storage ID, and gives a
	 * length; the last argument is the vmt flag that searchByVmt(true) filters on.
	 */
	public static final CommunicationTelegramContentsEnumeration CURRENT_TIME =
		new CommunicationTelegramContentsEnumeration(2, SelectableDataRecordsList.DATE_TIME, 6, true);
	public static final CommunicationTelegramContentsEnumeration ENERGY =
		new CommunicationTelegramContentsEnumeration(3, SelectableDataRecordsList.ENERGY, 8, false);
	public static final CommunicationTelegramContentsEnumeration VOLUME =
		new CommunicationTelegramContentsEnumeration(4, SelectableDataRecordsList.VOLUME, 6, true);
	public static final CommunicationTelegramContentsEnumeration FLOW_RATE =
		new CommunicationTelegramContentsEnumeration(5, SelectableDataRecordsList.FLOWRATE, 5, true);
	public static final CommunicationTelegramContentsEnumeration POWER =
		new CommunicationTelegramContentsEnumeration(6, SelectableDataRecordsList.POWER, 6, false);
	/**
	 * setMedium swaps the records of FLOW_TEMPERATURE and RETURN_TEMPERATURE. Their subtables,
	 * lengths and vmt flags stay with the constants.
	 */
	public static final CommunicationTelegramContentsEnumeration FLOW_TEMPERATURE =
		new CommunicationTelegramContentsEnumeration(7, SharkySelectableDataRecordsList.TEMPERATURE_HOT, 4, false);
	public static final CommunicationTelegramContentsEnumeration RETURN_TEMPERATURE =
		new CommunicationTelegramContentsEnumeration(8, SharkySelectableDataRecordsList.TEMPERATURE_COLD, 4, true);
	public static final CommunicationTelegramContentsEnumeration DIFFERENCE_TEMPERATURE =
		new CommunicationTelegramContentsEnumeration(9, SharkySelectableDataRecordsList.TEMPERATURE_DIFFERENCE, 4, false);

	public static final CommunicationTelegramContentsEnumeration TARIFF_ENERGY_1 =
		new CommunicationTelegramContentsEnumeration(10, SelectableDataRecordsList.TARIFF_1, 7, false);
	public static final CommunicationTelegramContentsEnumeration TARIFF_ENERGY_2 =
		new CommunicationTelegramContentsEnumeration(11, SelectableDataRecordsList.TARIFF_2, 7, false);
	public static final CommunicationTelegramContentsEnumeration TARIFF_ENERGY_3 =
		new CommunicationTelegramContentsEnumeration(12, SelectableDataRecordsList.TARIFF_3, 7, false);
	public static final CommunicationTelegramContentsEnumeration TARIFF_ENERGY_4 =
		new CommunicationTelegramContentsEnumeration(13, SelectableDataRecordsList.TARIFF_4, 8, false);

	public static final CommunicationTelegramContentsEnumeration OPERATING_DAYS =
		new CommunicationTelegramContentsEnumeration(14, SelectableDataRecordsList.ONTIME, 4, true);

	// Subtables 15 + 16 are not implemented

	public static final CommunicationTelegramContentsEnumeration ERROR_HOUR =
		new CommunicationTelegramContentsEnumeration(17, SelectableDataRecordsList.ERRORTIME, 3, true);

	public static final CommunicationTelegramContentsEnumeration IMPULSE_INPUT_1_OR_LEAK_MODUL =
		new CommunicationTelegramContentsEnumeration(18, SharkySelectableDataRecordsList.PULSEIN_1_OR_LEAK_MODUL, 8, false);
	public static final CommunicationTelegramContentsEnumeration IMPULSE_INPUT_1 =
		new CommunicationTelegramContentsEnumeration(19, SelectableDataRecordsList.PULSEIN_1, 8, false);
	public static final CommunicationTelegramContentsEnumeration IMPULSE_INPUT_2_OR_LEAK_MODUL =
		new CommunicationTelegramContentsEnumeration(20, SharkySelectableDataRecordsList.PULSEIN_2_OR_LEAK_MODUL, 9, false);
	public static final CommunicationTelegramContentsEnumeration IMPULSE_INPUT_2 =
		new CommunicationTelegramContentsEnumeration(21, SelectableDataRecordsList.PULSEIN_2, 9, false);

	public static final CommunicationTelegramContentsEnumeration TARIFF_DEFINITION_1 =
		new CommunicationTelegramContentsEnumeration(22, SelectableDataRecordsList.TARIFF_1_DEFINITION, 5, false);
	public static final CommunicationTelegramContentsEnumeration TARIFF_DEFINITION_2 =
		new CommunicationTelegramContentsEnumeration(23, SelectableDataRecordsList.TARIFF_2_DEFINITION, 5, false);
	public static final CommunicationTelegramContentsEnumeration TARIFF_DEFINITION_3 =
		new CommunicationTelegramContentsEnumeration(24, SelectableDataRecordsList.TARIFF_3_DEFINITION, 5, false);
	public static final CommunicationTelegramContentsEnumeration TARIFF_DEFINITION_4 =
		new CommunicationTelegramContentsEnumeration(25, SelectableDataRecordsList.TARIFF_4_DEFINITION, 6, false);

	public static final CommunicationTelegramContentsEnumeration TARIFF_ENABLE_1 =
		new CommunicationTelegramContentsEnumeration(26, SharkySelectableDataRecordsList.ENERGY_TARIFF_1_ENABLED, 5, false);
	public static final CommunicationTelegramContentsEnumeration TARIFF_ENABLE_2 =
		new CommunicationTelegramContentsEnumeration(27, SharkySelectableDataRecordsList.ENERGY_TARIFF_2_ENABLED, 5, false);
	public static final CommunicationTelegramContentsEnumeration TARIFF_ENABLE_3 =
		new CommunicationTelegramContentsEnumeration(28, SharkySelectableDataRecordsList.ENERGY_TARIFF_3_ENABLED, 5, false);
	public static final CommunicationTelegramContentsEnumeration TARIFF_ENABLE_4 =
		new CommunicationTelegramContentsEnumeration(29, SharkySelectableDataRecordsList.ENERGY_TARIFF_4_ENABLED, 6, false);

	public static final CommunicationTelegramContentsEnumeration ERROR_BITS =
		new CommunicationTelegramContentsEnumeration(30, SelectableDataRecordsList.ERRORS, 5, true);

	public static final CommunicationTelegramContentsEnumeration LEAK_FLOW_RATE_LEAK =
		new CommunicationTelegramContentsEnumeration(31, SharkySelectableDataRecordsList.LEAK_FLOWRATE_AT_LEAK, 6, false);
	public static final CommunicationTelegramContentsEnumeration LEAK_FLOW_RATE =
		new CommunicationTelegramContentsEnumeration(32, SharkySelectableDataRecordsList.LEAKAGE_FLOWRATE, 6, false);

	public static final CommunicationTelegramContentsEnumeration FIRMWARE_VERSION =
		new CommunicationTelegramContentsEnumeration(33, SelectableDataRecordsList.FIRMWARE_VERSION, 8, true);
	public static final CommunicationTelegramContentsEnumeration BATTERY_EMPTY_DATE =
		new CommunicationTelegramContentsEnumeration(34, SelectableDataRecordsList.LIFETIME_CHANGEDATE, 7, true);
	public static final CommunicationTelegramContentsEnumeration MANUFACTURER_SERIAL_NUMBER =
		new CommunicationTelegramContentsEnumeration(35, SelectableDataRecordsList.ADDRESS_FABRICATION, 6, true);

	public static final CommunicationTelegramContentsEnumeration NEXT_DUE_DATE_1 =
		new CommunicationTelegramContentsEnumeration(36, SharkySelectableDataRecordsList.DUEDATE_1_NEXT, 5, true);
	public static final CommunicationTelegramContentsEnumeration NEXT_DUE_DATE_2 =
		new CommunicationTelegramContentsEnumeration(37, SharkySelectableDataRecordsList.DUEDATE_2_NEXT, 6, true);

	// Only available in R4, where it takes the subtable that starts the logs in R3
	public static final CommunicationTelegramContentsEnumeration OWNERSHIP_NUMBER =
		new CommunicationTelegramContentsEnumeration(Integer.MIN_VALUE, LOG_SUBTABLE_START_R3, SelectableDataRecordsList.ADDRESS_OWNERSHIPNUMBER, 40, true);

	/**
	 * Entries without a storage ID, in the order they lead VALUES, which the parser and
	 * searchByVmt walk from the front.
	 */
	private static final CommunicationTelegramContentsEnumeration[] NON_INDEX_VALUES = { CURRENT_TIME, ENERGY, VOLUME, FLOW_RATE, POWER, FLOW_TEMPERATURE, RETURN_TEMPERATURE,
		DIFFERENCE_TEMPERATURE, TARIFF_ENERGY_1, TARIFF_ENERGY_2, TARIFF_ENERGY_3, TARIFF_ENERGY_4, OPERATING_DAYS, ERROR_HOUR, IMPULSE_INPUT_1_OR_LEAK_MODUL, IMPULSE_INPUT_1,
		IMPULSE_INPUT_2_OR_LEAK_MODUL, IMPULSE_INPUT_2, TARIFF_DEFINITION_1, TARIFF_DEFINITION_2, TARIFF_DEFINITION_3, TARIFF_DEFINITION_4, TARIFF_ENABLE_1, TARIFF_ENABLE_2,
		TARIFF_ENABLE_3, TARIFF_ENABLE_4, ERROR_BITS, LEAK_FLOW_RATE_LEAK, LEAK_FLOW_RATE, FIRMWARE_VERSION, BATTERY_EMPTY_DATE, MANUFACTURER_SERIAL_NUMBER, NEXT_DUE_DATE_1,
		NEXT_DUE_DATE_2, OWNERSHIP_NUMBER };

	/**
	 * Holds every entry except HEADER and END_OF_TEL: the registers first, then the logs by
	 * storage ID and subtable.
	 */
	public static final List<CommunicationTelegramContentsEnumeration> VALUES = new ArrayList<CommunicationTelegramContentsEnumeration>();

	static {
		for (CommunicationTelegramContentsEnumeration value : NON_INDEX_VALUES) {
			VALUES.add(value);
		}

		// Storage IDs 1 to 4 are the due-date records, and 5 to 28 are HISTORYLOG with argument i
		// - 4; e.g. storage ID 7 builds the records of history log 3. getTelegramDefinition
		// repeats the same switch, so both must change together.
		for (int i = 1; i < 29; i++) {
			SelectableDataRecord historyRecord;
			switch (i) {
				case 1: {
					historyRecord = SharkySelectableDataRecordsList.DUEDATE_1;
					break;
				}
				case 2: {
					historyRecord = SharkySelectableDataRecordsList.DUEDATE_1_PREVIOUS;
					break;
				}
				case 3: {
					historyRecord = SharkySelectableDataRecordsList.DUEDATE_2;
					break;
				}
				case 4: {
					historyRecord = SharkySelectableDataRecordsList.DUEDATE_2_PREVIOUS;
					break;
				}
				default: {
					historyRecord = SelectableDataRecord.create(SelectableDataRecordsList.HISTORYLOG).add(Integer.valueOf(i - 4)).create();
					break;
				}
			}
			// Each log entry gets separate R3 and R4 subtables and storage ID i, and its record is
			// the log's record extended by the measured record. E.g. storage ID 5 energy has R3
			// subtable 0x26, R4 subtable 0x27 and storage ID 5.
			VALUES.add(new CommunicationTelegramContentsEnumeration(LOG_SUBTABLE_START_R3, LOG_SUBTABLE_START_R4, SelectableDataRecord.create(historyRecord)
				.add(SelectableDataRecordsList.ENERGY).create(), 8, false, i));
			VALUES.add(new CommunicationTelegramContentsEnumeration(LOG_SUBTABLE_START_R3 + 1, LOG_SUBTABLE_START_R4 + 1, SelectableDataRecord.create(historyRecord)
				.add(SelectableDataRecordsList.VOLUME).create(), 6, true, i));
			VALUES.add(new CommunicationTelegramContentsEnumeration(LOG_SUBTABLE_START_R3 + 2, LOG_SUBTABLE_START_R4 + 2, SelectableDataRecord.create(historyRecord)
				.add(SelectableDataRecordsList.TARIFF_1).create(), 7, false, i));
			VALUES.add(new CommunicationTelegramContentsEnumeration(LOG_SUBTABLE_START_R3 + 3, LOG_SUBTABLE_START_R4 + 3, SelectableDataRecord.create(historyRecord)
				.add(SelectableDataRecordsList.TARIFF_2).create(), 7, false, i));
			VALUES.add(new CommunicationTelegramContentsEnumeration(LOG_SUBTABLE_TIME_R3, LOG_SUBTABLE_TIME_R4, SelectableDataRecord.create(historyRecord)
				.add(SelectableDataRecordsList.DATE).create(), 6, true, i));
			VALUES.add(new CommunicationTelegramContentsEnumeration(LOG_SUBTABLE_TIME_R3 + 1, LOG_SUBTABLE_TIME_R4 + 1, SelectableDataRecord.create(historyRecord)
				.add(SelectableDataRecordsList.PULSEIN_1).create(), 9, false, i));
			VALUES.add(new CommunicationTelegramContentsEnumeration(LOG_SUBTABLE_TIME_R3 + 2, LOG_SUBTABLE_TIME_R4 + 2, SelectableDataRecord.create(historyRecord)
				.add(SelectableDataRecordsList.PULSEIN_2).create(), 10, false, i));
			if (i > 4) { // only the history logs have the following subtables
				// Storage IDs 5 to 28 get eight more subtables, time+3 to time+10, giving fifteen
				// per history log against seven per due-date log; time+10 is the log end subtable.
				VALUES.add(new CommunicationTelegramContentsEnumeration(LOG_SUBTABLE_TIME_R3 + 3, LOG_SUBTABLE_TIME_R4 + 3, SelectableDataRecord.create(historyRecord).add(
					SelectableDataRecordsList.TARIFF_1_DEFINITION).create(), 5, false, i));
				VALUES.add(new CommunicationTelegramContentsEnumeration(LOG_SUBTABLE_TIME_R3 + 4, LOG_SUBTABLE_TIME_R4 + 4, SelectableDataRecord.create(historyRecord).add(
					SelectableDataRecordsList.TARIFF_2_DEFINITION).create(), 5, false, i));
				VALUES.add(new CommunicationTelegramContentsEnumeration(LOG_SUBTABLE_TIME_R3 + 5, LOG_SUBTABLE_TIME_R4 + 5, SelectableDataRecord.create(historyRecord).add(
					SelectableDataRecordsList.FLOWRATE_MAX).create(), 6, true, i));
				VALUES.add(new CommunicationTelegramContentsEnumeration(LOG_SUBTABLE_TIME_R3 + 6, LOG_SUBTABLE_TIME_R4 + 6, SelectableDataRecord.create(historyRecord).add(
					SelectableDataRecordsList.POWER_MAX).create(), 7, false, i));
				VALUES.add(new CommunicationTelegramContentsEnumeration(LOG_SUBTABLE_TIME_R3 + 7, LOG_SUBTABLE_TIME_R4 + 7, SelectableDataRecord.create(historyRecord).add(
					SelectableDataRecordsList.ERRORTIME).create(), 4, true, i));
				VALUES.add(new CommunicationTelegramContentsEnumeration(LOG_SUBTABLE_TIME_R3 + 8, LOG_SUBTABLE_TIME_R4 + 8, SelectableDataRecord.create(historyRecord).add(
					SelectableDataRecordsList.ONTIME).create(), 6, true, i));
				VALUES.add(new CommunicationTelegramContentsEnumeration(LOG_SUBTABLE_TIME_R3 + 9, LOG_SUBTABLE_TIME_R4 + 9, SelectableDataRecord.create(historyRecord).add(
					SharkySelectableDataRecordsList.TEMPERATURE_RETURN).create(), 8, false, i));
				VALUES.add(new CommunicationTelegramContentsEnumeration(LOG_SUBTABLE_TIME_R3 + 10, LOG_SUBTABLE_TIME_R4 + 10, SelectableDataRecord.create(historyRecord).add(
					SelectableDataRecordsList.TEMPERATURE).create(), 8, false, i));
			}
		}
	}

	// ###########################################################################################
	// ##########################################Methods##########################################
	// ###########################################################################################

	public static synchronized void setMedium(byte medium) {
		// Only mediums 0x0A and 0x0B set the flag. The local variable shadows the field, hence the
		// class-qualified name below.
		boolean coldmeter = medium == 0x0A || medium == 0x0B;
		// Swaps only when the flag changes, so two calls with the same kind of medium leave the
		// records alone, and a later medium of the other kind swaps them back.
		if (CommunicationTelegramContentsEnumeration.coldmeter != coldmeter) {
			CommunicationTelegramContentsEnumeration.coldmeter = coldmeter;
			// Only the records move between the two constants; subtables, lengths, vmt flags and
			// calculator classes stay. Re-putting both keys makes searchByDataRecord return the
			// constant that now holds each record.
			SelectableDataRecord tmpRecord = FLOW_TEMPERATURE.dataRecord;
			FLOW_TEMPERATURE.dataRecord = RETURN_TEMPERATURE.dataRecord;
			RETURN_TEMPERATURE.dataRecord = tmpRecord;
			DATARECORD_MAP.put(FLOW_TEMPERATURE.dataRecord, FLOW_TEMPERATURE);
			DATARECORD_MAP.put(RETURN_TEMPERATURE.dataRecord, RETURN_TEMPERATURE);
		}
	}

	/**
	 * With onlyids true this returns the records of vmt-flagged entries, otherwise all records, in
	 * VALUES order. The list is a read-only snapshot, and the temperature records follow the
	 * current setMedium swap.
	 */
	public static final List<SelectableDataRecord> searchByVmt(boolean onlyids) {
		List<SelectableDataRecord> records = new ArrayList<SelectableDataRecord>();
		for (CommunicationTelegramContentsEnumeration value : VALUES) {
			if (!onlyids || value.vmt) {
				records.add(value.getDataRecord());
			}
		}
		return Collections.unmodifiableList(records);
	}

	/**
	 * Returns the entry whose record is equal as a map key, or null for a record no entry was
	 * built with.
	 */
	public static final CommunicationTelegramContentsEnumeration searchByDataRecord(SelectableDataRecord selectableDataRecord) {
		return DATARECORD_MAP.get(selectableDataRecord);
	}

	/**
	 * Creates the telegram definition to request the data contained in the given data record list for protocol revision 3.
	 * 
	 * @param records The data record list to include
	 * @return The hexstring of the request telegram body
	 */
	public static final HexString getTelegramDefinitionR3(List<CommunicationTelegramContentsEnumeration> records) {
		// R3 definitions are always 32 bytes and never carry OWNERSHIP_NUMBER; the telegram number
		// only matters for R4.
		return getTelegramDefinition(records, false, Integer.MIN_VALUE);
	}

	/**
	 * Creates the telegram definition to request the data contained in the given data record list
	 * and the telegram number for protocol revision 4.
	 * <br>
	 * <br>
	 * Telegram_1, Telegram_2 and Telegram_3 are 40 bytes long,
	 * Telegram_4 is 32 bytes long.
	 * <br>
	 * <br>
	 * Records which do not fit into the telegram are ignored.
	 * 
	 * @param records The data record list to include
	 * @param telegramNumber The telegram number
	 * @return The hexstring of the request telegram body
	 */
	public static final HexString getTelegramDefinitionR4(List<CommunicationTelegramContentsEnumeration> records, int telegramNumber) {
		// Any telegram number other than 4 gives a 40-byte body.
		return getTelegramDefinition(records, true, telegramNumber);
	}

	/**
	 * Works in four steps: collect the requested entries, add missing log date entries, fall back
	 * to ENERGY if nothing is left, then write the bytes. E.g. R3 with ENERGY and VOLUME gives C0
	 * C3 C4 C1 00 followed by 27 bytes of FF, 32 in all.
	 */
	private static final HexString getTelegramDefinition(List<CommunicationTelegramContentsEnumeration> records, boolean longTelegram, int telegramNumber) {
		int maxBytes;
		if (longTelegram) {
			maxBytes = telegramNumber != 4 ? MAX_DEFINITION_BYTES_LONG : MAX_DEFINITION_BYTES_SHORT;
		}
		else {
			maxBytes = MAX_DEFINITION_BYTES_SHORT;
		}
		int[] temp = new int[maxBytes];
		// The linked set keeps the caller's order and drops duplicates, so each entry is written
		// once, in the order given.
		Set<CommunicationTelegramContentsEnumeration> doneRecords = new LinkedHashSet<CommunicationTelegramContentsEnumeration>();
		doneRecords.addAll(records);

		// OWNERSHIP_NUMBER has no R3 subtable, so R3 definitions drop it.
		if (!longTelegram) {
			doneRecords.remove(OWNERSHIP_NUMBER);
		}

		// Every requested log also needs its time subtable
		for (int i = 1; i < 29; i++) {
			// For storage ID i, these flags record whether its date entry is already requested and
			// whether any other subtable in the log range is. getStorageID of a register entry is
			// 0, so registers never match.
			boolean timeDataRequested = false;
			boolean dataRequested = false;
			for (CommunicationTelegramContentsEnumeration record : doneRecords) {
				int logtimesubtable = (longTelegram ? LOG_SUBTABLE_TIME_R4 : LOG_SUBTABLE_TIME_R3);
				int logstartsubtable = (longTelegram ? LOG_SUBTABLE_START_R4 : LOG_SUBTABLE_START_R3);
				int logendsubtable = (longTelegram ? LOG_SUBTABLE_END_R4 : LOG_SUBTABLE_END_R3);
				if (record.getStorageID() == i) {
					if (record.getSubtable(longTelegram) == logtimesubtable) {
						timeDataRequested = true;
					}
					else if (record.getSubtable(longTelegram) >= logstartsubtable && record.getSubtable(longTelegram) <= logendsubtable) {
						dataRequested = true;
					}
				}
			}
			// Rebuilds the log's record the same way the static block did, so the DATE lookup
			// below finds the entry created there.
			SelectableDataRecord historyRecord;
			switch (i) {
				case 1: {
					historyRecord = SharkySelectableDataRecordsList.DUEDATE_1;
					break;
				}
				case 2: {
					historyRecord = SharkySelectableDataRecordsList.DUEDATE_1_PREVIOUS;
					break;
				}
				case 3: {
					historyRecord = SharkySelectableDataRecordsList.DUEDATE_2;
					break;
				}
				case 4: {
					historyRecord = SharkySelectableDataRecordsList.DUEDATE_2_PREVIOUS;
					break;
				}
				default: {
					historyRecord = SelectableDataRecord.create(SelectableDataRecordsList.HISTORYLOG).add(Integer.valueOf(i - 4)).create();
					break;
				}
			}
			// The added date entry goes after all given entries. E.g. an R4 request for history
			// log 1 energy alone becomes C0 E7 05 EB 05 C1 00 plus FF padding.
			if (dataRequested && !timeDataRequested) {
				doneRecords.add(searchByDataRecord(SelectableDataRecord.create(historyRecord)
					.add(SelectableDataRecordsList.DATE).create()));
			}
		}

		// An empty request still yields a body that asks for ENERGY.
		if (doneRecords.isEmpty()) {
			doneRecords.add(ENERGY);
		}

		CommunicationTelegramContentsEnumeration[] recs = doneRecords.toArray(new CommunicationTelegramContentsEnumeration[doneRecords.size()]);
		int index = 0;
		temp[index++] = (HEADER.getSubtable(longTelegram) | 0xC0);
		int length;
		// The bound keeps the last two bytes free for the end marker and the zero byte. length
		// counts entries read and index counts bytes written. Entries still unread when the space
		// runs out are left out without a log entry.
		for (length = 0; index < maxBytes - 2 && length < recs.length; index++, length++) {
			int subtable = recs[length].getSubtable(longTelegram);
			// An entry without a storage ID takes one byte: its subtable ORed with 0xC0.
			if (recs[length].storageid == Integer.MIN_VALUE) {
				temp[index] = (subtable | 0xC0);
			}
			else if (index < maxBytes - 3) {
				temp[index] = (subtable | 0xC0);
				index++;
				temp[index] = recs[length].getStorageID();
			}
			else {
				LOG.info("Ignored value {} because the max definition bytes are exceeded", recs[length]);
				// Steps index back so the loop's increment reuses this slot. The entry is skipped,
				// and a later one-byte entry can still take the free byte.
				index--;
			}
		}
		// Writes the end marker 0xC1 and then 0x00, and fills with 0xFF up to maxBytes; the
		// HexString is built from these byte values.
		temp[index++] = (END_OF_TEL.getSubtable(longTelegram) | 0xC0);
		temp[index++] = 0x00;
		for (; index < maxBytes; index++) {
			temp[index] = 0xFF;
		}

		return new HexString(temp);
	}

	public static final Set<CommunicationTelegramContentsEnumeration> parseTelegramDefinitionR3(HexString contents) {
		// R3 bodies must be exactly 32 bytes long.
		return parseTelegramDefinition(contents, false, Integer.MIN_VALUE);
	}

	/**
	 * requestTelegramID sets the expected size as in getTelegramDefinitionR4: 32 bytes for 4, 40
	 * otherwise.
	 */
	public static final Set<CommunicationTelegramContentsEnumeration> parseTelegramDefinitionR4(HexString contents, int requestTelegramID) {
		return parseTelegramDefinition(contents, true, requestTelegramID);
	}

	/**
	 * Reads a body made by getTelegramDefinition back into entries, in byte order. It throws a
	 * HexStringException when the byte count differs from the size for the revision and telegram
	 * number, or when the first byte is neither 0x00 nor the 0xC0 header. It returns an empty set
	 * when the first byte is 0x00 or when no end marker is reached.
	 */
	private static final Set<CommunicationTelegramContentsEnumeration> parseTelegramDefinition(HexString contents, boolean longTelegram, int telegramNumber) {
		int maxBytes;
		if (longTelegram) {
			maxBytes = telegramNumber != 4 ? MAX_DEFINITION_BYTES_LONG : MAX_DEFINITION_BYTES_SHORT;
		}
		else {
			maxBytes = MAX_DEFINITION_BYTES_SHORT;
		}
		if (contents.getByteCount() != maxBytes) {
			throw new HexStringException(EnumHexStringErr.LENGTHS_DO_NOT_MATCH);
		}
		Set<CommunicationTelegramContentsEnumeration> doneRecords = new LinkedHashSet<CommunicationTelegramContentsEnumeration>();
		byte[] temp = contents.getByteArray();
		int index = 0;
		if (temp[index] == 0x00) {
			// If the first byte is zero then the definition is completely empty
			return doneRecords;
		}
		else if (temp[index] != (byte) 0xC0) {
			// The first byte must be the HEADER (0xC0)
			throw new HexStringException(EnumHexStringErr.CANNOT_PARSE_VALUE);
		}
		++index;
		boolean finished = false;
		// Each pass reads one entry: one byte for a register, two for a log entry, whose
		// storage-ID byte the extra increment skips.
		while (index < temp.length && !finished) {
			CommunicationTelegramContentsEnumeration record = null;
			// Only the low six bits hold the subtable, e.g. 0xE7 gives 0x27; the top two bits are
			// not checked.
			int subtable = (temp[index] & 0x3F);
			int logstartsubtable = (longTelegram ? LOG_SUBTABLE_START_R4 : LOG_SUBTABLE_START_R3);
			int logendsubtable = (longTelegram ? LOG_SUBTABLE_END_R4 : LOG_SUBTABLE_END_R3);
			if (!finished) {
				// Subtable 1 is the end marker; the zero byte and 0xFF padding after it are never
				// read.
				if (subtable != END_OF_TEL.getSubtable(longTelegram)) {
					// Takes the first entry in VALUES with this subtable. In the log range that
					// first hit only shows the subtable is known; the entry is then chosen by
					// subtable and storage ID, e.g. R4 bytes E7 05 give history log 1 energy.
					for (CommunicationTelegramContentsEnumeration cRecord : VALUES) {
						if (cRecord.getSubtable(longTelegram) == subtable) {
							if (subtable >= logstartsubtable && subtable <= logendsubtable) {
								// log subtables are followed by their storage ID
								int storageid = temp[index + 1] & 0xFF;
								++index;
								for (CommunicationTelegramContentsEnumeration log : VALUES) {
									if (log.getSubtable(longTelegram) == subtable && log.storageid == storageid) {
										record = log;
										break;
									}
								}
							}
							else {
								record = cRecord;
							}
							break;
						}
					}
				}
				else {
					finished = true;
				}
			}
			// A known entry is added once. An unknown subtable, or a log storage ID with no entry,
			// is logged and skipped, and parsing goes on with the next byte.
			if (!finished && record != null) {
				doneRecords.add(record);
			}
			else if (!finished && record == null) {
				LOG.error("Unknown subtable found with ID {}", subtable);
			}
			++index;
		}
		// Running out of bytes without an end marker discards everything read so far.
		if (!finished) {
			LOG.error("Wrong end of telegram found");
			return new LinkedHashSet<CommunicationTelegramContentsEnumeration>();
		}
		return doneRecords;
	}

	// ###########################################################################################
	// ########################################Constructors#######################################
	// ###########################################################################################

	CommunicationTelegramContentsEnumeration(int subtable, SelectableDataRecord dataRecord, boolean vmt) {
		// Used by HEADER and END_OF_TEL; length and storage ID both become Integer.MIN_VALUE.
		this(subtable, dataRecord, Integer.MIN_VALUE, vmt);
	}

	CommunicationTelegramContentsEnumeration(int subtable, SelectableDataRecord dataRecord, int length, boolean vmt) {
		// Uses the same subtable in both revisions and no storage ID.
		this(subtable, subtable, dataRecord, length, vmt, Integer.MIN_VALUE);
	}

	/**
	 * Used by OWNERSHIP_NUMBER, whose R3 subtable is Integer.MIN_VALUE.
	 */
	CommunicationTelegramContentsEnumeration(int subtableR3, int subtableR4, SelectableDataRecord dataRecord, int length, boolean vmt) {
		this(subtableR3, subtableR4, dataRecord, length, vmt, Integer.MIN_VALUE);
	}

	CommunicationTelegramContentsEnumeration(int subtable, SelectableDataRecord dataRecord, int length, boolean vmt, int storageid) {
		this(subtable, subtable, dataRecord, length, vmt, storageid);
	}

	/**
	 * Every entry registers itself in DATARECORD_MAP, so each construction changes what
	 * searchByDataRecord returns for an equal record. This needs LENGTH_CALCULATORS and the map to
	 * be initialized first.
	 */
	CommunicationTelegramContentsEnumeration(int subtableR3, int subtableR4, SelectableDataRecord dataRecord, int length, boolean vmt, int storageid) {
		this.subtableR3 = subtableR3;
		this.subtableR4 = subtableR4;
		this.dataRecord = dataRecord;
		this.length = length;
		this.vmt = vmt;
		this.storageid = storageid;
		DATARECORD_MAP.put(dataRecord, this);
		final List<String> segments = segments(dataRecord);
		// Both numbers are 0 when absent. A null record, as for HEADER, has no segments, so it
		// gets 0 for both and a fixed length.
		this.subUnit = numberAfter(segments, SelectableDataRecordsList.PULSEIN.getName());
		this.tariff = numberAfter(segments, SelectableDataRecordsList.TARIFF.getName());
		Class<?> calculator = null;
		// A record gets the calculator of the first table entry whose segments end its own. Later
		// matches are still compared but ignored, so a shorter tail listed above a longer one that
		// ends the same way would take that one's records.
		for (final Object[] entry : LENGTH_CALCULATORS) {
			final List<String> tail = segments((SelectableDataRecord) entry[0]);
			if (calculator == null && segments.size() >= tail.size() && segments.subList(segments.size() - tail.size(), segments.size()).equals(tail)) {
				calculator = (Class<?>) entry[1];
			}
		}
		this.lengthCalculatorClass = calculator;
	}

	/**
	 * @return the name and the arguments of the record, empty for none
	 */
	private static List<String> segments(final SelectableDataRecord record) {
		// Puts the name first and then the arguments in order; the suffix match in the constructor
		// depends on this order.
		final List<String> segments = new ArrayList<String>();
		if (record != null) {
			segments.add(record.getName());
			segments.addAll(record.getArgs());
		}
		return segments;
	}

	/**
	 * @return the number that follows the segment, 0 for none
	 */
	private static int numberAfter(final List<String> segments, final String segment) {
		// Uses the first occurrence only. E.g. segments A, B, 7 searched for B give 7, while B at
		// the end, or followed by a non-number as in B, C, gives 0.
		final int index = segments.indexOf(segment);
		if (index < 0 || index + 1 == segments.size() || !segments.get(index + 1).matches("\\d+")) {
			return 0;
		}
		return Integer.parseInt(segments.get(index + 1));
	}

	// ###########################################################################################
	// ########################################Getters/Setters####################################
	// ###########################################################################################

	public int getLength() {
		// For entries with a length calculator this is still the table value; isLengthFixed tells
		// which one to use. HEADER and END_OF_TEL return Integer.MIN_VALUE.
		return length;
	}

	/**
	 * setMedium can swap this for the two temperature entries, so a caller may see a different
	 * record after a medium change.
	 */
	public SelectableDataRecord getDataRecord() {
		return dataRecord;
	}

	/**
	 * Masks to six bits, so OWNERSHIP_NUMBER's R3 value Integer.MIN_VALUE reads as 0.
	 */
	int getSubtable(boolean longTelegram) {
		if (longTelegram) {
			return subtableR4 & 0x3F;
		}
		return subtableR3 & 0x3F;
	}

	/**
	 * Byte form used when writing definitions; for entries without a storage ID, Integer.MIN_VALUE
	 * & 0xFF gives 0.
	 */
	byte getStorageID() {
		return (byte) (storageid & 0xFF);
	}

	public boolean isVmt() {
		return vmt;
	}

	/**
	 * @return the R3 subtable, Integer.MIN_VALUE for a record only R4 has
	 */
	public int getSubtableR3() {
		return subtableR3;
	}

	@Override
	public int getStorageId() {
		// The same low byte as an int, from 0 to 255: 0 for entries without a storage ID, and 1 to
		// 28 for log entries.
		return storageid & 0xFF;
	}

	@Override
	public int getSubUnit() {
		// Fixed at construction from the record's PULSEIN number.
		return subUnit;
	}

	@Override
	public int getTariff() {
		return tariff;
	}

	/**
	 * @return whether {@link #getLength()} is the record's length, else its length calculator gives it
	 */
	public boolean isLengthFixed() {
		return lengthCalculatorClass == null;
	}

	/**
	 * @return the class of the length calculator of the record, null for a fixed length
	 */
	public Class<?> getLengthCalculatorClass() {
		return lengthCalculatorClass;
	}

	@Override
	public String toString() {
		// Prints raw values, so a missing storage ID or R3 subtable shows as -2147483648.
		return dataRecord.getKey() + " (Subtable R3: " + subtableR3 + ", Subtable R4: " + subtableR4 + ", Storage ID: " + storageid + ", Length: " + length + ", VMT: "
			+ vmt + ")";
	}

	// ###########################################################################################
	// #########################################Variables#########################################
	// ###########################################################################################

	private final int length;
	/**
	 * Raw subtable numbers; getSubtable masks them to six bits.
	 */
	private final int subtableR3;
	private final int subtableR4;
	/**
	 * 1 to 28 for log entries, Integer.MIN_VALUE otherwise.
	 */
	private final int storageid;
	/**
	 * The only field that changes after construction; setMedium swaps it.
	 */
	private SelectableDataRecord dataRecord;
	/**
	 * The flag that searchByVmt(true) filters on.
	 */
	private final boolean vmt;
	private final int subUnit;
	private final int tariff;
	private final Class<?> lengthCalculatorClass;
}
