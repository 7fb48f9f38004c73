package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Operations passed to DeviceOperationHandler.executeOperation. Each constant has an int value
 * from 0 to 11, a name equal to the constant name, and a CamelCase literal such as
 * "StartDeviceReadout".
 */
@SuppressWarnings("all")
public enum EnumDeviceOperation implements InternalEnumDeviceOperation {

  /**
   * The '<em><b>START RADIO INSTALLATION TELEGRAM</b></em>' literal object.
   * 
   * @see #START_RADIO_INSTALLATION_TELEGRAM_VALUE
   */
  START_RADIO_INSTALLATION_TELEGRAM(0, "START_RADIO_INSTALLATION_TELEGRAM", "StartRadioInstallationTelegram"),

  /**
   * The '<em><b>START DEVICE READOUT</b></em>' literal object.
   * 
   * @see #START_DEVICE_READOUT_VALUE
   */
  START_DEVICE_READOUT(1, "START_DEVICE_READOUT", "StartDeviceReadout"),

  /**
   * The '<em><b>RESET OPERATING TIME</b></em>' literal object.
   * 
   * @see #RESET_OPERATING_TIME_VALUE
   */
  RESET_OPERATING_TIME(2, "RESET_OPERATING_TIME", "ResetOperatingTime"),

  /**
   * The '<em><b>RESET ERROR LOG</b></em>' literal object.
   * 
   * @see #RESET_ERROR_LOG_VALUE
   */
  RESET_ERROR_LOG(3, "RESET_ERROR_LOG", "ResetErrorLog"),

  /**
   * The '<em><b>RESET ERROR TIME</b></em>' literal object.
   * 
   * @see #RESET_ERROR_TIME_VALUE
   */
  RESET_ERROR_TIME(4, "RESET_ERROR_TIME", "ResetErrorTime"),

  /**
   * The '<em><b>RESET COUNTERS AND LOGS</b></em>' literal object.
   * 
   * @see #RESET_COUNTERS_AND_LOGS_VALUE
   */
  RESET_COUNTERS_AND_LOGS(5, "RESET_COUNTERS_AND_LOGS", "ResetCountersAndLogs"),

  /**
   * The '<em><b>RESET EDL21 VALUE</b></em>' literal object.
   * 
   * @see #RESET_EDL21_VALUE_VALUE
   */
  RESET_EDL21_VALUE(6, "RESET_EDL21_VALUE", "ResetEdl21Value"),

  /**
   * The '<em><b>READ LOGS</b></em>' literal object.
   * 
   * @see #READ_LOGS_VALUE
   */
  READ_LOGS(7, "READ_LOGS", "ReadLogs"),

  /**
   * The '<em><b>READ ERROR LOG</b></em>' literal object.
   * 
   * @see #READ_ERROR_LOG_VALUE
   */
  READ_ERROR_LOG(8, "READ_ERROR_LOG", "ReadErrorLog"),

  /**
   * The '<em><b>READ LOG1</b></em>' literal object.
   * 
   * @see #READ_LOG_1_VALUE
   */
  READ_LOG_1(9, "READ_LOG_1", "ReadLog1"),

  /**
   * The '<em><b>READ LOG2</b></em>' literal object.
   * 
   * @see #READ_LOG_2_VALUE
   */
  READ_LOG_2(10, "READ_LOG_2", "ReadLog2"),

  /**
   * The '<em><b>READ LOG3</b></em>' literal object.
   * 
   * @see #READ_LOG_3_VALUE
   */
  READ_LOG_3(11, "READ_LOG_3", "ReadLog3");

  /**
   * The '<em><b>START RADIO INSTALLATION TELEGRAM</b></em>' literal value.
   * 
   * @see #START_RADIO_INSTALLATION_TELEGRAM
   */
  public static final int START_RADIO_INSTALLATION_TELEGRAM_VALUE = 0;

  /**
   * The '<em><b>START DEVICE READOUT</b></em>' literal value.
   * 
   * @see #START_DEVICE_READOUT
   */
  public static final int START_DEVICE_READOUT_VALUE = 1;

  /**
   * The '<em><b>RESET OPERATING TIME</b></em>' literal value.
   * 
   * @see #RESET_OPERATING_TIME
   */
  public static final int RESET_OPERATING_TIME_VALUE = 2;

  /**
   * The '<em><b>RESET ERROR LOG</b></em>' literal value.
   * 
   * @see #RESET_ERROR_LOG
   */
  public static final int RESET_ERROR_LOG_VALUE = 3;

  /**
   * The '<em><b>RESET ERROR TIME</b></em>' literal value.
   * 
   * @see #RESET_ERROR_TIME
   */
  public static final int RESET_ERROR_TIME_VALUE = 4;

  /**
   * The '<em><b>RESET COUNTERS AND LOGS</b></em>' literal value.
   * 
   * @see #RESET_COUNTERS_AND_LOGS
   */
  public static final int RESET_COUNTERS_AND_LOGS_VALUE = 5;

  /**
   * The '<em><b>RESET EDL21 VALUE</b></em>' literal value.
   * 
   * @see #RESET_EDL21_VALUE
   */
  public static final int RESET_EDL21_VALUE_VALUE = 6;

  /**
   * The '<em><b>READ LOGS</b></em>' literal value.
   * 
   * @see #READ_LOGS
   */
  public static final int READ_LOGS_VALUE = 7;

  /**
   * The '<em><b>READ ERROR LOG</b></em>' literal value.
   * 
   * @see #READ_ERROR_LOG
   */
  public static final int READ_ERROR_LOG_VALUE = 8;

  /**
   * The '<em><b>READ LOG1</b></em>' literal value.
   * 
   * @see #READ_LOG_1
   */
  public static final int READ_LOG_1_VALUE = 9;

