/*
 * Sends the configuration changes made by the user to the device over the IrDA application layer.
 * The change detector selects which telegrams the telegram creator builds from the ram data. Each
 * telegram is written and its reply read in turn, and the replies are checked only after the last
 * write. A bad reply is therefore found only after every telegram has already been sent. The task
 * controller gets progress updates during sending and is marked done however the run ends.
 */
package com.evnevan.device.module.izar.rc.pulse.g4.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup.HyGroupIrdaTelegram;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.config.ui.dialog.popup.service.PopUpService;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceDescriptor;
import com.bridetra.metering.izar.module.internal.iface.device.common.DeviceOperation;
import com.bridetra.metering.izar.module.internal.units.constants.MessageKey;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.IRamData;
import com.evnevan.device.module.izar.rc.pulse.g4.SimpleRawValues;
import com.evnevan.device.module.izar.rc.pulse.g4.util.TelegramCheckerUtil;
import com.evnevan.device.module.izar.rc.pulse.g4.util.WriteOperationChangeDetector;
import com.evnevan.device.module.izar.rc.pulse.g4.util.WriteOperationTelegramCreator;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes the parameters which users have configured
 */
public final class WriteConfigurationOperation implements DeviceOperation {

    /** {@link ramData} is injected by the runtime model end engine */
    @Annotations.DeviceInject
    private IRamData ramData;

    /**
     * {@link deviceModel} is used to access fields related to the application
     */
    @Annotations.DeviceInject
    private DeviceModel deviceModel;

    @Annotations.DeviceInject
    private SimpleRawValues rawValues;

    /**
     * {@link popUpService} is used to display a confirmation dialog to the user
     */
    @Annotations.DeviceInject
    private PopUpService popUpService;

    /**
     * {@link changeDetector} is injected by the runtime model end engine and
     * used to detect changed parameter in the configuration mask
     */
    @Annotations.DeviceInject
    private WriteOperationChangeDetector changeDetector;

    /**
     * {@link writeOperationUtil} is injected by the runtime model end engine
     */
    @Annotations.DeviceInject
    private WriteOperationTelegramCreator writeOperationUtil;

