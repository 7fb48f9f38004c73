package com.bridetra.metering.izar.module.config.basic.impl.converter;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskChangeListener;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The task controller used when a caller of an operation gives none. It keeps the state of the task
 * and tells its listeners about changes. A sub task covers a share of the progress of its parent and
 * is cancelled with it.
 */
public class DefaultOperationListener implements ITaskController {

    private final List<ITaskChangeListener> listeners = new CopyOnWriteArrayList<>();

    private final DefaultOperationListener parent;

    private final double parentStart;

    private final double parentShare;

    private volatile double progress;

    private volatile String status;

    private volatile IEnumErrorCode<?> errorMessage;

    private volatile boolean cancelable;

    private volatile boolean cancelled;

    private volatile boolean done;

    public DefaultOperationListener() {
        this(null, 0, 1);
    }

    private DefaultOperationListener(final DefaultOperationListener parent, final double parentStart, final double parentShare) {
        this.parent = parent;
        this.parentStart = parentStart;
        this.parentShare = parentShare;
    }

    @Override
    public void addListener(final ITaskChangeListener changeListener) {
        listeners.add(changeListener);
    }

    @Override
    public void removeListener(final ITaskChangeListener changeListener) {
        listeners.remove(changeListener);
    }

    @Override
    public boolean isCancelled() {
        return cancelled || (parent != null && parent.isCancelled());
    }

    @Override
    public boolean isError() {
        return errorMessage != null;
    }

    /**
     * A cancelled task is told to stop.
     */
    @Override
    public boolean isInterrupted() {
        return isCancelled();
    }

    /**
     * @return <code>true</code> if the task was set done without an error.
     */
    @Override
    public boolean isDone() {
        return done && !isError();
    }

    @Override
    public double getProgress() {
        return progress;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public IEnumErrorCode<?> getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setErrorMessage(final IEnumErrorCode<?> errorMessage) {
        this.errorMessage = errorMessage;
        for (final ITaskChangeListener listener : listeners) {
            listener.errorSet(errorMessage);
        }
    }

    @Override
    public void setCancelled() {
        cancelled = true;
        for (final ITaskChangeListener listener : listeners) {
            listener.cancelledSet();
        }
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void setCancelable(final boolean cancelable) {
        this.cancelable = cancelable;
        for (final ITaskChangeListener listener : listeners) {
            listener.cancelableChanged(cancelable);
        }
    }

    /**
     * Completes the progress; the parent of a sub task goes on.
     */
    @Override
    public void setDone() {
        setProgress(PROGRESS_COMPLETE);
        done = true;
        for (final ITaskChangeListener listener : listeners) {
            listener.doneSet();
        }
    }

    @Override
    public void setProgress(final double progress) {
        this.progress = progress;
        for (final ITaskChangeListener listener : listeners) {
            listener.progressChanged(progress);
        }
        if (parent != null) {
            parent.setProgress(parentStart + progress * parentShare);
        }
    }

    @Override
    public void setProgress(final String status, final double progress) {
        setStatus(status);
        setProgress(progress);
    }

    @Override
    public <T extends Enum<T>> void setProgress(final T status, final double progress) {
        setProgress(status.name(), progress);
    }

    /**
     * The progress is set at once; no timer runs.
     */
    @Override
    public void setProgressTimer(final double progress, final double milliseconds) {
        setProgress(progress);
    }

    @Override
    public void setProgressTimer(final String status, final double progress, final double milliseconds) {
        setProgress(status, progress);
    }

    @Override
    public void setStatus(final String status) {
        this.status = status;
        for (final ITaskChangeListener listener : listeners) {
            listener.statusChanged(status);
        }
    }

    @Override
    public <T extends Enum<T>> void setStatus(final T status) {
        setStatus(status.name());
    }

    /**
     * @param share the part of this task's progress that the sub task covers, from the current
     *        progress on
     */
    @Override
    public ITaskController createSubTask(final double share) {
        return new DefaultOperationListener(this, progress, share);
    }
}
