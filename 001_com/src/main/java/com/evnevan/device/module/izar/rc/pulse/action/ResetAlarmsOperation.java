package com.evnevan.device.module.izar.rc.pulse.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumRamVariables;
import com.evnevan.device.module.izar.rc.pulse.IRamData;
import com.evnevan.device.module.izar.rc.pulse.util.AlarmResetter;

import java.io.IOException;
import java.util.Map;

/**
 * Reset all alarms.
 * <p>
 * See also {@link AlarmResetter} for detailed description.
 * 
 *
 */
public final class ResetAlarmsOperation implements IDeviceOperation {

	@Annotations.DeviceInject
	private IDeviceModel deviceModel;

	@Annotations.DeviceInject
	private IRamData ramData;

	@Override
	public final void execute(final ITaskController controller) throws DeviceException {

		// Stash current modifications and get the application layer
		Map<Integer, byte[]> originalModificationMap;
		IApplicationPrios app;

		try {
			// Stash pending edits before clearing, so they survive this operation and can be
			// restored into RAM after the reset is sent.
			originalModificationMap = ramData.retrieveModificationMap();
			app = ((IApplicationPrios) deviceModel.getDeviceRuntimeData().getApplicationLayer());

			// Reset all alarms
			ramData.clearModifications();
			// Modifications were just cleared, so the map now holds only the changes made by the
			// alarm reset.
			AlarmResetter.resetAlarms(ramData);
			Map<Integer, byte[]> modificationMap = ramData.retrieveModificationMap();
			Map<EnumRamVariables, byte[]> modifiedVariables = ramData.retrieveModifiedVariables();

			// Only send/receive frames if some modifications have been made
			if (!modificationMap.isEmpty()) {

				controller.setProgressTimer(0.9, 2.0);

				// Send multiframe writing to device
				try {
					for (Map.Entry<Integer, byte[]> entry : modificationMap.entrySet()) {
						app.sendWritingDataMultiframe(entry.getKey(), entry.getValue());
					}
				} catch (final Exception e) {
					// Write old values back into RAM so pending edits are kept
					for (Map.Entry<Integer, byte[]> entry : originalModificationMap.entrySet()) {
						ramData.writeRam(entry.getKey(), entry.getValue());
					}
					throw e;
				}

				// Write old values into RAM
				for (Map.Entry<Integer, byte[]> entry : originalModificationMap.entrySet()) {
					// Old values go in first and the reset values second, so where both maps share
					// a key the value just sent to the device wins.
					ramData.writeRam(entry.getKey(), entry.getValue());
				}
				// Write modified values into RAM
				for (Map.Entry<Integer, byte[]> entry : modificationMap.entrySet()) {
					ramData.writeRam(entry.getKey(), entry.getValue());
				}
				// Clear the modified flag of all modified fields
				for (Map.Entry<EnumRamVariables, byte[]> entry : modifiedVariables.entrySet()) {
					// Only the variables touched by the reset are unflagged, because they now
					// match the device; earlier edits keep their flag.
					ramData.setModified(false, entry.getKey());
				}

			} else {
				// Write old values back into RAM so pending edits are kept
				for (Map.Entry<Integer, byte[]> entry : originalModificationMap.entrySet()) {
					ramData.writeRam(entry.getKey(), entry.getValue());
				}
			}

		} catch (IOException e) {
			throw new DeviceException(e);
		} finally {
			// Runs on success, on an empty reset and on failure alike.
			controller.setDone();
		}
	}

}
