/*
 * Selects whether MeterNumberEncodingFormatTable.checkManufacturer treats a manufacturer as
 * SPDE-addressed always, never, or by lookup.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.spde;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumAddressEncodingMode
{
  /**
   * Looks up the trimmed, uppercased manufacturer among the registered SPDE manufacturers.
   */
  AUTO,
  ALWAYS_MNE,
  ALWAYS_MBUS
}
