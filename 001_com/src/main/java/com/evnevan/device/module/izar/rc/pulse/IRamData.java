/*
 * Types the module's RAM as HexString getters and setters, each bound by a RamGetter or RamSetter
 * annotation to one EnumRamVariables constant. Every constant of that enum has at least one
 * accessor here. Some variables can be both read and written, others only one way. The interface
 * holds no logic, so the raw bytes pass through unchanged and callers do any decoding.
 */
package com.evnevan.device.module.izar.rc.pulse;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;

/**
 * The RAM of the PRIOS radio module; the device model implements it by a proxy that reads and
 * writes the RAM variable named in each annotation. Values are most significant byte first.
 */
public interface IRamData extends IGenericRamData<EnumRamVariables> {

  /**
   * The manufacturer has a getter but no setter, so it can be read here but never changed through
   * this interface.
   */
  @Annotations.RamGetter(EnumRamVariables.METER_MANUFACTURER)
  HexString getMeterManufacturer();

  @Annotations.RamGetter(EnumRamVariables.METER_GENERATION)
  HexString getMeterGeneration();

  /**
   * In each getter and setter pair, both annotations name the same constant. If they named
   * different ones, a value written through the setter would be read back from another RAM
   * variable.
   */
  @Annotations.RamSetter(EnumRamVariables.METER_GENERATION)
  void setMeterGeneration(HexString value);

  @Annotations.RamGetter(EnumRamVariables.METER_MEDIUM)
  HexString getMeterMedium();

  @Annotations.RamSetter(EnumRamVariables.METER_MEDIUM)
  void setMeterMedium(HexString value);

  @Annotations.RamGetter(EnumRamVariables.METER_SERIAL_NR)
  HexString getMeterSerialNr();

  @Annotations.RamSetter(EnumRamVariables.METER_SERIAL_NR)
  void setMeterSerialNr(HexString value);

  @Annotations.RamGetter(EnumRamVariables.VIF)
  HexString getVIF();

  @Annotations.RamSetter(EnumRamVariables.VIF)
  void setVIF(HexString value);

  @Annotations.RamGetter(EnumRamVariables.VALUE_A)
  HexString getValueA();

  @Annotations.RamSetter(EnumRamVariables.VALUE_A)
  void setValueA(HexString value);

  @Annotations.RamGetter(EnumRamVariables.VALUE_C)
  HexString getValueC();

  @Annotations.RamSetter(EnumRamVariables.VALUE_C)
  void setValueC(HexString value);

  @Annotations.RamGetter(EnumRamVariables.VALUE_D)
  HexString getValueD();

  @Annotations.RamSetter(EnumRamVariables.VALUE_D)
  void setValueD(HexString value);

  @Annotations.RamGetter(EnumRamVariables.CI_FIELD)
  HexString getCIField();

  @Annotations.RamSetter(EnumRamVariables.CI_FIELD)
  void setCIField(HexString value);

  /**
   * OPTIONS can only be written and OPTIONS_HISTORY can only be read, so a written option value
   * cannot be read back through OPTIONS here.
   */
  @Annotations.RamSetter(EnumRamVariables.OPTIONS)
  void setOptions(HexString value);

  @Annotations.RamGetter(EnumRamVariables.OPTIONS_HISTORY)
  HexString getOptionsHistory();

  @Annotations.RamGetter(EnumRamVariables.ALARMREQUESTRANDOMIZEREPETITION)
  HexString getAlarmRequestRandomizeRepetition();

  @Annotations.RamSetter(EnumRamVariables.ALARMREQUESTRANDOMIZEREPETITION)
  void setAlarmRequestRandomizeRepetition(HexString value);

  @Annotations.RamGetter(EnumRamVariables.ALARM_HOLD_TIME)
  HexString getAlarmHoldTime();

  @Annotations.RamSetter(EnumRamVariables.ALARM_HOLD_TIME)
  void setAlarmHoldTime(HexString value);

  @Annotations.RamGetter(EnumRamVariables.LEAK_DURATION)
  HexString getLeakDuration();

  @Annotations.RamSetter(EnumRamVariables.LEAK_DURATION)
  void setLeakDuration(HexString value);

  @Annotations.RamGetter(EnumRamVariables.LEAK_RATE)
  HexString getLeakRate();

  @Annotations.RamSetter(EnumRamVariables.LEAK_RATE)
  void setLeakRate(HexString value);

  @Annotations.RamGetter(EnumRamVariables.OVERFLOW_DURATION)
  HexString getOverflowDuration();

  @Annotations.RamSetter(EnumRamVariables.OVERFLOW_DURATION)
  void setOverflowDuration(HexString value);

  @Annotations.RamGetter(EnumRamVariables.UNDERFLOW_DURATION)
  HexString getUnderflowDuration();

