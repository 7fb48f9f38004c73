/*
 * Callback receiving the device handle, the parameter, the changed attribute and that attribute's
 * old and new values.
 */
package com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;

@ApiBeanMarker
public interface IParameterListener {

	void changedParameter(IDeviceHandle handle, IParameter parameter, ParameterAttribute<?> attribute, Object oldValue,
			Object newValue);
}
