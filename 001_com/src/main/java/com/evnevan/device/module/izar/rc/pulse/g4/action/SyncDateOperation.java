/*
 * Sets the device clock from the current system date and time and, when the due date changed,
 * writes that too. execute stores the current instant into the model's date and time parameters
 * and asks WriteOperationTelegramCreator for a date/time telegram built from the RAM data and
 * password. It adds a due date telegram when WriteOperationChangeDetector finds a due date change
 * among the modified RAM variables, then sends each telegram and reads its reply. Replies are
 * checked only after all telegrams are sent, so a bad reply is reported after the device has
 * already received every command. The setters let callers supply each collaborator directly
 * instead of by injection.
 */
package com.evnevan.device.module.izar.rc.pulse.g4.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup.HyGroupIrdaTelegram;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceServiceUtil;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.evnevan.device.module.common.types.EnumDueDateReadingInterval;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.g4.IRamData;
import com.evnevan.device.module.izar.rc.pulse.g4.util.TelegramCheckerUtil;
import com.evnevan.device.module.izar.rc.pulse.g4.util.WriteOperationChangeDetector;
import com.evnevan.device.module.izar.rc.pulse.g4.util.WriteOperationTelegramCreator;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This device operation writes current date and current time from the
 * basic-model to the device.
 */
public final class SyncDateOperation implements IDeviceOperation {

    /**
     * Provides the HyGroup application layer and the communication password.
     */
    @Annotations.DeviceInject
    private IDeviceModel deviceModel;

    /**
     * Model parameter that receives the current date before the telegram is built.
     */
    @Annotations.ParamInject(EnumParameters.CURRENT_DATE)
    private IPrimitiveParameterValue dateParameter;

    /**
     * Model parameter that receives the current time from the same instant as the date.
     */
    @Annotations.ParamInject(EnumParameters.CURRENT_TIME)
    private IPrimitiveParameterValue timeParameter;

    /**
     * Writes parameter values into the device model.
     */
    @Annotations.DeviceInject
    private IDeviceServiceUtil deviceServiceUtil;

    @Annotations.DeviceInject
    private IRamData ramData;

    /**
     * Decides from the modified RAM variables whether a due date telegram is needed.
     */
    @Annotations.DeviceInject
    private WriteOperationChangeDetector changeDetector;

    @Annotations.DeviceInject
    private WriteOperationTelegramCreator writeOperationUtil;

    @Annotations.ParamInject(EnumParameters.DUE_DATE)
    private IPrimitiveParameterValue dueDateParameter;

    @Annotations.ParamInject(EnumParameters.DUEDATEREADINGINTERVAL)
    private ISingleSelectionParameterValue<EnumDueDateReadingInterval> dueDateInterval;

    /**
     * This device operation writes current date and current time from the
     * device model to the device.
     * 
     * @param taskController
     *            The surrounding taskcontroller, which manages the task progress
     *            and task termination state.
     * @throws DeviceException
     *             if the communication with the device fails
     */
    @Override
    public final void execute(final ITaskController taskController) throws DeviceException {
        final IApplicationHygroupIrda applicationLayer = (IApplicationHygroupIrda) deviceModel.getDeviceRuntimeData()
                .getApplicationLayer();

        // Read once, before the try, and used for every telegram built below.
        final HexString password = deviceModel.getDeviceRuntimeData().getCommunicationPassword();

        try {
            final List commands = new ArrayList<HexString>();
            final List received = new ArrayList<ReceiveData>();

            /**
             * Retrieves the current DateTimePoint and adds it to the parameter
             * view. This writes the device date and time of the basic-model
             * IDeviceModel
             */
            final DateTimePoint now = DateTimePoint.now();

            // The parameters are updated before writeDateTime builds its telegram from ramData.
            // Both come from one DateTimePoint, so date and time belong to the same instant.
            deviceServiceUtil.setParameterValue(deviceModel, dateParameter, now.getDate());
            deviceServiceUtil.setParameterValue(deviceModel, timeParameter, now.getTime());

            commands.add(writeOperationUtil.writeDateTime(ramData, password));

            // The second telegram is added only when a due date change is found among the modified
            // variables; otherwise a single telegram is sent.
            if (changeDetector.detectChangeDueDate(ramData.retrieveModifiedVariables())) {
                commands.add(writeOperationUtil.writeDueDate(ramData, password));
            }

            double currentProgress = 0.01;
            taskController.setProgress(currentProgress);
            // Two steps per telegram. With both telegrams each step is 0.98 / 4 = 0.245, so
            // progress goes 0.01, 0.255, 0.5, 0.745; with one telegram it goes 0.01 then 0.5.
            final double percentageIncrease = 0.98 / (commands.size() * 2);

            for (final Iterator iterator = commands.iterator(); iterator.hasNext();) {
                final HexString command = (HexString) iterator.next();

                // Each telegram is written and its reply read before the next, so the reply list
                // keeps the order of the commands.
                applicationLayer.write(command.getByteArray());

                taskController.setProgress(currentProgress);
                currentProgress += percentageIncrease;

                final Object receivedTelegram = applicationLayer.read();

                taskController.setProgress(currentProgress);
                currentProgress += percentageIncrease;

                received.add(TelegramChecker.checkTelegram(receivedTelegram));
            }

            // Every reply must have C field 2 and CI field 0x02 in its first data byte before the
            // data is passed to checkCiField; a mismatch throws COMMUNICATION_DATA_ERROR.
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

        } catch (final IOException e) {
            // An IOException from write or read becomes a DeviceException, and setDone always
            // runs.
            throw new DeviceException(e);
        } finally {
            taskController.setDone();
        }
    }

    /**
     * This and the setters below assign collaborators directly, bypassing the injection
     * annotations.
     */
    protected final void setDeviceModel(final IDeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    protected final void setDateParameter(final IPrimitiveParameterValue dateParameter) {
        this.dateParameter = dateParameter;
    }

    protected final void setTimeParameter(final IPrimitiveParameterValue timeParameter) {
        this.timeParameter = timeParameter;
    }

    protected final void setDeviceServiceUtil(final IDeviceServiceUtil deviceServiceUtil) {
        this.deviceServiceUtil = deviceServiceUtil;
    }

    protected final void setRamData(final IRamData ramData) {
        this.ramData = ramData;
    }

    protected final void setChangeDetector(final WriteOperationChangeDetector changeDetector) {
        this.changeDetector = changeDetector;
    }

    protected final void setWriteOperationUtil(final WriteOperationTelegramCreator writeOperationUtil) {
        this.writeOperationUtil = writeOperationUtil;
    }

}
