package com.bridetra.metering.izar.module.common.api.v1r0;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Only WITH and WITHOUT state whether a checksum is present.
 */
@ApiBeanMarker
public enum EnumCrcMode {

  /**
   * The crc mode is set to automatically detect one of modes with or
   * without CRC.
   */
  AUTO,

  /**
   * The CRC mode shall be considered as unknown.
   */
  UNKNOWN,

  /**
   * The telegram has a checksum.
   */
  WITH,

  /**
   * The telegram has no checksum.
   */
  WITHOUT

}
