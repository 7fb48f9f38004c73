/*
 * RTS line settings, each paired with a code string for toLuaString. Declaration order does not
 * follow the codes: HANDSHAKE ("2") comes before SET ("1").
 */
package com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumRTS {
  /** keep {@link #toLuaString()} in sync */
  RESET("0"), HANDSHAKE("2"), SET("1"), TOGGLE("3");

  /**
   * Only constant names match, case-insensitively, so "toggle" gives TOGGLE while "3", null or
   * unknown text fall back to RESET.
   */
  public static EnumRTS getFromCode(final String code) {
    EnumRTS result = EnumRTS.RESET;
    for (final EnumRTS enumValue : EnumRTS.values()) {
      if (enumValue.name().equalsIgnoreCase(code)) {
        result = enumValue;
        break;
      }
    }
    return result;
  }

  private final String luaString;

  private EnumRTS(final String luaString) {
    this.luaString = luaString;
  }

  /**
   * @return Representation in LUA format
   */
  public final String toLuaString() {
    return this.luaString;
  }

}
