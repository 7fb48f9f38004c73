/*
 * Resets alarms by letting AlarmResetter change the RAM data image, then writes the changed RAM
 * regions to the device. Pending modifications are saved and the list cleared first, so only the
 * reset's own changes are sent. After a successful send, the saved regions and then the new ones
 * are written back into RAM, and the modified flags of the reset variables are cleared. If nothing
 * changed, or an I/O error occurs, the saved regions are restored into RAM.
 */
package com.evnevan.device.module.izar.rc.pulse.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.Operation;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumRamVariables;
import com.evnevan.device.module.izar.rc.pulse.IRamData;
import com.evnevan.device.module.izar.rc.pulse.util.AlarmResetter;

import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

public final class ResetAlarmsOperation implements Operation {

	@Annotations.DeviceInject
	private DeviceModel deviceModel;
	@Annotations.DeviceInject
	private IRamData ramData;

	@Override
	public final void execute(final ITaskController controller)
			throws DeviceException {
		// Captured before clearModifications, so that pending edits can be written back into RAM
		// afterwards.
		final Map<Integer, byte[]> oldModifications = ramData
				.retrieveModificationMap();
		final IApplicationPrios applicationLayer = (IApplicationPrios) deviceModel
				.getDescriptor().getApplicationLayer();

		try {
			ramData.clearModifications();
			AlarmResetter.resetAlarms(ramData);
			final Map<Integer, byte[]> modifications = ramData
					.retrieveModificationMap();
			final Map<EnumRamVariables, Integer> modificationMap = ramData
					.retrieveModifiedVariables();
			if (!modifications.isEmpty()) {
				controller.setProgressTimer(0.9, 2);
				for (final Entry<Integer, byte[]> entry : modifications
						.entrySet()) {
					final int dataAddress = entry.getKey().intValue();
					applicationLayer.sendWritingDataMultiframe(dataAddress,
							entry.getValue());
				}
				// Old edits are replayed first and the reset's bytes second, so where both cover
				// the same bytes the reset values win.
				for (final Entry<Integer, byte[]> entry : oldModifications
						.entrySet()) {
					final int dataAddress = entry.getKey().intValue();
					ramData.writeRam(dataAddress, entry.getValue());
				}
				for (final Entry<Integer, byte[]> entry : modifications
						.entrySet()) {
					final int dataAddress = entry.getKey().intValue();
					ramData.writeRam(dataAddress, entry.getValue());
				}
				// Marks only the variables changed by the reset as no longer modified.
				for (final Entry<EnumRamVariables, Integer> entry : modificationMap
						.entrySet()) {
					ramData.setModified(false, entry.getKey());
				}
			} else {
				restoreModifications(oldModifications);
			}
		} catch (final IOException e) {
			// The restore runs in its own try. A second failure is attached as suppressed to the
			// original error instead of replacing it, and the original is the one rethrown.
			try {
				restoreModifications(oldModifications);
			} catch (final IOException restoreError) {
				e.addSuppressed(restoreError);
			}
			throw new DeviceException(e);
		} finally {
			controller.setDone();
		}
	}

	private void restoreModifications(final Map<Integer, byte[]> saved)
			throws IOException {
		for (final Entry<Integer, byte[]> entry : saved.entrySet()) {
			ramData.writeRam(entry.getKey().intValue(), entry.getValue());
		}
	}
}
