/*
 * Declares the fixed set of selectable data-record keys as shared constants. Base records come
 * from SelectableDataRecord.create with a name, or with a name and a flag. Derived records start
 * from an existing constant with create(parent), append segments through add (a string, an int or
 * another record), and finish with create() or create(flag). Static fields initialize in textual
 * order, so each parent constant sits above the constants built from it. The three private strings
 * supply segments that several constants share.
 */
package com.evnevan.device.module.common.types;

public class SelectableDataRecordsList {

    /**
     * These segment strings are reused by several derived constants, so every MBUS, HIGHRES and
     * DEFINITION key gets the same spelling.
     */
    private static final String STRING_MBUS = "MBUS";
    private static final String STRING_HIGHRES = "HIGHRES";
    private static final String STRING_DEFINITION = "DEFINITION";

    /**
     * ADDRESS and DUEDATE pass false as the second argument, as do PULSEOUT, PULSEIN, LIFETIME,
     * TARIFF and LEGAL_LOG_ENTRY further down; the other base records use the one-argument create.
     */
    public static final SelectableDataRecord ADDRESS = SelectableDataRecord.create("ADDRESS", false);
    public static final SelectableDataRecord DUEDATE = SelectableDataRecord.create("DUEDATE", false);
    public static final SelectableDataRecord DATE = SelectableDataRecord.create("DATE");
    public static final SelectableDataRecord TIME = SelectableDataRecord.create("TIME");

    public static final SelectableDataRecord VOLUME = SelectableDataRecord.create("VOLUME");
    /**
     * This record is derived from VOLUME, so it has to follow VOLUME: Java rejects a simple-name
     * reference to a static field declared further down in an initializer.
     */
    public static final SelectableDataRecord VOLUME_INCREMENT = SelectableDataRecord.create(VOLUME).add("INCREMENT").create();

    public static final SelectableDataRecord POWER = SelectableDataRecord.create("POWER");
    /**
     * The key starts from POWER and then adds CURRENT, so the construction order is the reverse of
     * the constant's name.
     */
    public static final SelectableDataRecord CURRENT_POWER = SelectableDataRecord.create(POWER).add("CURRENT").create();

    public static final SelectableDataRecord DISPLAYTEST = SelectableDataRecord.create("DISPLAYTEST");
    public static final SelectableDataRecord ENERGY = SelectableDataRecord.create("ENERGY");
    public static final SelectableDataRecord ERRORS = SelectableDataRecord.create("ERRORS");
    public static final SelectableDataRecord ERRORTIME = SelectableDataRecord.create("ERRORTIME");
    public static final SelectableDataRecord FIRMWARE_VERSION = SelectableDataRecord.create("FIRMWARE_VERSION");
    public static final SelectableDataRecord FLOWRATE = SelectableDataRecord.create("FLOWRATE");
    public static final SelectableDataRecord HISTORYLOG = SelectableDataRecord.create("HISTORYLOG");
    public static final SelectableDataRecord ONTIME = SelectableDataRecord.create("ONTIME");
    public static final SelectableDataRecord PULSEOUT = SelectableDataRecord.create("PULSEOUT", false);
    public static final SelectableDataRecord PULSEIN = SelectableDataRecord.create("PULSEIN", false);
    public static final SelectableDataRecord RADIO = SelectableDataRecord.create("RADIO");
    public static final SelectableDataRecord LIFETIME = SelectableDataRecord.create("LIFETIME", false);
    public static final SelectableDataRecord TARIFF = SelectableDataRecord.create("TARIFF", false);
    /**
     * TEMPERATURE is the only base record given an explicit true, and it is the parent of
     * TEMPERATURE_AVERAGE.
     */
    public static final SelectableDataRecord TEMPERATURE = SelectableDataRecord.create("TEMPERATURE", true);
    public static final SelectableDataRecord TEMPERATURE_AVERAGE = SelectableDataRecord.create(TEMPERATURE).add("AVERAGE").create();
    public static final SelectableDataRecord LOCATION = SelectableDataRecord.create("LOCATION");
    public static final SelectableDataRecord INTEGRATION_TIME = SelectableDataRecord.create("INTEGRATION_TIME");

    /**
     * Both M-Bus address keys take the same two steps after ADDRESS, STRING_MBUS and then their
     * own word, and differ only in that last add.
     */
    public static final SelectableDataRecord ADDRESS_MBUS_PRIMARY = SelectableDataRecord.create(ADDRESS).add(STRING_MBUS).add("PRIMARY").create();
    public static final SelectableDataRecord ADDRESS_MBUS_SECONDARY = SelectableDataRecord.create(ADDRESS).add(STRING_MBUS).add("SECONDARY").create();
    public static final SelectableDataRecord ADDRESS_OWNERSHIPNUMBER = SelectableDataRecord.create(ADDRESS).add("OWNERSHIPNUMBER").create();
    public static final SelectableDataRecord ADDRESS_FABRICATION = SelectableDataRecord.create(ADDRESS).add("FABRICATION").create();

