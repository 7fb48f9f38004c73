package com.evnevan.device.module.izar.rc.pulse;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;

/**
 *  Getter and Setter for all raw values from the menu model.
 */
public final class SimpleRawValues {

  @Annotations.DeviceInject
  private IRamData ramData;

  /**
   * Get value for the Menu description {@link EnumParameters#ALARM_HOLD_TIME}.
   * 
   * @return the alarm hold time
   */
  @Annotations.RawGetter(EnumParameters.ALARM_HOLD_TIME)
  public final Long getAlarmHoldTime() {

    HexString alarmHoldTimeHex = this.ramData.getAlarmHoldTime();
    // This decodes with the same false flag that setAlarmHoldTime passes to setTypeC, so both
    // directions use one format.
    return alarmHoldTimeHex.getTypeC(false).longValue();
  }

  /**
   * Get value for the Menu description
   * {@link EnumParameters#BLOCKED_DURATION}.
   * 
   * @return the blocked duration.
   */
  @Annotations.RawGetter(EnumParameters.BLOCKED_DURATION)
  public final Long getBlockedDuration() {

    HexString blockedDurationHex = this.ramData.getBlockedDuration();
    return blockedDurationHex.getTypeC(false).longValue();
  }

  /**
   * Get value for the Menu description {@link EnumParameters#CURRENT_DATE}.
   * 
   * @return the date
   */
  @Annotations.RawGetter(EnumParameters.CURRENT_DATE)
  public final DatePoint getCurrentDate() {

    HexString currentDate = this.ramData.getCurrentDate();
    return currentDate.getTypeG(false);
  }

  /**
   * Get value for the Menu description {@link EnumParameters#CURRENT_TIME}.
   * 
   * @return the time
   */
  @Annotations.RawGetter(EnumParameters.CURRENT_TIME)
  public final TimePoint getCurrentTime() {

    HexString currentTimeMinutes = this.ramData.getCurrentTimeMinutes();
    HexString currentTimeHours = this.ramData.getCurrentTimeHours();
    // Hours and minutes are kept in two separate RAM fields and combined here, hours first.
    return new TimePoint(currentTimeHours.getTypeB(false).intValue(), 
        currentTimeMinutes.getTypeB(false).intValue());
  }

  @Annotations.RawGetter(EnumParameters.HISTORY)
  public final Boolean getHistory() {
    /* The history option is not read from the RAM data. */
    HexString options = new HexString(new int[] { 0 });
    // The result is whatever getTypeD yields for a single zero byte, so it never depends on device
    // state.
    return options.getTypeD();
  }

  /**
   * Get value for the Menu description {@link EnumParameters#LEAK_DURATION}.
   * 
   * @return the leak duration
   */
  @Annotations.RawGetter(EnumParameters.LEAK_DURATION)
  public final Long getLeakDuration() {

    return this.ramData.getLeakDuration().getTypeC(false).longValue();
  }

  /**
   * Get value for the Menu description {@link EnumParameters#LEAK_RATE}.
   * 
   * @return the leak rate
   */
  @Annotations.RawGetter(EnumParameters.LEAK_RATE)
  public final Long getLeakRate() {

    return this.ramData.getLeakRate().getTypeC(false).longValue();
  }

  /**
   * Get value for the Menu description {@link EnumParameters#METER_COUNT}.
   * 
   * @return the meter count
   */
  @Annotations.RawGetter(EnumParameters.METER_COUNT)
  public final Long getMeterCount() {

    return this.ramData.getValueA().getTypeC(false).longValue();
  }

  @Annotations.RawGetter(EnumParameters.METER_SERIAL_NUMBER)
  public final String getMeterSerialNumber() {
    
    return (this.ramData.getMeterSerialNr().toString());
  }

  /**
   * Get value for the Menu description
   * {@link EnumParameters#OVERFLOW_DURATION}.
   * 
   * @return the overflow duration
   */
  @Annotations.RawGetter(EnumParameters.OVERFLOW_DURATION)
  public final Long getOverflowDuration() {

    return this.ramData.getOverflowDuration().getTypeC(false).longValue();
  }

  /**
   * Get value for the Menu description
   * {@link EnumParameters#UNDERFLOW_DURATION}.
   * 
   * @return the underflow duration.
   */
  @Annotations.RawGetter(EnumParameters.UNDERFLOW_DURATION)
  public final Long getUnderflowDuration() {

    return this.ramData.getUnderflowDuration().getTypeC(false).longValue();
  }

  /**
   * Set value for the Menu description {@link EnumParameters#ALARM_HOLD_TIME}.
   * 
   * @param value 
   *          the alarm hold time
   */
  @Annotations.RawSetter(EnumParameters.ALARM_HOLD_TIME)
  public final void setAlarmHoldTime(final Long value) {

    // The value goes into a two-byte buffer. validateAlarmHoldTime bounds it to 0..5475.
    HexString valueHex = new HexString(new byte[2]);
    valueHex.setTypeC(value, false);
    this.ramData.setAlarmHoldTime(valueHex);
  }

