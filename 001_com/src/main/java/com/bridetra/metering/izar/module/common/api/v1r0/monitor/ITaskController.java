package com.bridetra.metering.izar.module.common.api.v1r0.monitor;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;

/**
 * Controls a running task: progress, status, cancellation and errors.
 */
@ApiBeanMarker
public interface ITaskController extends ITaskStatus {
  // CHECKSTYLE:OFF

  /**
   * Progress interval constants.
   */
  double PROGRESS_00_PERCENT = 0.00;
  /**
   * All constants are fractions of PROGRESS_COMPLETE, within the [0.0 - 1.0] range the setProgress
   * methods take. 0.05 means five percent.
   */
  double PROGRESS_05_PERCENT = 0.05;
  double PROGRESS_10_PERCENT = 0.1;
  double PROGRESS_15_PERCENT = 0.15;
  double PROGRESS_20_PERCENT = 0.2;
  double PROGRESS_25_PERCENT = 0.25;
  double PROGRESS_30_PERCENT = 0.3;
  /**
   * The steps widen here from five to ten percent. Values such as 0.35 and 0.45 have no constant.
   */
  double PROGRESS_40_PERCENT = 0.4;
  double PROGRESS_50_PERCENT = 0.5;
  double PROGRESS_60_PERCENT = 0.6;
  double PROGRESS_70_PERCENT = 0.70;
  /**
   * Between 0.3 and 0.9, only 0.75 breaks the ten-percent spacing.
   */
  double PROGRESS_75_PERCENT = 0.75;
  double PROGRESS_80_PERCENT = 0.8;
  double PROGRESS_90_PERCENT = 0.9;
  /**
   * This is the last constant below PROGRESS_COMPLETE.
   */
  double PROGRESS_99_PERCENT = 0.99;
  /**
   * 1.0 is the upper bound of every progress argument, including the target of setProgressTimer.
   * createSubTask accepts a share up to this value but excludes 0.0.
   */
  double PROGRESS_COMPLETE = 1.0;

  // CHECKSTYLE:ON

  /**
   * Give the interface controller the possibility to pass an error message.
   *
   * @param errorMessage error message to pass to the interface
   */
  void setErrorMessage(IEnumErrorCode<?> errorMessage);

  /**
   * Mark the task as cancelled.
   */
  void setCancelled();

  /**
   * Tells, whether the task can be cancelled.
   *
   * @return Is true, if the task can be cancelled.
   */
  boolean isCancelable();

  /**
   * Sets if the task can be cancelled or not.
   *
   * @param cancelable True, if the task can be cancelled.
   */
  void setCancelable(boolean cancelable);

  /**
   * Marks the task as done.
   */
  void setDone();

  /**
   * Give the interface controller the possibility to set the progress.
   *
   * @param progress a number in an interval of [0.0 - 1.0]
   */
  void setProgress(double progress);

  /**
   * Give the interface controller the possibility to set the progress and status message.
   *
   * @param status acknowledging texts (should be 2 - 4 words) or a user message
   * @param progress a number in an interval of [0.0 - 1.0]
   */
  void setProgress(String status, double progress);

  /**
   * Give the interface controller the possibility to set the progress and status message.
   *
   * @param status acknowledging texts (should be 2 - 4 words) or a user message
   * @param progress a number in an interval of [0.0 - 1.0]
   * @param <T>      the enum type of the status
   */
  <T extends Enum<T>> void setProgress(T status, double progress);

  /**
   * Give the interface controller the possibility to set the progress.
   * The timer determines how long the way to the set progress takes, expressed in milliseconds.
   * e.g. from 20% progress to 50% in 3 seconds => setProgressTimer(0.50, 3000.0)
   * The last reached progress is assumed to be the starting progress for the timer.
   *
   * @param progress a number in an interval of [0.0 - 1.0]
   * @param milliseconds the milliseconds the timer requires.
   */
  void setProgressTimer(double progress, double milliseconds);

  /**
   * Give the interface controller the possibility to set the progress and status message.
   * The timer determines how long the way to the set progress takes, expressed in milliseconds.
   * e.g. from 20% progress to 50% in 3 seconds => setProgressTimer(status, 0.50, 3000.0)
   * The last reached progress is assumed to be the starting progress for the timer.
   *
   * @param status acknowledging texts (should be 2 - 4 words) or a user message
   * @param progress a number in an interval of [0.0 - 1.0]
   * @param milliseconds the milliseconds the timer requires.
   */
  void setProgressTimer(String status, double progress, double milliseconds);

  /**
   * Give the interface controller the possibility to update the status text.
   *
   * @param status user message
   */
  void setStatus(String status);

  /**
   * Give the interface controller the possibility to update the status text.
   *
   * @param status user message
   * @param <T>      the enum type of the status
   */
  <T extends Enum<T>> void setStatus(T status);

  /**
   * Creates a sub task controller that can be used to report the progress of a sub task to the
   * main task controller.
   *
   * @param share a number in an interval of ]0.0 - 1.0] that defines the share of the sub task
   *              within the main task
   * @return a task controller for the new sub task
   */
  ITaskController createSubTask(double share);

}
