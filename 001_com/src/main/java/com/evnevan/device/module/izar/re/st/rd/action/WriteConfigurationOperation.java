/*
 * Writes the RAM model's pending modifications to the device through the Prios application layer,
 * sending one multiframe write per modified address. If the runtime data asks for it, the write
 * optical password and the Prios key are first stored byte-reversed into the model. Progress
 * advances in equal steps per written entry, and cancellation is checked between writes.
 * IOException is wrapped in DeviceException, and the monitor is marked done on every exit path.
 */
package com.evnevan.device.module.izar.re.st.rd.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.evnevan.device.module.izar.re.st.rd.Annotations;
import com.evnevan.device.module.izar.re.st.rd.IRamData;

import java.io.IOException;
import java.util.Map;

/**
 * Get the device model and writes the RAM data.
 * Optionally writes the passwords/keys into the RAM model first.
 *
 */
public final class WriteConfigurationOperation implements IDeviceOperation {

	/** The device ram model */
	@Annotations.DeviceInject
	private IRamData ramdata;

	@Annotations.DeviceInject
	private IDeviceModel deviceModel;

	/**
	 * @param monitor
	 *            progress
	 * @throws DeviceException
	 *             exception
	 */
	@Override
	public final void execute(final ITaskController monitor) throws DeviceException {
		try {
			final IDeviceRuntimeData deviceRuntimeData = deviceModel.getDeviceRuntimeData();
			// The application layer is cast to IApplicationPrios, so a different runtime type
			// fails here with ClassCastException before anything is sent.
			final IApplicationPrios prios = (IApplicationPrios) deviceRuntimeData.getApplicationLayer();
			HexString hexString;
			//write keys to ram
			if (deviceRuntimeData.isWritePasswords()) {
				// Keys are placed in the model before the modification map is retrieved, so the
				// map is read after these changes.
				hexString = deviceRuntimeData.getWriteOpticalPassword();
				if (hexString != null) {
					ramdata.setUserPAss(HexString.getReverted(hexString));
				}
				hexString = deviceRuntimeData.getWriteRealdataPriosKey();
				if (hexString != null) {
					ramdata.setRFKey(HexString.getReverted(hexString));
				}
			}
			final Map<Integer, byte[]> modMap = ramdata.retrieveModificationMap();
			// With nothing modified, no data is sent; the finally block still marks the monitor
			// done.
			if (modMap.isEmpty()) {
				return;
			}
			// Each entry gets an equal share of progress; e.g. 4 entries report 0.25, 0.5, 0.75
			// and 1.0.
			final double size = 1.0 / modMap.size();
			int i = 0;
			for (final Map.Entry<Integer, byte[]> entry : modMap.entrySet()) {
				// Blocks already sent before a cancellation stay written on the device.
				if (monitor.isCancelled()) {
					return;
				}
				final Integer address = entry.getKey();
				final byte[] data = entry.getValue();
				prios.sendWritingDataMultiframe(address, data);
				monitor.setProgressTimer(size * ++i, 1.0);
			}
		} catch (final IOException e) {
			throw new DeviceException(e);
		} finally {
			monitor.setDone();
		}

	}

}
