package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Exception indicating that a login failed
 */
@ApiBeanMarker
public class LoginFailedException extends Exception {

  /**
   * Fixed so serialized forms stay compatible; only the implicit constructor exists, so no message
   * or cause is carried.
   */
  private static final long serialVersionUID = 3852120018139688832L;

}