    /**
     * Builds the telegram list, sends each telegram and reads one reply for it, then rejects the
     * whole run with COMMUNICATION_DATA_ERROR if any reply is malformed.
     */
    @Override
    public void execute(ITaskController controller) throws DeviceException {
        DeviceDescriptor modelDescriptor = deviceModel.getDescriptor();
        IApplicationHygroupIrda layer = (IApplicationHygroupIrda) modelDescriptor.getApplicationLayer();
        // The device's hex id is passed to every telegram builder below.
        HexString descr = modelDescriptor.getHexId();
        double progress;
        List<HexString> telegramsList = new ArrayList<HexString>();
        List<ReceiveData> receivedTelegramsList = new ArrayList<ReceiveData>();
        try {
            boolean overrideKeySafe = modelDescriptor.isWritable();
            if (overrideKeySafe) {
                MessageKey key = MessageKey.MSG_CONFIRM_PASSWORD_OVERRIDE;
            }
            // The same map of modified variables is given to every change check, so one snapshot
            // decides which telegrams are sent.
            Map modifiedVariables = ramData.retrieveModifiedVariables();
            if (changeDetector.detectChangeTransmissionScheme(modifiedVariables)) {
                // The installation timeout is stored in the ram data before the transmission
                // scheme telegram is built from that ram data.
                ramData.setRFInstallationTimeout(new HexString(new int[] { 45 }));
                telegramsList.add(writeOperationUtil.writeTransmissionScheme(ramData, descr));
            }
            if (changeDetector.detectChangeDateTime(modifiedVariables)) {
                telegramsList.add(writeOperationUtil.writeDateTime(ramData, descr));
            }
            if (changeDetector.detectChangeOwnershipNumber(modifiedVariables)) {
                telegramsList.add(writeOperationUtil.writeOwnershipNumber(ramData, descr));
            }
            if (changeDetector.detectPulseweight(modifiedVariables)) {
                telegramsList.add(writeOperationUtil.writePulseweight(ramData, descr));
            }
            // The due date telegram is also sent when only the pulse weight changed, so a pulse
            // weight change always sends both telegrams, pulse weight first.
            if (changeDetector.detectPulseweight(modifiedVariables) || changeDetector.detectChangeDueDate(modifiedVariables)) {
                telegramsList.add(writeOperationUtil.writeDueDate(ramData, descr));
            }
            if (changeDetector.detectChangeLifetime(modifiedVariables)) {
                telegramsList.add(writeOperationUtil.writeLifetime(ramData, descr));
            }
            if (changeDetector.detectChangeFunctionProfile(modifiedVariables)) {
                telegramsList.add(writeOperationUtil.writeFunctionProfile(ramData, descr));
            }
            // The AES key (key C) and user password (key A) telegrams are added whenever the
            // descriptor is writable, even if nothing else changed. They always come after the
            // parameter telegrams.
            if (modelDescriptor.isWritable()) {
                telegramsList.add(writeOperationUtil.writeAesKey(descr,
                        modelDescriptor.getKeyC()));

                telegramsList.add(writeOperationUtil.writeUserPassword(descr, modelDescriptor.getKeyA()));
            }
            progress = 0.01d;
            controller.setProgress(progress);
            // Each telegram takes two progress steps, one after writing and one after reading,
            // sharing 0.98 of the bar. With 2 telegrams the step is 0.245 and the values reported
            // are 0.01, 0.255, 0.5 and 0.745.
            double step = 0.98d / (telegramsList.size() * 2);
            for (HexString telegram : telegramsList) {
                layer.write(telegram.getByteArray());
                // Progress is reported before it is increased, so the value shown trails the work
                // just done by one step.
                controller.setProgress(progress);
                progress += step;
                ReceiveData tmp = layer.read();
                controller.setProgress(progress);
                progress += step;
                // Replies are gathered in send order and are checked only after all telegrams have
                // been written.
                receivedTelegramsList.add(TelegramChecker.checkTelegram(tmp));
            }
            for (ReceiveData tmpreceived : receivedTelegramsList) {
                HyGroupIrdaTelegram telegramTmp = new HyGroupIrdaTelegram(
                        tmpreceived.getData());
                // A reply is accepted only if its C field is 2 and its first data byte is 2. The
                // CI field check then runs on the whole data array.
                if (telegramTmp.getCField() != 2) {
                    throw new DeviceException(
                            EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
                }
                else {
                    byte[] tmpData = telegramTmp.getData();
                    int firstDataByte = 0;
                    // Masking with 0xff turns the signed byte into a value from 0 to 255 before it
                    // is compared.
                    firstDataByte = tmpData[0] & 0xff;
                    if (firstDataByte == 2) {
                        TelegramCheckerUtil.INSTANCE.checkCiField(tmpData);
                    }
                    else {
                        throw new DeviceException(
                                EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
                    }
                }

            }
        } catch (IOException e) {
            // Only I/O failures from writing or reading are wrapped here. DeviceExceptions from
            // the reply checks pass through unchanged.
            throw new DeviceException(e);
        } finally {
            // The controller is marked done on success and on every exception path alike.
            controller.setDone();
        }
    }

    /**
     * Mutator method for the field {@link rawValues}
     *
     * @param rawValues
     *            SimpleRawValues
     */
    protected void setRawValues(SimpleRawValues rawValues) {
        this.rawValues = rawValues;
    }

    /**
     * Mutator method for the field {@link popUpService}
     *
     * @param popUpService
     *            PopUpService
     */
    protected void setPopUpService(PopUpService popUpService) {
        this.popUpService = popUpService;
    }

    /**
     * Mutator method for the field {@link changeDetector}
     * 
     * @param changeDetector
     *            WriteOperationChangeDetector
     */
    protected void setChangeDetector(WriteOperationChangeDetector changeDetector) {
        this.changeDetector = changeDetector;
    }

    /**
     * Mutator method for the field {@link writeOperationUtil}
     * 
     * @param writeOperationUtil
     *            WriteOperationTelegramCreator
     */
    protected void setWriteOperationUtil(
            WriteOperationTelegramCreator writeOperationUtil) {
        // Without this telegram builder, execute cannot build any telegram, so it must be set by
        // injection or through this setter before execute runs.
        this.writeOperationUtil = writeOperationUtil;
    }

    /**
     * Mutator method for the field {@link ramData}
     *
     * @param ramData
     *            IRamData
     */
    protected void setRamData(IRamData ramData) {
        this.ramData = ramData;
    }

    /**
     * Mutator method for the field {@link deviceModel}
     *
     * @param deviceModel
     *            DeviceModel
     */
    protected void setDeviceModel(DeviceModel deviceModel) {
        // execute reads both the descriptor and the application layer from this model, so it must
        // be present before execute runs.
        this.deviceModel = deviceModel;
    }
}
