package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 *
 * An enumeration for the DeviceOperation
 *
 */

public enum EnumDeviceOperation implements InternalEnumDeviceOperation {
    /**
     * Each constant carries an integer value, an upper-case name and a CamelCase literal. toString
     * and get(String) use the literal, getByName uses the name.
     */
    START_RADIO_INSTALLATION_TELEGRAM(0, "START_RADIO_INSTALLATION_TELEGRAM", "StartRadioInstallationTelegram"),

    START_DEVICE_READOUT(1, "START_DEVICE_READOUT", "StartDeviceReadout"),

    RESET_OPERATING_TIME(2, "RESET_OPERATING_TIME", "ResetOperatingTime"),

    RESET_LOG_ERROR(3, "RESET_LOG_ERROR", "ResetLogError"),

    RESET_ERROR_TIME(4, "RESET_ERROR_TIME", "ResetErrorTime"),

    RESET_COUNTERS_AND_LOGS(5, "RESET_COUNTERS_AND_LOGS", "ResetCountersAndLogs"),

    RESET_EDL21_VALUE(6, "RESET_EDL21_VALUE", "ResetEdl21Value"),

    READ_LOGS(7, "READ_LOGS", "ReadLogs"),

    READ_LOG_ERROR(8, "READ_LOG_ERROR", "ReadLogError"),

    READ_LOG_PERIODICAL(9, "READ_LOG_PERIODICAL", "ReadLogPeriodical"),

    READ_LOG_1(10, "READ_LOG_1", "ReadLog1"),

    READ_LOG_2(11, "READ_LOG_2", "ReadLog2"),

    READ_LOG_3(12, "READ_LOG_3", "ReadLog3"),

    READ_LOG_4(13, "READ_LOG_4", "ReadLog4"),

    READ_LOG_LEGAL(14, "READ_LOG_LEGAL", "ReadLogLegal"),

    START_TESTMODE_VOLUME(15, "START_TESTMODE_VOLUME", "StartTestmodeVolume"),

    STOP_TESTMODE_VOLUME(16, "STOP_TESTMODE_VOLUME", "StopTestmodeVolume"),

    START_TESTMODE_ENERGY(17, "START_TESTMODE_ENERGY", "StartTestmodeEnergy"),

    STOP_TESTMODE_ENERGY(18, "STOP_TESTMODE_ENERGY", "StopTestmodeEnergy"),

    RESET_LOG_PERIODICAL(19, "RESET_LOG_PERIODICAL", "ResetLogPeriodical"),

    RESET_LOG_1(20, "RESET_LOG_1", "ResetLog1"),

    RESET_LOG_2(21, "RESET_LOG_2", "ResetLog2"),

    RESET_LOG_3(22, "RESET_LOG_3", "ResetLog3"),

    RESET_LOG_4(23, "RESET_LOG_4", "ResetLog4"),

    RESET_LOG_LEGAL(24, "RESET_LOG_LEGAL", "ResetLogLegal"),

    RESET_DUE_DATES(25, "RESET_DUE_DATES", "ResetDueDates"),

    /**
     * A new constant also needs a matching *_VALUE constant, an entry in VALUES_ARRAY and a case
     * in get(int). Without these, VALUES and the lookups silently miss it.
     */
    RESET_LOGS(26, "RESET_LOGS", "ResetLogs");

    /**
     * The '<em><b>Start Radio Installation Telegram</b></em>' literal value.
     */
    public static final int START_RADIO_INSTALLATION_TELEGRAM_VALUE = 0;

    /**
     * The '<em><b>Start Device Readout</b></em>' literal value.
     */
    public static final int START_DEVICE_READOUT_VALUE = 1;

    /**
     * The '<em><b>Reset Operating Time</b></em>' literal value.
     */
    public static final int RESET_OPERATING_TIME_VALUE = 2;

    /**
     * The '<em><b>Reset Log Error</b></em>' literal value.
     */
    public static final int RESET_LOG_ERROR_VALUE = 3;

    /**
     * The '<em><b>Reset Error Time</b></em>' literal value.
     */
    public static final int RESET_ERROR_TIME_VALUE = 4;

    /**
     * The '<em><b>Reset Counters And Logs</b></em>' literal value.
     */
    public static final int RESET_COUNTERS_AND_LOGS_VALUE = 5;

    /**
     * The '<em><b>Reset Edl21 Value</b></em>' literal value.
     */
    public static final int RESET_EDL21_VALUE_VALUE = 6;

    /**
     * The '<em><b>Read Logs</b></em>' literal value.
     */
    public static final int READ_LOGS_VALUE = 7;

