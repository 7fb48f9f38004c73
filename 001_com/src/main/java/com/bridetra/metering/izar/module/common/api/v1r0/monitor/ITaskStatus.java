package com.bridetra.metering.izar.module.common.api.v1r0.monitor;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;

/**
 * A TaskController offers the possibility to monitor a running task.
 */
@ApiBeanMarker
public interface ITaskStatus {

  /**
   * Register a change listener.
   *
   * @param changeListener a change listener
   */
  void addListener(ITaskChangeListener changeListener);

  /**
   * Tells, whether the task has been cancelled.
   *
   * @return Is true, if the task has been cancelled.
   */
  boolean isCancelled();

  /**
   * Indicates, if a task finished with an error.
   * The error message is get by {@link #getErrorMessage()}.
   *
   * @return Is true, if task ran with an error.
   */
  boolean isError();

  /**
   * Tells, whether there was a termination signal to stop the task.
   *
   * @return the interrupt status of the running task
   */
  boolean isInterrupted();

  /**
   * Tells, whether the task finished successfully.
   *
   * @return Is true, if the task has successfully finished.
   */
  boolean isDone();

  /**
   * Get the progress of the task.
   *
   * @return the progress of the task between 0.0 and 1.0
   */
  double getProgress();

  /**
   * Get the status of the task.
   *
   * @return the status message
   */
  String getStatus();

  /**
   * Gives the calling interface controller the possibility to fetch the error message.
   *
   * @return error message if task ran with error
   */
  IEnumErrorCode<?> getErrorMessage();

  /**
   * Deregister a change listener.
   *
   * @param changeListener a change listener
   */
  void removeListener(ITaskChangeListener changeListener);
}
