/*
 * During initialisation, takes the meter medium parameter out of profile handling when the
 * descriptor's model name is exactly "SAP" and that parameter was injected. The controller is
 * marked done in the finally block, even if reading the descriptor throws.
 */
package com.evnevan.device.module.izar.rc.pulse.action;

import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.Operation;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceDescriptor;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InitializeOperation implements Operation {

	private static final Logger LOG = LoggerFactory
			.getLogger(InitializeOperation.class);

	@Annotations.DeviceInject
	private DeviceModel deviceModel;
	@Annotations.ParamInject(EnumParameters.METER_MEDIUM)
	private ISingleSelectionParameterValue<String> mediumParameter;

	private static final String MANUF_SAP = "SAP";

	@Override
	public final void execute(final ITaskController controller)
			throws DeviceException {
		try {
			final DeviceDescriptor deviceDescriptor = deviceModel
					.getDescriptor();
			// Case-sensitive equality, so a model name of "sap" does not match.
			final boolean isSAPDevice = deviceDescriptor.getModelName().equals(
					MANUF_SAP);
			// The null check covers the case where no medium parameter was injected into this
			// field.
			if (isSAPDevice && (this.mediumParameter != null)) {
				LOG.info("Detected SAP radio module. Disable medium parameter for profile function.");
				mediumParameter.setInProfile(false);
			}
		} finally {
			controller.setDone();
		}
	}
}