  /**
   * The '<em><b>READ LOG2</b></em>' literal value.
   * 
   * @see #READ_LOG_2
   */
  public static final int READ_LOG_2_VALUE = 10;

  /**
   * The '<em><b>READ LOG3</b></em>' literal value.
   * 
   * @see #READ_LOG_3
   */
  public static final int READ_LOG_3_VALUE = 11;

  /**
   * An array of all the '<em><b>Enum Device Operation</b></em>' enumerators.
   */
  private static final EnumDeviceOperation[] VALUES_ARRAY = new EnumDeviceOperation[]{START_RADIO_INSTALLATION_TELEGRAM, START_DEVICE_READOUT, RESET_OPERATING_TIME, RESET_ERROR_LOG,
      RESET_ERROR_TIME, RESET_COUNTERS_AND_LOGS, RESET_EDL21_VALUE, READ_LOGS, READ_ERROR_LOG, READ_LOG_1, READ_LOG_2, READ_LOG_3,};

  /**
   * A public read-only list of all the '<em><b>Enum Device Operation</b></em>' enumerators.
   */
  public static final List<EnumDeviceOperation> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

  /**
   * Returns the '<em><b>Enum Device Operation</b></em>' literal with the specified literal value.
   * 
   * @param literal
   *          the literal.
   * @return the matching enumerator or <code>null</code>.
   */
  public static EnumDeviceOperation get(final String literal) {
    // Matches the CamelCase literal, so get("ReadLogs") finds READ_LOGS while get("READ_LOGS")
    // returns null. Digits carry no underscore in literals, as in "ReadLog1".
    for (final EnumDeviceOperation result : VALUES_ARRAY) {
      if (result.toString().equals(literal)) {
        return result;
      }
    }
    // Unknown or null input returns null.
    return null;
  }

  /**
   * Returns the '<em><b>Enum Device Operation</b></em>' literal with the specified name.
   * 
   * @param name
   *          the name.
   * @return the matching enumerator or <code>null</code>.
   */
  public static EnumDeviceOperation getByName(final String name) {
    // Matches the constant-style name, so getByName("READ_LOGS") succeeds and
    // getByName("ReadLogs") returns null.
    for (final EnumDeviceOperation result : VALUES_ARRAY) {
      if (result.getName().equals(name)) {
        return result;
      }
    }
    return null;
  }

  /**
   * Returns the '<em><b>Enum Device Operation</b></em>' literal with the specified integer value.
   * 
   * @param value
   *          the value.
   * @return the matching enumerator or <code>null</code>.
   */
  public static EnumDeviceOperation get(final int value) {
    // The int values follow declaration order from 0 to 11, so get(v) equals VALUES.get(v) in that
    // range. Outside it the result is null.
    switch (value) {
      case START_RADIO_INSTALLATION_TELEGRAM_VALUE:
        return START_RADIO_INSTALLATION_TELEGRAM;
      case START_DEVICE_READOUT_VALUE:
        return START_DEVICE_READOUT;
      case RESET_OPERATING_TIME_VALUE:
        return RESET_OPERATING_TIME;
      case RESET_ERROR_LOG_VALUE:
        return RESET_ERROR_LOG;
      case RESET_ERROR_TIME_VALUE:
        return RESET_ERROR_TIME;
      case RESET_COUNTERS_AND_LOGS_VALUE:
        return RESET_COUNTERS_AND_LOGS;
      case RESET_EDL21_VALUE_VALUE:
        return RESET_EDL21_VALUE;
      case READ_LOGS_VALUE:
        return READ_LOGS;
      case READ_ERROR_LOG_VALUE:
        return READ_ERROR_LOG;
      case READ_LOG_1_VALUE:
        return READ_LOG_1;
      case READ_LOG_2_VALUE:
        return READ_LOG_2;
      case READ_LOG_3_VALUE:
        return READ_LOG_3;
    }
    return null;
  }

  /**
   * The value of the '<em><b>Enum Device Operation</b></em>' literal.
   * 
   * @see #getValue()
   */
  private final int value;

  /**
   * The name of the '<em><b>Enum Device Operation</b></em>' literal.
   * 
   * @see #getName()
   */
  private final String name;

  /**
   * The literal value of the '<em><b>Enum Device Operation</b></em>' literal.
   * 
   * @see #getLiteral()
   */
  private final String literal;

  /**
   * Only this class can construct instances.
   */
  private EnumDeviceOperation(final int value, final String name, final String literal) {
    // Adding a constant means adding a _VALUE constant, a VALUES_ARRAY entry and a case in
    // get(int). Leaving one out hides the constant from VALUES or from get(int).
    this.value = value;
    this.name = name;
    this.literal = literal;
  }

  /**
   * Returns the integer value of the enumerator.
   */
  @Override
  public int getValue() {
    return value;
  }

  /**
   * Returns the name of the enumerator.
   */
  @Override
  public String getName() {
    // getName equals Enum.name() for every constant. ParameterValueComparator orders enums by that
    // name ignoring case, not by value. READ_LOGS (7) sorts after READ_LOG_1 (9) because 's' comes
    // after '_', and RESET_EDL21_VALUE (6) sorts before RESET_ERROR_LOG (3).
    return name;
  }

  /**
   * Returns the literal value of the enumerator, which is its string representation.
   */
  @Override
  public String getLiteral() {
    return literal;
  }

  /**
   * Returns the literal value of the enumerator, which is its string representation.
   */
  @Override
  public String toString() {
    // toString returns the literal, so logs and string concatenation show "ReadErrorLog".
    // Enum.valueOf cannot parse that back; use get(String) instead.
    return literal;
  }

}