    /**
     * The '<em><b>Read Log Error</b></em>' literal value.
     */
    public static final int READ_LOG_ERROR_VALUE = 8;

    /**
     * The '<em><b>Read Log Periodical</b></em>' literal value.
     */
    public static final int READ_LOG_PERIODICAL_VALUE = 9;

    /**
     * The '<em><b>Read Log1</b></em>' literal value.
     */
    public static final int READ_LOG_1_VALUE = 10;

    /**
     * The '<em><b>Read Log2</b></em>' literal value.
     */
    public static final int READ_LOG_2_VALUE = 11;

    /**
     * The '<em><b>Read Log3</b></em>' literal value.
     */
    public static final int READ_LOG_3_VALUE = 12;

    /**
     * The '<em><b>Read Log4</b></em>' literal value.
     */
    public static final int READ_LOG_4_VALUE = 13;

    /**
     * The '<em><b>Read Log Legal</b></em>' literal value.
     */
    public static final int READ_LOG_LEGAL_VALUE = 14;

    /**
     * The '<em><b>Start Testmode Volume</b></em>' literal value.
     */
    public static final int START_TESTMODE_VOLUME_VALUE = 15;

    /**
     * The '<em><b>Stop Testmode Volume</b></em>' literal value.
     */
    public static final int STOP_TESTMODE_VOLUME_VALUE = 16;

    /**
     * The '<em><b>Start Testmode Energy</b></em>' literal value.
     */
    public static final int START_TESTMODE_ENERGY_VALUE = 17;

    /**
     * The '<em><b>Stop Testmode Energy</b></em>' literal value.
     */
    public static final int STOP_TESTMODE_ENERGY_VALUE = 18;

    /**
     * The '<em><b>Reset Log Periodical</b></em>' literal value.
     */
    public static final int RESET_LOG_PERIODICAL_VALUE = 19;

    /**
     * The '<em><b>Reset Log1</b></em>' literal value.
     */
    public static final int RESET_LOG_1_VALUE = 20;

    /**
     * The '<em><b>Reset Log2</b></em>' literal value.
     */
    public static final int RESET_LOG_2_VALUE = 21;

    /**
     * The '<em><b>Reset Log3</b></em>' literal value.
     */
    public static final int RESET_LOG_3_VALUE = 22;

    /**
     * The '<em><b>Reset Log4</b></em>' literal value.
     */
    public static final int RESET_LOG_4_VALUE = 23;

    /**
     * The '<em><b>Reset Log Legal</b></em>' literal value.
     */
    public static final int RESET_LOG_LEGAL_VALUE = 24;

    /**
     * The '<em><b>Reset Due Dates</b></em>' literal value.
     */
    public static final int RESET_DUE_DATES_VALUE = 25;

    /**
     * The '<em><b>Reset Logs</b></em>' literal value.
     */
    public static final int RESET_LOGS_VALUE = 26;

    /**
     * An array of all the '<em><b>Enumerator</b></em>' enumerators.
     */
    private static final EnumDeviceOperation[] VALUES_ARRAY = new EnumDeviceOperation[] { START_RADIO_INSTALLATION_TELEGRAM, START_DEVICE_READOUT,
            RESET_OPERATING_TIME, RESET_LOG_ERROR, RESET_ERROR_TIME, RESET_COUNTERS_AND_LOGS, RESET_EDL21_VALUE, READ_LOGS, READ_LOG_ERROR, READ_LOG_PERIODICAL,
            READ_LOG_1, READ_LOG_2, READ_LOG_3, READ_LOG_4, READ_LOG_LEGAL, START_TESTMODE_VOLUME, STOP_TESTMODE_VOLUME, START_TESTMODE_ENERGY,
            STOP_TESTMODE_ENERGY, RESET_LOG_PERIODICAL, RESET_LOG_1, RESET_LOG_2, RESET_LOG_3, RESET_LOG_4, RESET_LOG_LEGAL, RESET_DUE_DATES, RESET_LOGS, };

