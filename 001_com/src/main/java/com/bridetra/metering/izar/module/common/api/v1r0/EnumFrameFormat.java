package com.bridetra.metering.izar.module.common.api.v1r0;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * <p>
 * <b>Description.</b> Enumeration to describe the MBus frame Format.
 * <p>
 */
@ApiBeanMarker
public enum EnumFrameFormat {

  /**
   * The frame format is set to automatically detect one of the frame formats.
   */
  AUTO,

  /**
   * The frame format shall be considered as unknown.
   */
  UNKNOWN,

  /**
   * MBus frame Format A.
   */
  A,

  /**
   * MBus frame Format B.
   */
  B

}
