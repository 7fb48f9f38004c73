/*
 * Sends one alarm-reset command over the HyGroup IrDA layer and, once the reply is validated,
 * clears the cached error state in the injected RAM data. The command is built by
 * WriteOperationTelegramCreator from the communication password. Every command is written and its
 * reply read before any reply is checked. The RAM data is changed only after all replies pass the
 * C field and CI field checks, so a failed check leaves it as it was.
 */
package com.evnevan.device.module.izar.rc.pulse.g4.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup.HyGroupIrdaTelegram;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumRamVariables;
import com.evnevan.device.module.izar.rc.pulse.g4.IRamData;
import com.evnevan.device.module.izar.rc.pulse.g4.util.TelegramCheckerUtil;
import com.evnevan.device.module.izar.rc.pulse.g4.util.WriteOperationTelegramCreator;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This device operation sends the command to reset new alarms since last reset
 * operation and error state information for the basic device model.
 */
public final class ResetAlarmsOperation implements IDeviceOperation {

    /**
     * Supplies the HyGroup application layer and the communication password.
     */
    @Annotations.DeviceInject
    private IDeviceModel deviceModel;
    /**
     * RAM model whose new full error state is cleared after a successful reset.
     */
    @Annotations.DeviceInject
    private IRamData ramData;
    /**
     * Builds the alarm-reset telegram from the password.
     */
    @Annotations.DeviceInject
    private WriteOperationTelegramCreator writeOperationUtil;

    /**
     * This device operation sends the command to reset new alarms since last
     * reset operation and error state information.
     * 
     * @param taskControl
     *        The surrounding taskcontroller, which manages the task progress and
     *        task termination state.
     */
    @Override
    public final void execute(final ITaskController taskControl) throws DeviceException {
        final IApplicationHygroupIrda applicationLayer = (IApplicationHygroupIrda) deviceModel.getDeviceRuntimeData()
                .getApplicationLayer();

        try {
            // get password from model
            final HexString password = deviceModel.getDeviceRuntimeData().getCommunicationPassword();

            final List commands = new ArrayList<HexString>();
            final List received = new ArrayList<ReceiveData>();

            commands.add(writeOperationUtil.writeAlarms(password));

            double currentProgress = 0.01;
            taskControl.setProgress(currentProgress);
            // Each command takes two progress steps, write and read. With one command each step is
            // 0.49, so progress shows 0.01 after the write and 0.5 after the read.
            final double percentageIncrease = 0.98 / (commands.size() * 2);

            for (final Iterator iterator = commands.iterator(); iterator.hasNext();) {
                final HexString command = (HexString) iterator.next();

                // Each command is written and its reply read before the next command, so replies
                // stay in command order.
                applicationLayer.write(command.getByteArray());

                taskControl.setProgress(currentProgress);
                currentProgress += percentageIncrease;

                final Object receivedTelegram = applicationLayer.read();

                taskControl.setProgress(currentProgress);
                currentProgress += percentageIncrease;

                received.add(TelegramChecker.checkTelegram(receivedTelegram));
            }

            // Replies are validated only after all commands were sent. The C field must be 2 and
            // the first data byte, the CI field, must be 0x02 before the data is passed to
            // checkCiField.
            for (final Iterator iterator = received.iterator(); iterator.hasNext();) {
                final ReceiveData rd = (ReceiveData) iterator.next();
                final HyGroupIrdaTelegram telegram = new HyGroupIrdaTelegram(rd.getData());
                final int cField = telegram.getCField();

                if (cField != 2) {
                    throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
                }
                final byte[] data = telegram.getData();
                final int ciField = 0xFF & data[0];
                if (ciField != 0x02) {
                    throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
                }
                TelegramCheckerUtil.INSTANCE.checkCiField(data);

            }

            // Both error state values are set to zero and the variable is marked not modified,
            // matching the state just reset on the device.
            ramData.setNewFullErrorState(new HexString(new int[] { 0, 0 }));
            ramData.setModified(false, EnumRamVariables.NEW_FULL_ERROR_STATE);

        } catch (final IOException e) {
            // Communication failures are wrapped in DeviceException, and setDone runs on every
            // path.
            throw new DeviceException(e);
        } finally {
            taskControl.setDone();
        }
    }

}