    /**
     * A public read-only list of all the '<em><b>Enumerator</b></em>' enumerators.
     */
    public static final List<EnumDeviceOperation> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Enumerator</b></em>' literal with the specified literal value.
     *
     * @param literal
     *            the literal.
     * @return the matching enumerator or <code>null</code>.
     */
    public static EnumDeviceOperation get(final String literal) {
        // This matches the CamelCase literal, not the constant name. get("ReadLog1") returns
        // READ_LOG_1, but get("READ_LOG_1") returns null. A null or unknown literal also gives
        // null.
        for (final EnumDeviceOperation result : VALUES_ARRAY) {
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Enumerator</b></em>' literal with the specified name.
     *
     * @param name
     *            the name.
     * @return the matching enumerator or <code>null</code>.
     */
    public static EnumDeviceOperation getByName(final String name) {
        // This matches the upper-case name, for example "READ_LOG_1". Unlike Enum.valueOf, a name
        // that is not found gives null instead of throwing.
        for (final EnumDeviceOperation result : VALUES_ARRAY) {
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Enumerator</b></em>' literal with the specified integer value.
     *
     * @param value
     *            the integer value.
     * @return the matching enumerator or <code>null</code>.
     */
    public static EnumDeviceOperation get(final int value) {
        // The lookup goes through the explicit values, not ordinal(), so reordering the constants
        // does not change what an integer maps to.
        switch (value) {
        case START_RADIO_INSTALLATION_TELEGRAM_VALUE:
            return START_RADIO_INSTALLATION_TELEGRAM;
        case START_DEVICE_READOUT_VALUE:
            return START_DEVICE_READOUT;
        case RESET_OPERATING_TIME_VALUE:
            return RESET_OPERATING_TIME;
        case RESET_LOG_ERROR_VALUE:
            return RESET_LOG_ERROR;
        case RESET_ERROR_TIME_VALUE:
            return RESET_ERROR_TIME;
        case RESET_COUNTERS_AND_LOGS_VALUE:
            return RESET_COUNTERS_AND_LOGS;
        // The doubled suffix comes from appending _VALUE to a constant whose name already ends in
        // VALUE.
        case RESET_EDL21_VALUE_VALUE:
            return RESET_EDL21_VALUE;
        case READ_LOGS_VALUE:
            return READ_LOGS;
        case READ_LOG_ERROR_VALUE:
            return READ_LOG_ERROR;
        case READ_LOG_PERIODICAL_VALUE:
            return READ_LOG_PERIODICAL;
        case READ_LOG_1_VALUE:
            return READ_LOG_1;
        case READ_LOG_2_VALUE:
            return READ_LOG_2;
        case READ_LOG_3_VALUE:
            return READ_LOG_3;
        case READ_LOG_4_VALUE:
            return READ_LOG_4;
        case READ_LOG_LEGAL_VALUE:
            return READ_LOG_LEGAL;
        case START_TESTMODE_VOLUME_VALUE:
            return START_TESTMODE_VOLUME;
        case STOP_TESTMODE_VOLUME_VALUE:
            return STOP_TESTMODE_VOLUME;
        case START_TESTMODE_ENERGY_VALUE:
            return START_TESTMODE_ENERGY;
        case STOP_TESTMODE_ENERGY_VALUE:
            return STOP_TESTMODE_ENERGY;
        case RESET_LOG_PERIODICAL_VALUE:
            return RESET_LOG_PERIODICAL;
        case RESET_LOG_1_VALUE:
            return RESET_LOG_1;
        case RESET_LOG_2_VALUE:
            return RESET_LOG_2;
        case RESET_LOG_3_VALUE:
            return RESET_LOG_3;
        case RESET_LOG_4_VALUE:
            return RESET_LOG_4;
        case RESET_LOG_LEGAL_VALUE:
            return RESET_LOG_LEGAL;
        case RESET_DUE_DATES_VALUE:
            return RESET_DUE_DATES;
        case RESET_LOGS_VALUE:
            return RESET_LOGS;
        // An integer outside 0..26 gives null rather than an exception.
        default:
            return null;
        }
    }

    /**
     * The literal value.
     */
    private final int value;

    /**
     * The name.
     */
    private final String name;

    /**
     * The literal.
     */
    private final String literal;

    /**
     * Only this class can construct instances.
     */
    private EnumDeviceOperation(final int value, final String name, final String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    /**
     * Returns the integer value.
     *
     * @return the integer value.
     */
    @Override
    public final int getValue() {
        return this.value;
    }

    /**
     * Returns the name.
     *
     * @return the name.
     */
    @Override
    public final String getName() {
        return this.name;
    }

    /**
     * Returns the literal.
     *
     * @return the literal.
     */
    @Override
    public final String getLiteral() {
        return this.literal;
    }

    /**
     * Returns the literal value.
     *
     * @return the literal value.
     */
    @Override
    public final String toString() {
        // This returns the literal, so logging or string concatenation shows "ReadLog1" rather
        // than "READ_LOG_1".
        return this.literal;
    }

}
