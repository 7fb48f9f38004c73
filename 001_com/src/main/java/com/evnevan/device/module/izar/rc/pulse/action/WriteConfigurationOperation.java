/*
 * Writes the configuration held in RAM to the device. If the runtime data asks for passwords to be
 * written, it first stages the write password and key through IRamData setters. It then always
 * sets the configuration date, reads the modification map and sends each entry as a multiframe
 * write. After any send attempt, whether it succeeded or failed, the context caches are reset. The
 * task controller is marked done in every case.
 */
package com.evnevan.device.module.izar.rc.pulse.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.IRamData;
import com.evnevan.device.module.izar.rc.pulse.context.ContextLifetime;

import java.io.IOException;
import java.util.Map;

/**
 * Write all configuration parameters on device.
 * 
 */
public final class WriteConfigurationOperation implements IDeviceOperation {

	/**
	 * The context lifetime object (used to reset parameter caches).
	 */
	@Annotations.DeviceInject
	private ContextLifetime contextlifetime;

	/**
	 * Access to RAM data.
	 */
	@Annotations.DeviceInject
	private IRamData ramdata;

	/**
	 * Access to the device model.
	 */
	@Annotations.DeviceInject
	private IDeviceModel deviceModel;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void execute(final ITaskController controller) throws DeviceException {
		final IDeviceRuntimeData deviceRuntimeData = this.deviceModel.getDeviceRuntimeData();

		try {
			// Passwords are staged only on request, and a null password or key is skipped, so that
			// RAM field keeps its current value.
			if (deviceRuntimeData.isWritePasswords()) {

				final HexString writeOpticalPassword = deviceRuntimeData.getWriteOpticalPassword();
				if (null != writeOpticalPassword) {
					// The value is stored in the reversed form returned by HexString.getReverted,
					// not as held in the runtime data.
					this.ramdata.setUserPassword(HexString.getReverted(writeOpticalPassword));
				}

				final HexString writeRealdataPriosKey = deviceRuntimeData.getWriteRealdataPriosKey();
				if (null != writeRealdataPriosKey) {
					this.ramdata.setRFKey(HexString.getReverted(writeRealdataPriosKey));
				}
			}

			final DateTimePoint now = DateTimePoint.now();
			// The date is encoded as type G in a two-byte buffer and written on every call, before
			// the modification map is read.
			final HexString hexString = new HexString(new byte[2]);
			hexString.setTypeG(now.getDate(), false);
			this.ramdata.setConfigDate(hexString);

			final Map<Integer, byte[]> modifciationMap;
			//Only send/receive frames if some modifications have been made
			if (!(modifciationMap = this.ramdata.retrieveModificationMap()).isEmpty()) {
				// Progress is set once, to 0.1, before sending, and is not updated per frame.
				controller.setProgress(0.1);

				try {
					final IApplicationPrios app = ((IApplicationPrios) this.deviceModel.getDeviceRuntimeData()
							.getApplicationLayer());

					// Send multiframe writing to device
					for (Map.Entry<Integer, byte[]> entry : modifciationMap.entrySet()) {
						// Each entry is sent in turn. An IOException stops the remaining writes
						// and is wrapped in a DeviceException.
						app.sendWritingDataMultiframe(entry.getKey(), entry.getValue());
					}

				} catch (IOException e) {
					throw new DeviceException(e);
				} finally {

					//Discard all the buffered values after writing the configuration
					this.contextlifetime.reset();
				}
			}
		} finally {
			// This runs in finally, so the controller is marked done even when the write fails or
			// nothing was modified.
			controller.setDone();
		}
	}

}
