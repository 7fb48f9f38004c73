/*
 * Sets the device's current date and time parameters from the host clock by queuing both as
 * parameter changes and then running the inherited set-parameter operation.
 */
package com.evnevan.device.module.izar.re.st.rd.action;

import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.evnevan.device.module.common.rc.pulse.AbstractPriosSetParameterOperation;
import com.evnevan.device.module.izar.re.st.rd.Annotations;
import com.evnevan.device.module.izar.re.st.rd.EnumParameters;
import com.evnevan.device.module.izar.re.st.rd.EnumRamVariables;
import com.evnevan.device.module.izar.re.st.rd.IRamData;

public class SyncDateOperation
        extends AbstractPriosSetParameterOperation<EnumRamVariables> {

	@Annotations.DeviceInject
	private DeviceModel deviceModel;

	@Annotations.DeviceInject
	private IRamData ramData;

	/**
	 * Injection fills this with the parameter bound to CURRENT_DATE, and the time field below is
	 * bound to CURRENT_TIME in the same way.
	 */
	@Annotations.ParamInject(value = EnumParameters.CURRENT_DATE)
	private IParameterValue dateParameter;

	@Annotations.ParamInject(value = EnumParameters.CURRENT_TIME)
	private IParameterValue timeParameter;

	@Override
	public void execute(ITaskController controller) throws DeviceException {
		// Initialization with the injected model and RAM data comes before the two changes are
		// queued.
		super.initialize(this.deviceModel, this.ramData);

		// Date and time come from one clock read in the host's time zone, so they hold the same instant.
		final DateTimePoint now = DateTimePoint.now();
		super.addParameterToChange(this.dateParameter, now.getDate());
		super.addParameterToChange(this.timeParameter, now.getTime());

		// Both changes are queued before this single inherited execute, so date and time are
		// handed over together in one run.
		super.execute(controller);
	}

}
