/*
 * Clears the sensor alarm by queuing a one-element zero value for SENSOR_ALARM and letting the
 * inherited set-parameter operation carry out the change.
 */
package com.evnevan.device.module.izar.re.st.rd.action;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.evnevan.device.module.common.rc.pulse.AbstractPriosSetParameterOperation;
import com.evnevan.device.module.izar.re.st.rd.Annotations;
import com.evnevan.device.module.izar.re.st.rd.EnumRamVariables;
import com.evnevan.device.module.izar.re.st.rd.IRamData;

public class ResetAlarmsOperation
        extends AbstractPriosSetParameterOperation<EnumRamVariables> {

	@Annotations.DeviceInject
	private IDeviceModel deviceModel;

	@Annotations.DeviceInject
	private IRamData ramData;

	@Override
	public void execute(ITaskController controller) throws DeviceException {
		// The base class receives the injected model and RAM data first. The change is queued
		// next, and the inherited execute runs last, in that order.
		super.initialize(this.deviceModel, this.ramData);

		super.addRamValueToChange(EnumRamVariables.SENSOR_ALARM, new HexString(new int[] { 0 }));

		super.execute(controller);
	}

}