    /**
     * add also accepts another record: DATE_TIME combines DATE with TIME, and it is itself used as
     * a segment for LEGAL_LOG_ENTRY_DATE_TIME below.
     */
    public static final SelectableDataRecord DATE_TIME = SelectableDataRecord.create(DATE).add(TIME).create();

    public static final SelectableDataRecord ENERGY_HIGHRES = SelectableDataRecord.create(ENERGY).add(STRING_HIGHRES).create();
    /**
     * Numbered tariffs pass an int to add. TARIFF_5 gets a DEFINITION variant but no HIGHRES
     * variant, unlike tariffs 1 to 4.
     */
    public static final SelectableDataRecord TARIFF_1 = SelectableDataRecord.create(TARIFF).add(1).create();
    public static final SelectableDataRecord TARIFF_2 = SelectableDataRecord.create(TARIFF).add(2).create();
    public static final SelectableDataRecord TARIFF_3 = SelectableDataRecord.create(TARIFF).add(3).create();
    public static final SelectableDataRecord TARIFF_4 = SelectableDataRecord.create(TARIFF).add(4).create();
    public static final SelectableDataRecord TARIFF_5 = SelectableDataRecord.create(TARIFF).add(5).create();
    /**
     * HIGHRES and DEFINITION variants start from the numbered tariff rather than from TARIFF, so
     * they must sit below TARIFF_1 to TARIFF_5.
     */
    public static final SelectableDataRecord TARIFF_1_HIGHRES = SelectableDataRecord.create(TARIFF_1).add(STRING_HIGHRES).create();
    public static final SelectableDataRecord TARIFF_2_HIGHRES = SelectableDataRecord.create(TARIFF_2).add(STRING_HIGHRES).create();
    public static final SelectableDataRecord TARIFF_3_HIGHRES = SelectableDataRecord.create(TARIFF_3).add(STRING_HIGHRES).create();
    public static final SelectableDataRecord TARIFF_4_HIGHRES = SelectableDataRecord.create(TARIFF_4).add(STRING_HIGHRES).create();
    public static final SelectableDataRecord TARIFF_1_DEFINITION = SelectableDataRecord.create(TARIFF_1).add(STRING_DEFINITION).create();
    public static final SelectableDataRecord TARIFF_2_DEFINITION = SelectableDataRecord.create(TARIFF_2).add(STRING_DEFINITION).create();
    public static final SelectableDataRecord TARIFF_3_DEFINITION = SelectableDataRecord.create(TARIFF_3).add(STRING_DEFINITION).create();
    public static final SelectableDataRecord TARIFF_4_DEFINITION = SelectableDataRecord.create(TARIFF_4).add(STRING_DEFINITION).create();
    public static final SelectableDataRecord TARIFF_5_DEFINITION = SelectableDataRecord.create(TARIFF_5).add(STRING_DEFINITION).create();
    public static final SelectableDataRecord FLOWRATE_MAX = SelectableDataRecord.create(FLOWRATE).add("MAX").create();
    public static final SelectableDataRecord FLOWRATE_MIN = SelectableDataRecord.create(FLOWRATE).add("MIN").create();
    /**
     * CURRENT_FLOW is built on FLOWRATE even though its name does not start with it.
     */
    public static final SelectableDataRecord CURRENT_FLOW = SelectableDataRecord.create(FLOWRATE).add("CURRENT").create();
    /**
     * The history-log keys combine HISTORYLOG with the DATE, ENERGY and VOLUME records, which
     * therefore must appear above this group.
     */
    public static final SelectableDataRecord HISTORYLOG_DATE = SelectableDataRecord.create(HISTORYLOG).add(DATE).create();
    public static final SelectableDataRecord HISTORYLOG_ENERGY = SelectableDataRecord.create(HISTORYLOG).add(ENERGY).create();
    public static final SelectableDataRecord HISTORYLOG_VOLUME = SelectableDataRecord.create(HISTORYLOG).add(VOLUME).create();

    public static final SelectableDataRecord LIFETIME_REMAINING = SelectableDataRecord.create(LIFETIME).add("REMAINING").create();
    public static final SelectableDataRecord LIFETIME_CHANGEDATE = SelectableDataRecord.create(LIFETIME).add("CHANGEDATE").create();

