/*
 * Parity choices whose Lua form is the lower-case name, for example EVEN gives "even".
 */
package com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.Locale;

@ApiBeanMarker
public enum EnumParity {

  /** keep {@link #toLuaString()} in sync */
  NONE, EVEN, ODD;

  /**
   * Case-insensitive name lookup; null or unknown input yields NONE.
   */
  public static EnumParity getFromCode(String enumValue) {
    EnumParity result = NONE;
    for (final EnumParity enumi : EnumParity.values()) {
      if (enumi.name().equalsIgnoreCase(enumValue)) {
        result = enumi;
        break;
      }
    }
    return result;
  }

  public final String toLuaString() {
    // Locale.ENGLISH keeps the lower-casing independent of the default locale.
    return this.name().toLowerCase(Locale.ENGLISH);
  }

}
