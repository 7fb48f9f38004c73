/*
 * Gives typed HexString access to the test device's three RAM variables. Each getter and setter is
 * marked with the EnumRamVariables entry it reads or writes. The byte-level writeRam and
 * getRamVariableOffset that the operations call come from IGenericRamData.
 */
package com.evnevan.device.module.test;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;

/**
 * The RAM of the test device; the device model implements it by a proxy.
 */
public interface IRamData extends IGenericRamData<EnumRamVariables> {

  @Annotations.RamGetter(EnumRamVariables.VOLUME)
  HexString getVolume();

  @Annotations.RamSetter(EnumRamVariables.VOLUME)
  void setVolume(HexString value);

  @Annotations.RamGetter(EnumRamVariables.DUE_DATE)
  HexString getDueDate();

  @Annotations.RamSetter(EnumRamVariables.DUE_DATE)
  void setDueDate(HexString value);

  @Annotations.RamGetter(EnumRamVariables.HOLD_TIME)
  HexString getHoldTime();

  @Annotations.RamSetter(EnumRamVariables.HOLD_TIME)
  void setHoldTime(HexString value);
}