  @Annotations.RamSetter(EnumRamVariables.UNDERFLOW_DURATION)
  void setUnderflowDuration(HexString value);

  @Annotations.RamGetter(EnumRamVariables.BLOCKED_DURATION)
  HexString getBlockedDuration();

  @Annotations.RamSetter(EnumRamVariables.BLOCKED_DURATION)
  void setBlockedDuration(HexString value);

  @Annotations.RamGetter(EnumRamVariables.BACKFLOW)
  HexString getBackflow();

  @Annotations.RamSetter(EnumRamVariables.BACKFLOW)
  void setBackflow(HexString value);

  /**
   * Numerator and denominator are separate variables, so changing the fraction takes both setters.
   * Writing just one leaves a mixed value in RAM.
   */
  @Annotations.RamGetter(EnumRamVariables.NUMERATOR_PI)
  HexString getNumeratorPI();

  @Annotations.RamSetter(EnumRamVariables.NUMERATOR_PI)
  void setNumeratorPI(HexString value);

  @Annotations.RamGetter(EnumRamVariables.DENOMINATOR_PI)
  HexString getDenominatorPI();

  @Annotations.RamSetter(EnumRamVariables.DENOMINATOR_PI)
  void setDenominatorPI(HexString value);

  /**
   * Date, minutes and hours are three separate variables. Setting the clock takes three setter
   * calls, and reading it back takes three getter calls.
   */
  @Annotations.RamGetter(EnumRamVariables.CURRENT_DATE)
  HexString getCurrentDate();

  @Annotations.RamSetter(EnumRamVariables.CURRENT_DATE)
  void setCurrentDate(HexString value);

  @Annotations.RamGetter(EnumRamVariables.CURRENT_TIME_MINUTES)
  HexString getCurrentTimeMinutes();

  @Annotations.RamSetter(EnumRamVariables.CURRENT_TIME_MINUTES)
  void setCurrentTimeMinutes(HexString value);

  @Annotations.RamGetter(EnumRamVariables.CURRENT_TIME_HOURS)
  HexString getCurrentTimeHours();

  @Annotations.RamSetter(EnumRamVariables.CURRENT_TIME_HOURS)
  void setCurrentTimeHours(HexString value);

  /**
   * The remaining lifetime and AL_RES_LIFE_TIME are separate variables, and each has its own
   * getter and setter.
   */
  @Annotations.RamGetter(EnumRamVariables.REMAINING_LIFETIME)
  HexString getRemainingLifetime();

  @Annotations.RamSetter(EnumRamVariables.REMAINING_LIFETIME)
  void setRemainingLifetime(HexString value);

  @Annotations.RamGetter(EnumRamVariables.AL_RES_LIFE_TIME)
  HexString getAlResLifeTime();

  @Annotations.RamSetter(EnumRamVariables.AL_RES_LIFE_TIME)
  void setAlResLifeTime(HexString value);

  @Annotations.RamGetter(EnumRamVariables.ALARM)
  HexString getAlarm();

  @Annotations.RamSetter(EnumRamVariables.ALARM)
  void setAlarm(HexString value);

  /**
   * From here through the random table, every variable is read-only. The consumption figures, the
   * correction factor, the initial cell capacity and the random table have getters only.
   */
  @Annotations.RamGetter(EnumRamVariables.AVG_SENSOR_CONSUMPTION)
  HexString getAvgSensorConsumption();

  @Annotations.RamGetter(EnumRamVariables.CONSUMPTION_OEM_STANDBY)
  HexString getConsumptionOEMStandby();

  @Annotations.RamGetter(EnumRamVariables.CONSUMPTION_OEM_NORMAL)
  HexString getConsumptionOEMNormal();

  @Annotations.RamGetter(EnumRamVariables.CONSUMPTION_OEM_LONG)
  HexString getConsumptionOEMLong();

  @Annotations.RamGetter(EnumRamVariables.INTENSITY_CORRECTION_FACTOR)
  HexString getIntensityCorrectionFactor();

  @Annotations.RamGetter(EnumRamVariables.INIT_CELL_CAPACITY)
  HexString getInitCellCapacity();

  @Annotations.RamGetter(EnumRamVariables.RANDOM_TABLE)
  HexString getRandomTable();

  /**
   * The last four variables are write-only. Config date, user password, RF key and fabrication
   * number have setters but no getters, so their RAM content cannot be read back through this
   * interface.
   */
  @Annotations.RamSetter(EnumRamVariables.CONFIG_DATE)
  void setConfigDate(HexString value);

  @Annotations.RamSetter(EnumRamVariables.USER_PASSWORD)
  void setUserPassword(HexString value);

  @Annotations.RamSetter(EnumRamVariables.RF_KEY)
  void setRFKey(HexString value);

  @Annotations.RamSetter(EnumRamVariables.FABRICATION_NUMBER)
  void setFabricationNumber(HexString value);
}
