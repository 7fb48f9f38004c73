package com.bridetra.metering.izar.module.internal.iface.device.exception.parameter;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;

/**
 * Thrown by a device module when a new parameter value is refused. The error code becomes the error
 * message of the parameter value.
 */
public class ParameterValidationException extends GeneralException {

	private static final long serialVersionUID = -1206317458719328052L;

	public ParameterValidationException(final EnumParameterErrorMessage errorCode, final Object... arguments) {
		super(errorCode, arguments);
	}
}
