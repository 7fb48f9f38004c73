/*
 * Logs in to a PRIOS device by sending its communication password and classifying the single reply
 * that follows. An acknowledge returns normally. An error, a timeout or any other reply sets a
 * matching error message on the controller and throws. An I/O failure cancels the task and is
 * rethrown as a communication failure, and the controller is marked done on every path.
 */
package com.evnevan.device.module.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveAcknowledge;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveError;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.TimeoutEvent;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.DeviceLoginException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceDescriptor;
import com.bridetra.metering.izar.module.internal.iface.device.common.DeviceModelHolder;
import com.evnevan.device.module.util.internal.TelegramChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

public final class LoginOperation extends DeviceModelHolder {

    private static final Logger LOG = LoggerFactory.getLogger(LoginOperation.class);

    @Override
    public void execute(final ITaskController controller) throws DeviceException {
        try {

            final DeviceDescriptor deviceDescriptor = getDeviceModel().getDeviceDescriptor();
            final IApplicationLayer appl = deviceDescriptor.getApplicationLayer();

            // Login is handled only for PRIOS. Other layers fail here with COMMUNICATION_FAILED
            // without setting the controller's error message.
            if (!(appl instanceof IApplicationPrios)) {
                LOG.error("Device is not a PRIOS device");
                throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_FAILED);
            }

            final IApplicationPrios prios = (IApplicationPrios) appl;

            // The password bytes come from TelegramChecker.checkCommunicationPassword applied to
            // the descriptor. read() is then called once, and its result is taken as the reply to
            // this login.
            prios.sendLogin(TelegramChecker.checkCommunicationPassword(deviceDescriptor).getByteArray());

            final Object result = prios.read();

            if (result instanceof ReceiveError) {
                final byte[] data = ((ReceiveError) result).getData();
                // Only an error payload of exactly one byte equal to 0xf0 is reported as
                // LOGIN_FAILED. Any other error payload, whether empty or longer, is treated as a
                // general communication failure.
                if (data.length == 1 && data[0] == (byte) 0xf0) {
                    controller.setErrorMessage(EnumDeviceErrorMessage.LOGIN_FAILED);
                    throw new DeviceLoginException();
                } else {
                    controller.setErrorMessage(EnumDeviceErrorMessage.COMMUNICATION_FAILED);
                    throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_FAILED);
                }
            } else if (result instanceof TimeoutEvent) {
                controller.setErrorMessage(EnumDeviceErrorMessage.COMMUNICATION_TIMEOUT);
                throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_TIMEOUT);
            } else if (result instanceof ReceiveAcknowledge) {
                return;
            } else {
                // Any reply type not handled above, including null, counts as a data error.
                controller.setErrorMessage(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
                throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
            }
        } catch (final IOException e) {
            // The task is marked cancelled before the finally block marks it done, and the
            // IOException is kept as the cause.
            controller.setCancelled();
            throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_FAILED, e);
        } finally {
            controller.setDone();
        }
    }
}
