/*
 * Declares message, label, operation, task and export keys as plain enum constants with no fields,
 * so each constant carries only its name and its declaration position. A lookup through valueOf
 * must match the exact spelling and case of a constant's name.
 */
package com.bridetra.metering.izar.module.internal.units.constants;

public enum MessageKey {
    /**
     * Deprecated constants still appear in values() and valueOf; the annotation only raises
     * compiler warnings where they are referenced.
     */
    @Deprecated DAY_FRIDAY,
    /** monday */
    @Deprecated DAY_MONDAY,
    @Deprecated DAY_SATURDAY,
    @Deprecated DAY_SUNDAY,
    @Deprecated DAY_THURSDAY,
    @Deprecated DAY_TUESDAY,
    @Deprecated DAY_WEDNESDAY,
    @Deprecated DUE_DATE_INTERVAL_MONTLY,
    @Deprecated DUE_DATE_INTERVAL_WEEKLY,
    @Deprecated DUE_DATE_INTERVAL_YEARLY,
    @Deprecated DUE_DATE_INTERVAL_OFF,

    /* ===================================================================== */
    /* exceptions */
    /* ===================================================================== */
    EX_CANNOT_CREATE_CONNECTION_TO_DEVICE,
    /**
     * The EX_, MSG_ and OP_ keys share one list, and the prefix is only part of the name, not a
     * separate field to filter on.
     */
    EX_CONNECTED_DEVICE_CHANGED,
    EX_CONNECTED_DEVICE_CHANGED_TO_OTHER_TYPE,
    EX_DAY_MUST_BE_BETWEEN_1_AND_28,
    EX_DAY_MUST_BE_BETWEEN_1_AND_31,
    EX_DEVICE_COMMUNICATION_FAILED,
    EX_DUE_DATE_BEFORE_CURRENT_DATE,
    EX_DUE_DATE_TYPE_NOT_SUPPORTED,
    EX_LOGIN_FAILED,
    EX_PROFILE_DELETE_ERROR,
    EX_PROFILE_DELETE_ERROR_SYSTEM_PROFILE,
    EX_PROFILE_DELETE_NO_PROFILE_ERROR,
    EX_PROFILE_SAVE_ERROR,
    EX_PROFILE_SAVE_NO_PROFILE_ERROR,
    EX_RAM_IMAGE_ERROR,
    EX_UNABLE_TO_CREATE_DEVICE_SERVICE,
    EX_UNKNOWN_COMMUNICATION_PROTOCOL,
    EX_UNKNOWN_DATA_TYPE_FOR_CSV_EXPORT,
    EX_UNKNOWN_OPERATION,
    EX_GETTER_FAILED,
    MSG_CONFIRM_PASSWORD_OVERRIDE,
    MSG_PLEASE_PROVIDE_PASSWORD,
    MSG_PROFILE_APPLY,
    MSG_PROFILE_DELETE_CONFIRM_TEXT,
    MSG_PROFILE_SAVE_AS_PROFILE_NAME,
    MSG_PROFILE_SAVE_CONFIRM_TEXT,
    MSG_TEST_FTP_TESTING,
    MSG_TEST_FTP_CANCELED,
    MSG_TEST_FTP_SELECTION,
    MSG_TEST_FTP_DIRTY,
    MSG_TEST_FTP_CONNECTED,
    MSG_TEST_FTP_NOT_REACHABLE,
    MSG_TEST_FTP_CONNECTION_ERROR,
    OP_PROFILE_APPLY,
    OP_PROFILE_DELETE,
    OP_PROFILE_SAVE,
    OP_PROFILE_SAVE_AS,
    OP_READ,
    OP_WRITE,

    /* ===================================================================== */
    /* tasks */
    /* ===================================================================== */
    TASK_LOGIN,
    /**
     * ordinal() follows declaration order, so inserting a constant above another shifts every
     * ordinal after it, e.g. adding one before TASK_READING raises TASK_READING's ordinal by one.
     */
    TASK_READING,
    TASK_REFRESHING,
    TASK_WRITING,
    TASK_CHECKING,
    TASK_PREPARING,
    TASK_CONNECTION_TEST_ENDED,
    TASK_TELEGRAMS_RECEIVED,

    /* ===================================================================== */
    /* export */
    /* ===================================================================== */
    EXPORT_YES,
    EXPORT_NO,
    EXPORT_SITE_OF_TOTAL,
    EXPORT_CONFIGURATIONS,
    EXPORT_FIRST_WRITE_OPERATION_BEFORE_EXCEL_EXPORT,
    EX_EXPORT_FAILED,
    /**
     * EX_EXPORT_SUCCESSFULL and EXPORT_SUCCESSFULL further down are two distinct constants, and
     * valueOf of one name never returns the other.
     */
    EX_EXPORT_SUCCESSFULL,
    EX_CANNOT_CREATE_DEVICE_IDENTIFIER,
    EX_CANNOT_PERFORM_SCAN,
    NETWORK_ERROR,
    NETWORK_INTERFACE_ERROR_MISSING,
    MBUS_CONNECTION_TYPE_ETHERNET,
    MBUS_CONNECTION_TYPE_MODEM,
    MBUS_CONNECTION_TYPE_SERIAL,
    MBUS_CONNECTION_TYPE_USB,
    EX_COMMUNICATION_SETTINGS_UNAVAILABLE,
    EX_INVALID_BLUETOOTH_ADDRESS,
    EX_INVALID_COM_PORT,
    OPEN_INTERFACE,
    SCAN_PROTOCOL,
    EX_NO_BT_DEVICE,
    EX_ERROR_DURING_SCAN,
    EXPORT_SELECT_FILE,
    EXPORT_FORMAT_EXCEL_2007,
    EXPORT_NO_FILE_SELECTED,
    EXPORT_SUCCESSFULL,
    EX_EXPORT_FILE_IS_INVALID,
    LABEL_DEVICE_GROUP_NAME,
    LABEL_SPDE_ADDRESS,
    LABEL_SERIAL_NUMBER,
    LABEL_FIRMWARE,
    LABEL_GENERATION,
    LABEL_MANUFACTURER,
    LABEL_MEDIUM,
    LABEL_NAME,
    LABEL_FABRICATION_NUMBER,

    /* ===================================================================== */
    /* table cell invalid entries */
    /* ===================================================================== */
    TABLE_INVALID_ENTRY_X,
    TABLE_INVALID_ENTRY_DASHES,

    /**
     * The semicolon after this last constant closes the constant list, so a constant added at the
     * end must go before it, with a comma after this one.
     */
    REQUIRED_CLASS_NOT_FOUND;
}