    public static final SelectableDataRecord VOLUME_FORWARD = SelectableDataRecord.create(VOLUME).add("FORWARD").create();
    /**
     * VOLUME_FORWARD_HIGHRES derives from VOLUME_FORWARD and must follow it, while VOLUME_HIGHRES
     * adds HIGHRES directly to VOLUME.
     */
    public static final SelectableDataRecord VOLUME_FORWARD_HIGHRES = SelectableDataRecord.create(VOLUME_FORWARD).add(STRING_HIGHRES).create();
    public static final SelectableDataRecord VOLUME_HIGHRES = SelectableDataRecord.create(VOLUME).add(STRING_HIGHRES).create();
    public static final SelectableDataRecord VOLUME_REVERSE = SelectableDataRecord.create(VOLUME).add("REVERSE").create();

    public static final SelectableDataRecord RADIO_STATUS = SelectableDataRecord.create(RADIO).add("STATUS").create();
    public static final SelectableDataRecord RADIO_INTERVAL = SelectableDataRecord.create(RADIO).add("INTERVAL").create();

    public static final SelectableDataRecord FIRMWARE_VERSION_METROLOGICAL = SelectableDataRecord.create(FIRMWARE_VERSION).add("METROLOGICAL").create();
    public static final SelectableDataRecord FIRMWARE_VERSION_OTHER = SelectableDataRecord.create(FIRMWARE_VERSION).add("OTHER").create();
    
    public static final SelectableDataRecord ERRORS_AT_ERROR = SelectableDataRecord.create(ERRORS).add("AT_ERROR").create();

    public static final SelectableDataRecord POWER_MAX = SelectableDataRecord.create(POWER).add("MAX").create();

    /**
     * Pulse channels 1 and 2 are numbered with int segments on the PULSEOUT and PULSEIN parents,
     * both of which were created with false.
     */
    public static final SelectableDataRecord PULSEOUT_1 = SelectableDataRecord.create(PULSEOUT).add(1).create();
    public static final SelectableDataRecord PULSEOUT_2 = SelectableDataRecord.create(PULSEOUT).add(2).create();
    public static final SelectableDataRecord PULSEIN_1 = SelectableDataRecord.create(PULSEIN).add(1).create();
    public static final SelectableDataRecord PULSEIN_2 = SelectableDataRecord.create(PULSEIN).add(2).create();

    public static final SelectableDataRecord OFF = SelectableDataRecord.create("OFF");

    /**
     * Unlike the other derived keys, the numbered due dates finish with create(false); their NEXT,
     * DATE and PREVIOUS children then use plain create().
     */
    public static final SelectableDataRecord DUEDATE_1 = SelectableDataRecord.create(DUEDATE).add(1).create(false);
    public static final SelectableDataRecord DUEDATE_2 = SelectableDataRecord.create(DUEDATE).add(2).create(false);
    /**
     * Each child chains from DUEDATE_1 or DUEDATE_2 rather than from DUEDATE, so the numbered
     * records have to be defined first.
     */
    public static final SelectableDataRecord DUEDATE_1_NEXT = SelectableDataRecord.create(DUEDATE_1).add("NEXT").create();
    public static final SelectableDataRecord DUEDATE_2_NEXT = SelectableDataRecord.create(DUEDATE_2).add("NEXT").create();
    public static final SelectableDataRecord DUEDATE_1_DATE = SelectableDataRecord.create(DUEDATE_1).add("DATE").create();
    public static final SelectableDataRecord DUEDATE_2_DATE = SelectableDataRecord.create(DUEDATE_2).add("DATE").create();
    public static final SelectableDataRecord DUEDATE_1_PREVIOUS = SelectableDataRecord.create(DUEDATE_1).add("PREVIOUS").create();
    public static final SelectableDataRecord DUEDATE_2_PREVIOUS = SelectableDataRecord.create(DUEDATE_2).add("PREVIOUS").create();

    /**
     * LEGAL_LOG_ENTRY is created with false and is the parent of the four log-entry keys that
     * follow, one of which reuses the composite DATE_TIME record.
     */
    public static final SelectableDataRecord LEGAL_LOG_ENTRY = SelectableDataRecord.create("LEGAL_LOG_ENTRY", false);
    public static final SelectableDataRecord LEGAL_LOG_ENTRY_INSTALLATION = SelectableDataRecord.create(LEGAL_LOG_ENTRY).add("INSTALLATION").create();
    public static final SelectableDataRecord LEGAL_LOG_ENTRY_DATE_TIME = SelectableDataRecord.create(LEGAL_LOG_ENTRY).add(DATE_TIME).create();
    public static final SelectableDataRecord LEGAL_LOG_ENTRY_ACTIVITY = SelectableDataRecord.create(LEGAL_LOG_ENTRY).add("ACTIVITY").create();
    public static final SelectableDataRecord LEGAL_LOG_ENTRY_USER_ROLE = SelectableDataRecord.create(LEGAL_LOG_ENTRY).add("USER_ROLE").create();

    /**
     * Outside this package only subclasses can call this protected constructor. The class has no
     * instance state, only the static constants above.
     */
    protected SelectableDataRecordsList() {
    }

}
