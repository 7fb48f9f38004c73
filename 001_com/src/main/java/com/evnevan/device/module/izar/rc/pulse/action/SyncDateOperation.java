package com.evnevan.device.module.izar.rc.pulse.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceServiceUtil;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.IRamData;

import java.io.IOException;
import java.util.Map;

/**
 * Synchronizes date and time between present time and the device clock.
 *
 */
public final class SyncDateOperation implements IDeviceOperation {

	@Annotations.ParamInject(EnumParameters.CURRENT_DATE)
	private IPrimitiveParameterValue currentDateParameter;

	@Annotations.ParamInject(EnumParameters.CURRENT_TIME)
	private IPrimitiveParameterValue currentTimeParameter;

	@Annotations.DeviceInject
	private IDeviceModel deviceModel;

	@Annotations.DeviceInject
	private IRamData ramData;

	@Annotations.DeviceInject
	private IDeviceServiceUtil deviceServiceUtil;

	@Override
	public final void execute(final ITaskController controller) throws DeviceException {

		// Stash current modifications and get the application layer
		Map<Integer, byte[]> originalModificationMap = ramData.retrieveModificationMap();
		// The cast requires the application layer to implement IApplicationPrios; any other layer
		// throws ClassCastException here.
		IApplicationPrios app = ((IApplicationPrios) deviceModel.getDeviceRuntimeData().getApplicationLayer());

		try {
			//Clear all modifications, so that only the date and time
			//changes are contained in the modification map afterwards.
			ramData.clearModifications();

			//Set current date and time.
			//This implicitly calls the interceptor's setter methods which
			//update values in RAM.
			// Date and time come from one clock read in the host's time zone, so they hold the
			// same instant.
			final DateTimePoint now = DateTimePoint.now();
			deviceServiceUtil.setParameterValue(deviceModel, currentDateParameter, now.getDate());
			// Date and time are set in two separate calls, so each adds its own RAM changes to the
			// freshly cleared modification map.
			deviceServiceUtil.setParameterValue(deviceModel, currentTimeParameter, now.getTime());

			Map<Integer, byte[]> modificationMap;
			//Only send/receive frames if some modifications have been made
			if (!(modificationMap = ramData.retrieveModificationMap()).isEmpty()) {

				controller.setProgressTimer(0.9, 2.0);

				//Send multiframe writing to device
				try {
					for (Map.Entry<Integer, byte[]> entry : modificationMap.entrySet()) {
						// Each map entry goes out as one multiframe, keyed as the modification map
						// keys it.
						app.sendWritingDataMultiframe(entry.getKey(), entry.getValue());
					}
				} catch (final IOException e) {
					// Write old values back into RAM so pending edits are kept
					for (Map.Entry<Integer, byte[]> entry : originalModificationMap.entrySet()) {
						ramData.writeRam(entry.getKey(), entry.getValue());
					}
					throw e;
				}

				//Write old values into RAM
				for (Map.Entry<Integer, byte[]> entry : originalModificationMap.entrySet()) {
					// Restore the stashed edits first, then the synced values, so the new date and
					// time win wherever the keys overlap.
					ramData.writeRam(entry.getKey(), entry.getValue());
				}
				//Write modified values into RAM
				for (Map.Entry<Integer, byte[]> entry : modificationMap.entrySet()) {
					ramData.writeRam(entry.getKey(), entry.getValue());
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
			// Always marks the task done, including when a send fails with an IOException.
			controller.setDone();
		}
	}

}
