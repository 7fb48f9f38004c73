package com.bridetra.metering.izar.module.internal.iface.device.exception.parameter;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralRuntimeException;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;

/**
 * Thrown when a raw value of a device has no meaning for a parameter. Unchecked, so it passes
 * through the conversions to the caller.
 */
public class ParameterUnknownValueException extends GeneralRuntimeException {

	private static final long serialVersionUID = 6062733981460873121L;

	/**
	 * @param arguments the values that could not be interpreted
	 */
	public ParameterUnknownValueException(final Object... arguments) {
		super(EnumParameterErrorMessage.VALUE_UNKNOWN, arguments);
	}

	public ParameterUnknownValueException(final IEnumErrorCode<?> errorCode, final Object... arguments) {
		super(errorCode, arguments);
	}

	public ParameterUnknownValueException(final Throwable cause, final Object... arguments) {
		super(EnumParameterErrorMessage.VALUE_UNKNOWN, cause, arguments);
	}
}
