package com.evnevan.device.module.test;

import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;

/**
 * Parameters of the test device module by their unique id "GROUP.NAME".
 */
public enum EnumParameters implements IEnumParameters {
  METER_COUNT("MEASUREMENT.VOLUME"),
  DUE_DATE("DUE_DATE.DATE_1"),
  ALARM_HOLD_TIME("ALARM.HOLD_TIME");

  private final String uniqueId;

  EnumParameters(final String uniqueId) {
    this.uniqueId = uniqueId;
  }

  @Override
  public String getUniqueId() {
    return uniqueId;
  }
}
