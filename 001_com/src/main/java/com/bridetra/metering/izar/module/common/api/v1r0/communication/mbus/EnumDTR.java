/*
 * DTR line settings, each paired with the code string that toLuaString returns; getFromCode maps a
 * constant name back to its value.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumDTR {
  /** keep {@link #toLuaString()} in sync */
  RESET("0"), HANDSHAKE("2"), SET("1");

  /**
   * Compares names case-insensitively, so "set" gives SET; null or unknown input falls back to
   * RESET, and getFromCode("1") also gives RESET because the Lua codes are not matched.
   */
  public static EnumDTR getFromCode(final String code) {
    EnumDTR result = RESET;
    for (final EnumDTR enumValue : EnumDTR.values()) {
      if (enumValue.name().equalsIgnoreCase(code)) {
        result = enumValue;
        break;
      }
    }
    return result;
  }

  private final String luaString;

  private EnumDTR(final String luaString) {
    this.luaString = luaString;
  }

  /**
   * @return Representation in LUA format
   */
  public final String toLuaString() {
    return this.luaString;
  }

}
