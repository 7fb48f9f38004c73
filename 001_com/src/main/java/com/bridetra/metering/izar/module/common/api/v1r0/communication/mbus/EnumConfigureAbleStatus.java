package com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.Comparator;

@ApiBeanMarker
public enum EnumConfigureAbleStatus {

  /** Configureable */
  Y,
  /** Not configureable */
  N,
  /** State unknown */
  U;

  /**
   * @param code
   * @return EnumConfigureAbleStatus {@link #U} if code value can not be found
   */
  public static EnumConfigureAbleStatus getFromCode(final String code) {
    // The name match is case-sensitive, so a null, unknown or lower-case code yields U.
    EnumConfigureAbleStatus result = EnumConfigureAbleStatus.U;
    for (final EnumConfigureAbleStatus status : EnumConfigureAbleStatus.values()) {
      if (status.name().equals(code)) {
        result = status;
        break;
      }
    }

    return result;
  }

  @ApiBeanMarker
  public final static class ComparatorEnumConfigureAbleStatus
          implements Comparator<EnumConfigureAbleStatus> {

    /*
     * Order: Y first, then U, then N; only equal for the same value
     */
    @Override
    public final int compare(final EnumConfigureAbleStatus configAble1,
                             final EnumConfigureAbleStatus configAble2) {
      // An identity check is enough because enum constants are singletons; it also makes two nulls
      // equal.
      if (configAble1 == configAble2) { // utilize matching Enum objects
        return 0;
      }

      // Gives Y < U < N: Y sorts before anything else, and U sorts only before N. All other
      // unequal pairs return 1.
      if ((configAble1 == EnumConfigureAbleStatus.Y)
              || ((configAble1 == EnumConfigureAbleStatus.U)
                      && (configAble2 == EnumConfigureAbleStatus.N))) {
        return -1;
      }

      return 1;
    }
  }
}
