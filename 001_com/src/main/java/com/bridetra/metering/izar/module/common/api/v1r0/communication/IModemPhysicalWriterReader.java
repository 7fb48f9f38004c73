/*
 * Extends the physical writer-reader with modem line access: setting DTR, querying DCD and RI, and
 * one EnumStopOnSignalMode per signal that is read and set separately for DCD and RI.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public interface IModemPhysicalWriterReader extends IPhysicalWriterReader {

  void setDtr(boolean status);

  public boolean isDcd();
  
  public boolean isRi();

  public EnumStopOnSignalMode getStopReadingOnDcd();
  
  public EnumStopOnSignalMode getStopReadingOnRi();
  
  public void setStopReadingOnDcd(EnumStopOnSignalMode stopReadingOn);
  
  public void setStopReadingOnRi(EnumStopOnSignalMode stopReadingOn);
}
