/*
 * Converts the meter count and due date between raw values and RAM variables of the injected
 * IRamData. Getters decode the stored HexString; setters encode into a fresh zero buffer and store
 * it. The meter count also has its own validator.
 */
package com.evnevan.device.module.test;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;

/**
 * Raw values of the test device: the meter count (BCD-free 4 byte counter) and the due date (type G).
 */
public final class SimpleRawValues {

  /**
   * Eight decimal nines, the upper bound used by validateMeterCount.
   */
  private static final long MAX_METER_COUNT = 99999999L;

  @Annotations.DeviceInject
  private IRamData ramData;

  @Annotations.RawGetter(EnumParameters.METER_COUNT)
  public Long getMeterCount() {
    return ramData.getVolume().getTypeC(false);
  }

  @Annotations.RawSetter(EnumParameters.METER_COUNT)
  public void setMeterCount(final Long value) {
    // Four bytes, the same width that ResetCountersAndLogsOperation zeroes for VOLUME.
    final HexString hex = new HexString(new byte[4]);
    hex.setTypeC(value, false);
    ramData.setVolume(hex);
  }

  @Annotations.RawValidator(EnumParameters.METER_COUNT)
  public EnumParameterErrorMessage validateMeterCount(final Long value) {
    // Returns null inside the range: 0 and 99999999 pass, while -1 and 100000000 give
    // VALUE_OUT_OF_RANGE.
    return value < 0 || value > MAX_METER_COUNT ? EnumParameterErrorMessage.VALUE_OUT_OF_RANGE : null;
  }

  @Annotations.RawGetter(EnumParameters.DUE_DATE)
  public DatePoint getDueDate() {
    return ramData.getDueDate().getTypeG(false);
  }

  @Annotations.RawSetter(EnumParameters.DUE_DATE)
  public void setDueDate(final DatePoint value) {
    // The due date occupies two bytes, filled by setTypeG.
    final HexString hex = new HexString(new byte[2]);
    hex.setTypeG(value, false);
    ramData.setDueDate(hex);
  }
}
