package com.evnevan.device.module.izar.re.st.rd.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceServiceUtil;
import com.evnevan.device.module.izar.re.st.rd.Annotations;
import com.evnevan.device.module.izar.re.st.rd.IRamData;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.io.IOException;

/**
 * Operation reading the configuration blocks from the device into the ram model
 *
 */
public final class ReadConfigurationOperation implements IDeviceOperation {

	/** The device ram model */
	@Annotations.DeviceInject
	private IRamData ramdata;

	@Annotations.DeviceInject
	private IDeviceModel deviceModel;

	@Annotations.DeviceInject
	private IDeviceServiceUtil deviceUtil;



	/**
	 * Reading block of data from Device
	 *
	 * @param start
	 *            start
	 * @param num
	 *            amount
	 * @param monitor
	 *            monitor
	 * @param prios
	 *            prios
	 * @param ramData
	 *            content
	 * @throws IOException
	 *             exception
	 * @throws DeviceException
	 *             exception
	 */
	private void readBlock(final int start, final int num, final ITaskController monitor, final IApplicationPrios prios,
			final IRamData ramData) throws IOException, DeviceException {
		// A cancelled task skips this block without sending anything, but execute still goes on to
		// the next reads and the status update.
		if (monitor.isCancelled()) {
			return;
		}
		prios.sendReadingData(start, num);
		// The checked reply's payload is stored at the same start address it was requested from,
		// so ram mirrors the device block by block.
		ramData.writeRam(start, TelegramChecker.checkTelegram(prios.read()).getData());
	}

	/**
	 * @param monitor
	 *            progress
	 * @throws DeviceException
	 *             exception
	 */
	@Override
	public final void execute(final ITaskController monitor) throws DeviceException {
		try {
			final IApplicationPrios prios = (IApplicationPrios) deviceModel.getDeviceRuntimeData().getApplicationLayer();
			// RAM Block
			readBlock(512, 40, monitor, prios, ramdata);
			// SIO
			monitor.setProgressTimer(0.33, 1.0);
			readBlock(552, 10, monitor, prios, ramdata);
			// EEPROM
			monitor.setProgressTimer(0.66, 1.0);
			readBlock(622, 14, monitor, prios, ramdata);
			monitor.setProgressTimer(0.99, 1.0);

			// The status is derived only after all reads, from the first sensor alarm byte, used
			// as the M-Bus status byte.
			final byte sb = ramdata.getSensorAlarm().getByteArray()[0];
			deviceUtil.setStatusByMBusStatusByte(deviceModel, sb);

		} catch (final IOException e) {
			throw new DeviceException(e);
		} finally {
			// Runs on every exit, including errors and cancellation.
			monitor.setDone();
		}

	}

}
