package com.bridetra.metering.izar.module.common.api.v1r0.monitor;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;

/**
 * An ITaskChangeListener listens to changes of the TaskController attributes.
 */
@ApiBeanMarker
public interface ITaskChangeListener {

  /**
   * The method will be called so the calling class is able to react on task changes.
   *
   * @param taskStatus the status of the task
   */
  void statusChanged(String taskStatus);

  /**
   * The method will be called so the calling class is able to react on task changes.
   *
   * @param progress the progress of the task between 0.0 and 1.0
   */
  void progressChanged(double progress);

  /**
   * The method will be called so the calling class is able to react on task changes.
   *
   * @param cancelable Indicates, if the task can be cancelled.
   */
  void cancelableChanged(boolean cancelable);

  /**
   * The method will be called so the calling class is able to react on task changes.
   *
   * @param errorMessage error message if the task failed
   */
  void errorSet(IEnumErrorCode<?> errorMessage);

  /**
   * The method will be called so the calling class is able to react on task changes.
   */
  void doneSet();

  /**
   * The method will be called so the calling class is able to react on task changes.
   */
  void cancelledSet();

}
