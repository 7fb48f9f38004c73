package com.bridetra.metering.izar.module.common.api.v1r0;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * <p>
 * <b>Description.</b> Enumeration to describe the generic protocol of a telegram.
 * <p>
 *
 *
 */
@ApiBeanMarker
public enum EnumTelegramType {

  /**
   * getFromCode accepts exactly these constant names, so renaming a constant changes which codes
   * resolve.
   */
  UNKNOWN,
  PRIOS_SHORT,
  PRIOS_STANDARD,
  PRIOS_LONG,
  PRIOS_SCR,

  REAL_DATA,
  REAL_DATA_ALARM,

  MBUS_NO_TPL,
  OPEN_METERING_SHORT,
  OPEN_METERING_LONG,
  OPEN_METERING_ERROR,
  OPEN_METERING_ALARM,
  OPEN_METERING_OTHER,
  OPEN_METERING_TO_METER,

  SECURITY_INFORMATION_TRANSFER,

  MBUS,
  MBUS_ACK,
  MBUS_COMPACT_FRAME,
  MBUS_FORMAT_FRAME,
  MBUS_SHORT_FRAME,
  MBUS_LONG_FRAME,
  MBUS_LONG_LONG_FRAME,

  /** Manufacturer specific telegram. */
  MAN_SPECIAL,
  /** Manually created telegram. */
  MANUAL,

  HYGROUP_IRDA,

  HYGROUP_IRDA_SETUP,

  PRIOS_IRDA,
  PRIOS_IRDA_DATA,
  PRIOS_IRDA_ACK,
  PRIOS_IRDA_ERROR_LOGIN,
  PRIOS_IRDA_ERROR_RESERVED,
  PRIOS_IRDA_ERROR_UNDEFINED,
  PRIOS_IRDA_STANDARD_REPLY_A,
  PRIOS_IRDA_STANDARD_REPLY_B,
  PRIOS_IRDA_ERROR0,
  PRIOS_IRDA_ERROR1,
  PRIOS_IRDA_ERROR2,
  PRIOS_IRDA_SETUP,

  BTREC,
  BTREC_FIRMWARE,

  MIOTY,

  LORA,

  NBIOT

  ;

  private static final Map<String, EnumTelegramType> LOOKUP_CODE = new HashMap<>();

  static {
    for (final EnumTelegramType telegramType : EnumTelegramType.values()) {
      // Keys are name() values, so lookups are case-sensitive.
      LOOKUP_CODE.put(telegramType.name(), telegramType);
    }
  }

  /**
   * Returns the type for specified code.
   *
   * @param pCode
   * The code.
   * @return The type, or {@link #UNKNOWN} if the code is not known.
   */
  public static EnumTelegramType getFromCode(final String pCode) {
    // A null or unrecognised code yields UNKNOWN, never null.
    EnumTelegramType result = LOOKUP_CODE.get(pCode);

    if (result == null) {
      result = EnumTelegramType.UNKNOWN;
    }

    return result;
  }

  /**
   * Utility to check if a specified telegram type is a <i>OMS</i> or <i>RealData</i> type
   * or not.
   *
   * @param pTelegramType
   * The telegram type to verify. Must not be <code>null</code>.
   * @return If the type is <i>OMS</i> or <i>RealData</i> or not.
   */
  public static boolean isOmsOrRealData(final EnumTelegramType pTelegramType) {
    return ((pTelegramType == EnumTelegramType.OPEN_METERING_SHORT)
        || (pTelegramType == EnumTelegramType.OPEN_METERING_LONG)
        || (pTelegramType == EnumTelegramType.OPEN_METERING_ERROR)
        || (pTelegramType == EnumTelegramType.OPEN_METERING_ALARM)
        || (pTelegramType == EnumTelegramType.REAL_DATA)
        || (pTelegramType == EnumTelegramType.REAL_DATA_ALARM));
  }

  /**
   * Utility to check if a specified telegram type is a <i>PRIOS</i> type or not.
   *
   * @param pTelegramType
   * The telegram type to verify. Must not be <code>null</code>.
   * @return If the type is a <i>PRIOS</i> type or not.
   */
  public static boolean isPrios(final EnumTelegramType pTelegramType) {
    // PRIOS_SCR and the PRIOS_IRDA types do not count here; PRIOS_SCR has its own check.
    return ((pTelegramType == EnumTelegramType.PRIOS_SHORT)
        || (pTelegramType == EnumTelegramType.PRIOS_STANDARD)
        || (pTelegramType == EnumTelegramType.PRIOS_LONG));
  }

  /**
   * Utility to check if a specified telegram type is a <i>PRIOS SCR</i> type or not.
   *
   * @param pTelegramType
   * The telegram type to verify. Must not be <code>null</code>.
   * @return If the type is a <i>PRIOS SCR</i> type or not.
   */
  public static boolean isPriosScr(final EnumTelegramType pTelegramType) {
    return (pTelegramType == EnumTelegramType.PRIOS_SCR);
  }
}
