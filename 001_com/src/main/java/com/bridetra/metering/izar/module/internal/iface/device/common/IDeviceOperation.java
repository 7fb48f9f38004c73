package com.bridetra.metering.izar.module.internal.iface.device.common;

import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;

/**
 * An operation of a device module. Instances are created by reflection and get their dependencies
 * injected before {@link #execute(ITaskController)} runs.
 */
public interface IDeviceOperation {

    /**
     * Runs the operation.
     *
     * @param taskController the controller for progress and cancellation
     * @throws DeviceException if the operation fails
     */
    void execute(ITaskController taskController) throws DeviceException;
}
