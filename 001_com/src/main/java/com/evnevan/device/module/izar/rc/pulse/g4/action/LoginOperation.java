/*
 * Logs in to the device over the optical IrDA application layer. execute first sends a
 * command-reply telegram and checks the answer. It then sends the command header, the
 * user-password command, the read version and the communication password, and checkReply turns the
 * second answer into an exception or a normal return. The task controller is marked done whether
 * login succeeds or fails.
 */
package com.evnevan.device.module.izar.rc.pulse.g4.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup.HyGroupIrdaTelegram;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.DeviceLoginException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.evnevan.device.module.common.g4.EnumCommandConstant;
import com.evnevan.device.module.common.g4.EnumCommandVersionConstant;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.util.HeaderConstants;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.io.IOException;

public final class LoginOperation implements IDeviceOperation {

    @Annotations.DeviceInject
    private IDeviceModel deviceModel;

    @Override
    public final void execute(ITaskController taskController) throws DeviceException {
        IDeviceRuntimeData runtimeData = deviceModel.getDeviceRuntimeData();
        IApplicationHygroupIrda appLayer = (IApplicationHygroupIrda)runtimeData.getApplicationLayer();
        HexString userPassCommand = TelegramChecker.checkCommunicationPassword(runtimeData);
        HexString reply = new HexString(EnumCommandConstant.COMMAND_REPLY.getHexValue());
        HexString transmitData = new HexString(HeaderConstants.COMMAND_HEADER);
        transmitData.append(EnumCommandConstant.USER_PASSWORD.getHexValue());
        transmitData.append(EnumCommandVersionConstant.COMMAND_VERSION_READ.getHexValue());
        transmitData.append(userPassCommand);
        try {
            appLayer.write(reply.getByteArray(), 80);
            // This first answer is only passed through TelegramChecker; the variable is then
            // overwritten by the second read and its content is never inspected.
            ReceiveData receivedData = TelegramChecker.checkTelegram(appLayer.read());
            appLayer.write(transmitData.getByteArray());
            receivedData = TelegramChecker.checkTelegram(appLayer.read());
            checkReply(receivedData);
        } catch (IOException exception) {
        	// IOException from the link is wrapped as DeviceException, so callers see a single
        	// checked exception type.
        	throw new DeviceException(exception);
        }finally{       	
        	taskController.setDone();
        }
    }

    private void checkReply(ReceiveData receivedData) throws DeviceException{
        HyGroupIrdaTelegram rcv = new HyGroupIrdaTelegram(receivedData.getData());
        // Any control field other than 2 is rejected before the data bytes are examined.
        if(rcv.getCField() != 2){
            throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
        }
        // Byte 1 is read before any length check, so the answer data must hold at least two bytes;
        // & 255 makes it 0 to 255. When it is 112 and the data is 3 or 6 bytes, the last byte
        // decides: {x, 112, 3} throws DeviceLoginException, {x, 112, 5} throws
        // COMMUNICATION_DATA_ERROR. Any other value or length returns normally, and execute
        // completes.
        int errorType = rcv.getData()[1]&255;
        if(errorType == 112 && rcv.getData().length == 3){
            errorType = rcv.getData()[2]&255;
            if(errorType == 3){
                throw new DeviceLoginException();
            }else{
                throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
            }
        }else if(errorType == 112 && rcv.getData().length == 6){
            errorType = rcv.getData()[5]&255;
            if(errorType == 3){
                throw new DeviceLoginException();
            }else{
                throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
            }
        }
    }

    /**
     * Lets the model be supplied directly instead of through injection.
     */
    protected final void setDeviceModel(IDeviceModel dModel) {
        this.deviceModel = dModel;
    }
}
