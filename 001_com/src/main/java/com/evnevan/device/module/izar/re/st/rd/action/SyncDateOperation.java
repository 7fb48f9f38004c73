package com.evnevan.device.module.izar.re.st.rd.action;

import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.evnevan.device.module.common.rc.pulse.AbstractPriosSetParameterOperation;
import com.evnevan.device.module.izar.re.st.rd.Annotations;
import com.evnevan.device.module.izar.re.st.rd.EnumParameters;
import com.evnevan.device.module.izar.re.st.rd.EnumRamVariables;
import com.evnevan.device.module.izar.re.st.rd.IRamData;

/**
 * Sets the device date and time to the current date and time.
 *
 */
public class SyncDateOperation extends AbstractPriosSetParameterOperation<EnumRamVariables> {

	@Annotations.DeviceInject
	private IDeviceModel deviceModel;

	@Annotations.DeviceInject
	private IRamData ramData;

	@Annotations.ParamInject(EnumParameters.CURRENT_DATE)
	private IParameterValue dateParameter;

	@Annotations.ParamInject(EnumParameters.CURRENT_TIME)
	private IParameterValue timeParameter;

	/**
	 * @param monitor
	 *            monitor
	 * @throws DeviceException
	 *             exception
	 */
	@Override
	public void execute(final ITaskController monitor) throws DeviceException {
		// Model and ram data are handed to the base class before any change is queued.
		super.initialize(deviceModel, ramData);

		// Date and time come from one clock read in the host's time zone, so they hold the same
		// instant, and are queued as two independent parameter changes.
		final DateTimePoint now = DateTimePoint.now();
		super.addParameterToChange(dateParameter, now.getDate());

		super.addParameterToChange(timeParameter, now.getTime());

		// Only this call runs the queued changes; without it nothing reaches the device.
		super.execute(monitor);
	}

}