  /**
   * Set value for the Menu description
   * {@link EnumParameters#BLOCKED_DURATION}.
   * 
   * @param value 
   *          the blocked duration.
   */
  @Annotations.RawSetter(EnumParameters.BLOCKED_DURATION)
  public final void setBlockedDuration(final Long value) {

    HexString valueHex = new HexString(new byte[2]);
    valueHex.setTypeC(value, false);
    this.ramData.setBlockedDuration(valueHex);
  }

  @Annotations.RawSetter(EnumParameters.CURRENT_DATE)
  public final void setCurrentDate(final DatePoint datePoint) {

    // The date is encoded into two bytes with the same false flag that getCurrentDate uses when
    // decoding.
    HexString currentDate = new HexString(new byte[2]);
    currentDate.setTypeG(datePoint, false);
    this.ramData.setCurrentDate(currentDate);
  }

  /**
   * Set value for the Menu description {@link EnumParameters#CURRENT_TIME}.
   * 
   * @param timePoint
   *          the new time
   */
  @Annotations.RawSetter(EnumParameters.CURRENT_TIME)
  public final void setCurrentTime(TimePoint timePoint) {

    // Each part gets its own one-byte buffer. Hours are written to RAM before minutes.
    HexString currentTimeMinutes = new HexString(new byte[1]);
    HexString currentTimeHours = new HexString(new byte[1]);
    currentTimeHours.setTypeB(Long.valueOf(timePoint.getHour()));
    currentTimeMinutes.setTypeB(Long.valueOf(timePoint.getMinute()));
    this.ramData.setCurrentTimeHours(currentTimeHours);
    this.ramData.setCurrentTimeMinutes(currentTimeMinutes);
  }

  /**
   * Set value for the Menu description {@link EnumParameters#HISTORY}.
   * 
   * @param value the history value
   */
  @Annotations.RawSetter(EnumParameters.HISTORY)
  public final void setHistory(Boolean value) {

    // Only the type D flag comes from value. The rest of the written options byte comes from the
    // zero start value.
    HexString options = new HexString(new int[] { 0 });
    options.setTypeD(value);
    this.ramData.setOptions(options);
  }

  /**
   * Set value for the Menu description {@link EnumParameters#LEAK_DURATION}.
   * 
   * @param value 
   *          the leak duration
   */
  @Annotations.RawSetter(EnumParameters.LEAK_DURATION)
  public final void setLeakDuration(final Long value) {

    // Only the one-byte length of this buffer is relied on, since setTypeC then writes value into
    // it. validateLeakDuration bounds the value to 0..255.
    HexString valueHex = new HexString(new byte[] { value.byteValue() });
    valueHex.setTypeC(value, false);
    this.ramData.setLeakDuration(valueHex);
  }

  /**
   * Set value for the Menu description {@link EnumParameters#LEAK_RATE}.
   * 
   * @param value 
   *          the leak rate
   */
  @Annotations.RawSetter(EnumParameters.LEAK_RATE)
  public final void setLeakRate(final Long value) {

    // The one-byte buffer is filled the same way as in setLeakDuration. The validator bounds the
    // value to 0..255.
    HexString valueHex = new HexString(new byte[] { value.byteValue() });
    valueHex.setTypeC(value, false);
    this.ramData.setLeakRate(valueHex);
  }

  /**
   * Set value for the Menu description {@link EnumParameters#METER_COUNT}.
   * 
   * @param value 
   *          the meter count
   */
  @Annotations.RawSetter(EnumParameters.METER_COUNT)
  public final void setMeterCount(final Long value) {
    
    // The buffer is the HexString currently held for value A, so its length comes from RAM rather
    // than from a new array.
    HexString currentValue = this.ramData.getValueA();
    currentValue.setTypeC(value, false);
    this.ramData.setValueA(currentValue);
  }

  @Annotations.RawSetter(EnumParameters.METER_SERIAL_NUMBER)
  public final void setMeterSerialNumber(String value) {
    
    // The string becomes a HexString of length 4. validateMeterSerialNumber accepts only strings
    // of exactly 8 characters.
    this.ramData.setMeterSerialNr(new HexString(value, 4));
  }

  /**
   * Set value for the Menu description
   * {@link EnumParameters#OVERFLOW_DURATION}.
   * 
   * @param value 
   *          the overflow duration
   */
  @Annotations.RawSetter(EnumParameters.OVERFLOW_DURATION)
  public final void setOverflowDuration(final Long value) {

    // The buffer is one byte. validateOverflowDuration bounds the value to 0..255.
    HexString valueHex = new HexString(new byte[1]);
    valueHex.setTypeC(value);
    this.ramData.setOverflowDuration(valueHex);
  }

