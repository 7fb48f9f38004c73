package com.bridetra.metering.izar.module.common.api.v1r0.monitor;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Runtime exception signalling that a task failed.
 */
@ApiBeanMarker
public class TaskException extends RuntimeException {
  /**
   * A fixed UID keeps serialized instances readable. Changing it breaks deserialization of stored
   * ones.
   */
  private static final long serialVersionUID = 577916723770886114L;

  /**
   * @param message the detail message
   */
  public TaskException(String message) {
    super(message);
  }
}
