/*
 * Declares shared SelectableDataRecord constants for Hydrus devices. Each one is built either from
 * a single plain string or by chaining a parent record inherited from SelectableDataRecordsList
 * with one extra element and then finishing it with create. Several constants use other constants
 * as their parents, so the order in which these static fields are declared is part of how the
 * class initializes.
 */
package com.evnevan.device.module.common.hydrus;

import com.evnevan.device.module.common.types.SelectableDataRecord;
import com.evnevan.device.module.common.types.SelectableDataRecordsList;

public class HydrusDataRecordsList extends SelectableDataRecordsList {

	/**
	 * The three history log records use the Integer elements 0, 1 and 2 rather than strings. They
	 * finish with create(false), while the other chained records use the no-argument create.
	 */
	public static final SelectableDataRecord HISTORYLOG_0 = SelectableDataRecord.create(HISTORYLOG).add(Integer.valueOf(0)).create(false);
	public static final SelectableDataRecord HISTORYLOG_1 = SelectableDataRecord.create(HISTORYLOG).add(Integer.valueOf(1)).create(false);
	public static final SelectableDataRecord HISTORYLOG_2 = SelectableDataRecord.create(HISTORYLOG).add(Integer.valueOf(2)).create(false);
	public static final SelectableDataRecord RADIO_TELEGRAMCOUNTER = SelectableDataRecord.create(RADIO).add("TELEGRAMCOUNTER").create();
	public static final SelectableDataRecord ADDRESS_OWNER = SelectableDataRecord.create(ADDRESS).add("OWNER").create();
	public static final SelectableDataRecord DUEDATE_NEXT = SelectableDataRecord.create(DUEDATE).add("NEXT").create();
	public static final SelectableDataRecord DUEDATE_PREVIOUS = SelectableDataRecord.create(DUEDATE).add("PREVIOUS").create();
	public static final SelectableDataRecord TEMPERATURE_ENVIRONMENT = SelectableDataRecord.create(TEMPERATURE).add("ENVIRONMENT").create();

	/**
	 * Records built like this one come from a single string alone, with no parent record and no
	 * add step.
	 */
	public static final SelectableDataRecord PRIOS_DATA = SelectableDataRecord.create("PRIOS_DATA");
	public static final SelectableDataRecord TEMPERATURE_FAHRENHEIT = SelectableDataRecord.create(TEMPERATURE).add("FAHRENHEIT").create();
	public static final SelectableDataRecord TEMPERATURE_CELSIUS = SelectableDataRecord.create(TEMPERATURE).add("CELSIUS").create();
	public static final SelectableDataRecord DIRECTION = SelectableDataRecord.create("DIRECTION");
	/**
	 * VOlUME_DIRECTION keeps its spelling as it stands, and the BURST record below refers to it by
	 * exactly this name.
	 */
	public static final SelectableDataRecord VOlUME_DIRECTION = SelectableDataRecord.create(VOLUME).add("DIRECTION").create();
	public static final SelectableDataRecord PRODUCTION_NUMBER = SelectableDataRecord.create("PRODUCTION_NUMBER");
	public static final SelectableDataRecord ADE_CONFIG_BYTE = SelectableDataRecord.create("ADE_CONFIG_BYTE");
	public static final SelectableDataRecord MORE_DATA = SelectableDataRecord.create("MORE_DATA");
	public static final SelectableDataRecord COMMAND_REPLY_BUFFER = SelectableDataRecord.create("COMMAND_REPLY_BUFFER");
	public static final SelectableDataRecord CURRENT_APP_RESET = SelectableDataRecord.create("CURRENT_APP_RESET");
	public static final SelectableDataRecord MANU_RESOURCES = SelectableDataRecord.create("MANU_RESOURCES");
	/**
	 * This record is chained under HISTORYLOG with the element INTERVAL, so its parent is the same
	 * one the HISTORYLOG_n records use.
	 */
	public static final SelectableDataRecord LOGGING_INTERVAL = SelectableDataRecord.create(HISTORYLOG).add("INTERVAL").create();

	/**
	 * The BURST records add the same element to four different volume parents, which gives one
	 * record per parent.
	 */
	public static final SelectableDataRecord VOLUME_FORWARD_BURST = SelectableDataRecord.create(VOLUME_FORWARD).add("BURST").create();
	public static final SelectableDataRecord VOLUME_REVERSE_BURST = SelectableDataRecord.create(VOLUME_REVERSE).add("BURST").create();
	public static final SelectableDataRecord VOLUME_BURST = SelectableDataRecord.create(VOLUME).add("BURST").create();
	/**
	 * This must stay declared after VOlUME_DIRECTION, because an initializer that names a later
	 * static field by its simple name does not compile.
	 */
	public static final SelectableDataRecord VOlUME_DIRECTION_BURST = SelectableDataRecord.create(VOlUME_DIRECTION).add("BURST").create();

	/**
	 * The TIMECORRECT records follow the same pattern as the BURST group, but have no direction
	 * parent.
	 */
	public static final SelectableDataRecord VOLUME_FORWARD_TIMECORRECT = SelectableDataRecord.create(VOLUME_FORWARD).add("TIMECORRECT").create();
	public static final SelectableDataRecord VOLUME_REVERSE_TIMECORRECT = SelectableDataRecord.create(VOLUME_REVERSE).add("TIMECORRECT").create();
	public static final SelectableDataRecord VOLUME_TIMECORRECT = SelectableDataRecord.create(VOLUME).add("TIMECORRECT").create();

}
