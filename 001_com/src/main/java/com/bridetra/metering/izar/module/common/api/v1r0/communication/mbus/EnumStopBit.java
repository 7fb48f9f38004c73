/*
 * Stop-bit settings, each paired with a Lua code that is not the bit count: ONE is "0", ONE_FIVE
 * "1", TWO "2".
 */
package com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumStopBit {

  /** keep {@link #toLuaString()} in sync */
  ONE("0"), ONE_FIVE("1"), TWO("2");

  /**
   * Input must be a constant name such as "one_five" (any case); "1.5", null or unknown text yield
   * ONE.
   */
  public static EnumStopBit getFromCode(String enumValue) {
    EnumStopBit result = ONE;
    for (final EnumStopBit enumi : EnumStopBit.values()) {
      if (enumi.name().equalsIgnoreCase(enumValue)) {
        result = enumi;
        break;
      }
    }
    return result;
  }

  private final String luaString;

  /**
   * @return Representation in LUA format
   */
  public final String toLuaString() {
    return this.luaString;
  }

  private EnumStopBit(final String luaString) {
    this.luaString = luaString;
  }

}
