/*
 * Sets the device clock to the host's current date and time. Pending RAM modifications are saved
 * and cleared, and the date and time parameters are set through the device operation handler. The
 * RAM regions this changes are then sent to the device with multiframe writes. On success the
 * saved regions and then the new ones are written into RAM. If nothing changed, or an I/O error
 * occurs, the saved regions are restored, and on error a DeviceException is raised. Unlike the
 * alarm reset, this operation clears no modified flags.
 */
package com.evnevan.device.module.izar.rc.pulse.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.Operation;
import com.bridetra.metering.izar.module.internal.iface.device.operation.DeviceOperationHandler;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.IRamData;

import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

public final class SyncDateOperation implements Operation {

	@Annotations.ParamInject(EnumParameters.CURRENT_DATE)
	private IPrimitiveParameterValue currentDateParameter;
	@Annotations.ParamInject(EnumParameters.CURRENT_TIME)
	private IPrimitiveParameterValue currentTimeParameter;

	@Annotations.DeviceInject
	private DeviceModel deviceModel;
	@Annotations.DeviceInject
	private IRamData ramData;
	@Annotations.DeviceInject
	private DeviceOperationHandler deviceServiceUtil;

	@Override
	public final void execute(final ITaskController controller)
			throws DeviceException {
		// Saved before clearModifications, so the user's pending edits survive the sync.
		final Map<Integer, byte[]> oldModifications = ramData
				.retrieveModificationMap();
		final IApplicationPrios applicationLayer = (IApplicationPrios) deviceModel
				.getDescriptor().getApplicationLayer();
		try {
			ramData.clearModifications();
			// Setting these through the handler records their RAM changes in the modification map
			// read below.
			// Date and time come from one clock read in the host's time zone, so they hold the
			// same instant.
			final DateTimePoint now = DateTimePoint.now();
			deviceServiceUtil.setParameterValue(deviceModel,
					currentDateParameter, now.getDate());
			deviceServiceUtil.setParameterValue(deviceModel,
					currentTimeParameter, now.getTime());

			final Map<Integer, byte[]> modifications = ramData
					.retrieveModificationMap();

			// An empty map means setting the date and time changed no RAM bytes, so nothing is
			// sent and the saved edits are simply put back.
			if (!modifications.isEmpty()) {
				controller.setProgressTimer(0.9, 2);
				for (final Entry<Integer, byte[]> entry : modifications
						.entrySet()) {
					final int dataAddress = entry.getKey().intValue();
					applicationLayer.sendWritingDataMultiframe(dataAddress,
							entry.getValue());
				}
				// Replaying the old edits before the new ones means the fresh date and time bytes
				// take precedence where both cover the same addresses.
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
			} else {
				restoreModifications(oldModifications);
			}
		} catch (final IOException e) {
			// A failure during the restore is added as suppressed to the original I/O error, which
			// is the exception wrapped and rethrown.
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

	/**
	 * Writes each saved region back to RAM at its own address. An empty map writes nothing.
	 */
	private void restoreModifications(final Map<Integer, byte[]> saved)
			throws IOException {
		for (final Entry<Integer, byte[]> entry : saved.entrySet()) {
			ramData.writeRam(entry.getKey().intValue(), entry.getValue());
		}
	}
}
