/*
 * Maps the alarm hold time parameter to the one-byte HOLD_TIME RAM variable of the injected
 * IRamData. Reads decode with getTypeC; writes range-check the value before encoding it.
 */
package com.evnevan.device.module.test.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterValidationException;
import com.evnevan.device.module.test.Annotations;
import com.evnevan.device.module.test.EnumParameters;
import com.evnevan.device.module.test.IRamData;

/**
 * Context of the alarm hold time: one byte of days.
 */
public final class ContextHoldTime {

  /**
   * 255 days, the largest value one byte holds.
   */
  private static final long MAX_DAYS = 0xFF;

  @Annotations.DeviceInject
  private IRamData ramData;

  @Annotations.RawGetter(EnumParameters.ALARM_HOLD_TIME)
  public Long getRawValue() {
    return ramData.getHoldTime().getTypeC(false);
  }

  @Annotations.RawSetter(EnumParameters.ALARM_HOLD_TIME)
  public void setRawValue(final Long days) throws ParameterValidationException {
    // The check sits in the setter rather than in a separate validator. For example, -1 or 256
    // throw before RAM is touched, while 0 and 255 are stored.
    if (days < 0 || days > MAX_DAYS) {
      throw new ParameterValidationException(EnumParameterErrorMessage.VALUE_OUT_OF_RANGE, days);
    }
    final HexString hex = new HexString(new byte[1]);
    hex.setTypeC(days, false);
    ramData.setHoldTime(hex);
  }
}
