/*
 * Rejects measurement reads by recording UNSUPPORTED_OPERATION on the task and finishing it,
 * without touching the device or throwing.
 */
package com.evnevan.device.module.action;

import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.common.AbstractDeviceDefaultOperation;

/**
 * Reading measurements is not supported; the task is marked as unsupported and finished.
 * 
 *
 */
public class ReadMeasurementOperation extends AbstractDeviceDefaultOperation {

    @Override
    public void execute(final ITaskController taskController) throws DeviceException {
        // No DeviceException is thrown, so the failure shows only through the task's error
        // message.
        taskController.setErrorMessage(EnumDeviceErrorMessage.UNSUPPORTED_OPERATION);
        taskController.setDone();
    }

}
