/*
 * Holds a start time in milliseconds and a DateTimePoint, and reports the gap between them.
 * getElapsed reads the point again on every call, so its result follows whatever time that object
 * currently holds.
 */
package com.bridetra.metering.izar.module.internal.protocol.mbus;

import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;

public class ElapsedTimer
{

  private long startMillis = 0l;
  private DateTimePoint timePoint = null;
  private static String alarmDefinitionsPath = "/i18n/alarmDefinitions/alarmDefinitions";
  private static String deviceTypeDefinitionsPath = "/i18n/deviceTypeDefinitions/deviceTypeDefinitions";
  private static String generalMediaDefinitionsPath = "/i18n/generalMediaDefinitions/generalMediaDefinitions";
  private static String deviceDefinitionsPath = "/i18n/deviceDefinitions/deviceDefinitions";
  private static String mBusDimensionDefinitionsPath = "/i18n/mBusDimensionDefinitions/mBusDimensionDefinitions";
  private static String measurementsPath = "/i18n/measurements/measurements";
  private static String unitDefinitionsPath = "/i18n/unitDefinitions/unitDefinitions";
  private static String dictionaryKeysPath = "/i18n/dictionaryDefinitions/dictionaryKeys";
  private static String dictionaryContextPath = "/i18n/dictionaryContext/dictionaryContext";

  public ElapsedTimer(long millis, DateTimePoint currentPoint)
  {
    startMillis = millis;
    timePoint = currentPoint;
  }

  /**
   * Subtracts the stored start from the point's time, e.g. start 1000 and point 1500 give 500. A
   * point earlier than the start gives a negative value, and the null point left by the
   * no-argument constructor throws NullPointerException.
   */
  public final long getElapsed()
  {
    return timePoint.getTimeInMillis() - startMillis;
  }

  private ElapsedTimer()
  {
  }
}
