package com.evnevan.device.module.test;

import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;

/**
 * RAM variables of the test device module by the names of their RAM positions in the model.
 */
public enum EnumRamVariables implements IEnumParameters {
  VOLUME("Volume"),
  DUE_DATE("Due date"),
  HOLD_TIME("Hold time");

  private final String uniqueId;

  EnumRamVariables(final String uniqueId) {
    this.uniqueId = uniqueId;
  }

  @Override
  public String getUniqueId() {
    return uniqueId;
  }
}
