/*
 * Defines a fixed set of shared SelectableDataRecord constants. Base records are made from a
 * single name, some with an explicit boolean flag. Derived records start from an existing record
 * and append further string parts, integers or other records through a chained add calls ending in
 * create(). Every derived constant reads base or derived constants declared above it. These fields
 * are static, so they initialize in textual order, and a constant moved above one it reads would
 * see null.
 */
package com.evnevan.device.module.common.types;

/**
 * Predefined SelectableDataRecord keys.
 */
public class SelectableDataRecordsList {
    /**
     * Only six base records here pass false as the second argument: ADDRESS, DUEDATE, PULSEOUT,
     * PULSEIN, LIFETIME and TARIFF. TEMPERATURE is the only one that passes true. All others use
     * the one-argument form.
     */
    public final static SelectableDataRecord ADDRESS = SelectableDataRecord.create("ADDRESS", false);
    public final static SelectableDataRecord DUEDATE = SelectableDataRecord.create("DUEDATE", false);
    public final static SelectableDataRecord DATE = SelectableDataRecord.create("DATE");
    public final static SelectableDataRecord TIME = SelectableDataRecord.create("TIME");
    public final static SelectableDataRecord VOLUME = SelectableDataRecord.create("VOLUME");
    public final static SelectableDataRecord POWER = SelectableDataRecord.create("POWER");
    public final static SelectableDataRecord DISPLAYTEST = SelectableDataRecord.create("DISPLAYTEST");
    public final static SelectableDataRecord ENERGY = SelectableDataRecord.create("ENERGY");
    public final static SelectableDataRecord ERRORS = SelectableDataRecord.create("ERRORS");
    public final static SelectableDataRecord ERRORTIME = SelectableDataRecord.create("ERRORTIME");
    public final static SelectableDataRecord FIRMWARE_VERSION = SelectableDataRecord.create("FIRMWARE_VERSION");
    public final static SelectableDataRecord FLOWRATE = SelectableDataRecord.create("FLOWRATE");
    public final static SelectableDataRecord HISTORYLOG = SelectableDataRecord.create("HISTORYLOG");
    public final static SelectableDataRecord ONTIME = SelectableDataRecord.create("ONTIME");
    public final static SelectableDataRecord PULSEOUT = SelectableDataRecord.create("PULSEOUT", false);
    public final static SelectableDataRecord PULSEIN = SelectableDataRecord.create("PULSEIN", false);
    public final static SelectableDataRecord RADIO = SelectableDataRecord.create("RADIO");
    public final static SelectableDataRecord LIFETIME = SelectableDataRecord.create("LIFETIME", false);
    public final static SelectableDataRecord TARIFF = SelectableDataRecord.create("TARIFF", false);
    public final static SelectableDataRecord TEMPERATURE = SelectableDataRecord.create("TEMPERATURE", true);
    public final static SelectableDataRecord LOCATION = SelectableDataRecord.create("LOCATION");
    public final static SelectableDataRecord INTEGRATION_TIME = SelectableDataRecord.create("INTEGRATION_TIME");

    // CHECKSTYLE:OFF
    public final static SelectableDataRecord ADDRESS_MBUS_PRIMARY = SelectableDataRecord.create(ADDRESS).add("MBUS")
            .add("PRIMARY").create();
    /**
     * Each ADDRESS variant starts from the ADDRESS base record. The MBUS primary and secondary
     * variants differ only in their last appended part, while OWNERSHIPNUMBER and FABRICATION
     * append a single part.
     */
    public final static SelectableDataRecord ADDRESS_MBUS_SECONDARY = SelectableDataRecord.create(ADDRESS)
            .add("MBUS").add("SECONDARY").create();
    public final static SelectableDataRecord ADDRESS_OWNERSHIPNUMBER = SelectableDataRecord.create(ADDRESS)
            .add("OWNERSHIPNUMBER").create();
    public final static SelectableDataRecord ADDRESS_FABRICATION = SelectableDataRecord.create(ADDRESS)
            .add("FABRICATION").create();

    /**
     * add also accepts another record: DATE_TIME combines DATE with the TIME record rather than
     * with a string part.
     */
    public final static SelectableDataRecord DATE_TIME = SelectableDataRecord.create(DATE).add(TIME).create();

    public final static SelectableDataRecord ENERGY_HIGHRES = SelectableDataRecord.create(ENERGY).add("HIGHRES")
            .create();

    /**
     * Tariff indices are appended as int values 1 to 4, not as strings; the same pattern is used
     * for the pulse channels below.
     */
    public final static SelectableDataRecord TARIFF_1 = SelectableDataRecord.create(TARIFF).add(1).create();
    public final static SelectableDataRecord TARIFF_2 = SelectableDataRecord.create(TARIFF).add(2).create();
    public final static SelectableDataRecord TARIFF_3 = SelectableDataRecord.create(TARIFF).add(3).create();
    public final static SelectableDataRecord TARIFF_4 = SelectableDataRecord.create(TARIFF).add(4).create();

