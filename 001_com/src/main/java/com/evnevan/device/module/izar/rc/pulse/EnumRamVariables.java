/*
 * Lists the RAM variables that IRamData's annotations point at. Each constant carries a fixed
 * string id, which getUniqueId hands out unchanged.
 */
package com.evnevan.device.module.izar.rc.pulse;

import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;

/**
 * The RAM variables of the PRIOS radio module. Each id is the name of its RAM position in the
 * module's model file, so the two must be spelled alike.
 */
public enum EnumRamVariables implements IEnumParameters {
  /**
   * Ids keep the spacing and capitals of their model entries and do not always follow the constant
   * names. ALARMREQUESTRANDOMIZEREPETITION is "Alarm Request Randomize Repetition" and
   * AL_RES_LIFE_TIME is "AlRes LifeTime", so an id cannot be derived from a constant's name.
   */
  METER_MANUFACTURER("Meter Manufacturer"),
  METER_GENERATION("Meter Generation"),
  METER_MEDIUM("Meter Medium"),
  METER_SERIAL_NR("Meter Serial Nr"),
  VIF("VIF"),
  VALUE_A("Value A"),
  VALUE_C("Value C"),
  VALUE_D("Value D"),
  CI_FIELD("CI Field"),
  OPTIONS("Options"),
  OPTIONS_HISTORY("Options History"),
  ALARMREQUESTRANDOMIZEREPETITION("Alarm Request Randomize Repetition"),
  ALARM_HOLD_TIME("Alarm Hold Time"),
  LEAK_DURATION("Leak Duration"),
  LEAK_RATE("Leak Rate"),
  OVERFLOW_DURATION("Overflow Duration"),
  UNDERFLOW_DURATION("Underflow Duration"),
  BLOCKED_DURATION("Blocked Duration"),
  BACKFLOW("Backflow"),
  NUMERATOR_PI("Numerator PI"),
  DENOMINATOR_PI("Denominator PI"),
  CURRENT_DATE("Current Date"),
  CURRENT_TIME_MINUTES("Current Time Minutes"),
  CURRENT_TIME_HOURS("Current Time Hours"),
  REMAINING_LIFETIME("Remaining Lifetime"),
  AL_RES_LIFE_TIME("AlRes LifeTime"),
  ALARM("Alarm"),
  AVG_SENSOR_CONSUMPTION("Avg Sensor Consumption"),
  CONSUMPTION_OEM_STANDBY("Consumption OEM Standby"),
  CONSUMPTION_OEM_NORMAL("Consumption OEM Normal"),
  CONSUMPTION_OEM_LONG("Consumption OEM Long"),
  INTENSITY_CORRECTION_FACTOR("Intensity Correction Factor"),
  INIT_CELL_CAPACITY("Init Cell Capacity"),
  RANDOM_TABLE("Random Table"),
  CONFIG_DATE("Config Date"),
  USER_PASSWORD("User Password"),
  RF_KEY("RF Key"),
  FABRICATION_NUMBER("Fabrication Number");

  /**
   * The field is set once in the constructor, and each constant passes a literal, so it is never
   * null.
   */
  private final String uniqueId;

  EnumRamVariables(final String uniqueId) {
    this.uniqueId = uniqueId;
  }

  @Override
  public final String getUniqueId() {
    return uniqueId;
  }
}
