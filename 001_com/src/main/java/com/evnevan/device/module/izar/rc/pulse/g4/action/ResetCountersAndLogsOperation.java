package com.evnevan.device.module.izar.rc.pulse.g4.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.evnevan.device.module.common.g4.EnumCommandConstant;
import com.evnevan.device.module.common.g4.EnumCommandVersionConstant;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.util.HeaderConstants;

import java.io.IOException;

/**
 * This device operation sends a command to reset all counter and logs of
 * basicmodel.
 */
public class ResetCountersAndLogsOperation implements IDeviceOperation {

    @Annotations.DeviceInject
    private IDeviceModel deviceModel;

    /**
     * This device operation sends a command to reset all counter and logs of
     * basic-model.
     * 
     * @param taskController
     *        The surrounding taskcontroller, which manages the task progress and
     *        task termination state.
     * @throws DeviceException
     *         if the command could not be written
     */
    @Override
    public void execute(final ITaskController taskController) throws DeviceException {
        final IApplicationHygroupIrda applicationLayer = (IApplicationHygroupIrda) deviceModel.getDeviceRuntimeData()
                .getApplicationLayer();
        double currentProgress = 0.01;
        taskController.setProgress(currentProgress);

        taskController.setCancelable(true);

        // The layout is header, command code, command version, then password. Appending in another
        // order changes the telegram.
        final HexString command = new HexString(HeaderConstants.COMMAND_HEADER);

        command.append(EnumCommandConstant.LOG_RESET.getHexValue());
        command.append(EnumCommandVersionConstant.COMMAND_VERSION_WRITE.getHexValue());

        command.append(deviceModel.getDeviceRuntimeData().getCommunicationPassword());

        try {
            // Only the write is done here; no reply is read or checked.
            applicationLayer.write(command.getByteArray());
        } catch (final IOException e) {
            throw new DeviceException(e);
        } finally {
            taskController.setDone();
        }

    }

    protected void setDeviceModel(final IDeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

}