  /**
   * Set value for the Menu description
   * {@link EnumParameters#UNDERFLOW_DURATION}.
   * 
   * @param value 
   *          the underflow duration
   */
  @Annotations.RawSetter(EnumParameters.UNDERFLOW_DURATION)
  public final void setUnderflowDuration(final Long value) {

    // The buffer is two bytes. The validator allows 0..65535, the range of two unsigned bytes.
    HexString valueHex = new HexString(new byte[2]);
    valueHex.setTypeC(value, false);
    this.ramData.setUnderflowDuration(valueHex);
  }

  // -------- Validation -----------

  /**
   * Validates the {@link EnumParameters#ALARM_HOLD_TIME} value.
   * 
   * @param value 
   *          the alarm hold time value
   * @return error message
   */
  @Annotations.RawValidator(EnumParameters.ALARM_HOLD_TIME)
  public final EnumParameterErrorMessage validateAlarmHoldTime(final Long value) {

    // A null value throws NullPointerException when unboxed in the comparison. Of all the
    // validators, only validateMeterCount tests for null.
    EnumParameterErrorMessage result = null;
    /* Range 0 .. 5475 */
    if (value > 5475L || value < 0L) {
      result = EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
    }
    return result;
  }

  /**
   * Validates the {@link EnumParameters#BLOCKED_DURATION} value.
   * 
   * @param value 
   *          the blocked duration value
   * @return error message
   */
  @Annotations.RawValidator(EnumParameters.BLOCKED_DURATION)
  public final EnumParameterErrorMessage validateBlockedDuration(final Long value) {

    EnumParameterErrorMessage result = null;

    // Both bounds are inclusive. 65535 is the largest value that two unsigned bytes can hold.
    if (value < 0L || value > 65535L) {
      result = EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
    }
    return result;
  }

  /**
   * Validates the {@link EnumParameters#LEAK_DURATION} value.
   * 
   * @param value
   *          leak duration value
   * @return error message
   */
  @Annotations.RawValidator(EnumParameters.LEAK_DURATION)
  public final EnumParameterErrorMessage validateLeakDuration(final Long value) {

    EnumParameterErrorMessage result = null;

    // The range 0..255 fits the one-byte buffer used by setLeakDuration.
    if ((value < 0L) || (value > 255L)) {
      result = EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
    }
    return result;
  }

  /**
   * Validates the {@link EnumParameters#LEAK_RATE} value.
   * 
   * @param value 
   *          leak rate value
   * @return error message
   */
  @Annotations.RawValidator(EnumParameters.LEAK_RATE)
  public final EnumParameterErrorMessage validateLeakRate(final Long value) {

    EnumParameterErrorMessage result = null;

    if ((value < 0L) || (value > 255L)) {
      result = EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
    }
    return result;
  }

  /**
   * Validates the {@link EnumParameters#METER_COUNT} value.
   * 
   * @param value 
   *          the meter count value
   * @return error message
   */
  @Annotations.RawValidator(EnumParameters.METER_COUNT)
  public final EnumParameterErrorMessage validateMeterCount(final Long value) {

    EnumParameterErrorMessage result = null;

    // Null is reported as VALUE_EMPTY before any range check. The upper bound 999999999 allows at
    // most nine digits.
    if (value == null) {
      result = EnumParameterErrorMessage.VALUE_EMPTY;
    } else if (value < 0L || value > 999999999L) {
      result = EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
    }
    return result;
  }

  @Annotations.RawValidator(EnumParameters.METER_SERIAL_NUMBER)
  public final EnumParameterErrorMessage validateMeterSerialNumber(final String value) {

    EnumParameterErrorMessage result = null;
    // Only the length is checked, not the characters. A null value throws NullPointerException.
    if (value.length() != 8) {
      result = EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
    }
    return result;

  }

  /**
   * Validates the {@link EnumParameters#OVERFLOW_DURATION} value.
   * 
   * @param value 
   *          the overflow duration value
   * @return error message
   */
  @Annotations.RawValidator(EnumParameters.OVERFLOW_DURATION)
  public final EnumParameterErrorMessage validateOverflowDuration(final Long value) {

    EnumParameterErrorMessage result = null;
    /* Range: 0.. 255 */
    if (value > 255L || value < 0L) {
      result = EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
    }
    return result;
  }

  /**
   * Validates the {@link EnumParameters#UNDERFLOW_DURATION} value.
   * 
   * @param value 
   *          the underflow duration value
   * @return error message
   */
  @Annotations.RawValidator(EnumParameters.UNDERFLOW_DURATION)
  public final EnumParameterErrorMessage validateUnderflowDuration(final Long value) {

    EnumParameterErrorMessage result = null;
    /* Range 0 .. 65535 */
    if ((value > 65535L) || (value < 0L)) {
      result = EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
    }
    return result;
  }
}
