/*
 * Logs in to the device behind the model's application layer. For a PRIOS layer it sends the
 * communication password taken from the runtime data through TelegramChecker and expects an
 * acknowledgement as the next telegram read. Any other layer, a missing acknowledgement, a login
 * failure or an I/O failure ends in an exception, and the task controller is marked done on every
 * path.
 */
package com.evnevan.device.module.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveAcknowledge;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.LoginException;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.DeviceLoginException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.common.AbstractDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs the device login operation.
 * 
 *
 */
public final class LoginOperation extends AbstractDeviceDefaultOperation {

	/** Logger. */
	private static final Logger LOG = LoggerFactory.getLogger(LoginOperation.class);

	@Override
	public final void execute(final ITaskController taskController) throws DeviceException {
		try {
		    // login
		    IDeviceRuntimeData dr = getDeviceModel().getDeviceRuntimeData();
		    IApplicationLayer appLayer = dr.getApplicationLayer();
		    // Only the PRIOS layer offers sendLogin and read here; any other layer type falls to
		    // the runtime error below.
		    if (appLayer instanceof IApplicationPrios) {
				IApplicationPrios prios = (IApplicationPrios) appLayer;
				// The login telegram must go out before the read below, which waits for the
				// device's reply to it.
				prios.sendLogin(TelegramChecker.checkCommunicationPassword(dr).getByteArray());
				// wait for ACK
				Object ack = prios.read();
                // Anything other than a ReceiveAcknowledge, null included, counts as a data error
                // and is recorded on the task before throwing.
                if (!(ack instanceof ReceiveAcknowledge)) {
                    taskController.setErrorMessage(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
                    throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
				}
			} else {
				LOG.error("Implementation missing: Device is not a PRIOS enabled device. Login must be done by device module.");
                throw new DeviceRuntimeException(EnumDeviceErrorMessage.COMMUNICATION_FAILED);
			}
		} catch (LoginException e) {
			throw new DeviceLoginException(e);
		} catch (IOException e) {
		    // An I/O failure cancels the task before the finally block marks it done.
		    taskController.setCancelled();
			throw new DeviceException(e);
		} finally {
		    taskController.setDone();
		}

	}

}