    /**
     * Each HIGHRES tariff record builds on the already composed TARIFF_n constant, so it carries
     * TARIFF, the index and then HIGHRES. It must stay declared after its TARIFF_n.
     */
    public final static SelectableDataRecord TARIFF_1_HIGHRES = SelectableDataRecord.create(TARIFF_1).add("HIGHRES")
            .create();
    public final static SelectableDataRecord TARIFF_2_HIGHRES = SelectableDataRecord.create(TARIFF_2).add("HIGHRES")
            .create();
    public final static SelectableDataRecord TARIFF_3_HIGHRES = SelectableDataRecord.create(TARIFF_3).add("HIGHRES")
            .create();
    public final static SelectableDataRecord TARIFF_4_HIGHRES = SelectableDataRecord.create(TARIFF_4).add("HIGHRES")
            .create();

    /**
     * DEFINITION variants chain from TARIFF_n in the same way as the HIGHRES ones, so they share
     * the TARIFF and index prefix.
     */
    public final static SelectableDataRecord TARIFF_1_DEFINITION = SelectableDataRecord.create(TARIFF_1)
            .add("DEFINITION").create();
    public final static SelectableDataRecord TARIFF_2_DEFINITION = SelectableDataRecord.create(TARIFF_2)
            .add("DEFINITION").create();
    public final static SelectableDataRecord TARIFF_3_DEFINITION = SelectableDataRecord.create(TARIFF_3)
            .add("DEFINITION").create();
    public final static SelectableDataRecord TARIFF_4_DEFINITION = SelectableDataRecord.create(TARIFF_4)
            .add("DEFINITION").create();

    public final static SelectableDataRecord FLOWRATE_MAX = SelectableDataRecord.create(FLOWRATE).add("MAX").create();
    public final static SelectableDataRecord FLOWRATE_MIN = SelectableDataRecord.create(FLOWRATE).add("MIN").create();

    /**
     * History log entries combine HISTORYLOG with other base records (DATE, ENERGY, VOLUME)
     * instead of string parts. They depend on those records being initialized earlier.
     */
    public final static SelectableDataRecord HISTORYLOG_DATE = SelectableDataRecord.create(HISTORYLOG).add(DATE)
            .create();
    public final static SelectableDataRecord HISTORYLOG_ENERGY = SelectableDataRecord.create(HISTORYLOG).add(ENERGY)
            .create();
    public final static SelectableDataRecord HISTORYLOG_VOLUME = SelectableDataRecord.create(HISTORYLOG).add(VOLUME)
            .create();

    public final static SelectableDataRecord LIFETIME_REMAINING = SelectableDataRecord.create(LIFETIME)
            .add("REMAINING").create();
    public final static SelectableDataRecord LIFETIME_CHANGEDATE = SelectableDataRecord.create(LIFETIME)
            .add("CHANGEDATE").create();

    public final static SelectableDataRecord VOLUME_FORWARD = SelectableDataRecord.create(VOLUME).add("FORWARD")
            .create();
    /**
     * Two levels of derivation: VOLUME, then FORWARD, then HIGHRES. By contrast, VOLUME_HIGHRES
     * below appends HIGHRES directly to VOLUME without FORWARD.
     */
    public final static SelectableDataRecord VOLUME_FORWARD_HIGHRES = SelectableDataRecord.create(VOLUME_FORWARD)
            .add("HIGHRES").create();
    public final static SelectableDataRecord VOLUME_HIGHRES = SelectableDataRecord.create(VOLUME).add("HIGHRES")
            .create();
    public final static SelectableDataRecord VOLUME_REVERSE = SelectableDataRecord.create(VOLUME).add("REVERSE")
            .create();

    public final static SelectableDataRecord RADIO_STATUS = SelectableDataRecord.create(RADIO).add("STATUS").create();
    public final static SelectableDataRecord RADIO_INTERVAL = SelectableDataRecord.create(RADIO).add("INTERVAL")
            .create();

    /**
     * Both firmware variants build on FIRMWARE_VERSION and differ only in the appended part,
     * METROLOGICAL or OTHER.
     */
    public final static SelectableDataRecord FIRMWARE_VERSION_METROLOGICAL = SelectableDataRecord
            .create(FIRMWARE_VERSION).add("METROLOGICAL").create();
    public final static SelectableDataRecord FIRMWARE_VERSION_OTHER = SelectableDataRecord.create(FIRMWARE_VERSION)
            .add("OTHER").create();

    public final static SelectableDataRecord ERRORS_AT_ERROR = SelectableDataRecord.create(ERRORS).add("AT_ERROR")
            .create();

    public final static SelectableDataRecord POWER_MAX = SelectableDataRecord.create(POWER).add("MAX").create();

    /**
     * Channels 1 and 2 for pulse output and input are derived from the PULSEOUT and PULSEIN bases,
     * which were created with the false flag.
     */
    public final static SelectableDataRecord PULSEOUT_1 = SelectableDataRecord.create(PULSEOUT).add(1).create();
    public final static SelectableDataRecord PULSEOUT_2 = SelectableDataRecord.create(PULSEOUT).add(2).create();
    public final static SelectableDataRecord PULSEIN_1 = SelectableDataRecord.create(PULSEIN).add(1).create();
    public final static SelectableDataRecord PULSEIN_2 = SelectableDataRecord.create(PULSEIN).add(2).create();

    /**
     * OFF is a standalone base record with no derived forms.
     */
    public final static SelectableDataRecord OFF = SelectableDataRecord.create("OFF");

    // CHECKSTYLE:ON
}
